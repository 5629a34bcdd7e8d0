/*
 * Shortcut panel with a link that posts (baixa) the refund selected in the grid, plus the static
 * `baixarSelecao` that does the posting. `baixarSelecao` opens its own transaction and reads the
 * refund with the total of its uncancelled items. It refuses a missing refund, one already posted,
 * or one whose total is not positive. Otherwise it inserts a negative ROA revenue entry, writes
 * its accounting through `Contabilizacao`, stores the entry id in ID_LANCTO and commits. The
 * filled ID_LANCTO is what the grid's "Baixada" column and the form's edit and remove checks read.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Contabilizacao;

import contabil.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Atalhos da grade de restituições de receita: a baixa (pagamento) da restituição selecionada.
 */
public class RestituicaoReceitaMnu extends JPanel {

    public RestituicaoReceitaMnu(final Acesso acesso, final RestituicaoReceita tela) {
        // One column of rows with a 4-pixel gap: the title first, then the link.
        super(new GridLayout(0, 1, 0, 4));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Atalhos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        EddyLinkLabel baixar = new EddyLinkLabel();
        baixar.setText("Baixar restituição");
        baixar.setForeground(new Color(0, 51, 153));
        baixar.setFont(new Font("Dialog", Font.PLAIN, 11));
        baixar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only `chave[0]` is used; `baixarSelecao` takes organ and year from `Global`.
                String[] chave = tela.getChaveSelecao();
                if (chave == null) {
                    Util.mensagemInformacao("Selecione um item!");
                    return;
                }
                // Messages are on, and the callback refreshes the grid so the row shows "S" under
                // Baixada.
                baixarSelecao(Integer.parseInt(chave[0]), true, acesso, new Callback() {
                    public void acao() {
                        tela.atualizarGrid();
                    }
                });
            }
        });
        add(baixar);
    }

    /**
     * Baixa (paga) a restituição: lança a anulação da receita da ficha (ROA) pelo total dos
     * itens não cancelados, na data e na conta da restituição, e a escritura; com mensagem,
     * confirma antes e avisa o resultado. Devolve false se não havia o que baixar.
     */
    public static boolean baixarSelecao(int id, boolean mensagem, Acesso acesso, Callback callback) {
        // A transaction separate from the grid's; it is closed in the finally block on every path.
        EddyConnection c = acesso.novaTransacao();
        try {
            // Unlike the grid total, the sum skips items with a cancellation date. Application and
            // chart fields come through left joins, so a missing ficha yields null there, which
            // `getInt` reads as 0.
            PreparedStatement ps = c.prepareStatement("SELECT R.DATA, R.ID_CONTA, R.ID_FICHA, R.ID_LANCTO, FR.ID_APLICACAO, RC.ID_REGPLANO,\n"
                    + "(SELECT SUM(I.VALOR) FROM CONTABIL_RESTITUICAO_ITEM I WHERE I.ID_RESTITUICAO = R.ID_RESTITUICAO AND I.ID_ORGAO = R.ID_ORGAO\n"
                    + "AND I.DATA_CANCELAMENTO IS NULL) FROM CONTABIL_RESTITUICAO R\n"
                    + "LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = R.ID_FICHA AND FR.ID_ORGAO = R.ID_ORGAO AND FR.ID_EXERCICIO = R.ID_EXERCICIO\n"
                    + "LEFT JOIN CONTABIL_RECEITA RC ON RC.ID_REGRECEITA = FR.ID_REGRECEITA\n"
                    + "WHERE R.ID_RESTITUICAO = ? AND R.ID_ORGAO = ? AND R.ID_EXERCICIO = ?");
            ps.setInt(1, id);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            String erro = null;
            // With no uncancelled items the SUM is null and `getDouble` returns 0, so the third
            // check reports nothing to pay.
            if (!rs.next()) {
                erro = "Restituição " + id + " não encontrada!";
            } else if (rs.getObject(4) != null) {
                erro = "A restituição " + id + " já foi baixada!";
            } else if (rs.getDouble(7) <= 0) {
                erro = "A restituição " + id + " não tem itens a pagar!";
            }
            if (erro != null) {
                ps.close();
                if (mensagem) {
                    Util.mensagemAlerta(erro);
                }
                // With `mensagem` false these refusals are silent and only the false result tells
                // the caller.
                return false;
            }
            // Declining leaves the database untouched; the connection is still closed in finally.
            if (mensagem && !Util.confirmado("Confirma a baixa da restituição " + id + " no valor de " + Util.parseSqlToBrFloat(rs.getDouble(7)) + "?")) {
                ps.close();
                return false;
            }
            Contabilizacao.LanctoEscriturar l = new Contabilizacao.LanctoEscriturar();
            l.id_orgao = Global.Orgao.id;
            l.id_exercicio = Global.exercicio;
            // The entry number comes from the generator through the same connection `c`.
            l.id_lancto = Acesso.generatorFirebird(c, "GEN_LANCTO_RECEITA");
            // The date is stored as a Brazilian text date in the entry object and turned back into
            // a SQL date for the insert.
            l.data = Util.parseSqlToBrDate(rs.getDate(1));
            l.id_conta = rs.getInt(2);
            l.id_ficha = rs.getInt(3);
            l.id_aplicacao = rs.getString(5);
            l.id_regplano = rs.getInt(6);
            // The entry cancels revenue, so a total of 150,00 is posted as -150,00.
            l.valor = -rs.getDouble(7);
            l.tipo_evento = "ROA";
            l.evento = "REO";
            l.historico = "RESTITUIÇÃO DE RECEITA Nº " + id;
            // The entry month follows the refund date, while COMP_CADASTRO below records the
            // current competence.
            l.mes = Util.getMes(rs.getDate(1));
            ps.close();
            ps = c.prepareStatement("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR,\n"
                    + "HISTORICO, COMP_CADASTRO) VALUES ('ROA', ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, l.id_lancto);
            ps.setInt(2, l.id_exercicio);
            ps.setString(3, l.id_orgao);
            ps.setInt(4, l.id_conta);
            ps.setInt(5, l.id_ficha);
            ps.setDate(6, Util.parseBrStrToSqlDate(l.data));
            ps.setDouble(7, l.valor);
            ps.setString(8, l.historico);
            ps.setInt(9, Global.Competencia.getValue());
            ps.executeUpdate();
            ps.close();
            // Accounting, the ID_LANCTO update and the entry insert share `c`, so the commit makes
            // them visible together and a failure before it rolls all of them back.
            Contabilizacao.escriturarReceita_inserir(c, l, acesso.getSgbd());
            ps = c.prepareStatement("UPDATE CONTABIL_RESTITUICAO SET ID_LANCTO = ? WHERE ID_RESTITUICAO = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setInt(1, l.id_lancto);
            ps.setInt(2, id);
            ps.setString(3, Global.Orgao.id);
            ps.setInt(4, Global.exercicio);
            ps.executeUpdate();
            ps.close();
            c.commit();
            // Runs after the commit through `acesso`, outside transaction `c`.
            Contabilizacao.atualizarCaixa(acesso, l.data, "ROA", Global.Orgao.id, Global.exercicio);
            if (mensagem) {
                Util.mensagemInformacao("Restituição " + id + " baixada.");
            }
            if (callback != null) {
                callback.acao();
            }
            return true;
        } catch (Exception e) {
            try {
                c.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao baixar a restituição " + id + ".", e);
            return false;
        } finally {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
