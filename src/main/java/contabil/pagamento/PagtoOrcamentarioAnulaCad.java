/*
 * Records and edits annulments of budget payments: rows in CONTABIL_PAGAMENTO with ANULACAO 'S'
 * and a negative VALOR, and then posts their accounting entries. The user types an empenho number,
 * a year and, when one exists, a sub-empenho number. Focus-lost handlers then call
 * selecionarEmpenho, which loads the empenho and its payment into shared fields (id_regempenho,
 * id_conta, id_recurso, id_subelemento, id_fornecedor, adianta, valor, vl_liquido, tipo_documento)
 * and shows the paid and liquidated totals in the side menu. salvar holds the validation rules,
 * camposExtrasInserir and camposExtrasSalvar add columns the form does not show, and aposInserir
 * and aposAlterar build a Contabilizacao entry from the form and the shared fields. Because those
 * later steps read the shared fields, an empenho must be looked up before saving, and id_pagto
 * must be known before getId_regplano runs.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import java.awt.Container;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Form bound to table CONTABIL_PAGAMENTO with key ID_PAGTO. The fields below are filled by the
 * lookup methods and read by the save hooks. novoRegistro does not reset them, so they carry over
 * to the next record entered with Salvar & Novo until a new lookup replaces them.
 */
public class PagtoOrcamentarioAnulaCad extends eddydata.modelo.ModeloCadastro {

    /**
     * Database access used by every query and statement in this form.
     */
    private Acesso acesso;
    /**
     * Key values of the record being edited; chave_valor[0] is the ID_PAGTO read by
     * preencherEmpenho, preencherAno and getVlAnterior, which only the edit-mode paths reach.
     */
    private String[] chave_valor;
    private Callback callback;
    /**
     * Set while txtCodContaKeyReleased changes the account combo, so txtContaActionPerformed does
     * not write the code field back while the user is still typing in it.
     */
    private boolean mudando_valor = false;
    /**
     * While true, selecionarFicha returns at once and selecionarEmpenho leaves txtDocumento alone;
     * the constructor and antesInserir set it around their lookups.
     */
    private boolean iniciando = true;
    private Container containerMenu;
    private PagtoOrcamentarioCadMnu menu;
    /**
     * Ficha id found by selecionarFicha; becomes lancto.id_ficha in both accounting hooks.
     */
    private int id_ficha;
    /**
     * Whether the typed empenho has sub-empenhos, as decided by isSubEmpenho inside
     * selecionarEmpenho; it steers the focus flow after the number is typed and the extra
     * liquidation row in aposInserir.
     */
    private boolean subempenho;
    /**
     * Registry key of the selected empenho, set by selecionarEmpenho; it filters most of the
     * queries below and is written as ID_REGEMPENHO on insert.
     */
    private int id_regempenho;
    /**
     * Key of this payment row: parsed from chave_valor[0] when editing, taken from the generator
     * in camposExtrasInserir, or read back as the highest ID_PAGTO in aposInserir.
     */
    private int id_pagto;
    private String tipo_despesa;
    /**
     * Sub-empenho counterpart of tipo_despesa; selecionarEmpenho accepts either type and
     * isSubEmpenho counts only this one.
     */
    private String tipo_despesa_sub;
    /**
     * Negated VALOR of the payment row found by selecionarEmpenho, so a payment of 1500 gives
     * -1500; it is the default annulment value and the only value allowed for EMR.
     */
    private double valor = 0;
    /**
     * ADIANTAMENTO flag of the empenho; with Global.adiantamento on, the value "S" makes salvar
     * check whether the advance has ended.
     */
    private String adianta;
    /**
     * ID_DESPESA of the empenho sub-element; getId_regplano uses it only for exercícios before
     * 2013.
     */
    private String id_subelemento;
    /**
     * VALOR of the record as loaded in edit mode; aposAlterar compares the new annulment with its
     * negation to choose reforco.
     */
    private double vl_anterior;
    /**
     * Set only in insert mode: empenho value minus the retentions counted by somarRetencao; salvar
     * demands a retention when the annulment exceeds it.
     */
    private double vl_liquido;
    private int id_conta, id_fornecedor;
    /**
     * Bank history text for the entry; selecionarEmpenho sets it on insert, and aposAlterar builds
     * a default when it is still null.
     */
    private String historico_banco;
    /**
     * When false, selecionarFicha leaves the resource combo as it is instead of selecting
     * id_recurso.
     */
    private boolean alterarRecurso = true;
    /**
     * ID_RECURSO of the payment row found by selecionarEmpenho, selected in txtRecurso by
     * selecionarFicha.
     */
    private String id_recurso;
    /**
     * TIPO_DOCUMENTO of the payment row found, copied into the new annulment row by
     * camposExtrasInserir.
     */
    private int tipo_documento;

