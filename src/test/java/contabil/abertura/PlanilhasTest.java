package contabil.abertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import teste.Banco;
import teste.DadosParte7;
import teste.Dialogos;

public class PlanilhasTest {

    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Writes the rows (numbers stay numeric cells) to a new .xls file. */
    static File planilha(Object[]... linhas) throws Exception {
        HSSFWorkbook w = new HSSFWorkbook();
        HSSFSheet s = w.createSheet();
        for (int i = 0; i < linhas.length; i++) {
            HSSFRow r = s.createRow(i);
            for (int j = 0; j < linhas[i].length; j++) {
                if (linhas[i][j] instanceof Number) {
                    r.createCell(j).setCellValue(((Number) linhas[i][j]).doubleValue());
                } else if (linhas[i][j] != null) {
                    r.createCell(j).setCellValue((String) linhas[i][j]);
                }
            }
        }
        File f = File.createTempFile("planilha", ".xls");
        FileOutputStream out = new FileOutputStream(f);
        w.write(out);
        out.close();
        return f;
    }

    /** Each row creates (or updates) the level-6 breakdown under its sub-element with its accounts; a bad code is logged and skipped. */
    @Test
    public void desdobramentosDaPlanilha() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosParte7.base();
        Banco.executar("DELETE FROM CONTABIL_DESPESA WHERE ID_DESPESA IN ('33903000101', '33903000102')");
        File f = planilha(new Object[]{"3.3.90.30.00", "3.3.90.30.001.01", "COMBUSTÍVEIS", "361110100", 111110100},
                new Object[]{"3.3.90.30.00", "3.3.90.30.001.02", "GÊNEROS ALIMENTÍCIOS", "361110100", 111110100},
                new Object[]{"3.3.90.XX.00", "3.3.90.30.001.03", "INVÁLIDO", "361110100", 111110100});
        AtualizarDesdobramentoSubelementoXls tela = new AtualizarDesdobramentoSubelementoXls(acesso);
        ((JTextField) campo(tela, "txtCaminho")).setText(f.getPath());
        Method executar = AtualizarDesdobramentoSubelementoXls.class.getDeclaredMethod("executar");
        executar.setAccessible(true);
        executar.invoke(tela);
        assertEquals(2, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_DESPESA WHERE ID_DESPESA IN ('33903000101', '33903000102')"
                + " AND NIVEL = 6 AND ID_PARENTE = 7003 AND ID_PARENTE_2 = 7004 AND ID_REGPLANO = 7102 AND ID_CONTRAPARTIDA = 7101"));
        assertTrue(((javax.swing.JTextArea) campo(tela, "log")).getText().contains("Sub-elemento inválido (linha 3)"));
        tela.dispose();
        f.delete();
    }

    /** The chart of accounts of the exercise is replaced by the sheet's, with its links to the previous plan. */
    @Test
    public void planoDeContasDaPlanilha() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        Global.exercicio = 2027;
        try {
            Object[] titulo = {"Nível", "Conta", "Nome", "Descrição", "Natureza", "Escrituração", "Info", "Superávit", "Var", "Mov", "Encerr.", "CC", "Anterior"};
            File f = planilha(titulo, new Object[]{1, "1", "ATIVO", "ATIVO", "D", "N"},
                    new Object[]{2, "1.1.1.1.1.01.00", "CAIXA", "CAIXA E EQUIVALENTES", "D", "S", "F", "F", "X", "D", "N", 1, "711100000"});
            DlImportarPlanoContaXls tela = new DlImportarPlanoContaXls(acesso);
            ((JFileChooser) campo(tela, "arquivo")).setSelectedFile(f);
            ((JTextField) campo(tela, "txtCaminho")).setText(f.getPath());
            Method importar = DlImportarPlanoContaXls.class.getDeclaredMethod("importarXls");
            importar.setAccessible(true);
            importar.invoke(tela);
            for (int i = 0; i < 100 && !Dialogos.mensagens().toString().contains("Importação finalizada!"); i++) {
                Thread.sleep(100);
            }
            assertEquals(7, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_PLANO_CONTA WHERE ID_EXERCICIO = 2027"));
            assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_PLANO_CONTA_ANTERIOR A"
                    + " INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = A.ID_REGPLANO WHERE A.ID_EXERCICIO = 2027 AND A.ID_PLANO = '711100000'"
                    + " AND P.ID_PLANO = '111110100' AND P.NIVEL = 6 AND P.NATUREZA = 'D'"));
            tela.dispose();
            f.delete();
        } finally {
            Global.exercicio = 2026;
        }
    }
}
