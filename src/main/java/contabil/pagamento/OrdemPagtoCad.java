/*
 * Implements a Swing form for a payment order: a header with date, bank account and resource, over
 * a grid of commitment items. Each item is found by commitment number and sub-number through
 * buscarEmpenho and checked against account resources and balances. The header row of
 * CONTABIL_ORDEM_PAGTO goes through the ModeloCadastro base, using the three key columns given in
 * the constructor, while this class supplies extra columns and validation. Item rows are written
 * to CONTABIL_ORDEM_ITEM directly with SQL, and the first saved item inserts the header if it does
 * not exist yet. Grid editing is a small state machine driven by statusGrid and posicaoEdicao,
 * with chaveValorItem holding one key per saved row in the same order as the grid rows. After a
 * successful "save and new" or "save and close", novoRegistro may write CONTABIL_TRANSF_RECURSO
 * rows and open one modal TransferenciaRecursoCad dialog per source account.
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

import comum.Funcao;
import comum.cadastro.fornecedor.FornecedorCad;

import contabil.Global;
import contabil.transf.TransferenciaRecursoCad;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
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
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTitledPanel;

import relatorio.tesouraria.RptOrdemPagto;

/**
 * Several methods share instance state, so the order of calls matters: buscarEmpenho sets
 * id_regempenho, isAdianta and id_ano; getSaldoRecurso sets recursoEmpenho; salvarItem and
 * podeSalvarItem then read those values for the row at posicaoEdicao. Any change that adds or
 * removes grid rows must update chaveValorItem at the same index, because removerItem and
 * alterarItem read keys by row position.
 */
@SuppressWarnings("serial")
public class OrdemPagtoCad extends ModeloCadastro {

	private Acesso acesso;
	/**
	 * Key of the open order as ID_ORDEM, ID_EXERCICIO and the already quoted ID_ORGAO;
	 * permitirCadastroItem refreshes it once it has inserted the header, and emitirOrdemPagto
	 * splices its three parts into SQL as they are.
	 */
	private String[] chave_valor;
	private Callback callback;
	/**
	 * Raised only while txtCodKeyReleased searches the account combo, so txtContaActionPerformed
	 * does not write the combo's id back into txtCod while the user is still typing.
	 */
	private boolean mudando_valor = false;
	/**
	 * Number of the order that item SQL attaches to; setChaveValor(null) sets it to -1, and
	 * camposExtrasInserir, camposExtrasSalvar and permitirCadastroItem replace it with a new key.
	 */
	private int id_ordem;
	private boolean somenteLeitura = false;
	/**
	 * Commitment register id of the row being edited, kept as text; buscarEmpenho sets it from a
	 * found commitment and alterarItem sets it from a saved row key, and podeSalvarItem rejects
	 * the item when it does not parse as an integer.
	 */
	private String id_regempenho;
	/**
	 * True when the last commitment found by buscarEmpenho has ADIANTAMENTO equal to "S";
	 * podeSalvarItem then requires a matching CONTABIL_ADIANTAMENTO row.
	 */
	private boolean isAdianta = false;
	/**
	 * Exercise of the last commitment found by buscarEmpenho, passed to validaData to read that
	 * commitment's date.
	 */
	private int id_ano;
	/**
	 * Local flag that is true only when the form opened with no key; novoRegistro reads it, while
	 * other methods ask the base class through isInsercao() instead.
	 */
	private boolean isInsercao = false;
	/**
	 * Set by conferirRecurso when a commitment's resource is not linked to the selected account;
	 * together with isInsercaoItem it makes novoRegistro start the automatic transfer, and
	 * novoRegistro clears it.
	 */
	private boolean temDiferenca = false;
	/**
	 * Set by salvarItem when it prepares an item INSERT, so novoRegistro knows that the order
	 * gained items in this session.
	 */
	private boolean isInsercaoItem = false;
	/**
	 * Cleared by the "save and close" button so that the blank row novoRegistro adds does not open
	 * the barcode dialog just before the form closes.
	 */
	private boolean incluirBarras = true;
	private boolean isbaixado = false;
	/**
	 * Commitment resource last recorded by getSaldoRecurso; conferirRecurso and salvarItem use it
	 * to choose a row's background colour.
	 */
	private String recursoEmpenho;
	/**
	 * Built with null arguments only so that inserirItem can call setVisible(false) before barra
	 * has created a real dialog; barra replaces it each time the barcode box is ticked.
	 */
	private DlgBarra dlg = new DlgBarra(null, null, 0, null);
	/**
	 * Base item query. The first nine select items map, in order, to the nine grid columns built
	 * in iniciarTabela; the Conta column takes the supplier's first active FORNECEDOR_CONTA whose
	 * resource matches characters 2 to 10 of the item resource when MULTIPLAS_CONTAS is "S", and
	 * otherwise takes F.BANCO_CONTA. Exercise and organ are read from Global when the object is
	 * built, and preencherGridItem appends the order filter and ORDER BY.
	 */
	private String grid_sql = "SELECT E.TIPO_DESPESA, E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, F.NOME,"
			+ "\n\nIO.VL_RETENCAO, IO.VALOR, IO.ID_RECURSO, "
			+ "\nCOALESCE ((SELECT first 1 c.CONTA from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO"
			+ "\nand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO FROM 2 for 9) = SUBSTRING(IO.ID_RECURSO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA ),"
			+ "\nIO.ID_RECURSO,IO.ID_REGEMPENHO, IO.ID_EXERCICIO, IO.ID_ORGAO, IO.ID_ORDEM"
			+ "\n\nFROM CONTABIL_ORDEM_ITEM IO"
			+ "\n\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO"
			+ "\n\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
			+ "\n\nWHERE IO.ID_EXERCICIO = " + Global.exercicio + " AND IO.ID_ORGAO = "
			+ Util.quotarStr(Global.Orgao.id);

