/*
 * Produces the bank reconciliation of one account as a list of Tabela rows and, from that list, a
 * filled Jasper report. periodo turns the month, or the two date strings, into the period bounds,
 * and saldoAnterior sums the bank movements before the period. getRelatorio adds the period's
 * movements to that balance, collects the open cheques and conciliation adjustments, and derives
 * the statement balance from them. preencher fills the template with that list plus header and
 * balance parameters, and exibirRelatorio shows or prints the result. getRelatorio and the static
 * getSaldoAnterior also serve callers that only need the data.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import java.awt.Dialog;
import java.awt.Toolkit;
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
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Conciliação bancária de uma conta no mês (ou no período): a linha do saldo conforme o extrato,
 * os movimentos do período (CONTABIL_MOVIMENTO_BANCO) e as pendências ainda não compensadas no
 * fim do período: cheques emitidos (CONTABIL_CHEQUE) e ajustes da conciliação
 * (CONTABIL_SYRIRIA_CONCIL_AJUSTE, TIPO_AJUSTE 0 a 3). O saldo do extrato é o saldo contábil menos
 * as entradas e mais as saídas não consideradas pelo banco, mais as entradas e menos as saídas não
 * consideradas pela contabilidade. Os arquivos do tribunal (ExportarPara, ExportarSagres2008) usam
 * a lista como dados.
 */
public class RptConciliacaoBancoCompensado {

    /**
     * Situação de uma linha. A ordem é a do código do registro de conciliação dos arquivos do
     * tribunal (ordinal + 1): 1 é o saldo, 2 a 5 as pendências.
     */
    public enum TipoConciliacao {

        /**
         * Declaration order matters twice. getRelatorio sorts the pending rows by ordinal, so they
         * come out grouped in this order, and the code of a row is its ordinal + 1. Reordering the
         * constants changes both the grouping and those codes.
         */
        SaldoConformeExtratoBancario("Saldo conforme extrato bancário"),
        EntradaNaoConsideradaPelaContabilidade("Entrada não considerada pela contabilidade"),
        SaidaNaoConsideradaPelaContabilidade("Saída não considerada pela contabilidade"),
        EntradaNaoConsideradaPeloBanco("Entrada não considerada pelo banco"),
        SaidaNaoConsideradaPeloBanco("Saída não considerada pelo banco"),
        Normal("Movimento do período"),
        SemMovimentacao("Sem movimentação");

        private final String descricao;

        TipoConciliacao(String descricao) {
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }

    /** TIPO_AJUSTE do ajuste da conciliação (0 a 3) para a situação. */
    private static final TipoConciliacao[] AJUSTES = {TipoConciliacao.EntradaNaoConsideradaPeloBanco,
        TipoConciliacao.SaidaNaoConsideradaPeloBanco, TipoConciliacao.EntradaNaoConsideradaPelaContabilidade,
        TipoConciliacao.SaidaNaoConsideradaPelaContabilidade};

    private final Acesso acesso;
    private final boolean visualizar;
    private final String titulo;
    private final String subtitulo;
    private final boolean mensal;
    private final String data1;
    private final String data2;
    private final int mes;
    private final int id_conta;
    private final String id_orgao;
    private final int exercicio;
    private final String entidade;
    private final String rodape;
    private final String usuario;

    /**
     * sql não é usado: a conta é id_conta. Sem mensal, data1 e data2 ('aaaa-mm-dd', com ou sem
     * aspas) dão o período; titulo e subtitulo nulos ficam com o padrão.
     */
    public RptConciliacaoBancoCompensado(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo,
            boolean mensal, String data1, String data2, int mes, int id_conta, String id_orgao, int exercicio, String entidade,
            String rodape, String usuario) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.mensal = mensal;
        this.data1 = data1;
        this.data2 = data2;
        this.mes = mes;
        this.id_conta = id_conta;
        this.id_orgao = id_orgao;
        this.exercicio = exercicio;
        this.entidade = entidade;
        this.rodape = rodape;
        this.usuario = usuario;
    }

    /** Início e fim do período: o mês do exercício, ou data1 e data2. */
    private static java.sql.Date[] periodo(int exercicio, int mes, String data1, String data2, boolean mensal) {
        // Monthly bounds are built as dd/mm/aaaa text. The start uses day 01, the end uses the day
        // count from Funcao.getUltimoDiaMes, and strZero pads the month. For example, mes 3 puts
        // month "03" in both strings.
        if (mensal) {
            return new java.sql.Date[]{Util.parseBrStrToSqlDate("01/" + Util.Texto.strZero(mes, 2) + "/" + exercicio),
                Util.parseBrStrToSqlDate(Funcao.getUltimoDiaMes(exercicio, mes) + "/" + Util.Texto.strZero(mes, 2) + "/" + exercicio)};
        }
        // Quotes are stripped, so data1 and data2 may arrive in SQL-literal form and still parse.
        // The results are converted to java.sql.Date for the statement parameters.
        return new java.sql.Date[]{new java.sql.Date(Util.extrairDate(data1.replace("'", "")).getTime()),
            new java.sql.Date(Util.extrairDate(data2.replace("'", "")).getTime())};
    }

