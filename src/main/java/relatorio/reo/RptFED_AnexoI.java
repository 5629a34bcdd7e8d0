/*
 * Produces a bimester revenue and expense execution report and sends it to a JasperReports viewer
 * or straight to the printer. The constructor stores the month range, the organ id list and the
 * output mode, and shows a progress dialog at once. exibirRelatorio loads the organ header and the
 * signers, then runs revenue breakdowns at four depths of the revenue code tree and expense
 * breakdowns at two depths, plus credit and ledger totals; each writes Double values under
 * letter-and-code keys into one shared parameter map. Instance fields carry reducer amounts and
 * expense totals from one breakdown to the next, so the call order inside exibirRelatorio matters.
 * The publica, vlPublicacao and vlSuperavit setters must be called before exibirRelatorio.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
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

/**
 * Each run uses one instance. The expense total fields start at zero only when the object is
 * built, so every figure assumes a single exibirRelatorio call per instance.
 */
public class RptFED_AnexoI {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * True opens a JasperViewer window; false hides the progress dialog and prints without showing
     * a print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * First and last month numbers of the period. "Bimester" queries filter months BETWEEN bim1
     * AND bim2; cumulative queries filter months <= bim2.
     */
    private int bim1;
    private int bim2;
    /**
     * Compared by exact text, including the º sign, to pick the report title; any other text
     * leaves the title empty.
     */
    private String bimestre;
    /**
     * Spliced unquoted into every "ID_ORGAO IN (...)" clause, so it must already be a
     * comma-separated list that is valid inside SQL parentheses.
     */
    private String where;
    private String relatorio;
    /**
     * Read only by getSubCategoria: nonzero folds the reducer amounts into the "17" row, zero
     * leaves them out.
     */
    private int tipo;
    /**
     * When true, exibirRelatorio puts the signer names again and getCategoriaIntra adds the
     * vlPublicacao parameter.
     */
    private boolean publica;
    private String vlPublicacao;
    /**
     * Brazilian-format number text, parsed with Util.parseBrStrToDouble into the superavitF
     * parameter.
     */
    private String vlSuperavit;

    /**
     * Builds the progress dialog right away, so creating the object puts a visible dialog on
     * screen; exibirRelatorio disposes of it when it finishes.
     */
    public RptFED_AnexoI(Component parent, Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao, int tipo) {
        acesso = a;        
        ver_tela = visualizar;        
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        where = condicao;
        this.tipo = tipo;

        // DlgProgresso takes a Dialog or Frame owner; any other component, or null, gets a dialog
        // with no owner.
        if (parent instanceof Dialog) {
            progress = new DlgProgresso((Dialog) parent, 0, 0);
        } else if (parent instanceof Frame) {
            progress = new DlgProgresso((Frame) parent);
        } else {
            progress = new DlgProgresso(null);
        }
        // The minimum is set here, but the maximum is only set later in exibirRelatorio, just
        // before the breakdown steps begin.
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the label right away through the dialog's own graphics instead of waiting for the
        // event queue, which stays busy while the long queries run on the same thread.
        progress.update(progress.getGraphics());
    }
    
