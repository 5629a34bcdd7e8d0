package comum;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * Consultas de negócio usadas pelas telas: saldos de empenho, liquidação e ficha, plano de
 * contas, fornecedores, mês encerrado e datas. Os métodos que recebem Acesso usam a conexão
 * principal; os que recebem EddyConnection rodam na transação de quem chama.
 */
public class Funcao {

    // ------------------------------------------------------------------ acesso ao banco

    /** Executa o SELECT com os parâmetros e devolve as linhas. */
    public static List<Object[]> consultar(EddyConnection c, String sql, Object... parametros) {
        try {
            PreparedStatement ps = preparar(c, sql, parametros);
            try {
                ResultSet rs = ps.executeQuery();
                int colunas = rs.getMetaData().getColumnCount();
                List<Object[]> linhas = new ArrayList<Object[]>();
                while (rs.next()) {
                    Object[] linha = new Object[colunas];
                    for (int i = 0; i < colunas; i++) {
                        linha[i] = rs.getObject(i + 1);
                    }
                    linhas.add(linha);
                }
                return linhas;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + "\n" + sql, e);
        }
    }

    /** Primeira coluna da primeira linha, ou null. */
    public static Object valor(EddyConnection c, String sql, Object... parametros) {
        List<Object[]> v = consultar(c, sql, parametros);
        return v.isEmpty() ? null : v.get(0)[0];
    }

    /** Executa INSERT/UPDATE/DELETE e devolve as linhas afetadas. */
    public static int executar(EddyConnection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = preparar(c, sql, parametros);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static PreparedStatement preparar(EddyConnection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            Object p = parametros[i];
            if (p instanceof Date && !(p instanceof java.sql.Date) && !(p instanceof java.sql.Timestamp)) {
                p = new java.sql.Date(((Date) p).getTime());
            }
            if (p == null) {
                ps.setNull(i + 1, java.sql.Types.VARCHAR);
            } else {
                ps.setObject(i + 1, p);
            }
        }
        return ps;
    }

    /** Data SQL montada por Util.parseSqlDate ('yyyy-MM-dd') como parâmetro de data. */
    static java.sql.Date dataSql(String literal) {
        Date d = Util.extrairDate(literal.replace("'", "").trim());
        return d == null ? null : new java.sql.Date(d.getTime());
    }

    // ------------------------------------------------------------------ plano de contas

    /** ID_REGPLANO da conta (código ID_PLANO) no exercício; -1 quando não existe. */
    public static int getIdPlanoConta(EddyConnection c, String id_plano, int exercicio) {
        Object id = valor(c, "SELECT ID_REGPLANO FROM CONTABIL_PLANO_CONTA WHERE ID_PLANO = ? AND ID_EXERCICIO = ? ORDER BY NIVEL DESC",
                id_plano, exercicio);
        return id == null ? -1 : Util.extrairInteiro(id);
    }

    public static int getIdPlanoConta(Acesso acesso, String id_plano, int exercicio) {
        return getIdPlanoConta(acesso.getEddyConexao(), id_plano, exercicio);
    }

    /** ID_REGPLANO da ficha extra no exercício e órgão; -1 quando não existe. */
    public static int getIdPlanoExtra(EddyConnection c, int id_extra, int exercicio, String id_orgao) {
        Object id = valor(c, "SELECT ID_REGPLANO FROM CONTABIL_FICHA_EXTRA WHERE ID_EXTRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?",
                id_extra, exercicio, id_orgao);
        return id == null ? -1 : Util.extrairInteiro(id);
    }

    /** Recurso da conta bancária. */
    public static String getIdRecurso(Acesso acesso, String id_orgao, int id_conta) {
        return Util.extrairStr(valor(acesso.getEddyConexao(), "SELECT ID_RECURSO FROM CONTABIL_CONTA WHERE ID_CONTA = ? AND ID_ORGAO = ?",
                id_conta, id_orgao));
    }

