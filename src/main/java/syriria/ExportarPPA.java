/*
 * Builds the PPA XML for Global.exercicio. exportar fills the descriptor, reads the PPA whose four
 * years include the exercício, collects its active programs through exportarProgramas, adds a
 * summary, and writes the file serialized by XStream as set up in prepararXStream. Data problems
 * are reported through log, and exceptions come out wrapped in RuntimeException. The inherited
 * transacao, log, mes and caminho must be set before exportar, as DlgExportarSyriria does.
 */
package syriria;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import componente.Util;
import contabil.Global;
import contabil.TipoItemLog;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.Entidade_;
import syriria.ppl.xml.LegislacaoMunicipal_;
import syriria.ppl.xml.ProgramaAnual_;
import syriria.ppl.xml.ProgramaContinuadoAnual_;
import syriria.ppl.xml.ProgramaNaoContinuado_;
import syriria.ppl.xml.loa.AcaoDoProgramaLOA_;
import syriria.ppl.xml.ppa.PPA_;

/**
 * PPA (inicial ou atualizado) do exercício: os programas ativos do PPA por entidade, cada um
 * com as ações, a meta física e o custo somados nos quatro anos. Os programas (com as ações)
 * ficam em getEntradas para o cadastro unificado; na declaração negativa ficam null.
 */
public class ExportarPPA extends ExportarSyririaAbstrato {

    private final Acesso acesso;
    private final boolean atualizado;
    private final boolean declaracaoNegativa;
    /**
     * Raw list of the programs written; it stays null until an export finds a PPA.
     */
    private List entradas;

    public ExportarPPA(Acesso acesso, boolean atualizado, boolean declaracaoNegativa) {
        this.acesso = acesso;
        this.atualizado = atualizado;
        this.declaracaoNegativa = declaracaoNegativa;
    }

