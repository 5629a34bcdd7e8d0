/*
 * Side panel of two links that print the bank-transfer report. The first link asks the Callback
 * for the grid's selected ID_TRANSFERE and prints only that transfer. The second passes -1 to
 * print every transfer of the competence month. Both go through imprimir(), which fills the report
 * with preencher() and shows it, reporting any failure instead of throwing.
 */
package contabil.transf;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import contabil.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import relatorio.tesouraria.RelatorioTesouraria;

/**
 * Atalhos da grade de transferências bancárias: imprime a transferência selecionada ou as
 * transferências do mês de competência.
 */
public class TransferenciaBancariaMnu extends JPanel {

    /** Dá o ID_TRANSFERE da transferência selecionada na grade, ou -1. */
    public abstract static class Callback {

        /**
         * Returns -1 when nothing is selected; the panel treats -1 as "no selection".
         */
        public abstract int acao();
    }

    private final Acesso acesso;
    private final int tipo;
    private final Callback callback;

    public TransferenciaBancariaMnu(Acesso acesso, int tipo, Callback callback) {
        // One column and any number of rows, so the title and the two links stack vertically.
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.tipo = tipo;
        this.callback = callback;
        // Not opaque, so the background of the panel holding it shows through.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Atalhos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(link("Imp. Transf. Selecionada", new Runnable() {
            public void run() {
                int id = TransferenciaBancariaMnu.this.callback.acao();
                // With no selection, a message is shown and no report is built.
                if (id == -1) {
                    Util.mensagemInformacao("Selecione um item!");
                } else {
                    imprimir(id);
                }
            }
        }));
        add(link("Imprimir Transferências", new Runnable() {
            public void run() {
                // -1 here means the whole competence month, not a missing selection.
                imprimir(-1);
            }
        }));
    }

    private static EddyLinkLabel link(String texto, Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel(texto, null, acao);
        l.setForeground(new Color(0, 51, 153));
        return l;
    }

    private void imprimir(int id) {
        try {
            // Any exception from the query or report filling is caught here, so a link action
            // never throws.
            RelatorioTesouraria.exibir(preencher(id), true);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    /** A transferência id, ou (id -1) as do mês de competência em que o órgão é origem ou destino. */
    JasperPrint preencher(int id) throws Exception {
        Map parametros = RelatorioTesouraria.parametros(acesso, "TRANSFERÊNCIAS BANCÁRIAS");
        parametros.put("subtitulo", id == -1 ? "MÊS DE " + Util.getNomeMes(Global.Competencia.mes) + "/" + Global.exercicio : "TRANSFERÊNCIA Nº " + id);
        // INNER JOINs drop transfers whose origin or destination account is not found. The organ
        // may be either side, so a transfer between two organs is listed from both. The last
        // condition is either the competence month or the one transfer id.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT T.ID_TRANSFERE, T.DATA, T.DOCUMENTO,\n"
                + "O.ID_CONTA || ' - ' || O.NOME || ' ' || COALESCE(O.NUMERO, ''), D.ID_CONTA || ' - ' || D.NOME || ' ' || COALESCE(D.NUMERO, ''),\n"
                + "T.HISTORICO, T.VALOR FROM CONTABIL_TRANSF_BANCARIA T\n"
                + "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"
                + "WHERE T.ID_EXERCICIO = ? AND (T.ID_ORIGEM = ? OR T.ID_DESTINO = ?) AND "
                + (id == -1 ? "EXTRACT(MONTH FROM T.DATA) = ?" : "T.ID_TRANSFERE = ?") + "\nORDER BY T.DATA, T.ID_TRANSFERE");
        // The organ is bound twice, once for origin and once for destination, because the query
        // tests both.
        ps.setInt(1, Global.exercicio);
        ps.setString(2, Global.Orgao.id);
        ps.setString(3, Global.Orgao.id);
        // The fourth parameter holds the month or the id: with id -1 and competence month 5 it
        // binds 5, and with id 37 it binds 37.
        ps.setInt(4, id == -1 ? Global.Competencia.mes : id);
        ResultSet rs = ps.executeQuery();
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id_transfere", rs.getInt(1));
            m.put("data", rs.getDate(2));
            m.put("documento", rs.getString(3));
            m.put("origem", rs.getString(4));
            m.put("destino", rs.getString(5));
            m.put("historico", rs.getString(6));
            m.put("valor", rs.getDouble(7));
            linhas.add(m);
        }
        ps.close();
        // Each map becomes one report record, with the keys above as field names for the
        // "transferenciabancaria" report.
        return RelatorioTesouraria.preencher("transferenciabancaria", parametros, new JRMapCollectionDataSource(linhas));
    }
}
