/*
 * Covers three maintenance dialogs, driven directly through their fields. DlgMudarMes sets the
 * working month in Global.Competencia and redisplays the main window. DlgEncerrarMes rewrites the
 * closed months in CONTABIL_ENCERRAMENTO, which Funcao.mesEncerradoContabil reads. DlgParametro
 * validates and saves CONTABIL_PARAMETRO, then reloads the Global flags.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import eddydata.UsuarioPermissao;

import org.junit.Test;

import teste.Banco;
import teste.Dialogos;

/** Working month, month closing and system parameters (órgão 030000). */
public class ManutencaoTest {

    /** The chosen month becomes the working month and the main window goes back to its body, which shows it. */
    @Test
    public void mudaOMesDeTrabalho() throws Exception {
        // Called only for its side effects; the returned access isn't used.
        Banco.acesso();
        final int[] corpoPadrao = {0};
        // The anonymous subclass answers both permission getters with null and counts the calls to
        // exibirCorpoPadrao instead of redrawing.
        FrmPrincipal principal = new FrmPrincipal(null, "teste") {

            @Override
            public UsuarioPermissao getPermissao() {
                return null;
            }

            @Override
            public String getPath_subempenho_permissao() {
                return null;
            }

            @Override
            public void exibirCorpoPadrao() {
                corpoPadrao[0]++;
            }
        };
        DlgMudarMes dlg = new DlgMudarMes(principal);
        // The combo is zero-based: index 2 is month 3, and selecting index 6 makes the working
        // month 7.
        assertEquals(2, dlg.txtMes.getSelectedIndex());
        dlg.txtMes.setSelectedIndex(6);
        dlg.eventoF6();
        principal.dispose();
        assertEquals(7, Global.Competencia.mes);
        // exibirCorpoPadrao must run exactly once for the confirmed change.
        assertEquals(1, corpoPadrao[0]);
    }

    /** Checked months are closed for the screens (Funcao.mesEncerradoContabil), unchecked ones reopened. */
    @Test
    public void encerraEReabreMeses() throws Exception {
        Acesso a = Banco.acesso();
        Banco.executar("DELETE FROM CONTABIL_ENCERRAMENTO WHERE ID_ORGAO = '030000'",
                "INSERT INTO CONTABIL_ENCERRAMENTO (ID_ORGAO, ID_EXERCICIO, MES) VALUES ('030000', 2026, 1)");
        DlgEncerrarMes dlg = new DlgEncerrarMes(a, "030000", 2026);
        // chkMes is indexed from 0, so the stored month 1 shows as chkMes[0] ticked.
        assertTrue(dlg.chkMes[0].isSelected());
        dlg.chkMes[0].setSelected(false);
        dlg.chkMes[1].setSelected(true);
        dlg.chkMes[2].setSelected(true);
        assertTrue(dlg.salvar());
        dlg.dispose();
        assertFalse(Funcao.mesEncerradoContabil(a, "030000", 2026, 1));
        assertTrue(Funcao.mesEncerradoContabil(a, "030000", 2026, 3));
        assertFalse(Funcao.mesEncerradoContabil(a, "030000", 2027, 3));
        // Exactly the two ticked months, 2 and 3, remain. The row for month 1 is gone, and 2027
        // has no closed month.
        assertEquals(2, a.nItens("CONTABIL_ENCERRAMENTO", "ID_ORGAO = '030000'"));
    }

    /** Saved parameters go to CONTABIL_PARAMETRO of the exercise and órgão and to the Global; a non-numeric term is refused. */
    @Test
    public void salvaParametrosERecarregaOGlobal() throws Exception {
        Acesso a = Banco.acesso();
        Dialogos.iniciar();
        Banco.executar("DELETE FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '030000'");
        // The dialog works on Global.Orgao.id, so that id is pointed at 030000 before the dialog
        // is built.
        Global.Orgao.id = "030000";
        DlgParametro dlg = new DlgParametro(a);
        // Box 4 is the one the assertions tie to PREEMPENHO and Global.preempenho. parcelarPagto
        // stays false because its box is left clear.
        dlg.chkOpcoes[4].setSelected(true);
        dlg.txtPrazoPgto.setText("3x");
        // "3x" is not a number, so salvar returns false. The same dialog saves once the term is
        // "30".
        assertFalse(dlg.salvar());
        dlg.txtPrazoPgto.setText("30");
        assertTrue(dlg.salvar());
        dlg.dispose();
        assertTrue(Global.preempenho);
        assertFalse(Global.parcelarPagto);
        assertEquals(30, Global.prazoPgto);
        assertEquals("S", a.getPrimeiroValorStr(a.getEddyConexao(), "SELECT PREEMPENHO FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '030000' AND ID_EXERCICIO = 2026"));
        Banco.executar("DELETE FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '030000'");
    }
}
