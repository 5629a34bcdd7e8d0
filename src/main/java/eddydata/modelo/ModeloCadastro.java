/*
 * Base panel for forms that edit one table row. It collects the values of named text fields and
 * combos in the registered containers, of internal fields and of subclass extras. It converts them
 * to the column types read from the table's metadata. It then writes them with a parameterized
 * INSERT or UPDATE in the form's own lazily opened transaction, or renders the same data as
 * literal SQL text. A null chaveValor means insertion; otherwise the key literals drive the WHERE
 * of the UPDATE and of the SELECT that loads the row back into the fields. Saving and loading
 * share the type cache and the transaction, so setTabela must come before both.
 */
package eddydata.modelo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import eddydata.sql.Valor;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Base dos formulários de cadastro de uma linha de tabela. Os campos da tela cujo nome
 * (setName) é o de uma coluna são gravados e lidos nela; a chave da linha são os valores de
 * getChaveValor, já como literais SQL ('01' para texto), e chave nula quer dizer inclusão.
 * <p>
 * Protocolo atual: super(acesso, tabela, colunasChave, valoresChave), setRoot(painel) e aplicar(),
 * que valida em salvar(), grava os campos mais camposExtrasInserir/camposExtrasSalvar na
 * transação do formulário (getTransacao), confirma e então chama aposInserir/aposAlterar.
 * <p>
 * Protocolo antigo: super(acesso), setTabela, getChavePrimaria().addCampo, setValor,
 * addContainer, addCampoInterno (colunas sem campo na tela), preencherCampos e
 * gerarSqlInsercao/gerarSqlAlteracao, cujo texto o próprio formulário executa.
 */
public abstract class ModeloCadastro extends HotkeyPanel {

    /**
     * getOperacao returns only insercao or alteracao, decided by chaveValor alone.
     */
    public enum TipoOperacao {
        consulta, insercao, alteracao
    }

    /** Colunas da chave primária da tabela. */
    public static class ChavePrimaria {

        /**
         * Key column names in call order. where() pairs entry i with chaveValor[i], and inserir
         * reads them back from the written values.
         */
        private final List<String> campos = new ArrayList<String>();

        public void addCampo(String campo, int tipo, Object valor) {
            // Only the column name is kept, so the order of the calls fixes the key order.
            campos.add(campo);
        }
    }

    private final Acesso acesso;
    private String tabela;
    private final ChavePrimaria chavePrimaria = new ChavePrimaria();
    private String[] chaveValor;
    private final List<Container> containers = new ArrayList<Container>();
    private final List<eddydata.sql.CampoValor> camposInternos = new ArrayList<eddydata.sql.CampoValor>();
    private EddyConnection transacao;
    private String ultimaMsgErro;
    /** Tipo (java.sql.Types) de cada coluna da tabela, pelo nome em maiúsculas. */
    private Map<String, Integer> tipos;

    public ModeloCadastro(Acesso acesso) {
        this.acesso = acesso;
    }

    /**
     * Every key column is recorded as VARCHAR. A null chave leaves no key columns, and a null
     * chaveValor starts the form in insertion.
     */
    public ModeloCadastro(Acesso acesso, String tabela, String[] chave, String[] chaveValor) {
        this(acesso);
        setTabela(tabela);
        if (chave != null) {
            for (String c : chave) {
                chavePrimaria.addCampo(c, Types.VARCHAR, null);
            }
        }
        this.chaveValor = chaveValor;
    }

    // ------------------------------------------------------------------ estado

    public void setTabela(String tabela) {
        // Clearing tipos makes the next tipo call read the column types of the new table.
        this.tabela = tabela == null ? null : tabela.trim();
        tipos = null;
    }

    public ChavePrimaria getChavePrimaria() {
        return chavePrimaria;
    }

    public String[] getChaveValor() {
        return chaveValor;
    }

    /** Valores da chave como literais SQL; nulo passa o formulário para inclusão. */
    public void setChaveValor(String[] chaveValor) {
        this.chaveValor = chaveValor;
    }

    /**
     * getValor and setValor are aliases of the key accessors, used by the older protocol.
     */
    public String[] getValor() {
        return getChaveValor();
    }

