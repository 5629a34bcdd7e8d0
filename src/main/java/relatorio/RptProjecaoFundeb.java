/*
 * Fills a Jasper report with revenue and expense figures for the organ in Global.Orgao.id, using
 * actual values up to a chosen month and projecting the rest of the year. parametrosRelatorio
 * reads the organ header, then calls Receita three times. Each call puts monthly current-year
 * values, previous-year values and growth percentages under prefixed keys, and adds every current
 * and projected amount into the shared total_receita before that total is stored. obterFonteDados
 * builds twelve Tabela rows from per-month expense sums returned by the getEmpenhada and
 * getLiquidada overloads, fills later months from averages of the actual ones, and then closes the
 * connection. Database failures surface as RuntimeException.
 */
package relatorio;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Supplies both the report parameters and the row data source to the base report model, sharing
 * one connection and the running revenue total between them.
 */
public class RptProjecaoFundeb extends ModeloAbstratoRelatorio {

    /**
     * Connection used by every query here; obterFonteDados closes it after the twelfth row.
     */
    private EddyConnection transacao;
    /**
     * Last month, 1 to 12, treated as actual. Later months are projected, and it is the divisor
     * for the monthly averages in obterFonteDados.
     */
    private int mes;
    private String titulo;
    /**
     * Only ever added to by Receita, so after parametrosRelatorio it holds the current-year plus
     * projected revenue of all three Receita calls on this instance.
     */
    private double total_receita = 0;
    private boolean visualizar;
    /**
     * Percentage of the monthly 3190 average that obterFonteDados places in the December vl4
     * column of the projected rows.
     */
    private double percentual;

    public RptProjecaoFundeb(EddyConnection transacao, boolean visualizar, int mes, String titulo, double percentual) {
        // Binds this model to the compiled layout; the report's parameter keys and Tabela getters
        // must match the names used in that layout.
        super(0, "/rpt/projecao_receita_despesa1.jasper");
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

            //parametros do orgao
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // The result of next() is not checked. With no organ row, the getString call throws,
            // and the catch below rethrows that as RuntimeException.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            byte[] brasao_bytes = qry.getBytes(2);
            qry.getStatement().close();

            // An ImageIcon built without an image returns null from getImage, so logo is null when
            // the BRASAO column is null.
            ImageIcon brasao = new ImageIcon();
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }

            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("empresa", Global.getRodape());
            parametros.put("usuario_data", usuario_data);
            // setor is never assigned, so the parameter is always null.
            parametros.put("setor", setor);
            parametros.put("municipio", cidade);
            parametros.put("estado", estado);
            parametros.put("exercicio", String.valueOf(Global.exercicio));
            // ano1 and ano2 label the previous-year and current-year columns, matching the "1_"
            // and "2_" key suffixes that Receita writes.
            parametros.put("ano1", String.valueOf(Global.exercicio - 1));
            parametros.put("ano2", String.valueOf(Global.exercicio));
            parametros.put("titulo_receita", "PROJEÇÃO RECEITA FUNDEB: " + titulo + "/" + Global.exercicio);
            parametros.put("titulo", "PROJEÇÃO DESPESA FUNDEB: " + titulo + "/" + Global.exercicio);
            // These three calls must come before total_receita is put, because each one adds its
            // monthly current and projected amounts to that field.
            Receita(parametros, "proprio", "per1_");
            Receita(parametros, "uniao", "per2_");
            Receita(parametros, "estado", "per3_");

            parametros.put("total_receita", total_receita);

            // Income is cumulative from month 1 to mes, not a single month.
            parametros.put("rendimento", getRendimento(mes));

