/*
 * Exports one month of accounting data for the órgão and exercício held in Global into fixed-width
 * text files, one per export method, and logs counts and data problems to a JTextArea. Each method
 * builds SQL from Global.Orgao.id, Global.exercicio and the month field, then runs it through
 * Acesso. It writes one record per row, framed by "000000", to caminho under id_tribunal +
 * two-digit month + ano + a suffix. Methods share only the constructor's fields and can run in any
 * order. conciliacaoBancaria and diarioFinanceiro each read and advance a sequence number in
 * CONTABIL_PARAMETRO, so repeated runs continue the numbering.
 */
package txt.sagres;

import syriria.validar.ClassificacaoReceita;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import relatorio.RptConciliacaoBancoCompensado;

/**
 * Keeps no state between exports beyond the constructor arguments. Each export opens its target
 * with PrintWriter(File), which creates or truncates the file, so calling an export again for the
 * same month replaces its earlier output.
 */
public class ExportarSagres2008 {
    
    /**
     * Receives every progress and error row. It is cleared once in the constructor, so rows from
     * all exports run on one instance pile up in call order.
     */
    private JTextArea txtLog;
    /**
     * Runs every query through getVector or getMatrizPura; the two sequence-number updates go
     * through executarSQLDireto.
     */
    private Acesso acesso;
    /**
     * Target directory; each file path is built as caminho + "/" + file name.
     */
    private String caminho;
    private XStream xstream;
    /**
     * Month, 1 to 12. It feeds every month filter and the two-digit part of each file name. Month
     * 1 also switches several queries to an opening-of-year form and is the only month in which
     * five exports write anything.
     */
    private int mes;
    /**
     * Year used only in file names; every query filters by Global.exercicio instead, so the two
     * must match for a file to hold the period its name says.
     */
    private int ano;
    /**
     * Prefix of every file name. With month 3 and year 2008 the revenue file is caminho + "/" +
     * id_tribunal + "032008ReceitaOrcamentaria.txt".
     */
    private String id_tribunal;    
    
    /**
     * Stores the arguments and empties the log so messages from an earlier run do not mix with
     * this one; no query runs until an export method is called.
     */
    public ExportarSagres2008 (JTextArea txtLog, Acesso acesso, String caminho, int mes, int ano, String id_tribunal) {
        this.txtLog = txtLog;
        this.acesso = acesso;
        this.caminho = caminho;
        this.xstream = new XStream();
        this.mes = mes;
        this.ano = ano;
        this.id_tribunal = id_tribunal;
        
        clearLog();
    }
    
    /**
     * Inserts the row plus a newline at the document's current length, so rows appear in the order
     * the exports produce them. A BadLocationException is ignored and that row is simply lost.
     */
    private void addLogRow(String row) {
        Document d = txtLog.getDocument();
        try {
            d.insertString(d.getLength(), row + "\n", null);
        } catch (BadLocationException ex) {
            ;
        }
    }
    
    private void clearLog () {
        txtLog.setText("");
    }
    
    /**
     * Removes dots, hyphens, slashes and backslashes, then checks the digits as a CPF when tipo is
     * 1 or through cgcValido when tipo is 2. Any other tipo counts as valid. "111.222.333-44" with
     * tipo 1 is checked as "11122233344".
     */
    private boolean verificarCPFCNPJ (String val, int tipo) {
        if (tipo == 1)
            return Util.cpfValido(Util.desmascarar(".-/\\", val));
        else if (tipo == 2)
            return Util.cgcValido(Util.desmascarar(".-/\\", val));
        else
            return true;
    }
    
    /**
     * Finds the level-6 plan account for a revenue code by prefixing "4" inside the SQL, so plano
     * "11120200" looks up ID_PLANO "411120200". Only the first row is read. "00000000" is returned
     * when nothing matches, and relacionamentoReceitaOrcamentaria tests for that value to log a
     * missing account.
     */
    public String getIdConta (String plano) {
        String id_conta = "00000000";
        String sql = "SELECT ID_PLANO FROM CONTABIL_PLANO_CONTA WHERE NIVEL = 6 AND ID_PLANO = '4'||" + Util.quotarStr(plano);
        Vector qry = acesso.getVector(sql);
        if (qry.size() > 0) {
            Object[] lin = null;
            lin = (Object[]) qry.get(0);
            id_conta = Util.extrairStr(lin[0]);
        }
        
        return id_conta;
    }
    
    /**
     * Counts CONTABIL_DECRETO rows with this ID_DECRETO, with no órgão or exercício filter.
     * atualizacaoOrcamentaria treats 0 as a decree that was never registered, and an empty result
     * also yields 0.
     */
    public int getDecreto (String id) {
        int quant = 0;
        String sql = "SELECT COUNT(*) FROM CONTABIL_DECRETO WHERE ID_DECRETO = " + Util.quotarStr(id);
        Vector qry = acesso.getVector(sql);
        if (qry.size() > 0) {
            Object[] lin = null;
            lin = (Object[]) qry.get(0);
            quant = Util.extrairInteiro(lin[0]);
        }
        
        return quant;
    }
    
