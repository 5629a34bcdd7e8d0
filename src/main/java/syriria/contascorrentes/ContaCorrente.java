package syriria.contascorrentes;

import componente.Util;
import syriria.contascontabeis.xml.CodigoContabil_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.ppl.xml.MovimentoContabil_;

/**
 * Base dos itens de conta corrente do balancete (DetalheMovimentoMensal_): a conta contábil, o
 * movimento do mês e, nas subclasses, os campos que identificam a conta corrente.
 */
public abstract class ContaCorrente {

    private CodigoContabil_ CodigoContabil = new CodigoContabil_();
    private MovimentoContabil_ MovimentoContabil = new MovimentoContabil_();

    public CodigoContabil_ getCodigoContabil() {
        return CodigoContabil;
    }

    public String getContaContabil() {
        return CodigoContabil.getContaContabil();
    }

    public void setContaContabil(String contaContabil) {
        CodigoContabil.setContaContabil(contaContabil);
    }

    public MovimentoContabil_ getMovimentoContabil() {
        return MovimentoContabil;
    }

    /** A conta e o movimento vistos como uma linha do balancete contábil (os mesmos objetos). */
    public MovimentoMensal_ getMovimentoMensal() {
        return new MovimentoMensal_(CodigoContabil, MovimentoContabil);
    }

    /** Tipo (dois dígitos) e campos da conta corrente, separados por espaço. */
    public abstract String getContaCorrente();

    /** Código do tribunal do órgão (a entidade) a que o item pertence. */
    public abstract int getCodTribunalOrgao();

    /** Entidade (ou órgão, UO e UE) a que o item pertence; entra na chave. */
    protected abstract String getIdEntidade();

    /** Chave de agrupamento: itens iguais somam seus movimentos. */
    public String getIdCorrente() {
        return getContaContabil() + " " + getIdEntidade() + " " + getContaCorrente();
    }

    protected static String texto(int tipo, Object... partes) {
        StringBuilder s = new StringBuilder(Util.Texto.strZero(tipo, 2));
        for (Object p : partes) {
            s.append(' ').append(p == null ? "" : p.toString());
        }
        return s.toString();
    }

    /** Texto de data do XML ("yyyy-MM-dd"). */
    protected static String data(java.util.Date d) {
        return Util.parseDateToXML(d);
    }

    protected static java.util.Date data(String s) {
        return s == null ? null : Util.extrairDate(s);
    }
}