    /**
     * Runs the whole report in one pass: organ header, signers, revenue and expense breakdowns,
     * and credit and ledger totals, all into one map, then the fill. Errors from the header query
     * and the fill are only printed or shown as messages; nothing is thrown to the caller.
     */
    public void exibirRelatorio() {
	    relatorio = "/rpt/FED_anexoI.jasper";
	    InputStream gif_data = null;
	    String cidade = null;
	    String estado = null;
	    String setor = null;
	    String orgao = null;
	    String nome_bim = "";
	    // Reads the organ's name, coat-of-arms bytes, city and state for the organ in
	    // Global.Orgao, quoting the id through Util.quotarStr.
	    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
	    ResultSet qry = acesso.getQuery(sql);
	    byte[] brasao_bytes =  null;

	    try {
	    	// Only the first row is read. If there is none, or reading fails, the locals keep null
	    	// and the failure is only printed.
	    	qry.next();
	        orgao = qry.getString(1);            
	        cidade = qry.getString(3);
	        estado = qry.getString(4);
	        brasao_bytes =  qry.getBytes(2);
	    }
	    catch (Exception e) {
	        System.out.println("Falha ao obter orgao. " + e);
	    }
	    // Closes the result set and its statement whether or not the read above worked.
	    fechar(qry);
	    ImageIcon brasao = new ImageIcon();
	    // An image is made only from non-null bytes; the same check below decides whether the
	    // "logo" parameter exists at all.
	    if(brasao_bytes != null)
	        brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

	    	// Footer text built as the user name, " - ", then today's date as returned by
	    	// Util.parseSqlToBrDate.
	    	String usuario_data = Global.Usuario.nome + " - ";
	    	usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

	        Map parametros = new HashMap();
	        parametros.put("municipio", cidade);
	       
	        if(brasao_bytes != null)
	        	parametros.put("logo", brasao.getImage());
	        parametros.put("orgao", cidade);        
	        
	        // Maps the bimester label to a title that runs from January to the bimester's last
	        // month. For example, "3º BIMESTRE" gives "PERÍODO: JANEIRO A JUNHO
	        // <exercicio>/BIMESTRE MAIO-JUNHO".
	        if (bimestre.equals("1º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
	        } else if (bimestre.equals("2º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio +"/BIMESTRE MARÇO-ABRIL";
	        } else if (bimestre.equals("3º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";        	
	        } else if (bimestre.equals("4º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";        	
	        } else if (bimestre.equals("5º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";        	
	        } else if (bimestre.equals("6º BIMESTRE")){
	        	nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";        	        	
	        }
	        parametros.put("titulo", nome_bim);
	        parametros.put("empresa", Global.getRodape());
	        parametros.put("usuario_data", usuario_data);
	        parametros.put("estado", estado);
	        parametros.put("setor", setor);
	        parametros.put("exercicio", String.valueOf(Global.exercicio));
	        
	        if (brasao_bytes != null)
	        	parametros.put("img", gif_data);
	               	        
	    // Reads the signers and their posts from the row of the current exercise. The result of
	    // next() is not checked, so the exercise row is expected to exist.
	    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE " + 
	              " FROM EXERCICIO" +
	              " WHERE ID_EXERCICIO = " + Global.exercicio;
	    EddyDataSource.Query qry_as = acesso.newQuery(sql);
	    qry_as.next();
	    String assina2 = qry_as.getString("ASSINATURA2");
	    String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
	    String assina3 = qry_as.getString("ASSINATURA3");
	    String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
	    
	    // ASSINATURA3 feeds the prefeito parameters and ASSINATURA2 the secretário parameters; the
	    // counter and internal-control fields map by name.
	    parametros.put("nomePrefeito", assina3);
	    parametros.put("cargoPrefeito",cargo_assina3);
	    parametros.put("nomeSecretarioFinanca", assina2);
	    parametros.put("cargoSecretarioFinanca", cargo_assina2);	    
	    parametros.put("nomeContador", qry_as.getString("CONTADOR"));
	    parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
	    parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
	    parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));    
	    parametros.put("superavitF", Util.parseBrStrToDouble(vlSuperavit));
	    
	    if (publica){
		    parametros.put("nomePrefeito", assina3);
		    parametros.put("nomeSecretarioFinanca", assina2);		    
		    parametros.put("nomeContador", qry_as.getString("CONTADOR"));
		    parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
		    parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
		    parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE")); 
	    }
		    

		progress.setMaxProgress(8);
		
		// Order matters here. getCategoria sets the reducer fields from its category "9" row, and
		// getSubCategoria and getFonte replace them with their own queries before use.
		// getCategoriaDespesa fills the total_* fields that getCategoriaIntra reads to build the
		// "soma" keys.
		getCategoria(parametros);		
		// Forces a repaint after the first step, since the thread stays busy running queries.
		progress.setProgress(1); progress.paint(progress.getGraphics());
		getSubCategoria(parametros);
		progress.setProgress(2);
		getFonte(parametros);
		progress.setProgress(3);
		getAlinea(parametros);
		progress.setProgress(4);
		

		getCategoriaDespesa(parametros);
		progress.setProgress(5);
		getGrupoDespesa(parametros);
		progress.setProgress(6);
		getCategoriaIntra(parametros);
		progress.setProgress(7);
		getSuperavit(parametros);
		progress.setProgress(8);
		getReabertura(parametros);
		progress.setProgress(9);
	    
	    progress.setProgress(10);
	    
	    
	    // The data source is the single exercise row, so the template body prints once and every
	    // figure comes from the parameter map.
	    sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+ Global.exercicio;
	    qry = acesso.getQuery(sql);
	    JasperPrint impressao = null;
	    try {
	        JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
	        // Loads the compiled template from the classpath resource named in relatorio.
	        impressao = JasperFillManager.fillReport
	        (getClass().getResourceAsStream(relatorio), parametros, jrRS);
	        if (ver_tela) {
	            // The second argument is exitOnClose = false, so closing the viewer does not end
	            // the application.
	            JasperViewer viewer = new JasperViewer(impressao, false);
	            viewer.setVisible(true);
	        }
	        else {
		    			progress.setVisible(false);
	            JasperPrintManager.printReport(impressao, false);
	        }
	    }
	    catch (Exception e) {
	        JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
	        System.out.println("Falha ao gerar relatorio. " + e);
	    }
	    // Reached on success and on failure alike, so the query and the progress dialog are always
	    // released.
	    fechar(qry);
	    progress.dispose();
	}
    /**
     * Reducer amounts shared between revenue methods. getCategoria fills them from its category
     * "9" row, for use in the "1" keys. getSubCategoria and getFonte overwrite them with
     * getOrcadaRedutor/getReceitaRedutora results for prefix "9".
     */
    private double vl_redutor=0, vl_redutor_d=0, vl_redutor_f=0;
    /**
     * Revenue by first digit of the category-level code. Each code gets keys bN (budget plus
     * restitution budget), cN (bN plus excess from getAtualizada), dN (collected in the bimester),
     * eN = d/c, fN (collected up to bim2), gN = f/c and hN = c − f. Example: budget 1000,
     * restitution 0, excess 200, bimester 150, cumulative 600 gives c=1200, e=0.125, g=0.5, h=600.
     * Category "1" is held back and written after the loop merged with category "9".
     */
    public void getCategoria(Map param){
    	// D is the leaf account of the budget line. Each INNER JOIN climbs one parent (S, A, R, F,
    	// U, C), so only leaves with six ancestors are counted, and C is the top. Lines whose U
    	// code starts with '92' or '93' are left out.
    	String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)" +
				"\nFROM CONTABIL_FICHA_RECEITA FH" +
				"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
				"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +" AND FH.ID_ORGAO IN ("+ where + ")"+
				"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('92', '93')" +				
				"\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";
		
		EddyDataSource.Query qry = acesso.newQuery(sql); 		
		
		double total_b=0, total_c=0, total_d=0, total_f=0,
				valor_b=0, valor_c=0, valor_d=0, valor_f=0,
				vl_b1=0, vl_c1=0, vl_d1=0, vl_f1=0,
				vl_restituicao_c=0, vl_restituicao_d=0, vl_restituicao_f=0;
		
		while (qry.next()){			
		
			// Restitution amounts matched on the leaf code's first character are fetched for every
			// row, including "9", even though the "9" branch below does not add them.
			vl_restituicao_c = getOrcadaRestitucao(qry.getString(1), true, 1);
			vl_restituicao_d = getReceitaRestituicao(qry.getString(1), true, 1);
			vl_restituicao_f = getReceitaRestituicao(qry.getString(1), false, 1);
			
			// Category "1" goes only into the vl_* locals. Its keys are written after the loop,
			// once the "9" amounts in the fields are known.
			if (qry.getString(1).equals("1")){
				
				// Zeroing valor_* keeps the total lines at the loop's end from re-adding the
				// previous category's figures. Row "1" adds its d and f to the totals here
				// directly, and its excess later, through vl_c1 in reo2.
				valor_c = 0; valor_d = 0; valor_f = 0;
				vl_b1 = (qry.getDouble(2)+vl_restituicao_c);
				vl_c1 = getAtualizada("1", false,"C", 1);
				vl_d1 = getArrecadada("1", true, "C", 1)+vl_restituicao_d;
				vl_f1 = getArrecadada("1", false, "C", 1)+vl_restituicao_f;
				total_d += vl_d1;
				total_f += vl_f1;
			}
			else{				
				
				// Category "9" adds no restitution to b, d or f, and copies its budget, bimester
				// and cumulative amounts into the reducer fields for the merged "1" keys.
				if (qry.getString(1).equals("9")){					
					
					valor_b = qry.getDouble(2);
					valor_c = getAtualizada(qry.getString(1), false, "C", 1);
					valor_d = getArrecadada(qry.getString(1), true, "C", 1);
					valor_f = getArrecadada(qry.getString(1), false, "C", 1);
					vl_redutor = qry.getDouble(2);
					vl_redutor_d = valor_d;
					vl_redutor_f = valor_f;
					
					
				}else{
					valor_b = (qry.getDouble(2)+vl_restituicao_c);
					valor_c = getAtualizada(qry.getString(1), false, "C", 1);
					valor_d = getArrecadada(qry.getString(1), true, "C", 1)+vl_restituicao_d;
					valor_f = getArrecadada(qry.getString(1), false, "C", 1)+vl_restituicao_f;
					
				}	
				System.out.println("1) b"+qry.getString(1) + " "+valor_b );
				// Keys are the letter plus the category digit, for example "b2" or "h9"; the
				// template must declare matching parameters.
				param.put("b"+qry.getString(1), valor_b);
				param.put("c"+qry.getString(1), (qry.getDouble(2)+vl_restituicao_c)+valor_c);
				param.put("d"+qry.getString(1), valor_d);
				param.put("e"+qry.getString(1), valor_d/((qry.getDouble(2)+vl_restituicao_c)+valor_c) );
				param.put("f"+qry.getString(1), valor_f);
				param.put("g"+qry.getString(1), valor_f/((qry.getDouble(2)+vl_restituicao_c)+valor_c) );
				param.put("h"+qry.getString(1), (qry.getDouble(2)+vl_restituicao_c)+valor_c - valor_f);
				
				
				
			}
			// Every category, including "1" and "9", adds its budget plus restitution to total_b,
			// so the "reo" totals cover all rows.
			total_b += qry.getDouble(2)+vl_restituicao_c;
			total_c += (qry.getDouble(2)+vl_restituicao_c)+valor_c;
			total_d += valor_d;
			total_f += valor_f;
		}		
		
		
		//soma redutor
		param.put("b1", vl_b1+vl_redutor);
		// The merged "1" figures add category 9's amounts to category 1's. Example: vl_b1 5000,
		// vl_redutor −300, vl_c1 100 gives b1 4700 and c1 4800.
		param.put("c1", vl_b1+vl_redutor+vl_c1);
		param.put("d1", vl_d1+vl_redutor_d);
		param.put("e1", (vl_d1+vl_redutor_d)/(vl_b1+vl_redutor+vl_c1));		
		param.put("f1", vl_f1+vl_redutor_f);
		param.put("g1", (vl_f1+vl_redutor_f)/(vl_b1+vl_redutor+vl_c1));
		param.put("h1", (vl_b1+vl_redutor+vl_c1) - (vl_f1+vl_redutor_f));
		
		// reo2 adds vl_c1 because row "1" entered total_c with its excess zeroed. reo5 is the
		// total budget minus the total collected up to bim2.
		param.put("reo1", total_b);
		param.put("reo2", total_c+vl_c1);
		param.put("reo3", total_d);
		param.put("reo4", total_f);
		param.put("reo5", total_b - total_f);
    }
    

    
    /**
     * Revenue by two-character code at level U, with the same b–h keys as getCategoria. Code "17"
     * is written after the loop; when tipo is nonzero it is merged with the reducer amounts for
     * prefix "9".
     */
    public void getSubCategoria(Map param){
    	String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)" +
    			"\nFROM CONTABIL_FICHA_RECEITA FH" +
				"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
				"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +" AND FH.ID_ORGAO IN ("+ where + ")"+				
				"\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
    	
    	// Prints the SQL to standard output.
    	System.out.println(sql);
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 
    	
    
    	double valor_b=0, valor_c=0, valor_d=0,valor_f=0, vl_b1=0, vl_c1=0, vl_d1=0,vl_f1=0,
    			vl_restituicao_c=0, vl_restituicao_d=0, vl_restituicao_f=0;
    	   	
    	// Replaces the reducer values left by getCategoria. These come from prefix "9" at level C,
    	// limited to reducer codes, with budget from getOrcadaRedutor and bimester and cumulative
    	// collections from getReceitaRedutora.
    	vl_redutor = getOrcadaRedutor("9", "C", 1);
    	vl_redutor_d = getReceitaRedutora("9", true, "C", 1);
    	vl_redutor_f = getReceitaRedutora("9", false, "C", 1);
    	
    	   	
    	while (qry.next()){
    	
    		// Restitution amounts use the first two characters of the leaf code D, not of U.
    		vl_restituicao_c = getOrcadaRestitucao(qry.getString(1), true, 2);
			vl_restituicao_d = getReceitaRestituicao(qry.getString(1), true, 2);
			vl_restituicao_f = getReceitaRestituicao(qry.getString(1), false, 2);			
			
			
			// Values for "17" are held in vl_* so the reducer can be added once after the loop; if
			// no "17" row comes back, they stay 0.
			if (qry.getString(1).equals("17")){
				
				vl_b1 = qry.getDouble(2)+vl_restituicao_c;
				vl_c1 = getAtualizada("17", false, "U", 2);
    			vl_d1 = getArrecadada("17", true, "U", 2)+vl_restituicao_d;
    			vl_f1 = getArrecadada("17", false, "U", 2)+vl_restituicao_f;
				
			}else{				
				valor_b = qry.getDouble(2)+vl_restituicao_c;
				valor_c = getAtualizada(qry.getString(1), false, "U", 2);
    			valor_d = getArrecadada(qry.getString(1), true, "U", 2)+vl_restituicao_d;
    			valor_f = getArrecadada(qry.getString(1), false, "U", 2)+vl_restituicao_f;
    			
    			
    			System.out.println("2) b"+qry.getString(1) + " "+valor_b );
    	    			
    			param.put("b"+qry.getString(1), valor_b);
    			param.put("c"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    			param.put("d"+qry.getString(1), valor_d);
    			param.put("e"+qry.getString(1), valor_d/(valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    			param.put("f"+qry.getString(1), valor_f);
    			param.put("g"+qry.getString(1), valor_f/(valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    			param.put("h"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)) - valor_f);
    		}
    	
    	}
    	// With the reducer, e17 and g17 divide by b17 (budget plus reducer) rather than by c17.
    	// Example: vl_b1 2000, vl_redutor −200, vl_d1 300, vl_redutor_d −30 gives b17 1800, d17
    	// 270 and e17 0.15.
    	if (tipo != 0){
            param.put("b17", vl_b1+vl_redutor);
            param.put("c17", vl_b1+(vl_c1+vl_redutor));
            param.put("d17", vl_d1+vl_redutor_d);
            param.put("e17", (vl_d1+vl_redutor_d)/(vl_b1+vl_redutor) );
            param.put("f17", vl_f1+vl_redutor_f);
            param.put("g17", (vl_f1+vl_redutor_f)/(vl_b1+vl_redutor) );
            param.put("h17", (vl_b1+vl_redutor) - (vl_f1+vl_redutor_f));
		}else{
			param.put("b17", vl_b1);
			param.put("c17", vl_b1+vl_c1);
			param.put("d17", vl_d1);
			param.put("e17", vl_d1/vl_b1);
			param.put("f17", vl_f1);
		    param.put("g17", vl_f1/vl_b1 );
			param.put("h17", vl_b1 - vl_f1);
		}
        
        
		
    } 
    
    /**
     * Revenue by three-character code at level F, with the same b–h keys. Code "172" is always
     * merged with the reducer amounts for prefix "9", recomputed here as in getSubCategoria.
     */
    public void getFonte(Map param){
    	
    	String sql = "SELECT SUBSTRING(F.ID_RECEITA FROM 1 FOR 3), SUM(FH.VL_ORCADA)" +
    			"\nFROM CONTABIL_FICHA_RECEITA FH" +
				"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
				"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +" AND FH.ID_ORGAO IN ("+ where + ")"+				
				"\nGROUP BY SUBSTRING(F.ID_RECEITA FROM 1 FOR 3)";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 
    	
    	double vl_restituicao_c=0, vl_restituicao_d=0, vl_restituicao_f=0;
    	double vl_b1=0, vl_c1=0, vl_d1=0, vl_f1=0, valor_b=0, valor_c=0,valor_d=0, valor_f=0;
    	
    	vl_redutor = getOrcadaRedutor("9", "C", 1);
    	vl_redutor_d = getReceitaRedutora("9", true, "C", 1);
    	vl_redutor_f = getReceitaRedutora("9", false, "C", 1);
    	
    	while (qry.next()){
    		
    		
    		// Restitution is matched on the first three characters of the leaf code.
    		vl_restituicao_c = getOrcadaRestitucao(qry.getString(1), true, 3);
			vl_restituicao_d = getReceitaRestituicao(qry.getString(1), true, 3);
			vl_restituicao_f = getReceitaRestituicao(qry.getString(1), false, 3);	    		
    		
    		
    		// "172" is held in vl_* and written after the loop with the reducer added.
    		if (qry.getString(1).equals("172")){      			
    			vl_b1 = qry.getDouble(2)+vl_restituicao_c;
    			vl_c1 = getAtualizada("172", false, "F", 3);
    			vl_d1 = getArrecadada("172", true, "F", 3)+vl_restituicao_d;
    			vl_f1 = getArrecadada("172", false, "F", 3)+vl_restituicao_f;
    		}else{
    			    		
	    		valor_b = qry.getDouble(2)+vl_restituicao_c;
	    		valor_c = getAtualizada(qry.getString(1), false, "F", 3);
	    		valor_d = getArrecadada(qry.getString(1), true, "F", 3)+vl_restituicao_d;
	    		valor_f = getArrecadada(qry.getString(1), false, "F", 3)+vl_restituicao_f;   	
	    					
				System.out.println("3) b"+qry.getString(1) + " "+valor_b );
	    			
	    		param.put("b"+qry.getString(1), valor_b);
	    		param.put("c"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)));
	    		param.put("d"+qry.getString(1), valor_d);
	    		param.put("e"+qry.getString(1), valor_d/(valor_c+(qry.getDouble(2)+vl_restituicao_c)) );
	    		param.put("f"+qry.getString(1), valor_f);
	    		param.put("g"+qry.getString(1), valor_f/(valor_c+(qry.getDouble(2)+vl_restituicao_c)));
	    		param.put("h"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)) - valor_f);
	    		
    		}
    	
    		
    	}
    	
    	// Written even when no "172" row exists; the vl_* values then stay 0 and the keys hold
    	// only the reducer amounts.
    	param.put("b172", vl_b1+vl_redutor);
		param.put("c172", vl_b1+(vl_c1+vl_redutor));
		param.put("d172", vl_d1+vl_redutor_d);
		param.put("e172", (vl_d1+vl_redutor_d)/(vl_b1+vl_redutor) );
		param.put("f172", vl_f1+vl_redutor_f);
		param.put("g172", (vl_f1+vl_redutor_f)/(vl_b1+vl_redutor) );
		param.put("h172", (vl_b1+vl_redutor) - (vl_f1+vl_redutor_f));
		
    	
    	}

