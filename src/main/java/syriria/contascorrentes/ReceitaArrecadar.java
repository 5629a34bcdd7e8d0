/*
 * Reads revenue-to-collect postings from SYRIRIA_RECEITA_ARRECADAR for the given organs and
 * exercise, and appends the merged entries to the caller's list. A posting qualifies when its
 * debit or credit account is one of three control accounts, and each qualifying side becomes a
 * ReceitaArrecadar_ current-account entry. One exportar call runs a single query and checks each
 * revenue code through ClassificacaoReceita. It splits each value into opening balance or period
 * movement by month, then merges entries that share an id through a map before adding them. The
 * constructor only stores the connection, filters and log for that call.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.ReceitaArrecadar_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.ClassificacaoReceita;

import componente.EddyConnection;
import componente.Util;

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
 * Builds the current-account entries for revenue to be collected from SYRIRIA_RECEITA_ARRECADAR.
 * Entries with the same getIdCorrente are merged into one.
 */
public class ReceitaArrecadar {
	private EddyConnection transacao;
	private int id_exercicio;
	private Conjunto orgaos;
	private int mes;
	private LogInterface log;
	private boolean validar;
	/**
	 * When true the query reads every month up to mes, so earlier months can feed the opening
	 * balance; when false only mes itself is read.
	 */
	private boolean calcularSaldoAnterior;
	private String subver;

