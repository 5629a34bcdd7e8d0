/*
 * Builds the annual budget law (LOA) XML for the exercise year from the PPA tables and writes it
 * to a file in ISO-8859-1. exportar finds the PPA that covers Global.exercicio and builds SQL
 * fragments that keep only records whose law is in force. exportarProgramas then loads programs
 * and their indicators and keeps only programs that have indicators. It passes them, keyed by code
 * and entity, to exportarAcaoDoProgramaLOA, which attaches the merged actions. Program count and
 * costs build up in fields during these passes and are copied into the summary; the updated LOA
 * also gets an appendix of credit changes. Entries are sorted by order, serialized with the
 * XStream aliases from prepararXStream, and the transaction is committed, while most data problems
 * go to the log instead of stopping the export.
 */
package syriria;

import syriria.ppl.xml.AcaoGoverno_;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;
import syriria.ppl.xml.DemonstrativoAltOrcam_;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.Entidade_;
import syriria.ppl.xml.IndicadorAnual_;
import syriria.ppl.xml.LegislacaoMunicipal_;
import syriria.ppl.xml.ProgramaAnualInterface;
import syriria.ppl.xml.ProgramaContinuadoAnual_;
import syriria.ppl.xml.ProgramaInterface;
import syriria.ppl.xml.ProgramaNaoContinuado_;
import syriria.ppl.xml.QuadroAnexo18_;
import syriria.ppl.xml.loa.AcaoDoProgramaLOA_;
import syriria.ppl.xml.loa.LOA_;
import syriria.ppl.xml.loa.SumarioLOA_;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import relatorio.RptCreditoPercentual;

/**
 * Per-run state lives in fields that exportar resets or rebuilds, so the private helpers give
 * correct results only when reached through exportar.
 */
public class ExportarLOA extends ExportarSyririaAbstrato {

    /**
     * PPA row whose ANO1..ANO4 includes Global.exercicio; exportar sets it before any helper runs,
     * since every helper query filters on it.
     */
    private int id_ppa;
    private Acesso acesso;
    private XStream xstream;
    /**
     * Sorted content list from the last export that was not a negative declaration; a negative
     * declaration leaves it at its earlier value, which is null at first.
     */
    private List entradas;
    private boolean atualizado;
    private boolean declaracaoNegativa;
    /**
     * SQL fragments built in exportar and appended to the program, action and indicator queries so
     * they keep only rows whose law is in force for the chosen month; they stay empty until
     * exportar runs.
     */
    private String where_programa = "";
    private String where_acao = "";
    private String where_indicador = "";
    /**
     * Running totals reset at the start of exportar, increased by exportarProgramas and
     * exportarAcaoDoProgramaLOA, and copied into the summary by exportarSumarioLOA.
     */
    private int quantidadeProgramas;
    private double despesaTotalProgramas;
    private double despesaTotalAcoes;

    /**
     * atualizado selects the updated LOA (root LOAAtualizada, month in the descriptor, appendix
     * 18) over the initial one; declaracaoNegativa writes only a no-data declaration.
     */
    public ExportarLOA(Acesso acesso, boolean atualizado, boolean declaracaoNegativa) {
        this.acesso = acesso;
        this.atualizado = atualizado;
        this.declaracaoNegativa = declaracaoNegativa;
    }

    /**
     * Must run after exportarProgramas, because it only copies the totals that pass built up.
     */
    private void exportarSumarioLOA(LOA_ loa) {
        loa.getSumarioLOA().setQuantidadeProgramas(quantidadeProgramas);
        loa.getSumarioLOA().setDespesaTotalAcoes(despesaTotalAcoes);
        loa.getSumarioLOA().setDespesaTotalProgramas(despesaTotalProgramas);
    }

