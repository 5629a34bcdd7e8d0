/*
 * Computes revenue, debt and expense figures for a set of organs and fills the percentual_pessoal
 * Jasper report with them, then either shows the report in a viewer or prints it directly. The
 * constructor opens a progress dialog that exibirRelatorio later hides or disposes, so the
 * constructor must run first. exibirRelatorio gathers header and signature data, then calls
 * getCorrenteLiquida, getDivida, getDespesaPessoal and getOperacoes. Each of these writes results
 * under keys a0 to a5 into the same parameter map. Those four read the shared fields mes and
 * condicao and the connection acesso, and they sum ledger or revenue entries month by month
 * through small query helpers.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Keeps the inputs of one report run in fields, so the calculation helpers can build their SQL
 * without passing those inputs along.
 */
public class RptPessoalGestao {
    /**
     * Database access for every query. getQuery and newQuery serve most reads; total_Anterior and
     * total_Bimestre_Atual take a statement from novaTransacao() and close it after reading.
     */
    private Acesso acesso;
    /**
     * Dialog opened by the constructor and disposed at the end of exibirRelatorio; in print mode
     * it is hidden before the print call.
     */
    private DlgProgresso progress;
    /**
     * Reference month, expected from 1 to 12. It ends every twelve-month window and bounds the
     * year-to-date sums.
     */
    private int mes;
    /**
     * Selects the viewer (true) or direct printing (false). It is unboxed in exibirRelatorio, so a
     * null passed to the constructor fails there.
     */
    private Boolean ver_tela = true;
    /**
     * Text pasted as is between the parentheses of every IN (...) filter on organ ids, so it must
     * already be a valid SQL list of quoted values.
     */
    private String condicao;
    /**
     * Passed to the report under the key quadrimestre.
     */
    private String titulo;
    private String quadrimestre;

