/*
 * Builds a JasperReports report that, for each organ and five-character resource prefix, totals
 * EMR commitments from earlier years. For each row it shows what stayed processed and unprocessed
 * at the start of the year, then what was liquidated, cancelled and paid up to month bim2, and,
 * when bim2 is 12, what remains from the current year. The constructor opens a progress dialog.
 * exibirRelatorio calls getRelatorio, which walks the organ/resource rows and calls the query
 * helpers for each one; the Tabela beans it collects feed the report along with header, period and
 * signature parameters. Inscricao and InscricaoExercicio return their results only through the
 * shared fields total_processado and total_nao_processado, so those fields must be read right
 * after the call that filled them. setPublica and setVlPublicacao take effect only if called
 * before exibirRelatorio.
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
 * The progress dialog is created in the constructor and disposed in the finally block of
 * exibirRelatorio, and all helper queries update that same dialog.
 */
public class RptREO_AnexoVI_1 {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * True opens a JasperViewer window; false sends the filled report straight to the printer,
     * with printReport's dialog flag set to false.
     */
    private Boolean ver_tela = true;
    /**
     * bim2 is the last month included: every month filter below uses "<= bim2", so totals run
     * cumulatively from January, and the value 12 also turns on the year-end columns in
     * getRelatorio.
     */
    private int bim1, bim2;
    /**
     * Must match one of the six exact labels checked in exibirRelatorio, including the "º" sign;
     * any other text leaves the report title empty.
     */
    private String bimestre;
    /**
     * Pasted as raw SQL inside "IN (...)" in getRelatorio, so it has to be a ready-made,
     * comma-separated list of organ ids with quoting already applied.
     */
    private String where;

    private boolean publica;
    private String vlPublicacao;

    /**
     * Accumulators shared by Inscricao and InscricaoExercicio. Each of those methods zeroes them
     * first, so their values belong only to the most recent call.
     */
    private double total_nao_processado = 0;
    private double total_processado = 0;

