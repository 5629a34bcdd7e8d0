/*
 * For each account row from the caller's SQL, computes the opening balance, period inflows, period
 * outflows and closing balance from bank movements of Global.exercicio. In reconciled mode it adds
 * back open cheques, then drops rows by the saldo/movimento flags and fills the named report
 * through RelatorioTesouraria. The period comes either from a month of Global.exercicio or from
 * the two dates given. exibirRelatorio runs preencher and reports any failure through Util.erro.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.Dialog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Boletim de bancos: para cada conta que o SQL seleciona (conta ou número, nome, banco, nome do
 * banco, recurso, nome do recurso, número, tipo), o saldo anterior ao período, as entradas, as
 * saídas e o saldo no fim do período. No boletim conciliado o saldo soma de volta os cheques
 * emitidos ainda não compensados no fim do período; com saldo ou movimento só entram as contas
 * com saldo ou com movimento.
 */
public class RptBoletimBanco {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String subtitulo;
    private final boolean mensal;
    private final String data1;
    private final String data2;
    private final int mes;
    private final boolean saldo;
    private final boolean conciliado;
    private final String titulo;
    private final boolean movimento;
    private final String estado;
    /** Nome do .jasper. */
    protected String relatorio = "boletimbanco";

    public RptBoletimBanco(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String subtitulo, boolean mensal, String data1,
            String data2, int mes, boolean saldo, boolean conciliado, String titulo, boolean movimento, String estado) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.subtitulo = subtitulo;
        this.mensal = mensal;
        this.data1 = data1;
        this.data2 = data2;
        this.mes = mes;
        this.saldo = saldo;
        this.conciliado = conciliado;
        this.titulo = titulo;
        this.movimento = movimento;
        this.estado = estado;
    }

    public void exibirRelatorio() {
        try {
            RelatorioTesouraria.exibir(preencher(), visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    JasperPrint preencher() throws Exception {
        java.sql.Date inicio;
        java.sql.Date fim;
        if (mensal) {
            // Monthly mode ignores data1 and data2. For example, mes 3 gives a period from 01/03
            // to the day Funcao.getUltimoDiaMes returns for month 3, both in Global.exercicio.
            inicio = Util.parseBrStrToSqlDate("01/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
            fim = Util.parseBrStrToSqlDate(Funcao.getUltimoDiaMes(Global.exercicio, mes) + "/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
        } else {
            // data1 and data2 may arrive as quoted SQL literals, so the quotes are stripped before
            // Util.extrairDate parses them.
            inicio = new java.sql.Date(Util.extrairDate(data1.replace("'", "")).getTime());
            fim = new java.sql.Date(Util.extrairDate(data2.replace("'", "")).getTime());
        }
        Map parametros = RelatorioTesouraria.parametros(acesso, titulo);
        parametros.put("subtitulo", subtitulo);
        // A non-null estado overrides the one read from CONTABIL_ORGAO; the type-grouped variant
        // passes null to keep the stored one.
        if (estado != null) {
            parametros.put("estado", estado);
        }
        // In both statements below, the first column of each SQL row is matched against the
        // account number in reconciled mode and against ID_CONTA otherwise.
        String conta = conciliado ? "C.NUMERO = ?" : "C.ID_CONTA = ?";
        // The opening balance nets every movement before the start date: D adds and any other kind
        // subtracts. Inflows sum D and outflows sum R from the start date through the end date,
        // all within Global.exercicio. A SUM over no rows is SQL NULL, which getDouble reads as 0.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT\n"
                + "SUM(CASE WHEN M.DATA < ? THEN (CASE WHEN M.ESPECIE = 'D' THEN M.VALOR ELSE -M.VALOR END) ELSE 0 END),\n"
                + "SUM(CASE WHEN M.DATA >= ? AND M.ESPECIE = 'D' THEN M.VALOR ELSE 0 END),\n"
                + "SUM(CASE WHEN M.DATA >= ? AND M.ESPECIE = 'R' THEN M.VALOR ELSE 0 END)\n"
                + "FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO\n"
                + "WHERE M.ID_ORGAO = ? AND M.ID_EXERCICIO = ? AND M.DATA <= ? AND " + conta);
        // Sums cheques issued up to the end date that were neither regularized nor cancelled by
        // then, each net of its withholding. For example, a cheque of 500 with 50 withheld adds
        // 450.
        PreparedStatement cheques = acesso.getEddyConexao().prepareStatement("SELECT SUM(CH.VALOR - COALESCE(CH.VL_RETENCAO, 0))\n"
                + "FROM CONTABIL_CHEQUE CH INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = CH.ID_CONTA AND C.ID_ORGAO = CH.ID_ORGAO\n"
                + "WHERE CH.ID_ORGAO = ? AND CH.NUMERO <> '' AND CH.DATA <= ? AND (CH.DT_REGULARIZACAO IS NULL OR CH.DT_REGULARIZACAO > ?)\n"
                + "AND (CH.DATA_CANCELAMENTO IS NULL OR CH.DATA_CANCELAMENTO > ?) AND " + conta);
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        // Both statements are prepared once and rebound for every account. The finally closes them
        // and the account query even when a row fails midway.
        ResultSet contas = acesso.getQuery(sql);
        try {
        while (contas.next()) {
            ps.setDate(1, inicio);
            ps.setDate(2, inicio);
            ps.setDate(3, inicio);
            ps.setString(4, Global.Orgao.id);
            ps.setInt(5, Global.exercicio);
            ps.setDate(6, fim);
            ps.setString(7, contas.getString(1));
            ResultSet rs = ps.executeQuery();
            rs.next();
            double anterior = rs.getDouble(1);
            double entradas = rs.getDouble(2);
            double saidas = rs.getDouble(3);
            rs.close();
            // For example, anterior 1000, entradas 500 and saidas 300 give 1200; in reconciled
            // mode with 450 in open cheques, the row shows 1650.
            double atual = anterior + entradas - saidas;
            if (conciliado) {
                cheques.setString(1, Global.Orgao.id);
                cheques.setDate(2, fim);
                cheques.setDate(3, fim);
                cheques.setDate(4, fim);
                cheques.setString(5, contas.getString(1));
                rs = cheques.executeQuery();
                rs.next();
                atual += rs.getDouble(1);
                rs.close();
            }
            // Because && binds before ||, a row is skipped when saldo is set and the closing
            // balance is under half a cent, or when movimento is set and nothing moved in the
            // period. With both flags set, either condition drops the row.
            if (saldo && Math.abs(atual) < 0.005 || movimento && entradas == 0 && saidas == 0) {
                continue;
            }
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("conta", contas.getString(1));
            m.put("nome", contas.getString(2));
            // The banco key takes the fourth column, the bank's name; the third column is not
            // read.
            m.put("banco", contas.getString(4));
            // Joins the resource code with its name.
            m.put("recurso", contas.getString(5) + " " + Util.extrairStr(contas.getString(6)));
            m.put("numero", contas.getString(7));
            m.put("tipo", tipo(contas.getString(8)));
            m.put("saldo_anterior", anterior);
            m.put("entradas", entradas);
            m.put("saidas", saidas);
            m.put("saldo_atual", atual);
            linhas.add(m);
        }
        } finally {
            contas.getStatement().close();
            ps.close();
            cheques.close();
        }
        return RelatorioTesouraria.preencher(relatorio, parametros, new JRMapCollectionDataSource(linhas));
    }

    /**
     * Maps the one-letter account type to its label, e.g. V to CONTA VINCULADA. Any other code is
     * shown trimmed, as it is.
     */
    private static String tipo(String tipo) {
        String t = Util.extrairStr(tipo).trim();
        return "M".equals(t) ? "CONTA MOVIMENTO" : "V".equals(t) ? "CONTA VINCULADA" : "A".equals(t) ? "APLICAÇÃO"
                : "C".equals(t) ? "CAIXA" : t;
    }
}
