/*
 * Swing form, built on the ModeloCadastro base, that inserts or edits one CONTABIL_PAGAMENTO row
 * paying an existing empenho. The user types the empenho's year, number and sub number.
 * selecionarEmpenho then loads the empenho into shared fields (register key, subelement, supplier,
 * application, convenio, advance flag) and proposes a value: liquidated total minus paid total,
 * with retentions subtracted. Saving runs salvar's ordered checks and inserts the row through
 * inserirComRetornoChave. aposInserir then posts the accounting entry, updates any advance and may
 * queue a convenio email. While an existing payment is loaded, the flags iniciando, mudando_valor
 * and alterarRecurso keep the listeners from overwriting the loaded values. The parcelling path
 * closes the form and opens DlgParcelarPagamento instead.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PagtoDespesaCad extends ModeloCadastro
{

    private Acesso acesso;
    /**
     * Key of the record being edited, as passed to the constructor; element 0 is concatenated into
     * the SQL of preencherEmpenho, preencherAno and antesAlterar.
     */
    private String chave_valor[];
    private Callback callback;
    /**
     * Set while the account combo is being changed by code (record loading, typing the account
     * code), so txtContaActionPerformed skips its balance query and only empties the menu balance;
     * each setter resets it and then refreshes the account once explicitly.
     */
    private boolean mudando_valor = false;
    /**
     * True until the constructor has prepared the form; while it is set selecionarFicha returns at
     * once, so the ficha labels, id_ficha and txtRecurso are left untouched during loading.
     */
    private boolean iniciando = true;
    private java.awt.Container containerMenu;
    /**
     * Side menu whose txtConta, txtLiquidado and txtPagto fields show the account balance and the
     * liquidated and paid totals; it must exist before the combos are filled, because filling
     * txtConta already fires txtContaActionPerformed.
     */
    private PagtoOrcamentarioCadMnu menu;
    /**
     * Ficha of the selected empenho, copied from the ficha row in selecionarFicha and sent into
     * the accounting entry by aposInserir.
     */
    private int id_ficha;
    /**
     * True when isSubEmpenho finds sub-empenho rows with NUMERO above zero for the typed number
     * and year; it decides whether the sub field is shown and which checks txtNumeroFocusLost
     * applies.
     */
    private boolean subempenho;
    /**
     * Register key of the selected empenho, set only by selecionarEmpenho; isPago, the liquidated
     * and paid sums, somarRetencao, the advance checks, camposExtrasInserir and aposInserir all
     * filter by it, and 0 means nothing was selected yet.
     */
    private int id_regempenho;
    /**
     * Key of the payment just inserted, assigned from inserirComRetornoChave by the save handlers
     * and from the generator in camposExtrasInserir; aposInserir and the later-exercise query of
     * getId_regplano read it.
     */
    private int id_pagto;
    /**
     * Expense type of the form, EMO unless a constructor passes another. tipo_despesa_sub is its
     * sub-empenho counterpart from Funcao. selecionarEmpenho accepts an empenho of either type,
     * while isSubEmpenho counts only the second.
     */
    private String tipo_despesa;
    private String tipo_despesa_sub;
    /**
     * Expense code of the empenho's subelement as read by selecionarEmpenho; getId_regplano takes
     * substrings up to index 6, so it must hold at least six characters when a payment is posted.
     */
    private String id_subelemento;
    private double vl_anterior;
    /**
     * Supplier of the selected empenho, used by the penalty check and copied into the accounting
     * entry.
     */
    private int id_fornecedor;
    /**
     * ID_APLICACAO of the empenho's liquidation as returned by selecionarEmpenho, posted as
     * aplicacao_liquidacao.
     */
    private int aplicacao;
    /**
     * Date of the last saved payment, captured by antesInserir (also through antesAlterar) and
     * reused as the starting date of the next new record; it is null until the first save.
     */
    private String ultima_data;
    private java.util.Map<Integer, CampoValor> mapaOrigem = new java.util.HashMap<>();
    /**
     * Gate for the parcelling offers; selecionarEmpenho sets it from the first two digits of the
     * expense code in the inSystem partnership and to true in every other partnership.
     */
    private boolean ficha_pessoal;
    /**
     * Bank history built by selecionarEmpenho on insertion from the empenho number and supplier,
     * and posted unchanged, so later edits of txtHistorico do not reach it.
     */
    private String historico_banco;
    /**
     * Year taken from the empenho's DATA column, not from its exercise; txtSubFocusLost compares
     * it with Global.exercicio to set ano_diferente.
     */
    private int ano_empenho;
    private boolean ano_diferente = false;
    /**
     * ADIANTAMENTO flag of the selected empenho; salvar calls equals on it when
     * Global.adiantamento is on, so an empenho must have been selected before that check is
     * reached.
     */
    private String adianta;
    private int banco_anterior;
    /**
     * When true, selecionarFicha also moves txtRecurso to the ficha's application; the constructor
     * clears it around preencherEmpenho so the resource stored with an edited payment stays
     * selected.
     */
    private boolean alterarRecurso = true;

    /**
     * Convenio id of the selected empenho, empty until selecionarEmpenho runs; aposInserir only
     * sends the convenio email when it is non-empty.
     */
    private String convenio = "";
    /**
     * Empenho number as text, used by the editing branch of the constructor to look up the SIOPS
     * block; it is set from ID_EMPENHO by the register constructor and from txtNumero elsewhere.
     */
    private String idEmpenho;

    public String getIdEmpenho() {
        return idEmpenho;
    }

    public void setIdEmpenho(String idEmpenho) {
        this.idEmpenho = idEmpenho;
    }
    
    
    /**
     * Attaches the side menu to the host container and shows it; with a null container only the
     * reference is kept and the menu stays detached.
     */
    public void setMenuContainer(java.awt.Container container)
    {
        containerMenu = container;
        if (container != null)
        {
            containerMenu.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Opens the form for a known empenho register with a null key: it reads that empenho's number,
     * sub number, year and date into the fields and then runs selecionarEmpenho as if the user had
     * typed them, which proposes value, retention and history.
     */
    public PagtoDespesaCad(Acesso acesso, int id_regempenho, String tipo_despesa, Callback callback) {
        this(acesso, (String[]) null, tipo_despesa);
        setCallback(callback);
        // Column 1 is ID_EMPENHO, 2 is NUMERO and 3 is ID_EXERCICIO, so the number field gets the
        // empenho id, the sub field gets NUMERO, the year field gets the exercise, and the payment
        // date starts as the empenho's date.
        String sql = "select ID_EMPENHO, NUMERO, ID_EXERCICIO, DATA from CONTABIL_EMPENHO where id_regempenho = " + id_regempenho;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        txtSiops.setVisible(false);
        if (qry.next()) {
            idEmpenho = qry.getString("id_empenho");
            txtNumero.setText(qry.getString(1));
            txtAno.setText(qry.getString(3));
            txtSub.setText(qry.getString(2));
            txtData.setText(Util.parseSqlToBrDate(qry.getDate(4)));
            selecionarEmpenho();
        }
    }

    public void falseSiops() {
        txtSiops.setVisible(false);
        lblSiops.setVisible(false);
    }

    /**
     * Defaults the expense type to EMO.
     */
    public PagtoDespesaCad(Acesso acesso, String[] chave_valor) {
        this(acesso, chave_valor, "EMO");
    }

    /**
     * Shows the read-only SIOPS text only when the empenho with this id is linked to a SIOPS row;
     * label and field are hidden first so the block of a previous empenho does not stay on screen.
     * A non-numeric id makes Long.parseLong throw, and that, like any database error, is rethrown
     * unchecked.
     */
    public void mostraBlocoSiops(String idEmpenho) {
        txtSiops.setVisible(false);
        lblSiops.setVisible(false);

        try {
            String sql
                    = "select cs.descricao as descricao from contabil_siops cs\n"
                    + "inner join contabil_empenho ce on ce.id_siops = cs.id_siops\n"
                    + "where ce.id_empenho = " + Long.parseLong(idEmpenho);

            ResultSet qry = acesso.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                txtSiops.setVisible(true);
                lblSiops.setVisible(true);
                txtSiops.setText(qry.getString("descricao"));
            }
            txtSiops.setEditable(false);
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order matters here. The expense type is set before anything reads it. The menu is created
     * before preencherCombos, since adding the first account selects it and fires
     * txtContaActionPerformed. For an existing record the three state flags are held while
     * loading, so the listeners do not replace what was loaded.
     */
    public PagtoDespesaCad(Acesso acesso, String[] chave_valor, String tipoDespesa)
    {
        super(acesso, "CONTABIL_PAGAMENTO", new String[]
        {
            "ID_PAGTO"
        }, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        setTipoDespesa(tipoDespesa);
        initComponents();
        setRoot(pnlCorpo);
        menu = new PagtoOrcamentarioCadMnu();
        // The parcel button follows the global flag; with parcelling on, for any organ other than
        // 020000 and with UF SP or unset, the value, net and retention fields become editable and
        // focusable.
        btnParcelar.setVisible(Global.parcelarPagto);
        System.out.println(Global.entidade);
        if (Global.parcelarPagto) {
            if (!Global.Orgao.id.equals("020000") && (Global.Orgao.uf == null || Global.Orgao.uf.equals("SP"))) {
                txtValor.setEditable(true);
                txtLiquido.setEditable(true);
                txtValor.setFocusable(true);
                txtLiquido.setFocusable(true);
                txtRetencao.setEditable(true);
                txtRetencao.setFocusable(true);

            }
        }
        preencherCombos();

        // The document-type combo is filled and shown only for organs in RO, where salvar also
        // requires a selection; elsewhere its label and combo are hidden.
        if (Global.Orgao.uf != null && Global.Orgao.uf.equals("RO")) {
            preencherTipoDocumento();
        } else {
            lblTipo.setVisible(false);
            txtTipoDocumento.setVisible(false);
        }

        // New record: fields are cleared, the sub number starts at 0 and is hidden, and the date
        // takes ultima_data, which is still null on a freshly built form.
        if (isInsercao())
        {
            Util.limparCampos(pnlCorpo);
            txtSub.setText("0");
            txtData.setText(ultima_data);
            iniciando = false;
            txtSub.setVisible(false);
            labSub.setVisible(false);
        } else
        {
            // Editing: the bank account cannot be changed, and the resource only by the two logins
            // tested below.
            txtCodConta.setEnabled(false);
            txtConta.setEnabled(false);
            if (!Global.Usuario.login.equalsIgnoreCase("SUPERVISOR") && !Global.Usuario.login.equalsIgnoreCase("CONTASOFT")) {
                txtRecurso.setEnabled(false);
            }

            // inserirValoresCampos loads the stored record into the named fields with
            // mudando_valor set, so the account combo does not query during the load;
            // txtContaActionPerformed is then called once to show the account code and its
            // balance.
            mudando_valor = true;
            inserirValoresCampos();
            mudando_valor = false;
            iniciando = false;
            txtContaActionPerformed(null);

            // The year is loaded before preencherEmpenho because selecionarEmpenho needs number,
            // sub and year; iniciando is already false so the ficha labels are filled, while
            // alterarRecurso false keeps the saved resource selected.
            preencherAno();
            alterarRecurso = false;
            preencherEmpenho();
            alterarRecurso = true;

            // An edited payment stays bound to its empenho: number, sub and year are locked
            // against typing and focus.
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            txtSub.setEditable(false);
            txtSub.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);
            mostraBlocoSiops(getIdEmpenho());

            vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
            banco_anterior = Util.extrairInteiro(txtCodConta.getText());
        }
        // For EMO the year is always the current exercise, so its field is hidden; on insertion it
        // is pre-filled with Global.exercicio.
        if (tipo_despesa.equals("EMO"))
        {
            labAno.setVisible(false);
            txtAno.setVisible(false);
            if (isInsercao())
                txtAno.setText(Global.exercicio + "");
        }
    }

    /**
     * Hides the bottom bar with the save, cancel, parcel and help controls.
     */
    public void somenteConsulta()
    {
        pnlBaixo.setVisible(false);
    }

    private void setTipoDespesa(String tipoDespesa)
    {
        tipo_despesa = tipoDespesa;
        tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipoDespesa);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Reloads the empenho number and sub number of the payment being edited through its register
     * link and selects that empenho. The first row is used, so the payment key must join an
     * empenho, or v.get(0) throws; idEmpenho is taken from the number field for the SIOPS lookup.
     */
    private void preencherEmpenho()
    {
        String sql
                = "SELECT E.ID_EMPENHO, E.NUMERO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE ID_PAGTO = " + chave_valor[0];
        java.util.Vector v = new java.util.Vector();
        acesso.getMatrizPura(sql, v);
        Object l[] = (Object[]) v.get(0);
        txtNumero.setText(Util.extrairStr(l[0]));
        txtSub.setText(Util.extrairStr(l[1]));
        setIdEmpenho(txtNumero.getText());
        selecionarEmpenho();

    }

    /**
     * F5 cancels, F6 saves and closes, F3 saves and starts a new payment, F8 opens parcelling,
     * each by calling the button handler with a null event.
     */
    protected void eventoF5()
    {
        btnCancelarActionPerformed(null);
    }

    protected void eventoF6()
    {
        btnSalvarActionPerformed(null);
    }

    protected void eventoF3()
    {
        btnIncluirActionPerformed(null);
    }

    protected void eventoF8()
    {
        btnParcelarActionPerformed(null);
    }

    /**
     * Puts the exercise of the edited payment's empenho into the year field, or empties it when
     * the payment key joins no empenho; only the first column is read.
     */
    private void preencherAno()
    {

        String sql
                = "SELECT E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE ID_PAGTO = " + chave_valor[0];

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            txtAno.setText(qry.getString(1));
        } else
        {
            txtAno.setText("");
        }
    }

    /**
     * Looks up payment-blocking penalties of the selected supplier in the current organ whose due
     * date is on or after the payment date, shows them in one alert and returns true if any were
     * found. A database error is reported and yields false, so the save is not blocked by it.
     */
    private boolean isFornecedorPenalizado() {
        try {
            EddyConnection c = acesso.getEddyConexao();
            boolean out = false;

            // salvar calls this only after isDataValida and Util.isDate have accepted txtData, so
            // the date conversion gets a valid date.
            String sql
                    = new StringBuilder("select P.MOTIVO, F.NOME, F.ID_FORNECEDOR from FORNECEDOR F\n")
                    .append("inner join FORNECEDOR_PENALIDADE P on P.ID_FORNECEDOR = F.ID_FORNECEDOR and \tP.ID_ORGAO = F.ID_ORGAO\n")
                    .append("where F.ID_FORNECEDOR = ").append(id_fornecedor)
                    .append(" and P.DT_VENCIMENTO >= ").append(Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()))
                    .append(" and F.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id))
                    .append(" and P.BLOQUEIO_PAGAMENTO = 'S'\n")
                    .append("order by 3, 2")
                    .toString();

            StringBuilder sb = new StringBuilder();
            Integer last = null;
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt(3);
                String nome = rs.getString(2);
                String motivo = rs.getString(1);
                // Rows are sorted by supplier id, so a heading is written only when the id
                // changes; e.g. one supplier with two motives gives one '* id - name:' line
                // followed by two indented motive lines.
                if (last == null || !last.equals(id)) {
                    sb.append("* ").append(id).append(" - ").append(nome).append(":\n");
                    last = id;
                }
                sb.append("    - ").append(motivo).append("\n");
            }
            rs.getStatement().close();
            if (sb.length() != 0) {
                out = true;
                Util.mensagemAlerta("O(s) fornecedor(es) abaixo está(ão) penalizado(s):\n\n" + sb);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar penalidades dos fornecedores.", ex);
            return false;
        }
    }

    /**
     * Resets the form for another payment after a save. It clears the key and the fields and,
     * since iniciando is false by now, the ficha labels and menu totals. It then restores the last
     * saved date, unlocks number and sub, sets the sub to 0 and moves focus to the first entry
     * field.
     */
    private void novoRegistro()
    {

        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        selecionarFicha("");
        exibirSubempenho(false);
        txtData.setText(ultima_data);

        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtSub.setEditable(true);
        txtSub.setFocusable(true);
        txtSub.setText("0");
        txtHistorico.setText("");
        if (tipo_despesa.equals("EMO"))
        {
            txtAno.setText(Global.exercicio + "");
        } else
        {
            txtAno.setEditable(true);
            txtAno.setFocusable(true);
        }
        // The number field was just cleared, so idEmpenho becomes empty text.
        setIdEmpenho(txtNumero.getText());
        formFocusGained(null);
    }

    /**
     * Decides whether the empenho can take no further payment. With parcelling on and UF SP or
     * unset, it counts as paid only when liquidated minus paid is zero or less; e.g. 1000
     * liquidated and 400 paid leaves 600, so it is not paid. In every other configuration any paid
     * sum above zero counts as paid.
     */
    private boolean isPago()
    {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        java.util.Vector v = acesso.getVector(sql);
        double vl_pago = Util.extrairDouble(((Object[]) v.get(0))[0]);
        boolean out;
        if (Global.parcelarPagto) {
            if (Global.Orgao.uf == null || Global.Orgao.uf.equals("SP")) {
                double vl_processado = getVlLiquidado();
                out = (vl_processado - vl_pago) <= 0;
            } else {
                out = Util.extrairDouble(((Object[]) v.get(0))[0]) > 0;
            }
        } else {
            out = Util.extrairDouble(((Object[]) v.get(0))[0]) > 0;
        }
        return out;

    }

    /**
     * True when at least one advance process row exists for the selected register.
     */
    private boolean isAdiantamento()
    {
        String sql = "select count(ID_ADIANTAMENTO) from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = " + id_regempenho;
        java.util.Vector v = acesso.getMatrizPura(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]) > 0;

    }

    /**
     * True when the advance has an end date and the payment date falls after it. salvar reaches
     * this only after isAdiantamento found a row, so v.get(0) exists. An unparsable payment date
     * shows a warning and returns false.
     */
    private boolean isAdiantamentoEncerrado()
    {
        String sql = "select DT_TERMINO from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = " + id_regempenho;
        java.util.Vector v = acesso.getVector(sql);
        java.util.Date dt_termino = Util.extrairDate(((Object[]) v.get(0))[0]);
        // uma data de término vazia chega nula ou como 31/12/1969
        if (dt_termino != null && !Util.parseSqlToBrDate(dt_termino).equals("31/12/1969"))
        {
            java.util.Date data;
            try
            {
                data = Util.parseBrStrToDate(txtData.getText());
            } catch (Exception e)
            {
                JOptionPane.showMessageDialog(null,
                        "Data digitada inválida!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (data.getTime() > dt_termino.getTime())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Date of a non-annulled liquidation in dd/mm/yyyy form; the query has no ORDER BY, so with
     * several rows the first one returned is used. Without any liquidation the first of January of
     * the exercise is returned, and isDataValida then rejects only dates before that day.
     */
    private String getDataLiquidacao()
    {
        String sql
                = "SELECT DATA FROM CONTABIL_LIQUIDACAO "
                + "WHERE ANULACAO = 'N' and ID_REGEMPENHO = " + id_regempenho;
        java.util.Vector v = acesso.getMatrizPura(sql);
        if (v.size() > 0)
            return Util.parseSqlToBrDate(((Object[]) v.get(0))[0]);
        else
        {
            return "01/01/" + Global.exercicio;
        }
    }

    /**
     * Checks the typed payment date in a fixed order and warns about the first failure only: it
     * must parse, must not precede the liquidation date, and must fall in the competence month and
     * then the competence year. E.g. with competence month 5, a date in month 4 fails on the month
     * even when the year is right.
     */
    private boolean isDataValida()
    {
        java.util.Date data;
        try
        {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    "Data digitada inválida!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        java.util.Date data_liquidacao = Util.parseBrStrToDate(getDataLiquidacao());
        if (data_liquidacao.getTime() > data.getTime())
        {
            JOptionPane.showMessageDialog(null,
                    "Data inferior a data liquidada!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getMes(data) != Global.Competencia.mes)
        {
            JOptionPane.showMessageDialog(null,
                    "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getAno(data) != Global.Competencia.ano)
        {
            JOptionPane.showMessageDialog(null,
                    "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Validation hook of the form base. The else-if chain runs its checks in order, and only the
     * first branch whose condition matches runs, so one call shows at most one problem. Some
     * checks act on their own: isCaixaAberto may open a new caixa, and the penalty check shows its
     * own list.
     */
    @Override
    public boolean salvar()
    {
        boolean out = true;
        boolean isNumero = false;
        double vl_liquido = 0.0;

        // A document starting with a digit is treated as a cheque number; e.g. '123' and '12A' set
        // isNumero, while 'TED1' does not.
        if (txtDocumento.getText().length() > 0) {
            if (Util.isInteger(txtDocumento.getText().substring(0, 1))) {
                isNumero = true;
            }
        }

        // If the net text does not parse, vl_liquido stays 0, which passes the negative-value
        // check below.
        try {
            vl_liquido = txtLiquido.getDoubleValue();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        if (txtNumero.getText().equals(""))
        {
            JOptionPane.showMessageDialog(this,
                    "É necessário informar o número do empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida())
        {
            out = false;
        } else if (!Util.isDate(txtData.getText(), Global.gAcesso.getSgbd()))
        {
            JOptionPane.showMessageDialog(this,
                    "É necessário digitar uma data para o empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isCaixaAberto())
        {
            out = false;
        } else if (txtRecurso.getSelectedIndex() == -1)
        {
            JOptionPane.showMessageDialog(this,
                    "É necessário selecionar uma fonte de recurso!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtConta.getSelectedIndex() == -1)
        {
            JOptionPane.showMessageDialog(this,
                    "É necessário selecionar uma conta bancária!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (isInsercao()
                && Util.parseBrStrToDouble(txtValor.getText()) <= 0.0D)
        {
            JOptionPane.showMessageDialog(this,
                    "O valor do pagamento deve ser maior que zero!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtHistorico.getText().length() == 0)
        {
            JOptionPane.showMessageDialog(this,
                    "É necessário digitar um histórico!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (isInsercao()
                && getVlContaDisponivel(Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId())) < getValorLiquido())
        {
            JOptionPane.showMessageDialog(this,
                    "Não há saldo na conta para efetuar pagamento!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = Global.pagarSemSaldo;
        } else if (txtSub.getText().length() == 0)
        {
            JOptionPane.showMessageDialog(this,
                    "Selecione um sub-empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (Global.adiantamento && adianta.equals("S") && !isAdiantamento())
        {
            if (!isAdiantamento())
            {
                Util.mensagemAlerta("Atenção! Este empenho é um adiantamento e não consta processo aberto.\nEntre em contato com o setor de adiantamento para providências.");
                out = false;
            }
        } else if (Global.adiantamento && adianta.equals("S"))
        {
            if (isAdiantamentoEncerrado())
            {
                Util.mensagemAlerta("Atenção! Este empenho é um adiantamento e já se encontra encerrado.\nEntre em contato com o setor de adiantamento e verifique a data de término.");
                out = false;

            }
        } else if (isNumero && Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
            if (!Util.isInteger(txtDocumento.getText().trim())) {
                JOptionPane.showMessageDialog(this,
                        "Todo documento começado com números é considerado um número de cheque "
                        + "\ne não pode conter lebras ou simbolos!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
                out = false;
            }
        } else if (vl_liquido < 0) {
            Util.mensagemAlerta("O valor líquido do pagamento esta negativo, por favor verifica a liquidação deste empenho!");
            out = false;
        } else if (isFornecedorPenalizado()) {
            out = false;
        } else if (Global.Orgao.uf != null && Global.Orgao.uf.equals("RO")
                 && (txtTipoDocumento.getSelectedIndex() == -1)) {
            Util.mensagemAlerta("Selecione um tipo de documento");
            out = false;
        }
        
        return out;
    }

    /**
     * Sums every liquidation row of the register, then passes the sum through parseSqlToBrFloat
     * and back, the same formatter the menu display uses, so comparisons in isPago and the focus
     * handlers use the value as it is shown.
     */
    private double getVlLiquidado()
    {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho;
        double vl_liq = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        String trunc = Util.parseSqlToBrFloat(vl_liq);
        vl_liq = Util.parseBrStrToDouble(trunc);
        return vl_liq;
    }

    /**
     * Paid total of the register, round-tripped through the display formatter like the liquidated
     * sum; selecionarEmpenho subtracts it from that sum to propose the value.
     */
    private double getVlPago()
    {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        double vl_pag = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        String trunc = Util.parseSqlToBrFloat(vl_pag);
        vl_pag = Util.parseBrStrToDouble(trunc);
        return vl_pag;
    }

    /**
     * Net value from txtLiquido for the balance check in salvar; it is 0 when the text does not
     * parse.
     */
    private double getValorLiquido()
    {
        try
        {
            return txtLiquido.getDoubleValue();
        } catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Fills the ficha, unit and resource labels for a ficha number in the typed year and current
     * organ, stores id_ficha and, when alterarRecurso is set, selects the ficha's application in
     * txtRecurso. An empty ficha, an unreadable year or no matching row resets the labels to their
     * captions and empties the menu figures instead; nothing happens while iniciando is true.
     */
    private void selecionarFicha(String ficha)
    {
        if (iniciando)
            return;
        boolean limpar = (ficha == null) || (ficha.length() == 0);
        Long ano = extrairNumero(txtAno.getText());
        if (ano == null)
            limpar = true;
        if (!limpar)
        {
            String sql
                    = "SELECT U.ID_UNIDADE|| ' - ' ||U.NOME AS UNIDADE, \n"
                    + "FU.ID_FUNCAO || SF.ID_FUNCAO || PR.ID_PROGRAMA || ' . ' || F.ID_PROJETO, \n"
                    + "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"
                    + "D.ID_DESPESA, D.NOME, F.VL_ORCADA, F.ID_FICHA, F.ID_APLICACAO\n"
                    + "FROM CONTABIL_FICHA_DESPESA F\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                    + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = F.ID_PROGRAMA AND PR.ID_EXERCICIO = F.ID_EXERCICIO AND PR.ID_REGFUNCAO = F.ID_REGFUNCAO\n"
                    + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = F.ID_REGFUNCAO \n"
                    + "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE \n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_APLICACAO\n"
                    + "WHERE F.ID_FICHA = " + ficha + " AND F.ID_EXERCICIO = " + ano + " AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            java.util.Vector matriz = acesso.getVector(sql);
            if (!matriz.isEmpty())
            {
                Object[] lin = (Object[]) matriz.get(0);
                // The unit is shown through the mask ##.##.##*, and the ficha line joins the
                // despesa code, the function, program and project code from column 1, and the
                // despesa name.
                labUnidade.setText(Util.mascarar("##.##.##*", Util.extrairStr(lin[0])));
                labFicha.setText(lin[3] + "." + lin[1] + " " + lin[4]);
                labRecurso.setText(Util.extrairStr(lin[2]));
                id_ficha = Util.extrairInteiro(lin[6]);

                if (alterarRecurso) {
                    Util.selecionarItemCombo(Util.extrairStr(lin[7]), txtRecurso);
                }
            } else
            {
                limpar = true;
            }
        }
        if (limpar)
        {
            labFornecedor.setText("Beneficiário");
            labFicha.setText("Despesa");
            labUnidade.setText("Unidade");
            labRecurso.setText("Recurso");
            menu.txtConta.setText("");
            menu.txtLiquidado.setText("");
            menu.txtPagto.setText("");
        }
    }

    /**
     * Lists the organ's bank accounts ordered by id as 'id - bank name account name number', with
     * the account id as item id, which txtCodConta and getVlContaDisponivel use. While the bottom
     * bar is visible only active accounts are listed; the constructor fills the combo before
     * somenteConsulta can hide that bar.
     */
    private void preencherConta() {
        String where_sql = "";
        if (pnlBaixo.isVisible())
            where_sql = "\nAND C.ATIVO = 'S' ";
        String sql = "SELECT C.ID_CONTA, C.NOME, B.NOME, C.NUMERO FROM CONTABIL_CONTA C "
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + " WHERE C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id) + where_sql + "ORDER BY C.ID_CONTA";
        java.util.List matriz = acesso.getVector(sql);
        for (int i = 0; i < matriz.size(); i++) {
            Object[] lin = (Object[]) matriz.get(i);
            txtConta.addItem(new CampoValor(lin[0] + " - " + lin[2] + " " + lin[1] + " " + lin[3], Util.extrairStr(lin[0])));
        }
    }

    /**
     * Lists resources with NIVEL of at least 1, using ID_RECURSO as item id; selecionarFicha
     * selects by that id and aposInserir derives the posted application and resource from it.
     */
    private void preencherRecurso() {
        String sql = "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO WHERE NIVEL >= 1 ORDER BY ID_RECURSO";

        java.util.List matriz = acesso.getVector(sql);
        for (int i = 0; i < matriz.size(); i++) {
            Object[] lin = (Object[]) matriz.get(i);
            txtRecurso.addItem(new CampoValor(Util.extrairStr(lin[0]) + " - " + Util.extrairStr(lin[1]), Util.extrairStr(lin[0])));
        }
    }

    private void preencherCombos()
    {
        preencherConta();
        preencherRecurso();
    }

    public void antesInserir()
    {
        ultima_data = txtData.getText();
    }

    /**
     * Finds the plan account for the posting. Before 2013 it goes through the exercise's plan
     * table on "3" plus the first eight digits of the expense code, at level 6. From 2013 it reads
     * the expense's ID_REGPLANO through this payment's empenho, so id_pagto must already be set.
     * Returns -1 when no row matches.
     */
    private int getId_regplano() {
        String inner;
        String where;
        String sql;
        // Characters 4 and 5 of the subelement choose the despesa filter: when they are 32 every
        // despesa sharing the first six characters matches, otherwise only the exact code; only
        // the first of the two queries below uses these parts.
        if (id_subelemento.substring(4, 6).equals("32")) {
            inner = "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
            where = "WHERE d.ID_EXERCICIO = " + Global.exercicio + " and P.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = " + Util.quotarStr(id_subelemento.substring(0, 6));

        } else {
            inner = "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
            where = "WHERE d.ID_EXERCICIO = " + Global.exercicio + " and P.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
        }
        if (Global.exercicio < 2013) {
            sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" + inner + where;
        } else {
            sql
                    = "SELECT D.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE ID_PAGTO = " + id_pagto;
        }
        int id_regplano;
        try {

            EddyDataSource.Query qry = acesso.newQuery(sql);
            // With several matching rows the first one is taken; -1 marks that none was found.
            if (qry.next()) {
                id_regplano = qry.getInt(1);
            } else {
                id_regplano = -1;
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        return id_regplano;
    }

    /**
     * Runs after an insert, once inserirComRetornoChave has returned a non-zero key, and posts the
     * payment through Contabilizacao as event PGR for EMR expenses and PGO for every other type. A
     * failure is only reported, with a message asking the user to remove the entry; the inserted
     * payment row stays in place.
     */
    @Override
    public void aposInserir()
    {
        try
        {
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.data = txtData.getText();
            lancto.id_exercicio = Global.exercicio;
            lancto.id_ficha = id_ficha;
            lancto.id_lancto = id_pagto;
            lancto.id_orgao = Global.Orgao.id;

            // The convenio email is sent only for subelement 33909302 with a linked convenio, and
            // from a background thread, so the posting does not wait for it.
            if(id_subelemento.equals("33909302") && !convenio.isEmpty()){
                enviarEmail();
            }

            if (tipo_despesa.equals("EMR"))
            {
                lancto.tipo_evento = "PGR";
                lancto.evento = "PGR";
            } else
            {
                lancto.tipo_evento = "PGO";
                lancto.evento = "PGO";
            }
            lancto.valor = Util.parseBrStrToDouble(txtValor.getText());
            lancto.documento = txtDocumento.getText();
            lancto.historico = txtHistorico.getText();
            lancto.historico_banco = historico_banco;
            // txtCodConta holds the account id written by txtContaActionPerformed; a non-numeric
            // value makes parseInt throw into the catch below before escriturarPagto_inserir runs.
            lancto.id_conta = Integer.parseInt(txtCodConta.getText());
            lancto.vl_retencao = Util.parseBrStrToDouble(txtRetencao.getText());
            lancto.id_regplano = getId_regplano();
            lancto.nguia = labFornecedor.getText();
            lancto.id_regempenho = id_regempenho;
            lancto.id_aplicacao = ((CampoValor) txtRecurso.getSelectedItem()).getId();
            // The resource is the first two characters of the application id followed by 00000;
            // e.g. an application id starting with 01 gives 0100000.
            lancto.id_recurso = lancto.id_aplicacao.substring(0, 2) + "00000";
            lancto.id_fornecedor = id_fornecedor;
            lancto.aplicacao_liquidacao = aplicacao;

            Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());

            // A payment with a retention also updates the REE caixa of the payment date.
            if (lancto.vl_retencao > 0)
            {
                Contabilizacao.atualizarCaixa(acesso, lancto.data, "REE", Global.Orgao.id, Global.exercicio);
            }
            atualizarAdiantamento();
        } catch (Exception e)
        {
            e.printStackTrace();
            Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e);
        }
    }

    /**
     * When the register has an advance in this organ and exercise, updates the first one found. It
     * writes the payment date as release date, the chosen account's number and agency with check
     * digits, and the bank's FEBRABAN code. Due and final dates are set 30 and 60 days after the
     * payment, and a failed update is reported.
     */
    private void atualizarAdiantamento()
    {
        String sql
                = "select A.ID_ADIANTAMENTO, A.ID_ORGAO, A.ID_REGEMPENHO FROM CONTABIL_ADIANTAMENTO A\n "
                + "WHERE A.ID_REGEMPENHO = " + id_regempenho + " AND A.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n "
                + "AND A.ID_EXERCICIO=" + Global.exercicio;

        List v = acesso.getMatrizPura(sql);
        if (v.size() > 0) {
            // E.g. a payment on the first day of a 31-day month gets a due date on the 31st and a
            // final date 30 days after that.
            Date dtVcto = somarData(Util.parseBrStrToDate(txtData.getText()), 30);
            Date dtFinal = somarData(dtVcto, 30);
            
            Object l[] = (Object[]) v.get(0);
            // String concatenation differs by database, so number and agency with their check
            // digits are joined with CONCAT on SQL Server and with || otherwise.
            sql = "UPDATE CONTABIL_ADIANTAMENTO SET DT_LIBERACAO="
                    + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())
                    + ", CONTA_NUMERO=(SELECT " + (acesso.isSqlServer() ? "CONCAT(NUMERO, '-', DIGITO_CONTA)" : "NUMERO || '-' || DIGITO_CONTA") + " FROM CONTABIL_CONTA WHERE ID_CONTA="
                    + ((CampoValor) txtConta.getSelectedItem()).getCampo() + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + ", AGENCIA=(SELECT " + (acesso.isSqlServer() ? "CONCAT(AGENCIA, '-', DIGITO_AGENCIA)" : "AGENCIA || '-' || DIGITO_AGENCIA") + " FROM CONTABIL_CONTA WHERE ID_CONTA="
                    + ((CampoValor) txtConta.getSelectedItem()).getCampo() + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + ", DT_VENCIMENTO=" + Util.parseSqlDate(dtVcto, Global.gAcesso.getSgbd())
                    + ", DT_FINAL=" + Util.parseSqlDate(dtFinal, Global.gAcesso.getSgbd())
                    + ", FEBRABAN=(SELECT CB.FEBRABAN FROM CONTABIL_BANCO CB INNER JOIN CONTABIL_CONTA CC ON CC.ID_BANCO=CB.ID_BANCO WHERE CC.ID_CONTA=" + ((CampoValor) txtConta.getSelectedItem()).getCampo() + " AND CC.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + " WHERE ID_ADIANTAMENTO=" + l[0] + " AND ID_ORGAO=" + Util.quotarStr(l[1]) + " AND ID_EXERCICIO = " + Global.exercicio;

            if (!acesso.executarSQL(sql))
                Util.erro("Falha ao salvar dados no adiantamento", "Falha");
        }
    }

    /**
     * Whole days are added, and the month and year roll over as needed.
     */
    private java.util.Date somarData(java.util.Date dt, int quant)
    {
        // Calendar.add with DATE carries over into month and year, so adding 30 near the end of a
        // year lands in the next one.
        java.util.Calendar dt_pagto = new java.util.GregorianCalendar();
        dt_pagto.setTime(dt);dt_pagto.add(java.util.Calendar.DATE, quant);
        return dt_pagto.getTime();
    }

    /**
     * Before an edit is stored, keeps the date for the next new record and rewrites the bank
     * movement of this payment (rows whose ID_LANCTO is the payment key) with the form's date,
     * document and value. A failure is reported and the edit continues, since the method returns
     * nothing.
     */
    public void antesAlterar()
    {
        antesInserir();
        String sql = "UPDATE CONTABIL_MOVIMENTO_BANCO M\nSET M.DATA = "
                + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + "\n"
                + ", M.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText()) + "\n"
                + ", M.VALOR = " + Util.parseBrStrToDouble(txtValor.getText()) + "\n"
                + "WHERE M.ID_LANCTO = (SELECT P.ID_PAGTO FROM CONTABIL_PAGAMENTO P WHERE P.ID_PAGTO = " + chave_valor[0] + ")";

        if (!acesso.executarSQL(sql))
        {
            Util.erro("Falha ao atualizar a data do movimento bancario", "Falha");
        }
    }

    /**
     * A caixa row must exist for the payment date in this exercise and organ. If none exists the
     * user may open one: 'Sim' is option 0, which equals OK_OPTION, so it calls
     * Global.cadastrarCaixa and checks again, asking once more if the caixa is still missing.
     * 'Não' or closing the dialog returns false.
     */
    private boolean isCaixaAberto()
    {
        String cond
                = "ID_EXERCICIO = " + Global.exercicio
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND DATA = " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
        int qtde = acesso.nItens("CONTABIL_CAIXA", cond);
        if (qtde == 0)
        {
            String[] opcoes =
            {
                "Sim", "Não"
            };
            if (JOptionPane.showOptionDialog(this,
                    "Data referente a um caixa não existente. Deseja abrir um novo caixa?",
                    "Confirmação",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[0]) == JOptionPane.OK_OPTION)
            {
                Global.cadastrarCaixa(acesso, txtData.getText());
                return isCaixaAberto();
            }
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Queues one notification row per email address registered for the convenio. Value and date
     * are read into final locals before the thread starts because the save handlers call
     * novoRegistro right after aposInserir, which clears those fields. The worker queries with its
     * own transaction and closes it; salvarEmail opens another transaction for each insert.
     */
    private void enviarEmail() {

        final String valorPagto = txtValor.getText();
        final String dataPagto = txtData.getText();
        Thread t1 = new Thread() {
            @Override
            public void run() {
                try {

                    EddyConnection c = acesso.novaTransacao();
                    try {
                        String sql = "select C.FINALIDADE, C.CONVENENTE,\n"
                                + "C.OBJETO, CE.EMAIL, C.ID_CONVENIO, C.ID_CODIGO FROM CONTABIL_CONVENIO C\n\n"
                                + "INNER JOIN CONTABIL_CONVENIO_EMAIL CE on C.ID_CONVENIO = CE.ID_CONVENIO AND C.ID_ORGAO = CE.ID_ORGAO\n"
                                + "WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_CONVENIO = " + Util.quotarStr(convenio);
                        // Column 4 is the recipient address and column 5 is shown through the
                        // ####/#### mask; the other columns are placed in the message body as
                        // read.
                        ResultSet rs = c.createEddyStatement().executeQuery(sql);
                        while (rs.next()) {
                            String message
                                    = "<p><i>Esse e-mail foi gerado automaticamente. Por favor, não responda.</i></p><br>\n"
                                    + "<p><b>Convênio: </b>" + rs.getString(1) + "\n"
                                    + "<br><b>Celebrado com: </b>" + rs.getString(2) + "\n"
                                    + "<br><b>Objeto: </b>" + rs.getString(3) + "\n"
                                    + "<br><b>Nº do Convênio: </b>" + rs.getString(6) + "\n"
                                    + "<br><b>Nº Contasoft: </b>" + Util.mascarar("####/####", rs.getString(5)) + "\n"
                                    + "</p><br><p><b>At. Gestores, responsáveis e demais relacionados</b></p>\n"
                                    + "<br><p>Comunicamos o lançamento de <b>Pagamento</b> de empenho, no valor de R$ "
                                    + valorPagto + ". O pagamento de empenho foi registrada na "
                                    + "Contabilidade na data de " + dataPagto + ".</p>"
                                    + "\n<br><p><b>Cadastro de Convênios<br>Secretaria de Finanças</b></p>";

                            salvarEmail(message, "Devolução Recursos de Convênio", rs.getString(4));

                        }

                    } finally {
                        c.close();
                    }
                } catch (Exception ex) {
                    Util.erro("Falha ao efetuar consulta.", ex);
                }
            }
        };
        t1.start();
    }

    /**
     * Inserts one CONTABIL_EMAIL row with recipient, subject and HTML message in a new
     * transaction, committed and closed in the finally block. Outside SQL Server the REGEMAIL key
     * comes from the GEN_CONTABIL_EMAIL generator; on SQL Server that column is left out of the
     * insert. Errors are shown through Util.erro.
     */
    private void salvarEmail(String mensagem, String assunto, String dest) {
        try {
            EddyConnection c = acesso.novaTransacao();
            try {
                int id_email = 0;
                if (!acesso.getSgbd().equals("sqlserver")) {
                    id_email = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_EMAIL");
                }  
                String sql = "INSERT INTO CONTABIL_EMAIL ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : "REGEMAIL, ")
                        + "DESTINATARIO, ASSUNTO, "
                        + "MENSAGEM) VALUES ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : id_email + ", ") + "\n"
                        + Util.quotarStr(dest) + ", "
                        + Util.quotarStr(assunto) + ","
                        + "\n" + Util.quotarStr(mensagem) + ")";
                c.createEddyStatement().executeUpdate(sql);

            } finally {
                c.commit();
                c.close();
            }

        } catch (Exception ex) {
            Util.erro("Falha ao inserir e-mail.", ex);
        }
    }

    /**
     * Slot 1 is filled only on Firebird, from GEN_PAGAMENTO. On any other
     * database that slot stays null.
     */
    public CampoValor[] camposExtrasInserir()
    {
        CampoValor campos[] = new CampoValor[6];
        campos[0] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        if (acesso.isFirebird()) {
            id_pagto = Acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
            campos[1] = new CampoValor(id_pagto + "", "ID_PAGTO");
        }
        campos[2] = new CampoValor("N", "ANULACAO");
        // id_regempenho must already hold the selected empenho, since it links the new payment to
        // the register that the paid-sum queries filter on; it is still 0 if no empenho was
        // selected.
        campos[3] = new CampoValor(id_regempenho + "", "ID_REGEMPENHO");
        campos[4] = new CampoValor(Global.Competencia.getValue() + "", "COMP_CADASTRO");
        campos[5] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        return campos;
    }

    /**
     * Every update records the current competence in COMP_ALTERACAO.
     */
    public CampoValor[] camposExtrasSalvar()
    {
        CampoValor campos[] = new CampoValor[1];
        campos[0] = new CampoValor(Funcao.getCompetenciaHoje(acesso) + "", "COMP_ALTERACAO");
        return campos;
    }

    /**
     * Closes the side menu and the form, then runs the callback if one was given; the parcelling
     * paths also call it to leave the form before the parcel dialog opens.
     */
    @Override
    public void fechar()
    {
        menu.fechar();
        super.fechar();
        if (callback != null)
            callback.acao();
    }

    /**
     * Shows the register's retentions in this organ and sets the net to valor minus them; e.g.
     * valor 600 and retentions 50 give net 550. EMO counts only the current exercise, other types
     * also earlier ones. Retentions count when they have no liquidation or belong to the latest
     * non-annulled one or a later one. Without such a liquidation, coalesce compares each
     * retention's liquidation with itself, so any retention tied to a liquidation still counts.
     */
    private void somarRetencao(double valor)
    {
        String where_sql = "";
        if (tipo_despesa.equals("EMO"))
            where_sql = " AND R.ID_EXERCICIO = " + Global.exercicio;
        else
            where_sql = " AND R.ID_EXERCICIO <= " + Global.exercicio;
        String sql = "SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R "
                + " WHERE R.ID_REGEMPENHO = " + id_regempenho + " AND R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + where_sql
                + " and (R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'N'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            txtRetencao.setValue(qry.getDouble(1));
            double vlLiquido = valor - qry.getDouble(1);
            txtLiquido.setValue(vlLiquido);
        } else
        {
            txtRetencao.setValue(0L);
        }
    }

    private void exibirSubempenho(boolean exibir)
    {
        if (exibir)
        {
            txtSub.setVisible(true);
            labSub.setVisible(true);
        } else
        {
            txtSub.setVisible(false);
            labSub.setVisible(false);
        }
    }

    /**
     * Counts empenhos with the typed number and year in this organ that are of the sub-empenho
     * type and have NUMERO above 0; any such row means the typed empenho has sub-empenhos.
     */
    private boolean isSubEmpenho()
    {
        String cond
                = "ID_EMPENHO = " + extrairNumero(txtNumero.getText())
                + " AND ID_EXERCICIO = " + extrairNumero(txtAno.getText())
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND TIPO_DESPESA = '" + tipo_despesa_sub + "'"
                + " AND NUMERO > 0";
        int n = acesso.nItens("CONTABIL_EMPENHO", cond);
        return n != 0;
    }

    /**
     * Balance available in an account. A caixa-type account uses the SALDO_ATUAL of the latest
     * caixa. Any other account takes the first value from Funcao.getVlConta minus the second; e.g.
     * 5000 and 1200 give 3800. Both results are round-tripped through the display formatter, like
     * the empenho totals.
     */
    private double getVlContaDisponivel(int id_conta)
    {
        if (isContaCaixa(id_conta))
        {
            double saldo = saldoCaixa();
            String trunc = Util.parseSqlToBrFloat(saldo);
            saldo = Util.parseBrStrToDouble(trunc);
            return saldo;
        }
        double[] vl = Funcao.getVlConta(acesso, id_conta, Global.Orgao.id, Global.exercicio);
        double vl_conta = vl[0] - vl[1];
        String trunc = Util.parseSqlToBrFloat(vl_conta);
        vl_conta = Util.parseBrStrToDouble(trunc);

        return vl_conta;
    }

    /**
     * Opens the parcel dialog for the given register; the callers close this form just before.
     */
    private void parcelarPagamento(int id_regempenho)
    {
        DlgParcelarPagamento dlg = new DlgParcelarPagamento(acesso, id_regempenho);
        dlg.setVisible(true);
    }

    /**
     * TIPO_CONTA C marks a caixa account; a missing account or a null type counts as a bank
     * account.
     */
    private boolean isContaCaixa(int id_conta)
    {
        String sql
                = "SELECT C.TIPO_CONTA FROM CONTABIL_CONTA C\n"
                + "WHERE C.ID_CONTA = " + id_conta + "\n"
                + "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            if ((qry.getString(1) != null) && (qry.getString(1).equals("C")))
                return true;
        }
        return false;
    }

    /**
     * Latest caixa balance of the exercise: it first finds the most recent caixa date, then reads
     * that day's SALDO_ATUAL, quoting the date string the first query returned; with no caixa at
     * all the balance is 0.
     */
    private double saldoCaixa()
    {
        double saldo = 0.0;
        String sql
                = "SELECT MAX(DATA)\n"
                + "FROM CONTABIL_CAIXA \n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        String data = qry.getString(1);
        if (data != null && data.length() > 0)
        {
            sql
                    = "SELECT SALDO_ATUAL\n"
                    + "FROM CONTABIL_CAIXA \n"
                    + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND DATA = " + Util.quotarStr(data);
            qry = acesso.newQuery(sql);
            if (qry.next())
                saldo = qry.getDouble(1);
        }
        return saldo;
    }

    /**
     * Parses trimmed text as a Long and returns null for null, empty or non-numeric text instead
     * of throwing; e.g. ' 12 ' gives 12 and '' gives null. Callers treat null as not typed yet.
     */
    private static Long extrairNumero(String texto) {
        try {
            return Long.valueOf(texto.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Lookup behind every empenho entry path. With number, sub and year all numeric, it reads the
     * empenho of the form's type or its sub type in this organ. The match's register, subelement,
     * supplier, application, convenio, advance flag and date year go into the fields used by the
     * checks and the posting. It fills ficha labels and menu totals and, on insertion, proposes
     * value, retention and history. It returns false when a part is missing or nothing matches.
     */
    private boolean selecionarEmpenho() {
        Long numero = extrairNumero(txtNumero.getText());
        Long sub = extrairNumero(txtSub.getText());
        Long ano = extrairNumero(txtAno.getText());
        if (numero == null || sub == null || ano == null) {
            return false;
        }
        // The LEFT JOIN can yield one row per liquidation and only the first is read, so aplicacao
        // comes from whichever liquidation row is returned first; the year filter is on
        // ID_EXERCICIO.
        String sql
                = "select F.NOME, E.ID_FICHA, EXTRACT(YEAR FROM E.DATA), E.ID_REGEMPENHO, D.ID_DESPESA, E.ID_FORNECEDOR, L.ID_APLICACAO, TIPO_EMPENHO, ADIANTAMENTO, E.ID_CONVENIO from CONTABIL_EMPENHO E "
                + " LEFT JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO"
                + " INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + " WHERE E.ID_EMPENHO = " + numero
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + sub
                + " AND (E.TIPO_DESPESA = '" + tipo_despesa + "'"
                + " OR E.TIPO_DESPESA = '" + tipo_despesa_sub + "') "
                + "AND E.ID_EXERCICIO = " + ano;
        java.util.Vector matriz = acesso.getMatrizPura(sql);
        try {
            if (matriz.isEmpty()) {
                return false;
            }
            subempenho = isSubEmpenho();
            exibirSubempenho(subempenho);
            Object[] lin = (Object[]) matriz.get(0);
            convenio = Util.extrairStr(lin[9]);
            id_regempenho = Util.extrairInteiro(lin[3]);
            id_subelemento = Util.extrairStr(lin[4]);
            id_fornecedor = Util.extrairInteiro(lin[5]);
            aplicacao = Util.extrairInteiro(lin[6]);
            labFornecedor.setText(lin[0].toString());

            if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                // In the inSystem partnership the flag is set when the expense code starts with
                // 31; other partnerships always allow parcelling.
                ficha_pessoal = Util.extrairStr(lin[4]).substring(0, 2).equals("31");
            } else {
                ficha_pessoal = true;
            }

            ano_empenho = Util.extrairInteiro(lin[2]);
            adianta = Util.extrairStr(lin[8]);
            selecionarFicha(lin[1].toString());

            double vl_liquidado = getVlLiquidado();
            double vl_pago = getVlPago();

            menu.txtLiquidado.setText(Util.parseSqlToBrFloat(vl_liquidado));
            menu.txtPagto.setText(Util.parseSqlToBrFloat(vl_pago));

            // Only new payments get a proposal; e.g. 1000 liquidated and 400 paid propose 600, and
            // retentions of 50 then make the net 550.
            if (isInsercao()) {
                double vl_liquido;
                txtValor.setValue(vl_liquido = vl_liquidado - vl_pago);
                somarRetencao(vl_liquido);
                txtHistorico.setText("PAGTO EMP. " + txtNumero.getText() + " " + lin[0].toString());
                historico_banco = "PAGTO EMP. " + txtNumero.getText() + " " + lin[0].toString();

                // For an EMO empenho without sub-empenhos, of type E and with parcelling on, the
                // user may choose to parcel. The form then closes, the parcel dialog opens from
                // the finally block, and the thrown exception, rewrapped by the catch below, ends
                // the caller's processing.
                if (ficha_pessoal) {
                    if (Global.parcelarPagto) {
                        if (tipo_despesa.equals("EMO") && !subempenho) {
                            String tipo_empenho = Util.extrairStr(lin[7]);
                            if (tipo_empenho.equals("E") && Util.confirmado("Deseja efetuar parcelamento do pagamento do empenho?")) {
                                try {
                                    fechar();
                                    throw new RuntimeException("Pagamento cancelado.");
                                } finally {
                                    parcelarPagamento(id_regempenho);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Fixed document types with ids 1 to 6 and 99, offered only to RO organs and saved through the
     * combo named TIPO_DOCUMENTO.
     */
    private void preencherTipoDocumento() {
        try {
            CampoValor campo = new CampoValor("Depósito", "1");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Cheque", "2");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Ordem Bancária", "3");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Transferência", "4");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("TED", "5");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("DOC", "6");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Outros", "99");
            txtTipoDocumento.addItem(campo);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Enter moves focus from the component that owns it to the next one; other keys do nothing.
     * The form must already sit inside a Window, since the top-level ancestor is cast to one.
     */
    private void proximoFoco(char tecla)
    {
        if (tecla == '\n')
        {
            java.awt.Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Builds the widgets, wires each listener to the handler methods below and lays out pnlCorpo
     * with GroupLayout; the constructor runs it before setRoot and before any field is used.
     */
    private void initComponents()
    {

        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel26 = new JLabel();
        txtValor = new EddyNumericField();
        jLabel27 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        txtCodConta = new EddyFormattedTextField();
        jLabel36 = new JLabel();
        txtConta = new JComboBox<>();
        jLabel28 = new JLabel();
        txtRetencao = new EddyNumericField();
        txtLiquido = new EddyNumericField();
        jLabel29 = new JLabel();
        labSub = new JLabel();
        txtSub = new EddyNumericField();
        jLabel38 = new JLabel();
        txtDocumento = new JTextField();
        jPanel1 = new JPanel();
        labFornecedor = new JLabel();
        labRecurso = new JLabel();
        labUnidade = new JLabel();
        labFicha = new JLabel();
        jLabel24 = new JLabel();
        txtRecurso = new JComboBox<>();
        labAno = new JLabel();
        txtAno = new EddyNumericField();
        jLabel1 = new JLabel();
        pnlEspaco = new JPanel();
        pnlBaixo = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        btnParcelar = new JButton();
        labAjuda1 = new EddyLinkLabel();
        lblSiops = new JLabel();
        txtSiops = new JTextField();
        lblTipo = new JLabel();
        txtTipoDocumento = new JComboBox<>();

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 0, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N°:");

        // Fields named after columns (DATA, VALOR, HISTORICO, ID_CONTA, ID_RECURSO, DOCUMENTO)
        // contrast with the empty names of txtNumero, txtSub, txtAno and txtCodConta, which this
        // class fills itself.
        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("Dialog", 1, 13));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("");
        // Leaving the number field runs the empenho lookup; leaving the year field runs the same
        // handler.
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtNumeroKeyReleased(evt);
            }
        });

        txtData.setForeground(new Color(255, 0, 0));
        txtData.setFont(new Font("Dialog", 1, 13));
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtData.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDataFocusGained(evt);
            }
        });
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(255, 0, 0));
        jLabel16.setText("Data Pagto:");

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setText("Valor Pagto:");

        // Value, retention and net start read-only and unfocusable; only the parcelling setup in
        // the constructor makes them editable.
        txtValor.setEditable(false);
        txtValor.setFocusable(false);
        txtValor.setFont(new Font("Dialog", 1, 15));
        txtValor.setName("VALOR");
        txtValor.setOpaque(false);

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Histórico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", 0, 11));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setFocusAccelerator('\t');
        txtHistorico.setName("HISTORICO");
        txtHistorico.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtHistoricoFocusGained(evt);
            }
        });
        txtHistorico.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtHistoricoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        txtCodConta.setFont(new Font("Dialog", 0, 13));
        txtCodConta.setName("");
        txtCodConta.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtCodContaFocusGained(evt);
            }
        });
        txtCodConta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodContaKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtCodContaKeyReleased(evt);
            }
        });

        jLabel36.setFont(new Font("Dialog", 0, 11));
        jLabel36.setText("Conta Bancária:");

        txtConta.setBackground(new Color(254, 254, 254));
        txtConta.setFont(new Font("Dialog", 0, 13));
        txtConta.setName("ID_CONTA");
        txtConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtContaActionPerformed(evt);
            }
        });
        txtConta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtContaKeyPressed(evt);
            }
        });

        jLabel28.setFont(new Font("Dialog", 1, 11));
        jLabel28.setText("Retenção:");

        txtRetencao.setEditable(false);
        txtRetencao.setFocusable(false);
        txtRetencao.setFont(new Font("Dialog", 1, 15));
        txtRetencao.setName("VL_RETENCAO");
        txtRetencao.setOpaque(false);

        txtLiquido.setEditable(false);
        txtLiquido.setForeground(new Color(255, 0, 0));
        txtLiquido.setFocusable(false);
        txtLiquido.setFont(new Font("Dialog", 1, 15));
        txtLiquido.setName("VL_LIQUIDO");
        txtLiquido.setOpaque(false);

        jLabel29.setFont(new Font("Dialog", 1, 11));
        jLabel29.setForeground(new Color(255, 0, 0));
        jLabel29.setText("Valor Liquido:");

        labSub.setText("-");

        txtSub.setDecimalFormat("");
        txtSub.setFont(new Font("Dialog", 1, 13));
        txtSub.setIntegerOnly(true);
        txtSub.setName("");
        txtSub.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSubKeyPressed(evt);
            }
        });

        jLabel38.setFont(new Font("Dialog", 0, 11));
        jLabel38.setText("Documento:");

        txtDocumento.setFont(new Font("Dialog", 0, 11));
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDocumentoFocusLost(evt);
            }
        });
        txtDocumento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        jPanel1.setBackground(new Color(255, 255, 255));

        labFornecedor.setFont(new Font("Dialog", 1, 14));
        labFornecedor.setText("Beneficiário");

        labRecurso.setFont(new Font("Dialog", 0, 11));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");

        labUnidade.setFont(new Font("Dialog", 0, 11));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");

        labFicha.setFont(new Font("Dialog", 1, 11));
        labFicha.setForeground(new Color(204, 0, 51));
        labFicha.setText("Despesa");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(0, 0, 0)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(GroupLayout.TRAILING, labUnidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, labFicha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labFornecedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labRecurso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labFornecedor).addPreferredGap(LayoutStyle.RELATED).add(labFicha).addPreferredGap(LayoutStyle.RELATED).add(labUnidade).addPreferredGap(LayoutStyle.RELATED).add(labRecurso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap())
        );

        jLabel24.setFont(new Font("Dialog", 0, 11));
        jLabel24.setText("Fonte Recurso:");

        txtRecurso.setBackground(new Color(254, 254, 254));
        txtRecurso.setFont(new Font("Dialog", 0, 13));
        txtRecurso.setName("ID_RECURSO");
        txtRecurso.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtRecursoFocusLost(evt);
            }
        });
        txtRecurso.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRecursoKeyPressed(evt);
            }
        });

        labAno.setFont(new Font("Dialog", 1, 11));
        labAno.setText("Ano empenho:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 1, 13));
        txtAno.setIntegerOnly(true);
        txtAno.setName("");
        txtAno.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtAnoFocusLost(evt);
            }
        });
        txtAno.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAnoKeyPressed(evt);
            }
        });

        jLabel1.setText(" ");

        pnlEspaco.setOpaque(false);

        GroupLayout pnlEspacoLayout = new GroupLayout(pnlEspaco);
        pnlEspaco.setLayout(pnlEspacoLayout);
        pnlEspacoLayout.setHorizontalGroup(
                pnlEspacoLayout.createParallelGroup(GroupLayout.LEADING).add(0, 0, Short.MAX_VALUE)
        );
        pnlEspacoLayout.setVerticalGroup(
                pnlEspacoLayout.createParallelGroup(GroupLayout.LEADING).add(0, 0, Short.MAX_VALUE)
        );

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 12));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.setToolTipText("Salvar & Fechar - F6");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.setToolTipText("Cancelar - F5");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(0, 102, 0));
        btnIncluir.setFont(new Font("Dialog", 1, 12));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.setToolTipText("Salvar & Novo - F3");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });
        btnIncluir.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnIncluirKeyPressed(evt);
            }
        });

        btnParcelar.setBackground(new Color(254, 244, 216));
        btnParcelar.setFont(new Font("Dialog", 0, 12));
        // The icon is loaded from the classpath resource /img/dinheiro_16.png, which must be
        // present when the form is built.
        btnParcelar.setIcon(new ImageIcon(getClass().getResource("/img/dinheiro_16.png")));
        btnParcelar.setMnemonic('P');
        btnParcelar.setText("F8 - Parcelar Pagamento");
        btnParcelar.setToolTipText("Parcelar - F8");
        btnParcelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnParcelarActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlBaixoLayout.createSequentialGroup().add(0, 0, 0).add(btnIncluir).addPreferredGap(LayoutStyle.RELATED).add(btnSalvar).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 86, Short.MAX_VALUE).add(btnParcelar).addPreferredGap(LayoutStyle.RELATED).add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlBaixoLayout.createSequentialGroup().add(8, 8, 8).add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE).add(btnSalvar).add(btnCancelar).add(btnIncluir).add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnParcelar)).addContainerGap(14, Short.MAX_VALUE))
        );

        lblSiops.setFont(new Font("Dialog", 1, 11));
        lblSiops.setText("Bloco Siops");

        txtSiops.setFont(new Font("Dialog", 0, 13));
        txtSiops.setName("");
        txtSiops.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSiopsFocusLost(evt);
            }
        });
        txtSiops.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSiopsKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                txtSiopsKeyReleased(evt);
            }
        });

        lblTipo.setFont(new Font("Dialog", 1, 11));
        lblTipo.setText("Tipo de Documento:");

        txtTipoDocumento.setBackground(new Color(251, 251, 251));
        txtTipoDocumento.setFont(new Font("Dialog", 0, 13));
        txtTipoDocumento.setName("TIPO_DOCUMENTO");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Labels sit in the left column; the right side stacks year, number with sub, date,
        // account code with combo and resource. Document type and the SIOPS block sit beside the
        // document, value, retention and net rows, above history, the beneficiary panel and the
        // button bar.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlEspaco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel29)
                    .add(jLabel24)
                    .add(jLabel36)
                    .add(jLabel16)
                    .add(jLabel15)
                    .add(labAno)
                    .add(jLabel38))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(445, 445, 445)
                        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtCodConta, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 233, GroupLayout.PREFERRED_SIZE)
                                            .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                                    .add(GroupLayout.LEADING, txtAno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .add(GroupLayout.LEADING, txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .add(GroupLayout.LEADING, txtNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(labSub)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(txtSub, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)))
                                        .add(0, 0, Short.MAX_VALUE))
                                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                        .add(txtLiquido, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                            .add(txtRetencao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(1, 1, 1))))
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(txtSiops)
                                    .add(txtTipoDocumento, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(lblTipo)
                                            .add(lblSiops, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                        .add(0, 0, Short.MAX_VALUE))))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtValor, GroupLayout.PREFERRED_SIZE, 233, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE)))
                        .add(10, 10, 10))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(txtRecurso, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel26)
                    .add(jLabel27)
                    .add(jLabel28))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane1)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtAno, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(labAno))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(labSub)
                    .add(txtSub, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel15))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtCodConta, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(txtConta, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel36))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel24))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlEspaco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel38)
                    .add(lblTipo))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtValor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel26)
                    .add(txtTipoDocumento, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel28)
                    .add(txtRetencao, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(lblSiops))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel29)
                    .add(txtLiquido, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(txtSiops, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel27)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        add(pnlCorpo, BorderLayout.CENTER);
    }

    /**
     * Parcelling is offered only for the main empenho: the sub field must hold 0, and an empty sub
     * field is also refused because extrairNumero gives null there. An empenho must also be
     * selected (id_regempenho not 0) and ficha_pessoal set; then the form closes, the parcel
     * dialog opens from the finally block and the exception leaves the handler.
     */
    private void btnParcelarActionPerformed(ActionEvent evt)
    {
        if (!Long.valueOf(0).equals(extrairNumero(txtSub.getText())))
        {
            Util.mensagemAlerta("Não é possível parcelar um sub-empenho!");
        } else if (id_regempenho == 0)
        {
            Util.mensagemAlerta("Informe o número do empenho!");
            txtNumero.requestFocus();
        } else if (ficha_pessoal)
        {
            try
            {
                fechar();
                throw new RuntimeException("Pagamento cancelado.");
            } finally {
                parcelarPagamento(id_regempenho);
            }
        } else
        {
            Util.mensagemAlerta("Para efetuar parcelamento a despesa deve ser de vencimento!");
        }
    }

    private void txtRecursoFocusLost(java.awt.event.FocusEvent evt)
    {
    }

    private void txtDataFocusGained(java.awt.event.FocusEvent evt)
    {
        txtData.selectAll();
    }

    private void txtHistoricoKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDocumentoKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtRecursoKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtContaKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtCodContaKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtSubKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtNumeroKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    private void txtAnoKeyPressed(java.awt.event.KeyEvent evt)
    {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Cuts the document back to its first 15 characters after each key release.
     */
    private void txtDocumentoKeyReleased(java.awt.event.KeyEvent evt)
    {
        if (txtDocumento.getText().length() > 15)
            txtDocumento.setText(txtDocumento.getText().substring(0, 15));
    }

    /**
     * Changing the year reruns the number lookup, so the selected empenho always matches the typed
     * year.
     */
    private void txtAnoFocusLost(java.awt.event.FocusEvent evt)
    {
        txtNumeroFocusLost(null);
    }

    /**
     * If the last lookup found sub-empenhos and the sub field is now empty, the sub field is
     * hidden again and set back to 0, so the number is matched against the main empenho.
     */
    private void txtNumeroKeyReleased(java.awt.event.KeyEvent evt)
    {
        if ((subempenho) && (txtSub.getText().length() == 0))
        {
            exibirSubempenho(false);
            txtSub.setText("0");
        }
    }

    /**
     * Copies the chosen account's id into the code field and shows its available balance in the
     * menu; while mudando_valor is set, or with no selection, the menu balance is emptied instead.
     */
    private void txtContaActionPerformed(java.awt.event.ActionEvent evt)
    {
        if ((!mudando_valor) && (txtConta.getSelectedItem() != null))
        {
            String id_conta = ((CampoValor) txtConta.getSelectedItem()).getId();
            txtCodConta.setText(id_conta);
            menu.txtConta.setText(Util.parseSqlToBrFloat(getVlContaDisponivel(Integer.parseInt(id_conta))));
        } else
        {
            menu.txtConta.setText("");
        }
    }

    /**
     * Selects the account whose id matches the typed code, or clears the selection for an empty
     * code, with mudando_valor set so the selection change does not query; one explicit refresh
     * follows.
     */
    private void txtCodContaKeyReleased(java.awt.event.KeyEvent evt)
    {
        mudando_valor = true;
        String val = txtCodConta.getText();
        if (val.length() == 0)
        {
            txtConta.setSelectedIndex(-1);
        } else
        {
            Util.selecionarItemCombo(val, txtConta);
        }
        mudando_valor = false;
        txtContaActionPerformed(null);
    }

    /**
     * Keeps the account code field in view inside the scrolled body when it gains focus.
     */
    private void txtCodContaFocusGained(java.awt.event.FocusEvent evt)
    {
        pnlCorpo.scrollRectToVisible(txtCodConta.getBounds());
    }

    /**
     * Puts focus on the first entry field: the number for EMO, where the year is hidden, and the
     * year for other types.
     */
    private void formFocusGained(FocusEvent evt)
    {
        if (tipo_despesa.equals("EMO"))
            txtNumero.requestFocus();
        else
            txtAno.requestFocus();
    }

    /**
     * Handles leaving the number or year field. The SIOPS block is refreshed from the typed number
     * first. An unmatched empenho is cleared. One without sub-empenhos must be liquidated and not
     * yet paid, may go to parcelling, then focus moves to the date. One with sub-empenhos either
     * offers parcelling (parcelling on, ficha_pessoal, EMO, sub 0) or shows the sub field for the
     * user to pick one.
     */
    private void txtNumeroFocusLost(FocusEvent evt)
    {
        boolean limpar = false;
        System.out.println(txtNumero.getText() + "  " + txtAno.getText());
        txtSiops.setText("");
        String idEmpenho = txtNumero.getText();
        txtSiops.setVisible(false);
        lblSiops.setVisible(false);
        if (Util.isInteger(idEmpenho))
            mostraBlocoSiops(idEmpenho);
        if (Util.isInteger(txtNumero.getText()) && Util.isInteger(txtAno.getText())) {
            if (!selecionarEmpenho()) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else if (!subempenho) {

                // A liquidated sum of 0 rejects the empenho before isPago applies its
                // configuration-dependent rule.
                if (getVlLiquidado() == 0.0D) {
                    JOptionPane.showMessageDialog(this, "Empenho não liquidado!", "Atenção", JOptionPane.WARNING_MESSAGE);
                    limpar = true;
                } else if (isPago()) {
                    JOptionPane.showMessageDialog(this, "Empenho está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
                    limpar = true;

                } else if ((ficha_pessoal) && (Global.parcelarPagto) && (tipo_despesa.equals("EMO")) && (Util.confirmado("Deseja efetuar parcelamento do pagamento do empenho?"))) {
                    try {
                        fechar();
                        throw new RuntimeException("Pagamento cancelado.");
                    } finally {
                        parcelarPagamento(id_regempenho);
                    }
                }
                // Also reached after a liquidation or payment warning; the clearing block below
                // then moves focus back to the number field.
                txtData.requestFocus();
            } else if ((ficha_pessoal) && (Global.parcelarPagto) && (tipo_despesa.equals("EMO")) && (new Integer(txtSub.getText()).intValue() == 0)) {

                if (Util.confirmado("Empenho já esta parcelado. Deseja efetuar parcelamento do pagamento do empenho?")) {
                    try {
                        fechar();
                        throw new RuntimeException("Pagamento cancelado.");
                    } finally {
                        parcelarPagamento(id_regempenho);
                    }
                }
            } else {
                exibirSubempenho(true);
                txtSub.setText("");
                txtSub.requestFocus();
            }
        }
        // A rejected entry clears the number, resets the sub to 0 and hidden, resets the ficha
        // labels and history, and returns focus to the number field.
        if (limpar) {
            exibirSubempenho(false);
            txtNumero.setText("");
            txtSub.setText("0");
            selecionarFicha("");
            txtNumero.requestFocus();
            txtHistorico.setText("");
        }

    }

    /**
     * Re-selects with the typed sub number and rejects a missing or already paid sub-empenho by
     * clearing the sub field and keeping focus there. ano_diferente is then recomputed from the
     * year of the empenho's date, even when the sub text was not numeric.
     */
    private void txtSubFocusLost(java.awt.event.FocusEvent evt)
    {
        boolean limpar = false;
        if (Util.isInteger(txtSub.getText()))
            if (!selecionarEmpenho())
            {
                JOptionPane.showMessageDialog(this,
                        "Sub-Empenho não existe!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else if (isPago())
            {
                JOptionPane.showMessageDialog(this,
                        "Sub-Empenho está pago!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
                limpar = true;
            }
        ano_diferente = false;
        if (ano_empenho != Global.exercicio)
        {
            ano_diferente = true;
        }
        if (limpar)
        {
            txtSub.setText("");
            txtSub.requestFocus();
        }
    }

    private void txtHistoricoFocusGained(java.awt.event.FocusEvent evt)
    {
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }

    /**
     * Salvar & Novo, from the button or F3: when aplicar succeeds the form is reset for another
     * payment and stays open; otherwise the form base's last error is shown if there is one.
     */
    private void btnIncluirActionPerformed(ActionEvent evt)
    {
        if (aplicar())
        {
            novoRegistro();
        } else
        {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt)
    {
        fechar();
    }

    /**
     * Single quotes are stripped from the history first. On insertion the row is inserted and its
     * key kept in id_pagto; a non-zero key means success, and the payment is then posted, the form
     * reset and closed. On editing aplicar stores the changes and the form closes. Failures show
     * the form base's last error.
     */
    private void btnSalvarActionPerformed(ActionEvent evt)
    {
        txtHistorico.setText(txtHistorico.getText().replace("'", ""));
        if (isInsercao())
        {
            // aposInserir must run after id_pagto is set, because the posting and the
            // later-exercise query of getId_regplano use it.
            id_pagto = inserirComRetornoChave();
            if (id_pagto != 0)
            {
                aposInserir();
                novoRegistro();
                fechar();
            } else if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        } else if (aplicar())
        {
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }

    }

    /**
     * E.g. typing 15 with competence month 3 sets the text to 15, then 03 from the two-digit
     * format, then the exercise year.
     */
    private void txtDataKeyReleased(java.awt.event.KeyEvent evt)
    {
        // ao digitar só o dia, completa com o mês da competência e o exercício
        if (Util.desmascarar("  /  /    ", txtData.getText()).length() == 2)
            txtData.setText(txtData.getText().substring(0, 2)
                    + Util.formatar("00", Byte.valueOf(Global.Competencia.mes))
                    + Global.exercicio);
    }

    /**
     * On insertion the history is rewritten from the document and the beneficiary label each time
     * the document field loses focus, replacing any history typed before.
     */
    private void txtDocumentoFocusLost(java.awt.event.FocusEvent evt)
    {
        if (isInsercao())
            txtHistorico.setText("PAGTO DOC. " + txtDocumento.getText() + " " + labFornecedor.getText());

    }

    /**
     * Pressing Enter on the button saves and starts a new record without
     * closing the form.
     */
    private void btnIncluirKeyPressed(java.awt.event.KeyEvent evt)
    {
        // Same insert-or-apply sequence as btnSalvarActionPerformed, including the posting after a
        // new key, but the form stays open; keys other than Enter are ignored.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
            if (isInsercao())
            {
                id_pagto = inserirComRetornoChave();
                if (id_pagto != 0)
                {
                    aposInserir();
                    novoRegistro();
                } else if (getUltimaMsgErro() != null) {
                    Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }
            } else if (aplicar())
            {
                novoRegistro();
            } else if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
    }

    private void labAjuda1MouseClicked(MouseEvent evt)
    {
        Util.abrirURL("http://www2.contasoft.example/helpwiki/index.php/Contabilidade/Cadastro de Pagamentos Orçamentários");
    }

    private void txtSiopsFocusLost(FocusEvent evt) {
    }

    private void txtSiopsKeyPressed(KeyEvent evt) {
    }

    private void txtSiopsKeyReleased(KeyEvent evt) {
    }

    private JButton btnCancelar;
    public JButton btnIncluir;
    private JButton btnParcelar;
    private JButton btnSalvar;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel24;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel36;
    private JLabel jLabel38;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labAno;
    private JLabel labFicha;
    private JLabel labFornecedor;
    private JLabel labRecurso;
    private JLabel labSub;
    private JLabel labUnidade;
    private JLabel lblSiops;
    private JLabel lblTipo;
    private JPanel pnlBaixo;
    private JPanel pnlCorpo;
    private JPanel pnlEspaco;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtCodConta;
    private JComboBox txtConta;
    private EddyFormattedTextField txtData;
    private JTextField txtDocumento;
    private JTextArea txtHistorico;
    private EddyNumericField txtLiquido;
    private EddyNumericField txtNumero;
    private JComboBox txtRecurso;
    private EddyNumericField txtRetencao;
    private JTextField txtSiops;
    private EddyNumericField txtSub;
    private JComboBox txtTipoDocumento;
    private EddyNumericField txtValor;
}
