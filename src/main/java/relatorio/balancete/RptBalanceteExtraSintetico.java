/*
 * Builds a Jasper report of extra-budget records (TIPO_FICHA 'E') for one exercise and month, with
 * one line per plan account, and either shows it or prints it. The constructor stores the filters
 * and opens a progress dialog. exibirRelatorio calls getRelatorio, which runs one grouped query
 * and then, for each row, calls getCancelado, getReceita and getPagamento to get monthly and
 * cumulative sums into Tabela beans. exibirRelatorio then adds organ and signature parameters and
 * fills the compiled report. The where text is inserted as-is into every IN clause, and
 * getRelatorio needs the progress dialog created by the constructor.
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
import java.sql.ResultSet;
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

public class RptBalanceteExtraSintetico {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Month number compared with EXTRACT(MONTH ...) in every query. The year comes only from
     * ID_EXERCICIO, never from a date.
     */
    private int mes;
    private String exercicio, titulo;
    /**
     * Inserted as-is inside each "IN (...)" on ID_ORGAO, so it must be a SQL list of organ ids
     * such as "1,2".
     */
    private String where;
    /**
     * True opens a viewer window. False sends the report straight to the printer.
     */
    private Boolean ver_tela = true;

    /**
     * The dialog is shown before any query runs. The update(getGraphics()) call paints it at once.
     * Its maximum is set later, in getRelatorio, once the row count is known.
     */
    public RptBalanceteExtraSintetico(Dialog dlg, Acesso a, Boolean visualizar, int mes, String exercicio, String titulo, String where) {
        acesso = a;
        ver_tela = visualizar;
        this.mes = mes;
        this.exercicio = exercicio;
        this.titulo = titulo;
        this.where = where;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());        
    }

    /**
     * All report rows are built first, which also moves the progress bar. Organ data comes after.
     * If the organ lookup fails, the organ parameters stay null and the report is still filled.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is ignored. If no organ row exists, the getString calls throw,
            // the catch logs it, and the values stay null.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // An empty icon is kept when no crest bytes exist. "logo" is only put when bytes were
        // read.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Gives the user name, then " - ", then today's date formatted by Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        // Uses the exercicio field passed to the constructor. The "exercicio" parameter below uses
        // Global.exercicio instead.
        parametros.put("subtitulo", "REFERÊNCIA: " + titulo + "/" + exercicio);
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        // Signatures come from the EXERCICIO row of Global.exercicio. These calls are outside any
        // try block, so an exception here leaves the method before the fill and before
        // progress.dispose().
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
            // The compiled report is loaded from the classpath. The finally block closes the
            // stream whether the fill succeeds or not. A missing resource fails inside fillReport
            // and ends in the error dialog.
            InputStream input = this.getClass().getResourceAsStream("/rpt/balanceteextra_sintetico.jasper");
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            if (ver_tela) {
                // The false argument stops closing the viewer from exiting the whole application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {                
                // The progress dialog is hidden first. printReport with false prints without
                // showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        // Reached after success and after any exception caught above, so the dialog closes in both
        // cases.
        progress.dispose();
    }

    /**
     * Columns per row: itm[0] is the summed VL_ANTERIOR, itm[1] is ID_TITULO, itm[2] is ID_PLANO,
     * itm[3] is the plan name and itm[4] is ID_REGPLANO. The LEFT JOIN keeps records with no plan.
     * Rows come ordered by ID_PLANO, so equal plan codes sit next to each other.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "SELECT SUM(FH.VL_ANTERIOR), FH.ID_TITULO, P.ID_PLANO, \n"
                + "P.NOME AS DESCRICAO_PLANO, FH.ID_REGPLANO\n"
                + "FROM CONTABIL_FICHA_EXTRA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                + "WHERE FH.TIPO_FICHA = 'E' \n"
                + "AND FH.ID_EXERCICIO = " + exercicio + "\n"
                + "AND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY 5,4,3,2"
                + "\nORDER BY 3";

        Vector qry = acesso.getVector(sql);
        // With N rows, the maximum is N-1, so index i reaches it on the last row. An empty result
        // sets it to -1.
        progress.setMaxProgress(qry.size() - 1);

        // Stays true until the first row with plan "0" and title 1 is handled. Later rows with
        // that pair get zero cumulative payment. getPagamento filters only by ID_PLANO and title,
        // so those rows would otherwise repeat the same sum.
        boolean resto = true;

        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);

            Tabela tab = new Tabela();
            tab.setId_plano(Util.extrairStr(itm[2]));
            // The plan code is masked with "###.##.##.##" and followed by the plan name. A name of
            // "SEM CLASSIFICACAO" is shown as "RESTOS A PAGAR" instead.
            tab.setDescricao(Util.mascarar("###.##.##.##", Util.extrairStr(itm[2])) + " " + Util.extrairStr(itm[3]));
            if (Util.extrairStr(itm[3]).equalsIgnoreCase("SEM CLASSIFICACAO")) {
                tab.setDescricao(Util.mascarar("###.##.##.##", Util.extrairStr(itm[2])) + " RESTOS A PAGAR");
            }
            tab.setAnterior(Util.extrairDouble(itm[0]));
            // Status 1 sums cancellations from the start of the exercise through mes. Plan "0"
            // with title 3 has them forced to zero.
            double vl_cancelado = getCancelado(Util.extrairInteiro(itm[4]), 1, Util.extrairInteiro(itm[1]));

            if (Util.extrairStr(itm[2]).equals("0") && Util.extrairInteiro(itm[1]) == 3) {
                vl_cancelado = 0;
            }

            tab.setCancelado(vl_cancelado);

            // Receipts are looked up by ID_REGPLANO. Status 0 gives the month alone, for valor1.
            // Status 1 gives the total through mes, for valor2.
            double vl_receita_mes = getReceita(Util.extrairInteiro(itm[4]), 0);
            double vl_receita = getReceita(Util.extrairInteiro(itm[4]), 1);

            tab.setValor1(vl_receita_mes);
            tab.setValor2(vl_receita);

            // Payments are looked up by the ID_PLANO code, not by ID_REGPLANO. Month goes to
            // valor3 and cumulative to valor4.
            double vl_pago_mes = getPagamento(Util.extrairStr(itm[2]), 0, Util.extrairInteiro(itm[1]));
            double vl_pago = getPagamento(Util.extrairStr(itm[2]), 1, Util.extrairInteiro(itm[1]));

            tab.setValor3(vl_pago_mes);

            if (Util.extrairStr(itm[2]).equals("0") && Util.extrairInteiro(itm[1]) == 1) {
                if(resto == false) {
                    vl_pago = 0;
                }
            }
            tab.setValor4(vl_pago);

            if (Util.extrairStr(itm[2]).equals("0") && Util.extrairInteiro(itm[1]) == 1) {
                resto = false;
            }

            // The balance is anterior + cumulative receipts - (cancelled + paid). Codes starting
            // with "112" flip the sign of the cancelled amount. Example: anterior 100, receipts
            // 50, cancelled 10, paid 30 gives 150-40=110, but 150-(-10+30)=130 for "112". The
            // length check keeps substring from throwing on short codes.
            if (Util.extrairStr(itm[2]).length() > 2 && Util.extrairStr(itm[2]).substring(0, 3).equals("112")) {
                tab.setSaldo((Util.extrairDouble(itm[0]) + vl_receita) - ((vl_cancelado * -1) + vl_pago));
            } else {
                tab.setSaldo((Util.extrairDouble(itm[0]) + vl_receita) - (vl_cancelado + vl_pago));
            }

            lista.add(tab);
        }

        return lista;
    }

    /**
     * Status 0 limits to the month mes, 1 to months up to mes, 2 to months before mes. Any other
     * value adds no month filter. Title 1 returns the sum negated and does not filter V.TIPO_FICHA
     * = 'E'. An aggregate with no GROUP BY returns one row, so get(0) has a row to read.
     */
    public double getCancelado(int id_regplano, int status, int id_titulo) {
        String condicao = "";
        if (status == 0) {
            condicao = " AND EXTRACT(MONTH FROM DATA) = " + mes;
        } else if (status == 1) {
            condicao = " AND EXTRACT(MONTH FROM DATA) <= " + mes;
        } else if (status == 2) {
            condicao = " AND EXTRACT(MONTH FROM DATA) < " + mes;
        }

        String sql = "";

        if (id_titulo == 1) {
            sql = "SELECT SUM(V.VALOR) * -1 from CONTABIL_VARIACAO V \n"
                    + "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO \n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXERCICIO = V.ID_EXERCICIO AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "WHERE V.ID_ORGAO IN (" + where + ")"
                    + "\nAND V.ID_EXERCICIO = " + exercicio + condicao
                    + "\nAND P.ID_REGPLANO = " + id_regplano;
        } else {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO V\n"
                    + "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO \n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXERCICIO = V.ID_EXERCICIO AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "WHERE V.TIPO_FICHA = 'E'\n"
                    + "AND V.ID_ORGAO IN (" + where + ")"
                    + "\nAND V.ID_EXERCICIO = " + exercicio
                    + "\nAND P.ID_REGPLANO = " + id_regplano + condicao;
        }

        Vector qry = acesso.getVector(sql);

        Object lin[] = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums only launch types REE and REA on extra records of the given ID_REGPLANO. The status
     * codes work as in getCancelado.
     */
    public double getReceita(int id_regplano, int status) {

        String condicao = "";
        if (status == 0) {
            condicao = "\nAND EXTRACT(MONTH FROM DATA) = " + mes;
        } else if (status == 1) {
            condicao = "\nAND EXTRACT(MONTH FROM DATA) <= " + mes;
        } else if (status == 2) {
            condicao = "\nAND EXTRACT(MONTH FROM DATA) < " + mes;
        }

        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA R \n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA E ON E.ID_EXERCICIO = R.ID_EXERCICIO AND E.ID_ORGAO = R.ID_ORGAO AND E.ID_EXTRA = R.ID_EXTRA AND E.TIPO_FICHA = R.TIPO_FICHA \n"
                + "WHERE TIPO IN ('REE', 'REA') \n"
                + "AND R.TIPO_FICHA = 'E'\n"
                + "AND R.ID_ORGAO IN (" + where + ")"
                + "\nAND R.ID_EXERCICIO = " + exercicio
                + "\nAND E.ID_REGPLANO = " + id_regplano
                + condicao;

        Vector qry = acesso.getVector(sql);
        Object lin[] = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Status 0 means the month mes. Any other status means months up to mes. There is no "before"
     * case here. Title 1 takes expense types EMR, SER and SRA with no TIPO_FICHA filter. Other
     * titles take EME, SEE, EEA and SEA restricted to 'E'.
     */
    public double getPagamento(String id_plano, int status, int titulo) {
        String condicao;

        if (status == 0) {
            condicao = "\nAND EXTRACT(MONTH FROM P.DATA) = " + mes;
        } else {
            condicao = "\nAND EXTRACT(MONTH FROM P.DATA) <= " + mes;
        }

        String sql = "";
        if (titulo == 1) {
            sql = "SELECT SUM(P.VALOR) \n"
                    + "FROM CONTABIL_EMPENHO E \n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXTRA = E.ID_EXTRA AND FH.TIPO_FICHA = E.TIPO_FICHA \n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n"
                    + "WHERE P.ID_ORGAO IN (" + where + ")"
                    + "\nAND P.ID_EXERCICIO = " + exercicio
                    + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') "
                    + "\nAND PC.ID_PLANO = " + Util.quotarStr(id_plano) + condicao;
        } else {
            sql = "SELECT SUM(P.VALOR) \n"
                    + "FROM CONTABIL_EMPENHO E \n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXTRA = E.ID_EXTRA AND FH.TIPO_FICHA = E.TIPO_FICHA \n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n"
                    + "WHERE E.TIPO_FICHA = 'E' \n"
                    + "AND P.ID_ORGAO IN (" + where + ")"
                    + "\nAND P.ID_EXERCICIO = " + exercicio
                    + "\nAND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') "
                    + "\nAND PC.ID_PLANO = " + Util.quotarStr(id_plano) + condicao;
        }

        Vector qry = acesso.getVector(sql);
        Object lin[] = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters. Renaming a getter changes the
     * property name the report sees.
     */
    public class Tabela {

        private String descricao;
        private String id_plano;
        private double anterior;
        private double cancelado;
        /**
         * Filled by getRelatorio: valor1 is receipts in the month, valor2 is receipts through the
         * month, valor3 is payments in the month, valor4 is payments through the month.
         */
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        /**
         * Computed in getRelatorio from anterior, valor2, cancelado and the cumulative payment.
         */
        private double saldo;

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getId_plano() {
            return id_plano;
        }

        public void setId_plano(String id_plano) {
            this.id_plano = id_plano;
        }

        public double getAnterior() {
            return anterior;
        }

        public void setAnterior(double anterior) {
            this.anterior = anterior;
        }

        public double getCancelado() {
            return cancelado;
        }

        public void setCancelado(double cancelado) {
            this.cancelado = cancelado;
        }

        public double getValor1() {
            return valor1;
        }

        public void setValor1(double valor1) {
            this.valor1 = valor1;
        }

        public double getValor2() {
            return valor2;
        }

        public void setValor2(double valor2) {
            this.valor2 = valor2;
        }

        public double getValor3() {
            return valor3;
        }

        public void setValor3(double valor3) {
            this.valor3 = valor3;
        }

        public double getValor4() {
            return valor4;
        }

        public void setValor4(double valor4) {
            this.valor4 = valor4;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

    }

}
