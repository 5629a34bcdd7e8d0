package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.ConcessaoConvenios_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.Acesso;
import componente.EddyConnection;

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

public class ConcessaoConvenios {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Codes are stored with single quotes because the set's string form is concatenated into SQL
     * IN clauses; exportar strips the quotes again to compare with plain column values.
     */
    private Conjunto contasContabeis;
    private Acesso acesso;
    /**
     * Read only by exportar: when true the view query takes every month up to mes, so earlier
     * months arrive and become opening values. The validation query ignores it and widens to MES
     * <= ? only when mes is 1.
     */
    private boolean calcularSaldoAnterior;
    /**
     * Shared FROM/WHERE fragment for the validation query, built in the constructor because it
     * embeds orgaos, the account list and the month operator; its two placeholders are bound as
     * exercise, then month.
     */
    private String sql_corpo;

    public ConcessaoConvenios(EddyConnection transacao, int id_exercicio,
            Conjunto orgaos, int mes, LogInterface log, boolean validar,
            Acesso acesso, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.acesso = acesso;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        contasContabeis = new Conjunto();
        contasContabeis.addElemento("'894610100'");
        contasContabeis.addElemento("'894620100'");

        // Suppliers are joined along four routes (diary, opening entry, variation, commitment) and
        // coalesced in the select. The convenio is reached through the commitment, through the
        // diary itself for QCO entries, or through the opening entry or the variation. GEN entries
        // are excluded. With mes 1 the filter becomes MES <= 1, so any month-0 rows are included;
        // other months match exactly.
        sql_corpo = "from CONTABIL_DIARIO D\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n"
                + "left join FORNECEDOR fd on fd.ID_FORNECEDOR = d.ID_FORNECEDOR and fd.ID_ORGAO = d.ID_ORGAO\n"
                + "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"
                + "left join CONTABIL_ABERTURA AB on AB.ID_ABERTURA = D.ID_LANCTO and D.TIPO = 'ABE'\n"
                + "left join FORNECEDOR ff on ff.ID_FORNECEDOR = ab.ID_FORNECEDOR and ff.ID_ORGAO = ab.ID_ORGAO\n"
                + "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'\n"
                + "left join FORNECEDOR fv on fv.ID_FORNECEDOR = v.ID_FORNECEDOR and fv.ID_ORGAO = v.ID_ORGAO\n"
                + "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n"
                + "left join CONTABIL_PAGAMENTO pg on pg.ID_REGEMPENHO = D.ID_REGEMPENHO and pg.ANULACAO = 'N'\n"
                + "left join FORNECEDOR F on f.ID_FORNECEDOR = e.ID_FORNECEDOR and f.ID_ORGAO = e.ID_ORGAO\n"
                + "left join CONTABIL_CONVENIO C on C.ID_CONVENIO = E.ID_CONVENIO and C.ID_ORGAO = E.ID_ORGAO and D.TIPO <> 'QCO' "
                + "or D.TIPO = 'QCO' and D.ID_CONVENIO = C.ID_CONVENIO and C.ID_ORGAO = D.ID_ORGAO or (AB.ID_CONVENIO = C.ID_CONVENIO and D.TIPO = 'ABE' and AB.ID_ORGAO = C.ID_ORGAO)\n "
                + "or (V.ID_CONVENIO = C.ID_CONVENIO and D.TIPO = 'VAR' and V.ID_ORGAO = C.ID_ORGAO)\n"
                + "where D.TIPO <> 'GEN' and D.ID_ORGAO in " + orgaos + " and D.ID_EXERCICIO = ? and P.ID_PLANO in " + contasContabeis + " and D.MES " + (mes == 1 ? "<=" : "=") + " ?";
    }

