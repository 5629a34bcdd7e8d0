/*
 * Modal dialog that takes a date range and a choice of all, settled or pending transfers, then
 * prints the resource-transfer report. The constructor prefills the range with the whole
 * competence month. F6 validates both dates before preencher() runs the query, turns each row into
 * a map and fills the "transferenciarecurso" report, which RelatorioTesouraria.exibir then shows.
 * The three radio buttons share one ButtonGroup, so exactly one filter is active.
 */
package contabil.transf;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import relatorio.tesouraria.RelatorioTesouraria;

/**
 * Listagem das transferências de recursos do período: todas, só as baixadas ou só as pendentes.
 */
public class DlgTransferenciaRecurso extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * Field initializers run before the constructor body, so both fields exist when the
     * constructor writes the default dates.
     */
    private final EddyFormattedTextField txtData1 = data();
    private final EddyFormattedTextField txtData2 = data();
    private final JRadioButton rdTodas = new JRadioButton("Todas", true);
    private final JRadioButton rdBaixadas = new JRadioButton("Baixadas");
    private final JRadioButton rdPendentes = new JRadioButton("Não baixadas");

    public DlgTransferenciaRecurso(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Transferências de recursos");
        // A competence month below 1 is raised to 1, e.g. 0 becomes January, so the default range
        // is still a real month.
        int mes = Math.max(1, (int) Global.Competencia.mes);
        txtData1.setText("01/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
        // The end date uses the month's last day, e.g. month 4 gives "30/04/" followed by the
        // exercise year.
        txtData2.setText(Funcao.getUltimoDiaMes(Global.exercicio, mes) + "/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
        ButtonGroup grupo = new ButtonGroup();
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Período de"));
        corpo.add(txtData1);
        corpo.add(new JLabel("a"));
        corpo.add(txtData2);
        // Each button goes into the group and the panel in the same order, so the panel reads
        // Todas, Baixadas, Não baixadas.
        for (JRadioButton r : new JRadioButton[]{rdTodas, rdBaixadas, rdPendentes}) {
            grupo.add(r);
            corpo.add(r);
        }
        montar("TRANSFERÊNCIAS DE RECURSOS", corpo, "F6 - Imprimir", "F12 - Fechar");
        centralizar();
    }

    private static EddyFormattedTextField data() {
        EddyFormattedTextField t = new EddyFormattedTextField();
        // The mask fixes the dd/mm/yyyy shape that parseBrStrToSqlDate reads in preencher.
        t.setMask("##/##/####");
        t.setColumns(10);
        return t;
    }

    JasperPrint preencher() throws Exception {
        Map parametros = RelatorioTesouraria.parametros(acesso, "TRANSFERÊNCIAS DE RECURSOS");
        parametros.put("subtitulo", "PERÍODO DE " + txtData1.getText() + " A " + txtData2.getText());
        // Origin and destination are each shown as "id - name number", with a blank for a missing
        // number. The value is the sum of the transfer's items matched on transfer, exercise and
        // organ. LEFT JOINs keep transfers whose account is not found.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT T.ID_TRANSFERE, T.DATA, T.ID_ORDEM,\n"
                + "O.ID_CONTA || ' - ' || O.NOME || ' ' || COALESCE(O.NUMERO, ''), D.ID_CONTA || ' - ' || D.NOME || ' ' || COALESCE(D.NUMERO, ''),\n"
                + "(SELECT SUM(I.VALOR) FROM CONTABIL_TRANSF_RECURSO_ITEM I WHERE I.ID_TRANSFERE = T.ID_TRANSFERE AND I.ID_EXERCICIO = T.ID_EXERCICIO\n"
                + "AND I.ID_ORGAO = T.ID_ORGAO), COALESCE(T.BAIXADO, 'N') FROM CONTABIL_TRANSF_RECURSO T\n"
                + "LEFT JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "LEFT JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"
                + "WHERE T.ID_ORGAO = ? AND T.ID_EXERCICIO = ? AND T.DATA BETWEEN ? AND ?"
                + (rdBaixadas.isSelected() ? " AND T.BAIXADO = 'S'" : rdPendentes.isSelected() ? " AND COALESCE(T.BAIXADO, 'N') <> 'S'" : "")
                + "\nORDER BY T.DATA, T.ID_TRANSFERE");
        ps.setString(1, Global.Orgao.id);
        ps.setInt(2, Global.exercicio);
        // The text is parsed here without checks, so callers must validate both dates first, as
        // eventoF6 does.
        ps.setDate(3, Util.parseBrStrToSqlDate(txtData1.getText()));
        ps.setDate(4, Util.parseBrStrToSqlDate(txtData2.getText()));
        ResultSet rs = ps.executeQuery();
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id_transfere", rs.getInt(1));
            m.put("data", rs.getDate(2));
            // A NULL order id becomes an empty string, because checking getObject distinguishes
            // NULL where a numeric read would not.
            m.put("ordem", rs.getObject(3) == null ? "" : rs.getString(3));
            m.put("origem", rs.getString(4));
            m.put("destino", rs.getString(5));
            // A transfer with no items has a NULL sum, which getDouble returns as 0.
            m.put("valor", rs.getDouble(6));
            // The query's COALESCE means this is never null: a missing flag arrives as 'N'.
            m.put("baixado", rs.getString(7));
            linhas.add(m);
        }
        ps.close();
        // JRMapCollectionDataSource serves each map as a record, so these map keys are the field
        // names the report reads.
        return RelatorioTesouraria.preencher("transferenciarecurso", parametros, new JRMapCollectionDataSource(linhas));
    }

    @Override
    protected void eventoF6() {
        // Both dates are checked against the connection's database type before any query; one bad
        // date stops printing.
        if (!Util.isDate(txtData1.getText(), acesso.getSgbd()) || !Util.isDate(txtData2.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite um período válido!");
            return;
        }
        try {
            RelatorioTesouraria.exibir(preencher(), true);
        } catch (Exception e) {
            // Any failure in the query or report is shown to the user, and the dialog stays open
            // for another try.
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
