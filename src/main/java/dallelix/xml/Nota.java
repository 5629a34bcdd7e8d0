/*
 * Turns each explanatory note of the current organ and exercise into a NotasExplicativas fact with
 * its own full-year context, in ID_NOTA order. Context numbers start at the value given to the
 * constructor. getContexts returns the contexts built by getNotasExplicativas, so call it
 * afterwards; a second call to getNotasExplicativas appends more contexts and keeps counting.
 */
package dallelix.xml;

import componente.Acesso;
import componente.Util;
import contabil.Global;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Notas explicativas do órgão no exercício (CONTABIL_NOTA_EXPLICATIVA), cada uma com o seu
 * contexto, numerados a partir do recebido.
 */
public class Nota extends EstruturaContext {

    private final Acesso acesso;
    private final List<Context> contexts = new ArrayList<Context>();
    private int contContext;

    public Nota(Acesso acesso, int contContext) {
        this.acesso = acesso;
        this.contContext = contContext;
    }

    public List<DallelixCor> getNotasExplicativas() {
        List<DallelixCor> fatos = new ArrayList<DallelixCor>();
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement("select TEXTO from CONTABIL_NOTA_EXPLICATIVA where ID_ORGAO = ? and ID_EXERCICIO = ? order by ID_NOTA");
                ps.setString(1, Global.Orgao.id);
                ps.setInt(2, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // The context id and the fact's contextRef both use contContext before the
                    // increment, so starting at 5 the first note is C0005 and the second C0006.
                    contexts.add(getContext(getEntity(), false, contContext));
                    fatos.add(new DallelixCor("NotasExplicativas", Util.extrairStr(rs.getString(1)), "C" + Util.Texto.strZero(contContext, 4)));
                    contContext++;
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            // The connection is closed first, and any failure, SQL included, surfaces as an
            // unchecked exception.
            throw new RuntimeException(ex);
        }
        return fatos;
    }

    public List<Context> getContexts() {
        return contexts;
    }
}
