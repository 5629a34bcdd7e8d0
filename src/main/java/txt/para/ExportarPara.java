/*
 * Exports one month of accounting data for the organ and exercise held in Global as fixed-width
 * text files in the directory caminho. Each file is named from id_tribunal, the two-digit month,
 * ano and a suffix. Each public export method builds its SQL from mes and Global, reads rows
 * through acesso, logs a count and per-row data problems to the shared JTextArea, and writes one
 * line per row. The methods share no state after construction and can be called in any order;
 * several write their file only when mes is 1. conciliacaoBancaria and diarioFinanceiro continue a
 * counter stored in CONTABIL_PARAMETRO and save the advanced value after writing.
 */
package txt.para;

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
 * Every query reads the organ and exercise from Global when the method runs, not when the instance
 * is built. Changing Global between two calls therefore changes what the next export reads, while
 * mes, ano and id_tribunal stay as given to the constructor.
 */
public class ExportarPara {

    /**
     * Receives every progress line and every data problem found while exporting; the only other
     * output of the export methods is their text files and the counter updates.
     */
    private JTextArea txtLog;
    /**
     * Runs every query and both counter updates; rows come back as Object arrays indexed in
     * select-column order, which is why the export methods read lin[0], lin[1] and so on by
     * position.
     */
    private Acesso acesso;
    /**
     * Output directory. Each file is opened with PrintWriter(File), which creates the file or
     * truncates an existing one, so exporting the same month again replaces the earlier files of
     * the same name.
     */
    private String caminho;
    private XStream xstream;
    /**
     * mes feeds every EXTRACT(MONTH ...) and competence filter and decides the January-only
     * branches, so a value outside 1 to 12 matches no dated rows. ano appears only in the output
     * file names; the queries use Global.exercicio instead.
     */
    private int mes,  ano;
    /**
     * Starts every file name and is also written as a field in the organ-unit file (width 7) and
     * in the identification header (width 10).
     */
    private String id_tribunal = "";

    /**
     * Stores the run parameters for the instance's lifetime; exporting another month or tribunal
     * needs a new instance, since none of these fields is changed afterwards.
     */
    public ExportarPara(JTextArea txtLog, Acesso acesso, String caminho,int mes,int ano, String id_tribunal) {
        this.txtLog = txtLog;
        this.acesso = acesso;
        this.caminho = caminho;
        this.xstream = new XStream();
        this.mes = mes;
        this.ano = ano;
        this.id_tribunal = id_tribunal;
        // Emptying the log here means that the messages of every export called on this instance
        // accumulate below one another until a new instance is created.
        clearLog();
    }

    /**
     * Adciona uma nova linha no textarea
     * @param row
     */
    private void addLogRow(String row){
        Document d = txtLog.getDocument();
        try {
            // Inserting at the document's current length appends the row after the existing text.
            // An offset equal to the length is valid for insertString, and the empty catch only
            // satisfies the checked exception.
            d.insertString(d.getLength(), (row + "\n"), null);
        } catch (BadLocationException ex) {
        }
    }

    /**
     * Limpa o texto da textarea
     */
    private void clearLog() {
        txtLog.setText("");
    }

    /**
     * Verifica a validade dos CPF/CNPJ
     * @param val valor para ser tratado (cpf/cnpj)
     * @param tipo 1 - cpf, 2 - cnpj
     * @return
     */
    private boolean verificarCPFCNPJ(String val, int tipo) {
        // Type 1 checks the unmasked value as a CPF and type 2 as a CNPJ, after removing '.', '-',
        // '/' and backslash. Any other type is accepted without a check. The only caller in this
        // class passes 2.
        if (tipo == 1) { //cpf
            return Util.cpfValido(Util.desmascarar(".-/\\",val));
        } else if (tipo == 2) {//cgc
            return Util.cgcValido(Util.desmascarar(".-/\\",val));
        }
        return true;
    }

    /**
     * Pega o id da conta da universal
     * @param plano
     * @return
     */
    public String getIdConta(String plano) {
        // Eight zeros is the result when no plan account matches; callers compare against this
        // exact string to log a missing account.
        String id_conta = "00000000";
        // The SQL concatenates the digit 4 in front of the given code and looks only at level-6
        // plan accounts. Example: plano 11120000 searches for ID_PLANO 411120000.
        String sql = "SELECT ID_PLANO FROM CONTABIL_PLANO_CONTA WHERE NIVEL = 6 AND ID_PLANO = '4'||"+Util.quotarStr(plano);
        Vector qry = acesso.getVector(sql);
        // If several plan accounts match, only the first row returned is used.
        if (qry.size() > 0){
            Object[] lin = null;
            lin = (Object [])qry.get(0);
            id_conta = Util.extrairStr(lin[0]);
        }
        return id_conta;
    }

    /**
     * Counts the decrees whose ID_DECRETO equals id, with no organ or date filter. A result of 0
     * means the decree is not registered, and atualizacaoOrcamentaria logs that as an error.
     */
    public int getDecreto(String id){
        int quant = 0;
        String sql = "SELECT COUNT(*) FROM CONTABIL_DECRETO WHERE ID_DECRETO = " +Util.quotarStr(id);
        Vector qry = acesso.getVector(sql);
        // A COUNT without GROUP BY always yields one row, so the size check only guards an
        // unexpected empty result.
        if (qry.size() > 0){
            Object[] lin = null;
            lin = (Object [])qry.get(0);
            quant = Util.extrairInteiro(lin[0]);
        }
        return quant;
    }