    @Override
    public void exportar() {
        // Resetting means a run that stops early, or only declares nothing, leaves getEntradas
        // null instead of the previous run's programs.
        entradas = null;
        try {
            // Index 0 fills the descriptor's Entidade and index 1 its Municipio.
            int[] tribunalSiafi = getTribunalSiafi();
            PPA_ ppa = new PPA_(Global.exercicio, atualizado);
            Descritor_ d = ppa.getDescritor();
            d.AnoExercicio = Global.exercicio;
            d.TipoDocumento = atualizado ? "PLAN-PPA-ATUALIZADO" : "PLAN-PPA-INICIAL";
            d.Entidade = tribunalSiafi[0];
            d.Municipio = tribunalSiafi[1];
            d.DataCriacaoXML = Util.parseDateToXML(new Date());
            // Only the updated PPA carries a month. From DlgExportarSyriria that is the
            // preselected competência month, because the month field is hidden.
            if (atualizado) {
                d.MesExercicio = mes;
            }
            if (declaracaoNegativa) {
                ppa.setDeclaracaoNegativa("Nenhum dado a declarar");
            } else {
                PreparedStatement ps = transacao.prepareStatement("select ID_PPA, NUMERO_LEGISLACAO, TIPO_LEGISLACAO from PPA "
                        + "where ? in (ANO1, ANO2, ANO3, ANO4)");
                ps.setInt(1, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    ps.close();
                    log.addLogItem("PPA", "Nenhum PPA cadastrado para o exercício " + Global.exercicio + ".", TipoItemLog.Critico);
                    // Without a PPA no file is written and getEntradas stays null.
                    return;
                }
                int id_ppa = rs.getInt(1);
                LegislacaoMunicipal_ lei = ppa.getLegislacao();
                lei.Numero = Util.extrairStr(rs.getString(2));
                // The expected form is 1 to 20 letters or digits, a slash and four digits: 15/4567
                // passes and 15-4567 fails. A mismatch is logged as critical, but the export goes
                // on.
                if (!Util.gramaticaConfere("[A-Za-z0-9]{1,20}/[0-9]{4}", lei.Numero)) {
                    log.addLogItem("PPA", "Número da legislação inválido.", "Legislação: " + lei.Numero, TipoItemLog.Critico);
                }
                if (Util.extrairStr(rs.getString(3)).isEmpty()) {
                    log.addLogItem("PPA", "Nenhum tipo de legislação foi selecionado no PPA.", TipoItemLog.Critico);
                } else {
                    // Only the first character of the legislation type is stored.
                    lei.setTipo(rs.getString(3).charAt(0));
                }
                ps.close();
                entradas = new ArrayList(exportarProgramas(id_ppa));
                // The summary carries the program count and the sum of their costs. An empty list
                // still writes the file, with a critical log row.
                double total = 0;
                for (Object p : entradas) {
                    total += ((ProgramaAnual_) p).getCustoAnualPrograma();
                }
                ppa.getPPAConteudo().addAll(entradas);
                ppa.setSumario(entradas.size(), total);
                if (entradas.isEmpty()) {
                    log.addLogItem("PPA", "Nenhum programa com ação ativa no PPA.", TipoItemLog.Critico);
                }
            }
            log.setAndamento("Salvando XML...");
            XStream xstream = new XStream();
            prepararXStream(xstream, atualizado);
            // The declaration states ISO-8859-1 and the bytes are encoded the same way; \x81
            // characters are removed from the serialized text first.
            String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xstream.toXML(ppa).replaceAll("\\x81", "");
            FileOutputStream fos = new FileOutputStream(caminho);
            try {
                fos.write(xml.getBytes("ISO-8859-1"));
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Um programa por código e entidade, com uma ação por projeto/atividade; a meta física
     * (metas do indicador, texto no formato do cadastro) e o custo (metas da ação) somam os
     * quatro anos. É continuado quando
     * o custo do programa cai em mais de um ano.
     */
    private List<ProgramaAnual_> exportarProgramas(int id_ppa) throws Exception {
        log.setAndamento("Exportando programa(s) do PPA...");
        // Groups by program, project, entity codes, function, subfunction and the four indicator
        // targets, summing the action targets per year. Only active actions and metas count. Rows
        // come ordered by program, órgão, UO, UE and project.
        String sql = "SELECT PROG.ID_PROGRAMA, PROJ.ID_PROJETO, O.ID_TRIBUNAL, UO.ID_TRIBUNAL, UE.ID_TRIBUNAL, F.ID_FUNCAO, SF.ID_FUNCAO,\n"
                + "sum(A.META_ANO1), sum(A.META_ANO2), sum(A.META_ANO3), sum(A.META_ANO4), I.META_ANO1, I.META_ANO2, I.META_ANO3, I.META_ANO4\n"
                + "FROM PPA_ACAO A\n"
                + "INNER JOIN PPA_PROJETO PROJ ON PROJ.ID_PROJETO = A.ID_PROJETO AND PROJ.ID_PPA = A.ID_PPA AND PROJ.ID_ORGAO = A.ID_ORGAO\n"
                + "INNER JOIN PPA_META M ON M.ID_META = A.ID_META\n"
                + "INNER JOIN PPA_PROGRAMA PROG ON PROG.ID_PROGRAMA = M.ID_PROGRAMA AND PROG.ID_PPA = M.ID_PPA AND PROG.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = PROG.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "INNER JOIN PPA_UNIDADE UE ON UE.ID_UNIDADE = A.ID_UNIDADE AND UE.ID_PPA = A.ID_PPA\n"
                + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_PPA = UE.ID_PPA AND UO.ID_ORGAO = UE.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                + "LEFT JOIN PPA_INDICADOR I ON I.ID_INDICADOR = A.ID_INDICADOR_PAI AND I.ID_PPA = A.ID_PPA\n"
                + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND A.ID_PPA = ?\n"
                + "GROUP BY 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15\nORDER BY 1, 3, 4, 5, 2";
        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_ppa);
        ResultSet rs = ps.executeQuery();
        Map<String, ProgramaAnual_> programas = new LinkedHashMap<String, ProgramaAnual_>();
        Map<String, double[]> anos = new LinkedHashMap<String, double[]>();
        Map<String, AcaoDoProgramaLOA_> acoes = new LinkedHashMap<String, AcaoDoProgramaLOA_>();
        while (rs.next()) {
            Entidade_ e = new Entidade_();
            e.setOrgao(rs.getInt(3));
            e.setUO(rs.getInt(4));
            e.setUE(rs.getInt(5));
            // Creates one program per code and entity, so the same code under two entities gives
            // two programs.
            String chave = rs.getString(1) + "-" + e.getId();
            if (!anos.containsKey(chave)) {
                anos.put(chave, new double[4]);
                ProgramaAnual_ p = new ProgramaNaoContinuado_();
                p.setCodigoPrograma(rs.getString(1));
                p.getEntidadeOrcamentaria().setOrgao(e.getOrgao());
                p.getEntidadeOrcamentaria().setUO(e.getUO());
                p.getEntidadeOrcamentaria().setUE(e.getUE());
                programas.put(chave, p);
            }
            // A project can return several rows, one per distinct set of indicator targets, so its
            // action is looked up and accumulated rather than added twice.
            String chaveAcao = chave + "-" + rs.getString(2);
            AcaoDoProgramaLOA_ acao = acoes.get(chaveAcao);
            double meta = 0;
            double custo = 0;
            for (int ano = 0; ano < 4; ano++) {
                // Per-year costs go into anos for the continued test below, while custo totals
                // this row's four years.
                anos.get(chave)[ano] += rs.getDouble(8 + ano);
                custo += rs.getDouble(8 + ano);
                // Indicator targets are stored as text: the R$ and % masks are stripped and the
                // rest is parsed as a Brazilian number.
                meta += Util.parseBrStrToDouble(Util.desmascarar("R$%", Util.extrairStr(rs.getString(12 + ano))));
            }
            // Half a cent is added before Util.truncarValor keeps two places.
            custo = Util.truncarValor(custo + 0.005, 2);
            ProgramaAnual_ p = programas.get(chave);
            // The program cost grows with every row, whether the row starts a new action or adds
            // to an existing one.
            p.setCustoAnualPrograma(p.getCustoAnualPrograma() + custo);
            if (acao != null) {
                acao.getMFCFAno().setQuantidadeMetaFisica(acao.getMFCFAno().getQuantidadeMetaFisica() + meta);
                acao.getMFCFAno().setValorCustoFinanceiro(acao.getMFCFAno().getValorCustoFinanceiro() + custo);
                continue;
            }
            acao = new AcaoDoProgramaLOA_();
            acoes.put(chaveAcao, acao);
            // The action code is the project code with dots removed, read as an integer.
            acao.setCodigoAcao(Util.extrairInteiro(Util.desmascarar(".", rs.getString(2).trim())));
            acao.setFuncaoGoverno(rs.getString(6));
            acao.setSubfuncaoGoverno(rs.getString(7));
            acao.getEntidadeOrcamentaria().setOrgao(e.getOrgao());
            acao.getEntidadeOrcamentaria().setUO(e.getUO());
            acao.getEntidadeOrcamentaria().setUE(e.getUE());
            acao.getMFCFAno().setQuantidadeMetaFisica(meta);
            acao.getMFCFAno().setValorCustoFinanceiro(custo);
            p.getAcoes().add(acao);
        }
        ps.close();
        List<ProgramaAnual_> lista = new ArrayList<ProgramaAnual_>();
        for (Map.Entry<String, ProgramaAnual_> p : programas.entrySet()) {
            // Counts the years with nonzero cost. For example, 100, 0, 50, 0 gives 2 and makes the
            // program continued, while 0, 300, 0, 0 leaves it not continued.
            int anosComCusto = 0;
            for (double v : anos.get(p.getKey())) {
                anosComCusto += v != 0 ? 1 : 0;
            }
            ProgramaAnual_ programa = p.getValue();
            if (anosComCusto > 1) {
                // Rebuilt as the continued type, carrying over the code, entity, cost and the same
                // action objects; the program keeps its place in the list.
                ProgramaAnual_ continuado = new ProgramaContinuadoAnual_();
                continuado.setCodigoPrograma(programa.getCodigoPrograma());
                continuado.getEntidadeOrcamentaria().setOrgao(programa.getEntidadeOrcamentaria().getOrgao());
                continuado.getEntidadeOrcamentaria().setUO(programa.getEntidadeOrcamentaria().getUO());
                continuado.getEntidadeOrcamentaria().setUE(programa.getEntidadeOrcamentaria().getUE());
                continuado.setCustoAnualPrograma(programa.getCustoAnualPrograma());
                continuado.getAcoes().addAll(programa.getAcoes());
                programa = continuado;
            }
            lista.add(programa);
        }
        return lista;
    }

    static void prepararXStream(XStream xstream, boolean atualizado) {
        // The root element name depends on atualizado. Descritor fields get the gen: prefix and
        // Legislacao fields the aux: prefix.
        xstream.alias(atualizado ? "PPAAtualizado" : "PPAInicial", PPA_.class);
        xstream.alias("Descritor", Descritor_.class);
        for (String campo : new String[]{"AnoExercicio", "TipoDocumento", "Entidade", "Municipio", "DataCriacaoXML", "MesExercicio"}) {
            xstream.aliasField("gen:" + campo, Descritor_.class, campo);
        }
        xstream.alias("Legislacao", LegislacaoMunicipal_.class);
        xstream.aliasField("aux:Numero", LegislacaoMunicipal_.class, "Numero");
        xstream.aliasField("aux:DataPublicacao", LegislacaoMunicipal_.class, "DataPublicacao");
        xstream.aliasField("aux:DataVigencia", LegislacaoMunicipal_.class, "DataVigencia");
        xstream.aliasField("gen:Orgao", Entidade_.class, "Orgao");
        xstream.aliasField("gen:UO", Entidade_.class, "UO");
        xstream.aliasField("gen:UE", Entidade_.class, "UE");
        xstream.alias("ProgramaContinuadoAnual", ProgramaContinuadoAnual_.class);
        xstream.alias("ProgramaNaoContinuado", ProgramaNaoContinuado_.class);
        xstream.alias("AcaoDoPrograma", AcaoDoProgramaLOA_.class);
        xstream.aliasField("MFCFPPA", AcaoDoProgramaLOA_.class, "MFCFAno");
        // Implicit collections write each indicator and each action directly under the program,
        // without a wrapping element.
        xstream.addImplicitCollection(ProgramaAnual_.class, "IndicadorAnual");
        xstream.addImplicitCollection(ProgramaAnual_.class, "Acoes");
        // These fields are written as attributes and rendered by AttributeConverter; the
        // underscore field names are mapped to the colon-qualified namespace attribute names.
        for (String atributo : new String[]{"xmlns", "xmlns_aux", "xmlns_gen", "xmlns_xsi", "xsi_schemaLocation", "Tipo"}) {
            xstream.useAttributeFor(atributo, Attribute.class);
        }
        xstream.aliasAttribute("xmlns:aux", "xmlns_aux");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");
        xstream.registerConverter(new AttributeConverter());
    }

    /**
     * Null after a declaração negativa or when no PPA was found; otherwise the ProgramaAnual_
     * objects written, for the cadastro unificado.
     */
    public List getEntradas() {
        return entradas;
    }

    @Override
    public boolean suportaValidar() {
        // False hides the validate-only box in DlgExportarSyriria.
        return false;
    }

    @Override
    public boolean suportaRelatorio() {
        return false;
    }

    @Override
    public boolean suportaMes() {
        // False hides the month field in DlgExportarSyriria.
        return false;
    }

    @Override
    public String getDescricao() {
        // Yields text such as "PPA atualizado (ver. " followed by the exercício and "A)".
        return "PPA " + (atualizado ? "atualizado" : "inicial") + " (ver. " + Global.exercicio + "A)";
    }
}
