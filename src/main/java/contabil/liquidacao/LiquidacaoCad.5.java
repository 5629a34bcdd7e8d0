package contabil.liquidacao;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.swing.JComboBox;

public class LiquidacaoCad extends ModeloCadastro {

    private Acesso acesso;

    private int id_regempenho, id_liquidacao;
    private String tipo_despesa;
    private int id_fornecedor;

    private boolean pode_testar = false;

    private HashMap<Integer, CEIGPSContainer> mapCEIGPS = new HashMap<Integer, CEIGPSContainer>();

    private boolean insercaoResto;

    /**
     * Holds the CEI and the supplier's GPS code for one retention row, stored in mapCEIGPS by row
     * index.
     */
    private static class CEIGPSContainer {

        String gps;
        String cei;
    }

    private String[] chaveRetencao = new String[]{"ID_RETENCAO"};
    private EddyTableModel mdlRetencao;
    private Vector chaveValorRetencao = new Vector();
    private final JComboBox editorFicha = new JComboBox();
    private final JComboBox editorGPS = new JComboBox();
    private final JComboBox editorCEI = new JComboBox();
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;

    enum StatusGrid {

        INSERCAO,
        ALTERACAO,
        NAVEGACAO;
    }

    private EddyFormattedTextField txtData;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;

    /**
     * Counts the receita fichas of this órgão and exercise whose receita code starts with "23". A
     * parse or query error shows a message and returns false.
     */
    private boolean fichaRequerContrato(String idFicha) {
        try {
            String sql = "select count(f.ID_FICHA)\n"
                    + "from CONTABIL_FICHA_RECEITA f\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "where f.ID_FICHA = " + Long.parseLong(idFicha.trim()) + "\n"
                    + "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and f.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "and r.ID_RECEITA like '23%'";
            Integer qtd = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
            return qtd != null && qtd > 0;
        } catch (Exception ex) {
            Util.erro("Falha ao verificar contrato!", ex);
            return false;
        }
    }