  /**
   * Stores the run inputs and shows the progress dialog at once. update(getGraphics()) paints the
   * dialog synchronously, so its label appears before any long work that follows on the calling
   * thread.
   */
  public RptPessoalGestao(Acesso acesso, Boolean visualizar, int mes, String condicao, String titulo, String quadrimestre) {
    this.acesso = acesso;
    this.ver_tela = visualizar;
    this.mes = mes;
    this.condicao = condicao;
    this.titulo = titulo;
    this.quadrimestre = quadrimestre;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Builds the parameter map in a fixed order: organ header, user and date footer, signatures,
     * then the computed figures a0 to a5. Only then does it fill the report, because the fill
     * reads the finished map. A failure while filling or outputting is reported in a dialog, and
     * the progress dialog is disposed afterward.
     */
    public void exibirRelatorio(){
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String titulo_nome = null;
        // Reads the name, coat-of-arms bytes, city and state of the current organ. The id is
        // quoted with Util.quotarStr before it is concatenated.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "+
                     "FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // If the organ row is missing or a read fails, the exception is only printed and the
        // header values stay null, so the report still runs with empty header fields.
        try {
           qry.next();
           titulo_nome = qry.getString(1);
           cidade = qry.getString(3);
           estado = qry.getString(4);
           brasao_bytes = qry.getBytes(2);
        }
        catch(Exception e) {
           System.out.println("Falha ao obter orgao. "+e);
        }
        // The image is built from the stored bytes only when they exist; otherwise the logo
        // parameter is left out of the map entirely.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
           brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        // Footer text: the user name, a dash, and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        Map parametros = new HashMap();
        parametros.put("municipio",cidade);
        if (brasao_bytes != null)
           parametros.put("logo",brasao.getImage());
        parametros.put("orgao",titulo_nome);
        parametros.put("titulo",estado);
        parametros.put("empresa",Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("estado",estado);
        parametros.put("setor",setor);
        // Label combining mes, passed through Util.formatar with pattern 00, and the exercise
        // year.
        parametros.put("exercicio","REFERÊNCIA: "+Util.formatar("00",mes)+"/"+String.valueOf(Global.exercicio));
        if (brasao_bytes != null)
          parametros.put("img",gif_data);
        // Three name and cargo pairs for the signature block are read from the current exercise's
        // row and copied under matching keys.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 "+
              "FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        parametros.put("assinatura1",assinal);
        parametros.put("cargo_assina1",cargo_assinal);
        parametros.put("assinatura2",assina2);
        parametros.put("cargo_assina2",cargo_assina2);
        parametros.put("assinatura3",assina3);
        parametros.put("cargo_assina3",cargo_assina3);
        parametros.put("ano", String.valueOf(Global.exercicio));
        parametros.put("quadrimestre",titulo);

        // The figures are computed one after another. Each call adds its own keys to parametros
        // and only reads the fields, so the order of these calls does not change the results.
        progress.setMaxProgress(8);
        getCorrenteLiquida(parametros);
        progress.setMaxProgress(7);
        getDivida(parametros);
        progress.setMaxProgress(6);
        getDespesaPessoal(parametros);
        getOperacoes(parametros);

        // Data source for the fill: the EXERCICIO rows matching the current exercise. Every
        // computed figure reaches the template through parametros, not through these rows.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            // The compiled template is loaded from the classpath; a missing resource or a fill
            // error lands in the catch below.
            impressao = JasperFillManager.fillReport(
               getClass().getResourceAsStream("/rpt/percentual_pessoal.jasper"),parametros,jrRS);
            // In viewer mode the progress dialog stays open until the dispose below. The second
            // JasperViewer argument, false, stops the application from exiting when the viewer is
            // closed.
            if (ver_tela) {
               JasperViewer viewer = new JasperViewer(impressao,false);
               viewer.setVisible(true);
            }
            else {
              // Printing hides the progress dialog first, then prints without showing a print
              // dialog.
              progress.setVisible(false);
              JasperPrintManager.printReport(impressao,false);
            }
        }
        catch(Exception e) {
            javax.swing.JOptionPane.
               showMessageDialog(null,"Falha ao gerar relatório!","Erro",
                  javax.swing.JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        // Reached after success or after a caught fill or output failure. Exceptions thrown by the
        // calculation steps above propagate before this line is reached.
        progress.dispose();
    }

    /**
     * Computes a0 as a twelve-month revenue total. It adds the group-1 revenue sum and the sums
     * under groups 95 and 97, then subtracts the 192210 compensation sum and the 12102907/09/11
     * contribution sum. Each part first runs a budget query on CONTABIL_FICHA_RECEITA that acts as
     * a gate: the monthly sum for that part runs once per row returned, using the row's group key
     * where it needs one.
     */
    public void getCorrenteLiquida(Map param){
        double total_arrecada = 0;
        double valor = 0;
        int referencia = mes;
        int ano = 0;
        if (referencia > 1)
            ano = Global.exercicio - 1;
        else
            ano = Global.exercicio;

        double total = 0;
        // The seven joins climb the revenue parent chain D, S, A, R, F, U, C. Because they are
        // inner joins, only fichas whose revenue has six ancestors are kept. The filter fixes the
        // first digit of C to '1' and groups by it, so this query yields at most one row. It is
        // limited to Global.Orgao.id, not to condicao.
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA) "+
                     "FROM CONTABIL_FICHA_RECEITA FH "+
                     "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO "+
                     "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA "+
                     "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE "+
                     "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE "+
                     "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE "+
                     "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE "+
                     "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE "+
                     "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE "+
                     "WHERE FH.ID_EXERCICIO = "+Global.exercicio+
                     "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"+
                     "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"+
                     "\nAND FH.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                     "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";
             EddyDataSource.Query qry = acesso.newQuery(sql);
             total = 0;
             // For one row, the window runs over the twelve months ending at mes. Example with mes
             // = 4: referencia becomes 5 and ano the previous year, so the calls cover months 5 to
             // 12 of the previous year. After month 12, ano is raised and referencia is reset to 0
             // and then incremented to 1, covering months 1 to 4 of the current year. With mes =
             // 12, referencia starts at 1 in the current year and covers months 1 to 12.
             while(qry.next()){
                referencia = mes%12+1;
                if(referencia > 1){
                    ano = Global.exercicio - 1;
                }
                else{
                   ano = Global.exercicio;
                }
                total = 0;
                for (int i=0; i <=11; i++) {
                    // Passes alias S with length 1, so getArrecadada compares the first character
                    // of S.ID_RECEITA with the group key.
                    valor = getArrecadada(qry.getString(1), referencia, ano, "S", 1);
                    total += valor;
                    if (referencia > 11) {
                        ano++;
                        referencia = 0;
                    }
                    referencia++;
                }
                total_arrecada+=total;
             }

         // Groups by the first two digits of U.ID_RECEITA within 95 and 97, for the organs in
         // condicao. This gives up to two rows, and each row gets its own twelve-month sum.
         sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA) "+
               "FROM CONTABIL_FICHA_RECEITA FH "+
               "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO "+
               "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA "+
               "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE "+
               "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE "+
               "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE "+
               "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE "+
               "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE "+
               "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE "+
               "WHERE FH.ID_EXERCICIO = "+Global.exercicio+
               "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', 97) "+
               "\nAND fh.ID_ORGAO IN ("+condicao+")"+
               "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
         qry = acesso.newQuery(sql);
         valor = 0;
         referencia = mes;
         if(referencia > 1){
            ano = Global.exercicio - 1;
         }
         else{
            ano = Global.exercicio;
         }
         double vl_trans = 0;
         while (qry.next()) {
            referencia = mes%12+1;
            if(referencia > 1){
               ano = Global.exercicio - 1;
            }
            else{
               ano = Global.exercicio;
            }
            total = 0;
            for (int i=0; i <=11; i++) {
               // Each month asks getArrecadadaDeducao for entries whose U code begins with this
               // row's key; for years before 2008, that method matches '97' whatever the key is.
               valor = getArrecadadaDeducao(qry.getString(1), referencia, ano, "U", 2);
               vl_trans = getArrecadada("172401", referencia, ano, "A", 6);
               vl_trans = vl_trans*-1;
               if(valor > vl_trans)
                   total += valor;
               else
                   total += valor;

               if (referencia > 11) {
                  ano++;
                  referencia = 0;
               }
               referencia++;
            }
            total_arrecada+=total;
         }

         // Gate for the compensation part. A's first six digits are fixed to 192210 and grouped
         // by, so at most one row comes back, and only for organs whose FUNCAO is F.
         sql = "SELECT SUM(FH.VL_ORCADA) "+
            "FROM CONTABIL_FICHA_RECEITA FH "+
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO "+
            "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA "+
            "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE "+
            "WHERE FH.ID_EXERCICIO = "+Global.exercicio+
            "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) = '192210'"+
            "\nAND fh.ID_ORGAO IN ("+condicao+") and O.FUNCAO = 'F'"+
            "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
         qry = acesso.newQuery(sql);
         valor = 0;
         referencia = mes;
         if(referencia > 1){
            ano = Global.exercicio - 1;
         }
         else{
            ano = Global.exercicio;
         }
         while (qry.next()) {
            referencia = mes%12+1;
            if(referencia > 1){
               ano = Global.exercicio - 1;
            }
            else{
               ano = Global.exercicio;
            }
            total = 0;
            for (int i=0; i <=11; i++) {
               // getSomaCompensacao filters on S rather than A and applies its own organ and
               // FUNCAO conditions, so it does not depend on this row's values.
               valor = getSomaCompensacao(referencia, ano);
               total += valor;
               if (referencia > 11) {
                  ano++;
                  referencia = 0;
               }
               referencia++;
               // Prints the running total after each month to standard output.
               System.out.println("redutor: "+i+" => "+Util.parseSqlToBrFloat(total));
            }
            // The twelve-month compensation total is subtracted from the revenue total.
            total_arrecada-=total;
         }

         // The three codes share the prefix 1210, and grouping by A's first four characters yields
         // at most one row, so the contribution total is subtracted at most once.
         sql = "SELECT SUM(FH.VL_ORCADA) "+
            "FROM CONTABIL_FICHA_RECEITA FH "+
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO "+
            "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA "+
            "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE "+
            "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE "+
            "WHERE FH.ID_EXERCICIO = "+Global.exercicio+
            "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')"+
            "\nAND fh.ID_ORGAO IN ("+condicao+") and O.FUNCAO = 'F'"+
            "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";
         qry = acesso.newQuery(sql);
         valor = 0;
         referencia = mes;
         if(referencia > 1){
            ano = Global.exercicio - 1;
         }
         else{
            ano = Global.exercicio;
         }
         while (qry.next()) {
            referencia = mes%12+1;
            if(referencia > 1){
               ano = Global.exercicio - 1;
            }
            else{
               ano = Global.exercicio;
            }
            total = 0;
            for (int i=0; i <=11; i++) {
               // Each month's value comes from getSomaContribuicao, which matches the same three
               // eight-digit codes on S.
               valor = getSomaContribuicao(referencia, ano);
               total += valor;
               if (referencia > 11) {
                  ano++;
                  referencia = 0;
               }
               referencia++;
               System.out.println("redutor: "+i+" => "+Util.parseSqlToBrFloat(total));
            }
            total_arrecada-=total;
       }
         // Autoboxed to Double. The value is 0 when no gate query returned a row, since every part
         // only adds to or subtracts from the initial 0.
         param.put("a0",total_arrecada);
    }

   /**
    * Sums REO and ROA entries in one calendar month of one year whose S code starts with one of
    * three eight-digit codes. It covers organs in condicao with FUNCAO F and leaves out U codes
    * starting with 95 or 97.
    */
   private double getSomaContribuicao(int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')";
      where_sql+= "\nAND EXTRACT(MONTH FROM L.DATA) = "+mes;

      String sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = "+ano+where_sql+
            "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"+
            "\nAND fh.ID_ORGAO IN ("+condicao+")";
      // SUM without GROUP BY returns one row even when nothing matches; the value read for a NULL
      // sum comes from the query wrapper's getDouble.
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

   /**
    * Same as getSomaContribuicao, but matches S codes whose first six digits are 192210.
    */
   private double getSomaCompensacao(int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";
      where_sql+= "\nAND EXTRACT(MONTH FROM L.DATA) = "+mes;

      String sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = "+ano+where_sql+
            "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"+
            "\nAND fh.ID_ORGAO IN ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

    /**
     * Sums REO and ROA entries of one month and year whose alias code, cut to quant characters,
     * equals id. It excludes U codes that begin with 92, instead of the 95 and 97 excluded
     * elsewhere. Example: with ano 2007, alias U and quant 2, it filters on '97' even when id is
     * '95'; from 2008 on, it filters on id.
     */
    public double getArrecadadaDeducao(String id, int mes, int ano, String alias, int quant) {
      String where_sql = "";

      if (ano < 2008)
         where_sql+= "\nAND SUBSTRING("+alias+".ID_RECEITA FROM 1 FOR "+quant+") = '97'";
      else
         where_sql+= "\nAND SUBSTRING("+alias+".ID_RECEITA FROM 1 FOR "+quant+") = "+Util.quotarStr(id);
      // EXTRACT(MONTH ...) matches only the calendar month; the year is fixed through
      // FH.ID_EXERCICIO.
      where_sql+= "\nAND EXTRACT(MONTH FROM L.DATA) = "+mes;

      String sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+ano+where_sql+
            "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"+
            "\nAND fh.ID_ORGAO IN ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

   /**
    * Sets a2 to the credit-minus-debit balance of three lists of plan prefixes (3, 5 and 9
    * digits), taken as the opening balance plus months 1 to mes. Sets a3 to the debit-minus-credit
    * balance of prefix 19957 over the same span.
    */
   private void getDivida(Map param) {
      // Each id argument is already a quoted SQL list, and quant is the prefix length it is
      // compared against, so the code lengths and quant must agree: '221' with 3, five-digit codes
      // with 5, nine-digit codes with 9.
      double vl_divida = total_Anterior("'221'", 3, "C");
      vl_divida += total_Anterior("'22210','22220', '22231', '21230', '22236', '22239', '22241', '22242', '22244', '22247'",5, "C");
      vl_divida += total_Anterior("'222320000', '222350000', '222490000', '212170200'",9,"C");

      double vl_atual = total_Bimestre_Atual("'221'", 3, "C");
      vl_atual+= total_Bimestre_Atual("'22210','22220', '22231', '21230', '22236', '22239', '22241', '22242', '22244', '22247'",5, "C");
      vl_atual+= total_Bimestre_Atual("'222320000', '222350000', '222490000', '212170200'",9,"C");

      // Opening balance plus the movement of months 1 to mes.
      param.put("a2",vl_divida+vl_atual);

      double vl_garantia = total_Anterior("'19957'",5,"D");
      double vl_garantia_atual = total_Bimestre_Atual("'19957'",5,"D");
      param.put("a3",vl_garantia+vl_garantia_atual);
  }

    /**
     * Sums REO and ROA entries for one calendar month of year ano, for organs in condicao. An
     * entry counts when the first quant characters of the chosen alias's code equal id and its U
     * code does not begin with 95 or 97. alias must be one of the joined letters D, S, A, R, F, U
     * or C, because it is pasted into the SQL as is.
     */
    private double getArrecadada(String id, int mes, int ano, String alias, int quant) {
      String where_sql = "";
      where_sql+= "\nAND SUBSTRING("+alias+".ID_RECEITA FROM 1 FOR "+quant+") = "+Util.quotarStr(id);
      where_sql+= "\nAND EXTRACT(MONTH FROM L.DATA) = "+mes;

      String sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
            "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+ano+where_sql+
            "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"+
            "\nand fh.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

    /**
     * Sets a4 to the year-to-date sum, up to month mes, of entries whose D code starts with 211 or
     * 212 and whose application code starts with 07. Sets a5 to the credit-minus-debit of plan
     * prefix 21161 in month mes alone.
     */
    private void getOperacoes(Map param) {
      String where_sql = "";
      double total = 0;
      where_sql = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) = '211' and substring(fh.ID_APLICACAO from 1 for 2) = '07'";
      String sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+Global.exercicio+where_sql+
            "\nAND EXTRACT(MONTH FROM L.DATA) <= "+mes+
            "\nand l.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           total = qry.getDouble(1);
    
      // The second query repeats the first with prefix 212, and its sum is added to the 211 sum.
      where_sql = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) = '212' and substring(fh.ID_APLICACAO from 1 for 2) = '07'";
      sql = "SELECT SUM(L.VALOR)"+
            "\nFROM CONTABIL_LANCTO_RECEITA L"+
            "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
            "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
            "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
            "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+Global.exercicio+where_sql+
            "\nAND EXTRACT(MONTH FROM L.DATA) <= "+mes+
            "\nand l.ID_ORGAO in ("+condicao+")";
      qry = acesso.newQuery(sql);
       // a4 is written only here, so it holds both sums, and it is absent from the map if this
       // query returns no row.
       if(qry.next()){
           total+= qry.getDouble(1);
           param.put("a4",total);
       }


      // R.MES equals mes, so a5 is the movement of that single month, not an accumulated balance.
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '21161' ";
      where_sql+= "\nAND R.MES = "+mes;
      sql = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)"+
                  "\nFROM CONTABIL_RAZAO R"+
                  "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
                  "\nWHERE R.ID_EXERCICIO = "+Global.exercicio+where_sql+
                  "\nand r.ID_ORGAO in ("+condicao+")";
      qry = acesso.newQuery(sql);
      if(qry.next()){
         param.put("a5",qry.getDouble(1));
      }

    }

    /**
     * Returns the balance over months 1 to mes of the current exercise for plan codes whose first
     * quant characters are in id. It uses debit minus credit for natureza D and credit minus debit
     * for any other value. A NULL sum reads as 0 through JDBC getDouble, and an SQLException is
     * printed and also gives 0.
     */
    private double total_Bimestre_Atual(String id, int quant, String natureza){
      ResultSet qry = null;
      String where_sql = "";
      String select = "";
      double out = 0;
    
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR "+quant+") IN ("+id+")";
      where_sql += "\nAND R.MES BETWEEN 1 AND "+mes;
      
      if (natureza.equals("D"))
          select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
      else
          select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
      
      try {
          String sql = select+
                       "\nFROM CONTABIL_RAZAO R"+
                       "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
                       "\nWHERE r.ID_ORGAO in ("+condicao+")"+
                       "\nAND R.ID_EXERCICIO = "+Global.exercicio+
                       "\n"+where_sql;

          qry = acesso.novaTransacao().createEddyStatement().
                       executeQuery(sql);
          // The aggregate yields one row, so next() is called without a check; the statement is
          // closed after the value is read.
          qry.next();
          double vl_inicial = qry.getDouble(1);
          qry.getStatement().close();
          out = vl_inicial;
      }
      catch(SQLException ex){
         ex.printStackTrace();
      }
      return out;
   }

    /**
     * Same balance as total_Bimestre_Atual, but only for MES = 0 of the current exercise;
     * getDivida adds this value to the months 1 to mes movement.
     */
    private double total_Anterior(String id, int quant, String natureza){
      ResultSet qry = null;
      String select = "";
      double out = 0;
      
      if (natureza.equals("D"))
          select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
      else
          select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
      
      try {
          String sql = select+
          "\nFROM CONTABIL_RAZAO R"+
          "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
          "\nWHERE r.ID_ORGAO in ("+condicao+")"+
          "\nAND R.MES = 0 AND R.ID_EXERCICIO = "+Global.exercicio+
          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR "+quant+") IN ("+id+")";
             
         qry = acesso.novaTransacao().createEddyStatement().
               executeQuery(sql);
         qry.next();
         double vl_inicial = qry.getDouble(1);
         qry.getStatement().close();
         out = vl_inicial;
      }
      catch(SQLException ex){
         ex.printStackTrace();
      }
      return out;
  }

/////////////////////////////GetDespesasPessoal////////////////////////////////////////////
  public void getDespesaPessoal(Map param){
        // a1 adds three twelve-month expense blocks and subtracts a fourth block of deductions,
        // all read from CONTABIL_RAZAO for organs in condicao. Each block recomputes referencia
        // and ano from mes, so all four cover the same twelve months.
        double total_arrecada = 0;
        double valor = 0;
        double valor1 = 0;
        double valor2 = 0;
        double total = 0;
        int referencia = mes;
                // mes % 12 + 1 is the month after mes, wrapping 12 to 1. For mes = 12 the start
                // year is the current one; otherwise it is the previous one.
                referencia = mes%12+1;
     int ano = 0;
        if(referencia > 1){
            ano = Global.exercicio - 1;
        }
        else{
            ano = Global.exercicio;
        }
        // Seven-digit plan prefixes summed by getTotal as debit minus credit; getTotalVenctos and
        // getTotalOutros add their own prefixes in the same monthly step.
        String cc = "'3319007', '3319009', '3319013', '3319107', '3319109', '3319113','3319001', '3319003', '3339001', '3339003',"+
        "'3319005', '3339005', '3319092', '3319091', '3319094'";
        for (int i=0; i <=11; i++) {//Soma os doze meses encerrados no mês de referência
            valor = getTotal(cc, referencia, ano);
            valor1 = getTotalVenctos(referencia, ano);
            valor2 = getTotalOutros(referencia, ano);

            total += valor1+valor2+valor;
            if (referencia > 11) {
                ano++;
                referencia = 0;
            }
            referencia++;
        }
        total_arrecada+=total;

        valor = 0;
        valor1 = 0;
        valor2 = 0;
        total = 0;
        referencia = mes%12+1;
        if(referencia > 1){
            ano = Global.exercicio - 1;
        }
        else{
            ano = Global.exercicio;
        }
        // Two seven-digit prefixes summed through getTotalContratacao.
        cc = "'3319004', '3319034'";
        for (int i=0; i <=11; i++) {//Soma os doze meses encerrados no mês de referência
            valor = getTotalContratacao(cc, referencia, ano);
            total += valor;
            if (referencia > 11) {
                ano++;
                referencia = 0;
            }
            referencia++;
        }
        total_arrecada+=total;

        valor = 0;
        valor1 = 0;
        valor2 = 0;
        total = 0;
        referencia = mes%12+1;
        if(referencia > 1){
            ano = Global.exercicio - 1;
        }
        else{
            ano = Global.exercicio;
        }
        // Nine-digit code. getTotalVenctos excludes the plan with exactly this id, so that plan is
        // counted here.
        cc = "'331901160'";
        for (int i=0; i <=11; i++) {//Soma os doze meses encerrados no mês de referência
            valor = getTotalSub(cc, referencia, ano);
            total += valor;
            if (referencia > 11) {
                ano++;
                referencia = 0;
            }
            referencia++;
         }
         total_arrecada+=total;

         valor = 0;
         valor1 = 0;
         valor2 = 0;
         total = 0;
         double valor3 = 0;
         double valor4 = 0;
         referencia = mes%12+1;
         if(referencia > 1){
            ano = Global.exercicio - 1;
         }
         else{
            ano = Global.exercicio;
         }
         // Monthly deductions: three revenue-side sums read as credit minus debit and two
         // expense-side sums read as debit minus credit. All of them are subtracted from the total
         // after the loop.
         for (int i=0; i <=11; i++) {//Soma os doze meses encerrados no mês de referência
            valor = getTotalReceita("'4121099', '4721099', '4111099', '4711099', '4211099', '4811099', '4131099', '4731099', '4791099', '4891099', '4291099', '4191099'"
              , referencia, ano);
            valor1 = getTotalReceita1("'421099', '481099'", referencia, ano);
            valor2 = getTotalReceita("'4192210'", referencia, ano);
            valor3 = getTotalSub("'331909415', '331909416', '331901311', '331911340', '331901353', '331911303'", referencia, ano);
            valor4 = getTotalSub1("'3319092', '3319091'", referencia, ano);
            total += valor+valor1+valor2+valor3+valor4;

            if (referencia > 11) {
                ano++;
                referencia = 0;
            }
            referencia++;
       }
       total_arrecada-=total;
       param.put("a1",total_arrecada);
   }

