package teste;

import componente.Acesso;
import componente.Propriedades;

import contabil.Global;

/**
 * Acesso ao banco de testes (settings file named by -Dcontabil.ini) with the session filled as
 * the login leaves it for the seeded administrator: exercise 2026, organ 020000, March.
 */
public class Banco {

    private static Acesso acesso;

    public static synchronized Acesso acesso() throws Exception {
        if (acesso == null) {
            // The screens save their last folders into the settings; a copy keeps the tracked file as it is.
            java.io.File copia = java.io.File.createTempFile("teste", ".ini");
            java.nio.file.Files.copy(java.nio.file.Paths.get(System.getProperty("contabil.ini", "src/test/resources/teste.ini")),
                    copia.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Propriedades p = new Propriedades(copia.getPath());
            p.carregar();
            acesso = new Acesso(p);
            Global.propriedades = p;
        }
        Global.gAcesso = acesso;
        Global.exercicio = 2026;
        Global.Orgao.id = "020000";
        Global.Orgao.nome = "PREFEITURA MUNICIPAL";
        Global.Orgao.uf = "SP";
        Global.entidade = Global.Orgao.nome;
        Global.Usuario.login = "ADMIN";
        Global.Usuario.nome = "Administrador";
        Global.Usuario.perfil = 1;
        Global.administrador = true;
        Global.Competencia.ano = 2026;
        Global.Competencia.mes = 3;
        return acesso;
    }

    /** Runs each statement on the shared connection (test data set-up and clean-up). */
    public static void executar(String... sqls) throws Exception {
        for (String sql : sqls) {
            acesso().executarSQLbd(sql);
        }
    }
}