    /**
     * Shows the side menu inside the given container; a null container leaves it unattached. The
     * menu exists from the constructor on, so this can be called any time after construction.
     */
    public void setMenuContainer(Container container) {
        containerMenu = container;
        if (container != null) {
            containerMenu.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Creates new form PagtoOrcamentarioAnulaCad
     */
    public PagtoOrcamentarioAnulaCad(Acesso acesso, String[] chave_valor) {
        // Defaults the expense type to "EMO", which hides the year field and fixes the year to
        // Global.exercicio.
        this(acesso, chave_valor, "EMO");
    }

    /**
     * Setup order matters: the expense types must be known before any lookup, pnlCorpo exists only
     * after initComponents, and the menu must exist before preencherEmpenho because
     * selecionarEmpenho writes its paid and liquidated totals.
     */
    public PagtoOrcamentarioAnulaCad(Acesso acesso, String[] chave_valor, String tipoDespesa) {
        super(acesso, "CONTABIL_PAGAMENTO", new String[]{"ID_PAGTO"}, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        setTipoDespesa(tipoDespesa);

        initComponents();

        setRoot(pnlCorpo);

        menu = new PagtoOrcamentarioCadMnu();
        menu.esconderConta();

        preencherCombos();

        // New record: empty fields, sub-empenho 0 and hidden, and the date set to the latest
        // payment date of the órgão in the exercício.
        if (isInsercao()) {
            Util.limparCampos(pnlCorpo);
            txtSub.setText("0");
            txtData.setText(getUltimaData());

            iniciando = false;
            txtSub.setVisible(false);
            labSub.setVisible(false);
        } else {
            // Edit mode: the stored record fills the fields, and the year is read before
            // preencherEmpenho because selecionarEmpenho filters by txtAno.
            inserirValoresCampos();
            preencherAno();

            // Preservar recurso original
            alterarRecurso = false;
            iniciando = false;
            // selecionarEmpenho runs with iniciando false here, so it overwrites txtDocumento with
            // the payment document; the stored document is saved first and put back afterwards.
            String documento = txtDocumento.getText();
            preencherEmpenho();
            txtDocumento.setText(documento);
            alterarRecurso = true;

            iniciando = false;

            // Only the SUPERVISOR and SUPORTE logins may change the resource of an existing
            // annulment.
            if (!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("SUPORTE")) {
                txtRecurso.setEnabled(false);
            }

            // Number, sub-empenho and year identify the empenho, so they cannot be changed once
            // the annulment exists.
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            txtSub.setEditable(false);
            txtSub.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);

            // Keeps the stored value for aposAlterar; the value is negative, since insert requires
            // it below zero.
            vl_anterior = Util.parseBrStrToDouble(
                    txtValor.getText());

            id_pagto = Integer.parseInt(chave_valor[0]);
        }

        // For EMO the year stays hidden and the resource combo is disabled whatever the login; on
        // insert the year is taken from Global.exercicio.
        if (tipoDespesa.equals("EMO")) {
            labAno.setVisible(false);
            txtAno.setVisible(false);
            txtRecurso.setEnabled(false);

            if (isInsercao())
                txtAno.setText(Global.exercicio + "");
        }
    }

    /**
     * Stores the expense type and derives its sub-empenho type through Funcao; both feed the WHERE
     * clauses of selecionarEmpenho and isSubEmpenho.
     */
    private void setTipoDespesa(String tipoDespesa) {
        tipo_despesa = tipoDespesa;
        tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipoDespesa);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Hides the button panel, leaving the form read-only as far as saving goes.
     */
    public void somenteConsulta() {
        pnlBaixo.setVisible(false);
    }

    /**
     * Reloads the empenho of the payment being edited: E.ID_EMPENHO goes to the number field and
     * E.NUMERO to the sub field, then selecionarEmpenho(false) fills the shared fields without
     * reselecting the account. The first row is taken without a check, so a payment with no
     * matching empenho makes v.get(0) throw.
     */
    private void preencherEmpenho() {
        String sql = "SELECT E.ID_EMPENHO, E.NUMERO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE ID_PAGTO = " + chave_valor[0];
        Vector v = acesso.getMatrizPura(sql);
        Object l[] = (Object[]) v.get(0);

        txtNumero.setText(Util.extrairStr(l[0]));
        txtSub.setText(Util.extrairStr(l[1]));

        selecionarEmpenho(false);
    }

    /**
     * Puts the empenho's exercício into txtAno, or an empty text when the payment has no matching
     * empenho.
     */
    private void preencherAno() {
        String sql = "SELECT E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE ID_PAGTO = " + chave_valor[0];

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next())
            txtAno.setText(qry.getString(1));
        else
            txtAno.setText("");
    }

    /**
     * Resets the form after Salvar & Novo: the key is cleared, the ficha labels and menu totals
     * are blanked, and the sub field is hidden again with value 0. The value field gets whatever
     * valor still holds from the last lookup, and focus goes back to the first field for the
     * expense type.
     */
    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        selecionarFicha("");
        exibirSubempenho(false);
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtSub.setEditable(true);
        txtSub.setFocusable(true);
        txtSub.setText("0");
        txtHistorico.setText("");

        // EMO keeps the year fixed to the exercício; the other types let the user type it again.
        if (tipo_despesa.equals("EMO"))
            txtAno.setText(Global.exercicio + "");
        else {
            txtAno.setEditable(true);
            txtAno.setFocusable(true);
        }

        txtValor.setValue(valor);

        formFocusGained(null);
    }

    /**
     * Date of the first non-annulment payment row of the empenho as a dd/mm/yyyy string. It
     * assumes such a row exists; isDataValida and aposInserir (as dt_liquidacao) both depend on
     * it.
     */
    private String getDataPagamento() {
        String sql = "SELECT DATA FROM CONTABIL_PAGAMENTO "
                + "WHERE ANULACAO = 'N' AND ID_REGEMPENHO = " + id_regempenho;
        Vector v = acesso.getMatrizPura(sql);
        return Util.parseSqlToBrDate(((Object[]) v.get(0))[0]);
    }

