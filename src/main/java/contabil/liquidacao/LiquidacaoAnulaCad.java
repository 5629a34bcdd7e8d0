/*
 * Records the annulment of a liquidation against an empenho chosen by number, year and sub, as a
 * row of CONTABIL_LIQUIDACAO with ANULACAO 'S' and a negative VALOR. When the user leaves the
 * number or sub field, selecionarEmpenho loads the empenho, and the handler checks that it is
 * liquidated and not fully paid and then fills the due-date combo. The empenho's id_regempenho,
 * the sub flag and the columns copied from its liquidation are kept in fields and read by the
 * checks, the insert and the after-save steps. On insert, camposExtrasInserir supplies the fixed
 * columns, and aposInserir clears the empenho's due date, writes negated copies of its retention
 * rows and stamps the chosen due date. After each save, both buttons call parcelarLiquidacao and
 * then reset the form.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;

import contabil.Global;
import contabil.empenho.DlgParcelarSubempenho;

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
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class LiquidacaoAnulaCad extends ModeloCadastro {
    
    /**
     * Gives access to the database for every query, update and key generator used in this form.
     */
    private Acesso acesso;
    /**
     * Key of the liquidation being edited or just inserted. novoRegistro sets it to null, and
     * camposExtrasInserir refills it except on "sqlserver". When it is set, aposAlterar updates
     * that exact row instead of searching for the newest annulment.
     */
    private String[] chave_valor;
    private boolean _novoRegistro;
    /**
     * Optional hook run by fechar after the base form closes, if one was given.
     */
    private Callback callback;
    /**
     * Stays true while the constructor loads the record and is cleared at the end of each branch.
     * selecionarDespesa returns at once while it is true, so the despesa labels are filled only
     * after loading finishes.
     */
    private boolean iniciando = true;
    /**
     * Set by selecionarEmpenho from isSubEmpenho. It decides whether the sub field is shown and
     * whether the due-date and annulment queries filter by NUMERO.
     */
    private boolean subempenho;
    /**
     * Identifies the empenho row that every check, insert and update works on. selecionarEmpenho
     * sets it to -1 when no empenho matches, and selecionarDespesa then blanks its labels.
     */
    private int id_regempenho;
    /**
     * Every empenho query pairs the two types: tipo_despesa with NUMERO = 0 and tipo_despesa_sub
     * with NUMERO <> 0. They must therefore be set together through setTipoDespesa.
     */
    private String tipo_despesa;
    private String tipo_despesa_sub;
    /**
     * id_aplicacao and id_detalhe are copied from the first liquidation row found by
     * selecionarEmpenho into the new annulment row.
     */
    private int id_aplicacao;
    private int id_detalhe;
    /**
     * camposExtrasInserir overwrites this with the combo selection in dd/MM/yyyy form just before
     * insert.
     */
    private String vencto;
    /**
     * Liquidated balance minus the payments found by getVlPagoAnulado. It is shown in txtSaldo and
     * is the upper limit for the annulled value on insert.
     */
    private double saldo;
    private double saldo_atual;
    /**
     * tipo_documento and modelo_nf come from the same liquidation row as id_aplicacao and are
     * written unchanged into the annulment.
     */
    private String tipo_documento;
    private String modelo_nf;
    /**
     * Result of getIdRegempenho, passed to parcelarLiquidacao after a save.
     */
    private int id_regempenho_ant;
    
    public void setVencto(String vencto){
        this.vencto = vencto;
    }

    /**
     * Derives the sub-empenho type from the main type with Funcao.getTipoDespesaSubEmpenho, so the
     * WHERE clauses always get a matching pair.
     */
    private void setTipoDespesa(String tipoDespesa) {
        tipo_despesa = tipoDespesa;
        tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipoDespesa);
    }  

    public LiquidacaoAnulaCad(Acesso acesso, String[] chave_valor) {
        // Without an explicit type the form works on "EMO" empenhos.
        this(acesso, chave_valor, "EMO");               
    }

    public LiquidacaoAnulaCad(Acesso acesso, String[] chave_valor, String tipoDespesa) {
        // Binds the base form to CONTABIL_LIQUIDACAO with ID_LIQUIDACAO as the key.
        super(acesso, "CONTABIL_LIQUIDACAO", new String[]{"ID_LIQUIDACAO"}, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        setTipoDespesa(tipoDespesa);
        // initComponents must run before setRoot because it creates pnlCorpo, and before the
        // branches below because they use its fields.
        initComponents();
        super.setRoot(pnlCorpo);
        preencherCombos();
        // For a new annulment the fields start blank. The sub is set to "0" so the later
        // Integer.parseInt in isSubEmpenho has a number to read.
        if (isInsercao()) {            
            Util.limparCampos(pnlCorpo);                        
            txtSub.setText("0");  
            iniciando = false;                     
        } else {            
            // txtVl carries the VALOR name only while inserirValoresCampos loads the record, so
            // the stored value is shown. Afterwards its name is cleared, and on insert VALOR comes
            // from camposExtrasInserir instead.
            txtVl.setName("VALOR");
            inserirValoresCampos();
            txtVl.setName(null);
            // In edit mode the value, number, sub and year are locked, so the loaded annulment
            // stays tied to its empenho.
            txtVl.setEditable(false);
            txtVl.setFocusable(false);
            // The flag is cleared before getEmpenho and selecionarEmpenho run, so their call to
            // selecionarDespesa fills the labels instead of returning early.
            iniciando = false;           
            txtNumero.setEditable(false);
            txtSub.setEditable(false);
            txtNumero.setFocusable(false);
            txtSub.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);
            // getEmpenho must run first. It fills the due dates, and selecionarEmpenho reads the
            // number, sub and year that it writes into the text fields.
            getEmpenho();
            selecionarEmpenho();
            exibirSubempenho(subempenho);            
            
            // When editing, only these three fixed user names can change the due date; for
            // everyone else the combo is disabled.
            if (Global.Usuario.nome.equals("ADMINISTRADOR") || Global.Usuario.nome.equals("SUPERVISOR") || Global.Usuario.nome.equals("EDDYDATA"))
                comboDataVecnto.setEnabled(true);
            else
                comboDataVecnto.setEnabled(false);                   
        }        
        
        // Only "EMR" empenhos let the user type the year. For every other type the year is hidden
        // and, on insert, fixed to Global.exercicio.
        if (!tipo_despesa.equals("EMR")) {
            labAno.setVisible(false);
            txtAno.setVisible(false); 
            if (isInsercao())
                txtAno.setText(Global.exercicio + "");
        }        
        // The sub field shows only once a sub-empenho is found.
        txtSub.setVisible(subempenho);
        labSub.setVisible(subempenho);
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    /**
     * Appends one item to the combo for each positive liquidation of the typed empenho, newest due
     * date first. It never clears the combo, so every caller empties it first. With subempenho
     * false the NUMERO filter is left out, so dates of all subs of the number are listed. In the
     * type clause AND binds tighter than OR, which gives (main type and NUMERO = 0) or (sub type
     * and NUMERO <> 0). The l.valor > 0 filter drops annulment rows, because those are stored with
     * a '-' prefix.
     */
    public void preencheDataVencto(boolean subempenho){
        String sql = "";
        if(subempenho)
            sql = "select L.VENCIMENTO FROM CONTABIL_EMPENHO E "+
                " LEFT JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "+
                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                " WHERE E.ID_EMPENHO = "+Util.extrairInteiro(txtNumero.getText())+" AND E.ID_EXERCICIO = "+Util.extrairInteiro(txtAno.getText())+" "+
                "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND E.NUMERO = "+Util.extrairInteiro(txtSub.getText())+" "+
                "AND (E.TIPO_DESPESA = '"+tipo_despesa+"' and E.NUMERO = 0 OR E.TIPO_DESPESA = '"+tipo_despesa_sub+"' and E.NUMERO <> 0)"
                   + "\nand l.valor > 0"
                + "\norder by 1 desc" ;
        else
            sql = "select L.VENCIMENTO FROM CONTABIL_EMPENHO E "+
                " LEFT JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "+
                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                " WHERE E.ID_EMPENHO = "+Util.extrairInteiro(txtNumero.getText())+" AND E.ID_EXERCICIO = "+Util.extrairInteiro(txtAno.getText())+" "+
                "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" "
                +"AND (E.TIPO_DESPESA = '"+tipo_despesa+"' and E.NUMERO = 0 OR E.TIPO_DESPESA = '"+tipo_despesa_sub+"' and E.NUMERO <> 0)"
                   + "\nand l.valor > 0"
                + "\norder by 1 desc" ;
        
        // The loop counter i is never read; each row only adds its date converted by
        // Util.brToJavaDate.
        EddyDataSource.Query qry = acesso.newQuery(sql);
        for (int i = 1; qry.next(); i++){
            comboDataVecnto.addItem(Util.brToJavaDate(qry.getString(1)));
        }
    }
    
    /**
     * Hides or shows the panel with the save and cancel buttons.
     */
    public void exibirPnlInferior(boolean exibir){
        pnlBaixo.setVisible(exibir);
    }
    
    
    /**
     * Searches, by the number and year in the text fields, for an 'EMR' empenho that has a
     * positive liquidation. It takes the id_regempenho of the first row returned, ignoring the sub
     * and the form's own type. With no row it falls back to the argument. The result is stored in
     * id_regempenho_ant and returned.
     */
    private int getIdRegempenho(int id_regempenho){
        
        String sql = "select l.id_regempenho from contabil_empenho e"+
                "\nINNER JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"+
                "\nwhere e.id_empenho = "+Util.extrairInteiro(this.txtNumero.getText())+
                "\nand e.id_exercicio = "+Util.extrairInteiro(this.txtAno.getText())+
                "\nand e.id_orgao = "+Util.quotarStr(Global.Orgao.id)+
                "\nand e.TIPO_DESPESA = 'EMR'"
                   + "\nand l.valor > 0.0 ";
        try {
            ResultSet qry = acesso.createEddyStatement().executeQuery(sql);
            if (qry.next())
                id_regempenho_ant= qry.getInt("id_regempenho");
            else
                id_regempenho_ant = id_regempenho;
            // The statement is closed only on the success path. Any exception here is rethrown
            // unchecked to the button handler.
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return id_regempenho_ant;
    }
            
    
    /**
     * Resets the form for the next annulment after "Salvar & Novo" or "Salvar & Fechar". It keeps
     * only the typed date.
     */
    private void novoRegistro() {
        String ultData = txtData.getText();
        // Both the base form's key and the local copy are cleared, so aposAlterar goes back to its
        // newest-annulment subquery.
        setChaveValor(null);
        chave_valor = null;
        Util.limparCampos(pnlCorpo);
        txtNumero.setEditable(true);        
        txtSub.setEditable(true);
        txtNumero.setFocusable(true);
        txtSub.setFocusable(true);
        txtSub.setText("0");
        txtVl.setEditable(true);        
        txtVl.setFocusable(true);
        txtHistorico.setText("");
        labFicha.setText("");
        labProjeto.setText("");
        labRecurso.setText("");
        labUnidade.setText("");
        labFornecedor.setText("");
        // "EMO" puts the fixed year back. Any other type makes the year editable again, undoing
        // the lock set in edit mode.
        if (tipo_despesa.equals("EMO"))
            txtAno.setText(Global.exercicio + "");
        else {
            txtAno.setEditable(true);
            txtAno.setFocusable(true);
        }
        txtNumero.requestFocus();
        // limparCampos has blanked the date, so the value read at the start is put back, letting
        // several annulments share one date.
        txtData.setText(ultData);
    }
    
    /**
     * Accepts the typed date only if its month equals Global.Competencia.mes and its year equals
     * Global.Competencia.ano. The date must also not be earlier than the latest DATA among this
     * empenho's liquidations and annulments. For example, if the last row is dated day 10 of the
     * competence month, day 10 passes and day 9 is rejected. A parse failure or any other
     * exception ends in the "Data inválida" warning.
     */
    private boolean isDataValida() {
        try {
            String sql =
                    "SELECT MAX(DATA) FROM CONTABIL_LIQUIDACAO " +
                    "WHERE ID_REGEMPENHO = " + id_regempenho;
            Vector v = acesso.getMatrizPura(sql);
            Date data_liq = Util.extrairDate(((Object[]) v.get(0))[0], acesso.getSgbd());
            Date data = Util.parseBrStrToDate(txtData.getText());
            
            if (Util.getMes(data) != Global.Competencia.mes) {
                JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente "+Util.getNomeMes(Global.Competencia.mes)+"!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            } else if(Util.getAno(data) != Global.Competencia.ano){
                JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente "+Global.Competencia.ano+"!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            } else {
                if (data.getTime() >= data_liq.getTime()) {
                    return true;
                } else {
                    JOptionPane.showMessageDialog(this, "Data inferior à ultima data liquidada\\anulada!", "Atenção", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Data inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * The checks run in order: number present, not fully paid, valid date, value. The first
     * failure shows a warning and returns false.
     */
    @Override
    public boolean salvar() {      
        if (txtNumero.getText().equals("")){
            JOptionPane.showMessageDialog(this, "É necessário informar o n± do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (isPago()) {
            JOptionPane.showMessageDialog(this, "Empenho já está pago, anule primeiro o pagamento!", "Atenção", JOptionPane.WARNING_MESSAGE);
            // For the two listed logins the warning still appears, but true is returned and the
            // save goes ahead.
            return Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("EDDYDATA");
        }
        else if (!isDataValida()){
            return false;
        }        
        double vl;
        // Both value checks apply only on insert. With a balance of "100,00", a value of "0,00"
        // fails the first check and "120,00" fails the second.
        if ((vl = Util.parseBrStrToDouble(txtVl.getText())) <= 0 && isInsercao()) {
            JOptionPane.showMessageDialog(this, "O valor da anulação não pode ser menor ou igual a zero!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (isInsercao() && vl > Util.parseBrStrToDouble(txtSaldo.getText())) {
            JOptionPane.showMessageDialog(this, "O valor da anulação não pode ser maior que o saldo do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;      
        }else{   
                return true;
        }

    }
    
    /**
     * Sums payments and liquidations of id_regempenho. Liquidations include the negative annulment
     * rows. The empenho counts as paid only when both sums are equal and not zero. Example:
     * liquidated 500 and annulled -200 give 300. Payments of 300 return true; payments of 100 put
     * "200,00" into txtVl and return false.
     */
    private boolean isPago(){
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = "+id_regempenho;
        Vector matriz = acesso.getVector(sql);
        double vl_pago = Util.extrairDouble(((Object[])matriz.get(0))[0]);
        sql = "select sum(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = "+id_regempenho;
        matriz = acesso.getVector(sql);
        // The payment sum is read from row 0 without a size check, while the liquidation sum falls
        // back to 0 when no row comes back.
        double vl_liquidado = matriz.size() > 0 ? Util.extrairDouble(((Object[])matriz.get(0))[0]) : 0;
        
        if(vl_pago == vl_liquidado && vl_pago != 0){
            return true;
        }
        else{
            txtVl.setText(Util.parseSqlToBrFloat(vl_liquidado - vl_pago));
            return false;
        }
    }
    
    /**
     * True whenever Funcao.getSaldoLiquidado returns a non-zero value, negative values included.
     */
    private boolean isLiquidado(){
        double valor = Funcao.getSaldoLiquidado(acesso, id_regempenho);
        return valor != 0;
    }

    /**
     * Fills the unit, resource, despesa and project labels from the ficha of the selected empenho.
     * The project is joined with LEFT JOIN, so an empenho without one still matches. An id of -1
     * or an empty result blanks all four labels.
     */
    private void selecionarDespesa() {
        if (iniciando)
            return;
        boolean limpar = false;        
        limpar = id_regempenho == -1;        
        if (!limpar) {
            String sql =
                    "SELECT U.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, " +
                    "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, " +
                    "D.ID_DESPESA || ' - ' || D.NOME AS DESPESA, " +
                    "PJ.ID_PROJETO || ' - ' || PJ.NOME AS PROJETO " +
                    "FROM CONTABIL_FICHA_DESPESA F " +
                    "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO " +
                    "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO " +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA " +
                    "LEFT JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = F.ID_PROJETO AND PJ.ID_EXERCICIO = F.ID_EXERCICIO AND PJ.ID_ORGAO = F.ID_ORGAO " +
                    "INNER JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = F.ID_FICHA AND E.ID_ORGAO = F.ID_ORGAO AND E.ID_EXERCICIO = F.ID_EXERCICIO " +
                    "WHERE E.ID_REGEMPENHO = "+id_regempenho;
            Vector matriz = acesso.getVector(sql);
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                // The unit code is masked as "##.##.##*", and the despesa code (column 2) is
                // masked with Despesa.mascara before it goes into labFicha.
                labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
                labRecurso.setText(lin[1].toString());
                labProjeto.setText(lin[3].toString());
                labFicha.setText(Util.mascarar(Despesa.mascara+'*', Util.extrairStr(lin[2])));
            } else {
                limpar = true;
            }
        }
        if (limpar) {
            labUnidade.setText("");
            labRecurso.setText("");
            labFicha.setText("");
            labProjeto.setText("");            
        }        
    }
    
    private void preencherCombos(){
        
    }

    /**
     * Order matters here. The empenho's due date and document are cleared first, then its
     * retentions are reversed, and finally aposAlterar stamps the combo's due date on the new
     * annulment row.
     */
    @Override
    public void aposInserir() {
        atualizarVencimentoEmpenho();
        anularTotalRetencao();
        aposAlterar();
    }
    
    /**
     * Writes the selected due date into one annulment row. That row is the one keyed by
     * chave_valor when a key is known; otherwise it is the newest row with anulacao = 'S' for the
     * typed number, year and body. With a sub the query filters on the typed NUMERO (the condition
     * appears twice with the same value); without one, on NUMERO = 0.
     */
    @Override
    public void aposAlterar(){        
        String sqlSelect = "";
        if(this.subempenho){
            sqlSelect = "select first 1 (l.id_liquidacao)"+
            "\nfrom contabil_empenho e"+
            "\ninner join contabil_liquidacao l on e.id_regempenho = l.id_regempenho"+
            "\nwhere e.id_empenho = "+Util.extrairInteiro(txtNumero.getText())+
            "\n "+
            " AND E.NUMERO = " + Util.extrairInteiro(txtSub.getText())+
            "\n and e.id_exercicio = "+Util.extrairInteiro(txtAno.getText())+
            "\n"+
            " and e.id_orgao = "+Util.quotarStr(Global.Orgao.id)+
            "\n"+
            " and e.numero = "+Util.extrairInteiro(txtSub.getText())+
            "\n"+
            " and l.anulacao = 'S'"+
            "\norder by l.id_liquidacao desc";
        }
        else
            sqlSelect = "select first 1 (l.id_liquidacao)"+
                "\nfrom contabil_empenho e"+
                "\ninner join contabil_liquidacao l on e.id_regempenho = l.id_regempenho"+
                "\nwhere e.id_empenho = "+Util.extrairInteiro(txtNumero.getText())+
                "\n"+
                " and e.id_exercicio = "+Util.extrairInteiro(txtAno.getText())+
                "\n"+
                " and e.id_orgao = "+Util.quotarStr(Global.Orgao.id)+
                "\n"+
                " and e.numero = 0\n"+
                " and l.anulacao = 'S'"+
                "\norder by l.id_liquidacao desc";
        try {
            // The select picks the newest annulment row (anulacao = 'S') of this empenho and sub. It is
            // translated to the other SQL dialect and then wrapped in parentheses, so it becomes
            // the subquery that chooses which ID_LIQUIDACAO gets the selected due date.
            sqlSelect = "("+ acesso.parserFirebirdToSqlServer(sqlSelect) + ")";
            // A known key addresses the record being saved directly.
            if (chave_valor != null)
                sqlSelect = Util.extrairInteiro(chave_valor[0]) + "";
            // The combo item is turned back into a date and then into its string form, which
            // camposExtrasInserir treats as yyyy-MM-dd. If the combo is empty, getSelectedItem
            // returns null, the toString throws, and the catch below logs it.
            String sql  = "update contabil_liquidacao set vencimento = "+Util.quotarStr(Util.brToJavaDate(comboDataVecnto.getSelectedItem().toString()).toString())+
                    "\nwhere id_liquidacao = " + sqlSelect;
            System.out.println("SQL alteracao Data de vencimento: "+ sql );
            // The update runs and is committed on the shared connection of acesso.
            acesso.executarUpdate(acesso.getEddyConexao(), sql);
            acesso.getEddyConexao().commit();
        } catch (Exception ex) {
            // Failures are only logged at SEVERE; the method returns normally and the caller never
            // sees the error.
            Logger.getLogger(LiquidacaoAnulaCad.class.getName()).log(Level.SEVERE, null, ex);
        }
        
     }

    /**
     * Supplies the columns that no named field provides. Except on "sqlserver", the key is taken
     * from GEN_LIQUIDACAO in a new transaction and kept in chave_valor, so aposAlterar can address
     * the new row; on "sqlserver" slot 0 stays null.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[11];
        if(!acesso.getSgbd().equals("sqlserver")){
            int id_liquidacao = Acesso.generator(acesso.novaTransacao(), "GEN_LIQUIDACAO");
            chave_valor = new String[]{""+id_liquidacao};
            campos[0] = new CampoValor(id_liquidacao+"", "ID_LIQUIDACAO");
        }
        campos[1] = new CampoValor("S", "ANULACAO");
        campos[2] = new CampoValor(id_regempenho+"", "ID_REGEMPENHO");
        // The typed text gets a '-' prefix, so "150,00" is stored as "-150,00". That is why the
        // positive-liquidation queries filter on valor > 0.
        campos[3] = new CampoValor('-'+txtVl.getText(), "VALOR");
        
        campos[4] = new CampoValor(id_aplicacao+"", "ID_APLICACAO");
        campos[5] = new CampoValor(id_detalhe+"", "ID_DETALHE");
        // The selected date's string in yyyy-MM-dd form is rebuilt as dd/MM/yyyy from characters
        // 8-9, 5-6 and 0-3. It needs a selected item, and throws if the combo is empty.
        vencto = Util.brToJavaDate(comboDataVecnto.getSelectedItem().toString()).toString();
        vencto = vencto.substring(8,10)+"/"+vencto.substring(5,7)+"/"+vencto.substring(0,4);
        campos[6] = new CampoValor(vencto, "VENCIMENTO");
        campos[7] = new CampoValor(Global.Usuario.login, "OPERADOR");
        campos[8] = new CampoValor(tipo_documento, "TIPO_DOCUMENTO");
        campos[9] = new CampoValor(modelo_nf, "MODELO_NF");
       
        return campos;
    }

    /**
     * No extra columns are supplied when an existing annulment is saved.
     */
    public CampoValor[] camposExtrasSalvar() {
        return null;
    }

    /**
     * The callback runs after the base close, so the caller reacts only once the form is gone.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (callback != null)
            callback.acao();
    }
    
    /**
     * A sub is in use when the typed sub is not zero or when Funcao.isSubEmpenhado reports the
     * empenho as sub-empenhado. Integer.parseInt throws on empty or non-numeric text; inside
     * selecionarEmpenho that ends in its catch and a false result.
     */
    private boolean isSubEmpenho(){
        return Integer.parseInt(txtSub.getText()) != 0 || Funcao.isSubEmpenhado(acesso, id_regempenho);               
    }
    
    /**
     * The sub field and its label are always shown or hidden together.
     */
    private void exibirSubempenho(boolean exibir){
        if (exibir) {
            txtSub.setVisible(true);
            labSub.setVisible(true);
        } else {
            txtSub.setVisible(false);
            labSub.setVisible(false);
        }
    }
    
    /**
     * Used only in edit mode. It reads the number, sub, year, document and due date of the
     * liquidation keyed by chave_valor[0] into the fields. An unknown key leaves no row, and
     * get(0) throws. The combo is filled for all subs of the number, and the stored due date
     * becomes selected only if an equal item is in the list.
     */
    private void getEmpenho(){
        String sql = "SELECT E.ID_EMPENHO, E.NUMERO, E.ID_EXERCICIO, L.DOCUMENTO, L.VENCIMENTO "+
                "FROM CONTABIL_EMPENHO E "+
                " LEFT JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "+                
                " WHERE L.ID_LIQUIDACAO = "+Util.extrairInteiro(this.chave_valor[0]);
          Vector qry = acesso.getMatrizPura(sql);
          txtNumero.setText(Util.extrairStr(((Object[])qry.get(0))[0]));
          txtSub.setText(Util.extrairStr(((Object[])qry.get(0))[1]));
          txtAno.setText(Util.extrairStr(((Object[])qry.get(0))[2]));
          txtDocumento.setText(Util.extrairStr(((Object[])qry.get(0))[3]));
          preencheDataVencto(false);
          comboDataVecnto.setSelectedItem(Util.brToJavaDate(Util.extrairStr(((Object[])qry.get(0))[4])));
    }
    
    /**
     * The central lookup, run at load time and from both focus handlers. It matches on the typed
     * number, year, sub, the current body and the type pair, then takes the first row. The empenho
     * is joined with its liquidations, so that row decides which liquidation supplies
     * id_aplicacao, id_detalhe, the document and the document type. It returns true after setting
     * all of this state; with no match it sets id_regempenho to -1 and returns false.
     */
    private boolean selecionarEmpenho() {
        String sql = "SELECT F.NOME, E.HISTORICO, E.ID_REGEMPENHO, L.ID_APLICACAO, L.ID_DETALHE, L.DOCUMENTO, L.VENCIMENTO, l.TIPO_DOCUMENTO, l.MODELO_NF "+
                "FROM CONTABIL_EMPENHO E "+
                " LEFT JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "+
                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                " WHERE E.ID_EMPENHO = "+Util.extrairInteiro(txtNumero.getText())+" AND E.ID_EXERCICIO = "+Util.extrairInteiro(txtAno.getText())+" "+
                "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND E.NUMERO = "+Util.extrairInteiro(txtSub.getText())+" "+
                "AND (E.TIPO_DESPESA = '"+tipo_despesa+"' and E.NUMERO = 0 OR E.TIPO_DESPESA = '"+tipo_despesa_sub+"' and E.NUMERO <> 0)";
        Vector matriz = acesso.getMatrizPura(sql);
        try {
            if (!matriz.isEmpty()) {
                Object[] lin = (Object[]) matriz.get(0);
                id_regempenho = Util.extrairInteiro(lin[2]);
                id_aplicacao = Util.extrairInteiro(lin[3]);
                id_detalhe = Util.extrairInteiro(lin[4]);
                labFornecedor.setText(lin[0].toString());
                // The balance is the liquidated balance minus all payments found for the same
                // number, year and sub. For example, 800 liquidated and 300 paid gives 500, which
                // fills txtSaldo and, on insert, also txtVl.
                double vlPagtoAnula = getVlPagoAnulado();
                if(vlPagtoAnula == 0)
                    saldo = Funcao.getSaldoLiquidado(acesso, id_regempenho);
                else
                    saldo = Funcao.getSaldoLiquidado(acesso, id_regempenho) - vlPagtoAnula;
                if (isInsercao())
                    txtVl.setValue(saldo);
                txtSaldo.setValue(saldo);
                
                if (txtVl.getDoubleValue() > 0)
                    saldo_atual = (txtVl.getDoubleValue() * -1);
                else
                    saldo_atual = txtVl.getDoubleValue(); 
                
                txtHistorico.setText(Util.extrairStr(lin[1]));
                txtDocumento.setText(Util.extrairStr(lin[5]));
                tipo_documento = Util.extrairStr(lin[7]);
                modelo_nf = Util.extrairStr(lin[8]);   
                
                // The sub flag is updated and applied to the field in one step. Without a sub the
                // field is reset to "0", so later queries filter on NUMERO = 0.
                exibirSubempenho(subempenho = isSubEmpenho());
                if (!subempenho) 
                    txtSub.setText("0");
                selecionarDespesa();
                return true;
            } else {                
                id_regempenho = -1;
                selecionarDespesa();
                return false;
            }
        } catch (Exception e) {
            Util.erro("Falha ao buscar empenho.", e);
            return false;
        }
    }
    
    /**
     * Reads the DATA of the first non-annulment liquidation of the given empenho. If that date
     * falls in a year before Global.exercicio, it opens DlgParcelarSubempenho with the annulled
     * value and the annulment date. It reads txtVl and txtData, so the buttons call it before
     * novoRegistro resets the form.
     */
    private void parcelarLiquidacao(int id_regempenho_ant){
        Date dataLiquidacao = null;
        
        String sql = "SELECT l.DATA \n" +
                "from CONTABIL_LIQUIDACAO l \n" +
                "where l.ID_REGEMPENHO = " + id_regempenho_ant + "\n" +
                "and l.anulacao = 'N'";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        
        if (qry.next())
            dataLiquidacao = qry.getDate(1);
        
        if (dataLiquidacao != null && Util.getAno(dataLiquidacao) < Global.exercicio) {                       
            double valor = Util.parseBrStrToDouble(txtVl.getText());
            DlgParcelarSubempenho dlg = new DlgParcelarSubempenho(acesso, id_regempenho_ant, valor, Util.extrairDate(txtData.getText()));
            dlg.setVisible(true);
        }
    }
    
    /**
     * Sums every payment of the typed number, year, body and sub across both empenho types of one
     * family. It does not use the tipo_despesa and tipo_despesa_sub pair that the other queries
     * use.
     */
    private double getVlPagoAnulado(){
        String where_tipo = "";
        if (!tipo_despesa.equals("EMR"))
            where_tipo = "\nAND E.TIPO_DESPESA IN ('EMO', 'SEO')";
        else
            where_tipo = "\nAND E.TIPO_DESPESA IN ('EMR', 'SER')";
        
        // Payments are filtered by the year typed in txtAno. The
        // type pair is chosen from the EMR family or the other one.
        String sql = "SELECT SUM(P.VALOR) " +
                "FROM CONTABIL_EMPENHO E " +
                "INNER JOIN CONTABIL_PAGAMENTO P ON E.ID_REGEMPENHO = P.ID_REGEMPENHO " +
                "WHERE E.ID_EMPENHO = "+Util.extrairInteiro(txtNumero.getText())+" " +
                "AND E.ID_EXERCICIO = "+Util.extrairInteiro(txtAno.getText())+" " +
                "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" " +
                "AND E.NUMERO = "+Util.extrairInteiro(txtSub.getText())+" " +
                where_tipo;                
                
        // SUM always gives one row, so row 0 is always present. Its single column goes through
        // Util.extrairDouble.
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    }
    
    /**
     * Clears VENCIMENTO and DOCUMENTO on the annulled empenho row. A failure is reported with the
     * database message, and aposInserir continues with the next steps.
     */
    private void atualizarVencimentoEmpenho(){
        String sql = "update CONTABIL_EMPENHO set VENCIMENTO = null, DOCUMENTO = null where ID_REGEMPENHO = "+id_regempenho;
        if (!acesso.executarSQL(sql))
            Util.erro("Falha ao atualizar vencimento e documento do empenho.", acesso.getUltimaMensagem());
    }

    /**
     * Builds the two panels with GroupLayout. At this point only txtData, txtHistorico and
     * txtDocumento get names equal to columns of the table; txtVl gets VALOR only while the
     * constructor loads a record.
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
        txtVl = new EddyNumericField();
        jLabel29 = new JLabel();
        labSub = new JLabel();
        txtSub = new EddyNumericField();
        txtSaldo = new EddyNumericField();
        jLabel26 = new JLabel();
        jPanel2 = new JPanel();
        labFornecedor = new JLabel();
        labRecurso = new JLabel();
        labUnidade = new JLabel();
        labFicha = new JLabel();
        labProjeto = new JLabel();
        labAno = new JLabel();
        txtAno = new EddyNumericField();
        jLabel1 = new JLabel();
        txtDocumento = new JTextField();
        jPanel3 = new JPanel();
        comboDataVecnto = new JComboBox<>();
        lblDataVencto = new JLabel();
        pnlBaixo = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();

        setPreferredSize(new Dimension(1024, 768));
        // Whenever the form itself gets focus, focus goes to the empenho number.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                LiquidacaoAnulaCad.this.formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 0, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N\u00b0:");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("Dialog", 0, 11));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("");
        // Leaving the number field runs the empenho lookup and its checks.
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LiquidacaoAnulaCad.this.txtNumeroKeyReleased(evt);
            }
        });

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 1, 11));
        // The mask gives the dd/MM/yyyy text that isDataValida and txtDataKeyReleased expect.
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        // After each key, the date may be completed from the current competence.
        txtData.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LiquidacaoAnulaCad.this.txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data anula\u00e7\u00e3o:");

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Hist\u00f3rico:");

        // The history text is read-only and is filled from the empenho by selecionarEmpenho.
        txtHistorico.setEditable(false);
        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", 0, 11));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setFocusAccelerator('\t');
        txtHistorico.setFocusable(false);
        txtHistorico.setName("HISTORICO");
        txtHistorico.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtHistoricoFocusGained(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        txtVl.setEditable(false);
        txtVl.setFont(new Font("Dialog", 1, 11));
        txtVl.setName("");
        txtVl.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtVlFocusLost(evt);
            }
        });

        jLabel29.setFont(new Font("Dialog", 1, 11));
        jLabel29.setText("Valor anulado:");

        labSub.setFont(new Font("Dialog", 1, 11));
        labSub.setText("Sub:");

        txtSub.setDecimalFormat("");
        txtSub.setFont(new Font("Dialog", 0, 11));
        txtSub.setIntegerOnly(true);
        txtSub.setName("");
        // Leaving the sub field runs the sub-empenho lookup and checks.
        txtSub.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LiquidacaoAnulaCad.this.txtSubKeyReleased(evt);
            }
        });

        txtSaldo.setEditable(false);
        txtSaldo.setFocusable(false);
        txtSaldo.setFont(new Font("Dialog", 1, 11));
        txtSaldo.setName("");

        jLabel26.setFont(new Font("Dialog", 0, 11));
        jLabel26.setText("Saldo:");

        jPanel2.setBackground(new Color(255, 255, 255));

        labFornecedor.setFont(new Font("Dialog", 1, 14));
        labFornecedor.setText("Benef\u00edciario");

        labRecurso.setFont(new Font("Dialog", 0, 14));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");

        labUnidade.setFont(new Font("Dialog", 0, 14));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");

        labFicha.setFont(new Font("Dialog", 0, 14));
        labFicha.setForeground(new Color(204, 0, 0));
        labFicha.setText("Despesa");

        labProjeto.setFont(new Font("Dialog", 0, 14));
        labProjeto.setForeground(new Color(255, 153, 0));
        labProjeto.setText("Proj./Ativ./Op.:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(3, 3, 3)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labProjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(labFicha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, labFornecedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(labUnidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, labRecurso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(3, 3, 3)
                .add(labFornecedor, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labFicha, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labProjeto, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labRecurso, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labUnidade, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(41, Short.MAX_VALUE))
        );

        labAno.setFont(new Font("Dialog", 1, 11));
        labAno.setText("Ano:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 0, 11));
        txtAno.setIntegerOnly(true);
        txtAno.setName("");
        // Number and year together identify the empenho, so leaving the year reruns the number
        // lookup.
        txtAno.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtAnoFocusLost(evt);
            }
        });

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Documento:");

        txtDocumento.setFont(new Font("Dialog", 0, 11));
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                LiquidacaoAnulaCad.this.txtDocumentoFocusGained(evt);
            }
        });
        // Each key release cuts the document text back to its limit.
        txtDocumento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                LiquidacaoAnulaCad.this.txtDocumentoKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                LiquidacaoAnulaCad.this.txtDocumentoKeyReleased(evt);
            }
        });

        jPanel3.setBackground(new Color(250, 249, 249));
        jPanel3.setPreferredSize(new Dimension(31, 0));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 4, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 509, Short.MAX_VALUE)
        );

        comboDataVecnto.setBackground(new Color(255, 255, 251));
        comboDataVecnto.setFont(new Font("SansSerif", 0, 12));
        comboDataVecnto.setName("");

        lblDataVencto.setFont(new Font("Dialog", 1, 11));
        lblDataVencto.setForeground(new Color(0, 51, 255));
        lblDataVencto.setText("Data Vencimento:");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel27)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jLabel29)
                                    .add(jLabel26)
                                    .add(jLabel16)
                                    .add(jLabel15))
                                .add(12, 12, 12)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(labAno)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtAno, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(labSub)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtSub, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                            .add(GroupLayout.LEADING, txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(GroupLayout.LEADING, txtSaldo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(GroupLayout.LEADING, txtVl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(jLabel1)
                                            .add(lblDataVencto))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                                            .add(comboDataVecnto, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE))))))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                                .add(57, 57, 57)))
                        .addPreferredGap(LayoutStyle.RELATED)))
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, 4, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel15)
                            .add(txtNumero, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(labAno)
                            .add(txtAno, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(labSub)
                            .add(txtSub, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtData, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel16)
                            .add(comboDataVecnto, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(lblDataVencto))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel26)
                            .add(jLabel1)
                            .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtVl, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel29))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel27)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );

        add(pnlCorpo, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LiquidacaoAnulaCad.this.btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LiquidacaoAnulaCad.this.btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LiquidacaoAnulaCad.this.btnIncluirActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(290, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(8, 8, 8)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }

    /**
     * Keeps at most 25 characters: a pasted 30-character document is cut to its first 25.
     */
    private void txtDocumentoKeyReleased(KeyEvent evt) {
        if (txtDocumento.getText().length() > 25)
            txtDocumento.setText(txtDocumento.getText().substring(0, 25));
    }

    private void txtDocumentoKeyPressed(KeyEvent evt) {
    }

    private void txtDocumentoFocusGained(FocusEvent evt) {
        txtDocumento.selectAll();
    }

    private void txtVlFocusLost(FocusEvent evt) {
    }

    /**
     * A null event is passed because txtNumeroFocusLost never reads it.
     */
    private void txtAnoFocusLost(FocusEvent evt) {
        txtNumeroFocusLost(null);
    }

    /**
     * If a sub was in use and the sub field is empty, typing a new number hides the sub field and
     * resets it to "0".
     */
    private void txtNumeroKeyReleased(KeyEvent evt) {
        if (subempenho && txtSub.getText().length() == 0) {
            exibirSubempenho(false);
            txtSub.setText("0");
        }
    }

    private void formFocusGained(FocusEvent evt) {
        txtNumero.requestFocus();
    }

    /**
     * The combo is emptied first, so dates of a previous empenho never stay. The method returns
     * early while the number or year is not an integer, for example an "EMR" year still blank. On
     * insert a plain empenho must be liquidated and not paid before its dates are listed. A
     * sub-empenho instead opens a blank sub field and moves focus there, so txtSubFocusLost does
     * the checks.
     */
    private void txtNumeroFocusLost(FocusEvent evt) {
        boolean limpar = false;
        comboDataVecnto.removeAllItems();
        if (!Util.isInteger(txtNumero.getText()) || !Util.isInteger(txtAno.getText()))
            return;
        if(!selecionarEmpenho()){            
            JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
            limpar = true;
        } else if (isInsercao() && !subempenho) {
            // Both checks run, so an empenho that fails both shows two warnings one after the
            // other.
            if (!isLiquidado()) {
            	JOptionPane.showMessageDialog(this, "Empenho não liquidado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            	limpar = true;
            }
            if (isPago()) {
                JOptionPane.showMessageDialog(this, "Empenho está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            } else
                preencheDataVencto(subempenho);
        } else if (subempenho) {            
            exibirSubempenho(true);
            txtSub.setText("");
            txtSub.requestFocus();
            // limpar is still false in this branch, so the combo and its label are made visible.
            comboDataVecnto.setVisible(!limpar);
            lblDataVencto.setVisible(!limpar);
        }                
        // A rejected empenho clears every dependent field and the labels. For "EMR" the typed year
        // is cleared too, since the user enters it.
        if (limpar) {
            txtNumero.setText("");
            id_regempenho = -1;
            selecionarDespesa();
            txtSub.setText("0");
            txtNumero.requestFocus();
            txtVl.setText("");
            txtSaldo.setText("");
            labFornecedor.setText("");
            if (tipo_despesa.equals("EMR"))
                txtAno.setText("");
            exibirSubempenho(false);
        }
    }

    /**
     * Returns quietly while the sub field is not an integer, including the blank state set by
     * txtNumeroFocusLost. On insert a sub-empenho must exist, not be paid and be liquidated; in
     * edit mode only its existence is checked.
     */
    private void txtSubFocusLost(FocusEvent evt) {
        boolean limpar = false;
        if (!Util.isInteger(txtSub.getText()))
            return;
        if(!selecionarEmpenho()){
            JOptionPane.showMessageDialog(this, "Sub-empenho não existe !", "Atenção", JOptionPane.WARNING_MESSAGE);
            limpar = true;
        } else if (isInsercao() && isPago()) {
            JOptionPane.showMessageDialog(this, "Sub-empenho está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
            limpar = true;
        } else if(isInsercao()){
            if (!isLiquidado()){
            	JOptionPane.showMessageDialog(this, "Sub-empenho não liquidado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            	limpar = true;
            }
            if (isPago()) {
                JOptionPane.showMessageDialog(this, "Empenho está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpar = true;
            }
        }
        // The combo is always rebuilt here. !limpar picks the query: a valid sub lists only its
        // own dates, while a rejected one lists those of the whole empenho number.
        comboDataVecnto.removeAllItems();
        preencheDataVencto(!limpar);
        // A rejected sub is blanked and keeps focus, so the user must enter another one.
        if (limpar) {
            txtSub.setText("");
            txtSub.requestFocus();

        }
    }

    private void txtSubKeyReleased(KeyEvent evt) {
    }

    private void txtHistoricoFocusGained(FocusEvent evt) {
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }

    /**
     * Saves through aplicar and then offers parcelarLiquidacao with the id returned by
     * getIdRegempenho. The form is then reset for another annulment. If aplicar fails with no
     * message, nothing more is shown.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {
        _novoRegistro = true;        
        if (aplicar()) {
            parcelarLiquidacao(this.getIdRegempenho(this.id_regempenho));
            novoRegistro();
        } else if (getUltimaMsgErro() != null)
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {        
        fechar();
    }

    /**
     * Same save path as "Salvar & Novo", but fechar runs after the reset, which also fires the
     * callback.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {
        _novoRegistro = false;
        if (aplicar()) {
            parcelarLiquidacao(this.getIdRegempenho(this.id_regempenho));
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null)
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }

    /**
     * Once exactly two digits, the day, have been typed, the competence month as two digits and
     * Global.exercicio are appended. For example, "15" with competence month 3 becomes "15" + "03"
     * + exercicio, and the mask places the slashes.
     */
    private void txtDataKeyReleased(KeyEvent evt) {
        if (Util.desmascarar("  /  /    ", txtData.getText()).length() == 2)
                txtData.setText(txtData.getText().substring(0, 2)+Util.formatar("00", Global.Competencia.mes)+Global.exercicio);
    }
    
    /**
     * Inserts one reversing row for each retention of id_regempenho, with VALOR negated,
     * ID_EXERCICIO set to Global.exercicio and the other columns copied. Earlier negated copies
     * are reversed too, so rows of 50 and -50 produce new rows of -50 and 50. Except on
     * "sqlserver", each new key comes from GEN_CONTABIL_RETENCAO on the shared connection.
     */
    private void anularTotalRetencao(){
        String sql = "select ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, \n" +
                "TIPO_FICHA, VENCIMENTO, USUARIO, COD_GPS, ID_CONTRATO, ID_CEI, ID_LIQUIDACAO\n" +
                "from CONTABIL_RETENCAO \n" +
                "where ID_REGEMPENHO = " + id_regempenho;
        
        EddyDataSource.Query qry_retencao = acesso.newQuery(sql);
        
        for (; qry_retencao.next();){
            int id_retencao = 0; 
            if(!acesso.getSgbd().equals("sqlserver"))
                id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");            
            
            double valor_retencao = qry_retencao.getDouble("VALOR") * -1;
            sql = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, \n" +
                "ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, \n" +
                "USUARIO, COD_GPS, ID_CONTRATO, ID_CEI, ID_LIQUIDACAO " + (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_RETENCAO") + ") values (" +
                id_regempenho+
                "\n, "+Global.exercicio+", " +
                Util.quotarStr(qry_retencao.getObject("ID_ORGAO")) + ", " +
                qry_retencao.getInt("ID_EXTRA") + ", "+
                "\n" +
                    valor_retencao + ", "+
                    "\n" +
                    Util.parseSqlStr(qry_retencao.getString("TIPO_FICHA")) + ", "+
                    "\n" +
                    Util.parseSqlDate(qry_retencao.getDate("VENCIMENTO"), acesso.getSgbd()) + ", "+
                    "\n" +
                    Util.parseSqlStr(qry_retencao.getString("USUARIO")) + ", "+
                    "\n" +
                    (qry_retencao.getObject("COD_GPS") != null ? qry_retencao.getInt("COD_GPS") : "null")+
                "\n" +
                ", "+
                (qry_retencao.getObject("ID_CONTRATO") != null ? Util.quotarStr(qry_retencao.getObject("ID_CONTRATO")) : "null")+
                ", " +
                qry_retencao.getInt("ID_CEI") + 
                "\n" +
                ", " +
                Util.parseSqlInt(qry_retencao.getInt("ID_LIQUIDACAO")) + (acesso.getSgbd().equals("sqlserver") ? "" : ", "+id_retencao) + ")";
            // A failed insert is reported and the loop moves on. Rows already inserted stay, which
            // is why the message asks the user to finish by hand.
            if(!acesso.executarSQL(sql))
                Util.erro("Falha ao anular retenção "+ "Termine o processo manualmente.", acesso.getUltimaMensagem());
        }
    }
    
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    /**
     * Holds the objects returned by Util.brToJavaDate. aposAlterar and camposExtrasInserir read
     * the selected one back through toString.
     */
    private JComboBox comboDataVecnto;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JLabel labAno;
    private JLabel labFicha;
    private JLabel labFornecedor;
    private JLabel labProjeto;
    private JLabel labRecurso;
    private JLabel labSub;
    private JLabel labUnidade;
    private JLabel lblDataVencto;
    private JPanel pnlBaixo;
    private JPanel pnlCorpo;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private JTextField txtDocumento;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    /**
     * Read-only display of saldo, and the ceiling for the annulled value on insert.
     */
    private EddyNumericField txtSaldo; 
    private EddyNumericField txtSub;
    /**
     * The value to annul. It is entered as a positive number and stored negated by
     * camposExtrasInserir.
     */
    private EddyNumericField txtVl;
}
