/*
 * Builds a twelve-month revenue report for the current exercise. It reads budgeted amounts
 * (VL_ORCADA) and collected entries (L.VALOR of types REO and ROA) from the accounting tables,
 * turns them into report parameters, and fills a Jasper template that is either shown in a viewer
 * or printed. The constructor stores the organ-type filters and the reference month and opens a
 * progress dialog, and the publication setters must run before exibirRelatorio, which reads the
 * header, calls the section fillers and renders. Each section filler runs one grouped budget
 * query, then for each row walks twelve month columns, calling a sum helper that runs one query
 * per month and code. All fillers write into one shared parameter map, with keys built from a
 * letter, a column index and a revenue code, and they read the shared fields pre, cam, aut and
 * referencia plus Global.exercicio.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.sql.ResultSet;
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
 * Holds the filters for one report run. The progress dialog is only made visible by the
 * constructor, so a second exibirRelatorio call on the same instance runs without a visible
 * progress dialog.
 */
public class RptREO_AnexoIII__ {

    /**
     * Opened in the constructor and disposed after the fill in exibirRelatorio, whether the fill
     * succeeded or reached the catch. An exception thrown by a section filler before the try
     * leaves it open.
     */
    private DlgProgresso progress;
    private Acesso acesso;
    private String titulo = "";
    private String cmd = "";
    private String where = "";
    private String ano;
    /**
     * Reference month as a numeric string, and it selects the first of the twelve month columns.
     * Every section filler parses it with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException out of exibirRelatorio before any report is filled.
     */
    private String referencia;
    /**
     * True opens the filled report in a viewer, and false sends it straight to printing without a
     * print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * pre, cam, aut and fun are spliced unquoted into SQL IN lists, so each must already be a
     * quoted SQL literal. The exact string 'X', quotes included, marks an entity whose sections
     * exibirRelatorio skips.
     */
    private String pre = "";
    private String cam = "";
    private String aut = "";
    private String fun = "";
    /**
     * Set through setPublica and false by default. When true, exibirRelatorio picks the
     * publication template and adds the signature and vlPublicacao parameters.
     */
    private boolean publica;
    /**
     * Passed unchanged as the vlPublicacao report parameter, and only when publica is true.
     */
    private String vlPublicacao;    

    /**
     * Runs no query. mes is kept as referencia and parsed later by each section, and the
     * organ-type strings are kept verbatim for splicing into SQL.
     */
    public RptREO_AnexoIII__(Acesso acessoRecebido, Boolean visualizar, String mes, String camara, String prefeitura, String autarquia, String fundacao) {
        acesso = acessoRecebido;
        ver_tela = visualizar;
        referencia = mes;
        pre = prefeitura;
        aut = autarquia;
        cam = camara;
        fun = fundacao;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        // Shown before any query runs, so the dialog stays on screen for the whole report build.
        progress.setVisible(true);
        // forçando a renderização do objeto na tela
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the report in a fixed order: header from CONTABIL_ORGAO, section fillers chosen by the
     * 'X' markers, signature data, then the Jasper fill and output. The detail data source is the
     * single EXERCICIO row for the current exercise, so every figure the template prints comes
     * from the parameter map. Errors inside the try are shown in a dialog and logged, and the
     * caller gets no failure signal.
     */
    public synchronized void exibirRelatorio() {
        // obtendo os dados do cabecalho do relatorio
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        // Global.Orgao.id is quoted with Util.quotarStr, and only the first returned row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next is not checked. With no matching row the getString calls throw,
            // the catch logs the message, and orgao, estado and the logo bytes stay null, so the
            // report is still filled with those parameters null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        //carrega o brasao da cidade
        ImageIcon brasao = new ImageIcon();
        // Without bytes the icon holds no image, so getImage returns null and the logo parameter
        // is null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text is the user name, a dash, and the current date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = "";
        usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Raw Map that the section fillers also write into. Jasper looks each entry up by its key,
        // so renaming a key here or in a filler needs the same change in the template.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        
        // Each marker is compared with the literal 'X' including its single quotes, which is the
        // same quoted form the fields carry into SQL.
        if(!aut.equals("'X'")){
            getAutarquia(parametros);
        }
        
        if(!fun.equals("'X'")){
            getFundacao(parametros);
        }
        
        // The prefeitura marker gates seven fillers, including getContribuicao and getCompensacao,
        // which filter organs on aut rather than cam.
        if(!pre.equals("'X'")){
            getCategoria(parametros);
            getSubCategoria(parametros);
            getAlinea(parametros);
            getOutrosTributarios(parametros);            
            getDeducao(parametros);
            getContribuicao(parametros);
            getCompensacao(parametros);
        }
        
        // This query becomes the report's data source below. It returns at most one row, the
        // current exercise.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);                         
        
        // Read once for the signature block. Only some of the selected columns are read below, and
        // only when publica is true.
        String sql_as = 
                "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE "
                + "FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + Global.exercicio;

        EddyDataSource.Query qry_as = acesso.newQuery(sql_as);       
        
        // next is not checked, so the getString calls below rely on the exercise row existing.
        qry_as.next();

        if (publica) {
            parametros.put("vlPublicacao", vlPublicacao);
            // ASSINATURA3 fills nomePrefeito and ASSINATURA2 fills nomeSecretarioFinanca. The
            // contador and controle columns go into their own name and cargo parameters.
            parametros.put("nomePrefeito", qry_as.getString("ASSINATURA3"));
            parametros.put("nomeSecretarioFinanca", qry_as.getString("ASSINATURA2"));
            parametros.put("nomeContador", qry_as.getString("CONTADOR"));
            parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
            parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
            parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));            
        }                         
        

