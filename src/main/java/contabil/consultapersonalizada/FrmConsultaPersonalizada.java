/*
 * Modal editor for the current application's custom queries, with the saved queries listed on the
 * left and the name, menu and SELECT of the one being edited on the right. Picking a list entry
 * loads it through carregar. id_consulta holds which row is loaded, null for a new one, and salvar
 * or excluir write that row, set alterado and reload the list. Executar opens the result window
 * for the typed text. Every way of closing goes through eventoF5, which runs the callback only
 * after changes.
 */
package contabil.consultapersonalizada;

import componente.Acesso;
import componente.CampoValor;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Cadastro das consultas personalizadas do aplicativo (CONSULTA_PERSONALIZADA): nome, menu e o
 * SELECT, que pode usar :EXERCICIO, :ORGAO, :MES e :LOGIN. Executar mostra o resultado do texto
 * digitado. O menu Consultas personalizadas é montado no login; ao fechar depois de alterações, o
 * callback é chamado (a tela principal oferece o logoff).
 */
public class FrmConsultaPersonalizada extends HotkeyDialog {

    private final Frame owner;
    private final Acesso acesso;
    private final int exercicio;
    private final String aplicativo;
    private final String login;
    private final int mes;
    private final String rodape;
    private final String orgao;
    private Callback callback;
    /**
     * Set by any successful save or delete; decides whether eventoF5 shows the login message and
     * calls the callback.
     */
    private boolean alterado;
    /**
     * Key of the loaded query; null means Salvar will insert a new one.
     */
    private Integer id_consulta;
    private final DefaultListModel consultas = new DefaultListModel();
    private final JList lstConsultas = new JList(consultas);
    final JTextField txtNome = new JTextField(30);
    final JComboBox txtMenu = new JComboBox();
    final JTextArea txtSql = new JTextArea(14, 50);

