/*
 * Builds a report of accounts whose plan code starts with 222, over a set of organs and up to a
 * given month, and then shows it in a viewer or prints it. The constructor opens a progress
 * dialog, and exibirRelatorio drives the rest. It calls getRelatorio, which asks getAnterior,
 * getCancelado and getInscricao for figures on each account and collects them as Tabela beans. It
 * then adds organ and signature parameters, fills the compiled Jasper report and closes the
 * dialog. All queries share the same exercise year from Global.exercicio, the month bound mes and
 * the organ list where.
 */
package relatorio.balancete;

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

public class RptBalanceteDividaFundada {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Raw text placed inside every "IN (...)" organ filter, so it must already be a valid SQL list
     * of organ ids.
     */
    private String where;
    private Boolean ver_tela = true;
    /**
     * Month upper bound for all figures; month 0 rows in the ledger are read apart by getAnterior.
     */
    private int mes;

    public RptBalanceteDividaFundada(Dialog dlg, Acesso acesso, Boolean ver_tela, int mes, String where) {
        this.acesso = acesso;
        this.ver_tela = ver_tela;
        this.where = where;
        this.mes = mes;

        // The dialog is shown before any query runs. getRelatorio later sets its maximum and
        // advances it, and exibirRelatorio disposes it at the end.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once rather than waiting for the event queue, since the long
        // queries that follow run on the calling thread.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null, estado = null, setor = null;
        String orgao = null;

        // The rows are built first, so the progress dialog moves through the account loop before
        // the header queries run.
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        // If the organ lookup fails, the error is only printed; orgao, cidade, estado and the
        // crest bytes stay null and the report is still filled.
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
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Footer text is the user name, a dash and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        /*monta a string dos orgaos*/
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + where + ") order by 1";
        qry = acesso.newQuery(sql);
        String nome_orgao = "";
        try {
            // Each organ in the where list adds one masked id, its name and a newline, in id
            // order.
            while(qry.next()) {
                nome_orgao += Util.mascarar("##.##.##", qry.getString(1));
                nome_orgao += " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        Map parametros = new HashMap();
        parametros.put("municipio",cidade);
        parametros.put("nome_orgao", nome_orgao);
        // The logo parameter is left out when no crest bytes were read, so the report gets no
        // value for it.
        if (brasao_bytes != null)
            parametros.put("logo",brasao.getImage());
        parametros.put("orgao",orgao);
        parametros.put("empresa",Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("estado",estado);
        parametros.put("setor",setor);
        // Month name, a backslash and the year, for example the name of month 3 followed by "\"
        // and the exercise year.
        parametros.put("exercicio",Util.getNomeMes((byte) mes) + "\\" + String.valueOf(Global.exercicio));

        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        // Assumes an EXERCICIO row exists for the year. This query has no catch, so a failure here
        // ends the method before the report is filled or the dialog is disposed.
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

        if (brasao_bytes != null)
            parametros.put("img",gif_data);

        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // The compiled report is loaded from the classpath; the stream is closed in the
            // finally block whether filling succeeds or not.
            input = getClass().getResourceAsStream("/rpt/balancete_anexoXVI.jasper");
            impressao = JasperFillManager.fillReport(input,parametros,ds);
            if (ver_tela) {
                // The false argument keeps closing the viewer from exiting the application.
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // The false argument prints straight to the default printer with no print dialog;
                // the progress window is hidden first so it does not cover the output.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,"Falha ao gerar relatório!","Erro",JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        progress.dispose();
    }

    /**
     * Returns one bean per account, ordered by plan id. The grouped query supplies the ids and
     * names, and each figure comes from a separate per-account query.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO)\n" +
                "from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where R.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "and r.MES <= " + mes + "\n" +
                "and R.ID_ORGAO in (" + where + ")" +
                "\nand substring(P.ID_PLANO from 1 for 3) in ('222')" +
                "\ngroup by P.ID_PLANO, P.NOME" +
                "\nORDER BY P.ID_PLANO";
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        progress.setMaxProgress(qry.size() - 1);
        for(int i = 0; i < qry.size(); ++i) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);

            Tabela tab = new Tabela();
            // The display name is the masked plan id, a space and the account name.
            tab.setNome(Util.mascarar("###.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));

            double vl_anterior = getAnterior( Util.extrairStr(itm[0]) );
            double vl_cancelar = getCancelado( Util.extrairStr(itm[0]) );
            double val[] = new double[2];
            val = getInscricao( Util.extrairStr(itm[0]) );

            tab.setVal1(vl_anterior);
            tab.setVal2(vl_cancelar);

            double vl_inscricao = val[0];
            tab.setVal3(vl_inscricao);

            double vl_baixa = val[1];
            tab.setVal4(vl_baixa);

            // Closing figure equals opening plus credits minus debits and variations, e.g. 100 +
            // 50 - (30 + 20) = 100.
            tab.setVal5(vl_anterior + vl_inscricao - (vl_baixa + vl_cancelar));
            lista.add(tab);
        }
        // With no accounts found, a single bean named "NADA CONSTA" with all values zero is added,
        // so the data source is never empty.
        if (qry.isEmpty()) {
            Tabela tab = new Tabela();
            tab.setNome("NADA CONSTA");

            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums credits on month 0 rows only, kept apart from the monthly figures that getInscricao
     * reads for months 1 through mes.
     */
    public double getAnterior(String id) {
        String sql = "select SUM(R.VL_CREDITO)\n" +
                "from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "and R.ID_ORGAO in (" + where + ")" +
                "\nand substring(P.ID_PLANO from 1 for 3) in ('222')" +
                "\nand P.ID_PLANO = " + Util.quotarStr(id);
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        // A SUM without GROUP BY always yields exactly one row, so index 0 exists. With no
        // matching rows its value is SQL NULL, which is passed to Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums VALOR from the variation table for the account, taking the month from DATA, from the
     * start of the year through mes.
     */
    public double getCancelado(String id) {
        String sql = "select sum(V.VALOR) from CONTABIL_VARIACAO V \n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = V.ID_REGPLANO\n" +
                "where v.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "and extract(month from v.DATA) <= " + mes + "\n" +
                "and V.ID_ORGAO in (" + where + ")" +
                "\nand substring(P.ID_PLANO from 1 for 3) in ('222')" +
                "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns two values from two queries over months 1 through mes: index 0 is the sum of credits
     * and index 1 is the sum of debits.
     */
    public double[] getInscricao(String id) {
        double out[] = new double[2];

        String sql = "select SUM(R.VL_CREDITO)\n" +
                "from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where R.MES between 1 and " + mes + "\n" +
                "and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")" +
                "\nand substring(P.ID_PLANO from 1 for 3) in ('222')" +
                "\nand P.ID_PLANO = " + Util.quotarStr(id);
        Vector qry = acesso.getMatrizPura(sql);
        Object lin[] = (Object[]) qry.get(0);
        out[0] = Util.extrairDouble(lin[0]);

        sql = "select SUM(R.VL_DEBITO)\n" +
                "from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where r.MES between 1 and " + mes + "\n" +
                "and r.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "and R.ID_ORGAO IN (" + where + ")" +
                "\nand substring(P.ID_PLANO from 1 for 3) in ('222')" +
                "\nand P.ID_PLANO = " + Util.quotarStr(id);
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        out[1] = Util.extrairDouble(lin[0]);

        return out;
    }

    /**
     * Inner (non-static) bean handed to JRBeanCollectionDataSource, which reads it through its
     * getters, so the getter names must match the field names used in the compiled report. val1
     * through val5 hold opening, variation, credit, debit and closing figures, in the order
     * getRelatorio fills them.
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
