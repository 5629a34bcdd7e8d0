/*
 * Builds current-account entries for financial availability from SYRIRIA_DISP_FINAN for thirteen
 * fixed accounting accounts, one exercise and a set of orgaos. Each row is checked separately for
 * its debit and credit accounts, and each matching side becomes an entry with an entity, a
 * resource source and an application code. On the debit side, a non-null ID_CONTA_DEST switches to
 * the destination codes. Application codes are rewritten to a standard form, and account 821130200
 * always gets fixed codes. Entries are merged by getIdCorrente and appended to the caller's list
 * before the statement is closed.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.DisponibilidadeFinanceira_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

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

public class DisponibilidadeFinanceira {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private syriria.LogInterface log;
    private boolean validar;

    public DisponibilidadeFinanceira(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }
    /**
     * Chooses MES <= ? over MES = ? in the query, so earlier months become opening values.
     */
    private boolean calcularSaldoAnterior;

    public void exportar(List<ContaCorrente> entradas) throws SQLException {

        // The values are quoted because this Conjunto is placed into the SQL text as the IN list
        // for both plan columns.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'111110100'");
        contasContabeis.addElemento("'113812500'");
        contasContabeis.addElemento("'821110000'");
        contasContabeis.addElemento("'821120000'");
        contasContabeis.addElemento("'821130100'");
        contasContabeis.addElemento("'821130200'");
        contasContabeis.addElemento("'821130300'");
        contasContabeis.addElemento("'821140000'");
        contasContabeis.addElemento("'853500000'");
        contasContabeis.addElemento("'892110000'");
        contasContabeis.addElemento("'892120000'");
        contasContabeis.addElemento("'892210000'");
        contasContabeis.addElemento("'892220000'");

        // contas sem as aspas usadas na consulta
        Set<String> contasset = new HashSet<String>();
        // Removes the quotes so the values can be compared with the plan codes read from each row.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        Map<String, ContaCorrente> disponibilidade_financeira = new HashMap<String, ContaCorrente>();

        // Only the exercise and the month are bound parameters, in that order. The orgaos and the
        // accounts are concatenated into the text.
        String sql = "select\n" +
                "ID_REGPLANO_DEBITO,\n" +
                "ID_REGPLANO_CREDITO,\n" +
                "ID_RECURSO,\n" +
                "ID_APLICACAO,\n" +
                "NATUREZA_DEBITO,\n" +
                "NATUREZA_CREDITO,\n" +
                "ID_TRIBUNAL,\n" +
                "ID_PLANO_DEBITO,\n" +
                "ID_PLANO_CREDITO,\n" +
                "VALOR,\n" +
                "MES,\n" +
                "ID_CONTA_DEST,\n" +
                "ID_RECURSO_DEST,\n" +
                "ID_APLICACAO_DEST\n" +
                "from SYRIRIA_DISP_FINAN\n" +
                "where ID_ORGAO in "+ orgaos +" and ID_EXERCICIO = ? " +
                "and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"+
                " and MES "+(calcularSaldoAnterior? "<=" : "=")+" ?";
        System.out.println(sql);
        PreparedStatement ps_disp_financ = transacao.prepareStatement(sql);
        ps_disp_financ.setInt(1, id_exercicio);
        ps_disp_financ.setInt(2, mes);
        ResultSet rs = ps_disp_financ.executeQuery();
        // The loop and the append sit inside try, so the statement is closed whether or not a row
        // throws.
        try {
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            if (contasset.contains(id_debito)) {
                // The codes are trimmed before use, and a null ID_RECURSO or ID_APLICACAO throws
                // NullPointerException.
                String id_recurso = rs.getString("ID_RECURSO").trim();
                String id_aplicacao = rs.getString("ID_APLICACAO").trim();
                // For a row with a destination account, the debit entry is built from the
                // destination resource and application codes, not the row's own.
                if (rs.getString("ID_CONTA_DEST") != null){
                    id_recurso = rs.getString("ID_RECURSO_DEST").trim();
                    id_aplicacao = rs.getString("ID_APLICACAO_DEST").trim();
                }

                DisponibilidadeFinanceira_ d = new DisponibilidadeFinanceira_();
                String id_aplica = "";
                // Codes whose part after the first three characters is shorter than 7 characters
                // are rebuilt as those three characters plus Util.Texto.strZero of that part
                // parsed as an integer, with width 4. A code of 10 or more characters is kept as
                // it is. A code shorter than 3 characters throws StringIndexOutOfBoundsException,
                // and a non-numeric or empty tail throws NumberFormatException.
                if (id_aplicacao.substring(3).length() < 7){
                    id_aplica = id_aplicacao.substring(0,3)+ Util.Texto.strZero(Integer.parseInt(id_aplicacao.substring(3)),4);
                } else {
                    id_aplica = id_aplicacao;
                }

                d.setEntidade(rs.getInt("ID_TRIBUNAL"));
                String id_plano = id_debito;
                d.setContaContabil(id_plano);
                // Account 821130200 always gets source "01" and application "1100000". The
                // normalized code is computed but not used for it.
                if (id_plano.equals("821130200")) {
                    d.setFonteRecursos("01");
                    d.setCodigoAplicacao("1100000");
                } else {
                    d.setCodigoAplicacao(id_aplica);
                    d.setFonteRecursos(id_recurso);
                }

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // With mes = 6, a row from month 1 worth 200 sets vl_inicial to 200 and vl to 0. A
                // row from month 6 keeps vl at 200 and vl_inicial at 0.
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }
                // The debit side fills the second and fourth value positions. Only entries for
                // which this returns true are stored or merged.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(),0,vl_inicial,0,vl, rs.getString("NATUREZA_DEBITO").equals("C"))){
                    // The first entry for a key stays in the map, and later ones only add their
                    // movement to it.
                    ContaCorrente cc = disponibilidade_financeira.get(d.getIdCorrente());
                    if (cc == null){
                        disponibilidade_financeira.put(d.getIdCorrente(),d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),d.getMovimentoContabil());
                    }
                }

            }
            // Not an else, so a row whose two accounts are both listed yields two entries.
            if (contasset.contains(id_credito)) {
                // The credit side always uses the row's own resource and application codes, the
                // application code trimmed as on the debit side.
                String id_recurso = rs.getString("ID_RECURSO");
                String id_aplicacao = rs.getString("ID_APLICACAO").trim();

                DisponibilidadeFinanceira_ d = new DisponibilidadeFinanceira_();
                String id_aplica = "";
                if (id_aplicacao.substring(3).length() < 7){
                    id_aplica = id_aplicacao.substring(0,3)+ Util.Texto.strZero(Integer.parseInt(id_aplicacao.substring(3)),4);
                } else {
                    id_aplica = id_aplicacao;
                }

                d.setEntidade(rs.getInt("ID_TRIBUNAL"));
                String id_plano = id_credito;
                d.setContaContabil(id_plano);
                if (id_plano.equals("821130200")) {
                    d.setFonteRecursos("01");
                    d.setCodigoAplicacao("1100000");
                } else {
                    d.setCodigoAplicacao(id_aplica);
                    d.setFonteRecursos(id_recurso);
                }

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }
                // The credit side fills the first and third value positions and takes its nature
                // from NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(),vl_inicial,0,vl,0, rs.getString("NATUREZA_CREDITO").equals("C"))){
                    ContaCorrente cc = disponibilidade_financeira.get(d.getIdCorrente());
                    if (cc == null){
                        disponibilidade_financeira.put(d.getIdCorrente(),d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),d.getMovimentoContabil());
                    }
                }
            }
        }

        // Entries come out of a HashMap, so their order in entradas is not defined.
        entradas.addAll(disponibilidade_financeira.values());
        } finally {
        // The statement is reached through the result set, and closing it also closes the result
        // set.
        rs.getStatement().close();
        }
    }
}
