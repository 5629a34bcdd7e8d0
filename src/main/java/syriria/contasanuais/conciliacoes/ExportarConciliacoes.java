/*
 * Builds the bank reconciliation XML for one month of the current exercise and orgao and writes it
 * to a timestamped file in the chosen folder. exportar drives everything: it reads the active
 * non-cash bank accounts and, for each one, collects pending adjustments, uncleared cheques and
 * cheque-paid restitution items, attaches book, bank and statement balances, and decides whether
 * the account is exported. After an optional conference dialog, unmarked accounts are dropped, and
 * a negative declaration is set when none remain. The object tree is then serialized with the
 * aliases from prepararXStream. Global.exercicio, Global.Orgao and the inherited mes, log and
 * caminho fields are read throughout.
 */
package syriria.contasanuais.conciliacoes;

import syriria.ExportarSyririaAbstrato;
import syriria.FrmBalancetesExportados;
import syriria.cadastroscontabeis.DomicilioBancario;
import syriria.contasanuais.conciliacoes.xml.Conciliacao_;
import syriria.contasanuais.conciliacoes.xml.ConciliacoesBancarias_;
import syriria.contasanuais.conciliacoes.xml.ContaCorrenteBancaria_;
import syriria.contasanuais.conciliacoes.xml.DescritorConciliacoes_;
import syriria.contasanuais.conciliacoes.xml.EventoAjuste_;
import syriria.contasanuais.conciliacoes.xml.ValoresCredBancoNaoContab_;
import syriria.contasanuais.conciliacoes.xml.ValoresCredContabNaoBanco_;
import syriria.contasanuais.conciliacoes.xml.ValoresDebBancoNaoContab_;
import syriria.contasanuais.conciliacoes.xml.ValoresDebContabNaoBanco_;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import relatorio.RptConciliacao;

/**
 * Monthly reconciliation exporter; mes, caminho and log are not declared here and come from
 * ExportarSyririaAbstrato.
 */
public class ExportarConciliacoes extends ExportarSyririaAbstrato{

    /**
     * Database access used for every query here, including the per-account balance report and the
     * statement lookup in getSaldoExtrato.
     */
    private Acesso acesso;
    /**
     * When true the document is typed as a complement instead of the monthly reconciliation; it
     * changes only TipoDocumento and the text from getDescricao.
     */
    private boolean complemento;
    /**
     * Maps the Java model onto prefixed element names. The xmlns_cb-style fields become xmlns and
     * schemaLocation attributes rendered by AttributeConverter, and model fields get cb: or gen:
     * names. The Entradas lists of Conciliacao_ and ConciliacoesBancarias_ are declared implicit
     * so their items sit directly under the parent. It must be applied to an XStream instance
     * before toXML, or the output carries plain Java names.
     */
    public static void prepararXStream(XStream xstream){
        xstream.useAttributeFor("xmlns_cb", Attribute.class);
        xstream.useAttributeFor("xmlns_gen", Attribute.class);
        xstream.useAttributeFor("xmlns_xsi", Attribute.class);
        xstream.useAttributeFor("xsi_schemaLocation", Attribute.class);
        xstream.aliasAttribute("xmlns:cb", "xmlns_cb");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");
        xstream.registerConverter(new AttributeConverter());
        xstream.aliasField("cb:Descritor", ConciliacoesBancarias_.class, "Descritor");
        xstream.aliasField("gen:AnoExercicio", DescritorConciliacoes_.class, "AnoExercicio");
        xstream.aliasField("gen:AnoReferencia", DescritorConciliacoes_.class, "AnoReferencia");
        xstream.aliasField("gen:TipoDocumento", DescritorConciliacoes_.class, "TipoDocumento");
        xstream.aliasField("gen:Entidade", DescritorConciliacoes_.class, "Entidade");
        xstream.aliasField("gen:Municipio", DescritorConciliacoes_.class, "Municipio");
        xstream.aliasField("gen:DataCriacaoXML", DescritorConciliacoes_.class, "DataCriacaoXML");
        xstream.aliasField("gen:MesExercicio", DescritorConciliacoes_.class, "MesExercicio");
        xstream.aliasField("gen:Banco", EventoAjuste_.class, "Banco");
        xstream.aliasField("gen:Agencia", EventoAjuste_.class, "Agencia");
        xstream.aliasField("gen:ContaCorrente", EventoAjuste_.class, "ContaCorrente");
        xstream.aliasField("cb:ContaCorrenteBancaria", Conciliacao_.class, "ContaCorrenteBancaria");
        xstream.aliasField("cb:SaldoBanco", Conciliacao_.class, "saldoBanco");
        xstream.aliasField("cb:SaldoContabil", Conciliacao_.class, "saldoContabil");
        xstream.aliasField("cb:DomicilioBancario", Conciliacao_.class, "domicilioBancario");
        xstream.aliasField("gen:Banco", ContaCorrenteBancaria_.class, "Banco");
        xstream.aliasField("gen:Agencia", ContaCorrenteBancaria_.class, "Agencia");
        xstream.aliasField("gen:DVAgencia", ContaCorrenteBancaria_.class, "DVAgencia");
        xstream.aliasField("gen:ContaCorrente", ContaCorrenteBancaria_.class, "ContaCorrente");
        xstream.aliasField("gen:DVContaCorrente", ContaCorrenteBancaria_.class, "DVContaCorrente");
        xstream.alias("cb:ValoresCredContabNaoBanco", ValoresCredContabNaoBanco_.class);
        xstream.alias("cb:ValoresDebContabNaoBanco", ValoresDebContabNaoBanco_.class);
        xstream.alias("cb:ValoresCredBancoNaoContab", ValoresCredBancoNaoContab_.class);
        xstream.alias("cb:ValoresDebBancoNaoContab", ValoresDebBancoNaoContab_.class);
        xstream.aliasField("cb:DeclaracaoNegativa", ConciliacoesBancarias_.class, "DeclaracaoNegativa");
        // The same three aliases are registered for the base EventoAjuste_ and each of the four
        // adjustment kinds, so Historico, Data and Valor get their cb: names whichever concrete
        // class is serialized.
        for(Class clazz : new Class[]{EventoAjuste_.class, ValoresCredContabNaoBanco_.class,
                ValoresDebContabNaoBanco_.class, ValoresCredBancoNaoContab_.class, ValoresDebBancoNaoContab_.class}){
            xstream.aliasField("cb:Historico", clazz, "Historico");
            xstream.aliasField("cb:Data", clazz, "Data");
            xstream.aliasField("cb:Valor", clazz, "Valor");
        }
        xstream.alias("cb:ConciliacoesBancarias", ConciliacoesBancarias_.class);
        // Without these implicit collections each Entradas list would be wrapped in an element of
        // its own.
        xstream.addImplicitCollection(Conciliacao_.class, "Entradas");
        xstream.addImplicitCollection(ConciliacoesBancarias_.class, "Entradas");
        xstream.alias("cb:Conciliacao", Conciliacao_.class);
    }

