/*
 * Lists cheques whose totals match the liquidated amount of their empenhos, lets the user tick
 * them, and turns each ticked entry into a CONTABIL_PAGAMENTO row with its accounting entry and
 * cash update. The constructor builds the grid and opens DlgFiltroCheque, whose callback hands a
 * SQL condition to preencherGrid. preencherGrid fills eddyModel and, in the same order, the key
 * list chaves. registrarSelecao reads the ticked rows' keys from chaves, checks the day's cash,
 * inserts payments, posts them through Contabilizacao, then clears the grid and reopens the
 * filter. variosPorEmpenho switches every query between per-cheque keys (ID_CHEQUE) and
 * cheque-group keys (GRUPO_CHEQUE).
 */
package contabil.cheque;

import componente.Acesso;
import componente.EddyDataSource;
import componente.EddyStatement;
import componente.HotkeyDialog;
import componente.Util;

import comum.Contabilizacao;

import contabil.Global;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DlgRegistrarCheque extends HotkeyDialog {

	/**
	 * Four columns: selection flag, supplier, cheque number and net value; row i of this model
	 * always pairs with chaves.get(i).
	 */
	private EddyTableModel eddyModel;
	private Acesso acesso;
	/**
	 * When true, a key is a GRUPO_CHEQUE whose rows with an empty NUMERO stand for the empenhos to
	 * pay; when false, a key is a single ID_CHEQUE.
	 */
	private boolean variosPorEmpenho;
	/**
	 * Receives the condition built by the filter dialog; preencherGrid appends it after "AND", so
	 * it must be a complete boolean SQL expression.
	 */
	private DlgFiltroCheque.Callback callback;

	public DlgRegistrarCheque(Acesso acesso, boolean variosPorEmpenho) {
		super((Frame) null, true);
		initComponents();
		setLocationRelativeTo(null);
		this.acesso = acesso;
		this.variosPorEmpenho = variosPorEmpenho;
		this.callback = new DlgFiltroCheque.Callback() {
			@Override
			public void acao(String condicaoSql) {
				preencherGrid(condicaoSql);
			}
		};
		// Must run before the filter opens, since the callback writes rows into eddyModel.
		iniciarTabela();
		// Opens the filter at once, so the grid's first contents come from the user's first filter
		// choice.
		btnFiltroActionPerformed(null);
	}

	private void fechar() {
		dispose();
	}

	@Override
	protected void eventoF12() {
		fechar();
	}

	/**
	 * Column 0 is declared VARCHAR but gets the table's Boolean renderer and editor; preencherGrid
	 * stores Boolean true there and registrarSelecao casts the cell back to Boolean.
	 */
	private void iniciarTabela() {
		eddyModel = new EddyTableModel();
		EddyTableModel.Column c = new EddyTableModel.Column();
		c.setColumn("Seleção");
		c.setAlign(SwingConstants.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Fornecedor");
		c.setAlign(SwingConstants.LEFT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Número do cheque");
		c.setAlign(SwingConstants.RIGHT);
		c.setDataType(Types.VARCHAR);
		eddyModel.addColumn(c);
		c = new EddyTableModel.Column();
		c.setColumn("Valor");
		c.setAlign(SwingConstants.RIGHT);
		c.setDataType(Types.NUMERIC);
		eddyModel.addColumn(c);
		tblPrincipal.setModel(eddyModel);
		// One width per column in model order; the array must keep the same length as the column
		// count or the loop below throws ArrayIndexOutOfBoundsException.
		int[] tamanhoColunas = new int[] { 60, 250, 150, 120 };
		for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
			if (i == 0) {
				tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(tblPrincipal.getDefaultRenderer(Boolean.class));
			} else {
				tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
			}
			tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
		}
		tblPrincipal.getColumnModel().getColumn(0).setCellEditor(tblPrincipal.getDefaultEditor(Boolean.class));
	}

	/**
	 * Keys of the grid rows, by row index; cleared together with the rows so the two lists never
	 * drift apart.
	 */
	private List<Integer> chaves = new ArrayList<Integer>();

	/**
	 * Grid values are sums per supplier name, cheque number, ID_CHEQUE and GRUPO_CHEQUE; a cheque
	 * with VALOR 1000 and VL_RETENCAO 150 shows 850. The supplier name is the cheque's own NOME
	 * when present, otherwise the supplier of the empenho.
	 */
	private void preencherGrid(String condicaoSql) {

		// Because ID_CHEQUE is in the grouping, one cheque group can yield several grid rows with
		// the same key; registrarSelecao removes the duplicates.
		String groupby = "\nGROUP BY coalesce(C.NOME, F.NOME), C.NUMERO, C.ID_CHEQUE, C.GRUPO_CHEQUE";

		// Colocar coluna coalesce(C.NOME, F.NOME) como fornecedor.
		String sql = "SELECT coalesce(C.NOME, F.NOME) as NOME, C.NUMERO, SUM(C.VALOR) - SUM(COALESCE(C.VL_RETENCAO, " + "0.00)), "
				+ "C.ID_CHEQUE, C.GRUPO_CHEQUE FROM CONTABIL_CHEQUE C\n";

		// total dos cheques == total das liquidações menos as retenções
		String somenteTotalmentePagos = variosPorEmpenho ?
				("(select sum(C_.VALOR) - SUM(COALESCE(C_.VL_RETENCAO, 0.00)) from CONTABIL_CHEQUE C_"
						+ "\nwhere C_.GRUPO_CHEQUE = C.GRUPO_CHEQUE and C_.NUMERO <> '') " + "= (select sum(L.VALOR) "
						+ "from CONTABIL_LIQUIDACAO L" + "\ninner join CONTABIL_CHEQUE C__ on "
						+ "C__.ID_REGEMPENHO = L.ID_REGEMPENHO" + "\nwhere C__.GRUPO_CHEQUE = C.GRUPO_CHEQUE and "
						+ "C__.NUMERO = '') \n- coalesce((select sum(R.VALOR) from CONTABIL_RETENCAO R" + "\n"
						+ "inner join CONTABIL_CHEQUE C__ on C__.ID_REGEMPENHO = R.ID_REGEMPENHO" + "\nwhere "
						+ "C__.GRUPO_CHEQUE = C.GRUPO_CHEQUE and C__.NUMERO = '' ), 0)")
				:

				// empenhos EME e SEE entram sem a checagem de totais
				("(E.TIPO_DESPESA not in ('EME', 'SEE') and (select sum(C_.VALOR) - SUM(COALESCE(C_.VL_RETENCAO, " + "0.00))"
						+ " from CONTABIL_CHEQUE C_ where C_.ID_REGEMPENHO = C.ID_REGEMPENHO) = (select sum(L.VALOR) "
						+ "from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = C.ID_REGEMPENHO) - coalesce((select sum(R.VALOR) "
						+ "from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = C.ID_REGEMPENHO and "
						+ "(R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)), 0) or E.TIPO_DESPESA in ('EME', 'SEE'))");

		// somenteTotalmentePagos keeps a row only when the sums match. In group mode, the net of
		// the group's numbered cheques must equal the liquidations of the empenhos reached through
		// its unnumbered rows, minus their retentions. Per cheque, the net of all cheques of the
		// empenho must equal its liquidations minus retentions from its latest annulled
		// liquidation onward, or with no liquidation; EME and SEE empenhos skip the check.
		// Example: liquidation 1000, retention 100, cheques net 900 → shown; net 800 → hidden.
		sql +="INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO\n" +
				"INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
				"LEFT JOIN CONTABIL_CONTA CONTA ON C.ID_CONTA = CONTA.ID_CONTA AND CONTA.ID_ORGAO = C.ID_ORGAO\n" +
				"WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND " + somenteTotalmentePagos + " AND " + condicaoSql + groupby;

		// Prints the full query to standard output.
		System.out.println(sql);
		EddyDataSource.Query qry = acesso.newQuery(sql);
		// Both lists are emptied before the loop, so a query returning no rows leaves an empty
		// grid and no keys.
		chaves.clear();
		eddyModel.clearRows();

		while (qry.next()) {
			EddyTableModel.Row r = eddyModel.addRow();
			// Every row starts ticked; the user unticks what should not be registered.
			r.getCell(0).setEditable(true);
			r.setCellData(0, true);
			r.setCellData(1, qry.getString(1));
			r.setCellData(2, qry.getString(2));
			// The numeric column receives the value already formatted by Util.parseSqlToBrFloat.
			r.setCellData(3, Util.parseSqlToBrFloat(qry.getDouble(3)));
			// Column 5 is GRUPO_CHEQUE and column 4 is ID_CHEQUE in the SELECT above, matching the
			// key kind for each mode.
			chaves.add(variosPorEmpenho ? qry.getInt(5) : qry.getInt(4));
		}

		eddyModel.fireTableDataChanged();
	}

	/**
	 * Counts CONTABIL_CAIXA rows for the exercise, organ and date. With none, it offers to open a
	 * cash book; on "Sim" (option 0) it calls Global.cadastrarCaixa and checks again recursively,
	 * so the prompt repeats while no row exists. "Não" returns false.
	 */
	private boolean isCaixaAberto(String data) {

		String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = " + Global.exercicio +
				" AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND DATA = " + Util.parseSqlDate(data, Global.gAcesso.getSgbd());

		EddyDataSource.Query qry = acesso.newQuery(sql);
		// COUNT(*) always yields exactly one row, so next() positions on it without a check.
		qry.next();
		int qtde = qry.getInt(1);
		if (qtde == 0) {
			String[] opcoes = { "Sim", "Não" };
			if (JOptionPane.showOptionDialog(this, "Data referente a um caixa não existente. Deseja abrir um novo caixa?",
					"Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
				Global.cadastrarCaixa(acesso, data);
				return isCaixaAberto(data);
			}
			return false;
		}
		return true;
	}

	/**
	 * A key that appears on several ticked rows is processed once. Each query row becomes one
	 * payment. A declined cash book or a failed INSERT returns at once, skipping the remaining
	 * rows and keys, the grid reset and the success message.
	 */
	private void registrarSelecao() throws SQLException {

		// Controla para que o usuário só digite o documento uma vez,
		// caso haja mais de 1 cheque na seleção
		boolean entra = true;
		// Text typed once in DlgDocumentoLote; it replaces every later number list longer than 100
		// characters in the same run.
		String documentoLote = null;

		// A HashSet drops repeated keys, so the order in which keys are processed is not the grid
		// order.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < eddyModel.getRowCount(); i++) {
			// The cast relies on preencherGrid having stored a Boolean in column 0, later toggled
			// only by the Boolean editor.
			if ((Boolean) eddyModel.getCellAt(i, 0).getData()) {
				ids.add(chaves.get(i));
			}
		}

		for (int id : ids) {

			// Per cheque, VALOR is the summed value of the cheque id and RETENCAO counts
			// retentions from the empenho's latest annulled liquidation onward. In group mode, the
			// unnumbered rows of the group give one row per empenho, with VALOR taken as all
			// liquidations of that empenho. The resource comes from the expense ficha's
			// ID_APLICACAO, else from the extra ficha's ID_RECURSO.
			String sql = !variosPorEmpenho ?
					("SELECT C.ID_REGEMPENHO, C.DATA, C.ID_CONTA, \n"
							+ "sum(C.VALOR) as VALOR, \n"
							+ "(select \n"
							+ "coalesce(sum(R.VALOR), 0) \n"
							+ "from CONTABIL_RETENCAO R \n"
							+ "where R.ID_REGEMPENHO = C.ID_REGEMPENHO \n"
							+ "and (R.ID_LIQUIDACAO >= coalesce(\n(select max(LL.ID_LIQUIDACAO) \n"
							+ "from CONTABIL_LIQUIDACAO LL \n"
							+ "where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and LL.ANULACAO = 'S'), \n"
							+ "R.ID_LIQUIDACAO)" + " \nor R.ID_LIQUIDACAO is null) \n)as RETENCAO, \n"
							+ "coalesce(FH.ID_APLICACAO, FE.ID_RECURSO) as ID_RECURSO, \n"
							+ "E.TIPO_DESPESA, \nE.ID_FICHA, \nE.ID_EXTRA, E.ID_EMPENHO, F.NOME, C.ID_RECURSO AS RECURSO_CHEQUE \n"
							+ "FROM CONTABIL_CHEQUE C\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO\n"
							+ "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = "
							+ "E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
							+ "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.ID_ORGAO = "
							+ "E.ID_ORGAO and FE.ID_EXTRA = E.ID_EXTRA and FE.TIPO_FICHA = E.TIPO_FICHA\n"
							+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
							+ "WHERE C.ID_CHEQUE = " + id
							+ "\nGROUP BY C.ID_REGEMPENHO, C.DATA, C.ID_CONTA, coalesce(FH.ID_APLICACAO, FE.ID_RECURSO), "
							+ "E.TIPO_DESPESA, E.ID_FICHA, E.ID_EXTRA, E.ID_EMPENHO, F.NOME, C.ID_RECURSO")
					:
					("SELECT C.ID_REGEMPENHO, C.DATA, C.ID_CONTA, \n"
							+ "\t(select coalesce(sum(L.VALOR), 0) \n"
							+ "\tfrom CONTABIL_LIQUIDACAO L \n"
							+ "\twhere L.ID_REGEMPENHO = C.ID_REGEMPENHO ) as VALOR, \n"
							+ "                           \n"
							+ "\t(select coalesce(sum(R.VALOR), 0) \n"
							+ "\t\tfrom CONTABIL_RETENCAO R \n"
							+ "\t\twhere R.ID_REGEMPENHO = C.ID_REGEMPENHO and (R.ID_LIQUIDACAO >= "
							+ "coalesce((select max(LL.ID_LIQUIDACAO) from \n"
							+ "                            CONTABIL_LIQUIDACAO LL "
							+ "where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and \n                            "
							+ "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null))\n"
							+ "\t as RETENCAO, \n"
							+ "\t\t\t\t\t\t\t\n"
							+ "\tcoalesce(FH.ID_APLICACAO, FE.ID_RECURSO) as ID_RECURSO,\n\tE.TIPO_DESPESA, \n    E.ID_FICHA, "
							+ "E.ID_EXTRA, E.ID_EMPENHO, F.NOME, C.ID_RECURSO AS RECURSO_CHEQUE \n"
							+ "FROM CONTABIL_CHEQUE C\n"
							+ "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO\n"
							+ "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = "
							+ "E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
							+ "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.ID_ORGAO = "
							+ "E.ID_ORGAO and FE.ID_EXTRA = E.ID_EXTRA \n\tand FE.TIPO_FICHA = E.TIPO_FICHA\n"
							+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
							+ "WHERE C.GRUPO_CHEQUE = " + id
							+ "  and C.NUMERO = ''\n"
							+ "GROUP BY C.ID_REGEMPENHO, C.DATA, C.ID_CONTA, coalesce(FH.ID_APLICACAO, FE.ID_RECURSO), "
							+ "E.TIPO_DESPESA, E.ID_FICHA, E.ID_EXTRA, E.ID_EMPENHO, F.NOME, C.ID_RECURSO");

			EddyDataSource.Query qry = acesso.newQuery(sql, false);

			while (qry.next()) {

				// The Brazilian-format date feeds the cash check and the accounting entry; the
				// SQL-format date for the INSERT is built separately below.
				String dataBr = Util.parseSqlToBrDate(qry.getObject("DATA"));
				// Declining to open the cash book stops the whole registration here, leaving the
				// grid as it was.
				if (!isCaixaAberto(dataBr)) {
					return;
				}

				// The document is the list of cheque numbers already assigned: every numbered
				// cheque of the group in group mode, otherwise every numbered cheque of the same
				// empenho.
				sql = "select NUMERO from CONTABIL_CHEQUE where "
						+ (variosPorEmpenho ? "GRUPO_CHEQUE = " + id : "ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO"))
						+ " and NUMERO <> ''";

				Vector<Object[]> v = acesso.getVector(sql);
				StringBuilder sb = new StringBuilder();
				for (Object[] o : v) {
					sb.append(Util.extrairStr(o[0])).append(", ");
				}
				// Removes the trailing separator: "101, 102, " becomes "101, 102". An empty result
				// gives an empty document.
				if (sb.length() > 0) {
					sb.delete(sb.length() - 2, sb.length());
				}
				// A list over 100 characters asks for the document only on the first occurrence;
				// later long lists reuse documentoLote without asking again.
				if (sb.length() > 100) {
					if (entra) {
						// tratar valor do documento
						DlgDocumentoLote dlg = new DlgDocumentoLote(this, sb.toString());
						dlg.setModal(true);
						dlg.setVisible(true);
						documentoLote = dlg.getDocumento();
						entra = false;
					}
					sb = new StringBuilder(documentoLote);
				}

				int id_regempenho = qry.getInt("ID_REGEMPENHO");
				String data = Util.parseSqlDate(qry.getObject("DATA"), Global.gAcesso.getSgbd());

				int id_conta = qry.getInt("ID_CONTA");

				String documento = sb.toString();
				String historico = "PAGTO EMP." + qry.getString("ID_EMPENHO") + " " + qry.getString("NOME");
				double valor = qry.getDouble("VALOR");
				double vl_retencao = qry.getDouble("RETENCAO");
				// Net paid amount, e.g. 1000 - 150 = 850; both gross and net go into the payment
				// and the entry.
				double vl_liquido = valor - vl_retencao;
				int competencia = Global.Competencia.getValue();
				// Outside SQL Server the id comes from the GEN_PAGAMENTO generator before the
				// INSERT and is written into ID_PAGTO; on SQL Server the column is left out and
				// the id is read after the INSERT.
				int id_pagto = 0;
				if (!acesso.getSgbd().equals("sqlserver")) {
					id_pagto = Acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
				}

				// se o recurso do cheque começa com 9, o recurso do pagamento
				// também passa a começar com 9
				String id_recurso_ch = qry.getString("RECURSO_CHEQUE");
				String id_recurso = qry.getString("ID_RECURSO");

				// Only the first character is copied: cheque resource "9…" and payment resource
				// "01000" give "91000".
				if (id_recurso_ch.substring(0, 1).equals("9")) {
					id_recurso = "9" + id_recurso.substring(1);
				}

				// id_recurso is placed into the INSERT as returned by this call, without the
				// quotarStr used for documento and historico.
				id_recurso_ch = Util.parseSqlStr(id_recurso_ch);
				id_recurso = Util.parseSqlStr(id_recurso);

				// Builds the payment as not annulled ('N'), tagged with the current competence,
				// the exercise and the organ; every value is concatenated straight into the SQL
				// text.
				sql = "INSERT INTO CONTABIL_PAGAMENTO (" + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_PAGTO, ")
						+ "ANULACAO, ID_REGEMPENHO, DATA, " + "ID_CONTA, DOCUMENTO, COMP_CADASTRO, ID_EXERCICIO, ID_ORGAO, HISTORICO, VALOR, "
						+ "VL_LIQUIDO, VL_RETENCAO, ID_RECURSO) VALUES (" + (acesso.getSgbd().equals("sqlserver") ? "" : id_pagto + ", ")
						+ "'N', " + id_regempenho + ", " + data + ", " + id_conta + ", " + Util.quotarStr(documento) + ", "
						+ competencia + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", " + Util.quotarStr(historico)
						+ ", " + valor + ", " + vl_liquido + ", " + vl_retencao + ", " + id_recurso + ")";

				System.out.println(sql);

				// On failure, the database's last message is shown and registration stops before
				// accounting, so no entry exists for the rejected payment.
				if (!acesso.executarSQL(sql)) {
					Util.erro("Falha ao gerar pagamento.", acesso.getUltimaMensagem());
					return;
				}

				// On SQL Server, the new id is taken as the highest ID_PAGTO for this exercise and
				// organ; the statement is closed in finally even if reading fails.
				if (acesso.getSgbd().equals("sqlserver")) {
					EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
					ResultSet rs = stm.executeQuery("select max(ID_PAGTO) from CONTABIL_PAGAMENTO where "
							+ " ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
					try {
						rs.next();
						id_pagto = rs.getInt(1);
					} finally {
						rs.getStatement().close();
					}
				}

				String tipo_ = qry.getString("TIPO_DESPESA");
				String tipo;
				int id_ficha;
				int id_regplano;

				// EME and SEE empenhos are posted as event PGE, using the extra ficha and its
				// plan; every other type is PGO, using the expense ficha and the plan derived from
				// the empenho's subelement.
				if (tipo_.equals("EME") || tipo_.equals("SEE")) {
					tipo = "PGE";
					id_ficha = qry.getInt("ID_EXTRA");
					id_regplano = getId_regplanoextra(id_ficha);
				} else {
					tipo = "PGO";
					id_ficha = qry.getInt("ID_FICHA");
					id_regplano = getId_regplano(id_regempenho);
				}

				// escritura o pagamento e atualiza o caixa do dia
				try {
					// The entry reuses the payment's id as id_lancto, its value, document and
					// history, and the plan found above; a failure here or in the cash update is
					// reported, but the payment stays and the loop goes on.
					Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
					lancto.data = dataBr;
					lancto.id_exercicio = Global.exercicio;
					lancto.id_ficha = id_ficha;
					lancto.id_lancto = id_pagto;
					lancto.id_orgao = Global.Orgao.id;
					lancto.tipo_evento = tipo;
					lancto.evento = tipo;
					lancto.valor = valor;
					lancto.documento = documento;
					lancto.historico = historico;
					lancto.historico_banco = historico;
					lancto.id_conta = id_conta;
					lancto.vl_retencao = vl_retencao;
					lancto.id_regplano = id_regplano;
					Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());

					// Recomputes the day's cash for this event type after every payment, not once
					// at the end.
					Contabilizacao.atualizarCaixa(acesso, dataBr, tipo, Global.Orgao.id, Global.exercicio);
				} catch (Exception e) {
					e.printStackTrace();
					Util.erro("Falha ao gerar movimento bancário automático!", e.getMessage());
				}

			}

		}

		// Reached only when every key finished without an early return; the grid and keys are
		// cleared before the filter reopens to load fresh data.
		eddyModel.clearRows(true);
		chaves.clear();
		Util.mensagemAlerta("Cheques registrados!");
		btnFiltroActionPerformed(null);

	}

	/**
	 * Builds the plan code as '3' followed by the first 8 characters of the subelement's
	 * ID_DESPESA, at level 6 in this exercise; e.g. "339030010000" gives "333903001". It returns
	 * -1 when nothing matches.
	 */
	private int getId_regplano(int id_regempenho) {
		// Buscar id_plano no CONTABIL_PLANO_CONTA pegando id_subelemento de
		// CONTABIL_EMPENHO atraves de id_regempenho

		String id_subelemento = getSubelemento(id_regempenho);
		String sql = "select P.ID_REGPLANO \nfrom CONTABIL_DESPESA d\n\n" + "inner join CONTABIL_PLANO_CONTA P "
				+ "ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n\n" + "where d.ID_EXERCICIO = " + Global.exercicio
				+ " and p.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);

		// Any failure is rethrown as RuntimeException, which btnImprimirActionPerformed does not
		// catch, since it catches only SQLException.
		try {
			EddyDataSource.Query qry = acesso.newQuery(sql);
			int id_regplano;
			if (qry.next()) {
				id_regplano = qry.getInt(1);
			} else {
				id_regplano = -1;
			}
			return id_regplano;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks up the plan of the extra ficha of type 'E' for the current organ and exercise; -1 when
	 * none exists.
	 */
	private int getId_regplanoextra(int id_ficha) {
		// busca o plano da ficha extra
		String sql = "SELECT FR.ID_REGPLANO FROM CONTABIL_FICHA_EXTRA FR\n" + "WHERE FR.TIPO_FICHA = 'E' AND FR.ID_EXTRA = " + id_ficha
				+ " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio;
		try {
			EddyDataSource.Query qry = acesso.newQuery(sql);
			int id_regplano;
			if (qry.next()) {
				id_regplano = qry.getInt(1);
			} else {
				id_regplano = -1;
			}
			return id_regplano;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * procura um subelemento a partir do id_regempenho específico
	 * 
	 * @param id_regempenho
	 * @return id_subelemento
	 */
	private String getSubelemento(int id_regempenho) {

		// Links the empenho's ID_SUBELEMENTO to the expense's ID_REGDESPESA; when there is no
		// match it returns "0", so getId_regplano then searches for ID_DESPESA '0' and ends with
		// -1.
		String sql = "SELECT D.ID_DESPESA FROM CONTABIL_DESPESA D\n"
				+ "INNER JOIN CONTABIL_EMPENHO E ON E.ID_SUBELEMENTO = D.ID_REGDESPESA\n"
				+ "WHERE E.ID_REGEMPENHO = " + id_regempenho;
		try {
			EddyDataSource.Query qry = acesso.newQuery(sql);
			String out;
			if (qry.next()) {
				out = qry.getString(1);
			} else {
				out = "0";
			}

			return out;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// Builds a white header with title and icon, a bottom bar with the Filtro, Registrar
		// seleção and Fechar buttons, and a scrolled table in the centre.
		buttonGroup = new javax.swing.ButtonGroup();
		GroupRpt = new javax.swing.ButtonGroup();
		GroupOpt = new javax.swing.ButtonGroup();
		jPanel1 = new javax.swing.JPanel();
		labTitulo = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jLabel6 = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		btnCancelar = new javax.swing.JButton();
		jSeparator3 = new javax.swing.JSeparator();
		btnImprimir = new javax.swing.JButton();
		btnFiltro = new javax.swing.JButton();
		pnlCorpo = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		tblPrincipal = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Cheques");

		jPanel1.setBackground(new java.awt.Color(255, 255, 255));
		jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

		labTitulo.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
		labTitulo.setText("REGISTRO DE CHEQUES");

		jLabel2.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		jLabel2.setText("Selecione os cheques a serem registrados");

		jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cifrao_48.png"))); // NOI18N

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(labTitulo).add(jLabel2)).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED, 177, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
								jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED).add(jLabel2)).add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap()));

		getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

		jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
		jPanel2.setLayout(new java.awt.BorderLayout());

		jPanel4.setBackground(new java.awt.Color(237, 237, 237));
		jPanel4.setOpaque(false);

		btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		btnCancelar.setMnemonic('C');
		btnCancelar.setText("F12 - Fechar");
		btnCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelarActionPerformed(evt);
			}
		});

		jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
		jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

		btnImprimir.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		btnImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cifrao_16.png"))); // NOI18N
		btnImprimir.setMnemonic('m');
		btnImprimir.setText("Registrar seleção");
		btnImprimir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnImprimirActionPerformed(evt);
			}
		});

		btnFiltro.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		btnFiltro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/filtro_16.png"))); // NOI18N
		btnFiltro.setMnemonic('F');
		btnFiltro.setText("Filtro");
		btnFiltro.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnFiltroActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				jPanel4Layout.createSequentialGroup().addContainerGap().add(btnFiltro).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED, 121, Short.MAX_VALUE).add(btnImprimir).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(btnCancelar).addContainerGap()).add(jSeparator3,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				jPanel4Layout.createSequentialGroup().add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(btnCancelar,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
								btnImprimir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(btnFiltro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

		getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

		pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

		jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
		jScrollPane1.setBorder(null);
		jScrollPane1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N

		tblPrincipal.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		// Placeholder model with four empty rows and no columns; iniciarTabela replaces it with
		// eddyModel right after this method returns.
		tblPrincipal.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { null, null, null, null }, { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null } }, new String[] {

		}));
		jScrollPane1.setViewportView(tblPrincipal);

		org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
		pnlCorpo.setLayout(pnlCorpoLayout);
		pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				pnlCorpoLayout.createSequentialGroup().addContainerGap().add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 463,
						Short.MAX_VALUE).addContainerGap()));
		pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				pnlCorpoLayout.createSequentialGroup().add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
						.addContainerGap()));

		getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

		pack();
	}

	// </editor-fold> //GEN-END:initComponents

	private void btnFiltroActionPerformed(java.awt.event.ActionEvent evt) {
		// Hides the registered-status checkbox and the bank fields and passes the current mode;
		// the chosen condition reaches preencherGrid through callback.
		DlgFiltroCheque dlg = new DlgFiltroCheque(acesso, callback);
		dlg.chkRegistrado.setVisible(false);
		dlg.txtBanco.setVisible(false);
		dlg.labBanco.setVisible(false);
		dlg.variosPorEmpenho = variosPorEmpenho;
		dlg.setVisible(true);
	}

	/**
	 * Runs the registration for the ticked rows; on SQLException it reports the message and
	 * reopens the filter dialog.
	 */
	private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			registrarSelecao();
		} catch (SQLException e) {
			e.printStackTrace();
			Util.erro("Falha ao registrar cheques.", e.getMessage());
			btnFiltroActionPerformed(null);
		}
	}

	/**
	 * Same exit as the F12 hotkey.
	 */
	private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
		fechar();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton btnCancelar;
	private javax.swing.JButton btnFiltro;
	private javax.swing.JButton btnImprimir;
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.ButtonGroup GroupOpt;
	private javax.swing.ButtonGroup GroupRpt;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JLabel labTitulo;
	private javax.swing.JPanel pnlCorpo;
	/**
	 * Shows eddyModel once iniciarTabela has run.
	 */
	private javax.swing.JTable tblPrincipal;
	// End of variables declaration//GEN-END:variables

}
