package comum;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Escrituração dos lançamentos: o diário (CONTABIL_DIARIO, uma linha por par débito/crédito), o
 * razão (CONTABIL_RAZAO, débitos e créditos de cada conta por mês), o movimento bancário
 * (CONTABIL_MOVIMENTO_BANCO) e os totais do caixa do dia (CONTABIL_CAIXA).
 *
 * Nos lançamentos, tipo_evento é o tipo do lançamento (REO, ROA, PGO, POA, TRB ...), gravado em
 * TIPO no diário e no movimento bancário; evento é o tipo do evento contábil
 * (CONTABIL_EVENTO.TIPO_EVENTO) cujas partidas (CONTABIL_EVENTO_ITEM) são lançadas, escolhido pela
 * conta id_regplano do lançamento. Anulações lançam as partidas do evento invertidas.
 */
public class Contabilizacao {

    /** Dados de um lançamento a escriturar. */
    public static class LanctoEscriturar {

        public String id_orgao;
        public int id_exercicio;
        public String tipo_evento;
        public String evento;
        public int id_ficha;
        public String data;
        public int id_conta;
        public double valor;
        public int id_regempenho;
        public int id_lancto;
        public String id_aplicacao;
        public int id_fornecedor;
        public int id_exercicio_ficha;
        public int id_regplano;
        public String id_despesa;
        public int id_conta_destino;
        public String id_receita;
        public String id_recurso;
        public int mes;
        public String historico;
        public String id_contrato;
        public String id_convenio;
        public String id_orgao_conta;
        public Date dt_previsao;
        public String id_destino;
        public String documento;
        public int id_conta_origem;
        public double vl_retencao;
        public String id_origem;
        public int id_plano_destino;
        public int id_plano_origem;
        public String historico_banco;
        public String nguia;
        public String reforco;
        public int aplicacao_liquidacao;
        public String tag;
        public String dt_liquidacao;
        public String id_rubrica;
    }

    /** O lançamento não pôde ser contabilizado (evento ou conta não cadastrados). */
    public static class ContabilizacaoException extends RuntimeException {

        public ContabilizacaoException(String mensagem) {
            super(mensagem);
        }

        public ContabilizacaoException(String mensagem, Throwable causa) {
            super(mensagem, causa);
        }
    }

    /** O movimento bancário do lançamento não existe mais. */
    public static class MovimentoBancarioNaoEncontradoException extends RuntimeException {

        public MovimentoBancarioNaoEncontradoException(String mensagem) {
            super(mensagem);
        }
    }

    // ------------------------------------------------------------------ diário e razão

    private static Object nulo(int v) {
        return v > 0 ? Integer.valueOf(v) : null;
    }

    private static Object nulo(String v) {
        return v == null || v.trim().length() == 0 ? null : v;
    }

    /**
     * Grava uma partida no diário: credora e devedora são ID_REGPLANO, data é dd/MM/yyyy, mes o mês
     * contábil (13 e 14 no encerramento), id_lancto -1 quando não há lançamento de origem. Os
     * dados de conta corrente vêm de lancto, que pode ser null.
     */
    public static void processarDiario(EddyConnection c, String id_orgao, int id_exercicio, int id_lancto, String evento, int credora,
            int devedora, double valor, String data, LanctoEscriturar lancto, int mes, String sgbd) throws SQLException {
        LanctoEscriturar l = lancto == null ? new LanctoEscriturar() : lancto;
        int id_diario = Acesso.generatorFirebird(c, "GEN_CONTABIL_DIARIO");
        Funcao.executar(c, "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, ID_LANCTO, TIPO, ID_CREDORA, ID_DEVEDORA, VALOR,\n"
                + "DATA, MES, HISTORICO, ID_REGEMPENHO, ID_FICHA, ID_EXERCICIO_FICHA, ID_DESPESA, ID_RECEITA, ID_APLICACAO, ID_RECURSO,\n"
                + "ID_FORNECEDOR, ID_CONTRATO, ID_CONVENIO, ID_CONTA, ID_ORGAO_CONTA, ID_CONTA_DEST, ID_ORGAO_CONTA_DEST, DT_PREVISAO)\n"
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id_diario, id_exercicio, id_orgao, id_lancto == -1 ? null : Integer.valueOf(id_lancto), evento, credora, devedora, valor,
                Util.parseBrStrToSqlDate(data), mes, nulo(l.historico), nulo(l.id_regempenho), nulo(l.id_ficha),
                nulo(l.id_exercicio_ficha > 0 || l.id_ficha <= 0 ? l.id_exercicio_ficha : id_exercicio), nulo(l.id_despesa),
                nulo(l.id_receita), nulo(l.id_aplicacao), nulo(l.id_recurso), nulo(l.id_fornecedor), nulo(l.id_contrato),
                nulo(l.id_convenio), nulo(l.id_conta), nulo(l.id_orgao_conta), nulo(l.id_conta_destino), nulo(l.id_destino), l.dt_previsao);
    }

