/*
 * Builds a daily revenue bulletin for the current Global.Orgao.id and exercise on the date in
 * data, then shows it in a viewer or sends it to the printer. The constructor opens a progress
 * dialog that getRelatorio advances and exibirRelatorio closes. exibirRelatorio first builds the
 * rows through getRelatorio, then reads the CONTABIL_ORGAO header, the three signatures of the
 * exercise and the cash number for the date, and fills the compiled Jasper template. Each row
 * comes from one union query, completed with totals from getReceita or getReceitaExtra and held in
 * a Tabela bean.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBoletimReceita {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * When true the filled report opens in a JasperViewer; when false it goes straight to the
     * default printer with no print dialog.
     */
    private boolean ver_tela = true;
    /**
     * Date text as entered; every SQL date literal is rebuilt from it through Util.extrairDate and
     * Util.parseSqlDate, and it also appears verbatim in the subtitle.
     */
    private String data = "";

    public RptBoletimReceita(Acesso a, boolean visualizar, String data, JDialog pai) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.data = data;
        // The dialog is shown here, before any query runs, and is only disposed at the end of
        // exibirRelatorio; update(getGraphics()) forces it to paint at once.
        progress = new DlgProgresso(pai, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio()
    {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        // Rows are built before the header queries, so the progress bar tracks the per-row work.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        
        try {
            // If the organ row is missing, the reads below throw; the catch only logs it, so
            // orgao, estado and the logo stay null and the report is still filled.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. "+e);
        } finally {
            // Closing the statement in finally releases it whether or not the reads succeeded.
            try { qry.getStatement().close(); } catch (Exception e) { }
        }
        
        ImageIcon brasao = new ImageIcon();
        // Without a stored coat of arms the icon stays empty, so the logo parameter is passed as
        // null.
        if (brasao_bytes != null){
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        // Signature names and roles are read from the first EXERCICIO row for Global.exercicio.
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        
        
        // The cash record for the report date supplies the title, formatted with the mask "0000";
        // the title stays empty when there is no such record.
        sql = "SELECT ID_CAIXA FROM CONTABIL_CAIXA WHERE DATA = "+Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd())+" AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry_cx = acesso.newQuery(sql);
        String titulo = "";
        if (qry_cx.next()) {
            titulo = Util.formatar("0000", qry_cx.getInt("ID_CAIXA"));
        }
        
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
        parametros.put("subtitulo", "DATA: "+data);
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        
        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // The template is loaded from the classpath. Any failure while filling, viewing or
            // printing is caught below and reported in a message box.
            input = this.getClass().getResourceAsStream("/rpt/boletimreceita.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing so it does not sit over the print job; the
                // viewer path leaves it until the dispose below.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }   
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        } finally {
            try { input.close(); } catch (Exception e) { }
        }
        // This runs after either path and after a caught failure, because the catch does not
        // rethrow.
        progress.dispose();
    }
    
    /**
     * Only fichas with a launch on the report date appear. The first branch (TIPO '1') sums
     * REO/ROA launches per budget ficha. The second (TIPO '2') sums REE/REA launches per extra
     * ficha, placing ID_EXTRA in the ID_FICHA column and NULL in ID_RECEITA. ORDER BY 1, 2 puts
     * every budget row before every extra row, each group by ficha number.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "SELECT '1' AS TIPO, FH.ID_FICHA, D.ID_RECEITA, D.NOME, SUM(L.VALOR) AS ARRECADADA\n" +
        "FROM CONTABIL_LANCTO_RECEITA L\n" +
        "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
        "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
        "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+Global.exercicio+"\n" +
        "AND FH.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND L.DATA = "+ Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd())+"\n"+
        "GROUP BY FH.ID_FICHA, D.ID_RECEITA, D.NOME" +
        "\nUNION" +
        "\nSELECT '2', FH.ID_EXTRA, NULL, FH.NOME, SUM(L.VALOR) AS ARRECADADA" +
        "\nFROM CONTABIL_LANCTO_RECEITA L" +
        "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = L.ID_EXTRA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.TIPO_FICHA = L.TIPO_FICHA" +
        "\nWHERE L.TIPO IN ('REE', 'REA') AND FH.ID_EXERCICIO = "+Global.exercicio +
        "\nAND FH.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND L.DATA = "+ Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd())+ 
        "\nGROUP BY FH.ID_EXTRA, FH.NOME" +
        "\nORDER BY 1, 2";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The bar's maximum is the row count; i reaches count minus one on the last row.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i);
            i++;

            Tabela tab = new Tabela();
            tab.setFicha(qry.getInt("ID_FICHA"));
            // The label is ID_RECEITA put through the mask "####.##.##" and followed by NOME.
            tab.setNome(Util.mascarar("####.##.##", qry.getString("ID_RECEITA")) + " " + qry.getString("NOME"));

            // ORCADO
            sql = "select sum(VL_ORCADA) from CONTABIL_FICHA_RECEITA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio + " and ID_FICHA = " + tab.getFicha();
            // This budget sum runs for every row, but the next line keeps it only for TIPO '1'.
            EddyDataSource.Query qry2 = acesso.newQuery(sql);
            qry2.next();
            // Only budget fichas (TIPO "1") have a budgeted amount; an extra ficha has none.
            tab.setOrcada(qry.getString("TIPO").equals("1") ? qry2.getDouble(1) : 0);

            // OBTER RECEITA
            double vl_acumulado = 0, vl_dia = 0;
            // Tipo 1 asks for the total on the report date; tipo 2 asks for the total up to and
            // including that date.
            if (qry.getString("TIPO").equals("1")) {
                vl_dia = getReceita(qry.getInt("ID_FICHA"), 1);
                vl_acumulado = getReceita(qry.getInt("ID_FICHA"), 2);
            } else {
                vl_dia = getReceitaExtra(qry.getInt("ID_FICHA"), 1);
                vl_acumulado = getReceitaExtra(qry.getInt("ID_FICHA"), 2);
            }
            tab.setAcumulado(vl_acumulado);
            tab.setDia(vl_dia);
            // Example: orcada 1000 and acumulado 250 give saldo -750; extra rows have orcada 0, so
            // their saldo equals acumulado.
            tab.setSaldo(vl_acumulado - tab.getOrcada());
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums REO/ROA launches of one budget ficha for the current organ and exercise, either on the
     * exact date (tipo 1) or on any date up to it (any other tipo). SUM with no matching rows
     * still returns one row holding NULL, so get(0) exists; that cell is converted by
     * Util.extrairDouble.
     */
    public double getReceita(int id_ficha, int tipo) {
        String where = "";
        if (tipo == 1) {
            where = " AND DATA = " + Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd());
        } else {
            where = " AND DATA <= " + Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO IN ('REO', 'ROA') AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = "
                + Global.exercicio
                + " AND ID_FICHA = "
                + id_ficha
                + where;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same scheme for extra launches, limited to TIPO_FICHA 'E' and types REE/REA and matched on
     * ID_EXTRA rather than ID_FICHA; the id_ficha argument receives the ID_EXTRA value from
     * getRelatorio's second branch.
     */
    public double getReceitaExtra(int id_ficha, int tipo) {
        String where = "";
        if (tipo == 1) {
            where = " AND DATA = " + Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd());
        } else {
            where = " AND DATA <= " + Util.parseSqlDate(Util.extrairDate(data, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO_FICHA = 'E' AND TIPO IN ('REE', 'REA') AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = "
                + Global.exercicio
                + " AND ID_EXTRA = "
                + id_ficha
                + where;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * One report line. JRBeanCollectionDataSource reads the fields through these getters by
     * property name, so renaming a getter breaks the matching template field.
     */
    public class Tabela {

        private int ficha;
        private String nome;
        /**
         * Sum of VL_ORCADA for budget fichas; 0 for extra fichas.
         */
        private double orcada;
        private double dia;
        private double acumulado;
        /**
         * Accumulated revenue minus orcada, set in getRelatorio.
         */
        private double saldo;

        public int getFicha() {
            return ficha;
        }

        public void setFicha(int ficha) {
            this.ficha = ficha;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public double getOrcada() {
            return orcada;
        }

        public void setOrcada(double orcada) {
            this.orcada = orcada;
        }

        public double getDia() {
            return dia;
        }

        public void setDia(double dia) {
            this.dia = dia;
        }

        public double getAcumulado() {
            return acumulado;
        }

        public void setAcumulado(double acumulado) {
            this.acumulado = acumulado;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }
    }
}