    /**
     * Reads the action rows of the PPA, merges repeated rows and attaches each action to its
     * program from mapProg; actions whose program exportarProgramas did not keep are dropped
     * without a log entry.
     */
    private void exportarAcaoDoProgramaLOA(Map<String, ProgramaInterface> mapProg) {
        // Finds which of the PPA's four year columns is the exercise year, giving the offset into
        // the per-year columns below; for example ANO3 equal to exercicio gives anoidx 2.
        String sql = "SELECT ANO1, ANO2, ANO3, ANO4 FROM PPA WHERE ID_PPA = " + id_ppa;
        Vector<Object[]> v = acesso.getMatrizPura(sql);
        Object[] l = v.get(0);
        int anoidx = -1;

        if (Util.extrairInteiro(l[0]) == Global.exercicio) {
            anoidx = 0;
        } else if (Util.extrairInteiro(l[1]) == Global.exercicio) {
            anoidx = 1;
        } else if (Util.extrairInteiro(l[2]) == Global.exercicio) {
            anoidx = 2;
        } else if (Util.extrairInteiro(l[3]) == Global.exercicio) {
            anoidx = 3;
        } else {
            Util.erro("Exercicio não encontrado no PPA.", "");
        }

        // Columns are 0 program, 1 project, 2 to 4 the órgão, UO and UE tribunal codes, 5 to 8
        // indicator goals per year, 9 to 12 summed action goals per year, 13 função and 14
        // subfunção. The grouping includes the indicator goals, so one action can come back in
        // several rows.
        sql = "SELECT PROG.ID_PROGRAMA, PROJ.ID_PROJETO, O.ID_TRIBUNAL AS ORGAO, UO.ID_TRIBUNAL AS UO,\n"
                + "UE.ID_TRIBUNAL AS UE, \n"
                + "I.META_ANO1, I.META_ANO2, I.META_ANO3, I.META_ANO4,"
                + "sum(A.META_ANO1), sum(A.META_ANO2), sum(A.META_ANO3), sum(A.META_ANO4), F.ID_FUNCAO AS FUNCAO,\n"
                + "SF.ID_FUNCAO AS SUBFUNCAO FROM PPA_ACAO A\n"
                + "INNER JOIN PPA_PROJETO PROJ ON PROJ.ID_PROJETO = A.ID_PROJETO AND PROJ.ID_PPA = A.ID_PPA AND PROJ.ID_ORGAO = A.ID_ORGAO\n"
                + "INNER JOIN PPA_META M ON M.ID_META = A.ID_META\n"
                + "INNER JOIN PPA_PROGRAMA PROG ON PROG.ID_PROGRAMA = M.ID_PROGRAMA AND PROG.ID_PPA = M.ID_PPA AND PROG.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = PROG.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "INNER JOIN PPA_UNIDADE UE ON UE.ID_UNIDADE = A.ID_UNIDADE AND UE.ID_PPA = A.ID_PPA\n"
                + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = UE.ID_PARENTE AND UO.ID_PPA = UE.ID_PPA AND UO.ID_ORGAO = UE.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                + "\n"
                + "INNER JOIN PPA_INDICADOR I ON I.ID_INDICADOR = A.ID_INDICADOR_PAI\n"
                + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND A.ID_PPA = "
                + id_ppa
                + where_acao
                + "\nGROUP BY "
                + "PROG.ID_PROGRAMA, PROJ.ID_PROJETO, O.ID_TRIBUNAL, UO.ID_TRIBUNAL, UE.ID_TRIBUNAL,"
                + "\nI.META_ANO1, I.META_ANO2, I.META_ANO3, I.META_ANO4,"
                + ""
                + "F.ID_FUNCAO, SF.ID_FUNCAO";

        System.out.println(sql);

        v = acesso.getMatrizPura(sql);
        log.setAndamento("Exportando " + v.size() + " dados da(s) ação(ões)...");
        Map<String, AcaoDoProgramaLOA_> mapaDadosAcao = new HashMap<String, AcaoDoProgramaLOA_>(v.size());
        for (int i = 0; i < v.size(); ++i) {
            l = v.get(i);
            AcaoDoProgramaLOA_ acaoLOA = new AcaoDoProgramaLOA_();
            String codPrograma = Util.extrairStr(l[0]);
            acaoLOA.getEntidadeOrcamentaria().setOrgao(Util.extrairInteiro(l[2]));
            acaoLOA.getEntidadeOrcamentaria().setUO(Util.extrairInteiro(l[3]));
            acaoLOA.getEntidadeOrcamentaria().setUE(Util.extrairInteiro(l[4]));
            // The key is built as in exportarProgramas, program code plus the entity's getId(),
            // here from an entity filled with this row's órgão, UO and UE, so only rows matching
            // an exported program are used.
            ProgramaInterface prog = mapProg.get(codPrograma + acaoLOA.getEntidadeOrcamentaria().getId());

            if (prog != null) {
                acaoLOA.setCodigoAcao(Util.extrairInteiro(Util.desmascarar(".", l[1].toString().trim())));
                acaoLOA.setFuncaoGoverno(Util.extrairStr(l[13]));
                acaoLOA.setSubfuncaoGoverno(Util.extrairStr(l[14]));

                AcaoDoProgramaLOA_ acaoExistente;
                try {
                    // Rows with the same action id and program are merged into the first object
                    // seen, with goal and cost added together.
                    acaoExistente = mapaDadosAcao.get(acaoLOA.getId() + codPrograma);
                    // The physical goal comes from the indicator goal of the exercise year, and
                    // the cost from the summed action goal of that year.
                    double meta = Util.parseBrStrToDouble(String.valueOf(l[5 + anoidx]));
                    // Adding 0.005 before truncating to two places rounds half up to cents: 10.126
                    // becomes 10.131 and truncates to 10.13, while 10.124 becomes 10.129 and
                    // truncates to 10.12.
                    double valor = Util.truncarValor((Util.extrairDouble(l[9 + anoidx]) + 0.005), 2);

                    if (acaoExistente == null) {
                        acaoLOA.getMFCFAno().setQuantidadeMetaFisica(meta);
                        acaoLOA.getMFCFAno().setValorCustoFinanceiro(valor);
                        mapaDadosAcao.put(acaoLOA.getId() + codPrograma, acaoLOA);
                    } else {
                        acaoExistente.getMFCFAno().setValorCustoFinanceiro(acaoExistente.getMFCFAno().getValorCustoFinanceiro() + valor);
                        acaoExistente.getMFCFAno().setQuantidadeMetaFisica(acaoExistente.getMFCFAno().getQuantidadeMetaFisica() + meta);
                    }

                    // Every valid row adds to the action total, merged or not, so the total equals
                    // the sum of all action costs.
                    despesaTotalAcoes += valor;
                } catch (Exception ex) {
                    log.addLogItem("LOA", "Valor(es) da(s) meta(s) física(s) inválido(s)", "Programa: " + l[0], TipoItemLog.Critico);
                    continue;
                }

                // Only the first row of a merged action is attached; later rows just update that
                // object in place.
                if (acaoExistente == null) {
                    prog.getAcoes().add(acaoLOA);
                }
            }
        }
    }

