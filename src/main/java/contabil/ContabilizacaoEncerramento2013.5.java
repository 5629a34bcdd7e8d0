package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Contabilizacao.LanctoEscriturar;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end postings for the current Global.Orgao and Global.exercicio. All of them are written to
 * month 13, dated 31/12 of the exercicio, and booked to both diary and ledger.
 */
public class ContabilizacaoEncerramento2013 {
    
    /**
     * Offsets the year's movements of each debitar account into its creditar pair. It then
     * reverses credits to 6329 accounts and posts the net balance of 631990000 per empenho.
     */
    private static void controleRestoPagar(EddyConnection transacao) throws SQLException {
        String sql;
        ResultSet rs;

        //1 debito , 2 credito
        int[] debitar = {894320000, 894330000};
        // Paired with debitar by index, so both arrays must keep the same length and order. Both
        // pairs here close into the same account.
        int[] creditar = {794300000, 794300000};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // This selects rows of the current orgao and exercicio where conta_debitar is on the
            // credit side. MES <= 12 keeps month-13 postings, including the ones this method
            // writes, out of the source set. Rows of TIPO 'GEN' are excluded.
            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                LanctoEscriturar lancto = new LanctoEscriturar();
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
                // This replaces the value set above. The query restricts ID_ORGAO to
                // Global.Orgao.id, so it is the same orgao.
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                int id_lancto = -1;
                // getInt returns 0 for both a zero and a NULL ID_LANCTO, and either is passed on
                // as -1.
                if (rs.getInt("ID_LANCTO") != 0) {
                    id_lancto = rs.getInt("ID_LANCTO");
                }

                double vl_resultado = rs.getDouble("VALOR");
                // Zero-value rows produce no closing entry.
                if (vl_resultado == 0) {
                    continue;
                }
                // The account being closed was credited in this row, so the closing entry debits
                // it and credits the paired account. This moves the movement into month 13.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                // Only the absolute value is posted, and the direction comes from which side of
                // the row the account was on. A stored -150 is posted as 150.
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                // Only this loop passes the source row's lancto id. The reverse-side loop below
                // always passes -1.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                // credor is booked with true and devedor with false, matching the sides given to
                // processarDiario. Both ledger calls must stay in step with the diary entry.
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }

