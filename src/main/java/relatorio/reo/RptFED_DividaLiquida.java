/*
 * Builds a debt report for one exercise year. exibirRelatorio reads the organ header and signature
 * names, then calls getQuadro1 to compute the report's numeric figures into a parameter map, then
 * fills the compiled Jasper template and either shows it or prints it. getQuadro1 takes each row's
 * opening balance from ledger month 0 through total_Exercicio. It adds cumulative movements
 * through later months from total_Atual, with the later columns gated by quad, and it gets the
 * revenue row from getCorrenteLiquida. The ledger sums all run on the transaction opened in the
 * constructor, which getQuadro1 closes once the last of them is done. Each ledger and revenue
 * query is limited to the organ ids in where.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptFED_DividaLiquida {
	private Acesso acesso;
	private DlgProgresso progress;	
	private EddyConnection transacao;
	/**
	 * When true the filled report opens in a viewer window; when false it goes straight to the
	 * printer, and the progress dialog is hidden first.
	 */
	private Boolean ver_tela = true;
	/**
	 * Controls how many later columns are computed: 0 fills only the g and j keys, 1 also fills
	 * the m keys, and 2 or more also fills the p keys.
	 */
	private int quad;
	/**
	 * Comma-separated organ id list pasted verbatim inside IN (...) of every ledger and revenue
	 * query, so it must be a non-empty SQL list or those queries raise SQL errors.
	 */
	private String where = "";
	/**
	 * Period label used only to build the titulo parameter.
	 */
	private String quadrimestre;
	
	/**
	 * Stores the options, opens the transaction that the ledger sums share and shows the progress
	 * dialog at once. The dialog stays open until exibirRelatorio or a getQuadro1 failure disposes
	 * it.
	 */
	public RptFED_DividaLiquida(Dialog dlg, Acesso acessoSistema, boolean visualizar, int quad, String quadrimestre, String condicao){
		acesso = acessoSistema;
		ver_tela = visualizar;
		this.quadrimestre = quadrimestre;
		this.quad = quad;
		where = condicao;
		
		transacao = acesso.novaTransacao();	
		progress = new DlgProgresso(dlg,0,0);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Forces an immediate repaint so the label is drawn before the queries that follow keep
		// the calling thread busy.
		progress.update(progress.getGraphics());
	}
	
	/**
	 * Runs the whole report in order: header data, signatures, getQuadro1 figures, then fill and
	 * output. A getQuadro1 failure leaves this method as a RuntimeException after the dialog is
	 * already disposed, so no fill happens.
	 */
	public void exibirRelatorio(){
		
		InputStream gif_data = null;
		String sql;
		ResultSet qry;
		String cidade = null;
		String estado = null;
		String setor = null;
		
		String nome_orgao = null;
		sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		qry = acesso.getQuery(sql);
		byte[] brasao_bytes = null;
		try {
			// The result of next() is not checked; if no organ row exists the getString call
			// throws, the catch only logs it, and name, city, state and crest stay null.
			qry.next();
			nome_orgao = qry.getString(1);
			cidade = qry.getString(3);
			estado = qry.getString(4);
			brasao_bytes = qry.getBytes(2);
		} catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		}		
		// brasao
		ImageIcon brasao = new ImageIcon();
		// Without crest bytes the icon holds no image, so the logo parameter receives null.
		if (brasao_bytes != null)
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		String usuario_data = Global.Usuario.nome + " - ";
		usuario_data += Util.parseSqlToBrDate(new Date());
		Map parametros = new HashMap();
		parametros.put("orgao", nome_orgao);
		// Title is the quadrimestre label, a slash, then the exercise year.
		parametros.put("titulo", quadrimestre + "/" + String.valueOf(Global.exercicio));
		parametros.put("logo", brasao.getImage());
		parametros.put("empresa", Global.getRodape());
		parametros.put("usuario_data", usuario_data);
		parametros.put("setor", setor);
		parametros.put("estado", estado);		
		parametros.put("exercicio", String.valueOf(Global.exercicio));
		
		// assinaturas
		sql =
			"SELECT " +
			"ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, " +
			"CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE  " +
			"FROM EXERCICIO " +
			"WHERE ID_EXERCICIO = " + Global.exercicio;
		// Reads the signature names for the current exercise; ASSINATURA2 fills the finance
		// secretary keys and ASSINATURA3 fills the mayor keys.
		EddyDataSource.Query qry_as = acesso.newQuery(sql);
		qry_as.next();
		String assina1 = qry_as.getString("ASSINATURA2");
		String cargo_assina1 = qry_as.getString("CARGO_ASSINA2");
		String assina2 = qry_as.getString("ASSINATURA3");
		String cargo_assina2 = qry_as.getString("CARGO_ASSINA3");
		parametros.put("nomePrefeito", assina2);
		parametros.put("cargoPrefeito", cargo_assina2);
		parametros.put("nomeSecretarioFinanca", assina1);
		parametros.put("cargoSecretarioFinanca", cargo_assina1);
		parametros.put("nomeContador", qry_as.getString("CONTADOR"));
		parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
		parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
		parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));

		// Must run before the fill because the template reads the figures from parametros; on
		// success it also closes the shared transaction.
		getQuadro1(parametros);
		
		// The data source is only the current EXERCICIO row; the report's values travel as
		// parameters, so this query just gives the fill its rows.
		sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
		
		qry = acesso.getQuery(sql);
		JasperPrint impressao=null;
		try {
			JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
			impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/FED_dividaliquida.jasper"), parametros, jrRS);
	
			if (ver_tela) {
				// false keeps the application running when the viewer is closed.
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} else {
				progress.setVisible(false);
				// false sends the report to the printer without showing a print dialog.
				JasperPrintManager.printReport(impressao, false); 
			}
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}
		// Reached on both output paths and after a fill error has been shown to the user.
		progress.dispose();
	}
	
	
	/**
	 * Puts each report row into param under a key made of a column letter and a row id. g is the
	 * opening balance, j adds movements of months 1 to 4, m adds months 1 to 8 and p adds months 1
	 * to 14, with m and p set only when quad allows. Example for row 16: an opening of 500 and
	 * credit-minus-debit movements of 120 through month 4 give g16 = 500 and j16 = 620.
	 */
	public void getQuadro1(Map param) {

		progress.setMaxProgress(14);
		double vl_anterior;
		String contas;
		String contas2;

		try {

			// A05 - Divida Consolidada
			progress.setProgress(1);
			// Codes are matched on their first quant characters, so each list must be paired with
			// its own code length: these seven-character codes go with 7, and the nine-character
			// code in contas2 goes with 9.
			contas = "'2221101', '2221301','2221401','2221501'";
			contas2 = "'222210100'";			
			// Both groups are credit nature, so each sum is credit minus debit, and the two group
			// sums are added per column.
			vl_anterior = total_Exercicio(contas, 7, "C");
			vl_anterior += total_Exercicio(contas2, 9, "C");
			
			param.put("g13", vl_anterior);
			param.put("j13", vl_anterior + total_Atual(contas, 7, "C", 4) + total_Atual(contas2, 9, "C", 4));
			if (quad >= 1)
				param.put("m13", vl_anterior + total_Atual(contas, 7, "C", 8) + total_Atual(contas2, 9, "C", 8));
			if (quad >= 2)
				param.put("p13", vl_anterior + total_Atual(contas, 7, "C", 14) + total_Atual(contas2, 9, "C", 14));
			
			// A06 - Deduções
			progress.setProgress(2);
			contas = "'222110200', '222210200','222130200', '222140200', '222150200'";
			vl_anterior = total_Exercicio(contas, 9, "C");
			
			param.put("g2221", vl_anterior);
			param.put("j2221", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1)
				param.put("m2221", vl_anterior + total_Atual(contas, 9, "C", 8));
			if (quad >= 2)
				param.put("p2221", vl_anterior + total_Atual(contas, 9, "C", 14));

			
			// A07 - Disponibilidades Financeiras
			contas = "'22212', '22222'";
			// Five-character prefixes, so every plan account starting with 22212 or 22222 is
			// included.
			vl_anterior = total_Exercicio(contas, 5, "C");
			
			param.put("g2222", vl_anterior);
			param.put("j2222", vl_anterior + total_Atual(contas, 5, "C", 4));
			if (quad >= 1)
				param.put("m2222", vl_anterior + total_Atual(contas, 5, "C", 8));
			if (quad >= 2)
				param.put("p2222", vl_anterior + total_Atual(contas, 5, "C", 14));

			// A09 - Precatórios
			progress.setProgress(3);
			contas = "'211110303', '211110403', '211210303', '211210403', '213110303', '213110403', '213110603'," +
					" '213110703'";
			vl_anterior = total_Exercicio(contas, 9, "C");
			
			param.put("g15", vl_anterior);
			param.put("j15", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1)
				param.put("m15", vl_anterior + total_Atual(contas, 9, "C", 8));
			if (quad >= 2)
				param.put("p15", vl_anterior + total_Atual(contas, 9, "C", 14));		

			// A09.1 - Parcelamento de Dívidas de Curto Prazo (TCESC)
			progress.setProgress(4);
			contas = "'2123'";
			// A four-character prefix takes in every detailed account beneath it.
			vl_anterior = total_Exercicio(contas, 4, "C");
			
			param.put("g16", vl_anterior);
			param.put("j16", vl_anterior + total_Atual(contas, 4, "C", 4));
			if (quad >= 1)
				param.put("m16", vl_anterior + total_Atual(contas, 4, "C", 8));
			if (quad >= 2)
				param.put("p16", vl_anterior + total_Atual(contas, 4, "C", 14));					

			// A10 - Demais Haveres Financeiros
			progress.setProgress(5);
			Double valor3=0.0;
			Double valor4=0.0;
			double vl_demais = 0;
			
			contas = "'228', '223'";
			// The opening balance and the months 1 to 4 movements are built up over three prefix
			// lengths (3, 4 and 5), because each IN list matches codes of only one length.
			vl_anterior = total_Exercicio_Demais(contas, 3, "C");
			vl_demais = total_Atual_Demais(contas, 3, "C", 4);
			
			contas = "'2213', '2223', '2224', '2225', '2226', '2228', '2229', " +
					"'2271', '2273', '2274', '2276', '2279'";
			vl_anterior += total_Exercicio_Demais(contas, 4, "C");
			vl_demais += total_Atual_Demais(contas, 4, "C", 4);
			
			contas = "'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'";
			vl_anterior += total_Exercicio_Demais(contas, 5, "C");
			vl_demais += total_Atual_Demais(contas, 5, "C", 4);

			contas = "'221210102', '223110302', '228910402'";
			// Subaccounts under the included prefixes that are taken back out; their opening
			// balances and movements are subtracted from the group totals.
			double vl_anterior_menos = total_Exercicio_Demais(contas, 9, "C");
			double vl_demais_menos = total_Atual_Demais(contas, 9, "C", 4);

			// g23 is the included openings minus the excluded openings; for example, 900 included
			// and 100 excluded give 800.
			param.put("g23", vl_anterior - vl_anterior_menos);
			// j23 is the opening plus months 1 to 4 of the included accounts, minus the same
			// amounts for the excluded ones.
			param.put("j23", vl_anterior + vl_demais - (vl_anterior_menos + vl_demais_menos));
			// For the m and p columns only the movements are recomputed over the longer month
			// range; the openings computed above are reused.
			if (quad >= 1) {
				contas = "'228', '223'";
				vl_demais = total_Atual_Demais(contas, 3, "C", 8);
				// Prints the running total to standard output; these lines do not change param.
				System.out.println(Util.parseSqlToBrFloat(vl_demais));
				contas = "'2213', '2223', '2224', '2225', '2226', '2228', '2229', " +
						"'2271', '2273', '2274', '2276', '2279'";
				vl_demais += total_Atual_Demais(contas, 4, "C", 8);
				System.out.println(Util.parseSqlToBrFloat(vl_demais));
				contas = "'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'";
				vl_demais += total_Atual_Demais(contas, 5, "C", 8);
				System.out.println(Util.parseSqlToBrFloat(vl_demais));
				contas = "'221210102', '223110302', '228910402'";
				vl_demais_menos = total_Atual_Demais(contas, 9, "C", 8);
				System.out.println(Util.parseSqlToBrFloat(vl_demais));

				param.put("m23", vl_anterior + vl_demais - (vl_anterior_menos + vl_demais_menos));
			}
			if (quad >= 2) {
				contas = "'228', '223'";
				vl_demais = total_Atual_Demais(contas, 3, "C", 14);
				contas = "'2213', '2223', '2224', '2225', '2226', '2228', '2229', " +
						"'2271', '2273', '2274', '2276', '2279'";
				vl_demais += total_Atual_Demais(contas, 4, "C", 14);
				contas = "'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'";
				vl_demais += total_Atual_Demais(contas, 5, "C", 14);
				contas = "'221210102', '223110302', '228910402'";
				vl_demais_menos = total_Atual_Demais(contas, 9, "C", 14);

				param.put("p23", vl_anterior + vl_demais - (vl_anterior_menos + vl_demais_menos));
			}
			
			// A12 - RPNP / Rest a pagar Proc Não Liq no mês (TCESC)
			contas = "'224110600','224130600','224210300','224310300'";
			vl_anterior = total_Exercicio(contas, 9, "C");			
			
			param.put("g18", vl_anterior);
			param.put("j18", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1) 
				param.put("m18", vl_anterior + total_Atual(contas, 9, "C", 8));
			if (quad >= 2) 
				param.put("p18", vl_anterior + total_Atual(contas, 9, "C", 14));
			// A14 - Restos a Pagar Processados (TCESC)
			progress.setProgress(6);
			contas = "'221410101','221410201','221430101','221430201'";
			vl_anterior = total_Exercicio(contas, 9, "C");			
			
			param.put("g20", vl_anterior);
			param.put("j20", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1) 
				param.put("m20", vl_anterior + total_Atual(contas, 9, "C", 8));
			if (quad >= 2) 
				param.put("p20", vl_anterior + total_Atual(contas, 9, "C", 14));			
			
			// A13 - Restos a pagar Proc Não Liq Invest - Mês Anterior (TCESC)
			progress.setProgress(7);
			// Combines nine-character codes with five-character prefixes, each summed with its own
			// length and added per column.
			contas = "'221419800','221419900','221439800','221439900'";
			vl_anterior = total_Exercicio(contas, 9, "C");
			contas2 = "'22144','22145'";
			vl_anterior += total_Exercicio(contas2, 5, "C");
			
			param.put("g21", vl_anterior);
			param.put("j21", vl_anterior + total_Atual(contas, 9, "C", 4) + total_Atual(contas2, 5, "C", 4));
			if (quad >= 1) 
				param.put("m21", vl_anterior + total_Atual(contas, 9, "C", 8) + total_Atual(contas2, 5, "C", 8));
			if (quad >= 2) 
				param.put("p21", vl_anterior + total_Atual(contas, 9, "C", 14) + total_Atual(contas2, 5, "C", 14));
			
			// A14 - Restos a pagar Proc Não Liq Invest do Período (TCESC)
			progress.setProgress(8);
			contas = "'221410300','221430300'";
			vl_anterior = total_Exercicio(contas, 9, "C");
			
			param.put("g22", vl_anterior);
			param.put("j22", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1) 
				param.put("m22", vl_anterior + total_Atual(contas, 9, "C", 8));
			if (quad >= 2) 
				param.put("p22", vl_anterior + total_Atual(contas, 9, "C", 14));				
			
			progress.setProgress(9);
						
			// A11 - Demais Obrigações Fincanceiras
						
			progress.setProgress(10);
			// valor1 to valor4 carry a net position for the g, j, m and p columns across rows 25,
			// 26 and 27: debit-nature amounts are added and credit-nature obligations are
			// subtracted.
			Double valor1 = new Double(0);
			Double valor2 = new Double(0);
			 valor3 = new Double(0);
			 valor4 = new Double(0);
			
			contas = "'111'";
			// Debit nature, so the sum is debit minus credit.
			vl_anterior = total_Exercicio(contas, 3, "D");
			valor1 = vl_anterior;
			param.put("g25", vl_anterior);
			valor2 = vl_anterior + total_Atual(contas, 3, "D", 4);
			param.put("j25", valor2);
			// When quad is 0, valor3 and valor4 stay 0 and reach the sign test below as zero.
			if (quad >= 1) {
				valor3 = vl_anterior + total_Atual(contas, 3, "D", 8);
				param.put("m25", valor3);
			}
			if (quad >= 2) {
				valor4 = vl_anterior + total_Atual(contas, 3, "D", 14);
				param.put("p25", valor4);
			}
			
			progress.setProgress(11);
			contas = "'112','113','114'";
			contas2 = "'11212','11222','11232','11242','11292','11352','11382','11392'";
			// Accounts starting with 112, 113 or 114, minus the listed five-character subaccounts;
			// for example, 300 in the groups and 40 in the excluded subaccounts give g26 = 260.
			vl_anterior = total_Exercicio(contas, 3, "D") - total_Exercicio(contas2, 5, "D");
			valor1 = valor1 + vl_anterior;
			param.put("g26", vl_anterior);
			valor2+=(vl_anterior + (total_Atual(contas, 3, "D", 4) - total_Atual(contas2, 5, "D", 4)));
			param.put("j26", vl_anterior + (total_Atual(contas, 3, "D", 4) - total_Atual(contas2, 5, "D", 4)));
			if (quad >= 1) {
				valor3+= (vl_anterior + (total_Atual(contas, 3, "D", 8) - total_Atual(contas2, 5, "D", 8)));
				param.put("m26", vl_anterior + (total_Atual(contas, 3, "D", 8) - total_Atual(contas2, 5, "D", 8)));
			}
			if (quad >= 2) {
				valor4 += (vl_anterior + (total_Atual(contas, 3, "D", 14) - total_Atual(contas2, 5, "D", 14)));
				param.put("p26", vl_anterior + (total_Atual(contas, 3, "D", 14) - total_Atual(contas2, 5, "D", 14)));
			}
			
			progress.setProgress(12);
			contas = "'211110201', '211110202', '211210200', '211310200', '213110200', '213110503'," +
					" '213210200', '218910103', '218910802', '218911102', '218919902'";
			// Credit-nature obligations, subtracted from each column's running position.
			vl_anterior = total_Exercicio(contas, 9, "C");
			valor1 = valor1 - vl_anterior;
			param.put("g27", vl_anterior);
			valor2 -=  (vl_anterior + total_Atual(contas, 9, "C", 4));
			param.put("j27", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1) {
				valor3 -= (vl_anterior + total_Atual(contas, 9, "C", 8));
				param.put("m27", vl_anterior + total_Atual(contas, 9, "C", 8));
			}
			if (quad >= 2) {
				valor4 -=  (vl_anterior + total_Atual(contas, 9, "C", 13));
				param.put("p27", vl_anterior + total_Atual(contas, 9, "C", 13));
			}
			
			// A positive net position goes to row 24; zero or negative goes to row 30 with its
			// sign flipped, so only one of the two keys is set per column. For example, valor2 =
			// -150 puts 150 in j30 and leaves j24 unset.
			if (valor1 > 0)
				param.put("g24", valor1);
			else
				param.put("g30", valor1 * -1);
			if (valor2 > 0)
				param.put("j24", valor2);
			else
				param.put("j30", valor2 * -1);
			if (valor3 > 0)
				param.put("m24", valor3);
			else
				param.put("m30", valor3 * -1);
			if (valor4 > 0)
				param.put("p24", valor4);
			else
				param.put("p30", valor4 * -1);
			
			
			// C01 - Receita Corrente Líquida
			progress.setProgress(13);
			
			progress.setProgress(14);
			// Passing mes 12 for the prior year makes getCorrenteLiquida return that whole year.
			// The j, m and p columns get 12-month windows ending in month 4, month 8 and month 12
			// of the current year.
			double rcl = getCorrenteLiquida(12, Global.exercicio - 1);
			param.put("g33", rcl);
			param.put("j33", getCorrenteLiquida(5, Global.exercicio));
			if (quad >= 1) 
				param.put("m33", getCorrenteLiquida(9, Global.exercicio));		
			if (quad >= 2) 
				param.put("p33", getCorrenteLiquida(12, Global.exercicio));
			
			// COMPLEMENTA A11
			progress.setProgress(15);
			// Row 29 is a seven-character prefix reported on its own.
			contas = "'2224701'";
			vl_anterior = total_Exercicio(contas, 7, "C");
			
			param.put("g29", vl_anterior);
			param.put("j29", vl_anterior + total_Atual(contas, 7, "C", 4));
			if (quad >= 1) 
				param.put("m29", vl_anterior + total_Atual(contas, 7, "C", 8));
			if (quad >= 2)
				param.put("p29", vl_anterior + total_Atual(contas, 7, "C", 14));
			
			contas = "'212160202'";
			vl_anterior = total_Exercicio(contas, 9, "C");
			valor1 = valor1 - vl_anterior;
			
			param.put("g32", vl_anterior);
			valor2 -= (vl_anterior + total_Atual(contas, 9, "C", 4));
			param.put("j32", vl_anterior + total_Atual(contas, 9, "C", 4));
			if (quad >= 1) {
				valor3 -= (vl_anterior + total_Atual(contas, 9, "C", 8));
				param.put("m32", vl_anterior + total_Atual(contas, 9, "C", 8));
			}
			if (quad >= 2) {
				valor4 -= (vl_anterior + total_Atual(contas, 9, "C", 13));
				param.put("p32", vl_anterior + total_Atual(contas, 9, "C", 13));
			}
			
			
			// The ledger sums above all depend on this transaction, so it is closed only after the
			// last of them.
			transacao.close();
			return;
		} catch (Exception e) {
			// Any failure closes the transaction and the progress dialog, then is rethrown
			// unchecked, so exibirRelatorio stops before filling the report.
			try {
				transacao.close();
			} catch (Exception ex) {
			}
			progress.dispose();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sums ledger movements for months 1 through the quad argument, which is a last month and not
	 * the quad field. Only plan accounts whose first quant characters appear in id are included.
	 * "D" gives debit minus credit and any other value gives credit minus debit. Example: id
	 * '2123', quant 4 and quad 8 sum months 1 to 8 of accounts starting with 2123. A SUM over no
	 * rows is SQL NULL, which getDouble reads as 0.
	 */
	private double total_Atual(String id, int quant, String natureza, int quad) {
		ResultSet qry = null;
		String condicao = "";
		String select = "";
		double out = 0.0;

		condicao = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";
		condicao += "\nAND R.MES BETWEEN 1 AND "+ quad;
		
		if (natureza.equals("D"))
			select =  "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
		else
			select =  "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";	

		try {
			String sql = select + "\n" +
				"FROM CONTABIL_RAZAO R\n" +
				"JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				"WHERE R.ID_ORGAO IN (" + where + ")" + "\n" +
				"AND R.ID_EXERCICIO = " + Global.exercicio + "\n" +
				condicao;
			// Runs on the shared transaction, so it has to be called before getQuadro1 closes it.
			qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();

			double vl_inicial = qry.getDouble(1);
			qry.getStatement().close();
			out = vl_inicial;	

		} catch (SQLException ex) {
			// On an SQL error the message is reported through Util.erro and 0 is returned.
			Util.erro("Falha ao gerar relatório!", ex);
		}
		return out;
	}
	
	
	/**
	 * Builds and runs the same query as total_Atual, with the same results for empty or failing
	 * input; the A10 rows use it.
	 */
	private double total_Atual_Demais(String id, int quant, String natureza, int quad) {
		ResultSet qry = null;
		String condicao = "";
		String select = "";
		double out = 0.0;

		condicao = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";
		condicao += "\nAND R.MES BETWEEN 1 AND "+ quad;
		
		if (natureza.equals("D"))
			select =  "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
		else
			select =  "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";	

		try {
			String sql = select + "\n" +
				"FROM CONTABIL_RAZAO R\n" +
				"JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				"WHERE R.ID_ORGAO IN (" + where + ")" + "\n" +
				"AND R.ID_EXERCICIO = " + Global.exercicio + "\n" +
				condicao;
			qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();

			double vl_inicial = qry.getDouble(1);
			qry.getStatement().close();
			out = vl_inicial;	

		} catch (SQLException ex) {
			Util.erro("Falha ao gerar relatório!", ex);
		}
		return out;
	}
	
	/**
	 * Sums receipt entries of types REO and ROA in the current exercise whose revenue code starts
	 * with one of id (first quant characters) and whose U ancestor code starts with 95 or 97. The
	 * sum is returned negated. The month filter 1 to quad is added only when ano equals
	 * Global.exercicio; for any other ano no month filter is added.
	 */
	public double totalRedutor(String id, int quad, int quant, int ano){
		ResultSet qry = null;
		double out = 0.0;	
		String condicao="";
		
		condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") in (" + id + ")";
		if (ano == Global.exercicio)
			condicao+= "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN 1 AND " + quad;
		
		try {
			// Each join climbs one parent level, from D up through S, A, R, F and U to C; the
			// inner joins drop entries whose revenue code does not have that many ancestors.
			String sql = 
				"SELECT SUM(L.VALOR)\n" +
				"FROM CONTABIL_LANCTO_RECEITA L\n" +
				"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
				"INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
				"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
				"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n" +
				"INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n" +
				"WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio +
				condicao + "\n" +
				"AND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')" +
				"\nAND FH.ID_ORGAO IN ("+where+")";
			qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();
			
			// Negated before returning; when no rows match, the result is still zero.
			double valor = qry.getDouble(1) * -1;
			qry.getStatement().close();
			out = valor;
			
		} catch (SQLException ex) {
			Util.erro("Falha ao gerar relatório!", ex);	
		}
		return out;
	}	
	
	/**
	 * Opening balance: the same sum as total_Atual but restricted to ledger month 0 of the current
	 * exercise, so it carries no movements from month 1 onward. It returns 0 when no rows match or
	 * on an SQL error.
	 */
	private double total_Exercicio(String id, int quant, String natureza) {
		double out = 0.0;
		String select;
		if (natureza.equals("D"))
			select =  "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
		else
			select =  "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";	
		
		try {
			String sql = select + "\n" +
				"FROM CONTABIL_RAZAO R\n" +
				"JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				"WHERE R.ID_ORGAO IN (" + where + ")" + "\n" +
				"AND R.MES = 0 AND R.ID_EXERCICIO = " + Global.exercicio + "\n" +
				"AND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";			
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();

			double vl_inicial = qry.getDouble(1);
			qry.getStatement().close();
			out = vl_inicial;	

		} catch (SQLException ex) {
			Util.erro("Falha ao gerar relatório!", ex);
		}
		return out;
	}
	
	/**
	 * Builds and runs the same query as total_Exercicio; the A10 rows use it.
	 */
	private double total_Exercicio_Demais(String id, int quant, String natureza) {
		ResultSet qry = null;
		String select = "";
		double out = 0.0;
		
		if (natureza.equals("D"))
			select =  "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
		else
			select =  "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";		
		
		try {
			String sql = select + "\n" +
				"FROM CONTABIL_RAZAO R\n" +
				"JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
				"WHERE R.ID_ORGAO IN (" + where + ")" + "\n" +
				"AND R.MES = 0 AND R.ID_EXERCICIO = " + Global.exercicio + "\n" +
				"AND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";
			qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();
			
			double vl_inicial = qry.getDouble(1);
			qry.getStatement().close();
			out = vl_inicial;
			
		} catch (SQLException ex) {
			Util.erro("Falha ao gerar relatório!", ex);
		}
		return out;
	}
	
	/**
	 * Returns a 12-month revenue figure ending just before month mes of ano_receita, or the whole
	 * ano_receita year when mes is 12. Each of its three totals sums months mes to 12 of the
	 * previous year and then months 1 to mes-1 of ano_receita. For mes 5 that is months 5 to 12 of
	 * the prior year plus months 1 to 4. These queries go through acesso, not the shared
	 * transaction.
	 */
	public double getCorrenteLiquida(int mes, int ano_receita) {
		int referencia = mes;
		int ano_;
		// Below 12 the window starts in the previous year; at 12 it becomes the whole of
		// ano_receita with referencia 1, which also skips the second query.
		if(referencia<12){
			ano_ = ano_receita - 1;
		}else{
			ano_ = ano_receita;
			referencia = 1;
		}

		String camposinner = "SELECT SUM(L.VALOR)\n"
			+ "FROM CONTABIL_LANCTO_RECEITA L\n"
			+ "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
			+ "LEFT JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
			+ "LEFT JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
			+ "LEFT JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
			+ "LEFT JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
			+ "LEFT JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
			+ "LEFT JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
			+ "LEFT JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
			+ "LEFT JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE";
		// total da receita corrente
		
		
		String sql = camposinner + " "
			+ " WHERE L.TIPO IN ('REO', 'ROA') AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 1) = '1' "
			+ "AND EXTRACT(MONTH FROM L.DATA) >= " + referencia
			+ " AND l.ID_EXERCICIO = "+ano_
			+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
			+"\nand fh.ID_ORGAO in ("+where+")";
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();

		
		double total_receita_corrente = qry.getDouble(1);
		if (referencia != 1) {
			
			// avança a referência até o fim dos 12 meses, passando para o ano seguinte
			for (int i = 0; i < 11; i++) {
				// Trace from referencia 5: it climbs to 12, wraps to 1 as ano_ moves to
				// ano_receita, and after 11 steps ends at 4, so the second query takes months up
				// to 4. When mes is 1 this loop is not reached and the first query alone covers
				// the prior year.
				if (referencia > 11) {
					ano_+=1;
					referencia = 0;
				}
				referencia += 1;
			}
			
			sql = camposinner + " "
				+ " WHERE L.TIPO IN ('REO', 'ROA') AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 1) = '1' "
				+ "AND EXTRACT(MONTH FROM L.DATA) <= " + referencia
				+ " AND l.ID_EXERCICIO = "+ano_
				+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
				+"\nand fh.ID_ORGAO in ("+where+")";
			
			qry = acesso.newQuery(sql);
			qry.next();
			total_receita_corrente += qry.getDouble(1);


		}
		
		
		
		// total do FUNDEB recebido
		referencia = mes;
		// The window variables are reset before each total because the previous loop moved them.
		if(referencia<12){
			ano_ = ano_receita - 1;
		}else{
			ano_ = ano_receita;
			referencia = 1;
		}
		
		// The FUNDEB total filters on an eight-character prefix of the S ancestor and uses the
		// same two-part window.
		sql = camposinner + " "
			+ " WHERE L.TIPO IN ('REO', 'ROA')"
			+ "\nAND EXTRACT(MONTH FROM L.DATA) >= " + referencia
			+ "\nAND l.ID_EXERCICIO = "+ano_
			+ "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17240100')"
			+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
			+"\nand fh.ID_ORGAO in ("+where+")";
		
		qry = acesso.newQuery(sql);
		qry.next();

		
		double total_fundeb_recebido =  qry.getDouble(1);
		
		if (referencia != 1) {
			
			for (int i = 0; i < 11; i++) {
				if (referencia > 11) {
					ano_+=1;
					referencia = 0;
				}
				referencia += 1;
			}
			
			sql = camposinner + " "
				+ " WHERE L.TIPO IN ('REO', 'ROA')"
				
				+ "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia
				+ "\nAND l.ID_EXERCICIO = "+ano_
				+ "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17240100')"
				+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
				+"\nand fh.ID_ORGAO in ("+where+")";
			
			qry = acesso.newQuery(sql);
			
			qry.next();
			total_fundeb_recebido +=  qry.getDouble(1);

		}

		
		// total retido (receitas 95/97)
		referencia = mes;
		if(referencia<12){
			ano_ = ano_receita - 1;
		}else{
			ano_ = ano_receita;
			referencia = 1;
		}
		
		// The retained total takes only entries whose U code starts with 95 or 97, the set the
		// other two totals exclude.
		sql = camposinner + " "
			+ " WHERE L.TIPO IN ('REO', 'ROA')"
			+ "\nAND EXTRACT(MONTH FROM L.DATA) >= " + referencia
			+ "\nAND l.ID_EXERCICIO = "+ano_
			+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"
			+"\nand fh.ID_ORGAO in ("+where+")";
		
		qry = acesso.newQuery(sql);
		qry.next();

		
		double total_fundeb_retido =  qry.getDouble(1);
		
		
		if (referencia != 1) {
			
			for (int i = 0; i < 11; i++) {
				if (referencia > 11) {
					ano_+=1;
					referencia =0;
				}
				referencia += 1;
			}
			
			sql = camposinner + " "
				+ " WHERE L.TIPO IN ('REO', 'ROA')"
				+ "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia
				+ "\nAND l.ID_EXERCICIO = "+ano_
				+"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"
				+"\nand fh.ID_ORGAO in ("+where+")";
			
			qry = acesso.newQuery(sql);
			qry.next();

			
			total_fundeb_retido +=  qry.getDouble(1);
		}

		double rcl = 0;
		// If the received amount is greater than the retained amount taken as positive, the
		// retained sum is added to current revenue; otherwise the received sum is subtracted. For
		// example, current 1000, received 100 and retained -80 give 920 because 100 > 80; with
		// received 50 the test fails and the result is 950.
		if(total_fundeb_recebido > (total_fundeb_retido* -1.0)){
			rcl = total_receita_corrente + total_fundeb_retido;
			
		}
		else{
			
			rcl = (total_receita_corrente) - (total_fundeb_recebido);
		}
		return rcl;
	}
	
}