    /**
     * Fills the given list with program entries and builds mapProg for the action pass, which it
     * calls at the end.
     */
    private void exportarProgramas(List entradas) {
        String sql = "select ANO1, ANO2, ANO3, ANO4 from PPA where ID_PPA = " + id_ppa;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        // Same year lookup as in exportarAcaoDoProgramaLOA, done here by comparing strings.
        String ano = String.valueOf(Global.exercicio);
        Map<String, ProgramaInterface> mapProg = new HashMap<String, ProgramaInterface>();
        int anoidx = -1;

        if (ano.equals(qry.getString(1))) {
            anoidx = 0;
        } else if (ano.equals(qry.getString(2))) {
            anoidx = 1;
        } else if (ano.equals(qry.getString(3))) {
            anoidx = 2;
        } else if (ano.equals(qry.getString(4))) {
            anoidx = 3;
        } else {
            Util.erro("Exercicio não encontrado no PPA.", "");
        }

        // One row per program and UE, UO and órgão combination, with columns 4 to 7 holding the
        // summed action goals for each PPA year; where_programa keeps only goal rows that are in
        // force.
        sql = "SELECT P.ID_PROGRAMA, U.ID_TRIBUNAL AS UE, UO.ID_TRIBUNAL AS UO, O.ID_TRIBUNAL AS ORGAO, SUM(A.META_ANO1), SUM(A.META_ANO2), SUM(A.META_ANO3), SUM(A.META_ANO4) FROM PPA_PROGRAMA P\n"
                + "LEFT JOIN PPA_META M ON M.ID_PPA = P.ID_PPA AND M.ID_PROGRAMA = P.ID_PROGRAMA AND P.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA and U.ID_ORGAO = UO.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND P.ID_PPA = " + id_ppa + where_programa + "\n"
                + "GROUP BY 1, 2, 3, 4";

        Vector vProg = acesso.getMatrizPura(sql);
        log.setAndamento("Exportando " + vProg.size() + " programa(s)...");
        Set<String> programasExportado = new HashSet<String>();

        for (int i = 0; i < vProg.size(); ++i) {
            Object[] l = (Object[]) vProg.get(i);

            // Counts PPA years with a non-zero summed goal: zero or one such year makes a
            // non-continued program, two or more a continued one. For example, sums 0, 150, 0, 0
            // give a count of 1 and a ProgramaNaoContinuado_.
            int count = 0;
            for (int j = 4; j < 8; ++j) {
                if (Util.extrairDouble(l[j]) != 0) {
                    ++count;
                }
            }

            ProgramaAnualInterface p;
            if (count <= 1) {
                p = new ProgramaNaoContinuado_();
            } else {
                p = new ProgramaContinuadoAnual_();
            }

            p.setCodigoPrograma(Util.extrairStr(l[0]));

            // A code already seen under another unit only produces a warning; the row is still
            // exported.
            if (programasExportado.contains(p.getCodigoPrograma())) {
                log.addLogItem("LOA", "Programa duplicado. Unidades diferentes não podem compartilhar o mesmo código de programa.",
                        "Programa: " + l[0], TipoItemLog.Atencao);
            }

            programasExportado.add(p.getCodigoPrograma());

            //Buscar ações associadas ao programa para validar
            String sqlTipo = "SELECT count(1) \n"
                    + "FROM PPA_PROGRAMA P\n"
                    + "INNER JOIN PPA_META M ON M.ID_PPA = P.ID_PPA AND M.ID_PROGRAMA = P.ID_PROGRAMA AND P.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                    + "INNER JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                    + "WHERE P.ID_PROGRAMA = " + Util.quotarStr(Util.extrairStr(l[0])) + " AND P.ID_PPA = " + id_ppa;
            // This count ignores the inactive flags and the law filters; a count of zero skips the
            // program with only a Normal log entry.
            Vector v2 = acesso.getMatrizPura(sqlTipo);
            Object[] obj = (Object[]) v2.get(0);

            if (Util.extrairInteiro(obj[0]) == 0) {
                log.addLogItem("PPA", "Programa sem ação! ", "Programa: " + l[0], TipoItemLog.Normal);
            } else {
                p.getEntidadeOrcamentaria().setUE(Util.extrairInteiro(l[1]));
                p.getEntidadeOrcamentaria().setUO(Util.extrairInteiro(l[2]));
                p.getEntidadeOrcamentaria().setOrgao(Util.extrairInteiro(l[3]));
                // The annual cost is the summed action goal of the exercise year, column 4 plus
                // anoidx.
                p.setCustoAnualPrograma(Util.extrairDouble(l[4 + anoidx]));

                // Zero tribunal codes produce warnings but do not stop the program from being
                // exported.
                if (p.getEntidadeOrcamentaria().getOrgao() == 0) {
                    log.addLogItem("LOA", "Órgão do programa com código do tribunal zero.", "Programa: " + l[0], TipoItemLog.Atencao);
                }
                if (p.getEntidadeOrcamentaria().getUE() == 0) {
                    log.addLogItem("LOA", "Unidade Executora do programa com código do tribunal zero.", "Programa: " + l[0], TipoItemLog.Atencao);
                }
                if (p.getEntidadeOrcamentaria().getUO() == 0) {
                    log.addLogItem("LOA", "Unidade Orçamentária do programa com código do tribunal zero.", "Programa: " + l[0], TipoItemLog.Atencao);
                }

                // Indicators of the program's projects, limited to the same UE, UO and órgão
                // tribunal codes; columns 4 to 7 hold the yearly forecasts and column 8 the
                // indicator id.
                sql = "SELECT distinct I.NOME, I.UND_MEDIDA, I.RECENTE, I.FUTURO, I.PREV_ANO1, I.PREV_ANO2, I.PREV_ANO3, I.PREV_ANO4, I.ID_INDICADOR\n"
                        + "FROM PPA_META M\n"
                        + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                        + "INNER JOIN PPA_INDICADOR I on I.ID_PROJETO = A.ID_PROJETO and i.ID_PPA = a.ID_PPA and i.ID_ORGAO = a.ID_ORGAO\n"
                        + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                        + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA and UO.ID_ORGAO = U.ID_ORGAO\n"
                        + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                        + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND M.ID_META in (select ID_META from PPA_META where ID_PPA = "
                        + id_ppa
                        + " and ID_PROGRAMA = "
                        + Util.quotarStr(p.getCodigoPrograma())
                        + ") and U.ID_TRIBUNAL = "
                        + p.getEntidadeOrcamentaria().getUE()
                        + " and UO.ID_TRIBUNAL = "
                        + p.getEntidadeOrcamentaria().getUO()
                        + " and O.ID_TRIBUNAL = " + p.getEntidadeOrcamentaria().getOrgao() + where_indicador + "\n"
                        + "order by I.ID_INDICADOR";
                Vector vIndic = acesso.getMatrizPura(sql);

                for (int j = 0; j < vIndic.size(); ++j) {
                    Object[] k = (Object[]) vIndic.get(j);
                    IndicadorAnual_ indicador = new IndicadorAnual_();
                    indicador.setCodigoIndicador(Util.extrairInteiro(k[8]));
                    try {
                        // The recent index uses the previous year's forecast and the future index
                        // uses the exercise year's. For example, anoidx 2 reads k[6] and k[5],
                        // while anoidx 0 reads k[4] for both.
                        int ano_anterior = 0;
                        if (anoidx > 0) {
                            ano_anterior = anoidx - 1;
                        }
                        indicador.setIndiceFuturo(Util.tentarExtrairDouble(Util.brToJavaFloat(Util.desmascarar("R$%", Util.extrairStr(k[4 + anoidx])))));
                        indicador.setIndiceRecente(Util.tentarExtrairDouble(Util.brToJavaFloat(Util.desmascarar("R$%", Util.extrairStr(k[4 + ano_anterior])))));
                    } catch (NumberFormatException ex) {
                        indicador.setIndiceFuturo(0);
                        indicador.setIndiceRecente(0);
                        log.addLogItem("LOA", "O programa " + l[0] + " possui índices não numéricos.", TipoItemLog.Atencao);
                    }

                    String unidadeMedida = Util.extrairStr(k[1]);
                    // An indicator without a unit of measure is logged as critical and left out of
                    // the program.
                    if (unidadeMedida.length() == 0) {
                        log.addLogItem("LOA", "Indicador sem unidade de medida.", "Programa: " + l[0], TipoItemLog.Critico);
                    } else {
                        indicador.setUnidadeMedida(unidadeMedida);
                        p.getIndicadorAnual().add(indicador);
                    }
                }

                // Only programs with at least one indicator reach the output, the action map and
                // the totals.
                if (p.getIndicadorAnual().isEmpty()) {
                    log.addLogItem("LOA", "Programa sem indicadores: " + l[0] + ". Item ignorado.", TipoItemLog.Atencao);
                } else {
                    entradas.add(p);
                    mapProg.put(p.getCodigoPrograma() + p.getEntidadeOrcamentaria().getId(), p);
                    ++quantidadeProgramas;
                    despesaTotalProgramas += p.getCustoAnualPrograma();
                }
            }
        }

        // Actions are attached only after every kept program is in mapProg.
        exportarAcaoDoProgramaLOA(mapProg);
    }

    /**
     * Builds appendix 18 from the RptCreditoPercentual report for the current month and órgão,
     * with one demonstrativo per report row plus the column totals.
     */
    private QuadroAnexo18_ exportarQuadroAnexo18() {
        RptCreditoPercentual p = new RptCreditoPercentual(acesso, false, mes, Util.quotarStr(Global.Orgao.id));
        QuadroAnexo18_ quadroAnexo = new QuadroAnexo18_();
        Map map = p.getParametros();

        // Both values arrive as Brazilian-format strings in the report parameters.
        quadroAnexo.setPercentualAutorizadoSuplementacao(Util.parseBrStrToDouble((String) map.get("percentual")));
        quadroAnexo.setReceitaPrevista(Util.parseBrStrToDouble((String) map.get("receita")));

        double totalEspecialAnulacao = 0;
        double totalEspecialExcesso = 0;
        double totalEspecialSuperavit = 0;
        double totalSuplementacaoAnulacao = 0;
        double totalSuplementacaoExcesso = 0;
        double totalSuplementacaoSuperavit = 0;

        ArrayList<DemonstrativoAltOrcam_> listaDemonstrativoAltOrcam = new ArrayList<DemonstrativoAltOrcam_>();
        // valor1 to valor3 fill the supplementation columns and valor4 to valor6 the
        // special-credit columns, and each is also added to its total.
        for (RptCreditoPercentual.Tabela creditoPercentual_ : (ArrayList<RptCreditoPercentual.Tabela>) p.getRelatorio()) {
            DemonstrativoAltOrcam_ demonstrativoAltOrcam = new DemonstrativoAltOrcam_();
            demonstrativoAltOrcam.setEspecialAnulacao(creditoPercentual_.getValor4());
            totalEspecialAnulacao += creditoPercentual_.getValor4();

            demonstrativoAltOrcam.setEspecialExcesso(creditoPercentual_.getValor5());
            totalEspecialExcesso += creditoPercentual_.getValor5();

            demonstrativoAltOrcam.setEspecialSuperavit(creditoPercentual_.getValor6());
            totalEspecialSuperavit += creditoPercentual_.getValor6();

            demonstrativoAltOrcam.setFinalidade(creditoPercentual_.getObservacao());

            LegislacaoMunicipal_ legislacao = new LegislacaoMunicipal_();
            // Reads the same PPA row on every pass of the loop, so every demonstrativo carries the
            // same law number and type.
            String sql = "SELECT NUMERO_LEGISLACAO, DATA_PUBLICACAO, DATA_VIGENCIA, MODALIDADE, "
                    + " TIPO_LEGISLACAO FROM PPA WHERE ID_PPA = " + id_ppa;
            Vector v = acesso.getMatrizPura(sql);
            Object[] l = (Object[]) v.get(0);

            legislacao.Numero = Util.extrairStr(l[0]);

            // The pattern takes 1 to 20 letters or digits, a slash and four digits, such as
            // 123/2013; a mismatch is logged but the number is still written.
            if (!Util.gramaticaConfere("[A-Za-z0-9]{1,20}/[0-9]{4}", legislacao.Numero)) {
                log.addLogItem("LOA", "Número da legislação inválido.", "Legislação: " + legislacao.Numero, TipoItemLog.Critico);
            }

            // With no legislation type, Tipo stays unset and a critical item is logged.
            if (Util.extrairStr(l[4]).equals("")) {
                log.addLogItem("LOA", "Nenhum tipo de legislação foi selecionado no LOA.", TipoItemLog.Critico);
            } else {
                legislacao.setTipo(Util.extrairStr(l[4]).charAt(0));
            }

            demonstrativoAltOrcam.setLegislacao(legislacao);

            demonstrativoAltOrcam.setSuplementacaoAnulacao(creditoPercentual_.getValor1());
            totalSuplementacaoAnulacao += creditoPercentual_.getValor1();

            demonstrativoAltOrcam.setSuplementacaoExcesso(creditoPercentual_.getValor2());
            totalSuplementacaoExcesso += creditoPercentual_.getValor2();

            demonstrativoAltOrcam.setSuplementacaoSuperavit(creditoPercentual_.getValor3());
            totalSuplementacaoSuperavit += creditoPercentual_.getValor3();

            listaDemonstrativoAltOrcam.add(demonstrativoAltOrcam);
        }

        quadroAnexo.setTotalEspecialAnulacao(totalEspecialAnulacao);
        quadroAnexo.setTotalEspecialExcesso(totalEspecialExcesso);
        quadroAnexo.setTotalEspecialSuperavit(totalEspecialSuperavit);
        quadroAnexo.setTotalSuplementacaoAnulacao(totalSuplementacaoAnulacao);
        quadroAnexo.setTotalSuplementacaoExcesso(totalSuplementacaoExcesso);
        quadroAnexo.setTotalSuplementacaoSuperavit(totalSuplementacaoSuperavit);
        quadroAnexo.setDemonstrativoAltOrcam(listaDemonstrativoAltOrcam);

        return quadroAnexo;
    }

    @Override
    public void exportar() {
        quantidadeProgramas = 0;
        despesaTotalProgramas = 0;
        despesaTotalAcoes = 0;
        xstream = new XStream();
        prepararXStream(xstream, atualizado);
        // The descriptor gets the year, the creation time and, from CONTABIL_ORGAO, the entity
        // (tribunal code) and the municipality (SIAFI code).
        LOA_ loa = new LOA_(Global.exercicio, atualizado);
        loa.getDescritor().AnoExercicio = Global.exercicio;
        loa.getDescritor().DataCriacaoXML = Util.parseDateToXML(new Date());
        // Expects a CONTABIL_ORGAO row for the current órgão; an empty result fails at get(0),
        // outside the try below.
        String sql = "SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector v = acesso.getMatrizPura(sql);
        Object[] l = (Object[]) v.get(0);
        loa.getDescritor().Entidade = Util.extrairInteiro(l[0]);
        loa.getDescritor().Municipio = Util.extrairInteiro(l[1]);
        // The document type and, for the updated LOA only, the month both follow atualizado.
        loa.getDescritor().TipoDocumento = (atualizado ? "PLAN-LOA-ATUALIZADA" : "PLAN-LOA-INICIAL");
        if (atualizado) {
            loa.getDescritor().MesExercicio = mes;
        }

        v = null;

        //Buscar id do ppa do exercício
        sql = "SELECT ID_PPA FROM PPA WHERE ANO1 = " + Global.exercicio + " OR ANO2 = " + Global.exercicio + " OR ANO3 = " + Global.exercicio + " OR ANO4 = " + Global.exercicio;
        // If several PPAs include the year, the first row returned is used.
        try {
            id_ppa = Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]);
        } catch (Exception e) {
            Util.erro("Verifique o cadastro do PPA relativo ao exercício atual.", e.getMessage());
        }

