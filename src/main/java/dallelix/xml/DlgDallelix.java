/*
 * Shows a modal dialog that takes an output path and an export item, then builds an XBRL document
 * from the accounting database and hands it to the chosen item to write. Clicking Exportar checks
 * both inputs and starts one worker thread. That thread reads the IBGE code, runs six report
 * builders in a fixed order, adds explanatory notes when they exist, and fills an Xbrl object with
 * a schema reference, contexts, a unit and the collected DallelixCor entries. Every builder shares
 * the Acesso passed to the constructor, and several take values returned by earlier builders, so
 * their order matters. The threadExportar field acts as a busy flag for both the export and close
 * buttons.
 */
package dallelix.xml;

import syriria.ppl.xml.Attribute;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class DlgDallelix extends JDialog {

    /**
     * Opens a new transaction for each query in this dialog, and is passed to every builder and to
     * the report.
     */
    private final Acesso acesso;
    /**
     * Set when an export is started and cleared in run's finally block or in interrupt, so a
     * non-null value means an export is in progress; btFechar asks for confirmation only in that
     * case.
     */
    private Thread threadExportar;
    private javax.swing.JButton btFechar;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnProcurar;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblCaminho;
    private javax.swing.JLabel lblLog;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JProgressBar pbProgresso;
    private javax.swing.JTextField txtCaminho;
    private javax.swing.JComboBox txtItem;
    private javax.swing.JTextArea txtLog;

    /**
     * The dialog is modal. initComponents must run first, because the next two lines and
     * preencherItemExportacao use components it creates. The combo box is left with no selection.
     */
    public DlgDallelix(Frame parent, Acesso acesso) {
        super(parent, true);
        this.acesso = acesso;
        this.initComponents();
        this.setLocationRelativeTo(parent);
        this.pbProgresso.setVisible(false);
        preencherItemExportacao();
    }

    /**
     * Starts the export on a worker thread. The path must be non-empty and an item selected. While
     * a run is active `threadExportar` is non-null, so a second click on Exportar starts nothing.
     */
    private void exportar() {
        // The path is checked before the item, so when both are missing only the path alert is
        // shown.
        if (txtCaminho.getText().isEmpty()) {
            Util.mensagemAlerta("Informe o caminho para exportação!");
            return;
        }
        if (txtItem.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione o item para exportação!");
            return;
        }

        // While a run is active this returns silently, with no message to the user.
        if (threadExportar == null) {
            threadExportar = new Thread() {

                // start is overridden so the button is disabled and the progress bar shown on the
                // calling thread before the worker begins, so a fast second click finds the button
                // already disabled.
                @Override
                public void start() {
                    btnExportar.setEnabled(false);
                    pbProgresso.setVisible(true);
                    super.start();
                }

                @Override
                public void run() {
                    try {
                        // getCodigoIBGE returns "" when the lookup fails; in that case only an
                        // alert is shown, and the finally block still resets the controls.
                        String codigoIBGE = getCodigoIBGE();
                        if (codigoIBGE.equals("")) {
                            Util.mensagemAlerta("Preencha o código do DALLELIX da prefeitura!");
                        } else {
                            // The maximum of 6 matches the six setValue steps below; the optional
                            // notes step does not advance the bar.
                            pbProgresso.setMaximum(6);
                            txtLog.setText("");
                            addLog("Exportando arquivo...", true);

                            // codigoIBGE is a static field, so it is assigned before any builder
                            // is constructed and keeps its value after the run.
                            EstruturaContext.codigoIBGE = codigoIBGE;
                            // The cast holds because preencherItemExportacao adds only DallelixDca
                            // objects, and the index was checked against -1 above.
                            DallelixDca dallelixDca = (DallelixDca) txtItem.getSelectedItem();
                            // Both lists collect results across all builders in call order. The
                            // same list objects go to the Xbrl and to the optional report.
                            List<DallelixCor> dallelixCors = new ArrayList<>();
                            List<Context> contexts = new ArrayList<>();

                            addLog("Balanço Patrimonial...", true);
                            Patrimonial patrimonial = new Patrimonial(acesso);
                            dallelixCors.addAll(patrimonial.getBalancosPatrimonais());
                            contexts.addAll(patrimonial.getContexts());
                            pbProgresso.setValue(1);

                            addLog("Receita Orçamentária...", true);
                            // ReceitaOrcamentaria, DespesaOrcamentaria and DespesaPorFuncao take
                            // patrimonial.getContasCorrentes(), so Patrimonial must be built
                            // first.
                            ReceitaOrcamentaria receitaOrcamentaria = new ReceitaOrcamentaria(acesso, patrimonial.getContasCorrentes());
                            dallelixCors.addAll(receitaOrcamentaria.getReceitaOrcamentaria());
                            contexts.addAll(receitaOrcamentaria.getContexts());
                            pbProgresso.setValue(2);

                            addLog("Despesa Orçamentária...", true);
                            DespesaOrcamentaria despesaOrcamentaria = new DespesaOrcamentaria(acesso, patrimonial.getContasCorrentes());
                            dallelixCors.addAll(despesaOrcamentaria.getDespesaOrcamentaria());
                            contexts.addAll(despesaOrcamentaria.getContexts());
                            pbProgresso.setValue(3);

                            addLog("Restos a Pagar...", true);
                            RestosPagar restosPagar = new RestosPagar(acesso);
                            dallelixCors.addAll(restosPagar.getBalancoRestosPagar());
                            contexts.addAll(restosPagar.getContexts());
                            pbProgresso.setValue(4);

                            addLog("Despesa por Função...", true);
                            DespesaPorFuncao despesaFuncao = new DespesaPorFuncao(acesso, patrimonial.getContasCorrentes());
                            dallelixCors.addAll(despesaFuncao.getDespesaPorSubfuncao());
                            contexts.addAll(despesaFuncao.getContexts());
                            pbProgresso.setValue(5);

                            addLog("Restos a Pagar por Função...", true);
                            // RestosPorFuncao needs despesaFuncao.getContContext() and
                            // restosPagar.getContasCorrentes(), so it must come after both of
                            // those builders.
                            RestosPorFuncao restoFuncao = new RestosPorFuncao(acesso, despesaFuncao.getContContext(), restosPagar.getContasCorrentes());
                            dallelixCors.addAll(restoFuncao.getRestosPorFuncao());
                            contexts.addAll(restoFuncao.getContexts());
                            pbProgresso.setValue(6);

                            if (possuiNotasExplicativas()) {
                                // Nota takes the getContContext value from RestosPorFuncao, which
                                // continues the chain started by DespesaPorFuncao. When the count
                                // query finds nothing, this step is skipped.
                                Nota notasExplicativas = new Nota(acesso, restoFuncao.getContContext());
                                dallelixCors.addAll(notasExplicativas.getNotasExplicativas());
                                contexts.addAll(notasExplicativas.getContexts());
                            }

                            Xbrl xbrl = new Xbrl(Global.exercicio);
                            // For an exercicio value N, the path ends in
                            // dallelix-dcamunicipios_N-12-31.xsd, the last day of that exercise
                            // year.
                            String href = "rep/dca/ep_dcamunicipios/dallelix-dcamunicipios_" + Global.exercicio + "-12-31.xsd";
                            xbrl.setSchemaRef(new SchemaRef(new Attribute("simple"), new Attribute(href)));
                            xbrl.setContexts(contexts);
                            // The unit is built from an Attribute holding "BRL" and the ISO 4217
                            // measure string for the Brazilian real.
                            xbrl.setUnit(new Unit(new Attribute("BRL"), "iso4217:BRL"));
                            xbrl.setDallelixCors(dallelixCors);

                            // The path is read from the text field at this moment, not when
                            // Exportar was clicked, so any edit made during the run is used.
                            dallelixDca.exportar(txtCaminho.getText(), xbrl);
                            addLog("Arquivo exportado...", true);
                            Util.mensagemInformacao("Exportação Concluída!");

                            // The report is built only after the user confirms, from the same
                            // entry and context lists that were exported.
                            if (Util.confirmado("Deseja imprimir o relatório?")) {
                                RptDallelixDca rpt = new RptDallelixDca(acesso, dallelixCors, contexts);
                                rpt.exibirRelatorio();
                            }
                        }

                    } finally {
                        // This runs after success, after the missing-code alert, and when any
                        // builder throws; an exception still leaves run after the controls are
                        // reset.
                        btnExportar.setEnabled(true);
                        pbProgresso.setVisible(false);
                        // Clearing the flag lets the next click on Exportar start a new thread.
                        threadExportar = null;
                    }
                }

                @Override
                public void interrupt() {
                    super.interrupt();
                    threadExportar = null;
                    btnExportar.setEnabled(true);
                }

            };
            threadExportar.start();
        }
    }

    /**
     * The chooser opens only when an item is selected. Cancelling leaves the path field unchanged;
     * approving stores the absolute path of the chosen file.
     */
    private void selecionarCaminho() {
        if (txtItem.getSelectedIndex() != -1) {
            JFileChooser arquivo = new JFileChooser();
            if (arquivo.showSaveDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
                txtCaminho.setText(arquivo.getSelectedFile().getAbsoluteFile().toString());
            }
        }
    }

    /**
     * With novaLinha true, two line breaks go before the text. For example, after the log is
     * cleared, "Exportando arquivo..." becomes "\n\nExportando arquivo...". With false, the text
     * is appended directly. Moving the caret to the end makes the scroll pane follow the latest
     * line.
     */
    private void addLog(String linha, boolean novaLinha) {
        if (novaLinha) {
            txtLog.setText(txtLog.getText() + "\n\n" + linha);
        } else {
            txtLog.setText(txtLog.getText() + linha);
        }
        txtLog.setCaretPosition(txtLog.getDocument().getLength());
    }

    /**
     * Only one DallelixDca is offered. Setting the index to -1 makes the user pick it explicitly,
     * and that pick also fires txtItemActionPerformed, which relabels the path prompt.
     */
    private void preencherItemExportacao() {
        txtItem.removeAllItems();
        txtItem.addItem(new DallelixDca(acesso));
        txtItem.setSelectedIndex(-1);
    }

    /**
     * Reads the IBGE code of the fixed órgão `'020000'`. This is independent of the órgão
     * currently in `Global`. It returns "" when no row exists, the code is null or the query fails.
     */
    private String getCodigoIBGE() {
        final String sql = "SELECT O.ID_IBGE \n"
                + "FROM CONTABIL_ORGAO O \n"
                + "WHERE ID_ORGAO = '020000'";

        // The connection is declared before the try block so the finally block can close it; any
        // exception from close is ignored.
        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (!rs.next()) {
                return "";
            }
            return Util.extrairStr(rs.getString("ID_IBGE"));
        } catch (SQLException ex) {
            return "";
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Unlike getCodigoIBGE, this counts notes for the current Global órgão and exercicio, and
     * returns true only when the count is above zero. For example, órgão id "020000" and exercicio
     * N give WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = N. A missing row or an SQLException
     * returns false, so the notes step is skipped.
     */
    private boolean possuiNotasExplicativas() {
        final String sql = "SELECT COUNT(*) \n"
                + "FROM CONTABIL_NOTA_EXPLICATIVA \n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND ID_EXERCICIO = " + Global.exercicio;

        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (!rs.next()) {
                return false;
            }
            return rs.getInt(1) > 0;
        } catch (SQLException ex) {
            return false;
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Closing through the window frame uses DISPOSE_ON_CLOSE and reaches neither this method nor
     * the confirmation in btFecharActionPerformed.
     */
    public void fechar() {
        this.dispose();
    }

    /**
     * Creates the components, wires the three buttons and the combo box to their handlers, lays
     * them out with GroupLayout, sets a 674 by 423 size and centres the dialog on screen; the
     * constructor then centres it again over its parent.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        this.btnExportar = new javax.swing.JButton();
        this.pbProgresso = new javax.swing.JProgressBar();
        this.lblTitulo = new javax.swing.JLabel();
        this.btFechar = new javax.swing.JButton();
        this.lblLog = new javax.swing.JLabel();
        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.txtLog = new javax.swing.JTextArea();
        this.lblCaminho = new javax.swing.JLabel();
        this.txtCaminho = new javax.swing.JTextField();
        this.btnProcurar = new javax.swing.JButton();
        this.jLabel4 = new javax.swing.JLabel();
        this.txtItem = new javax.swing.JComboBox<>();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Exportar DALLELIX");

        this.btnExportar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.btnExportar.setText("Exportar");
        this.btnExportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportarActionPerformed(evt);
            }
        });

        // The bar is hidden here and hidden again in the constructor. It becomes visible only in
        // the worker's start override.
        this.pbProgresso.setVisible(false);

        this.lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        this.lblTitulo.setText("Exportar DALLELIX");

        this.btFechar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.btFechar.setText("Fechar");
        this.btFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });

        this.lblLog.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.lblLog.setText("Log:");

        this.txtLog.setColumns(20);
        this.txtLog.setFont(new java.awt.Font("Dialog", 0, 13)); // NOI18N
        this.txtLog.setRows(5);
        this.jScrollPane1.setViewportView(this.txtLog);

        this.lblCaminho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.lblCaminho.setText("Informe Caminho e Nome do arquivo:");

        this.txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N

        this.btnProcurar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.btnProcurar.setText("Navegar");
        this.btnProcurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        this.jLabel4.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.jLabel4.setText("Item:");

        this.txtItem.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        this.txtItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtItemActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.pbProgresso, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(this.btnExportar, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(this.btFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)).addComponent(this.jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.lblTitulo).addComponent(this.lblLog)).addGap(0, 0, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.lblCaminho).addComponent(this.txtCaminho, javax.swing.GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(this.btnProcurar).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.jLabel4).addGap(257, 257, 257)).addGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(this.txtItem, javax.swing.GroupLayout.PREFERRED_SIZE, 279, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                        .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(this.lblTitulo).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.lblCaminho).addComponent(this.jLabel4)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.txtCaminho, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(this.btnProcurar).addComponent(this.txtItem, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.lblLog).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.pbProgresso, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.btnExportar).addComponent(this.btFechar)).addContainerGap()));

        this.setSize(new java.awt.Dimension(674, 423));
        this.setLocationRelativeTo(null);
    }

    private void btnExportarActionPerformed(java.awt.event.ActionEvent evt) {
        this.exportar();
    }

    /**
     * With no run active, the dialog closes directly. Otherwise the user must confirm; the worker
     * is then interrupted and the dialog disposed. Declining leaves both the dialog and the export
     * as they were.
     */
    private void btFecharActionPerformed(java.awt.event.ActionEvent evt) {
        if (threadExportar == null) {
            this.fechar();
        } else if (Util.confirmado("Deseja realmente fechar")) {
            threadExportar.interrupt();
            this.fechar();
        }
    }

    private void btnProcurarActionPerformed(java.awt.event.ActionEvent evt) {
        this.selecionarCaminho();
    }

    /**
     * A String entry cannot be selected: choosing one moves the selection to the next index, which
     * fires this handler again. When preencherItemExportacao sets index -1, the selected item is
     * null, so neither branch runs. Choosing a real item changes the path prompt to ask for a
     * folder.
     */
    private void txtItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (txtItem.getSelectedItem() instanceof String) {
            txtItem.setSelectedIndex(txtItem.getSelectedIndex() + 1);
        } else if (txtItem.getSelectedIndex() != -1) {
            this.lblCaminho.setText("Informe a Pasta:");
        }
    }
}
