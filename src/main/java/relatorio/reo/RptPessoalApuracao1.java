/*
 * Builds a JasperReports personnel-expense report for the current exercise and either shows it in
 * a viewer or sends it to the printer. The constructor stores the month reference, the órgão id
 * list and the semester, and opens a progress dialog. exibirRelatorio then reads órgão and
 * signature data, picks a period title, and fills a parameter map with twelve monthly totals for
 * each expense group. The totals come either all from liquidations or, when Global.lancto_reo is
 * set, from the expense-evolution table for months of the previous year. Every total is one SQL
 * query run through the private helpers, which all filter by the shared where list. setPublica and
 * setVlPublicacao must be called before exibirRelatorio.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptPessoalApuracao1 {

    /**
     * Opened by the constructor and disposed at the end of exibirRelatorio; the loaders advance it
     * as each expense group is filled.
     */
    private DlgProgresso progress;
    /**
     * Database access used by every query in the class, through getQuery for plain ResultSets and
     * newQuery for EddyDataSource.Query.
     */
    private Acesso acesso;

    private String titulo   = "";
    private String cmd      = "";
    /**
     * Comma-separated órgão id list that every total helper pastes inside an SQL IN (...), so it
     * must hold at least one id written as valid SQL.
     */
    private String where    = "";
    private String ano;
    /**
     * Month number as text. It is parsed with Integer.parseInt in each loader, so a non-numeric
     * value throws NumberFormatException. It sets both the period title and the first month of the
     * twelve-month window.
     */
    private String referencia;
    /**
     * True opens a JasperViewer window; false prints directly.
     */
    private Boolean ver_tela = true;

    /**
     * When true, exibirRelatorio adds the vlPublicacao parameter, which also runs the
     * getDescricaoCusto query.
     */
    private boolean publica;
    private String vlPublicacao;
    /**
     * Read only for órgãos whose uf is RO, where 1 and 2 choose the first or second half-year
     * title.
     */
    private int semestre;

    /**
     * Stores the inputs and shows the progress dialog at once, so it is already on screen when
     * exibirRelatorio starts; the visualizar flag becomes ver_tela and mes becomes referencia.
     */
    public RptPessoalApuracao1(Dialog dlg, Acesso a, Boolean visualizar, String mes,
            String condicao, String ref, int semestre) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.referencia = mes;
        this.where = condicao;
        this.semestre = semestre;

        this.progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately, so the label appears even before the event thread gets a
        // chance to repaint.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report in a fixed order: header data, title, all monthly parameters, then the
     * Jasper fill and output. The progress dialog is disposed at the end.
     */
    public void exibirRelatorio() {

        String cidade = null, secretaria = null, setor = null,
                estado = null, orgao = null, nome_bim = "";
        //BUSCA DE PARAMETROS
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        // Only the first row is read. If the query fails or returns no row, the exception is
        // printed and orgao, cidade, estado and the crest bytes stay null.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);

        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the icon holds no image, so the logo parameter receives null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // ref is the month before referencia. With referencia 5, ref is 4 and the title reads
        // JANEIRO A ABRIL. With referencia 1, ref is 0, no case matches and the title stays empty.
        int ref = Integer.parseInt(referencia) - 1;
        
        // RO órgãos get a half-year title chosen by semestre, and any other semestre value leaves
        // it empty. Other states get a title running from January to the end of the bimester,
        // where both months of a bimester give the same text.
        if (Global.Orgao.uf.equals("RO")) {
            if (semestre == 1) {
                nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/1° SEMESTRE JANEIRO-JUNHO";
            } else if (semestre == 2) {
                nome_bim = "PERÍODO: JULHO A DEZEMBRO " + Global.exercicio + "/2º SEMESTRE JULHO-DEZEMBRO";
            }
        } else {
            switch (ref) {
                case 1:
                case 2:
                    nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
                    break;
                case 3:
                case 4:
                    nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
                    break;
                case 5:
                case 6:
                    nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";
                    break;
                case 7:
                case 8:
                    nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
                    break;
                case 9:
                case 10:
                    nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
                    break;
                case 11:
                case 12:
                    nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
                    break;
            }
        }

        // The keys must match the parameter names read by pessoal_publica.jasper. This covers both
        // the header values set here and the monthly keys added by the loaders.
        Map parametros = new HashMap();
        parametros.put("orgao", cidade);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", nome_bim);

        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, "
                + "ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = "
                + Global.exercicio;

        // Reads the three signatures and the internal-control signer of the current exercise.
        // next() is called without checking its result before the getString calls.
        EddyDataSource.Query qry_as = acesso.newQuery(sql);

        qry_as.next();

        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        String conInterno = qry_as.getString("CONTROLE");
        String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);
        
        // Builds the publication line from the órgão name, the cost text given to setVlPublicacao,
        // and the PUBLICA_REO text of the exercise row.
        if (this.publica) {
            parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + this.vlPublicacao + " " + this.getDescricaoCusto());
        }

        progress.setMaxProgress(7);

        // Both branches fill the same keys (a through p, with indexes 0..11). In this branch,
        // months of years before the exercise come from CONTABIL_EVOLUCAO_DESPESA and months of
        // the exercise come from liquidations.
        if (Global.lancto_reo) {                       // ANOS ANTERIORES PELA TABELA EVOLUCAO DESPESAS
            
            this.getVenctosAnosAnteriores(parametros);
            progress.setProgress(1);

            this.getContratacaoTerceirizacaoAnosAnteriores(parametros);
            progress.setProgress(2);

            this.getAgentePoliticoAnosAnteriores(parametros);
            progress.setProgress(3);

            this.getEncargosAnosAnteriores(parametros);
            progress.setProgress(6);

        } else {                                        // TODOS OS MESES PELA TABELA LIQUIDACAO

            this.getVenctos(parametros);
            progress.setProgress(1);

            this.getContratacaoTerceirizacao(parametros);
            progress.setProgress(2);

            this.getAgentePolitico(parametros);
            progress.setProgress(3);

            this.getEncargos(parametros);
            progress.setProgress(4);

        }

        // The data source is only the exercise row; every figure reaches the report as a
        // parameter.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            // The compiled report is loaded from the classpath. A missing resource or a fill
            // failure lands in the catch, which shows an error dialog and prints the exception.
            JasperPrint impressao = JasperFillManager.fillReport(getClass()
                    .getResourceAsStream("/rpt/pessoal_publica.jasper"), parametros, jrRS);

            if (this.ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing; the dispose call after the try removes it
                // in both branches.
                progress.setVisible(false);
                // The false argument prints without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Also runs after a fill or print error, because the catch does not return.
        progress.dispose();
    }

    /**
     * Returns PUBLICA_REO of the current exercise row. exibirRelatorio calls it only when publica
     * is true. The SQL is echoed to standard output first.
     */
    public String getDescricaoCusto() {

        String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
                + "FROM EXERCICIO E \n"
                + "WHERE E.ID_EXERCICIO = " + Global.exercicio;

        System.out.println(sql);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();

        return qry.getString("DESCRICAO");

    }

    // OBTEM TOTAIS DE MES POR ANO (meses anteriores incluindo o mes atual - caso in-line)
    // TABELA LIQUIDACAO
    public void getVenctos(Map param) {

        // Fills the a0..a11 month labels and the b<i>319011 totals for the same twelve months;
        // each month costs one query.
        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia);
        int ano_;
        // Window start: with referencia above 1, the window starts at that month of the previous
        // year; with 1, it covers January to December of the exercise.
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        //Retorna parametro  (aXX/ANO)
        for (c = 0; c <= 11; c++) {
            param.put("a" + c, Util.formatar("00", mes) + "/" + ano_);
            // Wraps after December: setting mes to 0 before the increment makes the next month 1
            // in year ano_ + 1.
            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }
            mes += 1;
        }

        //quando chama parametro b pega o a para buscar valor
        mes = Integer.parseInt(referencia);
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        String campo = null;
        for (c = 0; c <= 11; c++) {
            // Labels and totals share index c, so the template pairs them by position.
            valor = this.getTotalVenctos(mes, ano_);
            param.put("b" + c + "319011", valor);
            campo = "b" + c + "319011";
            System.out.println(campo);
            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }
            mes += 1;
        }

    }

    // METODO DE OBTENÇÃO DE TOTAL DE ANOS ANTERIORES POR TABELA EVOLUCAO DE DESPESAS
    public void getVenctosAnosAnteriores(Map param) {

        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia);
        int ano_;
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        //Retorna parametro  (aXX/ANO)
        for (c = 0; c <= 11; c++) {
            param.put("a" + c, Util.formatar("00", mes) + "/" + ano_);
            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }
            mes += 1;
        }

        mes = Integer.parseInt(referencia);
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {

            if (ano_ < Global.exercicio) {
                // The last argument is the number of leading ID_DESPESA characters compared with
                // the quoted codes.
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319011'", 6 );
            } else {
                valor = this.getTotalVenctos(mes, ano_);
            }
            
            param.put("b" + c + "319011", valor);
            
            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

    }

    /**
     * Sums all twelve monthly columns of CONTABIL_EVOLUCAO_DESPESA for the year and the órgão
     * list, over expenses whose first qtd characters of ID_DESPESA are in tipo. It then returns
     * only the column for mes.
     */
    private double getTotalVenctosAnosAnteriores(int mes, int ano, String tipo, int qtd) {
        String sql;
        sql = "SELECT SUM(D.VL_JAN), SUM(D.VL_FEV), SUM(D.VL_MAR), SUM(D.VL_ABR), "
                + "SUM(D.VL_MAI), SUM(D.VL_JUN), SUM(D.VL_JUL), SUM(D.VL_AGO), "
                + "SUM(D.VL_SET), SUM(D.VL_OUT), SUM(D.VL_NOV), SUM(D.VL_DEZ)\n"
                + "FROM CONTABIL_EVOLUCAO_DESPESA D\n"
                + "INNER JOIN CONTABIL_DESPESA L  ON L.ID_REGDESPESA = D.ID_REGDESPESA\n"
                + "WHERE D.ID_EXERCICIO = " + ano + "\n"
                + "AND D.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING( L.ID_DESPESA FROM 1 FOR " + qtd + ") in (" + tipo + ") ";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Returns 0 only when the result set has no row.
        if (!qry.next()) {
            return 0;
        } else {
            // a coluna de indice "mes" e a soma do respectivo mes
            return qry.getDouble(mes);
        }
    }

    // MES & ANO - TOTAIS POR LIQUIDAÇÕES DE VENCIMENTOS
    private double getTotalVenctos(int mes, int ano) {

        // Covers the 319011, 319511 and 319611 elements but leaves out subelements 31901160,
        // 31951160 and 31961160, which getAgentePolitico reports under the e keys.
        String where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) in ('319011', '319511', '319611')\n"
                + "and substring(d.ID_DESPESA from 1 for 8) not in ('31901160', '31951160', '31961160')";
        // The month and year filters use the liquidation date, not the commitment date.
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        // Sums liquidation values dated in mes of ano. Liquidations are joined to their commitment
        // and to the expense of its subelement, limited to commitment types EMO, EOA, SEO and SOA
        // and to the órgão list.
        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // OBTEM TOTAIS MES/ANO DE CONTRATAÇÃO E TERCEIRIZAÇÃO
    // IN-LINE - TABELA LIQUIDACAO
    public void getContratacaoTerceirizacao(Map param) {

        // Fills c<i>319004 with the 319004/319504/319604 totals and d<i>319034 with the
        // 339034/339534/339634/319034/319534/319634 totals for each month of the window.
        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia), ano_;

        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {
            
            valor = this.getTotal1("'319004', '319504', '319604'", mes, ano_);
            param.put("c" + c + "319004", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
            
        }

        // After twelve steps mes is back at its starting value, so deriving ano_ from it again
        // restarts the second pass at the same month and year as the first.
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {
            
            valor = this.getTotal1("'339034', '339534', '339634', '319034', '319534', '319634'", mes, ano_);
            param.put("d" + c + "319034", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

    }

    // OBTEM TOTAIS MES/ANO DE CONTRATAÇÃO E TERCEIRIZAÇÃO
    // IN-EVOLUCAO - TABELA EVOLUCAO DESPESAS
    public void getContratacaoTerceirizacaoAnosAnteriores(Map param) {

        // Fills the same c and d keys. Months before the exercise come from the evolution table by
        // six-digit prefix, and months of the exercise come from getTotal1 with the codes given.
        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia), ano_;

        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {

            // Same groups as getContratacaoTerceirizacao: 319004 for the c keys, 339034 and 319034
            // for the d keys.
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319004'", 6 );
            } else {
                valor = this.getTotal1("'319004'", mes, ano_);
            }
            param.put("c" + c + "319004", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
            
        }

        // mes has returned to the starting month after twelve steps, so only the year needs
        // recomputing.
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {
            
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'339034', '319034'", 6 );
            } else {
                valor = this.getTotal1("'339034', '319034'", mes, ano_);
            }
            param.put("d" + c + "319034", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }
    }

    // OBTEM TOTAIS FIXOS MES/ANO (meses anteriores incluindo o mes atual - caso in-line)
    // IN-LINE - TABELA LIQUIDACAO 
    public void getAgentePolitico(Map param) {

        // Fills e<i>31901160 with liquidations of the 31901160, 31951160 and 31961160 subelements
        // for each month of the window.
        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia), ano_;

        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {
            
            valor = this.getTotalSubelem("'31901160', '31951160', '31961160'", mes, ano_);
            param.put("e" + c + "31901160", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
            
        }

    }

    // OBTEM TOTAIS FIXOS MES/ANO (meses anteriores incluindo o mes atual - caso in-evolucao)
    // IN-EVOLUCAO - TABELA EVOLUCAO DESPESAS
    public void getAgentePoliticoAnosAnteriores(Map param) {

        double valor = 0;
        int c;
        int mes = Integer.parseInt(referencia), ano_;

        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        for (c = 0; c <= 11; c++) {

            // Compares eight characters, so only the 31901160 subelement is summed from the
            // evolution table for prior-year months.
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'31901160'", 8);
            } else {
                valor = this.getTotalSubelem("'31901160', '31951160', '31961160'", mes, ano_);
            }

            param.put("e" + c + "31901160", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

    }

    // RETORNO DO SOMATORIO DOS SUBELEMENTOS DE DESPESAS
    private double getTotalSubelem(String id, int mes, int ano) {

        // Same query shape as getTotal1, but id holds eight-digit subelement codes compared with
        // the first eight characters of ID_DESPESA.
        String where_sql = "\nand substring(d.ID_DESPESA FROM 1 FOR 8) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql;
        sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // OBTEM TOTAIS FIXOS MES/ANO (meses anteriores incluindo o mes atual - caso in-line)
    // IN-LINE - TABELA LIQUIDACAO 
    public void getEncargos(Map param) {
        // Fills keys f through p for each of the twelve months from liquidations and receipt
        // entries. Each monthly value is its own query, and the pension loop alone runs six per
        // month.
        int mes;
        int ano_;
        int i;
        double valor = 0;

        mes = Integer.parseInt(referencia);
        
        if (mes > 1 ) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        // Saved start year. Each loop resets ano_ to it, while mes needs no reset because twelve
        // steps bring it back to where it started.
        int ano_atual = ano_;

        for (i = 0; i <= 11; i++) {
            // From 2013 on, each group's code list also includes the 3195xx and 3196xx forms of
            // its elements.
            if (ano_ < 2013) {
                valor = this.getTotal1("'319007', '319013', '319107', '319113'", mes, ano_);
            } else {
                valor = this.getTotal1("'319007', '319013', '319107', '319113', '319507', '319513', '319607', '319613'", mes, ano_);
            }
            // The template expects these exact key strings, for example f0319009 for the first
            // month and f11319009 for the last.
            param.put("f" + i + "319009", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotal1("'319001', '319003', '319005', '319009', "
                        + "'339009', '339001', '339003', '339005'", mes, ano_);
            } else {
                valor = this.getTotal1("'319001', '319003', '319005', '319501', '319503', '319505',"
                        + " '319601', '319603', '319605'", mes, ano_);
            }
            param.put("g" + i + "319001", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotal1("'319008'", mes, ano_);
            } else {
                valor = this.getTotal1("'319008', '319508', '319608'", mes, ano_);
            }
            param.put("h" + i + "319005", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            // getTotalOutros applies its own 2013 split, so no branch is needed here.
            valor = getTotalOutros(mes, ano_);
            param.put("i" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotal1("'319092'", mes, ano_);
            } else {
                valor = this.getTotal1("'319092', '319592', '319692'", mes, ano_);
            }
            param.put("j" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotal1("'319091'", mes, ano_);
            } else {
                valor = this.getTotal1("'319091', '319591', '319691'", mes, ano_);
            }
            param.put("l" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotal1("'319094'", mes, ano_);
            } else {
                valor = this.getTotal1("'319094', '319594', '319694'", mes, ano_);
            }
            param.put("k" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotalSubelem("'31909415'", mes, ano_);
            } else {
                valor = this.getTotalSubelem("'31909415', '31959415', '31969415'", mes, ano_);
            }

            param.put("m" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < 2013) {
                valor = this.getTotalSubelem("'31909416', '31901311'", mes, ano_);
            } else {
                valor = this.getTotalSubelem("'31909416', '31901311', '31959416', '31951311', '31969416', '31961311'", mes, ano_);
            }
            param.put("n" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {            
            if (ano_ < 2013) {
                valor = this.getTotalSubelem("'31909291'", mes, ano_);
            } else {
                valor = this.getTotalSubelem("'31909291', '31959291', '31969291'", mes, ano_);
            }
            // The o total is the 31909291 subelement sum plus the whole 319091 element, the same
            // element stored in l.
            valor += this.getTotal1("'319091'", mes, ano_);

            param.put("o" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        // PREVIDÊNCIA 
        ano_ = ano_atual;
        // Pension value per month: when A+B+C+D is positive, it is the smaller of E and B+C+D;
        // otherwise it is 0. Example: B 100, C 20, D 30 and E 200 give 150, while E 120 gives 120.
        // A only decides whether a value is stored.
        for (i = 0; i <= 11; i++) {           
            valor = 0;
            double valor_A = 0, valor_B = 0, valor_C = 0, valor_D = 0, valor_E = 0;

            // A: REE/REA receipt entries on extra-budget sheets of chart account 211110300.
            valor_A = this.getTotalExtra("'211110300'", mes, ano_);        // Acessórios

            // B: liquidations of the eight-digit subelements listed.
            valor_B = this.getTotalSubelem(" '31911340', '31911341', '31911342', '31911343', '31911344', '31911345',"
                    + " '31911346', '31911347', '31911348', '31911349', '31911350', "
                    + "'31911351', '31911352', '31901353'", mes, ano_);

            valor_C = 0;        // COMPENSAÇÃO RPPS

            // C: receipts whose code starts with one of the two-digit prefixes listed, plus those
            // whose first digit is 2 or 8.
            valor_C = this.getTotalReceitaSCE("'11', '13', '14', '15', '16', '17', '18', '19'", mes, ano_);

            valor_C += this.getTotalReceitaCE("'2', '8'", mes, ano_);

            // D: receipts whose code starts with 121099 or 721099.
            valor_D = this.getTotalReceita("'121099', '721099'", mes, ano_);

            // E: liquidations of the six-digit element list, summed through getTotalRPPS.
            valor_E = getTotalRPPS("'319001', '319003', '319005', '319009', '339001', '339003', '339005', '339009'", mes, ano_);

            if (valor_A + valor_B + valor_C + valor_D > 0) {
                if (valor_E > valor_B + valor_C + valor_D) {
                    valor = valor_B + valor_C + valor_D;
                } else {
                    valor = valor_E;
                }
            }

            param.put("p" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

    }

    // OBTEM TOTAIS FIXOS MES/ANO (meses anteriores incluindo o mes atual - caso in-evolucao)
    // IN-EVOLUCAO - TABELA EVOLUCAO DESPESAS
    public void getEncargosAnosAnteriores(Map param) {

        // Fills the same f..p keys as getEncargos. Months of earlier years read the evolution
        // table; months of the exercise read liquidations with the code lists given here and no
        // 2013 split.
        int mes;
        int ano_;
        int i;
        double valor = 0;

        mes = Integer.parseInt(referencia);

        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        int ano_atual = ano_;

        for (i = 0; i <= 11; i++) {

            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, 
                        "'319007', '319009', '319013', '319107', '319109', '319113'", 6 );
            } else {
                valor = this.getTotal1("'319007', '319013', '319107', '319109', '319113'", mes, ano_);
            }
            param.put("f" + i + "319009", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_,
                        "'319001', '319003', '339001', '339003'", 6 );
            } else {
                valor = this.getTotal1("'319001', '319003', '339001', '339003'", mes, ano_);
            }
            param.put("g" + i + "319001", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319005', '339005'", 6 );
            } else {
                valor = this.getTotal1("'319005', '339005'", mes, ano_);
            }
            param.put("h" + i + "319005", valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                // For prior-year months, i reads prefix 319000 from the evolution table; for
                // months of the exercise, it uses getTotalOutros.
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319000'", 6 );
            } else {
                valor = getTotalOutros(mes, ano_);
            }

            param.put("i" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319092'", 6 );
            } else {
                valor = this.getTotal1("'319092'", mes, ano_);
            }
            param.put("j" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319091'", 6 );
            } else {
                valor = this.getTotal1("'319091'", mes, ano_);
            }
            param.put("l" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'319094'", 6 );
            } else {
                valor = this.getTotal1("'319094'", mes, ano_);
            }
            param.put("k" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'31909415'", 8 );
            } else {
                valor = this.getTotalSubelem("'31909415'", mes, ano_);
            }
            param.put("m" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'31909416', '31901311'", 8 );
            } else {
                valor = this.getTotalSubelem("'31909416', '31901311'", mes, ano_);
            }
            param.put("n" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (ano_ < Global.exercicio) {
                valor = getTotalVenctosAnosAnteriores(mes, ano_, "'31909291'", 8 );
            } else {
                valor = this.getTotalSubelem("'31909291'", mes, ano_);
                valor += this.getTotal1("'319091'", mes, ano_);
            }
            param.put("o" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }

        // PREVIDÊNCIA
        ano_ = ano_atual;
        for (i = 0; i <= 11; i++) {
            
            // Months before the exercise get a pension value of 0.
            if (ano_ < Global.exercicio) {
                valor = 0;
            } else { 
            
                valor = 0;
                double valor_A = 0, valor_B = 0, valor_C = 0, valor_D = 0, valor_E = 0;

                valor_A = this.getTotalExtra("'211110300'", mes, ano_);        // Acessórios

                valor_B = this.getTotalSubelem("'31911340', '31911341', '31911342', '31911343', '31911344', '31911345',"
                        + " '31911346', '31911347', '31911348', '31911349', '31911350', "
                        + "'31911351', '31911352', '31901353'", mes, ano_);

                // C stays 0 in this method, so only A, B and D enter the sum.
                valor_C = 0;        // COMPENSAÇÃO RPPS

                // D covers the six-digit receipt prefixes listed, ending in 1099 and starting with
                // 1 or 7.
                valor_D = this.getTotalReceita("'121099', '111099', '131099', '141099', '151099', '161099', "
                        + "'171099', '181099', '191099', '721099', '711099', '731099',"
                        + " '741099', '751099', '761099', '771099', '781099', '791099' ", mes, ano_);

                valor_E = this.getTotalRPPS("'319001', '319003', '319005', '319009'", mes, ano_);

                // The stored value is the larger of A+B+C+D and E. Example: A 10, B 100, C 0 and D
                // 30 give 140, unless E is larger; with E 200 the value is 200.
                if (valor_A + valor_B + valor_C + valor_D > 0) {
                     if (valor_A + valor_B + valor_C + valor_D > valor_E) {
                        valor = valor_A + valor_B + valor_C + valor_D;
                     } else {
                        valor = valor_E;
                    }
                }
            }    
                                  
            // The key is written for every month, including prior-year months where the value is
            // 0.
            param.put("p" + i, valor);

            if (mes > 11) {
                ano_ += 1;
                mes = 0;
            }

            mes += 1;
        }
    }

    // RETORNO DO SOMATORIO DOS ELEMENTOS DE DESPESAS
    private double getTotal1(String id, int mes, int ano) {
        // Sums liquidations in mes of ano whose expense starts with one of the six-digit codes in
        // id. id must be a quoted, comma-separated list such as '319007', '319013', because it is
        // pasted into IN (...).
        String where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql;
        sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // RETORNO DO SOMATORIO DAS DESPESAS DE RPPS
    private double getTotalRPPS(String id, int mes, int ano) {

        String where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql;
        // Same filters as getTotal1, plus an inner join to CONTABIL_ORGAO that keeps only
        // commitments whose órgão row exists.
        sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_ORGAO o on o.ID_ORGAO = e.ID_ORGAO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nand e.ID_ORGAO in (" + where + ")";
                
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }

    }
    
    // RETORNA O TOTAL DE ACESSÓRIOS DE RPPS
    private double getTotalExtra(String id, int mes, int ano) {

        String where_sql = "";
        // id lists chart-of-account ids (ID_PLANO), not expense codes.
        where_sql = "\nand p.ID_PLANO in (" + id + ")";

        where_sql += "\nand extract(month from l.DATA) = " + mes;

        // Sums REE and REA receipt entries in mes of ano. The sheet join matches exercise, órgão
        // and sheet type as well as ID_EXTRA, so an entry only counts on its own sheet.
        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LANCTO_RECEITA l\n"
                + "inner join CONTABIL_FICHA_EXTRA f on f.ID_EXTRA = l.ID_EXTRA and f.ID_EXERCICIO = l.ID_EXERCICIO "
                + "and f.ID_ORGAO = l.ID_ORGAO and f.TIPO_FICHA = l.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = f.ID_ORGAO\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = f.ID_REGPLANO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and l.TIPO in ('REE', 'REA') and l.ID_ORGAO in (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // RETORNO DE TOTAIS DE OUTROS ENCARGOS DE GRANDE GRUPO E ESPECIFICOS DE ALGUNS SUBELEMENTOS
    private double getTotalOutros(int mes, int ano) {
        String where_sql;
        // Before 2013 the group is three six-digit elements plus two eight-digit subelements; from
        // 2013 three more subelements are added. The OR is in parentheses so the month, year, type
        // and órgão filters apply to both sides.
        if (ano < 2013) {
            where_sql = "\nand (substring(d.ID_DESPESA from 1 for 6) IN ('319016', '319067', '319096')\n"
                    + " or substring(d.ID_DESPESA from 1 for 8) IN ('31200101', '31200301'))";
        } else {
            where_sql = "\nand (substring(d.ID_DESPESA from 1 for 6) IN ('319016', '319067', '319096')\n"
                    + " or substring(d.ID_DESPESA from 1 for 8) IN ('31200101', '31200301', '33904712', '33954712', '33964712'))";
        }
        
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql;
        sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano + where_sql + "\n"
                + "and e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nand e.ID_ORGAO in (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // RETORNAR RECEITAS 
    private double getTotalReceita(String id, int mes, int ano) {

        // The year is taken from the receipt sheet's ID_EXERCICIO and the month from the entry
        // date. Only REO/ROA entries of órgãos whose FUNCAO is 'F' count.
        String condicao = "\nand substring(d.ID_RECEITA from 1 for 6) IN (" + id + ")";

        condicao += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano + condicao + "\n"
                + "and l.ID_ORGAO in (" + where + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // RETORNAR RECEITAS - FILTRO PELOS 2 PRIMEIROS DIGITOS
    private double getTotalReceitaSCE(String id, int mes, int ano) {

        // Same query as getTotalReceita, but it compares only the first two characters of
        // ID_RECEITA.
        String condicao = "\nand substring(d.ID_RECEITA from 1 for 2) IN (" + id + ")";

        condicao += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO "
                + "AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano + condicao + "\n"
                + "and l.ID_ORGAO in (" + where + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    // RETORNAR RECEITAS - FILTRO PELO PRIMEIRO DIGITO
    private double getTotalReceitaCE(String id, int mes, int ano) {

        // Same query with a one-character prefix, so '2' matches every receipt code starting with
        // 2.
        String condicao = "\nand substring(d.ID_RECEITA from 1 for 1) IN (" + id + ")";

        condicao += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO "
                + "AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano + condicao + "\n"
                + "and l.ID_ORGAO in (" + where + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Takes effect only if called before exibirRelatorio.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Inserted as given after "Custo: R$ ", with no number formatting.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

}
