package teste;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** Acha componentes numa tela aberta e clica nos links, como o usuário. */
public class Telas {

    /** O primeiro componente da classe dada dentro do contêiner (busca em profundidade). */
    public static <T> T achar(Container c, Class<T> classe) {
        for (Component f : c.getComponents()) {
            if (classe.isInstance(f)) {
                return classe.cast(f);
            }
            if (f instanceof Container) {
                T t = achar((Container) f, classe);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void clicar(Component link) {
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    /** Seleciona na grade da tela a linha cuja coluna tem o valor dado; false se não há. */
    public static boolean selecionar(Container tela, int coluna, Object valor) {
        JTable t = achar(tela, JTable.class);
        for (int i = 0; i < t.getRowCount(); i++) {
            if (String.valueOf(t.getValueAt(i, coluna)).equals(String.valueOf(valor))) {
                t.setRowSelectionInterval(i, i);
                return true;
            }
        }
        return false;
    }
}
