/*
 * Posts the year-end closing entries for the organ and exercise held in Global:
 * contabilizarMesTreze writes month-13 entries and contabilizarMesQuatorze writes month-14
 * entries, all dated at the year's last day. Most steps read CONTABIL_DIARIO movements or
 * CONTABIL_RAZAO balances for fixed plan codes and resolve the codes to register ids with
 * Funcao.getIdPlanoConta. Each entry then goes through one Contabilizacao.processarDiario call and
 * two processarRazao calls, with flag true for the credor id and false for the devedor id. Account
 * pairs sit in parallel debitar/creditar arrays matched by index. Several steps read rows that
 * earlier steps wrote, so the call order in both entry points matters.
 */
package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Contabilizacao.LanctoEscriturar;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Only static methods and no fields. Every step shares state through the EddyConnection passed in
 * and through the organ, exercise and Global.gAcesso values read from Global at call time.
 */
public class ContabilizacaoEncerramento2013 {

  //************************************************************************************
  //APURAÇÃO DO SUPERAVIT DA RECEITA
  //************************************************************************************
  private static void apuracaoSuperavitDeficitReceita(EddyConnection transacao) throws SQLException {
    // Five passes, one for each fifth digit from 1 to 5 of class-4 plan codes. Each pass closes
    // those accounts against its own counterpart, from 237110100 for digit 1 up to 237150100 for
    // digit 5. Every query reads only months up to 12 and each pass posts to month 14, so no pass
    // reads another's output and their order does not change the amounts.
    apuracaoReceita1(transacao);
    apuracaoReceita2(transacao);
    apuracaoReceita3(transacao);
    apuracaoReceita4(transacao);
    apuracaoReceita5(transacao);
  }

  /**
   * Closes every class-4 plan with fifth digit 1 into 237110100 for month 14. Each grouped
   * movement on such an account gets an opposite entry against 237110100, so the account's
   * movement for months up to 12 nets to zero. Example: plan P credited 1000 and debited 200 gets
   * a 1000 entry debiting P and a 200 entry crediting P, so 237110100 ends with a net credit of
   * 800.
   */
  private static void apuracaoReceita1(EddyConnection transacao) throws SQLException {
    // Placeholder only: the single slot is overwritten with the row's plan code before any lookup,
    // so its initial value is not read.
    String[] debito    = {"0"};
    // Fixed counterpart for this pass. Its single element makes the inner loop run exactly once
    // per query row.
    String[] credito   = {"237110100"};
    // Two queries over months up to 12 that skip rows typed GEN, the type the month-14
    // encerramento steps post with. The first sums amounts where a matching class-4 account was
    // the credit side and tags them 'C'; the second does the same for the debit side and tags them
    // 'D'. Grouping by plan, tag, ID_LANCTO, TIPO and the first 8 characters of ID_RECEITA keeps
    // one row per source launch and receita prefix, and each row is carried into its own entry.
    String[] sqlarray  = {"select pc.ID_PLANO, sum(d.VALOR) as VALOR, 'C' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pc.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pc.ID_PLANO from 5 for 1) = '1' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6",
                        "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pd.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pd.ID_PLANO from 5 for 1) = '1' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6"};

    // Runs the credit-side query first and the debit-side query second. Each query gets its own
    // statement, closed once its rows are consumed.
    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        // Runs once per row because both arrays hold one element; index i pairs debito with
        // credito.
        for (int i = 0; i < credito.length; i++) {
          // Column 1 is ID_PLANO of the class-4 account being closed, so this becomes the
          // debit-side code before any swap.
          debito[i] = rs.getString(1);

          // Both codes are resolved for the exercise in Global. The checks below treat -1 as not
          // found and abort the pass with a RuntimeException naming the code.
          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          // Grouped sum for this launch and receita prefix. A NULL sum would read as 0 through
          // getDouble.
          double valor = rs.getDouble("VALOR");

          // For a 'C' row the default orientation debits the class-4 account and credits
          // 237110100; a 'D' row swaps the two. Example: a 'D' row of 200 ends with credor set to
          // the class-4 id and devedor set to the 237110100 id, so the 200 debit it carried during
          // the year is undone.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          // Creates a fresh holder for each row so one group's receita prefix cannot carry into
          // the next. Only id_receita is filled; the other fields keep their defaults.
          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // Keeps the source row's ID_LANCTO and TIPO and uses month 14, the year's last day and
          // the value of Global.gAcesso.getSgbd().
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          // Credor side with flag true and devedor side with flag false, both in month 14 with the
          // same value. These must stay consistent with the processarDiario call above.
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      // Closes the statement behind this result set before the next query opens its own.
      rs.getStatement().close();
    }
  }

  /**
   * Same procedure as apuracaoReceita1, for class-4 plans whose fifth digit is 2, closed into
   * 237120100 in month 14.
   */
  private static void apuracaoReceita2(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237120100"};
    // Matches the digit-1 queries except for the fifth-digit filter '2'. Both queries must keep
    // column 1 as the plan code and keep the labels VALOR, NATUREZA, ID_LANCTO, TIPO and
    // ID_RECEITA, because the loop reads by position and by label.
    String[] sqlarray = {"select pc.ID_PLANO, sum(d.VALOR) as VALOR, 'C' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pc.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pc.ID_PLANO from 5 for 1) = '2' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6",
                        "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pd.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pd.ID_PLANO from 5 for 1) = '2' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6"};

    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        for (int i = 0; i < credito.length; i++) {
          // Replaces the placeholder with the row's class-4 code before the lookups.
          debito[i] = rs.getString(1);

          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // A 'D' row swaps sides so the entry opposes the original movement. Example: credits 600
          // and debits 100 on one plan leave a net credit of 500 on 237120100.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // Month 14 entry that keeps the source launch and TIPO and passes the receita prefix
          // through contacorrente.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      // Releases this query's statement before the debit-side query runs.
      rs.getStatement().close();
    }
  }

