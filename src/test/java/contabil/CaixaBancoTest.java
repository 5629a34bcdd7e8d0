/*
 * Exercises the treasury registration screens against the DadosTesouraria fixture: a bank account
 * with its ledger account, a movement on the cash account, the automatic opening of a cash day,
 * and the cash register screen. Each test rebuilds the fixture with DadosTesouraria.criar. Tests
 * that drive dialogs call Dialogos.iniciar first, so messages can be read back and answers queued.
 * Results are checked by SQL on the same Acesso, or by reading a screen's private grid through
 * DadosTesouraria.campo.
 */
package contabil;

import static contabil.DadosTesouraria.selecionar;
import static contabil.DadosTesouraria.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyDataSource;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Dialogos;

public class CaixaBancoTest {

    /** A bank account is saved with its ledger account; the grid finds it by that account (P.ID_PLANO). */
    @Test
    public void contaBancariaComContaContabil() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        ContaBancariaCad cad = new ContaBancariaCad(a);
        // Account id 6005 lies inside the fixture range, so the next criar call removes it through
        // limpar.
        texto(cad, "txtId", "6005");
        texto(cad, "txtNome", "CONTA NOVA");
        // selecionar sets the item itself when the combo holds plain strings, so the fixture's
        // bank 6001 is chosen either way.
        selecionar(cad, "txtBanco", "6001");
        texto(cad, "txtNumero", "5555");
        // 6002 is the fixture plan record for code 111116002; the join below must return it as
        // ID_REGPLANO.
        selecionar(cad, "txtPlano", "6002");
        // aplicar returns true on a successful save. The same call returns false below when
        // validation refuses the screen.
        assertTrue(cad.aplicar());
        EddyDataSource.Query q = a.newQuery("SELECT C.CAIXA, C.TIPO_CONTA, C.ATIVO, P.ID_REGPLANO FROM CONTABIL_CONTA C"
                + " INNER JOIN CONTABIL_CONTA_PLANO P ON P.ID_CONTA = C.ID_CONTA AND P.ID_ORGAO = C.ID_ORGAO WHERE C.ID_CONTA = 6005");
        assertTrue(q.next());
        // The test never sets CAIXA, TIPO_CONTA or ATIVO, so N, M and S are the values the screen
        // writes by default. The last value is the plan record linked through
        // CONTABIL_CONTA_PLANO.
        assertEquals("N|M|S|6002", q.getString(1) + "|" + q.getString(2) + "|" + q.getString(3) + "|" + q.getInt(4));

        ContaBancaria tela = new ContaBancaria(a, null);
        ((javax.swing.JComboBox) DadosTesouraria.campo(tela, "txtFiltrar")).setSelectedIndex(5);
        ((JTextField) DadosTesouraria.campo(tela, "txtBuscar")).setText("111116002");
        // Filter index 5 searches by ledger code. Typing 111116002 finds both the new account 6005
        // and fixture account 6002, since both link to plan record 6002, which gives two rows.
        tela.preencherGrid();
        JTable grade = (JTable) DadosTesouraria.campo(tela, "tblListagem");
        assertEquals(2, grade.getRowCount());

