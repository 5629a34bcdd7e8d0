/*
 * Builds a payments report. The constructor stores the row query, titles, period and layout
 * choices, and it opens a progress dialog. exibirRelatorio then calls getRelatorio to turn each
 * query row into a Tabela bean, adds the órgão header data, and fills one of three compiled Jasper
 * layouts. For each row, getRelatorio formats the empenho, finds its payment order, sums the
 * payments made in the period, and asks estaProcessado whether that amount goes in the valor or
 * the valor2 column. estaProcessado compares the original EMR empenho value with cancellations,
 * liquidations and payments from earlier exercises. All queries are scoped by the shared Global
 * órgão and exercicio, and the progress dialog is disposed at the end of exibirRelatorio.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.EddyConnection;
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

public class RptPagtoProcessa {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * cmd is the row query that getRelatorio reads by column position: 0 date, 1 empenho id, 2
     * subempenho number, 3 fornecedor, 4 conta, 5 documento, 7 id_regempenho and 12 empenho year.
     * Columns 8 to 11 are read when opcao is 1, and columns 9 and 10 when agrupado applies.
     */
    private String cmd = "", titulo = "", subtitulo = "", tipo = "", tipo_sub = "";
    private Boolean ver_tela = true;
    /**
     * Both dates are SQL date literals already formatted for the current SGBD, and getPago
     * concatenates them directly into its BETWEEN clause.
     */
    private String data1, data2;
    /**
     * opcao 0 selects the pagtoprocessa layouts and any other value selects pagtocateconomica, but
     * only the value 1 makes getRelatorio fill the despesa columns.
     */
    private int opcao;
    /**
     * agrupado picks the grouped layout only when opcao is 0, while getRelatorio reads recurso and
     * exercicio whenever opcao is not 1.
     */
    private boolean agrupado;

    public RptPagtoProcessa(Dialog dlg, Acesso a, Boolean visualizar, String sql, String t, String st, String tp,
            String data1, String data2, int opcao, boolean agrupado) {

        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        titulo = t;
        subtitulo = st;
        tipo = tp;
        this.opcao = opcao;
        this.agrupado = agrupado;

        // A null date defaults to the bounds of the exercicio. For exercicio 2014 this gives
        // "01/01/2014" and "31/12/2014", each converted by Util.parseSqlDate for the SGBD.
        if (data1 == null) {
            this.data1 = Util.parseSqlDate("01/01/" + Global.exercicio, Global.gAcesso.getSgbd());
        } else {
            this.data1 = data1;
        }

        if (data2 == null) {
            this.data2 = Util.parseSqlDate("31/12/" + Global.exercicio, Global.gAcesso.getSgbd());
        } else {
            this.data2 = data2;
        }

        // The dialog is shown and repainted at once through update, so its label is drawn before
        // the row queries start; exibirRelatorio disposes it later.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        // tipo de subempenho
        tipo_sub = "SER";

    }

    public void exibirRelatorio() {
        String orgao = null, cidade = null, secretaria = null, setor = null, estado = null;

        // pegando os dados do orgao e brasao
        List lista = this.getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked. If the órgão has no row, the getString call
            // throws and the catch leaves orgao, cidade, estado and brasao_bytes null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // An empty ImageIcon has no image, so the logo parameter is null when the órgão has no
        // brasao.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Produces a footer such as "user name - dd/mm/yyyy", taking the date from
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);

        // secretaria and setor are not assigned in this method, so these parameters are passed as
        // null.
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);

        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);

        JasperPrint impressao = null;

        // chamando o relatorio
        try {
            InputStream input;
            // opcao 0 with agrupado gives pagtoprocessaAgrupado, opcao 0 alone gives
            // pagtoprocessa, and any other opcao gives pagtocateconomica.
            if (opcao == 0) {
                if (agrupado) {
                    input = getClass().getResourceAsStream("/rpt/pagtoprocessaAgrupado.jasper");
                } else {
                    input = getClass().getResourceAsStream("/rpt/pagtoprocessa.jasper");
                }
            } else {
                input = getClass().getResourceAsStream("/rpt/pagtocateconomica.jasper");
            }

            // The data source reads each Tabela through its getters, so report field names must
            // match the bean property names.
            impressao = JasperFillManager.fillReport(input, parametros, ds);

            // The viewer is opened with exitOnClose false, so closing it does not end the
            // application. The print path hides the dialog first and prints without showing a
            // print dialog.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!",
                    "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // The dialog is disposed after both a successful fill and a caught failure.
        progress.dispose();
    }

    // Fornece a lista de objetos para a estrutura do rpt
    public List getRelatorio() {

        List lista = new ArrayList();
        Vector qry = acesso.getVector(cmd);
        // The progress is set to the row index i, so the maximum is size minus 1. With no rows the
        // maximum becomes -1 and the loop body never runs.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // data
            tab.setData(Util.parseSqlToBrDate(itm[0]));
            String tipo_emp;
            // empenho
            if (Util.extrairInteiro(itm[2]) > 0) {
                tab.setId_empenho(Util.formatar("0000", itm[1]) + "/" + Util.formatar("000", itm[2]));
                tipo_emp = tipo_sub;
            } else {
                tab.setId_empenho(Util.formatar("0000", itm[1]));
                tipo_emp = tipo;
            }
            // fornecedor
            tab.setFornecedor(Util.extrairStr(itm[3]));
            // conta
            tab.setConta(Util.extrairStr(itm[4]));
            // documento
            tab.setDocumento(Util.extrairStr(itm[5]));
            // ordem de pagamento
            tab.setOp(getOp(Util.extrairInteiro(itm[7])));

            // The despesa mask depends on Global.exercicio: before 2013 it is "#.#.##.##.##", and
            // from 2013 on an extra ".###" level is added.
            if (opcao == 1) {
                // pegando os dados da despesa
                if (Global.exercicio < 2013) {
                    tab.setDespesa(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[8])) + " - "
                            + Util.extrairStr(itm[9]));
                    tab.setDespesa_2(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[10])) + " - "
                            + Util.extrairStr(itm[11]));
                } else {
                    tab.setDespesa(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[8])) + " - "
                            + Util.extrairStr(itm[9]));
                    tab.setDespesa_2(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[10])) + " - "
                            + Util.extrairStr(itm[11]));
                }
            } else {
                // Grouped rows carry recurso from column 9 and exercicio from column 10. These
                // columns are read only outside opcao 1, where columns 8 to 11 hold despesa data
                // instead.
                if (agrupado) {
                    tab.setIdRecurso(Util.extrairStr(itm[9]));
                    tab.setExercicio(Util.extrairInteiro(itm[10]));
                }
            }
            // valor
            double vl_pago = this.getPago(Util.extrairInteiro(itm[7]));

            // The arguments are the empenho id from column 1, the empenho year from column 12 and
            // the subempenho number from column 2.
            boolean processado = estaProcessado(acesso.getEddyConexao(),
                    Util.extrairInteiro(itm[1]),
                    Util.extrairInteiro(itm[12]),
                    Util.extrairInteiro(itm[2]));
            // Only one of valor and valor2 is set for each row; the other keeps its default of
            // 0.0.
            if (processado) {
                tab.setValor(vl_pago);
            } else {
                tab.setValor2(vl_pago);
            }

            lista.add(tab);
        }

        return lista;
    }

    /**
     * Sums the payments of one registered empenho for the current órgão and exercicio within the
     * period. An aggregate without GROUP BY always returns a single row, so get(0) exists even
     * when nothing matches.
     */
    public double getPago(int id_regempenho) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE P.ID_REGEMPENHO = "
                + id_regempenho
                + " AND E.ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + " AND P.ID_EXERCICIO = "
                + Global.exercicio
                + " AND P.DATA BETWEEN "
                + data1
                + " AND "
                + data2;
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);

    }

    /**
     * Returns the ID_ORDEM of the first row returned, or "" when the empenho has no order item.
     * There is no ORDER BY, so with several items the choice among them is up to the database.
     */
    private String getOp(int id_regEmpenho) {
        String sql = "SELECT OI.ID_ORDEM\n"
                + "FROM CONTABIL_ORDEM_ITEM OI \n"
                + "WHERE  OI.ID_REGEMPENHO =" + id_regEmpenho;
        Vector v = acesso.getVector(sql);

        if (v.isEmpty()) {
            return "";
        } else {
            return Util.extrairStr(((Object[]) v.get(0))[0]);
        }
    }

    // metodo que verifica se está processado
    private boolean estaProcessado(EddyConnection transacao, int id_empenho, int ano, int numero) {
        // Decides whether a payment counts as processed. It first finds the original EMR empenho
        // by id and year, then nets its value against cancellations, liquidations and payments
        // made before the current exercicio.
        try {
            ResultSet qry;
            String sql = "SELECT E.DATA, E.ID_EMPENHO, e.VALOR\n"
                    + "FROM CONTABIL_EMPENHO E\n"
                    + "WHERE E.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id)
                    + "\n"
                    + "and e.ID_EMPENHO = "
                    + id_empenho
                    + " and e.ID_EXERCICIO = "
                    + ano
                    + "\n"
                    + "AND E.TIPO_DESPESA = 'EMR' ";
            // If no EMR empenho matches, the else branch logs the pair and returns false, so the
            // row's amount goes to valor2.
            qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                // recuperando o valor cancelado (empenho)
                double vl_cancelado = getCancelado(transacao, id_empenho, ano);
                // recuperando o valor cancelado empenho nao processado
                double vl_canceladoNP = getCanceladoNP(transacao, id_empenho, ano);
                // recuperando o valor processado
                double vl_processado = getProcessado(transacao, id_empenho, ano);
                // recuperando o valor pagamento
                double vl_pagamento = getPagamento(transacao, id_empenho, ano);

                // resto a pagar
                double vl_resto = qry.getDouble("VALOR")
                        - (vl_cancelado + vl_canceladoNP + vl_pagamento);
                // The statement is closed only after VALOR has been read, because closing it also
                // closes qry.
                qry.getStatement().close();

                // O valor processado= liquidação- cancelado -pagamento
                double vl_naoprocessado = 0;

                // Example: VALOR 1000, cancelado 100, canceladoNP 50, processado 600 and pagamento
                // 200. This gives resto 1000 - 350 = 650, processado 600 - 300 = 300, and
                // naoprocessado 650 - 300 = 350.
                vl_processado = vl_processado - (vl_cancelado + vl_pagamento);
                // Verificando se há resto a pagar
                if (vl_resto != 0) {
                    // When resto is exactly 0, naoprocessado stays 0. The decision below then
                    // rests only on whether processado is positive.
                    vl_naoprocessado = vl_resto - vl_processado;

                }

                // When both parts are positive, as in the 300/350 example, the answer depends on
                // whether the matching SER subempenho was liquidated in an earlier year.
                if (vl_processado > 0 && vl_naoprocessado > 0) {
                    sql = "SELECT count(*)\n"
                            + "from CONTABIL_LIQUIDACAO l\n"
                            + "inner join CONTABIL_EMPENHO E ON e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                            + "WHERE E.ID_ORGAO = "
                            + Util.quotarStr(Global.Orgao.id)
                            + "\n"
                            + "and e.ID_EMPENHO = "
                            + id_empenho
                            + " and e.ID_EXERCICIO = "
                            + ano
                            + "\n"
                            + "AND e.NUMERO = "
                            + numero
                            + "\n"
                            + "AND e.TIPO_DESPESA = 'SER' and extract(year from l.DATA) < "
                            + Global.exercicio;
                    // The count is limited to the SER subempenho with this numero, the same
                    // empenho id and year, and a liquidation dated before Global.exercicio.
                    qry = transacao.createEddyStatement().executeQuery(sql);
                    qry.next();
                    boolean liquidado = qry.getInt(1) > 0;
                    qry.getStatement().close();
                    if (liquidado) {
                        // subempenho liquidado em exercício anterior é considerado processado
                        return true;
                    } else {
                        return false;
                    }
                } else if (vl_processado > 0 && vl_naoprocessado == 0) {
                    // Example: VALOR 1000, canceladoNP 0, processado 1000, cancelado 100 and
                    // pagamento 200. Then resto 700 equals processado 700, so naoprocessado is 0
                    // and the row counts as processed.
                    return true;
                } else {
                    // This covers a processado of zero or less, and a negative naoprocessado.
                    return false;
                }

            } else {
                qry.getStatement().close();
                System.out.println("Problema no empenhho: " + id_empenho + " exercicio: " + ano);
                return false;
            }
        } catch (Exception e) {
            // Checked SQL exceptions are rethrown unchecked, so they propagate through
            // getRelatorio to its caller.
            throw new RuntimeException(e);
        }

    }

    /**
     * Sums liquidations of the EMR, SER and SRA records that share this empenho id and year, dated
     * before the current exercicio. The branch is chosen by the empenho year ano, not by
     * Global.exercicio; before 2013 one plan account is excluded.
     */
    private double getProcessado(EddyConnection transacao, int id_empenho, int ano) {
        double total = 0;
        String sql;
        if (ano < 2013) {
            sql = "SELECT SUM(L.VALOR) \n"
                    + "FROM CONTABIL_LIQUIDACAO L \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n"
                    + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = l.ID_APLICACAO\n"
                    + "WHERE E.ID_EMPENHO = "
                    + id_empenho
                    + " AND E.ID_EXERCICIO = "
                    + ano
                    + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                    + "\n"
                    + "and p.ID_PLANO <> '212160203'"
                    + "\n"
                    + "AND E.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id)
                    + "\n"
                    + "AND EXTRACT(YEAR FROM L.DATA) < "
                    + Global.exercicio;
        } else {
            sql = "SELECT SUM(L.VALOR) \n"
                    + "FROM CONTABIL_LIQUIDACAO L \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n"
                    + "WHERE E.ID_EMPENHO = "
                    + id_empenho
                    + " AND E.ID_EXERCICIO = "
                    + ano
                    + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                    + "\n"
                    + "AND E.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id)
                    + "\n"
                    + "AND EXTRACT(YEAR FROM L.DATA) < "
                    + Global.exercicio;

        }

        ResultSet qry;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            // getDouble returns 0 for the SQL NULL that SUM gives over no rows, so an empenho
            // without liquidations yields 0.
            total = qry.getDouble(1);
            qry.getStatement().close();
            return total;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Sums variations of fichas 8 and 53, or of events on plan account '632910100', for this
     * empenho and year from exercicios before the current one. The sign is flipped so the caller
     * gets the negated sum.
     */
    private double getCancelado(EddyConnection transacao, int id_empenho, int ano) {
        double total = 0;
        String sql = "SELECT SUM(V.VALOR) * -1 \n"
                + "FROM CONTABIL_VARIACAO V\n"
                + "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                + "WHERE (V.ID_FICHA IN (8, 53) or p.ID_PLANO IN ( '632910100') ) AND V.ID_EMPENHO = "
                + id_empenho
                + "\n"
                + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND V.ID_EXERCICIO < " + Global.exercicio + " AND V.ANO = " + ano;
        ResultSet qry;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            total = qry.getDouble(1);
            qry.getStatement().close();
            return total;
        } catch (Exception e) {

            throw new RuntimeException(e);
        }

    }

    /**
     * Works like getCancelado but selects fichas 50 and 54 or plan account '631990000'. A missing
     * sum again reads as 0.
     */
    private double getCanceladoNP(EddyConnection transacao, int id_empenho, int ano) {
        double total = 0;
        String sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V\n"
                + "\n"
                + "inner join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                + "WHERE (v.ID_FICHA IN (50, 54)  or p.ID_PLANO IN ( '631990000')) AND v.ID_EMPENHO = "
                + id_empenho
                + "\n"
                + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND V.ID_EXERCICIO < " + Global.exercicio + " AND V.ANO = " + ano;
        ResultSet qry;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            total = qry.getDouble(1);
            qry.getStatement().close();
            return total;
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    /**
     * Sums payments registered in exercicios before the current one, across the EMR, SER and SRA
     * records of this empenho id and year. Unlike getPago, it has no date range.
     */
    private double getPagamento(EddyConnection transacao, int id_empenho, int ano) {
        double total = 0;
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E "
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                + "WHERE E.ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + "\n"
                + "AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\n"
                + "AND P.ID_EXERCICIO < "
                + Global.exercicio
                + "\n"
                + "AND E.ID_EMPENHO = "
                + id_empenho
                + " AND E.ID_EXERCICIO = "
                + ano;

        ResultSet qry;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            total = qry.getDouble(1);
            qry.getStatement().close();
            return total;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A bean holding one report row, created by getRelatorio for each query row. Jasper reads it
     * by property name, and as a non-static inner class each instance refers to its
     * RptPagtoProcessa.
     */
    public class Tabela {

        private String data;
        private String id_empenho;
        private String fornecedor;
        private String conta;
        private String documento;
        private String numero;
        /**
         * valor holds the amount paid in the period when estaProcessado returns true, and valor2
         * holds it otherwise.
         */
        private double valor;
        private double valor2;
        private String op;
        private String despesa;
        private String despesa_2;
        /* campos usados no layout agrupado */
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

        public String getDespesa_2() {
            return despesa_2;
        }

        public void setDespesa_2(String despesa_2) {
            this.despesa_2 = despesa_2;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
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

        public String getDocumento() {
            return documento;
        }

        public void setDocumento(String documento) {
            this.documento = documento;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getId_empenho() {
            return id_empenho;
        }

        public void setId_empenho(String id_empenho) {
            this.id_empenho = id_empenho;
        }

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public double getValor2() {
            return valor2;
        }

        public void setValor2(double valor2) {
            this.valor2 = valor2;
        }

    }
}