    /**
     * Debit minus credit in CONTABIL_RAZAO for one month of one year, over plan codes whose first
     * seven characters are in id. id must be a ready SQL list of quoted codes.
     */
    public double getTotalContratacao(String id, int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ("+id+")";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

 /**
  * Same query as getTotalContratacao: debit minus credit of the seven-character prefixes in id for
  * month mes of year ano.
  */
 private double getTotal(String id, int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ("+id+")";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

  /**
   * Variant that compares the first nine characters of the plan code, so id must hold
   * nine-character codes.
   */
  public double getTotalSub(String id, int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ("+id+")";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

  /**
   * Seven-character variant with the same SQL as getTotal.
   */
  public double getTotalSub1(String id, int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ("+id+")";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

 /**
  * Debit minus credit for month mes of year ano over codes starting with 3319011 or 331901699. The
  * OR is wrapped in parentheses, so the month and organ filters apply to both branches. The plan
  * whose full id is 331901160 is left out, even though it starts with 3319011; longer ids with
  * that prefix still count.
  */
 public double getTotalVenctos(int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) =  '3319011'"+
          "\n or substring(P.ID_PLANO from 1 for 9) = '331901699')";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nAND P.ID_PLANO NOT IN ('331901160')"+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }

   /**
    * Credit minus debit, the opposite sign to the expense helpers, for the seven-character plan
    * prefixes in id in one month of one year.
    */
   public double getTotalReceita(String id, int mes, int ano) {
       String where_sql = "";
       where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ("+id+")";
       where_sql+= "\nAND R.MES = "+mes;

       String sql = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)"+
             "\nFROM CONTABIL_RAZAO R"+
             "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
             "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
             "\nand r.ID_ORGAO in ("+condicao+")";
       EddyDataSource.Query  qry = acesso.newQuery(sql);
        if(qry.next())
            return qry.getDouble(1);
        else
            return 0;
    }

   /**
    * Same as getTotalReceita, but matches six-character prefixes.
    */
   public double getTotalReceita1(String id, int mes, int ano) {
       String where_sql = "";
       where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 6) IN ("+id+")";
       where_sql+= "\nAND R.MES = "+mes;

       String sql = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)"+
             "\nFROM CONTABIL_RAZAO R"+
             "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
             "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
             "\nand r.ID_ORGAO in ("+condicao+")";
       EddyDataSource.Query  qry = acesso.newQuery(sql);
        if(qry.next())
            return qry.getDouble(1);
        else
            return 0;
    }

  /**
   * The two prefix tests are joined by AND, so a plan must pass both. A plan starting with
   * 333904712 passes, since its first seven characters, 3339047, are in the first list. A plan
   * starting with 333200101 fails the first test, because 3332001 is not in that list.
   */
  public double getTotalOutros(int mes, int ano) {
      String where_sql = "";
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('3319016', '3319067', '3319096', '3339046', '3339047')";
      where_sql+= "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) IN ('333904712', '333200101', '333200301')";
      where_sql+= "\nAND R.MES = "+mes;

      String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)"+
            "\nFROM CONTABIL_RAZAO R"+
            "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"+
            "\nWHERE R.ID_EXERCICIO = "+ano+where_sql+
            "\nand r.ID_ORGAO in ("+condicao+")";
      EddyDataSource.Query  qry = acesso.newQuery(sql);
       if(qry.next())
           return qry.getDouble(1);
       else
           return 0;
   }


}
