package relatorio.balanco;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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

/**
 * Common frame of the annex and statement reports that DlgAnexo opens: the progress dialog, the
 * header parameters (órgão, município, brasão, signatures, the checked órgãos), the fill of
 * /rpt/NAME.jasper over a list of Linha rows, and the viewer or the printer. Each report gives its
 * layout, its title and its rows. The órgão filter arrives as DlgAnexo builds it ('010000','020000')
 * and is bound as statement parameters.
 */
public abstract class RptDemonstrativo {

    protected Acesso acesso;
    protected DlgProgresso progress;
    protected boolean ver_tela = true;
    /** txtMes index of DlgAnexo: 0 abertura, 1 to 12 the months, 13 balanço; -1 when not asked. */
    protected int mes;
    protected String orgao;
    protected String[] orgaos;
    protected int id_exercicio = Global.exercicio;

    protected RptDemonstrativo(Acesso acesso, boolean visualizar, int mes, String orgao, Dialog dlg) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        String[] itens = orgao.split(",");
        orgaos = new String[itens.length];
        for (int i = 0; i < itens.length; i++) {
            orgaos[i] = itens[i].trim().replace("'", "");
        }
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /** The layout, e.g. "/rpt/bal_anexoVI.jasper". */
    protected abstract String getArquivo();

    protected abstract String getTitulo();

    /** The rows of the report (Linha beans). */
    protected abstract List getRelatorio();

    /** Last month the figures take: the chosen month, or 13 (the whole year) when none was chosen. */
    protected int getMesFinal() {
        return (mes < 0 || mes > 13) ? 13 : mes;
    }

    public void exibirRelatorio() {
        try {
            Map parametros = getParametros();
            List lista = getRelatorio();
            InputStream arquivo = getClass().getResourceAsStream(getArquivo());
            JasperPrint impressao;
            try {
                impressao = JasperFillManager.fillReport(arquivo, parametros, new JRBeanCollectionDataSource(lista));
            } finally {
                if (arquivo != null) {
                    arquivo.close();
                }
            }
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    protected Map getParametros() {
        Map parametros = new HashMap();
        Vector<Object[]> org = consultar("SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?", Global.Orgao.id);
        if (!org.isEmpty()) {
            Object[] o = org.get(0);
            parametros.put("orgao", Util.extrairStr(o[0]));
            parametros.put("municipio", Util.extrairStr(o[2]));
            parametros.put("estado", Util.extrairStr(o[3]));
            if (o[1] instanceof byte[]) {
                ImageIcon brasao = new ImageIcon(Toolkit.getDefaultToolkit().createImage((byte[]) o[1]));
                parametros.put("logo", brasao.getImage());
            }
        }
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("titulo", getTitulo());
        parametros.put("exercicio", String.valueOf(id_exercicio));
        int ate = getMesFinal();
        parametros.put("mes", ate == 0 ? "ABERTURA" : ate == 13 ? "ANUAL" : Util.getNomeMes((byte) ate));
        parametros.put("poder", orgaos.length == 1 && orgaos[0].equals("010000") ? "Legislativo" : "Executivo");

        Vector<Object[]> ass = consultar("SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = ?", id_exercicio);
        if (!ass.isEmpty()) {
            Object[] a = ass.get(0);
            for (int i = 0; i < 3; i++) {
                parametros.put("assinatura" + (i + 1), Util.extrairStr(a[i * 2]));
                parametros.put("cargo_assina" + (i + 1), Util.extrairStr(a[i * 2 + 1]));
            }
        }
        String nome_orgao = "";
        for (Object[] o : consultar("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE " + in("ID_ORGAO") + " ORDER BY 1", (Object) orgaos)) {
            nome_orgao += Util.mascarar("##.##.##", Util.extrairStr(o[0])) + " - " + Util.extrairStr(o[1]) + "\n";
        }
        parametros.put("nome_orgao", nome_orgao);
        return parametros;
    }

    /** "COLUNA IN (?, ?)" with one mark per checked órgão; pass orgaos in the same place. */
    protected String in(String coluna) {
        StringBuilder sb = new StringBuilder(coluna).append(" IN (");
        for (int i = 0; i < orgaos.length; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(")").toString();
    }

    /** Runs a SELECT with its values bound in order; a String[] value fills as many marks. */
    protected Vector<Object[]> consultar(String sql, Object... valores) {
        Vector<Object[]> linhas = new Vector<Object[]>();
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql);
            try {
                int n = 1;
                for (Object v : valores) {
                    if (v instanceof String[]) {
                        for (String s : (String[]) v) {
                            ps.setString(n++, s);
                        }
                    } else {
                        ps.setObject(n++, v);
                    }
                }
                ResultSet rs = ps.executeQuery();
                int colunas = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] linha = new Object[colunas];
                    for (int i = 0; i < colunas; i++) {
                        linha[i] = rs.getObject(i + 1);
                    }
                    linhas.add(linha);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + "\n" + sql, e);
        }
        return linhas;
    }

