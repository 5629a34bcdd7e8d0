/*
 * Collects bank-domicile current-account entries for the configured organs, fiscal year and month
 * from SYRIRIA_DOMICILIO_BANCARIO and merges them into the caller's list. The constructor fills a
 * fixed list of quoted chart codes, and exportar then runs one prepared query on the transaction
 * connection. For each row, the debit side and the credit side each build a DomicilioBancario_
 * when their plan code is in that list. Rows whose bank or account data fail validation are logged
 * as critical items. Each log item carries one of two listeners that query the diary for the
 * offending banks or accounts and pass them to Global for editing.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.DomicilioBancario_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.Banco;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.modelo.janela.ProgressoIndeterminado;
import eddydata.sql.Conjunto;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds the filter state shared by exportar and both listeners. Every field is assigned only in
 * the constructor, so one instance always exports and validates against the same organs, year and
 * month.
 */
public class DomicilioBancario {

    /**
     * Used only by exportar for its prepared statement; the listeners query through acesso
     * instead.
     */
    private EddyConnection transacao;
    private int id_exercicio;
    /**
     * Concatenated directly after "in" in every SQL string here, so its string form must be a
     * valid SQL list.
     */
    private Conjunto orgaos;
    /**
     * Reference month: exportar reads either exactly this month or every month up to it, and
     * earlier months become the initial balance.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Holds codes wrapped in single quotes so the set can be placed in SQL in-lists; exportar
     * strips the quotes to match plan codes read from rows.
     */
    private Conjunto contasContabeis;
    private Acesso acesso;

