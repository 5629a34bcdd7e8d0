/*
 * Builds a monthly revenue and expense projection report for the órgão and exercício held in
 * Global. It hands JasperReports a parameter map and a twelve-row bean data source.
 * parametrosRelatorio reads the órgão header and calls Receita for three revenue groups. Each call
 * puts actual and projected monthly values and cumulative growth percentages into the map and adds
 * to total_receita; two of the calls also fill percentualUniao and percentualEstado.
 * obterFonteDados then builds one Tabela per month: months up to mes come from empenho, liquidação
 * and retained-revenue queries, and later months come from averages of the actual months and from
 * previous-year retained revenue grown by those percentages. Every query goes through transacao,
 * which obterFonteDados closes at its end, so parametrosRelatorio must run before it.
 */
package relatorio;

import componente.EddyConnection;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Each instance holds the state of one run: total_receita and the two percentage arrays are only
 * added to or overwritten, never reset, so a second parametrosRelatorio call on the same instance
 * would add the revenue sums again.
 */
public class RptProjecao extends ModeloAbstratoRelatorio {

    /**
     * Connection used by every query in this class; obterFonteDados closes it after building the
     * twelfth row.
     */
    private EddyConnection transacao;
    /**
     * Last month counted as actual. It caps the current-year revenue query, splits the rows of
     * obterFonteDados into actual and projected, and divides the actual totals to give the monthly
     * averages for later months. With 0, every row is projected and each average is 0.0 / 0, which
     * is NaN.
     */
    private int mes;
    /**
     * Text placed between the fixed prefix and "/exercício" in both report titles.
     */
    private String titulo;
    /**
     * Sum, over all three Receita calls, of the current-year actual months and the projected
     * months; it is put into the map only after the last call.
     */
    private double total_receita = 0.00;
    private boolean visualizar;
    /**
     * Percentage applied only to December's vl4, and only when December is a projected row.
     */
    private double percentual;
    /**
     * Cumulative growth per month from the Receita call with prefix per3_. Indexes 1 to 12 are
     * used and index 0 never is; a month that Receita does not reach stays 0.
     */
    private double[] percentualEstado = new double[13];
    /**
     * Same as percentualEstado, but filled by the Receita call with prefix per2_.
     */
    private double[] percentualUniao = new double[13];

    /**
     * The path passed to super is the compiled report layout that consumes the parameters and bean
     * rows built here.
     */
    public RptProjecao(EddyConnection transacao, boolean visualizar, int mes, String titulo, double percentual) {
        super(0, "/rpt/projecao_receita_despesa.jasper");
        this.transacao = transacao;
        this.mes = mes;
        this.titulo = titulo;
        this.visualizar = visualizar;
        this.percentual = percentual;

    }