    /**
     * Balances of the plan accounts whose code starts with one of the given classes, one row per
     * account: ID_PLANO, NOME, SUPERAVIT, then debit minus credit for the opening (MES 0), for
     * months 1 to the final month, and for the final month alone.
     */
    protected Vector<Object[]> getRazao(String classes) {
        int ate = getMesFinal();
        return consultar("SELECT P.ID_PLANO, P.NOME, P.SUPERAVIT,"
                + "\nSUM(CASE WHEN R.MES = 0 THEN COALESCE(R.VL_DEBITO, 0) - COALESCE(R.VL_CREDITO, 0) ELSE 0 END),"
                + "\nSUM(CASE WHEN R.MES > 0 THEN COALESCE(R.VL_DEBITO, 0) - COALESCE(R.VL_CREDITO, 0) ELSE 0 END),"
                + "\nSUM(CASE WHEN R.MES = ? THEN COALESCE(R.VL_DEBITO, 0) - COALESCE(R.VL_CREDITO, 0) ELSE 0 END)"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                + "\nWHERE R.ID_EXERCICIO = ? AND R.MES <= ? AND " + in("R.ID_ORGAO")
                + "\nAND POSITION(SUBSTRING(P.ID_PLANO FROM 1 FOR 1) IN CAST(? AS VARCHAR(20))) > 0"
                + "\nGROUP BY P.ID_PLANO, P.NOME, P.SUPERAVIT ORDER BY P.ID_PLANO",
                ate, id_exercicio, ate, orgaos, classes);
    }

    /** Name of the plan account that heads a code prefix (the prefix filled with zeros). */
    protected String getNomeConta(String prefixo) {
        Vector<Object[]> v = consultar("SELECT FIRST 1 NOME FROM CONTABIL_PLANO_CONTA WHERE ID_EXERCICIO = ? AND ID_PLANO STARTING WITH ?"
                + " AND TRIM(TRAILING '0' FROM ID_PLANO) = ? ORDER BY ID_PLANO", id_exercicio, prefixo, prefixo);
        return v.isEmpty() ? prefixo : prefixo + " - " + Util.extrairStr(v.get(0)[0]);
    }

    /** A CONTABIL_RECEITA or CONTABIL_DESPESA tree of the exercise: ID_REG -> {ID, NOME, NIVEL, ID_PARENTE}. */
    protected Map<Integer, Object[]> getArvore(String tabela) {
        String chave = tabela.equals("CONTABIL_RECEITA") ? "ID_REGRECEITA, ID_RECEITA" : "ID_REGDESPESA, ID_DESPESA";
        Map<Integer, Object[]> arvore = new HashMap<Integer, Object[]>();
        for (Object[] o : consultar("SELECT " + chave + ", NOME, NIVEL, ID_PARENTE FROM " + tabela + " WHERE ID_EXERCICIO = ?", id_exercicio)) {
            arvore.put(((Number) o[0]).intValue(), new Object[]{o[1], o[2], o[3], o[4]});
        }
        return arvore;
    }

    /** "código - nome" of the ancestor at the given level (or of the item itself); "" when absent. */
    protected String getNivel(Map<Integer, Object[]> arvore, Object id_reg, int nivel) {
        Object[] item = id_reg == null ? null : arvore.get(((Number) id_reg).intValue());
        for (int i = 0; item != null && i < 20; i++) {
            if (item[2] != null && ((Number) item[2]).intValue() <= nivel) {
                return Util.extrairStr(item[0]) + " - " + Util.extrairStr(item[1]);
            }
            item = item[3] == null ? null : arvore.get(((Number) item[3]).intValue());
        }
        return "";
    }

