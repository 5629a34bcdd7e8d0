/*
 * Reads the result of a SELECT into memory as a Query. The constructor copies every row into an
 * Object array and maps each upper-cased column label to its 1-based position. After that, next
 * moves a cursor and the getters convert the stored values through Util. Blobs and clobs are
 * copied by ler, so the rows stay usable after the statement is closed, as Acesso.newQuery does
 * right after building the Query.
 */
package componente;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fonte de dados do sistema; Query é o resultado de um SELECT já lido para a memória.
 */
public class EddyDataSource {

    /**
     * Cursor sobre as linhas de um SELECT. Colunas pelo nome (ou apelido) ou pela posição,
     * começando em 1. Números nulos valem 0.
     */
    public static class Query {

        /**
         * Rows in read order; each array is indexed from 0, while callers number columns from 1.
         */
        private final List<Object[]> linhas = new ArrayList<Object[]>();
        /**
         * Upper-cased label to position, so a lookup by name ignores case.
         */
        private final Map<String, Integer> colunas = new HashMap<String, Integer>();
        /**
         * -1 means before the first row; the first next() moves it to 0.
         */
        private int atual = -1;

        Query(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            // The loop runs from the last column to the first, so when labels repeat the lowest
            // position is written last and wins: with ID at columns 1 and 3, "ID" maps to 1.
            for (int i = n; i >= 1; i--) {
                colunas.put(md.getColumnLabel(i).toUpperCase(), i);
            }
            while (rs.next()) {
                Object[] linha = new Object[n];
                for (int i = 1; i <= n; i++) {
                    linha[i - 1] = ler(rs.getObject(i));
                }
                linhas.add(linha);
            }
        }

        /** Blobs e clobs são copiados para que a linha continue legível depois do commit. */
        static Object ler(Object valor) throws SQLException {
            try {
                if (valor instanceof Blob) {
                    Blob b = (Blob) valor;
                    InputStream in = b.getBinaryStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // Copies the blob stream in 8 KB chunks until read reports no more bytes.
                    for (int lido; (lido = in.read(buf)) > 0; ) {
                        out.write(buf, 0, lido);
                    }
                    in.close();
                    return out.toByteArray();
                }
                if (valor instanceof Clob) {
                    Clob c = (Clob) valor;
                    // Clob positions start at 1, so this takes the whole text; the length is cast
                    // to int.
                    return c.getSubString(1, (int) c.length());
                }
            } catch (java.io.IOException e) {
                // IOException is wrapped so that callers only have to deal with SQLException.
                throw new SQLException(e);
            }
            return valor;
        }

        public boolean next() {
            // Stops counting at the row count, so calls after the end keep returning false: with 2
            // rows the cursor goes -1→0 (true), 1 (true), 2 (false), and then stays at 2 (false).
            if (atual < linhas.size()) {
                atual++;
            }
            return atual < linhas.size();
        }

        public int getRowCount() {
            return linhas.size();
        }

        /**
         * The same cursor object, positioned wherever next left it.
         */
        public Query getCurrentRow() {
            return this;
        }

        /** Sem linha corrente (consulta vazia ou já percorrida) o valor é nulo. */
        public Object getObject(int coluna) {
            if (atual < 0 || atual >= linhas.size()) {
                return null;
            }
            // An out-of-range column number throws ArrayIndexOutOfBoundsException rather than
            // returning null.
            return linhas.get(atual)[coluna - 1];
        }

        public Object getObject(String coluna) {
            // An unknown name throws, while a missing row only gives null.
            Integer i = colunas.get(coluna.toUpperCase());
            if (i == null) {
                throw new EddydataRuntimeException("Coluna inexistente na consulta: " + coluna);
            }
            return getObject(i);
        }

        public String getString(int coluna) {
            Object v = getObject(coluna);
            // Binary values are decoded with the platform default charset.
            return v == null ? null : v instanceof byte[] ? new String((byte[]) v) : v.toString();
        }

        public String getString(String coluna) {
            Object v = getObject(coluna);
            return v == null ? null : v instanceof byte[] ? new String((byte[]) v) : v.toString();
        }

        public double getDouble(int coluna) {
            return Util.extrairDouble(getObject(coluna));
        }

        public double getDouble(String coluna) {
            return Util.extrairDouble(getObject(coluna));
        }

        public int getInt(int coluna) {
            return Util.extrairInteiro(getObject(coluna));
        }

        public int getInt(String coluna) {
            return Util.extrairInteiro(getObject(coluna));
        }

        public Date getDate(int coluna) {
            return Util.extrairDate(getObject(coluna));
        }

        public Date getDate(String coluna) {
            return Util.extrairDate(getObject(coluna));
        }

        public byte[] getBytes(int coluna) {
            Object v = getObject(coluna);
            // Values that are not bytes are turned into text and encoded with the platform default
            // charset.
            return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes();
        }
    }
}
