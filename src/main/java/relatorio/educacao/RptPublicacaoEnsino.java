/*
 * Builds the education spending publication report for one period and either shows it on screen or
 * sends it to the printer through JasperReports. The constructor stores the period as SQL date
 * literals plus the option flags and opens a progress dialog; exibirRelatorio then reads the organ
 * header and the exercise signatures into a parameter map, lets getQuadro1 add every figure to
 * that map, and fills one of two compiled templates. Each figure comes from a private helper that
 * builds a SUM query limited to Global.Orgao.id, Global.exercicio and the stored dates, reads the
 * first column of the first row with acesso.getVector, and converts it with Util.extrairDouble.
 * The constructor must run first, because the dates and the progress dialog that getQuadro1
 * updates are set only there.
 */
package relatorio.educacao;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * One instance covers one period and one set of options; the report figures are not kept in fields
 * but travel in the Map that exibirRelatorio passes to getQuadro1.
 */
public class RptPublicacaoEnsino {
    private Acesso acesso;
    /**
     * Created and shown by the constructor, given a maximum of 20 and advanced by getQuadro1, and
     * disposed by exibirRelatorio when it finishes or when getQuadro1 throws.
     */
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio, orgao;
    /**
     * SQL date literals spliced into every BETWEEN clause, so both the first and the last day of
     * the period are included.
     */
    private String data2_sql, data1_sql;
    /**
     * The dates as the caller passed them, used only for the title and periodo text.
     */
    private String data2, data1;
    /**
     * True opens a JasperViewer window; false hides the progress dialog and prints straight to the
     * default printer with no print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * deduzir_rendimento selects the quadro list for b1 and turns on the b7 deduction; deduzir_qse
     * turns on b5; qseTransporte turns on b20 and selects the publicacaoensino_1 template.
     */
    private boolean deduzir_rendimento, deduzir_qse, qseTransporte;

    public RptPublicacaoEnsino(Acesso acesso, Boolean visualizar, int trimestre, String exercicio, String data1, String data2, boolean deduzir, boolean qse, boolean qseTransporte) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.trimestre = trimestre;
        this.exercicio = exercicio;
        // The text date is parsed with the SGBD of the given acesso but written as a literal for
        // the SGBD of Global.gAcesso, and that literal is what the queries run on acesso receive.
        this.data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
        this.data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        this.data1 = data1;
        this.data2 = data2;
        deduzir_rendimento = deduzir;
        deduzir_qse = qse;
        this.qseTransporte = qseTransporte;

