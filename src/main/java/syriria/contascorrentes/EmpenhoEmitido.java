/*
 * Collects issued-commitment balances from SYRIRIA_EMPENHO_EMITIDO into ContaCorrente entries for
 * a fixed pair of accounting accounts. The constructor only stores the query parameters. exportar
 * runs one query and turns each matching debit or credit side of a row into an EmpenhoEmitido_
 * keyed by its id corrente. It merges rows with the same key through MovimentoContabil_.acumular
 * and appends the merged entries to the caller's list. Rows from months before mes count as
 * opening value, rows from mes itself as movement.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.EmpenhoEmitido_;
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
 * Builds the current-account entries for issued commitments from SYRIRIA_EMPENHO_EMITIDO, one entry
 * per id corrente.
 */
public class EmpenhoEmitido {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true the query reads every month up to mes, so earlier months feed the opening value;
     * when false only mes itself is read.
     */
    private boolean calcularSaldoAnterior;
    public EmpenhoEmitido(EddyConnection transacao,
			  int id_exercicio,
			  Conjunto orgaos,
			  int mes,
			  LogInterface log,
			  boolean validar,
			  boolean calcularSaldoAnterior) {
        this.transacao = transacao;
	this.id_exercicio = id_exercicio;
	this.orgaos = orgaos;
	this.mes = mes;
	this.log = log;
	this.validar = validar;
	this.calcularSaldoAnterior = calcularSaldoAnterior;
    }
    public void exportar(List<ContaCorrente> entradas)  throws SQLException {
	Set<String> contasContabeis = new HashSet<>();
	contasContabeis.add("622920101");
	contasContabeis.add("622920102");
	// Turns the account set into a SQL list such as ('a', 'b') for both IN clauses; HashSet order
	// can vary, which the IN test does not depend on.
	StringBuffer contas = new StringBuffer();
	for(String conta : contasContabeis)
	    if (contas.length() == 0)
		contas.append("('" + conta + "'");
	    else
		contas.append(", '" + conta + "'");
	contas.append(")");
	Map<String, ContaCorrente> empenho_emitido = new HashMap<>();
	// orgaos and the account list are written into the text, while exercise and month are bound as
	// parameters 1 and 2 below, so the placeholders must keep that order.
	String sql = "select\n"+
	    "NATUREZA_DEBITO,\n"+
	    "NATUREZA_CREDITO,\n"+
	    "ID_REGPLANO_DEBITO,\n"+
	    "ID_REGPLANO_CREDITO,\n"+
	    "ID_PLANO_DEBITO,\n"+
	    "ID_PLANO_CREDITO,\n"+
	    "ID_TRIBUNAL,\n"+
	    "ID_ORGAO,\n"+
	    "ID_EMPENHO,\n"+
	    "ID_EXERCICIO_EMPENHO,\n"+
	    "UE,\n"+
	    "UO,\n"+
	    "MES,\n"+
	    "VALOR\n"+
	    "from SYRIRIA_EMPENHO_EMITIDO\n"+
	    "where\n"+	    
	    "ID_ORGAO in "+orgaos+
	    " AND ID_EXERCICIO = ? AND (ID_PLANO_DEBITO in "+contas+" or ID_PLANO_CREDITO in "+contas+") and MES "+(calcularSaldoAnterior?"<=":"=")+" ?"; 
	PreparedStatement ps = transacao.prepareStatement(sql);
	try {
	ps.setInt(1, id_exercicio);
	ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();	    
	while(rs.next()) {
	    String id_debito = rs.getString("ID_PLANO_DEBITO");
	    String id_credito = rs.getString("ID_PLANO_CREDITO");
	    // Each side of a row is checked on its own, so a row whose debit and credit accounts are
	    // both listed yields two entries.
	    if (contasContabeis.contains(id_debito)) {
		EmpenhoEmitido_ d = new EmpenhoEmitido_();
		d.setContaContabil(id_debito);		
		d.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
		d.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
		d.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));					
		d.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
		d.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
		double vl = rs.getDouble("VALOR");
		double vl_inicial;
		// Example: mes 3 with calcularSaldoAnterior set, a MES 2 row of 100 gives vl_inicial 100
		// and vl 0, while a MES 3 row of 100 gives vl_inicial 0 and vl 100.
		if (rs.getInt("MES") < this.mes) {
		    vl_inicial = vl;
		    vl = 0;
		} else
		    vl_inicial = 0;
		// The debit side puts its values in the second and fourth positions, the credit side below
		// in the first and third; the flag is whether NATUREZA_DEBITO is C, and only a true result
		// keeps the entry.
		if(MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(),
							     0.0, vl_inicial, 0.0, vl,
							     rs.getString("NATUREZA_DEBITO").equals("C")))
		{
		    // The first entry for an id corrente is stored as is; later ones are added into its
		    // movement, so the map holds one entry per key.
		    ContaCorrente cc = empenho_emitido.get(d.getIdCorrente());
		    if (cc == null)
			empenho_emitido.put(d.getIdCorrente(), d);
		    else {
			MovimentoContabil_.acumular(cc.getMovimentoContabil(),
						    d.getMovimentoContabil());
		    }
		}
	    }
	    if (contasContabeis.contains(id_credito)){
		EmpenhoEmitido_ d = new EmpenhoEmitido_();
		d.setContaContabil(id_credito);		
		d.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
		d.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
		d.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));					
		d.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
		d.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
		double vl = rs.getDouble("VALOR");
		double vl_inicial;
		if (rs.getInt("MES") < this.mes) {
		    vl_inicial = vl;
		    vl = 0;
		} else
		    vl_inicial = 0;
		if(MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(),
							     vl_inicial, 0.0, vl, 0.0, 
							     rs.getString("NATUREZA_CREDITO").equals("C")))
		{
		    ContaCorrente cc = empenho_emitido.get(d.getIdCorrente());
		    if (cc == null)
			empenho_emitido.put(d.getIdCorrente(), d);
		    else {
			MovimentoContabil_.acumular(cc.getMovimentoContabil(),
						    d.getMovimentoContabil());
		    }
		}
	    }	    	    
	}	
	entradas.addAll(empenho_emitido.values());
	rs.getStatement().close();
	} finally {
	    ps.close();
	}
    }
}