            // Same filters as above, but with conta_debitar on the debit side.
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
                LanctoEscriturar lancto = new LanctoEscriturar();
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
                if (vl_resultado == 0) {
                    continue;
                }
                // Sides are swapped relative to the first loop because the closed account was
                // debited in this row, so it is credited here. Together the two loops offset every
                // month 1 to 12 movement of conta_debitar. Example: credits of 500 and debits of
                // 200 give a closing debit of 500 and a closing credit of 200. That leaves 0 on
                // the account and moves a net credit of 300 to the paired account.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
        }

        // The prefix match on the credit side catches every account whose code starts with 6329.
        sql = "select d.*\n"
                + "from CONTABIL_DIARIO d\n"
                + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.TIPO <> 'GEN'\n"
                + "and d.MES <= 12 and pc.ID_PLANO like '6329%'\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio;
        rs = transacao.createEddyStatement().executeQuery(sql);

        // Looked up once before the loop. A result of -1 means the code is not in the plan for
        // this exercicio and aborts the closing.
        int credor = Funcao.getIdPlanoConta(transacao, "532200000", Global.exercicio);
        if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 532200000");
        }

        while (rs.next()) {
            // Unlike the paired loops, the value keeps its sign, and zero rows are posted too.
            double valor = rs.getDouble("VALOR");
            // The row's own credit account id is reused as the debit side without a plan lookup.
            // So each credit to a 6329 account is reversed against 532200000.
            int devedor = rs.getInt("ID_CREDORA");
            if (devedor == -1) {
                throw new RuntimeException("Plano de contas nao encontrado: " + rs.getString("ID_PLANO"));
            }
            LanctoEscriturar lancto = new LanctoEscriturar();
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

            int id_lancto = -1;
            if (rs.getInt("ID_LANCTO") != 0) {
                id_lancto = rs.getInt("ID_LANCTO");
            }

            // The diary event is M13, while lancto still carries E13 as evento and tipo_evento.
            Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "M13", credor, devedor, valor,
                    "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);

        }
        // Closes only the statement of the 6329 query.
        rs.getStatement().close();

        //631990000
        sql = "select ID_REGEMPENHO, sum(credito)as credito, sum(debito)as debito, sum(credito) - sum(debito) as saldo,"
                + "ID_APLICACAO, ID_RECURSO, ID_EXERCICIO_FICHA, ID_DESPESA, ID_CONTRATO, "
                + "id_fornecedor, id_ficha\n\n"
                + "from(\n"
                + "select e.ID_REGEMPENHO, sum(d.valor) as credito,0 as debito, d.ID_APLICACAO, d.ID_RECURSO, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_CONTRATO , d.id_fornecedor, d.id_ficha\n"
                + "from contabil_diario d\n"
                + "inner join contabil_empenho e on e.id_regempenho = d.id_regempenho\n"
                + "inner join contabil_plano_conta pc on pc.id_regplano = d.id_credora\n"
                + "where pc.id_plano = '631990000'\n"
                + "and d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.tipo = 'VAR'"
                + "\ngroup by e.ID_REGEMPENHO, d.ID_APLICACAO, d.ID_RECURSO, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_CONTRATO, d.id_fornecedor, d.id_ficha\n"
                + "union all\n"
                + "select e.ID_REGEMPENHO, 0 as credito, sum(d.valor) "
                + "     as debito, d.ID_APLICACAO, "
                + "d.ID_RECURSO, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_CONTRATO, d.id_fornecedor, d.id_ficha\n"
                + "from contabil_diario d\n"
                + "inner join contabil_empenho e on e.id_regempenho = d.id_regempenho\n"
                + "inner join contabil_plano_conta pd on pd.id_regplano = d.id_devedora\n"
                + "where pd.id_plano = '631990000'\n"
                + "and d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.tipo = 'VAR'"
                + "\ngroup by e.ID_REGEMPENHO, d.ID_APLICACAO, d.ID_RECURSO, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_CONTRATO, "
                + "d.id_fornecedor, d.id_ficha\n"
                + ")"
                + "\ngroup by ID_REGEMPENHO,  ID_APLICACAO, ID_RECURSO, ID_EXERCICIO_FICHA, ID_DESPESA, ID_CONTRATO, id_fornecedor, id_ficha";
        // For each empenho and its allocation columns, the two branches of the union sum VAR-type
        // credits and debits of 631990000 separately. The outer query then nets them as saldo =
        // credito - debito.
        rs = transacao.createEddyStatement().executeQuery(sql);

        // Both plan ids are looked up once and checked before posting. A missing one aborts the
        // closing.
        credor = Funcao.getIdPlanoConta(transacao, "531200000", Global.exercicio);
        int devedor = Funcao.getIdPlanoConta(transacao, "631990000", Global.exercicio);

        if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 531200000");
        }
        if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 631990000");
        }

        while (rs.next()) {
            // saldo is posted as is, with no zero skip and no sign change. Example: credits of
            // 1000 and debits of 300 give 700 debited to 631990000 and credited to 531200000. A
            // negative saldo is posted negative.
            double valor = rs.getDouble("saldo");

            LanctoEscriturar lancto = new LanctoEscriturar();
            lancto.data = "31/12/" + Global.exercicio;
            lancto.id_exercicio = Global.exercicio;
            lancto.id_orgao = Global.Orgao.id;
            lancto.tipo_evento = "E13";
            lancto.evento = "E13";
            lancto.mes = 13;
            lancto.id_regempenho = rs.getInt("ID_REGEMPENHO");
            lancto.id_aplicacao = rs.getString("ID_APLICACAO");
            lancto.id_recurso = rs.getString("ID_RECURSO");
            lancto.id_ficha = rs.getInt("ID_FICHA");
            lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
            lancto.id_despesa = rs.getString("ID_DESPESA");
            lancto.id_contrato = rs.getString("ID_CONTRATO");
            lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");

            int id_lancto = -1;

            Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "M13", credor, devedor, valor,
                    "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);

        }
        rs.getStatement().close();

    }

    /**
     * Same two-sided offset as the first part of controleRestoPagar, over a longer list of account
     * pairs. Every entry here is posted with lancto id -1.
     */
    private static void outrosControles(EddyConnection transacao) throws SQLException {
        String sql;
        ResultSet rs;

        //[1] debito , [2] credito
        int[] debitar = {894610300, 894610400, 894620300, 894620400, 894110200, 894210102, 894210202, 894520000, 894410200, 894420200, 832400000, 832500000};
        // Paired by index with debitar, so keep the arrays the same length. Several debitar
        // accounts share one creditar account.
        int[] creditar = {794600000, 794600000, 794600000, 794600000, 794100000, 794210000, 794210000, 794500000, 794400000, 794400000, 732000000, 732000000};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            sql = "select d.*\n"
                    + "from CONTABIL_DIARIO d\n"
                    + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                    + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                    + "where d.TIPO <> 'GEN'\n"
                    + "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
                    + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and d.ID_EXERCICIO = " + Global.exercicio;
            rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                LanctoEscriturar lancto = new LanctoEscriturar();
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
                // Here ID_ORGAO_CONTA and ID_ORGAO_CONTA_DEST go to separate fields.
                // controleRestoPagar instead puts ID_ORGAO_CONTA_DEST in id_orgao_conta.
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA");
                lancto.id_destino = rs.getString("ID_ORGAO_CONTA_DEST");
                // This replaces Global.Orgao.id set above, with the same value, since the query
                // filters on it.
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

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
                LanctoEscriturar lancto = new LanctoEscriturar();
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

                double vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
        }

    }
    
}
