/*
 * Produces current-account entries from SYRIRIA_ORGAO_CONCESSOR for an account set that depends on
 * the exercise year. These entries are appended to a caller's list. exportar first picks the
 * accounts, then queries rows of the given organs, exercise and month. It turns each side whose
 * plan id is in the set into an entry for the tribunal and the ORIGEM organ. Entries with the same
 * getIdCorrente are merged, and the map's values are added after the statement is closed.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.OrgaoConcessor_;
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

/**
 * Builds ContaCorrente entries from SYRIRIA_ORGAO_CONCESSOR, keyed by getIdCorrente. The account
 * set depends on id_exercicio.
 */
public class OrgaoConcessor {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Switches the month filter to <= and routes earlier months' values into the opening amount.
     */
    private boolean calcularSaldoAnterior;

    public OrgaoConcessor(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

    /**
     * Unlike the other sources, rows here carry no date, so no row is skipped or logged. Every
     * selected row side reaches fixarMovimentoContabil.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        // Contas desejadas
        Conjunto contasContabeis = new Conjunto();
        // 2011 and 2012 use four 612 accounts, any later year uses two 451 accounts, and 2010 or
        // earlier uses eleven 612 accounts.
        if (this.id_exercicio == 2012 || this.id_exercicio == 2011) {
            contasContabeis.addElemento("'612120000'");
            contasContabeis.addElemento("'612170109'");
            contasContabeis.addElemento("'612170209'");
            contasContabeis.addElemento("'612179900'");
        } else if (this.id_exercicio>2010) {
            contasContabeis.addElemento("'451120100'");
            contasContabeis.addElemento("'451120299'");
        } else {
            contasContabeis.addElemento("'612120000'");
            contasContabeis.addElemento("'612170105'");
            contasContabeis.addElemento("'612170106'");
            contasContabeis.addElemento("'612170109'");
            contasContabeis.addElemento("'612170205'");
            contasContabeis.addElemento("'612170206'");
            contasContabeis.addElemento("'612170209'");
            contasContabeis.addElemento("'612170301'");
            contasContabeis.addElemento("'612170302'");
            contasContabeis.addElemento("'612170401'");
            contasContabeis.addElemento("'612179900'");
        }
        
        // Keyed by getIdCorrente; the first entry is stored and later ones accumulate into it.
        Map<String,ContaCorrente> recebedores = new HashMap<String,ContaCorrente>();

        // The Conjunto elements carry their own quotes for the SQL text. Stripping the first and
        // last character gives the bare code, e.g. '451120100' becomes 451120100, for matching the
        // plan ids read from the rows.
        Set<String> contasset = new HashSet<String>();
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        // The string forms of orgaos and contasContabeis are inserted as IN-lists; exercise and
        // month are bound as parameters 1 and 2.
        String sql = "select\n"
                + "ID_ORIGEM,\n"
                + "ID_DESTINO,\n"
                + "ORIGEM,\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "VALOR,\n"
                + "TIPO,\n"
                + "ID_LANCTO,\n"
                + "MES\n"
                + "from SYRIRIA_ORGAO_CONCESSOR\n"
                + "where ID_ORGAO in " + this.orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"
                + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        
        // Writes the full SQL text to standard output before it runs.
        System.out.println(sql);
        
        PreparedStatement ps = this.transacao.prepareStatement(sql);
        try {
        ps.setInt(1, this.id_exercicio);
        ps.setInt(2, this.mes);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            // Debit side: the entity is ID_TRIBUNAL and the organ is ORIGEM.
            if (contasset.contains(id_debito)) {
                OrgaoConcessor_ c = new OrgaoConcessor_();
                c.setContaContabil(id_debito);

                int id_tribunal = rs.getInt("ID_TRIBUNAL");
                c.setEntidade(id_tribunal);
                c.setOrgao(rs.getInt("ORIGEM"));
                double vl = rs.getDouble("VALOR");

                double vl_inicial = 0;
                // Example: with mes 6, a row of MES 4 and VALOR 30 becomes an opening amount of 30
                // with a movement of 0.
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0;
                }

                // Amounts fill the debit positions; the flag is whether NATUREZA_DEBITO is C, and
                // the entry counts only when the call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    ContaCorrente cc = recebedores.get(c.getIdCorrente());
                    if (cc == null) {
                        recebedores.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }

            // Checked independently of the debit side. A row with both plan ids in the set gives
            // two entries that merge when their keys match.
            if (contasset.contains(id_credito)) {
                OrgaoConcessor_ c = new OrgaoConcessor_();
                c.setContaContabil(id_credito);

                int id_tribunal = rs.getInt("ID_TRIBUNAL");
                c.setEntidade(id_tribunal);
                c.setOrgao(rs.getInt("ORIGEM"));

                double vl = rs.getDouble("VALOR");
                double vl_inicial = 0;
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0;
                }

                // Credit positions, with the flag from NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = recebedores.get(c.getIdCorrente());
                    if (cc == null) {
                        recebedores.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
        }
        } finally {
            ps.close();
        }

        // Runs after finally, so an exception from the query leaves entradas unchanged. Entries
        // arrive in HashMap order.
        entradas.addAll(recebedores.values());
    }
}
