package teste;

import javax.swing.JComboBox;

/** Picks the combo item whose text starts with the given prefix. */
public class Combo {

    public static void selecionar(JComboBox combo, String inicio) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).toString().startsWith(inicio)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("item " + inicio + " ausente");
    }
}
