package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end closing postings for the exercise in Global.exercicio and the organ in Global.Orgao.
 * Every posting uses event E13, month 13 and the date 31/12 of the exercise.
 */
public class ContabilizacaoEncerramento2013 {




	/**
	 * Posts processed remainders in two passes. The second pass reads back month-13 diary entries
	 * whose debit account is 532700000, and the first pass writes exactly such entries. The first
	 * pass must therefore run before the second.
	 */
	private static void inscricaoRestosProcessados(EddyConnection transacao) throws SQLException {
		// Parallel arrays: debitar_[i] is posted against creditar_[i]. Both must have the same
		// length, because the loop bound uses debitar_ only.
		int[] debitar_ = new int[]{532700000, 791200000};
		int[] creditar_ = new int[]{632100000, 891210100};
		// One row per empenho (EMR or SER), summing its liquidations dated inside the exercise.
		String sql = ""
				+ "select e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, sum(l.VALOR) as VALOR, e.ID_EXERCICIO, D.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO, e.ID_FICHA\n"
				+ "from CONTABIL_LIQUIDACAO l\n"
				+ "inner join contabil_empenho e on e.id_regempenho = l.id_regempenho\n"
				+ "inner join contabil_despesa de on de.id_regdespesa = e.ID_SUBELEMENTO\n"
				+ "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = de.ID_CONTRAPARTIDA_RESTO\n"
				+ "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where e.TIPO_DESPESA IN ('EMR', 'SER')\n"
				+ "AND e.ID_EXERCICIO = " + Global.exercicio + "\n"
				+ "AND EXTRACT(YEAR FROM l.DATA) = " + Global.exercicio + "\n"
				+ "AND e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "GROUP BY 1, 2, 4, 5, 6, 7, 8";
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			// Each row produces one posting per account pair, so two postings per empenho.
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar=debitar_[i];
				int conta_creditar = creditar_[i];
				// A new entry is built for every posting because processarDiario receives it.
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento =  "E13";
				lancto.evento =  "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				double vl_resultado = rs.getDouble("VALOR");
				// A zero sum skips only the current pair. The value is the same for both pairs, so
				// both end up skipped.
				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					// Only the magnitude is posted. A sum of -150.00 is posted as 150.00 in the
					// same credit/debit direction.
					vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
					// processarDiario takes the credit account before the debit account. The
					// ledger call flagged true gets the credit account and the one flagged false
					// gets the debit account.
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}

		// Parallel with creditar: position i debits debitar[i] and credits creditar[i]. Both hold
		// 33 codes. The loop runs over creditar.length and indexes debitar, so a shorter debitar
		// throws ArrayIndexOutOfBoundsException.
		int[] debitar = new int[]{211110101,211110105,211210100,211310100
				,212110102,212110202,212130102,212130202,212140102,212140202,212150102,212150202
				,212210102,212210202,212310200,212330200,212340200,212350200,212410200,212510200
				,212530200,212540200,212550200,212610200
				,213110102,213110502,213210102,218910102,218910801,218911101,218919901,218920501,218929901};

