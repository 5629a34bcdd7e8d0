/*
 * Builds a one-off financial report: it reads the organ's header data and the exercise's
 * signatories, computes three columns of ledger-based debt figures, and fills the compiled Jasper
 * template with them. The constructor stores the month bounds and the organ filter, opens a
 * transaction and shows a progress dialog. exibirRelatorio then calls setRelatorio, which calls
 * the three ledger-sum helpers over that shared transaction and puts every figure into the
 * parameter map. The report is filled, shown or printed, and the transaction is closed in a
 * finally block, so each instance serves one run. setPublica, setVlPublicacao and setVlLDO only
 * affect output if they are called before exibirRelatorio.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptREOResultadoNominal {

    private Acesso acesso;
    private DlgProgresso progress;
    private String orgao;
    /**
     * Opened in the constructor and shared by every ledger-sum helper; it is closed at the end of
     * exibirRelatorio, so no helper can run after that.
     */
    private EddyConnection transacao;
    /**
     * True opens a JasperViewer window; false sends the filled report straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * When 1, the second column of every block copies the first instead of querying prior
     * movement.
     */
    private int bim1;
    /**
     * Upper month bound for current-period sums; totalBimestreAnterior and
     * totalBimestreAnteriorPrevid derive their bound from it.
     */
    private int bim2;
    /**
     * Pasted verbatim inside "ID_ORGAO IN (...)" by the helpers, so it must be a comma-separated
     * list the SQL IN clause accepts.
     */
    private String where = "";
    private String bimestre;
    /**
     * When true, exibirRelatorio adds the "vlPublicacao" parameter built from vlPublicacao and the
     * organ name.
     */
    private boolean publica;
    private String vlPublicacao;
    /**
     * Passed to the template as "metaFisica"; it stays null unless setVlLDO was called.
     */
    private String vlLDO;

    /**
     * The bim argument is not stored; only bim1, bim2, bimestre and condicao shape the queries and
     * title. Calling progress.update with the dialog's own Graphics paints the dialog at once,
     * before the long work on the same thread begins.
     */
    public RptREOResultadoNominal(Dialog dlg, Acesso a, boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao) {
        acesso = a;
        ver_tela = visualizar;
        this.bimestre = bimestre;
        this.bim1 = bim1;
        this.bim2 = bim2;
        where = condicao;
        transacao = acesso.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Control runs through three stages: header and signature queries, setRelatorio for all
     * computed figures, then filling and output. The map passed to Jasper is filled in place, so
     * any key written by setRelatorio can be read by the template.
     */
    public void exibirRelatorio() {

        //recupera parametros do relatorio
        String estado = null,
                setor = null,
                nome_orgao = null;
        //BUSCA O NOME DO ORGAO
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Only the first row is read. If the query fails or finds no row, the exception is
        // reported through Util.erro and nome_orgao, estado and the crest stay null.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            nome_orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            Util.erro("Falha ao obter orgao. ", e);
        }
        // A no-argument ImageIcon has no image, so "logo" is null unless the organ row carried
        // crest bytes.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        //criando o cabecalo superior do relatorio
        String usuario_data = Global.Usuario.nome + " - ";
        // The header line is "<user name> - <today>", with the date formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        Map parametros = new HashMap();
        parametros.put("orgao", nome_orgao);
        parametros.put("titulo", bimestre + "/" + String.valueOf(Global.exercicio));
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // setor is never assigned, so the template always receives null for it.
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

//         *****************DADOS PARA ASSINATURAS**************************
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        // The row for the current exercise supplies four name and title pairs. next() is not
        // checked, so the values depend on how the query wrapper handles a missing row.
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

        // This must run while transacao is still open, because every ledger sum inside it uses
        // that transaction.
        setRelatorio(parametros);

        //INSERINDO META FISCAL
        parametros.put("metaFisica", vlLDO);

       
        // The sentence embeds vlPublicacao as given; if publica is true and the setter was not
        // called, the text contains "null".
        if (publica) {
            parametros.put("vlPublicacao", "Publicação " + nome_orgao + ". Custo: R$ " + vlPublicacao + " § 3º do art. 86 da LOMF");
        }

        // This query only returns the exercise's own row when it exists; it serves as the data
        // source that drives the template's rows, while all the figures travel as parameters.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        try {
            // The inner finally closes the transaction whether filling and output succeed or
            // throw; the outer catch then reports the failure.
            try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/anexoVI_publica1.jasper"), parametros, jrRS);

            if (ver_tela) {
                //imprime em tela
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                //imprime direto na impressora
                progress.setVisible(false);
                // The false argument prints without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
            } finally {
                transacao.close();
            }
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatorio.", e);
        }
        // Runs after success and after a reported failure alike, so the dialog never outlives the
        // call.
        progress.dispose();
    }

    /**
     * Computes three columns per block: column 1 from opening entries (MES = 0), column 2 as
     * opening plus movement up to the previous period, and column 3 as opening plus movement
     * through bim2. Derived lines are then read back from the same map, so the puts must stay in
     * this order.
     */
    private void setRelatorio(Map param) {
        progress.setMaxProgress(12);
        try {
            progress.setProgress(1);
		
            double vlDivida1 = 0;
		// "C" sums credit minus debit. The true flag on the first two lines drops organs whose
		// TIPO_ORGAO is 'P' from these two groups only. For example, prefix length 7 with
		// '2221101' matches any plan id starting with those seven characters.
		vlDivida1 += totalAnterior("'2221101', '2221301', '2221401', '2221501'", 7, "C", true);		
		vlDivida1 += totalAnterior("'222210100'", 9, "C", true);
		vlDivida1 += totalAnterior("'222110200', '222210200', '222130200', '222140200', '222150200'", 9, "C", false);
		vlDivida1 += totalAnterior("'211110303', '211110403', '211210303', '211210403', '213110303', '213110403', '213110603', '213110703'", 9, "C", false);
		vlDivida1 += totalAnterior("'2123'", 4, "C", false);
		vlDivida1 += totalAnterior("'224110600', '224130600', '224210300', '224310300'", 9, "C", false);
		vlDivida1 += totalAnterior("'221410101', '221410201', '221430101',  '221430201'", 9, "C", false);
                vlDivida1 += totalAnterior("'221419800', '221419900',  '221439800', '221439900'", 9, "C", false);
                vlDivida1 += totalAnterior("'22144', '22145'", 5, "C", false);
                vlDivida1 += totalAnterior("'221410300',  '221430300'", 9, "C", false);
		vlDivida1 += totalAnterior("'223', '228'", 3, "C", false);
		vlDivida1 += totalAnterior("'2213', '2223', '2224', '2225', '2226', '2228', '2229', '2271', '2273', '2274', '2276', '2279'", 4, "C", false);
		vlDivida1 += totalAnterior("'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'", 5, "C", false);
		// This group is subtracted from the total instead of added.
		vlDivida1 -= totalAnterior("'221210102', '223110302', '228910402'", 9, "C", false);
            
            param.put("dividaConsolidada1", vlDivida1);
           
            //MOSTRANDO SÉTIMA COLUNA
            double vlDivida2 = 0;
            // For the first period there is no earlier movement, so column 2 equals column 1
            // without any query.
            if (bim1 == 1) {
                vlDivida2 = vlDivida1;
            } else {

		vlDivida2+= totalBimestreAnterior("'211210303', '211210403', '213110303', '213110403',  '213110603',  '213110703'", 9, "C", false);		
		vlDivida2+= totalBimestreAnterior("'224110600', '224130600', '224210300', '224310300'", 9, "C", false);
		vlDivida2+= totalBimestreAnterior("'221439900'", 9, "C", false);
                vlDivida2+= totalBimestreAnterior("'22141', '22143', '22144', '22145'", 5, "C", false);
		vlDivida2+= totalBimestreAnterior("'212', '222', '223', '228'", 3, "C", false);
		vlDivida2+= totalBimestreAnterior("'2213', '2271', '2273', '2274', '2276', '2279'", 4, "C", false);
		vlDivida2+= totalBimestreAnterior("'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'", 5, "C", false);
		vlDivida2-= totalBimestreAnterior("'221210102', '223110302', '228910402'", 9, "C", false);
		vlDivida2-= totalBimestreAnterior("'22892'", 5, "C", false);  
		// The sums above are movement only; adding the opening balance turns them into a balance
		// at the end of the previous period.
		vlDivida2 += vlDivida1;
            }
            param.put("dividaConsolidada2", vlDivida2);

      //MOSTRANDO OITAVA COLUNA
            double vlDivida3 = 0;
			// Column 3 repeats the column 2 pattern with totalBimestreAtual, that is months up to
			// bim2, and then adds vlDivida1.
			vlDivida3+= totalBimestreAtual("'211210303', '211210403', '213110303', '213110403',  '213110603',  '213110703'", 9, "C", false);		
			vlDivida3+= totalBimestreAtual("'224110600', '224130600', '224210300', '224310300'", 9, "C", false);
			vlDivida3+= totalBimestreAtual("'221439900'", 9, "C", false);
			vlDivida3+= totalBimestreAtual("'22141', '22143', '22144', '22145'", 5, "C", false);
			vlDivida3+= totalBimestreAtual("'212', '222', '223', '228'", 3, "C", false);
double vldemais;
vldemais = totalBimestreAtual("'223', '228'", 3, "C", false);
System.out.println(Util.parseSqlToBrFloat(Double.valueOf(vldemais)));
			vlDivida3+= totalBimestreAtual("'2213', '2271', '2273', '2274', '2276', '2279'", 4, "C", false);
vldemais+= totalBimestreAtual("'2213', '2223', '2224', '2225', '2226', '2228', '2229', '2271', '2273', '2274', '2276', '2279'", 4, "C", false);
System.out.println(Util.parseSqlToBrFloat(Double.valueOf(vldemais)));
			vlDivida3+= totalBimestreAtual("'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'", 5, "C", false);
vldemais+= totalBimestreAtual("'22111', '22121', '22411', '22413', '22414', '22415', '22421', '22431'", 5, "C", false);
System.out.println(Util.parseSqlToBrFloat(Double.valueOf(vldemais)));
			vlDivida3-= totalBimestreAtual("'221210102', '223110302', '228910402'", 9, "C", false);   
			vlDivida3-= totalBimestreAtual("'22892'", 5, "C", false); 
vldemais-= totalBimestreAtual("'221210102', '223110302', '228910402'", 9, "C", false);
System.out.println(Util.parseSqlToBrFloat(Double.valueOf(vldemais)));
			vlDivida3 += vlDivida1;

            param.put("dividaConsolidada3", vlDivida3);
            progress.setProgress(2);
            
            //------------------------CARREGANDO ATIVO DISPONIVEL-------------------------------------
            progress.setProgress(3);
            // "D" sums debit minus credit, so balances of debit-natured accounts come out
            // positive.
            double vlAtivoDisp1 = 0;

            vlAtivoDisp1 += totalAnterior("'111'", 3, "D", false);

            param.put("ativoDisp1", vlAtivoDisp1);

            double vlAtivoDisp2;
            if (bim1 == 1) {
                vlAtivoDisp2 = vlAtivoDisp1;
            } else {
                vlAtivoDisp2 = vlAtivoDisp1
                        + totalBimestreAnterior("'111'", 3, "D", false);
            }
            param.put("ativoDisp2", vlAtivoDisp2);

            // Column 3 adds the current movement of group '111' but subtracts that of the
            // five-character group '11112'; column 1 and column 2 do not subtract it.
            param.put("ativoDisp3", vlAtivoDisp1
                    + totalBimestreAtual("'111'", 3, "D", false)
                    - totalBimestreAtual("'11112'", 5, "D", false));
             progress.setProgress(4);
            //--------------------------CARREGANDO HAVERES FINANCEIROS-----------------------------------           
            double vlHveresFinan1 = 0;

            // Three-character groups are added and the listed five-character sub-groups are
            // removed. For example, 1000 in '112' to '114' with 200 in the sub-groups gives 800.
            vlHveresFinan1 = totalAnterior("'112', '113', '114'", 3, "D", false)
                    - totalAnterior("'11212', '11222', '11232', '11242', '11292', '11352', '11382', '11392'", 5, "D", false);

            param.put("haveresFinan1", vlHveresFinan1);

            double vlHveresFinan2;
            if (bim1 == 1) {
                vlHveresFinan2 = vlHveresFinan1;
            } else {
                vlHveresFinan2 = vlHveresFinan1
                        + totalBimestreAnterior("'112', '113', '114'", 3, "D", false)
                        - totalBimestreAnterior("'11212', '11222', '11232', '11242', '11292', '11352', '11382', '11392'", 5, "D", false);
            }

            param.put("haveresFinan2", vlHveresFinan2);

            param.put("haveresFinan3", vlHveresFinan1
                    + totalBimestreAtual("'112', '113', '114'", 3, "D", false)
                    - totalBimestreAtual("'11212', '11222', '11232', '11242', '11292', '11352', '11382', '11392'", 5, "D", false));
          progress.setProgress(5);
            //--------------------------CARREGANDO RESTOS A PAGAR-----------------------------------
            double vlRestoPagar1 = 0;

            // '213110200' appears twice in the list, but an IN test matches a row once, so its
            // balance is counted only once.
            vlRestoPagar1 += totalAnterior("'211110201','211110202','211210200','211310200','213110200','213110200','213110503','213210200','218910103','218910802','218911102','218919902','218920502','218929902'", 9, "C", false);

            param.put("restoPagar1", vlRestoPagar1);

            double vlRestoPagar2;
            if (bim1 == 1) {
                vlRestoPagar2 = vlRestoPagar1;
            } else {
                vlRestoPagar2 = vlRestoPagar1
                        +  totalBimestreAnterior("'211110201','211110202','211210200','211310200','213110200','213110200','213110503','213210200','218910103','218910802','218911102','218919902','218920502','218929902'", 9, "C", false);
            }
            param.put("restoPagar2", vlRestoPagar2);

            param.put("restoPagar3", vlRestoPagar1
                    + totalBimestreAtual("'211110201','211110202','211210200','211310200','213110200','213110200','213110503','213210200','218910103','218910802','218911102','218919902','218920502','218929902'", 9, "C", false));
            //--------------------------CARREGANDO RECEITA DE PRIVATIZACOES---------------------------------------
progress.setProgress(6);
            
                       progress.setProgress(7);
                      
                                // Fixed at 0.0, so these keys add nothing to dividaFiscalLiq
                                // below.
                                param.put("receitaPrivat1", 0.0);
                                param.put("receitaPrivat2", 0.0);
                                 param.put("receitaPrivat3", 0.0);

            progress.setProgress(9);
            double vlPassivoReconh1 = 0;
            // Exercises before 2015 leave out the '22142' and '221210102'/'223110302' deductions
            // that later exercises subtract from the opening balance.
            if (Global.exercicio < 2015) {
                vlPassivoReconh1 += totalAnterior("'221', '223' ", 3, "C", false) + 
										totalAnterior("'228919905', '228919906'", 9, "C", false);
            } else {
                vlPassivoReconh1 += totalAnterior("'221', '223' ", 3, "C", false) + 
										totalAnterior("'228919905', '228919906'", 9, "C", false)  
										-totalAnterior("'22142'", 5, "C", false) - totalAnterior("'221210102', '223110302'", 9, "C", false);
            }
            param.put("passivoReconh1", vlPassivoReconh1);
            double vlPassivoReconh2;

            // Same three-way choice as above: copy column 1 in the first period, otherwise add
            // previous-period movement, with the last deduction only from 2015 on.
            if (bim1 == 1) {
                vlPassivoReconh2 = vlPassivoReconh1;
            } else if (Global.exercicio < 2015) {
                vlPassivoReconh2 = vlPassivoReconh1
                        + totalBimestreAnterior("'223', '221'", 3, "C", false) +
										totalBimestreAnterior("'228919906', '228919905'", 9, "C", false)
                        - totalBimestreAnterior("'22142'", 5, "C", false);
            }else {
                vlPassivoReconh2 = vlPassivoReconh1
                        + totalBimestreAnterior("'223', '221'", 3, "C", false) 
										+ totalBimestreAnterior("'228919906', '228919905'", 9, "C", false) 
                        - totalBimestreAnterior("'22142'", 5, "C", false)
										- totalBimestreAnterior("'221210102', '223110302'", 9, "C", false);
            }

            param.put("passivoReconh2", vlPassivoReconh2);         

	  // Column 3 follows the column 2 split by exercise but uses movement through bim2.
	  if (Global.exercicio < 2015) {
		param.put("passivoReconh3", vlPassivoReconh1
							  + totalBimestreAtual("'223', '221'", 3, "C", false)
							  + totalBimestreAtual("'228919906', '228919905'", 9, "C", false)
							  - totalBimestreAtual("'22142'", 5, "C", false));
	  } else {
                double vlPassivoReconh3 = vlPassivoReconh1
							  + totalBimestreAtual("'223', '221'", 3, "C", false)
							  + totalBimestreAtual("'228919906', '228919905'", 9, "C", false)
                                                          - totalBimestreAtual("'22142'", 5, "C", false)
                                                          - totalBimestreAtual("'221210102', '223110302'", 9, "C", false); 
                
                param.put("passivoReconh3", vlPassivoReconh3);
	  
	  }
	progress.setProgress(2);
            //-----------------------------------------------------------------------------
            //DEDUÇÕES CALCULADAS (ATIVO DISPONIVEL + HAVERES FINANCEIROS - RESTOS A PAGAR)
            param.put("deducoes1", Util.extrairDouble(param.get("ativoDisp1"))
                    + Util.extrairDouble(param.get("haveresFinan1"))
                    - Util.extrairDouble(param.get("restoPagar1")));
            param.put("deducoes2", Util.extrairDouble(param.get("ativoDisp2"))
                    + Util.extrairDouble(param.get("haveresFinan2"))
                    - Util.extrairDouble(param.get("restoPagar2")));
            param.put("deducoes3", Util.extrairDouble(param.get("ativoDisp3"))
                    + Util.extrairDouble(param.get("haveresFinan3"))
                    - Util.extrairDouble(param.get("restoPagar3")));
progress.setProgress(6);
            //DIVIDA CONSOLIDADA LIQUIDA CALCULADA (DIVIDACONSOL - DEDUCOES)
            param.put("dividaConsolidadaLiq1", Util.extrairDouble(param.get("dividaConsolidada1"))
                    - Util.extrairDouble(param.get("deducoes1")));
            param.put("dividaConsolidadaLiq2", Util.extrairDouble(param.get("dividaConsolidada2"))
                    - Util.extrairDouble(param.get("deducoes2")));
            param.put("dividaConsolidadaLiq3", Util.extrairDouble(param.get("dividaConsolidada3"))
                    - Util.extrairDouble(param.get("deducoes3")));
  progress.setProgress(10);
            //DIVIDA FISCAL LIQUIDA
            param.put("dividaFiscalLiq1", Util.extrairDouble(param.get("dividaConsolidadaLiq1"))
                    + Util.extrairDouble(param.get("receitaPrivat1"))
                    - Util.extrairDouble(param.get("passivoReconh1")));
            param.put("dividaFiscalLiq2", Util.extrairDouble(param.get("dividaConsolidadaLiq2"))
                    + Util.extrairDouble(param.get("receitaPrivat2"))
                    - Util.extrairDouble(param.get("passivoReconh2")));
            param.put("dividaFiscalLiq3", Util.extrairDouble(param.get("dividaConsolidadaLiq3"))
                    + Util.extrairDouble(param.get("receitaPrivat3"))
                    - Util.extrairDouble(param.get("passivoReconh3")));
    progress.setProgress(11);
            //RESULTADO NOMINAL NO BIMESTRE E ATE O BIMESTRE
            param.put("resultadoNominalNoBim", Util.extrairDouble(param.get("dividaFiscalLiq3"))
                    - Util.extrairDouble(param.get("dividaFiscalLiq2")));
            param.put("resultadoNominalAteBim", Util.extrairDouble(param.get("dividaFiscalLiq3"))
                    - Util.extrairDouble(param.get("dividaFiscalLiq1")));
            progress.setProgress(12);
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório", e);
        }
    }

    /**
     * Sums every ledger row whose month is not 0 and at most bim2, for the selected organs and
     * exercise, where the first quant characters of the plan id are in id. id must be quoted SQL
     * literals separated by commas. An empty match sums to SQL NULL, which getDouble reads as 0. A
     * SQLException is printed and 0 is returned, so a failed query counts as zero.
     */
    private double totalBimestreAtual(String id, int quant, String natureza, boolean previdencia) {

        String where_sql = "", condicao;
        ResultSet qry;
        String sql;
        String select;
        double vl_inicial, out = 0;

        condicao = "\nAND R.MES <> 0 "
                + "AND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";

        condicao += "\nAND R.MES <= " + bim2;

        if (natureza.equals("D")) {
            select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
        } else {
            select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
        }
        if (previdencia) {
            where_sql = "\nand o.TIPO_ORGAO <> 'P'";
        }
        try {

            sql = select
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\njoin CONTABIL_ORGAO o on o.ID_ORGAO = r.ID_ORGAO "
                    + "\nWHERE R.ID_ORGAO IN (" + where + ")"
                    + "\nAND R.ID_EXERCICIO = " + Global.exercicio
                    + "\n" + condicao
                    + where_sql;
            // The statement is closed through the result set only on success; an exception skips
            // that line.
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();

            vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;

    }

    /**
     * Reads only MES = 0 rows, the opening entries of the exercise, using the same filters, sign
     * rules and zero fallback as totalBimestreAtual.
     */
    private double totalAnterior(String id, int quant, String natureza, boolean previdencia) {
        double out = 0;
        String where_sql = "";
        String select;
        if (natureza.equals("D")) {
            select = "select sum(r.VL_DEBITO - r.VL_CREDITO)";
        } else {
            select = "select sum(r.VL_CREDITO - r.VL_DEBITO)";
        }

        if (previdencia) {
            where_sql = "\nand o.TIPO_ORGAO <> 'P'";
        }

        try {
           
            String sql = select
                    + "\nfrom CONTABIL_RAZAO r"
                    + "\njoin CONTABIL_PLANO_CONTA p ON p.ID_REGPLANO = r.ID_REGPLANO"
                    + "\njoin CONTABIL_ORGAO o on o.ID_ORGAO = r.ID_ORGAO "
                    + "\nwhere r.ID_ORGAO IN (" + where + ")"
                    + "\nand r.MES = 0 AND R.ID_EXERCICIO = " + Global.exercicio
                    + "\nand SUBSTRING(p.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")" + where_sql;
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            double vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Same query as totalBimestreAtual, but with the month bound moved back one period.
     */
    private double totalBimestreAnterior(String id, int quant, String natureza, boolean previdencia) {
        String where_sql = "";
        ResultSet qry;
        String sql;
        String select;
        double vl_inicial, out = 0;
        String condicao;

        condicao = "\nAND R.MES <> 0 "
                + "AND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";

        // For bim2 = 13 the bound is 10; for any other value it is bim2 - 2, for example 6 gives
        // 4.
        int bim2_anterior = bim2 == 13 ? bim2 - 3 : bim2 - 2;

        condicao += "\nAND R.MES <= " + bim2_anterior;

        if (natureza.equals("D")) {
            select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
        } else {
            select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
        }
        if (previdencia) {
            where_sql = "\nand o.TIPO_ORGAO <> 'P'";
        }
        try {

            sql = select
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\njoin CONTABIL_ORGAO o on o.ID_ORGAO = r.ID_ORGAO "
                    + "\nWHERE R.ID_ORGAO IN (" + where + ")"
                    + "\nAND R.ID_EXERCICIO = " + Global.exercicio
                    + "\n" + condicao
                    + where_sql;
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();

            vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Unlike the other helpers, it ignores the where list and selects organs by FUNCAO = 'F',
     * counts months 1 through bim2 - 2 (for example bim2 = 4 gives months 1 to 2), and has no
     * TIPO_ORGAO filter.
     */
    private double totalBimestreAnteriorPrevid(String id, int quant, String natureza) {

        ResultSet qry = null;
        String sql;
        String select;
        double vl_inicial, out = 0;
        String condicao;

        condicao = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";

        int bim2_anterior = bim2 - 2;

        condicao += "\nAND R.MES BETWEEN " + 1 + " AND " + bim2_anterior;

        if (natureza.equals("D")) {
            select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
        } else {
            select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
        }

        try {

            sql = select
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = R.ID_ORGAO"
                    + "\nWHERE R.ID_EXERCICIO = " + Global.exercicio
                    + "\n" + condicao + "\nAND O.FUNCAO = 'F'";

            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();

            vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Read only in exibirRelatorio, so it must be set before that call.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * The stored text is passed unchanged to the template as "metaFisica".
     */
    public void setVlLDO(String vlLDO) {
        this.vlLDO = vlLDO;
    }
}