	public ReceitaArrecadar(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log,
			boolean validar, boolean calcularSaldoAnterior, String subver) {
		super();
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
		// Codes keep their quotes so the set prints as an SQL IN list; contasset holds the same
		// codes without the first and last character, for matching against each row's plan
		// columns.
		Conjunto contasContabeis = new Conjunto();
		contasContabeis.addElemento("'621110000'");
		contasContabeis.addElemento("'621120100'");
		contasContabeis.addElemento("'621120200'");
		
		// Keyed by getIdCorrente: the first entry for an id is stored and later ones are
		// accumulated into it, so the output holds one entry per id.
		Map<String, ContaCorrente> convenios = new HashMap<String, ContaCorrente>();
		Set<String> contasset = new HashSet<String>();
		for (int i = 0; i < contasContabeis.size(); i++) {
		    String s = contasContabeis.getElementoAt(i);
		    contasset.add(s.substring(1, s.length() - 1));
		}
		
		// orgaos and contasContabeis are joined into the text by their string form; only the
		// exercise and month are bound parameters, in that order.
		String sql = "select\n" + "NATUREZA_DEBITO,\n" + "NATUREZA_CREDITO,\n" + "ID_REGPLANO_DEBITO,\n"
				+ "ID_REGPLANO_CREDITO,\n" + "ID_PLANO_DEBITO,\n" + "ID_PLANO_CREDITO,\n" + "ID_TRIBUNAL,\n"
				+ "ID_RECEITA,\n" + "ID_RECURSO,\n" + "ID_APLICACAO,\n" + "TIPO,\n" + "VALOR,\n"
				+ "MES\n" + "from SYRIRIA_RECEITA_ARRECADAR\n" + "where ID_ORGAO in " + orgaos
				+ " and ID_EXERCICIO = ?" + " and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in "
				+ contasContabeis + ")" + " and MES " + (calcularSaldoAnterior ? "<=" : "=")+" ?";
		System.out.println(sql);
		PreparedStatement st = transacao.prepareStatement(sql);
		try {
		st.setInt(1, id_exercicio);
		st.setInt(2, mes);
		
		ResultSet rs = st.executeQuery();
		while (rs.next()) {
		    int mes_lancto = rs.getInt("MES");
		    String subver_ = subver;
		    // Every branch yields subver except exercise 2012 before month 5, which validates the
		    // revenue code against "A".
		    if (id_exercicio == 2012 && mes_lancto >= 5) {
		        subver_ = subver;
		    } else if (id_exercicio == 2012 && mes_lancto < 5) {
		        subver_ = "A";
		    } else {
		        subver_ = subver;
		    }
		    String id_debito = rs.getString("ID_PLANO_DEBITO");
		    String id_credito = rs.getString("ID_PLANO_CREDITO");
		    // A row whose debit and credit accounts are both in the set yields two entries, one
		    // per side.
		    if (contasset.contains(id_debito)) {
		        String id_receita = rs.getString("ID_RECEITA");
		        if (id_receita == null) {
		            log.addLogItem("Receita arrecadar - Conta: " + id_debito,
		                "Sem código de receita no lançamento.", TipoItemLog.Critico);
		            // continue skips the rest of the row, so the credit-side check below is not
		            // reached for this row.
		            continue;
		        } else if (!ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
		            log.addLogItem("Receita arrecadar - Conta: " + id_debito,
		                "Receita inválida.", "Receita: " + id_receita, TipoItemLog.Critico);
		            continue;
		        } else {
		            ReceitaArrecadar_ c = new ReceitaArrecadar_();
		            int id_tribunal = rs.getInt("ID_TRIBUNAL");
		            c.setClassificacaoEconomicaReceita(id_receita);
		            c.setContaContabil(id_debito);
		            c.setEntidade(id_tribunal);
		            String id_aplica = "";
		            // Keeps the first three characters and passes the rest, parsed as an integer,
		            // to strZero with width 4; for "1100012" that is "110" plus strZero(12, 4). A
		            // non-numeric tail, a null or a shorter value throws and ends the whole
		            // export.
		            id_aplica = rs.getString("ID_APLICACAO").substring(0, 3)
		                + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
		            // For accounts that DotacaoOrcamentaria.omitirConta flags, the application
		            // code stays null.
		            if (DotacaoOrcamentaria.omitirConta(id_debito)) {
		                c.setCodigoAplicacao(null);
		            } else {
		                c.setCodigoAplicacao(id_aplica);
		            }
		            c.setFonteRecursos(rs.getString("ID_RECURSO"));
		            
		            double vl, vl_inicial;
		            vl = rs.getDouble("VALOR");
		            // Earlier months go to the opening balance and the current month to movement;
		            // with mes 6, a row of month 3 and value 100 gives opening 100 and movement 0.
		            // Earlier rows exist only when calcularSaldoAnterior widened the query.
		            if (rs.getInt("MES") < mes) {
		                vl_inicial = vl;
		                vl = 0;
		            } else {
		                vl_inicial = 0;
		            }
		            // The value fills the second and fourth slots, the ones ReforcoEmpenho fills
		            // with its debit opening and debit movement; the flag is whether the debit
		            // nature is "C". When the call returns false the entry is dropped.
		            if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
		                0., vl_inicial, 0., vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
		                ContaCorrente cc = convenios.get(c.getIdCorrente());
		                if (cc == null) {
		                    convenios.put(c.getIdCorrente(), c);
		                } else {
		                    MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
		                }
		            }
		        }
		    }
            // Unlike the debit side, a missing or invalid revenue code here only logs, as nothing
            // else follows in the row.
            if (contasset.contains(id_credito)) {
                String id_receita = rs.getString("ID_RECEITA");
                if (id_receita == null) {
                    log.addLogItem("Receita arrecadar - Conta: " + id_credito,
                        "Sem código de receita no lançamento.", TipoItemLog.Critico);
                } else if (!ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
                    log.addLogItem("Receita arrecadar - Conta: " + id_credito,
                        "Receita inválida.", "Receita: " + id_receita, TipoItemLog.Critico);
                } else {
                    ReceitaArrecadar_ c = new ReceitaArrecadar_();
                    int id_tribunal = rs.getInt("ID_TRIBUNAL");
                    c.setClassificacaoEconomicaReceita(id_receita);
                    c.setContaContabil(id_credito);
                    c.setEntidade(id_tribunal);
                    String id_aplica = "";
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3)
                        + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                    if (DotacaoOrcamentaria.omitirConta(id_credito)) {
                        c.setCodigoAplicacao(null);
                    } else {
                        c.setCodigoAplicacao(id_aplica);
                    }
                    c.setFonteRecursos(rs.getString("ID_RECURSO"));
                    
                    double vl, vl_inicial;
                    vl = rs.getDouble("VALOR");
                    if (rs.getInt("MES") < mes) {
                        vl_inicial = vl;
                        vl = 0;
                    } else {
                        vl_inicial = 0;
                    }
                    // Mirror of the debit side: the value fills the first and third slots, and the
                    // flag comes from NATUREZA_CREDITO.
                    if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
                        vl_inicial, 0., vl, 0., rs.getString("NATUREZA_CREDITO").equals("C"))) {
                        ContaCorrente cc = convenios.get(c.getIdCorrente());
                        if (cc == null) {
                            convenios.put(c.getIdCorrente(), c);
                        } else {
                            MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                        }
                    }
                }
            }
		}
		} finally {
			// Runs also when a row throws, for example from parseInt.
			st.close();
		}
		// Added once after the loop in HashMap order, so the list order does not follow the query.
		entradas.addAll(convenios.values());
	}
}
