/*
 * Builds a modal dialog with two tabs. The first tab lists the rows of USUARIO; choosing one loads
 * it into the shared UsuarioCad form and, once set, into the system's DadosExtra panel, and Salvar
 * writes both in one transaction. The second tab edits one profile's permissions in the char array
 * acoes, which holds one action code per entry of itens, with 'N' meaning no access.
 * carregarPermissoes fills acoes from USUARIO_PERFIL_PERMISSAO, ModeloPermissao reads and writes
 * it through the table, and salvarPermissoes replaces the stored rows with its non-'N' entries.
 */
package eddydata.usuario.v2;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.Permissao;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Usuários e permissões do sistema: na primeira aba, os usuários (UsuarioCad mais os dados extras
 * do sistema); na segunda, os perfis e, para o perfil escolhido, a ação permitida em cada item
 * da árvore de permissões (gravadas em USUARIO_PERFIL_PERMISSAO).
 */
public class DlgUsuario extends HotkeyDialog {

    /** Dados de um usuário que o sistema guarda além dos do UsuarioCad. */
    public abstract static class DadosExtra extends JPanel {

        /**
         * Receives null when Novo clears the form for a new user, and cad's current id when the
         * panel is installed, so implementations have to handle both cases.
         */
        public abstract void carregar(Integer id_usuario);

        /**
         * Runs in the same transaction as the user row, after cad.salvar has produced the id and
         * before the commit; an SQLException thrown here means the commit is never reached.
         */
        public abstract void salvar(EddyConnection c, int id_usuario) throws SQLException;
    }

    private final Acesso acesso;
    private final List<Permissao.Item> itens;
    /**
     * Parallel to itens: acoes[i] is the action code for itens.get(i), so both keep the same size
     * and order for the life of the dialog.
     */
    private final char[] acoes;
    final UsuarioCad cad;
    /**
     * Null until setInterfaceDadosExtra is called; each use checks for null.
     */
    private DadosExtra dadosExtra;
    private final DefaultListModel usuarios = new DefaultListModel();
    private final JList lstUsuarios = new JList(usuarios);
    private final JPanel pnlUsuario = new JPanel();
    final JComboBox txtPerfil = new JComboBox();
    final JTable tblPermissao;