    /**
     * Checks that the month's type-1 credits net to zero. Positive values are summed as credited
     * and negative values as annulled. Both sums are logged as errors with false returned, or as
     * OK with true returned. Example: credited 1000.00 and annulled -1000.00 give 0 and pass.
     * Credited 1000.00 and annulled -400.00 give 600.00 and fail.
     */
    public boolean ValidarCreditos() {
        try {
            addLogRow(">> Verificando consistência dos créditos adicionais");
            // Filters both by ID_EXERCICIO and by the year of DATA, so a credit of this exercise
            // dated in another year is left out of both sums.
            String sql = "SELECT SUM(VALOR)\n"
                        +"FROM CONTABIL_CREDITO\n"
                        +"WHERE VALOR > 0\n"
                        +"AND ID_EXERCICIO = " + Global.exercicio + "\n"
                        +"AND ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                        +"AND ID_TIPOCRED = 1\n"
                        +"AND EXTRACT(MONTH FROM DATA) = " +mes+ "\n"
                        +"AND EXTRACT(YEAR FROM DATA) = " +Global.exercicio;
            Vector qry = acesso.getVector(sql);
            // A SUM with no GROUP BY returns one row even when nothing matches, so get(0) always
            // has a row to read.
            double vl_creditado = Util.extrairDouble(((Object [])qry.get(0))[0]);
            sql = "SELECT SUM(VALOR)\n"
                        +"FROM CONTABIL_CREDITO\n"
                        +"WHERE VALOR < 0\n"
                        +"AND ID_EXERCICIO = " + Global.exercicio + "\n"
                        +"AND ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                        +"AND ID_TIPOCRED = 1\n"
                        +"AND EXTRACT(MONTH FROM DATA) = " +mes+ "\n"
                        +"AND EXTRACT(YEAR FROM DATA) = " +Global.exercicio;
            qry = acesso.getVector(sql);
            double vl_anulado  = Util.extrairDouble(((Object [])qry.get(0))[0]);
            // vl_anulado is already negative, so adding it cancels the annulled part of the
            // credited total.
            double total = vl_creditado + vl_anulado;
            // The comparison is exact: any nonzero double, however small the remainder, fails the
            // check.
            if ( total != 0){
                addLogRow("   * Erro >> Creditado: " +Util.parseSqlToBrFloat(vl_creditado));
                addLogRow("   * Erro >> Anulado  : " +Util.parseSqlToBrFloat(vl_anulado));
                addLogRow("   * Antes de gerar o SAGRES verifique os créditos adicionais");
                return false;
            }
            addLogRow("   * OK >> Creditado: " +Util.parseSqlToBrFloat(vl_creditado));
            addLogRow("   * OK >> Anulado  : " +Util.parseSqlToBrFloat(vl_anulado));
        } catch (Exception e) {
            // Any failure, including a database error, surfaces as an unchecked exception rather
            // than as a false result, so callers must handle both outcomes.
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Writes one line per parent revenue code with its summed planned value. Each ficha's revenue
     * R is joined to its parent S through ID_PARENTE, and the sum is grouped by the parent's code.
     */
    public void receitaPrevista() {
        String sql;
        // The January query keeps only fichas registered in competence 1 with a positive planned
        // value, grouped and ordered by parent code.
        if (mes == 1)
            sql = "SELECT S.ID_RECEITA, SUM(FH.VL_ORCADA)\n"
                 +"FROM CONTABIL_FICHA_RECEITA FH\n"
                 +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                 +"inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n\n"
                 +"WHERE FH.VL_ORCADA > 0 AND FH.COMP_CADASTRO = " +mes+ " AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"GROUP BY S.ID_RECEITA ORDER BY 1";
        else
            sql = "SELECT S.ID_RECEITA, SUM(FH.VL_ORCADA)\n"
                 +"FROM CONTABIL_FICHA_RECEITA FH\n"
                 +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                 +"inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n\n"
                 +"WHERE FH.ID_EXERCICIO = 0 \n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"GROUP BY S.ID_RECEITA ORDER BY 1";
        Vector qry = acesso.getVector(sql);
        // The logged count is the number of grouped parent codes, not the number of fichas behind
        // them.
        addLogRow(">> Receitas previstas exportadas - "+qry.size());
        PrintWriter p = null;

        try {
            // Example: id_tribunal T, mes 3 and ano 2024 give the file T032024ReceitaPrevista.txt
            // inside caminho. The same pattern, with another suffix, names every file of this
            // class.
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "ReceitaPrevista.txt");
            p = new PrintWriter(file);
            String id_receita;
            double vl_orcada;
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                p.print(Global.exercicio);
                // Codes starting with 9 keep nine characters when they have them. Shorter 9-codes
                // and all other codes keep eight characters and are checked with
                // ClassificacaoReceita for the exercise, with a logged error when invalid.
                // Example: 917100000 keeps all nine without a check, while 11120000 keeps eight
                // and is checked.
                if (Util.extrairStr(lin[0]).substring(0,1).equals("9")){
                    if (Util.extrairStr(lin[0]).length() >= 9){
                        id_receita = Util.extrairStr(lin[0]).substring(0,9);
                    }else{
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " +Util.extrairStr(lin[0]).substring(0,8));
                    }
                }else {
                    // substring(0,8) throws for a code shorter than eight characters, and an empty
                    // code already throws at substring(0,1). Either case ends the file through the
                    // catch below.
                    id_receita = Util.extrairStr(lin[0]).substring(0,8);
                    if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                        addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " +Util.extrairStr(lin[0]).substring(0,8));
                }
                // Eight-character codes go through strZero with width 9 as well, so both branches
                // fill the same field width.
                p.print(Util.Texto.strZero(id_receita,9));
                // Negative sums are written as their absolute value. Example: a summed planned
                // value of -250.00 is written as 250.00.
                if (Util.extrairDouble(lin[1]) >= 0)
                    vl_orcada = Util.extrairDouble(lin[1]);
                else
                    vl_orcada = Util.extrairDouble(lin[1]) * -1;
                // The formatted amount is passed to strZero with width 16, the amount width used
                // across the files of this class.
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(vl_orcada),16));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            // Closing here releases the partly written file before the exception is rethrown as
            // unchecked.
            if (p != null) p.close();
            throw new RuntimeException(e);
        }
    }

    /**
     * Pairs each parent revenue code with its name and with the plan account that getIdConta finds
     * for it. Each valid code gives one line.
     */
    public void relacionamentoReceitaOrcamentaria() {
        String sql;
        // In January, fichas with no competence are included along with those of competence 1;
        // later months only take fichas registered in that month. DISTINCT leaves one row per code
        // and name pair.
        if (mes == 1)
            sql = "SELECT DISTINCT S.ID_RECEITA, S.NOME\n"
                 +"FROM CONTABIL_FICHA_RECEITA FH\n"
                 +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                 +"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n"
                 +"WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO = " +mes+ ") AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1";
        else
            sql = "SELECT DISTINCT S.ID_RECEITA, S.NOME\n"
                 +"FROM CONTABIL_FICHA_RECEITA FH\n"
                 +"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                 +"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n"
                 +"WHERE FH.COMP_CADASTRO = " +mes+ " AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Relacionamento receita orcamentaria exportadas - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "RelacionamentoReceitaOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);
            String id_receita;
            Object[] lin = null;
            String id_conta;

            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // Codes shorter than eight characters are logged and produce no line at all, so
                // the substring calls below never see them.
                if (Util.extrairStr(lin[0]).length() < 8)
                    addLogRow("   * Erro >> Receita classificada errada minimo de 8 caracteres - " + Util.extrairStr(lin[0]));
                else {
                    p.print("000000");//registro
                    if (Util.extrairStr(lin[0]).substring(0,1).equals("9")){
                        if (Util.extrairStr(lin[0]).length() >= 9){
                            id_receita = Util.extrairStr(lin[0]).substring(0,9);
                        }else{
                            id_receita = Util.extrairStr(lin[0]).substring(0,8);
                            if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                                addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " +Util.extrairStr(lin[0]).substring(0,8));
                        }
                    }else {
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " +Util.extrairStr(lin[0]).substring(0,8));
                    }
                    // The code is written twice, before and after the 80-wide name field.
                    p.print(Util.Texto.strZero(id_receita,9));
                    p.print(Util.Texto.alinharEsquerda(lin[1],80));
                    p.print(Util.Texto.strZero(id_receita,9));
                    // id_receita starts with the same character as the raw code, so the same
                    // nine-or-eight rule picks the code that getIdConta receives. Example:
                    // 917100000 looks up 4917100000.
                    if (id_receita.substring(0,1).equals("9")){
                        if (Util.extrairStr(lin[0]).length() >= 9){
                            id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,9));
                        }else{
                            id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,8));
                        }
                    }else
                        id_conta = getIdConta(Util.extrairStr(lin[0]).substring(0,8));
                    // getIdConta gives eight zeros when no account exists: the error is logged and
                    // the zero account keeps the record's width.
                    if (id_conta.equals("00000000"))
                        addLogRow("   * Erro >> Conta contabil nao foi cadastrada - " +Util.extrairStr(lin[0]));
                    // The account found, or the eight zeros, is passed to strZero with width 15.
                    p.print(Util.Texto.strZero(id_conta,15));
                    p.println("000000");
                }
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the plan account of each extra ficha with its TCE revenue code, leaving out plan
     * accounts that start with 21216.
     */
    public void relacionamentoReceitaExtra() {
        String sql;
        // January takes fichas with no competence or a competence up to 1; later months only
        // fichas of that competence. DISTINCT with ORDER BY 1,2 gives one line per account and
        // code pair, so an account with two codes gets two lines.
        if (mes == 1)
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_RTCE\n"
                 +"FROM CONTABIL_FICHA_EXTRA FH\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                 +"WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO <= " +mes+ ") AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1,2";
        else
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_RTCE\n"
                 +"FROM CONTABIL_FICHA_EXTRA FH\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                 +"WHERE FH.COMP_CADASTRO = " +mes+ " AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1,2";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Receitas extras exportadas - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "RelacionamentoReceitaExtra.txt");
            PrintWriter p = new PrintWriter(file);
            int id_conta;
            Object[] lin = null;

            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                // The plan id must parse as an int, which also drops leading zeros before strZero
                // widens it to 15. A non-numeric id, or one above 2147483647, throws
                // NumberFormatException and ends the file.
                id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta,15));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),8));
                p.println("000000");
                // An empty TCE code still produces a line, with the empty value in the 8-wide
                // field, and the error is logged after that line is written.
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> E necessario informar o codigo de relacionamento do TCE - " +Util.extrairStr(lin[0]));
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same layout as relacionamentoReceitaExtra but with the TCE expense code ID_DTCE. No plan
     * prefix is excluded here, and the January query takes fichas of competence 1 or none rather
     * than competence up to 1.
     */
    public void relacionamentoDespesaExtra() {
        String sql;
        if (mes == 1)
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_DTCE\n"
                 +"FROM CONTABIL_FICHA_EXTRA FH\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                 +"WHERE (FH.COMP_CADASTRO IS NULL OR FH.COMP_CADASTRO = " +mes+ ") AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1,2";
        else
            sql = "SELECT DISTINCT P.ID_PLANO, FH.ID_DTCE\n"
                 +"FROM CONTABIL_FICHA_EXTRA FH\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                 +"WHERE FH.COMP_CADASTRO = " +mes+ " AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                 +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id) + "\n"
                 +"ORDER BY 1,2";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Despesas extras exportadas - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "RelacionamentoDespesaExtra.txt");
            PrintWriter p = new PrintWriter(file);
            int id_conta;
            Object[] lin = null;

            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                // Plan ids are parsed as int, with the same NumberFormatException on a non-numeric
                // or too large id, which ends the file.
                id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                p.print(Util.Texto.strZero(id_conta,15));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),8));
                p.println("000000");
                // Missing TCE expense codes are logged per plan account after the line is written.
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> E necessario informar o codigo de relacionamento do TCE - " +Util.extrairStr(lin[0]));
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only January produces this file; in other months no query runs and no file is created.
     */
    public void orcamento() {
        if (mes == 1){
            // EXERCICIO is read for the exercise only, and every row returned yields a line.
            String sql = "SELECT NU_LDO, DT_LDO, NU_LEI, DT_LEI\n"
                        +"FROM EXERCICIO\n"
                        +"WHERE ID_EXERCICIO = " +Global.exercicio+"\n"
                        +"ORDER BY 1,2";
            Vector qry = acesso.getVector(sql);
            addLogRow(">> Orcamento exportado - "+qry.size());

            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Orcamento.txt");
                PrintWriter p = new PrintWriter(file);
                Object[] lin = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    // Each missing field is logged, but the line is still written with that field
                    // empty, so one run can log up to four errors per row.
                    if (Util.extrairStr(lin[0]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o numero da lei LDO em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[1]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar a data da LDO em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[2]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o numero da lei em Cadastro -> Abertura de exercicio");
                    if (Util.extrairStr(lin[3]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar a data da lei de diretrizes em Cadastro -> Abertura de exercicio");
                    // The fields follow the order LDO date, LDO number, law date, law number,
                    // which differs from the select order of columns 0 to 3.
                    p.print("000000");//registro
                    p.print(Global.exercicio);
                    // The date is converted with parseSqlToBrDate and its slashes are removed
                    // before it fills the 8-wide field; a dd/MM/yyyy form ends up as 8 digits.
                    p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/",Util.parseSqlToBrDate(Util.extrairStr(lin[1]))),8));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),8));
                    p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/",Util.parseSqlToBrDate(Util.extrairStr(lin[3]))),8));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),8));
                    p.println("000000");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * January only. The first union part gives the organ itself, typed from TIPO_ORGAO: P gives 1,
     * C 2, A 5, F 6 and anything else 99. The second part gives each unit of type U in the
     * exercise with type 3 and the CNPJ of its organ.
     */
    public void unidadeOrcamentaria() {
        if (mes == 1) {
            String sql =    "SELECT ID_ORGAO, NOME, CNPJ, CASE TIPO_ORGAO WHEN 'P' THEN '1' WHEN 'C' THEN '2' WHEN 'A' THEN '5' WHEN 'F' THEN '6' ELSE '99' END\n"
                        +"FROM CONTABIL_ORGAO\n"
                        +"WHERE ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+
                        "\nUNION"
                        +"\nSELECT U.ID_UNIDADE, U.NOME, O.CNPJ, '3'"
                        +"\nFROM CONTABIL_UNIDADE U"
                        +"\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = U.ID_ORGAO"
                        +"\nWHERE U.TIPO_UNIDADE = 'U' AND U.ID_EXERCICIO = " +Global.exercicio+
                        "\nAND U.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+
                        "\nORDER BY 1";
            Vector qry = acesso.getVector(sql);
            addLogRow(">> Unidades orcamentarias exportadas - "+qry.size());

            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "UnidadeOrcamentaria.txt");
                PrintWriter p = new PrintWriter(file);
                Object[] lin = null;
                // seq numbers the lines from 1 within this file and is not stored anywhere, unlike
                // the counters of conciliacaoBancaria and diarioFinanceiro.
                int seq = 1;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    // Only the CNPJ check applies, since every row carries an organ CNPJ; an
                    // invalid one is logged and the line is still written.
                    if (!verificarCPFCNPJ(Util.extrairStr(lin[2]),2))
                        addLogRow("   * Erro >> CNPJ invalido favor corrigir - " +Util.extrairStr(lin[0]));
                    // These lines start with 050, a seven-digit sequence and a space, and end with
                    // an asterisk instead of the 000000 used by most other files.
                    p.print("050");//registro
                    p.print(Util.formatar("0000000", seq++));
                    p.print(" ");
                    // substring(0,5) throws for an id shorter than five characters, ending the
                    // file. Longer ids are cut to their first five characters.
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).substring(0, 5), 5));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),60));
                    // The type code goes into a 2-wide field, so the largest code, 99, fills it
                    // exactly.
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[3]),2));
                    p.print(Util.Texto.strZero(id_tribunal,7));
                    p.print(" ");
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),14));
                    p.println("*");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * January only. Lists every program of the exercise; there is no organ filter here.
     */
    public void programas() {
        if (mes == 1) {
            String sql = "SELECT DISTINCT ID_PROGRAMA, NOME, OBJETIVO\n"
                        +"FROM CONTABIL_PROGRAMA\n"
                        +"WHERE ID_EXERCICIO = " + Global.exercicio +"\n"
                        +"ORDER BY 1";
            // Programs are read with getMatrizPura rather than getVector, but the rows are read by
            // position as in the other exports.
            Vector qry = acesso.getMatrizPura(sql);
            addLogRow(">> Programas exportadas - "+qry.size());
            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Programas.txt");
                PrintWriter p = new PrintWriter(file);
                Object[] lin = null;
                for (int i = 0; i < qry.size(); i++) {
                    lin = (Object[]) qry.get(i);
                    // Short codes and empty objectives are logged; the line is written either way,
                    // with field widths 4, 70 and 150.
                    if (Util.extrairStr(lin[0]).length() < 4)
                        addLogRow("   * Erro >> Codigo do programa deve conter 4 digitos - " +Util.extrairStr(lin[0]));
                    if (Util.extrairStr(lin[2]).length() == 0)
                        addLogRow("   * Erro >> E necessario informar o objetivo do programa acesso o modulo de programa e clique em inserir objetivo - " +Util.extrairStr(lin[0]));
                    p.print("000000");//registro
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),4));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),70));
                    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),150));
                    p.println("000000");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lists the organ's projects registered in this month's competence of the exercise. A project
     * registered in another month does not appear.
     */
    public void acao() {
        String sql = "SELECT ID_PROJETO, NOME\n"
                    +"FROM CONTABIL_PROJETO\n"
                    +"WHERE ID_EXERCICIO = " + Global.exercicio +"\n"
                    +"AND COMP_CADASTRO = " +mes+ " AND ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+"\n"
                    +"ORDER BY 1";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Acoes exportadas - "+qry.size());
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Acao.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                if (Util.extrairStr(lin[0]).length() < 4)
                    addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " +Util.extrairStr(lin[0]));
                p.print("000000");//registro
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),70));
                // The last field is the first character of the project id. Example: 2001 gives 2.
                // An empty id makes substring throw and ends the file.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).substring(0,1),1));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums planned values by exercise, parent unit, function, subfunction, program, project and
     * the first six characters of the expense code. UO is the parent of the ficha's unit through
     * ID_PARENTE, and FU is the parent of the subfunction SF.
     */
    public void dotacao() {
        String sql;
        // The January query takes the organ's fichas with a nonzero planned value. ORDER BY 2 to 7
        // sorts by the budget structure.
        if (mes == 1)
        sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n"
                    +"PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(FH.VL_ORCADA) \n"
                    +"FROM CONTABIL_FICHA_DESPESA FH\n"
                    +"INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                    +"INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                    +"INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    +"WHERE FH.VL_ORCADA <> 0 AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,"
                    +"\nPJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6)"
                    +"\nORDER BY 2,3,4,5,6,7";
        else
            sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n"
                    +"PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(FH.VL_ORCADA) \n"
                    +"FROM CONTABIL_FICHA_DESPESA FH\n"
                    +"INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                    +"INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                    +"INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    +"WHERE FH.VL_ORCADA <> 0 AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND FH.ID_ORGAO = '000000'\n"
                    +"GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,"
                    +"\nPJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6)"
                    +"\nORDER BY 2,3,4,5,6,7";

        Vector qry = acesso.getMatrizPura(sql);
        addLogRow(">> Dotações exportadas - "+qry.size());
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Dotacao.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                if (Util.extrairStr(lin[0]).length() < 4)
                    addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " +Util.extrairStr(lin[0]));
                // The literal 000000 after the project keeps the same position as in
                // atualizacaoOrcamentaria, before the six-character expense code.
                p.print("000000");//registro
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]),3));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]),4));
                p.print("000000");
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),6));
                // Every nonzero sum is kept, so a negative total is written with its sign, unlike
                // in receitaPrevista where it becomes positive.
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[7])),16));//Valor
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * January only. Writes a single header line: record 000, sequence 1 and a space, the literal
     * BAL200700, id_tribunal at width 10, the exercise and a period code. It continues with the
     * run date, a 1, a space, a 50-wide empty field and an asterisk.
     */
    public void Identificacao() {
        if (mes == 1) {
            addLogRow(">> Identificação das Informações - 1 ");
            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "IdentificacaodasInformacoes.txt");
                PrintWriter p = new PrintWriter(file);
                int seq = 1; //sequecial
                p.print("000");//registro
                p.print(Util.formatar("0000000", seq));
                p.print(" ");
                p.print("BAL200700");
                p.print(Util.Texto.strZero(id_tribunal,10));
                p.print(Global.exercicio);
                if (mes == 1)
                    p.print("401");
                else if (mes == 2)
                    p.print("402");
                else if (mes == 3)
                    p.print("403");
                else if (mes == 4)
                    p.print("404");
                else
                    p.print("999");
                // The date written is today's date from Util.hoje with its slashes removed, not a
                // date taken from the data.
                p.print(Util.hoje().replaceAll("/", ""));
                p.print("1");
                p.print(" ");
                p.print(Util.Texto.alinharEsquerda("",50));
                p.println("*");
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lists bank accounts with bank code, agency, name and plan account, leaving out plan accounts
     * starting with 11113 or 11111. January takes accounts registered up to competence 1; other
     * months only those of that competence.
     */
    public void cadastroContas() {
        String sql;
        if (mes == 1)
            sql = "SELECT DISTINCT C.NUMERO, B.FEBRABAN, C.AGENCIA, C.NOME, P.ID_PLANO\n"
                 +"FROM CONTABIL_CONTA C\n"
                 +"INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                 +"WHERE SUBSTRING(P.ID_PLANO FROM 1 FOR 5) NOT IN ('11113', '11111')\n"
                 +"AND C.COMP_CADASTRO <= " +mes+ " AND C.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                 +"ORDER BY 2,1";
        else
            sql = "SELECT DISTINCT C.NUMERO, B.FEBRABAN, C.AGENCIA, C.NOME, P.ID_PLANO\n"
                 +"FROM CONTABIL_CONTA C\n"
                 +"INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                 +"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                 +"WHERE SUBSTRING(P.ID_PLANO FROM 1 FOR 5) NOT IN ('11113', '11111')\n"
                 +"AND C.COMP_CADASTRO = " +mes+ " AND C.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                 +"ORDER BY 2,1";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Contas bancarias exportadas - "+qry.size());
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "CadastroContas.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // A missing bank code or agency is logged per account; the line is still written.
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar o codigo FEBRABAN - Conta " +Util.extrairStr(lin[0]));
                if (Util.extrairStr(lin[2]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar a agencia - Conta " +Util.extrairStr(lin[0]));
                p.print("000000");//registro
                // The number is trimmed, passed through the 12-wide alignment, stripped of '.',
                // '-' and '/', and trimmed again, so the masked characters are gone before strZero
                // fills width 12.
                String num_conta = Util.desmascarar(".-/",Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]).trim(), 12)).trim();
                p.print(Util.Texto.strZero(num_conta,12));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),3));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),6));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]),60));
                // The plan id must parse as an int; otherwise NumberFormatException ends the file.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[4]));
                p.print(Util.Texto.strZero(id_conta,15));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the month's credits per budget structure and decree. The first union part sums
     * positive values as kind 1 and the second sums negative values, negated, as kind 2. The
     * credit type becomes 10 for fichas of TIPO_FICHA X and is ID_TIPOCRED otherwise. Example:
     * credits of 500.00 and -200.00 on the same structure and decree give a kind-1 row of 500.00
     * and a kind-2 row of 200.00.
     */
    public void atualizacaoOrcamentaria() {
        String sql = "SELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,\n"
                    +"PJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(C.VALOR), C.ID_DECRETO, '1', CASE FH.TIPO_FICHA WHEN 'X' THEN 10 ELSE C.ID_TIPOCRED END, C.CREDITO_ADICIONAL\n"
                    +"FROM CONTABIL_CREDITO C\n"
                    +"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                    +"INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                    +"INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                    +"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    +"WHERE C.VALOR > 0 AND FH.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"AND EXTRACT(MONTH FROM C.DATA) = " +mes+ "\n"
                    +"GROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,"
                    +"\nPJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), C.ID_DECRETO, 11, C.CREDITO_ADICIONAL"

                    +"\nUNION"
                    +"\nSELECT FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,"
                    +"\nPJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), SUM(C.VALOR) * -1, C.ID_DECRETO, '2', CASE FH.TIPO_FICHA WHEN 'X' THEN 10 ELSE C.ID_TIPOCRED END, C.CREDITO_ADICIONAL"
                    +"\nFROM CONTABIL_CREDITO C"
                    +"\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO"
                    +"\nINNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO"
                    +"\nINNER JOIN CONTABIL_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_EXERCICIO = UE.ID_EXERCICIO"
                    +"\nINNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                    +"\nINNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE"
                    +"\nINNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO"
                    +"\nINNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO"
                    +"\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                    +"\nWHERE C.VALOR < 0 AND FH.ID_EXERCICIO = " +Global.exercicio
                    +"\nAND FH.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)
                    +"\nAND EXTRACT(MONTH FROM C.DATA) = " +mes
                    +"\nGROUP BY FH.ID_EXERCICIO, UO.ID_UNIDADE, FU.ID_FUNCAO, SF.ID_FUNCAO, PR.ID_PROGRAMA,"
                    +"\nPJ.ID_PROJETO, SUBSTRING(D.ID_DESPESA FROM 1 FOR 6), C.ID_DECRETO, 11, C.CREDITO_ADICIONAL"
                    +"\nORDER BY 2,3,4,5,6,7";

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Atualizações orcamentarias exportadas - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "AtualizacaoOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                if (Util.extrairStr(lin[0]).length() < 4)
                    addLogRow("   * Erro >> Codigo da acao deve conter 4 digitos - " +Util.extrairStr(lin[0]));
                // Each row runs one more query through getDecreto. A decree that is not found is
                // logged, but the line is still written with that decree number.
                int quant = getDecreto(Util.extrairStr(lin[8]));
                if (quant == 0)
                    addLogRow("   * Erro >> Decreto nao foi localizado -> " +Util.extrairStr(lin[8]));
                p.print("000000");//registro
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]),3));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]),4));
                p.print("000000");
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[8]),8));
                // For kind 1 the code comes from the pair of credit type and CREDITO_ADICIONAL.
                // With adicional 1, types 4, 3, 2, 1 and 5 give 01 to 05. With adicional 2, types
                // 4 and 3 give 06 and 07, type 2 gives 09 and type 1 gives 08. Adicional 3 gives
                // 10 for any type, and type 7 otherwise gives 11. Kind 2 always prints 11.
                // Example: type 1 with adicional 2 prints 08.
                if (Util.extrairStr(lin[9]).equals("1")){
                    if (Util.extrairInteiro(lin[10]) == 4 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00",1));
                    else if (Util.extrairInteiro(lin[10]) == 3 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 2));
                    else if (Util.extrairInteiro(lin[10]) == 2 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 3));
                    else if (Util.extrairInteiro(lin[10]) == 1 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 4));
                    else if (Util.extrairInteiro(lin[10]) == 5 && Util.extrairInteiro(lin[11]) == 1)
                        p.print(Util.formatar("00", 5));
                    else if (Util.extrairInteiro(lin[10]) == 4 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00",6));
                    else if (Util.extrairInteiro(lin[10]) == 3 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00",7));
                    else if (Util.extrairInteiro(lin[10]) == 2 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 9));
                    else if (Util.extrairInteiro(lin[10]) == 1 && Util.extrairInteiro(lin[11]) == 2)
                        p.print(Util.formatar("00", 8));
                    else if (Util.extrairInteiro(lin[11]) == 3)
                        p.print(Util.formatar("00", 10));
                    else if (Util.extrairInteiro(lin[10]) == 7)
                        p.print(Util.formatar("00", 11));
                } else
                    p.print("11");
                // The six-character expense code comes after the decree and the type code, then
                // the signed amount at width 16.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),6));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[7])),16));//Valor
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the organ's decrees dated in this month of the exercise, decree number first and law
     * number second, each at width 8.
     */
    public void decretos() {
        String sql = "SELECT ID_LEI, ID_DECRETO\n"
                    +"FROM CONTABIL_DECRETO\n"
                    +"WHERE EXTRACT(MONTH FROM DATA) = " +mes+ " AND EXTRACT(YEAR FROM DATA) = " +Global.exercicio+ "\n"
                    +"AND ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"ORDER BY 2";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Decretos - "+qry.size());
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Decretos.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // A missing law or decree number is logged without saying which decree; the line
                // is still written.
                if (Util.extrairStr(lin[0]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar número do lei");
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> É necessario informar número da decreto");
                p.print("000000");//registro
                p.print(Global.exercicio);
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),8));//decreto
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),8));//lei
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the month's commitments of type EMO with their ficha structure, subelement, modality,
     * bidding number, type, date, value, history, supplier CPF or CNPJ, goal and work.
     */
    public void empenhos() {
        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, FU.ID_FUNCAO||SU.ID_FUNCAO, FH.ID_PROGRAMA, FH.ID_PROJETO, SE.ID_DESPESA,\n"
                    +"E.ID_MODALIDADE, E.ID_LICITACAO, E.ID_EMPENHO, E.TIPO_EMPENHO, E.DATA, E.VALOR, E.HISTORICO, F.CPF_CNPJ, E.ID_META, E.ID_OBRA\n"
                    +"FROM CONTABIL_EMPENHO E\n"
                    +"JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    +"JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    +"JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    +"JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE\n"
                    +"JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    +"JOIN CONTABIL_FUNCAO SU ON SU.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                    +"JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SU.ID_PARENTE\n"
                    +"WHERE TIPO_DESPESA = 'EMO' AND EXTRACT(MONTH FROM E.DATA) = " +mes+ " AND E.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND E.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"ORDER BY E.ID_EMPENHO";
                    System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Empenhos - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Empenhos.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            String tipo_empenho;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // Each check below only logs; the line is written whatever the checks find.
                if (Util.extrairStr(lin[1]).length() == 0)
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " +Util.extrairStr(lin[0]));
                if (Util.extrairStr(lin[2]).length() == 0)
                    addLogRow("   * Erro >> O codigo do programa deve ter 5 digitos - Ficha " +Util.extrairStr(lin[0]));
                // A bidding number is only required when the modality is not 9.
                if (Util.extrairStr(lin[7]).length() == 0 && Util.extrairInteiro(lin[6]) != 9)
                    addLogRow("   * Erro >> O codigo da licitacao deve ter 8 digitos - Empenho " +Util.extrairStr(lin[8]));
                if (Util.extrairStr(lin[14]).length() == 0)
                    addLogRow("   * Erro >> É obrigatorio selecionar meta para o empenho - " +Util.extrairStr(lin[8]));
                // A work number is required when the goal is 4; an empty goal is logged separately
                // just above.
                if (Util.extrairStr(lin[15]).length() == 0 && Util.extrairInteiro(lin[14]) == 4)
                    addLogRow("   * Erro >> E obrigatorio ter um numero de obra para este empenho - " +Util.extrairStr(lin[8]));
                // Histories shorter than 100 characters are logged but still written.
                if (Util.extrairStr(lin[12]).length() < 100)
                    addLogRow("   * Erro >> Historico do empenho precisar ter no minimo 100 caracteres - " +Util.extrairStr(lin[8]));
                p.print("000000");//registro
                p.print(Global.exercicio);
                // The unit id must have at least five characters, or substring throws and ends the
                // file.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]).substring(0, 5),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),5));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[3]),4));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[4]),4));
                p.print("000000");
                // The subelement code is split into fields of 1, 1, 2, 2 and 2 characters taken
                // from its first eight. Example: 33903900 gives 3, 3, 90, 39 and 00. A code
                // shorter than eight characters throws here.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(0, 1),1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(1, 2),1));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(2, 4),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(4, 6),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).substring(6, 8),2));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),1));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[7]),9));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[8]),7));
                // O maps to 1, E to 2 and G to 3; any other value keeps the default 1.
                tipo_empenho = "1"; //ordinario
                if (Util.extrairStr(lin[9]).equals("O"))
                    tipo_empenho = "1";
                else if (Util.extrairStr(lin[9]).equals("E"))
                    tipo_empenho = "2";
                else if (Util.extrairStr(lin[9]).equals("G"))
                    tipo_empenho = "3";
                p.print(Util.Texto.alinharEsquerda(tipo_empenho,1));
                // The commitment date is read with the database type from acesso.getSgbd,
                // converted to the Brazilian form and stripped of slashes.
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[10],acesso.getSgbd())).replaceAll("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[11])), 16));
                // Line breaks inside the history become spaces, so each record stays on one
                // physical line; the field is 510 wide.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[12]).replaceAll("\n|\r", " "), 510));//historico
                // The CPF or CNPJ is stripped of '/', '.' and '-' and trimmed, and strZero then
                // gives it width 14, which holds a 14-digit CNPJ or an 11-digit CPF.
                String cpf_cnpj = Util.Texto.alinharEsquerda(Util.desmascarar( "/.-", Util.extrairStr(lin[13])), 14).trim();
                p.print(Util.Texto.strZero(cpf_cnpj, 14));
                System.out.println(Util.Texto.strZero(cpf_cnpj, 14));
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[14]), 1));//Meta
                // A work id that extrairInteiro reads as 0 writes eight zeros instead of the id.
                if (Util.extrairInteiro(lin[15]) != 0)
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[15]), 8));//Obra
                else
                    p.print("00000000");//Obra
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the month's commitment annulments of type EOA, with their value negated in SQL, so a
     * stored -300.00 is written as 300.00. Each line is marked as a partial or total annulment.
     */
    public void estorno() {
        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, \n"
                    +"E.ID_EMPENHO, E.ID_REGEMPENHO, E.DATA, E.VALOR * -1, E.HISTORICO\n"
                    +"FROM CONTABIL_EMPENHO E\n"
                    +"JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    +"WHERE TIPO_DESPESA = 'EOA' AND EXTRACT(MONTH FROM E.DATA) = " +mes+ "\n"
                    +"AND E.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND E.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"ORDER BY E.ID_EMPENHO";

        Vector qry = acesso.getMatrizPura(sql);
        addLogRow(">> Estornos - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Estorno.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                p.print(Global.exercicio);
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[3]),7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4],acesso.getSgbd())).replaceAll("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[5])),16));
                // Line breaks in the history become spaces; the field is 120 wide here, not 510 as
                // in empenhos.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]).replaceAll("\n|\r", " "),120));
                // Funcao.getSaldoLiquidadoBruto is called per row with the commitment number and
                // type EMO. A value below its result writes N, otherwise S. Example: 300.00
                // against 500.00 gives N, and 500.00 against 500.00 gives S.
                double vl_liquidado = Funcao.getSaldoLiquidadoBruto(acesso, Util.extrairInteiro(lin[2]), 0, "EMO", Global.Orgao.id, Global.exercicio);
                if ( Util.extrairDouble(lin[5]) < vl_liquidado)
                    p.print("N");//parcial
                else
                    p.print("S");//total
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one line per commitment of type EMO dated in this month, with its unit, number, date
     * and value.
     */
    public void liquidacao() {
        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, E.ID_EMPENHO, E.DATA, E.VALOR\n"
                    +"FROM CONTABIL_EMPENHO E\n"
                    +"JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    +"WHERE TIPO_DESPESA IN ('EMO') \n"
                    +"AND EXTRACT(MONTH FROM E.DATA) = " +mes+ "\n"
                    +"AND E.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND E.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"ORDER BY E.ID_EMPENHO";
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Liquidação - "+qry.size());
        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Liquidacao.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                p.print(Global.exercicio);
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[3],acesso.getSgbd())).replace("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[4])),16));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the month's non-annulled payments on commitments of types EMO, SEO, EOA and SOA,
     * ordered by payment date, with the bank account, document and origin.
     */
    public void pagamentos() {
        String sql =    "SELECT FH.ID_FICHA, FH.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO, P.DATA, C.NUMERO, P.DOCUMENTO, P.ID_ORIGEM, P.VALOR\n"
                    +"FROM CONTABIL_PAGAMENTO P\n"
                    +"JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    +"JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    +"JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO\n"
                    +"WHERE P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO', 'EOA', 'SOA') \n"
                    +"AND EXTRACT(MONTH FROM P.DATA) = " +mes+ " AND E.ID_EXERCICIO = " +Global.exercicio+ "\n"
                    +"AND E.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"
                    +"ORDER BY P.DATA";
        System.out.println(sql);

        Vector qry = acesso.getVector(sql);
        addLogRow(">> Pagamentos - "+qry.size());
     try {
        File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Pagamentos.txt");
        PrintWriter p = new PrintWriter(file);
        Object[] lin = null;
        for (int i = 0; i < qry.size(); i++) {

            lin = (Object[]) qry.get(i);
            p.print("000000");//registro
            p.print(Global.exercicio);
            p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),5));
            p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7));
            // A missing or zero payment number is written as 1. Example: 0 gives 0000001 in the
            // 7-wide field.
            int numero = Util.extrairInteiro(lin[3]) != 0 ? Util.extrairInteiro(lin[3]) : 1;
            p.print(Util.Texto.strZero(numero,7));
            p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4],acesso.getSgbd())).replace("/", ""));
            p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[8])),16));
            // The account number gets the same trim, alignment, unmasking and trim as in
            // cadastroContas before strZero gives width 12.
            String num_conta = Util.desmascarar( ".-/", Util.Texto.alinharEsquerda(Util.extrairStr(lin[5]).trim(), 12)).trim();
            p.print(Util.Texto.strZero(num_conta,12));
            p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),6));
            // Thirty-two unused characters keep the origin code at its fixed position in the line.
            p.print(Util.Texto.alinharEsquerda(" "/*campo nao usado*/,32));
            // The origin is read as int and written with width 2.
            p.print(Util.Texto.strZero(Integer.valueOf(Util.extrairInteiro(lin[7])), 2));
            p.println("000000");
        }
        p.close();
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
    }

    /**
     * Sums the retentions of each commitment paid in this month, grouped by folded TCE expense
     * code, unit, commitment and number. The CASE folds 20000019, 20000012, 20000011 and 20000018
     * into 20000017, and 20000020, 20000021 and 20000022 into 20000014.
     */
    public void retencao() {
        // The payment join uses FIRST 1 to take one non-annulled payment of the same commitment in
        // the month. A commitment with several payments that month still joins once, so its
        // retentions are not counted once per payment.
        String sql =    "SELECT case FE.ID_DTCE when '20000019' then '20000017' when '20000012' then '20000017'\n"+
                        "when '20000011' then '20000017' when '20000018' then '20000017'\n"+
                        "when '20000020' then '20000014' when '20000021' then '20000014' when '20000022' then '20000014' else FE.ID_DTCE end,\n\n"+
                        "FD.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO, SUM(R.VALOR)\n"+
                        "FROM CONTABIL_RETENCAO R\n"+
                        "JOIN CONTABIL_PAGAMENTO PG ON PG.ID_PAGTO = (select first 1 P2.ID_PAGTO from CONTABIL_PAGAMENTO P2\n"+
                        "where P2.ANULACAO = 'N' and P2.ID_REGEMPENHO = R.ID_REGEMPENHO and EXTRACT(MONTH FROM P2.DATA) = " +mes+ "\n"+
                        "and P2.ID_EXERCICIO = " +Global.exercicio+ " and P2.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ ")\n"+
                        "JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"+
                        "JOIN CONTABIL_FICHA_DESPESA FD ON FD.id_ficha = E.ID_FICHA AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO\n"+
                        "JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.ID_ORGAO = R.ID_ORGAO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"+
                        "JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = FE.ID_REGPLANO\n"+
                        "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'EME', 'SEE') \n"+
                        "AND PG.ANULACAO = 'N' AND EXTRACT(MONTH FROM PG.DATA) = " +mes+ "\n"+
                        "AND PG.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                        "AND PG.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n"+
                        "GROUP BY 1, FD.ID_UNIDADE, E.ID_EMPENHO, E.NUMERO\n"+
                        "ORDER BY E.ID_EMPENHO";
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Retenção - "+qry.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Retencao.txt");
            PrintWriter p = new PrintWriter(file);
            Object[] lin = null;
            String id_plano;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                p.print("000000");//registro
                p.print(Global.exercicio);
                // The unit id is cut to its first five characters, and substring throws if it is
                // shorter.
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]).substring(0, 5),5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7));
                // A zero number is written as 1 at width 7, as in pagamentos.
                p.print((Util.extrairInteiro(lin[3]) == 0) ? Util.Texto.strZero("1",7) : Util.Texto.strZero(Util.extrairStr(lin[3]),7));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(lin[4])),16));
                id_plano = Util.extrairStr(lin[0]);
                // The retention code ends the line in place of the trailing 000000: 20000015 gives
                // 1000000, 20000016 2000000, 20000013 3000000, 20000014 4000000, and anything else
                // 5000000. Example: 20000021 was folded to 20000014 in SQL and gets 4000000, while
                // 20000019 was folded to 20000017 and gets 5000000.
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
     * Sums the month's revenue entries per parent revenue code in three kinds: 1 for positive REO
     * entries, 2 for ROA entries negated, and 3 for negative REO entries negated. Example: REO
     * entries of 100.00 and -30.00 and an ROA of -20.00 on one code give kind 1 at 100.00, kind 2
     * at 20.00 and kind 3 at 30.00.
     */
    public void receitaOrcamentaria() {
        String sql =    "select substring(S.ID_RECEITA from 1 for 9), 1, sum(LR.VALOR)\n"+
                        "from CONTABIL_LANCTO_RECEITA LR\n"+
                        "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n"+
                        "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n"+
                        "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n"+
                        "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n"+
                        "where LR.TIPO = 'REO' and LR.ID_EXERCICIO = " +Global.exercicio+ " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                        "and LR.VALOR > 0 and extract(month from LR.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "union\n"+
                        "select substring(S.ID_RECEITA from 1 for 9), 2, sum(LR.VALOR * -1)\n"+
                        "from CONTABIL_LANCTO_RECEITA LR\n"+
                        "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n"+
                        "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n"+
                        "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n"+
                        "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n"+
                        "where LR.TIPO = 'ROA' and LR.ID_EXERCICIO = " +Global.exercicio+ " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and extract(month from LR.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "union\n"+
                        "select substring(S.ID_RECEITA from 1 for 9), 3, sum(LR.VALOR * -1)\n"+
                        "from CONTABIL_LANCTO_RECEITA LR\n"+
                        "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and\n"+
                        "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO\n"+
                        "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n"+
                        "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = R.ID_PARENTE\n"+
                        "where LR.TIPO = 'REO' and LR.ID_EXERCICIO = " +Global.exercicio+ " and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                        "and LR.VALOR < 0 and extract(month from LR.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "order by 1, 2";

        Vector<Object[]> v = acesso.getVector(sql);
        System.out.println(sql);
        addLogRow(">> Receita orcamentaria - "+v.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "ReceitaOrcamentaria.txt");
            PrintWriter p = new PrintWriter(file);
            for (Object [] lin : v){
                String id_receita;
                p.print("000000");//registro
                // The same nine-or-eight rule and validation as in receitaPrevista apply; the SQL
                // has already cut the code to nine characters, so a longer code never reaches
                // here.
                if (Util.extrairStr(lin[0]).substring(0,1).equals("9")){
                    if (Util.extrairStr(lin[0]).length() >= 9){
                        id_receita = Util.extrairStr(lin[0]).substring(0,9);
                    }else{
                        id_receita = Util.extrairStr(lin[0]).substring(0,8);
                        if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                            addLogRow("   * Erro >> É obrigatório ter 9 digitos para o redutor - " +Util.extrairStr(lin[0]).substring(0,8));
                    }
                }else {
                    id_receita = Util.extrairStr(lin[0]).substring(0,8);
                    if (!ClassificacaoReceita.isReceitaValida(Util.extrairStr(lin[0]).substring(0,8), Global.exercicio, null))
                        addLogRow("   * Erro >> Codigo da receita nao e valido no SAGRES - " +Util.extrairStr(lin[0]).substring(0,8));
                }
                p.print(Util.Texto.strZero(id_receita,9));
                // The kind, 1, 2 or 3, fills a single-character field.
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]),16));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one line per plan account and kind with the month's summed extra revenue. A plan can
     * get two kind-2 lines, one from each of the two union parts that produce kind 2.
     */
    public void receitaExtra() {
        // Kind 1 sums positive REE entries. Kind 2 covers both REA entries and negative REE
        // entries, each negated; UNION ALL keeps both when they are identical. Plan accounts
        // starting with 21216 are excluded, as in relacionamentoReceitaExtra.
        String sql = "select substring(P.ID_PLANO from 1 for 14), 1, sum(LR.VALOR)\n"+
                     "from CONTABIL_LANCTO_RECEITA LR\n"+
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n"+
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n"+
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n"+
                     "where LR.TIPO = 'REE' and LR.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                     "and LR.VALOR > 0\n"+
                     "and extract(month from LR.DATA) = " +mes+ "\n"+
                     "group by 1\n"+
                     "union\n"+
                     "select substring(P.ID_PLANO from 1 for 14), 2, sum(LR.VALOR * -1)\n"+
                     "from CONTABIL_LANCTO_RECEITA LR\n"+
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n"+
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n"+
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n"+
                     "where LR.TIPO = 'REA' and LR.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                     "\nand extract(month from LR.DATA) = " +mes+ "\ngroup by 1\n"+
                     "union all\n"+
                     "select substring(P.ID_PLANO from 1 for 14), 2, sum(LR.VALOR * -1)\n"+
                     "from CONTABIL_LANCTO_RECEITA LR\n"+
                     "inner join CONTABIL_FICHA_EXTRA FR on FR.ID_EXTRA = LR.ID_EXTRA and\n"+
                     "FR.ID_ORGAO = LR.ID_ORGAO and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.TIPO_FICHA = LR.TIPO_FICHA\n"+
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FR.ID_REGPLANO\n"+
                     "where LR.TIPO = 'REE' and LR.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                     "and SUBSTRING(P.ID_PLANO FROM 1 FOR 5) <> '21216' and LR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                     "and LR.VALOR < 0\n"+
                     "and extract(month from LR.DATA) = " +mes+ "\n"+
                     "group by 1\n"+
                     "order by 1, 2";
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Receita extra - "+v.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "ReceitaExtra.txt");
            PrintWriter p = new PrintWriter(file);
            for (Object [] lin : v){
                p.print("000000");//registro
                // The plan id, up to 14 characters, must parse as int, so only ids up to
                // 2147483647 go through. A larger id throws, which ends the file and the export.
                int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                // The parsed id is written at width 15 and the kind at width 1, followed by the
                // amount at width 16, the same layout as despesaExtra.
                p.print(Util.Texto.strZero(id_conta,15));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),1));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]),16));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums the month's payments on extra commitments per plan account. Kind 1 covers non-annulled
     * EME and SEE payments, kind 2 annulled ones negated, and the third part adds kind 1 for
     * non-annulled EMR and SER payments of this exercise. A plan with payments in both kind-1
     * parts gets two kind-1 lines, one per part.
     */
    public void despesaExtra() {
        String sql =    "select substring(P.ID_PLANO from 1 for 14), 1, sum(PG.VALOR)\n"+
                        "from CONTABIL_PAGAMENTO PG\n"+
                        "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n"+
                        "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.TIPO_FICHA = E.TIPO_FICHA\n"+
                        "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"+
                        "where E.TIPO_DESPESA IN ('EME', 'SEE') and PG.ANULACAO = 'N' and E.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                        "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and extract(month from PG.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "union\n"+
                        "select substring(P.ID_PLANO from 1 for 14), 2, sum(PG.VALOR * -1)\n"+
                        "from CONTABIL_PAGAMENTO PG\n"+
                        "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n"+
                        "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.TIPO_FICHA = E.TIPO_FICHA\n"+
                        "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"+
                        "where E.TIPO_DESPESA IN ('EME', 'SEE') and PG.ANULACAO = 'S' and E.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                        "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\nand extract(month from PG.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "union\n"+
                        "select substring(P.ID_PLANO from 1 for 14), 1, sum(PG.VALOR)\n"+
                        "from CONTABIL_PAGAMENTO PG\n"+
                        "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = PG.ID_REGEMPENHO\n"+
                        "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = E.ID_EXTRA and FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = " +Global.exercicio+ " AND FE.TIPO_FICHA = E.TIPO_FICHA\n"+
                        "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"+
                        "where E.TIPO_DESPESA IN ('EMR', 'SER') and PG.ANULACAO = 'N' and PG.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                        "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\nand extract(month from PG.DATA) = " +mes+ "\n"+
                        "group by 1\n"+
                        "order by 1, 2";
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Despesa extra - "+v.size());

            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "DespesaExtra.txt");
                PrintWriter p = new PrintWriter(file);
                for (Object [] lin : v){
                    p.print("000000");//registro
                    // The plan id must parse as an int; a non-numeric or too large id throws and
                    // ends the file.
                    int id_conta = Integer.parseInt(Util.extrairStr(lin[0]));
                    p.print(Util.Texto.strZero(id_conta,15));
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),1));
                    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]),16));
                    p.println("000000");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Returns the organ's payments in the exercise summed for commitment types EMR, SER, ERA and
     * SRA in the given month. The parameter shadows the field mes, so the month is the caller's,
     * not the instance's.
     */
    public double getPagtoResto(int mes){
        String sql =    "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE P.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " AND P.ID_EXERCICIO = " +Global.exercicio+ 
                        " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')"+
                        " AND EXTRACT(MONTH FROM P.DATA) = " +mes;
        Vector qry = acesso.getVector(sql);
        Object [] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums the month's bank transfers received by this organ per sending organ's tribunal id and
     * type, with types 1 and 2 written as 1. The WHERE keeps only types 2, 3, 4, 7 and 8, so 2 is
     * the type actually folded. Example: a type-2 transfer of 1000.00 and a type-3 one of 500.00
     * from the same organ give one line of type 1 and one of type 3.
     */
    public void transfRecebida() {
       String sql = "select O.ID_TRIBUNAL, case TB.ID_TIPO when 2 then 1 when 1 then 1 else TB.ID_TIPO end, sum(TB.VALOR)\n"+
                    "from CONTABIL_TRANSF_BANCARIA TB\n\n"+
                    "inner join CONTABIL_ORGAO O on O.ID_ORGAO = TB.ID_ORIGEM\n"+
                    "where TB.ID_DESTINO = " +Util.quotarStr(Global.Orgao.id)+ " and TB.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                    "and extract(month from TB.DATA) = " +mes+ " and TB.ID_TIPO in (2, 3, 4, 7, 8)\n"+
                    "group by 1, 2\n"+
                    "order by 1, 2";
       System.out.println(sql);
            Vector<Object[]> v = acesso.getVector(sql);
            addLogRow(">> Transferencia recebida - "+v.size());

            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "TransfRecebida.txt");
                PrintWriter p = new PrintWriter(file);
                for (Object [] lin : v){
                    p.print("000000");//registro
                    // The tribunal id of the other organ takes width 6, the type width 1 and the
                    // sum width 16.
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),6));
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),1));
                    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]),16));
                    p.println("000000");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Mirrors transfRecebida for transfers sent by this organ, grouped by the receiving organ's
     * tribunal id. It is ordered by that id only, so the order of types within one id is left to
     * the database.
     */
    public void transfConcedida() {
        String sql = "select O.ID_TRIBUNAL, case TB.ID_TIPO when 2 then 1 when 1 then 1 else TB.ID_TIPO end, sum(TB.VALOR)\n"+
                    "from CONTABIL_TRANSF_BANCARIA TB\n\n"+
                    "inner join CONTABIL_ORGAO O on O.ID_ORGAO = TB.ID_DESTINO\n"+
                    "where TB.ID_ORIGEM = " +Util.quotarStr(Global.Orgao.id)+ " and TB.ID_EXERCICIO = " +Global.exercicio+ "\n" +
                    "and extract(month from TB.DATA) = " +mes+ " and TB.ID_TIPO in (2, 3, 4, 7, 8)\n"+
                    "group by 1, 2\n"+
                    "order by 1";
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Transferencia concedida - "+v.size());

            try {
                File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "TransfConcedida.txt");
                PrintWriter p = new PrintWriter(file);
                for (Object [] lin : v){
                    p.print("000000");//registro
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),6));
                    p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),1));
                    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[2]),16));
                    p.println("000000");
                }
                p.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Lists the month's variations with ficha 8 or 50 on commitments of type EMR, with the value
     * negated and the parent unit cut to five characters. The last column is S when the
     * commitment's liquidations sum to nonzero, and N otherwise. A commitment with no liquidation
     * gets N, because its NULL sum fails the <> 0 test and falls to ELSE.
     */
    public void cancelamentoRestos() {
        String sql = "select V.ANO, substring(UO.ID_UNIDADE from 1 for 5), V.ID_EMPENHO, V.ID_VARIACAO, V.DATA, V.VALOR * -1,\n"+
                     "V.HISTORICO, case when (select sum(L.VALOR) from CONTABIL_LIQUIDACAO L\n"+
                     "where L.ID_REGEMPENHO = E.ID_REGEMPENHO) <> 0 then 'S' else 'N' end\n"+
                     "from CONTABIL_VARIACAO V\n"+
                     "inner join CONTABIL_EMPENHO E on E.ID_EMPENHO = V.ID_EMPENHO and\n"+
                     "E.ID_EXERCICIO = V.ANO and E.ID_ORGAO = V.ID_ORGAO and E.TIPO_DESPESA = 'EMR'\n"+
                     "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA\n"+
                     "and FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO\n"+
                     "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n"+
                     "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n"+
                     "UO.ID_EXERCICIO = FD.ID_EXERCICIO\n"+
                     "where V.ID_FICHA IN (8,50) and V.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and V.ID_EXERCICIO = " +Global.exercicio+
                     " and extract(month from V.DATA) = " +mes;
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Cancelamento de Restos - "+v.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "CancelamentoRestos.txt");
            PrintWriter p = new PrintWriter(file);
            for (Object [] lin : v){
                p.print("000000");//registro
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),4)); //Exercício
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),5)); //Unidade Orçamentária
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7)); //Nota de Empenho
                p.print(Util.Texto.strZero(Util.extrairStr(lin[3]),7)); //Número da Anulação
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4],acesso.getSgbd())).replace("/", "")); // Data
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[5]),16)); //Valor
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]),120)); //Histórico
                p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[7]),1)); //Cancelamento Total
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the month's non-annulled payments of this exercise on commitments of types EMR and
     * SER. Each line carries the commitment's own exercise and its parent unit cut to five
     * characters.
     */
    public void pagamentosRestos() {
        String sql = "select E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5) as UO, E.ID_EMPENHO,\n"+
                     "E.NUMERO, P.DATA, P.VALOR, C.NUMERO, P.DOCUMENTO, P.ID_ORIGEM FROM\n"+
                     "CONTABIL_PAGAMENTO P\n"+
                     "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
                     "inner join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n"+
                     "inner join CONTABIL_FICHA_DESPESA F on F.ID_FICHA = E.ID_FICHA and\n"+
                     "F.ID_EXERCICIO = E.ID_EXERCICIO and F.ID_ORGAO = E.ID_ORGAO\n"+
                     "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = F.ID_UNIDADE and\n"+
                     "UE.ID_EXERCICIO = F.ID_EXERCICIO\n"+
                     "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n"+
                     "UO.ID_EXERCICIO = F.ID_EXERCICIO\n"+
                     "where P.ANULACAO = 'N' and P.ID_EXERCICIO = " +Global.exercicio+ "\n"+
                     "and P.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and\n"+
                     "extract(month from P.DATA) = " +mes+" and E.TIPO_DESPESA in ('EMR', 'SER')";
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Pagamento de Restos a Pagar - "+v.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "PagamentosRestos.txt");
            PrintWriter p = new PrintWriter(file);
            for (Object [] lin : v){
                p.print("000000");//registro
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),4));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),5));
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7));
                System.out.println(Util.extrairStr(lin[3]));
                // A zero or missing payment number is written as 1, as in pagamentos.
                int numero = Util.extrairInteiro(lin[3]) != 0 ? Util.extrairInteiro(lin[3]) : 1;
                p.print(Util.Texto.strZero(numero,7));
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[4],acesso.getSgbd())).replace("/", ""));
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[5]),16));
                String num_conta = Util.desmascarar( ".-/", Util.Texto.alinharEsquerda(Util.extrairStr(lin[6]).trim(), 12)).trim();
                p.print(Util.Texto.strZero(num_conta,12));
                // The document is passed to the 6-wide field as the raw column value.
                p.print(Util.Texto.alinharEsquerda(lin[7],6)); //documento
                // Four empty fields of widths 11, 3, 6 and 12 keep the origin code at its fixed
                // position.
                p.print(Util.Texto.alinharEsquerda("",11));//conta contabil
                p.print(Util.Texto.alinharEsquerda("",3));//tipo
                p.print(Util.Texto.alinharEsquerda("",6));//receita
                p.print(Util.Texto.alinharEsquerda("",12));//CC
                // The origin is passed to strZero as the raw column value with width 2.
                p.print(Util.Texto.strZero(lin[8],2));
                p.println("000000");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums retentions per commitment from earlier exercises of types EMR and SER, grouped with the
     * same TCE code folding as retencao. The payment join picks one non-annulled payment of the
     * commitment with no date filter. The WHERE then requires that payment to fall in this month
     * and year, so a commitment's retentions appear only in the month of the picked payment.
     */
    public void retencaoRestos() {
        String sql = "select E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5) as UO, E.ID_EMPENHO,\n"+
                    "E.NUMERO, SUM(R.VALOR), case FE.ID_DTCE when '20000019' then '20000017' when '20000012' then '20000017'\n"+
                    "when '20000011' then '20000017' when '20000018' then '20000017'\n"+
                    "when '20000020' then '20000014' when '20000021' then '20000014' when '20000022' then '20000014' else FE.ID_DTCE end\n"+
                    "from CONTABIL_RETENCAO R\n"+
                    "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"+
                    "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = R.ID_EXTRA and\n"+
                    "FE.ID_ORGAO = R.ID_ORGAO and FE.ID_EXERCICIO = R.ID_EXERCICIO\n"+
                    "and FE.TIPO_FICHA = R.TIPO_FICHA\n"+
                    "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA and\n"+
                    "FD.ID_EXERCICIO = E.ID_EXERCICIO and FD.ID_ORGAO = E.ID_ORGAO\n"+
                    "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"+
                    "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and\n"+
                    "UE.ID_EXERCICIO = FD.ID_EXERCICIO\n"+
                    "inner join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and\n"+
                    "UE.ID_EXERCICIO = UO.ID_EXERCICIO\n"+
                    "inner join CONTABIL_PAGAMENTO PG on PG.ID_PAGTO =\n"+
                    "(select first 1 P2.ID_PAGTO from CONTABIL_PAGAMENTO P2\n"+
                    "where P2.ANULACAO = 'N' and P2.ID_REGEMPENHO = E.ID_REGEMPENHO)\n"+
                    "where E.TIPO_DESPESA in ('EMR', 'SER') and extract(year from PG.DATA) = " +Global.exercicio+ "\n"+
                    "and extract(month from PG.DATA) = " +mes+ " and E.ID_EXERCICIO < " +Global.exercicio+ " and\n"+
                    "R.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ "\n" +
                    "GROUP BY E.ID_EXERCICIO, substring(UO.ID_UNIDADE from 1 for 5), E.ID_EMPENHO, E.NUMERO, 6";
        System.out.println(sql);
        Vector<Object[]> v = acesso.getVector(sql);
        addLogRow(">> Retenção de Restos - "+v.size());

        try {
            File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "RetencaoRestos.txt");
            PrintWriter p = new PrintWriter(file);
            for (Object [] lin : v){
                p.print("000000");//registro
                p.print(Util.Texto.strZero(Util.extrairStr(lin[0]),4)); //Exercício
                p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),5)); //Unidade Orçamentária
                p.print(Util.Texto.strZero(Util.extrairStr(lin[2]),7)); //Nota de Empenho
                // A zero number is written as 1 at width 7, as in retencao.
                p.print((Util.extrairInteiro(lin[3]) == 0) ? Util.Texto.strZero("1",7) : Util.Texto.strZero(Util.extrairStr(lin[3]),7)); //Número da Liquidação
                p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(lin[4]),16)); //Valor
                String id_plano = Util.extrairStr(lin[5]);
                // Same retention code table as retencao, again ending the line in place of 000000.
                // Example: a folded 20000017 falls to the final branch and writes 5000000.
                if (id_plano.equals("20000015"))
                    p.println("1000000"); //IRRF
                else if (id_plano.equals("20000016"))
                    p.println("2000000"); //INSS
                else if (id_plano.equals("20000013"))
                    p.println("3000000"); //ISSQN
                else if (id_plano.equals("20000014"))
                    p.println("4000000"); //CP
                else
                    p.println("5000000"); //Outras retenções
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Gregorian leap-year rule. && binds tighter than ||, so it reads as divisible by 4 and not by
     * 100, or divisible by 400. Examples: 2024 gives true, 1900 false and 2000 true.
     */
    private boolean isAnoBisexto(int ano) {
    	return ((ano % 4) == 0 && (ano % 100) != 0 || (ano%400) == 0);
    }
    
    /**
     * February follows isAnoBisexto, and 4, 6, 9 and 11 fall through to 30. Every other value
     * keeps 31, including values outside 1 to 12. Example: month 2 gives 28 in 2023 and 29 in
     * 2024.
     */
    private int numDiasMes(int mes, int ano) {
    	int dias = 31;
    	switch(mes) {
    	case 2 : dias = isAnoBisexto(ano) ? 29 : 28; break;
    	case 4 : 
    	case 6 :
    	case 9 :
    	// The last case needs no break because it ends the switch.
    	case 11 : dias = 30;
    	}
    	return dias;
    }

    /**
     * Gives one bank account's balance at month end: deposits of ESPECIE D minus withdrawals of
     * ESPECIE R in the exercise, dated up to the last day of mes.
     */
    private double getContaDisponivel(int id_conta) {
    	// The date literal is built without zero padding. Example: exercise 2024 and mes 2 give
    	// '2024-2-29'.
    	String data = "'"+Global.exercicio+"-"+mes+"-"+numDiasMes(mes, Global.exercicio)+"'";
    	String sql =    "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
    					" AND ID_EXERCICIO = " +Global.exercicio+
    					" AND ESPECIE = 'D' AND ID_CONTA = "+id_conta+" AND DATA <= "+data;
    	// Each query is an aggregate without GROUP BY, so the first row is always present.
    	double vl_deposito = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

    	sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
				" AND ID_EXERCICIO = " +Global.exercicio+
				" AND ESPECIE = 'R' AND ID_CONTA = "+id_conta+" AND DATA <= "+data;
    	double vl_retirada = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);
    	
		// The difference is formatted by parseSqlToBrFloat and read back by parseBrStrToDouble
		// before it is returned, so the caller sums the values in that form.
		return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_deposito - vl_retirada));
    }
    
	/**
	 * For each distinct account number of the organ, writes a type-1 balance line and, for
	 * accounts not flagged as cash, the pending reconciliation items from
	 * RptConciliacaoBancoCompensado. All lines are numbered with one continuing counter.
	 */
	public void conciliacaoBancaria() {
    // Several CONTABIL_CONTA rows can share one NUMERO; the file has one balance line per number,
    // summed over those rows.
    String sql = "select distinct NUMERO from CONTABIL_CONTA where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
    Vector<Object[]> vcontas = acesso.getVector(sql);
    addLogRow(">> Conciliacao bancaria - "+vcontas.size());
    
    try {
	    File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "ConciliacaoBancaria.txt");
	    PrintWriter p = new PrintWriter(file);
	    
		sql =	"select SEQ_BANCO from CONTABIL_PARAMETRO \n" +
			    "where ID_EXERCICIO = " +Global.exercicio+ " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		Vector<Object []> seq = acesso.getVector(sql);
		Object[] qry_seq = seq.get(0);
		// A zero, negative or missing SEQ_BANCO starts the numbering at 1. If the organ has no
		// CONTABIL_PARAMETRO row for the exercise, seq.get(0) throws; the export stops and the
		// file stays as created.
		int sequencial = Util.extrairInteiro(qry_seq[0]) > 0 ? Util.extrairInteiro(qry_seq[0]) : 1;
	    // dt is the last day of the month as day, month and year, for example 30042023 for April
	    // 2023. The same value dates every balance line.
	    String dt = Util.formatarDecimal("00", numDiasMes(mes, Global.exercicio)) +
	    			Util.formatarDecimal("00", mes) +
	    			Util.formatarDecimal("0000", Global.exercicio);
	   
    	for(Object[] conta:vcontas){
    		sql = "select ID_CONTA, NOME, CAIXA from CONTABIL_CONTA where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));
    		Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);
    		// The first row with this number supplies the name and the CAIXA flag for the whole
    		// group. There is always one, since the number came from the same table and organ.
    		Object [] qry_conta = vcontasdetalhadas.get(0);
		  	p.print("000000");//registro
		  	String num_conta = Util.desmascarar( ".-/", Util.Texto.alinharEsquerda(Util.extrairStr(conta[0]).trim(), 12)).trim();
		    p.print(Util.Texto.strZero(num_conta,12));
		    // Each line takes the current counter value and then advances it, balance lines and
		    // item lines alike.
		    p.print(Util.Texto.strZero(String.valueOf(sequencial++),8)); //sequencial
		    p.print("1"); //tipo
		    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(qry_conta[1]),150));//descricao
		    p.print(Util.Texto.alinharEsquerda(dt,8));//data
		    p.print(Util.Texto.strZero("",6));//documento
		    p.print(Util.Texto.alinharEsquerda("",11));//conta contabil
		    double vlDisponivel = 0;
		    for (Object[] contaDetalhada : vcontasdetalhadas){
		    	// The cast requires the driver to return ID_CONTA as Integer. Any other numeric
		    	// type throws ClassCastException, which ends the file and the export.
		    	int id_conta = (Integer)contaDetalhada[0];
		    	vlDisponivel += getContaDisponivel(id_conta);
		    }
		    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(vlDisponivel),16));//valor
		    p.println("000000");
			    // Only a CAIXA flag of N produces item lines; any other value writes just the
			    // balance line for the number.
			    if( Util.extrairStr(qry_conta[2]).equals("N")){
			      for (Object[] contaDetalhada : vcontasdetalhadas){
			    	  int id_conta = Util.extrairInteiro(contaDetalhada[0]);
			    	  // A report is built per account id for this month, organ and exercise, and
			    	  // its rows drive the item lines.
			    	  RptConciliacaoBancoCompensado rpt =  new RptConciliacaoBancoCompensado(null, acesso, false, null, null, null, true, null, null, mes, id_conta, Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(), Global.Usuario.nome);
			    	  List<RptConciliacaoBancoCompensado.Tabela> conciliacao = rpt.getRelatorio();
			    	  for (RptConciliacaoBancoCompensado.Tabela t : conciliacao) {
	    		    	  	// Normal, SemMovimentacao and SaldoConformeExtratoBancario rows are
	    		    	  	// skipped; only the other kinds of row become item lines.
	    		    	  	if (
	    		        		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.Normal ||
	    		        		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.SemMovimentacao ||
	    		        		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.SaldoConformeExtratoBancario
	    		        	)
	    		    		 	continue;
			    	  	p.print("000000");//registro
						num_conta = Util.desmascarar( ".-/", Util.Texto.alinharEsquerda(Util.extrairStr(conta[0]).trim(), 12)).trim();
						p.print(Util.Texto.strZero(num_conta,12));
				    	p.print(Util.Texto.strZero(String.valueOf(sequencial++),8)); //sequencial
				    	//tipo
				    	p.print(String.valueOf(t.getTipo().ordinal()+1));
				    	// The four kinds not considered by one side or the other also go to the
				    	// log, with the account and the amount.
				    	if(
				    		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.EntradaNaoConsideradaPelaContabilidade ||
				    		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.EntradaNaoConsideradaPeloBanco ||
				    		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.SaidaNaoConsideradaPelaContabilidade || 
				    		t.getTipo()==RptConciliacaoBancoCompensado.TipoConciliacao.SaidaNaoConsideradaPeloBanco	
				    	)
				    		addLogRow("   * Atenção >>  Conta "+Util.Texto.strZero(num_conta,12) +" "+ t.getTipo().toString() +" " + Util.parseSqlToBrFloat(t.getRetirada() != 0 ? t.getRetirada() : t.getDeposito()));
				    	// The description is the same fixed text for every kind of item.
				    	p.print(Util.Texto.alinharEsquerda("CHEQUE EM TRANSITO",150));//descricao
				    	p.print(Util.Texto.alinharEsquerda(Util.desmascarar("/", t.getData()), 8));//data
				    	p.print(Util.Texto.strZero(t.getDocumento(),6));//documento
				    	p.print(Util.Texto.alinharEsquerda("",11));//conta contabil
				    	// The amount is the withdrawal when it is nonzero, else the deposit.
				    	// Example: retirada 0 and deposito 120.50 give 120.50.
				    	p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(t.getRetirada() != 0 ? t.getRetirada() : t.getDeposito()),16));//valor
						p.println("000000");
			    	  }
			      }
			    }
    	}
	    p.close();
	    // The counter has already moved past the last record and is saved as is. Example:
	    // starting at 10, three records use 10, 11 and 12, and 13 is saved for the next run.
	    String sql_update = 	"update CONTABIL_PARAMETRO set SEQ_BANCO = "+sequencial+"\n" +
			    "where ID_EXERCICIO = " +Global.exercicio+ " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
	    // This runs only after the file is closed and nothing above has thrown. Every record
	    // written advances SEQ_BANCO, so running the same month again writes new sequence numbers.
	    acesso.executarSQLDireto(sql_update);
    } catch (Exception e) {
    	throw new RuntimeException(e);
    }	
}
	
    /**
     * January only. Writes one line per account number, carrying the sum over all account ids that
     * share the number of their movements flagged TRANSF_ANTERIOR S.
     */
    public void saldoInicial()  {
    	
    	if (mes == 1){
    		
    	    String sql = "select DISTINCT NUMERO from CONTABIL_CONTA  where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
    	    Vector<Object[]> vcontas = acesso.getVector(sql);
    	    
    	    addLogRow(">> Saldo inicial - "+vcontas.size());
    	    
    	    try {
    		    File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "SaldoInicial.txt");
    		    PrintWriter p = new PrintWriter(file);
    		    
        	    for(Object[] conta:vcontas){
        	    	
        	    	sql = "select ID_CONTA from CONTABIL_CONTA where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));
        	    	
        	    	Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);
        	    	double saldo = 0;
        	    	for (Object[] contaDetalhada : vcontasdetalhadas){
        	    		// The same Integer cast on ID_CONTA as in conciliacaoBancaria applies,
        	    		// with the same ClassCastException for other numeric types.
        	    		int id_conta = (Integer)contaDetalhada[0];
        	    		saldo += getSaldoInicial(id_conta);
        	    	}
        		  	p.print("000000");//registro
        		  	// Here the number is unmasked before the 12-wide alignment and then trimmed,
        		  	// the reverse of the order used in cadastroContas.
        		  	String num_conta = Util.Texto.alinharEsquerda(Util.desmascarar( ".-/", Util.extrairStr(conta[0])),12).trim();
        		    p.print(Util.Texto.strZero(num_conta,12));
        		    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(saldo),16));//valor
        		    p.println("000000");
        	    }
        	    p.close();
    	    } catch (Exception e) {
    	    	throw new RuntimeException(e);
    	    }
    	}
    }
    
    /**
     * Sums the account's movements marked TRANSF_ANTERIOR S in the exercise for this organ. The
     * aggregate always returns one row.
     */
    public double getSaldoInicial(int id){
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE TRANSF_ANTERIOR = 'S' AND ID_CONTA = " +id+ " AND ID_EXERCICIO = " +Global.exercicio+ " AND ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> qry = acesso.getVector(sql);
        Object [] lin = qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Writes one line per account number with its balance for the month. For each account id, the
     * previous balance from RptConciliacaoBancoCompensado.getSaldoAnterior is added, followed by
     * the deposits less the withdrawals of the report's Normal and SaldoConformeExtratoBancario
     * rows.
     */
    public void saldoMensal(){
    	
    	String sql = "select distinct C1.NUMERO, (select first 1 C2.NOME from CONTABIL_CONTA C2 where C2.NUMERO = C1.NUMERO) as NOME from CONTABIL_CONTA C1 where  ID_ORGAO = " +Util.quotarStr(Global.Orgao.id);
    	Vector<Object[]> vcontas = acesso.getVector(sql);
    	addLogRow(">> Saldo mensal - "+vcontas.size());
    	
    	try {
		    File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "SaldoMensal.txt");
		    PrintWriter p = new PrintWriter(file);
		    
    	    for(Object[] conta:vcontas){
    	    	
    	    	sql = "select ID_CONTA from CONTABIL_CONTA where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and NUMERO = " + Util.quotarStr(Util.extrairStr(conta[0]));
    	    	
    	    	Vector<Object[]> vcontasdetalhadas = acesso.getVector(sql);
    	    	double saldo = 0;
    	    	for (Object[] contaDetalhada : vcontasdetalhadas){
    	    		int id_conta = (Integer)contaDetalhada[0];
    	    		saldo += RptConciliacaoBancoCompensado.getSaldoAnterior(acesso, id_conta, mes, null, null, true);
    	    		RptConciliacaoBancoCompensado rpt =  new RptConciliacaoBancoCompensado(null, acesso, false, null, null, null, true, null, null, mes, id_conta, Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(), Global.Usuario.nome);
    	    		List<RptConciliacaoBancoCompensado.Tabela> conciliacao = rpt.getRelatorio();
    	    		for (RptConciliacaoBancoCompensado.Tabela t : conciliacao) {
    	    			// Every other kind of row, such as the pending items written by
    	    			// conciliacaoBancaria, is left out of the balance. Example: a previous
    	    			// balance of 1000.00, a Normal deposit of 200.00 and a Normal withdrawal
    	    			// of 50.00 give 1150.00.
    	    			if (	
    	    				t.getTipo()!=RptConciliacaoBancoCompensado.TipoConciliacao.SaldoConformeExtratoBancario &&
    		        		t.getTipo()!=RptConciliacaoBancoCompensado.TipoConciliacao.Normal
    		        	)
    		    		{ continue; }
    	    			saldo -= t.getRetirada();
    	    			saldo += t.getDeposito();
    	    		}
    	    	}
    		  	p.print("000000"); //registro
    		  	String num_conta = Util.Texto.alinharEsquerda(Util.desmascarar( ".-/", Util.extrairStr(conta[0])),12).trim();
    		    p.print(Util.Texto.strZero(num_conta,12));
    		    // A negative balance no lower than -0.009 has its sign flipped, so -0.004 becomes
    		    // 0.004, while -0.01 stays negative.
    		    if (saldo < 0 && saldo >= -0.009)
    		    	saldo *= -1;
    		    p.print(Util.Texto.strZero(Util.parseSqlToBrFloat(saldo),16));//valor
    		    p.println("000000");
    	    }
    	    p.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
    /**
     * Writes two parallel files. Each source row gives one diary line and two ledger lines with
     * the same sequence number, tipo 1 and tipo 2, carrying the same value. Six blocks are written
     * in order: bank transfers, budget revenue, extra revenue, budget payments, payments of restos
     * and extra payments, all of this month and exercise.
     */
    public void diarioFinanceiro() {
		
    	addLogRow(">> Diario Financeiro e Lancamento Contabil ");
    	PrintWriter pd = null;
    	PrintWriter pl = null;
    	
    	try {
		    // Both files are created before any query runs, so a failure in a later block leaves
		    // them partly written.
		    File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "DiarioFinanceiro.txt");
		    File file1 = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "LancamentoContabil.txt");
		    pd = new PrintWriter(file);
		    pl = new PrintWriter(file1);
		    
    	    String sql = "select T.DATA, T.HISTORICO, PO.ID_PLANO, PD.ID_PLANO, T.VALOR\n"+
		    			 "from CONTABIL_TRANSF_BANCARIA T\n"+
		    			 "join CONTABIL_CONTA CO on CO.ID_CONTA = T.ID_CONTA_ORIGEM and CO.ID_ORGAO = T.ID_ORIGEM\n"+
		    			 "join CONTABIL_PLANO_CONTA PO on PO.ID_REGPLANO = CO.ID_REGPLANO\n"+
		    			 "join CONTABIL_CONTA CD ON CD.ID_CONTA = T.ID_CONTA_DESTINO AND CD.ID_ORGAO = T.ID_DESTINO\n"+
		    			 "JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = CD.ID_REGPLANO\n"+
		    			 "where T.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
		    			 "\nand T.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM T.DATA) = " +mes;
    	    
    	    Vector<Object[]> vcontas = acesso.getVector(sql);
    	    
    	    sql = 	"select SEQ_DIARIO from CONTABIL_PARAMETRO \n" +
				"where ID_EXERCICIO = " +Global.exercicio+ " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
			Vector<Object []> seq = acesso.getVector(sql);
			Object[] qry_seq = seq.get(0);
			// Starts from the stored SEQ_DIARIO, or from 1 when that value is zero, negative or
			// missing. seq.get(0) needs a CONTABIL_PARAMETRO row for the exercise and organ.
			int sequencial = Util.extrairInteiro(qry_seq[0]) > 0 ? Util.extrairInteiro(qry_seq[0]) : 1; //sequencial inicial
			
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    // Transfers are always diary type 12 with the value as stored.
    		    pd.print("12");//tipo
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    // Ledger tipo 1 carries the destination account's plan and tipo 2 the origin's.
    		    // Both ids must parse as int. Example: a 500.00 transfer writes 500.00 on both
    		    // ledger lines.
    		    int id_conta = Integer.parseInt(Util.extrairStr(conta[3]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(conta[4])),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(Util.extrairDouble(conta[4])),16));//valor
    		    pl.println("000000");
    		    
    		    // One increment per source row, shared by its diary line and both ledger lines;
    		    // the same rule holds in every block below.
    		    sequencial++;
    	    }
    	    
    	    sql =	"select R.DATA, R.HISTORICO, PC.ID_PLANO, R.VALOR, R.TIPO, RE.ID_RECEITA, RE.ID_RECEITA AS CONTA, R.ID_FICHA\n"+
    	    		"from CONTABIL_LANCTO_RECEITA R\n"+
    	    		"join CONTABIL_CONTA C on C.ID_CONTA = R.ID_CONTA and C.ID_ORGAO = R.ID_ORGAO\n"+
    	    		"join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n"+
    	    		"join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = R.ID_FICHA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n"+
    	    		"join CONTABIL_RECEITA RE ON RE.ID_REGRECEITA = FH.ID_REGRECEITA\n"+
    	    		"where R.TIPO IN ('REO', 'ROA') AND R.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
					"\nand R.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM R.DATA) = " +mes;
    	    
    	    vcontas = acesso.getVector(sql);
    	    double valor = 0;
    	    
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    valor = Util.extrairDouble(conta[3]);
    		    // REO is diary type 12, with a negative value made positive; ROA is type 22, with
    		    // its value negated. Example: an ROA of -150.00 is written as 150.00, an REO of
    		    // -20.00 as 20.00 and an ROA of 40.00 as -40.00.
    		    if (Util.extrairStr(conta[4]).equals("REO")){
    		    	pd.print("12");//tipo
    		    	if(valor < 0)
    		    		valor *= -1;
    		    }else{
	    		    pd.print("22");//tipo
	    		    valor *= -1;
    		    }
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");

    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    // An empty revenue code is logged and the account stays "0". Otherwise codes
    		    // starting with 9 use nine characters and others eight to find the plan account
    		    // through getIdConta, whose eight zeros go into the field when nothing is found.
    		    String id_conta = "0";
    		    if (Util.extrairStr(conta[5]).length() == 0)
    		    	addLogRow("   * Erro >> Conta contabil nao esta cadastrada " +Util.extrairStr(conta[6])+" para Ficha de receita - "+Util.extrairStr(conta[7]));
    		    else
    		    	if (Util.extrairStr(conta[5]).substring(0,1).equals("9") )
    		    		id_conta = getIdConta(Util.extrairStr(conta[5]).substring(0,9));
    		    	else
    		    		id_conta = getIdConta(Util.extrairStr(conta[5]).substring(0,8));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    // In the revenue blocks tipo 2 carries the bank account's plan, written here as
    		    // text without parsing.
    		    id_conta = Util.extrairStr(conta[2]);
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    sequencial++;
    	    }
    	    
    	    // The left join leaves the ficha's plan empty when it has none, which the ledger block
    	    // below logs.
    	    sql =	"select R.DATA, R.HISTORICO, PC.ID_PLANO, R.VALOR, R.TIPO, PH.ID_PLANO AS CONTA, R.ID_EXTRA\n"+
    	    		"from CONTABIL_LANCTO_RECEITA R\n"+
    	    		"join CONTABIL_CONTA C on C.ID_CONTA = R.ID_CONTA and C.ID_ORGAO = R.ID_ORGAO\n"+
    	    		"join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n"+
    	    		"join CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"+
    	    		"left join CONTABIL_PLANO_CONTA PH on PH.ID_REGPLANO = FH.ID_REGPLANO\n"+
    	    		"where R.TIPO IN ('REE', 'REA') AND R.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
					"\nand R.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM R.DATA) = " +mes;
    	    
    	    vcontas = acesso.getVector(sql);
    	    valor = 0;
    	    
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    valor = Util.extrairDouble(conta[3]);
    		    // REE follows the REO rule and REA the ROA rule from the block above.
    		    if (Util.extrairStr(conta[4]).equals("REE")){
	    		    pd.print("12");//tipo
	    		    if(valor < 0)
	    		    	valor *= -1;
    		    }else{
	    		    pd.print("22");//tipo
	    		    valor *= -1;
    		    }
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    int id_conta = 0;
    		    // A ficha without a plan account is logged and written with account 0; a plan id
    		    // that does not parse as int ends both files.
    		    if (Util.extrairStr(conta[5]).length() == 0)
    		    	addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha extra - "+Util.extrairStr(conta[6]));
    		    else
    		    	id_conta = Integer.parseInt(Util.extrairStr(conta[5]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    sequencial++;
    	    }
    	    
    	    // PH is matched by the digit 3 concatenated with the first eight characters of the
    	    // subelement code; the left join keeps payments with no such plan account.
    	    sql =	"select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8), E.ID_FICHA\n"+
    	    		"from CONTABIL_PAGAMENTO P\n"+
    	    		"join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n"+
    	    		"join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n"+
    	    		"join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
    	    		"join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
    	    		"join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"+
    	    		"left join CONTABIL_PLANO_CONTA PH on PH.ID_PLANO = '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n"+
    	    		"where E.TIPO_DESPESA IN ('EMO', 'SEO', 'EOA', 'SOA') AND P.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
					"\nand P.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM P.DATA) = " +mes;
    	    
    	    vcontas = acesso.getVector(sql);
    	    valor = 0;
    	    
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    valor = Util.extrairDouble(conta[3]);
    		    // Non-annulled payments are diary type 12 with the value made nonnegative;
    		    // annulled ones are type 22 with the value negated.
    		    if (Util.extrairStr(conta[4]).equals("N")){
	    		    pd.print("12");//tipo
    		    	if(valor < 0)
	    		    	valor *= -1;
    		    }else{
	    		    pd.print("22");//tipo
	    		    valor *= -1;
    		    }
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    int id_conta = 0;
    		    // In the payment blocks tipo 1 carries the bank account's plan and tipo 2 the
    		    // expense or extra account, the reverse of the revenue blocks.
    		    id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    // A subelement code whose first eight characters are zeros gives 300000000 here
    		    // and is logged; the empty-plan check below can log the same row a second time.
    		    if (Util.extrairStr(conta[6]).equals("300000000")){
    		    	addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha de despesa - "+Util.extrairStr(conta[7])+" ("+Util.extrairStr(conta[2])+")");
    		    	id_conta = 0;
    		    }
	    		if (Util.extrairStr(conta[5]).length() == 0){
	    			addLogRow("   * Erro >> Conta contabil nao esta cadastrada "+Util.extrairStr(conta[6])+" para Ficha de despesa - "+Util.extrairStr(conta[7]));
	    			id_conta = 0;
	    		}else
		    		id_conta = Integer.parseInt(Util.extrairStr(conta[5]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    sequencial++;
    	    }
    	    
    	    // Same layout as the budget payment block for commitments of types EMR, SER, ERA and
    	    // SRA; errors name the commitment number and exercise instead of the ficha.
    	    sql =	"select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8), E.ID_EMPENHO, E.ID_EXERCICIO\n"+
    	    		"from CONTABIL_PAGAMENTO P\n"+
    	    		"join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n"+
    	    		"join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n"+
    	    		"join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
    	    		"join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
    	    		"join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"+
    	    		"left join CONTABIL_PLANO_CONTA PH on PH.ID_PLANO = '3'||SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n"+
    	    		"where E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA') AND P.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
					"\nand P.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM P.DATA) = " +mes;
    	    
    	    vcontas = acesso.getVector(sql);
    	    valor = 0;
    	    
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    valor = Util.extrairDouble(conta[3]);
    		    if (Util.extrairStr(conta[4]).equals("N")){
	    		    pd.print("12");//tipo
    		    	if(valor < 0)
	    		    	valor *= -1;
    		    }else{
	    		    pd.print("22");//tipo
	    		    valor *= -1;
    		    }
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    int id_conta = 0;
    		    id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    if (Util.extrairStr(conta[6]).equals("300000000")){
    		    	addLogRow("   * Erro >> Conta contabil nao esta cadastrada para Ficha de despesa - "+Util.extrairStr(conta[7])+" ("+Util.extrairStr(conta[2])+")");
    		    	id_conta = 0;
    		    }
	    		if (Util.extrairStr(conta[5]).length() == 0){
	    			addLogRow("   * Erro >> Conta contabil nao esta cadastrada "+Util.extrairStr(conta[6])+" para o Empenho de Resto No. - "+Util.extrairStr(conta[7])+"/"+Util.extrairStr(conta[8]));
	    			id_conta = 0;
	    		}else
		    		id_conta = Integer.parseInt(Util.extrairStr(conta[5]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    sequencial++;
    	    }
    	    
    	    // Extra payments take the plan account from the extra ficha; types EME, SEE, EEA and
    	    // SEA are included.
    	    sql =	"select P.DATA, P.HISTORICO, PC.ID_PLANO, P.VALOR, P.ANULACAO, PH.ID_PLANO, E.ID_EXTRA, E.ID_EMPENHO, E.ID_EXERCICIO\n"+
    	    		"from CONTABIL_PAGAMENTO P\n"+
    	    		"join CONTABIL_CONTA C on C.ID_CONTA = P.ID_CONTA and C.ID_ORGAO = P.ID_ORGAO\n"+
    	    		"join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = C.ID_REGPLANO\n"+
    	    		"join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
    	    		"join CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.TIPO_FICHA = E.TIPO_FICHA\n"+
    	    		"left join CONTABIL_PLANO_CONTA PH on PH.ID_REGPLANO = FH.ID_REGPLANO\n"+
    	    		"where E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') AND P.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ 
					"\nand P.ID_EXERCICIO = " +Global.exercicio+ " and EXTRACT(MONTH FROM P.DATA) = " +mes;
    	    
    	    vcontas = acesso.getVector(sql);
    	    valor = 0;
    	    
    	    for(Object[] conta:vcontas){
    	    	
    		  	pd.print("000000");//registro
    		    pd.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    pd.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(conta[0]).replaceAll("/", ""),8));//data
    		    valor = Util.extrairDouble(conta[3]);
    		    if (Util.extrairStr(conta[4]).equals("N")){
	    		    pd.print("12");//tipo
    		    	if(valor < 0)
	    		    	valor *= -1;
    		    }else{
	    		    pd.print("22");//tipo
	    		    valor *= -1;
    		    }
    		    pd.print(Util.Texto.alinharEsquerda(Util.extrairStr(conta[1]).replaceAll("\n|\r", " "),150));//historico
    		    pd.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    int id_conta = 0;
    		    id_conta = Integer.parseInt(Util.extrairStr(conta[2]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("1");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    
    		  	pl.print("000000");//registro
    		    pl.print(Util.Texto.strZero(sequencial,8)); //sequencial
    		    if (Util.extrairStr(conta[5]).length() == 0){
    		    	addLogRow("   * Erro >> Conta contabil nao esta cadastrada para o Ficha Extra - "+Util.extrairStr(conta[6]));
    		    	id_conta = 0;
    		    }else
	    			id_conta = Integer.parseInt(Util.extrairStr(conta[5]));
    		    pl.print(Util.Texto.strZero(id_conta,15)); //conta contabil
    		    pl.print("2");//tipo lancamento
    		    pl.print(Util.Texto.strZero(Util.parseSqlToBrFloat(valor),16));//valor
    		    pl.println("000000");
    		    sequencial++;
    	    }    	    				
    	    
    	    // Both writers are closed before the counter is stored, so a failure in any block
    	    // leaves SEQ_DIARIO unchanged.
    	    pd.close();
    	    pl.close();
    	    // The advanced counter is saved as is, as in conciliacaoBancaria.
    	    String sql_update = 	"update CONTABIL_PARAMETRO set SEQ_DIARIO = "+sequencial+"\n" +
			    "where ID_EXERCICIO = " +Global.exercicio+ " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    	    acesso.executarSQLDireto(sql_update);
    	    
		} catch (Exception e) {
			// Both writers are closed on failure, whichever of them was opened, before the
			// exception is rethrown.
			if (pd != null) pd.close();
			if (pl != null) pl.close();
			throw new RuntimeException(e);
		}
	}	
	
	/**
	 * Lists the organ's suppliers registered in this month's competence, except those of type 3.
	 */
	public void fornecedor() {
		
		// The competence is the exercise followed by the two-digit month. Example: 2024 and month
		// 3 give 202403.
		String sql =    "select CPF_CNPJ, NOME, ID_TIPO from FORNECEDOR where ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+ " and ID_TIPO <> 3 and COMP_CADASTRO = " +Global.exercicio + Util.formatar("00", mes);
		
		Vector<Object[]> vcontas = acesso.getVector(sql);
		addLogRow(">> Fornecedores - "+vcontas.size());
		
		try {
			File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Fornecedores.txt");
			PrintWriter p = new PrintWriter(file);
			for(Object[] lin:vcontas){
				System.out.println(Util.desmascarar("/-.",Util.extrairStr(lin[0])));
				String cpf_cnpj = Util.desmascarar("/-.",Util.extrairStr(lin[0]));
				boolean out = true;
				// Type 2 (pessoa física) is checked as a CPF and type 1 as a CNPJ; any other type is
				// accepted. An invalid number is logged and still written.
				if(Util.extrairInteiro(lin[2]) == 2)
					out = Util.cpfValido(cpf_cnpj);
				else if (Util.extrairInteiro(lin[2]) == 1)
					out = Util.cgcValido(cpf_cnpj);
				
				if (!out)
					addLogRow("   * Erro >> CPF/CNPJ invalido fornecedor - "+Util.extrairStr(lin[1]));
				
				p.print("000000");//registro
			    // The unmasked number takes width 14, the name width 80 and the type width 1, so
			    // the type read above is also written.
			    p.print(Util.Texto.strZero(cpf_cnpj,14)); //cpf/cnpj
			    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),80));//nome/razo social
			    p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[2]),1));//tipo
			    p.println("000000");
			}
			p.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Lists every resource source in CONTABIL_RECURSO, with no organ or exercise filter. Its lines
	 * start with 010 and a sequence counted from 1, and end with an asterisk.
	 */
	public void FonteRecurso(){ 
		
		String sql = "select ID_RECURSO, NOME\n"+ 
				     "from CONTABIL_RECURSO\n"+
				     "order by 1";
		
		Vector<Object[]> vcontas = acesso.getVector(sql);
		addLogRow(">> Fontes de recurso - "+vcontas.size());
		
		try {
			File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "FonteRecurso.txt");
			PrintWriter p = new PrintWriter(file);
			int seq = 1;
			for(Object[] lin:vcontas){
				p.print("010"); //registro
				p.print(Util.formatar("0000000", seq++));//sequencial
				p.print(" ");
				// The id is read as an int and written with width 10, followed by the name at
				// width 60.
				p.print(Util.Texto.strZero(Util.extrairInteiro(lin[0]),10));//id_recurso
				p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),60));//nome
				p.println("*");
			}
			p.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Lists the works with TIPO_INVESTE 1 that have no conclusion date and started in this month
	 * of the exercise, each with its one-character situation.
	 */
	public void obraSituacao() {
		
		String sql = "select ID_OBRA, SITUACAO \n"+ 
					 "from CONTABIL_OBRA where TIPO_INVESTE = 1 AND ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)+"\n"+
					 "and DT_CONCLUSAO IS NULL AND ID_EXERCICIO = " + Global.exercicio+"\n"+
					 "and EXTRACT(MONTH FROM DT_INICIO) = " +mes+"\n"+
					 "order by 1";
		Vector<Object[]> vcontas = acesso.getVector(sql);
		addLogRow(">> Situação de Obras - "+vcontas.size());
		
		try {
			File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "ObraSituacao.txt");
			PrintWriter p = new PrintWriter(file);
			for(Object[] lin:vcontas){
				p.print("000000"); //registro
				// The work id is read as an int and written with width 8.
				p.print(Util.Texto.strZero(Util.extrairInteiro(lin[0]),8));//id_obra
				p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[1]),1)); //situacao
				p.println("000000");
			}
			p.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Lists every row of CONTABIL_ORDENADOR ordered by TIPO_ORDENADOR. Its lines start with 060
	 * and a sequence counted from 1, and end with an asterisk.
	 */
	public void Ordenador() {
		
		String sql = "select NOME, CPF, DT_INICIAL, DT_FINAL, TIPO_ORDENADOR  \n"+ 
					 "from CONTABIL_ORDENADOR \n"+
					 "order by 5";
		Vector<Object[]> vcontas = acesso.getVector(sql);
		addLogRow(">> Ordenadores/Contadores - "+vcontas.size());
		
		try {
			File file = new File(caminho + "/" + id_tribunal + Util.formatar("00",mes) + ano + "Ordenador.txt");
			PrintWriter p = new PrintWriter(file);
			int seq = 1;
			for(Object[] lin:vcontas){
				p.print("060"); //registro
				p.print(Util.formatar("0000000", seq++));//sequencial
				p.print(" ");
				// The CPF loses its '.' and '-' and goes to width 11, followed by a space.
				p.print(Util.Texto.strZero(Util.desmascarar(".-", Util.extrairStr(lin[1])),11));
				p.print(" ");
				p.print(Util.Texto.alinharEsquerda(Util.extrairStr(lin[0]),8));
				// The start date loses its slashes and fills an 8-wide field after the 8-wide
				// name.
				p.print(Util.Texto.alinharEsquerda(Util.parseSqlToBrDate(lin[2]).replaceAll("/", ""),8)); //Data Inicial
				p.println("*");
			}
			p.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