    /**
     * Saldo contábil da conta antes do período (órgão e exercício de Global): o saldo transferido do
     * exercício anterior (TRANSF_ANTERIOR 'S') mais os depósitos e menos as retiradas anteriores.
     */
    public static double getSaldoAnterior(Acesso acesso, int id_conta, int mes, String data1, String data2, boolean mensal) {
        // Static, so callers without a report instance can get the opening balance. The organ and
        // exercicio come from Global, and the start date comes from periodo.
        return saldoAnterior(acesso, contabil.Global.Orgao.id, contabil.Global.exercicio, id_conta,
                periodo(contabil.Global.exercicio, mes, data1, data2, mensal)[0]);
    }

    /**
     * ESPECIE "R" rows count negative, as withdrawals, matching how getRelatorio treats them;
     * every other especie counts positive. Rows flagged TRANSF_ANTERIOR "S" are counted whatever
     * their date, which is why the period query in getRelatorio leaves them out.
     */
    private static double saldoAnterior(Acesso acesso, String id_orgao, int exercicio, int id_conta, java.sql.Date inicio) {
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT SUM(CASE WHEN ESPECIE = 'R' THEN -VALOR ELSE VALOR END) FROM CONTABIL_MOVIMENTO_BANCO\n"
                    + "WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_CONTA = ? AND (DATA < ? OR TRANSF_ANTERIOR = 'S')");
            ps.setString(1, id_orgao);
            ps.setInt(2, exercicio);
            ps.setInt(3, id_conta);
            ps.setDate(4, inicio);
            ResultSet rs = ps.executeQuery();
            // With no matching movements SUM yields SQL NULL, which getDouble reads as 0. An
            // account without movements therefore starts at 0.
            double saldo = rs.next() ? rs.getDouble(1) : 0;
            ps.close();
            return saldo;
        } catch (Exception e) {
            throw new RuntimeException("Falha ao obter o saldo anterior da conta " + id_conta + ".", e);
        }
    }

    /** As linhas da conciliação: o saldo do extrato, os movimentos do período e as pendências. */
    public List<Tabela> getRelatorio() {
        // The period is recomputed from the fields on each call. p[0] is the first day and p[1]
        // the last, both inclusive in the BETWEEN below.
        java.sql.Date[] p = periodo(exercicio, mes, data1, data2, mensal);
        List<Tabela> movimentos = new ArrayList<Tabela>();
        List<Tabela> pendencias = new ArrayList<Tabela>();
        // This is the running balance. It starts at the balance before p[0] and, after the
        // movement loop, is the accounting balance at p[1].
        double saldo = saldoAnterior(acesso, id_orgao, exercicio, id_conta, p[0]);
        try {
            // TRANSF_ANTERIOR rows are excluded because saldoAnterior already counted them.
            // COALESCE makes a NULL flag count as a normal movement.
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT DATA, DOCUMENTO, HISTORICO, ESPECIE, VALOR FROM CONTABIL_MOVIMENTO_BANCO\n"
                    + "WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_CONTA = ? AND DATA BETWEEN ? AND ?\n"
                    + "AND COALESCE(TRANSF_ANTERIOR, 'N') <> 'S' ORDER BY DATA, ID_REGBANCO");
            ps.setString(1, id_orgao);
            ps.setInt(2, exercicio);
            ps.setInt(3, id_conta);
            ps.setDate(4, p[0]);
            ps.setDate(5, p[1]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // ESPECIE "R" fills retirada. Any other especie, NULL included, fills deposito, so
                // one of the two sides is always 0.
                boolean retirada = "R".equals(rs.getString(4));
                Tabela t = linha(TipoConciliacao.Normal, rs.getDate(1), rs.getString(2), rs.getString(3), retirada ? 0 : rs.getDouble(5),
                        retirada ? rs.getDouble(5) : 0);
                // For example, a saldo of 1000.00 and a withdrawal of 300.00 leave 700.00.
                saldo += t.deposito - t.retirada;
                movimentos.add(t);
            }
            ps.close();
            // Cheques emitidos até o fim do período e ainda não compensados nem cancelados.
            ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT DATA, NUMERO, HISTORICO, VALOR - COALESCE(VL_RETENCAO, 0) FROM CONTABIL_CHEQUE\n"
                    + "WHERE ID_ORGAO = ? AND ID_CONTA = ? AND NUMERO <> '' AND DATA <= ?\n"
                    + "AND (DT_REGULARIZACAO IS NULL OR DT_REGULARIZACAO > ?) AND (DATA_CANCELAMENTO IS NULL OR DATA_CANCELAMENTO > ?)\n"
                    + "ORDER BY DATA, NUMERO");
            // All three date parameters are the period end. A cheque is pending if it was issued
            // by then and was neither regularized nor cancelled by then, so a later regularization
            // does not remove it from this period.
            ps.setString(1, id_orgao);
            ps.setInt(2, id_conta);
            ps.setDate(3, p[1]);
            ps.setDate(4, p[1]);
            ps.setDate(5, p[1]);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Open cheques are outflows the bank has not yet registered. Their value, net of
                // VL_RETENCAO, goes in retirada.
                pendencias.add(linha(TipoConciliacao.SaidaNaoConsideradaPeloBanco, rs.getDate(1), rs.getString(2),
                        "CHEQUE Nº " + rs.getString(2) + " - " + Util.extrairStr(rs.getString(3)), 0, rs.getDouble(4)));
            }
            ps.close();
            ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT DATA, ID_CONCILIACAO, HISTORICO, VALOR, TIPO_AJUSTE FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE\n"
                    + "WHERE ID_ORGAO = ? AND ID_CONTA = ? AND ID_EXERCICIO <= ? AND DATA <= ?\n"
                    + "AND (DT_REGULARIZACAO IS NULL OR DT_REGULARIZACAO > ?) AND TIPO_AJUSTE BETWEEN 0 AND 3 ORDER BY DATA");
            ps.setString(1, id_orgao);
            ps.setInt(2, id_conta);
            // ID_EXERCICIO <= exercicio brings still-open adjustments from earlier years into this
            // report.
            ps.setInt(3, exercicio);
            ps.setDate(4, p[1]);
            ps.setDate(5, p[1]);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The SQL limits TIPO_AJUSTE to 0..3, which keeps the index inside AJUSTES. Tipos
                // 0 and 2 become deposits, and tipos 1 and 3 become withdrawals.
                TipoConciliacao tipo = AJUSTES[rs.getInt(5)];
                boolean entrada = tipo == TipoConciliacao.EntradaNaoConsideradaPeloBanco || tipo == TipoConciliacao.EntradaNaoConsideradaPelaContabilidade;
                pendencias.add(linha(tipo, rs.getDate(1), rs.getString(2), rs.getString(3), entrada ? rs.getDouble(4) : 0, entrada ? 0 : rs.getDouble(4)));
            }
            ps.close();
        } catch (Exception e) {
            throw new RuntimeException("Falha ao obter a conciliação da conta " + id_conta + ".", e);
        }
        // Derives the statement balance from the accounting balance. Pending items the bank has
        // not seen are undone (sign -1), and items the books have not seen are added (sign +1).
        // For example, from a saldo of 1000.00, an open cheque of 200.00 (retirada 200) gives
        // 1200.00, and an entry of 50.00 not in the books then gives 1250.00.
        double extrato = saldo;
        for (Tabela t : pendencias) {
            boolean pelaContabilidade = t.tipo == TipoConciliacao.EntradaNaoConsideradaPelaContabilidade
                    || t.tipo == TipoConciliacao.SaidaNaoConsideradaPelaContabilidade;
            extrato += (pelaContabilidade ? 1 : -1) * (t.deposito - t.retirada);
        }
        // The statement line is dated at the period end and is the only row whose saldo is set.
        // preencher reads it as lista.get(0), so it has to stay first.
        Tabela saldoExtrato = linha(TipoConciliacao.SaldoConformeExtratoBancario, p[1], "", "SALDO CONFORME EXTRATO BANCÁRIO", 0, 0);
        saldoExtrato.saldo = extrato;
        List<Tabela> lista = new ArrayList<Tabela>();
        lista.add(saldoExtrato);
        // A placeholder row stands in for an empty period. Pending rows can still follow it.
        if (movimentos.isEmpty()) {
            lista.add(linha(TipoConciliacao.SemMovimentacao, p[1], "", "SEM MOVIMENTAÇÃO NO PERÍODO", 0, 0));
        }
        lista.addAll(movimentos);
        // Collections.sort is stable, so within one tipo the rows keep their query order: cheques
        // by date and number, adjustments by date. Cheques precede adjustments of the same tipo
        // because they were added first.
        java.util.Collections.sort(pendencias, new java.util.Comparator<Tabela>() {
            public int compare(Tabela a, Tabela b) {
                return a.tipo.compareTo(b.tipo);
            }
        });
        lista.addAll(pendencias);
        return lista;
    }

    /**
     * Shared row builder. The date becomes text through Util.parseSqlToBrDate, documento and
     * historico go through Util.extrairStr, and saldo is left null.
     */
    private static Tabela linha(TipoConciliacao tipo, Date data, String documento, String historico, double deposito, double retirada) {
        Tabela t = new Tabela();
        t.tipo = tipo;
        t.data = Util.parseSqlToBrDate(data);
        t.documento = Util.extrairStr(documento);
        t.historico = Util.extrairStr(historico);
        t.deposito = deposito;
        t.retirada = retirada;
        return t;
    }

    /**
     * JasperViewer opens with exit-on-close off, so closing it does not end the application.
     * Printing passes false to skip the print dialog. Failures are shown in a dialog and printed,
     * not rethrown.
     */
    public void exibirRelatorio() {
        try {
            JasperPrint impressao = preencher();
            if (visualizar) {
                new JasperViewer(impressao, false).setVisible(true);
            } else {
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /** O relatório preenchido: cabeçalho da conta, saldos e as linhas de getRelatorio. */
    JasperPrint preencher() throws Exception {
        // getRelatorio runs first and throws on a query failure. The period is computed again here
        // for the subtitle and the opening balance.
        List<Tabela> lista = getRelatorio();
        java.sql.Date[] p = periodo(exercicio, mes, data1, data2, mensal);
        Map parametros = new HashMap();
        String conta = "";
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT O.NOME, O.BRASAO, O.ESTADO, C.NUMERO, C.NOME FROM CONTABIL_ORGAO O\n"
                    + "LEFT JOIN CONTABIL_CONTA C ON C.ID_ORGAO = O.ID_ORGAO AND C.ID_CONTA = ? WHERE O.ID_ORGAO = ?");
            ps.setInt(1, id_conta);
            ps.setString(2, id_orgao);
            ResultSet rs = ps.executeQuery();
            // The LEFT JOIN keeps the organ row even when no account matches, and the account
            // columns are then NULL.
            if (rs.next()) {
                parametros.put("orgao", rs.getString(1));
                byte[] brasao = rs.getBytes(2);
                // A NULL BRASAO leaves the logo parameter out of the map.
                if (brasao != null) {
                    parametros.put("logo", new ImageIcon(Toolkit.getDefaultToolkit().createImage(brasao)).getImage());
                }
                parametros.put("estado", rs.getString(3));
                conta = id_conta + " - " + Util.extrairStr(rs.getString(4)) + " " + Util.extrairStr(rs.getString(5));
            }
            ps.close();
        } catch (Exception e) {
            // A header failure is only logged. The report is still filled, without orgao, logo and
            // estado, and with an empty conta.
            System.out.println("Falha ao obter orgao. " + e);
        }
        // The opening balance is queried again here. Only Normal rows are added to it, so
        // saldoContabil equals the balance getRelatorio reached before handling the pending items.
        double saldoAnterior = saldoAnterior(acesso, id_orgao, exercicio, id_conta, p[0]);
        double saldoContabil = saldoAnterior;
        for (Tabela t : lista) {
            if (t.tipo == TipoConciliacao.Normal) {
                saldoContabil += t.deposito - t.retirada;
            }
        }
        parametros.put("titulo", titulo == null ? "CONCILIAÇÃO BANCÁRIA" : titulo);
        parametros.put("subtitulo", subtitulo != null ? subtitulo
                : "PERÍODO DE " + Util.parseSqlToBrDate(p[0]) + " A " + Util.parseSqlToBrDate(p[1]));
        parametros.put("conta", conta);
        parametros.put("entidade", entidade);
        parametros.put("saldo_anterior", saldoAnterior);
        parametros.put("saldo_contabil", saldoContabil);
        // The statement balance is read from the first row, where getRelatorio places it.
        parametros.put("saldo_extrato", lista.get(0).saldo);
        parametros.put("empresa", rodape);
        parametros.put("usuario_data", usuario + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("exercicio", String.valueOf(exercicio));
        // The compiled template is loaded from the classpath. JRBeanCollectionDataSource reads the
        // Tabela getters, so the template's field names follow those property names.
        return JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/conciliacaobancocompensado.jasper"), parametros,
                new JRBeanCollectionDataSource(lista));
    }

    /**
     * One report row. Its fields are set only inside this class, through linha and getRelatorio,
     * and callers read them through the getters.
     */
    public static class Tabela {

        private TipoConciliacao tipo;
        private String data;
        private String documento;
        private String historico;
        private double deposito;
        private double retirada;
        /**
         * Boxed, so that rows other than the statement line report null rather than 0.
         */
        private Double saldo;

        public TipoConciliacao getTipo() {
            return tipo;
        }

        /** dd/mm/aaaa */
        public String getData() {
            return data;
        }

        public String getDocumento() {
            return documento;
        }

        public String getHistorico() {
            return historico;
        }

        public double getDeposito() {
            return deposito;
        }

        public double getRetirada() {
            return retirada;
        }

        /** Só na linha do saldo conforme o extrato. */
        public Double getSaldo() {
            return saldo;
        }
    }
}
