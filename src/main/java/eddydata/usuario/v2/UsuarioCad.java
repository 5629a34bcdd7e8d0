/*
 * Provides the user form used inside DlgUsuario and by alterarCadastroUsuario, plus static helpers
 * that encode and check USUARIO.SENHA values. carregar fills the fields from a USUARIO row, or
 * clears them, and remembers id_usuario. salvar validates the fields, writes the row through the
 * given connection, and stores the password only when one was typed. New passwords are written in
 * the PBKDF2 form of guardarSenha, while senhaConfere also accepts the SHA-256 hex form of
 * resumoSenha.
 */
package eddydata.usuario.v2;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import java.awt.Frame;
import java.awt.GridLayout;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Formulário de um usuário (tabela USUARIO): login, nome, senha (gravada por guardarSenha),
 * perfil e ativo. Usado pelo DlgUsuario e, para o próprio usuário mudar nome e
 * senha, por alterarCadastroUsuario.
 */
public class UsuarioCad extends JPanel {

    private final Acesso acesso;
    /**
     * Null while the form holds a new user. salvar sets it after the first successful save, so
     * later saves update the same row.
     */
    private Integer id_usuario;
    final JTextField txtLogin = new JTextField(15);
    final JTextField txtNome = new JTextField(25);
    final JPasswordField txtSenha = new JPasswordField(15);
    final JPasswordField txtConfirmacao = new JPasswordField(15);
    final JComboBox txtPerfil = new JComboBox();
    final JCheckBox chkAtivo = new JCheckBox("Ativo", true);

    public UsuarioCad(Acesso acesso) {
        super(new GridLayout(0, 2, 4, 4));
        this.acesso = acesso;
        add(new JLabel("Login:"));
        add(txtLogin);
        add(new JLabel("Nome:"));
        add(txtNome);
        add(new JLabel("Senha (em branco mantém):"));
        add(txtSenha);
        add(new JLabel("Confirmação da senha:"));
        add(txtConfirmacao);
        add(new JLabel("Perfil:"));
        add(txtPerfil);
        // The empty label keeps the checkbox in the field column of the two-column grid.
        add(new JLabel());
        add(chkAtivo);
        preencherPerfis();
    }

    /**
     * Also called by DlgUsuario after a profile is created; the combo is refilled from scratch.
     */
    void preencherPerfis() {
        txtPerfil.removeAllItems();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_PERFIL, NOME FROM USUARIO_PERFIL ORDER BY NOME");
        while (q.next()) {
            txtPerfil.addItem(new CampoValor(q.getString("NOME"), q.getString("ID_PERFIL")));
        }
    }

