/*
 * Drives the user dialog against a test database and checks what it stores for profile 3001 and
 * for user OPERADOR3B. The first test builds a small menu bar and a panel whose component names
 * serve as permission paths. It picks actions in the dialog's permission table and saves them,
 * then reads them back through a FontePermissaoPadrao to hide what the profile does not allow. The
 * second test saves a user twice, once with a wrong confirmation and once with a matching one,
 * then checks the stored password and the administrator flag. Each test first deletes and
 * recreates the profile row, so a rerun starts from the same data.
 */
package eddydata.usuario.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import comum.cadastro.UsuarioAdministracaoCad;

import eddydata.FontePermissaoPadrao;
import eddydata.Permissao;
import eddydata.UsuarioPermissao;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.Test;

import teste.Banco;
import teste.Dialogos;

/** Users and profile permissions (profile and user 3001). */
public class PermissaoTest {

    /**
     * Sets the component name to its text before adding it, because permission paths are built
     * from names; returns the same item so a submenu can be built up in one expression.
     */
    private static <T extends JMenuItem> T item(JMenu menu, T item) {
        item.setName(item.getText());
        menu.add(item);
        return item;
    }

    /**
     * Permissions set in DlgUsuario for a profile hide, for its non-administrator user, the menu
     * items and main-window links the profile doesn't allow, keep the allowed ones, and the
     * sub-commitment item answers 'C' (consultation) as chosen.
     */
    @Test
    public void perfilEscondeOQueNaoPermite() throws Exception {
        Acesso a = Banco.acesso();
        Dialogos.iniciar();
        // Removes the permissions and the profile left by an earlier run before recreating profile
        // 3001, so the saved choices below are the only ones present.
        Banco.executar("DELETE FROM USUARIO_PERFIL_PERMISSAO WHERE ID_PERFIL = 3001", "DELETE FROM USUARIO_PERFIL WHERE ID_PERFIL = 3001",
                "INSERT INTO USUARIO_PERFIL (ID_PERFIL, NOME) VALUES (3001, 'OPERADOR')");
        JMenuBar barra = new JMenuBar();
        JMenu movimento = new JMenu("Movimento");
        // The top menus get names that differ from their captions, so the path starts with
        // MOVIMENTO and not with the visible text.
        movimento.setName("MOVIMENTO");
        JMenu empenho = item(movimento, new JMenu("EMPENHO"));
        JMenuItem orcamentario = item(empenho, new JMenuItem("EMPENHO_ORCAMENTARIO"));
        item(empenho, new JMenuItem("SUB_EMPENHO"));
        JMenu configurar = new JMenu("Manutenção");
        configurar.setName("CONFIGURAR");
        JMenuItem parametro = item(configurar, new JMenuItem("PARAMETRO"));
        barra.add(movimento);
        barra.add(configurar);
        JPanel janela = new JPanel();
        JLabel labSubEmpenho = new JLabel("Sub-empenhos");
        // Each label is named after a menu item, so aplicarEstruturaComponentes can tie this
        // main-window link to that item's permission.
        labSubEmpenho.setName("SUB_EMPENHO");
        JLabel labParametro = new JLabel("Parâmetros");
        labParametro.setName("PARAMETRO");
        janela.add(labSubEmpenho);
        janela.add(labParametro);

        UsuarioPermissao permissao = new UsuarioPermissao(false, a);
        // Builds the permission items from the menu bar's names, which gives paths such as
        // "MOVIMENTO, EMPENHO, SUB_EMPENHO".
        permissao.criarEstrutura(barra);
        Permissao.Item sub = permissao.getPermissao().getItem("MOVIMENTO, EMPENHO, SUB_EMPENHO");
        // The 'C' action must be added before DlgUsuario is built, so the table can offer
        // "Consulta" for this row.
        sub.addAcao('C', "Consulta", sub.getAcao('S'));
        DlgUsuario dlg = new DlgUsuario(null, a, permissao.getPermissao(), "CONTABIL", 3001, "020000", "ADMIN");
        java.util.List<Permissao.Item> itens = permissao.getPermissao().getItens();
        // Rows of tblPermissao follow the order of getItens, so index i is that item's row and
        // column 1 holds the chosen action label; rows not touched here, such as PARAMETRO, keep
        // their default.
        for (int i = 0; i < itens.size(); i++) {
            String caminho = itens.get(i).getCaminho();
            if (caminho.endsWith("EMPENHO_ORCAMENTARIO")) {
                dlg.tblPermissao.setValueAt("Acesso", i, 1);
            } else if (caminho.endsWith("SUB_EMPENHO")) {
                dlg.tblPermissao.setValueAt("Consulta", i, 1);
            }
        }
        dlg.salvarPermissoes();
        dlg.dispose();

        // After the save, permissions come from what is stored for profile 3001, not from the
        // dialog.
        permissao.setFontePermissao(new FontePermissaoPadrao(a, 3001));
        // Panel components are linked to the structure before aplicarPermissoes runs, so the
        // labels are hidden or shown together with their menu items.
        permissao.aplicarEstruturaComponentes(janela);
        permissao.aplicarPermissoes();
        assertFalse(parametro.isVisible());
        // The Manutenção menu is expected hidden as well, because its only item, PARAMETRO, is not
        // allowed.
        assertFalse(configurar.isVisible());
        assertFalse(labParametro.isVisible());
        assertTrue(movimento.isVisible());
        assertTrue(orcamentario.isVisible());
        assertTrue(labSubEmpenho.isVisible());
        // The stored action for the sub-commitment item must be the 'C' chosen in the table, not
        // merely visibility.
        assertEquals('C', permissao.getFontePermissao().obterPermissao("MOVIMENTO, EMPENHO, SUB_EMPENHO"));
    }

