/*
 * Wraps a JDBC connection and forwards every Connection call to it, while remembering the dialect
 * name given at construction. createEddyStatement is the entry point for the system's own
 * statements, which receive this wrapper and that name. The standard createStatement,
 * prepareStatement and prepareCall methods instead return the driver's objects untouched. Acesso
 * builds these wrappers with autocommit on for its shared connection and off for each transaction.
 * commit and rollback do nothing while autocommit is on, so the same finishing code works on
 * either kind of connection.
 */
package componente;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Conexão JDBC do sistema: repassa tudo à conexão original e guarda o SGBD a que ela pertence,
 * para que os statements criados por ela saibam o dialeto.
 */
public class EddyConnection implements Connection {

    /**
     * The driver connection that every method forwards to; inside the package, getConexao hands it
     * out directly.
     */
    private final Connection conexao;
    /**
     * Dialect name, for example "firebird" as Acesso passes it; it is handed on to each statement
     * built by createEddyStatement.
     */
    private final String sgbd;

    public EddyConnection(Connection conexao, String sgbd) {
        this.conexao = conexao;
        this.sgbd = sgbd;
    }

    public String getSgbd() {
        return sgbd;
    }

    /**
     * Each call builds a new EddyStatement tied to this wrapper rather than to the raw connection,
     * so the statement can reach both the dialect and the wrapper.
     */
    public EddyStatement createEddyStatement() throws SQLException {
        return new EddyStatement(this, sgbd);
    }

    /**
     * Package-private: classes in componente can reach the driver connection, while code outside
     * the package only holds the wrapper.
     */
    Connection getConexao() {
        return conexao;
    }

    /**
     * Checking isClosed first means a second close on an already closed connection never reaches
     * the driver.
     */
    public void close() throws SQLException {
        if (!conexao.isClosed()) {
            conexao.close();
        }
    }

    /**
     * JDBC commit throws SQLException in auto-commit mode; skipping the call lets callers end a
     * unit of work the same way on the shared connection from Acesso.getEddyConexao and on one
     * from Acesso.novaTransacao.
     */
    public void commit() throws SQLException {
        if (!conexao.getAutoCommit()) {
            conexao.commit();
        }
    }

    /**
     * On an autocommit connection each statement is already committed, so this returns without
     * undoing anything instead of letting the driver raise an error.
     */
    public void rollback() throws SQLException {
        if (!conexao.getAutoCommit()) {
            conexao.rollback();
        }
    }

    /**
     * Returns the driver's own Statement, not an EddyStatement, so it carries no dialect name; the
     * system's queries go through createEddyStatement.
     */
    public Statement createStatement() throws SQLException {
        return conexao.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return conexao.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return conexao.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        return conexao.nativeSQL(sql);
    }

    /**
     * Acesso.novaTransacao turns this off, and the current setting decides whether commit and
     * rollback above reach the driver at all.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conexao.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return conexao.getAutoCommit();
    }

    /**
     * Acesso.getEddyConexao uses this to detect a closed shared connection and open a new one.
     */
    public boolean isClosed() throws SQLException {
        return conexao.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return conexao.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        conexao.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return conexao.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        conexao.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return conexao.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        conexao.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return conexao.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return conexao.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        conexao.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return conexao.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        conexao.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        conexao.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return conexao.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return conexao.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return conexao.setSavepoint(name);
    }

    /**
     * Unlike rollback(), this has no autocommit check, so calling it in auto-commit mode gets
     * whatever the driver does.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        conexao.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        conexao.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return conexao.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
        return conexao.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
        return conexao.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        return conexao.createClob();
    }

    public Blob createBlob() throws SQLException {
        return conexao.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return conexao.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return conexao.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        return conexao.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        conexao.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        conexao.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return conexao.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return conexao.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return conexao.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return conexao.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        conexao.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return conexao.getSchema();
    }

    /**
     * abort and close both end up at the driver; only close checks isClosed first.
     */
    public void abort(Executor executor) throws SQLException {
        conexao.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        conexao.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return conexao.getNetworkTimeout();
    }

    /**
     * Both unwrap and isWrapperFor answer for the driver connection, not for this wrapper.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return conexao.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return conexao.isWrapperFor(iface);
    }
}
