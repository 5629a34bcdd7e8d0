/*
 * Builds a retention listing (IRRF and INSS) for the organ in Global.Orgao.id and the year in
 * Global.exercicio, and runs it as a report or an export. The dialog offers radio buttons,
 * checkboxes, a month combo, two date fields and a supplier code and name pair. ok() reads every
 * control, grows three WHERE strings side by side, and joins them to three SELECTs in one UNION
 * query. The first SELECT covers the chosen liquidation or payment table for the current year, the
 * second covers earlier years with current-year dates, and the third covers commitments linked to
 * CONTABIL_FICHA_EXTRA. The query goes to RptRetencaoIRRF for print or preview, or to
 * ExportarRetencaoIRRF2 when the export button raised the exportar flag just before calling ok().
 * The two supplier fields fill each other through Funcao lookups and share the
 * fornecedor_encontrado flag, which decides on focus loss whether a typed code is kept.
 */
package contabil;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import relatorio.RptRetencaoIRRF;

public class DlgRetencaoIRRF extends HotkeyDialog {
    /**
     * Session object used for supplier lookups, for the database type given to Util.parseSqlDate,
     * and by the report or exporter. It is set after initComponents, and only event handlers read
     * it.
     */
    private Acesso acesso;

  /**
   * Builds every control first, then stores the access object; the parent frame and the false flag
   * go straight to the HotkeyDialog constructor.
   */
  public DlgRetencaoIRRF(Acesso acesso, java.awt.Frame parent) {
      super(parent, false);
      initComponents();
      this.acesso = acesso;
  }

  /**
   * Releases the dialog; the Cancel button and the F5 hook both end here.
   */
  private void fechar() {
    dispose();
  }