    /**
     * Keeps scanning after a failure so that every problem is logged, and returns false if any row
     * failed. A failing row is skipped with continue and never added; passing rows are added to
     * entradas only when validar is true.
     */
    private boolean todosValidos(List<ContaCorrente> entradas) throws SQLException {

        boolean todosValidos = true;

        String sql = "select distinct\n"
                + "E.ID_EMPENHO,\n"
                + "E.NUMERO,\n"
                + "AB.ID_ABERTURA,\n"
                + "D.TIPO,\n"
                + "E.TIPO_DESPESA,\n"
                + "O.ID_TRIBUNAL,\n"
                + "coalesce(F.CPF_CNPJ, coalesce(ff.CPF_CNPJ, coalesce(fv.CPF_CNPJ, fd.CPF_CNPJ))) AS CPF_CNPJ,\n"
                + "F.ID_TIPO,\n"
                + "P.ID_REGPLANO,\n"
                + "P.ID_PLANO,\n"
                + "coalesce(F.ID_FORNECEDOR, coalesce(ff.ID_FORNECEDOR, coalesce(fv.ID_FORNECEDOR, fd.ID_FORNECEDOR))) AS ID_FORNECEDOR,\n"
                + "C.ID_CONVENIO,"
                + "coalesce(pg.DATA, v.DT_REFERENCIA, C.DT_VIGENCIA_INICIAL) as DATA_CONCESSAO\n"
                + sql_corpo;

        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            ConcessaoConvenios_ cf = new ConcessaoConvenios_();
            cf.setContaContabil(rs.getString("ID_PLANO"));
            String cpf_cnpj = rs.getString("CPF_CNPJ");
            String tipo_lancto = rs.getString("TIPO");
            // The log label is set only for opening (ABE) and commitment (EMO, PGO) entries; for
            // any other type it stays null in the log items.
            String id = null;

            if (tipo_lancto.equals("ABE")) {
                id = "Abertura c\u00f3d.: " + rs.getString("ID_ABERTURA");
            } else if (tipo_lancto.equals("EMO") || tipo_lancto.equals("PGO")) {
                id = "Tipo empenho: " + rs.getString("TIPO_DESPESA") + " Empenho: "
                        + rs.getString("ID_EMPENHO") + " N\u00fam.: " + rs.getString("NUMERO");
            }

            if (cpf_cnpj == null) {
                log.addLogItem("Conv\u00eanio - Conta: " + rs.getString("ID_PLANO"), "Sem fornecedor.", id, TipoItemLog.Critico);
                todosValidos = false;
                continue;
            }

            boolean problemaId = false;

            try {
                // getInt returns 0 for a NULL ID_TIPO, which falls to the default branch as a
                // generic inscription of type 0. Type 1 builds a CNPJ, 2 a CPF and 3 a special
                // identification.
                int tipo = rs.getInt("ID_TIPO");

                switch (tipo) {
                    case 1:
                        cf.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                        break;
                    case 2:
                        cf.getCredor().setCPF(new CPF_(cpf_cnpj));
                        break;
                    case 3:
                        cf.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                        break;
                    default:
                        cf.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                }
            } catch (CPF_.CPFInvalidoException ex) {
                problemaId = true;
            } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                problemaId = true;
            } catch (CNPJ_.CNPJInvalidoException ex) {
                problemaId = true;
            }

            int id_fornecedor = rs.getInt("ID_FORNECEDOR");

            if (problemaId) {
                log.addLogItem("Concess\u00e3o conv\u00eanios - Conta: " + rs.getString("ID_PLANO"), "H\u00e1 um problema com a identifica\u00e7\u00e3o do fornecedor c\u00f3d.: "
                        + id_fornecedor + ". As contas correntes referentes "
                        + "a esse fornecedor foram ignoradas.",
                        TipoItemLog.Critico);
                todosValidos = false;
                continue;
            }

            String id_convenio = rs.getString("ID_CONVENIO");

            if (id_convenio == null || id_convenio.length() == 0) {
                log.addLogItem("Concess\u00e3o conv\u00eanios - Conta: " + rs.getString("ID_PLANO"), "Empenho sem conv\u00eanio.", id, TipoItemLog.Critico);
                todosValidos = false;
                continue;
            }

