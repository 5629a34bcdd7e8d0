/*
 * Keeps refunds (restituições) of the current organ, exercise year and competence month in a
 * searchable grid and edits them in an inline form. `cadastro` hides the grid and shows a
 * `Cadastro` panel; that panel's callback removes itself, shows the grid again and reloads it.
 * Insert, edit and remove are refused while the accounting month is closed, and remove is also
 * refused once the refund has a posting in ID_LANCTO. `Cadastro` checks the header and items in
 * `salvar`, then rewrites every item row from its insert and update hooks. The posting itself is
 * done by the `RestituicaoReceitaMnu` panel attached as a submenu.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Restituições de receita (CONTABIL_RESTITUICAO e seus itens) do órgão, exercício e mês: cada
 * uma tem data, conta pagadora, ficha de receita e os itens pagos a cada contribuinte (documento,
 * valor, se é cheque). A baixa (RestituicaoReceitaMnu) lança a anulação da receita.
 */
public class RestituicaoReceita extends ModeloAbstratoBusca {

    /**
     * Shared with the nested form, the month check and the posted-refund count in `remover`.
     */
    private final Acesso acesso;
    /**
     * Caller's hook run from `aoFechar`; may be null, which is checked there.
     */
    private final Callback callback;

    /**
     * The submenu receives this screen so its link can read the selected key and refresh the grid
     * after a posting; `preencherGrid` loads the first rows as soon as the screen is built.
     */
    public RestituicaoReceita(Acesso acesso, Callback callback) {
        super(acesso, "Restituição de Receita");
        this.acesso = acesso;
        this.callback = callback;
        addSubmenu(new RestituicaoReceitaMnu(acesso, this));
        preencherGrid();
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_RESTITUICAO";
    }

    @Override
    protected String getGridSql() {
        // Column order matches `getGridColunas`. The item total is a correlated subquery over all
        // items, so a refund without items shows an empty value. "Baixada" is S only when
        // ID_LANCTO is filled. The left joins keep refunds whose account or ficha row is missing.
        // The two trailing columns have no title; with ID_RESTITUICAO they are the three columns
        // of `getChavePrimaria`.
        return "SELECT R.ID_RESTITUICAO, R.DATA, C.ID_CONTA || ' - ' || C.NOME, R.ID_FICHA || ' - ' || RC.NOME,\n"
                + "(SELECT SUM(I.VALOR) FROM CONTABIL_RESTITUICAO_ITEM I WHERE I.ID_RESTITUICAO = R.ID_RESTITUICAO AND I.ID_ORGAO = R.ID_ORGAO),\n"
                + "CASE WHEN R.ID_LANCTO IS NULL THEN 'N' ELSE 'S' END, R.ID_ORGAO, R.ID_EXERCICIO\n"
                + "FROM CONTABIL_RESTITUICAO R\n"
                + "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = R.ID_CONTA AND C.ID_ORGAO = R.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = R.ID_FICHA AND FR.ID_ORGAO = R.ID_ORGAO AND FR.ID_EXERCICIO = R.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_RECEITA RC ON RC.ID_REGRECEITA = FR.ID_REGRECEITA";
    }

