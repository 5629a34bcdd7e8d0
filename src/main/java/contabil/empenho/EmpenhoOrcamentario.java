/*
 * Lists the budgetary commitments (TIPO_DESPESA 'EMO') of the current órgão, exercício and
 * competence month in a searchable grid, colours each row by its state, and opens the insert and
 * edit forms in place of the grid. The base search model drives the screen through the overridden
 * hooks: the SQL and column arrays build the grid, and the CalcularGrid colours it. For a
 * deletion, remover can refuse it, antesRemover stores the row's value, ficha and date in fields,
 * and aposRemover reads those fields to reverse its accounting entry. inserir, alterar and remover
 * each start with the closed-month check.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EmpenhoOrcamentario extends ModeloAbstratoBusca {
	private Callback callback;
	private Acesso acesso;
	/**
	 * ID_REGEMPENHO of the last selected row, set by aoMudarSelecao and left unchanged when the
	 * selection becomes empty.
	 */
	private int id_empenho;
	/**
	 * Value, ficha and date of the row being deleted, filled by antesRemover and read by
	 * aposRemover, so the reversal works from these copies rather than from the table.
	 */
	private double vl_anterior = 0;
	private String id_ficha_anterior;
	private String data_anterior;

	public EmpenhoOrcamentario(Acesso acesso, Callback callback, FrmPrincipal principal) {
		super(acesso, "Empenho Orçamentário");

		this.acesso = acesso;
		this.callback = callback;

		System.out.println(Global.Usuario.login);
		// Deleting is offered only to SUPERVISOR, ADMIN and EDDYDATA; the label is hidden for
		// every other login.
		if(!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("ADMIN") && !Global.Usuario.login.equals("EDDYDATA")) {
			super.lblExcluir.setVisible(false);
		}
		// Editing is hidden only when Global.alterarEmpenho is on and the login is neither
		// SUPERVISOR nor EDDYDATA, so under that flag ADMIN loses editing while keeping delete.
		if(!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA") && Global.alterarEmpenho) {
			super.lblAlterar.setVisible(false);
		}

		JPanel mnu = new EmpenhoOrcamentarioMnu(acesso, this, principal, callback) {
		};
		super.addSubmenu(mnu);
		mnu.setVisible(true);

		// Installed before preencherGrid so the colouring hook is already in place when the grid
		// is first filled.
		instalarFiltroGrid();
		super.setExibirItensParcialmente(true);
		preencherGrid();
	}

	public int getEmpenho() {
		return id_empenho;
	}

	public void setEmpenho(int id_empenho) {
		this.id_empenho = id_empenho;
	}

	private void instalarFiltroGrid() {
		// Colours rows by precedence: a nonzero Anulação makes a row red whatever else holds,
		// otherwise a nonzero VL_LIQUIDADO makes it blue, otherwise a nonzero VL_SUB makes it
		// green; a row with none keeps its colour, and one both annulled and liquidated shows only
		// red.
		setCalcularGrid(new CalcularGrid() {
			@SuppressWarnings("unchecked")
			public void calcular(EddyTableModel eddyModel, List chaves) {
				try {
					EddyConnection c = acesso.novaTransacao();
					try {
						for(int i = 0; i < eddyModel.getRowCount(); i++) {
							// vermelho: anulado; azul: liquidado; verde: sub-empenhado
							if(Util.parseBrStrToDouble(eddyModel.getValueAt(i, 8).toString()) != 0) {
								eddyModel.getRow(i).setRowForeground(Color.RED);
								eddyModel.fireTableRowsUpdated(i, i);
							} else if(Util.extrairDouble(super.getExtraSqlData(i, "VL_LIQUIDADO")) != 0) {
								eddyModel.getRow(i).setRowForeground(Color.BLUE);
								eddyModel.fireTableRowsUpdated(i, i);
							} else if(Util.extrairDouble(super.getExtraSqlData(i, "VL_SUB")) != 0) {
								eddyModel.getRow(i).setRowForeground(new Color(0, 170, 0));
								eddyModel.fireTableRowsUpdated(i, i);
							}
						}
					} finally {
						c.close();
					}
				} catch(Exception ex) {
					// An exception stops colouring at the failing row and is reported; later rows
					// keep their colour.
					Util.erro("Falha ao calcular grid.", ex);
				}
			}
		});
	}

	/**
	 * Keeps EMO rows of the current órgão and exercício whose DATA falls in the competence month;
	 * only the month is compared, the year is bounded by ID_EXERCICIO.
	 */
	protected String condicoesSqlGrid() {
		return "E.TIPO_DESPESA = 'EMO' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
				" AND E.ID_EXERCICIO = " + Global.exercicio + 
				" AND EXTRACT(MONTH FROM E.DATA) = " + Global.Competencia.mes;
	}

	protected void antesRemover(String[] chave) {
		// chave[0] is ID_REGEMPENHO, the single primary-key column; get(0) expects the row to
		// still be present.
		String sql = "SELECT VALOR, ID_FICHA, DATA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + chave[0];
		Object lin = acesso.getMatrizPura(sql).get(0);
		vl_anterior = Util.extrairDouble(((Object[]) lin)[0]);
		id_ficha_anterior = ((Object[]) lin)[1].toString();
		data_anterior = Util.parseSqlToBrDate(((Object[]) lin)[2]);
	}

	/**
	 * Reverses the 'EMO' accounting entry for the deleted row using the values captured in
	 * antesRemover. A failure here is reported to the user, and the deletion itself stands.
	 */
	protected void aposRemover(String[] chave) {
		Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
		// The entry to reverse is identified by the removed row's ID_REGEMPENHO with the EMO event
		// and the captured value, ficha and date.
		lancto.id_lancto = Integer.parseInt(chave[0]);
		lancto.tipo_evento = "EMO";
		lancto.evento = "EMO";
		lancto.valor = vl_anterior;
		lancto.id_ficha = Integer.parseInt(id_ficha_anterior);
		lancto.data = data_anterior;
		lancto.id_orgao = Global.Orgao.id;
		lancto.id_exercicio = Global.exercicio;
		try {
			Contabilizacao.removerEscrituracao(acesso, lancto, "EMO");
		} catch(Exception ex) {
			Util.erro("Falha ao remover contabilização do empenho.", ex);
		}
	}

	/**
	 * Also shows the "Mês encerrado!" warning when it returns true. SUPERVISOR and EDDYDATA are
	 * never blocked. If the check itself fails it returns true, so callers stop as if the month
	 * were closed.
	 */
	private boolean mesEncerrado() {
		try {
			EddyConnection c = acesso.novaTransacao();
			try {
				// The privileged logins skip the query, and returning inside try still closes the
				// connection in finally.
				if(Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("EDDYDATA")) {
					return false;
				}
				if(!Funcao.mesEncerradoContabil(c, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
					return false;
				}
				JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
				return true;
			} finally {
				c.close();
			}
		}catch(Exception ex) {
			Util.erro("Falha ao verificar encerramento mensal.", ex);
			return true;
		}
	}

	protected void aoMudarSelecao(String[] chave) {
		// A null selection leaves id_empenho at the previous row's id.
		if(chave != null) {
			setEmpenho(Integer.parseInt(chave[0]));
		}
	}

	/**
	 * A closed month does not refuse here, unlike inserir. The form opens read-only instead.
	 * Closing it restores the left menu and the default menu.
	 */
	void exibirPanelPreempenho(PreempenhoCad cad) {
		if(mesEncerrado()) {
			cad.setSomenteLeitura(null);
		}
		final PreempenhoCad cad_ = cad;
		cad.setCallback(new Callback() {
			public void acao() {
				// Reverses the steps below: drops the form, reloads the grid and shows both menus
				// and the grid again.
				EmpenhoOrcamentario.this.remove(cad_);
				EmpenhoOrcamentario.this.atualizarGrid();
				EmpenhoOrcamentario.this.exibirMenuEsquerdo(true);
				EmpenhoOrcamentario.this.exibirMenuPadrao(true);
				EmpenhoOrcamentario.this.exibirGrid(true);
			}
		});
		exibirMenuEsquerdo(false);
		exibirMenuPadrao(false);
		exibirGrid(false, false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected void inserir() {
		if(mesEncerrado()) {
			return;
		}
		// Global.preempenho chooses the form: off opens the commitment form with this screen's
		// menu handed to it, on opens the pre-commitment form.
		if(!Global.preempenho) {
			final EmpenhoOrcamentarioCad cad = new EmpenhoOrcamentarioCad(acesso, null);
			cad.setCallback(new Callback() {
				public void acao() {
					EmpenhoOrcamentario.this.remove(cad);
					EmpenhoOrcamentario.this.exibirGrid(true);
					EmpenhoOrcamentario.this.exibirMenuPadrao(true);
					EmpenhoOrcamentario.this.atualizarGrid();
				}
			});
			cad.setMenuContainer(super.getMenu());
			exibirMenuPadrao(false);
			exibirGrid(false, false);
			add(cad);
			cad.setVisible(true);
			cad.requestFocus();
		}else {
			PreempenhoCad cad = new PreempenhoCad(acesso);
			exibirPanelPreempenho(cad);
		}
	}

	protected void alterar() {
		if(mesEncerrado()) {
			return;
		}
		String[] chave = getChaveSelecao();
		if(chave == null) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}

		final EmpenhoOrcamentarioCad cad = new EmpenhoOrcamentarioCad(acesso, chave);
		cad.setCallback(new Callback() {
			public void acao() {
				EmpenhoOrcamentario.this.remove(cad);
				EmpenhoOrcamentario.this.exibirGrid(true);
				EmpenhoOrcamentario.this.exibirMenuPadrao(true);
				EmpenhoOrcamentario.this.atualizarGrid();
			}
		});
		cad.setMenuContainer(super.getMenu());

		// Only the first condition that holds sets the read-only reason; an empenho both
		// liquidated and annulled shows only the liquidated message, and the form opens in every
		// case.
		if(Funcao.getSaldoLiquidado(acesso, Integer.parseInt(chave[0])) != 0) {
			cad.setSomenteLeitura("O empenho selecionado está liquidado.");
		}else if(Funcao.isSubEmpenhado(acesso, Integer.parseInt(chave[0]))) {
			cad.setSomenteLeitura("O empenho selecionado está sub-empenhado.");
		}else if(Funcao.getVlAnulado(acesso, Integer.parseInt(chave[0])) != 0) {
			cad.setSomenteLeitura("O empenho selecionado possui anulação.");
		}

		exibirMenuPadrao(false);
		exibirGrid(false, false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}

	protected String getTabela() {
		return "CONTABIL_EMPENHO";
	}

	protected String[] getGridColunas() {
		return new String[] { "Data", "Empenho", "OF", "Ficha", "Despesa", "Recurso", "Fornecedor",
				"Valor", "Anulação", "Saldo", "Id." };
	}

	protected String getGridSql() {
		// Sums the EOA annulment rows sharing ID_EMPENHO, NUMERO, órgão and exercício, coalesced
		// to 0.00 so Anulação and the red colouring see zero when there are none.
		String sql_anulacao = "(select coalesce(sum(A.VALOR), 0.00) from CONTABIL_EMPENHO A "
				+ "where A.ID_EMPENHO = E.ID_EMPENHO and A.NUMERO = E.NUMERO and A.ID_ORGAO = E.ID_ORGAO "
				+ "and A.ID_EXERCICIO = E.ID_EXERCICIO and A.TIPO_DESPESA = 'EOA')";
		// Unlike the annulment sum, the liquidation and sub-commitment sums have no coalesce, so
		// they are NULL for a row with none.
		String sql_liquidacao = "(select sum(L.VALOR) from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = E.ID_REGEMPENHO)";
		String sql_subempenho = "(select sum(E_.VALOR) from CONTABIL_EMPENHO E_ "
				+ "where E_.ID_EMPENHO = E.ID_EMPENHO and E_.ID_ORGAO = E.ID_ORGAO "
				+ "and E_.ID_EXERCICIO = E.ID_EXERCICIO and E_.TIPO_DESPESA = 'SEO')";
		// Saldo is VALOR plus the annulment sum: VALOR 1000.00 with annulments summing -200.00
		// shows 800.00. The first eleven selected columns match getGridColunas, and VL_LIQUIDADO
		// and VL_SUB follow as extras.
		return "SELECT E.DATA, E.ID_EMPENHO, E.ID_COMPRA, E.ID_FICHA, D.ID_DESPESA, FD.ID_APLICACAO, F.NOME, E.VALOR, "
				+ sql_anulacao + ", E.VALOR + " + sql_anulacao + " AS SALDO, E.ID_REGEMPENHO, "
				+ sql_liquidacao + " as VL_LIQUIDADO, " + sql_subempenho + " as VL_SUB " + 
				"FROM CONTABIL_EMPENHO E\n" + 
				"LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" + 
				"LEFT JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n" + 
				"LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO";
	}

	protected String[] getGridColunasExtras() {
		return null;
	}

	protected int[] getGridColunasTamanho() {
		// One width per grid column, in the order of getGridColunas.
		return new int[] { 120, 100, 95, 95, 105, 100, 350, 150, 150, 150, 95 };
	}

	protected String[] getFiltrarNomes() {
		// getFiltrarNomes, getFiltrarCampos and getFiltrarTipo are parallel arrays of nine
		// entries, one filter per index.
		return new String[] { "Data", "Empenho", "OF", "Ficha", "Despesa", "Recurso", "Razão Social", "Valor", "Id." };
	}

	protected String[] getFiltrarCampos() {
		return new String[] { "E.DATA", "E.ID_EMPENHO", "E.ID_COMPRA", "E.ID_FICHA", "D.ID_DESPESA", "FD.ID_RECURSO",
				"F.NOME", "E.VALOR", "E.ID_REGEMPENHO" };
	}

	protected int[] getFiltrarTipo() {
		return new int[] { 91, 4, 4, 4, 12, 12, 12, 2, 4 };
	}

	protected String[] getOrdenarNomes() {
		return getFiltrarNomes();
	}

	protected String[] getOrdenarCampos() {
		// The first option sorts newest date first and breaks ties by the higher empenho number;
		// the others sort on one column each, aligned with getFiltrarNomes.
		return new String[] { "E.DATA DESC, E.ID_EMPENHO DESC", "E.ID_EMPENHO", "E.ID_COMPRA", "E.ID_FICHA", "D.ID_DESPESA",
				"FD.ID_RECURSO", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO" };
	}

	protected String[] getChavePrimaria() {
		return new String[] { "ID_REGEMPENHO" };
	}

	private boolean possuiLiquidacao(String[] chave) {
		// Uses the screen's current transaction, unlike mesEncerrado, which opens and closes its
		// own.
		boolean liquidado = Funcao.possuiLiquidacao(getTransacao(), Integer.parseInt(chave[0]));
		if(liquidado) {
			JOptionPane.showMessageDialog(this, "Este empenho está liquidado!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
		return liquidado;
	}

	private boolean possuiAnulacao(String[] chave) {
		boolean anulado = Funcao.possuiAnulacaoDespesa(getTransacao(), Integer.parseInt(chave[0]), "EMO");
		if(anulado) {
			JOptionPane.showMessageDialog(this, "Este empenho possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
		return anulado;
	}

	private boolean possuiSubempenho(String[] chave) {
		boolean subempenhado = Funcao.possuiSubempenho(getTransacao(), Integer.parseInt(chave[0]), "EMO");
		if(subempenhado) {
			JOptionPane.showMessageDialog(this, "Este empenho possui sub-empenho(s)!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
		return subempenhado;
	}

	protected boolean remover(String[] chave) {
		// The || short-circuits, so only the first failing check shows its warning and the later
		// queries are skipped; false refuses the removal.
		if(mesEncerrado() || possuiAnulacao(chave) ||
				possuiSubempenho(chave) || possuiLiquidacao(chave)) {
			return false;
		}
		return true;
	}

	protected void aoFechar() {
		// Notifies whoever opened the screen; a null callback is allowed.
		if(callback != null) {
			callback.acao();
		}
	}

}
