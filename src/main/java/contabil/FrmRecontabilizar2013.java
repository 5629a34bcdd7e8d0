/*
 * Recontabilization form identical to its parent, except that months 13 and 14 are posted by
 * ContabilizacaoEncerramento2013 instead of the earlier closing routine.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;

import java.sql.SQLException;

/** Refazer a contabilização com o encerramento do plano de 2013 (ContabilizacaoEncerramento2013). */
public class FrmRecontabilizar2013 extends FrmRecontabilizar {

    public FrmRecontabilizar2013(Acesso acesso) {
        super(acesso);
    }

    @Override
    protected void contabilizarEncerramento(EddyConnection c) throws SQLException {
        ContabilizacaoEncerramento2013.contabilizarMesTreze(c);
        ContabilizacaoEncerramento2013.contabilizarMesQuatorze(c);
    }
}
