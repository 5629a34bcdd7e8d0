/*
 * Builds a fixed-width text export of empenho liquidations due within a period and writes it into
 * a Swing text area. The constructor captures the connection, the two period dates and the
 * semester. montaAnexo01 reads the organ name and runs one query over the period. It then appends
 * a header record, a type-2 record each time the resource changes, and a type-3 record for every
 * row with a positive liquidated value. Organ and exercise come from Global, so that state must be
 * set before the call, and a progress dialog tracks the row loop until it ends.
 */
package txt.cronologico;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Holds the connection and period for one export; each call to montaAnexo01 clears the text area
 * first, so repeated calls rebuild the output rather than adding to it.
 */
public class cronologico {

    private String data1;
    private String data2;
    private Acesso acesso;
    private int semestre;
    private List lista1 = new ArrayList();
    private List lista2 = new ArrayList();
    private List resum1 = new ArrayList();
    private List resum2 = new ArrayList();
    private DlgProgresso progress;

    /**
     * data1 and data2 bound both the liquidation due dates and the summed payments, and are
     * converted with the dialect of Global.gAcesso although the queries run on the given acesso;
     * semestre goes unchanged into every type-2 record.
     */
    public cronologico(Acesso acesso, String data1, String data2, int semestre) {

        this.data1 = data1;
        this.data2 = data2;
        this.semestre = semestre;
        this.acesso = acesso;

    }

    /**
     * Appends lines in query order, and rows are sorted by resource and then due date, so all rows
     * of one resource follow their single type-2 record. Type-3 records join 16 fields whose given
     * widths add up to 254 characters.
     */
    public void montaAnexo01(JTextArea txtArq) {

        txtArq.setText("");
        String nome_orgao = "";
        String sql = "select NOME from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector qry = acesso.getMatrizPura(sql);
        // Takes the first column of the first row; if the organ id has no row, get(0) throws
        // before anything is written.
        nome_orgao = Util.extrairStr(((Object[]) qry.get(0))[0]);

        // The join on liquidacao gives one row per liquidation due in the period. An empenho with
        // two such liquidations appears twice, each row carrying only its own liquidation value. Rows
        // qualify by modality 3 or 4, or by an original empenho (numero 0) worth more than 80000.
        sql = "select e.id_empenho, e.numero,\n"
                + "e.tipo_despesa, l.vencimento, d.id_despesa, r.id_recurso, r.nome as recurso,\n"
                + "e.id_modalidade, fh.id_aplicacao,\n"
                + "(select ee.id_processo from contabil_empenho ee where tipo_despesa = 'EMO' and ee.numero = 0 and ee.id_empenho = e.id_empenho and ee.id_orgao = e.id_orgao and ee.id_exercicio = e.id_exercicio) as id_processo,\n"
                + "f.nome as fornecedor, f.cpf_cnpj, e.data,"
                + "\nl.valor as vl_liquida,"
                + "\n(select max(p.data) from contabil_pagamento p where p.id_regempenho = e.id_regempenho and p.anulacao = 'N') as dt_pagto,"
                + "\n(select sum(p.valor) from contabil_pagamento p where p.id_regempenho = e.id_regempenho and p.data between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + ") as vl_pagto, substring(r.id_recurso from 1 for 2),"
                + "\n(select ee.valor from contabil_empenho ee where ee.tipo_despesa = 'EMO' and ee.numero = 0 and ee.id_empenho = e.id_empenho and ee.id_orgao = e.id_orgao and ee.id_exercicio = e.id_exercicio) as vl_empenhado, substring(fh.id_recurso from 1 for 1)"
                + "\nfrom contabil_empenho e"
                + "\ninner join contabil_liquidacao l on l.id_regempenho = e.id_regempenho"
                + "\ninner join contabil_despesa d on d.id_regdespesa = e.id_subelemento"
                + "\ninner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao"
                + "\ninner join contabil_ficha_despesa fh on fh.id_ficha = e.id_ficha and fh.id_orgao = e.id_orgao and fh.id_exercicio = e.id_exercicio"
                + "\ninner join contabil_recurso r on r.id_recurso = fh.id_aplicacao"
                + "\nwhere l.anulacao = 'N' and e.tipo_despesa in ('EMO', 'SEO', 'EMR', 'SER')"
                + "\nand (e.id_modalidade in (3,4) "
                + "\nor ((select ee.valor from contabil_empenho ee where ee.tipo_despesa = 'EMO' and ee.numero = 0 and ee.id_empenho = e.id_empenho and ee.id_orgao = e.id_orgao and ee.id_exercicio = e.id_exercicio) > 80000))"
                + "\nand e.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and e.id_exercicio = " + Global.exercicio
                + "\nand substring(d.id_despesa from 1 for 2) in ('33', '44', '45')"
                + "\nand substring(d.id_despesa from 5 for 2) <> '47'"
                + "\nand l.vencimento between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                + "\norder by fh.id_aplicacao, l.vencimento";
        System.out.println(sql);
        qry = acesso.getMatrizPura(sql);


