/*
 * Lists cheques returned by a caller-supplied query in the chequecopia Jasper report and marks
 * each listed cheque's copy as printed. exibirRelatorio first calls getRelatorio, which reads the
 * rows and issues one UPDATE per cheque inside a separate transaction, committed after the last
 * row. It then loads the CONTABIL_ORGAO header and fills the template for the viewer or the
 * printer. The progress dialog opened by the constructor is disposed in exibirRelatorio's outer
 * finally, on success and on failure alike.
 */
package relatorio.tesouraria;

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

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptChequeCopia {

    private DlgProgresso progress;
    private Boolean visualizar = true;
    private Acesso acesso;
    /**
     * Must return the columns NOME, NUM_CHEQUE, VALOR, BANCO, NUM_CONTA and NOME_CONTA, which
     * getRelatorio reads by name.
     */
    private String sql;
    /**
     * Appended after "LISTAGEM DE CHEQUES " to form the report title.
     */
    private String titulo;

    public RptChequeCopia(Acesso a, String sql, boolean visualizar, String titulo) {
        this.visualizar = visualizar;
        this.acesso = a;
        this.sql = sql;
        this.titulo = titulo;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() throws Exception {
        try {
            String cidade = null;
            String secretaria = null;
            String setor = null;
            String estado = null;
            String orgao = null;
            List lista = getRelatorio();
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
            String sql_orgao = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            ResultSet qry = acesso.getQuery(sql_orgao);
            
            try {
                // Unlike the bulletin report, any failure here, including a missing organ row,
                // aborts the report with a RuntimeException.
                qry.next();
                orgao = qry.getString(1);
                cidade = qry.getString(3);
                estado = qry.getString(4);
                brasao_bytes = qry.getBytes(2);
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            
            ImageIcon brasao = new ImageIcon();
           
            if (brasao_bytes != null){
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
           
            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());
            
            
            Map parametros = new HashMap();
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("empresa", Global.getRodape());
            parametros.put("usuario_data", usuario_data);
            parametros.put("titulo", "LISTAGEM DE CHEQUES " + titulo);
            parametros.put("setor", setor);
            parametros.put("estado", estado);
            parametros.put("exercicio", String.valueOf(Global.exercicio));
            parametros.put("data", "DATA: "+Util.hoje());
            progress.getLabel().setText("Construindo relatório...");
            // The bar is pushed to its maximum before filling, since filling reports no progress.
            progress.setProgress(progress.getMaxProgress());
            
            InputStream input = this.getClass().getResourceAsStream("/rpt/chequecopia.jasper");
            // A missing template is raised as its own explicit error rather than a failure inside
            // fillReport.
            if (input == null) {
                throw new RuntimeException("Relatório não encontrado internamente.");
            }
            
            JasperPrint impressao = null;
            try {
                if (visualizar) {
                    impressao = JasperFillManager.fillReport(input, parametros, ds);
                    JasperViewer viewer = new JasperViewer(impressao, false);
                    viewer.setVisible(true);
                } else {
                    impressao = JasperFillManager.fillReport(input, parametros, ds);
                    JasperPrintManager.printReport(impressao, false);
                }
                
            } catch (Exception e) {
                throw e;
            } finally {
                // Closes the template stream on both the viewer and printer paths, even when
                // filling fails.
                input.close();
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (progress != null) {
                progress.dispose();
            }
        }
    }

    public List getRelatorio() {
        List<Tabela> lista = new ArrayList();
        // The rows are read with acesso.getQuery, while the marking updates run on c and are
        // committed only after the loop. The marking happens before exibirRelatorio fills the
        // report, so the cheques stay marked even if filling or printing fails afterwards.
        EddyConnection c = acesso.novaTransacao();
        try {
            ResultSet rs = acesso.getQuery(sql);

            while (rs.next()) {
                // The bar advances by one for each row read.
                progress.setProgress(progress.getProgress() + 1);
                Tabela tab = new Tabela();
                tab.setFornecedor(rs.getString("NOME"));
                tab.setCheque(rs.getString("NUM_CHEQUE"));
                // Adding 0.005 before truncating to two places turns the cut into half-up
                // rounding, e.g. 10.126 becomes 10.131 and then 10.13, while 10.124 becomes 10.129
                // and then 10.12.
                double vl = Util.truncarValor(rs.getDouble("VALOR") + 0.005, 2);
                tab.setValor(vl);
                tab.setBanco(rs.getString("BANCO"));
                tab.setConta(rs.getString("NUM_CONTA") + " " + rs.getString("NOME_CONTA"));
                lista.add(tab);

                // marca a cópia do cheque como impressa
                String update
                    = "UPDATE CONTABIL_CHEQUE SET COPIA_IMPRESSA = 'S' \n"
                    + "WHERE NUMERO = " + Util.quotarStr(rs.getString("NUM_CHEQUE"));

                // The WHERE clause matches on the cheque number alone, so every CONTABIL_CHEQUE
                // row carrying that number is marked.
                c.createEddyStatement().executeUpdate(update);
            }
            
            rs.getStatement().close();
            c.commit();

        } catch (SQLException ex) {
            try {
                c.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return lista;
    }

    /**
     * Bean for one cheque line, read by the Jasper template through its getters.
     */
    public class Tabela {

        private String banco;
        private String conta;
        private String fornecedor;
        private String cheque;
        private double valor;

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

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getCheque() {
            return cheque;
        }

        public void setCheque(String cheque) {
            this.cheque = cheque;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }
    }
}