    public FrmConsultaPersonalizada(Frame owner, Acesso acesso, int exercicio, String aplicativo, String login, int mes, String rodape,
            String orgao) {
        super(owner, true);
        this.owner = owner;
        this.acesso = acesso;
        this.exercicio = exercicio;
        this.aplicativo = aplicativo;
        this.login = login;
        this.mes = mes;
        this.rodape = rodape;
        this.orgao = orgao;
        setTitle("Consultas personalizadas");
        JScrollPane scrollLista = new JScrollPane(lstConsultas);
        scrollLista.setPreferredSize(new Dimension(200, 300));
        lstConsultas.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events and the empty selection that clearSelection or
                // reloading the list produce, so the form is not reset by them.
                if (!e.getValueIsAdjusting() && lstConsultas.getSelectedValue() != null) {
                    carregar(Integer.valueOf(((CampoValor) lstConsultas.getSelectedValue()).getId()));
                }
            }
        });
        JPanel pnlCampos = new JPanel(new GridLayout(0, 2, 4, 4));
        pnlCampos.add(new JLabel("Nome:"));
        pnlCampos.add(txtNome);
        pnlCampos.add(new JLabel("Menu:"));
        pnlCampos.add(txtMenu);
        JPanel pnlConsulta = new JPanel(new BorderLayout(4, 4));
        pnlConsulta.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        pnlConsulta.add(pnlCampos, BorderLayout.NORTH);
        pnlConsulta.add(new JScrollPane(txtSql), BorderLayout.CENTER);
        pnlConsulta.add(new JLabel("SELECT; parâmetros: :EXERCICIO, :ORGAO, :MES, :LOGIN"), BorderLayout.SOUTH);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("Novo", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                carregarNovo();
            }
        }));
        pnlBotoes.add(botao("Salvar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                salvar();
            }
        }));
        pnlBotoes.add(botao("Excluir", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                excluir();
            }
        }));
        pnlBotoes.add(botao("Executar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Runs the name and SELECT as currently typed, saved or not, with this session's
                // year, login, month, footer and organ.
                new FrmExibirConsultaPersonalizada(FrmConsultaPersonalizada.this.owner, FrmConsultaPersonalizada.this.acesso,
                        new String[]{txtNome.getText(), txtSql.getText()}, FrmConsultaPersonalizada.this.exercicio, FrmConsultaPersonalizada.this.login,
                        FrmConsultaPersonalizada.this.mes, FrmConsultaPersonalizada.this.rodape, FrmConsultaPersonalizada.this.orgao).setVisible(true);
            }
        }));
        pnlBotoes.add(botao("Fechar (F5)", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        }));
        JPanel pnlCorpo = new JPanel(new BorderLayout());
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        pnlCorpo.add(scrollLista, BorderLayout.WEST);
        pnlCorpo.add(pnlConsulta, BorderLayout.CENTER);
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        // The window's close button is routed to eventoF5 below, so closing that way still
        // triggers the callback when needed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                eventoF5();
            }
        });
        preencherMenus();
        preencherConsultas();
        pack();
        setLocationRelativeTo(owner);
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    /** Chamado ao fechar, se alguma consulta foi gravada ou excluída. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void preencherMenus() {
        // The first entry carries a null id, so choosing it saves the query with no menu.
        txtMenu.addItem(new CampoValor("(nenhum)", (String) null));
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONSULTA_MENU, NOME FROM CONSULTA_MENU ORDER BY NOME");
        while (q.next()) {
            txtMenu.addItem(new CampoValor(q.getString("NOME"), q.getString("ID_CONSULTA_MENU")));
        }
    }

    private void preencherConsultas() {
        // Lists only this application's queries, by name; clearing first avoids duplicates on each
        // reload.
        consultas.clear();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONSULTA, NOME FROM CONSULTA_PERSONALIZADA WHERE ID_APLICATIVO = "
                + Util.quotarStr(aplicativo) + " ORDER BY NOME");
        while (q.next()) {
            consultas.addElement(new CampoValor(q.getString("NOME"), q.getString("ID_CONSULTA")));
        }
    }

    /** Limpa o formulário para uma consulta nova. */
    void carregarNovo() {
        // Clearing the selection loads nothing, since the listener ignores a null selection;
        // carregar(null) then blanks the form.
        lstConsultas.clearSelection();
        carregar(null);
    }

    private void carregar(Integer id) {
        // The form is blanked before loading, so a null id, or an id no longer in the table,
        // leaves empty fields and the first menu entry selected.
        id_consulta = id;
        txtNome.setText("");
        txtSql.setText("");
        txtMenu.setSelectedIndex(0);
        if (id != null) {
            EddyDataSource.Query q = acesso.newQuery("SELECT NOME, ID_CONSULTA_MENU, SQL_CONSULTA FROM CONSULTA_PERSONALIZADA WHERE ID_CONSULTA = " + id);
            if (q.next()) {
                txtNome.setText(q.getString("NOME"));
                Util.selecionarItemCombo(q.getString("ID_CONSULTA_MENU"), txtMenu);
                txtSql.setText(q.getString("SQL_CONSULTA"));
            }
        }
    }

    /** Grava a consulta (inclui quando é nova); o SELECT é conferido pelo banco antes. */
    boolean salvar() {
        // A blank name or SELECT stops here, before any connection is opened.
        if (txtNome.getText().trim().isEmpty() || txtSql.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Informe o nome e o SELECT da consulta.");
            return false;
        }
        EddyConnection c = acesso.novaTransacao();
        try {
            try {
                // The SELECT is prepared with the session parameters and the statement is closed
                // at once; an SQLException here rejects the text and nothing is written.
                FrmExibirConsultaPersonalizada.preparar(c, txtSql.getText(), exercicio, login, mes, orgao).close();
            } catch (SQLException e) {
                Util.erro("O SELECT não é válido.", e.getMessage());
                return false;
            }
            // A new query takes its key from gerarChave; an existing one keeps id_consulta, and
            // UPDATE OR INSERT matching on ID_CONSULTA updates it in place.
            int id = id_consulta == null ? acesso.gerarChave("CONSULTA_PERSONALIZADA", "ID_CONSULTA", null) : id_consulta;
            String menu = ((CampoValor) txtMenu.getSelectedItem()).getId();
            PreparedStatement ps = c.prepareStatement("UPDATE OR INSERT INTO CONSULTA_PERSONALIZADA (ID_CONSULTA, ID_APLICATIVO, ID_CONSULTA_MENU, NOME,"
                    + " SQL_CONSULTA) VALUES (?, ?, ?, ?, ?) MATCHING (ID_CONSULTA)");
            ps.setInt(1, id);
            ps.setString(2, aplicativo);
            // The "(nenhum)" entry's null id is stored as SQL NULL; other ids are parsed to
            // integers.
            ps.setObject(3, menu == null ? null : Integer.valueOf(menu));
            ps.setString(4, txtNome.getText().trim());
            ps.setString(5, txtSql.getText().trim());
            ps.executeUpdate();
            ps.close();
            c.commit();
            // Keeping the new key makes later saves of the same form update this row instead of
            // inserting another. Reloading the list clears its selection, which the listener
            // ignores, so the form keeps its contents.
            id_consulta = id;
            alterado = true;
            preencherConsultas();
            return true;
        } catch (SQLException e) {
            Util.erro("Falha ao salvar a consulta.", e);
            return false;
        } finally {
            try {
                // The transaction is closed on every path, including the invalid-SELECT return.
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void excluir() {
        // A form not yet saved has nothing to delete, and the user must confirm.
        if (id_consulta == null || !Util.confirmado("Excluir a consulta " + txtNome.getText() + "?")) {
            return;
        }
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("DELETE FROM CONSULTA_PERSONALIZADA WHERE ID_CONSULTA = ?");
            try {
                ps.setInt(1, id_consulta);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            Util.erro("Falha ao excluir a consulta.", e);
            return;
        }
        alterado = true;
        // After deletion the form is reset to a new query, so id_consulta is null again.
        carregar(null);
        preencherConsultas();
    }

    @Override
    protected void eventoF5() {
        // The dialog is disposed first; the message and callback follow only when something was
        // saved or deleted and a callback was set.
        dispose();
        if (alterado && callback != null) {
            Util.mensagemInformacao("As consultas alteradas aparecem no menu depois de um novo login.");
            callback.acao();
        }
    }
}