    public DlgUsuario(Frame owner, Acesso acesso, Permissao permissao, String sistema, int perfil, String orgao, String login) {
        super(owner, true);
        this.acesso = acesso;
        this.itens = permissao.getItens();
        this.acoes = new char[itens.size()];
        setTitle("Usuários e permissões - " + sistema);
        cad = new UsuarioCad(acesso);

        pnlUsuario.setLayout(new BoxLayout(pnlUsuario, BoxLayout.Y_AXIS));
        pnlUsuario.add(new JScrollPane(lstUsuarios));
        pnlUsuario.add(cad);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("Novo", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lstUsuarios.clearSelection();
                carregarUsuario(null);
            }
        }));
        pnlBotoes.add(botao("Salvar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                salvarUsuario();
            }
        }));
        pnlUsuario.add(pnlBotoes);
        lstUsuarios.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips the events fired while the selection is still moving, and also the null
                // value that clearSelection leaves in Novo, which loads the empty form itself.
                if (!e.getValueIsAdjusting() && lstUsuarios.getSelectedValue() != null) {
                    // Each list entry carries ID_USUARIO as text, which is parsed here into the id
                    // for cad and dadosExtra.
                    carregarUsuario(Integer.valueOf(((CampoValor) lstUsuarios.getSelectedValue()).getId()));
                }
            }
        });

        tblPermissao = new JTable(new ModeloPermissao()) {

            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                // A new combo is built for every edited cell because each row has its own actions:
                // 'Sem acesso' comes first, then the item's action names in their order.
                // setValueAt maps the chosen text back to a code.
                JComboBox combo = new JComboBox();
                combo.addItem("Sem acesso");
                for (Permissao.Acao a : itens.get(row).getAcoes()) {
                    combo.addItem(a.getNome());
                }
                return new DefaultCellEditor(combo);
            }
        };
        tblPermissao.getColumnModel().getColumn(0).setPreferredWidth(320);
        JPanel pnlPerfil = new JPanel(new BorderLayout());
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.add(new JLabel("Perfil:"));
        pnlTopo.add(txtPerfil);
        pnlTopo.add(botao("Novo perfil", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                novoPerfil();
            }
        }));
        pnlPerfil.add(pnlTopo, BorderLayout.NORTH);
        pnlPerfil.add(new JScrollPane(tblPermissao), BorderLayout.CENTER);
        JPanel pnlSalvar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlSalvar.add(botao("Salvar permissões", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                salvarPermissoes();
            }
        }));
        pnlPerfil.add(pnlSalvar, BorderLayout.SOUTH);
        // The listener can also fire while preencherPerfis empties and refills the combo, which is
        // why carregarPermissoes checks for a null selection.
        txtPerfil.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                carregarPermissoes();
            }
        });

        JTabbedPane abas = new JTabbedPane();
        abas.addTab("Usuários", pnlUsuario);
        abas.addTab("Perfis e permissões", pnlPerfil);
        getContentPane().add(abas, BorderLayout.CENTER);
        JPanel pnlFechar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlFechar.add(botao("Fechar", new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));
        getContentPane().add(pnlFechar, BorderLayout.SOUTH);

        // Order matters here. The lists are filled first, then the caller's profile is selected by
        // its id as text. carregarPermissoes then runs once more, so the table matches whatever
        // profile ends up selected, even if no selection event fired.
        preencherUsuarios();
        preencherPerfis();
        Util.selecionarItemCombo(String.valueOf(perfil), txtPerfil);
        carregarPermissoes();
        pack();
        setLocationRelativeTo(owner);
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    /** Painel dos dados do usuário que são do sistema; fica abaixo do formulário do usuário. */
    public void setInterfaceDadosExtra(DadosExtra dadosExtra) {
        this.dadosExtra = dadosExtra;
        dadosExtra.setBorder(BorderFactory.createTitledBorder("Dados do sistema"));
        // Inserts the panel just before the last component, the button row. With the list, cad and
        // the buttons present, the count is 3, so the panel goes to index 2 and the buttons stay
        // at the bottom.
        pnlUsuario.add(dadosExtra, pnlUsuario.getComponentCount() - 1);
        // Loads the data for the user already shown in cad (null when there is none), so the extra
        // panel matches the form.
        dadosExtra.carregar(cad.getIdUsuario());
        pnlUsuario.revalidate();
    }

    private void preencherUsuarios() {
        usuarios.clear();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_USUARIO, LOGIN, NOME FROM USUARIO ORDER BY LOGIN");
        while (q.next()) {
            // Each entry shows "LOGIN - NOME" and keeps ID_USUARIO as its id. The list is rebuilt
            // from scratch, so any selection is lost.
            usuarios.addElement(new CampoValor(q.getString("LOGIN") + " - " + q.getString("NOME"), q.getString("ID_USUARIO")));
        }
    }

    private void preencherPerfis() {
        txtPerfil.removeAllItems();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_PERFIL, NOME FROM USUARIO_PERFIL ORDER BY NOME");
        while (q.next()) {
            txtPerfil.addItem(new CampoValor(q.getString("NOME"), q.getString("ID_PERFIL")));
        }
        // The user form has its own profile combo, and it is refreshed too, so a newly created
        // profile can be assigned at once.
        cad.preencherPerfis();
    }

    private void carregarUsuario(Integer id) {
        cad.carregar(id);
        if (dadosExtra != null) {
            dadosExtra.carregar(id);
        }
    }

    /** Grava o usuário e os dados extras numa transação. */
    void salvarUsuario() {
        EddyConnection c = acesso.novaTransacao();
        try {
            // When validation fails, cad.salvar shows its own message and returns null; the
            // transaction is then rolled back without writing anything.
            Integer id = cad.salvar(c);
            if (id == null) {
                c.rollback();
                return;
            }
            if (dadosExtra != null) {
                dadosExtra.salvar(c, id);
            }
            // Commits only after both the user row and the extra data are written. An SQLException
            // from either one skips the commit and goes to the error message.
            c.commit();
            preencherUsuarios();
            Util.mensagemInformacao("Usuário salvo.");
        } catch (SQLException e) {
            Util.erro("Falha ao salvar o usuário.", e);
        } finally {
            // The connection is closed on every path, including the early return after the
            // rollback.
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void novoPerfil() {
        String nome = JOptionPane.showInputDialog(this, "Nome do perfil:");
        // Cancel returns null and a blank name is refused; either way no key is generated.
        if (nome == null || nome.trim().isEmpty()) {
            return;
        }
        // The key is generated before the insert and reused afterwards to select the new profile.
        int id = acesso.gerarChave("USUARIO_PERFIL", "ID_PERFIL", null);
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("INSERT INTO USUARIO_PERFIL (ID_PERFIL, NOME) VALUES (?, ?)");
            try {
                ps.setInt(1, id);
                // Names are stored trimmed and in upper case, e.g. " gestores " becomes
                // "GESTORES".
                ps.setString(2, nome.trim().toUpperCase());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            Util.erro("Falha ao incluir o perfil.", e);
            // On failure both profile combos are left as they were.
            return;
        }
        preencherPerfis();
        Util.selecionarItemCombo(String.valueOf(id), txtPerfil);
    }

    private int perfilSelecionado() {
        // Precondition: a profile is selected. The combo item's id text is the ID_PERFIL.
        return Integer.parseInt(((CampoValor) txtPerfil.getSelectedItem()).getId());
    }

    private void carregarPermissoes() {
        // Leaves acoes untouched when the combo is empty, as while removeAllItems runs or when no
        // profile exists.
        if (txtPerfil.getSelectedItem() == null) {
            return;
        }
        // Every item starts as 'N', so items with no stored row show 'Sem acesso' and codes from
        // the previous profile never carry over.
        java.util.Arrays.fill(acoes, 'N');
        EddyDataSource.Query q = acesso.newQuery("SELECT CAMINHO, ACAO FROM USUARIO_PERFIL_PERMISSAO WHERE ID_PERFIL = " + perfilSelecionado());
        while (q.next()) {
            // Each stored CAMINHO is compared with every item, so all items sharing that path get
            // the code. Rows whose path matches no item are ignored.
            for (int i = 0; i < itens.size(); i++) {
                if (itens.get(i).getCaminho().equals(q.getString("CAMINHO"))) {
                    // Only the first character of ACAO is kept as the code.
                    acoes[i] = q.getString("ACAO").charAt(0);
                }
            }
        }
        ((AbstractTableModel) tblPermissao.getModel()).fireTableDataChanged();
    }

    /** Troca as permissões gravadas do perfil pelas da tabela. */
    void salvarPermissoes() {
        // Ends a pending cell edit first, so the value still in the combo editor passes through
        // setValueAt into acoes before acoes is read; otherwise the last change would be left out.
        if (tblPermissao.isEditing()) {
            tblPermissao.getCellEditor().stopCellEditing();
        }
        EddyConnection c = acesso.novaTransacao();
        try {
            // Replaces rather than updates: all of the profile's rows are deleted, then rows are
            // inserted only for non-'N' entries. No access is therefore stored as the absence of a
            // row.
            PreparedStatement ps = c.prepareStatement("DELETE FROM USUARIO_PERFIL_PERMISSAO WHERE ID_PERFIL = ?");
            ps.setInt(1, perfilSelecionado());
            ps.executeUpdate();
            ps.close();
            ps = c.prepareStatement("INSERT INTO USUARIO_PERFIL_PERMISSAO (ID_PERFIL, CAMINHO, ACAO) VALUES (?, ?, ?)");
            for (int i = 0; i < itens.size(); i++) {
                if (acoes[i] != 'N') {
                    ps.setInt(1, perfilSelecionado());
                    ps.setString(2, itens.get(i).getCaminho());
                    ps.setString(3, String.valueOf(acoes[i]));
                    ps.executeUpdate();
                }
            }
            ps.close();
            // The delete and the inserts are committed together by this single commit.
            c.commit();
            Util.mensagemInformacao("Permissões salvas. Valem a partir do próximo login dos usuários do perfil.");
        } catch (SQLException e) {
            Util.erro("Falha ao salvar as permissões.", e);
        } finally {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /** Item (recuado pelo nível) e ação permitida ao perfil. */
    private class ModeloPermissao extends AbstractTableModel {

        public int getRowCount() {
            // One row per item, in the order of itens, which is also the index into acoes.
            return itens.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int coluna) {
            return coluna == 0 ? "Item" : "Permissão";
        }

        public Object getValueAt(int linha, int coluna) {
            Permissao.Item item = itens.get(linha);
            if (coluna == 0) {
                StringBuilder sb = new StringBuilder();
                // Indents by six spaces per level, so a level-2 item is preceded by 12 spaces. The
                // text falls back to the path when texto is null or empty.
                for (int i = 0; i < item.getNivel(); i++) {
                    sb.append("      ");
                }
                return sb.append(item.getTexto() == null || item.getTexto().isEmpty() ? item.getCaminho() : item.getTexto()).toString();
            }
            // Looks up the action for the stored code. A null result shows 'Sem acesso', the same
            // first entry the cell editor offers.
            Permissao.Acao a = item.getAcao(acoes[linha]);
            return a == null ? "Sem acesso" : a.getNome();
        }

        @Override
        public boolean isCellEditable(int linha, int coluna) {
            // Only the permission column is editable; the item column is a label.
            return coluna == 1;
        }

        @Override
        public void setValueAt(Object valor, int linha, int coluna) {
            // Starts from 'N', so 'Sem acesso' or a name that matches no action means no access.
            // The loop does not stop at a match, so if two actions share a name, the last one's
            // code wins.
            acoes[linha] = 'N';
            for (Permissao.Acao a : itens.get(linha).getAcoes()) {
                if (a.getNome().equals(valor)) {
                    acoes[linha] = a.getCodigo();
                }
            }
            fireTableCellUpdated(linha, coluna);
        }
    }
}
