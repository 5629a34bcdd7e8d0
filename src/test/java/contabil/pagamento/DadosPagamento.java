/*
 * Rebuilds a private set of rows for órgão 050000 for the payment tests. preparar logs in and
 * deletes everything of that órgão and the fixed ids it uses. It then inserts the órgão, a bank
 * account, suppliers, budget and extra fichas, empenhos, liquidations, an open payment order, a
 * cash day and the payment events. The Acesso it keeps is the one valor() queries, so preparar
 * must run first. The other static helpers act on the screens as a user would: they reach private
 * fields by reflection, fire mouse and focus listeners, answer a file chooser from a background
 * thread, and read the text of a report shown in JasperViewer.
 */
package contabil.pagamento;

import componente.Acesso;

import contabil.Global;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import teste.Banco;
import teste.Dialogos;

/**
 * Dados dos testes de pagamento, num órgão só deles (050000, exercício 2026, março): conta 5001
 * (banco 001) com saldo de 10.000,00 e caixa aberto em 10/03/2026, credores 5001 (banco 237) e
 * 5002 (banco 001), empenhos orçamentários 5001 (1.000,00, retenção 50,00) e 5002 (500,00)
 * liquidados, empenho extra 5003 (50,00), resto a pagar 5004 (2025, 300,00, credor 5002), a ordem de pagamento 5001 com os dois empenhos
 * orçamentários e os eventos PGO e PGR (conta 5101) e PGE (conta 5301).
 */
public class DadosPagamento {

    /**
     * Quoted into the SQL as a string literal, so it keeps its leading zero.
     */
    public static final String ORGAO = "050000";
    /**
     * Set by preparar and read by valor; null until preparar has run.
     */
    private static Acesso acesso;