    /**
     * No validation step is offered for this export.
     */
    @Override
    public boolean suportaValidar(){
        return false;
    }

    /**
     * No report preview is offered either.
     */
    @Override
    public boolean suportaRelatorio(){
        return false;
    }

    /**
     * The export works per month: exportar reads the inherited mes to filter entries and to pick
     * the statement column.
     */
    @Override
    public boolean suportaMes(){
        return true;
    }
    /**
     * Only stores the access and the complement flag; nothing is queried until exportar runs.
     */
    public ExportarConciliacoes(Acesso acesso,boolean complemento) {
        this.acesso = acesso;
        this.complemento= complemento;
    }

    /**
     * Runs the whole export in one pass. Account reading happens on a fresh transaction that is
     * closed in the inner finally; the conference dialog and the file writing come after it is
     * closed. Any exception inside the outer try, including an unknown adjustment type, ends the
     * rest of the export and is reported through Util.erro.
     */
    @Override
    public void exportar() {
        // The descriptor is filled field by field below; DataCriacaoXML takes the moment the
        // export starts.
        ConciliacoesBancarias_ conciliacoes = new ConciliacoesBancarias_(Global.exercicio);
        conciliacoes.getDescritor().DataCriacaoXML = Util.parseDateToXML(new Date());
        // Only the first row is used: column 0 becomes Entidade and column 1 becomes Municipio. An
        // empty result makes v.get(0) throw ArrayIndexOutOfBoundsException, raised before the try
        // block and so not passed to Util.erro.
        String sql = "SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector v = acesso.getMatrizPura(sql);
        Object[] l = (Object[])v.get(0);
        log.setAndamento("Exportando conciliações...");
        conciliacoes.getDescritor().Entidade = Util.extrairInteiro(l[0]);
        conciliacoes.getDescritor().Municipio = Util.extrairInteiro(l[1]);
        conciliacoes.getDescritor().AnoExercicio = Global.exercicio;
        conciliacoes.getDescritor().MesExercicio = mes;
        // The complemento flag picks the document type text; the same flag drives getDescricao.
        conciliacoes.getDescritor().TipoDocumento = complemento ? "Complemento de Conciliações Bancárias" : "Conciliações Bancárias Mensais";
        // Selects the orgao's active accounts that are not cash (caixa = 'N'), joined to their
        // bank for the bank code. Ordering by ID_CONTA fixes the order in which accounts are
        // processed, which later decides their place in the output list.
        sql = "select distinct c.ID_CONTA, c.agencia, c.digito_agencia, c.numero, c.digito_conta, b.cod_banco, \n" +
                "c.caixa, c.ID_CONTA\n" +
                "from contabil_conta c\n" +
                "inner join contabil_banco b on b.id_banco = c.id_banco\n" +
                "where c.caixa = 'N' and c.id_orgao = " + Util.quotarStr(Global.Orgao.id)+ "\n" +
                "and c.ATIVO = 'S'"+
                "order by c.ID_CONTA";

        try {
            // Every per-account query runs on this one connection, and the finally block closes it
            // whatever happens inside.
            EddyConnection c = acesso.novaTransacao();
            try {
                ResultSet rs = c.createEddyStatement().executeQuery(sql);
                // Console trace only: each adjustment row is printed between these start and end
                // markers as semicolon-separated values.
                System.out.println("\n\n\n\n\n######## Arquivo xml ########");
                System.out.println(">>> Inicio");
                // One pass per account row: its entries and balances are built and the account is
                // placed in the output list before the next row is read.
                while (rs.next()) {
                    Conciliacao_ conciliacao = new Conciliacao_();
                    // The domicile receives bank code, agency, account number, both check digits
                    // and ID_CONTA as its code.
                    conciliacao.getDomicilioBancario().setAgencia(rs.getString("agencia"));
                    conciliacao.getDomicilioBancario().setBanco(rs.getString("cod_banco"));
                    conciliacao.getDomicilioBancario().setContaCorrente(rs.getString("numero"));
                    conciliacao.getDomicilioBancario().setDVAgencia(rs.getString("digito_agencia"));
                    conciliacao.getDomicilioBancario().setDVContaCorrente(rs.getString("digito_conta"));
                    conciliacao.getDomicilioBancario().setCodigo(rs.getInt("ID_CONTA"));
                    // Read again as an int for the entry queries and the balance lookups below.
                    int idConta = rs.getInt("ID_CONTA");
                    // The two branches build the same seven-part union and differ only in date
                    // functions: month() and year() here, extract(... from ...) in the other
                    // branch. A change to any filter has to be made in both.
                    if (acesso.isSqlServer()) {
                        // where1 keeps cheques of the exercise issued up to month mes that were
                        // not regularized by then. Example with mes = 5: a cheque from month 3
                        // regularized in month 7 passes, one regularized in month 4 is dropped,
                        // and one with no regularization date passes.
                        String where1 =  "\nand  month(  C.DATA) <= " +mes+ " and  (C.DT_REGULARIZACAO is null " +
                                "OR month(  C.DT_REGULARIZACAO) > "+mes+" or YEAR(  C.DT_REGULARIZACAO) > "+Global.exercicio+") ";
                        // where2 applies the same rule to restitution items, taking the issue date
                        // from the restitution header R and the regularization date from the item
                        // I.
                        String where2 = "\nand  month(  R.DATA) <= " +mes+ " and  (I.DT_REGULARIZACAO is null " +
                                "OR month(  I.DT_REGULARIZACAO) > "+mes+" or YEAR(  I.DT_REGULARIZACAO) > "+Global.exercicio+") ";
                        // where3 and where4 serve the prior-year parts. Their month bound of 12
                        // admits any month, so only the regularization test filters, keeping rows
                        // regularized after month mes of the current exercise or in a later year.
                        String where3 = "\nand month(  C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or ((month(  C.DT_REGULARIZACAO))> "+mes+" AND " +
                                "(YEAR(  C.DT_REGULARIZACAO))= "+Global.exercicio+") or " +
                                "(YEAR(  C.DT_REGULARIZACAO))> "+Global.exercicio+")";
                        String where4 = "\nand  month(  R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or ((month(  I.DT_REGULARIZACAO))> "+mes+" AND " +
                                "(YEAR(  I.DT_REGULARIZACAO))= "+Global.exercicio+") or " +
                                "(YEAR( I.DT_REGULARIZACAO))> "+Global.exercicio+")";
                        // where5, where6 and where7 drop entries cancelled by the end of month
                        // mes: a cancellation date lets the row through only when it falls after
                        // mes in the current exercise or in a later year. where5 and where7 test
                        // cheques, where6 restitution items.
                        String where5 =" and (C.DATA_CANCELAMENTO is null" +
                                " or ((month(  C.DATA_CANCELAMENTO))> "+mes+" " +
                                "and (YEAR(  C.DATA_CANCELAMENTO)) = "+Global.exercicio+")" +
                                "or (YEAR( C.DATA_CANCELAMENTO))> "+Global.exercicio+")";
                        String where6 =" and  (I.DATA_CANCELAMENTO is null OR ( month(  I.DATA_CANCELAMENTO ) > "+mes+" " +
                                "and (YEAR(  I.DATA_CANCELAMENTO))= "+Global.exercicio+")" +
                                " or (YEAR( I.DATA_CANCELAMENTO))> "+Global.exercicio+")";
                        String where7 =" and (C.DATA_CANCELAMENTO is null " +
                                "or ((month(  C.DATA_CANCELAMENTO))> "+mes+" and (YEAR(  C.DATA_CANCELAMENTO)) = "+Global.exercicio+")" +
                                "or (YEAR( C.DATA_CANCELAMENTO))> "+Global.exercicio+")";
                        // Union parts in order: adjustments dated in month mes; earlier
                        // adjustments of the exercise still unregularized after mes; adjustments
                        // of earlier exercises still pending; cheques of the exercise; cheque-paid
                        // restitution items of the exercise and of earlier ones; cheques of
                        // earlier exercises. Every part returns the same six columns, so cheques
                        // and restitution items carry a literal '1' as TIPO_AJUSTE and their own
                        // id in the ID_CONCILIACAO slot.
                        sql = "select c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO\n" +
                                "from CONTABIL_SYRIRIA_CONCIL_AJUSTE c where \n" +
                                "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n month( DATA) = " + mes + "\n"+
                                "union all"+
                                "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c " +
                                "\nwhere "+
                                "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n month( DATA) < " + mes+" and (DT_REGULARIZACAO is NULL or (month( DT_REGULARIZACAO) > "+mes+
                                " and year( DT_REGULARIZACAO) = "+Global.exercicio+")" +
                                "\nor year(  DT_REGULARIZACAO) > "+Global.exercicio+")"+
                                "\nunion all" +
                                "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c " +
                                "\nwhere "+
                                "\nID_EXERCICIO <= "+(Global.exercicio-1)+" and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n month(  DATA) <= 12 and (DT_REGULARIZACAO is NULL or (month( DT_REGULARIZACAO) > "+mes+
                                " and year(  DT_REGULARIZACAO) = "+Global.exercicio+")" +
                                "\nor year( DT_REGULARIZACAO) > "+Global.exercicio+")" +
                                "\nunion all "+
                                "\nSELECT '1', C.DATA, " +
                                "\nCOALESCE ('(1)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day ( c.DATA)||'/'||month ( c.DATA)||'/'||year ( c.DATA)||', fornecedor '|| f.NOME || ', CPF/CNPJ '|| F.CPF_CNPJ || ' - '|| e.ID_EMPENHO ," +
                                "\n '(2)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day (  c.DATA)||'/'||month (  c.DATA)||'/'||year (  c.DATA)||', fornecedor '|| c.nome || ', CPF/CNPJ '|| c.CPF || ' - '|| e.ID_EMPENHO," +
                                "\n '(3)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day (  c.DATA)||'/'||month (  c.DATA)||'/'||year (  c.DATA)||', fornecedor '|| FFF.NOME || ', CPF/CNPJ '|| fff.CPF_CNPJ || ' - '|| e.ID_EMPENHO"+
                                "\n )"+
                                "\n, (C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_CHEQUE C" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = c.ID_FORNECEDOR and f.ID_ORGAO = c.ID_ORGAO" +
                                "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = c.ID_REGEMPENHO" +
                                "\nleft join fornecedor fff on fff.ID_FORNECEDOR = e.ID_FORNECEDOR and fff.ID_ORGAO = c.ID_ORGAO"+
                                "\nwhere C.ID_CONTA = " + idConta + "\n" +
                                "and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand YEAR( C.DATA) = "+Global.exercicio+
                                "\nAND c.NUMERO <> ' '"+where1+where5+
                                "\nunion all" +
                                "\nSELECT '1', R.DATA, " +
                                "\n'Cheque n\u00b0 '|| I.DOCUMENTO|| ', ' ||  'emitido em ' || day (  R.DATA)||'/'||month (  R.DATA)||'/'||year (  R.DATA)||', fornecedor '|| F.NOME || ', CPF/CNPJ '|| f.CPF_CNPJ" +
                                "\n, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO" +
                                "\nFROM CONTABIL_RESTITUICAO_ITEM I" +
                                "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = I.ID_FORNECEDOR and f.ID_ORGAO = I.ID_ORGAO"+
                                "\nWHERE I.IS_CHEQUE = 'S'" +
                                "\nand r.ID_CONTA = " + idConta +
                                "\nand r.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand R.ID_EXERCICIO = "+Global.exercicio+
                                where2+where6+
                                "\nunion all "+
                                "\nSELECT '1', R.DATA, "+
                                "\n'Cheque n\u00b0 '|| I.DOCUMENTO|| ', ' ||  'emitido em ' || day (  R.DATA)||'/'||month (  R.DATA)||'/'||year( R.DATA)||', fornecedor '|| F.NOME || ', CPF/CNPJ '|| f.CPF_CNPJ"+
                                "\n, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"+
                                "\nFROM CONTABIL_RESTITUICAO_ITEM I" +
                                "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"+
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = I.ID_FORNECEDOR and f.ID_ORGAO = I.ID_ORGAO"+
                                "\nwhere R.ID_CONTA = " + idConta + "\nAND I.IS_CHEQUE = 'S'" +
                                "\nand R.ID_ORGAO =  "+Util.quotarStr(Global.Orgao.id)+
                                "\nand R.ID_EXERCICIO <= "+(Global.exercicio-1)+
                                where4+where6+
                                "\nunion all" +
                                "\nSELECT '1', C.DATA, " +
                                "\nCOALESCE ('(1)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day (  c.DATA)||'/'||month (  c.DATA)||'/'||year (  c.DATA)||', fornecedor '|| f.NOME || ', CPF/CNPJ '|| F.CPF_CNPJ || ' - '|| e.ID_EMPENHO,"+
                                "\n '(2)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day (  c.DATA)||'/'||month (  c.DATA)||'/'||year (  c.DATA)||', fornecedor '|| c.nome || ', CPF/CNPJ '|| c.CPF || ' - '|| e.ID_EMPENHO,"+
                                "\n '(3)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || day (  c.DATA)||'/'||month (  c.DATA)||'/'||year (  c.DATA)||', fornecedor '|| FFF.NOME || ', CPF/CNPJ '|| fff.CPF_CNPJ || ' - '|| e.ID_EMPENHO"+
                                "\n ),"+
                                "\n(C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_CHEQUE C" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = c.ID_FORNECEDOR and f.ID_ORGAO = c.ID_ORGAO"+
                                "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = c.ID_REGEMPENHO" +
                                "\nleft join fornecedor fff on fff.ID_FORNECEDOR = e.ID_FORNECEDOR and fff.ID_ORGAO = c.ID_ORGAO"+
                                "\nwhere C.ID_CONTA = " + idConta + "\n" +
                                "and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand YEAR( C.DATA) <= "+(Global.exercicio-1)+
                                "\nAND c.NUMERO <> ' '"+where3+where7+
                                "\nORDER BY c.TIPO_AJUSTE, c.DATA";

                    } else {
                        // Same filters as the SQL Server branch, written with extract().
                        String where1 =  "\nand  extract(month from C.DATA) <= " +mes+ " and  (C.DT_REGULARIZACAO is null " +
                                "OR extract(month from C.DT_REGULARIZACAO) > "+mes+" or extract(YEAR from C.DT_REGULARIZACAO) > "+Global.exercicio+") ";
                        String where2 = "\nand  extract(month from R.DATA) <= " +mes+ " and  (I.DT_REGULARIZACAO is null " +
                                "OR extract(month from I.DT_REGULARIZACAO) > "+mes+" or extract(YEAR from I.DT_REGULARIZACAO) > "+Global.exercicio+") ";
                        String where3 = "\nand extract(month from C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or ((extract(month from C.DT_REGULARIZACAO))> "+mes+" AND " +
                                "(extract(YEAR from C.DT_REGULARIZACAO))= "+Global.exercicio+") or " +
                                "(extract(YEAR from C.DT_REGULARIZACAO))> "+Global.exercicio+")";
                        String where4 = "\nand  extract(month from R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or ((extract(month from I.DT_REGULARIZACAO))> "+mes+" AND " +
                                "(extract(YEAR from I.DT_REGULARIZACAO))= "+Global.exercicio+") or " +
                                "(extract(YEAR from I.DT_REGULARIZACAO))> "+Global.exercicio+")";
                        String where5 =" and (C.DATA_CANCELAMENTO is null" +
                                " or ((extract(month from C.DATA_CANCELAMENTO))> "+mes+" " +
                                "and (extract(YEAR from C.DATA_CANCELAMENTO)) = "+Global.exercicio+")" +
                                "or (extract(YEAR from C.DATA_CANCELAMENTO))> "+Global.exercicio+")";
                        String where6 =" and  (I.DATA_CANCELAMENTO is null OR ( extract(month from I.DATA_CANCELAMENTO ) > "+mes+" " +
                                "and (extract(YEAR from I.DATA_CANCELAMENTO))= "+Global.exercicio+")" +
                                " or (extract(YEAR from I.DATA_CANCELAMENTO))> "+Global.exercicio+")";
                        String where7 =" and (C.DATA_CANCELAMENTO is null " +
                                "or ((extract(month from C.DATA_CANCELAMENTO))> "+mes+" and (extract(YEAR from C.DATA_CANCELAMENTO)) = "+Global.exercicio+")" +
                                "or (extract(YEAR from C.DATA_CANCELAMENTO))> "+Global.exercicio+")";

                        // Cheque history comes from a COALESCE over three texts. Concatenating a
                        // null column yields null, so the first text whose parts are all present
                        // wins: (1) uses the cheque's registered supplier, (2) the name and CPF
                        // typed on the cheque, and (3) the supplier of the linked commitment. The
                        // cheque value is taken net of VL_RETENCAO.
                        sql = "select c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO\n" +
                                "from CONTABIL_SYRIRIA_CONCIL_AJUSTE c where \n" +
                                "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n extract(month from DATA) = " + mes + "\n"+
                                "union all"+
                                "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c " +
                                "\nwhere "+
                                "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n extract(month from DATA) < " + mes+" and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > "+mes+
                                " and extract(year from DT_REGULARIZACAO) = "+Global.exercicio+")" +
                                "\nor extract(year from DT_REGULARIZACAO) > "+Global.exercicio+")"+
                                "\nunion all" +
                                "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c " +
                                "\nwhere "+
                                "\nID_EXERCICIO <= "+(Global.exercicio-1)+" and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                "\nand ID_CONTA = " + idConta + " and " +
                                "\n extract(month from DATA) <= 12 and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > "+mes+
                                " and extract(year from DT_REGULARIZACAO) = "+Global.exercicio+")" +
                                "\nor extract(year from DT_REGULARIZACAO) > "+Global.exercicio+")" +
                                "\nunion all "+
                                "\nSELECT '1', C.DATA, " +
                                "\nCOALESCE ('(1)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| f.NOME || ', CPF/CNPJ '|| F.CPF_CNPJ || ' - '|| e.ID_EMPENHO ," +
                                "\n '(2)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| c.nome || ', CPF/CNPJ '|| c.CPF || ' - '|| e.ID_EMPENHO," +
                                "\n '(3)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| FFF.NOME || ', CPF/CNPJ '|| fff.CPF_CNPJ || ' - '|| e.ID_EMPENHO"+
                                "\n )"+
                                "\n, (C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_CHEQUE C" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = c.ID_FORNECEDOR and f.ID_ORGAO = c.ID_ORGAO"+
                                "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = c.ID_REGEMPENHO" +
                                "\nleft join fornecedor fff on fff.ID_FORNECEDOR = e.ID_FORNECEDOR and fff.ID_ORGAO = c.ID_ORGAO"+
                                "\nwhere C.ID_CONTA = " + idConta + "\n" +
                                "and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand extract(YEAR from C.DATA) = "+Global.exercicio+
                                "\nAND c.NUMERO <> ' '"+where1+where5+
                                "\nunion all" +
                                "\nSELECT '1', R.DATA, " +
                                "\n'Cheque n\u00b0 '|| I.DOCUMENTO|| ', ' ||  'emitido em ' || extract (day from R.DATA)||'/'||extract (month from R.DATA)||'/'||extract (year from R.DATA)||', fornecedor '|| F.NOME || ', CPF/CNPJ '|| f.CPF_CNPJ" +
                                "\n, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO" +
                                "\nFROM CONTABIL_RESTITUICAO_ITEM I" +
                                "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = I.ID_FORNECEDOR and f.ID_ORGAO = I.ID_ORGAO"+
                                "\nWHERE I.IS_CHEQUE = 'S'" +
                                "\nand r.ID_CONTA = " + idConta +
                                "\nand r.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand R.ID_EXERCICIO = "+Global.exercicio+
                                where2+where6+
                                "\nunion all "+
                                "\nSELECT '1', R.DATA, "+
                                "\n'Cheque n\u00b0 '|| I.DOCUMENTO|| ', ' ||  'emitido em ' || extract (day from R.DATA)||'/'||extract (month from R.DATA)||'/'||extract (year from R.DATA)||', fornecedor '|| F.NOME || ', CPF/CNPJ '|| f.CPF_CNPJ"+
                                "\n, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"+
                                "\nFROM CONTABIL_RESTITUICAO_ITEM I" +
                                "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"+
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = I.ID_FORNECEDOR and f.ID_ORGAO = I.ID_ORGAO"+
                                "\nwhere R.ID_CONTA = " + idConta + "\nAND I.IS_CHEQUE = 'S'" +
                                "\nand R.ID_ORGAO =  "+Util.quotarStr(Global.Orgao.id)+
                                "\nand R.ID_EXERCICIO <= "+(Global.exercicio-1)+
                                where4+where6+
                                "\nunion all" +
                                "\nSELECT '1', C.DATA, " +
                                "\nCOALESCE ('(1)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| f.NOME || ', CPF/CNPJ '|| F.CPF_CNPJ || ' - '|| e.ID_EMPENHO,"+
                                "\n '(2)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| c.nome || ', CPF/CNPJ '|| c.CPF || ' - '|| e.ID_EMPENHO,"+
                                "\n '(3)Cheque n\u00b0 '|| C.NUMERO|| ', ' ||  'emitido em ' || extract (day from c.DATA)||'/'||extract (month from c.DATA)||'/'||extract (year from c.DATA)||', fornecedor '|| FFF.NOME || ', CPF/CNPJ '|| fff.CPF_CNPJ || ' - '|| e.ID_EMPENHO"+
                                "\n ),"+
                                "\n(C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO" +
                                "\nfrom CONTABIL_CHEQUE C" +
                                "\nleft join fornecedor f on f.ID_FORNECEDOR = c.ID_FORNECEDOR and f.ID_ORGAO = c.ID_ORGAO"+
                                "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = c.ID_REGEMPENHO" +
                                "\nleft join fornecedor fff on fff.ID_FORNECEDOR = e.ID_FORNECEDOR and fff.ID_ORGAO = c.ID_ORGAO"+
                                "\nwhere C.ID_CONTA = " + idConta + "\n" +
                                "and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                                "\nand extract(YEAR from C.DATA) <= "+(Global.exercicio-1)+
                                "\nAND c.NUMERO <> ' '"+where3+where7+
                                "\nORDER BY 1, 2";

                    }
                    // Each row becomes one entry whose class is chosen by TIPO_AJUSTE. The literal
                    // '1' given to cheques and restitution items lands them in
                    // ValoresDebContabNaoBanco_.
                    ResultSet rsAjuste = c.createEddyStatement().executeQuery(sql);
                    while (rsAjuste.next()) {
                        EventoAjuste_ eventoAjuste = null;
                        switch(rsAjuste.getInt("TIPO_AJUSTE")){
                            case 0:
                                eventoAjuste = new ValoresCredContabNaoBanco_();
                                break;
                            case 1:
                                eventoAjuste = new ValoresDebContabNaoBanco_();
                                break;
                            case 2:
                                eventoAjuste = new ValoresCredBancoNaoContab_();
                                break;
                            case 3:
                                eventoAjuste = new ValoresDebBancoNaoContab_();
                                break;
                            // Any type outside 0 to 3 throws, which ends the export through the
                            // outer catch instead of skipping the row.
                            default:
                                throw new IllegalArgumentException("Tipo desconhecido: "+rsAjuste.getInt("TIPO_AJUSTE"));
                        }
                        eventoAjuste.setData(rsAjuste.getDate("DATA"));
                        eventoAjuste.setHistorico(rsAjuste.getString("HISTORICO"));
                        eventoAjuste.setValor(rsAjuste.getDouble("VALOR"));
                        // Holds the adjustment id for adjustment rows, or the cheque or
                        // restitution item id for the other union parts.
                        eventoAjuste.id_conciliacao = rsAjuste.getInt("ID_CONCILIACAO");
                        System.out.println(idConta+";"+rsAjuste.getDate("DATA")+";"+rsAjuste.getString("HISTORICO")+";"+rsAjuste.getDouble("VALOR")+";"+rsAjuste.getInt("TIPO_AJUSTE"));
                        conciliacao.getEntradas().add(eventoAjuste);
                    }
                    // Only this account's statement is closed here; the connection stays open for
                    // the next account.
                    rsAjuste.getStatement().close();
                    // getOrdem replaces the SQL order. Collections.sort is stable, so entries with
                    // equal ordem keep the order the union returned them in.
                    Collections.sort(conciliacao.getEntradas(), new Comparator<EventoAjuste_>(){

                        @Override
                        public int compare(EventoAjuste_ o1, EventoAjuste_ o2) {
                            return o1.getOrdem() - o2.getOrdem();
                        }
                    });
                    // A new report object is built per account for the same month; it supplies the
                    // book balance and the bank balance used below.
                    RptConciliacao rpt = new RptConciliacao(acesso, mes);
                    double saldoContabil = rpt.getSaldoConta(idConta);
                    double saldoBancario = rpt.getSaldoBancario(idConta);
                    // The statement balance comes from the month column of
                    // CONTABIL_CONCIL_AJUSTE_EXTRATO, and is 0 when the account has no row there.
                    conciliacao.setSaldoExtrato(getSaldoExtrato(idConta, mes));
                    // The report's bank balance is checked against the statement balance after
                    // both get the same +0.005 shift and the same two-place truncarValor call.
                    // Equal results mark the account consistent and selected; different ones mark
                    // it inconsistent and unselected.
                    if(Util.truncarValor(saldoBancario+0.005, 2) == Util.truncarValor(conciliacao.getSaldoExtrato()+0.005, 2)){
                        conciliacao.setSaldoInconsistente(false);
                        conciliacao.setExportar(true);
                    }
                    else{
                        conciliacao.setSaldoInconsistente(true);
                        conciliacao.setExportar(false);
                    }
                    // Both balances are stored whatever the check decided; they are serialized as
                    // cb:SaldoBanco and cb:SaldoContabil.
                    conciliacao.setSaldoBanco(saldoBancario);
                    conciliacao.setSaldoContabil(saldoContabil);
                    // An account with zero book balance, zero bank balance and no entries is left
                    // out; every other account keeps the mark set by the balance check above.
                    // Accounts can still be selected or deselected in the conference dialog.
                    if(saldoContabil == 0 && saldoBancario == 0 && conciliacao.getEntradas().isEmpty()){
                        conciliacao.setExportar(false);
                    }
                    // Accounts with a non-zero book balance are inserted at the front, so they end
                    // up first and in reverse query order, while zero-balance accounts are
                    // appended in query order. Example: accounts 10, 20 and 30 with book balances
                    // 5, 0 and 8 give the list 30, 10, 20.
                    if(saldoContabil == 0){
                        conciliacoes.getEntradas().add(conciliacao);
                    }
                    else{
                        conciliacoes.getEntradas().add(0, conciliacao);
                    }
                }
                System.out.println("\n\n\n\n");
                System.out.println(">>> Fim");
            } finally {
                c.close();
            }
            HashSet<DomicilioBancario> domicilioMovimentoCC = getDomicilios();
            for(int i=0; i<conciliacoes.getEntradas().size(); i++){
                DomicilioBancario db = conciliacoes.getEntradas().get(i).getDomicilioBancario();
                if(domicilioMovimentoCC.contains(new Domicilio(db)));
            }
            // The dialog receives the same list object, and the filtering below runs once
            // setVisible returns; when there are no accounts the dialog is not shown at all.
            if (conciliacoes.getEntradas().size() > 0) {
                log.setAndamento("Aguardando conferência...");
                DlgConferenciaConciliacao dlg = new DlgConferenciaConciliacao(null, conciliacoes.getEntradas());
                dlg.setVisible(true);
            }
            // Unmarked accounts are gathered first and removed afterwards, because removing from
            // the list inside the for-each would break the iteration.
            LinkedList<Conciliacao_> toRemove = new LinkedList<Conciliacao_>();
            for(Conciliacao_ conc : conciliacoes.getEntradas()){
                if(!conc.isExportar()){
                    toRemove.add(conc);
                }
            }
            conciliacoes.getEntradas().removeAll(toRemove);
            if (conciliacoes.getEntradas().isEmpty()) {
                // With no account left, the file is still written, carrying only the declaração
                // negativa.
                log.addLogItem("Declaração negativa", "Sem registros para enviar. Declaração negativa gerada para envio.", TipoItemLog.Atencao);
                conciliacoes.setDeclaracaoNegativa("Nenhum dado a declarar");
            }
            log.setAndamento("Salvando XML...");
            // A fresh XStream is configured by prepararXStream. toXML emits no XML declaration, so
            // the ISO-8859-1 declaration is prepended by hand.
            XStream x = new XStream();
            prepararXStream(x);
            String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + x.toXML(conciliacoes);
            // Remove o caractere \x81 e as tags das coleções implícitas.
            xml = xml.replaceAll("\\x81", "");
            xml = xml.replace("<entradas>", "");
            xml = xml.replace("<entradas/>", "");
            xml = xml.replace("</entradas>", "");
            // Encoded with the charset the declaration names, so characters outside ISO-8859-1 are
            // written as '?'. Clearing xml leaves only the byte array reachable during the write.
            byte[] xmlbytes = xml.getBytes("ISO-8859-1");
            xml = null;
            // The name comes from the current time to the second, as conciliacao_ followed by
            // year, month, day, hour, minute and second joined by underscores. Two exports in the
            // same second target the same name, and FileOutputStream overwrites the first.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String nomeArquivo = "/conciliacao_"+sd.format(new Date());
            FileOutputStream os = new FileOutputStream(caminho+"/"+nomeArquivo+".xml");
            // The stream is closed even when the write fails, and the failure still reaches the
            // catch below.
            try{
                os.write(xmlbytes);
            }finally{
                os.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao exportar conciliações.", ex);
        }
    }

    /**
     * Collects the bank domiciles found in the stored account-movement files of this orgao and
     * exercise. Each row is a stored file whose description contains CONTA CORRENTE. Its bytes are
     * decompressed with FrmBalancetesExportados.descompactar when COMPACTADO is 'S' and read raw
     * otherwise, decoded with the platform charset and parsed. Only contas correntes implementing
     * DomicilioBancario are kept, each wrapped in a Domicilio so the set drops duplicates; a
     * decompression IOException is rethrown unchecked.
     */
    private HashSet<DomicilioBancario> getDomicilios() {
        String sql = "select COMPACTADO, DOCUMENTO from CONTABIL_TRIBUNAL_ARQUIVO where DESCRICAO like '%CONTA CORRENTE%' and ARMAZENADO = 'S' and  ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and ID_EXERCICIO = " + Global.exercicio;
        Vector<Object[]> v = acesso.getVector(sql);
        HashSet<DomicilioBancario> out = new HashSet<DomicilioBancario>();
        for(int i=0; i<v.size(); i++){
            byte[] data = (byte[])v.get(i)[1];
            String xml;
            if(Util.extrairStr(v.get(i)[0]).equals("S")){
                try {
                    xml = new String(FrmBalancetesExportados.descompactar(data));
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
            else{
                xml = new String(data);
            }
            XStream xstream = new XStream();
            // A new XStream is created per file and set up as the contas correntes export does,
            // with null and 0. The fromXML result is cast to DetalheMovimentoMensal_, so any other
            // root type throws ClassCastException.
            ExportarContasCorrentes.prepararXStream(xstream, null, 0);
            DetalheMovimentoMensal_ balancete = (DetalheMovimentoMensal_)xstream.fromXML(xml);
            for(ContaCorrente cc : balancete.getContasCorrentes()){
                if(cc instanceof DomicilioBancario){
                    out.add(new Domicilio((DomicilioBancario)cc));
                }
            }
        }
        return out;
    }

    /**
     * Value snapshot of a DomicilioBancario: the five strings are copied at construction, so later
     * changes to the source do not move it within a HashSet.
     */
    private class Domicilio implements DomicilioBancario{
        private String agencia;
        private String contaCorrente;
        private String DVAgencia;
        private String DVContaCorrente;
        private String banco;

        public Domicilio(DomicilioBancario d) {
            this.agencia = d.getAgencia();
            this.contaCorrente = d.getNumeroContaCorrente();
            this.DVAgencia = d.getDVAgencia();
            this.DVContaCorrente = d.getDVContaCorrente();
            this.banco = d.getBanco();
        }

        @Override
        public String getAgencia() {
            return agencia;
        }

        @Override
        public String getNumeroContaCorrente() {
            return contaCorrente;
        }

        @Override
        public String getDVAgencia() {
            return DVAgencia;
        }

        @Override
        public String getDVContaCorrente() {
            return DVContaCorrente;
        }

        @Override
        public String getBanco() {
            return banco;
        }

        /**
         * Equal only to another Domicilio. Agency and bank are compared as Integer and the account
         * number as Long, so leading zeros are ignored: agency 0012 equals 12. Check digits must
         * match as strings. A non-numeric value, or a null on the other side where this one is
         * set, makes the parse throw NumberFormatException.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Domicilio other = (Domicilio) obj;
            if ((this.agencia == null) ? (other.agencia != null) : !(new Integer(this.agencia).equals(new Integer(other.agencia)))) {
                return false;
            }
            if ((this.contaCorrente == null) ? (other.contaCorrente != null) : !(new Long(this.contaCorrente).equals(new Long(other.contaCorrente)))) {
                return false;
            }
            if ((this.DVAgencia == null) ? (other.DVAgencia != null) : !this.DVAgencia.equals(other.DVAgencia)) {
                return false;
            }
            if ((this.DVContaCorrente == null) ? (other.DVContaCorrente != null) : !this.DVContaCorrente.equals(other.DVContaCorrente)) {
                return false;
            }
            if ((this.banco == null) ? (other.banco != null) : !(new Integer(this.banco).equals(new Integer(other.banco)))) {
                return false;
            }
            return true;
        }

        /**
         * Mixes the raw string hashes of all five fields with multiplier 13, starting from 5.
         */
        @Override
        public int hashCode() {
            int hash = 5;
            hash = 13 * hash + (this.agencia != null ? this.agencia.hashCode() : 0);
            hash = 13 * hash + (this.contaCorrente != null ? this.contaCorrente.hashCode() : 0);
            hash = 13 * hash + (this.DVAgencia != null ? this.DVAgencia.hashCode() : 0);
            hash = 13 * hash + (this.DVContaCorrente != null ? this.DVContaCorrente.hashCode() : 0);
            hash = 13 * hash + (this.banco != null ? this.banco.hashCode() : 0);
            return hash;
        }


    }

    /**
     * Text identifying this export. The complement version appends A to the exercise number, so
     * exercise X reads ver. XA.
     */
    @Override
    public String getDescricao() {
        return complemento ?
                "Complemento de Conciliações Bancárias (ver. "+Global.exercicio+"A)" :
                "Conciliações Bancárias Mensal (ver. "+Global.exercicio+")";
    }

    /**
     * Reads the twelve monthly statement balances of one account for the current exercise and
     * orgao and returns the one for mes at column index mes - 1, so mes 3 reads MARCO. The inner
     * joins ignore statement rows without a matching account and bank. With no row it returns 0,
     * and with several rows only the first is used. A mes outside 1 to 12 indexes past the array
     * and throws.
     */
    public double getSaldoExtrato(int idConta, int mes){
        String sql = "SELECT E.JANEIRO,E.FEVEREIRO,E.MARCO,E.ABRIL,E.MAIO,E.JUNHO,E.JULHO,E.AGOSTO,E.SETEMBRO,\n" +
                        "E.OUTUBRO,E.NOVEMBRO,E.DEZEMBRO\n" +
                        "FROM CONTABIL_CONCIL_AJUSTE_EXTRATO E\n" +
                        "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = E.ID_CONTA AND C.ID_ORGAO = E.ID_ORGAO\n"+
                        "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"+
                        "WHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
                        "\nand E.ID_CONTA = "+idConta;
        Vector v = new Vector();
        acesso.getMatrizPura(sql,v);
        if(v.size() == 0){
            return 0;
        }
        else{
            return Util.extrairDouble(((Object[])v.get(0))[mes - 1]);
        }
    }

    /**
     * The output location is a folder; exportar builds the file name inside caminho itself.
     */
    @Override
    public boolean isCaminhoPasta() {
        return true;
    }

}