        //Query complemento para buscar o cadastro do projeto referente ao mês do registro na lei, caso exista.
        String where_mes = "";
        // mes picks a cut-off month of 4, 8 or 12 for laws in force during the exercise year, and
        // laws from earlier years always pass; for example, mes 6 gives month <= 8. Every variant,
        // including the plain ")" used for the initial LOA, ends with one extra closing
        // parenthesis that closes the (select max ... subquery in the fragments below.
        if (mes <= 4 && atualizado) {
            where_mes = "\nand ((extract(month from L.DT_VIGOR) <= 4 and extract(year from L.DT_VIGOR) = " + Global.exercicio + ") or extract("
                    + "year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else if (mes > 4 && mes <= 8 && atualizado) {
            where_mes = "\nand ((extract(month from L.DT_VIGOR) <= 8 and extract(year from L.DT_VIGOR) = " + Global.exercicio + ") or extract("
                    + "year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else if (mes > 4 && mes <= 12 && atualizado) {
            where_mes = "\nand ((extract(month from L.DT_VIGOR) <= 12 and extract(year from L.DT_VIGOR) = " + Global.exercicio + ") or extract("
                    + "year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else {
            where_mes = ")";
        }

        //Sub-consultas alterações e registro inicial do programa
        where_programa = "\nand (M.ID_LEI IS NULL OR M.ID_REGFUNCAO = (select max(P.ID_REGFUNCAO) from PPA_META P \n"
                + "inner join PPA_LEI L on L.ID_LEI = P.ID_LEI \n"
                + "where P.ID_UNIDADE = M.ID_UNIDADE and P.ID_REGFUNCAO = M.ID_REGFUNCAO and (p.INATIVO IS NULL OR p.INATIVO = 'N') and \n"
                + "P.ID_PROGRAMA = M.ID_PROGRAMA and P.ID_PPA = M.ID_PPA " + where_mes + ")"
                + "\nand (M.ID_LEI IS NULL OR M.ID_PROGRAMA = (select max(P.ID_PROGRAMA) from PPA_META P "
                + "\ninner join PPA_LEI L on L.ID_LEI = P.ID_LEI"
                + "\nwhere P.ID_UNIDADE = M.ID_UNIDADE and P.ID_REGFUNCAO = M.ID_REGFUNCAO and (p.INATIVO IS NULL OR p.INATIVO = 'N') and "
                + "\nP.ID_PROGRAMA = M.ID_PROGRAMA and P.ID_PPA = M.ID_PPA " + where_mes + ")";