    /** A user saved in DlgUsuario gets a salted password digest, the profile and the administrator flag of the contábil panel. */
    @Test
    public void usuarioSalvoComSenhaEAdministrador() throws Exception {
        Acesso a = Banco.acesso();
        Dialogos.iniciar();
        // The login is typed in lower case but looked up as OPERADOR3B, so the tests expect it
        // stored in upper case.
        Banco.executar("DELETE FROM USUARIO WHERE LOGIN = 'OPERADOR3B'", "DELETE FROM USUARIO_PERFIL WHERE ID_PERFIL = 3001",
                "INSERT INTO USUARIO_PERFIL (ID_PERFIL, NOME) VALUES (3001, 'OPERADOR')");
        DlgUsuario dlg = new DlgUsuario(null, a, new Permissao(), "CONTABIL", 1, "020000", "ADMIN");
        UsuarioAdministracaoCad extra = new UsuarioAdministracaoCad(a, 2026, "020000");
        dlg.setInterfaceDadosExtra(extra);
        UsuarioCad cad = dlg.cad;
        cad.txtLogin.setText("operador3b");
        cad.txtNome.setText("Operador B");
        cad.txtSenha.setText("abc");
        cad.txtConfirmacao.setText("abd");
        // Password "abc" and confirmation "abd" differ, so this save must not insert a row.
        dlg.salvarUsuario();
        assertEquals(0, a.nItens("USUARIO", "LOGIN = 'OPERADOR3B'"));
        cad.txtConfirmacao.setText("abc");
        ((javax.swing.JCheckBox) extra.getComponent(0)).setSelected(true);
        dlg.salvarUsuario();
        dlg.dispose();
        String senha = a.getPrimeiroValorStr(a.getEddyConexao(), "SELECT SENHA FROM USUARIO WHERE LOGIN = 'OPERADOR3B'");
        // The stored value must differ from the plain digest of "abc" yet still match "abc" and
        // not "abd" through senhaConfere, which shows a salt is mixed in.
        assertFalse(senha.equals(UsuarioCad.resumoSenha("abc")));
        assertTrue(UsuarioCad.senhaConfere("abc", senha) && !UsuarioCad.senhaConfere("abd", senha));
        assertEquals("S", a.getPrimeiroValorStr(a.getEddyConexao(), "SELECT ADMINISTRADOR FROM USUARIO WHERE LOGIN = 'OPERADOR3B'"));
    }
}
