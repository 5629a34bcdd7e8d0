/*
 * Lists payments for the global órgão, exercise and competence month whose empenho type is EMR or
 * SER and that are not reversals. The constructor attaches the PagtoRestoMnu side menu and a cell
 * filter for the empenho columns, then loads the grid. Insert and edit swap the grid and the
 * default menu for a PagtoDespesaCad form in "EMR" mode. A callback from the form removes it,
 * restores the grid and menu, and reloads. remover refuses when the month is closed or a later
 * reversal exists on the same empenho. antesRemover reverses the payment's bookkeeping, and
 * closing the list calls the caller's callback.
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

/**
 * Cadastro de Pagamento de Resto
 * 
 */
public class PagtoResto extends ModeloAbstratoBusca
{
	private Callback callback;
	private Acesso acesso;
	/**
	 * Filled by antesRemover with the payment being removed, so it only ever holds the most recent
	 * removal.
	 */
	private Contabilizacao.LanctoEscriturar lancto;
	
	public PagtoResto(Acesso acesso, Callback callback)
	{
		super(acesso, "Pagamento de Resto");
		this.acesso = acesso;
		this.callback = callback;
		JPanel mnu = new PagtoRestoMnu(acesso, this);
		super.addSubmenu(mnu);
		mnu.setVisible(true);
		// The filter is added before the first preencherGrid call in this constructor.
		super.addExternalFilter(new PagtoOrcamentarioExternalFilter());		
		preencherGrid();		
	}

	protected String condicoesSqlGrid() 
	{
		// The month test uses only the month of P.DATA. The year is bounded separately by
		// ID_EXERCICIO, and the órgão id is quoted as text.
		return "P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes + " AND (E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER') AND P.ANULACAO = 'N'";
	}

	
	private boolean mesEncerrado() 
	{
		// Shared guard for inserir, alterar and remover. When the accounting month for the current
		// órgão, exercise and month is closed, it warns and returns true so the caller stops.
		if(Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes))
		{
			JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return true;			
		}	
		return false;
	}
	