        // criando a fonte de dados
        JasperPrint impressao = null;
        try {
            // Wraps the EXERCICIO query from above. That result set must not be advanced before
            // this point, or the data source would start past its only row.
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // gerando o relatorio
            if (publica) {
                // The template is chosen by publica. A resource missing from the classpath gives a
                // null stream, and the fill then fails into the catch below.
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/anexoIII_publica.jasper"), parametros, jrRS);
            } else {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/REO_anexoIII_2010.jasper"), parametros, jrRS);
            }
             
            if (ver_tela) {
                // exibindo o relatorio
                JasperViewer viewer = new JasperViewer(impressao, false);
                // The viewer was created with exit-on-close off, so closing it leaves the
                // application running.
                viewer.setVisible(true);
            } else {
                // Hidden before printing because printReport runs here without a print dialog and
                // sends the job at once.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {
            // Any error from the fill or the output ends here. The user sees a generic message and
            // the exception text goes only to standard output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached after the try in both outcomes. In the viewer path the dialog closes right after
        // the viewer opens.
        progress.dispose();
    }

    /**
     * Budgeted amount for one code prefix, counting only fichas under a U code starting with '92',
     * in pre and cam organs. The prefix is matched on the first quant characters of D.ID_RECEITA,
     * so id must be exactly quant characters long to match anything. Callers add the result to the
     * budget cells of the matching section.
     */
    public double getOrcadaRestitucao(String id, boolean bim, int quant) {

        String condicao = "";
        
        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        // The inner-join chain walks six ID_PARENTE steps up from the ficha's revenue D (S, A, R,
        // F, U, C). A ficha whose revenue has fewer ancestors is dropped by the joins and never
        // counted, and the same chain recurs in every query below.
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH "
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + cam + ")";

        // An ungrouped SUM returns one row, so the value normally comes from getDouble. The zero
        // branch only covers a query that yields no row at all.
        EddyDataSource.Query qry = acesso.newQuery(sql);        
        if(!qry.next())
            return 0;
        else
            return qry.getDouble(1);
    }
    
    
    /**
     * Fills the top category row. The query keeps C codes starting with '1' and drops U groups 95
     * and 97, so it returns at most one row, for category '1'. It writes the month labels a0..a11,
     * the monthly cells b and e (same value) for the category, its totals s and p, and the column
     * totals t0..t13.
     */
    public void getCategoria(Map param) {

        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+cam+")"
                +"\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        double vl_restituicao = 0;
        double[] soma = new double[12];
        // The first column is month referencia of the previous exercise, except referencia 1,
        // which starts in January of the current exercise. Example with referencia 4 and exercise
        // E: the columns run 04/E-1 through 12/E-1, then 01/E, 02/E and 03/E. With referencia 1
        // they run 01/E through 12/E.
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;

        // rótulos mês/ano das 12 colunas, a partir do mês de referência
        for (int i = 0;i <= 11;++i) {
            param.put("a" + i, Util.formatar("00", mes) + "/" + ano_corrente);
            // After month 12, mes becomes 0 so the increment below lands on 1, and the year
            // advances once. The same step appears in every twelve-column loop in this class.
            if (mes > 11) {
                ++ano_corrente;
                mes = 0;
            }
            ++mes;
        }

        double total = 0;
        double total_previsto = 0;
        double total_arrecada = 0;

        while (qry.next()) {

            // The window restarts for each row, so every category gets the same twelve months as
            // the a labels.
            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            total = 0;

            for (int i = 0;i <= 11;++i) {
                // valor counts entries under the C prefix outside U '92', and vl_restituicao
                // counts entries under U '92' for the same D prefix. Their sum is the cell value,
                // and because the two queries cover disjoint U groups, no entry is counted twice.
                valor = getArrecadada(qry.getString(1), mes, ano_corrente, "C", 1);
                vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 1, ano_corrente);
                // b and e get the same value. The e cells for digit 9 are written separately by
                // getDeducao.
                param.put("b" + i + qry.getString(1), valor + vl_restituicao);
                param.put("e" + i + qry.getString(1), valor + vl_restituicao);
                total += valor + vl_restituicao;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }
                ++mes;
                // soma[i] takes the collected value plus restitution, so t0..t11 match the b
                // cells of the same column.
                soma[i] += valor + vl_restituicao;
            }

            // total_previsto and total_arrecada accumulate over rows, so with several rows s and p
            // of a later row would include earlier rows. With the single category '1' row they
            // hold that category alone.
            total_previsto += qry.getDouble(2);
            total_arrecada += total;

            // p adds the '92' budget for the same D prefix to the running budget, while t13 below
            // keeps the budget without it. Example: a budget of 1000 and a '92' budget of -50 give
            // p1 = 950 and t13 = 1000.
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 1);
            param.put("s" + qry.getString(1), total_arrecada);
            param.put("p" + qry.getString(1), total_previsto + vl_restituicao);
        }

        // t<i> is the sum of column i over all category rows. The keys are written even when the
        // query returns no rows, and they then hold 0.
        param.put("t0", soma[0]);
        param.put("t1", soma[1]);
        param.put("t2", soma[2]);
        param.put("t3", soma[3]);
        param.put("t4", soma[4]);
        param.put("t5", soma[5]);
        param.put("t6", soma[6]);
        param.put("t7", soma[7]);
        param.put("t8", soma[8]);
        param.put("t9", soma[9]);
        param.put("t10", soma[10]);
        param.put("t11", soma[11]);

        // t12 is the twelve-month collected total including restitutions, and t13 is the plain
        // budget sum.
        param.put("t12", total_arrecada);
        param.put("t13", total_previsto);
    }

    /**
     * One row per two-character U prefix under category '1', except 95 and 97. It writes
     * c<column><code> for each month and s<code> and p<code> per group. The code has two
     * characters, so these keys differ in length from the one-character category keys and the
     * six-character keys of getAlinea.
     */
    public void getSubCategoria(Map param) {

        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+cam+")"
                +"\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        double vl_restituicao = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            double total = 0;

            for (int i = 0;i <= 11;++i) {
                // Same two-part sum as in getCategoria, using alias U with length 2 for the
                // collected part and the two-character D prefix for the '92' part.
                valor = getArrecadada(qry.getString(1), mes, ano_corrente, "U", 2);
                vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 2, ano_corrente);
                param.put("c" + i + qry.getString(1), valor + vl_restituicao);
                total += valor + vl_restituicao;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }
                ++mes;
            }
               
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 2);
            // s is this group's own twelve-month total, because total is reset per row, unlike
            // getCategoria where s runs across rows. p is the group's budget sum as read.
            param.put("s" + qry.getString(1), total);
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }
    }

    /**
     * One row per listed six-character A prefix that has budget. It writes monthly c cells plus s
     * and p for each prefix, where p adds the '92' budget of the same D prefix.
     */
    public void getAlinea(Map param) {

        String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111305', '111208', '111204')"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+cam+")"
                +"\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        double vl_restituicao = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            double total = 0;

            // Rows whose code starts with '9' skip the monthly loop, so they get no c cells and s
            // stays 0, while p is still written below.
            if (!qry.getString(1).substring(0, 1).equals("9")) {
                for (int i = 0;i <= 11;++i) {
                    valor = getArrecadada(qry.getString(1), mes, ano_corrente, "A", 6);
                    vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 6, ano_corrente);
                    param.put("c" + i + qry.getString(1), valor + vl_restituicao);
                    total += valor + vl_restituicao;

                    if (mes > 11) {
                        ++ano_corrente;
                        mes = 0;
                    }
                    ++mes;
                }
            }
               
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 6);
            param.put("s" + qry.getString(1), total);
            // Example: a budget of 500 and a '92' budget of -20 give p = 480 for that prefix.
            param.put("p" + qry.getString(1), qry.getDouble(2) + vl_restituicao);
            
        }
    }
     
    
    /**
     * Fills the single d row for A prefixes 112 and 113 together: d0..d11 monthly, d12 the
     * twelve-month total, and d13 the budget. The query groups by the three-character prefix, so
     * it returns up to two rows.
     */
    public void getOutrosTributarios(Map param) {

        String sql = "SELECT SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 3) IN ('112', '113')"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+cam+")"
                +"\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 3)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double orcado = 0;

        double valor = 0;
        double vl_restituicao = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            double total = 0;

            for (int i = 0;i <= 11;++i) {
                // Both helpers ignore the current row and always cover 112 and 113 together. Every
                // row therefore writes the same d0..d11 and d12, and d13 holds the budget of
                // all rows read plus both restitutions.
                valor = getArrecadadaOutros(mes, ano_corrente);
                vl_restituicao = getReceitaRestituicao("112", mes, 3, ano_corrente);
                vl_restituicao += getReceitaRestituicao("113", mes, 3, ano_corrente);
                param.put("d" + i, valor + vl_restituicao);
                total += valor + vl_restituicao;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }
                ++mes;
            }
            
            // Both restitution budgets are fetched again on each row and replace the previous
            // row's value rather than adding to it, so d13 counts them only once.
            vl_restituicao = getOrcadaRestitucao("112", true, 3);
            vl_restituicao += getOrcadaRestitucao("113", true, 3);
            param.put("d12", total);
            orcado += qry.getDouble(1);
            param.put("d13", orcado + vl_restituicao);
            
        }
    }


    /**
     * Collected entries in one month of exercise ano for A codes starting with 112 or 113, in pre
     * and cam organs. Unlike getArrecadada it applies no U '92' exclusion, and it takes no code
     * argument, so every call for the same month and year returns the same sum.
     */
    public double getArrecadadaOutros(int mes, int ano) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 3) IN ('112', '113')";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + cam + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        
        else {
            return qry.getDouble(1);
        }
        
    }

    
    /**
     * Fills the digit-9 reduction cells from U groups 95 and 97. Each month adds the group's
     * collected value to soma for the e cells, and adds to total the larger of that value and the
     * negated collection of A prefix 172401.
     */
    public void getDeducao(Map param) {
    
        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', 97) "
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+cam+")"
                +"\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
    

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
        double[] soma = new double[12];
        double total = 0;
        double orcado = 0;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;

            for (int i = 0;i <= 11;++i) {
                // The row's two-character code is matched against U, so each row counts only its
                // own group. In years below the threshold inside getArrecadadaDeducao, both rows
                // match '97' instead.
                valor = getArrecadadaDeducao(qry.getString(1), mes, ano_corrente, "U", 2);                
                
                // Fetched again for every group row, so with two rows the same month's value is
                // compared twice.
                double vl_trans = (getArrecadada("172401", mes, ano_corrente, "A", 6)) * -1;
                soma[i] += valor;
                // Both branches write the same e cell, and the comparison only picks what goes
                // into total. Example: valor -50 against vl_trans -30 adds -30, and valor -10
                // against -30 adds -10.
                if (valor > vl_trans) {
                    // The key keeps only the first digit of the code, so 95 and 97 both write
                    // e<column>9. soma, total and orcado run across the rows, so these cells,
                    // s9 and p9 hold both groups together.
                    param.put("e" + i + qry.getString(1).substring(0, 1), soma[i]);
                    total += valor;
                } else {
                    param.put("e" + i + qry.getString(1).substring(0, 1), soma[i]);
                    total += vl_trans;
                }

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }

                ++mes;
                // Logs the running total after each column to standard output.
                System.out.println("redutor: " + i + " => " + Util.parseSqlToBrFloat(total));
            }
            
            param.put("s9", total);
            orcado += qry.getDouble(2);
            param.put("p9", orcado);
        }
    }
    
    
    /**
     * Fills p<column>1210 and x9. The budget query counts the three listed S prefixes in pre and
     * aut organs with FUNCAO 'F', grouped by the four-character A prefix. The monthly sum ignores
     * the row, so each row rewrites the same twelve cells, and x9 ends with the last row's budget,
     * sign flipped.
     */
    public void getContribuicao(Map param) {
    
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+ aut +") and O.FUNCAO = 'F'"
                +"\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";
    

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
        
        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            double total = 0;

            for (int i = 0;i <= 11;++i) {
                // Collection of S prefix 1210 for the window's month and year, with its sign
                // flipped before it is stored.
                valor = getSomaContribuicao(mes, ano_corrente) * -1;                
                
                param.put("p" + i + "1210", valor);

                total += valor;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }

                ++mes;
            }
            
            param.put("x9", qry.getDouble(1) * -1);
        }        
    }
  
       /**
        * One month's collected sum for S codes starting with 1210, in exercise ano, in pre and aut
        * organs with FUNCAO 'F', excluding U groups 95 and 97. The monthly cells of
        * getContribuicao come only from here.
        */
       public double getSomaContribuicao(int mes, int ano) {

        String condicao = "";
       
        condicao = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210' ";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
        
    }    
 

        /**
         * Same pattern as getContribuicao for prefix 192210, writing p<column>192210 monthly cells
         * and the y9 budget, both sign flipped. The budget query matches the prefix on A, while
         * getSomaCompensacao matches it on S.
         */
        public void getCompensacao(Map param) {
    
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                +"\nFROM CONTABIL_FICHA_RECEITA FH"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE FH.ID_EXERCICIO = "+Global.exercicio
                +"\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) = '192210'"
                +"\nAND O.TIPO_ORGAO IN ("+pre+","+ aut +") and O.FUNCAO = 'F'"
                +"\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
    

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
        
        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            double total = 0;

            for (int i = 0;i <= 11;++i) {
                valor = getSomaCompensacao(mes, ano_corrente) * -1;                
                
                param.put("p" + i + "192210", valor);

                total += valor;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }

                ++mes;
            }
            
            param.put("y9", qry.getDouble(1) * -1);
        }        
    }

    
    
     /**
      * One month's collected sum for S codes starting with 192210, with the same organ, FUNCAO and
      * 95/97 filters as getSomaContribuicao.
      */
     public double getSomaCompensacao(int mes, int ano) {

        String condicao = "";
       
        condicao = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
        
    }    
     
    
    /**
     * Fills z<column><digit> for organs of type 'A' only, ignoring pre, cam and aut, with one row
     * per top category digit, 1 or 9. s8 and p8 are rewritten with running totals on each row, so
     * after the loop they cover every row read.
     */
    public void getAutarquia(Map param) {

        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                +"FROM CONTABIL_FICHA_RECEITA FH\n"
                +"INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                +"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                +"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                +"WHERE FH.ID_EXERCICIO = "+Global.exercicio+"\n"
                +"AND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) IN ('1', '9')\n"
                +"AND O.TIPO_ORGAO = 'A'" 
                +"\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        double vl_restituicao = 0;
        double[] soma = new double[12];
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;        

        double total = 0;
        double total_previsto = 0;
        double total_arrecada = 0;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            total = 0;

            for (int i = 0;i <= 11;++i) {
                // Same two-part sum as the cells of getCategoria, but the organ filter is the
                // fixed type passed last instead of pre and cam.
                valor = getArrecadadaAutarquia(qry.getString(1), mes, ano_corrente, "C", 1, "A");
                vl_restituicao = getRestituicaoAutarquia(qry.getString(1), mes, 1, ano_corrente, "A");
                param.put("z" + i + qry.getString(1), valor + vl_restituicao);
                total += valor + vl_restituicao;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }
                ++mes;
                soma[i] += valor + vl_restituicao;
            }

            total_previsto += qry.getDouble(2);
            total_arrecada += total;
            param.put("s8", total_arrecada);
            param.put("p8", total_previsto);
        }

    }

    /**
     * Mirror of getAutarquia for organs of type 'F', writing x<column><digit> and the running
     * totals s7 and p7.
     */
    public void getFundacao(Map param) {

        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                +"FROM CONTABIL_FICHA_RECEITA FH\n"
                +"INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                +"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                +"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                +"WHERE FH.ID_EXERCICIO = "+Global.exercicio+"\n"
                +"AND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) IN ('1', '9')\n"
                +"AND O.TIPO_ORGAO = 'F'" 
                +"\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor = 0;
        double vl_restituicao = 0;
        double[] soma = new double[12];
        int mes = Integer.parseInt(referencia);
        int ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;        

        double total = 0;
        double total_previsto = 0;
        double total_arrecada = 0;

        while (qry.next()) {

            mes = Integer.parseInt(referencia);
            ano_corrente = (mes > 1) ? (Global.exercicio - 1) : Global.exercicio;
            total = 0;

            for (int i = 0;i <= 11;++i) {
                valor = getArrecadadaAutarquia(qry.getString(1), mes, ano_corrente, "C", 1, "F");
                vl_restituicao = getRestituicaoAutarquia(qry.getString(1), mes, 1, ano_corrente, "F");
                param.put("x" + i + qry.getString(1), valor + vl_restituicao);
                total += valor + vl_restituicao;

                if (mes > 11) {
                    ++ano_corrente;
                    mes = 0;
                }
                ++mes;
                soma[i] += valor + vl_restituicao;
            }

            total_previsto += qry.getDouble(2);
            total_arrecada += total;
            param.put("s7", total_arrecada);
            param.put("p7", total_previsto);            
        }
    }

    
    
    /**
     * Collected sum for one month and exercise with a code prefix on the given alias, outside U
     * '92', in pre and cam organs. In years below the threshold the prefix is fixed to '97'
     * whatever id is, so it only matches when quant is 2.
     */
    public double getArrecadadaDeducao(String id, int mes, int ano, String alias, int quant) {

        String condicao = "";
        if (ano < 2008) {
            condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = '97'";
        } else {
            condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        }

        // The month comes from EXTRACT on the entry date, and the year comes from FH.ID_EXERCICIO
        // = ano. The entry date's own year is not checked.
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + cam + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
    }

    

    /**
     * Collected sum that feeds most monthly cells. It counts entries of types REO and ROA in
     * exercise ano and month mes whose alias-level code starts with id, excluding any under a U
     * code starting '92', in pre and cam organs. alias and quant must agree with id, as in C with
     * 1, U with 2 or A with 6, and a length mismatch matches nothing.
     */
    public double getArrecadada(String id, int mes, int ano, String alias, int quant) {

        String condicao = "";

        // Util.quotarStr turns id into the SQL literal, but alias and quant are spliced raw, so
        // alias must be one of the join aliases.
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + cam + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
    }

    
    /**
     * Counterpart of getArrecadada for the '92' group, with the same month, exercise and organ
     * filters. The prefix is matched on D, the ficha's own revenue, and only entries under a U
     * code starting '92' count. quant comes before ano in the parameter list, unlike
     * getArrecadada.
     */
    public double getReceitaRestituicao(String id, int mes, int quant, int ano) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                +"\nAND O.TIPO_ORGAO IN (" + pre + "," + cam + ")";                

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
    }
    

    /**
     * Same as getReceitaRestituicao, but the organ filter is one organ type from tipo, quoted with
     * Util.quotarStr.
     */
    public double getRestituicaoAutarquia(String id, int mes, int quant, int ano, String tipo) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                +"\nAND O.TIPO_ORGAO IN (" + Util.quotarStr(tipo) + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
    }
    

    
    /**
     * Same as getArrecadada, but the organ filter is one quoted organ type. getAutarquia calls it
     * with 'A' and getFundacao with 'F'.
     */
    public double getArrecadadaAutarquia(String id, int mes, int ano, String alias, int quant, String tipo) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;              

        String sql = "SELECT SUM(L.VALOR)"
                +"\nFROM CONTABIL_LANCTO_RECEITA L"
                +"\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                +"\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                +"\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                +"\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                +"\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                +"\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                +"\nAND O.TIPO_ORGAO IN (" + Util.quotarStr(tipo) + ")"
                ;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) {
            return 0;
        }
        else {
            return qry.getDouble(1);                        
        }
    }    

    /**
     * Must be called before exibirRelatorio to affect the template choice and the signature
     * parameters.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }
    
    /**
     * Read only when publica is true, and passed through without any check.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }     
   
    
}