    /** Soma o valor ao débito (credito false) ou crédito (credito true) da conta no mês. */
    public static void processarRazao(EddyConnection c, String id_orgao, int mes, int id_exercicio, int id_regplano, boolean credito,
            double valor) throws SQLException {
        String coluna = credito ? "VL_CREDITO" : "VL_DEBITO";
        int n = Funcao.executar(c, "UPDATE CONTABIL_RAZAO SET " + coluna + " = COALESCE(" + coluna + ", 0) + ?\n"
                + "WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = ? AND ID_REGPLANO = ?", valor, id_orgao, id_exercicio, mes, id_regplano);
        if (n == 0) {
            Funcao.executar(c, "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO) VALUES (?, ?, ?, ?, ?, ?)",
                    id_orgao, id_exercicio, mes, id_regplano, credito ? 0.0 : valor, credito ? valor : 0.0);
        }
    }

    /** Partida completa: diário e os dois lados do razão. */
    private static void partida(EddyConnection c, LanctoEscriturar l, String tipo, int credora, int devedora, double valor, int mes,
            String sgbd) throws SQLException {
        processarDiario(c, l.id_orgao, l.id_exercicio, l.id_lancto, tipo, credora, devedora, valor, l.data, l, mes, sgbd);
        processarRazao(c, l.id_orgao, mes, l.id_exercicio, credora, true, valor);
        processarRazao(c, l.id_orgao, mes, l.id_exercicio, devedora, false, valor);
    }

    private static int mes(LanctoEscriturar l) {
        return Util.getMes(Util.parseBrStrToDate(l.data));
    }

    /**
     * Lança as partidas do evento (tipo, conta id_regplano) no valor dado; valor negativo lança as
     * partidas invertidas. Sem evento ou com conta não cadastrada lança ContabilizacaoException.
     */
    private static void escriturarEvento(EddyConnection c, LanctoEscriturar l, String evento, int id_regplano, double valor, int mes,
            String sgbd) throws SQLException {
        if (valor == 0) {
            return;
        }
        List<Object[]> itens = Funcao.consultar(c, "SELECT I.ID_DEBITO, I.ID_CREDITO FROM CONTABIL_EVENTO E\n"
                + "INNER JOIN CONTABIL_EVENTO_ITEM I ON I.ID_EVENTO = E.ID_EVENTO AND I.TIPO_EVENTO = E.TIPO_EVENTO\n"
                + "WHERE E.TIPO_EVENTO = ? AND E.ID_REGPLANO = ? AND E.ID_EXERCICIO = ? AND COALESCE(E.ATIVO, 'S') <> 'N'\n"
                + "ORDER BY E.ID_EVENTO, I.ID_ITEM", evento, id_regplano, l.id_exercicio);
        if (itens.isEmpty()) {
            Object plano = Funcao.valor(c, "SELECT ID_PLANO FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = ?", id_regplano);
            throw new ContabilizacaoException("Evento contábil " + evento + " não cadastrado para a conta "
                    + (plano == null ? String.valueOf(id_regplano) : plano.toString()) + " no exercício " + l.id_exercicio + ".");
        }
        String tipo = l.tipo_evento == null ? evento : l.tipo_evento;
        for (Object[] item : itens) {
            int debito = Util.extrairInteiro(item[0]);
            int credito = Util.extrairInteiro(item[1]);
            if (debito <= 0 || credito <= 0) {
                throw new ContabilizacaoException("Evento contábil " + evento + " com conta de débito ou crédito não cadastrada no exercício.");
            }
            if (valor > 0) {
                partida(c, l, tipo, credito, debito, valor, mes, sgbd);
            } else {
                partida(c, l, tipo, debito, credito, -valor, mes, sgbd);
            }
        }
    }

