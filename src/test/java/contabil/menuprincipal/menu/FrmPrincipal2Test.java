/*
 * Checks, with JUnit, the menu bar FrmPrincipal2 builds from a login. The administrator gets the
 * five top menus, the SUB_EMPENHO item and the labFornecedor12 link. A non-administrator on
 * profile 3002 gets only what that profile's permission rows allow. Both helpers find components
 * by their name, not their text, and the second test changes shared Global state and logs in again
 * before ending.
 */
package contabil.menuprincipal.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import teste.Banco;
import teste.Dialogos;

/** The main window as the login leaves it: its menus, and a profile's permissions on menus and links. */
public class FrmPrincipal2Test {

    /**
     * Linear search of the top-level menus by getName(). It returns null when no menu has that
     * name, so a missing menu surfaces in the caller as a failed assertion or a
     * NullPointerException.
     */
    private static JMenu menu(JMenuBar barra, String nome) {
        for (int i = 0; i < barra.getMenuCount(); i++) {
            if (nome.equals(barra.getMenu(i).getName())) {
                return barra.getMenu(i);
            }
        }
        return null;
    }

    /**
     * JMenu.getItem gives null for separators, hence the null check before comparing names. Only
     * direct children are searched, not nested submenus.
     */
    private static JMenuItem item(JMenu menu, String nome) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && nome.equals(menu.getItem(i).getName())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void administradorVeTodosOsMenus() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        FrmPrincipal2 frm = new FrmPrincipal2(acesso);
        JMenuBar barra = frm.getJMenuBar();
        for (String nome : new String[]{"CADASTRO", "MOVIMENTO", "CONSULTA", "RELATORIO", "CONFIGURAR"}) {
            assertNotNull(nome, menu(barra, nome));
        }
        // EMPENHO is itself a submenu, so it is cast to JMenu to look inside it.
        JMenu empenho = (JMenu) item(menu(barra, "MOVIMENTO"), "EMPENHO");
        assertNotNull(item(empenho, "SUB_EMPENHO"));
        assertTrue(frm.labFornecedor12.isVisible());
        frm.dispose();
    }

    @Test
    public void perfilSemPagamentoEscondeOMenuEOLink() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        // Leaves profile 3002 with a single permission row, the path down to EMPENHO_ORCAMENTARIO,
        // so every other menu and link has no grant.
        Banco.executar("DELETE FROM USUARIO_PERFIL_PERMISSAO WHERE ID_PERFIL = 3002",
                "INSERT INTO USUARIO_PERFIL_PERMISSAO (ID_PERFIL, CAMINHO, ACAO) VALUES (3002, 'MOVIMENTO, EMPENHO, EMPENHO_ORCAMENTARIO', 'S')");
        // With the administrator flag still set, the form would not be limited by the profile's
        // permissions.
        Global.administrador = false;
        Global.Usuario.perfil = 3002;
        try {
            FrmPrincipal2 frm = new FrmPrincipal2(acesso);
            JMenuBar barra = frm.getJMenuBar();
            assertTrue(menu(barra, "MOVIMENTO").isVisible());
            assertTrue(frm.labFornecedor.isVisible());
            assertFalse(frm.labFornecedor12.isVisible());
            assertFalse(item(menu(barra, "MOVIMENTO"), "PAGAMENTO").isVisible());
            assertFalse(menu(barra, "CONFIGURAR").isVisible());
            frm.dispose();
        } finally {
            // Runs even when an assertion fails, so later tests do not inherit profile 3002. The
            // check after the block confirms the login put profile 1 back.
            Banco.acesso();
        }
        assertEquals(1, Global.Usuario.perfil);
    }
}
