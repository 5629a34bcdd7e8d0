/*
 * Builds a report of revenue from asset sales and how those funds were applied, with one row per
 * organ, source and application code, shown on screen or printed. The constructor stores the month
 * range and organ filter, opens a transaction and shows a progress dialog. exibirRelatorio gathers
 * the header parameters, calls getRelatorio for the rows and fills a compiled JasperReports
 * template. getRelatorio lists the budgeted revenue records whose application code has '12' in
 * characters 3–4, and calls the get* helpers for each one; each helper runs one SUM query filtered
 * by organ, exercise, application code and month. bim1, bim2 and where are shared by all these
 * queries.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptReceitaAlienacao {
    
    /**
    * Relatório de Receita de Alienação
    */
    
    private Acesso acesso;
    /**
     * Shown from construction onward; getRelatorio advances it once per row, and it is disposed by
     * exibirRelatorio or by a failing getRelatorio.
     */
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio;
    private String orgao;
    /**
     * Opened in the constructor and used only by the main query in getRelatorio, which closes it
     * on success and on failure, so the rows can be gathered only once per instance.
     */
    private EddyConnection transacao;
    /**
     * True opens the filled report in a viewer; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * First month of the period, used only by helpers called with bim true; they match months bim1
     * through bim2 inclusive.
     */
    private int bim1;
    /**
     * Last month of the period and the upper bound for every helper with a date filter; bim2 = 6
     * with bim false covers January through June.
     */
    private int bim2;
    private String pre = "";
    private String cam = "";
    private String aut = "";
    private String fun = "";
    /**
     * Placed as written inside IN ( ) by getRelatorio and getSaldoAnterior, so it must already be
     * a valid SQL list of organ ids.
     */
    private String where = "";
    
    /**
     * Opens the transaction that getRelatorio needs later and shows the progress dialog, parented
     * to dlg, before any query runs.
     */
    public RptReceitaAlienacao(Dialog dlg, Acesso acessoBanco, boolean visualizar, int bim, int bim1, int bim2, String condicao) {
        
        this.acesso = acessoBanco;
        this.ver_tela = visualizar;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.where = condicao;
        this.transacao = acesso.novaTransacao();

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label appears before the calling thread goes on to
        // run the queries.
        progress.update(progress.getGraphics());

    }
    
    /**
     * Reads the header data, builds the rows, fills /rpt/receita_alienacao.jasper and then shows
     * or prints the result. The progress dialog is disposed at the end. A RuntimeException thrown
     * by getRelatorio is not caught here and leaves this method.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO " + "FROM CONTABIL_ORGAO " + "WHERE ID_ORGAO = "
        + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // If the organ lookup fails, the failure is only logged; orgao, cidade, estado and the
        // crest bytes stay null and the report still fills with those header values empty.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        // With no crest bytes the icon holds no image, so the logo parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        
        
        // Footer text made of the user name, a dash and today's date formatted by Util.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE "
        + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        
        // The third signer fills the mayor parameters and the second fills the finance-secretary
        // ones. If this fails, the stack trace is printed and those parameters and the title are
        // left out of the map.
        try {
            ResultSet qry2 = acesso.getQuery(sql);
            qry2.next();
            qry2.getString("ASSINATURA1");
            qry2.getString("CARGO_ASSINA1");
            String assina2 = qry2.getString("ASSINATURA2");
            String cargo_assina2 = qry2.getString("CARGO_ASSINA2");
            String assina3 = qry2.getString("ASSINATURA3");
            String cargo_assina3 = qry2.getString("CARGO_ASSINA3");
            parametros.put("nomePrefeito", assina3);
            parametros.put("cargoPrefeito", cargo_assina3);
            parametros.put("nomeSecretarioFinanca", assina2);
            parametros.put("cargoSecretarioFinanca", cargo_assina2);
            parametros.put("nomeContador", qry2.getString("CONTADOR"));
            parametros.put("cargoContador", qry2.getString("CARGO_CONTADOR"));
            parametros.put("nomeControleInterno", qry2.getString("CONTROLE"));
            parametros.put("cargoControleInterno", qry2.getString("CARGO_CONTROLE"));
            parametros.put("titulo", "DEMONSTRATIVO DA RECEITA DE ALIENAÇÃO DE ATIVOS E APLICAÇÃO DOS RECURSOS");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        LinkedList<Map> data = getRelatorio();
            
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO " + "WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            // Each map in data becomes one report record, and its keys must match the field names
            // the template declares.
            JRDataSource dataSource = new JRMapCollectionDataSource((java.util.Collection) data);
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/receita_alienacao.jasper"), parametros, dataSource);
            
            // The viewer is created with exit-on-close false, so closing it leaves the application
            // running. printReport with false prints without showing a print dialog.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Fill or display errors are shown to the user and logged, and execution still reaches
            // the dispose below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        progress.dispose();
    }
    
    
    /**
     * Returns one map per group, with keys orgao, recurso and aplicacao holding labels and valor1
     * to valor8 holding amounts from the helper queries. When no revenue record matches, it
     * returns a single 'NADA CONSTA' map. Any failure disposes the progress dialog, closes the
     * transaction and is rethrown wrapped in a RuntimeException.
     */
    public LinkedList<Map> getRelatorio() {
        
        LinkedList<Map> data = new LinkedList();
        try {

            // id_recurso keeps the first two characters of the resource code, and id_aplicacao
            // keeps characters 3 to 12 of the application code. Both come from the same code
            // because the join makes re.id_recurso equal fr.id_aplicacao. Grouping by the five
            // selected columns sums vl_orcada per row, ordered by organ, source and application.
            String sql = "select o.id_orgao, o.nome as nome_orgao, substring(re.id_recurso from 1 for 2) as id_recurso, substring(fr.id_aplicacao from 3 for 10) as id_aplicacao, re.nome as nome_aplicacao, "
                    + "sum(fr.vl_orcada) as orcada\n"
                    + "from contabil_ficha_receita fr \n"
                    + "inner join contabil_orgao o on o.id_orgao = fr.id_orgao\n"
                    + "inner join contabil_recurso re on re.id_recurso = fr.id_aplicacao\n"
                    + "where fr.id_exercicio = " + Global.exercicio + "\n"
                    + "and substring(fr.id_aplicacao from 3 for 2) = '12'"
                    + "\nand o.id_orgao in (" + where + ")"
                    + "\ngroup by 1, 2, 3, 4, 5"
                    + "\norder by 1, 3, 4";
            
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            // With no rows, only the three label keys are set, and that map has no valor entries.
            if (!rs.next()) {
                HashMap fields = new HashMap<String, String>();
                fields.put("orgao", "NADA CONSTA");
                fields.put("recurso", " ");
                fields.put("aplicacao", " ");
                data.add(fields);
            } else {
                // The first next() has already positioned the cursor, so the loop handles the
                // current row before advancing and stops once next() returns false.
                boolean cont = true;
                while (cont) {
                    progress.setProgress(progress.getProgress() + 1);
                    HashMap fields = new HashMap<String, String>();
                    
                    fields.put("orgao", rs.getString("id_orgao") + " " + rs.getString("nome_orgao"));
                    // getNomeRecurso supplies the name of the level-0 resource whose code begins
                    // with these two characters.
                    fields.put("recurso", rs.getString("id_recurso") + " " + getNomeRecurso(rs.getString("id_recurso")));
                    fields.put("aplicacao", rs.getString("id_aplicacao") + " " + rs.getString("nome_aplicacao"));
                    
                    //Saldo Anterior
                    String recurso = rs.getString("id_recurso") + rs.getString("id_aplicacao");
                    // Joining the two pieces rebuilds the code up to its twelfth character; source
                    // 'AB' plus application 'CDEFGHIJKL' gives 'ABCDEFGHIJKL', which
                    // getSaldoAnterior matches exactly.
                    double saldo_anterior = getSaldoAnterior(recurso, 1);
                    fields.put("valor1", saldo_anterior);

                    //Previsão Atualizada
                    double valor1 = rs.getDouble("orcada") + getPrevisaoAtualizada(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    
                    //Receitas Correntes
                    double valor2 = getReceita1(rs.getString("id_orgao"), true, rs.getString("id_aplicacao"));
                    // Only receipts from months bim1 through bim2, because this call passes true.
                    fields.put("valor2", valor2);

                    //Arrecadado até o Período
                    double valor3 = getReceita2(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    // Same query as getReceita1 but counted from January through bim2, which gives
                    // the accumulated total.
                    fields.put("valor3", valor3);
                    //Despesas
                    //Dotação Inicial
                    double orcada = getOrcada(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    //Dotação Atualizada
                    double valor4 = getMovimento(rs.getString("id_orgao"), false, rs.getString("id_aplicacao")) + orcada;
                    // Credit movements through bim2 added to the initial appropriation from
                    // getOrcada.
                    fields.put("valor4", valor4);
                    //Empenhado até o bimestre
                    double valor7 = getEmpenhado(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    // Commitments through bim2, stored under valor5.
                    fields.put("valor5", valor7);
                    //Liquidado até o bimestre
                    double valor8 = getLiquidado(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    // Settlements through bim2, stored under valor6.
                    fields.put("valor6", valor8);
                    //Pago até o bimestre
                    double valor9 = getPagamento(rs.getString("id_orgao"), false, rs.getString("id_aplicacao"));
                    // Payments through bim2, stored under valor7.
                    fields.put("valor7", valor9);
                    //Saldo a Executar
                    fields.put("valor8", saldo_anterior + valor3 - valor7);
                    
                    // valor8 is balance plus accumulated receipts minus commitments; a balance of
                    // 100, receipts of 50 and commitments of 30 give 120.
                    data.add(fields);
                    if (!rs.next()) {
                        cont = false;
                    }
                }
            }
            rs.getStatement().close();
            this.transacao.close();
        } catch (Exception e) {
            progress.dispose();
            try {
                this.transacao.close();
            } catch (Exception ex) {
            }
            throw new RuntimeException(e);
        }
        return data;
    }
    
    /**
     * Sums excess-revenue entries for the organ whose revenue record's application code matches in
     * characters 3–12, limited by month. The six chained inner joins keep only entries whose
     * revenue account has six ancestor levels. Returns 0.0 when the query yields no row.
     */
    public double getPrevisaoAtualizada(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nand substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_EXCESSO L\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO = " + Util.quotarStr(id);
       
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0.0;
        else
            return qry.getDouble(1);
    }
    
    /**
     * Sums revenue entries of type REO or ROA for the organ and application code whose revenue
     * account code starts with '22' or '1325'. With bim1 = 3 and bim2 = 4, bim true gives
     * March–April and bim false gives January–April.
     */
    public double getReceita1(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nAND (SUBSTRING(d.ID_RECEITA FROM 1 FOR 2) = '22' OR SUBSTRING(d.ID_RECEITA FROM 1 FOR 4) = '1325')" +
                   "\nand substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO = " + Util.quotarStr(id);
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0.0;
        else
            return qry.getDouble(1);
    }
    
    /**
     * Uses the same filters and joins as getReceita1; only the bim value passed by getRelatorio
     * differs, here false, giving the total since January.
     */
    public double getReceita2(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nAND (SUBSTRING(d.ID_RECEITA FROM 1 FOR 2) = '22' OR SUBSTRING(d.ID_RECEITA FROM 1 FOR 4) = '1325')" +
                   "\nand substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO = " + Util.quotarStr(id);
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0.0;
        else
            return qry.getDouble(1);
    }
    
    /**
     * Sums commitments of type EMO or EOA in the current exercise for the organ and application
     * code, with the month taken from the commitment's own date.
     */
    public double getEmpenhado(String id, boolean bim, String aplicacao)
    { 
        String condicao = "\nand substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) <= " + bim2;
        String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE EM.ID_EXERCICIO = " + Global.exercicio + "\nAND EM.ID_ORGAO = " + Util.quotarStr(id) 
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA') "
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) 
            return 0.0;
        else 
            return qry.getDouble(1);
    }
    
    /**
     * Sums settlements on commitments of types EMO, EOA, SEO and SOA. The year and the month both
     * come from the settlement date, not an exercise id. The chained expense joins keep only
     * accounts with four ancestor levels.
     */
    public double getLiquidado(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nand  substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM l.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM l.DATA) <= " + bim2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + "\nAND EM.ID_ORGAO = " + Util.quotarStr(id)
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0.0;
        else
            return qry.getDouble(1);
    }
    
    /**
     * Sums payments on commitments of the same four types, filtered by the payment's exercise,
     * organ and month, and uses the same four-level expense chain.
     */
    public double getPagamento(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nand  substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM P.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM P.DATA) <= " + bim2;
        String sql = "SELECT SUM(P.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO P \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE P.ID_EXERCICIO = " + Global.exercicio + "\nAND P.ID_ORGAO = " + Util.quotarStr(id) 
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) 
            return 0.0;
        else 
            return qry.getDouble(1);
    }
    
    /**
     * Sums additional credits on expense records of ficha type O, S, E or X for the organ,
     * filtered by the credit's month.
     */
    public double getMovimento(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nand substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        if (bim)
            condicao += "\nAND EXTRACT(MONTH FROM cr.DATA) BETWEEN " + bim1 + " AND " + bim2;
        else
            condicao += "\nAND EXTRACT(MONTH FROM cr.DATA) <= " + bim2;
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio + "\nAND CR.ID_ORGAO = " + Util.quotarStr(id)
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) 
            return 0.0;
        else 
            return qry.getDouble(1);
    }
    
    /**
     * Sums the initial budgeted amount of the organ's expense records for the application code; no
     * date filter is built, so bim has no effect here.
     */
    public double getOrcada(String id, boolean bim, String aplicacao)
    {
        String condicao = "";
        condicao = "\nand  substring(fh.ID_APLICACAO from 3 for 10) = " + Util.quotarStr(aplicacao);
        String sql = "SELECT SUM(FH.VL_ORCADA) \n"
                + "FROM CONTABIL_FICHA_DESPESA FH \n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO = " + Util.quotarStr(id)
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) 
            return 0.0;
        else 
            return qry.getDouble(1);
    }
    
    /**
     * Sums resource balances for the exercise whose resource id equals the rebuilt code. A balance
     * counts only when some revenue record in the organs listed in where uses that exact code as
     * its application.
     */
    public double getSaldoAnterior(String id, int tipo)
    {
        String condicao = "";
        condicao = "\nand sr.ID_RECURSO = "  + Util.quotarStr(id);
        String sql = "SELECT SUM(sr.VALOR) \n"
                + "FROM CONTABIL_RECURSO_SALDO sr \n"
                + "WHERE sr.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND EXISTS (SELECT 1 FROM CONTABIL_FICHA_RECEITA fh WHERE fh.ID_APLICACAO = sr.ID_RECURSO AND FH.ID_ORGAO IN (" + where + "))"
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) 
            return 0.0;
        else 
            return qry.getDouble(1);
    }
    
    /**
     * Returns the name of a level-0 resource whose code starts with the two given characters, the
     * first row if several match, or an empty string if none does.
     */
    public String getNomeRecurso(String id)
    {
        String condicao = "";
        condicao = "\nand substring(r.ID_RECURSO from 1 for 2) = " + Util.quotarStr(id);
        String sql = "SELECT r.NOME \n"
                + "FROM CONTABIL_RECURSO r \n"
                + "WHERE r.NIVEL = 0 "
                + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) 
            return qry.getString(1);
        else 
            return "";
    }
    
}