    /**
     * Revenue by six-character code at level A, limited to the four codes in the IN list. It
     * writes keys such as "b111202", with no merging and no totals.
     */
    public void getAlinea(Map param){
    	
    	String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)" +
    			"\nFROM CONTABIL_FICHA_RECEITA FH" +
				"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
				"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +" AND FH.ID_ORGAO IN ("+ where + ")"+				
				"\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111204', '111208', '111305')"+			
				"\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql);
    	
    	double vl_restituicao_c=0, vl_restituicao_d=0, vl_restituicao_f=0;
    	double valor_b=0, valor_c=0, valor_d=0,valor_f=0;
    	
    	while (qry.next()){
    		    	
    		// Restitution is matched on the first six characters of the leaf code.
    		vl_restituicao_c = getOrcadaRestitucao(qry.getString(1), true, 6);
			vl_restituicao_d = getReceitaRestituicao(qry.getString(1), true, 6);
			vl_restituicao_f = getReceitaRestituicao(qry.getString(1), false, 6);	
			
    		valor_c = getAtualizada(qry.getString(1), false, "A", 6);
    		valor_b = qry.getDouble(2)+vl_restituicao_c;
    		valor_d = getArrecadada(qry.getString(1), true, "A", 6)+vl_restituicao_d;
    		valor_f = getArrecadada(qry.getString(1), false, "A", 6)+vl_restituicao_f;
				
			System.out.println("4) b"+qry.getString(1) + " "+valor_b );
    			
    		param.put("b"+qry.getString(1), valor_b);
    		param.put("c"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    		param.put("d"+qry.getString(1), valor_d);
    		param.put("e"+qry.getString(1), valor_d/(valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    		param.put("f"+qry.getString(1), valor_f);
    		param.put("g"+qry.getString(1), valor_f/(valor_c+(qry.getDouble(2)+vl_restituicao_c)));
    		param.put("h"+qry.getString(1), (valor_c+(qry.getDouble(2)+vl_restituicao_c)) - valor_f);		
    		    		         
                   
    	}                                                
    	
    }
    
    /**
     * Returns the amount collected for one code prefix, as the sum of 'REO' entries plus 'ROA'
     * entries. The alias names the tree level to match (D, S, A, R, F, U or C) and quant is the
     * prefix length. With bim true the months run from bim1 to bim2; otherwise from the start of
     * the year to bim2.
     */
    public double getArrecadada(String id, boolean bim, String alias, int quant){
    	
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;    	
       
    	// For codes starting with "9", entries under U codes '92' or '93' are left out. The id
    	// must not be empty, or substring throws.
    	if (id.substring(0, 1).equals("9")){
    		condicao += "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('92', '93')";
    	}
    		
	    	// soma REO + ROA; fora do SQL Server a consulta escalar precisa de FROM RDB$DATABASE
	    	String sql = "select (SELECT coalesce(SUM(L.VALOR), 0)" +
		    	    	"\nFROM CONTABIL_LANCTO_RECEITA L" +
		    	    	"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
		    	    	"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
		    	    	"\nWHERE L.TIPO IN ('REO') AND L.ID_EXERCICIO = " + Global.exercicio + condicao +
		    	    	"\nAND l.ID_ORGAO IN (" + where + "))" +
		    	    	 
		    	    	"\n+" +		    	    	
		    	    	
			 	    	"\n(select coalesce(SUM(L.VALOR), 0)" +
			 	    	"\nFROM CONTABIL_LANCTO_RECEITA L" +
			 	    	"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO" +
			 	        "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
			 	        "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
			 	        "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
			 	        "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
			 	        "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
			 	        "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
			 	        "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
			 	        "\nWHERE L.TIPO IN ('ROA') AND L.ID_EXERCICIO = " + Global.exercicio + condicao +
			 	        "\nAND l.ID_ORGAO IN (" + where + "))" +
			 	        (acesso.isSqlServer()?"":"\nfrom RDB$DATABASE");
	    			 	    	
		    // Each half of the sum is wrapped in coalesce, so an empty selection gives 0 rather
		    // than NULL.
		    EddyDataSource.Query qry = acesso.newQuery(sql);
		    if (!qry.next())
		        return 0;
	    	
	    	return qry.getDouble(1); 		
    }

    /**
     * Sums CONTABIL_EXCESSO values for one code prefix at the given level and month range. Callers
     * pass bim false, so they get the cumulative amount up to bim2, which they add to the budget
     * to form column c.
     */
    public double getAtualizada(String id, boolean bim, String alias, int quant){
    	
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;    	
    	
	    	String sql = "SELECT SUM(L.VALOR)" +
	    				"\nFROM CONTABIL_EXCESSO L" +	    				
	    				"\nLEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
	    				"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
		    	    	"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
	    				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao +
	    				"\nAND FH.ID_ORGAO IN (" + where + ")";
	    	
	    	EddyDataSource.Query qry = acesso.newQuery(sql);
	    		    	
		    if (!qry.next())
		        return 0;
	    	
		    
	    	return qry.getDouble(1); 		
    }
    
    /**
     * Sums liquidations whose commitment has type EMO, EOA, SEO or SOA, for one expense code
     * prefix. The expense tree climbs D, E, M, G, C. The month comes from the liquidation date.
     * intra keeps only leaf codes whose characters 3–4 are '91'; otherwise those are left out.
     */
    public double getDespesaLiquidada(String id, boolean bim, String alias, int quant, boolean intra){
    	
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_DESPESA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;    
    	
    	// The same '91' test on characters 3–4 of the leaf code splits intra from non-intra in
    	// every expense query, so the intra and non-intra figures never overlap.
    	if (intra)
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    	else
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    	
    	String sql = "SELECT SUM(L.VALOR)" +
    			"\nFROM CONTABIL_LIQUIDACAO L" +
        		"\nleft JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO" +
        		"\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO" +
        		"\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
        		"\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
        		"\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
        		"\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +	    				
        		"\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +	    				
        		"\nWHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
        		"\nAND EM.ID_EXERCICIO = " + Global.exercicio + condicao +
        		"\nAND EM.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 		

	    if (!qry.next())
	        return 0;
	    
	    return qry.getDouble(1);
    }

    /**
     * Sums 'REO' and 'ROA' revenue entries for a prefix, limited to reducer codes. Before exercise
     * 2015 those are U codes '95', from 2015 on U codes '97', and in either case F codes '917'.
     * Example: exercicio 2014 with id "9" at level C matches U '95' or F '917'.
     */
    public double getReceitaRedutora(String id, boolean bim, String alias, int quant){
    	
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2; 
    	
    	if (Global.exercicio<2015){
    		condicao += "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95'"+
    					" or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')";
    	}else{
    		condicao += "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '97'"+
					" or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')";
    	}
    	
    	
    	String sql = "SELECT SUM(L.VALOR)" +
        		"\nFROM CONTABIL_LANCTO_RECEITA L" +
        		"\nleft JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO" +
	            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
	            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
	            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
	            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
	            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
	            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
	            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
	            "\nWHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + Global.exercicio + condicao + 
	            "\nAND l.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 		

	    if (!qry.next())
	        return 0;
	    
	    return qry.getDouble(1);
    }

    /**
     * Sums 'REO'/'ROA' entries under U codes '92' or '93' whose leaf code D starts with id.
     * Matching on D means the quant characters compared are the leaf's, whatever level the caller
     * is grouping by.
     */
    public double getReceitaRestituicao(String id, boolean bim, int quant){
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2; 
    	
    	String sql = "SELECT SUM(L.VALOR)" +
            		"\nFROM CONTABIL_LANCTO_RECEITA L" +
            		"\nleft JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO" +
		            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
		            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
		            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
		            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
		            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
		            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
		            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
		            "\nWHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + Global.exercicio + condicao +
		            "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) in ('92', '93')" +
		            "\nAND l.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 		

	    if (!qry.next())
	        return 0;
	    
	    return qry.getDouble(1);
    }

    /**
     * Budgeted total of lines under U codes '92' or '93' whose leaf code starts with id. It reads
     * the budget column, so no month filter applies.
     */
    public double getOrcadaRestitucao(String id, boolean bim, int quant){
    	String condicao = "";    
    	condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
    	String sql = "SELECT SUM(FH.VL_ORCADA)" +
    			"\nFROM CONTABIL_FICHA_RECEITA FH " +
    			"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
    			"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao +
				"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) in ('92', '93')" +
				"\nAND FH.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 		

	    if (!qry.next())
	        return 0;
	    
	    return qry.getDouble(1);
    }
    
    /**
     * Budgeted total for a prefix at the given level, limited to the same reducer codes as
     * getReceitaRedutora, with '95' before 2015 and '97' from 2015 on, plus F '917'.
     */
    public double getOrcadaRedutor(String id, String alias, int quant){
    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_RECEITA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
		if (Global.exercicio<2015){
    		condicao += "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95'"+
    					" or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')";
    	}else{
    		condicao += "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '97'"+
					" or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')";
    	}
    	
    	String sql = "SELECT SUM(FH.VL_ORCADA)" +
    			"\nFROM CONTABIL_FICHA_RECEITA FH " +
    			"\nleft JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" +
    			"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao +				
				"\nAND FH.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql);
    	
    	if (!qry.next())
	        return 0;
	    
	    return qry.getDouble(1);	    
    }
    
    /**
     * Sums commitments of type EMO or EOA for one expense prefix, filtered on the commitment date
     * and split by the '91' intra test.
     */
    public double getDespesaEmpenhada(String id, boolean bim, String alias, int quant, boolean intra){

    	String condicao = "";
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_DESPESA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) <= " + bim2;    
    	
    	if (intra)
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    	else
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    	
    	String sql = "SELECT SUM(EM.VALOR)" +
    			"\nFROM CONTABIL_EMPENHO EM" +
        		"\ninner JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO" +
        		"\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
        		"\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
        		"\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
        		"\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
        		"\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
        		"\nWHERE EM.TIPO_DESPESA IN ('EMO', 'EOA') AND EM.ID_EXERCICIO = " + Global.exercicio + condicao + 
        		"\nAND EM.ID_ORGAO IN (" + where + ")";		    
		
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		if (!qry.next())
			return 0;
		
		return qry.getDouble(1);    		
    }

    /**
     * Sums additional credits for one expense prefix, on budget lines of type O, S, E or X,
     * filtered on the credit date and split by the '91' intra test.
     */
    public double getMovimento(String id, boolean bim, String alias, int quant, boolean intra){
    	
    	String condicao = "";    	    	
    	
    	condicao = "\nAND SUBSTRING(" +alias+ ".ID_DESPESA FROM 1 FOR "+quant+") = " + Util.quotarStr(id);
    	
    	if (bim)
    		condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
    	else
    		condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2; 
    	
    	if (intra)
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    	else
    		condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    	
    	// The WHERE clause starts with a space rather than a newline; that space is what separates
    	// it from the last join.
    	String sql = "SELECT SUM(CR.VALOR) " +
        		"\nFROM CONTABIL_CREDITO CR " +
    			"\nleft JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO" +
                "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
                "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
                "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
                "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
                "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
                " WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')" +
                "\nAND CR.ID_EXERCICIO = " + Global.exercicio + condicao + 
                "\nAND FH.ID_ORGAO IN (" + where + ")";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql);
    	
    	if (!qry.next())
            return 0;
    	
    	return qry.getDouble(1);
    }
    
