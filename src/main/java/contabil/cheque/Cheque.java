/*
 * Search screen over the órgão's cheques dated in the exercise and competence month, built on
 * ModeloAbstratoBusca's grid with a side panel of shortcut links. Incluir swaps the grid for an
 * Emissao panel that writes the new cheque rows in one transaction, and Alterar swaps it for a
 * Cadastro form on the selected row; both return through the same callback, which removes the
 * panel, shows the grid and reloads it. Rows written for a group's empenhos have an empty NUMERO,
 * so the grid condition hides them and only real cheques are listed. Removal is refused once a
 * payment document of the cheque's empenho cites its number.
 */
package contabil.cheque;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.Util;

import comum.DlgData;

import contabil.DlgImprimirChequeAberto;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import relatorio.tesouraria.RptChequeCopia;

/**
 * Pagamentos por cheque: os cheques emitidos (CONTABIL_CHEQUE) do órgão no mês de competência.
 * Incluir emite os cheques de um ou mais empenhos (com mais de um empenho os cheques formam um
 * grupo, "vários por empenho"); Alterar corrige um cheque. Os atalhos registram os cheques como
 * pagamentos, geram as transferências das retenções, cancelam um cheque, listam os em aberto e
 * imprimem as cópias dos cheques.
 */
public class Cheque extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;

    public Cheque(final Acesso acesso, Callback callback) {
        super(acesso, "Pagamentos por cheque");
        this.acesso = acesso;
        this.callback = callback;
        JPanel atalhos = new JPanel(new GridLayout(0, 1, 0, 4));
        atalhos.setOpaque(false);
        atalhos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Atalhos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        atalhos.add(titulo);
        // The grid is reloaded right after setVisible returns, so cheques registered in the dialog
        // show up; the flag chooses the several-empenho mode.
        atalhos.add(link("Registrar cheques", new Runnable() {
            public void run() {
                new DlgRegistrarCheque(acesso, false).setVisible(true);
                preencherGrid();
            }
        }));
        atalhos.add(link("Registrar cheques (vários empenhos)", new Runnable() {
            public void run() {
                new DlgRegistrarCheque(acesso, true).setVisible(true);
                preencherGrid();
            }
        }));
        atalhos.add(link("Transferir retenções", new Runnable() {
            public void run() {
                new DlgChequeTransfere(acesso, "Transferência das retenções dos cheques para as contas dos recursos").setVisible(true);
            }
        }));
        atalhos.add(link("Cancelar cheque", new Runnable() {
            public void run() {
                cancelar();
            }
        }));
        atalhos.add(link("Cheques em aberto", new Runnable() {
            public void run() {
                new DlgImprimirChequeAberto(acesso).setVisible(true);
            }
        }));
        atalhos.add(link("Cópias de cheques", new Runnable() {
            public void run() {
                // The filter dialog hands back a SQL condition, which imprimirCopias places in its
                // WHERE clause.
                new DlgFiltroCheque(acesso, new DlgFiltroCheque.Callback() {
                    public void acao(String condicaoSql) {
                        imprimirCopias(condicaoSql);
                    }
                }).setVisible(true);
            }
        }));
        addSubmenu(atalhos);
        preencherGrid();
    }

    private static EddyLinkLabel link(String texto, Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel(texto, null, acao);
        l.setForeground(new Color(0, 51, 153));
        return l;
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_CHEQUE";
    }

    @Override
    protected String getGridSql() {
        // The favorecido typed on the cheque wins over the empenho's supplier; the empenho shows
        // as number/exercise and the account as id - name.
        return "SELECT C.ID_CHEQUE, C.DATA, C.NUMERO, COALESCE(C.NOME, F.NOME), E.ID_EMPENHO || '/' || E.ID_EXERCICIO, CONTA.ID_CONTA || ' - ' || CONTA.NOME,\n"
                + "C.VALOR, C.VL_RETENCAO, C.DATA_CANCELAMENTO, C.DT_REGULARIZACAO\n"
                + "FROM CONTABIL_CHEQUE C\n"
                + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_CONTA CONTA ON CONTA.ID_CONTA = C.ID_CONTA AND CONTA.ID_ORGAO = C.ID_ORGAO";
    }

    @Override
    protected String condicoesSqlGrid() {
        // NUMERO <> '' keeps out the numberless rows Emissao writes for each empenho of a group.
        return "C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.NUMERO <> '' AND EXTRACT(YEAR FROM C.DATA) = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM C.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Id.", "Data", "Cheque", "Favorecido", "Empenho", "Conta", "Valor", "Retenção", "Cancelado em", "Compensado em"};
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{60, 90, 90, 250, 90, 200, 100, 90, 100, 100};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Cheque", "Data", "Favorecido", "Empenho"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"C.NUMERO", "C.DATA", "COALESCE(C.NOME, F.NOME)", "E.ID_EMPENHO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Data", "Cheque", "Favorecido"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // "Data" sorts newest first and breaks ties by cheque number.
        return new String[]{"C.DATA DESC, C.NUMERO", "C.NUMERO", "COALESCE(C.NOME, F.NOME)"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_CHEQUE"};
    }

    /**
     * The form takes the grid's place in the centre; revalidate makes the layout pick up the new
     * panel.
     */
    private void abrir(final JPanel painel) {
        exibirGrid(false);
        add(painel, BorderLayout.CENTER);
        revalidate();
        painel.setVisible(true);
    }

    /**
     * One callback per form undoes abrir: it drops the panel, shows the grid and reloads it so
     * saved changes appear.
     */
    private Callback aoFecharFormulario(final JPanel painel) {
        return new Callback() {
            public void acao() {
                remove(painel);
                exibirGrid(true);
                preencherGrid();
            }
        };
    }

    @Override
    protected void inserir() {
        Emissao emissao = new Emissao(acesso);
        emissao.callback = aoFecharFormulario(emissao);
        abrir(emissao);
    }

    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        Cadastro cad = new Cadastro(acesso, chave);
        cad.callback = aoFecharFormulario(cad);
        abrir(cad);
    }

    /** Cheque já registrado como pagamento não é removido. */
    @Override
    protected boolean remover(String[] chave) {
        // A non-annulled payment of the same empenho blocks removal when its DOCUMENTO holds the
        // cheque number as a whole number, not inside longer digits: for 123, "CH 123" and "123"
        // match while "1234" does not. For a group cheque, any numbered cheque of the same group
        // counts.
        if (acesso.nItens("CONTABIL_CHEQUE C", "C.ID_CHEQUE = " + chave[0] + " AND EXISTS (SELECT 1 FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_CHEQUE G"
                + " ON G.ID_CHEQUE = C.ID_CHEQUE OR C.VARIOS_POR_EMPENHO = 'S' AND G.GRUPO_CHEQUE = C.GRUPO_CHEQUE AND G.NUMERO <> '' WHERE"
                + " P.ID_REGEMPENHO = C.ID_REGEMPENHO AND P.ANULACAO = 'N' AND P.DOCUMENTO SIMILAR TO '(%[^0-9])?' || G.NUMERO || '([^0-9]%)?')") > 0) {
            Util.mensagemAlerta("O cheque já foi registrado como pagamento!");
            return false;
        }
        return true;
    }

    /** Marca o cheque selecionado como cancelado na data pedida. */
    private void cancelar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // A null date means the dialog was dismissed, and the cheque is left untouched.
        String data = DlgData.lerData(this, "Data do cancelamento do cheque:", Global.exercicio, acesso.getSgbd());
        if (data != null) {
            // Only the cancellation date is set; the row stays and still shows in the grid.
            acesso.executarSQLbd("UPDATE CONTABIL_CHEQUE SET DATA_CANCELAMENTO = " + Util.parseSqlDate(data, acesso.getSgbd())
                    + " WHERE ID_CHEQUE = " + chave[0]);
            atualizarGrid();
        }
    }

    /** Listagem das cópias dos cheques do filtro; RptChequeCopia marca as cópias como impressas. */
    void imprimirCopias(String condicao) {
        try {
            // The filter's condition becomes the WHERE clause, and ORDER BY 4, 5, 2 sorts by bank
            // name, account number and then cheque number.
            new RptChequeCopia(acesso, "SELECT COALESCE(C.NOME, F.NOME) AS NOME, C.NUMERO AS NUM_CHEQUE, C.VALOR, B.NOME AS BANCO, CONTA.NUMERO AS NUM_CONTA,"
                    + " CONTA.NOME AS NOME_CONTA\nFROM CONTABIL_CHEQUE C\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO\n"
                    + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "LEFT JOIN CONTABIL_CONTA CONTA ON CONTA.ID_CONTA = C.ID_CONTA AND CONTA.ID_ORGAO = C.ID_ORGAO\n"
                    + "LEFT JOIN CONTABIL_BANCO B ON B.ID_BANCO = CONTA.ID_BANCO\nWHERE " + condicao + "\nORDER BY 4, 5, 2", true, "").exibirRelatorio();
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório!", e);
        }
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Lays out a label in column 0 and the field in column 1 of one GridBag row.
     */
    private static void linha(JPanel painel, String rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        // Each row adds exactly two components, so the count halved is the next row: after two
        // rows, 4 components give row 2. The panel must hold only label and field pairs.
        g.gridy = painel.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 10, 3, 5);
        painel.add(new JLabel(rotulo), g);
        g.gridx = 1;
        painel.add(campo, g);
    }

    private static EddyFormattedTextField data() {
        EddyFormattedTextField t = new EddyFormattedTextField();
        t.setMask("##/##/####");
        t.setColumns(10);
        return t;
    }

    /**
     * Lists the órgão's active, non-cash accounts, each as a Valor holding the account id and
     * showing id, name and number.
     */
    private static JComboBox contas(Acesso acesso) {
        JComboBox combo = new JComboBox();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONTA, NOME, NUMERO FROM CONTABIL_CONTA WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND CAIXA = 'N' AND ATIVO = 'S' ORDER BY ID_CONTA");
        while (q.next()) {
            combo.addItem(new Valor(Integer.valueOf(q.getInt(1)), q.getInt(1) + " - " + q.getString(2) + " " + Util.extrairStr(q.getString(3))));
        }
        // No account starts selected, which is why Emissao checks for index -1 before saving.
        combo.setSelectedIndex(-1);
        return combo;
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    /**
     * Emissão: conta, data, histórico, os empenhos pagos e os cheques (número, valor, retenção).
     * Com um empenho, cada cheque é uma linha dele; com mais de um, os empenhos entram como linhas
     * sem número e os cheques, ligados ao primeiro empenho, formam o grupo.
     */
    static class Emissao extends JPanel {

        private final Acesso acesso;
        private Callback callback;
        private final JComboBox txtConta;
        private final EddyFormattedTextField txtData = data();
        private final JTextField txtHistorico = new JTextField(40);
        /**
         * Empenhos are typed as text, either a number of the current exercise or number/year, and
         * resolved only on save.
         */
        private final DefaultTableModel empenhos = new DefaultTableModel(new Object[]{"Empenho (nº ou nº/ano)"}, 0);
        /**
         * New cheque rows start with retention "0" so an untouched retention still parses.
         */
        private final DefaultTableModel cheques = new DefaultTableModel(new Object[]{"Número", "Valor", "Retenção"}, 0);

        Emissao(Acesso acesso) {
            super(new BorderLayout());
            this.acesso = acesso;
            txtConta = contas(acesso);
            txtData.setText(Util.hoje());
            JPanel corpo = new JPanel(new GridBagLayout());
            linha(corpo, "Conta:", txtConta);
            linha(corpo, "Data:", txtData);
            linha(corpo, "Histórico:", txtHistorico);
            JPanel tabelas = new JPanel(new GridLayout(1, 2, 10, 0));
            tabelas.add(tabela("Empenhos", empenhos, new Object[]{""}));
            tabelas.add(tabela("Cheques", cheques, new Object[]{"", "", "0"}));
            JPanel centro = new JPanel(new BorderLayout());
            centro.add(corpo, BorderLayout.NORTH);
            centro.add(tabelas, BorderLayout.CENTER);
            JLabel titulo = new JLabel("Emissão de cheques");
            titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            add(titulo, BorderLayout.NORTH);
            add(centro, BorderLayout.CENTER);
            JPanel baixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            baixo.add(botao("Salvar & Fechar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (salvar()) {
                        fechar();
                    }
                }
            }));
            baixo.add(botao("Cancelar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fechar();
                }
            }));
            add(baixo, BorderLayout.SOUTH);
        }

        /**
         * Builds a titled table with Incluir, which appends a copy of the default row, and
         * Remover.
         */
        private JPanel tabela(String titulo, final DefaultTableModel modelo, final Object[] nova) {
            JPanel p = new JPanel(new BorderLayout());
            p.setBorder(BorderFactory.createTitledBorder(titulo));
            p.add(new JScrollPane(new JTable(modelo)), BorderLayout.CENTER);
            JPanel b = new JPanel(new FlowLayout(FlowLayout.LEFT));
            b.add(botao("Incluir", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    modelo.addRow(nova.clone());
                }
            }));
            b.add(botao("Remover", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Remover always drops the last row, not the selected one, and does nothing on
                    // an empty table.
                    if (modelo.getRowCount() > 0) {
                        modelo.removeRow(modelo.getRowCount() - 1);
                    }
                }
            }));
            p.add(b, BorderLayout.SOUTH);
            return p;
        }

        /** ID_REGEMPENHO do empenho digitado ("nº" do exercício ou "nº/ano"), 0 se não há. */
        private int empenho(String texto) {
            // Empty text splits to a single empty part, which is not an integer, so it resolves to
            // 0.
            String[] partes = Util.extrairStr(texto).trim().split("/");
            if (!Util.isInteger(partes[0])) {
                return 0;
            }
            // Without a valid year after the slash the year is Global.exercicio, so "15" means
            // empenho 15 of the current exercise.
            int ano = partes.length > 1 && Util.isInteger(partes[1]) ? Integer.parseInt(partes[1]) : Global.exercicio;
            // When several rows share number, exercise and órgão, ORDER BY NUMERO with FIRST 1
            // takes the one with the lowest NUMERO.
            return Util.extrairInteiro(acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT FIRST 1 ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = "
                    + Integer.parseInt(partes[0]) + " AND ID_EXERCICIO = " + ano + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY NUMERO"));
        }

        /** Valida e grava os cheques numa transação; false (com aviso) se algo falta. */
        boolean salvar() {
            // Checks run in order: account, a date inside the exercise, at least one empenho and
            // one cheque, every empenho found, then a number and a positive value per cheque; the
            // first failure shows its message and stops.
            java.util.Date data = Util.parseBrStrToSqlDate(txtData.getText());
            if (txtConta.getSelectedIndex() == -1) {
                Util.mensagemAlerta("Selecione a conta!");
                return false;
            }
            if (data == null || Util.getAno(data) != Global.exercicio) {
                Util.mensagemAlerta("Digite uma data válida do exercício!");
                return false;
            }
            if (empenhos.getRowCount() == 0 || cheques.getRowCount() == 0) {
                Util.mensagemAlerta("Inclua os empenhos e os cheques!");
                return false;
            }
            // Every empenho is resolved before anything is written, so one unknown empenho aborts
            // the save.
            int[] ids = new int[empenhos.getRowCount()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = empenho(Util.extrairStr(empenhos.getValueAt(i, 0)));
                if (ids[i] == 0) {
                    Util.mensagemAlerta("Empenho " + empenhos.getValueAt(i, 0) + " não encontrado!");
                    return false;
                }
            }
            for (int i = 0; i < cheques.getRowCount(); i++) {
                if (Util.extrairStr(cheques.getValueAt(i, 0)).trim().length() == 0
                        || Util.parseBrStrToDouble(Util.extrairStr(cheques.getValueAt(i, 1))) <= 0) {
                    Util.mensagemAlerta("Digite o número e o valor do cheque " + (i + 1) + "!");
                    return false;
                }
            }
            EddyConnection c = acesso.novaTransacao();
            try {
                // Two or more empenhos turn the cheques into a group flagged 'S'; with one empenho
                // the flag is 'N'.
                boolean grupo = ids.length > 1;
                // A new group number, one above the highest in the table, is taken in every save,
                // even for a single empenho.
                int grupoCheque = acesso.getPrimeiroValorInt(c, "SELECT COALESCE(MAX(GRUPO_CHEQUE), 0) + 1 FROM CONTABIL_CHEQUE");
                // ID_CHEQUE is computed by a subselect in each insert; each one sees the rows
                // added earlier in this transaction, so ids rise by one per row.
                PreparedStatement ps = c.prepareStatement("INSERT INTO CONTABIL_CHEQUE (ID_CHEQUE, ID_ORGAO, ID_CONTA, ID_REGEMPENHO, ID_FORNECEDOR, ID_RECURSO,"
                        + " DATA, NUMERO, VALOR, VL_RETENCAO, HISTORICO, GRUPO_CHEQUE, VARIOS_POR_EMPENHO) VALUES ((SELECT COALESCE(MAX(ID_CHEQUE), 0) + 1"
                        + " FROM CONTABIL_CHEQUE), ?, ?, ?, (SELECT ID_FORNECEDOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?), (SELECT ID_RECURSO FROM"
                        + " CONTABIL_CONTA WHERE ID_CONTA = ? AND ID_ORGAO = ?), ?, ?, ?, ?, ?, ?, ?)");
                // Each empenho of a group gets its own row with empty number and zero value and
                // retention, tying it to the group.
                if (grupo) {
                    for (int id : ids) {
                        inserir(ps, id, "", 0, 0, grupoCheque, "S");
                    }
                }
                // Cheques all point to the first empenho. Two empenhos and three cheques write
                // five rows with the same group number, of which the grid lists the three numbered
                // ones.
                for (int i = 0; i < cheques.getRowCount(); i++) {
                    inserir(ps, ids[0], Util.extrairStr(cheques.getValueAt(i, 0)).trim(), Util.parseBrStrToDouble(Util.extrairStr(cheques.getValueAt(i, 1))),
                            Util.parseBrStrToDouble(Util.extrairStr(cheques.getValueAt(i, 2))), grupoCheque, grupo ? "S" : "N");
                }
                ps.close();
                c.commit();
                return true;
            } catch (SQLException e) {
                try {
                    c.rollback();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                Util.erro("Falha ao salvar os cheques.", e);
                return false;
            } finally {
                try {
                    c.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Binds one row; the empenho id fills both its column and the supplier subselect, and the
         * account id fills its column and the resource subselect together with the órgão.
         */
        private void inserir(PreparedStatement ps, int id_regempenho, String numero, double valor, double retencao, int grupo, String varios)
                throws SQLException {
            int conta = Util.extrairInteiro(((Valor) txtConta.getSelectedItem()).getValor());
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, conta);
            ps.setInt(3, id_regempenho);
            ps.setInt(4, id_regempenho);
            ps.setInt(5, conta);
            ps.setString(6, Global.Orgao.id);
            // The date is parsed again from the field, already checked in salvar to be valid and
            // inside the exercise.
            ps.setDate(7, Util.parseBrStrToSqlDate(txtData.getText()));
            ps.setString(8, numero);
            ps.setDouble(9, valor);
            ps.setDouble(10, retencao);
            ps.setString(11, txtHistorico.getText());
            ps.setInt(12, grupo);
            ps.setString(13, varios);
            ps.executeUpdate();
        }

        /**
         * Removes the panel from its parent before running the callback.
         */
        private void fechar() {
            if (getParent() != null) {
                getParent().remove(this);
            }
            if (callback != null) {
                callback.acao();
            }
        }
    }

    /** Correção de um cheque: data, conta, número, valor, retenção, favorecido e histórico. */
    static class Cadastro extends ModeloCadastro {

        private Callback callback;

        /**
         * Each field is named after its CONTABIL_CHEQUE column, and only after all are added does
         * setRoot take the panel and inserirValoresCampos run.
         */
        Cadastro(Acesso acesso, String[] chave) {
            super(acesso, "CONTABIL_CHEQUE", new String[]{"ID_CHEQUE"}, chave);
            JPanel corpo = new JPanel(new GridBagLayout());
            EddyFormattedTextField txtData = data();
            txtData.setName("DATA");
            JComboBox txtConta = contas(acesso);
            txtConta.setName("ID_CONTA");
            linha(corpo, "Data:", txtData);
            linha(corpo, "Conta:", txtConta);
            linha(corpo, "Número:", campo("NUMERO", 10));
            linha(corpo, "Valor:", campo("VALOR", 12));
            linha(corpo, "Retenção:", campo("VL_RETENCAO", 12));
            linha(corpo, "Favorecido:", campo("NOME", 30));
            linha(corpo, "CPF/CNPJ:", campo("CPF", 18));
            linha(corpo, "Histórico:", campo("HISTORICO", 40));
            setLayout(new BorderLayout());
            JLabel titulo = new JLabel("Cheque");
            titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            add(titulo, BorderLayout.NORTH);
            JPanel centro = new JPanel(new BorderLayout());
            centro.add(corpo, BorderLayout.NORTH);
            add(centro, BorderLayout.CENTER);
            JPanel baixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            baixo.add(botao("Salvar & Fechar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // When aplicar fails without an error message, the form stays open and nothing
                    // is shown here.
                    if (aplicar()) {
                        fechar();
                    } else if (getUltimaMsgErro() != null) {
                        Util.erro("Falha ao salvar o cheque.", getUltimaMsgErro());
                    }
                }
            }));
            baixo.add(botao("Cancelar", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fechar();
                }
            }));
            add(baixo, BorderLayout.SOUTH);
            setRoot(corpo);
            inserirValoresCampos();
        }

        /**
         * The component name is the column name the field stands for.
         */
        private static JTextField campo(String coluna, int tamanho) {
            JTextField t = new JTextField(tamanho);
            t.setName(coluna);
            return t;
        }

        @Override
        public void fechar() {
            // The inherited close runs first, then the callback that returns to the grid.
            super.fechar();
            if (callback != null) {
                callback.acao();
            }
        }
    }
}