    /**
     * Checks the typed date in a fixed order and stops at the first failure with a warning:
     * parseable, not before the payment date, in the competência month, and in the competência
     * year. A date in the right month but one day before the payment is still rejected.
     */
    private boolean isDataValida() {
        Date data;

        try {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                        "Data digitada inválida!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Dates are compared by milliseconds, so a date equal to the payment date passes and only
        // an earlier one fails.
        Date data_pagamento = Util.parseBrStrToDate(getDataPagamento());

        if (data_pagamento.getTime() > data.getTime()) {
            JOptionPane.showMessageDialog(null,
                        "Data inferior a data do pagamento!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);

            return false;
        }

        if (Util.getMes(data) != Global.Competencia.mes) {
            JOptionPane.showMessageDialog(null,
                        "O mês da data deve ser obrigatoriamente "
                        + Util.getNomeMes(Global.Competencia.mes) + "!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (Util.getAno(data) != Global.Competencia.ano) {
            JOptionPane.showMessageDialog(null,
                        "O ano da data deve ser obrigatoriamente "
                        + Global.Competencia.ano + "!",
                        "Atenção",
                        JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }
    
    /**
     * Tells whether the advance tied to this empenho has ended before the typed date. It reads
     * DT_TERMINO from the first CONTABIL_ADIANTAMENTO row, which must exist. Only when the
     * formatted end date differs from the fixed text "31/12/1969" is it compared. A typed date
     * later than the end gives true; an unparseable date shows a warning and gives false.
     */
    private boolean isAdiantamentoEncerrado(){
        String sql = "select DT_TERMINO from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = " + id_regempenho;
        Vector v = acesso.getVector(sql);
        Date dt_termino = Util.extrairDate(((Object[]) v.get(0))[0], acesso.getSgbd());
        
        System.out.println(Util.parseSqlToBrDate(dt_termino));
        
        if (!Util.parseSqlToBrDate(dt_termino).equals("31/12/1969")){
            Date data;
            
            try {
                data = Util.parseBrStrToDate(txtData.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            if (data.getTime() > dt_termino.getTime())
                return true;
        }
        
        return false;
    }

    /**
     * Validates the form and returns false at the first failing rule after showing its message.
     * isCaixaAberto may create a cash day as a side effect, so the rules before it must pass
     * first. On insert the value must be negative, its size must not exceed the paid total in the
     * menu, and a retention is required when it exceeds vl_liquido. In edit mode the limit is the
     * paid total plus the size of the stored value.
     */
    @Override
    public boolean salvar() {
        boolean out = true;

        if (txtNumero.getText().equals("")) {
            JOptionPane.showMessageDialog(this,
                    "É necessário informar o n± do empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida()) {
            out = false;
        } else if (!Util.isDate(txtData.getText(), Global.gAcesso.getSgbd())) {
            JOptionPane.showMessageDialog(this,
                    "É necessário digitar uma data para o empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isCaixaAberto()) {
            out = false;
        } else if (txtRecurso.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this,
                    "É necessário selecionar uma fonte de recurso!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (isInsercao()
                && Util.parseBrStrToDouble(
                txtValor.getText()) >= 0) {
            JOptionPane.showMessageDialog(this,
                    "O valor do pagamento deve ser menor que zero!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtHistorico.getText().length() == 0) {
            JOptionPane.showMessageDialog(this,
                    "É necessário digitar um histórico!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtSub.getText().length() == 0) {
            JOptionPane.showMessageDialog(this,
                    "Selecione um sub-empenho!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtConta.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione uma conta!");
            out = false;
        } else if (isInsercao() &&
                Util.parseBrStrToDouble(txtValor.getText()) * -1 >
                Util.parseBrStrToDouble(menu.txtPagto.getText())) {
            Util.mensagemAlerta("O valor da anulação não pode ser maior que o valor do pagamento!");
            out = false;
        } else if (isInsercao() &&
                Util.parseBrStrToDouble(txtValor.getText()) * -1 >
                vl_liquido &&
                Util.parseBrStrToDouble(txtRetencao.getText()) <= 0) {
            Util.mensagemAlerta("É necessário informar o valor da retenção!");

            try {
                if (txtRetencao.getDoubleValue() <= 0) {
                    txtRetencao.setValue(
                            (txtValor.getDoubleValue() + vl_liquido) *
                            -1);
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            out = false;
        } else if (!isInsercao() &&
                Util.parseBrStrToDouble(txtValor.getText()) * -1 >
                Util.parseBrStrToDouble(menu.txtPagto.getText()) +
                getVlAnterior() * -1) {
            Util.mensagemAlerta("O valor da anulação não pode ser maior que o valor do pagamento!");
            out = false;
        } else if (Global.adiantamento)
            if (adianta.equals("S"))
                if (isAdiantamentoEncerrado()){
                    Util.mensagemAlerta("Atenção! Este empenho é um adiantamento e já se encontra encerrado.\n"
                            + "Entre em contato com o setor de adiantamento e verifique a data de término.");
                    out = false;
                }
        
        return out;
    }

    /**
     * Sum of VALOR over every payment row of the empenho. Annulments are stored negative, so the
     * sum is the net amount paid: a payment of 500 with an annulment of -500 gives 0.
     */
    private double getVlPago() {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    }

    /**
     * Sum of every liquidation row of the empenho, shown in the menu as the liquidated total.
     */
    private double getVlLiquidado() {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                + "WHERE L.ID_REGEMPENHO = " + id_regempenho;
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    }

    /**
     * Shows unit, expense, function-program-project code and resource of the ficha in the labels,
     * and keeps its id in id_ficha. An empty or null ficha, or one with no match for the typed
     * year and the current órgão, clears the labels and the menu totals. While iniciando is true
     * nothing is done.
     */
    private void selecionarFicha(String ficha) {
        if (iniciando)
            return;

        boolean limpar = ficha == null || ficha.length() == 0;

        if (!limpar) {
            // Function and sub-function come from two joins on CONTABIL_FUNCAO, the sub-function
            // row through ID_REGFUNCAO and its parent through ID_PARENTE. inteiroSql turns a
            // non-numeric ficha or year into NULL, so such input matches no row and ends in the
            // clearing branch.
            String sql = "SELECT U.ID_UNIDADE|| ' - ' ||U.NOME AS UNIDADE, \n"
                    + "FU.ID_FUNCAO || SF.ID_FUNCAO || PR.ID_PROGRAMA || ' . ' || F.ID_PROJETO, \n"
                    + "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"
                    + "D.ID_DESPESA, D.NOME, F.VL_ORCADA, F.ID_FICHA, F.ID_APLICACAO\n"
                    + "FROM CONTABIL_FICHA_DESPESA F\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                    + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = F.ID_PROGRAMA AND PR.ID_EXERCICIO = F.ID_EXERCICIO AND PR.ID_REGFUNCAO = F.ID_REGFUNCAO\n"
                    + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = F.ID_REGFUNCAO \n"
                    + "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE \n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO\n"
                    + "WHERE F.ID_FICHA = " + inteiroSql(ficha) + " AND F.ID_EXERCICIO = " + inteiroSql(txtAno.getText()) + " AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            Vector matriz = acesso.getMatrizPura(sql);

            if (matriz.size() != 0) {
                Object lin[] = (Object[]) matriz.get(0);
                // The unit label is masked as ##.##.##* and the ficha label is ID_DESPESA, a dot,
                // the concatenated function code, a space and the expense name.
                labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
                labFicha.setText(lin[3].toString() + '.' + lin[1].toString() + ' ' + lin[4].toString());
                labRecurso.setText(lin[2].toString());
                id_ficha = Util.extrairInteiro(lin[6]);

                if (alterarRecurso) {
                    Util.selecionarItemCombo(id_recurso, txtRecurso);
                }
            } else {
                limpar = true;
            }
        }

        if (limpar) {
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
     * Loads every resource with NIVEL >= 1 into txtRecurso, shown as "id - nome" with ID_RECURSO
     * as the item key, which is what lancto.id_aplicacao later reads.
     */
    private void preencherRecurso() {
        String sql = "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO WHERE NIVEL >= 1 ORDER BY ID_RECURSO";
        Vector matriz = acesso.getVector(sql);

        for (int i = 0; i < matriz.size(); i++) {
            Object lin[] = (Object[]) matriz.get(i);
            txtRecurso.addItem(new CampoValor(Util.extrairStr(lin[0]) + " - " + Util.extrairStr(lin[1]),
                    Util.extrairStr(lin[0])));
        }
    }

    private void preencherCombos() {
        preencherConta();
        preencherRecurso();
    }

    /**
     * Reruns the empenho lookup with iniciando true. The shared ids, the paid and liquidated
     * totals and, on insert, the histories and vl_liquido are refreshed from the typed number, but
     * the ficha labels, the account and the document stay as they are. Its boolean result is
     * ignored, so when no empenho matches the fields keep their previous values.
     */
    public void antesInserir() {
        iniciando = true;
        selecionarEmpenho(false);
        iniciando = false;
    }

    /**
     * Parses the key of the selected account; salvar refuses to continue without a selection, so
     * the combo item is present by the time the hooks call this.
     */
    private int getId_conta() {
        CampoValor cv = (CampoValor) txtConta.getSelectedItem();
        return Integer.parseInt(cv.getId());
    }

    /**
     * Finds the plan account posted by the entry; it returns -1 when the query finds no row.
     * Before 2013, '3' is prefixed to the first eight characters of id_subelemento and matched
     * with a level-6 plan account, so an expense starting with 33903900 maps to plan 333903900.
     * From 2013 on, the expense's own ID_REGPLANO is read through this payment's empenho, which is
     * why id_pagto must be set first.
     */
    private int getId_regplano() {
        String sql;

        if (Global.exercicio < 2013)
            sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n"
                + "WHERE d.ID_EXERCICIO = " +  Global.exercicio + " and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
        else
            sql = "SELECT D.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "WHERE ID_PAGTO = " + id_pagto;

        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;

            if (qry.next())
                id_regplano = qry.getInt(1);
            else
                id_regplano = -1;

            return id_regplano;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Posts the new annulment to the books, then, for sub-empenhos with a changed value, also
     * records a liquidation annulment. Any exception is caught and reported with a request to
     * remove the entry. reforco is "N" when the annulled size is below the paid total (200 of 500
     * paid) and "S" otherwise, and it picks which warning the user sees.
     */
    @Override
    public void aposInserir() {
        try {
            // Sem gerador (SQL Server) a chave nova é lida como o maior ID_PAGTO da tabela; com
            // ele, camposExtrasInserir já a guardou. getId_regplano abaixo depende de id_pagto.
            if (acesso.getSgbd().equals("sqlserver")) {
                String sql = "select max(ID_PAGTO) from CONTABIL_PAGAMENTO";
                EddyDataSource.Query qry = acesso.newQuery(sql);

                qry.next();
                id_pagto = qry.getInt(1);
            }

            // Contabilizar
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.data = txtData.getText();
            lancto.id_exercicio = Global.exercicio;
            lancto.id_ficha = id_ficha;
            lancto.id_lancto = id_pagto;
            lancto.id_orgao = Global.Orgao.id;
            lancto.tipo_evento = "POA";
            lancto.evento = "PGO";

            double valor1 = Util.parseBrStrToDouble(txtValor.getText()) * -1;
            double valor2 = Util.parseBrStrToDouble(menu.txtPagto.getText());

            if (valor1 < valor2)
                lancto.reforco = "N";
            else
                lancto.reforco = "S";

            // The value is passed with its typed sign, so it is negative here.
            lancto.valor = Util.parseBrStrToDouble(
                    txtValor.getText());
            lancto.documento = txtDocumento.getText();
            lancto.historico = txtHistorico.getText();
            lancto.historico_banco =historico_banco;
            lancto.id_conta = getId_conta();
            lancto.vl_retencao =
                    Util.parseBrStrToDouble(txtRetencao.getText());
            lancto.id_regplano =
                    getId_regplano();
            lancto.id_regempenho = id_regempenho;
            // The selected resource key becomes the application, and the resource is its first two
            // characters followed by "00000", so "0220000" gives "0200000".
            lancto.id_aplicacao =((CampoValor) txtRecurso.getSelectedItem()).getId();
            lancto.id_recurso = lancto.id_aplicacao.substring(0, 2) + "00000";
            lancto.id_fornecedor = id_fornecedor;

            lancto.id_orgao = Global.Orgao.id;
            lancto.id_exercicio = Global.exercicio;
            // Only the insert path sets dt_liquidacao, taking it from the first payment of the
            // empenho.
            lancto.dt_liquidacao = getDataPagamento();
            
            Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());

            if (lancto.reforco.equals("N"))
                Util.mensagemAlerta(
                        "ATENÇÃO. A anulação a ser efetuada é menor que o valor " +
                        "pago por este empenho.\nO valor anulado será depositado no banco " +
                        "ou caixa indicado. Se houve retenções\n" +
                        "e tiverem que ser devolvidas  parcialmente, será  " +
                        "necessário  a  emissão  de  empenhos\n" +
                        "extras dos valores. Se o valor não tiver que ser pago " +
                        "novamente, será necessario\n" +
                        "a anulação do empenho pelo mesmo valor");
            else
                Util.mensagemAlerta(
                        "ATENÇÃO. A anulação a ser efetuada é igual ao valor " +
                        "pago por este empenho. O valor\n" +
                        "anulado será depositado no banco ou caixa indicado. " +
                        "Se houve retenções, os\n" +
                        "valores da receita extra serão lanctos automaticamente " +
                        "e dos pagamentos extra das\n" +
                        " retenções devem ser anulados!");

            // Runs only for empenhos with sub-empenhos and only when the entered value, truncated
            // to two decimals, differs from the looked-up value. It then inserts an annulment
            // liquidation with the same negative value, date, history and document.
            if (subempenho)
                if (Util.truncarValor(valor, 2) != Util.truncarValor(lancto.valor, 2)) {
                    int id_chave = 0;

                    // Outside "sqlserver" the liquidation key comes from the GEN_LIQUIDACAO
                    // generator and is written explicitly; with "sqlserver" the key column and
                    // value are both left out of the statement.
                    if (!acesso.getSgbd().equals("sqlserver"))
                        id_chave = Acesso.generator(acesso.getEddyConexao(), "GEN_LIQUIDACAO");

                    String sql_liquidacao =
                            "INSERT INTO CONTABIL_LIQUIDACAO (ID_REGEMPENHO, ANULACAO, VALOR, DATA, "
                            +  (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LIQUIDACAO, ")
                            + "VENCIMENTO, HISTORICO, DOCUMENTO, ID_PATRIMONIO, ID_APLICACAO, OPERADOR) VALUES ("
                            + id_regempenho + ", 'S', " + lancto.valor + ", "
                            + Util.parseSqlDate(lancto.data, Global.gAcesso.getSgbd()) + ", "
                            + (acesso.getSgbd().equals("sqlserver") ? "" : id_chave + ", ")
                            + "null" + ", " +
                            Util.quotarStr(lancto.historico) + ", " +
                            Util.quotarStr(lancto.documento) + ", "
                            + "null, " + getAplicacaoLiquidacao() + "," + Util.quotarStr(Global.Usuario.login) + ")";

                    // A failed insert is reported with the last database message but not rethrown,
                    // so the payment entry already posted stays in place.
                    if (!acesso.executarSQL(sql_liquidacao)) {
                        Util.erro("Falha ao inserir liquidacao da anulação.",
                                acesso.getUltimaMensagem());
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
            Util.erro("Falha ao gerar movimento bancário automático!" +
                    " Remova o lançamento e tente novamente.", e.getMessage());
        }
    }
    
    /**
     * Application of the first non-annulment liquidation of the empenho, read from ID_APLICACAO
     * before 2013 and ID_APLICACAO13 from then on; it assumes such a liquidation exists.
     */
    private int getAplicacaoLiquidacao(){
        String sql;
        
        if (Global.exercicio < 2013)
            sql = "SELECT ID_APLICACAO FROM CONTABIL_LIQUIDACAO WHERE ANULACAO = 'N' AND ID_REGEMPENHO = " + id_regempenho;
        else
            sql = "SELECT ID_APLICACAO13 FROM CONTABIL_LIQUIDACAO WHERE ANULACAO = 'N' AND ID_REGEMPENHO = " + id_regempenho;
        
        Vector vct = acesso.getVector(sql);
        
        return Util.extrairInteiro(((Object[])vct.get(0))[0]);
    }

    /**
     * Stored VALOR of the payment being edited, read fresh from the database. The result of next()
     * is not checked, so the row must exist.
     */
    private double getVlAnterior() {
        String sql = "select VALOR from CONTABIL_PAGAMENTO where ID_PAGTO = "
                + chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);

        qry.next();

        return qry.getDouble("VALOR");
    }

    /**
     * Editing uses the same refresh of the empenho fields as insert.
     */
    public void antesAlterar() {
        antesInserir();
    }

    /**
     * Returns true when a cash record exists for the exercício, órgão and typed date. When there
     * is none, the user may open one through Global.cadastrarCaixa, and the check runs again. If
     * that still finds no row, the question is asked once more; refusing returns false.
     */
    private boolean isCaixaAberto() {
        String cond = "ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND DATA = " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
        int qtde = acesso.nItens("CONTABIL_CAIXA", cond);

        if (qtde == 0) {
            String[] opcoes = {"Sim", "Não"};

            if (JOptionPane.showOptionDialog(this,
                    "Data referente a um caixa não existente. Deseja abrir um novo caixa?",
                    "Confirmação",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[0]) == JOptionPane.YES_OPTION) {
                Global.cadastrarCaixa(acesso, txtData.getText());
                return isCaixaAberto();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Replaces the accounting entry of an edited annulment: the old entry is removed and a new one
     * written from the current form. Any exception is caught and reported.
     */
    @Override
    public void aposAlterar() {

        try {

            // Contabilizar
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.data = txtData.getText();
            lancto.id_exercicio = Global.exercicio;
            lancto.id_ficha = id_ficha;
            lancto.id_lancto = id_pagto;
            lancto.id_orgao = Global.Orgao.id;
            lancto.tipo_evento = "POA";
            lancto.evento = "PGO";

            double valor1 = Util.parseBrStrToDouble(txtValor.getText()) * -1;
            double valor2;

            // In edit mode reforco compares the new size with the stored value's size. Example:
            // stored -500 and new -300 give 300 < 500, so reforco is "N".
            if (isInsercao())
                valor2 = Util.parseBrStrToDouble(menu.txtPagto.getText());
            else
                valor2 = vl_anterior * -1;

            if (valor1 < valor2)
                lancto.reforco = "N";
            else
                lancto.reforco = "S";

            // Unlike the insert hook, the value is negated here, so a form value of -300 is passed
            // as 300.
            lancto.valor = Util.parseBrStrToDouble(txtValor.getText()) * -1;
            lancto.documento = txtDocumento.getText();
            lancto.historico = txtHistorico.getText();
            
            // Only the insert lookup sets historico_banco, so an edit builds the default from the
            // empenho number.
            if (historico_banco == null)
                historico_banco = "ANULAÇÃO DE PAGTO EMP." + txtNumero.getText();
            
            lancto.historico_banco = historico_banco;
            lancto.id_conta = getId_conta();
            lancto.vl_retencao = Util.parseBrStrToDouble(txtRetencao.getText());
            lancto.id_regplano = getId_regplano();
            lancto.id_regempenho = id_regempenho;
            lancto.id_aplicacao = ((CampoValor) txtRecurso.getSelectedItem()).getId();
            lancto.id_recurso = lancto.id_aplicacao.substring(0, 2) + "00000";
            lancto.id_fornecedor = id_fornecedor;

            lancto.id_orgao = Global.Orgao.id;
            lancto.id_exercicio = Global.exercicio;

            // The removal must run before the insert; inserting alone would leave the previous
            // entry next to the new one.
            Contabilizacao.escriturarPagto_remover(acesso, lancto);
            Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());

        } catch (Exception e) {
            e.printStackTrace();
            Util.erro("Falha ao gerar movimento bancário automático!" +
                    " Remova o lançamento e tente novamente.", e.getMessage());
        }
    }

    /**
     * Extra columns for a new row: órgão, annulment flag 'S', empenho registry key, creation
     * competência, exercício and the document type of the payment found. Outside "sqlserver" each
     * call takes a new GEN_PAGAMENTO value and keeps it in id_pagto for aposInserir. With
     * "sqlserver" slot 1 stays null and the key is read back later.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[7];

        campos[0] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        
        if (!acesso.getSgbd().equals("sqlserver")) {
            id_pagto = Acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
            campos[1] = new CampoValor(id_pagto + "", "ID_PAGTO");
        }
        
        campos[2] = new CampoValor("S", "ANULACAO");
        campos[3] = new CampoValor(id_regempenho + "", "ID_REGEMPENHO");
        campos[4] = new CampoValor(Global.Competencia.getValue() + "",
                "COMP_CADASTRO");
        campos[5] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        campos[6] = new CampoValor(tipo_documento +  "","TIPO_DOCUMENTO");

        return campos;
    }

    /**
     * Extra columns on every save: the alteration competência and VL_LIQUIDO as value plus
     * retention. A value of -1000 with a retention of 100 stores -900.
     */
    public CampoValor[] camposExtrasSalvar() {
        CampoValor[] campos = new CampoValor[2];

        campos[0] = new CampoValor(Funcao.getCompetenciaHoje(acesso) + "",
                "COMP_ALTERACAO");

        double vl_pago = Util.parseBrStrToDouble(txtValor.getText()) +
                Util.parseBrStrToDouble(txtRetencao.getText());

        campos[1] = new CampoValor(Util.parseSqlToBrFloat(Double.valueOf(vl_pago)), "VL_LIQUIDO");
        return campos;
    }

    /**
     * Closes the side menu and the form, then notifies the caller through the callback when one
     * was set.
     */
    @Override
    public void fechar() {
        menu.fechar();
        super.fechar();

        if (callback != null)
            callback.acao();
    }

    /**
     * Sums the retentions of the empenho in this exercício and órgão. When the empenho has an
     * annulment liquidation, only retentions on that liquidation or later ones count: with the
     * latest at 40, retentions on 35 are left out and those on 42 count. With none, coalesce falls
     * back to the row's own ID_LIQUIDACAO and every retention counts.
     */
    private double somarRetencao() {
        String sql = "SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R "
                + " WHERE R.ID_REGEMPENHO = " + id_regempenho + " AND R.ID_EXERCICIO = " + Global.exercicio
                + " AND R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next())
            return qry.getDouble(1);
        else
            return 0;
    }

    /**
     * Shows or hides the sub-empenho field together with its label.
     */
    private void exibirSubempenho(boolean exibir) {
        int numero;

        try {
            numero = new Integer(txtSub.getText());
        } catch (Exception ex) {
            numero = 0;
        }

        if (exibir) {
            txtSub.setVisible(true);
            labSub.setVisible(true);
        } else {
            txtSub.setVisible(false);
            labSub.setVisible(false);
        }
    }

    /**
     * True when any empenho with the typed number, year and órgão has the sub-empenho expense type
     * and NUMERO above 0, meaning sub-empenhos exist for it.
     */
    private boolean isSubEmpenho() {
        String cond = "ID_EMPENHO = " + inteiroSql(txtNumero.getText()) + " AND ID_EXERCICIO = " + inteiroSql(txtAno.getText()) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND TIPO_DESPESA = '" + tipo_despesa_sub + "' AND NUMERO > 0";
        int n = acesso.nItens("CONTABIL_EMPENHO", cond);
        return n != 0;
    }

    /**
     * Latest payment date of the órgão in the exercício as dd/mm/yyyy, used as the default date
     * for new annulments; when the result vector is empty it falls back to 1 January of the
     * exercício.
     */
    private String getUltimaData() {
        String sql = "SELECT MAX(DATA) FROM CONTABIL_PAGAMENTO\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                " AND ID_EXERCICIO = " + Global.exercicio;
        Vector v = acesso.getMatrizPura(sql);

        return !v.isEmpty() ? Util.parseSqlToBrDate(((Object[]) v.get(0))[0]) : "01/01/" +
                Global.exercicio;
    }

    /**
     * Looks up the typed empenho and its payment, fills the shared fields and the menu totals, and
     * returns false when nothing matches. The joins can yield one row per payment and liquidation,
     * but only the first is used. selecionarConta also selects the payment's account, and only on
     * insert. Any exception is wrapped in a RuntimeException.
     */
    private boolean selecionarEmpenho(boolean selecionarConta) {
        // Column positions used below: 0 supplier name, 1 ficha, 3 empenho registry key, 4
        // account, 5 payment value, 6 payment document, 7 expense id, 8 resource, 9 supplier id,
        // 10 advance flag, 12 empenho value, 13 document type.
        String sql = "SELECT F.NOME, E.ID_FICHA, NULL, E.ID_REGEMPENHO, P.ID_CONTA, "
                + "P.VALOR, P.DOCUMENTO, D.ID_DESPESA, P.ID_RECURSO, E.ID_FORNECEDOR, E.ADIANTAMENTO, l.DOCUMENTO, e.VALOR as VL_EMPENHO, p.TIPO_DOCUMENTO FROM CONTABIL_EMPENHO E \n"
                + "left join CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "left join CONTABIL_LIQUIDACAO l ON l.ID_REGEMPENHO = E.ID_REGEMPENHO "
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + " INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO "
                + "WHERE E.ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + inteiroSql(txtSub.getText())
                + " AND (E.TIPO_DESPESA = '" + tipo_despesa + "'"
                + " OR E.TIPO_DESPESA = '" + tipo_despesa_sub + "') AND "
                + "E.ID_EXERCICIO = " + inteiroSql(txtAno.getText());
        System.out.println(sql);
        Vector matriz = acesso.getMatrizPura(sql);

        try {
            if (!matriz.isEmpty()) {
                // The assignment stores the sub-empenho flag in the field and shows or hides the
                // sub field in one step.
                exibirSubempenho(subempenho = isSubEmpenho());

                Object[] lin = (Object[]) matriz.get(0);

                id_regempenho = Util.extrairInteiro(lin[3]);
                id_conta = Util.extrairInteiro(lin[4]);
                id_recurso = Util.extrairStr(lin[8]);
                id_subelemento = Util.extrairStr(lin[7]);
                id_fornecedor = Util.extrairInteiro(lin[9]);
                adianta = Util.extrairStr(lin[10]);

                if (isInsercao() && selecionarConta)
                    Util.selecionarItemCombo(id_conta + "", txtConta);

                labFornecedor.setText(lin[0].toString());
                // selecionarFicha returns at once while iniciando is set, so the labels only
                // change outside construction and antesInserir.
                selecionarFicha(lin[1].toString());
                
                if (!iniciando)
                    txtDocumento.setText(Util.extrairStr(lin[6]));

                double vl_liquidado = getVlLiquidado();
                double vl_pago = getVlPago();
                // Example: a payment value of 1500 gives valor -1500, which the value field takes
                // when it is still empty.
                valor = Util.extrairDouble(lin[5]) * -1;
                tipo_documento = Util.extrairInteiro(lin[13]);

                if (isInsercao()) {
                    txtHistorico.setText("ANULAÇÃO " + Util.extrairStr(lin[0]));
                    historico_banco = "ANULAÇÃO DE PAGTO EMP." + txtNumero.getText()  + " " + Util.extrairStr(lin[0]);
                    // vl_liquido is the empenho value minus retentions, so an empenho of 1000 with
                    // 100 retained gives 900.
                    vl_liquido = Util.extrairDouble(lin[12]) - somarRetencao();
                    System.out.println(Util.extrairDouble(lin[12]));
                    if (txtValor.getText().length() == 0)
                        txtValor.setValue(valor);
                }

                menu.txtLiquidado.setText(Util.parseSqlToBrFloat(vl_liquidado));
                menu.txtPagto.setText(Util.parseSqlToBrFloat(vl_pago));

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns typed text into a number for SQL, or into the word NULL when it does not parse. " 12 "
     * gives "12", while "12a", an empty text or null give "NULL". A comparison with NULL matches
     * no row, so bad input leads to an empty result rather than a broken statement.
     */
    private static String inteiroSql(String texto) {
        try {
            return String.valueOf(Long.parseLong(texto.trim()));
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * True for any sub number other than 0. Non-integer text makes parseInt throw, so the caller
     * checks Util.isInteger first.
     */
    private boolean isAnulacaoDeSubempenho() {
        return Integer.parseInt(txtSub.getText()) != 0;
    }

    /**
     * Método invocado a cada campo para ser realizada a ação ENTER
     * @param tecla caractere da tecla pressionada
     */
    private void proximoFoco(char tecla) {
        // Only the Enter key moves focus on; the top-level ancestor is cast to Window to find the
        // focus owner, and focus goes to the next component.
        if (tecla == '\n') {
            java.awt.Component c = ((java.awt.Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Loads the órgão's active or cash accounts into txtConta. Each item is labelled "id - bank
     * name account name number" and keyed by ID_CONTA, which getId_conta parses.
     */
    private void preencherConta() {
        String sql = "SELECT C.ID_CONTA, C.NOME, B.NOME, C.NUMERO FROM CONTABIL_CONTA C"
                + " LEFT JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + " WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND (C.ATIVO = 'S' OR C.CAIXA = 'S') ORDER BY C.ID_CONTA";
        Vector vct = acesso.getVector(sql);
        for (int i = 0; i < vct.size(); i++) {
            Object lin[] = (Object[]) vct.get(i);
            txtConta.addItem(new CampoValor(lin[0] + " - " + lin[2] + " " + lin[1] + " " + lin[3], lin[0].toString()));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlCorpo = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        txtNumero = new componente.EddyNumericField();
        txtData = new componente.EddyFormattedTextField();
        jLabel16 = new javax.swing.JLabel();
        jLabel26 = new javax.swing.JLabel();
        txtValor = new componente.EddyNumericField();
        jLabel27 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtHistorico = new javax.swing.JTextArea();
        jLabel28 = new javax.swing.JLabel();
        txtRetencao = new componente.EddyNumericField();
        labSub = new javax.swing.JLabel();
        txtSub = new componente.EddyNumericField();
        jLabel38 = new javax.swing.JLabel();
        txtDocumento = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        labFornecedor = new javax.swing.JLabel();
        labRecurso = new javax.swing.JLabel();
        labUnidade = new javax.swing.JLabel();
        labFicha = new javax.swing.JLabel();
        labAno = new javax.swing.JLabel();
        txtAno = new componente.EddyNumericField();
        jLabel1 = new javax.swing.JLabel();
        txtConta = new javax.swing.JComboBox<>();
        txtCodConta = new componente.EddyFormattedTextField();
        jLabel36 = new javax.swing.JLabel();
        jLabel24 = new javax.swing.JLabel();
        txtRecurso = new javax.swing.JComboBox<>();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnSalvar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnIncluir = new javax.swing.JButton();
        labAjuda1 = new componente.EddyLinkLabel();

        // Whenever the form gains focus, formFocusGained sends it on to the number or the year
        // field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setFont(new java.awt.Font("Dialog", 0, 11));

        jLabel15.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N°:");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new java.awt.Font("Dialog", 0, 11));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName(""); // NOI18N
        // Leaving the number field runs the empenho lookup, the main entry point for filling the
        // form.
        txtNumero.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtNumeroKeyReleased(evt);
            }
        });

        txtData.setForeground(new java.awt.Color(255, 0, 0));
        txtData.setFont(new java.awt.Font("Dialog", 1, 11));
        // The date field uses the dd/mm/yyyy mask that the date parsing and txtDataKeyReleased
        // rely on.
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtDataFocusGained(evt);
            }
        });
        txtData.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel16.setForeground(java.awt.Color.red);
        jLabel16.setText("Data Pagto:");

        jLabel26.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel26.setText("Valor a Anular:");

        txtValor.setFont(new java.awt.Font("Dialog", 1, 11));
        txtValor.setName("VALOR"); // NOI18N
        // Leaving the value field forces its sign and enforces full annulment for EMR.
        txtValor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtValorFocusLost(evt);
            }
        });

        jLabel27.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel27.setText("Histórico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new java.awt.Font("Courier", 0, 11));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setName("HISTORICO"); // NOI18N
        txtHistorico.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtHistoricoFocusGained(evt);
            }
        });
        txtHistorico.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtHistoricoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        jLabel28.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel28.setText("Retenção:");

        txtRetencao.setFont(new java.awt.Font("Dialog", 1, 11));
        txtRetencao.setName("VL_RETENCAO"); // NOI18N

        labSub.setText("-");

        txtSub.setDecimalFormat("");
        txtSub.setFont(new java.awt.Font("Dialog", 0, 11));
        txtSub.setIntegerOnly(true);
        txtSub.setName(""); // NOI18N
        // Leaving the sub field looks up the chosen sub-empenho.
        txtSub.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSubKeyPressed(evt);
            }
        });

        jLabel38.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel38.setText("Documento:");

        txtDocumento.setFont(new java.awt.Font("Dialog", 0, 11));
        txtDocumento.setName("DOCUMENTO"); // NOI18N
        // Leaving the document field rewrites the history on insert.
        txtDocumento.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDocumentoFocusLost(evt);
            }
        });
        txtDocumento.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(250, 250, 250));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));

        labFornecedor.setFont(new java.awt.Font("Dialog", 1, 11));
        labFornecedor.setText("Beneficiário");

        labRecurso.setFont(new java.awt.Font("Dialog", 0, 11));
        labRecurso.setForeground(new java.awt.Color(0, 102, 0));
        labRecurso.setText("Recurso");

        labUnidade.setFont(new java.awt.Font("Dialog", 0, 11));
        labUnidade.setForeground(new java.awt.Color(0, 0, 153));
        labUnidade.setText("Unidade");

        labFicha.setFont(new java.awt.Font("Dialog", 1, 11));
        labFicha.setForeground(new java.awt.Color(204, 0, 51));
        labFicha.setText("Despesa");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labRecurso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, labUnidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, labFicha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(labFornecedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(labFornecedor)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labFicha)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labUnidade)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labRecurso)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        labAno.setFont(new java.awt.Font("Dialog", 1, 11));
        labAno.setText("Ano:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new java.awt.Font("Dialog", 0, 11));
        txtAno.setIntegerOnly(true);
        txtAno.setName(""); // NOI18N
        // Leaving the year field reruns the number lookup with the new year.
        txtAno.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtAnoFocusLost(evt);
            }
        });
        txtAno.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtAnoKeyPressed(evt);
            }
        });

        jLabel1.setText(" ");

        txtConta.setBackground(new java.awt.Color(254, 254, 254));
        txtConta.setFont(new java.awt.Font("Dialog", 0, 11));
        txtConta.setName("ID_CONTA"); // NOI18N
        // Choosing an account copies its key into the code field.
        txtConta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtContaActionPerformed(evt);
            }
        });
        txtConta.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtContaKeyPressed(evt);
            }
        });

        txtCodConta.setFont(new java.awt.Font("Dialog", 0, 11));
        txtCodConta.setName(""); // NOI18N
        txtCodConta.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtCodContaFocusGained(evt);
            }
        });
        // Typing in the code field selects the matching account on key release.
        txtCodConta.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodContaKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtCodContaKeyReleased(evt);
            }
        });

        jLabel36.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel36.setText("Conta Bancária:");

        jLabel24.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel24.setText("Fonte Recurso:");

        txtRecurso.setBackground(new java.awt.Color(254, 254, 254));
        txtRecurso.setFont(new java.awt.Font("Dialog", 0, 11));
        txtRecurso.setName("ID_RECURSO"); // NOI18N
        txtRecurso.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtRecursoKeyPressed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel38)
                            .add(jLabel16)
                            .add(jLabel15)
                            .add(labAno)
                            .add(jLabel36))
                        .add(9, 9, 9)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, txtAno, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(labSub)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtSub, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel1, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE))
                            .add(GroupLayout.LEADING, txtDocumento, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.LEADING, txtData, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                .add(1, 1, 1)
                                .add(txtCodConta, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel27)
                        .add(9, 9, 9)
                        .add(jScrollPane1))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel26)
                                .add(6, 6, 6)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(txtValor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(txtRetencao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .add(jLabel28)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel24)
                                .add(18, 18, 18)
                                .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 304, GroupLayout.PREFERRED_SIZE)))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labAno)
                    .add(txtAno, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labSub)
                    .add(txtSub, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(jLabel15)
                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel38)
                    .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtCodConta, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel36)
                    .add(txtConta, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel24))
                .add(13, 13, 13)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel26)
                    .add(txtValor, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel28)
                    .add(txtRetencao, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel27)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                .add(63, 63, 63))
        );

        add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 102));

        btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new java.awt.Color(204, 204, 204));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(114, Short.MAX_VALUE))
            .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                    .addContainerGap(368, Short.MAX_VALUE)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir))
                .addContainerGap(14, Short.MAX_VALUE))
            .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                    .add(14, 14, 14)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(18, Short.MAX_VALUE)))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Selects the account whose key matches the typed code, or clears the selection when the code
     * is empty. The guard stops the combo action from rewriting the code mid-typing. The action
     * handler is then called once with the guard off, so the code field shows the selected item's
     * key.
     */
    private void txtCodContaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodContaKeyReleased
        mudando_valor = true;
        String val = txtCodConta.getText();

        if (val.length() == 0)
            txtConta.setSelectedIndex(-1);
        else
            Util.selecionarItemCombo(val, txtConta);

        mudando_valor = false;
        txtContaActionPerformed(null);
}//GEN-LAST:event_txtCodContaKeyReleased

    private void txtCodContaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodContaKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtCodContaKeyPressed

    private void txtCodContaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodContaFocusGained
        pnlCorpo.scrollRectToVisible(txtCodConta.getBounds());
    }//GEN-LAST:event_txtCodContaFocusGained

    private void txtContaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtContaKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtContaKeyPressed

    /**
     * Copies the key of the selected account into the code field unless the change came from
     * typing in the code field.
     */
    private void txtContaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtContaActionPerformed
        if (!mudando_valor) {
            if(txtConta.getSelectedItem() != null){
                String val = ((CampoValor) txtConta.getSelectedItem()).getId();
                txtCodConta.setText(val);
            }
        }
}//GEN-LAST:event_txtContaActionPerformed

    /**
     * An empty field is left alone. For EMR any value other than the looked-up one is put back
     * with an error, because the annulment must be total. Otherwise a positive entry is negated,
     * so typing 250 leaves -250, and a negative retention is reset to 0.
     */
    private void txtValorFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtValorFocusLost
        if (txtValor.getText().length() == 0)
            return;

        try {
            if (txtValor.getDoubleValue() != valor)
                if (tipo_despesa.equals("EMR")) {
                    txtValor.setValue(valor);
                    Util.erro("A anulação deve ser total, caso necessário faça sub-empenho.", "");
                    return;
                }
        } catch (ParseException ex) {
            Logger.getLogger(PagtoOrcamentarioAnulaCad.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            if (txtValor.getDoubleValue() > 0)
                txtValor.setValue(txtValor.getDoubleValue() * -1);

            if (txtRetencao.getDoubleValue() < 0)
                txtRetencao.setValue(0L);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_txtValorFocusLost

    private void txtDataFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDataFocusGained
        txtData.selectAll();
    }//GEN-LAST:event_txtDataFocusGained

    private void txtHistoricoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtHistoricoKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtHistoricoKeyPressed

    private void txtDocumentoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtDocumentoKeyPressed

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtDataKeyPressed

    private void txtSubKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtSubKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtSubKeyPressed

    private void txtNumeroKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtNumeroKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtNumeroKeyPressed

    private void txtAnoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtAnoKeyPressed
        proximoFoco(evt.getKeyChar());
}//GEN-LAST:event_txtAnoKeyPressed

    /**
     * Cuts the document to its first 15 characters as the user types.
     */
    private void txtDocumentoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyReleased
        if (txtDocumento.getText().length() > 15) {
            txtDocumento.setText(txtDocumento.getText().substring(0, 15));
        }
}//GEN-LAST:event_txtDocumentoKeyReleased

    private void txtAnoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtAnoFocusLost
        txtNumeroFocusLost(null);
    }//GEN-LAST:event_txtAnoFocusLost

    /**
     * If the empenho had sub-empenhos and the sub field was emptied, it is hidden and reset to 0,
     * so the next lookup targets the main empenho.
     */
    private void txtNumeroKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtNumeroKeyReleased
        if (subempenho && txtSub.getText().length() == 0) {
            exibirSubempenho(false);
            txtSub.setText("0");
        }
    }//GEN-LAST:event_txtNumeroKeyReleased

    /**
     * Focus goes to the number for EMO, where the year is fixed, and to the year for the other
     * types.
     */
    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        if (tipo_despesa.equals("EMO"))
            txtNumero.requestFocus();
        else
            txtAno.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Looks up the empenho once both number and year are integers; on insert the retention is
     * reset to 0 first. A missing empenho, or one whose net paid total is 0, is warned about and
     * the fields are cleared. For example, a payment of 500 already annulled by -500 sums to 0. An
     * empenho with sub-empenhos shows an empty sub field and moves focus there so the user picks
     * one.
     */
    private void txtNumeroFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtNumeroFocusLost
        boolean limpar = false;

        if(isInsercao())
            txtRetencao.setText("0");

        if (Util.isInteger(txtNumero.getText()) && Util.isInteger(txtAno.getText())) {
            if (!selecionarEmpenho(true)) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else {
                if (!subempenho) {
                    if (getVlPago() == 0) {
                        JOptionPane.showMessageDialog(this, "Empenho não está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        limpar = true;
                    }

                    txtData.requestFocus();
                } else {
                    exibirSubempenho(true);
                    txtSub.setText("");
                    txtSub.requestFocus();
                }
            }
        }

        // Clearing resets number, sub-empenho, labels and history, and returns focus to the number
        // field; this request comes after the earlier one to the date field, so the number field
        // is focused last.
        if (limpar) {
            exibirSubempenho(false);
            txtNumero.setText("");
            txtSub.setText("0");
            selecionarFicha("");
            txtNumero.requestFocus();
            txtHistorico.setText("");
        }
    }//GEN-LAST:event_txtNumeroFocusLost

    /**
     * Looks up the sub-empenho when the sub field holds an integer. On success the value is set to
     * the full looked-up amount; on failure the field is emptied and focused again. The value
     * stays editable only for sub-empenho 0, so a real sub-empenho is always annulled in full.
     */
    private void txtSubFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtSubFocusLost
        boolean limpar = false;

        if (Util.isInteger(txtSub.getText())) {
            if (!selecionarEmpenho(true)) {
                txtSub.setText("");
                txtSub.requestFocus();
                JOptionPane.showMessageDialog(this, "Sub-Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else {
                txtValor.setValue(valor);
            }
        }

        if (limpar) {
            txtSub.setText("");
            txtSub.requestFocus();
            txtValor.setEditable(true);
        } else if (Util.isInteger(txtSub.getText())) {
            txtValor.setEditable(!isAnulacaoDeSubempenho());
        }
    }//GEN-LAST:event_txtSubFocusLost

    private void txtHistoricoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtHistoricoFocusGained
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
        txtHistorico.selectAll();
    }//GEN-LAST:event_txtHistoricoFocusGained

    /**
     * Saves and resets for the next annulment; when saving fails, the last error message is shown
     * if there is one.
     */
    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed

        if (aplicar())
            novoRegistro();
        else
            if(getUltimaMsgErro() != null)
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();    
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Saves, resets the form and closes it; on failure the form stays open with the error shown.
     */
    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (aplicar()){
            novoRegistro();
            fechar();
        } else{
            if(getUltimaMsgErro() != null)
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    /**
     * Once only the two day digits have been typed, the field is filled as day, two-digit
     * competência month and exercício, so the user types just the day.
     */
    private void txtDataKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataKeyReleased
        if(Util.desmascarar("  /  /    ", txtData.getText()).length() == 2)
            txtData.setText(txtData.getText().substring(0, 2) + Util.formatar("00", Byte.valueOf(Global.Competencia.mes)) + Global.exercicio);
}//GEN-LAST:event_txtDataKeyReleased

    /**
     * Opens the help page for this screen in the browser.
     */
    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        Util.abrirURL("http://www2.ajuda.example/helpwiki/index.php/"
                + "Contabilidade/Anulações de Pagamentos Orçamentários");
}//GEN-LAST:event_labAjuda1MouseClicked

    /**
     * On insert the history is replaced with the annulment text built from the document and the
     * beneficiary label, discarding anything typed before.
     */
    private void txtDocumentoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDocumentoFocusLost
        if(isInsercao())
            txtHistorico.setText("ANULAÇÃO DOC. " + txtDocumento.getText() + " " + labFornecedor.getText());
    }//GEN-LAST:event_txtDocumentoFocusLost

    private void txtRecursoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtRecursoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtRecursoKeyPressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnIncluir;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel36;
    private javax.swing.JLabel jLabel38;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator5;
    public componente.EddyLinkLabel labAjuda1;
    private javax.swing.JLabel labAno;
    private javax.swing.JLabel labFicha;
    private javax.swing.JLabel labFornecedor;
    private javax.swing.JLabel labRecurso;
    private javax.swing.JLabel labSub;
    private javax.swing.JLabel labUnidade;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCorpo;
    private componente.EddyNumericField txtAno;
    private componente.EddyFormattedTextField txtCodConta;
    /**
     * Holds CampoValor items keyed by ID_CONTA, filled by preencherConta.
     */
    private javax.swing.JComboBox txtConta;
    private componente.EddyFormattedTextField txtData;
    private javax.swing.JTextField txtDocumento;
    private javax.swing.JTextArea txtHistorico;
    private componente.EddyNumericField txtNumero;
    /**
     * Holds CampoValor items keyed by ID_RECURSO, filled by preencherRecurso; the selected key
     * feeds id_aplicacao in both accounting hooks.
     */
    private javax.swing.JComboBox txtRecurso;
    private componente.EddyNumericField txtRetencao;
    private componente.EddyNumericField txtSub;
    private componente.EddyNumericField txtValor;
    // End of variables declaration//GEN-END:variables
}
