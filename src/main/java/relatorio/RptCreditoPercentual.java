/*
 * Builds, for a given month, one Tabela per decree with its credit amounts split into six slots,
 * plus the revenue-based parameters. getRelatorio runs the grouped query once and caches the list.
 * getParametros reuses that list to total the supplementary slots and caches its map too, so both
 * reflect the database as of their first call.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Créditos adicionais abertos até o mês, por decreto: suplementares (valor1 a valor3) e especiais
 * (valor4 a valor6) por origem do recurso (ID_TIPOCRED 1 anulação de dotação, 2 excesso de
 * arrecadação, 3 superávit financeiro), e o percentual dos suplementares sobre a receita prevista.
 */
public class RptCreditoPercentual {

    private Acesso acesso;
    private int mes;
    private String orgao;
    /**
     * Null until getRelatorio first runs; after that the same list is returned on every call.
     */
    private List lista;
    private Map parametros;

    /** orgao: ID_ORGAO já entre aspas (ou lista deles, separados por vírgula); só os dados são montados. */
    public RptCreditoPercentual(Acesso acesso, boolean visualizar, int mes, String orgao) {
        this.acesso = acesso;
        this.mes = mes;
        this.orgao = orgao;
    }

    /** "receita" (prevista) e "percentual" (suplementado sobre a prevista), formatados. */
    public Map getParametros() {
        // Built once. The first call totals valor1 to valor3 of every row and reads the budgeted
        // revenue of the same organs and exercicio.
        if (parametros == null) {
            double suplementar = 0;
            for (Object o : getRelatorio()) {
                Tabela t = (Tabela) o;
                suplementar += t.getValor1() + t.getValor2() + t.getValor3();
            }
            EddyDataSource.Query qry = acesso.newQuery("SELECT SUM(VL_ORCADA) FROM CONTABIL_FICHA_RECEITA WHERE ID_EXERCICIO = "
                    + Global.exercicio + " AND ID_ORGAO IN (" + orgao + ")");
            double receita = qry.next() ? qry.getDouble(1) : 0;
            parametros = new HashMap();
            parametros.put("receita", Util.parseSqlToBrFloat(receita));
            // A zero revenue gives 0 instead of dividing by zero. For example, 50000.00
            // supplemented over 1000000.00 of revenue gives 5 (percent). Both values are stored as
            // formatted text, not as numbers.
            parametros.put("percentual", Util.parseSqlToBrFloat(receita == 0 ? 0 : suplementar * 100 / receita));
        }
        return parametros;
    }

    /** Uma linha por decreto com créditos abertos até o mês. */
    public List getRelatorio() {
        if (lista != null) {
            return lista;
        }
        lista = new ArrayList();
        // Only positive VALOR entries dated in months 1 to mes count. Grouping yields one row per
        // decree, credit kind and source, and ORDER BY ID_DECRETO keeps each decree's rows
        // together for the loop below.
        String sql = "SELECT C.ID_DECRETO, MAX(D.OBSERVACAO), C.CREDITO_ADICIONAL, C.ID_TIPOCRED, SUM(C.VALOR)\n"
                + "FROM CONTABIL_CREDITO C\n"
                + "LEFT JOIN CONTABIL_DECRETO D ON D.ID_DECRETO = C.ID_DECRETO AND D.ID_ORGAO = C.ID_ORGAO AND D.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + " AND D.ID_TIPOCRED = C.ID_TIPOCRED AND D.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL AND D.ID_LEI = C.ID_LEI\n"
                + "WHERE C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_ORGAO IN (" + orgao + ")\n"
                + "AND C.VALOR > 0 AND EXTRACT(MONTH FROM C.DATA) <= " + mes + "\n"
                + "GROUP BY C.ID_DECRETO, C.CREDITO_ADICIONAL, C.ID_TIPOCRED\n"
                + "ORDER BY C.ID_DECRETO";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        Tabela tab = null;
        while (qry.next()) {
            // A new Tabela starts whenever the decree differs from the previous row's, which
            // depends on the ordering above. The observation comes from the first row of each
            // decree.
            if (tab == null || !tab.getDecreto().equals(qry.getString(1))) {
                tab = new Tabela();
                tab.decreto = qry.getString(1);
                tab.observacao = Util.extrairStr(qry.getString(2));
                lista.add(tab);
            }
            int adicional = qry.getInt(3), tipo = qry.getInt(4);
            // Rows outside kinds 1–2 or sources 1–3 still open or continue their decree's Tabela
            // but add nothing to it. The slot is (kind - 1) * 3 + source - 1; for example, kind 2
            // with source 2 gives slot 4, which getValor5 reads.
            if ((adicional == 1 || adicional == 2) && tipo >= 1 && tipo <= 3) {
                tab.valor[(adicional - 1) * 3 + tipo - 1] += qry.getDouble(5);
            }
        }
        return lista;
    }

    public class Tabela {

        private String decreto;
        private String observacao;
        private double[] valor = new double[6];

        public String getDecreto() {
            return decreto;
        }

        public String getObservacao() {
            return observacao;
        }

        public double getValor1() {
            return valor[0];
        }

        public double getValor2() {
            return valor[1];
        }

        public double getValor3() {
            return valor[2];
        }

        public double getValor4() {
            return valor[3];
        }

        public double getValor5() {
            return valor[4];
        }

        public double getValor6() {
            return valor[5];
        }
    }
}
