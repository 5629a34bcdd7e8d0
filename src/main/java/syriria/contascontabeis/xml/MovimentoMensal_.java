/*
 * One row of the ledger trial balance, pairing an account key with its month movement. The
 * no-argument constructor gives both parts fresh empty objects. The two-argument form shares the
 * objects it receives, as ContaCorrente.getMovimentoMensal does. clonar is the way to obtain
 * independent copies.
 */
package syriria.contascontabeis.xml;

import syriria.ppl.xml.MovimentoContabil_;

/**
 * Uma linha do balancete contábil: a conta e o seu movimento no mês.
 */
public class MovimentoMensal_ {

    private CodigoContabil_ CodigoContabil;
    private MovimentoContabil_ MovimentoContabil;

    public MovimentoMensal_() {
        this(new CodigoContabil_(), new MovimentoContabil_());
    }

    public MovimentoMensal_(CodigoContabil_ codigoContabil, MovimentoContabil_ movimentoContabil) {
        CodigoContabil = codigoContabil;
        MovimentoContabil = movimentoContabil;
    }

    public CodigoContabil_ getCodigoContabil() {
        return CodigoContabil;
    }

    public MovimentoContabil_ getMovimentoContabil() {
        return MovimentoContabil;
    }

    public MovimentoMensal_ clonar() {
        // The copy reads the entity through getEntidadeCtb, which turns null into 0. A copy of a
        // key with no entity therefore holds 0, and its CodigoContabil_.equals against the
        // original is false.
        CodigoContabil_ c = new CodigoContabil_();
        c.setContaContabil(CodigoContabil.getContaContabil());
        c.setEntidadeCtb(CodigoContabil.getEntidadeCtb());
        // The movement is copied by MovimentoContabil_'s own clonar.
        return new MovimentoMensal_(c, MovimentoContabil.clonar());
    }
}
