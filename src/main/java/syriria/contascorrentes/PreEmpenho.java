/*
 * Reads SYRIRIA_PRE_EMPENHO rows posted to account 622120200 on either side and turns each
 * matching side into a PreEmpenho_ entry with expense classification, organ, UE, UO, application
 * code, resource source, function, subfunction, action, program, emission date and process number.
 * Each side is checked step by step: a failed classification, a null ID_APLICACAO or an invalid
 * process number logs a critical item and drops the row, while a missing DATA is logged but the
 * entry is still built without a date. Amounts from months before mes become opening values and
 * those of mes become movement, and entries sharing a getIdCorrente key are combined into the
 * first one stored. The statement is closed in a finally block, and the combined entries are
 * appended to the caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.PreEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds current-account entries for pre-commitments from SYRIRIA_PRE_EMPENHO on account 622120200.
 * subver is passed through to the expense classification.
 */
public class PreEmpenho {

	private EddyConnection transacao;
	private int id_exercicio;
	private Conjunto orgaos;
	private int mes;
	private LogInterface log;
	private boolean validar;
	private boolean calcularSaldoAnterior;
	/**
	 * Passed unchanged, together with id_exercicio, to setClassificacaoEconomicaDespesa for every
	 * matching side.
	 */
	private String subver;

	public PreEmpenho(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior, String subver) {
		this.transacao = transacao;
		this.id_exercicio = id_exercicio;
		this.orgaos = orgaos;
		this.mes = mes;
		this.log = log;
		this.validar = validar;
		this.calcularSaldoAnterior = calcularSaldoAnterior;
		this.subver = subver;
	}

