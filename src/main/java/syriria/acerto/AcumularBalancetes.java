/*
 * Lets the user pick a folder and a final month, then builds accumulated trial balances from the
 * isolated monthly ones found there. executar handles the dialogs and looks up the organ's SIAFI
 * id. acumular builds the accounting balance and the current-account balance through
 * ArquivoAnteriorAcumulado, serializes each with an XStream set up by its own exporter, and
 * returns a summary with the row counts.
 */
package syriria.acerto;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import componente.JDirectoryChooser;
import componente.Util;
import contabil.Global;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;

/**
 * Acerto dos balancetes: junta numa pasta os balancetes mensais isolados (contábil e de contas
 * correntes) do exercício e do município do órgão e grava, na mesma pasta, os balancetes
 * acumulados até o mês pedido (cont_MM_acum.xml e corr_MM_acum.xml).
 */
public class AcumularBalancetes {

    /** Pede a pasta e o mês final e acumula. */
    public static void executar(Component pai, Acesso acesso) {
        JFileChooser f = new JDirectoryChooser(null);
        if (f.showOpenDialog(pai) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Offers months 1 to 14, with the current competency month preselected.
        Object mes = JOptionPane.showInputDialog(pai, "Acumular até o mês:", "Acumular balancetes", JOptionPane.QUESTION_MESSAGE, null,
                new Object[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, (int) Global.Competencia.mes);
        // showInputDialog returns null on cancel, and then nothing is read or written.
        if (mes != null) {
            // The SIAFI id is read from the current organ and sent to acumular as a number.
            int siafi = Util.extrairInteiro(acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                    "select ID_SIAFI from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)));
            try {
                Util.mensagemInformacao(acumular(f.getSelectedFile().getAbsolutePath(), siafi, (Integer) mes));
            } catch (Exception ex) {
                Util.erro("Falha ao acumular os balancetes.", ex);
            }
        }
    }

    /** Acumula os dois balancetes da pasta até mesFinal e devolve o resumo. */
    public static String acumular(String pasta, int siafi, int mesFinal) throws Exception {
        ArquivoAnteriorAcumulado a = new ArquivoAnteriorAcumulado(pasta, "BALANCETE-ISOLADO", siafi, Global.exercicio, mesFinal);
        // Pads the month to two digits for the file names: mesFinal 3 gives cont_03_acum.xml and
        // corr_03_acum.xml.
        String mm = Util.Texto.strZero(mesFinal, 2);
        BalanceteContabilGeral_ contabil = a.getBalanceteContabilGeralAcumulativo();
        // Each balance gets its own XStream, set up by the prepararXStream of the exporter that
        // owns that XML type, so that exporter's settings decide the output.
        XStream x = new XStream();
        ExportarContasContabeis.prepararXStream(x, null, 0);
        gravar(x, contabil, new File(pasta, "cont_" + mm + "_acum.xml"));
        DetalheMovimentoMensal_ correntes = a.getDetalheMovimentoMensalAcumulativo();
        x = new XStream();
        ExportarContasCorrentes.prepararXStream(x, null, 0);
        gravar(x, correntes, new File(pasta, "corr_" + mm + "_acum.xml"));
        return "Balancetes acumulados até o mês " + mesFinal + ": " + contabil.getMovimentoContabil().size() + " conta(s) contábil(eis) e "
                + correntes.getContasCorrentes().size() + " conta(s) corrente(s).";
    }

    private static void gravar(XStream x, Object balancete, File arquivo) throws Exception {
        FileOutputStream fos = new FileOutputStream(arquivo);
        try {
            // Writes the same ISO-8859-1 declaration and byte encoding that the exporters use, so
            // the accumulated files are encoded like the monthly ones.
            fos.write(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + x.toXML(balancete)).getBytes("ISO-8859-1"));
        } finally {
            fos.close();
        }
    }
}
