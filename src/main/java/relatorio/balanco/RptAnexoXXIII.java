/*
 * Builds a table of summed CONTABIL_EMPENHO values per expense subelement for the current exercise
 * and the organs in the caller's where fragment, then fills the bal_anexoxxiii Jasper template
 * with it. The constructor shows a progress dialog. exibirRelatorio then calls getRelatorio, which
 * lists the subelements and calls getEmpenhado twice per row, and adds the organ header and the
 * exercise signatures as parameters. getRelatorio advances the shared progress dialog, and
 * exibirRelatorio hides or disposes it.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptAnexoXXIII {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL text placed inside IN ( ... ) in both data queries, so it must be a comma-separated list
     * of organ ids; only the header lookup uses Global.Orgao.id instead.
     */
    private String where;
    private Boolean ver_tela = true;

    public RptAnexoXXIII(Dialog dlg, Acesso acesso, Boolean visualizar, String where) {
        this.acesso = acesso;
        ver_tela = visualizar;
        this.where = where;

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Painting now makes the label visible before the blocking queries start on the same
        // thread.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // A missing row or read error is only logged; orgao, cidade, estado and the crest
            // bytes stay null and the report is still filled.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        // logo is only set when a crest exists, so without one the template receives no value at
        // all.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 "
                + "FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        // This read is outside any try, so its exceptions propagate to the caller of
        // exibirRelatorio.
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
            InputStream input = getClass().getResourceAsStream("/rpt/bal_anexoxxiii.jasper");
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden first; false makes JasperPrintManager print without showing
                // a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        progress.dispose();
    }

    /**
     * Returns one Tabela per distinct subelement that has an 'EMO' row in the current exercise and
     * listed organs, ordered by parent element code, then subelement code. The parent comes from
     * joining CONTABIL_DESPESA to itself through ID_PARENTE.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, EL.ID_DESPESA, EL.NOME \nFROM CONTABIL_EMPENHO E"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE"
                + "\nWHERE E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA = 'EMO' "
                + "\nORDER BY EL.ID_DESPESA, D.ID_DESPESA";
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        // With n rows the bar runs 0 to n - 1; an empty result sets -1 and the loop never runs.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            
            // Columns 3 and 4 hold the parent element code and name, 0 and 1 the subelement's, and
            // 2 the ID_REGDESPESA used for the sums.
            tab.setElemento(Util.mascarar("#.#.##.##", Util.extrairStr(itm[3])) + " " + Util.extrairStr(itm[4]));
            // Before 2013 the subelement code takes a five-group mask; from 2013 a sixth,
            // three-digit group is added.
            if (Global.exercicio < 2013) {
                tab.setSubelemento(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            } else {
                tab.setSubelemento(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            }
            // The two filters are complementary, so val3 is the subelement's full total; for
            // example 700 and 300 give 1000. The sums also count 'EOA' rows, while the listing
            // only required 'EMO'.
            double val1 = this.getEmpenhado(Util.extrairStr(itm[2]), true);
            double val2 = this.getEmpenhado(Util.extrairStr(itm[2]), false);
            tab.setVal1(val1);
            tab.setVal2(val2);
            tab.setVal3(val1 + val2);
            lista.add(tab);
        }

        return lista;
    }

    /**
     * Sums VALOR of 'EMO' and 'EOA' rows for one subelement in the current exercise and listed
     * organs. licitado true keeps rows whose ID_MODALIDADE is set and not 5 or 9; false keeps 5, 9
     * or null, so each row falls in exactly one call.
     */
    public double getEmpenhado(String id_despesa, boolean licitado) {
        String condicao = "";
        if (licitado) {
            condicao = " AND ID_MODALIDADE not in (5,9) AND ID_MODALIDADE IS NOT NULL";
        } else {
            condicao = " AND (ID_MODALIDADE in (5,9) OR ID_MODALIDADE IS NULL)";
        }
        String sql = "SELECT SUM(E.VALOR)\nFROM CONTABIL_EMPENHO E"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nWHERE E.ID_EXERCICIO = " + Global.exercicio + "\nAND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                + "\nAND D.ID_REGDESPESA = " + id_despesa
                + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        // SUM without GROUP BY returns one row even when nothing matches, so row 0 exists; its
        // null is handed to Util.extrairDouble as is.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Bean read by the template through its getters: the two code-plus-name labels, the two
     * filtered sums and their total.
     */
    public class Tabela {

        private String elemento;
        private String subelemento;
        private double val1;
        private double val2;
        private double val3;

        public String getElemento() {
            return elemento;
        }

        public void setElemento(String elemento) {
            this.elemento = elemento;
        }

        public String getSubelemento() {
            return subelemento;
        }

        public void setSubelemento(String subelemento) {
            this.subelemento = subelemento;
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
    }
}