    /**
     * Running totals over the non-intra expense categories, built up in getCategoriaDespesa and
     * read by getCategoriaIntra for the "soma" keys.
     */
    private double total_q=0, total_i=0, total_j=0, total_k=0, total_l=0, total_m=0, total_n=0, total_p=0;
    
    /**
     * Non-intra expenses by first digit of the category-level code. Keys per digit: q (initial
     * budget), i (cumulative credits), j = q + i, k/l (committed in bimester/cumulative), m/n
     * (liquidated in bimester/cumulative), o = n·100/j and p = j − n. Example: budget 1000,
     * credits 200, liquidated 600 gives j 1200, o 50 and p 600.
     */
    public void getCategoriaDespesa(Map param){
    	String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)" +
				"\nFROM CONTABIL_FICHA_DESPESA FH" +
				"\nleft JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
				"\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +
	    		"\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'" +
				"\nAND FH.ID_ORGAO IN ("+ where + ")"+									
				"\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 		
    	double valor_k=0, valor_i=0,valor_l=0, valor_m=0, valor_n=0, valor_g=0, valor_f=0 ;
    	while (qry.next()){
			
			valor_i = getMovimento(qry.getString(1), false, "C", 1, false);
			valor_k = getDespesaEmpenhada(qry.getString(1), true, "C", 1, false);
			valor_l = getDespesaEmpenhada(qry.getString(1), false, "C", 1, false);
			valor_m = getDespesaLiquidada(qry.getString(1), true, "C", 1, false);
			valor_n = getDespesaLiquidada(qry.getString(1), false, "C", 1, false);
			
			valor_f = qry.getDouble(2) + valor_i;
			valor_g = valor_n;
			
			param.put("q"+qry.getString(1), qry.getDouble(2));
			param.put("i"+qry.getString(1), valor_i);
			param.put("j"+qry.getString(1), (qry.getDouble(2) + valor_i));
			param.put("k"+qry.getString(1), valor_k);
			param.put("l"+qry.getString(1), valor_l);
			param.put("m"+qry.getString(1), valor_m);			
			param.put("n"+qry.getString(1), valor_n);
			param.put("o"+qry.getString(1), valor_g*100/valor_f);
			// Categories "7" and "8" put their balance under "p78". getCategoriaIntra runs later
			// and writes "p78" again, so its value is the one the report gets.
			if (!qry.getString(1).equals("7") && !qry.getString(1).equals("8"))
				param.put("p"+qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
			else 
				param.put("p78", qry.getDouble(2) + valor_i - valor_n);
			
			qry.getString(1);
	    	
	    	// Every category, "7" and "8" included, adds to the totals.
	    	total_q += qry.getDouble(2);
	    	total_i += valor_i;
	    	total_j += (qry.getDouble(2) + valor_i);
	    	total_k += valor_k;
	    	total_l += valor_l;
	    	total_m += valor_m;
	    	total_n += valor_n;
	    	total_p += qry.getDouble(2) + valor_i - valor_n;
	    		    	
		}
    }

