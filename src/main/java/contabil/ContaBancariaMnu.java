/*
 * Builds a one-column panel with a bold heading and two blue link labels; each link opens a report
 * dialog with the access object kept in the field.
 */
package contabil;

import componente.Acesso;
import componente.EddyLinkLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Atalhos da grade de contas bancárias: cheques em aberto e conciliação bancária das contas.
 */
public class ContaBancariaMnu extends JPanel {

    private final Acesso acesso;

    public ContaBancariaMnu(Acesso acesso) {
        // One column with any number of rows, 4 pixels between entries.
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Atalhos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(link("Cheques em aberto", new Runnable() {
            public void run() {
                // The outer-class field is named explicitly because the anonymous Runnable has no
                // acesso of its own.
                new DlgImprimirChequeAberto(ContaBancariaMnu.this.acesso).setVisible(true);
            }
        }));
        add(link("Conciliação bancária", new Runnable() {
            public void run() {
                new DlgImprimirConciliacao(ContaBancariaMnu.this.acesso, 1).setVisible(true);
            }
        }));
    }

    private static EddyLinkLabel link(String texto, Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel(texto, null, acao);
        l.setForeground(new Color(0, 51, 153));
        return l;
    }
}
