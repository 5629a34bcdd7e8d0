/*
 * Lists and repairs mismatches between the revenue entries (CONTABIL_LANCTO_RECEITA) of the
 * current Global.Orgao and Global.exercicio and their bank movements (CONTABIL_MOVIMENTO_BANCO).
 * The constructor takes one connection from acesso.novaTransacao(), and every query and correction
 * runs on it. Verificar fills a checkbox table from a four-part union query. Corrigir seleção
 * walks the checked rows and sends each to a per-type repair guarded by its own savepoint. Nothing
 * is committed until Fechar, which commits only if a correction run happened and the user
 * confirms, then closes the connection and fires the callback.
 */
package contabil;

import br.inSystem.InfoPlugin;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyStatement;
import componente.HotkeyPanel;
import componente.Util;

import comum.Contabilizacao;

import contabil.consolidacao.DlgImportarAudesp;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Stack;

import javax.swing.JLabel;

/**
 * Swing panel for finding revenue and bank-movement mismatches and correcting them; it keeps its
 * own connection open from construction until Fechar or finalization.
 */
public class Inconsistencias extends HotkeyPanel {
    
    /**
     * Six-column model: column 0 is the Boolean selection, and column 2 holds an Identificacao
     * object rather than plain text, so a correction can recover both the id and the type code.
     */
    private EddyTableModel tabela;
    /**
     * Shared by preencherTabela, corrigirReceita and the Contabilizacao call it makes; its changes
     * are committed only in btnFecharActionPerformed, and finalizarTransacao closes it.
     */
    private EddyConnection transacao;
    /**
     * Called after the panel closes; it may be null, and the close handler checks for that.
     */
    private Callback callback;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Only prints the application id; it does not open the panel.
        System.out.println(InfoPlugin.getId_aplicativo());
    }
    
    /**
     * Holds an id together with the three-letter type code from column 6 of the query. For 'RMP'
     * rows the id is a bank movement's ID_REGBANCO; for every other type it is the revenue entry's
     * ID_LANCTO.
     */
    private class Identificacao {
        private int idLancto;
        private String tipoLancto;
        
        public int getIdLancto() {
            return idLancto;
        }
        
        public void setIdLancto(int idLancto) {
            this.idLancto = idLancto;
        }
        
        public String getTipoLancto() {
            return tipoLancto;
        }
        
        public void setTipoLancto(String tipoLancto) {
            this.tipoLancto = tipoLancto;
        }
        
        /**
         * The string form carries only the number, so id 42 with type REO shows as "42" and the
         * type code stays hidden.
         */
        public String toString() {
            return this.idLancto+"";
        }
    }
    
    /**
     * Set as soon as a correction run starts, even if every row then fails; only this flag makes
     * Fechar offer a commit.
     */
    private boolean corrigido = false;
    
    private Acesso acesso;
    
    public Inconsistencias(Acesso acesso, Callback callback) {
        this.callback = callback;
        this.acesso = acesso;
        // The connection is obtained before the components are built, so it exists for the whole
        // life of the panel.
        transacao = acesso.novaTransacao();
        initComponents();
        iniciarTabela();
    }
        
    /**
     * Column order here must match the indexes that preencherTabela writes and that getSelecao and
     * corrigirSelecao read (0 selection, 2 Identificacao).
     */
    private void iniciarTabela() {
        tabela = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Seleção");
        c.setAlign(JLabel.LEFT);
        tabela.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Tipo de lançamento");
        c.setAlign(JLabel.LEFT);
        tabela.addColumn(c);
        tblPrincipal.setModel(tabela);
        c = new EddyTableModel.Column();
        c.setColumn("Identificação");
        c.setAlign(JLabel.RIGHT);
        tabela.addColumn(c);
        tblPrincipal.setModel(tabela);
        c = new EddyTableModel.Column();
        c.setColumn("Tipo de inconsistência");
        c.setAlign(JLabel.LEFT);
        tabela.addColumn(c);
        tblPrincipal.setModel(tabela);
        c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(JLabel.CENTER);
        tabela.addColumn(c);
        tblPrincipal.setModel(tabela);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(JLabel.RIGHT);
        tabela.addColumn(c);
        // This setModel call, made after the last addColumn, makes the view's column model hold
        // all six columns before the loop below reads its count.
        tblPrincipal.setModel(tabela);
        // Preferred widths indexed by column position, so the array needs at least as many entries
        // as the model has columns.
        int tamanhoColunas[] = {80, 150, 100, 200, 100, 120};
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            // Column 0 gets the Boolean renderer here and the Boolean editor below, so it appears
            // as a clickable checkbox.
            if (i == 0) 
                tblPrincipal.getColumnModel().getColumn(0).setCellRenderer(tblPrincipal.getDefaultRenderer(Boolean.class));
            else
                tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(tblPrincipal.getDefaultEditor(Boolean.class));
    }
    
    /**
     * Replaces all rows with the result of one union query. A second Verificar throws away the
     * earlier rows and their checkbox states.
     */
    private void preencherTabela() {
        tabela.clearRows();
        EddyStatement stmt = null;
        
        // The progress dialog is parented to the window that holds this panel, and the finally
        // block disposes of it on both success and failure.
        DlgProgresso progresso = new DlgProgresso((java.awt.Frame)getTopLevelAncestor());
        progresso.getLabel().setText("Verificando...");
        progresso.setVisible(true);
        progresso.setMaxProgress(2);
        progresso.setProgress(1);
        
        try {
            stmt = transacao.createEddyStatement();
            
            // Shared SQL expression that turns the four revenue type codes into labels. Any other
            // code gives a null label.
            String sql_tipo_receita = "case LR.TIPO when 'REE' then 'Receita extra' when 'REA' then 'Anulação de receita extra' when 'ROA' then 'Anulação de receita orçamentária' when 'REO' then 'Receita orçamentária' end";
            // First check: a left join with M.ID_REGBANCO null keeps only entries that have no
            // bank movement with the same id and type.
            String sql = "select "+sql_tipo_receita+", LR.ID_LANCTO, 'Sem movimento bancário', "+
                "LR.DATA, LR.VALOR, LR.TIPO from CONTABIL_LANCTO_RECEITA LR\n"+
                "left join CONTABIL_MOVIMENTO_BANCO M on M.ID_LANCTO = LR.ID_LANCTO and "+
                "LR.TIPO = M.TIPO\n"+
                "where LR.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and LR.ID_EXERCICIO = "+Global.exercicio+" and M.ID_REGBANCO is null";
            sql = sql + "\n\nunion\n\n";
            // Second check: a correlated count keeps entries that have more than one bank movement
            // with the same id and type.
            sql = sql+"select "+sql_tipo_receita+", LR.ID_LANCTO, 'Múltiplos movimentos bancários', "+
                "LR.DATA, LR.VALOR, LR.TIPO from CONTABIL_LANCTO_RECEITA LR\n"+
                "where LR.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and LR.ID_EXERCICIO = "+Global.exercicio+" and (select count(*) from CONTABIL_MOVIMENTO_BANCO M\n"+
                "where M.ID_LANCTO = LR.ID_LANCTO and "+
                "LR.TIPO = M.TIPO) > 1";
            sql = sql + "\n\nunion\n\n";
            // Third check: compares each joined movement's value with the entry's. Annulment types
            // have 'A' as third letter (REA, ROA) and must match the negated value. An ROA of 100
            // matches a movement of -100, while an REO of 100 needs exactly 100.
            sql = sql+"select "+sql_tipo_receita+", LR.ID_LANCTO, 'Movimentos bancários com "+
            "valores não correspondentes', LR.DATA, LR.VALOR, LR.TIPO from CONTABIL_LANCTO_RECEITA LR\n"+
                "inner join CONTABIL_MOVIMENTO_BANCO M on M.ID_LANCTO = LR.ID_LANCTO and "+
                "LR.TIPO = M.TIPO\n"+
                "where LR.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and LR.ID_EXERCICIO = "+Global.exercicio+" and "+
                "((substring(LR.TIPO from 3 for 1) = 'A' and LR.VALOR * -1 <> M.VALOR) or "+
                "(substring(LR.TIPO from 3 for 1) <> 'A' and LR.VALOR <> M.VALOR))";
            sql = sql + "\n\nunion\n\n";
            // Fourth check: revenue bank movements (type starting with R) with no matching entry.
            // The second column here is ID_REGBANCO, and the constant type 'RMP' sends these rows
            // to the delete-only branch of corrigirReceita.
            sql = sql+"select 'Movimento bancário', M.ID_REGBANCO, 'Movimento bancário de receita sem referência', M.DATA, M.VALOR, 'RMP' from CONTABIL_MOVIMENTO_BANCO M\n"+
                "left join CONTABIL_LANCTO_RECEITA LR on LR.ID_LANCTO = M.ID_LANCTO and LR.TIPO = M.TIPO\n"+
                "where M.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and M.ID_EXERCICIO = "+Global.exercicio+" and LR.ID_LANCTO is null "+
                "and substring(M.TIPO from 1 for 1) = 'R'";
            // UNION drops duplicate rows across the four parts. The result is sorted by
            // inconsistency text, then by type label.
            sql = sql + "\norder by 3, 1";
            
            // Result columns: 1 label, 2 id, 3 inconsistency text, 4 date, 5 value, 6 type code.
            ResultSet qry = stmt.executeQuery(sql);
            progresso.setProgress(progresso.getProgress());
            EddyTableModel.Row l;
            Identificacao id;
            while (qry.next()) {
                l = tabela.addRow(true);
                // Every row starts unchecked, so a correction only touches rows the user ticks or
                // that selecionarTodos marks.
                l.setCellData(0, false);
                l.setCellData(1, qry.getString(1));
                id = new Identificacao();
                id.setIdLancto(qry.getInt(2));
                id.setTipoLancto(qry.getString(6));
                // The type code is not shown in its own column; it travels inside this object so
                // the correction knows which records to touch.
                l.setCellData(2, id);
                l.setCellData(3, qry.getString(3));
                l.setCellData(4, Util.parseSqlToBrDate(qry.getObject(4)));
                l.setCellData(5, Util.parseSqlToBrFloat(qry.getObject(5)));
                
                // Only the checkbox cell is made editable.
                l.getCell(0).setEditable(true);
            }
        } catch (Exception e) {
            // Any SQL failure is rethrown unchecked. The finally block below still closes the
            // statement and disposes of the dialog.
            throw new RuntimeException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            progresso.dispose();
        }
    }
    
    /**
     * Called from both btnFecharActionPerformed and finalize. Failures are only printed, so
     * closing never interrupts the caller.
     */
    private void finalizarTransacao() {
        try {
            transacao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fires an update for each cell it sets so the checkboxes repaint. On an empty table it does
     * nothing.
     */
    private void selecionarTodos() {
        for (int i = 0; i < tabela.getRowCount(); i++) {
            tabela.setValueAt(true, i, 0);
            tabela.fireTableCellUpdated(i, 0);
        }
    }
    
    /**
     * Collects the Row objects whose column 0 is true. Because a Stack is popped, corrections run
     * from the last checked row back to the first.
     */
    private Stack getSelecao() {
        Stack saida = new Stack();
        for (int i = 0; i < tabela.getRowCount(); i++) {
            if ((Boolean)tabela.getValueAt(i, 0)) {
                saida.push(tabela.getRow(i));
            }
        }
        return saida;
    }
    
    /**
     * Processes every checked row even after a failure and gathers the error messages into one
     * alert at the end. Successful corrections stay uncommitted until Fechar.
     */
    private void corrigirSelecao() {
        corrigido = true;
        String problemas = "";
        
        DlgProgresso progresso = new DlgProgresso((java.awt.Frame)getTopLevelAncestor());
        // The maximum is first set to the total row count and then lowered to the size of the
        // selection once that is known.
        progresso.setMaxProgress(tabela.getRowCount());
        progresso.setVisible(true);
        progresso.getLabel().setText("Efetuando correções...");
        
        Stack selecao = getSelecao();
        int i = 0;
        progresso.setMaxProgress(selecao.size());
        
        while (!selecao.isEmpty()) {
            EddyTableModel.Row r = (EddyTableModel.Row) selecao.pop();
            Identificacao id = (Identificacao)r.getCell(2).getData();
            String tipo = id.getTipoLancto();
            // Dispatch uses only the first letter. 'R' covers REE, REA, REO, ROA and RMP; 'P' goes
            // to corrigirPagamento; any other letter is skipped but still advances the progress.
            if (tipo.charAt(0) == 'R') {
                try {
                    corrigirReceita(id);
                } catch (Exception ex) {
                    // Each failure adds one line with the formatted id, the type code and the
                    // exception message; the loop then goes on to the next row.
                    problemas = problemas+Util.formatarDecimal("000000", id.getIdLancto())+", "+id.getTipoLancto()+" -> "+ex.getMessage()+"\n";
                }
            } else if (tipo.charAt(0) == 'P') {
                try {
                    corrigirPagamento(id);
                } catch (Exception ex) {
                    problemas = problemas+Util.formatarDecimal("000000", id.getIdLancto())+", "+id.getTipoLancto()+" -> "+ex.getMessage()+"\n";
                }
            }
            progresso.setProgress(i++);
        }
        progresso.dispose();
        // The alert appears only if at least one row failed; a fully successful run shows no
        // message.
        if (problemas.length() != 0) {
            Util.mensagemAlerta("Problemas encontrados durante a correção:\n\n"+problemas);
        }
    }
    
    /**
     * Works inside a savepoint on the shared connection. It deletes the entry's bank movements,
     * reloads the entry and re-posts it through Contabilizacao.escriturarReceita_inserir. On any
     * exception it rolls back to the savepoint, so earlier rows keep their corrections, and then
     * rethrows so corrigirSelecao can record the failure.
     */
    private void corrigirReceita(Identificacao id) throws Exception {
        Statement stmt = null;
        Savepoint ponto = null;
        try {
            stmt = transacao.createEddyStatement();
            // The savepoint is taken before the first delete, so a rollback also restores the
            // deleted movements.
            ponto = stmt.getConnection().setSavepoint();
            // Removes every movement tied to this entry id and type, which handles the missing,
            // multiple and mismatched cases the same way before re-posting.
            String sql = "delete from CONTABIL_MOVIMENTO_BANCO where ID_LANCTO = "+id.getIdLancto()+" and TIPO = "+Util.quotarStr(id.getTipoLancto());
            stmt.executeUpdate(sql);
            
            /**
             * Remove o movimento bancário vinculado ao lançamento e
             * depois prepara e escritura o lançamento novamente
             */
            if (id.getTipoLancto().equals("REE") || id.getTipoLancto().equals("REA")) {
                // Extra revenue: the ficha comes from ID_EXTRA, and the plan account comes from an
                // inner join on CONTABIL_FICHA_EXTRA. With no matching ficha row the query returns
                // nothing, which leads to the "Receita excluída remotamente" exception below.
                sql = "select LR.ID_CONTA, LR.DATA, LR.HISTORICO, LR.ID_EXTRA as FICHA, LR.NUM_GUIA, LR.VALOR, FE.ID_REGPLANO from CONTABIL_LANCTO_RECEITA LR\n"+
                    "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = LR.ID_EXTRA and FE.ID_EXERCICIO = LR.ID_EXERCICIO and FE.ID_ORGAO = LR.ID_ORGAO\n"+
                    "where LR.ID_LANCTO = "+id.getIdLancto()+" and LR.TIPO = "+Util.quotarStr(id.getTipoLancto());
            } else if (id.getTipoLancto().equals("REO") || id.getTipoLancto().equals("ROA")) {
                // Budget revenue: the plan account is looked up by ID_PLANO '4' followed by the
                // first eight characters of ID_RECEITA. Because these are left joins, a missing
                // link gives a null ID_REGPLANO, which getInt later reads as 0.
                sql = "select LR.ID_CONTA, LR.DATA, LR.HISTORICO, LR.ID_FICHA as FICHA, LR.NUM_GUIA, LR.VALOR, P.ID_REGPLANO from CONTABIL_LANCTO_RECEITA LR\n"+
                    "left join CONTABIL_FICHA_RECEITA FR on FR.ID_FICHA = LR.ID_FICHA and FR.ID_EXERCICIO = LR.ID_EXERCICIO and FR.ID_ORGAO = LR.ID_ORGAO\n"+
                    "left join CONTABIL_RECEITA R on R.ID_REGRECEITA = FR.ID_REGRECEITA\n"+
                    "left join CONTABIL_PLANO_CONTA P on P.ID_PLANO = '4' || SUBSTRING(R.ID_RECEITA FROM 1 FOR 8)\n"+
                    "where LR.ID_LANCTO = "+id.getIdLancto()+" and LR.TIPO = "+Util.quotarStr(id.getTipoLancto());
            } else if (id.getTipoLancto().equals("RMP")) {
                // For RMP the id is the movement's own ID_REGBANCO. The orphan movement is deleted
                // and the method returns without re-posting; zero deleted rows raises an exception
                // that rolls back to the savepoint.
                sql = "delete from CONTABIL_MOVIMENTO_BANCO where ID_REGBANCO = "+id.getIdLancto();
                int contador = stmt.executeUpdate(sql);
                if (contador==0) {
                    throw new RuntimeException("Movimento bancário removido remotamente.");
                }
                return;
            }
            
            ResultSet qry = stmt.executeQuery(sql);
            
            // Only the first row is read; no row means the entry is gone, and the exception
            // triggers the savepoint rollback.
            if (!qry.next()) {
                throw new Exception("Receita excluída remotamente.");
            }
            
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.id_conta = qry.getInt("ID_CONTA");
            lancto.data = Util.parseSqlToBrDate(qry.getDate("DATA"));
            lancto.historico = qry.getString("HISTORICO");
            lancto.id_ficha = qry.getInt("FICHA");
            lancto.id_lancto = id.getIdLancto();
            lancto.tipo_evento = id.getTipoLancto();
            // Two types collapse into one event: REE and REA post as "REE", REO and ROA as "REO",
            // while tipo_evento keeps the exact code.
            lancto.evento = lancto.tipo_evento.equals("REE") || lancto.tipo_evento.equals("REA") ? "REE" : "REO";
            lancto.id_orgao = Global.Orgao.id;
            lancto.id_exercicio = Global.exercicio;
            lancto.nguia = qry.getString("NUM_GUIA");
            lancto.valor = qry.getDouble("VALOR");
            lancto.id_regplano = qry.getInt("ID_REGPLANO");
            
            // REO = Receita orçamentária
            // REE = Receita extra
            // ROA = Anulação de receita orçamentária
            // REA = Anulação de receita extra
            
            Global.Competencia.obterCompetencia(qry.getDate("DATA"));
            // The month is the competência derived from the entry's own date, not from today.
            lancto.mes = Global.Competencia.obterCompetencia(qry.getDate("DATA"));
            
            // Passing the shared connection keeps the re-posting inside the savepoint and inside
            // the commit that Fechar may do later.
            Contabilizacao.escriturarReceita_inserir(transacao, lancto, acesso.getSgbd());
        } catch (Exception e) {
            // A null savepoint means the failure came before anything was changed, so there is
            // nothing to undo.
            if (ponto != null) {
                stmt.getConnection().rollback(ponto);
            }
            throw e;
        } finally {
            // Runs on every path, including the early return of the RMP branch.
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    
    private void corrigirPagamento(Identificacao id) throws Exception {
    }
    
    /**
     * Closes the connection if the panel is garbage-collected; it may run after Fechar has already
     * closed it.
     */
    protected void finalize() throws Throwable {
        finalizarTransacao();
        super.finalize();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        tblPrincipal = new javax.swing.JTable();
        btnVerificar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        btnFechar = new javax.swing.JButton();
        btnCorrigir = new javax.swing.JButton();
        btnSelecionarTodos = new javax.swing.JButton();
        btnCorrigir1 = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        // Placeholder model; the constructor replaces it with the six-column model right after
        // initComponents returns.
        tblPrincipal.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] { }
        ));
        jScrollPane1.setViewportView(tblPrincipal);

        btnVerificar.setBackground(new java.awt.Color(204, 204, 204));
        btnVerificar.setMnemonic('F');
        btnVerificar.setText("Verificar");
        // Each button only forwards its action to the matching handler method defined further
        // down.
        btnVerificar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVerificarActionPerformed(evt);
            }
        });

        jLabel1.setText("Inconsistências:");

        btnFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnFechar.setMnemonic('F');
        btnFechar.setText("Fechar");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnCorrigir.setBackground(new java.awt.Color(204, 204, 204));
        btnCorrigir.setMnemonic('F');
        btnCorrigir.setText("Corrigir seleção");
        btnCorrigir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCorrigirActionPerformed(evt);
            }
        });

        btnSelecionarTodos.setBackground(new java.awt.Color(204, 204, 204));
        btnSelecionarTodos.setMnemonic('F');
        btnSelecionarTodos.setText("Selecionar tudo");
        btnSelecionarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelecionarTodosActionPerformed(evt);
            }
        });

        btnCorrigir1.setBackground(new java.awt.Color(204, 204, 204));
        btnCorrigir1.setMnemonic('F');
        btnCorrigir1.setText("Syriria");
        btnCorrigir1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCorrigir1ActionPerformed(evt);
            }
        });

        // The label and the scrolling table fill the left side, and the five buttons share one
        // right-hand column of equal width stacked from top to bottom.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(btnCorrigir1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnFechar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(btnVerificar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnSelecionarTodos, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnCorrigir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .add(6, 6, 6)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(btnVerificar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnSelecionarTodos)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCorrigir)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCorrigir1)
                        .add(7, 7, 7)
                        .add(btnFechar))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void btnSelecionarTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelecionarTodosActionPerformed
        selecionarTodos();
    }//GEN-LAST:event_btnSelecionarTodosActionPerformed

    private void btnCorrigirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCorrigirActionPerformed
        corrigirSelecao();
    }//GEN-LAST:event_btnCorrigirActionPerformed

    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        // A commit is offered only after a correction run; if the user declines, the connection is
        // closed below without a commit call.
        if (corrigido) {
            if (Util.confirmado("Foram feitas correções que não foram efetivadas. Deseja efetiva-las?")) {
                try {
                    transacao.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed commit is reported, but the panel still closes and the connection
                    // is still closed.
                    Util.mensagemErro("Falha ao efetivar correções.\n\nCausa: '"+e.getMessage()+"'");
                }
            }
        }

        // Order matters: hide the panel, detach it from its container, close the connection and
        // only then notify the callback.
        setVisible(false);
        if (getParent() != null) getParent().remove(this);
        finalizarTransacao();
        if (callback != null) callback.acao();
    }//GEN-LAST:event_btnFecharActionPerformed
    
    private void btnVerificarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVerificarActionPerformed
        // Re-running the check reads the corrections made so far, because it uses the same
        // uncommitted connection.
        preencherTabela();
    }//GEN-LAST:event_btnVerificarActionPerformed
    
    /**
     * Opens the Syriria import dialog on the same Acesso. It does not use this panel's transaction.
     */
    private void btnCorrigir1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCorrigir1ActionPerformed
        DlgImportarAudesp dlg = new DlgImportarAudesp(acesso);
        dlg.setVisible(true);
    }//GEN-LAST:event_btnCorrigir1ActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCorrigir;
    private javax.swing.JButton btnCorrigir1;
    private javax.swing.JButton btnFechar;
    private javax.swing.JButton btnSelecionarTodos;
    private javax.swing.JButton btnVerificar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Displays tabela once iniciarTabela has installed it as the model.
     */
    private javax.swing.JTable tblPrincipal;
    // End of variables declaration//GEN-END:variables
    
}