		int[] creditar = new int[]{211110201,211110202,211210200,211310200
				,212110103,212110203,212130103,212130203,212140103,212140203,212150103,212150203
				,212210103,212210203,212310300,212330300,212340300,212350300,212410300,212510300
				,212530300,212540300,212550300,212610300
				,213110200,213110503,213210200,218910103,218910802,218911102,218919902,218920502,218929902};
		for(int i=0; i < creditar.length; i++) {
			int conta_debitar=debitar[i];
			int conta_creditar = creditar[i];
			// Selects only diary entries whose expense counterpart account (ID_CONTRAPARTIDA)
			// equals conta_debitar. Each amount is then moved from that account to its paired
			// credit account.
			sql = "select d.ID_REGEMPENHO as ID, d.VALOR as VALOR, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_FORNECEDOR, d.ID_APLICACAO, d.ID_FICHA\n"
					+ "from CONTABIL_DIARIO d\n"
					+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
					+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
					+ "left join CONTABIL_LIQUIDACAO l ON l.ID_REGEMPENHO = d.ID_REGEMPENHO and l.ANULACAO = 'N'\n"
					+ "inner join contabil_empenho e on e.id_regempenho = l.id_regempenho\n"
					+ "inner join contabil_despesa de on de.id_regdespesa = e.ID_SUBELEMENTO\n"
					+ "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = de.ID_CONTRAPARTIDA\n"
					+ "where d.TIPO <> 'GEN'\n"
					+ "and pd.ID_PLANO = '532700000'\n"
					+ "AND d.ID_EXERCICIO = " +   Global.exercicio + "\n"
					+ "and d.MES = 13 "  + "\n"
					+ "AND d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +"\n"
					+ "and p.ID_PLANO = " + Util.quotarStr(conta_debitar);
			rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento =  "E13";
				lancto.evento =  "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );

					// Obtencao de Retençoes.
					retencaoRestosProcessados(transacao, lancto.id_regempenho, credor, devedor, lancto);

				}
			}
		}
	}

	/**
	 * Obtencao de Retençoes.
	 */
	private static void retencaoRestosProcessados(EddyConnection transacao,
			int id_regempenho, int credor, int devedor, Contabilizacao.LanctoEscriturar lancto) throws SQLException {
		// SUM without GROUP BY always returns exactly one row. When there are no retentions the
		// sum is NULL, which getDouble reads as 0, so the zero check skips it.
		String sql = "select SUM(r.VALOR) as VALOR \n"
				+ "from CONTABIL_RETENCAO r \n"
				+ "where r.ID_REGEMPENHO = " + id_regempenho;
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			// This changes the caller's entry object. The caller must not reuse it after this
			// call.
			lancto.historico = "INSCRIÇÃO RETENÇÃO DE RESTOS A PAGAR";
			lancto.valor = rs.getDouble("VALOR");
			double vl_resultado = rs.getDouble("VALOR");
			if (vl_resultado == 0) {
				continue;
			} else {
				vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
				// Credit and debit are swapped, which partly reverses the caller's posting. If
				// 1000.00 was posted and retentions total 100.00, the net amount moved is 900.00.
				int conta_credora =  devedor;
				int conta_devedora = credor;
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", conta_credora, conta_devedora,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,conta_credora,true,vl_resultado );
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,conta_devedora,false,vl_resultado );
			}

		}

	}

	/**
	 * Unprocessed remainders are EMR empenhos of the exercise that have no EMR liquidation dated
	 * inside the exercise.
	 */
	private static void inscricaoRestosNaoProcessados(EddyConnection transacao) throws SQLException {
		int[] debitar_ = new int[]{791200000, 531700000};
		int[] creditar_ = new int[]{891220100, 631100000};
		// VALOR is the empenho value minus the SER liquidations of the same empenho number in the
		// exercise. coalesce turns "no liquidation" into 0.
		String sql = "" +
				"select e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, sum(E.VALOR) - coalesce( sum((select sum(l.VALOR)\n" +
				"from CONTABIL_LIQUIDACAO l\n" +
				"inner join CONTABIL_EMPENHO ee ON ee.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
				"where ee.ID_EMPENHO = e.ID_EMPENHO\n" +
				"and ee.ID_EXERCICIO = e.ID_EXERCICIO\n" +
				"and ee.ID_ORGAO = e.ID_ORGAO\n" +
				"and ee.TIPO_DESPESA in ('SER')\n" +
				"and ee.ID_EXERCICIO = " + Global.exercicio + " and extract(year from l.DATA) = " + Global.exercicio + ")), 0.00) as VALOR, e.ID_EXERCICIO, d.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO, " +
				"e.ID_FICHA, null as ID_CONTA, '3' || substring(se.ID_DESPESA from 1 for 8) as DINAMICO_DEV" +
				"\nfrom CONTABIL_EMPENHO e" +
				"\ninner join CONTABIL_ORGAO o ON o.ID_ORGAO = e.ID_ORGAO" +
				"\ninner join CONTABIL_FICHA_DESPESA fh ON fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO" +
				"\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA" +
				"\ninner join CONTABIL_DESPESA se on se.ID_REGDESPESA = e.ID_SUBELEMENTO" +
				"\nwhere o.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
				" and e.TIPO_DESPESA in ('EMR')" +
				"\nand e.ID_EXERCICIO = " + Global.exercicio +
				"\nand (select count(ee.ID_EMPENHO)" +
				"\nfrom CONTABIL_LIQUIDACAO l" +
				"\ninner join CONTABIL_EMPENHO ee on ee.ID_REGEMPENHO = l.ID_REGEMPENHO" +
				"\nwhere ee.ID_EMPENHO = e.ID_EMPENHO" +
				"\nand ee.ID_EXERCICIO = e.ID_EXERCICIO" +
				"\nand ee.ID_ORGAO = e.ID_ORGAO and ee.TIPO_DESPESA IN ('EMR')" +
				"\nand ee.ID_EXERCICIO = " + Global.exercicio +
				"\nand extract(year from l.DATA) = " + Global.exercicio + ") = 0" +
				"\ngroup by 1, 2, 4, 5, 6, 7, 8, 9, 10";
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar = debitar_[i];
				int conta_creditar = creditar_[i];
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				// ID_CONTA is selected as null, and getInt reads SQL NULL as 0.
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.historico ="INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				// Pre-liquidated amounts are taken off here. Example: value 1000.00 minus SER
				// liquidations 200.00 minus pre-liquidations 300.00 posts 500.00. The lookup is
				// queried again for every account pair.
				double vl_resultado = rs.getDouble("VALOR") - getVlPreliquidacao(rs.getString("ID"), transacao);

				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					// A negative remainder is posted as its magnitude. For example, 100.00 -
					// 300.00 = -200.00 is posted as 200.00 in the same direction.
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/" + Global.exercicio,lancto,13, Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}
	}

	/**
	 *  Soma o VALOR pré-liquidado, ainda não vinculado a uma liquidação, do empenho de restos a pagar,
	 *  somando também as pré-liquidações de anulação.
	 */
	private static double getVlPreliquidacao(String idRegempenhoResto,
			EddyConnection transacao) throws SQLException {
		// First sum: pre-liquidations that are not annulments and are not linked to a liquidation,
		// for the EMR empenho sharing the empenho number, exercise and organ.
		String sql = "select  sum(p.valor)\n" +
				"from contabil_preliquidacao p\n" +
				"inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n" +
				"inner join contabil_empenho ee on ee.id_empenho = e.id_empenho and ee.id_exercicio = e.id_exercicio and ee.id_orgao = e.id_orgao and ee.tipo_despesa = 'EMR'\n" +
				"where  e.id_exercicio = " + Global.exercicio + "\n" +
				"and p.id_liquidacao is null" + "\n" + // nao vinculado a nenhuma liquidação
				"and (select count(pp.valor) from contabil_preliquidacao pp where pp.id_anulacao = p.id_preliquidacao) <>  p.valor" + "\n" +
				"and p.anulacao <> 'S'" + "\n" +
				"and ee.id_regempenho =" + idRegempenhoResto;
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		// An aggregate without GROUP BY yields one row even when nothing matches, so this branch
		// is the one taken. A NULL sum reads as 0.
		if(rs.next()) {
			// Second sum: the same filter, but for rows marked as annulments (anulacao = 'S').
			sql = "select  sum(p.valor)\n" +
					"from contabil_preliquidacao p\n" +
					"inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n" +
					"inner join contabil_empenho ee on ee.id_empenho = e.id_empenho and ee.id_exercicio = e.id_exercicio and ee.id_orgao = e.id_orgao and ee.tipo_despesa = 'EMR'\n" +
					"where e.id_exercicio = " + Global.exercicio + "\n" +
					"and p.id_liquidacao is null" + "\n" + // nao vinculado a nenhuma liquidação
					"and (select count(pp.valor) from contabil_preliquidacao pp where pp.id_anulacao = p.id_preliquidacao) <>  p.valor" + "\n" +
					"and p.anulacao = 'S'" + "\n" +
					"and ee.id_regempenho =" + idRegempenhoResto;
			ResultSet rs2 = transacao.createStatement().executeQuery(sql);
			if(rs2.next()) {
				// Both sums are added as stored. For example, 300.00 and 50.00 return 350.00.
				return rs.getDouble(1) + rs2.getDouble(1);
			} else {
				return rs.getDouble(1);
			}

		} else {
			return 0;
		}

	}

	/**
	 * Posts one entry per account pair for each pending pre-liquidation. A pre-liquidation is
	 * pending when it has no annulment pointing at it, no linked liquidation, and is not itself an
	 * annulment.
	 */
	private static void inscricaoRestosEmLiquidacao(EddyConnection transacao)	throws SQLException {
		int[] debitar_ = new int[]{791200000,531700000};
		int[] creditar_ = new int[]{891220500,631200000};
		// Rows are not grouped. An empenho with two pending pre-liquidations gets two separate
		// postings for each pair.
		String sql = ""
				+ "SELECT  e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, p.valor,  e.ID_EXERCICIO, d.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO,\n"
				+ "e.ID_FICHA, null as ID_CONTA, '3' || substring(se.ID_DESPESA from 1 for 8) as DINAMICO_DEV\n"
				+ "from contabil_preliquidacao p\n"
				+ "inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n"
				+ "inner join CONTABIL_FICHA_DESPESA fh ON fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
				+ "inner join CONTABIL_DESPESA se on se.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
				+ "WHERE e.id_exercicio = " + Global.exercicio + "\n"
				+ "and (select count(1) from contabil_preliquidacao pp where pp.id_anulacao = p.id_preliquidacao) = 0" + "\n" // nao vinculado a nenhuma anulação
				+ "and p.id_liquidacao is null" + "\n" // nao vinculado a nenhuma liquidação
				+ "and p.anulacao <> 'S'";

		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar = debitar_[i];
				int conta_creditar = creditar_[i];
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				double vl_resultado = rs.getDouble("VALOR");

				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					// As above, only the magnitude of the pre-liquidation value is posted.
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/" + Global.exercicio,lancto,13, Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}
	}








}
