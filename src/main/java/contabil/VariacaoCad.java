/*
 * Inserts and edits rows of CONTABIL_VARIACAO through a Swing form built on ModeloCadastro, with
 * ID_VARIACAO as the key. Picking a ficha in txtEspecie runs mudarEspecie, which reads the
 * REQUER_* flags of that ficha's CONTABIL_EVENTO row. From them it shows or hides the empenho,
 * supplier, ficha extra, account, revenue, expense, bank, date and process panels, refills their
 * combos and, when editing, reselects the stored values. Focus-lost handlers look up suppliers,
 * contracts, convênios and empenhos and set shared flags such as fornecedor_encontrado, isEmpenho,
 * anulaResto and estornoAnulaResto, which salvar reads when it validates and checks balances. The
 * insert and update hooks add generated keys and keep a matching ERA row of CONTABIL_EMPENHO in
 * step with the variation's value. The iniciando flag is raised while fields and combos are filled
 * by code so that listeners ignore those changes.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import comum.Funcao;
import comum.cadastro.CalcularValorItensAplicacao;

import eddydata.modelo.ModeloCadastro;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Passes the table name CONTABIL_VARIACAO and key column ID_VARIACAO to ModeloCadastro. Most
 * fields below are written by the focus-lost handlers and read later by salvar and by the insert
 * and update hooks, so the order in which the user leaves fields matters.
 */
public class VariacaoCad extends ModeloCadastro {		
	/**
	 * Database access used for every query and update in this form; it is also handed to the
	 * Funcao and CalcularValorItensAplicacao helpers.
	 */
	private Acesso acesso;
	/**
	 * Key values of the record being edited. Element 0 is the ID_VARIACAO that many queries
	 * concatenate into their WHERE clause; the editing paths read it.
	 */
	private String[] chave_valor;
	/**
	 * Optional listener that fechar notifies after the superclass has closed the form; when it is
	 * null nobody is told.
	 */
	private Callback callback;
	/**
	 * Set to true when a supplier lookup by code, name, contract or convênio finds a match, and to
	 * false when one fails. salvar refuses a ficha that requires a supplier while this is false,
	 * and txtCodFornecedorFocusLost clears the supplier fields when it is false.
	 */
	private boolean fornecedor_encontrado = false;	
	/**
	 * Raised while fields and combos are filled by code. selecionarFicha, the due-date fill in
	 * selecionarEmpenho, txtFichaExtraActionPerformed and the rest-cancellation question in
	 * txtNumeroFocusLost check it and skip their work. It starts true so that nothing reacts
	 * during construction.
	 */
	private boolean iniciando = true;	
	/**
	 * Key of the record: generated in camposExtrasInserir when the database is not sqlserver, or
	 * parsed from chave_valor[0] in antesAlterar.
	 */
	private int id_variacao;	
	/**
	 * Last ficha item handled by txtEspecieFocusLost. It lets that handler skip mudarEspecie when
	 * focus leaves the combo without a new choice.
	 */
	private Object ult_ficha_variacao_selecionada;
	/**
	 * ID_REGEMPENHO of the empenho found by selecionarEmpenho(boolean). The no-argument
	 * selecionarEmpenho sums payments by it and salvar passes it to Funcao.getSaldoEmpenhado, so
	 * the lookup must run first.
	 */
	private int id_regempenho;
	/**
	 * Copy of the event's REQUER_EMPENHO flag, set by mudarEspecie. It enables the empenho checks
	 * in salvar and the ERA row handling in antesInserir and antesAlterar.
	 */
	private boolean isEmpenho;
	/**
	 * Copy of the event's REQUER_FICHA_DESPESA flag. When true, salvar requires a year and a ficha
	 * de despesa that verificarFichaDespesa can find.
	 */
	private boolean isfichaDespesa;
	/**
	 * True when the user answered No to the cancellation question in txtNumeroFocusLost, which
	 * marks the entry as a reversal. It keeps the value positive in txtValorFocusLost and skips
	 * both balance checks in salvar.
	 */
	private boolean estornoAnulaResto;
	/**
	 * Marks a rest cancellation: set when the empenho year is before Global.exercicio and the
	 * ficha requires a ficha extra. While true, txtValorFocusLost forces the sign of the value.
	 */
	private boolean anulaResto;	
	/**
	 * Copy of the event's REQUER_FICHA_EXTRA flag, set by mudarEspecie. Together with the empenho
	 * year it decides whether the ficha extra combo lists resto fichas or regular ones.
	 */
	private boolean fichaExtra;
	/**
	 * True when the stored ANO_FICHA is an earlier year that has expense rows. mudarEspecie then
	 * lists the fichas de despesa of that year instead of the current one.
	 */
	private boolean fichaAnosAnteriores = false;
	
	/**
	 * Builds the screen, hides every optional panel until a ficha is chosen and fills the ficha
	 * and account combos. It then either clears the fields for a new record or loads the stored
	 * one and replays the lookups that a user edit would trigger.
	 */
	public VariacaoCad(Acesso acesso, String[] chave_valor) {
		super(acesso, "CONTABIL_VARIACAO", new String[] {"ID_VARIACAO"}, chave_valor);
		this.acesso = acesso;		
		this.chave_valor = chave_valor;	
		initComponents();	
		setRoot(pnlCorpo);		
		// All optional panels and fields start hidden. mudarEspecie later shows only those that
		// the chosen ficha's event requires.
		txtConvenio.setVisible(false);	
		pnlProcesso.setVisible(false);
		lblConvenio.setVisible(false);
		pnlEmpenho.setVisible(false);
		pnlConta.setVisible(false);
		pnlExtra.setVisible(false);
		pnlFornecedor.setVisible(false);
		txtSaldoEmpenho.setVisible(false);
		lblSaldoEmpenho.setVisible(false);	
		pnlDomicilio.setVisible(false);
		pnlAplicacao.setVisible(false);
		pnlReceita.setVisible(false);	
		pnlFichaDespesa.setVisible(false);
		pnlDespesa.setVisible(false);		
		pnlConta.setVisible(false);
		txtFornecedor.setVisible(false);
		txtCodFornecedor.setVisible(false);
		lblFornecedor.setVisible(false);
		txtContrato.setVisible(false);
		lblContrato.setVisible(false);
		lblConvenio.setVisible(false);
		txtConvenio.setVisible(false);
		txtAnoFicha.setVisible(false);
		labAnoFicha.setVisible(false);
		
		// Loads the variation fichas and the default account list before any stored value is put
		// into the combos, so that selections can find their items.
		preencherCombos();
		
		// New record: fields are cleared, listeners are re-enabled and the year field gets the
		// current exercício.
		if (isInsercao()) {
			Util.limparCampos(pnlCorpo);	
			
			iniciando = false;
			
			if (isInsercao())				
				txtAno.setText(Global.exercicio+"");
			} else {						
				// Editing: loading the stored values also runs txtEspecieFocusLost, so the panels
				// and combos for the stored ficha exist before the steps below run.
				inserirValoresCampos();	
				
				iniciando = false;
				
				// Fills the supplier name from the stored supplier code and sets
				// fornecedor_encontrado, which salvar needs when a supplier is required.
				txtCodFornecedorKeyReleased(null);
								
				// Reselects the stored ficha extra now that the panel's visibility and list come
				// from the stored ficha.
				exibirFichaExtraEEmpenho();
				
				// A stored entry whose empenho year is before the current exercício, on a ficha
				// that requires a ficha extra, is treated as a rest cancellation, so
				// txtValorFocusLost will force its sign.
				if((new Integer(txtAno.getText())).intValue() < Global.exercicio)
					if(fichaExtra == true)
						anulaResto = true;
			}
	}	
	
	/**
	 * When the ficha extra panel is shown, refreshes the empenho labels and reselects the stored
	 * ficha extra. The combo holds only display text, so the stored ID_EXTRA and TIPO_FICHA pair
	 * is matched by its position in chavesFichaExtra.
	 */
	private void exibirFichaExtraEEmpenho() {
		if (pnlExtra.isVisible()) {
			if (isEmpenho)
				selecionarEmpenho(false);
			
			String sql = "SELECT ID_EXTRA, TIPO_FICHA FROM CONTABIL_VARIACAO WHERE ID_VARIACAO = " + chave_valor[0];
			Vector v = acesso.getVector(sql);
						
			// The first row of the result holds the stored ID_EXTRA and TIPO_FICHA of this
			// variation.
			Object[] tb = (Object[])v.get(0);

			FichaExtra fe = new FichaExtra();
			fe.id_extra = Util.extrairInteiro(tb[0]);
			fe.tipo_ficha = Util.extrairStr(tb[1]);

			// indexOf relies on FichaExtra.equals, which compares id and type. A pair that is not
			// in the current list gives -1, and selecting index -1 leaves the combo empty.
			int idx = chavesFichaExtra.indexOf(fe);
			txtFichaExtra.setSelectedIndex(idx);
		}
	}
	