	protected void inserir() 
	{
		if(mesEncerrado())
			return;
		
		// cad is final so the callback can refer to it. The callback undoes the swap below: it
		// removes the form, brings back the grid and default menu, and reloads so changes appear.
		final PagtoDespesaCad cad = new PagtoDespesaCad(acesso, null, "EMR");
		cad.setCallback(new Callback()
		{
			public void acao()
			{
				remove(cad);
				exibirGrid(true);
				exibirMenuPadrao(true);
				preencherGrid();
			}
		});
		cad.setMenuContainer(getMenu());
		// The grid and the default menu are hidden before the form is added, so only the form is
		// shown.
		exibirMenuPadrao(false);
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected void alterar() 
	{
		if(mesEncerrado())
			return;
		
		String[] chave = getChaveSelecao();
		// Editing needs a selected row; without one only a warning is shown.
		if (chave == null)
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		else
		{
			// Same flow as inserir, but the form receives the selected key.
			final PagtoDespesaCad cad = new PagtoDespesaCad(acesso, chave, "EMR");
			cad.setCallback(new Callback()
			{
				public void acao()
				{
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

	protected String getTabela() 
	{
		return "CONTABIL_PAGAMENTO";
	}

	protected String[] getGridColunas() 
	{		
		return new String[] { "Id.", "Data", "Empenho", "Nº", "Ficha", "Conta Nº", "Documento", "Fornecedor", "Valor bruto" };
	}
	
	protected String getGridSql() 
	{
		// a subquery dos anulados fica comentada dentro do SQL
		String sql_anulado = "(SELECT coalesce(SUM(A.VL_LIQUIDO), 0.00) FROM CONTABIL_PAGAMENTO A\n"+
							"WHERE P.ID_REGEMPENHO = A.ID_REGEMPENHO AND A.ANULACAO = 'S')";
		
		// The selected columns must stay in the same order as getGridColunas,
		// getGridColunasTamanho and getFiltrarCampos. P.ID_PAGTO comes first, matching
		// getChavePrimaria.
		return "SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR /*+ " + sql_anulado + "*/ FROM CONTABIL_PAGAMENTO P\n"
				+ "LEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
				+ "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
				+ "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO";
	}

	protected String[] getGridColunasExtras()
	{
		return null;
	}
	
	protected int[] getGridColunasTamanho() 
	{
		// One width for each of the nine grid columns, in header order.
		return new int[] { 80, 110, 100, 85, 90, 90, 100, 400, 250 };
	}

	protected String[] getFiltrarNomes()
	{
		return getGridColunas();
	}

	protected String[] getFiltrarCampos()
	{
		// The nine filter fields line up one-to-one with the grid headers that getFiltrarNomes
		// reuses.
		return new String[] { "P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO", "F.NOME", "P.VALOR"};
	}

	protected int[] getFiltrarTipo()
	{
		// One type code per filter field, in the same order.
		return new int[] { 4, 91, 4, 4, 4, 12, 12, 12, 2 };
	}

	protected String[] getOrdenarNomes()
	{
		return getFiltrarNomes();
	}

	protected String[] getOrdenarCampos()
	{
		// Sorting by Empenho orders by ID_EMPENHO and then NUMERO, so the numbers of one empenho
		// stay together.
		return new String[] { "P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO", "F.NOME", "P.VALOR" };
	}

	protected String[] getChavePrimaria()
	{
		return new String[] { "ID_PAGTO" };
	}

	private class PagtoOrcamentarioExternalFilter extends EddyTableModel.ExternalFilter
	{
    	public Object filter(EddyTableModel eddyModel, Object val, int row, int col)
    	{
			// Column indexes follow the grid SQL: 2 is E.ID_EMPENHO and 3 is E.NUMERO, and every
			// other column is returned unchanged.
			if(col == 2)
				return Util.formatar("0000", Util.extrairInteiro(val));
			else if(col == 3)
			{
				// A number equal to "0" is shown as "-" instead of being formatted; equals is
				// called on val, so this column must not be null.
				if(val.equals("0"))
					return "-";
				else
					return Util.formatar("000", Util.extrairInteiro(val));
			}
    	    else 
    	    	return val;
    	}    		
	}
	
	/**
	 * Counts reversal rows on the same empenho whose ID_PAGTO is higher than the selected one. For
	 * example, payment 10 on an empenho that later got reversal 12 gives 1, which makes the result
	 * true.
	 */
	private boolean isAnulado(String[] chave)
	{
		//verifica se já existe alguma anulação feita para o pagamento selecionado
		String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_PAGAMENTO PA\n"
				+"INNER JOIN CONTABIL_PAGAMENTO P ON PA.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
				+"WHERE P.ID_PAGTO = " + chave[0] + " AND PA.ANULACAO = 'S' and "
				+"PA.ID_PAGTO > " + chave[0];
		
		// COUNT always returns one row, so get(0) is safe even when nothing matches.
		return Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;			
	}
	
	protected boolean remover(String[] chave)
	{
		// Returning false keeps the row; only a true result lets the removal go on.
		if(mesEncerrado())
			return false;
		
		if (isAnulado(chave))
		{
			JOptionPane.showMessageDialog(this, "O pagamento selecionado possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	//retorna o id_regplano da despesa no plano de contas, ou -1 se não houver
	private int getId_regplano(String id_subelemento)
	{
		// The plan id is '3' followed by the first 8 characters of the expense id, at level 6 in
		// the current exercise; "ABCDEFGHIJ" gives "3ABCDEFGH".
		String sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n"+
					"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n"+
					"WHERE P.NIVEL = 6 AND P.ID_EXERCICIO = " + Global.exercicio + " AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
		
		try 
		{
			EddyDataSource.Query qry = acesso.newQuery(sql);
			int id_regplano;
			// Only the first matching row is read.
			if(qry.next())
			{
				id_regplano = qry.getInt(1);
			} else
				id_regplano= -1;
			
			return id_regplano;
		}
		catch (Exception e) {
			// Query errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Loads the payment into lancto and reverses its bookkeeping before the row is deleted.
	 * chave[0] must be numeric for parseInt.
	 */
	protected void antesRemover(String[] chave)
	{
		// The INNER joins require the empenho and its subelement expense to exist; v.get(0) below
		// assumes the query returns a row for this key.
		String sql = "SELECT P.DATA, E.ID_FICHA, P.VL_LIQUIDO, D.ID_DESPESA, P.ID_CONTA, D.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n"
				+"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
				+"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
				+"WHERE ID_PAGTO = " + chave[0];
		lancto = new Contabilizacao.LanctoEscriturar();
		
		Vector<Object[]> v = acesso.getMatrizPura(sql);
		Object[] lin = v.get(0);
		lancto.data = Util.parseSqlToBrDate(lin[0]);
		lancto.id_ficha = Util.extrairInteiro(lin[1]);
		lancto.valor = Util.extrairDouble(lin[2]);
		lancto.tipo_evento = "PGR";
		lancto.evento = "PGR";
		// The lancto id is the payment id, which links the reversed entries to this payment.
		lancto.id_lancto = Integer.parseInt(chave[0]);
		
		// From 2013 on, the plan record comes straight from D.ID_REGPLANO; the older path can
		// yield -1 when no level-6 plan account matches.
		if (Global.exercicio < 2013)
			//exercícios anteriores a 2013: busca o id_regplano pela despesa
			lancto.id_regplano = getId_regplano(Util.extrairStr(lin[3]));
		else
			lancto.id_regplano = Util.extrairInteiro(lin[5]);
		
		lancto.id_conta = Util.extrairInteiro(lin[4]);
		// The órgão and exercise come from the global context, not from the payment row.
		lancto.id_orgao = Global.Orgao.id;
		lancto.id_exercicio = Global.exercicio;
		try
		{
			// A missing bank movement is only logged. Other errors stop the removal.
			Contabilizacao.escriturarPagto_remover(acesso, lancto);
		} catch (Exception ex)
		{
			if(ex instanceof Contabilizacao.MovimentoBancarioNaoEncontradoException)
			{
				System.out.println("INFO: movimento bancário do pagamento não encontrado.");
			}
			else
				throw new RuntimeException(ex);
		}
	}
	
	protected void aoFechar()
	{
		// The callback is optional; a null one is skipped.
		if(callback != null)
			callback.acao();
	}
}