	public void exportar(List<ContaCorrente> entradas) throws SQLException {

		Set<String> contasContabeis = new HashSet<String>();
		contasContabeis.add("622120200");

		// With the single code this yields "('622120200')".
		StringBuffer contas = new StringBuffer();

		for (String conta : contasContabeis) {
			if (contas.length() == 0)
				contas.append("('").append(conta).append("'");
			else
				contas.append(", '").append(conta).append("'");
		}

		contas.append(")");

		Map<String, ContaCorrente> pre_empenho = new HashMap<String, ContaCorrente>();

		String sql = "select\n" + "NATUREZA_DEBITO,\n" + "NATUREZA_CREDITO,\n" + "ID_REGPLANO_DEBITO,\n" + "ID_REGPLANO_CREDITO,\n" + "ID_PLANO_DEBITO,\n" + "ID_PLANO_CREDITO,\n" + "ID_TRIBUNAL,\n" + "ID_RECURSO,\n"
				+ "ID_APLICACAO,\n" + "SUBFUNCAO,\n" + "FUNCAO,\n" + "ID_FICHA,\n" + "UE,\n" + "UO,\n" + "ID_DESPESA,\n" + "ID_REGSUBFUNC,\n" + "ID_REGFUNCAO,\n" + "ID_REGDESPESA,"
				+ "ID_PROGRAMA,\n" + "ID_PROCESSO,\n" + "ID_PROJETO,\n" + "DATA,\n" + "ID_ORGAO,\n" + "MES,\n" + "VALOR\n" + "from SYRIRIA_PRE_EMPENHO\n" + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in "
				+ contas + " or ID_PLANO_CREDITO in " + contas + ") and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";

		PreparedStatement ps = transacao.prepareStatement(sql);
		// The finally block closes the statement, and with it the result set, both on a normal end
		// and when an exception escapes.
		try {
		ps.setInt(1, id_exercicio);
		ps.setInt(2, mes);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {

			String id_debito = rs.getString("ID_PLANO_DEBITO");
			String id_credito = rs.getString("ID_PLANO_CREDITO");

			if (contasContabeis.contains(id_debito)) {
				PreEmpenho_ p = new PreEmpenho_();

				// Classification runs first; any exception from it is printed and logged with the
				// ID_DESPESA, and continue drops the whole row, credit side included.
				try {
					p.setClassificacaoEconomicaDespesa(rs.getString("ID_DESPESA"), id_exercicio, subver);
				} catch (Exception ex) {
					ex.printStackTrace();
					log.addLogItem("Pré-empenho - Conta: " + id_debito, ex.getMessage(), "Despesa: " + rs.getString("ID_DESPESA"), TipoItemLog.Critico);
					continue;
				}

				p.setContaContabil(id_debito);
				p.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
				p.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
				p.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
				String id_aplica;
				// A null ID_APLICACAO is logged with expense, value and process and drops the row
				// before the substring calls below.
				if (rs.getString("ID_APLICACAO") == null) {
					log.addLogItem("Pré-empenho - Conta: " + id_debito, "Despesa: " + rs.getString("ID_DESPESA") + " Valor: " + rs.getString("VALOR"), rs.getString("ID_PROCESSO"), TipoItemLog.Critico);
					continue;
				}
				// When the part after the third character is shorter than seven characters, the
				// first three characters are kept and the rest is parsed as an int and passed to
				// strZero with 4, so a tail of "007" is first read as 7. That tail must be numeric
				// and the value at least three characters long; otherwise the thrown exception is
				// not caught and ends the export.
				if (rs.getString("ID_APLICACAO").substring(3).length() < 7)
					id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);
				else
					id_aplica = rs.getString("ID_APLICACAO");
				p.setCodigoAplicacao(id_aplica);
				p.setFonteRecursos(rs.getString("ID_RECURSO"));
				p.setFuncao(rs.getString("FUNCAO"));
				p.setSubFuncao(rs.getString("SUBFUNCAO"));
				p.setAcao(rs.getString("ID_PROJETO"));
				// A missing DATA is only logged; the entry goes on without an emission date.
				// Otherwise the java.sql.Date is turned into a java.util.Date.
				if (rs.getDate("DATA") == null) {
					log.addLogItem("Pré-empenho - Processo: " + rs.getString("ID_PROCESSO"), "Há empenhos sem data, por favor recontabilize todos os meses para acertar o diário.", TipoItemLog.Critico);
				} else
					p.setDataEmissao(new Date(rs.getDate("DATA").getTime()));
				p.setPrograma(rs.getString("ID_PROGRAMA"));
				String id_processo = rs.getString("ID_PROCESSO");
				// An invalid process number is logged with value, ficha and date and drops the
				// row.
				try {
					p.setNumeroProcessoNoOrgao(id_processo);
				} catch (PreEmpenho_.ProcessoInvalidoException ex) {
					log.addLogItem("Pré-empenho - Conta: " + id_debito + " Valor: " + Util.parseSqlToBrFloat(rs.getDouble("VALOR")) + " Ficha: " + rs.getDouble("ID_FICHA") + "  DATA:"
							+ Util.parseSqlToBrDate(rs.getDate("DATA")), " Número de processo inválido.", id_processo, TipoItemLog.Critico);
					continue;
				}
				double vl = rs.getDouble("VALOR");
				double vl_inicial;
				// With mes = 6, a January row of 200 gives opening 200 and movement 0, while a
				// June row gives opening 0 and movement 200; without calcularSaldoAnterior only
				// month-6 rows are read, so the opening stays 0.
				if (rs.getInt("MES") < mes) {
					vl_inicial = vl;
					vl = 0;
				} else
					vl_inicial = 0;
				// Debit-side amounts fill the second and fourth arguments and the flag is true
				// only when NATUREZA_DEBITO equals "C"; only when the call returns true is the
				// entry stored or, if its key exists, combined into the stored one.
				if (MovimentoContabil_.fixarMovimentoContabil(p.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C") ? true : false)) {
					ContaCorrente cc = pre_empenho.get(p.getIdCorrente());
					if (cc == null)
						pre_empenho.put(p.getIdCorrente(), p);
					else {
						MovimentoContabil_.acumular(cc.getMovimentoContabil(), p.getMovimentoContabil());
					}
				}
			}

			// Same steps as the debit side for the credit plan id, so a row posted to this account
			// on both sides yields two entries.
			if (contasContabeis.contains(id_credito)) {
				PreEmpenho_ p = new PreEmpenho_();

				try {
					p.setClassificacaoEconomicaDespesa(rs.getString("ID_DESPESA"), id_exercicio, subver);
				} catch (Exception ex) {
					ex.printStackTrace();
					log.addLogItem("Pré-empenho - Conta: " + id_credito, ex.getMessage(), "Despesa: " + rs.getString("ID_DESPESA"), TipoItemLog.Critico);
					// Being the last branch of the loop, continue here only moves on to the next
					// row.
					continue;
				}

				p.setContaContabil(id_credito);
				p.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
				p.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
				p.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
				String id_aplica = "";
				if (rs.getString("ID_APLICACAO") == null) {
					log.addLogItem("Pré-empenho - Conta: " + id_credito, "Despesa: " + rs.getString("ID_DESPESA") + " Valor: " + rs.getString("VALOR"), rs.getString("ID_PROCESSO"), TipoItemLog.Critico);
					continue;
				}
				if (rs.getString("ID_APLICACAO").substring(3).length() < 7)
					id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);
				else
					id_aplica = rs.getString("ID_APLICACAO");
				p.setCodigoAplicacao(id_aplica);
				p.setFonteRecursos(rs.getString("ID_RECURSO"));
				p.setFuncao(rs.getString("FUNCAO"));
				p.setSubFuncao(rs.getString("SUBFUNCAO"));
				p.setAcao(rs.getString("ID_PROJETO"));
				if (rs.getDate("DATA") == null) {
					log.addLogItem("Pré-empenho - Processo: " + rs.getString("ID_PROCESSO"), "Há empenhos sem data, por favor recontabilize todos os meses para acertar o diário.", TipoItemLog.Critico);
				} else
					p.setDataEmissao(new Date(rs.getDate("DATA").getTime()));
				p.setPrograma(rs.getString("ID_PROGRAMA"));
				String id_processo = rs.getString("ID_PROCESSO");
				try {
					p.setNumeroProcessoNoOrgao(id_processo);
				} catch (PreEmpenho_.ProcessoInvalidoException ex) {
					log.addLogItem("Pré-empenho - Conta: " + id_credito + " Valor: " + Util.parseSqlToBrFloat(rs.getDouble("VALOR")) + " Ficha: " + rs.getDouble("ID_FICHA") + "  DATA:"
							+ Util.parseSqlToBrDate(rs.getDate("DATA")), " Número de processo inválido.", id_processo, TipoItemLog.Critico);
					continue;
				}
				double vl = rs.getDouble("VALOR");
				double vl_inicial;
				if (rs.getInt("MES") < mes) {
					vl_inicial = vl;
					vl = 0;
				} else
					vl_inicial = 0;
				// Credit-side amounts fill the first and third arguments and NATUREZA_CREDITO
				// decides the flag.
				if (MovimentoContabil_.fixarMovimentoContabil(p.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C") ? true : false)) {
					ContaCorrente cc = pre_empenho.get(p.getIdCorrente());
					if (cc == null)
						pre_empenho.put(p.getIdCorrente(), p);
					else
						MovimentoContabil_.acumular(cc.getMovimentoContabil(), p.getMovimentoContabil());
				}
			}
		}
		} finally {
			ps.close();
		}
		// Reached only when the loop ends without an exception; the caller's list is appended to,
		// not cleared.
		entradas.addAll(pre_empenho.values());
	}
}