    /** Resumo SHA-256 (hexadecimal) da senha, a forma de USUARIO.SENHA das senhas gravadas antes de guardarSenha. */
    public static String resumoSenha(String senha) {
        try {
            StringBuilder sb = new StringBuilder();
            // Two lower-case hex digits per byte, so the 32-byte digest gives 64 characters.
            // senhaConfere compares this text byte for byte, so a stored value in upper-case hex
            // would not match.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(senha.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Valor de USUARIO.SENHA para a senha: PBKDF2 com sal aleatório, "pbkdf2$iterações$sal$resumo" (Base64). */
    public static String guardarSenha(String senha) {
        byte[] sal = new byte[16];
        // Sixteen random bytes of salt, new on every call, so the same password is stored
        // differently each time.
        new SecureRandom().nextBytes(sal);
        // Produces four '$'-separated fields: "pbkdf2", 120000, 24 Base64 characters of salt and
        // 44 of the 32-byte hash. The standard Base64 alphabet has no '$', so senhaConfere can
        // split on it.
        return "pbkdf2$120000$" + Base64.getEncoder().encodeToString(sal) + "$" + Base64.getEncoder().encodeToString(pbkdf2(senha, sal, 120000));
    }

    /** Se a senha confere com o valor de USUARIO.SENHA, na forma de guardarSenha ou na de resumoSenha. */
    public static boolean senhaConfere(String senha, String gravada) {
        // A null stored value gives no parts and falls through to the last line, which returns
        // false.
        String[] p = gravada == null ? new String[0] : gravada.split("\\$");
        if (p.length == 4 && p[0].equals("pbkdf2")) {
            // Salt and iteration count come from the stored value, so values written with an
            // earlier count stay checkable. MessageDigest.isEqual compares without stopping at the
            // first differing byte.
            return MessageDigest.isEqual(Base64.getDecoder().decode(p[3]), pbkdf2(senha, Base64.getDecoder().decode(p[2]), Integer.parseInt(p[1])));
        }
        // Any value not in the PBKDF2 form is compared as a resumoSenha hex digest.
        return gravada != null && MessageDigest.isEqual(gravada.getBytes(StandardCharsets.UTF_8), resumoSenha(senha).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] pbkdf2(String senha, byte[] sal, int iteracoes) {
        try {
            // Asks for a 256-bit derived key, which is 32 bytes.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(senha.toCharArray(), sal, iteracoes, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mostra o usuário dado; null limpa o formulário para um novo. */
    void carregar(Integer id_usuario) {
        this.id_usuario = id_usuario;
        // The password fields are cleared on every load, so saving without typing a password keeps
        // the stored one.
        txtSenha.setText("");
        txtConfirmacao.setText("");
        if (id_usuario == null) {
            txtLogin.setText("");
            txtNome.setText("");
            // A new user starts out active; the profile combo keeps its current choice.
            chkAtivo.setSelected(true);
            return;
        }
        EddyDataSource.Query q = acesso.newQuery("SELECT LOGIN, NOME, ID_PERFIL, ATIVO FROM USUARIO WHERE ID_USUARIO = " + id_usuario);
        if (q.next()) {
            txtLogin.setText(q.getString("LOGIN"));
            txtNome.setText(q.getString("NOME"));
            Util.selecionarItemCombo(q.getString("ID_PERFIL"), txtPerfil);
            // Any ATIVO other than "N", including null, shows as active.
            chkAtivo.setSelected(!"N".equals(q.getString("ATIVO")));
        }
    }

    Integer getIdUsuario() {
        return id_usuario;
    }

    /**
     * Grava o formulário (inclui quando é novo) na conexão dada e devolve o ID_USUARIO, ou null
     * com a mensagem do que falta.
     */
    Integer salvar(EddyConnection c) throws SQLException {
        // Logins are stored trimmed and in upper case.
        String login = txtLogin.getText().trim().toUpperCase();
        String senha = new String(txtSenha.getPassword());
        if (login.isEmpty() || txtNome.getText().trim().isEmpty() || txtPerfil.getSelectedItem() == null) {
            Util.mensagemAlerta("Informe o login, o nome e o perfil.");
            return null;
        }
        // The two password fields must match. A blank password is allowed only for an existing
        // user, where it means the stored one is kept.
        if (!senha.equals(new String(txtConfirmacao.getPassword())) || id_usuario == null && senha.isEmpty()) {
            Util.mensagemAlerta("Informe a senha e a mesma senha na confirmação.");
            return null;
        }
        // Only a new user gets a generated key.
        int id = id_usuario == null ? acesso.gerarChave("USUARIO", "ID_USUARIO", null) : id_usuario;
        // UPDATE OR INSERT ... MATCHING (ID_USUARIO) updates the row with that id or inserts it,
        // so one statement covers both cases. SENHA is not part of it.
        PreparedStatement ps = c.prepareStatement("UPDATE OR INSERT INTO USUARIO (ID_USUARIO, LOGIN, NOME, ID_PERFIL, ATIVO) "
                + "VALUES (?, ?, ?, ?, ?) MATCHING (ID_USUARIO)");
        try {
            ps.setInt(1, id);
            ps.setString(2, login);
            ps.setString(3, txtNome.getText().trim());
            ps.setInt(4, Integer.parseInt(((CampoValor) txtPerfil.getSelectedItem()).getId()));
            ps.setString(5, chkAtivo.isSelected() ? "S" : "N");
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        // Skipped when the password is blank, so the stored value is kept.
        if (!senha.isEmpty()) {
            ps = c.prepareStatement("UPDATE USUARIO SET SENHA = ? WHERE ID_USUARIO = ?");
            try {
                ps.setString(1, guardarSenha(senha));
                ps.setInt(2, id);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
        // Set only after both statements have succeeded.
        id_usuario = id;
        return id;
    }

    /**
     * O próprio usuário muda seu nome e sua senha (login, perfil e situação ficam como estão).
     */
    public static void alterarCadastroUsuario(Frame owner, Acesso acesso, String sistema, String orgao, Integer id_usuario, int perfil) {
        UsuarioCad cad = new UsuarioCad(acesso);
        cad.carregar(id_usuario);
        // Login, profile and active are locked but still written by salvar, using the values
        // carregar loaded, so they stay as they were.
        cad.txtLogin.setEditable(false);
        cad.txtPerfil.setEnabled(false);
        cad.chkAtivo.setEnabled(false);
        // Reopens the dialog after a validation failure, keeping what was typed in the same panel.
        // Any answer other than OK ends the loop without saving.
        while (JOptionPane.showConfirmDialog(owner, cad, "Cadastro do usuário - " + sistema, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                if (cad.salvar(acesso.getEddyConexao()) != null) {
                    Util.mensagemInformacao("Cadastro alterado.");
                    return;
                }
            } catch (SQLException e) {
                Util.erro("Falha ao salvar o usuário.", e);
                return;
            }
        }
    }
}