    /**
     * Runs on a background thread so the progress dialog stays visible. It lists distinct banks
     * linked to diary entries up to mes, keeps the ID_BANCO of those whose code is null or fails
     * Banco.isBancoValido, closes the dialog, and opens the bank editor only if something was
     * found.
     */
    private ActionListener bancoAction = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            ProgressoIndeterminado p = new ProgressoIndeterminado((Frame) null, "Gerando relação de itens errados. Aguarde...");
            p.exibir();
            new Thread() {
                @Override
                public void run() {
                    String sql = "select distinct\nB.ID_BANCO,B.COD_BANCO from CONTABIL_DIARIO D\n"
                            + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n"
                            + "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"
                            + "left join CONTABIL_CONTA C on C.ID_CONTA = D.ID_CONTA and C.ID_ORGAO = D.ID_ORGAO_CONTA\n"
                            + "left join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n"
                            + "where D.TIPO <> 'GEN' and D.ID_ORGAO in " + orgaos + " and D.ID_EXERCICIO = " + id_exercicio + " "
                            + "and P.ID_PLANO in " + contasContabeis + " and D.MES <= " + mes;
                    Vector<Object[]> v = acesso.getVector(sql);
                    Conjunto bancos = new Conjunto();
                    for (Object[] objs : v) {
                        // The null test comes first so extrairInteiro never sees a missing code.
                        // For example, a row (7, null) adds "7" to the set.
                        if (objs[1] == null || !Banco.isBancoValido(Util.extrairInteiro(objs[1]))) {
                            bancos.addElemento(objs[0].toString());
                        }
                    }
                    p.fechar();
                    if (bancos.size() != 0) {
                        Global.alterarBancos(acesso, bancos);
                    }
                }
            }.start();
        }
    };

    /**
     * Unlike bancoAction, this runs on the calling thread and filters diary entries by D.MES equal
     * to mes rather than up to it.
     */
    private ActionListener contaAction = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            ProgressoIndeterminado p = new ProgressoIndeterminado((Frame) null, "Gerando relação de itens errados. Aguarde...");
            p.exibir();
            String sql = "select distinct\nC.AGENCIA,C.NUMERO, C.DIGITO_AGENCIA, C.DIGITO_CONTA as DIGITO_CORRENTE, C.ID_CONTA from CONTABIL_DIARIO D\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n"
                    + "left join CONTABIL_CONTA C on C.ID_CONTA = D.ID_CONTA and C.ID_ORGAO = D.ID_ORGAO\n"
                    + "where D.TIPO <> 'GEN' and D.ID_ORGAO in " + orgaos + " and D.ID_EXERCICIO = " + id_exercicio + " and P.ID_PLANO in "
                    + contasContabeis + " and D.MES = " + mes;
            // A single instance is reused only as a validator. Each row's setters overwrite the
            // previous values, and only whether a setter throws matters.
            DomicilioBancario_ d = new DomicilioBancario_();
            Conjunto contas = new Conjunto();
            // contas cujos dados não passam na validação do domicílio bancário
            for (Object[] objs : acesso.getVector(sql)) {
                // Any exception counts as a bad account, including a failed cast of a column. The
                // setters stop at the first failure, and objs[4] (ID_CONTA) is recorded.
                try {
                    d.setAgencia((String) objs[0]);
                    d.setContaCorrente((String) objs[1]);
                    d.setDVAgencia(Util.extrairStr((String) objs[2]).trim());
                    d.setDVContaCorrente((String) objs[3]);
                } catch (Exception ex) {
                    contas.addElemento(String.valueOf((Integer) objs[4]));
                }
            }
            boolean b = true;
            p.fechar();
            if (contas.size() != 0) {
                // The organs are passed along with the account ids, since the account join also
                // matches on organ.
                Global.alterarContas(acesso, contas, orgaos);
            }
        }

    };

    private boolean calcularSaldoAnterior;

    public DomicilioBancario(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar,
            Acesso acesso, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.acesso = acesso;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        // Built fresh for each instance. The order of the codes has no effect, because they are
        // used only as in-list members and set lookups.
        contasContabeis = new Conjunto();
        contasContabeis.addElemento("'111110200'");
        contasContabeis.addElemento("'111110601'");
        contasContabeis.addElemento("'111110602'");
        contasContabeis.addElemento("'111110603'");
        contasContabeis.addElemento("'111110604'");
        contasContabeis.addElemento("'111111900'");
        contasContabeis.addElemento("'111113000'");
        contasContabeis.addElemento("'111115001'");
        contasContabeis.addElemento("'111115002'");
        contasContabeis.addElemento("'111115003'");
        contasContabeis.addElemento("'111115004'");
        contasContabeis.addElemento("'111115099'");
        contasContabeis.addElemento("'111120000'");
        contasContabeis.addElemento("'113510600'");
        contasContabeis.addElemento("'113510700'");
        contasContabeis.addElemento("'114110901'");
        contasContabeis.addElemento("'114110902'");
        contasContabeis.addElemento("'114110903'");
        contasContabeis.addElemento("'114110904'");
        contasContabeis.addElemento("'114110905'");
        contasContabeis.addElemento("'114110906'");
        contasContabeis.addElemento("'114110907'");
        contasContabeis.addElemento("'114110908'");
        contasContabeis.addElemento("'114110909'");
        contasContabeis.addElemento("'114110910'");
        contasContabeis.addElemento("'114111001'");
        contasContabeis.addElemento("'114111002'");
        contasContabeis.addElemento("'114111003'");
        contasContabeis.addElemento("'114111004'");
        contasContabeis.addElemento("'114111005'");
        contasContabeis.addElemento("'114111006'");
        contasContabeis.addElemento("'114111101'");
        contasContabeis.addElemento("'114111201'");
        contasContabeis.addElemento("'114111301'");
        contasContabeis.addElemento("'114111401'");
        contasContabeis.addElemento("'114111500'");
        contasContabeis.addElemento("'114119900'");
        contasContabeis.addElemento("'894110200'");
    }

    /**
     * Appends one entry per distinct getIdCorrente value to entradas. Entries with the same id
     * have their movements accumulated into the first one seen.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Map<String, ContaCorrente> domicilios = new HashMap<String, ContaCorrente>();
        Set<String> contasset = new HashSet<String>();
        // códigos das contas sem as aspas usadas no SQL
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }
        // The MES operator depends on calcularSaldoAnterior. When it is true, "<=" brings in
        // earlier months, which feed the initial balance below; when it is false, "=" returns only
        // the reference month.
        String sql = "select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "COD_BANCO,\n"
                + "AGENCIA,\n"
                + "DIGITO_AGENCIA,\n"
                + "DIGITO_CORRENTE,\n"
                + "NUMERO,\n"
                + "COD_BANCO_DEST,\n"
                + "AGENCIA_DEST,\n"
                + "DIGITO_AGENCIA_DEST,\n"
                + "DIGITO_CORRENTE_DEST,\n"
                + "NUMERO_DEST,\n"
                + "ID_TRIBUNAL,\n"
                + "VALOR,\n"
                + "MES,\n"
                + "TIPO,\n"
                + "ID_LANCTO,DUODECIMO\n"
                + "from SYRIRIA_DOMICILIO_BANCARIO\n"
                + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in " + contasContabeis + " or "
                + "ID_PLANO_CREDITO in " + contasContabeis + ")"
                + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        System.out.println(sql);
        // Placeholder 1 is the fiscal year and placeholder 2 is the month; the organ and chart
        // lists are already embedded in the text.
        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();
        // A row can produce two entries, one for the debit side and one for the credit side, when
        // both plan codes are in the list.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            if (contasset.contains(id_debito)) {
                DomicilioBancario_ c = new DomicilioBancario_();
                String id_plano = id_debito;
                try {
                    c.setContaContabil(id_plano);
                    c.setEntidade(rs.getInt("ID_TRIBUNAL"));
                    // On the debit side, types TRB and TRE read the destination columns; every
                    // other type reads the origin columns and must have a NUMERO.
                    if (!rs.getString("TIPO").equals("TRB") && !rs.getString("TIPO").equals("TRE")) {
                        c.setAgencia(rs.getString("AGENCIA"));
                        if (rs.getString("NUMERO") == null) {
                            log.addLogItem(new Solucao("Domicílio bancário - Conta: " + id_plano, contaAction),
                                    "Conta sem número com problema ID: " + rs.getString("ID_LANCTO") + " TIPO: " + rs.getString("TIPO"),
                                    TipoItemLog.Critico);
                            // This continue, like the ones in the catch blocks, jumps to the next
                            // row. The credit side of the same row is therefore not processed
                            // either.
                            continue;
                        }
                        c.setContaCorrente(rs.getString("NUMERO"));
                        c.setDVAgencia(Util.extrairStr(rs.getString("DIGITO_AGENCIA")).trim());
                        c.setDVContaCorrente(rs.getString("DIGITO_CORRENTE"));
                        c.setBanco(Util.extrairStr(rs.getString("COD_BANCO")));
                    } else {
                        c.setAgencia(rs.getString("AGENCIA_DEST"));
                        c.setContaCorrente(rs.getString("NUMERO_DEST"));
                        c.setDVAgencia(Util.extrairStr(rs.getString("DIGITO_AGENCIA_DEST")).trim());
                        c.setDVContaCorrente(rs.getString("DIGITO_CORRENTE_DEST"));
                        c.setBanco(Util.extrairStr(rs.getString("COD_BANCO_DEST")));
                    }
                } catch (DomicilioBancario_.BancoInvalidoException ex) {
                    // The message always uses the origin COD_BANCO, even when the destination
                    // columns were validated. A SQL NULL here reads as 0 through getInt.
                    int cod_banco = rs.getInt("COD_BANCO");
                    String id = "Cód. tribunal do banco: " + cod_banco;
                    log.addLogItem(new Solucao("Domicílio bancário - Conta: " + id_plano, bancoAction),
                            "Banco com problema no cadastro: " + ex.getMessage(), id, TipoItemLog.Critico);
                    continue;
                } catch (DomicilioBancario_.ContaInvalidaException ex) {
                    String numeroConta = rs.getString("NUMERO");
                    String id = "Número da conta: " + numeroConta;
                    log.addLogItem(new Solucao("Domicílio bancário - Conta: " + id_plano, contaAction),
                            "Conta com problema no cadastro: " + ex.getMessage(), id, TipoItemLog.Critico);
                    continue;
                }
                // lançamentos de meses anteriores compõem o saldo inicial
                double vl = rs.getDouble("VALOR"), vl_inicial;
                // With mes = 5, a row from month 3 with VALOR 100 gives vl_inicial 100 and vl 0,
                // while a row from month 5 gives vl_inicial 0 and vl 100. Earlier months only
                // appear when calcularSaldoAnterior is true.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }
                // The debit side passes its amounts in the second and fourth positions, and the
                // credit side passes them in the first and third. The last argument is true when
                // NATUREZA_DEBITO is "C". The entry is kept only if this call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    // The first entry for an id is stored as is, and later ones are accumulated
                    // into it, so the map's object collects the whole total.
                    ContaCorrente cc = domicilios.get(c.getIdCorrente());
                    if (cc == null) {
                        domicilios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
            if (contasset.contains(id_credito)) {
                DomicilioBancario_ c = new DomicilioBancario_();
                String id_plano = id_credito;
                try {
                    // On the credit side, the destination columns are used for a DUODECIMO of
                    // ESTORNODUO or a TIPO of TRE, so TRB reads the origin columns here, unlike on
                    // the debit side. DUODECIMO is checked for null before equals.
                    if (
                            (rs.getString("DUODECIMO") != null && rs.getString("DUODECIMO").equals("ESTORNODUO"))
                            ||
                            rs.getString("TIPO").equals("TRE")) {
                        c.setAgencia(rs.getString("AGENCIA_DEST"));
                        c.setContaCorrente(rs.getString("NUMERO_DEST"));
                        c.setDVAgencia(Util.extrairStr(rs.getString("DIGITO_AGENCIA_DEST")).trim());
                        c.setDVContaCorrente(rs.getString("DIGITO_CORRENTE_DEST"));
                        c.setBanco(Util.extrairStr(rs.getString("COD_BANCO_DEST")));
                    } else {
                        c.setAgencia(rs.getString("AGENCIA"));
                        c.setContaCorrente(rs.getString("NUMERO"));
                        c.setDVAgencia(Util.extrairStr(rs.getString("DIGITO_AGENCIA")).trim());
                        c.setDVContaCorrente(rs.getString("DIGITO_CORRENTE"));
                        c.setBanco(Util.extrairStr(rs.getString("COD_BANCO")));
                    }
                    c.setEntidade(rs.getInt("ID_TRIBUNAL"));
                    c.setContaContabil(id_plano);
                } catch (DomicilioBancario_.BancoInvalidoException ex) {
                    int cod_banco = rs.getInt("COD_BANCO");
                    String id = "Cód. tribunal do banco: " + cod_banco;
                    log.addLogItem(new Solucao("Domicílio bancário - Conta: " + id_plano, bancoAction),
                            "Banco com problema no cadastro: " + ex.getMessage(), id, TipoItemLog.Critico);
                    continue;
                } catch (DomicilioBancario_.ContaInvalidaException ex) {
                    // The account number reported is always the origin NUMERO, whichever columns
                    // were validated.
                    String numeroConta = rs.getString("NUMERO");
                    String id = "Número da conta: " + numeroConta;
                    log.addLogItem(new Solucao("Domicílio bancário - Conta: " + id_plano, contaAction),
                            "Conta com problema no cadastro: " + ex.getMessage(), id, TipoItemLog.Critico);
                    continue;
                }
                double vl = rs.getDouble("VALOR"), vl_inicial;
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }
                // Here the flag comes from NATUREZA_CREDITO, and the amounts go in the first and
                // third positions.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = domicilios.get(c.getIdCorrente());
                    if (cc == null) {
                        domicilios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
        }
        // Closes the statement that owns the result set once all rows have been read.
        rs.getStatement().close();
        // The merged entries are added in HashMap iteration order, not in query order.
        entradas.addAll(domicilios.values());
    }
}
