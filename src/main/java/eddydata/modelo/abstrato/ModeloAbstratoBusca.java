/*
 * Search screen that lists the rows of a query in a grid, with a filter box, an ordering combo and
 * links to include, alter, delete and close. preencherGrid builds the SQL from getGridSql, the
 * typed filter, condicoesSqlGrid, getOrderGroupBy and the chosen order. It runs the query on
 * acesso's connection and fills the model. For each row it keeps a key of SQL literals in chaves
 * and the remaining columns in extras; these three lists share the same row index. Selection
 * changes pass that key to aoMudarSelecao, and deletion uses it to build a DELETE committed in the
 * panel's own transaction. Combo and column setup happens once, on the first fill, and the static
 * preencherGrid fills other grids the same way without paging.
 */
package eddydata.modelo.abstrato;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tela de busca: grade com filtro e ordem à direita e menu à esquerda (Incluir, Alterar, Excluir,
 * Sair, os submenus e o menu do cadastro aberto). A grade mostra as primeiras colunas do
 * getGridSql (tantas quantas getGridColunas) e guarda, por linha, a chave (colunas de
 * getChavePrimaria, como literais SQL) e as demais colunas (getExtraSqlData).
 */
public abstract class ModeloAbstratoBusca extends JPanel {

    /** Linhas por vez quando a grade é exibida parcialmente. */
    private static final int PAGINA = 200;

    /** Cálculo feito na grade depois de cada preenchimento (cores, totais ...). */
    public abstract static class CalcularGrid {

        /**
         * Set by setCalcularGrid; getExtraSqlData works only after that call.
         */
        private ModeloAbstratoBusca busca;

        public abstract void calcular(EddyTableModel eddyModel, List chaves);

        /** Coluna da consulta (pelo nome) da linha dada que não aparece na grade. */
        public Object getExtraSqlData(int linha, String coluna) {
            // The row index refers to the extras list filled alongside the grid rows. The column
            // name is matched upper-cased, so "valor" reads key VALOR.
            return busca.extras.get(linha).get(coluna.toUpperCase());
        }
    }

    /** Área dos submenus (addSubmenu). */
    protected JPanel pnlMenuPrincipal = new JPanel();
    protected JTable tblListagem;
    protected JTextField txtBuscar = new JTextField(20);
    protected JComboBox txtFiltrar = new JComboBox();
    public EddyLinkLabel lblIncluir = link("Incluir");
    public EddyLinkLabel lblAlterar = link("Alterar");
    public EddyLinkLabel lblExcluir = link("Excluir");
    public EddyLinkLabel lblSair = link("Sair");

    private final Acesso acesso;
    private final String titulo;
    private EddyConnection transacao;
    private final EddyTableModel eddyModel = new EddyTableModel();
    /**
     * Key of each grid row as a String[] of SQL literals, at the same index as the model row.
     */
    private final Vector chaves = new Vector();
    /**
     * Columns after the visible ones, per row, keyed by upper-case label.
     */
    private final List<Map<String, Object>> extras = new ArrayList<Map<String, Object>>();
    /**
     * Applied in list order to each visible cell during filling.
     */
    private final List<EddyTableModel.ExternalFilter> filtros = new ArrayList<EddyTableModel.ExternalFilter>();
    private CalcularGrid calcularGrid;
    /**
     * Guards the one-time setup in iniciar and keeps the order combo from reloading before it.
     */
    private boolean iniciado;
    private boolean exibirItensParcialmente;
    /**
     * Rows shown when partial display is on. A new search resets it to PAGINA, and "Exibir mais
     * itens" raises it by PAGINA.
     */
    private int limite = PAGINA;
    private final JComboBox txtOrdenar = new JComboBox();
    private final EddyLinkLabel lblMais = link("Exibir mais itens");
    private final JPanel pnlMenuEsquerdo = new JPanel();
    private final JPanel pnlEsquerda = new JPanel(new BorderLayout());
    private final JPanel pnlMenuPadrao = new JPanel(new GridLayout(0, 1, 0, 4));
    private final JPanel pnlMenuCadastro = new JPanel();
    private final JPanel pnlGrid = new JPanel(new BorderLayout());

