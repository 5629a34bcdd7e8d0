/*
 * Specializes the budget payment shortcuts for restos a pagar. It passes its own title and type
 * lists to the parent, points the cancellation link at the restos cancellation panel, and adds a
 * link for a processed/unprocessed report. That report is an inline DlgFiltroRelatorio subclass:
 * on print it checks the period, builds a grouped SQL query for the órgão and exercício in Global,
 * and hands the query, dates and options to RptPagtoProcessa.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Util;

import contabil.DlgFiltroRelatorio;
import contabil.Global;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import relatorio.tesouraria.RptPagtoProcessa;

/**
 * Atalhos ao lado da lista de pagamentos de restos a pagar: anulações, listagens de restos e os
 * pagamentos de restos processados e não processados.
 */
public class PagtoRestoMnu extends PagtoOrcamentarioMnu {

    public PagtoRestoMnu(Acesso acesso, PagtoResto pagto) {
        super(acesso, "PAGAMENTOS DE RESTOS A PAGAR", "'EMR', 'SER'", "'ERA', 'SRA'");
        // Added after the parent constructor has run initComponents, so this link appears fourth.
        link("Pagamentos Processados e Não Processados", "listagem_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgFiltroRelatorio(null, PagtoRestoMnu.this.acesso, "Pagamentos de Restos Processados e Não Processados") {
                    // Field initializers run in textual order before the instance initializer that
                    // calls montar(). The date fields and checkboxes therefore exist when the form
                    // is laid out.
                    final JTextField d1 = data("Data inicial:", primeiroDia()), d2 = data("Data final:", ultimoDia());
                    final JCheckBox categoria = opcao("Por categoria econômica (despesa da ficha)"), recurso = opcao("Agrupar por recurso");
                    { montar(); }

                    /** Os pagamentos de restos do período, somados por empenho ou sub-empenho. */
                    protected void imprimir(boolean ver) {
                        // An invalid period ends the print here and no query is built.
                        if (!periodoValido(d1, d2)) {
                            return;
                        }
                        // Both dates become SQL literals for the database dialect given by
                        // acesso.getSgbd(). The same strings feed the BETWEEN clause and the
                        // report.
                        String data1 = Util.parseSqlDate(d1.getText(), acesso.getSgbd()), data2 = Util.parseSqlDate(d2.getText(), acesso.getSgbd());
                        // One row per empenho registro, summing its payments in the period.
                        // Columns 9–12 depend on categoria: with it, they hold the ficha's despesa
                        // id and name, then the subelemento's; without it, they hold the
                        // subelemento id, FH.ID_APLICACAO, the exercise and the subelemento name.
                        // GROUP BY lists the non-aggregated columns of both variants, so either
                        // select groups correctly. Ordering follows the same choice: categoria
                        // sorts by 9 and then date, recurso alone by 10 (the aplicação) and then
                        // date, otherwise by date and empenho. Categoria wins when both boxes are
                        // ticked.
                        String sql = "SELECT MAX(P.DATA), E.ID_EMPENHO, E.NUMERO, F.NOME, MAX(C.NOME), MAX(P.DOCUMENTO), SUM(P.VALOR), E.ID_REGEMPENHO,\n"
                                + (categoria.isSelected() ? "DF.ID_DESPESA, DF.NOME, D.ID_DESPESA, D.NOME" : "D.ID_DESPESA, FH.ID_APLICACAO, E.ID_EXERCICIO, D.NOME")
                                + ", E.ID_EXERCICIO\nFROM CONTABIL_PAGAMENTO P\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                                + "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO\n"
                                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                                + "LEFT JOIN CONTABIL_DESPESA DF ON DF.ID_REGDESPESA = FH.ID_REGDESPESA\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                                + "WHERE E.TIPO_DESPESA IN ('EMR', 'SER') AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
                                + " AND P.DATA BETWEEN " + data1 + " AND " + data2 + "\nGROUP BY E.ID_EMPENHO, E.NUMERO, F.NOME, E.ID_REGEMPENHO, DF.ID_DESPESA, DF.NOME,"
                                + " D.ID_DESPESA, D.NOME, FH.ID_APLICACAO, E.ID_EXERCICIO\nORDER BY " + (categoria.isSelected() ? "9, 1" : recurso.isSelected() ? "10, 1" : "1, 2");
                        // Categoria travels as 1 or 0 and recurso as a boolean. The type list
                        // repeats the one in the WHERE clause.
                        new RptPagtoProcessa(this, acesso, ver, sql, "PAGAMENTOS DE RESTOS A PAGAR PROCESSADOS E NÃO PROCESSADOS",
                                "PERÍODO: " + d1.getText() + " A " + d2.getText(), "'EMR', 'SER'", data1, data2, categoria.isSelected() ? 1 : 0,
                                recurso.isSelected()).exibirRelatorio();
                    }
                }.setVisible(true);
            }
        });
    }

    @Override
    protected void abrirAnulacao() {
        // Opens the restos cancellation panel in place of the budget one.
        Global.principal.exibirPanel(new PagtoRestoAnula(acesso, Global.principal.callback), "Anulação de Pagamento de Restos a Pagar");
    }
}
