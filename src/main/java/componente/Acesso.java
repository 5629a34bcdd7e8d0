package componente;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Acesso ao banco do sistema: a conexão compartilhada (autocommit), as transações novas, as
 * consultas e os geradores de chave. O banco é o Firebird indicado no acesso.ini (servidor,
 * porta, banco, usuario, senha).
 */
public class Acesso {

    private final String url;
    private final String usuario;
    private final String senha;
    private final String sgbd = "firebird";
    private EddyConnection conexao;
    private String ultimaMensagem;

    public Acesso(Propriedades propriedades) {
        String porta = propriedades.getProperty("porta", "3050");
        this.url = "jdbc:firebirdsql://" + propriedades.getProperty("servidor", "localhost") + ":" + porta + "/"
                + propriedades.getProperty("banco");
        this.usuario = propriedades.getProperty("usuario");
        this.senha = propriedades.getProperty("senha");
        this.conexao = novaConexao();
    }

    /** Abre outra conexão (autocommit) com o mesmo banco. */
    public EddyConnection novaConexao() {
        Properties p = new Properties();
        p.setProperty("user", usuario);
        p.setProperty("password", senha);
        p.setProperty("encoding", "UTF8");
        // Os resultados continuam legíveis depois do commit automático de outra instrução.
        p.setProperty("defaultResultSetHoldable", "true");
        try {
            Class.forName("org.firebirdsql.jdbc.FBDriver");
            return new EddyConnection(DriverManager.getConnection(url, p), sgbd);
        } catch (Exception e) {
            throw new EddydataRuntimeException("Falha ao conectar ao banco " + url + ": " + e.getMessage(), e);
        }
    }

    /** Nova transação: conexão própria com autocommit desligado; quem chama faz commit/rollback/close. */
    public EddyConnection novaTransacao() {
        EddyConnection c = novaConexao();
        try {
            c.setAutoCommit(false);
        } catch (SQLException e) {
            throw new EddydataRuntimeException(e.getMessage(), e);
        }
        return c;
    }

    /** A conexão compartilhada; se alguém a fechou, abre outra. */
    public EddyConnection getEddyConexao() {
        try {
            if (conexao.isClosed()) {
                conexao = novaConexao();
            }
        } catch (SQLException e) {
            conexao = novaConexao();
        }
        return conexao;
    }

    public EddyStatement createEddyStatement() throws SQLException {
        return getEddyConexao().createEddyStatement();
    }

    public String getSgbd() {
        return sgbd;
    }

    public boolean isSqlServer() {
        return getSgbd().equals("sqlserver");
    }

    public boolean isFirebird() {
        return !isSqlServer();
    }

    public String getUsuario() {
        return usuario;
    }

    public String getUltimaMensagem() {
        return ultimaMensagem;
    }

    private EddydataRuntimeException falha(String sql, SQLException e) {
        ultimaMensagem = e.getMessage();
        return new EddydataRuntimeException(e.getMessage() + "\n" + sql, e);
    }

    public EddyDataSource.Query newQuery(String sql) {
        return newQuery(sql, true);
    }

    /** Com traduzir = false o texto vai ao banco como está. */
    public EddyDataSource.Query newQuery(String sql, boolean traduzir) {
        try {
            EddyStatement st = getEddyConexao().createEddyStatement();
            try {
                return new EddyDataSource.Query(st.executeQuery(sql, traduzir));
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw falha(sql, e);
        }
    }

    /** Resultado aberto de um SELECT na conexão compartilhada. */
    public ResultSet getQuery(String sql) {
        try {
            return getEddyConexao().createEddyStatement().executeQuery(sql);
        } catch (SQLException e) {
            throw falha(sql, e);
        }
    }

    public Vector<Object[]> getVector(String sql) {
        Vector<Object[]> linhas = new Vector<Object[]>();
        getMatrizPura(sql, linhas);
        return linhas;
    }

    public Vector<Object[]> getMatrizPura(String sql) {
        return getVector(sql);
    }

    public Vector<Object[]> getMatrizPura(String sql, boolean traduzir) {
        return getVector(sql);
    }

    /** Esvazia a lista dada e a preenche com as linhas do SELECT. */
    public void getMatrizPura(String sql, List linhas) {
        linhas.clear();
        try {
            EddyStatement st = getEddyConexao().createEddyStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] linha = new Object[n];
                    for (int i = 1; i <= n; i++) {
                        linha[i - 1] = EddyDataSource.Query.ler(rs.getObject(i));
                    }
                    linhas.add(linha);
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw falha(sql, e);
        }
    }

