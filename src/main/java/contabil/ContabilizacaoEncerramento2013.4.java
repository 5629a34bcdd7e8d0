package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end closing postings. Each method moves balances between paired account codes and posts the
 * result in month 13 under event E13 for the current orgao and exercicio.
 */
public class ContabilizacaoEncerramento2013 {
    /**
     * Transfers the net balance of each source account to its paired account as one aggregate
     * entry, with no detail references (lancto is null).
     */
    private static void controleDisponibilidadeFinanceira(EddyConnection transacao) throws SQLException {
        String sql;
        // Paired by index with creditar, so both arrays must have the same length. Both sources
        // here post to the same target account.
        int[] debitar = { 892120000, 892220000 };
        int[] creditar = { 792000000, 792000000 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // MES <= 12 keeps month-13 rows out of the sums, including the E13 entries this class
            // posts in month 13, so they don't feed back into the balances they close. Rows with
            // TIPO 'GEN' are left out.
            sql = "select sum(d.VALOR)\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 "
                    + "and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            // The aggregate query returns a single row, so this loop runs once per account pair.
            while (rs.next()) {
                double vl_resultado = rs.getDouble(1);

                sql = "select sum(d.valor)\n"
                        + "from CONTABIL_DIARIO d\n"
                        + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                        + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                        + "where d.TIPO <> 'GEN'\n"
                        + "and d.MES <= 12 "
                        + "and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                        + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and d.ID_EXERCICIO = " + Global.exercicio;
                ResultSet rs1 = transacao.createEddyStatement().executeQuery(sql);
                rs1.next();

                // Net of the source account for the year: credits minus debits. With credits of
                // 1500 and debits of 2000 the result is -500. SUM over no rows is SQL NULL, which
                // getDouble reads as 0, so an account with no movement nets to 0.
                vl_resultado -= rs1.getDouble(1);

                if (vl_resultado == 0) continue;

                rs1.getStatement().close();

                // Account codes are resolved to plan ids for the current exercicio, the form used
                // by the diary's ID_CREDORA and ID_DEVEDORA.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);

                // Only the magnitude is posted. The entry always credits conta_creditar and debits
                // conta_debitar, whichever side was larger; in the example above 500 is posted.
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                // Posted on 31/12 of the exercicio in month 13, after the twelve regular months;
                // credor is passed before devedor.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, null, 13, Global.gAcesso.getSgbd());
                // Both sides of the ledger are updated with the same value. The flag is true for
                // the credited account and false for the debited one.
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }
        }
    }

    /**
     * Moves the movement of each source account to its paired account entry by entry rather than
     * as one net total. Each row's ficha, id_regempenho, supplier, resource and other references
     * are copied into the new entry, so that detail survives the move.
     */
    private static void controleFornecedoresObrigacoes(EddyConnection transacao) throws SQLException {
        String sql;
        int[] debitar = { 223110100, 223210100, 228911102, 228910501 };
        int[] creditar = { 223110200, 223210200, 228911103, 228910502 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 "
                    + "and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                // One entry per source row, carrying that row's references. The id_orgao set here
                // is then replaced by the row's ID_ORGAO, which the query already limits to the
                // current orgao.
                Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                lancto.data = "31/12/" + Global.exercicio;
                lancto.id_exercicio = Global.exercicio;
                lancto.id_orgao = Global.Orgao.id;
                lancto.tipo_evento = "E13";
                lancto.evento = "E13";
                lancto.mes = 13;
                lancto.id_aplicacao = rs.getString("ID_APLICACAO");
                lancto.id_recurso = rs.getString("ID_RECURSO");
                lancto.id_ficha = rs.getInt("ID_FICHA");
                lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
                lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
                lancto.id_conta = rs.getInt("ID_CONTA");
                lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
                lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
                lancto.id_receita = rs.getString("ID_RECEITA");
                lancto.id_despesa = rs.getString("ID_DESPESA");
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");

                // Zero rows are skipped. Negative rows are posted by magnitude, and the loop alone
                // fixes the direction.
                if (vl_resultado == 0) continue;

                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);

                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 "
                    + "and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                lancto.data = "31/12/" + Global.exercicio;
                lancto.id_exercicio = Global.exercicio;
                lancto.id_orgao = Global.Orgao.id;
                lancto.tipo_evento = "E13";
                lancto.evento = "E13";
                lancto.mes = 13;
                lancto.id_aplicacao = rs.getString("ID_APLICACAO");
                lancto.id_recurso = rs.getString("ID_RECURSO");
                lancto.id_ficha = rs.getInt("ID_FICHA");
                lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
                lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
                lancto.id_conta = rs.getInt("ID_CONTA");
                lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
                lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
                lancto.id_receita = rs.getString("ID_RECEITA");
                lancto.id_despesa = rs.getString("ID_DESPESA");
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");

                if (vl_resultado == 0) continue;

                // Swapped relative to the first loop. An entry debited to conta_debitar is
                // answered by crediting conta_debitar and debiting conta_creditar, so each side of
                // the source account reaches the paired account on the same side.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);

                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }
        }
    }

    /**
     * Same entry-by-entry transfer as controleFornecedoresObrigacoes, applied to the pairs below;
     * both source accounts go to the same target.
     */
    private static void controleAdiantamentos(EddyConnection transacao) throws SQLException {
        String sql;
        int[] debitar = { 894320000, 894330000 };
        int[] creditar = { 794300000, 794300000 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 "
                    + "and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                lancto.data = "31/12/" + Global.exercicio;
                lancto.id_exercicio = Global.exercicio;
                lancto.id_orgao = Global.Orgao.id;
                lancto.tipo_evento = "E13";
                lancto.evento = "E13";
                lancto.mes = 13;
                lancto.id_aplicacao = rs.getString("ID_APLICACAO");
                lancto.id_recurso = rs.getString("ID_RECURSO");
                lancto.id_ficha = rs.getInt("ID_FICHA");
                lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
                lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
                lancto.id_conta = rs.getInt("ID_CONTA");
                lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
                lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
                lancto.id_receita = rs.getString("ID_RECEITA");
                lancto.id_despesa = rs.getString("ID_DESPESA");
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");

                if (vl_resultado == 0) continue;

                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);

                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 "
                    + "and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                lancto.data = "31/12/" + Global.exercicio;
                lancto.id_exercicio = Global.exercicio;
                lancto.id_orgao = Global.Orgao.id;
                lancto.tipo_evento = "E13";
                lancto.evento = "E13";
                lancto.mes = 13;
                lancto.id_aplicacao = rs.getString("ID_APLICACAO");
                lancto.id_recurso = rs.getString("ID_RECURSO");
                lancto.id_ficha = rs.getInt("ID_FICHA");
                lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
                lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
                lancto.id_conta = rs.getInt("ID_CONTA");
                lancto.id_conta_destino = rs.getInt("ID_CONTA_DEST");
                lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
                lancto.id_receita = rs.getString("ID_RECEITA");
                lancto.id_despesa = rs.getString("ID_DESPESA");
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");

                if (vl_resultado == 0) continue;

                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);

                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }
        }
    }
}
