/*
 * Builds a per-resource availability report from a caller-supplied SQL query and a date range,
 * then shows it on screen or prints it. getRelatorio runs that query and, for each row, runs a
 * series of aggregate queries: bank balance, committed, liquidated, paid, prior-year remainders,
 * extra-budgetary debt, reservations and requisitions. It turns the results into one Tabela per
 * row. exibirRelatorio reads the organ's header data, fills a compiled Jasper template with those
 * rows and either opens a viewer or sends it straight to the printer. Every query is scoped by
 * Global.Orgao.id and Global.exercicio, and most by data1/data2. The progress dialog opened in the
 * constructor is advanced by getRelatorio and disposed in exibirRelatorio, so exibirRelatorio is
 * the intended entry point.
 */
package relatorio;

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
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDisponibilidadeAplicacao {

    /**
     * Database access used by every aggregate query and by the header lookup.
     */
    private Acesso acesso;
    /**
     * Created and shown in the constructor; its maximum is set in getRelatorio from the row count,
     * and it is disposed in exibirRelatorio.
     */
    private DlgProgresso progress;
    /**
     * Caller's query. Column 1 must be an aplicação/resource id of at least five characters,
     * because most getters call substring(0, 5) on it. Column 2 is a description appended to the
     * row label.
     */
    private String cmd = "";
    /**
     * True opens a JasperViewer window; false prints directly without a print dialog.
     */
    private Boolean ver_tela = true;
    private String data1;//filtro de data
    /**
     * data1 only appears in period (BETWEEN) filters, while data2 also bounds the cumulative "up
     * to" sums for remainders, extra-budgetary payments, revenue and cancellations.
     */
    private String data2;

    /**
     * Opens the progress dialog immediately, and update(getGraphics()) paints it at once, since
     * the report work that follows runs on the same thread.
     */
    public RptDisponibilidadeAplicacao(Acesso a, Boolean visualizar, String sql, String data1, String data2) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.data1 = data1;
        this.data2 = data2;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {

        String cidade = null, secretaria = null, setor = null, estado = null, orgao = null;

        // Rows are built first, while the progress dialog is still open, because getRelatorio
        // advances that dialog.
        List lista = this.getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked; if the organ row is missing, the getters throw,
            // the exception is only logged, and orgao and estado go to the report as null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // With no stored coat of arms, the icon keeps no image, so the "logo" parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text is the current user name, a hyphen and today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // The title embeds data1 and data2 exactly as the caller passed them, not reformatted.
        parametros.put("titulo", "DISPONIBILIDADE POR APLICAÇÃO - " + data1 + " À " + data2);
        // setor is never assigned in this method, so this parameter is always null.
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("data", "DATA: " + Util.hoje());

        JasperPrint impressao = null;
        // The dialog is closed before the slow fill step; the dispose in the catch block repeats
        // this harmlessly for the failure path.
        progress.dispose();

        try {
            // The compiled template is loaded from the classpath; the finally block closes the
            // stream whether or not fillReport succeeds.
            InputStream input = this.getClass().getResourceAsStream("/rpt/disponibilidaderecurso.jasper");
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            if (ver_tela) {
                // Passing false keeps the viewer from exiting the whole application when its
                // window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            progress.dispose();
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Produces the report rows. Each row triggers about a dozen separate queries, plus three more
     * per extra-budgetary ficha found by getDividaExtra. Worked example: anterior 1000, depósito
     * 500 and retirada 200 give a saldo of 1300. With pagamento 300, liquidada 800 and empenhada
     * 1000, valor2 is 500, valor3 is 700 and valor4 is 1300 − 500 = 800. With resto 400,
     * cancelamento 50 and pagtoresto 100, valor6 is 250. A dividaExtra of 60 makes valor5 1300 −
     * (700 + 250 + 60) = 290.
     */
    public List getRelatorio() {

        List lista = new ArrayList();
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        // The progress maximum equals the row count of the caller's query.
        progress.setMaxProgress(qry.getRowCount());

        int i = 0;
        while (qry.next()) {
            // Progress is set to the zero-based index before the row is processed, so it trails
            // the work by one row.
            progress.setProgress(i);
            Tabela tab = new Tabela();
            tab.setRecurso(qry.getString(1) + " " + qry.getString(2));

            double vl_anterior = getAnterior(qry.getString(1));
            double vl_deposito = getDeposito(qry.getString(1));
            double vl_retirada = getRetirada(qry.getString(1));

            // Bank balance for the resource: opening transfers plus period deposits minus period
            // withdrawals.
            double vl_saldo = vl_anterior + vl_deposito - vl_retirada;
            tab.setValor1(vl_saldo);

            double vl_pagamento = getPagamento(qry.getString(1));
            double vl_pagtoresto = getPagtoResto(qry.getString(1));

            // Liquidated in the period minus paid in the period, i.e. what was liquidated but not
            // yet paid within the range.
            double vl_liquidada = getLiquidada(qry.getString(1)) - vl_pagamento;

            tab.setValor2(vl_liquidada);

            // Both valor2 and valor3 subtract the same period payments, so they share vl_pagamento
            // rather than querying it twice.
            double vl_empenhada = getEmpenhada(qry.getString(1)) - vl_pagamento;
            // getCancelaResto already returns its sum multiplied by −1, so its sign comes from
            // that query's negation, not from this line.
            double vl_resto = getResto(qry.getString(1)) - this.getCancelaResto(qry.getString(1)) - vl_pagtoresto;
            tab.setValor3(vl_empenhada);
            tab.setValor6(vl_resto);

         // getDividaExtra matches the full id against the resource column, unlike the
         // five-character prefix used by the bank and budget getters.
         double dividaExtra = this.getDividaExtra(qry.getString(1), vl_pagamento);
            
            tab.setValor4(vl_saldo - vl_liquidada);
           // The available figure deducts unpaid commitments, pending remainders and
           // extra-budgetary debt from the bank balance; valor4 uses only unpaid liquidations.
           tab.setValor5(vl_saldo -(vl_empenhada + vl_resto +dividaExtra));
           
            tab.setValor7(dividaExtra);

            tab.setVlReservado(this.getReserva(qry.getString(1)));
           
           // Requisition value also matches the full aplicação id rather than a prefix.
           tab.setVlRcms(getVlRcms(qry.getString(1)));
            lista.add(tab);
            i++;
        }
        return lista;
    }

    /**
     * Sums commitments of types EMO and EOA in the current exercício, dated within the period,
     * whose ficha's aplicação starts with the same five characters as id. An aggregate without
     * GROUP BY returns one row, which is why row 0 is read directly.
     */
    public double getEmpenhada(String id) {
        String condicao = "";
        // Dates are rendered in the dialect of the database reported by Global.gAcesso.getSgbd().
        condicao = " AND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(E.VALOR) \nFROM CONTABIL_EMPENHO E \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5))
                + condicao;

        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums active (ATIVO = 'S') reservation items of the current exercício dated within the
     * period, for fichas whose aplicação shares the five-character prefix.
     */
    public double getReserva(String id) {
        String sql = "SELECT SUM(R.VALOR)\nFROM CONTABIL_RESERVA2_ITEM R \n"
            + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = R.ID_FICHA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n"
            +"WHERE R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)
            +"\nAND R.ID_EXERCICIO = "+Global.exercicio
            +"\nAND R.ATIVO = 'S' " 
            +"\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = "+Util.quotarStr(id.substring(0, 5))
            +"\nAND R.DATA BETWEEN "+ Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+
             " AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Cumulative cancellations of remainder commitments (type EMR) up to data2, across this and
     * earlier exercícios. The sum is negated by the query itself. Commitments are matched by id,
     * with V.ANO as their exercício.
     */
    public double getCancelaResto(String id) {

        String condicao = "";
        condicao = " AND V.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

        // Global.condVariacao is placed directly after WHERE, so it must be a complete boolean
        // expression; the left joins make aliases ev and p available to it.
        String whereSql = Global.condVariacao;

        String sql = "SELECT SUM(V.VALOR) * -1  \nFROM CONTABIL_VARIACAO V \n"
                + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "WHERE  " + whereSql
                + " AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND V.ID_EXERCICIO <= " + Global.exercicio
                + "\nAND E.TIPO_DESPESA = 'EMR' "
                + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5))
                + condicao;

        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums liquidations in the period for current-exercício commitments of types EMO, EOA, SEO and
     * SOA, joined through ID_REGEMPENHO, on the same aplicação prefix.
     */
    public double getLiquidada(String id) {
        String condicao = "";
        condicao = " AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio
               + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5))
                + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Total remainder commitments (type EMR) registered in earlier exercícios, with no date
     * filter; cancellations and payments are subtracted separately in getRelatorio.
     */
    public double getResto(String id) {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO < " + Global.exercicio + " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));

        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Payments recorded in the current exercício and dated in the period, on the same four
     * commitment types used by getLiquidada, so the subtraction in getRelatorio compares like with
     * like.
     */
    public double getPagamento(String id) {
        String condicao = "";
        condicao = " AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + "WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5))
                + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Cumulative payments up to data2 on commitments from earlier exercícios (types EMR, ERA, SER,
     * SRA); the payment's own exercício is not restricted.
     */
    public double getPagtoResto(String id) {

        String condicao = "";
        condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO < " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') "
                + " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5))
                + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Opening bank amount: deposits flagged as transfers from the previous year (TRANSF_ANTERIOR =
     * 'S') in non-cash accounts of the current exercício, matched by the account resource's
     * five-character prefix, with no date filter.
     */
    private double getAnterior(String id) {
        String condicao = "";

        condicao = "AND M.ID_EXERCICIO = " + Global.exercicio;

        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND M.ESPECIE = 'D' AND M.TRANSF_ANTERIOR = 'S' AND C.CAIXA = 'N' "
                + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " " + condicao;


        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Period deposits excluding the previous-year transfers, so they do not double count what
     * getAnterior already returns. The inner join on CONTABIL_RECURSO limits this to accounts
     * whose resource exists there.
     */
    private double getDeposito(String id) {
        String condicao = "";
        condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO "
                + "WHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'D' "
                + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " " + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same filters as getDeposito but for ESPECIE 'R' entries, which are subtracted from the
     * balance in getRelatorio.
     */
    private double getRetirada(String id) {

        String condicao = "";
        condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());


        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + ""
                + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'R' "
                + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " " + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    /**
     * Result feeds Tabela.vlRcms; unlike most getters here, the aplicação is compared with the
     * whole id, so ids differing after the fifth character are counted separately.
     */
    private double getVlRcms(String id) {
        
        // Sums winning supplier items not yet linked to a purchase, on requisitions dated in the
        // period and neither excluded nor settled (BAIXA = 'S'). Matches the full aplicação id.
        String sql = "select SUM(RFI.VALOR) from RCMS R "
          +"\nleft join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and RFI.ID_EXERCICIO = R.ID_EXERCICIO and RFI.ID_ORGAO = R.ID_ORGAO"
          +"\nleft join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = R.ID_FICHA and FH.ID_ORGAO = R.ID_ORGAO and FH.ID_EXERCICIO = R.ID_EXERCICIO"
          +"\nwhere RFI.VENCEDOR = 'S' "
          +"\nand RFI.ID_COMPRA is NULL"
          +"\nand R.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)
          +"\nand R.EXCLUIDA = 'N'"
          +"\nand (select count(*) from COMPRA C "
          +"\ninner join RCMS rr on rr.id_rcms = c.id_rcms and rr.id_orgao = c.id_orgao and c.id_exercicio = rr.id_exercicio"
          +"\nwhere C.ID_RCMS = R.ID_RCMS "
          +"\nand C.ID_EXERCICIO = R.ID_EXERCICIO "
          +"\nand C.ID_ORGAO = R.ID_ORGAO"
          +"\nand R.BAIXA = 'S'"
          +"\nand C.EXCLUIDA = 'N') = 0"
          +"\nand coalesce(R.BAIXA, 'N') <> 'S'"
          +"\nand FH.ID_APLICACAO = "+ Util.quotarStr(id)
          +"\nand R.DATA BETWEEN "+ Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
  /**
   * Outstanding extra-budgetary debt for the resource. For each matching extra ficha, the balance
   * is VL_ANTERIOR plus revenue, minus cancellations and payments. Example: 100 + 40 − (10 + 30) =
   * 100 per ficha, summed over all fichas; no fichas gives 0. The ficha's ID_TITULO (column 4)
   * chooses which payment and cancellation query branch is used.
   */
  public double getDividaExtra(String id, double vl_pagamento) {
      // Conta da dívida extra conforme o exercício
      String where_sql;
      if (Global.exercicio < 2013) {
            // Example: exercício 2012 selects accounts starting with 211; 2013 or later selects
            // 218.
            where_sql = "\nAND P.ID_PLANO LIKE '211%'";
        } else {
            where_sql = "\nAND P.ID_PLANO LIKE '218%'";
        }

        // The resource is matched by the full id, and only extra fichas (TIPO_FICHA = 'E') of the
        // current exercício are listed.
        String sql = "SELECT FH.ID_EXTRA, FH.VL_ANTERIOR, FH.ID_ORGAO, FH.ID_TITULO\nFROM CONTABIL_FICHA_EXTRA FH\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_RECURSO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                + "WHERE FH.TIPO_FICHA = 'E' AND FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND R.ID_RECURSO = " + Util.quotarStr(id)                
                + where_sql
                + "\nORDER BY FH.ID_ORGAO, FH.ID_EXTRA";

        double saldo = 0;

        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        for (int i = 0; i < qry.size(); i++) {
            Object[] itm = (Object[]) qry.get(i);
            // ID_EXTRA is passed on as text and spliced unquoted into the follow-up queries, so it
            // has to be numeric text.
            double vl_cancelado = getCancelado(Util.extrairStr(itm[0]), 1, Util.extrairInteiro(itm[3])); //Cancelado
            double vl_pago = getPagamento(Util.extrairStr(itm[0]), 0, Util.extrairInteiro(itm[3]));
            double vl_receita = getReceita(Util.extrairStr(itm[0]), 1);

            saldo += (Util.extrairDouble(itm[1]) +vl_receita) - (vl_cancelado + vl_pago);
        }

        return saldo;
    }

    /**
     * Obtem os pagamentos da ficha extra ate data2; com titulo 1 considera empenhos de restos.
     */
    public double getPagamento(String idFicha, int status, int titulo) {
        String condicao = "";

        // Both branches count only payments of the current exercício dated up to data2, and
        // idFicha is inserted without quotes.
        condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

        String sql;

        // Title 1 counts remainder commitment types EMR, SER and SRA. Any other title counts
        // extra-budgetary types EME, SEE, EEA and SEA on TIPO_FICHA 'E' commitments.
        if (titulo == 1) {
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E "
                    + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                    + "WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
                    + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') AND E.ID_EXTRA = " + idFicha
                    + condicao;
        } else {
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P "
                    + "ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.TIPO_FICHA = 'E' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND P.ID_EXERCICIO = " + Global.exercicio
                    + " AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') AND E.ID_EXTRA = " + idFicha
                    + condicao;
        }

        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Cumulative extra-budgetary revenue entries (types REE and REA) for the ficha in the current
     * exercício up to data2; status does not enter the query.
     */
    public double getReceita(String idFicha, int status) {
        String condicao = "";

        condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO IN ('REE', 'REA') AND TIPO_FICHA = 'E' AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + ""
                + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_EXTRA = " + idFicha + condicao;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }


 /**
  * Cancellations for an extra ficha up to data2. With title 1, the sum is filtered by
  * Global.condVariacao, which goes directly after WHERE and must be a full boolean expression, and
  * it is negated. Any other title sums variations of TIPO_FICHA 'E' without negation. The result
  * is subtracted in getDividaExtra.
  */
 public double getCancelado(String idFicha, int status, int id_titulo) {

        String whereSql = Global.condVariacao;
        String condicao = "";
        condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

        String sql;

        if (id_titulo == 1) {
            sql = "SELECT SUM(V.VALOR) * -1 \nFROM CONTABIL_VARIACAO V \n"
                    + "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                    + "WHERE  " + whereSql
                    + "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                    + condicao
                    + "\nAND ID_EXTRA = " + idFicha;
        } else {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO WHERE TIPO_FICHA = 'E'\n"
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND ID_EXERCICIO = " + Global.exercicio
                    + "\nAND ID_EXTRA = " + idFicha
                    + condicao;
        }
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }


    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so property names must
     * match the template's field names. As a non-static inner class it needs an enclosing
     * instance, which getRelatorio provides.
     */
    public class Tabela {

        /**
         * Label made of the caller query's column 1 and column 2 separated by a space.
         */
        private String recurso;
        /**
         * valor1 holds the bank balance; valor2/valor3 hold liquidated-unpaid and
         * committed-unpaid; valor4/valor5 hold the balances left after them; valor6 holds pending
         * remainders; valor7 holds extra-budgetary debt.
         */
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;
        private double valor6;
        private double valor7;	  
        /**
         * Active reservations in the period, from getReserva.
         */
        private double vlReservado;
     
        /**
         * Open requisition value from getVlRcms.
         */
        private double vlRcms;

        public double getVlReservado() {
            return vlReservado;
        }

        public void setVlReservado(double vlReservado) {
            this.vlReservado = vlReservado;
        }

        public double getValor7() {
            return valor7;
        }

        public void setValor7(double valor7) {
            this.valor7 = valor7;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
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

        public double getValor5() {
            return valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }

        public double getValor6() {
            return valor6;
        }

        public void setValor6(double valor6) {
            this.valor6 = valor6;
        }

        public double getVlRcms() {
            return vlRcms;
        }

        public void setVlRcms(double vlRcms) {
            this.vlRcms = vlRcms;
        }
        
        

    }
}
