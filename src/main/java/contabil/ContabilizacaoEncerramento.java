/*
 * Posts the year-end closing entries of one organ's accounting year into the journal and the
 * ledger, in two passes: contabilizarMesTreze writes month 13 and contabilizarMesQuatorze writes
 * month 14. Each step builds SQL from Global.exercicio and Global.Orgao.id and turns plan codes
 * into plan ids through Funcao.getIdPlanoConta. For every entry it calls
 * Contabilizacao.processarDiario, then processarRazao once for the credited side and once for the
 * debited side, all dated 31/12 of the exercise. Many helpers pair two parallel code arrays by
 * index, so each selected row yields one entry per pair. Balance-driven steps read CONTABIL_RAZAO
 * totals up to the closing month, so the call order inside the two entry methods decides which
 * earlier postings they can include.
 */
package contabil;

import componente.EddyConnection;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;
import comum.Contabilizacao.LanctoEscriturar;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static methods and keeps no state of its own. The organ and the exercise come mostly
 * from Global. contabilizarMesTreze and contabilizarMesQuatorze are the only members that are not
 * private, and they are the two entry points; every other method is a step or a lookup they reach.
 */
public class ContabilizacaoEncerramento {
	 
	/**
	 * Runs sql and, for every row, posts one month-13 entry per index of credito, so a row with
	 * five pairs yields five journal entries and ten ledger updates. A zero in debito or credito
	 * means that slot takes its code from the row's DINAMICO_DEV or DINAMICO_CRE column, which
	 * lets one pair follow each row's own expense code. The sql must supply ID, TIPO, VALOR,
	 * ID_EXERCICIO, ID_FICHA, ID_DESPESA, ID_FORNECEDOR, ID_APLICACAO and ID_CONTA. Unlike
	 * contabilizarEmpenho, it never swaps sides on a negative VALOR.
	 */
	private static void contabilizarEmpenhoDinamico(EddyConnection transacao, int[] debito, int[] credito, String sql) throws SQLException {
		// efetua contabilizacoes de acordo com os debitos e creditos em relacao a cada empenho retornado pelo sql informado
		// contas zeradas nos arrays sao obtidas das colunas DINAMICO_DEV e DINAMICO_CRE
		
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		while(rs.next()) {
			
			// credito.length drives the loop and debito is read with the same index, so debito
			// must be at least as long as credito. Pair i is always debito[i] against credito[i].
			for(int i = 0; i < credito.length; i++) {
				
				String devedorCodigo;
				
				// Zero is a placeholder, not an account. inscricaoRestosNaoProcessados puts 0 at
				// index 0 so that this pair debits the account named by each row's DINAMICO_DEV.
				if(debito[i] == 0) {
					devedorCodigo = rs.getString("DINAMICO_DEV");
				} else {
					devedorCodigo = String.valueOf(debito[i]);
				}
				
				// Only the first nine characters of a longer dynamic code are kept before the
				// lookup. For example, a twelve-character value is cut to its leading nine, while
				// a nine-character code built as '3' plus eight characters passes unchanged.
				if(devedorCodigo.length() > 9) {
					devedorCodigo = devedorCodigo.substring(0, 9);
				}
				
				int credorCodigo;
				
				// DINAMICO_CRE is read only when a credit slot holds zero, and it is parsed as an
				// Integer, so a null or non-numeric value throws NumberFormatException.
				// inscricaoRestosNaoProcessados has no zero in its credit array, so its query
				// never needs this column.
				if(credito[i] == 0) {
					credorCodigo = new Integer(rs.getString("DINAMICO_CRE"));
				} else {
					credorCodigo = credito[i];
				}
				// objeto contacorrente que sera gravado nas tabelas de diario
				LanctoEscriturar corrente = new LanctoEscriturar();
				// The account-current object travels with the entry into processarDiario. Its
				// ficha, expense, supplier, aplicacao and account ids come from the row, while
				// id_exercicio is always the closing exercise, whatever the row's own ID_EXERCICIO
				// is.
				corrente.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				corrente.id_ficha = rs.getInt("ID_FICHA");
				corrente.id_despesa = rs.getString("ID_DESPESA");
				corrente.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				corrente.id_aplicacao = rs.getString("ID_APLICACAO");
				corrente.id_exercicio = Global.exercicio;
				corrente.id_regempenho = rs.getInt("ID");
				corrente.id_conta = rs.getInt("ID_CONTA");
				
				// identificadores banco de dados para creditos e debitos
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credorCodigo), Global.exercicio);
				// Both lookups use the closing exercise. The -1 result is the not-found value
				// tested just below, and either missing side stops the whole closing with the
				// missing code in the message.
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedorCodigo), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credorCodigo);
				}
				
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + devedorCodigo);
				}
				
				double valor = rs.getDouble("VALOR");
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												rs.getInt("ID"), 
												rs.getString("TIPO"), 
												credor, 
												devedor, 
												valor, 
												"31/12/" + Global.exercicio, 
												corrente, 
												13, // encerramento orcamentario
												Global.gAcesso.getSgbd());
				
				// atualiza razao credito
				Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio,
										        credor,
										        true, 
										        valor);
				
				// atualiza razao debito
				Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio, 
												devedor, 
												false, 
												valor);
			}
		} 
		
		// The statement was created inline and has no other reference, so it is closed through the
		// result set once every row has been posted.
		rs.getStatement().close();
	}
	
	// retorna total anulado por variacao de um empenho de restos (EMR)
	private static double getAnulacaoVariacao(EddyConnection transacao, int id) throws SQLException {
		ResultSet rs = null;
		
		try {
			// Sums the variations of the EMR register whose ficha event has an item that debits or
			// credits one of the four listed plan codes; each variation counts once.
			String sql = 	"select sum(v.VALOR) \n" +
							"from CONTABIL_VARIACAO v \n" +
							"inner join CONTABIL_EMPENHO e on v.ID_EMPENHO = e.ID_EMPENHO and v.ANO = e.ID_EXERCICIO \n" +
							"and v.ID_ORGAO = e.ID_ORGAO and e.TIPO_DESPESA = 'EMR'\n" +
							"where e.ID_REGEMPENHO = " + id + " and exists (select 1 from CONTABIL_EVENTO ev\n" +
							"LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
							"LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
							"LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
							"where ev.ID_FICHA = v.ID_FICHA\n" +
							"and((PD.id_plano in ( '632910100', '631990000') " +
							"or  PC.id_plano in ( '632910100', '631990000') )\n" +
							"or (PD.id_plano in ( '195920000', '195910000') " +
							"or  PC.id_plano in ( '195920000', '195910000') )))";
							
			rs = transacao.createEddyStatement().executeQuery(sql);
			
			// An aggregate without GROUP BY returns exactly one row, so next() is not checked.
			// When no variation matches, that row holds SQL NULL.
			rs.next();
			
			// getDouble maps SQL NULL to 0, so a register without matching variations contributes
			// 0. contabilizarEmpenho then compares VALOR alone with zero.
			return rs.getDouble(1);
		} finally {
			rs.getStatement().close();
		}
	}
	
	/**
	 * Shared month-13 poster for controleRestoPrefeitura and encerramentoControleAdiantamento. For
	 * each row of sql it posts one entry per index of credito, after first dropping rows that
	 * would close nothing. A negative VALOR swaps the pair for that entry and posts the absolute
	 * value. For example, VALOR -150 with pair (D, C) becomes debit C, credit D, value 150.
	 * Besides the usual columns, the sql must return ID_REGEMPENHO whenever TIPO can be SER, EMR
	 * or VAR.
	 */
	private static void contabilizarEmpenho(EddyConnection transacao, int[] debito, int[] credito, String sql) throws SQLException {
		// efetua contabilizacoes de acordo com os debitos e creditos em relacao a cada empenho retornado pelo sql informado
		
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		// para cada empenho retornado
		while(rs.next()) {
			// nao contabiliza os empenhos sem liquidacao com valor liquido zerado
			if(rs.getString("TIPO").equals("SER")) {
				// totalLiquida sums every liquidation of the register. A SER row whose sum is
				// exactly 0, including one with no liquidation at all, posts nothing.
				double vl = totalLiquida(transacao, rs.getInt("ID_REGEMPENHO"));
				if(vl == 0) {
					continue;
				}
			}
			
			if(rs.getString("TIPO").equals("EMR")) {
				// nao contabiliza o empenho totalmente anulado por variacao
				double vl_anulado_variacao = getAnulacaoVariacao(transacao, rs.getInt("ID_REGEMPENHO"));
				if((rs.getDouble("VALOR") + vl_anulado_variacao) == 0) {
					continue;
				}
			}
			
			// Every iteration rereads the same row, so all pairs of a row share one VALOR and
			// equal account-current data. With two pairs, a row posts two separate entries under
			// the same entry id.
			for(int i = 0; i < credito.length; i++) {
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar corrente = new LanctoEscriturar();
				corrente.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				corrente.id_ficha = rs.getInt("ID_FICHA");
				corrente.id_despesa = rs.getString("ID_DESPESA");
				corrente.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				corrente.id_aplicacao = rs.getString("ID_APLICACAO");
				corrente.id_exercicio = Global.exercicio;
				
				// para variacoes o contacorrente guarda o empenho e nao a variacao
				if(rs.getString("TIPO").equals("VAR")) {
					// VAR rows come from the variation queries, whose ID is the variation id. The
					// account current still points at the commitment through ID_REGEMPENHO, while
					// processarDiario receives the variation id as the entry id.
					corrente.id_regempenho = rs.getInt("ID_REGEMPENHO");
				} else {
					corrente.id_regempenho = rs.getInt("ID");
				}
				
				corrente.id_conta = rs.getInt("ID_CONTA");
				double valor = rs.getDouble("VALOR");
				
				int devedor;
				int credor;
				
				// valor negativo inverte credito e debito
				if(valor < 0) {
					// The lookups are swapped rather than the codes, so debito[i] becomes the
					// credited plan id. The value is flipped to positive, so the journal and the
					// ledger never receive a negative amount from this branch.
					devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
					credor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
					valor *= -1;
				} else {
					credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
					devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
				}
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID"), rs.getString("TIPO"), credor, devedor, valor,"31/12/" + Global.exercicio, corrente, 13, Global.gAcesso.getSgbd());
					
				// atualiza razao creditar
				if(credor != -1) {
					// The ledger is updated only for sides whose lookup did not return -1. true
					// marks the credit side and false the debit side, the same convention every
					// processarRazao call in this class follows.
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,  credor,  true,  valor);
				}
				// atualiza razao debita
				if(devedor != -1) {
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,  devedor,  false,  valor);
				}
			}
		}
		
		rs.getStatement().close();
	}
	
	/**
	 * Uses the same row filter, sign handling and pairing as contabilizarEmpenho, but every
	 * journal entry and ledger update goes to month 14 instead of 13. Its only caller,
	 * despesasAnuladas, selects EOA commitments with TIPO taken from TIPO_DESPESA, so for those
	 * rows the SER and EMR skips and the VAR branch do not fire.
	 */
	private static void contabilizarDespesaAnulada(EddyConnection transacao, int[] debito, int[] credito, String sql) throws SQLException {
		// efetua contabilizacoes de acordo com os debitos e creditos em relacao a cada empenho retornado pelo sql informado
		
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		// para cada empenho retornado
		while(rs.next()) {
			// nao contabiliza os empenhos sem liquidacao com valor liquido zerado
			if(rs.getString("TIPO").equals("SER")) {
				double vl = totalLiquida(transacao, rs.getInt("ID_REGEMPENHO"));
				if(vl == 0) {
					continue;
				}
			}
			
			if(rs.getString("TIPO").equals("EMR")) {
				// nao contabiliza o empenho totalmente anulado por variacao
				double vl_anulado_variacao = getAnulacaoVariacao(transacao, rs.getInt("ID_REGEMPENHO"));
				if((rs.getDouble("VALOR") + vl_anulado_variacao) == 0) {
					continue;
				}
			}
			
			// With the arrays from despesasAnuladas, each EOA row produces two month-14 entries,
			// one per pair, both under the commitment's register id.
			for(int i = 0; i < credito.length; i++) {
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar corrente = new LanctoEscriturar();
				corrente.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				corrente.id_ficha = rs.getInt("ID_FICHA");
				corrente.id_despesa = rs.getString("ID_DESPESA");
				corrente.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				corrente.id_aplicacao = rs.getString("ID_APLICACAO");
				corrente.id_exercicio = Global.exercicio;
				
				// para variacoes o contacorrente guarda o empenho e nao a variacao
				if(rs.getString("TIPO").equals("VAR")) {
					corrente.id_regempenho = rs.getInt("ID_REGEMPENHO");
				} else {
					corrente.id_regempenho = rs.getInt("ID");
				}
				
				corrente.id_conta = rs.getInt("ID_CONTA");
				double valor = rs.getDouble("VALOR");
				
				int devedor;
				int credor;
				
				// valor negativo inverte credito e debito
				if(valor < 0) {
					// Example: an EOA VALOR of -80 with pair (292410101, 192410109) is posted as
					// debit 192410109, credit 292410101, value 80.
					devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
					credor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
					valor *= -1;
				} else {
					credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
					devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
				}
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID"), rs.getString("TIPO"), credor, devedor, valor,"31/12/" + Global.exercicio, corrente, 14, Global.gAcesso.getSgbd());
					
				// atualiza razao creditar
				if(credor != -1) {
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio,  credor,  true,  valor);
				}
				// atualiza razao debita
				if(devedor != -1) {
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio,  devedor,  false,  valor);
				}
			}
		}
		
		rs.getStatement().close();
	}
	
	/**
	 * Posts the month-13 control entries for carried-over commitments from four queries, each
	 * paired by position k with one debit array and one credit array. Queries 0 and 2 read journal
	 * entries of months below 13 and are split by the plan code debited in them. Queries 1 and 3
	 * read variations linked to EMR commitments. All four go through contabilizarEmpenho, where
	 * rows can still be skipped or sign-swapped.
	 */
	private static void controleRestoPrefeitura(EddyConnection transacao) throws SQLException {
		// controle que sera aplicado ao documento de empenho
		// restos pagos
		int[] restosPagosDebito = {295110200, 293130200};
		int[] restosPagosCredito = {195200100, 193130203};
		
		// restos cancelados de despesa processada
		int[] restosCanceladosDebito = {295110200, 293130200};
		int[] restosCanceladosCredito = {195920000, 193130205};
		
		// restos nao processados
		int[] restosNaoProcessadosDebito = {295120200};
		// This case has only one pair, so query 2 posts a single entry per row, while the other
		// three cases each have two pairs.
		int[] restosNaoProcessadosCredito = {195200200};
		
		// restos nao processados cancelados
		int[] restosCanceladosNPDebito = {295120200, 293130200};
		int[] restosCanceladosNPCredito = {195910000, 193130204};
		
		// tabela geral debito
		int[][] contasDebito = {restosPagosDebito,
								restosCanceladosDebito,
								restosNaoProcessadosDebito,
								restosCanceladosNPDebito};
		
		// tabela geral credito
		int[][] contasCredito = {restosPagosCredito,
								restosCanceladosCredito,
								restosNaoProcessadosCredito,
								restosCanceladosNPCredito};
		
		String id_orgao = Util.quotarStr(Global.Orgao.id);
		
		// informa de acordo com o exercicio	
		String whereSql1, whereSql2;
		
		// Exercises before 2013 select variations by ficha number only. From 2013 on, a variation
		// also qualifies when its event's plan code matches, so whereSql1 and whereSql2 differ
		// only in the ficha numbers and plan code they test.
		if(Global.exercicio < 2013) {
			whereSql1 = " and V.ID_FICHA IN (8, 53) ";
		} else {
			whereSql1 = " and (p.ID_PLANO IN ('632910100') or V.ID_FICHA IN (8, 53))";
		}
		
		if(Global.exercicio < 2013) {
			whereSql2 = " and V.ID_FICHA IN (50, 54) ";
		} else {
			whereSql2 = " and (p.ID_PLANO IN ('631990000') or V.ID_FICHA IN (50, 54))";
		}		
				
		// empenhos contabilizados no diario do exercicio sem sub-empenhos
		String sql_encerrar = 	"select distinct E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, DA.VALOR," +
						 		"E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA " +
						 		"from CONTABIL_EMPENHO E\n" +
								"inner join CONTABIL_DIARIO DA on DA.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
								"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = DA.ID_DEVEDORA\n" +
								"left join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n" +
								"inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
								"where DA.ID_ORGAO = " + id_orgao + " and DA.ID_EXERCICIO = " + Global.exercicio + " and DA.MES < 13 and " +
								"coalesce((select sum(E__.VALOR) from CONTABIL_EMPENHO E__ where \n" +
								"E__.ID_EMPENHO = E.ID_EMPENHO and E__.ID_EXERCICIO = E.ID_EXERCICIO and \n" +
								"E__.ID_ORGAO = E.ID_ORGAO and (E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA in ('SEO', 'SOA') or \n" +
								"E.TIPO_DESPESA = 'EMR' and E__.TIPO_DESPESA in ('SER', 'SRA'))), 0) = 0\n";
			
		// sql_encerrar keeps only commitments whose SEO/SOA or SER/SRA sub-registers are absent or
		// sum to zero. Its text ends inside the WHERE clause, which is what lets the switch append
		// ' and P.ID_PLANO = ...' on the account debited in the journal entry. The two variation
		// queries negate V.VALOR, so a positive variation of 100 arrives as -100 and
		// contabilizarEmpenho posts 100 with the pair reversed.
		String[] sqlArray = {
							 
							 // restos processados pagos no exercicio
							 sql_encerrar,
							 // anulados de despesas processadas
							 "select V.ID_VARIACAO as ID, 'VAR' as TIPO, V.VALOR * -1 AS VALOR, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, E.ID_REGEMPENHO \n" +
							 "from CONTABIL_VARIACAO V\n\n" +
							 "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA \n" +
							 "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO \n" +
							 "left join CONTABIL_EMPENHO E on E.ID_EMPENHO = V.ID_EMPENHO and E.ID_ORGAO = V.ID_ORGAO and E.ID_EXERCICIO = V.ANO and E.TIPO_DESPESA = 'EMR'\n" +
							 "inner join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n" +
							 "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = F.ID_REGDESPESA\n" + 
							 "where V.ID_EXERCICIO = " + Global.exercicio + " and V.ID_ORGAO = " + id_orgao + " " +
							 whereSql1,
							 // restos nao processados pagos no exercicio
							 sql_encerrar,
							 // anulados e subanulados de despesas nao processadas
							 "select V.ID_VARIACAO as ID, 'VAR' as TIPO, V.VALOR * -1 AS VALOR, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, E.ID_REGEMPENHO \n" +
							 "from CONTABIL_VARIACAO V\n\n" +
							 "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA\n" +
							 "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n" +
							 "left join CONTABIL_EMPENHO E on E.ID_EMPENHO = V.ID_EMPENHO and E.ID_ORGAO = V.ID_ORGAO and E.ID_EXERCICIO = V.ANO and E.TIPO_DESPESA = 'EMR'\n" +
							 "inner join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n" +
							 "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
							 "where V.ID_EXERCICIO = " + Global.exercicio + " and V.ID_ORGAO = " + id_orgao + " " + 
							 whereSql2};
		
		// seleciona proximo array de contas a contabilizar de acordo com o sql contido no array de sql's
		int k = 0;
		
		// k advances in step with the loop, so sqlArray, contasDebito and contasCredito must keep
		// the same length and order. Reordering one of them without the others pairs a query with
		// the wrong accounts.
		for(String sql : sqlArray) {
			// descobre conta a debitar e a creditar de acordo com o sql
			int[] credito = contasCredito[k];
			int[] debito = contasDebito[k];
			
			// tabela de conta a creditar de acordo com o sql
			int[] creditoCaso;
			//debito
			int debitoCaso[];
			
			// nos sqls de restos pagos cada lancamento e filtrado pela sua conta
			String sqlCaso;
			
			// Example for k = 0: the query runs twice. It first keeps journal entries that debited
			// 195200100 and posts pair (295110200, 195200100). It then keeps those that debited
			// 193130203 and posts pair (293130200, 193130203). Each row therefore gets only the
			// pair whose credit code matches its own debit.
			switch(k) {
				case 0 :
					creditoCaso = new int[1];
					debitoCaso = new int[1];
					creditoCaso[0] = credito[0];
					debitoCaso[0] = debito[0];
					sqlCaso = sql + " and P.ID_PLANO = " + Util.quotarStr(credito[0]);	
					contabilizarEmpenho(transacao, debitoCaso, creditoCaso, sqlCaso);
					
					creditoCaso = new int[1];
					debitoCaso = new int[1];
					creditoCaso[0] = credito[1];
					debitoCaso[0] = debito[1];
					sqlCaso = sql + " and P.ID_PLANO = " + Util.quotarStr(credito[1]);
					contabilizarEmpenho(transacao, debitoCaso, creditoCaso, sqlCaso);
				break;
				// k = 2 uses the same filtering, but with its single pair, so only one pass is
				// made.
				case 2 :
					creditoCaso = new int[1];
					debitoCaso = new int[1];
					creditoCaso[0] = credito[0];
					debitoCaso[0] = debito[0];
					sqlCaso = sql + " and P.ID_PLANO = " + Util.quotarStr(credito[0]);	
					contabilizarEmpenho(transacao, debitoCaso, creditoCaso, sqlCaso);					
				break;
				// Queries 1 and 3 read variations, which have no journal account to split on.
				// Every row therefore receives every pair of its arrays, giving two entries per
				// row.
				default :
					contabilizarEmpenho(transacao, debito, credito, sql);
			}
			
			
			k++;
		}
	}	
	
	/**
	 * Posts one closing entry per agreement of the organ whose quittance year is not after the
	 * closing exercise, and hands the posting to Contabilizacao.processarEncerramentoConvenio.
	 * Column 6, TIPO_FORNECEDOR, decides the amount: for 'C' it is the agreement's revenue total,
	 * otherwise its payment total. A failure while posting one agreement is printed and the loop
	 * moves on. A failure in the query or while building the entry aborts the whole step as a
	 * RuntimeException.
	 */
	private static void encerramentoConvenio(EddyConnection transacao) {
		// obtem convenios quitados no exercicio ou em exercicios anteriores
				
		String where = " WHERE extract(year from A.DT_QUITACAO) <= " + Global.exercicio + 
					   " AND A.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
					   " AND A.ID_EXERCICIO = " + Global.exercicio;
						   
		try {
			// FORNECEDOR is joined by CPF_CNPJ within the same organ. The left join keeps
			// agreements with no matching supplier, whose ID_FORNECEDOR then reads as 0 through
			// getInt.
			String sql = "SELECT A.ID_CONVENIO, F.ID_FORNECEDOR, A.DT_QUITACAO, A.VALOR, A.ID_APLICACAO AS ID_RECURSO, A.TIPO_FORNECEDOR\n" +
						 "FROM CONTABIL_CONVENIO A\n" +
						 "LEFT JOIN FORNECEDOR F ON F.CPF_CNPJ = A.CPF_CNPJ and f.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" + where; 
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			// para cada quitado contabiliza
			while(qry.next()) {
				
				LanctoEscriturar lancto = new LanctoEscriturar();
				
				// id_convenio
				lancto.id_lancto = new Integer(qry.getString(1).replaceAll(" ", "0").trim());
				
				// tipo evento
				lancto.tipo_evento = "QCO";
				
				// evento de acordo com a coluna 6
				lancto.evento = qry.getString(6);
				
				// data de acordo com exercicio
				lancto.data = "31/12/" + String.valueOf(Global.exercicio);
				
				// orgao
				lancto.id_orgao = Global.Orgao.id;
				
				// exercicio
				lancto.id_exercicio = Global.exercicio;
				
				// coluna 1 mascarada para historico
				lancto.historico = "ENCERRAMENTO - " + Util.mascarar("####/####", qry.getString(1));
				
				// exercicio_ficha sempre igual ao exercicio do contabilizacao
				lancto.id_exercicio_ficha = lancto.id_exercicio;
				
				// fornecedor da coluna 2
				lancto.id_fornecedor = qry.getInt("ID_FORNECEDOR");
				
				// id_convenio e lancto diferentes
				lancto.id_convenio = qry.getString("ID_CONVENIO");
				
				// valor: receita do convenio para o tipo 'C', senao despesa paga
				if(qry.getString(6).equals("C")) {
					// totalReceitaConvenio counts revenue launches of every exercise, while
					// totalConvenio limits payments to the closing exercise. A null
					// TIPO_FORNECEDOR makes equals throw, and the outer catch turns that into a
					// RuntimeException.
					lancto.valor = totalReceitaConvenio(transacao, qry.getString(1), lancto.id_orgao);
				} else {
					lancto.valor = totalConvenio(transacao, qry.getString(1), lancto.id_orgao);
				}
				
				// contabiliza o encerramento de acordo com o primeiro caractere do evento
				try {
					// Only the first character of TIPO_FORNECEDOR is passed on. An empty value
					// would throw from charAt, and the inner handler would catch it like any other
					// posting error.
					Contabilizacao.processarEncerramentoConvenio(transacao, lancto, lancto.evento.charAt(0), lancto.id_exercicio, lancto.id_orgao, Global.gAcesso.getSgbd());
				} catch(Exception e) {
					// Printing instead of rethrowing means a failed agreement leaves no entry and
					// no error for the caller, while the remaining agreements are still posted.
					e.printStackTrace();
				}
			}
			qry.getStatement().close();
		} catch(Exception e) {
			// Wrapping lets the method run without a throws clause; the caller receives the
			// original exception as the cause.
			throw new RuntimeException(e);
		}
	}
	
	
	// obtem total de liquidacoes do empenho
	private static double totalLiquida(EddyConnection transacao,  int id_regempenho) {
		double total = 0.00;
		
		try {
			// Sums every liquidation of the register, whatever its exercise, date or annulment
			// flag.
			String sql = "SELECT SUM(VALOR)\n" +
						 "FROM CONTABIL_LIQUIDACAO\n" +
						 "where ID_REGEMPENHO = " + id_regempenho;
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			qry.next();
			
			// The single aggregate row always exists. A NULL sum, meaning no liquidation, reads as
			// 0, which both empenho posters treat as nothing to close for a SER row.
			total = qry.getDouble(1);
			
			qry.getStatement().close();
			
			return total;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// total do covenio
	private static double totalConvenio(EddyConnection transacao,  String id_convenio, String id_orgao)
	{
		double total = 0.00;
		
		try {
			// Sums the exercise's payments of the organ on commitments linked to the agreement. It
			// keeps only subelements whose expense code has '41', '42' or '43' at characters 5 and
			// 6, since SUBSTRING is 1-based. For example, a code whose fifth and sixth characters
			// are 42 is counted, one with 39 there is not.
			String sql = "SELECT SUM(P.VALOR)\n" +
						 "FROM CONTABIL_PAGAMENTO P\n" +
						 "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
						 "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
						 "where E.ID_CONVENIO = " + Util.quotarStr(id_convenio) + "\n" +
						 "and P.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
						 "and P.ID_EXERCICIO = " + Global.exercicio + "\n" +
						 "and SUBSTRING(D.ID_DESPESA FROM 5 FOR 2) IN ('41', '42', '43') ";
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			qry.next();
			
			// A NULL sum reads as 0, so an agreement without such payments is passed to
			// processarEncerramentoConvenio with value 0.
			total = qry.getDouble(1);
			
			qry.getStatement().close();
			
			return total;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// total da receita do convenio
	private static double totalReceitaConvenio(EddyConnection transacao, String id_convenio, String id_orgao) {
		double total = 0.00;
		
		try {
			// Unlike totalConvenio, there is no exercise filter: every revenue launch of the
			// agreement for the organ counts, whatever its year.
			String sql = "SELECT SUM(R.VALOR)\n" +
						 "FROM CONTABIL_LANCTO_RECEITA R\n" +
						 "where R.ID_CONVENIO = " + Util.quotarStr(id_convenio) + "\n" +
						 "and R.ID_ORGAO = " + Util.quotarStr(id_orgao);
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			qry.next();
			
			total = qry.getDouble(1);
			
			qry.getStatement().close();
			
			return total;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
/* *************************************** MES 13 *************************************** */	
	private static void inscricaoRestosProcessados(EddyConnection transacao) throws SQLException {
		// SOMENTE COM LIQUIDACOES OU SUBLIQUIDACOES NO 
		// EXERCICIO

	    String sql_aplicacao_liquidacao = 
	    "\nmax((select PC.ID_PLANO from CONTABIL_PLANO_CONTA PC where ID_REGPLANO = (select first 1 P.ID_APLICACAO\n" +
	    "from CONTABIL_LIQUIDACAO P \n" +
	    "inner join CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
	    "where EE.ID_EMPENHO = E.ID_EMPENHO\n" +
	    "and EE.ID_EXERCICIO = E.ID_EXERCICIO and EE.ID_ORGAO = E.ID_ORGAO and EE.TIPO_DESPESA IN (" + "'EMO', 'SEO'" + ") and ANULACAO = 'N')))";
		
		// Returns one row per EMR or SER commitment of the exercise, with VALOR as the sum of its
		// liquidations dated in that year. GROUP BY lists output positions 1, 2 and 4 to 9,
		// leaving out the summed VALOR and APLICACAO_LIQ, which max wraps so it can be selected.
		// APLICACAO_LIQ is the plan code of the aplicacao on a non-annulled liquidation of an EMO
		// or SEO register of the same commitment number, exercise and organ, and it is null when
		// there is none.
		String sql = "SELECT E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, SUM(L.VALOR) as VALOR, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, FH.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, " +
		sql_aplicacao_liquidacao + " as APLICACAO_LIQ" +
		"\nFROM CONTABIL_LIQUIDACAO L" +
		"\nJOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
		"\nJOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO" +
		"\nJOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
		"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO" +
		"\nWHERE E.TIPO_DESPESA IN " + "('EMR', 'SER')" +  
		"\nAND E.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + 
		"\nAND O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
		"\nGROUP BY 1, 2, 4, 5, 6, 7, 8, 9";
		
		// Prints the built query to standard output on every run, before it executes.
		System.out.println(sql);
		
		// conta de credito e debito
		// nesta ordem em arrays
		int[] debito = {0, 195110000, 193130201};
		// There are three pairs, so every row posts three month-13 entries. The 0 at debito[0] is
		// never looked up, because index 0 takes its debit from APLICACAO_LIQ.
		int[] credito = {212160201, 295110100, 293130200};
		
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		// para cada empenho retornado
		while(rs.next()) {
			for(int i = 0; i < credito.length; i++) {
				// o primeiro debito usa a aplicacao da liquidacao
				int devedor;
				if(i == 0) {
					devedor = Funcao.getIdPlanoConta(transacao, rs.getString("APLICACAO_LIQ"), Global.exercicio);
				} else {
					devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
				}
				
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
				
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar corrente = new LanctoEscriturar();
				corrente.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				corrente.id_ficha = rs.getInt("ID_FICHA");
				corrente.id_despesa = rs.getString("ID_DESPESA");
				corrente.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				corrente.id_aplicacao = rs.getString("ID_APLICACAO");
				corrente.id_exercicio = Global.exercicio;
				corrente.id_regempenho = rs.getInt("ID");
				corrente.id_conta = rs.getInt("ID_CONTA");
				// The fixed history text is set on the account current of each of the three
				// entries, not only on the first one.
				corrente.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				double valor = rs.getDouble("VALOR");
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												rs.getInt("ID"), 
												rs.getString("TIPO"), 
												credor, 
												devedor, 
												valor, 
												"31/12/" + Global.exercicio,
												corrente,
												13, 
												Global.gAcesso.getSgbd());
				
				// atualiza razao credito
				Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio,
										        credor,
										        true, 
										        valor);
				
				// atualiza razao debito
				Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio, 
												devedor, 
												false, 
												valor);
			}
		}
		
		rs.getStatement().close();
	}
	
	/**
	 * Posts the month-13 inscription of non-processed carried-over amounts through
	 * contabilizarEmpenhoDinamico, with five entries per row. It selects EMR commitments of the
	 * exercise whose EMR registers have no liquidation dated in that year. VALOR is the summed
	 * commitment value minus the SER liquidations dated in that year, so 1000 committed with 250
	 * liquidated on SER registers gives 750. DINAMICO_DEV is '3' followed by the first eight
	 * characters of the subelement expense code, and it supplies the debit of the first pair.
	 */
	private static void inscricaoRestosNaoProcessados(EddyConnection transacao) throws SQLException {
		// conta de credito e debito
		// nesta ordem em arrays
		// debito zero usa a conta dinamica (DINAMICO_DEV) do sql
		int[] debito = {0, 292130100, 193130202, 195120000, 292410101};
		int[] credito = {212160202, 292130200, 293130200, 295120100, 292410102};
		
		// sql especificamente par a inscricao de restos nao processados
		String sql = "\nSELECT E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, SUM(E.VALOR) - COALESCE( SUM((SELECT SUM(L.VALOR)\n" +
					 "FROM CONTABIL_LIQUIDACAO L\n" +
					 "INNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
					 "WHERE EE.ID_EMPENHO = E.ID_EMPENHO\n" +
					 "AND EE.ID_EXERCICIO = E.ID_EXERCICIO\n" +
					 "AND EE.ID_ORGAO = E.ID_ORGAO\n" +
					 "AND EE.TIPO_DESPESA IN ('SER')\n" +
					 "AND EE.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio +  
					 ")), 0.00) as VALOR, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, FH.ID_APLICACAO, " +
					 "E.ID_FICHA, null as ID_CONTA, '3' || substring(SE.ID_DESPESA from 1 for 8) as DINAMICO_DEV" +
					 "\nFROM CONTABIL_EMPENHO E" +
					 "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO" +
					 "\nJOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO" +
					 "\nJOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
					 "\nJOIN CONTABIL_DESPESA SE on SE.ID_REGDESPESA = E.ID_SUBELEMENTO" +
					 "\nWHERE O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
					 " AND E.TIPO_DESPESA IN ('EMR')" +
					 "\nAND E.ID_EXERCICIO = " + Global.exercicio +
					 "\nAND (SELECT count(EE.ID_EMPENHO)" +
					 "\nFROM CONTABIL_LIQUIDACAO L" +
					 "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO" +
					 "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO" +
					 "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO" +
					 "\nAND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR')" +
					 "\nAND EE.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + ") = 0" +
					 "\nGROUP BY 1, 2, 4, 5, 6, 7, 8, 9, 10";
		
		contabilizarEmpenhoDinamico(transacao, debito, credito, sql);
	}
	
	/**
	 * Posts two month-14 entries for every EOA commitment of the organ in the exercise, through
	 * contabilizarDespesaAnulada. The first pair debits 292410101 and the second pair credits it,
	 * so for a positive value that account nets to zero across the two entries; for example, 60 is
	 * debited and then 60 credited.
	 */
	private static void despesasAnuladas(EddyConnection transacao) throws SQLException {
		int[] debito = {292410101, 192410101};
		int[] credito = {192410109, 292410101};
		
		// sql dos empenhos anulados (EOA) do exercicio
		String sql = "select E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, E.VALOR," +
					 "E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, " +
					 "'3' || substring(SE.ID_DESPESA from 1 for 8) as DINAMICO_DEV from CONTABIL_EMPENHO E\n" +
					 "left join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n" +
					 "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
					 "left join CONTABIL_DESPESA SE on SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
					 "where E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and E.ID_EXERCICIO = " + Global.exercicio + " and E.TIPO_DESPESA in ('EOA')";
		
		contabilizarDespesaAnulada(transacao, debito, credito, sql);
	}
	
	/**
	 * Moves the exercise's budget revenue into the patrimonial system in month 14. Five queries
	 * each return rows with the plan code to debit in column 1, followed by VALOR, an entry id, a
	 * type and a revenue code. Each row posts two entries: the first debits the column-1 code
	 * against 622330704, and the second debits 522330703 against 611100000 or 611200000. A
	 * negative VALOR swaps the two accounts of that entry and posts the absolute value.
	 */
	private static void transferenciaReceitaOrcamentariaParaSistemaPatrimonial(EddyConnection transacao) throws SQLException {
		// sql's bases para o array de sql's
		
		// sql redutor varia de acordo com a parceria
		String sqlRedutor = "";
		
		String[] debito = {"0", "522330703"};
		String[] credito = {"622330704", "0"};
		
		// The partnership chooses the reducing-revenue query. For inSystem, it keeps rows whose
		// grandparent revenue code starts with '9', minus three excluded codes, and debits '4'
		// plus nine characters of the revenue code. Otherwise it keeps grandparent codes starting
		// with '95' and always debits 495100000.
		if(Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
			sqlRedutor = "select '4' || substring(R.ID_RECEITA from 1 for 9), sum(LR.VALOR) as VALOR, LR.ID_LANCTO, LR.TIPO, substring(R.ID_RECEITA from 1 for 9) as ID_RECEITA from CONTABIL_LANCTO_RECEITA LR\n" +
						 "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and FR.ID_ORGAO = LR.ID_ORGAO and LR.ID_EXERCICIO = FR.ID_EXERCICIO\n" + 
						 "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
						 "inner join CONTABIL_RECEITA R2 on R.ID_PARENTE = R2.ID_REGRECEITA\n" +
						 "inner join CONTABIL_RECEITA R3 on R2.ID_PARENTE = R3.ID_REGRECEITA\n" +
						 "where LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and LR.ID_EXERCICIO = " + Global.exercicio +
						 " and TIPO IN ('REO', 'ROA') and substring(R3.ID_RECEITA from 1 for 1) = '9' \n" +
						 "and substring(R.ID_RECEITA from 1 for 8) not in ('11120431', '24219900', '24229900')\n" +
						 "group by 1, 3, 4, 5";
		} else {
			sqlRedutor = "select '495100000', sum(LR.VALOR) as VALOR, LR.ID_LANCTO, LR.TIPO, substring(R.ID_RECEITA from 1 for 8) as ID_RECEITA from CONTABIL_LANCTO_RECEITA LR\n" +
				 		 "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and FR.ID_ORGAO = LR.ID_ORGAO and LR.ID_EXERCICIO = FR.ID_EXERCICIO\n" + 
						 "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
						 "inner join CONTABIL_RECEITA R2 on R.ID_PARENTE = R2.ID_REGRECEITA\n" +
						 "inner join CONTABIL_RECEITA R3 on R2.ID_PARENTE = R3.ID_REGRECEITA\n" +
						 "where LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and LR.ID_EXERCICIO = " + Global.exercicio +
						 " and TIPO IN ('REO', 'ROA') and substring(R3.ID_RECEITA from 1 for 2) = '95'\n" +
						 "group by 1, 3, 4, 5";
		}
		
		// sql's que sera utilizados
		String[] sqlarray = {

							 // receitas que nao sao redutoras
							 "select '4' || substring(R.ID_RECEITA from 1 for 8), sum(LR.VALOR) as VALOR, LR.ID_LANCTO, LR.TIPO, substring(R.ID_RECEITA from 1 for 8) as ID_RECEITA from CONTABIL_LANCTO_RECEITA LR\n" +
							 "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and FR.ID_ORGAO = LR.ID_ORGAO and LR.ID_EXERCICIO = FR.ID_EXERCICIO\n" + 
							 "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
							 "inner join CONTABIL_RECEITA R2 on R.ID_PARENTE = R2.ID_REGRECEITA\n" +
							 "inner join CONTABIL_RECEITA R3 on R2.ID_PARENTE = R3.ID_REGRECEITA\n" +
							 "where LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and LR.ID_EXERCICIO = " + Global.exercicio +
							 " and TIPO IN ('REO', 'ROA') and substring(R3.ID_RECEITA from 1 for 1) <> '9'\n" +
							 "and substring(R.ID_RECEITA from 1 for 8) not in ('11120431', '24219900', '24229900')\n" +
							 "group by 1, 3, 4, 5",
							 
							 // sql redutor de acordo com a parceria
							 sqlRedutor,
							 
							 // receitas com origem 92
							 "select '492100000', sum(LR.VALOR) as VALOR, LR.ID_LANCTO, LR.TIPO, substring(R.ID_RECEITA from 1 for 8) as ID_RECEITA from CONTABIL_LANCTO_RECEITA LR\n" +
							 "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and FR.ID_ORGAO = LR.ID_ORGAO and LR.ID_EXERCICIO = FR.ID_EXERCICIO\n" + 
							 "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
							 "inner join CONTABIL_RECEITA R2 on R.ID_PARENTE = R2.ID_REGRECEITA\n" +
							 "inner join CONTABIL_RECEITA R3 on R2.ID_PARENTE = R3.ID_REGRECEITA\n" +
							 "where LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and LR.ID_EXERCICIO = " + Global.exercicio +
							 " and TIPO IN ('REO', 'ROA') and substring(R3.ID_RECEITA from 1 for 2) = '92'\n" +
							 "group by 1, 3, 4, 5",
							 
							 // variacoes de receita
							 "select p.ID_PLANO, case v.ID_FICHA when 210 then v.VALOR * -1 else v.VALOR end as VALOR, v.ID_VARIACAO AS ID_LANCTO, 'REO' as TIPO, substring(p.ID_PLANO from 2 for 8) as ID_RECEITA \n" +
							 "from contabil_variacao v\n" +
							 "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = v.ID_REGPLANO\n" +
							 "where v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and v.ID_EXERCICIO = " + Global.exercicio + "\n" +
							 "and v.id_receita is not null and substring(p.id_plano from 1 for 1) = '4'",
							 
							 "select '492100000', case v.ID_FICHA when 210 then v.VALOR else v.VALOR * -1 end as VALOR, v.ID_VARIACAO AS ID_LANCTO, 'REO' as TIPO, substring(p.ID_PLANO from 2 for 8) as ID_RECEITA \n" +
							 "from contabil_variacao v\n" +
							 "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = v.ID_REGPLANO\n" +
							 "where v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and v.ID_EXERCICIO = " + Global.exercicio + "\n" +
							 "and v.id_receita is not null and substring(p.id_plano from 1 for 1) = '4'",
		};
		
		// para cada sql
		for(String sql : sqlarray) {			
			// Each query gets its own statement, closed after all its rows are posted, before the
			// next query runs.
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			// para cada receita retornada
			
			while(rs.next()) {
				// debito and credito are shared across rows and queries. Slot 0 of debito and slot
				// 1 of credito are overwritten for each row before use, while credito[0] and
				// debito[1] keep their fixed codes throughout.
				for(int i = 0; i < credito.length; i++) {
					
					if(i == 0) {
						debito[i] = rs.getString(1);	
					} else
					if(i == 1) {
						// Example: a column-1 code beginning with '42' credits 611200000. Any
						// other code, including the fixed 495100000 and 492100000, credits
						// 611100000.
						if(rs.getString(1).substring(0, 2).equals("42")) {
							credito[i] = "611200000";
						} else {
							credito[i] = "611100000";
						}
					}
					
					// obtem id's planos e contas de acordo com dados do banco
					int credor  = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);
					
					// se o sql de plano de contas nao trouxe nada
					if(credor == -1) {
						throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
					}
					
					if(devedor == -1) {
						throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
					}
					
					// The two variation queries give the same variation opposite signs. The first
					// negates the value only for ficha 210 and the second negates it for every
					// other ficha. After the swap below, each variation posts once against its own
					// plan code and once against 492100000, in opposite directions.
					double valor = rs.getDouble("VALOR");
					
					// inverte lancamento para o caso de resultado negativo
					if(valor < 0) {
						// Example: VALOR -40 with pair (debit X, credit 622330704) posts debit
						// 622330704, credit X, value 40.
						valor *= -1;
						int tmp = credor;
						credor = devedor;
						devedor = tmp;
					}
					
					LanctoEscriturar contacorrente = new LanctoEscriturar();
					// Only the revenue code goes into the account current here. Column 5 is eight
					// or nine characters of the revenue code, or, for variations, characters 2 to
					// 9 of the plan code.
					contacorrente.id_receita = rs.getString(5);
					
					// contabiliza lancamento efetivamente no diario
					Contabilizacao.processarDiario(transacao, 
											Global.Orgao.id, 
											Global.exercicio, 
											rs.getInt("ID_LANCTO"), 
											rs.getString("TIPO"), 
											credor, 
											devedor, 
											valor,
											"31/12/" + Global.exercicio,
											contacorrente,
											14,
											Global.gAcesso.getSgbd());
					
					// atualiza razao creditar
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio,
										    credor,
										    true,
										    valor);
					
					// atualiza razao debita
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio, 
											devedor, 
											false, 
											valor);
				}
			}
			
			rs.getStatement().close();			
		}
	}
	
	/**
	 * Moves the exercise's EMO and EOA commitment values into the patrimonial system in month 14,
	 * grouped by '3' plus the subelement expense code. Each group posts two entries with entry id
	 * -1, type DSP and no account current. The first debits 522330704 and credits the plan account
	 * named by the group code. The second debits 511100000 or 511200000 and credits 622330703.
	 */
	private static void transferenciaDespesaOrcamentariaParaSistemaPatrimonial(EddyConnection transacao) throws SQLException {
		// contas de credito e debito para orcamentario patrimonial
		// para os empenhos do exercicio agrupados por despesa
		int[] debito = {522330704, 0};
		int[] credito = {0, 622330703};
				
		// EOA rows are summed with EMO rows in the same group. If a group total comes out
		// negative, both of its entries are posted with the sides swapped and the absolute value.
		String sql = "select '3' || D.ID_DESPESA, sum(E.VALOR) as VALOR from CONTABIL_EMPENHO E\n" +
					"inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
					"where E.ID_ORGAO = "  + Util.quotarStr(Global.Orgao.id) + " and E.ID_EXERCICIO = " + Global.exercicio + " and E.TIPO_DESPESA IN " + "('EMO', 'EOA')\n" +
					"group by 1";
				
		System.out.println(sql);
		
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		while(rs.next()) {
			for(int i = 0; i < credito.length; i++) {
				
				if(i == 0) {
					// The group code is parsed as an int before the lookup. A code with a
					// non-digit, or a number above 2147483647, makes the parse throw
					// NumberFormatException.
					credito[i] = new Integer(rs.getString(1));	
				} else
				if(i == 1) {
					// Example: a group code beginning with '32' debits 511200000 in the second
					// entry; every other code debits 511100000.
					if(rs.getString(1).substring(0, 2).equals("32")) {
						debito[i] = 511200000;
					} else {
						debito[i] = 511100000;
					}					
				}
				
				// obtem id's planos e contas de acordo com dados do banco
				int credor  = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
				}
				
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
				}
				
				double valor = rs.getDouble("VALOR");			
				
				if(valor < 0) {
					valor *= -1;
					int tmp = devedor;
					devedor = credor;
					credor = tmp;
				}
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
										Global.Orgao.id, 
										Global.exercicio, 
										-1, // nao tem ID
										"DSP", 
										credor, 
										devedor, 
										valor, 
										"31/12/" + Global.exercicio, 
										null,
										14,
							    		Global.gAcesso.getSgbd());
				
				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										credor, 
										true, 
										valor);
				
				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										devedor, 
										false, 
										valor);
			}
		}
		
		rs.getStatement().close();
	}
	
	/**
	 * Closes the advance controls in month 13 in two passes through contabilizarEmpenho, one per
	 * single-pair array set. Used advances debit 299100000 against 199110602, and unused ones
	 * debit 299100000 against 199110603. Rows carry the commitment's own TIPO_DESPESA, so the SER
	 * and EMR skips in contabilizarEmpenho apply only to advances of those types.
	 */
	private static void encerramentoControleAdiantamento(EddyConnection transacao) throws SQLException {
		// arrays de utilizado
		int[] debito_utilizado = {299100000};	
		int[] credito_utilizado = {199110602};
		
		// arrays de nao utilizado
		int[] debito_nao_utilizado = {299100000};
		int[] credito_nao_utilizado = {199110603};		
		
		// adiantamentos com pagamentos e termino no exercicio
		String where = " WHERE (SELECT coalesce(sum(PG.VALOR),0) FROM CONTABIL_PAGAMENTO PG " +
									"INNER JOIN CONTABIL_EMPENHO EA ON EA.ID_REGEMPENHO = PG.ID_REGEMPENHO " +
									"WHERE EA.ID_EMPENHO = E.ID_EMPENHO AND EA.ID_ORGAO = E.ID_ORGAO " +
									"AND EA.ID_EXERCICIO = E.ID_EXERCICIO " +
									") > 0" +
							" AND EXTRACT(YEAR FROM A.DT_TERMINO) =  " +  Global.exercicio +  " and " +
							"E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " + "A.ID_EXERCICIO = " + Global.exercicio; 
			
		// First pass: advances of the organ that end in the exercise and whose commitment payments
		// sum above zero. VALOR adds the non-annulled and the annulled payment sums of the
		// commitment's EMO, SEO, SOA and EOA registers. For example, 1000 paid with annulled
		// payments summing -200 gives 800.
		String sql = 
					"select E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, '3' || substring(SE.ID_DESPESA from 1 for 8) as DINAMICO_DEV, (select coalesce(sum(PA.VALOR),0) from CONTABIL_PAGAMENTO PA\n" +
					"inner join CONTABIL_EMPENHO EE on EE.ID_REGEMPENHO = PA.ID_REGEMPENHO\n" +
					"where PA.ANULACAO = 'N' and EE.TIPO_DESPESA in ('EMO', 'SEO', 'SOA', 'EOA')\n" +
					"and EE.ID_EMPENHO = E.ID_EMPENHO and EE.ID_EXERCICIO = E.ID_EXERCICIO and EE.ID_ORGAO = E.ID_ORGAO) +\n" +
					"(select coalesce(sum(PA.VALOR),0) from CONTABIL_PAGAMENTO PA\n" +
					"inner join CONTABIL_EMPENHO EE on EE.ID_REGEMPENHO = PA.ID_REGEMPENHO\n" +
					"where PA.ANULACAO = 'S' and EE.TIPO_DESPESA in ('EMO', 'SEO', 'SOA', 'EOA')\n" +
					"and EE.ID_EMPENHO = E.ID_EMPENHO and EE.ID_EXERCICIO = E.ID_EXERCICIO and EE.ID_ORGAO = E.ID_ORGAO)  AS VALOR\n" +
					"FROM CONTABIL_ADIANTAMENTO A\n" +
					"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = A.ID_REGEMPENHO\n" +
					"INNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = E.ID_FICHA AND F.ID_EXERCICIO = E.ID_EXERCICIO AND F.ID_ORGAO = E.ID_ORGAO\n" +
					"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
					"INNER JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + where;
		
		contabilizarEmpenho(transacao, debito_utilizado, credito_utilizado, sql);
		
		// arrays para contabilizar nao utilizados =======================================
		 where = " where E.ADIANTAMENTO = 'S'\n" +
						  						  "and E.TIPO_DESPESA = 'EMO'" +
						  						  "\nand E.ID_EXERCICIO = " + " " + Global.exercicio + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +" and " +
						  						  "(SELECT coalesce(sum(PG.VALOR),0) FROM CONTABIL_PAGAMENTO PG " +
						  						  "INNER JOIN CONTABIL_EMPENHO EA ON EA.ID_REGEMPENHO = PG.ID_REGEMPENHO " +
						  						  "WHERE EA.ID_EMPENHO = E.ID_EMPENHO " +
						  						  "and EA.ID_ORGAO = E.ID_ORGAO " +
						  						  "and EA.ID_EXERCICIO = E.ID_EXERCICIO AND PG.ANULACAO = 'S'\n" +
						  						  "and EA.TIPO_DESPESA in ('EMO', 'SEO', 'SOA', 'EOA')) < 0";
		
		// sql para adiantamentos nao utilizados
		sql =	"select E.ID_REGEMPENHO as ID, E.TIPO_DESPESA as TIPO, E.ID_EXERCICIO, D.ID_DESPESA, E.ID_FORNECEDOR, F.ID_APLICACAO, E.ID_FICHA, null as ID_CONTA, '3' || substring(SE.ID_DESPESA from 1 for 8) as DINAMICO_DEV, (select coalesce(sum(PA.VALOR),0) from CONTABIL_PAGAMENTO PA\n" +
				"inner join CONTABIL_EMPENHO EE on EE.ID_REGEMPENHO = PA.ID_REGEMPENHO\n" +
				"where PA.ANULACAO = 'S' and EE.TIPO_DESPESA in ('EMO', 'SEO', 'SOA', 'EOA')\n" +
				"and EE.ID_EMPENHO = E.ID_EMPENHO and EE.ID_EXERCICIO = E.ID_EXERCICIO and EE.ID_ORGAO = E.ID_ORGAO) * -1 AS VALOR\n" +
				"FROM CONTABIL_EMPENHO E\n" +
				"INNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = E.ID_FICHA AND F.ID_EXERCICIO = E.ID_EXERCICIO AND F.ID_ORGAO = E.ID_ORGAO\n" +
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n" +
				"INNER JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + where;
		
		// Second pass: EMO commitments flagged as advance whose annulled payments sum below zero.
		// VALOR is that sum negated, so -200 annulled posts 200 to the unused control pair.
		contabilizarEmpenho(transacao, debito_nao_utilizado, credito_nao_utilizado, sql);
		
	}
	
	/**
	 * Entry point for month 13. The control, inscription, advance, agreement and
	 * compensated-account steps run first, in this order, and the cleanup below runs only after
	 * all of them have posted. Any SQLException stops the sequence and propagates to the caller,
	 * and every step uses the single connection passed in.
	 */
	static void contabilizarMesTreze(EddyConnection transacao) throws SQLException {
		controleRestoPrefeitura(transacao);
		inscricaoRestosProcessados(transacao);
		inscricaoRestosNaoProcessados(transacao);
		
		encerramentoControleAdiantamento(transacao);
		encerramentoConvenio(transacao);
		
		// encerramentoCompensado13 reads balances through month 13, so it runs after the other
		// month-13 steps, whose postings its queries can then include.
		encerramentoCompensado13(transacao);
		
		// remove do razao e do diario do mes 13 as contas com saldo zerado
		// no mes 13 e sem saldo nos meses anteriores
		Set<String> contasRemover = new HashSet<String>();
		// An account qualifies when its month-13 credits minus debits are zero and its net over
		// earlier months is zero as well; for example, 200 credited and 200 debited in month 13 on
		// an account with no earlier balance. The correlated subquery is repeated for each
		// month-13 ledger row before summing. An earlier balance of 50 across two such rows
		// therefore sums to 100, which still keeps the account.
		String sql = "select p.id_plano from CONTABIL_RAZAO r\n" +
					 "inner join contabil_plano_conta p on p.id_regplano = r.id_regplano\n" +
					 "where r.mes = 13 and r.id_exercicio = " + Global.exercicio + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
					 "group by 1\n" +
					 "having coalesce(sum((select sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO RR where \n" +
					 "RR.ID_ORGAO = r.ID_ORGAO and RR.ID_EXERCICIO = r.ID_EXERCICIO and \n" +
					 "RR.ID_REGPLANO = r.ID_REGPLANO and RR.MES < r.mes)), 0) = 0 and sum(vl_credito) - sum(vl_debito) = 0\n";

		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		while(rs.next()) {
			// The Set keeps each account code once, although the grouped query already returns
			// each code only once.
			contasRemover.add(rs.getString(1));
		}
		
		rs.getStatement().close();
		
		// Deletion is by plan code rather than plan id. Every month-13 ledger row of that code,
		// and every month-13 journal entry with it on either side, is removed for the organ and
		// exercise, including entries whose other side is a different account.
		for(String c : contasRemover) {
			// remove razao
			sql = "delete from CONTABIL_RAZAO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
		          "(select ID_PLANO from " +
		          "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_REGPLANO) = " + Util.quotarStr(c);
			
			// One statement serves both deletes for this account and is closed before the next
			// account.
			Statement s = transacao.createEddyStatement();
			s.executeUpdate(sql);
			
			// remove diario
			sql = "delete from CONTABIL_DIARIO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
		          "((select ID_PLANO from " +
		          "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_CREDORA) = " + Util.quotarStr(c) + 
		          " or (select ID_PLANO from " +
		          "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_DEVEDORA) = " + Util.quotarStr(c) + ")";
			
			s.executeUpdate(sql);
			
			s.close();
		}
	}
	
	/* *************************************** MES 14 *************************************** */
	
    private static void encerramentoCompensado14(EddyConnection transacao) throws SQLException {	
		// arrays para casos que debitam as mesma contas
		int[] debitar  = {193110104, 293110310,  193110332, 293120100, 293120100,293130101,293130102,193130109,293110101,293110101,293110101,293110101,293110320,293110109,293110101,293110102,293110102,293110320,293110211,293110211,293110310,293110102,  292130100};
		// Pairs are positional: debitar[i] closes against creditar[i], and both arrays hold the
		// same number of codes. Several codes appear in more than one pair, so a later pair's
		// balance query reads the ledger after any earlier pairs in this loop have posted.
		int[] creditar = {193110102, 193110331, 293110310, 193120101, 193120102,193130101,193130102,293130109,193110102,193110104,193110210,193110220,193110332,293110101,293110109,293110109,193110104,193110331,193110220,193110210,293110320,293110109, 192110000};
		
		for(int i = 0; i < debitar.length; i++) {
			// These locals are reused. After a posting they hold plan ids instead of codes, but
			// they are reset from the arrays at the top of every iteration.
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			
			if(conta_creditar == 193110210) {
				
				System.out.println();
				
			}
			
			// Reads the credit account's totals through month 14 together with its nature.
			// Grouping gives one row per plan id, and only the first row is used.
			String sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
		      			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
		      			  "where P.ID_PLANO = '" + conta_creditar + "'\n" +
		      			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
		      			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
		      			  "group by P.ID_REGPLANO, P.NATUREZA";
		
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			
			double vl_saldo_credito = 0;
			
			// saldo conta credora
			if(rs.next()) {
				// The balance follows the account's nature: for 'D' it is debits minus credits,
				// otherwise credits minus debits. For example, debits 1000 and credits 400 give
				// 600 for a 'D' account and -600 for any other nature. With no row, the balance
				// stays 0.
				if(rs.getString(4).equals("D")) {
					vl_saldo_credito = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_saldo_credito = rs.getDouble(3) - rs.getDouble(2);
				}
			}
			
			rs.getStatement().close();
			
			
			sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
      			   "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
      			   "where P.ID_PLANO = '" + conta_debitar + "'\n" +
      			   "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
      			   "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
      			   "group by P.ID_REGPLANO, P.NATUREZA";
			
			rs = transacao.createEddyStatement().executeQuery(sql);
			
			// se nao houver saldo na conta devedora tenta somente a credora
			if(rs.next()) {
				// saldo resultado
				double vl_resultado = 0, vl_saldo_debito = 0;
				
				if(rs.getString(4).equals("D")) {
					vl_saldo_debito = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_saldo_debito = rs.getDouble(3) - rs.getDouble(2);
				}
				
				// nao encerra contas especiais zeradas,
				// exceto as devedoras quando a credora for 193110210 ou 193110220
				if((conta_creditar == 193110331 && vl_saldo_credito == 0 ||
				    conta_creditar == 193110332 && vl_saldo_credito == 0) || 
				   ((conta_debitar == 293110101 && vl_saldo_debito == 0 ||
					 conta_debitar == 293110211 && vl_saldo_debito == 0 ||
					 conta_debitar == 293110212 && vl_saldo_debito == 0) && 
					!(conta_creditar == 193110210 || conta_creditar == 193110220))
				){
					// Pairs skipped here: a credit of 193110331 or 193110332 with zero balance, or
					// a debit of 293110101, 293110211 or 293110212 with zero balance unless the
					// credit is 193110210 or 193110220. In that exception the smaller balance can
					// still be negative. For example, a credit balance of -40 against a debit
					// balance of 0 gives -40, which posts 40 with the sides swapped.
					rs.getStatement().close();
					
				} else {
					// deve ter menor saldo para equalizar o encerramento
					// dai deixa com menor valor
					if(Math.min(vl_saldo_credito, vl_saldo_debito) == 0) {
						// Closing here when either balance is zero does not end the step; the
						// smaller balance chosen below can still be negative and be posted.
						rs.getStatement().close();
					}
					
					// The smaller balance is the amount posted; for example, a credit balance of
					// 500 and a debit balance of 300 post 300.
					if(vl_saldo_credito < vl_saldo_debito) {
						vl_resultado = vl_saldo_credito;
					} else {
						vl_resultado = vl_saldo_debito;
					}
					
					// saldo nao pode ser zero
					if(vl_resultado != 0) {
						// identifica contas
						String tmp = String.valueOf(conta_debitar);
						// Codes become plan ids here, and a missing plan stops the whole closing
						// with a RuntimeException naming the code.
						conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_debitar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						tmp = String.valueOf(conta_creditar);
						conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_creditar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						int devedor, credor;
						
						// inverte devedora e credora
						// para corrigir caso de saldo negativo
						if(vl_resultado < 0) {
							devedor = conta_creditar;
							credor = conta_debitar;
						} else {
							devedor = conta_debitar;
							credor = conta_creditar;
						}
						
						// corrige negativo no saldo creditorial
						vl_resultado *= (vl_resultado < 0 ? -1 : 1);
						
						// contabiliza lancamento efetivamente no diario
						Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												-1, // nao tem ID
												"GEN", 
												credor, 
												devedor, 
												vl_resultado, 
												"31/12/" + Global.exercicio, 
												null,
												14, 
												Global.gAcesso.getSgbd());
						
						// atualiza razao creditar
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												14, 
												Global.exercicio,
										        credor,
										        true, 
										        vl_resultado);
						
						// atualiza razao debita
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												14, 
												Global.exercicio, 
												devedor, 
												false, 
												vl_resultado);
						
						rs.getStatement().close();
					}
				}
			} else if(!(conta_debitar == 193110331 || conta_debitar == 193110332 || conta_debitar == 293110101 || conta_debitar == 293110211 || conta_debitar == 293110212)) {
				// Reached when the debit account has no ledger rows through month 14 and is not
				// one of the listed special codes. The credit account is then queried again.
				rs.getStatement().close();
				
				sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
				       "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
				       "where P.ID_PLANO = '" + conta_creditar + "'\n" +
				       "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
				       "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
				       "group by P.ID_REGPLANO, P.NATUREZA";
				
				rs = transacao.createEddyStatement().executeQuery(sql);
				
				if(rs.next()) {
					// saldo resultado
					double vl_resultado = 0, vl_saldo_debito = 0;
					
					// This rereads the credit account, so vl_saldo_debito holds the same balance
					// as vl_saldo_credito, and the smaller of the two is that balance itself. For
					// example, a balance of 250 posts 250 from the debit code to the credit code.
					if(rs.getString(4).equals("D")) {
						vl_saldo_debito = rs.getDouble(2) - rs.getDouble(3);
					} else {
						vl_saldo_debito = rs.getDouble(3) - rs.getDouble(2);
					}
					
					// deve ter menor saldo para equalizar o encerramento
					// dai deixa com menor valor
					if(vl_saldo_credito < vl_saldo_debito) {
						vl_resultado = vl_saldo_credito;
					} else {
						vl_resultado = vl_saldo_debito;
					}
					
					// saldo nao pode ser zero
					if(vl_resultado != 0) {
						// identifica contas
						String tmp = String.valueOf(conta_debitar);
						conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_debitar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						tmp = String.valueOf(conta_creditar);
						conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_creditar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						int devedor, credor;
						
						// inverte devedora e credora
						// para corrigir caso de saldo negativo
						if(vl_resultado >= 0) {
							// Here the test is >= 0 rather than < 0, but a zero result never
							// reaches this point, so the outcome matches the branch above.
							devedor = conta_debitar;
							credor = conta_creditar;
						} else {
							devedor = conta_creditar;
							credor = conta_debitar;
						}
						
						// corrige negativo no saldo creditorial
						vl_resultado *= (vl_resultado < 0 ? -1 : 1);
						
						// contabiliza lancamento efetivamente no diario
						Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												-1, // nao tem ID
												"GEN", 
												credor, 
												devedor, 
												vl_resultado, 
												"31/12/" + Global.exercicio, 
												null,
												14, 
												Global.gAcesso.getSgbd());
						
						// atualiza razao creditar
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												14, 
												Global.exercicio,
										        credor,
										        true, 
										        vl_resultado);
						
						// atualiza razao debita
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												14, 
												Global.exercicio, 
												devedor, 
												false, 
												vl_resultado);
						
						rs.getStatement().close();
					}
				}
			}
		}
    }
    
    /**
     * For each pair, reposts the journal entries of months up to 12, other than GEN entries, that
     * used the credit code on either side. The posting goes through
     * Contabilizacao.processarFechamentoPagtoResto in month 13 with event FRP. Entries that
     * debited the code are passed with (conta_creditar, conta_debitar), and entries that credited
     * it with (conta_debitar, conta_creditar). Each new entry copies the original's value, ids,
     * contract, ficha, account, resource, aplicacao, revenue and agreement.
     */
    private static void encerramentoPagtoResto13(EddyConnection transacao) throws SQLException {
    	// conta a zerar em debito	
		String[] debitar  = {"295120100", "295110200", "295120200", "295110200"};
		// Both arrays hold four codes, and 295110200 is the debit code of two of the pairs.
		String[] creditar = {"195200200", "195200100", "195910000", "195920000"};
		
		for(int i = 0; i < debitar.length; i++) {
			String conta_debitar = debitar[i];
			String conta_creditar = creditar[i];
			
			// lancamentos ate o mes 12 que debitaram a conta
			String sql =	"select d.*\n" + 
							"from CONTABIL_DIARIO D\n" + 
							"left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" +
							"left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" +
							"where D.TIPO <> 'GEN'\n" + 
							"and D.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_creditar) + "\n" +
							"and D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 
							"and D.ID_EXERCICIO = " + Global.exercicio;
			
			// Selects whole journal rows (d.*) of the organ and exercise, so every column name
			// read below must exist in CONTABIL_DIARIO.
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			// seta todos os encerramentos de fechamento
			while(qry.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				
				// seta evento
				lancto.tipo_evento = "FRP";
				lancto.evento = "FRP";
				lancto.data = "31/12/" + Global.exercicio;
				// The new entry keeps the original's ID_LANCTO, VALOR and exercise. Its date is
				// always 31/12 of the closing exercise and its organ is the current one.
				lancto.id_lancto = qry.getInt("ID_LANCTO");
				lancto.valor = qry.getDouble("VALOR");
				lancto.id_exercicio = qry.getInt("ID_EXERCICIO");
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = qry.getInt("ID_FORNECEDOR");
				lancto.id_contrato = qry.getString("ID_CONTRATO");
				lancto.id_regempenho = qry.getInt("ID_REGEMPENHO");
				lancto.id_exercicio_ficha = qry.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = qry.getInt("ID_FICHA");
				lancto.id_conta = qry.getInt("ID_CONTA");
				lancto.id_orgao_conta = Global.Orgao.id;
				lancto.id_recurso = qry.getString("ID_RECURSO");
				lancto.id_aplicacao = qry.getString("ID_APLICACAO");
				lancto.id_receita = qry.getString("ID_RECEITA");
				lancto.id_convenio = qry.getString("ID_CONVENIO");
				// contabiliza
				Contabilizacao.processarFechamentoPagtoResto(transacao, lancto, Global.exercicio, Global.Orgao.id, conta_creditar, conta_debitar, 13, Global.gAcesso.getSgbd());
			}

			qry.getStatement().close();
			
			// Second query: the same filter, but matching the credit side of the journal entry.
			sql =	"select d.*\n" + 
			"from CONTABIL_DIARIO D\n" + 
			"left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" +
			"left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" +
			"where D.TIPO <> 'GEN'\n" + 
			"and D.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_creditar) + "\n" +
			"and D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 
			"and D.ID_EXERCICIO = " + Global.exercicio;

			qry = transacao.createEddyStatement().executeQuery(sql);
			
			// seta todos os encerramentos de fechamento
			while(qry.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				
				// seta evento
				lancto.tipo_evento = "FRP";
				lancto.evento = "FRP";
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_lancto = qry.getInt("ID_LANCTO");
				lancto.valor = qry.getDouble("VALOR");
				lancto.id_exercicio = qry.getInt("ID_EXERCICIO");
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = qry.getInt("ID_FORNECEDOR");
				lancto.id_contrato = qry.getString("ID_CONTRATO");
				lancto.id_regempenho = qry.getInt("ID_REGEMPENHO");
				lancto.id_exercicio_ficha = qry.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = qry.getInt("ID_FICHA");
				lancto.id_conta = qry.getInt("ID_CONTA");
				lancto.id_orgao_conta = Global.Orgao.id;
				lancto.id_recurso = qry.getString("ID_RECURSO");
				lancto.id_aplicacao = qry.getString("ID_APLICACAO");
				lancto.id_receita = qry.getString("ID_RECEITA");
				lancto.id_convenio = qry.getString("ID_CONVENIO");
				// contabiliza
				Contabilizacao.processarFechamentoPagtoResto(transacao, lancto, Global.exercicio, Global.Orgao.id, conta_debitar, conta_creditar, 13, Global.gAcesso.getSgbd());
			}
			
			qry.getStatement().close();
		}
    }
    
    /**
     * Uses the same two-query scheme as encerramentoPagtoResto13 for the single pair (292120500,
     * 192110000). Here entries are matched on the debit code, posted in month 14 with event M14,
     * and ID_DESPESA is also copied into the new entry.
     */
    private static void encerramento295120500(EddyConnection transacao) throws SQLException {
    	// conta a zerar em debito	
		String[] debitar  = {"292120500"};
		String[] creditar = {"192110000"};
		
		for(int i = 0; i < debitar.length; i++) {
			String conta_debitar = debitar[i];
			String conta_creditar = creditar[i];
			
			// lancamentos ate o mes 12 que debitaram a conta
			String sql =	"select d.*\n" + 
							"from CONTABIL_DIARIO D\n" + 
							"left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" +
							"left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" +
							"where D.TIPO <> 'GEN'\n" + 
							"and D.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" +
							"and D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 
							"and D.ID_EXERCICIO = " + Global.exercicio;
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			// seta todos os encerramentos de fechamento
			while(qry.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				
				// seta evento
				lancto.tipo_evento = "M14";
				lancto.evento = "M14";
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_lancto = qry.getInt("ID_LANCTO");
				lancto.valor = qry.getDouble("VALOR");
				lancto.id_exercicio = qry.getInt("ID_EXERCICIO");
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = qry.getInt("ID_FORNECEDOR");
				lancto.id_contrato = qry.getString("ID_CONTRATO");
				lancto.id_regempenho = qry.getInt("ID_REGEMPENHO");
				lancto.id_exercicio_ficha = qry.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = qry.getInt("ID_FICHA");
				lancto.id_conta = qry.getInt("ID_CONTA");
				lancto.id_orgao_conta = Global.Orgao.id;
				lancto.id_recurso = qry.getString("ID_RECURSO");
				lancto.id_aplicacao = qry.getString("ID_APLICACAO");
				lancto.id_receita = qry.getString("ID_RECEITA");
				lancto.id_convenio = qry.getString("ID_CONVENIO");
				// Only this method copies ID_DESPESA; encerramentoPagtoResto13 leaves it unset.
				lancto.id_despesa = qry.getString("ID_DESPESA");
				// contabiliza
				Contabilizacao.processarFechamentoPagtoResto(transacao, lancto, Global.exercicio, Global.Orgao.id, conta_debitar, conta_creditar, 14, Global.gAcesso.getSgbd());
			}
			
			qry.getStatement().close();
			
			sql =	"select d.*\n" + 
			"from CONTABIL_DIARIO D\n" + 
			"left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" +
			"left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" +
			"where D.TIPO <> 'GEN'\n" + 
			"and D.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" +
			"and D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 
			"and D.ID_EXERCICIO = " + Global.exercicio;

			qry = transacao.createEddyStatement().executeQuery(sql);
			
			// seta todos os encerramentos de fechamento
			while(qry.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				
				// seta evento
				lancto.tipo_evento = "M14";
				lancto.evento = "M14";
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_lancto = qry.getInt("ID_LANCTO");
				lancto.valor = qry.getDouble("VALOR");
				lancto.id_exercicio = qry.getInt("ID_EXERCICIO");
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = qry.getInt("ID_FORNECEDOR");
				lancto.id_contrato = qry.getString("ID_CONTRATO");
				lancto.id_regempenho = qry.getInt("ID_REGEMPENHO");
				lancto.id_exercicio_ficha = qry.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = qry.getInt("ID_FICHA");
				lancto.id_conta = qry.getInt("ID_CONTA");
				lancto.id_orgao_conta = Global.Orgao.id;
				lancto.id_recurso = qry.getString("ID_RECURSO");
				lancto.id_aplicacao = qry.getString("ID_APLICACAO");
				lancto.id_receita = qry.getString("ID_RECEITA");
				lancto.id_convenio = qry.getString("ID_CONVENIO");
				lancto.id_despesa = qry.getString("ID_DESPESA");
				// contabiliza
				Contabilizacao.processarFechamentoPagtoResto(transacao, lancto, Global.exercicio, Global.Orgao.id, conta_creditar, conta_debitar, 14, Global.gAcesso.getSgbd());
			}
			
			qry.getStatement().close();
		}
    }
    
	/**
	 * Month-13 counterpart of encerramentoCompensado14 for the compensated control pairs: balances
	 * are read through month 13 and entries are posted as GEN in month 13. Its skip rule has no
	 * exception for 193110210 or 193110220. None of the special codes in that rule appear in its
	 * own arrays, so here it never skips a pair.
	 */
	private static void encerramentoCompensado13(EddyConnection transacao) throws SQLException {
		// arrays para casos que debitam as mesma contas
		int[] debitar  = {299600000, 299600000, 299600000, 299600000, 299100000, 299100000,293130200,293130200,293130200,293130200,296010000,296010000};
		// Twelve pairs. 299600000, 299100000, 293130200 and 296010000 are each the debit side of
		// several pairs.
		int[] creditar = {199610300, 199610400, 199620300, 199620400, 199110602, 199110603,193130203,193130204,193130205,193130207,196010101,196010102};
		
		for(int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			
			
			if(conta_debitar == 293130102) {
				
				System.out.println();
				
			}			
			
			
			String sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
		      			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
		      			  "where P.ID_PLANO = '" + conta_creditar + "'\n" +
		      			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n" +
		      			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
		      			  "group by P.ID_REGPLANO, P.NATUREZA";
		
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			
			// Stays 0 when the credit account has no ledger rows through month 13.
			double vl_saldo_credito = 0;
			
			// saldo conta credora
			if(rs.next()) {
				if(rs.getString(4).equals("D")) {
					vl_saldo_credito = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_saldo_credito = rs.getDouble(3) - rs.getDouble(2);
				}
			}
			
			rs.getStatement().close();
			
			
			sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
      			   "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
      			   "where P.ID_PLANO = '" + conta_debitar + "'\n" +
      			   "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n" +
      			   "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
      			   "group by P.ID_REGPLANO, P.NATUREZA";
			
			rs = transacao.createEddyStatement().executeQuery(sql);
			
			// se nao houver saldo na conta devedora tenta somente a credora
			if(rs.next()) {
				// saldo resultado
				double vl_resultado = 0, vl_saldo_debito = 0;
				
				if(rs.getString(4).equals("D")) {
					vl_saldo_debito = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_saldo_debito = rs.getDouble(3) - rs.getDouble(2);
				}
				
				// nao encerra contas especiais zeradas
				if((conta_creditar == 193110331 && vl_saldo_credito == 0 ||
				    conta_creditar == 193110332 && vl_saldo_credito == 0) || 
				   (conta_debitar == 293110101 && vl_saldo_debito == 0 ||
				    conta_debitar == 293110211 && vl_saldo_debito == 0 ||
				    conta_debitar == 293110212 && vl_saldo_debito == 0)
				){
					
				} else {
					// deve ter menor saldo para equalizar o encerramento
					// dai deixa com menor valor
					if(vl_saldo_credito < vl_saldo_debito) {
						// Example: a credit balance of 120 and a debit balance of 90 post 90 from
						// the debit code to the credit code. A credit balance of -30 against 90
						// posts 30 the other way.
						vl_resultado = vl_saldo_credito;
					} else {
						vl_resultado = vl_saldo_debito;
					}
					
					// saldo nao pode ser zero
					if(vl_resultado != 0) {
						// identifica contas
						String tmp = String.valueOf(conta_debitar);
						conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_debitar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						tmp = String.valueOf(conta_creditar);
						conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_creditar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						int devedor, credor;
						
						// inverte devedora e credora
						// para corrigir caso de saldo negativo
						if(vl_resultado < 0) {
							devedor = conta_creditar;
							credor = conta_debitar;
						} else {
							devedor = conta_debitar;
							credor = conta_creditar;
						}
						
						// corrige negativo no saldo creditorial
						vl_resultado *= (vl_resultado < 0 ? -1 : 1);
						
						// contabiliza lancamento efetivamente no diario
						Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												-1, // nao tem ID
												"GEN", 
												credor, 
												devedor, 
												vl_resultado, 
												"31/12/" + Global.exercicio, 
												null,
												13, 
												Global.gAcesso.getSgbd());
						
						// atualiza razao creditar
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio,
										        credor,
										        true, 
										        vl_resultado);
						
						// atualiza razao debita
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio, 
												devedor, 
												false, 
												vl_resultado);
						
						rs.getStatement().close();
					}
				}
			} else if(!(conta_debitar == 193110331 || conta_debitar == 193110332 || conta_debitar == 293110101 || conta_debitar == 293110211 || conta_debitar == 293110212)) {
				// None of this method's debit codes are in the listed set, so this fallback runs
				// whenever a debit account has no rows through month 13. It posts the credit
				// account's own balance, as in encerramentoCompensado14.
				rs.getStatement().close();
				
				sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
				       "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
				       "where P.ID_PLANO = '" + conta_creditar + "'\n" +
				       "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n" +
				       "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
				       "group by P.ID_REGPLANO, P.NATUREZA";
				
				rs = transacao.createEddyStatement().executeQuery(sql);
				
				if(rs.next()) {
					// saldo resultado
					double vl_resultado = 0, vl_saldo_debito = 0;
					
					if(rs.getString(4).equals("D")) {
						vl_saldo_debito = rs.getDouble(2) - rs.getDouble(3);
					} else {
						vl_saldo_debito = rs.getDouble(3) - rs.getDouble(2);
					}
					
					// deve ter menor saldo para equalizar o encerramento
					// dai deixa com menor valor
					if(vl_saldo_credito < vl_saldo_debito) {
						vl_resultado = vl_saldo_credito;
					} else {
						vl_resultado = vl_saldo_debito;
					}
					
					// saldo nao pode ser zero
					if(vl_resultado != 0) {
						// identifica contas
						String tmp = String.valueOf(conta_debitar);
						conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_debitar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						tmp = String.valueOf(conta_creditar);
						conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
						
						// se o sql de plano de contas nao trouxe nada
						if(conta_creditar == -1) {
							throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
						}
						
						int devedor, credor;
						
						// inverte devedora e credora
						// para corrigir caso de saldo negativo
						if(vl_resultado >= 0) {
							devedor = conta_debitar;
							credor = conta_creditar;
						} else {
							devedor = conta_creditar;
							credor = conta_debitar;
						}
						
						// corrige negativo no saldo creditorial
						vl_resultado *= (vl_resultado < 0 ? -1 : 1);
						
						// contabiliza lancamento efetivamente no diario
						Contabilizacao.processarDiario(transacao, 
												Global.Orgao.id, 
												Global.exercicio, 
												-1, // nao tem ID
												"GEN", 
												credor, 
												devedor, 
												vl_resultado, 
												"31/12/" + Global.exercicio, 
												null,
												13, 
												Global.gAcesso.getSgbd());
						
						// atualiza razao creditar
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio,
										        credor,
										        true, 
										        vl_resultado);
						
						// atualiza razao debita
						Contabilizacao.processarRazao(transacao, 
												Global.Orgao.id, 
												13, 
												Global.exercicio, 
												devedor, 
												false, 
												vl_resultado);
						
						rs.getStatement().close();
					}
				}
			}
		}
	}