	/**
	 * Loads the four flags of the open order into their checkboxes, each ticked only when its
	 * column equals "S"; if the order row is not found the boxes keep their current state. It also
	 * records BAIXADO in isbaixado.
	 */
	private void selecionarChecks() {
		String sql = "SELECT BAIXADO, EXPORTADO_FEBRABAN, EXPORTADO_OBN601, UNICO_FORNECEDOR"
				+ "\nFROM CONTABIL_ORDEM_PAGTO"
				+ "\nWHERE ID_ORDEM = " + chave_valor[0] + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nAND ID_EXERCICIO = " + Global.exercicio;
		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next()) {
			isbaixado = Util.extrairStr(qry.getString(1)).equals("S");
			chkBaixado.setSelected(isbaixado);
			chkExportadoFebraban.setSelected(Util.extrairStr(qry.getString(2)).equals("S"));
			chkExportadoObn.setSelected(Util.extrairStr(qry.getString(3)).equals("S"));
			chkUnicoForne.setSelected(Util.extrairStr(qry.getString(4)).equals("S"));
		}
	}

	/**
	 * Returns true only when the profile's NAME is exactly "TESOUREIRO"; an unknown profile id
	 * gives false.
	 */
	private boolean getPerfil(int id) {
		String sql = "SELECT NOME FROM USUARIO_PERFIL"
				+ "\nWHERE ID_PERFIL = " + id;
		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next()) {
			return qry.getString(1).equals("TESOUREIRO");
		} else {
			return false;
		}
	}

	/**
	 * Non-administrators get the message, both save buttons disabled and somenteLeitura set, which
	 * makes the item methods return at once; administrators only see the message and can still
	 * edit.
	 */
	public void setSomenteLeitura(String msg) {
		if (!Global.administrador) {
			JOptionPane.showMessageDialog(this, msg + " Modo somente-leitura.", "Informação", JOptionPane.INFORMATION_MESSAGE);
			btnIncluir.setEnabled(false);
			btnSalvar.setEnabled(false);
			somenteLeitura = true;
		} else {
			Util.mensagemInformacao(msg);
		}
	}

	/**
	 * Order matters here: initComponents creates the widgets that preencherCombos fills, and
	 * iniciarTabela builds eddyModel before any path below adds rows. With no key the form clears
	 * its panel, pre-fills today's date and hides the status boxes. With a key it loads the
	 * header, the saved items, the flags and the total.
	 */
	public OrdemPagtoCad(Acesso acesso, String[] chave_valor) {
		super(acesso, "CONTABIL_ORDEM_PAGTO", new String[]{"ID_ORDEM", "ID_EXERCICIO", "ID_ORGAO"}, chave_valor);
		this.acesso = acesso;
		this.chave_valor = chave_valor;
		initComponents();
		preencherCombos();
		iniciarTabela();
		setRoot(pnlCorpo);
		if (isInsercao()) {
			Util.limparCampos(pnlCorpo);
			txtData.setText(Util.hoje());
			isInsercao = true;
			chkBaixado.setVisible(false);
			chkExportadoFebraban.setVisible(false);
			chkExportadoObn.setVisible(false);
		} else {
			// The two export boxes are shown to two fixed login names and to treasurer profiles,
			// while the "baixado" box is hidden from treasurers.
			boolean isTesoureiro = getPerfil(Global.Usuario.perfil);
			chkExportadoFebraban.setVisible(Global.Usuario.login.equalsIgnoreCase("supervisor") || Global.Usuario.login.equalsIgnoreCase("EDDYDATA") || isTesoureiro);
			chkExportadoObn.setVisible(Global.Usuario.login.equalsIgnoreCase("supervisor") || Global.Usuario.login.equalsIgnoreCase("EDDYDATA") || isTesoureiro);
			// id_ordem must be set before preencherGridItem and calcularTotal, which both filter
			// by it; calcularTotal runs last because it adds a blank row when the stored total is
			// zero.
			id_ordem = Integer.parseInt(chave_valor[0].toString());
			txtNumero.setValue(id_ordem);
			inserirValoresCampos();
			alterarStatusGrid(StatusGrid.NAVEGACAO);
			preencherGridItem();
			selecionarChecks();
			calcularTotal();
			chkBaixado.setVisible(!isTesoureiro);
			chkUnicoForne.setEnabled(false);
		}
	}

	/**
	 * Same as the two-argument form but with a callback that fechar runs after the base class
	 * closes the form; grid_sql is rebuilt with the same text after construction.
	 */
	public OrdemPagtoCad(Acesso acesso, String[] chave_valor, Callback callback) {
		this(acesso, chave_valor);
		grid_sql = "SELECT E.TIPO_DESPESA, E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, F.NOME,"
				+ "\n\nIO.VL_RETENCAO, IO.VALOR, IO.ID_RECURSO, "
				+ "\nCOALESCE ((SELECT first 1 c.CONTA from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO"
				+ "\nand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO FROM 2 for 9) = SUBSTRING(IO.ID_RECURSO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA ),"
				+ "\nIO.ID_RECURSO,IO.ID_REGEMPENHO, IO.ID_EXERCICIO, IO.ID_ORGAO, IO.ID_ORDEM"
				+ "\n\nFROM CONTABIL_ORDEM_ITEM IO"
				+ "\n\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO"
				+ "\n\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
				+ "\n\nWHERE IO.ID_EXERCICIO = " + Global.exercicio + " AND IO.ID_ORGAO = "
				+ Util.quotarStr(Global.Orgao.id);
		this.callback = callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Verifica se a ordem possui itens com retenção cujo recurso do empenho
	 * está cadastrado na conta selecionada.
	 */
	public boolean fazerTransfRetencao() {
		boolean out = false;
		// Only the first five characters of the order's resource id are used, and characters 2 to
		// 5 are compared with "1110". For example, "01110..." gives "01110" and then "1110", so
		// the method returns false without querying.
		String id_recurso_op = ((CampoValor) txtRecurso.getSelectedItem()).getId().substring(0, 5);
		String id_conta = ((CampoValor) txtConta.getSelectedItem()).getId();
		if (!id_recurso_op.substring(1, 5).equals("1110")) {
			String sql = "SELECT FH.ID_APLICACAO, I.VALOR, I.VL_RETENCAO"
					+ "\nFROM CONTABIL_ORDEM_ITEM I "
					+ "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
					+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
					+ "\nWHERE I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND I.ID_EXERCICIO = " + Global.exercicio;

			Vector vct = acesso.getVector(sql);
			for (int i = 0; i < vct.size(); i++) {
				Object[] lin = (Object[]) vct.get(i);

				System.out.println(Util.extrairStr(lin[0]) + " = " + id_recurso_op);
				// Only items whose VALOR and VL_RETENCAO still differ after truncating to two
				// decimals count; 100.004 and 100.00 both become 100.00 and are skipped.
				if (Util.truncarValor(Util.extrairDouble(lin[1]), 2) != Util.truncarValor(Util.extrairDouble(lin[2]), 2)) {
					// The result becomes true as soon as one such item's ficha application
					// resource is linked to the selected account; the loop still runs to the end.
					if (verificarRecurso(id_conta, Util.extrairStr(lin[0]))) {
						out = true;
					}
				}
			}
		}
		return out;
	}

	/**
	 * Verifica se o recurso do empenho esta cadastrado na conta
	 *
	 */
	private boolean verificarRecurso(String id_conta, String id_recurso) {
		// True when CONTABIL_CONTA_RECURSO has at least one row for the account and resource; the
		// account id is inserted unquoted as a number.
		String sql = "select count(*) "
				+ "\nfrom CONTABIL_CONTA_RECURSO R "
				+ "\nWHERE R.ID_CONTA = " + id_conta
				+ "\nand R.ID_RECURSO = " + Util.quotarStr(id_recurso);
		Vector vct = acesso.getVector(sql);
		return Util.extrairInteiro(((Object[]) vct.get(0))[0]) > 0;
	}

	/**
	 * Busca todas as contas de origens para as transferências de recursos. (Na
	 * retenção não estão as contas que tem recurso 1110)
	 *
	 */
	private String buscarContasOrigem() {
		// Lists the distinct accounts linked to the ficha resources of this order's items, leaving
		// out resources whose first five characters are "01110", and passes the list to
		// TransferenciaRecursoCad as source accounts.
		String sql = "select distinct R.ID_CONTA"
				+ "\nfrom CONTABIL_ORDEM_ITEM I "
				+ "\ninner join CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = I.ID_ORDEM and O.ID_EXERCICIO = I.ID_EXERCICIO and O.ID_ORGAO = I.ID_ORGAO"
				+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
				+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
				+ "\ninner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO"
				+ "\nwhere I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nand I.ID_EXERCICIO = " + Global.exercicio
				+ "\nand substring(R.ID_RECURSO from 1 for 5) not in ('01110')";
		Vector vct = acesso.getVector(sql);
		String out = "";
		for (int i = 0; i < vct.size(); i++) {
			Object[] lin = (Object[]) vct.get(i);
			// No comma goes after the last id, so accounts 3 and 7 give "3,7", and an empty result
			// gives an empty string.
			if (i == vct.size() - 1) {
				out += Util.extrairStr(lin[0]);
			} else {
				out += Util.extrairStr(lin[0]) + ",";
			}
		}
		return out;
	}

	/**
	 * Faz a transferencia automatica de recurso, inserindo as informações de
	 * quanto tirar e quanto colocar para cada conta.
	 *
	 */
	public void fazerTransfAutomatica() {
		// Writes one CONTABIL_TRANSF_RECURSO header per source account found, plus its items, and
		// after each one opens a modal editor for that transfer. The branch depends on the same
		// "1110" test as fazerTransfRetencao. The transfer key array chave is reused and
		// overwritten on each pass.
		String id_recurso_op = ((CampoValor) txtRecurso.getSelectedItem()).getId().substring(0, 5);
		String id_conta_op = ((CampoValor) txtConta.getSelectedItem()).getId();
		String[] chave = new String[]{"ID_TRANSFERE", "ID_EXERCICIO", "ID_ORGAO"};
		String sql_empenho = "select I.ID_REGEMPENHO, I.ID_ORDEM, I.ID_EXERCICIO, I.ID_ORGAO, I.VL_RETENCAO, I.VALOR, I.TIPO_DESPESA, FH.ID_APLICACAO "
				+ "\nfrom CONTABIL_ORDEM_ITEM I "
				+ "\ninner join CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = I.ID_ORDEM and O.ID_EXERCICIO = I.ID_EXERCICIO and O.ID_ORGAO = I.ID_ORGAO"
				+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
				+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
				+ "\ninner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO"
				+ "\nWHERE I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nAND I.ID_EXERCICIO = " + Global.exercicio;
		String sql = "select distinct R.ID_CONTA, O.ID_ORDEM, O.ID_EXERCICIO, O.ID_ORGAO, O.DATA"
				+ "\nfrom CONTABIL_ORDEM_ITEM I "
				+ "\ninner join CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = I.ID_ORDEM and O.ID_EXERCICIO = I.ID_EXERCICIO and O.ID_ORGAO = I.ID_ORGAO"
				+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
				+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
				+ "\ninner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO"
				+ "\nwhere I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nand I.ID_EXERCICIO = " + Global.exercicio
				+ "\nand substring(R.ID_RECURSO from 1 for 5) not in ('01110')";
		// In this branch only accounts with an item whose VL_RETENCAO differs from VALOR are used,
		// and the destination account is left NULL.
		if (!id_recurso_op.substring(1, 5).equals("1110")) {
			Vector vct = acesso.getVector(sql + "\nand I.VL_RETENCAO <> I.VALOR");
			for (int i = 0; i < vct.size(); i++) {
				Object[] lin = (Object[]) vct.get(i);
				// gerar id do transfere
				chave[0] = String.valueOf(acesso.gerarChave("CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE", ""));
				chave[1] = String.valueOf(Global.exercicio);
				chave[2] = Global.Orgao.id;
				// The columns are ID_ORDEM, DATA, exercise, organ, origin organ, origin account,
				// destination organ and destination account, filled from the query row; on SQL
				// Server the ID_TRANSFERE column and its value are left out of the INSERT.
				String sql_insert = "insert into CONTABIL_TRANSF_RECURSO \n("
						+ (acesso.getSgbd().equals("sqlserver") ? "" : "ID_TRANSFERE,  ") + "ID_ORDEM, DATA, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO) "
						+ "\nvalues (" + (acesso.getSgbd().equals("sqlserver") ? "" : (chave[0] + ", "))
						+ Util.extrairInteiro(lin[1])
						+ "," + Util.parseSqlDate(lin[4], Global.gAcesso.getSgbd()) + ","
						+ Util.extrairInteiro(lin[2])
						+ "," + Util.quotarStr(Util.extrairStr(lin[3])) + ","
						+ Util.quotarStr(Util.extrairStr(lin[3]))
						+ "," + Util.extrairInteiro(lin[0]) + "," + Util.quotarStr(Util.extrairStr(lin[3])) + ", null)";

				// A failed header insert only shows an error; the items and the dialog for this
				// account still follow.
				if (!acesso.executarSQLDireto(sql_insert)) {
					Util.erro("Falha ao salvar transferencia.", acesso.getUltimaMensagem());
				}
				String id_con = Util.extrairStr(lin[0]);
				Vector vct_emp = acesso.getVector(sql_empenho + "\nand R.ID_CONTA = " + id_con);
				for (int x = 0; x < vct_emp.size(); x++) {
					Object[] lin_emp = (Object[]) vct_emp.get(x);

					if (Util.truncarValor(Util.extrairDouble(lin_emp[4]), 2) != Util.truncarValor(Util.extrairDouble(lin_emp[5]), 2)) {
						if (verificarRecurso(id_con, Util.extrairStr(lin_emp[7]))) {
							// The transfer amount is the difference between the two item values,
							// written to both columns of the transfer item; for example
							// VL_RETENCAO 1000.00 and VALOR 850.00 give 150.0. An item is written
							// only when the truncated values differ and its resource is linked to
							// this account.
							double vl = (Util.extrairDouble(lin_emp[4]) - Util.extrairDouble(lin_emp[5]));
							String sql_insert_item = "insert into CONTABIL_TRANSF_RECURSO_ITEM \n"
									+ "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_TRANSFERE, VL_RETENCAO, VALOR) \n"
									+ "values (" + Util.extrairInteiro(lin_emp[0])
									+ ","
									+ Util.quotarStr(Util.extrairStr(lin_emp[3])) + ","
									+ Util.extrairInteiro(lin_emp[2])
									+ "," + chave[0] + "," + vl + "," + vl + ")";

							if (!acesso.executarSQLDireto(sql_insert_item)) {
								Util.erro("Falha ao salvar item da transferencia.", acesso.getUltimaMensagem());
							}
						}
					}
				}
				// setVisible(true) on a modal JDialog blocks until callbackFechar disposes it, so
				// one dialog opens per account in turn; each dialog gets a fresh source-account
				// list and the current chave.
				final JDialog dlgTransfere = new JDialog((Frame) getTopLevelAncestor(), true);
				Callback callbackFechar = new Callback() {
					public void acao() {
						dlgTransfere.dispose();
					}
				};
				TransferenciaRecursoCad form = new TransferenciaRecursoCad(callbackFechar, acesso, buscarContasOrigem(), chave);
				form.isInsercao = true;
				dlgTransfere.setLayout(new BorderLayout());
				dlgTransfere.setSize(700, 510);
				dlgTransfere.setLocationRelativeTo(null);
				dlgTransfere.add(form, BorderLayout.CENTER);
				dlgTransfere.setTitle("Transferência de Recursos");
				dlgTransfere.setVisible(true);
			}
		} else {
			// In this branch only accounts that differ from the order's own account are used, and
			// the destination account is the account selected on the form.
			List vct = acesso.getVector(sql + "\nand o.ID_CONTA <> r.ID_CONTA");
			for (int i = 0; i < vct.size(); i++) {
				Object[] lin = (Object[]) vct.get(i);

				// gerar id do transfere
				chave[0] = String.valueOf(acesso.gerarChave("CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE", ""));
				chave[1] = String.valueOf(Global.exercicio);
				chave[2] = Global.Orgao.id;
				String sql_insert = "insert into CONTABIL_TRANSF_RECURSO \n("
						+ (acesso.getSgbd().equals("sqlserver") ? "" : "ID_TRANSFERE, ")
						+ "\nID_ORDEM, DATA, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO) "
						+ "\nvalues (" + (acesso.getSgbd().equals("sqlserver") ? "" : (chave[0] + ", "))
						+ Util.extrairInteiro(lin[1])
						+ "," + Util.parseSqlDate(lin[4], Global.gAcesso.getSgbd()) + ","
						+ Util.extrairInteiro(lin[2])
						+ "," + Util.quotarStr(Util.extrairStr(lin[3])) + ","
						+ Util.quotarStr(Util.extrairStr(lin[3]))
						+ "," + Util.extrairInteiro(lin[0]) + "," + Util.quotarStr(Util.extrairStr(lin[3])) + ","
						+ id_conta_op + ")";

				if (!acesso.executarSQLDireto(sql_insert)) {
					Util.erro("Falha ao salvar transferencia.", acesso.getUltimaMensagem());
				}
				// Here the account id is quoted, and every item of that account is written with
				// VL_RETENCAO in both value columns, with no value comparison and no
				// verificarRecurso check.
				String id_con = Util.quotarStr(Util.extrairStr(lin[0]));
				List vct_emp = acesso.getVector(sql_empenho + "\nand R.ID_CONTA = " + id_con);
				for (int x = 0; x < vct_emp.size(); x++) {
					Object[] lin_emp = (Object[]) vct_emp.get(x);
					System.out.println(Util.extrairDouble(lin_emp[4]) + ", " + Util.extrairDouble(lin_emp[5]));

					String sql_insert_item = "insert into CONTABIL_TRANSF_RECURSO_ITEM \n"
							+ "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_TRANSFERE, VL_RETENCAO, VALOR) \n"
							+ "values (" + Util.extrairInteiro(lin_emp[0]) + ","
							+ Util.quotarStr(Util.extrairStr(lin_emp[3])) + ","
							+ Util.extrairInteiro(lin_emp[2])
							+ "," + chave[0] + "," + Util.extrairDouble(lin_emp[4]) + ","
							+ Util.extrairDouble(lin_emp[4]) + ")";

					if (!acesso.executarSQLDireto(sql_insert_item)) {
						Util.erro("Falha ao salvar item da transferencia.", acesso.getUltimaMensagem());
					}
				}
				final JDialog dlgTransfere = new JDialog((Frame) getTopLevelAncestor(), true);
				Callback callbackFechar = new Callback() {
					public void acao() {
						dlgTransfere.dispose();
					}
				};
				TransferenciaRecursoCad form = new TransferenciaRecursoCad(callbackFechar, acesso, buscarContasOrigem(), chave);
				form.isInsercao = true;
				dlgTransfere.setLayout(new BorderLayout());
				dlgTransfere.setSize(700, 510);
				dlgTransfere.setLocationRelativeTo(null);
				dlgTransfere.add(form, BorderLayout.CENTER);
				dlgTransfere.setTitle("Transferência de Recursos");
				dlgTransfere.setVisible(true);
			}

		}
	}

	/**
	 * Runs after a successful save from either save button. Transfers are decided before the form
	 * is cleared, because fazerTransfRetencao and fazerTransfAutomatica read id_ordem and the
	 * selected combos, which the clearing below resets. When the retention check passes, a
	 * transfer starts for a new order, or when items were inserted and the grid is idle. Otherwise
	 * it starts only when temDiferenca is set and items were inserted with the grid idle.
	 */
	private void novoRegistro() {
		if (fazerTransfRetencao()) {
			if (isInsercao || (isInsercaoItem && statusGrid == StatusGrid.NAVEGACAO)) {
				fazerTransfAutomatica();
			}
		} else {
			if (temDiferenca && (isInsercao || isInsercaoItem)) {
				if (isInsercaoItem && statusGrid == StatusGrid.NAVEGACAO) {
					fazerTransfAutomatica();
				}
			}
		}
		// The date is kept across the clear so several orders can be entered for the same day.
		String data = txtData.getText();
		Util.limparCampos(pnlCorpo);
		txtData.setEditable(true);
		txtData.setFocusable(true);
		txtData.setText(data);
		txtData.requestFocus();
		txtTotal.setText("");
		// Removing the key sets id_ordem to -1; clearing the rows and chaveValorItem together
		// keeps keys aligned with rows before inserirItem adds the blank row, which may open the
		// barcode dialog.
		setChaveValor(null);
		eddyModel.clearRows(true);
		chaveValorItem.clear();
		posicaoEdicao = -1;
		alterarStatusGrid(StatusGrid.NAVEGACAO);
		inserirItem(true);
		temDiferenca = false;
		isInsercaoItem = false;
	}

	/**
	 * Valida se o ano informado na OP é o mesmo do exercicio atual; e se o mes
	 * informado é o mesmo do mes da compentencia atual.
	 *
	 */
	private boolean isDataValida() {
		// Administrators skip the year and month rules; anyone else must use a date in
		// Global.exercicio and in the month of Global.Competencia.mes. Any exception while parsing
		// the typed text is shown as an invalid date and blocks the save.
		try {
			Date data = Util.parseBrStrToDate(txtData.getText());
			if (Global.administrador == false) {
				if (Util.getAno(data) == Global.exercicio) {
					if (Util.getMes(data) == Global.Competencia.mes) {
						return true;
					} else {
						Util.mensagemAlerta("O mês da data deve ser o mesmo utilizado no sistema.");
						return false;
					}
				} else {
					Util.mensagemAlerta("O ano da data deve ser o mesmo do exercício utilizado no sistema.");
					return false;
				}
			} else {
				return true;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Compares CONTABIL_CONTA.ATIVO of the selected account with "S"; any other value counts as
	 * inactive.
	 */
	private boolean isContaAtiva(){
		String id_conta = ((CampoValor)txtConta.getSelectedItem()).getId();
		String sql = "select ATIVO from CONTABIL_CONTA where ID_CONTA = " + id_conta + " and "
				+ "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		return Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql)).equals("S");
	}

	@Override
	public boolean salvar() {
		if (!isDataValida()) {
			return false;
		}
		if (txtCod.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "É necessário digitar uma ficha!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (txtConta.getSelectedItem() == null) {
			Util.mensagemAlerta("É necessário selecionar uma conta!");
			return false;
		}
		if(!isContaAtiva()){
			Util.mensagemAlerta("A conta selecionada está INATIVA!");
			return false;
		}
		return true;
	}

	@Override
	public void aposInserir() {

		// If a grid row is still open when the header is written, it is saved when the commitment
		// editor holds text and discarded when the editor is empty, so no half-typed item is left
		// behind.
		if (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO) {
			if (edtEmpenho.getText().length() == 0) {
				cancelarItem();
			} else {
				salvarItem();
			}
		}
	}

	@Override
	public void aposAlterar() {
		// Same flush of an open grid row as aposInserir, run after an update of an existing
		// header.
		if (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO) {
			if (edtEmpenho.getText().length() == 0) {
				cancelarItem();
			} else {
				salvarItem();
			}
		}
	}

	private void preencherCombos() {
		preencherConta();
		preencherTipo();
		preencherRecurso();
	}

	/**
	 * Preenche o combo de recursos.
	 *
	 */
	private void preencherRecurso() {
		// Each entry shows "ID - NAME" and stores the raw ID, which fazerTransfRetencao,
		// fazerTransfAutomatica and empenhoIsFundeb slice by position.
		String sql = "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO ORDER BY ID_RECURSO";
		List matriz = acesso.getMatrizPura(sql);
		for (int i = 0; i < matriz.size(); i++) {
			Object[] lin = (Object[]) matriz.get(i);
			txtRecurso.addItem(new CampoValor(lin[0] + " - "
					+ lin[1], lin[0].toString()));
		}
	}

	/**
	 * Preenche o tipo de empenho.
	 *
	 */
	private void preencherTipo() {
		// The ids are the commitment types used in SQL; buscarEmpenho turns them into
		// sub-commitment types, and the species editor listener treats index 2 (EMR) as a
		// prior-year type.
		edtCombo.addItem(new CampoValor("ORÇAMENTÁRIO", "EMO"));
		edtCombo.addItem(new CampoValor("DESPESA EXTRA", "EME"));
		edtCombo.addItem(new CampoValor("RESTO PAGAR", "EMR"));

	}

	/**
	 * Writes into column 0 (Especie) of the row at posicaoEdicao; the next three setters fill
	 * columns 1 to 3 (exercise, commitment, sub-number) the same way, so posicaoEdicao must point
	 * at a valid row.
	 */
	public void setTipoEmpenho(int indiceCombo) {
		eddyModel.setValueAt(edtCombo.getItemAt(indiceCombo), posicaoEdicao, 0);
	}

	public void setIdExercicio(int id_exercicio) {
		eddyModel.setValueAt(id_exercicio, posicaoEdicao, 1);
	}

	public void setIdEmpenho(int id_empenho) {
		eddyModel.setValueAt(id_empenho, posicaoEdicao, 2);
	}

	public void setIdSubEmpenho(int id_subempenho) {
		eddyModel.setValueAt(id_subempenho, posicaoEdicao, 3);
	}

	/**
	 * Preenche o comboBox da conta bancária.
	 *
	 */
	private void preencherConta() {
		// New orders list only active accounts. Each label starts with the id padded to three
		// digits, so account 7 shows as "007 - bank name ...", which is the prefix
		// txtCodKeyReleased searches for; the stored id is the unpadded value.
		String sql = "SELECT C.ID_CONTA, C.NOME, B.NOME, C.NUMERO "
				+ "FROM CONTABIL_CONTA C "
				+ "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
				+ " WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + (isInsercao() ? " AND C.ATIVO = 'S'" : "") + " ORDER BY C.ID_CONTA";
		Vector vct = acesso.getVector(sql);
		for (int i = 0; i < vct.size(); i++) {
			Object[] lin = (Object[]) vct.get(i);
			txtConta.addItem(new CampoValor(Util.formatar("000", Util.extrairInteiro(lin[0])) + " - "
					+ lin[2] + " " + lin[1] + " " + lin[3], lin[0].toString()));
		}
	}

	/**
	 * SQL Server takes the next value from the GEN_ORDEM_PAGTO sequencer; other databases ask
	 * acesso.gerarChave for a new ID_ORDEM within the current exercise and organ.
	 */
	private int gerarChave() {
		if (acesso.isSqlServer()) {
			return Acesso.sequenciadorSqlServer(acesso.getEddyConexao(), "GEN_ORDEM_PAGTO");
		} else {
			return acesso.gerarChave("CONTABIL_ORDEM_PAGTO", "ID_ORDEM", "ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
		}
	}

	/**
	 * Retorna o saldo bancário da conta.
	 *
	 */
	private double getSaldoConta(int id_conta) {
		// Balance is the sum of 'D' movements minus the sum of 'R' movements of the account in the
		// current exercise; for example deposits of 5000.00 and withdrawals of 1200.00 give
		// 3800.00.
		String sql;
		List matriz;
		sql = "SELECT SUM(VALOR)"
				+ " FROM CONTABIL_MOVIMENTO_BANCO"
				+ " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio
				+ " AND ESPECIE = 'D'"
				+ " AND ID_CONTA = " + id_conta;
		matriz = acesso.getMatrizPura(sql);
		double vl_deposito = Util.extrairDouble(((Object[]) matriz.get(0))[0]);
		sql = "SELECT SUM(VALOR)"
				+ " FROM CONTABIL_MOVIMENTO_BANCO"
				+ " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio
				+ " AND ESPECIE = 'R'"
				+ " AND ID_CONTA = " + id_conta;
		matriz = acesso.getMatrizPura(sql);
		double vl_retirada = Util.extrairDouble(((Object[]) matriz.get(0))[0]);
		return vl_deposito - vl_retirada;
	}

	/**
	 * Verifica o saldo do recurso 9 correspondente ao recurso do empenho e
	 * define o recurso do pagamento na linha em edição.
	 *
	 */
	private boolean getSaldoRecurso(double vl_pagto, String id_recurso_empenho, int id_ficha, String tp) {
		// Returns true to let the item proceed and sets the row's Recurso column (7). The whole
		// check is skipped for the inSystem partnership. Balance is looked up for the commitment
		// resource with its first character replaced by "9", and the last saldoRecurso argument is
		// 0, 2 or 1 for the remainder, extra-budget and budget groups of types. Any
		// RuntimeException is reported and treated as a refusal.
		try {
			boolean out = true;
			if (Global.getParceiro().getParceiria() != Parceiro.Parceiria.inSystem) {
				double vl_saldo_recurso;
				String id_recurso_pagto = "";
				vl_saldo_recurso = 0.0;
				if (tp.equals("EMR") || tp.equals("SER")) {
					vl_saldo_recurso = Funcao.saldoRecurso(acesso.novaTransacao(), "9" + id_recurso_empenho.substring(1), Global.exercicio, Global.Orgao.id, 0);
				} else if (tp.equals("EME") || tp.equals("SEE")) {
					vl_saldo_recurso = Funcao.saldoRecurso(acesso.novaTransacao(), "9" + id_recurso_empenho.substring(1), Global.exercicio, Global.Orgao.id, 2);
				} else {
					recursoEmpenho = id_recurso_empenho;
					// ORÇAMENTO
					vl_saldo_recurso = Funcao.saldoRecurso(acesso.novaTransacao(), "9" + id_recurso_empenho.substring(1), Global.exercicio, Global.Orgao.id, 1);
				}
				/* Verifica se o recurso da ficha tem saldo */
				if (vl_saldo_recurso >= vl_pagto && vl_saldo_recurso > 0 && !id_recurso_empenho.substring(0, 1).equals("9")) {
					eddyModel.getRow(posicaoEdicao).getCell(7).setData("9" + id_recurso_empenho.substring(1));
					recursoEmpenho = id_recurso_empenho;
					id_recurso_pagto = "9" + id_recurso_empenho.substring(1);
				} else {
					eddyModel.getRow(posicaoEdicao).getCell(7).setData(id_recurso_empenho);
					recursoEmpenho = id_recurso_empenho;
					id_recurso_pagto = id_recurso_empenho;
				}

				// For budget commitments whose resource passes isRecursoFundeb, the column is
				// overwritten with a "0" prefix and no balance limit applies.
				if ((tp.equals("EMO") || tp.equals("SEO")) && isRecursoFundeb(id_recurso_empenho)) {
					eddyModel.getRow(posicaoEdicao).getCell(7).setData("0" + id_recurso_empenho.substring(1));
				} else {
					double vl_saldo_atual;
					vl_saldo_atual = vl_saldo_recurso - vl_pagto;

					// The item is refused only when a positive balance is smaller than the
					// payment. A balance of 500.00 against 800.00 gives -300.00, so the row is
					// removed and the total recalculated; a balance of zero or less never blocks.
					if (vl_saldo_atual < 0.0 && vl_saldo_recurso > 0.0) {
						Util.mensagemAlerta("O valor do pagamento ultrapassa o saldo disponível para o recurso " + id_recurso_pagto + " para efeturar o pagamento!\n"
								+ "Para verificar os saldos de recursos acesso o módulo de cadastro de códigos de aplicações\n"
								+ "e sendo necessário desdobre o empenho.\n");
						out = false;
						eddyModel.removeRow(posicaoEdicao);
						eddyModel.fireTableDataChanged();
						alterarStatusGrid(StatusGrid.NAVEGACAO);
						calcularTotal();
					}
				}
			}
			return out;
		} catch (RuntimeException e) {
			Util.erro("Falha ao obter saldo do recurso.", e);
			return false;
		}
	}

	/**
	 * Looks at characters 3 to 5 of the resource id: "012610000" gives "261" and counts, while
	 * "012660000" gives "266" and does not. The id needs at least five characters.
	 */
	private boolean isRecursoFundeb(String recurso) {
		return recurso.substring(2, 5).equals("261") || recurso.substring(2, 5).equals("262")
				|| recurso.substring(2, 5).equals("263") || recurso.substring(2, 5).equals("264")
				|| recurso.substring(2, 5).equals("265");
	}

	/**
	 * Gera o id para a primeria ordem de pagamento.
	 *
	 */
	public CampoValor[] camposExtrasInserir() {
		// Extra columns for the header INSERT. On SQL Server slot 0 stays null and the key comes
		// from the identity insert in permitirCadastroItem. The base key is set here so that
		// id_ordem and the key agree.
		CampoValor[] campos = new CampoValor[4];
		if (!acesso.isSqlServer()) {
			id_ordem = gerarChave();
			campos[0] = new CampoValor(id_ordem + "", "ID_ORDEM");
		}
		campos[1] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
		campos[2] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
		campos[3] = new CampoValor(Global.Usuario.login, "OPERADOR");
		setChaveValor(new String[]{id_ordem + "", Global.exercicio + "", Util.quotarStr(Global.Orgao.id)});
		return campos;
	}

	/**
	 * For existing headers only (null when inserting). A negative stored ID_ORDEM gets a new key
	 * outside SQL Server, plus the three status flags without UNICO_FORNECEDOR. Otherwise the four
	 * flags are sent as "S" or "N" in a five-slot array whose last slot stays null.
	 */
	public CampoValor[] camposExtrasSalvar() {
		if (!isInsercao()) {
			if (Integer.parseInt(super.getChaveValor()[0]) < 0) {
				CampoValor[] campos = new CampoValor[4];
				if (!acesso.isSqlServer()) {
					id_ordem = gerarChave();
					campos[0] = new CampoValor(id_ordem + "", "ID_ORDEM");
				}
				if (chkBaixado.isSelected()) {
					campos[1] = new CampoValor("S", "BAIXADO");
				} else {
					campos[1] = new CampoValor("N", "BAIXADO");
				}
				if (chkExportadoFebraban.isSelected()) {
					campos[2] = new CampoValor("S", "EXPORTADO_FEBRABAN");
				} else {
					campos[2] = new CampoValor("N", "EXPORTADO_FEBRABAN");
				}
				if (chkExportadoObn.isSelected()) {
					campos[3] = new CampoValor("S", "EXPORTADO_OBN601");
				} else {
					campos[3] = new CampoValor("N", "EXPORTADO_OBN601");
				}
				return campos;
			} else {
				CampoValor[] campos = new CampoValor[5];
				if (chkBaixado.isSelected()) {
					campos[0] = new CampoValor("S", "BAIXADO");
				} else {
					campos[0] = new CampoValor("N", "BAIXADO");
				}
				if (chkExportadoFebraban.isSelected()) {
					campos[1] = new CampoValor("S", "EXPORTADO_FEBRABAN");
				} else {
					campos[1] = new CampoValor("N", "EXPORTADO_FEBRABAN");
				}
				if (chkExportadoObn.isSelected()) {
					campos[2] = new CampoValor("S", "EXPORTADO_OBN601");
				} else {
					campos[2] = new CampoValor("N", "EXPORTADO_OBN601");
				}
				if (chkUnicoForne.isSelected()) {
					campos[3] = new CampoValor("S", "UNICO_FORNECEDOR");
				} else {
					campos[3] = new CampoValor("N", "UNICO_FORNECEDOR");
				}
				return campos;
			}
		} else {
			return null;
		}
	}

	@Override
	public void fechar() {
		super.fechar();
		if (callback != null) {
			callback.acao();
		}
	}

	/**
	 * Calcula o valor total dos valores liquidos dos empenhos informados no
	 * grid.
	 *
	 */
	public void calcularTotal() {
		// The total is read from the database, not the grid, so only saved items whose commitment
		// still exists count. When it is zero a blank row is forced in, which gives an empty order
		// a row to type into.
		String sql = "SELECT SUM(I.VALOR)"
				+ "FROM CONTABIL_ORDEM_ITEM I "
				+ "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
				+ "WHERE I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " AND I.ID_EXERCICIO = " + Global.exercicio;
		Vector v = acesso.getMatrizPura(sql);
		txtTotal.setValue(Util.extrairDouble(((Object[]) v.get(0))[0]));
		if (Util.extrairDouble(((Object[]) v.get(0))[0]) == 0) {
			inserirItem(true);
		}
	}

	@Override
	public void setChaveValor(String[] chave_valor) {
		if (chave_valor != null) {
			id_ordem = Integer.parseInt(chave_valor[0]);
		} else {
			id_ordem = -1;
		}
		super.setChaveValor(chave_valor);
	}

	@Override
	public void inserirValoresCampos() {
		eddyModel.clearRows(false);
		inserirItem(true);
		super.inserirValoresCampos();
	}

	/**
	 * Does nothing unless the barcode box is ticked. The dialog is built for the current row, and
	 * its callback runs after that row's species, exercise, commitment and sub-number have been
	 * set. The callback looks the commitment up, fills the supplier and values, checks resources
	 * and, if that passes, saves the row and adds a new non-forced row. inserirItem then calls
	 * barra again, so scanning can go on without leaving the dialog.
	 */
	private void barra() {
		if (chkBarra.isSelected()) {
			dlg = new DlgBarra(acesso, this, posicaoEdicao, callback);
			dlg.setCallback(new Callback() {
				public void acao() {
					String[] dados = buscarEmpenho(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)),
							Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 3)),
							((CampoValor) eddyModel.getValueAt(posicaoEdicao, 0)).getId(),
							Util.extrairInteiro(eddyModel.getValueAt(posicaoEdicao, 1)));
					if (dados != null) {
						// The supplier cell shows the supplier id padded to five digits, then the
						// name, for example "00042 - NAME".
						eddyModel.getRow(posicaoEdicao).getCell(4).setData(Util.formatar("00000", Integer.parseInt(dados[0])) + " - " + dados[1]);
						if (!(Util.parseSqlToBrDate(dados[4]).equals(txtData.getText()))) {
							Util.mensagemAlerta("O vencimento " + Util.parseSqlToBrDate(dados[4]) + " do empenho está diferente da data da OP.");
						}
					} else {
						eddyModel.getRow(posicaoEdicao).getCell(4).setData("");
						eddyModel.getRow(posicaoEdicao).getCell(3).setData("");
						eddyModel.getRow(posicaoEdicao).getCell(2).setData("");
						eddyModel.getRow(posicaoEdicao).getCell(1).setData("");
						eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
						return;
					}
					eddyModel.getRow(posicaoEdicao).getCell(5).setData(Util.parseSqlToBrFloat(dados[3]));
					// Net value is the commitment value minus retentions: 1000.00 with 150.00
					// retained shows 850.00.
					double vl_liquido = Util.extrairDouble(dados[3]) - Util.extrairDouble(dados[2]);
					eddyModel.getRow(posicaoEdicao).getCell(6).setData(Util.parseSqlToBrFloat(vl_liquido));
					eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
					System.out.println(Util.parseSqlToBrDate(dados[4]) + " = " + txtData.getText());
					if (conferirRecurso(id_regempenho, posicaoEdicao)) {
						if (permitirCadastroItem()) {
							salvarItem();
							inserirItem();
						}
					}
				}
			});
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
		}
	}
	/**
	 * Item key column names; each entry of chaveValorItem is a String[] in this order, with the
	 * organ already quoted, one per saved row at the same index as its grid row.
	 */
	private String[] chaveItem = new String[]{"ID_REGEMPENHO", "ID_ORGAO", "ID_EXERCICIO", "ID_ORDEM"};
	private EddyTableModel eddyModel;
	private JTable tblItem;
	private Vector chaveValorItem = new Vector();
	/**
	 * One editor per column from 0 to 7, installed in iniciarTabela; the Conta column (8) has no
	 * custom editor.
	 */
	private final JComboBox edtCombo = new JComboBox();
	private final EddyFormattedTextField edtExercicio = new EddyFormattedTextField();
	private final EddyFormattedTextField edtEmpenho = new EddyFormattedTextField();
	private final EddyFormattedTextField edtNumero = new EddyFormattedTextField();
	private final JTextField edtFornecedor = new JTextField();
	private final EddyNumericField edtRetencao = new EddyNumericField();
	private final EddyNumericField edtValor = new EddyNumericField();
	private final EddyFormattedTextField edtRecurso = new EddyFormattedTextField();

	/**
	 * Row being inserted or edited, or -1 when none; editor listeners, lookups and the setters all
	 * write to this row.
	 */
	private int posicaoEdicao = -1;

	/**
	 * NAVEGACAO means no row is open; INSERCAO is a new row with no key in chaveValorItem yet;
	 * ALTERACAO is a saved row being edited, with linhaAntiga holding its old values.
	 */
	enum StatusGrid {

		INSERCAO, ALTERACAO, NAVEGACAO
	}
	private StatusGrid statusGrid;
	/**
	 * Copy of the row's cell values taken by alterarItem, which cancelarItem writes back when an
	 * edit is abandoned.
	 */
	private EddyTableModel.Row linhaAntiga;

	/**
	 * Builds the nine-column model; tamanhoColunas needs one width per column, so a new column
	 * needs a new width entry. Editors must be set before instalarListenersEditores, because it
	 * reads them back from the column model to attach listeners. A new order starts with one blank
	 * row.
	 */
	private void iniciarTabela() {
		alterarStatusGrid(StatusGrid.NAVEGACAO);
		tblItem = new JTable();
		tblItem.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		scrlItem.setViewportView(tblItem);
		eddyModel = new EddyTableModel();
		// Configura os editores.
		edtCombo.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtExercicio.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtEmpenho.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtNumero.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtFornecedor.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		edtRetencao.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtValor.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		edtRecurso.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		// Adiciona as colunas.
		EddyTableModel.Column c = new EddyTableModel.Column();
		c.setColumn("Especie");
		c.setAlign(JLabel.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Exercicio");
		c.setAlign(JLabel.RIGHT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Empenho");
		c.setAlign(JLabel.RIGHT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Num.");
		c.setAlign(JLabel.RIGHT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Fornecedor");
		c.setAlign(JLabel.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Valor Empenho");
		c.setAlign(JLabel.RIGHT);
		c.setDataType(Types.NUMERIC);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Valor Liquido");
		c.setAlign(JLabel.RIGHT);
		c.setDataType(Types.NUMERIC);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Recurso");
		c.setAlign(JLabel.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Conta");
		c.setAlign(JLabel.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		// Instala o modelo e o renderer.
		tblItem.setModel(eddyModel);
		int[] tamanhoColunas = new int[]{140, 70, 70, 65, 500, 120, 120, 120, 120};
		for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
			tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
			tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
		}
		edtRetencao.setSelectAllOnFocus(false);
		edtValor.setSelectAllOnFocus(false);
		// Instala os editores.
		tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtCombo));
		tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtExercicio));
		tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtEmpenho));
		tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtNumero));
		tblItem.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtFornecedor));
		tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtRetencao));
		tblItem.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtValor));
		tblItem.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(edtRecurso));
		instalarListenersEditores();
		preencherCombosItem();
		edtRetencao.setDecimalFormat("#,##0.00");
		edtValor.setDecimalFormat("#,##0.00");
		if (isInsercao()) {
			inserirItem(true);
		}
	}

	/**
	 * The first matching rule wins. Down on the last row while idle adds a row (non-forced, so it
	 * may first save the header). Up or Down on the row being edited saves it, Escape cancels,
	 * Delete removes the selected saved row, and any other non-navigation key while idle starts
	 * editing the selected row. F9 does nothing.
	 */
	private void teclaPrecionada(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DOWN
				&& eddyModel.getRowCount() == tblItem.getSelectedRow() + 1 && statusGrid == StatusGrid.NAVEGACAO) {
			inserirItem();
		} else if ((evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP)
				&& (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO)
				&& posicaoEdicao == tblItem.getSelectedRow()) {
			salvarItem();
		} else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && statusGrid != StatusGrid.NAVEGACAO) {
			cancelarItem();
		} else if (statusGrid == StatusGrid.NAVEGACAO
				&& evt.getKeyCode() == KeyEvent.VK_DELETE && eddyModel.getRowCount() > 0) {
			removerItem();
		} else if (statusGrid == StatusGrid.NAVEGACAO
				&& eddyModel.getRowCount() > 0
				&& evt.getKeyCode() != KeyEvent.VK_TAB && evt.getKeyCode() != KeyEvent.VK_UP
				&& evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_ESCAPE
				&& evt.getKeyCode() != KeyEvent.VK_LEFT && evt.getKeyCode() != KeyEvent.VK_RIGHT) {
			alterarItem();
		} else if (evt.getKeyCode() == KeyEvent.VK_F9) {
		}
	}

	/**
	 * Runs when the commitment or sub-number editor stops. It returns at once while either is
	 * blank. A failed lookup or no selected account empties columns 2 to 8; a FUNDEB conflict only
	 * shows a warning; otherwise the supplier, values and supplier account are filled and
	 * conferirRecurso sets the resource.
	 */
	private void selecionarEmpenho() {
		String id_empenho = Util.extrairStr(eddyModel.getRow(posicaoEdicao).getCell(2).getData());
		String numero = Util.extrairStr(eddyModel.getRow(posicaoEdicao).getCell(3).getData());
		if (id_empenho.length() == 0 || numero.length() == 0) {
			return;
		}
		int idAno = Util.extrairInteiro(eddyModel.getRow(posicaoEdicao).getCell(1).getData());
		String[] dados = buscarEmpenho(id_empenho, numero, ((
				CampoValor) eddyModel.getRow(posicaoEdicao).getCell(0).getData()).getId(), idAno);
		if (dados == null || txtConta.getSelectedIndex() == -1) {
			eddyModel.getRow(posicaoEdicao).getCell(8).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(7).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(6).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(5).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(4).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(3).setData("");
			eddyModel.getRow(posicaoEdicao).getCell(2).setData("");
		} else {
			if (txtRecurso.getSelectedIndex() != -1 && empenhoIsFundeb(id_empenho, numero, idAno)) {
				Util.mensagemAlerta("Selecione um recurso diferente de 9 para empenhos do FUNDEB");
			} else {
				eddyModel.getRow(posicaoEdicao).getCell(4).setData(dados[1]);
				eddyModel.getRow(posicaoEdicao).getCell(5).setData(Util.parseSqlToBrFloat(dados[3]));
				// Net value is the commitment value minus the sum of retentions, as in barra.
				double vl_liquido = Util.extrairDouble(dados[3]) - Util.extrairDouble(dados[2]);
				eddyModel.getRow(posicaoEdicao).getCell(6).setData(Util.parseSqlToBrFloat(vl_liquido));
				if (!(Util.parseSqlToBrDate(dados[4]).equals(txtData.getText()))) {
					Util.mensagemAlerta("O vencimento " + Util.parseSqlToBrDate(dados[4]) + " do empenho está diferente da data da OP.");
				}
				eddyModel.getRow(posicaoEdicao).getCell(8).setData(dados[5]);
				conferirRecurso(id_regempenho, posicaoEdicao);
			}
		}
		eddyModel.fireTableCellUpdated(posicaoEdicao, 2);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 3);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 4);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 5);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 6);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 7);
		eddyModel.fireTableCellUpdated(posicaoEdicao, 8);
		if (txtConta.getSelectedIndex() == -1) {
			Util.mensagemAlerta("Selecione uma conta.");
		}


	}

	/**
	 * True when the commitment's ficha application has "26" as its third and fourth characters and
	 * the order's resource starts with "9"; for example "012610000" with a "9..." order resource.
	 * This covers any "26x" code, a wider range than isRecursoFundeb. A commitment with no expense
	 * ficha gives false.
	 */
	private boolean empenhoIsFundeb(String id_emp, String numero, int id_exercicio) {
		String id_recurso_pagto = ((CampoValor)txtRecurso.getSelectedItem()).getId();
		String sql = "SELECT FH.ID_APLICACAO FROM CONTABIL_EMPENHO E\n"
				+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "WHERE E.ID_EMPENHO = " + id_emp + "\n" + "AND E.NUMERO = " + numero + "\n" +
				"AND E.ID_EXERCICIO = " + id_exercicio + "\n" + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next()) {
			String id_recurso_empenho = qry.getString(1);
			if (id_recurso_empenho.substring(2).startsWith("26") && id_recurso_pagto.startsWith("9")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Species editor: when it stops, the exercise column is set to the current exercise, or the
	 * previous one for index 2. Commitment and sub-number editors: both start selecionarEmpenho.
	 * The same key handler goes on the commitment editor and on the table, so grid keys also work
	 * while that cell is being typed in.
	 */
	private void instalarListenersEditores() {
		DefaultCellEditor ed0 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(0).getCellEditor();
		ed0.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				if (edtCombo.getSelectedIndex() == -1) {
					return;
				}
				if (edtCombo.getSelectedIndex() != 2) {
					eddyModel.getRow(posicaoEdicao).getCell(1).setData(Global.exercicio);
				} else {
					eddyModel.getRow(posicaoEdicao).getCell(1).setData(Global.exercicio - 1);
				}
				eddyModel.fireTableCellUpdated(posicaoEdicao, 1);
				eddyModel.fireTableCellUpdated(posicaoEdicao, 2);
				eddyModel.fireTableCellUpdated(posicaoEdicao, 3);
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		edtCombo.registerKeyboardAction(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
			}
		}, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
		DefaultCellEditor ed1 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(1).getCellEditor();
		ed1.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		DefaultCellEditor ed2 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(2).getCellEditor();
		ed2.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				selecionarEmpenho();
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		DefaultCellEditor ed3 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(3).getCellEditor();
		ed3.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				selecionarEmpenho();
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		DefaultCellEditor ed4 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(3).getCellEditor();
		ed4.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		DefaultCellEditor ed5 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(4).getCellEditor();
		ed5.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		DefaultCellEditor ed6 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(5).getCellEditor();
		ed6.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
		edtEmpenho.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				teclaPrecionada(evt);
			}
		});
		tblItem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				teclaPrecionada(evt);
			}
		});
	}

	private void preencherCombosItem() {
	}

	/**
	 * Returns supplier id, supplier name, retention sum, value, due date and supplier account, or
	 * null after a warning; id and sub-number must parse as integers. As side effects it sets
	 * id_regempenho, isAdianta and id_ano from the first row, the one with the latest due date. If
	 * nothing is found, isAdianta is reset but id_regempenho keeps its old value.
	 */
	private String[] buscarEmpenho(String id, String numero, String tp, int id_exercicio) {
		String[] out = new String[6];
		int num;
		String sql, tipo_despesa = tp, tpa = "";
		try {
			Integer.parseInt(id);
		} catch (NumberFormatException ex) {
			Util.mensagemAlerta("Digite um número válido para o empenho!");
			return null;
		}
		try {
			num = Integer.parseInt(numero);
		} catch (NumberFormatException ex) {
			Util.mensagemAlerta("Digite um subempenho válido!");
			return null;
		}
		if (numero == null || numero.equals("")) {
			numero = "0";
		}
		// A sub-number above zero switches to the sub-commitment type: EMO becomes SEO, EME
		// becomes SEE and EMR becomes SER. For extra-budget commitments tpa names the related rows
		// added to the value: SEA for sub-commitments and EEA for number zero. For other types tpa
		// stays empty.
		if (num > 0 && tipo_despesa.equals("EMO")) {
			tp = "SEO";
		} else if (num > 0 && tipo_despesa.equals("EME")) {
			tp = "SEE";
			tpa = "SEA";
		} else if (num > 0 && tipo_despesa.equals("EMR")) {
			tp = "SER";
		} else if (num == 0 && tipo_despesa.equals("EME")) {
			tpa = "EEA";
		}

		// Extra-budget commitments read CONTABIL_EMPENHO directly, with the value being E.VALOR
		// plus the related tpa rows. Other types read the latest non-annulled liquidation and add
		// the sums of non-annulled and annulled liquidations. Each case has one SQL Server form
		// (TOP 1, SUBSTRING with commas) and one form using "first 1" and SUBSTRING FROM ... FOR.
		if (tipo_despesa.equals("EME")) {

			if (acesso.isSqlServer()) {
				sql = "SELECT F.ID_FORNECEDOR, F.NOME,\n"
						+ "    (SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R WHERE R.ID_REGEMPENHO = E.ID_REGEMPENHO),\n"
						+ "    E.VALOR + COALESCE((\n"
						+ "    SELECT SUM(E2.VALOR) FROM CONTABIL_EMPENHO E2 WHERE E2.ID_EMPENHO = E.ID_EMPENHO AND \n"
						+ "    E2.NUMERO = E.NUMERO AND E2.ID_ORGAO = E.ID_ORGAO AND E2.ID_EXERCICIO = E.ID_EXERCICIO AND TIPO_DESPESA = " + Util.quotarStr(tpa) + "    ), 0.00),\t\n"
						+ "\t E.ID_REGEMPENHO, E.ID_EXERCICIO, E.VENCIMENTO, E.ADIANTAMENTO,\n"
						+ "    F.BANCO_CONTA,\n"
						+ "    (\tSELECT top 1 c.CONTA from FORNECEDOR_CONTA c \n"
						+ "\t\twhere c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO\n"
						+ "\t\tand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO , 2 , 9) = SUBSTRING(E.ADIANTAMENTO , 2 , 9) AND F.MULTIPLAS_CONTAS = 'S'\n"
						+ "\t),\n"
						+ "    F.MULTIPLAS_CONTAS, \n"
						+ "    coalesce(fh.id_aplicacao, fe.ID_RECURSO) as ID_RECURSO\n"
						+ "FROM CONTABIL_EMPENHO E \n"
						+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
						+ "left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
						+ "left join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO \n"
						+ "and FE.TIPO_FICHA = E.TIPO_FICHA\n"
						+ "     WHERE E.ID_EMPENHO = " + id + " AND E.NUMERO = " + numero
						+ "     AND E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
						+ "     AND E.TIPO_DESPESA = " + Util.quotarStr(tp)
						+ "order by e.VENCIMENTO desc";
			} else {
				sql = "SELECT F.ID_FORNECEDOR, F.NOME,\n"
						+ " (SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R WHERE R.ID_REGEMPENHO = E.ID_REGEMPENHO),\n"
						+ " E.VALOR + COALESCE((\n"
						+ "SELECT SUM(E2.VALOR) FROM CONTABIL_EMPENHO E2 WHERE E2.ID_EMPENHO = E.ID_EMPENHO AND \n"
						+ "E2.NUMERO = E.NUMERO AND E2.ID_ORGAO = E.ID_ORGAO AND E2.ID_EXERCICIO = E.ID_EXERCICIO AND TIPO_DESPESA = "
						+ Util.quotarStr(tpa) + "\n"
						+ "), 0.00), E.ID_REGEMPENHO, E.ID_EXERCICIO, E.VENCIMENTO, E.ADIANTAMENTO, F.BANCO_CONTA,"
						+ "\n(SELECT first 1 c.CONTA from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO\n"
						+ "\nand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO FROM 2 for 9) = SUBSTRING(E.ADIANTAMENTO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'),\n"
						+ "\nF.MULTIPLAS_CONTAS"
						+ "\n ,coalesce(fh.id_aplicacao, fe.ID_RECURSO) as ID_RECURSO"
						+ "\nFROM CONTABIL_EMPENHO E "
						+ "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
						+ "\nleft join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
						+ "\nleft join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA"
						+ "\nWHERE E.ID_EMPENHO = " + id + " AND E.NUMERO = " + numero
						+ "\nAND E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = "
						+ Util.quotarStr(Global.Orgao.id) + "\nAND E.TIPO_DESPESA = "
						+ Util.quotarStr(tp) + " order by e.VENCIMENTO desc";
			}

		} else {
			if (acesso.isSqlServer()) {
				sql = "select F.ID_FORNECEDOR, F.NOME,\n"
						+ "(select sum(R.VALOR) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = L.ID_REGEMPENHO   ),\n"
						+ "\t(select sum(L2.VALOR) from CONTABIL_LIQUIDACAO L2 where L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'N')+\n"
						+ "\t(SELECT COALESCE(SUM(L2.VALOR), 0.00) FROM CONTABIL_LIQUIDACAO L2 WHERE L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'S')\n"
						+ ",\n"
						+ "E.ID_REGEMPENHO, E.ID_EXERCICIO, L.VENCIMENTO, E.ADIANTAMENTO,\n"
						+ "F.BANCO_CONTA,\n"
						+ "(SELECT top 1 c.CONTA from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO\n"
						+ "\tand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO , 2 , 9) = SUBSTRING(coalesce(fh.id_aplicacao, fe.ID_RECURSO) , 2 , 9) AND F.MULTIPLAS_CONTAS = 'S'),\n"
						+ "F.MULTIPLAS_CONTAS,\n"
						+ " coalesce(fh.id_aplicacao, fe.ID_RECURSO) as ID_RECURSO\n"
						+ "from CONTABIL_LIQUIDACAO L \n"
						+ "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
						+ "inner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
						+ " left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
						+ " left join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA\n"
						+ "where E.ID_EMPENHO = " + id + " AND E.NUMERO = " + numero
						+ "and E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = "
						+ Util.quotarStr(Global.Orgao.id) + "and E.TIPO_DESPESA = "
						+ Util.quotarStr(tp) + "and L.ID_LIQUIDACAO = (select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = L.ID_REGEMPENHO and ll.ANULACAO = 'N') \n"
						+ "order by l.VENCIMENTO desc";
			} else {
				sql = "select F.ID_FORNECEDOR, F.NOME,\n"
						+ "(select sum(R.VALOR) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = L.ID_REGEMPENHO   ),\n"
						+ "(select sum(L2.VALOR) from CONTABIL_LIQUIDACAO L2 where L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'N') + COALESCE((SELECT SUM(L2.VALOR) FROM CONTABIL_LIQUIDACAO L2 WHERE L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'S'), 0.00),\n"
						+ "E.ID_REGEMPENHO, E.ID_EXERCICIO, L.VENCIMENTO, E.ADIANTAMENTO,\n"
						+ "F.BANCO_CONTA,\n"
						+ "(SELECT first 1 c.CONTA from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = F.ID_FORNECEDOR and c.ID_ORGAO = f.ID_ORGAO\n"
						+ "\nand c.ATIVO = 'S' and SUBSTRING(c.ID_RECURSO FROM 2 for 9) = SUBSTRING(coalesce(fh.id_aplicacao, fe.ID_RECURSO) FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'),\n"
						+ "\nF.MULTIPLAS_CONTAS\n ,coalesce(fh.id_aplicacao, fe.ID_RECURSO) as ID_RECURSO"
						+ "\nfrom CONTABIL_LIQUIDACAO L "
						+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"
						+ "\ninner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
						+ "\n left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
						+ "\n left join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA"
						+ "\nwhere E.ID_EMPENHO = " + id + " AND E.NUMERO = " + numero
						+ "\nand E.ID_EXERCICIO = " + id_exercicio + " AND E.ID_ORGAO = "
						+ Util.quotarStr(Global.Orgao.id) + "\nand E.TIPO_DESPESA = "
						+ Util.quotarStr(tp)
						+ "\nand L.ID_LIQUIDACAO = (select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL "
						+ "where LL.ID_REGEMPENHO = L.ID_REGEMPENHO and ll.ANULACAO = 'N') " + "\norder by l.VENCIMENTO desc";
			}

		}
		System.out.println(sql);

		Vector tb = acesso.getMatrizPura(sql);
		isAdianta = false;
		if (tb.size() > 0) {
			// Result columns are 0 supplier id, 1 name, 2 retentions, 3 value, 4 ID_REGEMPENHO, 5
			// exercise, 6 due date, 7 ADIANTAMENTO, 8 BANCO_CONTA, 9 per-resource supplier
			// account, 10 MULTIPLAS_CONTAS and 11 resource.
			id_regempenho = Util.extrairStr(((Object[]) tb.get(0))[4]);
			isAdianta = Util.extrairStr(((Object[]) tb.get(0))[7]).equals("S");
			id_ano = Util.extrairInteiro(((Object[]) tb.get(0))[5]);
			out[0] = Util.extrairStr(((Object[]) tb.get(0))[0]);
			out[1] = Util.extrairStr(((Object[]) tb.get(0))[1]);
			out[2] = Util.extrairStr(((Object[]) tb.get(0))[2]);
			out[3] = Util.extrairStr(((Object[]) tb.get(0))[3]);
			out[4] = Util.extrairStr(((Object[]) tb.get(0))[6]);
			// Suppliers with multiple accounts must have one linked to this commitment's resource.
			// If none is linked, the supplier form opens so one can be added, and the account slot
			// stays null.
			if (Util.extrairStr(((Object[]) tb.get(0))[10]).equals("S")) {
				if (!Util.extrairStr(((Object[]) tb.get(0))[9]).isEmpty()) {
					out[5] = Util.extrairStr(((Object[]) tb.get(0))[9]);
				} else {
					Util.mensagemAlerta("Fornecedor " + out[1] + " está selecionado com múltiplas contas,"
							+ "\n porém não possui conta vinculada no cadastro de fornecdor(Outras contas) para o recurso deste empenho.");
					alterarContaFornecedor(acesso, out[0]);
				}
			} else {
				out[5] = Util.extrairStr(((Object[]) tb.get(0))[8]);
			}
			return out;
		} else {
			JOptionPane.showMessageDialog(this, "Empenho não localizado ou não liquidado!", "Atenção",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
	}

	/**
	 * Opens the supplier form, modal and centred, on tab index 7; the call blocks until the form's
	 * callback disposes the dialog. With a 1920-pixel-wide screen the left edge is (1920 - 1024) /
	 * 2 = 448.
	 */
	private void alterarContaFornecedor(Acesso acesso, String idFornecedor) {
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setTitle("Forncedor");
		dlg.setSize(1024, 768);
		Dimension dimension = dlg.getToolkit().getScreenSize();
		int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
		int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
		dlg.setLocation(x, y);
		Callback callback = new Callback() {
			public void acao() {
				dlg.dispose();
			}
		};
		String[] chaves = new String[]{idFornecedor, Global.Orgao.id};
		FornecedorCad pnl = new FornecedorCad(acesso, chaves, Global.Orgao.id, Global.Competencia.getValue(), Global.Usuario.login);
		pnl.lblAlterar.setVisible(false);
		pnl.getJTabbedPane().setSelectedIndex(7);
		pnl.setCallback(callback);
		dlg.setContentPane(pnl);
		dlg.setVisible(true);
	}

	/**
	 * A new key vector is passed to preencherGrid so that the keys it collects line up with the
	 * rows it adds; aposPreencherGrid then formats those rows.
	 */
	public void preencherGridItem() {
		String sql = grid_sql + " AND IO.ID_ORDEM = " + id_ordem
				+ " AND IO.ID_EXERCICIO = " + Global.exercicio + " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY IO.ID_REGEMPENHO";
		chaveValorItem = new Vector();
		ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chaveItem, chaveValorItem);
		aposPreencherGrid();
	}

	/**
	 * Runs once right after loading, while column 0 still holds the raw type text. Commitment and
	 * sub-number are zero-padded (42 becomes "000042", 3 becomes "003"), and values are shown in
	 * local format. Each row is tinted when its resource is not linked to the account in txtCod.
	 * Suppliers with multiple accounts must have exactly one active account for the item resource;
	 * with none or several, the Conta cell is blanked and a warning is shown.
	 */
	private void aposPreencherGrid() {
		CampoValor cv;
		int i;
		Object oldValue;
		String tipo, sql;
		Vector vet;
		for (i = 0; i < eddyModel.getRowCount(); i++) {
			oldValue = eddyModel.getCellAt(i, 2).getData();
			eddyModel.setValueAt(Util.formatar("000000", Util.extrairInteiro(oldValue)), i, 2);
			oldValue = eddyModel.getCellAt(i, 3).getData();
			eddyModel.setValueAt(Util.formatar("000", Util.extrairInteiro(oldValue)), i, 3);
			oldValue = eddyModel.getCellAt(i, 5).getData();
			eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 5);
			oldValue = eddyModel.getCellAt(i, 6).getData();
			eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 6);
			tipo = (String) eddyModel.getValueAt(i, 0);

			// Sub-commitment types are shown under their main species, and the item the combo ends
			// up selecting is what goes into the cell, so the cell holds a CampoValor like rows
			// typed in by hand.
			if (tipo.equals("SEO")) {
				tipo = "EMO";
			} else if (tipo.equals("SER")) {
				tipo = "EMR";
			} else if (tipo.equals("SEE")) {
				tipo = "EME";
			}
			cv = new CampoValor(null, tipo);
			edtCombo.setSelectedItem(cv);
			eddyModel.setValueAt(edtCombo.getSelectedItem(), i, 0);
			sql = "SELECT COUNT(1)\n"
					+ "FROM CONTABIL_CONTA_RECURSO CR\n"
					+ "WHERE CR.ID_CONTA = " + txtCod.getText()
					+ "\nAND CR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
					+ "\nAND CR.ID_RECURSO = " + Util.quotarStr(eddyModel.getCellAt(i, 7).getData());

			vet = acesso.getMatrizPura(sql);
			if (Util.extrairInteiro(((Object[]) vet.get(0))[0]) == 0) {
				eddyModel.getRow(i).setRowBackground(new Color(153, 153, 0));
			} else {
				eddyModel.getRow(i).setRowBackground(null);
			}
			sql = "select F.MULTIPLAS_CONTAS, F.ID_FORNECEDOR\n"
					+ "from CONTABIL_EMPENHO E\n"
					+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
					+ "where  E.ID_EMPENHO = " + eddyModel.getCellAt(i, 2).getData()
					+ "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\nAND E.TIPO_DESPESA = "
					+ Util.quotarStr(((CampoValor) eddyModel.getCellAt(i, 0).getData()).getId())
					+ "\nAND E.ID_EXERCICIO = " + eddyModel.getCellAt(i, 1).getData();

			vet = acesso.getMatrizPura(sql);
			// With no matching commitment row, the supplier account checks are skipped for this
			// item.
			if (vet.isEmpty()) {
				continue;
			}
			int codFornecedor = Util.extrairInteiro(((Object[]) vet.get(0))[1]);

			if (Util.extrairStr(((Object[]) vet.get(0))[0]).equals("S")) {
				sql = "SELECT count(*)from FORNECEDOR_CONTA c where c.ID_FORNECEDOR = " + codFornecedor
						+ "and c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "and c.ATIVO = 'S' "
						+ "and c.ID_RECURSO = " + Util.quotarStr(eddyModel.getCellAt(i, 7).getData());
				vet = acesso.getMatrizPura(sql);
				int count = Util.extrairInteiro(((Object[]) vet.get(0))[0]);
				if (count == 0) {
					Util.mensagemAlerta("Fornecedor " + codFornecedor + " está selecionado com múltiplas contas, "
							+ "\n porém não possui conta vinculada no cadastro de fornecdor(Outras contas) para o recurso deste empenho.");
					eddyModel.setValueAt("", i, 8);
				} else if (count > 1) {
					eddyModel.setValueAt("", i, 8);
					Util.mensagemAlerta("Fornecedor " + codFornecedor
							+ " está selecionado com múltiplas contas, e possui mais de uma conta vinculada para um mesmo recurso (Outras contas)");
				}
			}
		}
		eddyModel.fireTableDataChanged();
	}

	/**
	 * Works only while no row is open and after a yes answer. The item is deleted using the
	 * selected row's key, whose organ part is already quoted. Key and row are removed at the same
	 * index and the total is recalculated. Then every transfer item for that commitment is
	 * deleted, whatever transfer it belongs to.
	 */
	private void removerItem() {
		int idx = -1;
		String[] opcoes;
		int opt;
		String[] chave;
		String sql;
		if (somenteLeitura) {
			return;
		}
		if (statusGrid != StatusGrid.INSERCAO && statusGrid != StatusGrid.ALTERACAO) {
			opcoes = new String[]{"Sim", "Não"};
			opt = JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
			idx = tblItem.getSelectedRow();
			chave = (String[]) chaveValorItem.get(idx);
			sql = "DELETE FROM CONTABIL_ORDEM_ITEM WHERE ID_REGEMPENHO = "
					+ chave[0] + " AND ID_ORGAO = " + chave[1] + " AND ID_EXERCICIO = "
					+ chave[2] + " AND ID_ORDEM = " + chave[3];
			System.out.println("SQL para remover item: " + sql);
			if (acesso.executarSQL(sql)) {
				chaveValorItem.remove(idx);
				eddyModel.removeRow(idx);
				eddyModel.fireTableDataChanged();
				alterarStatusGrid(StatusGrid.NAVEGACAO);
				calcularTotal();
			} else {
				Util.erro("Falha ao remover item.", acesso.getUltimaMensagem());
				return;
			}
			// Apaga o empenho da transferencia de recurso.
			sql = "DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_REGEMPENHO = " + chave[0];
			System.out.println("SQL para remover item transf: " + sql);
			if (!acesso.executarSQL(sql)) {
				Util.erro("Falha ao remover item.", acesso.getUltimaMensagem());
			}

		}
	}

	/**
	 * Takes a copy of the selected row for cancelarItem and opens it for editing, with columns 4
	 * to 7 locked. id_regempenho comes from the saved key, so saving without a new lookup updates
	 * the same item.
	 */
	private void alterarItem() {
		int i;
		if (somenteLeitura) {
			return;
		}
		if (tblItem.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao = tblItem.getSelectedRow());
		linhaAntiga = new EddyTableModel.Row(row.getCellCount());
		for (i = 0; i < row.getCellCount(); i++) {
			linhaAntiga.setCellData(i, row.getCell(i).getData());
		}
		edtEmpenho.setText(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 1)));
		edtFornecedor.setText(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)));
		edtRetencao.setText(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 4)));
		edtValor.setText(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 5)));
		row.setRowEditable(true);
		definirCaposEditaveis(row);
		row.setRowForeground(CorTabela.CorAlteracao);
		eddyModel.fireTableRowsUpdated(tblItem.getSelectedRow(), tblItem.getSelectedRow());
		tblItem.setEditingRow(posicaoEdicao);
		alterarStatusGrid(StatusGrid.ALTERACAO);
		tblItem.requestFocus();
		String[] chave = (String[]) chaveValorItem.get(posicaoEdicao);
		id_regempenho = chave[0];
	}

	/**
	 * Supplier, the two values and the resource come only from lookups, so they cannot be typed
	 * into.
	 */
	private void definirCaposEditaveis(EddyTableModel.Row row) {
		row.getCell(4).setEditable(false);
		row.getCell(5).setEditable(false);
		row.getCell(6).setEditable(false);
		row.getCell(7).setEditable(false);
	}

	/**
	 * Only records the mode; every other method decides what to do by reading statusGrid.
	 */
	private void alterarStatusGrid(StatusGrid statusGrid) {
		this.statusGrid = statusGrid;
		switch (statusGrid) {
			case INSERCAO:

				break;
			case ALTERACAO:

				break;
			case NAVEGACAO:

				break;
		}
	}

	/**
	 * editCellAt(-1, -1) ends any active cell edit before the row changes. A new row is dropped
	 * without touching chaveValorItem, since its key is only added once it is saved; an edited row
	 * gets its old values back. An empty grid gets a blank row without the barcode dialog, which
	 * keeps cancel from reopening it.
	 */
	private void cancelarItem() {
		tblItem.editCellAt(-1, -1);
		if (statusGrid == StatusGrid.INSERCAO) {
			eddyModel.removeRow(posicaoEdicao);
			eddyModel.fireTableDataChanged();
			alterarStatusGrid(StatusGrid.NAVEGACAO);
		} else if (statusGrid == StatusGrid.ALTERACAO) {
			EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
			for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
				row.setCellData(i, linhaAntiga.getCell(i).getData());
			}
			row.setRowEditable(false);
			row.setRowForeground(null);
			eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
			alterarStatusGrid(StatusGrid.NAVEGACAO);
		}
		if (eddyModel.getRowCount() == 0) {
			inserirItem(true, false);
		}
	}

	/**
	 * Runs before an item is saved or a row is added. A new order is validated with salvar() and
	 * its header inserted. SQL Server returns the new ID_ORDEM from the identity insert; elsewhere
	 * id_ordem keeps the value it already holds, such as the one camposExtrasInserir generates.
	 * For an existing order with "único fornecedor" ticked, the supplier of the selected row must
	 * match row 0: "00042 - A" against "00057 - B" is refused.
	 */
	public boolean permitirCadastroItem() {
		if (isInsercao()) {
			if (salvar()) {
				String sql = getSqlInsercao();
				System.out.println("SQL para inserir ordem:" + sql);
				if (acesso.isSqlServer()) {
					try {
						id_ordem = acesso.createEddyStatement().executeInsertGetValueAutoIncrement(sql);
					} catch (SQLException ex) {
						Logger.getLogger(OrdemPagtoCad.class.getName()).log(Level.SEVERE, null, ex);
						Util.erro("Falha ao salvar Ordem.", ex);
						return false;
					}
				} else if (!acesso.executarSQL(sql)) {
					Util.erro("Falha ao salvar Ordem.", acesso.getUltimaMensagem());
					return false;
				}

				// The new key is stored in the base class and copied into chave_valor, so later
				// items and the report use this order.
				super.setChaveValor(new String[]{id_ordem + "", Global.exercicio + "", Util.quotarStr(Global.Orgao.id)});
				chave_valor = getChaveValor();
				return true;
			} else {
				return false;
			}
		} else {
			id_ordem = Integer.parseInt(chave_valor[0]);
			if (chkUnicoForne.isSelected() && !tblItem.getValueAt(0, 4).toString().equals(tblItem.getValueAt(tblItem.getSelectedRow(), 4).toString())) {
				Util.mensagemAlerta("Não é permitido adicionar empenho de outro fornedor!");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Insere uma linha no grid.
	 */
	private void inserirItem() {
		inserirItem(false);
	}

	private void inserirItem(boolean forcado) {
		inserirItem(forcado, true);
	}

	/**
	 * forcado skips permitirCadastroItem, and incluirBarraSeNecessario false keeps the barcode
	 * dialog closed. Any open row is cancelled first, so unsaved edits are lost. The new row is
	 * added at the end and becomes posicaoEdicao.
	 */
	private void inserirItem(boolean forcado, boolean incluirBarraSeNecessario) {
		if (somenteLeitura) {
			return;
		}
		if (!forcado && !permitirCadastroItem()) {
			return;
		}
		EddyTableModel.Row row;
		if (statusGrid != StatusGrid.NAVEGACAO) {
			cancelarItem();
		}
		row = eddyModel.addRow();
		edtEmpenho.setText("");
		posicaoEdicao = eddyModel.getRowCount() - 1;
		eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
		row.setRowEditable(true);
		definirCaposEditaveis(row);
		row.setRowForeground(CorTabela.CorInsercao);
		tblItem.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
		tblItem.setEditingRow(posicaoEdicao);
		alterarStatusGrid(StatusGrid.INSERCAO);
		edtCombo.requestFocus();
		tblItem.requestFocus();
		if (incluirBarras && incluirBarraSeNecessario) {
			dlg.setVisible(false);
			barra();
		}
	}

	/**
	 * An edited row may keep its commitment, so the check applies only to new rows; a commitment
	 * present in any order, of any exercise or organ, counts as taken.
	 */
	private boolean jaCadastrado(int id_regempenho) {
		if (statusGrid == StatusGrid.ALTERACAO) {
			return false;
		} else {
			String sql = "SELECT COUNT(I.ID_ORDEM)"
					+ "FROM CONTABIL_ORDEM_ITEM I "
					+ "WHERE I.ID_REGEMPENHO = " + id_regempenho;
			Vector v = acesso.getMatrizPura(sql);
			return Util.extrairInteiro(((Object[]) v.get(0))[0]) > 0;
		}
	}

	/**
	 * Returns true when the commitment's date is after the order date, which podeSalvarItem treats
	 * as an error. For example a commitment on day 10 and an order on day 5 give true, and the
	 * same day gives false. An unknown commitment passes.
	 */
	private boolean validaData(int id_regempenho, int id_exercicio) {
		String sql = "SELECT DATA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + id_exercicio;
		Vector v = acesso.getMatrizPura(sql);
		if (!v.isEmpty()) {
			return ((Util.extrairDate(((Object[]) v.get(0))[0], acesso.getSgbd())).getTime() > (Util.extrairDate(txtData.getText())).getTime());
		} else {
			return false;
		}
	}

	/**
	 * Returns false only when getSaldoRecurso refuses the item, in which case the row has already
	 * been removed. The commitment's species is selected in the species combo. temDiferenca is set
	 * when no account resource matches characters 2 to 6 of the commitment resource. The row is
	 * tinted when recursoEmpenho is not linked to the account in txtCod. A row with no species, or
	 * a commitment that is not found, returns true with nothing changed.
	 */
	private boolean conferirRecurso(String id, int lin) {
		boolean out = true;
		String id_rec, sql, id_conta, id_apli, tipoDespesa;
		Vector qry, vct;
		int id_ficha;
		double vl_empenho;
		if (eddyModel.getValueAt(lin, 0) == null) {
			return out;
		}
		if (((CampoValor) eddyModel.getValueAt(lin, 0)).getId().equals("EMO")
				&& ((CampoValor) eddyModel.getValueAt(lin, 0)).getId().equals("EMR") || id.length() != 0) {
			id_conta = ((CampoValor) txtConta.getSelectedItem()).getId();
			// The two coalesce expressions take the resource from the expense ficha, then the
			// extra ficha, and fall back to a fixed literal.
			sql = "select coalesce(substring(FH.ID_APLICACAO from 2 for 5), substring(FE.ID_RECURSO from 2 for 5), '010000000') as ID_RECURSO, e.valor, e.id_ficha, coalesce(fh.id_aplicacao, fe.ID_RECURSO, '011100000') as ID_APLICACAO, e.tipo_despesa\n"
					+ "from CONTABIL_EMPENHO E \n"
					+ "left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
					+ "left join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA\n"
					+ "where E.ID_REGEMPENHO = " + id;
			qry = acesso.getVector(sql);
			id_rec = "000000000";
			id_ficha =  0;
			if (qry.size() > 0) {
				tipoDespesa = Util.extrairStr(((Object[]) qry.get(0))[4]);
				if (tipoDespesa.equals("SER")) {
					tipoDespesa = "EMR";
				} else if (tipoDespesa.equals("SEO")) {
					tipoDespesa = "EMO";
				}
				Util.buscarItemCombo(tipoDespesa, edtCombo);
				id_rec = Util.extrairStr(((Object[]) qry.get(0))[0]);
				sql = "select count(C.ID_CONTA) "
						+ "\nfrom CONTABIL_CONTA_RECURSO C "
						+ "\nwhere C.ID_CONTA = " + id_conta
						+ "\nand substring(C.ID_RECURSO from 2 for 5) = " + Util.quotarStr(id_rec) + " and C.ID_ORGAO = "
						+ Util.quotarStr(Global.Orgao.id);
				vct = acesso.getVector(sql);
				/* verifica se o recurso do empenho estah cadastrado na conta */
				if (Util.extrairInteiro(((Object[]) vct.get(0))[0]) == 0) {
					eddyModel.fireTableRowsUpdated(lin, lin);
					temDiferenca = true;
				}
				vl_empenho = Util.extrairDouble(((Object[]) qry.get(0))[1]);
				id_ficha = Util.extrairInteiro(((Object[]) qry.get(0))[2]);
				id_apli =  Util.extrairStr(((Object[]) qry.get(0))[3]);
				// The balance check uses the full commitment value E.VALOR, not the net value
				// shown in the grid.
				out = getSaldoRecurso(vl_empenho, id_apli, id_ficha, tipoDespesa);
				if (!out) {
					return out;
				}
				//Colore a linha do empenho se o recurso do empenho não esta cadastrado na conta
				sql = "SELECT COUNT(1)\n"
						+ "FROM CONTABIL_CONTA_RECURSO CR\n"
						+ "WHERE CR.ID_CONTA = " + txtCod.getText()
						+ "\nAND CR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
						+ "\nAND CR.ID_RECURSO = " + Util.quotarStr(recursoEmpenho);

				Vector vet = acesso.getMatrizPura(sql);
				if (Util.extrairInteiro(((Object[]) vet.get(0))[0]) == 0) {
					eddyModel.getRow(lin).setRowBackground(new Color(153, 153, 0));
				} else {
					eddyModel.getRow(lin).setRowBackground(null);
				}
			}
			return out;
		} else {
			return out;
		}
	}

	/**
	 * Lists payment-blocking penalties still valid on the order date. Rows are sorted by supplier,
	 * so the supplier header line is written once and each reason goes under it; two reasons for
	 * supplier 42 give "* 42 - NAME:" followed by two indented lines. Database errors are shown
	 * and count as not penalised.
	 */
	private boolean isFornecedorPenalizado(int id_fornecedor) {
		try {
			EddyConnection c = acesso.getEddyConexao();
			boolean out = false;
			String sql = "select P.MOTIVO, F.NOME, F.ID_FORNECEDOR from FORNECEDOR F\n"
					+ "inner join FORNECEDOR_PENALIDADE P on P.ID_FORNECEDOR = F.ID_FORNECEDOR and \tP.ID_ORGAO = F.ID_ORGAO\n"
					+ "where F.ID_FORNECEDOR = " + (id_fornecedor) + " and P.DT_VENCIMENTO >= "
					+ Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())
					+ " and F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and P.BLOQUEIO_PAGAMENTO = 'S'\n"
					+ "order by 3, 2";
			Integer last = null;
			StringBuilder sb = new StringBuilder();
			ResultSet rs = c.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				int id = rs.getInt(3);
				String nome = rs.getString(2);
				String motivo = rs.getString(1);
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
	 * Checks run in order and stop at the first failure: a parseable commitment id, an account, a
	 * species, a looked-up supplier, no other order holding the commitment, the commitment date,
	 * and advance registration. The numeric commitment cell is checked after that, and the penalty
	 * lookup runs only when everything else passed.
	 */
	private boolean podeSalvarItem() {
		boolean out = true;
		int id_regempenho;
		try {
			id_regempenho = Integer.parseInt(this.id_regempenho);
		} catch (NumberFormatException ex) {
			Util.mensagemAlerta("Selecione um empenho!");
			return false;
		}
		String sql;
		EddyTableModel.Row r = eddyModel.getRow(posicaoEdicao);
		if (txtConta.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(this, "É necessário selecionar uma conta bancaria!", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else if (Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 0)).length() == 0) {
			JOptionPane.showMessageDialog(this, "É necessário selecionar uma espécie!", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else if (Util.extrairStr(r.getCell(4).getData()).equals("")) {
			JOptionPane.showMessageDialog(this, "É necessário digitar o número do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else if (jaCadastrado(id_regempenho)) {
			sql = "SELECT I.ID_ORDEM FROM CONTABIL_ORDEM_ITEM I WHERE I.ID_REGEMPENHO = " + id_regempenho;
			EddyDataSource.Query qry = acesso.newQuery(sql);
			String num_ordem = "";
			if (qry.next()) {
				num_ordem = qry.getString("ID_ORDEM");
			}
			JOptionPane.showMessageDialog(this, "Este empenho já foi incluído em ordens de pagamento! Ordem No. " + num_ordem, "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else if (validaData(id_regempenho, id_ano)) {
			JOptionPane.showMessageDialog(this, "Data do empenho superior a data da ordem de pagamento!", "Atenção", JOptionPane.WARNING_MESSAGE);
			out = false;
		} else if (isAdianta) {
			if (!isAdiantamento(id_regempenho)) {
				JOptionPane.showMessageDialog(null, "O empenho  está marcado como adiantamento e não consta no cadastro de adiantamentos!\n"
						+ " Clique em OK para continuar.", "Atenção", JOptionPane.WARNING_MESSAGE);
				out = false;
			}
		} 
		try {
			Integer.parseInt(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)));
		} catch (NumberFormatException ex) {
			Util.mensagemAlerta("Selecione um empenho!");
			out = false;
		}
		if (out) {
			sql = "select ID_FORNECEDOR from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
			int id_fornecedor = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
			if (isFornecedorPenalizado(id_fornecedor)) {
				out = false;
			}
		}
		return out;
	}

	/**
	 * True when at least one CONTABIL_ADIANTAMENTO row references the commitment.
	 */
	private boolean isAdiantamento(Integer id_regempenho) {
		String sql = "select count(ID_ADIANTAMENTO) from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = " + id_regempenho;
		Vector v = acesso.getVector(sql);
		return Util.extrairDouble(((Object[]) v.get(0))[0]) > 0;

	}

	/**
	 * Finds the transfer that an item of this commitment belongs to. It takes the first account
	 * linked to the commitment's ficha resource, skipping "01110" resources, and that item's
	 * order, then returns the first transfer of that order from that account in the current
	 * exercise, or -1.
	 */
	private int numeroTransferencia(String id_regempenho) {
		String sql = "select distinct R.ID_CONTA, O.ID_ORDEM, O.ID_EXERCICIO, O.ID_ORGAO, O.DATA\nfrom CONTABIL_ORDEM_ITEM I "
				+ "\ninner join CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = I.ID_ORDEM and O.ID_EXERCICIO = I.ID_EXERCICIO and O.ID_ORGAO = I.ID_ORGAO"
				+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
				+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
				+ "\ninner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO"
				+ "\nwhere I.ID_REGEMPENHO = " + id_regempenho + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nand I.ID_EXERCICIO = " + Global.exercicio + "\nand substring(R.ID_RECURSO from 1 for 5) not in ('01110')";
		Vector v = acesso.getVector(sql);
		if (v.isEmpty()) {
			return -1;
		}
		Integer id_conta = Util.extrairInteiro(((Object[]) v.get(0))[0]);
		Integer id_op = Util.extrairInteiro(((Object[]) v.get(0))[1]);
		sql = "select T.ID_TRANSFERE \n"
				+ "from CONTABIL_TRANSF_RECURSO T\n"
				+ "where ID_ORDEM = " + id_op
				+ "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nand ID_CONTA_ORIGEM = " + id_conta
				+ "\nand ID_EXERCICIO = " + Global.exercicio;
		v = acesso.getVector(sql);
		if (v.size() > 0) {
			return Util.extrairInteiro(((Object[]) v.get(0))[0]);
		} else {
			return -1;
		}

	}

	/**
	 * Order of the guards: resource and balance first (which may remove the row), then ending the
	 * cell edit so typed text reaches the model (any exception, such as no active editor, is
	 * ignored), then header creation through permitirCadastroItem, then the item rules.
	 */
	private void salvarItem() {
		if (somenteLeitura) {
			return;
		}
		if (!conferirRecurso(id_regempenho, posicaoEdicao)) {
			return;
		}
		try {
			tblItem.getCellEditor().stopCellEditing();
		} catch (Exception e) {
		}
		if (!permitirCadastroItem()) {
			return;
		}
		if (!podeSalvarItem()) {
			return;
		}
		String[] chave;
		EddyTableModel.Row row;
		String sql = null;
		String[] chaveAnterior = null;
		// The "Valor Empenho" column goes to VL_RETENCAO and "Valor Liquido" goes to VALOR;
		// "1.000,00" is read as 1000.0. A blank resource is passed to parseSqlStr as null.
		double vl_empenho = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 5)));
		double valor = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6)));
		String recurso = Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 7));
		if (recurso.trim().isEmpty()) {
			recurso = null;
		}
		// For a new row the key goes into chaveValorItem at posicaoEdicao; since a new row is the
		// last one, indexes stay aligned. An edited row's UPDATE looks it up by its old commitment
		// id, and then the key is changed in place. The old key is cloned first so a failed UPDATE
		// can put it back.
		if (statusGrid == StatusGrid.INSERCAO) {
			sql = "INSERT INTO CONTABIL_ORDEM_ITEM "
					+ "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_ORDEM, VL_RETENCAO, VALOR, ID_RECURSO) "
					+ "VALUES (" + id_regempenho + ", " + Util.quotarStr(Global.Orgao.id) + "," + Global.exercicio + ", "
					+ id_ordem + ", " + vl_empenho + ", " + valor + ", " + Util.parseSqlStr(recurso) + ")";
			System.out.println("SQL para inserir item ordem: " + sql);
			chave = new String[chaveItem.length];
			chave[0] = id_regempenho + "";
			chave[1] = Util.quotarStr(Global.Orgao.id);
			chave[2] = Global.exercicio + "";
			chave[3] = id_ordem + "";
			chaveValorItem.add(posicaoEdicao, chave);
			isInsercaoItem = true;
		} else if (statusGrid == StatusGrid.ALTERACAO) {
			chave = (String[]) chaveValorItem.get(posicaoEdicao);
			chaveAnterior = chave.clone();
			sql = "UPDATE CONTABIL_ORDEM_ITEM SET "
					+ "ID_REGEMPENHO = " + id_regempenho + "," + " VL_RETENCAO = " + vl_empenho + "," + " VALOR = " + valor
					+ "," + " ID_RECURSO = " + Util.parseSqlStr(recurso)
					+ " WHERE ID_REGEMPENHO = " + chave[0] + " AND ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORDEM = " + id_ordem;
			chave[0] = id_regempenho + "";
			chave[1] = Util.quotarStr(Global.Orgao.id);
			chave[2] = Global.exercicio + "";
			chave[3] = id_ordem + "";
			chaveValorItem.set(posicaoEdicao, chave);
			System.out.println("SQL para alterar item: " + sql);
		}
		// On failure the key change is undone (the new key removed, or the old one restored) and
		// the row stays open for editing.
		if (!acesso.executarSQLDireto(sql)) {
			Util.erro("Falha ao salvar item.", acesso.getUltimaMensagem());
			if (statusGrid == StatusGrid.INSERCAO) {
				chaveValorItem.remove(posicaoEdicao);
			} else if (chaveAnterior != null) {
				chaveValorItem.set(posicaoEdicao, chaveAnterior);
			}
			return;
		}
		// Inclui o item da transf. automaticamente.
		if (statusGrid == StatusGrid.INSERCAO) {
			// A new item added to an existing order that already has a transfer, which does not
			// yet include this commitment, is appended to the transfer numeroTransferencia finds;
			// the commitment value goes in both columns.
			if (!isInsercao()) {
				if (Funcao.possuiTransferenciaOP(acesso.novaTransacao(), id_ordem, Global.Orgao.id, Global.exercicio)) {
					if (!Funcao.existeEmpenhoTransferenciaOP(acesso.novaTransacao(), id_ordem, Global.Orgao.id, Global.exercicio, Util.extrairInteiro(id_regempenho))) {
						int num_transfere = numeroTransferencia(id_regempenho);
						if (num_transfere != -1) {
							String sql_insert_item = "insert into CONTABIL_TRANSF_RECURSO_ITEM \n"
									+ "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_TRANSFERE, VL_RETENCAO, VALOR) \n"
									+ "values (" + id_regempenho + ","
									+ Util.quotarStr(Global.Orgao.id) + ","
									+ Util.extrairInteiro(Integer.valueOf(Global.exercicio))
									+ "," + num_transfere + "," + vl_empenho + "," + vl_empenho + ")";

							if (!acesso.executarSQLDireto(sql_insert_item)) {
								Util.erro("Falha ao salvar item da transferencia.", acesso.getUltimaMensagem());
							}
						}
					}
				}
			}
		}
		// The total is read again from the database so it includes the row just written; the row's
		// tint then follows recursoEmpenho.
		calcularTotal();
		row = eddyModel.getRow(posicaoEdicao);
		row.setRowEditable(false);
		row.setRowForeground(null);
		sql = "SELECT COUNT(1)\n"
				+ "FROM CONTABIL_CONTA_RECURSO CR\n"
				+ "WHERE CR.ID_CONTA = " + txtCod.getText()
				+ "\nAND CR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ "\nAND CR.ID_RECURSO = " + Util.quotarStr(recursoEmpenho);

		Vector vet = acesso.getMatrizPura(sql);
		if (Util.extrairInteiro(((Object[]) vet.get(0))[0]) == 0) {
			row.setRowBackground(new Color(153, 153, 0));
		} else {
			row.setRowBackground(null);
		}
		eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
		alterarStatusGrid(StatusGrid.NAVEGACAO);
	}

	/**
	 * Before closing, a header whose ID_ORDEM is negative is deleted; items are left as they are.
	 */
	private void cancelar() {

		if (!isInsercao()) {
			String[] chaveValor = getChaveValor();
			if (Integer.parseInt(chaveValor[0]) < 0) {
				String sql = "DELETE FROM CONTABIL_ORDEM_PAGTO WHERE "
						+ "ID_ORDEM = " + chaveValor[0] + " AND ID_EXERCICIO = " + chaveValor[1]
						+ " AND ID_ORGAO = " + Util.quotarStr(chaveValor[2]);
				if (!acesso.executarSQL(sql)) {
					Util.erro("Falha ao cancelar ordem de pagamento.", acesso.getUltimaMensagem());
				}
			}
		}
		fechar();
	}

	/**
	 * Needs a saved order. The report query joins header, items, account, bank, commitment and
	 * supplier, and for suppliers with multiple accounts it takes agency, account and bank code
	 * from the account matching the item resource. The organ part of chave_valor is already
	 * quoted. chkBanco decides whether supplier bank data is printed.
	 */
	private void emitirOrdemPagto() {
		if (isInsercao()) {
			Util.mensagemAlerta("A ordem de pagamento não foi salva!");
		} else {
			if (chave_valor == null) {
				chave_valor = getChaveValor();
			}
			String sql = "SELECT O.DATA, C.NOME AS CONTA, C.NUMERO, C.AGENCIA AS AG, F.NOME AS FORNECEDOR, E.ID_EMPENHO, E.NUMERO AS SUB, E.ID_EXERCICIO, O.ID_ORDEM, F.CPF_CNPJ, \n"
					+ "COALESCE ((SELECT first 1 FC.AGENCIA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 FOR 9) = SUBSTRING(I.ID_RECURSO FROM 2 FOR 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_AGENCIA ) AS AGENCIA,\n"
					+ "C.ID_CONTA, F.CIDADE, \n"
					+ "COALESCE ((SELECT first 1 FC.CONTA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 FOR 9) = SUBSTRING(I.ID_RECURSO FROM 2 FOR 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA ) AS CONTA_FORNECEDOR,"
					+ "I.VALOR, I.VL_RETENCAO, \n"
					+ "COALESCE ((SELECT first 1 FC.BANCO from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 FOR 9) = SUBSTRING(I.ID_RECURSO FROM 2 FOR 9) AND F.MULTIPLAS_CONTAS = 'S'), F.FEBRABAN ) AS FEBRABAN,"
					+ "E.DOCUMENTO, B.NOME AS BANCO, O.DATA, O.OPERADOR, E.ID_REGEMPENHO, E.TIPO_DESPESA, C.DIGITO_CONTA, E.VENCIMENTO, I.ID_RECURSO\n"
					+ "FROM CONTABIL_ORDEM_PAGTO O\n"
					+ "INNER JOIN CONTABIL_ORDEM_ITEM I ON I.ID_ORDEM = O.ID_ORDEM AND I.ID_ORGAO = O.ID_ORGAO AND I.ID_EXERCICIO = O.ID_EXERCICIO\n"
					+ "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = O.ID_CONTA AND C.ID_ORGAO = O.ID_ORGAO\n"
					+ "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
					+ "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO\n"
					+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
					+ "WHERE O.ID_ORDEM = " + chave_valor[0] + " AND O.ID_EXERCICIO = " + chave_valor[1] + " AND O.ID_ORGAO = " + chave_valor[2] + "\n"
					+ "ORDER BY O.ID_ORDEM, F.NOME, E.ID_EMPENHO";
			System.out.println(sql);
			RptOrdemPagto rpt = new RptOrdemPagto(this, acesso, true, sql, "", "", chkBanco.isSelected());
			rpt.exibirRelatorio();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		pnlMain = new JPanel();
		pnlCorpo = new JPanel();
		jLabel15 = new JLabel();
		txtNumero = new EddyNumericField();
		jLabel16 = new JLabel();
		txtData = new EddyFormattedTextField();
		labConta = new JLabel();
		txtCod = new EddyNumericField();
		txtConta = new JComboBox<>();
		jSeparator6 = new JSeparator();
		labRecurso = new JLabel();
		txtRecurso = new JComboBox<>();
		jLabel5 = new JLabel();
		jXTitledPanel1 = new JXTitledPanel();
		txtSaldo = new EddyNumericField();
		jLabel1 = new JLabel();
		chkBarra = new JCheckBox();
		chkUnicoForne = new JCheckBox();
		pnlCentro = new JPanel();
		pnlGrid = new JPanel();
		scrlItem = new JScrollPane();
		jLabel31 = new JLabel();
		txtTotal = new EddyNumericField();
		chkBaixado = new JCheckBox();
		chkExportadoFebraban = new JCheckBox();
		jLabel3 = new JLabel();
		chkExportadoObn = new JCheckBox();
		pnlBaixo = new JPanel();
		jSeparator5 = new JSeparator();
		btnSalvar = new JButton();
		btnCancelar = new JButton();
		btnIncluir = new JButton();
		labImprimir5 = new EddyLinkLabel();
		labAjuda1 = new EddyLinkLabel();
		chkBanco = new JCheckBox();

		// The handler is empty, so focus on the form triggers nothing.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				formFocusGained(evt);
			}
		});
		setLayout(new BorderLayout());

		pnlMain.setLayout(new BorderLayout());

		pnlCorpo.setBackground(new Color(255, 255, 255));
		pnlCorpo.setPreferredSize(new Dimension(100, 120));
		pnlCorpo.setRequestFocusEnabled(false);

		jLabel15.setFont(new Font("Dialog", 1, 11));
		jLabel15.setText("Ordem N°:");

		txtNumero.setEditable(false);
		txtNumero.setBackground(new Color(255, 255, 255));
		txtNumero.setDecimalFormat("");
		txtNumero.setFocusable(false);
		txtNumero.setFont(new Font("Dialog", 1, 12));
		txtNumero.setIntegerOnly(true);
		txtNumero.setName("");

		jLabel16.setFont(new Font("Dialog", 1, 11));
		jLabel16.setForeground(new Color(0, 51, 255));
		jLabel16.setText("Data OP:");

		txtData.setForeground(new Color(0, 51, 255));
		txtData.setFont(new Font("Dialog", 1, 12));
		// The mask gives the dd/MM/yyyy text that isDataValida and validaData parse.
		txtData.setMask("##/##/####");
		txtData.setName("DATA");

		labConta.setFont(new Font("Dialog", 1, 11));
		labConta.setForeground(new Color(0, 153, 0));
		labConta.setText("Conta Nº:");

		txtCod.setForeground(new Color(0, 153, 0));
		txtCod.setDecimalFormat("");
		txtCod.setFont(new Font("Dialog", 1, 12));
		txtCod.setIntegerOnly(true);
		txtCod.setName("");
		// Leaving the code field refreshes the combo, resource and balance, while each key release
		// searches the combo by the padded code.
		txtCod.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				txtCodFocusLost(evt);
			}
		});
		txtCod.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				txtCodKeyReleased(evt);
			}
		});

		txtConta.setBackground(new Color(255, 255, 254));
		txtConta.setFont(new Font("Dialog", 1, 12));
		txtConta.setForeground(new Color(0, 153, 0));
		txtConta.setName("ID_CONTA");
		txtConta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtContaActionPerformed(evt);
			}
		});
		txtConta.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				txtContaFocusGained(evt);
			}
		});
		txtConta.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				txtContaKeyPressed(evt);
			}
		});

		labRecurso.setFont(new Font("Dialog", 0, 11));
		labRecurso.setText("Recurso:");

		txtRecurso.setBackground(new Color(255, 255, 254));
		txtRecurso.setFont(new Font("Dialog", 0, 12));
		txtRecurso.setName("ID_RECURSO");

		jLabel5.setIcon(new ImageIcon(getClass().getResource("/img/calendario_24.png"))); // NOI18N

		jXTitledPanel1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		jXTitledPanel1.setTitle("Saldo da Conta");

		txtSaldo.setEditable(false);
		txtSaldo.setFocusable(false);
		txtSaldo.setFont(new Font("Dialog", 1, 12));
		txtSaldo.setName("");

		jLabel1.setFont(new Font("Dialog", 0, 11));
		jLabel1.setText("Saldo Atual");

		GroupLayout jXTitledPanel1Layout = new GroupLayout(jXTitledPanel1.getContentContainer());
		jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
		jXTitledPanel1Layout.setHorizontalGroup(
				jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
						.add(jXTitledPanel1Layout.createSequentialGroup()
								.addContainerGap()
								.add(jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)

										.add(txtSaldo, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
										.add(jXTitledPanel1Layout.createSequentialGroup()
												.add(jLabel1)
												.add(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
		);
		jXTitledPanel1Layout.setVerticalGroup(
				jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, jXTitledPanel1Layout.createSequentialGroup()
								.addContainerGap()
								.add(jLabel1)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(txtSaldo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(21, Short.MAX_VALUE))
		);

		chkBarra.setBackground(new Color(255, 255, 255));
		chkBarra.setFont(new Font("Dialog", 0, 11));
		chkBarra.setText("Usar código de barras");
		chkBarra.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Ticking or unticking resets the open row before barra decides whether to show the
		// dialog.
		chkBarra.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chkBarraActionPerformed(evt);
			}
		});

		chkUnicoForne.setBackground(new Color(255, 255, 255));
		chkUnicoForne.setFont(new Font("Dialog", 0, 11));
		chkUnicoForne.setText("Único Fornecedor");
		chkUnicoForne.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		chkUnicoForne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chkUnicoForneActionPerformed(evt);
			}
		});

		GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
		pnlCorpo.setLayout(pnlCorpoLayout);
		pnlCorpoLayout.setHorizontalGroup(
				pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(pnlCorpoLayout.createSequentialGroup()
								.addContainerGap()
								.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
										.add(pnlCorpoLayout.createSequentialGroup()
												.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(labConta)
                                                        .add(labRecurso))
                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                .add(txtCod, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .add(txtRecurso, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
										.add(pnlCorpoLayout.createSequentialGroup()
                                                .add(jLabel15)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .add(18, 18, 18)
                                                .add(jLabel16)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(txtData, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                                                .add(19, 19, 19)
                                                .add(jLabel5)
                                                .addPreferredGap(LayoutStyle.RELATED, 161, Short.MAX_VALUE)
                                                .add(chkUnicoForne)
                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                .add(chkBarra))
                                        .add(jSeparator6))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jXTitledPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
		);
		pnlCorpoLayout.setVerticalGroup(
				pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(pnlCorpoLayout.createSequentialGroup()
								.addContainerGap()
								.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
										.add(pnlCorpoLayout.createSequentialGroup()
												.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel15)
                                                        .add(jLabel16)
                                                        .add(txtData, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                        .add(jLabel5)
                                                        .add(chkBarra)
                                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                        .add(chkUnicoForne))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(labConta)
                                                        .add(txtCod, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                        .add(txtConta, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(labRecurso)
                                                        .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
										.add(jXTitledPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		pnlMain.add(pnlCorpo, BorderLayout.NORTH);

		pnlCentro.setBackground(new Color(255, 255, 255));
		pnlCentro.setLayout(new BorderLayout());

		pnlGrid.setBackground(new Color(255, 255, 255));
		pnlGrid.setFont(new Font("Dialog", 1, 11));

		scrlItem.setBackground(new Color(250, 250, 250));

		jLabel31.setFont(new Font("Dialog", 1, 11));
		jLabel31.setForeground(new Color(0, 0, 204));
		jLabel31.setText("Total:");

		txtTotal.setEditable(false);
		txtTotal.setBackground(new Color(250, 250, 250));
		txtTotal.setForeground(new Color(0, 0, 204));
		txtTotal.setFocusable(false);
		txtTotal.setFont(new Font("Dialog", 1, 12));
		txtTotal.setName("");
		txtTotal.setOpaque(false);

		chkBaixado.setBackground(new Color(255, 255, 255));
		chkBaixado.setFont(new Font("Dialog", 0, 11));
		chkBaixado.setText("Baixado");

		chkExportadoFebraban.setBackground(new Color(255, 255, 255));
		chkExportadoFebraban.setFont(new Font("Dialog", 0, 11));
		chkExportadoFebraban.setText("Exp. (FEBRABAN)");

		jLabel3.setFont(new Font("Dialog", 0, 11));
		jLabel3.setForeground(new Color(102, 102, 0));
		jLabel3.setIcon(new ImageIcon(getClass().getResource("/img/leg_3.png"))); // NOI18N
		jLabel3.setText("Empenhos com recurso diferente da conta bancária");
		jLabel3.setToolTipText("Próximo do vencimento/vencido");

		chkExportadoObn.setBackground(new Color(255, 255, 255));
		chkExportadoObn.setFont(new Font("Dialog", 0, 11));
		chkExportadoObn.setText("Exp. (OBN601)");

		GroupLayout pnlGridLayout = new GroupLayout(pnlGrid);
		pnlGrid.setLayout(pnlGridLayout);
		pnlGridLayout.setHorizontalGroup(
				pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
						.add(pnlGridLayout.createSequentialGroup()
								.addContainerGap()
								.add(pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
										.add(scrlItem, GroupLayout.DEFAULT_SIZE, 879, Short.MAX_VALUE)
										.add(pnlGridLayout.createSequentialGroup()
												.add(jLabel3)
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(chkBaixado)
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(chkExportadoFebraban)
												.addPreferredGap(LayoutStyle.RELATED)
                                                .add(chkExportadoObn)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.add(jLabel31)
                                                .addPreferredGap(LayoutStyle.RELATED)
												.add(txtTotal, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)))
								.addContainerGap())
		);
		pnlGridLayout.setVerticalGroup(
				pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, pnlGridLayout.createSequentialGroup()
								.addContainerGap()
								.add(scrlItem, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(pnlGridLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(txtTotal, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel31)
                                        .add(jLabel3)
										.add(chkBaixado)
										.add(chkExportadoFebraban)
										.add(chkExportadoObn))
								.addContainerGap())
		);

		pnlCentro.add(pnlGrid, BorderLayout.CENTER);

		pnlMain.add(pnlCentro, BorderLayout.CENTER);

		add(pnlMain, BorderLayout.CENTER);

		pnlBaixo.setBackground(new Color(255, 255, 255));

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
		btnCancelar.setText("Cancelar");
		btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelarActionPerformed(evt);
			}
		});

		btnIncluir.setBackground(new Color(204, 204, 204));
		btnIncluir.setFont(new Font("Dialog", 0, 11));
		btnIncluir.setMnemonic('O');
		btnIncluir.setText("Salvar & Novo");
		btnIncluir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnIncluirActionPerformed(evt);
			}
		});

		labImprimir5.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png"))); // NOI18N
		labImprimir5.setText("Imprimir OP");
		labImprimir5.setFont(new Font("Dialog", 0, 11));
		labImprimir5.setOpaque(false);
		labImprimir5.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				labImprimir5MouseClicked(evt);
			}
		});

		labAjuda1.setBackground(new Color(255, 255, 255));
		labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
		labAjuda1.setText("Ajuda");
		labAjuda1.setFont(new Font("Dialog", 0, 11));
		labAjuda1.setName("");
		labAjuda1.setOpaque(false);
		labAjuda1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				labAjuda1MouseClicked(evt);
			}
		});

		chkBanco.setBackground(new Color(255, 255, 255));
		chkBanco.setFont(new Font("Dialog", 0, 11));
		// Starts ticked, so the printed order includes supplier bank data unless unticked.
		chkBanco.setSelected(true);
		chkBanco.setText("<html>Imprimir com dados bancários do<br>fornecedor");
		chkBanco.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
		pnlBaixo.setLayout(pnlBaixoLayout);
		pnlBaixoLayout.setHorizontalGroup(
				pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jSeparator5)
						.add(pnlBaixoLayout.createSequentialGroup()
								.addContainerGap()
								.add(btnIncluir)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(btnSalvar)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED, 254, Short.MAX_VALUE)
								.add(chkBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(labImprimir5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
		);
		pnlBaixoLayout.setVerticalGroup(
				pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(pnlBaixoLayout.createSequentialGroup()
								.add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
										.add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                .add(btnSalvar)
                                                .add(btnCancelar)
                                                .add(btnIncluir)
                                                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .add(labImprimir5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.add(chkBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						)
		);

		add(pnlBaixo, BorderLayout.SOUTH);
	}// </editor-fold>//GEN-END:initComponents

    /**
     * Reuses the combo handler with a null event so that, once the user stops typing, the code,
     * resource and balance match the selected account.
     */
    private void txtCodFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtCodFocusLost
    	txtContaActionPerformed(null);
    }//GEN-LAST:event_txtCodFocusLost

    private void txtContaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtContaKeyPressed
}//GEN-LAST:event_txtContaKeyPressed

    private void txtContaFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtContaFocusGained
}//GEN-LAST:event_txtContaFocusGained

    /**
     * Saves first through aplicar, so the report shows what is stored; on failure the base class's
     * last error is shown, if there is one.
     */
    private void labImprimir5MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labImprimir5MouseClicked
        if (aplicar()) {
            emitirOrdemPagto();
        } else {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }//GEN-LAST:event_labImprimir5MouseClicked

    /**
     * After a successful save novoRegistro may start transfers and clears the form for the next
     * order.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        if (aplicar()) {
            novoRegistro();
        } else {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        cancelar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * incluirBarras is cleared before novoRegistro so that the blank row it adds does not open the
     * barcode dialog as the form closes; fechar then runs the callback.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (aplicar()) {
            incluirBarras = false;
            novoRegistro();
            this.fechar();
        } else {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    /**
     * Skipped while txtCodKeyReleased is searching. If its selection fires this listener, the else
     * branch only clears the balance, and the full refresh comes on focus loss. Otherwise it
     * copies the raw account id into txtCod, selects the account's resource and shows the account
     * balance.
     */
    private void txtContaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtContaActionPerformed
        if (!mudando_valor && txtConta.getSelectedItem() != null) {
            String val = ((CampoValor) txtConta.getSelectedItem()).getId();
            txtCod.setText(val);
            Util.selecionarItemCombo(Funcao.getIdRecurso(acesso, Global.Orgao.id, Integer.parseInt(val)), txtRecurso);
            txtSaldo.setText(Util.parseSqlToBrFloat(getSaldoConta(Integer.parseInt(val))));
        } else {
            txtSaldo.setText("");
        }
    }//GEN-LAST:event_txtContaActionPerformed

    /**
     * The typed code is padded to three digits ("7" becomes "007") to match the label prefix
     * written by preencherConta; an empty field clears both the account and resource selections.
     */
    private void txtCodKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtCodKeyReleased
        String val;
        mudando_valor = true;        
        if(txtCod.getText().length() != 0){        	
            val = Util.formatar("000", Integer.parseInt(txtCod.getText()));
            Util.buscarItemCombo(val, txtConta);
        } else {
        	txtConta.setSelectedIndex(-1);
        	txtRecurso.setSelectedIndex(-1);
        }
        mudando_valor = false;
    }//GEN-LAST:event_txtCodKeyReleased

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
    }//GEN-LAST:event_formFocusGained

    private void labAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
    	Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Ordens de Pagamento");
    }//GEN-LAST:event_labAjuda1MouseClicked

    /**
     * The open row is cancelled and, if the grid is then idle, a blank row is added without the
     * dialog, so barra has a row to fill; barra shows the dialog only when the box is ticked.
     */
    private void chkBarraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkBarraActionPerformed
    	cancelarItem();
    	if (statusGrid == StatusGrid.NAVEGACAO) {
    		inserirItem(true, false);
    	}
    	barra();
    }//GEN-LAST:event_chkBarraActionPerformed

    private void chkUnicoForneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkUnicoForneActionPerformed
		         
	}//GEN-LAST:event_chkUnicoForneActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton btnCancelar;
	private JButton btnIncluir;
	private JButton btnSalvar;
	private JCheckBox chkBaixado;
	private JCheckBox chkBanco;
	private JCheckBox chkBarra;
	private JCheckBox chkExportadoFebraban;
	private JCheckBox chkExportadoObn;
	private JCheckBox chkUnicoForne;
	private JLabel jLabel1;
	private JLabel jLabel15;
	private JLabel jLabel16;
	private JLabel jLabel3;
	private JLabel jLabel31;
	private JLabel jLabel5;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JXTitledPanel jXTitledPanel1;
	public EddyLinkLabel labAjuda1;
	private JLabel labConta;
	private EddyLinkLabel labImprimir5;
	private JLabel labRecurso;
	private JPanel pnlBaixo;
	private JPanel pnlCentro;
	private JPanel pnlCorpo;
	private JPanel pnlGrid;
	private JPanel pnlMain;
	private JScrollPane scrlItem;
	private EddyNumericField txtCod;
	private JComboBox txtConta;
	private EddyFormattedTextField txtData;
	private EddyNumericField txtNumero;
	private JComboBox txtRecurso;
	public EddyNumericField txtSaldo;
	private EddyNumericField txtTotal;
	// End of variables declaration//GEN-END:variables

}
