/*
 * Lists the current órgão's revenue annulment postings ('ROA') for the global exercise and
 * competence month, and opens LanctoReceitaAnulaCad forms to add or edit one. A
 * LanctoReceitaAnulamnu submenu gets a callback that reads the selected row's posting id from the
 * grid. Deletion mirrors the revenue screen: antesRemover loads the posting into the shared lancto
 * field with its value negated, and aposRemover passes that field to
 * Contabilizacao.escriturarReceita_remover. remover returns true in every case, so the
 * closed-month check applies only to insertion and editing.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LanctoReceitaAnula extends ModeloAbstratoBusca
{

	private Callback callback;
	private Acesso acesso;
	private Contabilizacao.LanctoEscriturar lancto;

	/**
	 * Cria um novo objeto da classe
	 */
	public LanctoReceitaAnula (Acesso acesso, Callback callback)
	{
		super(acesso, "Anulação de Receita");

		this.acesso = acesso;
		this.callback = callback;
		
		//
		// Submenu que recebe o id do lancamento selecionado no grid.
		//
		LanctoReceitaAnulamnu mnu = new LanctoReceitaAnulamnu(acesso, new LanctoReceitaAnulamnu.Callback(){

			public int acao ()
			{
				// Returns ID_LANCTO from chave[1] of the selected row, or -1 when no row is
				// selected.
				String[] c = getChaveSelecao();
				if (c != null)
					return Integer.parseInt(c[1]);
				else
					return -1;
			}
			
		}, Global.Orgao.id, Global.exercicio);
		addSubmenu(mnu);

		preencherGrid();
	}

	/**
	 * Define as condições do SQL para preenchimento defaut do grid principal.
	 * 
	 * @return a condições SQL
	 */
	protected String condicoesSqlGrid ()
	{
		// Same filter as the revenue screen but for type 'ROA'; exercise and month are
		// concatenated unquoted.
		return "L.TIPO = 'ROA' AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
				" AND L.ID_EXERCICIO = " + Global.exercicio +
				" AND EXTRACT(MONTH FROM L.DATA) = " + Global.Competencia.mes;
	}
	
	protected String getOrderGroupBy ()
	{
		return null;
	}

	protected void inserir ()
	{
		// A closed month stops insertion before any form is built.
		if (mesEncerrado()) return;
		
		final LanctoReceitaAnula self = this;
		// A null key gives the form no existing record to load.
		final LanctoReceitaAnulaCad cad = new LanctoReceitaAnulaCad(acesso,null);
		cad.setCallback(new Callback(){
			// When the form finishes, the callback removes it, restores the grid and the default
			// menu, and refills the grid.
			public void acao ()
			{
				self.remove(cad);
				
				exibirGrid(true);
				exibirMenuPadrao(true);
				
				preencherGrid();
			}
		});

		exibirMenuPadrao(true);
		exibirGrid(false);

		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected void alterar ()
	{
		// The closed-month check runs before the selection check, so a closed month alerts even
		// when no row is selected.
		if (mesEncerrado()) return;		
		
		String[] chave = getChaveSelecao();
		if (chave == null)
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		else
		{
			final LanctoReceitaAnula self = this;
			final LanctoReceitaAnulaCad cad = new LanctoReceitaAnulaCad(acesso,chave);
			cad.setCallback(new Callback(){
				public void acao ()
				{
					self.remove(cad);
					
					exibirGrid(true);
					exibirMenuPadrao(true);

					preencherGrid();
				}
			});
			
			exibirMenuPadrao(true);
			exibirGrid(false);
	
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	protected String getTabela ()
	{
		return "CONTABIL_LANCTO_RECEITA";
	}

	protected String[] getGridColunas ()
	{
		return new String[]{"Data","Descrição","Conta No.","Valor","Id."};
	}

	protected String getGridSql ()
	{
		// The account column joins account id, bank, account name and resource name. Because the
		// bank and resource are inner-joined, accounts lacking either drop out of the grid.
		// L.ID_LANCTO sits at index 4 under the "Id." header, and L.TIPO follows it for the key.
		String sql = "SELECT L.DATA, R.NOME AS NOME_RECEITA, C.ID_CONTA || ' - ' || B.NOME || ' ' || C.NOME || ' ' ||RE.NOME, L.VALOR, L.ID_LANCTO, L.TIPO , L.ID_REGEMPENHO \n" +
				"FROM CONTABIL_LANCTO_RECEITA L\n" +
				"LEFT JOIN CONTABIL_FICHA_RECEITA F ON F.ID_FICHA = L.ID_FICHA AND F.ID_EXERCICIO = L.ID_EXERCICIO AND F.ID_ORGAO = L.ID_ORGAO\n" +
				"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA\n" +
				"INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = L.ID_CONTA AND C.ID_ORGAO = L.ID_ORGAO\n" +
				"INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n" +
				"INNER JOIN CONTABIL_RECURSO RE ON RE.ID_RECURSO = C.ID_RECURSO";
		return sql;
	}
	
	/**
	 * Retorna as colunas que serão apresentadas no grid para o usuario, apenas para visualização.
	 * 
	 * @return Vetor com os nomes das colunas ou null caso deseje ocultar o titulo do grid.
	 */
	protected String[] getGridColunasExtras ()
	{
		return null;
	}

	protected int[] getGridColunasTamanho ()
	{
		return new int[]{100,350,350,100,60};
	}

	protected String[] getFiltrarNomes ()
	{
		return getGridColunas();
	}

	protected String[] getFiltrarCampos ()
	{
		// Filters pair with the headers by index; the account filter searches C.NOME only.
		return new String[]{"L.DATA", "R.NOME","C.NOME","L.VALOR","l.ID_LANCTO"};
	}

	protected int[] getFiltrarTipo ()
	{
		return new int[]{Types.DATE,Types.VARCHAR,Types.VARCHAR,Types.NUMERIC,Types.INTEGER};
	}

	protected String[] getOrdenarNomes ()
	{
		return getFiltrarNomes();
	}

	protected String[] getOrdenarCampos ()
	{
		// Ordering reuses the filter fields, so every sort is ascending.
		return getFiltrarCampos();
	}

	protected String[] getChavePrimaria ()
	{
		return new String[]{"TIPO","ID_LANCTO"};
	}

	protected boolean remover (String[] chave)
	{
		return true;
	}
	
	protected void aoFechar ()
	{
		if (callback != null)
			callback.acao();
	}
	
	protected void antesRemover (String[] chave)
	{
		Vector v;

		// Before 2013 the plan account is matched by '4' plus the first 8 characters of the parent
		// receita's id; from 2013 on it is matched through R.ID_REGPLANO.
		if (Global.exercicio < 2013)
		{
			String sql =
				"SELECT LR.DATA, LR.ID_FICHA, LR.VALOR, LR.ID_CONTA, P.ID_REGPLANO FROM CONTABIL_LANCTO_RECEITA LR\n" +
				"LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = LR.ID_FICHA AND FR.ID_ORGAO = LR.ID_ORGAO AND FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
				"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
				"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '4' || SUBSTRING(S.ID_RECEITA FROM 1 FOR 8)\n" +
				"WHERE P.NIVEL = 6 AND LR.ID_LANCTO = " + chave[1] + " AND LR.TIPO = " + chave[0];
			
			lancto = new Contabilizacao.LanctoEscriturar();
			v = acesso.getMatrizPura(sql);
			// With no matching plan account, a second query fetches the expected plan id for the
			// alert, and lancto is reset to null so aposRemover does nothing.
			if (v.size() == 0)
			{
				sql =
						"SELECT '4' || SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) FROM CONTABIL_LANCTO_RECEITA LR\n" +
						"LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = LR.ID_FICHA AND FR.ID_ORGAO = LR.ID_ORGAO AND FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
						"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
						"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
						"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
						"WHERE R.NIVEL = 6 AND LR.ID_LANCTO = " + chave[1] + " AND LR.TIPO = " + chave[0];
				System.out.println(sql);
				v = acesso.getMatrizPura(sql);
				// An empty second result still yields a one-element row, so l[0] can be read and
				// the alert is shown without an account id.
				Object l[] = v.isEmpty() ? new Object[]{""} : (Object[]) v.get(0);
				
				Util.mensagemAlerta("Conta '" + l[0] + "' não existe no plano de contas.");
				lancto = null;
				return;
			}
		}
		else
		{ 
			String sql =
				"SELECT LR.DATA, LR.ID_FICHA, LR.VALOR, LR.ID_CONTA, P.ID_REGPLANO FROM CONTABIL_LANCTO_RECEITA LR\n" +
				"LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = LR.ID_FICHA AND FR.ID_ORGAO = LR.ID_ORGAO AND FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
				"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
				"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				"WHERE P.NIVEL = 6 AND LR.ID_LANCTO = " + chave[1] + " AND LR.TIPO = " + chave[0];
			
			lancto = new Contabilizacao.LanctoEscriturar();
			v = acesso.getMatrizPura(sql);
			if (v.isEmpty())
			{
				Util.mensagemAlerta("Conta de receita não existe no plano de contas ou não foi feito relacionamento com sua sub-alinea.");
				lancto = null;
				return;
			}
		}

		Object l[] = (Object[]) v.get(0);
		lancto.data = Util.parseSqlToBrDate(l[0]) ;
		lancto.id_ficha = Util.extrairInteiro(l[1]) ;
		// The stored value is negated for the reversal, so an annulment of 150.00 is passed as
		// -150.00. tipo_evento is ROA while evento stays REO.
		lancto.valor = Util.extrairDouble(l[2]) * -1;
		lancto.tipo_evento = "ROA";
		lancto.evento = "REO";
		lancto.id_lancto = Integer.parseInt(chave[1]);
		lancto.id_conta = Util.extrairInteiro(l[3]) ;
		lancto.id_regplano = Util.extrairInteiro(l[4]) ;
		lancto.id_orgao = Global.Orgao.id;
		lancto.id_exercicio = Global.exercicio;
	}
	
	/**
	 * Após remover um registro, este metodo é chamado para que possa ser tomado a devida acao, incluindo a cancelacao do registro automaticamente.
	 * 
	 * @param chave
	 * 			Contem a chave do registro a ser removido.
	 */
	protected void aposRemover(String[] chave)
	{
		// Passes the lancto from antesRemover to the overload that takes acesso rather than a
		// transaction; antesRemover leaves it null when the revenue account is not found.
		if (lancto != null)
			Contabilizacao.escriturarReceita_remover(acesso, lancto);
	}
	
	private boolean mesEncerrado ()
	{
		// Asks, through the base class's transaction, whether the global competence month is
		// closed for the current órgão and exercise, and shows an alert when it is.
		if (Funcao.mesEncerradoContabil(super.getTransacao(), Global.Orgao.id, Global.exercicio, Global.Competencia.mes))
		{
			Util.mensagemAlerta("Mês encerrado!");
			return true;
		}
		else
			return false;
	}
}
