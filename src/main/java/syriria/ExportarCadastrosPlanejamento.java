/*
 * Builds the planning-register XML from the PPA tables for one order and the current exercise.
 * exportar first sets the SQL filter fragments and finds id_ppa. It then loads items from earlier
 * stored exports and runs the legislation, program, action and indicator exporters in that order,
 * each appending to one shared entry list. After the user reviews the entries in a dialog, XStream
 * serializes the register. Unless only validating, the XML is written to a file and a compressed
 * copy is inserted and committed. The exporters read where_*, id_ppa and the stored-ID lists, so
 * they must run after exportar and verificarArmazenado have set them.
 */
package syriria;

import syriria.ppl.xml.AcaoCadastro;
import syriria.ppl.xml.AcaoGoverno_;
import syriria.ppl.xml.Acao_;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;
import syriria.ppl.xml.DescritorPlanejamento_;
import syriria.ppl.xml.LegislacaoMunicipalComDatas_;
import syriria.ppl.xml.Operacao;
import syriria.ppl.xml.ProgramaCadastro;
import syriria.ppl.xml.ProgramaContinuadoAnual_;
import syriria.ppl.xml.ProgramaInterface;
import syriria.ppl.xml.cadastroplanejamento.CadastroIndicadores_;
import syriria.ppl.xml.cadastroplanejamento.CadastroPlanejamento_;
import syriria.ppl.xml.cadastroplanejamento.Indicador_;
import syriria.ppl.xml.cadastroplanejamento.LeisDecretos_;
import syriria.ppl.xml.cadastroplanejamento.Programa_;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;
import com.thoughtworks.xstream.io.xml.XppDriver;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.modelo.janela.DlgProgresso;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Exporta dados do PPA para o formato de cadastros planejamento.
 */
public class ExportarCadastrosPlanejamento extends ExportarSyririaAbstrato {

    /**
     * Created and configured through prepararXStream inside exportar; it serializes the whole
     * register after the review dialog closes.
     */
    private XStream xstream;
    /**
     * Items chosen for export. Only ProgramaCadastro elements (programs, indicators) and
     * ProgramaInterface elements (actions) are read. When the list is null, exportar returns
     * before doing anything.
     */
    private List ppl;
    /**
     * Order code used to read the tribunal and SIAFI codes for the descriptor and shown masked in
     * the review dialog title.
     */
    private String id_orgao;
    /**
     * Set by exportar to "Validando " or "Exportando " according to the validar flag.
     */
    private String msgAndamento;
    /**
     * Database access: one-off queries, matrices of rows and new transactions for the existence
     * checks.
     */
    private Acesso acesso;
    /**
     * Filled in exportar from the PPA row whose ANO1..ANO4 matches the exercise. It stays zero
     * until then, so every query that embeds it must run after that lookup.
     */
    private int id_ppa;
    /**
     * Copied from the descriptor's Entidade, which is read from CONTABIL_ORGAO.ID_TRIBUNAL.
     */
    private int id_tribunal;
    /**
     * When true, the month-range filters for laws and law-linked rows are applied; when false,
     * those rows are not limited by date.
     */
    private boolean atualizado;

    /**
     * SQL fragments appended to the unit and action queries. They are empty until exportar builds
     * them, so an exporter called earlier would run without the law-version filter.
     */
    private String where_programa = "";
    private String where_acao = "";
    private String where_indicador = "";
    //controle do armazenado
    private final ArrayList<Indicador_> indicadoresArmazenados = new ArrayList<Indicador_>();
    /**
     * Indicator codes from stored exports, kept as strings (code + ""), so lookups must also use
     * the string form.
     */
    private final ArrayList<String> indicadoresArmazenadosId = new ArrayList<String>();
    /**
     * Programs parsed from stored exports; each is rechecked against the current PPA in
     * verificarArmazenado.
     */
    private final ArrayList<Programa_> programasArmazenados = new ArrayList<Programa_>();
    /**
     * Program numbers from stored exports; exportarProgramas skips a program whose number is
     * listed here.
     */
    private final ArrayList<String> programasArmazenadosId = new ArrayList<String>();
    /**
     * Laws parsed from stored exports.
     */
    private final ArrayList<LeisDecretos_> leisArmazenados = new ArrayList<LeisDecretos_>();
    /**
     * Formatted law numbers such as "123/2013"; exportarLegislacao skips laws whose formatted
     * number is listed here.
     */
    private final ArrayList<String> leisArmazenadosId = new ArrayList<String>();
    /**
     * Actions parsed from stored exports.
     */
    private final ArrayList<Acao_> acoesArmazenados = new ArrayList<Acao_>();
    /**
     * String form of the stored actions' getId(); exportarAcao checks new actions against this
     * list before adding them.
     */
    private final ArrayList<String> acoesArmazenadosId = new ArrayList<String>();

    /**
     * Same as the four-argument constructor with atualizado false, so no month-range filter is
     * applied.
     */
    public ExportarCadastrosPlanejamento(Acesso acesso, List ppl, String id_orgao) {
        this(acesso, ppl, id_orgao, false);
    }

    /**
     * Only stores the arguments; no database work happens until exportar runs.
     */
    public ExportarCadastrosPlanejamento(Acesso acesso, List ppl, String id_orgao, boolean atualizado) {
        this.ppl = ppl;
        this.id_orgao = id_orgao;
        this.acesso = acesso;
        this.atualizado = atualizado;
    }

    /**
     * Builds a scalar subquery that returns the first non-empty value of the given PPA_META column
     * for the same PPA and program as the outer alias P, named after that column. For example,
     * "JUSTIFICA" yields "(select first 1 M2.JUSTIFICA ... M2.JUSTIFICA <> '') as JUSTIFICA". The
     * outer query must therefore alias PPA_PROGRAMA as P.
     */
    private String getSqlModalidade(String campo) {
        return "(select first 1 M2." + campo + " from PPA_META M2 where "
                + "M2.ID_PPA = P.ID_PPA and M2.ID_PROGRAMA = P.ID_PROGRAMA and M2." + campo + " <> '') as " + campo;
    }

