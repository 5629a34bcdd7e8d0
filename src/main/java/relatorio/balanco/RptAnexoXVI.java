/*
 * Builds a JasperReports listing of ledger accounts for the current exercício and a chosen set of
 * órgãos, then opens it in a viewer or sends it to the printer. getRelatorio runs one grouped
 * query over CONTABIL_RAZAO limited to a fixed list of nine-digit account prefixes. For each
 * account it calls getAnterior, getCancelado and getInscricao to fill a Tabela row with opening,
 * cancelled, inscribed, baixa and final amounts. exibirRelatorio loads header data, builds the
 * rows and fills the compiled report. The constructor shows a progress dialog, getRelatorio
 * advances it and exibirRelatorio disposes it, so one exibirRelatorio call is expected per
 * instance.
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

public class RptAnexoXVI {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Placed unchanged between the parentheses of the "IN (...)" clause in every query here, so
     * all figures and header lines cover the same órgãos; it must already be a valid
     * comma-separated id list.
     */
    private String where;
    /**
     * True opens the filled report in a viewer; false prints it straight away without a print
     * dialog.
     */
    private Boolean ver_tela = true;

    /**
     * Shows the progress dialog at once. Only the minimum is set here; the maximum is set in
     * getRelatorio once the number of accounts is known. The explicit update paints the label
     * before the long blocking queries start.
     */
    public RptAnexoXVI(Dialog dlg, Acesso a, Boolean visualizar, String where) {
        acesso = a;
        ver_tela = visualizar;
        this.where = where;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relat\u00f3rio...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        // Runs before any header query, so every per-account query and all progress updates happen
        // here first.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Reads only the first row for Global.Orgao.id. If there is no row or the read fails,
            // the error is printed and orgao, cidade, estado and brasao_bytes stay null, so those
            // parameters are passed as null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // The coat of arms is decoded only when bytes came back; otherwise the "logo" parameter is
        // never put in the map.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        // Gives text like "<user name> - <date>", with the date formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new Date());
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + where + ") order by 1";
        qry = acesso.newQuery(sql);
        String nome_orgao = "";
        try {
            while (qry.next()) {
                // Builds one line per selected órgão, ordered by id: the id formatted with the
                // "##.##.##" mask, then " - ", the name and a newline. A failure part way keeps
                // the lines already built.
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
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // The three signature names and their cargos come from the EXERCICIO row of the current
        // year and are passed as six separate parameters.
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
        InputStream input = null;
        try {
            // The compiled report is loaded from the classpath. JRBeanCollectionDataSource feeds
            // it the Tabela rows, reading each field through the getter of the same name.
            input = this.getClass().getResourceAsStream("/rpt/bal_anexoXVI.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument stops the application from exiting when the viewer window is
                // closed. The progress dialog stays visible in this path until the dispose below.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hidden before printing. The print path never shows a dialog, so the progress
                // window would otherwise stay on screen.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure to load, fill, view or print ends here with an error dialog. Execution
            // then still closes the stream and disposes the progress dialog.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relat\u00f3rio!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }
        // Runs on both the viewer and the print path, after the viewer has been opened or printing
        // has returned.
        progress.dispose();
    }

    /**
     * Returns one Tabela per account matched by the grouped query, in ID_PLANO order. When nothing
     * matches, it returns a single "NADA CONSTA" row.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        // Matches accounts by the first nine characters of ID_PLANO. The later per-account queries
        // compare the full ID_PLANO returned here for equality.
        String sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.ID_EXERCICIO = " + Global.exercicio + " and R.ID_ORGAO in (" + where + ")"
                + "\nand substring(P.ID_PLANO from 1 for 9) in ('221110100', "
                + "'221110201', '221110202', '221110203', '221110205', '221110206', '221210101', '221210102', '221210103', '221210104', '221310100', '221410101', '221410201', '221410300', '221419800', '221419900', '221420101', '221420201', '221429800', '221430101', '221430201', '221430300', '221439900', '221440000', '221450000',"
                + "'222110101', '222110102', '222110199', '222110200', '222130101', '222130103', '222130199', '222130200', '222140101', '222140103', '222140199', '222140200', '222150101', '222150103', '222150199', '222150200', '222210100', '222210200', '222310100', '222310200', '222310300', '222330100', '222330200', '222330300',"
                + "'222340100', '222340200', '222340300', '222350000', '222410100', '222510100', '222510200', '222530100', '222530200', '222540100', '222540200', '222550000', '222610100', '222610200', '222810000', '222830000', '222840000', '222850000', '222910000', '223110100', '223110200', '223110300', '223110301', '223110302',"
                + "'223110303', '223110304', '223210100', '223210200', '224110100', '224110200', '224110300', '224110400', '224110500', '224110600', '224119900', '224120000', '224130100', '224130200', '224130300', '224130400', '224130500', '224130600', '224139900', '224140000', '224150000', '224210100', '224210200', '224210300',"
                + "'224210400', '224219900', '224310100', '224310200', '224310300', '224310400', '224319900', '224320100', '224320200', '224320300', '224320400', '224329900', '227110100', '227110200', '227210101', '227210102', '227210103', '227210104', '227210105', '227210106', '227210107', '227210201', '227210202', '227210203',"
                + "'227210204', '227210205', '227210206', '227210301', '227210302', '227210303', '227210304', '227210305', '227210306', '227210401', '227210402', '227210403', '227210404', '227210405', '227210598', '227210601', '227210701', '227210702', '227210703', '227210704', '227210798', '227310000', '227410000', '227610000',"
                + "'227910000', '228110000', '228310100', '228210000', '228310200', '228410000', '228910101', '228910102', '228910103', '228910104', '228910201', '228910202', '228910300', '228910401', '228910402', '228910403', '228910404', '228910501', '228910502', '228919901', '228919902', '228919903', '228919904', '228919905',"
                + "'228919906', '228920100')"
                + "\ngroup by P.ID_PLANO, P.NOME"
                + "\nORDER BY P.ID_PLANO";
        // The 2013 list leaves out '221410101' and '221410300'. For that year, getAnterior and
        // getCancelado substitute those two ids for '221430101' and '221430300'.
        if (Global.exercicio == 2013) {
            sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO)\n"
                    + "from CONTABIL_RAZAO R\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                    + "where R.ID_EXERCICIO = " + Global.exercicio + " and R.ID_ORGAO in (" + where + ")"
                    + "\nand substring(P.ID_PLANO from 1 for 9) in ('221110100', "
                    + "'221110201', '221110202', '221110203', '221110205', '221110206', '221210101', '221210102', '221210103', '221210104', '221310100', '221410201', '221419800', '221419900', '221420101', '221420201', '221429800', '221430101', '221430201', '221430300', '221439900', '221440000', '221450000',"
                    + "'222110101', '222110102', '222110199', '222110200', '222130101', '222130103', '222130199', '222130200', '222140101', '222140103', '222140199', '222140200', '222150101', '222150103', '222150199', '222150200', '222210100', '222210200', '222310100', '222310200', '222310300', '222330100', '222330200', '222330300',"
                    + "'222340100', '222340200', '222340300', '222350000', '222410100', '222510100', '222510200', '222530100', '222530200', '222540100', '222540200', '222550000', '222610100', '222610200', '222810000', '222830000', '222840000', '222850000', '222910000', '223110100', '223110200', '223110300', '223110301', '223110302',"
                    + "'223110303', '223110304', '223210100', '223210200', '224110100', '224110200', '224110300', '224110400', '224110500', '224110600', '224119900', '224120000', '224130100', '224130200', '224130300', '224130400', '224130500', '224130600', '224139900', '224140000', '224150000', '224210100', '224210200', '224210300',"
                    + "'224210400', '224219900', '224310100', '224310200', '224310300', '224310400', '224319900', '224320100', '224320200', '224320300', '224320400', '224329900', '227110100', '227110200', '227210101', '227210102', '227210103', '227210104', '227210105', '227210106', '227210107', '227210201', '227210202', '227210203',"
                    + "'227210204', '227210205', '227210206', '227210301', '227210302', '227210303', '227210304', '227210305', '227210306', '227210401', '227210402', '227210403', '227210404', '227210405', '227210598', '227210601', '227210701', '227210702', '227210703', '227210704', '227210798', '227310000', '227410000', '227610000',"
                    + "'227910000', '228110000', '228310100', '228210000', '228310200', '228410000', '228910101', '228910102', '228910103', '228910104', '228910201', '228910202', '228910300', '228910401', '228910402', '228910403', '228910404', '228910501', '228910502', '228919901', '228919902', '228919903', '228919904', '228919905',"
                    + "'228919906', '228920100')"
                    + "\ngroup by P.ID_PLANO, P.NOME"
                    + "\nORDER BY P.ID_PLANO";
        }
        // Prints the final SQL to standard output.
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        // The maximum is size - 1 because the loop reports indexes from 0, so the last row reaches
        // the maximum exactly. With no rows the maximum is set to -1 and the loop does not run.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // The label is the ID_PLANO formatted with the "###.##.##.##" mask, a space, then the
            // account name.
            tab.setNome(Util.mascarar("###.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            double vl_anterior = getAnterior(Util.extrairStr(itm[0]));
            double vl_cancelar = getCancelado(Util.extrairStr(itm[0]));
            double[] val;
            val = new double[2];
            // Index 0 holds the credit total and index 1 the debit total of months after 0, for
            // the exact account id.
            val = getInscricao(Util.extrairStr(itm[0]));
            tab.setVal1(vl_anterior);
            tab.setVal2(vl_cancelar);
            double vl_inscricao = val[0];
            tab.setVal3(vl_inscricao);
            double vl_baixa = val[1];
            // When a positive cancelled amount exists and the debits reach it, the debits are
            // dropped as baixa. Example: anterior 1000, cancelado 200, inscrição 300, debits 250
            // give baixa 0 and a final value of 1000 + 300 - (0 + 200) = 1100. With debits 150,
            // baixa stays 150 and the final value is 950.
            if ((vl_baixa >= vl_cancelar) && (vl_cancelar > 0)) {
                vl_baixa = 0;
            }
            tab.setVal4(vl_baixa);
            // Final value = anterior + inscrição - (baixa + cancelado), using the possibly zeroed
            // baixa.
            tab.setVal5(vl_anterior + vl_inscricao - (vl_baixa + vl_cancelar));
            lista.add(tab);
        }
        // Placeholder row so the report still has a detail line. Its five values are left at 0.0.
        if (qry.size() == 0) {
            Tabela tab = new Tabela();
            tab.setNome("NADA CONSTA");
            lista.add(tab);
        }

        return lista;
    }

    /**
     * Returns credits minus debits of the MES = 0 entries for the exact account id across the
     * selected órgãos. An aggregate with no GROUP BY returns a single row, so get(0) exists; when
     * nothing matches, its value is SQL NULL, which is what extrairDouble receives.
     */
    public double getAnterior(String id) {
        // Only in 2013, two account ids are read from their substitutes listed here instead of
        // their own entries.
        if (Global.exercicio == 2013) {
            if (id.equals("221430101")) {
                id = "221410101";
            } else if (id.equals("221430300")) {
                id = "221410300";
            }
        }
        String sql = "select SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " and R.ID_ORGAO in (" + where + ")"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums VALOR from CONTABIL_VARIACAO for the account over the whole exercício and the selected
     * órgãos, with no month filter. It applies the same 2013 id substitution as getAnterior.
     */
    public double getCancelado(String id) {
        if (Global.exercicio == 2013) {
            if (id.equals("221430101")) {
                id = "221410101";
            } else if (id.equals("221430300")) {
                id = "221410300";
            }
        }
        String sql = "SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V \n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = V.ID_REGPLANO\n"
                + "where V.ID_EXERCICIO = " + Global.exercicio + " AND V.ID_ORGAO in (" + where + ")"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Runs two queries over the entries of months after 0 and returns {credit total, debit total}
     * for the exact account id. Unlike getAnterior and getCancelado, it applies no 2013 id
     * substitution.
     */
    public double[] getInscricao(String id) {
        double[] out = new double[2];
        String sql = "select SUM(R.VL_CREDITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.MES > 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        out[0] = Util.extrairDouble(lin[0]);
        sql = "select SUM(R.VL_DEBITO)\n"
                + "from CONTABIL_RAZAO R\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.MES > 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")"
                + "\nand P.ID_PLANO = " + Util.quotarStr(id);
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        out[1] = Util.extrairDouble(lin[0]);
        return out;
    }

    /**
     * One report row, read by JRBeanCollectionDataSource through its getters. Renaming a property
     * changes the field name the report must use.
     */
    public class Tabela {

        /**
         * Formatted account id and name, or "NADA CONSTA" for the placeholder row.
         */
        private String nome;
        /**
         * Opening amount from getAnterior.
         */
        private double val1;
        /**
         * Cancelled amount from getCancelado.
         */
        private double val2;
        /**
         * Credits of months after 0 (inscrição).
         */
        private double val3;
        /**
         * Debits of months after 0 (baixa), set to 0 when they reach a positive cancelled amount.
         */
        private double val4;
        /**
         * Final value: val1 + val3 - (val4 + val2).
         */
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