    /** Item SIOPS de mesma descrição no exercício informado; -1 quando não existe. */
    public static int getIdSiopsExercicio(EddyConnection c, int exercicio, int id_siops) {
        Object id = valor(c, "SELECT S2.ID_SIOPS FROM CONTABIL_SIOPS S1\n"
                + "INNER JOIN CONTABIL_SIOPS S2 ON S2.DESCRICAO = S1.DESCRICAO AND S2.ID_EXERCICIO = ? AND S2.NIVEL <> 0\n"
                + "WHERE S1.ID_SIOPS = ?", exercicio, id_siops);
        return id == null ? -1 : Util.extrairInteiro(id);
    }

    /** A receita (código de 8 dígitos) é de convênio e exige o credor na conta corrente. */
    public static boolean receitaPossuiContaCorrente(String id_receita) {
        return id_receita != null && (id_receita.startsWith("176") || id_receita.startsWith("247"));
    }

    // ------------------------------------------------------------------ encerramento

    /** O mês foi encerrado pela contabilidade para o órgão e exercício. */
    public static boolean mesEncerradoContabil(EddyConnection c, String id_orgao, int exercicio, int mes) {
        Object n = valor(c, "SELECT COUNT(*) FROM CONTABIL_ENCERRAMENTO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = ?",
                id_orgao, exercicio, mes);
        return Util.extrairInteiro(n) > 0;
    }

    public static boolean mesEncerradoContabil(Acesso acesso, String id_orgao, int exercicio, int mes) {
        return mesEncerradoContabil(acesso.getEddyConexao(), id_orgao, exercicio, mes);
    }

    // ------------------------------------------------------------------ empenhos

    /** EMO -> SEO, EMR -> SER, EME -> SEE. */
    public static String getTipoDespesaSubEmpenho(String tipo_despesa) {
        if ("EMO".equals(tipo_despesa)) {
            return "SEO";
        } else if ("EMR".equals(tipo_despesa)) {
            return "SER";
        } else if ("EME".equals(tipo_despesa)) {
            return "SEE";
        }
        return tipo_despesa;
    }

    /** Tipo da anulação de cada tipo de empenho: EMO -> EOA, SEO -> SOA, EMR -> ERA ... */
    public static String getTipoDespesaAnula(String tipo_despesa) {
        String[][] tipos = {{"EMO", "EOA"}, {"SEO", "SOA"}, {"EMR", "ERA"}, {"SER", "SRA"}, {"EME", "EEA"}, {"SEE", "SEA"}};
        for (String[] t : tipos) {
            if (t[0].equals(tipo_despesa)) {
                return t[1];
            }
        }
        return tipo_despesa;
    }

    /** Tipo de empenho (O, E, G) no código do Syriria: ordinário 1, estimativo 2, global 3. */
    public static String getTipoEmpenhoSyriria(String tipo_empenho) {
        if (tipo_empenho == null || tipo_empenho.trim().length() == 0) {
            return null;
        }
        switch (tipo_empenho.trim().toUpperCase().charAt(0)) {
            case 'O':
                return "1";
            case 'E':
                return "2";
            case 'G':
                return "3";
            default:
                return null;
        }
    }

    private static String tipoDespesa(EddyConnection c, int id_regempenho) {
        return Util.extrairStr(valor(c, "SELECT TIPO_DESPESA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?", id_regempenho));
    }

    /** Anulações do empenho: registros do tipo de anulação com mesmo número, sub-empenho, exercício e órgão. */
    private static final String SQL_ANULACOES = "FROM CONTABIL_EMPENHO A\n"
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.ID_ORGAO = A.ID_ORGAO\n"
            + "WHERE E.ID_REGEMPENHO = ? AND A.TIPO_DESPESA = ?";