    public void setValor(String[] valor) {
        setChaveValor(valor);
    }

    public boolean isInsercao() {
        // inserir fills the key after a successful INSERT, so a second aplicar on the same form
        // becomes an UPDATE.
        return chaveValor == null;
    }

    public TipoOperacao getOperacao() {
        return isInsercao() ? TipoOperacao.insercao : TipoOperacao.alteracao;
    }

    public String getUltimaMsgErro() {
        return ultimaMsgErro;
    }

    /** Painel (ou abas) cujos campos nomeados são as colunas da tabela. */
    public void setRoot(Container raiz) {
        // Replaces any earlier containers with this single root; addContainer can then add more.
        containers.clear();
        containers.add(raiz);
    }

    public void addContainer(Container container) {
        containers.add(container);
    }

    /** Coluna gravada sem campo na tela; o formulário põe o valor com setValor. */
    public eddydata.sql.CampoValor addCampoInterno(String campo, int tipo, Object valor) {
        eddydata.sql.CampoValor c = new eddydata.sql.CampoValor(campo, tipo, valor);
        camposInternos.add(c);
        return c;
    }

    public void removerCampoInterno(eddydata.sql.CampoValor campo) {
        camposInternos.remove(campo);
    }

    /** A transação do formulário (aberta no primeiro uso). */
    public EddyConnection getTransacao() {
        if (transacao == null) {
            // tipo and carregar also call this, so reading column types or loading a row opens the
            // transaction before any save.
            transacao = acesso.novaTransacao();
        }
        return transacao;
    }

    /** Descarta a transação atual e abre outra. */
    public void novaTransacao() {
        fecharTransacao();
        getTransacao();
    }

