/*
 * Builds the pages of a credit-opening decree from a caller-supplied SQL query and shows or prints
 * them through the compiled JasperReports template /rpt/minuta.jasper. The constructor stores the
 * query and total amount and opens a progress dialog. exibirRelatorio then calls getRelatorio,
 * which reads the organ's city and the signer name, walks each result row, and turns it into a
 * Tabela bean whose HTML text fragments and budget classification the template reads through its
 * getters. The progress dialog is shared by both methods and disposed once the report is shown,
 * printed or fails.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Extenso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptMinuta {

    private Acesso acesso;
    private DlgProgresso progress;
    private String sql = "";
    private String ano;
    private String orgao;
    private Boolean ver_tela = true;
    private String cidade = null;
    private String estado = null;
    private String setor = null;
    /**
     * Total amount written, as a number and through Extenso, into the article texts of every row;
     * it comes from the caller, not from the query.
     */
    private double valor_total = 0;
    private ImageIcon brasao;
    /**
     * False until the first row has been turned into a Tabela, so only the second and later rows
     * get an artigo3 text.
     */
    private boolean entrou = false;

    /**
     * The sql rows must carry DATA, ID_DECRETO, TIPO, CREDITO_ADICIONAL, ID_TIPOCRED, ID_UNIDADE,
     * UNIDADE, ID_PROGRAMA, PROGRAMA, ID_PROJETO, PROJETO, ID_DESPESA, DESPESA and VALOR, all of
     * which getRelatorio reads by name.
     */
    public RptMinuta(Dialog dlg, Acesso a, Boolean visualizar, String sql, double valor) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.sql = sql;
        this.valor_total = valor;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate paint of the new dialog so the label appears without waiting for a
        // queued repaint.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        JasperPrint impressao = null;
        try {
            // Each Tabela in the list becomes one record of the data source, read by the template
            // through the bean getters.
            List lista = getRelatorio();
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
            InputStream input = getClass().getResourceAsStream("/rpt/minuta.jasper");
            try {
                // No parameter map is passed, so the template gets all its text from the beans.
                impressao = JasperFillManager.fillReport(input, null, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);

            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    public List getRelatorio() {
        List lista = new ArrayList();
        String assinatura = "";
        // Only the first matching row is read; if none exists, getString throws, the message is
        // logged, and orgao, cidade and estado keep their previous values.
        String sql1 = "SELECT NOME,  CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry1 = acesso.getQuery(sql1);
        byte[] brasao_bytes = null;
        try {
            qry1.next();
            orgao = qry1.getString(1);
            cidade = qry1.getString(2);
            estado = qry1.getString(3);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The signer name comes from ASSINATURA3 of the current exercise; if reading it fails,
        // assinatura stays the empty string.
        sql1 = "SELECT ASSINATURA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry1 = acesso.getQuery(sql1);
        try {
            qry1.next();
            assinatura = qry1.getString(1);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Progress runs from 0 to the row count; setProgress gets the index before it is
        // incremented, so the last value shown is count minus one.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i);
            i++;
            String rodape = "";
            Tabela tab = new Tabela();
            int dia = Util.getDia(qry.getDate("DATA"));
            int ano_decreto = Util.getAno(qry.getDate("DATA"));
            // The month name is taken by parsing DATA as a string in the DBMS-specific format,
            // while the day and year come from the same column read as a date.
            String nome_mes = Util.getNomeMes((byte)Util.getMes(Util.parseSqlToBrDate(qry.getString("DATA")), acesso.getSgbd()));            
            tab.setTitulo("Dispõe sobre a abertura de créditos adicionais no Orçamento   Fiscal   de   "+ano_decreto+",    dá   outras providências.");
            // The closing date line uses the city from CONTABIL_ORGAO but Global.exercicio as the
            // year, while the decree heading uses the year of DATA.
            String data = "Prefeitura Municipal de " + cidade + ", " + dia + " de " + nome_mes + " de " + Global.exercicio + ".";
            // Signature block appended to whichever article text closes the decree; the runs of
            // non-breaking spaces indent it in the HTML rendering.
            rodape = "<br /><br /><br /><br />&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp " + data
                    + "<br /><br /><br /><br /><br /><br />"
                    + "&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp <b>" + assinatura.toUpperCase() + "</b><br />"
                    + "&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp <b>PREFEITO</b>";
             String decreto = qry.getString("ID_DECRETO");
             // Drops the last four characters of the decree id, e.g. "152014" becomes "15"; an id
             // shorter than four characters throws, which exibirRelatorio reports as the failure
             // dialog.
             decreto = decreto.substring(0, decreto.length() - 4);
             tab.setDecreto("DECRETO Nº " + decreto + ", DE " + dia + " DE " + nome_mes + " " + ano_decreto + ".");
            tab.setTipo(qry.getString("TIPO"));
            
            tab.setTexto("&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp " + assinatura.toUpperCase() + ", Prefeito Municipal de Santa Aurora, Estado de São Paulo, no exercício de suas atribuições legais,");
            // TIPO "1" writes the opening article with the credit kind; any other TIPO writes a
            // funding article built from the decree's credit sums.
            if (qry.getString("TIPO").equals("1")) {
                String texto_credito = "";
                // CREDITO_ADICIONAL 1, 2 or 3 picks the credit wording; any other value leaves
                // texto_credito empty in the sentence.
                if (qry.getInt("CREDITO_ADICIONAL") == 1) {
                    texto_credito = "créditos adicionais";
                } else if (qry.getInt("CREDITO_ADICIONAL") == 2) {
                    texto_credito = "créditos especiais";
                    // Replaces the title set above with a version without the wide spacing.
                    tab.setTitulo("Dispõe sobre a abertura de créditos adicionais no Orçamento Fiscal de "+ano_decreto+", dá outras providências.");
                } else if (qry.getInt("CREDITO_ADICIONAL") == 3) {
                    texto_credito = "créditos extraordinários";
                }
                tab.setArtigo("Ficam abertos, através da Secretaria Municipal de Finanças, observada a <br />Lei Municipal nº. 8.019, de 28/03/2014, " + texto_credito + " <b>suplementares</b> no valor <br />"
                        + "total de R$ " + Util.parseSqlToBrFloat(valor_total) + " " + new Extenso(valor_total).toString().toLowerCase() + ", no Orçamento Fiscal de 2014, aprovado através da Lei "
                        + "nº 7.970, de 05/12/2013, na seguinte classificação:");
                
            } else {
                // Sums VALOR per credit type for this decree in the current exercise and organ,
                // one row per type.
                String sql_ ="SELECT T.ID_TIPOCRED, T.NOME, SUM(VALOR) AS VALOR\n" +
                           " FROM CONTABIL_CREDITO C\n" +
                           " INNER JOIN CONTABIL_TIPO_CREDITO T ON T.ID_TIPOCRED = C.ID_TIPOCRED\n" +
                           " WHERE C.ID_EXERCICIO = " + Global.exercicio + "\n"+
                           " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                           " AND C.ID_DECRETO = " + Util.quotarStr(qry.getString("ID_DECRETO")) + "\n"+
                           " GROUP BY 1, 2";
                
                EddyDataSource.Query rs = acesso.newQuery(sql_);
                // Zero or one type row falls to the single-article text below; two or more produce
                // a numbered list of funding sources.
                if (rs.getRowCount() > 1) {
                    String artigo = "";
                    int x = 1;
                    while (rs.next()) {
                        // Type 1 rows are skipped and x counts only listed rows; with types 1, 2
                        // and 3 the list reads 1) type 2, 2) type 3, then 3) the annulment item
                        // appended after the loop.
                        if (rs.getInt("ID_TIPOCRED") != 1) {
                            artigo += "\n" + x + ") " + rs.getString("NOME") + " " + Util.parseSqlToBrFloat(rs.getDouble("VALOR"));
                            x++;
                        }
                    }
                    artigo = artigo + "\n" + x + ") Os provenientes de anulação total ou parcial de dotações:";
                    tab.setArtigo("Art 2º - Para cobrir as despesas advindas com o artigo anterior, indicase como"+
                                   "recurso o artigo 43, § 1º, da Lei 4320/64, inciso I ou inciso III:" + artigo + "\n");
                } else {
                    // Only this branch ends the article text with Art. 3 and the signature block.
                    tab.setArtigo("Art 2º - Para fazer face as despesas decorrentes deste Decreto contará o Poder "+
                                  "Executivo com a anulação parcial ou total das dotações infradiscriminada no "+
                                  "valor de R$ " + Util.parseSqlToBrFloat(valor_total) + " " + new Extenso(valor_total).toString() + "<br /><br />"+
                                  "Art. 3º - Revogam-se as disposições em contrário." + rodape);
                }
            }
            // o texto final só é preenchido a partir da segunda linha
            if (qry.getInt("ID_TIPOCRED") == 2 && entrou) {
                tab.setArtigo3("Art 1º - Os recursos para abertura do(s) Crédito(s) referido(s) no artigo "+
                               "anterior provém de excesso de arrecadação. <br /><br />Art. 2º - Este Decreto entrará "+
                               "em vigor na data de sua publicação. <br /><br />Art. 3º - Revogam-se as disposições em "+
                               "contrário." + rodape);
            } else if (qry.getInt("ID_TIPOCRED") == 3 && entrou) {
                tab.setArtigo3("Parágrafo Único - Os recursos para cobertura dos créditos adicionais abertos na forma <br /> &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp"+
                               " deste artigo são de origem de Superávit Financeiro verificado no Balanço do <br />&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp exercício anterior,"+
                               " da Prefeitura, fonte 01 - recursos próprios do tesouro municipal. <br /> <br />Art. 2º - Este Decreto entra em vigor na data de sua publicação, surtindo seus efeitos a partir <br />"+
                               "&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp de 31 de março de 2014. <br /><br />Art. 3º - Revogam-se as disposições em contrário." + rodape );
            } else if (entrou ){
                tab.setArtigo3("Art. 2º - Este Decreto entrará em vigor na data de sua publicação. <br /><br />Art. 3º - Revogam-se as disposições em contrário." + rodape );
            } 
            
            // The unit code is formatted with the mask ##.##.## before its name is appended;
            // program, project and expense use code and name as they come.
            tab.setUnidade(Util.mascarar("##.##.##", qry.getString("ID_UNIDADE")) + " " + qry.getString("UNIDADE"));
            tab.setPrograma(qry.getString("ID_PROGRAMA") + " " + qry.getString("PROGRAMA"));
            tab.setProjeto(qry.getString("ID_PROJETO") + " " + qry.getString("PROJETO"));
            tab.setDespesa(qry.getString("ID_DESPESA") + " " + qry.getString("DESPESA"));
            tab.setValor(qry.getDouble("VALOR"));
            // Set after the row's texts are chosen, so the check above sees false only while the
            // first row is processed.
            entrou = true;
            lista.add(tab);
        }

        return lista;
    }

    /**
     * Bean for one report record: getRelatorio fills the decree heading, title, type, opening and
     * closing texts, budget classification and row value, and the Jasper template reads each field
     * through its getter; data, recurso, ficha, assinatura and artigo4 are never set here, so they
     * stay null unless other code sets them.
     */
    public class Tabela {

        private String decreto;
        private String tipo;
        private String data;
        private String unidade;
        private String projeto;
        private String programa;
        private String despesa;
        private String recurso;
        /**
         * Text, artigo and artigo3 hold HTML fragments with br tags and non-breaking spaces, so
         * the template must render them as HTML.
         */
        private String texto;
        private String artigo;
        /**
         * Closing articles and signature; null on the first record and on any record whose branch
         * does not set it.
         */
        private String artigo3;
        private String artigo4;
        private String ficha;
        private String assinatura;
        private String titulo;
        /**
         * VALOR of the source row for this classification line, separate from the caller's total
         * used in the texts.
         */
        private double valor;

        public String getTipo() {
            return tipo;
        }
        public String getArtigo3() {
            return artigo3;
        }

        public void setArtigo3(String artigo3) {
            this.artigo3 = artigo3;
        } 
        
        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }       

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public String getProjeto() {
            return projeto;
        }

        public void setProjeto(String projeto) {
            this.projeto = projeto;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }

        public String getArtigo() {
            return artigo;
        }

        public void setArtigo(String artigo) {
            this.artigo = artigo;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public String getDecreto() {
            return decreto;
        }

        public void setDecreto(String decreto) {
            this.decreto = decreto;
        }

        public String getAssinatura() {
            return assinatura;
        }

        public void setAssinatura(String assinatura) {
            this.assinatura = assinatura;
        }

        public String getFicha() {
            return ficha;
        }

        public void setFicha(String ficha) {
            this.ficha = ficha;
        }

        public String getPrograma() {
            return programa;
        }

        public void setPrograma(String programa) {
            this.programa = programa;
        }

        public String getArtigo4() {
            return artigo4;
        }

        public void setArtigo4(String artigo4) {
            this.artigo4 = artigo4;
        }
    }
    
}
