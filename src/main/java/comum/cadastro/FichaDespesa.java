/*
 * Lists the expense fichas of one órgão and exercise in a search grid, and edits them in an inner
 * form that takes the grid's place. The grid query joins each ficha to its expense element, and
 * condicoesSqlGrid restricts it to the órgão and exercise held in the fields, so those fields must
 * be set before preencherGrid runs. inserir and alterar build a Cadastro, hide the grid and add
 * the form; Cadastro.fechar shows the grid again and refills it. remover refuses a ficha already
 * used by an empenho or crédito. The static linha lays out label-and-field rows for this form and
 * for FichaReceita's form.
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
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fichas de despesa (CONTABIL_FICHA_DESPESA) do órgão e exercício: unidade executora, funcional
 * programática, elemento da despesa, recurso, código de aplicação e valor orçado. Só o
 * administrador inclui e remove fichas.
 */
public class FichaDespesa extends ModeloAbstratoBusca {

    /**
     * Kept for the queries run after construction: the removal check, filling the combos and the
     * duplicate check.
     */
    private final Acesso acesso;
    private final Callback callback;
    private final String orgao;
    private final int exercicio;

    public FichaDespesa(Acesso acesso, Callback callback, String orgao, int exercicio, String portaria, boolean administrador,
            String login, byte mes) {
        super(acesso, "Fichas de Despesa");
        this.acesso = acesso;
        this.callback = callback;
        this.orgao = orgao;
        this.exercicio = exercicio;
        // Only an administrator sees the include and remove actions. The grid is filled last,
        // after orgao and exercicio are stored, because its filter reads them.
        lblIncluir.setVisible(administrador);
        lblExcluir.setVisible(administrador);
        preencherGrid();
    }

    protected String getTabela() {
        return "CONTABIL_FICHA_DESPESA";
    }

    protected String getGridSql() {
        // Selects ten columns for eight headings; the trailing ID_ORGAO and ID_EXERCICIO are the
        // key parts listed in getChavePrimaria besides ID_FICHA. The LEFT JOIN keeps a ficha whose
        // ID_REGDESPESA has no match, leaving Despesa and Descrição empty.
        return "SELECT FH.ID_FICHA, FH.ID_UNIDADE, D.ID_DESPESA, D.NOME, FH.ID_PROJETO, FH.ID_APLICACAO, FH.TIPO_FICHA, FH.VL_ORCADA,"
                + " FH.ID_ORGAO, FH.ID_EXERCICIO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA";
    }

    protected String condicoesSqlGrid() {
        // Filter added to the grid query; the órgão goes through Util.quotarStr and the exercise
        // is concatenated as a number.
        return "FH.ID_ORGAO = " + Util.quotarStr(orgao) + " AND FH.ID_EXERCICIO = " + exercicio;
    }

    protected String[] getGridColunas() {
        return new String[]{"Ficha", "Unidade", "Despesa", "Descrição", "Projeto", "Aplicação", "Tipo", "Orçada"};
    }

    protected int[] getGridColunasTamanho() {
        // One width per heading in getGridColunas, in the same order.
        return new int[]{50, 70, 90, 300, 60, 90, 40, 110};
    }

