/*
 * Shows one bank transfer beside the education money owed in the ten-day period containing its
 * date. The constructor first reads the transfer date and derives that period in decendio(). It
 * then sums the education share of revenue in the period with devido() and lays out the labels. F6
 * flags the transfer as a decennial deposit and closes; F12 only closes.
 */
package contabil.transf;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Depósito decendial da educação: depois de uma transferência EDUCAÇÃO, mostra o decêndio da
 * data (dias 1 a 10, 11 a 20, 21 ao fim do mês), o devido à educação nele (receitas das fichas
 * com percentual de ensino vezes o percentual) e o valor transferido; confirmando, a
 * transferência fica marcada como depósito decendial.
 */
public class DlgTransfDescendio extends HotkeyDialog {

    private final Acesso acesso;
    private final int id_transfere;
    /**
     * Stays 0.0 when the transfer has no date, so the difference label then shows the whole
     * transferred value.
     */
    private double devido;

    public DlgTransfDescendio(Acesso acesso, int id_transfere, double valor) {
        super(null, true);
        this.acesso = acesso;
        this.id_transfere = id_transfere;
        setTitle("Depósito decendial - educação");
        // Must run before the labels are added, because the period and owed-amount labels appear
        // only when a period was found.
        Date[] decendio = decendio();
        // One column and any number of rows, so the dialog has four or six labels depending on
        // whether the period exists.
        JPanel corpo = new JPanel(new GridLayout(0, 1, 0, 4));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Transferência nº " + id_transfere));
        if (decendio != null) {
            devido = devido(decendio);
            corpo.add(new JLabel("Decêndio: " + Util.parseSqlToBrDate(decendio[0]) + " a " + Util.parseSqlToBrDate(decendio[1])));
            corpo.add(new JLabel("Devido à educação no decêndio: " + Util.parseSqlToBrFloat(devido)));
        }
        corpo.add(new JLabel("Valor transferido: " + Util.parseSqlToBrFloat(valor)));
        // Example: transferred 1000.00 with 850.00 owed shows 150.00; a negative result means less
        // was transferred than owed.
        corpo.add(new JLabel("Diferença: " + Util.parseSqlToBrFloat(valor - devido)));
        montar(null, corpo, "F6 - Confirmar depósito decendial", "F12 - Fechar");
        centralizar();
    }

    /** Primeiro e último dia do decêndio da data da transferência; nulo se ela não existe. */
    private Date[] decendio() {
        Date data = Util.extrairDate(acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT DATA FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE = " + id_transfere));
        if (data == null) {
            return null;
        }
        int dia = Util.getDia(data);
        int mes = Util.getMes(data);
        int ano = Util.getAno(data);
        // Picks the period by day: day 7 gives 1 to 10, day 15 gives 11 to 20, and day 25 gives 21
        // to the month's last day.
        int inicio = dia <= 10 ? 1 : dia <= 20 ? 11 : 21;
        // Only the last period's end depends on the month, which is why getUltimoDiaMes is used,
        // e.g. 30 for a 30-day month.
        int fim = dia <= 10 ? 10 : dia <= 20 ? 20 : Funcao.getUltimoDiaMes(ano, mes);
        // Dates are rebuilt as zero-padded dd/mm/yyyy text, e.g. month 3 gives "/03/" and start
        // day 1 gives "01/03/".
        String mesAno = "/" + Util.Texto.strZero(mes, 2) + "/" + ano;
        return new Date[]{Util.parseBrStrToDate(Util.Texto.strZero(inicio, 2) + mesAno), Util.parseBrStrToDate(Util.Texto.strZero(fim, 2) + mesAno)};
    }

    private double devido(Date[] decendio) {
        try {
            // Each revenue entry of type REO or ROA contributes its value times its ficha's ENSINO
            // percentage over 100. For example, 2000.00 at 25 adds 500.00. Fichas with no positive
            // percentage are left out.
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT SUM(L.VALOR * FH.ENSINO / 100) FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                    + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ENSINO > 0 AND L.ID_ORGAO = ? AND L.ID_EXERCICIO = ? AND L.DATA BETWEEN ? AND ?");
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            // BETWEEN includes both ends, so entries on the first and last day of the period
            // count.
            ps.setDate(3, new java.sql.Date(decendio[0].getTime()));
            ps.setDate(4, new java.sql.Date(decendio[1].getTime()));
            ResultSet rs = ps.executeQuery();
            // SUM over no rows yields one NULL row, and getDouble reads SQL NULL as 0, so an empty
            // period owes 0.
            double valor = rs.next() ? rs.getDouble(1) : 0;
            ps.close();
            // Adding 0.005 before cutting to two places rounds half up: 12.345 becomes 12.35 and
            // 12.344 becomes 12.34.
            return Util.truncarValor(valor + 0.005, 2);
        } catch (SQLException e) {
            // The error is rethrown unchecked from the constructor's call, so no dialog is built
            // when the query fails.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    protected void eventoF6() {
        // Sets the flag whatever the difference shown; nothing is compared before marking.
        acesso.executarSQLbd("UPDATE CONTABIL_TRANSF_BANCARIA SET DEPOSITO_DESCENDIAL = 'S' WHERE ID_TRANSFERE = " + id_transfere);
        dispose();
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
