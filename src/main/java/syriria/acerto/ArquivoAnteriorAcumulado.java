/*
 * Indexes a directory of monthly balancete XML files and folds consecutive months together, so the
 * last month also lists every account that still had a nonzero final balance in an earlier month.
 * The constructor parses each file once to check its type, year and municipality, then keeps only
 * the File, filed under its month. The instance getters later re-read the needed months and chain
 * them from mesInicial to mesFinal, each month absorbing what the previous one carried. The static
 * getAcumulado overloads do the same on arrays of already-parsed months. While folding, the code
 * checks that each carried balance matches the opening balance of the next month. Two static
 * counters, shared by every instance, record how many accounts were carried.
 */
package syriria.acerto;

import syriria.BalanceteSyriria;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascontabeis.xml.CodigoContabil_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ArquivoAnteriorAcumulado {

    /**
     * Slot i holds the file for month i + 1, or null when no file for that month was found; only
     * File references are stored, so months are parsed again on each accumulation.
     */
    private File[] balCorrentes;
    private File[] balContabeis;
    private XStream x;
    /**
     * Month numbers 1 to 14 fit the arrays; a descriptor month outside that range makes the index
     * in gerarReferencia fail.
     */
    private static final int numeroMes = 14;
    /**
     * Compared with the first two dash-separated parts of each file's TipoDocumento.
     */
    private String tipoBalancete = null;
    private int siafi;
    private int exercicio;
    /**
     * The last month included, counted from 1; the loops read indexes mesInicial to mesFinal - 1,
     * which are months mesInicial + 1 to mesFinal.
     */
    private int mesFinal;
    /**
     * Only the instance getters reset these counts; the static getAcumulado overloads keep adding
     * to whatever total is already there.
     */
    private static int count_contabil;
    private static int count_corrente;
    private static Acesso acesso;

    public static Acesso getAcesso() {
        return acesso;
    }

    public static void setAcesso(Acesso acesso) {
        ArquivoAnteriorAcumulado.acesso = acesso;
    }

    public ArquivoAnteriorAcumulado(String diretorio, String tipoBalancete, int siafi, int exercicio, int mesFinal) {
        this.tipoBalancete = tipoBalancete;
        this.siafi = siafi;
        this.exercicio = exercicio;
        this.mesFinal = mesFinal;

        // Default security rejects unknown types, so the syriria packages are allowed explicitly.
        // Both preparations run so that one instance can read either kind of balancete.
        x = new XStream();
        XStream.setupDefaultSecurity(x);
        x.allowTypesByWildcard(new String[]{"syriria.**"});
        ExportarContasContabeis.prepararXStream(x, null, 0);
        ExportarContasCorrentes.prepararXStream(x, null, 0);
        // x must be fully configured first, because gerarReferencia parses every file with it.
        gerarReferencia(diretorio);
    }

    public DetalheMovimentoMensal_ getDetalheMovimentoMensalAcumulativo() {
        return getDetalheMovimentoMensalAcumulativo(1);
    }

    /**
     * Trace for mesInicial 1 and mesFinal 3: month 1 is read, month 2 absorbs it, then month 3
     * absorbs month 2, and month 3 is returned. If mesInicial equals mesFinal, the loop does not
     * run and that month comes back unchanged. Because each call re-reads the files, repeated
     * calls never see objects changed by an earlier call.
     */
    public DetalheMovimentoMensal_ getDetalheMovimentoMensalAcumulativo(int mesInicial) {
        count_corrente = 0;
        if (balCorrentes[mesInicial - 1] == null) {
            throw new IllegalArgumentException("Mês " + mesInicial + " do balancete de contas correntes não encontrado.");
        }
        DetalheMovimentoMensal_ mesAnterior = (DetalheMovimentoMensal_) getBalancete(balCorrentes[mesInicial - 1]);
        for (int i = mesInicial; i < mesFinal; i++) {
            if (balCorrentes[i] == null) {
                throw new IllegalArgumentException("Mês " + (i + 1) + " do balancete de contas correntes não encontrado.");
            }
            DetalheMovimentoMensal_ mes = (DetalheMovimentoMensal_) getBalancete(balCorrentes[i]);
            if (i + 1 == mesFinal) {
                System.out.println("Número contas correntes do último mês: " + mes.getContasCorrentes().size());
            }
            acumularBalCorrente(mes, mesAnterior);
            mesAnterior = mes;
            // After this step only the newer month and the entries carried into it stay
            // referenced, so the older parsed month can be collected.
            System.gc();
        }
        return mesAnterior;
    }

    public BalanceteContabilGeral_ getBalanceteContabilGeralAcumulativo() {
        return getBalanceteContabilGeralAcumulativo(1);
    }

    /**
     * Works like the contas correntes version, over the contábil files and with the contábil
     * consistency check.
     */
    public BalanceteContabilGeral_ getBalanceteContabilGeralAcumulativo(int mesInicial) {
        count_contabil = 0;
        if (balContabeis[mesInicial - 1] == null) {
            throw new IllegalArgumentException("Mês " + mesInicial + " do balancete de contas contábeis não encontrado.");
        }
        BalanceteContabilGeral_ mesAnterior = (BalanceteContabilGeral_) getBalancete(balContabeis[mesInicial - 1]);
        for (int i = mesInicial; i < mesFinal; i++) {
            if (balContabeis[i] == null) {
                throw new IllegalArgumentException("Mês " + (i + 1) + " do balancete de contas contábeis não encontrado.");
            }
            BalanceteContabilGeral_ mes = (BalanceteContabilGeral_) getBalancete(balContabeis[i]);
            if (i + 1 == mesFinal) {
                System.out.println("Número contas contábeis do último mês: " + mes.getMovimentoContabil().size());
            }
            acumularBalContabil(mes, mesAnterior);
            mesAnterior = mes;
            System.gc();
        }
        return mesAnterior;
    }

    /**
     * This overload works on months that are already parsed and changes the array's objects in
     * place: each later month gains entries taken from the one before it.
     */
    public static BalanceteContabilGeral_ getAcumulado(BalanceteContabilGeral_[] balContabeis, int mesInicial, int mesFinal) {
        if (balContabeis[mesInicial - 1] == null) {
            throw new IllegalArgumentException("Mês " + mesInicial + " do balancete de contas contábeis não encontrado.");
        }
        BalanceteContabilGeral_ mesAnterior = balContabeis[mesInicial - 1];
        for (int i = mesInicial; i < mesFinal; i++) {
            if (balContabeis[i] == null) {
                throw new IllegalArgumentException("Mês " + (i + 1) + " do balancete de contas contábeis não encontrado.");
            }
            BalanceteContabilGeral_ mes = balContabeis[i];
            if (i + 1 == mesFinal) {
                System.out.println("Número contas correntes do último mês: " + mes.getMovimentoContabil().size());
            }
            acumularBalContabil(mes, mesAnterior);
            mesAnterior = mes;
            System.gc();
        }
        return mesAnterior;
    }

    public static DetalheMovimentoMensal_ getAcumulado(DetalheMovimentoMensal_[] balCorrentes, int mesInicial, int mesFinal) {
        if (balCorrentes[mesInicial - 1] == null) {
            throw new IllegalArgumentException("Mês " + mesInicial + " do balancete de contas correntes não encontrado.");
        }
        DetalheMovimentoMensal_ mesAnterior = balCorrentes[mesInicial - 1];
        for (int i = mesInicial; i < mesFinal; i++) {
            if (balCorrentes[i] == null) {
                throw new IllegalArgumentException("Mês " + (i + 1) + " do balancete de contas correntes.");
            }
            DetalheMovimentoMensal_ mes = balCorrentes[i];
            if (i + 1 == mesFinal) {
                System.out.println("Número contas correntes do último mês: " + mes.getContasCorrentes().size());
            }
            acumularBalCorrente(mes, mesAnterior);
            mesAnterior = mes;
            System.gc();
        }
        return mesAnterior;
    }

    // Traz para o mês a acumular as contas do mês anterior com saldo final que não aparecem nele
    private static void acumularBalCorrente(DetalheMovimentoMensal_ mesAcumular, DetalheMovimentoMensal_ mesAnterior) {
        Map<String, ContaCorrente> mapa = new HashMap<String, ContaCorrente>(mesAcumular.getContasCorrentes().size());
        for (ContaCorrente cc : mesAcumular.getContasCorrentes()) {
            mapa.put(cc.getIdCorrente(), cc);
        }

        for (ContaCorrente cc : mesAnterior.getContasCorrentes()) {
            if (cc.getMovimentoContabil().getSaldoFinalDbl() != 0) {
                if (mapa.containsKey(cc.getIdCorrente())) {
                    double vlfinal = cc.getMovimentoContabil().getSaldoFinalDbl() * (cc.getMovimentoContabil().getNatFinal().equals("D") ? -1 : 1);
                    ContaCorrente ccMesAcumular = mapa.get(cc.getIdCorrente());
                    double vlinicial = ccMesAcumular.getMovimentoContabil().getSaldoInicialDbl() * (ccMesAcumular.getMovimentoContabil().getNatInicial().equals("D") ? -1 : 1);
                    // Exact double equality is used, so any difference in the values, however
                    // small, counts as a mismatch.
                    if (vlfinal != vlinicial && mesAcumular.getDescritor().getMesExercicio() > 1) {
                        throw new IllegalArgumentException("A conta corrente '" + cc.getContaContabil() + "' do mês " + mesAcumular.getDescritor().getMesExercicio() + " possui saldo inicial diferente do saldo final do mês anterior.");
                    }
                } else {
                    cc.getMovimentoContabil().setSaldoInicial(cc.getMovimentoContabil().getSaldoFinal());
                    cc.getMovimentoContabil().setNatInicial(cc.getMovimentoContabil().getNatFinal());
                    cc.getMovimentoContabil().setMovimentoCredito(0.0);
                    cc.getMovimentoContabil().setMovimentoDebito(0.0);
                    mesAcumular.getContasCorrentes().add(cc);
                    count_corrente++;
                }
            }
        }
    }

    // Traz para o mês a acumular as contas do mês anterior com saldo final que não aparecem nele
    private static void acumularBalContabil(BalanceteContabilGeral_ mesAcumular, BalanceteContabilGeral_ mesAnterior) {
        Map<CodigoContabil_, MovimentoMensal_> mapa = new HashMap<CodigoContabil_, MovimentoMensal_>(mesAcumular.getMovimentoContabil().size());
        for (MovimentoMensal_ mm : mesAcumular.getMovimentoContabil()) {
            mapa.put(mm.getCodigoContabil(), mm);
        }

        for (MovimentoMensal_ mm : mesAnterior.getMovimentoContabil()) {
            if (mm.getMovimentoContabil().getSaldoFinalDbl() != 0) {
                if (mapa.containsKey(mm.getCodigoContabil())) {
                    double vlfinal = mm.getMovimentoContabil().getSaldoFinalDbl() * (mm.getMovimentoContabil().getNatFinal().equals("D") ? -1 : 1);
                    MovimentoMensal_ mmMesAcumular = mapa.get(mm.getCodigoContabil());
                    double vlinicial = mmMesAcumular.getMovimentoContabil().getSaldoInicialDbl() * (mmMesAcumular.getMovimentoContabil().getNatInicial().equals("D") ? -1 : 1);
                    // A mismatch is tolerated in month 1 and for any of the listed contas
                    // contábeis; every other account must open with the previous month's final
                    // balance.
                    if (vlfinal != vlinicial && mesAcumular.getDescritor().getMesExercicio() > 1
                            && !mm.getCodigoContabil().getContaContabil().equals("531200000")
                            && !mm.getCodigoContabil().getContaContabil().equals("531700000")
                            && !mm.getCodigoContabil().getContaContabil().equals("532200000")
                            && !mm.getCodigoContabil().getContaContabil().equals("532700000")
                            && !mm.getCodigoContabil().getContaContabil().equals("521210200")
                            && !mm.getCodigoContabil().getContaContabil().equals("522110100")
                            && !mm.getCodigoContabil().getContaContabil().equals("522190101")
                            && !mm.getCodigoContabil().getContaContabil().equals("522190201")
                            && !mm.getCodigoContabil().getContaContabil().equals("522910100")
                            && !mm.getCodigoContabil().getContaContabil().equals("522910200")
                            && !mm.getCodigoContabil().getContaContabil().equals("521210000")
                            && !mm.getCodigoContabil().getContaContabil().equals("522110000")
                            && !mm.getCodigoContabil().getContaContabil().equals("522190301")
                            && !mm.getCodigoContabil().getContaContabil().equals("522910300")
                            && !mm.getCodigoContabil().getContaContabil().equals("622910100")
                            && !mm.getCodigoContabil().getContaContabil().equals("622910200")) {

                        // Both values are printed before throwing, because the exception message
                        // names only the account and the month.
                        System.out.println("vlFinal: >> " + Util.parseSqlToBrFloat(vlfinal));
                        System.out.println("vlInicial: >> " + Util.parseSqlToBrFloat(vlinicial));
                        throw new IllegalArgumentException("A conta contábil '" + mm.getCodigoContabil().getEntidadeCtb() + " " + mm.getCodigoContabil().getContaContabil() + "' do mês " + mesAcumular.getDescritor().getMesExercicio() + " possui saldo inicial diferente do saldo final do mês anterior.");
                    }
                } else {
                    mm.getMovimentoContabil().setSaldoInicial(mm.getMovimentoContabil().getSaldoFinal());
                    mm.getMovimentoContabil().setNatInicial(mm.getMovimentoContabil().getNatFinal());
                    mm.getMovimentoContabil().setMovimentoCredito(0.0);
                    mm.getMovimentoContabil().setMovimentoDebito(0.0);
                    mesAcumular.getMovimentoContabil().add(mm);
                    count_contabil++;
                }
            }
        }
    }

    /**
     * listFiles returns null when the path is not a readable directory, which is reported as no
     * files found. Files that fail to parse, or that differ in type, year or municipality, are
     * logged and skipped. A second file for the same month and kind throws. Files of another
     * BalanceteSyriria subtype that pass the filters are ignored.
     */
    private void gerarReferencia(String diretorio) {
        File dir = new File(diretorio);
        balCorrentes = new File[numeroMes];
        balContabeis = new File[numeroMes];
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("Nenhum arquivo encontrado.");
        }
        for (File f : files) {
            BalanceteSyriria b = getBalancete(f);
            if (b == null) {
                System.out.println("Arquivo inválido: " + f);
            } else {
                try {
                    // A TipoDocumento without at least one dash makes tSplit[1] throw, and nothing
                    // here catches it. An example of the comparison: "BALANCETE-ISOLADO-X" is
                    // compared as "BALANCETE-ISOLADO".
                    String[] tSplit = b.getDescritor().TipoDocumento.split("-");
                    if (!(tSplit[0] + "-" + tSplit[1]).equals(tipoBalancete)) {
                        System.out.println("Arquivo inválido: " + f);
                        continue;
                    }
                    if (b.getDescritor().AnoExercicio != exercicio) {
                        System.out.println("Arquivo inválido: " + f);
                        continue;
                    }
                    if (b.getDescritor().Municipio != siafi) {
                        System.out.println("Arquivo inválido: " + f);
                        continue;
                    }
                    if (b instanceof DetalheMovimentoMensal_) {
                        DetalheMovimentoMensal_ cc = (DetalheMovimentoMensal_) b;
                        if (balCorrentes[cc.getDescritor().getMesExercicio() - 1] != null) {
                            throw new IllegalArgumentException("Há mais de um balancete de contas correntes no mês " + b.getDescritor().getMesExercicio() + ".");
                        } else {
                            balCorrentes[cc.getDescritor().getMesExercicio() - 1] = f;
                        }
                    } else if (b instanceof BalanceteContabilGeral_) {
                        BalanceteContabilGeral_ cc = (BalanceteContabilGeral_) b;
                        if (balContabeis[cc.getDescritor().getMesExercicio() - 1] != null) {
                            throw new IllegalArgumentException("Há mais de um balancete de contas contábeis no mês " + b.getDescritor().getMesExercicio() + ".");
                        } else {
                            balContabeis[cc.getDescritor().getMesExercicio() - 1] = f;
                        }
                    }
                    // Clearing the reference before the finally block lets the garbage collector
                    // reclaim the parsed file; the finally block still runs when a continue skips
                    // the rest of the checks.
                    b = null;
                } finally {
                    System.gc();
                }
            }
        }
    }

    /**
     * Any failure returns null, including a root element that is not a BalanceteSyriria, because
     * the ClassCastException is caught too. The stream is closed on every path.
     */
    private BalanceteSyriria getBalancete(File arquivo) {
        try {
            FileInputStream fis = new FileInputStream(arquivo);
            try {
                return (BalanceteSyriria) x.fromXML(fis);
            } finally {
                fis.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Runs both accumulations on a fixed directory and prints the account counts and how many
     * accounts were carried. It then runs each accumulation again from the files and writes the
     * result as XML next to the inputs.
     */
    public static void main(String[] args) {

        int mesInicial = 1;
        String caminho = "D:\\usuario\\Desktop\\entidade";

        ArquivoAnteriorAcumulado a = new ArquivoAnteriorAcumulado(caminho, "BALANCETE-ISOLADO", 7095, 2009, 12);
        a.setAcesso(a.getAcesso());

        System.out.println("Número de contas contábeis: " + a.getBalanceteContabilGeralAcumulativo(mesInicial).getMovimentoContabil().size());
        System.out.println("Número de contas correntes: " + a.getDetalheMovimentoMensalAcumulativo(mesInicial).getContasCorrentes().size());

        System.out.println("Contábeis adicionados: " + count_contabil);
        System.out.println("Correntes adicionados: " + count_corrente);

        // These second runs re-read every month, so the files written do not depend on the objects
        // built for the printed counts; each XStream is prepared only for the kind it writes.
        try {
            XStream x = new XStream();
            ExportarContasContabeis.prepararXStream(x, null, 0);
            FileOutputStream fos = new FileOutputStream(caminho + "\\cont_12_acum.xml");
            BalanceteContabilGeral_ bal = a.getBalanceteContabilGeralAcumulativo(mesInicial);
            x.toXML(bal, fos);
            fos.close();

            x = new XStream();
            ExportarContasCorrentes.prepararXStream(x, null, 0);
            fos = new FileOutputStream(caminho + "\\corr_12_acum.xml");
            DetalheMovimentoMensal_ det = a.getDetalheMovimentoMensalAcumulativo(mesInicial);
            x.toXML(det, fos);
            fos.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
