/*
 * Tests the treasury transfer screens against the DadosTesouraria fixture: bank transfers, the
 * ten-day education deposit, resource transfers, transfer authorizations and their CNAB240
 * remittance files. Forms are filled through texto, selecionar and direct field access and saved
 * through aplicar or salvar. Results are checked by reading single values from the database with
 * valor. Private methods such as calcularDescendio and a print handler are reached by reflection.
 * The remittance tests set the folder with DadosPagamento.escolherPasta before eventoF7 and read
 * the one written file back through remessa, checking 240-position records at zero-based offsets.
 */
package contabil.transf;

import static contabil.DadosTesouraria.campo;
import static contabil.DadosTesouraria.selecionar;
import static contabil.DadosTesouraria.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.Callback;
import componente.EddyNumericField;

import contabil.DadosTesouraria;
import contabil.pagamento.DadosPagamento;
import contabil.pagamento.DlgBarraTransf;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import relatorio.tesouraria.DlgAutorizacaoTransfere;

import teste.Dialogos;

public class TransferenciaTest {

    /**
     * Returns the first column of the first row of the query as text, using the fixture's
     * connection.
     */
    private static String valor(Acesso a, String sql) {
        return a.getPrimeiroValorStr(a.getEddyConexao(), sql);
    }

    /**
     * Inserts a REO deposit on account 6001 straight into the bank movement table, giving the
     * account a balance for the balance checks. The value is concatenated as Java prints a double,
     * so 1000 becomes 1000.0.
     */
    private static void deposito(String data, double valor) throws Exception {
        DadosTesouraria.executar("INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR, TRANSF_ANTERIOR)"
                + " VALUES (GEN_ID(GEN_MOVIMENTO_BANCO, 1), 2026, '020000', '" + data + "', 'REO', 6001, 'D', " + valor + ", 'N')");
    }

