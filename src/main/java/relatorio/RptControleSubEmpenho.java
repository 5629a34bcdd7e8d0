/*
 * Prints the control sheet of one empenho. It totals the EMO rows and the EOA rows of the given
 * ID_EMPENHO, starts a running balance at their sum, and lets getRelatorio subtract each row of
 * the caller's query from it in order. exibirRelatorio must compute that balance before calling
 * getRelatorio, which reads and changes vl_saldo. The rows then fill one of two templates, chosen
 * by somenteCabecalho, the result is shown or printed, and the progress dialog opened by the
 * constructor is disposed.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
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

public class RptControleSubEmpenho {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Caller's query; its rows must carry DATA, NUMERO, HISTORICO, DOCUMENTO and VALOR, in the
     * order the running balance should follow.
     */
    private String cmd = "";
    private Boolean ver_tela = true;
    private String subtitulo = "";
    /**
     * Holds the titulo argument, which must parse as an int because it serves both as ID_EMPENHO
     * and as the printed number.
     */
    private String codigo = "";
    /**
     * Running balance, set in exibirRelatorio and then lowered row by row in getRelatorio.
     */
    private double vl_saldo = 0;
    private double vl_empenho = 0;
    private double vl_anulado = 0;
    private boolean empenhada;
    private boolean somenteCabecalho;

    /**
     * titulo is stored as codigo, and the progress dialog is shown and painted before any query
     * runs.
     */
    public RptControleSubEmpenho(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String subtitulo, boolean empenhada, boolean somenteCabecalho) {

        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.subtitulo = subtitulo;
        codigo = titulo;
        this.empenhada = empenhada;
        this.somenteCabecalho = somenteCabecalho;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        Map parametros = new HashMap();

        String sql = "";

        // Only rows whose FORNECEDOR matches under the same ID_ORGAO are summed.
        sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO E JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "WHERE E.ID_EMPENHO = " + Integer.parseInt(codigo) + " AND E.TIPO_DESPESA = 'EMO'"
                + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        System.out.println(sql);
        EddyDataSource.Query qry_emp = acesso.newQuery(sql);

        qry_emp.next();
        vl_empenho = qry_emp.getDouble(1);

        parametros.put("vl_empenho", Util.parseSqlToBrFloat(vl_empenho));

        sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO WHERE E.ID_EMPENHO = " + Integer.parseInt(codigo) + " AND E.TIPO_DESPESA = 'EOA' "
                + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        System.out.println(sql);
        qry_emp = acesso.newQuery(sql);
        qry_emp.next();
        vl_anulado = qry_emp.getDouble(1);
        // The annulled amount is printed as an absolute value, but the balance below adds it with
        // its stored sign.
        parametros.put("vl_anulado", vl_anulado < 0 ? Util.parseSqlToBrFloat(vl_anulado * -1) : Util.parseSqlToBrFloat(vl_anulado));

        // With 1000 in EMO rows and -200 in EOA rows, the balance starts at 800 and the report
        // shows 200 annulled.
        vl_saldo = vl_empenho + vl_anulado;

        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        //Obtendo dados e imagem do orgao para o relatorio.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Header failures are only printed, leaving those fields null; the finally block closes
        // the result set and its statement either way.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                System.out.println("Falha ao fechar consulta do orgao. " + e);
            }
        }
        //Preparando Brasao
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        //Parametros para o relatorio.
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("titulo", "EMPENHO Nº: " + Util.formatar("0000", Integer.parseInt(codigo)));
        parametros.put("subtitulo", subtitulo);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("data", "DATA: " + Util.hoje());

        //Preenchendo relatorio.
        JasperPrint impressao = null;
        try {
            //Carregando relatorio (.jasper)
            InputStream input = null;
            // somenteCabecalho picks between two compiled templates fed with the same parameters
            // and rows.
            if (somenteCabecalho) {
                input = getClass().getResourceAsStream("/rpt/controlesub.jasper");
            } else {
                input = getClass().getResourceAsStream("/rpt/controlesubempenho.jasper");
            }

            try {
                // Filling happens before the output choice, and the stream is closed right after
                // it whether or not filling succeeded.
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            //Exibindo na tela do sistema.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                //Imprimindo DIRETO para a impressora.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Fill or output errors are reported in a dialog and as a stack trace, and the
            // progress dialog is still disposed afterwards.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }

        progress.dispose();
    }

    public List getRelatorio() {
        List lista = new ArrayList();

        EddyDataSource.Query qry = acesso.newQuery(cmd);

        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        double valor = 0;
        boolean algumSubempenho = false;
        while (qry.next()) {
            algumSubempenho = true;
            progress.setProgress(i);
            Tabela tab = new Tabela();
            tab.setData(Util.parseSqlToBrDate(qry.getDate("DATA")));
            tab.setNumero(Util.formatar("000", qry.getInt("NUMERO")));
            tab.setHistorico(getHistorico(qry.getString("HISTORICO"), qry.getDouble("VALOR")));
            tab.setDocumento(qry.getString("DOCUMENTO"));
            tab.setValor(qry.getDouble("VALOR"));

            // With a starting balance of 800, a 300 row leaves 500, and a following -100 row
            // brings it back to 600, labelled as annulled by getHistorico.
            vl_saldo = vl_saldo - qry.getDouble("VALOR");

            tab.setSaldo(vl_saldo);

            lista.add(tab);
            i++;
        }
        // When the query returns no row, one placeholder line reads "Não subempenhado" with the
        // full balance as both value and saldo, and the progress bar jumps to its maximum.
        if (!algumSubempenho) {
            Tabela tab = new Tabela();
            tab.setData("");
            tab.setDocumento("");
            tab.setHistorico("Não subempenhado");
            tab.setNumero("");
            tab.setSaldo(vl_saldo);
            tab.setValor(vl_saldo);
            lista.add(tab);
            progress.setProgress(progress.getMaxProgress());
        }
        return lista;
    }

    /**
     * Negative values replace the history with a fixed annulment text; zero or positive values
     * return the stored history unchanged, including null.
     */
    private String getHistorico(String historico, double valor) {
        if (valor < 0) {
            return "SUB-EMPENHO ANULADO NESTA DATA";
        }
        return historico;
    }

    /**
     * Row bean read by JRBeanCollectionDataSource through its getters; numero and data arrive
     * already formatted as text.
     */
    public class Tabela {

        private String numero;
        private String historico;
        private String data;
        private String documento;
        private double valor;
        private double saldo;

        public Tabela() {
        }

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public String getHistorico() {
            return historico;
        }

        public void setHistorico(String historico) {
            this.historico = historico;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getDocumento() {
            return documento;
        }

        public void setDocumento(String documento) {
            this.documento = documento;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

    }
}
