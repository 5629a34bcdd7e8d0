/*
 * Builds a balance annex report from chart-of-accounts rows and either shows it in a viewer or
 * prints it. The constructor opens a progress dialog. exibirRelatorio then calls getRelatorio to
 * build the row list, reads organization and signature data into the report parameters, fills the
 * compiled report from the classpath and views or prints it, disposing the dialog at the end. The
 * where string given at construction is spliced into the organization IN clauses in
 * exibirRelatorio and the three sum methods, so they all share that filter. getAnterior,
 * getCancelado and getInscricao sum ledger amounts for one account, while the rows from
 * getRelatorio carry zeros in their amount keys.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptAnexoXIII_A {

    private Acesso acesso;
    /**
     * Shown by the constructor and disposed in the finally of exibirRelatorio, so it stays open
     * while the rows are gathered and the report is filled.
     */
    private DlgProgresso progress;
    /**
     * Raw SQL fragment placed inside IN (...) with no quoting or checks, so it must already be a
     * comma-separated list of organization id literals.
     */
    private String where;
    /**
     * When true the filled report opens in a viewer; when false it goes straight to the default
     * printer with no print dialog.
     */
    private Boolean ver_tela = true;

    public RptAnexoXIII_A(Dialog dlg, Acesso a, Boolean visualizar, String where) {
        acesso = a;
        ver_tela = visualizar;
        this.where = where;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Painting right after setVisible makes the label appear before the caller starts the long
        // work on the same thread.
        progress.update(progress.getGraphics());
    }

    /**
     * Builds a new set on each call with the level-6 account codes that getRelatorio lets through
     * under a level-3 parent. A level-6 code missing from this set is left out of the report even
     * when it exists in the chart.
     */
    public static Set<String> getContas() {
        Set<String> contas = new HashSet();
        
        contas.add("112110101");
        contas.add("112110102");
        contas.add("112160400");
        contas.add("112160800");
        contas.add("112161200");
        contas.add("112180000");
        contas.add("112190100");
        contas.add("112190200");
        contas.add("112190300");
        contas.add("112190400");
        contas.add("112190500");
        contas.add("112190600");
        contas.add("112190700");
        contas.add("112190800");
        contas.add("112191000");
        contas.add("112610000");
        contas.add("112900000");
        contas.add("114110600");
        contas.add("112151000");
        contas.add("112151100");
        contas.add("122151500");
        contas.add("212110100");
        contas.add("212110200");
        contas.add("212110300");
        contas.add("212110400");
        contas.add("212120101");
        contas.add("212120102");
        contas.add("212120200");
        contas.add("212120300");
        contas.add("212130100");
        contas.add("212130200");
        contas.add("212130300");
        contas.add("212130400");
        contas.add("212130500");
        contas.add("212130600");
        
        return contas;
    }
    
    /**
     * Failures reading organization data only print a message and leave those parameters null.
     * Failures filling, viewing or printing show an error dialog. An exception from getRelatorio
     * or the signature query leaves the method, but the outer finally still disposes the progress
     * dialog.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        
        try {
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Header data comes from the logged-in organization in Global.Orgao, not from the
        // organizations in where; column 2 holds the coat of arms as raw image bytes.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);

            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();

        // Without image bytes the icon stays empty and the logo key is never put, so the report
        // gets no logo.
        if (brasao_bytes != null) {
            brasao.setImage(java.awt.Toolkit.getDefaultToolkit().createImage(
                    brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

        // Builds one newline-terminated line per selected organization, in id order, with the id
        // formatted by the ##.##.## mask and then the name.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+where+") order by 1";
        qry = acesso.newQuery(sql);
        String nome_orgao = "";
        try {
            while (qry.next()) {

                nome_orgao += Util.mascarar("##.##.##", qry.getString(1));
                nome_orgao += " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("nome_orgao", nome_orgao);
        
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        // setor is never assigned above, so the report receives null here.
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        // Unlike the organization queries, this read has no catch of its own; any exception from
        // it leaves exibirRelatorio through the outer finally.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;

        try {

            // The compiled report is loaded from the classpath, and the inner finally closes the
            // stream whether or not filling succeeds.
            InputStream input = this.getClass().getResourceAsStream("/rpt/bal_anexoXIII_A.jasper");

            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            // The viewer is built with exit-on-close off, so closing it does not end the
            // application. The progress dialog is hidden early only on the print path, and the
            // outer finally disposes it on both paths.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        } finally {
            progress.dispose();
        }
    }

    /**
     * Returns maps with keys id, nome, debito, credito, receita and despesa, all amounts set to
     * integer zero. Each level-3 parent is followed directly by its selected level-6 children, so
     * list order carries the grouping. Any SQL or read error is rethrown as an unchecked
     * RuntimeException.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        Set<String> contas = getContas();

        // Follows three parent links up from every account whose code starts with 112 or 212, so
        // p4 is the ancestor three levels above each one. DISTINCT drops repeats from shared
        // ancestors, and ordering by code keeps the parents sorted.
        String sql = "select distinct p4.ID_PLANO, p4.NOME, p4.nivel\n"
                + "from CONTABIL_PLANO_CONTA p1\n"
                + "join CONTABIL_PLANO_CONTA p2 on p2.ID_REGPLANO = p1.ID_PARENTE\n"
                + "join CONTABIL_PLANO_CONTA p3 on p3.ID_REGPLANO = p2.ID_PARENTE\n"
                + "join CONTABIL_PLANO_CONTA p4 on p4.ID_REGPLANO = p3.ID_PARENTE\n"
                + "where substring(p1.ID_PLANO from 1 for 3) in ('112', '212')\n"
                + "order by p4.ID_PLANO";
        try {
            ResultSet rs = acesso.novaTransacao().createEddyStatement().executeQuery(sql);

            while (rs.next()) {
                Map tab = new HashMap();
                tab.put("id", rs.getString(1));
                tab.put("nome", rs.getString(2));
                tab.put("debito", 0);
                tab.put("credito", 0);
                tab.put("receita", 0);
                tab.put("despesa", 0);
                
                lista.add(tab);
                
                // contas de nível 3 listam as subcontas de nível 6 presentes em getContas()
                if (rs.getInt(3) == 3){
                    // Children are matched by the first four characters of the parent code, not by
                    // parent links; a parent starting with 1121 matches level-6 codes such as
                    // 112110101 or 112190100. A parent code shorter than four characters makes
                    // subSequence throw.
                    String sql_detalhe = "select distinct p1.ID_PLANO, p1.NOME, p1.nivel\n"
                            + "from CONTABIL_PLANO_CONTA p1\n"
                            + "where substring(p1.ID_PLANO from 1 for 4) = " + Util.quotarStr(rs.getString(1).subSequence(0, 4)) + "\n"
                            + "and nivel = 6"
                            + "\norder by p1.ID_PLANO";
                            
                    // Each query gets a new transaction from acesso, and its statement is closed
                    // only after all its rows have been read.
                    ResultSet rs_detail = acesso.novaTransacao().createEddyStatement().executeQuery(sql_detalhe);
                    while (rs_detail.next()) {
                        
                        // Only codes in getContas are kept, so other level-6 accounts sharing the
                        // prefix are skipped.
                        if (contas.contains(rs_detail.getString(1))){
                            Map tabDetail = new HashMap();
                            tabDetail.put("id", rs_detail.getString(1));
                            tabDetail.put("nome", rs_detail.getString(2));
                            tabDetail.put("debito", 0);
                            tabDetail.put("credito", 0);
                            tabDetail.put("receita", 0);
                            tabDetail.put("despesa", 0);
                            
                            lista.add(tabDetail);
                        }
                    }
                    rs_detail.getStatement().close();
                }

            }

            rs.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return lista;
    }

    /**
     * Sums credits posted in month 0 of the current exercise for the filtered organizations. The
     * account must both equal id and start with 222, so an id not starting with 222 matches no
     * rows and the SUM is null before Util.extrairDouble reads it.
     */
    public double getAnterior(String id) {
        String sql = "select SUM(R.VL_CREDITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " and R.ID_ORGAO in (" + where + ")"
                + "\nand substring(P.ID_PLANO from 1 for 3) in ('222')"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        // An aggregate without GROUP BY always yields exactly one row, so index 0 exists even when
        // nothing matches.
        Object lin[] = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums CONTABIL_VARIACAO values for the account over the whole exercise, with no month filter,
     * using the same 222 prefix and organization filter as getAnterior.
     */
    public double getCancelado(String id) {
        String sql = "SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V \n"
            + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = V.ID_REGPLANO\n"
            + "where V.ID_EXERCICIO = " + Global.exercicio + " AND V.ID_ORGAO in (" + where + ")"
            + "\nand substring(P.ID_PLANO from 1 for 3) in ('222')"
            + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object lin[] = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns two sums over months after 0, each from its own query with the same filters: index 0
     * holds credits and index 1 holds debits.
     */
    public double[] getInscricao(String id) {
        double out[] = new double[2];
        String sql = "select SUM(R.VL_CREDITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.MES > 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")"
                + "\nand substring(P.ID_PLANO from 1 for 3) in ('222')"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object lin[] = (Object[]) qry.get(0);
        out[0] = Util.extrairDouble(lin[0]);


        sql = "select SUM(R.VL_DEBITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.MES > 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")"
                + "\nand substring(P.ID_PLANO from 1 for 3) in ('222')"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        out[1] = Util.extrairDouble(lin[0]);

        return out;
    }

    /**
     * Bean with a name and five numeric values behind plain getters and setters. As a non-static
     * inner class, it can only be created through an enclosing RptAnexoXIII_A instance.
     */
    public class Tabela {

        private String nome;
        private double val1;
        private double val2;
        private double val3;
        private double val4;
        private double val5;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public double getVal1() {
            return val1;
        }

        public void setVal1(double val1) {
            this.val1 = val1;
        }

        public double getVal2() {
            return val2;
        }

        public void setVal2(double val2) {
            this.val2 = val2;
        }

        public double getVal3() {
            return val3;
        }

        public void setVal3(double val3) {
            this.val3 = val3;
        }

        public double getVal4() {
            return val4;
        }

        public void setVal4(double val4) {
            this.val4 = val4;
        }

        public double getVal5() {
            return val5;
        }

        public void setVal5(double val5) {
            this.val5 = val5;
        }
    }
}
