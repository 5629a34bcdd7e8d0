/*
 * Swing form that records a bank transfer between two accounts, each chosen by órgão, and posts
 * its accounting entries. It extends ModeloCadastro over table CONTABIL_TRANSF_BANCARIA, keyed by
 * ID_TRANSFERE, and its bound components are named after that table's columns. Choosing an órgão
 * reloads that side's account list; choosing or typing an account shows its balance from
 * CONTABIL_MOVIMENTO_BANCO up to the form's date, and rebuilds the history text from the account
 * codes and the ocorrência. salvar runs a chain of checks, and after the row is written
 * aposInserir or aposAlterar builds a Contabilizacao.LanctoEscriturar from the form and, for
 * EDUCAÇÃO transfers, opens the descendial dialog. camposExtrasInserir must run before
 * aposInserir, and antesAlterar before aposAlterar, because each pair passes state through a
 * field.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;

import contabil.Global;
import contabil.pagamento.DlgBarraTransf;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TransferenciaBancariaCad extends ModeloCadastro
{
    /**
     * Database access used for every query in this form, for generating the insert key and for
     * handing to the dialogs it opens.
     */
    private Acesso acesso;
    /**
     * Key values given to the constructor; in edit mode element 0 is the ID_TRANSFERE that is
     * spliced into each per-record query (date, flags, accounts, previous value, movement update).
     */
    private String[] chave_valor;
    /**
     * Run by fechar after the base class closes the form, and also handed to the barcode dialog;
     * it may stay null, and fechar checks for that.
     */
    private Callback callback;
    /**
     * Re-entrancy guard: true only while a code field's key-released handler drives its account
     * combo, so the combo and órgão action handlers skip their work and do not overwrite the typed
     * code or the history.
     */
    private boolean mudando_valor = false;
    /**
     * Key generated in camposExtrasInserir and read by aposInserir as the accounting entry's id;
     * it stays -1 until the first insert of this form.
     */
    private int id_lancto = -1;
    /**
     * Stored VALOR of the record before an edit, captured by antesAlterar so
     * escriturarTransferencia_alterar can work from the old amount as well as the new one.
     */
    private double val_anterior;
    /**
     * When true, novoRegistro reopens the barcode dialog for the next entry; the Save & Close path
     * sets it false so no dialog pops up while the form closes.
     */
    private boolean incluirBarras = true;
    /**
     * Authorization row id read by the barcode dialog's callback from CONTABIL_TRANSF_AUTORIZA;
     * setIdAutoriza is its only setter in this class.
     */
    int id_autoriza;

    // Variaveis declaration - do not modify
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvarFechar;
    /**
     * When ticked, barra opens the barcode dialog, both on click and after each Save & New.
     */
    private JCheckBox chkBarra;
    /**
     * Mirrors the EXPORTADO_FEBRABAN column as S or N; it is hidden on insert and shown on edit
     * only to the privileged users.
     */
    private JCheckBox chkExportadoFebraban;
    /**
     * Mirrors TRANSF_RECURSO; it is enabled only for privileged users and shown only for the
     * OUTRAS, NORMAL, SAÚDE and EDUCAÇÃO ocorrências.
     */
    private JCheckBox chkTransfere;
    /**
     * Mirrors DEPOSITO_DESCENDIAL; it is visible only for EDUCAÇÃO or when the stored flag is
     * already S.
     */
    private JCheckBox ckDescendial;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel22;
    private JLabel jLabel25;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator5;
    public EddyLinkLabel labAjuda1;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlTopo;
    private JScrollPane scrlHistorico;
    /**
     * Typed account code for the destination; it is kept in step with txtDestino in both
     * directions and is not itself a bound column.
     */
    private EddyFormattedTextField txtCodDestino;
    /**
     * Typed account code for the origin; it is kept in step with txtOrigem in both directions and
     * is not itself a bound column.
     */
    private EddyFormattedTextField txtCodOrigem;
    private EddyFormattedTextField txtData;
    /**
     * Active accounts of the selected destination órgão; each item's id is the ID_CONTA.
     */
    private JComboBox txtDestino;
    private EddyFormattedTextField txtDocumento;
    private JTextArea txtHistorico;
    /**
     * Transfer category (named DUODECIMO, the column it fills); its id is the text stored and
     * later compared in inserirValoresCampos.
     */
    private JComboBox txtOcorrencia;
    /**
     * Destination órgão; the items are the same CampoValor instances used in txtOrgaoOrigem.
     */
    private JComboBox txtOrgaoDestino;
    private JComboBox txtOrgaoOrigem;
    private JComboBox txtOrigem;
    /**
     * Read-only balance of the destination account, recomputed whenever the account or the date
     * changes.
     */
    public EddyNumericField txtSaldoDestino;
    /**
     * Read-only balance of the origin account, recomputed whenever the account or the date
     * changes.
     */
    public EddyNumericField txtSaldoOrigem;
    /**
     * Transfer type (ID_TIPO); its item list and ids depend on the partnership and the exercise,
     * see preencherTipo.
     */
    private JComboBox txtTipo;
    private EddyNumericField txtValor;
    // End of variables declaration

    /** Creates new form TransferenciaBancariaCad */
    public TransferenciaBancariaCad(Acesso acesso, String[] chave_valor)
    {
	    // Gives the base class the table, its single key column and the key values for this
	    // record.
	    super(acesso, "CONTABIL_TRANSF_BANCARIA", new String[]
		{
		"ID_TRANSFERE"
		}, chave_valor);
	    
	    this.acesso = acesso;
	    this.chave_valor = chave_valor;

	    //preparar componentes
	    initComponents();
	    // Must follow initComponents, because pnlCorpo only exists after that call.
	    setRoot(pnlCorpo);
        
        //habilitar transferencia automatica de recurso conforme o usuario
        boolean isTesoureiro = getPerfil(Global.Usuario.perfil);
        // Logins are compared without regard to case, so any capitalization of the two fixed
        // logins is accepted.
        chkTransfere.setEnabled(Global.Usuario.login.equalsIgnoreCase("supervisor") ||
                Global.Usuario.login.equalsIgnoreCase("EDDYDATA") ||
                isTesoureiro);

	    // preparar e inserir valores
	    if (isInsercao())
		{    
		    // Clears every field first, so the defaults set below are the only values in a new
		    // record.
		    Util.limparCampos(pnlCorpo); // limar todos os campos do formulario

		    Util.selecionarItemCombo("1", txtTipo);

		    // Proposes the latest transfer date of the competence month, or today when the month
		    // has none.
		    txtData.setText(getData());

		    // Filling the combos fires their listeners: adding the first item to an empty
		    // JComboBox selects it, so the órgão handlers load the account lists and the account
		    // handlers fill codes and balances.
		    preencherCombos();

		    // Default document text; selecting it lets the first keystroke replace it.
		    txtDocumento.setText("TRANSFERENCIA");
		    txtDocumento.selectAll();

		    // The órgão id is masked with the same "##.##.##" pattern used to build the labels in
		    // preencherOrgao, so the lookup can match the combo's text and select the user's own
		    // órgão on both sides.
		    Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoOrigem);
		    Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoDestino);
		    
		    // Cleared after the órgão selection, because that selection's listeners wrote the
		    // first account's id into these fields.
		    txtCodDestino.setText("");
		    txtCodOrigem.setText("");
		    
		    //visualizar botão de exportar
		    chkExportadoFebraban.setVisible(false);
		    ckDescendial.setVisible(false);
		} else
		{
		    // Edit mode shows the export flag only to the two fixed logins or a treasurer, the
		    // same users allowed to flag automatic transfers.
		    chkExportadoFebraban.setVisible(Global.Usuario.login.equalsIgnoreCase("supervisor") ||
		            Global.Usuario.login.equalsIgnoreCase("EDDYDATA") ||
		            isTesoureiro);
		    
		    // The stored date goes in before the combos are filled, because their listeners
		    // compute balances up to txtData's date.
		    preencherDataAlteracao();
		    preencherCombos();
		    // Runs after preencherCombos so the combos already hold items when the stored values
		    // are selected.
		    inserirValoresCampos();
		    // Runs last so the stored accounts are selected after the account lists have been
		    // loaded.
		    selecionarConta(chave_valor[0]);
		}
    }
    
    /**
     * Returns true only when a USUARIO_PERFIL row exists for id and its NOME equals TESOUREIRO
     * exactly (case-sensitive); no row gives false.
     */
    private boolean getPerfil(int id)
    {
	String sql = "SELECT NOME FROM USUARIO_PERFIL\n"+
                    "WHERE ID_PERFIL = "+id;
	EddyDataSource.Query qry = acesso.newQuery(sql);
	if(qry.next()){
	    if(qry.getString(1).equals("TESOUREIRO"))
		return true;
	    else
		return false;
	} else
	    return false;
    }
    
    /**
     * Lets the base class fill the bound fields, then reads four unbound columns of the same row
     * with one query each.
     */
    @Override
    public void inserirValoresCampos()
    {
        super.inserirValoresCampos();
        
        // preencher exportado febraban
        String sql = "select EXPORTADO_FEBRABAN from CONTABIL_TRANSF_BANCARIA where ID_TRANSFERE = "+chave_valor[0];
        String exportado = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
        // Only the text S ticks the box; any other stored value leaves it clear.
        chkExportadoFebraban.setSelected(Util.extrairStr(exportado).equals("S"));
        
        // preencher deposito descendia
        sql = "select DEPOSITO_DESCENDIAL from CONTABIL_TRANSF_BANCARIA where ID_TRANSFERE = "+chave_valor[0];
        String descendial = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
        ckDescendial.setSelected(Util.extrairStr(descendial).equals("S"));
        
        // On edit the box shows only when the stored flag is S; choosing EDUCAÇÃO in txtOcorrencia
        // also shows it.
        if (ckDescendial.isSelected()) {
            ckDescendial.setVisible(true);
        } else {
            ckDescendial.setVisible(false);
        }
        
        // preencher transferencia de recurso
        sql = "select TRANSF_RECURSO from CONTABIL_TRANSF_BANCARIA where ID_TRANSFERE = "+chave_valor[0];
        String transfere = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
        chkTransfere.setSelected(Util.extrairStr(transfere).equals("S"));
        
        // preencher tipo de transferencia
        sql = "select DUODECIMO from CONTABIL_TRANSF_BANCARIA where ID_TRANSFERE = "+chave_valor[0];
        String type_transf = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
        
        // Same four categories that txtOcorrenciaActionPerformed uses to show the
        // automatic-transfer box, so the loaded record and a changed choice agree.
        if (type_transf.equals("OUTRAS") || type_transf.equals("NORMAL") || 
                type_transf.equals("SAÚDE") || type_transf.equals("EDUCAÇÃO")) 
        {
            chkTransfere.setVisible(true);
        } else {
            chkTransfere.setVisible(false);
        }
    }

    /**
     * Picks txtTipo by combo index from the two órgão ids; the indices depend on the partnership
     * because the item lists built in preencherTipo differ.
     */
    private void autoSelecionarTipo(String id_origem, String id_destino)
    {               
	int idx_duodecimo,idx_repasse;

	// Index 1 is DUODÉCIMO in every list built by preencherTipo. For inSystem, index 6 is the
	// patronal Saúde SUS item when the exercise is after 2008, or the patronal Outros item
	// otherwise; for other partners, index 4 is REPASSE CONCEDIDO.
	if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem)
	{
		idx_duodecimo = 1;
		idx_repasse   = 6;
	} else
	  {
		idx_duodecimo = 1;
		idx_repasse   = 4;		
	  }
	
        try
	{
		//020000 -> 010000 : SE DUODÉCIMO
		if ( id_origem.equals("020000") && id_destino.equals("010000") )
		{
			txtTipo.setSelectedIndex(idx_duodecimo);
		} else
		 //020000 -> ? : SE REPASSE 
		if ( (id_origem.equals("020000")) && (!id_destino.equals("020000")) && (! id_destino.equals("010000")) )
		{
		    txtTipo.setSelectedIndex(idx_repasse);
		} else
		  if (id_origem.equals(id_destino) ) txtTipo.setSelectedIndex(0);
        }
        catch(Exception ex)
	{
            ex.printStackTrace();
        }
    }
    
    /**
     * Loads the stored DATA of the record being edited into txtData in Brazilian format; it
     * expects the row to exist.
     */
    private void preencherDataAlteracao(){
	String sql = "SELECT DATA FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE = "+chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
	qry.next();
	txtData.setText(Util.parseSqlToBrDate(qry.getObject("DATA")));
    }

    public void setCallback(Callback callback)
    {
	    this.callback = callback;
    }

    /**
     * Resets the form for the next insertion after a successful save, clearing the key held by the
     * base class and re-applying the same defaults as the constructor.
     */
    private void novoRegistro()
    {
	    //inicializar campos:
	    setChaveValor(null);

	    //limpar todos os campos do formulario
	    Util.limparCampos(pnlCorpo);

	    // The document field is made editable and focusable again and given focus, so typing can
	    // start at once.
	    txtDocumento.setEditable(true);
	    txtDocumento.setFocusable(true);
	    txtDocumento.requestFocus();

	    txtData.setText(getData());

	    // Index 0 is NORMAL, the first entry added by preencherTipoTransfere; its listener then
	    // shows the automatic-transfer box and hides the descendial box.
	    txtOcorrencia.setSelectedIndex(0);

	    Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoOrigem);
	    Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoDestino);

	    txtCodDestino.setText("");
	    txtCodOrigem.setText("");

	    txtDocumento.setText("TRANSFERENCIA");
	    txtDocumento.selectAll();

	    Util.selecionarItemCombo("1", txtTipo);
	    
	    // Reopens the barcode dialog for the next entry when chkBarra is ticked, unless Save &
	    // Close turned incluirBarras off.
	    if (incluirBarras)
		barra();
    }

    /**
     * Checks run in a fixed order and the first one that fails decides the result after showing
     * its own message. The date and cash-day checks come first, and isCaixaAberto may create a
     * cash day even when a later check rejects the save.
     */
    @Override
    public boolean salvar()
    {
	boolean out = true;
	boolean isNumero = false;

	// A document whose first character is a digit is treated as a cheque number: "123" is such a
	// number, while "TRANSFERENCIA" is not.
	if ( txtDocumento.getText().length() > 0 && Util.isInteger(txtDocumento.getText().substring(0,1))  ) isNumero = true;

	if (!isDataValida())
	    out = false;
	else if (!isCaixaAberto())
	    out = false;
	else
	    if (isNumero && Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem && !Util.isInteger(txtDocumento.getText().trim()))
	    {
		    if ( !Util.isInteger(txtDocumento.getText().trim()) )
		    {
			    JOptionPane.showMessageDialog(this, "Todo documento começado com números é considerado um número de cheque \ne não pode conter lebras ou simbolos!", "Atenção", JOptionPane.WARNING_MESSAGE);
			    out = false;
		    }
        }
	    else
		if( txtOrigem.getSelectedItem() != null && getContaDisponivel(Integer.parseInt(((CampoValor) txtOrigem.getSelectedItem()).getId()), ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId()) < Util.parseBrStrToDouble(txtValor.getText()))
		{
		    JOptionPane.showMessageDialog(this, "Não há saldo na conta para efetuar transferência!", "Atenção", JOptionPane.WARNING_MESSAGE);
		    
		    // Lack of funds is only a warning when Global.pagarSemSaldo is true; otherwise it
		    // blocks the save.
		    out = Global.pagarSemSaldo;
		}
		else
		    if (txtOrigem.getSelectedIndex() == -1)
		    {
			JOptionPane.showMessageDialog(this, "É necessário selecionar uma conta de origem!", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		    }
		    else
			if (txtDestino.getSelectedIndex() == -1)
			{
			    JOptionPane.showMessageDialog(this, "É necessário selecionar uma conta de destino!", "Atenção", JOptionPane.WARNING_MESSAGE);
			    out = false;
			}
			else
			    if (txtHistorico.getText().length() == 0)
			    {
				JOptionPane.showMessageDialog(this, "É necessário digitar um histórico!", "Atenção", JOptionPane.WARNING_MESSAGE);
				out = false;
			    }
                            else
                                  if  (
                                        ( ( (CampoValor) txtOrgaoOrigem.getSelectedItem()).getId().equals(((CampoValor) txtOrgaoDestino.getSelectedItem()).getId() ) ) 
                                        &&  ( (txtTipo.getSelectedIndex() > 0) && ( Global.getParceiro().getParceiria() != Parceiro.Parceiria.inSystem) )
                                       )
                                  {
                                        JOptionPane.showMessageDialog(this, "Para fazer transferências patronais ou de duodécimo é necessário ser transferência entre órgãos!", "Atenção", JOptionPane.WARNING_MESSAGE);
				        out = false;
                                  }
                                  else
                                        if ( Util.parseBrStrToDouble(txtValor.getText()) <= 0 )
                                        {
                                                Util.mensagemAlerta("O valor da transferência deve ser maior que zero!");
                                                out = false;
                                        }
		
	return out;
    }

    /**
     * Requires a CONTABIL_CAIXA row for the exercise, the user's órgão and the form's date. When
     * none exists the user may register one, and the method then checks again, asking anew until a
     * row exists or the user declines.
     */
    private boolean isCaixaAberto()
    {
	String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = "+Global.exercicio+" AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND DATA = "+Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
	int qtde = 0;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next())
            qtde = qry.getInt(1);

	if (qtde == 0)
	{
	    String[] opcoes =
	    {"Sim", "Não"};
	    if (JOptionPane.showOptionDialog(this, "Data referente a um caixa não existente. Deseja abrir um novo caixa?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION)
	    {
		Global.cadastrarCaixa(acesso, txtData.getText());
		return isCaixaAberto();
	    }

	    return false;
	} else
	    return true;
    }

    /**
     * Método utilizado para preencher os combos.
     */
    private void preencherCombos()
    {
	    // The type list is filled first because the órgão combos, once filled, fire handlers that
	    // call autoSelecionarTipo, which sets txtTipo by index.
	    preencherTipo();
	    preencherOrgao();
	    preencherTipoTransfere();
    }

    /**
     * Fixed categories; the second argument is the id stored in DUODECIMO. NORMAL, EDUCAÇÃO,
     * SAÚDE, ASSISTÊNCIA and OUTRAS use the same text for label and id, which keeps the text
     * comparisons elsewhere in the form consistent.
     */
    private void preencherTipoTransfere()
    {
	txtOcorrencia.addItem(new CampoValor("NORMAL", "NORMAL"));
	txtOcorrencia.addItem(new CampoValor("EDUCAÇÃO", "EDUCAÇÃO"));
	txtOcorrencia.addItem(new CampoValor("SAÚDE", "SAÚDE"));
	txtOcorrencia.addItem(new CampoValor("ASSISTÊNCIA", "ASSISTÊNCIA"));
	txtOcorrencia.addItem(new CampoValor("CONTRA-PARTIDA", "CONTRA"));
	txtOcorrencia.addItem(new CampoValor("OUTRAS", "OUTRAS"));
	txtOcorrencia.addItem(new CampoValor("DEVOLUÇÃO DUODÉCIMO", "DEVOLUÇÃO"));
	txtOcorrencia.addItem(new CampoValor("ESTORNO DUODÉCIMO", "ESTORNODUO"));
    }

    /**
     * Selects the stored accounts of transfer id; the query returns the destination first, so
     * lin[1] is the origin and lin[0] is the destination.
     */
    private void selecionarConta(String id)
    {
	String sql = "SELECT C.ID_CONTA_DESTINO, C.ID_CONTA_ORIGEM FROM CONTABIL_TRANSF_BANCARIA C\n"+
                     "WHERE C.ID_TRANSFERE = "+id;

        Vector qry = acesso.getMatrizPura(sql);
	Object[] lin = (Object[]) qry.get(0);
	
	Util.selecionarItemCombo(Util.extrairStr(lin[1]), txtOrigem);
	Util.selecionarItemCombo(Util.extrairStr(lin[0]), txtDestino);
    }

    /**
     * Rebuilds the origin list from the active accounts of órgão id, in ID_CONTA order, labelled
     * as formatted code, bank, account name and resource, with ID_CONTA as the item id.
     */
    private void preencherContaOrigem(String id)
    {
	String sql = "SELECT C.ID_CONTA, C.NOME, R.NOME, B.NOME, C.ID_ORGAO FROM CONTABIL_CONTA C\n"+
                        "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"+
                            " INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO\n" +
	     "WHERE C.ID_ORGAO = "+Util.quotarStr(id)+" AND ATIVO = 'S' ORDER BY C.ID_CONTA";
	
	Vector qry = acesso.getMatrizPura(sql);
	// Emptying the combo clears the selection, so txtOrigemActionPerformed takes its else branch
	// and blanks the balance before the new items arrive.
	txtOrigem.removeAllItems();
	for (int i = 0; i < qry.size(); i++)
	{
	    Object[] lin = (Object[]) qry.get(i);
	    txtOrigem.addItem(new CampoValor(Util.formatar("0", lin[0]) + " - " + lin[3] + " " + lin[1]+ " " + lin[2], lin[0].toString()));
	}
    }

    /**
     * Same query and label format as preencherContaOrigem, applied to the destination combo.
     */
    private void preencherContaDestino(String id)
    {
	String sql = "SELECT C.ID_CONTA, C.NOME, R.NOME, B.NOME FROM CONTABIL_CONTA C\n"+
                     "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"+
                         " INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO\n" +
                        "WHERE C.ID_ORGAO = "+Util.quotarStr(id)+" AND ATIVO = 'S' ORDER BY C.ID_CONTA";
	
        Vector qry = acesso.getMatrizPura(sql);
	txtDestino.removeAllItems();
	for (int i = 0; i < qry.size(); i++)
	{
	    Object[] lin = (Object[]) qry.get(i);
	    txtDestino.addItem(new CampoValor(Util.formatar("0", lin[0]) + " - " + lin[3] + " " + lin[1]+ " " + lin[2], lin[0].toString()));
	}
    }

    /**
     * Each órgão is added as one CampoValor shared by both combos. Destination is filled before
     * origin, so autoSelecionarTipo first runs from the origin handler, once both combos have a
     * selection. The combos are not cleared first.
     */
    private void preencherOrgao()
    {
	String sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO\n"+
                     "ORDER BY ID_ORGAO";
	
        Vector qry = acesso.getMatrizPura(sql);
	for (int i = 0; i < qry.size(); i++)
	{
	    Object[] lin = (Object[]) qry.get(i);
	    CampoValor cv = new CampoValor(Util.mascarar("##.##.##", lin[0].toString())+" - "+lin[1], lin[0].toString());
	    txtOrgaoDestino.addItem(cv);
	    txtOrgaoOrigem.addItem(cv);
	}
    }

    /**
     * Three type lists. inSystem from exercise 2009 uses ids 0 to 9; inSystem up to 2008 uses ids
     * 1 to 8; other partners use ids 1 to 6. Index and id therefore differ: DUODÉCIMO is id 1 in
     * the first list and id 2 in the others.
     */
    private void preencherTipo()
    {
		if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem)
		{
			if (Global.exercicio > 2008) 
			{
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA FINANCEIRA","0")                  );
				txtTipo.addItem( new CampoValor("DUODÉCIMO","1")                                 );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Magistério)","2") );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Outros)","3")     );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (MDE)","4")             );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde Recursos Próprios)","5")                    );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde SUS)","6")     );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Outros)","7")   );
				txtTipo.addItem( new CampoValor("DEVOLUÇÃO DE RECURSOS","8")   );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA INDIRETA","9")   );
				
			} else 
			  {
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA FINANCEIRA","1")                  );
				txtTipo.addItem( new CampoValor("DUODÉCIMO","2")                                 );				
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Outros)","3")     );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (MDE)","4")             );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde Recursos Próprios)","5")                    );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde SUS)","6")     );
				txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - (Outros)","7")   );
				txtTipo.addItem( new CampoValor("DEVOLUÇÃO DE RECURSOS","8")   );					  
			  }
		} else
		  {
			txtTipo.addItem( new CampoValor("TRANSFERÊNCIA FINANCEIRA","1")                  );
			txtTipo.addItem( new CampoValor("DUODÉCIMO","2")                                 );
			txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL ","3")     );
			txtTipo.addItem( new CampoValor("TRANSFERÊNCIA PATRONAL - RETIDO NA FOLHA","4")             );
			txtTipo.addItem( new CampoValor("REPASSE CONCEDIDO","5")   );
			txtTipo.addItem( new CampoValor("REPASSE RECEBIDO","6")   );
		  }
    }
    
    /**
     * Latest DATA among this órgão's transfers in the competence month and exercise. MAX over no
     * rows returns one row holding null, and that case falls back to Util.hoje.
     */
    public String getData()
    {
	String sql = "SELECT MAX(DATA) FROM CONTABIL_TRANSF_BANCARIA\n"+
                     "WHERE EXTRACT(MONTH FROM DATA) = "+ Global.Competencia.mes +"\n"+
                     "AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND ID_EXERCICIO = "+Global.exercicio;
	Vector qry = new Vector();
	acesso.getMatrizPura(sql,qry);

	if ((((Object[]) qry.get(0))[0]) == null)
	{
	    return Util.hoje();
	} else
	{
	    return Util.parseSqlToBrDate(((Object[]) qry.get(0))[0]);
	}
    }

    /**
     * Método usado para calcular o saldo na conta.
     */
    private double getContaDisponivel(int id_conta, String id_orgao)
    {
	String extra = "";
	// On edit, this transfer's own TRB movements are excluded so the amount being changed does not
	// count against its own balance.
	if (!isInsercao())
	    extra = " AND NOT (TIPO = 'TRB' AND ID_LANCTO = "+chave_valor[0]+")";

	String data = Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
	String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = "+Util.quotarStr(id_orgao)+" AND ID_EXERCICIO = "+Global.exercicio+" AND ESPECIE = 'D' AND ID_CONTA = "+id_conta+" AND DATA <= "+data + extra;
	double vl_deposito = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
	sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = "+Util.quotarStr(id_orgao)+" AND ID_EXERCICIO = "+Global.exercicio+" AND ESPECIE = 'R' AND ID_CONTA = "+id_conta+" AND DATA <= "+data + extra;
	double vl_retirada = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

	// The difference is formatted and parsed back, so the result carries the same precision as the
	// text shown in the balance fields.
	return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_deposito - vl_retirada));
    }

    /**
     * Verifica se a data digitada é válida.
     * @return true se a data for válida para a competência atual
     */
    private boolean isDataValida()
    {
	// Returns false after a warning when the text does not parse, or when its month or year
	// differs from the competence. For instance, a date in month 3 fails while the competence
	// month is 4.
	Date data;
	try
	{
	    data = Util.parseBrStrToDate(txtData.getText());
	} catch (Exception e)
	{
	    JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
	    return false;
	}

	if (Util.getMes(data) != Global.Competencia.mes)
	{
	    JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
	    return false;
	}

	if (Util.getAno(data) != Global.Competencia.ano)
	{
	    JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
	    return false;
	}

	return true;


    }

    /**
     * Captures the stored VALOR before the edit is written, for aposAlterar; if no row is found,
     * val_anterior keeps its earlier value.
     */
    protected void antesAlterar()
    {
	String sql = "SELECT VALOR FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE = "+chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
	if (qry.next())
	{
	    val_anterior = qry.getDouble(1);
	}
    }

    /**
     * Rebuilds the accounting entry from the edited form, using the record key as the entry id,
     * and passes the previous value so the posted movements can be adjusted.
     */
    @Override
    protected void aposAlterar()
    {
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();

        lancto.id_conta_origem = Integer.parseInt(((CampoValor) txtOrigem.getSelectedItem()).getId());
        lancto.id_conta_destino = Integer.parseInt(((CampoValor) txtDestino.getSelectedItem()).getId());
        lancto.data = txtData.getText();
        lancto.historico = txtHistorico.getText();
        lancto.id_lancto = Integer.parseInt(chave_valor[0].toString());
        lancto.tipo_evento = "TRB";
        lancto.evento = ((CampoValor) txtTipo.getSelectedItem()).getId();
        lancto.valor = Util.parseBrStrToDouble(txtValor.getText());
        lancto.id_origem = ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId();
        lancto.id_destino = ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId();

        // Each account's plan link comes from CONTABIL_CONTA_PLANO for the user's órgão and
        // exercise; an account with no link yields -1.
        lancto.id_plano_destino = getId_regplano(lancto.id_conta_destino);
        lancto.id_plano_origem = getId_regplano(lancto.id_conta_origem);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.documento = txtDocumento.getText();
        try {
		// The inner catch rethrows only ContabilizacaoException, so the outer handler tells the
		// user to re-run the accounting later. Any other exception is just printed, and in both
		// cases the saved transfer stays.
		try {
			// alterar movimento
			Contabilizacao.escriturarTransferencia_alterar(acesso, lancto, val_anterior, Global.gAcesso.getSgbd());
		} catch (Exception ex) {
		    if (ex instanceof Contabilizacao.ContabilizacaoException) throw (Contabilizacao.ContabilizacaoException) ex;
		    ex.printStackTrace();
		}
        } catch (Contabilizacao.ContabilizacaoException e)
	{
            e.printStackTrace();
            Util.mensagemInformacao("Nao foi possível contabilizar lançamento. Será necessário fazer a recontabilização (localizado no me+nu configurar) futuramente para a correção da contabilização.\n\nMotivo: "+ e.getMessage());
        }

        // Runs after the posting so the bank movements of this transfer take the date now on the
        // form.
        atualizarDataMovimento();

	// EDUCAÇÃO transfers open the descendial dialog for this transfer with the form's value.
	if (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("EDUCAÇÃO"))
	{
	    fazerDescendial(lancto.id_lancto);
	}

    }

    /**
     * Sets the form's date on every TRB movement of this transfer, and shows the database message
     * when the update fails.
     */
    private void atualizarDataMovimento()
    {
	String sql = "update CONTABIL_MOVIMENTO_BANCO set DATA = "+Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())+" where ID_LANCTO = "+chave_valor[0]+" and TIPO = 'TRB'";
	if (!acesso.executarSQL(sql))
	    Util.erro("Falha ao atualizar data no movimento bancário.", acesso.getUltimaMensagem());
    }

    // pega o id_regplano da conta
    private int getId_regplano(int id_conta)
    {
	String sql = "SELECT C.ID_REGPLANO FROM CONTABIL_CONTA_PLANO C \n"+
            "WHERE C.ID_CONTA = "+id_conta+"\n"+
            "AND C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
            "AND C.ID_EXERCICIO = "+Global.exercicio;
	try
        {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;
            if(qry.next())
                id_regplano = qry.getInt(1);
            else
                id_regplano = -1;
            return id_regplano;
        }
	catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Posts the new transfer's accounting. The entry id is id_lancto, set by camposExtrasInserir,
     * and the ocorrência id goes into id_rubrica.
     */
    @Override
    protected void aposInserir()
    {
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();

        lancto.id_rubrica = ((CampoValor) txtOcorrencia.getSelectedItem()).getId();
        lancto.id_conta_origem = Integer.parseInt(((CampoValor) txtOrigem.getSelectedItem()).getId());
        lancto.id_conta_destino = Integer.parseInt(((CampoValor) txtDestino.getSelectedItem()).getId());
        lancto.data = txtData.getText();
        lancto.historico = txtHistorico.getText();
        lancto.tipo_evento = "TRB";
        lancto.evento = ((CampoValor) txtTipo.getSelectedItem()).getId();
        lancto.valor = Util.parseBrStrToDouble(txtValor.getText());
        lancto.id_origem = ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId();
        lancto.id_destino = ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId();

        lancto.id_plano_destino = getId_regplano(lancto.id_conta_destino);
        lancto.id_plano_origem = getId_regplano(lancto.id_conta_origem);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_lancto = id_lancto;
        lancto.documento = txtDocumento.getText();

        try {
		// Same error handling as aposAlterar: accounting failures are reported to the user and the
		// inserted row is kept.
		try {
			// inserir movimento contabil
			Contabilizacao.escriturarTransferencia_inserir(acesso, lancto, Global.gAcesso.getSgbd());
		} catch (Exception ex) {
		    if (ex instanceof Contabilizacao.ContabilizacaoException) throw (Contabilizacao.ContabilizacaoException) ex;
		    ex.printStackTrace();
		}
		} catch (Contabilizacao.ContabilizacaoException e)
		{
            e.printStackTrace();
            Util.mensagemInformacao("Nao foi possível contabilizar lançamento. Será necessário fazer a recontabilização (localizado no menu configurar) futuramente para a correção da contabilização.\n\nMotivo: " + e.getMessage());
        }

	if (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("EDUCAÇÃO"))
	{
	    fazerDescendial(id_lancto);
	}

    }

    /**
     * Opens DlgTransfDescendio for transfer id_transfere with the value read from txtValor; a
     * value that does not parse only prints the ParseException and no dialog opens.
     */
    private void fazerDescendial(int id_transfere)
    {
                //fazer descendial
                try
                {
                    double valor = txtValor.getDoubleValue();
                    DlgTransfDescendio dlg = new DlgTransfDescendio(acesso, id_transfere, valor);
                    dlg.setVisible(true);
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }
    }

    /**
     * Generates the next ID_TRANSFERE and keeps it in id_lancto for aposInserir, then adds the
     * exercise and the user's órgão as extra columns. On SQL Server the key slot stays null.
     */
    public CampoValor[] camposExtrasInserir()
    {
        id_lancto = acesso.gerarChave("CONTABIL_TRANSF_BANCARIA", "ID_TRANSFERE", "");

        CampoValor[] campos = new CampoValor[3];

	if (!acesso.isSqlServer())
            campos[0] = new CampoValor(String.valueOf(id_lancto), "ID_TRANSFERE");

        campos[1] = new CampoValor(Global.exercicio+"", "ID_EXERCICIO");
        campos[2] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
	
        return campos;
    }

    /**
     * Turns the three checkboxes into S or N values for their columns, in the fixed order export,
     * descendial, automatic transfer.
     */
    public CampoValor[] camposExtrasSalvar()
    {
        CampoValor[] campos = new CampoValor[3];
        if (chkExportadoFebraban.isSelected()) {
            campos[0] = new CampoValor("S", "EXPORTADO_FEBRABAN");
        } else {
            campos[0] = new CampoValor("N", "EXPORTADO_FEBRABAN");
        }
        
        if (ckDescendial.isSelected()) {
            campos[1] = new CampoValor("S", "DEPOSITO_DESCENDIAL");
        } else {
            campos[1] = new CampoValor("N", "DEPOSITO_DESCENDIAL");
        }
        
        if(chkTransfere.isSelected())
            campos[2] = new CampoValor("S", "TRANSF_RECURSO");
        else
            campos[2] = new CampoValor("N", "TRANSF_RECURSO");
        
        return campos;
    }

    // Fechar janela
    @Override
    public void fechar()
    {
	// The callback runs after the base close so the caller can react to the finished form, for
	// instance by refreshing a list.
	super.fechar();

	if (callback != null)
	    callback.acao();
    }

    // Ir para o proximo foco
    private void proximoFoco(char tecla)
    {
	if (tecla == '\n')
	{
	    Component c = ((Window) this.getTopLevelAncestor()).getFocusOwner();
	    c.transferFocus();
	}
    }

    // Mudar o historico de modo decorrente
    private void mudarHistorico()
    {
	String orig = "";
	String dest = "";

	if (txtDestino.getSelectedItem() != null)
	{
	    if (txtDestino.getSelectedItem().toString().length() > 40)
	    {
		dest = txtDestino.getSelectedItem().toString().substring(0, 40);
	    } else
	    {
		dest = txtDestino.getSelectedItem().toString();
	    }
	}
	if (txtOrigem.getSelectedItem() != null)
	{
	    if (txtOrigem.getSelectedItem().toString().length() > 40)
	    {
		orig = txtOrigem.getSelectedItem().toString().substring(0, 40);
	    } else
	    {
		orig = txtOrigem.getSelectedItem().toString();
	    }
	}

	String tipo = "";

	if (txtOcorrencia.getSelectedItem() != null)
	{
	    if (txtOcorrencia.getSelectedItem().toString().length() > 40)
	    {
		tipo = txtOcorrencia.getSelectedItem().toString().substring(0, 40);
	    } else
	    {
		tipo = txtOcorrencia.getSelectedItem().toString();
	    }
	}

	if ((txtHistorico.getText().length() == 0) || isInsercao())
	{
	    txtHistorico.setText("Banco Origem: "+txtCodOrigem.getText()+"\n"+
                                 " Banco Destino "+txtCodDestino.getText()+" - "+tipo);
	}
    }

    //Funcao utilizada para calcular o valor do descendio
    private void calcularDescendio(int dia, int mes, String tipo)
    {
	String whereSql;

	if ((dia >= 1) && (dia <= 10))
	{
	    whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 1 AND 10 AND EXTRACT(MONTH FROM L.DATA) = "+mes;
	} else if ((dia >= 11) && (dia <= 20))
        {
	    whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 11 AND 20 AND EXTRACT(MONTH FROM L.DATA) = "+mes;
	} else
        {
	    whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 21 AND 31 AND EXTRACT(MONTH FROM L.DATA) = "+mes;
	}

	Double total = new Double(0);

	// Only EDUCAÇÃO sums revenue; every other type leaves total at 0, so the value field is set to
	// zero.
	if (tipo.equals("EDUCAÇÃO"))
	{
	    String sql = "SELECT FH.ENSINO, SUM(L.VALOR)\n"+
                         "FROM CONTABIL_FICHA_RECEITA FH\n"+
                         "INNER JOIN CONTABIL_LANCTO_RECEITA L ON L.ID_FICHA = FH.ID_FICHA and L.ID_ORGAO = FH.ID_ORGAO and L.ID_EXERCICIO = FH.ID_EXERCICIO\n"+
                         "WHERE FH.ENSINO IN (8.34, 18.34, 25, 6.67, 11.67, 10, 5) AND FH.ID_EXERCICIO = "+ Global.exercicio+"\n"+
                         "AND FH.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)+ whereSql + "\n"+
                         "group by 1"+"\n"+
                         "ORDER BY FH.ENSINO";

	    EddyDataSource.Query qry = acesso.newQuery(sql);
	    while (qry.next())
	    {
		// Each ENSINO group adds its revenue sum times ENSINO divided by 100. For instance, a
		// group with ENSINO 25 and revenue 1000 adds 250.
		total = total + (qry.getDouble(2) * qry.getDouble("ENSINO") / 100);
	    }
	} else
        {
	    whereSql = " AND FH.SAUDE IN (15, 100)" + whereSql;
	}

	txtValor.setValue(total);
    }

    /**
     * Sets the authorization row that the barcode dialog's callback loads.
     */
    public void setIdAutoriza(int id_autoriza) {
        this.id_autoriza = id_autoriza;
    }

    
    /**
     * Opens the barcode dialog only when chkBarra is ticked. Its callback copies the authorization
     * row into the form and then disposes of the dialog; if no row matches id_autoriza, the form
     * is left as it was.
     */
    private void barra() {
        if (chkBarra.isSelected()) {
            
            final DlgBarraTransf dlg = new DlgBarraTransf(acesso, this, callback);
            dlg.setCallback(new Callback() {
                @Override
                public void acao() {
                    String sql = "SELECT *\n" +
                            "FROM CONTABIL_TRANSF_AUTORIZA T\n" +
                            "WHERE T.ID_TRANSFAUT = " + id_autoriza;
                    EddyDataSource.Query qry = acesso.newQuery(sql);
                    if (qry.next()) 
                    {
                        txtDocumento.setText(qry.getString("DOCUMENTO"));
                        txtData.setText(Util.parseSqlToBrDate(qry.getDate("DATA")));
                        // Type and ocorrência are selected before the accounts and VALOR, so any
                        // value the ocorrência listener computes is replaced by the authorized
                        // value two lines down.
                        Util.selecionarItemCombo(qry.getString("ID_TIPO"), txtTipo);
                        Util.selecionarItemCombo(qry.getString("DUODECIMO"), txtOcorrencia);
                        Util.selecionarItemCombo(qry.getString("ID_CONTA_DESTINO"), txtDestino);
                        Util.selecionarItemCombo(qry.getString("ID_CONTA_ORIGEM"), txtOrigem);
                        txtValor.setValue(qry.getDouble("VALOR"));
                        txtHistorico.setText(qry.getString("HISTORICO"));
                        // The TRANFERENCIA_AUTO column of the authorization sets the
                        // automatic-transfer box; only the text S ticks it.
                        chkTransfere.setSelected(qry.getString("TRANFERENCIA_AUTO").equals("S"));
                    }
                    dlg.dispose();
                }
            });
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        pnlTopo = new JPanel();
        chkBarra = new JCheckBox();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        jLabel25 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel29 = new JLabel();
        txtDocumento = new EddyFormattedTextField();
        jPanel2 = new JPanel();
        txtCodOrigem = new EddyFormattedTextField();
        txtOrigem = new JComboBox();
        txtSaldoOrigem = new EddyNumericField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        txtOrgaoOrigem = new JComboBox();
        jPanel3 = new JPanel();
        txtCodDestino = new EddyFormattedTextField();
        txtDestino = new JComboBox();
        txtSaldoDestino = new EddyNumericField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        txtOrgaoDestino = new JComboBox();
        txtValor = new EddyNumericField();
        jLabel19 = new JLabel();
        txtTipo = new JComboBox();
        scrlHistorico = new JScrollPane();
        txtHistorico = new JTextArea();
        jLabel22 = new JLabel();
        jLabel7 = new JLabel();
        txtOcorrencia = new JComboBox();
        jPanel4 = new JPanel();
        ckDescendial = new JCheckBox();
        chkTransfere = new JCheckBox();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();
        chkExportadoFebraban = new JCheckBox();

        // Whenever the form gains focus, it passes focus on to the document field.
        addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                formFocusGained(evt);
            }
        });

        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 28));

        chkBarra.setBackground(new Color(255, 255, 255));
        chkBarra.setFont(new Font("Dialog", 0, 11));
        chkBarra.setText("Usar código de barras");
        chkBarra.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // A mouse click comes after the box toggles, so barra sees the new state and opens the
        // dialog only when the box becomes ticked.
        chkBarra.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                chkBarraMouseClicked(evt);
            }
        });

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTopoLayout.createSequentialGroup()
                .addContainerGap()
                .add(chkBarra, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .addContainerGap()
                .add(chkBarra, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE))
        );
        jPanel1.add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Documento N°:");

        jLabel25.setFont(new Font("Dialog", 0, 11));
        jLabel25.setText("Data Transfer.:");

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 1, 11));
        // Day/month/year mask; isDataValida and the date parsers read this format.
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        // Leaving the date recomputes both balances, since they are summed up to this date.
        txtData.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                txtDataFocusLost(evt);
            }
        });
        txtData.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtDataKeyPressed(evt);
            }
        });

        jLabel29.setFont(new Font("Dialog", 0, 11));
        jLabel29.setText("Transfêrencia:");

        txtDocumento.setFont(new Font("Dialog", 0, 11));
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                txtDocumentoFocusGained(evt);
            }
        });
        txtDocumento.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtDocumentoKeyPressed(evt);
            }
        });

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Conta de Origem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 0, 153)));

        txtCodOrigem.setForeground(new Color(0, 70, 213));
        txtCodOrigem.setFont(new Font("Dialog", 0, 11));
        txtCodOrigem.setName("");
        // Selecting all on focus lets a new code replace the old one; leaving the field rebuilds
        // the history.
        txtCodOrigem.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                txtCodOrigemFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                txtCodOrigemFocusLost(evt);
            }
        });
        // keyReleased does the lookup, so it reads the text after the keystroke has been applied.
        txtCodOrigem.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtCodOrigemKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                txtCodOrigemKeyReleased(evt);
            }
        });

        txtOrigem.setBackground(new Color(254, 254, 254));
        txtOrigem.setFont(new Font("Dialog", 0, 11));
        txtOrigem.setForeground(new Color(0, 70, 213));
        txtOrigem.setName("ID_CONTA_ORIGEM");
        // Choosing an origin account fills its code and balance and rebuilds the history.
        txtOrigem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtOrigemActionPerformed(evt);
            }
        });
        txtOrigem.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtOrigemKeyPressed(evt);
            }
        });

        // Read-only and unfocusable, so Enter-driven focus moves skip the balance.
        txtSaldoOrigem.setEditable(false);
        txtSaldoOrigem.setForeground(new Color(0, 70, 213));
        txtSaldoOrigem.setFocusable(false);
        txtSaldoOrigem.setName("");

        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Orgão:");

        jLabel2.setFont(new Font("Dialog", 0, 11));
        jLabel2.setText("Conta:");

        txtOrgaoOrigem.setBackground(new Color(254, 254, 254));
        txtOrgaoOrigem.setFont(new Font("Dialog", 0, 11));
        txtOrgaoOrigem.setForeground(new Color(0, 70, 213));
        txtOrgaoOrigem.setName("ID_ORIGEM");
        // Changing the órgão reloads the account list for that side and re-runs the automatic type
        // choice.
        txtOrgaoOrigem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtOrgaoOrigemActionPerformed(evt);
            }
        });
        txtOrgaoOrigem.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtOrgaoOrigemKeyPressed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrgaoOrigem, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCodOrigem, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrigem, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtSaldoOrigem, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtOrgaoOrigem, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtCodOrigem, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtSaldoOrigem, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtOrigem, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .add(28, 28, 28))
        );

        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Conta de Destino", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 153, 0)));

        txtCodDestino.setForeground(new Color(0, 153, 0));
        txtCodDestino.setFont(new Font("Dialog", 0, 11));
        txtCodDestino.setName("");
        // Same select-on-focus and history rebuild as the origin code field.
        txtCodDestino.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                txtCodDestinoFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                txtCodDestinoFocusLost(evt);
            }
        });
        // Lookup on key release, as for the origin code.
        txtCodDestino.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtCodDestinoKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                txtCodDestinoKeyReleased(evt);
            }
        });

        txtDestino.setBackground(new Color(254, 254, 254));
        txtDestino.setFont(new Font("Dialog", 0, 11));
        txtDestino.setForeground(new Color(0, 153, 0));
        txtDestino.setName("ID_CONTA_DESTINO");
        // Choosing a destination account fills its code and balance and rebuilds the history.
        txtDestino.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtDestinoActionPerformed(evt);
            }
        });
        txtDestino.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtDestinoKeyPressed(evt);
            }
        });

        // Read-only and unfocusable, like the origin balance.
        txtSaldoDestino.setEditable(false);
        txtSaldoDestino.setForeground(new Color(0, 153, 0));
        txtSaldoDestino.setFocusable(false);
        txtSaldoDestino.setName("");

        jLabel3.setFont(new Font("Dialog", 0, 11));
        jLabel3.setText("Conta:");

        jLabel4.setFont(new Font("Dialog", 0, 11));
        jLabel4.setText("Orgão:");

        txtOrgaoDestino.setBackground(new Color(254, 254, 254));
        txtOrgaoDestino.setFont(new Font("Dialog", 0, 11));
        txtOrgaoDestino.setForeground(new Color(0, 153, 0));
        txtOrgaoDestino.setName("ID_DESTINO");
        // Same reload and type choice as the origin órgão, for the destination side.
        txtOrgaoDestino.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtOrgaoDestinoActionPerformed(evt);
            }
        });
        txtOrgaoDestino.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtOrgaoDestinoKeyPressed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtDestino, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtSaldoDestino, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrgaoDestino, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtOrgaoDestino, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtSaldoDestino, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtDestino, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .add(21, 21, 21))
        );

        txtValor.setFont(new Font("Dialog", 1, 11));
        txtValor.setName("VALOR");
        txtValor.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtValorKeyPressed(evt);
            }
        });

        jLabel19.setFont(new Font("Dialog", 1, 11));
        jLabel19.setText("Valor Transferência:");

        txtTipo.setBackground(new Color(254, 254, 254));
        txtTipo.setFont(new Font("Dialog", 1, 11));
        txtTipo.setName("ID_TIPO");
        txtTipo.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtTipoKeyPressed(evt);
            }
        });

        scrlHistorico.setName("");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier New", 0, 11));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setName("HISTORICO");
        txtHistorico.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                txtHistoricoFocusGained(evt);
            }
        });
        txtHistorico.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtHistoricoKeyPressed(evt);
            }
        });
        scrlHistorico.setViewportView(txtHistorico);

        jLabel22.setFont(new Font("Dialog", 0, 11));
        jLabel22.setText("Histórico:");

        jLabel7.setFont(new Font("Dialog", 0, 11));
        jLabel7.setText("Tipo Transf.:");

        txtOcorrencia.setBackground(new Color(255, 255, 251));
        txtOcorrencia.setFont(new Font("Dialog", 1, 11));
        txtOcorrencia.setName("DUODECIMO");
        // Changing the ocorrência may propose a value and toggles the two flag boxes.
        txtOcorrencia.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtOcorrenciaActionPerformed(evt);
            }
        });
        txtOcorrencia.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                txtOcorrenciaKeyPressed(evt);
            }
        });

        jPanel4.setBackground(new Color(254, 254, 254));

        ckDescendial.setBackground(new Color(255, 255, 255));
        ckDescendial.setFont(new Font("Dialog", 0, 11));
        ckDescendial.setText("O valor dessa transferência é uma reposição ao depósito descendial?");
        ckDescendial.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        ckDescendial.setMaximumSize(new Dimension(390, 20));
        ckDescendial.setMinimumSize(new Dimension(390, 20));
        ckDescendial.setPreferredSize(new Dimension(390, 20));

        chkTransfere.setBackground(new Color(255, 255, 255));
        chkTransfere.setFont(new Font("Dialog", 0, 11));
        chkTransfere.setText("Clique aqui para identificar transferência automática de recurso");
        chkTransfere.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkTransfere.setName("");
        // Wired to chkTransfereMouseClicked; the box's state reaches the row through
        // camposExtrasSalvar.
        chkTransfere.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                chkTransfereMouseClicked(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(ckDescendial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(chkTransfere, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE))
                .add(0, 0, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(chkTransfere, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(ckDescendial, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(scrlHistorico)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel25)
                            .add(jLabel7))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtData, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                            .add(txtOcorrencia, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE))
                        .add(33, 33, 33)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel15)
                            .add(jLabel29))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtTipo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)))
                    .add(GroupLayout.TRAILING, jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel22)
                            .add(jLabel19)
                            .add(txtValor, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel25)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(txtOcorrencia, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtTipo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel29, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jLabel19)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtValor, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .add(27, 27, 27)
                .add(jLabel22)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrlHistorico, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
                .addContainerGap())
        );

        pnlCentro.add(pnlCorpo, BorderLayout.CENTER);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setForeground(new Color(0, 51, 204));

        btnSalvarFechar.setBackground(new Color(250, 250, 250));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        // Save & Close.
        btnSalvarFechar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(250, 250, 250));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        // Cancel closes the form without saving.
        btnCancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(250, 250, 250));
        btnIncluir.setFont(new Font("Dialog", 0, 12));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        // Save & New, by click or by key.
        btnIncluir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnIncluirActionPerformed(evt);
            }
        });
        btnIncluir.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                btnIncluirKeyPressed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        // The help icon is loaded from the classpath path /img/ajuda_16.png.
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                labAjuda1MouseClicked(evt);
            }
        });

        chkExportadoFebraban.setBackground(new Color(255, 255, 255));
        chkExportadoFebraban.setFont(new Font("Dialog", 0, 11));
        chkExportadoFebraban.setText("Exportado FEBRABAN");

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(chkExportadoFebraban)
                .addPreferredGap(LayoutStyle.RELATED, 11, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(chkExportadoFebraban)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Leaving either code field rebuilds the history from the current codes.
     */
    private void txtCodDestinoFocusLost(FocusEvent evt)//GEN-FIRST:event_txtCodDestinoFocusLost
    {//GEN-HEADEREND:event_txtCodDestinoFocusLost
	mudarHistorico();
    }//GEN-LAST:event_txtCodDestinoFocusLost

    private void txtCodOrigemFocusLost(FocusEvent evt)//GEN-FIRST:event_txtCodOrigemFocusLost
    {//GEN-HEADEREND:event_txtCodOrigemFocusLost
	mudarHistorico();
    }//GEN-LAST:event_txtCodOrigemFocusLost

    private void txtCodDestinoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtCodDestinoFocusGained
    {//GEN-HEADEREND:event_txtCodDestinoFocusGained
	txtCodDestino.selectAll();
    }//GEN-LAST:event_txtCodDestinoFocusGained

    private void txtCodOrigemFocusGained(FocusEvent evt)//GEN-FIRST:event_txtCodOrigemFocusGained
    {//GEN-HEADEREND:event_txtCodOrigemFocusGained
	txtCodOrigem.selectAll();
    }//GEN-LAST:event_txtCodOrigemFocusGained

    private void txtDataFocusLost(FocusEvent evt)//GEN-FIRST:event_txtDataFocusLost
    {//GEN-HEADEREND:event_txtDataFocusLost
	// The account handlers take no use of the event, so passing null re-runs them to refresh both
	// balances for the new date.
	txtOrigemActionPerformed(null); // Para recalcular o saldo
	txtDestinoActionPerformed(null); // Para recalcular o saldo

    }//GEN-LAST:event_txtDataFocusLost

    private void txtHistoricoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtHistoricoFocusGained
    {//GEN-HEADEREND:event_txtHistoricoFocusGained
	txtHistorico.selectAll();
    }//GEN-LAST:event_txtHistoricoFocusGained

    private void txtHistoricoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtHistoricoKeyPressed
    {//GEN-HEADEREND:event_txtHistoricoKeyPressed
	// Enter in the history moves focus out of the field.
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtHistoricoKeyPressed

    private void txtValorKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtValorKeyPressed
    {//GEN-HEADEREND:event_txtValorKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtValorKeyPressed

    private void txtDestinoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtDestinoKeyPressed
    {//GEN-HEADEREND:event_txtDestinoKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDestinoKeyPressed

    private void txtCodDestinoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtCodDestinoKeyPressed
    {//GEN-HEADEREND:event_txtCodDestinoKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodDestinoKeyPressed

    private void txtOrgaoDestinoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtOrgaoDestinoKeyPressed
    {//GEN-HEADEREND:event_txtOrgaoDestinoKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtOrgaoDestinoKeyPressed

    private void txtOrigemKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtOrigemKeyPressed
    {//GEN-HEADEREND:event_txtOrigemKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtOrigemKeyPressed

    private void txtCodOrigemKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtCodOrigemKeyPressed
    {//GEN-HEADEREND:event_txtCodOrigemKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodOrigemKeyPressed

    private void txtOrgaoOrigemKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtOrgaoOrigemKeyPressed
    {//GEN-HEADEREND:event_txtOrgaoOrigemKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtOrgaoOrigemKeyPressed

    private void txtTipoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtTipoKeyPressed
    {//GEN-HEADEREND:event_txtTipoKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtTipoKeyPressed

    private void txtDataKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtDataKeyPressed
    {//GEN-HEADEREND:event_txtDataKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void txtDocumentoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtDocumentoKeyPressed
    {//GEN-HEADEREND:event_txtDocumentoKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDocumentoKeyPressed

    /**
     * Skipped while a code field drives the combos. The account list is reloaded first, then the
     * type is chosen once both órgão combos have a selection.
     */
    private void txtOrgaoDestinoActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtOrgaoDestinoActionPerformed
    {//GEN-HEADEREND:event_txtOrgaoDestinoActionPerformed
	if (!mudando_valor)
	{
		if (txtOrgaoDestino.getSelectedItem() != null)
		{
		    preencherContaDestino(((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
		    if(txtOrgaoOrigem.getSelectedItem()!=null)
			autoSelecionarTipo(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId(),((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
		}
	}
    }//GEN-LAST:event_txtOrgaoDestinoActionPerformed

    /**
     * Mirror of the destination handler for the origin side.
     */
    private void txtOrgaoOrigemActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtOrgaoOrigemActionPerformed
    {//GEN-HEADEREND:event_txtOrgaoOrigemActionPerformed
	if (!mudando_valor)
	{
		if (txtOrgaoOrigem.getSelectedItem() != null)
		{
		    preencherContaOrigem(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId());
                    if(txtOrgaoDestino.getSelectedItem()!=null)
			autoSelecionarTipo(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId(),((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
		}
	}
    }//GEN-LAST:event_txtOrgaoOrigemActionPerformed

    /**
     * Shows the chosen account's code and balance, then rebuilds the history. While mudando_valor
     * is set, or when no account is selected, it only blanks the balance.
     */
    private void txtDestinoActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtDestinoActionPerformed
    {//GEN-HEADEREND:event_txtDestinoActionPerformed
	if (!mudando_valor && txtDestino.getSelectedItem() != null)
	{
		    String val = ((CampoValor) txtDestino.getSelectedItem()).getId();
		    txtCodDestino.setText(val);
		    // The balance uses the destination órgão selected now, so it follows the órgão and
		    // account pair on screen.
		    txtSaldoDestino.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId())));
		    mudarHistorico();
	} else txtSaldoDestino.setText("");
    }//GEN-LAST:event_txtDestinoActionPerformed

    /**
     * Holds mudando_valor while the typed code selects the combo item, so
     * txtDestinoActionPerformed does not rewrite the code or the history. The finally clears the
     * flag even when a non-numeric code makes Integer.parseInt throw.
     */
    private void txtCodDestinoKeyReleased(KeyEvent evt)//GEN-FIRST:event_txtCodDestinoKeyReleased
    {//GEN-HEADEREND:event_txtCodDestinoKeyReleased
	mudando_valor = true;
	try {

	String val = txtCodDestino.getText();

	// Empty text clears the selection and the balance instead of searching.
	if (val.length() == 0)
	{
	    txtDestino.setSelectedIndex(-1);
	    txtSaldoDestino.setText("");
	} else
	{
	    Util.buscarItemCombo(val, txtDestino);
	    txtSaldoDestino.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId())));
	}

	} finally {
	mudando_valor = false;
	}
    }//GEN-LAST:event_txtCodDestinoKeyReleased

    /**
     * Same behaviour as txtDestinoActionPerformed for the origin account and órgão.
     */
    private void txtOrigemActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtOrigemActionPerformed
    {//GEN-HEADEREND:event_txtOrigemActionPerformed
	if (!mudando_valor && txtOrigem.getSelectedItem() != null)
	{
                String val = ((CampoValor) txtOrigem.getSelectedItem()).getId();
		    txtCodOrigem.setText(val);
		    txtSaldoOrigem.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId())));

			mudarHistorico();
	} else txtSaldoOrigem.setText("");
    }//GEN-LAST:event_txtOrigemActionPerformed

    /**
     * Origin counterpart of txtCodDestinoKeyReleased, with the same guard and finally.
     */
    private void txtCodOrigemKeyReleased(KeyEvent evt)//GEN-FIRST:event_txtCodOrigemKeyReleased
    {//GEN-HEADEREND:event_txtCodOrigemKeyReleased
	mudando_valor = true;
	try {

	String val = txtCodOrigem.getText();
	if (val.length() == 0)
	{
	    txtOrigem.setSelectedIndex(-1);
	    txtSaldoOrigem.setText("");
	} else
	{
	    Util.buscarItemCombo(val, txtOrigem);
	    txtSaldoOrigem.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId())));

	}

	} finally {
	mudando_valor = false;
	}
    }//GEN-LAST:event_txtCodOrigemKeyReleased

    private void txtDocumentoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtDocumentoFocusGained
    {//GEN-HEADEREND:event_txtDocumentoFocusGained
    }//GEN-LAST:event_txtDocumentoFocusGained

    /**
     * Sends focus to the document field whenever the form itself gains focus.
     */
    private void formFocusGained(FocusEvent evt)//GEN-FIRST:event_formFocusGained
    {//GEN-HEADEREND:event_formFocusGained
	txtDocumento.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * aplicar saves through the base class; on success the form resets for another transfer,
     * otherwise the base class's last error, if any, is shown.
     */
    private void btnIncluirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnIncluirActionPerformed
    {//GEN-HEADEREND:event_btnIncluirActionPerformed
	if (aplicar()) {
		novoRegistro();
	} else if (this.getUltimaMsgErro() != null) {
	    Util.erro("Falha ao salvar.", this.getUltimaMsgErro());
	}
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {//GEN-HEADEREND:event_btnCancelarActionPerformed
	// Closes without saving; fechar still runs the callback.
	fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * incluirBarras is turned off before novoRegistro so the reset does not open the barcode
     * dialog on a closing form.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnSalvarFecharActionPerformed
    {//GEN-HEADEREND:event_btnSalvarFecharActionPerformed
	if (aplicar()) {
		incluirBarras = false;
		novoRegistro();
		fechar();
	} else if (this.getUltimaMsgErro() != null) {
	    Util.erro("Falha ao salvar.", this.getUltimaMsgErro());
	}

    }//GEN-LAST:event_btnSalvarFecharActionPerformed

    /**
     * Proposes a descendial value only while inserting, for a category other than NORMAL, when the
     * value is still empty and the date is valid. Example: EDUCAÇÃO with a date on day 25 of month
     * 4 sums revenue from days 21 to 31 of month 4.
     */
    private void txtOcorrenciaActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtOcorrenciaActionPerformed
    {//GEN-HEADEREND:event_txtOcorrenciaActionPerformed
	if ((!mudando_valor) && (isInsercao()) && (txtValor.getText().length() == 0) && (!Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("NORMAL")) && Util.isDate(txtData.getText(), Global.gAcesso.getSgbd()))
	{
	    int dia = Util.getDia(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
	    int mes = Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd()));

	    calcularDescendio(dia, mes, Util.extrairStr(txtOcorrencia.getSelectedItem()));
	}
        // Only these four categories offer the automatic-transfer flag, matching the check made
        // when a record is loaded.
        if ((Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("OUTRAS")) || 
                (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("NORMAL")) || 
                (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("SAÚDE")) || 
                (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("EDUCAÇÃO"))) 
        {
            chkTransfere.setVisible(true);
	} else {
	    chkTransfere.setVisible(false);
	}
        
	// The descendial box is offered only for EDUCAÇÃO, the same category that triggers the
	// descendial dialog after saving.
	if (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("EDUCAÇÃO")) {
            ckDescendial.setVisible(true);
	} else {
	    ckDescendial.setVisible(false);
	}
        
    }//GEN-LAST:event_txtOcorrenciaActionPerformed

    private void txtOcorrenciaKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtOcorrenciaKeyPressed
    {//GEN-HEADEREND:event_txtOcorrenciaKeyPressed
	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtOcorrenciaKeyPressed

    /**
     * Any key pressed while this button has focus runs the same save-and-new path as a click.
     */
    private void btnIncluirKeyPressed(KeyEvent evt)//GEN-FIRST:event_btnIncluirKeyPressed
    {//GEN-HEADEREND:event_btnIncluirKeyPressed
	if (aplicar()) {
		novoRegistro();
	} else if (this.getUltimaMsgErro() != null) {
	    Util.erro("Falha ao salvar.", this.getUltimaMsgErro());
	}

    }//GEN-LAST:event_btnIncluirKeyPressed

    private void labAjuda1MouseClicked(MouseEvent evt)//GEN-FIRST:event_labAjuda1MouseClicked
    {//GEN-HEADEREND:event_labAjuda1MouseClicked
	// Opens the online help page for this screen.
	Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Transferências Bancárias");
    }//GEN-LAST:event_labAjuda1MouseClicked

    private void chkBarraMouseClicked(MouseEvent evt)//GEN-FIRST:event_chkBarraMouseClicked
    {//GEN-HEADEREND:event_chkBarraMouseClicked
        // Opens the barcode dialog when the box has just been ticked.
        barra();
    }//GEN-LAST:event_chkBarraMouseClicked

    private void chkTransfereMouseClicked(MouseEvent evt)//GEN-FIRST:event_chkTransfereMouseClicked
    {//GEN-HEADEREND:event_chkTransfereMouseClicked
        
    }//GEN-LAST:event_chkTransfereMouseClicked
}
