/*
 * Builds and shows or prints a JasperReports listing that gives one line per row of a SQL query
 * supplied by the caller. For each row it computes a bank balance and several committed,
 * liquidated, reserved and pending amounts. The constructor opens a progress dialog at once, so
 * exibirRelatorio must be called afterwards. exibirRelatorio first runs getRelatorio, which runs
 * the caller's query and fires a set of aggregate queries per row. It then reads the organ's
 * header data, fills the compiled template with the beans, and opens a viewer or sends the result
 * to the printer. Every query shares the data1/data2 date range, Global.Orgao.id and
 * Global.exercicio.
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

public class RptDisponibilidadeAplicacaoDesdobrado {

    /**
     * Database access used by the row query, the header query and every aggregate query below.
     */
    private Acesso acesso;
    /**
     * Opened by the constructor, advanced row by row in getRelatorio and disposed in
     * exibirRelatorio before the template is filled.
     */
    private DlgProgresso progress;
    /**
     * Query whose rows become report lines; column 1 is the id passed to every aggregate method
     * and column 2 is appended to it to form the line label.
     */
    private String cmd = "";
    /**
     * True opens a JasperViewer window; false sends the report to the default printer with no
     * print dialog, because printReport is called with false.
     */
    private Boolean ver_tela = true;
    /**
     * Period bounds as strings that Util.parseSqlDate turns into SQL dates. Most queries filter
     * with BETWEEN data1 AND data2, the cumulative ones use only data2 as a cutoff, and both
     * appear in the report title.
     */
    private String data1, data2;

    /**
     * Only stores the arguments and shows the progress dialog; no query runs here. The maximum
     * progress is set later from the row count in getRelatorio.
     */
    public RptDisponibilidadeAplicacaoDesdobrado(Acesso acesso, Boolean visualizar, String sql, String data1, String data2) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.data1 = data1;
        this.data2 = data2;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately, so its label shows before the caller goes on to the
        // long-running report work.
        progress.update(progress.getGraphics());

    }

    public void exibirRelatorio() {
        String cidade, orgao = null, secretaria = null, setor = null, estado = null;
        // The detail beans are built first, while the progress dialog is still open to track them.
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Header data for the current organ; only the first returned row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte brasao_bytes[] = null;
        try {
            // When there is no row or a column read fails, the exception is logged and the values
            // not yet read stay null, so orgao or the crest can reach the report as null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // With no crest bytes the icon stays uninitialised and the "logo" parameter receives a
        // null image.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Gives e.g. "USER NAME - dd/mm/yyyy" in whatever format Util.parseSqlToBrDate produces.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("titulo", "DISPONIBILIDADE POR APLICAÇÃO DESDOBRADA - " + data1 + " À " + data2);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("data", "DATA: " + Util.hoje());
        JasperPrint impressao = null;
        // The dialog is closed before the fill; the catch block disposes it again on failure.
        progress.dispose();
        try {
            //Imprime
        	InputStream input = getClass().getResourceAsStream("/rpt/disponibilidaderecurso.jasper");
        	impressao = JasperFillManager.fillReport(input, parametros, ds);

            if (ver_tela) {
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
	 * Runs cmd and turns each row into a Tabela bean. Each row costs a dozen or more extra queries
	 * (two more per extra-budget sheet found by getDividaExtra, three when it is of title 1), so
	 * run time grows with rows times sheets. Worked row: anterior 1000, deposits 500, withdrawals
	 * 300 give valor1 1200. Payments 200 and liquidated 700 give valor2 500; committed 900 gives
	 * valor3 700. Rest 400, cancelled 50 and rest paid 100 give valor6 250. With extra debt 80,
	 * valor4 = 1200 - 500 = 700 and valor5 = 1200 - (700 + 250 + 80) = 170.
	 */
	public List getRelatorio() {
		List lista = new ArrayList();
		EddyDataSource.Query qry = acesso.newQuery(cmd);
		// The bar's maximum is the row count, and the progress is set before each row is
		// processed, so it shows how many rows are already done.
		progress.setMaxProgress(qry.getRowCount());
        Tabela tab;
        int i = 0;
		while (qry.next()) {                        
            progress.setProgress(i);
			tab = new Tabela();            
            // Label such as "<id> <description>" from the first two columns.
            tab.setRecurso(qry.getString(1) + " " + qry.getString(2));                                    
            // saldo bancario do recurso
            double vl_anterior = getAnterior(qry.getString(1));
            double vl_deposito = getDeposito(qry.getString(1));
            double vl_retirada = getRetirada(qry.getString(1));
            // Bank balance = opening transfers plus period deposits minus period withdrawals,
            // counting non-cash accounts only.
            double vl_saldo = vl_anterior + vl_deposito - vl_retirada;
            tab.setValor1(vl_saldo);
            double vl_pagamento = getPagamento(qry.getString(1));
            double vl_pagtoresto = getPagtoResto(qry.getString(1));
            // Liquidated in the period but not yet paid; both sums cover the same four expense
            // types and date range.
            double vl_liquidada = getLiquidada(qry.getString(1)) - vl_pagamento;
            tab.setValor2(vl_liquidada);
            // Committed in the period minus payments. The commitment sum covers only EMO and EOA,
            // while the payment sum also includes SEO and SOA.
            double vl_empenhada = getEmpenhada(qry.getString(1)) - vl_pagamento;
            // Prior-year rest still open: all earlier rest commitments, minus cancellations up to
            // data2, minus rest payments up to data2.
            double vl_resto = getResto(qry.getString(1)) - getCancelaResto(qry.getString(1)) - vl_pagtoresto;
            tab.setValor3(vl_empenhada);
            tab.setValor6(vl_resto);
            double dividaExtra = getDividaExtra(qry.getString(1), vl_pagamento);            
            tab.setValor4(vl_saldo - vl_liquidada);
            // What remains of the balance after open commitments, open rest and extra-budget debt;
            // it can be negative.
            tab.setValor5(vl_saldo - (vl_empenhada + vl_resto + dividaExtra));
            tab.setValor7(dividaExtra);
            tab.setVlReservado(getReserva(qry.getString(1)));                        
            tab.setVlRcms(getVlRcms(qry.getString(1)));
            lista.add(tab);
            i++;            
		}
		return lista;
	}

    /**
     * Sums EMO/EOA commitments of the current exercise dated inside the period whose expense sheet
     * carries the given application. The first cell of the single aggregate row goes through
     * Util.extrairDouble, which also receives the NULL sum when nothing matches.
     */
    public double getEmpenhada(String id) {
        String condicao = "";
        condicao = " AND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA') " + " AND FH.ID_APLICACAO = " + Util.quotarStr(id) + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Sums active reserve items dated inside the period whose expense sheet carries the given
     * application.
     */
    public double getReserva(String id) {
        String sql = "SELECT SUM(I.VALOR)\n" +
                     "FROM CONTABIL_RESERVA2_ITEM I \n" +
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = I.ID_FICHA AND FH.ID_ORGAO = I.ID_ORGAO AND FH.ID_EXERCICIO = I.ID_EXERCICIO\n" +
                     "WHERE I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND I.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND I.ATIVO = 'S' " + "\n" +
                     "AND FH.ID_APLICACAO = " + Util.quotarStr(id)+ "\n" +
                     "AND I.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Cancellations of rest commitments (type EMR) dated up to data2, across this and earlier
     * exercises. Global.condVariacao is placed first in the WHERE clause, and the left joins make
     * the aliases ev and p available to it. The sum is negated before it is returned.
     */
    public double getCancelaResto(String id) {
        String whereSql = Global.condVariacao;
        String condicao = " AND V.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(V.VALOR) * -1  \n"
                + "FROM CONTABIL_VARIACAO V \n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                + "WHERE   " + whereSql
                + "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND V.ID_EXERCICIO <= " + Global.exercicio
                + "\nAND E.TIPO_DESPESA = 'EMR' "
                + "\nAND FH.ID_APLICACAO = " + Util.quotarStr(id) + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);


    }

    /**
     * This sums the winning supplier items that have no ID_COMPRA, of requisitions that are
     * neither excluded nor settled (BAIXA = 'S').
     */
    private double getVlRcms(String id) {
        // Conditions on RFI and FH in the WHERE clause drop any requisition whose left join found
        // no match, so only requisitions with a winning item and a sheet of this application are
        // summed.
        String sql = "select SUM(RFI.VALOR) from RCMS R \n" +
                     "left join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and RFI.ID_EXERCICIO = R.ID_EXERCICIO and RFI.ID_ORGAO = R.ID_ORGAO\n" +
                     "left join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = R.ID_FICHA and FH.ID_ORGAO = R.ID_ORGAO and FH.ID_EXERCICIO = R.ID_EXERCICIO\n" +
                     "where RFI.VENCEDOR = 'S' \n" +
                     "and RFI.ID_COMPRA is NULL\n" +
                     "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and R.EXCLUIDA = 'N'" +
                     "\nand (select count(*) from COMPRA C " +
                     "\ninner join RCMS rr on rr.id_rcms = c.id_rcms and rr.id_orgao = c.id_orgao and c.id_exercicio = rr.id_exercicio" +
                     "\nwhere C.ID_RCMS = R.ID_RCMS " +
                     "\nand C.ID_EXERCICIO = R.ID_EXERCICIO " +
                     "\nand C.ID_ORGAO = R.ID_ORGAO" +
                     "\nand R.BAIXA = 'S'" +
                     "\nand C.EXCLUIDA = 'N') = 0" +
                     "\nand coalesce(R.BAIXA, 'N') <> 'S'" +
                     "\nand FH.ID_APLICACAO = " + Util.quotarStr(id) +
                     "\nand R.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Sums liquidations dated in the period for commitments of the current exercise and the four
     * listed types, reaching the sheet through the commitment's ID_REGEMPENHO.
     */
    public double getLiquidada(String id) {
        String condicao = "";
        condicao = " AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " +  Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " + " AND FH.ID_APLICACAO = " + Util.quotarStr(id) + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Sums every rest commitment (EMR) from earlier exercises for this application. It has no date
     * filter, so it is the full inherited amount before cancellations and payments.
     */
    public double getResto(String id) {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO < " +  Global.exercicio + " AND FH.ID_APLICACAO = " + Util.quotarStr(id);
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Sums payments of the current exercise dated in the period on commitments of the four listed
     * types; the organ and exercise filters apply to the payment row.
     */
    public double getPagamento(String id) {
        String condicao = "";
        condicao = " AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " + " AND FH.ID_APLICACAO = " + Util.quotarStr(id) + condicao;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Payments made up to data2 on commitments from earlier exercises with rest-type codes. It
     * reads through getVector instead of getMatrizPura.
     */
    public double getPagtoResto(String id) {
        String condicao = "";
        condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND e.ID_EXERCICIO < " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') " + " AND FH.ID_APLICACAO = " + Util.quotarStr(id) + condicao;
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Opening balance, taken as deposits flagged as transfers from the previous period on non-cash
     * accounts of this resource in the current exercise. No date filter applies.
     */
    private double getAnterior(String id) {
        String condicao = "";
        condicao = "AND M.ID_EXERCICIO = " + Global.exercicio;
        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND M.ESPECIE = 'D' AND M.TRANSF_ANTERIOR = 'S' AND C.CAIXA = 'N' " + " AND C.ID_RECURSO = " + Util.quotarStr(id) + " " + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Deposits of the period on non-cash accounts of this resource, leaving out the
     * opening-transfer movements counted by getAnterior.
     */
    private double getDeposito(String id) {
        String condicao = "";
        condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO WHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'D' " + " AND C.ID_RECURSO = " + Util.quotarStr(id) + " " + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Same filters as getDeposito but for withdrawal movements (ESPECIE 'R').
     */
    private double getRetirada(String id) {
        String condicao = "";
        condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'R' " + " AND C.ID_RECURSO = " + Util.quotarStr(id) + " " + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }
        
    /**
     * Sums the balance of every extra-budget sheet of this resource in the current exercise whose
     * chart account matches the prefix chosen by exercise. Each sheet adds VL_ANTERIOR plus
     * revenue minus cancellations and payments; e.g. 100 + 30 - (10 + 40) = 80. A sheet whose LEFT
     * JOIN finds no chart account fails the LIKE test and is left out.
     */
    public double getDividaExtra(String id, double vl_pagamento) {
        String where_sql = "";
        // Exercises before 2013 use the '211' account prefix and later ones use '218'.
        if (Global.exercicio < 2013) {
            where_sql = "\nAND P.ID_PLANO LIKE '211%'";
        } else {
            where_sql = "\nAND P.ID_PLANO LIKE '218%'";
        }

        String sql = "SELECT FH.ID_EXTRA, FH.VL_ANTERIOR, FH.ID_ORGAO, FH.ID_TITULO\n" +
                "FROM CONTABIL_FICHA_EXTRA FH\n" +
                "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_RECURSO\n" +
                "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                "WHERE FH.TIPO_FICHA = 'E' AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                "AND R.ID_RECURSO = " + Util.quotarStr(id) + where_sql + "\n" +
                "ORDER BY FH.ID_ORGAO, FH.ID_EXTRA";
        double saldo = 0;
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        // With no matching sheets the loop does not run and 0 is returned.
        for (int i = 0; i < qry.size(); i++) {
            Object row[] = (Object[]) qry.get(i);            
            // Column 1 is the extra sheet id, passed unquoted into the SQL below, and column 4
            // (ID_TITULO) selects the rest or ordinary branch in getCancelado and getPagamento.
            double vl_cancelado = getCancelado(Util.extrairStr(row[0]), 1, Util.extrairInteiro(row[3]));            
            double vl_pago = getPagamento(Util.extrairStr(row[0]), 0, Util.extrairInteiro(row[3]));
            double vl_receita = getReceita(Util.extrairStr(row[0]), 1);
            saldo += (Util.extrairDouble(row[1]) + vl_receita) - (vl_cancelado + vl_pago);
        }
        return saldo ;
    }

    /**
     * Payments up to data2 in the current exercise linked to an extra sheet. Title 1 sums
     * rest-type commitments; any other title sums extra-budget types on commitments marked with
     * sheet type 'E'. idFicha is placed in the SQL as a bare number.
     */
    public double getPagamento(String idFicha, int status, int titulo) {
        String condicao = "";
        condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "";
        if (titulo == 1) // valor de resto
        {
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" + " AND E.ID_EXTRA = " + idFicha + condicao;
        } else {
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.TIPO_FICHA = 'E' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA')" + " AND E.ID_EXTRA = " + idFicha + condicao;
        }
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }
    
    /**
     * Extra-budget revenue entries of types REE/REA up to data2 for the sheet in the current
     * exercise.
     */
    public double getReceita(String idFicha, int status) {
        String condicao = "";
        condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO IN ('REE', 'REA') AND TIPO_FICHA = 'E' AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_EXTRA = " + idFicha + condicao;
        Vector qry = acesso.getVector(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }

    /**
     * Title 1 returns the negated sum of variations filtered by Global.condVariacao, using the
     * same left joins as getCancelaResto; any other title returns the plain sum of the sheet's
     * type 'E' variations. In both branches DATA and ID_EXTRA are unqualified and the cutoff is
     * data2.
     */
    public double getCancelado(String idFicha, int status, int id_titulo) {
        String whereSql = Global.condVariacao;
        String condicao = "";
        condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        String sql = "";
        if (id_titulo == 1) { // qdo for conta de resto
            sql = "SELECT SUM(V.VALOR) * -1 \n"
                    + "FROM CONTABIL_VARIACAO V \n"
                    + "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                    + "WHERE " + whereSql
                    + "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                    + condicao
                    + "\nAND ID_EXTRA = " + idFicha;
        } else {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO WHERE TIPO_FICHA = 'E'\n"
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND ID_EXTRA = " + idFicha + condicao;
        }
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        Object item[] = (Object[]) qry.get(0);
        return Util.extrairDouble(item[0]);
    }
    
	/**
	 * One report line, read by JRBeanCollectionDataSource through its getters, so the template's
	 * field names must match these property names. valor1 is the bank balance, valor2 is
	 * liquidated but unpaid, valor3 is committed but unpaid, valor4 is the balance minus valor2,
	 * valor5 is the balance after all commitments, valor6 is the open rest and valor7 is the
	 * extra-budget debt.
	 */
	public class Tabela {
		private String recurso;
		/**
		 * vlReservado holds the active reservations from getReserva and vlRcms the open
		 * requisition value from getVlRcms.
		 */
		private double valor1, valor2, valor3, valor4, valor5, valor6, valor7, vlReservado, vlRcms;
        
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
