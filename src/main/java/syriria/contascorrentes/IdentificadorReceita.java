/*
 * Gathers revenue-identifier balances from SYRIRIA_IDENTIFICADOR_RECEITA for a fixed list of
 * accounting accounts and appends one IdentificadorReceitas_ per id corrente to the caller's list.
 * The constructor stores the parameters and builds the quoted account list once. exportar strips
 * the quotes to test each row's debit and credit accounts and checks the row's revenue code with
 * ClassificacaoReceita. Rows that fail the check are logged as critical instead of exported.
 * Accepted sides are split into opening value or month movement by MES and merged per key through
 * MovimentoContabil_.acumular.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.IdentificadorReceitas_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.ClassificacaoReceita;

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
 * Builds revenue-identifier current-account entries from SYRIRIA_IDENTIFICADOR_RECEITA for the
 * listed accounts. Each row's revenue code is checked first, and rejected rows are logged as
 * critical.
 */
public class IdentificadorReceita {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Target month; it is bound into the query, and rows from earlier months count as opening
     * value.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Chooses MES <= ? when true and MES = ? when false, so earlier months reach the result only
     * when it is set.
     */
    private boolean calcularSaldoAnterior;
    private String sql_corpo;
    /**
     * Account codes stored with their single quotes so the Conjunto text can go straight into SQL
     * IN clauses; exportar removes the quotes for matching.
     */
    private Conjunto contasContabeis;
    /**
     * Subversion handed to ClassificacaoReceita.isReceitaValida unless a row falls under the 2012
     * rule in exportar.
     */
    private String subver;
    public IdentificadorReceita(EddyConnection transacao,
				int id_exercicio,
				Conjunto orgaos,
				int mes,
				LogInterface log,
				boolean validar,
				boolean calcularSaldoAnterior,
				String subver)
    {
	this.transacao = transacao;
	this.id_exercicio = id_exercicio;
	this.orgaos = orgaos;
	this.mes = mes;
	this.log = log;
	this.validar = validar;
	this.calcularSaldoAnterior = calcularSaldoAnterior;
	this.subver = subver;
	//Contas contábeis de receitas
	contasContabeis = new Conjunto();
	contasContabeis.addElemento("'112110101'");
	contasContabeis.addElemento("'112110102'");
	contasContabeis.addElemento("'112110103'");
	contasContabeis.addElemento("'112110104'");
	contasContabeis.addElemento("'112110105'");
	contasContabeis.addElemento("'112110106'");
	contasContabeis.addElemento("'112110107'");
	contasContabeis.addElemento("'112110108'");
	contasContabeis.addElemento("'112110199'");
	contasContabeis.addElemento("'112110201'");
	contasContabeis.addElemento("'112110202'");
	contasContabeis.addElemento("'112110301'");
	contasContabeis.addElemento("'112110401'");
	contasContabeis.addElemento("'112110499'");
	contasContabeis.addElemento("'112120101'");
	contasContabeis.addElemento("'112120102'");
	contasContabeis.addElemento("'112120103'");
	contasContabeis.addElemento("'112120104'");
	contasContabeis.addElemento("'112120105'");
	contasContabeis.addElemento("'112120106'");
	contasContabeis.addElemento("'112120107'");
	contasContabeis.addElemento("'112120108'");
	contasContabeis.addElemento("'112120199'");
	contasContabeis.addElemento("'112120201'");
	contasContabeis.addElemento("'112120202'");
	contasContabeis.addElemento("'112120301'");
	contasContabeis.addElemento("'112120401'");
	contasContabeis.addElemento("'112120499'");
	contasContabeis.addElemento("'112127000'");
	contasContabeis.addElemento("'112130101'");
	contasContabeis.addElemento("'112130102'");
	contasContabeis.addElemento("'112130103'");
	contasContabeis.addElemento("'112130104'");
	contasContabeis.addElemento("'112130105'");
	contasContabeis.addElemento("'112130106'");
	contasContabeis.addElemento("'112130107'");
	contasContabeis.addElemento("'112130108'");
	contasContabeis.addElemento("'112130199'");
	contasContabeis.addElemento("'112130201'");
	contasContabeis.addElemento("'112130202'");
	contasContabeis.addElemento("'112130301'");
	contasContabeis.addElemento("'112130401'");
	contasContabeis.addElemento("'112130499'");
	contasContabeis.addElemento("'112137000'");
	contasContabeis.addElemento("'112140101'");
	contasContabeis.addElemento("'112140102'");
	contasContabeis.addElemento("'112140103'");
	contasContabeis.addElemento("'112140104'");
	contasContabeis.addElemento("'112140105'");
	contasContabeis.addElemento("'112140106'");
	contasContabeis.addElemento("'112140107'");
	contasContabeis.addElemento("'112140108'");
	contasContabeis.addElemento("'112140199'");
	contasContabeis.addElemento("'112140201'");
	contasContabeis.addElemento("'112140202'");
	contasContabeis.addElemento("'112140301'");
	contasContabeis.addElemento("'112140401'");
	contasContabeis.addElemento("'112140499'");
	contasContabeis.addElemento("'112147000'");
	contasContabeis.addElemento("'112150101'");
	contasContabeis.addElemento("'112150102'");
	contasContabeis.addElemento("'112150103'");
	contasContabeis.addElemento("'112150104'");
	contasContabeis.addElemento("'112150105'");
	contasContabeis.addElemento("'112150106'");
	contasContabeis.addElemento("'112150107'");
	contasContabeis.addElemento("'112150108'");
	contasContabeis.addElemento("'112150199'");
	contasContabeis.addElemento("'112150201'");
	contasContabeis.addElemento("'112150202'");
	contasContabeis.addElemento("'112150301'");
	contasContabeis.addElemento("'112150401'");
	contasContabeis.addElemento("'112150499'");
	contasContabeis.addElemento("'112157000'");
	contasContabeis.addElemento("'112510101'");
	contasContabeis.addElemento("'112510102'");
	contasContabeis.addElemento("'112510103'");
	contasContabeis.addElemento("'112510104'");
	contasContabeis.addElemento("'112510105'");
	contasContabeis.addElemento("'112510106'");
	contasContabeis.addElemento("'112510107'");
	contasContabeis.addElemento("'112510108'");
	contasContabeis.addElemento("'112510201'");
	contasContabeis.addElemento("'112510202'");
	contasContabeis.addElemento("'112510301'");
	contasContabeis.addElemento("'112510401'");
	contasContabeis.addElemento("'112510500'");
	contasContabeis.addElemento("'112510600'");
	contasContabeis.addElemento("'112519900'");
	contasContabeis.addElemento("'112520101'");
	contasContabeis.addElemento("'112520102'");
	contasContabeis.addElemento("'112520103'");
	contasContabeis.addElemento("'112520104'");
	contasContabeis.addElemento("'112520105'");
	contasContabeis.addElemento("'112520106'");
	contasContabeis.addElemento("'112520107'");
	contasContabeis.addElemento("'112520108'");
	contasContabeis.addElemento("'112520201'");
	contasContabeis.addElemento("'112520202'");
	contasContabeis.addElemento("'112520301'");
	contasContabeis.addElemento("'112520401'");
	contasContabeis.addElemento("'112529900'");
	contasContabeis.addElemento("'112530101'");
	contasContabeis.addElemento("'112530102'");
	contasContabeis.addElemento("'112530103'");
	contasContabeis.addElemento("'112530104'");
	contasContabeis.addElemento("'112530105'");
	contasContabeis.addElemento("'112530106'");
	contasContabeis.addElemento("'112530107'");
	contasContabeis.addElemento("'112530108'");
	contasContabeis.addElemento("'112530201'");
	contasContabeis.addElemento("'112530202'");
	contasContabeis.addElemento("'112530301'");
	contasContabeis.addElemento("'112530401'");
	contasContabeis.addElemento("'112539900'");
	contasContabeis.addElemento("'112540101'");
	contasContabeis.addElemento("'112540102'");
	contasContabeis.addElemento("'112540103'");
	contasContabeis.addElemento("'112540104'");
	contasContabeis.addElemento("'112540105'");
	contasContabeis.addElemento("'112540106'");
	contasContabeis.addElemento("'112540107'");
	contasContabeis.addElemento("'112540108'");
	contasContabeis.addElemento("'112540201'");
	contasContabeis.addElemento("'112540202'");
	contasContabeis.addElemento("'112540301'");
	contasContabeis.addElemento("'112540401'");
	contasContabeis.addElemento("'112549900'");
	contasContabeis.addElemento("'112550101'");
	contasContabeis.addElemento("'112550102'");
	contasContabeis.addElemento("'112550103'");
	contasContabeis.addElemento("'112550104'");
	contasContabeis.addElemento("'112550105'");
	contasContabeis.addElemento("'112550106'");
	contasContabeis.addElemento("'112550107'");
	contasContabeis.addElemento("'112550108'");
	contasContabeis.addElemento("'112550201'");
	contasContabeis.addElemento("'112550202'");
	contasContabeis.addElemento("'112550301'");
	contasContabeis.addElemento("'112550401'");
	contasContabeis.addElemento("'112559900'");
	contasContabeis.addElemento("'121110101'");
	contasContabeis.addElemento("'121110102'");
	contasContabeis.addElemento("'121110103'");
	contasContabeis.addElemento("'121110104'");
	contasContabeis.addElemento("'121110170'");
	contasContabeis.addElemento("'121110401'");
	contasContabeis.addElemento("'121120100'");
	contasContabeis.addElemento("'121120401'");
	contasContabeis.addElemento("'121130100'");
	contasContabeis.addElemento("'121130401'");
	contasContabeis.addElemento("'121140100'");
	contasContabeis.addElemento("'121140400'");
	contasContabeis.addElemento("'121150100'");
	contasContabeis.addElemento("'121150400'");
	contasContabeis.addElemento("'832110100'");
	contasContabeis.addElemento("'832110200'");
	contasContabeis.addElemento("'832210100'");
	contasContabeis.addElemento("'832210200'");
	contasContabeis.addElemento("'832310100'");
	contasContabeis.addElemento("'832310200'");
	// The month comparison here is chosen by mes being 1, not by calcularSaldoAnterior as in
	// exportar; exercise and month stay as placeholders.
	sql_corpo = "from CONTABIL_DIARIO D\n"+
	    "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n"+
	    "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"+
	    "where D.TIPO <> 'GEN' and D.ID_ORGAO in "+orgaos+
	    " and D.ID_EXERCICIO = ? and P.ID_PLANO in "+contasContabeis+" and D.MES "+(mes == 1?"<=":"=")+" ?";
    }
    public void exportar(List<ContaCorrente> entradas)  throws SQLException {
	Map<String, ContaCorrente> receitas = new HashMap<>();
	Set<String> contasset = new HashSet<>();
	// Example: the element '112110101' with its quotes becomes 112110101, matching the unquoted
	// codes read from ID_PLANO_DEBITO and ID_PLANO_CREDITO.
	for(int i = 0; i < contasContabeis.size(); i++) {
	    String s = contasContabeis.getElementoAt(i);	    
	    contasset.add(s.substring(1, s.length()-1));
	}		
	// orgaos and contasContabeis are written into the text; exercise and month are parameters 1
	// and 2, set right after, in that order.
	String sql = new StringBuilder().
	    append("select\n").
	    append("NATUREZA_DEBITO,\n").
	    append("NATUREZA_CREDITO,\n").
	    append("ID_REGPLANO_DEBITO,\n").
	    append("ID_REGPLANO_CREDITO,\n").
	    append("ID_PLANO_DEBITO,\n").
	    append("ID_PLANO_CREDITO,\n").
	    append("ID_TRIBUNAL,\n").
	    append("ID_RECEITA,\n").
	    append("VALOR,\n").
	    append("MES,\n").
	    append("ID_LANCTO,\n").
	    append("TIPO\n").
	    append("from SYRIRIA_IDENTIFICADOR_RECEITA\n").
	    append("where ID_ORGAO in ").append(orgaos).
	    append(" and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in ").append(contasContabeis).
	    append(" or ID_PLANO_CREDITO in ").append(contasContabeis).
	    append(")").
	    append(" and MES ").append(calcularSaldoAnterior?"<=":"=").append(" ?").toString();
	System.out.println(sql);
	PreparedStatement ps = transacao.prepareStatement(sql);
	try {
	ps.setInt(1, id_exercicio);
	ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();	    
	while(rs.next()) {
	    // Read once here because it drives the subversion choice for this row.
	    int mes_lancto = rs.getInt("MES");
	    String subver_ = this.subver;
	    // In exercise 2012, rows from months 1 to 4 are validated against subversion A; every
	    // other row uses the configured one.
	    if (id_exercicio == 2012 && mes_lancto < 5)
		subver_ = "A";
	    // Text naming the source entry, attached to debit-side log items so a rejected row can be
	    // traced.
	    String id = "Tipo de lançamento: "+rs.getString("TIPO")+" Id.: "+rs.getString("ID_LANCTO");
	    String id_debito = rs.getString("ID_PLANO_DEBITO");
	    String id_credito = rs.getString("ID_PLANO_CREDITO");	    
	    if (contasset.contains(id_debito)) {
		String id_receita = rs.getString("ID_RECEITA"); 
		if (id_receita == null) {
		    log.addLogItem("Identificador de receita - Conta: "+id_debito,
			      "Sem código de receita no lançamento.", 
			      id,
			      TipoItemLog.Critico);
		    // continue ends the whole row, so a debit-side rejection also skips the credit-side
		    // check below.
		    continue;
		}
		// Short-circuit evaluation rejects codes shorter than 8 characters before isReceitaValida
		// is called; longer ones are checked for the exercise and the chosen subversion.
		if (id_receita.length() < 8 || !ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
		    log.addLogItem("Identificador de receita - Conta: "+id_debito,
			      "Receita inválida.", 
			      id,
			      TipoItemLog.Critico);
		    continue;
		}
		IdentificadorReceitas_ c = new IdentificadorReceitas_();
		c.setClassificacaoEconomicaReceita(rs.getString("ID_RECEITA"));		
		c.setContaContabil(id_debito);
		int id_tribunal = rs.getInt("ID_TRIBUNAL");		
		c.setEntidade(id_tribunal);		
		double vl = rs.getDouble("VALOR");
		double vl_inicial;
		// Example: with mes 5 and calcularSaldoAnterior set, a MES 4 row of 250 gives vl_inicial
		// 250 and vl 0, and a MES 5 row gives vl_inicial 0 and vl 250. Without the flag only MES 5
		// rows are fetched, so vl_inicial stays 0.
		if (rs.getInt("MES") < this.mes) {
		    vl_inicial = vl;
		    vl = 0;
		} else
		    vl_inicial = 0;
		// Debit values go in the second and fourth positions, credit values below in the first and
		// third; the flag is whether the side's nature is C, and only a true result keeps the
		// entry.
		if(MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
							     0.0, vl_inicial, 0.0, vl,
							     rs.getString("NATUREZA_DEBITO").equals("C")))
		{
		    // The first entry per id corrente is stored; later ones with the same key add their
		    // movement into it.
		    ContaCorrente cc = receitas.get(c.getIdCorrente());
		    if (cc == null)
			receitas.put(c.getIdCorrente(), c);
		    else {
			MovimentoContabil_.acumular(cc.getMovimentoContabil(),
						    c.getMovimentoContabil());
		    }
		}
	    }
	    if (contasset.contains(id_credito)){		
		String id_receita = rs.getString("ID_RECEITA"); 
		if (id_receita == null) {
		    log.addLogItem("Identificador de receita - Conta: "+id_credito,
			      "Sem código de receita no lançamento.",		    
			      TipoItemLog.Critico);
		    continue;
		}
		if (id_receita.length() < 8 || !ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
		    // The credit side logs the revenue code as detail, not the entry id used on the debit
		    // side.
		    log.addLogItem("Identificador de receita - Conta: "+id_credito,
			      "Receita inválida.",
			      "Receita: "+id_receita,
			      TipoItemLog.Critico);
		    continue;
		}
		
		IdentificadorReceitas_ c = new IdentificadorReceitas_();
		c.setClassificacaoEconomicaReceita(rs.getString("ID_RECEITA"));		
		c.setContaContabil(id_credito);
		int id_tribunal = rs.getInt("ID_TRIBUNAL");		
		c.setEntidade(id_tribunal);				
		double vl = rs.getDouble("VALOR");
		double vl_inicial;
		if (rs.getInt("MES") < this.mes) {
		    vl_inicial = vl;
		    vl = 0;
		} else
		    vl_inicial = 0;
		// Mirror of the debit call, with the values moved to the credit positions and
		// NATUREZA_CREDITO as the flag.
		if(MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
							     vl_inicial, 0.0, vl, 0.0, 
							     rs.getString("NATUREZA_CREDITO").equals("C")))
		{
		    ContaCorrente cc = receitas.get(c.getIdCorrente());
		    if (cc == null)
			receitas.put(c.getIdCorrente(), c);
		    else {
			MovimentoContabil_.acumular(cc.getMovimentoContabil(),
						    c.getMovimentoContabil());
		    }
		}
	    }
	}
	} finally {
	ps.close();
	}
	// Runs after the statement is closed and only when the loop finished without an SQLException,
	// so a failed query adds nothing to the list.
	entradas.addAll(receitas.values());
    }    
}
