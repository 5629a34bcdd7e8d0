package eddydata;

import componente.Acesso;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Permissões do usuário na tela principal: a árvore (Permissao) montada dos menus com nome, os
 * componentes da tela ligados aos itens de mesmo nome e a fonte que diz o que o perfil pode.
 * aplicarPermissoes esconde (ou, com desabilitar, desabilita) o que o perfil não permite.
 */
public class UsuarioPermissao {

    private final boolean desabilitar;
    private final Permissao permissao = new Permissao();
    private FontePermissaoPadrao fontePermissao;

    /** acesso: o banco do sistema (a fonte das permissões do perfil é dada por setFontePermissao). */
    public UsuarioPermissao(boolean desabilitar, Acesso acesso) {
        this.desabilitar = desabilitar;
    }

    public Permissao getPermissao() {
        return permissao;
    }

    public FontePermissaoPadrao getFontePermissao() {
        return fontePermissao;
    }

    public void setFontePermissao(FontePermissaoPadrao fontePermissao) {
        this.fontePermissao = fontePermissao;
    }

    /** Um item por menu e item de menu com nome da barra, na ordem dela. */
    public void criarEstrutura(JMenuBar barra) {
        for (int i = 0; i < barra.getMenuCount(); i++) {
            criarEstrutura(null, barra.getMenu(i));
        }
    }

    private void criarEstrutura(Permissao.Item pai, JMenuItem menu) {
        if (menu == null) {
            return;
        }
        Permissao.Item item = pai;
        if (menu.getName() != null) {
            item = permissao.addItem(pai, menu.getName(), menu.getText());
            item.getComponentes().add(menu);
        }
        if (menu instanceof JMenu) {
            for (Component c : ((JMenu) menu).getMenuComponents()) {
                if (c instanceof JMenuItem) {
                    criarEstrutura(item, (JMenuItem) c);
                }
            }
        }
    }

    /**
     * Liga aos itens da árvore os componentes com nome da janela (fora da barra de menus): cada
     * um ao item cujo último nome do caminho é o seu (os atalhos da tela principal têm o nome do
     * item de menu que abre a mesma tela).
     */
    public void aplicarEstruturaComponentes(Container janela) {
        Map<String, List<Permissao.Item>> porNome = new HashMap<String, List<Permissao.Item>>();
        for (Permissao.Item item : permissao.getItens()) {
            String nome = item.getCaminho().substring(item.getCaminho().lastIndexOf(", ") + 1).trim();
            if (!porNome.containsKey(nome)) {
                porNome.put(nome, new ArrayList<Permissao.Item>());
            }
            porNome.get(nome).add(item);
        }
        ligar(janela, porNome);
    }

    private void ligar(Container c, Map<String, List<Permissao.Item>> porNome) {
        for (Component f : c.getComponents()) {
            if (f instanceof JMenuBar) {
                continue;
            }
            if (f.getName() != null && porNome.containsKey(f.getName())) {
                for (Permissao.Item item : porNome.get(f.getName())) {
                    item.getComponentes().add(f);
                }
            }
            if (f instanceof Container) {
                ligar((Container) f, porNome);
            }
        }
    }

    /** Esconde ou desabilita os componentes dos itens que o perfil não permite. */
    public void aplicarPermissoes() {
        for (Permissao.Item item : permissao.getItens()) {
            boolean permitido = permitido(item);
            for (Component c : item.getComponentes()) {
                if (!permitido) {
                    if (desabilitar) {
                        c.setEnabled(false);
                    } else {
                        c.setVisible(false);
                    }
                }
            }
        }
    }

    /** O perfil tem alguma ação no item ou em algum item abaixo dele. */
    private boolean permitido(Permissao.Item item) {
        if (fontePermissao != null && fontePermissao.obterPermissao(item.getCaminho()) != 'N') {
            return true;
        }
        for (Permissao.Item filho : item.getFilhos()) {
            if (permitido(filho)) {
                return true;
            }
        }
        return false;
    }
}