            cf.setEntidade(rs.getInt("ID_TRIBUNAL"));
            cf.setContaContabil(rs.getString("ID_PLANO"));
            Date dataConcessao = rs.getDate("DATA_CONCESSAO");

            if (dataConcessao == null) {
                log.addLogItem("Concess\u00e3o conv\u00eanios - Conta: " + rs.getString("ID_PLANO"), "Conv\u00eanio sem data de concess\u00e3o.", id, TipoItemLog.Critico);
                todosValidos = false;
                continue;
            }

            // Stored as a plain java.util.Date built from the SQL date's milliseconds.
            Date dt = new Date(dataConcessao.getTime());

            // id_convenio: 4 characters of number followed by 4 of year
            try {
                // For example, an id of "00152024" gives number "0015" and year 2024, and any
                // characters past the eighth are ignored. An id shorter than 8 characters or with
                // a non-numeric year throws here, and the row is logged as an invalid convenio
                // instead of aborting.
                cf.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                cf.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4, 8)));
            } catch (Exception ex) {
                log.addLogItem("Concess\u00e3o conv\u00eanios - Conta: " + rs.getString("ID_PLANO"), "Conv\u00eanio inv\u00e1lido.", id, TipoItemLog.Critico);
                todosValidos = false;
                continue;
            }

            cf.setDataConcessao(dt);

            // Outside validation mode nothing is collected here; exportar builds its entries from
            // the view instead.
            if (validar) {
                entradas.add(cf);
            }
        }
        } finally {
            // Closing the statement in finally also releases its result set, even when a row read
            // throws.
            ps.close();
        }

        return todosValidos;
    }

    public void exportar(List<ContaCorrente> entradas) throws SQLException {

        if (!todosValidos(entradas) || validar) {
            return;
        }

        // Keyed by getIdCorrente so that rows mapping to the same current account are summed into
        // one entry instead of appearing twice.
        Map<String, ContaCorrente> convenios = new HashMap<>();

        Set<String> contasset = new HashSet<>();

        // account codes without the surrounding quotes
        for (int i = 0; i < contasContabeis.size(); i++) {
            // For example, "'894610100'" becomes "894610100", matching the unquoted codes returned
            // in ID_PLANO_DEBITO and ID_PLANO_CREDITO.
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        // Here the month filter follows calcularSaldoAnterior, not the mes == 1 rule of the
        // validation query. The debit side reads DATA_CONCESSAO and the credit side reads
        // DATA_CONCESSAO2.
        String sql = "select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "CPF_CNPJ,\n"
                + "ID_TIPO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "ID_FORNECEDOR,\n"
                + "ID_CONVENIO,DATA_CONCESSAO,\n"
                + "VALOR,\n"
                + "MES,\n"
                + "TIPO,\n"
                + "ID_LANCTO,\n"
                + "DATA_CONCESSAO2\n"
                + "from SYRIRIA_CONCESSAO_CONVENIO\n"
                + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in "
                + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"
                + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";

        System.out.println(sql);

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();

        try {
        // A row can hit a listed account on its debit side, its credit side or both, and each hit
        // builds its own entry. A continue in the debit branch skips the rest of the row, credit
        // side included.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            if (contasset.contains(id_debito)) {
                ConcessaoConvenios_ c = new ConcessaoConvenios_();
                c.setContaContabil(id_debito);
                String cpf_cnpj = rs.getString("CPF_CNPJ");

                // Unlike the validation pass, any identification failure here is wrapped in a
                // RuntimeException and aborts the whole export, and no entries reach entradas.
                try {
                    int tipo = rs.getInt("ID_TIPO");

                    switch (tipo) {
                        case 1:
                            c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;
                        case 2:
                            c.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;
                        case 3:
                            c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;
                        default:
                            c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                String id_convenio = rs.getString("ID_CONVENIO");
                String id = id_convenio != null ? "Conv\u00eanio: " + id_convenio : "Tipo: "
                        + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO");
                c.setEntidade(rs.getInt("ID_TRIBUNAL"));
                Date dtConcessao = rs.getDate("DATA_CONCESSAO");

                // The date is checked before the convenio, so a row missing both is logged only as
                // lacking a grant date.
                if (dtConcessao == null) {
                    log.addLogItem("Concess\u00e3o Conv\u00eanios - Conta: " + id_debito, "Conv\u00eanio sem data de concess\u00e3o.",
                            id, TipoItemLog.Critico);
                    continue;
                }

                if (id_convenio == null) {
                    log.addLogItem("Concess\u00e3o Conv\u00eanios - Conta: " + id_debito, "Empenho sem conv\u00eanio.",
                            id, TipoItemLog.Critico);
                    continue;
                }

                Date dt = new Date(dtConcessao.getTime());
                // There is no try here: an id shorter than 8 characters or with a non-numeric year
                // throws out of exportar.
                c.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                c.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4, 8)));
                c.setDataConcessao(dt);

                // For example, with mes 3 and calcularSaldoAnterior true, a row of MES 1 and VALOR
                // 100 becomes opening value 100 with movement 0, while a MES 3 row stays movement.
                // Without calcularSaldoAnterior the query returns only MES = mes, so the opening
                // value is always 0.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                // entries from earlier months count as opening balance
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // The debit side passes the opening value and movement in the second and fourth
                // slots, while the credit side uses the first and third; the flag is whether that
                // side's nature is 'C'. A false return drops the entry; otherwise the first entry
                // for a current-account id is kept and later ones are accumulated into it.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
                        0, vl_inicial, 0, vl,
                        rs.getString("NATUREZA_DEBITO").equals("C"))) {

                    ContaCorrente cc = convenios.get(c.getIdCorrente());

                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }

            // Checked independently of the debit side, so a row whose debit and credit are both
            // listed accounts contributes to two entries.
            if (contasset.contains(id_credito)) {
                ConcessaoConvenios_ c = new ConcessaoConvenios_();
                c.setContaContabil(id_credito);

                String cpf_cnpj = rs.getString("CPF_CNPJ");

                try {
                    int tipo = rs.getInt("ID_TIPO");

                    switch (tipo) {
                        case 1:
                            c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;
                        case 2:
                            c.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;
                        case 3:
                            c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;
                        default:
                            c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                String id_convenio = rs.getString("ID_CONVENIO");

                c.setEntidade(rs.getInt("ID_TRIBUNAL"));
                Date dtConcessao = rs.getDate("DATA_CONCESSAO2");

                String id = id_convenio != null ? "Conv\u00eanio: " + id_convenio : "Tipo: "
                        + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO");

                if (dtConcessao == null) {
                    log.addLogItem("Concess\u00e3o Conv\u00eanios - Conta: " + id_credito, "Conv\u00eanio sem data de concess\u00e3o.",
                            id, TipoItemLog.Critico);
                    continue;
                }

                if (id_convenio == null) {
                    log.addLogItem("Concess\u00e3o Conv\u00eanios - Conta: " + id_credito, "Empenho sem conv\u00eanio.",
                            id, TipoItemLog.Critico);
                    continue;
                }

                Date dt = new Date(dtConcessao.getTime());
                c.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                c.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4, 8)));
                c.setDataConcessao(dt);

                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // Mirror of the debit call, with the values in the credit slots and
                // NATUREZA_CREDITO deciding the flag.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),
                        vl_inicial, 0, vl, 0,
                        rs.getString("NATUREZA_CREDITO").equals("C"))) {

                    ContaCorrente cc = convenios.get(c.getIdCorrente());

                    if (cc == null) {
                        convenios.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
        }

        } finally {
            // Closes the statement that produced rs, which also releases the result set.
            rs.getStatement().close();
        }
        // Entries are appended only after the whole result set was read, in the HashMap's
        // unspecified order.
        entradas.addAll(convenios.values());
    }
}
