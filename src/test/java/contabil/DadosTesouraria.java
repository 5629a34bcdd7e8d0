/*
 * Builds and tears down the treasury test data, and provides the reflection and report helpers the
 * treasury tests share. criar clears the fixed id range with limpar, inserts the fixture with each
 * referenced row before the rows pointing at it, and sets the month of work, returning the Acesso
 * the tests query. executar runs extra SQL through Global.gAcesso. The report helpers turn a
 * filled report into plain text. campo, texto, selecionar and procurar reach a screen's private
 * fields and nested components, so tests can fill screens that don't expose them.
 */
package contabil;

import componente.Acesso;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import teste.Banco;

/**
 * Test data of the treasury (ids 6000-6999 of órgão 020000, exercise 2026, month of work June, days of
 * cash in June): bank 6001, bank
 * accounts 6001, 6002 and 699 (three-digit, as the bank revenue file carries it) and cash account 6003 with their ledger accounts, revenue 6022 with
 * ficha 6001 (resource 0106001), extra ficha 6001, supplier 6001 with budget empenhos 6001
 * (liquidated 1.000,00, retention 100,00) and 6002 (liquidated 500,00), account 6002 holding their resource and the events REO, REE and PGO those post through.
 */
public class DadosTesouraria {

    public static Acesso criar() throws Exception {
        Acesso acesso = Banco.acesso();
        // Clearing first means a run after a failed one starts from the same rows; otherwise the
        // fixed-id inserts would collide.
        limpar();
        // The order is: bank, CNPJ and resource; plan accounts; bank accounts and their plan
        // links; the revenue tree (levels 4, 5, then 6 pointing at plan 6010); fichas and the
        // three events; supplier, empenhos and liquidações; and last the retention on liquidação
        // 6001.
        Banco.executar(
                "INSERT INTO CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) VALUES (6001, 'BANCO TESTE', '001')",
                "INSERT INTO CONTABIL_CONTA_CNPJ (ID_CONTA_CNPJ, ID_ORGAO, NOME, CNPJ) VALUES (6001, '020000', 'PREFEITURA', '12345678000199')",
                "INSERT INTO CONTABIL_RECURSO (ID_RECURSO, NOME, IS_ATIVO) VALUES ('0106001', 'RECURSO TESTE', 'S')",
                plano(6001, "111116001", "BANCO MOVIMENTO"), plano(6002, "111116002", "BANCO VINCULADA"), plano(6003, "111116003", "CAIXA"),
                plano(6010, "411120201", "RECEITA TESTE"), plano(6011, "621106011", "RECEITA A REALIZAR"), plano(6012, "621206012", "RECEITA REALIZADA"),
                plano(6013, "218816013", "DEPOSITOS EXTRA"), plano(6014, "314906014", "DESPESA TESTE"),
                conta(6001, "CONTA MOVIMENTO", "1111-1", "M", "N"), conta(6002, "CONTA VINCULADA", "2222-2", "V", "N"),
                conta(6003, "CAIXA GERAL", "0", "C", "S"), conta(699, "CONTA ARRECADACAO", "6990-0", "M", "N"),
                "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO) VALUES (6001, 6001, 2026, '020000', 6001)",
                "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO) VALUES (6002, 6002, 2026, '020000', 6002)",
                "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO) VALUES (6003, 6003, 2026, '020000', 6003)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, NIVEL, ID_PARENTE) VALUES (6020, 2026, '11120000', 'IMPOSTOS TESTE', 4, NULL)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, NIVEL, ID_PARENTE) VALUES (6021, 2026, '11120200', 'IPTU TESTE', 5, 6020)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, NIVEL, ID_PARENTE, ID_REGPLANO) VALUES (6022, 2026, '11120201', 'IPTU PRINCIPAL TESTE', 6, 6021, 6010)",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, ID_APLICACAO, IS_ATIVO, VL_ORCADA, ENSINO) VALUES (6001, '020000', 2026, 6022, '0106001', 'S', 10000, 25)",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXTRA, ID_ORGAO, ID_EXERCICIO, TIPO_FICHA, ID_REGPLANO, NOME, ID_RECURSO) VALUES (6001, '020000', 2026, 'E', 6013, 'CONSIGNACOES TESTE', '0106001')",
                evento(6001, "REO", 6010, 6011, 6012), evento(6002, "REE", 6013, 6001, 6013), evento(6003, "PGO", 6014, 6014, 6001),
                "INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ) VALUES (6001, '020000', 'FORNECEDOR TESTE', '11122233344')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, NIVEL) VALUES (6001, 2026, '14906014', 'MATERIAL TESTE', 6)",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_APLICACAO) VALUES (6001, '020000', 2026, '0106001')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_FICHA, ID_FORNECEDOR, ID_SUBELEMENTO, VALOR, DATA)"
                + " VALUES (6001, 6001, 0, 2026, '020000', 'EMO', 6001, 6001, 6001, 1000, '2026-06-02')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (6001, 6001, '2026-06-03', 1000, 'N')",
                "INSERT INTO CONTABIL_CONTA_RECURSO (ID_CONTA, ID_ORGAO, ID_RECURSO) VALUES (6002, '020000', '0106001')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_FICHA, ID_FORNECEDOR, ID_SUBELEMENTO, VALOR, DATA)"
                + " VALUES (6002, 6002, 0, 2026, '020000', 'EMO', 6001, 6001, 6001, 500, '2026-06-02')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (6002, 6002, '2026-06-03', 500, 'N')",
                "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_LIQUIDACAO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, VALOR)"
                + " VALUES (6001, 6001, 6001, 2026, '020000', 6001, 'E', 100)");
        // Set after the inserts to match the June data. As a static field it stays set for every
        // later test.
        Global.Competencia.mes = 6;
        return acesso;
    }

    /** Runs the statements on the shared connection, keeping the session (June) as it is. */
    public static void executar(String... sqls) throws Exception {
        // Runs the statements one by one in the order given, through the static Global.gAcesso
        // rather than through Banco.
        for (String sql : sqls) {
            Global.gAcesso.executarSQLbd(sql);
        }
    }

    /**
     * Every plan account goes in at level 6 in exercise 2026. Code and name are spliced into the
     * SQL as they are, so they must not contain a single quote.
     */
    private static String plano(int id, String codigo, String nome) {
        return "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (" + id + ", '" + codigo + "', '" + nome + "', 6, 2026)";
    }

    /**
     * All accounts share órgão 020000, bank 6001, branch 0001, check digit 0, active S, resource
     * 0106001 and CNPJ record 6001. Only id, name, number, TIPO_CONTA and CAIXA vary; conta(6003,
     * ..., "C", "S") is the cash account.
     */
    private static String conta(int id, String nome, String numero, String tipo, String caixa) {
        return "INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, NOME, ID_BANCO, AGENCIA, NUMERO, DIGITO_CONTA, TIPO_CONTA, CAIXA, ATIVO, ID_RECURSO, ID_CONTA_CNPJ)"
                + " VALUES (" + id + ", '020000', '" + nome + "', 6001, '0001', '" + numero + "', '0', '" + tipo + "', '" + caixa + "', 'S', '0106001', 6001)";
    }

    /**
     * Puts the event and its single item (ID_ITEM 1) in one EXECUTE BLOCK, so both rows go in as
     * one statement. For REO, the event points at plan 6010 while its item debits 6011 and credits
     * 6012.
     */
    private static String evento(int id, String tipo, int regplano, int debito, int credito) {
        return "EXECUTE BLOCK AS BEGIN\n"
                + "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (" + id + ", '" + tipo + "', 2026, " + regplano + ", 'TESTE', 'S');\n"
                + "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (" + id + ", '" + tipo + "', 1, " + debito + ", " + credito + ");\n"
                + "END";
    }

    /** Removes every row of the treasury tests (ids 6000-6999 and what was posted with them). */
    public static void limpar() throws Exception {
        // The leading space lets the range follow a column name directly, as in ID_CONTA BETWEEN
        // 6000 AND 6999.
        String faixa = " BETWEEN 6000 AND 6999";
        // Account 699 lies outside the range, so its movements, receipts and the account itself
        // are removed by id first.
        Banco.executar("DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 699", "DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_CONTA = 699",
                "DELETE FROM CONTABIL_CONTA WHERE ID_CONTA = 699");
        // Rows that reference others go first: ledger postings, movements, receipts, payments,
        // cheques, transfers, restitutions and reconciliation adjustments, then retentions,
        // liquidações and empenhos, fichas, supplier, events, revenue, account links and accounts,
        // plan, resource, CNPJ and bank. Caixa rows are selected by June dates rather than by id,
        // so days of other months stay in place.
        Banco.executar(
                "DELETE FROM CONTABIL_DIARIO WHERE ID_CREDORA" + faixa + " OR ID_DEVEDORA" + faixa,
                "DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO" + faixa,
                "DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO" + faixa,
                "DELETE FROM CONTABIL_CHEQUE WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_TRANSF_BANCARIA WHERE ID_CONTA_ORIGEM" + faixa,
                "DELETE FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_CONTA_ORIGEM" + faixa,
                "DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_REGEMPENHO" + faixa,
                "DELETE FROM CONTABIL_TRANSF_RECURSO WHERE ID_CONTA_ORIGEM" + faixa,
                "DELETE FROM CONTABIL_RESTITUICAO_ITEM WHERE ID_RESTITUICAO IN (SELECT ID_RESTITUICAO FROM CONTABIL_RESTITUICAO WHERE ID_CONTA" + faixa + ")",
                "DELETE FROM CONTABIL_RESTITUICAO WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_CONCIL_AJUSTE_EXTRATO WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_CAIXA WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND DATA BETWEEN '2026-06-01' AND '2026-06-30'",
                "DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO" + faixa,
                "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO" + faixa,
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO" + faixa,
                "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA" + faixa,
                "DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA" + faixa,
                "DELETE FROM FORNECEDOR WHERE ID_FORNECEDOR" + faixa,
                "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO" + faixa,
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO" + faixa,
                "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXTRA" + faixa,
                "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_FICHA" + faixa,
                "DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA" + faixa,
                "DELETE FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_CONTA_RECURSO WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_CONTA WHERE ID_CONTA" + faixa,
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO" + faixa,
                "DELETE FROM CONTABIL_RECURSO WHERE ID_RECURSO = '0106001'",
                "DELETE FROM CONTABIL_CONTA_CNPJ WHERE ID_CONTA_CNPJ" + faixa,
                "DELETE FROM CONTABIL_BANCO WHERE ID_BANCO" + faixa);
    }

    /** Text of the filled report, exported to PDF and read back with pdftotext. */
    public static String texto(net.sf.jasperreports.engine.JasperPrint impressao) throws Exception {
        // The PDF goes to a temporary file because the external tool reads it from a path.
        java.io.File pdf = java.io.File.createTempFile("tesouraria", ".pdf");
        net.sf.jasperreports.engine.JasperExportManager.exportReportToPdfFile(impressao, pdf.getPath());
        // -layout keeps each row's column positions, and the '-' output argument sends the text to
        // standard output. Standard error is merged into the same stream, so any message from the
        // tool ends up in the returned text.
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").redirectErrorStream(true).start();
        // The \A delimiter makes next() return the whole stream as one token. If the stream is
        // empty, next() throws NoSuchElementException. The output is read fully before waitFor.
        String texto = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        p.waitFor();
        // The temporary PDF is removed once its text has been read.
        pdf.delete();
        return texto;
    }

    /** Report shown by the last JasperViewer opened (the window is closed). */
    public static net.sf.jasperreports.engine.JasperPrint impressaoExibida() throws Exception {
        // Scans every window of the process and takes the first JasperViewer that is still
        // showing.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof net.sf.jasperreports.view.JasperViewer && w.isShowing()) {
                // The report is the jasperPrint field of the viewer panel held in the window's
                // viewer field; both are read through campo.
                Object impressao = campo(campo(w, "viewer"), "jasperPrint");
                // The window is disposed before returning, so it stops showing and a later call
                // won't return the same report again.
                w.dispose();
                return (net.sf.jasperreports.engine.JasperPrint) impressao;
            }
        }
        // Fails the calling test when no viewer is showing.
        throw new AssertionError("Nenhum relatório exibido.");
    }

    // ------------------------------------------------------------------ campos das telas

    /** Private field of a screen (by its declared name). */
    public static Object campo(Object tela, String nome) throws Exception {
        // Walks up from the object's class through its superclasses, so fields declared in a
        // parent screen are found too. The first class declaring the name wins, so a subclass
        // field hides a parent field of the same name.
        for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                // setAccessible opens private fields. The value is returned as Object for the
                // caller to cast.
                return f.get(tela);
            } catch (NoSuchFieldException e) {
                // segue para a superclasse
            }
        }
        // Reached only after the search has gone all the way up through Object.
        throw new NoSuchFieldException(nome);
    }

    /** Types the text into the named text field. */
    public static void texto(Object tela, String nome, String texto) throws Exception {
        ((JTextComponent) campo(tela, nome)).setText(texto);
    }

    /** Selects the combo item whose id (or text) is the given one. */
    public static void selecionar(Object tela, String nome, String id) throws Exception {
        // The named field must hold a JComboBox, or the cast throws ClassCastException.
        JComboBox combo = (JComboBox) campo(tela, nome);
        componente.Util.selecionarItemCombo(id, combo);
        // Falls back to setSelectedItem(id) in two cases: when nothing is selected, or when the
        // selected item is a plain String whose extracted text differs from id. && binds tighter
        // than ||, so the String test applies only to the second case. On a non-editable combo,
        // setSelectedItem with a value not in the list leaves the selection as it was.
        if (combo.getSelectedIndex() == -1 || !id.equals(componente.Util.extrairStr(combo.getSelectedItem()))
                && combo.getSelectedItem() instanceof String) {
            combo.setSelectedItem(id);
        }
    }

    /** First component of the given class inside the container. */
    public static <T> T procurar(Container c, Class<T> tipo) {
        // Depth-first in child order: each child is checked before its own children, and its whole
        // subtree before its later siblings.
        for (Component f : c.getComponents()) {
            if (tipo.isInstance(f)) {
                return tipo.cast(f);
            }
            if (f instanceof Container) {
                T t = procurar((Container) f, tipo);
                if (t != null) {
                    return t;
                }
            }
        }
        // Null when no component of that class exists anywhere below the container.
        return null;
    }
}
