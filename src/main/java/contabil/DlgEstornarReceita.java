/*
 * Reverses automatically imported revenue for one date. F6 validates the date, asks for
 * confirmation, calls estornar and shows how many entries were reversed. estornar reads the
 * matching entries and, in one transaction, removes each one's bookkeeping and then its row, and
 * commits. It then recalculates the day's cash for REO and REE. An SQLException rolls back and
 * reaches eventoF6, which shows the error.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import comum.Contabilizacao;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Estorno da receita importada do arquivo do banco: apaga os lançamentos automáticos (históricos
 * "... AUT.") de uma data com sua escrituração e movimento bancário, e recalcula o caixa do dia.
 */
public class DlgEstornarReceita extends HotkeyDialog {

    /**
     * This is an inline SQL list. Only entries whose HISTORICO exactly equals one of these three
     * texts are reversed.
     */
    private static final String HISTORICOS = "('RECEITA DO DIA. AUT.', 'RENDIMENTOS AUT.', 'RECEITA EXTRA DO DIA. AUT.')";
    private final Acesso acesso;
    private final EddyFormattedTextField txtData = new EddyFormattedTextField();

    public DlgEstornarReceita(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Estornar receita importada");
        txtData.setMask("##/##/####");
        txtData.setColumns(10);
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Data da importação:"));
        corpo.add(txtData);
        montar("ESTORNO DA RECEITA IMPORTADA", corpo, "F6 - Estornar", "F12 - Fechar");
    }

    /** Estorna os lançamentos importados da data (dd/MM/aaaa); devolve quantos eram. */
    int estornar(String data) throws SQLException {
        EddyConnection c = acesso.novaTransacao();
        try {
            // The entries are chosen by date, working organ and exercise, so other organs' imports
            // on the same day are untouched.
            PreparedStatement ps = c.prepareStatement("SELECT TIPO, ID_LANCTO FROM CONTABIL_LANCTO_RECEITA WHERE DATA = ? AND ID_ORGAO = ?"
                    + " AND ID_EXERCICIO = ? AND HISTORICO IN " + HISTORICOS);
            ps.setDate(1, Util.parseBrStrToSqlDate(data));
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            // Every key is read into memory and the query is closed before any delete runs, so no
            // row is deleted while the result set is open.
            List<Contabilizacao.LanctoEscriturar> lanctos = new ArrayList<Contabilizacao.LanctoEscriturar>();
            while (rs.next()) {
                Contabilizacao.LanctoEscriturar l = new Contabilizacao.LanctoEscriturar();
                l.tipo_evento = rs.getString(1);
                l.evento = l.tipo_evento;
                l.id_lancto = rs.getInt(2);
                l.id_orgao = Global.Orgao.id;
                l.id_exercicio = Global.exercicio;
                lanctos.add(l);
            }
            ps.close();
            ps = c.prepareStatement("DELETE FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = ? AND ID_LANCTO = ?");
            for (Contabilizacao.LanctoEscriturar l : lanctos) {
                // A missing bank movement is only logged. The entry is still deleted and the loop
                // continues with the next one.
                try {
                    Contabilizacao.escriturarReceita_remover(c, l, acesso.getSgbd());
                } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException e) {
                    System.out.println("INFO: " + e.getMessage());
                }
                // A row is identified by the pair TIPO and ID_LANCTO read above.
                ps.setString(1, l.tipo_evento);
                ps.setInt(2, l.id_lancto);
                ps.executeUpdate();
            }
            ps.close();
            c.commit();
            // This runs after the commit, through acesso rather than the transaction c, once for
            // each of the types REO and REE, using the same date text.
            for (String tipo : new String[]{"REO", "REE"}) {
                Contabilizacao.atualizarCaixa(acesso, data, tipo, Global.Orgao.id, Global.exercicio);
            }
            // The count includes entries whose bank movement was not found.
            return lanctos.size();
        } catch (SQLException e) {
            // Rollback undoes any partial deletes before the exception is passed on for eventoF6
            // to report.
            c.rollback();
            throw e;
        } finally {
            c.close();
        }
    }

    @Override
    protected void eventoF6() {
        if (!Util.isDate(txtData.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite uma data válida!");
            return;
        }
        if (!Util.confirmado("Confirma o estorno da receita importada em " + txtData.getText() + "?")) {
            return;
        }
        try {
            // The message shows 0 when the date had no matching imported entries.
            Util.mensagemInformacao(estornar(txtData.getText()) + " lançamento(s) estornado(s).");
        } catch (SQLException e) {
            Util.erro("Falha ao estornar a receita.", e);
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
