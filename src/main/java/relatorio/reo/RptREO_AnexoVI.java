/*
 * Builds and shows or prints a bimonthly report: one row per organ and resource group, with sums
 * of journal entries in fixed plan accounts. getRelatorio first groups expense records of the
 * selected organs by the first five characters of the application code. It then sums journal
 * values for each group through the soma* helpers into Tabela beans and drops rows whose values
 * all add up to zero. exibirRelatorio adds header data, a period title and signatures, then fills
 * a compiled Jasper template. The progress dialog opened by the constructor is shared across these
 * steps and closed only at the end of exibirRelatorio. setPublica and setVlPublicacao must be
 * called before exibirRelatorio to have any effect.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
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

/**
 * Each instance is meant for one run: the constructor opens the progress dialog and
 * exibirRelatorio disposes it, so calling exibirRelatorio again would reuse a disposed dialog.
 */
public class RptREO_AnexoVI {

    private Acesso acesso;
    /**
     * Created in the constructor; getRelatorio sets its maximum and advances it, and
     * exibirRelatorio hides or disposes it.
     */
    private DlgProgresso progress;
    /**
     * True opens the filled report in a viewer; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * bim2 is the last month included, compared as d.MES <= bim2 in the summing queries; when it
     * equals 12, getRelatorio also fills the month-13 columns.
     */
    private int bim1, bim2;
    private String bimestre;
    /**
     * Inserted verbatim inside an SQL IN (...) list, so it must already be a comma-separated list
     * of SQL literals of organ ids.
     */
    private String where;
    /**
     * Chooses the publication template variant and adds the cost line; false unless setPublica is
     * called.
     */
    private boolean publica;
    private String vlPublicacao;
    private double total_nao_processado = 0;
    private double total_processado = 0;

    /**
     * Stores the run parameters and shows the progress dialog right away, before any query runs.
     */
    public RptREO_AnexoVI(Acesso acesso, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String where) {
        this.acesso = acesso;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.ver_tela = visualizar;
        this.bimestre = bimestre;
        this.where = where;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog synchronously so its label is visible while the same thread goes on to
        // block in long queries.
        progress.update(progress.getGraphics());
    }