        tabela tab = null;
        String recurso_atual = "";
        String recurso_prox = "";
        String despesa_atual = "";
        String despesa_prox = "";
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Aguarde exportando dados...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        // update paints the dialog at once, as the loop below runs on the calling thread; the
        // maximum is the row count, so setProgress(i) advances one step per row.
        progress.setMaxProgress(qry.size());
        // Header record, written once before any data rows, with the organ name aligned to 60
        // characters.
        txtArq.append("10032400000" + Util.Texto.alinharEsquerda(nome_orgao, 60) + "\n");

        Object item[] = null;
        Object item_prox[] = null;
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            // From the second row on, recurso_atual holds the previous row's resource; on the
            // first row it stays empty, so the first row always opens a resource group.
            if (i > 0) {
                recurso_atual = Util.extrairStr(item[5]);
                despesa_atual = Util.extrairStr(item[4]).substring(0, 1);
            }

            // Columns follow the select list: 0 empenho id, 1 numero, 3 due date, 4 expense code,
            // 5 resource id, 6 resource name, 7 modality, 9 process, 10 supplier, 11 document, 12
            // empenho date, 13 liquidated value, 14 last payment date.
            item = (Object[]) qry.get(i);

            //vinculado / não vinculado
            String vinculo = "";
            recurso_prox = Util.extrairStr(item[5]);
            despesa_prox = Util.extrairStr(item[4]).substring(0, 1);


            // Resources starting with 01110 or 01500 get a NÃO VINCULADO record naming only the
            // expense category, so expense code 33903900 gives "3000". The substring needs a
            // resource id of at least five characters.
            if (!recurso_atual.equals(recurso_prox) && ((Util.extrairStr(item[5]).substring(0, 5).equals("01110"))
                    || (Util.extrairStr(item[5]).substring(0, 5).equals("01500")))) {

                vinculo = "NÃO VINCULADO" + Util.Texto.alinharEsquerda(Util.extrairStr(item[4]).substring(0, 1) + "000", 29);
                txtArq.append("2" + semestre + Global.exercicio + vinculo + "\n");

            } else if (!recurso_atual.equals(recurso_prox)) {
                // Other resources print VINCULADO with id and name joined by a dash; both labels
                // are 13 characters, so the following field starts at the same column.
                vinculo = "VINCULADO    " + Util.Texto.alinharEsquerda("" + Util.extrairStr(item[5]) + "-" + Util.extrairStr(item[6]), 29);
                txtArq.append("2" + semestre + Global.exercicio + vinculo + "\n");
            }

            String licitacao = "LICITACAO";
            // Modalities 5 and 6 print DESPESA. Since the query admits only modalities 3 and 4 or
            // originals over 80000, a 5 or 6 reaches here only through the value condition.
            if (Util.extrairInteiro(item[7]) == 5 || Util.extrairInteiro(item[7]) == 6) {
                licitacao = "DESPESA";
            }

