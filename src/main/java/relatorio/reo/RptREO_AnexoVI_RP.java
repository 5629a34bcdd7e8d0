/*
 * Builds a per-funding-source table of ledger balances and turns it into a JasperReports document
 * that is either shown on screen or sent to the printer. The constructor stores the selection and
 * opens a progress dialog. exibirRelatorio calls getRelatorio, which reads each distinct organ and
 * five-digit source and asks somaDiario for balances by account prefix, wrapping each row in a
 * Tabela bean. It then adds header parameters from the organ and exercise tables, a period title
 * and the signatories, fills the compiled template and disposes of the dialog. setPublica and
 * setVlPublicacao must be called before exibirRelatorio for the publication line to appear.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptREO_AnexoVI_RP
{
    private  Acesso acesso;
    private  DlgProgresso progress;
    /**
     * When true the filled report opens in a viewer window; when false the progress dialog is
     * hidden and the report goes straight to the printer.
     */
    private Boolean ver_tela = true;
    private int bim1;
    private int bim2;
    private String bimestre;
    /**
     * Inserted verbatim inside the IN (...) clause of the getRelatorio query, so it must already
     * be a valid SQL list of organ ids, quoted where needed.
     */
    private String where;
    /**
     * Read only in exibirRelatorio: when true, a vlPublicacao parameter is built from vlPublicacao
     * and the exercise's cost description.
     */
    private boolean publica;
    private String vlPublicacao;
    private double total_nao_processado = 0;
    private double total_processado = 0;
    

    /**
     * The progress dialog is shown as soon as the object is built, and update(getGraphics())
     * forces it to paint before the slow queries start. The dialog stays open until
     * exibirRelatorio disposes of it.
     */
    public RptREO_AnexoVI_RP(Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao)
    {               
        this.acesso = a;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.ver_tela = visualizar;
        this.bimestre = bimestre;
        this.where = condicao;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    
    /**
     * Synchronized, so one instance builds one report at a time. The bean list is built first,
     * then the header parameters, then the fill, and the progress dialog is disposed at the end
     * whether or not the fill succeeded.
     */
    public synchronized void exibirRelatorio()
    {   
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        String nome_bim = "";
        
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)  ;
        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        try
        {
            // If the organ row is missing, reading from it throws; the catch leaves orgao, cidade,
            // estado and the image bytes null and the report is still filled.
            qry.next();            
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);            
        } finally
        {
            try
            {
                if (qry != null)
                    qry.close();
            } catch (Exception e)
            {
                System.out.println("Falha ao fechar consulta. " + e);
            }
        }
        
        // The image is only built when bytes were read, and the logo parameter is likewise only
        // set in that case.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the current user's name, a dash, and today's date converted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        //cria hashmap
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);

        
        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        
        
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasao_bytes != null)
        {
            parametros.put("img", gif_data);
        }
        
        // The label must match one of these strings exactly, including the "º" sign; any other
        // value leaves the title empty. For example, "3º BIMESTRE" gives the cumulative
        // January–June period with the May–June bimester.
        if(bimestre.equals("1º BIMESTRE"))
        {
            nome_bim = "PERÍODO: JANEIRO A FEVEREIRO "+ Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
        } else
        if(bimestre.equals("2º BIMESTRE"))
        {
            nome_bim = "PERÍODO: JANEIRO A ABRIL "+ Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
        }else
        if(bimestre.equals("3º BIMESTRE"))
        {
            nome_bim = "PERÍODO: JANEIRO A JUNHO "+ Global.exercicio + "/BIMESTRE MAIO-JUNHO";
        }else
        if(bimestre.equals("4º BIMESTRE"))
        {
            nome_bim = "PERÍODO: JANEIRO A AGOSTO "+ Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
        }else
        if(bimestre.equals("5º BIMESTRE"))
        {
             nome_bim = "PERÍODO: JANEIRO A OUTUBRO "+ Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
        }else
        if(bimestre.equals("6º BIMESTRE"))
        {
            nome_bim = "PERÍODO: JANEIRO A DEZEMBRO "+ Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
        }
                
        parametros.put("titulo", nome_bim);
        
       
       // Signatory names and positions come from the current exercise row and are passed under
       // fixed parameter names that the template reads.
       sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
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
    
       parametros.put("nomePrefeito", assinal );
       parametros.put("cargoPrefeito", cargo_assinal );
       parametros.put("nomeSecretarioFinanca", assina2);
       parametros.put("cargoSecretarioFinanca", cargo_assina2);
       parametros.put("nomeContador", assina3);
       parametros.put("cargoContador", cargo_assina3);
       parametros.put("nomeControleInterno", conInterno);
       parametros.put("cargoControleInterno", cargo_conInterno);        
        
        //Imprimir relatorio jrprint
        JasperPrint impressao = null; 
        
        try {
           InputStream        input;
           
           // The same template is loaded either way; publication mode only adds the vlPublicacao
           // parameter, which also runs the getDescricaoCusto query.
           if(publica)
            {
                parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
                input = this.getClass().getResourceAsStream("/rpt/anexoVI_RestosPagar.jasper");
                
            } else
            {
                input = this.getClass().getResourceAsStream("/rpt/anexoVI_RestosPagar.jasper");
            }            
            
           // The template stream is closed after the fill even when fillReport throws.
           try
           {
               impressao = JasperFillManager.fillReport(input, parametros, ds);
           } finally
           {
               if (input != null)
                   input.close();
           }
           if (ver_tela)
           {
               JasperViewer viewer = new JasperViewer(impressao, false);
               viewer.setVisible(true);
           } else
           {    
               // printReport with false prints without a print dialog, so the progress dialog is
               // hidden first.
               progress.setVisible(false);
               JasperPrintManager.printReport(impressao, false);
           }
        } catch (Exception e)
        {
           // Any failure in loading, filling, viewing or printing lands here; the progress dialog
           // is still disposed afterwards.
           JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
           System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        progress.dispose();
        
    }
    /**
     * Returns the PUBLICA_REO text of the current exercise, which exibirRelatorio appends after
     * the publication cost.
     */
    public String getDescricaoCusto(){
    String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n" +
"FROM EXERCICIO E \n" +
"WHERE E.ID_EXERCICIO = "+ Global.exercicio;
                System.out.println(sql);
                EddyDataSource.Query qry = acesso.newQuery(sql);
                qry.next();
                return qry.getString("DESCRICAO");
    }
    /**
     * Builds one Tabela per row of the organ and source query, filling its five values from ledger
     * sums and advancing the progress bar once per row.
     */
    public List getRelatorio()
    {
        List lista = new ArrayList();
        
        String cmd = "SELECT COUNT(*) FROM CONTABIL_ORGAO O ";
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        qry.next();
        
        // Pairs each organ with the first five characters of its expense application ids, skipping
        // ids that start with '9'. DISTINCT keeps one row per organ and source, ordered by organ
        // type, organ id, then source.
        cmd = "SELECT DISTINCT O.ID_ORGAO, O.TIPO_ORGAO, O.NOME, substring(fh.ID_APLICACAO from 1 for 5) as ID_RECURSO\n" +
                "FROM CONTABIL_FICHA_DESPESA FH\n" +
                "inner join CONTABIL_ORGAO O on FH.ID_ORGAO = O.ID_ORGAO\n" +
                "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO\n" +
                "where o.ID_ORGAO IN (" + where+") and substring(fh.ID_APLICACAO from 1 for 1) <> '9'" + "\n" +
                "ORDER BY 2, 1, 4";
        
        qry = acesso.newQuery(cmd);
        
        int i = 0;
        // The maximum is the row count and i starts at 0, so the bar reaches count minus one on
        // the last row.
        progress.setMaxProgress(qry.getRowCount());
        
        while (qry.next())
        {
            progress.setProgress(i);
            Tabela tab = new Tabela();
            // The orgao property receives the funding-source name from getNomeRecurso, and recurso
            // receives the code followed by the same name.
            tab.setEntidade(getTipo(qry.getString("TIPO_ORGAO")));
            tab.setOrgao(getNomeRecurso(qry.getString("ID_RECURSO")));
            tab.setRecurso(qry.getString("ID_RECURSO") + " " + getNomeRecurso(qry.getString("ID_RECURSO"))); 
            
            double vl_resto_processado_anterior = 0;
            double vl_resto_processado_exercicio = 0;
            // Each value is debits minus credits ("D") for one four-digit account prefix within
            // this source.
            vl_resto_processado_anterior = somaDiario("'5322'", qry.getString("ID_RECURSO"), "D");
            vl_resto_processado_exercicio = somaDiario("'5327'", qry.getString("ID_RECURSO"), "D");
            tab.setVl1(vl_resto_processado_anterior);
            tab.setVl2(vl_resto_processado_exercicio);
            // The 1111-prefix balance minus the two amounts just computed. For example, 10000 on
            // 1111, 1500 on 5322 and 2500 on 5327 give 6000.
            double vl_saldo_banco = (somaDiario("'1111'", qry.getString("ID_RECURSO"), "D") - (vl_resto_processado_exercicio + vl_resto_processado_anterior));            
            tab.setVl3(vl_saldo_banco);
            tab.setVl4(somaDiario("'5317'", qry.getString("ID_RECURSO"), "D"));
            // The fifth column is always zero in this report.
            tab.setVl5(0);
            
            lista.add(tab);
            
            i++;
        }
        
        
        return lista;
    }
    
    /**
     * Sums CONTABIL_DIARIO values for the current exercise, months up to 14, the current organ and
     * one five-character source. One query sums by debit account and one by credit account, each
     * filtered by the prefixes in conta. conta goes raw into an IN clause, so it must be a quoted
     * list such as "'5322'" or "'5322','5327'".
     */
    private double somaDiario(String conta, String recurso, String natureza)
    {
        String sql_debito = "select sum(d.VALOR) \n" +
        "from CONTABIL_DIARIO d \n" +
        "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA \n" +
        "where d.ID_EXERCICIO = " +Global.exercicio + "\n" +
        "and d.MES <= 14 " + "\n" +
        "and substring(pd.ID_PLANO from 1 for 4) in (" + conta + ")" + "\n" +
        "and substring(d.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(recurso) + "\n" +                       
        "and d.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
        Vector v = acesso.getVector(sql_debito);
        // The single aggregate row is read from the first element of the returned vector and
        // converted by Util.extrairDouble.
        double total_debito = Util.extrairDouble(((Object[])v.get(0))[0]);

        String sql_credito = "select sum(d.VALOR) \n" +
        "from CONTABIL_DIARIO d \n" +
        "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA \n" +
        "where d.ID_EXERCICIO = " + Global.exercicio + "\n" +
        "and d.MES <= 14" + "\n" +
        "and substring(pc.ID_PLANO from 1 for 4) in (" +conta + ")" + "\n" +
        "and substring(d.ID_APLICACAO from 1 for 5) = " + Util.quotarStr(recurso) + "\n" +
        "and d.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
        v = acesso.getVector(sql_credito);
        double total_credito = Util.extrairDouble(((Object[])v.get(0))[0]);
        
        // "C" returns credits minus debits and any other value returns debits minus credits. For
        // example, debits 800 and credits 300 give 500 for "D" and -500 for "C".
        if (natureza.equals("C"))
            return total_credito - total_debito;
        else
            return total_debito - total_credito;
    }
    
    /**
     * Maps the organ type letter: "C" and "P" have their own labels and every other value gets the
     * generic one. id must not be null.
     */
    public String getTipo(String id)
    {
        if (id.equals("C"))
            return "PODER LEGISLATIVO";
        else if (id.equals("P"))
            return "PODER EXECUTIVO";
        else
            return "ORGÃOS/ENTIDADES";
    }
    
    /**
     * Needs an id of at least five characters, or substring throws. The character at index 1
     * selects the first part of the name and characters 2 to 4 select the suffix. A part with no
     * match adds nothing, so an unknown code gives "". For example, "01110" gives "TESOURO" plus "
     * GERAL", that is "TESOURO GERAL".
     */
    public String getNomeRecurso(String id)
    {
        String out = "";
        
        if (id.substring(1, 2).equals("1"))
        out = "TESOURO";
        else if (id.substring(1, 2).equals("2"))
        out = "TRANSF.ESTADUAL";
        else if (id.substring(1, 2).equals("3"))
        out = "RECURSO PRÓPRIO FUNDOS";
        else if (id.substring(1, 2).equals("4"))
        out = "ADMINISTRAÇÃO INDIRETA";
        else if (id.substring(1, 2).equals("5"))
        out = "TRANSF.FEDERAL";
        
             if (id.substring(2, 5).equals("100"))
        out += " GERAL Conv/Entid./Fundos";
        else if (id.substring(2, 5).equals("110"))
        out += " GERAL";
        else if (id.substring(2, 5).equals("111") ||
                 id.substring(2, 5).equals("121") ||
                 id.substring(2, 5).equals("131"))
        out += " REMUNERAÇÃO APLIC.FINANCEIRAS";
        else if (id.substring(2, 5).equals("120"))
        out += " ALIENAÇÃO DE BENS";
        else if (id.substring(2, 5).equals("112"))
        out += " TRANSF.FEDERAL";    
        else if (id.substring(2, 5).equals("130"))
        out += " CIDE Conv/Entid./Fundos";
        else if (id.substring(2, 5).equals("130"))
        out += " CIDE Conv/Entid./Fundos";
        else if (id.substring(2, 5).equals("200"))
        out += " EDUCAÇÃO";
        else if (id.substring(2, 5).equals("210"))
        out += " EDUCAÇÃO INFATIL";
        else if (id.substring(2, 5).equals("211"))
        out += " EDUCAÇÃO ";  
        else if (id.substring(2, 5).equals("220"))
        out += " EDUCAÇÃO FUNDAMENTAL";  
        else if (id.substring(2, 5).equals("230"))
        out += " ENSINO MÉDIO";    
        else if (id.substring(2, 5).equals("240"))
        out += " EDUCAÇÃO ESPECIAL";  
        else if (id.substring(2, 5).equals("250"))
        out += " EDUCAÇÃO-FUNDEF";  
        else if (id.substring(2, 5).equals("251"))
        out += " EDUCAÇÃO-FUNDEF MAGISTÉRIO";  
        else if (id.substring(2, 5).equals("252"))
        out += " EDUCAÇÃO-FUNDEF OUTROS";  
        else if (id.substring(2, 5).equals("260"))
        out += " EDUCAÇÃO-FUNDEB";  
        else if (id.substring(2, 5).equals("261"))
        out += " EDUCAÇÃO-FUNDEB MAGISTÉRIO"; 
        else if (id.substring(2, 5).equals("262"))
        out += " EDUCAÇÃO-FUNDEB OUTROS";  
        else if (id.substring(2, 5).equals("300"))
        out += " SAÚDE";
        else if (id.substring(2, 5).equals("310"))
        out += " SAÚDE - GERAL";
        else if (id.substring(2, 5).equals("320"))
        out += " SAÚDE - TAXAS";
        else if (id.substring(2, 5).equals("340"))
        out += " SAÚDE - OUTROS";
        else if (id.substring(2, 5).equals("400"))
        out += " TRÂNSITO";
        else if (id.substring(2, 5).equals("410"))
        out += " TRÂNSITO SINALIZAÇÃO";
        else if (id.substring(2, 5).equals("450"))
        out += " TRÂNSITO FISCALIZAÇÃO";
        else if (id.substring(2, 5).equals("470"))
        out += " TRÂNSITO FUNSET";        
        else if (id.substring(2, 5).equals("500"))
        out += " ASSISTÊNCIA SOCIAL";
        else if (id.substring(2, 5).equals("510"))
        out += " ASSISTÊNCIA SOCIAL GERAL";        
        
        return out;
     }