/**
 * Closes the budget accounts in month 14 pair by pair, debitar[i] against creditar[i], using
 * balances through month 14 signed by each account's nature. When the debit account has ledger
 * rows, the smaller of the two balances is posted, with the sides swapped if it is negative. When
 * it has none, the credit account's own balance is posted with fixed sides. Pairs run in array
 * order and several codes recur, so the array order decides which balance each later pair reads.
 */
private static void encerramentoOrcamento(EddyConnection transacao) throws SQLException {
	// debitar GERAL
	int[] debitar  = {292110000, 291110000, 291110000, 291110000, 191130000, 191150000, 291110000, 191110000, 291110000, 192110000, 192110000, 192110000, 192110000, 192110000, 192110000, 192110000, 192110000, 192110000, 192110000, 292110000, 292130100, 292130200, 292410102, 292410102, 292410101, 291120000, 291120000, 291120000, 291120000, 191150000, 191130000, 191150000, 292130200, 292130200, 291120000, 191150000, 292120500};
																					  						  
	// creditar GERAL
	int[] creditar = {192110000, 191110000, 191140000, 291130000, 191110000, 191140000, 291110000, 191140000, 191140000, 192120100, 192120200, 192120300, 192120400, 192120500, 192130100, 192130200, 192130300, 192130400, 192130500, 292130200, 292130200, 192110000, 191410101, 192410101, 192410101, 191140000, 191130000, 291130000, 191110000, 291130000, 291130000, 191110000, 192130100, 192120100, 291130000, 291130000, 192130600};
	
	for(int i = 0; i < debitar.length; i++) {
		int conta_debitar = debitar[i];
		int conta_creditar = creditar[i];
		
		String sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
	      			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
	      			  "where P.ID_PLANO = '" + conta_creditar + "'\n" +
	      			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
	      			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
	      			  "group by P.ID_REGPLANO, P.NATUREZA";
	
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		double vl_saldo_credito = 0;
		
		// saldo conta credora
		if(rs.next()) {
			if(rs.getString(4).equals("D")) {
				vl_saldo_credito = rs.getDouble(2) - rs.getDouble(3);
			} else {
				vl_saldo_credito = rs.getDouble(3) - rs.getDouble(2);
			}
		}
		
		rs.getStatement().close();
		
		
		sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
  			   "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
  			   "where P.ID_PLANO = '" + conta_debitar + "'\n" +
  			   "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
  			   "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
  			   "group by P.ID_REGPLANO, P.NATUREZA";
		
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		// se nao houver saldo na conta devedora encerra somente pela credora
		if(rs.next()) {
			// saldo resultado
			double vl_resultado = 0, vl_saldo_debito = 0;
			
			// saldo debito
			if(rs.getString(4).equals("D")) {
				vl_saldo_debito = rs.getDouble(2) - rs.getDouble(3);
			} else {
				vl_saldo_debito = rs.getDouble(3) - rs.getDouble(2);
			}
			
			// deve ter menor saldo para equalizar o encerramento
			// dai deixa com menor valor
			if(vl_saldo_credito < vl_saldo_debito) {
				// Example: a credit balance of 500 and a debit balance of 300 give 300. A credit
				// balance of -20 against 300 gives -20, posted as 20 with the credit code debited.
				vl_resultado = vl_saldo_credito;
			} else {
				vl_resultado = vl_saldo_debito;
			}
			
			// Prints each pair's amount through Util.parseSqlToBrFloat before the zero check,
			// including pairs that end up posting nothing.
			System.out.println(Util.parseSqlToBrFloat(vl_resultado));
			// saldo nao pode ser zero
			if(vl_resultado != 0) {
				// identifica contas
				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(conta_debitar == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
				}
				
				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(conta_creditar == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
				}
				
				int devedor, credor;
				
				// inverte devedora e credora
				// para corrigir caso de saldo negativo
				if(vl_resultado < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				} else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}
				
				// corrige negativo no saldo creditorial
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				
				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
										Global.Orgao.id, 
										Global.exercicio, 
										-1, // nao tem ID
										"GEN", 
										credor, 
										devedor, 
										vl_resultado, 
										"31/12/" + Global.exercicio, 
										null,
										14, 
										Global.gAcesso.getSgbd());
				
				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio,
								        credor,
								        true, 
								        vl_resultado);
				
				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										devedor, 
										false, 
										vl_resultado);
				
				rs.getStatement().close();
			}
		} else {
			// Fallback when the debit account has no ledger rows through month 14: the credit
			// account is queried again, and its balance alone decides the amount.
			rs.getStatement().close();
			
			sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
	      			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
	      			  "where P.ID_PLANO = '" + conta_creditar + "'\n" +
	      			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
	      			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
	      			  "group by P.ID_REGPLANO, P.NATUREZA";
	
			rs = transacao.createEddyStatement().executeQuery(sql);
			
			if(rs.next()) {
				// saldo resultado
				double vl_resultado = 0;
				
				// saldo da conta credora
				if(rs.getString(4).equals("D")) {
					vl_resultado = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_resultado = rs.getDouble(3) - rs.getDouble(2);
				}
				
				// saldo nao pode ser zero
				if(vl_resultado != 0) {
					// identifica contas
					String tmp = String.valueOf(conta_debitar);
					conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
					
					// se o sql de plano de contas nao trouxe nada
					if(conta_debitar == -1) {
						throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
					}
					
					tmp = String.valueOf(conta_creditar);
					conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
					
					// se o sql de plano de contas nao trouxe nada
					if(conta_creditar == -1) {
						throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
					}
					
					int devedor, credor;
					
					// debitar normal
					devedor = conta_debitar;
					// There is no swap on this path: a balance of -70 still debits the debit code
					// and credits the credit code, with value 70.
					credor = conta_creditar;
					
					// corrige negativo no saldo creditorial
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					
					// contabiliza lancamento efetivamente no diario
					Contabilizacao.processarDiario(transacao, 
											Global.Orgao.id, 
											Global.exercicio, 
											-1, // nao tem ID
											"GEN", 
											credor, 
											devedor, 
											vl_resultado, 
											"31/12/" + Global.exercicio, 
											null,
											14, 
											Global.gAcesso.getSgbd());
					
					// atualiza razao creditar
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio,
									        credor,
									        true, 
									        vl_resultado);
					
					// atualiza razao debita
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio, 
											devedor, 
											false, 
											vl_resultado);
					
					rs.getStatement().close();
				}
			}
		}
	}
}
	
    
    /**
     * Entry point for month 14. It closes compensated and budget accounts, moves revenue and
     * expense into the patrimonial system, closes annulled expenses and 292120500, and then posts
     * the result and transfer entries directly. The 611, 511, 613, 513, 623 and 523 groups and
     * 631000000 are read from CONTABIL_RAZAO through month 14. That is why 631000000 is moved to
     * 241100000 only after every other group has been closed into it. encerramentoContasAjuste
     * runs last.
     */
    static void contabilizarMesQuatorze(EddyConnection transacao) throws SQLException {
		// aqui vao ser contabilizados lancamentos para contas de resultado
		
		encerramentoCompensado14(transacao);
		
		encerramentoOrcamento(transacao);		
		
		// transferencia orcamentaria para patrimonial
		transferenciaReceitaOrcamentariaParaSistemaPatrimonial(transacao);
		transferenciaDespesaOrcamentariaParaSistemaPatrimonial(transacao);
		despesasAnuladas(transacao);
		encerramento295120500(transacao);
				
		// encerra 611100000 e 611200000 contra 631000000
		String sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" + 
  			    	 "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
  			    	 "where P.ID_PLANO in ('611100000', '611200000') and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
  			    	 "group by P.ID_REGPLANO, P.ID_PLANO";

		// Value is credits minus debits for each of the two accounts. There is no sign swap in
		// this block, so the net is posted as read, with 631000000 credited.
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		
		// credora fixa
		int credor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(credor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			// The plan id comes straight from the ledger row, so the debited side needs no lookup.
			int devedor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(devedor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio, 
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra 511100000 e 511200000 contra 631000000
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" + 
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where P.ID_PLANO in ('511100000', '511200000') and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// Mirror of the block above for 511100000 and 511200000: the value is debits minus
		// credits, 631000000 is the fixed debit side and each account is credited.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		int devedor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio, 
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();	
		
		String where_tipo="";
		// The partnership decides which transfer type is left out: inSystem skips ID_TIPO 0 and
		// every other partnership skips ID_TIPO 1. The same filter is reused by the outgoing
		// transfer query.
		if(Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem){
			where_tipo=" and TB.ID_TIPO <> 0";
		}else{
			where_tipo=" and TB.ID_TIPO <> 1";
		}
		// transferencia interna entre os orgaos -> entrada de recurso orgao atual
    	sql = "select TB.ID_TRANSFERE, " +
    			     "TB.VALOR, " +
    			     "TB.ID_ORIGEM, " +
    			     "TB.ID_CONTA_DESTINO, " +
    			     "TB.ID_CONTA_ORIGEM, " + 
    			     "  CO.ID_REGPLANO as PLANO_ORIGEM," + 
    			     " CD.ID_REGPLANO as PLANO_DESTINO," +
    			     " TB.ID_DESTINO, " +
    			     "ID_TIPO " +
		"from CONTABIL_TRANSF_BANCARIA TB\n" +
		"left join CONTABIL_CONTA_PLANO CO on CO.ID_CONTA = TB.ID_CONTA_ORIGEM and CO.ID_ORGAO = TB.ID_ORIGEM AND CO.ID_EXERCICIO = " + Global.exercicio + "\n" +
		"left join CONTABIL_CONTA_PLANO CD on CD.ID_CONTA = TB.ID_CONTA_DESTINO and CD.ID_ORGAO = TB.ID_DESTINO AND CD.ID_EXERCICIO = " + Global.exercicio + "\n" +
		"where TB.ID_EXERCICIO = " + Global.exercicio + where_tipo + " and TB.ID_ORIGEM <>  " + Util.quotarStr(Global.Orgao.id) + " and TB.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id);
    	
    	// Incoming transfers are bank transfers of the exercise whose destination is this organ
    	// and whose origin is another one. PLANO_ORIGEM and PLANO_DESTINO are the plan ids of the
    	// two bank accounts in their own organs, and read as 0 when the left join finds none.
    	rs = transacao.createEddyStatement().executeQuery(sql);
    	
    	// trazendo as contas patrimoniais
		while(rs.next()) {
			double valor = rs.getDouble("VALOR");
			
			int[] devedores, credores;
			
			// Example: an ID_TIPO 2 transfer from an organ whose id starts with '01' debits
			// 622210200 instead of 612120000 in the first entry. The second entry, 522330703
			// against 631000000, is the same for every row.
			if(rs.getInt("ID_TIPO") == 2 && rs.getString("ID_ORIGEM").substring(0, 2).equals("01")) {
				
				// transferencia do tipo 2 com origem no orgao 01
				devedores = new int[] {622210200, 522330703};
				credores = new int[] {622330704, 631000000};
			} else {
				devedores = new int[] {612120000, 522330703};
				credores = new int[] {622330704, 631000000};
			}
			
			// para os casos que debitam e creditam as mesmas contas e necessario
			// controlar este array
			for(int i = 0; i < credores.length; i++) {
				// The pair is looked up again for every row and index, although the codes do not
				// depend on the row.
				credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credores[i]), Global.exercicio);
				devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedores[i]), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + devedores[i]);
				}
				
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credores[i]);
				}
				
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar lancto = new LanctoEscriturar();
				// The account current records both bank accounts, both organs and both plan ids.
				// id_conta and id_orgao_conta refer to the origin side.
				lancto.id_conta = rs.getInt("ID_CONTA_ORIGEM");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DESTINO");
				lancto.id_conta_origem = rs.getInt("ID_CONTA_ORIGEM");
				lancto.id_orgao_conta = rs.getString("ID_ORIGEM");
				lancto.id_origem = rs.getString("ID_ORIGEM");
				lancto.id_destino = rs.getString("ID_DESTINO");
				lancto.id_plano_destino = rs.getInt("PLANO_DESTINO");
				lancto.id_plano_origem = rs.getInt("PLANO_ORIGEM");
				
						// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
										Global.Orgao.id, 
										Global.exercicio, 
										rs.getInt("ID_TRANSFERE"), // ID_lancto
										"M14", 
										credor, 
										devedor, 
										valor, 
										"31/12/" + Global.exercicio,
										lancto,
										14,
										Global.gAcesso.getSgbd());
				
				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										credor, 
										true, 
										valor);
				
				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										devedor, 
										false, 
										valor);
			}
		}
		
		rs.getStatement().close();
    	
    	// receitas extra-orcamentarias de titulo 6
    	sql = "select R.ID_LANCTO, R.VALOR, R.ID_ORGAO, R.ID_CONTA, FH.ID_EXTRA, R.TIPO, R.HISTORICO, R.NUM_GUIA, R.ID_FORNECEDOR, R.ID_CONTRATO\n" +
    		  "from CONTABIL_LANCTO_RECEITA R\n" +
    		  "inner join CONTABIL_FICHA_EXTRA FH on FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.TIPO_FICHA = R.TIPO_FICHA AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n" +
    		  "where R.ID_EXERCICIO = " + Global.exercicio + "\n" +
			  "and FH.ID_TITULO = 6" +
			   "\nand R.ID_ORGAO =  " + Util.quotarStr(Global.Orgao.id);
    	
    	// Extra-budget receipts of titulo 6 for this organ post the same two entries as an
    	// incoming transfer outside the type-2 case, but with type REE and the receipt's own id.
    	rs = transacao.createEddyStatement().executeQuery(sql);
    	
    	// trazendo as contas patrimoniais
		while(rs.next()) {
			double valor = rs.getDouble("VALOR");
			
			int[] devedores = new int[] {612120000, 522330703};
			int[] credores = new int[] {622330704, 631000000};
			
			// para os casos que debitam e creditam as mesmas contas e necessario
			// controlar este array
			for(int i = 0; i < credores.length; i++) {
				credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credores[i]), Global.exercicio);
				devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedores[i]), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + devedores[i]);
				}
				
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credores[i]);
				}
				
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_orgao_conta = rs.getString("ID_ORGAO");
				lancto.id_exercicio_ficha = Global.exercicio;
				lancto.historico = rs.getString("HISTORICO");
				lancto.id_ficha = rs.getInt("ID_EXTRA");
				lancto.id_lancto = rs.getInt("ID_LANCTO");
				lancto.tipo_evento = rs.getString("TIPO");
				lancto.evento = "REE";
				lancto.nguia = rs.getString("NUM_GUIA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.valor = rs.getDouble("VALOR");
				// id_regplano is the plan id tied to the extra ficha. mes is derived from the
				// 31/12 date by Util.getMes, while processarDiario is told month 14.
				lancto.id_regplano = Funcao.getIdPlanoExtra(transacao, rs.getInt("ID_EXTRA"), Global.exercicio, Global.Orgao.id);
				lancto.mes = Util.getMes(Util.parseBrStrToDate("31/12/" + Global.exercicio));
				lancto.dt_previsao = Util.parseBrStrToDate("31/12/" + Global.exercicio);
				lancto.id_contrato = rs.getString("ID_CONTRATO");
						
						// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
										Global.Orgao.id, 
										Global.exercicio, 
										rs.getInt("ID_LANCTO"), // ID_lancto 
										"REE", 
										credor, 
										devedor, 
										valor, 
										"31/12/" + Global.exercicio,
										lancto,
										14,
										Global.gAcesso.getSgbd());
				
				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										credor, 
										true, 
										valor);
				
				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										devedor, 
										false, 
										valor);
			}
		}
		
		rs.getStatement().close();
    	
    	// transferencia interna entre os orgaos -> saida de recurso orgao atual
    	sql = "select TB.ID_TRANSFERE, " +
    			     "TB.VALOR, " +
    			     "TB.ID_ORIGEM, " +
    			     "TB.ID_CONTA_DESTINO, " +
    			     "TB.ID_CONTA_ORIGEM, " + 
    			     "  CO.ID_REGPLANO as PLANO_ORIGEM," + 
    			     " CD.ID_REGPLANO as PLANO_DESTINO," +
    			     " TB.ID_DESTINO, " +
    			     "TB.ID_TIPO " +		
	    			     "from CONTABIL_TRANSF_BANCARIA TB\n" +
			    			"left join CONTABIL_CONTA_PLANO CO on CO.ID_CONTA = TB.ID_CONTA_ORIGEM and CO.ID_ORGAO = TB.ID_ORIGEM AND CO.ID_EXERCICIO = " + Global.exercicio + "\n" +
			    			"left join CONTABIL_CONTA_PLANO CD on CD.ID_CONTA = TB.ID_CONTA_DESTINO and CD.ID_ORGAO = TB.ID_DESTINO AND CD.ID_EXERCICIO = " + Global.exercicio + "\n" +    			     
	    			     "where TB.ID_EXERCICIO = " + Global.exercicio + where_tipo + " and TB.ID_DESTINO <> " + Util.quotarStr(Global.Orgao.id) + " and TB.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id);
    	
    	// Outgoing transfers are the mirror case, with this organ as origin. Each row posts
    	// 522330704 against 512120000, or against 522210200 for a type-2 transfer from an organ
    	// starting with '01', and then 631000000 against 622330703.
    	rs = transacao.createEddyStatement().executeQuery(sql);
    	
    	// trazendo as contas patrimoniais
		while(rs.next()) {
			double valor = rs.getDouble("VALOR");
		
			int[] devedores, credores;
			
			if(rs.getInt("ID_TIPO") == 2 && rs.getString("ID_ORIGEM").substring(0, 2).equals("01")) {
				
				// transferencia do tipo 2 com origem no orgao 01
				devedores = new int[] {522330704, 631000000};
				credores = new int[] {522210200, 622330703};
			} else {
				devedores = new int[] {522330704, 631000000};
				credores = new int[] {512120000, 622330703};
			}
			
			// para os casos que debitam e creditam as mesmas contas e necessario
			// controlar este array
			for(int i = 0; i < credores.length; i++) {
				credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credores[i]), Global.exercicio);
				devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedores[i]), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + devedores[i]);
				}
				
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credores[i]);
				}
				
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.id_conta = rs.getInt("ID_CONTA_ORIGEM");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DESTINO");
				lancto.id_origem = rs.getString("ID_ORIGEM");
				lancto.id_destino = rs.getString("ID_DESTINO");
				lancto.id_plano_destino = rs.getInt("PLANO_DESTINO");
				lancto.id_plano_origem = rs.getInt("PLANO_ORIGEM");						
						
				Contabilizacao.processarDiario(transacao, 
						Global.Orgao.id, 
						Global.exercicio, 
						rs.getInt("ID_TRANSFERE"), // ID_lancto 
						"M14", 
						credor, 
						devedor, 
						valor, 
						"31/12/" + Global.exercicio,
						lancto,
						14,
						Global.gAcesso.getSgbd());

				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
						Global.Orgao.id, 
						14, 
						Global.exercicio, 
						credor, 
						true, 
						valor);

				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
						Global.Orgao.id, 
						14, 
						Global.exercicio, 
						devedor, 
						false, 
						valor);
			}
		}
		
		rs.getStatement().close();
		
    	// pagamentos extra-orcamentarios de titulo 6
    	sql = 	"select P.ID_PAGTO, E.TIPO_DESPESA, E.ID_EXTRA, P.DATA, P.VALOR, P.ID_CONTA, P.ANULACAO, P.VL_RETENCAO,\n" +
  				"P.DOCUMENTO, P.HISTORICO, P.ID_CONTA, E.ID_FORNECEDOR, E.ID_REGEMPENHO, E.ID_EMPENHO, E.TIPO_FICHA, E.ID_CONVENIO, E.ID_CONTRATO \n" +
				"from CONTABIL_PAGAMENTO P\n" +
				"inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
				"inner join CONTABIL_FICHA_EXTRA FH on FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.TIPO_FICHA = E.TIPO_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
				"where P.ID_EXERCICIO = " + Global.exercicio + "\n" +
				"and E.TIPO_FICHA = 'E' and E.TIPO_DESPESA IN " + "('EME', 'EEA', 'SEE', 'SEA')" + 
				"\nand FH.ID_TITULO = 6" +
				"\nand P.ID_ORGAO =  " + Util.quotarStr(Global.Orgao.id);
				
	
    	// Extra-budget payments of titulo 6, from EME, EEA, SEE or SEA registers on 'E' fichas,
    	// post the same two entries as an ordinary outgoing transfer, with type PGE and the
    	// payment id.
    	rs = transacao.createEddyStatement().executeQuery(sql);
    	
		while(rs.next()) {
			
			double valor = rs.getDouble("VALOR");
			
			int[] devedores = new int[] {522330704, 631000000};
			int[] credores = new int[] {512120000, 622330703};
			
			// para os casos que debitam e creditam as mesmas contas e necessario
			// controlar este array
			for(int i = 0; i < credores.length; i++) {
				credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credores[i]), Global.exercicio);
				devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedores[i]), Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + devedores[i]);
				}
				
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + credores[i]);
				}
				
				// objeto contacorrente que sera gravado nas tabelas de diario 
				LanctoEscriturar lancto = new LanctoEscriturar();
		    	// The entry value is the full payment VALOR; VL_RETENCAO is only copied into the
		    	// account current alongside it.
		    	lancto.valor = rs.getDouble("VALOR");
				lancto.id_lancto = rs.getInt("ID_PAGTO");
				lancto.id_ficha = rs.getInt("ID_EXTRA");
				lancto.vl_retencao = rs.getDouble("VL_RETENCAO");
				lancto.id_orgao = Global.Orgao.id;
				lancto.evento = "PGE";
				lancto.id_convenio = rs.getString("ID_CONVENIO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_exercicio_ficha = lancto.id_exercicio;
				lancto.id_orgao_conta = Global.Orgao.id;		
				lancto.documento = rs.getString("DOCUMENTO");
				lancto.historico = rs.getString("HISTORICO");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_regplano = Funcao.getIdPlanoExtra(transacao, rs.getInt("ID_EXTRA"), Global.exercicio, Global.Orgao.id);
			    lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");	
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_contrato = rs.getString("ID_CONTRATO");

				Contabilizacao.processarDiario(transacao, 
						Global.Orgao.id, 
						Global.exercicio, 
						rs.getInt("ID_PAGTO"), // ID_lancto 
						"PGE", 
						credor, 
						devedor, 
						valor, 
						"31/12/" + Global.exercicio,
						lancto,
						14,
						Global.gAcesso.getSgbd());

				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
						Global.Orgao.id, 
						14, 
						Global.exercicio, 
						credor, 
						true, 
						valor);

				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
						Global.Orgao.id, 
						14, 
						Global.exercicio, 
						devedor, 
						false, 
						valor);
			}
		}
		
		rs.getStatement().close();	
    	
    	// encerra as contas 613 do sistema patrimonial contra 631000000
        sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" + 
    	 "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
    	 "where substring(P.ID_PLANO from 1 for 3) = '613' and P.SISTEMA = 'P' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
    	 "group by P.ID_REGPLANO, P.ID_PLANO";

			// 613 accounts of the patrimonial system close against 631000000, and this is the only
			// group here with a sign swap. For example, credits 100 and debits 300 give -200,
			// posted as 200 debiting 631000000 and crediting the 613 account.
			rs = transacao.createEddyStatement().executeQuery(sql);

			// para: 631000000
			credor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: 631000000");
			}
			
			// credor is overwritten on swapped rows, so the 631000000 id is kept apart and
			// restored for every row.
			int credor_original = credor;

			// trazendo as contas de resultado
			while(rs.next()) {
				double valor = rs.getDouble(3);
				
				// saldo negativo inverte debito e credito
				if(valor < 0) {
					valor *= -1;
					devedor = credor_original;
					credor = rs.getInt("ID_REGPLANO");
				} else {
					devedor = rs.getInt("ID_REGPLANO");
					credor = credor_original;
				}

				// se o sql de plano de contas nao trouxe nada
				if(devedor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
				}

				// contabiliza lancamento efetivamente no diario
				Contabilizacao.processarDiario(transacao, 
										Global.Orgao.id, 
										Global.exercicio, 
										-1, // nao tem ID
										"M14", 
										credor, 
										devedor, 
										valor, 
										"31/12/" + Global.exercicio, 
										null,
										14, 
										Global.gAcesso.getSgbd());

				// atualiza razao creditar
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										credor, 
										true, 
										valor);

				// atualiza razao debita
				Contabilizacao.processarRazao(transacao, 
										Global.Orgao.id, 
										14, 
										Global.exercicio, 
										devedor, 
										false, 
										valor);
			}

			rs.getStatement().close();

			
	    	// encerra as contas 613 do sistema financeiro contra 622330704
	        sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" + 
	    	 "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
	    	 "where substring(P.ID_PLANO from 1 for 3) = '613' and P.SISTEMA = 'F' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
	    	 "group by P.ID_REGPLANO, P.ID_PLANO";

				// 613 accounts of the financial system close against 622330704, with the net
				// posted as read and no swap.
				rs = transacao.createEddyStatement().executeQuery(sql);

				// para: 622330704
				credor = Funcao.getIdPlanoConta(transacao, "622330704", Global.exercicio);
				
				// se o sql de plano de contas nao trouxe nada
				if(credor == -1) {
					throw new RuntimeException("Plano de contas nao encontrado: 622330704");
				}

				// trazendo as contas de resultado
				while(rs.next()) {
					double valor = rs.getDouble(3);
					devedor = rs.getInt("ID_REGPLANO");

					// se o sql de plano de contas nao trouxe nada
					if(devedor == -1) {
						throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
					}

					// contabiliza lancamento efetivamente no diario
					Contabilizacao.processarDiario(transacao, 
											Global.Orgao.id, 
											Global.exercicio, 
											-1, // nao tem ID
											"M14", 
											credor, 
											devedor, 
											valor, 
											"31/12/" + Global.exercicio,
											null,
											14, 
											Global.gAcesso.getSgbd());

					// atualiza razao creditar
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio, 
											credor, 
											true, 
											valor);

					// atualiza razao debita
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio, 
											devedor, 
											false, 
											valor);
				}		
				
				rs.getStatement().close();

		// encerra as contas 513 do sistema patrimonial contra 631000000
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '513' and P.SISTEMA = 'P' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 513 patrimonial accounts use debits minus credits and are credited against 631000000.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		// devedora: 631000000
		devedor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra as contas 513 do sistema financeiro contra 522330704
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '513' and P.SISTEMA = 'F' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 513 financial accounts use debits minus credits and are credited against 522330704.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		// devedora: 522330704
		devedor = Funcao.getIdPlanoConta(transacao, "522330704", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();		
		
		// encerra as contas 623 do sistema patrimonial contra 631000000
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '623' and P.SISTEMA = 'P' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 623 patrimonial accounts use credits minus debits and are debited against 631000000.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		credor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(credor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			devedor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(devedor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra as contas 623 do sistema financeiro, exceto 623310500, contra 622330704
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '623' and P.SISTEMA = 'F' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14 and P.ID_PLANO <> '623310500'\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 623 financial accounts other than 623310500 close against 622330704. 623310500 is
		// handled by the next block, against 631000000 instead.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		credor = Funcao.getIdPlanoConta(transacao, "622330704", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(credor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 622330704");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			devedor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(devedor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra a conta 623310500 do sistema financeiro contra 631000000
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where P.ID_PLANO = '623310500' and P.SISTEMA = 'F' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14 \n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		credor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(credor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			devedor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(devedor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra as contas 523 do sistema patrimonial contra 631000000
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '523' and P.SISTEMA = 'P'  and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 523 patrimonial accounts use debits minus credits and are credited against 631000000.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		devedor = Funcao.getIdPlanoConta(transacao, "631000000", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 631000000");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// encerra as contas 523 do sistema financeiro contra 522330704
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where substring(P.ID_PLANO from 1 for 3) = '523' and P.SISTEMA = 'F'  and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO, P.ID_PLANO";
		
		// 523 financial accounts use debits minus credits and are credited against 522330704.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		devedor = Funcao.getIdPlanoConta(transacao, "522330704", Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: 522330704");
		}
		
		// trazendo as contas de resultado
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio,
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// transferindo de 522130000 para 522330100
		int[] devedores = {522330100};
		int[] credores = {522130000};
		
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_DEBITO) - sum(VL_CREDITO) from CONTABIL_RAZAO R\n" + 
	    	  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
	    	  "where P.ID_PLANO = '522130000' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
	    	  "group by P.ID_REGPLANO, P.ID_PLANO";

		// Moves the net debit balance of 522130000 to 522330100. A negative net swaps the sides;
		// for example, -90 posts 90 debiting 522130000 and crediting 522330100.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(devedores[0]), Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: " + devedor);
		}
		
		// trazendo a conta de controle
		while(rs.next()) {
			double valor = rs.getDouble(3);
			credor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + String.valueOf(credores[0]));
			}
			
			// inverte caso negativo
			if(valor < 0) {
				int tmp = credor;
				credor = devedor;
				devedor = tmp;
				valor *= -1;
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio, 
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
		}
		
		rs.getStatement().close();
		
		// transferindo de 622130000 para 622330100
		devedores = new int[] {622130000};
		credores = new int[] {622330100};
		
		sql = "select P.ID_REGPLANO, P.ID_PLANO, sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO R\n" + 
	    	  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
	    	  "where P.ID_PLANO = '622130000' and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
	    	  "group by P.ID_REGPLANO, P.ID_PLANO";

		// Moves the net credit balance of 622130000 to 622330100, debiting 622130000 and crediting
		// 622330100, with the sides swapped when the net is negative.
		rs = transacao.createEddyStatement().executeQuery(sql);
		
		credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credores[0]), Global.exercicio);
		
		// se o sql de plano de contas nao trouxe nada
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: " + devedor);
		}
		
		// trazendo a conta de controle
		while(rs.next()) {
			double valor = rs.getDouble(3);
			devedor = rs.getInt("ID_REGPLANO");
			
			// se o sql de plano de contas nao trouxe nada
			if(credor == -1) {
				throw new RuntimeException("Plano de contas nao encontrado: " + String.valueOf(devedores[0]));
			}
			
			// inverte caso negativo
			if(valor < 0) {
				int tmp = credor;
				credor = devedor;
				devedor = tmp;
				valor *= -1;
			}
			
			// contabiliza lancamento efetivamente no diario
			Contabilizacao.processarDiario(transacao, 
									Global.Orgao.id, 
									Global.exercicio, 
									-1, // nao tem ID
									"M14", 
									credor, 
									devedor, 
									valor, 
									"31/12/" + Global.exercicio, 
									null,
									14, 
									Global.gAcesso.getSgbd());
			
			// atualiza razao creditar
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									credor, 
									true, 
									valor);
			
			// atualiza razao debita
			Contabilizacao.processarRazao(transacao, 
									Global.Orgao.id, 
									14, 
									Global.exercicio, 
									devedor, 
									false, 
									valor);
			}		
		
		rs.getStatement().close();	
		
		// transfere o saldo apurado em 631000000 para 241100000
		sql = "select P.ID_REGPLANO, sum(VL_CREDITO), sum(VL_DEBITO) from CONTABIL_RAZAO R\n" +
			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
			  "where P.ID_PLANO = '631000000'\n" +
			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
			  "group by P.ID_REGPLANO";
		
		// Reads the total credits and debits of 631000000 through month 14, after every group
		// above has been closed into it.
		rs = transacao.createEddyStatement().executeQuery(sql);		

		// arrays
		double vl_resultado = 0;
		int[] r_devedor = null;
		int[] r_credor = null;
		
		// saldo conta de resultado
		if(rs.next()) {
			// debita se o credito for maior que o debito
			if(rs.getDouble(2) > rs.getDouble(3)) {
				r_devedor = new int[] {631000000};
				r_credor = new int[] {241100000};
				vl_resultado = rs.getDouble(2) - rs.getDouble(3);
			} else {
				r_devedor = new int[] {241100000};
				r_credor = new int[] {631000000};
				vl_resultado = rs.getDouble(3) - rs.getDouble(2);
			}
		}
		
		// identifica contas
		credor  = Funcao.getIdPlanoConta(transacao, String.valueOf(r_credor[0]), Global.exercicio);
		devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(r_devedor[0]), Global.exercicio);
		
		if(credor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: " + String.valueOf(r_credor[0]));
		}
		
		if(devedor == -1) {
			throw new RuntimeException("Plano de contas nao encontrado: " + String.valueOf(r_devedor[0]));
		}
		
		// contabiliza lancamento efetivamente no diario
		Contabilizacao.processarDiario(transacao, 
								Global.Orgao.id, 
								Global.exercicio, 
								-1, // nao tem ID
								"M14", 
								credor, 
								devedor, 
								vl_resultado, 
								"31/12/" + Global.exercicio, 
								null,
								14, 
								Global.gAcesso.getSgbd());
		
		// atualiza razao creditar
		Contabilizacao.processarRazao(transacao, 
								Global.Orgao.id, 
								14, 
								Global.exercicio, 
								credor, 
								true, 
								vl_resultado);
		
		// atualiza razao debita
		Contabilizacao.processarRazao(transacao, 
								Global.Orgao.id, 
								14, 
								Global.exercicio, 
								devedor, 
								false, 
								vl_resultado);
		
		rs.getStatement().close();
		
		// processar contas de ajuste
		// 622330703 para 522330704
		// 622330704 para 522330703
		encerramentoContasAjuste(transacao);

	}
    
    /**
     * Closes each adjustment pair in month 14 with event E14. The balance of the creditar code
     * decides the amount, and that code is credited against the debitar code. A negative balance
     * swaps the sides only for a 'D' account. For example, debits 100 and credits 300 on a 'D'
     * account give -200, posted as 200 debiting creditar and crediting debitar. For any other
     * nature the absolute value is posted with the original sides.
     */
    private static void encerramentoContasAjuste(EddyConnection transacao) throws SQLException {
		// arrays para casos que debitam as mesma contas
		int[] debitar  = {622330703, 622330704};
		int[] creditar = {522330704, 522330703};
		
		for(int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			
			String sql =  "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" + 
		      			  "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
		      			  "where P.ID_PLANO = '" + conta_creditar + "'\n" +
		      			  "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14\n" +
		      			  "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
		      			  "group by P.ID_REGPLANO, P.NATUREZA";
		
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			
			// se houver saldo na conta credora
			if(rs.next()) {
				// saldo resultado
				double vl_resultado = 0;
				
				if(rs.getString(4).equals("D")) {
					vl_resultado = rs.getDouble(2) - rs.getDouble(3);
				} else {
					vl_resultado = rs.getDouble(3) - rs.getDouble(2);
				}
				
				// saldo nao pode ser zero
				if(vl_resultado != 0) {
					// identifica contas
					conta_debitar = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
					conta_creditar = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
					int devedor, credor;
					
					// inverte devedora e credora
					// para saldo negativo de natureza devedora
					if(vl_resultado < 0 && rs.getString(4).equals("D")) {
						devedor = conta_creditar;
						credor = conta_debitar;
					} else {
						devedor = conta_debitar;
						credor = conta_creditar;
					}
					
					// corrige negativo no saldo creditorial
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					
					// contabiliza lancamento efetivamente no diario
					Contabilizacao.processarDiario(transacao, 
											Global.Orgao.id, 
											Global.exercicio, 
											-1, // nao tem ID
											"E14", 
											credor, 
											devedor, 
											vl_resultado, 
											"31/12/" + Global.exercicio, 
											null,
											14, 
											Global.gAcesso.getSgbd());
					
					// atualiza razao creditar
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio,
									        credor,
									        true, 
									        vl_resultado);
					
					// atualiza razao debita
					Contabilizacao.processarRazao(transacao, 
											Global.Orgao.id, 
											14, 
											Global.exercicio, 
											devedor, 
											false, 
											vl_resultado);
					
					rs.getStatement().close();
				}
			}
		}
    }
    
    
    
	// calcula a diferenca do mes 0 entre os sistemas financeiro e patrimonial
	private static void recontabilizarAjuste(EddyConnection transacao, String id_orgao, int id_exercicio) {
		try {
			// busca valores somados das contas do sistema financeiro
			double vl_deb_f = 0, vl_cre_f = 0;
			
			// Month-0 ledger totals of the financial system (SISTEMA 'F') for the given organ and
			// exercise; NULL sums read as 0.
			String sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO\n" +
						 "FROM CONTABIL_RAZAO R\n" +
						 "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
						 "WHERE R.MES = 0 AND R.ID_EXERCICIO = " + id_exercicio + "\n" + 
						 "AND R.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
						 "AND P.SISTEMA = 'F'";
			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			
			if(qry.next()) {
				vl_deb_f = qry.getDouble(1);
				vl_cre_f = qry.getDouble(2);
			}
			
			qry.getStatement().close();
			
			// busca valores somados das contas do sistema patrimonial
			double vl_deb_p = 0, vl_cre_p = 0;
			
			// The same month-0 totals for the patrimonial system (SISTEMA 'P').
			sql = "SELECT SUM(R.VL_DEBITO), SUM(R.VL_CREDITO)\n" +
				  "FROM CONTABIL_RAZAO R\n" +
				  "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				  "WHERE R.MES = 0 AND R.ID_EXERCICIO = " + id_exercicio + "\n" +
				  "AND R.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
				  "AND P.SISTEMA = 'P'";
			
			qry = transacao.createEddyStatement().executeQuery(sql);
			
			if(qry.next()) {
				vl_deb_p = qry.getDouble(1);
				vl_cre_p = qry.getDouble(2);			
			}
			
			// mostra valores
			System.out.println(Util.parseSqlToBrFloat(vl_deb_p));
			System.out.println(Util.parseSqlToBrFloat(vl_cre_p));
			
			LanctoEscriturar lancto = new LanctoEscriturar();
			
			double valor;
			// data dia 31/12
			lancto.data = "31/12/" + id_exercicio;
			lancto.id_exercicio = id_exercicio;
			lancto.id_orgao = id_orgao;
			lancto.tipo_evento = "IDS";
			lancto.evento = "IDS";
			lancto.mes = 13;
			
			// Example: financial debits of 1000 and credits of 800, with patrimonial credits above
			// patrimonial debits, give 200, the financial excess. The opposite pattern takes the
			// patrimonial excess of debits over credits instead.
			if(vl_deb_f > vl_cre_f && vl_cre_p > vl_deb_p) {
				String credita = "522330703";
				String debita = "622330704";
				valor = vl_deb_f - vl_cre_f;
			} else if(vl_cre_f > vl_deb_f && vl_deb_p > vl_cre_p) {
				String credita = "522330704";
				String debita = "622330703";
				valor = vl_deb_p - vl_cre_p;
			} else {
				// Any other combination, including equal totals, returns without reaching the
				// ledger or the journal.
				return;
			}
			
			lancto.valor = valor;
						
			qry.getStatement().close();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}   
}
