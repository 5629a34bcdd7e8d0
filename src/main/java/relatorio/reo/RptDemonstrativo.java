/*
 * Builds line-based statements. The constructor opens a progress dialog. A subclass then gets its
 * header map from cabecalho, computes each figure through receitaArrecadada, receitaPrevista or
 * despesa, wraps the figures into rows with linha, and hands everything to exibir, which fills the
 * compiled layout. Every figure passes through soma. It widens each "??" into one "?" per element
 * of a List argument and binds all values in argument order, so callers must pass values in the
 * same order as the "?" and "??" marks in the final SQL text. Dates are built from
 * Global.exercicio by inicio and fim and converted with data before binding. All steps share the
 * Acesso connection and the progress dialog, and exibir disposes the dialog, so it has to be the
 * last step.
 */
package relatorio.reo;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Base dos demonstrativos de linhas (descrição e valores) do REO, da gestão fiscal e da educação:
 * abre o progresso, monta o cabeçalho e as assinaturas como os relatórios vizinhos, soma valores
 * com consultas parametrizadas e preenche o leiaute, mostrando-o ou imprimindo-o.
 */
public abstract class RptDemonstrativo {

    /**
     * Connection source for every query run here and in subclasses.
     */
    protected Acesso acesso;
    /**
     * Visible from construction until exibir disposes it; subclasses call setProgress between
     * blocks of queries.
     */
    protected DlgProgresso progress;
    /**
     * True opens a JasperViewer; false hides the progress dialog and prints directly, because
     * printReport is called with false and shows no print dialog.
     */
    protected boolean ver_tela;

