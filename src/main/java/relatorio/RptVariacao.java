/*
 * Lists patrimonial variations, one bean per row of the caller's query, and fills
 * /rpt/variacao.jasper with them and the organ's header data. The constructor shows a progress
 * dialog at once, getRelatorio advances it per row, and exibirRelatorio hides or disposes it, so
 * exibirRelatorio is the call expected after construction. Each row's ficha label comes from the
 * VAR event of that ficha in the current exercise, looked up once per distinct ficha and cached
 * for the rest of the run.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.sql.ResultSet;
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

/**
 * Listagem das variações patrimoniais por evento (ficha de variação), a partir da consulta do
 * DlgVariacao: DATA, ID_EXTRA, ID_FICHA, VALOR, ID_EMPENHO, HISTORICO, ID_REGPLANO, NOME_CONTA,
 * FORNECEDOR, RECEITA, ANO, ID_CONTRATO, ID_CONVENIO.
 */
public class RptVariacao {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd;
    private String subtitulo;
    /**
     * True opens the viewer; false prints straight to the printer.
     */
    private Boolean ver_tela;

    public RptVariacao(Acesso acesso, boolean visualizar, String sql, String subtitulo, Dialog dlg) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.subtitulo = subtitulo;
        // Shown and painted before any query runs, so the label appears while the thread is busy.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        // All row queries and event lookups finish before the organ header is read.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(getRelatorio());
        String orgao = null, estado = null;
        byte[] brasao_bytes = null;
        // Organ header: column 1 is the name, 2 the coat-of-arms bytes, 4 the state.
        ResultSet qry = acesso.getQuery("SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
        try {
            qry.next();
            orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            // On failure the header values stay null and the report is still filled.
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
            }
        }
        // With no stored image the logo parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("titulo", "VARIAÇÕES PATRIMONIAIS");
        parametros.put("subtitulo", subtitulo);
        parametros.put("setor", null);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        try {
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/variacao.jasper"), parametros, ds);
            if (ver_tela) {
                // Exit-on-close is off, so closing the viewer leaves the application running.
                new JasperViewer(impressao, false).setVisible(true);
            } else {
                // Hidden before printing; false suppresses the print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        // Reached after a caught fill or print failure as well as after success.
        progress.dispose();
    }

    /** Uma linha por variação; a ficha leva o nome do evento de variação. */
    public List getRelatorio() {
        List lista = new ArrayList();
        // Cache of ficha labels, so each distinct ID_FICHA costs one event query however many rows
        // share it.
        Map<Integer, String> eventos = new HashMap<Integer, String>();
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i++);
            int ficha = qry.getInt("ID_FICHA");
            if (!eventos.containsKey(ficha)) {
                // MAX(NOME) picks a single name when several VAR events share the ficha in the
                // exercise.
                EddyDataSource.Query ev = acesso.newQuery("SELECT MAX(NOME) FROM CONTABIL_EVENTO WHERE TIPO_EVENTO = 'VAR' AND ID_FICHA = "
                        + ficha + " AND ID_EXERCICIO = " + Global.exercicio);
                // The label is the ficha with pattern 000, a space, then the event name.
                eventos.put(ficha, Util.formatar("000", ficha) + " " + (ev.next() ? Util.extrairStr(ev.getString(1)) : ""));
            }
            Tabela tab = new Tabela();
            tab.ficha = eventos.get(ficha);
            tab.data = Util.parseSqlToBrDate(qry.getDate("DATA"));
            tab.conta = Util.extrairStr(qry.getString("NOME_CONTA"));
            tab.fornecedor = Util.extrairStr(qry.getString("FORNECEDOR")).trim();
            tab.receita = Util.extrairStr(qry.getString("RECEITA")).trim();
            // A null ID_EMPENHO gives an empty string; the "/ANO" suffix is added only when ANO is
            // non-null.
            tab.empenho = qry.getObject("ID_EMPENHO") == null ? "" : Util.formatar("0000", qry.getInt("ID_EMPENHO"))
                    + (qry.getObject("ANO") == null ? "" : "/" + qry.getInt("ANO"));
            tab.historico = Util.extrairStr(qry.getString("HISTORICO"));
            tab.contrato = Util.extrairStr(qry.getString("ID_CONTRATO"));
            tab.convenio = Util.extrairStr(qry.getString("ID_CONVENIO"));
            tab.valor = qry.getDouble("VALOR");
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Read-only bean for the data source; the outer class sets its private fields directly, which
     * an inner class allows.
     */
    public class Tabela {

        private String ficha, data, conta, fornecedor, receita, empenho, historico, contrato, convenio;
        private double valor;

        public String getFicha() { return ficha; }
        public String getData() { return data; }
        public String getConta() { return conta; }
        public String getFornecedor() { return fornecedor; }
        public String getReceita() { return receita; }
        public String getEmpenho() { return empenho; }
        public String getHistorico() { return historico; }
        public String getContrato() { return contrato; }
        public String getConvenio() { return convenio; }
        public double getValor() { return valor; }
    }
}
