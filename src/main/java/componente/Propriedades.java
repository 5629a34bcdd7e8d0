/*
 * Keeps key=value properties tied to one file path: carregar reads the pairs from that file, and
 * salvar writes every held pair back to the same path.
 */
package componente;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Arquivo de configuração (chave=valor) do sistema, como o acesso.ini da pasta de trabalho.
 */
public class Propriedades extends Properties {

    private final String arquivo;

    public Propriedades(String arquivo) {
        this.arquivo = arquivo;
    }

    public void carregar() throws IOException {
        InputStream in = new FileInputStream(arquivo);
        try {
            // Loaded pairs are added to any already held, and the finally closes the stream even
            // when load fails.
            load(in);
        } finally {
            in.close();
        }
    }

    public void salvar() throws IOException {
        OutputStream out = new FileOutputStream(arquivo);
        try {
            // Even with a null comment, store still writes its date comment line first.
            store(out, null);
        } finally {
            out.close();
        }
    }
}
