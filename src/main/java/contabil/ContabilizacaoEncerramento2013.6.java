package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end closing entries (event E13, month 13) that move balances of potential asset and
 * liability accounts back to their paired control accounts.
 */
public class ContabilizacaoEncerramento2013 {

    /**
     * For each debitar/creditar pair, every non-GEN diary row up to month 12 that touches
     * debitar[i] gets an opposite entry dated 31/12 of the exercise. The entry uses conta_creditar
     * as the counterpart.
     */
    private static void potenciaisAtivo(EddyConnection transacao) throws SQLException {
        //Reduz contas potenciais ativo
        int debitar[] = {811110102, 811110104, 811110106, 811110108, 811110114, 811110116, 811110110, 811110199, 811200102, 811200202, 811310102, 811310202, 811310302, 811310402, 811310502, 811319902, 811910200};
        // Paired by index with debitar: entry i closes debitar[i] against creditar[i]. The loop
        // runs over debitar.length, so creditar must be at least as long, or indexing it throws.
        int creditar[] = {711110101, 711110102, 711110103, 711110104, 711110107, 711110108, 711110105, 711110199, 711200100, 711200200, 711310100, 711310200, 711310300, 711310400, 711310500, 711319900, 711910000};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            //fecha, zera o devedor
            String sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            // Only rows with MES <= 12 are read. The month-13 entries this loop posts are
            // therefore never picked up again as source rows. The filter sits on a left-joined
            // column, so rows with no matching plan account are dropped, as with an inner join.
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);

            Contabilizacao.LanctoEscriturar lancto;
            double vl_resultado;
            int devedor;
            int credor;

            while (rs.next()) {
                lancto = new Contabilizacao.LanctoEscriturar();
                // With exercicio 2013 this gives "31/12/2013".
                lancto.data = "31/12/" + Global.exercicio;
                lancto.id_exercicio = Global.exercicio;
                lancto.id_orgao = Global.Orgao.id;
                lancto.tipo_evento = "E13";
                lancto.evento = "E13";
                // Month 13 keeps closing entries separate from the twelve regular months read
                // above.
                lancto.mes = 13;

                // Copies the source row's classification (ficha, recurso, empenho, fornecedor and
                // the rest) so each closing entry offsets exactly one original entry.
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
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA");
                lancto.id_destino = rs.getString("ID_ORGAO_CONTA_DEST");
                // This overwrites the Global.Orgao.id set above with the row's own ID_ORGAO. The
                // query already limits rows to that orgao.
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                vl_resultado = rs.getDouble("VALOR");
                // Zero-valued rows are skipped, so they produce no diary or ledger entry.
                if (vl_resultado == 0) {
                    continue;
                }

                // Plan codes are turned into account register ids for the current exercise. This
                // lookup happens for every row.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                // Sign is dropped. Which query found the row decides the direction, so a negative
                // VALOR is posted as its absolute value on the same sides.
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                // Both ledger sides get the same value, the credit account with true and the debit
                // account with false, which keeps the razao balanced with the diary entry above.
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }

            // Second pass covers the rows where conta_debitar was the debit side. The closing
            // entry credits it and debits conta_creditar, which reverses the direction of the
            // first pass.
            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);

            while (rs.next()) {
                lancto = new Contabilizacao.LanctoEscriturar();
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
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA");
                lancto.id_destino = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }

                // The accounts are swapped compared to the first pass. conta_debitar is now
                // credited, so both passes together bring its balance down to zero.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
        }
    }

    /**
     * Same two-pass closing as potenciaisAtivo, applied to the potential liability accounts.
     */
    private static void potenciaisPassivo(EddyConnection transacao) throws SQLException {
       //Reduz contas potenciais passivo
        int debitar[] = {812110103, 812110106, 812110109, 812110112, 812110115, 812110118, 812210104, 812210105, 812210108, 812210109, 812210110, 812210111, 812210112, 812210204, 812210205, 812210208, 812210209, 812210210, 812219904, 812219905, 812219908, 812219909, 812219910, 812310102, 812310202, 812310302, 812310402, 812310502, 812310602, 812310702, 812310902, 812319902, 812310801, 812310802, 812310803, 812310804, 812310805, 812310806};
        // Paired by index with debitar. Several debit codes share one credit code (for example,
        // 812210104 through 812210112 all map to 712210100), so those credit accounts collect
        // several closings.
        int creditar[] = {712110101, 712110102, 712110103, 712110104, 712110105, 712110106, 712210100, 712210100, 712210100, 712210100, 712210100, 712210100, 712210100, 712210200, 712210200, 712210200, 712210200, 712210200, 712219900, 712219900, 712219900, 712219900, 712219900, 712310100, 712310200, 712310300, 712310400, 712310500, 712310600, 712310700, 712310900, 712319900, 712310800, 712310800, 712310800, 712310800, 712310800, 712310800};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            //fecha, zera o devedor
            String sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            // Same month-13 exclusion and join behaviour as the first query in potenciaisAtivo.
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);

            Contabilizacao.LanctoEscriturar lancto;
            double vl_resultado;
            int devedor;
            int credor;

            while (rs.next()) {
                lancto = new Contabilizacao.LanctoEscriturar();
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
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA");
                lancto.id_destino = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }

                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);

            while (rs.next()) {
                lancto = new Contabilizacao.LanctoEscriturar();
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
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA");
                lancto.id_destino = rs.getString("ID_ORGAO_CONTA_DEST");
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }

                // Same swap as in potenciaisAtivo: the debit-side rows credit conta_debitar so its
                // balance is cleared.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                // Absolute value here too; the direction comes from which query returned the row.
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
        }
    }
}
