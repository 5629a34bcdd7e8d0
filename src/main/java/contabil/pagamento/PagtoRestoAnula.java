/*
 * Lists annulments of restos-a-pagar payments for the current órgão, exercício and competência
 * month, and opens the annulment form for inserting or editing. The grid query joins each payment
 * with its empenho, supplier and bank account. The base class calls the grid, filter and sort
 * methods here. An external filter formats the empenho columns. Before a row is removed,
 * antesRemover builds an accounting entry from the payment and reverses its posting through
 * Contabilizacao; aoFechar hands control back to the caller's callback.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PagtoRestoAnula extends ModeloAbstratoBusca {

  private Callback callback;
  private Acesso acesso;
  /**
   * Filled anew by each antesRemover call; holds the entry passed to escriturarPagto_remover for
   * the row being removed.
   */
  private Contabilizacao.LanctoEscriturar lancto;

  public PagtoRestoAnula(Acesso acesso, Callback callback) {
    super(acesso, "Anulação de Pagamento de Resto a Pagar");
    this.acesso = acesso;
    this.callback = callback;

    Dialog dlg = new HotkeyDialog();
    JPanel mnu = new PagtoRestoAnulaMnu(dlg, acesso, this);
    super.addSubmenu(mnu);
    mnu.setVisible(true);
    // The filter is registered before preencherGrid so the first fill already shows the formatted
    // empenho columns.
    super.addExternalFilter(new PagtoOrcamentarioExternalFilter());
    preencherGrid();
  }

  @Override
  protected String condicoesSqlGrid() {
    // Only annulment rows (ANULACAO = 'S') of empenhos typed EMR or SER are listed, and only those
    // dated in the global competência month of the current exercício.
    return "P.ANULACAO = 'S' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND " +
      "P.ID_EXERCICIO = " + Global.exercicio + " AND " +
      "EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes + " AND " +
      "(E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER')";
  }

  /**
   * Guard for insert, edit and remove: when the accounting month is closed it warns the user and
   * returns true, and the caller stops.
   */
  private boolean mesEncerrado() {
    if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
      JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
      return true;
    }
    return false;
  }

  @Override
  protected void inserir() {
    if (mesEncerrado()) return;

    // A null key opens the form empty for a new annulment; the same "EMR" type is passed as when
    // editing.
    final PagtoOrcamentarioAnulaCad cad = new PagtoOrcamentarioAnulaCad(acesso, null, "EMR");
    // When the form finishes, it is removed and the grid and default menu come back, then the grid
    // is reloaded to show the change.
    cad.setCallback(new Callback() {

      @Override
      public void acao() {
        remove(cad);
        exibirGrid(true);
        exibirMenuPadrao(true);
        preencherGrid();
      }
    });
    cad.setMenuContainer(getMenu());
    // Menu and grid are hidden while the form occupies the panel; the callback above undoes this.
    exibirMenuPadrao(false);
    exibirGrid(false);
    add(cad);
    cad.setVisible(true);
    cad.requestFocus();
  }

  @Override
  protected void alterar() {
    if (mesEncerrado()) return;
    String[] chave = getChaveSelecao();

    // A null key means no row is selected, so only a warning is shown.
    if (chave == null) {
      JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
    } else {
      final PagtoOrcamentarioAnulaCad cad = new PagtoOrcamentarioAnulaCad(acesso, chave, "EMR");
      cad.setCallback(new Callback() {

        @Override
        public void acao() {
          remove(cad);
          exibirGrid(true);
          exibirMenuPadrao(true);
          preencherGrid();
        }
      });
      cad.setMenuContainer(getMenu());
      exibirMenuPadrao(false);
      exibirGrid(false);
      add(cad);
      cad.setVisible(true);
      cad.requestFocus();
    }
  }

  @Override
  protected String getTabela() {
    return "CONTABIL_PAGAMENTO";
  }

  @Override
  protected String[] getGridColunas() {
    return new String[]{
              "Id.",
              "Data",
              "Empenho",
              "N°",
              "Ficha", 
              "Conta N°",
              "Documento",
              "Fornecedor",
              "Valor"

             };
  }

  @Override
  protected String getGridSql() {
    return "SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR FROM CONTABIL_PAGAMENTO P\n" +
            "LEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
            "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
            "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO";


  }

  @Override
  protected String[] getGridColunasExtras() {
    return null;
  }

  @Override
  protected int[] getGridColunasTamanho() {
    // Nine widths, one per grid column in the same order.
    return new int[]{80, 110, 100, 85, 90, 90, 100, 400, 250};
  }

  @Override
  protected String[] getFiltrarNomes() {
    return getGridColunas();
  }

  @Override
  protected String[] getFiltrarCampos() {
    // Same order as getGridColunas, so each filter name maps by index to these SQL expressions.
    return new String[]{
              "P.ID_PAGTO",
              "P.DATA",
              "E.ID_EMPENHO",
              "E.NUMERO",
              "E.ID_FICHA", 
              "C.NUMERO",
              "P.DOCUMENTO",
              "F.NOME",
              "P.VALOR"
            };
  }

  @Override
  protected int[] getFiltrarTipo() {
    // java.sql.Types: INTEGER = 4, DATE = 91, VARCHAR = 12, NUMERIC = 2
    return new int[]{4, 91, 4, 4, 4, 12, 12, 12, 2};
  }

  @Override
  protected String[] getOrdenarNomes() {
    return getFiltrarNomes();
  }

  @Override
  protected String[] getOrdenarCampos() {
    // The Empenho entry sorts by id and then by number; the other entries sort by one field each.
    return new String[]{"P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO","F.NOME", "P.VALOR"};
  }

  @Override
  protected String[] getChavePrimaria() {
    // Only one key part, so chave[0] in the queries below is the payment id.
    return new String[]{"ID_PAGTO"};
  }

  private class PagtoOrcamentarioExternalFilter extends EddyTableModel.ExternalFilter {

    @Override
    public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
      // Column 2 is the empenho id padded to four digits (7 becomes "0007"); column 3 is the
      // empenho number padded to three digits, with "0" shown as "-".
      if (col == 2) {
        return Util.formatar("0000", Util.extrairInteiro(val));
      } else if (col == 3) {
        if (val.equals("0")) return "-";
        return Util.formatar("000", Util.extrairInteiro(val));
      } else {
        return val;
      }
    }
  }

  private boolean isAnulado(String[] chave) {
    // Counts annulment rows that share the selected payment's ID_REGEMPENHO; a non-zero count
    // returns true.
    String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_PAGAMENTO PA\n" +
            "INNER JOIN CONTABIL_PAGAMENTO P ON PA.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
            "WHERE P.ID_PAGTO = " + chave[0] + " AND PA.ANULACAO = 'S'";
    Vector v = acesso.getMatrizPura(sql);
    // COUNT(*) always yields one row, so the first cell is the count.
    return Util.extrairInteiro(((Object[]) v.get(0))[0]) != 0;
  }

  @Override
  protected boolean remover(String[] chave) {
    // Removal is allowed only while the month is open.
    if (!mesEncerrado()) return true;
    return false;
  }

  private int getId_regplano(String id_subelemento) {
    // The plan account id is built as '3' followed by the first eight characters of the despesa
    // id, restricted to level 6 in the current exercício; -1 is returned when no row matches.
    String sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" +
            "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
            "WHERE p.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
    try {
      EddyDataSource.Query qry = acesso.newQuery(sql);
      int id_regplano;
      if (qry.next()) {
        id_regplano = qry.getInt(1);
      } else {
        id_regplano = -1;
      }
      return id_regplano;
    } catch (Exception ex) {
      // Query errors reach the caller as unchecked exceptions.
      throw new RuntimeException(ex);
    }
  }

  @Override
 protected void antesRemover(String[] chave) {

   // Reads the payment's date, ficha, net value, despesa id, bank account and the despesa's plan
   // account.
   String sql = "SELECT P.DATA, E.ID_FICHA, P.VL_LIQUIDO, D.ID_DESPESA, P.ID_CONTA, D.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
            "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
            "WHERE ID_PAGTO = " + chave[0];
    lancto = new Contabilizacao.LanctoEscriturar();
    Vector v = acesso.getMatrizPura(sql);
    // Takes the first row; the payment, its empenho and its despesa must all exist for this to
    // work.
    Object[] lin = (Object[]) v.get(0);
    lancto.data = Util.parseSqlToBrDate(lin[0]);
    lancto.id_ficha = Util.extrairInteiro(lin[1]);
    // The entry uses the net value VL_LIQUIDO, not the gross VALOR shown in the grid.
    lancto.valor = Util.extrairDouble(lin[2]);
    lancto.tipo_evento = "PRA";
    lancto.evento = "PGR";
    lancto.id_lancto = Integer.parseInt(chave[0]);
    // Before 2013 the plan account is looked up from the despesa id; from 2013 on the despesa's
    // own ID_REGPLANO is used.
    if (Global.exercicio < 2013) {
      lancto.id_regplano = getId_regplano(Util.extrairStr(lin[3]));
    } else {
      lancto.id_regplano = Util.extrairInteiro(lin[5]);
    }
    lancto.id_conta = Util.extrairInteiro(lin[4]);
    lancto.id_orgao = Global.Orgao.id;
    lancto.id_exercicio = Global.exercicio;
 
    // Accounting failures are shown to the user and then rethrown, so the removal does not go on.
    // A missing bank movement is only shown.
    try {
      Contabilizacao.escriturarPagto_remover(acesso, lancto);
    } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
      Util.mensagemAlerta("Movimento bancário não encontrado!");
    } catch (Contabilizacao.ContabilizacaoException ex) {
      Util.mensagemErro(ex.getMessage());
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected void aoFechar() {
    // Closing notifies the caller, if one was given.
    if (callback != null) callback.acao();
  }
}