  /**
   * Same procedure for class-4 plans with fifth digit 3, closed into 237130100 in month 14.
   */
  private static void apuracaoReceita3(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237130100"};
    // Fifth-digit filter '3'. Otherwise the text matches the other receita queries, including the
    // exclusion of GEN rows and of months after 12.
    String[] sqlarray  = {"select pc.ID_PLANO, sum(d.VALOR) as VALOR, 'C' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pc.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pc.ID_PLANO from 5 for 1) = '3' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6",
                        "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pd.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pd.ID_PLANO from 5 for 1) = '3' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6"};

    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        for (int i = 0; i < credito.length; i++) {
          // The row's class-4 code becomes the debit-side code before the possible swap.
          debito[i] = rs.getString(1);

          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // A 'D' tag means the class-4 account was debited during the year, so it is credited
          // here and 237130100 is debited.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // Posts to month 14 on the year's last day, keeping the row's ID_LANCTO and TIPO.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same procedure for class-4 plans with fifth digit 4, closed into 237140100 in month 14.
   */
  private static void apuracaoReceita4(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito = {"237140100"};
    // Fifth-digit filter '4'. Grouping and labels match the other receita passes, so the loop body
    // can stay identical.
    String[] sqlarray = {"select pc.ID_PLANO, sum(d.VALOR) as VALOR, 'C' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pc.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pc.ID_PLANO from 5 for 1) = '4' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6",
                        "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pd.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pd.ID_PLANO from 5 for 1) = '4' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6"};

    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        // One iteration per row; i is always 0.
        for (int i = 0; i < credito.length; i++) {
          debito[i] = rs.getString(1);

          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // Swap rule as in the other receita passes: a 'D' row credits the class-4 account and
          // debits 237140100.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // Month 14 entry carrying the source launch, TIPO and receita prefix.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same procedure for class-4 plans with fifth digit 5, closed into 237150100 in month 14.
   */
  private static void apuracaoReceita5(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237150100"};
    // Fifth-digit filter '5'; credit side first, debit side second.
    String[] sqlarray  = {"select pc.ID_PLANO, sum(d.VALOR) as VALOR, 'C' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pc.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pc.ID_PLANO from 5 for 1) = '5' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6",
                        "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA, d.ID_LANCTO, d.TIPO, substring(d.ID_RECEITA from 1 for 8) as ID_RECEITA\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                        "where d.TIPO <> 'GEN'\n" +
                        "and d.MES <= 12 \n" +
                        "and substring(pd.ID_PLANO from 1 for 1) = '4' \n" +
                        "and substring(pd.ID_PLANO from 5 for 1) = '5' \n" +
                        "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                        "group by 1,3,4,5,6"};

    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        for (int i = 0; i < credito.length; i++) {
          // Plan code of the class-4 account from column 1.
          debito[i] = rs.getString(1);

          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // 'D' rows are reversed by swapping, so the closing entry always opposes the summed
          // movement.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // Month 14 entry on the year's last day with the row's ID_LANCTO and TIPO.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      // Closes this query's statement before the loop moves to the next query.
      rs.getStatement().close();
    }
  }

  //************************************************************************************
  //APURAÇÃO DO SUPERAVIT DA DESPESA
  //************************************************************************************
  private static void apuracaoSuperavitDeficitDespesa(EddyConnection transacao) throws SQLException {
    // Five passes for class-3 plans with fifth digit 1 to 5, each closed into its own 2371x0100
    // account. They read only months up to 12, so none of them sees another's month-14 entries.
    apuracaoDespesa1(transacao);
    apuracaoDespesa2(transacao);
    apuracaoDespesa3(transacao);
    apuracaoDespesa4(transacao);
    apuracaoDespesa5(transacao);
  }

  /**
   * Closes class-3 plans with fifth digit 1 into 237110100 for month 14, with one entry per plan
   * and side rather than one per launch. Example: plan E debited 5000 and credited 1000 gets an
   * entry crediting E 5000 and one debiting E 1000, so 237110100 receives a net debit of 4000.
   */
  private static void apuracaoDespesa1(EddyConnection transacao) throws SQLException {
    // Codes are held as ints here and turned into strings for the lookup. The debit side is fixed,
    // and the credit slot is filled from each row.
    int[] debito    = {237110100};
    int[] credito   = {0};
    // Union of two grouped sums over months up to 12 without GEN rows: debit-side amounts tagged
    // 'D' first, then credit-side amounts tagged 'C'. Grouping by plan and tag only drops the
    // launch, TIPO and receita detail. The second branch leaves its sum unnamed; under UNION ALL
    // the column takes the first branch's label VALOR, which the loop reads.
    String sql = "select pd.ID_PLANO, sum(d.VALOR) as VALOR, 'D' as NATUREZA\n" +
                  "from CONTABIL_DIARIO d\n" +
                  "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
                  "where d.TIPO <> 'GEN'\n" +
                  "and d.MES <= 12 \n" +
                  "and substring(pd.ID_PLANO from 1 for 1) = '3' \n" +
                  "and substring(pd.ID_PLANO from 5 for 1) = '1' \n" +
                  "and d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n" +
                  "and d.ID_EXERCICIO = "+Global.exercicio+"\n" +
                  "group by 1,3" +
                  "\nunion all" +
                  "\nselect pc.ID_PLANO, sum(d.VALOR), 'C' as NATUREZA" +
                  "\nfrom CONTABIL_DIARIO d" +
                  "\nleft join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA" +
                  "\nwhere d.TIPO <> 'GEN'" +
                  "\nand d.MES <= 12 " +
                  "\nand substring(pc.ID_PLANO from 1 for 1) = '3' " +
                  "\nand substring(pc.ID_PLANO from 5 for 1) = '1' " +
                  "\nand d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n" +
                  "and d.ID_EXERCICIO = " + Global.exercicio + "\n" +
                  "group by 1,3";
      // Prints the generated SQL to standard output each time the pass runs.
      System.out.println(sql);
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        for (int i = 0; i < credito.length; i++) {
          // Parses column 1 as an Integer. A plan code with non-digit characters throws
          // NumberFormatException; nine-digit codes fit in an int.
          credito[i] = new Integer(rs.getString(1));
          // Appending an empty string turns the int back into code text for the lookup.
          int credor = Funcao.getIdPlanoConta(transacao, credito[i] + "", Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i] + "", Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // By default the entry credits the class-3 account and debits 237110100, which reverses
          // a debit-side total. A 'C' row swaps the sides to reverse a credit-side total.
          if (rs.getString("NATUREZA").equals("C")) {
            int tmp = devedor;
            devedor = credor;
            credor = tmp;
          }

          // Passes launch id -1, type DSP and a null detail holder, unlike the receita passes,
          // which keep the source launch and receita prefix.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      // Closes the union query's statement once every row has been posted.
      rs.getStatement().close();
  }

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 2
     */
    private static void apuracaoDespesa2(EddyConnection transacao) throws SQLException {
        // One-element arrays; the trailing commas in the initialisers add no element.
        int debito[] = new int[]{
            237120100,};
        int credito[] = new int[]{
            0,};

        // Same union as in apuracaoDespesa1 with the fifth-digit filter '2'. The unnamed sum in
        // the second branch is read as VALOR because UNION ALL takes the first branch's labels.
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

        // Echoes the SQL to standard output before running it.
        System.out.println(sql);
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 0; i < credito.length; i++) {
                // Throws NumberFormatException if column 1 is not purely numeric.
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

                // 'C' rows swap the sides, so 237120100 is credited and the class-3 account
                // debited by that total.
                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                // Month 14 entry with launch -1, type DSP and no detail holder.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        // Closes the statement after the last row.
        rs.getStatement().close();
    }

    /**
     * Apuração das contas de despesa (classe 3) com quinto digito 3
     */
    private static void apuracaoDespesa3(EddyConnection transacao) throws SQLException {
        // Debit counterpart 237130100, credit slot filled per row.
        int debito[] = new int[]{
            237130100,};
        int credito[] = new int[]{
            0,};

        // Union for fifth digit 3, debit-side totals first and credit-side totals second.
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
                // The row's class-3 code goes into the credit slot and is looked up next.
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

                // Swap for 'C' rows: with credits 250 on the plan, the entry debits the plan 250
                // and credits 237130100.
                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                // Posted in month 14 on the year's last day with type DSP.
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
        // Debit counterpart 237140100 for class-3 plans with fifth digit 4.
        int debito[] = new int[]{
            237140100,};
        int credito[] = new int[]{
            0,};

        // Same union shape with the fifth-digit filter '4'. Column order matters because the loop
        // reads column 1 by position.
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
                // Converts the plan code to int, and back to text for the lookup below.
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

                // 'C' rows reverse their credit total; 'D' rows keep the default of crediting the
                // class-3 account.
                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                // Month 14, type DSP, launch -1, null detail holder.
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
        // Debit counterpart 237150100 for class-3 plans with fifth digit 5.
        int debito[] = new int[]{
            237150100,};
        int credito[] = new int[]{
            0,};

        // Union for fifth digit 5 over months up to 12, skipping GEN rows.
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
                // Plan code from column 1, parsed to int.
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

                // Sides swapped for 'C' rows so each total is opposed.
                if (rs.getString("NATUREZA").equals("C")) {
                    int tmp = devedor;
                    devedor = credor;
                    credor = tmp;
                }

                // Month 14 entry on the year's last day.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            }
        }
        // Releases the union query's statement.
        rs.getStatement().close();
    }

    /**
     * Runs the month-13 steps in a fixed order and then removes month-13 rows for accounts that
     * have no balance either before or during month 13. The cleanup has to come last because it
     * judges accounts by the month-13 rows that every earlier step has posted.
     */
    static void contabilizarMesTreze(EddyConnection transacao) throws SQLException {
        // Posts one netted entry per account pair, unlike the later control steps, which post one
        // entry per source movement.
        controleDisponibilidadeFinanceira(transacao);

        // Mirrors each movement on the listed liability accounts onto its counterpart, copying the
        // source row's detail fields.
        controleFornecedoresObrigacoes(transacao);
        // Same per-movement mirroring, for two pairs that both move onto 794300000.
        controleAdiantamentos(transacao);
        // Restos-related controls, then extra entries for 6329-prefixed accounts and for the
        // 631990000 commitment totals.
        controleRestoPagar(transacao);
        // Twelve further pairs handled by per-movement mirroring.
        outrosControles(transacao);

        // CONTROLES POTENCIAIS
        potenciaisAtivo(transacao);
        // Potential-liability accounts, mirrored in the same way as the potential-asset accounts
        // above.
        potenciaisPassivo(transacao);

        // encerramento execucao orcamentaria
        inscricaoRestosProcessados(transacao);
        // EMR commitments with no liquidation in the year, less the pending pre-liquidated amount.
        inscricaoRestosNaoProcessados(transacao);
        // One pair of entries per pending pre-liquidation.
        inscricaoRestosEmLiquidacao(transacao);

        // apuracao
        resultadoAcumulado(transacao);

        // Mirrors the movements of 218919903 onto 237110302.
        transferidos2012(transacao);

        // Only that one exercise runs the correction; every other year skips it.
        if (Global.exercicio == 2014) {
            // acerto de empenhos em liquidacao, apenas no exercicio de 2014
            acertoEmpenhoEmLiquidacao(transacao);
        }

        // apaga os lancamentos do mes 13 das contas com saldo anterior e movimento do mes 13 zerados
        Set<String> contasRemover = new HashSet<>();
        // Selects plan codes with month-13 ledger rows whose net (credits minus debits) before
        // month 13 is zero and whose month-13 net is also zero. The prior balance is computed per
        // month-13 row and then summed, and a zero balance stays zero however many rows repeat it.
        // Coalesce makes an account with no earlier rows count as zero. Example: prior balance 0
        // with month-13 credits 400 and debits 400 qualifies; a prior balance of 50 does not.
        String sql
                = "select p.id_plano from CONTABIL_RAZAO r\n"
                + "inner join contabil_plano_conta p on p.id_regplano = r.id_regplano\n"
                + "where r.mes = 13 and r.id_exercicio = " + Global.exercicio + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "group by 1\n"
                + "having coalesce(sum((select sum(VL_CREDITO) - sum(VL_DEBITO) from CONTABIL_RAZAO RR where \n"
                + "RR.ID_ORGAO = r.ID_ORGAO and RR.ID_EXERCICIO = r.ID_EXERCICIO and \n"
                + "RR.ID_REGPLANO = r.ID_REGPLANO and RR.MES < r.mes)), 0) = 0 and sum(vl_credito) - sum(vl_debito) = 0\n";
        // All codes are collected into a set and this query is closed before any delete runs, so
        // the deletes never run while this result set is open.
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            contasRemover.add(rs.getString(1));
        }
        // Closed here, ahead of the delete loop.
        rs.getStatement().close();
        for (String c : contasRemover) {
            // Removes that plan's month-13 ledger rows, matching the plan through each row's
            // register id.
            sql = "delete from CONTABIL_RAZAO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and (select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_REGPLANO) = " + Util.quotarStr(c);
            Statement s = transacao.createEddyStatement();
            s.executeUpdate(sql);

            // Removes month-13 journal rows in which the plan is either side, so the other side of
            // each such entry also leaves the journal.
            sql = "delete from CONTABIL_DIARIO d where d.MES = 13 and d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and ((select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_CREDORA) = " + Util.quotarStr(c)
                    + " or (select ID_PLANO from " + "CONTABIL_PLANO_CONTA P where P.ID_REGPLANO = d.ID_DEVEDORA) = " + Util.quotarStr(c) + ")";
            s.executeUpdate(sql);
            // A single statement serves both deletes for a plan and is closed before the next
            // plan.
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

        // Paired by index with naturezaDevedora. Both arrays must keep the same length, because
        // the loop runs over naturezaDevedora.length and reads this array at the same index.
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

        // For each pair, the balance of the account to debit, up to month 13, sets both the amount
        // and the direction of a month-14 GEN entry.
        for (int i = 0; i < naturezaDevedora.length; i++) {
            int conta_debitar = naturezaDevedora[i];
            int conta_creditar = naturezaCredora[i];

            // Sums debits and credits per register id of the plan code up to month 13, so the
            // month-14 entries that the apuração steps post earlier in the same pass are excluded.
            String sql = "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                    + "where P.ID_PLANO = '" + conta_debitar + "'\n"
                    + "and R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 13\n"
                    + "and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            // Only the first group row is used. If the code has no ledger rows, nothing is posted
            // for this pair.
            if (rs.next()) {
                // The plan's NATUREZA picks the sign: a D plan gives debits minus credits and any
                // other plan gives credits minus debits. A positive result is therefore a balance
                // on the plan's own side.
                if (rs.getString(4).equals("D")) {
                    valor = rs.getDouble(2) - rs.getDouble(3);
                } else {
                    valor = rs.getDouble(3) - rs.getDouble(2);
                }
                // Closed before the lookups, which run their own queries.
                rs.getStatement().close();

                String tmp = String.valueOf(conta_debitar);

                // Replaces the code with its register id; -1 aborts, and the message uses the code
                // kept in tmp.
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
                // Example: a C plan with credits 1000 and debits 200 gives 800, so the account to
                // debit is debited 800 and its balance reaches zero. With credits 200 and debits
                // 1000 the result is -800, the sides swap, and 800 is credited to it.
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                } else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                // Makes the amount positive once the sign has been turned into the choice of
                // sides.
                valor *= (valor < 0 ? -1 : 1);

                // Launch -1, type GEN, month 14, no detail holder.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "GEN", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            } else {
                // No ledger rows for the code: close the statement and move to the next pair.
                rs.getStatement().close();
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

        // Paired by index with naturezaDevedora; the loop bound is naturezaDevedora.length, so
        // this array must be at least as long.
        int naturezaCredora[] = new int[]{
            521210000,
            521210000,
            722110102,
            722110302,
            621310000,
            621120100,
        };

        // Six pairs: the first two both move balances into 521210000, and the last two both debit
        // 521120101.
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

            // Ledger totals up to month 13, grouped per register id and nature, so this pass's
            // month-14 entries are not counted.
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            // Sign follows the nature of the plan being read. Example: a C plan with credits 300
            // and no debits gives 300, and the pair is posted as listed.
            if (rs.next()) {
                if (rs.getString(4).equals("D")) {
                    valor = rs.getDouble(2) - rs.getDouble(3);
                } else {
                    valor = rs.getDouble(3) - rs.getDouble(2);
                }
                rs.getStatement().close();

                String tmp = String.valueOf(conta_debitar);

                // Lookups run after the statement is closed; a missing code aborts the step with a
                // RuntimeException.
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
                // A negative balance swaps devedor and credor, so the entry always moves the
                // absolute amount in the direction that opposes the balance's sign.
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                } else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                // The sign is already expressed by the side choice, so only the magnitude is kept.
                valor *= (valor < 0 ? -1 : 1);

                // Month 14 GEN entry with launch -1 and no detail holder.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "GEN", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);

            } else {
                // No rows for the code: nothing is posted for this pair.
                rs.getStatement().close();
            }

        }
    }

	/**
	 * Closes the two deduction pairs for month 14. Each entry is sized from the balance, up to
	 * month 13, of the account to credit.
	 */
	private static void encerramentoPrevisaoDeducao(EddyConnection transacao) throws SQLException {
	    // Matched by index with creditar; the loop uses debitar.length.
	    int[] debitar = {
                521120101,
                521120200
        };

        int[] creditar = {
                621120100,
                621120200
        };

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // Reads the account to credit, grouped per register id and nature.
            String sql =
                "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where P.ID_PLANO = '"+conta_creditar+"'\n" +
                "and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13\n"+
                "and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
                "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            if (rs.next()) {

                // D nature gives debits minus credits; any other nature gives credits minus
                // debits.
                if (rs.getString(4).equals("D"))
                    valor = rs.getDouble(2) - rs.getDouble(3);
                else
                    valor = rs.getDouble(3) - rs.getDouble(2);


                // Closed before the two lookup queries run.
                rs.getStatement().close();

                String tmp = String.valueOf(conta_debitar);
                // Register ids replace the codes; -1 aborts with the code in the message.
                conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_debitar == -1)
                    throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                tmp = String.valueOf(conta_creditar);
                conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_creditar == -1)
                    throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                int devedor,credor;

                // Example: credits 100 and debits 400 on a C plan give -300, so 300 is posted with
                // the account to credit as devedor.
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                }
                else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                // Absolute value after the sides are chosen.
                valor = valor < 0 ? -1 * valor : valor;

                /*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
                Contabilizacao.processarDiario(transacao, Global.Orgao.id,
                        Global.exercicio, -1, "GEN", credor, devedor,valor,
                        "31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
                // Both ledger calls use month 14, matching the processarDiario call above.
                Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                        14, Global.exercicio,credor,true,valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                        14, Global.exercicio,devedor,false,valor);

            } else {
                rs.getStatement().close();
            }
        }
	}
	
	/**
	 * Closes fixed-expense accounts. For each of twelve pairs, the balance of the account to debit
	 * up to month 13 becomes a month-14 GEN entry against its counterpart.
	 */
	private static void encerramentoFixacao(EddyConnection transacao) throws SQLException {
		
		// Matched by index with creditar; the loop bound is debitar.length.
		int[] debitar = {
				522190109,
				522190400,
				622130200,
				622110000,
				622130400,
				622130300,
				622120200,
				622130100,
				622210000,
				622220000,
				622290000,
				622300000
		};

		// Several targets repeat (522110100 appears five times). Each pair is still handled
		// separately and reads only its own debit account.
		int[] creditar = {
				522190101,
				522190101,
				522110100,
				522110100,
				522110100,
				522190400,
				522110100,
				522110100,
				522210000,
				522220000,
				522290000,
				522300000
		};

		// Each iteration opens and closes its own statement, whatever branch it takes.
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// Ledger balance of the account to debit up to month 13.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			// Only the first group row is used; with no rows the pair is skipped.
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                // The statement is closed before the lookups in this branch and in the else branch
                // below.
                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				// Example: a C plan with credits 900 and debits 100 gives 800, so the account to
				// debit is debited 800 and the target credited.
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				// Only the magnitude goes on; the sign is already expressed by the side choice.
				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				// Month 14 for both ledger calls, the same month passed to processarDiario.
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			} else {
				rs.getStatement().close();
			}

		}
	}
	
