package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Year-end closing entries: the balances of revenue (4…) and expense (3…) plan accounts are moved
 * into fixed 2371x0100 plan accounts.
 */
public class ContabilizacaoEncerramento2013 {

  //************************************************************************************
  //APURAÇÃO DO SUPERAVIT DA RECEITA
  //************************************************************************************
  private static void apuracaoSuperavitDeficitReceita(EddyConnection transacao) throws SQLException {
    // Each step handles the revenue accounts whose fifth ID_PLANO digit is 1 to 5, posting into
    // 237110100 to 237150100 in the same order.
    apuracaoReceita1(transacao);
    apuracaoReceita2(transacao);
    apuracaoReceita3(transacao);
    apuracaoReceita4(transacao);
    apuracaoReceita5(transacao);
  }

  /**
   * Closes revenue accounts that start with '4' and have '1' as fifth digit (e.g. "421110000")
   * into plan 237110100.
   */
  private static void apuracaoReceita1(EddyConnection transacao) throws SQLException {
    // Placeholder only; it is overwritten with each row's account before use.
    String[] debito    = {"0"};
    String[] credito   = {"237110100"};
    // The first query sums the credit side and tags it 'C', the second sums the debit side and
    // tags it 'D'. Grouping by account, lancto, type and the first 8 receita characters gives one
    // closing entry per group. The WHERE filter on the joined ID_PLANO drops diary rows with no
    // matching plan account, so the left join acts as an inner join.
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

    // Both queries run in turn on the same transaction, and each statement is closed before the
    // next is opened.
    for (String sql : sqlarray) {
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        // Both arrays have length 1, so this loop runs once per result row.
        for (int i = 0; i < credito.length; i++) {
          // Column 1 is the revenue account from the row, so by default that account is debited
          // and the fixed 2371 account credited.
          debito[i] = rs.getString(1);

          // Account codes are resolved against the current year's plan. -1 means not found, and
          // the exception aborts the whole closing inside the transaction.
          int credor = Funcao.getIdPlanoConta(transacao, credito[i], Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i], Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // A debit-side row is reversed by swapping the sides, so the closing entry offsets the
          // original movement whichever side it was on.
          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          // Only the 8-character receita prefix is kept, matching the grouping in the query.
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          // The entry keeps the original lancto id and type and is dated the last day of the year,
          // e.g. exercicio 2013 gives "31/12/2013". The same 14 is passed here and to both ledger
          // calls below.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          // The ledger is updated for both sides with the post-swap ids: credor with true, devedor
          // with false.
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same as apuracaoReceita1 for fifth digit '2', closing into 237120100.
   */
  private static void apuracaoReceita2(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237120100"};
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

          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same as apuracaoReceita1 for fifth digit '3', closing into 237130100.
   */
  private static void apuracaoReceita3(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237130100"};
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

          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same as apuracaoReceita1 for fifth digit '4', closing into 237140100.
   */
  private static void apuracaoReceita4(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito = {"237140100"};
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

          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  /**
   * Same as apuracaoReceita1 for fifth digit '5', closing into 237150100.
   */
  private static void apuracaoReceita5(EddyConnection transacao) throws SQLException {
    String[] debito    = {"0"};
    String[] credito   = {"237150100"};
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

          if (rs.getString("NATUREZA").equals("D")) {
            int tmp = credor;
            credor = devedor;
            devedor = tmp;
          }

          Contabilizacao.LanctoEscriturar contacorrente = new Contabilizacao.LanctoEscriturar();
          contacorrente.id_receita = rs.getString("ID_RECEITA");

          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, rs.getInt("ID_LANCTO"), rs.getString("TIPO"), credor, devedor, valor, "31/12/" + Global.exercicio, contacorrente, 14, Global.gAcesso.getSgbd());
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
    }
  }

  //************************************************************************************
  //APURAÇÃO DO SUPERAVIT DA DESPESA
  //************************************************************************************
  private static void apuracaoSuperavitDeficitDespesa(EddyConnection transacao) throws SQLException {
    // Mirrors the revenue closing for expense accounts (first digit '3'), one step per fifth
    // digit.
    apuracaoDespesa1(transacao);
    apuracaoDespesa2(transacao);
    apuracaoDespesa3(transacao);
    apuracaoDespesa4(transacao);
    apuracaoDespesa5(transacao);
  }

  /**
   * Closes expense accounts that start with '3' and have '1' as fifth digit into plan 237110100,
   * which is debited while the expense account is credited.
   */
  private static void apuracaoDespesa1(EddyConnection transacao) throws SQLException {
    int[] debito    = {237110100};
    // Placeholder; overwritten from each row.
    int[] credito   = {0};
    // Unlike the revenue queries, rows are grouped only by account and side, so each account gets
    // at most two closing entries, one per side. The second branch leaves sum(d.VALOR) unnamed,
    // but a UNION takes column names from the first select, so "VALOR" still resolves for every
    // row.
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
      System.out.println(sql);
      ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
      while (rs.next()) {
        for (int i = 0; i < credito.length; i++) {
          // ID_PLANO is parsed to int and back to text for the lookup. The '3' first-digit filter
          // means no leading zero is lost. A non-numeric value or one above 2147483647 throws
          // NumberFormatException.
          credito[i] = new Integer(rs.getString(1));
          int credor = Funcao.getIdPlanoConta(transacao, credito[i] + "", Global.exercicio);
          int devedor = Funcao.getIdPlanoConta(transacao, debito[i] + "", Global.exercicio);

          if (credor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + credito[i]);
          }
          if (devedor == -1) {
            throw new RuntimeException("Plano de contas nao encontrado: " + debito[i]);
          }

          double valor = rs.getDouble("VALOR");

          // Here the default suits debit-side rows (credit the expense account). Credit-side rows
          // are swapped so the entry reverses them.
          if (rs.getString("NATUREZA").equals("C")) {
            int tmp = devedor;
            devedor = credor;
            credor = tmp;
          }

          // No single original lancto exists after this grouping, so the entry gets id -1, type
          // "DSP" and no contacorrente detail.
          Contabilizacao.processarDiario(transacao, Global.Orgao.id, Global.exercicio, -1, "DSP", credor, devedor, valor, "31/12/" + Global.exercicio, null, 14, Global.gAcesso.getSgbd());
          // As in the revenue steps, both ledger sides are updated with the post-swap ids and the
          // same values used in the diary.
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, credor, true, valor);
          Contabilizacao.processarRazao(transacao, Global.Orgao.id, 14, Global.exercicio, devedor, false, valor);
        }
      }
      rs.getStatement().close();
  }

}
