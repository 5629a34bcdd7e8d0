/*
 * Modal dialog that collects the month, the path and the validate-only choice, then runs one
 * ExportarSyririaAbstrato on a worker thread while serving as its LogInterface. The exporter
 * writes log rows and status text back here, and each such update is moved onto the Swing event
 * thread. The exporter's suportaMes, suportaValidar and isCaminhoPasta decide which fields appear
 * and what the chooser picks. A log row whose item is a Solucao with an action enables Corrigir,
 * which runs that action.
 */
package syriria;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;
import contabil.Global;
import contabil.TipoItemLog;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import syriria.contascorrentes.Solucao;

/**
 * Janela de uma exportação para o tribunal: pede o mês, o caminho (pasta ou arquivo) e se é só
 * validação, conforme a exportação, executa e mostra o log. Um item com solução proposta é
 * corrigido pelo botão Corrigir.
 */
public class DlgExportarSyriria extends HotkeyDialog implements LogInterface {

    private final Acesso acesso;
    private final ExportarSyririaAbstrato exportador;
    private final JComboBox cmbMes = new JComboBox();
    private final JTextField txtCaminho = new JTextField(30);
    private final JCheckBox chkValidar = new JCheckBox("Somente validar");
    private final JLabel lblAndamento = new JLabel(" ");
    private final JButton btnExportar = new JButton("Exportar");
    private final JButton btnCorrigir = new JButton("Corrigir");
    /**
     * Columns follow the order in which addLogItem builds rows. The cells are read-only, so the
     * item object stays as stored.
     */
    private final DefaultTableModel log = new DefaultTableModel(new String[]{"Gravidade", "Item", "Mensagem", "Detalhe"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tblLog = new JTable(log);

    public DlgExportarSyriria(Frame owner, Acesso acesso, ExportarSyririaAbstrato exportador) {
        super(owner, true);
        this.acesso = acesso;
        this.exportador = exportador;
        setTitle(exportador.getDescricao());
        // Offers 1 to 14 and preselects the current competência month. The cast to int autoboxes
        // to Integer, so it matches the items.
        for (int m = 1; m <= 14; m++) {
            cmbMes.addItem(m);
        }
        cmbMes.setSelectedItem((int) Global.Competencia.mes);
        JPanel campos = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // When the exporter has no month, the combo is hidden, but its preselected value is still
        // passed to executar.
        if (exportador.suportaMes()) {
            campos.add(new JLabel("Mês:"));
            campos.add(cmbMes);
        }
        campos.add(new JLabel(exportador.isCaminhoPasta() ? "Pasta:" : "Arquivo:"));
        campos.add(txtCaminho);
        JButton btnProcurar = new JButton("Procurar");
        btnProcurar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                procurar();
            }
        });
        campos.add(btnProcurar);
        if (exportador.suportaValidar()) {
            campos.add(chkValidar);
        }
        btnExportar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                iniciar();
            }
        });
        btnCorrigir.setEnabled(false);
        btnCorrigir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Column 1 holds the item given to addLogItem. The button is enabled only when the
                // selected row's item is a Solucao with an action, so this cast holds.
                Object item = log.getValueAt(tblLog.getSelectedRow(), 1);
                ((Solucao) item).getAction().actionPerformed(e);
            }
        });
        tblLog.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                int r = tblLog.getSelectedRow();
                Object item = r < 0 ? null : log.getValueAt(r, 1);
                // No selection (row -1) also disables the button.
                btnCorrigir.setEnabled(item instanceof Solucao && ((Solucao) item).getAction() != null);
            }
        });
        JButton btnFechar = new JButton("Fechar");
        btnFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(lblAndamento);
        botoes.add(btnCorrigir);
        botoes.add(btnExportar);
        botoes.add(btnFechar);
        for (java.awt.Component c : new java.awt.Component[]{cmbMes, txtCaminho, chkValidar, lblAndamento, btnExportar, btnCorrigir, btnFechar, btnProcurar, tblLog}) {
            c.setFont(new Font("SansSerif", Font.PLAIN, 11));
        }
        getContentPane().add(campos, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tblLog), BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        setSize(820, 460);
        centralizar();
    }

    private void procurar() {
        // Opens a folder chooser or a file chooser, starting at the typed path, depending on what
        // the exporter writes.
        JFileChooser f = exportador.isCaminhoPasta() ? new JDirectoryChooser(txtCaminho.getText()) : new JFileChooser(txtCaminho.getText());
        if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            txtCaminho.setText(f.getSelectedFile().getAbsolutePath());
        }
    }

    @Override
    protected void eventoF6() {
        iniciar();
    }

    /** Exporta numa linha de execução à parte, para o log ir aparecendo. */
    private void iniciar() {
        // Guards F6 as well as the button, so a second export can't start while one is running.
        if (!btnExportar.isEnabled()) {
            return;
        }
        // A path is required unless the run only validates.
        if (txtCaminho.getText().trim().isEmpty() && !chkValidar.isSelected()) {
            Util.mensagemAlerta("Informe o caminho da exportação!");
            return;
        }
        btnExportar.setEnabled(false);
        // Runs off the event thread so log rows appear during the export. The finally re-enables
        // Exportar on the event thread whether executar returns or throws.
        new Thread() {
            @Override
            public void run() {
                try {
                    executar((Integer) cmbMes.getSelectedItem(), txtCaminho.getText().trim(), chkValidar.isSelected());
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            btnExportar.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    /** Preenche a exportação com o mês, o caminho, a validação, o log e uma transação, e a executa. */
    public void executar(int mes, String caminho, boolean validar) {
        // Clears the previous run's log before anything new is added.
        naTela(new Runnable() {
            @Override
            public void run() {
                log.setRowCount(0);
            }
        });
        // The exporter's fields must be set before exportar runs; from this dialog relatorio is
        // always false.
        exportador.log = this;
        exportador.mes = mes;
        exportador.caminho = caminho;
        exportador.validar = validar;
        exportador.relatorio = false;
        try {
            // Each run gets its own transaction, closed in the finally even when exportar throws.
            exportador.transacao = acesso.novaTransacao();
            try {
                exportador.exportar();
            } finally {
                exportador.transacao.close();
            }
            setAndamento("Concluído.");
        } catch (Exception ex) {
            // A failure leaves a critical log row naming the export, the status Interrompido, and
            // an error message box.
            addLogItem(exportador.getDescricao(), "Falha: " + ex.getMessage(), TipoItemLog.Critico);
            setAndamento("Interrompido.");
            Util.erro("Falha na exportação.", ex);
        }
    }

    /** Os itens do log: gravidade, item (texto ou Solucao), mensagem e detalhe. */
    public TableModel getLog() {
        return log;
    }

    @Override
    public void addLogItem(Object titulo, String mensagem, TipoItemLog tipo) {
        addLogItem(titulo, mensagem, null, tipo);
    }

    @Override
    public void addLogItem(final Object titulo, final String mensagem, final String detalhe, final TipoItemLog tipo) {
        naTela(new Runnable() {
            @Override
            public void run() {
                log.addRow(new Object[]{tipo, titulo, mensagem, detalhe});
            }
        });
    }

    @Override
    public void setAndamento(final String andamento) {
        naTela(new Runnable() {
            @Override
            public void run() {
                lblAndamento.setText(andamento.trim());
            }
        });
    }

    @Override
    public boolean podeExibirErro() {
        return true;
    }

    private static void naTela(Runnable r) {
        // On the event thread the update runs at once. From the worker, invokeAndWait blocks until
        // it is done, so log rows keep the order the exporter wrote them in.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception ex) {
                // An interruption, or an exception inside the update, reaches the caller as an
                // unchecked exception.
                throw new RuntimeException(ex);
            }
        }
    }
}