        // Keeps an action with no law, or the highest action id among active actions of the same
        // project, PPA and unit whose goal has the same program and regfunção and whose law passes
        // the month window.
        where_acao = "\nand (A.ID_LEI IS NULL OR A.ID_ACAO = (select max(P.ID_ACAO) from PPA_ACAO P \n"
                + "inner join PPA_LEI L on L.ID_LEI = P.ID_LEI\n"
                + "inner join PPA_META MM on MM.ID_META = P.ID_META\n"
                + "where P.ID_PROJETO = A.ID_PROJETO and P.ID_PPA = A.ID_PPA\n"
                + "and (p.INATIVO IS NULL OR p.INATIVO = 'N') and  (mm.INATIVO IS NULL OR mm.INATIVO = 'N')\n"
                + "and MM.ID_REGFUNCAO = M.ID_REGFUNCAO and MM.ID_PROGRAMA = M.ID_PROGRAMA and P.ID_UNIDADE = A.ID_UNIDADE " + where_mes + ")";

        // Keeps indicators without a law, or those whose law is the highest one in force for that
        // indicator.
        where_indicador = "\nand (I.ID_LEI IS NULL OR I.ID_LEI = (select max(PI.ID_LEI) from PPA_INDICADOR PI \n"
                + "inner join PPA_LEI L on L.ID_LEI = PI.ID_LEI\n"
                + "where PI.ID_INDICADOR = I.ID_INDICADOR " + where_mes + ")";