    public int nItens(String tabela, String where) {
        String sql = "SELECT COUNT(*) FROM " + tabela;
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where;
        }
        return getPrimeiroValorInt(getEddyConexao(), sql);
    }

    /** Próxima chave de campo: o maior valor da tabela (dentro da condição dada, se houver) mais um. */
    public int gerarChave(String tabela, String campo, String where) {
        String sql = "SELECT COALESCE(MAX(" + campo + "), 0) + 1 FROM " + tabela;
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where;
        }
        return getPrimeiroValorInt(getEddyConexao(), sql);
    }

    /** Executa a instrução na conexão compartilhada; true quando deu certo, senão a mensagem fica em getUltimaMensagem. */
    public boolean executarSQL(String sql) {
        try {
            executarUpdate(getEddyConexao(), sql);
            return true;
        } catch (EddydataRuntimeException e) {
            return false;
        }
    }

    public boolean executarSQLDireto(String sql) {
        return executarSQL(sql);
    }

    public void executarSQLbd(String sql) {
        executarUpdate(getEddyConexao(), sql);
    }

    /** Executa a instrução na conexão (ou transação) dada e devolve as linhas afetadas. */
    public int executarUpdate(EddyConnection c, String sql) {
        try {
            EddyStatement st = c.createEddyStatement();
            try {
                return st.executeUpdate(sql);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw falha(sql, e);
        }
    }

    private static Object primeiroValor(EddyConnection c, String sql) {
        try {
            Statement st = c.createEddyStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                return rs.next() ? EddyDataSource.Query.ler(rs.getObject(1)) : null;
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new EddydataRuntimeException(e.getMessage() + "\n" + sql, e);
        }
    }

    public Integer getPrimeiroValorInt(EddyConnection c, String sql) {
        Object v = primeiroValor(c, sql);
        return v == null ? null : Integer.valueOf(Util.extrairInteiro(v));
    }

    public String getPrimeiroValorStr(EddyConnection c, String sql) {
        Object v = primeiroValor(c, sql);
        return v == null ? null : v.toString();
    }

    public double getPrimeiroValorDbl(EddyConnection c, String sql) {
        return Util.extrairDouble(primeiroValor(c, sql));
    }

    /** Próximo valor do gerador (sequence) do Firebird. */
    public static int generatorFirebird(EddyConnection c, String gerador) {
        return Util.extrairInteiro(primeiroValor(c, "SELECT GEN_ID(" + gerador + ", 1) FROM RDB$DATABASE"));
    }

    public static int generator(EddyConnection c, String gerador) {
        return generatorFirebird(c, gerador);
    }

    /** Gerador com o nome usado no SQL Server (sem o prefixo GEN_ do Firebird). */
    public static int sequenciadorSqlServer(EddyConnection c, String nome) {
        return generator(c, nome.startsWith("GEN_") ? nome : "GEN_" + nome);
    }

    /**
     * No SQL Server troca as construções do Firebird que o sistema usa (FIRST, ||, SUBSTRING ...
     * FROM ... FOR) pelas equivalentes; no Firebird devolve o texto como está.
     */
    public String parserFirebirdToSqlServer(String sql) {
        if (!isSqlServer()) {
            return sql;
        }
        return sql.replaceAll("(?i)\\bFIRST\\s+(\\d+)", "TOP $1")
                .replace("||", "+")
                .replaceAll("(?i)SUBSTRING\\s*\\((.+?)\\s+FROM\\s+(.+?)\\s+FOR\\s+(.+?)\\)", "SUBSTRING($1, $2, $3)");
    }

    public Date getHorarioServidor() {
        return (Date) primeiroValor(getEddyConexao(), "SELECT CURRENT_TIMESTAMP FROM RDB$DATABASE");
    }

    public void desconectar() {
        try {
            conexao.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
