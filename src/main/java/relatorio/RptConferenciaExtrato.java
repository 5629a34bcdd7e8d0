/*
 * Builds a bank closing-check report. For each account it puts a reconciled balance, computed from
 * the database, next to the statement balance stored for the chosen month, then fills a compiled
 * Jasper template and either shows it or prints it. The constructor opens a progress dialog and a
 * transaction. exibirRelatorio first calls getRelatorio to build the rows, then reads the
 * Global.Orgao header through that transaction and closes both the dialog and the transaction at
 * the end, so each instance serves one run. Per account, getSaldoConciliado combines bank
 * movements, pending adjustments and the open cheque total from getTotalCheque, all filtered by
 * the shared month and the global exercise and ID_ORGAO.
 */
package relatorio;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptConferenciaExtrato {

    /**
     * Shown from construction onward; getRelatorio advances it once per row and exibirRelatorio
     * disposes it in its finally block.
     */
    private DlgProgresso progress;
    /**
     * True opens a JasperViewer window; false sends the filled report to the printer.
     */
    private Boolean visualizar = true;
    /**
     * Opened in the constructor and used only for the header query; exibirRelatorio closes it
     * whatever the outcome, so an instance supports a single exibirRelatorio call.
     */
    private EddyConnection transacao;
    /**
     * Caller-supplied account query; each row must carry ID_CONTA, NOME and a numeric column named
     * after the month, such as MARCO.
     */
    private String sql;
    /**
     * Reference month number; it selects the statement column through Util.getNomeMes and bounds
     * the month filters of every query.
     */
    private int mes;
    private Acesso acesso;
    /**
     * When true, getRelatorio keeps only accounts whose two rounded balances differ.
     */
    private boolean apenasDiferenca;

    /**
     * The progress dialog is shown and painted at once with update(getGraphics()) before any query
     * runs; its maximum stays 0 until getRelatorio sets it from the row count.
     */
    public RptConferenciaExtrato(Dialog dlg, Acesso acesso, String sql, boolean visualizar, int mes, boolean apenasDiferenca) {
        this.visualizar = visualizar;
        transacao = acesso.novaTransacao();
        this.sql = sql;
        this.mes = mes;
        this.acesso = acesso;
        this.apenasDiferenca = apenasDiferenca;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Rows are built before the header query, so the progress dialog tracks the account loop; any
     * exception is rethrown after the finally block has disposed the dialog and closed the
     * transaction.
     */
    public void exibirRelatorio() throws Exception {
        try {
            String estado = null;
            String orgao = null;
            List lista = getRelatorio();
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
            //Obtendo dados e imagem do orgao para o relatório.
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            try {
                // Only the first row is read, taking the name from column 1, the state from column
                // 4 and the BRASAO bytes from column 2; any failure is wrapped in a
                // RuntimeException so the outer finally still runs.
                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                qry.next();
                orgao = qry.getString(1);
                estado = qry.getString(4);
                brasao_bytes = qry.getBytes(2);
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            //Preparando Brasao
            ImageIcon brasao = new ImageIcon();
            // With no image bytes the ImageIcon stays empty, and getImage() hands the report a
            // null logo.
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());
            //Parametros para o relatório.
            Map parametros = new HashMap();
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("empresa", Global.getRodape());
            parametros.put("usuario_data", usuario_data);
            parametros.put("titulo", "Conferência de Fechamento");
            // The "00" pattern pads the month, so month 3 yields "REFERÊNCIA - 03/" followed by
            // the exercise year.
            parametros.put("setor", "REFERÊNCIA - " + Util.formatar("00", mes) + "/" + Global.exercicio);
            parametros.put("estado", estado);
            parametros.put("exercicio", String.valueOf(Global.exercicio));
            parametros.put("data", "DATA: " + Util.hoje());
            //Carregando relatorio (.jasper).
            InputStream input = getClass().getResourceAsStream("/rpt/conferenciaExtrato.jasper");
            // The template is a classpath resource; a missing one stops the run before any
            // filling, and the stream is closed in the inner finally after either output path.
            if (input == null) {
                throw new RuntimeException("Relatório não encontrado internamente.");
            }
            //Preenchendo relatorio.
            JasperPrint impressao = null;
            try {
                //Exibindo na tela do sistema.
                if (visualizar) {
                    impressao = JasperFillManager.fillReport(input, parametros, ds);
                    // Passing false as the second argument keeps the application running when the
                    // viewer window is closed.
                    JasperViewer viewer = new JasperViewer(impressao, false);
                    viewer.setVisible(true);
                } else {
                    //Imprimindo DIRETO para a impressora.
                    impressao = JasperFillManager.fillReport(input, parametros, ds);
                    // Passing false skips the print dialog, so the job goes straight to the
                    // default printer.
                    JasperPrintManager.printReport(impressao, false);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                input.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (progress != null) {
                progress.dispose();
            }
            transacao.close();
        }
    }

    /**
     * Reads the caller's query through acesso rather than the instance transaction and builds one
     * Tabela per account; rows are skipped only when apenasDiferenca is set. getSaldoConciliado
     * runs once for the stored balance and again inside the difference test.
     */
    public List getRelatorio() {
        List<Tabela> lista = new ArrayList();
        EddyDataSource.Query qry = acesso.newQuery(sql);
        progress.setMaxProgress(qry.getRowCount() - 1);//progresso comeca em zero
        int reg = 0;
        while (qry.next()) {
            progress.setProgress(reg++);
            Tabela tab = new Tabela();
            tab.setNumero(qry.getInt("ID_CONTA"));
            tab.setDescricao(qry.getString("NOME"));
            // Balances are rounded half away from zero to the cent. For example, 10.125 becomes
            // 10.13 and 10.124 becomes 10.12.
            tab.setSaldoConcil(arredondarCentavos(getSaldoConciliado(qry.getInt("ID_CONTA"))));
            // The statement balance sits in a column named after the month; the cedilla in "MARÇO"
            // is replaced so the name matches a MARCO column.
            String nome_mes = Util.getNomeMes((byte) mes);
            if (nome_mes.equals("MARÇO")) {
                nome_mes = "MARCO";
            }
            tab.setSaldoExtrato(arredondarCentavos(qry.getDouble(nome_mes)));
            if (apenasDiferenca) {
                // Comparing rounded values ignores sub-cent noise: 100.004 and 100.001 both become
                // 100.00, so that account is left out, while 100.00 against 99.99 keeps it.
                if ((arredondarCentavos(getSaldoConciliado(qry.getInt("ID_CONTA"))) - arredondarCentavos(qry.getDouble(nome_mes))) != 0) {
                    // The printed figure is the raw difference, before any rounding.
                    System.out.println(getSaldoConciliado(qry.getInt("ID_CONTA")) - qry.getDouble(nome_mes));
                    lista.add(tab);
                }
            } else {
                lista.add(tab);
            }
        }
        return lista;
    }

    /**
     * Half a cent is added away from zero before Util.truncarValor cuts the value to two places.
     * Zero stays zero because Math.signum(0) is 0, and -10.125 becomes -10.130 before truncation.
     */
    private double arredondarCentavos(double valor) {
        return Util.truncarValor(valor + Math.signum(valor) * 0.005, 2);
    }

    /**
     * Starts from the sum of ESPECIE 'D' movements minus the sum of ESPECIE 'R' movements up to
     * the reference month of the global exercise, applies the adjustment rows by TIPO_AJUSTE, then
     * adds the open cheque total. For example, 1000 in 'D' and 300 in 'R' give 700; a type 1
     * adjustment of 50 makes 750, a type 0 adjustment of 20 makes 730, and 100 in open cheques
     * returns 830.
     */
    private double getSaldoConciliado(int idConta) {

        String sql_cred = "select sum(m.valor) from CONTABIL_MOVIMENTO_BANCO m"
                + " where m.ID_CONTA = " + idConta + " and m.id_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and m.ESPECIE = 'D' and m.ID_EXERCICIO = " + Global.exercicio
                + " and extract(month from m.DATA) <= " + mes;

        String sql_deb = "select sum(m.valor) from CONTABIL_MOVIMENTO_BANCO m"
                + " where m.ID_CONTA = " + idConta + " and m.id_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and m.ESPECIE = 'R' and m.ID_EXERCICIO = " + Global.exercicio
                + " and extract(month from m.DATA) <= " + mes;

        double saldo_contabil = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql_cred) - acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql_deb);
        double saldo_banco = saldo_contabil;
        // Three UNION parts pick adjustments. The first takes those dated in the reference month
        // of this exercise, whatever their regularization. The second takes earlier months of this
        // exercise still open at the month's end: no regularization date, one in a later month of
        // this year, or one in a later year. The third takes prior exercises under the same open
        // test. UNION also drops rows repeated across parts.
        String sql_con = " SELECT *  \n"
                + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE C where \n"
                + "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) = " + mes
                + "\nunion"
                + "\nSELECT *  "
                + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE C where "
                + "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) < " + mes
                + " and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes
                + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                + "\nunion"
                + "\nSELECT *  "
                + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE " + " where "
                + "\nID_EXERCICIO <= " + (Global.exercicio - 1) + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) <= 12"
                + " and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")";

        try {
            EddyConnection c = this.acesso.getEddyConexao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql_con);
            while (rs.next()) {
                // Types 0 and 3 subtract the value and types 1 and 2 add it; any other type leaves
                // the balance unchanged.
                switch (rs.getInt("TIPO_AJUSTE")) {
                    case 0:
                        saldo_banco = saldo_banco - rs.getDouble("VALOR");
                        break;
                    case 1:
                        saldo_banco = saldo_banco + rs.getDouble("VALOR");
                        break;
                    case 2:
                        saldo_banco = saldo_banco + rs.getDouble("VALOR");
                        break;
                    case 3:
                        saldo_banco = saldo_banco - rs.getDouble("VALOR");
                        break;
                }
            }
            c.close();
            //Somando Cheques que ainda nao compensaram
            double totalCheque = getTotalCheque(idConta);

            return saldo_banco + totalCheque;

        } catch (Exception ex) {
            Util.erro("Falha ao gerar relatório", ex);
            return 0.00;

        }
    }

    /**
     * Sums four partial totals in a transaction of its own, closed in finally. The parts are
     * cheques of this exercise, cheque-flagged restitution items of this exercise, the same items
     * from prior exercises, and cheques from prior years. Cheques count net of VL_RETENCAO and
     * need a NUMERO other than a single space.
     */
    private double getTotalCheque(int idConta) throws SQLException {
        double totalCheque = 0.;
        EddyConnection c = acesso.novaTransacao();
        try {
            // where1 and where2 keep items dated up to the reference month and not regularized by
            // then: no regularization date, one in a later month, or one in a later year.
            String where1 = "\nand  extract(month from C.DATA) <= " + mes
                    + " and  (C.DT_REGULARIZACAO is null "
                    + "OR extract(month from C.DT_REGULARIZACAO) > " + mes
                    + " or extract(YEAR from C.DT_REGULARIZACAO) > " + Global.exercicio + ") ";

            String where2 = "\nand  extract(month from R.DATA) <= " + mes
                    + " and  (I.DT_REGULARIZACAO is null "
                    + "OR extract(month from I.DT_REGULARIZACAO) > " + mes
                    + " or extract(YEAR from I.DT_REGULARIZACAO) > " + Global.exercicio + ") ";

            // where3 and where4, used for prior years, accept any month of issue and treat an item
            // as pending only when its regularization falls after the reference month of this
            // exercise or in a later year.
            String where3 = "\nand extract(month from C.DATA) <= 12"
                    + " and (C.DT_REGULARIZACAO is null"
                    + " or ((extract(month from C.DT_REGULARIZACAO))> " + mes + "AND (extract(YEAR from C.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from C.DT_REGULARIZACAO))> " + Global.exercicio + ")";

            String where4 = "\nand  extract(month from R.DATA) <= 12"
                    + " and (I.DT_REGULARIZACAO is null"
                    + " or ((extract(month from I.DT_REGULARIZACAO))> " + mes + "AND (extract(YEAR from I.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from I.DT_REGULARIZACAO))> " + Global.exercicio + ")";

            // where5, where6 and where7 apply the same pending test to the cancellation date, so a
            // cheque cancelled after the reference month still counts.
            String where5 = " and  (C.DATA_CANCELAMENTO is null "
                    + " OR ( extract(month from C.DATA_CANCELAMENTO ) > " + mes + ""
                    + " and (extract(YEAR from C.DATA_CANCELAMENTO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";

            String where6 = " and  (I.DATA_CANCELAMENTO is null "
                    + " OR ( extract(month from I.DATA_CANCELAMENTO ) > " + mes + ""
                    + " and (extract(YEAR from I.DATA_CANCELAMENTO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from I.DATA_CANCELAMENTO))> " + Global.exercicio + ")";

            String where7 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> " + mes
                    + " and (extract(YEAR from C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")" + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
            // UNION ALL keeps every partial sum even when two are equal; a plain UNION would merge
            // two identical totals into one row.
            String sql_ = "select sum(C.VALOR - C.VL_RETENCAO)\n"
                    + "from CONTABIL_CHEQUE C\n"
                    + "where C.ID_CONTA = " + idConta + "\n"
                    + "and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand extract(YEAR from C.DATA) = " + Global.exercicio
                    + "\nAND c.NUMERO <> ' '"
                    + where1
                    + where5
                    + "\nUNION ALL"
                    + "\nSELECT sum(I.VALOR)"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nWHERE I.IS_CHEQUE = 'S'"
                    + "\nand r.ID_CONTA = " + idConta
                    + "\nand r.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO = " + Global.exercicio
                    + where2
                    + where6
                    + ""
                    + "\nUNION ALL "
                    + "\nSELECT sum(I.VALOR)"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nwhere R.ID_CONTA = " + idConta
                    + "\nAND I.IS_CHEQUE = 'S'"
                    + "\nand R.ID_ORGAO =  " + Util.quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO <= " + (Global.exercicio - 1)
                    + where4
                    + where6
                    + "\nunion all"
                    + "\nselect sum(C.VALOR - C.VL_RETENCAO)"
                    + "\nfrom CONTABIL_CHEQUE C"
                    + "\nwhere C.ID_CONTA = " + idConta
                    + "\nand C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand extract(YEAR from C.DATA) <= " + (Global.exercicio - 1)
                    + "\nAND c.NUMERO <> ' '"
                    + where3
                    + where7;

            ResultSet rs = c.createEddyStatement().executeQuery(sql_);

            // A part with no matching rows returns a SQL NULL sum, which getDouble reads as 0, so
            // it adds nothing.
            while (rs.next()) {
                totalCheque += rs.getDouble(1);
            }
            return totalCheque;
        } finally {
            c.close();
        }
    }

    /**
     * Row bean handed to JRBeanCollectionDataSource, which reads the report fields numero,
     * descricao, saldoConcil and saldoExtrato through these getters. As an inner class, each
     * instance holds a reference to the enclosing report.
     */
    public class Tabela {

        private int numero;
        private String descricao;
        private Double saldoConcil;
        private Double saldoExtrato;

        public Tabela() {
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public int getNumero() {
            return numero;
        }

        public void setNumero(int numero) {
            this.numero = numero;
        }

        public Double getSaldoConcil() {
            return saldoConcil;
        }

        public void setSaldoConcil(Double saldoConcil) {
            this.saldoConcil = saldoConcil;
        }

        public Double getSaldoExtrato() {
            return saldoExtrato;
        }

        public void setSaldoExtrato(Double saldoExtrato) {
            this.saldoExtrato = saldoExtrato;
        }

    }
}
