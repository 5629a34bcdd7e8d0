/*
 * Builds the report of commitments still open from earlier years (restos) for the current exercise
 * and shows or prints it through /rpt/restoabertura.jasper. getRelatorio loads the caller's SQL as
 * a list of rows and, for each one, runs three aggregate queries for the cancelled, liquidated and
 * paid sums tied to that commitment number and year. It then derives the processed, non-processed
 * and total remainders and keeps only rows with a remainder. exibirRelatorio combines those beans
 * with the organ's name, crest and state and fills the template. The progress dialog opened by the
 * constructor is advanced by getRelatorio and disposed at the end of exibirRelatorio.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptRestoAbertura {
    
    private Acesso acesso;
    private DlgProgresso progress;
    private Boolean ver_tela = true;
    /**
     * Row query whose columns are read by position in getRelatorio: 0 date, 1 commitment id, 3
     * supplier, 4 expense, 5 and 6 resource, 7 unit, 8 commitment value, 9 commitment year, 10 to
     * 13 function and subfunction.
     */
    private String sql = "";

    /**
     * Shows and repaints the progress dialog right away, before any query runs.
     */
    public RptRestoAbertura(Acesso a, Boolean visualizar, String sql){
        acesso = a;
        ver_tela = visualizar;
        this.sql = sql;
        
        // progress bar
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }
    
    /**
     * Rows are built first so the progress bar reflects the slow per-row queries, then organ data
     * is read and the report is filled and either viewed or printed.
     */
    public void exibirRelatorio() {
        String cidade = null;        
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
                
        // obter datasource
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        
        // obter orgao        
        String sql_orgao = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // A missing organ row or read error is only printed; the matching parameters stay null and
        // the report is still filled.
        ResultSet qry = acesso.getQuery(sql_orgao);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e){
            System.out.println("Falha ao obter orgao. "+ e);
        } finally {
            // Closes the result set and the statement that produced it after the organ read,
            // ignoring any error raised while closing.
            try {
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) st.close();
            } catch (Exception e) {}
        }
        // imagem do orgao
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        // rodape
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        // parametros
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        // gerar relatório
        JasperPrint impressao = null;
        try {
            InputStream input = this.getClass().getResourceAsStream("/rpt/restoabertura.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // Viewer mode keeps the progress dialog up until the end of this method; print mode
            // hides it first so it is not in front while the job is sent with no print dialog.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Errors are shown to the user and printed, and the method continues to dispose the
            // dialog.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }

        // progress bar
        progress.dispose();
    }
    
    /**
     * Rows are loaded as a Vector of Object arrays, and each one costs three more queries for its
     * cancelled, liquidated and paid sums, so report time grows with the number of rows.
     */
    public List getRelatorio() {
        List lista = new ArrayList();        
        Vector qry = acesso.getVector(sql);
        // The maximum is size minus one because the position set below runs from 0 to size minus
        // one.
        progress.setMaxProgress(qry.size()-1);
        for(int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[])qry.get(i);
            // salvar dados
            RptRestoAbertura.Tabela tab = new RptRestoAbertura.Tabela();
            
                    
            // setar valores            
            tab.setData(Util.parseSqlToBrDate(itm[0]));
            tab.setExercicio(Util.extrairStr(itm[9]));
            tab.setId_empenho(Util.extrairInteiro(itm[1]));
            tab.setFornecedor(Util.extrairStr(itm[3]));
            tab.setDespesa(Util.extrairStr(itm[4]));
            tab.setId_recurso(Util.extrairStr(itm[5])+" "+Util.extrairStr(itm[6]));            
            tab.setFuncao(Util.extrairStr(itm[10]) +" "+Util.extrairStr(itm[11]));
            tab.setSubfuncao(Util.extrairStr(itm[12]) +" "+Util.extrairStr(itm[13]));
            // The unit code is passed through the "##.##.##" mask so it prints in dotted groups.
            tab.setId_unidade(Util.mascarar("##.##.##",Util.extrairStr(itm[7])));
            // All three sums are looked up by the commitment id in column 1 and its year in column
            // 9.
            double vl_cancelado = getCancelado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            double vl_processado = getProcessado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            double vl_pagamento = getPagamento(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9])); 
            // Worked example: value 1000, cancelled 100, liquidated 500, paid 300 gives resto 1000
            // minus 400 = 600; processed becomes 500 minus 300 = 200; non-processed is 600 minus
            // 200 = 400, so valor1 400, valor2 200, valor3 600. A row is added only when resto
            // exceeds 0.001, which drops fully settled commitments and tiny floating-point
            // leftovers.
            double vl_resto = Util.extrairDouble(itm[8]) - (vl_cancelado + vl_pagamento);            
            double vl_naoprocessado = 0;
            // Liquidated but unpaid amount is the processed remainder; this must follow the resto
            // line, which uses the full paid sum.
            vl_processado -= vl_pagamento;
            // resto não processado
            if (vl_resto > 0.001){
                vl_naoprocessado = vl_resto - vl_processado;
            }
            // valores
            tab.setValor1(vl_naoprocessado);
            tab.setValor2(vl_processado);
            tab.setValor3(vl_resto);
            // escrever somente os empenhos com resto
            if (vl_resto > 0.001)
                lista.add(tab);
        }
        return lista;
    }
    
    /**
     * Sums liquidations of the given commitment and year for the listed expense types, counting
     * only liquidations dated up to the current exercise year.
     */
    private double getProcessado(int id_empenho, int ano){
        // soma as liquidações do empenho
        String sql_ = "SELECT SUM(L.VALOR) \nFROM CONTABIL_LIQUIDACAO L \n"+
                      "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n"+
                      "WHERE E.ID_EMPENHO = "+id_empenho+" AND E.ID_EXERCICIO = "+ano+"\n"+
                      "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')\n"+
                      "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
                      "AND EXTRACT(YEAR FROM L.DATA) <= "+Global.exercicio;
        Vector v = acesso.getVector(sql_);
        // A SUM with no GROUP BY returns one row, so index 0 is present even when nothing matches.
        return Util.extrairDouble(((Object[])v.get(0))[0]);
    }
    
    /**
     * Sums variation entries for the commitment that match the listed fichas or plan accounts, up
     * to the current exercise and for the given year, and negates the sum.
     */
    private double getCancelado(int id_empenho, int ano) {
        // soma o cancelamento
        String sql_ = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V\n\n"+
                      "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"+
                      "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"+
                      "WHERE (v.ID_FICHA IN (8, 50, 53, 54) or p.ID_PLANO IN ( '632910100', '631990000')) AND v.ID_EMPENHO = "+id_empenho+"\n"+
                      "AND V.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
                      "AND V.ID_EXERCICIO <= "+Global.exercicio+" AND V.ANO = "+ano;
        Vector v = acesso.getVector(sql_);
        return Util.extrairDouble(((Object[])v.get(0))[0]);
    }    
    
    /**
     * Sums payments of the given commitment and year for the listed expense types, counting only
     * payments of exercises up to the current one.
     */
    private double getPagamento(int id_empenho, int ano) {
        String sql_ = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
                      "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')\n"+
                      "AND P.ID_EXERCICIO <= "+Global.exercicio+"\n"+
                      "AND E.ID_EMPENHO = "+id_empenho+" AND E.ID_EXERCICIO = "+ano;
        Vector v = acesso.getVector(sql_);
        return Util.extrairDouble(((Object[])v.get(0))[0]);
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters; property names must match the
     * template's fields.
     */
    public class Tabela {
       //campos tabela
       private String data;
       private int id_empenho;
       private String exercicio;
       private String fornecedor;
       private String despesa;
       private String id_recurso;
       private String id_unidade;
       /**
        * valor1 holds the non-processed remainder, valor2 the liquidated-but-unpaid remainder, and
        * valor3 the total still open, as set in getRelatorio.
        */
       private double valor1;
       private double valor2;
       private double valor3;
       private String funcao;
       private String subfuncao;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public int getId_empenho() {
            return id_empenho;
        }

        public void setId_empenho(int id_empenho) {
            this.id_empenho = id_empenho;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public String getId_recurso() {
            return id_recurso;
        }

        public void setId_recurso(String id_recurso) {
            this.id_recurso = id_recurso;
        }

        public String getId_unidade() {
            return id_unidade;
        }

        public void setId_unidade(String id_unidade) {
            this.id_unidade = id_unidade;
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

        public String getExercicio() {
            return exercicio;
        }

        public void setExercicio(String exercicio) {
            this.exercicio = exercicio;
        }

        public String getFuncao() {
            return this.funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

        public String getSubfuncao() {
            return this.subfuncao;
        }

        public void setSubfuncao(String subfuncao) {
            this.subfuncao = subfuncao;
        }

        
}
}