	/**
	 * Loads the stored record through the superclass, then replays the listeners that a user edit
	 * would trigger, so that panels, labels and supplier fields match the loaded data.
	 */
	@Override
	public void inserirValoresCampos() {
		super.inserirValoresCampos();	
		
		// Shows the panels and fills the combos for the loaded ficha, then restores their stored
		// selections through mudarEspecie.
		txtEspecieFocusLost(null);
		
		// ID_CONTRATO is read straight from the table into the contract field so that the contract
		// step below can use it.
		txtContrato.setText(acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
				"select ID_CONTRATO from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0]));
		
		// The due date is saved and written back, so the loaded value is kept after the empenho
		// lookup.
		String vencto = txtVencto.getText();
		// A stored empenho number fills the supplier and unit labels and id_regempenho. Passing
		// false keeps the due date from being taken from the liquidations.
		if (txtNumero.getText().trim().length() != 0)
			selecionarEmpenho(false);
		txtVencto.setText(vencto);
		
		// A stored contract fills the supplier from the contract and locks the supplier and
		// convênio fields; with no contract those fields stay editable.
		txtContratoFocusLost(null);				
		
		// The convênio decides the supplier only when the contract gave none.
		if (txtCodFornecedor.getText().trim().isEmpty())
			txtConvenioFocusLost(null);
	}
	
	/**
	 * Verifica se o fornecedor do lançamento está autorizado
	 */
	private boolean isFornecedorAutorizado () {
		// salvar calls this only after a supplier was found, which is when the code field holds an
		// integer.
		int id_fornecedor = Integer.parseInt(txtCodFornecedor.getText());
		
		// Repeats until the supplier is authorized for the current órgão. Each Yes calls
		// Funcao.alterarCadastroFornecedor and checks again; a No shows the alert and returns
		// false.
		while (!Funcao.isFornecedorAutorizado(acesso, id_fornecedor, Global.Orgao.id)) {
			if (Util.confirmado("O fornecedor " +
				" não foi autorizado! " +
					"Deseja autorizá-lo agora?"))
				
				Funcao.alterarCadastroFornecedor(
					acesso, id_fornecedor, Global.Orgao.id, 
					Global.Competencia.getValue(), Global.Usuario.login);			
				
			else {
				Util.mensagemAlerta("O fornecedor deve estar autorizado antes de " +
						"salvar a variacao patrimonial!");
				return false;
			}			
		}
		
		return true;
	}
	
	/**
	 * The callback runs once in fechar, after the superclass has closed the form.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
			
	/**
	 * Resets the form for the next insertion after a successful save. It keeps the movement date,
	 * so several entries for the same day can be typed in a row.
	 */
	private void novoRegistro() {
		// Drops the key of the record that was just saved before the fields are cleared.
		setChaveValor(null);
		String dt_movimento = txtData.getText();
		// iniciando is raised while fields are cleared, so that emptying the combos does not start
		// lookups or account selection.
		iniciando = true;
		Util.limparCampos(pnlCorpo);
		iniciando = false;
		// The supplier fields may have been locked by a contract or convênio; they are unlocked
		// for the next entry.
		txtFornecedor.setEditable(true);
		txtCodFornecedor.setEditable(true);
		// The movement date read before clearing is written back.
		txtData.setText(dt_movimento);		
		txtData.requestFocus();		
		txtData.requestFocus();
	}	
	
	/**
	 * Accepts the movement date only if it parses as a Brazilian date and falls in the month and
	 * year of Global.Competencia. A date in another month of the competência year fails on the
	 * month check before the year is tested.
	 */
	private boolean isDataValida () {
		Date data;
		
		try {
			// A date that cannot be parsed shows a warning and returns false.
			data = Util.parseBrStrToDate(txtData.getText());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}	
				
		// The month of the date must equal the competência month.
		if (Util.getMes(data) != Global.Competencia.mes) {
			JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		} 
		
		// The year of the date must equal the competência year.
		if (Util.getAno(data) != Global.Competencia.ano) {
			JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atençao", JOptionPane.WARNING_MESSAGE); 
			return false;
		}	
		
		return true;
	}
	
	/**
	 * The first reference date must parse and have a year of 1980 or later. Its month and the
	 * competência are not checked.
	 */
	private boolean isDataReferenciaValida () {
		Date data;
		
		try {
			data = Util.parseBrStrToDate(txtDtRef.getText());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Data de Referência digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}	
				
				
		// Dates whose year is before 1980 are refused.
		if (Util.getAno(data) < 1980) {
			JOptionPane.showMessageDialog(null, "O ano da data de referência deve ser maior que 2000 !", "Atenção", JOptionPane.WARNING_MESSAGE); 
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Applies the same parse and year test as isDataReferenciaValida to the second reference date
	 * in txtDtRef2.
	 */
	private boolean isDataReferencia2Valida () {
		Date data;
		
		try {
			data = Util.parseBrStrToDate(txtDtRef2.getText());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Data de Referência2 digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}	
				
				
		if (Util.getAno(data) < 1980) {
			JOptionPane.showMessageDialog(null, "O ano da data de referência deve ser maior que 2000 !", "Atenção", JOptionPane.WARNING_MESSAGE); 
			return false;
		}	
		
		return true;
	}
			
	/**
	 * Tells whether the variation ficha's event, for the current exercício, posts to one of the
	 * fixed plan accounts tested below. salvar skips the balance checks for such fichas, and
	 * selecionarEmpenho looks their empenhos up as EMO even for earlier years.
	 */
	private boolean isAdiantamento(int id) {

		String sql = "select p.ID_PLANO \n" + 
				"from CONTABIL_EVENTO e\n" + 
				"inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n" + 
				"where e.ID_FICHA = " + id + 
				" and e.ID_EXERCICIO = " + Global.exercicio;
		System.out.println(sql);
		// Only the first account returned for the event is tested.
		Vector v = acesso.getVector(sql);		
		Object[] tb = (Object[]) v.get(0);
		boolean out = false;
		// The account matches either the one exact code or one of the four prefixes below.
		if(Util.extrairStr(tb[0]).equals("113110199") || 
			Util.extrairStr(tb[0]).startsWith("89431") ||
			Util.extrairStr(tb[0]).startsWith("89432") || 
			Util.extrairStr(tb[0]).startsWith("894510") ||
			Util.extrairStr(tb[0]).startsWith("89433"))
			out = true;
		
		
		return out;
	}
	
	/**
	 * Stored VALOR of the record being edited, or 0 for a new one. salvar negates it and adds it
	 * to the balance, so that the entry's own earlier value is not counted against itself.
	 */
	private double getValorAnterior() {
		if (!isInsercao()) {
			String sql = "select VALOR from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
									System.out.println(sql);
			return acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);
	
		} else
			return 0;
	}

	/**
	 * True when the typed contract, with its mask characters removed, exists in CONTABIL_CONTRATO
	 * for the current órgão.
	 */
	private boolean contratoExiste() {		
		String id = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
		
		return acesso.nItens("CONTABIL_CONTRATO", "ID_CONTRATO = " 
			+ Util.quotarStr(id) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)) != 0;
	}
	
	/**
	 * Validates the form before the superclass writes it; a failed check shows an alert and makes
	 * the result false. The date check runs first. The ficha, empenho-number and year checks
	 * return at once, the field checks stop at the first failure, and the empenho balance checks
	 * run after them even when one has already failed.
	 */
	@Override
	public boolean salvar () {	
		
		boolean out = true;
		
		if (!isDataValida())
			out = false;
		else {			
							
			// Contract and convênio count as typed only when something is left after their masks
			// are removed.
			boolean contratoDigitado = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() != 0;
			boolean convenioDigitado = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().length() != 0;
				
			// Without a selected ficha nothing else can be checked, because the ficha id drives
			// the steps below.
			CampoValor cv = (CampoValor) txtEspecie.getSelectedItem();
			if (cv == null) {
				Util.mensagemAlerta("É necessário selecionar uma ficha de variação!");
				return false;
			}
			// The ficha id is passed to isAdiantamento further down.
			int ficha = Integer.parseInt(cv.getId());
			
			// An empenho ficha needs an integer empenho number.
			if (isEmpenho && !Util.isInteger(txtNumero.getText())) {
				Util.mensagemAlerta("Digite um número de empenho!");
				return false;
			}
			
			// Empenho and ficha de despesa entries need a year; a year that Util.extrairInteiro
			// reads as 0 is refused.
			if((isEmpenho || isfichaDespesa) && Util.extrairInteiro(txtAno.getText()) == 0) {
				Util.mensagemAlerta("Digite um exercício!");
				return false;
			}
			
			// A visible ficha extra panel requires a selection.
			if (pnlExtra.isVisible() && txtFichaExtra.getSelectedIndex() == -1) {
				Util.mensagemAlerta("É necessário informar a ficha extra!");
				out = false;
			} else {

				boolean fornecedorObrigatorio;
				// A supplier is required whenever pnlFornecedor is visible (see
				// isFornecedorObrigatorio). It must have been found by one of the lookups and then
				// be authorized for the órgão.
				if ((fornecedorObrigatorio = isFornecedorObrigatorio()) && !fornecedor_encontrado) {
					Util.mensagemAlerta("É necessário selecionar um fornecedor para a ficha de variação!");
					out = false;
				} else if (fornecedorObrigatorio && !isFornecedorAutorizado()) {
					out = false;											
				} else if (pnlExtra.isVisible() && txtFichaExtra.getSelectedIndex() == -1) {
					out = false;
					Util.mensagemAlerta("É necessário selecionar uma ficha extra!");					
				} else if (pnlConta.isVisible() && txtCredora.getSelectedIndex() == -1) {
					out = false;
					Util.mensagemAlerta("É necessário selecionar uma conta contábil!");					
				} else if (pnlReceita.isVisible() && txtReceita.getSelectedIndex() == -1) {
					out = false;
					Util.mensagemAlerta("É necessário selecionar um identificador de receita!");					
				} else if (pnlDespesa.isVisible() && txtDespesa.getSelectedIndex() == -1) {
					out = false;
					Util.mensagemAlerta("É necessário selecionar um identificador de despesa!");					
				} else if (pnlDomicilio.isVisible() && txtDomicilio.getSelectedIndex() == -1) {
					out = false;
					Util.mensagemAlerta("É necessário selecionar um domicílio bancário!");					
				} else if (contratoDigitado && !contratoExiste()) {
					out = false;
					Util.mensagemAlerta("O contrato/aditivo digitado não está cadastrado!");
				} else if (!convenioDigitado && txtConvenio.isVisible()) {
					out = false;
					Util.mensagemAlerta("É necessário digitar um convênio!");				
				} else if (pnlProcesso.isVisible() && (txtProcesso.getText().trim().isEmpty())) {
					out = false;
					Util.mensagemAlerta("É necessário digitar um processo!");
				} else if (Util.parseBrStrToDouble(txtValor.getText())==0) {
					out = false;
					Util.mensagemAlerta("É necessário digitar um valor diferente de zero!");
				} else if (pnlMes.isVisible() && !isDataReferenciaValida()) {
					out = false;			
				} else if (pnlMes2.isVisible() && !isDataReferencia2Valida()) {
					out = false;
				} else if (isfichaDespesa && !verificarFichaDespesa()) {
					out = false;
					Util.mensagemAlerta("Ficha não encontrada no ano informado, favor verificar!");
				}
			}
			
			// Empenho checks: the empenho must exist, and for fichas that are not advances the
			// value must fit the balance.
			if (isEmpenho) {					
				
			if (Util.isInteger(txtNumero.getText())) {
					// selecionarEmpenho(false) also refreshes id_regempenho, which
					// Funcao.getSaldoEmpenhado uses below.
					if (!selecionarEmpenho(false)) {
						JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
						out = false;
					}
				} else if (txtNumero.getText().length() == 0) {
					JOptionPane.showMessageDialog(this, "Digite um número de empenho.", "Atenção", JOptionPane.WARNING_MESSAGE);
					out = false;
				}					
			
				// Fichas that post to the accounts tested in isAdiantamento skip both balance
				// checks.
				if(!isAdiantamento(ficha)) {
					double vl = Util.parseBrStrToDouble(txtValor.getText());		
					//Pega o valor anterior da anulação em var para sub o mesmo no valor atual do empenho para conferências.
					double vl_anterior = getValorAnterior() * -1;
					
					// A null balance means the empenho row was not found. getSaldoEmpenho has
					// already shown an alert, so the save stops here.
					Double valor_saldo = getSaldoEmpenho();
					if (valor_saldo == null)
						return false;
					
					// Reversals skip both checks. For an earlier-year empenho the balance plus the
					// record's old value, minus the absolute new value, must not go below zero:
					// balance 500, old value -100 and new value -700 give 500 + 100 - 700 = -100,
					// which is refused. Otherwise a negative value whose absolute amount exceeds
					// Funcao.getSaldoEmpenhado plus the old value is refused unless the login is
					// SUPERVISOR or SUPORTE_SISTEMA; for example -600 against 500 fails.
					if(!estornoAnulaResto)
						if(!estornoAnulaResto && (new Integer(txtAno.getText())).intValue() < Global.exercicio && valor_saldo + vl_anterior +
							(vl < 0 ? vl : vl * -1) < 0) {
							Util.mensagemAlerta("Não há saldo para efetuar a anulação por variação do empenho de resto a pagar.\n" +
	                                  "Saldo do Empenho: "+Util.parseSqlToBrFloat(valor_saldo+vl_anterior));
							out = false;
						} else if (Util.parseBrStrToDouble(txtValor.getText()) * -1 > 
	                            Funcao.getSaldoEmpenhado(acesso, id_regempenho) + vl_anterior &&
	                            !Global.Usuario.login.equals("SUPERVISOR") 
	                            && !Global.Usuario.login.equals("SUPORTE_SISTEMA")) {                
							Util.mensagemAlerta("O valor da anulação não pode ser maior que o empenho!");
							out = false;
	                }
				}
			}
		}
		
		return out;
	}
	
	/**
	 * Checks that the chosen ficha de despesa exists for the órgão in the year of txtAnoFicha, or
	 * Global.exercicio when that field is blank, with an expense code starting with the digits
	 * taken from the combo item.
	 */
	private boolean verificarFichaDespesa(){
		String despesa = ((CampoValor) txtFichaDespesa.getSelectedItem()).getValor();
		String[] desp = despesa.split("-");
		
		String sql = "select fd.*\n" + 
				" from CONTABIL_FICHA_DESPESA fd\n" + 
				" inner join contabil_despesa d on d.id_regdespesa = fd.id_regdespesa\n" + 
				" where fd.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
				" and fd.id_exercicio = " + (txtAnoFicha.getText().trim().isEmpty() ? Global.exercicio : Util.extrairInteiro(txtAnoFicha.getText())) + "\n" + 
				" and d.id_despesa like " + Util.quotarStr(desp[1].replaceAll("[^,0-9]", "") + "%") + "\n" +
				" and fd.id_ficha = " + Util.quotarStr(((CampoValor) txtFichaDespesa.getSelectedItem()).getCampo());	
				
		
		// A separate transaction connection is opened for this one query and then closed. Any
		// failure is rethrown as an unchecked exception.
		try {
			EddyConnection c = acesso.novaTransacao();
			ResultSet qry = c.createEddyStatement().executeQuery(sql);
			// Any matching row is enough; its columns are not read.
			boolean encontrou = qry.next();
				
			
			qry.getStatement().close();
			c.close();
			return encontrou;
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
	
	/**
	 * Preenche os combos iniciais da tela
	 */
	private void preencherCombos () {
		// Both combos are filled once at construction; mudarEspecie later refills txtCredora for
		// the ficha's account type.
		preencherEspecie();		
		preencherImoveis();		
	}
	
	/**
	 * Lists into txtCredora the level-6 plan accounts of the current exercício with prefix 14211
	 * up to 2012 and 1232 afterwards. It is also the list for account type 0 in mudarEspecie.
	 */
	private void preencherImoveis () {		
		txtCredora.removeAllItems();
		String sql;
		
		// The exercício picks one of two account prefixes; the rest of the query is the same.
		if (Global.exercicio <= 2012) 
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and (SUBSTRING(ID_PLANO FROM 1 FOR 5) = '14211') " +
					"AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  "WHERE ID_EXERCICIO = " + Global.exercicio +
				" and (SUBSTRING(ID_PLANO FROM 1 FOR 4) = '1232') " +
				"AND NIVEL = 6 ORDER BY ID_PLANO";
				
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			// Each item shows the masked plan code and name and carries ID_REGPLANO as its key,
			// the value that mudarEspecie reselects from the stored record.
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 8: level-6 accounts of the current exercício whose code starts with 4.
	 */
	private void preencherReceitas () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  "WHERE ID_EXERCICIO = " + Global.exercicio +
				" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) = '4') " +
				"AND NIVEL = 6 ORDER BY ID_PLANO";
				
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 10: level-6 accounts whose code starts with 3.
	 */
	private void preencherDespesas () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) = '3') " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}	

	/**
	 * Account type 11: level-6 accounts with prefix 115.
	 */
	private void preencherEstoqueAtivo () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 3) = '115') " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}	
	
