/*
 * Starts the application. main loads acesso.ini, sets the system look and feel when it can, and
 * hands control to exibirLogin on the Swing event thread. exibirLogin stores the properties and
 * partner in Global, opens the database Acesso and shows the modal DlgLogin. Only a successful
 * login opens FrmPrincipal2; otherwise the connection is closed and the process exits. DlgLogin
 * gathers the inputs and calls entrar, which checks the user first, then the organ, and only after
 * both fills exercise, work month and parameters. The user fields in Global are written before the
 * organ is checked.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Propriedades;
import componente.Util;

import contabil.menuprincipal.menu.FrmPrincipal2;

import eddydata.usuario.v2.UsuarioCad;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Início do sistema: lê o acesso.ini, pede o login (usuário, senha, exercício e órgão), preenche o
 * Global e abre a tela principal.
 */
public class Main {

    public static void main(String[] args) {
        final Propriedades propriedades = new Propriedades("acesso.ini");
        try {
            propriedades.carregar();
        } catch (IOException e) {
            Util.erro("Não foi possível ler o arquivo de configuração acesso.ini.", e);
            // Stops with status 1 before any window opens, because the Acesso built later needs
            // these properties.
            System.exit(1);
        }
        try {
            // A failure only leaves the default look and feel, hence the empty catch.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // fica a aparência padrão
        }
        // Building and showing the Swing windows is deferred to the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                exibirLogin(propriedades);
            }
        });
    }

    /** Mostra o login; entrando, abre a tela principal, cancelando, encerra o sistema. */
    public static void exibirLogin(Propriedades propriedades) {
        Global.propriedades = propriedades;
        String parceiro = propriedades.getProperty("parceiro");
        // A missing or blank "parceiro" gives a Parceiro with null. Otherwise the trimmed text
        // must match an enum constant exactly, or valueOf throws IllegalArgumentException.
        Global.parceiro = new componente.Parceiro(parceiro == null || parceiro.trim().isEmpty() ? null
                : componente.Parceiro.Parceiria.valueOf(parceiro.trim()));
        Acesso acesso;
        try {
            acesso = new Acesso(propriedades);
        } catch (RuntimeException e) {
            Util.erro("Não foi possível conectar ao banco de dados.", e);
            System.exit(1);
            // The return after System.exit lets the compiler treat acesso as assigned below.
            return;
        }
        DlgLogin dlg = new DlgLogin(acesso);
        // The dialog is modal (owner null, modal true), so this call blocks until it is disposed.
        dlg.setVisible(true);
        // entrou becomes true only after entrar returned null. Cancelar or closing the window
        // leaves it false.
        if (!dlg.entrou) {
            acesso.desconectar();
            System.exit(0);
        }
        FrmPrincipal2 frm = new FrmPrincipal2(acesso);
        Global.principal = frm;
        frm.setVisible(true);
    }

    /**
     * Confere usuário e senha na tabela USUARIO e, conferindo, preenche o Global com o usuário,
     * o exercício, o órgão, o mês de trabalho e os parâmetros. Devolve a mensagem do problema, ou
     * null quando entrou.
     */
    static String entrar(Acesso acesso, String login, String senha, int exercicio, String orgao) throws SQLException {
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                "SELECT NOME, ID_PERFIL, ADMINISTRADOR, SENHA FROM USUARIO WHERE LOGIN = ? AND ATIVO = 'S'");
        // The login is trimmed and upper-cased, so " abc " is looked up as "ABC". The same form is
        // stored in Global.Usuario.login.
        ps.setString(1, login.trim().toUpperCase());
        ResultSet rs = ps.executeQuery();
        try {
            boolean confere = false;
            // Tries each active row with this login until a stored password matches. The cursor
            // stays on the matching row, which the lines below read. With no rows, confere stays
            // false.
            while (!confere && rs.next()) {
                confere = UsuarioCad.senhaConfere(senha, rs.getString(4));
            }
            if (!confere) {
                return "Usuário ou senha inválidos.";
            }
            Global.Usuario.login = login.trim().toUpperCase();
            Global.Usuario.nome = rs.getString(1);
            Global.Usuario.perfil = rs.getInt(2);
            Global.administrador = "S".equals(rs.getString(3));
        } finally {
            // Closing the statement also closes its result set under JDBC, on both the early
            // return and the normal path.
            ps.close();
        }
        ps = acesso.getEddyConexao().prepareStatement("SELECT NOME, UF FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?");
        ps.setString(1, orgao);
        rs = ps.executeQuery();
        try {
            if (!rs.next()) {
                return "Órgão não cadastrado.";
            }
            Global.Orgao.id = orgao;
            Global.Orgao.nome = rs.getString(1);
            Global.Orgao.uf = Util.extrairStr(rs.getString(2)).trim();
            Global.entidade = Global.Orgao.nome;
        } finally {
            ps.close();
        }
        Global.gAcesso = acesso;
        Global.exercicio = exercicio;
        Calendar hoje = Calendar.getInstance();
        int ano = hoje.get(Calendar.YEAR);
        Global.Competencia.ano = exercicio;
        // Work month: the current month when the exercise is the current year, 12 for a past
        // exercise, 1 for a future one. For example, the exercise before the current year gives
        // 12.
        Global.Competencia.mes = (byte) (exercicio == ano ? hoje.get(Calendar.MONTH) + 1 : exercicio < ano ? 12 : 1);
        // Parameters are loaded only after user, organ and exercise were accepted and stored.
        DlgParametro.carregarParametros(acesso);
        return null;
    }

    /** Janela de login. */
    private static class DlgLogin extends HotkeyDialog {

        private final Acesso acesso;
        private final JTextField txtLogin = new JTextField(12);
        private final JPasswordField txtSenha = new JPasswordField(12);
        private final JComboBox txtExercicio = new JComboBox();
        private final JComboBox txtOrgao = new JComboBox();
        /**
         * Read by exibirLogin after the modal dialog returns.
         */
        private boolean entrou;

        DlgLogin(Acesso acesso) {
            super(null, true);
            this.acesso = acesso;
            setTitle("Acme Contabilidade - Login");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Exercises are listed newest first, so the most recent one is selected by default.
            EddyDataSource.Query q = acesso.newQuery("SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC");
            while (q.next()) {
                txtExercicio.addItem(q.getString(1));
            }
            q = acesso.newQuery("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO");
            while (q.next()) {
                // The label shows the code masked as ##.##.## plus the name, while the raw
                // ID_ORGAO is kept as the value passed to entrar.
                txtOrgao.addItem(new CampoValor(Util.mascarar("##.##.##", q.getString(1)) + " - " + q.getString(2), q.getString(1)));
            }
            JPanel pnl = new JPanel(new GridLayout(5, 2, 6, 6));
            pnl.setBorder(new EmptyBorder(12, 12, 12, 12));
            pnl.add(new JLabel("Usuário:"));
            pnl.add(txtLogin);
            pnl.add(new JLabel("Senha:"));
            pnl.add(txtSenha);
            pnl.add(new JLabel("Exercício:"));
            pnl.add(txtExercicio);
            pnl.add(new JLabel("Órgão:"));
            pnl.add(txtOrgao);
            JButton btnEntrar = new JButton("Entrar");
            JButton btnCancelar = new JButton("Cancelar");
            pnl.add(btnEntrar);
            pnl.add(btnCancelar);
            btnEntrar.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    entrar();
                }
            });
            btnCancelar.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            // Enter in any field triggers Entrar.
            getRootPane().setDefaultButton(btnEntrar);
            getContentPane().add(pnl);
            pack();
            setLocationRelativeTo(null);
        }

        private void entrar() {
            // Both combos are empty when the tables have no rows; entrar needs a value from each.
            if (txtExercicio.getSelectedItem() == null || txtOrgao.getSelectedItem() == null) {
                Util.mensagemAlerta("Não há exercício ou órgão cadastrado.");
                return;
            }
            try {
                String problema = Main.entrar(acesso, txtLogin.getText(), new String(txtSenha.getPassword()),
                        Integer.parseInt(txtExercicio.getSelectedItem().toString()),
                        ((CampoValor) txtOrgao.getSelectedItem()).getId());
                if (problema != null) {
                    Util.mensagemAlerta(problema);
                    // On rejection only the password is cleared and the dialog stays open for
                    // another try.
                    txtSenha.setText("");
                    txtSenha.requestFocus();
                    return;
                }
                entrou = true;
                dispose();
            } catch (SQLException e) {
                // A database failure keeps the dialog open with entrou still false.
                Util.erro("Falha ao entrar no sistema.", e);
            }
        }
    }
}
