package syriria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Arquivos exportados ao tribunal guardados em CONTABIL_TRIBUNAL_ARQUIVO.
 */
public class FrmBalancetesExportados {

    /** Compacta o documento (gzip) para gravar com COMPACTADO = 'S'. */
    public static byte[] compactar(byte[] dados) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(dados);
            gz.close();
            return out.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static byte[] descompactar(byte[] dados) throws IOException {
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(dados));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = gz.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