    /**
     * Desfaz no razão e apaga do diário as partidas do lançamento (tipo e ID_LANCTO); com data,
     * só as partidas dessa data.
     */
    private static void removerDiario(EddyConnection c, LanctoEscriturar l, String tipo) throws SQLException {
        String where = "WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND TIPO = ? AND ID_LANCTO = ?";
        java.sql.Date data = l.data == null ? null : Util.parseBrStrToSqlDate(l.data);
        Object[] parametros = data == null ? new Object[]{l.id_orgao, l.id_exercicio, tipo, l.id_lancto}
                : new Object[]{l.id_orgao, l.id_exercicio, tipo, l.id_lancto, data};
        if (data != null) {
            where += " AND DATA = ?";
        }
        for (Object[] d : Funcao.consultar(c, "SELECT ID_CREDORA, ID_DEVEDORA, VALOR, MES FROM CONTABIL_DIARIO " + where, parametros)) {
            double valor = Util.extrairDouble(d[2]);
            int mes = Util.extrairInteiro(d[3]);
            processarRazao(c, l.id_orgao, mes, l.id_exercicio, Util.extrairInteiro(d[0]), true, -valor);
            processarRazao(c, l.id_orgao, mes, l.id_exercicio, Util.extrairInteiro(d[1]), false, -valor);
        }
        Funcao.executar(c, "DELETE FROM CONTABIL_DIARIO " + where, parametros);
    }

    private static String tipo(LanctoEscriturar l) {
        return l.tipo_evento == null ? l.evento : l.tipo_evento;
    }

    /** Anulação: valor negativo ou tipo terminado em A (ROA, REA, POA, PEA ...). */
    private static boolean estorno(LanctoEscriturar l) {
        String tipo = tipo(l);
        return l.valor < 0 || tipo != null && tipo.length() == 3 && tipo.charAt(2) == 'A';
    }

