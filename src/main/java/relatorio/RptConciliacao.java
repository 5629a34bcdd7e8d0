/*
 * Builds a monthly bank reconciliation report for the accounts returned by a caller-supplied SQL
 * query, then shows it in a JasperReports viewer or sends it straight to the printer.
 * exibirRelatorio calls getRelatorio, which turns each account row into a Tabela whose values come
 * from getSaldoBancario, getTotal for each adjustment type, getSaldoConta and getSubRelatorio. The
 * resulting list is wrapped in ConciliacaoDataSource and filled into a compiled template, along
 * with header parameters read from the organ and exercise tables. Adjustments, cheques and
 * restitution items paid by cheque count while they are dated up to month mes and still open,
 * meaning not regularized or cancelled by then, including open items from earlier exercises.
 * getSaldoBancario must run before valor2 is computed for an account, because it resets and fills
 * the shared totalCheque field that valor2 adds.
 */
package relatorio;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import static componente.Util.erro;
import static componente.Util.extrairDate;
import static componente.Util.extrairDouble;
import static componente.Util.extrairInteiro;
import static componente.Util.extrairStr;
import static componente.Util.parseSqlToBrDate;
import static componente.Util.quotarStr;
import static componente.Util.Texto.strZero;

public class RptConciliacao {

    /**
     * Database access used by every query in the class; getEddyConexao, getVector, getQuery and
     * getMatrizPura are all called on it.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL that lists the accounts to report; getRelatorio reads its columns by position, with 0 as
     * bank name, 1 as account, 2, 6, 4 and 5 joined into the number text, and 3 as the integer
     * account id passed to every other query.
     */
    private String cmd = "";
    private boolean visualizar = true;
    /**
     * Reference month. Every query compares the month of DATA, DT_REGULARIZACAO or
     * DATA_CANCELAMENTO against it, and the report header shows its name.
     */
    private int mes;
    /**
     * Sum of outstanding cheques and cheque restitutions for the account last passed to
     * getSaldoBancario; reset there and read by getRelatorio when building valor2.
     */
    private double totalCheque = 0;
    /**
     * Subtracted from valor2 in getRelatorio together with the addition of totalCheque.
     */
    private double totalRetencao = 0;
    /**
     * Template selector: 2 picks ConciliacaoBancariaCapa2.jasper, and any other value picks
     * ConciliacaoBancariaCapa.jasper.
     */
    private int modelo;
    /**
     * When true, getRelatorio puts dataAlteracao in both date labels instead of the month/exercise
     * text it builds itself.
     */
    private boolean alterarData;
    private String dataAlteracao;
    /**
     * Upper bound on ID_EXERCICIO for the adjustment branches that bring in items left open from
     * earlier exercises.
     */
    private int ano_anterior;

    
 /**
   * Construtor da classe
  * @param acesso
  * @param visualizar
  * @param sql
  * @param mes
  * @param modelo
  * @param alterarData
  * @param dataAlteracao
 */
 public RptConciliacao(Acesso acesso, boolean visualizar, String sql, Integer mes, int modelo, boolean alterarData,String dataAlteracao) {
        // Full constructor used to build and show the report; it stores the account query and
        // options and opens the progress dialog before any query runs.
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.mes = mes;
        this.cmd = sql;
        // The dialog has no owner window. It is painted right away through update(getGraphics())
        // so it appears before the long work that follows on the same thread, and exibirRelatorio
        // disposes of it at the end.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        this.modelo = modelo;
        this.alterarData = alterarData;
        this.dataAlteracao = dataAlteracao;
        ano_anterior = Global.exercicio - 1;
    }

    
  /**
   * Construtor da classe
  * @param acesso
  * @param mes
 */
 public RptConciliacao(Acesso acesso, Integer mes) {
        // Light constructor that sets only acesso, mes and ano_anterior, which are the fields
        // getSaldoConta and getSaldoBancario read. It leaves cmd empty and creates no progress
        // dialog.
        this.acesso = acesso;
        this.mes = mes;
        ano_anterior = Global.exercicio - 1;
    }

 
 /**
  * Exibe o relatório
 */
 public void exibirRelatorio() {
        // Builds the data list first, then reads the header data, fills the template and shows or
        // prints it. Header lookup failures only print to the console, so the report still renders
        // with empty header fields.
        String orgao = "";
        String estado = "";
        // Runs every per-account query while the progress dialog is shown; all balances and
        // sub-report rows are built here before any template work starts.
        List lista = getRelatorio();
        ConciliacaoDataSource ds = new ConciliacaoDataSource(lista);
        // Only columns 1 (NOME) and 4 (ESTADO) of this query are read below.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP FROM CONTABIL_ORGAO " //
                + "WHERE ID_ORGAO = " + quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked. If the organ has no row, getString throws, the
            // catch prints the error, and orgao and estado keep their empty defaults.
            qry.next();
            orgao = qry.getString(1);
            estado = qry.getString(4);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String tesoureiro = "";
        String cargoTesoureiro = "";
        String tecContabil = "";
        String cargoTecContabil = "";
        // Signature names and job titles for the treasurer and accounting technician come from the
        // row of the current exercise; a missing row leaves the four strings empty in the same way
        // as above.
        sql = "SELECT e.TESOUREIRO, e.CARGO_TESOUREIRO, e.TEC_CONTABIL, e.CARGO_TEC_CONTABIL\n"//
                + "FROM EXERCICIO e WHERE ID_EXERCICIO = " + Global.exercicio;

        qry = acesso.getQuery(sql);
        try {
            qry.next();
            tesoureiro = qry.getString(1);
            cargoTesoureiro = qry.getString(2);
            tecContabil = qry.getString(3);
            cargoTecContabil = qry.getString(4);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // Parameter keys must match the parameter names declared in the .jasper templates; a key
        // the template does not declare is ignored by the fill.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("estado", estado);
        // Header text made of the month name from Util.getNomeMes and the exercise, separated by a
        // slash.
        parametros.put("referencia", "CONCILIAÇÃO BANCÁRIA - REFERÊNCIA: " + Util.getNomeMes((byte) mes) + "/" + Global.exercicio);
        parametros.put("tesoureiro", tesoureiro);
        parametros.put("cargoTesoureiro", cargoTesoureiro);
        parametros.put("tecContabil", tecContabil);
        parametros.put("cargoTecContabil", cargoTecContabil);
        JasperPrint impressao = null;
        try {

            // Both templates receive the same parameters and data source; they differ only in the
            // compiled layout read from the classpath.
            if (modelo == 2) {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/ConciliacaoBancariaCapa2.jasper"), parametros, ds);
                
            } else {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/ConciliacaoBancariaCapa.jasper"), parametros, ds);
               
            }
            // The viewer is created with exit-on-close off, so closing it does not end the
            // application. The print branch hides the dialog first and prints without showing a
            // printer selection dialog.
            if (visualizar == true) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing is shown to the user in a dialog and
            // then logged to the console.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e.getMessage());
        }
        // Reached after the view, the print or a caught failure, so the progress dialog closes in
        // each of these cases.
        progress.dispose();
    }

 
 /**
  * Obtem o saldo da conta
  * @param id_conta
  * @return 
 */
 public double getSaldoConta(int id_conta) {
        // Book balance of the account up to the end of month mes in the current exercise: the sum
        // of deposits (ESPECIE 'D') minus the sum of withdrawals (ESPECIE 'R'), both limited to
        // extract(month) <= mes.
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO "
                + "WHERE ID_ORGAO = " + quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = " + Global.exercicio + " AND extract(month from data) <= " + mes
                + " AND ESPECIE = 'D' AND ID_CONTA = " + id_conta;
        Vector v = new Vector();
        acesso.getMatrizPura(sql, v);
        // getMatrizPura fills the vector with rows of Object[]; the single SUM cell sits at row 0,
        // column 0 and is converted with extrairDouble.
        double vl_deposito = extrairDouble(((Object[]) v.get(0))[0]);
        sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " + quotarStr(Global.Orgao.id) + " AND "
                + "ID_EXERCICIO = " + Global.exercicio + " AND extract(month from data) <= " + mes + " AND ESPECIE = 'R' "
                + "AND ID_CONTA = " + id_conta;
        acesso.getMatrizPura(sql, v);
        double vl_retirada = extrairDouble(((Object[]) v.get(0))[0]);
        // For example, deposits of 1500.00 and withdrawals of 400.25 give 1099.75.
        double vl_conta = vl_deposito - vl_retirada;
        // Round-trips the value through the Brazilian-format string, so the returned double keeps
        // only the digits that this formatting keeps, which removes floating-point residue left by
        // the subtraction.
        String trunc = Util.parseSqlToBrFloat(vl_conta);
        vl_conta = Util.parseBrStrToDouble(trunc);

        return vl_conta;
    }

 
 /**
  * Pega as informações do relatório (principais)
  * @return 
 */
 public List getRelatorio() {
        // Returns one Tabela per row of cmd, in the order the query returns them.
        List lista = new ArrayList();
        // The whole account list is loaded into memory at once; the loop index drives the progress
        // bar.
        Vector<Object[]> qry = acesso.getVector(cmd);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = qry.get(i);
            Tabela tab = new Tabela();
            tab.setBanco(extrairStr(itm[0]));
            tab.setConta(extrairStr(itm[1]));
            // Joins the account number parts and the agency into one display string; for example,
            // columns 2, 6, 4 and 5 holding "123", "4", "0001" and "7" give "123-4 Agência: 0001
            // 7".
            tab.setNumero(extrairStr(itm[2]) + "-" + extrairStr(itm[6]) + " Agência: " + extrairStr(itm[4]) + " " + extrairStr(itm[5]));
            // Both date labels get the same text: either the user's dataAlteracao, or the month
            // padded to two digits by strZero, followed by "/" and the exercise. For example, mes
            // 3 gives "03/" followed by the exercise.
            if (alterarData) {
                tab.setDataDescricao0(dataAlteracao);
                tab.setDataDescricao5(dataAlteracao);
            } else {
                tab.setDataDescricao0(strZero(mes, 2) + "/" + Global.exercicio);
                tab.setDataDescricao5(strZero(mes, 2) + "/" + Global.exercicio);

            }
            // Must run before valor2 below, because getSaldoBancario resets totalCheque and fills
            // it for this account.
            tab.setValor0(getSaldoBancario(extrairInteiro(itm[3])));
            // getTotal's tipo argument is the TIPO_AJUSTE code. valor1 holds code 0, valor2 holds
            // code 1 plus outstanding cheques, valor3 holds code 3 and valor4 holds code 2, which
            // matches the sub-report labels 1, 2, 3 and 4 set in getSubRelatorio.
            double valor1 = getTotal(extrairInteiro(itm[3]), 0);
            tab.setValor1(valor1);
            double valor2 = getTotal(extrairInteiro(itm[3]), 1) + totalCheque - totalRetencao;
            tab.setValor2(valor2);
            double valor3 = getTotal(extrairInteiro(itm[3]), 3);
            tab.setValor3(valor3);
            double valor4 = getTotal(extrairInteiro(itm[3]), 2);
            tab.setValor4(valor4);
            // valor5 is the book balance from the bank movements up to mes, the same difference
            // getSaldoBancario starts from.
            double saldo_conta = getSaldoConta(extrairInteiro(itm[3]));
            tab.setValor5(saldo_conta);
            // For example, a book balance of 1000, valor1 100, valor3 50, valor2 300 and valor4 20
            // give 1000 + 150 - 320 = 830.
            double saldo_bancario = saldo_conta + ((valor1+valor3) - (valor2+valor4));
            // This difference reduces to (valor2 + valor4) - (valor1 + valor3); with the numbers
            // above it is 170.
            tab.setValor6((saldo_conta-saldo_bancario));
            // Each account carries its own sub-report rows, which ConciliacaoDataSource hands to
            // the template as a nested bean data source.
            tab.setDsSub(getSubRelatorio(extrairInteiro(itm[3])));
            lista.add(tab);
        }
        return lista;
    }

 
 /**
  * Pega as informações dos subrelatórios
  * @param idConta
  * @return 
 */
 public ArrayList getSubRelatorio(int idConta) {
        String sql2;
        // Looks up the bank name and the "number - name" label of the one account; the organ
        // filter keeps the lookup within the current organ.
        String sql = "select b.NOME, co.NUMERO || ' - ' || co.NOME, co.ID_CONTA\n"
                + "from contabil_conta co\n"
                + "inner join contabil_banco b on b.ID_BANCO = co.ID_BANCO\n"
                + "where co.ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and co.ID_CONTA = " + idConta + "\n"
                + "order by 1, 2";
        Vector<Object[]> qry = acesso.getVector(sql);
        // Stays null if the account lookup returns no row, and null is what the method returns in
        // that case.
        ArrayList arraySub = null;
        TabelaSub tab = null;
        // Resets the maximum of the shared progress bar to this inner loop's last index;
        // getRelatorio later advances the same bar with its own index.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = qry.get(i);
            // The two branches build the same seven-part UNION ALL. The SQL Server branch uses
            // month(), YEAR() and concat(), while the other branch uses extract() and the ||
            // operator.
            if (acesso.isSqlServer()) {
                // where1 and where2 keep cheques and restitution items dated up to mes that have
                // no regularization date, or were regularized in a month after mes, or in a year
                // after the exercise.
                String where1 = "\nand  month(  C.DATA) <= " + mes
                        + " and  (C.DT_REGULARIZACAO is null "
                        + "OR month(  C.DT_REGULARIZACAO) > " + mes + " or YEAR( C.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                String where2 = "\nand  month(  R.DATA) <= " + mes
                        + " and  (I.DT_REGULARIZACAO is null "
                        + "OR month(  I.DT_REGULARIZACAO) > " + mes + " or YEAR( I.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                // where3 and where4 cover earlier exercises: any month of the item date is
                // accepted, and the item stays if it is not regularized, or was regularized after
                // mes in this exercise, or was regularized in a later exercise.
                String where3 = "\nand month( C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or "
                        + "((month(  C.DT_REGULARIZACAO))> " + mes + " AND (YEAR(  C.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                        + " or (YEAR( C.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                String where4 = "\nand  month(  R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or "
                        + "((month(  I.DT_REGULARIZACAO))> " + mes + " AND (YEAR(  I.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                        + " or (YEAR(I.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                // where5 and where7 apply the cancellation rule to cheques: a cheque stays if it
                // is not cancelled, or was cancelled after mes in this exercise, or in a later
                // exercise.
                String where5 = " and (C.DATA_CANCELAMENTO is null or ((month(  C.DATA_CANCELAMENTO))> " + mes + " "
                        + "and (YEAR(  C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                        + "or (YEAR( C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                // Keeps items that are not cancelled, or that were cancelled after mes in this
                // exercise or in a later exercise.
                String where6 = " and  (I.DATA_CANCELAMENTO is null OR ( month(  I.DATA_CANCELAMENTO ) > " + mes + " "
                        + "and (YEAR(  I.DATA_CANCELAMENTO))= " + Global.exercicio + ")"
                        + " or (YEAR( I.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                String where7 = " and (C.DATA_CANCELAMENTO is null or ((month(  C.DATA_CANCELAMENTO))> " + mes + ""
                        + " and (YEAR(  C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                        + "or (YEAR( C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                // Parts, in order: adjustments dated in mes; earlier adjustments from this
                // exercise still open; adjustments from earlier exercises still open; this year's
                // cheques; this exercise's restitution items paid by cheque; earlier restitution
                // items paid by cheque; and earlier cheques grouped by number with value minus
                // retention. Cheques and restitutions are given type '1'.
                sql2 = "select c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO\n"
                        + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE c where \n"
                        + "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n month( DATA) = " + mes + ""
                        + "\nunion all"
                        + "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c "
                        + "\nwhere "
                        + "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n month( DATA) < " + mes
                        + " and (DT_REGULARIZACAO is NULL or (month( DT_REGULARIZACAO) > " + mes + " and year( DT_REGULARIZACAO) = " + Global.exercicio + ")"
                        + "\nor year( DT_REGULARIZACAO) > " + Global.exercicio + ")"
                        + "\nunion all"
                        + "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c "
                        + "\nwhere "
                        + "\nID_EXERCICIO <= " + ano_anterior + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n month( DATA) <= 12 "
                        + "and (DT_REGULARIZACAO is NULL or (month( DT_REGULARIZACAO) > " + mes + " and year( DT_REGULARIZACAO) = " + Global.exercicio + ")"
                        + "\nor year( DT_REGULARIZACAO) > " + Global.exercicio + ")"
                        + "\nunion all "
                        + "\nSELECT '1', C.DATA, concat('Cheque n° ',C.NUMERO,' - ' , C.HISTORICO), (C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_CHEQUE C"
                        + "\nwhere C.ID_CONTA = " + idConta
                        + "\nand C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand YEAR( C.DATA) = " + Global.exercicio + "\nAND c.NUMERO <> ' '"
                        + where1 + where5
                        + "\nunion all"
                        + "\nSELECT '1', R.DATA, concat('Restituição de Receita ', R.ID_RESTITUICAO ,' - ' , I.ID_ITEM), I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"
                        + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                        + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                        + "\nWHERE I.IS_CHEQUE = 'S'"
                        + "\nand r.ID_CONTA = " + idConta
                        + "\nand r.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand R.ID_EXERCICIO = " + Global.exercicio
                        + where2 + where6
                        + "\nunion all "
                        + "\nSELECT '1', R.DATA, concat('Restituição de Receita ', R.ID_RESTITUICAO ,' - ' , I.ID_ITEM), I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"
                        + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                        + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                        + "\nwhere R.ID_CONTA = " + idConta
                        + "\nAND I.IS_CHEQUE = 'S'"
                        + "\nand R.ID_ORGAO =  " + quotarStr(Global.Orgao.id)
                        + "\nand R.ID_EXERCICIO <= " + (Global.exercicio - 1)
                        + where4 + where6
                        + "\nunion all"
                        + "\nSELECT '1', MAX(C.DATA), concat('Cheque n° ', C.NUMERO, ' - ' , MAX(C.HISTORICO)), (SUM(C.VALOR)  - SUM(C.VL_RETENCAO)), MAX(c.ID_CHEQUE), MAX(c.DT_REGULARIZACAO)"
                        + "\nfrom CONTABIL_CHEQUE C"
                        + "\nwhere C.ID_CONTA = " + idConta
                        + "\nand C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand YEAR( C.DATA) <= " + (Global.exercicio - 1) + "\nAND c.NUMERO <> ' '"
                        + where3 + where7 + "\n GROUP BY C.NUMERO"
                        + "\nORDER BY c.TIPO_AJUSTE, c.DATA";
            } else {
                // Same filters as the SQL Server branch above, written with extract(month from
                // ...) and extract(YEAR from ...).
                String where1 = "\nand  extract(month from C.DATA) <= " + mes
                        + " and  (C.DT_REGULARIZACAO is null "
                        + "OR extract(month from C.DT_REGULARIZACAO) > " + mes + " or extract(YEAR from C.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                String where2 = "\nand  extract(month from R.DATA) <= " + mes
                        + " and  (I.DT_REGULARIZACAO is null "
                        + "OR extract(month from I.DT_REGULARIZACAO) > " + mes + " or extract(YEAR from I.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                String where3 = "\nand extract(month from C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or "
                        + "((extract(month from C.DT_REGULARIZACAO))> " + mes + " AND (extract(YEAR from C.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                        + " or (extract(YEAR from C.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                String where4 = "\nand  extract(month from R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or "
                        + "((extract(month from I.DT_REGULARIZACAO))> " + mes + " AND (extract(YEAR from I.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                        + " or (extract(YEAR from I.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                String where5 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> " + mes + " "
                        + "and (extract(YEAR from C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                        + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                String where6 = " and  (I.DATA_CANCELAMENTO is null OR ( extract(month from I.DATA_CANCELAMENTO ) > " + mes + " "
                        + "and (extract(YEAR from I.DATA_CANCELAMENTO))= " + Global.exercicio + ")"
                        + " or (extract(YEAR from I.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                String where7 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> " + mes + ""
                        + " and (extract(YEAR from C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                        + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
                // Same seven parts as the SQL Server text. ORDER BY 1, 2 sorts by the type column
                // and then the date, the same ordering the other branch names as c.TIPO_AJUSTE,
                // c.DATA.
                sql2 = "select c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO\n"
                        + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE c where \n"
                        + "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n extract(month from DATA) = " + mes + ""
                        + "\nunion all"
                        + "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c "
                        + "\nwhere "
                        + "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n extract(month from DATA) < " + mes
                        + " and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                        + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                        + "\nunion all"
                        + "\nselect c.TIPO_AJUSTE, c.DATA, c.HISTORICO, c.VALOR, c.ID_CONCILIACAO, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE c "
                        + "\nwhere "
                        + "\nID_EXERCICIO <= " + ano_anterior + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "and ID_CONTA = " + idConta + " and "
                        + "\n extract(month from DATA) <= 12 "
                        + "and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                        + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                        + "\nunion all "
                        + "\nSELECT '1', C.DATA, 'Cheque n° '|| C.NUMERO|| ' - ' || C.HISTORICO, (C.VALOR  - C.VL_RETENCAO), c.ID_CHEQUE, c.DT_REGULARIZACAO"
                        + "\nfrom CONTABIL_CHEQUE C"
                        + "\nwhere C.ID_CONTA = " + idConta
                        + "\nand C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand extract(YEAR from C.DATA) = " + Global.exercicio + "\nAND c.NUMERO <> ' '"
                        + where1 + where5
                        + "\nunion all"
                        + "\nSELECT '1', R.DATA, 'Restituição de Receita ' || R.ID_RESTITUICAO ||' - ' || I.ID_ITEM, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"
                        + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                        + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                        + "\nWHERE I.IS_CHEQUE = 'S'"
                        + "\nand r.ID_CONTA = " + idConta
                        + "\nand r.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand R.ID_EXERCICIO = " + Global.exercicio
                        + where2 + where6
                        + "\nunion all "
                        + "\nSELECT '1', R.DATA, 'Restituição de Receita ' || R.ID_RESTITUICAO ||' - ' || I.ID_ITEM, I.VALOR, I.ID_ITEM, I.DT_REGULARIZACAO"
                        + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                        + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                        + "\nwhere R.ID_CONTA = " + idConta
                        + "\nAND I.IS_CHEQUE = 'S'"
                        + "\nand R.ID_ORGAO =  " + quotarStr(Global.Orgao.id)
                        + "\nand R.ID_EXERCICIO <= " + (Global.exercicio - 1)
                        + where4 + where6
                        + "\nunion all"
                        + "\nSELECT '1', MAX(C.DATA), 'Cheque n° '|| C.NUMERO|| ' - ' || MAX(C.HISTORICO), (SUM(C.VALOR)  - SUM(C.VL_RETENCAO)), MAX(c.ID_CHEQUE), MAX(c.DT_REGULARIZACAO)"
                        + "\nfrom CONTABIL_CHEQUE C"
                        + "\nwhere C.ID_CONTA = " + idConta
                        + "\nand C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + "\nand extract(YEAR from C.DATA) <= " + (Global.exercicio - 1) + "\nAND c.NUMERO <> ' '"
                        + where3 + where7 + "\n GROUP BY C.NUMERO"
                        + "\nORDER BY 1, 2";
            }
            // Result columns by position: 0 type code, 1 date, 2 description, 3 value, 4 source
            // row id, and 5 regularization date.
            Vector<Object[]> qry2 = acesso.getVector(sql2);
            // A new list is created for each account row, so the returned list is the one built
            // for the last row found.
            arraySub = new ArrayList();
            for (Object[] qry2_1 : qry2) {
                tab = new TabelaSub();
                tab.setBanco(extrairStr(itm[0]));
                // Every sub-row repeats the bank and the account label, with the internal account
                // id added after "Nosso cód.:".
                tab.setConta(extrairStr(itm[1])
                        + " - Nosso cód.: " + idConta);
                // extrairDate is given the connection's database type, so the date is read in that
                // database's format before being turned into Brazilian form.
                tab.setData(parseSqlToBrDate(extrairDate(qry2_1[1],acesso.getSgbd())));
                tab.setDescricao(extrairStr(qry2_1[2]));
                tab.setValor(extrairDouble(qry2_1[3]));
                String dtRegularizacao = extrairStr(qry2_1[5]);
                // An empty regularization value stays as an empty string instead of going through
                // the date conversion.
                tab.setDataRegularizacao(dtRegularizacao.isEmpty() ? "" : parseSqlToBrDate(dtRegularizacao));
                String tipoAjuste;
                // The label numbers do not follow the codes: 0 shows "1", 1 shows "2", 2 shows
                // "4", and 3 or any other code shows "3". Cheques and restitutions, selected with
                // type '1', appear under label "2".
                switch (extrairInteiro(qry2_1[0])) {
                    case 0:
                        tipoAjuste = "1 - Valores CREDITADOS pela Prefeitura e não correspondido pelo Banco";
                        break;
                    case 1:
                        tipoAjuste = "2 - Valores DEBITADOS pela Prefeitura e não correspondido pelo Banco";
                        break;
                    case 2:
                        tipoAjuste = "4 - Valores CREDITADOS pelo Banco e não correspondido pela Prefeitura";
                        break;
                    default:
                        tipoAjuste = "3 - Valores DEBITADOS pelo Banco e não correspondido pela Prefeitura";
                        break;
                }
                tab.setTipoAjuste(tipoAjuste);
                arraySub.add(tab);

            }
        }
        return arraySub;
    }

 
 /**
  * Obtem o Total
  * @param id_conta
  * @param tipo
  * @return 
 */
 private double getTotal(int id_conta, int tipo) {
        // Sums VALOR for one TIPO_AJUSTE over three branches: adjustments dated in mes; earlier
        // adjustments of this exercise still open after mes; and adjustments from exercises up to
        // ano_anterior still open. Only extract() syntax is used here, with no SQL Server variant.
        String sql = "select sum(VALOR)\n"
                + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE where \n"
                + "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + id_conta + " and "
                + "\n extract(month from DATA) = " + mes + ""
                + "\nand TIPO_AJUSTE = " + quotarStr(tipo)
                + "\nunion all"
                + "\nselect  sum(VALOR)"
                + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE where "
                + "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + id_conta + " and "
                + "\n extract(month from DATA) < " + mes
                + " and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                + "\nand TIPO_AJUSTE = " + quotarStr(tipo)
                + "\nunion all"
                + "\nselect  sum(VALOR)"
                + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE where "
                + "\nID_EXERCICIO <= " + ano_anterior + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + id_conta + " and "
                + "\n extract(month from DATA) <= 12 "
                + "and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                + "\nand TIPO_AJUSTE = " + quotarStr(tipo);
        double vl = 0;
        EddyConnection c = null;
        try {
            c = acesso.getEddyConexao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // Each UNION ALL branch returns one SUM row. A branch with no matching rows gives SQL
            // NULL, which getDouble reads as 0, so the total is the sum of the three partial sums.
            while (rs.next()) {
                vl += rs.getDouble(1);
            }
        } catch (Exception ex) {
            // On failure the user sees an error message, and the method returns whatever was
            // summed before the exception, possibly 0.
            erro("Fallha ao gerar relatório! ", ex.getMessage());
            ex.printStackTrace();
        } finally {
            // The connection is closed in every case, and a failure while closing is ignored so it
            // cannot replace the result.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        // For example, branch sums of 200, 50 and NULL give 250.
        return extrairDouble(vl);

    }


 /**
  * Obtem o saldo bancário
  * @param idConta
  * @return 
 */ 
 public double getSaldoBancario(int idConta) {
        // Cleared first so that outstanding items from the previously processed account do not
        // carry over into this account's valor0 and valor2.
        totalCheque = 0;
        String sql_cred = "select sum(m.valor) from CONTABIL_MOVIMENTO_BANCO m "
                + "where m.ID_CONTA = " + idConta + " and m.id_ORGAO = " + quotarStr(Global.Orgao.id)
                + " and m.ESPECIE = 'D' and m.ID_EXERCICIO = " + Global.exercicio
                + " and extract(month from m.DATA) <= " + mes;
        String sql_deb = "select sum(m.valor) from CONTABIL_MOVIMENTO_BANCO m "
                + "where m.ID_CONTA = " + idConta + " and m.id_ORGAO = " + quotarStr(Global.Orgao.id)
                + " and m.ESPECIE = 'R' and m.ID_EXERCICIO = " + Global.exercicio
                + " and extract(month from m.DATA) <= " + mes;
        // Book balance up to mes: deposits ('D') minus withdrawals ('R') in the current exercise,
        // the same figure getSaldoConta computes but without its rounding step.
        double saldo_contabil = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql_cred) - acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql_deb);
        double saldo_banco = saldo_contabil;
        // Lists each open adjustment with its type, using the same three-branch period filter as
        // getTotal, so that each one can be applied with its own sign.
        String sql_con = "select  C.VALOR, C.TIPO_AJUSTE \n"
                + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE C where \n"
                + "ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) = " + mes + ""
                + "\nunion all"
                + "\nselect  C.VALOR, C.TIPO_AJUSTE "
                + "\nfrom CONTABIL_SYRIRIA_CONCIL_AJUSTE C where "
                + "\nID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) < " + mes
                + " and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")"
                + "\nunion all"
                + "\nselect  C.VALOR, C.TIPO_AJUSTE "
                + "from CONTABIL_SYRIRIA_CONCIL_AJUSTE C where "
                + "\nID_EXERCICIO <= " + ano_anterior + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "and ID_CONTA = " + idConta + " and "
                + "\n extract(month from DATA) <= 12 "
                + "and (DT_REGULARIZACAO is NULL or (extract(month from DT_REGULARIZACAO) > " + mes + " and extract(year from DT_REGULARIZACAO) = " + Global.exercicio + ")"
                + "\nor extract(year from DT_REGULARIZACAO) > " + Global.exercicio + ")";
        EddyConnection c = null;
        try {
            c = acesso.getEddyConexao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql_con);
            while (rs.next()) {
                // Types 0 and 3 are subtracted from the running bank balance and types 1 and 2 are
                // added; any other code is skipped. For example, 1000 with a type 0 item of 100
                // and a type 2 item of 30 gives 930.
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
                    default:
                        break;
                }
            }
            // Same outstanding-item filters as in getSubRelatorio, in extract() syntax only.
            String where1 = "\nand  extract(month from C.DATA) <= " + mes
                    + " and  (C.DT_REGULARIZACAO is null "
                    + "OR extract(month from C.DT_REGULARIZACAO) > " + mes + " or extract(YEAR from C.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
            String where2 = "\nand  extract(month from R.DATA) <= " + mes
                    + " and  (I.DT_REGULARIZACAO is null "
                    + "OR extract(month from I.DT_REGULARIZACAO) > " + mes + " or extract(YEAR from I.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
            String where3 = "\nand extract(month from C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or "
                    + "((extract(month from C.DT_REGULARIZACAO))> " + mes + " AND (extract(YEAR from C.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from C.DT_REGULARIZACAO))> " + Global.exercicio + ")";
            String where4 = "\nand  extract(month from R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or "
                    + "((extract(month from I.DT_REGULARIZACAO))> " + mes + " AND (extract(YEAR from I.DT_REGULARIZACAO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from I.DT_REGULARIZACAO))> " + Global.exercicio + ")";
            String where5 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> " + mes + " "
                    + "and (extract(YEAR from C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                    + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
            String where6 = " and  (I.DATA_CANCELAMENTO is null  OR ( extract(month from I.DATA_CANCELAMENTO ) > " + mes + " "
                    + "and (extract(YEAR from I.DATA_CANCELAMENTO))= " + Global.exercicio + ")"
                    + " or (extract(YEAR from I.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
            String where7 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> " + mes + ""
                    + " and (extract(YEAR from C.DATA_CANCELAMENTO)) = " + Global.exercicio + ")"
                    + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";

            // Four partial sums: this year's cheques (value minus retention), this exercise's
            // restitution items paid by cheque, earlier restitution items paid by cheque, and
            // earlier cheques. Only cheques with a NUMERO other than a single space are counted.
            String sql = "select sum(C.VALOR - C.VL_RETENCAO)\n"
                    + "from CONTABIL_CHEQUE C\n"
                    + "where C.ID_CONTA = " + idConta + "\n"
                    + "and C.ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                    + "and extract(YEAR from C.DATA) = " + Global.exercicio + "\n"
                    + "AND c.NUMERO <> ' '"
                    + where1 + where5
                    + "\nunion all"
                    + "\nSELECT sum(I.VALOR)"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nWHERE I.IS_CHEQUE = 'S'"
                    + "\nand r.ID_CONTA = " + idConta
                    + "\nand r.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO = " + Global.exercicio
                    + where2 + where6
                    + "\nunion all "
                    + "\nSELECT sum(I.VALOR)"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nwhere R.ID_CONTA = " + idConta
                    + "\nAND I.IS_CHEQUE = 'S'"
                    + "\nand R.ID_ORGAO =  " + quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO <= " + (Global.exercicio - 1)
                    + where4 + where6
                    + "\nunion all"
                    + "\nselect sum(C.VALOR - C.VL_RETENCAO)"
                    + "\nfrom CONTABIL_CHEQUE C"
                    + "\nwhere C.ID_CONTA = " + idConta
                    + "\nand C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                    + "\nand extract(YEAR from C.DATA) <= " + (Global.exercicio - 1)
                    + "\nAND c.NUMERO <> ' '"
                    + where3 + where7;
            // Reuses the connection opened for the adjustment query; it is closed in the finally
            // block below.
            rs = c.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                // A branch with no rows adds 0, because getDouble reads SQL NULL as 0.
                totalCheque += rs.getDouble(1);
            }

        } catch (Exception ex) {
            erro("Fallha ao gerar relatório! ", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        // Continuing the example, 930 plus outstanding items of 200 gives 1130. If an exception
        // stopped the work partway, the partial values are returned.
        return saldo_banco + totalCheque;

    }

    /**
     * One report line per account. ConciliacaoDataSource reads its values by field name, so the
     * getters here must stay in step with the field names that data source checks.
     */
    public class Tabela {

        private String banco;
        private String conta;
        private String numero;
        private String dataDescricao0;
        private String dataDescricao5;
        private double valor0;
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;
        private double valor6;
        /**
         * Sub-report rows for this account, passed to the template inside a
         * JRBeanCollectionDataSource.
         */
        private ArrayList dsSub;

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public String getBanco() {
            return banco;
        }

        public void setBanco(String banco) {
            this.banco = banco;
        }

        public String getConta() {
            return conta;
        }

        public void setConta(String conta) {
            this.conta = conta;
        }

        public String getDataDescricao0() {
            return dataDescricao0;
        }

        public void setDataDescricao0(String dataDescricao) {
            this.dataDescricao0 = dataDescricao;
        }

        public double getValor0() {
            return valor0;
        }

        public void setValor0(double valor0) {
            this.valor0 = valor0;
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

        public String getDataDescricao5() {
            return dataDescricao5;
        }

        public void setDataDescricao5(String dataDescricao5) {
            this.dataDescricao5 = dataDescricao5;
        }

        public ArrayList getDsSub() {
            return dsSub;
        }

        public void setDsSub(ArrayList dsSub) {
            this.dsSub = dsSub;
        }

        public double getValor6() {
            return valor6;
        }

        public void setValor6(double valor6) {
            this.valor6 = valor6;
        }
    }

    /**
     * One sub-report row for an outstanding adjustment, cheque or restitution.
     * JRBeanCollectionDataSource reads it through its getters, so each template field needs a
     * getter with the matching property name.
     */
    public class TabelaSub {

        private String banco;
        private String conta;
        private String tipoAjuste;
        private String data;
        private String descricao;
        private double valor;
        /**
         * Brazilian-format regularization date, or an empty string when the source has none.
         */
        private String dataRegularizacao;

        public String getDataRegularizacao() {
            return dataRegularizacao;
        }

        public void setDataRegularizacao(String dataRegularizacao) {
            this.dataRegularizacao = dataRegularizacao;
        }

        public String getBanco() {
            return banco;
        }

        public void setBanco(String banco) {
            this.banco = banco;
        }

        public String getConta() {
            return conta;
        }

        public void setConta(String conta) {
            this.conta = conta;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getTipoAjuste() {
            return tipoAjuste;
        }

        public void setTipoAjuste(String tipoAjuste) {
            this.tipoAjuste = tipoAjuste;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }
    }

    /**
     * Feeds the list of Tabela beans to the main template one row at a time, mapping field names
     * by hand instead of by bean reflection.
     */
    public class ConciliacaoDataSource implements JRDataSource {

        private List itens;
        /**
         * Cursor into itens. It starts at -1 so the first next() moves it to row 0; an empty list
         * gives false on the first call and the report has no detail rows.
         */
        private int i = -1;

        public ConciliacaoDataSource(List arrayitens) {
            itens = arrayitens;
        }

        @Override
        public boolean next() throws JRException {
            // Returns true while the cursor is inside the list; getFieldValue reads the row at the
            // cursor.
            i++;
            return i < itens.size();
        }

        @Override
        public Object getFieldValue(JRField campo) throws JRException {
            // Valid only after next() has returned true, since the cursor then points at an
            // existing row.
            Tabela tab = (Tabela) itens.get(i);
            if ("banco".equals(campo.getName())) {
                return tab.getBanco();
            } else if ("conta".equals(campo.getName())) {
                return tab.getConta();
            } else if ("numero".equals(campo.getName())) {
                return tab.getNumero();
            } else if ("dataDescricao0".equals(campo.getName())) {
                return tab.getDataDescricao0();
            } else if ("dataDescricao5".equals(campo.getName())) {
                return tab.getDataDescricao5();
            } else if ("valor0".equals(campo.getName())) {
                return tab.getValor0();
            } else if ("valor1".equals(campo.getName())) {
                return tab.getValor1();
            } else if ("valor2".equals(campo.getName())) {
                return tab.getValor2();
            } else if ("valor3".equals(campo.getName())) {
                return tab.getValor3();
            } else if ("valor4".equals(campo.getName())) {
                return tab.getValor4();
            } else if ("valor5".equals(campo.getName())) {
                return tab.getValor5();
            } else if ("valor6".equals(campo.getName())) {
                return tab.getValor6();
            } else if ("dsSub".equals(campo.getName())) {
                // A new bean data source is created on each request, so every time the template
                // asks for dsSub the sub-report reads the rows from the start.
                return new JRBeanCollectionDataSource(tab.getDsSub());
            }

            // A field name not listed above gives null to the template.
            return null;
        }
    }

}