        // The dialog has no owner window; it is shown here, before any query runs, and stays up
        // until exibirRelatorio disposes it.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once with its own Graphics instead of waiting for the event queue,
        // which the queries that follow occupy on the same thread.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report: header and signature parameters first, then getQuadro1 for the
     * figures, then the template fill and output. Errors are shown in a message dialog and printed
     * to standard output rather than thrown to the caller.
     */
    public void exibirRelatorio() {

        InputStream imgBr = null;
        String cidade = null, estado = null, setor = null, orgao = null;

        // Reads the organ header row; only the first row is used.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasaoByte = null;

        // If the row is missing or a read fails, the exception is only printed, and orgao, cidade,
        // estado and the crest stay null, so the report still runs with empty header fields.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasaoByte = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // Closed as soon as its columns are read, so the statement is not held open while the many
        // figure queries run.
        fechar(qry);

        // Toolkit turns the stored image bytes into an Image; logo is added to the map only when
        // bytes came back, so the template gets no value for logo when the organ has no crest.
        ImageIcon brasao = new ImageIcon();
        if (brasaoByte != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasaoByte));
        }

        // Produces the user name, a dash and today's date in Brazilian day/month/year form.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        // The keys must match the parameter names declared in both compiled templates; a key the
        // template does not declare is not printed.
        Map parametros = new HashMap();
        parametros.put("titulo", "PERIODO: " + data1 + " A " + data2);
        parametros.put("municipio", cidade);
        if (brasaoByte != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("cidade", cidade);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("periodo", data1 + " À " + data2);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasaoByte != null) {
            parametros.put("img", imgBr);
        }

        // The six columns are read by position, so reordering the SELECT changes which name or job
        // title lands under each key; a failed read is only logged at SEVERE and the keys it did
        // not reach stay out of the map.
        sql = "SELECT ASSINATURA3, PRES_EDUCACAO, CONTADOR, CARGO_CONTADOR, CARGO_ASSINA3, CARGO_PRES_EDUCACAO  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);
        try {
            qry.next();
            parametros.put("nomePrefeito", qry.getString(1));
            parametros.put("nomeSecretarioEducacao", qry.getString(2));
            parametros.put("nomeContador", qry.getString(3));
            parametros.put("cargoContador", qry.getString(4));
            parametros.put("cargoPrefeito", qry.getString(5));
            parametros.put("cargoSecretario", qry.getString(6));
        } catch (SQLException ex) {
            Logger.getLogger(RptPublicacaoEnsino.class.getName()).log(Level.SEVERE, null, ex);
        }
        fechar(qry);


        // getQuadro1 fills the a and b keys; a RuntimeException thrown anywhere in it closes the
        // progress dialog, shows an error and stops before any template is filled.
        try {
            this.getQuadro1(parametros);
        } catch (RuntimeException e) {
            progress.dispose();
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
            return;
        }

        // The figures all travel as parameters; this query only supplies the exercise rows that
        // the template's data source iterates.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {

            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // Both templates receive the same map; only the qseTransporte flag picks which one is
            // filled, and it is also the flag that put b20 into the map.
            if (qseTransporte) {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/publicacaoensino_1.jasper"), parametros, jrRS);
            } else {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/publicacaoensino.jasper"), parametros, jrRS);
            }
            // Passing false as the second argument keeps the application running when the viewer
            // window is closed.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing so it does not stay on screen while the
                // printer job runs.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {
            // Covers a missing template resource, a fill failure and a print failure alike; the
            // query and the dialog are still closed after it.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        fechar(qry);
        progress.dispose();
    }

    /**
     * Closes the Statement that produced the ResultSet, which under JDBC also closes the ResultSet
     * itself; any failure, including a null ResultSet, is only printed.
     */
    private void fechar(ResultSet rs) {
        try {
            rs.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao fechar consulta. " + e);
        }
    }

    /**
     * Adds the revenue keys a0 to a17 and the spending and result keys b0 to b20 to param. The
     * keys are put in a fixed order, and later steps reuse values computed earlier, so a flag that
     * skips a step leaves its key out of the map and contributes zero to the totals.
     */
    public void getQuadro1(Map param) {

        int i = 0;
        progress.setMaxProgress(20);
        // valor is reused for each a key, so its value is only meaningful right after the call
        // that set it.
        double valor, valor0, valor1, valor2, valor3, valor4;

        // CONTROLE DA RECEITA DE ICMS, IPI-EXPORT E IPVA
        // ARRECADADA - RECEITAS QUE COMPOEM O FUNDEB
        valor = getArrecadada("'111202'");
        // The a keys are numbered by position in the template, not in order of computation: a13
        // and a14 are put after a16 and a17, and a15 is never put.
        param.put("a0", valor);
        progress.setProgress(i++);

        valor = getArrecadada("'111208'");
        param.put("a1", valor);
        progress.setProgress(i++);

        valor = getArrecadada("'111305'");
        param.put("a2", valor);
        progress.setProgress(i++);

        valor = getArrecadada("'111204'");
        param.put("a3", valor);
        progress.setProgress(i++);

        // Several codes in one IN list are summed into a single figure, so a4 is the total of both
        // codes.
        valor = getArrecadada("'193111', '193112'");
        param.put("a4", valor);
        progress.setProgress(i++);

        valor = getArrecadada("'193113'");
        param.put("a5", valor);
        progress.setProgress(i++);

        // Unlike the other a figures, this one counts only receita fichas whose ENSINO value is
        // neither 100 nor 0.
        valor = getArrecadadaMulta("'191138', '191139', '191140', '191311', '191313', '191312'");
        param.put("a6", valor);
        progress.setProgress(i++);

        // getArrecada compares the first eight characters of the receita code, while getArrecadada
        // compares six, which is why these codes are longer.
        valor = getArrecada("'17210102'");
        param.put("a7", valor);
        progress.setProgress(i++);

        valor = getArrecada("'17210105'");
        param.put("a8", valor);
        progress.setProgress(i++);

        valor = getArrecada("'17213600'");
        param.put("a9", valor);
        progress.setProgress(i++);

        valor = getArrecada("'17220101'");
        param.put("a10", valor);
        progress.setProgress(i++);

        valor = getArrecada("'17220102'");
        param.put("a11", valor);
        progress.setProgress(i++);

        valor = getArrecada("'17220104'");
        param.put("a12", valor);
        progress.setProgress(i++);

        // FUNDEB RECEBIDO = RECURSOS FUNDEB RECEBIDO NO EXERCICIO
        double vl_recurso_recebido = getRecurso("'02261', '02262', '05261', '05262', '02260', '05260'");
        // The recurso codes are matched against the first five characters of the ficha's
        // ID_APLICACAO, not against the receita code.
        param.put("a16", vl_recurso_recebido);
        progress.setProgress(i++);

        // RENDIMENTOS DE APLICACAO NO MERCADO FINANCEIRO
        double vl_rendimento = getRecurso("'02263', '05263'");
        param.put("a17", vl_rendimento);
        progress.setProgress(i++);

        // SALARIO EDUCACAO
        valor = this.getReceitaQSE();
        // Sums fichas with ENSINO equal to 100 whose receita code does not start with 1325; a14
        // below takes the ones that do, so the two never overlap.
        param.put("a13", valor);
        progress.setProgress(i++);

        // RENDIMENTOS DA APLICACAO DOS RECURSOS DO SALARIO EDUCACAO
        valor = this.getRendimentos();
        param.put("a14", valor);
        progress.setProgress(i++);

        // CONTROLE DE APLICACAO NO ENSINO
        // EMPENHADA - FUNCAO 12
        valor1 = 0;
        // Starting at zero lets valor20 enter the totals below even when qseTransporte is false
        // and b20 is never put.
        double valor20 = 0;
        // Arguments are function, subfunction and a quadro list already quoted for an SQL IN
        // clause.
        valor0 = this.getEmpenhada("12", "122", "'21'");
        param.put("b0", valor0);
        progress.setProgress(i++);

        // ENSINO FUNDAMENTAL
        if (deduzir_rendimento) {
            // With the deduction on, quadro 24 is left out of b1; without it, b1 includes quadro
            // 24 and b7 stays zero.
            valor1 = this.getEmpenhada("12", "361", "'21'");
            param.put("b1", valor1);
        } else {
            valor1 = this.getEmpenhada("12", "361", "'21', '24'");
            param.put("b1", valor1);
        }
        // The third argument here is one quoted recurso id compared with =, not a quadro list.
        if (qseTransporte) {
            valor20 = this.getEmpenhadaQSE("12", "362", "'022200004'");
            param.put("b20", valor20);
        }
        progress.setProgress(i++);

        valor2 = this.getEmpenhada("12", "365", "'22'");
        param.put("b2", valor2);
        progress.setProgress(i++);

        valor3 = this.getEmpenhada("12", "366", "'21'");
        param.put("b3", valor3);
        progress.setProgress(i++);

        valor4 = this.getEmpenhada("12", "367", "'22'");
        param.put("b4", valor4);
        progress.setProgress(i++);

        double valor5 = 0;
        // Only the committed (tipo 1) QSE total is used; when deduzir_qse is false, b5 is not put
        // and valor5 stays zero in the subtraction below.
        if (deduzir_qse) {
            valor5 = this.getQSE(1);
            param.put("b5", valor5);
        }
        progress.setProgress(i++);


        double valor7 = 0;
        // DEDUCOES PARA FINS DO LIMITE
        if (deduzir_rendimento) {
            // When deduzir_rendimento is false, valor7 stays zero, so nothing is deducted for
            // rendimento.
            valor7 = this.getDeducaoRendimento("'01211', '01221', '01231', '01241'");
            param.put("b7", valor7);
        }
        progress.setProgress(i++);


        // The three-character codes match positions 3 to 5 of ID_APLICACAO, so '261' picks up
        // fichas whose aplicacao begins 02261 or 05261.
        double valor8 = this.getAplicacaoMinima("'261', '264'", 1);
        double valor9 = this.getAplicacaoMinima("'262', '263', '265'", 1);
        // For example, 800 committed under the first group, 200 under the second and 50 of
        // rendimento give b8 = 800 + 200 - 50 = 950.
        param.put("b8", (valor8 + valor9) - vl_rendimento);
        progress.setProgress(i++);

        // RESTOS A PAGAR PROCESSADOS
        param.put("b9", new Double(0));
        // b9 was put as zero just above and is overwritten only in the branch where the received
        // recurso is below the redutor.
        progress.setProgress(i++);

        // FINAL
        double vl_recurso7 =  this.getRecurso("'02261', '02262', '05261', '05262', '02260', '05260'");
        // Runs the same queries for the same period as vl_recurso_recebido, valor8, valor9 and
        // vl_rendimento, so within one run these four values match those earlier ones.
        double vl_redutor = this.getRedutor();
        double valor22_1 = this.getAplicacaoMinima("'261', '264'", 1);
        double valor24_1 = this.getAplicacaoMinima("'262', '263', '265'", 1);
        double valor19 = this.getRecurso("'02263', '05263'");

        // BASE DE CALCULO
        param.put("b14", valor22_1);
        // Holds the spending that counts toward the limit; it is set below, once the receita
        // totals are known.
        double valor_total_aplicado = 0;

        // PERCENTUAL APLICADO EM ENSINO
        param.put("b18", (valor22_1 / (vl_recurso7 + valor19)) * 100);
        // Double division does not throw: if both divisors are zero the percentage becomes NaN,
        // and a positive numerator over zero becomes Infinity, and that value goes into the map.
        // For example, 600 / (1000 + 50) * 100 gives about 57.14.
        param.put("b17", ((valor8 + valor9)/(vl_recurso_recebido + vl_rendimento)) * 100);
        double valor29_1 = 0;
        param.put("b13", valor22_1);

        // PERCENTUAL APLICADO EM ENSINO SOBRE A RECEITA ARRECADADA
        double arrecada1 = this.getReceita("'111202', '111208', '111305', '111204', '193111', '193112', '193113', '191311', "
                + "'191313', '191312', '191138', '191139', '191140'", 6);
        // arrecada1 compares six characters of the receita code and arrecada2 and arrecada3
        // compare eight; their sum is the divisor of every b16 percentage.
        double arrecada2 = this.getReceita("'17210102', '17210105', '17213600'", 8);
        double arrecada3 = this.getReceita("'17220101', '17220102', '17220104'", 8);
        // Spending on the subfunctions, minus the QSE and rendimento deductions, plus the
        // aplicacao groups net of rendimento. For example, 500 + 300 + 100 + 50 + 50 + 0 - (40 +
        // 10) + (1100 - 50) = 2000.
        valor_total_aplicado = valor0 + valor1 + valor2 + valor3 + valor4 + valor20
                            - (valor5 + valor7) + ((valor22_1 + valor24_1) - valor19);

        // SE RECURSO RECEBIDO < REDUTOR
        if (vl_recurso7 < vl_redutor) {
            // When the FUNDEB receipts are below the redutor, the redutor itself does not appear
            // in the subtraction; its shortfall appears as b9 instead.
            double vl1 = this.getAplicacaoMinima("'261', '264'", 1) + this.getAplicacaoMinima("'262', '263', '265'", 1)
                                    - this.getRecursoRendimento("'02263', '05263'");
            // This recurso list leaves out 02260 and 05260, so vl2 can differ from vl_recurso7 -
            // vl_redutor.
            double vl2 = this.getRecurso("'02261', '02262', '05261', '05262'") - this.getRedutor();
            double vl3 = valor0 + valor1 + valor2 + valor3 + valor4 + valor20
                    - (valor5 + valor7) + (vl1 + vl2);
            param.put("b15", vl3);
            param.put("b9", vl_recurso7 - vl_redutor);

            // VALOR ACIMA DO REDUTOR
            double vl_acima_redutor = valor_total_aplicado + (vl_recurso7 - vl_redutor);
            // For example, receipts of 1000 against a redutor of 1200 put b9 at -200; a total of
            // 2000 then becomes 1800, divided by the arrecada sum.
            double per_import = vl_acima_redutor / (arrecada1 + arrecada2 + arrecada3) * 100;
            param.put("b16", per_import);

        } else {

            // Here receipts are at least the redutor, so vl_ganholiquido is zero or more; with
            // 1000 received and a redutor of 800 it is 200.
            double vl_ganholiquido = vl_recurso7 - vl_redutor;
            valor29_1 = (valor22_1 + valor24_1) - (vl_recurso7 + valor19)
                        + (vl_recurso7 - vl_redutor);
            // valor29_1 is the aplicacao above receipts plus the net gain, clamped at zero: with
            // 1100 applied, 1050 received with rendimento and a gain of 200 it is 1100 - 1050 +
            // 200 = 250.
            valor29_1 = valor29_1 >= 0 ? valor29_1 : 0;
            // Both branches together make b10 the smaller of valor29_1 and the net gain, and b15
            // the total minus b10. In the example 250 is not below 200, so b10 = 200 and b15 =
            // 2000 - 200 = 1800; b16 is b15 over the arrecada sum times 100.
            if (valor29_1 < vl_ganholiquido) {
                if (valor29_1 <= 0) {
                    param.put("b15", valor_total_aplicado);
                    valor29_1 = 0;
                    param.put("b16", valor_total_aplicado / (arrecada1 + arrecada2 + arrecada3) * 100);
                } else {
                    param.put("b15", (valor_total_aplicado) - valor29_1);
                    double vl_acima_redutor1 = valor_total_aplicado - valor29_1;
                    double per_import1 = vl_acima_redutor1 / (arrecada1 + arrecada2 + arrecada3) * 100;
                    param.put("b16", per_import1);
                }
                param.put("b10", valor29_1);
            } else {
                if (valor29_1 <= 0) {
                    param.put("b15", valor_total_aplicado);
                    valor29_1 = 0;
                    param.put("b16", valor_total_aplicado / (arrecada1 + arrecada2 + arrecada3) * 100);
                } else {
                    param.put("b15", (valor_total_aplicado) - vl_ganholiquido);
                    double vl_acima_redutor1 = valor_total_aplicado - vl_ganholiquido;
                    double per_import1 = vl_acima_redutor1 / (arrecada1 + arrecada2 + arrecada3) * 100;
                    param.put("b16", per_import1);
                }
                param.put("b10", vl_ganholiquido);
            }
        }

        // REPASSE DE RECURSOS PARA O ENSINO FUNDAMENTAL
        double vl_repasse = this.getRepasse();
        // Last figure, independent of the branches above.
        param.put("b19", vl_repasse);
        progress.setProgress(i++);
    }

    /**
     * Sums receita entries whose ficha's receita has a parent code whose first quant characters
     * are in id_receita, leaving out entries whose grandparent code starts with 95 or 97.
     * id_receita is spliced verbatim, so callers pass quoted, comma-separated literals, for
     * example "'17210102', '17210105'" with quant 8.
     */
    public double getReceita(String id_receita, int quant) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR " + quant + ") IN (" + id_receita + ")" + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same query as getReceita with the prefix length fixed at six characters.
     */
    private double getArrecadada(String id_receita) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")" + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getArrecadada, except that receita fichas whose ENSINO is 100 or 0 are left out.
     */
    private double getArrecadadaMulta(String id_receita) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) IN (" + id_receita + ")" + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND FH.ENSINO NOT IN(100,0)\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums bank transfers from accounts whose recurso starts with 0111 to accounts whose recurso
     * starts with one of the four listed codes; each account is matched on its id and on the
     * origin or destination organ, and the transfer itself must belong to the current organ and
     * exercise.
     */
    private double getRepasse() {
        String sql = "SELECT SUM(T.VALOR) FROM CONTABIL_TRANSF_BANCARIA T\n"
                + "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"
                + "WHERE SUBSTRING(O.ID_RECURSO FROM 1 FOR 4) = '0111'\n"
                + "AND SUBSTRING(D.ID_RECURSO FROM 1 FOR 5) IN ('01210', '01220', '01230', '01240')\n"
                + "AND T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND T.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND T.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getArrecadada but comparing eight characters of the parent receita code.
     */
    private double getArrecada(String id_receita) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")" + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * No receita join here, so the 95/97 exclusion the other revenue queries apply is not applied;
     * only the first five characters of the ficha's aplicacao decide. getRecursoRendimento builds
     * the same statement.
     */
    private double getRecurso(String id_recurso) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN (" + id_recurso + ")" + "\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * The 95/97 test here is on the ficha's own receita code, not on its grandparent as in
     * getReceita, and the CONTABIL_RECURSO join drops fichas whose aplicacao has no recurso row.
     */
    private double getReceitaQSE() {
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECURSO RE ON RE.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND FH.ENSINO = 100 AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) <> '1325'\n"
                + "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Complement of getReceitaQSE: same filters, but only receita codes starting with 1325.
     */
    private double getRendimentos() {
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECURSO RE ON RE.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND FH.ENSINO = 100 AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1325'\n"
                + "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums commitments of types EMO and EOA in the period. The ficha's funcao row must equal
     * subfuncao and its parent row must equal funcao, and the recurso's QUADRO must be in the
     * spliced list, for example ("12", "361", "'21', '24'").
     */
    private double getEmpenhada(String funcao, String subfuncao, String recurso) {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND F.ID_FUNCAO = " + Util.quotarStr(funcao) + "\n"
                + "AND S.ID_FUNCAO = " + Util.quotarStr(subfuncao) + "\n"
                + "AND R.QUADRO IN (" + recurso + ")\n"
                + "AND E.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getEmpenhada, but the recurso is matched by its id, spliced after = without quoting,
     * so the caller supplies the quotes.
     */
    private double getEmpenhadaQSE(String funcao, String subfuncao, String recurso) {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND F.ID_FUNCAO = " + Util.quotarStr(funcao) + "\n"
                + "AND S.ID_FUNCAO = " + Util.quotarStr(subfuncao) + "\n"
                + "AND R.ID_RECURSO = " + recurso + "\n"
                + "AND E.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * tipo picks the event being summed: 1 commitments, 2 liquidations, 3 payments, each filtered
     * by that event's own date and limited to quadro 24. Liquidations and payments also accept
     * types SEO and SOA, and payments are filtered by the payment's organ and exercise. getQuadro1
     * uses only tipo 1.
     */
    private double getQSE(int tipo) {
        String sql = "";
        if (tipo == 1) { // 1 - EMPENHADOS
            sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND R.QUADRO = 24\n"
                    + "AND E.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else if (tipo == 2) { // 2 - LIQUIDADOS
            sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND R.QUADRO = 24\n"
                    + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else if (tipo == 3) { // 3 - PAGOS
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND P.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND R.QUADRO = 24\n"
                    + "AND P.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        }
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    // DEDUCOES DO RENDIMENTO
    private double getDeducaoRendimento(String id_recurso) {
        // Sums receita entries with code prefix 1325 whose aplicacao starts with one of the listed
        // five-character recursos; the same 1325 prefix marks the rendimento figure a14.
        String condicao = "";
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                    + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN (" + id_recurso + ")" + "\n"
                    + "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1325'\n"
                    + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql
                    + condicao;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    // REDUTOR
    public double getRedutor() {
        // Takes exactly the entries the other revenue queries leave out, those whose grandparent
        // receita code starts with 95 or 97, and changes the sign, so a stored sum of -1200 comes
        // back as 1200 and is compared with receipts as a positive amount.
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')\n"
                + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return (Util.extrairDouble(lin[0])) * -1;
    }

    /**
     * Same tipo choice as getQSE, but the recurso is picked by characters 3 to 5 of the ficha's
     * aplicacao instead of by quadro; getQuadro1 calls it only with tipo 1.
     */
    private double getAplicacaoMinima(String recurso, int tipo) {
        String sql = "";
        if (tipo == 1){ // 1 - EMPENHADOS
            sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN (" + recurso + ")" + "\n"
                    + "AND E.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else if (tipo == 2) { // 2 - LIQUIDADOS
            sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN (" + recurso + ")" + "\n"
                    + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else if (tipo == 3) { // 3 - PAGOS
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND P.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN (" + recurso + ")" + "\n"
                    + "AND P.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        }
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    // RECEITA DOS RECURSOS DE RENDIMENTO
    private double getRecursoRendimento(String id_recurso) {
        // Builds the same statement as getRecurso; getQuadro1 uses it only in the branch where
        // receipts are below the redutor.
        String condicao = "";
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                    + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                    + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN (" + id_recurso + ")" + "\n"
                    + "AND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql
                    + condicao;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
}
