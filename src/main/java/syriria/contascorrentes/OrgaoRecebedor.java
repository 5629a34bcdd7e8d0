/*
 * Reads SYRIRIA_ORGAO_RECEBEDOR rows whose debit or credit plan account is in a fixed list of
 * codes, and turns each matching side of a row into an OrgaoRecebedor_ entry holding the account,
 * the ID_TRIBUNAL entity and the DESTINO organ. The constructor only stores the query scope;
 * exportar runs one query, builds an entry per matching side, and combines entries that share a
 * getIdCorrente key through MovimentoContabil_.acumular into the first one stored. Rows from
 * months before mes become opening amounts and rows of mes become movement. The combined entries
 * are then appended to the caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.OrgaoRecebedor_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;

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
 * Builds one current-account entry per receiving organ and accounting account from
 * SYRIRIA_ORGAO_RECEBEDOR, for the organs and month given to the constructor.
 */
public class OrgaoRecebedor {

	private EddyConnection transacao;
	private int id_exercicio;
	/**
	 * Spliced as text into the SQL IN clause, so its string form must already be a valid SQL list.
	 */
	private Conjunto orgaos;
	private int mes;
	private LogInterface log;
	private boolean validar;
	/**
	 * When true the query takes every month up to mes instead of only mes, so earlier months
	 * supply the opening amounts.
	 */
	private boolean calcularSaldoAnterior;

	public OrgaoRecebedor(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
		this.transacao = transacao;
		this.id_exercicio = id_exercicio;
		this.orgaos = orgaos;
		this.mes = mes;
		this.log = log;
		this.validar = validar;
		this.calcularSaldoAnterior = calcularSaldoAnterior;
	}

	public void exportar(List<ContaCorrente> entradas) throws SQLException {

		// Each code is wrapped in single quotes because this Conjunto is written straight into the
		// SQL text.
		Conjunto contasContabeis = new Conjunto();
		Map<String, ContaCorrente> recebedores = new HashMap<String, ContaCorrente>();

		contasContabeis.addElemento("'351120100'");
		contasContabeis.addElemento("'351120200'");
		contasContabeis.addElemento("'351120300'");
		contasContabeis.addElemento("'351120400'");
		contasContabeis.addElemento("'351120500'");
		contasContabeis.addElemento("'351120800'");
		contasContabeis.addElemento("'351121300'");

		contasContabeis.addElemento("'351220101'");
		contasContabeis.addElemento("'351220102'");
		contasContabeis.addElemento("'351220103'");
		contasContabeis.addElemento("'351220104'");
		contasContabeis.addElemento("'351220199'");
		contasContabeis.addElemento("'351220201'");
		contasContabeis.addElemento("'351220202'");
		contasContabeis.addElemento("'351220203'");
		contasContabeis.addElemento("'351220204'");
		contasContabeis.addElemento("'351220205'");
		contasContabeis.addElemento("'351220206'");
		contasContabeis.addElemento("'351220299'");

		contasContabeis.addElemento("'351320101'");
		contasContabeis.addElemento("'351320102'");
		contasContabeis.addElemento("'351320199'");
		contasContabeis.addElemento("'351320201'");
		contasContabeis.addElemento("'351320202'");
		contasContabeis.addElemento("'351320299'");

		// The same codes without quotes, used to match the plan ids read from each row.
		Set<String> contasset = new HashSet<String>();

		for (int i = 0; i < contasContabeis.size(); i++) {
			String s = contasContabeis.getElementoAt(i);
			// Drops the first and last character, so "'351120100'" becomes "351120100".
			contasset.add(s.substring(1, s.length() - 1));
		}

		String sql = "select\n" + "DESTINO,\n" + "ID_EXERCICIO,\n" + "NATUREZA_DEBITO,\n" + "NATUREZA_CREDITO,\n" + "ID_TRIBUNAL,\n" + "ID_REGPLANO_DEBITO,\n" + "ID_REGPLANO_CREDITO,\n"
				+ "ID_PLANO_DEBITO,\n" + "ID_PLANO_CREDITO,\n" + "VALOR,\n" + "TIPO,\n" + "ID_LANCTO,\n" + "MES\n" + "from SYRIRIA_ORGAO_RECEBEDOR\n" + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in "
				+ contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")" + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";

		System.out.println(sql);

		PreparedStatement ps = transacao.prepareStatement(sql);
		// The year for the first placeholder is read from Global.exercicio.
		ps.setInt(1, Global.exercicio);
		ps.setInt(2, mes);

		ResultSet rs = ps.executeQuery();

		// A row can match on both sides, and then yields one entry for its debit account and one
		// for its credit account.
		while (rs.next()) {

			String id_debito = rs.getString("ID_PLANO_DEBITO");
			String id_credito = rs.getString("ID_PLANO_CREDITO");

			if (contasset.contains(id_debito)) {
				OrgaoRecebedor_ c = new OrgaoRecebedor_();
				c.setContaContabil(id_debito);
				c.setEntidade(rs.getInt("ID_TRIBUNAL"));
				c.setOrgao(rs.getInt("DESTINO"));
				double vl = rs.getDouble("VALOR");
				double vl_inicial;
				// With mes = 5, a March row of 100 gives opening 100 and movement 0, while a May
				// row gives opening 0 and movement 100; without calcularSaldoAnterior only May
				// rows arrive, so the opening stays 0.
				if (rs.getInt("MES") < mes) {
					vl_inicial = vl;
					vl = 0;
				} else
					vl_inicial = 0;
				// Debit-side amounts go in the second and fourth arguments, and the flag is true
				// only when NATUREZA_DEBITO equals "C"; a null NATUREZA_DEBITO throws
				// NullPointerException. The entry is kept only if the call returns true.
				if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C") ? true : false)) {
					// The first entry for a key is stored; each later one only has its movement
					// combined into the stored entry.
					ContaCorrente cc = recebedores.get(c.getIdCorrente());
					if (cc == null)
						recebedores.put(c.getIdCorrente(), c);
					else {
						MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
					}
				}
			}
			if (contasset.contains(id_credito)) {
				OrgaoRecebedor_ c = new OrgaoRecebedor_();
				c.setContaContabil(id_credito);
				c.setEntidade(rs.getInt("ID_TRIBUNAL"));
				c.setOrgao(rs.getInt("DESTINO"));
				double vl = rs.getDouble("VALOR");
				double vl_inicial;
				if (rs.getInt("MES") < mes) {
					vl_inicial = vl;
					vl = 0;
				} else
					vl_inicial = 0;
				// Same steps as the debit side, with credit-side amounts in the first and third
				// arguments and NATUREZA_CREDITO deciding the flag.
				if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C") ? true : false)) {
					ContaCorrente cc = recebedores.get(c.getIdCorrente());
					if (cc == null)
						recebedores.put(c.getIdCorrente(), c);
					else
						MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
				}
			}
		}
		// Closing the statement also closes its result set.
		rs.getStatement().close();
		// Appends one entry per key to the caller's list without clearing it.
		entradas.addAll(recebedores.values());

	}

}