    /**
     * Checks that the month's type-1 credits balance. It sums positive and negative values
     * separately and returns true only when the two sums add to zero, logging both totals in
     * either case. Credited 1,500.00 and annulled -1,500.00 gives 0 and true; annulled -1,000.00
     * leaves 500.00 and false. Any failure is rethrown unchecked.
     */
    public boolean ValidarCreditos () {
        try {
            
            addLogRow(">> Verificando consistência dos créditos adicionais");
            
            // The month comes from this.mes but the year from Global.exercicio, so a credit counts
            // only when both its exercício and the calendar year of its DATA equal the exercício.
            String sql = "SELECT SUM(VALOR)\n" +
                         "FROM CONTABIL_CREDITO\n" +
                         "WHERE VALOR > 0\n" +
                         "AND ID_EXERCICIO = " + Global.exercicio + "\n" +                        
                         "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                         "AND ID_TIPOCRED = 1" + "\n" +
                         "AND EXTRACT(MONTH FROM DATA) = " + this.mes + "\n" +
                         "AND EXTRACT(YEAR FROM DATA) = " + Global.exercicio;
            
            // An aggregate with no GROUP BY returns exactly one row, so get(0) is there even when
            // no credit matches.
            Vector qry = acesso.getVector(sql);
            double vl_creditado = Util.extrairDouble(((Object[])qry.get(0))[0]);
            
            // Same filter with VALOR < 0, so annulments arrive as a negative sum and cancel the
            // credits by plain addition.
            sql = "SELECT SUM(VALOR)\n" +
                  "FROM CONTABIL_CREDITO\n" +
                  "WHERE VALOR < 0\n" +
                  "AND ID_EXERCICIO = " + Global.exercicio + "\n" +                        
                  "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "AND ID_TIPOCRED = 1" + "\n" +
                  "AND EXTRACT(MONTH FROM DATA) = " + this.mes + "\n" +
                  "AND EXTRACT(YEAR FROM DATA) = " + Global.exercicio;
            
            qry = acesso.getVector(sql);
            double vl_anulado = Util.extrairDouble(((Object[])qry.get(0))[0]);
            double total = vl_creditado + vl_anulado;
            
            // The test is an exact comparison with zero, so any remainder, however small, fails
            // the check.
            if (total != 0) {                
                addLogRow("   * Erro >> Creditado: " + Util.parseSqlToBrFloat(vl_creditado));
                addLogRow("   * Erro >> Anulado  : " + Util.parseSqlToBrFloat(vl_anulado));
                addLogRow("   * Antes de gerar o SAGRES verifique os créditos adicionais");
                
                return false;
            }
            else {
                addLogRow("   * OK >> Creditado: " + Util.parseSqlToBrFloat(vl_creditado));
                addLogRow("   * OK >> Anulado  : " + Util.parseSqlToBrFloat(vl_anulado));
                
                return true;
            }
                        
            
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes the budgeted revenue per parent revenue code: each ficha's VL_ORCADA is summed under
     * the ID_RECEITA of its revenue's parent, reached through R.ID_PARENTE. In month 1 the query
     * keeps positive amounts with COMP_CADASTRO 1. Other months use a filter on ID_EXERCICIO = 0.
     * Each record holds the exercício, a nine-character code field and a 16-character amount.
     */
    public void receitaPrevista () {
        String sql;
        if (this.mes == 1)
        sql = "SELECT S.ID_RECEITA, SUM(FH.VL_ORCADA)\n" +
              "FROM CONTABIL_FICHA_RECEITA FH\n" +
              "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
              "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n" +
              "\n" +              
              "WHERE FH.VL_ORCADA > 0 " +
              "AND FH.COMP_CADASTRO = " + this.mes + " " + "AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
              "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +              
              "GROUP BY S.ID_RECEITA ORDER BY 1";
        else
        sql = "SELECT S.ID_RECEITA, SUM(FH.VL_ORCADA)\n" +
              "FROM CONTABIL_FICHA_RECEITA FH\n" +
              "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
              "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n" +
              "\n" +              
              "WHERE FH.ID_EXERCICIO = 0 \n" +              
              "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +              
              "GROUP BY S.ID_RECEITA ORDER BY 1";
        
        
        Vector qry = acesso.getVector(sql);
        // The logged count is the number of grouped parent codes, not the number of fichas summed
        // into them.
        addLogRow(">> Receitas previstas exportadas - " + qry.size());
        
        try {
        
            // PrintWriter(File) creates the file or truncates an existing one, so rerunning the
            // export replaces the month's earlier file.
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ReceitaPrevista.txt");
            PrintWriter p = new PrintWriter(file);
            try {
            
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                // Opening six-zero frame; the closing "000000" is written by println, which also
                // ends the record's line.
                p.print("000000");
                p.print(Global.exercicio);
                
                String id_receita;
                // Codes starting with 9 keep nine characters when they have them, and all others
                // are cut to eight. "917210102" stays whole and "1112020011" becomes "11120200". A
                // 9-code with only eight characters keeps eight and is logged only when
                // isReceitaValida rejects it.
                if (Util.extrairStr(lin[0]).substring(0,1).equals("9")) {
                    if (Util.extrairStr(lin[0]).length() >= 9)
                        id_receita = Util.extrairStr(lin[0]).substring(0,9);
                    else {
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " + Util.extrairStr(lin[0]).substring(0,8));
                    }
                }
                else {
                    // A code shorter than eight characters makes substring throw here. The catch
                    // wraps it in a RuntimeException, so the rest of this file is not written and
                    // the error reaches the caller.
                    id_receita = Util.extrairStr(lin[0]).substring(0,8);
                    if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " + Util.extrairStr(lin[0]).substring(0,8));
                }
                // The nine-character field lets eight-character codes and nine-character 9-codes
                // share one record layout.
                p.print(Util.Texto.strZero(id_receita,9));
                
                double vl_orcada;
                // A negative budget total is written by its magnitude, so -500.00 and 500.00 give
                // the same field.
                if (Util.extrairDouble(lin[1]) >= 0) {
                    vl_orcada = Util.extrairDouble(lin[1]);
                }
                else {
                    vl_orcada = Util.extrairDouble(lin[1]) * -1;
                }
                
                // The amount is turned into text by parseSqlToBrFloat and then placed in a
                // 16-character field by strZero.
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(vl_orcada),16));
                p.println("000000");
            }
            } finally {
                // Closing in finally flushes the rows already written even when a later row
                // throws.
                p.close();
            }
            
            p.close();            
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes one link record per distinct parent revenue code: the code, its name, the code again
     * and the plan account found by getIdConta. In month 1 fichas with a null COMP_CADASTRO are
     * included with those of competence 1. Later months take only fichas registered in that month.
     */
    public void relacionamentoReceitaOrcamentaria () {
        String sql;
        if (this.mes == 1) {
            sql = "SELECT DISTINCT S.ID_RECEITA, S.NOME\n" +
                  "FROM CONTABIL_FICHA_RECEITA FH\n" +
                  "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                  "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
                  "WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO = " + this.mes + ") AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                  
                  "ORDER BY 1";
        }
        else {
            sql = "SELECT DISTINCT S.ID_RECEITA, S.NOME\n" +
                  "FROM CONTABIL_FICHA_RECEITA FH\n" +
                  "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                  "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
                  "WHERE FH.COMP_CADASTRO = " + this.mes + " AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                  "ORDER BY 1";
        }
        
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Relacionamento receita orcamentaria exportadas - " + qry.size());
        
        try {
        
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "RelacionamentoReceitaOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);
            
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                // Codes under eight characters are logged and skipped instead of written, which
                // also keeps the substring calls below from throwing.
                if (Util.extrairStr(lin[0]).length() < 8) {
                    addLogRow("   * Erro >> Receita classificada errada minimo de 8 caracteres - " + Util.extrairStr(lin[0]));
                }
                else {
                    p.print("000000");
                    
                    String id_receita;
                    // Same nine-or-eight cut as receitaPrevista. The chosen id_receita fills both
                    // code fields of the record, with the 80-character name between them.
                    if (Util.extrairStr(lin[0]).substring(0,1).equals("9")) {
                        if (Util.extrairStr(lin[0]).length() >= 9)
                            id_receita = Util.extrairStr(lin[0]).substring(0,9);
                        else {
                                id_receita = Util.extrairStr(lin[0]).substring(0,8);
                                if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                                    addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " + Util.extrairStr(lin[0]).substring(0,8));
                        }                            
                    }
                    else {
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                                addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " + Util.extrairStr(lin[0]).substring(0,8));
                    }
                    p.print(Util.Texto.strZero(id_receita,9));                               
                    p.print(Util.Texto.alinharEsquerda(lin[1], 80));
                    p.print(Util.Texto.strZero(id_receita,9));
                    
                    String id_conta;
                    // The lookup repeats the cut on the original code. For "917210102" it passes
                    // "917210102" to getIdConta, which searches for plan "4917210102".
                    if (id_receita.substring(0,1).equals("9")) {
                        if (Util.extrairStr(lin[0]).length() >= 9)
                            id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,9));
                        else
                            id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,8));
                    }
                    else
                        id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,8));
                    
                    // getIdConta returns "00000000" rather than an empty string when no account
                    // exists. The error is logged and the zero account keeps the record's width.
                    if (id_conta.equals("00000000"))
                        addLogRow("   * Erro >> Conta contabil nao foi cadastrada - " + Util.extrairStr(lin[0]));
                    p.print(Util.Texto.strZero(id_conta, 15));

                    p.println("000000");
                }
            }
            
            p.close();            
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }    

    /**
     * Writes one record per distinct pair of extra-budget plan account and ID_RTCE relationship
     * code, leaving out plans starting with 21216. In month 1 the filter is COMP_CADASTRO null or
     * at most 1, otherwise exactly the current month. Each record holds the account in 15
     * characters and the code in 8.
     */
    public void relacionamentoReceitaExtra() {
        
        String sql;
        if (this.mes == 1) {
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_RTCE\n" +
                  "FROM CONTABIL_FICHA_EXTRA FH\n" +
                  "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO <= " + mes + ") AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                  
                  "ORDER BY 1,2";
        }
        else {
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_RTCE\n" +
                  "FROM CONTABIL_FICHA_EXTRA FH\n" +
                  "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "WHERE FH.COMP_CADASTRO = " + this.mes + " AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +  
                  "ORDER BY 1,2";
        }
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Receitas extras exportadas - " + qry.size());
        
        try {
        
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "RelacionamentoReceitaExtra.txt");
            PrintWriter p = new PrintWriter(file);
            
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                p.print("000000");
                              
                // ID_PLANO is parsed as an int before formatting. A plan above 2147483647, or one
                // with non-digit characters, throws NumberFormatException, which is wrapped and
                // ends this export.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta,15));
                
                // A blank RTCE code is still written as an empty 8-character field. The error row
                // below is logged after the record, so the file keeps every account and the log
                // lists the ones to fix.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),8));
                p.println("000000"); 
                
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> E necessario informar o codigo de relacionamento do TCE - " + Util.extrairStr(lin[0]));
            }
            
            p.close();            
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }
    
    /**
     * Same layout as relacionamentoReceitaExtra but carries the expense code ID_DTCE and has no
     * 21216 exclusion. In month 1 it takes COMP_CADASTRO null or equal to 1.
     */
    public void relacionamentoDespesaExtra() {
        
        String sql;
        if (this.mes == 1) {
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_DTCE\n" +
                  "FROM CONTABIL_FICHA_EXTRA FH\n" +
                  "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO = " + this.mes + ") AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                  "ORDER BY 1,2";
        }
        else {
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_DTCE\n" +
                  "FROM CONTABIL_FICHA_EXTRA FH\n" +
                  "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "WHERE FH.COMP_CADASTRO = " + this.mes + " AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                   
                  "ORDER BY 1,2";
        }
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Despesas extras exportadas - " + qry.size());
        
        try {
        
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "RelacionamentoDespesaExtra.txt");
            PrintWriter p = new PrintWriter(file);
            
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                p.print("000000");
                              
                // Same int parse of the plan as the revenue variant, and it fails the same way on
                // non-numeric or oversized plans.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta,15));
                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),8));
                p.println("000000"); 
                
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> E necessario informar o codigo de relacionamento do TCE - " + Util.extrairStr(lin[0]));
            }
            
            p.close();            
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }    

    /**
     * Month 1 only: writes the budget-law data of the exercício from table EXERCICIO, whose query
     * has no órgão filter. Each missing number or date is logged, but the record is still written
     * with that field blank. In other months the method neither queries nor creates a file.
     */
    public void orcamento() {
        if (this.mes == 1) {
            String sql = "SELECT NU_LDO, DT_LDO, NU_LEI, DT_LEI\n" +
                         "FROM EXERCICIO\n" +
                         "WHERE ID_EXERCICIO = " + Global.exercicio + "\n" +                         
                         "ORDER BY 1,2";

            Vector qry = acesso.getVector(sql);
            addLogRow(">> Orcamento exportado - " + qry.size());

            try {

                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Orcamento.txt");
                PrintWriter p = new PrintWriter(file);

                Object[] lin = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    
                    if (Util.extrairStr(lin[0]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o numero da lei LDO em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[1]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar a data da LDO em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[2]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o numero da lei em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[3]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar a data da lei de diretrizes em Cadastro -> Abertura de exercicio");
                    
                    p.print("000000");
                    // Fields follow the order exercício, LDO date, LDO number, law date, law
                    // number, so each date comes before its number even though the query selects
                    // numbers first.
                    p.print(Global.exercicio);                
                    // Dates pass through parseSqlToBrDate and then lose their slashes, so a date
                    // rendered as 15/12/2007 is written as 15122007 in an 8-character field.
                    p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/",Util.parseSqlToBrDate(Util.extrairStr(lin[1]))), 8));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]), 8));
                    p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/",Util.parseSqlToBrDate(Util.extrairStr(lin[3]))), 8));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 8));
                    p.println("000000"); 

                }
                
                p.close();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }        
        
        }
    
    }
    
    /**
     * Month 1 only: writes each unit of TIPO_UNIDADE 'U' of the órgão and exercício with its head,
     * the head's CPF and the legal-act code. A missing head, a missing act and an invalid CPF
     * (verificarCPFCNPJ with tipo 1) are logged, and the record is written regardless.
     */
    public void unidadeOrcamentaria () {
        if (this.mes == 1) {
            String sql = "SELECT ID_UNIDADE, NOME, SECRETARIO, CPF, ATO\n" +
                         "FROM CONTABIL_UNIDADE\n" +
                         "WHERE TIPO_UNIDADE = 'U' AND ID_EXERCICIO = " + Global.exercicio + "\n" +                         
                         "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                         
                         "ORDER BY 1";

            Vector qry = acesso.getVector(sql);
            addLogRow(">> Unidades orcamentarias exportadas - " + qry.size());

            try {

                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "UnidadeOrcamentaria.txt");
                PrintWriter p = new PrintWriter(file);

                Object[] lin = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    
                    if (Util.extrairStr(lin[2]).length() == 0)
                        addLogRow("   * Erro >> É necessario informar o nome do secretario ou responsavel pela unidade - " + Util.extrairStr(lin[0]));
                    
                    if (Util.extrairStr(lin[4]).length() == 0)
                        addLogRow("   * Erro >> É necessario informar o tipo de ato juridico - " + Util.extrairStr(lin[0]));
                    
                    if (!verificarCPFCNPJ(Util.extrairStr(lin[3]), 1))
                        addLogRow("   * Erro >> CPF invalido favor corrigir - " + Util.extrairStr(lin[0]));                    
                    
                    p.print("000000");                
                    // Only the first five characters of ID_UNIDADE are kept, so "02001001" becomes
                    // "02001". An id shorter than five characters makes substring throw and ends
                    // the export.
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).substring(0,5), 5));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 50));                
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 60));                
                    // The CPF is written as stored, masks included, in an 11-character field; the
                    // unmasking in verificarCPFCNPJ applies only to the check.
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]), 11));                
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]), 1));                
                    p.println("000000"); 

                }
                
                p.close();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }        
        
        }
    
    }
    
    /**
     * Month 1 only: writes the programs of the exercício with name and objective, through
     * getMatrizPura and with no órgão filter. DISTINCT works on the whole (id, name, objective)
     * triple, so an id stored with two different names appears twice.
     */
    public void programas () {
        if (this.mes == 1) {
            String sql = "SELECT DISTINCT ID_PROGRAMA, NOME, OBJETIVO\n" +
                         "FROM CONTABIL_PROGRAMA\n" +
                         "WHERE ID_EXERCICIO = " + Global.exercicio + "\n" +                         
                         "ORDER BY 1";

            Vector qry = acesso.getMatrizPura(sql);
            addLogRow(">> Programas exportadas - " + qry.size());

            try {

                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Programas.txt");
                PrintWriter p = new PrintWriter(file);

                Object[] lin = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    
                    // Ids shorter than four characters are logged but still written as they are in
                    // the 4-character field.
                    if (Util.extrairStr(lin[0]).length() < 4)
                        addLogRow("   * Erro >> Codigo do programa deve conter 4 digitos - " + Util.extrairStr(lin[0]));                        
                    
                    if (Util.extrairStr(lin[2]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o objetivo do programa acesso o modulo de programa e clique em inserir objetivo - " + Util.extrairStr(lin[0]));
                    
                    p.print("000000");                
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]), 4));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 70));                
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 150));
                    p.println("000000");
                }
                
                p.close();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }        
        
        }
    
    }
    
    /**
     * Runs every month and writes the actions of the órgão registered in the current month. Each
     * record holds the 4-character id, the 70-character name and a one-character type taken from
     * the id itself.
     */
    public void acao () {
        String sql = "SELECT ID_PROJETO, NOME\n" +
                     "FROM CONTABIL_PROJETO\n" +
                     "WHERE ID_EXERCICIO = " + Global.exercicio + "\n" +                    
                     "AND COMP_CADASTRO = " + this.mes + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "ORDER BY 1";

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Acoes exportadas - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Acao.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                if (Util.extrairStr(lin[0]).length() < 4)
                        addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " + Util.extrairStr(lin[0]));
                
                p.print("000000");                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 70));
                // The last field is the first character of ID_PROJETO, so action "2015" gives "2".
                // An empty id makes substring throw and ends the export.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).substring(0, 1), 1));
                p.println("000000");

            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes budget allocations summed over fichas with a non-zero VL_ORCADA, one per combination
     * of organ unit, function, subfunction, program, action and the first six characters of the
     * expense code. The organ unit is the parent of the ficha's unit. In month 1 the query uses
     * the current órgão; other months use the fixed órgão '000000'.
     */
    public void dotacao () {

        String sql;
        if (this.mes == 1) {

            sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                  "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(FH.VL_ORCADA) \n" +
                  "FROM CONTABIL_FICHA_DESPESA FH\n" +
                  "INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                  "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                  "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                  "WHERE FH.VL_ORCADA <> 0 AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +                 
                  "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                  
                  "GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                  "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6)\n" +
                  "ORDER BY 2,3,4,5,6,7";
            
        } else {

            sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                  "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(FH.VL_ORCADA) \n" +
                  "FROM CONTABIL_FICHA_DESPESA FH\n" +
                  "INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                  "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                  "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                  "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                  "WHERE FH.VL_ORCADA <> 0 AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "AND FH.ID_ORGAO = '000000'\n" +
                  "GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                  "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6)\n" +
                  "ORDER BY 2,3,4,5,6,7";
        }

        Vector qry = acesso.getMatrizPura(sql);
        addLogRow(">> Dotações exportadas - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Dotacao.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                if (Util.extrairStr(lin[0]).length() < 4)
                    addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " + Util.extrairStr(lin[0]));
                
                p.print("000000");                
                // The record walks the SELECT columns in order: exercício 4, unit 5, function 2,
                // subfunction 3, program 4 and action 4. A six-zero block follows, then the
                // six-character expense prefix and the 16-character amount.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]), 3));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]), 4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]), 4));
                p.print("000000");
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]), 6));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[7])), 16));
                p.println("000000");

            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Month 1 only: writes the chart of accounts for level-6 plans whose code starts with 3, 4,
     * 1111, 112, 211 or 21216, ordered by name. Per plan a second query fetches register id,
     * system, nature, description and level, and both queries feed one record. The outer rows are
     * distinct (code, name) pairs, so a code stored under two names is written twice.
     */
    public void elencoContabil () {
        if (this.mes == 1) {

            String sql = "SELECT DISTINCT P.ID_PLANO, P.NOME\n"
                    + "FROM CONTABIL_PLANO_CONTA P \n"
                    + "WHERE P.NIVEL = 6 AND ID_REGPLANO <> 0\n"
                    + "AND (SUBSTRING(P.ID_PLANO FROM 1 FOR 1) IN ('3','4') \n"
                    + "OR SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('112','211') \n"
                    + "OR SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1111')\n"
                    + "OR SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('21216'))\n"
                    + "ORDER BY 2";

            Vector qry = acesso.getVector(sql);
            addLogRow(">> Elenco contabil - " + qry.size());

            try {

                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ElencoContaContabil.txt");
                PrintWriter p = new PrintWriter(file);

                Object[] lin = null;
                Object[] lin_plano = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);

                    // The inner query filters on the same code and level as the outer row, so it
                    // finds at least that row and get(0) succeeds. When several rows share the
                    // code, only the first is used.
                    String sql_plano = "SELECT P.ID_REGPLANO, P.SISTEMA, P.NATUREZA, P.DISCRIMINACAO, P.TIPO_CONTA, P.NIVEL\n" +
                                     "FROM CONTABIL_PLANO_CONTA P \n" +
                                     "WHERE P.NIVEL = 6 \n" +
                                     "AND P.ID_PLANO = " + Util.quotarStr(Util.extrairStr(lin[0]));

                    Vector qry_plano = acesso.getVector(sql_plano);
                    lin_plano = (Object[]) qry_plano.get(0);

                    if (Util.extrairStr(lin[1]).length() == 0)
                        addLogRow("   * Erro >> É necessario o nome da conta contabil " + Util.extrairStr(lin[0]));                       
                    
                    p.print("000000");
                    p.print(Util.Texto.alinharEsquerda(Global.exercicio, 4));
                    // The plan code fills 15 characters and the name 80. A name under five
                    // characters is logged only after it has been written.
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 15));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 80));
                    
                    if (Util.extrairStr(lin[1]).length() < 5)
                        addLogRow("   * Erro >> Informe o titulo, minimo de 5 caracteres da conta contabil: " + Util.extrairStr(lin[0]));
                    
                    // ID_REGPLANO is formatted as eight digits.
                    p.print(Util.formatar("00000000", Util.extrairInteiro(lin_plano[0])));
                    // DISCRIMINACAO fills this 120-character field and, after the nature flag, a
                    // second 200-character field, so the record carries the same text twice.
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin_plano[3]), 120));

                    if (Util.extrairStr(lin_plano[3]).length() == 0)
                        addLogRow("   * Erro >> Não foi informado função para a conta: " + Util.extrairStr(lin[0]));                        
                    
                    // Nature "D" becomes "0"; any other value, including an empty one, becomes
                    // "1", and the empty case is also logged.
                    p.print(Util.Texto.alinharEsquerda((Util.extrairStr(lin_plano[2]).equals("D")) ? "0" : "1", 1));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin_plano[3]), 200));
                    
                    if (Util.extrairStr(lin_plano[2]).length() == 0 && Util.extrairInteiro(lin_plano[5]) == 6)
                        addLogRow("   * Erro >> Não foi informado natureza do saldo para a conta: " + Util.extrairStr(lin[0]));
                                           
                    // lin_plano comes from a query restricted to NIVEL = 6, so this condition is
                    // always true and "S" is always written. The same holds for the level checks
                    // at the natureza and sistema error rows.
                    if (Util.extrairInteiro(lin_plano[5]) == 6)
                        p.print(Util.Texto.alinharEsquerda("S", 1));
                    else
                        p.print(Util.Texto.alinharEsquerda("N", 1));

                    // System letters map O→1, F→2, P→3 and C→4. Any other letter leaves the field
                    // empty, and that case is logged with the account's name rather than its code.
                    String sistema = "";
                    if (Util.extrairStr(lin_plano[1]).equals("O")) {
                        sistema = "1";
                    }
                    else if (Util.extrairStr(lin_plano[1]).equals("F")) {
                        sistema = "2";
                    }
                    else if (Util.extrairStr(lin_plano[1]).equals("P")) {
                        sistema = "3";
                    }                                     
                    else if (Util.extrairStr(lin_plano[1]).equals("C")) {
                        sistema = "4";
                    }
                           
                    if (sistema.length() == 0 && Util.extrairInteiro(lin_plano[5]) == 6)                    
                        addLogRow("   * Erro >> Não foi informado sistema contabil para a conta: " + Util.extrairStr(lin[1]));                    
                        
                    p.print(Util.Texto.alinharEsquerda(sistema, 1));

                    String tipo_conta = "";

                    // Tests run in order and the first match wins: 1111 gives 1, any 4 gives 2, 3
                    // gives 3, 21216 gives 4, 112 gives 6, remaining 211 gives 5, and 7 or 8 gives
                    // 7. A code starting 49 is caught by the 4 test and gets 2. Codes matching
                    // none leave the field empty.
                    if (Util.extrairStr(lin[0]).substring(0, 4).equals("1111")) {
                        tipo_conta = "1";
                    } else if (Util.extrairStr(lin[0]).substring(0, 1).equals("4")) {
                        tipo_conta = "2";
                    } else if (Util.extrairStr(lin[0]).substring(0, 1).equals("3")) {
                        tipo_conta = "3";
                    } else if (Util.extrairStr(lin[0]).substring(0, 2).equals("49") || Util.extrairStr(lin[0]).substring(0, 5).equals("21216")) {
                        tipo_conta = "4";
                    } else if (Util.extrairStr(lin[0]).substring(0, 3).equals("112")) {
                        tipo_conta = "6";
                    } else if (Util.extrairStr(lin[0]).substring(0, 3).equals("211") || Util.extrairStr(lin[0]).substring(0, 5).equals("21216")) {
                        tipo_conta = "5";
                    } else if (Util.extrairStr(lin[0]).substring(0, 1).equals("7") || Util.extrairStr(lin[0]).substring(0, 1).equals("8")) {
                        tipo_conta = "7";
                    }

                    p.print(Util.Texto.alinharEsquerda(tipo_conta, 1));
                    p.println("000000");
                }

                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Writes the órgão's bank accounts, except those whose plan starts with 11113 or 11111. Month
     * 1 takes accounts with COMP_CADASTRO up to 1, later months exactly those registered in the
     * month. A missing FEBRABAN code or agency is logged and the record is still written.
     */
    public void cadastroContas () {
        String sql;
        if (this.mes == 1) {

            sql = "SELECT DISTINCT C.NUMERO, B.FEBRABAN, C.AGENCIA, C.NOME, P.ID_PLANO\n"
                    + "FROM CONTABIL_CONTA C\n"
                    + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                    + "WHERE SUBSTRING(P.ID_PLANO FROM 1 FOR 5) NOT IN ('11113', '11111')\n"
                    + "AND C.COMP_CADASTRO <= " + mes + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "ORDER BY 2,1";
        } else {

            sql = "SELECT DISTINCT C.NUMERO, B.FEBRABAN, C.AGENCIA, C.NOME, P.ID_PLANO\n"
                    + "FROM CONTABIL_CONTA C\n"
                    + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                    + "WHERE SUBSTRING(P.ID_PLANO FROM 1 FOR 5) NOT IN ('11113', '11111')\n"
                    + "AND C.COMP_CADASTRO = " + mes + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "ORDER BY 2,1";
        }

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Contas bancarias exportadas - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "CadastroContas.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar o codigo FEBRABAN - Conta " + Util.extrairStr(lin[0]));
                if (Util.extrairStr(lin[2]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar a agencia - Conta " + Util.extrairStr(lin[0]));                
                
                p.print("000000");

                // The number is trimmed, fitted to 12 characters, stripped of dots, hyphens and
                // slashes and trimmed again before strZero, so "12.345-6" is written from
                // "123456". Payments and reconciliation apply the same cleanup, so account numbers
                // match across files.
                String num_conta = Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).trim(), 12);
                num_conta = Util.desmascarar(".-/", num_conta).trim();                
                p.print(Util.Texto.strZero(num_conta, 12));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 3));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 6));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]), 60));
                // The plan code is parsed as an int, so a non-numeric or oversized value throws
                // and ends the export.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[4]));
                p.print(Util.Texto.strZero(id_conta, 15));
                p.println("000000");

            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the month's budget changes per classification and decree. The first UNION leg sums
     * positive credits tagged '1'; the second sums negative credits negated to positive and tags
     * them '2'. Column 11 is the credit type, or 10 when the ficha's TIPO_FICHA is 'X', and column
     * 12 is CREDITO_ADICIONAL. Each row is checked against CONTABIL_DECRETO and gets a two-digit
     * change code.
     */
    public void atualizacaoOrcamentaria () {
        
        String sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                     "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(C.VALOR), C.ID_DECRETO, '1', CASE FH.TIPO_FICHA WHEN 'X' THEN 10 ELSE C.ID_TIPOCRED END, C.CREDITO_ADICIONAL\n" +
                     "FROM CONTABIL_CREDITO C\n" +
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                     "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                     "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                     "WHERE C.VALOR > 0 AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +                                          
                     "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND EXTRACT(MONTH FROM C.DATA) = " + this.mes + "\n" +
                     "GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                     "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), C.ID_DECRETO, 11, C.CREDITO_ADICIONAL\n" +
                     "UNION\n" +
                     "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                     "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(C.VALOR) * -1, C.ID_DECRETO, '2', CASE FH.TIPO_FICHA WHEN 'X' THEN 10 ELSE C.ID_TIPOCRED END, C.CREDITO_ADICIONAL\n" +
                     "FROM CONTABIL_CREDITO C\n" +
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                     "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                     "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                     "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                     "WHERE C.VALOR < 0 AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +                     
                     "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND EXTRACT(MONTH FROM C.DATA) = " + this.mes + "\n" +
                     "GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n" +
                     "PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), C.ID_DECRETO, 11, C.CREDITO_ADICIONAL\n" +
                     "ORDER BY 2,3,4,5,6,7";
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Atualizações orcamentarias exportadas - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "AtualizacaoOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                if (Util.extrairStr(lin[0]).length() < 4)
                    addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " + Util.extrairStr(lin[0]));
                
                // getDecreto runs one extra query per row. A count of zero is logged, and the
                // record is still written with that decree id.
                int quant = getDecreto(Util.extrairStr(lin[8]));
                if (quant == 0)
                    addLogRow("   * Erro >> Decreto nao foi localizado -> " + Util.extrairStr(lin[8]));
                                                    
                p.print("000000");                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]), 3));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]), 4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]), 4));
                p.print("000000");
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[8]), 8));
                // Leg '1' picks the code from (credit type, adicional): (4,1)→01, (3,1)→02,
                // (2,1)→03, (1,1)→04, (5,1)→05, (4,2)→06, (3,2)→07, (1,2)→08 and (2,2)→09. Failing
                // those, adicional 3 gives 10, then type 7 gives 11. Type 3 with adicional 2
                // prints "07". When nothing matches, no code is printed and the record is two
                // characters shorter.
                if (Util.extrairStr(lin[9]).equals("1")) {
                    if (Util.extrairInteiro(lin[10]) == 4 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 1));
                    else if (Util.extrairInteiro(lin[10]) == 3 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 2));                    
                    else if (Util.extrairInteiro(lin[10]) == 2 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 3));
                    else if (Util.extrairInteiro(lin[10]) == 1 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 4));
                    else if (Util.extrairInteiro(lin[10]) == 5 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 5));
                    else if (Util.extrairInteiro(lin[10]) == 4 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 6));
                    else if (Util.extrairInteiro(lin[10]) == 3 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 7));                        
                    else if (Util.extrairInteiro(lin[10]) == 2 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 9));
                    else if (Util.extrairInteiro(lin[10]) == 1 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 8));
                    else if (Util.extrairInteiro(lin[11]) == 3)
                        p.print(Util.formatar("00", 10));
                    else if (Util.extrairInteiro(lin[10]) == 7)
                        p.print(Util.formatar("00", 11));
                }
                else {
                    // Every reduction row from leg '2' gets code 11, whatever its type.
                    p.print("11");
                }                
                // Here the expense prefix follows the decree and change code, whereas in dotacao
                // it follows the six-zero block directly.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]), 6));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[7])), 16));
                p.println("000000");

            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }
    
    /**
     * Writes the órgão's decrees dated in the current month of the exercício year. Each record
     * holds the exercício, the decree number and the law number, each number in 8 characters, with
     * the decree placed before the law although the query selects the law first.
     */
    public void decretos () {
        String sql = "SELECT ID_LEI, ID_DECRETO\n" +
                     "FROM CONTABIL_DECRETO\n" +
                     "WHERE EXTRACT(MONTH FROM DATA) = " + this.mes + " AND EXTRACT(YEAR FROM DATA) = " + Global.exercicio + "\n" +
                     "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "ORDER BY 2";

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Decretos - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Decretos.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);                

                if (Util.extrairStr(lin[0]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar número do lei");
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar número da decreto");
                
                p.print("000000");                
                p.print(Global.exercicio);                
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 8));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 8));
                p.println("000000");
            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes the month's 'EMO' commitments, joined to supplier, expense ficha, function and
     * subelement. Problems are logged while the record is written regardless: missing fields, a
     * missing licitação when modalidade is not 9, a missing meta, a missing obra for meta 4, and a
     * history under 100 characters.
     */
    public void empenhos () {

        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, FU.ID_FUNCAO||SU.ID_FUNCAO, FH.ID_PROGRAMA, FH.ID_PROJETO, SE.ID_DESPESA,\n" +
                     "E.ID_MODALIDADE, E.ID_LICITACAO, E.ID_EMPENHO, E.TIPO_EMPENHO, E.DATA, E.VALOR, E.HISTORICO, F.CPF_CNPJ, E.ID_META, E.ID_OBRA\n" +
                     "FROM CONTABIL_EMPENHO E\n" +
                     "JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
                     "JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n" +
                     "JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                     "JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE\n" +
                     "JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
                     "JOIN CONTABIL_FUNCAO SU ON SU.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                     "JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SU.ID_PARENTE\n" +
                     "WHERE TIPO_DESPESA = 'EMO' AND EXTRACT(MONTH FROM E.DATA) = " + this.mes + " AND E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                     "ORDER BY E.ID_EMPENHO";
        
        System.err.println(sql);

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Empenhos - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Empenhos.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                if (Util.extrairStr(lin[2]).length() == 0)
                    addLogRow("   * Erro >> O codigo do programa deve ter 5 digitos - Ficha " + Util.extrairStr(lin[0]));
                // A licitação number is required unless ID_MODALIDADE is 9.
                if (Util.extrairStr(lin[7]).length() == 0 && Util.extrairInteiro(lin[6]) != 9)
                    addLogRow("   * Erro >> O codigo da licitacao deve ter 8 digitos - Empenho " + Util.extrairStr(lin[8]));
                if (Util.extrairStr(lin[14]).length() == 0)
                    addLogRow("   * Erro >> É obrigatorio selecionar meta para o empenho - " + Util.extrairStr(lin[8]));
                // An obra number is required only for meta 4; lin[14] is read as text for the meta
                // check and as an integer here.
                if (Util.extrairStr(lin[15]).length() == 0 && Util.extrairInteiro(lin[14]) == 4)
                    addLogRow("   * Erro >> E obrigatorio ter um numero de obra para este empenho - " + Util.extrairStr(lin[8]));                
                if (Util.extrairStr(lin[12]).length() < 100)
                    addLogRow("   * Erro >> Historico do empenho precisar ter no minimo 100 caracteres - " + Util.extrairStr(lin[8]));
                
                p.print("000000");                
                p.print(Global.exercicio);
                // The unit is cut to its first five characters before strZero, and an id under
                // five characters makes substring throw and ends the export.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]).substring(0,5),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]),4));
                p.print("000000");
                // The subelement code is split into slices of 1, 1, 2, 2 and 2 characters, so
                // "33903901" becomes "3", "3", "90", "39" and "01". It needs at least eight
                // characters or substring throws.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(0,1),1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(1,2),1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(2,4),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(4,6),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(6,8),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),1));
                // Licitação in 9 characters, commitment number in 7.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[7]),9));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[8]),7));
                // TIPO_EMPENHO O, E and G map to 1, 2 and 3; any other value keeps the default 1.
                String tipo_empenho = "1";
                if (Util.extrairStr(lin[9]).equals("O"))
                    tipo_empenho = "1";
                else if (Util.extrairStr(lin[9]).equals("E"))
                    tipo_empenho = "2";
                else if (Util.extrairStr(lin[9]).equals("G"))
                    tipo_empenho = "3";                
                p.print(Util.Texto.alinharEsquerda(tipo_empenho,1));
                // The date is read with extrairDate using the database type from getSgbd, then
                // written without its slashes.
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[10], acesso.getSgbd())).replaceAll("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[11])),16));
                // Line breaks in the history become spaces so the record stays on one line; the
                // field is 510 characters.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[12]).replaceAll("\n|\r", " "),510));
                // The supplier document is unmasked, fitted to 14 characters and trimmed, then
                // passed to strZero with width 14, so CPFs and CNPJs share one field.
                String cpf_cnpj = Util.Texto.alinharEsquerda(Util.desmascarar("/.-", Util.extrairStr(lin[13])),14).trim();
                p.print(Util.Texto.strZero(cpf_cnpj,14));
                System.out.println(Util.Texto.strZero(cpf_cnpj,14));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[14]),1));
                // A zero or missing obra id is written as eight zeros instead of passing through
                // strZero.
                if (Util.extrairInteiro(lin[15]) != 0)
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[15]), 8));
                else
                    p.print("00000000");
                p.println("000000");
            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
    
    /**
     * Writes the month's annulments (TIPO_DESPESA 'EOA'), with the value negated in SQL so a
     * negative stored annulment is written as positive. Each record ends with a flag that compares
     * the annulled amount with what was liquidated on the commitment.
     */
    public void estorno () {

        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, \n" +
                     "E.ID_EMPENHO, E.ID_REGEMPENHO, E.DATA, E.VALOR * -1, E.HISTORICO\n" +
                     "FROM CONTABIL_EMPENHO E\n" +
                     "JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n" +
                     "WHERE TIPO_DESPESA = 'EOA' AND EXTRACT(MONTH FROM E.DATA) = " + this.mes + "\n" +
                     "AND E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                     "ORDER BY E.ID_EMPENHO";
        
        Vector qry = acesso.getMatrizPura(sql);
        addLogRow(">> Estornos - " + qry.size());

        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Estorno.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                p.print("000000");
                p.print(Global.exercicio);
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 5));
                // Commitment number and its register id, each in 7 characters.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[3]), 7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4], acesso.getSgbd())).replaceAll("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[5])), 16));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]).replaceAll("\n|\r", " "),120));
                
                // getSaldoLiquidadoBruto is called once per row with this commitment number and
                // type "EMO" for the current órgão and exercício.
                double vl_liquidado = Funcao.getSaldoLiquidadoBruto(acesso, Util.extrairInteiro(lin[2]),0,"EMO", Global.Orgao.id, Global.exercicio);
                
                // N when the annulled value is below the liquidated amount, S otherwise. Annulling
                // 300.00 against 500.00 liquidated writes N; against 300.00 or 200.00 it writes S.
                if (Util.extrairDouble(lin[5]) < vl_liquidado)
                    p.print("N");
                else
                    p.print("S");
                
                p.println("000000");
            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes one record per 'EMO' commitment dated in the month with its full value from
     * CONTABIL_EMPENHO: exercício, unit (5), commitment (7), date without slashes and a
     * 16-character amount.
     */
    public void liquidacao () {
        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, E.ID_EMPENHO, E.DATA, E.VALOR\n" +
                     "FROM CONTABIL_EMPENHO E\n" +
                     "JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n" +
                     "WHERE TIPO_DESPESA IN ('EMO') \n" +
                     "AND EXTRACT(MONTH FROM E.DATA) = " + this.mes + "\n" +
                     "AND E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                     "ORDER BY E.ID_EMPENHO";
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Liquidação - " + qry.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Liquidacao.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                p.print("000000");
                p.print(Global.exercicio);
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[3], acesso.getSgbd())).replace("/",""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[4])), 16));
                p.println("000000");
            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes the month's non-annulled payments on commitments of types EMO, SEO, EOA and SOA,
     * ordered by date, with bank account, document and origin. A failure here is printed to
     * standard output and not rethrown, so the caller goes on to its next export.
     */
    public void pagamentos () {

        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO, P.DATA, C.NUMERO, P.DOCUMENTO, P.ID_ORIGEM, P.VALOR\n" +
                     "FROM CONTABIL_PAGAMENTO P\n" +
                     "JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                     "JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n" +
                     "JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO\n" +
                     "WHERE P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO', 'EOA', 'SOA') \n" +
                     "AND EXTRACT(MONTH FROM P.DATA) = " + this.mes + " AND E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                     "ORDER BY P.DATA";

        System.out.println(sql);
                
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Pagamentos - " + qry.size());
            
        try {

            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Pagamentos.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("000000");
                p.print(Global.exercicio);
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                
                // A payment number of 0 or a missing one is written as 1.
                int numero = (Util.extrairInteiro(lin[3]) != 0) ? Util.extrairInteiro(lin[3]) : 1;
                p.print(Util.Texto.strZero(numero, 7));
                
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4], acesso.getSgbd())).replace("/",""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[8])), 16));
                
                // Same account-number cleanup as cadastroContas, so payments point to the same
                // numbers as the account records.
                String num_conta = Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).trim(), 12);
                num_conta = Util.desmascarar(".-/", num_conta).trim();                
                p.print(Util.Texto.strZero(num_conta, 12));
                                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]), 6));
                // 32 blank characters sit between the document and the origin code.
                p.print(Util.Texto.alinharEsquerda(" ",32));
                // ID_ORIGEM goes into a two-digit field.
                p.print(Util.Texto.strZero(Util.extrairInteiro(lin[7]),2));
                p.println("000000");
            }

            p.close();
        
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes withholdings summed per relationship code, unit, commitment and payment number, with
     * several ID_DTCE values folded into others by the CASE. Each retention is joined to the
     * single non-annulled payment of its commitment in this month that the FIRST 1 subquery
     * returns, so commitments without such a payment contribute nothing.
     */
    public void retencao() {

        String sql = "SELECT case FE.ID_DTCE when '20000019' then '20000017' when '20000012' then '20000017'\n" +            
                     "when '20000011' then '20000017' when '20000018' then '20000017'\n" +
                     "when '20000020' then '20000014' when '20000021' then '20000014' when '20000022' then '20000014' else FE.ID_DTCE end,\n" +
                     "\n" +
                     "FD.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO, SUM(R.VALOR)\n" +
                     "FROM CONTABIL_RETENCAO R\n" +
                     "JOIN CONTABIL_PAGAMENTO PG ON PG.ID_PAGTO = (select first 1 P2.ID_PAGTO from CONTABIL_PAGAMENTO P2\n" +
                     "where P2.ANULACAO = 'N' and P2.ID_REGEMPENHO = R.ID_REGEMPENHO and EXTRACT(MONTH FROM P2.DATA) = " + this.mes + "\n" +
                     "and P2.ID_EXERCICIO = " + Global.exercicio + " and P2.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + ")\n" +
                     "JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
                     "JOIN CONTABIL_FICHA_DESPESA FD ON FD.id_ficha = E.ID_FICHA AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO\n" +
                     "JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.ID_ORGAO = R.ID_ORGAO AND FE.TIPO_FICHA = R.TIPO_FICHA\n" +
                     "JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = FE.ID_REGPLANO\n" +
                     "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'EME', 'SEE') \n" +
                     "AND PG.ANULACAO = 'N' AND EXTRACT(MONTH FROM PG.DATA) = " + this.mes + "\n" +
                     "AND PG.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND PG.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +                     
                     "GROUP BY 1, FD.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO\n" +
                     "ORDER BY E.ID_EMPENHO";
        
        System.out.println(sql);
        
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Retenção - " + qry.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Retencao.txt");
            PrintWriter p = new PrintWriter(file);

            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                
                p.print("000000");                
                p.print(Global.exercicio);
                // The unit is cut to five characters, and a shorter id makes substring throw and
                // ends the export.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]).substring(0,5), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                // A payment number of 0 is written as "1" padded to 7, the same substitution used
                // in pagamentos.
                p.print((Util.extrairInteiro(lin[3]) == 0) ? Util.Texto.strZero("1",7) : Util.Texto.strZero(Util.extrairStr(lin[3]), 7));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[4])), 16));
                                
                // After the CASE, codes 20000015, 20000016, 20000013 and 20000014 end the record
                // with digit 1, 2, 3 or 4 before the six zeros, and every other code with 5.
                // 20000021 is folded into 20000014 and ends "4000000"; 20000019 becomes 20000017
                // and ends "5000000".
                String id_plano = Util.extrairStr(lin[0]);
                if (id_plano.equals("20000015"))
                    p.println("1000000");
                else if (id_plano.equals("20000016"))
                    p.println("2000000");
                else if (id_plano.equals("20000013"))
                    p.println("3000000");
                else if (id_plano.equals("20000014"))
                    p.println("4000000");
                else
                    p.println("5000000");
            }

            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes the month's budget revenue per parent revenue code in three legs: positive REO
     * entries tagged 1, ROA entries negated and tagged 2, and negative REO entries negated and
     * tagged 3. Each leg has its own tag, so UNION merges nothing across legs, and GROUP BY yields
     * one row per code within a leg.
     */
    public void receitaOrcamentaria () {
        
        String sql = "select substring(S.ID_RECEITA from 1 for 9), 1, sum(LR.VALOR)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
                     "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n" +
                     "where LR.TIPO = 'REO' and LR.ID_EXERCICIO = " + Global.exercicio + " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and LR.VALOR > 0 and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union\n" +
                     "select substring(S.ID_RECEITA from 1 for 9), 2, sum(LR.VALOR * -1)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
                     "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n" +
                     "where LR.TIPO = 'ROA' and LR.ID_EXERCICIO = " + Global.exercicio + " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union\n" +
                     "select substring(S.ID_RECEITA from 1 for 9), 3, sum(LR.VALOR * -1)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n" +
                     "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n" +
                     "where LR.TIPO = 'REO' and LR.ID_EXERCICIO = " + Global.exercicio + " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and LR.VALOR < 0 and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "order by 1, 2";
        
        Vector<Object[]> v = acesso.getVector(sql);
        
        System.out.println(sql);
        addLogRow(">> Receita orcamentaria - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ReceitaOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");
                String id_receita;
                // Same code cut and validation as receitaPrevista. The SQL has already limited the
                // code to nine characters, so the longest value reaching this point is nine.
                if (Util.extrairStr(lin[0]).substring(0,1).equals("9")) {
                    if (Util.extrairStr(lin[0]).length() >= 9)
                        id_receita = Util.extrairStr(lin[0]).substring(0,9);
                    else {
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " + Util.extrairStr(lin[0]).substring(0,8));
                    }
                }
                else {
                    id_receita = Util.extrairStr(lin[0]).substring(0,8);
                    if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                        addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " + Util.extrairStr(lin[0]).substring(0,8));
                }
                p.print(Util.Texto.strZero(id_receita, 9));
                // The tag 1, 2 or 3 goes into a one-character field between code and amount.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 1));
                // For tag 3 the negative REO sum was negated, so -200.00 is written as 200.00. Tag
                // 2 carries whatever sign the negated ROA sum has.
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]), 16));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes the month's extra-budget revenue per plan account, excluding plans that start with
     * 21216. Each record holds the account in 15 characters, the tag in one and the amount in 16.
     */
    public void receitaExtra() {
                
        // Leg 1 takes positive REE entries. Leg 2 takes REA entries negated, and leg 3 takes
        // negative REE entries negated, also tagged 2. Legs 2 and 3 are joined by UNION ALL, so
        // identical rows from them are both kept.
        String sql = "select substring(P.ID_PLANO from 1 for 14), 1, sum(LR.VALOR)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n" +
                     "where LR.TIPO = 'REE' and LR.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and LR.VALOR > 0\n" +
                     "and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union\n" +
                     "select substring(P.ID_PLANO from 1 for 14), 2, sum(LR.VALOR * -1)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n" +
                     "where LR.TIPO = 'REA' and LR.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "\n" +              
                     "and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union all\n" +
                     "select substring(P.ID_PLANO from 1 for 14), 2, sum(LR.VALOR * -1)\n" +
                     "from CONTABIL_LANCTO_RECEITA LR\n" +
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n" +
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n" +
                     "where LR.TIPO = 'REE' and LR.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and LR.VALOR < 0\n" +
                     "and extract(month from LR.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "order by 1, 2";
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Receita extra - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ReceitaExtra.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");
                // The 14-character plan prefix is parsed as an int. A plan above 2147483647 throws
                // NumberFormatException, and since the catch below only prints it, the remaining
                // rows are not written.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta, 15));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]), 16));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes the month's extra-budget expense payments per plan account in three legs.
     * Non-annulled EME/SEE payments are tagged 1, annulled EME/SEE payments are negated and tagged
     * 2, and non-annulled EMR/SER payments are also tagged 1. The third leg filters on the
     * payment's exercício and joins the extra ficha on the current exercício instead of the
     * commitment's.
     */
    public void despesaExtra() {
        String sql = "select substring(P.ID_PLANO from 1 for 14), 1, sum(PG.VALOR)\n" +
                     "from CONTABIL_PAGAMENTO PG\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.TIPO_FICHA = E.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n" +
                     "where E.TIPO_DESPESA IN ('EME', 'SEE') and PG.ANULACAO = 'N' and E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and extract(month from PG.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union\n" +
                     "select substring(P.ID_PLANO from 1 for 14), 2, sum(PG.VALOR * -1)\n" +
                     "from CONTABIL_PAGAMENTO PG\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.TIPO_FICHA = E.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n" +
                     "where E.TIPO_DESPESA IN ('EME', 'SEE') and PG.ANULACAO = 'S' and E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and extract(month from PG.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "union\n" +
                     "select substring(P.ID_PLANO from 1 for 14), 1, sum(PG.VALOR)\n" +
                     "from CONTABIL_PAGAMENTO PG\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = " + Global.exercicio + " AND FE.TIPO_FICHA = E.TIPO_FICHA\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n" +
                     "where E.TIPO_DESPESA IN ('EMR', 'SER') and PG.ANULACAO = 'N' and PG.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and extract(month from PG.DATA) = " + this.mes + "\n" +
                     "group by 1\n" +
                     "order by 1, 2";
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Despesa extra - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "DespesaExtra.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");
                // Same int parse of the plan as receitaExtra, with the same outcome for values
                // outside int range.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta, 15));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]), 16));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Returns the total paid in the given month on commitments of types EMR, SER, ERA and SRA for
     * the current órgão and exercício. The parameter shadows the mes field, so the caller chooses
     * the month, and the single aggregate row makes get(0) safe to read.
     */
    public double getPagtoResto (int mes) {
    
        String sql  = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E " +
                      "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE P.ID_ORGAO = " + 
                      Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + 
                      " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')" +    
                      " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
        
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        
        return Util.extrairDouble(lin[0]);
    
    }
    
    /**
     * Writes transfers received by this órgão in the month for types 2, 3, 4, 7 and 8, grouped by
     * the sender's ID_TRIBUNAL and mapped type. The CASE reports type 2 as 1, while 3, 4, 7 and 8
     * keep their numbers. Each record holds the sender in 6 characters, the type in 1 and the
     * amount in 16.
     */
    public void transfRecebida () {
        
        String sql = "select O.ID_TRIBUNAL, case TB.ID_TIPO when 2 then 1 when 1 then 1 else TB.ID_TIPO end, sum(TB.VALOR)\n" +
                     "from CONTABIL_TRANSF_BANCARIA TB\n" +
                     "\n" +
                     "inner join CONTABIL_ORGAO O on O.ID_ORGAO = TB.ID_ORIGEM\n" +
                     "where TB.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id) + " and TB.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and extract(month from TB.DATA) = " + this.mes + " and TB.ID_TIPO in (2, 3, 4, 7, 8)\n" +
                     "group by 1, 2\n" +
                     "order by 1, 2";
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Transferencia recebida - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "TransfRecebida.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 6));                
                // Every type left after the CASE is a single digit, so the one-character field
                // holds it.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]), 16));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Mirror of transfRecebida for transfers sent by this órgão, grouped by the receiver's
     * ID_TRIBUNAL. Rows are ordered by receiver only, so the database decides the order of types
     * within a receiver.
     */
    public void transfConcedida () {

        String sql = "select O.ID_TRIBUNAL, case TB.ID_TIPO when 2 then 1 when 1 then 1 else TB.ID_TIPO end, sum(TB.VALOR)\n" +
                     "from CONTABIL_TRANSF_BANCARIA TB\n" +
                     "\n" +
                     "inner join CONTABIL_ORGAO O on O.ID_ORGAO = TB.ID_DESTINO\n" +
                     "where TB.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id) + " and TB.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and extract(month from TB.DATA) = " + this.mes + " and TB.ID_TIPO in (2, 3, 4, 7, 8)\n" +
                     "group by 1, 2\n" +
                     "order by 1";
        
         System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Transferencia concedida - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "TransfConcedida.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");               
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 6));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]), 16));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes cancellations on 'EMR' commitments: variations on fichas 8 or 50 dated in the month,
     * matched to the commitment of the variation's ANO. The value is negated and the organ unit
     * cut to five characters in SQL. The last column is 'S' when the commitment's liquidations sum
     * to non-zero. With no liquidations the sum is null, the test is not true, and the CASE yields
     * 'N'.
     */
    public void cancelamentoRestos () {

        String sql = "select V.ANO, substring(UO.ID_UNIDADE from 1 for 5), V.ID_EMPENHO, V.ID_VARIACAO, V.DATA, V.VALOR * -1,\n" +
                     "V.HISTORICO, case when (select sum(L.VALOR) from CONTABIL_LIQUIDACAO L\n" +
                     "where L.ID_REGEMPENHO = E.ID_REGEMPENHO) <> 0 then 'S' else 'N' end\n" +
                     "from CONTABIL_VARIACAO V\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_EMPENHO = V.ID_EMPENHO and\n" +
                     "E.ID_EXERCICIO = V.ANO and E.ID_ORGAO = V.ID_ORGAO and E.TIPO_DESPESA = 'EMR'\n" +
                     "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA\n" +
                     "and FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                     "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
                     "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n" +
                     "UO.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
                     "where V.ID_FICHA IN (8,50) and V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and V.ID_EXERCICIO = " + Global.exercicio + " and extract(month from V.DATA) = " + this.mes;
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Cancelamento de Restos - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "CancelamentoRestos.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");               
                // Fields are year (4), unit (5), commitment (7), variation id (7), date, amount
                // (16), history (120) and the liquidation flag.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[3]), 7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4], acesso.getSgbd())).replace("/",""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[5]),16));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]), 120));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[7]), 1));
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes the month's non-annulled payments on EMR and SER commitments. Each record holds the
     * commitment's exercício, the organ unit cut to five characters, payment number, date, amount,
     * bank account and document, then blank filler fields and the two-digit origin.
     */
    public void pagamentosRestos () {
                
        String sql = "select E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5) as UO, E.ID_EMPENHO,\n" +
                     "E.NUMERO, P.DATA, P.VALOR, C.NUMERO, P.DOCUMENTO, P.ID_ORIGEM FROM\n" +
                     "CONTABIL_PAGAMENTO P\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n" +
                     "inner join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and\n" +
                     "F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n" +
                     "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = F.ID_UNIDADE and\n" +
                     "UE.ID_EXERCICIO = F.ID_EXERCICIO\n" +
                     "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n" +
                     "UO.ID_EXERCICIO = F.ID_EXERCICIO\n" +
                     "where P.ANULACAO = 'N' and P.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and\n" +
                     "extract(month from P.DATA) = " + this.mes + " and E.TIPO_DESPESA in ('EMR', 'SER')";
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Pagamento de Restos a Pagar - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "PagamentosRestos.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");               
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));
                
                System.out.println(Util.extrairStr(lin[3]));
                // A payment number of 0 is written as 1, as in pagamentos.
                int numero = (Util.extrairInteiro(lin[3]) != 0) ? Util.extrairInteiro(lin[3]) : 1;
                p.print(Util.Texto.strZero(numero, 7));
                
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4], acesso.getSgbd())).replace("/",""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[5]),16));
                
                String num_conta = Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]).trim(), 12);
                num_conta = Util.desmascarar(".-/", num_conta).trim();                
                p.print(Util.Texto.strZero(num_conta, 12));
                
                p.print(Util.Texto.alinharEsquerda(lin[7], 6));
                // Four blank fields of 11, 3, 6 and 12 characters follow the document, the same 32
                // characters as the single blank field in pagamentos.
                p.print(Util.Texto.alinharEsquerda("", 11));
                p.print(Util.Texto.alinharEsquerda("",3));
                p.print(Util.Texto.alinharEsquerda("",6));
                p.print(Util.Texto.alinharEsquerda("",12));
                p.print(Util.Texto.strZero(lin[8], 2));
                                
                p.println("000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes withholdings on EMR and SER commitments from earlier exercícios. A commitment counts
     * when the single non-annulled payment returned by the FIRST 1 subquery, which has no month
     * filter, is dated in this month of the exercício year. Sums are grouped by year, unit,
     * commitment, number and the remapped code in column 6, which uses the same CASE as retencao.
     */
    public void retencaoRestos () {
        
        String sql = "select E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5) as UO, E.ID_EMPENHO,\n" +
                     "E.NUMERO, SUM(R.VALOR), case FE.ID_DTCE when '20000019' then '20000017' when '20000012' then '20000017'\n" +
                     "when '20000011' then '20000017' when '20000018' then '20000017'\n" +
                     "when '20000020' then '20000014' when '20000021' then '20000014' when '20000022' then '20000014' else FE.ID_DTCE end\n" +
                     "from CONTABIL_RETENCAO R\n" +
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = R.ID_EXTRA and\n" +
                     "FE.ID_ORGAO = R.ID_ORGAO and FE.ID_EXERCICIO = R.ID_EXERCICIO\n" +
                     "and FE.TIPO_FICHA = R.TIPO_FICHA\n" +
                     "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA and\n" +
                     "FD.ID_EXERCICIO = E.ID_EXERCICIO and FD.ID_ORGAO = E.ID_ORGAO\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n" +
                     "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and\n" +
                     "UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
                     "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n" +
                     "UE.ID_EXERCICIO = UO.ID_EXERCICIO\n" +
                     "inner join CONTABIL_PAGAMENTO PG on PG.ID_PAGTO =\n" +
                     "(select first 1 P2.ID_PAGTO from CONTABIL_PAGAMENTO P2\n" +
                     "where P2.ANULACAO = 'N' and P2.ID_REGEMPENHO = E.ID_REGEMPENHO)\n" +
                     "where E.TIPO_DESPESA in ('EMR', 'SER') and extract(year from PG.DATA) = " + Global.exercicio + "\n" +
                     "and extract(month from PG.DATA) = " + this.mes + " and E.ID_EXERCICIO < " + Global.exercicio + " and\n" +
                     "R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     "\nGROUP BY E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5), E.ID_EMPENHO, E.NUMERO, 6";
        
        System.out.println(sql);
        
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Retenção de Restos - " + v.size());
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "RetencaoRestos.txt");
            PrintWriter p = new PrintWriter(file);

            for (Object[] lin : v)  {                

                p.print("000000");               
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]), 4));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]), 7));                
                // A payment number of 0 becomes "1" padded to 7, as in retencao.
                p.print((Util.extrairInteiro(lin[3]) == 0) ? Util.Texto.strZero("1",7) : Util.Texto.strZero(Util.extrairStr(lin[3]), 7));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[4]),16));
                
                // Same trailer mapping as retencao, here read from column 5.
                String id_plano = Util.extrairStr(lin[5]);
                if (id_plano.equals("20000015"))
                    p.println("1000000");
                else if (id_plano.equals("20000016"))
                    p.println("2000000");
                else if (id_plano.equals("20000013"))
                    p.println("3000000");
                else if (id_plano.equals("20000014"))
                    p.println("4000000");
                else
                    p.println("5000000");
            }

            p.close();            
        }
        catch (Exception e) {
            System.out.println(e);
        }        
    }
    
    /**
     * Gregorian rule. && binds tighter than ||, so the test reads (divisible by 4 and not by 100)
     * or divisible by 400: 2008 and 2000 are leap years, 1900 is not.
     */
    private boolean isAnoBisexto(int ano) {
        return (ano % 4) == 0 && (ano % 100) != 0 || (ano % 400) == 0;
    }
    
    /**
     * Starts from 31 and lowers it for February (28 or 29) and for April, June, September and
     * November, which fall through to 30. Month 2 of 2008 gives 29; a month outside 1 to 12 gives
     * 31.
     */
    private int numDiasMes (int mes, int ano) {
        int dias = 31;
        
        switch (mes) {
            case 2: dias = (isAnoBisexto(ano)) ? 29 : 28; break;
            case 4:
            case 6:
            case 9:
            case 11: dias = 30;
        }
        
        return dias;
    }
    
    /**
     * Balance of one bank account at the last day of the current month: deposits (ESPECIE 'D')
     * minus withdrawals ('R') in this exercício up to that date. The difference is formatted by
     * parseSqlToBrFloat and parsed back by parseBrStrToDouble, so callers get the value as its
     * text form keeps it.
     */
    private double getContaDisponivel (int id_conta) {
        // The literal is built without zero padding from Global.exercicio, not ano, so month 2 of
        // 2008 gives '2008-2-29'.
        String data = "'" + Global.exercicio + "-" + this.mes + "-" + numDiasMes(mes, Global.exercicio) + "'";
        
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " +
                     Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio +
                     " AND ESPECIE = 'D' AND ID_CONTA = " + id_conta + " AND DATA <= " + data;        
        // Each aggregate returns one row, so get(0) is present even for an account with no
        // movement.
        double vl_deposito = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
        
        sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " +
              Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio +
              " AND ESPECIE = 'R' AND ID_CONTA = " + id_conta + " AND DATA <= " + data;
        double vl_retirada = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
        
        return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_deposito - vl_retirada));
    }
    
    /**
     * Writes, per distinct account number, a header with the month-end available balance and, when
     * CAIXA is "N", one record per pending item from RptConciliacaoBancoCompensado. CONTABIL_CONTA
     * rows sharing a number have their balances summed and each of their reports scanned. Every
     * record takes the next value of a sequence read from SEQ_BANCO.
     */
    public void conciliacaoBancaria () {
        
        String sql = "select distinct NUMERO from CONTABIL_CONTA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> vcontas = acesso.getVector(sql);
        addLogRow(">> Conciliacao bancaria - " + vcontas.size());
        
        try {
            
           File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ConciliacaoBancaria.txt");
           PrintWriter p = new PrintWriter(file);
           
           sql = "select SEQ_BANCO from CONTABIL_PARAMETRO \n" +
                 "where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            
            // SEQ_BANCO comes from the CONTABIL_PARAMETRO row of this órgão and exercício. If that
            // row is missing, get(0) throws, the catch prints the error, and the file just created
            // gets no records.
            Vector<Object[]> seq = acesso.getVector(sql);
            Object[] qry_seq = seq.get(0);
            // A stored value of zero or less starts the numbering at 1.
            int sequencial = (Util.extrairInteiro(qry_seq[0]) > 0) ? Util.extrairInteiro(qry_seq[0]) : 1;            
            
            // Day, month and year of the month's last day, so month 2 of 2008 gives "29022008".
            String dt = Util.formatarDecimal("00", numDiasMes(mes, Global.exercicio)) + 
                        Util.formatarDecimal("00", mes) +
                        Util.formatarDecimal("0000", Global.exercicio);
            
            for (Object[] conta : vcontas) {
                
                // Inserindo título da conta
                sql = "select ID_CONTA, NOME, CAIXA from CONTABIL_CONTA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                      "NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));
                
                Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);
                // Name and CAIXA flag come from the first row with this number; the other rows
                // contribute only their ids.
                Object[] qry_conta = vcontasdetalhadas.get(0);
                
                
                p.print("000000");
                String num_conta = Util.desmascarar(".-/", Util.Texto.alinharEsquerda(Util.extrairStr(conta[0]).trim(),12)).trim();
                p.print(Util.Texto.strZero(num_conta, 12));
                // Post-increment: the header takes the current value and leaves the next one for
                // the following record.
                p.print(Util.Texto.strZero(String.valueOf(sequencial++),8));
                // Record type 1 marks the header; item records use their type's ordinal plus one.
                p.print("1");
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(qry_conta[1]),150));
                p.print(Util.Texto.alinharEsquerda(dt,8));                
                // In the header the document field is six zeros and the next 11 characters are
                // blank.
                p.print(Util.Texto.strZero("",6));                
                p.print(Util.Texto.alinharEsquerda("",11));                
                
                double vlDisponivel = 0;
                for (Object[] contaDetalhada : vcontasdetalhadas) {
                    // The id is cast straight to Integer, whereas the item loop below uses
                    // extrairInteiro. This loop therefore requires ID_CONTA to come back as an
                    // Integer.
                    int id_conta = (Integer) contaDetalhada[0];
                    vlDisponivel += getContaDisponivel(id_conta);
                }
                
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(vlDisponivel),16));
                p.println("000000");
                
                // Inserindo documentos das contas
                if (Util.extrairStr(qry_conta[2]).equals("N")) {
                    
                    for (Object[] contaDetalhada : vcontasdetalhadas) {
                        int id_conta = Util.extrairInteiro(contaDetalhada[0]);
                        
                        // One report per account id for the current month, built from mostly null
                        // arguments and the Global context. getRelatorio returns its items.
                        RptConciliacaoBancoCompensado rpt = new RptConciliacaoBancoCompensado(null, acesso, false, null, null, null, true, null, null, mes, id_conta, Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(), Global.Usuario.nome);
                        List<RptConciliacaoBancoCompensado.Tabela> conciliacao = rpt.getRelatorio();

                        for (RptConciliacaoBancoCompensado.Tabela t : conciliacao) {
                            // Normal entries, months without movement and the
                            // balance-per-statement line are left out, so only discrepancies
                            // become item records.
                            if (t.getTipo() != RptConciliacaoBancoCompensado.TipoConciliacao.Normal && t.getTipo() != RptConciliacaoBancoCompensado.TipoConciliacao.SemMovimentacao && t.getTipo() != RptConciliacaoBancoCompensado.TipoConciliacao.SaldoConformeExtratoBancario) {
                                p.print("000000");
                                num_conta = Util.desmascarar(".-/", Util.Texto.alinharEsquerda(Util.extrairStr(conta[0]).trim(),12)).trim();
                                p.print(Util.Texto.strZero(num_conta, 12));
                                p.print(Util.Texto.strZero(String.valueOf(sequencial++),8));
                                // The type written is the constant's ordinal plus one, so
                                // reordering the TipoConciliacao constants changes the codes in
                                // the file.
                                p.print(String.valueOf(t.getTipo().ordinal() + 1));
                                
                                // These four discrepancy kinds are also logged as warnings with
                                // their value.
                                if (t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.EntradaNaoConsideradaPelaContabilidade || t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.EntradaNaoConsideradaPeloBanco || 
                                   t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.SaidaNaoConsideradaPelaContabilidade || t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.SaidaNaoConsideradaPeloBanco)
                                    addLogRow("   * Atenção >>  Conta " + Util.Texto.strZero(num_conta, 12) + " " + t.getTipo().toString() + " " + Util.parseSqlToBrFloat(t.getRetirada() != 0 ? t.getRetirada() : t.getDeposito()));
                                
                                // The description is the fixed text "CHEQUE EM TRANSITO" for every
                                // item type.
                                p.print(Util.Texto.alinharEsquerda("CHEQUE EM TRANSITO",150));
                                p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/",t.getData()),8));                
                                p.print(Util.Texto.strZero(t.getDocumento(),6));                
                                p.print(Util.Texto.alinharEsquerda("",11));                
                                // The withdrawal is used when non-zero, otherwise the deposit, so
                                // an item with both reports only the withdrawal.
                                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(t.getRetirada() != 0 ? t.getRetirada() : t.getDeposito()),16));
                                p.println("000000");

                            }
                        }
                    }
                }
                
            }
            
            p.close();
            
            
            /*Grava no banco o sequencial da conciliação*/
            // sequencial already holds the next unused number, so it is stored as is. For
            // example, a stored 10 with three records uses 10 to 12 and saves 13. This
            // runs only when everything above succeeded.
            String sql_update = "update CONTABIL_PARAMETRO set SEQ_BANCO = " + sequencial + "\n" +
                                "where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " +
                                Util.quotarStr(Global.Orgao.id);

            acesso.executarSQLDireto(sql_update);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Month 1 only: writes one record per distinct account number. Its amount is the sum of
     * getSaldoInicial over every account id sharing that number.
     */
    public void saldoInicial () {
        
        if (this.mes == 1) {
            
            String sql = "select DISTINCT NUMERO from CONTABIL_CONTA  where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            Vector<Object[]> vcontas = acesso.getVector(sql);

            addLogRow(">> Saldo inicial - " + vcontas.size());

            try {

                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "SaldoInicial.txt");
                PrintWriter p = new PrintWriter(file);

                for (Object[] conta : vcontas) {
                    sql = "select ID_CONTA from CONTABIL_CONTA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                          "NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));

                    Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);

                    double saldo = 0;
                    for (Object[] contaDetalhada : vcontasdetalhadas) {
                        // Cast straight to Integer, as in conciliacaoBancaria, so ID_CONTA must
                        // come back as an Integer.
                        int id_conta = (Integer) contaDetalhada[0];
                        saldo += getSaldoInicial(id_conta);
                    }                               

                    p.print("000000");
                    // Here the number is unmasked before it is fitted to 12 and trimmed, the
                    // reverse of the order used in cadastroContas.
                    String num_conta = Util.Texto.alinharEsquerda(Util.desmascarar(".-/", Util.extrairStr(conta[0])), 12).trim();
                    p.print(Util.Texto.strZero(num_conta, 12));
                    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(saldo),16));
                    p.println("000000");

                }

                p.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sums one account's movements flagged TRANSF_ANTERIOR = 'S' for this órgão and exercício. The
     * aggregate returns one row, so get(0) is present.
     */
    public double getSaldoInicial(int id) {
        
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE TRANSF_ANTERIOR = 'S' AND ID_CONTA = " + id +
                     " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        Vector<Object[]> qry = acesso.getVector(sql);
        Object[] lin = qry.get(0);        
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Writes, per distinct account number, its balance at the end of the month. For each account
     * id sharing the number, that is the previous balance plus deposits minus withdrawals of
     * report entries of type SaldoConformeExtratoBancario or Normal.
     */
    public void saldoMensal() {
        
        String sql = "select distinct C1.NUMERO, (select first 1 C2.NOME from CONTABIL_CONTA C2 where C2.NUMERO = C1.NUMERO) as NOME from CONTABIL_CONTA C1 where  ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> vcontas = acesso.getVector(sql);

        addLogRow(">> Saldo mensal - " + vcontas.size());
        
        try {
                        
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "SaldoMensal.txt");
            PrintWriter p = new PrintWriter(file);
           
            for (Object[] conta : vcontas) {
                
                sql = "select ID_CONTA from CONTABIL_CONTA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                          "NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));

                Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);
                
                double saldo = 0;
                for (Object[] contaDetalhada : vcontasdetalhadas) {
                    int id_conta = (Integer) contaDetalhada[0];                                                       
                    
                    // getSaldoAnterior gives the balance before this month; the month's report
                    // entries are added on top of it.
                    saldo += RptConciliacaoBancoCompensado.getSaldoAnterior(acesso, id_conta, mes, null, null, true);
                                                            
                    RptConciliacaoBancoCompensado rpt = new RptConciliacaoBancoCompensado(null, acesso, false, null, null, null, true, null, null, mes, id_conta, Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(), Global.Usuario.nome);                
                    List<RptConciliacaoBancoCompensado.Tabela> conciliacao = rpt.getRelatorio();

                    for (RptConciliacaoBancoCompensado.Tabela t : conciliacao) {

                        // Only these two entry types move the balance, so the discrepancy items
                        // that conciliacaoBancaria writes do not change it.
                        if (t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.SaldoConformeExtratoBancario || t.getTipo() == RptConciliacaoBancoCompensado.TipoConciliacao.Normal) {                                                
                            saldo -= t.getRetirada();                                                
                            saldo += t.getDeposito();
                        }                                
                    }
                }
                                                
                p.print("000000");
                String num_conta = Util.Texto.alinharEsquerda(Util.desmascarar(".-/", Util.extrairStr(conta[0])), 12).trim();
                p.print(Util.Texto.strZero(num_conta, 12));               
                
                // A balance between -0.009 and zero has its sign flipped before formatting, so a
                // leftover such as -0.004 becomes 0.004.
                if (saldo < 0 && saldo >= -0.009) saldo *= -1;                                             
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(saldo), 16));
                p.println("000000");
                
            }

            p.close();           
                        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes two linked files for the month: each bank movement gets one journal record and two
     * posting records sharing a number from SEQ_DIARIO. Sections run in a fixed order: transfers
     * between accounts, budget revenue, extra revenue, budget payments, payments on prior-year
     * commitments, then extra payments. The next value is saved back only after every section
     * succeeds.
     */
    public void diarioFinanceiro () {
                        
        addLogRow(">> Diario Financeiro e Lancamento Contabil ");
        
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "DiarioFinanceiro.txt");
            File file1 = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "LancamentoContabil.txt");
            
            // Both writers open before any query, so both files exist, possibly empty, even if the
            // first query fails.
            PrintWriter pd = new PrintWriter(file);
            PrintWriter pl = new PrintWriter(file1);
            try {
            
            String sql = "select T.DATA, T.HISTORICO, PO.ID_PLANO, PD.ID_PLANO, T.VALOR\n" +
                         "from CONTABIL_TRANSF_BANCARIA T\n" +
                         "join CONTABIL_CONTA CO on CO.ID_CONTA = T.ID_CONTA_ORIGEM and CO.ID_ORGAO = T.ID_ORIGEM\n" +
                         "join CONTABIL_PLANO_CONTA PO on PO.ID_REGPLANO = CO.ID_REGPLANO\n" +
                         "join CONTABIL_CONTA CD ON CD.ID_CONTA = T.ID_CONTA_DESTINO AND CD.ID_ORGAO = T.ID_DESTINO\n" +
                         "JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = CD.ID_REGPLANO\n" +
                         "where T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                         "and T.ID_EXERCICIO = " + Global.exercicio +
                         " and EXTRACT(MONTH FROM T.DATA) = " + this.mes;
            
            Vector<Object[]> vcontas = acesso.getVector(sql);
           
            sql = "select SEQ_DIARIO from CONTABIL_PARAMETRO \n" +
                  "where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            
            Vector<Object[]> seq = acesso.getVector(sql);
            Object[] qry_seq = seq.get(0);
            // As in conciliacaoBancaria, a stored value of zero or less restarts the numbering at
            // 1.
            int sequencial = (Util.extrairInteiro(qry_seq[0]) > 0) ? Util.extrairInteiro(qry_seq[0]) : 1;                   
            
            
            // Transferência entre contas bancárias
            for (Object[] conta : vcontas) {                
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));                
                // Every transfer gets movement code 12, whatever its direction.
                pd.print("12"); // tipo de movimentação
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                // The posting marked 1 uses the destination account's plan and the one marked 2
                // the origin's; both carry the full transfer value.
                int id_conta = Integer.parseInt(Util.extrairStr(conta[3]));                
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(conta[4])),16));
                pl.println("000000");
                
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(conta[4])),16));
                pl.println("000000");
                
                // One number per movement: the journal record and both postings share it.
                sequencial++;                                              
                
            }
                                
            // Movimentação bancária das receitas                        
            sql = "select R.DATA, R.HISTORICO, PC.ID_PLANO, R.VALOR, R.TIPO, RE.ID_RECEITA, RE.ID_RECEITA AS CONTA, R.ID_FICHA\n" +
                  "from CONTABIL_LANCTO_RECEITA R\n" +
                  "join CONTABIL_CONTA C on C.ID_CONTA = R.ID_CONTA and C.ID_ORGAO = R.ID_ORGAO\n" +
                  "join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n" +
                  "join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = R.ID_FICHA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n" +
                  "join CONTABIL_RECEITA RE ON RE.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                  "where R.TIPO IN ('REO', 'ROA') AND R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "and R.ID_EXERCICIO = " + Global.exercicio +
                  " and EXTRACT(MONTH FROM R.DATA) = " + this.mes;
                          
            vcontas = acesso.getVector(sql);          
                                    
            double valor = 0;            
            for (Object[] conta : vcontas) {                
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));                
                
                valor = Util.extrairDouble(conta[3]);
                
                // REO gets code 12 and its value made positive. ROA gets code 22 and is negated,
                // so an annulment of -150.00 is written as 150.00 and a positive ROA becomes
                // negative.
                if (Util.extrairStr(conta[4]).equals("REO")) {
                
                    pd.print("12"); // tipo de movimentação
                    
                    if (valor < 0)
                        valor *= -1;
                } else {
                    pd.print("22"); // tipo de movimentação                    
                    valor *= -1;
                }                
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                // The posting marked 1 uses the revenue's plan from getIdConta: nine characters
                // for codes starting with 9, otherwise eight. An empty code is logged and written
                // as "0". A failed lookup yields "00000000" with no log row.
                String id_conta = "0";
                if (Util.extrairStr(conta[5]).length() == 0)
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada " + Util.extrairStr(conta[6]) + " para Ficha de receita - " + Util.extrairStr(conta[7]));
                    id_conta = "0";
                }                    
                else if (Util.extrairStr(conta[5]).substring(0,1).equals("9"))
                    id_conta = getIdConta(Util.extrairStr(conta[5]).substring(0,9));
                else
                    id_conta = getIdConta(Util.extrairStr(conta[5]).substring(0,8));
                
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");
               
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                // The posting marked 2 is the bank account's plan code, passed to strZero as text.
                id_conta = Util.extrairStr(conta[2]);
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                
                
                sequencial++;               
            }            
                        
            // Movimentação bancária das Extras            
            sql = "select R.DATA, R.HISTORICO, PC.ID_PLANO, R.VALOR, R.TIPO, PH.ID_PLANO AS CONTA, R.ID_EXTRA\n" +
                  "from CONTABIL_LANCTO_RECEITA R\n" +
                  "join CONTABIL_CONTA C on C.ID_CONTA = R.ID_CONTA and C.ID_ORGAO = R.ID_ORGAO\n" +
                  "join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n" +
                  "join CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n" +
                  "left join CONTABIL_PLANO_CONTA PH on PH.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "where R.TIPO IN ('REE', 'REA') AND R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "and R.ID_EXERCICIO = " + Global.exercicio +
                  " and EXTRACT(MONTH FROM R.DATA) = " + this.mes;
            
            vcontas = acesso.getVector(sql);            
            
            valor = 0;            
            for (Object[] conta : vcontas) {
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));
                
                valor = Util.extrairDouble(conta[3]);
                
                // REE gets code 12 and is made positive, REA gets 22 and is negated, the same rule
                // as the revenue section.
                if (Util.extrairStr(conta[4]).equals("REE")) {
                
                    pd.print("12"); // tipo de movimentação
                    
                    if (valor < 0)
                        valor *= -1;
                }
                else
                {
                    pd.print("22"); // tipo de movimentação
                   
                    valor *= -1;
                }
                
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                // PH comes from a left join, so a ficha without a plan yields an empty code, which
                // is logged and written as account 0.
                int id_conta = 0;
                
                if (Util.extrairStr(conta[5]).length() == 0) {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha extra - " + Util.extrairStr(conta[6]));
                }
                else
                    id_conta = Integer.parseInt(Util.extrairStr(conta[5]));
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");
                
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                // Here the bank plan is parsed as an int. A non-numeric or oversized plan throws
                // and stops the method before the sequence is saved.
                id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");
                
                sequencial++;
            }
            
            // Movimentação bancária pagamentos
            sql = "select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8), E.ID_FICHA\n" +
                  "from CONTABIL_PAGAMENTO P\n" +
                  "join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n" +
                  "join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n" +
                  "join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +                  
                  "join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                  "join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +                  
                  "left join CONTABIL_PLANO_CONTA PH on PH.ID_PLANO = '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
                  "where E.TIPO_DESPESA IN ('EMO', 'SEO', 'EOA', 'SOA') AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "and P.ID_EXERCICIO = " + Global.exercicio +
                  " and EXTRACT(MONTH FROM P.DATA) = " + this.mes;
                           
            // The expense account is matched by building '3' plus the first eight characters of
            // the subelement's expense code, so subelement "33903901" looks for plan "333903901"
            // through a left join.
            vcontas = acesso.getVector(sql);          
            
            valor = 0;            
            for (Object[] conta : vcontas) {                
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));
                
                valor = Util.extrairDouble(conta[3]);                
                // Payments not annulled ("N") are made positive with code 12; annulments are
                // negated with code 22.
                if (Util.extrairStr(conta[4]).equals("N")) {
                    pd.print("12"); // tipo de movimentação                    
                    if (valor < 0)
                        valor *= -1;
                } else {
                    pd.print("22"); // tipo de movimentação                    
                    valor *= -1;
                }
                
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                                                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                int id_conta = 0;                
               
                // In the payment sections the bank account is the posting marked 1 and the expense
                // or extra account the one marked 2, the reverse of the revenue sections.
                id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                            
                
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                // The built code "300000000" comes from an expense code of eight zeros and is
                // logged. The zero set here lasts only if PH is also empty; otherwise the next
                // branch replaces it with PH's plan.
                if (Util.extrairStr(conta[6]).equals("300000000"))
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha de despesa - " + Util.extrairStr(conta[7]) + " (" + Util.extrairStr(conta[2]) + ")");
                    id_conta = 0;
                }                    
                if (Util.extrairStr(conta[5]).length() == 0)
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada " + Util.extrairStr(conta[6]) + " para Ficha de despesa - " + Util.extrairStr(conta[7]));
                    id_conta = 0;
                }                    
                else
                    id_conta = Integer.parseInt(Util.extrairStr(conta[5])); 
                              
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                
                
                sequencial++;               
            }
            
            // Movimentação bancária pagamentos de restos
            sql = "select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8), E.ID_EMPENHO, E.ID_EXERCICIO\n" +
                  "from CONTABIL_PAGAMENTO P\n" +
                  "join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n" +
                  "join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n" +
                  "join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +               
                  "join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                  "join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +                  
                  "left join CONTABIL_PLANO_CONTA PH on PH.ID_PLANO = '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
                  "where E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA') AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "and P.ID_EXERCICIO = " + Global.exercicio +
                  " and EXTRACT(MONTH FROM P.DATA) = " + this.mes;                           
                                    
            // Same layout as the budget payment section, for types EMR, SER, ERA and SRA. The
            // error row names the commitment and its exercício instead of the ficha.
            vcontas = acesso.getVector(sql);          
            
            valor = 0;            
            for (Object[] conta : vcontas) {                
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));
                
                valor = Util.extrairDouble(conta[3]);                
                if (Util.extrairStr(conta[4]).equals("N")) {
                    pd.print("12"); // tipo de movimentação                    
                    if (valor < 0)
                        valor *= -1;
                } else {
                    pd.print("22"); // tipo de movimentação                    
                    valor *= -1;
                }
                
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                                                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                int id_conta = 0;                
               
                id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                            
                
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                
                if (Util.extrairStr(conta[6]).equals("300000000"))
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha de despesa - " + Util.extrairStr(conta[7]) + " (" + Util.extrairStr(conta[2]) + ")");
                    id_conta = 0;
                }                    
                if (Util.extrairStr(conta[5]).length() == 0)
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada " + Util.extrairStr(conta[6]) + " para o Empenho de Resto No. - " + Util.extrairStr(conta[7]) + "/" + Util.extrairStr(conta[8]));
                    id_conta = 0;
                }                    
                else
                    id_conta = Integer.parseInt(Util.extrairStr(conta[5])); 
                              
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                
                
                sequencial++;               
            }
            
            // Movimentação bancária pagamentos extra-orçamentários
            sql = "select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, E.ID_EXTRA, E.ID_EMPENHO, E.ID_EXERCICIO\n" +
                  "from CONTABIL_PAGAMENTO P\n" +
                  "join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n" +
                  "join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n" +
                  "join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +               
                  "join CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.TIPO_FICHA = E.TIPO_FICHA\n" +
                  "left join CONTABIL_PLANO_CONTA PH on PH.ID_REGPLANO = FH.ID_REGPLANO\n" +
                  "where E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                  "and P.ID_EXERCICIO = " + Global.exercicio +
                  " and EXTRACT(MONTH FROM P.DATA) = " + this.mes;             

            // Extra payments take the posting marked 2 from the extra ficha's plan through a left
            // join; a missing plan is logged and written as 0.
            vcontas = acesso.getVector(sql);
            
            valor = 0;            
            for (Object[] conta : vcontas) {                
                
                // Diário financeiro
                pd.print("000000");
                pd.print(Util.Texto.strZero(sequencial,8));
                pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""), 8));
                
                valor = Util.extrairDouble(conta[3]);                
                if (Util.extrairStr(conta[4]).equals("N")) {
                    pd.print("12"); // tipo de movimentação                    
                    if (valor < 0)
                        valor *= -1;
                } else {
                    pd.print("22"); // tipo de movimentação                    
                    valor *= -1;
                }
                
                pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));
                pd.println("000000");
                                                
                // Lançamento Contábil
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));
                int id_conta = 0;                
               
                id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
                pl.print(Util.Texto.strZero(id_conta,15));                
                pl.print("1");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                            
                
                pl.print("000000");
                pl.print(Util.Texto.strZero(sequencial,8));                
                
                if (Util.extrairStr(conta[5]).length() == 0)
                {
                    addLogRow("   * Erro >> Conta contabil nao esta cadastrada para o Ficha Extra - " + Util.extrairStr(conta[6]));
                    id_conta = 0;
                }                    
                else
                    id_conta = Integer.parseInt(Util.extrairStr(conta[5])); 
                              
                pl.print(Util.Texto.strZero(id_conta,15));
                pl.print("2");                
                pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));
                pl.println("000000");                
                
                sequencial++;               
            }
            
           
            // Both files are closed before the sequence update, so SEQ_DIARIO advances only after
            // every record has been written.
            pd.close();
            pl.close();
            
            /*Grava no Banco o sequencial do diário*/
            // As with SEQ_BANCO, sequencial already points past the last used number, so it is
            // stored as is.
            String sql_update = "update CONTABIL_PARAMETRO set SEQ_DIARIO = " + sequencial + "\n" +
                                "where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " +
                                Util.quotarStr(Global.Orgao.id);

            acesso.executarSQLDireto(sql_update);
            } finally {
                // On the error path these closes flush whatever was written before the failure,
                // while SEQ_DIARIO keeps its old value.
                pd.close();
                pl.close();
            }
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Writes the órgão's suppliers, except ID_TIPO 3, whose COMP_CADASTRO equals the exercício
     * followed by the two-digit month. For 2008 and month 3 the SQL compares with 200803.
     */
    public void fornecedor() {
        
        String sql = "select CPF_CNPJ, NOME, ID_TIPO from FORNECEDOR where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     " and ID_TIPO <> 3 and COMP_CADASTRO = " + Global.exercicio + Util.formatar("00",this.mes);
        
        Vector<Object[]> vcontas = acesso.getVector(sql);
           
        addLogRow(">> Fornecedores - " + vcontas.size());
        
        try {           
           File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "Fornecedores.txt");
           PrintWriter p = new PrintWriter(file);
           
           for (Object[] lin : vcontas)  {                
                System.out.println(Util.desmascarar("/-.", Util.extrairStr(lin[0])));
                // The document is unmasked once, and that stripped form is both validated and
                // written in the 14-character field.
                String cpf_cnpj = Util.desmascarar("/-.", Util.extrairStr(lin[0]));
                
                boolean out = true;
                // ID_TIPO 2 (pessoa física) is checked as a CPF and 1 as a CNPJ; other types pass.
                // An invalid number is logged but still written.
                if (Util.extrairInteiro(lin[2]) == 2)
                    out = Util.cpfValido(cpf_cnpj);
                else if (Util.extrairInteiro(lin[2]) == 1)
                    out = Util.cgcValido(cpf_cnpj);

                if (!out)
                    addLogRow("   * Erro >> CPF/CNPJ invalido fornecedor - " + Util.extrairStr(lin[1]));
                
                p.print("000000");                               
                p.print(Util.Texto.strZero(cpf_cnpj, 14));                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 80));
                // ID_TIPO is written as a single character.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 1));
                p.println("000000");
            }
       
           p.close();        
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Writes works with TIPO_INVESTE 1 of the órgão and exercício whose start date is in the
     * current month. Each record holds id (8), start date without slashes, asset type, location
     * (150), summary (255), work type (2 digits), TIPO and funding source.
     */
    public void obraCadastro() {
        
        String sql = "select ID_OBRA, DT_INICIO, TIPO_PATRIMONIO, DESC_LOCALIZACAO, DESC_SUCINTA, TIPO_OBRA, TIPO, TIPO_FONTE \n" +
                     "from CONTABIL_OBRA where TIPO_INVESTE = 1 AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and ID_EXERCICIO = " + Global.exercicio +  "\n" +
                     "and EXTRACT(MONTH FROM DT_INICIO) = " + mes + "\n" +
                     "order by 1";
        
        Vector<Object[]> vcontas = acesso.getVector(sql);
           
        addLogRow(">> Cadastro de Obras - " + vcontas.size());
        
        try {           
           File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ObraCadastro.txt");
           PrintWriter p = new PrintWriter(file);
           
           for (Object[] lin : vcontas)  {                
                p.print("000000");
                p.print(Util.Texto.strZero(Util.extrairInteiro(lin[0]), 8));                
                // The raw date object goes straight to parseSqlToBrDate, unlike the exports that
                // first call extrairDate with the database type.
                p.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(lin[1]).replaceAll("/", ""), 8));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]), 1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]), 150));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]), 255));
                p.print(Util.Texto.strZero(Util.extrairInteiro(lin[5]),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]), 1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[7]), 1));
                p.println("000000");
            }
       
           p.close();        
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the situation code of works with no conclusion date that started in the current
     * month; works started in an earlier month are not listed.
     */
    public void obraSituacao() {
        
        String sql = "select ID_OBRA, SITUACAO \n" +
                     "from CONTABIL_OBRA where TIPO_INVESTE = 1 AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and DT_CONCLUSAO IS NULL AND ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and EXTRACT(MONTH FROM DT_INICIO) = " + this.mes + "\n" +
                     "order by 1";
        
        Vector<Object[]> vcontas = acesso.getVector(sql);
           
        addLogRow(">> Situação de Obras - " + vcontas.size());
        
        try {           
           File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ObraSituacao.txt");
           PrintWriter p = new PrintWriter(file);
           
           for (Object[] lin : vcontas)  {                
                p.print("000000");
                p.print(Util.Texto.strZero(Util.extrairInteiro(lin[0]), 8));                                
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]), 1));               
                p.println("000000");
            }
       
           p.close();        
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes, for works with no conclusion date started in the current month, the planned start as
     * month and year followed by the actual start date.
     */
    public void obraInicio() { 
        
        String sql = "select ID_OBRA, DT_PREVISTO, DT_INICIO \n" +
                     "from CONTABIL_OBRA where TIPO_INVESTE = 1 AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and DT_CONCLUSAO IS NULL AND ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and EXTRACT(MONTH FROM DT_INICIO) = " + this.mes + "\n" +
                     "order by 1";
        
        Vector<Object[]> vcontas = acesso.getVector(sql);
           
        addLogRow(">> Inicio das Obras - " + vcontas.size());
        
        try {           
           File file = new File(caminho + "/" + id_tribunal + Util.formatar("00", this.mes) + this.ano + "ObraInicio.txt");
           PrintWriter p = new PrintWriter(file);
           
           for (Object[] lin : vcontas)  {  
               
                // Month and year come from DT_PREVISTO and are written as MMYYYY, so a planned
                // date in March 2008 gives "032008". DT_INICIO follows as a date without slashes.
                int mes_obra = Util.getMes(Util.extrairDate(lin[1], acesso.getSgbd()));
                int ano_obra = Util.getAno(Util.extrairDate(lin[1], acesso.getSgbd()));
               
                p.print("000000");
                p.print(Util.Texto.strZero(Util.extrairInteiro(lin[0]), 8));                                
                p.print(Util.formatar("00", mes_obra) + Util.formatar("0000", ano_obra));
                p.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(lin[2]).replaceAll("/", ""), 8));
                p.println("000000");
            }
       
           p.close();        
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