        // A fresh screen with only the bank picked must be refused with the discriminação message,
        // because the name field is empty.
        ContaBancariaCad vazio = new ContaBancariaCad(a);
        selecionar(vazio, "txtBanco", "6001");
        assertFalse(vazio.aplicar());
        assertTrue(Dialogos.mensagens().contains("Digite a discriminação da conta!"));
    }

    /** A cash movement is written on the cash account and the cash of the day is recalculated. */
    @Test
    public void movimentoDeCaixa() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Opens the cash day for the same date the movement uses, as the cash of that day is what
        // gets recalculated.
        Global.cadastrarCaixa(a, "10/06/2026");
        MovimentoBancarioCad cad = new MovimentoBancarioCad(a, null);
        texto(cad, "txtData", "10/06/2026");
        // 6003 is the fixture's cash account, created with TIPO_CONTA C and CAIXA S.
        selecionar(cad, "txtConta", "6003");
        // Espécie R is what the cash movement grid later shows as RETIRADA.
        selecionar(cad, "txtEspecie", "R");
        // The value is typed with a decimal comma and read back below as the double 250.0.
        texto(cad, "txtValor", "250,00");
        texto(cad, "txtHistorico", "SUPRIMENTO");
        assertTrue(cad.aplicar());
        EddyDataSource.Query q = a.newQuery("SELECT TIPO, ESPECIE, VALOR, COMPETENCIA FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 6003");
        assertTrue(q.next());
        // A movement saved on the cash account is stored with type MCX. COMPETENCIA 202606 is the
        // year followed by the two-digit month.
        assertEquals("MCX R 250.0 202606", q.getString(1) + " " + q.getString(2) + " " + q.getDouble(3) + " " + q.getInt(4));

        MovimentoCaixa tela = new MovimentoCaixa(a, null);
        JTable grade = (JTable) DadosTesouraria.campo(tela, "tblListagem");
        // Row 0, column 2 of the cash movement list shows the espécie in words.
        assertEquals("RETIRADA", grade.getValueAt(0, 2));

        MovimentoBancarioCad zero = new MovimentoBancarioCad(a, null);
        texto(zero, "txtData", "10/06/2026");
        // The screen has the date but no value, so it must be refused with the value message.
        assertFalse(zero.aplicar());
        assertTrue(Dialogos.mensagens().contains("Digite o valor do movimento!"));
    }

    /** Opening a cash day numbers it after the last one and takes its totals from the bank movements. */
    @Test
    public void aberturaDoCaixa() throws Exception {
        Acesso a = DadosTesouraria.criar();
        // Two deposits on consecutive days: 1000 on account 6001 and 300 on account 6002. Only the
        // second falls on the day opened below.
        DadosTesouraria.executar("INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR, TRANSF_ANTERIOR)"
                + " VALUES (GEN_ID(GEN_MOVIMENTO_BANCO, 1), 2026, '020000', '2026-06-04', 'REO', 6001, 'D', 1000, 'N')",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR, TRANSF_ANTERIOR)"
                + " VALUES (GEN_ID(GEN_MOVIMENTO_BANCO, 1), 2026, '020000', '2026-06-05', 'REO', 6002, 'D', 300, 'N')");
        // The highest cash id already stored for the órgão and exercise, or 0 when there is none,
        // so the new day's id can be checked as that plus one.
        int ultimo = a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT COALESCE(MAX(ID_CAIXA), 0) FROM CONTABIL_CAIXA WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026");
        Global.cadastrarCaixa(a, "05/06/2026");
        // Opening the same day a second time must not add a row, which the COUNT(*) of 1 below
        // checks.
        Global.cadastrarCaixa(a, "05/06/2026");
        EddyDataSource.Query q = a.newQuery("SELECT COUNT(*), MAX(ID_CAIXA), MAX(VL_DEPOSITO), MAX(SALDO_BANCO_ANTERIOR), MAX(SALDO_BANCO)"
                + " FROM CONTABIL_CAIXA WHERE DATA = '2026-06-05' AND ID_ORGAO = '020000'");
        q.next();
        assertEquals(1, q.getInt(1));
        assertEquals(ultimo + 1, q.getInt(2));
        // VL_DEPOSITO takes only that day's 300 deposit. The 1000 of the day before stays out.
        assertEquals(300, q.getDouble(3), 0.001);
        // The bank balance must grow by the day's 300 over the previous balance, whatever that
        // previous balance holds.
        assertEquals(300, q.getDouble(5) - q.getDouble(4), 0.001);
    }

    /** The cash register opens the day typed and lists it; recalculating takes in a receipt typed meanwhile. */
    @Test
    public void caixaDiario() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Caixa needs a main frame. This anonymous subclass returns null from both getters, so the
        // screen runs with no permission object.
        Caixa tela = new Caixa(new comum.modelo.FrmPrincipal(null, "teste") {
            public eddydata.UsuarioPermissao getPermissao() {
                return null;
            }

            public String getPath_subempenho_permissao() {
                return null;
            }
        }, a);
        // The date is queued before inserir, so the prompt it raises is answered with that day.
        Dialogos.responder("23/06/2026");
        tela.inserir();
        JTable grade = (JTable) DadosTesouraria.campo(tela, "tblListagem");
        assertEquals("23/06/2026", grade.getValueAt(0, 1));
        // A receipt of 45 on account 6001 for the opened day, inserted after the day was opened
        // and so not yet in its totals.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REO', 6105, 2026, '020000', 6001, 6001, '2026-06-23', 45, 'RECEITA')");
        grade.setRowSelectionInterval(0, 0);
        // alterar on the selected row recalculates the day, so column 3 must now show the receipt
        // as 45,00.
        tela.alterar();
        assertEquals("45,00", grade.getValueAt(0, 3));
    }
}