    /**
     * One row per ficha de despesa of the checked órgãos, for the year: 0 ID_REGDESPESA,
     * 1 ID_UNIDADE, 2 unidade name, 3 função, 4 its name, 5 subfunção, 6 its name, 7 ID_PROJETO,
     * 8 its name, 9 ID_PROGRAMA, 10 its name, 11 ID_APLICACAO, 12 orçada, 13 créditos,
     * 14 empenhado (EMO/EOA), 15 liquidado, 16 pago.
     */
    protected Vector<Object[]> getFichasDespesa() {
        String empenhos = " EM.ID_FICHA = FH.ID_FICHA AND EM.ID_ORGAO = FH.ID_ORGAO AND EM.ID_EXERCICIO = FH.ID_EXERCICIO"
                + " AND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')";
        return consultar("SELECT FH.ID_REGDESPESA, FH.ID_UNIDADE,"
                + "\n(SELECT FIRST 1 U.NOME FROM CONTABIL_UNIDADE U WHERE U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_ORGAO = FH.ID_ORGAO AND U.ID_EXERCICIO = FH.ID_EXERCICIO),"
                + "\nF.ID_FUNCAO, F.NOME, S.ID_FUNCAO, S.NOME, FH.ID_PROJETO,"
                + "\n(SELECT FIRST 1 PR.NOME FROM CONTABIL_PROJETO PR WHERE PR.ID_PROJETO = FH.ID_PROJETO AND PR.ID_ORGAO = FH.ID_ORGAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO),"
                + "\nFH.ID_PROGRAMA,"
                + "\n(SELECT FIRST 1 PG.NOME FROM CONTABIL_PROGRAMA PG WHERE PG.ID_PROGRAMA = FH.ID_PROGRAMA AND PG.ID_EXERCICIO = FH.ID_EXERCICIO),"
                + "\nFH.ID_APLICACAO, FH.VL_ORCADA,"
                + "\n(SELECT SUM(CR.VALOR) FROM CONTABIL_CREDITO CR WHERE CR.ID_FICHA = FH.ID_FICHA AND CR.ID_ORGAO = FH.ID_ORGAO AND CR.ID_EXERCICIO = FH.ID_EXERCICIO),"
                + "\n(SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM WHERE EM.ID_FICHA = FH.ID_FICHA AND EM.ID_ORGAO = FH.ID_ORGAO AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.TIPO_DESPESA IN ('EMO', 'EOA')),"
                + "\n(SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO WHERE" + empenhos + "),"
                + "\n(SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = P.ID_REGEMPENHO WHERE" + empenhos + ")"
                + "\nFROM CONTABIL_FICHA_DESPESA FH"
                + "\nLEFT JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nLEFT JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = ? AND " + in("FH.ID_ORGAO"),
                id_exercicio, orgaos);
    }

    /** One row per ficha de receita of the checked órgãos: 0 ID_REGRECEITA, 1 orçada, 2 arrecadada (REO/ROA). */
    protected Vector<Object[]> getFichasReceita() {
        return consultar("SELECT FH.ID_REGRECEITA, FH.VL_ORCADA,"
                + "\n(SELECT SUM(LR.VALOR) FROM CONTABIL_LANCTO_RECEITA LR WHERE LR.ID_FICHA = FH.ID_FICHA AND LR.ID_ORGAO = FH.ID_ORGAO"
                + " AND LR.ID_EXERCICIO = FH.ID_EXERCICIO AND LR.TIPO IN ('REO', 'ROA'))"
                + "\nFROM CONTABIL_FICHA_RECEITA FH WHERE FH.ID_EXERCICIO = ? AND " + in("FH.ID_ORGAO"),
                id_exercicio, orgaos);
    }

    /** "id - nome", or the id alone, or "" when both are missing. */
    protected static String rotulo(Object id, Object nome) {
        String s = Util.extrairStr(id);
        return nome == null ? s : s + " - " + Util.extrairStr(nome);
    }

    /** Adds the figures to the line of these groups, creating it; lines come out sorted by their texts. */
    protected static void somar(Map<String, Linha> linhas, String grupo1, String grupo2, String descricao, double... valores) {
        String chave = grupo1 + "\t" + grupo2 + "\t" + descricao;
        Linha l = linhas.get(chave);
        if (l == null) {
            linhas.put(chave, new Linha(grupo1, grupo2, descricao, valores));
        } else {
            l.somar(valores);
        }
    }

    protected static double valor(Object o) {
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    /** One line of a statement: up to three grouping levels, the item and five figures. */
    public static class Linha {

        private String grupo1;
        private String grupo2;
        private String grupo3;
        private String descricao;
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;

        public Linha(String grupo1, String grupo2, String descricao, double... valores) {
            this.grupo1 = grupo1;
            this.grupo2 = grupo2;
            this.descricao = descricao;
            double[] v = new double[5];
            System.arraycopy(valores, 0, v, 0, Math.min(5, valores.length));
            // + 0.0 turns a -0.0 (a zero times -1) into 0.0
            valor1 = v[0] + 0.0;
            valor2 = v[1] + 0.0;
            valor3 = v[2] + 0.0;
            valor4 = v[3] + 0.0;
            valor5 = v[4] + 0.0;
        }

        void somar(double... v) {
            valor1 += v.length > 0 ? v[0] : 0;
            valor2 += v.length > 1 ? v[1] : 0;
            valor3 += v.length > 2 ? v[2] : 0;
            valor4 += v.length > 3 ? v[3] : 0;
            valor5 += v.length > 4 ? v[4] : 0;
        }

        public String getGrupo1() {
            return grupo1;
        }

        public String getGrupo2() {
            return grupo2;
        }

        public String getGrupo3() {
            return grupo3;
        }

        public void setGrupo3(String grupo3) {
            this.grupo3 = grupo3;
        }

        public String getDescricao() {
            return descricao;
        }

        public double getValor1() {
            return valor1;
        }

        public double getValor2() {
            return valor2;
        }

        public double getValor3() {
            return valor3;
        }

        public double getValor4() {
            return valor4;
        }

        public double getValor5() {
            return valor5;
        }
    }
}
