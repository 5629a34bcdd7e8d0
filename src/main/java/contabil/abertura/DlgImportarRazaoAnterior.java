/*
 * Builds the opening balances, as CONTABIL_ABERTURA rows, of Global.exercicio for Global.Orgao,
 * taking them either from the razão of a chosen earlier exercise or from two XML files read with
 * XStream. Choosing an exercise in txtExercicio fills the table. preencherTabela runs one
 * aggregate query on the razão, while recuperarArquivoDoSYRIRIA reads a conta-corrente file and
 * then a conta-contábil file on its own thread and fills both the table and the shared contas
 * list. btImportar then calls importar, which reads the table rows back, or importarSYRIRIA, which
 * walks contas; each removes the existing opening and inserts the new rows in one transaction,
 * committing only at the end. Account codes become ID_REGPLANO values through getRegMimeRix, and
 * the static maps mapa and mapaCorrente are filled on first lookup.
 */
package contabil.abertura;

import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;
import syriria.cadastroscontabeis.CodigoAplicacao;
import syriria.cadastroscontabeis.ContratoInicial;
import syriria.cadastroscontabeis.ConvenioInicial;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;
import syriria.cadastroscontabeis.DomicilioBancario;
import syriria.cadastroscontabeis.HistoricoEmpenho;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascontabeis.xml.CodigoContabil_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.ArrecadacaoDiaria_;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.DomicilioBancario_;
import syriria.contascorrentes.xml.DotacaoUtilizada_;
import syriria.contascorrentes.xml.EmissaoEmpenho_;
import syriria.contascorrentes.xml.RecebimentoConvenios_;
import syriria.contascorrentes.xml.VencimentoEmpenho_;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingConstants;

/**
 * Dialog that builds the opening balances of Global.exercicio for Global.Orgao. It takes them
 * either from the razão of an earlier exercise or from a pair of SYRIRIA XML files, depending on
 * ckBasearSaldoAnterior.
 */
public class DlgImportarRazaoAnterior extends javax.swing.JDialog 
{
   /**
    * Source of the lookups and of every transaction opened here. A connection from novaTransacao
    * has to be committed or rolled back and then closed; importar, importarSYRIRIA,
    * preencherTabela and the remove handler do this in their catch and finally blocks.
    */
   private Acesso acesso;
   /**
    * Model of tblPrincipal, fetched in the constructor. Its six columns are added by
    * inicializarTabela and both loaders add rows to it. importar reads the codes in column 0 and
    * the values in column 2 straight back from it, so on that path the table is also the data
    * source, not only a display.
    */
   private EddyTableModel mdlPrincipal;
   private int mes;
   /**
    * Entries loaded from the files, in display order. importarSYRIRIA consumes them.
    */
   private List contas = new ArrayList();


   boolean cancelar;

   Map<CodigoContabil_, MovimentoMensal_> mapaContasContabeisAnterior = null;

   String observacao = null;
   BalanceteContabilGeral_[] balancetesAconsolidar = null;

   /**
    * Static, so every instance of the dialog shares it. It stays null until getConta first calls
    * mapaContas. Keys and values are account codes held as int, and getConta returns 0 for any
    * code that is not a key.
    */
   private static HashMap<Integer, Integer> mapa;
   /**
    * Static as well. The no-argument getContaCorrente fills it on the first call of
    * getContaCorrente(String), and later calls reuse it. Keys and values are account codes held as
    * int.
    */
   private static HashMap<Integer, Integer> mapaCorrente;


   /**
    * Offers every exercise earlier than Global.exercicio, newest first, after a leading null
    * entry. The null entry comes first, so the combo starts with nothing chosen. Choosing it later
    * only clears the table and contas in txtExercicioActionPerformed. Example: if exercises N-1
    * and N-2 exist, the list becomes null, N-1, N-2.
    */
   private void preencherExercicios() 
   {
      String sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO < " + Global.exercicio + "\norder by 1 desc";
      Vector<Object[]> v = acesso.getVector(sql);

      txtExercicio.addItem(null);
      for(Object[] obj : v)
      {
         txtExercicio.addItem(obj[0]);
      }
   }

   /**
    * The dialog is modal. initComponents has to run first because preencherExercicios fills
    * txtExercicio and the next line reads tblPrincipal's model, and both are created there.
    * inicializarTabela runs last because it adds the columns through mdlPrincipal, which is only
    * assigned just before it.
    */
   public DlgImportarRazaoAnterior(Acesso acesso, java.awt.Frame parent) 
   {
      super(parent, true);
      this.acesso = acesso;
      initComponents();
      setLocationRelativeTo(parent);
      preencherExercicios();
      mdlPrincipal = (EddyTableModel)tblPrincipal.getModel();
      inicializarTabela();
   }

   /**
    * Adds the six display columns and gives each of them one shared renderer and a preferred
    * width. The width array t is read by column index up to the column count, so a seventh column
    * with no seventh width would throw ArrayIndexOutOfBoundsException. Recurso and Aplicacao are
    * filled only by the file loader, and only for entries that carry a CodigoAplicacao.
    */
   private void inicializarTabela() 
   {
      EddyTableModel.Column c = new EddyTableModel.Column();
      c.setColumn("C\u00f3d. Plano");
      c.setAlign(SwingConstants.RIGHT);
      mdlPrincipal.addColumn(c);

      c = new EddyTableModel.Column();
      c.setColumn("Nome");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);

      c = new EddyTableModel.Column();
      c.setColumn("Valor");
      c.setAlign(SwingConstants.RIGHT);
      mdlPrincipal.addColumn(c);
      
      c = new EddyTableModel.Column();
      c.setColumn("D/C");
      c.setAlign(SwingConstants.CENTER);
      mdlPrincipal.addColumn(c);