    /** A bank transfer withdraws from the origin, deposits in the destination, posts origin to destination and is printed. */
    @Test
    public void transferenciaBancaria() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        deposito("2026-06-01", 1000);
        TransferenciaBancariaCad cad = new TransferenciaBancariaCad(a, null);
        texto(cad, "txtData", "16/06/2026");
        ((JComboBox) campo(cad, "txtTipo")).setSelectedIndex(0);
        selecionar(cad, "txtOrigem", "6001");
        selecionar(cad, "txtDestino", "6002");
        ((EddyNumericField) campo(cad, "txtValor")).setText("1.500,00");
        texto(cad, "txtHistorico", "TRANSFERENCIA TESTE");
        // With 1000 deposited, 1.500,00 is more than the balance and is refused; 300,00 is then
        // saved.
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().contains("Não há saldo na conta para efetuar transferência!"));
        ((EddyNumericField) campo(cad, "txtValor")).setText("300,00");
        assertTrue(cad.aplicar());
        String id = valor(a, "SELECT ID_TRANSFERE FROM CONTABIL_TRANSF_BANCARIA WHERE ID_CONTA_ORIGEM = 6001");
        // Ordered by ESPECIE descending, the withdrawal R from 6001 comes before the deposit D
        // into 6002.
        assertEquals("R6001 D6002 ", valor(a, "SELECT LIST(ESPECIE || ID_CONTA, ' ') || ' ' FROM (SELECT ESPECIE, ID_CONTA FROM CONTABIL_MOVIMENTO_BANCO"
                + " WHERE TIPO = 'TRB' AND ID_LANCTO = " + id + " ORDER BY ESPECIE DESC)"));
        // The journal credits the origin 6001 and debits the destination 6002.
        assertEquals("6001 6002 300", valor(a, "SELECT ID_CREDORA || ' ' || ID_DEVEDORA || ' ' || CAST(VALOR AS INTEGER) FROM CONTABIL_DIARIO"
                + " WHERE TIPO = 'TRB' AND ID_LANCTO = " + id));
        String pdf = DadosTesouraria.texto(new TransferenciaBancariaMnu(a, 1, null).preencher(Integer.parseInt(id)));
        assertTrue(pdf, pdf.contains("TRANSFERENCIA TESTE") && pdf.contains("300,00") && pdf.contains("CONTA VINCULADA"));

        TransferenciaBancaria tela = new TransferenciaBancaria(a, null);
        javax.swing.JTable grade = (javax.swing.JTable) campo(tela, "tblListagem");
        // Selects the grid row whose first column is the new transfer's id, since the grid may
        // also hold fixture rows.
        for (int i = 0; i < grade.getRowCount(); i++) {
            if (id.equals(String.valueOf(grade.getValueAt(i, 0)))) {
                grade.setRowSelectionInterval(i, i);
            }
        }
        // Calls the delete label's listeners directly, as a click would.
        for (java.awt.event.MouseListener l : tela.lblExcluir.getMouseListeners()) {
            l.mouseClicked(new java.awt.event.MouseEvent(tela.lblExcluir, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
        // Deleting the transfer removes its bank movements and its journal entry.
        assertEquals(0, a.nItens("CONTABIL_MOVIMENTO_BANCO", "TIPO = 'TRB' AND ID_LANCTO = " + id));
        assertEquals(0, a.nItens("CONTABIL_DIARIO", "TIPO = 'TRB' AND ID_LANCTO = " + id));
    }

    /** The EDUCAÇÃO value is the ten-day revenue times the ficha's education share; the decendial deposit is confirmed on the transfer. */
    @Test
    public void depositoDecendial() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Adds a 400 REO receipt on 5 June and transfer 6001 of 100 on 8 June.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REO', 6102, 2026, '020000', 6001, 6001, '2026-06-05', 400, 'RECEITA')",
                "INSERT INTO CONTABIL_TRANSF_BANCARIA (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO, VALOR)"
                + " VALUES (6001, 2026, '020000', '2026-06-08', '020000', 6001, '020000', 6002, 100)");
        TransferenciaBancariaCad cad = new TransferenciaBancariaCad(a, null);
        // The calculation is private, so it is called by reflection with 8, 6 and the share name.
        Method calcular = TransferenciaBancariaCad.class.getDeclaredMethod("calcularDescendio", int.class, int.class, String.class);
        calcular.setAccessible(true);
        calcular.invoke(cad, 8, 6, "EDUCAÇÃO");
        // The computed EDUCAÇÃO value is written into txtValor.
        assertEquals(100, ((EddyNumericField) campo(cad, "txtValor")).getDoubleValue(), 0.001);

        DlgTransfDescendio dlg = new DlgTransfDescendio(a, 6001, 100);
        // The decendial dialog for transfer 6001 keeps the amount due of 100 that it was given.
        assertEquals(100, (Double) campo(dlg, "devido"), 0.001);
        Method f6 = DlgTransfDescendio.class.getDeclaredMethod("eventoF6");
        f6.setAccessible(true);
        // F6 confirms the deposit, which sets DEPOSITO_DESCENDIAL to S on the transfer.
        f6.invoke(dlg);
        assertEquals("S", valor(a, "SELECT DEPOSITO_DESCENDIAL FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE = 6001"));
    }

    /** A resource transfer is saved with its empenho items, listed and printed with both accounts. */
    @Test
    public void transferenciaDeRecursos() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        TransferenciaRecursoCad cad = new TransferenciaRecursoCad(a, null);
        texto(cad, "txtData", "17/06/2026");
        selecionar(cad, "txtOrigem", "6002");
        selecionar(cad, "txtDestino", "6001");
        DefaultTableModel itens = (DefaultTableModel) campo(cad, "itens");
        ((java.util.List) campo(cad, "empenhos")).add(null);
        // One entry is added to the empenhos list for this one row added to the table.
        itens.addRow(new Object[]{"9999", "", "50,00", "0"});
        assertFalse(cad.aplicar());
        // Empenho 9999 does not exist, so the save is refused and the message names it.
        assertTrue(Dialogos.mensagens().contains("Empenho 9999 não encontrado!"));
        itens.setValueAt("6001", 0, 0);
        assertTrue(cad.aplicar());
        String id = valor(a, "SELECT ID_TRANSFERE FROM CONTABIL_TRANSF_RECURSO WHERE ID_CONTA_ORIGEM = 6002");
        // The item keeps empenho 6001 and the value 50, and the transfer starts as not written off
        // (N).
        assertEquals("6001 50 N", valor(a, "SELECT I.ID_REGEMPENHO || ' ' || CAST(I.VALOR AS INTEGER) || ' ' || T.BAIXADO FROM CONTABIL_TRANSF_RECURSO_ITEM I"
                + " INNER JOIN CONTABIL_TRANSF_RECURSO T ON T.ID_TRANSFERE = I.ID_TRANSFERE AND T.ID_EXERCICIO = I.ID_EXERCICIO AND T.ID_ORGAO = I.ID_ORGAO"
                + " WHERE T.ID_TRANSFERE = " + id + " AND T.ID_ORGAO = '020000'"));

        DlgTransferenciaRecurso lista = new DlgTransferenciaRecurso(a);
        texto(lista, "txtData1", "01/06/2026");
        texto(lista, "txtData2", "30/06/2026");
        String pdf = DadosTesouraria.texto(lista.preencher());
        assertTrue(pdf, pdf.contains("50,00") && pdf.contains("6002 - CONTA VINCULADA"));

        // The same number in the previous exercise (to the cash account, C/C 0-0) is not printed with the selected one.
        DadosTesouraria.executar("INSERT INTO CONTABIL_TRANSF_RECURSO (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO)"
                + " VALUES (" + id + ", 2025, '020000', '2025-06-17', '020000', 6002, '020000', 6003)");
        final int numero = Integer.parseInt(id);
        TransferenciaRecursoMnu mnu = new TransferenciaRecursoMnu(a, 1, new TransferenciaRecursoMnu.Callback() {
            public int acao() {
                return numero;
            }
        });
        // The print handler is private and is invoked by reflection with a null event; the report
        // it shows is then taken from the fixture.
        Method imprimir = TransferenciaRecursoMnu.class.getDeclaredMethod("labCotacao1MouseClicked", java.awt.event.MouseEvent.class);
        imprimir.setAccessible(true);
        imprimir.invoke(mnu, (Object) null);
        pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        // Both accounts of the 2026 transfer print, and the C/C 0-0 of the 2025 record does not.
        assertTrue(pdf, pdf.contains("C/C 2222-2-0") && pdf.contains("C/C 1111-1-0") && pdf.contains("50,00") && !pdf.contains("C/C 0-0"));
    }

    /** An authorization is printed with its code, and reading that code hands the number to the transfer form. */
    @Test
    public void autorizacaoDeTransferencia() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        DadosTesouraria.executar("DELETE FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_TRANSFAUT = 6001",
                "INSERT INTO CONTABIL_TRANSF_AUTORIZA (ID_TRANSFAUT, ID_EXERCICIO, ID_ORGAO, DATA, DOCUMENTO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO,"
                + " ID_CONTA_DESTINO, VALOR, HISTORICO, ID_TIPO, DUODECIMO, TRANFERENCIA_AUTO) VALUES (6001, 2026, '020000', '2026-06-18', 'AUT 1', '020000',"
                + " 6001, '020000', 6002, 75, 'AUTORIZADA', 0, 'NORMAL', 'N')");
        Method preencher = DlgAutorizacaoTransfere.class.getDeclaredMethod("preencher");
        preencher.setAccessible(true);
        // The printed authorization code is the id zero-padded to nine digits, so 6001 becomes
        // 000006001.
        String pdf = DadosTesouraria.texto((net.sf.jasperreports.engine.JasperPrint) preencher.invoke(new DlgAutorizacaoTransfere(a, "6001")));
        assertTrue(pdf, pdf.contains("000006001") && pdf.contains("AUTORIZADA") && pdf.contains("75,00"));

        TransferenciaBancariaCad cad = new TransferenciaBancariaCad(a, null);
        final boolean[] lida = {false};
        // The barcode dialog is tied to the transfer form, whose id_autoriza it fills.
        DlgBarraTransf barra = new DlgBarraTransf(a, cad, null);
        barra.setCallback(new Callback() {
            public void acao() {
                lida[0] = true;
            }
        });
        ((JTextField) campo(barra, "txtBarra")).setText("000006001");
        ((JTextField) campo(barra, "txtBarra")).postActionEvent();
        // Firing the action on txtBarra after typing 000006001 ran the callback.
        assertTrue(lida[0]);
        // The code read gave the form authorization 6001.
        assertEquals(6001, cad.id_autoriza);
    }

    /** An authorization larger than the origin account's balance is not saved. */
    @Test
    public void autorizacaoSemSaldo() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        deposito("2026-06-01", 100);
        TransferenciaAutorizaCad cad = new TransferenciaAutorizaCad(a, null);
        texto(cad, "txtData", "18/06/2026");
        selecionar(cad, "txtOrigem", "6001");
        selecionar(cad, "txtDestino", "6002");
        texto(cad, "txtHistorico", "AUTORIZADA");
        ((EddyNumericField) campo(cad, "txtValor")).setText("150,00");
        // 150,00 is above the 100 deposited, so the authorization is refused; 50,00 is then saved.
        assertFalse(cad.salvar());
        assertTrue(Dialogos.mensagens().contains("Não há saldo na conta para efetuar transferência!"));
        ((EddyNumericField) campo(cad, "txtValor")).setText("50,00");
        assertTrue(cad.salvar());
    }

    /** Under inSystem an authorization or a transfer whose document is a cheque number still goes through the other checks. */
    @Test
    public void autorizacaoComNumeroDeCheque() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // The global partner is switched to inSystem and restored in finally, so later tests see
        // the original.
        componente.Parceiro parceiro = contabil.Global.parceiro;
        contabil.Global.parceiro = new componente.Parceiro(componente.Parceiro.Parceiria.inSystem);
        try {
            TransferenciaAutorizaCad cad = new TransferenciaAutorizaCad(a, null);
            texto(cad, "txtData", "18/06/2026");
            texto(cad, "txtDocumento", "123");
            texto(cad, "txtHistorico", "AUTORIZADA");
            ((EddyNumericField) campo(cad, "txtValor")).setText("0,00");
            // A document that is a cheque number does not skip the zero-value check.
            assertFalse(cad.salvar());
            assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("O valor da transferência deve ser maior que zero!"));

            // Dialogos is restarted so that the next message check concerns the transfer form
            // only.
            Dialogos.iniciar();
            TransferenciaBancariaCad transf = new TransferenciaBancariaCad(a, null);
            texto(transf, "txtData", "16/06/2026");
            texto(transf, "txtDocumento", "123");
            selecionar(transf, "txtOrigem", "6001");
            selecionar(transf, "txtDestino", "6002");
            texto(transf, "txtHistorico", "TRANSFERENCIA TESTE");
            ((EddyNumericField) campo(transf, "txtValor")).setText("0,00");
            assertFalse(transf.salvar());
            assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("O valor da transferência deve ser maior que zero!"));
        } finally {
            contabil.Global.parceiro = parceiro;
        }
    }

    /** Lines of the only remittance file written in the folder, after checking its name and that every record has 240 positions. */
    private static List<String> remessa(File pasta, String nome) throws Exception {
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName(), arquivos[0].getName().endsWith(nome));
        List<String> l = Files.readAllLines(arquivos[0].toPath());
        for (String linha : l) {
            assertEquals(linha, 240, linha.length());
        }
        return l;
    }

    /** Two resource transfers go out in one CNAB240 file of the origin account, each with the type 1 and its number in "seu número" (what the return file settles); a destination at the same bank needs the agency digit. */
    @Test
    public void remessaFebrabanDasTransferenciasDeRecursos() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // The origin account 6002 gets the convênio that the file header carries.
        DadosTesouraria.executar("UPDATE CONTABIL_CONTA SET COD_CONVENIO_FEBRABAN = 'CONV6' WHERE ID_CONTA = 6002 AND ID_ORGAO = '020000'");
        for (int i = 1; i <= 2; i++) {
            DadosTesouraria.executar("INSERT INTO CONTABIL_TRANSF_RECURSO (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO)"
                    + " VALUES (600" + i + ", 2026, '020000', '2026-06-1" + i + "', '020000', 6002, '020000', 6001)",
                    "INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR) VALUES (600" + i + ", 2026, '020000', 6001, " + (i * 100) + ")");
        }
        // A second item of 20,50 brings transfer 6001 to 120,50.
        DadosTesouraria.executar("INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR) VALUES (6001, 2026, '020000', 6002, 20.5)");
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanTransferenciaRec dlg = new DlgFebrabanTransferenciaRec(null, a);
        texto(dlg, "txtIni", "6001");
        texto(dlg, "txtFim", "6002");
        // No folder has been chosen yet and the same-bank destination has no agency digit, so the
        // export stops with a message and writes nothing.
        dlg.eventoF7();
        assertTrue(Dialogos.mensagens().contains("Agência sem dígito verificador do favorecido 'PREFEITURA MUNICIPAL'"));
        assertEquals(0, pasta.listFiles().length);
        // Giving account 6001 agency digit 9 lets the export go through.
        DadosTesouraria.executar("UPDATE CONTABIL_CONTA SET DIGITO_AGENCIA = '9' WHERE ID_CONTA = 6001 AND ID_ORGAO = '020000'");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        List<String> l = remessa(pasta, "_TRANF-6001-6002_BANCO_TESTE.txt");
        // Eight records: file header, lot header, segments A and B for each of the two transfers,
        // lot trailer and file trailer.
        assertEquals(8, l.size());
        assertEquals("12345678000199CONV6               00001 000000022222", l.get(0).substring(18, 70));
        assertEquals("1", l.get(0).substring(142, 143));
        assertEquals("00100011C9801045", l.get(1).substring(0, 16));
        assertEquals("0010001300001A0000000010000190000000111110", l.get(2).substring(0, 42));
        // For 6001, the year 2026 is followed by type 1, the number 6001 zero-padded, and the
        // transfer date 11062026.
        assertEquals("0220261000000000600111062026", l.get(2).substring(73, 101));
        // 120,50 is written in cents as 12050.
        assertEquals("000000000012050", l.get(2).substring(119, 134));
        assertEquals("0220261000000000600212062026", l.get(4).substring(73, 101));
        // The lot trailer holds 6 records and a total of 32050, that is 120,50 + 200,00.
        assertEquals("00100015         000006000000000000032050", l.get(6).substring(0, 41));
        // Both transfers are flagged as exported.
        assertEquals("6001 S, 6002 S", valor(a, "SELECT LIST(ID_TRANSFERE || ' ' || EXPORTADO_FEBRABAN, ', ') FROM (SELECT ID_TRANSFERE, EXPORTADO_FEBRABAN"
                + " FROM CONTABIL_TRANSF_RECURSO WHERE ID_CONTA_ORIGEM = 6002 ORDER BY ID_TRANSFERE)"));
    }

    /** Transfers to the same bank and to another bank go in one lot per forma, and the segments of each lot are numbered from 1. */
    @Test
    public void remessaFebrabanComDuasFormas() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Bank 6002 gets another code and account 6003 moves to it; account 6001 gets an agency
        // digit so that the same-bank credits pass.
        DadosTesouraria.executar("INSERT INTO CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) VALUES (6002, 'OUTRO BANCO', '104')",
                "UPDATE CONTABIL_CONTA SET ID_BANCO = 6002 WHERE ID_CONTA = 6003 AND ID_ORGAO = '020000'",
                "UPDATE CONTABIL_CONTA SET DIGITO_AGENCIA = '9' WHERE ID_CONTA = 6001 AND ID_ORGAO = '020000'");
        // Transfers 6001 and 6003 go to account 6001 at the same bank, and 6002 goes to account
        // 6003 at the other bank.
        for (int i = 1; i <= 3; i++) {
            DadosTesouraria.executar("INSERT INTO CONTABIL_TRANSF_RECURSO (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO)"
                    + " VALUES (600" + i + ", 2026, '020000', '2026-06-1" + i + "', '020000', 6002, '020000', " + (i == 2 ? 6003 : 6001) + ")",
                    "INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR) VALUES (600" + i + ", 2026, '020000', 6001, " + (i * 100) + ")");
        }
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanTransferenciaRec dlg = new DlgFebrabanTransferenciaRec(null, a);
        texto(dlg, "txtIni", "6001");
        texto(dlg, "txtFim", "6003");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        List<String> l = remessa(pasta, "_TRANF-6001-6002-6003_BANCO_TESTE.txt");
        // Twelve records: header, a same-bank lot of six (header, two A/B pairs, trailer), an
        // other-bank lot of four, and the file trailer.
        assertEquals(12, l.size());
        assertEquals("00100011C9801045", l.get(1).substring(0, 16));
        assertEquals("0010001300001A", l.get(2).substring(0, 14));
        // The same-bank lot numbers its segments 1 to 4 across both of its transfers.
        assertEquals("0010001300004B", l.get(5).substring(0, 14));
        // Segment A number 3 carries transfer 6003, dated 13 June.
        assertEquals("0220261000000000600313062026", l.get(4).substring(73, 101));
        // The second lot is forma 03 and starts its segment numbers again at 1.
        assertEquals("00100021C9803045", l.get(7).substring(0, 16));
        assertEquals("0010002300001A", l.get(8).substring(0, 14));
        assertEquals("0010002300002B", l.get(9).substring(0, 14));
    }

    /** An authorization to an account at another bank goes out as a credit to another bank (forma 03, clearing 700, no agency digit), with type 2 so the return file passes over it. */
    @Test
    public void remessaFebrabanDasAutorizacoes() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Destination 6002 moves to the other bank with agency digit 7, which must not appear in
        // the record.
        DadosTesouraria.executar("INSERT INTO CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) VALUES (6002, 'OUTRO BANCO', '104')",
                "UPDATE CONTABIL_CONTA SET ID_BANCO = 6002, DIGITO_AGENCIA = '7' WHERE ID_CONTA = 6002 AND ID_ORGAO = '020000'",
                "INSERT INTO CONTABIL_TRANSF_AUTORIZA (ID_TRANSFAUT, ID_EXERCICIO, ID_ORGAO, DATA, DOCUMENTO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO,"
                + " ID_CONTA_DESTINO, VALOR, HISTORICO, ID_TIPO) VALUES (6001, 2026, '020000', '2026-06-18', 'AUT 1', '020000', 6001, '020000', 6002, 75.25, 'AUTORIZADA', 0)");
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanTransferenciaAut dlg = new DlgFebrabanTransferenciaAut(null, a);
        texto(dlg, "txtIni", "6001");
        texto(dlg, "txtFim", "6001");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        List<String> l = remessa(pasta, "_AUT_TRANF-6001_BANCO_TESTE.txt");
        assertEquals("00100011C9803045", l.get(1).substring(0, 16));
        // The agency field ends with a blank where the digit would go.
        assertEquals("0010001300001A00070010400001 0000000222220", l.get(2).substring(0, 42));
        // Type 2 follows the year, then the number 6001 and the date 18062026.
        assertEquals("0220262000000000600118062026", l.get(2).substring(73, 101));
        // 75,25 is written in cents as 7525.
        assertEquals("000000000007525", l.get(2).substring(119, 134));
        assertEquals("S", valor(a, "SELECT EXPORTADO_FEBRABAN FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_TRANSFAUT = 6001"));
    }
}
