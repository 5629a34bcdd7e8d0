/*
 * Reads SYRIRIA_PAGTO_EMPENHO rows, ordered by DATA, whose debit or credit plan account is in a
 * fixed set of five codes, and turns each matching side into a PagamentoEmpenho_ entry carrying
 * organ, UO, UE and the commitment number and year. Rows without DATA are logged as critical and
 * yield no entry for that side. Amounts from months before mes become opening values and those of
 * mes become movement, and entries with an equal getIdCorrente key are combined into the first one
 * stored. The combined entries are appended to the caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.PagamentoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds current-account entries for commitment payments from SYRIRIA_PAGTO_EMPENHO, one per
 * getIdCorrente key.
 */
public class PagtoEmpenho {

	private EddyConnection transacao;
	private int id_exercicio;
	private Conjunto orgaos;
	private int mes;
	private LogInterface log;
	private boolean validar;
	private boolean calcularSaldoAnterior;

	public PagtoEmpenho(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
		this.transacao = transacao;
		this.id_exercicio = id_exercicio;
		this.orgaos = orgaos;
		this.mes = mes;
		this.log = log;
		this.validar = validar;
		this.calcularSaldoAnterior = calcularSaldoAnterior;
	}

	public void exportar(List<ContaCorrente> entradas) throws SQLException {

		// Codes are kept bare for matching row values and are quoted only when the SQL list is
		// built below.
		Set<String> contasContabeis = new HashSet<String>();
		contasContabeis.add("622920104");
		contasContabeis.add("631400000");
		contasContabeis.add("632200000");
		contasContabeis.add("891120000");
		contasContabeis.add("891190000");

		StringBuffer contas = new StringBuffer();

		// Builds "('a', 'b', ...)": the first code opens the parenthesis and each later one is
		// preceded by a comma; the set's iteration order only changes the order inside the IN
		// list.
		for (String conta : contasContabeis) {
			if (contas.length() == 0)
				contas.append("('" + conta + "'");
			else
				contas.append(", '" + conta + "'");
		}

		contas.append(")");

		Map<String, ContaCorrente> pagto_empenho = new HashMap<String, ContaCorrente>();

		// Because of order by DATA, for each key the earliest-dated accepted row is the one stored
		// and later rows are combined into it.
		String sql = "select\n" + "NATUREZA_DEBITO,\n" + "NATUREZA_CREDITO,\n" + "ID_REGPLANO_DEBITO,\n" + "ID_REGPLANO_CREDITO,\n" + "ID_PLANO_DEBITO,\n" + "ID_PLANO_CREDITO,\n" + "ID_TRIBUNAL,\n" + "ID_EMPENHO,\n" + "DATA,\n"
				+ "ID_ORGAO,\n" + "UE,\n" + "UO,MES,VALOR,ID_EXERCICIO_EMPENHO,DT_PREVISAO\n" + "from SYRIRIA_PAGTO_EMPENHO\n" + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_CREDITO in " + contas
				+ " or ID_PLANO_DEBITO in " + contas + ") and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?" + "\norder by DATA";

		System.out.println(sql);

		PreparedStatement ps = transacao.prepareStatement(sql);
		// Both placeholders come from constructor fields; with calcularSaldoAnterior the MES test
		// becomes <=.
		ps.setInt(1, id_exercicio);
		ps.setInt(2, mes);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {

			String id_debito = rs.getString("ID_PLANO_DEBITO");
			String id_credito = rs.getString("ID_PLANO_CREDITO");

			if (contasContabeis.contains(id_debito)) {
				PagamentoEmpenho_ p = new PagamentoEmpenho_();
				p.setContaContabil(id_debito);
				p.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
				p.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
				p.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
				p.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
				p.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
				// Null DATA is tested before the date choice below, so such a row is skipped even
				// for accounts that would use DT_PREVISAO; continue also skips the credit check
				// for the same row.
				if (rs.getDate("DATA") == null) {
					log.addLogItem("Pagamento de Empenho - Conta: " + id_debito, "Pagamento sem data", "Empenho: " + rs.getInt("ID_EMPENHO") + "/" + rs.getInt("ID_EXERCICIO_EMPENHO"), TipoItemLog.Critico);
					continue;
				} else {
					// Only account 891120000 takes the payment date from DATA; any other account
					// in the set takes DT_PREVISAO, which may be null.
					if (rs.getString("ID_PLANO_DEBITO").equals("891120000"))
						p.setDataPagamento(rs.getDate("DATA"));
					else
						p.setDataPagamento(rs.getDate("DT_PREVISAO"));
					double vl = rs.getDouble("VALOR");
					double vl_inicial;
					// With mes = 4, a February row of 50 gives opening 50 and movement 0, while an
					// April row gives opening 0 and movement 50.
					if (rs.getInt("MES") < mes) {
						vl_inicial = vl;
						vl = 0;
					} else
						vl_inicial = 0;
					// Debit-side amounts fill the second and fourth arguments, the flag is true
					// only when NATUREZA_DEBITO equals "C", and the entry is stored or combined
					// only when the call returns true.
					if (MovimentoContabil_.fixarMovimentoContabil(p.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C") ? true : false)) {
						ContaCorrente cc = pagto_empenho.get(p.getIdCorrente());
						if (cc == null)
							pagto_empenho.put(p.getIdCorrente(), p);
						else {
							MovimentoContabil_.acumular(cc.getMovimentoContabil(), p.getMovimentoContabil());
						}
					}
				}

			}

			if (contasContabeis.contains(id_credito)) {
				PagamentoEmpenho_ p = new PagamentoEmpenho_();
				p.setContaContabil(id_credito);
				p.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
				p.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
				p.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
				p.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
				p.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
				// Here the null-DATA case logs and then reaches the end of the loop body, so no
				// entry is built for the credit side.
				if (rs.getDate("DATA") == null) {
					log.addLogItem("Pagamento de Empenho - Conta: " + id_credito, "Pagamento sem data", "Empenho: " + rs.getInt("ID_EMPENHO") + "/" + rs.getInt("ID_EXERCICIO_EMPENHO"), TipoItemLog.Critico);
				} else {
					// Same date rule as the debit side, tested on the credit plan id.
					if (rs.getString("ID_PLANO_CREDITO").equals("891120000"))
						p.setDataPagamento(rs.getDate("DATA"));
					else
						p.setDataPagamento(rs.getDate("DT_PREVISAO"));
					double vl = rs.getDouble("VALOR");
					double vl_inicial;
					if (rs.getInt("MES") < mes) {
						vl_inicial = vl;
						vl = 0;
					} else
						vl_inicial = 0;
					// Credit-side amounts fill the first and third arguments and NATUREZA_CREDITO
					// decides the flag; storing and combining by key work as on the debit side.
					if (MovimentoContabil_.fixarMovimentoContabil(p.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C") ? true : false)) {
						ContaCorrente cc = pagto_empenho.get(p.getIdCorrente());
						if (cc == null)
							pagto_empenho.put(p.getIdCorrente(), p);
						else
							MovimentoContabil_.acumular(cc.getMovimentoContabil(), p.getMovimentoContabil());
					}
				}
			}
		}
		// Appends to the caller's list without clearing it; closing the statement afterwards also
		// closes the result set.
		entradas.addAll(pagto_empenho.values());
		rs.getStatement().close();

	}
}
