/*
 * Turns a saved purchase order into an 'EMO' row of CONTABIL_EMPENHO by reusing the CompraCad
 * purchase form under the label "Pré-Empenho". Editing starts from an ID_REGEMPENHO, which is
 * mapped to the purchase key before the inherited form loads. Inside the save transaction, the
 * first hook recomputes the purchase total, checks the budget line's balance, builds a history
 * text from the items, and inserts or updates the empenho row. That hook leaves the row id and the
 * user's update choice in fields. After commit, the second hook reads them to post the accounting
 * entries and, on insertion, to run the optional retention dialog, printout and automatic
 * liquidation and payment.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import comum.Funcao;
import comum.compra.CompraCad;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import relatorio.RptEmissaoEmpenho;

public class PreempenhoCad extends CompraCad {

    /**
     * Passed to the superclass and also kept here for the generator, key generation, database-type
     * checks and the post-commit actions.
     */
    private Acesso acesso;
    private String data;
    private int id_ficha;
    /**
     * Set by the pre-commit hook: from the Firebird generator on insertion, or from the linked row
     * on an accepted update. Read after commit; 0 or less skips the accounting entries.
     */
    private int id_regempenho;
    private double vl_empenho;
    private String id_aplicacao;
    private int id_fornecedor;
    /**
     * Previous VALOR, ADIANTAMENTO and REFORCO of the linked empenho, captured before the update
     * overwrites the row.
     */
    private double vl_anterior;
    private String reforco;
    private String adiantamento;
    /**
     * True only when the user confirms the automatic update during an alteration; it lets the
     * post-commit hook post entries for an edited record.
     */
    private boolean atualizar;

    /**
     * Maps an empenho id to the purchase key the inherited form expects: ID_COMPRA, the current
     * exercise, and the quoted organ id. Returns null when no CONTABIL_EMPENHO row has that
     * ID_REGEMPENHO. The statement is closed through the result set in every case, and
     * SQLException is rethrown unchecked.
     */
    private static String[] getValorChavePrimaria(EddyConnection c, int id_regempenho) {
        String sql = "select ID_COMPRA from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
        try {
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            try {
                if (!rs.next()) return null;
                return new String[]{ rs.getString(1), Global.exercicio+"", Util.quotarStr(Global.Orgao.id) };
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public PreempenhoCad(Acesso acesso, String[] valorChavePrimaria) {
        // Element 0 of the key is parsed as an integer, so a non-numeric value throws
        // NumberFormatException. An unknown id yields a null key, the same value the new-record
        // constructor passes.
        super(acesso, getValorChavePrimaria(acesso.getEddyConexao(), new Integer(valorChavePrimaria[0])), false, Global.Competencia.mes,
            Global.Orgao.id, Global.exercicio, null, false, Global.Usuario.login, false, false, Global.Competencia.mes, false, false, Global.id_estoque, "", false, new Double(0.0), false,
            Global.utilizarCondPgto, Global.modelo2OF, Global.prazoPgto, false);
        this.acesso = acesso;
        super.getBtnSalvarNovo().setVisible(false);
        super.setOfLabel("Pré-Empenho");
        super.getLblOF().setText("Pré-Empenho Nº:");
    }

    public PreempenhoCad(Acesso acesso) {
        super(acesso, null, false, Global.Competencia.mes, Global.Orgao.id, Global.exercicio, null, false, Global.Usuario.login, false, false, Global.Competencia.mes, false, 
            false, Global.id_estoque, "", false, new Double(0.0), false, Global.utilizarCondPgto, Global.modelo2OF, Global.prazoPgto, false);
        this.acesso = acesso;
        super.getBtnSalvarNovo().setVisible(false);
        super.setOfLabel("Pré-Empenho");
        super.getLblOF().setText("Pré-Empenho Nº:");
    }

    /**
     * Runs inside the save transaction, after the purchase has been written. It reads the purchase
     * back and writes or updates the matching empenho. Its value VL is the item sum minus
     * VL_DESCONTO plus VL_IPI, with nulls counted as zero: items of 100 and 50, a discount of 10
     * and IPI of 5 give 145. It fills the fields that the post-commit hook reads.
     */
    protected void aposSalvarRegistroAntesCommit() {
        try {
            String sql = "SELECT C.DATA, C.VENCIMENTO, C.ID_FICHA, C.ID_SUBELEMENTO, C.ID_PROCESSO, C.ID_FORNECEDOR, C.ID_LICITACAO, C.ID_META, SUM(COALESCE(I.VALOR, 0.00)) "
                    + "- COALESCE(C.VL_DESCONTO, 0.00) + COALESCE(C.VL_IPI, 0.00) AS VL, C.ID_COMPRA, C.ADIANTAMENTO, C.ID_CONVENIO, SE.NOME AS SUBELEMENTO, C.REFORCO, C.ID_CONTRATO,"
                    + "C.ID_EXERCICIO, C.ID_ORGAO, C.ID_MODALIDADE, C.TIPO_COMPRA, C.DOCUMENTO, FD.ID_APLICACAO FROM COMPRA C\n"
                    + "INNER JOIN COMPRA_ITEM I ON I.ID_COMPRA = C.ID_COMPRA AND I.ID_EXERCICIO = C.ID_EXERCICIO AND I.ID_ORGAO = C.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = C.ID_SUBELEMENTO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = C.ID_FICHA AND FD.ID_ORGAO = C.ID_ORGAO AND C.ID_EXERCICIO = FD.ID_EXERCICIO\n"
                    + "WHERE C.ID_COMPRA = " + super.getId_compra() + " and C.ID_EXERCICIO = " + Global.exercicio + " and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "GROUP BY C.DATA, C.VENCIMENTO, C.ID_FICHA, C.ID_SUBELEMENTO, C.ID_PROCESSO, "
                    + "C.ID_FORNECEDOR, C.ID_LICITACAO, C.ID_META, C.ID_COMPRA, "
                    + "C.ADIANTAMENTO, C.ID_CONVENIO, SE.NOME, C.REFORCO, C.ID_CONTRATO, C.ID_EXERCICIO, "
                    + "C.ID_ORGAO, C.ID_MODALIDADE, C.VL_DESCONTO, C.VL_IPI, C.TIPO_COMPRA, C.DOCUMENTO, FD.ID_APLICACAO\n"
                    + "ORDER BY C.ID_COMPRA";

            // Queried through the save transaction so that the purchase rows written by this save,
            // which are not yet committed, are visible.
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            try {
                // One row is expected, because the WHERE clause fixes a single purchase key and
                // GROUP BY collapses its items.
                rs.next();
                String id_ficha = Util.parseSqlInt(rs.getObject("ID_FICHA"));
                double vl_empenho = rs.getDouble("VL");
                String adiantamento = Util.parseSqlStr(rs.getObject("ADIANTAMENTO"));
                String id_convenio = Util.parseSqlStr(rs.getObject("ID_CONVENIO"));
                String id_exercicio = Util.parseSqlInt(rs.getObject("ID_EXERCICIO"));
                String id_orgao = Util.parseSqlStr(rs.getObject("ID_ORGAO"));
                String documento = Util.parseSqlStr(rs.getObject("DOCUMENTO"));
                id_aplicacao = rs.getString("ID_APLICACAO");
                // impede salvar sem saldo na ficha
                double[] vlFicha = Funcao.getOrcadaDespesaContabil(getTransacao(), Global.Orgao.id, Global.exercicio, rs.getInt("ID_FICHA"),
                    Util.parseSqlDate(rs.getDate("DATA"), Global.gAcesso.getSgbd()));

                // The save is blocked when the first element minus the sum of the second element
                // and this purchase's value drops below zero. For example, 1000 - (800 + 250) =
                // -50 blocks it, while 1000 - (800 + 200) = 0 passes.
                if(vlFicha[0] - (vlFicha[1] + vl_empenho) < 0)
                {
                    Util.mensagemAlerta("Não há saldo na ficha para a OF " + getId_compra() + ". Operação cancelada!");
                    // Returns before any CONTABIL_EMPENHO write, so no empenho is created or
                    // changed by this save.
                    return;
                }

                // montando historico
                sql = "SELECT QUANTIDADE, DESCRICAO FROM COMPRA_ITEM WHERE "
                        + "ID_COMPRA = " + rs.getString("ID_COMPRA") + " AND "
                        + "ID_EXERCICIO = " + Global.exercicio + " AND "
                        + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                // Each item contributes its quantity, as formatted by Util.parseSqlToBrFloat,
                // followed by its description. Items are joined with "; " and have no leading
                // separator, so two items give "q1 d1; q2 d2".
                StringBuffer historico = new StringBuffer();
                ResultSet rsItem = getTransacao().createEddyStatement().executeQuery(sql);
                try {
                    boolean primeiro = true;
                    while (rsItem.next()) {
                        String val = Util.parseSqlToBrFloat(rsItem.getDouble(1)) + " " + rsItem.getString(2);

                        if (primeiro) {
                            historico.append(val.trim());
                            primeiro = false;
                        } else {
                            historico.append("; " + val.trim());
                        }
                    }
                } finally {
                    rsItem.getStatement().close();
                }
                // Text longer than 254 characters is cut to its first 253. A 300-character history
                // becomes 253 characters, while one of exactly 254 is kept whole.
                if (historico.length() > 254) {
                    historico.delete(253, historico.length());
                }
                String id_modalidade = Util.parseSqlInt(rs.getObject("ID_MODALIDADE"));

                data = Util.parseSqlToBrDate(rs.getDate("DATA"));
                this.id_ficha = rs.getInt("ID_FICHA");
                this.vl_empenho = vl_empenho;
                id_aplicacao = rs.getString("ID_APLICACAO");
                id_fornecedor = rs.getInt("ID_FORNECEDOR");

                if (getOperacao() == ModeloCadastro.TipoOperacao.insercao) {
                    // Inserir
                    int id_regempenho = 0;
                    // Outside SQL Server the id comes from the GEN_ID_REGEMPENHO generator and is
                    // written explicitly. On SQL Server the column is left out of the insert, and
                    // this method does not assign the id_regempenho field.
                    if(!acesso.getSgbd().equals("sqlserver")) {
                        id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
                        this.id_regempenho = id_regempenho;
                    }
                    // ID_EMPENHO is generated by acesso.gerarChave over the CONTABIL_EMPENHO rows
                    // filtered to type 'EMO' for the current organ and exercise.
                    int id_empenho = acesso.gerarChave("CONTABIL_EMPENHO", "ID_EMPENHO", "TIPO_DESPESA = 'EMO' AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio);
                    String vl_empenho_ = vl_empenho + "";
                    // NUMERO is written as 0 and VALOR and VL_ORIGINAL both as the computed total.
                    // TIPO_EMPENHO copies TIPO_COMPRA, IMPRESSO starts as 'N', and COMP_CADASTRO
                    // is the current competence value. The adiantamento, convenio, organ and
                    // documento values are concatenated as they came back from the Util parsing
                    // calls.
                    sql = "INSERT INTO CONTABIL_EMPENHO ("
                            + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGEMPENHO, ")
                            + "ID_EMPENHO, TIPO_DESPESA, "
                            + "DATA, VENCIMENTO, ID_FICHA, ID_SUBELEMENTO, ID_PROCESSO, ID_FORNECEDOR, "
                            + "ID_LICITACAO, ID_META, NUMERO, VALOR, VL_ORIGINAL, TIPO_EMPENHO, HISTORICO, "
                            + "ID_COMPRA, ID_EXERCICIO, ID_ORGAO, COMP_CADASTRO, ADIANTAMENTO, ID_CONVENIO, IMPRESSO, "
                            + "REFORCO, ID_CONTRATO, ID_MODALIDADE, DOCUMENTO) VALUES ("
                            + (acesso.getSgbd().equals("sqlserver") ? "" : id_regempenho + ", ") + id_empenho + ", 'EMO', "
                            + Util.parseSqlDate(rs.getDate("DATA"), Global.gAcesso.getSgbd()) + ", "
                            + Util.parseSqlDate(rs.getObject("VENCIMENTO"), Global.gAcesso.getSgbd()) + ", " + id_ficha + ", "
                            + rs.getInt("ID_SUBELEMENTO") + ", " + Util.parseSqlStr(rs.getObject("ID_PROCESSO")) + ", "
                            + rs.getInt("ID_FORNECEDOR") + ", " + Util.parseSqlStr(rs.getObject("ID_LICITACAO")) + ", "
                            + Util.parseSqlInt(rs.getObject("ID_META")) + ", 0, " + vl_empenho_ + ", " + vl_empenho_ + ", " + Util.quotarStr(rs.getString("TIPO_COMPRA")) + ", "
                            + Util.quotarStr(historico) + ", " + getId_compra() + ", " + id_exercicio + ", " + id_orgao + ", "
                            + Global.Competencia.getValue() + ", " + adiantamento + ", " + id_convenio + ", 'N', "
                            + Util.parseSqlStr(rs.getObject("REFORCO")) + ", " + Util.parseSqlStr(rs.getObject("ID_CONTRATO")) + ", "
                            + id_modalidade + ", " + documento + ")";
                    Statement s = getTransacao().createEddyStatement();
                    try {
                        s.executeUpdate(sql);
                    } finally {
                        s.close();
                    }
                } else if (getOperacao() == ModeloCadastro.TipoOperacao.alteracao) {
                    // Declining leaves the existing empenho exactly as it was. Accepting reloads
                    // the first empenho linked to this purchase, organ and exercise; "first 1" is
                    // Firebird row-limit syntax.
                    if (Util.confirmado("Deseja atualizar automaticamente os dados do empenho?")) {
                        atualizar = true;
                        sql = "select first 1 ID_REGEMPENHO, ADIANTAMENTO, VALOR, REFORCO from CONTABIL_EMPENHO where ID_COMPRA = " + getId_compra() + " and "
                                + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
                        rsItem = getTransacao().createEddyStatement().executeQuery(sql);
                        int id_regempenho;
                        try {
                            // A missing empenho raises IllegalArgumentException. Because it is not
                            // an SQLException, it leaves the method unwrapped.
                            if (!rsItem.next()) throw new IllegalArgumentException("Empenho não encontrado.");
                            id_regempenho = rsItem.getInt(1);
                            this.adiantamento = rsItem.getString(2);
                            this.vl_anterior = rsItem.getDouble(3);
                            this.reforco = rsItem.getString(4);
                        } finally {
                            rsItem.getStatement().close();
                        }
                        this.id_regempenho = id_regempenho;
                        // Overwrites the row's descriptive fields and VALOR with the current
                        // purchase data. ID_EMPENHO, NUMERO and VL_ORIGINAL are left untouched.
                        sql = "update CONTABIL_EMPENHO set "
                                + "DATA = " + Util.parseSqlDate(rs.getDate("DATA"), Global.gAcesso.getSgbd()) + ", "
                                + "VENCIMENTO = " + Util.parseSqlDate(rs.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + ", "
                                + "ID_FICHA = " + Util.parseSqlInt(rs.getObject("ID_FICHA")) + ", "
                                + "ID_SUBELEMENTO = " + Util.parseSqlInt(rs.getObject("ID_SUBELEMENTO")) + ", "
                                + "ID_PROCESSO = " + Util.parseSqlStr(rs.getString("ID_PROCESSO")) + ", "
                                + "ID_FORNECEDOR = " + id_fornecedor + ", "
                                + "ID_LICITACAO = " + Util.parseSqlStr(rs.getString("ID_LICITACAO")) + ", "
                                + "ID_META = " + Util.parseSqlInt(rs.getObject("ID_META")) + ", "
                                + "VALOR = " + vl_empenho + ", "
                                + "TIPO_EMPENHO = " + Util.quotarStr(rs.getString("TIPO_COMPRA")) + ", "
                                + "HISTORICO = " + Util.quotarStr(historico) + ", "
                                + "ADIANTAMENTO = " + adiantamento + ", "
                                + "ID_CONVENIO = " + id_convenio + ", "
                                + "REFORCO = " + Util.parseSqlStr(rs.getString("REFORCO")) + ", "
                                + "ID_CONTRATO = " + Util.parseSqlStr(rs.getString("ID_CONTRATO")) + ", "
                                + "ID_MODALIDADE = " + id_modalidade + ", "
                                + "DOCUMENTO = " + documento + " "
                                + "where ID_REGEMPENHO = " + id_regempenho;
                        Statement s = getTransacao().createEddyStatement();
                        try {
                            s.executeUpdate(sql);
                        } finally {
                            s.close();
                        }
                    } else {
                        atualizar = false;
                    }
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs after the save has committed, driven by the fields set before commit. All three
     * insertion extras, retention, printout and automatic liquidation with payment, depend on
     * Global flags.
     */
    protected void aposSalvarRegistroDepoisCommit() {
        // Escrituração do empenho gravado ou atualizado (EMO), que a remoção na lista desfaz.
        if (id_regempenho > 0 && (getOperacao() == ModeloCadastro.TipoOperacao.insercao || atualizar)) {
            EmpenhoOrcamentarioCad.escriturar(acesso, id_regempenho);
        }
        if (getOperacao() == ModeloCadastro.TipoOperacao.insercao) {
            // exibir retenção
            if (Global.imprimirRetencao)
            { 
                // The value is handed over as a Brazilian-formatted string, not a double.
                DlgRetencaoEmpenho dlg = new DlgRetencaoEmpenho(acesso, id_regempenho, Util.parseSqlToBrFloat(vl_empenho), false);
                dlg.setVisible(true);
            }
            if (Global.imprimirEmpenhoAoSalvar) {
                // The report query is the shared emission SQL narrowed to this single empenho by
                // ID_REGEMPENHO.
                RptEmissaoEmpenho rpt = new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, false, DlgEmissaoEmpenho.sql_emissao_empenho + "where ID_REGEMPENHO = " + id_regempenho, "", "", "");
                rpt.exibirRelatorio();
            }
            if (Global.liquidarPagto) { // liquidacao e pagto automatica
                // Liquidation is created before payment, so the payment follows the liquidation of
                // the same 'EMO' record.
                Global.novaLiquidacao(acesso, id_regempenho, "EMO");
                Global.novoPagamento(acesso, id_regempenho, "EMO");
            }
        } else if (getOperacao() == ModeloCadastro.TipoOperacao.alteracao) {
            if (atualizar) {
            }
        }
    }

}
