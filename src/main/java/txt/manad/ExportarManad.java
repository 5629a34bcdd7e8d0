/*
 * Builds a pipe-delimited MANAD text file for the organ in Global.Orgao.id and one exercise year,
 * using accounting data read through Acesso queries, and logs progress and problems to a
 * JTextArea. Each public writer method runs its own query, appends its record lines to the file
 * returned by imprime() and closes the file again. Only aberturaReg0 opens the file without
 * append, so calling it first starts a fresh file. The line counters held in fields feed the
 * closing records: encerraL writes the block L total, reg9900 writes the per-register counts, and
 * encerra9 and encerraArqDig write the block 9 and whole-file totals. The closing methods must
 * therefore run last, in that order, after each L writer has run once. Any exception raised while
 * writing is rethrown as a RuntimeException.
 */
package txt.manad;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Every instance keeps its line counters for one export, so each file needs a new instance.
 * Calling an L writer twice would add its lines to contadorL990 twice, while its own counter would
 * hold only the last call's count.
 */
public class ExportarManad {

    /**
     * Target of the progress and error rows. The constructor clears it and addLogRow appends to
     * it.
     */
    private JTextArea txtLog;
    private Acesso acesso;
    private String caminho;
    private XStream xstream;
    /**
     * Exercise year, concatenated unquoted into the SQL text. Single quotes are stripped from it
     * wherever it is printed into the file or used in the file name.
     */
    private String ano;
    /**
     * Running count of block L lines. aberturaL, each L writer and obras add to it, and encerraL
     * adds the L990 line itself. After encerraL's post-increment and reg9900's extra increment it
     * sits two above the block L size, and encerraArqDig depends on that.
     */
    private int contadorL990;
    /**
     * Each of these per-register counts is assigned (not added) by its matching writer. reg9900
     * emits a 9900 line only for the counts that are above zero.
     */
    private int contadorL050;
    private int contadorL100;
    private int contadorL150;
    private int contadorL200;
    private int contadorL250;
    private int contadorL300;
    private int contadorL350;
    private int contadorL400;
    private int contadorL450;
    private int contadorL500;
    private int contadorL550;
    private int contadorL600;
    private int contadorL650;
    private int contadorL700;
    private int contadorL750;
    private int contadorL800;
    /**
     * Counts block 9 lines. It is seeded in the constructor and finished by reg9900 and encerra9,
     * as traced there.
     */
    private int contador9990;
    private int contadorBloco0;
    /**
     * Organ CNPJ with dots and slashes removed. imprime() puts it in the file name, so it must be
     * set before any file access.
     */
    private String cnpj_entidade;
    /**
     * Set only by aberturaReg0. fornecedor concatenates it into its SQL as the lower year bound,
     * so aberturaReg0 must run before fornecedor.
     */
    private String ano_inicial;

    /**
     * Resets the counters and loads the organ's CNPJ for the file name before anything is written.
     * If no organ row matches, qry.get(0) throws and no exporter is created.
     */
    public ExportarManad(JTextArea txtLog, Acesso acesso, String caminho, String ano) {
        contadorL990 = 0;
        contadorL050 = 0;
        contadorL100 = 0;
        contadorL150 = 0;
        contadorL200 = 0;
        contadorL250 = 0;
        contadorL300 = 0;
        contadorL350 = 0;
        contadorL400 = 0;
        contadorL450 = 0;
        contadorL500 = 0;
        contadorL550 = 0;
        contadorL600 = 0;
        contadorL650 = 0;
        contadorL700 = 0;
        contadorL750 = 0;
        // Seeded with 9 so that, after reg9900 adds one for each L register present plus its own
        // closing lines, encerra9 arrives at the exact block 9 line count (see reg9900).
        contador9990 = 9;
        contadorBloco0 = 0;
        String sql = "SELECT O.CNPJ FROM CONTABIL_ORGAO O WHERE O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        // Only "." and "/" are removed, so a value shaped NN.NNN.NNN/NNNN-NN becomes
        // NNNNNNNNNNNN-NN and the dash stays in the file name.
        cnpj_entidade  =  Util.extrairStr(lin[0]).replace(".", "").replace("/", "");
        this.txtLog = txtLog;
        this.acesso = acesso;
        this.caminho = caminho;
        xstream = new XStream();
        this.ano = ano;
        // Runs after txtLog is assigned, because clearLog reads the field.
        clearLog();
    }

    /**
     * Appends the row plus a newline at the end of the text area's document. A
     * BadLocationException is ignored, so a failed insert only drops that log row.
     */
    private void addLogRow(String row) {
        Document d = txtLog.getDocument();
        try {
            d.insertString(d.getLength(), row + "\n", null);
        } catch (BadLocationException ex) {
        }

    }

    private void clearLog() {
        txtLog.setText("");
    }

    /**
     * Strips the mask characters . - / and backslash, then checks a CPF for tipo 1 or a CNPJ
     * through cgcValido for tipo 2. Any other tipo returns true without checking.
     */
    private boolean verificarCPFCNPJ(String val, int tipo) {

        if (tipo == 1) {
            return Util.cpfValido(Util.desmascarar(".-/\\", val));
        } else if (tipo == 2) {
            return Util.cgcValido(Util.desmascarar(".-/\\", val));
        }
        return true;

    }

