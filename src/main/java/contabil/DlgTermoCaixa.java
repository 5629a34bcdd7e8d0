/*
 * Modal dialog listing the dates of this órgão's caixas in the exercise, newest first; F6 builds
 * the report for the chosen date and F12 closes. preencher runs two queries. One row of caixa
 * totals becomes report parameters, and the per-account balances become the detail rows of a map
 * data source passed to RelatorioTesouraria.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import relatorio.tesouraria.RelatorioTesouraria;

/**
 * Termo de caixa: na data de um caixa, o saldo do caixa e o saldo de cada conta bancária do
 * órgão (depósitos menos retiradas até a data), que somados dão o saldo dos bancos.
 */
public class DlgTermoCaixa extends HotkeyDialog {

    private final Acesso acesso;
    private final JComboBox txtData = new JComboBox();

    public DlgTermoCaixa(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Termo de caixa");
        EddyDataSource.Query q = acesso.newQuery("SELECT DATA FROM CONTABIL_CAIXA WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = " + Global.exercicio + " ORDER BY DATA DESC");
        while (q.next()) {
            // The display text and the value are the same dd/MM/aaaa string. The first item added
            // becomes selected, so the newest date is the default.
            txtData.addItem(new CampoValor(Util.parseSqlToBrDate(q.getObject(1)), Util.parseSqlToBrDate(q.getObject(1))));
        }
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Caixa do dia:"));
        corpo.add(txtData);
        montar("TERMO DE CAIXA", corpo, "F6 - Imprimir", "F12 - Fechar");
        centralizar();
    }

    /** Preenche o termo do caixa da data (dd/MM/aaaa). */
    JasperPrint preencher(String data) throws Exception {
        java.sql.Date dia = Util.parseBrStrToSqlDate(data);
        Map parametros = RelatorioTesouraria.parametros(acesso, "TERMO DE CAIXA");
        parametros.put("data", data);
        // If no caixa matches the date, numero and both saldos are not put, and the report
        // receives them absent.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT ID_CAIXA, SALDO_ATUAL, SALDO_BANCO FROM CONTABIL_CAIXA"
                + " WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
        ps.setDate(1, dia);
        ps.setString(2, Global.Orgao.id);
        ps.setInt(3, Global.exercicio);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // Zero-padded to four digits, so caixa 7 becomes "0007".
            parametros.put("numero", Util.formatar("0000", rs.getInt(1)));
            parametros.put("saldo_caixa", rs.getDouble(2));
            parametros.put("saldo_banco", rs.getDouble(3));
        }
        ps.close();
        // For each account, especie 'D' adds and every other especie subtracts, over movements up
        // to and including the date; a D of 1000 and another of 300 give 700. The inner join drops
        // accounts with no movement in the exercise, and accounts with TIPO_CONTA 'C' are
        // excluded.
        ps = acesso.getEddyConexao().prepareStatement("SELECT C.ID_CONTA || ' - ' || C.NOME || ' ' || COALESCE(C.NUMERO, ''),\n"
                + "SUM(CASE WHEN M.ESPECIE = 'D' THEN M.VALOR ELSE -M.VALOR END) FROM CONTABIL_CONTA C\n"
                + "INNER JOIN CONTABIL_MOVIMENTO_BANCO M ON M.ID_CONTA = C.ID_CONTA AND M.ID_ORGAO = C.ID_ORGAO\n"
                + "WHERE C.ID_ORGAO = ? AND M.ID_EXERCICIO = ? AND M.DATA <= ? AND C.TIPO_CONTA <> 'C'\n"
                + "GROUP BY C.ID_CONTA, C.NOME, C.NUMERO ORDER BY C.ID_CONTA");
        ps.setString(1, Global.Orgao.id);
        ps.setInt(2, Global.exercicio);
        ps.setDate(3, dia);
        rs = ps.executeQuery();
        // Each row becomes a map with the keys conta and saldo, which are the field names of the
        // detail data source.
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("conta", rs.getString(1));
            m.put("saldo", rs.getDouble(2));
            linhas.add(m);
        }
        ps.close();
        return RelatorioTesouraria.preencher("termocaixa", parametros, new JRMapCollectionDataSource(linhas));
    }

    @Override
    protected void eventoF6() {
        // The combo is empty only when the exercise has no caixa rows.
        if (txtData.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Não há caixa aberto no exercício!");
            return;
        }
        try {
            // The selected item's toString() is parsed back as the dd/MM/aaaa date. A failure in
            // either query or in the fill lands in the catch below.
            RelatorioTesouraria.exibir(preencher(txtData.getSelectedItem().toString()), true);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