    private void fecharTransacao() {
        if (transacao != null) {
            try {
                // The rollback discards anything not committed, including a row locked by
                // preencherCampos(true). On failure the trace is printed and the field is cleared
                // anyway.
                transacao.rollback();
                transacao.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            transacao = null;
        }
    }

    /** Fecha o formulário: descarta a transação e o tira da tela. */
    public void fechar() {
        // Uncommitted work is discarded before the panel leaves its parent.
        fecharTransacao();
        Container pai = getParent();
        if (pai != null) {
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
    }

    // ------------------------------------------------------------------ ganchos

    /** Valida os dados antes da gravação; false cancela (quem recusa já avisou o usuário). */
    public boolean salvar() {
        return true;
    }

    /** Colunas a mais da inclusão: CampoValor(valor, coluna); posições nulas são puladas. */
    protected CampoValor[] camposExtrasInserir() {
        return null;
    }

    /** Colunas a mais da inclusão e da alteração. */
    protected CampoValor[] camposExtrasSalvar() {
        return null;
    }

    protected void antesInserir() {
    }

    protected void aposInserir() {
    }

    protected void antesAlterar() {
    }

    protected void aposAlterar() {
    }

    // ------------------------------------------------------------------ gravação

    /**
     * Grava o registro (inclusão quando não há chave, senão alteração) e confirma a transação;
     * depois roda aposInserir/aposAlterar e confirma o que eles fizeram nela. Em falha desfaz o
     * que não foi confirmado, guarda a mensagem em getUltimaMsgErro e devolve false.
     */
    public boolean aplicar() {
        ultimaMsgErro = null;
        // When salvar refuses, nothing is written, the transaction is untouched and ultimaMsgErro
        // stays null.
        if (!salvar()) {
            return false;
        }
        // Captured before inserir, which may fill chaveValor and turn isInsercao false. The saved
        // flag still selects aposInserir.
        boolean insercao = isInsercao();
        EddyConnection c = getTransacao();
        try {
            if (insercao) {
                antesInserir();
                inserir(c);
            } else {
                antesAlterar();
                alterar(c);
            }
            // This first commit makes the row durable before the hooks run. If a hook throws,
            // falha rolls back only the hook's work, and aplicar returns false even though the row
            // is saved.
            c.commit();
            if (insercao) {
                aposInserir();
            } else {
                aposAlterar();
            }
            c.commit();
            return true;
        } catch (Exception e) {
            falha(c, e);
            return false;
        }
    }

    /**
     * Inclui o registro como aplicar, sem chamar aposInserir, e devolve a primeira coluna da
     * chave gravada (0 em falha ou recusa de salvar).
     */
    public int inserirComRetornoChave() {
        ultimaMsgErro = null;
        if (!salvar()) {
            return 0;
        }
        EddyConnection c = getTransacao();
        try {
            antesInserir();
            Map<String, Object> v = inserir(c);
            c.commit();
            // Map keys are upper-case column names, so the first key column is looked up
            // upper-cased. Its value may come from the screen, an internal field or an extra, and
            // Util.extrairInteiro turns it into an int.
            Object chave = v.get(chavePrimaria.campos.get(0).toUpperCase());
            return chave == null ? 0 : Util.extrairInteiro(chave);
        } catch (Exception e) {
            falha(c, e);
            return 0;
        }
    }

    private void falha(EddyConnection c, Exception e) {
        try {
            // The rollback discards the uncommitted statements. The exception's message, or its
            // text when it has none, is kept for getUltimaMsgErro.
            c.rollback();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        e.printStackTrace();
        ultimaMsgErro = e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private Map<String, Object> inserir(EddyConnection c) throws SQLException {
        Map<String, Object> v = valores(true);
        StringBuilder colunas = new StringBuilder();
        StringBuilder marcas = new StringBuilder();
        // The column list and the placeholders follow the map's order, which is the same order
        // executar binds values. For example, {NOME, DATA} gives "(NOME, DATA) VALUES (?, ?)".
        for (String coluna : v.keySet()) {
            colunas.append(colunas.length() == 0 ? "" : ", ").append(coluna);
            marcas.append(marcas.length() == 0 ? "?" : ", ?");
        }
        executar(c, "INSERT INTO " + tabela + " (" + colunas + ") VALUES (" + marcas + ")", v);
        // Chave da linha nova, quando camposExtrasInserir já não a definiu.
        if (isInsercao()) {
            String[] chave = new String[chavePrimaria.campos.size()];
            for (int i = 0; i < chave.length; i++) {
                String coluna = chavePrimaria.campos.get(i).toUpperCase();
                // A key column absent from the written values, such as one filled by the database,
                // leaves chaveValor null, so the form stays in insertion.
                if (!v.containsKey(coluna)) {
                    return v;
                }
                // The key is stored as SQL literals, the same form that where() and carregar
                // expect.
                chave[i] = literal(v.get(coluna));
            }
            setChaveValor(chave);
        }
        return v;
    }

    private void alterar(EddyConnection c) throws SQLException {
        // where() needs chaveValor to hold one literal per key column, in key-column order.
        String where = where();
        Map<String, Object> v = valores(false);
        StringBuilder set = new StringBuilder();
        for (String coluna : v.keySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(coluna).append(" = ?");
        }
        executar(c, "UPDATE " + tabela + " SET " + set + " WHERE " + where, v);
    }

    private void executar(EddyConnection c, String sql, Map<String, Object> v) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            int i = 1;
            // Parameter i is the i-th map entry, matching the column or SET list built from the
            // same map.
            for (Map.Entry<String, Object> e : v.entrySet()) {
                if (e.getValue() == null) {
                    // A null is bound with the column's metadata type, or VARCHAR when the table
                    // has no such column.
                    ps.setNull(i++, tipo(e.getKey(), Types.VARCHAR));
                } else {
                    ps.setObject(i++, e.getValue());
                }
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** INSERT (em texto) dos valores atuais da tela, das colunas internas e das extras. */
    public String getSqlInsercao() {
        // Values are embedded as literals, not bound. Conversion errors other than SQLException,
        // such as a bad date or number, propagate unchanged.
        try {
            Map<String, Object> v = valores(true);
            StringBuilder colunas = new StringBuilder();
            StringBuilder literais = new StringBuilder();
            for (Map.Entry<String, Object> e : v.entrySet()) {
                colunas.append(colunas.length() == 0 ? "" : ", ").append(e.getKey());
                literais.append(literais.length() == 0 ? "" : ", ").append(literal(e.getValue()));
            }
            return "INSERT INTO " + tabela + " (" + colunas + ") VALUES (" + literais + ")";
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String gerarSqlInsercao() {
        return getSqlInsercao();
    }

    /** UPDATE (em texto) da linha da chave com os valores atuais. */
    public String gerarSqlAlteracao() {
        try {
            String where = where();
            StringBuilder set = new StringBuilder();
            for (Map.Entry<String, Object> e : valores(false).entrySet()) {
                // Each column becomes COLUNA = literal, joined by commas, for example NOME = 'X',
                // VALOR = 10.5.
                set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ").append(literal(e.getValue()));
            }
            return "UPDATE " + tabela + " SET " + set + " WHERE " + where;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private String where() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chavePrimaria.campos.size(); i++) {
            // Key literals are pasted as they are, so two key columns give, for example, "ID = 5
            // AND COD = '01'".
            sb.append(i == 0 ? "" : " AND ").append(chavePrimaria.campos.get(i)).append(" = ").append(chaveValor[i]);
        }
        return sb.toString();
    }

    /** Colunas (em maiúsculas) e valores, já no tipo da coluna, a gravar. */
    private Map<String, Object> valores(boolean insercao) throws SQLException {
        // LinkedHashMap keeps a column's first position. A later put for the same column, from an
        // internal field or an extra, replaces the value but not its place, so extras override
        // screen fields.
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (Container c : containers) {
            lerCampos(c, v);
        }
        for (eddydata.sql.CampoValor c : camposInternos) {
            String coluna = c.getCampo().trim().toUpperCase();
            // The internal field's declared type is used only when the table has no such column.
            v.put(coluna, converter(c.getValor(), tipo(coluna, c.getTipo())));
        }
        if (insercao) {
            // Insert-only extras are added before camposExtrasSalvar, so the latter wins when both
            // set the same column.
            extras(camposExtrasInserir(), v);
        }
        extras(camposExtrasSalvar(), v);
        return v;
    }

    private void extras(CampoValor[] campos, Map<String, Object> v) throws SQLException {
        if (campos != null) {
            for (CampoValor c : campos) {
                if (c != null) {
                    String coluna = c.getCampo().trim().toUpperCase();
                    // Extras carry no type, so the column's metadata type decides the conversion,
                    // falling back to VARCHAR.
                    v.put(coluna, converter(c.getValor(), tipo(coluna, Types.VARCHAR)));
                }
            }
        }
    }

    private static boolean isCampo(Component c) {
        // Only text components and combos count as fields. Any other container is only searched
        // for children.
        return c instanceof JTextComponent || c instanceof JComboBox;
    }

    private static String coluna(Component c) {
        String nome = c.getName();
        // Unnamed or blank-named components are skipped. Names are trimmed and upper-cased to
        // match the metadata keys.
        return nome == null || nome.trim().length() == 0 ? null : nome.trim().toUpperCase();
    }

    private void lerCampos(Container container, Map<String, Object> v) throws SQLException {
        for (Component c : container.getComponents()) {
            if (isCampo(c)) {
                String coluna = coluna(c);
                if (coluna != null) {
                    int tipo = tipo(coluna, Types.VARCHAR);
                    v.put(coluna, converter(valorCampo(c, tipo), tipo));
                }
            } else if (c instanceof Container && !(c instanceof JTable)) {
                lerCampos((Container) c, v);
            }
        }
    }

    private static Object valorCampo(Component c, int tipo) {
        if (c instanceof JComboBox) {
            // A CampoValor item gives its id, a Valor its value, and anything else its text. No
            // selection gives null.
            Object item = ((JComboBox) c).getSelectedItem();
            if (item instanceof CampoValor) {
                return ((CampoValor) item).getId();
            }
            if (item instanceof Valor) {
                return ((Valor) item).getValor();
            }
            return item == null ? null : item.toString();
        }
        String texto = ((JTextComponent) c).getText();
        if (c instanceof EddyFormattedTextField && Util.desmascarar(((EddyFormattedTextField) c).getMask(), texto).trim().length() == 0) {
            return null; // campo com máscara em branco ("  /  /    ")
        }
        // Date columns keep the masked text so that converter can parse it as dd/MM/yyyy.
        if (c instanceof EddyFormattedTextField && !isData(tipo)) {
            // Guarda o texto sem os caracteres da máscara nem as vagas em branco: "2013/0001" →
            // "20130001", "1234/    " → "1234".
            texto = Util.desmascarar(((EddyFormattedTextField) c).getMask().replace("#", ""), texto).trim();
        }
        return texto;
    }

    private static boolean isData(int tipo) {
        return tipo == Types.DATE || tipo == Types.TIMESTAMP;
    }

    private int tipo(String coluna, int padrao) throws SQLException {
        // The query matches no rows (WHERE 1 = 0) but still yields the column metadata. This is
        // read once per table and cached in tipos.
        if (tipos == null) {
            Map<String, Integer> m = new HashMap<String, Integer>();
            Statement st = getTransacao().createStatement();
            try {
                ResultSetMetaData md = st.executeQuery("SELECT * FROM " + tabela + " WHERE 1 = 0").getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m.put(md.getColumnName(i).trim().toUpperCase(), md.getColumnType(i));
                }
            } finally {
                st.close();
            }
            tipos = m;
        }
        Integer t = tipos.get(coluna);
        // A field name with no matching column gets the caller's default.
        return t == null ? padrao : t;
    }

    /** Texto da tela (datas dd/MM/yyyy, números 1.234,56) no tipo da coluna; vazio vira nulo. */
    private static Object converter(Object valor, int tipo) {
        if (valor instanceof String) {
            String s = ((String) valor).trim();
            if (s.length() == 0) {
                return null;
            }
            switch (tipo) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    // Thousands dots are removed first, so "1.234" gives 1234. A comma makes
                    // numero read a decimal, and longValue drops the fraction, so "12,7" gives 12.
                    return numero(s.replace(".", "")).longValue();
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                    // For example, "1.234,56" becomes 1234.56.
                    return numero(s);
                case Types.DATE:
                    return new java.sql.Date(data(s).getTime());
                case Types.TIMESTAMP:
                    return new Timestamp(data(s).getTime());
                default:
                    // Text and other column types get the original, untrimmed string.
                    return valor;
            }
        }
        // A plain java.util.Date becomes the JDBC type: Timestamp for TIMESTAMP columns,
        // java.sql.Date otherwise.
        if (valor instanceof java.util.Date && !(valor instanceof java.sql.Date) && !(valor instanceof Timestamp)) {
            long t = ((java.util.Date) valor).getTime();
            return tipo == Types.TIMESTAMP ? new Timestamp(t) : new java.sql.Date(t);
        }
        return valor;
    }

    private static BigDecimal numero(String s) {
        // With a comma, dots are thousands separators and the comma is the decimal point. Without
        // one, the text is parsed as is, so "1234.5" stays 1234.5.
        String n = s.indexOf(',') >= 0 ? s.replace(".", "").replace(',', '.') : s;
        try {
            return new BigDecimal(n);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Número inválido: " + s);
        }
    }

    private static java.util.Date data(String s) {
        // A slash selects dd/MM/yyyy. Otherwise the length selects between ISO date-time and ISO
        // date.
        String formato = s.indexOf('/') >= 0 ? "dd/MM/yyyy" : s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(formato);
        // Strict parsing rejects impossible dates such as 31/02/2013.
        f.setLenient(false);
        try {
            // Longer input is cut to the pattern's length, so "31/12/2013 10:00" parses only
            // "31/12/2013". The IllegalArgumentException reaches aplicar's catch and becomes
            // getUltimaMsgErro.
            return f.parse(s.length() > formato.length() ? s.substring(0, formato.length()) : s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Data inválida: " + s);
        }
    }

    /** Valor como literal SQL. */
    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 is written as 1000.
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Double || v instanceof Float) {
            // BigDecimal.valueOf uses the double's shortest text, so 1.0E7 is written as 10000000.
            return BigDecimal.valueOf(((Number) v).doubleValue()).toPlainString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        // Timestamp is tested before java.util.Date because it is a subclass of it.
        if (v instanceof Timestamp) {
            return Util.quotarStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp) v));
        }
        if (v instanceof java.util.Date) {
            return Util.quotarStr(new SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) v));
        }
        return Util.quotarStr(v.toString());
    }

