/*
 * Lists the budget liquidations of the selected organ, exercise and competence month whose
 * commitment type is EMO or SEO, and opens LiquidacaoCad inside the same panel to insert or edit
 * one. The grid SQL works out, for each liquidation, its summed annulments, retentions and a
 * balance that never goes below zero. A grid calculator then colours paid rows green and annulled
 * rows red. Removal runs through remover for the checks, then antesRemover, which captures values
 * into shared fields, deletes retentions and removes the bookkeeping entry, then aposRemover,
 * which reads those fields to delete a sub-commitment. The logins SUPERVISOR and EDDYDATA skip the
 * closed-month, payment and annulment checks.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

@SuppressWarnings({"serial", "ClassWithoutLogger"})

public class Liquidacao extends ModeloAbstratoBusca{
	
    // Run by aoFechar when the panel closes; may be null.
    private Callback callback;
	private Acesso acesso;
    
    // Checks the global organ, exercise and month, and shows a warning when that month is closed,
    // so callers only need to return.
    private boolean mesEncerrado() {
    	if(Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)){
    		JOptionPane.showMessageDialog(null,"Mês encerrado!","Atenção", JOptionPane.WARNING_MESSAGE);
    		return true;
    	}
    	return false;
    }
    
    @SuppressWarnings("unchecked")
	private void instalarFiltro(){
        // Formats cells for display, e.g. column 1 value 7 becomes "0007" and column 2 value 5
        // becomes "005", while a number of "0" is shown as "-".
        super.addExternalFilter(0, new EddyTableModel.ExternalFilter(){
			public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
				switch(col) {
					case 1: // id_empenho
						return Util.formatar("0000",Util.extrairInteiro(val));
					case 2: // numero
						return Util.extrairStr(val).equals("0") ? "-" : Util.formatar("000",Util.extrairInteiro(val));
					default:
						return val;
				}
			}
        });
        
        // Takes ID_LIQUIDACAO from the first key of each row, so chaves must hold one entry per
        // grid row in the same order. Payment is tested first, so a row that is both paid and
        // annulled turns green; red is used only when there is no payment.
        super.setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid(){
			public void calcular(EddyTableModel eddyModel, List chaves){
                for(int i=0;i<eddyModel.getRowCount();i++){
                    String c[] = (String[]) chaves.get(i);
                    int id_liquidacao = Integer.parseInt(c[0]);
                    if( Funcao.possuiPagamentoLiquidacao( getTransacao(), id_liquidacao) ){
                        eddyModel.getRow(i).setRowForeground( new Color(0, 170, 0) );
                        eddyModel.fireTableRowsUpdated(i,i);
                    }else
                    	if( Funcao.possuiAnulacaoLiquidacao( getTransacao(), id_liquidacao) ){
                    		eddyModel.getRow(i).setRowForeground( Color.RED );
                    		eddyModel.fireTableRowsUpdated(i,i);
                    	}
                }
            }
        });
	}
	// The submenu callback passes the selected liquidation id, or -1 with no selection. The filter
	// and calculator are installed before preencherGrid so that the first fill is already
	// formatted and coloured.
	public Liquidacao( Acesso acesso, Callback callback, FrmPrincipal principal ){
		super( acesso, "LIQUIDAÇÕES ORÇAMENTÁRIAS");
		this.acesso=acesso;
        this.callback = callback;
        super.setExibirItensParcialmente(true);
        addSubmenu(new LiquidacaoMnu( acesso, 1, new LiquidacaoMnu.Callback(){
        	@Override
            public int acao() {
                String c[] = getChaveSelecao();
                if(c!=null)
                	return Integer.parseInt(c[0]);
                return -1;
            }
        }, principal));
        new LiquidacaoMnu( true );
        instalarFiltro();
        preencherGrid();
    }

    // Only rows with ANULACAO = 'N' are listed, so annulment records never show as their own rows
    // and appear only summed in the Anulado column of the liquidation they follow.
    protected String condicoesSqlGrid(){
    	return 
	    	"(E.TIPO_DESPESA = 'EMO' OR "+
	    	"E.TIPO_DESPESA = 'SEO') AND "+
    		"E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
    		" AND E.ID_EXERCICIO = "+Global.exercicio +
    		" AND EXTRACT(MONTH FROM L.DATA) = "+Global.Competencia.mes+
    		" AND L.ANULACAO = 'N'";
    }

    @Override
    protected void inserir(){
        // Closed-month blocking applies to every login except SUPERVISOR and EDDYDATA.
        if(!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA"))if(mesEncerrado())return;
        // A null key opens the form empty for a new liquidation.
        final LiquidacaoCad cad = new LiquidacaoCad(acesso,null);
        // When the form finishes, it is taken out of the panel, the grid and default menu come
        // back, and the grid reloads to show the new row.
        cad.setCallback( new Callback(){
			public void acao() {
				remove( cad);
				exibirGrid(true,false);
				exibirMenuPadrao(true);
				atualizarGrid();
			}
        });
        cad.setMenuContainer(getMenu());
        exibirMenuPadrao(false);
        exibirGrid(false);
        add( cad );
        cad.setVisible(true);
        cad.requestFocus();
    }
    
    // Sums the payments of the whole commitment, joined by ID_REGEMPENHO, not only those of the
    // selected liquidation; any non-zero total counts as paid. It expects a selection, because
    // chave[0] is read without a null check.
    private boolean isPago() {
        String chave[] = getChaveSelecao();
        String sql =
	        "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"+
	        "INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
	        "WHERE L.ID_LIQUIDACAO = "+chave[0];
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]) != 0;
    }

    @Override
    protected void alterar(){
        if(!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA"))if(mesEncerrado())return;
        String chave[] = getChaveSelecao();
        if(chave==null)
            JOptionPane.showMessageDialog( this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE );
        else{
        	
            final LiquidacaoCad cad = new LiquidacaoCad(acesso,chave);
            cad.setCallback( new Callback(){
                @Override
                public void acao(){
                    remove( cad );
                    exibirGrid(true);
                    exibirMenuPadrao(true);
                    atualizarGrid();
                }
            });
            // A paid liquidation opens read-only, except for the two administrative logins.
            if(isPago() && (!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA")))
                cad.setSomenteLeitura("Essa liquidação possui pagamento.");
            cad.setMenuContainer(getMenu());
            exibirMenuPadrao(false);
            exibirGrid(false);
            add( cad );
            cad.setVisible(true);
            cad.requestFocus();
        }
    }
    
    @Override
	protected String getTabela(){
    	return "CONTABIL_LIQUIDACAO";
    }
    @Override
	protected String[] getGridColunas(){
    	return new String[]{"Data", "Emp.", "Num", "Despesa", "Fornecedor", "Valor", "Anulado", "Retenções", "Saldo", "Op.", "Id."};
    }
    @Override
	protected String getGridSql(){
    	// Sums the annulments of the same commitment that come after this liquidation and up to
    	// the next non-annulment liquidation. With no next one, the coalesce falls back to
    	// A.ID_LIQUIDACAO and so counts every later annulment. Example with ids 10 N, 11 S, 12 N,
    	// 13 S: row 10 stops at 12 and counts only 11; row 12 has no later N and counts 13.
    	String sql_anulacao =
		"(select coalesce(sum(A.VALOR), 0.00) "+
    	"from CONTABIL_LIQUIDACAO A "+
	    "where A.ID_REGEMPENHO = L.ID_REGEMPENHO "+
	    "and A.ANULACAO = 'S' "+
	    "and A.ID_LIQUIDACAO > L.ID_LIQUIDACAO "+
	    "and A.ID_LIQUIDACAO <= coalesce("+
		"(select min(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = L.ID_REGEMPENHO and LL.ID_LIQUIDACAO > L.ID_LIQUIDACAO and LL.ANULACAO = 'N'), "+
			"A.ID_LIQUIDACAO))";
    	
    	String sql_retencao = "(select coalesce(sum(R.VALOR), 0.00) from CONTABIL_RETENCAO R where R.ID_LIQUIDACAO = L.ID_LIQUIDACAO )";
    	
    	// The eleven selected columns must stay in the order of getGridColunas. SALDO is valor
    	// plus annulments minus retentions, clamped at zero; e.g. valor 100, no annulment and
    	// retentions 120 gives -20, which is shown as 0.
    	return
	    	"SELECT L.DATA, E.ID_EMPENHO, E.NUMERO, D.ID_DESPESA||' '||D.NOME, F.NOME, L.VALOR, "+sql_anulacao+" AS VALOR, "+sql_retencao+" AS VL_RETENCAO, "+
	        "case when L.VALOR + "+sql_anulacao+" - "+sql_retencao+" < 0 then 0 "+
									   "else L.VALOR + "+sql_anulacao+" - "+sql_retencao+" "+
    									   "end AS SALDO, "+
	    	"L.OPERADOR, L.ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO L\n"+
	    	"LEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"+
	        "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
	        "LEFT JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n" +
	        "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO";
    }
    @Override
	protected String[] getGridColunasExtras(){
    	return null;
    }
    
    @Override
	protected int[] getGridColunasTamanho(){
    	return new int[]{ 125, 80, 70, 100, 250, 120, 120, 140, 50, 50};
    }
    @Override
	protected String[] getFiltrarNomes(){
    	// Names, fields and SQL types are matched by index across these three nine-entry arrays,
    	// so an entry must be added to all three at once.
    	return new String[]{"Data", "Empenho","Numero","Cod.Despesa","Razão Social", "Valor", "Operador", "Id.", "Recurso"};
    }
    @Override
	protected String[] getFiltrarCampos(){
    	return new String[]{"L.DATA","E.ID_EMPENHO","E.NUMERO","D.ID_DESPESA","F.NOME","L.VALOR","L.OPERADOR","L.ID_LIQUIDACAO", "FD.ID_APLICACAO"};
    }
    @Override
	protected int[] getFiltrarTipo(){
    	return new int[]{Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,Types.NUMERIC, Types.VARCHAR, Types.INTEGER, Types.VARCHAR};
    }
    @Override
	protected String[] getOrdenarNomes(){
    	return getFiltrarNomes();
    }
    @Override
	protected String[] getOrdenarCampos(){
    	// The first entry, Data, sorts newest first, then by commitment and number in descending
    	// order.
    	return new String[]{"L.DATA DESC, E.ID_EMPENHO DESC, E.NUMERO DESC","E.ID_EMPENHO, E.NUMERO","E.NUMERO","D.ID_DESPESA","F.NOME","L.VALOR","L.OPERADOR","L.ID_LIQUIDACAO", "FD.ID_APLICACAO"};
    }
    @Override
	protected String[] getChavePrimaria(){
    	// This column becomes key index 0, which every method here parses as the liquidation id.
    	return new String[]{"ID_LIQUIDACAO"};
    }
    
    // Checks payments of this liquidation only, through Funcao, and shows the warning itself when
    // one exists.
    private boolean isPago(String[] chave) {
    	boolean saida = Funcao.possuiPagamentoLiquidacao(getTransacao(), Integer.parseInt(chave[0]));
    	if(saida) {
            JOptionPane.showMessageDialog(this, "Essa liquidação possui pagamentos.","Atenção", JOptionPane.WARNING_MESSAGE);
    		return true;
    	}
    	return false;
    }
    
    private boolean isAnulada(String[] chave) {
    	boolean saida =  Funcao.possuiAnulacaoLiquidacao(getTransacao(), Integer.parseInt(chave[0]));
    	if(saida) {
            JOptionPane.showMessageDialog(this, "Essa liquidação possui anulação.","Atenção", JOptionPane.WARNING_MESSAGE);
    		return true;
    	}
    	return false;
    }
    
    @Override
	protected boolean remover(String[] chave){
    	try{
    		//Impede a remoção de liquidação de dia anterior
    		String sql =
    			"SELECT L.DATA, L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"+
    			"WHERE L.ID_LIQUIDACAO = "+chave[0];
    		ResultSet rs = acesso.createEddyStatement().executeQuery(sql);
    		try {
    			if(!rs.next()){
    				return false;
    			}
    			// Somente os usuários administradores podem remover liquidação de dia anterior
    			if(rs.getDate("DATA").getTime() < Util.extrairDate(Util.hoje(), acesso.getSgbd()).getTime()){
    				if(!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA")){
    					Util.mensagemAlerta("Liquidação de dia anterior não pode ser excluída. \n"+"Entre em contato com o administrador do sistema. ");
    					return false;
					}
    			}
    		} finally {
    			// Closing in finally also covers the early returns above.
    			rs.getStatement().close();
    		}
    		
		    if((Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("EDDYDATA"))) return true;

            return !(mesEncerrado() || isPago(chave) || isAnulada(chave));
    	} catch (SQLException ex) {
    		Util.erro("Falha ao verificar liquidação.", ex.getMessage());
    		return false;
    	}
    }
    
    @Override
    protected void aoFechar(){
        if(callback!=null)
            callback.acao();
    }
    

    // Filled by antesRemover and read by aposRemover, so aposRemover relies on antesRemover having
    // run for the same key.
    double vl_anterior=0;
    String id_ficha_anterior,data_anterior;
    int id_regempenho;
    boolean subempenho;
    
    // Before exercise 2013, finds the level-6 plan account whose id is '3' plus the first eight
    // characters of the expense. When characters 4 to 5 of the subelement are "32" (e.g.
    // "33903200"), any expense sharing the first six characters matches. From 2013 on, it takes
    // the highest ID_REGPLANO of the expense linked to the liquidation's commitment. No row gives
    // -1, but a MAX over no rows yields SQL null and therefore 0. Subelements shorter than six
    // characters throw.
    private int getId_regplano(String id_subelemento, int id_liquidacao){
        String inner, where;
        
        if(id_subelemento.substring(4,6).equals("32")){
            inner = 
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
            where =
                "WHERE d.ID_EXERCICIO = "+Global.exercicio+
                " and P.NIVEL = 6"+
                " AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = "+Util.quotarStr(id_subelemento.substring(0,6));
        } else {
            inner =
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n";
            where =
                "WHERE d.ID_EXERCICIO = "+Global.exercicio+ 
                " and P.NIVEL = 6"+
                " AND D.ID_DESPESA = "+Util.quotarStr(id_subelemento);
        }
        
        String sql;
        if(Global.exercicio < 2013) {
            sql =
                "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n"+inner+where;
        } else {
            sql =
                "SELECT MAX(D.ID_REGPLANO) FROM CONTABIL_LIQUIDACAO L\n"+
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
                "WHERE l.ID_LIQUIDACAO = "+id_liquidacao;
        }
        
        try{
            ResultSet qry = acesso.createEddyStatement().executeQuery(sql);
            try {
                int id_regplano;
                if(qry.next())
                    id_regplano = qry.getInt(1);
                else
                    id_regplano = -1;
                return id_regplano;
            } finally {
                qry.getStatement().close();
            }
        } catch(Exception exception) {
            throw new RuntimeException(exception);
        }
    }
    
    @Override
    protected void antesRemover( String[] chave ){
    	// The liquidation row must still exist here, because every query in this method and in
    	// isSubempenho joins on it. The result of qry.next() is not checked.
    	String sql =
	    	"SELECT L.VALOR, E.ID_FICHA, L.DATA, L.ID_REGEMPENHO, L.ID_APLICACAO, D.ID_DESPESA, l.ID_APLICACAO13 FROM CONTABIL_LIQUIDACAO L\n"+
	    	"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
	    	"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
	    	"WHERE L.ID_LIQUIDACAO = "+chave[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        vl_anterior = qry.getDouble("VALOR");
        id_ficha_anterior = qry.getString("ID_FICHA");
        data_anterior = Util.parseSqlToBrDate(qry.getString("DATA"));
        id_regempenho = qry.getInt("ID_REGEMPENHO");
        
        // The application code comes from ID_APLICACAO before 2013 and from ID_APLICACAO13 after.
        int id_aplicacao;
       	if(Global.exercicio<2013) 
            id_aplicacao = qry.getInt("ID_APLICACAO");
        else 
            id_aplicacao = qry.getInt("ID_APLICACAO13");
        
        String id_subelem = qry.getString("ID_DESPESA");

        
        // Devem ser removidas todas as retenções para esse empenho com liquidação em branco ou essa liquidação
    	sql =
	        "DELETE FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = "+id_regempenho+" AND ID_LIQUIDACAO IS NULL OR ID_LIQUIDACAO = "+chave[0];
        if(!acesso.executarSQL(sql)){
            Util.erro("Falha ao remover retençåes.", acesso.getUltimaMensagem());
        }


        // A commitment of type SEO is a sub-commitment, which aposRemover deletes once the
        // liquidation is gone.
        subempenho = isSubempenho(chave[0]);
        
        // Remove a escrituração
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        // The bookkeeping entry is identified by the liquidation id and the event LEO, and is
        // rebuilt from the values captured above.
        lancto.id_lancto=Integer.parseInt(chave[0]);
        lancto.id_exercicio=Global.exercicio;
        lancto.id_orgao=Global.Orgao.id;
        lancto.evento="LEO";
        lancto.tipo_evento="LEO";
        lancto.valor=vl_anterior;
        lancto.id_ficha=Integer.parseInt(id_ficha_anterior);
        lancto.data=data_anterior;
        // May throw a RuntimeException when the plan lookup fails.
        lancto.id_regplano=getId_regplano(id_subelem, Util.extrairInteiro(chave[0]));
        lancto.aplicacao_liquidacao=id_aplicacao;
        try {
            Contabilizacao.removerEscrituracao(acesso,lancto,"LEO");
        } catch( Exception e ) {
            throw new RuntimeException(e);
        }
    }
    
    // Fails with an exception when the liquidation has no row, since the first result is read
    // unconditionally.
    private boolean isSubempenho( String id_liquidacao ){
        String sql =
	        "SELECT E.TIPO_DESPESA FROM CONTABIL_LIQUIDACAO L\n"+
	        "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
	        "WHERE L.ID_LIQUIDACAO = "+id_liquidacao;
        Vector v = acesso.getMatrizPura(sql);
        return Util.extrairStr(((Object[]) v.get(0))[0]).equals("SEO");
    }
    
    @Override
    protected void aposRemover( String[] chave ){
        // Deletes the commitment captured in antesRemover. A failure throws and asks for the
        // sub-commitment to be removed manually.
        if(subempenho){
            String sql =
	            "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = "+id_regempenho;
            if(!acesso.executarSQL(sql)){
                throw new RuntimeException(
                    "Falha ao remover sub-empenho relacionado! Remova-o manualmente.\n"+
                    acesso.getUltimaMensagem());
            }
        }
    }
}