    /**
     * Apaga e recria os dados; depois dele os testes usam o Acesso devolvido (Banco.acesso() e
     * Banco.executar refazem o login no órgão padrão).
     */
    public static Acesso preparar() throws Exception {
        // The Acesso is taken before any data changes, and the tests keep using it after
        // Banco.executar has logged in again.
        acesso = Banco.acesso();
        Dialogos.iniciar();
        String o = "'" + ORGAO + "'";
        // Deleting first lets preparar run before each test with the same fixed ids without
        // clashing. Liquidations are found through the órgão's empenhos, so they must be deleted
        // before CONTABIL_EMPENHO is emptied.
        Banco.executar(
                "DELETE FROM CONTABIL_DIARIO WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_CHEQUE WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_ORDEM_ITEM WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_TRANSF_RECURSO WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO IN (SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_ORGAO = " + o + ")",
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_CAIXA WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_UNIDADE WHERE ID_ORGAO = " + o, "DELETE FROM FORNECEDOR WHERE ID_ORGAO = " + o, "DELETE FROM FORNECEDOR_CONTA WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_CONTA_PLANO WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_CONTA WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_CONTA_CNPJ WHERE ID_ORGAO = " + o, "DELETE FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + o,
                "DELETE FROM CONTABIL_BANCO WHERE ID_BANCO IN (5001, 5002)", "DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA = 5001",
                "DELETE FROM CONTABIL_RECURSO WHERE ID_RECURSO = '0550000'", "DELETE FROM CONTABIL_FUNCAO WHERE ID_REGFUNCAO IN (5001, 5002)",
                "DELETE FROM CONTABIL_PROGRAMA WHERE ID_REGFUNCAO = 5002",
                "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO BETWEEN 5001 AND 5003", "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO BETWEEN 5001 AND 5003",
                "INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME, UF, ESTADO, CIDADE, ENDERECO, NUMERO, CEP, TIPO_ORGAO) VALUES (" + o
                + ", 'CAMARA TESTE', 'SP', 'SP', 'CAMPINAS', 'RUA DAS FLORES', '10', '13010000', 'P')",
                "INSERT INTO CONTABIL_RECURSO (ID_RECURSO, NOME, NIVEL) VALUES ('0550000', 'TESOURO P5', 1)",
                "INSERT INTO CONTABIL_BANCO (ID_BANCO, COD_BANCO, NOME, FEBRABAN, COD_CONVENIO_FEBRABAN) VALUES (5001, '001', 'BANCO DO BRASIL', '001', '4321')",
                "INSERT INTO CONTABIL_BANCO (ID_BANCO, COD_BANCO, NOME, FEBRABAN) VALUES (5002, '237', 'BRADESCO', '237')",
                "INSERT INTO CONTABIL_CONTA_CNPJ (ID_CONTA_CNPJ, ID_ORGAO, CNPJ, NOME) VALUES (5001, " + o + ", '12345678000190', 'CAMARA TESTE')",
                "INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, NOME, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, ATIVO, TIPO_CONTA,"
                + " ID_CONTA_CNPJ, COD_CONVENIO_FEBRABAN, CONTRATO_OBN, CONVENIO_OBN, ID_RECURSO) VALUES (5001, " + o
                + ", 5001, 'MOVIMENTO', '1234', '5', '56789', '0', 'S', 'M', 5001, 'CONV123', 777, 'N', '0550000')",
                "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_ORGAO, ID_EXERCICIO, ID_REGPLANO) VALUES (5001, 5001, " + o + ", 2026, 5111)",
                "INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, ID_TIPO, CPF_CNPJ, FEBRABAN, BANCO_AGENCIA, BANCO_CONTA, ENDERECO, NUMERO,"
                + " BAIRRO, CIDADE, CEP, ESTADO, CONTA_POUPANCA, MULTIPLAS_CONTAS) VALUES (5001, " + o
                + ", 'FORNECEDOR UM LTDA', 1, '11222333000144', '237', '0456-7', '98765-4', 'AV BRASIL', '100', 'CENTRO', 'CAMPINAS', '13020000', 'SP', 'N', 'N')",
                "INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, ID_TIPO, CPF_CNPJ, FEBRABAN, BANCO_AGENCIA, BANCO_CONTA, ENDERECO, NUMERO,"
                + " BAIRRO, CIDADE, CEP, ESTADO, CONTA_POUPANCA, MULTIPLAS_CONTAS) VALUES (5002, " + o
                + ", 'JOSE DA SILVA', 2, '12345678909', '001', '1234-5', '11111-1', 'RUA B', '20', 'VILA', 'CAMPINAS', '13030000', 'SP', 'N', 'N')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME, ID_EXERCICIO, NIVEL, ID_REGPLANO) VALUES (5001, '33903955', 'MATERIAL DE CONSUMO', 2026, 6, 5101)",
                "INSERT INTO CONTABIL_UNIDADE (ID_UNIDADE, ID_EXERCICIO, ID_ORGAO, NOME) VALUES ('050100', 2026, " + o + ", 'SECRETARIA DE TESTE')",
                "INSERT INTO CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME) VALUES (5001, '04', 'ADMINISTRACAO')",
                "INSERT INTO CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, ID_PARENTE, NOME) VALUES (5002, '122', 5001, 'ADMINISTRACAO GERAL')",
                "INSERT INTO CONTABIL_PROGRAMA (ID_PROGRAMA, ID_EXERCICIO, ID_REGFUNCAO, NOME) VALUES ('0001', 2026, 5002, 'GESTAO')",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_UNIDADE, ID_APLICACAO, ID_RECURSO, ID_REGFUNCAO,"
                + " ID_PROGRAMA, ID_PROJETO) VALUES (5001, " + o + ", 2026, 5001, '050100', '0550000', '0550000', 5002, '0001', '2001')",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXTRA, TIPO_FICHA, ID_ORGAO, ID_EXERCICIO, NOME, ID_REGPLANO, TRANSFERE, ID_RECURSO) VALUES (5001, 'E', " + o
                + ", 2026, 'INSS RETIDO', 5301, 'N', '0550000')",
                empenho(5001, "EMO", 5001, 5001, 1000), empenho(5002, "EMO", 5002, 5002, 500), empenho(5003, "EME", 5003, 5001, 50),
                empenho(5004, "EMR", 5004, 5002, 300), "UPDATE CONTABIL_EMPENHO SET ID_EXERCICIO = 2025, DATA = '2025-06-01' WHERE ID_REGEMPENHO = 5004",
                "UPDATE CONTABIL_EMPENHO SET ID_FICHA = NULL, ID_SUBELEMENTO = NULL, ID_EXTRA = 5001, TIPO_FICHA = 'E' WHERE ID_REGEMPENHO = 5003",
                liquidacao(5001, 5001, 1000), liquidacao(5002, 5002, 500), liquidacao(5004, 5004, 300),
                "UPDATE CONTABIL_LIQUIDACAO SET DATA = '2025-06-10' WHERE ID_LIQUIDACAO = 5004",
                "INSERT INTO CONTABIL_ORDEM_PAGTO (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, DATA, ID_CONTA, ID_RECURSO, OPERADOR, BAIXADO) VALUES (5001, 2026, " + o
                + ", '2026-03-10', 5001, '0550000', 'ADMIN', 'N')",
                "INSERT INTO CONTABIL_ORDEM_ITEM (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, TIPO_DESPESA, VL_RETENCAO, VALOR, ID_RECURSO) VALUES (5001, 2026, " + o
                + ", 5001, 'EMO', 1000, 950, '0550000')",
                "INSERT INTO CONTABIL_ORDEM_ITEM (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, TIPO_DESPESA, VL_RETENCAO, VALOR, ID_RECURSO) VALUES (5001, 2026, " + o
                + ", 5002, 'EMO', 500, 500, '0550000')",
                "INSERT INTO CONTABIL_CAIXA (ID_CAIXA, DATA, ID_EXERCICIO, ID_ORGAO, SALDO_ANTERIOR) VALUES (5001, '2026-03-10', 2026, " + o + ", 0)",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, HISTORICO,"
                + " COMPETENCIA, COMP_CADASTRO, TRANSF_ANTERIOR) VALUES (5001, 2026, " + o + ", '2026-03-01', 'REO', 5001, 5001, 'D', 10000, 'SALDO', 202603, 202603, 'N')",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (5001, 'PGO', 2026, 5101, 'PAGAMENTO', 'S')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (5001, 'PGO', 1, 5201, 5111)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (5003, 'PGR', 2026, 5101, 'PAGAMENTO DE RESTOS', 'S')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (5003, 'PGR', 1, 5202, 5111)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (5002, 'PGE', 2026, 5301, 'PAGAMENTO EXTRA', 'S')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (5002, 'PGE', 1, 5301, 5111)");
        // Banco.executar refaz o login padrão; o órgão dos testes vem depois.
        Global.Orgao.id = ORGAO;
        Global.Orgao.nome = "CAMARA TESTE";
        return acesso;
    }

    /**
     * Every empenho starts as a 2026 row on ficha and subelement 5001, dated 2026-03-02; preparar
     * then moves 5004 to 2025 and turns 5003 into an extra on ficha 5001. The numero argument
     * fills ID_EMPENHO, while NUMERO is always 0. A double such as 50 prints as 50.0 in the SQL.
     */
    private static String empenho(int id, String tipo, int numero, int fornecedor, double valor) {
        return "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_SUBELEMENTO, ID_FORNECEDOR,"
                + " DATA, VENCIMENTO, VALOR, VL_ORIGINAL, TIPO_EMPENHO, HISTORICO, ADIANTAMENTO) VALUES (" + id + ", " + numero + ", 0, '" + tipo + "', 2026, '"
                + ORGAO + "', 5001, 5001, " + fornecedor + ", '2026-03-02', '2026-03-20', " + valor + ", " + valor + ", 'O', 'TESTE', 'N')";
    }

    /**
     * Dated 2026-03-05 with document 'NF ' plus its id, for example 'NF 5001'; preparar re-dates
     * 5004 afterwards.
     */
    private static String liquidacao(int id, int empenho, double valor) {
        return "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VENCIMENTO, VALOR, DOCUMENTO) VALUES (" + id + ", " + empenho
                + ", 'N', '2026-03-05', '2026-03-20', " + valor + ", 'NF " + id + "')";
    }

    /** Responde o próximo seletor de pasta ou arquivo com o dado (null = cancelar). */
    public static void escolherPasta(final File pasta) {
        // Polls from a separate thread every 100 ms, at most 100 times, or about ten seconds.
        // Start it before the action that opens the chooser, because the chooser's modal dialog
        // would block the caller.
        Thread t = new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(100);
                        final boolean[] feito = {false};
                        // The window scan and the chooser calls run on the event thread. The
                        // one-element array lets the inner Runnable report back that a chooser was
                        // handled.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    // A chooser dialog is recognised by a JFileChooser as the
                                    // first component of its content pane.
                                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                                        JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                                        if (pasta == null) {
                                            fc.cancelSelection();
                                        } else if (fc.isMultiSelectionEnabled()) {
                                            fc.setSelectedFiles(new File[]{pasta});
                                            fc.approveSelection();
                                        } else {
                                            fc.setSelectedFile(pasta);
                                            fc.approveSelection();
                                        }
                                        feito[0] = true;
                                    }
                                }
                            }
                        });
                        if (feito[0]) {
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure, such as an interrupt, ends the wait quietly, leaving the
                        // chooser unanswered.
                        return;
                    }
                }
            }
        };
        // Daemon, so a chooser that never appears does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    /** Campo privado da tela, ou de uma superclasse (os testes preenchem os campos como o usuário). */
    public static <T> T campo(Object tela, String nome) throws Exception {
        // getDeclaredField sees only one class's own fields, so the loop climbs the superclasses.
        // Once the top class lacks the field, the NoSuchFieldException is rethrown. The cast to T
        // is unchecked, so a wrong type fails at the caller's assignment.
        for (Class<?> c = tela.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return (T) f.get(tela);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Clique do usuário num link (EddyLinkLabel): os ouvintes de mouse da tela. */
    public static void clicar(java.awt.Component c) {
        // Calls mouseClicked directly on each listener, on the calling thread, with a synthetic
        // one-click event at 0,0. mousePressed and mouseReleased handlers never fire.
        for (java.awt.event.MouseListener m : c.getMouseListeners()) {
            m.mouseClicked(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
    }

    /** Formulário de cadastro aberto sobre a lista (Incluir). */
    public static <T> T formulario(java.awt.Container lista, Class<T> tipo) {
        // Looks only at direct children and returns the first one of the given type, or null if
        // there is none.
        for (java.awt.Component c : lista.getComponents()) {
            if (tipo.isInstance(c)) {
                return tipo.cast(c);
            }
        }
        return null;
    }

    /** Saída do campo (os ouvintes de foco da tela). */
    public static void sair(java.awt.Component c) {
        // Calls focusLost directly on each listener. Focus does not actually move, so no
        // focus-gained handler runs elsewhere.
        for (java.awt.event.FocusListener f : c.getFocusListeners()) {
            f.focusLost(new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_LOST));
        }
    }

    /** Primeira linha da consulta, colunas separadas por espaço (números como Double). */
    public static String valor(String sql) throws Exception {
        // Queries through the Acesso kept by preparar.
        java.util.Vector<Object[]> v = acesso.getVector(sql);
        // With no row the result is null, which fails an assertEquals against any expected string.
        if (v.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : v.get(0)) {
            // Numbers other than Integer and Long are printed through doubleValue, so a decimal
            // 1000 becomes '1000.0' while an Integer or Long count stays '3'. A null column prints
            // 'null'.
            sb.append(sb.length() == 0 ? "" : " ").append(o instanceof Number && !(o instanceof Integer || o instanceof Long)
                    ? String.valueOf(((Number) o).doubleValue()) : String.valueOf(o));
        }
        return sb.toString();
    }

    /** Texto (pdftotext) do relatório aberto no JasperViewer; fecha a janela. */
    public static String textoRelatorio() throws Exception {
        // Takes the first showing JasperViewer, and returns null when none is open.
        for (Window w : Window.getWindows()) {
            if (w instanceof JasperViewer && w.isShowing()) {
                // The JasperPrint is reached through the viewer's private fields, exported to a
                // temporary PDF and run through pdftotext with -layout, which writes to standard
                // output ('-').
                Object viewer = campo(w, "viewer");
                JasperPrint print = campo(viewer, "jasperPrint");
                w.dispose();
                File pdf = File.createTempFile("rpt", ".pdf");
                JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
                Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
                return new String(readAll(p.getInputStream()), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read returns -1 at end of stream and cannot return 0 for a non-empty buffer, so the loop
        // stops only at the end.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