    public ModeloAbstratoBusca(Acesso acesso, String titulo) {
        this.acesso = acesso;
        this.titulo = titulo;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        pnlMenuPadrao.setOpaque(false);
        pnlMenuPadrao.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlMenuPadrao.add(lblIncluir);
        pnlMenuPadrao.add(lblAlterar);
        pnlMenuPadrao.add(lblExcluir);
        pnlMenuPadrao.add(lblSair);
        pnlMenuPrincipal.setLayout(new BoxLayout(pnlMenuPrincipal, BoxLayout.Y_AXIS));
        pnlMenuPrincipal.setOpaque(false);
        pnlMenuCadastro.setLayout(new BoxLayout(pnlMenuCadastro, BoxLayout.Y_AXIS));
        pnlMenuCadastro.setOpaque(false);
        pnlMenuEsquerdo.setLayout(new BoxLayout(pnlMenuEsquerdo, BoxLayout.Y_AXIS));
        pnlMenuEsquerdo.setBackground(new Color(240, 240, 240));
        pnlMenuEsquerdo.add(pnlMenuPadrao);
        pnlMenuEsquerdo.add(pnlMenuPrincipal);
        pnlMenuEsquerdo.add(pnlMenuCadastro);
        pnlEsquerda.setBackground(pnlMenuEsquerdo.getBackground());
        pnlEsquerda.add(pnlMenuEsquerdo, BorderLayout.NORTH);
        add(pnlEsquerda, BorderLayout.WEST);

        JPanel pnlBusca = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBusca.setOpaque(false);
        pnlBusca.add(new JLabel("Filtrar por:"));
        pnlBusca.add(txtFiltrar);
        pnlBusca.add(txtBuscar);
        pnlBusca.add(new JLabel("Ordenar por:"));
        pnlBusca.add(txtOrdenar);
        pnlBusca.add(lblMais);
        lblMais.setVisible(false);
        tblListagem = new JTable(eddyModel);
        tblListagem.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblListagem.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblListagem.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
        pnlGrid.setOpaque(false);
        pnlGrid.add(pnlBusca, BorderLayout.NORTH);
        pnlGrid.add(new JScrollPane(tblListagem), BorderLayout.CENTER);
        add(pnlGrid, BorderLayout.CENTER);

        // Pressing Enter in the search box starts over from the first page.
        txtBuscar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                limite = PAGINA;
                preencherGrid();
            }
        });
        txtOrdenar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Filling this combo during iniciar may fire the listener while iniciado is still
                // false, so no extra reload happens then. Changing the order keeps the current
                // limit.
                if (iniciado) {
                    preencherGrid();
                }
            }
        });
        tblListagem.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Runs only once the selection settles, passing null when nothing is selected.
                    aoMudarSelecao(getChaveSelecao());
                }
            }
        });
        aoClicar(lblIncluir, new Runnable() {
            public void run() {
                inserir();
            }
        });
        aoClicar(lblAlterar, new Runnable() {
            public void run() {
                alterar();
            }
        });
        aoClicar(lblExcluir, new Runnable() {
            public void run() {
                excluir();
            }
        });
        aoClicar(lblSair, new Runnable() {
            public void run() {
                // Uncommitted work of the panel's transaction is rolled back before aoFechar.
                fecharTransacao();
                aoFechar();
            }
        });
        aoClicar(lblMais, new Runnable() {
            public void run() {
                // For example, with 200 rows shown, the first click reloads with a limit of 400.
                limite += PAGINA;
                preencherGrid();
            }
        });
    }

    private static EddyLinkLabel link(String texto) {
        EddyLinkLabel l = new EddyLinkLabel();
        l.setText(texto);
        l.setForeground(new Color(0, 51, 153));
        l.setFont(new Font("Dialog", Font.BOLD, 12));
        return l;
    }

    private static void aoClicar(final EddyLinkLabel link, final Runnable acao) {
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Disabled links ignore clicks.
                if (link.isEnabled()) {
                    acao.run();
                }
            }
        });
    }

    // ------------------------------------------------------------------ o que a tela define

    protected abstract String getTabela();

    /** SELECT da grade, sem WHERE: as primeiras colunas são as da grade. */
    protected abstract String getGridSql();

    /** Condição fixa da grade (órgão, exercício, mês ...). */
    protected abstract String condicoesSqlGrid();

    protected abstract String[] getGridColunas();

    protected abstract int[] getGridColunasTamanho();

    protected abstract String[] getFiltrarNomes();

    protected abstract String[] getFiltrarCampos();

    /** Tipo (java.sql.Types) de cada campo de filtro. */
    protected abstract int[] getFiltrarTipo();

    protected abstract String[] getOrdenarNomes();

    protected abstract String[] getOrdenarCampos();

    protected abstract String[] getChavePrimaria();

    protected abstract void inserir();

    protected abstract void alterar();

    /** Confirma a exclusão da linha; false a cancela. */
    protected abstract boolean remover(String[] chave);

    protected abstract void aoFechar();

    /** Colunas só de exibição depois das de getGridColunas. */
    protected String[] getGridColunasExtras() {
        return null;
    }

    /** GROUP BY (ou outro trecho) posto entre o WHERE e o ORDER BY. */
    protected String getOrderGroupBy() {
        return null;
    }

    /** Roda antes do DELETE; uma exceção cancela a exclusão. */
    protected void antesRemover(String[] chave) {
    }

    /** Roda depois que o DELETE foi confirmado. */
    protected void aposRemover(String[] chave) {
    }

    /** Chave da linha selecionada (nula sem seleção), a cada mudança de seleção. */
    protected void aoMudarSelecao(String[] chave) {
    }

    // ------------------------------------------------------------------ grade

    public String getTitulo() {
        return titulo;
    }

    /** Transação da tela (aberta no primeiro uso). */
    public EddyConnection getTransacao() {
        if (transacao == null) {
            transacao = acesso.novaTransacao();
        }
        return transacao;
    }

    private void fecharTransacao() {
        if (transacao != null) {
            try {
                transacao.rollback();
                transacao.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            transacao = null;
        }
    }

    /** Cria as colunas da grade (títulos e larguras). */
    protected void iniciarGrid() {
        List<String> nomes = new ArrayList<String>();
        // Extra display titles follow the grid ones. preencherGrid fills cells only for the
        // getGridColunas columns.
        for (String[] lista : new String[][]{getGridColunas(), getGridColunasExtras()}) {
            if (lista != null) {
                for (String n : lista) {
                    nomes.add(n);
                }
            }
        }
        for (String n : nomes) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(n);
            eddyModel.addColumn(c);
        }
        int[] tamanhos = getGridColunasTamanho();
        // Widths apply to as many columns as both the array and the table have.
        for (int i = 0; tamanhos != null && i < tamanhos.length && i < tblListagem.getColumnCount(); i++) {
            tblListagem.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
    }

    private void iniciar() {
        if (!iniciado) {
            // The selected index picks the field in getFiltrarCampos and getOrdenarCampos, so the
            // names must be in the same order as those arrays.
            preencherCombo(txtFiltrar, getFiltrarNomes());
            preencherCombo(txtOrdenar, getOrdenarNomes());
            iniciarGrid();
            iniciado = true;
        }
    }

    private static void preencherCombo(JComboBox combo, String[] itens) {
        if (itens != null) {
            for (String i : itens) {
                combo.addItem(i);
            }
        }
    }

    /** SELECT da grade com o filtro digitado e condicoesSqlGrid no WHERE (sem ordem). */
    protected String getSql() {
        StringBuilder where = new StringBuilder();
        String filtro = filtro();
        if (filtro != null) {
            where.append("(").append(filtro).append(")");
        }
        String condicoes = condicoesSqlGrid();
        if (condicoes != null && condicoes.trim().length() > 0) {
            where.append(where.length() == 0 ? "" : " AND ").append("(").append(condicoes).append(")");
        }
        // Filter and conditions give "...\nWHERE (filter) AND (conditions)". With neither, no
        // WHERE is added.
        return getGridSql() + (where.length() == 0 ? "" : "\nWHERE " + where);
    }

    private String filtro() {
        String texto = txtBuscar.getText().trim();
        int i = txtFiltrar.getSelectedIndex();
        String[] campos = getFiltrarCampos();
        // No filter applies when the box is empty, nothing is selected, or the index has no field.
        if (texto.length() == 0 || i < 0 || campos == null || i >= campos.length) {
            return null;
        }
        int[] tipos = getFiltrarTipo();
        String campo = campos[i];
        // The type at the same index decides the comparison; a missing type defaults to text.
        switch (tipos != null && i < tipos.length ? tipos[i] : Types.VARCHAR) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return campo + " = " + Util.parseSqlInt(texto);
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return campo + " = " + Util.parseSqlFloat(texto);
            case Types.DATE:
            case Types.TIMESTAMP:
                // Casting the column to DATE lets a date match timestamps at any time of that day.
                return "CAST(" + campo + " AS DATE) = " + Util.parseSqlDate(texto, acesso.getSgbd());
            default:
                // Text filters are case-insensitive prefix searches: typing "ab" matches values
                // starting with AB.
                return "UPPER(" + campo + ") LIKE " + Util.quotarStr(texto.toUpperCase() + "%");
        }
    }

    /** Recarrega a grade com getSql, getOrderGroupBy e a ordem escolhida. */
    public void preencherGrid() {
        iniciar();
        String sql = getSql();
        String grupo = getOrderGroupBy();
        if (grupo != null) {
            // Appended as is, so the string must carry its own leading space or line break.
            sql += grupo;
        }
        String[] ordem = getOrdenarCampos();
        int i = txtOrdenar.getSelectedIndex();
        if (ordem != null && i >= 0 && i < ordem.length) {
            sql += "\nORDER BY " + ordem[i];
        }
        boolean haMais = false;
        // Model rows, chaves and extras are cleared together so they stay aligned by row.
        eddyModel.clearRows(false);
        chaves.clear();
        extras.clear();
        try {
            // Reads through acesso's connection, not the panel's transaction.
            Statement st = acesso.getEddyConexao().createEddyStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                ResultSetMetaData md = rs.getMetaData();
                String[] colunasGrid = getGridColunas();
                // The visible count is capped by the result's column count.
                int visiveis = Math.min(colunasGrid == null ? 0 : colunasGrid.length, md.getColumnCount());
                int[] chave = indicesChave(md, getChavePrimaria());
                while (rs.next()) {
                    // One row past the limit is read only to learn that more exist. With a limit
                    // of 200 and 250 rows, 200 are shown and "Exibir mais itens" appears.
                    if (exibirItensParcialmente && eddyModel.getRowCount() >= limite) {
                        haMais = true;
                        break;
                    }
                    EddyTableModel.Row row = eddyModel.addRow(false);
                    int linha = eddyModel.getRowCount() - 1;
                    for (int c = 0; c < visiveis; c++) {
                        // Dates and decimals become display text before the filters see them.
                        Object v = exibir(rs.getObject(c + 1));
                        for (EddyTableModel.ExternalFilter f : filtros) {
                            // Each filter receives the previous filter's result along with the row
                            // and column index.
                            v = f.filter(eddyModel, v, linha, c);
                        }
                        row.setCellData(c, v);
                    }
                    chaves.add(lerChave(rs, chave, acesso.getSgbd()));
                    Map<String, Object> resto = new HashMap<String, Object>();
                    // Column numbers are 1-based, so visiveis + 1 is the first column after the
                    // grid ones.
                    for (int c = visiveis + 1; c <= md.getColumnCount(); c++) {
                        resto.put(md.getColumnLabel(c).trim().toUpperCase(), rs.getObject(c));
                    }
                    extras.add(resto);
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            // On error, rows already read stay in the grid.
            Util.erro("Falha ao preencher a grade.", e);
        }
        eddyModel.fireTableDataChanged();
        lblMais.setVisible(haMais);
        if (calcularGrid != null) {
            // Runs after every fill, including a failed one, with the key list.
            calcularGrid.calcular(eddyModel, chaves);
        }
    }

    /** Recarrega a grade mantendo o filtro e, se possível, a linha selecionada. */
    public void atualizarGrid() {
        int selecionada = tblListagem.getSelectedRow();
        preencherGrid();
        // The same index is reselected when still in range, which may be a different record after
        // the reload.
        if (selecionada >= 0 && selecionada < tblListagem.getRowCount()) {
            tblListagem.setRowSelectionInterval(selecionada, selecionada);
        }
    }

    /** Datas como dd/MM/yyyy e valores decimais como 1.234,56. */
    private static Object exibir(Object v) {
        if (v instanceof java.util.Date) {
            return Util.parseSqlToBrDate(v);
        }
        // Only decimals with a fractional scale are reformatted; integers and whole-number
        // BigDecimals stay as they are.
        if (v instanceof Double || v instanceof Float || (v instanceof BigDecimal && ((BigDecimal) v).scale() > 0)) {
            return Util.parseSqlToBrFloat(v);
        }
        return v;
    }

    /** Índice (1...) de cada coluna da chave no resultado, procurada do fim para o começo. */
    private static int[] indicesChave(ResultSetMetaData md, String[] chave) throws SQLException {
        int[] indices = new int[chave == null ? 0 : chave.length];
        for (int k = 0; k < indices.length; k++) {
            // Searching backwards makes the last column with that label or name win, so a key
            // repeated in the SELECT is read from its rightmost occurrence. A key that is not
            // found leaves index 0.
            for (int c = md.getColumnCount(); c >= 1 && indices[k] == 0; c--) {
                if (md.getColumnLabel(c).trim().equalsIgnoreCase(chave[k]) || md.getColumnName(c).trim().equalsIgnoreCase(chave[k])) {
                    indices[k] = c;
                }
            }
        }
        return indices;
    }

    /** Valores da chave como literais SQL: números como estão, textos e datas entre aspas. */
    private static String[] lerChave(ResultSet rs, int[] indices, String sgbd) throws SQLException {
        String[] chave = new String[indices.length];
        for (int k = 0; k < indices.length; k++) {
            // Index 0 means the key column was not found, and the key part becomes "null".
            Object v = indices[k] == 0 ? null : rs.getObject(indices[k]);
            if (v == null) {
                chave[k] = "null";
            } else if (v instanceof BigDecimal) {
                chave[k] = ((BigDecimal) v).toPlainString();
            } else if (v instanceof Number) {
                chave[k] = v.toString();
            } else if (v instanceof java.util.Date) {
                // Dates are formatted for the current database by Util.parseSqlDate.
                chave[k] = Util.parseSqlDate((java.util.Date) v, sgbd);
            } else {
                chave[k] = Util.quotarStr(v.toString());
            }
        }
        return chave;
    }

    /** Chave (literais SQL) da linha selecionada, ou nulo sem seleção. */
    public String[] getChaveSelecao() {
        int linha = tblListagem.getSelectedRow();
        // The selected row indexes chaves directly; an out-of-range row also gives null.
        return linha < 0 || linha >= chaves.size() ? null : (String[]) chaves.get(linha);
    }

    /** Pergunta, chama remover, antesRemover, apaga a linha da tabela e chama aposRemover. */
    private void excluir() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // The order is selection, confirmation, then remover's veto, before antesRemover runs
        // inside the try.
        if (!Util.confirmado("Deseja remover o registro selecionado?") || !remover(chave)) {
            return;
        }
        EddyConnection c = getTransacao();
        try {
            antesRemover(chave);
            String[] colunas = getChavePrimaria();
            StringBuilder sql = new StringBuilder("DELETE FROM " + getTabela() + " WHERE ");
            for (int i = 0; i < colunas.length; i++) {
                // Column i of getChavePrimaria pairs with chave[i], giving, for example, "ID = 5
                // AND COD = '01'".
                sql.append(i == 0 ? "" : " AND ").append(colunas[i]).append(" = ").append(chave[i]);
            }
            Statement st = c.createStatement();
            try {
                st.executeUpdate(sql.toString());
            } finally {
                st.close();
            }
            c.commit();
        } catch (Exception e) {
            try {
                c.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            // On failure the transaction is rolled back, the error is shown, and neither
            // aposRemover nor the reload runs.
            Util.erro("Falha ao remover o registro.", e);
            return;
        }
        aposRemover(chave);
        preencherGrid();
    }

    public void setExibirItensParcialmente(boolean parcial) {
        exibirItensParcialmente = parcial;
    }

    public void setCalcularGrid(CalcularGrid calcular) {
        // Gives the calculation access to this panel's extras.
        calcular.busca = this;
        calcularGrid = calcular;
    }

    public void addExternalFilter(EddyTableModel.ExternalFilter filtro) {
        filtros.add(filtro);
    }

    /** Filtro na posição dada da lista de filtros (aplicados em ordem). */
    public void addExternalFilter(int posicao, EddyTableModel.ExternalFilter filtro) {
        // A position beyond the end is clamped: position 5 with two filters appends at index 2.
        filtros.add(Math.min(posicao, filtros.size()), filtro);
    }

    // ------------------------------------------------------------------ menu e área da grade

    public void exibirGrid(boolean exibir) {
        exibirGrid(exibir, exibir);
    }

    /** Mostra ou esconde a grade e, à parte, os submenus. */
    public void exibirGrid(boolean grade, boolean submenus) {
        if (grade) {
            // Volta ao centro, lugar que um cadastro aberto sobre a tela ocupou.
            add(pnlGrid, BorderLayout.CENTER);
        }
        pnlGrid.setVisible(grade);
        pnlMenuPrincipal.setVisible(submenus);
        revalidate();
        repaint();
    }

    /** Mostra ou esconde Incluir/Alterar/Excluir/Sair; ao mostrar, tira o menu do cadastro. */
    public void exibirMenuPadrao(boolean exibir) {
        pnlMenuPadrao.setVisible(exibir);
        if (exibir) {
            // The cadastro's menu panel is emptied, so a cadastro opened later has to add its menu
            // again.
            pnlMenuCadastro.removeAll();
        }
        revalidate();
        repaint();
    }

    /**
     * Mostra ou esconde os submenus e o menu do cadastro; os links Incluir/Alterar/Excluir/Sair
     * ficam com exibirMenuPadrao.
     */
    public void exibirMenuEsquerdo(boolean exibir) {
        pnlMenuPrincipal.setVisible(exibir);
        pnlMenuCadastro.setVisible(exibir);
        revalidate();
    }

    /** Lugar do menu do cadastro aberto sobre a tela. */
    public JPanel getMenu() {
        return pnlMenuCadastro;
    }

    public void addSubmenu(JPanel submenu) {
        pnlMenuPrincipal.add(submenu);
        revalidate();
    }

    // ------------------------------------------------------------------ preenchimento de outras grades

    public static void preencherGrid(Acesso acesso, EddyTableModel modelo, String sql, String[] chave, Vector chaves) {
        // Passes no filters.
        preencherGrid(acesso.getEddyConexao(), modelo, sql, chave, null, chaves, acesso.getSgbd());
    }

    /**
     * Preenche o modelo com o resultado do sql: as primeiras colunas (tantas quantas as do
     * modelo) vão para as células, com os filtros aplicados, e chaves recebe, por linha, os
     * valores das colunas de chave como literais SQL.
     */
    public static void preencherGrid(EddyConnection conexao, EddyTableModel modelo, String sql, String[] chave,
            List<EddyTableModel.ExternalFilter> filtros, Vector chaves, String sgbd) {
        modelo.clearRows(false);
        chaves.clear();
        try {
            Statement st = conexao.createEddyStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                ResultSetMetaData md = rs.getMetaData();
                // The number of visible cells is the model's column count, capped by the result's.
                int visiveis = Math.min(modelo.getColumnCount(), md.getColumnCount());
                int[] indices = indicesChave(md, chave);
                while (rs.next()) {
                    EddyTableModel.Row row = modelo.addRow(false);
                    for (int c = 0; c < visiveis; c++) {
                        // Values go into the cells raw: unlike the instance method, there is no
                        // date or decimal formatting and no row limit.
                        Object v = rs.getObject(c + 1);
                        if (filtros != null) {
                            for (EddyTableModel.ExternalFilter f : filtros) {
                                // The row index given to the filters is the row just added.
                                v = f.filter(modelo, v, modelo.getRowCount() - 1, c);
                            }
                        }
                        row.setCellData(c, v);
                    }
                    chaves.add(lerChave(rs, indices, sgbd));
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            Util.erro("Falha ao preencher a grade.", e);
        }
        // Fired even after an error, so the table shows whatever was read.
        modelo.fireTableDataChanged();
    }
}