public void setPublica(boolean publica)
    {
        this.publica = publica;
    }
    
    /**
     * Inserted as text right after "R$ " in the publication line, so it should already be
     * formatted for display.
     */
    public void setVlPublicacao(String vlPublicacao)
    {
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so the property names must
     * match the field names the template uses. As a non-static inner class, each instance is tied
     * to the report object that created it.
     */
    public class Tabela {
       private String entidade;
       private String orgao;
       private String recurso;
       private double vl1;
       private double vl2;
       private double vl3;
       private double vl4;
       private double vl5;

       public String getRecurso()
       {
           return recurso;
       }

       public void setRecurso(String recurso)
       {
           this.recurso = recurso;
       }
         
        public String getEntidade()
           {
               return entidade;
           }

           public void setEntidade(String entidade)
           {
               this.entidade = entidade;
           }

           public String getOrgao()
            {
                return orgao;
            }

            public void setOrgao(String orgao)
            {
                this.orgao = orgao;
            }    

        public double getVl1()
        {
            return vl1;
        }

        public void setVl1(double vl1)
        {
            this.vl1 = vl1;
        }

        public double getVl2()
        {
            return vl2;
        }

        public void setVl2(double vl2)
        {
            this.vl2 = vl2;
        }

        public double getVl3()
        {
            return vl3;
        }

        public void setVl3(double vl3)
        {
            this.vl3 = vl3;
        }

        public double getVl4()
        {
            return vl4;
        }

        public void setVl4(double vl4)
        {
            this.vl4 = vl4;
        }

        public double getVl5()
        {
            return vl5;
        }

        public void setVl5(double vl5)
        {
            this.vl5 = vl5;
        }
    }    
}