	/**
	 * Account type 12: level-6 accounts whose code starts with 1.
	 */
	private void preencherAtivo () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) = '1') " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 13: level-6 accounts whose code starts with 2.
	 */
	private void preencherPassivo () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) = '2') " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 14: level-6 accounts whose code starts with 5 or 6.
	 */
	private void preencherPlanejamento() {
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) in ('5', '6')) " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}

	/**
	 * Account type 15: level-6 accounts whose code starts with 7 or 8.
	 */
	private void preencherAtosPotenciais() {
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 1) in ('7', '8')) " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}

	/**
	 * Account type 9: level-6 accounts with prefix 111.
	 */
	private void preencherBancos () {		
		txtCredora.removeAllItems();
		String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
			  "WHERE ID_EXERCICIO = " + Global.exercicio +
			" and (SUBSTRING(ID_PLANO FROM 1 FOR 3) = '111') " +
			"AND NIVEL = 6 ORDER BY ID_PLANO";
			
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 1: prefix 14212 up to 2012 and 1231 afterwards. The combo is cleared after the
	 * query text is built, and the rows are read through getMatrizPura.
	 */
	private void preencherMoveis () {		
		String sql;
		
		if(Global.exercicio <=2012)
		sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				"WHERE ID_EXERCICIO = " + Global.exercicio +
				" and (SUBSTRING(ID_PLANO FROM 1 FOR 5) = '14212') " +
				"AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and (SUBSTRING(ID_PLANO FROM 1 FOR 4) = '1231') " +
						"AND NIVEL = 6 ORDER BY ID_PLANO";
				
		txtCredora.removeAllItems();
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 2: both exercício branches build the same query, listing prefixes 2121 and
	 * 2122.
	 */
	private void preencherDebitosParcelado () {		
		txtCredora.removeAllItems();
		String sql;
		
		if(Global.exercicio <=2012)
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 4) in ('2121', '2122') " +
					"AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  	"WHERE ID_EXERCICIO = " + Global.exercicio +
				  	" and SUBSTRING(ID_PLANO FROM 1 FOR 4) in ('2121', '2122') " +
					"AND NIVEL = 6 ORDER BY ID_PLANO";
						
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 3: prefix 11318 up to 2012, and 3311 or 3312 afterwards.
	 */
	private void preencherBaixaEstoque () {		
		txtCredora.removeAllItems();
		String sql;
		
		if(Global.exercicio <=2012)
			sql	= "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 5) = '11318'" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  	"WHERE ID_EXERCICIO = " + Global.exercicio +
				  	" and SUBSTRING(ID_PLANO FROM 1 FOR 4) in ('3311', '3312')" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		
		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 4: both branches list prefix 1991271.
	 */
	private void preencherBaixaConsorcio () {		
		txtCredora.removeAllItems();
		String sql;
		
		if(Global.exercicio <=2012)
			sql	= "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 7) = '1991271'" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql	= "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 7) = '1991271'" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 5: prefix 11219 together with 211 up to 2012, or with 218 afterwards.
	 */
	private void preencherConsignacaoAtiva () {		
		txtCredora.removeAllItems();
		String sql;		
		
		if(Global.exercicio <= 2012)
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and (SUBSTRING(ID_PLANO FROM 1 FOR 5) = '11219' or SUBSTRING(ID_PLANO FROM 1 FOR 3) = '211') " +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  	"WHERE ID_EXERCICIO = " + Global.exercicio +
				  	" and (SUBSTRING(ID_PLANO FROM 1 FOR 5) = '11219' or SUBSTRING(ID_PLANO FROM 1 FOR 3) = '218') " +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
				
		
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 6: prefix 211 up to 2012 and 218 afterwards.
	 */
	private void preencherConsignacaoPassiva () {		
		txtCredora.removeAllItems();
		String sql;
		
		if(Global.exercicio <=2012)
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 3) = '211'" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
				  	"WHERE ID_EXERCICIO = " + Global.exercicio +
				  	" and SUBSTRING(ID_PLANO FROM 1 FOR 3) = '218'" +
					" AND NIVEL = 6 ORDER BY ID_PLANO";

		Vector v = acesso.getVector(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Account type 7: prefix 41931 up to 2012, and 1123 or 1211 afterwards.
	 */
	private void preencherDividaAtivaTributaria () {		
		txtCredora.removeAllItems();
		String sql;
		
		if(Global.exercicio <=2012)
			sql	= "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 5) = '41931' AND NIVEL = 6 ORDER BY ID_PLANO";
		else
			sql	= "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA " +
					"WHERE ID_EXERCICIO = " + Global.exercicio +
					" and SUBSTRING(ID_PLANO FROM 1 FOR 4) in ('1123', '1211') AND NIVEL = 6 ORDER BY ID_PLANO";
		
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtCredora.addItem(cv);
		}
	}
	
	/**
	 * Lists resources of level 1 and above with the ##.###.##### mask, keyed by ID_RECURSO, the
	 * column that mudarEspecie reselects.
	 */
	private void preencherAplicacao() {		
		txtAplicacao.removeAllItems();
		String sql = "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO where NIVEL >= 1 ORDER BY ID_RECURSO";
		
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);						
			CampoValor cv = new CampoValor(Util.mascarar("##.###.#####", tb[0].toString()) + " - " + tb[1], tb[0].toString());
			txtAplicacao.addItem(cv);
		}
	}
	
	/**
	 * Lists the órgão's active bank accounts (ATIVO 'S'), keyed by ID_CONTA.
	 */
	private void preencherDomicilio() {		
		txtDomicilio.removeAllItems();		
		String sql = "SELECT c.ID_CONTA, c.NOME from CONTABIL_CONTA c\n" + 
				"where c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 				
				"and c.ATIVO = 'S' order by c.ID_CONTA";
						
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);						
			CampoValor cv = new CampoValor(tb[0].toString() + " - " + tb[1], tb[0].toString());			
			txtDomicilio.addItem(cv);
		}
	}
	
	/**
	 * Lists level-6 revenues of the current exercício with the 0000.00.00.000 mask, keyed by
	 * ID_RECEITA.
	 */
	private void preencherReceitaTributaria() {		
		txtReceita.removeAllItems();
		String sql = 
				"SELECT ID_RECEITA, NOME, ID_REGRECEITA FROM CONTABIL_RECEITA \n" + 
				"WHERE ID_EXERCICIO = " + Global.exercicio + " and NIVEL = 6 " +
				"ORDER BY ID_RECEITA";
				
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);						
			CampoValor cv = new CampoValor(Util.mascarar("0000.00.00.000", tb[0].toString()) + " - " + tb[1], tb[0].toString());
			txtReceita.addItem(cv);
		}
	}
	
	/**
	 * Appends the órgão's fichas de despesa for the current exercício, each shown as the ficha
	 * number padded with pattern 000, the masked expense code and the name, and keyed by ID_FICHA.
	 * It does not clear the combo, so mudarEspecie clears it first.
	 */
	private void preencherFichaDespesa () {		
				
		String sql = "SELECT F.ID_FICHA, D.ID_DESPESA, D.NOME \n" + 
				"FROM CONTABIL_FICHA_DESPESA F\n" +
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
				"WHERE f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
				"AND f.ID_EXERCICIO = " + Global.exercicio + "\n" +
				"ORDER BY F.ID_FICHA";
		
		Vector matriz = acesso.getMatrizPura(sql);		
		
		for (int i=0; i < matriz.size(); i++) {
			Object[] lin = (Object[]) matriz.get(i);
			txtFichaDespesa.addItem (new CampoValor (								
				Util.formatarDecimal("000", lin[0]) + " - "+	
				Util.mascarar("#.#.##.##", Util.extrairStr(lin[1])) +
				" " + lin[2],								
				Util.extrairStr(lin[0])));			
		}
	}
	
	/**
	 * Lists the current exercício's expense elements: level-6 rows whose code does not start with
	 * 339032, plus the single level-4 row 33903200. Items are keyed by ID_REGDESPESA and ordered
	 * by code.
	 */
	private void preencherDespesa() {		
		txtDespesa.removeAllItems();
		String sql = new StringBuilder().
				append("select ID_DESPESA, NOME, ID_REGDESPESA \n").
				append("from CONTABIL_DESPESA \n").
				append("where ID_EXERCICIO = ").append(Global.exercicio).
				append("\n").append("and NIVEL = 6 ").
				append("\n").append("and SUBSTRING(id_despesa FROM 1 FOR 6) <> '339032'"). 
				append("\n").append("UNION").
				append("\n").append("select ID_DESPESA, NOME, ID_REGDESPESA ").
				append("\n").append("from CONTABIL_DESPESA ").
				append("\n").append("where ID_EXERCICIO = ").append(Global.exercicio).
				append("\n").append("and NIVEL = 4 ").
				append("\n").append("and id_despesa = '33903200'").
				append("\n").append("ORDER BY 1").
				toString();
						
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			// Row 33903204001 is shown under code 33903200000; only the text changes, and its
			// ID_REGDESPESA key stays the same.
			if(tb[0].toString().equals("33903204001")) {
				tb[0] = "33903200000";
			}
			CampoValor cv = new CampoValor(Util.mascarar("#.#.##.##.####", tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtDespesa.addItem(cv);
		}
	}
		
	/**
	 * Seta o fornecedor com base no convenio digitado
	 */
	private void buscaFornecedorConvenio(boolean editavel) {
		
		// Looks up the supplier whose CPF/CNPJ is registered on the typed convênio for this órgão.
		// Only txtConvenioFocusLost calls this, always with editavel false, so the mismatch
		// branches lock the supplier and contract fields.
		String sql = "select f.ID_FORNECEDOR, f.CPF_CNPJ, f.NOME \n" + 
				"from CONTABIL_CONVENIO c\n" + 
				"inner join FORNECEDOR f on f.CPF_CNPJ = c.CPF_CNPJ AND f.ID_ORGAO = c.ID_ORGAO\n" + 
				"where c.ID_CONVENIO = " + Util.quotarStr(Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText())) + "\n" +
				"and c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		
		System.out.println(sql);
		Vector v = acesso.getVector(sql);
		
		// With no row the else branch clears the supplier.
		if(v.size() > 0) {
			Object[] itm = (Object[])v.get(0);
			// A different supplier already typed is kept if the user confirms; declining replaces
			// it with the convênio's supplier.
			if(Util.extrairInteiro(itm[0]) != Util.extrairInteiro(txtCodFornecedor.getText())) {
				if(Util.confirmado("Fornecedor informado diferente do convenio. Confirmar?")) {
					txtFornecedor.setEditable(editavel);
					txtCodFornecedor.setEditable(editavel);
					txtContrato.setEditable(editavel);
				} else {
					txtCodFornecedor.setText(Util.extrairStr(itm[0]));
					// The CPF/CNPJ is shown in the 14-digit CNPJ mask, followed by the name.
					txtFornecedor.setText(Util.mascarar("##.###.###/####-##", Util.extrairStr(itm[1])) + " " + Util.extrairStr(itm[2]));
					fornecedor_encontrado = true;
					txtFornecedor.setEditable(editavel);
					txtCodFornecedor.setEditable(editavel);
					txtContrato.setEditable(editavel);
				}
			} else {
				// The typed code already matches the convênio, so only the display text is
				// refreshed and the supplier is marked as found.
				txtCodFornecedor.setText(Util.extrairStr(itm[0]));
				txtFornecedor.setText(Util.mascarar("##.###.###/####-##", Util.extrairStr(itm[1])) + " " + Util.extrairStr(itm[2]));
				fornecedor_encontrado = true;				
			}
		} else {
			// No supplier for the convênio clears the fields and marks the supplier as not found,
			// which blocks salvar when a supplier is required.
			txtCodFornecedor.setText("");
			txtFornecedor.setText("");
			fornecedor_encontrado = false;
		}
	}
	
	/**
	 * Seta o fornecedor com base no contrato/aditivo digitado
	 */
	private void buscaFornecedorContrato() {
		
		// Fills the supplier of the typed contract for this órgão. "/-" is passed as the mask to
		// Util.desmascarar. With no match the supplier fields are cleared and
		// fornecedor_encontrado becomes false.
		String sql = "select c.ID_FORNECEDOR, f.CPF_CNPJ, f.NOME \n" + 
				"from CONTABIL_CONTRATO c\n" + 
				"inner join FORNECEDOR f on f.ID_FORNECEDOR = c.ID_FORNECEDOR AND f.ID_ORGAO = c.ID_ORGAO\n" +
				"where c.ID_CONTRATO = " + Util.quotarStr(Util.desmascarar("/-", txtContrato.getText())) + "\n" +
				"and c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		
		System.out.println(sql);
		Vector v = acesso.getVector(sql);
		
		if(v.size() > 0) {
			Object[] itm = (Object[])v.get(0);
			txtCodFornecedor.setText(Util.extrairStr(itm[0]));
			txtFornecedor.setText(Util.mascarar("##.###.###/####-##", Util.extrairStr(itm[1])) + " " + Util.extrairStr(itm[2]));
			fornecedor_encontrado = true;
		} else {
			txtCodFornecedor.setText("");
			txtFornecedor.setText("");
			fornecedor_encontrado = false;
		}
	}
	
	/**
	 * Keys of the txtFichaExtra items, in the same order: index i holds the ID_EXTRA and
	 * TIPO_FICHA pair of combo item i, because the combo stores only display text. Both fill
	 * methods clear and rebuild this list and the combo together, and camposExtrasSalvar and
	 * txtFichaExtraActionPerformed index into it.
	 */
	private List<FichaExtra> chavesFichaExtra = new ArrayList<>();
	
	
	/**
	 * Key of one ficha extra. Equality on both fields lets indexOf find a stored pair in
	 * chavesFichaExtra.
	 */
	private class FichaExtra {
		int id_extra;
		String tipo_ficha;

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FichaExtra) {
				FichaExtra f = (FichaExtra)obj;
				return f.id_extra == id_extra && tipo_ficha.equals(f.tipo_ficha);
			} else
				return false;
		}
		
	}
					
	/**
	 * Rebuilds the ficha extra list with the órgão's fichas of type E whose ID_TITULO is not 1 for
	 * the current exercício, keeping chavesFichaExtra aligned with the combo items.
	 */
	private void preencherFichaExtra () {		
		
		String sql = "SELECT F.ID_EXTRA, F.TIPO_FICHA, F.NOME FROM CONTABIL_FICHA_EXTRA F\n" +  
			"WHERE F.ID_TITULO <> 1 AND F.TIPO_FICHA = 'E' AND F.ID_ORGAO = " 
			+ Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio;
		
		// The key list is emptied together with the combo so that the indexes stay paired.
		chavesFichaExtra.clear();
		
		// The previous selection is a plain string, so it is reselected after the rebuild when a
		// ficha with the same text is still listed.
		Object sel = txtFichaExtra.getSelectedItem();
		txtFichaExtra.removeAllItems();
		
		try {
			EddyConnection c = acesso.novaTransacao();
			ResultSet qry = c.createEddyStatement().executeQuery(sql);
			
			while (qry.next()) {
				// Item text is the ficha number padded with pattern 000, a hyphen and the name;
				// selecionarExtra rebuilds the same text to select an entry.
				txtFichaExtra.addItem(Util.formatarDecimal("000", qry.getInt(1)) + " - " + qry.getString(3));
				FichaExtra f = new FichaExtra();
				f.id_extra = qry.getInt("ID_EXTRA");
				f.tipo_ficha = qry.getString("TIPO_FICHA");
				chavesFichaExtra.add(f);
			}
			
			qry.getStatement().close();
			c.close();
			
			txtFichaExtra.setSelectedItem(sel);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same as preencherFichaExtra but lists only fichas whose ID_TITULO is 1. It is used when the
	 * empenho year is before the current exercício.
	 */
	private void preencherFichaResto () {		
		
		String sql = "SELECT F.ID_EXTRA, F.TIPO_FICHA, F.NOME FROM CONTABIL_FICHA_EXTRA F\n" +  
			"WHERE F.ID_TITULO = 1 AND F.TIPO_FICHA = 'E' AND F.ID_ORGAO = " 
			+ Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio;
		
		chavesFichaExtra.clear();
		
		Object sel = txtFichaExtra.getSelectedItem();
		txtFichaExtra.removeAllItems();
		
		try {
			EddyConnection c = acesso.novaTransacao();
			ResultSet qry = c.createEddyStatement().executeQuery(sql);
			
			while (qry.next()) {
				txtFichaExtra.addItem(Util.formatarDecimal("000", qry.getInt(1)) + " - " + qry.getString(3));
				FichaExtra f = new FichaExtra();
				f.id_extra = qry.getInt("ID_EXTRA");
				f.tipo_ficha = qry.getString("TIPO_FICHA");
				chavesFichaExtra.add(f);
			}
			
			qry.getStatement().close();
			c.close();
			
			txtFichaExtra.setSelectedItem(sel);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Fills the variation ficha combo with active VAR events. Exercícios before 2013 use the 2012
	 * events. Ordering casts ID_FICHA to integer so that ficha 10 comes after ficha 9.
	 */
	private void preencherEspecie () {		
		String sql = "SELECT F.ID_FICHA, F.NOME FROM CONTABIL_EVENTO F\n" +
				"WHERE F.TIPO_EVENTO = 'VAR' AND F.ATIVO = 'S'" + (Global.exercicio < 2013 ? 				
						"\nand F.ID_EXERCICIO = 2012" :
						"\nand F.ID_EXERCICIO = " + Global.exercicio) +
				" ORDER BY (CAST (ID_FICHA AS INTEGER))";
		
		txtEspecie.removeAllItems();
		
		try {
			EddyConnection c = acesso.novaTransacao();
			ResultSet qry = c.createEddyStatement().executeQuery(sql);
			
			// Each item shows the ficha number padded with pattern 000 and the name, and carries
			// ID_FICHA as the id that salvar and txtEspecieFocusLost parse as an int.
			while (qry.next())
				txtEspecie.addItem(new CampoValor(Util.formatar("000", qry.getInt(1)) + " " + qry.getString(2), qry.getString(1)));
			
			qry.getStatement().close();
			c.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The finally block leaves no ficha selected, so the user must pick one and the
			// focus-lost handler then shows its panels; salvar refuses a null ficha.
			txtEspecie.setSelectedIndex(-1);
		}
	}
		
	/**
	 * Before a new variation is inserted for an earlier-year empenho that has a value and an
	 * annulling ficha (isAnulacaoVariacao), writes a CONTABIL_EMPENHO row of type ERA. It carries
	 * the variation's value as VALOR and VL_ORIGINAL, sub-number 0, the movement date and the
	 * current competência; antesAlterar later keeps its value in step.
	 */
	public void antesInserir() {		
		if (isEmpenho && (new Integer(txtAno.getText())).intValue() < Global.exercicio
				&& !txtValor.getText().equals("") && isAnulacaoVariacao()) {
			// The value is converted to SQL decimal form once and used for both VALOR and
			// VL_ORIGINAL.
			String vl = Util.parseSqlFloat(txtValor.getText());
			int id_lancto = 0;

			// When the database is not sqlserver, ID_REGEMPENHO comes from the GEN_ID_REGEMPENHO
			// generator; otherwise the column is left out of the insert.
			if (!acesso.getSgbd().equals("sqlserver")) {
				id_lancto = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
			}
			
			// The column list and the values list both drop ID_REGEMPENHO on sqlserver, so they
			// must change in step.
			String sql = 
					"INSERT INTO CONTABIL_EMPENHO (" +
						(acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGEMPENHO, ") +
						"ID_EMPENHO, " +
						"ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, " +
						"VALOR, NUMERO, DATA, VL_ORIGINAL, " +
						"COMP_CADASTRO" +
					") VALUES (" +													
						(acesso.getSgbd().equals("sqlserver") ? "" : id_lancto + ", ") +							 
						txtNumero.getText() + ", " +
						txtAno.getText() + ", " + 
						Util.quotarStr(Global.Orgao.id) + ", " +
						"'ERA', " +
						vl + ", " + 
						"0, " +						
						Util.parseSqlDate(txtData.getText(), acesso.getSgbd()) + ", " +
						vl + ", " +
						Global.Competencia.getValue() +
					")";

			// The method returns normally after a failed insert; the printed SQL and the error
			// dialog are its only signals.
			if (!acesso.executarSQL(sql)) {
				System.out.println(sql);
				Util.erro("Falha ao inserir anulação do empenho.", acesso.getUltimaMensagem());
			}
		}
	}
	
	/**
	 * True when any item of the selected ficha's event for the current exercício debits or credits
	 * one of the two fixed plan codes below. antesInserir uses it to decide whether to write the
	 * ERA row.
	 */
	private boolean isAnulacaoVariacao() {
		String sql = "select count(1) as count_\n" + 
				"from CONTABIL_EVENTO ev\n" + 
				"LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" + 
				"LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" + 
				"LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" + 
				"where (PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )\n" + 
				"and ev.ID_FICHA = " + ((CampoValor) txtEspecie.getSelectedItem()).getCampo() + " and ev.ID_EXERCICIO = " + Global.exercicio;
				
		
		try {
			EddyConnection c = acesso.novaTransacao();
			ResultSet qry = c.createEddyStatement().executeQuery(sql);
			
			// An empty result and a zero count both give false.
			boolean out = qry.next() && qry.getInt("count_") > 0;
				
			qry.getStatement().close();
			c.close();
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Before an edit is stored, copies the new value to the ERA row that antesInserir wrote for
	 * this variation, when the ficha requires an empenho from an earlier year.
	 */
	protected void antesAlterar() {
		id_variacao = Integer.parseInt(chave_valor[0]);
		
		if (isEmpenho && (new Integer(txtAno.getText())).intValue() < Global.exercicio) {	
			// The ERA row is found by empenho, órgão, year and an equal value, so the join works
			// only while the variation row still holds the value that was copied into it; FIRST 1
			// takes a single row when several match.
			String sql = 
				"SELECT FIRST 1 A.ID_REGEMPENHO FROM CONTABIL_VARIACAO V\n" + 
				"INNER JOIN CONTABIL_EMPENHO A ON A.ID_EMPENHO = V.ID_EMPENHO AND A.ID_ORGAO = V.ID_ORGAO AND A.ID_EXERCICIO = V.ANO AND A.TIPO_DESPESA = 'ERA' AND V.VALOR = A.VALOR\n" +
				"WHERE V.ID_VARIACAO = " + chave_valor[0];
			
			EddyDataSource.Query qry = acesso.newQuery(sql);
			
			// No matching ERA row means nothing is updated.
			if (qry.next()) {
				sql = "UPDATE CONTABIL_EMPENHO SET VALOR = " 
					+ Util.parseSqlFloat(txtValor.getText()) + " WHERE ID_REGEMPENHO = " + qry.getInt(1);				
				if (!acesso.executarSQL(sql))
					Util.erro("Falha ao alterar valor da anulação.", acesso.getUltimaMensagem());
			}
		}
	}

	/**
	 * Extra columns for an insert: exercício and órgão, plus ID_VARIACAO from GEN_ID_VARIACAO when
	 * the database is not sqlserver. On sqlserver the third slot stays null.
	 */
	public CampoValor[] camposExtrasInserir() {
		CampoValor[] campos = new CampoValor[3];
		campos[0] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
		campos[1] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
		
		if (!acesso.getSgbd().equals("sqlserver")) {
			id_variacao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_VARIACAO");
			campos[2] = new CampoValor(String.valueOf(id_variacao), "ID_VARIACAO");
		}
		
		return campos;
	}
	
	public CampoValor[] camposExtrasSalvar() {
		// The selected combo index is mapped to its key through chavesFichaExtra; no selection
		// gives null.
		FichaExtra tmp = (txtFichaExtra.getSelectedIndex() != -1) ? chavesFichaExtra.get(txtFichaExtra.getSelectedIndex()) : null;		
		
		// Only the first two of the four slots are filled, with ID_EXTRA and TIPO_FICHA; without a
		// selected ficha extra the method returns null.
		CampoValor[] s =  new CampoValor[4];
		if (tmp != null) {
			s[0] = new CampoValor(tmp.id_extra + "", "ID_EXTRA");
			s[1] = new CampoValor(tmp.tipo_ficha, "TIPO_FICHA");
			return s;
		} else return null;
	}
	
	/**
	 * Closes through the superclass and then runs the callback, if one was set, so the caller can
	 * react.
	 */
	@Override
	public void fechar() {		
		super.fechar();	
		if (callback != null)
			callback.acao();
	}
	
	/**
	 * Sets the unit label from the ficha de despesa with the given number in this exercício and
	 * órgão. It does nothing while iniciando is raised; an empty number or an unknown ficha resets
	 * both labels to their captions.
	 */
	private void selecionarFicha (String ficha) {		
		if (iniciando)
			return;
		
		boolean limpar = ficha == null || ficha.length() == 0;
		
		if (!limpar) {
			// Only column 0, the unit id and name, is used below; the column comments number the
			// others.
			String sql = "SELECT U.ID_UNIDADE|| ' - ' ||U.NOME AS UNIDADE, \n" + //0
					"FU.ID_FUNCAO || SF.ID_FUNCAO || PR.ID_PROGRAMA || ' . ' || F.ID_PROJETO, \n" +   //1
					"R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n" + //2  
					"D.ID_DESPESA, D.NOME, F.VL_ORCADA, F.ID_FICHA\n" + //3,4,5,6
					"FROM CONTABIL_FICHA_DESPESA F\n" +
					"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" +			
					"INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n" +
					"INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = F.ID_PROGRAMA AND PR.ID_EXERCICIO = F.ID_EXERCICIO AND PR.ID_REGFUNCAO = F.ID_REGFUNCAO\n" +
					"INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = F.ID_REGFUNCAO \n" +			
					"INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE \n" +
					"INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO\n" +
					"WHERE F.ID_FICHA = " + ficha + " AND F.ID_EXERCICIO = " + Global.exercicio + " AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
			
			Vector matriz = acesso.getMatrizPura(sql);
			
			if (matriz.size() != 0) {
				Object[] lin = (Object[]) matriz.get(0);
				
				// Overwrites the unit text that selecionarEmpenho set just before calling this.
				labUnidade.setText(Util.mascarar("##.##.##*", lin[0].toString()));
			} else {
				limpar = true;
			}
		}
		
		// The supplier label is reset only here; a found ficha leaves it as selecionarEmpenho set
		// it.
		if (limpar) {
			labFornecedor.setText("Beneficiário");
			labUnidade.setText("Unidade");			
		}
	}	
	
	/**
	 * Latest due date among the liquidations of the typed empenho of types EMR or SER, in
	 * Brazilian date form, or an empty string when the query returns no row.
	 */
	private String getVenctoEmpenho() {
		String sql = "select max(L.VENCIMENTO) from CONTABIL_EMPENHO E\n" + 
				"inner join CONTABIL_LIQUIDACAO L on L.ID_REGEMPENHO = E.ID_REGEMPENHO\n" + 
				"WHERE E.ID_EMPENHO = " + txtNumero.getText() + 
				" AND E.ID_EXERCICIO = " + txtAno.getText() + 
				" AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
				" AND E.TIPO_DESPESA in ('EMR', 'SER')";
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if (qry.next())
			return Util.parseSqlToBrDate(qry.getDate(1));
		else
			return "";
	}
	
    /**
     * Sum of the variations on the typed EMR empenho whose ficha's event debits or credits one of
     * the four fixed plan codes. Coalesce turns no matching variation into 0, a missing EMR row
     * also gives 0, and a failure shows an error and returns 0.
     */
    private double getAnulaResto() {
        try{
            String sql = "select coalesce((SELECT sum(V.VALOR)\n" +
            "            FROM  CONTABIL_VARIACAO V\n" +
	    	"             where exists (select 1 from CONTABIL_EVENTO ev\n" + 
	    	"             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" + 
	    	"             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
	    	"             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
            "             where ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO and ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )\n" +
            "             or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') )))\n" +
            "             AND V.ID_EMPENHO =     E.id_empenho\n" + 
            "             and V.ANO = E.id_exercicio\n" +
            "             and V.ID_ORGAO = E.id_orgao ),0)\n" +
            "FROM contabil_empenho E\n" +            
            "WHERE  E.id_empenho = " + txtNumero.getText() +
            "\nAND    E.id_exercicio = " + txtAno.getText()+ "\nAND E.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
            "\nand E.TIPO_DESPESA IN ('EMR')";            
            
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if(!qry.next()) return 0;
        
            return qry.getDouble(1);
        }catch(Exception ex){
            Util.erro("Falha ao calcular saldo!", ex);    
            return 0;
        }
        
    }
	
	/**
	 * Finds the typed empenho with sub-number 0 and fills the supplier and unit labels and
	 * id_regempenho; with preencherVencto and iniciando lowered it also copies the latest
	 * liquidation due date. It returns false for an empty number or when an EMR lookup finds
	 * nothing, while a missing EMO empenho still returns true.
	 */
	private boolean selecionarEmpenho (boolean preencherVencto) {		
		String tipo_despesa = " ";
		CampoValor cv = (CampoValor) txtEspecie.getSelectedItem();		
		int ficha = Integer.parseInt(cv.getId());
		
		// Empenho fichas with a year before the current exercício look for EMR rows unless the
		// ficha is an advance, which keeps EMO. With exercício 2024 and year 2022 on a non-advance
		// ficha the lookup uses EMR.
		if(isEmpenho && (new Integer(txtAno.getText())).intValue() < Global.exercicio) {
			if(isAdiantamento(ficha))
				tipo_despesa = "EMO";
			else
				tipo_despesa = "EMR";
		} else
			tipo_despesa = "EMO";
		
		if (txtNumero.getText() == null || txtNumero.getText().trim().equals("")) {
			return false;
		}
		
		// The query keeps sub-number 0 and the chosen type. The liquidation LEFT JOIN can repeat
		// the empenho row, and only the first row is used.
		String sql = new StringBuilder().append(
				"SELECT F.NOME, E.ID_FICHA, NULL, E.ID_REGEMPENHO, D.ID_DESPESA, D.NOME, U.ID_UNIDADE, U.NOME, E.VALOR FROM CONTABIL_EMPENHO E\n").append(
				"LEFT JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n").append(
				"INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n").append(
				"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n").append(
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n").append(
				"INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n ").append(
				"WHERE E.ID_EMPENHO = ").append(
				txtNumero.getText()).append(" AND E.ID_ORGAO = ").append(
				Util.quotarStr(Global.Orgao.id)).append(
				" AND E.NUMERO = 0 AND (E.TIPO_DESPESA = ").append(
				Util.quotarStr(tipo_despesa)).append(")").append(" AND ").append(
				"E.ID_EXERCICIO = ").append(
				txtAno.getText()).toString();

		Vector matriz = acesso.getVector(sql);
		
		try {
			if (!matriz.isEmpty()) {
				
				Object[] lin = (Object[])matriz.get(0);
				// Kept for the payment sum in selecionarEmpenho() and for Funcao.getSaldoEmpenhado
				// in salvar.
				id_regempenho = Util.extrairInteiro(lin[3]);
				
				labFornecedor.setText(lin[0].toString());									
				labUnidade.setText(Util.mascarar("##.##.##", Util.extrairStr(lin[6])) + " " + Util.extrairStr(lin[7]));
			
				// selecionarFicha replaces the unit label set above with the masked unit from the
				// ficha, unless iniciando is raised.
				selecionarFicha(lin[1].toString());
								
				// The due date is filled only for user edits; loading a record keeps its stored
				// date.
				if (preencherVencto && !iniciando)
					txtVencto.setText(getVenctoEmpenho());
				
				return true;
			} else {
				if(tipo_despesa.equals("EMR"))
					return false;
				else
					return true; 
			}
		} catch (Exception e) {
			throw new RuntimeException("Falha ao buscar empenho. " + e);
		}
	}

	/**
	 * Remaining balance of the typed empenho: its value, plus every variation on it, minus
	 * payments on it and its sub-empenhos, rounded to cents. It returns null after an alert when
	 * the empenho row is missing.
	 */
	private Double getSaldoEmpenho(){
		String tipo_despesa_sub;
		String tipo_despesa;
		int exercicio = Integer.parseInt(txtAno.getText());
		// The current exercício uses EMO with its sub-types SEO and SOA; any other year uses EMR,
		// SER and SRA.
		if (exercicio == Global.exercicio) {			
			tipo_despesa_sub = "'EMO', 'SEO', 'SOA'";
			tipo_despesa = "'EMO'";
		} else {
			
			tipo_despesa_sub = "'EMR', 'SER', 'SRA'";
			tipo_despesa = "'EMR'";				
		}

		// Payments are summed over the empenho and its sub-empenho types, matched by number, year
		// and órgão.
		String sql = "select sum(p.VALOR) from CONTABIL_EMPENHO e\n" +
					"\ninner join CONTABIL_PAGAMENTO p ON p.ID_REGEMPENHO = e.ID_REGEMPENHO\n" +
					"\nwhere e.ID_EMPENHO = " + txtNumero.getText() +
					"\nand e.ID_EXERCICIO = " + txtAno.getText() +
					"\nand e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
					"\nand e.TIPO_DESPESA in (" + tipo_despesa_sub +")";
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		
		double valor_pago = qry.getDouble(1);
		
		// Only the main empenho row's value is read; when it is missing the method alerts and
		// returns null.
		sql = "select e.VALOR from CONTABIL_EMPENHO e\n" +
					"\nwhere e.ID_EMPENHO = " + txtNumero.getText() +
					"\nand e.ID_EXERCICIO = " + txtAno.getText() +
					"\nand e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
					"\nand e.TIPO_DESPESA in (" + tipo_despesa +")";
		qry = acesso.newQuery(sql);
		
		double valor_empenho = 0;
		if (qry.next()){
			valor_empenho = qry.getDouble(1);
		
			// Every variation on this empenho is summed, including the record being edited; salvar
			// adds its old value back for that reason.
			sql = "select sum(v.VALOR) from CONTABIL_VARIACAO v\n" +
						"\nwhere v.ID_EMPENHO = " + txtNumero.getText() +
						"\nand v.ANO = " + txtAno.getText() +
						"\nand v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
						
			qry = acesso.newQuery(sql);
			double valor_variacao = 0;
			if(qry.next())
			valor_variacao = qry.getDouble(1);
			
			// Value 1000, variations -200 and payments 300 give 500. The 0.005 is added before
			// cutting to two decimals, so a sum such as 499.996 becomes 500.001 and then 500.00.
			return Util.truncarValor(valor_empenho + valor_variacao - valor_pago + 0.005, 2);
		} else {
			// The alert adds "de restos a pagar" only for an earlier year.
			String tipoEmp = Global.exercicio == exercicio ? "" : "de restos a pagar";
			Util.mensagemAlerta("Empenho " + tipoEmp + " não foi localizado!");
		}
		
		return null;
	}
	
	/**
	 * Shows the empenho balance in txtSaldoEmpenho: value plus annulments minus sub-empenhos minus
	 * payments, so 1000 + (-100) - 300 - 200 gives 400. It reads id_regempenho, so
	 * selecionarEmpenho(boolean) must have run first for the same empenho, as txtNumeroFocusLost
	 * does.
	 */
	private void selecionarEmpenho () {
		String tipo_despesa_anula;
		String tipo_despesa_sub;	
		String tipo_despesa;
		int exercicio = Integer.parseInt(txtAno.getText());
		// Current-year empenhos use EMO, annulment type EOA and sub-types SEO and SOA; earlier
		// years use EMR, ERA, SER and SRA.
		if (exercicio == Global.exercicio) {
			tipo_despesa_anula = "'EOA'";
			tipo_despesa_sub = "'SEO', 'SOA'";
			tipo_despesa = "'EMO'";
		} else {
			tipo_despesa_anula = "'ERA'";
			tipo_despesa_sub = "'SER', 'SRA'";
			tipo_despesa = "'EMR'";				
		}
		
		// Reads the main empenho's value; when it is not found the balance field is left
		// unchanged.
		String sql = "SELECT E.VALOR FROM CONTABIL_EMPENHO E " +				
				" WHERE E.ID_EMPENHO = " + txtNumero.getText() +				
				" AND E.ID_EXERCICIO = " + exercicio +
				" AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
				" AND E.TIPO_DESPESA = " + tipo_despesa;		
		
		System.out.println(sql);
		Vector matriz = acesso.getMatrizPura(sql);
		
		try {
			if (!matriz.isEmpty()) {
				Object[] lin = (Object[])matriz.get(0);
				
				double vlAnula = getVlAnula(tipo_despesa_anula, exercicio);
				double vlSubempenhado = getVlSubempenhado(tipo_despesa_sub, exercicio);
				// Payments are summed by id_regempenho, not by number and year like the other
				// parts.
				sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
				double vl_pago = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);
	
				// Worked order: empenho value, plus annulment sum, minus sub-empenho sum, minus
				// paid amount.
				double vl = Util.extrairDouble(lin[0]) + vlAnula - vlSubempenhado - vl_pago;
				txtSaldoEmpenho.setValue(vl);
			}			
		} catch (Exception e) {
			throw new RuntimeException("Falha ao buscar empenho. " + e);
		}
	}
	
	/**
	 * Sum of rows of the given single type for this empenho number and órgão up to the given year.
	 * Only the first cell of the first row is read.
	 */
	private double getVlAnula(String tipo, int exercicio) {
		String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E " +
			" WHERE E.ID_EMPENHO = " + txtNumero.getText() +
			" AND E.ID_EXERCICIO <= " + exercicio + 			
			" AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
			" AND E.TIPO_DESPESA = " + tipo;
			
		return Util.extrairDouble((acesso.getMatrizPura(sql).get(0)[0]));
	}	
	
	/**
	 * Sum of rows of any of the listed types for this empenho number and órgão up to the given
	 * year; tipo is a comma-separated list of quoted codes.
	 */
	private double getVlSubempenhado(String tipo, int exercicio) {
		String sql = "select sum(E.VALOR) from CONTABIL_EMPENHO E " +				
				" where E.ID_EMPENHO = " + txtNumero.getText() +
				" and E.ID_EXERCICIO <= " + exercicio + 				
				" and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
				" and E.TIPO_DESPESA in (" + tipo + ")";
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		
		return qry.getDouble(1);		
	}
	
	/**
	 * Moves focus to the next component when Enter is typed, so the key handlers make Enter act
	 * like Tab.
	 */
	private void proximoFoco (char tecla) {		
		if (tecla == '\n') {
			Component c = ((Window)this.getTopLevelAncestor()).getFocusOwner();
			c.transferFocus();
		}
	}		
	
	/**
	 * Retorna true se a ficha requer contrato/fornecedor, isto é,
	 * se o painel de fornecedor estiver visível.
	 */
	private boolean isFornecedorObrigatorio () {		
		return pnlFornecedor.isVisible();
	}
			
	/**
	 * Reads the REQUER_* flags and account type of the ficha's event for the current exercício,
	 * shows the panels they ask for, refills the related combos and, when editing, reselects the
	 * stored values. It runs with iniciando raised; if the event is not found it returns having
	 * only reset the empenho field visibility.
	 */
	public void mudarEspecie(int id_ficha) {
		// Empenho fields are shown again first; a ficha de despesa without empenho hides them
		// further down.
		txtNumero.setVisible(true);
		txtSubEmpenho.setVisible(true);
		jLabel16.setVisible(true);
		jLabel18.setVisible(true);
		jLabel17.setVisible(true);
		txtVencto.setVisible(true);
		labFornecedor.setVisible(true);
		labUnidade.setVisible(true);
		txtAnoFicha.setVisible(false);
		labAnoFicha.setVisible(false);
		
		// Listeners stay quiet while the combos below are cleared and refilled.
		iniciando = true;

		String sql = "select REQUER_CONTRATO_FORNECEDOR,\n"  
				+ "REQUER_FICHA_EXTRA, REQUER_EMPENHO, REQUER_CONTA_CONTABIL,\n"
				+ "REQUER_RECEITA, REQUER_APLICACAO, REQUER_CONVENIO,\n"
				+ "TIPO_CONTA_CONTABIL, REQUER_FORNECEDOR, REQUER_MES, REQUER_DOMICILIO, REQUER_REFERENCIA, REQUER_DESPESA, REQUER_FICHA_DESPESA, REQUER_PROCESSO, REQUER_REFERENCIA2\n" 
				+ "from CONTABIL_EVENTO where ID_FICHA = " + id_ficha + " and ID_EXERCICIO = " + Global.exercicio;

		Vector<Object[]> v = acesso.getVector(sql);
		
		if (v.isEmpty()) {
			iniciando = false;
			return;
		}
		
		// Columns are read in SELECT order through a running index, so adding or moving a column
		// means changing the query and these lines together.
		int i = 0;
		boolean contrato = Util.extrairStr(v.get(0)[i++]).equals("S");
		fichaExtra = Util.extrairStr(v.get(0)[i++]).equals("S");											
		boolean empenho = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean contaContabil = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean receita = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean aplicacao = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean convenio = Util.extrairStr(v.get(0)[i++]).equals("S");
		// tipoContaContabil chooses the account list in the switch at the end.
		int tipoContaContabil = Util.extrairInteiro(v.get(0)[i++]);
		boolean fornecedor = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean mes = Util.extrairStr(v.get(0)[i++]).equals("S");		
		if (!mes && convenio)
			mes = convenio;
		boolean domicilio = Util.extrairStr(v.get(0)[i++]).equals("S");	
		boolean referencia = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean despesa = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean fichaDespesa = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean processo = Util.extrairStr(v.get(0)[i++]).equals("S");
		boolean referencia2 = Util.extrairStr(v.get(0)[i++]).equals("S");
		
		// Each panel's visibility is set from its flag; salvar checks the fields of visible
		// panels.
		pnlConta.setVisible(contaContabil);
		
		pnlEmpenho.setVisible(empenho);
		
		// isEmpenho drives salvar's empenho checks and the ERA row hooks.
		isEmpenho = empenho;
		
		// Only fichas 8 and 50 show the empenho balance field.
		if (id_ficha == 8 || id_ficha == 50) {
			txtSaldoEmpenho.setVisible(true);
			lblSaldoEmpenho.setVisible(true);
		} else {
			txtSaldoEmpenho.setVisible(false);
			lblSaldoEmpenho.setVisible(false);
		}
		
		pnlExtra.setVisible(fichaExtra);				
		
		// pnlFornecedor is shown when either a contract or a supplier is required; its visibility
		// is what isFornecedorObrigatorio, and so salvar, tests.
		if (!contrato && !fornecedor)
			pnlFornecedor.setVisible(false);
		else
			pnlFornecedor.setVisible(true);
		
		pnlDomicilio.setVisible(domicilio);
		
		pnlAplicacao.setVisible(aplicacao);		
		
		// When editing an empenho ficha, the number's focus-lost handler runs to refresh labels,
		// balance and the rest-cancellation state. iniciando is raised, so no question is asked
		// and the reversal flag is cleared.
		if (empenho && !isInsercao())
			txtNumeroFocusLost(null);		
		
		pnlReceita.setVisible(receita);		
						
		
		pnlFichaDespesa.setVisible(fichaDespesa);		
		// isfichaDespesa makes salvar require a year and run verificarFichaDespesa.
		isfichaDespesa = fichaDespesa;
		
		// A ficha de despesa without empenho hides the empenho fields and shows the ficha-year
		// field instead.
		if (fichaDespesa && !empenho) {
			pnlEmpenho.setVisible(false);
			txtNumero.setVisible(false);
			txtSubEmpenho.setVisible(false);
			jLabel16.setVisible(false);
			jLabel17.setVisible(false);
			jLabel18.setVisible(false);
			txtVencto.setVisible(false);
			labFornecedor.setVisible(false);
			labUnidade.setVisible(false);
			txtAnoFicha.setVisible(true);
			labAnoFicha.setVisible(true);
		}
		
		pnlDespesa.setVisible(despesa);	
		pnlMes.setVisible(mes);
		
		pnlMes.setVisible(referencia);		
		
		pnlMes2.setVisible(referencia2);
		
		// The supplier, contract, convênio and process fields follow their own flags inside the
		// panels shown above.
		txtFornecedor.setVisible(fornecedor);
		txtCodFornecedor.setVisible(fornecedor);				
		lblFornecedor.setVisible(fornecedor);
		txtContrato.setVisible(contrato);
		lblContrato.setVisible(contrato);
		lblConvenio.setVisible(convenio);
		txtConvenio.setVisible(convenio);
		pnlProcesso.setVisible(processo);
					
		// Empenho fichas put the cursor on the year, the first empenho field.
		if (empenho)
			txtAno.requestFocus();
		
		// An empty year becomes 0 so that the Integer parse below does not fail; 0 is below any
		// exercício, so with a ficha extra and an empenho a blank year lists the resto fichas.
		if(txtAno.getText().equals(""))
			txtAno.setText("0");
				
		// Earlier-year empenhos with a ficha extra get the ID_TITULO 1 list and all others the
		// regular list; when editing, the stored pair is then reselected by its position in
		// chavesFichaExtra.
		if (fichaExtra && empenho && (new Integer(txtAno.getText())).intValue() < Global.exercicio){
			preencherFichaResto();
			
			if (!isInsercao()) {
				sql = "select ID_EXTRA, TIPO_FICHA from CONTABIL_VARIACAO " +
						"where ID_VARIACAO = " + chave_valor[0];							
				v = acesso.getVector(sql);

				if (v.isEmpty())
					txtFichaExtra.setSelectedIndex(-1);
				else {
					// The stored pair is rebuilt as a FichaExtra so that indexOf can find it.
					FichaExtra fe = new FichaExtra();
					fe.id_extra = Util.extrairInteiro(v.get(0)[0]);
					fe.tipo_ficha = Util.extrairStr(v.get(0)[1]);
	
					
					txtFichaExtra.setSelectedIndex(chavesFichaExtra.indexOf(fe));
				}
			}
		} else {		
			preencherFichaExtra();
			
			if (!isInsercao()) {
				sql = "select ID_EXTRA, TIPO_FICHA from CONTABIL_VARIACAO " +
						"where ID_VARIACAO = " + chave_valor[0];							
				v = acesso.getVector(sql);

				if (v.isEmpty())
					txtFichaExtra.setSelectedIndex(-1);
				else {
					FichaExtra fe = new FichaExtra();
					fe.id_extra = Util.extrairInteiro(v.get(0)[0]);
					fe.tipo_ficha = Util.extrairStr(v.get(0)[1]);
	
					
					txtFichaExtra.setSelectedIndex(chavesFichaExtra.indexOf(fe));
				}
			}
		}
		
		// When editing, an ANO_FICHA before the current exercício reloads the expense list of that
		// year and sets fichaAnosAnteriores, which chooses the ficha de despesa list below.
		if (!isInsercao()) {
		sql = "select ANO_FICHA from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];							
		v = acesso.getVector(sql);
			if( v.get(0)[0] != null && Util.extrairInteiro(v.get(0)[0].toString()) < Global.exercicio ) {
				txtAnoFicha.setText(v.get(0)[0].toString());
				fichaAnosAnteriores = preencherDespesaAnosAnteriores(Util.extrairInteiro(v.get(0)[0].toString()));
			}else 
				fichaAnosAnteriores = false;
		}
		
		// Each required combo is filled and, when editing, its stored key from CONTABIL_VARIACAO
		// is selected; a null key leaves the combo without a selection.
		if (despesa) {			
			preencherDespesa();				
						
			if (!isInsercao()) {				
			
				sql = "select ID_REGDESPESA from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				String id_despesa = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
				
				if (id_despesa == null) 
					txtDespesa.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(id_despesa), txtDespesa);
			}
		}		
			
		if (receita) {
			preencherReceitaTributaria();
							
			if (!isInsercao()) {
				
				sql = "select ID_RECEITA from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				String id_receita = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
				
				if (id_receita == null) 
					txtReceita.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(id_receita), txtReceita);
			}
		}
		
		if (fichaDespesa) {
			// Current-year list unless the stored ficha belongs to an earlier year that has
			// expense rows.
			if(!fichaAnosAnteriores) {
				txtFichaDespesa.removeAllItems();
				preencherFichaDespesa();
			} else {
				preencherFichaDespesaExercicioAnterior(Util.extrairInteiro(txtAnoFicha.getText()));
			}
							
			if (!isInsercao()) {
				
				sql = "select ID_FICHA_DESPESA from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				String idFicha = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
				
				if (idFicha == null) 
					txtFichaDespesa.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(idFicha), txtFichaDespesa);
			}			
		}		
		
		if (aplicacao) {
			preencherAplicacao();
							
			if (!isInsercao()) {
				
				sql = "select ID_RECURSO from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				String id_recurso = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
				
				if (id_recurso == null) 
					txtAplicacao.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(id_recurso), txtAplicacao);
			}
		}
					
		if (domicilio) {
			preencherDomicilio();
			
			if (!isInsercao()) {
				
				sql = "select ID_CONTA from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				String id_conta = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
				
				if (id_conta == null) 
					txtDomicilio.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(id_conta), txtDomicilio);
			}
		}		
		
		if (contaContabil) {			
			// tipoContaContabil from the event picks the plan accounts that fill txtCredora; codes
			// 0 to 15 are handled.
			switch (tipoContaContabil) {
			case 0:
				preencherImoveis();
				break;
				
			case 1:
				preencherMoveis();
				break;
				
			case 2:
				preencherDebitosParcelado();
				break;
				
			case 3:
				preencherBaixaEstoque();
				break;
				
			case 4:
				preencherBaixaConsorcio();
				break;
				
			case 5:
				preencherConsignacaoAtiva();
				break;
				
			case 6:
				preencherConsignacaoPassiva();
				break;
				
			case 7:
				preencherDividaAtivaTributaria();
				break;
			case 8:
				preencherReceitas();
				break;
			case 9:
				preencherBancos();
				break;
			case 10:
				preencherDespesas();
				break;
			case 11:
				preencherEstoqueAtivo();
				break;
			case 12:
				preencherAtivo();
				break;
			case 13:
				preencherPassivo();
				break;
			case 14:
				preencherPlanejamento();
				break;
			case 15:
				preencherAtosPotenciais();
				break;
			// Any other type throws IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Tipo de conta contábil desconhecido: " + tipoContaContabil);
			}
						
			if (!isInsercao()) {										
				
				sql = "select ID_REGPLANO from CONTABIL_VARIACAO where ID_VARIACAO = " + chave_valor[0];
				// The stored ID_REGPLANO is the same key that the txtCredora items carry.
				Integer id_regplano = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
				
				if (id_regplano == null) 
					txtCredora.setSelectedIndex(-1);					
				else
					Util.selecionarItemCombo(String.valueOf(id_regplano), txtCredora);
			}			
		}
		
		// Listeners react to user changes again from here on.
		iniciando = false;
	}
	
	/**
	 * After an insert, recomputes the application-code balances for the ficha, the empenho number
	 * and the empenho year as read by Util.extrairInteiro, then runs the post-update hook too.
	 */
	@Override
	protected void aposInserir() {
		CampoValor cv = (CampoValor) txtEspecie.getSelectedItem();		
		int ficha = Integer.parseInt(cv.getId());					
		
		CalcularValorItensAplicacao calcular = new CalcularValorItensAplicacao();
		calcular.calculaSaldoCodigoAplicacao(ficha, Util.extrairInteiro(txtNumero.getText()), acesso, Global.Orgao.id, Global.exercicio, Util.extrairInteiro(txtAno.getText())); 
		aposAlterar();
	}
	
	
	/**
	 * Consulta o fornecedor
	 */
	private String buscarFornecedor (int id_fornecedor) {		
		// Returns the supplier name for the code, or an empty string, and records the outcome in
		// fornecedor_encontrado.
		String saida = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, id_fornecedor);
		
		if (saida != null) {
			fornecedor_encontrado = true;
			return saida;
		} else {	
			fornecedor_encontrado = false;
			return "";
		}										
	}
	
	//Preenche as despesas do exercício anterior; retorna true se encontrou alguma
	private boolean preencherDespesaAnosAnteriores (int exercicioAnterior) {
		// Fills txtDespesa with the given year's level-6 expense rows not starting with 339032
		// plus all of that year's level-4 rows. It returns true if at least one row was added;
		// mudarEspecie uses the result to pick that year's ficha list.
		boolean retorno = false;
		txtDespesa.removeAllItems();
		String sql = new StringBuilder().
				append("select ID_DESPESA, NOME, ID_REGDESPESA \n").
				append("from CONTABIL_DESPESA \n").
				append("where ID_EXERCICIO = ").append(exercicioAnterior).
				append("\n").append("and NIVEL = 6 ").
				append("\n").append("and SUBSTRING(id_despesa FROM 1 FOR 6) <> '339032'"). 
				append("\n").append("UNION").
				append("\n").append("select ID_DESPESA, NOME, ID_REGDESPESA ").
				append("\n").append("from CONTABIL_DESPESA ").
				append("\n").append("where ID_EXERCICIO = ").append(exercicioAnterior).
				append("\n").append("and NIVEL = 4 ").
				append("\n").append("ORDER BY 1").
				toString();
						
		Vector v = acesso.getMatrizPura(sql);
		
		for (int i = 0; i < v.size(); i++) {
			Object[] tb = (Object[]) v.get(i);			
			// Same display rewrite as in preencherDespesa; the key is unchanged.
			if(tb[0].toString().equals("33903204001")) {
				tb[0] = "33903200000";
			}
			CampoValor cv = new CampoValor(Util.mascarar("#.#.##.##.####", tb[0].toString()) + " - " + tb[1], tb[2].toString());
			txtDespesa.addItem(cv);
			retorno = true;
		}
		
		return retorno;
	}
	
	/**
	 * Clears and fills the ficha de despesa combo for the given year, in the same layout as
	 * preencherFichaDespesa. txtAnoFichaFocusLost calls it with whatever year was typed.
	 */
	private void preencherFichaDespesaExercicioAnterior (int exercicio) {		
		txtFichaDespesa.removeAllItems();
		
		String sql = "SELECT F.ID_FICHA, D.ID_DESPESA, D.NOME \n" + 
				"FROM CONTABIL_FICHA_DESPESA F\n" +
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
				"WHERE f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
				"AND f.ID_EXERCICIO = " + exercicio + "\n" +
				"ORDER BY F.ID_FICHA";
		
		Vector matriz = acesso.getMatrizPura(sql);		
		
		for (int i=0; i < matriz.size(); i++) {
			Object[] lin = (Object[]) matriz.get(i);
			txtFichaDespesa.addItem (new CampoValor (								
				Util.formatarDecimal("000", lin[0]) + " - "+	
				Util.mascarar("#.#.##.##", Util.extrairStr(lin[1])) +
				" " + lin[2],								
				Util.extrairStr(lin[0])));			
		}
	}	
	
	private void buscarFornecedor (String nome) {
		// Funcao.buscarFornecedor searches by name under the title "Fornecedores similares". A
		// non-null result carries the code at 0 and the display text at 1; null clears both
		// fields.
		String[] fornecedor = Funcao.buscarFornecedor(
			acesso, Global.Orgao.id, nome, "Fornecedores similares");
		
		if (fornecedor != null) {
			fornecedor_encontrado = true;
			txtCodFornecedor.setText(fornecedor[0]);
			txtFornecedor.setText(fornecedor[1]);			
		} else {	
			fornecedor_encontrado = false;
			txtCodFornecedor.setText("");
			txtFornecedor.setText("");
		}										
	}		
	
	/**
	 * Selects in txtCredora the plan account linked to the given type-E ficha extra for this
	 * exercício and órgão.
	 */
	protected void selecionarConta (int id) {
		String sql = "SELECT F.ID_REGPLANO FROM CONTABIL_FICHA_EXTRA F\n" +
		"WHERE F.ID_EXTRA = " + id + " AND F.ID_EXERCICIO = " + Global.exercicio + 
			" AND F.TIPO_FICHA = 'E' AND F.ID_ORGAO = " +
			Util.quotarStr(Global.Orgao.id);
		
		EddyDataSource.Query qry = acesso.newQuery(sql);		
		qry.next();
		
		Util.selecionarItemCombo(qry.getString(1), txtCredora);
	}	
	
	/**
	 * Selects in txtFichaExtra the ficha extra stored on the given variation by rebuilding its
	 * item text, with iniciando raised so that the action listener does not also select an
	 * account.
	 */
	protected void selecionarExtra(int id) {
		iniciando = true;
		
		String sql = "SELECT V.ID_EXTRA, FH.NOME FROM CONTABIL_VARIACAO V\n" + 
		"INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO AND FH.TIPO_FICHA = V.TIPO_FICHA\n" +
		"WHERE V.ID_VARIACAO = " + id;
		
		EddyDataSource.Query qry = acesso.newQuery(sql);		
		qry.next();
		
		Util.buscarItemCombo(Util.formatarDecimal("000", qry.getInt(1)) 
			 + " - " + qry.getString(2), txtFichaExtra);
			
		iniciando = false;
	}
	
	/**
	 * Returns true when no licitação process item matches the typed process number, which
	 * txtProcessoFocusLost reports as not found. The count is read as an Integer.
	 */
	private boolean verificaProcesso(){
		String sql = "SELECT COUNT(*) \n" + 
				"FROM LICITACAO_PROCESSO_ITEM LPI \n" + 
				"INNER JOIN LICITACAO_PROCESSO LP\n" + 
				"ON (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n" + 
				"WHERE LP.PROCESSO = " + Util.quotarStr(txtProcesso.getText()) +" OR LP.PROCESSO = " + Util.quotarStr(txtProcesso.getText());
		
		Vector v = acesso.getMatrizPura(sql);
		
		Object[] l = (Object[]) v.get(0);
				
		Integer count = (Integer)l[0];		
		
		if(count > 0)
			return false;
		else
			return true;	
	}

	/**
	 * Components created in initComponents; many receive a CONTABIL_VARIACAO column name through
	 * setName there.
	 */
	private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnIncluir;
    private javax.swing.JButton btnSalvarFechar;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel29;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    public componente.EddyLinkLabel labAjuda1;
    private javax.swing.JLabel labAno;
    private javax.swing.JLabel labAnoFicha;
    private javax.swing.JLabel labCredora;
    private javax.swing.JLabel labCredora1;
    private javax.swing.JLabel labCredora2;
    private javax.swing.JLabel labCredora3;
    private javax.swing.JLabel labCredora4;
    private javax.swing.JLabel labCredora5;
    private javax.swing.JLabel labFornecedor;
    private javax.swing.JLabel labUnidade;
    private javax.swing.JLabel lblContrato;
    private javax.swing.JLabel lblConvenio;
    private javax.swing.JLabel lblConvenio1;
    private javax.swing.JLabel lblConvenio3;
    private javax.swing.JLabel lblFornecedor;
    private javax.swing.JLabel lblProcesso;
    private javax.swing.JLabel lblSaldoEmpenho;
    private javax.swing.JPanel pnlAplicacao;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCabecalho;
    private javax.swing.JPanel pnlConta;
    private javax.swing.JPanel pnlConta1;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlDespesa;
    private javax.swing.JPanel pnlDomicilio;
    private javax.swing.JPanel pnlEmpenho;
    private javax.swing.JPanel pnlExtra;
    private javax.swing.JPanel pnlFichaDespesa;
    private javax.swing.JPanel pnlFornecedor;
    private javax.swing.JPanel pnlMes;
    private javax.swing.JPanel pnlMes2;
    private javax.swing.JPanel pnlProcesso;
    private javax.swing.JPanel pnlReceita;
    /**
     * Year of the empenho; comparing it with Global.exercicio chooses between current-year and
     * rest handling throughout the class.
     */
    private componente.EddyNumericField txtAno;
    /**
     * Year of the ficha de despesa; when blank, verificarFichaDespesa uses the current exercício.
     */
    private componente.EddyNumericField txtAnoFicha;
    private javax.swing.JComboBox txtAplicacao;
    private componente.EddyNumericField txtCodFornecedor;
    public componente.EddyFormattedTextField txtContrato;
    public componente.EddyFormattedTextField txtConvenio;
    /**
     * Plan account combo whose items carry ID_REGPLANO; mudarEspecie refills it by account type
     * and txtFichaExtraActionPerformed selects in it.
     */
    private javax.swing.JComboBox txtCredora;
    private componente.EddyFormattedTextField txtData;
    private javax.swing.JComboBox txtDespesa;
    private javax.swing.JComboBox txtDomicilio;
    private componente.EddyFormattedTextField txtDtRef;
    private componente.EddyFormattedTextField txtDtRef2;
    /**
     * Variation ficha combo; leaving it runs mudarEspecie for a new choice.
     */
    private javax.swing.JComboBox txtEspecie;
    private javax.swing.JComboBox txtFichaDespesa;
    /**
     * Ficha extra combo holding display strings; its keys live in chavesFichaExtra at the same
     * indexes.
     */
    private javax.swing.JComboBox txtFichaExtra;
    private javax.swing.JTextField txtFornecedor;
    private javax.swing.JTextArea txtHistorico;
    /**
     * Empenho number; leaving it starts the empenho lookup and the rest-cancellation question.
     */
    private componente.EddyNumericField txtNumero;
    public componente.EddyFormattedTextField txtProcesso;
    private javax.swing.JComboBox txtReceita;
    /**
     * Read-only empenho balance, shown only for fichas 8 and 50.
     */
    private componente.EddyNumericField txtSaldoEmpenho;
    private componente.EddyNumericField txtSubEmpenho;
    /**
     * Value of the variation; its sign is adjusted on focus loss.
     */
    private componente.EddyNumericField txtValor;
    private componente.EddyFormattedTextField txtVencto;

	/**
	 * Creates and lays out the components and wires each listener to the handler methods at the
	 * end of the class.
	 */
	private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        pnlCorpo = new javax.swing.JPanel();
        pnlConta = new javax.swing.JPanel();
        txtCredora = new javax.swing.JComboBox<>();
        labCredora = new javax.swing.JLabel();
        pnlExtra = new javax.swing.JPanel();
        jLabel28 = new javax.swing.JLabel();
        txtFichaExtra = new javax.swing.JComboBox<>();
        pnlFornecedor = new javax.swing.JPanel();
        txtCodFornecedor = new componente.EddyNumericField();
        txtFornecedor = new javax.swing.JTextField();
        lblFornecedor = new javax.swing.JLabel();
        lblContrato = new javax.swing.JLabel();
        txtContrato = new componente.EddyFormattedTextField();
        pnlConta1 = new javax.swing.JPanel();
        lblConvenio = new javax.swing.JLabel();
        txtConvenio = new componente.EddyFormattedTextField();
        pnlReceita = new javax.swing.JPanel();
        txtReceita = new javax.swing.JComboBox<>();
        labCredora1 = new javax.swing.JLabel();
        pnlCabecalho = new javax.swing.JPanel();
        jLabel25 = new javax.swing.JLabel();
        txtData = new componente.EddyFormattedTextField();
        jLabel26 = new javax.swing.JLabel();
        txtEspecie = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();
        txtAnoFicha = new componente.EddyNumericField();
        labAnoFicha = new javax.swing.JLabel();
        pnlAplicacao = new javax.swing.JPanel();
        txtAplicacao = new javax.swing.JComboBox<>();
        labCredora2 = new javax.swing.JLabel();
        jLabel29 = new javax.swing.JLabel();
        jLabel24 = new javax.swing.JLabel();
        txtValor = new componente.EddyNumericField();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtHistorico = new javax.swing.JTextArea();
        lblSaldoEmpenho = new javax.swing.JLabel();
        txtSaldoEmpenho = new componente.EddyNumericField();
        pnlMes = new javax.swing.JPanel();
        txtDtRef = new componente.EddyFormattedTextField();
        lblConvenio1 = new javax.swing.JLabel();
        pnlEmpenho = new javax.swing.JPanel();
        labFornecedor = new javax.swing.JLabel();
        labUnidade = new javax.swing.JLabel();
        txtNumero = new componente.EddyNumericField();
        jLabel16 = new javax.swing.JLabel();
        txtAno = new componente.EddyNumericField();
        labAno = new javax.swing.JLabel();
        txtVencto = new componente.EddyFormattedTextField();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        txtSubEmpenho = new componente.EddyNumericField();
        pnlDomicilio = new javax.swing.JPanel();
        txtDomicilio = new javax.swing.JComboBox<>();
        labCredora3 = new javax.swing.JLabel();
        pnlDespesa = new javax.swing.JPanel();
        txtDespesa = new javax.swing.JComboBox<>();
        labCredora4 = new javax.swing.JLabel();
        pnlFichaDespesa = new javax.swing.JPanel();
        txtFichaDespesa = new javax.swing.JComboBox<>();
        labCredora5 = new javax.swing.JLabel();
        pnlBaixo = new javax.swing.JPanel();
        btnSalvarFechar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnIncluir = new javax.swing.JButton();
        labAjuda1 = new componente.EddyLinkLabel();
        pnlProcesso = new javax.swing.JPanel();
        lblProcesso = new javax.swing.JLabel();
        txtProcesso = new componente.EddyFormattedTextField();
        pnlMes2 = new javax.swing.JPanel();
        txtDtRef2 = new componente.EddyFormattedTextField();
        lblConvenio3 = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        // Whenever the form itself gains focus, formFocusGained sends focus to the date field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N

        pnlConta.setBackground(new java.awt.Color(250, 250, 250));
        pnlConta.setOpaque(false);

        txtCredora.setBackground(new java.awt.Color(254, 254, 254));
        txtCredora.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtCredora.setForeground(new java.awt.Color(153, 0, 0));
        // The name equals the ID_REGPLANO column that mudarEspecie reads back into this combo.
        txtCredora.setName("ID_REGPLANO"); // NOI18N

        labCredora.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora.setForeground(new java.awt.Color(153, 0, 0));
        labCredora.setText("Conta Contabil:");

        org.jdesktop.layout.GroupLayout pnlContaLayout = new org.jdesktop.layout.GroupLayout(pnlConta);
        pnlConta.setLayout(pnlContaLayout);
        pnlContaLayout.setHorizontalGroup(
            pnlContaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlContaLayout.createSequentialGroup()
                .add(labCredora)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtCredora, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlContaLayout.setVerticalGroup(
            pnlContaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlContaLayout.createSequentialGroup()
                .add(labCredora)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtCredora, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlExtra.setBackground(new java.awt.Color(250, 250, 250));
        pnlExtra.setOpaque(false);

        jLabel28.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel28.setForeground(new java.awt.Color(153, 0, 0));
        jLabel28.setText("Ficha Extra:");

        txtFichaExtra.setBackground(new java.awt.Color(254, 254, 254));
        txtFichaExtra.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtFichaExtra.setForeground(new java.awt.Color(153, 0, 0));
        // No column name here; the ficha extra key reaches the record through camposExtrasSalvar
        // instead.
        txtFichaExtra.setName(""); // NOI18N
        // Choosing a ficha extra selects its linked plan account in txtCredora.
        txtFichaExtra.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtFichaExtraActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlExtraLayout = new org.jdesktop.layout.GroupLayout(pnlExtra);
        pnlExtra.setLayout(pnlExtraLayout);
        pnlExtraLayout.setHorizontalGroup(
            pnlExtraLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlExtraLayout.createSequentialGroup()
                .add(jLabel28)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtFichaExtra, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlExtraLayout.setVerticalGroup(
            pnlExtraLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlExtraLayout.createSequentialGroup()
                .add(jLabel28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtFichaExtra, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlFornecedor.setBackground(new java.awt.Color(250, 250, 250));
        pnlFornecedor.setOpaque(false);

        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        txtCodFornecedor.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtCodFornecedor.setIntegerOnly(true);
        // The name equals the ID_FORNECEDOR column.
        txtCodFornecedor.setName("ID_FORNECEDOR"); // NOI18N
        // Leaving the code clears both supplier fields when no supplier was found.
        txtCodFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCodFornecedorFocusLost(evt);
            }
        });
        // Each key release looks the supplier up by code.
        txtCodFornecedor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtCodFornecedorKeyReleased(evt);
            }
        });

        txtFornecedor.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtFornecedor.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        // Leaving the name field searches suppliers by name.
        txtFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtFornecedorFocusLost(evt);
            }
        });

        lblFornecedor.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblFornecedor.setText("Fornecedor:");

        lblContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblContrato.setText("Contrato:");

        txtContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Contract mask; Util.desmascarar removes it to get the raw id for contratoExiste and the
        // emptiness checks.
        txtContrato.setMask("####/####-########");
        // The name equals the ID_CONTRATO column that inserirValoresCampos also reads directly.
        txtContrato.setName("ID_CONTRATO"); // NOI18N
        // Leaving the contract field fills the supplier from the contract and locks or unlocks the
        // supplier and convênio fields.
        txtContrato.addFocusListener(
new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtContratoFocusLost(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlFornecedorLayout = new org.jdesktop.layout.GroupLayout(pnlFornecedor);
        pnlFornecedor.setLayout(pnlFornecedorLayout);
        pnlFornecedorLayout.setHorizontalGroup(
            pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlFornecedorLayout.createSequentialGroup()
                .add(pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblContrato)
                    .add(lblFornecedor))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlFornecedorLayout.createSequentialGroup()
                        .add(txtContrato, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .add(pnlFornecedorLayout.createSequentialGroup()
                        .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtFornecedor))))
        );
        pnlFornecedorLayout.setVerticalGroup(
            pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlFornecedorLayout.createSequentialGroup()
                .add(pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtContrato, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblContrato, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlFornecedorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlConta1.setBackground(new java.awt.Color(250, 250, 250));
        pnlConta1.setOpaque(false);

        lblConvenio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblConvenio.setText("Convênio:");

        txtConvenio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Convênio mask; an empty field after unmasking counts as not typed.
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO"); // NOI18N
        // Leaving the convênio field looks up the convênio's supplier.
        txtConvenio.addFocusListener(
new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtConvenioFocusLost(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlConta1Layout = new org.jdesktop.layout.GroupLayout(pnlConta1);
        pnlConta1.setLayout(pnlConta1Layout);
        pnlConta1Layout.setHorizontalGroup(
            pnlConta1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlConta1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblConvenio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtConvenio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        pnlConta1Layout.setVerticalGroup(
            pnlConta1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlConta1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(txtConvenio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblConvenio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        pnlReceita.setBackground(new java.awt.Color(250, 250, 250));
        pnlReceita.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        pnlReceita.setOpaque(false);

        txtReceita.setBackground(new java.awt.Color(254, 254, 254));
        txtReceita.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtReceita.setForeground(new java.awt.Color(153, 0, 0));
        txtReceita.setName("ID_RECEITA"); // NOI18N

        labCredora1.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora1.setForeground(new java.awt.Color(153, 0, 0));
        labCredora1.setText("Identificação Receita:");

        org.jdesktop.layout.GroupLayout pnlReceitaLayout = new org.jdesktop.layout.GroupLayout(pnlReceita);
        pnlReceita.setLayout(pnlReceitaLayout);
        pnlReceitaLayout.setHorizontalGroup(
            pnlReceitaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlReceitaLayout.createSequentialGroup()
                .add(labCredora1)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtReceita, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlReceitaLayout.setVerticalGroup(
            pnlReceitaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlReceitaLayout.createSequentialGroup()
                .add(labCredora1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtReceita, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlCabecalho.setBackground(new java.awt.Color(250, 250, 250));
        pnlCabecalho.setOpaque(false);

        jLabel25.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel25.setForeground(new java.awt.Color(255, 0, 0));
        jLabel25.setText("Data:");

        txtData.setForeground(new java.awt.Color(255, 0, 0));
        txtData.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // Date mask; isDataValida parses this text as a Brazilian date.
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
        });

        jLabel26.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel26.setForeground(new java.awt.Color(0, 0, 153));
        jLabel26.setText("Ficha Variação:");

        txtEspecie.setBackground(new java.awt.Color(254, 254, 254));
        txtEspecie.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtEspecie.setForeground(new java.awt.Color(0, 0, 153));
        // The name equals the ID_FICHA column.
        txtEspecie.setName("ID_FICHA"); // NOI18N
        // Leaving the ficha combo runs mudarEspecie for a newly chosen ficha.
        txtEspecie.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtEspecieFocusLost(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );

        txtAnoFicha.setDecimalFormat("");
        txtAnoFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtAnoFicha.setIntegerOnly(true);
        // The name equals the ANO_FICHA column that mudarEspecie reads when editing.
        txtAnoFicha.setName("ANO_FICHA"); // NOI18N
        // Leaving the ficha-year field reloads the fichas de despesa for that year.
        txtAnoFicha.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtAnoFichaFocusLost(evt);
            }
        });
        txtAnoFicha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtAnoFichaKeyPressed(evt);
            }
        });

        labAnoFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labAnoFicha.setText("Ano Ficha de despesa:");

        org.jdesktop.layout.GroupLayout pnlCabecalhoLayout = new org.jdesktop.layout.GroupLayout(pnlCabecalho);
        pnlCabecalho.setLayout(pnlCabecalhoLayout);
        pnlCabecalhoLayout.setHorizontalGroup(
            pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlCabecalhoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel26)
                    .add(jLabel25))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(txtEspecie, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCabecalhoLayout.createSequentialGroup()
                        .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 103, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(labAnoFicha, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 125, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(txtAnoFicha, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCabecalhoLayout.setVerticalGroup(
            pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCabecalhoLayout.createSequentialGroup()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel25)
                    .add(pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(labAnoFicha)
                        .add(txtAnoFicha, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(18, 18, 18)
                .add(pnlCabecalhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel26)
                    .add(txtEspecie, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlAplicacao.setBackground(new java.awt.Color(250, 250, 250));
        pnlAplicacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        pnlAplicacao.setOpaque(false);

        txtAplicacao.setBackground(new java.awt.Color(254, 254, 254));
        txtAplicacao.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtAplicacao.setForeground(new java.awt.Color(153, 0, 0));
        txtAplicacao.setName("ID_RECURSO"); // NOI18N

        labCredora2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora2.setForeground(new java.awt.Color(153, 0, 0));
        labCredora2.setText("Aplicação:");

        org.jdesktop.layout.GroupLayout pnlAplicacaoLayout = new org.jdesktop.layout.GroupLayout(pnlAplicacao);
        pnlAplicacao.setLayout(pnlAplicacaoLayout);
        pnlAplicacaoLayout.setHorizontalGroup(
            pnlAplicacaoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlAplicacaoLayout.createSequentialGroup()
                .add(labCredora2)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtAplicacao, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlAplicacaoLayout.setVerticalGroup(
            pnlAplicacaoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlAplicacaoLayout.createSequentialGroup()
                .add(labCredora2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtAplicacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel29.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel29.setText("Histórico:");

        jLabel24.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel24.setForeground(new java.awt.Color(255, 0, 0));
        jLabel24.setText("Valor:");

        txtValor.setForeground(new java.awt.Color(255, 0, 0));
        txtValor.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // The name equals the VALOR column that getValorAnterior reads.
        txtValor.setName("VALOR"); // NOI18N
        // Leaving the value field adjusts its sign.
        txtValor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtValorFocusLost(evt);
            }
        });
        txtValor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new java.awt.Font("Courier", 0, 11)); // NOI18N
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

        lblSaldoEmpenho.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblSaldoEmpenho.setForeground(new java.awt.Color(0, 0, 255));
        lblSaldoEmpenho.setText("Saldo Empenho:");

        // Read-only display filled by selecionarEmpenho().
        txtSaldoEmpenho.setEditable(false);
        txtSaldoEmpenho.setForeground(new java.awt.Color(0, 0, 255));
        txtSaldoEmpenho.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // No column name; the balance is only shown.
        txtSaldoEmpenho.setName(""); // NOI18N
        txtSaldoEmpenho.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtSaldoEmpenhoFocusLost(evt);
            }
        });
        txtSaldoEmpenho.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSaldoEmpenhoKeyPressed(evt);
            }
        });

        pnlMes.setBackground(new java.awt.Color(250, 250, 250));
        pnlMes.setOpaque(false);

        txtDtRef.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtDtRef.setMask("##/##/####");
        txtDtRef.setName("DT_REFERENCIA"); // NOI18N

        lblConvenio1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblConvenio1.setText("Dt. Referência:");

        org.jdesktop.layout.GroupLayout pnlMesLayout = new org.jdesktop.layout.GroupLayout(pnlMes);
        pnlMes.setLayout(pnlMesLayout);
        pnlMesLayout.setHorizontalGroup(
            pnlMesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMesLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(lblConvenio1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtDtRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 108, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(24, Short.MAX_VALUE))
        );
        pnlMesLayout.setVerticalGroup(
            pnlMesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlMesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(txtDtRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblConvenio1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        pnlEmpenho.setBackground(new java.awt.Color(255, 255, 255));

        labFornecedor.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labFornecedor.setText("Beneficiário");

        labUnidade.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labUnidade.setForeground(new java.awt.Color(0, 0, 153));
        labUnidade.setText("Unidade");

        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtNumero.setIntegerOnly(true);
        // The name equals the ID_EMPENHO column that the balance queries match on
        // CONTABIL_VARIACAO.
        txtNumero.setName("ID_EMPENHO"); // NOI18N
        // Leaving the empenho number looks it up, computes its balance and may ask whether the
        // entry is a rest cancellation.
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

        jLabel16.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel16.setText("Empenho N\u00b0:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtAno.setIntegerOnly(true);
        // The name equals the ANO column that the balance and ERA queries match on
        // CONTABIL_VARIACAO.
        txtAno.setName("ANO"); // NOI18N
        // Leaving the year re-runs the empenho lookup and reloads the ficha extra list for that
        // year.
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

        labAno.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labAno.setText("Ano:");

        txtVencto.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtVencto.setMask("##/##/####");
        // Due date; selecionarEmpenho(true) fills it from the latest liquidation.
        txtVencto.setName("VENCIMENTO"); // NOI18N

        jLabel17.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel17.setText("Vencimento:");

        jLabel18.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel18.setText("Sub-empenho N\u00b0:");

        txtSubEmpenho.setDecimalFormat("");
        txtSubEmpenho.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtSubEmpenho.setIntegerOnly(true);
        txtSubEmpenho.setName("NUMERO"); // NOI18N
        txtSubEmpenho.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtSubEmpenhoActionPerformed(evt);
            }
        });
        txtSubEmpenho.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtSubEmpenhoFocusLost(evt);
            }
        });
        txtSubEmpenho.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSubEmpenhoKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtSubEmpenhoKeyReleased(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlEmpenhoLayout = new org.jdesktop.layout.GroupLayout(pnlEmpenho);
        pnlEmpenho.setLayout(pnlEmpenhoLayout);
        pnlEmpenhoLayout.setHorizontalGroup(
            pnlEmpenhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlEmpenhoLayout.createSequentialGroup()
                .add(0, 0, 0)
                .add(pnlEmpenhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlEmpenhoLayout.createSequentialGroup()
                        .add(labAno)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtAno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel16)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNumero, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 104, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel18)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtSubEmpenho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 64, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel17)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtVencto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 46, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlEmpenhoLayout.createSequentialGroup()
                        .add(labFornecedor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(labUnidade, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlEmpenhoLayout.setVerticalGroup(
            pnlEmpenhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlEmpenhoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlEmpenhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(labAno)
                    .add(txtAno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtNumero, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16)
                    .add(jLabel17)
                    .add(txtVencto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel18)
                    .add(txtSubEmpenho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlEmpenhoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(labFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(labUnidade, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlDomicilio.setBackground(new java.awt.Color(250, 250, 250));
        pnlDomicilio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        pnlDomicilio.setOpaque(false);

        txtDomicilio.setBackground(new java.awt.Color(254, 254, 254));
        txtDomicilio.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtDomicilio.setForeground(new java.awt.Color(153, 0, 0));
        txtDomicilio.setName("ID_CONTA"); // NOI18N

        labCredora3.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora3.setForeground(new java.awt.Color(153, 0, 0));
        labCredora3.setText("Domicílio Bancário:");

        org.jdesktop.layout.GroupLayout pnlDomicilioLayout = new org.jdesktop.layout.GroupLayout(pnlDomicilio);
        pnlDomicilio.setLayout(pnlDomicilioLayout);
        pnlDomicilioLayout.setHorizontalGroup(
            pnlDomicilioLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDomicilioLayout.createSequentialGroup()
                .add(labCredora3)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtDomicilio, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlDomicilioLayout.setVerticalGroup(
            pnlDomicilioLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDomicilioLayout.createSequentialGroup()
                .add(labCredora3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtDomicilio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlDespesa.setBackground(new java.awt.Color(250, 250, 250));
        pnlDespesa.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        pnlDespesa.setOpaque(false);

        txtDespesa.setBackground(new java.awt.Color(254, 254, 254));
        txtDespesa.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtDespesa.setForeground(new java.awt.Color(153, 0, 0));
        txtDespesa.setName("ID_REGDESPESA"); // NOI18N

        labCredora4.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora4.setForeground(new java.awt.Color(153, 0, 0));
        labCredora4.setText("Identificação Despesa:");

        org.jdesktop.layout.GroupLayout pnlDespesaLayout = new org.jdesktop.layout.GroupLayout(pnlDespesa);
        pnlDespesa.setLayout(pnlDespesaLayout);
        pnlDespesaLayout.setHorizontalGroup(
            pnlDespesaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDespesaLayout.createSequentialGroup()
                .add(labCredora4)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtDespesa, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlDespesaLayout.setVerticalGroup(
            pnlDespesaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDespesaLayout.createSequentialGroup()
                .add(labCredora4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtDespesa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlFichaDespesa.setBackground(new java.awt.Color(250, 250, 250));
        pnlFichaDespesa.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        pnlFichaDespesa.setOpaque(false);

        txtFichaDespesa.setBackground(new java.awt.Color(254, 254, 254));
        txtFichaDespesa.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtFichaDespesa.setForeground(new java.awt.Color(153, 0, 0));
        txtFichaDespesa.setName("ID_FICHA_DESPESA"); // NOI18N

        labCredora5.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labCredora5.setForeground(new java.awt.Color(153, 0, 0));
        labCredora5.setText("Ficha Despesa");

        org.jdesktop.layout.GroupLayout pnlFichaDespesaLayout = new org.jdesktop.layout.GroupLayout(pnlFichaDespesa);
        pnlFichaDespesa.setLayout(pnlFichaDespesaLayout);
        pnlFichaDespesaLayout.setHorizontalGroup(
            pnlFichaDespesaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlFichaDespesaLayout.createSequentialGroup()
                .add(labCredora5)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(txtFichaDespesa, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlFichaDespesaLayout.setVerticalGroup(
            pnlFichaDespesaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlFichaDespesaLayout.createSequentialGroup()
                .add(labCredora5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtFichaDespesa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        btnSalvarFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarFechar.setFont(new java.awt.Font("SansSerif", 0, 11)); // NOI18N
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        // Saves, resets for a new entry and closes.
        btnSalvarFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("SansSerif", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new java.awt.Color(0, 102, 0));
        btnIncluir.setFont(new java.awt.Font("SansSerif", 1, 11)); // NOI18N
        btnIncluir.setForeground(new java.awt.Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        // Saves and resets the form for another entry on the same date.
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pnlProcesso.setBackground(new java.awt.Color(250, 250, 250));
        pnlProcesso.setOpaque(false);

        lblProcesso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblProcesso.setText("Processo:");

        txtProcesso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtProcesso.setName("ID_PROCESSO"); // NOI18N
        // Leaving the process field warns when the process is not found.
        txtProcesso.addFocusListener(
new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtProcessoFocusLost(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlProcessoLayout = new org.jdesktop.layout.GroupLayout(pnlProcesso);
        pnlProcesso.setLayout(pnlProcessoLayout);
        pnlProcessoLayout.setHorizontalGroup(
            pnlProcessoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlProcessoLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblProcesso)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        pnlProcessoLayout.setVerticalGroup(
            pnlProcessoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlProcessoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(txtProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        pnlMes2.setBackground(new java.awt.Color(250, 250, 250));
        pnlMes2.setOpaque(false);

        txtDtRef2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtDtRef2.setMask("##/##/####");
        txtDtRef2.setName("DT_REFERENCIA2"); // NOI18N

        lblConvenio3.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblConvenio3.setText("Dt. Ref.2/ Conv:");

        org.jdesktop.layout.GroupLayout pnlMes2Layout = new org.jdesktop.layout.GroupLayout(pnlMes2);
        pnlMes2.setLayout(pnlMes2Layout);
        pnlMes2Layout.setHorizontalGroup(
            pnlMes2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMes2Layout.createSequentialGroup()
                .add(2, 2, 2)
                .add(lblConvenio3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtDtRef2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 108, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlMes2Layout.setVerticalGroup(
            pnlMes2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlMes2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(txtDtRef2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblConvenio3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCabecalho, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlEmpenho, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jScrollPane1)
                            .add(pnlFornecedor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlExtra, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlConta, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlReceita, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlAplicacao, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlDomicilio, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlDespesa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlFichaDespesa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jLabel24)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtValor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 163, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(79, 79, 79)
                                        .add(lblSaldoEmpenho)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtSaldoEmpenho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(pnlConta1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(pnlProcesso, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel29)
                                .add(0, 0, Short.MAX_VALUE))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlMes2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .add(pnlBaixo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // From top to bottom pnlCorpo holds the header, empenho, supplier, both reference dates,
        // ficha extra, account, expense, application, bank, revenue, ficha de despesa and convênio
        // panels, then value with balance beside the process, the history and the buttons.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCabecalho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlEmpenho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pnlMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlMes2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(21, 21, 21)
                .add(pnlExtra, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlConta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlDespesa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlAplicacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlDomicilio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlReceita, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlFichaDespesa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlConta1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel24)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(txtValor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblSaldoEmpenho)
                            .add(txtSaldoEmpenho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(pnlProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel29)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 103, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(5, 5, 5)
                .add(pnlCorpo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(0, 0, 0))
        );
    }

    /**
     * When the user picks a ficha extra, with a ficha chosen and the panel visible, selects the
     * matching plan account in txtCredora; with no selection the first key is used.
     */
    private void txtFichaExtraActionPerformed(ActionEvent evt) {                                              
    	CampoValor cv = (CampoValor) txtEspecie.getSelectedItem();
		
		if (cv != null && pnlExtra.isVisible() && !iniciando) {	
			FichaExtra f = null;
			if (txtFichaExtra.getSelectedIndex() != -1)
				f = chavesFichaExtra.get(txtFichaExtra.getSelectedIndex());
			else
				f = chavesFichaExtra.get(0);
						
			// The id comes from chavesFichaExtra because the combo item itself is only text.
			selecionarConta(f.id_extra);
		}		
    }                                             

    /**
     * Does nothing while the field is locked by a contract or convênio. Otherwise a typed name is
     * searched, and an empty one falls back to the code lookup.
     */
    private void txtFornecedorFocusLost(java.awt.event.FocusEvent evt) {                                        
    	if (!txtFornecedor.isEditable())
    		return;
    	
    	if (txtFornecedor.getText().length() != 0)
    		buscarFornecedor(txtFornecedor.getText());
    	else
    		txtCodFornecedorKeyReleased(null);
    }                                       

    /**
     * Runs on every key release in the code field and from the constructor. A numeric code fetches
     * the name; anything else clears it and marks the supplier as not found.
     */
    private void txtCodFornecedorKeyReleased(java.awt.event.KeyEvent evt) {                                             
    	if (Util.isInteger(txtCodFornecedor.getText()))
    		txtFornecedor.setText(buscarFornecedor(Integer.parseInt(txtCodFornecedor.getText())));  
    	else {
    		txtFornecedor.setText("");
    		fornecedor_encontrado = false;
    	}
    }                                            

    /**
     * Leaving the code field with no supplier found clears both fields, unless the field is
     * locked.
     */
    private void txtCodFornecedorFocusLost(java.awt.event.FocusEvent evt) {                                           
    	if (!txtCodFornecedor.isEditable())
    		return;    	
    	
    	if (!fornecedor_encontrado) {
    		txtCodFornecedor.setText("");
    		txtFornecedor.setText("");
    	}    	
    }                                          

    /**
     * Runs mudarEspecie only when the selected ficha differs from the last one handled, so tabbing
     * through the combo does not reload every panel and combo. When nothing is selected, -1 is
     * passed.
     */
    private void txtEspecieFocusLost(java.awt.event.FocusEvent evt) {                                     
    	CampoValor cv = (CampoValor) txtEspecie.getSelectedItem();  
    	
    	if (ult_ficha_variacao_selecionada != null && ult_ficha_variacao_selecionada.equals(cv))
    		return;
    	
		if (cv != null) {
			int ficha = Integer.parseInt(cv.getId());
			mudarEspecie(ficha);
		} else {
			mudarEspecie(-1);
		}
		
		// Remembered after mudarEspecie has run, so a failed change is retried on the next focus
		// loss.
		ult_ficha_variacao_selecionada = cv;
    }                                    

    /**
     * Enter in the history field moves focus on instead of staying in the text.
     */
    private void txtHistoricoKeyPressed(java.awt.event.KeyEvent evt) {                                        
    	proximoFoco(evt.getKeyChar());
    }                                       

    private void txtHistoricoFocusGained(java.awt.event.FocusEvent evt) {                                         
    	txtHistorico.selectAll();
    }                                        

    private void txtValorKeyPressed(java.awt.event.KeyEvent evt) {                                    
    	proximoFoco(evt.getKeyChar());
    }                                   

    private void txtNumeroKeyPressed(java.awt.event.KeyEvent evt) {                                     
    	proximoFoco(evt.getKeyChar());
    }                                    

    private void txtAnoKeyPressed(java.awt.event.KeyEvent evt) {                                  
    	proximoFoco(evt.getKeyChar());
    }                                 

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {                                   
		proximoFoco(evt.getKeyChar());
	}                                  

    private void txtDataFocusGained(java.awt.event.FocusEvent evt) {                                    
		txtData.selectAll();
	}                                   

    /**
     * Re-runs the empenho lookup for the new year, then rebuilds the ficha extra list with
     * iniciando raised so that the rebuild does not select an account. Years before the exercício
     * get the ID_TITULO 1 list.
     */
    private void txtAnoFocusLost(java.awt.event.FocusEvent evt) {                                 
    	txtNumeroFocusLost(null);
    	iniciando = true;	
   
		if(Util.extrairInteiro(txtAno.getText()) < Global.exercicio)
				preencherFichaResto();
			else
				preencherFichaExtra();
		
    	iniciando = false;
    }                                

    /**
     * Forces the sign of the value. For a rest cancellation it is made negative, and for its
     * reversal positive. Otherwise it is made positive when no ficha extra is selected or the
     * selected text starts with 001, and left alone in other cases; for example 150 typed on a
     * cancellation becomes -150.
     */
    private void txtValorFocusLost(java.awt.event.FocusEvent evt) {                                   
    	try {   	
			// An empty field is left as it is.
			if (txtValor.getText().trim().isEmpty())
				return;  
				
			if (anulaResto) {
				if (estornoAnulaResto) {
	           		if (txtValor.getDoubleValue() < 0)
						txtValor.setValue(txtValor.getDoubleValue() * -1);
				} else {
					if (txtValor.getDoubleValue() > 0)
						txtValor.setValue(txtValor.getDoubleValue() * -1);
				}
	        } else if (txtFichaExtra.getSelectedItem() == null ||
	        		txtFichaExtra.getSelectedItem().toString().substring(0, 3).equals("001")) {
	        	if (txtValor.getDoubleValue() < 0)
					txtValor.setValue(txtValor.getDoubleValue() * -1);
			}
        } catch (ParseException ex) {
            // A value that cannot be parsed shows an error and stays as typed.
            Util.erro("Falha ao atualizar valor!", ex);
        }
    }                                  

    private void txtNumeroKeyReleased(java.awt.event.KeyEvent evt) {                                      
	}                                     

    /**
     * For a numeric empenho number: looks it up with the due date, and on failure warns and clears
     * the number; on success computes the balance. It then sets the rest-cancellation state, asks
     * outside iniciando whether this is a cancellation or a reversal, and normalizes the sign of
     * the value.
     */
    private void txtNumeroFocusLost(java.awt.event.FocusEvent evt) {                                    
    	boolean limpar = false;
    	
    	if (Util.isInteger(txtNumero.getText())) {
    		// The lookup comes first because it sets id_regempenho, which the no-argument
    		// selecionarEmpenho needs.
    		if (!selecionarEmpenho(true)) {
    			JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
    			limpar = true;
    		} else
    			selecionarEmpenho();
	
			// An earlier-year empenho on a ficha that requires a ficha extra marks a rest
			// cancellation.
			if((new Integer(txtAno.getText())).intValue() < Global.exercicio && fichaExtra == true)
				anulaResto = true;
	    		// Answering No marks a reversal and clears the reference date. Yes, or no question
	    		// because iniciando is raised or this is not a cancellation, clears the reversal
	    		// flag.
	    		if (!iniciando && anulaResto && 
	    			!Util.confirmado("O lançamento é cancelamento de resto? Se for ESTORNO de cancelamento, pressione NÃO.")) {
	    				estornoAnulaResto = true;
	    				txtDtRef.setText("");
	    		} else
	    			estornoAnulaResto = false;
	    		
	    		// For a cancellation entered by the user, the reference date defaults to the
	    		// movement date.
	    		if(!iniciando && anulaResto && !estornoAnulaResto){
	    			txtDtRef.setText(txtData.getText());
	    			}
	    			
    		// The sign is normalized only after the flags above are set, because they decide its
    		// direction.
    		txtValorFocusLost(null);
    	}
    	
    	// After a failed lookup the number is cleared, the labels are reset and focus returns to
    	// the number field.
    	if (limpar) {
    		txtNumero.setText("");
    		selecionarFicha("");
    		txtNumero.requestFocus();
    	}
    }                                   

    private void formFocusGained(java.awt.event.FocusEvent evt) {                                 
    	txtData.requestFocus();
    }                                

    /**
     * On a successful save through the inherited aplicar the form resets for the next entry; on
     * failure an error appears only when the superclass recorded a message.
     */
    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {                                           
		if (aplicar())
			novoRegistro();
		else if (getUltimaMsgErro() != null)
			Util.erro("Falha ao salvar.", getUltimaMsgErro());
	}                                          

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {                                            
	fechar();
	}                                           

    /**
     * Save, reset, then close; a failed save keeps the form open.
     */
    private void btnSalvarFecharActionPerformed(java.awt.event.ActionEvent evt) {                                                
	if (aplicar()) {
		novoRegistro();
		fechar();	
	} else if (getUltimaMsgErro() != null)
			Util.erro("Falha ao salvar.", getUltimaMsgErro());
	}                                               

    /**
     * Opens the help page for this screen through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {                                       
    	Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Variações Patrimoniais");
    }                                      

    /**
     * Does nothing while the field is locked. A typed contract fills the supplier from it and
     * locks the supplier and convênio fields; an empty contract unlocks them.
     */
    private void txtContratoFocusLost(java.awt.event.FocusEvent evt) {                                      
    	if (!txtContrato.isEditable())
    		return;
    	
    	boolean editavel = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().isEmpty();
    	
		if (!editavel) 
    		buscaFornecedorContrato();
		
		txtFornecedor.setEditable(editavel);
		txtCodFornecedor.setEditable(editavel);
		txtConvenio.setEditable(editavel);
    }                                     

    private void txtSaldoEmpenhoFocusLost(java.awt.event.FocusEvent evt) {                                          
    }                                         

    private void txtSaldoEmpenhoKeyPressed(java.awt.event.KeyEvent evt) {                                           
    }                                          

    /**
     * Does nothing while locked or empty. A typed convênio fetches its supplier, and the supplier
     * and contract fields are locked once a mismatch is settled.
     */
    private void txtConvenioFocusLost(java.awt.event.FocusEvent evt) {                                      
    	if (!txtConvenio.isEditable())
    		return; 
    	
    	boolean editavel = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty();
    	
		if (!editavel) 
    		buscaFornecedorConvenio(editavel);   		
    }                                     

    /**
     * Warns when a typed process number has no matching licitação process item; salvar itself
     * checks only that the field is not empty.
     */
    private void txtProcessoFocusLost(java.awt.event.FocusEvent evt) {                                      
    	if(txtProcesso.getText().trim().length() > 0){
			if(verificaProcesso())
				Util.mensagemAlerta("Processo não encontrado!");
		}
    }                                     

    private void txtSubEmpenhoFocusLost(java.awt.event.FocusEvent evt) {                                        
	}                                       

    private void txtSubEmpenhoKeyPressed(java.awt.event.KeyEvent evt) {                                         
	}                                        

    private void txtSubEmpenhoKeyReleased(java.awt.event.KeyEvent evt) {                                          
	}                                         

    private void txtSubEmpenhoActionPerformed(java.awt.event.ActionEvent evt) {                                              
	}                                             

    /**
     * Reloads the fichas de despesa for the typed year, which may be any year, including the
     * current one.
     */
    private void txtAnoFichaFocusLost(java.awt.event.FocusEvent evt) {
    	preencherFichaDespesaExercicioAnterior(Util.extrairInteiro(txtAnoFicha.getText()));
    }                                        

    private void txtAnoFichaKeyPressed(java.awt.event.KeyEvent evt) {                                       
    }                                      
}
