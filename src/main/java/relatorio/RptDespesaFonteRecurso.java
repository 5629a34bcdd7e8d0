/*
 * Builds a monthly report of budgeted expense per funding source for the current organ and
 * exercise, then either shows it in a viewer or sends it straight to the printer. The constructor
 * opens one transaction and a progress dialog, and every later query and step shares them.
 * exibirRelatorio reads the organ header, calls getRelatorio for the rows, fills the compiled
 * Jasper template, then disposes the dialog and closes the transaction. getRelatorio turns each
 * grouped ficha row into a Tabela bean, using getSaldoCredito, getEmpenhado, getLiquidado and
 * getPagamento for per-ficha sums cut off by the month in mes.
 */
package relatorio;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDespesaFonteRecurso {

    private Acesso acesso;
    /**
     * Visible from construction until the end of exibirRelatorio; getRelatorio moves it forward
     * once per row.
     */
    private DlgProgresso progress;
    /**
     * True opens the filled report in a viewer window; false prints it directly, with no print
     * dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Obtained once from Acesso.novaTransacao and used by every query in this class;
     * exibirRelatorio closes it, so the sum methods must run before that.
     */
    private EddyConnection transacao;
    /**
     * Compared with EXTRACT(MONTH FROM ...) in every sum query, so values are cut off by month
     * number, while the year is restricted only through ID_EXERCICIO.
     */
    private int mes;
    /**
     * Only used as the printed period label; it does not change any query.
     */
    private String titulo;

    /**
     * Creating the object already has visible effects: the transaction is opened and the dialog is
     * shown, and update(getGraphics()) paints it at once instead of waiting for the event queue.
     */
    public RptDespesaFonteRecurso(Acesso a, int mes, Boolean visualizar, String titulo) {
        this.transacao = a.novaTransacao();
        this.ver_tela = visualizar;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        // The maximum is set later in getRelatorio, once the estimate of the row count is known.
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        this.mes = mes;
        this.titulo = titulo;
    }

    public void exibirRelatorio() {
        String cidade = null, endereco = null, setor = null, estado = null;
        String orgao = null;
        ResultSet qry = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        byte[] brasao_bytes = null;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            // The result of next() is not checked: with no row the getString calls throw, the
            // catch only logs, and every header value stays null, so the report is still produced
            // with a blank header.
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            endereco = qry.getString(5);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        // With no logo bytes the icon keeps no image, so the logo parameter is null rather than an
        // image.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        List lista;
        // The normal cleanup at the end of this method is skipped when building the rows fails, so
        // the dialog and transaction are released here before the exception is rethrown.
        try {
            lista = getRelatorio();
        } catch (RuntimeException e) {
            progress.dispose();
            try {
                transacao.close();
            } catch (Exception ex) {
                System.out.println("Falha ao fechar transacao. " + ex);
            }
            throw e;
        }
        // Each Tabela becomes one report row, and the template reads its values through the
        // getters by property name.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // The keys must match the parameter names declared in the compiled template.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("periodo", "MES: " + titulo);

        JasperPrint impressao = null;
        try {
            InputStream input = getClass().getResourceAsStream("/rpt/DespesaFonteRecurso.jasper");
            // The stream is closed whether filling succeeds or throws.
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                input.close();
            }
            if (ver_tela) {
                // The false flag keeps the application running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing; in the viewer branch it stays until
                // dispose below.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
        try {
            transacao.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns one Tabela per group of funding source, expense and ficha among the current organ's
     * fichas in the exercise, ordered by source, expense id and ficha. SQL errors are rethrown as
     * RuntimeException, which exibirRelatorio catches in order to release its resources.
     */
    public List getRelatorio() {
        List listaTotalizar = new ArrayList<Tabela>();
        ResultSet qry = null;
        try {
            int registro;
            // The progress maximum is the largest ficha id of the exercise across all organs, used
            // as an estimate of the row count; i counts the rows actually read.
            qry = transacao.createEddyStatement().executeQuery("SELECT MAX(ID_FICHA) FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = " + Global.exercicio);
            qry.next();
            registro = qry.getInt(1);
            qry.getStatement().close();
            qry = transacao.createEddyStatement().executeQuery("SELECT FD.ID_APLICACAO, SUM(FD.VL_ORCADA) AS ORCADA, FD.ID_ORGAO, R.ID_DESPESA, R.NOME, FD.ID_FICHA, RE.NOME \n"
                    + "FROM CONTABIL_FICHA_DESPESA FD\n"
                    + "INNER JOIN CONTABIL_DESPESA R ON R.ID_REGDESPESA = FD.ID_REGDESPESA\n"
                    + "INNER JOIN CONTABIL_RECURSO RE ON RE.ID_RECURSO = FD.ID_APLICACAO \n"
                    + "WHERE FD.ID_EXERCICIO = " + Global.exercicio + " AND FD.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " GROUP BY FD.ID_APLICACAO, R.ID_DESPESA, FD.ID_FICHA, FD.ID_ORGAO, R.NOME, RE.NOME\n"
                    + "ORDER BY FD.ID_APLICACAO, R.ID_DESPESA, FD.ID_FICHA\n");
            progress.setMaxProgress(registro);
            double total_credito, dotacao_atualizada;
            int i = 0;
            while (qry.next()) {
                progress.setProgress(i);
                i++;
                Tabela tab = new Tabela();
                tab.setRecurso(qry.getString(1));
                // Column 7 is the funding source name from CONTABIL_RECURSO, not the expense name,
                // which is column 5.
                tab.setDescricao(qry.getString(7)); // Nome da aplicacao
                tab.setClassificacao(Util.mascarar("#.#.##.##.##", qry.getString(4)));
                tab.setDespesa(qry.getString(5));
                tab.setFicha(qry.getInt(6));

                // Columns 6 and 3 are the ficha and the organ of the row, and every sum method
                // below is keyed on that pair.
                total_credito = getSaldoCredito(qry.getInt(6), qry.getString(3));
                // The updated allotment is the budget plus credits up to mes, for example 1000
                // budgeted plus 200 in credits gives 1200.
                dotacao_atualizada = total_credito + qry.getDouble(2);
                tab.setVlOrcada(dotacao_atualizada);
                // Status 0 sums only the month mes, and status 1 sums every month up to and
                // including it.
                tab.setVlEmpenhado(getEmpenhado(qry.getInt(6), qry.getString(3), 0));
                tab.setVlEmpAcumulado(getEmpenhado(qry.getInt(6), qry.getString(3), 1));
                // The balance uses the accumulated commitment, for example 1200 minus 700
                // committed through mes gives 500.
                tab.setVlSaldo(tab.getVlOrcada() - tab.getVlEmpAcumulado());

                tab.setVlLiquidado(getLiquidado(qry.getInt(6), qry.getString(3), 0));
                tab.setVlLiqAcumulado(getLiquidado(qry.getInt(6), qry.getString(3), 1));
                // The amount still to liquidate is accumulated commitment minus accumulated
                // liquidation, for example 700 minus 400 gives 300.
                tab.setVlLiquidar((tab.getVlEmpAcumulado() - tab.getVlLiqAcumulado()));

                tab.setVlPaga(getPagamento(qry.getInt(6), qry.getString(3), 0));
                tab.setVlPagAcumulado(getPagamento(qry.getInt(6), qry.getString(3), 1));
                // The amount still to pay is accumulated liquidation minus accumulated payment,
                // for example 400 minus 250 gives 150.
                tab.setVlPagar(tab.getVlLiqAcumulado() - tab.getVlPagAcumulado());
                listaTotalizar.add(tab);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return listaTotalizar;
    }

    /**
     * Always cumulative: it sums credits of the ficha with a month up to mes, and there is no
     * single-month variant. When no credits exist, SUM yields NULL and getDouble returns 0.
     */
    private double getSaldoCredito(int idFicha, String idOrgao) {
        ResultSet qry = null;
        double d = 0;
        String sql = "SELECT SUM(e.VALOR) FROM CONTABIL_CREDITO e\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON E.ID_FICHA = FH.ID_FICHA AND E.ID_ORGAO = FH.ID_ORGAO AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "WHERE fh.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                + "AND E.ID_FICHA = " + idFicha + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND EXTRACT(MONTH FROM E.DATA) <= " + mes;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                d = qry.getDouble(1);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return d;
    }

    /**
     * Any status other than 1 behaves like 0 and selects only the exact month. Liquidations are
     * joined to their commitment so that the organ, ficha, exercise and TIPO_DESPESA filters apply
     * to the commitment, while the month test uses the liquidation's own date. A NULL sum comes
     * back as 0.
     */
    public double getLiquidado(int idFicha, String idOrgao, int status) {
        String and = "";
        if (status == 1) {
            and = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        } else {
            and = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        }

        ResultSet qry = null;
        double d = 0;
        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LIQUIDACAO L "
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "\nWHERE E.ID_ORGAO = " + Util.quotarStr(idOrgao)
                + "\nAND E.ID_FICHA = " + idFicha
                + "\nAND E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + and;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                d = qry.getDouble(1);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return d;
    }

    /**
     * Follows the same status rule as getLiquidado. Payments are filtered through their
     * commitment's organ, ficha, exercise and the same four TIPO_DESPESA codes, and the month test
     * uses the payment date.
     */
    public double getPagamento(int idFicha, String idOrgao, int status) {
        String and = "";
        if (status == 1) {
            and = "\nAND EXTRACT(MONTH FROM P.DATA) <= " + mes;
        } else {
            and = "\nAND EXTRACT(MONTH FROM P.DATA) = " + mes;
        }
        ResultSet qry = null;
        double d = 0;
        String sql = "SELECT SUM(P.VALOR) "
                + "\nFROM CONTABIL_EMPENHO E "
                + "\nINNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                + "\nWHERE E.ID_ORGAO = " + Util.quotarStr(idOrgao)
                + "\nAND E.ID_FICHA = " + idFicha
                + "\nAND E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + and;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                d = qry.getDouble(1);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return d;
    }

    /**
     * Counts only the two TIPO_DESPESA codes listed here, while liquidations and payments count
     * four. The month test uses the commitment date, and the join to CONTABIL_FICHA_DESPESA keeps
     * only commitments whose ficha, organ and exercise exist there.
     */
    public double getEmpenhado(int idFicha, String idOrgao, int status) {
        String and = "";
        if (status == 1) {
            and = "\nAND EXTRACT(MONTH FROM E.DATA) <= " + mes;
        } else {
            and = "\nAND EXTRACT(MONTH FROM E.DATA) = " + mes;
        }

        ResultSet qry = null;
        double d = 0;
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON E.ID_FICHA = FH.ID_FICHA AND E.ID_ORGAO = FH.ID_ORGAO AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "WHERE FH.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA')"
                + "\nAND E.ID_FICHA = " + idFicha + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio
                + and;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                d = qry.getDouble(1);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return d;
    }

    /**
     * Row bean filled by getRelatorio. As a non-static inner class, each instance is created
     * through an enclosing report object.
     */
    public class Tabela {

        private String recurso; //ID_RECURSO
        private String descricao; //Nome do recurso
        private String classificacao; //ID_DESPESA
        private String despesa; //NOME
        private int ficha; //ID_FICHA
        /**
         * Holds the updated allotment, which is the budget plus credits up to mes, not the raw
         * budgeted sum.
         */
        private double vlOrcada;
        private double vlEmpenhado;
        /**
         * Accumulated through mes, whereas vlEmpenhado holds only the month mes; the liquidation
         * and payment pairs below follow the same split.
         */
        private double vlEmpAcumulado;
        /**
         * Set by getRelatorio as vlOrcada minus vlEmpAcumulado, and it is not recomputed here when
         * those values change.
         */
        private double vlSaldo;
        private double vlLiquidado;
        /**
         * Holds accumulated commitment minus accumulated liquidation, as computed in getRelatorio.
         */
        private double vlLiquidar;
        private double vlLiqAcumulado;
        private double vlPaga;
        /**
         * Holds accumulated liquidation minus accumulated payment, as computed in getRelatorio.
         */
        private double vlPagar;
        private double vlPagAcumulado;

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public String getClassificacao() {
            return classificacao;
        }

        public void setClassificacao(String classificacao) {
            this.classificacao = classificacao;
        }

        public int getFicha() {
            return ficha;
        }

        public void setFicha(int ficha) {
            this.ficha = ficha;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public double getVlOrcada() {
            return vlOrcada;
        }

        public void setVlOrcada(double vlOrcada) {
            this.vlOrcada = vlOrcada;
        }

        public double getVlEmpenhado() {
            return vlEmpenhado;
        }

        public void setVlEmpenhado(double vlEmpenhado) {
            this.vlEmpenhado = vlEmpenhado;
        }

        /**
         * Returns the stored value only; the derived fields depend on getRelatorio setting their
         * inputs first.
         */
        public double getVlSaldo() {
            return vlSaldo;
        }

        public void setVlSaldo(double vlSaldo) {
            this.vlSaldo = vlSaldo;
        }

        public double getVlLiquidado() {
            return vlLiquidado;
        }

        public void setVlLiquidado(double vlLiquidado) {
            this.vlLiquidado = vlLiquidado;
        }

        public double getVlLiquidar() {
            return vlLiquidar;
        }

        public void setVlLiquidar(double vlLiquidar) {
            this.vlLiquidar = vlLiquidar;
        }

        public double getVlPaga() {
            return vlPaga;
        }

        public void setVlPaga(double vlPaga) {
            this.vlPaga = vlPaga;
        }

        public double getVlPagar() {
            return vlPagar;
        }

        public void setVlPagar(double vlPagar) {
            this.vlPagar = vlPagar;
        }

        public double getVlEmpAcumulado() {
            return vlEmpAcumulado;
        }

        public void setVlEmpAcumulado(double vlEmpAcumulado) {
            this.vlEmpAcumulado = vlEmpAcumulado;
        }

        public double getVlLiqAcumulado() {
            return vlLiqAcumulado;
        }

        public void setVlLiqAcumulado(double vlLiqAcumulado) {
            this.vlLiqAcumulado = vlLiqAcumulado;
        }

        public double getVlPagAcumulado() {
            return vlPagAcumulado;
        }

        public void setVlPagAcumulado(double vlPagAcumulado) {
            this.vlPagAcumulado = vlPagAcumulado;
        }
    }
}
