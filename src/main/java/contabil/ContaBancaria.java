/*
 * Lists the current organ's bank accounts in a searchable grid, and opens a ContaBancariaCad form
 * in place of the grid to insert or edit one. The constructor adds the submenu and a display
 * filter for the status column, fills the grid, then enables insert and delete only for users that
 * getPerfil accepts. Both form callbacks remove the form, show the grid again and refill it, so
 * changes appear without reopening the screen. Closing the screen runs the callback passed in.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import javax.swing.JOptionPane;

public class ContaBancaria extends ModeloAbstratoBusca {
	private Callback callback;
	private Acesso acesso;
	private ContaBancariaMnu mnu;
	public ContaBancaria(final Acesso acesso, final Callback callback) {
		super(acesso, "Conta bancária");
		this.acesso = acesso;
		this.callback = callback;
		this.mnu = new ContaBancariaMnu(acesso);
		super.addSubmenu(mnu);
		this.mnu.setVisible(true);
		super.addExternalFilter(new EddyTableModel.ExternalFilter() {
			@Override
			public Object filter(EddyTableModel mdl, Object obj, int row, int col) {
				Object out = obj;
				switch(col) {
				case 4:
					if(obj != null && obj.toString().length() > 0) {
						char c = obj.toString().charAt(0);
						if(c == 'S') out = "ATIVA";
						else out = "INATIVA";
					}
					
				}
				return out;
			}
		});
		preencherGrid();
		final boolean perfilUsuario = ContaBancaria.getPerfil(acesso,Global.Usuario.perfil);
		super.lblIncluir.setEnabled(perfilUsuario);
		super.lblExcluir.setEnabled(perfilUsuario);
	}
	
	/**
	 * Returns true only when a profile row exists for id and either its name is TESOUREIRO or
	 * TESOURARIA or the login name matches one of the listed markers. With no profile row the
	 * login checks are never reached, so a user named "ADMIN1" whose id has no row gets false.
	 */
	public static boolean getPerfil(final Acesso acesso,int id) {
		String sql = 
				"SELECT NOME FROM USUARIO_PERFIL\n"+
				"WHERE ID_PERFIL = "+id;
		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next()) {
			if (qry.getString(1).equals("TESOUREIRO") || qry.getString(1).equals("TESOURARIA") || acesso.getUsuario().contains("SUPERVISOR") || acesso.getUsuario().contains("EDDYDATA")
					|| (acesso.getSgbd().equals("sqlserver") && acesso.getUsuario().equals("sa")) || acesso.getUsuario().contains("ADMIN"))
				return true;
			else return false;
		}
		return false;
	}

	protected String condicoesSqlGrid() { 
		// Limits the grid to the organ in Global.Orgao and to accounts whose CAIXA is 'N'.
		return "C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +" AND C.CAIXA = 'N'";
	}

	protected void inserir() { 
		final ContaBancariaCad cad = new ContaBancariaCad(acesso);
		// The callback is set before the form is shown, so the form can hand control back to the
		// grid and trigger a refill when it finishes.
		cad.setCallback(new Callback() {
			public void acao() {
				remove(cad);
				exibirGrid(true);
				preencherGrid();
			}
		});
		exibirGrid(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected void alterar() { 
		final String[] chave = getChaveSelecao();
		if(chave == null) {
			JOptionPane.showMessageDialog(this,
					"Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			ContaBancariaCad cad = new ContaBancariaCad(acesso,chave);
			cad.setCallback(new Callback() {
				public void acao() {
					remove(cad);
					exibirGrid(true);
					preencherGrid();
				}
			});
			exibirGrid(false);
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}
	}

	protected String getTabela() {
		return "CONTABIL_CONTA";
	}

	protected String[] getGridColunas() {
		return new String[] {"Cód.", "Discriminação", "Agênecia", "Núm. da conta", "Situação", "Conta Contábil"};
	}

	protected String getGridSql() {
		// Appends a check digit only when it is present. '-' || NULL gives NULL, so coalesce
		// yields '', and agency 1234 shows as "1234" with no digit or "1234-5" with digit 5. The
		// plan link is joined only for Global.exercicio, and the LEFT JOINs keep accounts that
		// have no link. C.ID_ORGAO is a seventh column with no header.
		return "SELECT C.ID_CONTA, C.NOME, C.AGENCIA || " +
				"coalesce('-' || C.DIGITO_AGENCIA, '') , " +
				" C.NUMERO || coalesce('-' || C.DIGITO_CONTA, '') " +
				"as NUMERO, C.ATIVO, P.ID_PLANO||' '||P.NOME, C.ID_ORGAO "+
				"FROM CONTABIL_CONTA C LEFT JOIN CONTABIL_CONTA_PLANO " +
				"CP ON CP.ID_CONTA = C.ID_CONTA AND CP.ID_ORGAO = " +
				"C.ID_ORGAO AND CP.ID_EXERCICIO = "+Global.exercicio+
				" LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = " +
				"CP.ID_REGPLANO";
	}

	protected int[] getGridColunasTamanho() {
		return new int[] {80,400,80,100,80,250};
	}

	protected String[] getFiltrarNomes() {
		return new String[] {"Cód.","Discriminaçõo","Agência","Número da Conta","Situação","Conta Contábil"};
	}

	protected String[] getFiltrarCampos() {
		return new String[] {"C.ID_CONTA", "C.NOME", "AGENCIA", "NUMERO", "ATIVO","P.ID_PLANO"};
	}

	protected int[] getFiltrarTipo() {
		return null;
	}

	protected String[] getOrdenarNomes() {
		return this.getFiltrarNomes();
	}

	protected String[] getOrdenarCampos() {
		return this.getFiltrarCampos();
	}

	protected String[] getChavePrimaria() {
		// The key of a selected row, as returned by getChaveSelecao and passed to ContaBancariaCad
		// for editing.
		return new String[] {"ID_CONTA", "ID_ORGAO"};
	}

	protected boolean remover(String[] chave) {
		return true;
	}
	
	@Override
	protected void aoFechar() {
		if (this.callback != null) {
			this.callback.acao();
		}
	}
}