            String unica = "       ";
            String sub_empenho = "         ";
            //numero extrairinteiro item 1
            if (Util.extrairInteiro(item[1]) == 0) {
                unica = "1      ";
            } else {
                sub_empenho = Util.formatar("0000", Util.extrairInteiro(item[0])) + "/" + Util.formatar("000", Util.extrairInteiro(item[1]));
            }

            String houve_pagto = "   ";
            // item[14] is the date of the last non-annulled payment. Empty means no such payment, so the
            // flag reads NÃO and the date stays blank.
            if (Util.extrairStr(item[14]).equals("")) {
                houve_pagto = "NÃO";
            } else {
                houve_pagto = "SIM";
            }

            // Without a payment the date stays a single space, which passes through the same
            // 10-wide alignment as a real date.
            String dt_pagto = " ";
            if (!Util.extrairStr(item[14]).equals("")) {
                dt_pagto = Util.parseSqlToBrDate(Util.extrairStr(item[14]));
            }

            String dt_vento = " ";
            if (!Util.extrairStr(item[3]).equals("")) {
                dt_vento = Util.parseSqlToBrDate(Util.extrairStr(item[3]));
            }
            // Falls back to 0 when this empenho has no original EMO row with numero 0, since the
            // subquery then returns nothing.
            String id_processo = "0";
            if (!Util.extrairStr(item[9]).equals("")) {
                id_processo = Util.extrairStr(item[9]);
            }
            // Only rows with a liquidated amount in the period are written. The amount printed is
            // that liquidated value, not the empenho value.
            if (Util.extrairDouble(item[13]) > 0) {
                //cgc credor + tipo pessoa
                //numero do empenho
                //data do empenho
                //valor do empenho
                //data de vencimento
                //data de pagamento
                //houve pagamento
                //procedimento licitatório
                //unica
                txtArq.append("3" + Util.Texto.alinharEsquerda(licitacao, 9)
                        + Util.Texto.alinharEsquerda(id_processo, 30)
                        + Util.Texto.alinharEsquerda(Util.extrairStr(item[10]), 60)
                        + Util.Texto.alinharEsquerda(Util.extrairStr(item[11]), 14) + "OUTROS      "
                        + Util.formatar("0000000000", Util.extrairInteiro(item[0]))
                        + Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(Util.extrairStr(item[12])), 10)
                        + Util.Texto.alinharDireita(Util.formatarDecimal("##0.00", Util.extrairDouble(item[13])), 14)
                        + Util.Texto.alinharEsquerda(dt_vento, 10)
                        + Util.Texto.alinharEsquerda(dt_pagto, 10)
                        + houve_pagto
                        + Util.Texto.alinharEsquerda(sub_empenho, 9)
                        + unica
                        + Util.Texto.alinharEsquerda(" ", 30)
                        + Util.Texto.alinharEsquerda("NAO", 25) + "\n");
            }

        }

        // Reached after every row has been appended; the text area holds the whole export.
        progress.dispose();


    }

    /**
     * Plain holder of two text columns and four numeric columns, each read and written only
     * through its getter and setter.
     */
    public class tabela {

        private String col1;
        private double col2;
        private double col3;
        private String col4;
        private double col5;
        private double col6;

        public String getCol1() {
            return col1;
        }

        public void setCol1(String col1) {
            this.col1 = col1;

        }

        public double getCol2() {
            return col2;
        }

        public void setCol2(double col2) {
            this.col2 = col2;
        }

        public double getCol3() {
            return col3;
        }

        public void setCol3(double col3) {
            this.col3 = col3;
        }

        public String getCol4() {
            return col4;
        }

        public void setCol4(String col4) {
            this.col4 = col4;
        }

        public double getCol5() {
            return col5;
        }

        public void setCol5(double col5) {
            this.col5 = col5;
        }

        public double getCol6() {
            return col6;
        }

        public void setCol6(double col6) {
            this.col6 = col6;
        }
    }
}