    @Override
    protected void parametrosRelatorio(Map parametros) {
        try {

            String cidade = null;
            String setor = null;
            String estado = null;
            String orgao = null;

            // The órgão id is quoted into the SQL text by Util.quotarStr instead of being bound as
            // a parameter.
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // The result of next() is not checked. With no row for the órgão, getString throws and
            // the report stops with that failure.
            qry.next();
            // Columns are read by position: 1 is the name, 3 the city, 4 the state and 2 the
            // coat-of-arms bytes.
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            byte[] brasao_bytes = qry.getBytes(2);
            // With no stored bytes the icon stays empty, so "logo" receives the null image of an
            // empty ImageIcon.
            ImageIcon brasao = new ImageIcon();
            if (brasao_bytes != null) {
                brasao.setImage((Toolkit.getDefaultToolkit().createImage(brasao_bytes)));
            }

            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());

            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("empresa", Global.getRodape());
            parametros.put("usuario_data", usuario_data);
            parametros.put("setor", setor);
            parametros.put("municipio", cidade);
            parametros.put("estado", estado);
            parametros.put("exercicio", String.valueOf(Global.exercicio));
            // ano1 and ano2 label the "1_" (previous year) and "2_" (current year) keys that
            // Receita puts for each month.
            parametros.put("ano1", String.valueOf(Global.exercicio - 1));
            parametros.put("ano2", String.valueOf(Global.exercicio));
            parametros.put("titulo_receita", "PROJEÇÃO RECEITA: " + titulo + "/" + Global.exercicio);
            parametros.put("titulo", "PROJEÇÃO DESPESA: " + titulo + "/" + Global.exercicio);

            // All three calls must finish before total_receita is put. The prefixes per1_, per2_
            // and per3_ name their percentage keys, and only per2_ and per3_ also fill the arrays
            // that projected rows read in obterFonteDados.
            Receita(parametros, "proprio", "per1_");
            Receita(parametros, "uniao", "per2_");
            Receita(parametros, "estado", "per3_");

            // Put after the three calls so the map gets the full sum; the value is boxed at this
            // point, so later changes to the field do not reach the map.
            parametros.put("total_receita", total_receita);

            // The prov3190 key takes the open balance from getRestosPagarAberto. The next two keys
            // take active reserves cumulated to mes, for despesa prefix "3390" (4 characters) and
            // prefix "4" (1 character).
            parametros.put("prov3190", this.getRestosPagarAberto(mes));
            parametros.put("prov3390", this.getProvisionado("3390", 4, mes));
            parametros.put("prov4490", this.getProvisionado("4", 1, mes));
            parametros.put("pagtoresto", this.getPagtoResto(mes));
            parametros.put("rendimento", this.getRendimento(mes));

            // Previous-year retained revenue for every month, with one key per month and list,
            // such as fundeb_estado_3; obterFonteDados queries the same values again for its
            // projected rows.
            for (int i = 1; i <= 12; i++) {
                parametros.put("fundeb_estado_" + i, this.getFundebRetido("'17220101','17220102', '17220104'", i, Global.exercicio - 1));
                parametros.put("fundeb_uniao_" + i, this.getFundebRetido("'17210102','17210105', '17213600'", i, Global.exercicio - 1));
            }

        } catch (Exception e) {
            // Checked failures are wrapped so that the overridden signature need not declare them.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs two grouped monthly revenue sums for one group: the current year up to mes, and the
     * whole previous year. It writes campo + "2_" + month and campo + "1_" + month keys, then
     * cumulative growth keys campo_per + month, then projected current-year values for the months
     * after the last actual one. "proprio" and "uniao" choose their own filters, and any other
     * campo gets the third filter set.
     */
    private void Receita(Map parametros, String campo, String campo_per) {

        try {
            String where_sql = "";
            // Default suffix for the uniao and estado filters. It closes the "not in ('" list
            // those filters leave open, with a code chosen by whether exercício is before 2015.
            String condicao = (Global.exercicio < 2015 ? "95  ') " : "97 ') ");
            // The proprio filter tests s (the parent level) and r, is complete in itself and
            // leaves no list open, so condicao becomes a blank.
            if (campo.equals("proprio")) {
                where_sql = "\n and (substring(s.ID_RECEITA from 1 for 4) in ('1112', '1113') or\n"
                        + " substring(s.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113', '191140', '191138') or\n "
                        + " (substring(s.ID_RECEITA from 1 for 4) = '1913' \n and substring(s.ID_RECEITA from 5 for 2) not in ('35', '98', '99'))or (r.id_receita like \'1990995%\') )";
                condicao = " ";
            } else if (campo.equals("uniao")) {
                // Here the list left open at the end is finished by condicao; without that suffix
                // the SQL text would not parse.
                where_sql = "\nand substring(r.ID_RECEITA from 1 for 6) in ('172101', '172136')\n"
                        + "and substring(ru.ID_RECEITA from 1 for 2) not in ('";
            } else {
                where_sql = "\nand substring(r.ID_RECEITA from 1 for 6) = '172201' \n"
                        + "and substring(r.ID_RECEITA from 7 for 2) not in ('13', '99')\n"
                        + "and substring(ru.ID_RECEITA from 1 for 2) not in ('";
            }
            // Joins r to its parent s, grandparent a and great-grandparent ru. Because these are
            // inner joins, a revenue with fewer than three ancestor levels never counts. mes is
            // concatenated into the text, while the órgão and exercício are bound.
            String sql = "select extract(month from l.DATA), sum(l.VALOR) \n"
                    + "from CONTABIL_LANCTO_RECEITA l\n"
                    + "inner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n"
                    + "where extract(month from l.DATA) <= " + mes + "\n"
                    + "and l.ID_ORGAO = ?"
                    + "\nand l.ID_EXERCICIO = ? "
                    + where_sql + condicao
                    + "\ngroup by extract(month from l.DATA) order by 1";
            System.out.println(sql);
            // Bound in order: órgão id, then current exercício.
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            // Keys use the month y the query returns, so a month with no entries has no key.
            int y = 1;
            // Keyed by the same month y as the parameters above.
            Map<Integer, Double> vl2 = new LinkedHashMap();
            // Each row is one month's sum, and rows arrive in month order, so after the loop y
            // holds the last returned month plus one.
            while (rs.next()) {
                y = rs.getInt(1);
                double vl_ano2 = rs.getDouble(2);
                parametros.put(campo + "2_" + y, vl_ano2); //adiciona o valor referente ao ano 2
                vl2.put(y, rs.getDouble(2));
                // Actual current-year amounts go into total_receita as they are read.
                total_receita += vl_ano2;
                y++;
            }
            // After the decrement, y is the last current-year month with entries, i.e. the last
            // month treated as actual.
            y--;
            // The first statement is closed before ps and rs are reassigned to the previous-year
            // query.
            rs.getStatement().close();

            Map<Integer, Double> vl1 = new LinkedHashMap();
            // The suffix code depends on the year being queried, so it is recomputed for the
            // previous year. For exercício 2015 the first query uses the code for 2015 and later,
            // and this query uses the pre-2015 one.
            int ano_anterior = Global.exercicio - 1;
            condicao = (ano_anterior < 2015 ? "95  ') " : "97 ') ");
            if (campo.equals("proprio")) {
                condicao = " ";
            }
            // Same joins and filters as the first query but with no month cap, so all twelve
            // previous-year months can be returned.
            sql = "select extract(month from l.DATA), sum(l.VALOR) \n"
                    + "from CONTABIL_LANCTO_RECEITA l\n"
                    + "inner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n"
                    + "where l.ID_ORGAO = ?\nand l.ID_EXERCICIO = ? "
                    + where_sql + condicao
                    + "\ngroup by extract(month from l.DATA) order by 1";
            System.out.println(sql);
            ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            // Bound to ano_anterior, so every "1_" key comes from the previous year.
            ps.setInt(2, ano_anterior);
            rs = ps.executeQuery();
            int i = 1; //índice utilizado para os meses.
            while (rs.next()) {
                i = rs.getInt(1);
                double vl_ano1 = rs.getDouble(2);
                // A month with no previous-year rows gets no "1_" key.
                parametros.put(campo + "1_" + i, vl_ano1); //adiciona o valor referente ao ano 1
                vl1.put(i, rs.getDouble(2));
                i++;
            }
            rs.getStatement().close();

            double total1 = 0.00;
            double total2 = 0.00;
            double per = 0.00;
            double per1 = 0.00;
            // For each month up to y, adds both years' values to running totals and stores per =
            // total2 / total1 * 100 - 100. Previous-year values 100 and 100 with current values
            // 110 and 120 give totals 200 and 230, so per is 15 at month 2. Because it is
            // cumulative, each month's percentage also covers every month before it.
            for (int x = 1; x <= y; x++) { // calcula as porcentagens para a projeção
                // If the previous year returned no rows, neither this loop nor the projection loop
                // puts anything. The per keys and projected months are then absent from
                // parametros, and the arrays keep 0 for this group.
                if (vl1.size() > 0) {
                    // A month without entries counts as 0.
                    double valor1 = vl1.containsKey(x) ? vl1.get(x) : 0; // valor do mês X no ano anterior
                    if (vl2.size() > 0) {
                        double valor2 = vl2.containsKey(x) ? vl2.get(x) : 0; // valor do mês X no ano atual
                        total1 += valor1;
                        total2 += valor2;
                        // Division by zero on doubles does not throw: while total1 is still 0, per
                        // becomes Infinity or NaN and is stored that way.
                        per = ((total2 / total1)) * 100 - 100;
                        per1 = (total2 / total1);
                        parametros.put(campo_per + x, per);
                        // Only the per3_ and per2_ calls feed the arrays that obterFonteDados
                        // reads.
                        if (campo_per.equals("per3_")) {
                            this.percentualEstado[x] = per;
                        }
                        if (campo_per.equals("per2_")) {
                            this.percentualUniao[x] = per;
                        }
                    }
                }
            }
            // Months after the last actual one are projected from the previous-year value at the
            // same month plus the last cumulative per: 500 with per = 10 gives 550. With no
            // current-year rows per stays 0 and last year's values repeat unchanged; with 12 rows
            // this loop does not run.
            y++;
            // With mes 6 and current-year entries only through month 4, y is 5 here, so months 5
            // to 12 are projected, including months 5 and 6 even though they lie within mes.
            for (int x = y; x <= 12; x++) {
                if (vl1.size() > 0) {
                    double valor = vl1.containsKey(x) ? vl1.get(x) : 0;
                    double vl_projecao = (valor * per) / 100;
                    // These months are above the last returned month, so the first query put no
                    // "2_" key for them and this sets it for the first time.
                    parametros.put(campo + "2_" + x, valor + vl_projecao);
                    parametros.put(campo_per + x, per);
                    if (campo_per.equals("per3_")) {
                        this.percentualEstado[x] = per;
                    }
                    if (campo_per.equals("per2_")) {
                        this.percentualUniao[x] = per;
                    }
                    // Projected values also count toward total_receita, so the total mixes actual
                    // and projected amounts.
                    total_receita += (valor + vl_projecao);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * One report row per month, read by JRBeanCollectionDataSource through its getters. meses
     * holds the month name. In obterFonteDados, vl1, vl3, vl5, vl7 and vl9 come from
     * CONTABIL_EMPENHO sums, vl2, vl4, vl6, vl8 and vl10 from CONTABIL_LIQUIDACAO sums, vl11 is
     * retained revenue, and vl12 and vl13 are the two row totals.
     */
    public class Tabela {

        private String meses;
        private double vl1;
        private double vl2;
        private double vl3;
        private double vl4;
        private double vl5;
        private double vl6;
        private double vl7;
        private double vl8;
        private double vl9;
        private double vl10;
        private double vl11;
        private double vl12;
        private double vl13;

        public String getMeses() {
            return meses;
        }

        public void setMeses(String meses) {
            this.meses = meses;
        }

        public double getVl1() {
            return vl1;
        }

        public void setVl1(double vl1) {
            this.vl1 = vl1;
        }

        public double getVl10() {
            return vl10;
        }

        public void setVl10(double vl10) {
            this.vl10 = vl10;
        }

        public double getVl11() {
            return vl11;
        }

        public void setVl11(double vl11) {
            this.vl11 = vl11;
        }

        public double getVl2() {
            return vl2;
        }

        public void setVl2(double vl2) {
            this.vl2 = vl2;
        }

        public double getVl3() {
            return vl3;
        }

        public void setVl3(double vl3) {
            this.vl3 = vl3;
        }

        public double getVl4() {
            return vl4;
        }

        public void setVl4(double vl4) {
            this.vl4 = vl4;
        }

        public double getVl5() {
            return vl5;
        }

        public void setVl5(double vl5) {
            this.vl5 = vl5;
        }

        public double getVl6() {
            return vl6;
        }

        public void setVl6(double vl6) {
            this.vl6 = vl6;
        }

        public double getVl7() {
            return vl7;
        }

        public void setVl7(double vl7) {
            this.vl7 = vl7;
        }

        public double getVl8() {
            return vl8;
        }

        public void setVl8(double vl8) {
            this.vl8 = vl8;
        }

        public double getVl9() {
            return vl9;
        }

        public void setVl9(double vl9) {
            this.vl9 = vl9;
        }

        public double getVl12() {
            return vl12;
        }

        public void setVl12(double vl12) {
            this.vl12 = vl12;
        }

        public double getVl13() {
            return vl13;
        }

        public void setVl13(double vl13) {
            this.vl13 = vl13;
        }

    }

    /**
     * Builds exactly twelve rows, splitting at mes between queried values and projections derived
     * from the actual months.
     */
    @Override
    protected JRDataSource obterFonteDados() {
        List saida = new ArrayList();
        try {
            // Twelve, matching the one incrementarProgresso call per row below.
            super.setQuantidadeRegistro(12);
            double vl_3190 = 0.00; //inicializa a variável que contém o valor da despesa. servirá para verificar o total da despesa nos meses seguintes, do ano atual e fazer a projeção.
            // These accumulators grow only in the actual branch. Their totals over months 1 to mes
            // drive every projected row and the December adjustment.
            double vl_3390 = 0.00;
            double vl_3350 = 0.00;
            double vl_3350_empenho = 0.00;
            for (int x = 1; x <= 12; x++) {
                Tabela t = new Tabela();
                t.setMeses(Util.getNomeMes((byte) x));
                if (x <= mes) {
                    // The overloads used here keep despesa prefix 3190 but leave out 31901143; vl3
                    // and vl4 cover 31901143 alone, with a wider application filter.
                    t.setVl1(getEmpenhada("3190", 4, "31901143", 8, x));
                    t.setVl2(getLiquidada("3190", 4, "31901143", 8, x));
                    vl_3190 += t.getVl2();
                    t.setVl3(getEmpenhada31901143(x));
                    t.setVl4(getLiquidada31901143(x));
                    t.setVl5(getEmpenhada("3350", 4, x));
                    vl_3350_empenho += t.getVl5();
                    t.setVl6(getLiquidada("3350", 4, x));
                    vl_3350 += t.getVl6();
                    // Column 7 and column 8 each add two despesa prefixes, 3390 and 3391.
                    t.setVl7(getEmpenhada("3390", 4, x) + getEmpenhada("3391", 4, x));
                    t.setVl8(getLiquidada("3390", 4, x) + getLiquidada("3391", 4, x));
                    vl_3390 += t.getVl8(); //acumula o valor liquidado no 3390 para fazer a previsão de gastos nos meses seguintes.
                    t.setVl9(getEmpenhada("4", 1, x));
                    t.setVl10(getLiquidada("4", 1, x));
                    // Current-year retained revenue for this month; vl11 adds it to both row
                    // totals.
                    double vlRetidoEstado = this.getFundebRetido("'17220101','17220102', '17220104'", x, Global.exercicio);
                    double vlRetidoUniao = this.getFundebRetido("'17210102','17210105', '17213600'", x, Global.exercicio);
                    t.setVl11(vlRetidoUniao + vlRetidoEstado);
                    // Reached only when mes is 12. When the year's 3350 empenho sum exceeds its
                    // liquidação sum, December's vl6 is replaced by the gap: 1000 and 800 give
                    // 200. vl_3350 already includes December's own value, which was added before
                    // the replacement.
                    if (x == 12) {
                        if (vl_3350_empenho > vl_3350) {
                            double v = vl_3350_empenho - vl_3350;
                            t.setVl6(v);
                        }
                    }
                    // The totals are taken after the December replacement, so they use the
                    // replaced vl6.
                    t.setVl12(t.getVl1() + t.getVl3() + t.getVl5() + t.getVl7() + t.getVl9() + t.getVl11());
                    t.setVl13(t.getVl2() + t.getVl4() + t.getVl6() + t.getVl8() + t.getVl10() + t.getVl11());

                } else {
                    // Projected months have no empenho columns. Their liquidação columns use
                    // averages over the actual months: vl_3190 of 1200 with mes 6 gives 200 per
                    // month.
                    t.setVl1(0.00);
                    t.setVl2(vl_3190 / mes); //faz uma previsão para os meses seguintes.
                    t.setVl3(0.00);
                    // December only: the 3190 average scaled by percentual, so 200 with percentual
                    // 8 gives 16.
                    t.setVl4(x == 12 ? (vl_3190 / mes) * percentual / 100 : 0.00);

                    t.setVl5(0.00);
                    t.setVl6(0.00);
                    t.setVl7(0.00);
                    t.setVl8(vl_3390 / mes);
                    // The previous-year retained value for the same month is grown by this month's
                    // percentage from Receita, after 0.005 is added and the result passes through
                    // truncarValor with 2 places. With a resulting percentage of 10, a retained
                    // 1000 becomes 1100.
                    double vlRetidoEstado = this.getFundebRetido("'17220101','17220102', '17220104'", x, Global.exercicio - 1);
                    double vlPercentualEstado = Util.truncarValor(this.percentualEstado[x] + 0.005, 2);
                    double vl1 = vlRetidoEstado * vlPercentualEstado / 100 + vlRetidoEstado;
                    double vlRetidoUniao = this.getFundebRetido("'17210102','17210105', '17213600'", x, Global.exercicio - 1);
                    double vlPercentualUniao = Util.truncarValor(this.percentualUniao[x] + 0.005, 2);
                    double vl2 = vlRetidoUniao * vlPercentualUniao / 100 + vlRetidoUniao;
                    // Same December replacement as in the actual branch. Here the totals cover
                    // only the actual months, because vl_3350 stops growing after mes.
                    if (x == 12) {
                        if (vl_3350_empenho > vl_3350) {
                            double v = vl_3350_empenho - vl_3350;
                            t.setVl6(v);
                        }
                    }
                    // In projected rows vl11 is the grown estado value plus the grown uniao value;
                    // actual rows use current-year retained sums instead.
                    t.setVl11(vl1 + vl2);
                    t.setVl12(t.getVl1() + t.getVl3() + t.getVl5() + t.getVl7() + t.getVl9() + t.getVl11());
                    t.setVl13(t.getVl2() + t.getVl4() + t.getVl6() + t.getVl8() + t.getVl10() + t.getVl11());

                }

                saida.add(t);

                incrementarProgresso();
            }
            // Closes the connection after the last row; any later query through transacao would
            // run on a closed connection.
            transacao.close();
        } catch (SQLException ex) {
            // Only SQLException is caught here. The helpers already wrap their failures in
            // RuntimeException, which passes straight through.
            throw new RuntimeException(ex);
        }
        // The list holds exactly twelve Tabela rows, in month order.
        return new JRBeanCollectionDataSource(saida);

    }

    /**
     * Sums CONTABIL_EMPENHO values of types EMO and EOA for one month of the current exercício and
     * órgão. It keeps fichas whose application and função codes are in the listed sets, and
     * despesas whose first tam characters equal id_despesa: "3390" with tam 4 matches every
     * despesa starting with 3390. The WHERE tests on fu and su also drop rows the left joins leave
     * without a função. A SUM over no rows is SQL NULL, which getDouble returns as 0.
     */
    private double getEmpenhada(String id_despesa, int tam, int referencia) {
        try {
            String sql = "select sum(e.VALOR)\n"
                    + "from CONTABIL_EMPENHO e\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA') \n"
                    + "and substring(f.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n"
                    + "and (substring(f.ID_APLICACAO from 3 for 3) in ('200', '220', '221', '210', '211', '240', '241') \n"
                    + "or substring(f.ID_APLICACAO from 3 for 7) in ('2210000', '2410000', '2110000')) \n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from e.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);
            // Bound in the order month, órgão, exercício, matching the three placeholders in the
            // text.
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same sum as the three-argument overload, but it also drops despesas whose first tam2
     * characters equal notIdDespesa. obterFonteDados passes "3190", 4, "31901143", 8, so every
     * 3190 despesa except 31901143 counts.
     */
    private double getEmpenhada(String id_despesa, int tam, String notIdDespesa, int tam2, int referencia) {
        try {
            String sql = "select sum(e.VALOR)\n"
                    + "from CONTABIL_EMPENHO e\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA') \n"
                    + "and substring(f.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n"
                    + "and (substring(f.ID_APLICACAO from 3 for 3) in ('200', '220', '221', '210', '211', '240', '241') \n"
                    + "or substring(f.ID_APLICACAO from 3 for 7) in ('2210000', '2410000', '2110000')) \n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from e.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa) + "\n"
                    + "and substring(d.id_despesa from 1 for " + tam2 + ") <> " + Util.quotarStr(notIdDespesa);
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums active reserves (ATIVO 'S') for months 1 to referencia, so it is cumulative, unlike the
     * monthly empenho queries. It uses its own application prefix list, and reaches the despesa
     * through the ficha instead of the empenho's subelemento.
     */
    private double getProvisionado(String id_despesa, int tam, int referencia) {
        try {
            String sql = "select sum(r.VALOR)\n"
                    + "from CONTABIL_RESERVA r\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = r.ID_FICHA and f.ID_EXERCICIO = r.ID_EXERCICIO and f.ID_ORGAO = r.ID_ORGAO\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = f.ID_REGDESPESA\n"
                    + "where extract(month from r.DATA) <= ? \n"
                    + "and substring(f.ID_APLICACAO from 1 for 5) in ('01210', '01220', '01240')\n"
                    + "and r.ID_ORGAO = ? and r.ID_EXERCICIO = ? \n"
                    + "and r.ATIVO = 'S'\n"
                    + "and substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Monthly empenho sum for despesa 31901143 alone. The application test matches whole 5- or
     * 7-character prefixes from one list, instead of the split 2-plus-3 test that getEmpenhada
     * uses.
     */
    private double getEmpenhada31901143(int referencia) {
        try {
            String sql = "select sum(e.VALOR)\n"
                    + "from CONTABIL_EMPENHO e\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA') \n"
                    + "and (substring(f.ID_APLICACAO from 1 for 5) in ('01200', '03200', '04200', '01220', '03220', '04220', "
                    + "'01210', '03210', '04210', '01240', '03240', '04240')\n"
                    + "or substring(f.ID_APLICACAO from 1 for 7) in ('0122100', '0322100', '0422100', '0121100', '0321100', '0421100', '0124100', '0324100', '0424100'))\n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from e.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for 8) = '31901143'";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();

            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums CONTABIL_LIQUIDACAO values by the month of the liquidação itself, for empenhos of types
     * EMO, EOA, SEO and SOA; the órgão and exercício come from the empenho. The other filters
     * match getEmpenhada, and no rows gives 0.
     */
    private double getLiquidada(String id_despesa, int tam, int referencia) {
        try {
            String sql = "select sum(l.VALOR)\n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                    + "and substring(f.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n"
                    + "and (substring(f.ID_APLICACAO from 3 for 3) in ('200', '220', '221', '210', '211', '240', '241') \n"
                    + "or substring(f.ID_APLICACAO from 3 for 7) in ('2210000', '2410000', '2110000')) \n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = '12' \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from l.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Liquidação counterpart of the five-argument getEmpenhada. It applies the same exclusion of a
     * longer prefix, so 3190 is kept while 31901143 is left out.
     */
    private double getLiquidada(String id_despesa, int tam, String notIdDespesa, int tam2, int referencia) {
        try {

            String sql = "select sum(l.VALOR)\n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                    + "and substring(f.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n"
                    + "and (substring(f.ID_APLICACAO from 3 for 3) in ('200', '220', '221', '210', '211', '240', '241') \n"
                    + "or substring(f.ID_APLICACAO from 3 for 7) in ('2210000', '2410000', '2110000')) \n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = '12' \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from l.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa) + "\n"
                    + "and substring(d.id_despesa from 1 for " + tam2 + ") <> " + Util.quotarStr(notIdDespesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Liquidação counterpart of getEmpenhada31901143, filtered by liquidação month rather than
     * empenho month.
     */
    private double getLiquidada31901143(int referencia) {
        try {
            String sql = "select sum(l.VALOR)\n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO\n"
                    + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                    + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                    + "and (substring(f.ID_APLICACAO from 1 for 5) in ('01200', '03200', '04200', '01210', '03210', '04210', '01240', '03240', '04240', "
                    + "'01200', '03200', '04200', '01220', '03220', '04220')\n"
                    + "or substring(f.ID_APLICACAO from 1 for 7) in ('0122100', '0322100', '0422100', '0121100', '0321100', '0421100', '0124100', '0324100', '0424100'))\n"
                    + "and substring(fu.ID_FUNCAO from 1 for 2) = '12' \n"
                    + "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367', '122') \n"
                    + "and extract(month from l.DATA) = ? \n"
                    + "and e.ID_ORGAO = ? and e.ID_EXERCICIO = ? \n"
                    + "and substring(d.id_despesa from 1 for 8) = '31901143'";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private double getFundeb(int referencia) {
        try {
            String sql = "select sum(l.VALOR) * -1 \n"
                    + "from CONTABIL_LANCTO_RECEITA l\n"
                    + "inner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n"
                    + "where (substring(r.ID_RECEITA from 1 for 6) = '172201'\n"
                    + "and substring(r.ID_RECEITA from 7 for 2) not in ('13', '99') or\n"
                    + " substring(r.ID_RECEITA from 1 for 4) = '1721'\n"
                    + "and substring(r.ID_RECEITA from 5 for 2) in ('01', '36'))\n"
                    + "and substring(ru.ID_RECEITA from 1 for 2) in ('95', '97') \n"
                    + "and extract(month from l.DATA) = " + referencia + "\n"
                    + "and l.ID_ORGAO = ?"
                    + "\nand l.ID_EXERCICIO = ?";

            System.out.println(sql);
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums payments on empenhos of types EMR and SER made from month 2 to referencia of the
     * current exercício. It keeps payments whose recurso, read as an integer, starts with 9120 to
     * 9129, or whose text starts with 0121. With referencia 1 the month range is empty and the
     * result is 0.
     */
    private double getPagtoResto(int referencia) {
        try {
            String sql = "select sum(p.VALOR)\n"
                    + " from CONTABIL_PAGAMENTO p\n"
                    + " inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                    + " inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + " inner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO\n"
                    + " where E.TIPO_DESPESA IN ('EMR', 'SER')\n"
                    + " and (substring( cast (p.ID_RECURSO as integer) from 1 for 4) between 9120 and 9129\n"
                    + " or substring(p.ID_RECURSO from 1 for 4) = '0121')\n"
                    + " and extract(month from p.DATA) >= 2 and extract(month from p.DATA) <= ?\n"
                    + " and p.ID_ORGAO = ? and p.ID_EXERCICIO = ?";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Open balance of earlier-year EMR empenhos whose ficha application, or own recurso, lies in
     * the integer range in the query. For each such row it adds getEmpenhado and getPago, both
     * counted up to the end of referencia in the current exercício, and returns the difference:
     * 5000 committed net of cancellations and 3200 paid give 1800. Each row costs two more
     * queries.
     */
    private double getRestosPagarAberto(int referencia) {
        double empenho = 0.00;
        double pago = 0.00;
        try {
            String sql = "SELECT E.ID_EMPENHO AS EMPENHO, "
                    + "(COALESCE( E.VALOR, 0.00) -\n"
                    + "(COALESCE( (SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "WHERE E.ID_EMPENHO = EE.ID_EMPENHO AND E.ID_ORGAO = EE.ID_ORGAO AND E.ID_EXERCICIO = EE.ID_EXERCICIO\n"
                    + "AND EE.TIPO_DESPESA IN('EMR', 'SER') AND P.ID_EXERCICIO < " + Global.exercicio + "), 0.00) -\n"
                    + "COALESCE( (SELECT SUM(V.VALOR) * -1 \n"
                    + "     FROM CONTABIL_VARIACAO V \n"
                    + "     left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "     left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                    + "     WHERE  (p.ID_PLANO IN ('632910100', '631990000') or V.ID_FICHA IN (8, 50, 53, 54))\n"
                    + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND V.ID_EXERCICIO < " + Global.exercicio + "\n"
                    + "AND V.ID_EMPENHO = E.ID_EMPENHO\n"
                    + "AND V.ANO = E.ID_EXERCICIO), 0.00))) AS VALOR, E.ID_EXERCICIO AS EXERCICIO, E.TIPO_DESPESA AS DESPESA\n"
                    + "FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND E.ID_EXERCICIO < " + Global.exercicio + " \n"
                    + " and E.TIPO_DESPESA IN ('EMR')\n"
                    + "and (cast(R.ID_RECURSO as integer) between 012000000 and 012999999\n"
                    + "or cast(E.ID_RECURSO as integer) between 012000000 and 012999999) "
                    + "\n"
                    + "ORDER BY R.ID_RECURSO, E.DATA";

            Statement s = transacao.createEddyStatement();
            ResultSet rs = s.executeQuery(sql);
            // EMPENHO and EXERCICIO come back as strings. Util.extrairInteiro turns them into ints
            // before they are concatenated into the per-empenho queries.
            while (rs.next()) {

                pago += this.getPago(Util.extrairInteiro(rs.getString("EMPENHO")),
                        Util.extrairInteiro(rs.getString("EXERCICIO")),
                        rs.getString("DESPESA"), referencia);
                empenho += this.getEmpenhado(Util.extrairInteiro(rs.getString("EMPENHO")),
                        Util.extrairInteiro(rs.getString("EXERCICIO")),
                        rs.getString("DESPESA"), referencia);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // With no matching empenhos both sums stay 0, so the result is 0.
        return (empenho - pago);
    }

    /**
     * Sums the current exercício's revenue entries up to month referencia for the two listed
     * revenue ids. The three ancestor joins still require each id to have three levels above it.
     */
    private double getRendimento(int referencia) {
        try {
            String sql = "select sum(l.VALOR) \n"
                    + "from CONTABIL_LANCTO_RECEITA l\n"
                    + "inner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = r.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA ru on ru.ID_REGRECEITA = a.ID_PARENTE\n"
                    + "where l.ID_ORGAO = ?\n"
                    + "and l.ID_EXERCICIO = ?\n"
                    + "and extract(month from l.DATA) <= ?\n"
                    + "and r.ID_RECEITA in ('13210105001', '13250105001')";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ps.setInt(3, referencia);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Monthly sum for one exercício of REO and ROA entries whose revenue id starts with one of the
     * 8-character codes in id_receita, negated so that a stored -300 comes back as 300. id_receita
     * is inserted as raw SQL, so it must already be a list of quoted literals, as in
     * "'17220101','17220102', '17220104'". The grandparent's first two characters must equal a
     * code chosen by whether exercicio is before 2015.
     */
    private double getFundebRetido(String id_receita, int referencia, int exercicio) {
        String condicao = (exercicio < 2015 ? "95" : "97");
        String sql = "SELECT SUM(L.VALOR) * -1 FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + exercicio + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")"
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('" + condicao + "')"
                + "\nAND  extract(month from L.DATA) = " + referencia;
        try {
            // There are no placeholders: every value is already in the SQL text, so nothing is
            // bound.
            PreparedStatement ps = transacao.prepareStatement(sql);

            ResultSet rs = ps.executeQuery();
            rs.next();

            return rs.getDouble(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Net committed amount of one earlier-year empenho up to the end of month referencia of the
     * current exercício. It is the EMR value minus cancellations, so 1000 with variations summing
     * to -200 gives 800.
     */
    public double getEmpenhado(int id_empenho, int id_exercicio, String tipo_despesa, int referencia) {
        double vl_cancelado = 0.00;
        double vl_empenho = 0.00;
        try {
            // Global.condVariacao is inserted as-is as the first WHERE condition. The date literal
            // joins exercício, the unpadded month and a day from Funcao.getUltimoDiaMes with
            // hyphens.
            String whereSql = Global.condVariacao;
            String sql = "";
            sql = "SELECT SUM(V.VALOR) AS VALOR \n"
                    + "FROM CONTABIL_VARIACAO V\n"
                    + "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                    + "WHERE " + whereSql + " AND V.ID_EMPENHO = " + id_empenho + "\n"
                    + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND V.DATA <=  '" + Global.exercicio + "-" + referencia + "-" + Funcao.getUltimoDiaMes(Global.exercicio, referencia) + "' AND V.ANO = " + id_exercicio;

            PreparedStatement ps = transacao.prepareStatement(sql);

            ResultSet rs = ps.executeQuery();
            rs.next();

            // The variation sum is negated and taken as the cancelled amount, which is subtracted
            // from vl_empenho at the end.
            vl_cancelado = Util.extrairDouble(rs.getDouble(1) * -1);

            // Sums every EMR row with this empenho number in its own exercício, not only the row
            // that triggered the call.
            sql = "SELECT SUM(VALOR) AS VALOR FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = "
                    + id_empenho + " AND TIPO_DESPESA IN ('EMR') AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + id_exercicio;
            PreparedStatement ps1 = transacao.prepareStatement(sql);
            ResultSet rs1 = ps1.executeQuery();
            rs1.next();

            vl_empenho = rs1.getDouble(1);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return (vl_empenho - vl_cancelado);
    }

    /**
     * Payments made up to the end of month referencia on empenhos with this number and exercício,
     * of types EMR, ERA, SER and SRA. That is more types than the EMR-only list in
     * getRestosPagarAberto. The result is 0 when nothing has been paid.
     */
    public double getPago(int id_empenho, int id_exercicio, String tipo_despesa, int referencia) {
        double valor = 0.00;
        try {
            String sql = "SELECT SUM(P.VALOR) AS VALOR FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') AND E.ID_EMPENHO = " + id_empenho + " AND E.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + "\nAND E.ID_EXERCICIO = " + id_exercicio + " AND P.DATA <= '" + Global.exercicio + "-" + referencia
                    + "-" + Funcao.getUltimoDiaMes(Global.exercicio, referencia) + "'";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            rs.next();

            valor = rs.getDouble(1);
            return valor;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

}
