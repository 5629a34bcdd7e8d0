package contabil.liquidacao;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LiquidacaoCad extends ModeloCadastro {

    private Acesso acesso;
    private String subelemento;
    private boolean pode_testar = false;
    /**
     * Keyed by row index of the retention table, holding each row's original GPS and CEI.
     */
    private HashMap<Integer, CEIGPSContainer> mapCEIGPS = new HashMap<>();
    private int tipo_pessoa;

    /**
     * Contem os valores originais de GPS e CEI de uma determinada linha
     */
    private static class CEIGPSContainer {
        String gps;
        String cei;
    }    
    private EddyTableModel mdlRetencao;
    private JTable tblRetencao;
    private final EddyNumericField editorCodFicha = new EddyNumericField();
    private final JComboBox editorFicha = new JComboBox();
    private final EddyNumericField editorPercentual = new EddyNumericField();
    private final EddyNumericField editorValor = new EddyNumericField();
    private final EddyFormattedTextField editorVencto = new EddyFormattedTextField();
    private final EddyFormattedTextField editorContrato = new EddyFormattedTextField();
    private final JComboBox editorGPS = new JComboBox();
    private final JComboBox editorCEI = new JComboBox();
    /**
     * Row currently being edited. Every editor listener writes to this row, so it must be set
     * before an edit stops.
     */
    private int posicaoEdicao = -1;
    /**
     * Mode of the retention grid. The ficha listener acts only outside NAVEGACAO.
     */
    private StatusGrid statusGrid;

    enum StatusGrid {
        INSERCAO,
        ALTERACAO,
        NAVEGACAO
    }

    /**
     * Inicia a tabela de retenções
     */
    private void iniciarTabelaRetencao() {
        // The grid starts in NAVEGACAO so the ficha listener ignores events raised during setup.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblRetencao = new JTable();
        tblRetencao.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblRetencao.setFont(new Font("Dialog", 0, 11));
        scrlRetencao.setViewportView(tblRetencao);
        mdlRetencao = new EddyTableModel();
        mdlRetencao.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                try {
                    int row = e.getFirstRow();
                    int col = e.getColumn();
                    // Only rows with originals in mapCEIGPS are checked. For any other row, edits
                    // to GPS or CEI pass through untouched.
                    CEIGPSContainer cg = mapCEIGPS.get(row);
                    if (cg != null) {
                        String cei = Util.extrairStr(tblRetencao.getValueAt(row, 6));
                        String gps = Util.extrairStr(tblRetencao.getValueAt(row, 5));
                        switch (col) {

                            case 5:
                                // Only a GPS differing from the original stored for the row is
                                // blanked. Retyping the original value keeps it.
                                if (!gps.equals(cg.gps)) {
                                    tblRetencao.setValueAt(null, row, 5);
                                }
                                break;
                            case 6:
                                if (!cei.equals(cg.cei)) {
                                    // Any change of CEI away from its original value forces the
                                    // GPS column to this fixed code. A CEI equal to the original
                                    // leaves GPS as it is.
                                    tblRetencao.setValueAt("2682", row, 5);
                                }
                                break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Ficha");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Descrição da retenção");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("%");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Vencimento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Cód. GPS");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("CEI");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Contrato");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);

        // The model must be set before the loop below, since the column model is built from its
        // eight columns.
        tblRetencao.setModel(mdlRetencao);
        // One width per column, in column order. Adding a column without a width here overflows
        // this array.
        int tamanhoColunas[] = {45, 380, 45, 95, 70, 55, 100, 120};
        for (int i = 0; i < tblRetencao.getColumnModel().getColumnCount(); i++) {
            //define o método de renderização
            tblRetencao.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            //define o tamanho inicial das colunas
            tblRetencao.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        editorCodFicha.setSelectAllOnFocus(false);
        editorPercentual.setSelectAllOnFocus(false);
        editorValor.setSelectAllOnFocus(false);
        editorCodFicha.setFont(tblRetencao.getFont());
        editorFicha.setFont(tblRetencao.getFont());
        editorPercentual.setFont(tblRetencao.getFont());
        editorValor.setFont(tblRetencao.getFont());
        editorVencto.setFont(tblRetencao.getFont());
        editorGPS.setFont(tblRetencao.getFont());
        editorCEI.setFont(tblRetencao.getFont());
        editorContrato.setFont(tblRetencao.getFont());

        // Column indices 0 to 7 are Ficha, Descrição, %, Valor, Vencimento, Cód. GPS, CEI and
        // Contrato. The listeners and the CEI/GPS check address cells by these numbers.
        tblRetencao.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(editorCodFicha));
        tblRetencao.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editorFicha));
        tblRetencao.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(editorPercentual));
        tblRetencao.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(editorValor));
        tblRetencao.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(editorVencto));
        tblRetencao.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(editorGPS));
        tblRetencao.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(editorCEI));
        tblRetencao.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(editorContrato));
        editorVencto.setMask("##/##/####");
        editorContrato.setMask("####/####");
        // This must run after the editors are installed, because it casts each column's editor to
        // DefaultCellEditor.
        instalarListenersEditores();
        preencherCombosRetencao();
        editorCodFicha.setIntegerOnly(true);
        // Lets a GPS code be typed as well as picked from the list.
        editorGPS.setEditable(true);
        tblRetencao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                teclaPrecionada(evt);
            }
        });
        // In insert mode the grid starts with one new retention row.
        if (isInsercao()) {
            inserirRetencao();
        }
    }

    private void instalarListenersEditores() {
        /**
         * *******************************************************************************************
         * Quando edita o código da ficha
         * ********************************************************************************************
         */
        DefaultCellEditor edCodFicha = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(0).getCellEditor();
        edCodFicha.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                // A value that is not an integer leaves the row unchanged.
                String val = edCodFicha.getCellEditorValue().toString();
                if (Util.isInteger(val)) {
                    String id_extra = val;
                    // The code is padded to three digits (7 becomes "007") to match the combo
                    // items. If nothing matches, the description becomes "".
                    val = Util.formatar("000", Integer.parseInt(val));
                    Util.buscarItemCombo(val, editorFicha);
                    val = "";
                    if (editorFicha.getSelectedItem() != null) {
                        val = editorFicha.getSelectedItem().toString();
                        if (val == null) {
                            val = "";
                        }
                    }
                    mdlRetencao.getRow(posicaoEdicao).getCell(1).setData(val);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                    // Vencimento da GPS no dia 20 do mês seguinte
                    String vencto = null;
                    // Characters 4 and 5 of subelemento are the elemento, so "12345678" gives
                    // "56". subelemento must hold at least 6 characters.
                    String elemento = subelemento.substring(4, 6);
                    if (isFichaInss(Integer.parseInt(id_extra))) {
                        String dataLiquidacao = txtData.getText();
                        String dataNota = txtEmissao.getText();
                        // With no liquidation date, an INSS ficha keeps a null vencimento but
                        // still gets its GPS filled.
                        if (Util.desmascarar("/", dataLiquidacao).trim().length() > 0) {
                            int mes;
                            int ano;
                            // The emission date of the note replaces the liquidation date as the
                            // base only when all of these hold: Global.emissaoNota, tipo_pessoa 1,
                            // pode_testar, and an elemento of 36, 39 or 32.
                            if (Global.emissaoNota && tipo_pessoa == 1 && pode_testar
                                    && (elemento.equals("36") || elemento.equals("39") || elemento.equals("32"))) {
                                // Without an emission date the retention row is removed and the
                                // listener returns, so vencimento and GPS are not filled.
                                if (Util.desmascarar("/", dataNota).trim().length() == 0) {
                                    Util.mensagemAlerta("É necessário informar a data de emissão da nota.");
                                    removerRetencao();
                                    return;
                                }
                                // Cálculo da GPS para o mês subsequente à emissão da nota fiscal.
                                mes = Util.getMes(dataNota, Global.gAcesso.getSgbd());
                                // The year always comes from Global.exercicio, not from the date.
                                // December of exercício N gives 20/01/N+1, and month 5 gives 20/06
                                // of the same exercício.
                                ano = Global.exercicio;
                                if (mes == 12) {
                                    ano++;
                                    mes = 1;
                                } else {
                                    mes++;
                                }
                                //fim - GPS de emissão da NF                            
                            } else {
                                // Cálculo da GPS para o mês subsequente à data de liquidação.
                                mes = Util.getMes(dataLiquidacao, Global.gAcesso.getSgbd());
                                ano = Global.exercicio;
                                if (mes == 12) {
                                    ano++;
                                    mes = 1;
                                } else {
                                    mes++;
                                }
                                //fim - cálculo da GPS pela data de liquidação
                            }
                            // strZero pads the month to two digits, so 6 becomes "06".
                            vencto = "20/" + Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;
                        }
                        try {
                            fillGps(mdlRetencao.getRow(posicaoEdicao), false);
                            mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                        } catch (SQLException ex) {
                            Util.erro("Falha ao preencher GPS.", ex);
                        }
                    } else if (Util.desmascarar("/", txtVencimento.getText()).trim().length() > 0) {
                        vencto = txtVencimento.getText();
                    }
                    mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
                    // Reached for every integer code, so GPS becomes editable for INSS fichas too.
                    mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * *******************************************************************************************
         * Quando edita a ficha
         * ********************************************************************************************
         */
        DefaultCellEditor edFicha = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(1).getCellEditor();
        CellEditorListener listenerFicha = new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                //ignora enquanto a grade está em navegação
                if (statusGrid != StatusGrid.NAVEGACAO) {
                    if (editorFicha.getSelectedItem() == null) {
                        // With no selection the ficha code is cleared without firing an update.
                        mdlRetencao.getRow(posicaoEdicao).setCellData(0, null);
                    } else {
                        CampoValor cv = (CampoValor) editorFicha.getSelectedItem();
                        mdlRetencao.getRow(posicaoEdicao).setCellData(0, cv.getMultId()[0]);
                        mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                        // The header vencimento is written first as the default. For INSS fichas
                        // it is overwritten below by day 20 of the next month.
                        mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(txtVencimento.getText());
                        mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                        String elemento = subelemento.substring(4, 6);
                        // Vencimento da GPS no dia 20 do mês seguinte
                        if (isFichaInss(Util.extrairInteiro(cv.getMultId()[0]))) {
                            String dataLiquidacao = txtData.getText();
                            String dataNota = txtEmissao.getText();
                            if (Util.desmascarar("/", dataLiquidacao).trim().length() > 0) {
                                int mes;
                                int ano;
                                if (Global.emissaoNota && tipo_pessoa == 1 && pode_testar
                                        && (elemento.equals("36") || elemento.equals("39") || elemento.equals("32"))) {
                                    if (Util.desmascarar("/", dataNota).trim().length() == 0) {
                                        Util.mensagemAlerta("É necessário informar a data de emissão da nota.");
                                        removerRetencao();
                                        return;
                                    }
                                    // Cálculo da GPS para o mês subsequente à emissão da nota fiscal.
                                    mes = Util.getMes(dataNota, Global.gAcesso.getSgbd());
                                    ano = Global.exercicio;
                                    if (mes == 12) {
                                        ano++;
                                        mes = 1;
                                    } else {
                                        mes++;
                                    }
                                    //fim - GPS de emissão da NF                            
                                } else {
                                    // Cálculo da GPS para o mês subsequente à data de liquidação.
                                    mes = Util.getMes(dataLiquidacao, Global.gAcesso.getSgbd());
                                    ano = Global.exercicio;
                                    if (mes == 12) {
                                        ano++;
                                        mes = 1;
                                    } else {
                                        mes++;
                                    }
                                    //fim - cálculo da GPS pela data de liquidação
                                }
                                String vencto = "20/" + Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;

                                mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
                                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                            }
                            try {
                                fillGps(mdlRetencao.getRow(posicaoEdicao), false);
                                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                            } catch (SQLException ex) {
                                Util.erro("Falha ao preencher GPS.", ex);
                            }
                        } else {
                            // Only fichas that are not INSS make GPS editable here. In the INSS
                            // path, editability is left as it was.
                            mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
                            mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                        }
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        };
        edFicha.addCellEditorListener(listenerFicha);
        /**
         * ****************************************************************************************
         * Quando edita o Percentual
         *****************************************************************************************
         */
        DefaultCellEditor edPercentual = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(2).getCellEditor();
        edPercentual.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                double perc = Util.parseBrStrToDouble(edPercentual.getCellEditorValue().toString());
                double val = Util.parseBrStrToDouble(txtValor.getText());
                // The retention is the percentage of the liquidation value. For example, 11 on
                // 1000 gives 110.
                double val_ret = (val / 100d) * perc;
                mdlRetencao.setValueAt(Util.parseSqlToBrFloat(val_ret), posicaoEdicao, 3);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * ****************************************************************************************
         * Quando edita o Valor
         *****************************************************************************************
         */
        DefaultCellEditor edValor = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(3).getCellEditor();
        edValor.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                double val_ret = Util.parseBrStrToDouble(edValor.getCellEditorValue().toString());
                double val = Util.parseBrStrToDouble(txtValor.getText());
                // This is the inverse of the percentual editor: 110 on 1000 gives 11.
                double perc = (val_ret * 100d) / val;
                mdlRetencao.getRow(posicaoEdicao).setCellData(2, Util.parseSqlToBrFloat(perc));
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 2);
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * *******************************************************************************************
         * Quando edita o contrato para valida-lo
         * ********************************************************************************************
         */
        DefaultCellEditor edContrato = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(7).getCellEditor();
        edContrato.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                // A contract that is not found is cleared after the alert. A failed lookup also
                // counts as not found.
                if (!isContratoExiste()) {
                    Util.mensagemAlerta("Contrato não encontrado!");
                    mdlRetencao.getRow(posicaoEdicao).setCellData(7, "");
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 7);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
    }

    private boolean isContratoExiste() {
        try {
            // The mask is removed so the query compares the bare contract number.
            String id_contrato = Util.desmascarar(editorContrato.getMask(), editorContrato.getText());
            String sql = "SELECT COUNT(ID_CONTRATO) \n"
                    + "FROM CONTABIL_CONTRATO \n"
                    + "WHERE ID_CONTRATO = "
                    + Util.quotarStr(id_contrato) + "\n"
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            Integer qtd = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
            // A null or zero count means the contract does not exist for the current órgão.
            if (qtd != null && qtd > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            Util.erro("Falha ao verificar contrato!", ex);
            return false;
        }
    }
    private JTabbedPane jTabbedPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labAno;
    private JLabel labNumero;
    public EddyLinkLabel lblAlterar;
    public EddyLinkLabel lblCancelar;
    private JLabel lblEmissao;
    public EddyLinkLabel lblInserir;
    private JLabel lblPatrimonio;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblSalvar;
    private JLabel lblSerie;
    private JLabel lblSubempenho;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    public JPanel pnlLateral;
    private JPanel pnlSaldo;
    private JPanel pnlSepara1;
    private JPanel pnlSepara2;
    private JPanel pnlTitulo2;
    private JScrollPane scrlRetencao;
    private JPanel tab2;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private JLabel txtDetalhamento;
    private JTextField txtDocumento;
    private EddyFormattedTextField txtEmissao;
    private JLabel txtFicha;
    private JLabel txtFornecedor;
    private JTextArea txtHistorico;
    private JTextField txtModeloNF;
    private EddyNumericField txtNumero;
    private JTextField txtPatrimonio;
    private EddyNumericField txtSaldo;
    private JTextField txtSerie;
    private JLabel txtSubelemento;
    private EddyNumericField txtSubempenho;
    private JComboBox txtTipoDocumento;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;

}
