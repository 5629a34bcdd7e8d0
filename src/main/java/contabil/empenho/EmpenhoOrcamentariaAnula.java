/*
 * Lists the budget commitment annulments (types EOA and SOA) of the current organ, exercise and
 * competence month in a searchable grid, and opens an edit form to insert or change one. Insert,
 * change and remove all check first whether the accounting month is closed. Removal is split in
 * two steps that share instance fields: antesRemover reads the annulled value, ficha, date and
 * original commitment id while the row still exists, and aposRemover uses them. It undoes the
 * ledger entry and deletes the matching annulled liquidation, then, if the ficha still has
 * balance, deletes the related purchase and RCMS items.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class EmpenhoOrcamentariaAnula extends ModeloAbstratoBusca{

    /**
     * Optional callback that aoFechar runs when the screen closes.
     */
    private Callback callback;
    private Acesso acesso;
    private EmpenhoOrcamentarioAnulaMnu menu;

    public EmpenhoOrcamentariaAnula(final Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "Anulação de Empenho\\Sub-empenho Orçamentário");
        this.acesso = acesso;
        this.callback = callback;
        this.setExibirItensParcialmente(true);
        // The submenu's callback reloads the grid, so changes made through the submenu show up
        // here.
        menu = new EmpenhoOrcamentarioAnulaMnu(acesso, new Callback() {
            @Override
            public void acao() {
                preencherGrid();
            }
        }, principal);
        super.addSubmenu(menu);
        preencherGrid();
    }

    /**
     * Only EOA or SOA rows of the current organ, exercise and month are shown; the organ id is
     * quoted, while exercise and month are concatenated as plain numbers.
     */
    protected String condicoesSqlGrid() {
        return "(A.TIPO_DESPESA = 'EOA' OR A.TIPO_DESPESA = 'SOA') AND A.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                " AND A.ID_EXERCICIO = " + Global.exercicio +
                " AND EXTRACT(MONTH FROM A.DATA) = " + Global.Competencia.mes;
    }

    /**
     * These fields are filled by antesRemover and read by aposRemover; they hold only the last key
     * handled, so the two steps must run as a pair for the same row.
     */
    double vl_anterior = 0;
    String id_ficha_anterior;
    String data_anterior;
    private boolean subempenho;
    private int id_regempenho;

    /**
     * The row must exist, because the first result row is read without a check.
     */
    private boolean isSubempenho(String id_regempenho) {
        String sql = "SELECT TIPO_DESPESA FROM CONTABIL_EMPENHO\n" +
                "WHERE ID_REGEMPENHO = " + id_regempenho;
        return Util.extrairStr(acesso.getMatrizPura(sql).get(0)[0]).equals("SOA");
    }

    protected void antesRemover(String[] chave) {
        // The assignment inside the condition also stores the flag, which aposRemover reads to
        // skip its own work for sub-commitment annulments.
        if (subempenho = isSubempenho(chave[0])) {
            return;
        }

        // The join links the annulment to its original commitment (EMO or SEO) with the same
        // commitment id, number, exercise and organ; value and date come from the annulment, while
        // ficha and ID_REGEMPENHO come from the original.
        String sql = "SELECT A.VALOR, E.ID_FICHA, A.DATA, E.ID_REGEMPENHO FROM CONTABIL_EMPENHO A\n" +
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND A.ID_EXERCICIO = E.ID_EXERCICIO AND E.ID_ORGAO = A.ID_ORGAO AND (E.TIPO_DESPESA = 'EMO' OR E.TIPO_DESPESA = 'SEO')" +
                "WHERE A.ID_REGEMPENHO = " + chave[0];
        Object[] lin = acesso.getMatrizPura(sql).get(0);
        vl_anterior = Util.extrairDouble(lin[0]);
        id_ficha_anterior = lin[1].toString();
        data_anterior = Util.parseSqlToBrDate(lin[2]);
        // This id is the original commitment's, not the annulment key in chave[0]; later queries
        // use it to find liquidations and purchases.
        id_regempenho = Util.extrairInteiro(lin[3]);
    }

    protected void aposRemover(String[] chave) {
        if (subempenho) {
            return;
        }

        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.data =  data_anterior;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_ficha = Integer.parseInt(id_ficha_anterior);
        lancto.id_lancto = id_regempenho;
        lancto.id_orgao = Global.Orgao.id;
        lancto.tipo_evento = "EOA";
        lancto.evento = "EOA";
        // The value is negated, the same sign flip the grid applies to A.VALOR; for example, a
        // stored value of -250 builds an entry of 250.
        lancto.valor = vl_anterior * -1;

        // A failure to remove the ledger entry is reported, and the rest of the reversal still
        // runs.
        try {
            Contabilizacao.removerEscrituracao(acesso, lancto, "EMO");
        } catch (Exception ex) {
            Util.erro("Falha ao remover contabilização da anulação.", ex);
        }

        // Looks for an annulled liquidation of the original commitment whose value equals the
        // annulled value exactly; FIRST 1 picks a single row when several match.
        String sql = "SELECT FIRST 1 ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho + " AND ANULACAO = 'S' AND VALOR = " + vl_anterior;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            int id_liquidacao = qry.getInt(1);

            sql = "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id_liquidacao;
            qry = acesso.newQuery(sql);
            if (qry.next()) {
                // Retentions are deleted before the liquidation they point to.
                sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_LIQUIDACAO = " + qry.getInt(1);
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao remover anulação da retencao.", acesso.getUltimaMensagem());
                }

                sql = "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + qry.getInt(1);
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao remover anulação da liquidação.", acesso.getUltimaMensagem());
                }
            }
        } else {
            // When no exact match exists, this unites the commitment's annulled liquidations with
            // any liquidation whose value equals the sum of all its liquidations. Each one is
            // deleted only if its value also equals vl_anterior. An id returned by both branches
            // is simply deleted once, and the second delete finds nothing.
            sql = "select L.ID_LIQUIDACAO" +
                    "\nfrom contabil_liquidacao l " +
                    "\nwhere l.ID_REGEMPENHO = " + id_regempenho + " " +
                    "\n"  + "and L.ANULACAO = 'S'" +
                    "\n"  + "UNION ALL " +
                    "\n"  + "select L.ID_LIQUIDACAO" +
                    "\n"  + "from contabil_liquidacao l " +
                    "\n"  + "where l.ID_REGEMPENHO = " + id_regempenho + " " +
                    "\n"  + "and L.VALOR = (SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho + ")";

            qry = acesso.newQuery(sql);
            while(qry.next()){
                try {

                    sql = "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + qry.getInt(1) + " AND VALOR = " + vl_anterior;
                    acesso.executarSQL(sql);

                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }

        }

        try{
            // The inner join with COMPRA returns no row when the commitment has no purchase, so
            // the purchase and RCMS cleanup is then skipped entirely.
            sql =    "select A.DATA, A.ID_EMPENHO, A.ID_FICHA, A.VALOR, A.ID_COMPRA, c.ID_RCMS " +
                    "\nfrom CONTABIL_EMPENHO A" +
                    "\ninner join COMPRA c on c.ID_COMPRA = a.ID_COMPRA and c.ID_EXERCICIO = a.ID_EXERCICIO and c.ID_ORGAO = a.ID_ORGAO" +
                    "\nwhere A.ID_REGEMPENHO = " + id_regempenho;

            // This read goes through the base class transaction, while the deletes below go
            // through acesso.
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    String data = Util.parseSqlToBrDate(rs.getDate(1));
                    int id_empenho = rs.getInt(2);
                    int id_ficha = rs.getInt(3);
                    double vl = rs.getDouble(4);
                    int id_compra = rs.getInt(5);
                    int id_rcms = rs.getInt(6);
                    // Both checks must pass: balance at the commitment date, and balance up to the
                    // end of the exercise. For example, an orcada result of {1000, 800} leaves 200
                    // available, so a value of 250 gives -50 and fails.
                    if(!(fichaComSaldo(id_ficha, id_empenho, data, vl) && fichaComSaldoFuturo(id_ficha, vl))){
                        Util.mensagemAlerta("Sem saldo na ficha para remover anulação!");
                        // Returning here skips only the purchase and RCMS deletes; the ledger
                        // entry and liquidation were already removed above, and the finally block
                        // still closes the statement.
                        return;
                    }

                    // Purchase items are matched only by purchase, organ, exercise and value, so
                    // every item of that purchase with the same value is deleted.
                    sql = "delete from COMPRA_ITEM where ID_COMPRA = " + id_compra +
                            "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                            "\nand ID_EXERCICIO = " + Global.exercicio +
                            "\nand VALOR = " + vl;
                    if (!acesso.executarSQL(sql)) {
                        Util.erro("Falha ao estornar anulação no compras, favor fazer o estorno manualmente.", acesso.getUltimaMensagem());
                    }

                    // The RCMS supplier item is also matched by value; only the first match is
                    // used.
                    sql = "select r.ID_REGRCMS" +
                            "\nfrom RCMS_FORNECE_ITEM r" +
                            "\nwhere r.ID_RCMS = " + id_rcms +
                            "\nand r.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                            "\nand r.ID_EXERCICIO = " + Global.exercicio +
                            "\nand r.VALOR = " + vl;
                    ResultSet rs_rcms = getTransacao().createEddyStatement().executeQuery(sql);
                    if(rs_rcms.next()) {
                        int id_regrcms = rs_rcms.getInt(1);
                        sql = "delete from RCMS_FORNECE_ITEM where ID_REGRCMS = " + id_regrcms;
                        if (!acesso.executarSQL(sql)) {
                            Util.erro("Falha ao estornar anulação no rcms, favor fazer o estorno manualmente.", acesso.getUltimaMensagem());
                        }
                        // Both RCMS tables are cleared for the same ID_REGRCMS, the supplier item
                        // first.
                        sql = "delete from RCMS_ITEM where ID_REGRCMS = " + id_regrcms;
                        if (!acesso.executarSQL(sql)) {
                            Util.erro("Falha ao estornar anulação no item da rcms, favor fazer o estorno manualmente.", acesso.getUltimaMensagem());
                        }
                    }else{
                        Util.mensagemAlerta("RCMS não encontrada!");
                    }
                    rs_rcms.getStatement().close();
                }
            }finally{
                rs.getStatement().close();
            }
        }catch(SQLException ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * Shows the warning itself, so callers only need to return when this gives true.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    @Override
    protected void inserir() {
        if (mesEncerrado()) {
            return;
        }
        final EmpenhoOrcamentariaAnula self = this;
        // A null key opens the form empty for a new annulment; the callback removes the form,
        // shows the grid again and reloads it.
        final EmpenhoOrcamentarioAnulaCad cad = new EmpenhoOrcamentarioAnulaCad(acesso, null);
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar() {
        if (mesEncerrado()) {
            return;
        }
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        final EmpenhoOrcamentariaAnula self = this;
        // The selected key makes the form load that annulment; the callback restores and reloads
        // the grid in the same way as in inserir.
        final EmpenhoOrcamentarioAnulaCad cad = new EmpenhoOrcamentarioAnulaCad(acesso, chave);
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    protected String[] getGridColunas() {
        return new String[]{"Data", "Empenho", "Nº ", "Ficha", "Despesa", "Recurso", "Fornecedor", "Valor", "Id."};
    }

    protected String getGridSql() {
        // The LEFT JOINs keep annulments that have no matching original commitment, supplier or
        // ficha. VALOR is negated so it shows with the opposite sign to the stored value.
        return "SELECT A.DATA, A.ID_EMPENHO, E.NUMERO, E.ID_FICHA, D.NOME, FD.ID_APLICACAO, F.NOME, (A.VALOR * -1) AS VALOR, A.ID_REGEMPENHO FROM CONTABIL_EMPENHO A" +
                "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.NUMERO = A.NUMERO AND (E.TIPO_DESPESA = 'EMO' OR E.TIPO_DESPESA = 'SEO')" +
                "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                "\nLEFT JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO" +
                "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA";
    }

    protected String[] getGridColunasExtras() {
        return null;
    }

    protected int[] getGridColunasTamanho() {
        // Nine widths, one per grid column, in the same order.
        return new int[]{120, 100, 60, 70, 100, 100, 350, 150, 80};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Data", "Empenho", "Nº ", "Ficha", "Despesa", "Recurso", "Fornecedor", "Valor", "Id."};
    }

    protected String[] getFiltrarCampos() {
        // Filter fields line up with getFiltrarNomes by position.
        return new String[]{"A.DATA", "A.ID_EMPENHO", "A.NUMERO", "A.ID_FICHA", "D.ID_DESPESA", "FD.ID_RECURSO", "F.NOME", "A.VALOR", "A.ID_REGEMPENHO"};
    }

    protected int[] getFiltrarTipo() {
        // The codes are java.sql.Types values: 91 DATE, 4 INTEGER, 12 VARCHAR, 2 NUMERIC.
        return new int[]{91, 4, 4, 4, 12, 12, 12, 2, 4};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        // The first ordering sorts by newest date, then by commitment.
        return new String[]{"A.DATA desc, A.ID_EMPENHO", "A.ID_EMPENHO", "A.NUMERO", "A.ID_FICHA", "D.ID_DESPESA", "FD.ID_RECURSO", "F.NOME", "A.VALOR", "A.ID_REGEMPENHO"};
    }

    protected String[] getChavePrimaria() {
        // ID_REGEMPENHO is the single key value, which antesRemover and aposRemover receive as
        // chave[0].
        return new String[]{"ID_REGEMPENHO"};
    }

    /**
     * Available balance is the first value returned minus the second, taken for this commitment at
     * its date.
     */
    private boolean fichaComSaldo(int id_ficha, int id_empenho, String data, double vl) {
        double[] orcada = Funcao.getOrcadaDespesaContabilReservaAnual(acesso, Global.Orgao.id, Global.exercicio, id_ficha, id_empenho, Util.parseSqlDate(data, Global.gAcesso.getSgbd()));
        double vl_disponivel  = orcada[0] - orcada[1];
        return vl_disponivel - vl >= 0;
    }

    private boolean fichaComSaldoFuturo(int id_ficha, double vl) {
        // Integer.MAX_VALUE as the commitment id and 31/12 of the exercise cover the whole year
        // rather than stopping at one commitment.
        double[] orcada = Funcao.getOrcadaDespesaContabilReservaAnual(acesso, Global.Orgao.id, Global.exercicio, id_ficha, Integer.MAX_VALUE, Util.parseSqlDate("31/12/" + Global.exercicio, Global.gAcesso.getSgbd()));
        double vl_disponivel  = orcada[0] - orcada[1];
        return vl_disponivel - vl >= 0;
    }


    @Override
    protected boolean remover(String[] chave) {
        // Returns false when the month is closed and true otherwise.
        if (mesEncerrado()) {
            return false;
        }
        return true;
    }

    @Override
    protected void aoFechar() {
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            callback.acao();
        }
    }
}
