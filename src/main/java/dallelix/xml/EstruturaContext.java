package dallelix.xml;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import componente.Util;
import contabil.Global;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import syriria.FrmBalancetesExportados;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;

/**
 * Base dos quadros da declaração de contas anuais: a entidade (código IBGE do município), os
 * contextos do exercício e as tabelas de naturezas da despesa e de funções e subfunções.
 */
public abstract class EstruturaContext {

    /** Código IBGE do município, preenchido antes de gerar os quadros. */
    public static String codigoIBGE;

    /** Categorias, grupos e as modalidades e elementos intraorçamentários da despesa. */
    private static final String[] DESPESAS = {"3000000000", "3100000000", "3191000000", "3191040000", "3191130000", "3191130300",
        "3191139900", "3191910000", "3191920000", "3191940000", "3191960000", "3191990000", "3200000000", "3300000000", "3391000000",
        "4000000000", "4400000000", "4491000000", "4500000000", "4591000000", "4600000000"};

    /** Código da natureza da despesa e o seu nível (quantos dígitos contam). */
    public Map<String, Integer> getDespesas() {
        Map<String, Integer> despesas = new LinkedHashMap<String, Integer>();
        for (String d : DESPESAS) {
            despesas.put(d, d.replaceAll("0+$", "").length());
        }
        return despesas;
    }

    /**
     * Funções ("04"), subfunções ("04122") e as demais subfunções de cada função
     * ("DemaisSubfuncoes04") do cadastro, com o membro de cada uma: FU04, SB04122, SB04Demais.
     */
    public Map<String, String> getSubfuncoes() {
        Map<String, String> subfuncoes = new TreeMap<String, String>();
        for (Object[] l : Global.gAcesso.getVector("select F.ID_FUNCAO, SF.ID_FUNCAO from CONTABIL_FUNCAO F "
                + "left join CONTABIL_FUNCAO SF on SF.ID_PARENTE = F.ID_REGFUNCAO where F.ID_PARENTE is null")) {
            String funcao = Util.extrairStr(l[0]).trim();
            subfuncoes.put(funcao, "FU" + funcao);
            subfuncoes.put("DemaisSubfuncoes" + funcao, "SB" + funcao + "Demais");
            if (l[1] != null) {
                subfuncoes.put(funcao + l[1].toString().trim(), "SB" + funcao + l[1].toString().trim());
            }
        }
        return subfuncoes;
    }

    public Entity getEntity() {
        return new Entity(codigoIBGE);
    }

    /** Contexto "Cnnnn" da entidade: o instante 31/12 ou o exercício inteiro. */
    public Context getContext(Entity entity, boolean instante, int n) {
        return new Context("C" + Util.Texto.strZero(n, 4), entity, instante ? null : Global.exercicio + "-01-01", Global.exercicio + "-12-31");
    }

    /** Contexto do exercício com um membro de dimensão. */
    public Context criarContext(String axis, String member, int n) {
        Entity entity = getEntity();
        List<FieldValue> segmento = new ArrayList<FieldValue>();
        segmento.add(new FieldValue("dimension", axis, member));
        entity.setSegment(segmento);
        return getContext(entity, false, n);
    }

    /**
     * Itens de conta corrente do balancete de dezembro do órgão guardado pela exportação de
     * contas correntes (o mais recente); lista vazia quando não há.
     */
    protected static List<ContaCorrente> carregarContasCorrentes(Acesso acesso) throws Exception {
        componente.EddyConnection c = acesso.novaTransacao();
        try {
            PreparedStatement ps = c.prepareStatement("select COMPACTADO, DOCUMENTO from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = ? "
                    + "and ID_EXERCICIO = ? and DESCRICAO = ? and MES_REFERENCIA = 12 order by HORARIO desc");
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ps.setString(3, ExportarContasCorrentes.DESCRICAO_ARQUIVO);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return new ArrayList<ContaCorrente>();
            }
            byte[] doc = rs.getBytes(2);
            String xml = new String("S".equals(rs.getString(1)) ? FrmBalancetesExportados.descompactar(doc) : doc);
            XStream x = new XStream();
            XStream.setupDefaultSecurity(x);
            x.allowTypesByWildcard(new String[]{"syriria.**"});
            ExportarContasCorrentes.prepararXStream(x, null, 0);
            return ((DetalheMovimentoMensal_) x.fromXML(xml)).getContasCorrentes();
        } finally {
            c.close();
        }
    }

    /** Soma o valor à chave. */
    protected static void somar(Map<String, Double> mapa, String chave, double valor) {
        Double v = mapa.get(chave);
        mapa.put(chave, (v == null ? 0 : v) + valor);
    }
}
