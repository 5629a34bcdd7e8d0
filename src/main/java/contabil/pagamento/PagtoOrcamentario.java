/*
 * Lists the budget payments of the current órgão, exercise and competence month whose empenho has
 * TIPO_DESPESA EMO or SEO and ANULACAO = 'N', and lets the user add, edit and remove them. Adding
 * and editing hide the grid and default menu behind a PagtoDespesaCad form, whose callback brings
 * them back and refills the grid. Removal is refused in a closed month or when a later annulment
 * exists on the same empenho. antesRemover reverses the payment's escrituração through a
 * LanctoEscriturar and clears the bank fields of the linked advance. All queries read the shared
 * Global órgão, exercise and month.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PagtoOrcamentario extends ModeloAbstratoBusca{
	
	/**
	 * The caller's callback, run by aoFechar when the screen closes; it may be null.
	 */
	private final Callback callback;
	private final Acesso acesso;
	
	/**
	 * Filled by antesRemover from the payment being removed and handed to the escrituração
	 * reversal.
	 */
	private Contabilizacao.LanctoEscriturar lancto;
	
	public PagtoOrcamentario(final Acesso acesso, Callback callback){
		super(acesso, "PAGAMENTO ORÇAMENTÁRIO");
		this.acesso = acesso;
		this.callback = callback;
		super.setExibirItensParcialmente(true);
		
		final JPanel mnu = new PagtoOrcamentarioMnu(acesso, this);
		super.addSubmenu(mnu);
		mnu.setVisible(true);
		
		super.addExternalFilter(new PagtoOrcamentarioExternalFilter());
		
		// Fills the grid right away, so Global.Orgao.id, Global.exercicio and
		// Global.Competencia.mes must already be set when this screen is built.
		preencherGrid();
	}
	
	@Override
	protected String condicoesSqlGrid(){
		// The month comes from EXTRACT on P.DATA, so a payment dated in March appears only while
		// the competence month is 3. The E.TIPO_DESPESA test relies on the empenho join in
		// getGridSql.
		return "P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
				+ " AND EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes
				+ " AND (E.TIPO_DESPESA = 'EMO' OR E.TIPO_DESPESA = 'SEO') AND P.ANULACAO = 'N' ";
	}
	
	/**
	 * Shows the warning itself, so callers only need to return when it reports true.
	 */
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
		// A null key opens the form for a new payment; alterar passes the selected key instead.
		final PagtoDespesaCad cad = new PagtoDespesaCad(acesso, null);
		// When the form finishes, it is taken off the panel, the grid and menu return, and the
		// grid is re-read so the saved payment shows.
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
		
		// Menu and grid are hidden before the form is added, so only the form is visible.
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
		// getChaveSelecao gives null when no row is selected.
		if (chave == null)
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		else{
			final PagtoDespesaCad cad = new PagtoDespesaCad(acesso, chave);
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
	  return new String[] { "Id.", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Fornecedor", "Valor bruto", "Retenção" };
	}
	
	@Override
  protected String getGridSql() {
		/*
		 * Observação: Filtro existente na função condicoesSqlGrid() P.ID_ORGAO = ? AND
		 * P.ID_EXERCICIO=?
		 */
		final String sql_anulado =
			"(SELECT coalesce(SUM(A.VL_LIQUIDO), 0.00) FROM CONTABIL_PAGAMENTO A\n" +
			"WHERE P.ID_REGEMPENHO = A.ID_REGEMPENHO AND A.ANULACAO = 'S')";
		// Ten selected columns, in the order of getGridColunas and getGridColunasTamanho. The
		// filter's columns 2 and 3 are E.ID_EMPENHO and E.NUMERO.
		final StringBuilder sql = new StringBuilder()
			.append("SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR /*+ ")
			.append(sql_anulado)
			.append("*/, P.VL_RETENCAO FROM CONTABIL_PAGAMENTO P").append('\n')
			.append("LEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO").append('\n')
			.append("LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO").append('\n')
			.append("LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO");
		return sql.toString();
	}
	
	@Override
  protected String[] getGridColunasExtras(){
	  return null;
  }
	
	@Override
  protected int[] getGridColunasTamanho(){
	  return new int[]{ 80,  110,  105,  80,  85,  100,  110,  500,  120, 100};
	}
	
	@Override
  protected String[] getFiltrarNomes(){
	  return new String[]{ "Id.",  "Data",  "Empenho",  "N°",  "Ficha",  "Conta N°",  "Documento",  "Razão Social",  "Valor", 
	      "Retenção"};
	}
	
	@Override
  protected String[] getFiltrarCampos(){
	  return new String[]{ "P.ID_PAGTO",  "P.DATA",  "E.ID_EMPENHO",  "E.NUMERO",  "E.ID_FICHA",  "C.NUMERO",  "P.DOCUMENTO", "F.NOME",
	      "P.VALOR", "P.VL_RETENCAO"};
	}
	
	@Override
  protected int[] getFiltrarTipo(){
	  // One entry per field of getFiltrarCampos, matched by position.
	  return new int[]{4, 91, 4, 4, 4, 4, 12, 12, 2, 2};
	}
	
	@Override
  protected String[] getOrdenarNomes(){
	  return new String[]{"Sequência de lançamento", "Data", "Empenho",  "N°",  "Ficha",  "Conta N°",  "Documento", "Fornecedor", 
	  		"Valor", "Renteção" };
	}

	@Override
  protected String[] getOrdenarCampos(){
	  // The first entry lists the highest ids first. The empenho option sorts by id, then by
	  // number.
	  return new String[]{ "P.ID_PAGTO DESC", "P.DATA", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO",  "E.ID_FICHA",  "C.NUMERO",  "P.DOCUMENTO", "F.NOME", 
	      "P.VALOR", "P.VL_RETENCAO"};
	}
	
	@Override
	protected String[] getChavePrimaria(){
	  return new String[]{ "ID_PAGTO" };
	}
	
	/**
	 * Rewrites cell text for display only. Column 2 (empenho) is padded with the pattern "0000"
	 * and column 3 (number) with "000"; other columns pass through unchanged.
	 */
	private class PagtoOrcamentarioExternalFilter extends EddyTableModel.ExternalFilter{
		@Override
    public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
			switch(col){
				case 2:
					return Util.formatar("0000", Util.extrairInteiro(val));
				case 3:
					// Compares with the String "0", so it matches only when the cell holds that
					// string. In that case "-" is shown instead of a padded zero.
					if (val.equals("0"))
						return "-";
					return Util.formatar("000", Util.extrairInteiro(val));
				default:
					return val;
			}
		}
	}
	
	/**
	 * Counts annulments on the same empenho that have a higher ID_PAGTO than the selected payment.
	 * Example: payment 120 on empenho record 45 with annulment 130 on record 45 gives 1, so the
	 * result is true; an annulment 110 would not be counted. COUNT(*) returns one row, so v.get(0)
	 * has a row to read.
	 */
	private boolean isAnulado(String[] chave) {
		final String sql =
			"SELECT COUNT(*) AS QTDE FROM CONTABIL_PAGAMENTO PA\n" +
			"INNER JOIN CONTABIL_PAGAMENTO P ON PA.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
			"WHERE P.ID_PAGTO = " + chave[0] + " AND PA.ANULACAO = 'S' " +
			"and PA.ID_PAGTO > " + chave[0];
		final Vector v = acesso.getMatrizPura(sql);
		final Object lin[] = (Object[]) v.get(0);
		return Util.extrairInteiro(lin[0]) != 0;
	}
	
	/**
	 * Returning false stops the removal. The month check runs before the annulment query.
	 */
	@Override
	protected boolean remover(final String[] chave) {
		if (mesEncerrado()) {
			return false;
		}
		if (isAnulado(chave)) {
			JOptionPane.showMessageDialog(this, "O pagamento selecionado possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Finds the level-6 plan-account record joined by plan id '3' plus the first eight characters
	 * of the despesa id. Returns -1 when nothing matches; any query error becomes a
	 * RuntimeException.
	 */
	private int getId_regplano(String id_subelemento) {
		String inner, where;
		// Characters 4–5 decide the match. For "33903200" they are "32", so the WHERE uses the
		// six-character prefix "339032", any despesa under it can match, and the first row
		// returned is used. Otherwise the id must match exactly. The string needs at least six
		// characters.
		if (id_subelemento.substring(4, 6).equals("32")) {
			inner = "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
			where = "WHERE d.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = " + Util.quotarStr(id_subelemento.substring(0, 6));
		} else {
			inner = "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
			where = "WHERE d.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
		}
		final String sql =
			"SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" +
			inner +
			where;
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

	/**
	 * Looks up the advance tied to the empenho in this órgão and exercise. Using only the first
	 * row found, it blanks the release date, account number, agency, due date and FEBRABAN fields.
	 * If there is no advance, nothing is done; a failed update shows an error but does not throw.
	 */
	private void atualizarAdiantamento(int id_regempenho) {
		String sql = "select A.ID_ADIANTAMENTO, A.ID_ORGAO, A.ID_REGEMPENHO FROM CONTABIL_ADIANTAMENTO A\n" + 
				" WHERE A.ID_REGEMPENHO = " + id_regempenho +
				" AND A.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) +  
				"\n AND A.ID_EXERCICIO="+Global.exercicio;
		final Vector v = acesso.getMatrizPura(sql);
		if(v.size()>0) {
			final Object[] l = (Object[]) v.get(0);
			sql="UPDATE CONTABIL_ADIANTAMENTO SET DT_LIBERACAO=NULL, CONTA_NUMERO=NULL, AGENCIA=NULL, DT_VENCIMENTO=NULL, FEBRABAN=NULL "
					+ "WHERE ID_ADIANTAMENTO = " + l[0] +
					" AND ID_ORGAO = " + Util.quotarStr(l[1]) +
					" AND ID_EXERCICIO = " + Global.exercicio;
			if(!acesso.executarSQL(sql))
				Util.erro("Falha ao salvar dados no adiantamento", "Falha");
		}
	}

	@Override
	protected void antesRemover(String[] chave) {
		// Reads one row for the payment; v.get(0) fails if the key matches no payment. The indices
		// below follow this SELECT: 3 is ID_DESPESA, 5 is ID_REGEMPENHO and 6 is ID_REGPLANO.
		final String sql =
		  "SELECT P.DATA, E.ID_FICHA, P.VL_LIQUIDO, D.ID_DESPESA, P.ID_CONTA, P.ID_REGEMPENHO, D.ID_REGPLANO\n" +
		  "FROM CONTABIL_PAGAMENTO P\n" +
		  "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
		  "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
		  "WHERE ID_PAGTO = " + chave[0];
		lancto = new Contabilizacao.LanctoEscriturar();
		final Vector v = acesso.getMatrizPura(sql);
		final Object[] lin = (Object[]) v.get(0);
		lancto.data = Util.parseSqlToBrDate(lin[0]);
		lancto.id_ficha = Util.extrairInteiro(lin[1]);
		lancto.valor = Util.extrairDouble(lin[2]);
		lancto.tipo_evento = "PGO";
		lancto.evento = "PGO";
		// The payment key doubles as the launch id, so chave[0] must be numeric.
		lancto.id_lancto = Integer.parseInt(chave[0]);
		// Exercises before 2013 derive the plan record from the despesa id through getId_regplano;
		// later exercises take D.ID_REGPLANO directly.
		if (Global.exercicio < 2013)
			lancto.id_regplano = getId_regplano(Util.extrairStr(lin[3]));
		else
			lancto.id_regplano = Util.extrairInteiro(lin[6]);
		lancto.id_conta = Util.extrairInteiro(lin[4]);
		lancto.id_orgao = Global.Orgao.id;
		lancto.id_exercicio = Global.exercicio;
		lancto.id_regempenho = Util.extrairInteiro(lin[5]);
		// The adiantamento is cleared only when escrituração succeeds. A missing bank movement
		// is only printed; an escrituração failure is passed on as RuntimeException.
		try {
			// Runs on the screen's transaction from getTransacao(), with the DBMS taken from
			// Global.gAcesso.
			Contabilizacao.escriturarPagto_remover(getTransacao(), lancto, Global.gAcesso.getSgbd());
			atualizarAdiantamento(Util.extrairInteiro(lin[5]));
		} catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
			ex.printStackTrace();
		} catch (Contabilizacao.ContabilizacaoException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	protected void aoFechar(){
		// Notifies the caller, if one was given, that the screen closed.
		if (callback != null)
			callback.acao();
	}
}