        try {
            // A negative declaration nulls the legislation, summary and content, so XStream writes
            // only the descriptor and the declaration text.
            if (declaracaoNegativa) {
                loa.setDeclaracaoNegativa("Nenhum dado a declarar");
                loa.setLegislacao(null);
                loa.setSumarioLOA(null);
                loa.setLOAConteudo(null);
            } else {
                sql = "SELECT NUMERO_LEGISLACAO, DATA_PUBLICACAO, DATA_VIGENCIA, MODALIDADE, "
                        + " TIPO_LEGISLACAO FROM PPA WHERE ID_PPA = " + id_ppa;
                v = acesso.getMatrizPura(sql);
                l = (Object[]) v.get(0);

                // The LOA legislation is read from the PPA row and checked as in
                // exportarQuadroAnexo18; failures are logged, not fatal.
                loa.getLegislacao().Numero = Util.extrairStr(l[0]);

                if (!Util.gramaticaConfere("[A-Za-z0-9]{1,20}/[0-9]{4}", loa.getLegislacao().Numero)) {
                    log.addLogItem("LOA", "Número da legislação inválido.", "Legislação: " + loa.getLegislacao().Numero, TipoItemLog.Critico);
                }

                if (Util.extrairStr(l[4]).equals("")) {
                    log.addLogItem("LOA", "Nenhum tipo de legislação foi selecionado no LOA.", TipoItemLog.Critico);
                } else {
                    loa.getLegislacao().setTipo(Util.extrairStr(l[4]).charAt(0));
                }

                List entradas = loa.getLOAConteudo();
                loa.setLOAConteudo(entradas);
                List<ProgramaInterface> programas = new LinkedList<ProgramaInterface>();
                // exportarProgramas also runs the action pass, so programs already carry their
                // actions when they are appended.
                exportarProgramas(programas);
                entradas.addAll(programas);
                exportarSumarioLOA(loa);

                /*Último quadro, após os programas */
                if (atualizado) {
                    // Appendix 18 is added only to the updated LOA.
                    entradas.add(exportarQuadroAnexo18());
                }

                // Every entry must implement CadastroSyririaOrdenado or the cast fails.
                // Collections.sort is stable, so entries with equal ordem keep their insertion
                // order.
                Collections.sort(entradas, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return ((CadastroSyririaOrdenado) o1).getOrdem() - ((CadastroSyririaOrdenado) o2).getOrdem();
                    }
                });
                
