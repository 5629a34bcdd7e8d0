/*
 * Abstract modal dialog for issuing commitment documents. It holds the filter and order choices
 * and exposes them through getters. getCondicoes and getOrdem turn these choices into SQL
 * fragments to append to a query. Subclasses supply visualizar and imprimir for the two buttons,
 * and emitir runs RptEmissaoEmpenho with the finished SQL and then closes the dialog.
 */
package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import relatorio.RptEmissaoEmpenho;

/**
 * Diálogo de emissão de documentos de empenho: seleção por período, por número ou dos ainda não
 * impressos, só os do usuário, e a ordem; Visualizar e Imprimir chamam o relatório da subclasse.
 */
public abstract class ModeloEmissaoEmpenho extends HotkeyDialog {

    /**
     * These three share one ButtonGroup, so exactly one selection mode is active; Período starts
     * selected.
     */
    private final JRadioButton rdData = new JRadioButton("Período", true);
    private final JRadioButton rdNumero = new JRadioButton("Número");
    private final JRadioButton rdNaoImpresso = new JRadioButton("Não impressos");
    private final EddyFormattedTextField txtData1 = campoData();
    private final EddyFormattedTextField txtData2 = campoData();
    private final JTextField txtEmpenho1 = new JTextField(6);
    private final JTextField txtEmpenho2 = new JTextField(6);
    private final JCheckBox chkUsuario = new JCheckBox("Somente os do meu usuário");
    /**
     * Order options form a second group; Empenho is the default.
     */
    private final JRadioButton rdOrdemEmpenho = new JRadioButton("Empenho", true);
    private final JRadioButton rdOrdemFicha = new JRadioButton("Ficha");
    private final JRadioButton rdOrdemData = new JRadioButton("Data");

    public ModeloEmissaoEmpenho(String titulo) {
        super(null, true);
        setTitle(titulo);
        grupo(rdData, rdNumero, rdNaoImpresso);
        grupo(rdOrdemEmpenho, rdOrdemFicha, rdOrdemData);
        // Both period ends start at today, so the default issue covers today's commitments.
        String hoje = Util.parseSqlToBrDate(new java.util.Date());
        txtData1.setText(hoje);
        txtData2.setText(hoje);

        // GridLayout(0, 1) stacks the filter rows in one column in the order added.
        JPanel filtro = new JPanel(new GridLayout(0, 1));
        filtro.setBorder(BorderFactory.createTitledBorder("Emitir"));
        filtro.add(linha(rdData, txtData1, new JLabel("a"), txtData2));
        filtro.add(linha(rdNumero, txtEmpenho1, new JLabel("a"), txtEmpenho2));
        filtro.add(linha(rdNaoImpresso));
        filtro.add(linha(chkUsuario));
        JPanel ordem = linha(rdOrdemEmpenho, rdOrdemFicha, rdOrdemData);
        ordem.setBorder(BorderFactory.createTitledBorder("Ordem"));

        JButton btnVisualizar = new JButton("Visualizar");
        JButton btnImprimir = new JButton("Imprimir");
        JButton btnFechar = new JButton("Fechar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                visualizar();
            }
        });
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                imprimir();
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        getContentPane().add(filtro, BorderLayout.NORTH);
        getContentPane().add(ordem, BorderLayout.CENTER);
        getContentPane().add(linha(btnVisualizar, btnImprimir, btnFechar), BorderLayout.SOUTH);
        pack();
    }

    /**
     * Date fields take the dd/MM/yyyy mask that getCondicoes converts with brToJavaDate.
     */
    private static EddyFormattedTextField campoData() {
        EddyFormattedTextField c = new EddyFormattedTextField();
        c.setMask("##/##/####");
        c.setColumns(8);
        return c;
    }

    /**
     * ButtonGroup enforces mutual exclusion among the given radio buttons.
     */
    private static void grupo(JRadioButton... botoes) {
        ButtonGroup g = new ButtonGroup();
        for (JRadioButton b : botoes) {
            g.add(b);
        }
    }

    /**
     * Lays the given components out left-aligned in one flow row.
     */
    private static JPanel linha(java.awt.Component... componentes) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (java.awt.Component c : componentes) {
            p.add(c);
        }
        return p;
    }

    protected abstract void visualizar();

    protected abstract void imprimir();

    public boolean getEmissaoData() {
        return rdData.isSelected();
    }

    public boolean getEmissaoNumero() {
        return rdNumero.isSelected();
    }

    public boolean getNaoImpresso() {
        return rdNaoImpresso.isSelected();
    }

    public boolean getUsuario() {
        return chkUsuario.isSelected();
    }

    public boolean getOrdemEmpenho() {
        return rdOrdemEmpenho.isSelected();
    }

    public boolean getOrdemFicha() {
        return rdOrdemFicha.isSelected();
    }

    public boolean getOrdemData() {
        return rdOrdemData.isSelected();
    }

    /** Datas do período (dd/MM/yyyy). */
    public String getData1() {
        return txtData1.getText();
    }

    public String getData2() {
        return txtData2.getText();
    }

    public String getEmpenho1() {
        return txtEmpenho1.getText();
    }

    public String getEmpenho2() {
        return txtEmpenho2.getText();
    }

    /**
     * Condições ("AND ...") dos filtros escolhidos sobre as colunas DATA, ID_EMPENHO, IMPRESSO e
     * OPERADOR da consulta da subclasse.
     */
    public String getCondicoes() {
        String cmd = "";
        if (getEmissaoData()) {
            // Both dates are converted and quoted. BETWEEN includes both ends, so equal dates
            // select a single day.
            cmd += "\nAND DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(getData1())) + " AND " + Util.quotarStr(Util.brToJavaDate(getData2()));
        } else if (getEmissaoNumero()) {
            // Each number text passes through extrairInteiro. The range is inclusive, so 10 to 15
            // covers IDs 10 through 15.
            cmd += "\nAND ID_EMPENHO BETWEEN " + Util.extrairInteiro(getEmpenho1()) + " AND " + Util.extrairInteiro(getEmpenho2());
        } else {
            // Reached only when Não impressos is the selected mode.
            cmd += "\nAND IMPRESSO = 'N'";
        }
        if (getUsuario()) {
            // Uses the login stored by entrar, already trimmed and upper-case.
            cmd += "\nAND OPERADOR = " + Util.quotarStr(Global.Usuario.login);
        }
        return cmd;
    }

    public String getOrdem() {
        // Ficha is checked before Data, and Empenho is the fallback. Every order ends with
        // ID_EMPENHO, NUMERO as tie-breakers.
        return getOrdemFicha() ? "\nORDER BY ID_FICHA, ID_EMPENHO, NUMERO" : getOrdemData() ? "\nORDER BY DATA, ID_EMPENHO, NUMERO"
                : "\nORDER BY ID_EMPENHO, NUMERO";
    }

    /** Emite a consulta pelo relatório de emissão (RptEmissaoEmpenho) e fecha o diálogo. */
    protected void emitir(Acesso acesso, boolean visualizar, String sql, String titulo) {
        // The last two report arguments are passed as empty strings.
        new RptEmissaoEmpenho(this, acesso, visualizar, sql, titulo, "", "").exibirRelatorio();
        // The dialog closes once the report has been shown.
        fechar();
    }

    public void fechar() {
        dispose();
    }
}