  /**
   * Turns the current state of the controls into one SQL statement and runs it. visualizar is
   * passed to RptRetencaoIRRF (true from the preview paths, false from print) and is ignored when
   * exportar is set. Nothing is checked first: empty date fields or an unknown supplier still
   * produce a query.
   */
  private void ok(Boolean visualizar) {
      // where filters the main select, where_resto the earlier-year select and where_extra the
      // extra select. Each later filter must be added to every string whose select defines the
      // aliases that filter names.
      String where_extra = "";
      String where = "";
     String where_resto = "";
     String sql_resto = "";
     String sql_extra = "";
      if (rdTodos.isSelected()){
           where = "WHERE substring(D.ID_DESPESA from 1 for 6) in ('339032', '339036', '339039', '339091', '449036', '449039', '449051', '339048') and E.TIPO_DESPESA IN ('EMO', 'SEO') AND  E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
               "AND E.ID_EXERCICIO = " + Global.exercicio + " " +
               "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio;

           // Commitments from years before Global.exercicio are kept only when their liquidation
           // or payment date falls inside the Global.exercicio year.
           where_resto = "WHERE substring(D.ID_DESPESA from 1 for 6) in ('339032', '339036', '339039', '339091', '449036', '449039', '449051', '339048') and E.TIPO_DESPESA IN ('EMR', 'SER') AND  E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                "AND E.ID_EXERCICIO < " + Global.exercicio + " " +
                "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio;
           // In this branch the extra part always requires at least one CONTABIL_RETENCAO row for
           // the commitment, whatever chkTodas says, and skips sheets whose RETENCAO_EXTRA is 'S'.
           where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE','EEA' ,'SEA') AND  E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                        "AND E.ID_EXERCICIO = " + Global.exercicio + " " +
                        "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n" +
                        "\nAND (FH.RETENCAO_EXTRA <> 'S' OR FH.RETENCAO_EXTRA IS NULL)\n";
      }
      else {
               where = "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO') AND (F.INSS = 'S' OR F.IRRF = 'S')" +
               "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
               "AND E.ID_EXERCICIO = " + Global.exercicio + " " +
               "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio;

          // Same earlier-year rule as above, but limited to suppliers marked for INSS or IRRF.
          where_resto = "WHERE E.TIPO_DESPESA IN ('EMR', 'SER') AND (F.INSS = 'S' OR F.IRRF = 'S')" +
               "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
               "AND E.ID_EXERCICIO < " + Global.exercicio + " " +
               "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio;


          // chkTodas changes only the extra part. When it is checked the CONTABIL_RETENCAO count
          // test is left out, so extra commitments with no retention row are listed too.
          if (chkTodas.isSelected()){
                where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA' ,'SEA') AND (F.INSS = 'S' OR F.IRRF = 'S')" +
                        "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                        "AND E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND (FH.RETENCAO_EXTRA <> 'S' OR FH.RETENCAO_EXTRA IS NULL)\n";
          }
          else {
                where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA' ,'SEA') AND (F.INSS = 'S' OR F.IRRF = 'S')" +
                        "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                        "AND E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n" +
                        "\nAND (FH.RETENCAO_EXTRA <> 'S' OR FH.RETENCAO_EXTRA IS NULL)\n";

            }
      }
      String ord = "";
      String titulo = "";
      String subtitulo = "";
      String sql = "";
      String data1 = "";
      String data2 = "";
      String descricao = "";
      // Liquidations are the default source; the radio check below switches the main and
      // earlier-year selects to payments.
      String tabela = "CONTABIL_LIQUIDACAO";
      int mes = 1;

      // Only the payment radio changes the table. The main SELECT built next joins CONTABIL_FUNCAO
      // twice to form FUNCIONAL as function.subfunction.project. When the physical-person or
      // legal-person filter is chosen it puts a blank in FUNCIONAL and skips those joins, while
      // the earlier-year select still carries them.
      if (GroupTipo.isSelected(rdPagamento.getModel())) {
          tabela = "CONTABIL_PAGAMENTO";
      }

      //Dados do Relatório
      if (!rdFisica.isSelected() && !rdJuridica.isSelected())
           sql = "SELECT  L.DATA, E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, FH.ID_APLICACAO, FU.ID_FUNCAO || '.' || SF.ID_FUNCAO || '.' || FH.ID_PROJETO AS FUNCIONAL, E.TIPO_DESPESA \n" +
                   "FROM " + tabela + " L" +
                   "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                   "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                   "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                   "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                   "\nINNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
                   "\nINNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n";
      else
           sql = "SELECT   L.DATA, E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, FH.ID_APLICACAO, ' ' AS FUNCIONAL, E.TIPO_DESPESA \n" +
                   "FROM " + tabela + " L" +
                   "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                   "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                   "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                   "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n";

      //Listagem Geral
      if (buttonGroup.isSelected(rdLista.getModel())) {
          // The general listing adds no supplier restriction, so only the filters built above and
          // below apply.
          titulo = "LISTAGEM GERAL DE RETENÇÕES";
      }
      else
       //Pessoa Física
       if (buttonGroup.isSelected(rdFisica.getModel())) {
          // The type filter goes into all three WHERE strings, because every select joins
          // FORNECEDOR as F; the value 2 here goes with the physical-person title.
          titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA FISICA";
          where = where + " AND F.ID_TIPO = 2";
          where_resto = where_resto + " AND F.ID_TIPO = 2";
          where_extra = where_extra + " AND F.ID_TIPO = 2";
       }
       else
         //Pessoa Jurídica
         if (buttonGroup.isSelected(rdJuridica.getModel())) {
              // Same as the branch above, using ID_TIPO 1 with the legal-person title.
              titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA JURIDICA";
              where = where + " AND F.ID_TIPO = 1";
              where_resto = where_resto + " AND F.ID_TIPO = 1";
              where_extra = where_extra + " AND F.ID_TIPO = 1";
         }
         else if (buttonGroup.isSelected(rdFornecedor.getModel())) {
                  // The title uses the name text as typed, while the filter uses only the code
                  // field.
                  titulo = "LISTAGEM RETENÇÕES: " + txtFornecedor.getText();
                  // An empty code becomes "0" so the parse below succeeds; afterwards the field
                  // shows the 0.
                  if (txtCodFornecedor.getText().length() == 0)
                       txtCodFornecedor.setText("0");
                  int id_fornecedor;
                  try {
                       // A code that is not an integer, such as "12a", also falls back to 0. In
                       // both cases the query filters on ID_FORNECEDOR = 0.
                       id_fornecedor = Integer.parseInt(txtCodFornecedor.getText().trim());
                  } catch (NumberFormatException e) {
                       txtCodFornecedor.setText("0");
                       id_fornecedor = 0;
                  }
                  where = where + " AND F.ID_FORNECEDOR = " + id_fornecedor;
                  where_resto = where_resto + " AND F.ID_FORNECEDOR = " + id_fornecedor;
                  where_extra = where_extra + " AND F.ID_FORNECEDOR = " + id_fornecedor;
                  }

       // Tells the report whether a month or a date range was chosen; both branches below assign
       // it.
       boolean mensal;
      //Competência
      if (rdMensal.isSelected()) {
          // The month number is the combo index plus one. For example, "MARÇO" at index 2 gives
          // mes = 3 and the filter EXTRACT(MONTH FROM L.DATA) = 3. The base filters of the main
          // and earlier-year selects already fix the year.
          subtitulo = "REFERÊNCIA: " + comboMes.getSelectedItem().toString() + "/" + Global.exercicio + "  -  " + descricao;
          mes = comboMes.getSelectedIndex() + 1;
          mensal = true;
          where = where + " AND EXTRACT(MONTH FROM L.DATA) = " + mes;
          where_resto = where_resto + " AND EXTRACT(MONTH FROM L.DATA) = " + mes + '\n';
          // The extra select has no L alias. With payments it reads dates from P, otherwise from
          // the commitment E, so the month test must name the matching alias.
          if(tabela.equals("CONTABIL_PAGAMENTO"))
            where_extra = where_extra + " AND EXTRACT(MONTH FROM P.DATA) = " + mes + '\n';
          else
            where_extra = where_extra + " AND EXTRACT(MONTH FROM E.DATA) = " + mes + '\n';
      } else {
          // data1 and data2 are filled only in this branch. They reach the report in the format
          // that Util.parseSqlDate gives for acesso.getSgbd(), and in monthly mode they stay empty
          // strings.
          subtitulo = "PERÍODO DE " + txtData1.getText() + " À " + txtData2.getText() + "  -  " + descricao;
          data1 = Util.parseSqlDate(txtData1.getText(), acesso.getSgbd());
          data2 = Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
          mensal = false;
          where += " AND L.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText()))+ '\n'
                  + "and e.adiantamento = 'N'";
          // In period mode the main and earlier-year selects also require e.adiantamento = 'N'.
          // The extra select gets only the date range, and monthly mode adds no such test.
          where_resto += " AND L.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText()))+ '\n'
                    + "and e.adiantamento = 'N'";
          // Same alias choice as in the monthly branch: P.DATA for payments, E.DATA for
          // commitments.
          if(tabela.equals("CONTABIL_PAGAMENTO"))
             where_extra += " AND P.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText()))+ '\n';
          else
             where_extra += " AND E.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText()))+ '\n';
      }

      // These flags tell the report which retention columns to print; each of the four retention
      // options sets at least one of them.
      boolean imprimirINSS = false;
      boolean imprimirIRFF = false;
      // Limiting to INSS suppliers adds the flag test to all three selects, so under rdTodos both
      // the expense-code list and the INSS flag apply.
      if (rdFornecedorINSS.isSelected()) {
          where += " AND F.INSS = 'S'";
          where_resto += " AND F.INSS = 'S'";
          where_extra += " AND F.INSS = 'S'";
          imprimirINSS = true;
          titulo += " - INSS";
      } else
      if (rdFornecedorIRFF.isSelected()) {
          where += " AND F.IRRF = 'S'";
          where_resto += " AND F.IRRF = 'S'";
          where_extra += " AND F.IRRF = 'S'";
          imprimirIRFF = true;
          titulo += " - IRRF";
      } else
      if (rdFornecedorQualquer.isSelected()) {
          // The "IRRF e INSS" option adds no flag test here, because with rdTodos unselected the
          // base filters already require INSS or IRRF.
          imprimirIRFF = true;
          imprimirINSS = true;
          titulo += " - IRRF & INSS";
      }
      else
      {
          // Runs when rdTodos is the selected retention option. No flag filter is added and both
          // columns print.
          imprimirIRFF = true;
          imprimirINSS = true;
          titulo += " - IRRF & INSS";
      }
      // The MEI filter reads L.MEI, so it goes only to the two selects that alias the liquidation
      // table as L. It is also applied only in liquidation mode, even if the box stays checked
      // while disabled.
      if(chkMEI.isSelected() && !GroupTipo.isSelected(rdPagamento.getModel())){
         where += " AND L.MEI = 'S'";
         where_resto += " AND L.MEI = 'S'";
      }
      // The positions refer to the select list shared by all three parts: 11 is F.ID_ORGAO, 8 is
      // F.NOME and 1 is the date. Rows therefore group by organ, then supplier name, then date.
      ord += " ORDER BY 11, 8, 1";

      // Passed to the report or exporter as a separate flag; chkTodas has already shaped
      // where_extra above.
      boolean todos = false;
      if (chkTodas.isSelected()){
          todos = true;
      }

        // All three selects return the same 14 columns in the same order, as UNION requires, and
        // this one repeats the function joins so FUNCIONAL is filled. Because this is UNION and
        // not UNION ALL, rows that match in every column merge into one.
        sql_resto = "\n union select  L.DATA, E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, FH.ID_APLICACAO, FU.ID_FUNCAO || '.' || SF.ID_FUNCAO || '.' || FH.ID_PROJETO AS FUNCIONAL, E.TIPO_DESPESA\n" +
                           " FROM " + tabela + " L" +
                           "\n INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                           "\n INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                           "\n INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                           "\n INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"+
                           "\n INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
                           "\n INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n";

        // With payments the extra part reads CONTABIL_PAGAMENTO as P and takes the application and
        // FUNCIONAL from the commitment's expense sheet FD. Otherwise it reads the commitment's
        // own date and value, puts FH.ID_RECURSO in the application column and leaves FUNCIONAL
        // blank. cast(0 as VARCHAR(8)) or ' ' fills the unit column so the count stays at 14.
        if(tabela.equals("CONTABIL_PAGAMENTO"))
            sql_extra = "\n union select P.DATA, E.ID_EMPENHO, E.NUMERO, cast(0 as VARCHAR(8)), E.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, P.VALOR, E.ID_REGEMPENHO, F.ID_ORGAO, FD.ID_APLICACAO, FU.ID_FUNCAO || '.' || SF.ID_FUNCAO || '.' || FD.ID_PROJETO AS FUNCIONAL, E.TIPO_DESPESA\n" +
                   " FROM CONTABIL_PAGAMENTO P\n" +
                   " INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                   " INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                   " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n"+
                   " INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                   " INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FD.ID_REGFUNCAO \n"+
                   " INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                   " INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = FH.ID_REGPLANO \n";
        else
            sql_extra = "\n union select  E.DATA, E.ID_EMPENHO, E.NUMERO, ' ', E.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, E.VALOR, E.ID_REGEMPENHO, F.ID_ORGAO, FH.ID_RECURSO, ' ' AS FUNCIONAL, E.TIPO_DESPESA\n" +
                   " FROM CONTABIL_EMPENHO E\n" +
                   " INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                   " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n"+
                   " INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = FH.ID_REGPLANO \n";

      // Writes the full statement to standard output before it is used.
      System.out.println(sql + where + sql_resto + where_resto + sql_extra + where_extra + ord);



      // The exporter gets its own ORDER BY 7, 11, 1, 8, which puts CPF_CNPJ first so rows with the
      // same document number sit together.
      if(exportar){
            ord = " ORDER BY 7, 11, 1, 8";
            ExportarRetencaoIRRF2 exp = new ExportarRetencaoIRRF2(acesso, this);
            exp.setSql(sql + where + sql_resto + where_resto + sql_extra + where_extra + ord);
            exp.setTodos(todos);
            exp.setLocationRelativeTo(this);
            exp.setVisible(true);
            // Clearing the flag here sends the next print or preview to the report again.
            exportar = false;
      }
      else{
            // The report gets the whole statement plus where_extra on its own, the titles, the
            // period data and the two column flags, with this dialog as owner.
            RptRetencaoIRRF rpt = new RptRetencaoIRRF(acesso, visualizar, sql + where + sql_resto + where_resto + sql_extra + where_extra + ord , titulo, subtitulo, mensal, data1, data2, mes, where_extra, imprimirIRFF, imprimirINSS, this, todos);
            rpt.exibirRelatorio();
       }
  }

