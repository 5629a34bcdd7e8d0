package contabil.backup;

import static org.junit.Assert.assertTrue;

import contabil.Global;

import java.io.File;

import org.junit.Test;

import teste.Banco;

public class FBBackupTest {

    /** The database of the settings file is backed up by the Firebird service into the file given. */
    @Test
    public void fazBackupNoArquivo() throws Exception {
        Banco.acesso();
        File arquivo = new File(System.getProperty("java.io.tmpdir"), "contabil-p3-" + System.nanoTime() + ".fbk");
        FBBackup.fazerBackup(Global.propriedades, arquivo.getPath());
        assertTrue(arquivo.length() > 0);
        arquivo.delete();
    }
}
