/*
 * Lists the current órgão's 'REO' revenue postings for the global exercise and competence month in
 * a searchable grid over CONTABIL_LANCTO_RECEITA, and swaps the grid for a LanctoReceitaCad form
 * to insert or edit one. Insertion and editing both go through cadastro, which does nothing when
 * the month is closed. Its callback removes the form and refills the grid. Deletion is split
 * across two hooks that share the lancto field: antesRemover loads the posting's date, ficha,
 * value, account and plan record into it, and aposRemover then reverses the accounting entry in
 * its own transaction, so antesRemover must run first for the same key.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class LanctoReceita extends ModeloAbstratoBusca
{

	private Callback callback;
	private Acesso acesso;
	private Contabilizacao.LanctoEscriturar lancto;

	/**
	 * Cria um novo objeto da classe
	 */
	public LanctoReceita (Acesso acesso, Callback callback)
	{
		super(acesso, "RECEITAS ORÇAMENTÁRIAS");
		this.acesso = acesso;
		this.callback = callback;
		
		super.setExibirItensParcialmente(true);
		
		super.pnlMenuPrincipal.setVisible(false);
		
		preencherGrid();
	}

	/**
	 * Define as condições do SQL para preenchimento defaut do grid principal.
	 * 
	 * @return a condições SQL
	 */
	protected String condicoesSqlGrid ()
	{
		// Builds the filter from the global órgão, exercise and month. Only the órgão id goes
		// through Util.quotarStr; exercise and month are concatenated as numbers, so a March
		// competence adds "EXTRACT(MONTH FROM L.DATA) = 3".
		return "L.TIPO = 'REO' AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
				" AND L.ID_EXERCICIO = " + Global.exercicio +
				" AND EXTRACT(MONTH FROM L.DATA) = " + Global.Competencia.mes;
	}

	/**
	 * Trata as açoes de cadastro.
	 * 
	 * @param operacao o tipo de operacao de cadastro (insercao, alteracao)
	 * @param chave a chave primaria do registro para o caso de uma alteracao
	 */
	protected void cadastro (ModeloCadastro.TipoOperacao operacao, String[] chave)
	{
		// A closed month stops both insertion and editing here, after mesEncerrado has shown its
		// alert.
		if (mesEncerrado()) return;
		
		// For insertion any key passed in is dropped, so LanctoReceitaCad receives a null key.
		if (operacao==ModeloCadastro.TipoOperacao.insercao)
			chave = null;
		
		final LanctoReceitaCad cad = new LanctoReceitaCad(acesso, chave);
		// When the form finishes, this callback removes it, shows the grid again and refills it so
		// the new or edited row is listed.
		cad.setCallback(new Callback(){
			public void acao ()
			{
				remove(cad);
				
				exibirGrid(true);

				preencherGrid();
			}
		});
		
		// The grid is hidden before the form is added, so only the form is shown until its
		// callback restores the grid.
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.obterFocoPadrao();
	}

	protected void inserir ()
	{
		cadastro(ModeloCadastro.TipoOperacao.insercao, null);
	}

	protected void alterar ()
	{
		String[] chave = getChaveSelecao();
		if (chave == null)
			Util.mensagemInformacao("Selecione um item!");
		else
			cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
	}

	protected String getTabela ()
	{
		return "CONTABIL_LANCTO_RECEITA";
	}

	protected String[] getGridColunas ()
	{
		return new String[]{"Id.","Data","Ficha","Descrição","Conta No.","Valor"};
	}

	protected String getGridSql ()
	{
		// The first six columns follow getGridColunas by index. The trailing L.TIPO and
		// L.ID_LANCTO carry the values named in getChavePrimaria. Because R is inner-joined
		// through the left-joined F, postings without a matching ficha still drop out of the grid.
		String sql = 
			"SELECT L.ID_LANCTO, L.DATA, F.ID_FICHA, R.NOME AS NOME_RECEITA, C.NOME||' '||COALESCE(C.NUMERO, ''), L.VALOR, L.TIPO, L.ID_LANCTO FROM CONTABIL_LANCTO_RECEITA L\n" +
			"LEFT JOIN CONTABIL_FICHA_RECEITA F ON F.ID_FICHA = L.ID_FICHA AND F.ID_EXERCICIO = L.ID_EXERCICIO AND F.ID_ORGAO = L.ID_ORGAO\n" +
			"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA\n" +
			"INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = L.ID_CONTA AND C.ID_ORGAO = L.ID_ORGAO";
		
		return sql;
	}

	protected int[] getGridColunasTamanho ()
	{
		return new int[]{80, 100, 80, 350, 350, 100};
	}

	protected String[] getFiltrarNomes ()
	{
		return getGridColunas();
	}

	protected String[] getFiltrarCampos ()
	{
		// Filters pair with getFiltrarNomes by index; the account filter searches C.NOME only, not
		// the account number.
		return new String[]{"L.ID_LANCTO","L.DATA","F.ID_FICHA","R.NOME","C.NOME","L.VALOR"};
	}

	protected int[] getFiltrarTipo ()
	{
		return new  int[]{Types.INTEGER,Types.DATE,Types.INTEGER,Types.VARCHAR,Types.VARCHAR,Types.NUMERIC};
	}

	protected String[] getOrdenarNomes ()
	{
		return getFiltrarNomes();
	}

	protected String[] getOrdenarCampos ()
	{
		return new String[]{"L.ID_LANCTO desc","L.DATA DESC","F.ID_FICHA","R.NOME","C.NOME","L.VALOR"};
	}

	protected String[] getChavePrimaria ()
	{
		// Order matters: antesRemover reads chave[0] as the type and chave[1] as the posting id.
		return new String[]{"TIPO","ID_LANCTO"};
	}

	protected boolean remover (String[] chave)
	{
		// Deletion is allowed only while the competence month is open.
		return !mesEncerrado(); 
	}
	
	protected void antesRemover (String[] chave)
	{
		Vector v;

		// Before 2013 the plan account is found by building its ID_PLANO from '4' plus the first 8
		// characters of the parent receita's id, so a parent id starting 12345678 gives 412345678.
		// From 2013 on it is joined through R.ID_REGPLANO.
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
			// When no level-6 plan account matches, a second query fetches only the expected plan
			// id so the alert can name it, and lancto is reset to null so aposRemover skips the
			// reversal.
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
				// If the second query is empty too, l stays null and the generic message is shown
				// instead.
				Object l[] = v.isEmpty() ? null : (Object[]) v.get(0);
				
				Util.mensagemAlerta(l == null ? "Conta de receita não existe no plano de contas." : "Conta '" + l[0] + "' não existe no plano de contas.");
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

		// Fields are read in the SELECT order: date, ficha, value, account, plan record.
		Object l[] = (Object[]) v.get(0);
		lancto.data = Util.parseSqlToBrDate(l[0]) ;
		lancto.id_ficha = Util.extrairInteiro(l[1]) ;
		lancto.valor = Util.extrairDouble(l[2]);
		lancto.tipo_evento = "REO";
		lancto.evento = "REO";
		// The id comes from the key, not from the row; a non-numeric chave[1] throws
		// NumberFormatException here.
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
		// A null lancto means antesRemover found no plan account, so no reversal is attempted.
		if (lancto != null)
		{
			// The reversal runs in its own transaction, which is always closed. It is rolled back
			// when an unexpected error stops it midway, and committed otherwise.
			EddyConnection transacao = acesso.novaTransacao();
			
			try 
			{
				// If this throws MovimentoBancarioNaoEncontradoException or
				// ContabilizacaoException, the transaction is still committed and the method
				// returns quietly. Any other Throwable is rolled back and then rethrown.
				Contabilizacao.escriturarReceita_remover(transacao, lancto, Global.gAcesso.getSgbd());
			}
			catch (Contabilizacao.MovimentoBancarioNaoEncontradoException e)
			{
				try
				{
					concluir(transacao);
					return;
				}
				catch (Exception e1)
				{
					// A failure in commit or close surfaces as an unchecked exception, since
					// aposRemover declares no checked exceptions.
					throw new RuntimeException(e1);
				}
			} 
			catch(Contabilizacao.ContabilizacaoException e) 
			{
				try
				{
					concluir(transacao);
					return;
				}
				catch (Exception e1)
				{
					throw new RuntimeException(e1);
				}
			}
			catch(Throwable e) 
			{
				try
				{
					try
					{
						transacao.rollback();
					}
					finally
					{
						transacao.close();
					}
				}
				catch (Exception e1)
				{
					throw new RuntimeException(e1);
				}
				// The original error is rethrown after rollback and close; if rollback or close
				// fails, that failure is thrown instead.
				throw e;
			}
			
			// Normal completion commits and closes the transaction the same way as the handled
			// accounting exceptions.
			try
			{
				concluir(transacao);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Commits the reversal's transaction and closes it, even when the commit fails. */
	private static void concluir(EddyConnection transacao) throws SQLException
	{
		try
		{
			transacao.commit();
		}
		finally
		{
			transacao.close();
		}
	}

	protected void aoFechar ()
	{
		// Tells whoever opened this screen that it closed; a null callback is skipped.
		if (callback != null)
			callback.acao();
	}
	
	private boolean mesEncerrado ()
	{
		// Asks, through the base class's transaction, whether the global competence month is
		// closed for the current órgão and exercise.
		if (Funcao.mesEncerradoContabil(super.getTransacao(), Global.Orgao.id, Global.exercicio, Global.Competencia.mes))
		{
			Util.mensagemAlerta("Mês encerrado!");
			return true;
		}
		else
			return false;
	}
}
