package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Diálogo dos parâmetros de um relatório: um campo por linha (rótulo e campo) e os botões
 * Cancelar (F5), Imprimir (F6) e Visualizar (F7), que chamam {@link #imprimir(boolean)}.
 */
public abstract class DlgFiltroRelatorio extends HotkeyDialog {

    protected final Acesso acesso;
    /** Os campos, na ordem em que foram acrescentados. */
    protected final List<JComponent> campos = new ArrayList<JComponent>();
    private final JPanel pnlCampos = new JPanel(new GridBagLayout());
    private int linhas;

    public DlgFiltroRelatorio(Window owner, Acesso acesso, String titulo) {
        super(owner, false);
        this.acesso = acesso;
        setTitle("Imprimir");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        JLabel labTitulo = new JLabel(titulo);
        labTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        labTitulo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        pnlCampos.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("F7 - Visualizar", 7));
        pnlBotoes.add(botao("F6 - Imprimir", 6));
        pnlBotoes.add(botao("F5 - Cancelar", 5));
        getContentPane().add(labTitulo, BorderLayout.NORTH);
        getContentPane().add(pnlCampos, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
    }

    /** Monta o relatório com os parâmetros digitados; visualizar false manda direto à impressora. */
    protected abstract void imprimir(boolean visualizar);

    private JButton botao(String texto, final int tecla) {
        JButton btn = new JButton(texto);
        btn.setFont(new Font("Dialog", Font.PLAIN, 11));
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (tecla == 5) {
                    eventoF5();
                } else {
                    imprimir(tecla == 7);
                }
            }
        });
        return btn;
    }

    protected void eventoF5() {
        dispose();
    }

    protected void eventoF6() {
        imprimir(false);
    }

    protected void eventoF7() {
        imprimir(true);
    }

    /** Acrescenta uma linha com o rótulo e o campo. */
    protected <T extends JComponent> T linha(String rotulo, T campo) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = linhas++;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        pnlCampos.add(new JLabel(rotulo), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        pnlCampos.add(campo, c);
        campos.add(campo);
        return campo;
    }

    protected JTextField texto(String rotulo, String valor) {
        return linha(rotulo, new JTextField(valor, 20));
    }

    protected EddyFormattedTextField data(String rotulo, String valor) {
        EddyFormattedTextField txt = new EddyFormattedTextField();
        txt.setMask("##/##/####");
        txt.setText(valor);
        txt.setColumns(10);
        return linha(rotulo, txt);
    }

    protected JCheckBox opcao(String rotulo) {
        return linha("", new JCheckBox(rotulo));
    }

    protected JComboBox lista(String rotulo, Object... itens) {
        return linha(rotulo, new JComboBox(itens));
    }

    /** Combo dos doze meses, no mês de trabalho. getSelectedIndex() + 1 é o mês. */
    protected JComboBox mes(String rotulo) {
        String[] meses = new String[12];
        for (byte m = 1; m <= 12; m++) {
            meses[m - 1] = Util.getNomeMes(m);
        }
        JComboBox cmb = lista(rotulo, (Object[]) meses);
        cmb.setSelectedIndex(Math.max(0, Global.Competencia.mes - 1));
        return cmb;
    }

    /** Primeiro dia do mês de trabalho, dd/mm/aaaa. */
    protected static String primeiroDia() {
        return "01/" + Util.formatar("00", Global.Competencia.mes) + "/" + Global.exercicio;
    }

    /** Último dia do mês de trabalho, dd/mm/aaaa. */
    protected static String ultimoDia() {
        return comum.Funcao.getUltimoDiaMes(Global.exercicio, Global.Competencia.mes) + "/"
                + Util.formatar("00", Global.Competencia.mes) + "/" + Global.exercicio;
    }

    /** Confere as duas datas; avisa e devolve false se alguma for inválida. */
    protected boolean periodoValido(JTextField data1, JTextField data2) {
        if (!Util.isDate(data1.getText(), acesso.getSgbd()) || !Util.isDate(data2.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite um intervalo de data válido!");
            return false;
        }
        return true;
    }

    /** Dimensiona e centraliza o diálogo depois que as linhas foram acrescentadas. */
    protected void montar() {
        pack();
        setLocationRelativeTo(getOwner());
    }
}
