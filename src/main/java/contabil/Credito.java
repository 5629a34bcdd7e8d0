/*
 * Lists the additional-credit decrees of the current organ and exercise, with each decree's
 * credits split into supplemented and annulled totals. The grid SQL groups each decree with its
 * CONTABIL_CREDITO rows, and the CalcularGrid hook installed by instalarFiltro then queries each
 * row again to replace both sum columns. Insert and edit swap the grid for a CreditoCad form, hand
 * that form to the submenu while it is open, and restore the grid, menus and data through its
 * callback. Removal is checked twice: antesRemover refuses decrees that still have credits, and
 * remover refuses decrees whose month is closed.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;

public class Credito extends ModeloAbstratoBusca{
	private Callback callback;
	private Acesso acesso;
	private CreditoMnu mnu;
	public Credito(final Acesso acesso, final Callback callback) {
		super(acesso, "Créditos Adicionais");
		super.setExibirItensParcialmente(true);
		this.acesso = acesso;
		this.callback = callback;
		this.mnu = new CreditoMnu(acesso);
		super.addSubmenu(mnu);
		this.mnu.setVisible(true);
		instalarFiltro();
		preencherGrid();
	}
	
	private void instalarFiltro(){
		// For each row, the six-part key in chaves (ordered as in getChavePrimaria) drives two
		// sums over CONTABIL_CREDITO. Positive values go to column 4 (Suplementado) and negative
		// ones to column 5 (Anulado), so credits of 500, 200 and -100 show 700 and -100. Each row
		// then fires an update so the table repaints it.
		super.setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid() {
            @Override
			public void calcular(EddyTableModel eddyModel, List chaves) {
                
                for (int i = 0 ; i < eddyModel.getRowCount(); i++) {
                	// chaves is read with the same row index as the model, so key i belongs to
                	// grid row i.
                	String[] c = (String[])chaves.get(i);
                	String id_decreto = String.valueOf(c[0]);
                	String id_ano = String.valueOf(c[1]);
                	String orgao = String.valueOf(c[2]);
                	String tipo_cred = String.valueOf(c[3]);
                	String credito_adicional = String.valueOf(c[4]);
                	String id_lei = String.valueOf(c[5]);
       
                	String sql = "SELECT SUM(VALOR)\n" +
                		"FROM CONTABIL_CREDITO\n" +
                		"WHERE VALOR > 0 AND ID_DECRETO = "+id_decreto+"\n" +	
                		"AND ID_EXERCICIO = "+id_ano+"\n" +
                		"AND ID_ORGAO = "+orgao+"\n" +
                		"AND ID_TIPOCRED = "+tipo_cred+"\n" +
                		"AND CREDITO_ADICIONAL = "+ credito_adicional+"\n" + 
                		"AND ID_LEI = "+id_lei;                                    
                	
                	double total = 0.00;
                	EddyDataSource.Query qry = acesso.newQuery(sql);
                	qry.next();
                	total = qry.getDouble(1);
                	
                	eddyModel.setValueAt(total, i, 4);
                	
                	sql = "SELECT SUM(VALOR)\n" +
					"FROM CONTABIL_CREDITO\n" +
					"WHERE VALOR < 0 AND ID_DECRETO = "+id_decreto+"\n" +	
					"AND ID_EXERCICIO = "+id_ano+"\n" +
					"AND ID_ORGAO = "+orgao+"\n" +
					"AND ID_TIPOCRED = "+tipo_cred+"\n" +
					"AND CREDITO_ADICIONAL = "+ credito_adicional+"\n" + 
					"AND ID_LEI = "+id_lei;
                	
                	total = 0.00;
                	qry = acesso.newQuery(sql);
                	qry.next();
                	total = qry.getDouble(1);
                	
                	eddyModel.setValueAt(total, i, 5);
                	
                	eddyModel.fireTableRowsUpdated(i, i);
                	
                }
            }
		});
	}

	protected String condicoesSqlGrid() { 
		// Restricts the grid to the current organ and Global.exercicio and leaves out credit type
		// 99.
		return "D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
		+"\nAND D.ID_EXERCICIO = "+Global.exercicio
		+"\nAND D.ID_TIPOCRED <> 99";
	}

	static boolean mesEncerrado(final EddyConnection c, int mes){
		// Delegates to Funcao.mesEncerradoContabil with the current organ and exercise, using the
		// caller's connection.
		if(Funcao.mesEncerradoContabil(c, Global.Orgao.id, Global.exercicio, mes)) return true;
		return false;
	}

	protected void inserir() {
		// The main menu stays hidden while the form is open, and only the callback shows it again.
		super.pnlMenuPrincipal.setVisible(false);
		final CreditoCad cad = new CreditoCad(acesso,null);
		cad.setCallback(new Callback() {
			public void acao() {
				remove(cad);
				exibirGrid(true);
				exibirMenuPadrao(true);
				pnlMenuPrincipal.setVisible(true);
				preencherGrid();
				mnu.setCreditoCad(null);
			}
		});
		// Hands the open form to the submenu. The callback resets the submenu's form to null on
		// close, so the submenu does not keep a reference to a removed form.
		mnu.setCreditoCad(cad);
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected void alterar() {
		String[] chave = getChaveSelecao();
		if(chave == null) {
			JOptionPane.showMessageDialog(this,
					"Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			super.pnlMenuPrincipal.setVisible(false);
			CreditoCad cad = new CreditoCad(acesso,chave);
			cad.setCallback(new Callback() {
				public void acao() {
					remove(cad);
					exibirGrid(true);
					exibirMenuPadrao(true);
					pnlMenuPrincipal.setVisible(true);
					preencherGrid();
					mnu.setCreditoCad(null);
				}
			});
			mnu.setCreditoCad(cad);
			exibirGrid(false);
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	protected String getTabela() {
		return "CONTABIL_DECRETO";
	}

	protected String[] getGridColunas() {
		return new String[] {
				"Data",
				"Decreto N.",
				"Lei N.",
				"Descrição",
				"Suplementado",
				"Anulado"
		};
	}

	protected String getGridSql() {
		return
				"SELECT D.DATA, D.ID_DECRETO, D.ID_LEI, T.NOME, " +
				"SUM(C.VALOR), SUM(C.VALOR), " +
				"D.ID_EXERCICIO, D.ID_ORGAO, D.ID_TIPOCRED, D.CREDITO_ADICIONAL\n" +
				"FROM CONTABIL_DECRETO D\n" +
				"LEFT JOIN CONTABIL_TIPO_CREDITO T ON T.ID_TIPOCRED = D.ID_TIPOCRED\n" +
                "LEFT JOIN CONTABIL_CREDITO C ON C.ID_DECRETO = D.ID_DECRETO AND " +
                "C.ID_ORGAO = D.ID_ORGAO AND C.ID_EXERCICIO = D.ID_EXERCICIO AND " +
                "C.ID_TIPOCRED = D.ID_TIPOCRED AND C.CREDITO_ADICIONAL = D.CREDITO_ADICIONAL " +
                "AND C.ID_LEI = D.ID_LEI"; 
	}
	
	protected String getOrderGroupBy(){
		return
		 "\nGROUP BY D.DATA, D.ID_DECRETO, D.ID_LEI, T.NOME, " +
		 "D.ID_EXERCICIO, D.ID_ORGAO, D.ID_TIPOCRED, D.CREDITO_ADICIONAL";
	}

	protected String[] getGridColunasExtras() {
		return null;
	}

	protected int[] getGridColunasTamanho() {
		return new int[] {100, 90, 90, 300, 110, 110
		};
	}

	protected String[] getFiltrarNomes() {
		return new String[] {"DECRETO", "DATA", "LEI", 
				"ID_TIPOCRED", "CREDITO_ADICIONAL"};
	}

	protected String[] getFiltrarCampos() {
		return new String[] {"D.ID_DECRETO", "D.DATA", "D.ID_LEI", "D.ID_TIPOCRED", "D.CREDITO_ADICIONAL"};
	}

	protected int[] getFiltrarTipo() {
		// These match the java.sql.Types codes VARCHAR, DATE, VARCHAR, INTEGER and INTEGER for the
		// fields in getFiltrarCampos.
		return new int[] {12, 91, 12, 4, 4};
	}

	protected String[] getOrdenarNomes() {
		return this.getFiltrarNomes();
	}

	protected String[] getOrdenarCampos() {
		return this.getFiltrarCampos();
	}

	protected String[] getChavePrimaria() {
		// The order matters because remover and antesRemover read chave[0] to chave[5] in exactly
		// this order.
		return new String[] {"ID_DECRETO", "ID_EXERCICIO", "ID_ORGAO", "ID_TIPOCRED",
				"CREDITO_ADICIONAL", "ID_LEI"};
	}

	protected boolean remover(String[] chave) {
		// Returns true only when the decree exists and the month taken from its DATA is not
		// closed. A missing decree, a closed month or any exception gives false.
		String sql =
				"select DATA from CONTABIL_DECRETO" +
				" where ID_DECRETO = "+chave[0]+" and ID_EXERCICIO = "+chave[1]+
				" and ID_ORGAO = "+chave[2]+" and ID_TIPOCRED = "+chave[3]+
				" and CREDITO_ADICIONAL = "+chave[4]+" and ID_LEI = "+chave[5];
		try {
			EddyConnection c = acesso.novaTransacao();
			try {
				ResultSet rs = c.createEddyStatement().executeQuery(sql);
				if (rs.next()) {
					if(Credito.mesEncerrado(c, Util.getMes(rs.getDate(1)))){
						Util.mensagemInformacao("O mês do decreto está encerrado!");
						return false;
					} else return true;					
				} else return false;
			} finally {
				// Closing in finally also covers the early returns inside the try.
				c.close();
			}
		} catch (Exception ex) {
			Util.erro("Falha ao validar remoção.", ex);
		}
		return false;
	}
	
	@Override
	protected void aoFechar() {
		if (this.callback != null) {
			this.callback.acao();
		}
	}
	
	@Override
	protected void antesRemover(String[] chave) {
		// Any credit or annulment row that shares all six key parts triggers an alert followed by
		// a RuntimeException, so the refusal leaves the hook as an exception rather than as a
		// return value.
		String sql = "select COUNT(*) from CONTABIL_CREDITO where ID_DECRETO = "+chave[0]+" and ID_EXERCICIO = "+chave[1]+
				" and ID_ORGAO = "+chave[2]+" and ID_TIPOCRED = "+chave[3]+
				" and CREDITO_ADICIONAL = "+chave[4]+" and ID_LEI = "+chave[5];
		System.out.println(sql);
		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		if(qry.getInt(1) != 0){
			Util.mensagemAlerta("Remova todos os créditos e anulações vinculadas a esse decreto.");
			throw new RuntimeException("Não é possível remover decreto porque há dependências.");			
		}				
	}
}