	/**
	 * Closes dotação accounts for month 14. Unlike encerramentoFixacao, it sizes each entry from
	 * the account to credit, and its loop runs over creditar.length, so debitar must be at least
	 * as long.
	 */
	private static void encerramentoDotacao(EddyConnection transacao) throws SQLException {
		
		// Ten pairs: five debit 522139900, four debit 522190400, and one debits 521110000.
		int[] debitar = {
				522139900,
				522139900,
				522139900,
				522139900,
				522139900,
				
				522190400,
				522190400,
				522190400,
				522190400,
				
				521110000
		};

		// Ten credit-side codes, one per debit code at the same index.
		int[] creditar = {
				522130100,
				522130200,
				522130300,
				522130400,
				522130700,

				522120100,
				522120201,
				522120202,
				522120203,
				
				621320000
		};

		// The bound comes from creditar, while both arrays are read at index i.
		for (int i = 0; i < creditar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// Reads the balance of the account to credit up to month 13.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_creditar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				// The nature decides the sign, so a positive value is a balance on the plan's own
				// side.
				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				// Example: credits 500 and debits 0 on a C plan give 500, so the account to debit
				// is debited and the account to credit credited 500, leaving the credited account
				// with 1000 net; a negative balance swaps the sides.
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				// Absolute amount once the direction is fixed.
				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				// Credor with flag true and devedor with flag false, both in month 14.
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			} else {
				rs.getStatement().close();
			}

		}
	}
	
	/**
	 * Closes commitment execution accounts in eleven pairs for month 14, each sized from the
	 * balance of the account to debit up to month 13.
	 */
	private static void encerramentoExecucaoEmpenho(EddyConnection transacao) throws SQLException {
		
		// Matched by index with creditar; several pairs credit 522920101 or 522910100.
		int[] debitar = {
				522910900,
				622910100,
				622910200,
				622910300,
				522910300,
				
				522910300,
				522920103,
				622920101,
				622920102,
				622920103,
				622920104
		};

		int[] creditar = {
				522910100,
				522910200,
				522920101,
				522920101,
				522920101,
				
				522920101,
				522920101,
				522910100,
				522910100,
				522910100,
				522910100
		};

		// Bound taken from debitar.length; the arrays must stay the same length.
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// Balance of the account to debit, grouped per register id and nature.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				// The sign follows the plan's nature, as in the other closing steps.
				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				// Negative balance: the target account becomes devedor and the account read
				// becomes credor.
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				// Month 14 on both ledger sides.
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			} else {
				rs.getStatement().close();
			}

		}
	}
	
	/**
	 * Runs after encerramentoFixacao and encerramentoDotacao and reads 522190400 up to month 14.
	 * The month-14 entries those steps post to that account are therefore part of the balance it
	 * moves into 522110100.
	 */
	private static void encerramentoSaldoOrcamento(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				522190400
		};

		int[] creditar = {
				522110100
		};

		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// MES <= 14 here, unlike the other closings, which stop at month 13.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 14"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			// If the account has no ledger rows at all, nothing is posted.
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				// A negative balance reverses the entry so the absolute amount still opposes it.
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				// Month 14 entry, typed GEN like the other closings.
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			} else {
				rs.getStatement().close();
			}

		}
	}
	
	/**
	 * Closes control accounts for month 14 in 22 pairs, each sized from the balance of the account
	 * to debit up to month 13.
	 */
	private static void encerramentoControle(EddyConnection transacao) throws SQLException {
		
		// Matched by index with creditar; groups of three or five debit accounts share one target
		// account.
		int[] debitar = {
				722110209,
				822110201,
				822110202,
				
				722110309,
				822110301,
				822110302,
				
				722110409,
				822110401,
				822110402,
				
				722110509,
				822110501,
				822110502,
				
				822120101,
				822120102,
				
				791190000,
				891110000,
				891120000,
				
				722110109,
				822110101,
				822110102,
				822110103,
				822110104
		};

		// Counterparts for each debit code at the same index, 22 in all.
		int[] creditar = {
				722110201,
				722110201,
				722110201,
				
				722110301,
				722110301,
				722110301,
				
				722110401,
				722110402,
				722110402,
				
				722110501,
				722110502,
				722110502,
				
				722120100,
				722120100,
				
				891190000,
				791110000,
				791110000,
				
				722110101,
				722110101,
				722110101,
				722110101,
				722110101
		};

		// Loop bound is debitar.length.
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			if(conta_creditar == 722110102)
				System.out.println("xx");
			
			// Balance of the account to debit up to month 13, grouped per register id and nature.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			
			
			double valor = 0;			
			if (rs.next()) {

				// D nature gives debits minus credits; any other nature gives the reverse.
				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
				

				// Zero balances are skipped here. In this branch the statement is closed before the
				// lookups.
				if (valor != 0.0) {
					
					rs.getStatement().close();
					
					String tmp = String.valueOf(conta_debitar);
					conta_debitar = Funcao.getIdPlanoConta(transacao,
							tmp, Global.exercicio);
					if (conta_debitar == -1)
						throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

					tmp = String.valueOf(conta_creditar);
					conta_creditar = Funcao.getIdPlanoConta(transacao,
							tmp, Global.exercicio);
					if (conta_creditar == -1)
						throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

					int devedor,credor;
					
					// Example: a C plan with debits 700 and credits 200 gives -500, so 500 is
					// posted with the target account as devedor.
					if (valor < 0) {
						devedor = conta_creditar;
						credor = conta_debitar;
					}
					else {
						devedor = conta_debitar;
						credor = conta_creditar;
					}

					valor = valor < 0 ? -1 * valor : valor;
					
					/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,
							Global.exercicio, -1, "GEN", credor, devedor,valor, 
							"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
					// Both ledger calls use month 14.
					Contabilizacao.processarRazao(transacao, Global.Orgao.id,
							14, Global.exercicio,credor,true,valor);
					Contabilizacao.processarRazao(transacao, Global.Orgao.id,
							14, Global.exercicio,devedor,false,valor);
				} else {
					rs.getStatement().close();
				}
			} else {
				// No rows for the code: close and continue.
				rs.getStatement().close();
			}
		}
	}
	
    /**
     * Runs last in month 14 over sixteen pairs and reads each debit account's balance up to month
     * 14, so the month-14 entries posted by every earlier closing step are counted.
     */
    private static void encerramentoFundeb(EddyConnection transacao) throws SQLException {
            
        // Matched by index with creditar_1; the loop bound is debitar_1.length.
        int[] debitar_1 = {
                621310000,
                621110000,
                621120100,
                621310100,
                521120101,
                521120101,
                521120200,
                521120200,
                621390000,
                521210100,
                522110100,
                522910100,
                522920101,
                522910200,
                522190101,
                522920101
        };
        
        
        int[] creditar_1 = {
                621120100,
                521110000,
                521120101,
                521120101,
                621120100,
                621310100,
                621120200,
                621320000,
                521110000,
                521110000,
                522190101,
                522920101,
                522910300,
                522920101,
                522110100,
                522910300
		};
        
        // Each pair opens and closes its own statement.
        for (int i = 0; i < debitar_1.length; i++) {
            int conta_debitar = debitar_1[i];
            int conta_creditar = creditar_1[i];

            // The query does not select NATUREZA but still groups by it, so the loop reads only
            // columns 2 and 3.
            String sql = 
                "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO) from CONTABIL_RAZAO R"+ "\n"+ 
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
                "where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
                "and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 14"+ "\n"+ 
                "and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
                "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            
            
            double valor = 0;
                       
            if (rs.next()) {
                
                // Always debits minus credits, whatever the plan's nature. Example: debits 300 and
                // credits 700 give -400, posted as 400.
                valor = rs.getDouble(2) - rs.getDouble(3);

                // Zero balances post nothing; the statement is closed in both branches.
                if (valor != 0.0) {
                    
                    rs.getStatement().close();
                    
                    String tmp = String.valueOf(conta_debitar);
                    conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                    if (conta_debitar == -1)
                        throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                    tmp = String.valueOf(conta_creditar);
                    conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                    if (conta_creditar == -1)
                        throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                    // the entry always debits the first account, whatever the sign of the balance
                    int devedor = conta_debitar;
                    int credor = conta_creditar;

                    // Absolute amount only, since the direction here does not depend on the sign.
                    valor = valor < 0 ? -1 * valor : valor;
                    
                    /*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
                    Contabilizacao.processarDiario(transacao, Global.Orgao.id,
                            Global.exercicio, -1, "GEN", credor, devedor,valor, 
                            "31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
                    
                    // Credor with flag true and devedor with flag false, month 14.
                    Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                            14, Global.exercicio,credor,true,valor);
                    
                    Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                            14, Global.exercicio,devedor,false,valor);
                } else {
                    rs.getStatement().close();
                }
                                
                
            } else {
                rs.getStatement().close();
            }
        }
    }

	/**
	 * Month-14 pass: apuração first, then the closings. Closings that read up to month 13 do not
	 * see this pass's entries. encerramentoSaldoOrcamento and encerramentoFundeb read up to month
	 * 14 and rely on running after the steps that post to their accounts.
	 */
	static void contabilizarMesQuatorze(EddyConnection transacao) throws SQLException {
		
		// Receita and despesa apuração read months up to 12 only.
		apuracaoSuperavitDeficitReceita(transacao);
		// Despesa apuração follows receita; both post into the 2371x0100 accounts.
		apuracaoSuperavitDeficitDespesa(transacao);
		
		// Closing steps start here; each posts type GEN entries in month 14.
		encerramentoPrevisaoInicial(transacao);
		encerramentoFixacao(transacao);
		encerramentoDotacao(transacao);
		encerramentoExecucaoEmpenho(transacao);
		encerramentoControle(transacao);
		// Placed after encerramentoFixacao and encerramentoDotacao, whose month-14 entries on
		// 522190400 it includes.
		encerramentoSaldoOrcamento(transacao);
        // Reads the credit-side balance up to month 13.
        encerramentoPrevisaoDeducao(transacao);
        encerramentoPrevisaoAdicional(transacao);
        // Last step, because it reads balances up to month 14.
        encerramentoFundeb(transacao);
		
	}

    /**
     * Posts one month-13 entry per pair, sized by the net of the account to debit over months up
     * to 12 without GEN rows: credits from the first query minus debits from the second. The
     * direction is fixed, with devedor always the account to debit; only the magnitude follows the
     * net. Example: credits 900 and debits 400 give 500; credits 300 and debits 700 give 400,
     * posted the same way.
     */
    private static void controleDisponibilidadeFinanceira(EddyConnection transacao) throws SQLException {
        String sql;
        // Two pairs, both credited to 792000000, matched by index.
        int[] debitar = { 892120000, 892220000 };
        int[] creditar = { 792000000, 792000000 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // Sum of amounts credited to the account to debit. An aggregate without GROUP BY
            // returns one row even with no matches, so the loop body runs once and a NULL sum
            // reads as 0.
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
            while (rs.next()) {
                double vl_resultado = rs.getDouble(1);

                // The same filter applied to the debit side.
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
                // The aggregate always yields a row, so the result of next() is not checked.
                rs1.next();

                vl_resultado -= rs1.getDouble(1);

                rs1.getStatement().close();

                // A zero net skips the pair; rs1 is already closed, and rs is closed after the
                // loop.
                if (vl_resultado == 0) continue;

                // Lookups are done only when there is something to post.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);

                // Only the magnitude is kept.
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                // Type E13, launch -1, month 13, no detail holder.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, null, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }
            rs.getStatement().close();
        }
    }

    /**
     * Mirrors every movement of months up to 12 (without GEN rows) on each account to debit onto
     * its counterpart, one month-13 entry per source row, with the row's detail fields copied.
     * Example: credited 1000 and debited 300 in two rows gives a month-13 debit of 1000 and credit
     * of 300 on it, so its 700 credit moves to the counterpart.
     */
    private static void controleFornecedoresObrigacoes(EddyConnection transacao) throws SQLException {
        String sql;
        // Four pairs matched by index with creditar.
        int[] debitar = { 223110100, 223210100, 228911102, 228910501 };
        int[] creditar = { 223110200, 223210200, 228911103, 228910502 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // select d.* so the columns read below come straight from CONTABIL_DIARIO; the joins
            // serve only the plan-code filter on the credit side.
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
                // A new holder per row; the common fields mark it as month 13, type and event E13,
                // dated at the year's last day.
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
                // ID_ORGAO_CONTA_DEST goes into id_orgao_conta here, while outrosControles puts it
                // into id_destino.
                lancto.id_orgao_conta = rs.getString("ID_ORGAO_CONTA_DEST");
                // Replaces the Global organ set a few fields earlier with the row's own ID_ORGAO.
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                double vl_resultado = rs.getDouble("VALOR");

                // Rows with zero value post nothing.
                if (vl_resultado == 0) continue;

                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);

                // Positive magnitude; the side choice is fixed for this loop.
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);

                // Launch -1 with the filled holder, so the source detail travels with the new
                // entry.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor,
                    devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true,
                    vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false,
                    vl_resultado);
            }
            rs.getStatement().close();

            // Second query: rows where the account to debit was the debit side.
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

                // Sides reversed relative to the first loop: the account to debit is credited
                // here, which undoes its debits.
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
            // Closes the second query's statement before the next pair.
            rs.getStatement().close();
        }
    }

    /**
     * Same per-movement mirroring as controleFornecedoresObrigacoes, for two pairs that both move
     * onto 794300000.
     */
    private static void controleAdiantamentos(EddyConnection transacao) throws SQLException {
        String sql;
        // Matched by index with creditar.
        int[] debitar = { 894320000, 894330000 };
        int[] creditar = { 794300000, 794300000 };
        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // Rows where the account to debit was credited, over months up to 12 and without GEN
            // rows.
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

                // Zero-value rows are skipped before any lookup.
                if (vl_resultado == 0) continue;

                // Credited rows are answered with a debit to the same account.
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
            rs.getStatement().close();

            // Rows where the account to debit was debited are answered in the opposite direction
            // below.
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

                // Reversed sides, so each debit is offset by a credit of the same amount.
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
            rs.getStatement().close();
        }
    }

    
    /**
     * Three parts: per-movement mirroring for two pairs onto 794300000, then entries for movements
     * credited to plans starting with 6329, then one entry per commitment from the net of VAR rows
     * on 631990000.
     */
    private static void controleRestoPagar(EddyConnection transacao) throws SQLException {
        String sql;
        ResultSet rs;

        //1 debito , 2 credito
        int[] debitar = {894320000, 894330000};
        // Matched by index with debitar.
        int[] creditar = {794300000, 794300000};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // Rows of months up to 12, without GEN rows, where the account to debit is the credit
            // side.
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
                lancto.id_orgao = rs.getString("ID_ORGAO");
                lancto.id_contrato = rs.getString("ID_CONTRATO");
                lancto.id_convenio = rs.getString("ID_CONVENIO");
                lancto.dt_previsao = rs.getDate("DT_PREVISAO");

                // Keeps the source ID_LANCTO unless it reads as 0 (getInt also returns 0 for SQL
                // NULL); in that case -1 is passed.
                int id_lancto = -1;
                if (rs.getInt("ID_LANCTO") != 0) {
                    id_lancto = rs.getInt("ID_LANCTO");
                }

                double vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                // This loop passes the source launch id, while the second loop always passes -1.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();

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
                // Reversed sides for rows where the account to debit was debited.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                // Launch -1 and the copied detail holder, month 13.
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();
        }

        // Rows of months up to 12, without GEN rows, whose credit account's plan code starts with
        // 6329.
        sql = "select d.*\n"
                + "from CONTABIL_DIARIO d\n"
                + "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.TIPO <> 'GEN'\n"
                + "and d.MES <= 12 and pc.ID_PLANO like '6329%'\n"
                + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio;
        rs = transacao.createEddyStatement().executeQuery(sql);

        // Resolved once for all rows and checked before the loop; every entry in this part credits
        // 532200000.
        int credor = Funcao.getIdPlanoConta(transacao, "532200000", Global.exercicio);
        if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 532200000");
        }

        while (rs.next()) {
            double valor = rs.getDouble("VALOR");
            // The debit side is the source row's own credit register id, taken directly rather
            // than resolved by plan code.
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
            // Source launch id kept when it is non-zero.
            if (rs.getInt("ID_LANCTO") != 0) {
                id_lancto = rs.getInt("ID_LANCTO");
            }

            // Type M13 with the source VALOR as stored, in month 13.
            Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "M13", credor, devedor, valor,
                    "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);

        }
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
        // Per-commitment totals of VAR rows touching 631990000 in the exercise and organ, with no
        // month filter. The inner branches sum credits and debits separately, and the outer query
        // adds them per commitment and detail set, returning saldo as credits minus debits.
        // Example: credits 500 and debits 200 give saldo 300.
        rs = transacao.createEddyStatement().executeQuery(sql);

        // Both ids are resolved once; if either is missing, the step aborts before any row is
        // posted.
        credor = Funcao.getIdPlanoConta(transacao, "531200000", Global.exercicio);
        int devedor = Funcao.getIdPlanoConta(transacao, "631990000", Global.exercicio);

        if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 531200000");
        }
        if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: 631990000");
        }

        // One entry per commitment group, crediting 531200000 and debiting 631990000.
        while (rs.next()) {
            // saldo is passed as computed, with no change of sign.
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

            // Type M13, launch -1, month 13, with the commitment's detail fields in the holder.
            Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, id_lancto, "M13", credor, devedor, valor,
                    "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
            Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);

        }
        rs.getStatement().close();

    }

    /**
     * Mirrors movements for twelve pairs with the same pattern as controleFornecedoresObrigacoes.
     * Pairs that share a counterpart (794600000 four times, 732000000 twice) are handled
     * separately.
     */
    private static void outrosControles(EddyConnection transacao) throws SQLException {
        String sql;
        ResultSet rs;

        //[1] debito , [2] credito
        int[] debitar = {894610300, 894610400, 894620300, 894620400, 894110200, 894210102, 894210202, 894520000, 894410200, 894420200, 832400000, 832500000};
        // Counterparts matched by index with debitar; the loop bound is debitar.length.
        int[] creditar = {794600000, 794600000, 794600000, 794600000, 794100000, 794210000, 794210000, 794500000, 794400000, 794400000, 732000000, 732000000};

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // Rows where the account to debit was credited.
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
                // Here ID_ORGAO_CONTA goes into id_orgao_conta and ID_ORGAO_CONTA_DEST into
                // id_destino.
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
                // Credited rows get a debit on the account to debit.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();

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
                // Debited rows get a credit on the account to debit, so its movement for the year
                // nets to zero.
                int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado *= (vl_resultado < 0) ? -1 : 1;

                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado,
                        "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());

                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();
        }

    }
    

    /**
     * Mirrors the movements of 17 potential-asset accounts onto their counterparts; the arrays are
     * matched by index and the loop bound is debitar.length.
     */
    private static void potenciaisAtivo(EddyConnection transacao) throws SQLException {
        //Reduz contas potenciais ativo
        int debitar[] = {811110102, 811110104, 811110106, 811110108, 811110114, 811110116, 811110110, 811110199, 811200102, 811200202, 811310102, 811310202, 811310302, 811310402, 811310502, 811319902, 811910200};
        // 17 counterparts, one per debit code.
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
            // Rows where the account to debit was the credit side.
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);

            // Declared once per pair and reassigned for every row in both loops.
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

                // Zero-value rows post nothing.
                vl_resultado = rs.getDouble("VALOR");
                if (vl_resultado == 0) {
                    continue;
                }

                // Credited rows: the counterpart is credited and the account to debit debited.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();

            // Second query, for rows where the account to debit was the debit side.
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

                // Reversed sides, undoing the debits.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();
        }
    }

    /**
     * Mirrors the movements of 38 potential-liability accounts onto their counterparts; several
     * counterparts (712210100, 712210200, 712219900, 712310800) receive five to seven accounts
     * each.
     */
    private static void potenciaisPassivo(EddyConnection transacao) throws SQLException {
       //Reduz contas potenciais passivo
        int debitar[] = {812110103, 812110106, 812110109, 812110112, 812110115, 812110118, 812210104, 812210105, 812210108, 812210109, 812210110, 812210111, 812210112, 812210204, 812210205, 812210208, 812210209, 812210210, 812219904, 812219905, 812219908, 812219909, 812219910, 812310102, 812310202, 812310302, 812310402, 812310502, 812310602, 812310702, 812310902, 812319902, 812310801, 812310802, 812310803, 812310804, 812310805, 812310806};
        // 38 counterparts, matched by index with debitar.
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
            // Rows where the account to debit was the credit side.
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

                // Credited rows get an opposite debit.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();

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

                // Debited rows get an opposite credit.
                credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
                devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
                vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
                Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
            }
            rs.getStatement().close();
        }
    }

	/**
	 * Two phases. First, each commitment of type EMR or SER liquidated in the exercise gets two
	 * month-13 entries of its liquidated total. Second, for 33 liability pairs, the method reads
	 * month-13 rows debiting 532700000 whose element's ID_CONTRAPARTIDA is that pair's debit code,
	 * posts the pair, and offsets any retentions.
	 */
	private static void inscricaoRestosProcessados(EddyConnection transacao) throws SQLException {
		// Pairs by index: 532700000 to 632100000 and 791200000 to 891210100 (debit to credit).
		int[] debitar_ = new int[]{532700000, 791200000};
		int[] creditar_ = new int[]{632100000, 891210100};
		// Liquidations dated in the exercise year, grouped per commitment together with its
		// expense, supplier, aplicação and ficha. The left join to p is not referenced by the
		// selected columns.
		String sql = ""
				+ "select e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, sum(l.VALOR) as VALOR, e.ID_EXERCICIO, D.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO, e.ID_FICHA\n"
				+ "from CONTABIL_LIQUIDACAO l\n"
				+ "inner join contabil_empenho e on e.id_regempenho = l.id_regempenho\n"
				+ "inner join contabil_despesa de on de.id_regdespesa = e.ID_SUBELEMENTO\n"
				+ "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = de.ID_CONTRAPARTIDA_RESTO\n"
				+ "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where e.TIPO_DESPESA IN ('EMR', 'SER')\n"
				+ "AND e.ID_EXERCICIO = " + Global.exercicio + "\n"
				+ "AND EXTRACT(YEAR FROM l.DATA) = " + Global.exercicio + "\n"
				+ "AND e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "GROUP BY 1, 2, 4, 5, 6, 7, 8";
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			// Both pairs use the same liquidated total, so a zero total skips both through
			// continue.
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar=debitar_[i];
				int conta_creditar = creditar_[i];
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento =  "E13";
				lancto.evento =  "E13";
				lancto.mes = 13;
				// ID_EXERCICIO of the commitment goes into id_exercicio_ficha.
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				// Fixed history text for this phase's entries.
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					// Magnitude only; the direction is fixed per pair.
					vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}

		// 33 liability codes matched by index with creditar; the loop bound is creditar.length.
		int[] debitar = new int[]{211110101,211110105,211210100,211310100
				,212110102,212110202,212130102,212130202,212140102,212140202,212150102,212150202
				,212210102,212210202,212310200,212330200,212340200,212350200,212410200,212510200
				,212530200,212540200,212550200,212610200
				,213110102,213110502,213210102,218910102,218910801,218911101,218919901,218920501,218929901};

		int[] creditar = new int[]{211110201,211110202,211210200,211310200
				,212110103,212110203,212130103,212130203,212140103,212140203,212150103,212150203
				,212210103,212210203,212310300,212330300,212340300,212350300,212410300,212510300
				,212530300,212540300,212550300,212610300
				,213110200,213110503,213210200,218910103,218910802,218911102,218919902,218920502,218929902};
		// A new query for each pair, reusing sql and rs.
		for(int i=0; i < creditar.length; i++) {
			int conta_debitar=debitar[i];
			int conta_creditar = creditar[i];
			// Reads month-13 rows debiting 532700000, the debit side the first phase posts in
			// month 13, so the first phase has to run before this loop. The inner join on l
			// requires the commitment to have a liquidation not marked as an annulment, and
			// p.ID_PLANO is the element's ID_CONTRAPARTIDA code.
			sql = "select d.ID_REGEMPENHO as ID, d.VALOR as VALOR, d.ID_EXERCICIO_FICHA, d.ID_DESPESA, d.ID_FORNECEDOR, d.ID_APLICACAO, d.ID_FICHA\n"
					+ "from CONTABIL_DIARIO d\n"
					+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
					+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
					+ "left join (select distinct ID_REGEMPENHO from CONTABIL_LIQUIDACAO where ANULACAO = 'N') l ON l.ID_REGEMPENHO = d.ID_REGEMPENHO\n"
					+ "inner join contabil_empenho e on e.id_regempenho = l.id_regempenho\n"
					+ "inner join contabil_despesa de on de.id_regdespesa = e.ID_SUBELEMENTO\n"
					+ "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = de.ID_CONTRAPARTIDA\n"
					+ "where d.TIPO <> 'GEN'\n"
					+ "and pd.ID_PLANO = '532700000'\n"
					+ "AND d.ID_EXERCICIO = " +   Global.exercicio + "\n"
					+ "and d.MES = 13 "  + "\n"
					+ "AND d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +"\n"
					+ "and p.ID_PLANO = " + Util.quotarStr(conta_debitar);
			rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento =  "E13";
				lancto.evento =  "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO_FICHA");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				// The single row's VALOR, with no grouping.
				double vl_resultado = rs.getDouble("VALOR");
				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
					// Month 13 entry moving the amount from the listed debit code to its credit
					// code.
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );

					// Obtencao de Retençoes.
					retencaoRestosProcessados(transacao, lancto.id_regempenho, credor, devedor, lancto);

				}
			}
		}
	}

	/**
	 * Obtencao de Retençoes.
	 */
	private static void retencaoRestosProcessados(EddyConnection transacao,
			int id_regempenho, int credor, int devedor, Contabilizacao.LanctoEscriturar lancto) throws SQLException {
		// Total of CONTABIL_RETENCAO values for the commitment, with the id appended as a number.
		// The aggregate always returns one row, and NULL reads as 0.
		String sql = "select SUM(r.VALOR) as VALOR \n"
				+ "from CONTABIL_RETENCAO r \n"
				+ "where r.ID_REGEMPENHO = " + id_regempenho;
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			// Writes into the caller's holder, so its historico and valor stay changed after the
			// call. The caller creates a fresh holder per row, so nothing carries into the next
			// row.
			lancto.historico = "INSCRIÇÃO RETENÇÃO DE RESTOS A PAGAR";
			lancto.valor = rs.getDouble("VALOR");
			double vl_resultado = rs.getDouble("VALOR");
			if (vl_resultado == 0) {
				continue;
			} else {
				vl_resultado = vl_resultado * (vl_resultado < 0 ? -1 : 1);
				// Swaps the caller's sides, so the retention is posted as the reverse of the
				// inscription entry. Example: an inscription of 1000 with retentions of 150 leaves
				// 850 net inscribed for that row.
				int conta_credora =  devedor;
				int conta_devedora = credor;
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", conta_credora, conta_devedora,vl_resultado,"31/12/"+Global.exercicio,lancto,13,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,conta_credora,true,vl_resultado );
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,conta_devedora,false,vl_resultado );
			}

		}

	}

	/**
	 * For each EMR commitment of the exercise with no liquidation dated in the year, posts two
	 * month-13 entries (791200000 to 891220100 and 531700000 to 631100000). The amount is the
	 * commitment's value less SER liquidations sharing its number and less pending
	 * pre-liquidations.
	 */
	private static void inscricaoRestosNaoProcessados(EddyConnection transacao) throws SQLException {
		int[] debitar_ = new int[]{791200000, 531700000};
		int[] creditar_ = new int[]{891220100, 631100000};
		// VALOR is the commitment value minus in-year liquidations of SER commitments with the
		// same number, exercise and organ; coalesce treats the absence of such liquidations as 0.
		// The count subquery keeps only commitments whose EMR number has no liquidation dated in
		// the year.
		String sql = "" +
				"select e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, sum(E.VALOR) - coalesce( sum((select sum(l.VALOR)\n" +
				"from CONTABIL_LIQUIDACAO l\n" +
				"inner join CONTABIL_EMPENHO ee ON ee.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
				"where ee.ID_EMPENHO = e.ID_EMPENHO\n" +
				"and ee.ID_EXERCICIO = e.ID_EXERCICIO\n" +
				"and ee.ID_ORGAO = e.ID_ORGAO\n" +
				"and ee.TIPO_DESPESA in ('SER')\n" +
				"and ee.ID_EXERCICIO = " + Global.exercicio + " and extract(year from l.DATA) = " + Global.exercicio + ")), 0.00) as VALOR, e.ID_EXERCICIO, d.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO, " +
				"e.ID_FICHA, null as ID_CONTA, '3' || substring(se.ID_DESPESA from 1 for 8) as DINAMICO_DEV" +
				"\nfrom CONTABIL_EMPENHO e" +
				"\ninner join CONTABIL_ORGAO o ON o.ID_ORGAO = e.ID_ORGAO" +
				"\ninner join CONTABIL_FICHA_DESPESA fh ON fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO" +
				"\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA" +
				"\ninner join CONTABIL_DESPESA se on se.ID_REGDESPESA = e.ID_SUBELEMENTO" +
				"\nwhere o.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
				" and e.TIPO_DESPESA in ('EMR')" +
				"\nand e.ID_EXERCICIO = " + Global.exercicio +
				"\nand (select count(ee.ID_EMPENHO)" +
				"\nfrom CONTABIL_LIQUIDACAO l" +
				"\ninner join CONTABIL_EMPENHO ee on ee.ID_REGEMPENHO = l.ID_REGEMPENHO" +
				"\nwhere ee.ID_EMPENHO = e.ID_EMPENHO" +
				"\nand ee.ID_EXERCICIO = e.ID_EXERCICIO" +
				"\nand ee.ID_ORGAO = e.ID_ORGAO and ee.TIPO_DESPESA IN ('EMR')" +
				"\nand ee.ID_EXERCICIO = " + Global.exercicio +
				"\nand extract(year from l.DATA) = " + Global.exercicio + ") = 0" +
				"\ngroup by 1, 2, 4, 5, 6, 7, 8, 9, 10";
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar = debitar_[i];
				int conta_creditar = creditar_[i];
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.historico ="INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				// Called once per pair, so the pre-liquidation query runs twice per row. Example:
				// VALOR 1000 with 300 pre-liquidated gives 700; a negative result is posted as its
				// absolute value.
				double vl_resultado = rs.getDouble("VALOR") - getVlPreliquidacao(rs.getString("ID"), transacao);

				if (vl_resultado == 0) {
					continue;
				} else {
					// Resolved per pair from the fixed codes.
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/" + Global.exercicio,lancto,13, Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}
	}

	/**
	 *  Soma o VALOR pré-liquidado, ainda não vinculado a uma liquidação, do empenho de restos a pagar,
	 *  somando também as pré-liquidações de anulação.
	 */
	private static double getVlPreliquidacao(String idRegempenhoResto,
			EddyConnection transacao) throws SQLException {
		// First sum: pre-liquidations that are not annulments and are not linked to a liquidation,
		// for the EMR empenho sharing the empenho number, exercise and organ. Annulled ones are
		// summed too: their (negative) annulments come in the second sum and net them out.
		String sql = "select  sum(p.valor)\n" +
				"from contabil_preliquidacao p\n" +
				"inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n" +
				"inner join contabil_empenho ee on ee.id_empenho = e.id_empenho and ee.id_exercicio = e.id_exercicio and ee.id_orgao = e.id_orgao and ee.tipo_despesa = 'EMR'\n" +
				"where  e.id_exercicio = " + Global.exercicio + "\n" +
				"and p.id_liquidacao is null" + "\n" + // nao vinculado a nenhuma liquidação
				"and p.anulacao <> 'S'" + "\n" +
				"and ee.id_regempenho =" + idRegempenhoResto;
		// An aggregate without GROUP BY, so next() returns true and an empty match gives NULL,
		// which reads as 0.
		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		if(rs.next()) {
			// Second sum: the rows marked as annulments (anulacao = 'S') of the same empenho, also
			// not linked to a liquidation.
			sql = "select  sum(p.valor)\n" +
					"from contabil_preliquidacao p\n" +
					"inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n" +
					"inner join contabil_empenho ee on ee.id_empenho = e.id_empenho and ee.id_exercicio = e.id_exercicio and ee.id_orgao = e.id_orgao and ee.tipo_despesa = 'EMR'\n" +
					"where e.id_exercicio = " + Global.exercicio + "\n" +
					"and p.id_liquidacao is null" + "\n" + // nao vinculado a nenhuma liquidação
					"and (select count(pp.valor) from contabil_preliquidacao pp where pp.id_anulacao = p.id_preliquidacao) <>  p.valor" + "\n" +
					"and p.anulacao = 'S'" + "\n" +
					"and ee.id_regempenho =" + idRegempenhoResto;
			// Opened while rs is still open; both are closed before the method returns.
			ResultSet rs2 = transacao.createStatement().executeQuery(sql);
			if(rs2.next()) {
				// Example: a first sum of 500 and a second sum of -200 return 300.
				double total = rs.getDouble(1) + rs2.getDouble(1);
				rs2.getStatement().close();
				rs.getStatement().close();
				return total;
			} else {
				double total = rs.getDouble(1);
				rs2.getStatement().close();
				rs.getStatement().close();
				return total;
			}

		} else {
			// Close and return 0 when the first query yields no row.
			rs.getStatement().close();
			return 0;
		}

	}

	/**
	 * Posts one pair of month-13 entries per pending pre-liquidation of the exercise and organ:
	 * 791200000 to 891220500 and 531700000 to 631200000, each of the pre-liquidation's own value.
	 */
	private static void inscricaoRestosEmLiquidacao(EddyConnection transacao)	throws SQLException {
		int[] debitar_ = new int[]{791200000,531700000};
		int[] creditar_ = new int[]{891220500,631200000};
		// Pre-liquidations that are not linked to a liquidation, not annulled by another row, and
		// not annulments themselves. Rows are not grouped, so a commitment with three pending
		// pre-liquidations yields three pairs of entries.
		String sql = ""
				+ "SELECT  e.ID_REGEMPENHO as ID, e.TIPO_DESPESA as TIPO, p.valor,  e.ID_EXERCICIO, d.ID_DESPESA, e.ID_FORNECEDOR, fh.ID_APLICACAO,\n"
				+ "e.ID_FICHA, null as ID_CONTA, '3' || substring(se.ID_DESPESA from 1 for 8) as DINAMICO_DEV\n"
				+ "from contabil_preliquidacao p\n"
				+ "inner join contabil_empenho e on e.id_regempenho = p.id_regempenho\n"
				+ "inner join CONTABIL_FICHA_DESPESA fh ON fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
				+ "inner join CONTABIL_DESPESA se on se.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
				+ "WHERE e.id_exercicio = " + Global.exercicio + "\n"
				+ "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and (select count(1) from contabil_preliquidacao pp where pp.id_anulacao = p.id_preliquidacao) = 0" + "\n" // nao vinculado a nenhuma anulação
				+ "and p.id_liquidacao is null" + "\n" // nao vinculado a nenhuma liquidação
				+ "and p.anulacao <> 'S'";

		ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
		while (rs.next()) {
			for(int i=0; i < debitar_.length; i++) {
				int conta_debitar = debitar_[i];
				int conta_creditar = creditar_[i];
				Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
				lancto.data = "31/12/" + Global.exercicio;
				lancto.id_exercicio= Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.tipo_evento = "E13";
				lancto.evento = "E13";
				lancto.mes = 13;
				lancto.id_exercicio_ficha = rs.getInt("ID_EXERCICIO");
				lancto.id_ficha = rs.getInt("ID_FICHA");
				lancto.id_despesa = rs.getString("ID_DESPESA");
				lancto.id_fornecedor = rs.getInt("ID_FORNECEDOR");
				lancto.id_aplicacao = rs.getString("ID_APLICACAO");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_regempenho = rs.getInt("ID");
				lancto.id_conta = rs.getInt("ID_CONTA");
				lancto.historico = "INSCRIÇÃO DE RESTOS A PAGAR DO EXERCÍCIO";
				// The pre-liquidation's own value; zero skips both pairs.
				double vl_resultado = rs.getDouble("VALOR");

				if (vl_resultado == 0) {
					continue;
				} else {
					int credor  = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_creditar),Global.exercicio);
					int devedor = Funcao.getIdPlanoConta(transacao,String.valueOf(conta_debitar),Global.exercicio);
					vl_resultado *= (vl_resultado < 0 ? -1 : 1);
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,Global.exercicio, -1, "E13", credor, devedor,vl_resultado,"31/12/" + Global.exercicio,lancto,13, Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,credor,true,vl_resultado );
					Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio,devedor,false,vl_resultado );
				}
			}
		}
	}

	
	
	/**
	 * Moves the movements of 237110100 over months up to 12 onto 237110200, one row at a time,
	 * with the same mirroring as the control steps.
	 */
	private static void resultadoAcumulado(EddyConnection transacao) throws SQLException {
		int[] debitar = {237110100};
		int[] creditar = {237110200};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			// Rows where 237110100 was the credit side, without GEN rows.
			String sql = ""
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
				+ "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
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
				// Credited rows: 237110200 is credited and 237110100 debited by the same amount.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
			rs.getStatement().close();
			// entries where the account was debited are posted in the opposite direction
			sql = "" 
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" 
				+ "and d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			// Rows where 237110100 was the debit side.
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
				// Reversed sides, so 237110100's movement for the year nets to zero.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
			rs.getStatement().close();
		}
	}
	
	/**
	 * Mirrors the movements of 218919903 onto 237110302, row by row.
	 */
	private static void transferidos2012(EddyConnection transacao) throws SQLException {
		int[] debitar = {218919903};
		int[] creditar = {237110302};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			// Rows where 218919903 was the credit side, over months up to 12 and without GEN rows.
			String sql = ""
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pc.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n"
				+ "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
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
				// Credited rows move to a credit on 237110302.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
			// entries where the account was debited are posted in the opposite direction
			sql = "" 
				+ "select d.*\n"
				+ "from CONTABIL_DIARIO d\n"
				+ "left join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n"
				+ "left join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n"
				+ "where d.TIPO <> 'GEN'\n"
				+ "and d.MES <= 12 and pd.ID_PLANO = " + Util.quotarStr(conta_debitar) + "\n" 
				+ "and d.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
				+ "and d.ID_EXERCICIO = " + Global.exercicio;
			// Rows where 218919903 was the debit side.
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
				// Reversed sides for debited rows.
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				vl_resultado *= (vl_resultado < 0 ? -1 : 1);
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, vl_resultado, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, vl_resultado);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, vl_resultado);
			}
		}
	}
	
	
	/**
	 * Reclassifies rows credited to 631200000 on one fixed date of the exercise. Each gets a
	 * month-13 entry of its absolute value, debiting 631200000 and crediting 631100000, with the
	 * row's launch id, historico and detail fields copied.
	 */
	private static void acertoEmpenhoEmLiquidacao(EddyConnection transacao) throws SQLException {
		int[] debitar = {631200000};
		int[] creditar = {631100000};
		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];
			// No type or month filter: every row on that date whose credit plan is 631200000
			// qualifies.
			String sql = ""
				+ "select d.*\n"
				+ "from contabil_diario d\n"
				+ "inner join contabil_plano_conta p on p.id_regplano = d.id_credora\n"
				+ "where d.data = '2014-01-01'\n"
				+ "and d.id_exercicio = " + Global.exercicio + "\n"
				+ "and d.id_orgao =  " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and p.id_plano = " + Util.quotarStr(debitar[i]);
			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			while (rs.next()) {
				LanctoEscriturar lancto = new LanctoEscriturar();
				// Detail fields are read from the source row by lower-case column labels.
				lancto.dt_previsao = rs.getDate("dt_previsao");
				lancto.dt_previsao = rs.getDate("dt_previsao");
				// Copies the source launch id into the holder, while processarDiario is still
				// given -1.
				lancto.id_lancto = rs.getInt("id_lancto");
				lancto.id_exercicio = Global.exercicio;
				lancto.id_orgao = Global.Orgao.id;
				lancto.id_fornecedor = rs.getInt("id_fornecedor");
				lancto.id_contrato = rs.getString("id_contrato");
				lancto.id_despesa = rs.getString("id_despesa");
				lancto.historico = rs.getString("historico");
				lancto.id_conta = rs.getInt("id_conta");
				lancto.id_ficha = rs.getInt("id_ficha");
				lancto.id_exercicio_ficha = rs.getInt("id_exercicio_ficha");
				lancto.id_recurso = rs.getString("id_recurso");
				lancto.id_aplicacao = rs.getString("id_aplicacao");
				lancto.id_receita = rs.getString("id_receita");
				lancto.id_convenio = rs.getString("id_convenio");
				lancto.id_regempenho = rs.getInt("id_regempenho");
				double valor = rs.getDouble("valor");
				int credor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_creditar), Global.exercicio);
				int devedor = Funcao.getIdPlanoConta(transacao, String.valueOf(conta_debitar), Global.exercicio);
				valor *= (valor < 0 ? -1 : 1);
				// The positive amount is also stored on the holder.
				lancto.valor = valor;
				// Type E13, month 13, dated at the year's last day.
				Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "E13", credor, devedor, valor, "31/12/" + Global.exercicio, lancto, 13, Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, credor, true, valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id, 13, Global.exercicio, devedor, false, valor);
			}
			
		}
	}
}
