package teste;

import javax.swing.JComboBox;

/** Picks the combo item whose text starts with the given prefix. */
public class Combo {

    public static void selecionar(JComboBox combo, String inicio) {
        int i = indice(combo, inicio);
        if (i < 0) {
            throw new AssertionError("item " + inicio + " ausente");
        }
        combo.setSelectedIndex(i);
    }

    /** Index of the first item whose text starts with the prefix, or -1 when the combo offers none. */
    public static int indice(JComboBox combo, String inicio) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).toString().startsWith(inicio)) {
                return i;
            }
        }
        return -1;
    }
}
