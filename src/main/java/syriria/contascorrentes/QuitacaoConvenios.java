/*
 * Turns the rows in SYRIRIA_QUITACAO_CONVENIO into agreement-settlement current-account entries
 * for four fixed accounts, for the given organs, exercise and month. For each row, the debit side
 * and then the credit side is turned into a QuitacaoConvenios_ when its account is listed. The
 * entry carries the creditor identification chosen by ID_TIPO, the agreement number and year cut
 * from ID_CONVENIO, and a settlement date. Entries with the same getIdCorrente key are merged
 * through MovimentoContabil_.acumular, and the result is appended to the caller's list after the
 * whole result set is read.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.QuitacaoConvenios_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the agreement-settlement current-account entries from SYRIRIA_QUITACAO_CONVENIO for the
 * four listed accounts. It yields one entry per distinct getIdCorrente, summing debit and credit
 * sides.
 */
public class QuitacaoConvenios {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Target month: earlier months go to initial balance, and this month goes to period movement.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true, the query reads every month up to mes, so earlier rows can feed the initial
     * balance.
     */
    private boolean calcularSaldoAnterior;

    public QuitacaoConvenios(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes,
                           LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

    public void exportar(List<ContaCorrente> entradas) throws
            SQLException {
        // Quoted literals so the Conjunto can be spliced into the SQL IN clauses; the loop below
        // strips the quotes for matching.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'894610300'");
        contasContabeis.addElemento("'894610400'");
        contasContabeis.addElemento("'894620300'");
        contasContabeis.addElemento("'894620400'");

        // Keyed by getIdCorrente. The first entry per key is stored, and later ones are summed
        // into it.
        Map<String, ContaCorrente> convenios = new HashMap<String, ContaCorrente> ();
        Set<String> contasset = new HashSet<String> ();

        // E.g. "'894610300'" becomes "894610300", the form returned by getString for the ID_PLANO
        // columns.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        String sql = "select\n" +
                     "NATUREZA_DEBITO,\n" +
                     "NATUREZA_CREDITO,\n" +
                     "ID_TRIBUNAL,\n" +
                     "CPF_CNPJ,\n" +
                     "ID_TIPO,\n" +
                     "ID_REGPLANO_DEBITO,\n" +
                     "ID_REGPLANO_CREDITO,\n" +
                     "ID_PLANO_DEBITO,\n" +
                     "ID_PLANO_CREDITO,\n" +
                     "ID_FORNECEDOR,\n" +
                     "ID_CONVENIO,\n" +
                     "DATA_QUITACAO,\n" +
                     "VALOR,\n" +
                     "MES,\n" +
                     "TIPO,\n" +
                     "DT_PREVISAO,\n" +
                     "DT_PREVISAO2\n" +
                     "from SYRIRIA_QUITACAO_CONVENIO\n" +
                     "where ID_ORGAO in " + orgaos +
                     " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in " + contasContabeis +
                     " or ID_PLANO_CREDITO in " + contasContabeis + ")" +
                     " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        System.out.println(sql);
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        // Binds the exercise to the first placeholder and the month to the second, in query order.
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {

            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            String id_convenio = rs.getString("ID_CONVENIO");
            String cpf_cnpj = rs.getString("CPF_CNPJ");

            if (contasset.contains(id_debito)) {

                // A row without CPF_CNPJ is logged as critical and skipped, and continue also
                // skips its credit side.
                if (cpf_cnpj == null) {
                    log.addLogItem("Quita\u00e7\u00e3o de conv\u00eanios - Conta: " + id_debito,
                                   "Conv\u00eanio sem fornecedor ou fornecedor n\u00e3o cadastrado.",
                                   "Conv\u00eanio: " + Util.mascarar("####/####", id_convenio), TipoItemLog.Critico);
                    continue;
                }

                QuitacaoConvenios_ c = new QuitacaoConvenios_();

                c.setContaContabil(id_debito);
                try {
                    // ID_TIPO picks the identification kind: 1 is CNPJ, 2 is CPF, 3 is a special
                    // identification, and any other value makes a generic inscription that carries
                    // the type number.
                    int tipo = rs.getInt("ID_TIPO");
                    switch (tipo) {
                    case 1:
                        c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                        break;
                    case 2:
                        c.getCredor().setCPF(new CPF_(cpf_cnpj));
                        break;
                    case 3:
                        c.getCredor()
                                .setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                        break;
                    default:
                        c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(
                                tipo, cpf_cnpj));
                        break;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                c.setEntidade(rs.getInt("ID_TRIBUNAL"));

                // For TIPO "VAR" the debit side uses DT_PREVISAO. Otherwise, or when that is null,
                // it uses DATA_QUITACAO, which must then be non-null.
                Date dt = null;
                if (rs.getString("TIPO").equals("VAR")) {
                    dt = rs.getDate("DT_PREVISAO");
                }
                if (dt == null) {
                    dt = rs.getDate("DATA_QUITACAO");
                }
                // Copies the JDBC date into a plain java.util.Date holding the same instant.
                dt = new Date(dt.getTime());
                // ID_CONVENIO needs at least eight characters: e.g. "00122013" gives number "0012"
                // and year 2013. A non-numeric year throws NumberFormatException.
                c.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                c.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4, 8)));
                c.setDataQuitacao(dt);

                // saldo inicial complementar.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // Example: with mes 6, a row with MES 2 and VALOR 50 goes wholly to the initial
                // balance (vl_inicial 50, vl 0), while a row with MES 6 keeps vl 50.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // The debit side fills the second and fourth value slots, flagged by
                // NATUREZA_DEBITO equal to "C", which must be non-null. The entry is stored only
                // when this returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial,
                            0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    // On a repeated key, the new entry's movement is added to the stored one, and
                    // the new object is otherwise discarded.
                    ContaCorrente cc = convenios.get(c.getIdCorrente());
                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),
                                                    c.getMovimentoContabil());
                    }
                }
            }
            // Same steps as the debit branch, but with the credit account, NATUREZA_CREDITO, and
            // the first and third value slots.
            if (contasset.contains(id_credito)) {

                if (cpf_cnpj == null) {
                    log.addLogItem("Quita\u00e7\u00e3o de conv\u00eanios - Conta: " + id_credito,
                                   "Conv\u00eanio sem fornecedor ou fornecedor n\u00e3o cadastrado.",
                                   "Conv\u00eanio: " + Util.mascarar("####/####", id_convenio), TipoItemLog.Critico);
                    continue;
                }

                QuitacaoConvenios_ c = new QuitacaoConvenios_();

                c.setContaContabil(id_credito);
                try {
                    int tipo = rs.getInt("ID_TIPO");
                    switch (tipo) {
                    case 1:
                        c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                        break;
                    case 2:
                        c.getCredor().setCPF(new CPF_(cpf_cnpj));
                        break;
                    case 3:
                        c.getCredor()
                                .setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                        break;
                    default:
                        c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(
                                tipo, cpf_cnpj));
                        break;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                c.setEntidade(rs.getInt("ID_TRIBUNAL"));

                // The credit side takes DT_PREVISAO2 for TIPO "VAR", falling back to DATA_QUITACAO
                // like the debit side.
                Date dt = null;
                if (rs.getString("TIPO").equals("VAR")) {
                    dt = rs.getDate("DT_PREVISAO2");
                }
                if (dt == null) {
                    dt = rs.getDate("DATA_QUITACAO");
                }
                dt = new Date(dt.getTime());
                c.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                c.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4, 8)));
                c.setDataQuitacao(dt);

                // saldo inicial complementar.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0,
                        vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = convenios.get(c.getIdCorrente());
                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),
                                                    c.getMovimentoContabil());
                    }
                }
            }
        }
        } finally {
            ps.close();
        }
        // Runs only if the loop finished without an exception, so the caller never receives a
        // partial set.
        entradas.addAll(convenios.values());
    }
}
