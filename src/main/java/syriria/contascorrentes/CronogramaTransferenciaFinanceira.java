/*
 * Builds current-account entries for the financial-transfer schedule from
 * SYRIRIA_CRON_TRANSF_FINAN, for one exercise, a set of orgaos and a fixed list of ten accounting
 * accounts. The constructor only stores its arguments, and exportar does all the work in one
 * query. A row yields a debit entry, a credit entry or both, depending on which of its two
 * accounts is in the list. Entries that share a getIdCorrente key are merged by adding their
 * movements with MovimentoContabil_.acumular, and the merged values are appended to the caller's
 * list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.CronogramaTransferenciasFinanceiras_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CronogramaTransferenciaFinanceira {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private syriria.LogInterface log;
    private boolean validar;

    public CronogramaTransferenciaFinanceira(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }
    /**
     * When true, the query reads every month up to mes and not just mes itself, so earlier months
     * can feed the opening value.
     */
    private boolean calcularSaldoAnterior;

    /**
     * Adds one entry per distinct getIdCorrente key to entradas. Debit and credit entries share
     * one map, so a debit entry and a credit entry with the same key merge into one.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {

        // Each account is wrapped in single quotes because this Conjunto is concatenated straight
        // into the SQL text as the IN list for both plan columns.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'722110201'");
        contasContabeis.addElemento("'722110202'");
        contasContabeis.addElemento("'722110209'");
        contasContabeis.addElemento("'722110301'");
        contasContabeis.addElemento("'722110302'");
        contasContabeis.addElemento("'722110309'");

        contasContabeis.addElemento("'822110201'");
        contasContabeis.addElemento("'822110202'");
        contasContabeis.addElemento("'822110301'");
        contasContabeis.addElemento("'822110302'");

        Map<String, ContaCorrente> cronograma = new HashMap<String, ContaCorrente>();
        // contas sem as aspas usadas na consulta
        Set<String> contasset = new HashSet<String>();
        // Drops the first and last character, so "'722110201'" becomes "722110201", the form
        // returned by ID_PLANO_DEBITO and ID_PLANO_CREDITO.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }
        // Only the exercise and the month are bound parameters, as 1 and 2 in that order. The
        // orgaos and the account list are part of the SQL text itself.
        String sql = "select\n" +
                "NATUREZA_DEBITO,\n" +
                "NATUREZA_CREDITO,\n" +
                "ID_REGPLANO_DEBITO,\n" +
                "ID_REGPLANO_CREDITO,\n" +
                "ID_PLANO_DEBITO,\n" +
                "ID_PLANO_CREDITO,\n" +
                "MES_TRANSF,\n" +
                "ORIGEM,\n" +
                "DESTINO,\n" +
                "ID_RECURSO,\n" +
                "ID_APLICACAO,\n" +
                "ENTIDADE,\n" +
                "VALOR,\n" +
                "MES\n" +
                "from SYRIRIA_CRON_TRANSF_FINAN\n" +
                "where ID_ORGAO in "+ orgaos +" and ID_EXERCICIO = ? " +
                "and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"+
                " and MES "+(calcularSaldoAnterior? "<=" : "=")+" ?";
        System.out.println(sql);
        PreparedStatement ps_transf = transacao.prepareStatement(sql);
        ps_transf.setInt(1, id_exercicio);
        ps_transf.setInt(2, mes);
        ResultSet rs = ps_transf.executeQuery();
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            // The SQL only requires one side to match, so each side is checked again here. This is
            // not an else, so a row whose debit and credit accounts are both listed produces two
            // entries.
            if (contasset.contains(id_debito)) {


                String id_aplicacao = rs.getString("ID_APLICACAO");
                String id_recurso = rs.getString("ID_RECURSO");

                CronogramaTransferenciasFinanceiras_ c = new CronogramaTransferenciasFinanceiras_();
                c.setContaContabil(id_debito);
                if (DotacaoOrcamentaria.omitirConta(id_debito)) {
                    c.setCodigoAplicacao(null);
                } else {
                    c.setCodigoAplicacao(id_aplicacao);
                }
                c.setFonteRecursos(id_recurso);
                int id_tribunal = rs.getInt("ENTIDADE");
                c.setEntidade(id_tribunal);

                c.setMes(rs.getInt("MES_TRANSF"));
                c.setOrgaoConcessor(rs.getInt("ORIGEM"));
                c.setOrgaoRecebedor(rs.getInt("DESTINO"));

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // Splits the value by month. With mes = 5, a row with MES = 3 and VALOR 100 gives
                // vl_inicial 100 and vl 0, while a row with MES = 5 gives vl_inicial 0 and vl 100.
                // Earlier months only arrive when calcularSaldoAnterior is set.
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }
                // The debit side passes its values in the second and fourth value positions, and
                // the credit side uses the first and third. The entry is kept only when this call
                // returns true. A null NATUREZA_DEBITO would throw NullPointerException at equals.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),0,vl_inicial,0,vl, rs.getString("NATUREZA_DEBITO").equals("C"))){

                    // The first entry for a key is stored as it is. Later entries only add their
                    // movement into it, so their other fields are dropped.
                    ContaCorrente cc = cronograma.get(c.getIdCorrente());
                    if (cc == null){
                        cronograma.put(c.getIdCorrente(),c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
                    }
                }
            }
            if (contasset.contains(id_credito)) {

                String id_aplicacao = rs.getString("ID_APLICACAO");
                String id_recurso = rs.getString("ID_RECURSO");

                CronogramaTransferenciasFinanceiras_ c = new CronogramaTransferenciasFinanceiras_();
                c.setContaContabil(id_credito);
                if (DotacaoOrcamentaria.omitirConta(id_credito)) {
                    c.setCodigoAplicacao(null);
                } else {
                    c.setCodigoAplicacao(id_aplicacao);
                }
                c.setFonteRecursos(id_recurso);
                int id_tribunal = rs.getInt("ENTIDADE");
                c.setEntidade(id_tribunal);

                c.setMes(rs.getInt("MES_TRANSF"));
                c.setOrgaoConcessor(rs.getInt("ORIGEM"));
                c.setOrgaoRecebedor(rs.getInt("DESTINO"));

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),vl_inicial,0,vl,0, rs.getString("NATUREZA_CREDITO").equals("C"))){
                    ContaCorrente cc = cronograma.get(c.getIdCorrente());
                    if (cc == null){
                        cronograma.put(c.getIdCorrente(),c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
                    }
                }
           }
        }
        rs.getStatement().close();
        // The entries come from a HashMap, so the order in which they are appended is not defined.
        entradas.addAll(cronograma.values());
    }
}
