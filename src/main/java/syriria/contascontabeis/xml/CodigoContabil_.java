package syriria.contascontabeis.xml;

/**
 * Conta contábil (nove dígitos) e, no balancete contábil, a entidade (código do tribunal) a que
 * o saldo pertence. Igualdade pelos dois campos: é a chave das contas do balancete.
 */
public class CodigoContabil_ {

    private String ContaContabil;
    private Integer EntidadeCtb;

    public String getContaContabil() {
        return ContaContabil;
    }

    public void setContaContabil(String contaContabil) {
        ContaContabil = contaContabil;
    }

    public Integer getEntidadeCtb() {
        return EntidadeCtb;
    }

    public void setEntidadeCtb(Integer entidadeCtb) {
        EntidadeCtb = entidadeCtb;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodigoContabil_)) {
            return false;
        }
        CodigoContabil_ o = (CodigoContabil_) obj;
        return igual(ContaContabil, o.ContaContabil) && igual(EntidadeCtb, o.EntidadeCtb);
    }

    private static boolean igual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (ContaContabil == null ? 0 : ContaContabil.hashCode()) * 31 + (EntidadeCtb == null ? 0 : EntidadeCtb);
    }
}