    protected RptDemonstrativo(Window owner, Acesso acesso, boolean visualizar) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        progress = new DlgProgresso(owner);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Painting the dialog synchronously makes the label appear before the long queries block
        // the calling thread.
        progress.update(progress.getGraphics());
    }

    /** Cabeçalho (órgão, brasão, rodapé, usuário) e as assinaturas do exercício. */
    protected Map cabecalho(String titulo) {
        // Keys are put only when their row exists, so a missing organ or exercise row leaves those
        // keys absent rather than null.
        Map parametros = new HashMap();
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?");
            ps.setString(1, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                parametros.put("orgao", rs.getString(1));
                parametros.put("municipio", rs.getString(3));
                parametros.put("estado", rs.getString(4));
                // The coat of arms is stored as image bytes and decoded into an AWT Image only
                // when present, so layouts must cope with "logo" being absent.
                byte[] brasao = rs.getBytes(2);
                if (brasao != null) {
                    parametros.put("logo", new ImageIcon(Toolkit.getDefaultToolkit().createImage(brasao)).getImage());
                }
            }
            ps.close();
            // The first statement is closed before this variable is reused for the signatures of
            // the current exercise.
            ps = acesso.getEddyConexao().prepareStatement("SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2,"
                    + " CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE FROM EXERCICIO WHERE ID_EXERCICIO = ?");
            ps.setInt(1, Global.exercicio);
            rs = ps.executeQuery();
            if (rs.next()) {
                parametros.put("nomePrefeito", rs.getString(1));
                parametros.put("cargoPrefeito", rs.getString(2));
                parametros.put("nomeSecretarioFinanca", rs.getString(3));
                parametros.put("cargoSecretarioFinanca", rs.getString(4));
                parametros.put("nomeContador", rs.getString(5));
                parametros.put("cargoContador", rs.getString(6));
                parametros.put("nomeControleInterno", rs.getString(7));
                parametros.put("cargoControleInterno", rs.getString(8));
            }
            ps.close();
        } catch (Exception e) {
            // A failure in either query is only printed, and the map is still returned with the
            // footer keys below, so the report renders with blank header fields instead of
            // aborting.
            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("empresa", Global.getRodape());
        // Combines the logged user's name with today's date in Brazilian format, for example "NAME
        // - dd/mm/yyyy".
        parametros.put("usuario_data", Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        return parametros;
    }

    /** Uma linha do demonstrativo: a descrição e os valores valor1, valor2 ... */
    protected static Map linha(String descricao, Double... valores) {
        // Values become valor1, valor2 ... in argument order and nulls are stored as null. For
        // example, linha("X", 10.0, null, 5.0) gives valor1 = 10.0, no value in valor2, and valor3
        // = 5.0, which lets a row leave a column blank.
        Map linha = new HashMap();
        linha.put("descricao", descricao);
        for (int i = 0; i < valores.length; i++) {
            linha.put("valor" + (i + 1), valores[i]);
        }
        return linha;
    }

    /** Preenche o leaiute /rpt/NOME.jasper com as linhas e o mostra ou imprime. */
    protected JasperPrint exibir(String leiaute, Map parametros, List<Map> linhas) {
        JasperPrint impressao = null;
        try {
            // The layout is read from the classpath under /rpt/ with the .jasper suffix; the raw
            // cast is needed because JRMapCollectionDataSource takes a collection of maps.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/" + leiaute + ".jasper"),
                    parametros, new JRMapCollectionDataSource((List) linhas));
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Only the print branch hides the dialog here; in the viewer branch it stays
                // visible until the dispose below.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // A fill or print failure is reported to the user and printed, and impressao stays
            // null when filling failed, so callers can receive null.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Runs on both the success and failure paths, so the progress field afterwards points to a
        // disposed dialog.
        progress.dispose();
        return impressao;
    }

    /** Primeiro valor de uma consulta de soma com parâmetros; listas viram um ? por item. */
    protected double soma(String sql, Object... valores) {
        // Example: with the SQL "IN (??) AND L.DATA BETWEEN ? AND ?" and the values [[010000,
        // 020000], d1, d2], the text becomes "IN (?, ?) ..." and the bound list is [010000,
        // 020000, d1, d2]. replaceFirst always takes the leftmost "??", so List arguments must
        // come in the same order as their placeholders.
        List<Object> lista = new ArrayList<Object>();
        for (Object v : valores) {
            if (v instanceof List) {
                sql = sql.replaceFirst("\\?\\?", marcas(((List) v).size()));
                lista.addAll((List) v);
            } else {
                lista.add(v);
            }
        }
        PreparedStatement ps = null;
        try {
            ps = acesso.getEddyConexao().prepareStatement(sql);
            for (int i = 0; i < lista.size(); i++) {
                // setObject lets the driver choose the type for each value (String, Integer,
                // java.sql.Date) in the flattened order.
                ps.setObject(i + 1, lista.get(i));
            }
            ResultSet rs = ps.executeQuery();
            // SUM over no rows yields SQL NULL, which getDouble reads as 0, and the absence of a
            // row also gives 0.0, so callers always get a number.
            double valor = rs.next() ? rs.getDouble(1) : 0.0;
            ps.close();
            return valor;
        } catch (Exception e) {
            // Errors are rethrown unchecked with the expanded SQL appended so the message shows
            // the exact statement; unlike in cabecalho, a failure here aborts the report.
            throw new RuntimeException(e.getMessage() + "\n" + sql, e);
        } finally {
            // Closes the statement on every exit path, binding failures included, and ignores
            // errors from close.
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /** "?, ?, ?" para uma lista de n valores (ao menos um, para a lista vazia não casar nada). */
    protected static String marcas(int n) {
        // marcas(3) gives "?, ?, ?" and marcas(1) gives "?"; for 0 it returns "NULL", so "IN
        // (NULL)" stays valid SQL, matches no row, and binds no parameter.
        StringBuilder s = new StringBuilder("?");
        for (int i = 1; i < n; i++) {
            s.append(", ?");
        }
        return n == 0 ? "NULL" : s.toString();
    }

    /** Os valores de uma condição do diálogo, ex.: "'020000','010000'" dá [020000, 010000]. */
    protected static List<String> lista(String condicao) {
        List<String> valores = new ArrayList<String>();
        // Splits on commas, trims each piece and strips the quotes; empty pieces are dropped, so
        // "" gives an empty list and "'C', 'X'" gives [C, X]. condicao must not be null.
        for (String v : condicao.split(",")) {
            v = v.trim().replace("'", "");
            if (v.length() > 0) {
                valores.add(v);
            }
        }
        return valores;
    }

    /** Órgãos cujo TIPO_ORGAO está entre as entidades dadas ('C', 'P', 'A', 'F'). */
    protected List<String> orgaosDasEntidades(String entidades) {
        List<String> tipos = lista(entidades);
        List<String> orgaos = new ArrayList<String>();
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT ID_ORGAO FROM CONTABIL_ORGAO WHERE TIPO_ORGAO IN (" + marcas(tipos.size()) + ") ORDER BY ID_ORGAO");
            for (int i = 0; i < tipos.size(); i++) {
                ps.setString(i + 1, tipos.get(i));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                orgaos.add(rs.getString(1));
            }
            ps.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return orgaos;
    }

    /** Receita arrecadada (lançamentos REO/ROA) dos órgãos no período; filtro usa D (receita da ficha) e FH. */
    protected double receitaArrecadada(List<String> orgaos, Date inicio, Date fim, String filtro, Object... valores) {
        // Arguments follow the text order: the organ list for "??", then the start and end dates,
        // then the filter's own values, which belong after the appended filter.
        return soma("SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') AND L.ID_ORGAO IN (??) AND L.DATA BETWEEN ? AND ?\n" + filtro,
                juntar(orgaos, data(inicio), data(fim), valores));
    }

    /** Previsão atualizada: a orçada das fichas de receita mais o excesso lançado até fim. */
    protected double receitaPrevista(List<String> orgaos, Date fim, String filtro, Object... valores) {
        // The shared join and WHERE tail is used by both sums. The first sum binds the exercise,
        // the organs and the filter values; the excess sum adds "EX.DATA <= ?" after the filter,
        // so data(fim) is bound last. Example: 1000 budgeted plus 200 of excess up to fim gives
        // 1200.
        String de = "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nWHERE FH.ID_EXERCICIO = ? AND FH.ID_ORGAO IN (??)\n" + filtro;
        return soma("SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_RECEITA FH" + de, juntar(Global.exercicio, orgaos, valores))
                + soma("SELECT SUM(EX.VALOR) FROM CONTABIL_EXCESSO EX"
                        + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = EX.ID_FICHA AND FH.ID_ORGAO = EX.ID_ORGAO AND FH.ID_EXERCICIO = EX.ID_EXERCICIO"
                        + de + "\nAND EX.DATA <= ?", juntar(Global.exercicio, orgaos, valores, data(fim)));
    }

    /**
     * Despesa das fichas dos órgãos: "DOTACAO" (orçada mais créditos até fim), "EMPENHADA",
     * "LIQUIDADA" ou "PAGA" no período. O filtro usa D (elemento da ficha), SF (subfunção), F
     * (função) e FH.
     */
    protected double despesa(String tipo, List<String> orgaos, Date inicio, Date fim, String filtro, Object... valores) {
        // The function and subfunction joins are LEFT joins, so fichas without a function still
        // count unless the filter tests F or SF, in which case their NULL codes fail the
        // comparison.
        String ficha = "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                + "\nLEFT JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nLEFT JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n";
        String doEmpenho = "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" + ficha;
        // The budgeted sum ignores both dates; the credit sum puts "CR.DATA <= ?" before the
        // filter, so data(fim) is bound ahead of the filter values.
        if (tipo.equals("DOTACAO")) {
            return soma("SELECT SUM(FH.VL_ORCADA) FROM CONTABIL_FICHA_DESPESA FH\n" + ficha
                    + "WHERE FH.ID_EXERCICIO = ? AND FH.ID_ORGAO IN (??)\n" + filtro, juntar(Global.exercicio, orgaos, valores))
                    + soma("SELECT SUM(CR.VALOR) FROM CONTABIL_CREDITO CR"
                            + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                            + ficha + "WHERE FH.ID_EXERCICIO = ? AND FH.ID_ORGAO IN (??) AND CR.DATA <= ?\n" + filtro,
                            juntar(Global.exercicio, orgaos, data(fim), valores));
        } else if (tipo.equals("EMPENHADA")) {
            // Commitments count only types EMO and EOA, dated by the commitment itself; the
            // liquidation and payment branches also accept SEO and SOA and use their own dates.
            return soma("SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n" + doEmpenho
                    + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA') AND EM.ID_ORGAO IN (??) AND EM.DATA BETWEEN ? AND ?\n" + filtro,
                    juntar(orgaos, data(inicio), data(fim), valores));
        } else if (tipo.equals("LIQUIDADA")) {
            return soma("SELECT SUM(LQ.VALOR) FROM CONTABIL_LIQUIDACAO LQ"
                    + "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = LQ.ID_REGEMPENHO\n" + doEmpenho
                    + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND EM.ID_ORGAO IN (??) AND LQ.DATA BETWEEN ? AND ?\n" + filtro,
                    juntar(orgaos, data(inicio), data(fim), valores));
        }
        // Any tipo other than the three tested above, "PAGA" included, falls through to this
        // payment sum.
        return soma("SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = P.ID_REGEMPENHO\n" + doEmpenho
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND EM.ID_ORGAO IN (??) AND P.DATA BETWEEN ? AND ?\n" + filtro,
                juntar(orgaos, data(inicio), data(fim), valores));
    }

    /** Junta valores soltos e arrays de valores numa só lista de parâmetros, na ordem. */
    protected static Object[] juntar(Object... partes) {
        // Flattens one level of Object[] only. For example, juntar(5, list, new Object[]{"a",
        // "b"}) gives [5, list, "a", "b"]. Lists stay whole so soma can widen them, and a null
        // part is added as null.
        List<Object> todos = new ArrayList<Object>();
        for (Object p : partes) {
            if (p instanceof Object[]) {
                for (Object v : (Object[]) p) {
                    todos.add(v);
                }
            } else {
                todos.add(p);
            }
        }
        return todos.toArray();
    }

    protected static java.sql.Date data(Date d) {
        // Keeps the same instant; a null date throws.
        return new java.sql.Date(d.getTime());
    }

    /** Primeiro dia do mês (1 a 12) do ano dado. */
    protected static Date inicio(int ano, int mes) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() resets the time fields, so the result is midnight on the first day; Calendar
        // months start at 0, hence mes - 1.
        c.clear();
        c.set(ano, mes - 1, 1);
        return c.getTime();
    }

    /** Último dia do mês (1 a 12) do ano dado. */
    protected static Date fim(int ano, int mes) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(ano, mes - 1, 1);
        // getActualMaximum follows the month's real length, so fim(ano, 2) lands on day 28 or 29
        // depending on leap years.
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * Indexed by month minus one; a month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
     */
    protected static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO",
        "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};

    /** Nome do período de meses, ex.: 3 e 4 dão "MARÇO-ABRIL". */
    protected static String periodo(int mes1, int mes2) {
        // periodo(1, 2) gives "JANEIRO-FEVEREIRO".
        return MESES[mes1 - 1] + "-" + MESES[mes2 - 1];
    }

    protected static double perc(double parte, double total) {
        // perc(25, 200) gives 12.5; a zero total returns 0.0 instead of dividing by zero.
        return total == 0 ? 0.0 : parte / total * 100;
    }
}
