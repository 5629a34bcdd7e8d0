/*
 * Builds a window with a vertical bar chart of the net budget revenue collected in each month, for
 * the organ and exercise held in Global. The constructor calls arrecadacaoMensal, which turns the
 * grouped query result into a twelve-slot array. Each slot then becomes one bar in a category
 * dataset, and the dataset is rendered by a JFreeChart bar chart. Global.Orgao and
 * Global.exercicio must already be filled by the login before this window is built.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import comum.Funcao;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/** Gráfico da receita orçamentária arrecadada (líquida das anulações) em cada mês do exercício e órgão. */
public class GraficoArrecada extends JFrame {

    public GraficoArrecada(Acesso acesso) {
        super("Arrecadação da receita - " + Global.exercicio);
        DefaultCategoryDataset dados = new DefaultCategoryDataset();
        double[] arrecadado = arrecadacaoMensal(acesso.getEddyConexao());
        for (byte m = 1; m <= 12; m++) {
            // Each month is a category labelled by the first three letters of its name, so all
            // twelve bars appear even for a month that stayed at 0.
            dados.addValue(arrecadado[m - 1], "Arrecadada", Util.getNomeMes(m).substring(0, 3));
        }
        JFreeChart grafico = ChartFactory.createBarChart("Receita arrecadada em " + Global.exercicio + " - " + Global.Orgao.nome, "Mês", "R$",
                dados, PlotOrientation.VERTICAL, true, true, false);
        ChartPanel pnlGrafico = new ChartPanel(grafico);
        pnlGrafico.setPreferredSize(new Dimension(800, 500));
        setContentPane(pnlGrafico);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /** Receita orçamentária (REO menos as anulações ROA, gravadas negativas) de cada mês. */
    static double[] arrecadacaoMensal(EddyConnection c) {
        // Slots start at 0.0, so a month with no REO or ROA rows charts as zero.
        double[] meses = new double[12];
        List<Object[]> v = Funcao.consultar(c, "SELECT EXTRACT(MONTH FROM DATA), SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA\n"
                + "WHERE TIPO IN ('REO', 'ROA') AND ID_ORGAO = ? AND ID_EXERCICIO = ? GROUP BY 1", Global.Orgao.id, Global.exercicio);
        for (Object[] l : v) {
            // EXTRACT(MONTH) gives 1 to 12, so month 3 lands in index 2. GROUP BY 1 yields at most
            // one row per month, so no slot is written twice.
            meses[Util.extrairInteiro(l[0]) - 1] = Util.extrairDouble(l[1]);
        }
        return meses;
    }
}
