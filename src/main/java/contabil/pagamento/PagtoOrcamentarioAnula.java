/*
 * Lists payment annulments (ANULACAO = 'S') of the current órgão, exercise and competence month
 * for empenhos with TIPO_DESPESA EMO or SEO, and lets the user add, edit and remove them. Adding
 * and editing show a PagtoOrcamentarioAnulaCad in place of the grid and default menu, and its
 * callback restores both and refills the grid. The only check before removal is the closed-month
 * one. antesRemover then reverses the annulment's escrituração with a negated value and event type
 * POA.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PagtoOrcamentarioAnula extends ModeloAbstratoBusca{
	
	private Callback callback;
	private Acesso acesso;
	
	private Contabilizacao.LanctoEscriturar lancto;
	
	public PagtoOrcamentarioAnula(final Acesso acesso, Callback callback){
		super(acesso, "Anulação de Pagamento Orçamentário");
		this.acesso = acesso;
		this.callback = callback;
		// The dialog is handed to the submenu together with this screen.
		final Dialog dlg = new HotkeyDialog();
		
		final JPanel mnu = new PagtoOrcamentarioAnulaMnu(dlg, acesso, this);
		super.addSubmenu(mnu);
		mnu.setVisible(true);
		
		super.addExternalFilter(new PagtoOrcamentarioExternalFilter());
		
		// Loads the grid at construction, so the Global órgão, exercise and month must be set
		// first.
		preencherGrid();
	}
	
	@Override
	protected String condicoesSqlGrid(){
		// The ANULACAO test keeps only annulment rows. The month comes from P.DATA, as in the
		// payment list.
		return "P.ANULACAO = 'S' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
				+ " AND EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes
				+ " AND (E.TIPO_DESPESA = 'EMO' OR E.TIPO_DESPESA = 'SEO')";
	}
	
	private boolean mesEncerrado() {
		if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
			JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return true;
		}
		return false;
	}
	
	@Override
	protected void inserir() {
		if (mesEncerrado()) {
			return;
		}
		final PagtoOrcamentarioAnula self = this;
		// A null key opens the form for a new annulment; alterar passes the selected key.
		final PagtoOrcamentarioAnulaCad cad = new PagtoOrcamentarioAnulaCad(acesso, null);
		// When the form finishes, it is removed, the grid and menu return, and the grid is
		// reloaded to show the change.
		cad.setCallback(new Callback() {
			@Override
			public void acao() {
				remove(cad);
				exibirGrid(true);
				exibirMenuPadrao(true);
				preencherGrid();
			}
		});
		cad.setMenuContainer(getMenu());
		
		exibirMenuPadrao(false);
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}
	
	@Override
	protected void alterar(){
		if (mesEncerrado()) {
			return;
		}
		String[] chave = getChaveSelecao();
		// With no row selected the key is null, and only a warning is shown.
		if (chave == null)
		{
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
		else{
			final PagtoOrcamentarioAnula self = this;
			final PagtoOrcamentarioAnulaCad cad = new PagtoOrcamentarioAnulaCad(acesso, chave);
			cad.setCallback(new Callback() {
				@Override
				public void acao() {
					remove(cad);
					exibirGrid(true);
					exibirMenuPadrao(true);
					preencherGrid();
				}
			});
			cad.setMenuContainer(getMenu());
			
			exibirMenuPadrao(false);
			exibirGrid(false);
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}
	
	@Override
	protected String getTabela(){
		return "CONTABIL_PAGAMENTO";
	}
	
	@Override
	protected String[] getGridColunas(){
	  return new String[] { "Id.", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Fornecedor", "Valor"};
	}
	
	@Override
  protected String getGridSql()
	{
		/*
		 * Observação: Filtro existente na função condicoesSqlGrid() P.ID_ORGAO = ? AND
		 * P.ID_EXERCICIO=?
		 */
		return "SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR FROM CONTABIL_PAGAMENTO P\n" +
		"LEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
		"LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
		"LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO";
	}
	
	@Override
  protected String[] getGridColunasExtras(){
	  return null;
  }
	
	@Override
  protected int[] getGridColunasTamanho(){
	  return new int[]{ 80,  110,  105,  80,  85,  100,  110,  500,  120 };
	}
	
	@Override
  protected String[] getFiltrarNomes(){
	  // Reuses the grid headers as filter labels, so both arrays must keep the nine-entry order of
	  // getFiltrarCampos and getFiltrarTipo.
	  return getGridColunas();
	}
	
	@Override
  protected String[] getFiltrarCampos(){
	  return new String[]{ "P.ID_PAGTO",  "P.DATA",  "E.ID_EMPENHO",  "E.NUMERO",  "E.ID_FICHA",  "C.NUMERO",  "P.DOCUMENTO",  "F.NOME", "P.VALOR" };
	}
	
	@Override
  protected int[] getFiltrarTipo(){
	  return new int[]{4, 91, 4, 4, 4, 12, 12, 12, 2};
	}
	@Override
  protected String[] getOrdenarNomes(){
	  return new String[]{"Sequência de lançamento", "Data", "Empenho",  "N°",  "Ficha",  "Conta N°",  "Documento", "Fornecedor", "Valor" };
	}

	@Override
  protected String[] getOrdenarCampos(){
	  // Lowest ids come first here, while the payment list sorts its first option in descending
	  // order.
	  return new String[]{ "P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO",  "E.ID_FICHA",  "C.NUMERO",  "P.DOCUMENTO", "F.NOME", "P.VALOR"};
	}
	
	@Override
	protected String[] getChavePrimaria(){
	  return new String[]{ "ID_PAGTO" };
	}

	/**
	 * Display-only formatting: the empenho column is padded with "0000" and the number column with
	 * "000". The number column shows "-" when the cell is the String "0".
	 */
	private class PagtoOrcamentarioExternalFilter extends EddyTableModel.ExternalFilter{

		@Override
    public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
			if (col == 2)
				return Util.formatar("0000", Util.extrairInteiro(val));
			else
				if (col == 3)
				{
					if (val.equals("0"))
						return "-";
					return Util.formatar("000", Util.extrairInteiro(val));
				}
				else
					return val;
		}
	}
	@Override
	protected boolean remover(final String[] chave) {
		// Only the closed-month check applies here; no annulment test is made.
		if (mesEncerrado()) {
			return false;
		}
		return true;
	}
	
	/**
	 * The same lookup as in the payment list, but always an exact match on the despesa id. Returns
	 * -1 when no level-6 plan record is joined; query errors become a RuntimeException.
	 */
	private int getId_regplano(String id_subelemento) {

		final String sql =
			"SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" +
			"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
			"WHERE d.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
		try {
			final EddyDataSource.Query qry = acesso.newQuery(sql);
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
	
	@Override
	protected void antesRemover(String[] chave) {
		// A NumberFormatException, for instance from Integer.parseInt on a non-numeric key, is
		// only printed, and the method returns without escrituração.
		try {
			// Column order differs from the payment screen: here 3 is ID_CONTA and 4 is
			// ID_DESPESA, so the indices below are not interchangeable.
			String sql =
				"SELECT P.DATA, E.ID_FICHA, P.VL_LIQUIDO, P.ID_CONTA, D.ID_DESPESA, P.ID_REGEMPENHO, D.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n" +
				"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
				"WHERE ID_PAGTO = " + chave[0];
			lancto = new Contabilizacao.LanctoEscriturar();
			Vector v = acesso.getMatrizPura(sql);
			Object[] lin = (Object[]) v.get(0);
			lancto.data = Util.parseSqlToBrDate(lin[0]);
			lancto.id_ficha = Util.extrairInteiro(lin[1]);
			// The annulment is reversed with the opposite sign: a VL_LIQUIDO of 1500.00 becomes
			// -1500.00.
			lancto.valor = Util.extrairDouble(lin[2])*-1;
			// tipo_evento differs from the payment screen's PGO, while evento stays PGO.
			lancto.tipo_evento = "POA";
			lancto.evento = "PGO";
			lancto.id_lancto = Integer.parseInt(chave[0]);
			lancto.id_conta = Util.extrairInteiro(lin[3]);
			if (Global.exercicio < 2013)
			lancto.id_regplano = getId_regplano(Util.extrairStr(lin[4]));
			else
				lancto.id_regplano = Util.extrairInteiro(lin[6]);
			lancto.id_orgao = Global.Orgao.id;
			lancto.id_exercicio = Global.exercicio;
			lancto.id_regempenho = Util.extrairInteiro(lin[5]);
			// Escrituração failures are shown to the user and stop the removal; a missing bank
			// movement does not.
			try {
				// Uses the overload that takes acesso, not the screen transaction that the payment
				// list passes.
				Contabilizacao.escriturarPagto_remover(acesso, lancto);
			} catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
				Util.mensagemAlerta("Movimento bancário não encontrado!");
			} catch (Contabilizacao.ContabilizacaoException ex) {
				Util.mensagemErro(ex.getMessage());
				throw new RuntimeException(ex);
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void aposRemover(String[] chave){
		
	}
	
	@Override
	protected void aoFechar(){
		// Notifies the caller, if one was given, that the screen closed.
		if (callback != null)
			callback.acao();
	}
}
