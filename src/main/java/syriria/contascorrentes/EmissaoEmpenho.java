/*
 * Turns rows of SYRIRIA_EMISSAO_EMPENHO into EmissaoEmpenho_ current-account entries for the
 * chosen organs, exercise and month, or for every month up to it when earlier balances are
 * requested. Each row side whose debit or credit account is in a fixed set of 29 accounts becomes
 * one entry. A side that fails expense, application, modality, bid number, creditor identification
 * or commitment type checks is logged as critical and skipped. Entries are merged in a map keyed
 * by getIdCorrente(), adding their movements together. The merged entries are then appended to the
 * caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.DespesaComLicitacao_;
import syriria.contascorrentes.xml.EmissaoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.ClassificacaoDespesaExecutiva;
import syriria.validar.NumeroLicitacao;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import comum.Funcao;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds EmissaoEmpenho_ current-account entries from SYRIRIA_EMISSAO_EMPENHO rows whose debit or
 * credit account is in a fixed list of accounting accounts. Each qualifying side of a row becomes
 * one entry, and entries with the same getIdCorrente() are merged.
 */
public class EmissaoEmpenho {

    /**
     * Connection on which exportar prepares and runs its single query.
     */
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Reference month: it filters the query and decides whether a row's value counts as initial
     * balance or as movement of the month.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Handed to the log items about supplier identification and missing commitment type, so those
     * entries carry this solution object.
     */
    private Solucao solucao;
    /**
     * Same 29 account codes as in exportar, but each wrapped in single quotes; in the shown code
     * it is only passed to SolucaoFornecedor.
     */
    private Conjunto contasContabeis;
    /**
     * When true the query uses MES <= instead of MES =, so rows from earlier months come in and
     * are booked as initial balance.
     */
    private boolean calcularSaldoAnterior;
    /**
     * Passed to ClassificacaoDespesaExecutiva.isDespesaValida with each row's expense code.
     */
    private String subver;

