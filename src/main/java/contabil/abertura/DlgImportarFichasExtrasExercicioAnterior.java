/*
 * Builds a modal dialog that copies the extra records ("fichas extras") of one earlier exercise
 * into the current exercise of the selected organ, bringing each one's closing balance along as
 * its opening value. Picking a year in the combo box lists that year's records. Each row's balance
 * is the stored opening value plus receipts, minus cancellations and payments, each summed by its
 * own query. Importar reads the listed rows back from the table, re-reads each source record and
 * inserts a copy for Global.exercicio in one transaction. Remover deletes the current exercise's
 * records and reloads the list.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DlgImportarFichasExtrasExercicioAnterior extends JDialog
{
   /**
    * Source of every query; the dialog opens its own transactions through it for reading the list,
    * importing and removing.
    */
   private Acesso acesso;
   /**
    * Same object as tblPrincipal's model, kept typed so rows can be added; column 0 holds
    * ID_EXTRA, 1 TIPO_FICHA, 4 the balance as a Brazilian-formatted string that importar parses
    * back.
    */
   private EddyTableModel mdlPrincipal;

   /**
    * Fills the year selector with every exercise earlier than the current one, newest first.
    */
   private void preencherExercicios()
   {
      String sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO < " + Global.exercicio + "\n" +
                   "order by 1 desc";
      Vector<Object[]> v = acesso.getVector(sql);
      // The leading null keeps the box unselected: DefaultComboBoxModel auto-selects only a first
      // non-null item, so no year is chosen and no action event fires before mdlPrincipal is
      // assigned in the constructor.
      txtExercicio.addItem(null);
      for (Object[] obj : v)
      {
         txtExercicio.addItem(obj[0]);
      }
   }

   public DlgImportarFichasExtrasExercicioAnterior(Acesso acesso, Frame parent)
   {
      // Modal, so the caller blocks until the dialog closes.
      super(parent, true);
      this.acesso = acesso;
      // Must run first: it creates txtExercicio and tblPrincipal, which the following calls use.
      initComponents();
      setLocationRelativeTo(parent);
      preencherExercicios();
      mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
      inicializarTabela();
   }

   /**
    * Adds the five columns to the empty model and gives each one the shared renderer and a
    * preferred width.
    */
   private void inicializarTabela()
   {
      EddyTableModel.Column c = new EddyTableModel.Column();
      c.setColumn("C\u00f3d. ficha");
      c.setAlign(SwingConstants.RIGHT);
      mdlPrincipal.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Tipo ficha");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Nome");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Plano de Conta");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Valor");
      c.setAlign(SwingConstants.RIGHT);
      mdlPrincipal.addColumn(c);
      EddyTableCellRenderer cr = new EddyTableCellRenderer();
      // One width per column in creation order; the loop indexes this array by column, so adding a
      // column needs a width here too.
      int[] t = {30, 15, 130, 130, 45};
      for(int i=0; i<tblPrincipal.getColumnModel().getColumnCount(); i++) {
         tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
         tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
      }
  }
   //Pega o total das variacoes patrimoniais do tipo Despesas Canceladas
   private double getCancelado(int idFicha, int id_titulo, String id_orgao, int id_exercicio)
   {
      String condicao = " AND EXTRACT(MONTH FROM DATA) <= 12";
      String sql;
      // Records with title 1 match variations tied to a fixed set of ficha ids or to events
      // posting to the listed plan codes, and the sum is negated; other titles match every
      // variation of ficha type 'E'.
      if(id_titulo == 1)
      {
         sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n" +
               "WHERE (V.ID_FICHA IN (8,50,53,54) or EXISTS (SELECT 1 FROM CONTABIL_EVENTO ev\n" +
               "INNER JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
               "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
               "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
               "WHERE ev.ID_FICHA = V.ID_FICHA and (PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000')) ) )\n" +
               "AND V.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
               "AND V.ID_EXERCICIO = " + id_exercicio  + "" + condicao + "\n" +
               "AND ID_EXTRA = " + idFicha;
      }
      else
      {
         sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO \n" +
               "WHERE TIPO_FICHA = 'E'\n" +
               "AND ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
               "AND ID_EXERCICIO = " + id_exercicio + "\n" +
               "AND ID_EXTRA = " + idFicha + "" + condicao;
      }
      // A bare SUM always returns exactly one row, so get(0) exists even when nothing matches; the
      // value is then null and goes unchanged to Util.extrairDouble.
      Vector qry = acesso.getMatrizPura(sql);
      Object[] lin = (Object[]) qry.get(0);
      return Util.extrairDouble(lin[0]);
   }
   /**
    * Sums receipt entries of types REE and REA for the extra record, organ and year, months up to
    * 12; this amount is added to the balance.
    */
   public double getReceita(int idFicha, String id_orgao, int id_exercicio)
   {
      String condicao = "";
      condicao = " AND EXTRACT(MONTH FROM DATA) <= 12";
      String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO IN ('REE', 'REA') AND TIPO_FICHA = 'E' AND ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_EXTRA = " + idFicha + "" + condicao;
      Vector qry = acesso.getMatrizPura(sql);
      Object[] lin = (Object[]) qry.get(0);
      return Util.extrairDouble(lin[0]);
   }
   /**
    * Sums payments whose commitment points at this extra record, filtered by payment organ, year
    * and month up to 12; title 1 uses one set of commitment types with no ficha type filter, any
    * other title a second set restricted to ficha type 'E'.
    */
   public double getPagamento(int idFicha, int titulo, String id_orgao, int id_exercicio)
   {
      String condicao = "";
      condicao = " AND EXTRACT(MONTH FROM P.DATA) <= 12";
      String sql;
      if(titulo == 1)
      {
         sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE P.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND P.ID_EXERCICIO = " + id_exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA') AND E.ID_EXTRA = " + idFicha + "" + condicao;
      }
      else
      {
         sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.TIPO_FICHA = 'E' AND P.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND P.ID_EXERCICIO = " + id_exercicio + " AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') AND E.ID_EXTRA = " + idFicha + "" + condicao;        
      }
      Vector qry = acesso.getMatrizPura(sql);
      Object[] lin = (Object[]) qry.get(0);
      return Util.extrairDouble(lin[0]);
   } 
   /**
    * Lists the selected organ's extra records of the given year and computes each closing balance;
    * callers clear the model first, since rows are only appended.
    */
   private void preencherTabela(int id_exercicio)
   {
      String sql = "select F.ID_EXTRA, F.TIPO_FICHA, F.NOME, P.NOME, F.VL_ANTERIOR, F.ID_TITULO from CONTABIL_FICHA_EXTRA F\n" +
                   "left join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = F.ID_REGPLANO\n" +
                   "where F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                   "F.ID_EXERCICIO = " + id_exercicio;

      EddyConnection c = null;
      try
      {
         // A separate transaction used only for reading; the three summing helpers run their
         // queries through acesso, not through this connection.
         c = acesso.novaTransacao();
         ResultSet rs = c.createEddyStatement().executeQuery(sql);
         
         while(rs.next())
         {
            EddyTableModel.Row r = mdlPrincipal.addRow();
            int id_extra = rs.getInt("ID_EXTRA");
            int id_titulo = rs.getInt("ID_TITULO");
            r.setCellData(0, id_extra);
            r.setCellData(1, rs.getString(2));
            r.setCellData(2, rs.getString(3));
            r.setCellData(3, rs.getString(4));

            double vl_cancelado = getCancelado(id_extra, id_titulo, Global.Orgao.id, id_exercicio);
            double vl_receita = getReceita(id_extra, Global.Orgao.id, id_exercicio);
            double vl_pago = getPagamento(id_extra, id_titulo, Global.Orgao.id, id_exercicio);
            // Balance = opening + receipts − (cancellations + payments); e.g. 1000 + 200 − (50 +
            // 1300) = −150, which paints the row red with white text.
            double saldo = rs.getDouble("VL_ANTERIOR") + vl_receita - (vl_cancelado + vl_pago);
            if (saldo < 0.0) {
               r.setRowBackground(Color.RED);
               r.setRowForeground(Color.WHITE);
            }
            // Stored as text in Brazilian format; importar turns it back into a double for
            // VL_ANTERIOR.
            r.setCellData(4, Util.parseSqlToBrFloat(saldo));
         }
         
         // Rows are added silently, so one refresh after the loop redraws the table.
         mdlPrincipal.fireTableDataChanged();
         rs.getStatement().close();
      }
      catch (SQLException ex)
      {
         throw new RuntimeException(ex);
      }
      finally
      {
         try
         {
            c.close();
         }
         catch (SQLException ex)
         {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Deletes the selected organ's extra records of the current exercise; runs on the caller's
    * connection, so it takes effect only when that transaction commits.
    */
   private void removerFichas(EddyConnection c, int id_exercicio) throws SQLException
   {
      String sql = "delete from CONTABIL_FICHA_EXTRA where " +
                   "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                   "ID_EXERCICIO = " + Global.exercicio;
      Statement s = c.createEddyStatement();
      s.executeUpdate(sql);
      s.close();
   }
   
   /**
    * True when the current exercise already has at least one extra record for the selected organ.
    */
   private boolean possuiFichaExercicio(EddyConnection c) throws SQLException
   {
      String sql = "select count(*) from CONTABIL_FICHA_EXTRA where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
      ResultSet rs = c.createEddyStatement().executeQuery(sql);
      rs.next();
      int qtde = rs.getInt(1);
      rs.getStatement().close();
      return ! (qtde == 0);
   }

   /**
    * Copies each listed row into the current exercise in one transaction: any failure, including
    * the user declining the removal prompt, rolls back every insert and is rethrown.
    */
   private void importar(int id_exercicio)
   {
      EddyConnection c = null;
      // Progress runs from 0 to the row count and advances once per row.
      DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
      dlg.getLabel().setText("Importando fichas extras...");
      dlg.setVisible(true);
      String sql_select = "select ID_EXERCICIO, ID_EXTRA, ID_ORGAO, NOME, ID_TITULO, TIPO_FICHA, " +
                          "ID_RTCE, ID_DTCE, COMP_CADASTRO, ID_FORNECEDOR, ID_RECURSO, " +
                          "CREDOR_IMPRIMIR, INATIVO, ID_REGPLANO, TRANSFERE, ID_CONTRATO, RETENCAO_EXTRA " +
                          "from CONTABIL_FICHA_EXTRA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and " +
                          "ID_EXERCICIO = " + id_exercicio;
      String sql_insert = "insert into CONTABIL_FICHA_EXTRA " +
                          "(ID_EXERCICIO, ID_EXTRA, ID_ORGAO, NOME, ID_TITULO, TIPO_FICHA, " +
                          "ID_RTCE, ID_DTCE, COMP_CADASTRO, ID_FORNECEDOR, ID_RECURSO, VL_ANTERIOR, " +
                          "CREDOR_IMPRIMIR, INATIVO, ID_REGPLANO, TRANSFERE, ID_CONTRATO, RETENCAO_EXTRA) " +
                          "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      try
      {
         c = acesso.novaTransacao();

         // Existing current-year records must be removed first; declining throws, and the catch
         // below rolls back.
         if (possuiFichaExercicio(c))
         {
            if (!Util.confirmado("Deseja remover as fichas extras do exerc\u00edcio de " + Global.exercicio + "?"))
            {
               throw new RuntimeException("Importa\u00e7\u00e3o cancelada!");
            }
            removerFichas(c, Global.exercicio);
         }
         
         for (int i=0; i<mdlPrincipal.getRowCount(); i++)
         {
            dlg.setProgress(i);
            // Re-reads the full source record by the key shown in the row (ID_EXTRA plus
            // TIPO_FICHA), so rows removed from the table are not imported.
            ResultSet rs = c.createEddyStatement().executeQuery(sql_select + " and " +
                                                                "ID_EXTRA = " + mdlPrincipal.getValueAt(i, 0) + " and " +
                                                                "TIPO_FICHA = " + Util.quotarStr(mdlPrincipal.getValueAt(i, 1)));
            rs.next();
            PreparedStatement ps = c.prepareStatement(sql_insert);
            // Select and insert list the same columns in the same order from ID_EXERCICIO to
            // ID_RECURSO (positions 1 to 11); after that the insert has VL_ANTERIOR at 12, so the
            // remaining columns are set by name.
            for (int j=2; j<=11; j++)
            {
               ps.setObject(j, rs.getObject(j));
            }
            
            // Overwrites the earlier year with the current one, so the copy lands in
            // Global.exercicio.
            ps.setInt(1, Global.exercicio);
            // The new opening value is the balance computed for the row, not the source record's
            // VL_ANTERIOR.
            ps.setDouble(12, Util.parseBrStrToDouble((String) mdlPrincipal.getValueAt(i, 4)));
            ps.setString(13, rs.getString("CREDOR_IMPRIMIR"));
            ps.setString(14, rs.getString("INATIVO"));
            // Plan accounts belong to an exercise, so the source account is mapped to the current
            // year's matching account; 0 when no match.
            ps.setInt(15, getPlanoContaAtual(c, rs.getInt("ID_REGPLANO")));
            ps.setString(16, rs.getString("TRANSFERE"));
            ps.setString(17, rs.getString("ID_CONTRATO"));
            ps.setString(18, rs.getString("RETENCAO_EXTRA"));
            ps.executeUpdate();
            ps.close();
            rs.getStatement().close();
         }
         
         c.commit();
         Util.mensagemInformacao("Importa\u00e7\u00e3o conclu\u00edda!");
      }
      catch(Exception ex)
      {
         try
         {
            c.rollback();
         }
         catch (SQLException ex2)
         {
            ex2.printStackTrace();
         }
         throw new RuntimeException(ex);
      }
      finally
      {
         try
         {
            c.close();
         }
         catch (SQLException ex)
         {
            ex.printStackTrace();
         }
         // Closed on success and failure alike.
         dlg.dispose();
      }
   }

   /**
    * Maps a previous-year account id to a current-year id: reads the old account's ID_PLANO code,
    * then takes the first level-6 account of Global.exercicio whose code begins with it.
    */
   private int getPlanoContaAtual(EddyConnection c, int id) throws SQLException
   {
      String id_plano_anterior = "";
      int id_plano_atual = 0;
      String sql = "select ID_PLANO from CONTABIL_PLANO_CONTA where ID_REGPLANO = " + id;
      
      ResultSet rs = c.createEddyStatement().executeQuery(sql);
      if (rs.next())
      {
         id_plano_anterior = rs.getString(1);
      }
      else
      {
         // Unknown source id: alerts and returns 0 without running the second query.
         Util.mensagemAlerta("PLANO DE CONTAS N\u00c3O FOI ENCONTRADO " + id);
         rs.getStatement().close();
         return 0;
      }
      rs.getStatement().close();
      
      // Prefix match: with old code X, any level-6 code starting with X qualifies; with several
      // matches, the first row the database returns wins, as there is no ORDER BY.
      sql = "select ID_REGPLANO from CONTABIL_PLANO_CONTA where nivel = 6 and ID_EXERCICIO = " + Global.exercicio + " and " +
            "ID_PLANO like " + Util.quotarStr(id_plano_anterior + "%");
      rs = c.createEddyStatement().executeQuery(sql);
      if (rs.next())
      {
         id_plano_atual = rs.getInt(1);
      }
      else
      {
         // No current account: alerts, and 0 is returned.
         Util.mensagemAlerta("PLANO DE CONTAS ATUAL N\u00c3O FOI ENCONTRADO " + id_plano_anterior);
      }
      rs.getStatement().close();

      return id_plano_atual;
   }

   /**
    * Creates the widgets, wires each action to its handler and lays them out; the table gets a
    * fresh EddyTableModel with no columns until inicializarTabela runs.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      jScrollPane1 = new JScrollPane();
      tblPrincipal = new JTable();
      jLabel1 = new JLabel();
      txtExercicio = new JComboBox();
      jButton1 = new JButton();
      jButton2 = new JButton();
      labAjuda1 = new EddyLinkLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Importa\u00e7\u00e3o de fichas extras do exerc\u00edcio anterior");

      tblPrincipal.setModel(new EddyTableModel());
      jScrollPane1.setViewportView(tblPrincipal);

      jLabel1.setText("Exerc\u00edcio:");

      txtExercicio.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            txtExercicioActionPerformed(evt);
         }
      });

      jButton1.setFont(new java.awt.Font("Dialog", 0, 11));
      jButton1.setText("Importar");
      jButton1.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButton1ActionPerformed(evt);
         }
      });

      jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
      jButton2.setText("Remover");
      jButton2.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButton2ActionPerformed(evt);
         }
      });

      labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
      labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
      labAjuda1.setText("Ajuda");
      labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
      labAjuda1.setName(""); // NOI18N
      labAjuda1.setOpaque(false);
      labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseClicked(java.awt.event.MouseEvent evt) {
            labAjuda1MouseClicked(evt);
         }
      });

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)
               .addGroup(layout.createSequentialGroup()
                  .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 88, Short.MAX_VALUE)
                  .addComponent(jLabel1)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                  .addGap(7, 7, 7)
                  .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jButton1)
               .addComponent(jButton2)
               .addComponent(jLabel1)
               .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Remover: after confirmation, deletes the current exercise's extra records, commits, then
    * clears the table and relists the selected earlier year, if there is one.
    */
   private void jButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
   {//GEN-HEADEREND:event_jButton2ActionPerformed
      Integer exercicio = (Integer) txtExercicio.getSelectedItem();
      if (Util.confirmado("Deseja remover as fichas extras do exerc\u00edcio de " + Global.exercicio + "?"))
      {
         EddyConnection c = null;
         try
         {
            c = acesso.novaTransacao();
            removerFichas(c, Global.exercicio);
            c.commit();
            mdlPrincipal.clearRows();
            if (exercicio != null)
            {
               preencherTabela(exercicio);
            }
         }
         catch (SQLException ex)
         {
            try
            {
               c.rollback();
            }
            catch (SQLException ex2)
            {
               ex2.printStackTrace();
            }
            // SQL errors are shown to the user instead of propagating; the connection is still
            // closed below.
            Util.mensagemErro(ex.getMessage());
         }
         finally
         {
            try
            {
               c.close();
            }
            catch (SQLException ex)
            {
               ex.printStackTrace();
            }
         }
      }
   }//GEN-LAST:event_jButton2ActionPerformed

   /**
    * Importar: needs a chosen year; the null entry shows an alert instead.
    */
   private void jButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
   {//GEN-HEADEREND:event_jButton1ActionPerformed
      Integer exercicio = (Integer) txtExercicio.getSelectedItem();
      if (exercicio != null)
      {
         importar(exercicio);
      }
      else
      {
         Util.mensagemAlerta("N\u00e3o h\u00e1 nada para importar!");
      }
   }//GEN-LAST:event_jButton1ActionPerformed

   /**
    * Runs on every selection change: clears the list, warns when the current exercise already has
    * records, then lists the chosen year.
    */
   private void txtExercicioActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtExercicioActionPerformed
   {//GEN-HEADEREND:event_txtExercicioActionPerformed
      Integer exercicio = (Integer) txtExercicio.getSelectedItem();
      mdlPrincipal.clearRows();
      if (exercicio != null)
      {
         try
         {
            // Uses the access object's shared connection for this check rather than opening a
            // transaction.
            if (possuiFichaExercicio(acesso.getEddyConexao()))
            {
                Util.mensagemAlerta("H\u00e1 fichas cadastradas no exerc\u00edcio atual!");
            }
            preencherTabela(exercicio);
         }
         catch (SQLException ex)
         {
            throw new RuntimeException(ex);
         }
      }
   }//GEN-LAST:event_txtExercicioActionPerformed

   /**
    * Opens the help page for this screen in the browser.
    */
   private void labAjuda1MouseClicked(MouseEvent evt)//GEN-FIRST:event_labAjuda1MouseClicked
   {//GEN-HEADEREND:event_labAjuda1MouseClicked
      Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Importa\u00e7\u00e3o de Fichas Extras dos Exerc\u00edcios Anteriores");
   }//GEN-LAST:event_labAjuda1MouseClicked
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton jButton1;
   private JButton jButton2;
   private JLabel jLabel1;
   private JScrollPane jScrollPane1;
   public EddyLinkLabel labAjuda1;
   private JTable tblPrincipal;
   /**
    * First item is null, meaning no year chosen; the others are Integer years, read back with a
    * cast.
    */
   private JComboBox txtExercicio;
   // End of variables declaration//GEN-END:variables
}
