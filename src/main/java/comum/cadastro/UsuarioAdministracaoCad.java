/*
 * Adds an administrator checkbox to the user dialog; it is read from and written to
 * USUARIO.ADMINISTRADOR as S or N.
 */
package comum.cadastro;

import componente.Acesso;
import componente.EddyConnection;

import eddydata.usuario.v2.DlgUsuario;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JCheckBox;

/**
 * Dados do usuário que são da contabilidade, no cadastro de usuários: se ele é administrador
 * (USUARIO.ADMINISTRADOR; o administrador não tem os menus limitados pelas permissões do perfil).
 */
public class UsuarioAdministracaoCad extends DlgUsuario.DadosExtra {

    private final Acesso acesso;
    final JCheckBox chkAdministrador = new JCheckBox("Administrador do sistema (sem limite de permissões)");

    public UsuarioAdministracaoCad(Acesso acesso, int exercicio, String orgao) {
        super();
        this.acesso = acesso;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(chkAdministrador);
    }

    @Override
    public void carregar(Integer id_usuario) {
        // A null id leaves the box unchecked. Only a stored value of exactly "S" checks it, so
        // "N", null or any other value reads as not administrator.
        chkAdministrador.setSelected(id_usuario != null && "S".equals(acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT ADMINISTRADOR FROM USUARIO WHERE ID_USUARIO = " + id_usuario)));
    }

    @Override
    public void salvar(EddyConnection c, int id_usuario) throws SQLException {
        // Writes through the connection handed in by the dialog: S when checked, N otherwise.
        PreparedStatement ps = c.prepareStatement("UPDATE USUARIO SET ADMINISTRADOR = ? WHERE ID_USUARIO = ?");
        ps.setString(1, chkAdministrador.isSelected() ? "S" : "N");
        ps.setInt(2, id_usuario);
        ps.executeUpdate();
        ps.close();
    }
}
