/*
 * Splits the paid and cancelled restos items by function. For each item it looks up the
 * commitment's expense record and takes the parent of that record's function entry. It then adds
 * the item's final balance to that function's array, at the index of the item's RestosPagar
 * column. Then, for each function in ascending code and each column, it builds one context with
 * two dimension segments and one fact. Contexts are numbered consecutively from the number passed
 * to the constructor, and getContContext gives the next free number to whoever numbers after this
 * section.
 */
package dallelix.xml;

import componente.Acesso;
import componente.Util;
import contabil.Global;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import syriria.cadastroscontabeis.HistoricoEmpenho;
import syriria.contascorrentes.ContaCorrente;

/**
 * Restos a pagar pagos e cancelados por função: a função vem da ficha do empenho de cada item.
 * Cada valor tem o seu contexto (coluna e função), numerados a partir do recebido.
 */
public class RestosPorFuncao extends EstruturaContext {

    private final Acesso acesso;
    private final List<ContaCorrente> restos;
    private final List<Context> contexts = new ArrayList<Context>();
    /**
     * Advanced once per emitted fact, so it always points one past the last context used.
     */
    private int contContext;

    public RestosPorFuncao(Acesso acesso, int contContext, List<ContaCorrente> restos) {
        this.acesso = acesso;
        this.contContext = contContext;
        this.restos = restos;
    }

    public List<DallelixCor> getRestosPorFuncao() {
        Map<String, double[]> funcoes = new TreeMap<String, double[]>();
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                // One prepared statement serves every item; its three parameters are reset on each
                // pass.
                PreparedStatement ps = c.prepareStatement("select F.ID_FUNCAO from CONTABIL_EMPENHO E "
                        + "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA and FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO "
                        + "inner join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO inner join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE "
                        + "where E.ID_EMPENHO = ? and E.ID_EXERCICIO = ? and E.ID_ORGAO = ?");
                for (ContaCorrente cc : restos) {
                    // Each item must implement HistoricoEmpenho, or this cast throws and the whole
                    // method fails through the wrapping below.
                    HistoricoEmpenho h = (HistoricoEmpenho) cc;
                    ps.setInt(1, h.getNumeroEmpenho().getNumero());
                    ps.setInt(2, h.getNumeroEmpenho().getAno());
                    ps.setString(3, Global.Orgao.id);
                    ResultSet rs = ps.executeQuery();
                    // Only the first row is read; an item with no matching record is grouped under
                    // function "00".
                    String funcao = rs.next() ? rs.getString(1).trim() : "00";
                    rs.close();
                    if (!funcoes.containsKey(funcao)) {
                        funcoes.put(funcao, new double[RestosPagar.COLUNAS.length]);
                    }
                    // The item must fall in a RestosPagar column, as every item kept by
                    // RestosPagar.getContasCorrentes does; a -1 index would throw.
                    funcoes.get(funcao)[RestosPagar.coluna(cc)] += cc.getMovimentoContabil().getSaldoFinalDbl();
                }
            } finally {
                // The connection is closed even when a query or cast fails, and the failure then
                // surfaces as a RuntimeException.
                c.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        List<DallelixCor> fatos = new ArrayList<DallelixCor>();
        // Example: functions "04" and "10" with four columns and a starting number of 20 give
        // contexts and facts numbered 20 through 27, leaving getContContext at 28.
        for (Map.Entry<String, double[]> f : funcoes.entrySet()) {
            for (int i = 0; i < RestosPagar.COLUNAS.length; i++) {
                Entity entity = getEntity();
                List<FieldValue> segmento = new ArrayList<FieldValue>();
                segmento.add(new FieldValue("dimension", RestosPagar.EIXO, (String) RestosPagar.COLUNAS[i][3]));
                // The member name embeds the function code, so "04" becomes
                // "dallelix-dim:FU04Member".
                segmento.add(new FieldValue("dimension", "dallelix-dim:FuncaoAxis", "dallelix-dim:FU" + f.getKey() + "Member"));
                entity.setSegment(segmento);
                contexts.add(getContext(entity, false, contContext));
                // The fact must reference the same number just used for its context, which is why
                // contContext advances only after both are added.
                fatos.add(new DallelixCor("TotalRestosAPagar", Util.parseDoubleToXML(f.getValue()[i]), "C" + Util.Texto.strZero(contContext, 4)));
                contContext++;
            }
        }
        return fatos;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    /** O próximo número de contexto livre. */
    public int getContContext() {
        return contContext;
    }
}
