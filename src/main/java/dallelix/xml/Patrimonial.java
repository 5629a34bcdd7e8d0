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
import syriria.contascorrentes.ContaCorrente;

/**
 * Balanço patrimonial (ativo e passivo) em 31/12: o saldo de cada classe, grupo, subgrupo,
 * título e subtítulo do plano com lançamento no diário do órgão no exercício (conceito "P" e a
 * conta, contexto C0001). Carrega também os itens de conta corrente de dezembro, que os quadros
 * da receita e da despesa usam.
 */
public class Patrimonial extends EstruturaContext {

    private final Acesso acesso;
    private final List<Context> contexts = new ArrayList<Context>();

    public Patrimonial(Acesso acesso) {
        this.acesso = acesso;
    }

    public List<DallelixCor> getBalancosPatrimonais() {
        Map<String, Double> saldos = new TreeMap<String, Double>();
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement("select P.ID_PLANO, sum(case when D.ID_DEVEDORA = P.ID_REGPLANO then D.VALOR else 0 end) "
                        + "- sum(case when D.ID_CREDORA = P.ID_REGPLANO then D.VALOR else 0 end) from CONTABIL_DIARIO D "
                        + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_DEVEDORA or P.ID_REGPLANO = D.ID_CREDORA "
                        + "where D.ID_ORGAO = ? and D.ID_EXERCICIO = ? and substring(P.ID_PLANO from 1 for 1) in ('1', '2') group by P.ID_PLANO");
                ps.setString(1, Global.Orgao.id);
                ps.setInt(2, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String conta = rs.getString(1);
                    double saldo = rs.getDouble(2) * (conta.startsWith("2") ? -1 : 1);
                    for (int nivel = 1; nivel <= 5; nivel++) {
                        // Um dígito 0 no nível repete a chave do nível de cima, já somada.
                        if (conta.charAt(nivel - 1) != '0') {
                            somar(saldos, (conta.substring(0, nivel) + "000000000").substring(0, 9), saldo);
                        }
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        List<DallelixCor> fatos = new ArrayList<DallelixCor>();
        for (Map.Entry<String, Double> s : saldos.entrySet()) {
            fatos.add(new DallelixCor("P" + Util.mascarar("#.#.#.#.#.##.##", s.getKey()), Util.parseDoubleToXML(s.getValue()), "C0001"));
        }
        contexts.add(getContext(getEntity(), true, 1));
        return fatos;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    /** Itens de conta corrente de dezembro; avisa quando o balancete ainda não foi exportado. */
    public List<ContaCorrente> getContasCorrentes() {
        try {
            List<ContaCorrente> contas = carregarContasCorrentes(acesso);
            if (contas.isEmpty()) {
                Util.mensagemAlerta("O balancete de contas correntes de dezembro ainda não foi exportado: a execução orçamentária sairá zerada.");
            }
            return contas;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