    protected String[] getFiltrarNomes() {
        // The name, field and type arrays are parallel: position 0 filters FH.ID_FICHA as an
        // INTEGER, and the other three filter as text. Sorting reuses the same lists.
        return new String[]{"Ficha", "Despesa", "Descrição", "Unidade"};
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"FH.ID_FICHA", "D.ID_DESPESA", "D.NOME", "FH.ID_UNIDADE"};
    }

    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    protected String[] getChavePrimaria() {
        // The order matters: remover reads chave[0] as the ficha number.
        return new String[]{"ID_FICHA", "ID_ORGAO", "ID_EXERCICIO"};
    }

    protected void inserir() {
        cadastro(null);
    }

    protected void alterar() {
        String[] chave = getChaveSelecao();
        // A null key means no row is selected, so only a message is shown and no form opens.
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(chave);
        }
    }

    private void cadastro(String[] chave) {
        // A null key opens the form for a new ficha; any other key makes the form load that ficha.
        // The grid stays hidden and the form sits in its place until Cadastro.fechar reverses
        // this.
        final Cadastro cad = new Cadastro(chave);
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    /** Recusa a ficha que já tem empenho ou crédito. */
    protected boolean remover(String[] chave) {
        // chave[0] is the ficha number (the first key column) and must parse as an integer. One
        // query adds both counts and reads them from Firebird's one-row RDB$DATABASE table. For
        // example, 2 empenhos and 0 créditos give 2, so the ficha is kept; only a total of 0
        // returns true.
        Object ficha = Integer.valueOf(chave[0]), ano = Integer.valueOf(exercicio);
        Object n = Funcao.valor(acesso.getEddyConexao(),
                "SELECT (SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_FICHA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?)"
                + " + (SELECT COUNT(*) FROM CONTABIL_CREDITO WHERE ID_FICHA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?) FROM RDB$DATABASE",
                ficha, orgao, ano, ficha, orgao, ano);
        if (Util.extrairInteiro(n) > 0) {
            Util.mensagemAlerta("A ficha tem empenhos ou créditos e não pode ser removida.");
            return false;
        }
        return true;
    }

    protected void aoFechar() {
        // The caller's callback, if one was given, runs when the search screen closes.
        if (callback != null) {
            callback.acao();
        }
    }

    /** Formulário de uma ficha; ao fechar volta à grade. */
    class Cadastro extends ModeloCadastro {

        /**
         * Each field below is named in the constructor after the CONTABIL_FICHA_DESPESA column it
         * holds.
         */
        private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
        final JTextField txtFicha = new JTextField(6);
        final JComboBox txtUnidade = new JComboBox();
        final JComboBox txtPrograma = new JComboBox();
        final JComboBox txtProjeto = new JComboBox();
        final JComboBox txtDespesa = new JComboBox();
        final JComboBox txtRecurso = new JComboBox();
        final JComboBox txtAplicacao = new JComboBox();
        final JComboBox txtTipo = new JComboBox();
        final EddyNumericField txtOrcada = new EddyNumericField();
        final JButton btnSalvar = new JButton("Salvar e fechar");

        Cadastro(String[] chave) {
            // chave is null for a new ficha; the key columns are the same as in getChavePrimaria.
            super(acesso, "CONTABIL_FICHA_DESPESA", new String[]{"ID_FICHA", "ID_ORGAO", "ID_EXERCICIO"}, chave);
            setLayout(new BorderLayout());
            txtFicha.setName("ID_FICHA");
            txtUnidade.setName("ID_UNIDADE");
            txtPrograma.setName("ID_PROGRAMA");
            txtProjeto.setName("ID_PROJETO");
            // ID_REGDESPESA holds the internal despesa register, not the masked ID_DESPESA code
            // shown in the combo's label.
            txtDespesa.setName("ID_REGDESPESA");
            txtRecurso.setName("ID_RECURSO");
            txtAplicacao.setName("ID_APLICACAO");
            txtTipo.setName("TIPO_FICHA");
            txtOrcada.setName("VL_ORCADA");
            pnlCorpo.setBorder(BorderFactory.createTitledBorder("Ficha de despesa"));
            // y numbers the rows from 0 to 8, in the order the fields appear.
            int y = 0;
            linha(pnlCorpo, y++, "Ficha:", txtFicha);
            linha(pnlCorpo, y++, "Unidade executora:", txtUnidade);
            linha(pnlCorpo, y++, "Programa (funcional):", txtPrograma);
            linha(pnlCorpo, y++, "Projeto/atividade:", txtProjeto);
            linha(pnlCorpo, y++, "Elemento da despesa:", txtDespesa);
            linha(pnlCorpo, y++, "Recurso:", txtRecurso);
            linha(pnlCorpo, y++, "Código de aplicação:", txtAplicacao);
            linha(pnlCorpo, y++, "Tipo:", txtTipo);
            linha(pnlCorpo, y++, "Valor orçado:", txtOrcada);
            JButton btnCancelar = new JButton("Cancelar");
            JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pnlBaixo.add(btnSalvar);
            pnlBaixo.add(btnCancelar);
            add(pnlCorpo, BorderLayout.NORTH);
            add(pnlBaixo, BorderLayout.SOUTH);
            btnSalvar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // When aplicar() returns true, the form closes and the grid returns. When it
                    // returns false, the form stays open, and an error dialog appears only if a
                    // last error message exists.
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
            // The combos are filled here, before the stored values are loaded further down. Each
            // item's value is the id kept in the column.
            Integer ano = Integer.valueOf(exercicio);
            // Only units with ID_PARENTE set are listed, so top-level units are left out.
            combo(txtUnidade, "SELECT ID_UNIDADE, NOME FROM CONTABIL_UNIDADE WHERE ID_EXERCICIO = ? AND ID_PARENTE IS NOT NULL ORDER BY ID_UNIDADE", ano);
            // Each program item carries two ids: [0] is ID_PROGRAMA and [1] is ID_REGFUNCAO, which
            // camposExtrasSalvar saves. The label puts the function code first, so function 12
            // with program 0005 named Ensino reads "12.0005 Ensino".
            for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT P.ID_PROGRAMA, P.NOME, P.ID_REGFUNCAO, F.ID_FUNCAO FROM CONTABIL_PROGRAMA P\n"
                    + "LEFT JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = P.ID_REGFUNCAO WHERE P.ID_EXERCICIO = ? ORDER BY 1, 4", ano)) {
                txtPrograma.addItem(new CampoValor(Util.extrairStr(l[3]) + "." + l[0] + " " + l[1], new String[]{Util.extrairStr(l[0]), Util.extrairStr(l[2])}));
            }
            // Projects are limited to this órgão as well as to the exercise.
            combo(txtProjeto, "SELECT ID_PROJETO, NOME FROM CONTABIL_PROJETO WHERE ID_EXERCICIO = ? AND ID_ORGAO = ? ORDER BY 1", ano, orgao);
            // Only level-4 despesa records are offered. The label masks ID_DESPESA with
            // Despesa.mascara, while the stored value is ID_REGDESPESA.
            for (Object[] l : Funcao.consultar(acesso.getEddyConexao(),
                    "SELECT ID_REGDESPESA, ID_DESPESA, NOME FROM CONTABIL_DESPESA WHERE ID_EXERCICIO = ? AND NIVEL = 4 ORDER BY ID_DESPESA", ano)) {
                txtDespesa.addItem(new CampoValor(Util.mascarar(Despesa.mascara, Util.extrairStr(l[1])) + " " + l[2], Util.extrairStr(l[0])));
            }
            // Recurso lists every resource; Código de aplicação lists, from the same table, only
            // those with NIVEL 1 or more.
            combo(txtRecurso, "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO ORDER BY 1");
            combo(txtAplicacao, "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO WHERE NIVEL >= 1 ORDER BY 1");
            // Fixed ficha types; the stored value is the single letter.
            txtTipo.addItem(new CampoValor("O - Ordinária", "O"));
            txtTipo.addItem(new CampoValor("S - Suplementar", "S"));
            txtTipo.addItem(new CampoValor("E - Especial", "E"));
            txtTipo.addItem(new CampoValor("X - Extraordinária", "X"));
            // A new ficha starts with cleared fields. An existing ficha loads its values and locks
            // its number, because the number is part of the key.
            if (isInsercao()) {
                Util.limparCampos(pnlCorpo);
            } else {
                inserirValoresCampos();
                txtFicha.setEditable(false);
            }
        }

        /**
         * Fills a combo from a query of two columns: the label is the id plus the name, and the
         * value is the id as text.
         */
        private void combo(JComboBox combo, String sql, Object... parametros) {
            for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), sql, parametros)) {
                combo.addItem(new CampoValor(l[0] + " " + l[1], Util.extrairStr(l[0])));
            }
        }

        @Override
        public boolean salvar() {
            // The number must read as a positive integer.
            if (Util.extrairInteiro(txtFicha.getText()) <= 0) {
                Util.mensagemAlerta("Digite o número da ficha!");
                return false;
            }
            // Unit, program and despesa are required; project, resource, aplicação, type and value
            // are not checked here.
            if (txtUnidade.getSelectedIndex() < 0 || txtDespesa.getSelectedIndex() < 0 || txtPrograma.getSelectedIndex() < 0) {
                Util.mensagemAlerta("Selecione a unidade, o programa e a despesa!");
                return false;
            }
            // Runs only on insertion, because an existing ficha's number cannot be edited. It
            // counts the rows with the same number, órgão and exercise.
            if (isInsercao() && Util.extrairInteiro(Funcao.valor(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_FICHA_DESPESA"
                    + " WHERE ID_FICHA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?", Util.extrairInteiro(txtFicha.getText()), orgao, exercicio)) > 0) {
                Util.mensagemAlerta("Já existe uma ficha com esse número!");
                return false;
            }
            return true;
        }

        @Override
        protected CampoValor[] camposExtrasInserir() {
            // The órgão and exercise are not form fields, so the insert takes them from the
            // screen's own values.
            return new CampoValor[]{new CampoValor(orgao, "ID_ORGAO"), new CampoValor(exercicio + "", "ID_EXERCICIO")};
        }

        @Override
        protected CampoValor[] camposExtrasSalvar() {
            // ID_REGFUNCAO comes from the selected program's second id, so the function saved
            // follows the chosen program.
            CampoValor programa = (CampoValor) txtPrograma.getSelectedItem();
            return new CampoValor[]{new CampoValor(programa.getMultId()[1], "ID_REGFUNCAO")};
        }

        @Override
        public void fechar() {
            // After closing, the grid is shown and refilled so that an insert or edit appears in
            // it.
            super.fechar();
            exibirGrid(true);
            preencherGrid();
        }
    }

    /** Uma linha (rótulo e campo) do formulário em GridBagLayout. */
    public static void linha(JPanel painel, int y, String rotulo, JComponent campo) {
        // One constraints object serves both cells. The label is added before fill and weightx are
        // set, so only the field stretches across the row. gridx keeps its default, which places
        // the field after the label on row y.
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = y;
        g.insets = new Insets(2, 4, 2, 4);
        g.anchor = GridBagConstraints.WEST;
        painel.add(new JLabel(rotulo), g);
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        painel.add(campo, g);
    }
}