    /**
     * Shows the progress dialog as soon as the object is built, so it is already on screen while
     * getRelatorio runs its queries.
     */
    public RptREO_AnexoVI_1(Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao) {
        this.acesso = a;

        this.bim1 = bim1;
        this.bim2 = bim2;
        this.ver_tela = visualizar;
        this.bimestre = bimestre;
        where = condicao;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog right away through its own Graphics, so the label appears before the
        // calling thread goes on to the blocking database work.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report: detail rows first, then the organ header, period title and
     * signatures, then fill and display. Exceptions from the header and signature queries are not
     * caught here; they reach the caller after the finally block has disposed the dialog.
     */
    public synchronized void exibirRelatorio() {
        try {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        String nome_bim = "";
        // getRelatorio does all the per-row queries. It has to finish before the data source can
        // be built, because JRBeanCollectionDataSource wraps the finished list.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Reads the header data for the organ in Global.Orgao.id; only the first row is used.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        // If the query returns no row or a column read fails, the error is only printed, and
        // orgao, cidade, estado and the logo stay null; the report is still filled with those
        // empty values.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // The icon gets an image only when the organ has logo bytes, and the "logo" parameter
        // below is set only in that case.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // The footer text is the user's name, " - ", then the current date as formatted by
        // Util.parseSqlToBrDate.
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

        // Maps the bimester label to a cumulative period title. For example, "3º BIMESTRE" gives
        // "PERÍODO: JANEIRO A JUNHO", then the exercise, then "/BIMESTRE MAIO-JUNHO".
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

        //RELATÓRIO DE ASSINATURA!!!\\
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        // Signature names and job titles come from the EXERCICIO row of the current exercise. The
        // first row is read without checking that next() found one.
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        String conInterno = qry_as.getString("CONTROLE");
        String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

        // The three signature slots and the internal-control pair are passed under fixed parameter
        // names, which must match the parameters declared in the compiled template.
        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);

        //FIM DA ASSINATURA!!!\\
        JasperPrint impressao = null;
        try {
            InputStream input;
            // Both branches load the same compiled template, so publica only decides whether the
            // vlPublicacao line is set. That line joins the organ name, the cost string from
            // setVlPublicacao and the text from getDescricaoCusto, which is queried only in this
            // branch.
            if (publica) {
                parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
                input = this.getClass().getResourceAsStream("/rpt/anexoVI_publica2.jasper");
            } else {
                input = this.getClass().getResourceAsStream("/rpt/anexoVI_publica2.jasper");
            }
            // Fills the template from the stream, the parameter map and the Tabela beans; the
            // getters of each bean supply the report fields.
            impressao = JasperFillManager.fillReport(input, parametros, ds);

            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Only the print branch hides the dialog before sending the job; in the viewer
                // branch the dialog stays up until the finally block disposes it.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // A failure while loading, filling, viewing or printing is shown as an error dialog
            // and printed to the console; it does not propagate.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        } finally {
            // Disposes the dialog on every exit path, including exceptions from getRelatorio or
            // the signature query that escape this method.
            progress.dispose();
        }
    }

    /**
     * Returns the PUBLICA_REO text of the current exercise, which is added to the publication
     * line. It prints the SQL to the console and reads the first row without checking that one
     * exists.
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
     * Builds one Tabela per organ and resource prefix and keeps only the rows where some amount is
     * non-zero. Each row costs several queries plus one query per commitment inside Inscricao and
     * InscricaoExercicio, so run time grows with the number of commitments.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String cmd = "SELECT COUNT(*) FROM CONTABIL_ORGAO O ";
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        qry.next();
        progress.setMaxProgress(qry.getRowCount());

        // The DISTINCT query pairs each organ in the where list with every five-character prefix
        // of its expense fichas' ID_APLICACAO, padded with '0000'. For example, "011100123"
        // becomes "011100000". Rows are ordered by organ type, organ id and resource.
        cmd = "SELECT DISTINCT O.ID_ORGAO, O.TIPO_ORGAO, O.NOME, substring(fh.ID_APLICACAO from 1 for 5)||'0000' as ID_RECURSO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "inner join CONTABIL_ORGAO O on FH.ID_ORGAO = O.ID_ORGAO\n"
                + "where o.ID_ORGAO IN (" + where + ") ORDER BY 2, 1, 4";
        qry = acesso.newQuery(cmd);
        // The bar is sized to this result, but the nested Inscricao and InscricaoExercicio calls
        // reset its range to their own row counts, so the bar restarts within each row.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i);

            Tabela tab = new Tabela();

            tab.setEntidade(getTipo(qry.getString("TIPO_ORGAO")));
            tab.setOrgao(qry.getString("NOME"));
            // The label is the five-character prefix plus the text built by getNomeRecurso from
            // the padded id, e.g. "01110 TESOURO GERAL".
            tab.setRecurso(qry.getString("ID_RECURSO").substring(0, 5) + " " + getNomeRecurso(qry.getString("ID_RECURSO")));

            int ano_anterior = Global.exercicio - 1;
            // Inscricao over all exercises up to the previous year fills the shared totals, which
            // are copied into the opening processed and unprocessed columns at once, before
            // anything else can overwrite them.
            Inscricao(qry.getString("ID_ORGAO"), ano_anterior, qry.getString("ID_RECURSO"));
            tab.setVlanterior1(total_processado);
            tab.setVlanterior2(total_nao_processado);
            // The conta argument is passed in, but the SQL of getLiquidado and getLiquidadoInicial
            // does not use it.
            double valor_liquidado = getLiquidado(qry.getString("ID_ORGAO"), "'212160203', '212160201'", qry.getString("ID_RECURSO"));
            double valor_liquidado_inicial = getLiquidadoInicial(qry.getString("ID_ORGAO"), "'212160203', '212160201'", qry.getString("ID_RECURSO"));
            double valor_cancelado_203 = getCancelado203(qry.getString("ID_ORGAO"), qry.getString("ID_RECURSO"));

            // Liquidated column = (liquidated up to last year, less payments up to last year) +
            // (liquidated this year up to bim2, less paid this year up to bim2) - the
            // 212160203/631990000 variations. For example, 400 + 500 - 50 gives 850.
            tab.setVlliquidado(valor_liquidado_inicial + valor_liquidado - valor_cancelado_203);
            // true picks the cancellations of processed balances and false those of unprocessed
            // ones, both counted up to month bim2.
            tab.setVlcancelado1(getCancelado(qry.getString("ID_ORGAO"), qry.getString("ID_RECURSO"), true));
            tab.setVlcancelado2(getCancelado(qry.getString("ID_ORGAO"), qry.getString("ID_RECURSO"), false));
            // The processed column counts payments on commitments that already had a liquidation
            // before this year; the other column counts payments on commitments that had none.
            tab.setVlpagamento1(getPagamentoProcessado(qry.getString("ID_ORGAO"), "212160201", qry.getString("ID_RECURSO")));
            tab.setVlpagamento2(getPagamento(qry.getString("ID_ORGAO"), "212160203", qry.getString("ID_RECURSO")));

            // Sums every column filled so far, so that the row can be kept or dropped below.
            double total = tab.getVlanterior1() + tab.getVlanterior2() + tab.getVlcancelado1() + tab.getVlcancelado2() + tab.getVlpagamento1() + tab.getVlpagamento2() + tab.getVlliquidado();
            // Only a run that ends in December works out the year-end balances, from the
            // commitments of the current exercise; in other runs both processado columns stay 0.
            if (bim2 == 12) {
                InscricaoExercicio(qry.getString("ID_ORGAO"), Global.exercicio, qry.getString("ID_RECURSO"));
                tab.setVlprocessado1(total_processado);
                tab.setVlprocessado2(total_nao_processado);
            }
            // When bim2 is not 12, the shared totals still hold the previous-year values from
            // Inscricao, so tot repeats the opening balances; otherwise it holds the year-end
            // values.
            double tot = total_processado + total_nao_processado;

            // A row is dropped only when the sum of all its amounts is exactly zero.
            if (total + tot != 0) {
                lista.add(tab);
            }
            // Console trace of each resource prefix and its tot value, formatted with
            // Util.parseSqlToBrFloat.
            System.out.println(qry.getString("ID_RECURSO").substring(0, 5) + "," + Util.parseSqlToBrFloat(tot));
            i++;
        }
        return lista;
    }

    /**
     * For every EMR commitment of the organ with exercise up to ano and a matching resource
     * prefix, works out the open balance as of year ano and splits it into processed and
     * unprocessed parts, adding them into the shared totals.
     */
    private void Inscricao(String id_orgao, int ano, String id_recurso) {
        total_nao_processado = 0;
        total_processado = 0;
        String sql
                = "SELECT E.DATA, E.ID_EMPENHO, E.ID_FICHA, F.NOME, D.ID_DESPESA, R.ID_RECURSO, R.NOME, FH.ID_UNIDADE, E.VALOR, E.ID_EXERCICIO, FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "LEFT JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA = 'EMR' AND E.ID_ORGAO = "
                + Util.quotarStr(id_orgao)
                + "\nAND E.ID_EXERCICIO <= "
                + ano
                + "\nand substring(FH.ID_APLICACAO from 1 for 5) = "
                + Util.quotarStr(id_recurso.substring(0, 5))
                + "\nORDER BY E.ID_EXERCICIO";
        // Column positions used below follow the SELECT list: index 1 is ID_EMPENHO, 8 is VALOR
        // and 9 is ID_EXERCICIO.
        Vector qry = acesso.getVector(sql);

        // With no commitments the range becomes -1, the loop does not run and both totals stay 0.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);
            // ano is passed as the cut-off year, so cancellations, liquidations and payments made
            // after that year are left out.
            double vl_cancelado = getCancela(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            double vl_processado = getProcessado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            double vl_pagamento = getPagto(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            // Open balance = commitment value - cancelled - paid. For example, 1000 - (100 + 300)
            // gives 600.
            double vl_resto = Util.extrairDouble(itm[8]) - (vl_cancelado + vl_pagamento);
            double vl_naoprocessado = 0;
            // Keeps only the liquidated part not yet paid: with 500 liquidated and 300 paid,
            // processed becomes 200.
            vl_processado = vl_processado - vl_pagamento;
            // The unprocessed part is the open balance minus its processed part, 600 - 200 = 400
            // in the example; an open balance of exactly 0 leaves it at 0.
            if (vl_resto != 0) {
                vl_naoprocessado = vl_resto - vl_processado;
            }

            // Adds 0.005 before truncarValor at two places and counts the commitment only if the
            // result is not zero.
            if (Util.truncarValor(vl_resto + 0.005, 2) != 0) {
                total_nao_processado += vl_naoprocessado;
                total_processado += vl_processado;
            }
        }
    }

    /**
     * Looks up the plan accounts (ID_PLANO) reached through the liquidations of one commitment
     * dated up to ano_corrente, grouped per account, and returns the account from the last
     * returned row, or "" when there is none.
     */
    private String getUltimaLiquidacao(int id_empenho, int ano, int ano_corrente, String id_orgao) {
        String inner_sql;

        if (Global.exercicio < 2013) {
            inner_sql = "\nINNER JOIN CONTABIL_PLANO_CONTA p ON p.ID_REGPLANO = L.ID_APLICACAO ";
        } else {
            inner_sql = "\nINNER JOIN CONTABIL_PLANO_CONTA p ON p.ID_REGPLANO = L.ID_APLICACAO ";
        }

        String sql = "SELECT max(l.DATA), p.ID_PLANO "
                + "\nFROM CONTABIL_LIQUIDACAO L "
                + inner_sql
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "\nWHERE E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND EXTRACT(YEAR FROM L.DATA) <= " + ano_corrente
                + " GROUP BY p.ID_PLANO";

        Vector v = acesso.getVector(sql);

        String conta = "";
        // An empty result returns "".
        if (v.size() > 0) {
            conta = Util.extrairStr(((Object[]) v.get(v.size() - 1))[1]);
        }

        return conta;
    }

    /**
     * Sum of the liquidations of one EMR, SER or SRA commitment of exercise ano and the given
     * organ, dated in or before year ano_corrente.
     */
    private double getProcessado(int id_empenho, int ano, int ano_corrente, String id_orgao) {
        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LIQUIDACAO L "
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "\nWHERE E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND EXTRACT(YEAR FROM L.DATA) <= " + ano_corrente;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sum of the variations of one commitment whose ANO is the commitment's exercise and whose
     * exercise is up to ano_corrente. The sign is flipped, so a stored total of -150 comes back as
     * 150. Global.condVariacao is inserted as the first WHERE predicate and must be valid SQL over
     * the v, e and p aliases.
     */
    private double getCancela(int id_empenho, int ano, int ano_corrente, String id_orgao) {
        String whereSql = Global.condVariacao;
        String sql = "SELECT SUM(V.VALOR) * -1 from CONTABIL_VARIACAO v\n"
                + "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"
                + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                + "WHERE " + whereSql
                + "\nand v.ID_EMPENHO = " + id_empenho
                + "\nAND V.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND V.ID_EXERCICIO <= " + ano_corrente
                + " AND V.ANO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sum of all payments on one EMR, SER or SRA commitment made in exercises up to ano_corrente.
     */
    private double getPagto(int id_empenho, int ano, int ano_corrente, String id_orgao) {
        String sql = "SELECT SUM(P.VALOR) "
                + "FROM CONTABIL_EMPENHO E "
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')"
                + "\nAND P.ID_EXERCICIO <= " + ano_corrente
                + "\nAND E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano;

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Cancellations, up to month bim2 of the current exercise, of earlier EMR commitments that
     * have the given organ and resource prefix; the events are reached through extra fichas with
     * ID_TITULO 1. The sign is flipped so that the result is positive.
     */
    public double getCancelado(String id_orgao, String id_recurso, boolean processado) {
        String condicao = "\nand extract(month from v.DATA) <= " + bim2;
        String sql;

        if (processado) {
            String where_sql;

            // Before 2013 only variation fichas 8 and 53 count; from 2013 variations posted to
            // plan account 632910100 count as well.
            if (Global.exercicio < 2013) {
                where_sql = "V.ID_FICHA IN (8, 53)";
            } else {
                where_sql = "(p.ID_PLANO IN ('632910100') or V.ID_FICHA IN (8, 53))";
            }

            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V "
                    + "\nINNER JOIN CONTABIL_FICHA_EXTRA Fe ON Fe.ID_EXTRA = V.ID_EXTRA AND Fe.TIPO_FICHA = V.TIPO_FICHA AND Fe.ID_ORGAO = V.ID_ORGAO AND Fe.ID_EXERCICIO = V.ID_EXERCICIO"
                    + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = v.ID_EMPENHO and e.ID_EXERCICIO = v.ANO AND e.ID_ORGAO = v.ID_ORGAO"
                    + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                    + "\ninner join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO"
                    + "\ninner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO"
                    + "\nWHERE " + where_sql + " AND Fe.ID_TITULO = 1 AND E.TIPO_DESPESA IN ('EMR')"
                    + "\nAND V.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND substring(fh.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(id_recurso.substring(0, 5))
                    + condicao;
        } else {

            String where_sql;

            // The unprocessed case uses fichas 50 and 54, and from 2013 also plan account
            // 631990000.
            if (Global.exercicio < 2013) {
                where_sql = "V.ID_FICHA IN (50, 54)";
            } else {
                where_sql = "(p.ID_PLANO IN ('631990000') or V.ID_FICHA IN (50, 54))";
            }

            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V "
                    + "\nINNER JOIN CONTABIL_FICHA_EXTRA Fe ON Fe.ID_EXTRA = V.ID_EXTRA AND Fe.TIPO_FICHA = V.TIPO_FICHA AND Fe.ID_ORGAO = V.ID_ORGAO AND Fe.ID_EXERCICIO = V.ID_EXERCICIO"
                    + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = v.ID_EMPENHO and e.ID_EXERCICIO = v.ANO AND e.ID_ORGAO = v.ID_ORGAO"
                    + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                    + "\ninner join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO"
                    + "\ninner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO"
                    + "\nWHERE " + where_sql + " AND Fe.ID_TITULO = 1 AND E.TIPO_DESPESA IN ('EMR')"
                    + "\nAND V.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND substring(fh.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(id_recurso.substring(0, 5))
                    + condicao;
        }
        // The aggregate always gives one row, and its first cell is the sum.
        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Variations posted to accounts 212160203 or 631990000, up to month bim2 of the current
     * exercise, for EMR commitments that have the organ and resource prefix. Unlike getCancelado
     * the sum is not negated; getRelatorio subtracts it from the liquidated total.
     */
    public double getCancelado203(String id_orgao, String id_recurso) {
        String condicao = "\nand extract(month from v.DATA) <= " + bim2;
        String sql = "SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V "
                + "\nINNER JOIN CONTABIL_EVENTO EV ON EV.ID_FICHA = V.ID_FICHA AND EV.ID_EXERCICIO = V.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = EV.ID_REGPLANO"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = v.ID_EMPENHO and e.ID_EXERCICIO = v.ANO AND e.ID_ORGAO = v.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nWHERE P.ID_PLANO in ('212160203', '631990000') and E.TIPO_DESPESA IN ('EMR')"
                + "\nAND V.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                + "\nAND substring(fh.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(id_recurso.substring(0, 5))
                + condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Payments made in the current exercise up to month bim2 on EMR or SER commitments from
     * earlier exercises that have at least one EMR or SER liquidation dated before the current
     * year. The conta argument is not used.
     */
    public double getPagamentoProcessado(String id_orgao, String conta, String id_aplicacao) {
        String condicao = "";

        condicao += "\nand extract(month from p.DATA) <= " + bim2
                + "\nand substring(fh.ID_APLICACAO from 1 for 5) = " + id_aplicacao.substring(0, 5);

        String sql = "select sum(P.VALOR)"
                + "\nFROM CONTABIL_PAGAMENTO P"
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO"
                + "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nLEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = P.ID_RECURSO\nWHERE p.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.TIPO_DESPESA IN ('EMR', 'SER') and p.ID_EXERCICIO = " + Global.exercicio + "\nAND e.ID_EXERCICIO < " + Global.exercicio + "\n"
                + "AND (SELECT count(EE.ID_EMPENHO)"
                + "\nFROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO"
                + "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nAND EE.NUMERO = E.NUMERO"
                + "\nAND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR', 'SER')"
                + "\nAND EE.ID_EXERCICIO < " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ") > 0 "
                + condicao;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Returns 0 only when no row comes back; the SUM row itself is read with getDouble.
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Same query as getPagamentoProcessado except that the liquidation count must be zero, so
     * together the two methods split the current-year payments by whether an earlier-year
     * liquidation existed.
     */
    public double getPagamento(String id_orgao, String conta, String id_aplicacao) {
        String condicao = "";

        condicao += "\nand extract(month from p.DATA) <= " + bim2
                + "\nand substring(fh.ID_APLICACAO from 1 for 5) = " + id_aplicacao.substring(0, 5);

        String sql = "select sum(P.VALOR)"
                + "\nFROM CONTABIL_PAGAMENTO P"
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO"
                + "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nLEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = P.ID_RECURSO\nWHERE p.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.TIPO_DESPESA IN ('EMR', 'SER') and p.ID_EXERCICIO = " + Global.exercicio + "\nAND e.ID_EXERCICIO < " + Global.exercicio + "\n"
                + "AND (SELECT count(EE.ID_EMPENHO)"
                + "\nFROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO"
                + "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nAND EE.NUMERO = E.NUMERO"
                + "\nAND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR', 'SER')"
                + "\nAND EE.ID_EXERCICIO < " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ") = 0 "
                + condicao;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Liquidations dated up to the previous year, of all months, on commitments from earlier
     * exercises with the organ and resource prefix. From each liquidation row, the payments on its
     * commitment made up to the previous exercise are subtracted.
     */
    private double getLiquidadoInicial(String id_orgao, String conta, String id_aplicacao) {
        String condicao = "";

        condicao += "\nand substring(fh.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(id_aplicacao.substring(0, 5));

        int ano_anterior = Global.exercicio - 1;

        // The correlated subquery runs for each liquidation row and coalesces to 0, so a
        // liquidation with no payments keeps its full value.
        String sql = "SELECT sum(a.VALOR)- sum((select coalesce(sum(pg.VALOR),0) \n"
                + "from CONTABIL_PAGAMENTO pg \n"
                + "where pg.ID_REGEMPENHO = A.ID_REGEMPENHO\n"
                + "AND EXTRACT(MONTH FROM pg.DATA) <= " + 12 + "\n"
                + "AND pg.ID_EXERCICIO <= " + ano_anterior + "))"
                + "\nFROM CONTABIL_LIQUIDACAO A"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = A.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO"
                + "\nWHERE EXTRACT(YEAR FROM A.DATA) <= " + ano_anterior
                + "\nAND (SELECT count(EE.ID_EMPENHO)"
                + "\nFROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO"
                + "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nAND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR')"
                + "\nAND EE.ID_EXERCICIO < " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ") = 0 "
                + "\nAND E.ID_EXERCICIO < " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') "
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND EXTRACT(MONTH FROM A.DATA) <=  12 "
                + condicao;

        // Returns 0 when no row comes back.
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Liquidated minus paid in the current year up to month bim2, on commitments from earlier
     * exercises with the organ and resource prefix. Only commitments pass for which the subquery
     * finds no EMR liquidation dated before the current year.
     */
    private double getLiquidado(String id_orgao, String conta, String id_aplicacao) {
        String condicao = "";

        condicao += "\nand substring(fh.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(id_aplicacao.substring(0, 5));

        // First query: the sum of this year's liquidations up to month bim2.
        String sql
                = "SELECT sum(a.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = A.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE EXTRACT(YEAR FROM A.DATA) = " + Global.exercicio + "\n"
                + "AND (SELECT count(EE.ID_EMPENHO)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE EE.ID_EMPENHO = E.ID_EMPENHO\n"
                + "AND EE.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "AND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR')\n"
                + "AND EE.ID_EXERCICIO < " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ") = 0 \n"
                + "AND E.ID_EXERCICIO < " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') \n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND EXTRACT(MONTH FROM A.DATA) <= " + bim2
                + condicao;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        double valor_liquidado = qry.getDouble(1);

        // Second query: the sum of this year's payments in the same month window, with the same
        // commitment filter, so both sums cover the same set of commitments.
        sql = "SELECT sum(a.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = A.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE EXTRACT(YEAR FROM A.DATA) = " + Global.exercicio + "\n"
                + "AND E.ID_EXERCICIO < " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') \n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                + "AND (SELECT count(EE.ID_EMPENHO)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE EE.ID_EMPENHO = E.ID_EMPENHO\n"
                + "AND EE.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "AND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR')\n"
                + "AND EE.ID_EXERCICIO < " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ") = 0 \n"
                + "AND EXTRACT(MONTH FROM A.DATA) <= " + bim2
                + condicao;

        qry = acesso.newQuery(sql);
        qry.next();
        double valor_pago = qry.getDouble(1);

        // The difference is returned, e.g. 800 liquidated - 300 paid gives 500.
        return valor_liquidado - valor_pago;
    }

    /**
     * Same steps as Inscricao, but only for commitments of exercise ano itself; with ano set to
     * the current exercise it gives the year-end processed and unprocessed totals for the current
     * year.
     */
    private void InscricaoExercicio(String id_orgao, int ano, String id_recurso) {
        total_nao_processado = 0;
        total_processado = 0;
        String sql
                = "SELECT E.DATA, E.ID_EMPENHO, E.ID_FICHA, F.NOME, D.ID_DESPESA, R.ID_RECURSO, R.NOME, FH.ID_UNIDADE, E.VALOR, E.ID_EXERCICIO, FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "LEFT JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA = 'EMR' AND E.ID_ORGAO = "
                + Util.quotarStr(id_orgao)
                + "\nAND E.ID_EXERCICIO = "
                + ano
                + "\nand substring(FH.ID_APLICACAO from 1 for 5) = "
                + Util.quotarStr(id_recurso.substring(0, 5))
                + "\nORDER BY E.ID_EXERCICIO";
        // Column positions as in Inscricao: 1 ID_EMPENHO, 8 VALOR, 9 ID_EXERCICIO.
        Vector qry = acesso.getVector(sql);

        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);
            double vl_cancelado = getCancela(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            double vl_processado = getProcessado(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            double vl_pagamento = getPagto(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[9]), ano, id_orgao);
            double vl_resto = Util.extrairDouble(itm[8]) - (vl_cancelado + vl_pagamento);
            double vl_naoprocessado = 0;
            vl_processado = vl_processado - vl_pagamento;
            if (vl_resto != 0) {
                vl_naoprocessado = vl_resto - vl_processado;
            }

            // The same half-cent test as in Inscricao decides whether a commitment adds to the
            // totals.
            if (Util.truncarValor(vl_resto + 0.005, 2) != 0) {
                total_nao_processado += vl_naoprocessado;
                total_processado += vl_processado;
            }
        }
    }

    /**
     * Maps the organ type code to the entity label: "C" gives the legislative label, "P" the
     * executive one, and any other code the generic label.
     */
    public String getTipo(String id) {
        if (id.equals("C")) {
            return "PODER LEGISLATIVO";
        } else if (id.equals("P")) {
            return "PODER EXECUTIVO";
        } else {
            return "ORGÃOS/ENTIDADES";
        }

    }

    /**
     * Builds a resource name from the padded id: the character at index 1 picks the source group
     * and characters 2 to 4 pick the use, so the id needs at least five characters. For example,
     * "011100000" gives "1" and "110", so the result is "TESOURO GERAL". Codes not listed leave
     * that part empty.
     */
    public String getNomeRecurso(String id) {
        String out = "";
        if ((id.substring(1, 2)).equals("1")) {
            out = "TESOURO";
        } else if ((id.substring(1, 2)).equals("2")) {
            out = "TRANSF.ESTADUAL";
        } else if ((id.substring(1, 2)).equals("3")) {
            out = "RECURSO PRÓPRIO FUNDOS";
        } else if ((id.substring(1, 2)).equals("4")) {
            out = "ADMINISTRAÇÃO INDIRETA";
        } else if ((id.substring(1, 2)).equals("5")) {
            out = "TRANSF.FEDERAL";
        }

        // The use suffix is appended after the group text and starts with a space, so an unknown
        // group gives a name with a leading space.
        if ((id.substring(2, 5)).equals("100")) {
            out += " GERAL Conv/Entid./Fundos";
        } else if ((id.substring(2, 5)).equals("110")) {
            out += " GERAL";
        } else if ((id.substring(2, 5)).equals("111") || (id.substring(2, 5)).equals("121") || (id.substring(2, 5)).equals("131")) {
            out += " REMUNERAÇÃO APLIC.FINANCEIRAS";
        } else if ((id.substring(2, 5)).equals("120")) {
            out += " ALIENAÇÃO DE BENS";
        } else if ((id.substring(2, 5)).equals("112")) {
            out += " TRANSF.FEDERAL";
        } else if ((id.substring(2, 5)).equals("130")) {
            out += " CIDE Conv/Entid./Fundos";
        } else if ((id.substring(2, 5)).equals("130")) {
            out += " CIDE Conv/Entid./Fundos";
        } else if ((id.substring(2, 5)).equals("200")) {
            out += " EDUCAÇÃO";
        } else if ((id.substring(2, 5)).equals("210")) {
            out += " EDUCAÇÃO INFATIL";
        } else if ((id.substring(2, 5)).equals("211")) {
            out += " EDUCAÇÃO ";
        } else if ((id.substring(2, 5)).equals("220")) {
            out += " EDUCAÇÃO FUNDAMENTAL";
        } else if ((id.substring(2, 5)).equals("230")) {
            out += " ENSINO MÉDIO";
        } else if ((id.substring(2, 5)).equals("240")) {
            out += " EDUCAÇÃO ESPECIAL";
        } else if ((id.substring(2, 5)).equals("250")) {
            out += " EDUCAÇÃO-FUNDEF";
        } else if ((id.substring(2, 5)).equals("251")) {
            out += " EDUCAÇÃO-FUNDEF MAGISTÉRIO";
        } else if ((id.substring(2, 5)).equals("252")) {
            out += " EDUCAÇÃO-FUNDEF OUTROS";
        } else if ((id.substring(2, 5)).equals("260")) {
            out += " EDUCAÇÃO-FUNDEB";
        } else if ((id.substring(2, 5)).equals("261")) {
            out += " EDUCAÇÃO-FUNDEB MAGISTÉRIO";
        } else if ((id.substring(2, 5)).equals("262")) {
            out += " EDUCAÇÃO-FUNDEB OUTROS";
        } else if ((id.substring(2, 5)).equals("300")) {
            out += " SAÚDE";
        } else if ((id.substring(2, 5)).equals("310")) {
            out += " SAÚDE - GERAL";
        } else if ((id.substring(2, 5)).equals("320")) {
            out += " SAÚDE - TAXAS";
        } else if ((id.substring(2, 5)).equals("340")) {
            out += " SAÚDE - OUTROS";
        } else if ((id.substring(2, 5)).equals("400")) {
            out += " TRÂNSITO";
        } else if ((id.substring(2, 5)).equals("410")) {
            out += " TRÂNSITO SINALIZAÇÃO";
        } else if ((id.substring(2, 5)).equals("450")) {
            out += " TRÂNSITO FISCALIZAÇÃO";
        } else if ((id.substring(2, 5)).equals("470")) {
            out += " TRÂNSITO FUNSET";
        } else if ((id.substring(2, 5)).equals("500")) {
            out += " ASSISTÊNCIA SOCIAL";
        } else if ((id.substring(2, 5)).equals("510")) {
            out += " ASSISTÊNCIA SOCIAL GERAL";
        }

        return out;
    }

    /**
     * Must be set before exibirRelatorio; it adds the publication line and its cost query.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Text put into the publication line after "Custo: R$ "; it is used only when publica is true.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * Report row bean. JRBeanCollectionDataSource reads these values through the getters by
     * property name, so renaming a getter changes which template field it feeds.
     */
    public class Tabela {

        private String entidade;
        private String orgao;
        private String recurso;
        /**
         * Opening processed balance from previous years, copied from total_processado after
         * Inscricao.
         */
        private double vlanterior1;
        /**
         * Opening unprocessed balance from previous years, copied from total_nao_processado after
         * Inscricao.
         */
        private double vlanterior2;
        /**
         * Year-end processed balance of current-year commitments, set only when bim2 is 12.
         */
        private double vlprocessado1;
        /**
         * Year-end unprocessed balance of current-year commitments, set only when bim2 is 12.
         */
        private double vlprocessado2;
        /**
         * Cancellations of processed balances up to month bim2, from getCancelado with true.
         */
        private double vlcancelado1;
        /**
         * Cancellations of unprocessed balances up to month bim2, from getCancelado with false.
         */
        private double vlcancelado2;
        /**
         * Payments on commitments that had an earlier-year liquidation, from
         * getPagamentoProcessado.
         */
        private double vlpagamento1;
        /**
         * Payments on commitments without an earlier-year liquidation, from getPagamento.
         */
        private double vlpagamento2;
        /**
         * Net liquidated amount built in getRelatorio from getLiquidadoInicial, getLiquidado and
         * getCancelado203.
         */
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
}