    /**
     * Builds the data rows before reading the header data, so the progress dialog tracks the slow
     * part first. The header data are the organ, its crest, the period title and the signatures.
     */
    public synchronized void exibirRelatorio() {
        // gera lista de valores para imprimir
        InputStream gif_data = null;

        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        String nome_bim = "";

        // Runs every per-group query; this is where most of the time goes.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        /// obtem dados
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked; if no organ row exists or a read fails, the
            // exception is only logged. orgao, cidade and estado then stay null and the report is
            // still produced.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        // The crest image and the logo parameter are set only when crest bytes were read;
        // otherwise the template gets no logo entry.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        // The title is chosen by exact match on the bimestre label; any other label leaves it
        // empty. For example, "3º BIMESTRE" with exercicio 2020 gives "PERÍODO: JANEIRO A JUNHO
        // 2020/BIMESTRE MAIO-JUNHO".
        if (bimestre.equals("1º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
        } else if (bimestre.equals("2º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
        } else if (bimestre.equals("3º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";
        } else if (bimestre.equals("4º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
        } else if (bimestre.equals("5º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
        } else if (bimestre.equals("6º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
        }

        parametros.put("titulo", nome_bim);

        String assinal, assina2, assina3, cargo_assinal, cargo_assina2, cargo_assina3, conInterno, cargo_conInterno;

        // assinaturas do exercício
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();

        assinal = qry_as.getString("ASSINATURA1");
        cargo_assinal = qry_as.getString("CARGO_ASSINA1");

        assina2 = qry_as.getString("ASSINATURA2");
        cargo_assina2 = qry_as.getString("CARGO_ASSINA2");

        assina3 = qry_as.getString("ASSINATURA3");
        cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        conInterno = qry_as.getString("CONTROLE");
        cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);

        JasperPrint impressao = null;

        try {
            // See the report in a JFrame.

            InputStream input;

            // Template choice: publica in the 6th bimestre uses anexoVI_publica2, publica in any
            // other bimestre uses anexoVI_publica2_2, and no publica also uses anexoVI_publica2.
            if (publica) {
                // Only in publication mode is the extra cost description query run, through
                // getDescricaoCusto; vlPublicacao is concatenated as given, so null would print as
                // "null".
                parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
                input = getClass().getResourceAsStream("/rpt/anexoVI_publica2.jasper");
                //se for diferente de 6º bimestre usa o outro anexo
                if (bimestre.equals("6º BIMESTRE") == false) {
                    input = getClass().getResourceAsStream("/rpt/anexoVI_publica2_2.jasper");
                }
            } else {
                input = getClass().getResourceAsStream("/rpt/anexoVI_publica2.jasper");
            }

            // Any failure from here on, including a missing template stream, ends in the error
            // dialog below instead of propagating.
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing; the false argument prints without
                // showing a print dialog.
                progress.setVisible(false);
                // Imprime direto, sem visualização.
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached after both a success and a caught failure, so the dialog is always closed unless
        // the signature query above threw.
        progress.dispose();
    }

    /**
     * Returns the PUBLICA_REO text of the current exercise's first row and echoes the SQL to
     * standard output.
     */
    public String getDescricaoCusto() {
        String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
                + "FROM EXERCICIO E \n"
                + "WHERE E.ID_EXERCICIO = " + Global.exercicio;
        System.out.println(sql);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getString("DESCRICAO");
    }

    /**
     * Returns Tabela beans in the query's order of organ type, organ id and resource, keeping only
     * groups whose summed values are non-zero.
     */
    public List getRelatorio() {
        List lista = new ArrayList();

        // Counts raw expense records, excluding application codes starting with '9', only to size
        // the progress bar; the loop below advances once per distinct group.
        String cmd = "SELECT count(1)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "inner join CONTABIL_ORGAO O on FH.ID_ORGAO = O.ID_ORGAO\n"
                + "where o.ID_ORGAO IN (" + where + ") and substring(fh.ID_APLICACAO from 1 for 1) <> '9'";

        EddyDataSource.Query qry = acesso.newQuery(cmd);
        qry.next();
        progress.setMaxProgress(qry.getInt(1));

        // Groups by organ and resource prefix: the first five characters of ID_APLICACAO plus
        // '0000'. For example, "011000012" becomes "011000000", so every code sharing "01100"
        // lands in one row.
        cmd = "SELECT DISTINCT O.ID_ORGAO, O.TIPO_ORGAO, O.NOME, substring(fh.ID_APLICACAO from 1 for 5)||'0000' as ID_RECURSO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "inner join CONTABIL_ORGAO O on FH.ID_ORGAO = O.ID_ORGAO\n"
                + "where o.ID_ORGAO IN (" + where + ") and substring(fh.ID_APLICACAO from 1 for 1) <> '9'"
                + "\nORDER BY 2, 1, 4";
        qry = acesso.newQuery(cmd);

        int i = 0;
        while (qry.next()) {
            Tabela tab = new Tabela();

            tab.setEntidade(this.getTipo(qry.getString("TIPO_ORGAO")));
            tab.setOrgao(qry.getString("NOME"));
            // Label is the five-character prefix plus the getNomeRecurso text; for example,
            // "011000000" gives "01100 TESOURO GERAL Conv/Entid./Fundos".
            tab.setRecurso(qry.getString("ID_RECURSO").substring(0, 5) + " " + this.getNomeRecurso(qry.getString("ID_RECURSO")));
            // Account lists are spliced raw into an SQL IN clause, so each must be quoted and
            // comma-separated; each helper runs its own query per call, and somaPlanoConta runs
            // two.
            tab.setVlanterior1(this.somaInscricaoLiquidacao("'891210100'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlanterior2(this.somaInscricaoLiquidacao("'891220100', '891220200', '891220500'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlliquidado(this.somaLiquidacao("'891220200'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlpagamento1(this.somaPlanoConta("'891210200'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlpagamento2(this.somaPlanoConta("'891220300'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlcancelado1(this.somaPlanoConta("'632910100'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            tab.setVlcancelado2(this.somaPlanoConta("'631990000'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));

            // Sum of the seven columns that are filled for every bimestre; it is used only to
            // decide whether the row is kept.
            double total = tab.getVlanterior1() + tab.getVlanterior2()
                    + tab.getVlcancelado1() + tab.getVlcancelado2()
                    + tab.getVlpagamento1() + tab.getVlpagamento2()
                    + tab.getVlliquidado();

            // Month-13 columns are filled only when the period ends in December; otherwise they
            // keep the default 0.
            if (bim2 == 12) {
                tab.setVlprocessado1(this.somaPlanoContaMes13("'532700000'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
                tab.setVlprocessado2(this.somaPlanoContaMes13("'531700000'", qry.getString("ID_RECURSO"), qry.getString("ID_ORGAO")));
            }

            double tot = tab.getVlprocessado1() + tab.getVlprocessado2();

            // Rows are dropped when the nine columns add up to exactly zero, which also happens
            // when positive and negative values cancel, for example 100 and -100.
            if (total + tot != 0) {
                lista.add(tab);
            }

            System.out.println(qry.getString("ID_RECURSO").substring(0, 5) + "," + Util.parseSqlToBrFloat(tot));
            // Progress starts at 0, so after n groups the bar shows n - 1.
            progress.setProgress(i);
            i++;
        }

        return lista;
    }

    //soma as contas de inscricao e liquidaçao
    private double somaInscricaoLiquidacao(String conta, String recurso, String orgao) {
        String sql = "select sum(d.VALOR) \n"
                + "from CONTABIL_DIARIO d \n"
                + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n"
                + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n"
                + "where d.TIPO = 'ABE' and d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.MES <= " + bim2 + "\n"
                + "and pc.ID_PLANO in (" + conta + ")" + "\n"
                + "and substring(d.ID_APLICACAO from 2 for 4) = " + Util.quotarStr(recurso.substring(1, 5)) + "\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(orgao);

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    // soma os créditos das contas, exceto lançamentos de abertura
    private double somaLiquidacao(String conta, String recurso, String orgao) {
        String sql = "select sum(d.VALOR) \n"
                + "from CONTABIL_DIARIO d \n"
                + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n"
                + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.MES <= " + bim2 + "\n"
                + "and d.tipo <> 'ABE' "
                + "\n"
                + "and pc.ID_PLANO in (" + conta + ")" + "\n"
                + "and substring(d.ID_APLICACAO from 2 for 4) = " + Util.quotarStr(recurso.substring(1, 5)) + "\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(orgao);

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Returns the net credit of the accounts: credits minus debits up to month bim2, over every
     * entry type. For example, 500 credited and 120 debited gives 380, and more debits than
     * credits gives a negative value.
     */
    private double somaPlanoConta(String conta, String recurso, String orgao) {
        String sql = "select sum(d.VALOR) \n"
                + "from CONTABIL_DIARIO d \n"
                + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n"
                + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.MES <= " + bim2 + "\n"
                + "and pc.ID_PLANO in (" + conta + ")" + "\n"
                + "and substring(d.ID_APLICACAO from 2 for 4) = " + Util.quotarStr(recurso.substring(1, 5)) + "\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(orgao);

        Vector v = acesso.getVector(sql);
        double total_credito = Util.extrairDouble(((Object[]) v.get(0))[0]);

        sql = "select sum(d.VALOR) \n"
                + "from CONTABIL_DIARIO d \n"
                + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n"
                + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.MES <= " + bim2 + "\n"
                + "and pd.ID_PLANO in (" + conta + ")" + "\n"
                + "and substring(d.ID_APLICACAO from 2 for 4) = " + Util.quotarStr(recurso.substring(1, 5)) + "\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(orgao);

        v = acesso.getVector(sql);
        double total_debito = Util.extrairDouble(((Object[]) v.get(0))[0]);

        return total_credito - total_debito;
    }

    /**
     * Sums only debits to the accounts and only in month 13, whatever bim2 is; getRelatorio calls
     * it only when bim2 is 12.
     */
    private double somaPlanoContaMes13(String conta, String recurso, String orgao) {
        String sql = "select sum(d.VALOR) \n"
                + "from CONTABIL_DIARIO d \n"
                + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n"
                + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.MES = 13"
                + "\nand pd.ID_PLANO in (" + conta + ")" + "\n"
                + "and substring(d.ID_APLICACAO from 2 for 4) = " + Util.quotarStr(recurso.substring(1, 5)) + "\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(orgao);

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so property names must
     * match the field names declared in the Jasper templates. As an inner class, each instance is
     * created from the enclosing report.
     */
    public class Tabela {

        private String entidade;
        private String orgao;
        private String recurso;

        /**
         * The value fields default to 0; vlprocessado1 and vlprocessado2 stay 0 unless
         * getRelatorio fills them for the December period.
         */
        private double vlanterior1;
        private double vlanterior2;

        private double vlprocessado1;
        private double vlprocessado2;

        private double vlcancelado1;
        private double vlcancelado2;

        private double vlpagamento1;
        private double vlpagamento2;

        private double vlliquidado;

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public String getEntidade() {
            return entidade;
        }

        public void setEntidade(String entidade) {
            this.entidade = entidade;
        }

        public String getOrgao() {
            return orgao;
        }

        public void setOrgao(String orgao) {
            this.orgao = orgao;
        }

        public double getVlanterior1() {
            return vlanterior1;
        }

        public void setVlanterior1(double vlanterior1) {
            this.vlanterior1 = vlanterior1;
        }

        public double getVlanterior2() {
            return vlanterior2;
        }

        public void setVlanterior2(double vlanterior2) {
            this.vlanterior2 = vlanterior2;
        }

        public double getVlprocessado1() {
            return vlprocessado1;
        }

        public void setVlprocessado1(double vlprocessado1) {
            this.vlprocessado1 = vlprocessado1;
        }

        public double getVlprocessado2() {
            return vlprocessado2;
        }

        public void setVlprocessado2(double vlprocessado2) {
            this.vlprocessado2 = vlprocessado2;
        }

        public double getVlcancelado1() {
            return vlcancelado1;
        }

        public void setVlcancelado1(double vlcancelado1) {
            this.vlcancelado1 = vlcancelado1;
        }

        public double getVlcancelado2() {
            return vlcancelado2;
        }

        public void setVlcancelado2(double vlcancelado2) {
            this.vlcancelado2 = vlcancelado2;
        }

        public double getVlpagamento1() {
            return vlpagamento1;
        }

        public void setVlpagamento1(double vlpagamento1) {
            this.vlpagamento1 = vlpagamento1;
        }

        public double getVlpagamento2() {
            return vlpagamento2;
        }

        public void setVlpagamento2(double vlpagamento2) {
            this.vlpagamento2 = vlpagamento2;
        }

        public double getVlliquidado() {
            return vlliquidado;
        }

        public void setVlliquidado(double vlliquidado) {
            this.vlliquidado = vlliquidado;
        }
    }

    /**
     * Maps the organ type code: "C" to legislative, "P" to executive, and any other code to
     * ÓRGÃOS/ENTIDADES; a null code throws NullPointerException.
     */
    public String getTipo(String id) {
        String tipo;

        if (id.equals("C")) {
            tipo = "PODER LEGISLATIVO";
        } else if (id.equals("P")) {
            tipo = "PODER EXECUTIVO";
        } else {
            tipo = "ORGÃOS/ENTIDADES";
        }

        return tipo;
    }

    /**
     * Builds a name from two parts of the id: character 2 picks the source and characters 3 to 5
     * pick the purpose. Either part adds nothing when its code is not listed, so "09999" returns
     * "". The id must have at least five characters or substring throws.
     */
    public String getNomeRecurso(String id) {
        String out = "";

        if (id.substring(1, 2).equals("1")) {
            out = "TESOURO";
        } else if (id.substring(1, 2).equals("2")) {
            out = "TRANSF.ESTADUAL";
        } else if (id.substring(1, 2).equals("3")) {
            out = "RECURSO PRÓPRIO FUNDOS";
        } else if (id.substring(1, 2).equals("4")) {
            out = "ADMINISTRAÇÃO INDIRETA";
        } else if (id.substring(1, 2).equals("5")) {
            out = "TRANSF.FEDERAL";
        }

        if (id.substring(2, 5).equals("100")) {
            out = out + " GERAL Conv/Entid./Fundos";
        } else if (id.substring(2, 5).equals("110")) {
            out = out + " GERAL";
        } else if (id.substring(2, 5).equals("111") || id.substring(2, 5).equals("121") || id.substring(2, 5).equals("131")) {
            out = out + " REMUNERAÇÃO APLIC.FINANCEIRAS";
        } else if (id.substring(2, 5).equals("120")) {
            out = out + " ALIENAÇÃO DE BENS";
        } else if (id.substring(2, 5).equals("112")) {
            out = out + " TRANSF.FEDERAL";
        } else if (id.substring(2, 5).equals("130")) {
            out = out + " CIDE Conv/Entid./Fundos";
        } else if (id.substring(2, 5).equals("130")) {
            out = out + " CIDE Conv/Entid./Fundos";
        } else if (id.substring(2, 5).equals("200")) {
            out = out + " EDUCAÇÃO";
        } else if (id.substring(2, 5).equals("210")) {
            out = out + " EDUCAÇÃO INFATIL";
        } else if (id.substring(2, 5).equals("211")) {
            out = out + " EDUCAÇÃO ";
        } else if (id.substring(2, 5).equals("220")) {
            out = out + " EDUCAÇÃO FUNDAMENTAL";
        } else if (id.substring(2, 5).equals("230")) {
            out = out + " ENSINO MÉDIO";
        } else if (id.substring(2, 5).equals("240")) {
            out = out + " EDUCAÇÃO ESPECIAL";
        } else if (id.substring(2, 5).equals("250")) {
            out = out + " EDUCAÇÃO-FUNDEF";
        } else if (id.substring(2, 5).equals("251")) {
            out = out + " EDUCAÇÃO-FUNDEF MAGISTÉRIO";
        } else if (id.substring(2, 5).equals("252")) {
            out = out + " EDUCAÇÃO-FUNDEF OUTROS";
        } else if (id.substring(2, 5).equals("260")) {
            out = out + " EDUCAÇÃO-FUNDEB";
        } else if (id.substring(2, 5).equals("261")) {
            out = out + " EDUCAÇÃO-FUNDEB MAGISTÉRIO";
        } else if (id.substring(2, 5).equals("262")) {
            out = out + " EDUCAÇÃO-FUNDEB OUTROS";
        } else if (id.substring(2, 5).equals("300")) {
            out = out + " SAÚDE";
        } else if (id.substring(2, 5).equals("310")) {
            out = out + " SAÚDE - GERAL";
        } else if (id.substring(2, 5).equals("320")) {
            out = out + " SAÚDE - TAXAS";
        } else if (id.substring(2, 5).equals("340")) {
            out = out + " SAÚDE - OUTROS";
        } else if (id.substring(2, 5).equals("400")) {
            out = out + " TRÂNSITO";
        } else if (id.substring(2, 5).equals("410")) {
            out = out + " TRÂNSITO SINALIZAÇÃO";
        } else if (id.substring(2, 5).equals("450")) {
            out = out + " TRÂNSITO FISCALIZAÇÃO";
        } else if (id.substring(2, 5).equals("470")) {
            out = out + " TRÂNSITO FUNSET";
        } else if (id.substring(2, 5).equals("500")) {
            out = out + " ASSISTÊNCIA SOCIAL";
        } else if (id.substring(2, 5).equals("510")) {
            out = out + " ASSISTÊNCIA SOCIAL GERAL";
        }

        return out;
    }

    /**
     * Must be set before exibirRelatorio, since it is read only while the template is chosen.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Used only when publica is true, as the cost text in the vlPublicacao parameter.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }
}
