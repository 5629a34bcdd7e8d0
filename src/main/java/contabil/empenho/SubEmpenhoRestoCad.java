/*
 * Swing form that creates or edits a sub-empenho row (TIPO_DESPESA 'SER') in CONTABIL_EMPENHO,
 * always under a parent row of TIPO_DESPESA 'EMR' with NUMERO 0, and keeps a matching
 * CONTABIL_LIQUIDACAO row. When the user types an empenho number and year, selecionarEmpenho looks
 * up the parent and fills the shared fields (id_regempenho, data_emp, supplier, ficha, purchase)
 * and the saldo panel in menu. Those fields are then read by the date and balance checks in
 * salvar, by camposExtrasInserir to copy parent columns into the new row, and by aposInserir and
 * aposAlterar to write the liquidação. salvar, aposInserir and aposAlterar override ModeloCadastro
 * methods, and both save buttons start a save through the inherited aplicar.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;
import comum.cadastro.Projeto;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SubEmpenhoRestoCad extends ModeloCadastro {

    /**
     * Database access used by every query here. It is kept in this class as well as being passed
     * to the ModeloCadastro constructor.
     */
    private final Acesso acesso;
    /**
     * Optional listener. fechar fires it after the form closes; it stays null until setCallback is
     * called.
     */
    private Callback callback;
    /**
     * These three values are copied from the parent EMR row by selecionarEmpenho.
     * camposExtrasInserir writes them unchanged into the new SER row.
     */
    private String id_fornecedor = null;
    private String id_ficha = null;
    private String tipo_empenho = null;
    /**
     * True while the constructor runs. selecionarFicha returns at once while it is set. The
     * constructor clears it before it loads the parent, so the ficha labels can be filled.
     */
    private boolean iniciando = true;
    private Container containerMenu;
    /**
     * Saldo panel with three text fields. selecionarEmpenho fills them with the committed amount,
     * the sub-empenho total and what is left, and limparCampos blanks them.
     */
    private final SubEmpenhoOrcamentarioCadMnu menu;
    /**
     * Key of the SER row being inserted. On databases other than SQL Server it is taken from a
     * generator in camposExtrasInserir. On SQL Server aposInserir gets it from
     * Funcao.obterChaveEmpenho after the insert. Either way it links the new liquidação to the new
     * row.
     */
    private int id_regempenho_novo;
    /**
     * Set only by selecionarEmpenho. Every lookup of the parent's history, extra ficha, date,
     * balances and copied columns filters on this value, so a zero value before a lookup matches
     * no parent.
     */
    private int id_regempenho; //chave do empenho
    /**
     * Parent date kept in memory by selecionarEmpenho. isDataValida compares it with the
     * sub-empenho date as its last check.
     */
    private Date data_emp;
    private int id_exercicio;
    /**
     * Zero means the parent has no purchase. In that case camposExtrasInserir leaves slot 15 empty
     * and the ID_COMPRA column is not supplied.
     */
    private int id_compra;

    /**
     * Reads the HISTORICO of the parent EMR row (NUMERO 0) in the year typed in txtAno.
     * txtNumeroFocusLost copies it into txtHistorico. It returns an empty string when no parent
     * row matches.
     */
    private String getHistorico() {
        String sql = "SELECT HISTORICO FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND NUMERO = 0 AND ID_EXERCICIO = " + txtAno.getText() + " AND TIPO_DESPESA = 'EMR' AND ID_REGEMPENHO = " + id_regempenho;
        List v = acesso.getMatrizPura(sql);
        return !v.isEmpty() ? Util.extrairStr(((Object[]) v.get(0))[0]) : "";
    }

    /**
     * True only when the parent EMR row exists and its ID_EXTRA is non-empty once extracted. No
     * row, or an empty ID_EXTRA, gives false, and salvar then refuses to save.
     */
    private boolean getFichaExtra() {
        String sql = "SELECT ID_EXTRA FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND NUMERO = 0 AND ID_EXERCICIO = " + txtAno.getText() + " AND TIPO_DESPESA = 'EMR' AND ID_REGEMPENHO = " + id_regempenho;
        List v = acesso.getMatrizPura(sql);
        return !v.isEmpty() && Util.extrairStr(((Object[]) v.get(0))[0]).length() > 0;
    }

    /**
     * Enter moves focus on to the next component. getKeyChar returns '\n' for Enter, which equals
     * KeyEvent.VK_ENTER (10), so comparing the char to the key code works. Any other key is
     * ignored here.
     */
    private void proximoFoco(char tecla) {
        if (tecla == KeyEvent.VK_ENTER) {
            Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Adds menu to the given container and then to pnlSaldo. A Swing component has only one
     * parent, so the second add moves menu into pnlSaldo. The container is kept only as the
     * containerMenu reference. A null container skips both adds and leaves menu hidden.
     */
    public void setMenuContainer(Container container) {

        containerMenu = container;
        if (container != null) {
            containerMenu.add(menu);
            pnlSaldo.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Latest DATA of any SER row for the current organ and Global.exercicio, which is the session
     * exercise rather than txtAno. isDataValida refuses sub-empenho dates before it and also
     * handles a null result.
     */
    private Date getUltimaData() {
        String sql = "SELECT MAX(DATA) FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " AND TIPO_DESPESA = 'SER'";
        List v = acesso.getMatrizPura(sql);
        return !v.isEmpty() ? Util.extrairDate(((Object[]) v.get(0))[0], acesso.getSgbd()) : null;
    }

    /**
     * Date of the row whose key is id_regempenho, which is the parent EMR row. It reads the first
     * row without checking, so selecionarEmpenho must have found a parent first.
     */
    private Date getDataEmpenho() {
        String sql = "SELECT DATA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
        return Util.extrairDate(acesso.getMatrizPura(sql).get(0)[0], acesso.getSgbd());
    }

    /**
     * Shows or hides the button strip (Salvar & Novo, Salvar & Fechar, Cancelar, Ajuda), for
     * example when the form is embedded in a window that has its own buttons.
     */
    public void exibirPnlInferior(boolean exibir) {
        pnlBaixo.setVisible(exibir);
    }

    public SubEmpenhoRestoCad(Acesso acesso, String[] chave_valor) {
        // ModeloCadastro binds the form to CONTABIL_EMPENHO with the single key column
        // ID_REGEMPENHO. A null chave_valor means a new record, as novoRegistro also shows by
        // resetting the key to null.
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave_valor);

        this.acesso = acesso;
        // The components must exist before setRoot and before anything below reads the text
        // fields.
        initComponents();
        setRoot(pnlCorpo);

        // menu is built after initComponents but is only placed on screen when setMenuContainer is
        // called.
        menu = new SubEmpenhoOrcamentarioCadMnu();
        menu.setLiquidadoVisivel(false);

        // Insert mode starts with empty, editable fields. Edit mode locks the number and year,
        // because they identify the parent and a stored sub-empenho cannot move to another one.
        if (isInsercao()) {
            iniciando = false;
            novoRegistro();
        } else {
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);
            inserirValoresCampos();
            iniciando = false;

            // Necessário chamar aqui para carregar o id_regempenho
            selecionarEmpenho(Integer.parseInt(txtNumero.getText()));
            // The amount cannot change when editing. This is why salvar runs the balance check
            // only on insert.
            txtValor.setEditable(false);
        }
    }

    /**
     * Checks that the committed amount covers the existing sub-empenhos plus the amount typed.
     * Example: committed 1000, existing sub-empenhos 600, typed 300: 900 is used and 100 is left,
     * so true. With 500 typed the result is -100, so false. The sum passes through
     * Brazilian-format text and back before it is subtracted.
     */
    private boolean isEmpenhoComSaldo() {
        double vl_disponivel;
        double vl_empenhada = Funcao.getSaldoEmpenhado(acesso, id_regempenho);
        double vl_subempenho = Funcao.getSaldoSubempenhos(acesso, id_regempenho);
        double vl = Util.parseBrStrToDouble(txtValor.getText());
        vl_subempenho = vl + vl_subempenho;
        vl_disponivel = vl_empenhada - (Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_subempenho)));
        return vl_disponivel >= 0;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Asks acesso.gerarChave for a NUMERO value within the rows of this empenho number and organ,
     * which gives each new sub-empenho its sequence number. When Global.numSubResto is set, SEO
     * rows share the sequence with SER rows. ano == 0 drops the exercise filter, so all years are
     * counted.
     */
    private int getNsubEmpenho(int id, int ano) {
        String where_sql ;
        
        if (Global.numSubResto)
            where_sql = "\nAND TIPO_DESPESA IN ('SEO', 'SER') " ;
        else
            where_sql = "\nAND TIPO_DESPESA IN ('SER') " ;

        if (ano == 0) {
            return acesso.gerarChave("CONTABIL_EMPENHO", "NUMERO", "\nID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND ID_EMPENHO = " + id + where_sql);
        } else {
            return acesso.gerarChave("CONTABIL_EMPENHO", "NUMERO", " ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EMPENHO = " + id + " AND ID_EXERCICIO = " + ano + where_sql);
        }
    }

    /**
     * Puts the form back in a fresh state for another insert. It clears the key and all of
     * pnlCorpo, sets today's date and sub number 0, and unlocks number and year, which edit mode
     * had locked.
     */
    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtData.setText(Util.parseSqlToBrDate(new java.util.Date()));
        txtSub.setText("0");
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtAno.setEditable(true);
        txtAno.setFocusable(true);
    }

    /**
     * Date rules, in this order: SUPERVISOR and SUPORTE skip all of them. Then the text must
     * parse, its month and year must equal the current competência, and it must not fall before
     * the parent's stored date, the latest SER date (getUltimaData) or data_emp. The first rule
     * that fails shows its own warning and returns false.
     */
    private boolean isDataValida() {
        if (Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("SUPORTE")) {
            return true;
        }
        Date data;
        try {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Both lookups run before any rule is checked. getDataEmpenho needs a parent already
        // loaded, otherwise its first-row read fails.
        Date ultima_data = getUltimaData();
        Date data_empenho = getDataEmpenho();

        // Example: with competência month 3, a date typed in month 4 is rejected even if its year
        // is correct. The year check runs only after the month matches.
        if (Util.getMes(data) != Global.Competencia.mes) {
            JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!",
                    "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (Util.getAno(data) != Global.Competencia.ano) {
            JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!",
                    "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (data_empenho.getTime() > data.getTime()) {
            JOptionPane.showMessageDialog(null, "Data inferior a data empenhada!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (ultima_data != null && ((ultima_data.getTime() > data.getTime()) && (!Global.Usuario.login.equals("SUPERVISOR") || !Global.Usuario.login.equals("SUPORTE")))) {
            JOptionPane.showMessageDialog(null, "Data inferior à útima data sub-empenhada!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (data.getTime() < data_emp.getTime()) {
            JOptionPane.showMessageDialog(null, "Data do sub-empenho inferior a data empenhada!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;

    }

    /**
     * The mask is removed from the typed convênio before the lookup. The convênio exists when at
     * least one CONTABIL_CONVENIO row of this organ has that id.
     */
    private boolean convenioExiste() {
        String id = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        return acesso.nItens("CONTABIL_CONVENIO",
                "ID_CONVENIO = " + Util.quotarStr(id) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)) != 0;
    }

    /**
     * Like convenioExiste, but the unmasked contrato text is also trimmed before it is matched
     * against CONTABIL_CONTRATO for this organ.
     */
    private boolean contratoExiste() {
        String id = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
        return acesso.nItens("CONTABIL_CONTRATO",
                "ID_CONTRATO = " + Util.quotarStr(id) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)) != 0;
    }

    /**
     * Validation run before a save. It shows a warning and returns false at the first failed rule.
     * Number, dates, amount, extra ficha, document, history, year, balance (insert only),
     * convênio, contrato, date and due date are checked in that order. Each check assumes the ones
     * before it passed.
     */
    @Override
    public boolean salvar() {
        if (txtNumero.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "É necessário informar o numero do empenho!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Read once after the numero check and reused for the date comparison at the end.
        Date dataEmpenho = getDataEmpenho();
        if (!isDataValida()) {
            return false;
        }
        // Zero and negative amounts are both rejected. Example: "0,00" parses to 0 and stops the
        // save here.
        if (Util.parseBrStrToDouble(txtValor.getText()) <= 0) {
            JOptionPane.showMessageDialog(this, "O valor do sub-empenho deve ser maior que zero!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }

         // Without an ID_EXTRA on the parent the save is refused. The message sends the user to
         // the module for empenhos de restos.
         if (!getFichaExtra()) {
            JOptionPane.showMessageDialog(this, "Empenho de restos a pagar sem informção de ficha extra.\n Acesse o módulo de empenhos de restos para efetuar o acerto!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (txtDocumento.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um documento para o sub-empenho de resto!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (txtHistorico.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um histórico para o sub-empenho de resto!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (txtAno.getText() == null || txtAno.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um ano para o sub-empenho de resto!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (isInsercao() && !isEmpenhoComSaldo()) {
            JOptionPane.showMessageDialog(this, "Saldo insuficiente para sub-empenhar!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // An empty convênio or contrato is allowed. Only a non-empty value that is not found in
        // the database blocks the save.
        if (Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().length() != 0 && !convenioExiste()) {
            JOptionPane.showMessageDialog(this, "Convênio digitado não existe!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() != 0 && !contratoExiste()) {
            JOptionPane.showMessageDialog(this, "Contrato digitado não existe!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.desmascarar(txtData.getMask(), txtData.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Digite uma data!");
            return false;
        }

        if (Util.desmascarar(txtVencimento.getMask(), txtVencimento.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Digite o vencimento!");
            return false;
        }

        // Example: parent dated on day 10 of a month and sub-empenho on day 9 of the same month:
        // the second time value is smaller, so the save is refused.
        if (Util.parseBrStrToDate(txtData.getText()).getTime() < dataEmpenho.getTime()) {
            Util.mensagemAlerta("Data do Sub-Emp inferior a data do empenho!");
            return false;
        }

        // A due date equal to the sub-empenho date passes. Only a strictly earlier due date is
        // rejected.
        if (Util.parseBrStrToDate(txtVencimento.getText()).getTime() < Util.parseBrStrToDate(txtData.getText()).getTime()) {
            Util.mensagemAlerta("Vencimento inferior a data do Sub-Emp!");
            return false;
        }
        return true;

    }

    /**
     * Fills the unit, expense, project and resource labels from CONTABIL_FICHA_DESPESA and its
     * joined tables, for this ficha in the year typed in txtAno. An empty ficha or a missing row
     * clears the labels and the saldo fields through limparCampos. selecionarEmpenho sets
     * labFornecedor before it calls this, so a miss also blanks the supplier name.
     */
    private void selecionarFicha(String ficha) {

        if (iniciando) {
            return;
        }

        boolean limpar = ficha == null || ficha.length() == 0;
        if (!limpar) {
            String sql = "SELECT U.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, \n"
                    + "FU.ID_FUNCAO || '.' || SF.ID_FUNCAO||PR.ID_PROGRAMA, \n"
                    + "PJ.ID_PROJETO || ' - ' || PJ.NOME AS PROJETO, \n"
                    + "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"
                    + "D.ID_DESPESA || ' - ' || D.NOME \n"
                    + "FROM CONTABIL_FICHA_DESPESA F\n"
                    + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = F.ID_PROGRAMA AND PR.ID_EXERCICIO = F.ID_EXERCICIO AND PR.ID_REGFUNCAO = F.ID_REGFUNCAO\n"
                    + "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = F.ID_PROJETO AND PJ.ID_EXERCICIO = F.ID_EXERCICIO AND PJ.ID_ORGAO = F.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = F.ID_REGFUNCAO\n"
                    + "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_APLICACAO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                    + "WHERE F.ID_FICHA = " + ficha + " AND F.ID_EXERCICIO = " + txtAno.getText() + " AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            System.out.println(sql);
            List matriz = acesso.getMatrizPura(sql);
            if (!matriz.isEmpty()) {

                Object lin[] = (Object[]) matriz.get(0);
                // The columns are read by position in the SELECT order: 0 unit, 1
                // function/subfunction/program code, 2 project, 3 resource, 4 expense. The masks
                // end in '*' and are applied to the unit, expense and project text.
                labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
                labDespesa.setText(Util.mascarar(Despesa.mascara + '*', lin[4].toString()));
                labProjeto.setText(lin[1].toString() + "." + Util.mascarar(Projeto.mascara + '*', lin[2].toString()));
                labRecurso.setText(lin[3].toString());
            } else {
                limpar = true;
            }
        }
        if (limpar) {
            limparCampos();
        }
    }

    /**
     * Runs after the SER row is inserted. It writes the linked CONTABIL_LIQUIDACAO row (ANULACAO
     * 'N'), registers it with Global.alterarLiquidacao as "EMR", and may offer to generate
     * extra-budget empenhos for retentions.
     */
    @Override
    public void aposInserir() {

        int chave = 0;

        // On SQL Server the new row's key is looked up here, and the liquidação key is left for
        // the database to create. On other databases a GEN_LIQUIDACAO generator value is taken
        // first and inserted into ID_LIQUIDACAO, and id_regempenho_novo is the value set in
        // camposExtrasInserir.
        if (acesso.getSgbd().equals("sqlserver")) {
            try {
                id_regempenho_novo = Funcao.obterChaveEmpenho(acesso.getEddyConexao(), Util.extrairInteiro(txtNumero.getText()), Util.extrairInteiro(txtAno.getText()), Global.Orgao.id, "SER", Util.extrairInteiro(txtSub.getText()));
            } catch (SQLException ex) {
                Logger.getLogger(SubEmpenhoRestoCad.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            chave = Acesso.generator(acesso.novaTransacao(), "GEN_LIQUIDACAO");
        }

        // The account for ID_APLICACAO depends on the exercise and on past liquidações. See
        // getIdAplicacao.
        int id_aplicacao = getIdAplicacao();

        // The ID_LIQUIDACAO column and its value are left out together on SQL Server, so the
        // column list and the value list stay aligned.
        String sql = "INSERT INTO CONTABIL_LIQUIDACAO (ID_REGEMPENHO, ANULACAO, VALOR, DATA, " + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LIQUIDACAO, ") + "VENCIMENTO, "
                + "HISTORICO, "
                + "DOCUMENTO, "
                + "ID_APLICACAO"
                + ") VALUES ("
                + id_regempenho_novo + ", "
                + "'N', "
                + Util.parseSqlFloat(txtValor.getText()) + ", "
                + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + ", "
                + (acesso.getSgbd().equals("sqlserver") ? "" : chave + ", ")
                + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd()) + ", "
                + Util.quotarStr(txtHistorico.getText()) + ", "
                + Util.quotarStr(txtDocumento.getText()) + ","
                + id_aplicacao
                + ")";
        System.out.println(sql);
        // A failed insert shows an error dialog and then throws. The exception reaches the caller
        // of this method, so the Global.alterarLiquidacao and extra-empenho steps never run.
        if (!acesso.executarSQL(sql)) {
            String erro = "Houve uma falha ao gerar a liquidação automática. Contacte o administrador.";
            JOptionPane.showMessageDialog(this, erro, "Erro", JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException(erro);
        } else {
            if (acesso.getSgbd().equals("sqlserver")) {
                try {
                    EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                    // On SQL Server the liquidação key is recovered as the highest ID_LIQUIDACAO
                    // with ANULACAO 'N' for the new row. If the query fails, the error is logged
                    // and chave stays 0 for the calls below.
                    ResultSet rs = stm.executeQuery("select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO where ANULACAO = 'N' and ID_REGEMPENHO = " + id_regempenho_novo);
                    rs.next();
                    chave = rs.getInt(1);
                    rs.getStatement().close();
                } catch (SQLException ex) {
                    Logger.getLogger(SubEmpenhoRestoCad.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Global.alterarLiquidacao(acesso, chave, "EMR");
            boolean fazer = Funcao.precisaGerarEmpenhoExtra(acesso.getEddyConexao(), id_regempenho_novo);

            // Extra empenhos are generated only when Funcao reports they are needed,
            // Global.emp_extra is false and the user confirms. Because && short-circuits, the
            // confirmation dialog is not shown in the other cases.
            if (fazer && !Global.emp_extra && Util.confirmado("Gerar empenhos extra-orçamentarios para as retenções ?")) {
                Funcao.gerarEmpenhoExtra(acesso.getEddyConexao(), chave, Global.exercicio, txtData.getText(), txtVencimento.getText(), Global.Orgao.id, Global.Usuario.login, "O", null);
            }
        }

    }

    /**
     * After an edit, the amount, document and account are pushed to every CONTABIL_LIQUIDACAO row
     * whose ID_REGEMPENHO equals the form's key. A failure throws with the last database message.
     */
    @Override
    public void aposAlterar() {
        String[] chave = getChaveValor();
        String sql = "UPDATE CONTABIL_LIQUIDACAO SET VALOR = " + Util.parseSqlFloat(txtValor.getText()) + ",\n"
                + "DOCUMENTO = " + Util.quotarStr(txtDocumento.getText()) + ", \n"
                + "ID_APLICACAO = " + getIdAplicacao() + "\n"
                + "WHERE ID_REGEMPENHO = " + chave[0];

        if (!acesso.executarSQLDireto(sql)) {
            throw new RuntimeException("Falha ao excluir atulizar liquidacao. " + acesso.getUltimaMensagem());
        }


    }

    /**
     * Picks the plan account for ID_APLICACAO from Global.exercicio and from whether this empenho
     * already has EMR liquidações dated in an earlier year. Example: exercise 2013 with no earlier
     * liquidação gives account "218919903", and with at least one gives "213110200". From 2015 on
     * both cases give "213110101".
     */
    private int getIdAplicacao() {
        String sql_ = "SELECT count(*) FROM CONTABIL_EMPENHO E\n"
                + "inner join CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "WHERE E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO = " + Util.extrairInteiro(txtAno.getText()) + "\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and E.ID_EMPENHO = " + Util.extrairInteiro(txtNumero.getText()) + "\n"
                + "and extract(year from L.DATA) < " + Global.exercicio;
        int empenhos = Util.extrairInteiro(acesso.getVector(sql_).get(0)[0]);
        if (empenhos == 0) {
            return Global.exercicio <= 2012 ? Funcao.getIdPlanoConta(acesso, "212160203", Global.exercicio)
                    : (Global.exercicio > 2012 && Global.exercicio <= 2014) ? Funcao.getIdPlanoConta(acesso, "218919903", Global.exercicio)
                    : Funcao.getIdPlanoConta(acesso, "213110101", Global.exercicio);
        } else {
            return Global.exercicio <= 2012 ? Funcao.getIdPlanoConta(acesso, "212160201", Global.exercicio)
                    : (Global.exercicio > 2012 && Global.exercicio <= 2014) ? Funcao.getIdPlanoConta(acesso, "213110200", Global.exercicio)
                    : Funcao.getIdPlanoConta(acesso, "213110101", Global.exercicio);
        }


    }

    /**
     * Extra columns for a new SER row. It recomputes the sub number just before the insert, marks
     * the row as SER, copies supplier, ficha, empenho type and five other columns from the parent,
     * and sets competência, IMPRESSO 'N' and REFORCO 'N'. Slot 7 is filled only outside SQL Server
     * and slot 15 only when id_compra is non-zero; otherwise they stay null.
     */
    public CampoValor[] camposExtrasInserir() {
        // Recomputed here rather than trusted from the screen, so a sub-empenho saved by someone
        // else after the form loaded moves this one to the next number.
        txtSub.setValue(getNsubEmpenho(Integer.parseInt(txtNumero.getText()), Integer.parseInt(txtAno.getText())));
        CampoValor[] campos = new CampoValor[16];
        campos[0] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        campos[1] = new CampoValor("SER", "TIPO_DESPESA");
        // VL_ORIGINAL gets the amount text as typed, the same value as the VALOR field.
        campos[2] = new CampoValor(txtValor.getText(), "VL_ORIGINAL");
        campos[3] = new CampoValor(id_fornecedor, "ID_FORNECEDOR");
        campos[4] = new CampoValor(id_ficha, "ID_FICHA");
        campos[5] = new CampoValor(tipo_empenho, "TIPO_EMPENHO");

        // id_regempenho must already point to the parent, otherwise the first-row read below
        // fails.
        String sql = "SELECT ID_SUBELEMENTO, ID_MODALIDADE, ID_EXTRA, TIPO_FICHA, ID_LICITACAO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
        String id_subelemento = Util.extrairStr(acesso.getMatrizPura(sql).get(0)[0]);
        String id_modalidade = Util.extrairStr(acesso.getMatrizPura(sql).get(0)[1]);
        String id_extra = Util.extrairStr(acesso.getMatrizPura(sql).get(0)[2]);
        String id_tipoficha = Util.extrairStr(acesso.getMatrizPura(sql).get(0)[3]);
        String id_licitacao = Util.extrairStr(acesso.getMatrizPura(sql).get(0)[4]);

        if (!acesso.getSgbd().equals("sqlserver")) {
            // Only here, outside SQL Server, is the new key known before the insert. aposInserir
            // reuses it for the liquidação.
            id_regempenho_novo = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
            campos[7] = new CampoValor(id_regempenho_novo + "", "ID_REGEMPENHO");
        }
        campos[6] = new CampoValor(id_subelemento, "ID_SUBELEMENTO");
        campos[8] = new CampoValor(Global.Competencia.getValue() + "", "COMP_CADASTRO");
        campos[9] = new CampoValor("N", "IMPRESSO");
        campos[10] = new CampoValor("N", "REFORCO");
        campos[11] = new CampoValor(id_modalidade, "ID_MODALIDADE");
        campos[12] = new CampoValor(id_extra, "ID_EXTRA");
        campos[13] = new CampoValor(id_tipoficha, "TIPO_FICHA");
        campos[14] = new CampoValor(id_licitacao, "ID_LICITACAO");
        if (id_compra != 0) {
            campos[15] = new CampoValor(String.valueOf(id_compra), "ID_COMPRA");
        }


        return campos;
    }

    /**
     * On every save, edits included, records the current competência as COMP_ALTERACAO and the
     * logged-in user as OPERADOR.
     */
    public CampoValor[] camposExtrasSalvar() {
        CampoValor[] campos = new CampoValor[2];

        campos[0] = new CampoValor(Funcao.getCompetenciaHoje(acesso) + "", "COMP_ALTERACAO");
        campos[1] = new CampoValor(Global.Usuario.login, "OPERADOR");

        return campos;

    }

    /**
     * Closes the saldo menu first, then the form itself, and only then notifies the callback, so
     * the listener sees the form already closed.
     */
    @Override
    public void fechar() {
        menu.fechar();
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Loads the parent EMR row (NUMERO 0) for empenho number id in the year typed in txtAno, with
     * its supplier and ficha. It returns true when found and fills the shared fields, the ficha
     * labels and the saldo panel. It returns false when no row matches or any step throws; the
     * exception is printed, not rethrown.
     */
    private boolean selecionarEmpenho(int id) {
        String sql = "SELECT F.NOME, E.ID_FICHA, E.VALOR, E.ID_FORNECEDOR, E.TIPO_EMPENHO, FD.ID_RECURSO, E.ID_REGEMPENHO, E.DATA, E.ID_EXERCICIO, E.ID_CONVENIO, E.ID_CONTRATO, E.ID_COMPRA "
                + "FROM CONTABIL_EMPENHO E "
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO "
                + " WHERE E.ID_EMPENHO = " + id + " AND E.ID_EXERCICIO = " + txtAno.getText()
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.NUMERO = 0 AND E.TIPO_DESPESA = 'EMR'";
        List matriz = acesso.getMatrizPura(sql);
        try {
            if (!matriz.isEmpty()) {
                Object lin[] = (Object[]) matriz.get(0);
                labFornecedor.setText(lin[0].toString());
                // Called before iniciando matters: the constructor clears iniciando before it
                // reaches here, so the labels are filled in edit mode as well.
                selecionarFicha(Util.extrairStr(lin[1]));
                id_fornecedor = Util.extrairStr(lin[3]);
                id_ficha = Util.extrairStr(lin[1]);
                tipo_empenho = Util.extrairStr(lin[4]);
                id_regempenho = Util.extrairInteiro(lin[6]);
                data_emp = Util.extrairDate(lin[7],acesso.getSgbd()) ;
                id_exercicio = Util.extrairInteiro(lin[8]);
                txtConvenio.setText(Util.extrairStr(lin[9]));
                txtContrato.setText(Util.extrairStr(lin[10]));
                
                id_compra = Util.extrairInteiro(lin[11]);
                
                if (isInsercao()) {
                    txtData.setText(Util.parseSqlToBrDate(new java.util.Date()));
                }
                double vlEmpenhada = Funcao.getSaldoEmpenhado(acesso, id_regempenho);
                double vlSubEmpenho = Funcao.getSaldoSubempenhos(acesso, id_regempenho);

                // txtAno is overwritten with the exercise stored on the parent row, which matches
                // the year that was used to find it.
                txtAno.setText(id_exercicio + "");
                menu.txtEmpenhada.setText(Util.parseSqlToBrFloat(vlEmpenhada));
                menu.txtSubEmpenho.setText(Util.parseSqlToBrFloat(vlSubEmpenho));
                // Example: committed 1000 and sub-empenhos 600 give an available balance of 400 in
                // menu.txtDisponivel.
                menu.txtDisponivel.setText(Util.parseSqlToBrFloat((vlEmpenhada - vlSubEmpenho)));

                if (isInsercao()) {
                    // The sub number is assigned only for a new record. In edit mode the stored
                    // NUMERO stays untouched.
                    txtSub.setValue(getNsubEmpenho(id, id_exercicio));
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("Falha ao buscar empenho. " + e);
            return false;
        }
    }

    /**
     * Only informs the user. A true value shows a notice, while the form stays editable and no
     * state changes.
     */
    void setLiquidado(boolean liquidado) {
        if (liquidado) {
            JOptionPane.showMessageDialog(this, "Atenção! O sub-empenho selecionado está liquidado.", "Informação", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Blanks the supplier and ficha labels and the three saldo fields. It does not touch the input
     * fields; txtNumeroFocusLost clears those itself.
     */
    private void limparCampos() {
        labDespesa.setText("");
        labFornecedor.setText("");
        labUnidade.setText("");
        labProjeto.setText("");
        labRecurso.setText("");
        menu.txtEmpenhada.setText("");
        menu.txtSubEmpenho.setText("");
        menu.txtDisponivel.setText("");
    }

    /**
     * Builds and lays out all components: a white body panel (pnlCorpo) with the input fields, the
     * ficha labels and the button strip (pnlBaixo), and a side panel on the right (pnlLateral)
     * titled "Saldos" whose pnlSaldo later holds menu.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        txtVencimento = new EddyFormattedTextField();
        jLabel26 = new JLabel();
        txtValor = new EddyNumericField();
        jLabel27 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        labSub = new JLabel();
        txtSub = new EddyNumericField();
        jLabel1 = new JLabel();
        txtDocumento = new JTextField();
        jPanel2 = new JPanel();
        labFornecedor = new JLabel();
        labRecurso = new JLabel();
        labUnidade = new JLabel();
        labDespesa = new JLabel();
        labProjeto = new JLabel();
        jLabel18 = new JLabel();
        txtAno = new EddyNumericField();
        jLabel35 = new JLabel();
        txtContrato = new EddyFormattedTextField();
        jLabel34 = new JLabel();
        txtConvenio = new EddyFormattedTextField();
        pnlBaixo = new JPanel();
        btnIncluir = new JButton();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        labAjuda1 = new EddyLinkLabel();
        pnlLateral = new JPanel();
        pnlSaldo = new JPanel();
        jPanel3 = new JPanel();
        pnlTitulo2 = new JPanel();
        jLabel3 = new JLabel();

        setBackground(new Color(255, 255, 255));
        // Whenever the form itself gains focus, focus is passed straight to the empenho number
        // field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 0, 11));
        pnlCorpo.setPreferredSize(new Dimension(800, 606));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N\u00b0:");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("Dialog", 1, 14));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("ID_EMPENHO"); // NOI18N
        txtNumero.setOpaque(false);
        // Leaving the number field starts the parent lookup in txtNumeroFocusLost. Leaving the
        // year field (txtAnoFocusLost) runs the same handler.
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
        });

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 1, 13));
        // Date fields use the "##/##/####" mask. Code that reads them removes the mask with
        // Util.desmascarar before checking for emptiness.
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDataFocusGained(evt);
            }
        });
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            // On key release the date field can auto-complete month and year once the day is
            // typed; see txtDataKeyReleased.
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data Sub-Emp:");

        jLabel17.setFont(new Font("Dialog", 1, 11));
        jLabel17.setText("Vencimento:");

        txtVencimento.setFont(new Font("Dialog", 1, 13));
        txtVencimento.setMask("##/##/####");
        txtVencimento.setName("VENCIMENTO"); // NOI18N
        txtVencimento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtVencimentoFocusGained(evt);
            }
        });
        txtVencimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVencimentoKeyPressed(evt);
            }
        });

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setForeground(Color.red);
        jLabel26.setText("Valor:");

        txtValor.setForeground(Color.red);
        txtValor.setFont(new Font("Dialog", 1, 16));
        txtValor.setName("VALOR"); // NOI18N
        txtValor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Hist\u00f3rico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", 0, 12));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setWrapStyleWord(true);
        // Setting the focus accelerator to '\t' is what the Tab shortcut points at for the history
        // area.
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

        labSub.setFont(new Font("Dialog", 1, 11));
        labSub.setText("-");

        // txtSub is read-only and cannot take focus. Only the code sets it, through novoRegistro,
        // getNsubEmpenho and the clearing done on a failed lookup.
        txtSub.setEditable(false);
        txtSub.setDecimalFormat("");
        txtSub.setFocusable(false);
        txtSub.setFont(new Font("Dialog", 1, 14));
        txtSub.setIntegerOnly(true);
        // This field holds NUMERO, the sub-empenho's sequence number. The parent rows queried
        // elsewhere have NUMERO = 0.
        txtSub.setName("NUMERO"); // NOI18N
        txtSub.setOpaque(false);
        txtSub.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtSubKeyReleased(evt);
            }
        });

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Documento:");

        txtDocumento.setFont(new Font("Dialog", 1, 13));
        txtDocumento.setName("DOCUMENTO"); // NOI18N
        // The document field is cut to 25 characters on each key release; see
        // txtDocumentoKeyReleased.
        txtDocumento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        jPanel2.setBackground(new Color(255, 255, 255));

        labFornecedor.setFont(new Font("Dialog", 1, 14));
        labFornecedor.setText("Benef\u00edciario");

        labRecurso.setFont(new Font("Dialog", 0, 11));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");

        labUnidade.setFont(new Font("Dialog", 0, 11));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");

        labDespesa.setFont(new Font("Dialog", 0, 11));
        labDespesa.setForeground(new Color(204, 0, 0));
        labDespesa.setText("Despesa");

        labProjeto.setFont(new Font("Dialog", 0, 11));
        labProjeto.setForeground(new Color(255, 153, 0));
        labProjeto.setText("Proj./Ativ./Op.:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(labRecurso, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
            .add(labUnidade, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
            .add(labProjeto, GroupLayout.PREFERRED_SIZE, 520, GroupLayout.PREFERRED_SIZE)
            .add(labDespesa, GroupLayout.PREFERRED_SIZE, 523, GroupLayout.PREFERRED_SIZE)
            .add(labFornecedor, GroupLayout.DEFAULT_SIZE, 886, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(3, 3, 3)
                .add(labFornecedor, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labDespesa)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labProjeto)
                .add(4, 4, 4)
                .add(labUnidade)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labRecurso))
        );

        jLabel18.setFont(new Font("Dialog", 1, 11));
        jLabel18.setText("Exerc\u00edcio:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 1, 13));
        txtAno.setIntegerOnly(true);
        txtAno.setName("ID_EXERCICIO"); // NOI18N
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

        jLabel35.setFont(new Font("Dialog", 0, 11));
        jLabel35.setText("Contrato:");

        txtContrato.setFont(new Font("Dialog", 1, 13));
        // The contrato and convênio masks differ, so convenioExiste and contratoExiste remove each
        // field's own mask before the lookup.
        txtContrato.setMask("####/####-########");
        txtContrato.setName("ID_CONTRATO"); // NOI18N
        txtContrato.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtContratoKeyPressed(evt);
            }
        });

        jLabel34.setFont(new Font("Dialog", 0, 11));
        jLabel34.setText("Conv\u00eanio:");

        txtConvenio.setFont(new Font("Dialog", 1, 13));
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO"); // NOI18N
        txtConvenio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtConvenioKeyPressed(evt);
            }
        });

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnIncluir.setBackground(new Color(0, 153, 51));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 12));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        // The help icon is loaded from the classpath resource /img/ajuda_16.png.
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                .add(btnIncluir)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, pnlBaixo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 886, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(0, 52, Short.MAX_VALUE)))
                        .addContainerGap())
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel27)
                        .add(543, 543, 543))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jLabel15)
                                    .add(jLabel1)
                                    .add(jLabel26)
                                    .add(jLabel17)
                                    .add(jLabel16)
                                    .add(jLabel18))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtNumero, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(5, 5, 5)
                                        .add(labSub)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtSub, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 37, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(txtAno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 139, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtVencimento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 139, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(jLabel35)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtContrato, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 108, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(jLabel34)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtConvenio, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .add(txtDocumento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 480, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(txtValor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                            .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE))))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(20, 20, 20)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(labSub)
                    .add(txtNumero, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel15)
                    .add(txtSub, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(11, 11, 11)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel18)
                    .add(txtAno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(txtVencimento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel35)
                    .add(txtContrato, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel34)
                    .add(txtConvenio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(15, 15, 15)
                        .add(jLabel1))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(txtDocumento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(6, 6, 6)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(9, 9, 9)
                        .add(jLabel26))
                    .add(txtValor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(11, 11, 11)
                .add(jLabel27)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlBaixo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pnlCorpo is placed at PAGE_START, so extra height in the window goes below the form
        // rather than stretching it.
        pnlCentro.add(pnlCorpo, BorderLayout.PAGE_START);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);

        pnlLateral.setBackground(new Color(255, 255, 255));

        pnlSaldo.setBackground(new Color(255, 255, 255));
        // BorderLayout, so the menu added by setMenuContainer goes in the default centre area and
        // fills the panel.
        pnlSaldo.setLayout(new BorderLayout());

        jPanel3.setBackground(new Color(204, 204, 204));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jLabel3.setFont(new Font("Tahoma", 1, 11));
        jLabel3.setText("Saldos");

        GroupLayout pnlTitulo2Layout = new GroupLayout(pnlTitulo2);
        pnlTitulo2.setLayout(pnlTitulo2Layout);
        pnlTitulo2Layout.setHorizontalGroup(
            pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTitulo2Layout.createSequentialGroup()
                .add(jLabel3, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlTitulo2Layout.setVerticalGroup(
            pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel3, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout pnlLateralLayout = new org.jdesktop.layout.GroupLayout(pnlLateral);
        pnlLateral.setLayout(pnlLateralLayout);
        pnlLateralLayout.setHorizontalGroup(
            pnlLateralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlLateralLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlLateralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(pnlTitulo2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlSaldo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(18, Short.MAX_VALUE))
        );
        pnlLateralLayout.setVerticalGroup(
            pnlLateralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlLateralLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlTitulo2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlSaldo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The side panel on the east edge shows the saldo figures next to the form.
        add(pnlLateral, BorderLayout.EAST);
    }//GEN-END:initComponents

    /**
     * Each of these KeyPressed handlers only forwards the key to proximoFoco, so Enter acts like
     * Tab in every input field.
     */
    private void txtHistoricoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtHistoricoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtHistoricoKeyPressed

    private void txtValorKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtValorKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtValorKeyPressed

    private void txtDocumentoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDocumentoKeyPressed

    private void txtVencimentoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtVencimentoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtVencimentoKeyPressed

    private void txtDataKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void txtAnoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtAnoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtAnoKeyPressed

    private void txtNumeroKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtNumeroKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtNumeroKeyPressed

    /**
     * Selecting the whole content on focus lets the next typed characters replace the old date.
     */
    private void txtVencimentoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtVencimentoFocusGained
        txtVencimento.selectAll();
    }//GEN-LAST:event_txtVencimentoFocusGained

    private void txtDataFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtDataFocusGained
        txtData.selectAll();
    }//GEN-LAST:event_txtDataFocusGained

    /**
     * Example: pasting 27 characters leaves only the first 25 after the key is released. salvar
     * still rejects an empty document separately.
     */
    private void txtDocumentoKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyReleased
        if (txtDocumento.getText().length() > 25) {
            txtDocumento.setText(txtDocumento.getText().substring(0, 25));
        }
    }//GEN-LAST:event_txtDocumentoKeyReleased

    /**
     * Passes null as the event. txtNumeroFocusLost never reads its argument, so typing the year
     * after the number also runs the parent lookup.
     */
    private void txtAnoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtAnoFocusLost
        txtNumeroFocusLost(null);
    }//GEN-LAST:event_txtAnoFocusLost

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtNumero.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Looks up the parent only in insert mode, with an integer number and a non-empty year. A
     * missing parent, or a parent with any liquidated balance (non-zero), is rejected. On success
     * the parent's history is copied. A rejection clears number, year, sub number and labels, and
     * returns focus to the number field.
     */
    private void txtNumeroFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtNumeroFocusLost
        boolean limpar = false;
        if (isInsercao() && Util.isInteger(txtNumero.getText()) && txtAno.getText().length() != 0) {

            if (!selecionarEmpenho(Integer.parseInt(txtNumero.getText()))) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else if (Funcao.getSaldoLiquidado(acesso, id_regempenho) != 0) {
                Util.mensagemAlerta("Esse empenho está liquidado!");
                limpar = true;
            } else {
                txtHistorico.setText(getHistorico());

            }
        }

        if (limpar) {
            // Focus is requested before the texts are cleared. The user ends up back on the empty
            // number field, ready to type again.
            txtNumero.requestFocus();
            txtNumero.setText("");
            txtSub.setText("0");
            txtAno.setText("");
            limparCampos();
        }
    }//GEN-LAST:event_txtNumeroFocusLost

    private void txtSubKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtSubKeyReleased
    }//GEN-LAST:event_txtSubKeyReleased

    private void txtSubFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtSubFocusLost
    }//GEN-LAST:event_txtSubFocusLost

    private void txtHistoricoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtHistoricoFocusGained
        // Scrolls the body so the history area is in view when it gains focus, which helps in a
        // window smaller than the 800x606 preferred size.
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }//GEN-LAST:event_txtHistoricoFocusGained

    /**
     * Salvar & Novo: after a successful aplicar the form is reset for the next sub-empenho. On
     * failure the error is shown only when the inherited save left a message; a refused validation
     * has already shown its own warning.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        if (aplicar()) {
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        // Salvar & Fechar: the form is reset before it closes, so fechar and the callback run with
        // empty fields and a null key.
        if (aplicar()) {
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    /**
     * Once exactly two digits (the day) are typed, month and year are filled in. Example: day "15"
     * with competência month 3 becomes "15" + "03" + Global.exercicio, so the month is already one
     * that isDataValida accepts.
     */
    private void txtDataKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtDataKeyReleased
        if (Util.desmascarar("  /  /    ", txtData.getText()).length() == 2) {
            txtData.setText(txtData.getText().substring(0, 2) + Util.formatar("00", Global.Competencia.mes) + Global.exercicio);
        }
    }//GEN-LAST:event_txtDataKeyReleased

    private void labAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        // Opens the online help page for this form in the browser.
        Util.abrirURL("http://www2.fornecedor.example/helpwiki/index.php/Contabilidade/Cadastro de Sub-Empenhos de Restos a Pagar");
    }//GEN-LAST:event_labAjuda1MouseClicked

    private void txtContratoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtContratoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtContratoKeyPressed

    private void txtConvenioKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtConvenioKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtConvenioKeyPressed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel3;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labDespesa;
    private JLabel labFornecedor;
    private JLabel labProjeto;
    private JLabel labRecurso;
    private JLabel labSub;
    private JLabel labUnidade;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlLateral;
    private JPanel pnlSaldo;
    private JPanel pnlTitulo2;
    /**
     * txtAno is both input and output: selecionarEmpenho overwrites it with the exercise stored on
     * the parent row, and several queries read it back as a raw number in their SQL.
     */
    private EddyNumericField txtAno;
    public EddyFormattedTextField txtContrato;
    public EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JTextField txtDocumento;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSub;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;
    // End of variables declaration//GEN-END:variables
}
