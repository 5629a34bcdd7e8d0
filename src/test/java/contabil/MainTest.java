/*
 * Checks Main.entrar against a user and an órgão inserted for the test. On a wrong password it
 * returns an error message and leaves Global untouched. On the right one it returns null and fills
 * the Global user, órgão, year and parameter fields. It also accepts a password stored in either
 * digest form.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import componente.Acesso;

import eddydata.usuario.v2.UsuarioCad;

import org.junit.Test;

import teste.Banco;

/** Login (Main.entrar) of user 3001. */
public class MainTest {

    @Test
    public void loginRecusaSenhaErradaEPreencheOGlobalComACerta() throws Exception {
        Acesso a = Banco.acesso();
        // The leading deletes let the inserts run again on a database that a previous run left
        // behind.
        Banco.executar("DELETE FROM USUARIO WHERE ID_USUARIO = 3001",
                "INSERT INTO USUARIO (ID_USUARIO, LOGIN, SENHA, NOME, ID_PERFIL, ADMINISTRADOR, ATIVO) VALUES (3001, 'OPERADOR3', '"
                + UsuarioCad.resumoSenha("senha3") + "', 'Operador Três', 3001, 'N', 'S')",
                "DELETE FROM CONTABIL_ORGAO WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '030000'",
                "INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME, UF) VALUES ('030000', 'CAMARA MUNICIPAL', 'SP')",
                "INSERT INTO CONTABIL_PARAMETRO (ID_EXERCICIO, ID_ORGAO, PREEMPENHO) VALUES (2026, '030000', 'S')");
        // Cleared first, so the assertNull after the failed login shows that a refusal writes
        // nothing.
        Global.Usuario.login = null;
        assertEquals("Usuário ou senha inválidos.", Main.entrar(a, "operador3", "senha", 2026, "030000"));
        assertNull(Global.Usuario.login);
        // The lowercase login still matches the stored OPERADOR3, and Global.Usuario.login takes
        // the stored upper-case form.
        assertNull(Main.entrar(a, "operador3", "senha3", 2026, "030000"));
        assertEquals("OPERADOR3", Global.Usuario.login);
        assertEquals(3001, Global.Usuario.perfil);
        assertFalse(Global.administrador);
        assertEquals("CAMARA MUNICIPAL", Global.Orgao.nome);
        assertEquals(2026, Global.Competencia.ano);
        assertEquals(true, Global.preempenho);
        // A password saved in the salted form logs in too; the stored digest above is the older form.
        a.executarSQL("UPDATE USUARIO SET SENHA = '" + UsuarioCad.guardarSenha("senha4") + "' WHERE ID_USUARIO = 3001");
        // Once the stored value changes, the old password is refused.
        assertEquals("Usuário ou senha inválidos.", Main.entrar(a, "operador3", "senha3", 2026, "030000"));
        assertNull(Main.entrar(a, "operador3", "senha4", 2026, "030000"));
        Banco.executar("DELETE FROM CONTABIL_ORGAO WHERE ID_ORGAO = '030000'", "DELETE FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '030000'");
    }
}