    /**
     * Reads the program name from the first matching PPA_PROGRAMA row. When there is no row it
     * throws RuntimeException. Inside exportarProgramas that reaches exportar's catch, which rolls
     * back and ends the export.
     */
    private String getNomePrograma(int id_ppa, String id_programa) {
        String sql = "select first 1 nome from PPA_PROGRAMA where ID_PPA = " + id_ppa + " and "
                + "ID_PROGRAMA = " + Util.quotarStr(id_programa);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            throw new RuntimeException("Programa não encontrado: " + id_programa);
        } else {
            return qry.getString(1);
        }
    }

    /**
     * Appends one Programa_ entry for each distinct selected program that passes the checks. A
     * program passes when it has a classification, a justification and name of at least 5
     * characters, and at least one indicator with a unit of measure. Each failed check is written
     * to the log, and the program is left out.
     */
    private void exportarProgramas(List entradas) throws SQLException {
        //controlar os programas exportados
        Set<String> exportados = new HashSet<String>();
        // Programs are taken in the order of ppl; elements of other types are ignored here.
        for (Object obj : ppl) {
            if (obj instanceof ProgramaCadastro) {
                ProgramaCadastro prog = (ProgramaCadastro) obj;
                // Column positions matter below: 0 program id, 2 justification, 4 objective, 6
                // classification. The null columns at 1, 3 and 5 keep those indexes fixed.
                String sql = "SELECT distinct P.ID_PROGRAMA, null, " + getSqlModalidade("JUSTIFICA") + ", "
                        + "null, " + getSqlModalidade("OBJETIVO") + ", null,"
                        + "P.CLASSIFICACAO FROM PPA_PROGRAMA P\n"
                        + "WHERE P.ID_PROGRAMA = " + Util.quotarStr(prog.getCodigoPrograma()) + " and P.ID_PPA = " + id_ppa;
                System.out.println(sql);
                Vector vProg = acesso.getMatrizPura(sql);
                log.setAndamento("Exportando programa(s)...");
                // A selected program with no row in this PPA is logged as critical and produces no
                // entry.
                if (vProg.isEmpty()) {
                    log.addLogItem("Cadastro do programa", "Programa não encontrado no PPA.", "Programa: " + prog.getCodigoPrograma(), TipoItemLog.Critico);
                } else {
                    for (int i = 0; i < vProg.size(); i++) {
                        Object[] l = (Object[]) vProg.get(i);

                        String numProg = Util.extrairStr(l[0]);

                        // Guards against the same program number being handled twice in one run,
                        // e.g. when ppl lists it twice.
                        if (exportados.contains(numProg)) {
                            continue;
                        }
                        exportados.add(numProg);

                        Programa_ programa = new Programa_();
                        programa.setNumeroPrograma(numProg);
                        programa.setTipoPrograma(ProgramaContinuadoAnual_.TipoProgramaPlurianual);
                        // A program with null classification is logged and dropped; nothing
                        // further is read for it.
                        if (l[6] == null) {
                            log.addLogItem("Programa", "Programa sem classificação.", "Programa: " + l[0], TipoItemLog.Critico);
                        } else {
                            programa.setClassificacaoPrograma(Util.extrairInteiro(l[6]));
                            programa.setJustificativaPrograma(Util.extrairStr(l[2]));
                            // The justification must have at least 5 characters. "Obra" (4) is
                            // rejected and logged, while "Obras" passes.
                            if (programa.getJustificativaPrograma().length() < 5) {
                                log.addLogItem("Programa", "Justificativa do programa muito curta.", "Programa: " + l[0], TipoItemLog.Critico);
                            } else {
                                // The name comes from a separate query; if that program row is
                                // missing, getNomePrograma throws and the whole export is rolled
                                // back.
                                String nome = getNomePrograma(id_ppa, Util.extrairStr(l[0]));
                                if (nome.length() < 5) {
                                    log.addLogItem("Programa", "Nome do programa muito curto.", "Programa: " + l[0], TipoItemLog.Critico);
                                } else {
                                    programa.setNomePrograma(nome);
                                    programa.setObjetivoPrograma(Util.extrairStr(l[4]));

                                    // Lists the distinct (unit, parent unit, order) tribunal-code
                                    // triples of the program's active actions and metas, filtered
                                    // by where_programa. Only columns 0 to 2 are read below. The
                                    // inner joins drop actions whose unit or parent unit is not in
                                    // PPA_UNIDADE.
                                    sql = "SELECT distinct U.ID_TRIBUNAL AS UE, UO.ID_TRIBUNAL AS UO, O.ID_TRIBUNAL AS ORGAO,SUM(A.META_ANO1), SUM(A.META_ANO2), SUM(A.META_ANO3), SUM(A.META_ANO4) FROM PPA_PROGRAMA P\n"
                                            + "LEFT JOIN PPA_META M ON M.ID_PPA = P.ID_PPA AND M.ID_PROGRAMA = P.ID_PROGRAMA AND P.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                                            + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                                            + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                                            + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA\n"
                                            + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                                            + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND P.ID_PPA = " + id_ppa + " AND P.ID_PROGRAMA = " + Util.quotarStr(l[0]) + where_programa + "\n"
                                            + "GROUP BY 1, 2, 3";
                                    System.out.println(sql);
                                    Vector<Object[]> vUnid = acesso.getVector(sql);
                                    for (Object[] unidade : vUnid) {
                                        // For one unit triple, gets the indicators tied to the
                                        // projects of active actions under this program's metas,
                                        // filtered by where_indicador and sorted by ID_INDICADOR.
                                        // Column 8 is the indicator code. An indicator found under
                                        // several triples is added once for each triple.
                                        sql = "SELECT distinct I.NOME, I.UND_MEDIDA, I.RECENTE, I.FUTURO, I.PREV_ANO1, I.PREV_ANO2, I.PREV_ANO3, I.PREV_ANO4, I.ID_INDICADOR FROM PPA_META M\n"
                                                + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                                                + "INNER JOIN PPA_INDICADOR I on I.ID_PROJETO = A.ID_PROJETO and i.ID_PPA = a.ID_PPA and i.ID_ORGAO = a.ID_ORGAO\n"
                                                + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                                                + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA\n"
                                                + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                                                + " WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND M.ID_META in (select ID_META from PPA_META where ID_PPA = " + id_ppa + " and ID_PROGRAMA = " + Util.quotarStr(l[0]) + ") and U.ID_TRIBUNAL = " + unidade[0] + " and UO.ID_TRIBUNAL = " + unidade[1] + " and O.ID_TRIBUNAL = " + unidade[2] + where_indicador + "\n"
                                                + "order by I.ID_INDICADOR";
                                        Vector vIndic = acesso.getMatrizPura(sql);
                                        for (int j = 0; j < vIndic.size(); j++) {
                                            Object[] k = (Object[]) vIndic.get(j);
                                            Indicador_ indicador = new Indicador_();
                                            String unidadeMedida = Util.extrairStr(k[1]);
                                            String nomeIndicador = Util.extrairStr(k[0]);
                                            // An indicator with empty unit of measure is logged as
                                            // critical and not attached; the program can still be
                                            // exported through its other indicators.
                                            if (unidadeMedida.length() == 0) {
                                                log.addLogItem("Programa", "Indicador sem unidade de medida.", "Programa: " + l[0], TipoItemLog.Critico);
                                            } else {
                                                indicador.setCodigoIndicador(Util.extrairInteiro(k[8]));
                                                indicador.setUnidadeMedida(unidadeMedida);
                                                indicador.setNomeIndicador(nomeIndicador);
                                                programa.getIndicador().add(indicador);
                                            }
                                        }
                                    }
                                    // A program whose number is already among the stored IDs is
                                    // skipped without a log entry, even when it has indicators.
                                    // Only a program with no indicators at all gets the warning.
                                    if (programa.getIndicador().size() >= 1) {
                                        if (!this.programasArmazenadosId.contains(programa.getNumeroPrograma())) {
                                            entradas.add(programa);
                                        }
                                    } else {
                                        log.addLogItem("Programa", "Programa sem indicador: " + l[0] + ". Item ignorado.", TipoItemLog.Atencao);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the requested column of the indicator that the project's actions point to through
     * ID_INDICADOR_PAI, taking only the first row. It returns "" when there is no such row. campo
     * is pasted after "I." into the select list.
     */
    private String getValorIndicador(String campo, String id_projeto, int id_ppa, String id_orgao) {

        String sql = "SELECT I." + campo + " FROM PPA_ACAO A\n"
                + "INNER JOIN PPA_PROJETO P ON P.ID_PROJETO = A.ID_PROJETO AND "
                + "P.ID_ORGAO = A.ID_ORGAO AND P.ID_PPA = A.ID_PPA\n"
                + "INNER JOIN PPA_INDICADOR I on I.ID_PROJETO = p.ID_PROJETO and i.ID_ORGAO = p.ID_ORGAO and i.ID_PPA = p.ID_PPA AND I.ID_INDICADOR = A.ID_INDICADOR_PAI\n"
                + "WHERE p.ID_PROJETO = " + Util.quotarStr(id_projeto) + " AND P.ID_PPA = " + id_ppa + " AND P.ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query q = acesso.newQuery(sql);
        if (q.next()) {
            return q.getString(1);
        }
        return "";

    }

    /**
     * Like getValorIndicador, but reads a second column, so campo must yield two columns.
     * exportarAcao passes "NOME, I.ID_INDICADOR", which gives "SELECT I.NOME, I.ID_INDICADOR" and
     * a result such as "Name - ID: 12". It returns "" when no row matches.
     */
    private String getValorIndicadorProvisorio(String campo, String id_projeto, int id_ppa, String id_orgao) {
        String sql = "SELECT I." + campo + " FROM PPA_ACAO A\n"
                + "INNER JOIN PPA_PROJETO P ON P.ID_PROJETO = A.ID_PROJETO AND "
                + "P.ID_ORGAO = A.ID_ORGAO AND P.ID_PPA = A.ID_PPA\n"
                + "INNER JOIN PPA_INDICADOR I on I.ID_PROJETO = p.ID_PROJETO and i.ID_ORGAO = p.ID_ORGAO and i.ID_PPA = p.ID_PPA AND I.ID_INDICADOR = A.ID_INDICADOR_PAI\n"
                + "WHERE p.ID_PROJETO = " + Util.quotarStr(id_projeto) + " AND P.ID_PPA = " + id_ppa + " AND P.ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query q = acesso.newQuery(sql);
        if (q.next()) {
            return q.getString(1) + " - ID: " + q.getString(2);
        }
        return "";

    }

    /**
     * Appends one LeisDecretos_ entry for each law linked to decrees of the current order and
     * exercise, except laws already stored. Bad numbers or future dates are logged, but the entry
     * is still added.
     */
    private void exportarLegislacao(List entradas) {

        String where_mes = "";
        // When atualizado is set, limits decrees to the four-month block holding mes. mes 3 keeps
        // months 1 to 4, mes 6 keeps 5 to 8 and mes 10 keeps 9 to 12. mes 0 falls in the first
        // block. With atualizado false, or mes above 12, no month filter is added.
        if ((mes <= 4) && atualizado) {
            where_mes = "\nand extract(month from D.DATA) <= 4 ";
        } else if ((mes <= 8) && atualizado) {
            where_mes = "\nand extract(month from D.DATA) > 4 and extract(month from D.DATA) <= 8 ";
        } else if ((mes <= 12) && atualizado) {
            where_mes = "\nand extract(month from D.DATA) > 8 and extract(month from D.DATA) <= 12 ";
        }

        // Filters by Global.Orgao.id and Global.exercicio and excludes law '0001'. DISTINCT makes
        // a law with several decrees appear once.
        String sql = "SELECT DISTINCT L.ID_LEI, L.DATA, L.DT_PUBLICACAO, L.DT_VIGENCIA\n"
                + "FROM CONTABIL_DECRETO D\n"
                + "INNER JOIN CONTABIL_LEI L ON L.ID_LEI = D.ID_LEI \n"
                + "WHERE  D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and D.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and L.ID_LEI <> '0001'" + where_mes;

        Vector v = acesso.getMatrizPura(sql);
        for (int i = 0; i < v.size(); i++) {
            Object[] l = (Object[]) v.get(i);
            LeisDecretos_ ld = new LeisDecretos_();

            String idLei = Util.extrairStr(l[0]);
            // The last four characters are taken as the year. For example, "1232013" becomes
            // "123/2013". IDs of 5 characters or fewer stay unformatted, so Numero stays null and
            // is handled just below.
            if (idLei != null && idLei.length() > 5) {
                ld.Legislacao.Numero = idLei.substring(0, idLei.length() - 4) + "/" + idLei.substring(idLei.length() - 4, idLei.length());
            }
            // A missing number is logged and replaced by "", so the later regex check and the
            // stored-ID lookup never see null.
            if (ld.Legislacao.Numero == null) {
                log.addLogItem("LOA", "Número da Lei inválido. Lei:" + idLei, TipoItemLog.Critico);
                ld.Legislacao.Numero = "";
            }
            // The legislation type comes from the PPA row and is read again for every law. If that
            // row is missing, get(0) throws and the export is rolled back in exportar.
            String sqlTipo = "SELECT TIPO_LEGISLACAO FROM PPA WHERE ID_PPA = " + id_ppa;
            Vector v2 = acesso.getMatrizPura(sqlTipo);
            Object[] obj = (Object[]) v2.get(0);
            ld.Legislacao.setTipo(Util.extrairInteiro(obj[0]));
            // Expects 1 to 20 letters or digits, a slash and 4 digits. "123/2013" passes. "" fails
            // and is logged, yet the entry is still added.
            if (!Util.gramaticaConfere("[A-Za-z0-9]{1,20}/[0-9]{4}", ld.Legislacao.Numero)) {
                log.addLogItem("LOA", "Número da legislação inválido.", "Legislação: " + ld.Legislacao.Numero, TipoItemLog.Critico);
            }
            ld.Descricao = "Legislação";
            // Publication or in-force dates later than now are logged as critical, but the dates
            // are still written to the entry.
            Date dt = new Date();
            if (Util.extrairDate(l[2], acesso.getSgbd()).getTime() > dt.getTime()) {
                log.addLogItem("LOA", "Data de publicação no cadastro do PPA inválida.", TipoItemLog.Critico);
            }
            if (Util.extrairDate(l[3], acesso.getSgbd()).getTime() > dt.getTime()) {
                log.addLogItem("LOA", "Data de vigência no cadastro do PPA inválida.", TipoItemLog.Critico);
            }
            ld.Legislacao.DataPublicacao = Util.parseDateToXML(Util.extrairDate(l[2], acesso.getSgbd()));
            ld.Legislacao.DataVigencia = Util.parseDateToXML(Util.extrairDate(l[3], acesso.getSgbd()));
            // Laws already present in a stored export, matched by formatted number, are not added
            // again.
            if (!leisArmazenadosId.contains(ld.Legislacao.Numero)) {
                entradas.add(ld);
            }
        }
    }

    /**
     * Repeats the program and unit-triple lookup of exportarProgramas. Here, each indicator with a
     * unit of measure and a code not already stored becomes its own CadastroIndicadores_ entry
     * tagged with the program number. Missing programs are skipped without logging.
     */
    private void exportarCadastroIndicadores(List entradas) {
        //controlar os programas exportados
        Set<String> exportados = new HashSet<String>();
        for (Object obj : ppl) {
            if (obj instanceof ProgramaCadastro) {
                ProgramaCadastro prog = (ProgramaCadastro) obj;
                String sql = "SELECT distinct P.ID_PROGRAMA, null, " + getSqlModalidade("JUSTIFICA") + ", "
                        + "null, " + getSqlModalidade("OBJETIVO") + ", null,"
                        + "P.CLASSIFICACAO FROM PPA_PROGRAMA P\n"
                        + "WHERE P.ID_PROGRAMA = " + Util.quotarStr(prog.getCodigoPrograma()) + " and P.ID_PPA = " + id_ppa;
                System.out.println(sql);
                Vector vProg = acesso.getMatrizPura(sql);
                log.setAndamento("Exportando programa(s)...");
                if (!vProg.isEmpty()) {

                    for (int i = 0; i < vProg.size(); i++) {
                        Object[] l = (Object[]) vProg.get(i);

                        String numProg = Util.extrairStr(l[0]);

                        if (exportados.contains(numProg)) {
                            continue;
                        }
                        exportados.add(numProg);

                        sql = "SELECT distinct U.ID_TRIBUNAL AS UE, UO.ID_TRIBUNAL AS UO, O.ID_TRIBUNAL AS ORGAO,SUM(A.META_ANO1), SUM(A.META_ANO2), SUM(A.META_ANO3), SUM(A.META_ANO4) FROM PPA_PROGRAMA P\n"
                                + "LEFT JOIN PPA_META M ON M.ID_PPA = P.ID_PPA AND M.ID_PROGRAMA = P.ID_PROGRAMA AND P.ID_REGFUNCAO = M.ID_REGFUNCAO\n"
                                + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                                + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                                + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA\n"
                                + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                                + "WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND P.ID_PPA = " + id_ppa + " AND P.ID_PROGRAMA = " + Util.quotarStr(l[0]) + where_programa + "\n"
                                + "GROUP BY 1, 2, 3";
                        System.out.println(sql);
                        Vector<Object[]> vUnid = acesso.getVector(sql);
                        for (Object[] unidade : vUnid) {
                            // Column positions used below: 0 name, 1 unit, 4 to 7 PREV_ANO1..4, 8
                            // QUADRIMESTRE, 9 to 12 the PPA's ANO1..ANO4, 13 indicator code.
                            sql = "SELECT distinct I.NOME, I.UND_MEDIDA, I.RECENTE, I.FUTURO, I.PREV_ANO1, I.PREV_ANO2, I.PREV_ANO3, I.PREV_ANO4, I.QUADRIMESTRE, ppa.ANO1, ppa.ANO2, ppa.ANO3, ppa.ANO4, I.ID_INDICADOR FROM PPA_META M\n"
                                    + "LEFT JOIN PPA_ACAO A ON A.ID_META = M.ID_META\n"
                                    + "INNER JOIN PPA_INDICADOR I on I.ID_PROJETO = A.ID_PROJETO and i.ID_PPA = a.ID_PPA and i.ID_ORGAO = a.ID_ORGAO\n"
                                    + "LEFT JOIN PPA ppa ON ppa.ID_PPA = m.ID_PPA\n"
                                    + "INNER JOIN PPA_UNIDADE U ON U.ID_UNIDADE = A.ID_UNIDADE AND U.ID_PPA = A.ID_PPA\n"
                                    + "INNER JOIN PPA_UNIDADE UO ON UO.ID_UNIDADE = U.ID_PARENTE AND UO.ID_PPA = U.ID_PPA\n"
                                    + "LEFT JOIN CONTABIL_ORGAO O ON UO.ID_ORGAO = O.ID_ORGAO\n"
                                    + " WHERE (A.INATIVO IS NULL OR A.INATIVO = 'N') AND (M.INATIVO IS NULL OR M.INATIVO = 'N') AND M.ID_META in (select ID_META from PPA_META where ID_PPA = " + id_ppa + " and ID_PROGRAMA = " + Util.quotarStr(l[0]) + ") and U.ID_TRIBUNAL = " + unidade[0] + " and UO.ID_TRIBUNAL = " + unidade[1] + " and O.ID_TRIBUNAL = " + unidade[2] + where_indicador + "\n"
                                    + "order by I.ID_INDICADOR";
                            Vector vIndic = acesso.getMatrizPura(sql);
                            for (int j = 0; j < vIndic.size(); j++) {
                                Object[] k = (Object[]) vIndic.get(j);
                                Indicador_ indicador = new Indicador_();
                                String unidadeMedida = Util.extrairStr(k[1]);
                                String nomeIndicador = Util.extrairStr(k[0]);
                                // Unlike exportarProgramas, a missing unit is only a warning here,
                                // though the indicator is still skipped.
                                if (unidadeMedida.length() == 0) {
                                    log.addLogItem("Programa", "Indicador sem unidade de medida.", "Programa: " + l[0], TipoItemLog.Atencao);
                                } else {
                                    indicador.setCodigoIndicador(Util.extrairInteiro(k[13]));
                                    indicador.setUnidadeMedida(unidadeMedida);
                                    indicador.setNomeIndicador(nomeIndicador);
                                    // Only indicators whose code is not among the stored codes
                                    // produce an entry.
                                    if (!indicadoresArmazenadosId.contains(indicador.getCodigoIndicador() + "")) {
                                        int quadAtual;
                                        // Maps the month to its four-month block: 0 gives 0, 1 to
                                        // 4 give 1, 5 to 8 give 2, 9 to 12 give 3, and anything
                                        // else gives -1, which no stored quadrimestre is expected
                                        // to equal. For example, mes 6 gives 2.
                                        if (mes == 0) {
                                            quadAtual = 0;
                                        } else if (mes <= 4) {
                                            quadAtual = 1;
                                        } else if (mes <= 8) {
                                            quadAtual = 2;
                                        } else if (mes <= 12) {
                                            quadAtual = 3;
                                        } else {
                                            quadAtual = -1;
                                        }
                                        int quadrimestre = Util.extrairInteiro(k[8]);
                                        // The entry is created and added before the block test, so
                                        // every new indicator is exported. The tests below only
                                        // decide whether the already-added object gets an INCLUSAO
                                        // operation.
                                        CadastroIndicadores_ cadastroIndicadores_ = new CadastroIndicadores_();
                                        cadastroIndicadores_.setNumeroPrograma(numProg);
                                        cadastroIndicadores_.getIndicador().add(indicador);
                                        entradas.add(cadastroIndicadores_);
                                        // An indicator from another block keeps its entry but gets
                                        // no operation.
                                        if (quadrimestre != quadAtual) {
                                            continue;
                                        }
                                        // For annual indicators, the PPA year equal to the
                                        // exercise decides the rule. If it is ANO4, the fourth
                                        // forecast must be above zero and the first three zero. If
                                        // it is ANO3, the third must be above zero and the first
                                        // two zero. If it is ANO2, the second must be positive and
                                        // the first zero. If it is ANO1, inclusion is
                                        // unconditional. For example, ANO4 with forecasts 0, 0, 0,
                                        // 10 is marked INCLUSAO.
                                        if (quadrimestre == 0) {//Anual
                                            if (Util.extrairInteiro(k[12]) == Global.exercicio) {
                                                if (Util.parseBrStrToDouble(k[7].toString()) > 0
                                                        && Util.parseBrStrToDouble(k[6].toString()) == 0
                                                        && Util.parseBrStrToDouble(k[5].toString()) == 0
                                                        && Util.parseBrStrToDouble(k[4].toString()) == 0) {
                                                    cadastroIndicadores_.setOperacao(new Operacao(Operacao.Tipo.INCLUSAO));
                                                }
                                            } else if (Util.extrairInteiro(k[11]) == Global.exercicio) {
                                                if (Util.parseBrStrToDouble(k[6].toString()) > 0
                                                        && Util.parseBrStrToDouble(k[5].toString()) == 0
                                                        && Util.parseBrStrToDouble(k[4].toString()) == 0) {
                                                    cadastroIndicadores_.setOperacao(new Operacao(Operacao.Tipo.INCLUSAO));
                                                }
                                            } else if (Util.extrairInteiro(k[10]) == Global.exercicio) {
                                                if (Util.parseBrStrToDouble(k[5].toString()) > 0
                                                        && Util.parseBrStrToDouble(k[4].toString()) == 0) {
                                                    cadastroIndicadores_.setOperacao(new Operacao(Operacao.Tipo.INCLUSAO));
                                                }
                                            } else if (Util.extrairInteiro(k[9]) == Global.exercicio) {
                                                cadastroIndicadores_.setOperacao(new Operacao(Operacao.Tipo.INCLUSAO));
                                            }
                                        } else {
                                            // A non-annual indicator whose block matches the
                                            // current one is always marked as an inclusion.
                                            cadastroIndicadores_.setOperacao(new Operacao(Operacao.Tipo.INCLUSAO));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one Acao_ entry for each distinct action number of the selected programs found in
     * this PPA. The name comes from PPA_PROJETO, the goal and unit from the parent indicator, and
     * actions already stored are skipped.
     */
    private void exportarAcao(List entradas) {
        //controlar as ações exportadas
        Set<Integer> exportados = new HashSet<Integer>();
        // Lists every project code with actions in the PPA, filtered by where_acao, to build the
        // lookup below.
        String sql = "SELECT distinct P.ID_PROJETO FROM PPA_ACAO A\n"
                + "INNER JOIN PPA_PROJETO P ON P.ID_PROJETO = A.ID_PROJETO AND P.ID_ORGAO = A.ID_ORGAO AND P.ID_PPA = A.ID_PPA\n"
                + "WHERE A.ID_PPA = " + id_ppa + where_acao;

        // Maps the integer form of each project code, after Util.desmascarar with "." and
        // trimming, back to the raw code. Two codes with the same integer form keep the one read
        // last. A code that does not parse makes new Integer throw, which aborts the export.
        Map<Integer, String> mapa = new HashMap<Integer, String>();
        for (Object[] o : acesso.getVector(sql)) {
            mapa.put(new Integer(Util.desmascarar(".", o[0].toString()).trim()), o[0].toString());
        }
        for (Object obj : ppl) {
            if (obj instanceof ProgramaInterface) {
                ProgramaInterface p = (ProgramaInterface) obj;
                // The action number is turned back into the raw project code through the map; a
                // number not in the map gives null, which then finds no row.
                for (AcaoCadastro a : p.getAcoes()) {
                    sql = "SELECT distinct P.ID_PROJETO, P.NOME, P.ID_ORGAO, null FROM PPA_ACAO A\n"
                            + "INNER JOIN PPA_PROJETO P ON P.ID_PROJETO = A.ID_PROJETO AND P.ID_ORGAO = A.ID_ORGAO AND P.ID_PPA = A.ID_PPA\n"
                            + "WHERE A.ID_PPA = " + id_ppa + " AND P.ID_PROJETO = " + Util.quotarStr(mapa.get(Integer.valueOf(a.getNumeroAcao())));
                    Vector v = acesso.getMatrizPura(sql);
                    log.setAndamento("Exportando ação(ões)...");
                    // No project row for the action is logged as critical ("1-" prefix), and
                    // nothing is added.
                    if (v.isEmpty()) {
                        log.addLogItem("Cadastro da ação", "1-Ação não encontrada", "Ação: " + a.getNumeroAcao(), TipoItemLog.Critico);
                    } else {
                        for (int i = 0; i < v.size(); i++) {
                            Object[] l = (Object[]) v.get(i);

                            // Duplicates are tracked by the integer form of the project code
                            // across all programs, so an action shared by two programs is exported
                            // once.
                            int numAcao = Util.extrairInteiro(Util.desmascarar(".", l[0].toString()).trim());

                            if (exportados.contains(numAcao)) {
                                continue;
                            }
                            exportados.add(numAcao);
                            System.out.println(Util.extrairStr(l[0]));

                            Acao_ acao = new Acao_();
                            acao.getAcaoGoverno().setNumeroAcao(numAcao);
                            // TipoAcao receives the trimmed raw project code, while NumeroAcao
                            // gets its integer form.
                            acao.getAcaoGoverno().setTipoAcao(Util.extrairStr(l[0]).toString().trim());
                            // Goal and unit both come from the project's parent indicator and are
                            // "" when the project has none. The goal text has the form "name - ID:
                            // id".
                            acao.setMetaAcao(getValorIndicadorProvisorio("NOME, I.ID_INDICADOR", Util.extrairStr(l[0]), id_ppa, Util.extrairStr(l[2])));
                            acao.setNomeAcao(Util.extrairStr(l[1]));
                            acao.setUnidadeMedidaAcao(getValorIndicador("UND_MEDIDA", Util.extrairStr(l[0]), id_ppa, Util.extrairStr(l[2])));

                            // An empty name is logged as critical ("2-" prefix), but the action is
                            // still added below.
                            if (acao.getNomeAcao().equals("")) {
                                log.addLogItem("Cadastro da ação", "2-Ação não encontrada", "Ação: " + a.getNumeroAcao(), TipoItemLog.Critico);
                            }
                            // Skipped when acao.getId() is already among the stored action IDs.
                            if (!acoesArmazenadosId.contains(acao.getId())) {
                                entradas.add(acao);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Main entry. It builds the law-version filters, creates the descriptor, finds the PPA, loads
     * stored items and runs the exporters in a fixed order. It then shows the review dialog and
     * serializes. Outside validation it also writes the file and records the compressed XML in the
     * database, all in one transaction that rolls back on any exception.
     */
    @Override
    public void exportar() {
        if (ppl == null) {
            return;
        }

        // Each fragment carries closing parentheses so it can finish the subqueries below. When
        // atualizado is set, law-linked rows must be in force by the end of the current four-month
        // block of this exercise, or come from an earlier year. For example, mes 6 gives "month <=
        // 8 and year = E or year < E". Otherwise the fragment is only ")".
        String where_mes = "";
        if (mes <= 4 && atualizado) {
            where_mes = "\nand (extract(month from L.DT_VIGOR) <= 4 and extract(year from L.DT_VIGOR) = " + Global.exercicio + " or extract(year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else if (mes > 4 && mes <= 8 && atualizado) {
            where_mes = "\nand (extract(month from L.DT_VIGOR) <= 8 and extract(year from L.DT_VIGOR) = " + Global.exercicio + " or extract(year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else if (mes > 8 && mes <= 12 && atualizado) {
            where_mes = "\nand (extract(month from L.DT_VIGOR) <= 12 and extract(year from L.DT_VIGOR) = " + Global.exercicio + " or extract(year from L.DT_VIGOR) < " + Global.exercicio + "))";
        } else {
            where_mes = ")";
        }
        // Keeps metas with no law, or those whose ID_REGFUNCAO and ID_PROGRAMA equal the maximum
        // among law-linked metas of the same unit, function and program that pass the date filter.
        // Inside these subqueries P is PPA_META, separate from the outer query's P.
        where_programa = "\nand (M.ID_LEI IS NULL OR M.ID_REGFUNCAO = (select max(P.ID_REGFUNCAO) from PPA_META P \n"
                + "inner join PPA_LEI L on L.ID_LEI = P.ID_LEI \n"
                + "where P.ID_UNIDADE = M.ID_UNIDADE and P.ID_REGFUNCAO = M.ID_REGFUNCAO and \n"
                + "P.ID_PROGRAMA = M.ID_PROGRAMA and P.ID_PPA = M.ID_PPA " + where_mes + ")"
                + "\nand (M.ID_LEI IS NULL OR M.ID_PROGRAMA = (select max(P.ID_PROGRAMA) from PPA_META P "
                + "\ninner join PPA_LEI L on L.ID_LEI = P.ID_LEI"
                + "\nwhere P.ID_UNIDADE = M.ID_UNIDADE and P.ID_REGFUNCAO = M.ID_REGFUNCAO and "
                + "\nP.ID_PROGRAMA = M.ID_PROGRAMA and P.ID_PPA = M.ID_PPA " + where_mes + ")";

        // Keeps actions with no law, or the highest ID_ACAO among law-linked actions of the same
        // project and PPA that pass the date filter.
        where_acao = "\nand (A.ID_LEI IS NULL OR A.ID_ACAO = (select max(P.ID_ACAO) from PPA_ACAO P \n"
                + "inner join PPA_LEI L on L.ID_LEI = P.ID_LEI\n"
                + "where P.ID_PROJETO = A.ID_PROJETO and P.ID_PPA = A.ID_PPA " + where_mes + ")";

        // Keeps indicators with no law, or the row carrying the highest law ID for the same
        // indicator that passes the date filter.
        where_indicador = "\nand (I.ID_LEI IS NULL OR I.ID_LEI = (select max(PI.ID_LEI) from PPA_INDICADOR PI \n"
                + "inner join PPA_LEI L on L.ID_LEI = PI.ID_LEI\n"
                + "where PI.ID_INDICADOR = I.ID_INDICADOR " + where_mes + ")";

        msgAndamento = validar ? "Validando " : "Exportando ";
        try {
            // A fresh XStream per run, configured with the same aliases that verificarArmazenado
            // uses to read stored files.
            xstream = new XStream();
            prepararXStream(xstream);
            CadastroPlanejamento_ cadastros = new CadastroPlanejamento_(Global.exercicio);
            cadastros.getDescritor().setAnoExercicio(Global.exercicio);
            cadastros.getDescritor().setDataCriacaoXML(Util.parseDateToXML(new Date()));
            // rs.next() is not checked. When the order has no row, getInt throws and the catch
            // below rolls back.
            String sql = "SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(id_orgao);
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            rs.next();
            cadastros.getDescritor().setEntidade(rs.getInt(1));
            id_tribunal = cadastros.getDescritor().getEntidade();
            // Municipio takes the SIAFI code read from the same CONTABIL_ORGAO row as Entidade.
            cadastros.getDescritor().setMunicipio(rs.getInt(2));
            cadastros.getDescritor().setTipoDocumento("PLAN-CADASTRO");
            // Closing through getStatement releases the statement created just for this query.
            rs.getStatement().close();
            // período do ciclo orçamentário abrange quatro exercícios (mesmo do PPA),
            // de 2006 a 2009, de 2010 a 2013 e de 2014 a 2017
            if (Global.exercicio >= 2006 && Global.exercicio <= 2009) {
                cadastros.getDescritor().setCicloOrcamento("1");
            } else if (Global.exercicio >= 2010 && Global.exercicio <= 2013) {
                cadastros.getDescritor().setCicloOrcamento("2");
            } else if (Global.exercicio >= 2014 && Global.exercicio <= 2017) {
                cadastros.getDescritor().setCicloOrcamento("3");
            } else {
                Util.erro("Ciclo orçamentário não suportado pela versão do Syriria.", "");
            }
            // Attached to the register before it is filled, so everything the exporters add is
            // part of the serialized XML.
            List<CadastroSyriria> entradas = new ArrayList<CadastroSyriria>(100);
            cadastros.setEntradas(entradas);
            // Takes the first PPA whose ANO1..ANO4 includes the exercise. When none exists, get(0)
            // throws, a message is shown and the method returns without rollback or output.
            sql = "SELECT ID_PPA FROM PPA WHERE ANO1 = " + Global.exercicio + " OR ANO2 = " + Global.exercicio + " OR ANO3 = " + Global.exercicio + " OR ANO4 = " + Global.exercicio;
            try {
                id_ppa = Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]);
            } catch (Exception e) {
                Util.erro("Verifique o cadastro do PPA relativo ao exercício atual.", e.getMessage());
                return;
            }
            // Must run before the exporters so the stored-ID lists are filled when they check for
            // repeats.
            verificarArmazenado();
            // This call order sets the order of entries in the XML: laws, programs, actions, then
            // indicator registers.
            exportarLegislacao(entradas);
            exportarProgramas(entradas);
            exportarAcao(entradas);
            exportarCadastroIndicadores(entradas);
            log.setAndamento("Aguardando conferência...");
            // The dialog gets the same list object that is serialized, and the XML is built only
            // after setVisible returns.
            DlgConferenciaCadastroSyriria dlg = new DlgConferenciaCadastroSyriria(null, entradas);
            dlg.setTitle(dlg.getTitle() + " - Órgão: " + Util.mascarar("##.##.##", id_orgao));
            dlg.setVisible(true);
            String xml = null;
            try {
                log.setAndamento("\nSalvando XML...");
                xml = xstream.toXML(cadastros);
                // The declared encoding matches the ISO-8859-1 bytes written to the file below.
                xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml;
            } catch (Exception e) {
                Util.erro("Falha ao gerar XML.", e);
            }
            // In validation mode the run ends after building the XML: no file, no database record,
            // no commit.
            if (!validar) {
                try {
                    // A missing path is reported through Util.erro. Other write errors reach the
                    // outer catch, which rolls back.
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
                // The timestamp comes from the database server. The non-SQL Server form selects
                // from a one-row system table so the statement has a FROM clause.
                if (acesso.getSgbd().equals("sqlserver")) {
                    sql = "SELECT CURRENT_TIMESTAMP AS AGORA ";
                } else {
                    sql = "SELECT CURRENT_TIMESTAMP AS AGORA FROM RDB$DATABASE";
                }
                rs = transacao.createEddyStatement().executeQuery(sql);
                rs.next();
                Timestamp agora = rs.getTimestamp(1);
                rs.getStatement().close();
                // DESCRICAO and COMPACTADO match what verificarArmazenado filters and decompresses
                // on. This insert does not set ARMAZENADO, and verificarArmazenado reads only rows
                // with armazenado = 'S'.
                sql = "insert into CONTABIL_TRIBUNAL_ARQUIVO (HORARIO, DESCRICAO, DOCUMENTO, "
                        + "ID_ORGAO, ID_EXERCICIO, MES_REFERENCIA, OBSERVACAO, COMPACTADO) values (?, ?, ?, ?, ?, ?, ?, ?)";
                PreparedStatement ps = transacao.prepareStatement(sql);
                ps.setTimestamp(1, agora);
                ps.setString(2, "CADASTROS PLANEJAMENTO");
                ps.setBytes(3, FrmBalancetesExportados.compactar(xml.getBytes()));
                ps.setString(4, Global.Orgao.id);
                ps.setInt(5, Global.exercicio);
                ps.setInt(6, Global.Competencia.mes);
                ps.setString(7, "Gerado por " + Global.Usuario.nome + ".");
                ps.setString(8, "S");
                ps.executeUpdate();
                ps.close();
                // The only commit; everything written through transacao in this run becomes
                // permanent here.
                transacao.commit();
            }
        } catch (Exception ex) {
            // Any failure, including the RuntimeException from getNomePrograma, rolls the
            // transaction back. The original stack trace is printed only when the rollback itself
            // fails.
            try {
                transacao.rollback();
            } catch (SQLException e2) {
                ex.printStackTrace();
            }
            // The error dialog appears only when the log allows showing errors.
            if (log.podeExibirErro()) {
                Util.erro("Falha ao exportar cadastro planejamento.", ex);
            }
        }
    }

    /**
     * Configura os aliases do XStream para o XML de cadastros planejamento.
     */
    public static void prepararXStream(XStream xstream) {
        // The same mapping is used for writing in exportar and for reading stored files in
        // verificarArmazenado, so a change here affects both directions.
        xstream.alias("CadastroPlanejamento", CadastroPlanejamento_.class);
        xstream.alias("Descritor", DescritorPlanejamento_.class);
        // Descriptor fields get "gen:"-prefixed element names, and law date fields get
        // "aux:"-prefixed names, matching the namespace attributes declared further down.
        xstream.aliasField("gen:AnoExercicio", DescritorPlanejamento_.class, "AnoExercicio");
        xstream.aliasField("gen:TipoDocumento", DescritorPlanejamento_.class, "TipoDocumento");
        xstream.aliasField("gen:Entidade", DescritorPlanejamento_.class, "Entidade");
        xstream.aliasField("gen:Municipio", DescritorPlanejamento_.class, "Municipio");
        xstream.aliasField("gen:DataCriacaoXML", DescritorPlanejamento_.class, "DataCriacaoXML");
        xstream.aliasField("gen:CicloOrcamento", DescritorPlanejamento_.class, "CicloOrcamento");
        xstream.alias("Programa", Programa_.class);
        xstream.alias("Indicador", Indicador_.class);
        xstream.alias("CadastroIndicadores", CadastroIndicadores_.class);
        xstream.alias("Acao", Acao_.class);
        xstream.aliasField("gen:NumeroAcao", AcaoGoverno_.class, "NumeroAcao");
        xstream.aliasField("gen:TipoAcao", AcaoGoverno_.class, "TipoAcao");
        // The implicit collections write list items directly under their parent, with no wrapper
        // element. Entries appear right under CadastroPlanejamento, and indicators repeat inside
        // Programa and CadastroIndicadores.
        xstream.addImplicitCollection(CadastroPlanejamento_.class, "Entradas");
        xstream.addImplicitCollection(Programa_.class, "Indicador");
        xstream.addImplicitCollection(CadastroIndicadores_.class, "Indicador");
        xstream.alias("LeisDecretos", LeisDecretos_.class);
        xstream.aliasField("aux:Numero", LegislacaoMunicipalComDatas_.class, "Numero");
        xstream.aliasField("aux:DataPublicacao", LegislacaoMunicipalComDatas_.class, "DataPublicacao");
        xstream.aliasField("aux:DataVigencia", LegislacaoMunicipalComDatas_.class, "DataVigencia");
        // Fields of type Attribute with these names are written as XML attributes, and
        // AttributeConverter turns their values to and from text.
        xstream.useAttributeFor("xmlns", Attribute.class);
        xstream.useAttributeFor("xmlns_aux", Attribute.class);
        xstream.useAttributeFor("xmlns_gen", Attribute.class);
        xstream.useAttributeFor("xmlns_xsi", Attribute.class);
        xstream.useAttributeFor("xsi_schemaLocation", Attribute.class);
        xstream.useAttributeFor("Modalidade", Attribute.class);
        xstream.useAttributeFor("Tipo", Attribute.class);
        // Maps underscore field names to the colon-qualified attribute names, so xmlns_aux is
        // written as xmlns:aux.
        xstream.aliasAttribute("xmlns:aux", "xmlns_aux");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");
        xstream.registerConverter(new AttributeConverter());
    }

    @Override
    public boolean suportaValidar() {
        // Validation runs the whole pipeline and stops after XML generation.
        return true;
    }

    @Override
    public boolean suportaRelatorio() {
        return false;
    }

    @Override
    public String getDescricao() {
        // Text shown to the user to identify this export.
        return "Cadastros planejamento (ver. 2013A)";
    }

    @Override
    public boolean suportaMes() {
        // No month choice is offered, though mes is still read by the filters when atualizado is
        // set.
        return false;
    }

    /**
     * Reads every stored planning export for the current order and exercise and fills the
     * stored-item lists. It then logs stored programs and indicators that no longer exist in the
     * database. Every path returns true, because failures are caught and reported.
     */
    private boolean verificarArmazenado() {
        final DlgProgresso dlg = new DlgProgresso(null);
        dlg.setIndeterminado(true);
        dlg.getLabel().setText("Carregando XML...");
        dlg.setVisible(true);
        try {
            String sql = "select COMPACTADO, DOCUMENTO \n"
                    + "from CONTABIL_TRIBUNAL_ARQUIVO where \n"
                    + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "and DESCRICAO = " + Util.quotarStr("CADASTROS PLANEJAMENTO") + "\n"
                    + "and armazenado = 'S'";
            // A connection separate from the export transaction, closed in the finally block.
            EddyConnection c = null;
            try {
                c = acesso.novaTransacao();
                final ResultSet rs = c.createEddyStatement().executeQuery(sql);
                while (rs.next()) {
                    String xml;
                    // COMPACTADO 'S' means DOCUMENTO holds compressed bytes, as written by
                    // exportar; other rows are read as plain text.
                    if (Util.extrairStr(rs.getString(1)).equals("S")) {
                        xml = new String(FrmBalancetesExportados.descompactar(rs.getBytes(2)));
                    } else {
                        xml = new String(rs.getBytes(2));
                    }
                    CadastroPlanejamento_ cadastroPlanejamento_ = null;
                    XStream x;
                    try {
                        // First parses with a replacer that maps "_" in field names to a single
                        // "_" instead of the default escaping. If that parse fails, it retries
                        // with the default driver, so stored files in either style are read.
                        x = new XStream(new XppDriver(new XmlFriendlyReplacer("_-", "_")));
                        prepararXStream(x);
                        cadastroPlanejamento_ = (CadastroPlanejamento_) x.fromXML(xml);
                    } catch (Exception ex) {
                        x = new XStream(new XppDriver());
                        prepararXStream(x);
                        cadastroPlanejamento_ = (CadastroPlanejamento_) x.fromXML(xml);
                    }
                    // Closes the progress dialog once the first document has been parsed; the
                    // finally block closes it again.
                    dlg.dispose();
                    // Indicators are collected both from CadastroIndicadores entries and from
                    // those nested in Programa entries. Laws are keyed by formatted number and
                    // actions by getId() as a string.
                    if (cadastroPlanejamento_ != null && cadastroPlanejamento_.getEntradas() != null) {
                        for (CadastroSyriria itm : cadastroPlanejamento_.getEntradas()) {
                            if (itm instanceof CadastroIndicadores_) {
                                CadastroIndicadores_ cadastroIndicadores_ = (CadastroIndicadores_) itm;
                                for (Indicador_ indicador : cadastroIndicadores_.getIndicador()) {
                                    indicadoresArmazenados.add(indicador);
                                    indicadoresArmazenadosId.add(indicador.getCodigoIndicador() + "");
                                }
                            } else if (itm instanceof Programa_) {
                                Programa_ programa_ = (Programa_) itm;
                                programasArmazenados.add(programa_);
                                programasArmazenadosId.add(programa_.getNumeroPrograma());
                                for (Indicador_ indicador : programa_.getIndicador()) {
                                    indicadoresArmazenados.add(indicador);
                                    indicadoresArmazenadosId.add(indicador.getCodigoIndicador() + "");
                                }
                            } else if (itm instanceof LeisDecretos_) {
                                LeisDecretos_ leisDecretos_ = (LeisDecretos_) itm;
                                leisArmazenados.add(leisDecretos_);
                                leisArmazenadosId.add(leisDecretos_.Legislacao.Numero);
                            } else if (itm instanceof Acao_) {
                                Acao_ acao = (Acao_) itm;
                                acoesArmazenados.add(acao);
                                acoesArmazenadosId.add(acao.getId() + "");
                            }
                        }
                    }
                }
                //conferir itens do banco
                for (Programa_ programa_ : programasArmazenados) {
                    System.out.println(programa_.getNumeroPrograma() + " ; " + programa_.getNomePrograma());
                    // Each stored program must still exist in the current PPA; a missing one is
                    // logged as critical with its number and name.
                    if (!possuiNoBancoPrograma(programa_.getNumeroPrograma())) {
                        log.addLogItem("Cadastro", "Programa não encontrado no banco. Possivelmente foi apagado ou alterado o código após o envio do SYRIRIA", "Programa: " + programa_.getNumeroPrograma() + " ; " + programa_.getNomePrograma(), TipoItemLog.Critico);
                    }
                }
                //indicadores
                for (Indicador_ indicador : indicadoresArmazenados) {
                    System.out.println(indicador.getCodigoIndicador() + " ; " + indicador.getNomeIndicador());
                    // Indicators are checked by code across all PPAs. A missing one is logged
                    // together with a possible renaming hint from sugerirIndicador.
                    if (!possuiNoBancoIndicador(indicador.getCodigoIndicador())) {
                        log.addLogItem("Cadastro", "Indicador não encontrado no banco. Possivelmente foi apagado ou alterado o código após o envio do SYRIRIA", "Indicador: " + indicador.getCodigoIndicador() + " ; " + indicador.getNomeIndicador() + " " + sugerirIndicador(indicador.getNomeIndicador(), indicador.getCodigoIndicador().intValue()), TipoItemLog.Critico);
                    }
                }
            } finally {
                dlg.dispose();
                c.close();
                System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.erro("Falha ao verificar os arquivos já armazenados.", ex);
        }
        return true;
    }

    /**
     * Counts indicators with the given ID in any PPA and returns true when there is at least one.
     * A query failure shows an error and returns false. Each call opens its own transaction and
     * closes it.
     */
    private boolean possuiNoBancoIndicador(int idIndicador) {
        EddyConnection c = null;
        String sql = "select count(1)\n"
                + "from ppa_indicador I\n"
                + "WHERE I.id_indicador =" + idIndicador;

        c = acesso.novaTransacao();
        try {
            final ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar no indicador!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return false;
    }

    /**
     * The action ID is pasted into the SQL unquoted, so it must be numeric text. The check is
     * limited to the current id_ppa.
     */
    private boolean possuiNoBancoAcao(String idAcao) {
        EddyConnection c = null;
        String sql = "select count(1)\n"
                + "from ppa_acao a\n"
                + "where a.id_acao =" + idAcao + "\n"
                + "and a.id_ppa =" + id_ppa;

        c = acesso.novaTransacao();
        try {
            final ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar no Acao!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return false;
    }

    /**
     * Like possuiNoBancoAcao: the law ID goes into the SQL unquoted, and the check is limited to
     * the current PPA.
     */
    private boolean possuiNoBancoLei(String idLei) {
        EddyConnection c = null;
        String sql = "select count(1)\n"
                + "from ppa_lei l\n"
                + "where l.id_lei = " + idLei + "\n"
                + "and l.id_ppa = " + id_ppa;

        c = acesso.novaTransacao();
        try {
            final ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar no Lei!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return false;
    }

    /**
     * Unlike the action and law checks, the program ID is quoted. It is matched only within the
     * current id_ppa.
     */
    private boolean possuiNoBancoPrograma(String idPrograma) {
        EddyConnection c = null;
        String sql = "select count(1)\n"
                + "from ppa_programa P\n"
                + "WHERE P.id_programa = " + Util.quotarStr(idPrograma)
                + "\nand id_ppa = " + id_ppa;

        c = acesso.novaTransacao();
        try {
            final ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar no Programa!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return false;
    }

    /**
     * Finds the first indicator whose name contains the stored name and returns a message
     * suggesting to change that indicator's code to the stored code. It returns "" when nothing
     * matches or the query fails.
     */
    private String sugerirIndicador(String nome, int idIndicador) {
        EddyConnection c = null;
        String sql = "select nome, id_indicador\n"
                + "from ppa_indicador I\n"
                + "WHERE I.nome like " + Util.quotarStr("%" + nome + "%");

        c = acesso.novaTransacao();
        try {
            final ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                return "Altere o código do indicador " + rs.getString("id_indicador") + " para " + idIndicador;

            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar no indicador!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return "";
    }

}
