/*
 * Builds current-account entries for returned advances from SYRIRIA_DEVOLUCAO_ADIANTAMENTO for the
 * single account set in the constructor. Each matching side of a row becomes an entry carrying the
 * budget entity, the commitment year and number, the return date and the creditor identification.
 * If the CPF_, CNPJ_ or IdentificacaoEspecial_ constructor rejects a creditor document, the row is
 * logged as critical through the LogInterface and skipped. Entries that survive are merged by
 * getIdCorrente, with their movements summed, and appended to the caller's list. The prepared
 * statement is closed in a finally block.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.DevolucaoAdiantamentos_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.Acesso;
import componente.EddyConnection;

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

public class DevolucaoAdiantamentos {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private syriria.LogInterface log;
    private boolean validar;
    /**
     * Used only to build the SolucaoFornecedor text written to the log.
     */
    private componente.Acesso acesso;
    /**
     * Kept as a field, not a local, because the log message also receives it. Its values are
     * quoted for use in the SQL IN list.
     */
    private Conjunto contasContabeis;
    private boolean calcularSaldoAnterior;

    public DevolucaoAdiantamentos(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, componente.Acesso acesso, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.acesso = acesso;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        // Holds a single account. The quotes are needed because the Conjunto is placed directly
        // into the query text.
        contasContabeis = new Conjunto();
        contasContabeis.addElemento("'894330000'");
    }

    /**
     * The debit and credit sides share one map, so entries from either side that have the same key
     * merge. Nothing is appended if the query or a row throws.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Map<String, ContaCorrente> convenios = new HashMap<String, ContaCorrente>();
        // contas sem as aspas usadas na consulta
        Set<String> contasset = new HashSet<String>();
        // Strips the surrounding quotes, so the values compare equal to the plan codes read from
        // the result set.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        // The orgaos and the account are concatenated into the text, while the exercise and the
        // month are bound as parameters 1 and 2. With calcularSaldoAnterior set, MES <= ? pulls in
        // every earlier month as well.
        String sql = "select\n" +
                "NATUREZA_DEBITO,\n" +
                "NATUREZA_CREDITO,\n" +
                "ID_REGPLANO_DEBITO,\n" +
                "ID_REGPLANO_CREDITO,\n" +
                "ID_PLANO_DEBITO,\n" +
                "ID_PLANO_CREDITO,\n" +
                "ID_TRIBUNAL,\n" +
                "ID_EMPENHO,\n" +
                "DATA,\n" +
                "UE,\n" +
                "UO,\n" +
                "ID_TIPO,\n" +
                "ID_ORGAO,\n" +
                "CPF_CNPJ,\n" +
                "ID_EXERCICIO,\n" +
                "VALOR,\n" +
                "MES,\n" +
                "ID_EXERCICIO_EMP\n" +
                "from SYRIRIA_DEVOLUCAO_ADIANTAMENTO\n" +
                "where ID_ORGAO in "+ orgaos +" and ID_EXERCICIO = ? " +
                "and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"+
                " and MES "+(calcularSaldoAnterior? "<=" : "=")+" ?";
        System.out.println(sql);
        PreparedStatement ps = transacao.prepareStatement(sql);
        // The finally block closes the statement even when a row throws, and under JDBC this also
        // closes its result set.
        try {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            // Not an else, so a row whose debit and credit accounts both match feeds both
            // branches.
            if (contasset.contains(id_debito)) {

                DevolucaoAdiantamentos_ c = new DevolucaoAdiantamentos_();

                c.setContaContabil(id_debito);
                c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));

                c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
                c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));

                // The SQL date is copied into a java.util.Date. A null DATA throws
                // NullPointerException and aborts the whole export.
                c.setDataDevolucao(new java.util.Date(rs.getDate("DATA").getTime()));

                // Credor
                int id_tipo = rs.getInt("ID_TIPO");
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                boolean problemaId = false;
                try {
                    // The type code picks the identification: 1 means CNPJ, 2 means CPF and 3
                    // means special identification. Any other code becomes a generic registration
                    // that keeps the type code.
                    switch (id_tipo) {
                        case 1:
                            c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;
                        case 2:
                            c.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;
                        case 3:
                            c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;
                        default:
                            c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo,cpf_cnpj));
                            break;
                    }
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                if (problemaId) {
                    String id = "CPF/CNPJ: "+cpf_cnpj+" Tipo pessoa: "+id_tipo;
                    // The SolucaoFornecedor object is concatenated into the message, and the
                    // second argument carries the document and its type code.
                    log.addLogItem(new SolucaoFornecedor(acesso,"Devolução adiantamentos - Conta: "+id_debito,mes,orgaos,Global.exercicio, contasContabeis)+". Problema na identificação do fornecedor.",id, TipoItemLog.Critico);
                    // The continue ends the whole row, so a bad creditor on the debit side also
                    // stops the credit branch of that row from running.
                    continue;
                }

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // With mes = 4, a row from month 2 worth 50 goes entirely to vl_inicial and leaves
                // vl at 0, while a row from month 4 goes entirely to vl.
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }

                // The debit side fills the second and fourth value positions and takes its nature
                // from NATUREZA_DEBITO. The entry is kept only if this call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {

                    // The first entry for a key is stored, and any later one only adds its
                    // movement, so the later entry's creditor and date are not kept.
                    ContaCorrente cc = convenios.get(c.getIdCorrente());
                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
            // This repeats the debit branch for the credit account. If this side fails
            // identification, a debit entry already added for the same row stays in the map.
            if (contasset.contains(id_credito)) {
                DevolucaoAdiantamentos_ c = new DevolucaoAdiantamentos_();
                c.setContaContabil(id_credito);
                c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
                c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));

                c.setDataDevolucao(new java.util.Date(rs.getDate("DATA").getTime()));

                // Credor
                int id_tipo = rs.getInt("ID_TIPO");
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                boolean problemaId = false;
                try {
                    switch (id_tipo) {
                        case 1:
                            c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;
                        case 2:
                            c.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;
                        case 3:
                            c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;
                        default:
                            c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo,cpf_cnpj));
                            break;
                    }
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                if (problemaId) {
                    String id = "CPF/CNPJ: "+cpf_cnpj+" Tipo pessoa: "+id_tipo;
                    log.addLogItem(new SolucaoFornecedor(acesso,"Devolução adiantamentos - Conta: "+id_credito,mes,orgaos,Global.exercicio, contasContabeis)+". Problema na identificação do fornecedor.",id, TipoItemLog.Critico);
                    // The continue skips only the rest of this row. The loop goes on with the next
                    // row.
                    continue;
                }

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < mes){
                    vl_inicial = vl;
                    vl = 0;
                }else {
                    vl_inicial = 0;
                }
                // The credit side uses the first and third value positions and takes its nature
                // from NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = convenios.get(c.getIdCorrente());
                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
        }
        } finally {
            ps.close();
        }
        // Runs only after the loop finishes and the statement is closed. The map is a HashMap, so
        // the order of the appended entries is not defined.
        entradas.addAll(convenios.values());
    }
}
