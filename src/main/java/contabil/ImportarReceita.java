/*
 * Imports daily revenue receipts from a fixed-width text file into CONTABIL_LANCTO_RECEITA for the
 * current órgão and exercise, from a Swing panel with open, import, reverse and close buttons. The
 * user opens a file, whose text is previewed in the area, then Importar starts a worker thread
 * that takes a new transaction and calls importar. importar reads each line beginning with 'B',
 * finds that day's caixa, runs the ficha checks, inserts one lancto and posts its ledger entries
 * through aposInserir on the same connection. Per-line values live in instance fields, so the
 * checks and aposInserir read the line being processed and must run after importar sets them. Any
 * reported problem makes importar return false and the whole file is rolled back; otherwise it is
 * committed and the caixa of the last date read is recalculated.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.HotkeyPanel;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel shown in the main frame's body; it keeps the selected file and the fields of the record
 * being imported, which pass between the methods that parse, check and post it.
 */
public class ImportarReceita extends HotkeyPanel {

    private Acesso acesso;
    private FrmPrincipal principal;
    private boolean mudando_valor = false;
    /**
     * Set by abrirArquivo when the user approves a file; while it is null importar refuses to run.
     */
    private File arquivo;
    /**
     * Worker running the import. It is non-null while a run is in progress, which is how
     * btnImportarActionPerformed ignores a second click, and it is cleared when the run ends or is
     * interrupted.
     */
    private Thread threadExportar;
    /**
     * Four-character ficha field of the current line, kept as text because the extra and
     * rendimento types use only its characters 1 to 3.
     */
    private String id_ficha;
    /**
     * Account number parsed from columns 17 to 19 of the current line; it goes into the insert and
     * into the ledger posting.
     */
    private int id_conta;

    /**
     * Evento de tecla hotkey F3
    */
    protected void eventoF3() {
    }

    /**
     * Evento de tecla hotkey F4
    */
    protected void eventoF4() {
    }

    /**
     * Evento de tecla hotkey F5
    */
    protected void eventoF5() {
    }

    /**
     * Evento de tecla hotkey F7
    */
    protected void eventoF7() {
    }

    /**
     * Evento de tecla hotkey F8
    */
    protected void eventoF8() {
    }

    /**
     * Evento de tecla hotkey F12
    */
    protected void eventoF12() {
        // The key acts only while the Fechar button is enabled, so F12 follows the button's state.
        if (btnFechar.isEnabled()) {
            fechar();
        }
    }

    /**
     * principal may be null, which fechar checks before showing the default body; acesso supplies
     * connections, queries and the SGBD name.
     */
    public ImportarReceita(FrmPrincipal principal, Acesso acesso) {
        this.acesso = acesso;
        this.principal = principal;
        initComponents();
        // The bar stays hidden until an import thread starts.
        pbProgresso.setVisible(false);
    }


