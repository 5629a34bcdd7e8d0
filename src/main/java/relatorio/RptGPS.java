/*
 * Produces one GPS slip bean (Tabela) per row of a caller-supplied query, sums the INSS withheld
 * for that row with a second query, and fills /rpt/gps.jasper with the beans and the organ's
 * header data. The constructor opens a progress dialog at once, getRelatorio advances it per row,
 * and exibirRelatorio hides or disposes it, so exibirRelatorio is the call expected after
 * construction. guia and contasINSS are shared with RptGPSAgrupado, which overrides getRelatorio
 * with another column layout and withholding query; the fields are protected for that subclass.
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
 * Guias da Previdência Social (GPS): uma guia por retenção de INSS da consulta do DlgGPS, com o
 * contribuinte, a competência, o vencimento, o código de pagamento e o INSS retido no empenho
 * com o vencimento da linha (no extra-orçamentário, todo o do empenho).
 * A consulta traz, nesta ordem: MES, ANO, ID_EMPENHO, NUMERO, ID_UNIDADE, DOCUMENTO, PIS, CPF_CNPJ,
 * NOME, CIDADE, VALOR, ID_REGEMPENHO, ID_ORGAO, ENDERECO, FONE, NUMERO, BAIRRO, CEP, ID_CEI, CEI,
 * VENCIMENTO, DOCUMENTO, COD_GPS, VL_RETIDO.
 */
public class RptGPS {

    protected Acesso acesso;
    protected DlgProgresso progress;
    /**
     * Row query run by getRelatorio; its column order is fixed by the positions passed to guia.
     */
    protected String cmd;
    protected String titulo;
    protected String subtitulo;
    /**
     * When true, slips whose withheld INSS sums to zero are still listed.
     */
    protected boolean todos;
    /**
     * True opens the viewer; false prints straight to the printer.
     */
    private Boolean ver_tela;