    /** Desfaz a escrituração do lançamento (empenho, liquidação ...) no diário e no razão. */
    public static void removerEscrituracao(Acesso acesso, LanctoEscriturar lancto, String tipo) {
        String t = lancto.tipo_evento != null ? lancto.tipo_evento : lancto.evento != null ? lancto.evento : tipo;
        try {
            removerDiario(acesso.getEddyConexao(), lancto, t);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    // ------------------------------------------------------------------ movimento bancário

    private static void inserirMovimento(EddyConnection c, LanctoEscriturar l, String id_orgao, int id_conta, String especie, double valor,
            String historico) throws SQLException {
        Date data = Util.parseBrStrToSqlDate(l.data);
        int competencia = Util.getAno(data) * 100 + Util.getMes(data);
        Funcao.executar(c, "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR,\n"
                + "DOCUMENTO, HISTORICO, COMPETENCIA, COMP_CADASTRO, TRANSF_ANTERIOR) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N')",
                Acesso.generatorFirebird(c, "GEN_MOVIMENTO_BANCO"), l.id_exercicio, id_orgao, data, tipo(l), l.id_lancto, id_conta, especie,
                valor, l.documento != null || l.nguia == null ? l.documento : "G. " + l.nguia, historico, competencia, competencia);
    }

    /** Apaga o movimento bancário do lançamento; devolve quantos havia. */
    private static int removerMovimento(EddyConnection c, LanctoEscriturar l) throws SQLException {
        return Funcao.executar(c, "DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = ? AND ID_LANCTO = ? AND ID_EXERCICIO = ?",
                tipo(l), l.id_lancto, l.id_exercicio);
    }

    /** Falha de banco durante a escrituração. */
    private static RuntimeException falha(SQLException e) {
        return new RuntimeException(e.getMessage(), e);
    }

    // ------------------------------------------------------------------ receitas

    /** Código da receita (CONTABIL_RECEITA.ID_RECEITA) da ficha de receita do lançamento. */
    private static void completarReceita(EddyConnection c, LanctoEscriturar l) {
        String tipo = tipo(l);
        if (l.id_receita == null && l.id_ficha > 0 && ("REO".equals(tipo) || "ROA".equals(tipo))) {
            l.id_receita = (String) Funcao.valor(c, "SELECT R.ID_RECEITA FROM CONTABIL_FICHA_RECEITA FR\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n"
                    + "WHERE FR.ID_FICHA = ? AND FR.ID_EXERCICIO = ? AND FR.ID_ORGAO = ?", l.id_ficha, l.id_exercicio, l.id_orgao);
        }
    }

    /**
     * Receita (REO, REE) ou sua anulação (ROA, REA): depósito (D) ou retirada (R) na conta
     * bancária e as partidas do evento da conta de receita; a anulação inverte as partidas.
     */
    public static void escriturarReceita_inserir(EddyConnection c, LanctoEscriturar lancto, String sgbd) throws ContabilizacaoException {
        boolean estorno = estorno(lancto);
        double valor = Math.abs(lancto.valor);
        try {
            inserirMovimento(c, lancto, lancto.id_orgao, lancto.id_conta, estorno ? "R" : "D", valor, lancto.historico);
            completarReceita(c, lancto);
            escriturarEvento(c, lancto, lancto.evento, lancto.id_regplano, estorno ? -valor : valor, mes(lancto), sgbd);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    public static void escriturarReceita_inserir(Acesso acesso, LanctoEscriturar lancto) throws ContabilizacaoException {
        escriturarReceita_inserir(acesso.getEddyConexao(), lancto, acesso.getSgbd());
    }

    /** Apaga o movimento bancário e as partidas da receita; sem movimento lança MovimentoBancarioNaoEncontradoException. */
    public static void escriturarReceita_remover(EddyConnection c, LanctoEscriturar lancto, String sgbd)
            throws MovimentoBancarioNaoEncontradoException, ContabilizacaoException {
        int n;
        try {
            LanctoEscriturar todas = copiaSemData(lancto);
            removerDiario(c, todas, tipo(lancto));
            n = removerMovimento(c, lancto);
        } catch (SQLException e) {
            throw falha(e);
        }
        if (n == 0) {
            throw new MovimentoBancarioNaoEncontradoException("Movimento bancário do lançamento " + lancto.id_lancto + " não encontrado.");
        }
    }

    /** Como a outra forma, mas a falta do movimento bancário não interrompe a remoção. */
    public static void escriturarReceita_remover(Acesso acesso, LanctoEscriturar lancto) {
        try {
            escriturarReceita_remover(acesso.getEddyConexao(), lancto, acesso.getSgbd());
        } catch (MovimentoBancarioNaoEncontradoException e) {
            System.out.println("INFO: " + e.getMessage());
        }
    }

    /**
     * Refaz a escrituração da receita alterada: as partidas anteriores são desfeitas e o movimento
     * bancário recebe data, conta e valor novos antes do novo lançamento. Sem o movimento lança
     * MovimentoBancarioNaoEncontradoException, com as partidas anteriores já desfeitas.
     */
    public static void escriturarReceita_alterar(EddyConnection c, LanctoEscriturar lancto, double vl_anterior, String sgbd)
            throws MovimentoBancarioNaoEncontradoException, ContabilizacaoException {
        boolean estorno = estorno(lancto);
        double valor = Math.abs(lancto.valor);
        try {
            removerDiario(c, copiaSemData(lancto), tipo(lancto));
            Date data = Util.parseBrStrToSqlDate(lancto.data);
            int n = Funcao.executar(c, "UPDATE CONTABIL_MOVIMENTO_BANCO SET DATA = ?, ID_CONTA = ?, ESPECIE = ?, VALOR = ?, HISTORICO = ?, COMPETENCIA = ?\n"
                    + "WHERE TIPO = ? AND ID_LANCTO = ? AND ID_EXERCICIO = ?", data, lancto.id_conta,
                    estorno ? "R" : "D", valor, lancto.historico, Util.getAno(data) * 100 + Util.getMes(data), tipo(lancto), lancto.id_lancto, lancto.id_exercicio);
            if (n == 0) {
                throw new MovimentoBancarioNaoEncontradoException("Movimento bancário do lançamento " + lancto.id_lancto + " não encontrado.");
            }
            completarReceita(c, lancto);
            escriturarEvento(c, lancto, lancto.evento, lancto.id_regplano, estorno ? -valor : valor, mes(lancto), sgbd);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    private static LanctoEscriturar copiaSemData(LanctoEscriturar l) {
        LanctoEscriturar c = new LanctoEscriturar();
        c.id_orgao = l.id_orgao;
        c.id_exercicio = l.id_exercicio;
        c.id_lancto = l.id_lancto;
        return c;
    }

    // ------------------------------------------------------------------ pagamentos

    /** Código da despesa (subelemento) e credor do empenho pago. */
    private static void completarDespesa(EddyConnection c, LanctoEscriturar l) {
        if (l.id_regempenho > 0 && l.id_despesa == null) {
            List<Object[]> v = Funcao.consultar(c, "SELECT D.ID_DESPESA, E.ID_FORNECEDOR FROM CONTABIL_EMPENHO E\n"
                    + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE E.ID_REGEMPENHO = ?", l.id_regempenho);
            if (!v.isEmpty()) {
                l.id_despesa = (String) v.get(0)[0];
                if (l.id_fornecedor <= 0) {
                    l.id_fornecedor = Util.extrairInteiro(v.get(0)[1]);
                }
            }
        }
    }

    /**
     * Pagamento (PGO, PGR, PGE) ou sua anulação (POA, PEA): retirada (R) do valor líquido na conta
     * bancária, ou depósito (D) na anulação, e as partidas do evento da conta da despesa (ou da
     * ficha extra) pelo valor bruto.
     */
    public static void escriturarPagto_inserir(Acesso acesso, LanctoEscriturar lancto, String sgbd) throws ContabilizacaoException {
        EddyConnection c = acesso.getEddyConexao();
        boolean estorno = estorno(lancto);
        double valor = Math.abs(lancto.valor);
        double liquido = valor - Math.abs(lancto.vl_retencao);
        try {
            inserirMovimento(c, lancto, lancto.id_orgao, lancto.id_conta, estorno ? "D" : "R", liquido,
                    lancto.historico_banco == null ? lancto.historico : lancto.historico_banco);
            completarDespesa(c, lancto);
            escriturarEvento(c, lancto, lancto.evento, lancto.id_regplano, estorno ? -valor : valor, mes(lancto), sgbd);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    /** Apaga o movimento bancário e as partidas do pagamento; sem movimento lança MovimentoBancarioNaoEncontradoException. */
    public static void escriturarPagto_remover(EddyConnection c, LanctoEscriturar lancto, String sgbd)
            throws MovimentoBancarioNaoEncontradoException, ContabilizacaoException {
        int n;
        try {
            removerDiario(c, copiaSemData(lancto), tipo(lancto));
            n = removerMovimento(c, lancto);
        } catch (SQLException e) {
            throw falha(e);
        }
        if (n == 0) {
            throw new MovimentoBancarioNaoEncontradoException("Movimento bancário do pagamento " + lancto.id_lancto + " não encontrado.");
        }
    }

    public static void escriturarPagto_remover(Acesso acesso, LanctoEscriturar lancto)
            throws MovimentoBancarioNaoEncontradoException, ContabilizacaoException {
        escriturarPagto_remover(acesso.getEddyConexao(), lancto, acesso.getSgbd());
    }

    // ------------------------------------------------------------------ empenhos e liquidações

    /**
     * Empenho (EMO) ou liquidação (LEO), e suas anulações (EOA ...): as partidas do evento da conta
     * da despesa do empenho id_regempenho (o subelemento), sem movimento bancário; a anulação as
     * inverte. id_lancto é o ID_REGEMPENHO do empenho ou o ID_LIQUIDACAO da liquidação.
     */
    public static void escriturarDespesa_inserir(EddyConnection c, LanctoEscriturar lancto, String sgbd) throws ContabilizacaoException {
        try {
            completarDespesa(c, lancto);
            if (lancto.id_regplano <= 0) {
                lancto.id_regplano = Util.extrairInteiro(Funcao.valor(c, "SELECT D.ID_REGPLANO FROM CONTABIL_EMPENHO E\n"
                        + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE E.ID_REGEMPENHO = ?", lancto.id_regempenho));
            }
            double valor = Math.abs(lancto.valor);
            escriturarEvento(c, lancto, lancto.evento, lancto.id_regplano, estorno(lancto) ? -valor : valor, mes(lancto), sgbd);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    // ------------------------------------------------------------------ transferências

    /**
     * Transferência bancária (TRB): retirada na conta de origem (órgão id_origem), depósito na de
     * destino (órgão id_destino) e a partida que debita a conta contábil da conta de destino e
     * credita a da conta de origem.
     */
    public static void escriturarTransferencia_inserir(Acesso acesso, LanctoEscriturar lancto, String sgbd) throws ContabilizacaoException {
        EddyConnection c = acesso.getEddyConexao();
        try {
            String historico = lancto.historico == null || lancto.historico.trim().length() == 0
                    ? "TRANSFERENCIA DOCUMENTO: " + Util.extrairStr(lancto.documento) : lancto.historico;
            inserirMovimento(c, lancto, lancto.id_origem == null ? lancto.id_orgao : lancto.id_origem, lancto.id_conta_origem, "R", lancto.valor, historico);
            inserirMovimento(c, lancto, lancto.id_destino == null ? lancto.id_orgao : lancto.id_destino, lancto.id_conta_destino, "D", lancto.valor, historico);
            escriturarTransferencia(c, lancto, sgbd);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    private static void escriturarTransferencia(EddyConnection c, LanctoEscriturar l, String sgbd) throws SQLException {
        if (l.valor == 0) {
            return;
        }
        if (l.id_plano_origem <= 0 || l.id_plano_destino <= 0) {
            throw new ContabilizacaoException("Conta bancária sem conta contábil no exercício " + l.id_exercicio + ".");
        }
        l.id_conta = l.id_conta_origem;
        l.id_orgao_conta = l.id_origem;
        if (l.valor > 0) {
            partida(c, l, tipo(l), l.id_plano_origem, l.id_plano_destino, l.valor, mes(l), sgbd);
        } else {
            partida(c, l, tipo(l), l.id_plano_destino, l.id_plano_origem, -l.valor, mes(l), sgbd);
        }
    }

    /** Apaga os movimentos bancários e a partida da transferência. */
    public static void escriturarTransferencia_remover(Acesso acesso, LanctoEscriturar lancto) {
        EddyConnection c = acesso.getEddyConexao();
        try {
            removerDiario(c, copiaSemData(lancto), tipo(lancto));
            removerMovimento(c, lancto);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    /** Refaz os movimentos e a partida da transferência alterada com os dados novos. */
    public static void escriturarTransferencia_alterar(Acesso acesso, LanctoEscriturar lancto, double vl_anterior, String sgbd)
            throws ContabilizacaoException {
        escriturarTransferencia_remover(acesso, lancto);
        escriturarTransferencia_inserir(acesso, lancto, sgbd);
    }

    // ------------------------------------------------------------------ encerramento

    /**
     * Partida de encerramento de restos (mês 13 ou 14): credita contaCreditar e debita
     * contaDebitar (códigos do plano) pelo valor do lançamento.
     */
    public static void processarFechamentoPagtoResto(EddyConnection c, LanctoEscriturar lancto, int exercicio, String id_orgao,
            String contaCreditar, String contaDebitar, int mes, String sgbd) throws SQLException {
        int credora = Funcao.getIdPlanoConta(c, contaCreditar, exercicio);
        int devedora = Funcao.getIdPlanoConta(c, contaDebitar, exercicio);
        if (credora == -1 || devedora == -1) {
            throw new ContabilizacaoException("Plano de contas nao encontrado: " + (credora == -1 ? contaCreditar : contaDebitar));
        }
        lancto.id_orgao = id_orgao;
        lancto.id_exercicio = exercicio;
        partida(c, lancto, lancto.evento, credora, devedora, lancto.valor, mes, sgbd);
    }

    /**
     * Quitação do convênio no encerramento (mês 13): partidas do evento de quitação de convênio
     * concedido (QCO, tipo 'C') ou recebido (QCE, demais tipos), lançadas com o tipo do lançamento.
     */
    public static void processarEncerramentoConvenio(EddyConnection c, LanctoEscriturar lancto, char tipo, int exercicio, String id_orgao,
            String sgbd) throws SQLException {
        lancto.id_orgao = id_orgao;
        lancto.id_exercicio = exercicio;
        String evento = tipo == 'C' ? "QCO" : "QCE";
        List<Object[]> eventos = Funcao.consultar(c, "SELECT FIRST 1 ID_REGPLANO FROM CONTABIL_EVENTO WHERE TIPO_EVENTO = ? AND ID_EXERCICIO = ?\n"
                + "AND COALESCE(ATIVO, 'S') <> 'N' ORDER BY ID_EVENTO", evento, exercicio);
        if (eventos.isEmpty()) {
            throw new ContabilizacaoException("Evento contábil " + evento + " não cadastrado no exercício " + exercicio + ".");
        }
        escriturarEvento(c, lancto, evento, Util.extrairInteiro(eventos.get(0)[0]), lancto.valor, 13, sgbd);
    }

    // ------------------------------------------------------------------ caixa

    /** Totais do dia que cada tipo de lançamento atualiza no caixa. */
    private static final String SQL_RECEITA = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND TIPO IN ";
    private static final String SQL_PAGTO = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
            + "WHERE P.DATA = ? AND P.ID_ORGAO = ? AND P.ID_EXERCICIO = ? AND ";

    /**
     * Recalcula no caixa do dia (data dd/MM/yyyy) o total do tipo de lançamento, os depósitos e
     * retiradas bancários e as interferências do dia, e os saldos desse dia e dos seguintes: o
     * saldo do caixa é o saldo anterior mais as entradas menos as saídas, o do banco é o saldo das
     * contas bancárias (exceto as de caixa). Sem caixa aberto na data nada é feito.
     */
    public static void atualizarCaixa(Acesso acesso, String data, String tipo, String id_orgao, int exercicio) {
        try {
            atualizarCaixa(acesso.getEddyConexao(), data, tipo, id_orgao, exercicio);
        } catch (SQLException e) {
            throw falha(e);
        }
    }

    private static void atualizarCaixa(EddyConnection c, String data, String tipo, String id_orgao, int exercicio) throws SQLException {
        java.sql.Date dia = Util.parseBrStrToSqlDate(data);
        Object[] chave = {dia, id_orgao, exercicio};
        if (Util.extrairInteiro(Funcao.valor(c, "SELECT COUNT(*) FROM CONTABIL_CAIXA WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?", chave)) == 0) {
            return;
        }
        String coluna = null;
        double total = 0;
        if ("REO".equals(tipo)) {
            coluna = "VL_RECEITA";
            total = Util.extrairDouble(Funcao.valor(c, SQL_RECEITA + "('REO')", chave));
        } else if ("REE".equals(tipo)) {
            coluna = "VL_RECEITA_EXTRA";
            total = Util.extrairDouble(Funcao.valor(c, SQL_RECEITA + "('REE')", chave));
        } else if ("ROA".equals(tipo) || "REA".equals(tipo)) {
            coluna = "VL_ANULA_RECEITA";
            total = -Util.extrairDouble(Funcao.valor(c, SQL_RECEITA + "('ROA', 'REA')", chave));
        } else if ("PGO".equals(tipo) || "PGR".equals(tipo)) {
            coluna = "VL_PAGTO";
            total = Util.extrairDouble(Funcao.valor(c, SQL_PAGTO + "P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO', 'EMR', 'SER')", chave));
        } else if ("PGE".equals(tipo)) {
            coluna = "VL_PAGTO_EXTRA";
            total = Util.extrairDouble(Funcao.valor(c, SQL_PAGTO + "P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EME', 'SEE')", chave));
        } else if ("POA".equals(tipo) || "PEA".equals(tipo)) {
            coluna = "VL_ANULA_PAGTO";
            total = -Util.extrairDouble(Funcao.valor(c, SQL_PAGTO + "P.ANULACAO = 'S'", chave));
        }
        String banco = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO\n"
                + "WHERE M.DATA = ? AND M.ID_ORGAO = ? AND M.ID_EXERCICIO = ? AND M.TRANSF_ANTERIOR = 'N' AND C.TIPO_CONTA <> 'C' AND M.ESPECIE = ?";
        String interferencia = "SELECT SUM(VALOR) FROM CONTABIL_TRANSF_BANCARIA WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?\n"
                + "AND ID_ORIGEM <> ID_DESTINO AND ";
        Funcao.executar(c, "UPDATE CONTABIL_CAIXA SET " + (coluna == null ? "" : coluna + " = ?, ")
                + "VL_DEPOSITO = ?, VL_RETIRADA = ?, VL_INTER_ATIVA = ?, VL_INTER_PASSIVA = ?\n"
                + "WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?",
                concatenar(coluna == null ? new Object[0] : new Object[]{total}, new Object[]{
                    Util.extrairDouble(Funcao.valor(c, banco, dia, id_orgao, exercicio, "D")),
                    Util.extrairDouble(Funcao.valor(c, banco, dia, id_orgao, exercicio, "R")),
                    Util.extrairDouble(Funcao.valor(c, interferencia + "ID_DESTINO = ?", dia, id_orgao, exercicio, id_orgao)),
                    Util.extrairDouble(Funcao.valor(c, interferencia + "ID_ORIGEM = ?", dia, id_orgao, exercicio, id_orgao)),
                    dia, id_orgao, exercicio}));
        atualizarSaldos(c, dia, id_orgao, exercicio);
    }

    private static Object[] concatenar(Object[] a, Object[] b) {
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Saldos do caixa e do banco do dia e dos dias seguintes do exercício. */
    private static void atualizarSaldos(EddyConnection c, java.sql.Date dia, String id_orgao, int exercicio) throws SQLException {
        Object anterior = Funcao.valor(c, "SELECT FIRST 1 SALDO_ATUAL FROM CONTABIL_CAIXA WHERE DATA < ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?\n"
                + "ORDER BY DATA DESC", dia, id_orgao, exercicio);
        String banco = "SELECT SUM(CASE WHEN M.ESPECIE = 'D' THEN M.VALOR ELSE -M.VALOR END) FROM CONTABIL_MOVIMENTO_BANCO M\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO\n"
                + "WHERE M.ID_ORGAO = ? AND M.ID_EXERCICIO = ? AND C.TIPO_CONTA <> 'C' AND M.DATA ";
        for (Object[] cx : Funcao.consultar(c, "SELECT DATA, SALDO_ANTERIOR, VL_RECEITA, VL_RECEITA_EXTRA, VL_INTER_ATIVA, VL_RETIRADA, VL_ANULA_PAGTO,\n"
                + "VL_PAGTO, VL_PAGTO_EXTRA, VL_INTER_PASSIVA, VL_DEPOSITO, VL_ANULA_RECEITA FROM CONTABIL_CAIXA\n"
                + "WHERE DATA >= ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? ORDER BY DATA", dia, id_orgao, exercicio)) {
            double saldo_anterior = anterior == null ? Util.extrairDouble(cx[1]) : Util.extrairDouble(anterior);
            double saldo = saldo_anterior;
            for (int i = 2; i < cx.length; i++) {
                saldo += (i <= 6 ? 1 : -1) * Util.extrairDouble(cx[i]);
            }
            Funcao.executar(c, "UPDATE CONTABIL_CAIXA SET SALDO_ANTERIOR = ?, SALDO_ATUAL = ?, SALDO_BANCO_ANTERIOR = ?, SALDO_BANCO = ?\n"
                    + "WHERE DATA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?", saldo_anterior, saldo,
                    Util.extrairDouble(Funcao.valor(c, banco + "< ?", id_orgao, exercicio, cx[0])),
                    Util.extrairDouble(Funcao.valor(c, banco + "<= ?", id_orgao, exercicio, cx[0])), cx[0], id_orgao, exercicio);
            anterior = saldo;
        }
    }
}