            // The first two reservation sums match the first four characters of the expense code,
            // and the third matches only the first character. So "4" covers every expense code
            // starting with 4.
            parametros.put("prov3190", getProvisionado("3190", 4, mes));
            parametros.put("prov3390", getProvisionado("3390", 4, mes));
            parametros.put("prov4490", getProvisionado("4", 1, mes));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one revenue series into parametros. Current-year months up to mes go to
     * campo+"2_"+month and previous-year months to campo+"1_"+month. Cumulative growth percentages
     * go to campo_per+month. Months after the last actual one are projected from the previous
     * year. campo selects the code filter: "proprio" and "uniao" have their own filters, and any
     * other value falls to the third branch.
     */
    private void Receita(Map parametros, String campo, String campo_per) {
        try {
            // The excluded two-character top-level revenue code changes at exercicio 2015. Before
            // 2015 it is "95", and from 2015 on it is "97".
            String condicao = Global.exercicio < 2015 ? "95" : "97";

            String where_sql = "";

            if (campo.equals("proprio")) {
                where_sql =
                        "\nand substring(ru.ID_RECEITA from 1 for 2) not in ('" + condicao + "') "
                        + "\nand substring(f.ID_APLICACAO from 1 for 2) in ('99', '99') "
                        + "and substring(r.ID_RECEITA from 1 for 8) = '13250102' ";
            } else if (campo.equals("uniao")) {
                where_sql =
                        "\nand substring(ru.ID_RECEITA from 1 for 2) not in ('" + condicao + "') "
                        + "\nand substring(f.ID_APLICACAO from 1 for 2) in ('02', '05') "
                        + "\nand (substring(r.ID_RECEITA from 1 for 6) in ('172401', '172402') or "
                        + "substring(r.ID_RECEITA from 1 for 8) = '13250102') ";
            } else {
                where_sql =
                        "\nand substring(ru.ID_RECEITA from 1 for 2) not in ('" + condicao + "') "
                        + "\nand substring(r.ID_RECEITA from 7 for 2) not in ('13', '99')"
                        + "\nand substring(f.ID_APLICACAO from 1 for 2) in ('02', '05') "
                        + "and substring(r.ID_RECEITA from 1 for 6) in ('172201') ";
            }

            // The inner joins climb three parent levels from the revenue record (s, a, ru).
            // Entries whose revenue lacks three ancestors are dropped, and the ru level is the one
            // tested against condicao.
            String sql =
                    "select extract(month from l.DATA), sum(l.VALOR) "
                    + "\nfrom CONTABIL_LANCTO_RECEITA l"
                    + "\ninner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE"
                    + "\nwhere extract(month from l.DATA) <= " + mes
                    + "\nand l.ID_ORGAO = ?"
                    + "\nand l.ID_EXERCICIO = ? " + where_sql
                    + "\ngroup by extract(month from l.DATA) order by 1";

            System.out.println(sql);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            // The current exercicio is bound here. The second query below binds ano_anterior
            // instead.
            ps.setInt(2, Global.exercicio);
            ResultSet rs = ps.executeQuery();

            int y = 1;

            // Both maps are keyed by the month value in column 1, so a month without entries has
            // no key.
            Map<Integer, Double> vl2 = new LinkedHashMap();

            while (rs.next()) {
                y = rs.getInt(1);
                double vl_ano2 = rs.getDouble(2);
                parametros.put(campo + "2_" + y, vl_ano2);
                vl2.put(y, rs.getDouble(2));
                // Every actual current-year month adds to the instance-wide revenue total.
                total_receita += vl_ano2;
                y++;
            }
            // After the loop y is the last current-year month with entries, so the comparison loop
            // below stops at the last actual month.
            y--;

            rs.getStatement().close();

            Map<Integer, Double> vl1 = new LinkedHashMap();
            int ano_anterior = Global.exercicio - 1;

            // The previous-year query has no month limit, so vl1 can hold all twelve months. The
            // projection loop below needs those later months.
            sql =
                    "select extract(month from l.DATA), sum(l.VALOR) "
                    + "\nfrom CONTABIL_LANCTO_RECEITA l"
                    + "\ninner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE"
                    + "\nwhere l.ID_ORGAO = ?"
                    + "\nand l.ID_EXERCICIO = ? " + where_sql
                    + "\ngroup by extract(month from l.DATA) order by 1";


            System.out.println(sql);
            
            ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, ano_anterior);

            rs = ps.executeQuery();
            int i = 1;

            while (rs.next()) {
                i = rs.getInt(1);
                double vl_ano1 = rs.getDouble(2);
                parametros.put(campo + "1_" + i, vl_ano1);
                vl1.put(i, rs.getDouble(2));
                i++;
            }
            rs.getStatement().close();

            double total1 = 0;
            double total2 = 0;
            double per = 0;
            double per1 = 0;

            // This reads both maps for every month up to the last actual one, taking 0 for a
            // month without entries.
            for (int x = 1; x <= y; x++) {
                double valor1 = vl1.containsKey(x) ? vl1.get(x) : 0;
                double valor2 = vl2.containsKey(x) ? vl2.get(x) : 0;
                total1 += valor1;
                total2 += valor2;
                // Both figures are cumulative. With total1 = 100 and total2 = 110 after month x,
                // per is 10 and per1 is 1.1. If total1 is still 0, the division yields Infinity or
                // NaN, and that value is stored.
                per = ((total2 / total1) * 100) - 100;
                per1 = (total2 / total1);
                // Only the value from the last iteration survives into the projection loop below.
                // That value is the cumulative growth up to the last actual month.
                parametros.put(campo_per + x, per);
            }

            // Projection starts one month after the last actual one. For example, rows for months
            // 1 to 3 leave y at 3 after the comparison loop, so projection runs from month 4 to
            // 12. With no current-year rows, y is 0 here, per stays 0, and months 1 to 12 are
            // projected as the plain previous-year values.
            y++;

            for (int x = y; x <= 12; x++) {
                // Without any previous-year rows, nothing is projected, and later months keep no
                // "2_" key and add nothing to total_receita.
                if(vl1.size() > 0){
                double valor = vl1.containsKey(x) ? vl1.get(x) : 0;
                // Each later month is the previous-year value raised by the final cumulative
                // growth. A previous-year 50 with per 10 gives a projection of 5, so 55 is stored
                // and added to total_receita.
                double vl_projecao = (valor * per) / 100;
                parametros.put(campo + "2_" + x, (valor + vl_projecao));
                // Projected months repeat the last actual growth percentage.
                parametros.put(campo_per + x, per);
                total_receita += valor + vl_projecao;
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Row bean for the report's detail band. JRBeanCollectionDataSource reads each field through
     * its getter by property name. Odd-numbered columns vl1 to vl9 hold one kind of expense sum
     * and the even ones vl2 to vl10 the paired sum, with vl12 and vl13 their respective totals.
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

    @Override
    protected JRDataSource obterFonteDados() {

        List saida = new ArrayList();

        try {
            // Tells the base model's progress tracking that twelve rows will be produced;
            // incrementarProgresso is called once per row below.
            super.setQuantidadeRegistro(12);

            // These running totals only grow while x <= mes, so when the projected months read
            // them they already hold the full actual period.
            double vl_3190 = 0;
            double vl_3390 = 0;
            double vl_3350 = 0;
            double vl_3350_empenho = 0;

            for (int x = 1; x <= 12; x++) {

                Tabela t = new Tabela();
                t.setMeses(Util.getNomeMes((byte) x));

                if (x <= mes) {

                    //pessoas e enc.
                    t.setVl1(getEmpenhada("3190", 4, "31901143", 8, x));
                    t.setVl2(getLiquidada("3190", 4, "31901143", 8, x));

                    vl_3190 += t.getVl2();

                    //escola do futuro
                    t.setVl3(getEmpenhada31901143(x));
                    t.setVl4(getLiquidada31901143(x));

                    //manutenção outros
                    t.setVl5(getEmpenhada("3350", 4, x));
                    vl_3350_empenho += t.getVl5();
                    t.setVl6(getLiquidada("3350", 4, x));
                    vl_3350 += t.getVl6();

                    //manutenção e serv.
                    t.setVl7(getEmpenhada("3390", 4, x) + getEmpenhada("3391", 4, x));
                    t.setVl8(getLiquidada("3390", 4, x) + getLiquidada("3391", 4, x));

                    vl_3390 += t.getVl8();

                    //inv e ben.
                    t.setVl9(getEmpenhada("4", 1, x));
                    t.setVl10(getLiquidada("4", 1, x));

                    // vl12 totals the odd columns and vl13 the even ones. These are recomputed in
                    // each branch because the inputs differ.
                    t.setVl12(t.getVl1() + t.getVl3() + t.getVl5() + t.getVl7() + t.getVl9());
                    t.setVl13(t.getVl2() + t.getVl4() + t.getVl6() + t.getVl8() + t.getVl10());
                    System.out.println(Util.parseSqlToBrFloat(t.getVl12()));
                } else {
                    t.setVl1(0);
                    // Projected months get the monthly average of the actual amounts. With mes = 3
                    // and vl_3190 = 300, each later month gets 100. If mes is 0, this is a
                    // division by zero on doubles and yields NaN or Infinity rather than an
                    // exception.
                    t.setVl2(vl_3190 / mes);

                    t.setVl3(0);
                    // Only December gets this share. With an average of 100 and percentual 50, vl4
                    // is 50.
                    t.setVl4(x == 12 ? vl_3190 / mes * percentual / 100 : 0);
                    //manutenção outros
                    t.setVl5(0);
                    t.setVl6(0);
                    //manutenção e serv.
                    t.setVl7(0);
                    t.setVl8(vl_3390 / mes);

                    // vl9 and vl10 are not set in this branch, so they keep the field default of 0
                    // in the totals.
                    t.setVl12(t.getVl1() + t.getVl3() + t.getVl5() + t.getVl7() + t.getVl9());
                    t.setVl13(t.getVl2() + t.getVl4() + t.getVl6() + t.getVl8() + t.getVl10());
                }
                // Runs for December whether it is actual or projected. When the empenho total of
                // the 3350 group exceeds its liquidated total, the difference replaces vl6 and
                // vl13 is recomputed. The odd-column total vl12 is left as it was.
                if (x == 12) {
                    if (vl_3350_empenho > vl_3350) {
                        double v = vl_3350_empenho - vl_3350;
                        t.setVl6(v);
                        t.setVl13(t.getVl2() + t.getVl4() + t.getVl6() + t.getVl8() + t.getVl10());
                    }
                }

                saida.add(t);
                super.incrementarProgresso();
            }
            // Closed after all twelve rows. parametrosRelatorio and every helper query run through
            // this same connection.
            transacao.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return new JRBeanCollectionDataSource(saida);

    }

    /**
     * Sums active reservations from month 1 through referencia, with a fixed set of five-character
     * application prefixes. The expense code must start with id_despesa over its first tam
     * characters. When no row matches, SUM returns SQL NULL and getDouble gives 0.
     */
    private double getProvisionado(String id_despesa, int tam, int referencia) {
        try {
            String sql =
                    "select sum(r.VALOR)"
                    + "\nfrom CONTABIL_RESERVA r"
                    + "\ninner join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = r.ID_FICHA and f.ID_EXERCICIO = r.ID_EXERCICIO and f.ID_ORGAO = r.ID_ORGAO"
                    + "\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = f.ID_REGDESPESA"
                    + "\nwhere extract(month from r.DATA) <= ? "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '02262', '02264', '02265')"
                    + "\nand r.ID_ORGAO = ? and r.ID_EXERCICIO = ? "
                    + "\nand r.ATIVO = 'S'"
                    + "\nand substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums EMO and EOA empenhos dated in exactly month referencia for the current organ and year.
     * Rows are limited to the fixed application prefixes and function codes, and to sub-codes
     * whose first tam characters equal id_despesa. The 31901143 prefix is always excluded. An
     * empty match returns 0.
     */
    private double getEmpenhada(String id_despesa, int tam, int referencia) {
        try {
            String sql =
                    "select sum(e.VALOR)"
                    + "\nfrom CONTABIL_EMPENHO e"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand substring(d.id_despesa from 1 for 8) <> '31901143'"
                    + "\nand extract(month from e.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same query as the three-argument getEmpenhada, plus a second prefix exclusion. The expense
     * code's first tam2 characters must differ from notIdDespesa.
     */
    private double getEmpenhada(String id_despesa, int tam, String notIdDespesa, int tam2, int referencia) {
        try {
            String sql =
                    "select sum(e.VALOR)"
                    + "\nfrom CONTABIL_EMPENHO e"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand substring(d.id_despesa from 1 for 8) <> '31901143'"
                    + "\nand extract(month from e.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa)
                    + "\nand substring(d.id_despesa from 1 for " + tam2 + ") <> " + Util.quotarStr(notIdDespesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums revenue entries from month 1 through referencia whose revenue code starts with either
     * of two fixed eight-character prefixes. The three ancestor joins also drop entries lacking
     * three parent levels. An empty match returns 0.
     */
    private double getRendimento(int referencia) {
        try {
            String sql =
                    "select sum(l.VALOR) "
                    + "\nfrom CONTABIL_LANCTO_RECEITA l"
                    + "\ninner join CONTABIL_FICHA_RECEITA f on f.ID_FICHA = l.ID_FICHA and f.ID_ORGAO = l.ID_ORGAO and f.ID_EXERCICIO = l.ID_EXERCICIO"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = r.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA ru on ru.ID_REGRECEITA = a.ID_PARENTE"
                    + "\nwhere l.ID_ORGAO = ?"
                    + "\nand l.ID_EXERCICIO = ?"
                    + "\nand extract(month from l.DATA) <= ?"
                    + "\nand substring(r.ID_RECEITA from 1 for 8) in ('13210102', '13250102')";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ps.setInt(3, referencia);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the monthly empenho sum for the 31901143 prefix under the same application and
     * function filters that the other empenho queries use; getEmpenhada leaves those rows out.
     */
    private double getEmpenhada31901143(int referencia) {
        try {
            String sql =
                    "select sum(e.VALOR)"
                    + "\nfrom CONTABIL_EMPENHO e"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand extract(month from e.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for 8) = '31901143'";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums liquidacoes dated in month referencia. Filters run on the linked empenho, which must be
     * of one of four types, and on the same application, function and tam-prefix rules. Unlike
     * getEmpenhada, there is no fixed exclusion of the 31901143 prefix, so callers that need one
     * use the five-argument overload.
     */
    private double getLiquidada(String id_despesa, int tam, int referencia) {
        try {
            String sql =
                    "select sum(l.VALOR)"
                    + "\nfrom CONTABIL_LIQUIDACAO l"
                    + "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand extract(month from l.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the three-argument getLiquidada, except that expense codes whose first tam2
     * characters equal notIdDespesa are excluded.
     */
    private double getLiquidada(String id_despesa, int tam, String notIdDespesa, int tam2, int referencia) {
        try {
            String sql =
                    "select sum(l.VALOR)"
                    + "\nfrom CONTABIL_LIQUIDACAO l"
                    + "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand extract(month from l.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for " + tam + ") = " + Util.quotarStr(id_despesa)
                    + "\nand substring(d.id_despesa from 1 for " + tam2 + ") <> " + Util.quotarStr(notIdDespesa);

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the monthly liquidated sum for the 31901143 prefix, pairing with
     * getEmpenhada31901143 in vl3 and vl4 of each actual month.
     */
    private double getLiquidada31901143(int referencia) {
        try {
            String sql =
                    "select sum(l.VALOR)"
                    + "\nfrom CONTABIL_LIQUIDACAO l"
                    + "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                    + "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = e.ID_FICHA and f.ID_EXERCICIO = e.ID_EXERCICIO and f.ID_ORGAO = e.ID_ORGAO"
                    + "\nleft join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                    + "\nleft join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO"
                    + "\nleft join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE"
                    + "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + "\nand substring(f.ID_APLICACAO from 1 for 5) in ('02261', '05261', '02260', '02262', '02263', '05260', '05262', '05263') "
                    + "\nand substring(fu.ID_FUNCAO from 1 for 2) = '12' "
                    + "\nand substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') "
                    + "\nand extract(month from l.DATA) = ? "
                    + "\nand e.ID_ORGAO = ? and e.ID_EXERCICIO = ? "
                    + "\nand substring(d.id_despesa from 1 for 8) = '31901143'";

            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, referencia);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);

            ResultSet rs = ps.executeQuery();
            rs.next();
            double valor = rs.getDouble(1);
            ps.close();
            return valor;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