    /**
     * Non-intra expenses by two-character code at level G, with the same q–p keys and o as a
     * percentage. Nothing is added to the totals fields.
     */
    public void getGrupoDespesa(Map param){
    	String sql = "SELECT SUBSTRING(G.ID_DESPESA FROM 1 FOR 2), SUM(FH.VL_ORCADA)" +
				"\nFROM CONTABIL_FICHA_DESPESA FH" +
				"\nleft JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
				"\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +			
	    		"\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'" +
				"\nAND FH.ID_ORGAO IN ("+ where + ")"+									
				"\nGROUP BY SUBSTRING(G.ID_DESPESA FROM 1 FOR 2)";
    	
    	// Prints the SQL to standard output.
    	System.out.println(sql);
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql);
    	double valor_k=0, valor_i=0,valor_l=0, valor_m=0, valor_n=0, valor_g=0, valor_f=0 ;
    	while (qry.next()){    		
    		
    		valor_i = getMovimento(qry.getString(1), false, "G", 2, false);
    			
			valor_k = getDespesaEmpenhada(qry.getString(1), true, "G", 2, false);
			valor_l = getDespesaEmpenhada(qry.getString(1), false, "G", 2, false);
			valor_m = getDespesaLiquidada(qry.getString(1), true, "G", 2, false);
			valor_n = getDespesaLiquidada(qry.getString(1), false, "G", 2, false);
			valor_f = qry.getDouble(2) + valor_i;
			valor_g = valor_n;
			
			param.put("q"+qry.getString(1), qry.getDouble(2));
			param.put("i"+qry.getString(1), valor_i);
			param.put("j"+qry.getString(1), (qry.getDouble(2) + valor_i));
			param.put("k"+qry.getString(1), valor_k);
			param.put("l"+qry.getString(1), valor_l);
			param.put("m"+qry.getString(1), valor_m);			
			param.put("n"+qry.getString(1), valor_n);
			param.put("o"+qry.getString(1), (valor_g*100)/valor_f);			
			param.put("p"+qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
			
			System.out.println(qry.getString(1));
    		
			qry.getDouble(2);
		}
    }

