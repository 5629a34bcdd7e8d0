/*
 * Builds a one-page Jasper report of education-related revenue for the current organ and fiscal
 * year. For each row it compares the budgeted amount with the amount collected up to each quarter.
 * The constructor turns the two period dates into SQL literals and shows a progress dialog.
 * exibirRelatorio then loads the organ header, has getQuadro1 put one hundred numeric parameters
 * into the map, and fills the compiled report against a one-row query. Each figure comes from a
 * private helper that builds an aggregate SQL statement, runs it through Acesso.getVector and
 * converts the single result cell to a double.
 */
package relatorio.educacao;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptQuadro1a
{
	/**
	 * Database gateway used for every query; its getSgbd also decides how the incoming date text
	 * is parsed in the constructor.
	 */
	private Acesso acesso;
	private DlgProgresso progress;
	private int trimestre;
	private String exercicio;	
	private String orgao;

	/**
	 * SQL date literals built once in the constructor and spliced into every collection query's
	 * BETWEEN clause, data1_sql as the lower bound and data2_sql as the upper.
	 */
	private String data2_sql;
	private String data1_sql;	

	/**
	 * The dates as the caller passed them; they appear only in the printed "titulo" parameter.
	 */
	private String data2;
	private String data1;

	/**
	 * True opens the filled report in a viewer, false sends it straight to the printer; the
	 * constructor always overwrites this default.
	 */
	private Boolean ver_tela = true;

	/**
	 * Dates arrive as text, are parsed with the rules of this Acesso's database and reformatted as
	 * literals for the global connection's database. The progress dialog is shown here, before any
	 * query, and only exibirRelatorio disposes it, so the caller must call that method afterwards
	 * or the dialog stays open.
	 */
	public RptQuadro1a(Acesso a, Boolean visualizar, int trimestre, String exercicio, String data1, String data2)
	{
		acesso   = a;
		ver_tela = visualizar;
		this.trimestre = trimestre;		
		this.exercicio = exercicio;		
		this.data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
		this.data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
		this.data1 = data1;
		this.data2 = data2;

		progress = new DlgProgresso(null);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Forces an immediate repaint so the label is drawn before the long run of queries starts.
		progress.update(progress.getGraphics());						
	}
	
		
	/**
	 * Runs the whole report in order: organ header, figures, fill, then display or print, closing
	 * the progress dialog at the end.
	 */
	public void exibirRelatorio()
	{
		InputStream gif_data = null;
		String cidade = null, estado = null, setor = null;
		String orgao = null;
		// One row is expected for the organ. If it is missing, next() returns false, reading the
		// columns then fails, and the catch leaves name, city, state and coat of arms null, so the
		// report is still built with blanks.
		String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		ResultSet qry = acesso.getQuery(sql);
		byte[] brasao_bytes = null;
		try {
			qry.next();
			orgao = qry.getString(1);
			cidade = qry.getString(3);
			estado = qry.getString(4);
			brasao_bytes  = qry.getBytes(2);			
		} catch (Exception e){
			System.out.println("Falha ao obter orgao. " + e);
		} finally {
			// Closing in finally releases the statement whether or not the header row was read.
			fechar(qry);
		}
		ImageIcon brasao = new ImageIcon();
		// The image is only built from a non-null blob; with no coat of arms the "logo" key is
		// never added to the map.
		if (brasao_bytes != null) {
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		}			
		// Footer text: the user name, a dash, then today's date formatted by
		// Util.parseSqlToBrDate.
		String usuario_data = Global.Usuario.nome + " - ";
		usuario_data += Util.parseSqlToBrDate(new Date());		

		Map parametros = new HashMap(); 
		parametros.put("titulo", "PERIODO: " + data1 + " A " + data2);
		parametros.put("municipio", cidade);
		if (brasao_bytes != null) parametros.put("logo", brasao.getImage());
		parametros.put("orgao", orgao);	
		parametros.put("empresa", Global.getRodape());
		parametros.put("usuario_data", usuario_data);				
		parametros.put("estado", estado);		
		parametros.put("setor", setor);
		parametros.put("exercicio", String.valueOf(Global.exercicio));		
		if (brasao_bytes != null) parametros.put("img", gif_data);
		
		try {
			// getQuadro1 adds the figure parameters a1 to u5. A runtime failure in any of its
			// queries closes the progress dialog before it propagates, so the dialog is not left
			// on screen.
			getQuadro1(parametros);
		} catch (RuntimeException e) {
			progress.dispose();
			throw e;
		}
		
		// All figures travel as parameters, so this single-row query on the exercise table only
		// gives the report a record to fill against; with no matching row the data source is
		// empty.
		sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
		qry = acesso.getQuery(sql);
		JasperPrint impressao = null;
		
		try {						
			JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
			// The compiled template is read from the classpath at /rpt/quadro1a.jasper.
			impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/quadro1a.jasper"), parametros, jrRS);
							
			if (ver_tela) {
				// The second argument false means closing the viewer later does not exit the
				// application.
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} 
			else {
				// The dialog is hidden before printing; printReport with false sends the job
				// without showing a print dialog.
				progress.setVisible(false);			
				JasperPrintManager.printReport(impressao, false);
			}			
			
		} catch (Exception e) {
			// Fill and print failures are shown to the user and logged, then control continues
			// through the finally to the dispose below.
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);			
			System.out.println("Falha ao gerar relatorio. " + e);
		} finally {
			fechar(qry);
		}
		// Reached on both the viewer and print paths once the fill has been attempted.
		progress.dispose();
	}
	
	/**
	 * Fills param with twenty five-value rows. In each row the key ending in 1 holds the budget
	 * for the whole year, and keys ending in 2 to 5 hold collections up to the end of quarter 1,
	 * 2, 3 and 4. The counter advances once per row, so across twenty rows progress goes from 0 to
	 * 19 against the maximum of 20 set here; adding or removing a row means changing that maximum
	 * too.
	 */
	public void getQuadro1(Map param) 
	{
		int i = 0;		
		progress.setMaxProgress(20);

		// Each code argument is a ready-quoted SQL list spliced into an IN clause, so every value
		// must carry its own quotes, as in "'111202'".
		param.put("a1", getOrcada("'111202'"));		
		param.put("a2", getArrecadada("'111202'", 1));		
		param.put("a3", getArrecadada("'111202'", 2));		
		param.put("a4", getArrecadada("'111202'", 3));		
		param.put("a5", getArrecadada("'111202'", 4));		
		// Post-increment: the first row sets progress to 0 and leaves i at 1.
		progress.setProgress(i++);
		
		param.put("b1", getOrcada("'111208'"));		
		param.put("b2", getArrecadada("'111208'", 1));		
		param.put("b3", getArrecadada("'111208'", 2));		
		param.put("b4", getArrecadada("'111208'", 3));		
		param.put("b5", getArrecadada("'111208'", 4));		
		progress.setProgress(i++);
		
		param.put("c1", getOrcada("'111305'"));		
		param.put("c2", getArrecadada("'111305'", 1));		
		param.put("c3", getArrecadada("'111305'", 2));		
		param.put("c4", getArrecadada("'111305'", 3));		
		param.put("c5", getArrecadada("'111305'", 4));		
		progress.setProgress(i++);

		param.put("d1", getOrcada("'111204'"));		
		param.put("d2", getArrecadada("'111204'", 1));		
		param.put("d3", getArrecadada("'111204'", 2));		
		param.put("d4", getArrecadada("'111204'", 3));		
		param.put("d5", getArrecadada("'111204'", 4));		
		progress.setProgress(i++);
		
		// Three codes in one list give one combined sum, so e1 is the budget of every receita
		// matching any of the three prefixes.
		param.put("e1", getOrcada("'193111', '193112', '193113'"));		
		param.put("e2", getArrecadada("'193111', '193112', '193113'", 1));		
		param.put("e3", getArrecadada("'193111', '193112', '193113'", 2));		
		param.put("e4", getArrecadada("'193111', '193112', '193113'", 3));		
		param.put("e5", getArrecadada("'193111', '193112', '193113'", 4));		
		progress.setProgress(i++);
		
		// MULTAS: SOMENTE FICHAS COM ENSINO DIFERENTE DE 0 E 100
		param.put("f1", getOrcadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'"));		
		// Row f uses the variants that add the ENSINO condition to both budget and collection
		// queries.
		param.put("f2", getArrecadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'", 1));		
		param.put("f3", getArrecadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'", 2));		
		param.put("f4", getArrecadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'", 3));		
		param.put("f5", getArrecadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'", 4));		
		progress.setProgress(i++);
		
		// Rows h to m compare eight-character prefixes of the parent receita through getOrcada1
		// and getArrecada, where rows a to d compared six characters.
		param.put("h1", getOrcada1("'17210102'"));		
		param.put("h2", getArrecada("'17210102'", 1));		
		param.put("h3", getArrecada("'17210102'", 2));		
		param.put("h4", getArrecada("'17210102'", 3));		
		param.put("h5", getArrecada("'17210102'", 4));		
		progress.setProgress(i++);

		param.put("i1", getOrcada1("'17210105'"));		
		param.put("i2", getArrecada("'17210105'", 1));		
		param.put("i3", getArrecada("'17210105'", 2));		
		param.put("i4", getArrecada("'17210105'", 3));		
		param.put("i5", getArrecada("'17210105'", 4));		
		progress.setProgress(i++);		

		param.put("j1", getOrcada1("'17213600'"));		
		param.put("j2", getArrecada("'17213600'", 1));		
		param.put("j3", getArrecada("'17213600'", 2));		
		param.put("j4", getArrecada("'17213600'", 3));		
		param.put("j5", getArrecada("'17213600'", 4));		
		progress.setProgress(i++);		

		param.put("k1", getOrcada1("'17220101'"));		
		param.put("k2", getArrecada("'17220101'", 1));		
		param.put("k3", getArrecada("'17220101'", 2));		
		param.put("k4", getArrecada("'17220101'", 3));		
		param.put("k5", getArrecada("'17220101'", 4));		
		progress.setProgress(i++);		

		param.put("l1", getOrcada1("'17220102'"));		
		param.put("l2", getArrecada("'17220102'", 1));		
		param.put("l3", getArrecada("'17220102'", 2));		
		param.put("l4", getArrecada("'17220102'", 3));		
		param.put("l5", getArrecada("'17220102'", 4));		
		progress.setProgress(i++);		

		param.put("m1", getOrcada1("'17220104'"));		
		param.put("m2", getArrecada("'17220104'", 1));		
		param.put("m3", getArrecada("'17220104'", 2));		
		param.put("m4", getArrecada("'17220104'", 3));		
		param.put("m5", getArrecada("'17220104'", 4));		
		progress.setProgress(i++);		

		// Quadro de Redução
		// ATE 2007 A REDUCAO TEM CODIGOS PROPRIOS (97...); A PARTIR DE 2008 USA OS MESMOS CODIGOS DA RECEITA, SOB AS CATEGORIAS 95 E 97
		if (Global.exercicio < 2008) 
		{
			// Both branches put the same keys n1 to s5, so the template receives identical
			// parameter names whichever year rule applies.
			param.put("n1", getOrcada1("'97210102'"));		
			param.put("n2", getArrecada("'97210102'", 1));		
			param.put("n3", getArrecada("'97210102'", 2));		
			param.put("n4", getArrecada("'97210102'", 3));		
			param.put("n5", getArrecada("'97210102'", 4));		
			progress.setProgress(i++);
			
			param.put("o1", getOrcada1("'97210105'"));		
			param.put("o2", getArrecada("'97210105'", 1));		
			param.put("o3", getArrecada("'97210105'", 2));		
			param.put("o4", getArrecada("'97210105'", 3));		
			param.put("o5", getArrecada("'97210105'", 4));		
			progress.setProgress(i++);		
	
			param.put("p1", getOrcada1("'97213600'"));		
			param.put("p2", getArrecada("'97213600'", 1));		
			param.put("p3", getArrecada("'97213600'", 2));		
			param.put("p4", getArrecada("'97213600'", 3));		
			param.put("p5", getArrecada("'97213600'", 4));		
			progress.setProgress(i++);		

			param.put("q1", getOrcada1("'97220101'"));		
			param.put("q2", getArrecada("'97220101'", 1));		
			param.put("q3", getArrecada("'97220101'", 2));		
			param.put("q4", getArrecada("'97220101'", 3));		
			param.put("q5", getArrecada("'97220101'", 4));		
			progress.setProgress(i++);		

			param.put("r1", getOrcada1("'97220102'"));		
			param.put("r2", getArrecada("'97220102'", 1));		
			param.put("r3", getArrecada("'97220102'", 2));		
			param.put("r4", getArrecada("'97220102'", 3));		
			param.put("r5", getArrecada("'97220102'", 4));		
			progress.setProgress(i++);		

			param.put("s1", getOrcada1("'97220104'"));		
			param.put("s2", getArrecada("'97220104'", 1));		
			param.put("s3", getArrecada("'97220104'", 2));		
			param.put("s4", getArrecada("'97220104'", 3));		
			param.put("s5", getArrecada("'97220104'", 4));		
			progress.setProgress(i++);		
		}
		else {
			// Here the codes are the same as rows h to m, but getOrcadaRedudor and getRedutor keep
			// only receitas whose top-level code starts with 95 or 97. Row n is therefore the
			// deduction counterpart of row h for code 17210102, and likewise through row s and row
			// m.
			param.put("n1", getOrcadaRedudor("'17210102'"));		
			param.put("n2", getRedutor("'17210102'", 1));		
			param.put("n3", getRedutor("'17210102'", 2));		
			param.put("n4", getRedutor("'17210102'", 3));		
			param.put("n5", getRedutor("'17210102'", 4));		
			progress.setProgress(i++);
			
			param.put("o1", getOrcadaRedudor("'17210105'"));		
			param.put("o2", getRedutor("'17210105'", 1));		
			param.put("o3", getRedutor("'17210105'", 2));		
			param.put("o4", getRedutor("'17210105'", 3));		
			param.put("o5", getRedutor("'17210105'", 4));		
			progress.setProgress(i++);		
	
			param.put("p1", getOrcadaRedudor("'17213600'"));		
			param.put("p2", getRedutor("'17213600'", 1));		
			param.put("p3", getRedutor("'17213600'", 2));		
			param.put("p4", getRedutor("'17213600'", 3));		
			param.put("p5", getRedutor("'17213600'", 4));		
			progress.setProgress(i++);		

			param.put("q1", getOrcadaRedudor("'17220101'"));		
			param.put("q2", getRedutor("'17220101'", 1));		
			param.put("q3", getRedutor("'17220101'", 2));		
			param.put("q4", getRedutor("'17220101'", 3));		
			param.put("q5", getRedutor("'17220101'", 4));		
			progress.setProgress(i++);		

			param.put("r1", getOrcadaRedudor("'17220102'"));		
			param.put("r2", getRedutor("'17220102'", 1));		
			param.put("r3", getRedutor("'17220102'", 2));		
			param.put("r4", getRedutor("'17220102'", 3));		
			param.put("r5", getRedutor("'17220102'", 4));		
			progress.setProgress(i++);		

			param.put("s1", getOrcadaRedudor("'17220104'"));		
			param.put("s2", getRedutor("'17220104'", 1));		
			param.put("s3", getRedutor("'17220104'", 2));		
			param.put("s4", getRedutor("'17220104'", 3));		
			param.put("s5", getRedutor("'17220104'", 4));		
			progress.setProgress(i++);		
			
		}		

		// POR RECURSO (APLICACAO)
		param.put("t1", getOrcada2("'02261', '02262', '05261', '05262'"));		
		// Row t and row u select by the ficha's application code instead of by receita, comparing
		// five-character prefixes.
		param.put("t2", getRecurso("'02261', '02262', '05261', '05262'", 1));		
		param.put("t3", getRecurso("'02261', '02262', '05261', '05262'", 2));		
		param.put("t4", getRecurso("'02261', '02262', '05261', '05262'", 3));		
		param.put("t5", getRecurso("'02261', '02262', '05261', '05262'", 4));		
		progress.setProgress(i++);

		param.put("u1", getOrcada2("'02263', '05263'"));		
		param.put("u2", getRecurso("'02263', '05263'", 1));		
		param.put("u3", getRecurso("'02263', '05263'", 2));		
		param.put("u4", getRecurso("'02263', '05263'", 3));		
		param.put("u5", getRecurso("'02263', '05263'", 4));		
		progress.setProgress(i++);		
	}
	
	/**
	 * Sums collected values for fichas whose parent receita code starts with one of the
	 * six-character codes given, excluding anything under top-level codes 95 and 97. The joins
	 * climb from the ficha's receita D to its parent S and grandparent A, so a ficha whose receita
	 * lacks two ancestor levels drops out of the inner joins.
	 */
	private double getArrecadada(String id_receita, int trim)
	{	
		String condicao = "";		
		// Only quarter 1 is a single quarter; the other values count cumulatively from January.
		// Combined with the period BETWEEN, trim 3 over a full-year period sums January to
		// September. A trim outside 1 to 4 leaves condicao empty and sums the whole period.
		if (trim == 1)      {
			condicao = " AND EXTRACT(MONTH FROM DATA) BETWEEN 1 AND 3"; // 1 TRIMESTRE
		} 
		else if (trim == 2) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 6"; // 1 E 2 TRIMESTRE				
		}
		else if (trim == 3) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 9"; // ATE O 3 TRIMESTRE			
		}
		else if (trim == 4) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 12"; // ANUAL
		}			
		// Only launch types REO and ROA are counted, and the launch must share organ and exercise
		// with its ficha.
		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
				+"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
				+"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+"WHERE TIPO IN ('REO', 'ROA') \n"
				+"AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+"AND L.ID_EXERCICIO = " + Global.exercicio +"\n"
				+"AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')" +"\n"
				+"AND L.DATA BETWEEN " + data1_sql + " AND " +  data2_sql + condicao;
		// SUM without GROUP BY always yields exactly one row, which get(0) relies on; with no
		// matching launch that cell is SQL NULL and Util.extrairDouble decides the number
		// returned.
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Closes a result set and the statement that produced it. The statement is fetched first
	 * because calling methods on a closed JDBC result set throws. Any failure, including a null
	 * rs, is only logged.
	 */
	private void fechar(ResultSet rs)
	{
		try {
			Statement stm = rs.getStatement();
			rs.close();
			if (stm != null) stm.close();
		} catch (Exception e) {
			System.out.println("Falha ao fechar consulta. " + e);
		}
	}

	/**
	 * Whole-year budget for row f with no date filter; it matches the first six characters of the
	 * ficha's own receita D, while getArrecadaMulta matches the parent S.
	 */
	private double getOrcadaMulta(String id_receita)
	{
		String sql = "SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH \n"
				+ "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+ "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+ "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+ "WHERE \n" 
				+ "FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"
				+ "AND FH.ID_EXERCICIO = " + Global.exercicio+ "\n"
				+ "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")"+ "\n"
				+ "AND FH.ENSINO NOT IN(100,0)"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')";
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}
	
	/**
	 * Same query as getArrecadada plus the ENSINO condition on the ficha; used for the collection
	 * columns of row f.
	 */
	private double getArrecadaMulta(String id_receita, int trim)
	{	
		String condicao = "";		
		if (trim == 1)      {
			condicao = " AND EXTRACT(MONTH FROM DATA) BETWEEN 1 AND 3"; // 1 TRIMESTRE
		} 
		else if (trim == 2) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 6"; // 1 E 2 TRIMESTRE				
		}
		else if (trim == 3) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 9"; // ATE O 3 TRIMESTRE			
		}
		else if (trim == 4) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 12"; // ANUAL
		}			
		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
				+"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
				+"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+"WHERE TIPO IN ('REO', 'ROA') \n"
				+"AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+"AND L.ID_EXERCICIO = " + Global.exercicio +"\n"
				+"AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')" +"\n"
				+ "AND FH.ENSINO NOT IN(100,0)" +"\n"
				+"AND L.DATA BETWEEN " + data1_sql + " AND " +  data2_sql + condicao;
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}	
	
	/**
	 * Collections for the deduction rows: compares eight characters of the parent code and keeps
	 * only top-level codes 95 and 97, the opposite of getArrecada's filter, so for one code the
	 * two never count the same launch.
	 */
	private double getRedutor(String id_receita, int trim)
	{	
		String condicao = "";
		if (trim == 1)      {
			condicao = " AND EXTRACT(MONTH FROM DATA) BETWEEN 1 AND 3"; // 1 TRIMESTRE
		} 
		else if (trim == 2) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 6"; // 1 E 2 TRIMESTRE				
		}
		else if (trim == 3) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 9"; // ATE O 3 TRIMESTRE			
		}
		else if (trim == 4) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 12"; // ANUAL
		}		
		
		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
				+"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
				+"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+"WHERE L.TIPO IN ('REO', 'ROA') \n"
				+"AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+"AND L.ID_EXERCICIO = " + Global.exercicio +"\n"
				+"AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"+ "\n"
				+"AND L.DATA BETWEEN " + data1_sql + " AND " +  data2_sql + condicao;
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Budget counterpart of getRedutor over the whole year, with no date or month filter.
	 */
	private double getOrcadaRedudor(String id_receita)
	{
		String sql = "SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH \n"
				+ "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+ "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+ "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+ "WHERE \n" 
				+ "FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"
				+ "AND FH.ID_EXERCICIO = " + Global.exercicio+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"+ "\n"
				+ "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")";
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}
	
	/**
	 * Whole-year budget for rows a to e; matches the first six characters of the ficha's own
	 * receita D, while getArrecadada compares the parent S.
	 */
	private double getOrcada(String id_receita)
	{
		String sql = "SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH \n"
				+ "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+ "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+ "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+ "WHERE \n" 
				+ "FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"
				+ "AND FH.ID_EXERCICIO = " + Global.exercicio+ "\n"
				+ "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')";
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Collections for rows h to m and for the deduction rows of the earlier-year branch; like
	 * getArrecadada but comparing eight characters of the parent code, so '17210102' matches any
	 * parent whose code begins with those digits.
	 */
	private double getArrecada(String id_receita, int trim)
	{	
		String condicao = "";		
		if (trim == 1)      {
			condicao = " AND EXTRACT(MONTH FROM DATA) BETWEEN 1 AND 3"; // 1 TRIMESTRE
		} 
		else if (trim == 2) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 6"; // 1 E 2 TRIMESTRE				
		}
		else if (trim == 3) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 9"; // ATE O 3 TRIMESTRE			
		}
		else if (trim == 4) {
			condicao = " AND EXTRACT(MONTH FROM DATA) <= 12"; // ANUAL
		}
		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
				+"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
				+"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+"WHERE TIPO IN ('REO', 'ROA') \n"
				+"AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+"AND L.ID_EXERCICIO = " + Global.exercicio +"\n"
				+"AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')" +"\n"
				+"AND L.DATA BETWEEN " + data1_sql + " AND " +  data2_sql + condicao;
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}	
	
	/**
	 * Budget counterpart of getArrecada: eight characters of the parent code, top-level codes 95
	 * and 97 excluded, no date filter.
	 */
	private double getOrcada1(String id_receita)
	{
		String sql = "SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH \n"
				+ "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
				+ "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
				+ "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
				+ "WHERE \n" 
				+ "FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"
				+ "AND FH.ID_EXERCICIO = " + Global.exercicio+ "\n"
				+ "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")"+ "\n"
				+ "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')";
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}
	
	/**
	 * Collections by application code. It joins only the ficha, so no receita category filter
	 * applies, and it compares the first five characters of FH.ID_APLICACAO with the list given.
	 */
	private double getRecurso(String id_recurso, int trim)
	{	
		String condicao = "";		
		if (trim == 1)      {
			condicao = " AND EXTRACT(MONTH FROM L.DATA) BETWEEN 1 AND 3"; // 1 TRIMESTRE
		} 
		else if (trim == 2) {
			condicao = " AND EXTRACT(MONTH FROM L.DATA) <= 6"; // 1 E 2 TRIMESTRE				
		}
		else if (trim == 3) {
			condicao = " AND EXTRACT(MONTH FROM L.DATA) <= 9"; // ATE O 3 TRIMESTRE			
		}
		else if (trim == 4) {
			condicao = " AND EXTRACT(MONTH FROM L.DATA) <= 12"; // ANUAL
		}
		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
				+"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
				+"WHERE L.TIPO IN ('REO', 'ROA') \n"
				+"AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+"AND L.ID_EXERCICIO = " + Global.exercicio +"\n"
				+"AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN (" + id_recurso + ")"+ "\n"
				+"AND L.DATA BETWEEN " + data1_sql + " AND " +  data2_sql + condicao;
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}	
	
	/**
	 * Whole-year budget of every ficha in the organ and exercise whose application code starts
	 * with one of the given five-character values; it reads the ficha table alone.
	 */
	private double getOrcada2(String id_recurso)
	{
		String sql = "SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH \n"
				+ "WHERE \n" 
				+ "FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"
				+ "AND FH.ID_EXERCICIO = " + Global.exercicio+ "\n"
				+ "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN (" + id_recurso + ")";
		Vector qry = acesso.getVector(sql);		
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}	
	
}