    /**
     * Sets up the GPS editor from the supplier's GPS code and its active CEIs. A GPS code of 0
     * counts as absent. When naoPreencher is true, the combo is still configured but the row cells
     * and mapCEIGPS are left alone.
     */
    private void fillGps(EddyTableModel.Row row, boolean naoPreencher) throws SQLException {
        // preenche com o CEI se existir algum ativo do fornecedor
        String sql = "select CEI from FORNECEDOR_CEI where ID_FORNECEDOR = "
                + id_fornecedor
                + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + " and ATIVO = 'S'";
        ResultSet rs = acesso.getQuery(sql);
        List<String> l = new ArrayList<String>();
        try {
            while (rs.next()) {
                l.add(rs.getString(1));
            }
        } finally {
            // The statement is closed even if reading the CEIs fails.
            rs.getStatement().close();
        }
        Integer gps = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "select COD_GPS from FORNECEDOR where ID_FORNECEDOR = "
                + id_fornecedor
                + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id));
        editorGPS.removeAllItems();
        // GPS code with no active CEI: that code is written to cell 5 and locked.
        if (gps != null && gps != 0 && l.isEmpty()) {
            if (!naoPreencher) {
                editorGPS.addItem(gps);
                row.getCell(5).setData(String.valueOf(gps));
                row.getCell(5).setEditable(false);
            }
            editorGPS.setEditable(false);
        } else if (gps != null && gps != 0 && !l.isEmpty()) {
            if (!naoPreencher) {
                row.getCell(5).setData("2682");
                row.getCell(6).setData(l.get(0));
                CEIGPSContainer cg = new CEIGPSContainer();
                cg.cei = l.get(0);
                cg.gps = String.valueOf(gps);
                mapCEIGPS.put(mdlRetencao.getRowIndex(row), cg);
            }

            // Only adds the supplier code when it is neither option below, so the combo holds no
            // duplicate.
            if (gps != 2640 && gps != 2682) {
                editorGPS.addItem(String.valueOf(gps));
            }
            editorGPS.addItem("2640");
            editorGPS.addItem("2682");
            row.getCell(5).setEditable(true);
            editorGPS.setEditable(false);
        } else {
            editorGPS.setEditable(true);
        }
    }

    private void calculoINSS(EddyTableModel.Row row) throws SQLException {
        if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
            String sql = "select sum(l.VALOR) AS TOTAL \n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + " and extract(month from l.DATA) = " + Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());

            Vector v = acesso.getMatrizPura(sql);
            double vl_total_liquidado = Util.extrairDouble(((Object[]) v.get(0))[0]);

            // On insertion the value being typed is not stored yet, so it is added to the month's
            // total to count it in the calculation.
            if (isInsercao() || insercaoResto) {
                vl_total_liquidado += Util.parseBrStrToDouble(txtValor.getText());
            }

            String where_sql;
            // Exercises before 2013 look up a different plan account than later ones. Each
            // retention query repeats this choice.
            if (Global.exercicio < 2013) {
                where_sql = "\nand p.ID_PLANO = '211110200'";
            } else {
                where_sql = "\nand p.ID_PLANO = '218810102'";
            }

            sql = "select sum(r.VALOR) AS TOTAL \n"
                    + "from CONTABIL_RETENCAO r\n"
                    + "inner join CONTABIL_LIQUIDACAO l on l.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_FICHA_EXTRA fe on fe.ID_EXTRA = r.ID_EXTRA and fe.ID_ORGAO = r.ID_ORGAO and fe.ID_EXERCICIO = r.ID_EXERCICIO and fe.TIPO_FICHA = r.TIPO_FICHA\n"
                    + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fe.ID_REGPLANO\n"
                    + "\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + where_sql
                    + " and extract(month from l.DATA) = " + Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());

            v = acesso.getMatrizPura(sql);
            double vl_total_inss_retido = Util.extrairDouble(((Object[]) v.get(0))[0]);

            double vl_inss;
            // When the month's total passes getTetoInss(), the due amount is getTetoMaximoInss()
            // minus what was already retained. Otherwise it is 11% of the total minus what was
            // already retained. Adding 0.005 before truncating to two places rounds half up. For
            // example, a total of 1000.00 with 40.00 already retained gives 110.00 - 40.00 =
            // 70.00.
            if (vl_total_liquidado > getTetoInss()) {
                vl_inss = Util.truncarValor(getTetoMaximoInss() - vl_total_inss_retido + 0.005, 2);
            } else {
                double vl_percentual = vl_total_liquidado * 11 / 100;
                vl_inss = Util.truncarValor(vl_percentual - vl_total_inss_retido + 0.005, 2);
            }

            // When more was already retained than is due, the result is clamped to zero and no row
            // is filled.
            if (vl_inss < 0) {
                vl_inss = 0;
            }

            if (vl_inss > 0) {

                if (Global.exercicio < 2013) {
                    where_sql = "\nand p.ID_PLANO = '211110200'";
                } else {
                    where_sql = "\nand p.ID_PLANO = '218810102'";
                }

                sql = "select fe.ID_EXTRA from CONTABIL_FICHA_EXTRA FE\n"
                        + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
                        + "where fe.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " and fe.ID_EXERCICIO = " + Global.exercicio
                        + " and (fe.RETENCAO_EXTRA = 'N' or fe.RETENCAO_EXTRA IS NULL)"
                        + where_sql
                        + " and fe.TIPO_FICHA = 'E' ";

                String id_fichaextra = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));

                // pode_testar stays false while the ficha combo is repositioned and is set back
                // once the selection has been read.
                pode_testar = false;
                String id_extra = Util.formatar("000", Integer.parseInt(id_fichaextra));
                Util.buscarItemCombo(id_extra, editorFicha);
                // id_extra is reused. First it holds the zero-padded search key, then the selected
                // item's label. Cell 0 receives the padded code and cell 1 the label.
                id_extra = "";
                if (editorFicha.getSelectedItem() != null) {
                    id_extra = editorFicha.getSelectedItem().toString();
                    if (id_extra == null) {
                        id_extra = "";
                    }
                }
                pode_testar = true;
                row.getCell(0).setData(Util.formatar("000", Integer.parseInt(id_fichaextra)));
                row.getCell(1).setData(id_extra);
                row.getCell(3).setData(Util.parseSqlToBrFloat(Util.truncarValor(vl_inss, 2)));

                // These notifications use posicaoEdicao, so row must be the row at that position.
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);

                salvarRetencaoAutomatica();
            }
        }
    }

    private void calculoIRRF(EddyTableModel.Row row) throws SQLException {
        if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
            String sql = "select sum(l.VALOR) AS TOTAL \n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + " and extract(month from l.VENCIMENTO) = " + Util.getMes(Util.extrairDate(txtVencimento.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd());

            Vector v = acesso.getMatrizPura(sql);
            double vl_total_liquidado = Util.extrairDouble(((Object[]) v.get(0))[0]);

            if (isInsercao() || insercaoResto) {
                vl_total_liquidado += Util.parseBrStrToDouble(txtValor.getText());
            }

            String where_sql;
            if (Global.exercicio < 2013) {
                where_sql = "\nand p.ID_PLANO = '411120434'";
            } else {
                // 2013 and 2014 use one plan account, and later exercises another. Both are also
                // limited to ID_RTCE '10000013'.
                String idPlano = (Global.exercicio == 2013 || Global.exercicio == 2014) ? "411210300" : "411210301";
                where_sql = "\nand p.ID_PLANO = " + Util.quotarStr(idPlano) + "\n"
                        + "AND FE.ID_RTCE = '10000013'";

            }
            sql = "select sum(r.VALOR) AS TOTAL \n"
                    + "from CONTABIL_RETENCAO r\n"
                    + "inner join CONTABIL_LIQUIDACAO l on l.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_FICHA_EXTRA fe on fe.ID_EXTRA = r.ID_EXTRA and fe.ID_ORGAO = r.ID_ORGAO and fe.ID_EXERCICIO = r.ID_EXERCICIO and fe.TIPO_FICHA = r.TIPO_FICHA\n"
                    + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fe.ID_REGPLANO\n"
                    + "\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + where_sql
                    + " and extract(month from l.VENCIMENTO) = " + Util.getMes(Util.extrairDate(txtVencimento.getText(), acesso.getSgbd())) + "\n"
                    + "and l.VENCIMENTO <= " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd());
            v = acesso.getMatrizPura(sql);
            double vl_total_irrf_retido = Util.extrairDouble(((Object[]) v.get(0))[0]);

            double vl_base_irrf;

            // The IRRF base is the month's total less the INSS that total would owe, not less the
            // INSS actually retained. For example, a total of 3000.00 gives 3000.00 - 330.00 =
            // 2670.00.
            if (vl_total_liquidado > getTetoInss()) {
                double vl_inss = Util.truncarValor(getTetoMaximoInss() + 0.005, 2);
                vl_base_irrf = vl_total_liquidado - vl_inss;
            } else {
                double vl_percentual = vl_total_liquidado * 11 / 100;
                double vl_inss = Util.truncarValor(vl_percentual + 0.005, 2);
                vl_base_irrf = vl_total_liquidado - vl_inss;
            }

            double valor_retido = calculoTabelaIRRF(vl_base_irrf);
            valor_retido = valor_retido - vl_total_irrf_retido;

            // An IRRF retention is only filled when the amount still due is above 10. Smaller
            // amounts leave the grid untouched.
            if (valor_retido > 10) {

                // If the current row already holds a ficha, a new row is inserted and row is read
                // again at posicaoEdicao, so the existing retention is not overwritten.
                if (row.getCell(0).getData() != null && !row.getCell(0).getData().toString().isEmpty()) {
                    inserirRetencao();
                    row = mdlRetencao.getRow(posicaoEdicao);
                }

                if (Global.exercicio < 2013) {
                    where_sql = "\nand p.ID_PLANO = '411120434'";
                } else {
                    String idPlano = (Global.exercicio == 2013 || Global.exercicio == 2014) ? "411210300" : "411210301";
                    where_sql = "\nand p.ID_PLANO = " + Util.quotarStr(idPlano) + "\n"
                            + "AND FE.ID_RTCE = '10000013'";

                }

                sql = "select fe.ID_EXTRA from CONTABIL_FICHA_EXTRA FE\n"
                        + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
                        + "where fe.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " and fe.ID_EXERCICIO = " + Global.exercicio
                        + where_sql
                        + " and fe.TIPO_FICHA = 'O' ";

                String id_fichaorcamentaria = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));

                // With no budget ficha for the plan account, only an alert is shown and nothing in
                // the row changes.
                if (id_fichaorcamentaria.isEmpty()) {
                    Util.mensagemAlerta("Ficha de retenção orçamentária não encontrada!");
                    return;
                }

                String id_orcamentaria = Util.formatar("000", Integer.parseInt(id_fichaorcamentaria));
                // The combo is matched on the pair of ID_EXTRA and TIPO_FICHA, which is the value
                // preencherFicha stores. This picks the budget ('O') ficha even when an extra
                // ficha has the same number.
                String[] chave_ficha = new String[]{id_fichaorcamentaria, "O"};
                Util.selecionarItemCombo(chave_ficha, editorFicha);
                id_orcamentaria = "";
                if (editorFicha.getSelectedItem() != null) {
                    id_orcamentaria = editorFicha.getSelectedItem().toString();
                    if (id_orcamentaria == null) {
                        id_orcamentaria = "";
                    }
                }

                row.getCell(0).setData(Util.formatar("000", Integer.parseInt(id_fichaorcamentaria)));
                row.getCell(1).setData(id_orcamentaria);
                row.getCell(3).setData(Util.parseSqlToBrFloat(Util.truncarValor(valor_retido, 2)));

                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);

                salvarRetencaoAutomatica();
            }
        }
    }

    /**
     * Uses the bracket of the current exercise whose DE..ATE range contains the base, and returns
     * base * VALOR / 100 - DEDUCAO. For example, a base of 2670.00 at 7.5 with 142.80 deduction
     * gives 200.25 - 142.80 = 57.45. With no matching bracket, or a rate of zero, it returns 0.
     */
    private double calculoTabelaIRRF(double vl_base_irrf) throws SQLException {
        String sql = "select VALOR, DEDUCAO from CONTABIL_RETENCAO_IRRF where "
                + vl_base_irrf + " >= " + " DE and "
                + vl_base_irrf + " <= ATE and ID_EXERCICIO = "
                + Global.exercicio;
        ResultSet rs = acesso.getQuery(sql);
        if (rs.next()) {
            if (rs.getDouble(1) > 0) {
                return (vl_base_irrf * rs.getDouble(1) / 100) - rs.getDouble(2);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private void preencherFicha() {
        editorFicha.removeAllItems();
        String sql = "SELECT FR.ID_EXTRA, FR.NOME, FR.TIPO_FICHA FROM CONTABIL_FICHA_EXTRA FR\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = " + Global.exercicio
                + " AND ID_TITULO > 1"
                + " AND (INATIVO is null or INATIVO = '' or INATIVO = 'N')"
                + " ORDER BY FR.ID_EXTRA";
        Vector v = acesso.getMatrizPura(sql);
        CampoValor cv;
        Object[] lin;
        for (int i = 0; i < v.size(); i++) {
            lin = (Object[]) v.get(i);
            // Each item shows the ID_EXTRA formatted with "000" and the name. Its value is
            // {ID_EXTRA, TIPO_FICHA}.
            cv = new CampoValor(Util.formatar("000", lin[0]) + " - " + lin[1], new String[]{lin[0].toString(), lin[2].toString()});
            editorFicha.addItem(cv);
        }
    }

    private void preencherCEI() {
        editorCEI.removeAllItems();
        String sql = "SELECT FC.CEI, FC.ID_CEI FROM FORNECEDOR_CEI FC\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_FORNECEDOR = " + id_fornecedor
                + " AND FC.ATIVO = 'S'"
                + " ORDER BY FC.CEI";
        Vector v = acesso.getVector(sql);
        // A blank first entry lets a row be left without a CEI.
        CampoValor cv = new CampoValor("", "");
        editorCEI.addItem(cv);
        for (int i = 0; i < v.size(); i++) {
            Object[] lin = (Object[]) v.get(i);
            cv = new CampoValor(Util.extrairStr(lin[0]), Util.extrairStr(lin[1]));
            editorCEI.addItem(cv);
        }
    }

    private boolean isFichaInss(int id) {
        String sql = "select p.ID_PLANO\n"
                + "from CONTABIL_FICHA_EXTRA FR\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fr.ID_REGPLANO\n"
                + "where fr.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and fr.ID_EXERCICIO = " + Global.exercicio
                + " and fr.ID_EXTRA = " + id;
        Vector v = acesso.getVector(sql);
        // Reads the first row without a check, so id must exist as an extra ficha of this órgão
        // and exercise.
        Object[] lin = (Object[]) v.get(0);
        return Util.extrairStr(lin[0]).equals("211110100") || Util.extrairStr(lin[0]).equals("211110200") || Util.extrairStr(lin[0]).equals("218810102");
    }

    private void preencherCombosRetencao() {
        preencherFicha();
    }

    private void preencherGridRetencao() {
        mdlRetencao.clearRows();
        StatusGrid statusGrid = this.statusGrid;
        this.statusGrid = StatusGrid.NAVEGACAO;
        posicaoEdicao = -1;
        String where_sql = "";
        if (tipo_despesa.equals("EMR")) {
            // Unprocessed-commitment liquidations (EMR) also show retentions from earlier
            // exercises. Other kinds show only the current one.
            where_sql = " AND R.ID_EXERCICIO <= " + Global.exercicio;
        } else {
            where_sql = " AND R.ID_EXERCICIO = " + Global.exercicio;
        }
        // AND binds tighter than OR. Rows therefore either belong to this liquidation, or have no
        // liquidation and belong to this empenho.
        String sql = gridRetencao_sql + " AND (R.ID_LIQUIDACAO = " + id_liquidacao + " or R.ID_LIQUIDACAO is null and R.ID_REGEMPENHO = " + id_regempenho + ") " + where_sql;
        Vector qry = acesso.getVector(sql);
        // chaveValorRetencao is only replaced when the query returns rows.
        if (qry.size() > 0) {
            chaveValorRetencao = new Vector();
            ModeloAbstratoBusca.preencherGrid(acesso, mdlRetencao, sql, chaveRetencao, chaveValorRetencao);
        }
        aposPreencherGrid();
        // After loading, the grid always has at least one row ready for input.
        if (mdlRetencao.getRowCount() == 0) {
            inserirRetencao();
        }
    }
}