    // ------------------------------------------------------------------ leitura

    /** Preenche os campos nomeados com a linha da chave. */
    public void inserirValoresCampos() {
        carregar(false);
    }

    /** Preenche os campos e as colunas internas com a linha da chave; travar = bloqueá-la na transação. */
    public void preencherCampos(boolean travar) {
        carregar(travar);
    }

    private void carregar(boolean travar) {
        // In insertion there is no key to read, so the fields keep what they hold.
        if (isInsercao()) {
            return;
        }
        // WITH LOCK is added only for Firebird and only when travar is set. The query runs on the
        // form's transaction, so the lock lasts until that transaction ends.
        String sql = "SELECT * FROM " + tabela + " WHERE " + where() + (travar && acesso.isFirebird() ? " WITH LOCK" : "");
        try {
            Statement st = getTransacao().createStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                // Only the first row is used. No row leaves every field unchanged.
                if (rs.next()) {
                    Map<String, Object> linha = new HashMap<String, Object>();
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        linha.put(md.getColumnName(i).trim().toUpperCase(), rs.getObject(i));
                    }
                    for (Container c : containers) {
                        escreverCampos(c, linha);
                    }
                    for (eddydata.sql.CampoValor c : camposInternos) {
                        String coluna = c.getCampo().trim().toUpperCase();
                        // Internal fields whose column is missing from the row keep their value.
                        if (linha.containsKey(coluna)) {
                            c.setValor(linha.get(coluna));
                        }
                    }
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            Util.erro("Falha ao carregar o registro.", e);
        }
    }