  /**
   * Returns the supplier name for a code, or "" when the lookup gives null. It records the result
   * in fornecedor_encontrado for the focus-lost check.
   */
  private String buscarFornecedor(int id_fornecedor) {
      String saida = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, id_fornecedor);
      if (saida != null) {
        fornecedor_encontrado = true;
        return saida;
      } else{
        fornecedor_encontrado = false;
        return "";
      }
  }

  /**
   * Searches by the name text. A non-null result holds the code at index 0 and the name at index
   * 1, which fill both fields; null clears both and marks the supplier as not found.
   */
  private void buscarFornecedor(String nome) {
      String[] fornecedor = Funcao.buscarFornecedor(acesso, Global.Orgao.id, nome, "Fornecedores similares");
      if (fornecedor != null) {
          fornecedor_encontrado = true;
          txtCodFornecedor.setText(fornecedor[0]);
          txtFornecedor.setText(fornecedor[1]);
      }
      else {
            fornecedor_encontrado = false;
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
      }
      
      
  }
  /**
   * Leaving the name field starts a name search, which may replace or clear both supplier fields.
   */
  private void txtFornecedorFocusLost(FocusEvent evt) {
      buscarFornecedor(txtFornecedor.getText());
  }
  /**
   * Each key release selects the supplier option and refreshes the name, so typing "15" looks up
   * code 1 and then code 15. Text that is not an integer blanks the name without changing
   * fornecedor_encontrado.
   */
  private void txtCodFornecedorKeyReleased(KeyEvent evt) {
      rdFornecedor.setSelected(true);
      if (Util.isInteger(txtCodFornecedor.getText()))
          txtFornecedor.setText(buscarFornecedor(Integer.parseInt(txtCodFornecedor.getText())));
      else
          txtFornecedor.setText("");
  }
  /**
   * When the last lookup failed, the code and the name are cleared as focus leaves, so ok() then
   * sees an empty code and filters on 0.
   */
  private void txtCodFornecedorFocusLost(FocusEvent evt) {
    if (!fornecedor_encontrado) {
        txtCodFornecedor.setText("");
        txtFornecedor.setText("");
    }
  }
  /**
   * Preview passes true to ok().
   */
  private void btnVisualizarActionPerformed(ActionEvent evt) {
    ok(true);
  }
  /**
   * Same path as the F5 hook.
   */
  private void btnCancelarActionPerformed(ActionEvent evt) {
    fechar();
  }
  /**
   * Print passes false to ok().
   */
  private void btnImprimirActionPerformed(ActionEvent evt) {
    ok(false);

  }
  /**
   * The flag must be set before ok() so the query goes to the exporter instead of the report; ok()
   * clears the flag afterwards.
   */
  private void btnVisualizar1ActionPerformed(ActionEvent evt) {
      exportar = true;
      ok(true);
  }

    /**
     * Typing in the first date switches the choice to the period option.
     */
    private void txtData1KeyPressed(KeyEvent evt) {
        rdPeriodo.setSelected(true);
    }

    /**
     * Pressing Enter in the name field selects the supplier option; the name search itself runs on
     * focus loss.
     */
    private void txtFornecedorActionPerformed(ActionEvent evt) {
        rdFornecedor.setSelected(true);
    }

    /**
     * MEI applies only to liquidations, so choosing them enables the checkbox.
     */
    private void rdLiquidadaActionPerformed(ActionEvent evt) {
        chkMEI.setEnabled(true);
    }

    /**
     * Disabling the box does not uncheck it; ok() tests the source again before adding the MEI
     * filter.
     */
    private void rdPagamentoActionPerformed(ActionEvent evt) {
        chkMEI.setEnabled(false);
    }

    /**
     * F-key hooks from HotkeyDialog, matching the button labels: F5 closes, F6 prints, F7
     * previews.
     */
    protected void eventoF5() {
        fechar();
    }

    protected void eventoF6() {
        ok(false);
    }
    @Override
    protected void eventoF7() {
        ok(true);
    }

  /**
   * Creates all controls, ties each handler above to its control, sets defaults and group
   * membership, and lays out the header, button bar and body before pack().
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // Each ButtonGroup keeps one choice among its radios: buttonGroup for the listing scope,
    // GroupTipo for the source table, GroupOpcao for month or period, and GroupFornecedor for the
    // retention option.
    buttonGroup = new javax.swing.ButtonGroup();
    GroupTipo = new javax.swing.ButtonGroup();
    GroupOpcao = new javax.swing.ButtonGroup();
    GroupConta = new javax.swing.ButtonGroup();
    GroupFornecedor = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    labTitulo = new javax.swing.JLabel();
    labSubTitulo = new javax.swing.JLabel();
    jLabel6 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    btnCancelar = new javax.swing.JButton();
    btnImprimir = new javax.swing.JButton();
    jSeparator3 = new javax.swing.JSeparator();
    btnVisualizar = new javax.swing.JButton();
    btnVisualizar1 = new javax.swing.JButton();
    pnlCorpo = new javax.swing.JPanel();
    jSeparator1 = new javax.swing.JSeparator();
    rdLista = new javax.swing.JRadioButton();
    rdFisica = new javax.swing.JRadioButton();
    jSeparator5 = new javax.swing.JSeparator();
    rdJuridica = new javax.swing.JRadioButton();
    txtData1 = new componente.EddyFormattedTextField();
    jLabel3 = new javax.swing.JLabel();
    txtData2 = new componente.EddyFormattedTextField();
    comboMes = new javax.swing.JComboBox<String>();
    rdMensal = new javax.swing.JRadioButton();
    rdPeriodo = new javax.swing.JRadioButton();
    txtCodFornecedor = new componente.EddyNumericField();
    txtFornecedor = new javax.swing.JTextField();
    rdFornecedor = new javax.swing.JRadioButton();
    jSeparator6 = new javax.swing.JSeparator();
    rdLiquidada = new javax.swing.JRadioButton();
    rdPagamento = new javax.swing.JRadioButton();
    jSeparator8 = new javax.swing.JSeparator();
    rdFornecedorQualquer = new javax.swing.JRadioButton();
    rdFornecedorINSS = new javax.swing.JRadioButton();
    rdFornecedorIRFF = new javax.swing.JRadioButton();
    rdTodos = new javax.swing.JRadioButton();
    chkTodas = new javax.swing.JCheckBox();
    chkMEI = new javax.swing.JCheckBox();

    // Closing through the window frame disposes the dialog, just as fechar() does.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Imprimir");
    jPanel1.setBackground(new java.awt.Color(237, 237, 237));
    jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
    labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
    labTitulo.setText("RETENÇÕES: IRRF - INSS");

    labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
    labSubTitulo.setText("Selecione as opções para a impressão");

    jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));

    // Header with the title and subtitle on the left and the icon on the right, separated by a gap
    // that stretches.
    org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(labTitulo)
          .add(labSubTitulo))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 155, Short.MAX_VALUE)
        .add(jLabel6)
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jPanel1Layout.createSequentialGroup()
            .add(labTitulo)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(labSubTitulo))
          .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    // Header goes north, the button bar south, and the options body in the center.
    getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

    jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
    jPanel2.setLayout(new java.awt.BorderLayout());

    jPanel4.setBackground(new java.awt.Color(237, 237, 237));
    jPanel4.setOpaque(false);
    btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
    btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
    btnCancelar.setMnemonic('C');
    btnCancelar.setText("F5 - Cancelar");
    // Each button forwards to its handler; the F-key hooks reach the same ok() and fechar() calls.
    btnCancelar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCancelarActionPerformed(evt);
      }
    });

    btnImprimir.setBackground(new java.awt.Color(255, 255, 255));
    btnImprimir.setFont(new java.awt.Font("Dialog", 0, 11));
    btnImprimir.setMnemonic('O');
    btnImprimir.setText("F6 - Imprimir");
    btnImprimir.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnImprimirActionPerformed(evt);
      }
    });

    jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
    jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
    btnVisualizar.setBackground(new java.awt.Color(255, 255, 255));
    btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 11));
    btnVisualizar.setMnemonic('O');
    btnVisualizar.setText("F7 - Visualizar");
    btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnVisualizarActionPerformed(evt);
      }
    });

    // The export button is the only control that sets exportar.
    btnVisualizar1.setBackground(new java.awt.Color(255, 255, 255));
    btnVisualizar1.setFont(new java.awt.Font("Dialog", 0, 11));
    btnVisualizar1.setMnemonic('O');
    btnVisualizar1.setText("Exportar txt");
    btnVisualizar1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnVisualizar1ActionPerformed(evt);
      }
    });

    // Buttons are right-aligned in the order export, print, preview, cancel, under a separator
    // line.
    org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
      jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(btnVisualizar1)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(btnImprimir)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(btnVisualizar)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(btnCancelar)
        .addContainerGap())
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator3)
    );
    jPanel4Layout.setVerticalGroup(
      jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
        .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(btnImprimir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(btnVisualizar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
    // The button panel sits at the line end of the south strip, so it stays on the right when the
    // dialog widens.
    jPanel2.add(jPanel4, java.awt.BorderLayout.LINE_END);

    getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

    pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
    jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
    jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
    rdLista.setBackground(new java.awt.Color(255, 255, 255));
    // Listing-scope group: general, physical person, legal person or one supplier.
    buttonGroup.add(rdLista);
    rdLista.setFont(new java.awt.Font("Dialog", 0, 11));
    // The default scope is the general listing, with no supplier filter.
    rdLista.setSelected(true);
    rdLista.setText("Listagem geral");
    rdLista.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdFisica.setBackground(new java.awt.Color(255, 255, 255));
    buttonGroup.add(rdFisica);
    rdFisica.setFont(new java.awt.Font("Dialog", 0, 11));
    rdFisica.setText("Somente pessoa física");
    rdFisica.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdJuridica.setBackground(new java.awt.Color(255, 255, 255));
    buttonGroup.add(rdJuridica);
    rdJuridica.setFont(new java.awt.Font("Dialog", 0, 11));
    rdJuridica.setText("Somente pessoa jurídica");
    rdJuridica.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    txtData1.setForeground(new java.awt.Color(0, 0, 255));
    txtData1.setFont(new java.awt.Font("Dialog", 1, 11));
    // Both date fields use this mask, and ok() passes their text to Util.brToJavaDate and
    // Util.parseSqlDate.
    txtData1.setMask("##/##/####");
    txtData1.setName("");
    txtData1.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        txtData1KeyPressed(evt);
      }
    });

    jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel3.setText("à");
    txtData2.setForeground(new java.awt.Color(0, 0, 255));
    txtData2.setFont(new java.awt.Font("Dialog", 1, 11));
    txtData2.setMask("##/##/####");
    txtData2.setName("");
    comboMes.setBackground(new java.awt.Color(255, 255, 255));
    // This month order is what makes getSelectedIndex() + 1 the month number in ok().
    comboMes.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" }));
    rdMensal.setBackground(new java.awt.Color(255, 255, 255));
    GroupOpcao.add(rdMensal);
    rdMensal.setFont(new java.awt.Font("Dialog", 0, 11));
    // Monthly mode is the default, starting from the combo's first month.
    rdMensal.setSelected(true);
    rdMensal.setText("Mensal:");
    rdMensal.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdPeriodo.setBackground(new java.awt.Color(255, 255, 255));
    GroupOpcao.add(rdPeriodo);
    rdPeriodo.setFont(new java.awt.Font("Dialog", 0, 11));
    rdPeriodo.setText("Período:");
    txtCodFornecedor.setDecimalFormat("");
    txtCodFornecedor.setFont(new java.awt.Font("Dialog", 1, 11));
    txtCodFornecedor.setIntegerOnly(true);
    txtCodFornecedor.setName("ID_FORNECEDOR");
    // Focus loss clears codes that did not resolve; the key-release listener below runs the
    // lookup.
    txtCodFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        txtCodFornecedorFocusLost(evt);
      }
    });
    txtCodFornecedor.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        txtCodFornecedorKeyReleased(evt);
      }
    });

    txtFornecedor.setFont(new java.awt.Font("Dialog", 1, 11));
    // Enter selects the supplier option; focus loss runs the name search.
    txtFornecedor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtFornecedorActionPerformed(evt);
      }
    });
    txtFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        txtFornecedorFocusLost(evt);
      }
    });

    rdFornecedor.setBackground(new java.awt.Color(255, 255, 255));
    // Adds the supplier option to the listing-scope group.
    buttonGroup.add(rdFornecedor);
    rdFornecedor.setFont(new java.awt.Font("Dialog", 0, 11));
    rdFornecedor.setText("Somente o fornecedor selecionado");
    rdFornecedor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdLiquidada.setBackground(new java.awt.Color(255, 255, 255));
    GroupTipo.add(rdLiquidada);
    rdLiquidada.setFont(new java.awt.Font("Dialog", 0, 11));
    // Liquidations are the default source, which fits chkMEI starting enabled.
    rdLiquidada.setSelected(true);
    rdLiquidada.setText("Retenções pela liquidada");
    rdLiquidada.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdLiquidada.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        rdLiquidadaActionPerformed(evt);
      }
    });

    rdPagamento.setBackground(new java.awt.Color(255, 255, 255));
    GroupTipo.add(rdPagamento);
    rdPagamento.setFont(new java.awt.Font("Dialog", 0, 11));
    rdPagamento.setText("Retenções pelos pagamentos");
    rdPagamento.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdPagamento.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        rdPagamentoActionPerformed(evt);
      }
    });

    rdFornecedorQualquer.setBackground(new java.awt.Color(255, 255, 255));
    GroupFornecedor.add(rdFornecedorQualquer);
    rdFornecedorQualquer.setFont(new java.awt.Font("Dialog", 0, 11));
    // The default retention option prints both IRRF and INSS columns.
    rdFornecedorQualquer.setSelected(true);
    rdFornecedorQualquer.setText("Fornecedor selecionados IRRF e INSS");
    rdFornecedorQualquer.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdFornecedorINSS.setBackground(new java.awt.Color(255, 255, 255));
    GroupFornecedor.add(rdFornecedorINSS);
    rdFornecedorINSS.setFont(new java.awt.Font("Dialog", 0, 11));
    rdFornecedorINSS.setText("Somente os fornecedores de INSS");
    rdFornecedorINSS.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdFornecedorIRFF.setBackground(new java.awt.Color(255, 255, 255));
    GroupFornecedor.add(rdFornecedorIRFF);
    rdFornecedorIRFF.setFont(new java.awt.Font("Dialog", 0, 11));
    rdFornecedorIRFF.setText("Somente os fornecedores de IRRF");
    rdFornecedorIRFF.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    rdTodos.setBackground(new java.awt.Color(255, 255, 255));
    // rdTodos is the fourth retention choice; ok() gives it the expense-code filter and its final
    // else branch.
    GroupFornecedor.add(rdTodos);
    rdTodos.setFont(new java.awt.Font("Dialog", 0, 11));
    rdTodos.setText("Todos os fornecedores");
    rdTodos.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // chkTodas belongs to no group; ok() reads it in two places.
    chkTodas.setBackground(new java.awt.Color(255, 255, 255));
    chkTodas.setFont(new java.awt.Font("Dialog", 0, 11));
    chkTodas.setText("Considerar pagtos sem retenção");
    chkMEI.setBackground(new java.awt.Color(255, 255, 255));
    chkMEI.setFont(new java.awt.Font("Dialog", 1, 11));
    chkMEI.setText("Considerar somente Micro Empreendedor Individual (MEI)");
    // Body layout: four full-width separators divide the scope, period, source and retention
    // sections, with chkMEI at the bottom.
    org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
    pnlCorpo.setLayout(pnlCorpoLayout);
    pnlCorpoLayout.setHorizontalGroup(
      pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
      .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
      .add(pnlCorpoLayout.createSequentialGroup()
        .addContainerGap()
        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(chkMEI, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(17, 17, 17)
            .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(txtFornecedor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(rdLiquidada)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 74, Short.MAX_VALUE)
            .add(chkTodas))
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                  .add(rdPeriodo)
                  .add(rdMensal))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                  .add(pnlCorpoLayout.createSequentialGroup()
                    .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jLabel3)
                    .add(11, 11, 11)
                    .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                  .add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 127, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
              .add(rdLista)
              .add(rdFisica)
              .add(rdJuridica)
              .add(rdFornecedor)
              .add(rdPagamento)
              .add(rdFornecedorQualquer)
              .add(rdFornecedorIRFF)
              .add(rdFornecedorINSS)
              .add(rdTodos))
            .add(0, 0, Short.MAX_VALUE)))
        .addContainerGap())
    );
    // The vertical order follows the same sections from top to bottom.
    pnlCorpoLayout.setVerticalGroup(
      pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(pnlCorpoLayout.createSequentialGroup()
        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdLista)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdFisica)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdJuridica)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdFornecedor)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(txtFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(rdMensal)
          .add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(rdPeriodo)
          .add(jLabel3)
          .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(rdLiquidada)
          .add(chkTodas, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdPagamento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(10, 10, 10)
        .add(jSeparator8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdFornecedorQualquer)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdFornecedorIRFF)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdFornecedorINSS)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(rdTodos)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(chkMEI, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(19, Short.MAX_VALUE))
    );
    getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above.
    pack();
  }//GEN-END:initComponents

  /**
   * Set by both lookups and read by txtCodFornecedorFocusLost; it starts false.
   */
  private boolean fornecedor_encontrado = false;
  /**
   * Set only by the export button and cleared in ok() once the exporter opens.
   */
  private boolean exportar = false;


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup GroupConta;
  private javax.swing.ButtonGroup GroupFornecedor;
  private javax.swing.ButtonGroup GroupOpcao;
  /**
   * ok() reads it through isSelected on rdPagamento's model to choose the table.
   */
  private javax.swing.ButtonGroup GroupTipo;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnImprimir;
  private javax.swing.JButton btnVisualizar;
  private javax.swing.JButton btnVisualizar1;
  /**
   * ok() reads it through isSelected on each scope radio's model.
   */
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JCheckBox chkMEI;
  private javax.swing.JCheckBox chkTodas;
  /**
   * Holds the month names; ok() uses both the selected text and the index.
   */
  private javax.swing.JComboBox<String> comboMes;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JSeparator jSeparator5;
  private javax.swing.JSeparator jSeparator6;
  private javax.swing.JSeparator jSeparator8;
  private javax.swing.JLabel labSubTitulo;
  private javax.swing.JLabel labTitulo;
  private javax.swing.JPanel pnlCorpo;
  private javax.swing.JRadioButton rdFisica;
  private javax.swing.JRadioButton rdFornecedor;
  private javax.swing.JRadioButton rdFornecedorINSS;
  private javax.swing.JRadioButton rdFornecedorIRFF;
  private javax.swing.JRadioButton rdFornecedorQualquer;
  private javax.swing.JRadioButton rdJuridica;
  private javax.swing.JRadioButton rdLiquidada;
  private javax.swing.JRadioButton rdLista;
  private javax.swing.JRadioButton rdMensal;
  private javax.swing.JRadioButton rdPagamento;
  private javax.swing.JRadioButton rdPeriodo;
  private javax.swing.JRadioButton rdTodos;
  private componente.EddyNumericField txtCodFornecedor;
  private componente.EddyFormattedTextField txtData1;
  private componente.EddyFormattedTextField txtData2;
  private javax.swing.JTextField txtFornecedor;
  // End of variables declaration//GEN-END:variables

}