    /** Valor do empenho menos as anulações (as anulações são gravadas negativas). */
    public static double getSaldoEmpenhado(EddyConnection c, int id_regempenho) {
        String anula = getTipoDespesaAnula(tipoDespesa(c, id_regempenho));
        return Util.extrairDouble(valor(c, "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?", id_regempenho))
                + Util.extrairDouble(valor(c, "SELECT SUM(A.VALOR) " + SQL_ANULACOES, id_regempenho, anula));
    }

    public static double getSaldoEmpenhado(Acesso acesso, int id_regempenho) {
        return getSaldoEmpenhado(acesso.getEddyConexao(), id_regempenho);
    }

    /** Saldo empenhado com as anulações feitas até a data. */
    public static double getSaldoEmpenhado(EddyConnection c, int id_regempenho, Date data, String sgbd) {
        String anula = getTipoDespesaAnula(tipoDespesa(c, id_regempenho));
        return Util.extrairDouble(valor(c, "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?", id_regempenho))
                + Util.extrairDouble(valor(c, "SELECT SUM(A.VALOR) " + SQL_ANULACOES + " AND A.DATA <= ?", id_regempenho, anula, data));
    }

    /** Saldo do empenho pelo número, sub-empenho, tipo, órgão e exercício. */
    public static double getSaldoEmpenhado(Acesso acesso, int id_empenho, int numero, String tipo_despesa, String id_orgao, int exercicio) {
        return Util.extrairDouble(valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_EMPENHO = ? AND NUMERO = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND TIPO_DESPESA IN (?, ?)",
                id_empenho, numero, id_orgao, exercicio, tipo_despesa, getTipoDespesaAnula(tipo_despesa)));
    }

    /** Total anulado do empenho (negativo). */
    public static double getVlAnulado(Acesso acesso, int id_regempenho) {
        EddyConnection c = acesso.getEddyConexao();
        return Util.extrairDouble(valor(c, "SELECT SUM(A.VALOR) " + SQL_ANULACOES, id_regempenho, getTipoDespesaAnula(tipoDespesa(c, id_regempenho))));
    }

    public static boolean possuiAnulacaoDespesa(EddyConnection c, int id_regempenho, String tipo_despesa) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) " + SQL_ANULACOES, id_regempenho, getTipoDespesaAnula(tipo_despesa))) > 0;
    }

    /** Sub-empenhos do empenho: mesmo número, exercício e órgão, com o tipo de sub-empenho. */
    private static final String SQL_SUBEMPENHOS = "FROM CONTABIL_EMPENHO S\n"
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = S.ID_EMPENHO AND E.ID_EXERCICIO = S.ID_EXERCICIO AND E.ID_ORGAO = S.ID_ORGAO\n"
            + "WHERE E.ID_REGEMPENHO = ? AND S.NUMERO > 0 AND S.TIPO_DESPESA IN (?, ?)";

    /** Soma dos sub-empenhos menos suas anulações. */
    public static double getSaldoSubempenhos(Acesso acesso, int id_regempenho) {
        EddyConnection c = acesso.getEddyConexao();
        String sub = getTipoDespesaSubEmpenho(tipoDespesa(c, id_regempenho));
        return Util.extrairDouble(valor(c, "SELECT SUM(S.VALOR) " + SQL_SUBEMPENHOS, id_regempenho, sub, getTipoDespesaAnula(sub)));
    }

    public static boolean isSubEmpenhado(Acesso acesso, int id_regempenho) {
        EddyConnection c = acesso.getEddyConexao();
        String sub = getTipoDespesaSubEmpenho(tipoDespesa(c, id_regempenho));
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) " + SQL_SUBEMPENHOS, id_regempenho, sub, sub)) > 0;
    }

    public static boolean possuiSubempenho(EddyConnection c, int id_regempenho, String tipo_despesa) {
        String sub = getTipoDespesaSubEmpenho(tipo_despesa);
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) " + SQL_SUBEMPENHOS, id_regempenho, sub, sub)) > 0;
    }

    /** ID_REGEMPENHO pelo número, exercício, órgão, tipo e sub-empenho; -1 quando não existe. */
    public static int obterChaveEmpenho(EddyConnection c, int id_empenho, int exercicio, String id_orgao, String tipo_despesa, int numero) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_EMPENHO = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND TIPO_DESPESA = ? AND NUMERO = ?");
        try {
            ps.setInt(1, id_empenho);
            ps.setInt(2, exercicio);
            ps.setString(3, id_orgao);
            ps.setString(4, tipo_despesa);
            ps.setInt(5, numero);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            ps.close();
        }
    }

    /** Próximo número de empenho (1 = extra-orçamentário, senão orçamentário) do exercício e órgão. */
    public static int gerarIdEmpenho(EddyConnection c, int tipo, int exercicio, String id_orgao) {
        return Util.extrairInteiro(valor(c, "SELECT COALESCE(MAX(ID_EMPENHO), 0) + 1 FROM CONTABIL_EMPENHO\n"
                + "WHERE TIPO_DESPESA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?", tipo == 1 ? "EME" : "EMO", id_orgao, exercicio));
    }

    /** Retenções extra-orçamentárias do empenho que ainda não têm empenho extra gerado. */
    private static final String SQL_RETENCOES_SEM_EXTRA = "R.TIPO_FICHA <> ? AND NOT EXISTS (SELECT 1 FROM CONTABIL_EMPENHO X WHERE X.TIPO_DESPESA = 'EME'\n"
            + "AND X.ID_ORIGEM_EXTRA = R.ID_REGEMPENHO AND X.ID_EXTRA = R.ID_EXTRA AND X.TIPO_FICHA = R.TIPO_FICHA AND X.ID_ORGAO = R.ID_ORGAO)";

    public static boolean precisaGerarEmpenhoExtra(EddyConnection c, int id_regempenho) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_RETENCAO R WHERE " + SQL_RETENCOES_SEM_EXTRA + " AND R.ID_REGEMPENHO = ?",
                "O", id_regempenho)) > 0;
    }

    public static void gerarEmpenhoExtra(EddyConnection c, int id_liquidacao, int exercicio, String data, String vencimento,
            String id_orgao, String operador, String tipo_ficha, String historico) {
        gerarEmpenhoExtra(c, id_liquidacao, exercicio, data, vencimento, id_orgao, operador, tipo_ficha, historico, null);
    }

    /**
     * Gera um empenho extra-orçamentário (EME) para cada retenção da liquidação (ou do seu empenho
     * ainda sem liquidação) cuja ficha não é do tipo tipo_ficha, no valor da retenção, em nome do
     * credor da ficha extra.
     */
    public static void gerarEmpenhoExtra(EddyConnection c, int id_liquidacao, int exercicio, String data, String vencimento,
            String id_orgao, String operador, String tipo_ficha, String historico, String id_convenio) {
        Object[] liq = consultar(c, "SELECT L.ID_REGEMPENHO, L.DOCUMENTO FROM CONTABIL_LIQUIDACAO L WHERE L.ID_LIQUIDACAO = ?", id_liquidacao).get(0);
        int id_regempenho = Util.extrairInteiro(liq[0]);
        List<Object[]> retencoes = consultar(c, "SELECT R.ID_EXTRA, R.TIPO_FICHA, R.VALOR, R.VENCIMENTO, R.ID_CONTRATO, FH.ID_FORNECEDOR\n"
                + "FROM CONTABIL_RETENCAO R\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                + "AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n"
                + "WHERE " + SQL_RETENCOES_SEM_EXTRA + "\nAND R.ID_REGEMPENHO = ? AND (R.ID_LIQUIDACAO = ? OR R.ID_LIQUIDACAO IS NULL)",
                tipo_ficha, id_regempenho, id_liquidacao);
        Date dt = Util.parseBrStrToSqlDate(data);
        Date vencto = Util.parseBrStrToSqlDate(vencimento);
        try {
            for (Object[] r : retencoes) {
                int id_empenho = gerarIdEmpenho(c, 1, exercicio, id_orgao);
                int id_novo = Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
                executar(c, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EXERCICIO, ID_EMPENHO, NUMERO, DATA, VENCIMENTO, ID_EXTRA, TIPO_FICHA,\n"
                        + "ID_ORGAO, ID_FORNECEDOR, HISTORICO, IMPRESSO, OPERADOR, VALOR, VL_ORIGINAL, COMP_CADASTRO, TIPO_DESPESA, DOCUMENTO,\n"
                        + "ID_CONVENIO, ID_ORIGEM_EXTRA, ID_CONTRATO) VALUES (?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?, 'N', ?, ?, ?, ?, 'EME', ?, ?, ?, ?)",
                        id_novo, exercicio, id_empenho, dt, r[3] == null ? vencto : r[3], r[0], r[1],
                        id_orgao, r[5], historico, operador, r[2], r[2], Util.getAno(dt) * 100 + Util.getMes(dt),
                        liq[1], id_convenio, id_regempenho, r[4]);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ liquidações

    /** Total liquidado do empenho, já descontadas as anulações (gravadas negativas). */
    public static double getSaldoLiquidado(EddyConnection c, int id_regempenho) {
        return Util.extrairDouble(valor(c, "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = ?", id_regempenho));
    }

    public static double getSaldoLiquidado(Acesso acesso, int id_regempenho) {
        return getSaldoLiquidado(acesso.getEddyConexao(), id_regempenho);
    }

    /** Total liquidado sem as anulações, pelo número do empenho. */
    public static double getSaldoLiquidadoBruto(Acesso acesso, int id_empenho, int numero, String tipo_despesa, String id_orgao, int exercicio) {
        return Util.extrairDouble(valor(acesso.getEddyConexao(), "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ANULACAO = 'N' AND E.ID_EMPENHO = ? AND E.NUMERO = ? AND E.TIPO_DESPESA = ? AND E.ID_ORGAO = ? AND E.ID_EXERCICIO = ?",
                id_empenho, numero, tipo_despesa, id_orgao, exercicio));
    }

    public static boolean possuiLiquidacao(EddyConnection c, int id_regempenho) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = ?", id_regempenho)) > 0;
    }

    /** O empenho da liquidação tem pagamentos. */
    public static boolean possuiPagamentoLiquidacao(EddyConnection c, int id_liquidacao) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = ? AND P.ANULACAO = 'N'", id_liquidacao)) > 0;
    }

    /** O empenho da liquidação tem anulações de liquidação. */
    public static boolean possuiAnulacaoLiquidacao(EddyConnection c, int id_liquidacao) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_LIQUIDACAO A\n"
                + "INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = A.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = ? AND A.ANULACAO = 'S'", id_liquidacao)) > 0;
    }

    // ------------------------------------------------------------------ fichas de despesa

    /** Créditos adicionais (e reduções) da ficha lançados antes da data (data SQL). */
    public static double getSaldoCredito(Acesso acesso, String id_orgao, int exercicio, int id_ficha, String data) {
        return Util.extrairDouble(valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_CREDITO\n"
                + "WHERE ID_FICHA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND DATA < ?", id_ficha, exercicio, id_orgao, dataSql(data)));
    }

    /** Valor das reservas da ficha até a data (data SQL); ativas = só as reservas ativas. */
    public static double getReserva(Acesso acesso, String id_orgao, int exercicio, int id_ficha, String data, boolean ativas) {
        return Util.extrairDouble(valor(acesso.getEddyConexao(), "SELECT SUM(R.VALOR) FROM CONTABIL_RESERVA2_ITEM R\n"
                + "WHERE R.ID_FICHA = ? AND R.ID_EXERCICIO = ? AND R.ID_ORGAO = ? AND R.DATA <= ?" + (ativas ? " AND R.ATIVO = 'S'" : ""),
                id_ficha, exercicio, id_orgao, dataSql(data)));
    }

    /** Dotação da ficha (orçada mais créditos até a data). */
    private static double getDotacao(EddyConnection c, String id_orgao, int exercicio, int id_ficha, Date data) {
        return Util.extrairDouble(valor(c, "SELECT VL_ORCADA FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?",
                id_ficha, exercicio, id_orgao))
                + Util.extrairDouble(valor(c, "SELECT SUM(VALOR) FROM CONTABIL_CREDITO WHERE ID_FICHA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND DATA <= ?",
                        id_ficha, exercicio, id_orgao, data));
    }

    /** {dotação até a data, empenhado (EMO/EOA) até a data}; data é uma data SQL. */
    public static double[] getOrcadaDespesaContabil(EddyConnection c, String id_orgao, int exercicio, int id_ficha, String data) {
        java.sql.Date d = dataSql(data);
        return new double[]{getDotacao(c, id_orgao, exercicio, id_ficha, d),
            Util.extrairDouble(valor(c, "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_FICHA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?\n"
                    + "AND TIPO_DESPESA IN ('EMO', 'EOA') AND DATA <= ?", id_ficha, exercicio, id_orgao, d))};
    }

    /**
     * {dotação até a data, utilizado}: o utilizado soma os empenhos EMO/EOA anteriores à data ou da
     * data com número até id_empenho, mais as reservas ativas até a data.
     */
    public static double[] getOrcadaDespesaContabilReservaAnual(Acesso acesso, String id_orgao, int exercicio, int id_ficha, int id_empenho, String data) {
        EddyConnection c = acesso.getEddyConexao();
        java.sql.Date d = dataSql(data);
        double empenhado = Util.extrairDouble(valor(c, "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_FICHA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?\n"
                + "AND TIPO_DESPESA IN ('EMO', 'EOA') AND (DATA < ? OR DATA = ? AND ID_EMPENHO <= ?)", id_ficha, exercicio, id_orgao, d, d, id_empenho));
        return new double[]{getDotacao(c, id_orgao, exercicio, id_ficha, d), empenhado + getReserva(acesso, id_orgao, exercicio, id_ficha, data, true)};
    }

    /** Itens vencedores de RCMS da ficha ainda sem compra, em requisições não excluídas nem baixadas. */
    public static double getVlRcmsAberto(Acesso acesso, String id_orgao, int exercicio, int id_ficha) {
        return Util.extrairDouble(valor(acesso.getEddyConexao(), "SELECT SUM(RFI.VALOR) FROM RCMS R\n"
                + "INNER JOIN RCMS_FORNECE_ITEM RFI ON RFI.ID_RCMS = R.ID_RCMS AND RFI.ID_EXERCICIO = R.ID_EXERCICIO AND RFI.ID_ORGAO = R.ID_ORGAO\n"
                + "WHERE RFI.VENCEDOR = 'S' AND RFI.ID_COMPRA IS NULL AND R.EXCLUIDA = 'N'\n"
                + "AND (SELECT COUNT(*) FROM COMPRA C WHERE C.ID_RCMS = R.ID_RCMS AND C.ID_EXERCICIO = R.ID_EXERCICIO AND C.ID_ORGAO = R.ID_ORGAO\n"
                + "AND R.BAIXA = 'S' AND C.EXCLUIDA = 'N') = 0 AND COALESCE(R.BAIXA, 'N') <> 'S'\n"
                + "AND R.ID_FICHA = ? AND R.ID_EXERCICIO = ? AND R.ID_ORGAO = ?", id_ficha, exercicio, id_orgao));
    }

    /**
     * Superávit ainda disponível na ficha: créditos abertos por superávit financeiro menos o que já
     * foi pago na ficha com recurso de superávit (código 9).
     */
    public static double saldoSuperavit(EddyConnection c, int id_ficha, int exercicio, String id_orgao) {
        double credito = Util.extrairDouble(valor(c, "SELECT SUM(C.VALOR) FROM CONTABIL_CREDITO C\n"
                + "WHERE C.ID_FICHA = ? AND C.ID_EXERCICIO = ? AND C.ID_ORGAO = ?\n"
                + "AND C.ID_TIPOCRED IN (SELECT T.ID_TIPOCRED FROM CONTABIL_TIPO_CREDITO T WHERE UPPER(T.NOME) LIKE '%SUPER%')",
                id_ficha, exercicio, id_orgao));
        double pago = Util.extrairDouble(valor(c, "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE E.ID_FICHA = ? AND P.ID_EXERCICIO = ? AND P.ID_ORGAO = ? AND P.ID_RECURSO LIKE '9%'", id_ficha, exercicio, id_orgao));
        return credito - pago;
    }

    // ------------------------------------------------------------------ contas bancárias e recursos

    /** {depósitos, retiradas} da conta bancária no exercício. */
    public static double[] getVlConta(Acesso acesso, int id_conta, String id_orgao, int exercicio) {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND ESPECIE = ?";
        EddyConnection c = acesso.getEddyConexao();
        return new double[]{Util.extrairDouble(valor(c, sql, id_conta, id_orgao, exercicio, "D")),
            Util.extrairDouble(valor(c, sql, id_conta, id_orgao, exercicio, "R"))};
    }

    /**
     * Saldo das contas bancárias vinculadas ao recurso no exercício (depósitos menos retiradas).
     * tipo é o grupo do empenho que será pago (0 restos, 1 orçamentário, 2 extra); o saldo do
     * recurso é o mesmo para os três.
     */
    public static double saldoRecurso(EddyConnection c, String id_recurso, int exercicio, String id_orgao, int tipo) {
        return Util.extrairDouble(valor(c, "SELECT SUM(CASE WHEN M.ESPECIE = 'D' THEN M.VALOR ELSE -M.VALOR END)\n"
                + "FROM CONTABIL_MOVIMENTO_BANCO M\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO\n"
                + "WHERE C.ID_RECURSO = ? AND M.ID_EXERCICIO = ? AND M.ID_ORGAO = ?", id_recurso, exercicio, id_orgao));
    }

    // ------------------------------------------------------------------ transferências

    public static boolean possuiTransferenciaOP(EddyConnection c, int id_ordem, String id_orgao, int exercicio) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_TRANSF_RECURSO WHERE ID_ORDEM = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?",
                id_ordem, id_orgao, exercicio)) > 0;
    }

    public static boolean existeEmpenhoTransferenciaOP(EddyConnection c, int id_ordem, String id_orgao, int exercicio, int id_regempenho) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_TRANSF_RECURSO_ITEM I\n"
                + "INNER JOIN CONTABIL_TRANSF_RECURSO T ON T.ID_TRANSFERE = I.ID_TRANSFERE AND T.ID_ORGAO = I.ID_ORGAO AND T.ID_EXERCICIO = I.ID_EXERCICIO\n"
                + "WHERE T.ID_ORDEM = ? AND T.ID_ORGAO = ? AND T.ID_EXERCICIO = ? AND I.ID_REGEMPENHO = ?",
                id_ordem, id_orgao, exercicio, id_regempenho)) > 0;
    }

    public static boolean possuiTransferenciaBaixada(EddyConnection c, int id_transfere, String id_orgao, int exercicio) {
        return Util.extrairInteiro(valor(c, "SELECT COUNT(*) FROM CONTABIL_TRANSF_RECURSO WHERE ID_TRANSFERE = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND BAIXADO = 'S'",
                id_transfere, id_orgao, exercicio)) > 0;
    }

    // ------------------------------------------------------------------ fornecedores

    public static String buscarNomeFornecedor(EddyConnection c, String id_orgao, int id_fornecedor) {
        Object nome = valor(c, "SELECT NOME FROM FORNECEDOR WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?", id_fornecedor, id_orgao);
        return nome == null ? null : nome.toString();
    }

    public static String buscarNomeFornecedor(Acesso acesso, String id_orgao, int id_fornecedor) {
        return buscarNomeFornecedor(acesso.getEddyConexao(), id_orgao, id_fornecedor);
    }

    /**
     * Procura o fornecedor pelo nome; com mais de um parecido o usuário escolhe numa lista com o
     * título dado. Devolve {código, nome} ou null.
     */
    public static String[] buscarFornecedor(EddyConnection c, String id_orgao, String nome, String titulo) {
        List<Object[]> v = consultar(c, "SELECT ID_FORNECEDOR, NOME FROM FORNECEDOR WHERE ID_ORGAO = ? AND UPPER(NOME) LIKE ? ORDER BY NOME",
                id_orgao, "%" + Util.extrairStr(nome).trim().toUpperCase() + "%");
        if (v.isEmpty()) {
            return null;
        }
        int escolhido = 0;
        if (v.size() > 1) {
            String[] opcoes = new String[v.size()];
            for (int i = 0; i < opcoes.length; i++) {
                opcoes[i] = Util.extrairStr(v.get(i)[0]) + " - " + Util.extrairStr(v.get(i)[1]);
            }
            Object opcao = JOptionPane.showInputDialog(null, "Selecione o fornecedor:", titulo, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
            if (opcao == null) {
                return null;
            }
            for (int i = 0; i < opcoes.length; i++) {
                if (opcoes[i].equals(opcao)) {
                    escolhido = i;
                }
            }
        }
        return new String[]{Util.extrairStr(v.get(escolhido)[0]), Util.extrairStr(v.get(escolhido)[1])};
    }

    public static String[] buscarFornecedor(Acesso acesso, String id_orgao, String nome, String titulo) {
        return buscarFornecedor(acesso.getEddyConexao(), id_orgao, nome, titulo);
    }

    /** O fornecedor já foi autorizado (tem a competência de cadastro preenchida). */
    public static boolean isFornecedorAutorizado(Acesso acesso, int id_fornecedor, String id_orgao) {
        return Util.extrairInteiro(valor(acesso.getEddyConexao(), "SELECT COMP_CADASTRO FROM FORNECEDOR WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?",
                id_fornecedor, id_orgao)) > 0;
    }

    /** Autoriza o fornecedor na competência dada, registrando quem o alterou. */
    public static void alterarCadastroFornecedor(Acesso acesso, int id_fornecedor, String id_orgao, int competencia, String operador) {
        try {
            executar(acesso.getEddyConexao(), "UPDATE FORNECEDOR SET COMP_CADASTRO = ?, OPERADOR = ? WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?",
                    competencia, operador, id_fornecedor, id_orgao);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ datas e textos

    /** Competência (aaaamm) da data do servidor. */
    public static String getCompetenciaHoje(Acesso acesso) {
        Date hoje = acesso.getHorarioServidor();
        return String.valueOf(Util.getAno(hoje) * 100 + Util.getMes(hoje));
    }

    public static int getUltimoDiaMes(int ano, int mes) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(ano, mes - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static long dia(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    /** Dias corridos de inicio até fim (negativo se fim vem antes). */
    public static long diferencaEntreDatas(Date inicio, Date fim) {
        return dia(fim) - dia(inicio);
    }

    public static int days(Date inicio, Date fim) {
        return (int) diferencaEntreDatas(inicio, fim);
    }

    public static Date addDias(Date data, int dias) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c.getTime();
    }

    /** Completa o texto à esquerda com o caractere até o tamanho. */
    public static String esqpad(String texto, String caractere, int tamanho) {
        StringBuilder s = new StringBuilder(Util.extrairStr(texto));
        while (s.length() < tamanho) {
            s.insert(0, caractere);
        }
        return s.toString();
    }
}