    @Override
    protected String condicoesSqlGrid() {
        // The month comes from the refund DATE, not from a stored competence; with competence
        // month 3 only refunds dated in March are listed.
        return "R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND R.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM R.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Nº", "Data", "Conta", "Receita", "Valor", "Baixada"};
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths pair by index with the six titles of `getGridColunas`.
        return new int[]{60, 100, 250, 300, 100, 70};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Nº", "Data", "Conta"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Parallel to `getFiltrarNomes` and `getFiltrarTipo`: the entry at index 1 filters R.DATA
        // as a DATE, index 2 filters the account name as text.
        return new String[]{"R.ID_RESTITUICAO", "R.DATA", "C.NOME"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.DATE, Types.VARCHAR};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Number and date sort descending so the newest refunds come first; the account name sorts
        // ascending.
        return new String[]{"R.ID_RESTITUICAO DESC", "R.DATA DESC", "C.NOME"};
    }

    @Override
    protected String[] getChavePrimaria() {
        // The order fixes the key array used here and in the form: `chave[0]` is the refund
        // number, `chave[1]` the organ, `chave[2]` the year.
        return new String[]{"ID_RESTITUICAO", "ID_ORGAO", "ID_EXERCICIO"};
    }

    /**
     * A null key opens the form for insertion. The grid is hidden before the form is added to the
     * center, and the callback undoes this and reloads, so a new or changed refund appears when
     * the form closes.
     */
    private void cadastro(String[] chave) {
        final Cadastro cad = new Cadastro(acesso, chave);
        cad.callback = new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        };
        exibirGrid(false);
        add(cad, BorderLayout.CENTER);
        revalidate();
        cad.setVisible(true);
    }

    @Override
    protected void inserir() {
        // `mesEncerrado` shows its own alert, so a closed month simply leaves the grid as it is.
        if (!mesEncerrado()) {
            cadastro(null);
        }
    }

    @Override
    protected void alterar() {
        // The key is null when no row is selected; the month check runs only after a row is
        // chosen.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else if (!mesEncerrado()) {
            cadastro(chave);
        }
    }

    /** Restituição baixada não é removida (a anulação da receita já foi lançada). */
    @Override
    protected boolean remover(String[] chave) {
        // Counts rows with the same number, organ and year that already have a posting; any such
        // row stops the removal. Otherwise the result depends only on the month being open.
        if (acesso.nItens("CONTABIL_RESTITUICAO", "ID_RESTITUICAO = " + chave[0] + " AND ID_ORGAO = " + chave[1]
                + " AND ID_EXERCICIO = " + chave[2] + " AND ID_LANCTO IS NOT NULL") > 0) {
            Util.mensagemAlerta("A restituição já foi baixada!");
            return false;
        }
        return !mesEncerrado();
    }

    @Override
    protected void antesRemover(String[] chave) {
        // Items carry only refund number and organ (see `gravarItens`), so they are deleted by
        // those two columns before the header row, using the screen's transaction.
        acesso.executarUpdate(getTransacao(), "DELETE FROM CONTABIL_RESTITUICAO_ITEM WHERE ID_RESTITUICAO = " + chave[0] + " AND ID_ORGAO = " + chave[1]);
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * When it returns true it has already alerted the user, so callers just stop.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            Util.mensagemAlerta("Mês encerrado!");
            return true;
        }
        return false;
    }

    /** Formulário da restituição: cabeçalho e a grade dos itens. */
    static class Cadastro extends ModeloCadastro {

        /**
         * Kept separately from the base class so the constructor and hooks can query with it.
         */
        private final Acesso acesso;
        /**
         * Set by the grid screen in `cadastro` and run from `fechar` to bring the grid back.
         */
        private Callback callback;
        /**
         * Refund number: taken from the key when editing, from MAX+1 in `antesInserir` when
         * inserting; read by `gravarItens` and `camposExtrasInserir`.
         */
        private int id;
        private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
        private final EddyFormattedTextField txtData = new EddyFormattedTextField();
        private final JComboBox txtConta = new JComboBox();
        private final JComboBox txtFicha = new JComboBox();
        /**
         * Column 3 reports Boolean so JTable draws a checkbox; the other columns are edited as
         * text. Column 0 takes the supplier code, column 2 the value in Brazilian number format.
         */
        private final DefaultTableModel itens = new DefaultTableModel(new Object[]{"Contribuinte (código)", "Documento", "Valor", "Cheque"}, 0) {
            @Override
            public Class<?> getColumnClass(int coluna) {
                return coluna == 3 ? Boolean.class : String.class;
            }
        };

        /**
         * Header fields are named after the CONTABIL_RESTITUICAO columns they hold; the item grid
         * is loaded and saved by this class itself.
         */
        Cadastro(Acesso acesso, String[] chave) {
            super(acesso, "CONTABIL_RESTITUICAO", new String[]{"ID_RESTITUICAO", "ID_ORGAO", "ID_EXERCICIO"}, chave);
            this.acesso = acesso;
            txtData.setMask("##/##/####");
            txtData.setColumns(10);
            txtData.setName("DATA");
            txtConta.setName("ID_CONTA");
            txtFicha.setName("ID_FICHA");
            // Only active accounts of the organ are offered; each entry is a `Valor` with the
            // Integer account id and the text "id - name".
            EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONTA, NOME FROM CONTABIL_CONTA WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ATIVO = 'S' ORDER BY ID_CONTA");
            while (q.next()) {
                txtConta.addItem(new Valor(Integer.valueOf(q.getInt(1)), q.getInt(1) + " - " + q.getString(2)));
            }
            // No account is preselected; `salvar` rejects index -1.
            txtConta.setSelectedIndex(-1);
            // The inner join drops fichas whose revenue row is missing; only fichas of the current
            // organ and year are listed.
            q = acesso.newQuery("SELECT F.ID_FICHA, R.NOME FROM CONTABIL_FICHA_RECEITA F INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA"
                    + " WHERE F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio + " ORDER BY F.ID_FICHA");
            while (q.next()) {
                txtFicha.addItem(new Valor(Integer.valueOf(q.getInt(1)), q.getInt(1) + " - " + q.getString(2)));
            }
            txtFicha.setSelectedIndex(-1);
            setLayout(new BorderLayout());
            JLabel titulo = new JLabel("Restituição de receita");
            titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            add(titulo, BorderLayout.NORTH);
            // Each call adds one label/field row to `pnlCorpo`; the item table sits outside that
            // panel.
            linha("Data:", txtData);
            linha("Conta pagadora:", txtConta);
            linha("Ficha de receita:", txtFicha);
            JPanel pnl = new JPanel(new BorderLayout());
            pnl.add(pnlCorpo, BorderLayout.NORTH);
            JTable tabela = new JTable(itens);
            JScrollPane rolagem = new JScrollPane(tabela);
            rolagem.setBorder(BorderFactory.createTitledBorder("Itens"));
            pnl.add(rolagem, BorderLayout.CENTER);
            JPanel pnlItens = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pnlItens.add(botao("Novo item", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // New rows start blank with the cheque box unchecked; the value must be filled
                    // before `salvar` accepts it.
                    itens.addRow(new Object[]{"", "", "", Boolean.FALSE});
                }
            }));
            pnlItens.add(botao("Remover item", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removes the last row, not the selected one; does nothing on an empty table.
                    if (itens.getRowCount() > 0) {
                        itens.removeRow(itens.getRowCount() - 1);
                    }
                }
            }));
            pnl.add(pnlItens, BorderLayout.SOUTH);
            add(pnl, BorderLayout.CENTER);
            JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pnlBaixo.add(botao("Salvar & Fechar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // On failure an error dialog appears only when the base class recorded a
                    // message; the validation alerts in `salvar` have already been shown.
                    if (aplicar()) {
                        fechar();
                    } else if (getUltimaMsgErro() != null) {
                        Util.erro("Falha ao salvar.", getUltimaMsgErro());
                    }
                }
            }));
            pnlBaixo.add(botao("Cancelar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fechar();
                }
            }));
            add(pnlBaixo, BorderLayout.SOUTH);
            // `pnlCorpo` is the panel holding the named header fields.
            setRoot(pnlCorpo);
            // A new refund gets today's date. An existing one has its header filled from the key,
            // then its items read in ID_ITEM order, which `gravarItens` numbers 1..n, so rows come
            // back in saved order. The value is shown in Brazilian format and IS_CHEQUE 'S'
            // becomes a checked box.
            if (isInsercao()) {
                txtData.setText(Util.hoje());
            } else {
                inserirValoresCampos();
                id = Integer.parseInt(chave[0]);
                q = acesso.newQuery("SELECT ID_FORNECEDOR, DOCUMENTO, VALOR, IS_CHEQUE FROM CONTABIL_RESTITUICAO_ITEM WHERE ID_RESTITUICAO = "
                        + id + " AND ID_ORGAO = " + chave[1] + " ORDER BY ID_ITEM");
                while (q.next()) {
                    itens.addRow(new Object[]{Util.extrairStr(q.getString(1)), Util.extrairStr(q.getString(2)),
                        Util.parseSqlToBrFloat(q.getDouble(3)), Boolean.valueOf("S".equals(q.getString(4)))});
                }
            }
        }

        private static JButton botao(String texto, ActionListener acao) {
            JButton b = new JButton(texto);
            b.addActionListener(acao);
            return b;
        }

        /**
         * Each row adds two components, so the count divided by two is the next row index; the
         * third call finds 4 components and uses row 2. The label goes in the first column and the
         * field at column 1.
         */
        private void linha(String rotulo, JComponent campo) {
            GridBagConstraints g = new GridBagConstraints();
            g.gridy = pnlCorpo.getComponentCount() / 2;
            g.anchor = GridBagConstraints.WEST;
            g.insets = new Insets(3, 10, 3, 5);
            pnlCorpo.add(new JLabel(rotulo), g);
            g.gridx = 1;
            pnlCorpo.add(campo, g);
        }

        /**
         * Checks run in order and stop at the first failure. The date must parse and fall in the
         * exercise year. Both combos must be chosen. An edited refund must not be posted yet.
         * There must be at least one item, and each value must be above zero: a third row with
         * 0,00 gives "Digite o valor do item 3!".
         */
        @Override
        public boolean salvar() {
            java.util.Date data = Util.parseBrStrToSqlDate(txtData.getText());
            if (data == null || Util.getAno(data) != Global.exercicio) {
                Util.mensagemAlerta("Digite uma data válida do exercício!");
                return false;
            }
            if (txtConta.getSelectedIndex() == -1 || txtFicha.getSelectedIndex() == -1) {
                Util.mensagemAlerta("Selecione a conta pagadora e a ficha de receita!");
                return false;
            }
            if (!isInsercao() && acesso.nItens("CONTABIL_RESTITUICAO", "ID_RESTITUICAO = " + id + " AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_LANCTO IS NOT NULL") > 0) {
                Util.mensagemAlerta("A restituição já foi baixada!");
                return false;
            }
            if (itens.getRowCount() == 0) {
                Util.mensagemAlerta("Inclua ao menos um item!");
                return false;
            }
            for (int i = 0; i < itens.getRowCount(); i++) {
                if (Util.parseBrStrToDouble(Util.extrairStr(itens.getValueAt(i, 2))) <= 0) {
                    Util.mensagemAlerta("Digite o valor do item " + (i + 1) + "!");
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void antesInserir() {
            // Next number is the organ's highest number plus one, across all years, since there is
            // no year filter: a highest number of 41 gives 42, no rows gives 1 through COALESCE.
            // It is read inside the form's transaction, and the items are then written with this
            // id.
            id = acesso.getPrimeiroValorInt(getTransacao(), "SELECT COALESCE(MAX(ID_RESTITUICAO), 0) + 1 FROM CONTABIL_RESTITUICAO WHERE ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id));
            gravarItens();
        }

        @Override
        protected CampoValor[] camposExtrasInserir() {
            // The key columns have no form field, so they are supplied here from `id` and the
            // global organ and year.
            return new CampoValor[]{new CampoValor(String.valueOf(id), "ID_RESTITUICAO"), new CampoValor(Global.Orgao.id, "ID_ORGAO"),
                new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO")};
        }

        @Override
        protected void antesAlterar() {
            // Items are rewritten on every save of an existing refund, whether or not they
            // changed.
            gravarItens();
        }

        /**
         * Deletes all items of the refund and inserts the table rows again with ID_ITEM = row + 1,
         * so removed rows disappear and numbering stays 1..n. A blank supplier becomes NULL. A
         * non-numeric one throws NumberFormatException, which passes out unwrapped. SQLException
         * is rethrown as RuntimeException because the overridden hooks declare no checked
         * exceptions.
         */
        private void gravarItens() {
            try {
                PreparedStatement ps = getTransacao().prepareStatement("DELETE FROM CONTABIL_RESTITUICAO_ITEM WHERE ID_RESTITUICAO = ? AND ID_ORGAO = ?");
                ps.setInt(1, id);
                ps.setString(2, Global.Orgao.id);
                ps.executeUpdate();
                ps.close();
                ps = getTransacao().prepareStatement("INSERT INTO CONTABIL_RESTITUICAO_ITEM (ID_ITEM, ID_RESTITUICAO, ID_ORGAO, ID_FORNECEDOR,"
                        + " DOCUMENTO, VALOR, IS_CHEQUE) VALUES (?, ?, ?, ?, ?, ?, ?)");
                try {
                for (int i = 0; i < itens.getRowCount(); i++) {
                    String fornecedor = Util.extrairStr(itens.getValueAt(i, 0)).trim();
                    ps.setInt(1, i + 1);
                    ps.setInt(2, id);
                    ps.setString(3, Global.Orgao.id);
                    if (fornecedor.length() == 0) {
                        ps.setNull(4, Types.INTEGER);
                    } else {
                        ps.setInt(4, Integer.parseInt(fornecedor));
                    }
                    ps.setString(5, Util.extrairStr(itens.getValueAt(i, 1)));
                    ps.setDouble(6, Util.parseBrStrToDouble(Util.extrairStr(itens.getValueAt(i, 2))));
                    ps.setString(7, Boolean.TRUE.equals(itens.getValueAt(i, 3)) ? "S" : "N");
                    ps.executeUpdate();
                }
                } finally {
                    // The insert statement is closed even when a row fails midway.
                    ps.close();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        @Override
        public void fechar() {
            // Runs the grid's callback after the base close, so the grid is restored on both save
            // and cancel.
            super.fechar();
            if (callback != null) {
                callback.acao();
            }
        }
    }
}