    /**
     * Stores the run parameters, fills the quoted account set and builds the solution object;
     * acesso is used only to build that object.
     */
    public EmissaoEmpenho(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, Acesso acesso, boolean calcularSaldoAnterior, String subver) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        // Must exist before the addElemento calls below; its elements are stored with surrounding
        // single quotes.
        contasContabeis = new Conjunto();
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        this.subver = subver;
        contasContabeis.addElemento("'522920101'");
        contasContabeis.addElemento("'531100000'");
        contasContabeis.addElemento("'531200000'");
        contasContabeis.addElemento("'531700000'");
        contasContabeis.addElemento("'532100000'");
        contasContabeis.addElemento("'532200000'");
        contasContabeis.addElemento("'532700000'");
        contasContabeis.addElemento("'853210000'");
        contasContabeis.addElemento("'853220000'");
        contasContabeis.addElemento("'853230000'");
        contasContabeis.addElemento("'853240000'");
        contasContabeis.addElemento("'853310000'");
        contasContabeis.addElemento("'853320000'");
        contasContabeis.addElemento("'853330000'");
        contasContabeis.addElemento("'853340000'");
        contasContabeis.addElemento("'853370000'");
        contasContabeis.addElemento("'853380000'");
        contasContabeis.addElemento("'853410000'");
        contasContabeis.addElemento("'853420000'");
        contasContabeis.addElemento("'853440000'");
        contasContabeis.addElemento("'853450000'");
        contasContabeis.addElemento("'891210100'");
        contasContabeis.addElemento("'891210200'");
        contasContabeis.addElemento("'891210300'");
        contasContabeis.addElemento("'891220100'");
        contasContabeis.addElemento("'891220200'");
        contasContabeis.addElemento("'891220300'");
        contasContabeis.addElemento("'891220400'");
        contasContabeis.addElemento("'891220500'");
        // Built last so it receives the fully filled account set; note it takes Global.exercicio,
        // not the id_exercicio argument.
        solucao = new SolucaoFornecedor(acesso, "Emissão empenho", mes, orgaos, Global.exercicio, contasContabeis);
    }

    /**
     * Runs one query, walks the rows once and appends the merged entries to entradas, which must
     * be non-null and is added to, not cleared. A SQLException or any runtime exception from row
     * handling leaves the method with nothing appended, because the append happens only after the
     * loop.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        // Unquoted codes, used twice: to build the SQL IN list and to test each row's debit and
        // credit account with contains, so they must match the column values exactly.
        Set<String> contasset = new HashSet<String>();
        contasset.add("522920101");
        contasset.add("531100000");
        contasset.add("531200000");
        contasset.add("531700000");
        contasset.add("532100000");
        contasset.add("532200000");
        contasset.add("532700000");
        contasset.add("853210000");
        contasset.add("853220000");
        contasset.add("853230000");
        contasset.add("853240000");
        contasset.add("853310000");
        contasset.add("853320000");
        contasset.add("853330000");
        contasset.add("853340000");
        contasset.add("853370000");
        contasset.add("853380000");
        contasset.add("853410000");
        contasset.add("853420000");
        contasset.add("853440000");
        contasset.add("853450000");
        contasset.add("891210100");
        contasset.add("891210200");
        contasset.add("891210300");
        contasset.add("891220100");
        contasset.add("891220200");
        contasset.add("891220300");
        contasset.add("891220400");
        contasset.add("891220500");
        // Monta a lista SQL "('conta1', 'conta2', ...)"
        StringBuffer contas = new StringBuffer();
        // HashSet order is unspecified, so the list order varies between runs, which does not
        // change the IN result. With two codes a and b the text becomes ('a', 'b').
        for (String conta : contasset) {
            if (contas.length() == 0) {
                contas.append("(").append("'").append(conta).append("'");
            } else {
                contas.append(", ").append("'").append(conta).append("'");
            }
        }
        contas.append(")");
        // Keyed by getIdCorrente(); the first entry stored for a key keeps its own fields and
        // later entries only add their movement to it.
        Map<String, ContaCorrente> emissao_empenho = new HashMap<String, ContaCorrente>();
        // orgaos is inserted as text through its string form; the two placeholders are the
        // exercise and the month, in that order.
        String sql = "select\n"
            + "NATUREZA_DEBITO,\n"
            + "NATUREZA_CREDITO,\n"
            + "ID_REGPLANO_DEBITO,\n"
            + "ID_REGPLANO_CREDITO,\n"
            + "ID_PLANO_DEBITO,\n"
            + "ID_PLANO_CREDITO,\n"
            + "ID_TRIBUNAL,\n"
            + "ID_RECURSO,\n"
            + "ID_APLICACAO,\n"
            + "SUBFUNCAO,\n"
            + "FUNCAO,\n"
            + "UE,\n"
            + "UO,\n"
            + "ID_DESPESA,\n"
            + "ID_REGSUBFUNC,\n"
            + "ID_REGFUNCAO,\n"
            + "ID_REGDESPESA,"
            + "ID_PROGRAMA,\n"
            + "ID_PROJETO,\n"
            + "TIPO,\n"
            + "ID_FORNECEDOR,\n"
            + "ID_TIPO,\n"
            + "ID_LICITACAO,\n"
            + "ID_MODALIDADE,\n"
            + "DATA,\n"
            + "ID_REGEMPENHO,\n"
            + "ID_EXERCICIO,\n"
            + "ID_EXERCICIO_EMPENHO,\n"
            + "TIPO_EMPENHO,\n"
            + "CPF_CNPJ,\n"
            + "ID_ORGAO,\n"
            + "MES,\n"
            + "VALOR,\n"
            + "ID_EMPENHO\n"
            + "from SYRIRIA_EMISSAO_EMPENHO\n"
            + "where ID_ORGAO in " + orgaos
            + " and ID_EXERCICIO = ?"
            + " and (ID_PLANO_DEBITO in " + contas + " or ID_PLANO_CREDITO in " + contas + ")"
            + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        System.out.println(sql);
        // Prepared before the try, so close in finally runs only once preparation has succeeded.
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();
        // A single row can produce two entries when both its debit and its credit account are in
        // the set.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            // Debit side: the entry's account is the debit account and its value goes into the
            // debit positions of the movement.
            if (contasset.contains(id_debito)) {
                EmissaoEmpenho_ e = new EmissaoEmpenho_();
                String id_despesa = rs.getString("ID_DESPESA");
                // An invalid expense code drops this side with a critical log item.
                if (!ClassificacaoDespesaExecutiva.isDespesaValida(id_despesa, id_exercicio, subver)) {
                    if (id_despesa != null) {
                        // The truncation only shortens the log text to at most 8 characters.
                        id_despesa = id_despesa.substring(0, Math.min(8, id_despesa.length()));
                    }
                    log.addLogItem("Emissão empenho - Conta: " + id_debito, "A despesa " + id_despesa + " não é válida para conta corrente. "
                                   + "Os lançamentos vinculados foram ignorados.", TipoItemLog.Critico);
                    // continue resumes the outer while loop, so the credit side of this same row
                    // is not examined either; every continue in this block behaves the same way.
                    continue;
                }
                e.setClassificacaoDespesa(id_despesa);
                e.setContaContabil(id_debito);
                e.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                e.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                e.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                // Initialised empty; it always receives a value below, because a null application
                // code ends this side first.
                String id_aplica = "";
                // Checked before the substring calls below, which would otherwise fail on null.
                if (rs.getString("ID_APLICACAO") == null) {
                    log.addLogItem("Emissão empenho", "Conta: " + id_debito + ". " + "Código da aplicação em branco, empenho: " + rs.getInt("ID_EMPENHO"), TipoItemLog.Critico);
                    continue;
                }
                // A tail after the first three characters shorter than seven is parsed as an
                // integer and passed through Util.Texto.strZero with length 4; a tail of seven or
                // more is kept unchanged. The code needs at least three characters, and a numeric
                // tail when it is short, or a runtime exception ends exportar.
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }
                e.setCodigoAplicacao(id_aplica);
                e.setFonteRecursos(rs.getString("ID_RECURSO"));
                e.setFuncao(rs.getString("FUNCAO"));
                e.setSubFuncao(rs.getString("SUBFUNCAO"));
                e.setAcao(rs.getString("ID_PROJETO"));
                e.setPrograma(rs.getString("ID_PROGRAMA"));
                e.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
                e.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                // TIPO equal to A gives regime 1; any other non-null value gives 0.
                String regimeDespesa = rs.getString("TIPO").equals("A") ? "1" : "0";
                e.setRegimeDespesa(regimeDespesa);
                int id_modalidade = rs.getInt("ID_MODALIDADE");
                // Codes 1, 2, 3, 4, 7, 8 and 10 need a bid record, codes 5, 6 and 9 are stored as
                // no-bid codes, and any other code is logged and skipped.
                switch (id_modalidade) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                case 10:
                {
                    DespesaComLicitacao_ dl = new DespesaComLicitacao_();
                    dl.setCodigoComLicitacao(String.valueOf(id_modalidade));
                    // The bid number is validated by the setter; an invalid one is logged with the
                    // commitment number and year, and the side is skipped.
                    try {
                        dl.setNumeroLicitacao(rs.getString("ID_LICITACAO"));
                    } catch (NumeroLicitacao.NumeroLicitacaoInvalido ex) {
                        int ie = rs.getInt("ID_EMPENHO");
                        String id = "Empenho: " + ie + "/" + rs.getInt("ID_EXERCICIO_EMPENHO");
                        log.addLogItem("Emissão empenho - Conta: " + id_debito, "Número da licitação inválido.", id, TipoItemLog.Critico);
                        continue;
                    }
                    // Set only after the bid number was accepted, so an entry never carries a
                    // half-filled bid record.
                    e.setCodigoComLicitacao(dl);
                    break;
                }
                case 5:
                case 6:
                case 9:
                    e.setDespesaSemLicitacao(String.valueOf(id_modalidade));
                    break;
                default:
                    int ie = rs.getInt("ID_EMPENHO");
                    log.addLogItem("Emissão empenho", "Conta: " + id_debito + ". " + "Código da modalidade desconhecido: " + id_modalidade, "Empenho: " + ie, TipoItemLog.Critico);
                    continue;
                }
                // ID_TIPO selects the creditor document: 1 CNPJ, 2 CPF, 3 special identification,
                // and any other value a generic inscription that also keeps the type code.
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                int tipo = rs.getInt("ID_TIPO");
                boolean problemaId;
                try {
                    switch (tipo) {
                    case 1:
                        e.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                        break;
                    case 2:
                        e.getCredor().setCPF(new CPF_(cpf_cnpj));
                        break;
                    case 3:
                        e.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                        break;
                    default:
                        e.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                    }
                    problemaId = false;
                } catch (CPF_.CPFInvalidoException | IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException | CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }
                int id_fornecedor = rs.getInt("ID_FORNECEDOR");
                // The log names the supplier code, not the commitment, since the problem lies with
                // the supplier's document.
                if (problemaId) {
                    log.addLogItem(solucao, "Conta: " + id_debito + ". " + "Há um problema com a identificação do fornecedor. As contas correntes referentes "
                                   + "a esse ele foram ignoradas.", "Fornecedor cód.: " + id_fornecedor, TipoItemLog.Critico);
                    continue;
                }
                // A null or empty type from Funcao.getTipoEmpenhoSyriria drops the side with a
                // critical log item.
                String tipo_empenho = Funcao.getTipoEmpenhoSyriria(rs.getString("TIPO_EMPENHO"));
                if (tipo_empenho == null || tipo_empenho.equals("")) {
                    int ie = rs.getInt("ID_EMPENHO");
                    log.addLogItem(solucao, "Conta: " + id_debito + ". " + "O empenho " + ie + " está sem tipo. " + "A conta corrente foi ignorada!", "Empenho: " + ie, TipoItemLog.Critico);
                    continue;
                }
                e.setTipoEmpenho(tipo_empenho);
                // Converts the SQL date into a java.util.Date through its millisecond time.
                e.setDataEmissao(new java.util.Date(rs.getDate("DATA").getTime()));
                double vl = rs.getDouble("VALOR");
                // Movimentos de meses anteriores entram como saldo inicial
                double vl_inicial = 0;
                // Example with mes 3 and calcularSaldoAnterior true: a row from month 1 worth 100
                // gives vl_inicial 100 and vl 0, while a month 3 row worth 100 gives vl 100. With
                // the flag false only month 3 rows are read, so vl_inicial stays 0.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                // On the debit side the initial value goes in the third argument and the month
                // value in the fifth, with zeros in the credit positions; the flag is true when
                // NATUREZA_DEBITO is C. The entry is kept only when the call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(e.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    // Merge step: a new key stores this entry, an existing key adds this movement
                    // into the stored entry through acumular.
                    ContaCorrente cc = emissao_empenho.get(e.getIdCorrente());
                    if (cc == null) {
                        emissao_empenho.put(e.getIdCorrente(), e);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), e.getMovimentoContabil());
                    }
                }
            }
            // Credit side, reached only if the debit side did not skip the row; it repeats the
            // debit steps with the credit account and NATUREZA_CREDITO.
            if (contasset.contains(id_credito)) {
                EmissaoEmpenho_ e = new EmissaoEmpenho_();
                String id_despesa = rs.getString("ID_DESPESA");
                // Same validation as the debit side; the code is cut to eight characters only for
                // the log text before the side is skipped.
                if (!ClassificacaoDespesaExecutiva.isDespesaValida(id_despesa, id_exercicio, subver)) {
                    if (id_despesa != null) {
                        id_despesa = id_despesa.substring(0, Math.min(8, id_despesa.length()));
                    }
                    log.addLogItem("Emissão empenho - Conta: " + id_credito,
                                   "A despesa " + id_despesa
                                   + " não é válida para conta corrente. "
                                   + "Os lançamentos vinculados foram ignorados.",
                                   TipoItemLog.Critico);
                    continue;
                }
                e.setClassificacaoDespesa(id_despesa);
                e.setContaContabil(id_credito);
                e.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                e.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                e.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                // Same application code normalisation as the debit side, with the same need for a
                // three-character prefix and a numeric short tail.
                String id_aplica = "";
                if (rs.getString("ID_APLICACAO") == null) {
                    log.addLogItem("Emissão empenho", "Conta: " + id_credito + ". " + "Código da aplicação em branco, empenho: " + rs.getInt("ID_EMPENHO"), TipoItemLog.Critico);
                    continue;
                }
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }
                e.setCodigoAplicacao(id_aplica);
                e.setFonteRecursos(rs.getString("ID_RECURSO"));
                e.setFuncao(rs.getString("FUNCAO"));
                e.setSubFuncao(rs.getString("SUBFUNCAO"));
                e.setAcao(rs.getString("ID_PROJETO"));
                e.setPrograma(rs.getString("ID_PROGRAMA"));
                e.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
                e.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                // TIPO equal to A gives regime 1, any other value 0, as on the debit side.
                String regimeDespesa = rs.getString("TIPO").equals("A") ? "1" : "0";
                e.setRegimeDespesa(regimeDespesa);
                int id_modalidade = rs.getInt("ID_MODALIDADE");
                // Same modality grouping as the debit side: with bid, without bid, or unknown and
                // skipped.
                switch (id_modalidade) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                case 10:
                    {
                        DespesaComLicitacao_ dl = new DespesaComLicitacao_();
                        dl.setCodigoComLicitacao(String.valueOf(id_modalidade));
                        try {
                            dl.setNumeroLicitacao(rs.getString("ID_LICITACAO"));
                        } catch (NumeroLicitacao.NumeroLicitacaoInvalido ex) {
                            int ie = rs.getInt("ID_EMPENHO");
                            String id = "Empenho: " + ie + "/" + rs.getInt("ID_EXERCICIO_EMPENHO");
                            log.addLogItem("Emissão empenho - Conta: " + id_credito, "Número da licitação inválido.", id, TipoItemLog.Critico);
                            continue;
                        }
                        e.setCodigoComLicitacao(dl);
                        break;
                    }
                case 5:
                case 6:
                case 9:
                    e.setDespesaSemLicitacao(String.valueOf(id_modalidade));
                    break;
                default:
                    int ie = rs.getInt("ID_EMPENHO");
                    log.addLogItem("Emissão empenho", "Conta: " + id_credito + ". " + "Código da modalidade desconhecido: " + id_modalidade, "Empenho: " + ie, TipoItemLog.Critico);
                    continue;
                }
                // Same creditor document choice by ID_TIPO as the debit side.
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                int tipo = rs.getInt("ID_TIPO");
                boolean problemaId;
                try {
                    switch (tipo) {
                    case 1:
                        e.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                        break;
                    case 2:
                        e.getCredor().setCPF(new CPF_(cpf_cnpj));
                        break;
                    case 3:
                        e.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                        break;
                    default:
                        e.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                    }
                    problemaId = false;
                } catch (CPF_.CPFInvalidoException | IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException | CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }
                int id_fornecedor = rs.getInt("ID_FORNECEDOR");
                if (problemaId) {
                    log.addLogItem(solucao, "Conta: " + id_credito + ". " + "Há um problema com a identificação do fornecedor. As contas correntes referentes "
                                   + "a esse ele foram ignoradas.", "Fornecedor cód.: " + id_fornecedor, TipoItemLog.Critico);
                    continue;
                }
                // Same commitment type rule: null or empty drops this side with a critical log
                // item.
                String tipo_empenho = Funcao.getTipoEmpenhoSyriria(rs.getString("TIPO_EMPENHO"));
                if (tipo_empenho == null || tipo_empenho.equals("")) {
                    int ie = rs.getInt("ID_EMPENHO");
                    log.addLogItem(solucao, "Conta: " + id_credito + ". " + "O empenho " + ie + " está sem tipo. " + "A conta corrente foi ignorada!", "Empenho: " + ie, TipoItemLog.Critico);
                    continue;
                }
                e.setTipoEmpenho(tipo_empenho);
                e.setDataEmissao(new java.util.Date(rs.getDate("DATA").getTime()));
                double vl = rs.getDouble("VALOR");
                double vl_inicial = 0;
                // Same month split: earlier months become initial balance and the reference month
                // becomes movement.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                // On the credit side the initial value goes in the second argument and the month
                // value in the fourth, with zeros in the debit positions, the mirror of the debit
                // call.
                if (MovimentoContabil_.fixarMovimentoContabil(e.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    // Debit and credit entries share one map, so two sides with the same
                    // getIdCorrente() are merged as well.
                    ContaCorrente cc = emissao_empenho.get(e.getIdCorrente());
                    if (cc == null) {
                        emissao_empenho.put(e.getIdCorrente(), e);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), e.getMovimentoContabil());
                    }
                }
            }
        }
        // Map values come out in no fixed order; only the merged entries reach the caller.
        entradas.addAll(emissao_empenho.values());
        } finally {
            // Runs whether the loop finishes or a SQLException or runtime exception leaves it.
            ps.close();
        }
    }
}
