/*
 * Records the cancellation (anulação) of a resto empenho or sub-empenho, meaning a row of type EMR
 * or SER, as a new negative CONTABIL_EMPENHO row, using ModeloCadastro keyed by ID_REGEMPENHO. The
 * user types the exercise year, the empenho number and, when the empenho has sub-empenhos, the sub
 * number. The focus-lost handlers then call selecionarEmpenho, which loads the source row,
 * computes the saldo and fills the labels through selecionarDespesa. salvar validates the entry,
 * and camposExtrasInserir copies the source columns into the new row with TIPO_DESPESA SRA or ERA.
 * aposInserir then writes a negative liquidação and negated retenções mirroring the source's
 * latest liquidação. The fields id_exercicio, id_regempenho, id_regempenho_ant and subempenho
 * carry state between these steps, so the lookup has to run before any save.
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
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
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

public class EmpenhoRestoAnulaCad extends ModeloCadastro {

    private final Acesso acesso;
    /**
     * Key value handed to the constructor; chave_valor[0] is the ID_REGEMPENHO of the record being
     * edited and is read only on paths where isInsercao() is false.
     */
    private final String[] chave_valor;
    private boolean _novoRegistro;
    private Callback callback;
    private final boolean mudando_valor = false;
    /**
     * True while the constructor loads an existing record; selecionarDespesa returns at once while
     * it is set, and both constructor branches clear it before any lookup so the labels do get
     * filled.
     */
    private boolean iniciando = true;
    /**
     * Ficha and supplier of the source row, set by selecionarEmpenho and written into the new row
     * by camposExtrasInserir.
     */
    private int id_ficha;
    private boolean subempenho;
    /**
     * Key of the source EMR/SER row found by selecionarEmpenho, or -1 when the lookup fails;
     * camposExtrasInserir replaces it with the generated key outside sqlserver and aposInserir
     * reads the new key back on sqlserver, so after a save it points at the anulação itself.
     */
    private int id_regempenho;
    private int id_fornecedor;
    /**
     * Exercise year parsed from txtAno on focus lost; every lookup query filters on it, so the
     * year has to be set before the number is resolved.
     */
    private int id_exercicio = 0;
    /**
     * Source key copied by camposExtrasInserir just before id_regempenho is overwritten;
     * aposInserir and parcelarSubempenho use it to reach the source's liquidações.
     */
    private int id_regempenho_ant;
    double vl_anterior;
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda2;
    private JLabel labFicha;
    private JLabel labFornecedor;
    private JLabel labRecurso;
    private JLabel labSub;
    private JLabel labUnidade;
    private JPanel pnlCorpo;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSaldo;
    private EddyNumericField txtSub;
    private EddyNumericField txtVl;

    /**
     * Creates new form EmpenhoRestoAnulaCad
     */
    public EmpenhoRestoAnulaCad(Acesso acesso, String[] chave_valor) {
        // ModeloCadastro receives the table, its single key column and the key value; the branches
        // below use isInsercao() to tell a new anulação from an existing one.
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        
        initComponents();
        setRoot(pnlCorpo);
        // New anulação: the sub starts at 0 and stays hidden until a lookup finds an empenho with
        // sub-empenhos, and the date defaults to today.
        if (isInsercao()) {
            Util.limparCampos(pnlCorpo);
            txtSub.setText("0");
            txtData.setText(Util.hoje());
            iniciando = false;
            txtSub.setVisible(false);
            labSub.setVisible(false);
        } else {
            // Naming txtVl VALOR only for the load lets inserirValoresCampos fill it from that
            // column; the name is removed again afterwards, so VALOR goes back to the table only
            // through camposExtrasSalvar, which adds the minus sign.
            txtVl.setName("VALOR");
            inserirValoresCampos();
            // Called directly so id_exercicio is set from the loaded year before the lookups
            // below, since no focus event has fired yet.
            txtAnoFocusLost(null);
            txtVl.setName(null);
            // Drops the first character of the loaded text; the camposExtras methods store
            // anulação values with a leading '-', so the field shows the amount without it.
            txtVl.setText(txtVl.getText().substring(1));
            iniciando = false;
            // Year, number and sub are locked in edit mode so the record stays tied to the same
            // source; novoRegistro unlocks them again.
            txtNumero.setEditable(false);
            txtSub.setEditable(false);
            txtNumero.setFocusable(false);
            txtSub.setFocusable(false);
            txtAno.setEditable(false);
            // With the loaded number and sub this sets the saldo, supplier and labels but leaves
            // txtVl and the history untouched in edit mode, so exibirHistorico can then show this
            // record's own history.
            selecionarEmpenho();
            exibirSubempenho(subempenho);
            exibirHistorico();
        }
    }

    /**
     * Reads HISTORICO of the record being edited through chave_valor[0]; the constructor calls it
     * only in edit mode, where that key is present.
     */
    private void exibirHistorico() {
        String sql = "select HISTORICO from CONTABIL_EMPENHO where ID_REGEMPENHO = " + chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        txtHistorico.setText(qry.getString(1));
    }
    
    /**
     * Stores the action that fechar runs after closing; with no callback set, fechar only closes.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // Declare programaticamente o novo registro
    private void novoRegistro() {
        // Clears the key and the fields, undoes the edit-mode locks set by the constructor and
        // puts the sub back to 0; id_regempenho, subempenho and the other lookup fields keep their
        // values until the next selecionarEmpenho.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtAno.requestFocus();
        txtAno.setEditable(true);
        txtNumero.setEditable(true);
        txtSub.setEditable(true);
        txtNumero.setFocusable(true);
        txtSub.setFocusable(true);
        txtSub.setText("0");
        txtVl.setEditable(true);
    }

    /**
     * Accepts the typed date only when its month and year equal the current competência and it is
     * not earlier than the date of the source row at id_regempenho. Any exception, such as an
     * unparsable date or no source row, is reported as an invalid date. Example: with competência
     * month 4, a date in month 5 fails the month check before the year is examined.
     */
    private boolean isDataValida() {
        try {
            String sql = "select DATA from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
            List v = acesso.getMatrizPura(sql);
            Date data_emp = Util.extrairDate(((Object[]) v.get(0))[0]);
            Date data = Util.parseBrStrToDate(txtData.getText());
            if (Util.getMes(data) != Global.Competencia.mes) {
                JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            } else if (Util.getAno(data) != Global.Competencia.ano) {
                JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            } else if (data.getTime() >= data_emp.getTime()) {
                return true;
            } else {
                JOptionPane.showMessageDialog(this, "Data inferior ao do empenho\\sub-empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Data inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    @Override
    public boolean salvar() {
        // Runs the checks in order: the source must have sub-empenhos, number and sub must be
        // filled, the date must be valid, the value must be above zero, and then come the saldo
        // and sub checks. Each failing check shows its own message and makes the method return
        // false.
        boolean out = true;
        if (!subempenho) {
            Util.mensagemAlerta("O empenho selecionado não é um sub-empenho.");
            out = false;
        } else if (txtNumero.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário informar o número do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtSub.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário informar o número do sub-empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida()) {
            out = false;
        } else {
            double vl;
            // Zero and negative amounts are refused; the sign is added later by the camposExtras
            // methods.
            if ((vl = Util.parseBrStrToDouble(txtVl.getText())) <= 0) {
                JOptionPane.showMessageDialog(this, "O valor da anulação não pode ser menor ou igual a zero!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else {
                double saldo;
                // When editing, txtSaldo already includes this record's own stored negative value,
                // so it is taken out again before comparing. Example: saldo 100, stored VALOR -30,
                // new value 120 gives 100 - (-30) = 130, which is not below 120, so the edit
                // passes.
                if (vl > (saldo = Util.parseBrStrToDouble(txtSaldo.getText()))) {
                    boolean retornaMsg = true;
                    if (!isInsercao()) {
                        String sql = "select VALOR from CONTABIL_EMPENHO where ID_REGEMPENHO = " + chave_valor[0];
                        EddyDataSource.Query qry = acesso.newQuery(sql);
                        qry.next();
                        saldo -= qry.getDouble(1);
                        retornaMsg = saldo < vl;
                    }
                    if (retornaMsg) {
                        JOptionPane.showMessageDialog(this, "O valor da anulação não pode ser maior que o valor do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                    } else {
                        out = true;
                    }
                } else if (isSubJaAnulado()) {
                    Util.mensagemAlerta("Sub-Empenho já foi anulado!");
                    out = false;
                } else if (!isAnulacaoDeSubempenho()) {
                    Util.mensagemAlerta("É possível anular somente sub-empenhos de resto! Para anular o empenho de resto, utilize anulação por variação");
                    out = false;
                }
            }
        }
        return out;
    }

    // Exibe unidade, recurso e despesa da ficha do empenho selecionado.
    private void selecionarDespesa() {
        // Skipped while the constructor is loading. An id_regempenho of -1, or a source with no
        // matching ficha row, blanks the unit, resource and expense labels.
        if (iniciando) {
            return;
        }
        boolean limpar = id_regempenho == -1;
        if (!limpar) {
            String sql = "SELECT U.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, \n"
                    + "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"
                    + "D.ID_DESPESA || ' - ' || D.NOME AS DESPESA\n"
                    + "FROM CONTABIL_FICHA_DESPESA F\n"
                    + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = F.ID_FICHA AND E.ID_ORGAO = F.ID_ORGAO AND E.ID_EXERCICIO = F.ID_EXERCICIO\n"
                    + "WHERE E.ID_REGEMPENHO = " + id_regempenho;
            List matriz = acesso.getMatrizPura(sql);
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                // The unit is masked with '##.##.##*' and the expense with Despesa.mascara plus
                // '*'; the resource text is shown as the query returns it.
                labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
                labRecurso.setText(lin[1].toString());
                labFicha.setText(Util.mascarar(Despesa.mascara + '*', Util.extrairStr(lin[2])));
            } else {
                limpar = true;
            }
        }
        if (limpar) {
            labUnidade.setText("");
            labRecurso.setText("");
            labFicha.setText("");
        }
    }

    // Este método é chamado assim que o módulo detecta uma inserção.
    // Execute esta rotina para retornar um array contendo campos que sempre serão inseridos juntos.
    public CampoValor[] camposExtrasInserir() {
        // Fills the 22 slots of the insert; slot 0 stays null, and slots 17 and 21 stay null when
        // the source has no convênio or no vencimento.
        CampoValor[] campos = new CampoValor[22];

        // Has to happen before the key is replaced, because aposInserir and parcelarSubempenho
        // reach the source's liquidações through id_regempenho_ant.
        id_regempenho_ant = id_regempenho;
        // Outside sqlserver the new key comes from the GEN_ID_REGEMPENHO generator and is sent as
        // ID_REGEMPENHO; on sqlserver slot 4 stays null and aposInserir reads the key back
        // afterwards.
        if (!acesso.getSgbd().equals("sqlserver")) {
            id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
            campos[4] = new CampoValor(id_regempenho + "", "ID_REGEMPENHO");
        }
        campos[0] = null;
        campos[1] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        // Sub 3 gives SRA and sub 0 gives ERA; Integer.parseInt throws NumberFormatException on
        // blank text.
        String tipo_anula = Integer.parseInt(txtSub.getText()) != 0 ? "SRA" : "ERA";
        campos[2] = new CampoValor(tipo_anula, "TIPO_DESPESA");
        // The typed amount is written negated by prefixing '-', so 150 is stored as -150.
        campos[3] = new CampoValor('-' + txtVl.getText(), "VL_ORIGINAL");
        campos[4] = acesso.getSgbd().equals("sqlserver") ? null : new CampoValor(id_regempenho + "", "ID_REGEMPENHO");
        campos[5] = new CampoValor(id_ficha + "", "ID_FICHA");
        campos[6] = new CampoValor(id_fornecedor + "", "ID_FORNECEDOR");
        campos[7] = new CampoValor(Global.Competencia.getValue() + "", "COMP_CADASTRO");
        // The remaining columns are copied from the EMR or SER row with the same number, sub,
        // exercise and órgão, the same row selecionarEmpenho found when the number was entered.
        String sql = "SELECT ID_SUBELEMENTO, TIPO_EMPENHO, ID_LICITACAO, ID_PROCESSO, ID_COMPRA, ID_MODALIDADE, ID_CONTRATO, ID_CONVENIO, VENCIMENTO, ID_EXTRA, TIPO_FICHA, DOCUMENTO " +
  " FROM CONTABIL_EMPENHO E " + 
  " WHERE E.ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText()) + " AND E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.NUMERO = "+Util.parseSqlInt(txtSub.getText())+
  " AND E.TIPO_DESPESA IN ('EMR', 'SER')";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        campos[8] = new CampoValor(qry.getString("ID_SUBELEMENTO"), "ID_SUBELEMENTO");
        campos[9] = new CampoValor(qry.getString("TIPO_EMPENHO"), "TIPO_EMPENHO");
        campos[10] = new CampoValor(qry.getString("ID_LICITACAO"), "ID_LICITACAO");
        campos[11] = new CampoValor(qry.getString("ID_PROCESSO"), "ID_PROCESSO");
        campos[12] = new CampoValor(qry.getString("ID_COMPRA"), "ID_COMPRA");
        campos[13] = new CampoValor(Global.Usuario.login, "OPERADOR");
        campos[14] = new CampoValor("N", "IMPRESSO");
        campos[15] = new CampoValor(qry.getString("ID_MODALIDADE"), "ID_MODALIDADE");
        campos[16] = new CampoValor(qry.getString("ID_CONTRATO"), "ID_CONTRATO");
        // ID_CONVENIO is copied only when it is present and neither '0' nor blank.
        if (qry.getString("ID_CONVENIO") != null && !qry.getString("ID_CONVENIO").equals("0")
                && !qry.getString("ID_CONVENIO").trim().equals("")) {
            campos[17] = new CampoValor(qry.getString("ID_CONVENIO"), "ID_CONVENIO");
        }
        campos[18] = new CampoValor(qry.getString("ID_EXTRA"), "ID_EXTRA");
        campos[19] = new CampoValor(qry.getString("TIPO_FICHA"), "TIPO_FICHA");
        campos[20] = new CampoValor(qry.getString("DOCUMENTO"), "DOCUMENTO");
        // The date is formatted as an SQL literal and its quotes are then stripped, so the slot
        // holds only the bare date text.
        if (qry.getDate("VENCIMENTO") != null) {
            campos[21] = new CampoValor(Util.parseSqlToBrDate(qry.getDate("VENCIMENTO")).replaceAll("'", ""), "VENCIMENTO");
        }

        return campos;
    }

    // Este método é chamado assim que o módulo detecta uma alteração.
    // Execute esta rotina para retornar um array contendo campos que sempre serão insetidos juntos.
    public CampoValor[] camposExtrasSalvar() {
        // On update the amount is rewritten negated, the alteration competência comes from
        // Funcao.getCompetenciaHoje and the edited history is saved; txtVl has no column name
        // after the constructor, so VALOR is written only here.
        CampoValor[] campos = new CampoValor[3];

        campos[0] = new CampoValor('-' + txtVl.getText(), "VALOR");
        campos[1] = new CampoValor(Funcao.getCompetenciaHoje(acesso) + "", "COMP_ALTERACAO");
        campos[2] = new CampoValor(txtHistorico.getText(), "HISTORICO");
        return campos;
    }

    @Override
    public void fechar() {
        // The callback runs only after super.fechar(), so the caller is notified once the form has
        // closed.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * True when at least one SER row with NUMERO above 0 exists for the typed number, exercise and
     * órgão; selecionarEmpenho stores the result in subempenho, which drives the sub field's
     * visibility and the first check in salvar.
     */
    private boolean isEmpenhoSubempenhado() {
        String cond = "ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText())
                + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + " AND TIPO_DESPESA = 'SER' AND NUMERO > 0";
        return acesso.nItens("CONTABIL_EMPENHO", cond) != 0;
    }

    /**
     * True when an SRA row other than the record being edited already exists for this empenho and
     * sub.
     */
    private boolean isSubJaAnulado() {
        String sql = "SELECT count(*) " +
  " FROM CONTABIL_EMPENHO E " + 
  " WHERE E.ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText()) + " AND E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.NUMERO = "+Util.parseSqlInt(txtSub.getText())+
  " AND E.TIPO_DESPESA IN ('SRA')"
                + (isInsercao() ? "" : " AND E.ID_REGEMPENHO <> " + chave_valor[0]);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getInt(1) > 0;
    }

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
     * Sums the SRA and ERA rows for the typed number and sub. They are stored negative, so adding
     * this sum to the source VALOR lowers the saldo: 500 with anulações of -100 and -50 gives 350.
     */
    private double getVlAnula() {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E "
                + " WHERE E.ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText())
                + " AND E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.NUMERO = " + Util.parseSqlInt(txtSub.getText()) + " AND (E.TIPO_DESPESA = 'SRA' OR E.TIPO_DESPESA = 'ERA')";
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    }

    /**
     * Sub 0 stands for the empenho itself and any other number for a sub-empenho; Integer.parseInt
     * throws on blank text.
     */
    private boolean isAnulacaoDeSubempenho() {
        return Integer.parseInt(txtSub.getText()) != 0;
    }

    /**
     * Only for sub 0: sums the SER and SRA rows over every sub of the empenho, which is the amount
     * passed on to sub-empenhos net of their anulações, and selecionarEmpenho subtracts it from
     * the empenho's saldo. For a sub-empenho it returns 0.
     */
    private double getVlSubempenhado() {
        if (!isAnulacaoDeSubempenho()) {
            String sql = "select sum(E.VALOR) from CONTABIL_EMPENHO E "
                    + " where E.ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText())
                    + " and E.ID_EXERCICIO = " + id_exercicio
                    + " and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and (E.TIPO_DESPESA = 'SER' "
                    + "OR E.TIPO_DESPESA = 'SRA')";
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            return qry.getDouble(1);
        }
        return 0;
    }

    /**
     * Loads the EMR or SER row for the typed number and sub, then fills the key, supplier, ficha,
     * saldo and labels. Returns false and sets id_regempenho to -1 when no row matches.
     */
    private boolean selecionarEmpenho() {
        String sql = "SELECT F.NOME, E.ID_FICHA, E.VALOR, E.HISTORICO, E.ID_REGEMPENHO, E.ID_FORNECEDOR" +
  " FROM CONTABIL_EMPENHO E " +
  " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO " +
  " WHERE E.ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText()) + " AND E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.NUMERO = "+Util.parseSqlInt(txtSub.getText())+
  " AND (E.TIPO_DESPESA = 'SER' OR E.TIPO_DESPESA = 'EMR')";
        Vector matriz = acesso.getMatrizPura(sql);
        try {
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                id_regempenho = Util.extrairInteiro(lin[4]);
                id_fornecedor = Util.extrairInteiro(lin[5]);
                labFornecedor.setText(lin[0].toString());
                id_ficha = Util.extrairInteiro(lin[1]);
                // Saldo is source VALOR + getVlAnula() - getVlSubempenhado(). For sub 0 with VALOR
                // 1000, an ERA of -100 and sub-empenhos SER 300 and SRA -50, this gives 1000 - 100
                // - 250 = 650. For sub 2 with SER 300 and SRA -50 it gives 300 - 50 - 0 = 250.
                double vl = Util.extrairDouble(lin[2]) + getVlAnula() - getVlSubempenhado();
                // On insert the amount defaults to the whole saldo; in edit mode the stored amount
                // is kept.
                if (isInsercao()) {
                    txtVl.setValue(vl);
                }
                txtSaldo.setValue(vl);
                if (isInsercao()) {
                    txtHistorico.setText(Util.extrairStr(lin[3]));
                }
                // Sets subempenho as a side effect; an empenho with no sub-empenhos has its sub
                // forced back to 0.
                exibirSubempenho(subempenho = isEmpenhoSubempenhado());
                if (!subempenho) {
                    txtSub.setText("0");
                }
                selecionarDespesa();
                return true;
            } else {
                id_regempenho = -1;
                selecionarDespesa();
                return false;
            }
        } catch (Exception e) {
            // Any failure while reading the row is rethrown unchecked, carrying the cause's text
            // in the message.
            throw new RuntimeException("Falha ao buscar empenho. " + e);
        }
    }

    // Este método é chamado após salvar um registro.
    // Recria como anulação a última liquidação do empenho anterior e suas retenções.
    @Override
    public void aposInserir() {
        // On sqlserver the new key was not generated by camposExtrasInserir, so it is taken as the
        // highest SRA or ERA key for this number and sub.
        if (acesso.getSgbd().equals("sqlserver")) {
            String sql_reg = "select max(ID_REGEMPENHO) from CONTABIL_EMPENHO where ID_EMPENHO = " + Util.parseSqlInt(txtNumero.getText())
                    + " and ID_EXERCICIO = " + id_exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and NUMERO = " + Util.parseSqlInt(txtSub.getText()) + " and TIPO_DESPESA IN ('SRA', 'ERA')";
            EddyDataSource.Query qry_reg = acesso.newQuery(sql_reg);
            qry_reg.next();
            id_regempenho = qry_reg.getInt(1);
        }
        // Continues only when the source has at least one liquidação whose empenho's subelement
        // exists in CONTABIL_DESPESA; the selected columns serve only as this existence test.
        String sql = "SELECT d.ID_CONTRAPARTIDA, l.ID_DETALHE, l.VENCIMENTO, l.HISTORICO \n"
                + "from CONTABIL_LIQUIDACAO l \n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO \n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO \n"
                + "where e.ID_REGEMPENHO = " + id_regempenho_ant;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {

            String nome_aplicacao = "";
            // Exercises before 2013 keep the aplicação in ID_APLICACAO and later ones in
            // ID_APLICACAO13; the alias in the select lets the read below use one column name
            // either way.
            if (Global.exercicio < 2013) {
                nome_aplicacao = "ID_APLICACAO";
            } else {
                nome_aplicacao = "ID_APLICACAO13";
            }
            sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho_ant;
            qry = acesso.newQuery(sql);
            qry.next();
            double vl_liq = qry.getDouble(1);
            // Only a positive sum of the source's liquidações leads to a reversing entry, and the
            // liquidação copied is the latest non-cancelled one, the highest ID_LIQUIDACAO with
            // ANULACAO 'N'.
            if (vl_liq > 0) {
                sql = "select ID_LIQUIDACAO, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, " + nome_aplicacao + " AS ID_APLICACAO, "
                        + "ID_DETALHE, VENCTO_RETENCAO, SERIE, CEI from CONTABIL_LIQUIDACAO\n"
                        + "where ID_LIQUIDACAO = (select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO "
                        + "where ANULACAO = 'N' and ID_REGEMPENHO = " + id_regempenho_ant + ")";
                EddyDataSource.Query qry_liq = acesso.newQuery(sql);

                int chave = 0;
                qry_liq.next();
                // The key is generated only outside sqlserver. On sqlserver the column is left out
                // of the insert and chave is read back after the insert.
                if (!acesso.getSgbd().equals("sqlserver")) {
                    // Outside sqlserver the new liquidação key comes from GEN_LIQUIDACAO before
                    // the insert.
                    chave = Acesso.generator(acesso.getEddyConexao(), "GEN_LIQUIDACAO");
                }

                // The typed amount is forced negative, so 150 becomes -150, while 0 or a value
                // that is already negative is left as it is.
                double vl_new_liq = Util.parseBrStrToDouble(txtVl.getText());
                if (vl_new_liq > 0) {
                    vl_new_liq = vl_new_liq * -1;
                }

                // The new liquidação belongs to the anulação (id_regempenho), is flagged ANULACAO
                // 'S', carries the form date and the negative amount, and copies the other columns
                // from the source liquidação, with IMPRESSO 'N' and DT_EMISSAO null.
                sql = "INSERT INTO CONTABIL_LIQUIDACAO ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LIQUIDACAO, ")
                        + "ID_REGEMPENHO, "
                        + "ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, "
                        + "OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, " + nome_aplicacao + ", "
                        + "ID_DETALHE, VENCTO_RETENCAO, DT_EMISSAO, SERIE, CEI) values ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : chave + ", ")
                        + id_regempenho + ", "
                        + "'S', " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + ", " + Util.quotarStr(qry_liq.getObject("DOCUMENTO")) + ", " + Util.quotarStr(qry_liq.getObject("HISTORICO")) + ", "
                        + vl_new_liq + ", "
                        + Util.parseSqlDate(qry_liq.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + ", " + Util.quotarStr(Global.Usuario.login) + ", 'N', "
                        + Util.quotarStr(qry_liq.getObject("ID_PATRIMONIO")) + ", " + Util.quotarStr(qry_liq.getObject("INCORPORAR")) + ", "
                        + qry_liq.getInt("ID_APLICACAO") + ", " + qry_liq.getInt("ID_DETALHE") + ", " + Util.parseSqlDate(qry_liq.getDate("VENCTO_RETENCAO"), Global.gAcesso.getSgbd()) + ", null, "
                        + Util.quotarStr(qry_liq.getObject("SERIE")) + ", " + Util.quotarStr(qry_liq.getObject("CEI")) + ")";

                // This insert runs on its own through executarSQL; if it fails, nothing further is
                // written and the user is told to finish the process by hand.
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao recriar liquidação. Termine o processo manualmente.", acesso.getUltimaMensagem());
                    return;
                }
                // On sqlserver the new liquidação key is read back as the highest one for the
                // anulação, because each retenção row needs it.
                if (acesso.getSgbd().equals("sqlserver")) {
                    EddyDataSource.Query qry_chave = acesso.newQuery("select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho);
                    qry_chave.next();
                    chave = qry_chave.getInt(1);
                }
                // The retenções to mirror are those of the copied source liquidação, found by its
                // ID_LIQUIDACAO.
                sql = "select ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, \n"
                        + "TIPO_FICHA, VENCIMENTO, USUARIO, COD_GPS, ID_CONTRATO, ID_CEI\n"
                        + "from CONTABIL_RETENCAO\n"
                        + "where ID_LIQUIDACAO = " + qry_liq.getInt("ID_LIQUIDACAO");
                EddyDataSource.Query qry_retencao = acesso.newQuery(sql);

                // All retenção inserts share one transaction: it commits after the loop, rolls
                // back on any SQLException, and the connection is closed in the finally block. The
                // liquidação inserted above is not part of this transaction and stays if the
                // retenções roll back.
                EddyConnection c = acesso.novaTransacao();
                try {
                    while (qry_retencao.next()) {
                        int id_retencao = 0;
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");
                        }
                        // Each retenção amount is negated, so 20 becomes -20; COD_GPS and
                        // ID_CONTRATO are written as null when the source has none.
                        double valor_retencao = qry_retencao.getDouble("VALOR") * -1;
                        sql = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, \n"
                                + "ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, \n"
                                + "USUARIO, COD_GPS, ID_CONTRATO, ID_CEI, ID_LIQUIDACAO "
                                + (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_RETENCAO")
                                + ") \n"
                                + "values (" + id_regempenho + "\n"
                                + ", " + qry_retencao.getInt("ID_EXERCICIO") + "\n"
                                + ", " + Util.quotarStr(qry_retencao.getObject("ID_ORGAO")) + "\n"
                                + ", " + qry_retencao.getInt("ID_EXTRA") + "\n"
                                + ", " + valor_retencao + "\n"
                                + ", " + Util.parseSqlStr(qry_retencao.getString("TIPO_FICHA")) + "\n"
                                + ", " + Util.parseSqlDate(qry_retencao.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + "\n"
                                + ", " + Util.parseSqlStr(qry_retencao.getString("USUARIO")) + "\n"
                                + ", " + (qry_retencao.getObject("COD_GPS") != null ? qry_retencao.getInt("COD_GPS") : "null") + "\n"
                                + ", " + (qry_retencao.getObject("ID_CONTRATO") != null ? Util.quotarStr(qry_retencao.getObject("ID_CONTRATO")) : "null") + "\n"
                                + ", " + qry_retencao.getInt("ID_CEI") + "\n"
                                + ", " + chave + (acesso.getSgbd().equals("sqlserver") ? "" : ", " + id_retencao) + ")";

                        c.createEddyStatement().executeUpdate(sql);
                    }
                    c.commit();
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
    }
    
    /**
     * Opens DlgParcelarSubempenho for the saved anulação only when the first liquidação row found
     * for the source is dated in a year before Global.exercicio. With no liquidação, or one from
     * the current exercise, nothing happens.
     */
    private void parcelarSubempenho(int id_regempenho) {
        Date dataLiquidacao = null;
        String sql = "SELECT l.DATA \n"
                + "from CONTABIL_LIQUIDACAO l \n"
                + "where l.ID_REGEMPENHO = " + id_regempenho_ant;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            dataLiquidacao = qry.getDate(1);
        }
        
        if (dataLiquidacao != null && Util.getAno(dataLiquidacao) < Global.exercicio) {
            double valor = Util.parseBrStrToDouble(txtVl.getText());
            DlgParcelarSubempenho dlg = new DlgParcelarSubempenho(acesso, id_regempenho, valor, Util.extrairDate(txtData.getText()));
            dlg.setVisible(true);
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel27 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        txtVl = new EddyNumericField();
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
        jLabel17 = new JLabel();
        txtAno = new EddyNumericField();
        btnIncluir = new JButton();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        labAjuda2 = new EddyLinkLabel();

        setBackground(new Color(255, 255, 255));
        // Any focus the form gains is passed on to the year field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 0, 11));
        pnlCorpo.setPreferredSize(new Dimension(800, 453));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N°:");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("Dialog", 0, 13));
        txtNumero.setIntegerOnly(true);
        // Components named after CONTABIL_EMPENHO columns (ID_EMPENHO, DATA, NUMERO, ID_EXERCICIO)
        // are loaded by inserirValoresCampos, while txtVl, txtSaldo and txtHistorico get empty
        // names and are filled by this class's own code.
        txtNumero.setName("ID_EMPENHO");
        // Leaving the number field triggers the source lookup, while the key listener may hide the
        // sub field as the number is typed.
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtNumeroKeyReleased(evt);
            }
        });

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 0, 13));
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtData.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data anulação:");

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Histórico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", 0, 12));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setFocusAccelerator('\t');
        txtHistorico.setName(""); // NOI18N
        txtHistorico.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtHistoricoFocusGained(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        txtVl.setFont(new Font("Dialog", 1, 16)); // NOI18N
        // Left unnamed here; the constructor names it VALOR only while loading an existing record.
        txtVl.setName(""); // NOI18N

        jLabel29.setFont(new Font("Dialog", 1, 11));
        jLabel29.setText("Valor anulado:");

        labSub.setFont(new Font("Dialog", 1, 11));
        labSub.setText(" -");

        txtSub.setDecimalFormat("");
        txtSub.setFont(new Font("Dialog", 0, 13));
        txtSub.setIntegerOnly(true);
        txtSub.setName("NUMERO");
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

        // Read-only and not focusable; only selecionarEmpenho fills it, and salvar compares the
        // amount against it.
        txtSaldo.setEditable(false);
        txtSaldo.setFocusable(false);
        txtSaldo.setFont(new Font("Dialog", 0, 13));
        txtSaldo.setName(""); // NOI18N
        txtSaldo.setOpaque(false);

        jLabel26.setFont(new Font("Dialog", 0, 11));
        jLabel26.setText("Saldo empenho:");

        jPanel1.setBackground(new Color(255, 255, 255));
        // Null layout: the four labels are placed by absolute bounds, with supplier, expense, unit
        // and resource at y 3, 25, 45 and 65.
        jPanel1.setLayout(null);

        labFornecedor.setFont(new Font("Dialog", 1, 11));
        labFornecedor.setText("Benefíciario");
        jPanel1.add(labFornecedor);
        labFornecedor.setBounds(3, 3, 430, 15);

        labRecurso.setFont(new Font("Dialog", 0, 11));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");
        jPanel1.add(labRecurso);
        labRecurso.setBounds(3, 65, 500, 15);

        labUnidade.setFont(new Font("Dialog", 0, 11));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");
        jPanel1.add(labUnidade);
        labUnidade.setBounds(3, 45, 480, 15);

        labFicha.setFont(new Font("Dialog", 1, 11));
        labFicha.setForeground(new Color(204, 0, 0));
        labFicha.setText("Despesa");
        jPanel1.add(labFicha);
        labFicha.setBounds(3, 25, 430, 15);

        jLabel17.setFont(new Font("Dialog", 1, 11));
        jLabel17.setText("Exercício:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 0, 13));
        txtAno.setIntegerOnly(true);
        txtAno.setName("ID_EXERCICIO");
        txtAno.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtAnoFocusLost(evt);
            }
        });

        btnIncluir.setBackground(new Color(0, 153, 51));
        btnIncluir.setFont(new Font("Dialog", 1, 11));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        labAjuda2.setBackground(new Color(255, 255, 255));
        labAjuda2.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda2.setText("Ajuda");
        labAjuda2.setFont(new Font("Dialog", 0, 11));
        labAjuda2.setName(""); // NOI18N
        labAjuda2.setOpaque(false);
        labAjuda2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda2MouseClicked(evt);
            }
        });

        // A column of labels sits beside a column of fields, with number, dash label and sub on
        // one row; the history, the label panel and the buttons span the width below.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(19, 19, 19)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel29)
                            .add(jLabel15)
                            .add(jLabel16)
                            .add(jLabel26)
                            .add(jLabel17))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(txtSaldo, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(txtVl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(GroupLayout.LEADING, txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                            .add(GroupLayout.LEADING, txtAno, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                            .add(GroupLayout.LEADING, txtNumero, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                                        .add(10, 10, 10)
                                        .add(labSub, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)))
                                .add(10, 10, 10)
                                .add(txtSub, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED, 45, Short.MAX_VALUE))))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel27)
                            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 771, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                    .add(btnIncluir)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(btnSalvar)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(labAjuda2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(txtAno, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(txtSub, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(labSub, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel26)
                    .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel29)
                    .add(txtVl, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel27)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlCorpo, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Stores the typed year in id_exercicio for every later lookup; the constructor also calls it
     * with a null event.
     */
    private void txtAnoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtAnoFocusLost
        id_exercicio = Integer.parseInt(Util.parseSqlInt(txtAno.getText()));
    }//GEN-LAST:event_txtAnoFocusLost

    /**
     * If the number is edited after an empenho with sub-empenhos was chosen and the sub is empty,
     * the sub field is hidden and reset to 0, so the next lookup targets the empenho itself.
     */
    private void txtNumeroKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtNumeroKeyReleased
        if (subempenho && txtSub.getText().length() == 0) {
            exibirSubempenho(false);
            txtSub.setText("0");
        }
}//GEN-LAST:event_txtNumeroKeyReleased

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtAno.requestFocus();
}//GEN-LAST:event_formFocusGained

    /**
     * Runs only for integer text. A failed lookup clears the number, labels, amount, saldo,
     * supplier and history and sends focus back to the year. A found empenho with sub-empenhos
     * opens the sub field empty and moves focus there, so the user picks which sub to cancel.
     */
    private void txtNumeroFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtNumeroFocusLost
        boolean limpar = false;
        if (Util.isInteger(txtNumero.getText())) {
            if (!selecionarEmpenho()) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else if (subempenho) {
                exibirSubempenho(true);
                txtSub.setText("");
                txtSub.requestFocus();
                txtVl.setText("");
            }
            if (limpar) {
                txtNumero.setText("");
                id_regempenho = -1;
                selecionarDespesa();
                txtSub.setText("0");
                txtAno.requestFocus();
                txtVl.setText("");
                txtSaldo.setText("");
                labFornecedor.setText("");
                txtHistorico.setText("");
                exibirSubempenho(false);
            }
        }
}//GEN-LAST:event_txtNumeroFocusLost

    /**
     * A non-integer sub is left alone, and an unknown sub is cleared and refocused. Otherwise the
     * amount is editable only for sub 0, so a sub-empenho keeps the full saldo set by
     * selecionarEmpenho on insert.
     */
    private void txtSubFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtSubFocusLost
        boolean limpar = false;
        if (Util.isInteger(txtSub.getText())) {
            if (!selecionarEmpenho()) {
                JOptionPane.showMessageDialog(this, "Sub-Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            }
        }
        if (limpar) {
            txtSub.setText("");
            txtSub.requestFocus();
        } else if (Util.isInteger(txtSub.getText())) {
            txtVl.setEditable(!isAnulacaoDeSubempenho());
        }
    }//GEN-LAST:event_txtSubFocusLost

    private void txtSubKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtSubKeyReleased
    }//GEN-LAST:event_txtSubKeyReleased

    private void txtHistoricoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtHistoricoFocusGained
        // Scrolls the panel so the history area is visible once it gets focus.
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }//GEN-LAST:event_txtHistoricoFocusGained

    /**
     * Saves, then prepares a blank form for another anulação. parcelarSubempenho runs first, while
     * id_regempenho and id_regempenho_ant still hold the saved record and its source. A failed
     * aplicar with no error text shows nothing further here.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        _novoRegistro = true;
        if (aplicar()) {
            parcelarSubempenho(id_regempenho);
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Same sequence as Salvar & Novo, but closes the form afterwards, which also runs the callback
     * through fechar.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        _novoRegistro = false;
        if (aplicar()) {
            parcelarSubempenho(id_regempenho);
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void txtDataKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtDataKeyReleased
        // Once exactly two digits, the day, have been typed, the zero-padded competência month and
        // Global.exercicio are appended; for example, day 15 with month 3 becomes 15, then 03,
        // then the exercise year.
        if (Util.desmascarar("  /  /    ", txtData.getText()).length() == 2) {
            txtData.setText(txtData.getText().substring(0, 2) + Util.formatar("00", Global.Competencia.mes) + Global.exercicio);
        }
    }//GEN-LAST:event_txtDataKeyReleased

    private void labAjuda2MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda2MouseClicked
    // Opens the help page for this screen through Util.abrirURL.
    Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Anulações de Empenhos de Restos a Pagar");
    }//GEN-LAST:event_labAjuda2MouseClicked

}
