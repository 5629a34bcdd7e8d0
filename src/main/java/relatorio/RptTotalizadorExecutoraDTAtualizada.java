/*
 * Builds and shows a Jasper budget-execution summary for the current organ and exercise, with each
 * expense ficha's updated allocation, commitments, liquidations and payments within a date range.
 * The constructor opens a transaction and a progress dialog. exibirRelatorio reads the organ
 * header and calls getTotalizador, which runs one grouped query and then four sum queries per row
 * through getSaldoCredito, getEmpenhado, getLiquidado and getPagamento. The rows become
 * Totalizador beans for the report. exibirRelatorio must be the last call, since it disposes the
 * dialog and closes the shared transaction.
 */
package relatorio;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptTotalizadorExecutoraDTAtualizada {
	
	private Acesso acesso;
	/**
	 * Single transaction shared by every query in this class; opened in the constructor and closed
	 * at the end of exibirRelatorio or when getTotalizador fails there.
	 */
	private EddyConnection transacao;
	private DlgProgresso progress;
	/**
	 * Set to true in the constructor and not changed anywhere in this class, so exibirRelatorio
	 * opens the viewer rather than printing directly.
	 */
	private Boolean ver_tela;
	/**
	 * Start and end of the period, as strings passed to Util.parseSqlDate in every sum query and
	 * shown verbatim in the "periodo" parameter.
	 */
	private String data1;
	private String data2;
	
	/**
	 * The progress dialog becomes visible as soon as the object is built, so exibirRelatorio is
	 * expected to follow, since it is the only place the dialog is disposed.
	 */
	public RptTotalizadorExecutoraDTAtualizada (Acesso acesso, String data1, String data2) {
		ver_tela = true;
		transacao = acesso.novaTransacao();
		progress = new DlgProgresso(null);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Paints the dialog immediately so the label is visible before the queries run on this
		// same thread.
		progress.update(progress.getGraphics());
		this.data1 = data1;
		this.data2 = data2;
	}
	
	public void exibirRelatorio() {
		ResultSet qry = null;
		String municipio = null;
		String empresa = null;
		String setor = null;
		String uf = null;
		String usuario = null;
		
		// Reads the organ's name, crest bytes, city, state and address; only the first row is
		// consumed.
		String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		byte[] brasao_bytes = null;
		
		try {
			qry = transacao.createEddyStatement().executeQuery(sql);
			// The result of next() is not checked; any failure in this block is only printed,
			// leaving the header variables null, and the report is still generated.
			qry.next();
			empresa = qry.getString(1);
			brasao_bytes = qry.getBytes(2);
			municipio = qry.getString(3);
			uf = qry.getString(4);
			setor = qry.getString(5);
		}
		catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		}
		finally {
			try {
				qry.getStatement().close();
			} catch (Exception e) { throw new RuntimeException(e); }
		}
	
		
		// Converte os bytes do logo para ImageIcon
		ImageIcon brasao = new ImageIcon();
		// Without crest bytes the icon stays empty, so the "logo" parameter receives whatever
		// image an empty ImageIcon holds.
		if(brasao_bytes != null)
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		
		// Produces text such as "user name - " followed by today's date in Brazilian format.
		String usuario_data = Global.Usuario.nome + " - ";
				
		usuario_data += Util.parseSqlToBrDate(new Date());
		
		
		List lista;
		// On a failure while building the rows, the dialog and transaction are released before
		// rethrowing, so neither is left open.
		try {
			lista = getTotalizador();
		} catch (RuntimeException e) {
			progress.dispose();
			try { transacao.close(); } catch (Exception ex) { }
			throw e;
		}
		
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
		
		// Keys must match the parameter names declared in the compiled report; "empresa" takes
		// Global.getRodape(), not the name queried above.
		Map parametros = new HashMap();
		parametros.put("logo", brasao.getImage());
		parametros.put("municipio", municipio);
		parametros.put("empresa", Global.getRodape());
		parametros.put("usuario_data", usuario_data);
		parametros.put("exercicio", String.valueOf(Global.exercicio));
		parametros.put("periodo", "PERIODO DE " + data1 + " A " + data2);
		
		JasperPrint impressao = null;
		
		try {
			// Compiled report loaded from the classpath; the stream is closed right after filling.
			InputStream input = getClass().getResourceAsStream("/rpt/TotalizadorExecutoraDtAtualizada.jasper");
			try {
				impressao = JasperFillManager.fillReport(input, parametros, ds);
			} finally {
				if (input != null)
					input.close();
			}
			if(ver_tela) {
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} else {
				progress.setVisible(false); // esconde o progresso antes de imprimir
				JasperPrintManager.printReport(impressao, false);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}
		progress.dispose();
		
		try { transacao.close(); } catch (Exception e) { throw new RuntimeException(e); }
	}
	
	/**
	 * Returns one Totalizador per grouped ficha row, ordered by unit, project and expense code;
	 * each row triggers four further queries on the same transaction.
	 */
	public List getTotalizador() {
		List listaTotalizar = new ArrayList();
		
		ResultSet qry1 = null;
        
        try {
        	// The highest ficha id of the exercise becomes the progress maximum, while the counter
        	// below advances once per returned row.
        	qry1 = transacao.createEddyStatement().executeQuery("SELECT MAX(ID_FICHA) FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = " + Global.exercicio);
    		qry1.next();
    		int registro = qry1.getInt(1);
    		qry1.getStatement().close();
    		
    		
    		
    		// Groups by ficha plus its descriptive columns, so VL_ORCADA is summed within each
    		// ficha; columns are later read by position, so their order here must stay in step
    		// with the getString/getDouble indexes.
    		qry1 = transacao.createEddyStatement().executeQuery("SELECT FD.ID_UNIDADE, U.NOME, FD.ID_PROJETO, PJ.NOME, SUM(FD.VL_ORCADA) AS ORCADA, FD.ID_ORGAO, R.ID_DESPESA, R.NOME, FD.ID_FICHA, FD.ID_APLICACAO \n" +
    								"FROM CONTABIL_FICHA_DESPESA FD\n" +
    								"INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FD.ID_PROJETO\n" +
    								"INNER JOIN CONTABIL_DESPESA R ON R.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
    								"AND FD.ID_ORGAO = PJ.ID_ORGAO AND PJ.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
    								"INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FD.ID_UNIDADE\n" +
    								"AND U.ID_ORGAO = FD.ID_ORGAO AND U.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
    								"WHERE FD.ID_EXERCICIO = " + Global.exercicio + " AND U.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
    								"GROUP BY FD.ID_UNIDADE, U.NOME, FD.ID_PROJETO, PJ.NOME, FD.ID_ORGAO, R.ID_DESPESA, R.NOME, FD.ID_FICHA, fd.ID_APLICACAO\n" +
    								"ORDER BY FD.ID_UNIDADE, FD.ID_PROJETO, R.ID_DESPESA\n");
    		int i = 0;
    		
    		progress.setMaxProgress(registro);
    		
    		while(qry1.next()) {
    			
    			progress.setProgress(i);
    			i++;
    			
    			Totalizador total = new Totalizador();
    			
    			// Formats the unit id with the "##.##.##" mask through Util.mascarar.
    			total.setIdexecutora(Util.mascarar("##.##.##", qry1.getString(1)));
    			total.setExecutora(Util.extrairStr(qry1.getString(2)));
    			total.setCodigo(qry1.getString(3));
    			total.setNome(Util.extrairStr(qry1.getString(4)));
    			total.setIdficha(Util.extrairStr(qry1.getString(9)));
    			total.setAplicacao(Util.extrairStr(qry1.getString(10)));
    			
    			// Column 6 is FD.ID_ORGAO, so every sum query is filtered by the ficha's own
    			// organ.
    			double total_credito = getSaldoCredito(qry1.getInt("ID_FICHA"), qry1.getString(6));
    			
    			// Example: an orçada total of 1000 plus 200 of period credits gives an updated
    			// allocation of 1200.
    			double dotacao_atualizada = total_credito + qry1.getDouble(5);
    			
    			total.setIdDespesa(Util.mascarar("#.#.##.##.##", qry1.getString(7)));
    			total.setNomeDespesa(Util.extrairStr(qry1.getString(8)));
    			
    			//valor orçado somado aos créditos do período
    			total.setVlOrcada(dotacao_atualizada);
    			
    			total.setVlEmpenhado(getEmpenhado( qry1.getInt("ID_FICHA"), qry1.getString(6) ));
    			
    			// Continuing the example, 500 committed leaves a balance of 1200 - 500 = 700.
    			total.setVlSaldo(total.getVlOrcada() - total.getVlEmpenhado());
    			
    			total.setVlLiquidado(getLiquidado( qry1.getInt("ID_FICHA"), qry1.getString(6)));
    							
    			// With 300 liquidated, 500 - 300 = 200 remains to liquidate; paid 250 then leaves
    			// 300 - 250 = 50 to pay.
    			total.setVlLiquidar(total.getVlEmpenhado() - total.getVlLiquidado());
    			
    			total.setVlPaga(getPagamento(qry1.getInt("ID_FICHA"), qry1.getString(6)));
    			total.setVlPagar(total.getVlLiquidado() - total.getVlPaga());
    										
    			listaTotalizar.add(total);
    		}
		}
		catch(SQLException ex) { throw new RuntimeException(ex); 
		}
		finally {
			try {
				// Closes the statement of the last query assigned to qry1.
				qry1.getStatement().close();
			} catch (Exception e) { throw new RuntimeException(e); }
		}
		
		return listaTotalizar;
	}
	
	/**
     * Soma os créditos da ficha no período
     */
    private double getSaldoCredito(int idFicha, String idOrgao) {
    	ResultSet qry = null;
        
        // Filters by organ, ficha and credit date; SQL BETWEEN includes both ends of the period.
        String sql = "SELECT SUM(e.VALOR) FROM CONTABIL_CREDITO e\n" +
        			 "INNER JOIN CONTABIL_FICHA_DESPESA FH ON E.ID_FICHA = FH.ID_FICHA AND E.ID_ORGAO = FH.ID_ORGAO " +
        			 "AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "WHERE fh.ID_ORGAO = " + Util.quotarStr(idOrgao) +
                     "\nAND E.ID_FICHA = " + idFicha +
                     "\nAND E.DATA BETWEEN " + Util.parseSqlDate(this.data1, Global.gAcesso.getSgbd()) + " AND " 
                     + Util.parseSqlDate(this.data2, Global.gAcesso.getSgbd());
        
    	try {
    		qry = transacao.createEddyStatement().executeQuery(sql);
    		// SUM over no rows returns SQL NULL, which getDouble reads as 0, so a ficha without
    		// credits adds nothing to the allocation.
    		return qry.next() ? qry.getDouble(1) : 0;
    	} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
    	finally {
    		try {
    			qry.getStatement().close();
    		} catch (Exception ex) { throw new RuntimeException(ex); }
    	}
    	
    	
    }
    
    
    /**
     * Sums liquidation values of the ficha's commitments whose type is one of the four listed
     * codes and whose liquidation date falls in the period; the date filter is on L.DATA, not on
     * the commitment date.
     */
    public double getLiquidado(int idFicha, String idOrgao) {
    	ResultSet qry = null;
    	
    	String sql = "SELECT SUM(L.VALOR) \n" +
				"FROM CONTABIL_LIQUIDACAO L \n" +
				"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n" +
				"WHERE E.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n" +
				"AND E.ID_FICHA = " + idFicha + "\n" +
				"AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + "\n" +
				"AND L.DATA BETWEEN "  
                + Util.parseSqlDate(this.data1, Global.gAcesso.getSgbd()) + " AND " 
                + Util.parseSqlDate(this.data2, Global.gAcesso.getSgbd());
    	try {
    		qry = transacao.createEddyStatement().executeQuery(sql);
    		// Returns 0 when nothing matches, because getDouble reads a NULL sum as 0.
    		return qry.next() ? qry.getDouble(1) : 0;
    	} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
    	finally {
    		try {
    			qry.getStatement().close();
    		} catch (Exception ex) { throw new RuntimeException(ex); }
    	}
    }
    
    /**
     * Same filters as getLiquidado, but summing payments and filtering on the payment date P.DATA.
     */
    public double getPagamento(int idFicha, String idOrgao) {
    	ResultSet qry = null;
    	
    	String sql = "SELECT SUM(P.VALOR) \n" +
				"FROM CONTABIL_EMPENHO E \n" +
				"INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n" +
				"WHERE E.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n" +
				"AND E.ID_FICHA = " + idFicha + "\n" +
				"AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"+ "\n" +
				"AND P.DATA BETWEEN "  
                + Util.parseSqlDate(this.data1, Global.gAcesso.getSgbd()) + " AND " 
                + Util.parseSqlDate(this.data2, Global.gAcesso.getSgbd());
    	try {
    		qry = transacao.createEddyStatement().executeQuery(sql);
    		return qry.next() ? qry.getDouble(1) : 0;
    	} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
    	finally {
    		try {
    			qry.getStatement().close();
    		} catch (Exception ex) { throw new RuntimeException(ex); }
    	}
    }
    
    /**
     * Sums commitment values by commitment date in the period, but only for two type codes,
     * whereas getLiquidado and getPagamento accept four.
     */
    public double getEmpenhado( int idFicha, String idOrgao ) {
    	
    	ResultSet qry = null;
        
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n" +
        			 "INNER JOIN CONTABIL_FICHA_DESPESA FH ON E.ID_FICHA = FH.ID_FICHA AND E.ID_ORGAO = FH.ID_ORGAO " +
        			 "AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "WHERE FH.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n" +
                     "AND E.TIPO_DESPESA IN ('EMO', 'EOA')" +
                     "\nAND E.ID_FICHA = " + idFicha +
                     "\nAND E.DATA BETWEEN "  
                     + Util.parseSqlDate(this.data1, Global.gAcesso.getSgbd()) + " AND " 
                     + Util.parseSqlDate(this.data2, Global.gAcesso.getSgbd());
        
    	try {
    		qry = transacao.createEddyStatement().executeQuery(sql);
    		// A NULL sum again yields 0, keeping the arithmetic in getTotalizador free of null
    		// checks.
    		return qry.next() ? qry.getDouble(1) : 0;
    	} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
    	finally {
    		try {
    			qry.getStatement().close();
    		} catch (Exception ex) { throw new RuntimeException(ex); }
    	}
    }
	
	/**
	 * Bean for one report row; JRBeanCollectionDataSource reads it through its getters, so getter
	 * names must match the report's field names. It is an inner class, created from an instance of
	 * the enclosing report.
	 */
	public class Totalizador{
		
		private String codigo;
		private String nome;
		/**
		 * Unit id already masked as "##.##.##".
		 */
		private String idexecutora;
		private String idficha;
		private String aplicacao;
		private String executora;
		/**
		 * Expense code already masked as "#.#.##.##.##".
		 */
		private String idDespesa;
		private String nomeDespesa;
		/**
		 * Holds the updated allocation, original plus period credits, not only the orçada total.
		 */
		private double vlOrcada;
		private double vlEmpenhado;
		/**
		 * The stored values are computed in getTotalizador; the setters do no arithmetic, so the
		 * balances stay consistent only if they are set in that order.
		 */
		private double vlSaldo;
		private double vlLiquidado;
		private double vlLiquidar;
		private double vlPaga;
		private double vlPagar;
		
		
		
		public String getCodigo() {
			return codigo;
		}
		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}
		
		public String getIdexecutora() {
			return idexecutora;
		}
		public void setIdexecutora(String idexecutora) {
			this.idexecutora = idexecutora;
		}
			
		public String getExecutora() {
			return executora;
		}
		public void setExecutora(String executora) {
			this.executora = executora;
		}
		
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		
		public String getIdDespesa() {
			return idDespesa;
		}
		public void setIdDespesa(String idDespesa) {
			this.idDespesa = idDespesa;
		}
		
		public String getNomeDespesa() {
			return nomeDespesa;
		}
		public void setNomeDespesa(String nomeDespesa) {
			this.nomeDespesa = nomeDespesa;
		}
		
		public double getVlOrcada() {
			return vlOrcada;
		}
		public void setVlOrcada(double vlOrcada) {
			this.vlOrcada = vlOrcada;
		}
		
		public double getVlEmpenhado() {
			return vlEmpenhado;
		}
		public void setVlEmpenhado(double vlEmpenhado) {
			this.vlEmpenhado = vlEmpenhado;
		}
		
		public double getVlSaldo() {
			return vlSaldo;
		}
		public void setVlSaldo(double vlSaldo) {
			this.vlSaldo = vlSaldo;
		}
		
		public double getVlLiquidado() {
			return vlLiquidado;
		}
		public void setVlLiquidado(double vlLiquidado) {
			this.vlLiquidado = vlLiquidado;
		}
		
		public double getVlLiquidar() {
			return vlLiquidar;
		}
		public void setVlLiquidar(double vlLiquidar) {
			this.vlLiquidar = vlLiquidar;
		}
		
		public double getVlPaga() {
			return vlPaga;
		}
		public void setVlPaga(double vlPaga) {
			this.vlPaga = vlPaga;
		}
		
		public double getVlPagar() {
			return vlPagar;
		}
		public void setVlPagar(double vlPagar) {
			this.vlPagar = vlPagar;
		}
		public String getIdficha() {
			return idficha;
		}
		public void setIdficha(String idficha) {
			this.idficha = idficha;
		}
		public String getAplicacao() {
			return aplicacao;
		}
		public void setAplicacao(String aplicacao) {
			this.aplicacao = aplicacao;
		}
		
	}
	
}
