/*
 * Records the annulment of a budget commitment, or of one of its sub-commitments, as a new
 * CONTABIL_EMPENHO row typed EOA or SOA and keyed by ID_REGEMPENHO. Typing the commitment number,
 * and the sub number when sub-commitments exist, runs selecionarEmpenho. It sets the shared fields
 * id_regempenho, id_ficha, id_fornecedor and subempenho, shows the open balance and proposes its
 * negation as the value; later queries and checks read those fields, so a commitment must be
 * selected before saving. salvar checks date, value sign, balance, ficha budget and retentions in
 * that order and stops at the first failure. After an insert, aposInserir books the EOA entry for
 * main-commitment annulments, recreates a negative liquidation with negated copies of its
 * retentions when something was liquidated, and annuls the purchase order and RCMS; after an edit,
 * aposAlterar updates the matching liquidation annulment.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.cadastro.Despesa;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class EmpenhoOrcamentarioAnulaCad extends ModeloCadastro {

    /**
     * Database access object behind every query, statement and generator call in this form.
     */
    private Acesso acesso;
    /**
     * Key values given to the constructor; when editing, chave_valor[0] is the ID_REGEMPENHO of
     * the annulment row itself, read by exibirHistorico, fichaComSaldo, fichaComSaldoFuturo and
     * salvar.
     */
    private String[] chave_valor;
    /**
     * Optional listener that fechar notifies after the form closes, so the opener can react, for
     * example by reloading its list.
     */
    private Callback callback;
    /**
     * Stays true while the constructor loads the record; selecionarDespesa returns at once while
     * it is set, so the label lookup is skipped until the fields hold their final values.
     */
    private boolean iniciando = true;
    /**
     * Budget ficha of the selected commitment; it feeds both ficha balance checks and is written
     * to the annulment as ID_FICHA.
     */
    private int id_ficha;
    /**
     * True when the commitment number has at least one SEO row; it decides whether the sub-number
     * field is shown and asked for.
     */
    private boolean subempenho;
    /**
     * ID_REGEMPENHO of the commitment or sub-commitment being annulled, not of the annulment; set
     * to -1 when no commitment matches, which makes selecionarDespesa clear its labels.
     */
    private int id_regempenho;
    /**
     * Supplier of the selected commitment, copied to the annulment row as ID_FORNECEDOR.
     */
    private int id_fornecedor;
    /**
     * Value loaded when an existing annulment is opened; aposAlterar uses it to find the
     * liquidation annulment that holds the same amount.
     */
    double vl_anterior;

    /**
     * Cria o formulário de anulação de empenho orçamentário.
     *
     * @param acesso Recebe o parâmetro principal para o funcionamento.
     * @param chave_valor Se for null será inserção.
     */
    public EmpenhoOrcamentarioAnulaCad(Acesso acesso, String[] chave_valor) {
        // Binds the form to CONTABIL_EMPENHO with ID_REGEMPENHO as key; a null chave_valor puts
        // the form in insertion mode.
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        // initComponents must run before setRoot, because it creates pnlCorpo.
        initComponents();
        setRoot(pnlCorpo);
        preencherCombos();

        // A new annulment starts blank with sub number 0, meaning the main commitment; the sub
        // field stays hidden until selecionarEmpenho finds sub-commitments.
        if (isInsercao()) {
            Util.limparCampos(pnlCorpo);
            txtSub.setText("0");
            iniciando = false;
            txtSub.setVisible(false);
            labSub.setVisible(false);
        } else {
            // txtValor normally has an empty name; it gets the column name VALOR only while the
            // record is loaded, so it is filled on edit like the named fields, and its saved value
            // is written through camposExtrasSalvar instead.
            txtValor.setName("VALOR");
            inserirValoresCampos();
            txtValor.setName(null);
            // Cleared before selecionarEmpenho so that its call to selecionarDespesa fills the
            // labels instead of returning early.
            iniciando = false;
            // Number and sub identify the annulled commitment and cannot change on an existing
            // annulment, so both are locked and taken out of focus traversal.
            txtNumero.setEditable(false);
            txtSub.setEditable(false);
            txtNumero.setFocusable(false);
            txtSub.setFocusable(false);
            // On edit this only reloads ids, supplier, balance and labels; isInsercao is false, so
            // the loaded value and history are not overwritten by the proposed ones.
            selecionarEmpenho();
            exibirSubempenho(subempenho);
            // Reloads the history from the annulment row, replacing any text left from the loading
            // step.
            exibirHistorico();
        }
    }

    /**
     * Shows or hides the button bar, for hosts that embed this form and supply their own controls.
     */
    public void exibirPnlInferior(boolean exibir) {
        pnlBaixo.setVisible(exibir);
    }

    private void exibirHistorico() {
        // Reads the history of the annulment being edited by its key; the code assumes the row
        // exists and reads the first result without checking.
        String sql = "select HISTORICO from CONTABIL_EMPENHO where ID_REGEMPENHO = " + chave_valor[0];

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();

        txtHistorico.setText(qry.getString(1));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reinicia os campos preparando para inserir um novo registro.<br/>
     */
    private void novoRegistro() {
        // The last date typed is kept and written back after clearing, so annulments entered one
        // after another reuse it.
        String ultData = txtData.getText();
        // Clearing the key returns the base form to insertion mode for the next record.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtNumero.requestFocus();
        txtNumero.setEditable(true);
        txtSub.setEditable(true);
        txtNumero.setFocusable(true);
        txtSub.setFocusable(true);
        txtSub.setText("0");
        txtData.setText(ultData);
        // The value field may have been locked by txtSubFocusLost for a sub-commitment annulment,
        // so it is made editable again.
        txtValor.setEditable(true);
    }

    private boolean isDataAnulacaoMenorPagamento() {
        // Only runs the query when the commitment has payments; with none there is no date to
        // compare, and the check passes.
        if (getQtdPagamento() != 0) {
            String sql = "select max(DATA) from CONTABIL_PAGAMENTO where ID_REGEMPENHO = " + id_regempenho;

            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            // The strict comparison lets an annulment share the day of the latest payment; for
            // example, a last payment on day 15 blocks an annulment dated day 10 of the same month
            // but allows one dated day 15.
            if (Util.parseBrStrToDate(txtData.getText()).getTime() < Util.extrairDate(qry.getString(1), acesso.getSgbd()).getTime()) {
                Util.mensagemAlerta("A data da anulação do empenho é menor que a data do pagamento "
                        + "ou anulação do pagamento (" + Util.parseSqlToBrDate(qry.getDate(1)) + ")!");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks run in order and stop at the first failure: month equal to the competence month, year
     * equal to the competence year, date not before the commitment, then date not before the
     * latest payment. Any exception, such as an unparseable date or no commitment row when
     * id_regempenho is -1, is reported as an invalid date.
     */
    private boolean isDataValida() {
        try {
            String sql = "SELECT DATA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
            Vector v = acesso.getMatrizPura(sql);
            Date data_emp = Util.extrairDate(((Object[]) v.get(0))[0], acesso.getSgbd());
            Date data = Util.parseBrStrToDate(txtData.getText());
            // With competence month 3, a date typed as 10/04 yields month 4 and is rejected here
            // before the commitment date is even compared.
            if (Util.getMes(data) != Global.Competencia.mes) {
                JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (Util.getAno(data) != Global.Competencia.ano) {
                JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // The commitment date comes from the annulled row (id_regempenho), which is the
            // sub-commitment itself when a sub number was chosen.
            if (data.getTime() < data_emp.getTime()) {
                JOptionPane.showMessageDialog(this, "Data inferior ao do empenho\\sub-empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            } else {
                if (isDataAnulacaoMenorPagamento())// data deve ser maior que o pagamento
                {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Data inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Computes the ficha's available amount (orcada[0] minus orcada[1]) up to the typed commitment
     * number and annulment date. On insertion the negative annulment value is subtracted from it:
     * available 100 and value -50 give 150, so the check passes. On edit only the change against
     * Funcao.getSaldoEmpenhado for the annulment row is subtracted, which keeps the old amount
     * from being counted twice.
     */
    private boolean fichaComSaldo() {
        double[] orcada = Funcao.getOrcadaDespesaContabilReservaAnual(acesso, Global.Orgao.id, Global.exercicio, id_ficha, Integer.parseInt(txtNumero.getText()), Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()));
        double vl_disponivel = orcada[0] - orcada[1];
        double vl = Util.parseBrStrToDouble(txtValor.getText());
        if (isInsercao()) {
            return (vl_disponivel - vl) >= 0;
        } else {
            double vl_anterior = Funcao.getSaldoEmpenhado(acesso.getEddyConexao(), Integer.parseInt(chave_valor[0]));
            // Example on edit: available 100, value -80 and a stored amount of -50 give 100 - (-80
            // - (-50)) = 130, which passes.
            return (vl_disponivel - (vl - vl_anterior)) >= 0;
        }
    }

    /**
     * Same test as fichaComSaldo, but over the whole year: Integer.MAX_VALUE as commitment number
     * and 31/12 of the exercise as date, so commitments dated after the annulment still count
     * against the ficha.
     */
    private boolean fichaComSaldoFuturo() {
        double[] orcada = Funcao.getOrcadaDespesaContabilReservaAnual(acesso, Global.Orgao.id, Global.exercicio, id_ficha, Integer.MAX_VALUE, Util.parseSqlDate("31/12/" + Global.exercicio, Global.gAcesso.getSgbd()));
        double vl_disponivel = orcada[0] - orcada[1];
        double vl = Util.parseBrStrToDouble(txtValor.getText());
        if (isInsercao()) {
            return (vl_disponivel - vl) >= 0;
        } else {
            double vl_anterior = Funcao.getSaldoEmpenhado(acesso.getEddyConexao(), Integer.parseInt(chave_valor[0]));
            return (vl_disponivel - (vl - vl_anterior)) >= 0;
        }
    }

    /**
     * Valida os dados antes da gravação.
     *
     * @return true se os dados forem válidos.
     */
    @Override
    public boolean salvar() {
        boolean out = true;
        // Each branch shows its own warning and leaves out false; later checks run only when the
        // earlier ones passed.
        if (txtNumero.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário informar o número do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtSub.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário informar o número do sub-empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida()) {
            out = false;
        } else {
            double vl;
            // Annulments are typed as negative amounts, so the negation must be positive; -200
            // gives vl 200 and goes on, while 0 or any positive amount is refused.
            if ((vl = Util.parseBrStrToDouble(txtValor.getText()) * -1) <= 0) {
                JOptionPane.showMessageDialog(this, "O valor da anulação deve ser menor que zero!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else {
                double saldo;
                // txtSaldo holds the balance computed in selecionarEmpenho; an annulment above it
                // needs the edit allowance below to pass.
                if (vl > (saldo = Util.parseBrStrToDouble(txtSaldo.getText()))) {
                    // verifica se é alteração de anulação, ou seja, se foi anulado um valor menor que 
                    // o do saldo
                    boolean msg = true;
                    // On edit, the stored annulment value, which is negative, is subtracted from
                    // the balance and so raises it: balance 100 and stored -150 give 250, so an
                    // edited value of 200 passes. When this allowance applies, out becomes true
                    // and the ficha and retention checks are not run.
                    if (!isInsercao()) {
                        String sql = "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + chave_valor[0];
                        EddyDataSource.Query qry = acesso.newQuery(sql);
                        qry.next();

                        saldo -= qry.getDouble(1);
                        if (saldo < vl) {
                            msg = true;
                        } else {
                            msg = false;
                        }
                    }
                    if (msg) {
                        JOptionPane.showMessageDialog(this, "O valor da anulação não pode ser maior que o saldo do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                    } else {
                        out = true;
                    }
                } else if (fichaComSaldo() && fichaComSaldoFuturo()) {
                    if (!verificaValorRetencao()) {
                        out = false;
                    }
                } else {
                    JOptionPane.showMessageDialog(this,
                            "Saldo da ficha insuficiente!", "Atenção",
                            JOptionPane.WARNING_MESSAGE);
                    out = false;
                }
            }
        }
        return out;
    }

    private boolean verificaValorRetencao() {
        // Takes the newest non-annulment liquidation of the commitment by descending
        // ID_LIQUIDACAO; its id restricts the retention sum below.
        String sql = "select first 1 ID_LIQUIDACAO from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho + " and ANULACAO = 'N' order by 1 desc";
        Integer id_liquidacao = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);

        // AND binds tighter than OR, so this sums retentions of the commitment that have no
        // liquidation, plus those of the latest liquidation, within the current organ and
        // exercise.
        sql = "SELECT SUM(VALOR) AS RETENCOES FROM CONTABIL_RETENCAO WHERE (ID_REGEMPENHO = "
                + id_regempenho + " and ID_LIQUIDACAO is null or ID_LIQUIDACAO = " + id_liquidacao + ") AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;

        double vl_retencao = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);

        // Net liquidated amount of the commitment; annulment liquidations added by aposInserir
        // carry negative values and reduce it.
        sql = "select sum(VALOR) from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho;

        double vl_liquidacao = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);
        double vl_anular = Util.parseBrStrToDouble(txtValor.getText());

        // Comparing after truncating to two decimals, an annulment that exactly cancels what was
        // liquidated always passes. Otherwise it is refused only when something was liquidated, a
        // positive amount remains, and retentions exceed it: liquidated 1000, value -300 and
        // retentions 800 leave 700 and fail, while retentions 500 pass.
        if (Util.truncarValor(vl_liquidacao, 2) == (Util.truncarValor(vl_anular, 2) * -1)) {
            return true;
        } else if ((vl_liquidacao != 0.00) && ((vl_liquidacao + vl_anular) > 0.00) && (vl_retencao > (vl_liquidacao + vl_anular))) {
            Util.mensagemAlerta("Valor da retenção supera o valor liquidado após a anulação, Verifique as retenções!");
            return false;
        }

        return true;
    }

    /**
     * Treats the commitment as paid only when its payments add up exactly to its VALOR;
     * txtNumeroFocusLost uses this to refuse new annulments of fully paid commitments.
     */
    private boolean isPago() {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        Vector matriz = acesso.getMatrizPura(sql);
        double vl_pago = Util.extrairDouble(((Object[]) matriz.get(0))[0]);

        sql = "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
        matriz = acesso.getMatrizPura(sql);
        double vl_empenho = Util.extrairDouble(((Object[]) matriz.get(0))[0]);

        if (vl_pago == vl_empenho) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Number of payment rows of the selected commitment; isDataAnulacaoMenorPagamento looks up the
     * latest payment date only when this is not zero.
     */
    private int getQtdPagamento() {
        String sql = "SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        Vector matriz = acesso.getMatrizPura(sql);
        return Util.extrairInteiro(((Object[]) matriz.get(0))[0]);
    }

    /**
     * Usado para atualizar o label que exibe a despesa relacionada ao empenho.
     */
    private void selecionarDespesa() {
        // Skipped during constructor loading; the constructor clears iniciando before calling
        // selecionarEmpenho, which calls this method.
        if (iniciando) {
            return;
        }

        boolean limpar = false;
        limpar = id_regempenho == -1;
        if (!limpar) {
            String sql;
            Vector matriz;
            // Resolves unit, resource and expense names of the commitment's ficha, plus its
            // licitação and process, by joining the ficha to the commitment row with matching
            // ficha, organ and exercise.
            sql = "SELECT U.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, \n"
                    + "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"
                    + "D.ID_DESPESA || ' - ' || D.NOME AS DESPESA,\n"
                    + "E.ID_LICITACAO, E.ID_PROCESSO\n"
                    + "FROM CONTABIL_FICHA_DESPESA F\n"
                    + "LEFT JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "LEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO\n"
                    + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                    + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = F.ID_FICHA AND E.ID_ORGAO = F.ID_ORGAO AND E.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "WHERE E.ID_REGEMPENHO = " + id_regempenho;
            matriz = (Vector) acesso.getVector(sql);
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                // Unit and expense are shown through display masks, the expense using
                // Despesa.mascara followed by the same trailing wildcard used for the unit.
                labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
                labRecurso.setText(lin[1].toString());
                labFicha.setText(Util.mascarar(Despesa.mascara + '*', Util.extrairStr(lin[2])));

                // A missing licitação may come back empty or as the text null, depending on how
                // extrairStr converts it, so both clear the label.
                if (Util.extrairStr(lin[3]).equals("")
                        || Util.extrairStr(lin[3]).equals("null")) {
                    labLicitacao.setText("");
                } else {

                    labLicitacao.setText("Licitação: " + Util.mascarar("####/####", Util.extrairStr(lin[3]))
                            + " Processo: " + Util.extrairStr(lin[4]));
                }
            } else {
                // No ficha row for a valid commitment is treated like an unknown commitment, and
                // all four labels are cleared.
                limpar = true;
            }
        }
        if (limpar) {
            labUnidade.setText("");

            labRecurso.setText("");
            labFicha.setText("");
            labLicitacao.setText("");
        }
    }

    /**
     * Dialog-based purchase annulment, used when Global.anularOF is set. It finds the purchase and
     * stock tied to the main commitment ('EMO') with the typed number, and returns without doing
     * anything when there is none. The annulment value passed to DlgAnulaOF is negative, as the
     * value field keeps it.
     */
    private void cancelarOFeRCMS_Analitico() {
        try {
            String sql = "select c.ID_COMPRA, a.ID_EMPENHO, r.ID_ESTOQUE \n"
                    + "from CONTABIL_EMPENHO A\n"
                    + "inner join COMPRA C ON C.ID_COMPRA = A.ID_COMPRA AND C.ID_EXERCICIO = A.ID_EXERCICIO AND C.ID_ORGAO = A.ID_ORGAO\n"
                    + "\n"
                    + "left join RCMS r ON r.ID_RCMS = c.ID_RCMS AND r.ID_EXERCICIO = c.ID_EXERCICIO AND r.ID_ORGAO = c.ID_ORGAO\n"
                    + "\n"
                    + "where a.TIPO_DESPESA = 'EMO' and a.ID_EMPENHO = " + inteiroSql(txtNumero.getText()) + " and a.ID_EXERCICIO = " + Global.exercicio
                    + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (!qry.next()) {
                return;
            }

            int id_compra = qry.getInt("ID_COMPRA");
            Integer id_estoque = qry.getInt("ID_ESTOQUE");
            double valor = txtValor.getDoubleValue();

            // Parse errors from the value field are only printed, so the dialog does not open in
            // that case.
            DlgAnulaOF dlg = new DlgAnulaOF(acesso, id_compra, id_estoque, valor);
            dlg.setVisible(true);
            return;
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the retention annulment dialog for the liquidation just created, passing the negative
     * annulment value and the sum of the original retention values mirrored in aposInserir.
     */
    private void cancelarRetencao(int id_liquidacao, double totalRetencao) {
        try {
            double valor = txtValor.getDoubleValue();

            DlgAnulaRetencao dlg = new DlgAnulaRetencao(acesso, id_liquidacao, valor, totalRetencao);
            dlg.setVisible(true);
        } catch (Exception ex) {
            Util.erro("Falha ao preencher retenções", ex);
        }

    }

    /**
     * Direct purchase annulment, used when Global.anularOF is off. It adds a negative line to the
     * purchase order and, when the order came from an RCMS, a matching negative item and supplier
     * quote to the RCMS. It returns early when the commitment has no purchase, or the purchase has
     * no RCMS.
     */
    private void cancelarOFeRCMS() {
        String sql = "SELECT E.ID_COMPRA, E.ID_EMPENHO FROM CONTABIL_EMPENHO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA in ('EMO', 'SEO')\n"
                + "WHERE A.ID_REGEMPENHO = " + id_regempenho;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return;
        }

        if (qry.getObject("ID_COMPRA") == null) {
            return;
        }

        int id_compra = qry.getInt("ID_COMPRA");
        int id_empenho = qry.getInt("ID_EMPENHO");

        int id_item = 0;
        // On databases other than SQL Server the key comes from a generator; on SQL Server the
        // column is left out of the insert so the database supplies it. The same pattern is used
        // for every insert in this form.
        if (!acesso.getSgbd().equals("sqlserver")) {
            id_item = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_ITEMCOMPRA");
        }
        // Unit price and total both take the negative annulment value, so the new line lowers the
        // order total by that amount; the description cites the commitment number.
        sql = "INSERT INTO COMPRA_ITEM ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_ITEMCOMPRA, ")
                + "ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DESCRICAO, VL_UNITARIO, VALOR) "
                + "VALUES ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : id_item + ", ")
                + id_compra + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id)
                + ", 'ANULADO CONFORME EMPENHO No. " + id_empenho + "', "
                + Util.parseBrStrToDouble(txtValor.getText()) + ", "
                + Util.parseBrStrToDouble(txtValor.getText()) + ")";
        System.out.println(sql);

        if (!acesso.executarSQLDireto(sql)) {
            Util.erro("Nao foi possivel anular of No." + id_compra, acesso.getUltimaMensagem());
        }

        // qry still holds the commitment query when this string is built, which is why ID_COMPRA
        // can be read from it before qry is replaced on the next line.
        sql = "SELECT FIRST 1 C.ID_RCMS, F.ID_FORNECEDOR FROM COMPRA C\n"
                + "INNER JOIN RCMS_FORNECEDOR F ON F.ID_EXERCICIO = C.ID_EXERCICIO AND F.ID_ORGAO = C.ID_ORGAO AND F.ID_RCMS = C.ID_RCMS\n"
                + "WHERE C.ID_COMPRA = " + qry.getInt("ID_COMPRA") + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return;
        }

        if (qry.getObject("ID_RCMS") == null) {
            return;
        }

        int id_rcms = qry.getInt("ID_RCMS");
        int id_forne = qry.getInt("ID_FORNECEDOR");

        // One generated ID_REGRCMS is used for both the RCMS item and the supplier quote, which
        // ties the quote to the item.
        int id_regrcms = 0;
        if (!acesso.getSgbd().equals("sqlserver")) {
            id_regrcms = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_RCMS_ITEM");
        }
        sql = "INSERT INTO RCMS_ITEM ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_REGRCMS, ")
                + "ID_RCMS, ID_EXERCICIO, ID_ORGAO, DESCRICAO, UNIDADE) "
                + "VALUES ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : id_regrcms + ", ")
                + id_rcms + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id)
                + ", 'ANULADO CONFORME EMPENHO No. " + id_empenho + "', '')";

        // Failures on the RCMS inserts only raise an alert; the purchase-order line above has
        // already been written either way.
        if (!acesso.executarSQLDireto(sql)) {
            Util.mensagemAlerta("Nao foi possivel anular a RCMS No." + id_rcms + ", verifique se realmente o empenho não tem RCMS.");
        }

        // Records the chosen supplier's negative quote for the new item, marked as winner and tied
        // to the purchase.
        sql = "INSERT INTO RCMS_FORNECE_ITEM ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_REGRCMS, ")
                + "ID_RCMS, ID_EXERCICIO, ID_ORGAO, "
                + "ID_FORNECEDOR, VALOR, VENCEDOR, ID_COMPRA) "
                + "VALUES ("
                + ((acesso.getSgbd().equals("sqlserver")) ? "" : id_regrcms + ", ")
                + id_rcms + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                + id_forne + ", " + Util.parseBrStrToDouble(txtValor.getText()) + ", "
                + "'S', " + id_compra + ")";

        if (!acesso.executarSQLDireto(sql)) {
            Util.mensagemAlerta("Nao foi possivel anular a RCMS No." + id_rcms + ", verifique se realmente o empenho não tem RCMS.");
        }
    }

    private void preencherCombos() {
    }

    /**
     * Usado para executar operações logo após a inserção do registro no banco de dados.
     */
    @Override
    public void aposInserir() {
        // A anulação do empenho (não a do sub-empenho) estorna a escrituração do empenho, que a
        // remoção da anulação desfaz.
        if (Integer.parseInt(txtSub.getText()) == 0) {
            // The entry is keyed and linked by the annulled commitment's id, not by the new
            // annulment row. It carries the negative value and the typed date, and is written
            // through the form's current transaction from getTransacao.
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.id_orgao = Global.Orgao.id;
            lancto.id_exercicio = Global.exercicio;
            lancto.id_lancto = id_regempenho;
            lancto.id_regempenho = id_regempenho;
            lancto.tipo_evento = "EOA";
            lancto.evento = "EMO";
            lancto.valor = Util.parseBrStrToDouble(txtValor.getText());
            lancto.data = txtData.getText();
            Contabilizacao.escriturarDespesa_inserir(getTransacao(), lancto, acesso.getSgbd());
        }
        String sql = "SELECT E.ID_REGEMPENHO, E.ID_FORNECEDOR, FH.ID_APLICACAO FROM CONTABIL_EMPENHO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = 0 AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'EMO'\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "WHERE A.ID_REGEMPENHO = " + id_regempenho;
        EddyDataSource.Query qry = acesso.newQuery(sql);

        qry.next();

        int codigo_aplicacao_original = qry.getInt(2);
        String id_contrapartida_original = qry.getString(3);

        // Before exercise 2013 the liquidation's own ID_APLICACAO is read; from 2013 the
        // contrapartida comes from the expense of the commitment's subelement. The query mainly
        // tells whether any liquidation exists.
        if (Global.exercicio < 2013) {
            sql = "SELECT ID_APLICACAO, ID_DETALHE, VENCIMENTO, HISTORICO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho;
        } else {
            sql = "SELECT d.ID_CONTRAPARTIDA, l.ID_DETALHE, l.VENCIMENTO, l.HISTORICO from CONTABIL_LIQUIDACAO l "
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO inner join "
                    + "CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO where e.ID_REGEMPENHO = " + id_regempenho;
        }

        qry = acesso.newQuery(sql);
        if (qry.next()) {// só recria a anulação da liquidação se o empenho tiver liquidação

            id_contrapartida_original = qry.getString(1);
            String id_detalhe = (qry.getInt(2) > 0) ? qry.getString(2) : "0";
            Util.parseSqlDate(Util.parseSqlToBrDate(qry.getString(3)), Global.gAcesso.getSgbd());
            String s_historico = Util.quotarStr(qry.getString(4));
            String nome_aplicacao;
            // The application column changed in 2013, so the same name is used in the select below
            // and in the insert that copies the liquidation.
            if (Global.exercicio < 2013) {
                nome_aplicacao = "ID_APLICACAO";
            } else {
                nome_aplicacao = "ID_APLICACAO13";
            }

            EddyDataSource.Query qry_liq;

            //recupera valor liquidado
            sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho;
            qry = acesso.newQuery(sql);
            qry.next();

            double vl_liq = qry.getDouble(1);

            // A net liquidated amount of zero or less means there is nothing left to reverse, so
            // no liquidation or retentions are created.
            if (vl_liq > 0.00) {
                //procura a ultima liquidacao
                sql = "select ID_LIQUIDACAO, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, "
                        + nome_aplicacao + " AS ID_APLICACAO, "
                        + "ID_DETALHE, VENCTO_RETENCAO, SERIE, CEI from CONTABIL_LIQUIDACAO\n"
                        + "where ID_LIQUIDACAO = (select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO "
                        + "where ANULACAO = 'N' and ID_REGEMPENHO = " + id_regempenho + ")";

                qry_liq = acesso.newQuery(sql);
                qry_liq.next();

                // Stays 0 on SQL Server until the new row's id is read back after the insert.
                int chave = 0;
                if (!acesso.getSgbd().equals("sqlserver")) {
                    chave = Acesso.generator(acesso.getEddyConexao(), "GEN_LIQUIDACAO");
                }

                double vl_new_liq = Util.parseBrStrToDouble(txtValor.getText());
                // Writes an annulment liquidation (ANULACAO 'S') dated on the annulment, with the
                // negative annulment value. Document, history, due date, patrimony, incorporation,
                // application, detail, retention due date, series and CEI are copied from the
                // latest liquidation; the operator is the current login, it is marked unprinted
                // and DT_EMISSAO is null.
                sql = "INSERT INTO CONTABIL_LIQUIDACAO ("
                        + ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_LIQUIDACAO, ")
                        + "ID_REGEMPENHO, "
                        + "ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, "
                        + "OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, " + nome_aplicacao + ", "
                        + "ID_DETALHE, VENCTO_RETENCAO, DT_EMISSAO, SERIE, CEI) values ("
                        + ((acesso.getSgbd().equals("sqlserver")) ? "" : chave + ", ")
                        + id_regempenho + ", "
                        + "'S', " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + ", "
                        + Util.quotarStr(qry_liq.getObject("DOCUMENTO")) + ", "
                        + Util.quotarStr(qry_liq.getObject("HISTORICO")) + ", "
                        + vl_new_liq + ", "
                        + Util.parseSqlDate(qry_liq.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + ", "
                        + Util.quotarStr(Global.Usuario.login) + ", 'N', "
                        + Util.quotarStr(qry_liq.getObject("ID_PATRIMONIO")) + ", "
                        + Util.quotarStr(qry_liq.getObject("INCORPORAR")) + ", "
                        + qry_liq.getInt("ID_APLICACAO") + ", "
                        + qry_liq.getInt("ID_DETALHE") + ", "
                        + Util.parseSqlDate(qry_liq.getDate("VENCTO_RETENCAO"), Global.gAcesso.getSgbd())
                        + ", null, "
                        + Util.quotarStr(qry_liq.getObject("SERIE")) + ", "
                        + Util.quotarStr(qry_liq.getObject("CEI")) + ")";

                // On failure the method returns, so no retentions are mirrored and no purchase
                // order or RCMS is annulled.
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao recriar liquidação. Termine o processo manualmente.", acesso.getUltimaMensagem());
                    return;
                }
                // Uses the highest ID_LIQUIDACAO of the commitment, which is the row just
                // inserted, as the key for the retentions below.
                if (acesso.getSgbd().equals("sqlserver")) {
                    try {
                        EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                        ResultSet rs = stm.executeQuery("select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho);
                        try {
                            rs.next();

                            chave = rs.getInt(1);
                        } finally {
                            rs.getStatement().close();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(EmpenhoOrcamentarioAnulaCad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                double vl_anula = Util.parseBrStrToDouble(txtValor.getText());

                // Retentions of the copied liquidation; each one is mirrored against the new
                // annulment liquidation.
                sql = "select ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, \n"
                        + "TIPO_FICHA, VENCIMENTO, USUARIO, COD_GPS, ID_CONTRATO, ID_CEI\n"
                        + "from CONTABIL_RETENCAO\n"
                        + "where ID_LIQUIDACAO = " + qry_liq.getInt("ID_LIQUIDACAO");

                EddyDataSource.Query qry_retencao = acesso.newQuery(sql);
                double valor_retencao;

                // Retention inserts go through their own transaction, so they can be committed or
                // rolled back apart from the liquidation written above.
                EddyConnection c = acesso.novaTransacao();
                int id_retencao;
                double totalRetencao = 0;
                try {
                    // Each retention is copied with its value negated and linked to the new
                    // liquidation through chave; totalRetencao adds up the original values, so
                    // retentions of 30 and 20 become -30 and -20 with a total of 50.
                    while (qry_retencao.next()) {
                        id_retencao = 0;
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");
                        }
                        valor_retencao = qry_retencao.getDouble("VALOR") * -1;
                        sql = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, \n"
                                + "ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, \n"
                                + "USUARIO, COD_GPS, ID_CONTRATO, ID_CEI, ID_LIQUIDACAO "
                                + ((acesso.getSgbd().equals("sqlserver")) ? "" : "\n, ID_RETENCAO ") + " )"
                                + "\nvalues ("
                                + qry_retencao.getInt("ID_REGEMPENHO") + "\n, "
                                + qry_retencao.getInt("ID_EXERCICIO") + "\n, "
                                + Util.quotarStr(qry_retencao.getObject("ID_ORGAO")) + "\n, "
                                + qry_retencao.getInt("ID_EXTRA") + "\n, "
                                + valor_retencao + "\n, "
                                + Util.parseSqlStr(qry_retencao.getString("TIPO_FICHA")) + "\n, "
                                + Util.parseSqlDate(qry_retencao.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + "\n, "
                                + Util.parseSqlStr(qry_retencao.getString("USUARIO")) + "\n, "
                                + ((qry_retencao.getObject("COD_GPS") != null) ? qry_retencao.getInt("COD_GPS") : "null") + "\n, "
                                + ((qry_retencao.getObject("ID_CONTRATO") != null) ? Util.quotarStr(qry_retencao.getObject("ID_CONTRATO")) : "null") + "\n, "
                                + qry_retencao.getInt("ID_CEI") + "\n, " + chave + ((acesso.getSgbd().equals("sqlserver")) ? "" : ", " + id_retencao) + ")";

                        c.createEddyStatement().executeUpdate(sql);
                        totalRetencao += qry_retencao.getDouble("VALOR");
                    }
                    // A full annulment commits the negated retentions without asking: liquidated
                    // 1000 and value -1000. A partial one, such as -400, asks first; a yes commits
                    // and opens the retention dialog, a no rolls all of them back.
                    if (Util.truncarValor(vl_liq, 2) != (Util.truncarValor(vl_anula, 2) * -1)) {
                        if (Util.confirmado("Deseja anular as retenções?")) {
                            c.commit();
                            cancelarRetencao(chave, totalRetencao);
                        } else {
                            c.rollback();

                        }
                    } else {
                        c.commit();
                    }
                } catch (SQLException ex) {
                    try {
                        c.rollback();
                    } catch (SQLException ex1) {
                        Logger.getLogger(EmpenhoOrcamentarioAnulaCad.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    Util.erro("Falha ao recriar retenção. Termine o processo manualmente.", acesso.getUltimaMensagem());
                } finally {
                    try {
                        c.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(EmpenhoOrcamentarioAnulaCad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        // Only the main commitment (sub number 0) touches the purchase order and RCMS;
        // Global.anularOF chooses the dialog or the direct inserts.
        if (Integer.parseInt(txtSub.getText()) == 0) {

            if (Global.anularOF) {
                cancelarOFeRCMS_Analitico();
            } else {
                cancelarOFeRCMS();
            }
        }

    }

    /**
     * On edit this runs from the constructor while txtValor is named VALOR, so the loaded amount
     * is what ends up in vl_anterior.
     */
    @Override
    public void inserirValoresCampos() {
        super.inserirValoresCampos();
        vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
    }

    /**
     * Usado para executar operações logo após a atualização do registro no banco de dados.
     */
    @Override
    public void aposAlterar() {
        // Finds the annulment liquidation by amount: the first ANULACAO 'S' row of the commitment
        // whose value equals the old annulment value. With an old value of -300 and a new value of
        // -250, that row becomes -250. When no row matches, no liquidation is changed.
        String sql = "SELECT FIRST 1 ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho
                + " AND ANULACAO = 'S' AND VALOR = " + vl_anterior;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        //atualizar apenas o valor da anulaçao da liquidacao.
        if (qry.next()) {
            int id_liquidacao = qry.getInt(1);
            sql = "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id_liquidacao;
            qry = acesso.newQuery(sql);
            if (qry.next()) {
                // The new amount is written as an SQL number taken from the typed text.
                sql = "UPDATE CONTABIL_LIQUIDACAO SET VALOR = " + Util.parseSqlFloat(txtValor.getText())
                        + " WHERE ID_LIQUIDACAO = " + qry.getInt(1);
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao atualizar anulação da liquidação.", acesso.getUltimaMensagem());
                }
            }
        }
        // On edit only the dialog path runs; the direct cancelarOFeRCMS inserts are not repeated.
        if (Integer.parseInt(txtSub.getText()) == 0) {
            if (Global.anularOF) {
                cancelarOFeRCMS_Analitico();
            }
        }
    }

    /**
     * Retorna um array de CampoValor com os campos e valores extras para inserir.
     *
     * @return Retorna um array de CampoValor.
     */
    public CampoValor[] camposExtrasInserir() {
        // Seventeen slots; slot 4 (ID_REGEMPENHO) is set only when a generator is used, and slots
        // 15 and 16 stay null when the source commitment has no contract or convênio.
        CampoValor campos[] = new CampoValor[17];
        if (!acesso.getSgbd().equals("sqlserver")) {
            int id_chave = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
            campos[4] = new CampoValor(id_chave + "", "ID_REGEMPENHO");
        }
        campos[0] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        campos[1] = new CampoValor(Global.Orgao.id, "ID_ORGAO");

        // A non-zero sub number makes a sub-commitment annulment (SOA); sub 0 makes a commitment
        // annulment (EOA).
        String tipo_anula = (Integer.parseInt(txtSub.getText()) != 0) ? "SOA" : "EOA";
        campos[2] = new CampoValor(tipo_anula, "TIPO_DESPESA");
        // VL_ORIGINAL stores the value text as typed, which is negative for a valid annulment.
        campos[3] = new CampoValor(txtValor.getText(), "VL_ORIGINAL");
        campos[5] = new CampoValor(id_ficha + "", "ID_FICHA");
        campos[6] = new CampoValor(id_fornecedor + "", "ID_FORNECEDOR");
        campos[7] = new CampoValor(Global.Competencia.getValue() + "", "COMP_CADASTRO");

        // Copies subelement, commitment type, licitação, process, purchase, contract and convênio
        // from the source EMO or SEO row with the same number and sub; the first row is read
        // without a check, so a selected commitment is assumed.
        String sql = "SELECT ID_SUBELEMENTO, TIPO_EMPENHO, ID_LICITACAO, ID_PROCESSO, ID_COMPRA, "
                + "ID_CONTRATO, ID_CONVENIO "
                + " FROM CONTABIL_EMPENHO E "
                + " WHERE E.ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + inteiroSql(txtSub.getText())
                + " AND E.TIPO_DESPESA IN ('EMO', 'SEO')";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        campos[8] = new CampoValor(qry.getString("ID_SUBELEMENTO"), "ID_SUBELEMENTO");
        campos[9] = new CampoValor(qry.getString("TIPO_EMPENHO"), "TIPO_EMPENHO");
        campos[10] = new CampoValor(qry.getString("ID_LICITACAO"), "ID_LICITACAO");
        campos[11] = new CampoValor(qry.getString("ID_PROCESSO"), "ID_PROCESSO");
        campos[12] = new CampoValor(qry.getString("ID_COMPRA"), "ID_COMPRA");
        campos[13] = new CampoValor(Global.Usuario.login, "OPERADOR");
        campos[14] = new CampoValor("N", "IMPRESSO");
        campos[15] = (Util.extrairStr(qry.getString("ID_CONTRATO")).length() > 0) ? new CampoValor(qry.getString("ID_CONTRATO"), "ID_CONTRATO") : null;
        campos[16] = (Util.extrairStr(qry.getString("ID_CONVENIO")).length() > 0) ? new CampoValor(qry.getString("ID_CONVENIO"), "ID_CONVENIO") : null;
        return campos;
    }

    /**
     * Retorna um array de CampoValor com os campos e valores extras para salvar.
     *
     * @return Retorna um array de CampoValor.
     */
    public CampoValor[] camposExtrasSalvar() {
        // txtValor and txtHistorico have empty names, so their values reach the VALOR and
        // HISTORICO columns only through these extra fields, together with today's competence as
        // COMP_ALTERACAO.
        CampoValor campos[] = new CampoValor[3];
        campos[0] = new CampoValor(txtValor.getText(), "VALOR");
        campos[1] = new CampoValor(Funcao.getCompetenciaHoje(acesso) + "", "COMP_ALTERACAO");
        campos[2] = new CampoValor(txtHistorico.getText(), "HISTORICO");
        return campos;
    }

    @Override
    public void fechar() {
        // The callback runs after the base close, so the caller sees the form already closed.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Retorna true se o empenho estiver subempenhado.
     */
    private boolean isEmpenhoSubempenhado() {
        // Any SEO row under the same number, exercise and organ counts; one is enough for true.
        String cond = "ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                + " AND ID_EXERCICIO = " + Global.exercicio
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND TIPO_DESPESA = 'SEO'";
        return (acesso.nItens("CONTABIL_EMPENHO", cond) == 0) ? false : true;
    }

    /**
     * Shows or hides the sub-number field together with its label.
     */
    private void exibirSubempenho(boolean exibir) {
        if (exibir) {
            txtSub.setVisible(true);
            labSub.setVisible(true);
        } else {
            txtSub.setVisible(false);
            labSub.setVisible(false);
        }
    }

    /**
     * Sum of annulments already recorded for the same number and sub. As salvar accepts only
     * negative values, rows saved through this form make it negative or zero, and on edit it
     * includes the annulment being edited.
     */
    private double getVlAnula() {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E "
                + " WHERE E.ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + inteiroSql(txtSub.getText())
                + " AND E.TIPO_DESPESA IN ('EOA', 'SOA')";
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    }

    private boolean isAnulacaoDeSubempenho() {
        return (Integer.parseInt(txtSub.getText()) != 0) ? true : false;
    }

    /**
     * For a main commitment, the amount moved into sub-commitments (SEO rows plus their SOA
     * annulments) is not open on the main row; for a sub-commitment annulment nothing is deducted.
     */
    private double getVlSubempenhado() {
        if (!isAnulacaoDeSubempenho()) {
            String sql = "select sum(E.VALOR) from CONTABIL_EMPENHO E "
                    + " where E.ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                    + " and E.ID_EXERCICIO = " + Global.exercicio
                    + " and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and (E.TIPO_DESPESA = 'SEO' "
                    + "OR E.TIPO_DESPESA = 'SOA')";
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    private boolean selecionarEmpenho() {
        // Picks the source row by number and sub, with the sub still 0 when the commitment has no
        // sub-commitments. The supplier name comes through a left join, so a missing supplier does
        // not hide the commitment.
        String sql = "SELECT F.NOME, E.ID_FICHA, E.VALOR, E.HISTORICO, E.ID_REGEMPENHO, E.ID_FORNECEDOR FROM CONTABIL_EMPENHO E "
                + " LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR "
                + "AND F.ID_ORGAO = E.ID_ORGAO "
                + " WHERE E.ID_EMPENHO = " + inteiroSql(txtNumero.getText())
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + inteiroSql(txtSub.getText())
                + " AND (E.TIPO_DESPESA = 'SEO' OR E.TIPO_DESPESA = 'EMO')";
        System.out.println(sql);
        Vector matriz = acesso.getMatrizPura(sql);
        try {
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                id_regempenho = Util.extrairInteiro(lin[4]);
                id_fornecedor = Util.extrairInteiro(lin[5]);
                labFornecedor.setText(lin[0].toString());
                id_ficha = Util.extrairInteiro(lin[1]);
                double vlAnula = getVlAnula();
                double vlSubempenhado = getVlSubempenhado();

                sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
                double vl_pago = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);

                // Open balance equals the commitment value plus prior annulments (negative), minus
                // the sub-commitment total and the amount paid: 1000 + (-200) - 300 - 100 = 400.
                // It becomes the saldo, and on insertion its negation, -400, is proposed as the
                // value.
                double vl = Util.extrairDouble(lin[2]) + vlAnula - vlSubempenhado - vl_pago;
                if (isInsercao()) {
                    txtValor.setValue(vl * -1);
                }
                txtSaldo.setValue(vl);
                if (isInsercao()) {
                    txtHistorico.setText(Util.extrairStr(lin[3]));
                }
                // Evaluated on every selection; without sub-commitments the sub number is forced
                // back to 0 so later queries target the main row.
                exibirSubempenho((subempenho = isEmpenhoSubempenhado()));// Avalia se é subempenhado
                if (!subempenho) {
                    txtSub.setText("0");
                }
                selecionarDespesa();
                return true;
            } else {
                // Marks the selection empty so selecionarDespesa and later checks see no
                // commitment.
                id_regempenho = -1;
                selecionarDespesa();
                return false;
            }
        } catch (Exception e) {
            // Any failure while reading the row is rethrown unchecked, with the original exception
            // text in the message.
            throw new RuntimeException("Falha ao buscar empenho. " + e);
        }
    }

    /**
     * Turns typed text into an SQL integer literal: " 12 " gives 12, while empty or non-numeric
     * text gives null, so a comparison with it matches no rows.
     */
    private static String inteiroSql(String texto) {
        try {
            return String.valueOf(Integer.parseInt(texto.trim()));
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * Enter moves focus to the next component; the focus owner is taken from the enclosing Window,
     * so the form must be shown inside one.
     */
    private void proximoFoco(char tecla) {
        if (tecla == '\n') {
            Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel27 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        txtValor = new EddyNumericField();
        jLabel29 = new JLabel();
        labSub = new JLabel();
        txtSub = new EddyNumericField();
        txtSaldo = new EddyNumericField();
        jLabel26 = new JLabel();
        jPanel1 = new JPanel();
        labFornecedor = new JLabel();
        labRecurso = new JLabel();
        labUnidade = new JLabel();
        labFicha = new JLabel();
        labLicitacao = new JLabel();
        pnlBaixo = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        setBackground(new Color(255, 255, 255));
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Fixed preferred size of the body panel, which setRoot registers as the form's root.
        pnlCorpo.setPreferredSize(new Dimension(800, 425));

        jLabel15.setFont(new Font("Dialog", Font.BOLD, 11));
        jLabel15.setText("Empenho N\u00b0:");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("SansSerif", Font.BOLD, 12));
        txtNumero.setIntegerOnly(true);
        // The number, date and sub fields are named after their CONTABIL_EMPENHO columns
        // (ID_EMPENHO, DATA, NUMERO), while value, history and saldo are left unnamed.
        txtNumero.setName("ID_EMPENHO");
        // Leaving the number field selects the commitment; a key release there can reset the sub
        // field.
        txtNumero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                txtNumeroKeyReleased(evt);
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
        });

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // Date entered as day/month/year; txtDataKeyReleased completes month and year once the day
        // is typed.
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtData.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", Font.BOLD, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data anula\u00e7\u00e3o:");

        jLabel27.setFont(new Font("Dialog", Font.PLAIN, 11));
        jLabel27.setText("Hist\u00f3rico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", Font.PLAIN, 12));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setName("");
        txtHistorico.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                txtHistoricoFocusGained(evt);
            }
        });
        txtHistorico.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtHistoricoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        // Value shown in red, since annulments are negative amounts.
        txtValor.setForeground(new Color(255, 0, 0));
        txtValor.setFont(new Font("SansSerif", Font.PLAIN, 12));
        txtValor.setName("");
        txtValor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtValorFocusLost(evt);
            }
        });
        txtValor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });

        jLabel29.setFont(new Font("Dialog", Font.BOLD, 11));
        jLabel29.setText("Valor anulado:");

        labSub.setFont(new Font("Dialog", Font.BOLD, 11));
        labSub.setText("-");

        txtSub.setDecimalFormat("");
        txtSub.setFont(new Font("SansSerif", Font.PLAIN, 12));
        txtSub.setIntegerOnly(true);
        txtSub.setName("NUMERO");
        txtSub.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                txtSubKeyReleased(evt);
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                txtSubKeyPressed(evt);
            }
        });

        // The saldo is display only, filled by selecionarEmpenho and read back by salvar.
        txtSaldo.setEditable(false);
        txtSaldo.setFocusable(false);
        txtSaldo.setFont(new Font("SansSerif", Font.PLAIN, 12));
        txtSaldo.setName("");

        jLabel26.setFont(new Font("Dialog", Font.PLAIN, 11));
        jLabel26.setText("Saldo empenho:");

        jPanel1.setBackground(new Color(250, 250, 250));
        // The information panel uses absolute positions, with supplier, expense, unit and resource
        // labels stacked at fixed y offsets.
        jPanel1.setLayout(null);

        labFornecedor.setFont(new Font("Dialog", Font.BOLD, 14));
        labFornecedor.setText("Benef\u00edciario");
        jPanel1.add(labFornecedor);
        labFornecedor.setBounds(3, 3, 420, 17);

        labRecurso.setFont(new Font("Dialog", Font.PLAIN, 11));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");
        jPanel1.add(labRecurso);
        labRecurso.setBounds(3, 65, 420, 14);

        labUnidade.setFont(new Font("Dialog", Font.PLAIN, 11));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");
        jPanel1.add(labUnidade);
        labUnidade.setBounds(3, 45, 420, 14);

        labFicha.setFont(new Font("Dialog", Font.BOLD, 11));
        labFicha.setForeground(new Color(204, 0, 0));
        labFicha.setText("Despesa");
        jPanel1.add(labFicha);
        labFicha.setBounds(3, 25, 420, 14);

        labLicitacao.setFont(new Font("Dialog", Font.BOLD, 11));
        labLicitacao.setText(".");

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", Font.PLAIN, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", Font.PLAIN, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(0, 153, 51));
        btnIncluir.setFont(new Font("Dialog", Font.BOLD, 11));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", Font.PLAIN, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 119, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(8, 8, 8)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(27, 27, 27)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel27)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(1, 1, 1)
                                .add(jLabel26))
                            .add(jLabel16)
                            .add(jLabel29)
                            .add(jLabel15))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(labSub)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtSub, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(labLicitacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(GroupLayout.LEADING, txtSaldo, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                                    .add(GroupLayout.LEADING, txtValor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(GroupLayout.LEADING, txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(0, 0, Short.MAX_VALUE))))
                    .add(jScrollPane1)
                    .add(pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(labSub, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(txtSub, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel15)
                    .add(labLicitacao, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel26))
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(44, 44, 44)
                        .add(jLabel27))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel29)
                            .add(txtValor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(52, Short.MAX_VALUE))
        );

        add(pnlCorpo, BorderLayout.CENTER);
    }

    private void txtHistoricoKeyPressed(KeyEvent evt) {

        proximoFoco(evt.getKeyChar());
    }

    private void txtValorKeyPressed(KeyEvent evt) {

        proximoFoco(evt.getKeyChar());
    }

    private void txtDataKeyPressed(KeyEvent evt) {

        proximoFoco(evt.getKeyChar());
    }

    private void txtSubKeyPressed(KeyEvent evt) {

        proximoFoco(evt.getKeyChar());
    }

    private void txtNumeroKeyPressed(KeyEvent evt) {

        proximoFoco(evt.getKeyChar());
    }

    private void txtNumeroKeyReleased(KeyEvent evt) {

        // When the commitment has sub-commitments and the sub field is empty, the field is hidden
        // again and reset to 0, returning to the main-commitment case.
        if (subempenho) {
            if (txtSub.getText().length() == 0) {
                exibirSubempenho(false);
                txtSub.setText("0");
            }
        }
    }

    private void btnIncluirActionPerformed(ActionEvent evt) {

        // On a failed save, a message from the base form is shown as an error; when there is none,
        // the validation in salvar has already shown its own warning.
        if (aplicar()) {
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void formFocusGained(FocusEvent evt) {

        // Any focus reaching the form goes straight to the number field.
        txtNumero.requestFocus();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {

        fechar();
    }

    private void txtNumeroFocusLost(FocusEvent evt) {

        boolean limpar = false;
        // Only whole numbers trigger a lookup; other text leaves the form unchanged.
        if (Util.isInteger(txtNumero.getText())) {
            if (!selecionarEmpenho()) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else {
                // Fully paid commitments are refused only for new annulments; existing ones can
                // still be opened.
                if (isInsercao() && isPago()) {
                    JOptionPane.showMessageDialog(this, "Empenho pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
                    limpar = true;
                } else if (subempenho) {
                    exibirSubempenho(true);
                    txtSub.setText("");
                    txtSub.requestFocus();
                    txtValor.setText("");
                }
            }
            // Clearing resets the selection to -1 and empties every field and label the lookup had
            // filled, then returns focus to the number.
            if (limpar) {
                txtNumero.setText("");
                id_regempenho = -1;
                selecionarDespesa();
                txtSub.setText("0");
                txtNumero.requestFocus();
                txtValor.setText("");
                txtSaldo.setText("");
                labFornecedor.setText("");
                txtHistorico.setText("");
                exibirSubempenho(false);
            }
        }
    }

    private void btnSalvarActionPerformed(ActionEvent evt) {

        if (aplicar()) {
            // The form is reset before closing, so the base form is left in insertion mode.
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void txtSubFocusLost(FocusEvent evt) {

        boolean limpar = false;
        // A whole sub number re-runs the lookup for that sub-commitment, updating the balance and
        // the proposed value.
        if (Util.isInteger(txtSub.getText())) {
            if (!selecionarEmpenho()) {
                JOptionPane.showMessageDialog(this, "Sub-Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            }
        }
        if (limpar) {
            txtSub.setText("");
            txtSub.requestFocus();
            txtValor.setEditable(true);
        } else {
            // A sub-commitment annulment keeps the value proposed by selecionarEmpenho (the full
            // open balance, negated); only main-commitment annulments can be edited.
            txtValor.setEditable((!isAnulacaoDeSubempenho()));
        }
    }

    private void txtSubKeyReleased(KeyEvent evt) {
    }

    private void txtHistoricoFocusGained(FocusEvent evt) {

        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }

    private void txtDataKeyReleased(KeyEvent evt) {

        // Once two digits are typed, that is the day alone, the field is completed with the
        // competence month as two digits and the exercise year, so typing 15 with competence month
        // 3 gives day 15, month 03 and the exercise year.
        String data = Util.desmascarar("  /  /    ", txtData.getText());
        if (data.length() == 2) {
            txtData.setText(txtData.getText().substring(0, 2)
                    + Util.formatar("00", (Byte) Global.Competencia.mes) + Global.exercicio);
        }
    }

    private void txtValorFocusLost(FocusEvent evt) {

        // Empty text is left alone so the base validation reports it.
        if (txtValor.getText().length() == 0) {
            return;
        }
        try {
            // A positive entry is turned negative, so 250 becomes -250; negative entries stay as
            // they are.
            if (txtValor.getDoubleValue() > 0) {
                txtValor.setValue(txtValor.getDoubleValue() * -1);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    private void labAjuda1MouseClicked(MouseEvent evt) {

        // Opens the online help page for this form through Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Anulações"
                + " de Empenhos Orçamentários");
    }

    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labFicha;
    private JLabel labFornecedor;
    private JLabel labLicitacao;
    private JLabel labRecurso;
    private JLabel labSub;
    private JLabel labUnidade;
    private JPanel pnlBaixo;
    private JPanel pnlCorpo;
    private EddyFormattedTextField txtData;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSaldo;
    private EddyNumericField txtSub;
    private EddyNumericField txtValor;
}
