package componente;

import javax.swing.DefaultListModel;

/** Lista de textos exibida pelo DlgLista. */
public class EddyListModel extends DefaultListModel<String> {
}
