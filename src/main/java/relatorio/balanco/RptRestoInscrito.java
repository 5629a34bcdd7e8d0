/*
 * Lists 'EMR' rows of CONTABIL_EMPENHO for the current organ from the current and earlier
 * exercises, works out each one's open balance, splits it into two parts, and fills one of two
 * Jasper templates chosen by sintetico. The constructor opens a progress dialog. exibirRelatorio
 * calls getRelatorio, which runs the main query and four private lookups per row: liquidations,
 * two variation sums and payments. It then adds the organ header as parameters. Rows whose balance
 * comes to zero at cent precision are left out.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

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

public class RptRestoInscrito {

    private Acesso acesso;
    private DlgProgresso progress;
    private Boolean ver_tela = true;
    /**
     * true picks restoinscritoSintetico.jasper, false restoinscrito.jasper; both get the same rows
     * and parameters.
     */
    private Boolean sintetico;

    public RptRestoInscrito(Acesso acesso, Boolean visualizar, Boolean sintetico) {
        this.acesso = acesso;
        ver_tela = visualizar;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        // Unboxed inside exibirRelatorio's try, so a null here ends in the error dialog.
        this.sintetico = sintetico;
    }

    public void exibirRelatorio() {

        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;

        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // A missing organ row or read error is only logged; the header fields stay null and
            // filling continues.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        // Always set; without a crest the empty ImageIcon yields a null image.
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        JasperPrint impressao = null;
        try {
            InputStream input;
            if (this.sintetico) {
                input = getClass().getResourceAsStream("/rpt/restoinscritoSintetico.jasper");
            } else {
                input = getClass().getResourceAsStream("/rpt/restoinscrito.jasper");
            }
            try {
                // Close failures are swallowed so they cannot replace an exception thrown by
                // filling.
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ex) {
                    }
                }
            }
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // false prints to the default printer with no print dialog; the progress dialog is
                // hidden first.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        progress.dispose();
    }

    /**
     * Inner joins require a ficha in the same organ and exercise, its subfunction and that
     * subfunction's parent function, so rows missing any of these are dropped. Despesa, fornecedor
     * and recurso are left joins, so their columns may be null. Rows arrive ordered by exercise,
     * aplicação, function, subfunction and number.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "SELECT E.DATA, E.ID_EMPENHO, E.ID_FICHA, F.NOME, D.ID_DESPESA, R.ID_RECURSO, R.NOME, FH.ID_UNIDADE, "
                + "E.VALOR, E.ID_EXERCICIO, FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME"
                + "\nFROM CONTABIL_EMPENHO E"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nINNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE"
                + "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nLEFT JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
                + "\nLEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"
                + "\nWHERE E.TIPO_DESPESA = 'EMR' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND E.ID_EXERCICIO <= " + Global.exercicio + ""
                + "\nORDER BY E.ID_EXERCICIO, FH.ID_APLICACAO, FU.ID_FUNCAO, SF.ID_FUNCAO, E.ID_EMPENHO";

        Vector qry = acesso.getVector(sql);
        // Counts every fetched row, including rows later filtered out; an empty result sets -1 and
        // skips the loop.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            tab.setData(Util.parseSqlToBrDate(itm[0]));
            tab.setExercicio("EXERCÍCIO: " + Util.extrairStr(itm[9]));
            tab.setId_empenho(Util.extrairInteiro(itm[1]));
            tab.setFornecedor(Util.extrairStr(itm[3]));
            tab.setDespesa(Util.extrairStr(itm[4]));
            tab.setId_recurso(Util.extrairStr(itm[5]) + " " + Util.extrairStr(itm[6]));
            tab.setFuncao(Util.extrairStr(itm[10]) + " " + Util.extrairStr(itm[11]));
            tab.setSubfuncao(Util.extrairStr(itm[12]) + " " + Util.extrairStr(itm[13]));
            tab.setId_unidade(Util.mascarar("##.##.##", Util.extrairStr(itm[7])));
            // Every lookup keys on the row's number (column 1) and its own exercise (column 9);
            // Global.exercicio only bounds which movements count.
            double vl_cancelado = this.getCancelado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            double vl_canceladoNP = this.getCanceladoNP(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            double vl_processado = this.getProcessado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            double vl_pagamento = this.getPagamento(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]));
            // Worked example: VALOR 1000, liquidated 600, getCancelado 50, getCanceladoNP 100,
            // paid 400. Then resto = 1000 - 550 = 450, processado = 600 - 450 = 150, naoprocessado
            // = 450 - 150 = 300, and 300 + 150 = 450.
            double vl_resto = Util.extrairDouble(itm[8]) - (vl_cancelado + vl_canceladoNP + vl_pagamento);
            double vl_naoprocessado = 0;
            vl_processado = vl_processado - (vl_cancelado + vl_pagamento);
            // When resto is exactly zero, naoprocessado stays 0 instead of becoming -processado,
            // so valor1 + valor2 may then differ from valor3.
            if (vl_resto != 0) {
                vl_naoprocessado = vl_resto - vl_processado;
            }
            tab.setValor1(vl_naoprocessado);
            tab.setValor2(vl_processado);
            tab.setValor3(vl_resto);

            // Adding 0.005 before Util.truncarValor to two decimals rounds to the cent. A balance
            // of 0.004 gives 0.009, cut to 0.00, and is skipped; 0.006 gives 0.011, cut to 0.01,
            // and is kept. Stored values keep full precision.
            if (Util.truncarValor(vl_resto + 0.005, 2) != 0) {
                lista.add(tab);
            }
        }

        return lista;
    }

    /**
     * Sums liquidations of the empenho with this number and year, among types 'EMR', 'SER' and
     * 'SRA' in the current organ, counting only those dated in a year up to Global.exercicio.
     */
    private double getProcessado(int id_empenho, int ano) {
        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LIQUIDACAO L "
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "\nWHERE E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio;
        Vector v = acesso.getVector(sql);
        // An aggregate without GROUP BY always yields one row, so get(0) exists; when nothing
        // matches its value is null and goes to Util.extrairDouble unchanged. The other lookups
        // rely on the same rule.
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sums variations for this empenho and year, up to the current exercise, picked by ficha 8 or
     * 53; from 2013 also by the event's plan account 632910100. Left joins keep variations with no
     * event, so the ficha test still reaches them. The sum is negated, and getRelatorio subtracts
     * the result as returned.
     */
    private double getCancelado(int id_empenho, int ano) {
        String whereSql2;
        if (Global.exercicio < 2013) {
            whereSql2 = "V.ID_FICHA IN (8, 53)";
        } else {
            whereSql2 = "(p.ID_PLANO IN ('632910100') or V.ID_FICHA IN (8, 53))";
        }
        String sql = "SELECT SUM(V.VALOR) * -1 "
                + "\nFROM CONTABIL_VARIACAO V"
                + "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO "
                + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"
                + "\nWHERE " + whereSql2
                + " AND V.ID_EMPENHO = " + id_empenho
                + "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND V.ID_EXERCICIO <= " + Global.exercicio
                + " AND V.ANO = " + ano;
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Same shape as getCancelado with fichas 50 and 54 and plan account 631990000; its result
     * reduces resto but not processado.
     */
    private double getCanceladoNP(int id_empenho, int ano) {
        String whereSql1;
        if (Global.exercicio < 2013) {
            whereSql1 = "V.ID_FICHA IN (50, 54)";
        } else {
            whereSql1 = "(p.ID_PLANO IN ( '631990000') or V.ID_FICHA IN (50, 54))";
        }
        String sql = "SELECT SUM(V.VALOR) * -1 "
                + "\nFROM CONTABIL_VARIACAO V"
                + "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO "
                + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"
                + "\nWHERE " + whereSql1
                + "  AND V.ID_EMPENHO = " + id_empenho
                + "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND V.ID_EXERCICIO <= " + Global.exercicio
                + " AND V.ANO = " + ano;
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sums payments of the empenho among 'EMR', 'SER' and 'SRA' in the current organ; here the
     * bound is the payment's ID_EXERCICIO, not a date year as in getProcessado.
     */
    private double getPagamento(int id_empenho, int ano) {
        String sql = "SELECT SUM(P.VALOR) "
                + "FROM CONTABIL_EMPENHO E "
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\nAND P.ID_EXERCICIO <= " + Global.exercicio
                + "\nAND E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Bean read by the template: valor1 is the non-processed part, valor2 the processed part and
     * valor3 the open balance; exercicio already carries its label prefix.
     */
    public class Tabela {

        private String data;
        private int id_empenho;
        private String exercicio;
        private String fornecedor;
        private String despesa;
        private String id_recurso;
        private String id_unidade;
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
            return funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

        public String getSubfuncao() {
            return subfuncao;
        }

        public void setSubfuncao(String subfuncao) {
            this.subfuncao = subfuncao;
        }
    }
}
