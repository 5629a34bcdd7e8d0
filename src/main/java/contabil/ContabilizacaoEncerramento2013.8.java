package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Contabilizacao.LanctoEscriturar;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end closing entries for the 2013 exercise: posting of the accumulated result
 * accounts, the balances transferred from 2012, and the adjustment of commitments in liquidation.
 */
public class ContabilizacaoEncerramento2013 {
	
	
	/**
	 * Moves the balance of each debitar account into the paired creditar account by mirroring, in
	 * month 13, every December-or-earlier posting that touched it. A credit to the account gets an
	 * equal debit and a debit gets an equal credit, so the two sides cancel on it.
	 */
	private static void resultadoAcumulado(EddyConnection transacao) throws SQLException {
		// Parallel arrays: debitar[i] pairs with creditar[i], so both must keep the same length
		// and order.
		int[] debitar = {237110100};
		int[] creditar = {237110200};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			// MES <= 12 leaves out month-13 postings, including the ones this method writes, so
			// its own output is never read back as input. Rows of TIPO 'GEN' are also left out.
			String sql = ""
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
				+ "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_recurso = rs.getString("ID_RECURSO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_receita = rs.getString("ID_RECEITA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
				// The query filters on Global.Orgao.id, so this row value equals the one set a few
				// lines above.
				lancto.id_orgao = rs.getString("ID_ORGAO");
				lancto.id_contrato = rs.getString("ID_CONTRATO");
				lancto.id_convenio = rs.getString("ID_CONVENIO");
				lancto.dt_previsao = rs.getDate("DT_PREVISAO");
				double vl_resultado = rs.getDouble("VALOR");
				// Zero-valued rows are skipped and produce no diary or ledger entry.
				if (vl_resultado == 0) {
					continue;
				}
				// The account side is fixed by which query matched the row, not by the sign of the
				// value. Here the source account was credited, so it is now debited.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				// Only the magnitude is posted, for example -150.00 becomes 150.00. A negative
				// source value therefore posts the same as a positive one.
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				// Closing entries go to month 13 but carry the date 31/12 of the exercise. This
				// keeps them apart from the regular months while staying inside the year.
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
			// entries where the account was debited are posted in the opposite direction
			sql = "" 
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" 
				+ "and d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_recurso = rs.getString("ID_RECURSO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_receita = rs.getString("ID_RECEITA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
				lancto.id_orgao = rs.getString("ID_ORGAO");
				lancto.id_contrato = rs.getString("ID_CONTRATO");
				lancto.id_convenio = rs.getString("ID_CONVENIO");
				lancto.dt_previsao = rs.getDate("DT_PREVISAO");
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				}
				// Opposite sides from the first loop, because these rows debited the source
				// account.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
		}
	}
	
	/**
	 * Same mirroring as resultadoAcumulado, applied to the account pair that carries the balances
	 * transferred from 2012. Zero rows are skipped, values are posted as magnitudes, and only
	 * months up to 12 are read.
	 */
	private static void transferidos2012(EddyConnection transacao) throws SQLException {
		int[] debitar = {218919903};
		int[] creditar = {237110302};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			String sql = ""
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
				+ "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_recurso = rs.getString("ID_RECURSO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_receita = rs.getString("ID_RECEITA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
				lancto.id_orgao = rs.getString("ID_ORGAO");
				lancto.id_contrato = rs.getString("ID_CONTRATO");
				lancto.id_convenio = rs.getString("ID_CONVENIO");
				lancto.dt_previsao = rs.getDate("DT_PREVISAO");
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				}
				// The source account was credited in these rows, so it is debited here and the
				// paired account is credited.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
			// entries where the account was debited are posted in the opposite direction
			sql = "" 
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" 
				+ "and d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_recurso = rs.getString("ID_RECURSO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_receita = rs.getString("ID_RECEITA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
				lancto.id_orgao = rs.getString("ID_ORGAO");
				lancto.id_contrato = rs.getString("ID_CONTRATO");
				lancto.id_convenio = rs.getString("ID_CONVENIO");
				lancto.dt_previsao = rs.getDate("DT_PREVISAO");
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				}
				// These rows debited the source account, so it is credited here.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
		}
	}
	
	
	/**
	 * Posts one month-13 entry, debit 631200000 and credit 631100000, for every entry of the
	 * current exercise and body that credited 631200000 on the fixed date in the query. Unlike the
	 * two methods above, postings that debited the account are not mirrored.
	 */
	private static void acertoEmpenhoEmLiquidacao(EddyConnection transacao) throws SQLException {
		int[] debitar = {631200000};
		int[] creditar = {631100000};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			// This query has no MES or TIPO filter, and the inner join drops diary rows whose
			// credited account has no plan row. Matching is on the date column only.
			String sql = ""
				+ "select d.*\n"
				+ "from contabil_diario d\n"
				+ "inner join contabil_plano_conta p on p.id_regplano = d.id_credora\n"
				+ "where d.data = '2014-01-01'\n"
				+ "and d.id_exercicio = " + Global.exercicio + "\n"
				+ "and d.id_orgao =  " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and p.id_plano = " + Util.quotarStr(debitar[i]);
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				lancto.dt_previsao = rs.getDate("dt_previsao");
				lancto.dt_previsao = rs.getDate("dt_previsao");
				lancto.id_lancto = rs.getInt("id_lancto");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = rs.getInt("id_fornecedor");
				lancto.id_contrato = rs.getString("id_contrato");
				lancto.id_despesa = rs.getString("id_despesa");
				lancto.historico = rs.getString("historico");
				lancto.id_conta = rs.getInt("id_conta");
				lancto.id_ficha = rs.getInt("id_ficha");
				lancto.id_exercicio_ficha = rs.getInt("id_exercicio_ficha");
				lancto.id_recurso = rs.getString("id_recurso");
				lancto.id_aplicacao = rs.getString("id_aplicacao");
				lancto.id_receita = rs.getString("id_receita");
				lancto.id_convenio = rs.getString("id_convenio");
				lancto.id_regempenho = rs.getInt("id_regempenho");
				// Zero values are not skipped here, so a zero row still reaches processarDiario
				// and processarRazao.
				double valor = rs.getDouble("valor");
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				// Only the magnitude is posted, for example -80.00 becomes 80.00. Here it is also
				// stored in lancto.valor, which the other two methods leave unset.
				valor *= (valor < 0 ? -1 : 1);
				lancto.valor = valor;
				// lancto.data is not set in this method, while the date argument still passes
				// 31/12 of the exercise.
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, valor, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);
			}
			
		}
	}

}
