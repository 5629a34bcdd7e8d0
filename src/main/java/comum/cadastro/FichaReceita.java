/*
 * Lists the revenue fichas of one órgão and exercise in a search grid, and edits them in an inner
 * form that replaces the grid. The orcamento flag is set only by exibirMenuOrcamento. It shows the
 * total forecast in lblTotal and lets an existing ficha's forecast be edited, and the total is
 * refreshed after a removal or a form close only while the flag is on. remover refuses a ficha
 * with launched revenue. The form reuses FichaDespesa.linha for its rows, and new fichas also get
 * the active flag and the registration period computed in the constructor.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fichas de receita (CONTABIL_FICHA_RECEITA) do órgão e exercício: receita, recurso, código de
 * aplicação e a previsão (VL_ORCADA). A previsão só se altera com o menu do orçamento
 * (exibirMenuOrcamento), que também mostra o total previsto.
 */
public class FichaReceita extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;
    private final String orgao;
    private final int exercicio;
    /**
     * The period is the year times 100 plus the month: month 7 of exercise N gives N*100 + 7, the
     * year followed by a two-digit month.
     */
    private final int competencia;
    /**
     * Stays false until exibirMenuOrcamento runs. A Cadastro reads it when it is built, so the
     * menu must be shown before a form is opened for the forecast to be editable there.
     */
    private boolean orcamento;
    private final JLabel lblTotal = new JLabel();

    public FichaReceita(Callback callback, Acesso acesso, String orgao, int exercicio, String portaria, boolean administrador,
            byte mes, String login) {
        super(acesso, "Fichas de Receita");
        this.acesso = acesso;
        this.callback = callback;
        this.orgao = orgao;
        this.exercicio = exercicio;
        this.competencia = exercicio * 100 + mes;
        lblIncluir.setVisible(administrador);
        lblExcluir.setVisible(administrador);
        preencherGrid();
    }

    /** Menu do orçamento: total previsto das fichas e a previsão editável no formulário. */
    public void exibirMenuOrcamento() {
        // The flag is set first so that later closes and removals keep lblTotal current.
        orcamento = true;
        JPanel menu = new JPanel();
        menu.setLayout(new BoxLayout(menu, BoxLayout.Y_AXIS));
        menu.setBackground(Color.WHITE);
        menu.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Orçamento");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        menu.add(titulo);
        menu.add(lblTotal);
        addSubmenu(menu);
        // The total is computed after lblTotal is placed in the menu.
        atualizarTotal();
    }

    private void atualizarTotal() {
        // Adds VL_ORCADA over all fichas of the órgão and exercise, then formats the sum with
        // Util.parseSqlToBrFloat.
        Object total = Funcao.valor(acesso.getEddyConexao(), "SELECT SUM(VL_ORCADA) FROM CONTABIL_FICHA_RECEITA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?",
                orgao, exercicio);
        lblTotal.setText("Previsto: " + Util.parseSqlToBrFloat(Util.extrairDouble(total)));
    }

    protected String getTabela() {
        return "CONTABIL_FICHA_RECEITA";
    }

    protected String getGridSql() {
        // Selects eight columns for six headings; the trailing ID_ORGAO and ID_EXERCICIO are the
        // key parts from getChavePrimaria.
        return "SELECT FR.ID_FICHA, R.ID_RECEITA, R.NOME, FR.ID_RECURSO, FR.ID_APLICACAO, FR.VL_ORCADA, FR.ID_ORGAO, FR.ID_EXERCICIO\n"
                + "FROM CONTABIL_FICHA_RECEITA FR\n"
                + "LEFT JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA";
    }

    protected String condicoesSqlGrid() {
        // The órgão goes through Util.quotarStr and the exercise is concatenated as a number.
        return "FR.ID_ORGAO = " + Util.quotarStr(orgao) + " AND FR.ID_EXERCICIO = " + exercicio;
    }

    protected String[] getGridColunas() {
        return new String[]{"Ficha", "Receita", "Descrição", "Recurso", "Aplicação", "Previsão"};
    }

    protected int[] getGridColunasTamanho() {
        return new int[]{50, 90, 320, 70, 90, 110};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Ficha", "Receita", "Descrição"};
    }

    protected String[] getFiltrarCampos() {
        // Parallel with the names and types: Ficha filters as an INTEGER, and Receita and
        // Descrição filter as text. Sorting reuses these lists.
        return new String[]{"FR.ID_FICHA", "R.ID_RECEITA", "R.NOME"};
    }

    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_FICHA", "ID_ORGAO", "ID_EXERCICIO"};
    }

    protected void inserir() {
        cadastro(null);
    }

    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(chave);
        }
    }

    private void cadastro(String[] chave) {
        Cadastro cad = new Cadastro(chave);
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    /** Recusa a ficha que já tem receita lançada. */
    protected boolean remover(String[] chave) {
        // chave[0] is the ficha number and must parse as an integer. A single
        // CONTABIL_LANCTO_RECEITA row for the ficha, órgão and exercise is enough to refuse
        // removal.
        Object n = Funcao.valor(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_LANCTO_RECEITA WHERE ID_FICHA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?",
                Integer.valueOf(chave[0]), orgao, Integer.valueOf(exercicio));
        if (Util.extrairInteiro(n) > 0) {
            Util.mensagemAlerta("A ficha tem receita lançada e não pode ser removida.");
            return false;
        }
        return true;
    }

    protected void aposRemover(String[] chave) {
        // The total is on screen only once the orçamento menu is shown, so it is refreshed only
        // then.
        if (orcamento) {
            atualizarTotal();
        }
    }

    protected void aoFechar() {
        // The caller's callback, if one was given, runs when the search screen closes.
        if (callback != null) {
            callback.acao();
        }
    }

    /** Formulário de uma ficha; ao fechar volta à grade. */
    class Cadastro extends ModeloCadastro {

        private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
        final JTextField txtFicha = new JTextField(6);
        final JComboBox txtReceita = new JComboBox();
        final JComboBox txtRecurso = new JComboBox();
        final JComboBox txtAplicacao = new JComboBox();
        final EddyNumericField txtOrcada = new EddyNumericField();
        final JButton btnSalvar = new JButton("Salvar e fechar");

        Cadastro(String[] chave) {
            // chave is null for a new ficha; the key columns are the same as in getChavePrimaria.
            super(acesso, "CONTABIL_FICHA_RECEITA", new String[]{"ID_FICHA", "ID_ORGAO", "ID_EXERCICIO"}, chave);
            setLayout(new BorderLayout());
            txtFicha.setName("ID_FICHA");
            txtReceita.setName("ID_REGRECEITA");
            txtRecurso.setName("ID_RECURSO");
            txtAplicacao.setName("ID_APLICACAO");
            txtOrcada.setName("VL_ORCADA");
            pnlCorpo.setBorder(BorderFactory.createTitledBorder("Ficha de receita"));
            // Rows 0 to 4 are laid out with the shared FichaDespesa.linha.
            FichaDespesa.linha(pnlCorpo, 0, "Ficha:", txtFicha);
            FichaDespesa.linha(pnlCorpo, 1, "Receita:", txtReceita);
            FichaDespesa.linha(pnlCorpo, 2, "Recurso:", txtRecurso);
            FichaDespesa.linha(pnlCorpo, 3, "Código de aplicação:", txtAplicacao);
            FichaDespesa.linha(pnlCorpo, 4, "Previsão:", txtOrcada);
            JButton btnCancelar = new JButton("Cancelar");
            JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pnlBaixo.add(btnSalvar);
            pnlBaixo.add(btnCancelar);
            add(pnlCorpo, BorderLayout.NORTH);
            add(pnlBaixo, BorderLayout.SOUTH);
            btnSalvar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // When aplicar() returns true, the form closes and the grid returns. Otherwise
                    // the form stays open, and an error dialog appears only if a last error
                    // message exists.
                    if (aplicar()) {
                        fechar();
                    } else if (getUltimaMsgErro() != null) {
                        Util.erro("Falha ao salvar.", getUltimaMsgErro());
                    }
                }
            });
            btnCancelar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fechar();
                }
            });
            setRoot(pnlCorpo);
            // Receitas analíticas (sem desdobramento) do exercício.
            for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT R.ID_REGRECEITA, R.ID_RECEITA, R.NOME FROM CONTABIL_RECEITA R"
                    + " WHERE R.ID_EXERCICIO = ? AND NOT EXISTS (SELECT 1 FROM CONTABIL_RECEITA S WHERE S.ID_PARENTE = R.ID_REGRECEITA)"
                    + " ORDER BY R.ID_RECEITA", exercicio)) {
                // The value is ID_REGRECEITA, the column the combo is named after; the label shows
                // the ID_RECEITA code and the name.
                txtReceita.addItem(new CampoValor(l[1] + " " + l[2], Util.extrairStr(l[0])));
            }
            // Os códigos de aplicação são os recursos de nível 1 em diante; o nível 0 é a fonte.
            for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_RECURSO, NOME, NIVEL FROM CONTABIL_RECURSO ORDER BY 1")) {
                // Each resource row goes to Recurso. A row with NIVEL 0 stays out of Código de
                // aplicação, while a row with NIVEL 1 or more goes into both.
                txtRecurso.addItem(new CampoValor(l[0] + " " + l[1], Util.extrairStr(l[0])));
                if (Util.extrairInteiro(l[2]) >= 1) {
                    txtAplicacao.addItem(new CampoValor(l[0] + " " + l[1], Util.extrairStr(l[0])));
                }
            }
            // A new ficha starts cleared. An existing ficha loads its values and locks its number,
            // because the number is part of the key.
            if (isInsercao()) {
                Util.limparCampos(pnlCorpo);
            } else {
                inserirValoresCampos();
                txtFicha.setEditable(false);
            }
            // Set after the values are loaded. A new ficha always gets an editable forecast; an
            // existing one gets it only if the orçamento menu was shown before this form was
            // built.
            txtOrcada.setEditable(orcamento || isInsercao());
        }

        @Override
        public boolean salvar() {
            if (Util.extrairInteiro(txtFicha.getText()) <= 0) {
                Util.mensagemAlerta("Digite o número da ficha!");
                return false;
            }
            // Apart from the number, only the receita is required; resource, aplicação and
            // forecast are not checked.
            if (txtReceita.getSelectedIndex() < 0) {
                Util.mensagemAlerta("Selecione a receita!");
                return false;
            }
            // Runs only on insertion, because an existing number is locked. It counts the rows
            // with the same number, órgão and exercise.
            if (isInsercao() && Util.extrairInteiro(Funcao.valor(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_FICHA_RECEITA"
                    + " WHERE ID_FICHA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?", Util.extrairInteiro(txtFicha.getText()), orgao, exercicio)) > 0) {
                Util.mensagemAlerta("Já existe uma ficha com esse número!");
                return false;
            }
            return true;
        }

        @Override
        protected CampoValor[] camposExtrasInserir() {
            // A new ficha also gets IS_ATIVO = S and COMP_CADASTRO set to the period from the
            // constructor. These are added only on insertion.
            return new CampoValor[]{new CampoValor(orgao, "ID_ORGAO"), new CampoValor(exercicio + "", "ID_EXERCICIO"),
                new CampoValor("S", "IS_ATIVO"), new CampoValor(competencia + "", "COMP_CADASTRO")};
        }

        @Override
        public void fechar() {
            super.fechar();
            exibirGrid(true);
            preencherGrid();
            // The total is refreshed only while the orçamento menu is on screen.
            if (orcamento) {
                atualizarTotal();
            }
        }
    }
}
