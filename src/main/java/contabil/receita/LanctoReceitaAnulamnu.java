/*
 * Side panel with a title and one link that prints the receipt of the selected revenue annulment.
 * A click asks the Callback for the selected ID_LANCTO. preencher then loads that ROA row for the
 * organ and exercicio given at construction and fills the 'anulacaoreceita' report, which imprimir
 * displays through RelatorioTesouraria.
 */
package contabil.receita;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * Atalhos da grade de anulações de receita: imprime a anulação selecionada.
 */
public class LanctoReceitaAnulamnu extends JPanel {

    /** Dá o ID_LANCTO da anulação selecionada na grade, ou -1. */
    public abstract static class Callback {

        /**
         * Returns -1 when nothing is selected, in which case imprimir only shows a notice.
         */
        public abstract int acao();
    }

    private final Acesso acesso;
    private final Callback callback;
    /**
     * Organ and year limit which rows preencher can reach; they come from the constructor, not
     * from Global.
     */
    private final String idOrgao;
    private final int exercicio;

    public LanctoReceitaAnulamnu(Acesso acesso, Callback callback, String idOrgao, int exercicio) {
        // One column with one component per row and 4 pixels between rows.
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.callback = callback;
        this.idOrgao = idOrgao;
        this.exercicio = exercicio;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Atalhos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        EddyLinkLabel imprimir = new EddyLinkLabel();
        imprimir.setText("Imprimir anulação");
        imprimir.setForeground(new Color(0, 51, 153));
        imprimir.setFont(new Font("Dialog", Font.PLAIN, 11));
        imprimir.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                imprimir();
            }
        });
        add(imprimir);
    }

    private void imprimir() {
        int id = callback.acao();
        if (id == -1) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // Any failure while querying or filling the report is shown as an error instead of
        // propagating to the click handler.
        try {
            RelatorioTesouraria.exibir(preencher(id), true);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    /** Comprovante da anulação de receita ID_LANCTO id. */
    JasperPrint preencher(int id) throws Exception {
        // The LEFT JOINs keep the row even without a matching ficha, receita or conta; -L.VALOR
        // turns the stored negative value positive, e.g. -250.00 prints as 250.00.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT L.ID_LANCTO, L.DATA, L.ID_FICHA, R.ID_RECEITA, R.NOME,\n"
                + "C.ID_CONTA || ' - ' || C.NOME || ' ' || COALESCE(C.NUMERO, ''), L.HISTORICO, -L.VALOR FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA F ON F.ID_FICHA = L.ID_FICHA AND F.ID_EXERCICIO = L.ID_EXERCICIO AND F.ID_ORGAO = L.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA\n"
                + "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = L.ID_CONTA AND C.ID_ORGAO = L.ID_ORGAO\n"
                + "WHERE L.TIPO = 'ROA' AND L.ID_LANCTO = ? AND L.ID_ORGAO = ? AND L.ID_EXERCICIO = ?");
        ps.setInt(1, id);
        ps.setString(2, idOrgao);
        ps.setInt(3, exercicio);
        ResultSet rs = ps.executeQuery();
        // Map keys are the field names the report layout reads; an id with no row gives an empty
        // data source.
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("lancto", rs.getInt(1));
            m.put("data", rs.getDate(2));
            m.put("ficha", rs.getInt(3));
            m.put("receita", Util.extrairStr(rs.getString(4)) + " " + Util.extrairStr(rs.getString(5)));
            m.put("conta", rs.getString(6));
            m.put("historico", rs.getString(7));
            m.put("valor", rs.getDouble(8));
            linhas.add(m);
        }
        ps.close();
        return RelatorioTesouraria.preencher("anulacaoreceita", RelatorioTesouraria.parametros(acesso, "ANULAÇÃO DE RECEITA ORÇAMENTÁRIA"),
                new JRMapCollectionDataSource(linhas));
    }
}