      c = new EddyTableModel.Column();
      c.setColumn("Recurso");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);

      c = new EddyTableModel.Column();
      c.setColumn("Aplicacao");
      c.setAlign(SwingConstants.LEFT);
      mdlPrincipal.addColumn(c);


      EddyTableCellRenderer cr = new EddyTableCellRenderer();
      int[] t = {50, 180, 45, 4, 20, 20};
      for(int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++)
      {
         tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
         tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
      }
   }

   /**
    * Fills the table with the closing balance of each account in the given exercise's razão for
    * Global.Orgao. The first half of the union takes debit-nature accounts whose code starts with
    * 1 and sums debits minus credits. The second half takes credit-nature accounts starting with 2
    * and sums credits minus debits, so a positive result is a balance on the account's own side.
    * Months up to 13 count, SISTEMA 'O' accounts are left out, and so are the 111, 112 and 196
    * prefixes and the two listed nine-digit codes.
    */
   private void preencherTabela(int exercicio) 
   {
      // Observar nos saldos anteriores devedores se não vamos levar recurso, aplicação e contacorrente.

      String sql = "select P.ID_PLANO, P.NOME, sum(R.VL_DEBITO) - sum(R.VL_CREDITO), cast('D' as varchar(1))\n" +
                   "from CONTABIL_RAZAO R\n\n" +
                   "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n\n" +
                   "where R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                   "and R.ID_EXERCICIO = " + exercicio + "\n" +
                   "and R.MES <= 13 and P.NATUREZA = 'D' and P.SISTEMA <> 'O'\n" +
                   "and SUBSTRING(P.ID_PLANO FROM 1 FOR 1) IN ('1')" +

                   "\nand SUBSTRING(P.ID_PLANO FROM 1 FOR 3) NOT IN ('111', '112', '196')\n" + 
                   "and SUBSTRING(P.ID_PLANO FROM 1 FOR 9) NOT IN ('211110100', '211110200')"+


                   "\ngroup by 1,2\n" +

                   "union\n" +

                   "select P.ID_PLANO, P.NOME, sum(R.VL_CREDITO) - sum(R.VL_DEBITO), cast('C' as varchar(1))" +
                   "\nfrom CONTABIL_RAZAO R\n" +
                   "\njoin CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                   "\nwhere R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
                   "\nand R.ID_EXERCICIO = " + exercicio+ 
                   "\nand R.MES <= 13 and P.NATUREZA = 'C' and P.SISTEMA <> 'O'" +

                   "\nand SUBSTRING(P.ID_PLANO FROM 1 FOR 1) IN ('2')" +

                   "\nand SUBSTRING(P.ID_PLANO FROM 1 FOR 9) NOT IN ('211110100', '211110200')"+

                   "\ngroup by 1,2 order by 1";

      System.out.println(sql);

      EddyConnection c = null;
      try 
      {
         c = acesso.novaTransacao();

         // Only the first four query columns are stored, so Recurso and Aplicacao stay empty on
         // this path.
         ResultSet rs = c.createEddyStatement().executeQuery(sql);
         while(rs.next())
         {
            // Keeps positive balances only. An account whose movements cancel out, or that ends on
            // the opposite side, gives zero or a negative number and gets no row. Example: a
            // debit-nature account with debits 500.00 and credits 200.00 gives 300.00 and a 'D'
            // row; with debits 200.00 and credits 500.00 it gives -300.00 and is dropped.
            if(rs.getDouble(3) > 0)
            {
               EddyTableModel.Row r = mdlPrincipal.addRow();
               r.setCellData(0, rs.getString(1));
               r.setCellData(1, rs.getString(2));
               // The value is stored as text through Util.parseSqlToBrFloat, and importar turns it
               // back into a number with Util.parseBrStrToDouble. Both therefore have to agree on
               // the same number format, or the imported values will differ from the displayed
               // ones.
               r.setCellData(2, Util.parseSqlToBrFloat(rs.getDouble(3)));
               // Column 3 holds the literal 'D' or 'C' from the query, which always matches the
               // NATUREZA filter of that half of the union.
               r.setCellData(3, rs.getString(4));
            }
         }
         // Notifies the table once, after every row has been added, rather than once per row.
         mdlPrincipal.fireTableDataChanged();
         rs.getStatement().close();
      }
      catch(SQLException ex)
      {
         // SQL failures leave the dialog as an unchecked exception. The finally block below still
         // closes the connection.
         throw new RuntimeException(ex);
      }
      finally
      {
         try
         {
            c.close();
         }
         catch(SQLException ex)
         {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Deletes every CONTABIL_ABERTURA row of Global.Orgao for Global.exercicio on the caller's
    * connection. The delete is therefore committed or rolled back together with whatever the
    * caller does afterwards. CONTABIL_ABERTURA_SYRIRIA is not touched here.
    */
   private void removerAbertura(EddyConnection c) throws SQLException 
   {
      String sql = "delete from CONTABIL_ABERTURA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
      Statement s = c.createEddyStatement();
      s.executeUpdate(sql);
      s.close();
   }
   
   /**
    * Same scope as removerAbertura, applied to the SYRIRIA opening table.
    */
   private void removerAberturaSYRIRIA(EddyConnection c) throws SQLException 
   {
      String sql = "delete from CONTABIL_ABERTURA_SYRIRIA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
      Statement s = c.createEddyStatement();
      s.executeUpdate(sql);
      s.close();
   }
   /**
    * Reports whether Global.Orgao already has opening rows for Global.exercicio. count(*) always
    * returns exactly one row, so rs.next() needs no check, and any count above zero gives true.
    */
   private boolean possuiAberturaExercicio(EddyConnection c) throws SQLException 
   {
      String sql = "select count(*) from CONTABIL_ABERTURA where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
      ResultSet rs = c.createEddyStatement().executeQuery(sql);
      rs.next();
      int qtde = rs.getInt(1);
      rs.getStatement().close();
      return qtde != 0;
   }

   /**
    * Razão path: writes one CONTABIL_ABERTURA row for each table row whose value is not zero, all
    * in one transaction. If an opening already exists, the user has to agree to remove it. Each
    * row's code is looked up as a level-6 account of Global.exercicio, and a code with no such
    * account is skipped without notice.
    */
   private void importar() 
   {
      EddyConnection c = null;
      // The progress bar runs from 0 to the row count. setProgress(i) is called before each row is
      // handled, so the bar reaches count minus one on the last row.
      DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
      dlg.getLabel().setText("Importando abertura do raz\u00e3o...");
      dlg.setVisible(true);

      // The WHERE clause is appended to this text for each row in the loop below.
      String sql_select = "select ID_REGPLANO, NATUREZA, ID_PLANO from CONTABIL_PLANO_CONTA ";
      
      String sql_insert = "insert into CONTABIL_ABERTURA (ID_EXERCICIO, ID_ABERTURA, ID_ORGAO, TIPO_ABERTURA, ESPECIE, ID_REGPLANO, VALOR) values (?, ?, ?, ?, ?, ?, ?)";

      try 
      {
         c = acesso.novaTransacao();

         if (possuiAberturaExercicio(c))
         {
            if (!Util.confirmado("Deseja remover a abertura do exerc\u00edcio de " + Global.exercicio + "?"))
            {
               // Thrown inside the try, so it is caught below like any other failure. The
               // connection is rolled back, which is harmless because nothing has been written
               // yet, and the exception is rethrown wrapped, so the import stops with no change.
               throw new RuntimeException("Importa\u00e7\u00e3o cancelada!");
            } 
            else 
            {
                removerAbertura(c);
            }
         }

         // Rows are read in table order. The table holds whatever the last loader put there for
         // this exercise: the razão query, or the file loader if the checkbox was ticked at
         // selection time.
         for(int i = 0; i < mdlPrincipal.getRowCount(); i++)
         {            
            dlg.setProgress(i);

            // A value that parses to zero writes nothing, and its code is not even looked up.
            if(Util.parseBrStrToDouble((String)mdlPrincipal.getValueAt(i, 2)) != 0)
            {
               // ID_PLANO comes from column 0 and is appended without quotes. Only the level-6
               // account of Global.exercicio counts, so a code without one gets no insert.
               ResultSet rs =c.createEddyStatement().executeQuery(new StringBuilder().append(sql_select).append(" where ").append("ID_EXERCICIO = ")
                                                                                                                     .append(Global.exercicio)
                                                                                                                     .append(" and ID_PLANO = ")
                                                                                                                     .append(mdlPrincipal.getValueAt(i, 0))
                                                                                                                     .append(" and NIVEL = 6").toString());
               if (rs.next())
               {
                  PreparedStatement ps = c.prepareStatement(sql_insert);
                  ps.setInt(1, Global.exercicio);
                  // gerarId reads max(ID_ABERTURA)+1 on this same connection, so it sees the rows
                  // this loop inserted earlier and each insert gets the next number. Example: if
                  // the table's highest id is 40, the first insert gets 41 and the second 42.
                  ps.setInt(2, gerarId(c));
                  ps.setString(3, Global.Orgao.id);
                  ps.setString(4, "ABE");
                  // ESPECIE takes the account's NATUREZA from the plan row, not the D/C text shown
                  // in column 3.
                  ps.setString(5, rs.getString(2));
                  // The record id comes from getRegMimeRix, not from the row just read.
                  ps.setInt(6, getRegMimeRix(rs.getString("ID_PLANO"), c));
                  // VALOR is the column-2 text parsed back to a number, so it is exactly the
                  // balance as displayed, rounding included.
                  ps.setDouble(7, Util.parseBrStrToDouble((String)mdlPrincipal.getValueAt(i, 2)));
                  ps.executeUpdate();
               }
            }
         }

         // A single commit after the loop. A failure on any row therefore rolls back the removal
         // of the old opening and all the new inserts together.
         c.commit();
         Util.mensagemInformacao("Importa\u00e7\u00e3o conclu\u00edda!");
      }
      catch(Exception ex)
      {
         try
         {
            c.rollback();
         }
         catch(SQLException ex2)
         {
            ex2.printStackTrace();
         }
         // After the rollback the cause is rethrown wrapped in a RuntimeException, so the caller
         // sees the failure. This includes the refusal to remove the existing opening.
         throw new RuntimeException(ex);
      }
      finally
      {
         try
         {
            c.close();
         }
         catch(SQLException ex)
         {
            ex.printStackTrace();
         }
         // The progress dialog is disposed whether the import succeeded, was refused or failed.
         dlg.dispose();
      }
   }
   
   /**
    * Rebuilds the opening of Global.exercicio from the entries loaded from the files, one
    * CONTABIL_ABERTURA row per non-zero balance. The argument is not read here; the source is
    * whatever recuperarArquivoDoSYRIRIA left in contas.
    */
   private void importarSYRIRIA(int id_exercicio) 
    {        
        EddyConnection c = null;
        // The bar's maximum is the number of loaded entries. Each entry adds one as it is reached,
        // including entries skipped later for a missing account or a zero value.
        DlgProgresso dlg = new DlgProgresso(this, 0, contas.size());
        dlg.getLabel().setText("Importando abertura do raz\u00e3o...");
        dlg.setVisible(true);

        try
        {
            c = acesso.novaTransacao();
            // Both opening tables are emptied in the same transaction as the inserts, so a failure
            // later in this method rolls the removal back too and keeps the previous opening.
            removerAberturaSYRIRIA(c);
            removerAbertura(c);

            // Twenty placeholders. The type checks below bind them in stages, and a later check
            // may overwrite a value bound by an earlier one, so for such a column the last
            // matching check decides. Example: an entry that is both an EmissaoEmpenho_ and a
            // CodigoAplicacao gets columns 12 and 13 from the CodigoAplicacao block.
            String sql_insert_abertura = "insert into CONTABIL_ABERTURA (ID_EXERCICIO, ID_ABERTURA, ID_ORGAO, TIPO_ABERTURA, ESPECIE, ID_REGPLANO, VALOR"                
                                            + ", ID_FORNECEDOR, ID_CONVENIO, ID_RECEITA, ID_CONTRATO, ID_RECURSO, ID_APLICACAO, ID_EMPENHO, ANO, DATA_PAGTO, ID_FICHA"
                                            + ", ID_EXERCICIO_FICHA, ID_DESPESA, ID_CONTA) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            
            // Entries are ContaCorrente objects from the conta-corrente file or MovimentoMensal_
            // objects from the conta-contábil file. The else branch casts anything that is not a
            // ContaCorrente to MovimentoMensal_.
            for (Object o: contas)
            {
                if(o instanceof ContaCorrente)
                {
                    ContaCorrente cc = (ContaCorrente)o;

                    dlg.setProgress(dlg.getProgress() + 1);
                    Date data_recebimento = null;

                    PreparedStatement ps2 = c.prepareStatement(sql_insert_abertura);
                    ps2.setInt(1, Global.exercicio);
                    // The id is taken before the value is known to be non-zero. A zero entry skips
                    // executeUpdate, so that number is never written and the next gerarId call
                    // returns it again; the numbering keeps no gaps.
                    ps2.setInt(2, gerarId(c));
                    ps2.setString(3, Global.Orgao.id);
                    ps2.setString(4, "ABE");

                    // Resolves the code first through the prior exercise's chart and then through
                    // the current one. Entries put in contas by recuperarArquivoDoSYRIRIA have
                    // already passed this same lookup with a non-null, non-zero result, because
                    // one unresolved code empties contas there.
                    int id_regplano = getRegMimeRix(cc.getContaContabil(), c);

                    // Confirms that the resolved id is a level-6 account of the current exercise,
                    // and reads its NATUREZA, which sets the sign of the value below.
                    String sql = "select ID_REGPLANO, NATUREZA, ID_PLANO \n" +
                                 "from CONTABIL_PLANO_CONTA \n" +
                                 "where ID_EXERCICIO = " + Global.exercicio + "\n" +
                                 "and ID_REGPLANO = " + id_regplano + "\n" +
                                 "and NIVEL = 6";

                    ResultSet rsPlano = c.createEddyStatement().executeQuery(sql);                

                    // After the alert the entry is skipped, as balances without a level-6 account
                    // are below.
                    if (!rsPlano.next())
                    {
                        Util.erro("Plano de contas n\u00e3o encontrado: " + cc.getContaContabil(), (String)null);
                        continue;
                    }

                    String natureza = rsPlano.getString(2);
                    rsPlano.getStatement().close();

                    String especie = cc.getMovimentoContabil().getNatFinal();
                    double valor = cc.getMovimentoContabil().getSaldoFinalDbl();

                    // ESPECIE keeps the file's final side, and the sign records whether that side
                    // matches the account's nature. Example: an account of nature 'C' whose file
                    // side is 'D' with a balance of 150.00 is stored as ESPECIE 'D' and VALOR
                    // -150.00; with side 'C' it is stored as 150.00.
                    if (!especie.equals(natureza))
                    {
                        valor *= -1;
                    }

                    ps2.setString(5, especie);
                    ps2.setInt(6, id_regplano);
                    ps2.setDouble(7, valor);

                    // The file's getIdFornedor is matched against CPF_CNPJ within Global.Orgao,
                    // and the Integer found is bound with setObject, which also accepts null. The
                    // EmissaoEmpenho_ block further down binds column 8 again from its own
                    // getIdFornedor.
                    if(cc instanceof CredorFornecedorDevedor)
                    {
                        CredorFornecedorDevedor cfd = (CredorFornecedorDevedor)cc;       

                        sql = "select ID_FORNECEDOR from FORNECEDOR where CPF_CNPJ = " + Util.quotarStr(cfd.getIdFornedor()) + 
                              " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                        Integer id_fornecedor = acesso.getPrimeiroValorInt(c, sql);

                        ps2.setObject(8, id_fornecedor);
                    }
                    else
                    {
                        ps2.setString(8, null);
                    }

                    // The convênio id is the number followed by the year, then confirmed in
                    // CONTABIL_CONVENIO for Global.Orgao. The value bound is the one the query
                    // returns, not the built string. Column 16 gets the receipt date only when the
                    // entry is also a RecebimentoConvenios_.
                    if(cc instanceof ConvenioInicial)
                    {
                        ConvenioInicial conv = (ConvenioInicial)cc;

                        String id_convenio = conv.getNumeroConvenio().getNumero() + conv.getNumeroConvenio().getAno();

                        sql = "select ID_CONVENIO from CONTABIL_CONVENIO where ID_CONVENIO = " + Util.quotarStr(id_convenio) + 
                              " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                        id_convenio = acesso.getPrimeiroValorStr(c, sql);

                        if (cc instanceof RecebimentoConvenios_) 
                        {
                            RecebimentoConvenios_ conv_ = (RecebimentoConvenios_) cc;
                            data_recebimento = new Date(conv_.getDataRecebimento().getTime());
                            ps2.setDate(16, data_recebimento);
                        } 
                        else
                        {
                            ps2.setString(16, null);
                        }

                        ps2.setString(9, id_convenio);
                    }
                    else if(cc instanceof RecebimentoConvenios_)
                    {
                        RecebimentoConvenios_ conv = (RecebimentoConvenios_)cc;

                        String id_convenio = conv.getNumeroConvenio().getNumero() + conv.getNumeroConvenio().getAno();

                        sql = "select ID_CONVENIO from CONTABIL_CONVENIO where ID_CONVENIO = " + Util.quotarStr(id_convenio) + 
                              " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                        id_convenio = acesso.getPrimeiroValorStr(c, sql);

                        // data_recebimento is kept so that the non-empenho branch further down
                        // leaves column 16 as it is instead of clearing it.
                        data_recebimento = new Date(conv.getDataRecebimento().getTime());

                        ps2.setString(9, id_convenio);
                        ps2.setDate(16, data_recebimento);
                    }
                    else if(cc instanceof ArrecadacaoDiaria_)
                    {
                        ArrecadacaoDiaria_ arrecadacaoDiaria = (ArrecadacaoDiaria_)cc;

                        data_recebimento = new Date(arrecadacaoDiaria.getMesDia().getTime());

                        ps2.setDate(16, data_recebimento);
                        ps2.setString(9, null);
                        ps2.setObject(17, null);
                        ps2.setObject(18, null);
                        ps2.setObject(19, null);
                    }
                    else
                    {
                        ps2.setString(9, null);
                        ps2.setString(16, null);
                        ps2.setObject(17, null);
                        ps2.setObject(18, null);
                        ps2.setObject(19, null);
                    }
                    
                    // Takes the deepest CONTABIL_RECEITA of Global.exercicio whose id starts with
                    // the file's classification, because first 1 with NIVEL descending returns the
                    // matching row of highest level. Example: if a level-3 id and a level-5 id
                    // both start with the classification, the level-5 id is bound.
                    if(cc instanceof ClassificacaoEconomicaReceita)
                    {
                        ClassificacaoEconomicaReceita r = (ClassificacaoEconomicaReceita)cc;
                        sql = "select first 1 ID_RECEITA "
                                + "\nfrom CONTABIL_RECEITA "
                                + "\nwhere ID_EXERCICIO = " + Global.exercicio 
                                + " and ID_RECEITA like " + Util.quotarStr(r.getClassificacaoEconomicaReceita() + "%") 
                                + " order by NIVEL desc";
                                
                        String id_receita = acesso.getPrimeiroValorStr(c, sql);
                        ps2.setString(10, id_receita);
                    }
                    else
                    {
                        ps2.setString(10, null);
                    }

                    // The contract number is trimmed, and a number of up to four characters goes
                    // through Util.Texto.strZero with width 4. The year is formatted by
                    // Util.formatarDecimal with pattern '0000'. The two are joined and compared
                    // with the trimmed ID_CONTRATO within Global.Orgao. Numbers longer than four
                    // characters are used as they are.
                    if(cc instanceof ContratoInicial)
                    {
                        ContratoInicial ci = (ContratoInicial)cc;
                        String nContrato = ci.getNumeroContrato().getNumero().trim();

                        if(nContrato.length() <= 4)
                        {
                            nContrato = Util.Texto.strZero(nContrato, 4);
                        }

                        sql = "select ID_CONTRATO from CONTABIL_CONTRATO where trim(ID_CONTRATO) = " + Util.quotarStr(
                                nContrato + 
                                Util.formatarDecimal("0000", Integer.valueOf(ci.getNumeroContrato().getAno()))) +
                              " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                        String id_contrato = acesso.getPrimeiroValorStr(c, sql);
                        ps2.setString(11, id_contrato);
                    }
                    else
                    {
                        ps2.setString(11, null);
                    }

                    // The empenho number and year go to columns 14 and 15. A VencimentoEmpenho_
                    // also binds its due date to column 16, overwriting any receipt or collection
                    // date bound above.
                    if(cc instanceof HistoricoEmpenho)
                    {
                        HistoricoEmpenho he = (HistoricoEmpenho)cc;
                        ps2.setInt(14, he.getNumeroEmpenho().getNumero());
                        ps2.setInt(15, he.getNumeroEmpenho().getAno());

                        if (he instanceof VencimentoEmpenho_) 
                        {
                            VencimentoEmpenho_ ve = (VencimentoEmpenho_)cc;
                            Date sqlDate = new Date(ve.getDataVencimento().getTime());
                            ps2.setDate(16, sqlDate);
                        }

                        // An EmissaoEmpenho_ binds 14 and 15 again with the same values and
                        // replaces the fornecedor in column 8 with the one found by its own
                        // getIdFornedor. Recurso becomes the fonte followed by seven zeros and
                        // aplicação becomes the fonte joined to the application code; for example,
                        // fonte '01' gives recurso '010000000'.
                        if (he instanceof EmissaoEmpenho_) 
                        {
                            
                            EmissaoEmpenho_ ee = (EmissaoEmpenho_)cc;
                            ps2.setInt(14, ee.getNumeroEmpenho().getNumero());
                            ps2.setInt(15, ee.getNumeroEmpenho().getAno());
                          
                            sql = "select ID_FORNECEDOR from FORNECEDOR where CPF_CNPJ = " + Util.quotarStr(ee.getIdFornedor()) + 
                              " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                            Integer id_fornecedor = acesso.getPrimeiroValorInt(c, sql);

                            ps2.setObject(8, id_fornecedor);

                            ps2.setString(12, ee.getFonteRecursos() + "0000000");
                            ps2.setString(13, ee.getFonteRecursos() + ee.getCodigoAplicacao());
                        }
                    }
                    else
                    {
                        ps2.setString(14, null);
                        ps2.setString(15, null);

                        if (data_recebimento == null)
                        {
                            ps2.setDate(16, null);
                        }
                        ps2.setObject(17, null);
                        ps2.setObject(18, null);
                        ps2.setObject(19, null);
                    }
                    
                    // The account number and agency are matched within Global.Orgao. An agency
                    // longer than four characters loses its first character, so '01234' becomes
                    // '1234' while '1234' stays. When the lookup yields null, ID_CONTA is stored
                    // as null and the number and agency are printed to standard output; the row is
                    // still inserted.
                    if (cc instanceof DomicilioBancario)
                    {
                        DomicilioBancario_ db = (DomicilioBancario_)cc;

                        sql = "select ID_CONTA from CONTABIL_CONTA c where NUMERO = " +
                               Util.quotarStr(db.getNumeroContaCorrente()) +" and AGENCIA = " + Util.quotarStr(((db.getAgencia().length() > 4) ? db.getAgencia().substring(1, db.getAgencia().length()) : db.getAgencia()))
                               + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                        Integer id_conta = acesso.getPrimeiroValorInt(c, sql);                          
                        ps2.setObject(20, id_conta);
                        
                        if (id_conta == null)
                        {
                            System.out.println(">> db.getNumeroContaCorrente() " + db.getNumeroContaCorrente());
                            System.out.println(">> db.getAgencia()" + db.getAgencia());
                            System.out.println("\n\n");
                        }
                    }
                    else
                    {
                        ps2.setObject(20, null);
                    }

                    // Recurso is the level-0 CONTABIL_RECURSO whose id starts with the fonte, and
                    // aplicação is the fonte joined to the application code. Both overwrite
                    // whatever the EmissaoEmpenho_ block bound to columns 12 and 13.
                    if(cc instanceof CodigoAplicacao)
                    {
                        CodigoAplicacao ca = (CodigoAplicacao)cc;

                        sql = "select ID_RECURSO from CONTABIL_RECURSO where ID_RECURSO like " + Util.quotarStr(ca.getFonteRecursos() + "%") + " and NIVEL = 0";
                        String id_recurso = acesso.getPrimeiroValorStr(c, sql);

                        ps2.setString(12, id_recurso);
                        ps2.setString(13, ca.getFonteRecursos() + ca.getCodigoAplicacao());    

                        // Finds the ficha from the expense's program and action, its subfunction
                        // and the parent function of that subfunction, the first six characters of
                        // the classification as an ID_DESPESA prefix, and the first seven
                        // characters of the application code anywhere in ID_APLICACAO. Ordering by
                        // exercise descending makes the most recent exercise's ficha win. Its id,
                        // its exercise and the full classification go to columns 17 to 19.
                        if (ca instanceof DotacaoUtilizada_)
                        {
                            DotacaoUtilizada_ du = (DotacaoUtilizada_)cc;
                            sql = "select f.ID_FICHA, f.ID_EXERCICIO \n" +
                                    "from CONTABIL_FICHA_DESPESA f \n" +
                                    "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = f.ID_REGDESPESA \n" +
                                    "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = f.ID_REGFUNCAO \n" +
                                    "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE \n" +
                                    "where f.ID_PROJETO = " + Util.quotarStr(du.getAcao()) + "\n" +
                                    "and f.ID_PROGRAMA = " + Util.quotarStr(du.getPrograma()) + "\n" +
                                    "and d.ID_DESPESA like " + Util.quotarStr(du.getClassificacaoDespesa().substring(0,6)+"%") + "\n" +
                                    "and su.ID_FUNCAO = " + Util.quotarStr(du.getSubFuncao()) + "\n" +
                                    "and fu.ID_FUNCAO = " + Util.quotarStr(du.getFuncao()) + "\n" +
                                    "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + 
                                    "and f.ID_APLICACAO like " + Util.quotarStr("%"+du.getCodigoAplicacao().substring(0,7)+"%") + "\n" +
                                    "order by 2 desc";
                            ResultSet rsFicha = c.createEddyStatement().executeQuery(sql);
                            if(rsFicha.next())
                            {
                                ps2.setObject(17, rsFicha.getInt(1));
                                ps2.setObject(18, rsFicha.getInt(2));
                                ps2.setObject(19, du.getClassificacaoDespesa());
                            } 
                            else
                            {
                                // With no ficha found, the user is told to insert it by hand and
                                // the entry goes on to be written. This block binds nothing to
                                // columns 17 to 19 in that case.
                                Util.mensagemAlerta("Ficha N\u00e3o econtrada, insira manualmente " +
                                                    "\nPrograma: " + du.getPrograma() +
                                                    "\nA\u00e7\u00e3o: " + du.getAcao() +
                                                    "\nDespesa: " + du.getClassificacaoDespesa().substring(0,6) +
                                                    "\nAplica\u00e7\u00e3o: " + du.getCodigoAplicacao().substring(0,5) +
                                                    "\nSubfun\u00e7\u00e3o: " + Util.quotarStr(du.getSubFuncao()) + 
                                                    "\nFun\u00e7\u00e3o: " + Util.quotarStr(du.getFuncao()));
                            }
                        } 
                        else
                        {
                            ps2.setObject(17, null);
                            ps2.setObject(18, null);
                            ps2.setObject(19, null);
                        }
                    }
                    else
                    {
                        ps2.setString(12, null);
                        ps2.setString(13, null);
                        ps2.setObject(17, null);
                        ps2.setObject(18, null);
                        ps2.setObject(19, null);
                    }
                    
                    // Zero balances are dropped here, after every lookup above has run. A zero
                    // entry therefore still triggers those queries and can still raise their
                    // alerts.
                    if (valor == 0)
                    {
                        continue;
                    }
                    ps2.executeUpdate();
                    ps2.close();
                }
                else
                {               
                    // Não é Conta Corrente
                    MovimentoMensal_ mm = (MovimentoMensal_)o;
                    // Balances with no conta corrente: only the account, the side and the value
                    // are stored, and columns 8 to 20 are all null.
                    dlg.setProgress(dlg.getProgress() + 1);

                    PreparedStatement ps2 = c.prepareStatement(sql_insert_abertura);
                    ps2.setInt(1, Global.exercicio);
                    ps2.setInt(2, gerarId(c));
                    ps2.setString(3, Global.Orgao.id);
                    ps2.setString(4, "ABE");
                    
                    // A null id becomes ID_REGPLANO 0 in the query, which finds no level-6
                    // account, so such an entry is skipped below. Unlike the conta-corrente
                    // branch, no message is shown here beyond the alert getRegMimeRix itself
                    // raised.
                    Integer idRegPlano = getRegMimeRix(mm.getCodigoContabil().getContaContabil(), c);

                    String sql = "select ID_REGPLANO, NATUREZA, ID_PLANO \n" +
                                 "from CONTABIL_PLANO_CONTA \n" +
                                 "where ID_EXERCICIO = " + Global.exercicio + "\n" +
                                 "and ID_REGPLANO = " + ((idRegPlano == null)? "0" :  idRegPlano) + "\n" +                                 
                                 "and NIVEL = 6";
                    
                    ResultSet rsPlano = c.createEddyStatement().executeQuery(sql);                
                    
                    int id_regplano = 0;
                    String natureza = "";
                    if(rsPlano.next())
                    {
                        id_regplano = rsPlano.getInt(1);
                        natureza = rsPlano.getString(2);
                        rsPlano.getStatement().close();
                    }
                    else
                    {
                        continue;
                    }

                    String especie = mm.getMovimentoContabil().getNatFinal();
                    double valor = mm.getMovimentoContabil().getSaldoFinalDbl();

                    if (!especie.equals(natureza))
                    {
                        valor *= -1;
                    }

                    ps2.setString(5, especie);
                    ps2.setInt(6, id_regplano);
                    // The same sign rule as the conta-corrente branch has already been applied to
                    // this value.
                    ps2.setDouble(7, valor);
                    ps2.setString(8, null);
                    ps2.setString(9, null);
                    ps2.setString(10, null);
                    ps2.setString(11, null);
                    ps2.setString(12, null);
                    ps2.setString(13, null);
                    ps2.setString(14, null);
                    ps2.setString(15, null);
                    ps2.setString(16, null);
                    ps2.setObject(17, null);
                    ps2.setObject(18, null);
                    ps2.setObject(19, null);
                    ps2.setObject(20, null);

                    if (valor == 0)
                    {
                        continue;
                    }
                    ps2.executeUpdate();
                    ps2.close();
                }
            }
            // The removals of both openings and every insert become visible together with this
            // commit.
            c.commit();
            Util.mensagemInformacao("Importa\u00e7\u00e3o conclu\u00edda!");
        }
        catch(Exception ex)
        {
            try
            {
                c.rollback();
            }
            catch(SQLException ex2)
            {
                ex2.printStackTrace();
            }
            // After the rollback the failure is reported through Util.erro instead of being
            // rethrown, unlike importar, so the dialog stays open and the previous opening is
            // still in place.
            Util.erro("Falha ao inserir: ", ex);
        }
        finally
        {
            try
            {
                c.close();
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();
            }
            // The progress dialog is disposed on success and on failure alike.
            dlg.dispose();
        }
    }

    /**
     * Translates an account code through a fixed chain of equality tests, where the first match
     * wins, and returns the ID_REGPLANO of the resulting code as a level-6 account of
     * Global.exercicio. A code that matches no test is printed to standard output and looked up
     * unchanged. Example: '113180500' becomes '115610400', and the level-6 id of '115610400' is
     * returned.
     */
    private int getNovaConta(EddyConnection c, String id) throws SQLException
    {
        if(id.equals("112490000"))
        {
            id = "113110199";
        }
        else if(id.equals("113180100"))
        {
            id = "115610100";
        }
        else if(id.equals("113180200"))
        {
            id = "115610200";
        }
        else if(id.equals("113180300"))
        {
            id = "115610300";
        }
        else if(id.equals("113180500"))
        {
            id = "115610400";
        }
        else if(id.equals("113180600"))
        {
            id = "115610500";
        }
        else if(id.equals("113180800"))
        {
            id = "115610800";
        }
        else if(id.equals("114110300"))
        {
            id = "119110000";
        }
        else if(id.equals("114110400"))
        {
            id = "119310000";
        }
        else if(id.equals("113210600"))
        {
            id = "114110500";
        }
        else if(id.equals("122110100"))
        {
            id = "121110301";
        }
        else if(id.equals("122119000"))
        {
            id = "121119903";
        }
        else if(id.equals("122110220"))
        {
            id = "121110400";
        }
        else if(id.equals("122110230"))
        {
            id = "121110302";
        }
        else if(id.equals("122310000"))
        {
            id = "121130501";
        }
        else if(id.equals("122490200"))
        {
            id = "121219807";
        }
        else if(id.equals("122510000"))
        {
            id = "121310103";
        }
        else if(id.equals("122590000"))
        {
            id = "121310199";
        }
        else if(id.equals("141110100"))
        {
            // Several tests in this part send codes starting with 14 to codes starting with 12;
            // for example, '141110100' becomes '122110101'.
            id = "122110101";
        }
        else if(id.equals("142110100"))
        {
            id = "123210202";
        }
        else if(id.equals("142119100"))
        {
            id = "123210601";
        }
        else if(id.equals("113210200"))
        {
            id = "114110200";
        }
        else if(id.equals("113210400"))
        {
            id = "114110100";
        }
        else if(id.equals("112151500"))
        {
            id = "113210600";
        }
        else if(id.equals("113290000"))
        {
            id = "114110800";
        }
        else if(id.equals("142118900"))
        {
            id = "123210603";
        }
        else if(id.equals("142110300"))
        {
            id = "123210203";
        }
        else if(id.equals("142110700"))
        {
            id = "123210402";
        }
        else if(id.equals("142119200"))
        {
            id = "123210700";
        }
        else if(id.equals("142119800"))
        {
            id = "123219904";
        }
        else if(id.equals("142119900"))
        {
            id = "123219999";
        }
        else if(id.equals("142120400"))
        {
            id = "123110101";
        }
        else if(id.equals("142120600"))
        {
            id = "123110102";
        }
        else if(id.equals("142120800"))
        {
            id = "123110103";
        }
        else if(id.equals("142121000"))
        {
            id = "123110104";
        }
        else if(id.equals("142121200"))
        {
            id = "123110301";
        }
        else if(id.equals("142121800"))
        {
            id = "123110402";
        }
        else if(id.equals("142122400"))
        {
            id = "123110105";
        }
        else if(id.equals("142122600"))
        {
            id = "123110404";
        }
        else if(id.equals("142121900"))
        {
            id = "123110403";
        }
        else if(id.equals("142123000"))
        {
            id = "123110107";
        }
        else if(id.equals("142123200"))
        {
            id = "123110108";
        }
        else if(id.equals("142123300"))
        {
            id = "123110405";
        }
        else if(id.equals("142123400"))
        {
            id = "123110199";
        }
        else if(id.equals("142123500"))
        {
            id = "123110201";
        }
        else if(id.equals("142123600"))
        {
            id = "123110302";
        }
        else if(id.equals("142123800"))
        {
            id = "123110109";
        }
        else if(id.equals("142123900"))
        {
            id = "123110121";
        }
        else if(id.equals("142124200"))
        {
            id = "123110303";
        }
        else if(id.equals("142124800"))
        {
            id = "123110501";
        }
        else if(id.equals("142125100"))
        {
            id = "123119999";
        }
        else if(id.equals("142125200"))
        {
            id = "123110503";
        }
        else if(id.equals("142125700"))
        {
            id = "123110112";
        }
        else if(id.equals("142129900"))
        {
            id = "123119999";
        }
        else if(id.equals("193290100"))
        {
            // From here some targets start with a different first digit; '193290100', for example,
            // becomes '892110000'.
            id = "892110000";
        }
        else if(id.equals("193290200"))
        {
            id = "892210000";
        }
        else if(id.equals("199110601"))
        {
            id = "894310000";
        }
        else if(id.equals("199610100"))
        {
            id = "894610100";
        }
        else if(id.equals("199620100"))
        {
            id = "894620100";
        }
        else if(id.equals("199620200"))
        {
            id = "894620200";
        }
        else if(id.equals("199710500"))
        {
            id = "811300501";
        }
        else if(id.equals("199710400"))
        {
            id = "811300401";
        }
        else if(id.equals("199720100"))
        {
            id = "812300101";
        }
        else if(id.equals("199720200"))
        {
            id = "812300201";
        }
        else if(id.equals("199720300"))
        {
            id = "812300301";
        }
        else if(id.equals("199720400"))
        {
            id = "812300401";
        }
        else if(id.equals("199729900"))
        {
            id = "812309901";
        }
        else if(id.equals("222120000"))
        {
            id = "222110200";
        }
        else if(id.equals("222440100"))
        {
            id = "221410101";
        }
        else if(id.equals("222440400"))
        {
            id = "221410300";
        }
        else if(id.equals("222440300"))
        {
            id = "221419800";
        }
        else if(id.equals("222470104"))
        {
            id = "221210102";
        }
        else if(id.equals("222470204"))
        {
            id = "221210103";
        }
        else if(id.equals("222420000"))
        {
            id = "221110100";
        }
        else if(id.equals("222470501"))
        {
            id = "221110202";
        }
        else if(id.equals("222470101"))
        {
            id = "221110203";
        }
        else if(id.equals("222470201"))
        {
            id = "221110205";
        }
        else if(id.equals("222470301"))
        {
            id = "221110206";
        }
        else if(id.equals("222470302"))
        {
            id = "223110304";
        }
        else if(id.equals("222470401"))
        {
            id = "221110206";
        }
        else if(id.equals("222470501"))
        {
            id = "221210101";
        }
        else if(id.equals("222470104"))
        {
            id = "221210102";
        }
        else if(id.equals("222470204"))
        {
            id = "221210103";
        }
        else if(id.equals("222470502"))
        {
            id = "223110301";
        }
        else if(id.equals("222470102"))
        {
            id = "223110302";
        }
        else if(id.equals("222470202"))
        {
            id = "223110303";
        }
        else if(id.equals("222470302"))
        {
            id = "223110304";
        }
        else if(id.equals("222470402"))
        {
            id = "223110304";
        }
        else if(id.equals("222440100"))
        {
            id = "221410101";
        }
        else if(id.equals("222440100"))
        {
            id = "221410201";
        }
        else if(id.equals("222440400"))
        {
            id = "221410300";
        }
        else if(id.equals("222440300"))
        {
            id = "221419800";
        }
        else if(id.equals("222210000"))
        {
            id = "222210100";
        }
        else if(id.equals("222220000"))
        {
            id = "222210200";
        }
        else if(id.equals("222190000"))
        {
            id = "222330300";
        }
        else if(id.equals("222440500"))
        {
            id = "228910300";
        }
        else if(id.equals("222470203"))
        {
            id = "228910403";
        }
        else if(id.equals("222410000"))
        {
            id = "223110200";
        }
        else if(id.equals("122240000"))
        {
            id = "121219805";
        }
        else if(id.equals("142118900"))
        {
            id = "123210603";
        }
        else if(id.equals("142122800"))
        {
            id = "123110106";
        }
        else if(id.equals("199710300"))
        {
            id = "811300301";
        }
        else if(id.equals("199720500"))
        {
            id = "812300501";
        }
        else if(id.equals("199710200"))
        {
            id = "811300201";
        }        
        else if(id.equals("222470402"))
        {
            id = "213110304";
        }        
        else if(id.equals("211110100"))
        {
            // '211110100' and '211110200' both become '218810102', so two source codes end on the
            // same account and the same id.
            id = "218810102";
        }
        else if(id.equals("211110200"))
        {
            id = "218810102";
        }        
        else if(id.equals("211110300"))
        {
            id = "218810103";
        }
        else if(id.equals("211130100"))
        {
            id = "218810104";
        }        
        else if(id.equals("211130200"))
        {
            id = "218810105";
        }        
        else if(id.equals("211130300"))
        {
            id = "218810106";
        }         
        else if(id.equals("211140100"))
        {
            id = "218810107";
        }        
        else if(id.equals("211140200"))
        {
            id = "218810108";
        }                
        else if(id.equals("211149900"))
        {
            id = "218810109";
        }                 
        else if(id.equals("211120000"))
        {
            id = "218810110";
        }        
        else if(id.equals("211150000"))
        {
            id = "218810111";
        }                         
        else if(id.equals("211160000"))
        {
            id = "218810113";
        }         
        else if(id.equals("211170000"))
        {
            id = "218810114";
        } 
        else if(id.equals("211180000"))
        {
            id = "218810115";
        }   
        else if(id.equals("211199900"))
        {
            id = "218810199";
        }   
        else if(id.equals("211230100"))
        {
            // '211230100' and '211290000' likewise share the target '218930000'.
            id = "218930000";
        }            
        else if(id.equals("211290000"))
        {
            id = "218930000";
        }             
        else if(id.equals("211410000"))
        {
            id = "218810401";
        }             
        else if(id.equals("211420000"))
        {
            id = "218810301";
        }               
        else if(id.equals("211430000"))
        {
            id = "218810302";
        }               
        else if(id.equals("211440000"))
        {
            id = "218810402";
        }               
        else if(id.equals("211490100"))
        {
            id = "218810406";
        }            
        else if(id.equals("211490200"))
        {
            id = "218810403";
        }               
        else if(id.equals("211499900"))
        {
            id = "218810499";
        }                
        else if(id.equals("211610000"))
        {
            id = "218911201";
        }      
        else if(id.equals("112190800"))
        {
            id = "113811200";
        }  
        else if(id.equals("112190200"))
        {
            id = "113810500";
        }          
        else if(id.equals("112190100"))
        {
            id = "113810400";
        }    
        else if(id.equals("112190500"))
        {
            id = "113812200";
        }    
        else if(id.equals("112190600"))
        {
            id = "113810700";
        }    
        else if(id.equals("112190700"))
        {
            id = "113810800";
        }    
        else if(id.equals("111110000"))
        {
            id = "111110100";
        }    
        else if(id.equals("212199900"))
        {
            id = "218919902";
        }    
        else if(id.equals("195110000"))
        {
            // The last three tests send codes starting with 195 to codes starting with 63 and 53.
            id = "632100000";
        } 
        else if(id.equals("195120000"))
        {
            id = "631100000";
        } 
         else if(id.equals("195150000"))
        {
            id = "531200000";
        }         
        else
        {
            // An unmatched code is kept as it is, so it only gets its own id if it already exists
            // as a level-6 account in the current chart.
            System.out.println(id);
        }

        // Only level-6 accounts of Global.exercicio count for the translated code.
        String sql = "select ID_REGPLANO from CONTABIL_PLANO_CONTA where NIVEL = 6 and ID_PLANO = " + Util.quotarStr(id) + " and ID_EXERCICIO = " + Global.exercicio;
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        
        int new_id = 0;
        if(rs.next())
        {
            new_id = rs.getInt(1);
        }
        else
        {
            // With no such account, the id of the plan row whose ID_PLANO is '0' in
            // Global.exercicio is returned instead, so every unresolved code ends on that one row.
            // rs.next() is not checked here, so that row has to exist.
            rs.getStatement().close();
            sql = "select ID_REGPLANO from CONTABIL_PLANO_CONTA where ID_PLANO = '0' and ID_EXERCICIO = " + Global.exercicio;
            rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            new_id = rs.getInt(1);
        }

        rs.getStatement().close();
        return new_id;
    }
    
    /**
     * Gives the next ID_ABERTURA as max+1 over the whole CONTABIL_ABERTURA table, not per organ or
     * exercise. coalesce makes it 1 on an empty table. It runs on the caller's connection, so it
     * counts the inserts that transaction has already made.
     */
    private int gerarId(EddyConnection c) throws SQLException
    {
        String sql = "select coalesce(max(ID_ABERTURA), 0) + 1 from CONTABIL_ABERTURA";
        ResultSet rs = c.createEddyStatement().executeQuery(sql);

        rs.next();
        int id = rs.getInt(1);

        rs.getStatement().close();
        return id;
    }

    /**
     * The default security setup denies arbitrary types. Only classes under the syriria package and
     * its subpackages may be created from the XML, so any other type makes fromXML throw, and the
     * file is then reported as invalid.
     */
    private static XStream novoXStream()
    {
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"syriria.**"});
        return xstream;
    }

    /**
     * Reads the ID_TRIBUNAL of Global.Orgao. The first row is read without checking rs.next(), so
     * the organ needs a CONTABIL_ORGAO row. The value is compared with the tribunal or entity code
     * of each file entry.
     */
    private int getTribunal(EddyConnection c) throws SQLException
    {
        String sql = "select ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id = rs.getInt(1); 
        rs.getStatement().close();
        return id;
    }

    /**
     * Loads the two files on a background thread and fills the table and contas. The first chooser
     * reads a DetalheMovimentoMensal_ of conta-corrente entries, checks it with isArquivoValido
     * and keeps positive balances of this organ's tribunal whose account resolves; one unresolved
     * account aborts the load. The second chooser reads a BalanceteContabilGeral_, checks it with
     * isArquivoValidoContabil and adds balances whose code is a key of mapa. Cancelling the first
     * chooser goes straight on to the second.
     */
    private void recuperarArquivoDoSYRIRIA() 
    {
        // Created with a maximum of 0 and used in indeterminate mode. The same dialog object is
        // shown and disposed around each file read and around the account check.
        final DlgProgresso dlg = new DlgProgresso(this, 0, 0);
        final JFileChooser arquivo = new javax.swing.JFileChooser();
        arquivo.setDialogTitle("Selecione o Conta Corrente");

        // The loading runs on a new thread, and the file choosers, alerts and table updates are
        // all called from that thread.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // Connection for the account lookups of the first file. It is opened before the
                // try and closed in the outermost finally, whichever way the thread ends.
                EddyConnection transacao = acesso.novaTransacao();
                try
                {

                // Import, remove and exercise selection are disabled while loading. The finally
                // further down enables them again, after the early returns as well.
                btImportar.setEnabled(false);
                btRemover.setEnabled(false);
                txtExercicio.setEnabled(false);

                HashSet<CodigoContabil_> noContaCorrente = new HashSet<>();

                try
                {
                    // Abrir o Conta Corrente
                    if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION)
                    {
                        File f = new File(arquivo.getSelectedFile().getAbsoluteFile().toString());                    

                        FileInputStream fis = null;
                        Integer id_tribunal = null;
                        DetalheMovimentoMensal_ balancete = null;
                        // Accounts of the first file that have no id in either chart. They are
                        // gathered over the whole file so that one message can list them all.
                        Set<String> contasNaoEncontradas = new HashSet<>();

                        try 
                        {
                            dlg.setIndeterminado(true);
                            dlg.getLabel().setText("Aguarde...");
                            dlg.setVisible(true);

                            // A separate short-lived transaction used only for the tribunal code
                            // and closed at once.
                            EddyConnection ct = acesso.novaTransacao();
                            try
                            {
                                id_tribunal = getTribunal(ct);
                            }
                            finally
                            {
                                ct.close();
                            }

                            fis = new FileInputStream(f);
                            XStream xstream = novoXStream();
                            ExportarContasCorrentes.prepararXStream(xstream, null, 0);
                            // Any failure here lands in the catch below and ends the load with an
                            // alert. This covers a root element of another type, which causes a
                            // ClassCastException, and types outside the syriria packages, which
                            // novoXStream rejects.
                            balancete = (DetalheMovimentoMensal_)xstream.fromXML(fis);
                        }
                        catch (Exception ex)
                        {
                            Util.mensagemAlerta("N\u00e3o foi poss\u00edvel importar do arquivo selecionado. Verifique se o formato do arquivo \u00e9 v\u00e1lido!");
                            return;
                        }
                        finally
                        {                        
                            // Closes the progress dialog and the stream whether the read succeeded
                            // or not.
                            dlg.dispose();
                            try
                            {
                                if (fis != null)
                                {
                                    fis.close();
                                }
                            }
                            catch (IOException ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        // Rejects a file that is not for month 14 or that belongs to another
                        // município or entity. isArquivoValido shows its own message for each
                        // case.
                        if (!isArquivoValido(balancete))
                        {
                            return;
                        }

                        // Verificar as contas
                        dlg.setIndeterminado(true);
                        dlg.getLabel().setText("Verificando contas...");
                        dlg.setVisible(true);

                        try 
                        {
                            // contas is rebuilt from scratch for each load, so it only ever holds
                            // entries of the current files.
                            contas.clear();

                            for (ContaCorrente cc: balancete.getContasCorrentes())
                            {

                                // The lookup comes before the balance filter, so an unknown
                                // account is recorded even if its balance would have been filtered
                                // out.
                                Integer idRegPlano = getRegMimeRix(cc.getContaContabil(), transacao);
                                if (idRegPlano == null || idRegPlano == 0)
                                {
                                    contasNaoEncontradas.add(cc.getContaContabil());
                                    continue;
                                }
                                
                                // Outer filter: the entry needs a positive final balance and has
                                // to belong to this organ's tribunal.
                                if (cc.getMovimentoContabil().getSaldoFinalDbl() > 0
                                        && cc.getCodTribunalOrgao() == id_tribunal) 
                                {
                                    // Inner filter: the code must not start with '231110000', 6 or
                                    // 7, except that a code starting with '6313' passes. Example:
                                    // '631300000' passes, while '621100000', '711000000' and
                                    // '231110000' do not. substring(0, 9) needs codes of at least
                                    // nine characters.
                                    if ((cc.getMovimentoContabil().getSaldoFinalDbl() > 0
                                            && ! cc.getContaContabil().substring(0, 9).equals("231110000")
                                            && (!cc.getContaContabil().substring(0, 1).equals("7")
                                            && !cc.getContaContabil().substring(0, 1).equals("6")))
                                            || cc.getContaContabil().substring(0, 4).equals("6313")) 
                                {
                                    EddyTableModel.Row r = mdlPrincipal.addRow();
                                    r.setCellData(0, cc.getCodigoContabil().getContaContabil());
                                    // Column 1 shows the conta-corrente text in place of an
                                    // account name.
                                    r.setCellData(1, cc.getContaCorrente());
                                    r.setCellData(2, Util.parseSqlToBrFloat(cc.getMovimentoContabil().getSaldoFinal()));
                                    r.setCellData(3, cc.getMovimentoContabil().getNatFinal());

                                    // Only entries that carry a CodigoAplicacao fill the Recurso
                                    // and Aplicacao columns.
                                    if (cc instanceof CodigoAplicacao) 
                                    {
                                        CodigoAplicacao ca = (CodigoAplicacao) cc;
                                        r.setCellData(4, ca.getFonteRecursos());
                                        r.setCellData(5, ca.getCodigoAplicacao());
                                    }
                                    // importarSYRIRIA later reads these same objects in this same
                                    // order, so the display order and the import order match.
                                    contas.add(cc);
                                    noContaCorrente.add(cc.getCodigoContabil());
                                }
                                }
                                }
                                } 
                                catch (SQLException ex)
                                {
                                    // An SQLException during the lookups stops the scan with an
                                    // alert. Entries added before it stay in the table and in
                                    // contas, and the load goes on to the unknown-account check
                                    // and the second file.
                                    dlg.dispose();
                                    Util.mensagemAlerta("Falha ao carregar arquivo ! " + ex.getMessage());
                                } finally {
                                    dlg.dispose();
                                }
                                // A single unknown account clears the table and the loaded entries
                                // and returns before the second file is asked for.
                                if (!contasNaoEncontradas.isEmpty()) 
                                {
                                    StringBuffer sb = new StringBuffer();
                                    for (String s: contasNaoEncontradas) {
                                        sb.append("\n - ").append(s);
                                    }
                                    Util.mensagemAlerta("As seguintes contas n\u00e3o foram encontradas no sistema:\n" + sb);
                                    mdlPrincipal.clearRows();
                                    contas.clear();
                                    return;
                                }
                            }
                            // Unless a return above ended the load, the second file is now asked
                            // for, whatever happened with the first chooser.
                            arquivo.setDialogTitle("Selecione o Conta Contabil");
                            // Abrir o Conta Contabil

                            if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) 
                            {

                                File f = new File(arquivo.getSelectedFile().getAbsoluteFile().toString());

                                FileInputStream fis = null;
                                BalanceteContabilGeral_ balancete = null;
                                // Read after the file has been parsed in this block, so a parse
                                // failure skips the tribunal query.
                                Integer id_tribunal = null;
                                try 
                                {
                                    dlg.setIndeterminado(true);
                                    dlg.getLabel().setText("Aguarde...");
                                    dlg.setVisible(true);
                                    
                                    fis = new FileInputStream(f);
                                    XStream xstream = novoXStream();
                                    ExportarContasContabeis.prepararXStream(xstream, null, 0);
                                    balancete = (BalanceteContabilGeral_) xstream.fromXML (fis);
                                    EddyConnection ct = acesso.novaTransacao();
                                    try
                                    {
                                        id_tribunal = getTribunal(ct);
                                    }
                                    finally
                                    {
                                        ct.close();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    // The cause is printed before the user sees the generic format
                                    // alert.
                                    System.out.println(ex);
                                    Util.mensagemAlerta("N\u00e3o foi poss\u00edvel importar do arquivo selecionado. Verifique se o formato do arquivo \u00e9 v\u00e1lido!");
                                         
                                    return;
                                }
                                finally
                                {
                                    dlg.dispose();
                                    try
                                    {
                                        if (fis != null) 
                                        {
                                            fis.close();
                                        }
                                        } 
                                        catch (IOException ex)  
                                        { ex.printStackTrace();  }
                                }
                                // The same organ checks as for the first file, but without the
                                // month-14 check.
                                if (!isArquivoValidoContabil(balancete)) 
                                {
                                    return;
                                }

                                for (MovimentoMensal_ mm : balancete.getMovimentoContabil()) 
                                {

                                    // The same code filter as for the first file. Here there is no
                                    // outer positive-balance check, so a code starting with '6313'
                                    // passes even with a zero or negative balance.
                                    if ((mm.getMovimentoContabil().getSaldoFinalDbl() > 0
                                            && !mm.getCodigoContabil().getContaContabil().substring(0, 9).equals("231110000")
                                            && !mm.getCodigoContabil().getContaContabil().substring(0, 1).equals("6")
                                            && !mm.getCodigoContabil().getContaContabil().substring(0, 1).equals("7"))
                                            || mm.getCodigoContabil().getContaContabil().substring(0, 4).equals("6313"))
                                    {
                                        // The entry is kept only if its code is a key of mapa,
                                        // since getConta returns 0 otherwise, and its entity
                                        // matches this organ's tribunal. No getRegMimeRix check is
                                        // made here; importarSYRIRIA later skips codes it cannot
                                        // resolve.
                                        Integer conta = getConta(mm.getCodigoContabil().getContaContabil());
                                        if (conta > 0 && mm.getCodigoContabil().getEntidadeCtb() == id_tribunal)
                                        {
                                            EddyTableModel.Row r = mdlPrincipal.addRow();
                                            r.setCellData(0, mm.getCodigoContabil().getContaContabil());
                                            // Column 1 marks the rows that have no conta corrente.
                                            r.setCellData(1, "SEM CONTA CORRENTE");
                                            r.setCellData(2, Util.parseSqlToBrFloat(mm.getMovimentoContabil().getSaldoFinal()));
                                            r.setCellData(3, mm.getMovimentoContabil().getNatFinal());
                                            contas.add(mm);
                                        }
                                    }
                                }
                                mdlPrincipal.fireTableDataChanged();
                            }
                            
                        } finally {
                            btImportar.setEnabled(true);
                            btRemover.setEnabled(true);
                            txtExercicio.setEnabled(true);
                        }
                } finally {
                    // Errors while closing the lookup connection are ignored.
                    try { transacao.close(); } catch(SQLException ex) { }
                }
            }	
        };	
        thread.start();
    }
    /**
     * Fills mapa with the account codes accepted from the conta-contábil file. Most entries map a
     * code to itself, so for those getConta only tests membership. A few map to another code, and
     * a later put of the same key replaces the earlier value.
     */
    static private void mapaContas() 
    {

        mapa = new HashMap<>();
        // getConta parses the file's text with Integer.parseInt before consulting the map, so a
        // code with a non-digit character yields 0 whatever is stored here.
        mapa.put(113110107, 113110107);
        mapa.put(121210211, 121210211);
        mapa.put(211110101, 211110101);
        mapa.put(211110105, 211110105);
        mapa.put(211210100, 211210100);
        mapa.put(211220100, 211220100);
        mapa.put(211230100, 211230100);
        mapa.put(211240100, 211240100);
        mapa.put(211250100, 211250100);
        mapa.put(211410101, 211410101);
        mapa.put(211410102, 211410102);
        mapa.put(211410103, 211410103);
        mapa.put(211410104, 211410104);
        mapa.put(211410401, 211410401);
        mapa.put(211410402, 211410402);
        mapa.put(211430101, 211430101);
        mapa.put(211430102, 211430102);
        mapa.put(211430103, 211430103);
        mapa.put(211430104, 211430104);
        mapa.put(211430105, 211430105);
        mapa.put(211430106, 211430106);
        mapa.put(218810102, 218810102);
        mapa.put(221430101, 221430101);
        mapa.put(228810102, 228810102);
        mapa.put(112110501, 112110501); // Depósitos em Caução em CC
        mapa.put(112110502, 112110502);
        mapa.put(112110599, 112110599);
        mapa.put(112117000, 112117000);
        mapa.put(112117101, 112117101);
        mapa.put(112117102, 112117102);
        mapa.put(112117103, 112117103);
        mapa.put(112117104, 112117104);
        mapa.put(112120501, 112120501);
        mapa.put(112120502, 112120502);
        mapa.put(112120599, 112120599);
        mapa.put(112127100, 112127100);
        mapa.put(112127101, 112127101);
        mapa.put(112127102, 112127102);
        mapa.put(112127103, 112127103);
        mapa.put(112127104, 112127104);
        mapa.put(112130501, 112130501);
        mapa.put(112130502, 112130502);
        mapa.put(112130599, 112130599);
        mapa.put(112137100, 112137100);
        mapa.put(112137101, 112137101);
        mapa.put(112137102, 112137102);
        mapa.put(112137103, 112137103);
        mapa.put(112137104, 112137104);
        mapa.put(112140501, 112140501);
        mapa.put(112140502, 112140502);
        mapa.put(112140599, 112140599);
        mapa.put(112147100, 112147100);
        mapa.put(112147101, 112147101);
        mapa.put(112147102, 112147102);
        mapa.put(112147103, 112147103);
        mapa.put(112147104, 112147104);
        mapa.put(112150501, 112150501);
        mapa.put(112150502, 112150502);
        mapa.put(112150599, 112150599);
        mapa.put(112157100, 112157100);
        mapa.put(112157101, 112157101);
        mapa.put(112157102, 112157102);
        mapa.put(112157103, 112157103);
        mapa.put(112157104, 112157104);

        mapa.put(112210100, 112210100);
        mapa.put(112210300, 112210300);
        mapa.put(112210900, 112210900);
        mapa.put(112219000, 112219000); // Arrecadação
        
        mapa.put(112220100, 112220100);
        mapa.put(112220300, 112220300);
        mapa.put(112220900, 112220900);
        mapa.put(112229000, 112229000);
        
        mapa.put(112230100, 112230100);
        mapa.put(112230300, 112230300);
        
        mapa.put(112240100, 112240100);
        mapa.put(112240300, 112240300);

        mapa.put(112250100, 112250100);
        mapa.put(112250300, 112250300);

        mapa.put(112310100, 112310100);
        mapa.put(112310200, 112310200);

        mapa.put(112330102, 112330102);
        mapa.put(112330103, 112330103);
        mapa.put(112330104, 112330104);
        mapa.put(112330105, 112330105);
        mapa.put(112330201, 112330201);
        mapa.put(112330202, 112330202);
        mapa.put(112330203, 112330203);
        mapa.put(112330300, 112330300);
        mapa.put(112330400, 112330400);
        mapa.put(112330501, 112330501);
        mapa.put(112330601, 112330601);
        mapa.put(112330701, 112330701);
        mapa.put(112330800, 112330800);
        mapa.put(112330900, 112330900);
        mapa.put(112340101, 112340101);
        mapa.put(112340102, 112340102);
        mapa.put(112340103, 112340103);
        mapa.put(112340104, 112340104);
        mapa.put(112340105, 112340105);
        mapa.put(112340106, 112340106);
        mapa.put(112340199, 112340199);
 
        mapa.put(112350000, 112350000);


        mapa.put(112610100, 112610100);
        mapa.put(112620100, 112620100);        
        mapa.put(112630100, 112630100);
        mapa.put(112640100, 112640100);
        mapa.put(112650100, 112650100);

        mapa.put(112910101, 112910101);
        mapa.put(112910102, 112910102);
        mapa.put(112910103, 112910103);
        mapa.put(112910104, 112910104);
        mapa.put(112910170, 112910170);
        mapa.put(112910201, 112910201);
        mapa.put(112910301, 112910301);
        mapa.put(112910302, 112910302);
        mapa.put(112910401, 112910401);
        mapa.put(112910402, 112910402);
        mapa.put(112910403, 112910403);
        mapa.put(112910404, 112910404);
        mapa.put(112910500, 112910500);
        mapa.put(112920101, 112920101);
        mapa.put(112920102, 112920102);
        mapa.put(112920103, 112920103);
        mapa.put(112920104, 112920104);
        mapa.put(112920170, 112920170);
        mapa.put(112920201, 112920201);
        mapa.put(112920301, 112920301);
        mapa.put(112920302, 112920302);
        mapa.put(112920401, 112920401);
        mapa.put(112920402, 112920402);
        mapa.put(112920403, 112920403);
        mapa.put(112920404, 112920404);
        mapa.put(112920500, 112920500);
        mapa.put(112930101, 112930101);
        mapa.put(112930102, 112930102);
        mapa.put(112930103, 112930103);
        mapa.put(112930104, 112930104);
        mapa.put(112930170, 112930170);
        mapa.put(112930201, 112930201);
        mapa.put(112930301, 112930301);
        mapa.put(112930302, 112930302);
        mapa.put(112930401, 112930401);
        mapa.put(112930402, 112930402);
        mapa.put(112930403, 112930403);
        mapa.put(112930404, 112930404);
        mapa.put(112930500, 112930500);
        mapa.put(112940101, 112940101);
        mapa.put(112940102, 112940102);
        mapa.put(112940103, 112940103);
        mapa.put(112940104, 112940104);
        mapa.put(112940170, 112940170);
        mapa.put(112940201, 112940201);
        mapa.put(112940301, 112940301);
        mapa.put(112940302, 112940302);
        mapa.put(112940401, 112940401);
        mapa.put(112940402, 112940402);
        mapa.put(112940403, 112940403);
        mapa.put(112940404, 112940404);
        mapa.put(112940500, 112940500);
        mapa.put(112950101, 112950101);
        mapa.put(112950102, 112950102);
        mapa.put(112950103, 112950103);
        mapa.put(112950104, 112950104);
        mapa.put(112950170, 112950170);
        mapa.put(112950201, 112950201);
        mapa.put(112950301, 112950301);
        mapa.put(112950302, 112950302);
        mapa.put(112950401, 112950401);
        mapa.put(112950402, 112950402);
        mapa.put(112950403, 112950403);
        mapa.put(112950404, 112950404);
        mapa.put(112950500, 112950500);
        mapa.put(113110117, 113110117);
        mapa.put(113510400, 113510400);
        mapa.put(113510500, 113510500);
        mapa.put(113510800, 113510800);
        mapa.put(113812100, 113812100);
        mapa.put(113812200, 113812200);
        mapa.put(113812600, 113812600);
        mapa.put(113820000, 113820000); // Federal
        mapa.put(113830000, 113830000); // Estadual
        mapa.put(113840000, 113840000);
        mapa.put(113850000, 113850000);
        mapa.put(113910300, 113910300);
        mapa.put(113910401, 113910401);
        mapa.put(113910402, 113910402);
        mapa.put(113910403, 113910403);
        mapa.put(113919800, 113919800);
        mapa.put(113919900, 113919900);
        mapa.put(113920000, 113920000); // Federal
        mapa.put(113930000, 113930000); // Estadual
        mapa.put(113940000, 113940000);
        mapa.put(113950000, 113950000);
        mapa.put(114210000, 114210000);
        mapa.put(114310000, 114310000);
        mapa.put(114910100, 114910100);
        mapa.put(114910200, 114910200);
        mapa.put(115110100, 115110100);
        mapa.put(115110200, 115110200);
        mapa.put(115119900, 115119900);
        mapa.put(115210100, 115210100);
        mapa.put(115210200, 115210200);
        mapa.put(115310100, 115310100);
        mapa.put(115310200, 115310200);
        mapa.put(115410100, 115410100);
        mapa.put(115410200, 115410200);
        mapa.put(115510100, 115510100);
        mapa.put(115610100, 115610100);
        mapa.put(115610200, 115610200);
        mapa.put(115610300, 115610300);
        mapa.put(115610400, 115610400);
        mapa.put(115610500, 115610500);
        mapa.put(115610600, 115610600);
        mapa.put(115610700, 115610700);
        mapa.put(115610800, 115610800);
        mapa.put(115610900, 115610900);


        mapa.put(115810100, 115810100);
        mapa.put(115810201, 115810201);
        mapa.put(115810202, 115810202);
        mapa.put(115810203, 115810203);
        mapa.put(115810300, 115810300);
        mapa.put(115810400, 115810400);
        mapa.put(115810501, 115810501);
        mapa.put(115810502, 115810502);
        mapa.put(115810601, 115810601);
        mapa.put(115810602, 115810602);
        mapa.put(115810603, 115810603);
        mapa.put(115810604, 115810604);
        mapa.put(115810605, 115810605);

        mapa.put(115819800, 115819800);
        mapa.put(115910100, 115910100);
        mapa.put(115910200, 115910200);


        mapa.put(119810100, 119810100);
        mapa.put(119819900, 119819900);
        mapa.put(121110171, 121110171);
        mapa.put(121110201, 121110201);
        mapa.put(121110299, 121110299);
        mapa.put(121110304, 121110304);
        mapa.put(121110500, 121110500);
        mapa.put(121119901, 121119901);
        mapa.put(121119902, 121119902);
        mapa.put(121119903, 121119903);
        mapa.put(121119904, 121119904);
        mapa.put(121119905, 121119905);
        mapa.put(121120201, 121120201);
        mapa.put(121120299, 121120299);
        mapa.put(121120500, 121120500);
        mapa.put(121129901, 121129901);
        mapa.put(121129902, 121129902);
        mapa.put(121129903, 121129903);
        mapa.put(121129904, 121129904);
        mapa.put(121129905, 121129905);
        mapa.put(121130200, 121130200);
        mapa.put(121130500, 121130500);
        mapa.put(121139901, 121139901);
        mapa.put(121139902, 121139902);
        mapa.put(121139903, 121139903);
        mapa.put(121139904, 121139904);
        mapa.put(121139905, 121139905);
        mapa.put(121140200, 121140200);
        mapa.put(121140500, 121140500);
        mapa.put(121149901, 121149901);
        mapa.put(121149902, 121149902);
        mapa.put(121149903, 121149903);
        mapa.put(121149904, 121149904);
        mapa.put(121149905, 121149905);
        mapa.put(121150200, 121150200);
        mapa.put(121150500, 121150500);
        mapa.put(121159901, 121159901);
        mapa.put(121159902, 121159902);
        mapa.put(121159903, 121159903);
        mapa.put(121159904, 121159904);
        mapa.put(121159905, 121159905);
        mapa.put(121210201, 121210201);
        mapa.put(121210202, 121210202);
        mapa.put(121210203, 121210203);
        mapa.put(121210204, 121210204);
        mapa.put(121210205, 121210205);
        mapa.put(121210206, 121210206);
        mapa.put(121210207, 121210207);
        mapa.put(121210208, 121210208);
        mapa.put(121210209, 121210209);
        mapa.put(121210210, 121210210);

        mapa.put(121210212, 121210212);
        mapa.put(121210213, 121210213);
        mapa.put(121210214, 121210214);
        mapa.put(121210299, 121210299);
        mapa.put(121210300, 121210300);
        mapa.put(121219808, 121219808);
        mapa.put(121219809, 121219809);
        mapa.put(121219813, 121219813);
        mapa.put(121219901, 121219901);
        mapa.put(121219902, 121219902);
        mapa.put(121219903, 121219903);
        mapa.put(121219905, 121219905);
        mapa.put(121219907, 121219907);
        mapa.put(121219998, 121219998);
        mapa.put(121310101, 121310101);
        mapa.put(121310102, 121310102);
        mapa.put(121310103, 121310103);
        mapa.put(121310104, 121310104);
        mapa.put(121310105, 121310105);
        mapa.put(121310199, 121310199);
        mapa.put(121310201, 121310201);
        mapa.put(121310202, 121310202);
        mapa.put(121310300, 121310300);
        mapa.put(121319901, 121319901);
        mapa.put(121319902, 121319902);
        mapa.put(121319903, 121319903);
        mapa.put(121410100, 121410100);
        mapa.put(121410200, 121410200);
        mapa.put(121410300, 121410300);
        mapa.put(121410400, 121410400);
        mapa.put(121410500, 121410500);
        mapa.put(121410600, 121410600);
        mapa.put(121410700, 121410700);
        mapa.put(121419800, 121419800);
        mapa.put(121419901, 121419901);
        mapa.put(121419902, 121419902);
        mapa.put(122110197, 122110197); // devedor
        mapa.put(122110198, 122110198); 
        mapa.put(122110199, 122110199);
        mapa.put(122120197, 122120197);
        mapa.put(122120198, 122120198);
        mapa.put(122130197, 122130197);
        mapa.put(122130198, 122130198);
        mapa.put(122140197, 122140197);
        mapa.put(122140198, 122140198);
        mapa.put(122150197, 122150197);
        mapa.put(122150198, 122150198);


        mapa.put(122210101, 122210101);
        mapa.put(122210102, 122210102);
        mapa.put(122210201, 122210201);
        mapa.put(122210202, 122210202);
        mapa.put(122219900, 122219900);
        mapa.put(122310101, 122310101);
        mapa.put(122310102, 122310102);
        mapa.put(122310201, 122310201);
        mapa.put(122710100, 122710100);
        mapa.put(122710200, 122710200);
        mapa.put(122710300, 122710300);
        mapa.put(122710400, 122710400);
        mapa.put(122719900, 122719900);
        mapa.put(122810101, 122810101);
        mapa.put(122810102, 122810102);
        mapa.put(122810199, 122810199);
        mapa.put(122910101, 122910101);
        mapa.put(122910102, 122910102);
        mapa.put(122910201, 122910201);
        mapa.put(122910202, 122910202);
        mapa.put(122910300, 122910300);
        mapa.put(122910400, 122910400);
        mapa.put(122920100, 122920100);
        mapa.put(122920400, 122920400);
        mapa.put(122930100, 122930100);
        mapa.put(122930400, 122930400);
        mapa.put(122940100, 122940100);
        mapa.put(122940400, 122940400);
        mapa.put(122950100, 122950100);
        mapa.put(122950400, 122950400);
        mapa.put(123110101, 123110101);
        mapa.put(123110102, 123110102);
        mapa.put(123110103, 123110103);
        mapa.put(123110104, 123110104);
        mapa.put(123110105, 123110105);
        mapa.put(123110106, 123110106);
        mapa.put(123110107, 123110107);
        mapa.put(123110108, 123110108);
        mapa.put(123110109, 123110109);
        mapa.put(123110110, 123110110);
        mapa.put(123110112, 123110112);
        mapa.put(123110113, 123110113);
        mapa.put(123110114, 123110114);
        mapa.put(123110115, 123110115);
        mapa.put(123110116, 123110116);
        mapa.put(123110117, 123110117);
        mapa.put(123110118, 123110118);
        mapa.put(123110119, 123110119);
        mapa.put(123110120, 123110120);
        mapa.put(123110199, 123110199);
        mapa.put(123110201, 123110201);
        mapa.put(123110202, 123110202);
        mapa.put(123110203, 123110203);
        mapa.put(123110301, 123110301);
        mapa.put(123110302, 123110302);
        mapa.put(123110303, 123110303);
        mapa.put(123110304, 123110304);
        mapa.put(123110401, 123110401);
        mapa.put(123110402, 123110402);
        mapa.put(123110403, 123110403);
        mapa.put(123110404, 123110404);
        mapa.put(123110405, 123110405);
        mapa.put(123110406, 123110406);
        mapa.put(123110499, 123110499);
        mapa.put(123110501, 123110501);
        mapa.put(123110502, 123110502);
        mapa.put(123110503, 123110503);
        mapa.put(123110504, 123110504);
        mapa.put(123110505, 123110505);
        mapa.put(123110506, 123110506);
        mapa.put(123110600, 123110600);
        mapa.put(123110701, 123110701);
        mapa.put(123110702, 123110702);
        mapa.put(123110704, 123110704);
        mapa.put(123110801, 123110801);
        mapa.put(123110802, 123110802);
        mapa.put(123110803, 123110803);
        mapa.put(123110804, 123110804);
        mapa.put(123110805, 123110805);
        mapa.put(123110900, 123110900);
        mapa.put(123111000, 123111000);
        mapa.put(123119901, 123119901);
        mapa.put(123119902, 123119902);
        mapa.put(123119908, 123119908);
        mapa.put(123119999, 123119999);
        mapa.put(123210101, 123210101);
        mapa.put(123210102, 123210102);
        mapa.put(123210103, 123210103);
        mapa.put(123210104, 123210104);
        mapa.put(123210105, 123210105);
        mapa.put(123210106, 123210106);
        mapa.put(123210107, 123210107);
        mapa.put(123210108, 123210108);
        mapa.put(123210109, 123210109);
        mapa.put(123210110, 123210110);
        mapa.put(123210111, 123210111);
        mapa.put(123210112, 123210112);
        mapa.put(123210113, 123210113);
        mapa.put(123210114, 123210114);
        mapa.put(123210115, 123210115);
        mapa.put(123210116, 123210116);
        mapa.put(123210117, 123210117);
        mapa.put(123210118, 123210118);
        mapa.put(123210119, 123210119);
        mapa.put(123210120, 123210120);
        mapa.put(123210121, 123210121);
        mapa.put(123210122, 123210122);
        mapa.put(123210198, 123210198);
        mapa.put(123210401, 123210401);
        mapa.put(123210402, 123210402);
        mapa.put(123210403, 123210403);
        mapa.put(123210404, 123210404);
        mapa.put(123210405, 123210405);
        mapa.put(123210407, 123210407);
        mapa.put(123210408, 123210408);
        mapa.put(123210409, 123210409);
        mapa.put(123210410, 123210410);
        mapa.put(123210411, 123210411);
        mapa.put(123210412, 123210412);
        mapa.put(123210413, 123210413);
        mapa.put(123210414, 123210414);
        mapa.put(123210415, 123210415);
        mapa.put(123210416, 123210416);
        mapa.put(123210417, 123210417);
        mapa.put(123210418, 123210418);
        mapa.put(123210499, 123210499);
        mapa.put(123210501, 123210501);
        mapa.put(123210502, 123210502);
        mapa.put(123210503, 123210503);
        mapa.put(123210504, 123210504);
        mapa.put(123210505, 123210505);
        mapa.put(123210506, 123210506);
        mapa.put(123210507, 123210507);
        mapa.put(123210508, 123210508);
        mapa.put(123210509, 123210509);
        mapa.put(123210599, 123210599);
        mapa.put(123210601, 123210601);
        mapa.put(123210602, 123210602);
        mapa.put(123210603, 123210603);
        mapa.put(123210604, 123210604);
        mapa.put(123210605, 123210605);
        mapa.put(123210606, 123210606);
        mapa.put(123210700, 123210700);
        mapa.put(123210800, 123210800);
        mapa.put(123219901, 123219901);
        mapa.put(123219902, 123219902);
        mapa.put(123219903, 123219903);
        mapa.put(123219905, 123219905);
        mapa.put(123219906, 123219906);
        mapa.put(123219999, 123219999);
        mapa.put(123810101, 123810101);
        mapa.put(123810102, 123810102);
        mapa.put(123810103, 123810103);
        mapa.put(123810104, 123810104);
        mapa.put(123810105, 123810105);
        mapa.put(123810106, 123810106);
        mapa.put(123810107, 123810107);
        mapa.put(123810108, 123810108);
        mapa.put(123810109, 123810109);
        mapa.put(123810110, 123810110);
        mapa.put(123810199, 123810199);
        mapa.put(123810201, 123810201);
        mapa.put(123810202, 123810202);
        mapa.put(123810203, 123810203);
        mapa.put(123810204, 123810204);
        mapa.put(123810205, 123810205);
        mapa.put(123810206, 123810206);
        mapa.put(123810299, 123810299);
        mapa.put(123810300, 123810300);
        mapa.put(123810400, 123810400);
        mapa.put(123810500, 123810500);
        mapa.put(123810600, 123810600);
        mapa.put(123910101, 123910101);
        mapa.put(123910102, 123910102);
        mapa.put(123910103, 123910103);
        mapa.put(123910104, 123910104);
        mapa.put(123910105, 123910105);
        mapa.put(123910106, 123910106);
        mapa.put(123910107, 123910107);
        mapa.put(123910108, 123910108);
        mapa.put(123910109, 123910109);
        mapa.put(123910110, 123910110);
        mapa.put(123910199, 123910199);
        mapa.put(123910201, 123910201);
        mapa.put(123910202, 123910202);
        mapa.put(123910203, 123910203);
        mapa.put(123910204, 123910204);
        mapa.put(123910205, 123910205);
        mapa.put(123910206, 123910206);
        mapa.put(123910299, 123910299);
        mapa.put(124110100, 124110100);
        mapa.put(124110200, 124110200);
        mapa.put(124210100, 124210100);
        mapa.put(124210200, 124210200);
        mapa.put(124210300, 124210300);
        mapa.put(124210400, 124210400);
        mapa.put(124210500, 124210500);
        mapa.put(124219900, 124219900);
        mapa.put(124310000, 124310000);
        mapa.put(124810100, 124810100);
        mapa.put(124810200, 124810200);
        mapa.put(124810300, 124810300);
        mapa.put(124910100, 124910100);
        mapa.put(124910200, 124910200);
        mapa.put(124910300, 124910300);
        mapa.put(125110000, 125110000);
        mapa.put(125210000, 125210000);
        mapa.put(125910100, 125910100);
        mapa.put(125910200, 125910200);
        mapa.put(211110102, 211110102);
        mapa.put(211110103, 211110103);
        mapa.put(211110104, 211110104);
        mapa.put(211110107, 211110107);
        mapa.put(211110301, 211110301);
        mapa.put(211110302, 211110302);
        mapa.put(211110303, 211110303);
        mapa.put(211110304, 211110304);
        mapa.put(211110305, 211110305);
        mapa.put(211110306, 211110306);
        mapa.put(211110401, 211110401);
        mapa.put(211110402, 211110402);
        mapa.put(211110403, 211110403);
        mapa.put(211110404, 211110404);
        mapa.put(211110405, 211110405);
        mapa.put(211110406, 211110406);
        mapa.put(211120000, 211120000);
        mapa.put(211130000, 211130000);
        mapa.put(211140000, 211140000);
        mapa.put(211150000, 211150000);
        mapa.put(211210301, 211210301);
        mapa.put(211210302, 211210302);
        mapa.put(211210303, 211210303);
        mapa.put(211210304, 211210304);
        mapa.put(211210305, 211210305);
        mapa.put(211210306, 211210306);
        mapa.put(211210401, 211210401);
        mapa.put(211210402, 211210402);
        mapa.put(211210403, 211210403);
        mapa.put(211210404, 211210404);
        mapa.put(211210405, 211210405);

        mapa.put(211210406, 211210406);
        mapa.put(211210500, 211210500);
        mapa.put(211220301, 211220301);
        mapa.put(211220302, 211220302);
        mapa.put(211220303, 211220303);
        mapa.put(211220304, 211220304);
        mapa.put(211220305, 211220305);
        mapa.put(211220306, 211220306);
        mapa.put(211220401, 211220401);
        mapa.put(211220402, 211220402);
        mapa.put(211220403, 211220403);
        mapa.put(211220404, 211220404);
        mapa.put(211220405, 211220405);
        mapa.put(211220406, 211220406);

        mapa.put(211220500, 211220500);
        mapa.put(211230301, 211230301);
        mapa.put(211230302, 211230302);
        mapa.put(211230303, 211230303);
        mapa.put(211230304, 211230304);
        mapa.put(211230305, 211230305);
        mapa.put(211230306, 211230306);
        mapa.put(211230401, 211230401);
        mapa.put(211230402, 211230402);
        mapa.put(211230403, 211230403);
        mapa.put(211230404, 211230404);
        mapa.put(211230405, 211230405);
        mapa.put(211230406, 211230406);
        mapa.put(211230500, 211230500);
        mapa.put(211240301, 211240301);
        mapa.put(211240302, 211240302);
        mapa.put(211240303, 211240303);
        mapa.put(211240304, 211240304);
        mapa.put(211240305, 211240305);
        mapa.put(211240306, 211240306);
        mapa.put(211240401, 211240401);
        mapa.put(211240402, 211240402);
        mapa.put(211240403, 211240403);
        mapa.put(211240404, 211240404);
        mapa.put(211240405, 211240405);
        mapa.put(211240406, 211240406);
        mapa.put(211240500, 211240500);
        mapa.put(211250301, 211250301);
        mapa.put(211250302, 211250302);
        mapa.put(211250303, 211250303);
        mapa.put(211250304, 211250304);
        mapa.put(211250305, 211250305);
        mapa.put(211250306, 211250306);
        mapa.put(211250401, 211250401);
        mapa.put(211250402, 211250402);
        mapa.put(211250403, 211250403);
        mapa.put(211250404, 211250404);
        mapa.put(211250405, 211250405);
        mapa.put(211250406, 211250406);
        mapa.put(211250500, 211250500);
        mapa.put(211310200, 211310200);

        mapa.put(211410112, 211410112);
        mapa.put(211410301, 211410301);
        mapa.put(211410404, 211410404);
        mapa.put(211410501, 211410501);
        mapa.put(211410502, 211410502);
        mapa.put(211410601, 211410601);
        mapa.put(211410602, 211410602);
        mapa.put(211410701, 211410701);
        mapa.put(211410702, 211410702);
        mapa.put(211419801, 211419801);
        mapa.put(211419802, 211419802);
        mapa.put(211420101, 211420101);
        mapa.put(211420102, 211420102);
        mapa.put(211430301, 211430301);
        mapa.put(211430401, 211430401);
        mapa.put(211430402, 211430402);
        mapa.put(211430501, 211430501);
        mapa.put(211430502, 211430502);
        mapa.put(211430601, 211430601);
        mapa.put(211430602, 211430602);
        mapa.put(211440301, 211440301);
        mapa.put(211440601, 211440601);
        mapa.put(211440602, 211440602);
        mapa.put(211449801, 211449801);
        mapa.put(211449802, 211449802);
        mapa.put(211450301, 211450301);
        mapa.put(211450601, 211450601);
        mapa.put(211450602, 211450602);
        mapa.put(211450700, 211450700);
        mapa.put(211459801, 211459801);
        mapa.put(211459802, 211459802);
        mapa.put(212110102, 212110102);
        mapa.put(212110112, 212110112);
        mapa.put(212130102, 212130102);
        mapa.put(212130112, 212130112);
        mapa.put(212130401, 212130401);
        mapa.put(212130411, 212130411);
        mapa.put(212130501, 212130501);
        mapa.put(212130511, 212130511);
        mapa.put(212140102, 212140102);
        mapa.put(212140112, 212140112);
        mapa.put(212150102, 212150102);
        mapa.put(212150112, 212150112);
        mapa.put(212810100, 212810100);
        mapa.put(212810200, 212810200);
        mapa.put(212811100, 212811100);
        mapa.put(212811200, 212811200);
        mapa.put(212830100, 212830100);
        mapa.put(212830200, 212830200);
        mapa.put(212831100, 212831100);
        mapa.put(212831200, 212831200);
        mapa.put(212840100, 212840100);
        mapa.put(212840200, 212840200);
        mapa.put(212841100, 212841100);
        mapa.put(212841200, 212841200);
        mapa.put(212850100, 212850100);
        mapa.put(212850200, 212850200);
        mapa.put(212851100, 212851100);
        mapa.put(212851200, 212851200);
        mapa.put(212910100, 212910100);
        mapa.put(212910200, 212910200);
        mapa.put(212911100, 212911100);
        mapa.put(212911200, 212911200);
        mapa.put(213110201, 213110201);
        mapa.put(213110202, 213110202);
        mapa.put(213110203, 213110203);
        mapa.put(213110204, 213110204);
        mapa.put(213110205, 213110205);
        mapa.put(213110211, 213110211);
        mapa.put(213110212, 213110212);
        mapa.put(213110213, 213110213);
        mapa.put(213110214, 213110214);
        mapa.put(213110215, 213110215);
        mapa.put(213110302, 213110302);
        mapa.put(213110303, 213110303);
        mapa.put(213110309, 213110309);
        mapa.put(213110312, 213110312);
        mapa.put(213110313, 213110313);
        mapa.put(213110399, 213110399);
        mapa.put(213110401, 213110401);
        mapa.put(213110402, 213110402);
        mapa.put(213110403, 213110403);
        mapa.put(213110404, 213110404);
        mapa.put(213110411, 213110411);
        mapa.put(213110412, 213110412);
        mapa.put(213110413, 213110413);
        mapa.put(213110414, 213110414);
        mapa.put(214110100, 214110100);
        mapa.put(214110200, 214110200);
        mapa.put(214110300, 214110300);

        mapa.put(214110400, 214110400);
        mapa.put(214110500, 214110500);
        mapa.put(214110600, 214110600);
        mapa.put(214110700, 214110700);
        mapa.put(214110800, 214110800);
        mapa.put(214110900, 214110900);
        mapa.put(214111000, 214111000);
        mapa.put(214111100, 214111100);
        mapa.put(214111200, 214111200);
        mapa.put(214111300, 214111300);
        mapa.put(214111900, 214111900);
        mapa.put(214112100, 214112100);
        mapa.put(214112200, 214112200);
        mapa.put(214112300, 214112300);
        mapa.put(214112400, 214112400);
        mapa.put(214112500, 214112500);
        mapa.put(214112600, 214112600);
        mapa.put(214112800, 214112800);
        mapa.put(214112900, 214112900);
        mapa.put(214113000, 214113000);
        mapa.put(214113100, 214113100);
        mapa.put(214113200, 214113200);
        mapa.put(214113300, 214113300);
        mapa.put(214119900, 214119900);
        mapa.put(214120100, 214120100);
        mapa.put(214120200, 214120200);
        mapa.put(214120300, 214120300);
        mapa.put(214120400, 214120400);
        mapa.put(214120500, 214120500);
        mapa.put(214120600, 214120600);
        mapa.put(214120700, 214120700);
        mapa.put(214120800, 214120800);
        mapa.put(214120900, 214120900);
        mapa.put(214121000, 214121000);
        mapa.put(214121100, 214121100);
        mapa.put(214121200, 214121200);
        mapa.put(214121300, 214121300);
        mapa.put(214121900, 214121900);
        mapa.put(214122100, 214122100);
        mapa.put(214122200, 214122200);
        mapa.put(214122300, 214122300);
        mapa.put(214122400, 214122400);
        mapa.put(214122500, 214122500);
        mapa.put(214122600, 214122600);
        mapa.put(214122800, 214122800);
        mapa.put(214122900, 214122900);
        mapa.put(214123000, 214123000);
        mapa.put(214123100, 214123100);
        mapa.put(214123200, 214123200);
        mapa.put(214123300, 214123300);
        mapa.put(214129900, 214129900);
        mapa.put(214130100, 214130100);
        mapa.put(214130200, 214130200);
        mapa.put(214130300, 214130300);
        mapa.put(214130400, 214130400);
        mapa.put(214130500, 214130500);
        mapa.put(214130600, 214130600);
        mapa.put(214130700, 214130700);
        mapa.put(214130800, 214130800);
        mapa.put(214130900, 214130900);
        mapa.put(214131000, 214131000);
        mapa.put(214131100, 214131100);
        mapa.put(214131200, 214131200);
        mapa.put(214131300, 214131300);
        mapa.put(214131900, 214131900);
        mapa.put(214132100, 214132100);
        mapa.put(214132200, 214132200);
        mapa.put(214132300, 214132300);
        mapa.put(214132400, 214132400);
        mapa.put(214132500, 214132500);
        mapa.put(214132600, 214132600);
        mapa.put(214132800, 214132800);
        mapa.put(214132900, 214132900);
        mapa.put(214133000, 214133000);
        mapa.put(214133100, 214133100);
        mapa.put(214133200, 214133200);
        mapa.put(214133300, 214133300);
        mapa.put(214139900, 214139900);
        mapa.put(214210101, 214210101);
        mapa.put(214210102, 214210102);
        mapa.put(214210111, 214210111);
        mapa.put(214210112, 214210112);
        mapa.put(214210200, 214210200);
        mapa.put(214210300, 214210300);
        mapa.put(214210400, 214210400);
        mapa.put(214210500, 214210500);
        mapa.put(214210600, 214210600);
        mapa.put(214210700, 214210700);
        mapa.put(214210800, 214210800);
        mapa.put(214210900, 214210900);
        mapa.put(214211200, 214211200);
        mapa.put(214211300, 214211300);
        mapa.put(214211400, 214211400);
        mapa.put(214211500, 214211500);
        mapa.put(214211600, 214211600);
        mapa.put(214211700, 214211700);
        mapa.put(214211800, 214211800);
        mapa.put(214219900, 214219900);
        mapa.put(214220101, 214220101);
        mapa.put(214220102, 214220102);
        mapa.put(214220111, 214220111);
        mapa.put(214220112, 214220112);
        mapa.put(214220200, 214220200);
        mapa.put(214220300, 214220300);
        mapa.put(214220400, 214220400);
        mapa.put(214220500, 214220500);
        mapa.put(214220600, 214220600);
        mapa.put(214220700, 214220700);
        mapa.put(214220800, 214220800);
        mapa.put(214220900, 214220900);
        mapa.put(214221200, 214221200);
        mapa.put(214221300, 214221300);
        mapa.put(214221400, 214221400);
        mapa.put(214221500, 214221500);
        mapa.put(214221600, 214221600);
        mapa.put(214221700, 214221700);
        mapa.put(214221800, 214221800);
        mapa.put(214229900, 214229900);
        mapa.put(214240101, 214240101);
        mapa.put(214240102, 214240102);
        mapa.put(214240111, 214240111);
        mapa.put(214240112, 214240112);
        mapa.put(214240200, 214240200);
        mapa.put(214240300, 214240300);
        mapa.put(214240400, 214240400);
        mapa.put(214240500, 214240500);
        mapa.put(214240600, 214240600);
        mapa.put(214240700, 214240700);
        mapa.put(214240800, 214240800);
        mapa.put(214240900, 214240900);
        mapa.put(214241200, 214241200);
        mapa.put(214241300, 214241300);
        mapa.put(214241400, 214241400);
        mapa.put(214241500, 214241500);
        mapa.put(214241600, 214241600);
        mapa.put(214241700, 214241700);
        mapa.put(214241800, 214241800);
        mapa.put(214249900, 214249900);
        mapa.put(214310100, 214310100);
        mapa.put(214310200, 214310200);
        mapa.put(214310300, 214310300);
        mapa.put(214310400, 214310400);
        mapa.put(214310500, 214310500);
        mapa.put(214310700, 214310700);
        mapa.put(214310800, 214310800);
        mapa.put(214310900, 214310900);
        mapa.put(214311100, 214311100);
        mapa.put(214311200, 214311200);
        mapa.put(214311300, 214311300);
        mapa.put(214311400, 214311400);
        mapa.put(214311500, 214311500);
        mapa.put(214311700, 214311700);
        mapa.put(214311800, 214311800);
        mapa.put(214319900, 214319900);
        mapa.put(214320100, 214320100);
        mapa.put(214320200, 214320200);
        mapa.put(214320300, 214320300);
        mapa.put(214320400, 214320400);
        mapa.put(214320500, 214320500);
        mapa.put(214320700, 214320700);
        mapa.put(214320800, 214320800);
        mapa.put(214320900, 214320900);
        mapa.put(214321100, 214321100);
        mapa.put(214321200, 214321200);
        mapa.put(214321300, 214321300);
        mapa.put(214321400, 214321400);
        mapa.put(214321500, 214321500);
        mapa.put(214321700, 214321700);
        mapa.put(214321800, 214321800);
        mapa.put(214329900, 214329900);
        mapa.put(214350100, 214350100);
        mapa.put(214350200, 214350200);
        mapa.put(214350300, 214350300);
        mapa.put(214350400, 214350400);
        mapa.put(214350500, 214350500);
        mapa.put(214350700, 214350700);
        mapa.put(214350800, 214350800);
        mapa.put(214350900, 214350900);
        mapa.put(214351100, 214351100);
        mapa.put(214351200, 214351200);
        mapa.put(214351300, 214351300);
        mapa.put(214351400, 214351400);
        mapa.put(214351500, 214351500);
        mapa.put(214351700, 214351700);
        mapa.put(214351800, 214351800);
        mapa.put(214359900, 214359900);

        mapa.put(217110100, 217110100);
        mapa.put(217110200, 217110200);
        mapa.put(217310101, 217310101);
        mapa.put(217310102, 217310102);
        mapa.put(217310201, 217310201);
        mapa.put(217310202, 217310202);
        mapa.put(217410100, 217410100);
        mapa.put(217410200, 217410200);
        mapa.put(217410300, 217410300);
        mapa.put(217410400, 217410400);
        mapa.put(217610000, 217610000);
        mapa.put(217910100, 217910100);
        mapa.put(217910200, 217910200);
        mapa.put(217919900, 217919900);
        mapa.put(218210000, 218210000);
        mapa.put(218310100, 218310100);
        mapa.put(218410100, 218410100);
        mapa.put(218410200, 218410200);
        mapa.put(218410600, 218410600);
        mapa.put(218410900, 218410900);
        mapa.put(218411100, 218411100);
        mapa.put(218411200, 218411200);
        mapa.put(218419100, 218419100);
        mapa.put(218419200, 218419200);
        mapa.put(218419600, 218419600);
        mapa.put(218419700, 218419700);
        mapa.put(218419800, 218419800);
        mapa.put(218419900, 218419900);
        mapa.put(218510100, 218510100);
        mapa.put(218510200, 218510200);
        mapa.put(218510300, 218510300);
        mapa.put(218511100, 218511100);
        mapa.put(218511200, 218511200);
        mapa.put(218511300, 218511300);
        mapa.put(218810101, 218810101);
        mapa.put(218810104, 218810104);
        mapa.put(218810106, 218810106);
        mapa.put(218810107, 218810107);
        mapa.put(218810108, 218810108);
        mapa.put(218810109, 218810109);
        mapa.put(218810110, 218810110);
        mapa.put(218810112, 218810112);
        mapa.put(218810116, 218810116);
        mapa.put(218810117, 218810117);
        mapa.put(218920700, 218920700);
        mapa.put(218930100, 218930100);
        mapa.put(218930200, 218930200);
        mapa.put(218940100, 218940100);
        mapa.put(218940200, 218940200);
        mapa.put(218950100, 218950100);
        mapa.put(218950200, 218950200);
        mapa.put(221110100, 221110100);
        mapa.put(221110201, 221110201);
        mapa.put(221110202, 221110202);
        mapa.put(221110203, 221110203);
        mapa.put(221110204, 221110204);
        mapa.put(221110205, 221110205);
        mapa.put(221210101, 221210101);
        mapa.put(221210102, 221210102);
        mapa.put(221210103, 221210103);
        mapa.put(221210104, 221210104);
        mapa.put(221210105, 221210105);
        mapa.put(221310100, 221310100);
        mapa.put(221410100, 221410100);
        mapa.put(221410200, 221410200);
        mapa.put(221410300, 221410300);
        mapa.put(221419900, 221419900);
        mapa.put(221420100, 221420100);
        mapa.put(221430201, 221430201);
        mapa.put(221431202, 221431202);
        mapa.put(222310300, 222310300);
        mapa.put(223110201, 223110201);
        mapa.put(223110202, 223110202);
        mapa.put(223110203, 223110203);
        mapa.put(223110204, 223110204);
        mapa.put(223110301, 223110301);
        mapa.put(223110302, 223110302);
        mapa.put(223110303, 223110303);
        mapa.put(223110304, 223110304);
        mapa.put(224110100, 224110100);
        mapa.put(224110200, 224110200);
        mapa.put(224119900, 224119900);
        mapa.put(224120100, 224120100);
        mapa.put(224120200, 224120200);
        mapa.put(224129900, 224129900);
        mapa.put(224130100, 224130100);
        mapa.put(224130200, 224130200);
        mapa.put(224139900, 224139900);
        mapa.put(224140000, 224140000);
        mapa.put(224150000, 224150000);
        mapa.put(224210100, 224210100);
        mapa.put(224219900, 224219900);
        mapa.put(224220100, 224220100);
        mapa.put(224229900, 224229900);
        mapa.put(224240100, 224240100);
        mapa.put(224249900, 224249900);
        mapa.put(224310100, 224310100);
        mapa.put(224319900, 224319900);
        mapa.put(224320100, 224320100);
        mapa.put(224329900, 224329900);
        mapa.put(224350100, 224350100);
        mapa.put(224359900, 224359900);
        mapa.put(227110100, 227110100);
        mapa.put(227110200, 227110200);
        mapa.put(227210101, 227210101);
        mapa.put(227210102, 227210102);
        mapa.put(227210103, 227210103);
        mapa.put(227210104, 227210104);
        mapa.put(227210105, 227210105);
        mapa.put(227210107, 227210107);
        mapa.put(227210201, 227210201);
        mapa.put(227210202, 227210202);
        mapa.put(227210203, 227210203);
        mapa.put(227210204, 227210204);
        mapa.put(227210206, 227210206);
        mapa.put(227210301, 227210301);
        mapa.put(227210302, 227210302);
        mapa.put(227210303, 227210303);
        mapa.put(227210304, 227210304);
        mapa.put(227210305, 227210305);
        mapa.put(227210307, 227210307);
        mapa.put(227210401, 227210401);
        mapa.put(227210402, 227210402);
        mapa.put(227210403, 227210403);
        mapa.put(227210404, 227210404);
        mapa.put(227210406, 227210406);
        mapa.put(227210598, 227210598);
        mapa.put(227210601, 227210601);
        mapa.put(227210701, 227210701);
        mapa.put(227210702, 227210702);
        mapa.put(227210703, 227210703);
        mapa.put(227210704, 227210704);
        mapa.put(227210798, 227210798);
        mapa.put(227310101, 227310101);
        mapa.put(227310102, 227310102);
        mapa.put(227310201, 227310201);
        mapa.put(227310202, 227310202);
        mapa.put(227410100, 227410100);
        mapa.put(227410200, 227410200);
        mapa.put(227410300, 227410300);
        mapa.put(227410400, 227410400);
        mapa.put(227610000, 227610000);
        mapa.put(227910100, 227910100);
        mapa.put(227910200, 227910200);
        mapa.put(227910301, 227910301);
        mapa.put(227910302, 227910302);
        mapa.put(227919900, 227919900);
        mapa.put(228110000, 228110000);
        mapa.put(228210000, 228210000);
        mapa.put(228310100, 228310100);
        mapa.put(228310200, 228310200);
        mapa.put(228410000, 228410000);
        mapa.put(228810101, 228810101);
        mapa.put(228810103, 228810103);
        mapa.put(228810104, 228810104);
        mapa.put(228810105, 228810105);
        mapa.put(228810106, 228810106);
        mapa.put(228810107, 228810107);
        mapa.put(228810108, 228810108);
        mapa.put(228810109, 228810109);
        mapa.put(228810110, 228810110);
        mapa.put(228810111, 228810111);
        mapa.put(228810112, 228810112);
        mapa.put(228810113, 228810113);
        mapa.put(228810114, 228810114);
        mapa.put(228810115, 228810115);
        mapa.put(228810116, 228810116);
        mapa.put(228810117, 228810117);
        mapa.put(228810199, 228810199);
        mapa.put(228810200, 228810200);
        mapa.put(228810301, 228810301);
        mapa.put(228810302, 228810302);
        mapa.put(228810401, 228810401);
        mapa.put(228810402, 228810402);
        mapa.put(228810403, 228810403);
        mapa.put(228810404, 228810404);
        mapa.put(228810405, 228810405);
        mapa.put(228810499, 228810499);
        mapa.put(228819800, 228819800);
        mapa.put(228819900, 228819900);
        mapa.put(228910101, 228910101);
        mapa.put(228910103, 228910103);
        mapa.put(228910104, 228910104);
        mapa.put(228910401, 228910401);
        mapa.put(228910402, 228910402);
        mapa.put(228910403, 228910403);
        mapa.put(228910404, 228910404);
        mapa.put(228910502, 228910502);
        mapa.put(228919904, 228919904);
        mapa.put(229110000, 229110000);
        mapa.put(229210000, 229210000);
        // '231110000' is a key, but both file filters reject codes starting with it before
        // getConta would be reached, so the loader never looks this entry up.
        mapa.put(231110000, 231110000);
        mapa.put(231210100, 231210100);
        mapa.put(231210200, 231210200);
        mapa.put(231210300, 231210300);
        mapa.put(231220100, 231220100);
        mapa.put(231220200, 231220200);
        mapa.put(231220300, 231220300);
        mapa.put(231230100, 231230100);
        mapa.put(231230200, 231230200);
        mapa.put(231230300, 231230300);
        mapa.put(231240100, 231240100);
        mapa.put(231240200, 231240200);
        mapa.put(231240300, 231240300);
        mapa.put(231250100, 231250100);
        mapa.put(231250200, 231250200);
        mapa.put(231250300, 231250300);
        mapa.put(232010000, 232010000);
        mapa.put(232020000, 232020000);
        mapa.put(232030000, 232030000);
        mapa.put(232040000, 232040000);
        mapa.put(232050000, 232050000);
        mapa.put(233110000, 233110000);
        mapa.put(233120000, 233120000);
        mapa.put(233130000, 233130000);
        mapa.put(233140000, 233140000);
        mapa.put(233150000, 233150000);
        mapa.put(233210000, 233210000);
        mapa.put(233220000, 233220000);
        mapa.put(233230000, 233230000);
        mapa.put(233240000, 233240000);
        mapa.put(233250000, 233250000);
        mapa.put(233310000, 233310000);
        mapa.put(233320000, 233320000);
        mapa.put(233330000, 233330000);
        mapa.put(233340000, 233340000);
        mapa.put(233350000, 233350000);
        mapa.put(233410000, 233410000);
        mapa.put(233420000, 233420000);
        mapa.put(233430000, 233430000);
        mapa.put(233440000, 233440000);
        mapa.put(233450000, 233450000);
        mapa.put(233910100, 233910100);
        mapa.put(233910200, 233910200);
        mapa.put(233910300, 233910300);
        mapa.put(233919900, 233919900);
        mapa.put(233920100, 233920100);
        mapa.put(233920200, 233920200);
        mapa.put(233920300, 233920300);
        mapa.put(233929900, 233929900);
        mapa.put(233930100, 233930100);
        mapa.put(233930200, 233930200);
        mapa.put(233930300, 233930300);
        mapa.put(233939900, 233939900);
        mapa.put(233940000, 233940000);
        mapa.put(233950000, 233950000);
        mapa.put(234110000, 234110000);
        mapa.put(234210000, 234210000);
        mapa.put(235110000, 235110000);
        mapa.put(235120000, 235120000); // Federal
        mapa.put(235130000, 235130000); // Estadual
        mapa.put(235140000, 235140000);
        mapa.put(235150000, 235150000);
        mapa.put(235210000, 235210000);
        mapa.put(235220000, 235220000); // Federal
        mapa.put(235230000, 235230000); // Estadual
        mapa.put(235240000, 235240000);
        mapa.put(235250000, 235250000);
        mapa.put(235310000, 235310000);
        mapa.put(235320000, 235320000); // Federal
        mapa.put(235330000, 235330000); // Estadual
        mapa.put(235340000, 235340000);
        mapa.put(235350000, 235350000);
        mapa.put(235410000, 235410000);
        mapa.put(235420000, 235420000);
        mapa.put(235430000, 235430000);
        mapa.put(235440000, 235440000);
        mapa.put(235450000, 235450000);
        mapa.put(235510100, 235510100);
        mapa.put(235510200, 235510200);
        mapa.put(235520100, 235520100);
        mapa.put(235520200, 235520200);
        mapa.put(235530100, 235530100);
        mapa.put(235530200, 235530200);
        mapa.put(235540100, 235540100);
        mapa.put(235540200, 235540200);
        mapa.put(235550100, 235550100);
        mapa.put(235550200, 235550200);
        mapa.put(235610000, 235610000);
        mapa.put(235620000, 235620000); // Federal
        mapa.put(235630000, 235630000); // Estadual
        mapa.put(235640000, 235640000);
        mapa.put(235650000, 235650000);
        mapa.put(235710000, 235710000);
        mapa.put(235720000, 235720000); // Federal
        mapa.put(235730000, 235730000); // Estadual
        mapa.put(235740000, 235740000);
        mapa.put(235750000, 235750000);
        mapa.put(235810000, 235810000);
        mapa.put(235820000, 235820000); // Federal
        mapa.put(235830000, 235830000); // Estadual
        mapa.put(235840000, 235840000);
        mapa.put(235850000, 235850000);
        mapa.put(235910100, 235910100);
        mapa.put(235919800, 235919800);
        mapa.put(235920100, 235920100);
        mapa.put(235929800, 235929800);
        mapa.put(235930100, 235930100);
        mapa.put(235939800, 235939800);
        mapa.put(235940000, 235940000);
        mapa.put(235950000, 235950000);
        mapa.put(236110100, 236110100);
        mapa.put(236110200, 236110200);
        mapa.put(236110300, 236110300);
        mapa.put(236110400, 236110400);
        mapa.put(236119800, 236119800);
        mapa.put(236119900, 236119900);
        mapa.put(236120100, 236120100); // Federal
        mapa.put(236120200, 236120200); // Estadual
        mapa.put(236120300, 236120300);
        mapa.put(236120400, 236120400);
        mapa.put(236129800, 236129800);
        mapa.put(236129900, 236129900);
        mapa.put(236130100, 236130100); // Federal
        mapa.put(236130200, 236130200); // Estadual
        mapa.put(236130300, 236130300);
        mapa.put(236130400, 236130400);
        mapa.put(236139800, 236139800);
        mapa.put(236139900, 236139900);
        mapa.put(236140000, 236140000);
        mapa.put(236150000, 236150000);
        mapa.put(236910101, 236910101);
        mapa.put(236910102, 236910102);
        mapa.put(236910103, 236910103);
        mapa.put(236910201, 236910201);
        mapa.put(236910202, 236910202);
        mapa.put(236910203, 236910203);
        mapa.put(236910204, 236910204);
        mapa.put(236910209, 236910209);
        mapa.put(236920000, 236920000);
        mapa.put(236930000, 236930000);
        mapa.put(236940000, 236940000);
        mapa.put(236950000, 236950000);
        mapa.put(237110100, 237110100);
        mapa.put(237110200, 237110200);
        mapa.put(237110301, 237110301);
        mapa.put(237110302, 237110302);
        mapa.put(237110303, 237110303);
        mapa.put(237110400, 237110400);
        mapa.put(237120100, 237120100); // Federal
        mapa.put(237120200, 237120200); // Estadual
        mapa.put(237120300, 237120300);
        mapa.put(237120400, 237120400);
        mapa.put(237130100, 237130100); // Federal
        mapa.put(237130200, 237130200); // Estadual
        mapa.put(237130300, 237130300);
        mapa.put(237130400, 237130400);
        mapa.put(237140100, 237140100);
        mapa.put(237140200, 237140200);
        mapa.put(237140300, 237140300);
        mapa.put(237140400, 237140400);
        mapa.put(237150100, 237150100);
        mapa.put(237150200, 237150200);
        mapa.put(237150300, 237150300);
        mapa.put(237150400, 237150400);
        mapa.put(237210100, 237210100);
        mapa.put(237210200, 237210200);
        mapa.put(237210300, 237210300);
        mapa.put(237210400, 237210400);
        mapa.put(237210500, 237210500);
        mapa.put(237210600, 237210600);
        mapa.put(237220100, 237220100); // Federal
        mapa.put(237220200, 237220200); // Estadual
        mapa.put(237220300, 237220300);
        mapa.put(237220400, 237220400);
        mapa.put(237220500, 237220500);
        mapa.put(237220600, 237220600);
        mapa.put(237230100, 237230100); // Federal
        mapa.put(237230200, 237230200); // Estadual
        mapa.put(237230300, 237230300);
        mapa.put(237230400, 237230400);
        mapa.put(237230500, 237230500);
        mapa.put(237230600, 237230600);
        mapa.put(237240100, 237240100);
        mapa.put(237240200, 237240200);
        mapa.put(237240300, 237240300);
        mapa.put(237240400, 237240400);
        mapa.put(237240500, 237240500);
        mapa.put(237240600, 237240600);
        mapa.put(237250100, 237250100);
        mapa.put(237250200, 237250200);
        mapa.put(237250300, 237250300);
        mapa.put(237250400, 237250400);
        mapa.put(237250500, 237250500);
        mapa.put(237250600, 237250600);
        mapa.put(239110000, 239110000);
        mapa.put(239120000, 239120000); // Federal
        mapa.put(239130000, 239130000); // Estadual
        mapa.put(239140000, 239140000);
        mapa.put(239150000, 239150000);
        mapa.put(239210000, 239210000);
        mapa.put(239220000, 239220000); // Federal
        mapa.put(239230000, 239230000); // Estadual
        mapa.put(239240000, 239240000);
        mapa.put(239250000, 239250000);
        // Codes starting with 8 are keys too, and the code filter lets them through because it
        // only rejects the 6, 7 and '231110000' prefixes.
        mapa.put(811210102, 811210102);
        mapa.put(811210103, 811210103);
        mapa.put(811210106, 811210106);
        mapa.put(811210107, 811210107);
        mapa.put(811210201, 811210201);
        mapa.put(811210202, 811210202);
        mapa.put(811210203, 811210203);
        mapa.put(811210206, 811210206);
        mapa.put(811210207, 811210207);
        mapa.put(811219902, 811219902);
        mapa.put(811219903, 811219903);
        mapa.put(811219906, 811219906);
        mapa.put(811219907, 811219907);
        mapa.put(811910100, 811910100);
        mapa.put(812210102, 812210102);
        mapa.put(812210103, 812210103);
        mapa.put(812210106, 812210106);
        mapa.put(812210107, 812210107);
        mapa.put(812210201, 812210201);
        mapa.put(812210202, 812210202);
        mapa.put(812210203, 812210203);
        mapa.put(812210206, 812210206);
        mapa.put(812210207, 812210207);
        mapa.put(812219902, 812219902);
        mapa.put(812219903, 812219903);
        mapa.put(812219906, 812219906);
        mapa.put(812219907, 812219907);
        mapa.put(812910100, 812910100);
        mapa.put(832120200, 832120200);
        mapa.put(841110000, 841110000);
        mapa.put(841120000, 841120000);
        mapa.put(841130000, 841130000);
        mapa.put(841140000, 841140000);
        mapa.put(841150000, 841150000);
        mapa.put(841190000, 841190000);
        mapa.put(841210000, 841210000);
        mapa.put(841220000, 841220000);
        mapa.put(841230000, 841230000);
        mapa.put(841240000, 841240000);
        mapa.put(841250000, 841250000);
        mapa.put(841290000, 841290000);
        mapa.put(842110000, 842110000);
        mapa.put(842120000, 842120000);
        mapa.put(842130000, 842130000);
        mapa.put(842140000, 842140000);
        mapa.put(893100000, 893100000);
        mapa.put(894210101, 894210101);
        mapa.put(894210201, 894210201);
        mapa.put(894410100, 894410100);
        mapa.put(894420100, 894420100);
        
        
        // Maps 211110201 to 211110101 rather than to itself, so getConta('211110201') returns
        // 211110101.
        mapa.put(211110201, 211110101);
        mapa.put(211110202, 211110202);
        mapa.put(211210200, 211210200);
        mapa.put(211220200, 211220200);
        mapa.put(211230200, 211230200);
        mapa.put(211240200, 211240200);
        mapa.put(211250200, 211250200);
        mapa.put(211410105, 211410105);
        mapa.put(211410403, 211410403);
   
        mapa.put(211410802, 211410802);
        mapa.put(211410900, 211410900);
        mapa.put(211411000, 211411000);
        mapa.put(211411100, 211411100);
        mapa.put(211420300, 211420300);
        mapa.put(211430200, 211430200);
        mapa.put(211430302, 211430302);
        mapa.put(211430303, 211430303);
        mapa.put(211430304, 211430304);
        mapa.put(211430800, 211430800);
        mapa.put(211431100, 211431100);
        mapa.put(211431200, 211431200);
        mapa.put(211431300, 211431300);  
        mapa.put(211431400, 211431400);
        
        mapa.put(211440101, 211440101);
        mapa.put(211440102, 211440102);
        mapa.put(211440103, 211440103);
        mapa.put(211440104, 211440104);
        mapa.put(211440105, 211440105);
        mapa.put(211440200, 211440200);
        mapa.put(211440400, 211440400);
        mapa.put(211440500, 211440500);        
        mapa.put(211440700, 211440700);
        mapa.put(211440800, 211440800);
        mapa.put(211440900, 211440900);
        mapa.put(211441000, 211441000);  
        
        mapa.put(211450101, 211450101);
        mapa.put(211450102, 211450102);
        mapa.put(211450103, 211450103);
        mapa.put(211450104, 211450104);
        mapa.put(211450105, 211450105);
        mapa.put(211450200, 211450200);
        mapa.put(211450400, 211450400);
        mapa.put(211450500, 211450500);        
        mapa.put(211450800, 211450800);
        mapa.put(211450900, 211450900);
        mapa.put(211451000, 211451000);  
        
        mapa.put(227210106, 227210106);
        mapa.put(227210205, 227210205);
        mapa.put(227210306, 227210306);
        mapa.put(227210405, 227210405);
        
        // 832320100 maps to 832120100, while 832320200 on the next line maps to itself.
        mapa.put(832320100, 832120100);
        mapa.put(832320200, 832320200);

        // 211430500 maps to 211430501, so getConta returns the latter for it.
        mapa.put(211430500, 211430501);
        // 211431200 was put earlier as mapping to itself. This later put replaces that value, so
        // getConta('211431200') returns 211430502.
        mapa.put(211431200, 211430502);
    }

    /**
     * Fills mapaCorrente. Unlike most of mapa, each entry here maps a code to a different one, and
     * several codes can share a target; 111120601 to 111120604 and 111122001 all map to 111120000.
     */
    private static void getContaCorrente() 
    {

        mapaCorrente = new HashMap<>();

        mapaCorrente.put(111120601, 111120000);
        mapaCorrente.put(111120602, 111120000);
        mapaCorrente.put(111120603, 111120000);
        mapaCorrente.put(111120604, 111120000);
        mapaCorrente.put(111122001, 111120000);

        // In this group each code moves to the one whose eighth digit is 1, so 113110101 becomes
        // 113110111 and 113110108 becomes 113110118.
        mapaCorrente.put(113110101, 113110111);
        mapaCorrente.put(113110102, 113110112);
        mapaCorrente.put(113110103, 113110113);
        mapaCorrente.put(113110104, 113110114);
        mapaCorrente.put(113110105, 113110115);
        mapaCorrente.put(113110106, 113110116);
        mapaCorrente.put(113110108, 113110118);

        mapaCorrente.put(121140300, 121140301);

        mapaCorrente.put(211420200, 211429901);
        mapaCorrente.put(211429900, 211429902);
        
        mapaCorrente.put(211431400, 211430702);
        mapaCorrente.put(211439800, 211439802);

        mapaCorrente.put(212130301, 212139901);
        mapaCorrente.put(212130302, 212139902);

        mapaCorrente.put(221440101, 221449900);

        mapaCorrente.put(221450101, 221459900);

        mapaCorrente.put(222110199, 222110198);
        mapaCorrente.put(222110300, 222110302);
        mapaCorrente.put(222130300, 222139902);
        mapaCorrente.put(222140300, 222140302);
        mapaCorrente.put(222150300, 222150302);
        mapaCorrente.put(222210100, 222210102);
        mapaCorrente.put(222210200, 222210202);
        mapaCorrente.put(222210300, 222210302);

        mapaCorrente.put(832310100, 832110100);
        mapaCorrente.put(832310200, 832110200);
    }

    /**
     * Returns mapa's value for the code and fills mapa on first use. A code that does not parse as
     * an int returns 0 from the first catch. A parsed code that is not a key makes get return
     * null, new Integer then throws on unboxing, and the generic catch also returns 0. Example:
     * '113110107' gives 113110107 and '113110108' gives 0.
     */
    public static Integer getConta(String id_plano)
    {      
     
        if(mapa == null)
        {
            mapaContas();
        }

        try
        {
            Integer p = Integer.parseInt(id_plano);
            return new Integer(mapa.get(p));
        }
        catch(NumberFormatException ex)
        {
            return 0;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    /**
     * The same lookup on mapaCorrente, except that a code that does not parse, or is not a key,
     * falls back to Util.extrairInteiro of the same text instead of 0.
     */
    public static Integer getContaCorrente(String id_plano)
    {
         if (mapaCorrente == null)
         {
             getContaCorrente();
         }
         try
         {
             Integer p = Integer.parseInt(id_plano);
             return new Integer(mapaCorrente.get(p));
         }
         catch(NumberFormatException ex)
         {
             return Util.extrairInteiro(id_plano);
         }
         catch(Exception ex)
         {
             return Util.extrairInteiro(id_plano);
         }
    }

    /**
     * Checks the conta-contábil file against Global.Orgao's row. ID_SIAFI must equal the
     * descriptor's Municipio, so a null ID_SIAFI always fails, and ID_TRIBUNAL must equal its
     * Entidade. Each failure shows its own alert and returns false. v.get(0) needs the organ's row
     * to exist.
     */
    private boolean isArquivoValidoContabil(BalanceteContabilGeral_ balancete) 
    {
        String sql = "select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> v =  acesso.getVector(sql);

        if (v.get(0)[0] == null || !v.get(0)[0].equals(balancete.getDescritor().Municipio)) 
        {
            Util.mensagemAlerta("O documento selecionado n\u00e3o pertence ao munic\u00edpio!");
            return false;
        }

        if( ((Integer)v.get(0)[1]).intValue() != balancete.getDescritor().Entidade)
        {
            Util.mensagemAlerta("A entidade do documento n\u00e3o \u00e9 a mesma do sistema!");
            return false;
        }

        return true;	
    }

    /**
     * The same checks for the conta-corrente file, preceded by a month that must be 14. The month
     * check runs first, so a wrong month hides any organ mismatch.
     */
    private boolean isArquivoValido(DetalheMovimentoMensal_ balancete) 
    {
        String sql = "select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> v = acesso.getVector(sql);

        if (balancete.getDescritor().getMesExercicio() != 14) 
        {
            Util.mensagemAlerta("O m\u00eas do arquivo n\u00e3o \u00e9 m\u00eas 14");
            return false;
        }

        if(v.get(0)[0] == null || !v.get(0)[0].equals(balancete.getDescritor().Municipio))
        {
            Util.mensagemAlerta("O documento selecionado n\u00e3o pertence ao munic\u00edpio!");
            return false;
        }

        if(((Integer)v.get(0)[1]).intValue() != balancete.getDescritor().Entidade)
        {
            Util.mensagemAlerta("A entidade do documento n\u00e3o \u00e9 a mesma do sistema!");
            return false;
        }
        return true;
    }

    /**
     * Resolves a code to an ID_REGPLANO. It tries the prior chart contabil_plano_conta_anterior
     * for Global.exercicio first, then the level-6 accounts of contabil_plano_conta, so a code
     * present in both resolves to the prior-chart id. A null or '0' code returns null without
     * running a query.
     */
    private Integer getRegMimeRix(String idPlano, EddyConnection transacao) throws SQLException 
    {
        if ((idPlano == null)  || (idPlano.equals("0")))
        {
            return null;
        }

        String sql = "" +
            "select pa.id_regplano\n" +
            "from contabil_plano_conta_anterior pa\n" +
            "where pa.id_plano = " + Util.quotarStr(idPlano) + "\n" +
            "and pa.id_exercicio = " + Global.exercicio;            

        Statement s = transacao.createEddyStatement();

        ResultSet rs = s.executeQuery(sql);
        if (rs.next()) 
        {
            return rs.getInt(1);
        }

        // Reached only when the prior chart has no row for the code, and only a level-6 account of
        // Global.exercicio matches.
        sql = "" +
            "select p.id_regplano\n" +
            "from contabil_plano_conta p\n" +
            "where p.id_plano = " + Util.quotarStr(idPlano) + "\n" +
            "and p.id_exercicio = " + Global.exercicio + "\n" +
            "and p.nivel = 6";

        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);
        if (rs.next())
        {
            return rs.getInt(1);
        }

        // This alert fires once for each missing code, so recuperarArquivoDoSYRIRIA can show one
        // alert per entry before its summary list.
        Util.mensagemAlerta("Conta '" + idPlano + "' n\u00e3o encontrada!");
        return null; // Nem nas contas antigas foi encontrada!
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tblPrincipal = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        txtExercicio = new javax.swing.JComboBox<>();
        btImportar = new javax.swing.JButton();
        btRemover = new javax.swing.JButton();
        ckBasearSaldoAnterior = new javax.swing.JCheckBox();
        labAjuda1 = new componente.EddyLinkLabel();
        ckRestos = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importa\u00e7\u00e3o de raz\u00e3o de abertura");

        // The model is an EddyTableModel, so the constructor's cast of getModel succeeds.
        tblPrincipal.setModel(new eddydata.modelo.tabela.EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exerc\u00edcio:");

        // Every change of the selected exercise clears and reloads the table through
        // txtExercicioActionPerformed.
        txtExercicio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        btImportar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btImportar.setText("Importar");
        btImportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImportarActionPerformed(evt);
            }
        });

        btRemover.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btRemover.setText("Remover");
        btRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRemoverActionPerformed(evt);
            }
        });

        ckBasearSaldoAnterior.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Selected by default, so choosing an exercise starts the file load unless the box is
        // unticked first. Both btImportarActionPerformed and txtExercicioActionPerformed read this
        // box when they run.
        ckBasearSaldoAnterior.setSelected(true);
        ckBasearSaldoAnterior.setText("Basear saldo anterior por arquivo enviado anteriormente (recomendado)");
        // Ticking the box enables btRemover and unticking it disables btRemover.
        ckBasearSaldoAnterior.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckBasearSaldoAnteriorActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        ckRestos.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        ckRestos.setText("Importar restos a pagar (Todas as contas)");
        ckRestos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckRestosActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btImportar, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btRemover, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 147, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtExercicio, javax.swing.GroupLayout.PREFERRED_SIZE, 155, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(labAjuda1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(ckBasearSaldoAnterior)
                            .addComponent(ckRestos))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ckBasearSaldoAnterior, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(ckRestos, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btImportar)
                    .addComponent(btRemover)
                    .addComponent(labAjuda1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(txtExercicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * After confirmation, deletes the CONTABIL_ABERTURA rows of Global.exercicio;
     * CONTABIL_ABERTURA_SYRIRIA is left as it is. It then commits, clears the table and, if an
     * exercise is chosen, refills the table from the razão through preencherTabela, whatever the
     * state of the checkbox.
     */
    private void btRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRemoverActionPerformed
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        
        if (Util.confirmado("Deseja remover as fichas extras do exerc\u00edcio de " + Global.exercicio + "?")) 
        {
            EddyConnection c = null;
            try 
            {
                c = acesso.novaTransacao();

                removerAbertura(c);
                c.commit();
                mdlPrincipal.clearRows();
                if(exercicio != null)
                {
                    preencherTabela(exercicio);
                }
            }
            catch(SQLException ex) 
            {
                try 
                {
                    c.rollback();
                }
                catch(SQLException ex2) 
                {
                    ex2.printStackTrace();
                }
                // A failed delete is rolled back and reported, and the table keeps its rows.
                Util.mensagemErro(ex.getMessage());
            }
            finally 
            {
                try 
                {
                    c.close();
                }
                catch(SQLException ex) 
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs an exercise to be chosen. The checkbox state at the moment of the click picks
     * importarSYRIRIA, which uses the entries in contas, or importar, which uses the rows in the
     * table, whichever loader filled them.
     */
    private void btImportarActionPerformed(ActionEvent evt) {
      Integer exercicio = (Integer)txtExercicio.getSelectedItem();

      if(exercicio != null)
      {        
          if(ckBasearSaldoAnterior.isSelected())
          {
              // The exercise is passed, but only contas is read. contas is empty if the table was
              // filled from the razão, and in that case the run only removes both openings and
              // commits.
              importarSYRIRIA(exercicio); 
          }
          else
          {
              importar();
          }          
      }
      else
      {
         Util.mensagemAlerta("N\u00e3o h\u00e1 nada para importar!");
      } 
    }

    /**
     * Choosing an exercise clears the table and the loaded entries, warns if an opening already
     * exists, then loads either from the razão or from the files, depending on the checkbox.
     */
    private void txtExercicioActionPerformed(ActionEvent evt) 
    {
        Integer exercicio = (Integer)txtExercicio.getSelectedItem();
        // Both are cleared here so that the table and contas stay in step before either loader
        // adds to them.
        mdlPrincipal.clearRows();
        contas.clear();

        if(exercicio != null)
        {
            try 
            {
                // Uses acesso.getEddyConexao() rather than a new transaction. The alert is only a
                // warning, and the load goes on.
                if (possuiAberturaExercicio(acesso.getEddyConexao()))
                {
                    Util.mensagemAlerta("H\u00e1 registros cadastrados na abertura do exerc\u00edcio atual!");
                }

                if (!ckBasearSaldoAnterior.isSelected()) 
                {
                    preencherTabela(exercicio);
                }
                else 
                {

                    // Returns at once; the files are read on the thread that
                    // recuperarArquivoDoSYRIRIA starts.
                    recuperarArquivoDoSYRIRIA();
                }
            }
            catch(SQLException ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }

    private void ckBasearSaldoAnteriorActionPerformed(ActionEvent evt) {
      btRemover.setEnabled(ckBasearSaldoAnterior.isSelected());
    }

    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://www.ajuda.example/helpwiki/index.php/Contabilidade/"
                + "Importa\u00e7\u00e3o de Abertura do Raz\u00e3o dos Exerc\u00edcios Anteriores");
    }

    private void ckRestosActionPerformed(ActionEvent evt) {
    }       

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btImportar;
    private javax.swing.JButton btRemover;
    private javax.swing.JCheckBox ckBasearSaldoAnterior;
    private javax.swing.JCheckBox ckRestos;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    public componente.EddyLinkLabel labAjuda1;
    private javax.swing.JTable tblPrincipal;
    /**
     * A raw JComboBox whose items are Integer exercises or null, so the handlers cast
     * getSelectedItem to Integer.
     */
    private javax.swing.JComboBox txtExercicio;
    // End of variables declaration//GEN-END:variables
}