    /**
     * Adds up every intra expense category into one set of "78" keys, then combines it with the
     * non-intra totals into the "soma" keys. Here o78 and somao are plain fractions (0.5 for
     * half), while the oN keys from the other expense methods are multiplied by 100.
     */
    public void getCategoriaIntra(Map param){
    	String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)" +
				"\nFROM CONTABIL_FICHA_DESPESA FH" +
				"\nleft JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
				"\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
				"\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
				"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio +			
	    		"\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'" +
				"\nAND FH.ID_ORGAO IN ("+ where + ")"+									
				"\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
	    
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql); 
    	
    	// valor_a and total_orcada both add the same budget column, and both are used below.
    	double total_orcada = 0, valor_a=0, valor_k=0, valor_i=0,valor_l=0, valor_m=0, valor_n=0;
    	    	
    	while (qry.next()){    		
			
    		valor_a += qry.getDouble(2);
    		valor_i += getMovimento(qry.getString(1), false, "C", 1, true);						
			valor_k += getDespesaEmpenhada(qry.getString(1), true, "C", 1, true);
			valor_l += getDespesaEmpenhada(qry.getString(1), false, "C", 1, true);
			valor_m += getDespesaLiquidada(qry.getString(1), true, "C", 1, true);
			valor_n += getDespesaLiquidada(qry.getString(1), false, "C", 1, true);				
					    	
	    	total_orcada += qry.getDouble(2);
	    		    	
		}
    	
    	param.put("q78", valor_a);
    	param.put("i78", valor_i);
    	param.put("j78", valor_a + valor_i);
		param.put("k78", valor_k);
		param.put("l78", valor_l);
		param.put("m78", valor_m);			
		param.put("n78", valor_n);
		param.put("o78", valor_n/(valor_a + valor_i));			
		param.put("p78", valor_a + valor_i - valor_n);
		
		
		// Each "soma" key is the non-intra total plus its intra counterpart. Example: total_j
		// 1200, intra budget 300, intra credits 0 gives somaj 1500.
		param.put("somaq", total_q + total_orcada);
		param.put("somai", total_i + valor_i);
		param.put("somaj", total_j + total_orcada + valor_i);
		param.put("somak", total_k + valor_k);
		param.put("somal", total_l + valor_l);
		param.put("somam", total_m + valor_m);
		param.put("soman", total_n + valor_n);
		param.put("somao", (total_n + valor_n)/(total_j + total_orcada + valor_i));
		param.put("somap", (total_j + total_orcada + valor_i) - (total_n + valor_n));
		
		// The publication value is passed as the raw string from setVlPublicacao.
		if(publica)
			param.put("vlPublicacao", vlPublicacao);
		
	}
    
    /**
     * superavitNoBim is always 0. superavitAteBim is the cumulative sum, up to bim2, of credits
     * with type id 3, put only when the query returns a row.
     */
    public void getSuperavit(Map param){
    	param.put("superavitNoBim",  new Double(0));
    	String sql = "SELECT SUM(CR.VALOR) FROM CONTABIL_CREDITO CR" +
    				"\nINNER JOIN CONTABIL_TIPO_CREDITO T ON T.ID_TIPOCRED = CR.ID_TIPOCRED"+
    				"\nWHERE T.ID_TIPOCRED = 3"+
    				"\nAND CR.ID_EXERCICIO = "+Global.exercicio+
    				" AND CR.ID_ORGAO IN ("+ where + ")"+
    				"\nAND EXTRACT(MONTH FROM CR.DATA) <= "+bim2;
    	
    	System.out.println(sql);
    	
    	EddyDataSource.Query qry = acesso.newQuery(sql);
    	if (qry.next()){
    		param.put("superavitAteBim", qry.getDouble(1));
    	}
    	
    }
    
    /**
     * reaberturaCreditoNoBim is always 0. reaberturaCreditoAteBim is total credits minus total
     * debits of ledger rows whose plan code starts with the nine-digit prefix, for months up to
     * bim2.
     */
    public void getReabertura(Map param){
    	
    	param.put("reaberturaCreditoNoBim",  new Double(0));
    	
    	String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL"+
        "\nFROM CONTABIL_RAZAO R"+
        "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
		
		String cmd_where = sql + "\nWHERE SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '192130600'" +
				"\nAND R.ID_EXERCICIO = " + Global.exercicio +
				" AND R.ID_ORGAO IN (" + where + ")" +
				"\nAND R.MES <= " + bim2;


    	EddyDataSource.Query qry = acesso.newQuery(cmd_where);
    	
    	if (qry.next()){
    		param.put("reaberturaCreditoAteBim", qry.getDouble(1));
    	}
    }
    
    /**
     * The statement is fetched before the result set is closed, since JDBC methods on a closed
     * result set throw. Any failure is only printed, so callers go on.
     */
    private void fechar(ResultSet rs) {
        try {
            Statement st = rs.getStatement();
            rs.close();
            if (st != null)
                st.close();
        } catch (Exception e) {
            System.out.println("Falha ao fechar consulta. " + e);
        }
    }

    /**
     * Read in exibirRelatorio and getCategoriaIntra, so it must be set before exibirRelatorio
     * runs.
     */
    public void setPublica(boolean publica){
    	this.publica = publica;
    }
    /**
     * Passed on unchanged as the vlPublicacao parameter, only when publica is true.
     */
    public void setVlPublicacao(String vlPublicacao){
    	this.vlPublicacao = vlPublicacao;
    }
    /**
     * Parsed in exibirRelatorio into superavitF, so it must be set before that call.
     */
    public void setVlSuperavit(String vlSuperavit){
    	this.vlSuperavit = vlSuperavit;
    }
}