                // Stores the sorted list in the field that the local variable shadows, so
                // getEntradas returns the content just exported.
                this.entradas = entradas;
            }

            String xml = null;
            log.setAndamento("Salvando XML...");
            prepararXStream(xstream, atualizado);
            xml = xstream.toXML(loa);
            // Removes every U+0081 character from the serialized text before it is encoded.
            xml = xml.replaceAll("\\x81", "");
            // The declaration names ISO-8859-1, the same charset that getBytes uses below.
            xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml;

            try {
                // caminho and transacao come from the parent class; the file is written in full
                // before the transaction commits.
                FileOutputStream fos = new FileOutputStream(caminho);
                byte[] xmlbytes = xml.getBytes("ISO-8859-1");
                try {
                    fos.write(xmlbytes);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException ex) {
                Util.erro("Falha ao salvar XML.", ex);
            }

            transacao.commit();

            return;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Registers the element names, the gen: and aux: prefixed field names, the attribute fields
     * and the implicit collections the LOA XML uses; atualizado chooses the root element name.
     */
    static void prepararXStream(XStream xstream, boolean atualizado) {
        xstream.alias("Descritor", Descritor_.class);
        xstream.aliasField("gen:AnoExercicio", Descritor_.class, "AnoExercicio");
        xstream.aliasField("gen:TipoDocumento", Descritor_.class, "TipoDocumento");
        xstream.aliasField("gen:Entidade", Descritor_.class, "Entidade");
        xstream.aliasField("gen:Municipio", Descritor_.class, "Municipio");
        xstream.aliasField("gen:DataCriacaoXML", Descritor_.class, "DataCriacaoXML");
        xstream.aliasField("gen:MesExercicio", Descritor_.class, "MesExercicio");
        xstream.alias("Legislacao", LegislacaoMunicipal_.class);
        xstream.alias("SumarioLOA", SumarioLOA_.class);
        xstream.aliasField("aux:Numero", LegislacaoMunicipal_.class, "Numero");
        xstream.aliasField("aux:DataPublicacao", LegislacaoMunicipal_.class, "DataPublicacao");
        xstream.aliasField("aux:DataVigencia", LegislacaoMunicipal_.class, "DataVigencia");
        xstream.aliasField("gen:Orgao", Entidade_.class, "Orgao");
        xstream.aliasField("gen:UE", Entidade_.class, "UE");
        xstream.aliasField("gen:UO", Entidade_.class, "UO");

        xstream.alias("IndicadorAnual", IndicadorAnual_.class);
        xstream.alias("ProgramaContinuadoAnual", ProgramaContinuadoAnual_.class);
        xstream.alias("ProgramaNaoContinuado", ProgramaNaoContinuado_.class);
        xstream.alias("QuadroAnexo18", QuadroAnexo18_.class);
        xstream.alias("DemonstrativoAltOrcam", DemonstrativoAltOrcam_.class);
        xstream.alias("AcaoDoProgramaLOA", AcaoDoProgramaLOA_.class);

        // Fields of type Attribute with these names are written as XML attributes, through the
        // AttributeConverter registered at the end.
        xstream.useAttributeFor("xmlns", Attribute.class);
        xstream.useAttributeFor("xmlns_aux", Attribute.class);
        xstream.useAttributeFor("xmlns_gen", Attribute.class);
        xstream.useAttributeFor("xmlns_xsi", Attribute.class);
        xstream.useAttributeFor("xsi_schemaLocation", Attribute.class);
        xstream.useAttributeFor("Modalidade", Attribute.class);
        xstream.useAttributeFor("Tipo", Attribute.class);
        xstream.useAttributeFor("TipoAlteracao", Attribute.class);
        xstream.useAttributeFor("TipoCreditoAdicional", Attribute.class);
        xstream.useAttributeFor("TipoOcorrencia", Attribute.class);

        xstream.aliasField("gen:NumeroAcao", AcaoGoverno_.class, "NumeroAcao");
        xstream.aliasField("gen:TipoAcao", AcaoGoverno_.class, "TipoAcao");

        // With implicit collections, list items are written directly under the parent element,
        // with no wrapper element for the list field.
        xstream.addImplicitCollection(ProgramaContinuadoAnual_.class, "IndicadorAnual");
        xstream.addImplicitCollection(ProgramaNaoContinuado_.class, "IndicadorAnual");
        xstream.addImplicitCollection(ProgramaContinuadoAnual_.class, "Acoes");
        xstream.addImplicitCollection(ProgramaNaoContinuado_.class, "Acoes");
        xstream.addImplicitCollection(QuadroAnexo18_.class, "DemonstrativoAltOrcam");

        // The updated LOA uses the root LOAAtualizada and renames the content list to
        // LOAConteudoAtualizado; the initial LOA uses LOAInicial and keeps the field name.
        if (atualizado) {
            xstream.alias("LOAAtualizada", LOA_.class);
            xstream.aliasField("LOAConteudoAtualizado", LOA_.class, "LOAConteudo");
        } else {
            xstream.alias("LOAInicial", LOA_.class);
        }

        // Java field names cannot contain a colon, so these map the underscore names to the
        // prefixed attribute names.
        xstream.aliasAttribute("xmlns:aux", "xmlns_aux");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");

        xstream.registerConverter(new AttributeConverter());
    }

    /**
     * This exporter offers no validation, report or month-selection step.
     */
    @Override
    public boolean suportaValidar() {
        return false;
    }

    @Override
    public boolean suportaRelatorio() {
        return false;
    }

    @Override
    public boolean suportaMes() {
        return false;
    }

    @Override
    public String getDescricao() {
        // The label is the same whether the initial or the updated LOA is chosen.
        return "LOA inicial (ver. 2013A)";
    }

    /**
     * @return the entradas
     */
    public List getEntradas() {
        return entradas;
    }

    /**
     * @param entradas the entradas to set
     */
    public void setEntradas(List entradas) {
        this.entradas = entradas;
    }
}
