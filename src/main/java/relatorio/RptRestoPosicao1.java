/*
 * Builds and shows a report of outstanding commitments ("restos") for the current organ, by status
 * as of a cutoff date. The constructor stores the row query, cutoff date and options, and opens a
 * progress dialog that later steps use, so it must run first. exibirRelatorio calls getRelatorio,
 * which runs the row query and makes four aggregate queries per row to derive three values. Only
 * rows with a positive remainder are kept as Tabela beans. It then reads the organ header, fills
 * one of two Jasper templates, and either shows it on screen or sends it to the printer.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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

public class RptRestoPosicao1 {

    /**
     * Database access used for the row query, the per-row aggregate queries and the organ header
     * lookup.
     */
    private Acesso acesso;
    /**
     * Created in the constructor; getRelatorio advances it once per row, and exibirRelatorio
     * disposes it at the end, after success or failure.
     */
    private DlgProgresso progress;

    /**
     * Row query run by getRelatorio. Its columns are read by position: 0 function, 1 date, 2
     * commitment id, 3 ficha, 4 supplier, 5 expense, 6 resource, 7 unit, 8 commitment value, 10
     * year, 11 resource id.
     */
    private String cmd = "";
    private String titulo = "";
    /**
     * Cutoff date appended as-is after "<=" in every aggregate query, so it must already be
     * written as an SQL date literal, quotes included.
     */
    private String data_resto = "";
    private Boolean ver_tela = true;
    /**
     * Chooses the grouped template and fills the year and resource-id bean fields; it is unboxed,
     * so it must not be null.
     */
    private Boolean agruparExercRec;

    /**
     * Shows the progress dialog right away, so the caller gets feedback before exibirRelatorio
     * starts querying.
     */
    public RptRestoPosicao1(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String data, Boolean agruparExercRec) {
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.titulo = titulo;
        this.data_resto = data;
        this.agruparExercRec = agruparExercRec;

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once instead of waiting for the event queue, which the caller may
        // keep busy until the report is done.
        progress.update(progress.getGraphics());
    }

    /**
     * Collects the rows first, then the header data, then fills and outputs the report; every
     * failure is reported to the user and printed rather than thrown.
     */
    public void exibirRelatorio() {
        String orgao = null;
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;

        //Recupera os dados para o relatório;
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Header fields come from the organ set in Global; column 2 is the coat-of-arms image.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO " +
                     "FROM CONTABIL_ORGAO " +
                     "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        try {
            // The return of next() is not checked; with no organ row the getters throw, the catch
            // prints the error, and the header parameters stay null while the report is still
            // filled.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
            }
        }

        // An empty icon is used when there is no image, so the "logo" parameter is always set,
        // even if it holds no image.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        //Nome do usuário com a data da impressão
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());


        // Parameter names must match those declared in the compiled templates; secretaria and
        // setor are passed as null.
        Map parametros = new HashMap();

        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);

        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // Both templates are filled from the same bean list; the grouped one also uses the
            // exercicio and idRecurso bean fields.
            if (agruparExercRec) {
                input = getClass().getResourceAsStream("/rpt/restoposicao1_agrupado.jasper");
            } else {
                input = getClass().getResourceAsStream("/rpt/restoposicao1.jasper");
            }
            impressao = JasperFillManager.fillReport(input, parametros, ds);

            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing; printReport with false prints
                // without showing a printer dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            Util.erro(sql, e);
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        progress.dispose();

    }

    /**
     * Turns each result row of cmd into a Tabela bean. The commitment value (column 8) is reduced
     * by cancellations and payments up to data_resto, then split into processed and not-processed
     * parts. For example, a value of 1000 with 100 cancelled, 50 cancelled not processed, 300 paid
     * and 600 liquidated gives a remainder of 1000 - 450 = 550 and processed 600 - 400 = 200. The
     * not-processed part is then 550 - 200 = 350.
     */
    public List getRelatorio() {

        List lista = new ArrayList();
        Vector qry = acesso.getMatrizPura(cmd);

        // The maximum is the last row index; with no rows it becomes -1 and the loop does not run.
        progress.setMaxProgress(qry.size() - 1);
        double total = 0;

        for(int i = 0; i < qry.size(); i++) {

            progress.setProgress(i);

            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            tab.setFuncao(Util.extrairStr(itm[0]));
            tab.setData(Util.parseSqlToBrDate(itm[1]));
            tab.setId_empenho(Util.extrairInteiro(itm[2]));
            if(Util.extrairInteiro(itm[2]) == 12694){
                System.out.println("fdp");
            }
            tab.setId_ficha(Util.extrairInteiro(itm[3]));
            tab.setFornecedor(Util.extrairStr(itm[4]));
            tab.setDespesa(Util.extrairStr(itm[5]));
            tab.setId_recurso(Util.extrairStr(itm[6]));
            tab.setId_unidade(Util.mascarar("##.##.##", Util.extrairStr(itm[7])));
            tab.setEmpenho(Util.extrairDouble(itm[8]));
            if (agruparExercRec) {
                tab.setExercicio(Util.extrairInteiro(itm[10])); // 10 = exercicio
                tab.setIdRecurso(Util.extrairStr(itm[11]));
            }

            // Columns 2 and 10 (commitment id and year) key all four lookups, and each lookup runs
            // its own query, so the cost grows with four queries per row.
            double vl_cancelado = getCancelado(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));
            double vl_canceladoNP = getCanceladoNP(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));
            double vl_processado = getProcessado(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));
            double vl_pagamento = getPagamento(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10])); 
            
            System.out.println("Valor Resto "+Util.extrairDouble(itm[8])+"; Valor pagamento "+ vl_pagamento+"; Valor cancelado NP " + vl_canceladoNP+ "; Valor cancelado  " +vl_cancelado+ "; empenho = " + itm[2]);

            // The not-processed cancellation lowers the remainder but not the processed part, so
            // it ends up only in the not-processed value.
            double vl_resto = Util.extrairDouble(itm[8]) - (vl_cancelado + vl_canceladoNP + vl_pagamento);
            double vl_naoprocessado = 0;

            // Liquidated value net of the processed cancellations and all payments, all as of the
            // cutoff date.
            vl_processado -= (vl_cancelado  + vl_pagamento);
            // A zero remainder leaves the not-processed part at 0 instead of a negative value
            // derived from the processed part.
            if (vl_resto != 0) {
                vl_naoprocessado = vl_resto - vl_processado;
            }

            tab.setValor1(vl_naoprocessado);
            tab.setValor2(vl_processado);
            tab.setValor3(vl_resto);

            // The remainder is offset by 0.005 before truncarValor at two places. A negative
            // remainder is never kept.
            if(Util.truncarValor(vl_resto + 0.005, 2) > 0) {
                lista.add(tab);
            }
        }

        System.out.println(Util.parseSqlToBrFloat(total));

        return lista;

    }

    /**
     * Sums liquidations as of data_resto for the given commitment and year, limited to the same
     * expense types as the payment queries and to liquidation dates no later than the current
     * year.
     */
    private double getProcessado(int id_empenho, int ano) {
        String sql = "SELECT SUM(L.VALOR) \n" +
                     "FROM CONTABIL_LIQUIDACAO L \n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n" +
                     "WHERE E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano +
                     "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" +
                     "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     "\nAND L.DATA <= " + data_resto +
                     " AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio;

        Vector v = acesso.getVector(sql);
        // Reads the single SUM cell from the first row of the result.
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Returns cancellations as a positive amount, since the SQL multiplies the sum of variation
     * values by -1. Before 2013 only fichas 8 and 53 count; from 2013 on, variations whose event
     * maps to the listed plan accounts also count.
     */
    private double getCancelado(int id_empenho, int ano) {
        String whereSql;
        if (Global.exercicio < 2013) {
            whereSql = "V.ID_FICHA IN (8, 53)";
        } else {
            whereSql = "(p.ID_PLANO IN ('632910100', '632910200') or V.ID_FICHA IN (8, 53))";
        }
        
        // The joins keep only variations whose ficha has a 'VAR' event in the same year. V.ANO
        // matches the commitment year, while ID_EXERCICIO may be any year up to the current one.
        String sql = "SELECT SUM(V.VALOR) * -1 \n" +
                     "FROM CONTABIL_VARIACAO V\n\n" +
                     "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                     "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n" +
                     "WHERE " + whereSql +
                     " AND V.ID_EMPENHO = " + id_empenho +
                     "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     "\nAND V.DATA <= " + data_resto +
                     "\nAND V.ID_EXERCICIO <= " + Global.exercicio + " AND V.ANO = " + ano;
        
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Same form as getCancelado, with other fichas and accounts; the result is subtracted from the
     * remainder only, not from the processed value.
     */
    private double getCanceladoNP(int id_empenho, int ano) {
        String whereSql;
        if (Global.exercicio < 2013) {
            whereSql = "V.ID_FICHA IN (50, 54)";
        } else {
            whereSql = "(p.ID_PLANO IN ('631910000', '631990000', '632910100') or V.ID_FICHA IN (50, 54))";
        }
        
        String sql = "SELECT SUM(V.VALOR) * -1 \n" +
                     "FROM CONTABIL_VARIACAO V\n\n" +
                     "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                     "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n" +
                     "WHERE " + whereSql +
                     " AND V.ID_EMPENHO = " + id_empenho +
                     "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     "\nAND V.DATA <= " + data_resto +
                     " AND V.ID_EXERCICIO <= " + Global.exercicio + " AND V.ANO = " + ano;
        
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sums payments dated up to data_resto, from any year up to the current one, for the
     * commitment with the given id and year.
     */
    private double getPagamento(int id_empenho, int ano) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E " +
                     "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO " +
                     "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" + "\n" +
                     "AND P.ID_EXERCICIO <= " + Global.exercicio + "\n" +
                     "AND P.DATA <= " + data_resto +
                     " AND E.ID_EMPENHO = " + id_empenho +
                     " AND E.ID_EXERCICIO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);

    }

    /**
     * Payments on the commitment whose non-annulled liquidation points to plan account 212160201.
     * The join to liquidations repeats a payment once per matching liquidation.
     */
    private double getPgtoProcessado(int id_empenho, int ano) {
        String sql = "select sum(P.VALOR) \n" +
                     "from CONTABIL_EMPENHO E \n" +
                     "inner join CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n" +
                     "inner join CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO and l.anulacao = 'N'\n" +
                     "inner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO\n" +
                     "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and e.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" + "\n" +
                     "and pc.ID_PLANO = '212160201'" + "\n" +
                     "and p.ID_EXERCICIO <= " + Global.exercicio + "\n" +
                     "and p.DATA <= " + data_resto +
                     " AND E.ID_EMPENHO = " + id_empenho + "\n" +
                     "and e.ID_EXERCICIO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Counterpart of getPgtoProcessado that selects liquidations pointing to any other account.
     */
    private double getPgtoNaoProcessado(int id_empenho, int ano) {
        String sql = "select sum(P.VALOR) \n" +
                     "from CONTABIL_EMPENHO E \n" +
                     "inner join CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n" +
                     "inner join CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO and l.anulacao = 'N'\n" +
                     "inner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO\n" +
                     "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and e.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" + "\n" +
                     "and pc.ID_PLANO <> '212160201'" + "\n" +
                     "and p.ID_EXERCICIO <= " + Global.exercicio + "\n" +
                     "and p.DATA <= " + data_resto +
                     " AND E.ID_EMPENHO = " + id_empenho + "\n" +
                     "and e.ID_EXERCICIO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters, so the template fields must
     * match these property names. It is an inner class, so each instance is tied to the enclosing
     * report object.
     */
    public class Tabela {

        private String funcao;
        private String data;
        private int id_empenho;
        private String fornecedor;
        private String despesa;
        private String id_recurso;
        private String id_unidade;
        private int id_ficha;
        /**
         * valor1 holds the not-processed part, valor2 the processed part and valor3 the remainder,
         * as set in getRelatorio.
         */
        private double valor1;
        private double valor2;
        private double valor3;
        private double empenho;
        /**
         * Filled only when agruparExercRec is true; otherwise exercicio stays 0 and idRecurso
         * stays null.
         */
        private int exercicio;
        private String idRecurso;

        public int getExercicio() {
            return exercicio;
        }

        public void setExercicio(int exercicio) {
            this.exercicio = exercicio;
        }

        public String getIdRecurso() {
            return idRecurso;
        }

        public void setIdRecurso(String idRecurso) {
            this.idRecurso = idRecurso;
        }

        public String getFuncao() {
            return funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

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

        public int getId_ficha() {
            return id_ficha;
        }

        public void setId_ficha(int id_ficha) {
            this.id_ficha = id_ficha;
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

        public double getEmpenho() {
            return empenho;
        }

        public void setEmpenho(double empenho) {
            this.empenho = empenho;
        }

    }

}