    /**
     * Sum of the positive credit values for one ficha of type O or S in this organ and year.
     * balanceteDespesaL250 prints it as a field. Organ and year are filtered on C instead of FH,
     * but the join makes the two equal, so the result is the same as filtering on FH. A SQL SUM
     * always yields one row, which is null when nothing matches; how that becomes a double is up
     * to Util.extrairDouble.
     */
    public double getMovimento(String id_ficha) {

        String sql = "SELECT SUM(C.VALOR) "
                + " FROM CONTABIL_CREDITO C "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO "
                + "WHERE C.VALOR > 0 and FH.TIPO_FICHA IN ('O', 'S') AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND C.ID_EXERCICIO = " + ano
                + " AND C.ID_FICHA = " + id_ficha;

        // Only the first column of the first row is read. The aggregate guarantees exactly one
        // row.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getMovimento but limited to fichas of type E, and filtered on the FH side.
     */
    public double getEspecial(String id_ficha) {

        String sql = "SELECT SUM(C.VALOR) "
                + " FROM CONTABIL_CREDITO C "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO "
                + "WHERE C.VALOR > 0 and FH.TIPO_FICHA IN ('E') AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND FH.ID_EXERCICIO = " + ano
                + " AND FH.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same shape as getEspecial, limited to fichas of type X.
     */
    public double getExtra(String id_ficha) {

        String sql = "SELECT SUM(C.VALOR) "
                + " FROM CONTABIL_CREDITO C "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO "
                + "WHERE C.VALOR > 0 and FH.TIPO_FICHA IN ('X') AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND FH.ID_EXERCICIO = " + ano
                + " AND FH.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Adds up the negative credits of the ficha, whatever its type, and negates the sum so the
     * result is positive. For example, credits of -300 and -200 give 500.
     */
    public double getReducao(String id_ficha) {

        String sql = "SELECT SUM(C.VALOR) * -1 "
                + " FROM CONTABIL_CREDITO C "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO "
                + "WHERE C.VALOR < 0 "
                + " AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND FH.ID_EXERCICIO = " + ano
                + " AND FH.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Total liquidated on the ficha between the first and last day of ano. Unlike
     * liquidaEmpenhoL100, the literals are built month-first and passed straight to SQL, so the
     * result depends on the database reading "12/31/yyyy" as a date. The filter uses the
     * liquidation date and the ficha number, not the empenho's exercise.
     */
    public double getLiquidado(String id_ficha) {

        String data1 = Util.quotarStr("01/01/" + ano);
        String data2 = Util.quotarStr("12/31/" + ano);

        // Includes the SEO and SOA empenho types as well as EMO and EOA, whereas getEmpenhada
        // counts only EMO and EOA.
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "WHERE L.DATA between " + data1 + " and " + data2
                + "\nAND EM.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nAND EM.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Total paid on the ficha, selected by the payment's exercise rather than by a date range,
     * over the same four empenho types as getLiquidado.
     */
    public double getPagamento(String id_ficha) {

        String sql = "SELECT SUM(P.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO P \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "WHERE P.ID_EXERCICIO = " + ano
                + "\nAND EM.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nAND EM.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Total committed on the ficha for the year. It counts only EMO and EOA empenhos, so it can be
     * lower than the liquidated or paid totals, which also include SEO and SOA.
     */
    public double getEmpenhada(String id_ficha) {

        String sql = "SELECT SUM(EM.VALOR)\n"
                + "FROM CONTABIL_EMPENHO EM \n"
                + "WHERE EM.ID_EXERCICIO = " + ano
                + "\nAND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA') "
                + "\nAND EM.ID_FICHA = " + id_ficha;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Writes the 0000 header line for each organ row and sets ano_inicial. It creates or truncates
     * the output file, so it has to be the first writer called. ibge and finalidade are printed
     * exactly as given.
     */
    public void aberturaReg0(String ibge, String finalidade) {

        String sql = "SELECT O.NOME, O.CNPJ, O.UF FROM CONTABIL_ORGAO O WHERE O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);

        // The logged number is the count of organ rows, which is also the number of 0000 lines
        // written.
        addLogRow(">> Abertura Arquivo Digital - " + qry.size());

        // Finds the earliest year of any empenho that had a liquidation in ano. For example, with
        // ano 2015 and an empenho from 2013 liquidated in 2015, the start date moves back to 2013.
        sql = "select min(extract(year from E.DATA)) \n"
                + "from CONTABIL_LIQUIDACAO L \n"
                + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "where extract(year from L.DATA) = " + ano + "\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        System.err.println(sql);
        Vector qry_ = acesso.getVector(sql);
        // Defaults to ano, so an empty result or an empty value keeps the period starting in the
        // export year.
        ano_inicial = ano;
        if (qry_.size() > 0) {
            Object[] lin_ = (Object[]) qry_.get(0);
            if (Util.extrairStr(lin_[0]).length() > 0) {
                ano_inicial = Util.extrairStr(lin_[0]);
            }
        }

        try {
            // imprime reg 0
            PrintWriter p = new PrintWriter(imprime());
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // An organ without a CNPJ is logged as an error, but its line is still written
                // with an empty field.
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> Linha 0000 " + Util.extrairStr(lin[0]));
                }
                p.print("0000");
                p.print("|");
                p.print(Util.extrairStr(lin[0]));
                p.print("|");
                p.print(Util.extrairStr(lin[1]));
                p.print("|");
                p.print("");
                p.print("|");
                p.print("");
                p.print("|");
                p.print("");
                p.print("|");
                p.print(Util.extrairStr(lin[2]));
                p.print("|");
                p.print("");
                p.print("|");
                p.print(ibge); // IBGE
                p.print("|");
                p.print("");
                p.print("|");
                p.print("");
                p.print("|");
                p.print("0");
                p.print("|");
                // Period start and end as day, month, year. With ano_inicial 2013 and ano 2015 the
                // fields read 01012013 and 31122015.
                p.print("0101" + ano_inicial.replace("'", ""));
                p.print("|");
                p.print("3112" + ano.replace("'", ""));
                p.print("|");
                p.print("003"); // layout MANAD
                p.print("|");
                p.print(finalidade); // finalidade do arquivo
                p.print("|");
                // The last field also ends the line. No separator follows it.
                p.println("2");
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the fixed 0001 line that opens block 0.
     */
    public void abertura0() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Abertura Bloco 0 - " + 1);
            p.print("0001");
            p.print("|");
            p.print("0"); // abertura do Bloco 0
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one 0050 line per organ row with the given contact data. Only the CPF and the two
     * dates are altered: dots, slashes and dashes are stripped from the CPF, and slashes from the
     * dates, so 01/02/2015 becomes 01022015.
     */
    public void dadosContabilista(String nome, String cpf, String crc, String dt_ini, String dt_fin, String end, String num, String compl, String bairro, String cep, String uf, String cx, String fone, String fax, String email) {

        String sql = "SELECT O.NOME, O.CNPJ, O.UF FROM CONTABIL_ORGAO O WHERE O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);

        addLogRow(">> Dados do Contabilista - " + qry.size());

        try {
        // imprime os dados do contabilista
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // The row is logged when the organ's CNPJ column is empty, and the line is still
                // written.
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }

                p.print("0050"); // codigo 0050 - layout do MANAD
                p.print("|" + nome); // nome do contabilista
                // This field also drops dashes. cnpj_entidade on the next line keeps them,
                // matching the value the constructor set, so the file name returned by imprime()
                // does not change.
                p.print("|" + Util.extrairStr(lin[1]).replace(".", "").replace("/", "").replace("-", "")); // CNPJ
                cnpj_entidade  =  Util.extrairStr(lin[1]).replace(".", "").replace("/", "");
                p.print("|" + cpf.replace(".", "").replace("/", "").replace("-", "")); // CPF
                p.print("|" + crc); // CRC do contabilista
                p.print("|" + dt_ini.replace("/", "")); // inicio do contrato de trabalho
                p.print("|" + dt_fin.replace("/", "")); // fim do contrato
                p.print("|" + end); // endereco 
                p.print("|" + num); // numero
                p.print("|" + compl); // complemento
                p.print("|" + bairro); // bairro
                p.print("|" + cep); // cep
                p.print("|" + uf); // UF
                p.print("|" + cx); // caixa postal
                // This separator leaves an empty field between the caixa postal and the phone
                // number.
                p.print("|");
                p.print("|" + fone); // fone
                p.print("|" + fax); // fax
                p.println("|" + email); // e-mail 
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a single 0100 line using only the first organ row's CNPJ. If the organ query returns
     * nothing, get(0) throws inside the try and is rethrown as a RuntimeException.
     */
    public void dadosTecnico(String nome, String cargo, String dt_ini, String dt_fin, String cpf, String fone, String fax, String email) {

        String sql = "SELECT O.NOME, O.CNPJ, O.UF FROM CONTABIL_ORGAO O WHERE O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);

        addLogRow(">> Dados do Técnico - " + qry.size());

        try {

            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            lin = (Object[]) qry.get(0);
            p.print("0100"); // codigo 0100
            p.print("|" + nome); // nome do tecnico
            p.print("|" + cargo); // cargo do tecnico
            p.print("|" + dt_ini.replace("/", "")); // inicio do contrato de trabalho
            p.print("|" + dt_fin.replace("/", "")); // fim do contrato de trabalho
            p.print("|" + Util.extrairStr(lin[1]).replace(".", "").replace("/", "")); //cnpj
            // The CPF is printed exactly as passed, unlike in the 0050 line where punctuation is
            // stripped.
            p.print("|" + cpf); // cpf
            p.print("|" + fone); // telefone 
            p.print("|" + fax); // fax 
            p.println("|" + email); // e-mail
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorBloco0 += 1;
    }

    /**
     * Closes block 0 with a fixed count of 5. That equals one line each of 0000, 0001, 0050, 0100
     * and 0990, which holds when the organ query returns a single row.
     */
    public void encerra0() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Encerramento 0 - " + 1);
            p.print("0990");
            p.print("|");
            p.print("5"); // encerramento do Bloco 0 
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens block L and counts its own line toward the block total.
     */
    public void aberturaL() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Abertura - " + 1);
            p.print("L001");
            p.print("|");
            p.print("0"); // abertura do Bloco L
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The L001 line becomes part of the total later printed by encerraL.
        contadorL990 += 1;
    }

    /**
     * Writes one L050 line per EMO or EOA empenho of the year and organ. The inner joins drop any
     * empenho that lacks a supplier, ficha, expense element, sub-element or function parent. Row
     * columns: 0 ficha, 1 unit, 2 function, 3 sub-function, 4 program, 5 project, 6 element, 9
     * empenho number, 10 type, 11 date, 12 value, 13 history, 14 resource, 15 supplier.
     */
    public void empenhosL050() {

        String sql = "select FH.ID_FICHA, FH.ID_UNIDADE, FU.ID_FUNCAO, SU.ID_FUNCAO, FH.ID_PROGRAMA, FH.ID_PROJETO, EL.ID_DESPESA,\n"
                + "E.ID_MODALIDADE, E.ID_LICITACAO, E.ID_EMPENHO, E.TIPO_DESPESA, E.DATA, E.VALOR, E.HISTORICO, FH.ID_RECURSO, E.ID_FORNECEDOR\n"
                + "from CONTABIL_EMPENHO E\n"
                + "join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and F.ID_ORGAO = E.ID_ORGAO\n"
                + "join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_EXERCICIO = E.ID_EXERCICIO and FH.ID_ORGAO = E.ID_ORGAO\n"
                + "join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "join CONTABIL_DESPESA EL on EL.ID_REGDESPESA = D.ID_PARENTE\n"
                + "join CONTABIL_DESPESA SE on SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "join CONTABIL_FUNCAO SU on SU.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "join CONTABIL_FUNCAO FU on FU.ID_REGFUNCAO = SU.ID_PARENTE\n"
                + "left join CONTABIL_OBRA O on O.ID_OBRA = E.ID_OBRA and O.ID_ORGAO = E.ID_ORGAO and O.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "where E.TIPO_DESPESA in ('EMO', 'EOA') and E.ID_EXERCICIO = " + ano + "\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\norder by E.ID_EMPENHO";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);

        addLogRow(">> Empenhos - " + qry.size());

        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // An empty unit code is logged but the line is still written.
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }

                p.print("L050"); // codigo L050
                p.print("|");
                // Prints the organ id from Global, not a column of the query.
                p.print(Global.Orgao.id); // Codigo do orgao
                p.print("|"); // Cod. Unidade Orçamentária da Ficha
                p.print(Util.extrairStr(lin[1])); // Cod. Unidade Orçamentária da Ficha
                p.print("|"); // Cod. Função Orçamentária da Ficha
                p.print(Util.extrairStr(lin[2])); // Cod. Função Orçamentária da Ficha
                p.print("|"); // Cod. Sub-Função Orçamentária da Ficha
                p.print(Util.extrairStr(lin[3])); // Cod. Sub-Função Orçamentária da Ficha
                p.print("|"); // Cod. Programa Orçamentário da Ficha
                p.print(Util.extrairStr(lin[4])); // Cod. Programa Orçamentário da Ficha
                p.print("|"); // Cod. Programa Orçamentário da Ficha (repetido)
                // The program code fills two consecutive fields.
                p.print(Util.extrairStr(lin[4])); // Cod. Programa Orçamentário da Ficha (repetido)
                p.print("|"); // Cod. Ação (Projeto/Atividade/Operação Especial) Orçamentária da Ficha
                p.print(Util.extrairStr(lin[5])); // Cod. Ação (Projeto/Atividade/Operação Especial) Orçamentária da Ficha
                p.print("|"); // Cod. Natureza de Despesa da Ficha em Empenho
                p.print(Util.extrairStr(lin[6])); // Cod. Natureza de Despesa da Ficha em Empenho
                p.print("|"); // Cod. da Fonte de Recurso Orçamentário da Ficha
                // Keeps the first two characters of the resource code, so "0123" prints as "01". A
                // code shorter than two characters throws StringIndexOutOfBoundsException, which
                // the catch rethrows, ending the export.
                p.print(Util.extrairStr(lin[14]).substring(0, 2)); // Cod. da Fonte de Recurso Orçamentário da Ficha
                p.print("|"); // Cod. do Programa de Trabalho
                p.print(""); // Cod. do Programa de Trabalho
                p.print("|"); // Número do Empenho
                p.print(Util.extrairStr(lin[9])); // Número do Empenho
                p.print("|"); // Data do Empenho
                // The database date is converted by Util and its slashes are removed, giving an
                // eight-digit date.
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[11], acesso.getSgbd())).replaceAll("/", ""));
                p.print("|"); // Valor do Empenho
                // Takes the absolute value, so -150.5 and 150.5 print the same. Zero goes through
                // the multiply branch, and any minus sign left in the formatted text is removed on
                // the next line.
                double valor_empenho = Util.extrairDouble(lin[12]) > 0 ? Util.extrairDouble(lin[12]) : Util.extrairDouble(lin[12]) * -1;
                // Removing every dot leaves the comma as the decimal mark. If the formatted value
                // is 1.234,56 the field reads 1234,56.
                p.print(Util.parseSqlToBrFloat(valor_empenho).replace(".", "").replaceAll("-", ""));
                p.print("|"); // Tipo do Saldo Inicial do Empenho
                String tipo_empenho = "";
                // EMO maps to D and EOA to C. The query selects only these two types, so the empty
                // default is not reached from this query.
                if (Util.extrairStr(lin[10]).equals("EMO")) {
                    tipo_empenho = "D";
                } else if (Util.extrairStr(lin[10]).equals("EOA")) {
                    tipo_empenho = "C";
                }
                // Pads or cuts the flag to the one-character width of the field.
                p.print(Util.Texto.alinharEsquerda(tipo_empenho, 1));
                p.print("|"); // Codigo do Fornecedor
                p.print(Util.extrairStr(lin[15]));
                p.print("|"); // Histórico
                // Newlines are removed without a space, so text broken across lines joins up. An
                // empty history falls back to fixed text.
                String vshistorico = Util.extrairStr(lin[13]).replaceAll("\n", "").trim();
                if (vshistorico.length() > 0) {
                    p.println(vshistorico);
                } else {
                    p.println("EMPENHO EFETUADO NESTA DATA");
                }
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // L990 accumulates across writers, while the L050 count is replaced.
        contadorL990 += qry.size();
        contadorL050 = qry.size();
    }

    /**
     * Writes one L100 line per liquidation dated within ano of an EMO, EOA, SOA or SEO empenho of
     * the organ. Row columns: 0 empenho number, 1 liquidation id, 2 date, 3 value, 5 history, 6
     * cancellation flag.
     */
    public void liquidaEmpenhoL100() {

        // The dates are built day-first and converted by Util to the database format, unlike
        // getLiquidado, which passes a month-first literal directly.
        String data1 = Util.quotarStr(Util.parseBrStrToSqlDate("01/01/" + ano));
        String data2 = Util.quotarStr(Util.parseBrStrToSqlDate("31/12/" + ano));

        String sql = "select E.ID_EMPENHO, A.ID_LIQUIDACAO, A.DATA, A.VALOR, E.TIPO_DESPESA, A.HISTORICO, A.ANULACAO\n"
                + "from CONTABIL_LIQUIDACAO A\n"
                + "inner join CONTABIL_EMPENHO E on A.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SOA', 'SEO') AND A.DATA between " + data1 + " and " + data2 + "\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "order by E.ID_EMPENHO";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);

        addLogRow(">> Liquidação de Empenho - " + qry.size());

        try {
        // imprime as liquidações de empenho
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // The row is logged when the liquidation id is empty, and the line is still
                // written.
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }
                p.print("L100"); // codigo L100
                p.print("|"); // Número do empenho
                p.print(Util.extrairStr(lin[0])); // Número do empenho
                // The resource field is the fixed text 012 for every liquidation.
                p.print("|012"); // Cod. da Fonte de Recurso Orçamentário da Liquidação
                p.print("|"); // data da liquidacao
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[2], acesso.getSgbd())).replaceAll("/", ""));
                p.print("|"); // Valor da Liquidação
                double valor_liquidacao = Util.extrairDouble(lin[3]) > 0 ? Util.extrairDouble(lin[3]) : Util.extrairDouble(lin[3]) * -1;
                // Absolute value with the dots removed. Unlike L050, minus signs are not stripped
                // from this text.
                p.print(Util.parseSqlToBrFloat(valor_liquidacao).replace(".", ""));
                p.print("|"); // Tipo do Saldo na Liquidação
                String tipo_empenho = "";
                // Only an ANULACAO of exactly N gives D. Any other value, including empty, gives
                // C.
                if (Util.extrairStr(lin[6]).equals("N")) {
                    tipo_empenho = "D";
                } else {
                    tipo_empenho = "C";
                }
                p.print(tipo_empenho);
                p.print("|"); // Histórico
                // Newlines become spaces here, so words on separate lines stay apart.
                String vshistorico = Util.extrairStr(lin[5]).replaceAll("\n", " ").trim();
                if (vshistorico.length() > 0) {
                    p.println(vshistorico);
                } else {
                    p.println("LIQUIDACAO EFETUADO NESTA DATA");
                }
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL100 = qry.size();
    }

    /**
     * Writes one L150 line per payment of an EMO, EOA, SOA or SEO empenho, selected by the
     * payment's exercise. Row columns: 0 unit, 1 empenho, 2 payment id, 3 date, 4 value, 7
     * sub-element expense code, 8 plan account of the paying bank account, 9 cancellation flag.
     */
    public void pagamentoEmpenhoL150() {

        String sql = "select FR.ID_UNIDADE, E.ID_EMPENHO, A.ID_PAGTO, A.DATA, A.VALOR, E.TIPO_DESPESA, A.HISTORICO, D.ID_DESPESA AS DEBITO,\n"
                + "P.ID_PLANO AS CREDITO, A.ANULACAO\n"
                + "FROM CONTABIL_PAGAMENTO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON A.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FR ON FR.ID_FICHA = E.ID_FICHA AND FR.ID_ORGAO = E.ID_ORGAO AND FR.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = A.ID_CONTA AND C.ID_ORGAO = A.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SOA', 'SEO') and A.ID_EXERCICIO = " + ano + "\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "ORDER BY E.ID_EMPENHO";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Pagamento Empenhos - " + qry.size());

        try {
        // imprime os pagamentos de empenho
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                // The row is logged when the empenho number is empty, and the line is still
                // written.
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }
                p.print("L150"); // codigo L150
                p.print("|"); // Número do Empenho 
                p.print(Util.extrairStr(lin[1])); // Número do Empenho 
                p.print("|"); // Identificação do lançamento realizado 
                p.print(Util.extrairStr(lin[2])); // Identificação do lançamento realizado 
                p.print("|"); // data do pagamento
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[3], acesso.getSgbd())).replaceAll("/", ""));
                p.print("|"); // Valor do Pagamento
                double valor_pagto = Util.extrairDouble(lin[4]) > 0 ? Util.extrairDouble(lin[4]) : Util.extrairDouble(lin[4]) * -1;
                p.print(Util.parseSqlToBrFloat(valor_pagto).replace(".", ""));
                p.print("|"); // Tipo de saldo no pagamento
                String tipo_empenho = "";
                // Uses the same rule as L100: only N gives D, anything else gives C.
                if (Util.extrairStr(lin[9]).equals("N")) {
                    tipo_empenho = "D";
                } else {
                    tipo_empenho = "C";
                }
                p.print(Util.Texto.alinharEsquerda(tipo_empenho, 1));
                p.print("|"); // Identificador da Liquidação
                // The liquidation identifier is left empty. The query does not link a payment to a
                // liquidation.
                p.print(""); // Identificador da Liquidação
                p.print("|"); // Cod. da Natureza de Despesa do Pagamento
                p.print(Util.extrairStr(lin[7])); // Cod. da Natureza de Despesa do Pagamento
                p.print("|"); // Cod. da Unidade Orçamentária do Pagamento
                // The ficha's unit fills both this field and the financial unit field below.
                p.print(Util.extrairStr(lin[0])); // Cod. da Unidade Orçamentária do Pagamento
                p.print("|"); // Cod. Classificação Contábil do Pagamento
                p.print(Util.extrairStr(lin[8])); // Cod. Classificação Contábil do Pagamento
                p.print("|"); // Cod. Unidade Gestora Financeira
                p.print(Util.extrairStr(lin[0])); // Cod. Unidade Gestora Financeira
                p.println("");
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL150 = qry.size();
    }

    /**
     * Writes one L200 line per revenue account with revenue entries of type REO or ROA in the
     * year, summing the forecast and realised values. Columns 5 and 8 are the SQL literals '' and
     * 'S', and column 9 is the ancestor three parent levels above the revenue account (through S
     * and A).
     */
    public void balanceteReceitaL200() {

        String sql = "select FR.ID_EXERCICIO, R.ID_RECEITA, FR.ID_ORGAO, SUM(FR.VL_ORCADA), SUM(CL.VALOR), '', \n"
                + "R.NOME, S.NIVEL, 'S' AS TIPO, RU.ID_RECEITA\n"
                + "FROM CONTABIL_LANCTO_RECEITA CL\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = CL.ID_FICHA AND FR.ID_ORGAO = CL.ID_ORGAO AND FR.ID_EXERCICIO = CL.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA RU ON RU.ID_REGRECEITA = A.ID_PARENTE\n"
                + "WHERE FR.ID_ORGAO =" + Util.quotarStr(Global.Orgao.id)
                + "\nAND FR.ID_EXERCICIO =" + ano
                + "\nAND CL.TIPO IN ('REO', 'ROA')\n"
                + "GROUP BY FR.ID_EXERCICIO, R.ID_RECEITA, FR.ID_ORGAO, R.NOME, S.NIVEL, RU.ID_RECEITA\n"
                + "ORDER BY R.ID_RECEITA";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Balancete da Receita - " + qry.size());

        try {
        // imprime o balancete da receita
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                if (Util.extrairStr(lin[1]).length() == 0) {
                    // The row is logged when the revenue code is empty, and the line is still
                    // written.
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }
                p.print("L200"); // codigo L200
                p.print("|"); // Exercicio
                p.print(ano.replace("'", "")); // Exercicio
                p.print("|"); // Conta Contabil de Receita
                double valor_orcada = 0;
                double valor_realizada = 0;
                String id_receita = "";

                // A negative forecast is printed as its absolute value and switches the account
                // code to the ancestor in column 9. For example, a forecast of -500 prints 500,00
                // under the ancestor's code, while a forecast of 500 prints under the account's
                // own code.
                if (Util.extrairDouble(lin[3]) < 0) {
                    valor_orcada = Util.extrairDouble(lin[3]) * -1;
                    id_receita = Util.extrairStr(lin[9]);
                } else {
                    valor_orcada = Util.extrairDouble(lin[3]);
                    id_receita = Util.extrairStr(lin[1]);
                }
                // The realised total is always printed as an absolute value, whatever the sign of
                // the forecast.
                if (Util.extrairDouble(lin[4]) < 0) {
                    valor_realizada = Util.extrairDouble(lin[4]) * -1;
                } else {
                    valor_realizada = Util.extrairDouble(lin[4]);
                }

                p.print(id_receita); // Conta Contabil de Receita
                p.print("|"); // Cod. Unidade Gestora Financeira
                p.print(Util.extrairStr(lin[2])); // Cod. Unidade Gestora Financeira
                p.print("|"); // Saldo Inicial (Previsão Atualizada)
                p.print(Util.parseSqlToBrFloat(valor_orcada).replace(".", ""));
                p.print("|"); // Total das Receitas Realizadas
                p.print(Util.parseSqlToBrFloat(valor_realizada).replace(".", ""));
                p.print("|"); // Cod. Item Tributo
                p.print(Util.extrairStr(lin[5])); // Cod. Item Tributo
                p.print("|"); // nome da receita
                p.print(Util.extrairStr(lin[6])); // nome da receita
                p.print("|"); // Tipo Conta Contabil
                p.print(Util.extrairStr(lin[8]));
                p.print("|"); // nivel da receita
                p.print(Util.extrairStr(lin[7]));
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL200 = qry.size();
    }

    /**
     * Writes one L250 line per expense ficha of the organ and year, with its initial
     * appropriation. The ficha must have a unit, program, function chain and project to pass the
     * inner joins. Row columns: 1 ficha, 2 organ, 3 unit, 5 element, 7 function, 8 sub-function, 9
     * program, 10 project, 11 initial appropriation, 12 application.
     */
    public void balanceteDespesaL250() {

        String sql
                = "SELECT FH.ID_EXERCICIO, FH.ID_FICHA, FH.ID_ORGAO, FH.ID_UNIDADE, U.NOME, EL.ID_DESPESA, EL.NOME,\n"
                + "F.ID_FUNCAO, SF.ID_FUNCAO AS SUBFUNCAO, P.ID_PROGRAMA, PR.ID_PROJETO, \n"
                + "SUM(FH.VL_ORCADA) AS DOT_INICIAL, FH.ID_APLICACAO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_PROGRAMA P ON P.ID_PROGRAMA = FH.ID_PROGRAMA AND P.ID_REGFUNCAO = FH.ID_REGFUNCAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = P.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO AND PR.ID_ORGAO = FH.ID_ORGAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "WHERE FH.ID_EXERCICIO =" + ano
                + "\nAND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nGROUP BY FH.ID_EXERCICIO, FH.ID_FICHA, FH.ID_ORGAO, FH.ID_UNIDADE, \n"
                + "U.NOME, EL.ID_DESPESA, EL.NOME, F.ID_FUNCAO, SF.ID_FUNCAO, P.ID_PROGRAMA, \n"
                + "PR.ID_PROJETO, FH.ID_APLICACAO\n"
                + "ORDER BY FH.ID_UNIDADE, EL.ID_DESPESA";

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Balancete da Despesa - " + qry.size());

        try {
            // imprime o balancete da despesa
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);
                if (Util.extrairStr(lin[1]).length() == 0) {
                    addLogRow("   * Erro >> O codigo do sub-funcao deve ter 3 digitos - Ficha " + Util.extrairStr(lin[0]));
                }
                p.print("L250"); // codigo L250
                p.print("|"); // Exercicio
                p.print(ano.replace("'", "")); // Exercicio
                p.print("|"); // Cod. Unidade Gestora Financeira
                p.print(Util.extrairStr(lin[2])); // Cod. Unidade Gestora Financeira
                p.print("|"); // Cod. Unidade Gestora Orçamentária da Ficha
                p.print(Util.extrairStr(lin[3])); // Cod. Unidade Gestora Orçamentária da Ficha
                p.print("|"); // Cod. Função
                p.print(Util.extrairStr(lin[7])); // Cod. Função
                p.print("|"); // Cod. Sub-Função
                p.print(Util.extrairStr(lin[8]));
                p.print("|"); // Cod. Item do Programa de Trabalho
                p.print(Util.extrairStr(lin[9])); // Cod. Item do Programa de Trabalho
                p.print("|"); // Cod. Item Detalhado de Proj/Ativ
                // The program code also fills the detailed item field, and the element code fills
                // both cost centre fields below.
                p.print(Util.extrairStr(lin[9])); // Cod. Item Detalhado de Proj/Ativ
                p.print("|"); // Cod. Controle do item da ficha
                p.print(Util.extrairStr(lin[10])); // Cod. Controle do item da ficha
                p.print("|"); // Cod. do centro de custo
                p.print(Util.extrairStr(lin[5])); // Cod. do centro de custo
                p.print("|"); // Cod. Centro de custo simplificado
                p.print(Util.extrairStr(lin[5])); // Cod. Centro de custo simplificado
                p.print("|"); // Edição Ação
                p.print(Util.extrairStr(lin[12])); // Edição Ação
                p.print("|"); // Dotação Inicial
                // Goes through the String overload of parseSqlToBrFloat, because the sum is read
                // as text.
                p.print(Util.parseSqlToBrFloat(Util.extrairStr(lin[11])).replace(".", ""));
                p.print("|"); // Créditos Adicionais
                // Fixed zero. The additional credits appear only in the typed fields that follow.
                p.print("0,00"); // Créditos Adicionais
                p.print("|"); // Movimentações Cargo/Função
                // Each ficha triggers seven further queries (movement, special, extraordinary,
                // reduction, committed, liquidated, paid), so runtime grows with the number of
                // fichas. These totals are printed with their sign, and getReducao is already
                // positive.
                p.print(Util.parseSqlToBrFloat(getMovimento(Util.extrairStr(lin[1]))).replace(".", ""));
                p.print("|"); // Crédito Adicional Especial
                p.print(Util.parseSqlToBrFloat(getEspecial(Util.extrairStr(lin[1]))).replace(".", ""));
                p.print("|"); // Crédito Adicional Extraordinário
                p.print(Util.parseSqlToBrFloat(getExtra(Util.extrairStr(lin[1]))).replace(".", ""));
                p.print("|"); // Redução Orçamentária
                p.print(Util.parseSqlToBrFloat(getReducao(Util.extrairStr(lin[1]))).replace(".", ""));
                p.print("|"); // Recursos de Emendas
                p.print("0,00"); // Recursos de Emendas
                p.print("|"); // Restos a Pagar não Processados
                p.print("0,00"); // Restos a Pagar não Processados
                p.print("|"); // Detalhe da Codificação Orçamentária - Item Empenhado
                p.print(Util.parseSqlToBrFloat(getEmpenhada(Util.extrairStr(lin[1]))).replace(".", "")); // empenhado
                p.print("|"); // Detalhe da Codificação Orçamentária - Item Liquidado
                p.print(Util.parseSqlToBrFloat(getLiquidado(Util.extrairStr(lin[1]))).replace(".", "")); // liquidado
                p.print("|"); // Detalhe da Codificação Orçamentária - Item Pago
                p.print(Util.parseSqlToBrFloat(getPagamento(Util.extrairStr(lin[1]))).replace(".", "")); // pagto
                p.print("|"); // Detalhe da Codificação Orçamentária - Item RPP
                p.println("0,00"); // RPP
            }
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL250 = qry.size();
    }

    /**
     * Writes one L300 line per law, date, credit type and origin combination of the decrees in the
     * organ and year. Row columns: 0 law, 1 date, 2 credit type, 3 origin code, 4 summed credit
     * value, 5 summed revenue forecast of the credited ficha.
     */
    public void leiOrcamentoL300() {

        String sql
                = "SELECT L.ID_LEI, L.DATA, C.ID_TIPOCRED, C.CREDITO_ADICIONAL, SUM(C.VALOR) AS VL_ADICIONAL, SUM(R.VL_ORCADA) AS VL_RED_DOTACAO\n"
                + "FROM CONTABIL_DECRETO D\n"
                + "INNER JOIN CONTABIL_CREDITO C ON C.ID_DECRETO = D.ID_DECRETO AND C.ID_ORGAO = D.ID_ORGAO AND C.ID_EXERCICIO = D.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_LEI L ON L.ID_LEI = D.ID_LEI AND L.ID_ORGAO = D.ID_ORGAO AND L.ID_EXERCICIO = D.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA R ON R.ID_FICHA = C.ID_FICHA AND R.ID_ORGAO = C.ID_ORGAO AND R.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "WHERE D.ID_EXERCICIO =" + ano
                + "\nAND D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nGROUP BY L.ID_LEI, L.DATA, C.ID_TIPOCRED, C.CREDITO_ADICIONAL"
                + "\nORDER BY L.ID_LEI";

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Lei do Orçamento - " + qry.size());

        try {
            // imprime lei do orçamento
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L300"); // codigo L300

                p.print("|"); // Número da Lei
                p.print(Util.extrairStr(lin[0])); // Número da Lei
                p.print("|"); // Data da Lei
                p.print(Util.parseSqlToBrDate(Util.extrairDate(lin[1], acesso.getSgbd())).replaceAll("/", ""));
                p.print("|"); // Valor da Dotação Inicial
                double valor_dotacao = Util.extrairDouble(lin[4]) > 0 ? Util.extrairDouble(lin[4]) : Util.extrairDouble(lin[4]) * -1;
                p.print(Util.parseSqlToBrFloat(valor_dotacao).replace(".", ""));
                p.print("|"); // Valor da Redução da Dotação
                double valor_reducao = Util.extrairDouble(lin[5]) > 0 ? Util.extrairDouble(lin[5]) : Util.extrairDouble(lin[5]) * -1;
                p.print(Util.parseSqlToBrFloat(valor_reducao).replace(".", ""));
                p.print("|"); // Tipo Crédito Adicional
                String tipo_cred_adic = "";
                // Credit types 1, 2 and 3 pass through unchanged. Any other value prints an empty
                // field.
                if (Util.extrairStr(lin[2]).equals("1")) { // Suplementar
                    tipo_cred_adic = "1";
                } else if (Util.extrairStr(lin[2]).equals("2")) { // Especial
                    tipo_cred_adic = "2";
                } else if (Util.extrairStr(lin[2]).equals("3")) { // Extraordinário
                    tipo_cred_adic = "3";
                }
                p.print(tipo_cred_adic); // tipo credito adicional
                p.print("|"); // Origem do Recurso para Abertura do Crédito Adicional
                String tipo_orig_rec = "";
                // Maps the origin code to the file's code: 1 gives 5, 2 gives 2, 3 gives 1, 4
                // gives 3, and 7 or any other value gives 5. For example, origin 4 prints 3 and
                // origin 6 prints 5.
                if (Util.extrairStr(lin[3]).equals("1")) { // Superavit Financeiro
                    tipo_orig_rec = "5";
                } else if (Util.extrairStr(lin[3]).equals("2")) { // Excesso de Arrecadação
                    tipo_orig_rec = "2";
                } else if (Util.extrairStr(lin[3]).equals("3")) { // Anulação de Dotação Orçamentária
                    tipo_orig_rec = "1";
                } else if (Util.extrairStr(lin[3]).equals("4")) { // Operação de Crédito
                    tipo_orig_rec = "3";
                } else if (Util.extrairStr(lin[3]).equals("7")) { // Ordinário
                    tipo_orig_rec = "5";
                } else {
                    tipo_orig_rec = "5";
                }
                p.print(tipo_orig_rec); // Origem do Recurso para Abertura do Crédito Adicional
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL300 = qry.size();
    }

    /**
     * Lists every organ in the table with the export year. Unlike the other writers, it is not
     * limited to Global.Orgao.id.
     */
    public void orgao() {

        String sql
                = "SELECT O.ID_ORGAO, O.NOME \n"
                + "FROM CONTABIL_ORGAO O\n"
                + "ORDER BY O.NOME";

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Órgão - " + qry.size());

        try {
            // imprime os orgaos
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L350"); // codigo L350
                p.print("|"); // ano
                p.print(ano.replace("'", "")); // ano
                p.print("|"); // id orgao
                p.print(Util.extrairStr(lin[0])); // id orgao
                p.print("|"); // nome orgao
                p.print(Util.extrairStr(lin[1])); // nome orgao
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL350 = qry.size();
    }

    /**
     * Writes one L400 line per unit of type E of the organ in the year, ordered by unit id.
     */
    public void unidade() {

        String sql
                = "select U.ID_EXERCICIO, U.ID_ORGAO, U.ID_UNIDADE, U.NOME, O.CNPJ\n"
                + "from CONTABIL_UNIDADE U\n"
                + "join CONTABIL_ORGAO O on O.ID_ORGAO = U.ID_ORGAO\n"
                + "where U.ID_EXERCICIO =" + ano
                + "\nand U.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand U.TIPO_UNIDADE = 'E'"
                + "\norder by U.ID_UNIDADE";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Unidade- " + qry.size());

        try {
            // imprime as unidades
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L400"); // codigo L400
                p.print("|"); // ano
                p.print(Util.extrairStr(lin[0])); // ano
                p.print("|"); // id orgao
                p.print(Util.extrairStr(lin[1])); // id orgao
                p.print("|"); // id unidade
                p.print(Util.extrairStr(lin[2])); // id unidade
                p.print("|"); // nome unidade
                p.print(Util.extrairStr(lin[3])); // nome unidade
                p.print("|"); // tipo unidade

                String tp_unidade = "";

                // The unit type depends only on the exact organ id string: 020000 gives 01, 010000
                // gives 02, and anything else gives 06.
                if (Util.extrairStr(lin[1]).equals("020000")) {        // prefeitura
                    tp_unidade = "01";
                } else if (Util.extrairStr(lin[1]).equals("010000")) { // camara
                    tp_unidade = "02";
                } else {                                               // outros
                    tp_unidade = "06";
                }
                p.print(tp_unidade); // tipo unidade
                p.print("|"); // CNPJ
                // The organ CNPJ is printed as stored, without the punctuation stripping used in
                // the 0050 line and the file name.
                p.print(Util.extrairStr(lin[4])); // CNPJ
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL400 = qry.size();
    }

    /**
     * Lists each distinct function reached from expense fichas of the year. The query has no organ
     * filter, so fichas of every organ count.
     */
    public void funcao() {

        String sql
                = "SELECT distinct FU.ID_FUNCAO, FU.NOME\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "join CONTABIL_FUNCAO SU on SU.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "join CONTABIL_FUNCAO FU on FU.ID_REGFUNCAO = SU.ID_PARENTE\n"
                + "where FH.ID_EXERCICIO = " + ano;

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Função- " + qry.size());

        try {
            // imprime as funcoes
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L450"); // codigo L450
                p.print("|"); // ano
                p.print(ano.replace("'", "")); // ano
                p.print("|"); // id funcao orcamentaria
                p.print(Util.extrairStr(lin[0])); // id funcao
                p.print("|"); // nome funcao
                p.print(Util.extrairStr(lin[1])); // nome funcao
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL450 = qry.size();
    }

    /**
     * Same selection as funcao, but one level down: distinct sub-functions of the year's fichas,
     * again with no organ filter.
     */
    public void subFuncao() {

        String sql
                = "SELECT distinct SU.ID_FUNCAO, SU.NOME \n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "join CONTABIL_FUNCAO SU on SU.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "join CONTABIL_FUNCAO FU on FU.ID_REGFUNCAO = SU.ID_PARENTE\n"
                + "where FH.ID_EXERCICIO = " + ano;

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Sub-Função - " + qry.size());

        try {
            // imprime as sub-funcoes
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L500"); // codigo L500
                p.print("|"); // ano
                p.print(ano.replace("'", "")); // ano
                p.print("|"); // id sub-funcao orcamentaria
                p.print(Util.extrairStr(lin[0])); // id sub-funcao
                p.print("|"); // nome sub-funcao
                p.print(Util.extrairStr(lin[1])); // nome sub-funcao
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL500 = qry.size();
    }

    /**
     * Lists each distinct program used by the organ's expense fichas in the year, ordered by
     * program id.
     */
    public void programas() {

        String sql
                = "SELECT distinct P.ID_EXERCICIO, P.ID_PROGRAMA, P.NOME\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_PROGRAMA P ON P.ID_PROGRAMA = FH.ID_PROGRAMA AND P.ID_REGFUNCAO = FH.ID_REGFUNCAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "where P.ID_EXERCICIO = " + ano
                + " and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nORDER BY P.ID_PROGRAMA";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Programas - " + qry.size());

        try {
            // imprime os programas
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L550"); // codigo L550
                p.print("|"); // ano
                p.print(Util.extrairStr(lin[0])); // ano
                p.print("|"); // id programa
                p.print(Util.extrairStr(lin[1])); // id programa
                p.print("|"); // nome programa
                p.print(Util.extrairStr(lin[2])); // nome programa
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL550 = qry.size();
    }

    /**
     * Runs the same query as programas and differs only in the L600 record code, so L550 and L600
     * always have the same line count.
     */
    public void subProgramas() {

        String sql
                = "SELECT distinct P.ID_EXERCICIO, P.ID_PROGRAMA, P.NOME\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_PROGRAMA P ON P.ID_PROGRAMA = FH.ID_PROGRAMA AND P.ID_REGFUNCAO = FH.ID_REGFUNCAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "where P.ID_EXERCICIO = " + ano
                + " and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nORDER BY P.ID_PROGRAMA";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Sub Programas - " + qry.size());

        try {
            // imprime os sub programas
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L600"); // codigo L600
                p.print("|"); // ano
                p.print(Util.extrairStr(lin[0])); // ano
                p.print("|"); // id programa
                p.print(Util.extrairStr(lin[1])); // id programa
                p.print("|"); // nome programa
                p.print(Util.extrairStr(lin[2])); // nome programa
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL600 = qry.size();
    }

    /**
     * Lists the organ's projects and activities for the year, ordered by name. The last field is
     * the fixed type 02.
     */
    public void projetoAtiv() {

        String sql
                = "SELECT distinct P.ID_EXERCICIO, P.ID_PROJETO, P.NOME\n"
                + "FROM CONTABIL_PROJETO P\n"
                + "WHERE P.ID_EXERCICIO = " + ano + "\n"
                + "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "ORDER BY P.NOME";

        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Projeto Atividade - " + qry.size());

        try {
            // imprime os projetos/atividades
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L650"); // codigo L650
                p.print("|"); // ano
                p.print(Util.extrairStr(lin[0])); // ano
                p.print("|"); // id projeto
                p.print(Util.extrairStr(lin[1])); // id projeto
                p.print("|"); // nome projeto
                p.print(Util.extrairStr(lin[2])); // nome projeto
                // println ends the line after the type field, with no trailing separator.
                p.println("|02"); //tipo
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL650 = qry.size();
    }

    /**
     * Lists each distinct expense element (the parent of the ficha's expense) used in the year,
     * with no organ filter. It is ordered by the first column, the element code.
     */
    public void rubrica() {

        String sql
                = "select distinct EL.ID_DESPESA, EL.NOME, EL.NIVEL\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "join CONTABIL_DESPESA EL on EL.ID_REGDESPESA = D.ID_PARENTE\n"
                + "where FH.ID_EXERCICIO = " + ano + "\n"
                + "order by 1";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Rubrica da despesa - " + qry.size());

        try {
            // imprime as rubricas da despesa
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L700"); // codigo L700
                p.print("|"); // ano
                p.print(ano.replace("'", "")); // ano
                p.print("|"); // id despesa
                p.print(Util.extrairStr(lin[0])); // id despesa
                p.print("|"); // nome despesa
                p.print(Util.extrairStr(lin[1])); // nome despesa
                p.print("|"); //tipo
                p.print("A"); //tipo
                p.print("|"); //nivel
                p.print(Util.extrairStr(lin[2])); //nivel
                p.println("");
            }

            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL700 = qry.size();
    }

    /**
     * Writes one L750 line per supplier of the organ with an EMO or EMR empenho whose exercise is
     * between ano_inicial and ano. Row columns: 0 id, 1 name, 2 type, 3 CPF or CNPJ, 5 address, 6
     * city, 7 state, 8 postal code.
     */
    public void fornecedor() {

        // Concatenates ano_inicial, so this writer depends on aberturaReg0 having run earlier in
        // the same export.
        String sql
                = "select distinct F.ID_FORNECEDOR, F.NOME, F.ID_TIPO, F.CPF_CNPJ, F.PIS, F.ENDERECO, F.CIDADE, F.ESTADO, F.CEP\n"
                + "from FORNECEDOR F\n"
                + "inner join CONTABIL_EMPENHO E on E.ID_FORNECEDOR = F.ID_FORNECEDOR and E.ID_ORGAO = F.ID_ORGAO\n"
                + "inner join FORNECEDOR_TIPO FT ON FT.ID_TIPO = F.ID_TIPO\n"
                + "where F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and E.ID_EXERCICIO between " + ano_inicial + " and " + ano.replace("'", "") + "\n"
                + "and E.TIPO_DESPESA in ('EMO', 'EMR')\n"
                + "order by F.ID_FORNECEDOR";
        System.err.println(sql);
        Vector qry = acesso.getVector(sql);
        addLogRow(">> Fornecedor - " + qry.size());

        try {
            // imprime os fornecedores
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            Object[] lin = null;
            for (int i = 0; i < qry.size(); i++) {
                lin = (Object[]) qry.get(i);

                p.print("L750"); // codigo L750
                p.print("|"); // ano
                p.print(ano.replace("'", "")); // ano
                p.print("|"); // id fornecedor
                p.print(Util.extrairStr(lin[0])); // id fornecedor
                p.print("|"); // nome fornecedor
                p.print(Util.extrairStr(lin[1])); // nome fornecedor
                p.print("|"); //tipo
                String tp_fornecedor = "";
                // Supplier type 2 prints 1 (CPF). Type 1 and any other value print 2 (CNPJ), so
                // only 1 or 2 ever reaches the branch below.
                if (Util.extrairStr(lin[2]).equals("1")) {
                    tp_fornecedor = "2";
                } else if (Util.extrairStr(lin[2]).equals("2")) {
                    tp_fornecedor = "1";
                } else {
                    tp_fornecedor = "2";
                }
                p.print(tp_fornecedor);
                p.print("|"); //cpf cnpj
                String cnpj = "";
                String cpf  = "";
                // Both branches emit the same columns: a CNPJ slot, a CPF slot and one empty slot.
                // A CPF supplier therefore gives ||cpf| and a CNPJ supplier gives |cnpj||, and the
                // fields after them stay aligned.
                if (tp_fornecedor.equals("1")) { // cpf
                    p.print("|"); // cnpj vazio
                    cpf = Util.extrairStr(lin[3]).trim().replace(".", "").replace("/", "").replace("-", "");
                    p.print(cpf);
                    p.print("|");
                } else if (tp_fornecedor.equals("2")) { // cnpj
                    cnpj = Util.extrairStr(lin[3]).trim().replace(".", "").replace("/", "").replace("-", "");
                    p.print(cnpj);
                    p.print("|");
                    p.print("|"); // cpf vazio
                }
                p.print("|"); // endereco
                p.print(Util.extrairStr(lin[5]));

                p.print("|"); // cidade
                p.print(Util.extrairStr(lin[6]));

                p.print("|"); // estado
                p.print(Util.extrairStr(lin[7]));

                p.print("|"); // cep
                // The postal code is trimmed and stripped of dots, slashes and dashes.
                p.print(Util.extrairStr(lin[8]).trim().replace(".", "").replace("/", "").replace("-", ""));

                // Leaves a trailing empty field before the line ends.
                p.print("|");
                p.println("");
            }
            p.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += qry.size();
        contadorL750 = qry.size();
    }

    /**
     * Writes a single L800 line containing only the record code, and counts it as one line in both
     * counters.
     */
    public void obras() {

        addLogRow(">> Obras - " + 1);

        try {
            // imprime o registro de obras
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            p.print("L800"); // codigo L800
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        contadorL990 += 1;
        contadorL800 = 1;
    }

    /**
     * Closes block L with its total line count, including L001, all data lines, L800 and this L990
     * line.
     */
    public void encerraL() {

        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Fechamento - 1");
            p.print("L990");
            p.print("|");
            // Counts the L990 line itself before the total is printed.
            contadorL990 += 1;
            // Post-increment prints the total and then adds one more. With L001, 3 L050 lines and
            // L800, the printed value is 6 and contadorL990 becomes 7.
            p.print(contadorL990++); // quantidade de linhas do bloco L
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the fixed 9001 line that opens block 9.
     */
    public void abertura9() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Bloco 9 - 1");
            p.print("9001");
            p.print("|");
            p.print("0"); // abertura do Bloco 9
            p.println("");
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the 9900 count lines, one per register type in the file, and advances contador9990.
     * For example, if only L050 (3 lines) and the always-present L800 appear, there are 13 lines
     * of 9900, contador9990 goes from 9 to 15, and contadorL990 goes from 7 to 8.
     */
    public void reg9900() {

        try {
            // imprime a quantidade de registros por tipo
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Registro 9900 - 1");

            // These register types are listed with a fixed count of 1, whatever the organ query
            // returned.
            p.println("9900|" + "0000" + "|" + "1");
            p.println("9900|" + "0001" + "|" + "1");
            p.println("9900|" + "0050" + "|" + "1");
            p.println("9900|" + "0100" + "|" + "1");
            p.println("9900|" + "0990" + "|" + "1");
            p.println("9900|" + "L001"  + "|" + "1");
            
            // Each L register with lines gets one 9900 entry and adds one to contador9990. A
            // register with no lines is left out of the list entirely.
            if (contadorL050 > 0){
                p.println("9900|" + "L050"  + "|" + contadorL050);
                contador9990 += 1;
            }
            if (contadorL100 > 0){
                p.println("9900|" + "L100"  + "|" + contadorL100);
                contador9990 += 1;
            }
            if (contadorL150 > 0){
                p.println("9900|" + "L150"  + "|" + contadorL150);
                contador9990 += 1;
            }
            if (contadorL200 > 0){
                p.println("9900|" + "L200"  + "|" + contadorL200);
                contador9990 += 1;
            }
            if (contadorL250 > 0){
                p.println("9900|" + "L250"  + "|" + contadorL250);
                contador9990 += 1;
            }
            if (contadorL300 > 0){
                p.println("9900|" + "L300"  + "|" + contadorL300);
                contador9990 += 1;
            }
            if (contadorL350 > 0){
                p.println("9900|" + "L350"  + "|" + contadorL350);
                contador9990 += 1;
            }
            
            if (contadorL400 > 0){
                p.println("9900|" + "L400"  + "|" + contadorL400);
                contador9990 += 1;
            }
            if (contadorL450 > 0){
                p.println("9900|" + "L450"  + "|" + contadorL450);
                contador9990 += 1;
            }
            if (contadorL500 > 0){
                p.println("9900|" + "L500"  + "|" + contadorL500);
                contador9990 += 1;
            }
            
            if (contadorL550 > 0){
                p.println("9900|" + "L550"  + "|" + contadorL550);
                contador9990 += 1;
            }
            if (contadorL600 > 0){
                p.println("9900|" + "L600"  + "|" + contadorL600);
                contador9990 += 1;
            }
            if (contadorL650 > 0){
                p.println("9900|" + "L650"  + "|" + contadorL650);
                contador9990 += 1;
            }
            if (contadorL700 > 0){
                p.println("9900|" + "L700"  + "|" + contadorL700);
                contador9990 += 1;
            }
            if (contadorL750 > 0){
                p.println("9900|" + "L750"  + "|" + contadorL750);
                contador9990 += 1;
            }
            if (contadorL800 > 0){
                p.println("9900|" + "L800"  + "|" + contadorL800);
                contador9990 += 1;
            }
            
            p.println("9900|" + "L990"  + "|" + "1");
            p.println("9900|" + "9001"  + "|" + "1");
            // Counts the 9001 line in advance, so that the value printed on the next line includes
            // every 9900 line.
            contador9990 += 1;
            // The 9900 lines are the six above L050, one per L register present and the five
            // from L990 to 9999, which is one more than contador9990 holds here.
            p.println("9900|" + "9900"  + "|" + (contador9990 + 1));
            contador9990 += 1;
            p.println("9900|" + "9990"  + "|" + "1");
            contador9990 += 1;
            p.println("9900|" + "9999"  + "|" + "1");
            contador9990 += 1;
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The extra increment that, together with encerraL's post-increment, supplies the +2 that
        // encerraArqDig relies on.
        contadorL990 += 1;
    }

    /**
     * Closes block 9 with its line count. In the reg9900 example, contador9990 reaches 16: 9001,
     * 13 lines of 9900, 9990 and 9999.
     */
    public void encerra9() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Registro 9990 - 1");
            p.print("9990");
            p.print("|");
            // Adds the 9990 line. The 9999 line was already counted in reg9900, so the printed
            // total includes it.
            contador9990 += 1;
            p.println(contador9990);
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the 9999 line with the whole-file line count, which encerraL, reg9900 and encerra9
     * must have prepared.
     */
    public void encerraArqDig() {
        try {
            FileOutputStream fos = new FileOutputStream(imprime(), true);
            PrintWriter p = new PrintWriter(fos);
            addLogRow(">> Registro 9999 - 1");
            p.print("9999");
            p.print("|");
            // contadorL990 is two above the block L size and contador9990 equals the block 9 size.
            // Those two extra plus 3 give the five lines of block 0. In the example, 8 + 16 + 3 =
            // 27 = 5 + 6 + 16.
            p.print(contadorL990 + contador9990 + 3);
            // print rather than println, so the file ends without a final newline.
            p.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new File on each call, as caminho/manad_<cnpj_entidade>_<ano without quotes>.txt.
     * Every writer resolves the name at the moment it writes, so the name depends on the current
     * cnpj_entidade.
     */
    public File imprime() {

        return new File(caminho + "/" + "manad" + "_" + cnpj_entidade + "_" + ano.replace("'", "")+ ".txt");

    }

}
