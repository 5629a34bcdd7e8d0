package txt;

import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Diálogo de um arquivo texto: um campo por linha (rótulo e valor inicial), a área de log que o
 * exportador preenche e os botões Cancelar (F5) e Exportar (F6), que chama {@link #exportar}.
 */
public abstract class DlgArquivoTexto extends HotkeyDialog {

    /** Os campos, na ordem em que foram acrescentados. */
    protected final List<JTextField> campos = new ArrayList<JTextField>();
    protected final JTextArea txtLog = new JTextArea(12, 70);
    private final JPanel pnlCampos = new JPanel(new GridBagLayout());
    private int linhas;

    public DlgArquivoTexto(Window owner, String titulo) {
        super(owner, false);
        setTitle(titulo);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JLabel labTitulo = new JLabel(titulo);
        labTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        labTitulo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        pnlCampos.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        txtLog.setEditable(false);
        txtLog.setFont(new Font("Monospaced", Font.PLAIN, 11));
        JPanel pnlCorpo = new JPanel(new BorderLayout());
        JScrollPane scrCampos = new JScrollPane(pnlCampos);
        scrCampos.setBorder(null);
        pnlCorpo.add(scrCampos, BorderLayout.NORTH);
        pnlCorpo.add(new JScrollPane(txtLog), BorderLayout.CENTER);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("F6 - Exportar", 6));
        pnlBotoes.add(botao("F5 - Cancelar", 5));
        getContentPane().add(labTitulo, BorderLayout.NORTH);
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
    }

    /** Gera o arquivo com os valores digitados, escrevendo o andamento em log. */
    protected abstract void exportar(JTextArea log) throws Exception;

    private JButton botao(String texto, final int tecla) {
        JButton btn = new JButton(texto);
        btn.setFont(new Font("Dialog", Font.PLAIN, 11));
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (tecla == 5) {
                    eventoF5();
                } else {
                    eventoF6();
                }
            }
        });
        return btn;
    }

    protected void eventoF5() {
        dispose();
    }

    protected void eventoF6() {
        try {
            exportar(txtLog);
        } catch (Exception e) {
            Util.erro("Falha ao exportar.", e);
        }
    }

    /** Acrescenta uma linha com o rótulo e o campo de texto. */
    protected JTextField texto(String rotulo, String valor) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = linhas++;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        pnlCampos.add(new JLabel(rotulo), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        JTextField txt = new JTextField(valor, 30);
        pnlCampos.add(txt, c);
        campos.add(txt);
        return txt;
    }

    /** Dimensiona (campos com no máximo 360 pontos de altura) e centraliza o diálogo. */
    protected void montar() {
        Dimension d = pnlCampos.getPreferredSize();
        ((JScrollPane) pnlCampos.getParent().getParent()).setPreferredSize(new Dimension(d.width + 20, Math.min(d.height + 4, 360)));
        pack();
        setLocationRelativeTo(getOwner());
    }
}
