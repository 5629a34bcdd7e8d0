/*
 * Builds the extra-budgetary ficha report and either shows it in a viewer or prints it. For each
 * ficha in the chosen number range, it lists the period's receipts, payments and variações with a
 * running balance. The constructor stores the period and range and shows a progress dialog.
 * exibirRelatorio then calls getRelatorio to turn database rows into Tabela beans, reads the
 * órgão's name, city, state and brasão, and fills the compiled fichaextra.jasper with both.
 * getRelatorio starts each ficha's balance from sums before data1, taken from getReceita,
 * getDespesa and getCancelado, and isVariacaoSoma decides the sign of variações. The progress
 * dialog is created only in the constructor, advanced in getRelatorio and disposed at the end of
 * exibirRelatorio.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptFichaExtra
{
    /**
     * Database access for every query in the class; it is set only in the constructor.
     */
    private Acesso acesso;
    /**
     * Created and shown in the constructor, advanced once per ficha in getRelatorio, then hidden
     * or disposed by exibirRelatorio.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private int relatorio;
    private String exercicio;
    /**
     * Period bounds as passed in; they are converted with Util.parseSqlDate for each SQL date
     * filter and shown unchanged in the report title.
     */
    private String data1;
    private String data2;
    /**
     * Inclusive bounds of ID_EXTRA used in a BETWEEN filter; if ficha1 is greater than ficha2, no
     * ficha matches and the row list is empty.
     */
    private int ficha1;
    private int ficha2;
    /**
     * True opens the filled report in a viewer window; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;

    /**
     * Construtor da classe
     */
    public RptFichaExtra(Dialog dlg, Acesso a, Boolean visualizar, String data1, String data2, int ficha1, int ficha2)
    {
        acesso = a;
        ver_tela = visualizar;
        this.relatorio = this.relatorio;
        this.data1 = data1;
        this.data2 = data2;
        this.ficha1 = ficha1;
        this.ficha2 = ficha2;

        // The dialog is shown before any query runs, so it stays visible during getRelatorio's
        // work; calling update with its current graphics forces an immediate paint.
        progress = new DlgProgresso(dlg,0,0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Exibe o relatorio em tela ou na impressora.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;

        String cidade = null, estado = null, setor = null, orgao = null;
        Map parametros = new HashMap();

        // Detail rows are built before the órgão query. Each Tabela in the list is read by the
        // Jasper data source through its getters.
        List lista = getRelatorio(parametros);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);

        byte[] brasao_bytes = null;

        try
        {
            // Columns are read by position: 1 NOME, 2 BRASAO as bytes, 3 CIDADE, 4 ESTADO. Any
            // exception is only logged, leaving those header values null while the report is still
            // filled.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();

        // Toolkit decodes the brasão bytes into an Image. The logo parameter is set only when
        // bytes were read, so otherwise the report gets no logo entry.
        if(brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

        // These keys must match parameter names in fichaextra.jasper; the title shows data1 and
        // data2 exactly as passed to the constructor.
        parametros.put("titulo", "PERÍODO: " + data1 + " à " + data2);
        parametros.put("municipio", cidade);
        if(brasao_bytes != null) parametros.put("logo", brasao.getImage());
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if(brasao_bytes != null) parametros.put("img", gif_data);

        JasperPrint impressao = null;

        try
        {
            // Loads the compiled report from the classpath. A failure while loading, filling,
            // viewing or printing is caught below and reported with an error dialog.
            InputStream input = getClass().getResourceAsStream("/rpt/fichaextra.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);

            if(ver_tela)
            {
                // Passing false as the second argument keeps the application running when the
                // viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden before printing. printReport with false prints
                // without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached after both the success path and the caught failure path, so the progress dialog
        // is released in either case.
        progress.dispose();
    }

    /**
     * Objeto para exibir dados em uma tabela.
     */
    public class Tabela
    {
        /**
         * Tabela is the JavaBean for one report row, and JRBeanCollectionDataSource reads its
         * properties through the getters, so renaming a getter breaks the matching report field.
         * Fields without vl_total_ hold the row's own movement and balance. The vl_total_ fields
         * hold the ficha's totals as they stand after that row, so the last row of each ficha
         * carries its final totals. Setters that are not called leave zero or null; for example, a
         * receipt row keeps despesa at 0.
         */
        private String ficha;
        private int dia;
        /**
         * Month abbreviation from getNomeMes; on a ficha's no-movement row it is empty and dia
         * stays 0.
         */
        private String mes;
        private String exercicio;
        private String nome;
        private String historico;
        /**
         * anterior repeats the ficha's VL_ANTERIOR on every row; cancelado holds a variação row's
         * value; saldo is the running balance after the row.
         */
        private double anterior;
        private double cancelado;
        private double receita;
        private double despesa;
        private double saldo;
        private double vl_total_anterior;
        private double vl_total_cancelado;
        private double vl_total_receita;
        private double vl_total_despesa;
        private double vl_total_saldo;

        public String getFicha()
        {
            return ficha;
        }

        public void setFicha(String ficha)
        {
            this.ficha = ficha;
        }

        public int getDia()
        {
            return dia;
        }

        public void setDia(int dia)
        {
            this.dia = dia;
        }

        public String getMes()
        {
            return mes;
        }

        public void setMes(String mes)
        {
            this.mes = mes;
        }

        public String getExercicio()
        {
            return exercicio;
        }

        public void setExercicio(String exercicio)
        {
            this.exercicio = exercicio;
        }

        public String getNome()
        {
            return nome;
        }

        public void setNome(String nome)
        {
            this.nome = nome;
        }

        public String getHistorico()
        {
            return historico;
        }

        public void setHistorico(String historico)
        {
            this.historico = historico;
        }

        public double getAnterior()
        {
            return anterior;
        }

        public void setAnterior(double anterior)
        {
            this.anterior = anterior;
        }

        public double getCancelado()
        {
            return cancelado;
        }

        public void setCancelado(double cancelado)
        {
            this.cancelado = cancelado;
        }
        
        public double getReceita()
        {
            return receita;
        }

        public void setReceita(double receita)
        {
            this.receita = receita;
        }

        public double getDespesa()
        {
            return despesa;
        }

        public void setDespesa(double despesa)
        {
            this.despesa = despesa;
        }

        public double getSaldo()
        {
            return saldo;
        }

        public void setSaldo(double saldo)
        {
            this.saldo = saldo;
        }

        public double getVl_total_anterior()
        {
            return vl_total_anterior;
        }

        public void setVl_total_anterior(double vl_total_anterior)
        {
            this.vl_total_anterior = vl_total_anterior;
        }

        public double getVl_total_cancelado()
        {
            return vl_total_cancelado;
        }

        public void setVl_total_cancelado(double vl_total_cancelado)
        {
            this.vl_total_cancelado = vl_total_cancelado;
        }

        public double getVl_total_receita()
        {
            return vl_total_receita;
        }

        public void setVl_total_receita(double vl_total_receita)
        {
            this.vl_total_receita = vl_total_receita;
        }

        public double getVl_total_despesa()
        {
            return vl_total_despesa;
        }

        public void setVl_total_despesa(double vl_total_despesa)
        {
            this.vl_total_despesa = vl_total_despesa;
        }

        public double getVl_total_saldo()
        {
            return vl_total_saldo;
        }

        public void setVl_total_saldo(double vl_total_saldo)
        {
            this.vl_total_saldo = vl_total_saldo;
        }
    }

    /**
     * Cria uma lista de objetos ligando o resultado da consulta no banco a uma lista.
     * A lista é usada para exibir os dados no relatório.
     * @param param
     * @return
     */
    public List getRelatorio(Map param)
    {
        // Runs one query for the fichas in range, then one union query per ficha for movement
        // inside the period. It emits one Tabela per movement row, or a single placeholder row
        // when there is none. The running saldo starts from the balance before data1: receipts
        // add, payments subtract, and variações add or subtract by isVariacaoSoma's rule. For
        // example, an opening of 1050 followed by a receipt of 200, a payment of 300 and an adding
        // variação of 100 gives row balances of 1250, 950 and 1050.
        List lista = new ArrayList();

        Tabela tab;
        double total_receita = 0;
        double total_saldo = 0;
        double total_despesa = 0;
        double total_cancelado = 0;
        double total_anterior = 0;

        // Only fichas of TIPO_FICHA E for the current exercício and órgão are selected. The LEFT
        // JOIN keeps fichas without a plano de conta, whose ID_PLANO is then null; both
        // isVariacaoSoma and the variação branch allow for that.
        String sql = "SELECT FH.ID_EXTRA, FH.NOME, FH.VL_ANTERIOR, P.ID_PLANO, FH.ID_TITULO\n" +
                     "FROM CONTABIL_FICHA_EXTRA FH\n" +
                     "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                     "WHERE FH.TIPO_FICHA = 'E' AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND FH.ID_EXTRA BETWEEN " + ficha1 + " AND " + ficha2 + "\n" +
                     "ORDER BY FH.ID_EXTRA";

        System.out.println(sql);

        EddyDataSource.Query qry_ficha = acesso.newQuery(sql);
        // The maximum is the number of fichas. The progress is set before i is incremented, so the
        // bar shows how many fichas are already finished.
        progress.setMaxProgress(qry_ficha.getRowCount());
        int i = 0;

        while(qry_ficha.next())
        {
            progress.setProgress(i);
            i++;

            total_receita = 0;
            total_saldo = 0;
            total_despesa = 0;
            total_cancelado = 0;
            total_anterior = 0;

            // The ficha's opening amount; it is repeated on every row as anterior and is the base
            // of the starting balance.
            double vl_anterior = qry_ficha.getDouble("VL_ANTERIOR");

            /** SQL PARA AS LISTAGENS **/
            sql = "SELECT L.ID_LANCTO, '0' AS TIPO, L.DATA, '0' AS ID_EMPENHO, L.ID_EXTRA, cast(L.TIPO as varchar(3)) AS TIPO_DESPESA, cast(L.CREDOR  as varchar(100)) AS NOME, L.VALOR FROM CONTABIL_LANCTO_RECEITA L\n" +
                  "WHERE L.TIPO IN ('REE', 'REA') AND L.ID_EXTRA = " + qry_ficha.getInt("ID_EXTRA") + "\n" +
                  "AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n" +
                  "AND L.ID_EXERCICIO = " + Global.exercicio + " AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "UNION" +
                  "\nSELECT P.ID_PAGTO, '1' AS TIPO, P.DATA, E.ID_EMPENHO, E.ID_FICHA, cast(P.ANULACAO as varchar(3)), cast(F.NOME  as varchar(100)), P.VALOR FROM CONTABIL_PAGAMENTO P" +
                  "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                  "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                  "\nWHERE E.TIPO_DESPESA IN ('EME', 'EEA', 'SEE', 'SEA') AND E.ID_EXTRA = " + qry_ficha.getInt("ID_EXTRA") + "\n" +
                  "AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n" +
                  "AND P.ID_EXERCICIO = " + Global.exercicio + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "UNION" +
                  "\nSELECT P.ID_PAGTO, '2' AS TIPO, P.DATA, E.ID_EMPENHO, E.ID_FICHA, cast(P.ANULACAO as varchar(3)), cast(F.NOME  as varchar(100)), P.VALOR FROM CONTABIL_PAGAMENTO P" +
                  "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                  "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                  "\nWHERE E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') AND E.ID_EXTRA = " + qry_ficha.getInt("ID_EXTRA") + "\n" +
                  "AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n" +
                  "AND P.ID_EXERCICIO = " + Global.exercicio + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "UNION" +
                  "\nSELECT V.ID_VARIACAO, '3' AS TIPO, V.DATA, V.ID_EMPENHO, V.ID_FICHA, cast(V.TIPO_FICHA as varchar(3)), cast(F.NOME  as varchar(100)), V.VALOR FROM CONTABIL_VARIACAO V" +
                  "\nINNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = V.ID_EXTRA AND F.TIPO_FICHA = V.TIPO_FICHA AND F.ID_EXERCICIO = V.ID_EXERCICIO AND F.ID_ORGAO = V.ID_ORGAO" +
                  "\nWHERE V.ID_EXTRA = " + qry_ficha.getInt("ID_EXTRA") + "\n" +
                  "AND V.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n" +
                  "AND V.ID_EXERCICIO = " + Global.exercicio + " AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                  "\nORDER BY 3,2,1";

            System.out.println(sql);

            // The union has four branches tagged by TIPO: 0 is REE/REA receipts, 1 and 2 are
            // payments on empenhos of two groups of TIPO_DESPESA codes, and 3 is variações. Column
            // names come from the first branch, so later branches are read as TIPO_DESPESA and
            // NOME too. ORDER BY 3,2,1 sorts by date, then TIPO, then id, so on one day receipts
            // come before payments and variações. UNION drops rows identical in all eight columns.
            // This first run only tests whether any row exists.
            EddyDataSource.Query qry = acesso.newQuery(sql);
            tab = new Tabela();

            // This is the same value as vl_anterior. Every row copies it into vl_total_anterior.
            total_anterior = qry_ficha.getDouble("VL_ANTERIOR");

            // The opening balance for the period is vl_anterior plus receipts before data1,
            // minus payments before data1, with variações before data1 added or subtracted by the
            // same rule as in the loop below. For example, 1000 + 300 - (200 + 50) gives 1050 when
            // variações subtract. Because the three totals start from these earlier sums, the
            // vl_total_* columns also include movement earlier in the exercício, not only
            // movement inside the period.
            total_receita = getReceita(qry_ficha.getInt("ID_EXTRA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
            total_cancelado = getCancelado(qry_ficha.getInt("ID_EXTRA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
            total_despesa = getDespesa(qry_ficha.getInt("ID_EXTRA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
            total_saldo = vl_anterior + total_receita - total_despesa + (isVariacaoSoma(qry_ficha) ? total_cancelado : -total_cancelado);

            // A ficha with no movement in the period still gets one row, showing vl_anterior, a
            // fixed history and the opening balance with its totals.
            if(!qry.next())
            {
                // The placeholder row has no day, an empty month and no movement values. Its
                // balance and totals are the opening figures, so a ficha with 1000 opening and +50
                // earlier net movement shows 1050.
                tab = new Tabela();
                tab.setAnterior(vl_anterior);
                tab.setFicha(Util.mascarar("000", qry_ficha.getString("ID_EXTRA")));
                tab.setNome(qry_ficha.getString("NOME"));
                tab.setMes("");
                tab.setExercicio(String.valueOf(Global.exercicio));
                tab.setReceita(0);
                tab.setHistorico("NÃO HOUVE MOVIMENTAÇÃO NESTE PERÍODO");
                tab.setSaldo(total_saldo);

                tab.setVl_total_anterior(total_anterior);
                tab.setVl_total_receita(total_receita);
                tab.setVl_total_saldo(total_saldo);
                tab.setVl_total_despesa(total_despesa);
                tab.setVl_total_cancelado(total_cancelado);

                lista.add(tab);
            }
            else
            {
                // The emptiness test consumed the first row, so the same SQL is run again;
                // iterating the old qry would skip that row.
                qry = acesso.newQuery(sql);

                while(qry.next())
                {
                    // A new bean is needed per row because the list keeps each reference.
                    tab = new Tabela();

                    tab.setAnterior(vl_anterior);
                    tab.setFicha(Util.mascarar("000", qry_ficha.getString("ID_EXTRA")));
                    tab.setNome(qry_ficha.getString("NOME"));
                    tab.setDia(Util.getDia(qry.getDate("DATA")));
                    tab.setMes(getNomeMes(Util.getMes(qry.getDate("DATA"))));
                    tab.setExercicio(String.valueOf(Global.exercicio));

                    // Verifica o tipo do movimento (0-Receita / 1 e 2-Pagamentos / 3-Variacao)
                    if(qry.getInt("TIPO") == 0)
                    {
                        // TIPO comes back as the text 0 to 3 and is read as an int. A receipt adds
                        // its value to both the receipt total and the balance.
                        tab.setReceita(qry.getDouble("VALOR"));
                        tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry.getString("TIPO_DESPESA")));

                        total_receita += qry.getDouble("VALOR");
                        total_saldo += qry.getDouble("VALOR");

                        tab.setSaldo(total_saldo);
                    }
                    else if(qry.getInt("TIPO") == 1)
                    {
                        tab.setDespesa(qry.getDouble("VALOR"));
                        // The history is getHistorico's text, then the empenho number formatted by
                        // Util.formatar, then the supplier name. Here TIPO_DESPESA carries the
                        // payment's ANULACAO value, which getHistorico compares with N after
                        // trimming.
                        tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry.getString("TIPO_DESPESA")) + Util.formatar("0000", qry.getInt("ID_EMPENHO")) + " " + qry.getString("NOME"));

                        total_despesa += qry.getDouble("VALOR");
                        total_saldo -= qry.getDouble("VALOR");

                        tab.setSaldo(total_saldo);
                    }
                    else if(qry.getInt("TIPO") == 2)
                    {
                        tab.setDespesa(qry.getDouble("VALOR"));
                        // getHistorico returns an empty string for TIPO 2, so these rows show only
                        // the empenho number and supplier name; totals and balance change as in
                        // TIPO 1.
                        tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry.getString("TIPO_DESPESA")) + Util.formatar("0000", qry.getInt("ID_EMPENHO")) + " " + qry.getString("NOME"));

                        total_despesa += qry.getDouble("VALOR");
                        total_saldo -= qry.getDouble("VALOR");

                        tab.setSaldo(total_saldo);
                    }
                    else if(qry.getInt("TIPO") == 3)
                    {
                        // A variação fills the cancelado column and total. Its history is the
                        // ficha name that the union returns as NOME.
                        tab.setCancelado(qry.getDouble("VALOR"));
                        tab.setHistorico(qry.getString("NOME"));

                        total_cancelado += qry.getDouble("VALOR");

                        // Same rule as isVariacaoSoma: a plano starting with 112, or ID_TITULO 1,
                        // makes the variação add to the balance, otherwise it subtracts. The
                        // length check guards substring against planos shorter than three
                        // characters.
                        if(qry_ficha.getString("ID_PLANO") != null && qry_ficha.getString("ID_PLANO").length() > 2 && qry_ficha.getString("ID_PLANO").substring(0,3).equals("112"))
                            total_saldo += qry.getDouble("VALOR");
                        else if(qry_ficha.getInt("ID_TITULO") == 1)
                            total_saldo += qry.getDouble("VALOR");
                        else
                            total_saldo -= qry.getDouble("VALOR");

                        tab.setSaldo(total_saldo);
                    }

                    // Totals are copied after each movement, so every row shows the totals up to
                    // and including itself.
                    tab.setVl_total_anterior(total_anterior);
                    tab.setVl_total_receita(total_receita);
                    tab.setVl_total_saldo(total_saldo);
                    tab.setVl_total_despesa(total_despesa);
                    tab.setVl_total_cancelado(total_cancelado);

                    lista.add(tab);
                }
            }
        }

        return lista;
    }

    /**
     * Decides the sign of variações for the current ficha row, so it must be called while
     * qry_ficha is positioned on that ficha. It returns true when ID_PLANO has at least three
     * characters and starts with 112. Otherwise it returns whether ID_TITULO is 1, which is also
     * the path for a null plano.
     */
    private boolean isVariacaoSoma(EddyDataSource.Query qry_ficha)
    {
        String plano = qry_ficha.getString("ID_PLANO");
        if(plano != null && plano.length() > 2 && plano.substring(0,3).equals("112"))
            return true;
        return qry_ficha.getInt("ID_TITULO") == 1;
    }

    /**
     * Sums the ficha's variações dated strictly before data for the current exercício and órgão;
     * data must already be an SQL date from Util.parseSqlDate. A SUM without GROUP BY returns one
     * row, so the 0.0 branch only applies if next() fails.
     */
    private double getCancelado(int id, String data)
    {
        String sql = "SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V\n" +
                     "WHERE V.ID_EXTRA = " + id + " AND V.ID_EXERCICIO = " + Global.exercicio + " AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "+
                     "AND V.DATA < " + data;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Sums payments before data on empenhos tied to the ficha. It covers all eight TIPO_DESPESA
     * codes of union branches 1 and 2, matching the loop, which subtracts both kinds from the
     * balance.
     */
    private double getDespesa(int id, String data)
    {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
                     "WHERE E.ID_EXTRA = " + id + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                     "AND E.TIPO_DESPESA IN ('EME', 'EEA', 'SEE', 'SEA', 'EMR', 'ERA', 'SER', 'SRA')" +
                     "AND P.DATA < " + data;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Sums the ficha's REE and REA receipts before data, the same types as union branch 0. Both
     * types are added, just as the loop adds every TIPO 0 row.
     */
    private double getReceita(int id, String data)
    {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n" +
                     "WHERE L.ID_EXTRA = " + id + " AND L.ID_EXERCICIO = " + Global.exercicio + " AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "+
                     "AND L.TIPO IN ('REE', 'REA')" +
                     "AND L.DATA < " + data;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Retorna o histórico do movimento, baseado no tipo do mesmo.
     * @param id
     * @return
     */
    private String getHistorico(int id, String tipo)
    {
        // id is the union's TIPO and tipo its TIPO_DESPESA column. For receipts, REE gives the
        // receipt text and any other value gives the cancelled text. For TIPO 1, a trimmed N gives
        // the paid text and anything else gives the cancelled-payment text; the caller appends the
        // empenho number. Any other id returns an empty string.
        if(id == 0)
        {
             if(tipo.equals("REE"))
                 return "RECEITA EXTRA DO DIA";
             else
                 return "RECEITA EXTRA ANULADA";
        }
        else if(id == 1)
        {
            if(tipo.trim().equals("N"))
                return "PAGO EXTRA EMPENHO No. ";
            else
                return "ANULADO PAGTO EMPENHO No.";
        }

        return "";
    }

    /**
     * Retorna o rótulo do mês (JAN, FEV, etc)
     * @param mes
     * @return
     */
    private String getNomeMes(int mes)
    {
        // Maps 1 to 12 to three-letter Portuguese month abbreviations; any other value, such as 0
        // or 13, falls through to the empty string.
        switch(mes)
        {
            case 1:
                return "JAN";
            case 2:
                return "FEV";
            case 3:
                return "MAR";
            case 4:
                return "ABR";
            case 5:
                return "MAI";
            case 6:
                return "JUN";
            case 7:
                return "JUL";
            case 8:
                return "AGO";
            case 9:
                return "SET";
            case 10:
                return "OUT";
            case 11:
                return "NOV";
            case 12:
                return "DEZ";            
        }

        return "";
    }
}
