/*
 * Builds a budget-execution report for one exercise and a set of organs. It queries revenue and
 * expense tables, turns the sums into named parameters, and fills a compiled JasperReports
 * template that is then shown in a viewer or sent straight to the printer. The constructor opens a
 * progress dialog and stores the period and organ filter; callers then set the optional
 * publication, LDO and superávit values through the setters and call exibirRelatorio. Each builder
 * method runs a grouped budget query over the account hierarchy and, per row, calls small helpers
 * that each return one SUM (budget update, collected revenue, credits, liquidated expense). Four
 * redutor fields are state shared between builders, so the call order in exibirRelatorio matters.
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

public class RptREO_AnexoV_2010
{

    /**
     * Database access used by every query in this class.
     */
    private Acesso acesso;
    /**
     * Created and shown by the constructor, and disposed at the end of exibirRelatorio.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    private String mes;
    /**
     * When true, the filled report opens in a JasperViewer; when false, it is printed without a
     * print dialog.
     */
    private Boolean ver_tela = true;
    private int bim;
    /**
     * First and last month of the period. Every helper call in this class passes bim=false, so the
     * totals are cumulative up to month bim2; bim1 only matters when a helper gets bim=true.
     */
    private int bim1;
    private int bim2;
    /**
     * Label placed before the exercise number in the report title.
     */
    private String bimestre;
    /**
     * Inserted verbatim inside every ID_ORGAO IN (...) clause, so it must already be a
     * comma-separated list of SQL values.
     */
    private String where;
    /**
     * Selects the publication template and adds the vlPublicacao cost line.
     */
    private boolean publica;
    private String vlPublicacao;
    private double vlLDO;
    private String vlSuperavit;

    /**
     * Stores the run settings and opens the progress dialog at once, so it is on screen before
     * exibirRelatorio starts its queries.
     */
    public RptREO_AnexoV_2010(Component parent, Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao)
    {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.bim = bim;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.where = condicao;
        // DlgProgresso has separate constructors for a Dialog owner and a Frame owner; any other
        // parent, including null, gives a dialog with no owner.
        if (parent instanceof Dialog)
            this.progress = new DlgProgresso((Dialog) parent, 0, 0);
        else if (parent instanceof Frame)
            this.progress = new DlgProgresso((Frame) parent);
        else
            this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        // Paints the dialog immediately with its own Graphics instead of waiting for a later
        // repaint.
        this.progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report: reads the organ header, fills the parameter map through the builders
     * below, reads the signatures, fills the template and shows or prints it, then disposes the
     * progress dialog. The builders are called outside the try block, so an exception from one of
     * them leaves this method before the template is filled.
     */
    public void exibirRelatorio()
    {

        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        // Header data comes from the organ in Global.Orgao, not from the where filter, so a report
        // over several organs still shows one organ's name and coat of arms.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = this.acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try
        {
            // Only the first row is read. If there is none, the getString call throws, and the
            // catch leaves orgao, cidade, estado and the image bytes null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // Errors while closing are ignored; the values have already been copied into locals.
        try
        {
            qry.close();
        }
        catch (Exception e)
        {
        }
        ImageIcon brasao = new ImageIcon();
        // Toolkit decodes the stored bytes as an image. Without bytes, the icon stays empty and no
        // logo parameter is added below.
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user name, a dash, then the current date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // The template looks up parameters by these key names. The builders below add keys formed
        // from a column letter plus an account-code prefix, such as b1, c17, d176 or f31.
        Map parametros = new HashMap();

        parametros.put("municipio", cidade);
        if (brasao_bytes != null){
            parametros.put("logo", brasao.getImage());
        }
        
        parametros.put("orgao", orgao);
        // The title is the bimestre label, a slash and the exercise number.
        parametros.put("titulo", this.bimestre + "/" + String.valueOf(Global.exercicio));
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        
        
        // i99 and i111 carry the values given through setVlLDO and setVlSuperavit; an LDO value
        // never set stays 0.0.
        parametros.put("i99", getVlLDO());
        
        // A missing superávit is treated as "0", so the parse below always receives a string.
        if(vlSuperavit ==null) vlSuperavit = "0";
        parametros.put("i111", Util.parseBrStrToDouble(vlSuperavit));

        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // ano holds the previous exercise number, as text.
        parametros.put("ano", String.valueOf(Global.exercicio - 1));
        if(brasao_bytes !=null)parametros.put("img", gif_data);

        // The builder order below is required. getCategoria fills the redutor fields, and
        // getSubCategoria reads them for e12, e13 and e17. getFonte and getSubAlinea can reset
        // them to zero, so moving getSubCategoria after getFonte would change those keys.
        progress.setMaxProgress(16);

        //categoria 1
        getCategoria(parametros, Global.exercicio);
        progress.setProgress(1);

        //sub-categoria
        getSubCategoria(parametros, Global.exercicio);
        progress.setProgress(2);

        //fonte
        getFonte(parametros, Global.exercicio);
        progress.setProgress(3);

        //rubrica
        getRubrica(parametros, Global.exercicio);
        progress.setProgress(3);

        //Alinea
        getAlinea(parametros, Global.exercicio);
        progress.setProgress(4);

        //Sub-Alinea
        getSubAlinea(parametros, Global.exercicio);
        progress.setProgress(5);

        //categoria Despesa
        getCategoriaDespesa(parametros, Global.exercicio);
        progress.setProgress(6);

        //grupo Despesa
        getGrupoDespesa(parametros, Global.exercicio);
        progress.setProgress(7);

        //Elemento
        getElemento(parametros, Global.exercicio);
        progress.setProgress(8);

        // Outras transferencias
        getOutrasTransf(parametros, Global.exercicio);
        progress.setProgress(9);

        // Convenios
        getConvenios(parametros, Global.exercicio);
        progress.setProgress(9);

        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = this.acesso.getQuery(sql);

        // Signature names and posts for the footer come from the EXERCICIO row of the current
        // exercise; only its first row is read.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, "
                +"ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = "
                + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        String conInterno = qry_as.getString("CONTROLE");
        String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");
        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);
        
        // Only the publication layout gets this line. With vlPublicacao "1.234,56", it reads
        // "Publicação <organ name>. Custo: R$ 1.234,56 " followed by the text from
        // getDescricaoCusto, which runs one more query.
        if(publica){
            parametros.put ("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
        }
        

        // Every figure computed above reaches the template as a parameter; the data source is just
        // the EXERCICIO row for the exercise.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = this.acesso.getQuery( sql);
        JasperPrint impressao = null;
        try
        {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // publica selects the publication template; otherwise the standard layout is used.
            // Both are loaded from the classpath under /rpt.
            if (publica)
            {
                    impressao = JasperFillManager.fillReport(
                        getClass().getResourceAsStream("/rpt/anexoV_publica1.jasper"), parametros, jrRS);
            }
            else
            {
            impressao = JasperFillManager.fillReport(
                    getClass().getResourceAsStream("/rpt/REO_anexoV_2010.jasper"), parametros, jrRS);
            }
            if (ver_tela)
            {
                // Passing false means closing the viewer window does not exit the application.
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden before printing. printReport with false sends the
                // job to the default printer without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }

        }
        catch (Exception e)
        {
            // Any failure while filling, viewing or printing is shown to the user and written to
            // standard output; the progress dialog is still disposed below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }
    /**
     * Redutor totals shared between builders. getCategoria sets the first three from the category
     * '9' row and adds them into b1/c1/d1, and getSubCategoria publishes them as e12, e13 and e17.
     * getFonte adds them into b176/c176/d176, and both getFonte and getSubAlinea can reset them to
     * zero.
     */
    private double vl_redutor = 0;
    private double vl_redutor_c = 0;
    private double vl_redutor_d = 0;
    private double vl_redutor_e = 0;

    /**
     * Returns the PUBLICA_REO text of the current exercise, used as the tail of the publication
     * cost line; the SQL is echoed to standard output.
     */
    public String getDescricaoCusto (){
       String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
                    +"FROM EXERCICIO E \n"
                    +"WHERE E.ID_EXERCICIO = " + Global.exercicio;
          System.out.println(sql);
        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        qry.next();
        return qry.getString("DESCRICAO");
       
    }
    /**
     * Fills the b, c and d values per first digit of the revenue code. c is the initial budget
     * (the sum of VL_ORCADA), b is that plus the CONTABIL_EXCESSO sum from getAtualizada, and d is
     * the collected revenue from getArrecadada up to month bim2. Sums over all rows go to total1b,
     * total1c and total1d.
     */
    public void getCategoria(Map param, int exercicio)
    {
        // Walks from each budget sheet up seven levels of CONTABIL_RECEITA (D, S, A, R, F, U, C)
        // to reach the category; a sheet with a shorter chain drops out of the inner joins. A row
        // is excluded only when its U prefix is 95 or 92 and its F prefix is 917 at the same time.
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95','92') "
                + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) <>'917')"
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        double total_b = 0;
        double total_c = 0;
        double total_d = 0;

        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;

        double vl_a = 0;
        double vl_b = 0;
        double vl_c = 0;
        double vl_d = 0;

        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;
        // The vl_restituicao_* locals stay 0 in this method, so every addition of them below adds
        // nothing.
        while (qry.next())
        {
            // Category '1' is not written inside the loop. Its figures are held in vl_b, vl_c and
            // vl_d and written after the loop, together with the category '9' redutor.
            if (qry.getString(1).equals("1"))
            {
                // getAtualizada and getArrecadada are asked for alias C, the category level,
                // matching one character.
                vl_a = getAtualizada("1", false, "C", 1, exercicio, "");
                vl_b = qry.getDouble(2) + vl_restituicao_b + vl_a;
                vl_c = qry.getDouble(2) + vl_restituicao_c;
                vl_d = getArrecadada("1", false, "C", 1, exercicio, "") + vl_restituicao_d;
                valor_b = vl_a;
                valor_c = vl_c;
                valor_d = vl_d;
            }
            else
            {
                // Category '9' is written under its own keys and also saved in the shared fields:
                // vl_redutor = budget + update, vl_redutor_c = budget, vl_redutor_d = collected.
                if (qry.getString(1).equals("9"))
                {
                    valor_b = getAtualizada(qry.getString(1), false, "C", 1, exercicio, "");
                    valor_c = qry.getDouble(2);
                    valor_d = getArrecadada(qry.getString(1), false, "C", 1, exercicio, "");
                    vl_redutor = qry.getDouble(2) + valor_b;
                    vl_redutor_c = valor_c;
                    vl_redutor_d = valor_d;
                }
                else
                {
                    valor_b = getAtualizada(qry.getString(1), false, "C", 1, exercicio, "");
                    valor_c = qry.getDouble(2);
                    valor_d = getArrecadada(qry.getString(1), false, "C", 1, exercicio, "");
                }

                param.put("b" + qry.getString(1), qry.getDouble(2) + valor_b);
                param.put("c" + qry.getString(1), valor_c);
                param.put("d" + qry.getString(1), valor_d);
            }
            // For category '1', valor_b holds only the update, so the budget is added here. For
            // example, budget 1000 and update 50 add 1050 to total_b.
            total_b += qry.getDouble(2) + valor_b;
            total_c += valor_c;
            total_d += valor_d;
        }
        // Worked example: category '1' has budget 1000, update 50 and collected 900; category '9'
        // has budget 200, update 0 and collected 150. That gives b1 = 1050 + 200 = 1250, c1 = 1000
        // + 200 = 1200 and d1 = 900 + 150 = 1050. With no '9' row, the redutor fields keep their
        // earlier value, which is 0 on a new instance.
        param.put("b1", vl_b + vl_redutor);
        param.put("c1", vl_c + vl_redutor_c);
        param.put("d1", vl_d + vl_redutor_d);
        param.put("total1b", total_b);
        param.put("total1c", total_c);
        param.put("total1d", total_d);
    }

    /**
     * Fills b, c and d per two-digit U prefix, skipping prefixes 95, 92 and 12 and any row whose F
     * prefix is 917. It also publishes the redutor totals left by getCategoria as e12, e13 and
     * e17.
     */
    public void getSubCategoria(Map param, int exercicio)
    {
        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95','92', '12') "
                + "and SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) <> '917')"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_a = 0;
        double vl_b = 0;
        double vl_c = 0;
        double vl_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;
        double total_vl_restituicao_b = 0;
        double total_vl_restituicao_c = 0;
        double total_vl_restituicao_d = 0;
        while (qry.next())
        {
            // For each prefix, looks up the budget and the collected amounts booked under U prefix
            // '92' whose D code starts with the same two digits. Only the running collected total
            // is used afterwards, in e17.
            vl_restituicao_b = getOrcadaRestitucao(qry.getString(1), 2, "");
            vl_restituicao_c = vl_restituicao_b;
            vl_restituicao_d = getReceitaRestituicao(qry.getString(1), false, 2, exercicio, "");

            total_vl_restituicao_b += vl_restituicao_b;
            total_vl_restituicao_c += vl_restituicao_c;
            total_vl_restituicao_d += vl_restituicao_d;

            // Prefix '17' is held back and written after the loop, so b17, c17 and d17 are always
            // set; they are 0 when no such row exists.
            if (qry.getString(1).equals("17"))
            {
                vl_a = getAtualizada("17", false, "U", 2, exercicio, "");
                vl_b = qry.getDouble(2) + vl_a;
                vl_c = qry.getDouble(2);
                vl_d = getArrecadada("17", false, "U", 2, exercicio, "");
            }
            else
            {
                valor_a = getAtualizada(qry.getString(1), false, "U", 2, exercicio, "");
                valor_b = qry.getDouble(2) + valor_a;
                valor_c = qry.getDouble(2);
                valor_d = getArrecadada(qry.getString(1), false, "U", 2, exercicio, "");
                param.put("b" + qry.getString(1), valor_b);
                param.put("c" + qry.getString(1), valor_c);
                param.put("d" + qry.getString(1), valor_d);
            }
        }

        param.put("b17", vl_b);
        param.put("c17", vl_c);
        param.put("d17", vl_d);

        // e12 and e13 both take vl_redutor (budget plus update of category '9'). e17 adds the
        // category '9' collected amount to the restitution total; for example, 150 plus
        // restitutions of 30 gives 180.
        param.put("e12", vl_redutor); //redutor 1
        param.put("e13", vl_redutor);//redutor 1
        param.put("e17", vl_redutor_d + total_vl_restituicao_d);
    }

    /**
     * Fills b, c and d per three-digit F prefix. It leaves out sheets whose D code starts with
     * 247, and U prefixes 95 and 92.
     */
    public void getFonte(Map param, int exercicio)
    {
        String sql = "SELECT SUBSTRING(F.ID_RECEITA FROM 1 FOR 3), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "and SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) not in ('247')"
                + "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92')"
                + "\nGROUP BY SUBSTRING(F.ID_RECEITA FROM 1 FOR 3)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_a = 0;
        double vl_b = 0;
        double vl_c = 0;
        double vl_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;
        while (qry.next())
        {
            // Finding prefix '176' zeroes the shared redutor fields, so the 176 keys hold its own
            // figures only. The vl_restituicao_* locals stay 0 throughout this method.
            if (qry.getString(1).equals("176"))
            {
                vl_redutor = 0;
                vl_redutor_c = 0;
                vl_redutor_d = 0;
                vl_a = getAtualizada("176", false, "F", 3, exercicio, "");
                vl_b = qry.getDouble(2) + vl_restituicao_b + vl_a;
                vl_c = qry.getDouble(2) + vl_restituicao_c;
                vl_d = getArrecadada("176", false, "F", 3, exercicio, "") + vl_restituicao_d;
            }
            else
            {
                valor_a = getAtualizada(qry.getString(1), false, "F", 3, exercicio, "");
                valor_b = qry.getDouble(2) + vl_restituicao_b + valor_a;
                valor_c = qry.getDouble(2) + vl_restituicao_c;
                valor_d = getArrecadada(qry.getString(1), false, "F", 3, exercicio, "") + vl_restituicao_d;

                param.put("b" + qry.getString(1), valor_b);
                param.put("c" + qry.getString(1), valor_c);
                param.put("d" + qry.getString(1), valor_d);
            }
        }

        // Without a '176' row, vl_b, vl_c and vl_d stay 0, and these keys receive whatever the
        // redutor fields hold. In exibirRelatorio's order, those are the category '9' totals from
        // getCategoria.
        param.put("b176", vl_b + vl_redutor);
        param.put("c176", vl_c + vl_redutor_c);
        param.put("d176", vl_d + vl_redutor_d);
    }

    /**
     * Puts the budget, updated and collected figures of sheets whose D code starts with 242 into
     * b26, c26 and d26.
     */
    public void getOutrasTransf(Map param, int exercicio)
    {

        String where_extra = "\nand SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) = '242'";

        String sql = "SELECT SUBSTRING(D.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "and SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') " + where_extra
                + "\nGROUP BY SUBSTRING(D.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;

        // The WHERE clause limits D to codes starting with 242, so grouping by its first two
        // digits yields at most one row, '24'. The same where_extra is passed to the helpers, so
        // they also count only 242 codes. When no row comes back, b26, c26 and d26 are not put at
        // all.
        while (qry.next())
        {
            valor_a = getAtualizada(qry.getString(1), false, "D", 2, exercicio, where_extra);
            valor_b = qry.getDouble(2) + vl_restituicao_b + valor_a;
            valor_c += qry.getDouble(2) + vl_restituicao_c;
            valor_d += getArrecadada(qry.getString(1), false, "D", 2, exercicio, where_extra) + vl_restituicao_d;

            param.put("b26", valor_b);
            param.put("c26", valor_c);
            param.put("d26", valor_d);
        }
    }

    /**
     * Same as getOutrasTransf, but for D codes starting with 247, writing b247, c247 and d247.
     */
    public void getConvenios(Map param, int exercicio)
    {

        String where_extra = "\nand SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) in ('247')";

        String sql = "SELECT SUBSTRING(D.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "and SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') " + where_extra
                + "\nGROUP BY SUBSTRING(D.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;
        // The 247 filter leaves at most one group, '24'; with no row, the b247, c247 and d247 keys
        // are never put.
        while (qry.next())
        {
            valor_a = getAtualizada(qry.getString(1), false, "D", 2, exercicio, where_extra);
            valor_b = qry.getDouble(2) + vl_restituicao_b + valor_a;
            valor_c = qry.getDouble(2) + vl_restituicao_c;
            valor_d = getArrecadada(qry.getString(1), false, "D", 2, exercicio, where_extra) + vl_restituicao_d;

            param.put("b247", valor_b);
            param.put("c247", valor_c);
            param.put("d247", valor_d);
        }
    }

    /**
     * Fills b, c and d for the four-digit R prefixes 1325, 1326, 1328 and 1321, under keys such as
     * b1325. A prefix with no budget sheet gets no keys.
     */
    public void getRubrica(Map param, int exercicio)
    {
        String sql = "SELECT SUBSTRING(R.ID_RECEITA FROM 1 FOR 4), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND SUBSTRING(R.ID_RECEITA FROM 1 FOR 4) IN ('1325', '1326', '1328', '1321')"
                + "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') "
                + "\nGROUP BY SUBSTRING(R.ID_RECEITA FROM 1 FOR 4)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;

        while (qry.next())
        {
            valor_a = getAtualizada(qry.getString(1), false, "R", 4, exercicio, "");
            valor_d = getArrecadada(qry.getString(1), false, "R", 4, exercicio, "");

            param.put("b" + qry.getString(1), qry.getDouble(2) + vl_restituicao_b + valor_a);
            param.put("c" + qry.getString(1), qry.getDouble(2) + vl_restituicao_c);
            param.put("d" + qry.getString(1), valor_d + vl_restituicao_d);
        }
    }

    /**
     * Fills b, c and d for the six-digit A prefixes 111202, 111204, 111208 and 111305, under keys
     * such as d111204. The restitution locals stay 0.
     */
    public void getAlinea(Map param, int exercicio)
    {
        String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111204', '111208', '111305')"
                + "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') "
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;
        while (qry.next())
        {
            valor_a = getAtualizada(qry.getString(1), false, "A", 6, exercicio, "");
            valor_b = qry.getDouble(2) + vl_restituicao_b + valor_a;
            valor_c = qry.getDouble(2) + vl_restituicao_c;
            valor_d = getArrecadada(qry.getString(1), false, "A", 6, exercicio, "") + vl_restituicao_d;
            param.put("b" + qry.getString(1), valor_b);
            param.put("c" + qry.getString(1), valor_c);
            param.put("d" + qry.getString(1), valor_d);
        }
    }

    /**
     * Fills b, c and d for the eight-digit S prefixes 17210102 and 17220101, under keys such as
     * c17220101.
     */
    public void getSubAlinea(Map param, int exercicio)
    {
        String sql = "SELECT SUBSTRING(S.ID_RECEITA FROM 1 FOR 8), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17210102', '17220101')"
                + "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') "
                + "\nGROUP BY SUBSTRING(S.ID_RECEITA FROM 1 FOR 8)";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double vl_restituicao_b = 0;
        double vl_restituicao_c = 0;
        double vl_restituicao_d = 0;

        while (qry.next())
        {
            // Both codes in the IN list start with '17', so every row takes this branch. It zeroes
            // the shared redutor fields first, so the terms using those fields below are zero. The
            // result is b = budget + update, c = budget and d = collected.
            if (qry.getString(1).substring(0, 2).equals("17"))
            {
                vl_redutor = 0;
                vl_redutor_c = 0;
                vl_redutor_d = 0;
                valor_a = getAtualizada(qry.getString(1), false, "S", 8, exercicio, "");
                valor_b = qry.getDouble(2) + vl_restituicao_b - vl_redutor + valor_a;
                valor_c = qry.getDouble(2) + vl_restituicao_c - vl_redutor;
                valor_d = getArrecadada(qry.getString(1), false, "S", 8, exercicio, "") + vl_redutor_d + vl_restituicao_d;
            }
            else
            {
                valor_a = getAtualizada(qry.getString(1), false, "S", 8, exercicio, "");
                valor_b = qry.getDouble(2) + vl_restituicao_b + valor_a;
                valor_c = qry.getDouble(2) + vl_restituicao_c;
                valor_d = getArrecadada(qry.getString(1), false, "S", 8, exercicio, "") + vl_restituicao_d;
            }
            param.put("b" + qry.getString(1), valor_b);
            param.put("c" + qry.getString(1), valor_c);
            param.put("d" + qry.getString(1), valor_d);
        }
    }

    /**
     * Returns collected revenue: the SUM of CONTABIL_LANCTO_RECEITA values of type REO or ROA for
     * the exercise, for codes whose alias column (D, S, A, R, F, U or C) starts with id over quant
     * characters. With bim true it counts months bim1 to bim2; otherwise it counts every month up
     * to bim2. U prefix 92 is left out, and where_extra is appended as raw SQL. For example, id
     * '176', alias 'F' and quant 3 add a test that SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) equals the
     * quoted '176'.
     */
    public double getArrecadada(String id, boolean bim, String alias, int quant, int exercicio, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                + "\nAND l.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        // The zero return applies when the query yields no row at all. A sum over no matching
        // entries comes back as a NULL column, read through getDouble.
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Returns the sum of CONTABIL_EXCESSO values, which the builders add to the initial budget for
     * column b. It uses the same prefix and month filters as getArrecadada, but excludes U
     * prefixes 92 and 95 and tests the exercise on the budget sheet rather than on the entry.
     */
    public double getAtualizada(String id, boolean bim, String alias, int quant, int exercicio, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_EXCESSO L\n"
                + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('92', '95')"
                + "\nAND FH.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Same query shape as getArrecadada, but it keeps only U prefixes 95 and 92 and takes the
     * exercise from Global.exercicio instead of a parameter.
     */
    public double getReceitaRedutora(String id, boolean bim, String alias, int quant, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + Global.exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) in ('95', '92')"
                + "\nAND l.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Sums REO/ROA revenue entries whose D code starts with id over quant characters and whose U
     * prefix is 92. The prefix test is always on D; there is no alias parameter.
     */
    public double getReceitaRestituicao(String id, boolean bim, int quant, int exercicio, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                + "\nAND l.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Returns the initial budget (VL_ORCADA) of sheets whose D code starts with id and whose U
     * prefix is 92, for Global.exercicio.
     */
    public double getOrcadaRestitucao(String id, int quant, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH \n"
                + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                + "\nAND FH.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Returns the initial budget of sheets whose alias code starts with id and whose U prefix is
     * 95 or 92, for Global.exercicio.
     */
    public double getOrcadaRedutor(String id, String alias, int quant, String where_extra)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH \n"
                + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) in ('95', '92')"
                + "\nAND FH.ID_ORGAO IN (" + where + ") " + where_extra;

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Returns liquidated expense: the SUM of CONTABIL_LIQUIDACAO values for commitments of type
     * EMO, EOA, SEO or SOA in the exercise. It matches codes whose alias column in the
     * CONTABIL_DESPESA chain (D, E, M, G, C) starts with id. Month filters work as in
     * getArrecadada, and the SQL is echoed to standard output.
     */
    public double getDespesaLiquidada(String id, boolean bim, String alias, int quant, int exercicio)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        // For id '45', element codes whose third and fourth characters are '91' are left out.
        // Among the callers here, only the two-digit group ids from getGrupoDespesa can equal
        // '45'.
        if (id.equals("45"))
        {
            condicao += "\n AND SUBSTRING(E.ID_DESPESA FROM 3 FOR 2) <> '91'";
        }
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                + "AND EM.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND EM.ID_ORGAO IN (" + where + ")";

        System.out.println("DESPESA LIQUIDA: " + sql);

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Like getDespesaLiquidada, but the code match starts at position idx instead of 1.
     * getElemento passes idx 3 and quant 4 to match characters three to six of E, such as '9066'.
     */
    public double getDespesaElemento(String id, boolean bim, String alias, int idx, int quant, int exercicio)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM " + idx + " FOR " + quant + ") = " + Util.quotarStr(id);

        if (id.equals("45"))
        {
            condicao += "\n AND SUBSTRING(E.ID_DESPESA FROM 3 FOR 2) <> '91'";
        }
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                + "AND EM.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND EM.ID_ORGAO IN (" + where + ")";

        System.out.println("DESPESA ELEMENTO: " + sql);

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        if (!qry.next())
        {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Returns the SUM of CONTABIL_CREDITO values for expense sheets of type O, S, E or X, matching
     * quant characters of the alias code from position idx. Dates are tested on CR.DATA. The
     * builders add this sum to the initial budget for column f, and the SQL and result are echoed
     * to standard output.
     */
    public double getMovimento(String id, boolean bim, String alias, int idx, int quant, int exercicio)
    {
        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM " + idx + " FOR " + quant + ") = " + Util.quotarStr(id);

        if (id.equals("45"))
        {
            condicao += "\n AND SUBSTRING(E.ID_DESPESA FROM 3 FOR 2) <> '91'";
        }
        if (bim)
        {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        }
        else
        {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE "
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + exercicio + condicao
                + "\nAND CR.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        System.out.println("SQL MOVIMENTO: " + sql);
        if (!qry.next())
        {
            return 0;
        }
        System.out.println("VALOR MOVIMENTO: " + qry.getDouble(1));
        return qry.getDouble(1);
    }

    /**
     * Per first digit of the expense category code, puts f = credits + initial budget, g = initial
     * budget and h = liquidated up to bim2, under keys such as f3, g3 and h3. For example, budget
     * 500 and credits 40 for category '3' give f3 = 540 and g3 = 500.
     */
    public void getCategoriaDespesa(Map param, int exercicio)
    {

        String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";

        System.out.println("SQL CATEGORIA: " + sql);

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        double valor_f = 0;
        double valor_g = 0;
        double valor_h = 0;

        while (qry.next())
        {
            // getMovimento gets idx 1 and quant 1, so its test matches the first character of C,
            // the same digit this query grouped by.
            valor_f = getMovimento(qry.getString(1), false, "C", 1, 1, exercicio) + qry.getDouble(2);
            valor_g = qry.getDouble(2);
            valor_h = getDespesaLiquidada(qry.getString(1), false, "C", 1, exercicio);

            System.out.println("CategoriaDespesa: f" + qry.getString(1) + " VALOR: " + valor_f);
            System.out.println("CategoriaDespesa: g" + qry.getString(1) + " VALOR: " + valor_g);
            System.out.println("CategoriaDespesa: h" + qry.getString(1) + " VALOR: " + valor_h);

            param.put("f" + qry.getString(1), valor_f);
            param.put("g" + qry.getString(1), valor_g);
            param.put("h" + qry.getString(1), valor_h);
        }
    }

    /**
     * Same as getCategoriaDespesa at the two-digit group level (alias G), giving keys such as f31
     * or h45. For group '45', both the credits and the liquidated sum skip codes whose characters
     * three and four are '91'.
     */
    public void getGrupoDespesa(Map param, int exercicio)
    {

        String sql = "SELECT SUBSTRING(G.ID_DESPESA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(G.ID_DESPESA FROM 1 FOR 2)";
        System.out.println("SQL GRUO DESPESA: " + sql);

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        double valor_f = 0;
        double valor_g = 0;
        double valor_h = 0;

        while (qry.next())
        {
            valor_f = getMovimento(qry.getString(1), false, "G", 1, 2, exercicio) + qry.getDouble(2);
            valor_g = qry.getDouble(2);
            valor_h = getDespesaLiquidada(qry.getString(1), false, "G", 2, exercicio);

            System.out.println("GrupoDespesa: f" + qry.getString(1) + " VALOR: " + valor_f);
            System.out.println("GrupoDespesa: g" + qry.getString(1) + " VALOR: " + valor_g);
            System.out.println("GrupoDespesa: h" + qry.getString(1) + " VALOR: " + valor_h);

            param.put("f" + qry.getString(1), valor_f);
            param.put("g" + qry.getString(1), valor_g);
            param.put("h" + qry.getString(1), valor_h);
        }
    }

    public void getElemento(Map param, int exercicio)
    {

        // Handles only expense-element codes whose characters three to six are 9066 or 9064, with
        // one row per full E code.
        String sql = "SELECT E.ID_DESPESA, SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING(E.ID_DESPESA FROM 3 FOR 4) IN ('9066', '9064')"
                + "\nGROUP BY E.ID_DESPESA";
        System.out.println("SQL ELEMENTO: " + sql);

        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        double valor_f = 0;
        double valor_g = 0;
        double valor_h = 0;

        while (qry.next())
        {
            // substring(2, 6) takes the same four characters the SQL matched. Credits and
            // liquidations are therefore summed over every E code sharing them, not only over the
            // current row's code.
            valor_f = getMovimento(qry.getString(1).substring(2, 6), false, "E", 3, 4, exercicio) + qry.getDouble(2);
            valor_g = qry.getDouble(2);
            valor_h = getDespesaElemento(qry.getString(1).substring(2, 6), false, "E", 3, 4, exercicio);

            System.out.println("ELEMENTO: f" + qry.getString(1).substring(4, 6) + " VALOR: " + valor_f);
            System.out.println("ELEMENTO: g" + qry.getString(1).substring(4, 6) + " VALOR: " + valor_g);
            System.out.println("ELEMENTO: h" + qry.getString(1).substring(4, 6) + " VALOR: " + valor_h);
            
            // Keys use characters five and six only, so a code such as '449066' gives f66, g66 and
            // h66. Two E codes with the same last pair write the same keys, and the later row
            // wins.
            param.put("f" + qry.getString(1).substring(4, 6), valor_f);
            param.put("g" + qry.getString(1).substring(4, 6), valor_g);
            param.put("h" + qry.getString(1).substring(4, 6), valor_h);
        }
    }

    /**
     * Call before exibirRelatorio: true switches to the publication template and adds the cost
     * line.
     */
    public void setPublica(boolean publica)
    {
        this.publica = publica;
    }

    /**
     * Text placed after "R$" in the publication line; it is read only when publica is true.
     */
    public void setVlPublicacao(String vlPublicacao)
    {
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * @return the vlLDO
     */
    public double getVlLDO()
    {
        return vlLDO;
    }

    /**
     * @param vlLDO the vlLDO to set
     */
    public void setVlLDO(double vlLDO)
    {
        this.vlLDO = vlLDO;
    }

    /**
     * exibirRelatorio parses this string with Util.parseBrStrToDouble and sends it as i111, using
     * "0" when it is null.
     */
    public void setVlSuperavit(String vlSuperavit)
    {
        this.vlSuperavit = vlSuperavit;
    }
}