    public RptGPS(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo, boolean mensal,
            String data1, String data2, int mes, String where_extra, boolean todos) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.todos = todos;
        // The dialog is shown before any query runs; update(getGraphics()) paints it immediately
        // so the label is visible while the thread stays busy with the queries.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        // getRelatorio runs first, so every per-row query has finished before the organ lookup;
        // the bean data source reads Tabela through its getters, whose property names must match
        // the template fields.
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
            // On failure the header values stay null and the report is still filled, just without
            // them.
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                // Closing the statement in finally releases it whether or not the read succeeded;
                // a failure to close is ignored.
                qry.getStatement().close();
            } catch (Exception e) {
            }
        }
        // With no stored image the empty ImageIcon yields a null image, so the logo parameter is
        // null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("setor", null);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        try {
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/gps.jasper"), parametros, ds);
            // The viewer is opened with exit-on-close off so closing it leaves the application
            // running; progress is disposed below while the viewer stays open.
            if (ver_tela) {
                new JasperViewer(impressao, false).setVisible(true);
            } else {
                // The dialog is hidden before printing; false suppresses the print dialog.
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

    /** Contas do INSS retido (fichas extra de tipo 'E'), conforme o exercício. */
    protected static String contasINSS() {
        // The account list is returned as an SQL IN literal: exercises before 2013 use two
        // accounts, from 2013 on one.
        return Global.exercicio < 2013 ? "('211110100', '211110200')" : "('218810102')";
    }

    /** Uma guia por linha da consulta; sem todos, as de INSS zero ficam de fora. */
    public List getRelatorio() {
        List lista = new ArrayList();
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        // Progress is zero-based, so for N rows the last value set is N - 1.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i++);
            // Positions follow the query order: 9 NOME, 14 ENDERECO, 16 NUMERO, 17 BAIRRO, 18 CEP,
            // 15 FONE, 10 CIDADE, 20 CEI, 8 CPF_CNPJ, 1 MES, 2 ANO, 21 VENCIMENTO, 23 COD_GPS;
            // adding a column to the query shifts them all.
            Tabela tab = guia(qry, 9, 14, 16, 17, 18, 15, 10, 20, 8, 1, 2, 21, 23);
            // Commitment id (column 3) and its number (column 4), joined by a slash with patterns
            // 0000 and 000.
            tab.setEmpenho(Util.formatar("0000", qry.getInt(3)) + "/" + Util.formatar("000", qry.getInt(4)));
            tab.setDocumento(Util.extrairStr(qry.getString(6)));
            // Sums the row's commitment (column 12) withholdings on the INSS accounts; EME and SEE
            // commitments count every withholding, others only those with the row's due date
            // (column 21), and a null due date is matched with IS NULL because = NULL never
            // matches.
            EddyDataSource.Query ret = acesso.newQuery("SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n"
                    + "WHERE FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN " + contasINSS() + " AND R.ID_REGEMPENHO = " + qry.getInt(12)
                    + "\nAND (E.TIPO_DESPESA IN ('EME', 'SEE') OR R.VENCIMENTO " + (qry.getDate(21) == null ? "IS NULL" : "= " + Util.parseSqlDate(qry.getDate(21), acesso.getSgbd())) + ")");
            // With no result row the slip gets zero.
            tab.setValor(ret.next() ? ret.getDouble(1) : 0);
            if (todos || tab.getValor() != 0) {
                lista.add(tab);
            }
        }
        return lista;
    }

    /** Monta a guia com as colunas (1 a n) do contribuinte, da competência e do código. */
    protected Tabela guia(EddyDataSource.Query qry, int nome, int endereco, int numero, int bairro, int cep, int fone, int cidade,
            int cei, int cpf_cnpj, int mes, int ano, int vencimento, int codigo) {
        Tabela tab = new Tabela();
        tab.setNome(qry.getString(nome));
        tab.setEndereco((Util.extrairStr(qry.getString(endereco)) + ", " + Util.extrairStr(qry.getString(numero)) + " - "
                + Util.extrairStr(qry.getString(bairro))).trim());
        tab.setCidade(Util.extrairStr(qry.getString(cidade)) + " CEP " + Util.extrairStr(qry.getString(cep)));
        tab.setFone(qry.getString(fone));
        String identificador = Util.extrairStr(qry.getString(cei));
        tab.setIdentificador(identificador.length() > 0 ? "CEI " + identificador : Util.extrairStr(qry.getString(cpf_cnpj)));
        tab.setCompetencia(Util.formatar("00", qry.getInt(mes)) + "/" + qry.getInt(ano));
        tab.setVencimento(Util.parseSqlToBrDate(qry.getDate(vencimento)));
        tab.setCodigo(Util.extrairStr(qry.getString(codigo)));
        return tab;
    }

    /**
     * Bean read by JRBeanCollectionDataSource through the getters; it is an inner class, so
     * instances belong to an RptGPS.
     */
    public class Tabela {

        private String nome, endereco, cidade, fone, identificador, competencia, vencimento, codigo, empenho, documento;
        private double valor;

        public String getNome() { return nome; }
        public void setNome(String nome) { this.nome = nome; }
        public String getEndereco() { return endereco; }
        public void setEndereco(String endereco) { this.endereco = endereco; }
        public String getCidade() { return cidade; }
        public void setCidade(String cidade) { this.cidade = cidade; }
        public String getFone() { return fone; }
        public void setFone(String fone) { this.fone = fone; }
        public String getIdentificador() { return identificador; }
        public void setIdentificador(String identificador) { this.identificador = identificador; }
        public String getCompetencia() { return competencia; }
        public void setCompetencia(String competencia) { this.competencia = competencia; }
        public String getVencimento() { return vencimento; }
        public void setVencimento(String vencimento) { this.vencimento = vencimento; }
        public String getCodigo() { return codigo; }
        public void setCodigo(String codigo) { this.codigo = codigo; }
        public String getEmpenho() { return empenho; }
        public void setEmpenho(String empenho) { this.empenho = empenho; }
        public String getDocumento() { return documento; }
        public void setDocumento(String documento) { this.documento = documento; }
        public double getValor() { return valor; }
        public void setValor(double valor) { this.valor = valor; }
    }
}
