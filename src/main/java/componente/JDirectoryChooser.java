package componente;

import javax.swing.JFileChooser;

/** Seletor de pastas (só diretórios), aberto na pasta dada. */
public class JDirectoryChooser extends JFileChooser {

    public JDirectoryChooser(String pasta) {
        super(pasta);
        setFileSelectionMode(DIRECTORIES_ONLY);
        setAcceptAllFileFilterUsed(false);
    }
}