    private static void escreverCampos(Container container, Map<String, Object> linha) {
        for (Component c : container.getComponents()) {
            if (isCampo(c)) {
                String coluna = coluna(c);
                // Fields whose column is not in the row are left as they were.
                if (coluna != null && linha.containsKey(coluna)) {
                    escreverCampo(c, linha.get(coluna));
                }
            } else if (c instanceof Container && !(c instanceof JTable)) {
                escreverCampos((Container) c, linha);
            }
        }
    }

    private static void escreverCampo(Component c, Object v) {
        if (c instanceof JComboBox) {
            JComboBox combo = (JComboBox) c;
            // The selection is cleared before Util.selecionarItemCombo looks up the item by the
            // value's text.
            combo.setSelectedIndex(-1);
            Util.selecionarItemCombo(Util.extrairStr(v), combo);
        } else if (c instanceof EddyNumericField && v instanceof Number) {
            ((EddyNumericField) c).setValue(((Number) v).doubleValue());
        } else {
            String texto;
            if (v == null) {
                texto = "";
            } else if (v instanceof java.util.Date) {
                texto = Util.parseSqlToBrDate(v);
            } else if (v instanceof Double || (v instanceof BigDecimal && ((BigDecimal) v).scale() > 0)) {
                texto = Util.parseSqlToBrFloat(v);
            } else {
                // Trailing blanks, such as fixed-width CHAR padding, are removed: "AB   " shows as
                // "AB".
                texto = v.toString().replaceAll("\\s+$", "");
            }
            ((JTextComponent) c).setText(texto);
        }
    }

    // ------------------------------------------------------------------ combos

    /** Item selecionado do combo como Valor (o CampoValor vira Valor(id, texto)). */
    public static Valor extrairValorItemSelecionadoCombo(JComboBox combo) {
        Object item = combo.getSelectedItem();
        if (item instanceof CampoValor) {
            // CampoValor items become Valor(id, text). Any other non-Valor item fails the cast,
            // and no selection returns null.
            return new Valor(((CampoValor) item).getId(), item.toString());
        }
        return (Valor) item;
    }

    /** Seleciona o item do combo cujo valor (id) é o dado. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        // Only swaps the argument order for Util.selecionarItemCombo.
        Util.selecionarItemCombo(valor, combo);
    }
}