    /**
     * Lets the user pick a file, stores it in arquivo and appends its lines to the text area as a
     * preview; nothing is parsed or checked here.
     */
    private void abrirArquivo() {
        Object linha[] = new Object[4];
        JFileChooser fcArquivo = new JFileChooser();
        fcArquivo.setDialogType(JFileChooser.OPEN_DIALOG);
        fcArquivo.setDialogTitle("Abrir arquivo...");
        fcArquivo.setApproveButtonText("Abrir");

        // Cancelling the dialog leaves arquivo and the area unchanged.
        if(fcArquivo.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            arquivo = fcArquivo.getSelectedFile();
            labArquivo.setText("Arquivo: "+fcArquivo.getSelectedFile().getName());
            try {
                BufferedReader entrada = new BufferedReader(new FileReader(arquivo));
                String conteudo = "";

                while((conteudo = entrada.readLine()) != null){
                    // readLine drops the line terminator, so '\n' is added back. Text is appended
                    // to whatever the area already holds; importar clears it before writing its
                    // report.
                    txtArq.setText(txtArq.getText() + conteudo + '\n');
                }
                entrada.close();
            } catch (FileNotFoundException ex) {
                // arquivo was set before the read, so after a read error Importar still tries this
                // same file.
                JOptionPane.showMessageDialog(null,"Erro na abertura do arquivo!","Receita",JOptionPane.ERROR_MESSAGE);
            } catch (IOException ex){
                JOptionPane.showMessageDialog(null,"Erro na leitura dos dados!","Receita",JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Fields of the line being imported, set by importar and read by aposInserir and the check
     * methods; each 'B' line overwrites the previous line's values.
     */
    private String valor="", tipo="";
    /**
     * Number taken from the GEN_LANCTO_RECEITA generator. On SQL Server it is not refreshed and
     * keeps its last value, 0 at first, which is also what aposInserir copies into the ledger
     * entry.
     */
    private int id_lancto = 0;
    /**
     * id_form and tp_imovel hold SQL text, either a number or the literal null, because they are
     * concatenated straight into the INSERT.
     */
    private String data="", historico="", id_form = "", tp_imovel = "";
    /**
     * Caixa of the line's date; it is stored in NUM_GUIA and also builds the ledger guide number.
     */
    private int id_caixa;
    /**
     * Returns true only if no line reported a problem. Each problem is appended to the text area
     * and processing goes on, so one run lists every faulty line. SQL errors and runtime errors
     * from parsing propagate to the caller, which rolls back; file errors are handled here.
     */
    private boolean importar(EddyConnection c) throws SQLException {
        boolean out = true;
        if (arquivo == null) {
            JOptionPane.showMessageDialog(null,"Selecione um arquivo!","Receita",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // Clears the preview so that from here on the area holds only the import report.
        txtArq.setText("");
        try {
            BufferedReader entrada = new BufferedReader(new FileReader(arquivo));
            String conteudo = "";
            while((conteudo = entrada.readLine()) != null){
                // Only records starting with 'B' are imported; any other line, empty ones
                // included, is skipped without a report. The isEmpty test must come first because
                // charAt(0) throws on an empty line.
                if (!conteudo.isEmpty() && conteudo.charAt(0) == 'B'){
                    // Columns 5 to 12 are split into groups of 2, 2 and 4 characters and joined
                    // with slashes, the form Util.brToJavaDate receives for the caixa query and
                    // each insert.
                    data = conteudo.substring(5,7) + "/" + conteudo.substring(7,9) + "/" + conteudo.substring(9,13); //8
                    // A caixa must exist for the órgão on that date; without one the line is
                    // reported and none of its other fields is read.
                    String sql = "SELECT ID_CAIXA FROM CONTABIL_CAIXA WHERE ID_ORGAO = "
                            + Util.quotarStr(Global.Orgao.id) + " AND DATA = "
                            + Util.quotarStr(Util.brToJavaDate(data));
                    ResultSet rs = c.createEddyStatement().executeQuery(sql);

                    if (rs.next()) {
                        id_caixa = rs.getInt(1);
                        id_ficha = conteudo.substring(13,17); //4
                        // parseInt throws on a non-digit here, and that exception ends the whole
                        // import in a rollback.
                        id_conta = Integer.parseInt(conteudo.substring(17,20)); //3
                        // The amount has 16 integer digits and 2 decimals with no separator in the
                        // file. Example: columns 20 to 35 "0000000000012345" and 36 to 37 "67"
                        // give "0000000000012345.67", which decimal() later writes as 12345.67.
                        valor = conteudo.substring(20,36) + "." + conteudo.substring(36,38); //18
                        // Single-character type in column 38 that selects the insert branch below
                        // and how the ficha number is read.
                        tipo = conteudo.substring(38,39); //1
                        // Defaults for lines that stop at column 39 and so carry no supplier or
                        // imóvel part.
                        id_form = "null";
                        tp_imovel = "null";
                        // isFichaAtiva returns true when the ficha has no row or IS_ATIVO is 'N'.
                        // A failing check only sets out to false; the line is still inserted
                        // below, and the final rollback undoes it along with the rest of the file.
                        if (isFichaAtiva(id_ficha, c)) {
                            txtArq.setText(txtArq.getText()+ "-> FICHA INATIVA "
                                +data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                            out = false;
                        }
                        // Same rule applied to the recurso linked to the ficha through
                        // ID_APLICACAO.
                        if (isRecursoAtivo(id_ficha, c)) {
                            txtArq.setText(txtArq.getText()+ "-> RECURSO INATIVA "
                                +data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                            out = false;
                        }
                        // Flags fichas whose revenue two levels up has a code starting with '9';
                        // never raised for tipo 'E'.
                        if (isReceita9(id_ficha, c)) {
                            txtArq.setText(txtArq.getText()+ "-> FICHA NÃO PODE RECEBER IMPORTAÇÃO VIA BAR "
                                +data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                            out = false;
                        }
                        // Supplier and imóvel data are optional and exist only when the line runs
                        // past column 39. A supplier field cut short by the line's end is read as
                        // far as it goes, like one padded with blanks.
                        if (conteudo.length() > 39) {
                            // Column 43 is the imóvel code, and it is also the last character of
                            // the five-character supplier field read below. Codes 1, 2 and 3 map
                            // to three plan-account ids for the current exercise; any other value
                            // gives null. Only the 'O' insert stores the result, as ID_APLICACAO.
                            if (conteudo.length() > 43) {
                                tp_imovel = conteudo.substring(43,44); //1
                                if (tp_imovel.equals("1")) {
                                    tp_imovel = String.valueOf(Funcao.getIdPlanoConta(acesso,"123210203",Global.exercicio));
                                } else if (tp_imovel.equals("2")) {
                                    tp_imovel = String.valueOf(Funcao.getIdPlanoConta(acesso,"123210202",Global.exercicio));
                                } else if (tp_imovel.equals("3")) {
                                    tp_imovel = String.valueOf(Funcao.getIdPlanoConta(acesso,"123219999",Global.exercicio));
                                } else {
                                    tp_imovel = "null";
                                }
                            }
                            int quant = 0;
                            // Example: a line of 42 characters yields a three-character supplier
                            // field, columns 39 to 41.
                            id_form = conteudo.substring(39, Math.min(44, conteudo.length())); //5
                            // A field of five zeros or only blanks means no supplier and becomes
                            // SQL null.
                            if (!id_form.equals("00000") && !id_form.trim().equals("")){
                                quant = getFornecedor(id_form);
                                if (quant == 0) {
                                    txtArq.setText(txtArq.getText()+ "-> Fornecedor não cadastrado -> "+id_form+'\n');
                                    id_form = "null";
                                    out = false;
                                } else {
                                    // Stored as a plain number, so leading zeros go: "00042"
                                    // becomes 42.
                                    id_form = String.valueOf(numero(id_form));
                                }
                            } else {
                               id_form = "null";
                            }
                        }
                        // On SQL Server no generator value is taken, and both INSERT forms leave
                        // the ID_LANCTO column and its value out.
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            id_lancto = Acesso.generator(acesso.getEddyConexao(), "GEN_LANCTO_RECEITA");//proximo do generator
                        }
                        // Default history, replaced in the 'R' and extra branches before their
                        // insert.
                        historico = "RECEITA DO DIA. AUT.";
                        // The convenio lookup needs the number as it appears in
                        // CONTABIL_FICHA_RECEITA; for tipo 'E' the first character is dropped, so
                        // "1045" becomes "045" and then 45.
                        String id_ = id_ficha;
                        if (tipo.charAt(0) == 'E') {
                            id_ = id_ficha.substring(1, 4);
                        }

                        String sqlConvenio = "SELECT ID_CONVENIO\n" +
                                "FROM CONTABIL_FICHA_RECEITA F\n" +
                                "WHERE F.ID_FICHA = " + numero(id_) + "\n" +
                                "AND F.ID_ORGAO = '" + Global.Orgao.id + "'\n" +
                                "AND F.ID_EXERCICIO = " + Global.exercicio;
                        String idConvenio = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sqlConvenio);
                        // A missing convenio becomes an empty string, which makes every insert
                        // leave out both the ID_CONVENIO column and its value.
                        if (idConvenio == null) {
                            idConvenio = "";
                        }
                        // 'O' inserts an REO entry with supplier and imóvel account, 'X' a negated
                        // REO entry with supplier, 'R' an REO entry without supplier, and any
                        // other type an REE entry against the extra ficha.
                        if (tipo.charAt(0) == 'O'){
                            sql = "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, "+
                                (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LANCTO, ") +
                                "ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO, NUM_GUIA, COMP_CADASTRO, ID_FORNECEDOR, ID_APLICACAO "+
                                (!idConvenio.trim().isEmpty() ? ",ID_CONVENIO" : "") +
                                ") VALUES ("+
                                "'REO', " +
                                (acesso.getSgbd().equals("sqlserver") ? "" : id_lancto + ", ") +
                                Global.exercicio + ", " +
                                Util.quotarStr(Global.Orgao.id) + ", "+
                                id_conta +", "+
                                numero(id_ficha)+", "+
                                Util.quotarStr(Util.brToJavaDate(data)) +", "+
                                decimal(valor)+", "+
                                Util.quotarStr(historico) + ", "+
                                id_caixa +", "+
                                Global.Competencia.obterCompetencia() +", "+
                                id_form +", "+
                                tp_imovel +
                                (!idConvenio.trim().isEmpty() ? ", " + Util.quotarStr(idConvenio) : "") +
                                ")";
                            // An update count of zero is reported as an unregistered record;
                            // otherwise the ledger posting follows on the same connection, inside
                            // the same transaction.
                            PreparedStatement ps2 = c.prepareStatement(sql);
                            if(ps2.executeUpdate()==0){
                                txtArq.setText(txtArq.getText()+ "-> Registro não cadastrado "+data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                                out = false;
                            } else {
                                aposInserir(c);
                            }
                        } else if (tipo.charAt(0) == 'X'){
                            // Example: "0000000000012345.67" becomes -12345.67 and is written back
                            // to valor, so the insert, the report line and aposInserir all see the
                            // negative amount. decimal() turns any exponent form String.valueOf
                            // produces into plain digits.
                            double vl_redutor = Double.parseDouble(valor) * -1;
                            valor = String.valueOf(vl_redutor);
                            sql = "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, "+
                                (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LANCTO, ") +
                                "ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO, NUM_GUIA, COMP_CADASTRO, ID_FORNECEDOR "+
                                (!idConvenio.trim().isEmpty() ? ",ID_CONVENIO" : "") +
                                ") VALUES ("+
                                "'REO', " +
                                (acesso.getSgbd().equals("sqlserver") ? "" : id_lancto + ", ") +
                                Global.exercicio + ", " +
                                Util.quotarStr(Global.Orgao.id) + ", "+
                                id_conta +", "+
                                numero(id_ficha)+", "+
                                Util.quotarStr(Util.brToJavaDate(data)) +", "+
                                decimal(valor)+", "+
                                Util.quotarStr(historico) + ", "+
                                id_caixa +", "+
                                Global.Competencia.obterCompetencia() +", "+
                                id_form +
                                (!idConvenio.trim().isEmpty() ? ", " + Util.quotarStr(idConvenio) : "") +
                                ")";
                            PreparedStatement ps2 = c.prepareStatement(sql);
                            if(ps2.executeUpdate()==0){
                                txtArq.setText(txtArq.getText()+ "-> Registro não cadastrado "+data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                                out = false;
                            } else {
                                aposInserir(c);
                            }
                            ps2.close();
                        } else if (tipo.charAt(0) == 'R'){
                            // Rendimento lines use their own history and characters 1 to 3 of the
                            // ficha field, and carry no supplier.
                            historico = "RENDIMENTOS AUT.";
                            sql = "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, "+
                                (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LANCTO, ") +
                                "ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO, NUM_GUIA, COMP_CADASTRO "+
                                (!idConvenio.trim().isEmpty() ? ",ID_CONVENIO" : "") +
                                ") VALUES ("+
                                "'REO', " +
                                (acesso.getSgbd().equals("sqlserver") ? "" : id_lancto + ", ") +
                                Global.exercicio + ", " +
                                Util.quotarStr(Global.Orgao.id) + ", "+
                                id_conta +", "+
                                numero(id_ficha.substring(1,4))+", "+
                                Util.quotarStr(Util.brToJavaDate(data)) +", "+
                                decimal(valor)+","+
                                Util.quotarStr(historico) + ", "+
                                id_caixa +", "+
                                Global.Competencia.obterCompetencia() +
                                (!idConvenio.trim().isEmpty() ? ", " + Util.quotarStr(idConvenio) : "") +
                                ")";
                            PreparedStatement ps2 = c.prepareStatement(sql);
                            if(ps2.executeUpdate()==0){
                                txtArq.setText(txtArq.getText()+ "-> Registro não cadastrado "+data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                                out = false;
                            } else {
                                aposInserir(c);
                            }
                            ps2.close();
                        } else {
                            // Every other type goes to ID_EXTRA with TIPO_FICHA 'E' and event REE;
                            // the ficha number again drops its first character.
                            historico = "RECEITA EXTRA DO DIA. AUT.";
                            sql = "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, "+
                                (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LANCTO, ") +
                                "ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_EXTRA, DATA, VALOR, HISTORICO, NUM_GUIA, COMP_CADASTRO, TIPO_FICHA, ID_FORNECEDOR "+
                                (!idConvenio.trim().isEmpty() ? ",ID_CONVENIO" : "") +
                                ") VALUES ("+
                                "'REE', " +
                                (acesso.getSgbd().equals("sqlserver") ? "" : id_lancto + ", ") +
                                Global.exercicio + ", " +
                                Util.quotarStr(Global.Orgao.id) + ", "+
                                id_conta +", "+
                                numero(id_ficha.substring(1,4))+", "+
                                Util.quotarStr(Util.brToJavaDate(data)) +", "+
                                decimal(valor)+","+
                                Util.quotarStr(historico) + ", "+
                                id_caixa +", "+
                                Global.Competencia.obterCompetencia() +", "+
                                "'E'"+", "+
                                id_form +
                                (!idConvenio.trim().isEmpty() ? ", " + Util.quotarStr(idConvenio) : "") +
                                ")";
                            PreparedStatement ps2 = c.prepareStatement(sql);
                            if(ps2.executeUpdate()==0){
                                txtArq.setText(txtArq.getText()+ "-> Registro não cadastrado "+data+" "+id_ficha+" "+id_conta+" "+valor+" "+tipo+'\n');
                                out = false;
                            } else {
                                aposInserir(c);
                            }
                            ps2.close();
                        }
                    } else {
                        // The line is only reported; out false makes the caller roll back the
                        // file.
                        txtArq.setText(txtArq.getText()+ "-> Caixa não foi aberto "+data+'\n');
                        out = false;
                    }
                    // The caixa query's statement is closed for every 'B' line, whether a caixa
                    // was found or not.
                    rs.getStatement().close();
                }
            }
            entrada.close();
        } catch (FileNotFoundException ex) {
            // File errors only show a dialog; the method then returns out as it stood when reading
            // stopped.
            JOptionPane.showMessageDialog(null,"Erro na abertura do arquivo!.","Receita",JOptionPane.ERROR_MESSAGE);
        } catch (IOException ex){
            JOptionPane.showMessageDialog(null,"Erro na leitura dos dados!.","Receita",JOptionPane.ERROR_MESSAGE);
        }
        return out;
    }

    /**
     * Finds the plan-account register for a budget ficha: the plan code is '4' followed by the
     * first eight characters of the ficha's revenue code. Returns -1 when nothing matches, and
     * aposInserir passes that -1 on as id_regplano.
     */
    private int getIdPlano(String id_ficha ) {
        String sql =
                "SELECT P.ID_REGPLANO FROM CONTABIL_FICHA_RECEITA FR\n" +
                "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" +
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '4' || SUBSTRING(R.ID_RECEITA FROM 1 FOR 8)\n" +
                "WHERE FR.ID_FICHA = " + numero(id_ficha) +
                " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                " AND FR.ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next()) {
            return qry.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Plan register of an extra ficha with TIPO_FICHA 'E'; -1 when the ficha is not found.
     */
    private int getIdPlanoExtra(String id_ficha ) {
        String sql =
                "SELECT FE.ID_REGPLANO FROM CONTABIL_FICHA_EXTRA FE\n" +
                "WHERE FE.TIPO_FICHA = 'E' " +
                "AND FE.ID_EXTRA = " + numero(id_ficha) +
                " AND FE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                " AND FE.ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next()) {
            return qry.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Counts suppliers with this number in the órgão. A COUNT query always returns one row, so the
     * result of next() is not checked; 0 means the supplier is not registered.
     */
    private int getFornecedor(String id) {
        String sql = "select count(ID_FORNECEDOR) from FORNECEDOR F\nwhere F.ID_FORNECEDOR = "+numero(id) +
                     " AND F.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
         EddyDataSource.Query qry = acesso.newQuery(sql);

         qry.next();
         return qry.getInt(1);
    }

    /**
     * Trims and parses, so padded digits such as " 045" give 45; any other character throws
     * NumberFormatException, which ends the import in a rollback.
     */
    private static int numero(String campo) {
        return Integer.parseInt(campo.trim());
    }

    /**
     * Turns amount text into plain SQL digits: "0000000000012345.67" gives "12345.67", and an
     * exponent form such as "-1.0E7" gives "-10000000".
     */
    private static String decimal(String campo) {
        return new BigDecimal(campo.trim()).toPlainString();
    }

    /**
     * Posts the record's bank movement and ledger entries in the import's transaction, so they are
     * committed or rolled back with the file.
     */
    private void aposInserir(EddyConnection c) {
        try {
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();

            lancto.id_conta = id_conta;
            lancto.data = data;
            lancto.id_orgao = Global.Orgao.id;
            lancto.id_exercicio = Global.exercicio;
            lancto.historico = historico;
            lancto.id_lancto = id_lancto;
            // Types other than O, R and X are extra-budget. Their ficha number and plan lookup use
            // characters 1 to 3 of the field, matching what the insert stored.
            if (tipo.charAt(0) != 'O' && tipo.charAt(0) != 'R' && tipo.charAt(0) != 'X') {
                lancto.tipo_evento = "REE";
                lancto.evento = "REE";
                lancto.id_ficha = Integer.parseInt(id_ficha.substring(1, 4));
                lancto.id_regplano = getIdPlanoExtra(id_ficha.substring(1, 4));
            } else {
                lancto.tipo_evento = "REO";
                lancto.evento = "REO";
                lancto.id_ficha = Integer.parseInt(id_ficha);
                lancto.id_regplano = getIdPlano(id_ficha);
            }
            // Guide number is the caixa and the exercise joined by a dash; caixa 57 gives "57-"
            // followed by the exercise.
            lancto.nguia = String.valueOf(id_caixa) + "-" + Global.exercicio;
            // valor is the same text used in the insert, already negated for tipo 'X'.
            lancto.valor = Util.extrairDouble(valor);
            lancto.mes = Global.Competencia.mes;
            Contabilizacao.escriturarReceita_inserir(c, lancto, acesso.getSgbd());
        } catch (Contabilizacao.ContabilizacaoException ex) {
            // A posting failure is only printed and leaves out unchanged, so the inserted lancto
            // can still be committed without its entries; the message points to recontabilização.
            ex.printStackTrace();
            System.out.println("Nao foi possível contabilizar lançamento. Será necessário fazer a recontabilização (localizado no menu configurar) "
                    + "futuramente para a correção da contabilização.\n\nMotivo: " + ex.getMessage());
        } catch (Exception e) {
            // Any other failure shows an error but also leaves out unchanged, so it alone does not
            // roll the file back.
            Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e.getMessage());
        }
    }

    /**
     * Runs after the commit and goes through acesso rather than the import connection, once per
     * event type.
     */
    private void recalcularCaixa(String data) {
        // REO is updated before REE; a failure for one is only printed and the other still runs.
        String []tipos = {"REO","REE"};
        for (int j=0; j < tipos.length; j++) {
            String tipo_ = tipos[j];

            // Atualiza o caixa
            try {
                Contabilizacao.atualizarCaixa(acesso, data, tipo_, Global.Orgao.id, Global.exercicio);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes the panel from its container and, when a main frame was given, shows that frame's
     * default body.
     */
    private void fechar() {
        getParent().remove(this);
        
        // Exibe o corpo padrão na aplicaçao
        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    private void estornoReceita() {
        // The reversal dialog receives only acesso, so it does not depend on the file chosen in
        // this panel.
        DlgEstornarReceita dlg = new DlgEstornarReceita(acesso);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }


    /**
     * Builds a white centre with the file label and the report area, and a bottom bar with Abrir,
     * Importar, Estornar, the progress bar and Fechar.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        pnlCentro = new JPanel();
        labArquivo = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtArq = new JTextArea();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnFechar = new JButton();
        btnImportar = new JButton();
        btnAbrir = new JButton();
        btnEstornar = new JButton();
        pbProgresso = new JProgressBar();

        setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));
        labArquivo.setFont(new Font("Dialog", 1, 11));
        labArquivo.setForeground(new Color(0, 0, 255));
        labArquivo.setText("Arquivo:");

        txtArq.setColumns(20);
        txtArq.setRows(5);
        jScrollPane1.setViewportView(txtArq);

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
                    .add(labArquivo))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(labArquivo)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));
        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnFechar.setBackground(new Color(204, 204, 204));
        btnFechar.setFont(new Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnImportar.setBackground(new Color(204, 204, 204));
        btnImportar.setFont(new Font("Dialog", 0, 11));
        btnImportar.setMnemonic('I');
        btnImportar.setText("Importar");
        btnImportar.setMaximumSize(new Dimension(90, 25));
        btnImportar.setMinimumSize(new Dimension(90, 25));
        btnImportar.setPreferredSize(new Dimension(110, 25));
        btnImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportarActionPerformed(evt);
            }
        });

        btnAbrir.setBackground(new Color(204, 204, 204));
        btnAbrir.setFont(new Font("Dialog", 0, 11));
        btnAbrir.setText("Abrir arquivo");
        btnAbrir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAbrirActionPerformed(evt);
            }
        });

        btnEstornar.setBackground(new Color(204, 204, 204));
        btnEstornar.setFont(new Font("Dialog", 0, 11));
        btnEstornar.setMnemonic('I');
        btnEstornar.setText("Estornar Importação");
        btnEstornar.setMaximumSize(new Dimension(90, 25));
        btnEstornar.setMinimumSize(new Dimension(90, 25));
        btnEstornar.setPreferredSize(new Dimension(110, 25));
        btnEstornar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEstornarActionPerformed(evt);
            }
        });

        // Indeterminate because importar reports no line count; the bar only signals that a run is
        // active.
        pbProgresso.setIndeterminate(true);

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnAbrir, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnImportar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnEstornar, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pbProgresso, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 19, Short.MAX_VALUE)
                .add(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(btnImportar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .add(btnAbrir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .add(btnEstornar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .add(pbProgresso, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);

    }//GEN-END:initComponents

    private void btnEstornarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnEstornarActionPerformed
        estornoReceita();
    }//GEN-LAST:event_btnEstornarActionPerformed

   private void btnAbrirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAbrirActionPerformed
       abrirArquivo();
}//GEN-LAST:event_btnAbrirActionPerformed

    private void btnImportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImportarActionPerformed
        // A non-null thread means an import is already running, so further clicks are ignored
        // until the run clears the field.
        if (threadExportar == null) {
            threadExportar = new Thread() {
                // start runs on the calling thread, so the buttons are disabled before the worker
                // begins; during a run no new file can be opened and no reversal started.
                @Override
                public void start() {
                    btnImportar.setEnabled(false);
                    btnAbrir.setEnabled(false);
                    btnEstornar.setEnabled(false);
                    pbProgresso.setVisible(true);
                    super.start();
            }
                @Override
                public void run() {
                    // Each run has its own transaction; importar does every insert and posting on
                    // it, so the commit or rollback below covers the whole file.
                    EddyConnection c = acesso.novaTransacao();
                    try {
                        if (importar(c)) {
                         c.commit();
                         // Once the receipts are committed, the caixa of the date of the last
                         // 'B' record read is recalculated. Caixas for other dates in the same
                         // file are not recalculated here.
                         recalcularCaixa(data);
                         txtArq.setText(txtArq.getText() + "-> Importação efetuada com sucesso!" + '\n');
                        } else {
                         c.rollback();
                         txtArq.setText(txtArq.getText() + "-> Importação efetuada com problemas!" + '\n');
                        }
                    } catch (SQLException | RuntimeException ex) {
                        // A failing check, a bad number or a short line also rolls the file back.
                        // The rollback has its own try, so a failing rollback is logged without
                        // hiding the original exception, which is logged right after.
                        try {
                            c.rollback();
                        } catch (SQLException ex1) {
                            Logger.getLogger(ImportarReceita.class.getName()).log(Level.SEVERE, null, ex1);
                        }
                        Logger.getLogger(ImportarReceita.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {
                        // Restores the buttons and clears threadExportar on every outcome,
                        // success, problems or exception, so a new run can start.
                        pbProgresso.setVisible(false);
                        btnImportar.setEnabled(true);
                        btnAbrir.setEnabled(true);
                        btnEstornar.setEnabled(true);
                        setVisible(true);
                        threadExportar = null;
                    }
                }

                // Resets the same buttons, bar and thread field as the finally block, for a run
                // that is interrupted.
                @Override
                public void interrupt() {
                    super.interrupt();
                    threadExportar = null;
                    btnImportar.setEnabled(true);
                    btnAbrir.setEnabled(true);
                    btnEstornar.setEnabled(true);
                    pbProgresso.setVisible(false);
                }
            };
            threadExportar.start();
        }
    }//GEN-LAST:event_btnImportarActionPerformed

    private void btnFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        fechar();
    }//GEN-LAST:event_btnFecharActionPerformed

    private JButton btnAbrir;
    private JButton btnEstornar;
    private JButton btnFechar;
    private JButton btnImportar;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator5;
    private JLabel labArquivo;
    private JProgressBar pbProgresso;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    /**
     * Shows the file preview after opening and the line-by-line report during and after an import.
     */
    private JTextArea txtArq;

    /**
     * Returns true when the recurso linked through ID_APLICACAO has IS_ATIVO 'N', or when no ficha
     * row joins to a recurso. Query errors become RuntimeException, which ends the import in a
     * rollback.
     */
    private boolean isRecursoAtivo(String idFicha, EddyConnection c) {
        // For tipo 'E' the number comes from the field id_ficha, not the argument, using its
        // characters 1 to 3; the method therefore relies on importar having set tipo and id_ficha
        // for the current line.
        if (tipo.charAt(0) == 'E') {
            idFicha = id_ficha.substring(1, 4);
        }
        String sql = "SELECT R.IS_ATIVO \n"
                + "from CONTABIL_FICHA_RECEITA FR\n"
                + "INNER JOIN CONTABIL_RECURSO R ON FR.ID_APLICACAO = R.ID_RECURSO \n"
                + "where FR.ID_FICHA = " + numero(idFicha) + "\n"
                + "and FR.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = c.createEddyStatement().executeQuery(sql);
            // Sem registro conta como inativo
            if (!qry.next()) {
                return true;
            }
            // A null IS_ATIVO counts as active, so only an explicit 'N' fails the check.
            if (qry.getString(1) != null && qry.getString(1).equals("N")) {
                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Walks from the ficha's receita to its parent and then to its grandparent, and returns true
     * when the grandparent's code starts with '9'. A ficha without such a chain gives false, and
     * so does a SQL error, after showing a message.
     */
    private boolean isReceita9(String idFicha, EddyConnection c) {
        if (tipo.charAt(0) == 'E') {
            return false;
        }
        String sql = "select r_2.id_receita\n"
                + "from CONTABIL_FICHA_RECEITA f\n"
                + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                + "inner join contabil_receita r_1 on r_1.ID_REGRECEITA = r.ID_PARENTE\n"
                + "inner join contabil_receita r_2 on r_2.ID_REGRECEITA = r_1.ID_PARENTE\n"
                + "where f.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and f.ID_FICHA = " + numero(idFicha) + "\n"
                + "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = null;
        try {
            rs = c.createEddyStatement().executeQuery(sql);
            // Only the first row is examined.
            if (rs.next() && rs.getString("id_receita").startsWith("9")) {
                return true;
            }
        } catch (SQLException exception) {
            Util.erro("Falha ao verificar ficha!", exception);
        } finally {
            try {
                rs.getStatement().close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Returns true when the ficha row is missing or has IS_ATIVO 'N'; for tipo 'E' it uses
     * characters 1 to 3 of the field id_ficha. Query errors become RuntimeException and roll the
     * import back.
     */
    private boolean isFichaAtiva(String idFicha, EddyConnection c) {
        if (tipo.charAt(0) == 'E') {
            idFicha = id_ficha.substring(1, 4);
        }
        String sql = "SELECT FR.IS_ATIVO \n"
                + "from CONTABIL_FICHA_RECEITA FR\n"
                + "where FR.ID_FICHA = " + numero(idFicha) + "\n"
                + "and FR.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = c.createEddyStatement().executeQuery(sql);
            // Sem registro conta como inativa
            if (!qry.next()) {
                return true;
            }
            // A null IS_ATIVO counts as active; only an explicit 'N' marks the ficha as failing.
            if (qry.getString(1) != null && qry.getString(1).equals("N")) {
                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}
