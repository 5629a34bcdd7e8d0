/*
 * Builds a payment listing from a caller-supplied SQL query and either shows it in a JasperReports
 * viewer or prints it. The constructor stores the query, titles and cut-off date and opens a
 * progress dialog at once. exibirRelatorio calls getRelatorio to turn each result row into a map,
 * reads the organ's name, state and coat of arms for the header, then fills the compiled report.
 * getRelatorio drops rows that verificaAnulacaoVariacao matches to an annulment or variation of
 * equal value. For EMR and SER rows it recomputes the amount as of the cut-off date through
 * getSaldoResto, getPagto and getPagtoRestoSub.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptPagtoRelacionado {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL run by getRelatorio; its rows are read by column name, so it must return DATA,
     * VENCIMENTO, FORNECEDOR, ID_EMPENHO, ID_RECURSO, ID_FICHA, ID_UNIDADE, DESPESA, ID_ORDEM,
     * VALOR, TIPO_DESPESA, NUM_EMPENHO, NUMERO, ID_EXERCICIO and ID_ORGAO.
     */
    private String cmd = "";
    private String subtitulo = "";
    private String titulo = "";
    /**
     * True opens a viewer window; false sends the report straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Cut-off date: only payments and variations dated on or before it are counted when EMR and
     * SER amounts are recomputed.
     */
    private Date dataVencimento;

    /**
     * The progress dialog appears as soon as the object is built, and update(getGraphics()) paints
     * it immediately, since the report work that follows runs on the same thread and would
     * otherwise delay painting.
     */
    public RptPagtoRelacionado(Acesso acesso, Boolean visualizar, String sql, String titulo, String subtitulo, Date dataVencimento) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.dataVencimento = dataVencimento;
        this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        this.progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista;
        // SQL errors in getRelatorio arrive wrapped in RuntimeException; the dialog is disposed
        // before rethrowing so it does not stay on screen.
        try {
            lista = getRelatorio();
        } catch (RuntimeException e) {
            this.progress.dispose();
            throw e;
        }
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Header data for the current organ, taken from Global.Orgao.id.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        java.sql.ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // A failure here is only logged, so the report still renders with null orgao and estado
        // and no logo.
        try {
            qry.next();
            orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                if (qry != null) {
                    qry.close();
                }
            } catch (SQLException e) {
                System.out.println("Falha ao obter orgao. " + e);
            }
        }
        // With no stored bytes the icon stays empty and the "logo" parameter is passed as a null
        // image.
        javax.swing.ImageIcon brasao = new javax.swing.ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("titulo", this.titulo);
        parametros.put("subtitulo", this.subtitulo);
        // These later puts replace the earlier values under the same keys, so the report receives
        // usuario_data as today's date followed by the user name.
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("ano", String.valueOf(Global.exercicio));
        JasperPrint impressao = null;
        try {
            InputStream inppt = this.getClass().getResourceAsStream("/rpt/pagto_relacionado.jasper");
            impressao = net.sf.jasperreports.engine.JasperFillManager.fillReport(inppt, parametros, ds);
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer jv = new JasperViewer(impressao, false);
                jv.setVisible(true);
            } else {
                // The dialog is hidden first so it does not cover printing; printReport with false
                // prints without showing a print dialog.
                this.progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e.getMessage());
        }
        this.progress.dispose();
    }

    /**
     * Runs cmd on a new transaction and returns one map per row that survives the filters, with
     * keys matching the report fields. Rows whose recomputed valor is zero or negative are left
     * out. SQL errors are rethrown as RuntimeException, and the connection is closed in every
     * case.
     */
    public List getRelatorio() {
        Map tab = null;
        List lst = new ArrayList(50);
        EddyConnection c = null;
        try {
            try {
                c = this.acesso.novaTransacao();
                ResultSet rs = c.createEddyStatement().executeQuery(this.cmd);
                this.progress.setMaxProgress(rs.getRow());
                int i = 0;
                while (rs.next()) {
                    this.progress.setProgress(i);
                    // The check looks for a record whose VALOR equals the negated amount, so a
                    // payment row of 150.0 is skipped when an annulment or variation of -150.0
                    // exists for its empenho.
                    if (!verificaAnulacaoVariacao(rs.getInt("ID_EXERCICIO"), rs.getString("ID_ORGAO"), rs.getString("ID_EMPENHO"), rs.getDouble("VALOR") * -1)) {
                        tab = new HashMap(10);
                        tab.put("data", rs.getDate("DATA"));
                        tab.put("vencimento", rs.getDate("VENCIMENTO"));
                        tab.put("fornecedor", rs.getString("FORNECEDOR"));
                        tab.put("id_empenho", rs.getString("ID_EMPENHO"));
                        tab.put("id_recurso", rs.getString("ID_RECURSO"));
                        tab.put("id_ficha", rs.getInt("ID_FICHA"));
                        tab.put("id_unidade", rs.getString("ID_UNIDADE"));
                        tab.put("despesa", rs.getString("DESPESA"));
                        tab.put("op", rs.getString("ID_ORDEM"));
                        double valor = rs.getDouble("VALOR");
                        // TIPO_DESPESA must be non-null here, since equals is called on it
                        // directly.
                        if ((rs.getString("TIPO_DESPESA").equals("EMR")) || (rs.getString("TIPO_DESPESA").equals("SER"))) {
                            // An exact double comparison: only a balance of exactly 0 as of the
                            // cut-off date zeroes the row, which then fails the valor > 0 test
                            // below.
                            if (getSaldoResto(rs.getInt("NUM_EMPENHO"), rs.getInt("ID_EXERCICIO"), Util.parseSqlDate(this.dataVencimento, Global.gAcesso.getSgbd())) == 0) {
                                valor = 0;
                            } else {
                                if (rs.getString("TIPO_DESPESA").equals("SER")) {
                                    // For SER the row amount is reduced by what its own sub-number
                                    // already paid up to the cut-off, e.g. VALOR 500 with 200 paid
                                    // gives 300.
                                    valor = rs.getDouble("VALOR") - (getPagtoRestoSub(rs.getInt("NUM_EMPENHO"), rs.getInt("ID_EXERCICIO"), Util.parseSqlDate(this.dataVencimento, Global.gAcesso.getSgbd()), rs.getInt("NUMERO")));
                                } else {
                                    // For EMR the row amount is replaced by the empenho's
                                    // remaining balance rather than kept as the row value.
                                    double vl_empenho = getPagto(rs.getInt("NUM_EMPENHO"), rs.getInt("ID_EXERCICIO"), Util.parseSqlDate(this.dataVencimento, Global.gAcesso.getSgbd()));
                                    valor = vl_empenho;
                                }
                            }
                        }
                        tab.put("valor", valor);
                        if (valor > 0) {
                            lst.add(tab);
                        }
                    }
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns the open balance of an EMR empenho as of data: its original value minus EMR payments
     * with NUMERO 0 and minus cancelling variations. Three separate queries are run, and data is
     * inserted as an already formatted SQL date literal.
     */
    private double getPagto(int id_empenho, int exercicio, String data) {
        String condicao = "";
        condicao += " and p.DATA <= " + data;
        String sql = "select e.VALOR from CONTABIL_EMPENHO e\n"
                + "where e.TIPO_DESPESA = 'EMR' and e.NUMERO = 0\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho + "\n"
                + "and e.ID_EXERCICIO = " + exercicio;
        // Vector.get(0) throws if no EMR row with NUMERO 0 exists, so the empenho must have one;
        // getRelatorio only gets here after getSaldoResto, which needs the same row.
        Vector qry = acesso.getVector(sql);
        Object lin[] = new Object[0];
        lin = (Object[]) qry.get(0);
        double vl_empenho = Util.extrairDouble(lin[0]);
        sql = "select sum(p.VALOR) from CONTABIL_PAGAMENTO p\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                + "where e.TIPO_DESPESA in ('EMR')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho + "\n"
                + "and e.NUMERO = 0"
                + "\nand e.ID_EXERCICIO = " + exercicio
                + condicao;
        qry = acesso.getVector(sql);
        lin = (Object[]) qry.get(0);
        double vl_pago = Util.extrairDouble(lin[0]);
        String where_sql = "";
        where_sql += " and v.DATA <= " + data;
        // Variations are summed and negated, so variations totalling -100 count as 100 cancelled.
        // Only those posted in the current exercise (Global.exercicio) against the empenho's own
        // year (ANO) are taken.
        sql = "select sum(v.VALOR) * -1 \n"
                + "from CONTABIL_VARIACAO v\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_EMPENHO = v.ID_EMPENHO and e.ID_EXERCICIO = v.ANO and e.ID_ORGAO = v.ID_ORGAO\n"
                + "where e.TIPO_DESPESA in ('EMR')\n"
                + "and v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and v.ID_EMPENHO = " + id_empenho + "\n"
                + "and v.ANO = " + exercicio
                + "\nand v.ID_EXERCICIO = " + Global.exercicio
                + where_sql;
        qry = acesso.getVector(sql);
        lin = (Object[]) qry.get(0);
        double vl_cancela = Util.extrairDouble(lin[0]);
        // Example: value 1000, cancelled 100, paid 300 gives 600.
        return vl_empenho - vl_cancela - vl_pago;
    }

    /**
     * Sums payments made up to data on the SER or SRA entries with the given sub-number of an
     * empenho; getRelatorio subtracts it from a SER row's value.
     */
    private double getPagtoRestoSub(int id_empenho, int exercicio, String data, int numero) {
        String condicao = "";
        condicao += " and p.DATA <= " + data;
        String sql = "select sum(p.VALOR) from CONTABIL_PAGAMENTO p\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                + "where e.TIPO_DESPESA in ('SER', 'SRA')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho + "\n"
                + "and e.NUMERO = " + numero
                + "\nand e.ID_EXERCICIO = " + exercicio
                + condicao;
        Vector qry = acesso.getVector(sql);
        Object lin[] = new Object[0];
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Computes the empenho balance in a single statement: the EMR value minus payments minus
     * cancelling variations, each wrapped in COALESCE so a missing sum counts as 0.
     */
    private double getSaldoResto(int id_empenho, int exercicio, String data) {
        String condicao = "";
        condicao += " and p.DATA <= " + data;
        String sql = "SELECT "
                + "COALESCE((select e.VALOR from CONTABIL_EMPENHO e\n"
                + "where e.TIPO_DESPESA = 'EMR' and e.NUMERO = 0\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho + "\n"
                + "and e.ID_EXERCICIO = " + exercicio;
        // Unlike getPagto, this payment sum takes both EMR and SER entries with any NUMERO, so
        // sub-number payments also reduce the balance.
        sql += "\n), 0)"
                + "-COALESCE((select sum(p.VALOR) from CONTABIL_PAGAMENTO p\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                + "where e.TIPO_DESPESA in ('EMR', 'SER')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho + "\n"
                + "and e.ID_EXERCICIO = " + exercicio
                + condicao;
        String where_sql = "";
        where_sql += " and v.DATA <= " + data;
        sql += "\n), 0)"
                + "-COALESCE((select sum(v.VALOR) * -1 \n"
                + "from CONTABIL_VARIACAO v\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_EMPENHO = v.ID_EMPENHO and e.ID_EXERCICIO = v.ANO and e.ID_ORGAO = v.ID_ORGAO\n"
                + "where e.TIPO_DESPESA in ('EMR')\n"
                + "and v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and v.ID_EMPENHO = " + id_empenho + "\n"
                + "and v.ANO = " + exercicio
                + "\nand v.ID_EXERCICIO = " + Global.exercicio
                + where_sql;
        // The outer FROM ties the result to the EMR row with NUMERO 0; without that row the result
        // is empty and get(0) throws.
        sql += "\n),0)"
                + "from CONTABIL_EMPENHO e"
                + "\nwhere e.TIPO_DESPESA = 'EMR' and e.NUMERO = 0"
                + "\nand e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EMPENHO = " + id_empenho
                + "\nand e.ID_EXERCICIO = " + exercicio;
        Vector qry = acesso.getVector(sql);
        Object lin[] = new Object[0];
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns true when the empenho has a record of exactly valor that cancels it, which makes
     * getRelatorio skip the row. Ids with a slash are checked against SRA or ERA entries; other
     * ids are checked against variations posted to particular plan accounts. An SQLException is
     * shown to the user and yields false.
     */
    public boolean verificaAnulacaoVariacao(int idExercicio, String idOrgao, String idEmpenho, double valor) {
        try {
            EddyConnection c = acesso.getEddyConexao();
            String[] numero = null;
            // For an id such as "12/3" the empenho number is the part before the slash, "12".
            if (idEmpenho.contains("/")) {
                numero = idEmpenho.split("/");
            }
            // Para pagamentos de SUB
            if (idEmpenho.contains("/")) {
                // Counts SRA or ERA entries of the same empenho whose VALOR equals valor and that
                // have a matching EMR or SER entry with the same NUMERO, ficha and expense.
                String sql_sub = "SELECT COUNT(*) FROM CONTABIL_EMPENHO A\n"
                        + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.NUMERO = A.NUMERO AND (E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER')\n"
                        + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                        + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n"
                        + "WHERE A.ID_ORGAO = " + Util.quotarStr(idOrgao)+ "\n"
                        + "AND A.ID_EXERCICIO = " + idExercicio + "\n"
                        + "AND A.TIPO_DESPESA IN ('SRA','ERA')\n"
                        + "AND A.ID_EMPENHO = " + numero[0].trim() + "\n"
                        + "AND A.VALOR = " + valor;
                Statement s1 = c.createEddyStatement();
                try {
                    ResultSet rs1 = s1.executeQuery(sql_sub);
                    // COUNT(*) always returns one row, so the answer for ids with a slash is
                    // decided here.
                    if (rs1.next()) {
                        return (rs1.getInt(1) > 0);
                    }
                } finally {
                    s1.close();
                }
            }
            // Keeps only the empenho number so it can be placed unquoted in the variation query.
            if (numero != null) {
                idEmpenho = numero[0];
            }
            // Procura variação de mesmo valor nas contas do plano indicadas
            String sql = "SELECT COUNT(*) FROM CONTABIL_VARIACAO V \n"
                    + "LEFT JOIN CONTABIL_EVENTO E ON E.ID_FICHA = V.ID_FICHA AND E.ID_EXERCICIO = V.ID_EXERCICIO\n"
                    + "\nLEFT JOIN CONTABIL_PLANO_CONTA C ON C.ID_REGPLANO = E.ID_REGPLANO\n"
                    + "WHERE V.ID_EMPENHO = " + idEmpenho + "\n"
                    + "AND V.ANO = " + idExercicio + "\n"
                    + "AND V.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                    + "AND V.VALOR = " + valor + "\n"
                    + "AND ((SUBSTRING(C.ID_PLANO FROM 1 FOR 9) = '212160201') AND V.ID_EXERCICIO <= 2012 OR (SUBSTRING(C.ID_PLANO FROM 1 FOR 9) = '632910100'))";
            // The variation counts only if its event's plan account starts with one of two fixed
            // 9-digit prefixes; the first prefix is accepted only for exercises up to 2012.
            Statement s = c.createEddyStatement();
            try {
                ResultSet rs = s.executeQuery(sql);
                if (rs.next()) {
                    return (rs.getInt(1) > 0);
                } else {
                    return false;
                }
            } finally {
                s.close();
            }
        } catch (SQLException ex) {
            // After the error is shown the method returns false, so the row stays in the report.
            Util.erro("Erro", ex);
        }
        return false;
    }

}
