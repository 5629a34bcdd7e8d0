/*
 * Modal dialog that prints or previews a single transfer authorization. F6 and F7 call emitir,
 * which fills the report through preencher: one query, restricted to the current organ, reads the
 * authorization with its origin and destination accounts, and the rows go to the
 * "autorizacaotransfere" layout. An empty result is shown as a warning instead of a blank report.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.FlowLayout;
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

/**
 * Impressão da autorização de transferência (CONTABIL_TRANSF_AUTORIZA): número (o código lido
 * depois na transferência), data, documento, contas, valor e histórico.
 */
public class DlgAutorizacaoTransfere extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * Authorization number as text; converted to an integer only when the query runs.
     */
    private final String id;

    public DlgAutorizacaoTransfere(Acesso acesso, String id) {
        // Modal and without an owner window.
        super(null, true);
        this.acesso = acesso;
        this.id = id;
        setTitle("Autorização de transferência");
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Autorização nº " + id));
        // The key labels match the eventoF6, eventoF7 and eventoF12 overrides below.
        montar(null, corpo, "F6 - Visualizar", "F7 - Imprimir", "F12 - Fechar");
        centralizar();
    }

    JasperPrint preencher() throws Exception {
        Map parametros = RelatorioTesouraria.parametros(acesso, "AUTORIZAÇÃO DE TRANSFERÊNCIA");
        // The LEFT JOINs keep the authorization row when an account is missing; COALESCE guards
        // only NUMERO, so a missing account makes that concatenated column NULL under standard
        // SQL.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT T.ID_TRANSFAUT, T.DATA, T.DOCUMENTO,\n"
                + "O.ID_CONTA || ' - ' || O.NOME || ' ' || COALESCE(O.NUMERO, ''), D.ID_CONTA || ' - ' || D.NOME || ' ' || COALESCE(D.NUMERO, ''),\n"
                + "T.HISTORICO, T.VALOR FROM CONTABIL_TRANSF_AUTORIZA T\n"
                + "LEFT JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "LEFT JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"
                + "WHERE T.ID_TRANSFAUT = ? AND T.ID_ORGAO = ?");
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        try {
            ps.setInt(1, Util.extrairInteiro(id));
            // Restricting to the current organ means a number that belongs to another organ comes
            // back empty.
            ps.setString(2, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            try {
                while (rs.next()) {
                    Map<String, Object> m = new HashMap<String, Object>();
                    // The code is zero-padded to nine digits, for example 42 gives "000000042".
                    m.put("codigo", Util.Texto.strZero(rs.getInt(1), 9));
                    m.put("data", rs.getDate(2));
                    m.put("documento", rs.getString(3));
                    m.put("origem", rs.getString(4));
                    m.put("destino", rs.getString(5));
                    m.put("historico", rs.getString(6));
                    m.put("valor", rs.getDouble(7));
                    linhas.add(m);
                }
            } finally {
                // The nested finally blocks close the result set and then the statement, even when
                // reading a row throws.
                rs.close();
            }
        } finally {
            ps.close();
        }
        return RelatorioTesouraria.preencher("autorizacaotransfere", parametros, new JRMapCollectionDataSource(linhas));
    }

    private void emitir(boolean visualizar) {
        try {
            JasperPrint impressao = preencher();
            // A number with no matching row is detected by the filled report having no pages, and
            // a warning is shown instead of the report.
            if (impressao.getPages().isEmpty()) {
                Util.mensagemAlerta("Autorização " + id + " não encontrada!");
                return;
            }
            RelatorioTesouraria.exibir(impressao, visualizar);
        } catch (Exception e) {
            // Any failure in filling or output is reported through Util.erro and does not close
            // the dialog.
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    @Override
    protected void eventoF6() {
        emitir(true);
    }

    @Override
    protected void eventoF7() {
        emitir(false);
    }

    @Override
    protected void eventoF12() {
        // F12 closes the dialog without emitting anything.
        dispose();
    }
}
