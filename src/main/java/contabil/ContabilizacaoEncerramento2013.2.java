package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Year-end closing entries for the exercise in Global.exercicio and the organ in Global.Orgao.id.
 * Every posting is dated 31/12 of that exercise.
 */
public class ContabilizacaoEncerramento2013 {

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 2
     */
    private static void apuracaoDespesa2(EddyConnection transacao) throws SQLException {
        int debito[] = new int[]{
            237120100,};
        int credito[] = new int[]{
            0,};

        // The left joins act like inner joins, because the substring tests on ID_PLANO fail when
        // no plan row matches. Only entries of months 1 to 12 whose TIPO is not 'GEN' count, so
        // the 'GEN' entries posted by the encerramento methods stay out.
        String sql = "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pd.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pd.ID_PLANO from 5 for 1) = '2' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3"
                + "\nunion all"
                + "\nselect pc.ID_PLANO, sum(d.VALOR), 'C' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pc.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pc.ID_PLANO from 5 for 1) = '2' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3";

        System.out.println(sql);
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 0; i < credito.length; i++) {
                // credito is scratch storage. Each row overwrites its single slot with the row's
                // ID_PLANO, and debito must keep the same length so that debito[i] is the
                // counterpart. An ID_PLANO that is not a decimal int throws NumberFormatException.
                credito[i] = new Integer(rs.getString(1));
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
                // A lookup result of -1 is treated as not found and aborts the closing with a
                // RuntimeException.
                if (credor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
                }
                if (devedor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
                }
                double valor = rs.getDouble("VALOR");

                // Rows with NATUREZA 'D' hold the account's total debits, so the closing credits
                // the expense account and debits the target account. For 'C' rows the sides swap.
                // Debits and credits are reversed by separate entries rather than netted: debits
                // of 500 and credits of 120 give one entry of 500 and one of 120.
                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                // Every closing entry is dated 31/12 of the exercise and posted as type "DSP". The
                // ledger gets the credor side with true and the devedor side with false, for the
                // same value.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        rs.getStatement().close();
    }

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 3
     */
    private static void apuracaoDespesa3(EddyConnection transacao) throws SQLException {
        int debito[] = new int[]{
            237130100,};
        int credito[] = new int[]{
            0,};

        String sql = "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pd.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pd.ID_PLANO from 5 for 1) = '3' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3"
                + "\nunion all"
                + "\nselect pc.ID_PLANO, sum(d.VALOR), 'C' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pc.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pc.ID_PLANO from 5 for 1) = '3' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3";

        System.out.println(sql);
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 0; i < credito.length; i++) {
                credito[i] = new Integer(rs.getString(1));
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
                if (credor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
                }
                if (devedor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
                }
                double valor = rs.getDouble("VALOR");

                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        rs.getStatement().close();
    }

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 4
     */
    private static void apuracaoDespesa4(EddyConnection transacao) throws SQLException {
        int debito[] = new int[]{
            237140100,};
        int credito[] = new int[]{
            0,};

        String sql = "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pd.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pd.ID_PLANO from 5 for 1) = '4' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3"
                + "\nunion all"
                + "\nselect pc.ID_PLANO, sum(d.VALOR), 'C' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pc.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pc.ID_PLANO from 5 for 1) = '4' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3";

        System.out.println(sql);
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 0; i < credito.length; i++) {
                credito[i] = new Integer(rs.getString(1));
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
                if (credor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
                }
                if (devedor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
                }
                double valor = rs.getDouble("VALOR");

                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        rs.getStatement().close();
    }

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 5
     */
    private static void apuracaoDespesa5(EddyConnection transacao) throws SQLException {
        int debito[] = new int[]{
            237150100,};
        int credito[] = new int[]{
            0,};

        String sql = "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pd.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pd.ID_PLANO from 5 for 1) = '5' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3"
                + "\nunion all"
                + "\nselect pc.ID_PLANO, sum(d.VALOR), 'C' as NATUREZA"
                + "\nfrom CONTABIL_DIARIO d"
                + "\nleft join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA"
                + "\nwhere d.TIPO <> 'GEN'"
                + "\nand d.MES <= 12 "
                + "\nand substring(pc.ID_PLANO from 1 for 1) = '3' "
                + "\nand substring(pc.ID_PLANO from 5 for 1) = '5' "
                + "\nand d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand d.ID_EXERCICIO = " + Global.exercicio
                + "\ngroup by 1,3";

        System.out.println(sql);
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 0; i < credito.length; i++) {
                credito[i] = new Integer(rs.getString(1));
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(credito[i]), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(debito[i]), Global.exercicio);
                if (credor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
                }
                if (devedor == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
                }
                double valor = rs.getDouble("VALOR");

                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        rs.getStatement().close();
    }

    /**
     * Runs the closing steps in a fixed order. The removal of zeroed month 13 entries at the end
     * depends on all of them having posted first.
     */
    static void contabilizarMesTreze(EddyConnection transacao) throws SQLException {
        controleDisponibilidadeFinanceira(transacao);

        controleFornecedoresObrigacoes(transacao);
        controleAdiantamentos(transacao);
        controleRestoPagar(transacao);
        outrosControles(transacao);

        // CONTROLES POTENCIAIS
        potenciaisAtivo(transacao);
        potenciaisPassivo(transacao);

        // encerramento execucao orcamentaria
        inscricaoRestosProcessados(transacao);
        inscricaoRestosNaoProcessados(transacao);
        inscricaoRestosEmLiquidacao(transacao);

        // apuracao
        resultadoAcumulado(transacao);

        transferidos2012(transacao);

        if (Global.exercicio == 2014) {
            // acerto de empenhos em liquidacao, apenas no exercicio de 2014
            acertoEmpenhoEmLiquidacao(transacao);
        }

        // apaga os lancamentos do mes 13 das contas com saldo anterior e movimento do mes 13 zerados
        Set<String> contasRemover = new HashSet<>();
        // Selects accounts whose month 13 movement nets to zero and whose balance over earlier
        // months also nets to zero. The correlated subquery runs once per month 13 row and the
        // results are summed, which still gives zero exactly when the earlier balance is zero. An
        // account with no earlier rows counts as zero through coalesce.
        String sql
                = "select p.id_plano from CONTABIL_RAZAO r\n"
                + "inner join contabil_plano_conta p on p.id_regplano = r.id_regplano\n"
                + "where r.mes = 13 and r.id_exercicio = " + Global.exercicio + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "group by 1\n"
                + "having coalesce(sum((select sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO RR where \n"
                + "RR.ID_ORGAO = r.ID_ORGAO and RR.ID_EXERCICIO = r.ID_EXERCICIO and \n"
                + "RR.ID_REGPLANO = r.ID_REGPLANO and RR.MES < r.mes)), 0) = 0 and sum(vl_credito) - sum(vl_debito) = 0\n";
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            contasRemover.add(rs.getString(1));
        }
        rs.getStatement().close();
        // This must run after every posting above, since it judges the final month 13 movement.
        // For each selected account the month 13 ledger rows are removed, then every month 13
        // diary entry that uses the account on either side.
        for (String c : contasRemover) {
            sql = "delete from CONTABIL_RAZAO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and (select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_REGPLANO) = " + Util.quotarStr(c);
            Statement s = transacao.createEddyStatement();
            s.executeUpdate(sql);

            sql = "delete from CONTABIL_DIARIO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and ((select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_CREDORA) = " + Util.quotarStr(c)
                    + " or (select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_DEVEDORA) = " + Util.quotarStr(c) + ")";
            s.executeUpdate(sql);
            s.close();
        }
    }

    /**
     * encerramento das contas de previsoes iniciais
     */
    private static void encerramentoPrevisaoInicial(EddyConnection transacao) throws SQLException {
        // (devedora, credora) por posicao
        int naturezaDevedora[] = new int[]{
            521110000, 521110000, 521120101,
            521290000,
            621200000, 521120101,
            521110000,
            521210000,
            621110000
        };

        int naturezaCredora[] = new int[]{
            521210100,
            621390000,
            621310100,
            521110000,
            521110000,
            621120100,
            621110000,
            621200000,
            521110000
        };

        // naturezaCredora must be at least as long as naturezaDevedora, since both are read at
        // index i. Several accounts appear in more than one pair and each pair queries the balance
        // again, so keep the order of the pairs when editing.
        for (int i = 0; i < naturezaDevedora.length; i++) {
            int conta_debitar = naturezaDevedora[i];
            int conta_creditar = naturezaCredora[i];

            // Reads the balance of the account to debit over months up to 13. Only the first row
            // is used if the plan code matches more than one ID_REGPLANO.
            String sql = "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                    + "where P.ID_PLANO = '" + conta_debitar + "'\n"
                    + "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n"
                    + "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            // For a 'D' natured account the balance is debits minus credits, otherwise credits
            // minus debits. Example: natureza 'D' with debits of 1000 and credits of 300 gives
            // 700, debited to conta_debitar and credited to conta_creditar. A result of -200 swaps
            // the sides and posts 200. A zero balance still posts an entry of 0, and no row means
            // nothing is posted for the pair.
            if (rs.next()) {
                if (rs.getString(4).equals("D")) {
                    valor = rs.getDouble(2) - rs.getDouble(3);
                } else {
                    valor = rs.getDouble(3) - rs.getDouble(2);
                }
                rs.getStatement().close();

                // From here on conta_debitar and conta_creditar hold the ID_REGPLANO ids instead
                // of the plan codes, while tmp keeps the code for the error message.
                String tmp = String.valueOf(conta_debitar);

                conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_debitar == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
                }

                tmp = String.valueOf(conta_creditar);
                conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_creditar == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
                }

                // saldo negativo inverte debito e credito
                int devedor, credor;
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                } else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                // Makes the value positive after the sides have been chosen from its sign.
                valor *= (valor < 0 ? -1 : 1);

                // Posted as type "GEN", which the apuracao queries exclude.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "GEN", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }

        }
    }

    /**
     * encerramento das contas de previsoes adicionais
     */
    private static void encerramentoPrevisaoAdicional(EddyConnection transacao) throws SQLException {
        // (Conta debitar, conta creditar) por posicao
        int naturezaDevedora[] = new int[]{
            621110000,
            621200000,
            722110101,
            722110301,
            521120101,
            521120101,
        };

        int naturezaCredora[] = new int[]{
            521210000,
            521210000,
            722110102,
            722110302,
            621310000,
            621120100,
        };

        // Same pairing rule as in encerramentoPrevisaoInicial: both arrays are read at index i,
        // and their order matters where an account repeats.
        for (int i = 0; i < naturezaDevedora.length; i++) {
            int conta_debitar = naturezaDevedora[i];
            int conta_creditar = naturezaCredora[i];

            // o saldo e apurado pela conta a creditar
            String sql = "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                    + "where P.ID_PLANO = '" + conta_creditar + "'\n"
                    + "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n"
                    + "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            // Same sign rule as for the initial forecasts, but applied to the balance of
            // conta_creditar. A credit balance of 400 on a 'C' natured account debits
            // conta_debitar and credits conta_creditar 400, while a negative balance swaps the
            // sides.
            if (rs.next()) {
                if (rs.getString(4).equals("D")) {
                    valor = rs.getDouble(2) - rs.getDouble(3);
                } else {
                    valor = rs.getDouble(3) - rs.getDouble(2);
                }
                rs.getStatement().close();

                String tmp = String.valueOf(conta_debitar);

                conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_debitar == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
                }

                tmp = String.valueOf(conta_creditar);
                conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_creditar == -1) {
                    throw new RuntimeException("Plano de contas nao encontrado: " + tmp);
                }

                // saldo negativo inverte debito e credito
                int devedor, credor;
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                } else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                valor *= (valor < 0 ? -1 : 1);

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "GEN", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }

        }
    }

}
