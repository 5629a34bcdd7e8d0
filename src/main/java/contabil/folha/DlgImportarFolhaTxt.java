/*
 * Loads a payroll text file, shows its converted expense rows, and writes them to the accounting
 * tables in one transaction. On the "Navegar" button, a background thread reads the file's lines
 * and turns them into Despesa objects with ConverterTxt. exibirDespesas then fills the table and
 * keeps the list in the despesas field only if no row has a problem. On "Importar", importar asks
 * for a date, checks it, and walks the list in file order. Each empenho row inserts a purchase,
 * its item, a budget empenho and a liquidation. Each other row is a retention, which
 * inserirRetencoes attaches to earlier eligible empenhos of the same group. The despesas field,
 * DataInformada and the shared progress dialog link these steps.
 */
package contabil.folha;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyListModel;
import componente.Util;

import comum.DlgData;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.janela.DlgLista;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Column;
import eddydata.modelo.tabela.EddyTableModel.Row;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class DlgImportarFolhaTxt extends JDialog {
	/**
	 * Taken from tblPrincipal in the constructor. It only works because initComponents installs an
	 * EddyTableModel there.
	 */
	private EddyTableModel mdlPrincipal;
	private Acesso acesso;
	/**
	 * Holds the converted rows only when none of them has a problem, and is null otherwise.
	 * importar and consultarFichasDespesa read it, and the buttons that call them are enabled only
	 * when it is set.
	 */
	private List<Despesa> despesas;
	/**
	 * A single progress dialog shared by file loading and by importing. Its closing event is also
	 * how a running load gets cancelled.
	 */
	private DlgProgresso progresso = new DlgProgresso(this, 0, 0);
	/**
	 * The loader thread of the current file read. It is cleared when its run ends or when the
	 * progress window is closed, so a null value means there is nothing to cancel.
	 */
	private Thread thread;
	/**
	 * Set by importar to the chosen date and read by inserirRetencoes to date the extra empenhos,
	 * so importar must set it before any retention is inserted. It is reset to null when the year,
	 * month or closed-month checks fail.
	 */
	private Date DataInformada;
	private JButton btnConsultarFichasDespesa;
	private JButton btnImportar;
	private JButton btnNavegar;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JLabel lblInconsistencia;
	private JTable tblPrincipal;
	private JTextField txtCaminho;

	/**
	 * initComponents has to run before the model cast and inicializarTabela, because both need
	 * tblPrincipal to exist. The inconsistency label starts hidden until a loaded file turns out
	 * to have problems.
	 */
	public DlgImportarFolhaTxt(Acesso acesso) {
		super(Global.principal, true);
		this.acesso = acesso;
		initComponents();
		lblInconsistencia.setVisible(false);
		mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
		inicializarTabela();
		// Closing the progress window during a load calls the loader's overridden interrupt, which
		// stops the thread and closes its connection. The field is read inside interrupt before
		// this listener sets it to null.
		progresso.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (thread != null) {
					thread.interrupt();
					thread = null;
					Util.mensagemInformacao("Leitura cancelada!");
				}
			}
		});
	}

	/**
	 * Lets the user pick a file and writes its absolute path to txtCaminho. Cancelling the chooser
	 * empties the field, and btnNavegarActionPerformed then returns without loading anything.
	 */
	private void selecionarDiretorio() {
		JFileChooser arquivo = new JFileChooser();
		if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
			String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
			txtCaminho.setText(cam);
		} else {
			txtCaminho.setText("");
		}
	}

	/**
	 * Builds seven columns in the order exibirDespesas fills them. The width array t needs one
	 * entry per column, because the loop indexes it by column number. A column added without a
	 * width throws an index error here.
	 */
	private void inicializarTabela() {
		Column c = new Column();
		c.setColumn("Linha");
		c.setAlign(SwingConstants.RIGHT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Cód. Ficha");
		c.setAlign(SwingConstants.RIGHT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Ficha");
		c.setAlign(SwingConstants.LEFT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Ficha-extra/Sub-elemento");
		c.setAlign(SwingConstants.LEFT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Fornecedor");
		c.setAlign(SwingConstants.LEFT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Contrato");
		c.setAlign(SwingConstants.LEFT);
		mdlPrincipal.addColumn(c);

		c = new Column();
		c.setColumn("Valor");
		c.setAlign(SwingConstants.RIGHT);
		mdlPrincipal.addColumn(c);

		EddyTableCellRenderer cr = new EddyTableCellRenderer();
		// Preferred widths in column order, so the 7th value, 50, belongs to "Valor".
		int t[] = {25, 30, 200, 200, 200, 70, 50};

		for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
			tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
			tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
		}
	}

	/**
	 * Runs on the loader thread after conversion. It rebuilds every row, paints rows with problems
	 * red, and decides from those rows whether import is allowed. It also disposes the progress
	 * dialog that btnNavegarActionPerformed opened.
	 */
	private void exibirDespesas(List<Despesa> despesas) {
		mdlPrincipal.clearRows(false);
		boolean possuiInconsistencias = false;

		progresso.getLabel().setText("Processando informações...");
		progresso.setMaxProgress(despesas.size());
		int p = 1;
		for (Despesa d : despesas) {
			progresso.setProgress(p++);
			Row r = mdlPrincipal.addRow();
			int i = 0;
			r.setCellData(i++, d.getLinha());
			// The "Cód. Ficha" cell holds the Despesa object itself rather than a field of it.
			r.setCellData(i++, d);
			r.setCellData(i++, d.getFicha());
			r.setCellData(i++, d.getSubelemento());
			r.setCellData(i++, d.getFornecedor());
			// A null contract stays empty. A numeric contract is shown through the
			// "####/####-########" mask, and any other text is shown unchanged.
			r.setCellData(i++, d.getContrato() != null ? Util.isNumeric(d.getContrato()) ? Util.mascarar("####/####-########", d.getContrato()) : d.getContrato() : null);
			r.setCellData(i++, Util.parseSqlToBrFloat(d.getVl()));

			if (d.isProblema()) {
				r.setRowForeground(Color.RED);
			}

			// Any single row with a problem is enough to block the import and the fichas
			// consultation.
			possuiInconsistencias |= d.isProblema();
		}

		// The table is refreshed once, after all rows have been added.
		mdlPrincipal.fireTableDataChanged();
		progresso.dispose();
		if (possuiInconsistencias) {
			Util.mensagemAlerta("Existe inconsistência(s) no arquivo! A opção de importar não será habilitada enquanto todas elas não forem resolvidas.");
			btnImportar.setEnabled(false);
			btnConsultarFichasDespesa.setEnabled(false);
			// The list is dropped so that nothing downstream ever works on rows that have
			// problems.
			this.despesas = null;
			lblInconsistencia.setVisible(true);
		} else {
			btnImportar.setEnabled(true);
			btnConsultarFichasDespesa.setEnabled(true);
			this.despesas = despesas;
			lblInconsistencia.setVisible(false);
		}
	}

	/**
	 * Returns the highest ID_COMPRA for the current organ and exercise plus one, or 1 when there
	 * are none, so a maximum of 41 gives 42. It reads inside the caller's transaction, so each
	 * COMPRA inserted earlier in the same import is counted. The statement is closed in finally
	 * through the result set.
	 */
	private int gerarIdCompra(EddyConnection c) throws SQLException {
		String sql
				= "select coalesce(max(ID_COMPRA), 0) + 1 from COMPRA\n"
				+ "where ID_ORGAO = ? and ID_EXERCICIO = ?";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, Global.Orgao.id);
		ps.setInt(2, Global.exercicio);
		ResultSet rs = ps.executeQuery();
		rs.next();
		try {
			return rs.getInt(1);
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Works like gerarIdCompra, but the numbering is kept separate for each TIPO_DESPESA inside
	 * the organ and exercise.
	 */
	private int gerarIdEmpenho(EddyConnection c, String tipoDespesa) throws SQLException {
		String sql
				= "select coalesce(max(ID_EMPENHO), 0) + 1 from CONTABIL_EMPENHO\n"
				+ "where TIPO_DESPESA = ? and ID_ORGAO = ? and ID_EXERCICIO = ?";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, tipoDespesa);
		ps.setString(2, Global.Orgao.id);
		ps.setInt(3, Global.exercicio);
		ResultSet rs = ps.executeQuery();
		rs.next();
		try {
			return rs.getInt(1);
		} finally {
			rs.getStatement().close();
		}
	}

	private int gerarIdRegempenho(EddyConnection c) throws SQLException {
		return Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
	}

	private int gerarIdItemcompra(EddyConnection c) throws SQLException {
		return Acesso.generatorFirebird(c, "GEN_ID_ITEMCOMPRA");
	}

	/**
	 * Treats -1 as "no sub-element" and turns it into null, which setObject then writes as SQL
	 * NULL. For example, -1 gives null and 7 gives 7.
	 */
	private Object getIdSubelemento(int id_subelemento) {
		return id_subelemento == -1 ? null : id_subelemento;
	}

	private int gerarIdLiquidacao(EddyConnection c) throws SQLException {
		return Acesso.generator(c, "GEN_LIQUIDACAO");
	}

	/**
	 * Decides whether an empenho with this sub-element code can receive retentions. The code is
	 * eligible when its 5th and 6th characters are "11" or when it starts with one of the listed
	 * prefixes. So "31901101" passes through the "11" check, while "33903900" fails every test.
	 * Codes shorter than six characters throw.
	 */
	static boolean podeReceberSubelemento(String subelemento) {
		return subelemento.substring(4, 6).equals("11")
				|| (subelemento.startsWith("319001")
				|| subelemento.startsWith("319003")
				|| subelemento.startsWith("319004"))
				|| (subelemento.startsWith("319008")
				|| subelemento.startsWith("319009")
				|| subelemento.startsWith("319016")
				|| subelemento.startsWith("319011")
				|| subelemento.startsWith("339034"));
	}

	/**
	 * Records a ficha whose budget check came out negative, together with that negative
	 * difference. importar flips the sign when it reports the amount.
	 */
	private class FichaSemSaldo {
		int ficha;
		double saldoNecessario;

		public FichaSemSaldo(int ficha, double saldoNecessario) {
			this.ficha = ficha;
			this.saldoNecessario = saldoNecessario;
		}
	}

	/**
	 * Keeps asking for as long as the supplier stays unauthorized, and re-checks after each change
	 * made through alterarCadastroFornecedor. It returns false only when the user declines to
	 * authorize.
	 */
	private boolean isFornecedorAutorizado(int id_fornecedor) {
		while (!Funcao.isFornecedorAutorizado(acesso, id_fornecedor, Global.Orgao.id)) {
			if (!Util.confirmado("O fornecedor  não foi autorizado! Deseja autorizá-lo agora?")) {
				Util.mensagemAlerta("O fornecedor deve estar autorizado antes de importar a folha!");
				return false;
			} else {
				Funcao.alterarCadastroFornecedor(acesso, id_fornecedor, Global.Orgao.id, Global.Competencia.getValue(), Global.Usuario.login);
			}
		}

		return true;
	}

	/**
	 * Runs the whole import on the caller's transaction and returns false after showing a message.
	 * The caller then rolls back, and some paths have already rolled back themselves. It needs the
	 * despesas list to be set and does every database step in file order.
	 */
	boolean importar(EddyConnection c) throws SQLException {
		String dt_str = DlgData.lerData(this, "Digite uma data para os empenhos", Global.exercicio, Global.gAcesso.getSgbd());
		// A null date means the input dialog was dismissed.
		if (dt_str == null) {
			Util.mensagemAlerta("É necessário digitar uma data!");
			return false;
		}

		Date dt = Util.parseBrStrToDate(dt_str);
        DataInformada = dt;
		if (Util.getAno(dt) != Global.exercicio) {
			Util.mensagemAlerta("Ano digitado diferente do exercício digitado!");
            DataInformada = null;
			return false;
		}

		if (Util.getMes(dt) != Global.Competencia.mes) {
			Util.mensagemAlerta("Mês digitado diferente do mês de trabalho!");
            DataInformada = null;
			return false;
		}

		if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Util.getMes(dt))) {
			Util.mensagemAlerta("Mês encerrado!");
            DataInformada = null;
			return false;
		}

		// An import dated before the newest existing EMO empenho of this exercise and organ is
		// refused. A date equal to it is accepted.
		String sql = "select max(DATA) from CONTABIL_EMPENHO where TIPO_DESPESA = 'EMO' and ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		ResultSet rs = c.createEddyStatement().executeQuery(sql);
		rs.next();
		java.sql.Date dtMaxima = rs.getDate(1);
		rs.getStatement().close();
		if (dtMaxima != null && dtMaxima.getTime() > dt.getTime()) {
			Util.mensagemAlerta("Há empenho com data superior à data digitada!");
			return false;
		}

		progresso.setVisible(true);
		progresso.getLabel().setText("Importando despesas...");

		String sql_compra = "insert into COMPRA (ID_EXERCICIO, ID_ORGAO, ID_COMPRA, DATA, VENCIMENTO, TIPO_COMPRA, ID_FICHA, ID_SUBELEMENTO, ID_MODALIDADE, ID_FORNECEDOR, DOCUMENTO, EXCLUIDA, ID_LICITACAO, ID_PROCESSO, ID_CONTRATO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// On SQL Server the id column and its placeholder are left out and the database fills the
		// id. Elsewhere the generated id is bound to the last parameter: 9 here, 25 for the
		// empenho and 10 for the liquidation.
		String sql_compra_item = "insert into COMPRA_ITEM ( QUANTIDADE, UNIDADE, DESCRICAO, VL_UNITARIO, VALOR, ID_COMPRA, ID_EXERCICIO, ID_ORGAO" + (acesso.isSqlServer() ? "" : ", ID_ITEMCOMPRA") + ")"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?" + (acesso.isSqlServer() ? "" : ", ?") + ")";

		String sql_empenho = "insert into CONTABIL_EMPENHO ( ID_EMPENHO, TIPO_DESPESA, NUMERO, ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_FORNECEDOR, HISTORICO, VALOR, ORIGEM, VENCIMENTO, DATA, VL_ORIGINAL, COMP_CADASTRO, ID_APLICACAO, ID_ORIGEM, TIPO_EMPENHO, ID_COMPRA,DOCUMENTO, ID_LICITACAO, ID_PROCESSO, ID_CONTRATO" + (acesso.isSqlServer() ? "" : ", ID_REGEMPENHO") + ")"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.isSqlServer() ? "" : ", ?") + ")";

		String sql_liquidacao = "insert into CONTABIL_LIQUIDACAO ( ID_REGEMPENHO, ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, IMPRESSO, ID_APLICACAO13" + (acesso.isSqlServer() ? "" : ", ID_LIQUIDACAO") + ") values ("
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.isSqlServer() ? "" : ", ?") + ")";

		// The month is not zero-padded, so the third month gives "3/" followed by the year.
		String competencia = Util.getMes(dt) + "/" + Util.getAno(dt);
		// A single origin id is shared by every empenho and extra empenho created in this import.
		int idOrigem = DlgImportarFolhaXml.gerarIdOrigem(c, "FOLHATXT");

		int p = 1;
		progresso.setMaxProgress(despesas.size());
		String historico = "FOLHA DE PAGAMENTO\nMÊS " + competencia;
		// Grouping state for the loop below. empenhos holds the ids of this group's empenhos that
		// can receive retentions. retencoes collects the group's retention rows. novoGrupo turns
		// true at the group's first retention. id_regempenho is only ever null here, so
		// inserirRetencoes always starts by popping from the stack.
		Stack<Integer> empenhos = new Stack<Integer>();
		ArrayList<Despesa> retencoes = new ArrayList<Despesa>();
		Integer id_regempenho = null;
		String historico_empenho = null;
		Map<Integer, FichaSemSaldo> fichasSemSaldo = new TreeMap<Integer, DlgImportarFolhaTxt.FichaSemSaldo>();
		boolean novoGrupo = false;

		for (Despesa d : despesas) {
			progresso.setProgress(p++);

			// Rows with problems are skipped, although import is only enabled when there are none.
			if (d.isProblema()) {
				continue;
			}

			// Verificar se a despesa é um empenho novo ou uma retenção
			if (d.isEmpenho()) {
				// An empenho that follows retentions closes the previous group. That group's
				// retentions go to that group's empenhos before the stack is cleared, so
				// retentions never reach empenhos that come after them in the file.
				if (novoGrupo) {
					// A history that starts with "GEP", in any case, makes the group's extra
					// empenhos use "GEP" as ORIGEM. The history checked is that of the last
					// empenho read before the group's retentions.
					boolean isGep = historico_empenho != null && historico_empenho.length() >= 3 && historico_empenho.toUpperCase().substring(0, 3).equals("GEP");
					if (!inserirRetencoes(c, id_regempenho, retencoes, empenhos, idOrigem, isGep)) {
						System.out.println(id_regempenho + "--" + retencoes + "---" + empenhos);
						return false;
					}

					novoGrupo = false;
					empenhos.clear();
					retencoes.clear();
					id_regempenho = null;
				}

				if (!isFornecedorAutorizado(d.getId_fornecedor())) {
					c.rollback();
					return false;
				}

				// Tratamento de dados
				java.sql.Date data = new java.sql.Date(dt.getTime());
				java.sql.Date vencimento = d.getVencimento() == null ? null : new java.sql.Date(d.getVencimento().getTime());
				Object id_subelemento = getIdSubelemento(d.getId_subelemento());
				String documento = d.getDespesa_documento();

				// Inserir em COMPRA
				int idCompra = gerarIdCompra(c);
				PreparedStatement ps = c.prepareStatement(sql_compra);

				ps.setInt(1, Global.exercicio);
				ps.setString(2, Global.Orgao.id);
				ps.setInt(3, idCompra);
				ps.setDate(4, data);
				ps.setDate(5, vencimento);
				ps.setString(6, "O");
				ps.setInt(7, d.getId_ficha());
				ps.setObject(8, id_subelemento);
				ps.setInt(9, d.getModalidade());
				ps.setInt(10, d.getId_fornecedor());
				// The document is cut to its first 24 characters when it has 25 or more, so a
				// 30-character document is stored with 24. A 24-character document stays as it is.
				// A null document would throw.
				if (documento.length() >= 25) {
					ps.setString(11, documento.substring(0, 24));
				} else {
					ps.setString(11, documento);
				}
				ps.setString(12, "N");
				ps.setString(13, d.getLicitacao());
				ps.setString(14, d.getProcesso());
				ps.setString(15, d.getContrato());
				ps.executeUpdate();
				ps.close();

				// Inserir em COMPRA_ITEM
				ps = c.prepareStatement(sql_compra_item);

				if (!acesso.isSqlServer()) {
					// The item id is bound before the other parameters, which is allowed because
					// JDBC parameters can be set in any order.
					ps.setInt(9, gerarIdItemcompra(c));
				}

				// The item always has quantity 1, so its unit price and total both equal the
				// expense value.
				ps.setDouble(1, 1);
				ps.setString(2, null);
				ps.setString(3, documento);
				ps.setDouble(4, d.getVl());
				ps.setDouble(5, d.getVl());
				ps.setInt(6, idCompra);
				ps.setInt(7, Global.exercicio);
				ps.setString(8, Global.Orgao.id);
				ps.executeUpdate();
				ps.close();

				// Inserir CONTABIL_EMPENHO
				int idRegempenho = -1;
				ps = c.prepareStatement(sql_empenho, Statement.RETURN_GENERATED_KEYS);

				if (!acesso.isSqlServer()) {
					ps.setInt(25, idRegempenho = gerarIdRegempenho(c));
				}

				// gerarIdEmpenho reads the current maximum inside this same transaction, so
				// consecutive empenhos get consecutive numbers.
				ps.setInt(1, gerarIdEmpenho(c, "EMO"));
				ps.setString(2, "EMO");
				ps.setInt(3, 0);
				ps.setInt(4, Global.exercicio);
				ps.setString(5, Global.Orgao.id);
				ps.setInt(6, d.getModalidade());
				ps.setObject(7, id_subelemento);
				ps.setInt(8, d.getId_ficha());
				ps.setInt(9, d.getId_fornecedor());
				historico_empenho = d.getHistorico();
				ps.setString(10, historico_empenho);
				ps.setDouble(11, d.getVl());
				// This check requires a history of at least three characters. A "GEP" prefix sets
				// ORIGEM to "GEP", and any other history sets "FOLHATXT".
				if (historico_empenho.toUpperCase().substring(0, 3).equals("GEP")) {
					ps.setString(12, "GEP");
				} else {
					ps.setString(12, "FOLHATXT");
				}
				ps.setDate(13, vencimento);
				ps.setDate(14, data);
				ps.setDouble(15, d.getVl());
				ps.setInt(16, Global.Competencia.getValue());

				// The application id is the ID_CONTRAPARTIDA of the row's expense sub-element, or
				// 0 when none is found. The same value is reused as the liquidation's
				// ID_APLICACAO13.
				int id_aplicacao = sugerirAplicacao(c, d.getDespesa_subelemento());
				ps.setInt(17, id_aplicacao);
				ps.setInt(18, idOrigem);
				ps.setString(19, "O");
				ps.setInt(20, idCompra);
				ps.setString(21, documento);
				ps.setString(22, d.getLicitacao());
				ps.setString(23, d.getProcesso());
				ps.setString(24, d.getContrato());
				if (acesso.isSqlServer()) {
					ps.executeUpdate();
					ResultSet rs1 = ps.getGeneratedKeys();
					rs1.next();
					idRegempenho = rs1.getInt(1);
				} else {
					ps.executeUpdate();
				}
				ps.close();

				// Inserir CONTABIL_LIQUIDACAO
				ps = c.prepareStatement(sql_liquidacao);

				if (!acesso.isSqlServer()) {
					ps.setInt(10, gerarIdLiquidacao(c));
				}

				// The empenho is liquidated in full on the same date and linked to it by its
				// regempenho id. The liquidation's history adds the competence month to the row's
				// own history.
				ps.setInt(1, idRegempenho);
				ps.setString(2, "N");
				ps.setDate(3, data);
				ps.setString(4, documento);
				historico = d.getHistorico() + "\nMÊS " + competencia;
				ps.setString(5, historico);
				ps.setDouble(6, d.getVl());
				ps.setDate(7, vencimento);
				ps.setString(8, "N");
				ps.setInt(9, id_aplicacao);
				ps.executeUpdate();
				ps.close();

				// The first element of the returned pair minus the second is tested with 0.005
				// added and truncated to cents. A difference of -0.004 becomes 0.001, truncates to
				// 0.00 and passes. A difference of -0.02 becomes -0.015, stays negative, and marks
				// the ficha.
				double[] vlOrcada = Funcao.getOrcadaDespesaContabil(c, Global.Orgao.id, Global.exercicio, d.getId_ficha(), Util.parseSqlDate(dt_str, Global.gAcesso.getSgbd()));

				if (Util.truncarValor(vlOrcada[0] - vlOrcada[1] + 0.005, 2) < 0) {
					// A later empenho on the same ficha replaces the amount stored earlier, so the
					// report shows the last difference found for each ficha.
					FichaSemSaldo f = fichasSemSaldo.get(d.getId_ficha());
					if (f == null) {
						f = new FichaSemSaldo(d.getId_ficha(), vlOrcada[0] - vlOrcada[1]);
						fichasSemSaldo.put(d.getId_ficha(), f);
					} else {
						f.saldoNecessario = vlOrcada[0] - vlOrcada[1];
					}
				}
				// Colocar o empenho na pilha
				if (podeReceberSubelemento(d.getSubelemento())) {
					empenhos.push(idRegempenho);
				}

			} else {
				// At a group's first retention, the stack is sorted by empenho VALOR in ascending
				// order, so each pop yields the largest remaining empenho. The comparator runs a
				// query for every comparison, which is why it uses the final copy of the
				// connection.
				if (!novoGrupo) {
					novoGrupo = true;
					final EddyConnection finalC = c;
					Collections.sort(empenhos, new Comparator<Integer>() {
						public int compare(Integer o1, Integer o2) {
							String sql = "select VALOR from CONTABIL_EMPENHO where ID_REGEMPENHO = ";
							return Double.compare(acesso.getPrimeiroValorDbl(finalC, sql + o1), acesso.getPrimeiroValorDbl(finalC, sql + o2));
						}
					});
				}

				retencoes.add(d);
			}

		}

		// Importar as retenções
		boolean isGep = historico_empenho != null && historico_empenho.length()>3 && historico_empenho.toUpperCase().substring(0,3).equals("GEP");
		
		if (!inserirRetencoes(c, id_regempenho, retencoes, empenhos, idOrigem, isGep)) {
			System.out.println(id_regempenho + "--" + retencoes + "---" + empenhos);
			return false;
		}

		progresso.dispose();
		// Every ficha without balance is gathered over the whole import before anything is
		// refused, so the user sees them all in one list. Each amount is shown as positive, and
		// the transaction is then rolled back.
		if (!fichasSemSaldo.isEmpty()) {
			EddyListModel mdl = new EddyListModel();
			for (FichaSemSaldo f : fichasSemSaldo.values()) {
				mdl.addElement("Ficha " + f.ficha + " - Saldo necessário: " + Util.parseSqlToBrFloat(f.saldoNecessario * -1));
			}
			DlgLista dlg = new DlgLista(Global.principal, true, mdl, null, "Fichas sem saldo");
			dlg.setVisible(true);
			c.rollback();
			return false;
		}

		return true;
	}

	/**
	 * Looks up the contrapartida of the expense code in the current exercise and returns 0 when
	 * there is no row. SQL errors are rethrown as RuntimeException, and btnImportarActionPerformed
	 * catches them and rolls back. The debug print needs a code of at least six characters.
	 */
	private int sugerirAplicacao(EddyConnection transacao, String id_subelemento) {
		System.out.println(id_subelemento.substring(0, 6));
		int id_contrapartida = 0;
		String sql
				= "select d.ID_CONTRAPARTIDA FROM CONTABIL_DESPESA D\n"
				+ "where d.ID_EXERCICIO = " + Global.exercicio + " and d.ID_DESPESA = " + Util.quotarStr(id_subelemento);
		ResultSet qry = null;
		try {
			qry = transacao.createEddyStatement().executeQuery(sql);
			if (qry.next()) {
				id_contrapartida = qry.getInt(1);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				qry.getStatement().close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return id_contrapartida;
	}

	/**
	 * Attaches a group's retentions to its empenhos. The largest retentions are handled first and
	 * meet the largest empenhos, because the stack's top holds the highest value. For each
	 * retention it picks a target empenho, then either adds to a stored retention with the same
	 * key or inserts a new one. Retentions whose type is not 'O' also get an extra empenho. Any
	 * refusal shows an alert, rolls back and returns false.
	 */
	private boolean inserirRetencoes(EddyConnection c, Integer id_regempenho, List<Despesa> retencoes, Stack<Integer> empenhos, int id_origem, boolean isGep) throws SQLException {
		String sql_retencao = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, ID_CONTRATO, VENCIMENTO, ID_LIQUIDACAO " + (acesso.isSqlServer() ? "" : " , ID_RETENCAO") + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.isSqlServer() ? "" : ", ?") + ")";
		String sql_busca_retencao = "select VALOR from CONTABIL_RETENCAO where ID_REGEMPENHO = ? and ID_EXERCICIO = ? and ID_ORGAO = ? and ID_EXTRA = ? and TIPO_FICHA = ?";
		String sql_retencao_atualizar = "update CONTABIL_RETENCAO set VALOR = ? where ID_REGEMPENHO = ? and ID_EXERCICIO = ? and ID_ORGAO = ? and ID_EXTRA = ? and TIPO_FICHA = ?";
		String sql_insert_extra = "insert into CONTABIL_EMPENHO (ID_EXERCICIO, ID_EMPENHO, NUMERO, DATA, VENCIMENTO, ID_EXTRA, TIPO_FICHA, ID_ORGAO, ID_FORNECEDOR, HISTORICO, IMPRESSO, OPERADOR, VALOR, VL_ORIGINAL, COMP_CADASTRO, TIPO_DESPESA, DOCUMENTO, ID_CONVENIO, ID_ORIGEM_EXTRA, ORIGEM, ID_ORIGEM, ID_CONTRATO" + (acesso.isSqlServer() ? "" : ", ID_REGEMPENHO ") + ") "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.isSqlServer() ? "" : ", ?") + ")";

		// Ordenar a lista de retenções em ordem decrescente de valor
		Collections.sort(retencoes, new Comparator<Despesa>() {
			public int compare(Despesa o1, Despesa o2) {
				if (o1.getVl() > o2.getVl()) {
					return -1;
				} else if (o1.getVl() < o2.getVl()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		for (Despesa r : retencoes) {
			// Inserir retenção
			if (id_regempenho == null) {
				if (empenhos.isEmpty()) {
					Util.mensagemAlerta("Nenhum empenho com classificação para receber retenções foi encontrado.\n"
							+ "Linha: " + r.getLinha());
					return false;
				}

				id_regempenho = empenhos.pop();
			} else {
				// Adds this retention to the retentions already stored on the target and compares
				// the total with the empenho value. For example, an empenho of 1000 with 800
				// stored and a new retention of 300 gives 1100, which moves the retention to
				// another empenho.
				String sql = "select sum(VALOR) from CONTABIL_RETENCAO where ID_REGEMPENHO = " + id_regempenho;
				ResultSet rs = c.createEddyStatement().executeQuery(sql);
				rs.next();
				double vl_retencoes = rs.getDouble(1) + r.getVl();
				rs.getStatement().close();

				sql = "select sum(VALOR) from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
				rs = c.createEddyStatement().executeQuery(sql);
				rs.next();
				double vl_empenho = rs.getDouble(1);
				rs.getStatement().close();

				if (vl_retencoes > vl_empenho) {
					if (empenhos.isEmpty()) {
						progresso.dispose();
						sql = "select ID_EMPENHO, ID_FICHA, VALOR from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
						rs = c.createEddyStatement().executeQuery(sql);
						if (rs.next()) {
							Util.mensagemAlerta("Retenção com valor superior ao do empenho.\n"
									+ "Emp.: " + rs.getInt(1)
									+ "; Ficha: " + rs.getInt(2)
									+ "; Valor: " + Util.parseSqlToBrFloat(rs.getDouble(3))
									+ "; Valor retenções: " + Util.parseSqlToBrFloat(vl_retencoes));
							rs.getStatement().close();
						} else {
							Util.mensagemAlerta("Retenção com valor superior ao do empenho.\n"
									+ "Valor: R$ 0.00; Valor retenções: " + Util.parseSqlToBrFloat(vl_retencoes));
							rs.getStatement().close();
						}
						c.rollback();
						return false;
					} else {
						boolean encontrado = false;

						// Pops empenhos until one is found whose value alone covers this
						// retention. Popped empenhos that are too small are dropped for the rest
						// of the group.
						while (!empenhos.isEmpty()) {
							id_regempenho = empenhos.pop();
							sql = "select sum(VALOR) from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
							rs = c.createEddyStatement().executeQuery(sql);
							rs.next();
							vl_empenho = rs.getDouble(1);
							rs.getStatement().close();
							if (r.getVl() <= vl_empenho) {
								encontrado = true;
								break;
							} else {
								System.out.println(Util.parseSqlToBrTimestamp(new Date()) + " INFO: Valor da retenção maior que o do empenho. Emp.: " + Util.parseSqlToBrFloat(vl_empenho) + "; Vl. retenção: " + Util.parseSqlToBrFloat(r.getVl()) + ". Procurando outro empenho no grupo...");
							}
						}

						if (!encontrado) {
							progresso.dispose();
							sql = "select ID_EMPENHO, ID_FICHA, VALOR from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
							rs = c.createEddyStatement().executeQuery(sql);
							rs.next();
							Util.mensagemAlerta("Retenção com valor superior ao do empenho.\n"
									+ "Emp.: " + rs.getInt(1)
									+ "; Ficha: " + rs.getInt(2)
									+ "; Valor: " + Util.parseSqlToBrFloat(rs.getDouble(3))
									+ "; Valor retenções: " + Util.parseSqlToBrFloat(r.getVl()));
							rs.getStatement().close();
							c.rollback();
							return false;
						}
					}
				}
			}

			// The lookup key includes the contract, and a null contract is matched with IS NULL.
			String sql = sql_busca_retencao + (r.getContrato() == null ? " and ID_CONTRATO is null" : " and ID_CONTRATO = " + Util.quotarStr(r.getContrato()));

			PreparedStatement ps = c.prepareStatement(sql);
			ps.setInt(1, id_regempenho);
			ps.setInt(2, Global.exercicio);
			ps.setString(3, Global.Orgao.id);
			ps.setInt(4, r.getId_ficha_retencao());
			ps.setString(5, r.getTipo_retencao() + "");

			ResultSet rs = ps.executeQuery();
			java.sql.Date vencto_retencao = r.getVencimento() == null ? null : new java.sql.Date(r.getVencimento().getTime());
			// When a retention with the same key and contract already exists, the new value is
			// added to it rather than inserted as a new row.
			if (rs.next()) {
				PreparedStatement ps2 = c.prepareStatement(sql_retencao_atualizar);
				ps2.setDouble(1, r.getVl() + rs.getDouble(1));
				ps2.setInt(2, id_regempenho);
				ps2.setInt(3, Global.exercicio);
				ps2.setString(4, Global.Orgao.id);
				ps2.setInt(5, r.getId_ficha_retencao());
				ps2.setString(6, r.getTipo_retencao() + "");
				ps2.executeUpdate();
				ps2.close();
			} else {
				// Repeats the lookup without the contract condition, so a hit means the same key
				// exists under a different contract. If another empenho is available it becomes
				// the target. When that empenho is too small the alert is shown, but the method
				// carries on with the insert.
				sql = sql_busca_retencao;
				PreparedStatement ps2 = c.prepareStatement(sql);
				ps2.setInt(1, id_regempenho);
				ps2.setInt(2, Global.exercicio);
				ps2.setString(3, Global.Orgao.id);
				ps2.setInt(4, r.getId_ficha_retencao());
				ps2.setString(5, r.getTipo_retencao() + "");

				ResultSet rs2 = ps2.executeQuery();
				if (rs2.next()) {
					if (empenhos.isEmpty()) {
						progresso.dispose();
						Util.mensagemAlerta("Duas retenções com a mesma chave para o mesmo empenho sem possibilidade de realocação. Linha da segunda retenção: " + r.getLinha());
						c.rollback();
						return false;
					} else {
						id_regempenho = empenhos.pop();
						sql = "select sum(VALOR) from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
						rs = c.createEddyStatement().executeQuery(sql);
						rs.next();
						double vl_empenho = rs.getDouble(1);
						if (r.getVl() > vl_empenho) {
							sql = "select ID_EMPENHO, ID_FICHA, VALOR from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
							rs = c.createEddyStatement().executeQuery(sql);
							rs.next();
							Util.mensagemAlerta("Retenção com valor superior ao do empenho.\n"
									+ "Emp.: " + rs.getInt(1)
									+ "; Ficha: " + rs.getInt(2)
									+ "; Valor: " + Util.parseSqlToBrFloat(rs.getDouble(3))
									+ "; Valor retenções: " + Util.parseSqlToBrFloat(r.getVl()));
							rs.getStatement().close();
						}
					}
				}
				rs2.getStatement().close();
				// The plan id stays empty when the extra ficha has no plan row. Both branches
				// below insert the same retention row. For the three listed plan ids the plan
				// query's statement is closed first and no trace line is printed.
				String id_plano = "";
				sql = "select p.ID_PLANO from CONTABIL_FICHA_EXTRA fh \n"
						+ "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fh.ID_REGPLANO\n"
						+ "where fh.ID_EXTRA = " + r.getId_ficha_retencao() + " and fh.ID_EXERCICIO = " + Global.exercicio + "\n"
						+ "and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
				rs2 = c.createEddyStatement().executeQuery(sql);

				if (rs2.next()) {
					id_plano = rs2.getString(1);
				}

				if (!id_plano.equals("113810400") && !id_plano.equals("113810500") && !id_plano.equals("218810403")) {
					ps2 = c.prepareStatement(sql_retencao);
					ps2.setInt(1, id_regempenho);
					ps2.setInt(2, Global.exercicio);
					ps2.setString(3, Global.Orgao.id);
					ps2.setInt(4, r.getId_ficha_retencao());
					ps2.setDouble(5, r.getVl());
					ps2.setString(6, r.getTipo_retencao() + "");
					ps2.setString(7, r.getContrato());
					ps2.setDate(8, vencto_retencao);
					sql = "select ID_LIQUIDACAO from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho;
					// The target's liquidation id is bound with setObject, so the retention is
					// linked to the liquidation created for that empenho.
					Integer id_liquidacao = acesso.getPrimeiroValorInt(c, sql);
					ps2.setObject(9, id_liquidacao);
					if (!acesso.isSqlServer()) {
						ps2.setInt(10, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));
					}
					ps2.executeUpdate();
					ps2.close();
					
					System.out.println("-PRIMEIRA->"+r.getVl()+"---"+id_regempenho);
				} else {
					rs2.getStatement().close();
					ps2 = c.prepareStatement(sql_retencao);
					ps2.setInt(1, id_regempenho);
					ps2.setInt(2, Global.exercicio);
					ps2.setString(3, Global.Orgao.id);
					ps2.setInt(4, r.getId_ficha_retencao());
					ps2.setDouble(5, r.getVl());
					ps2.setString(6, r.getTipo_retencao() + "");
					ps2.setString(7, r.getContrato());
					ps2.setDate(8, vencto_retencao);

					sql = "select ID_LIQUIDACAO from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho;
					Integer id_liquidacao = acesso.getPrimeiroValorInt(c, sql);
					ps2.setObject(9, id_liquidacao);
					if (!acesso.isSqlServer()) {
						ps2.setInt(10, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));

					}

					ps2.executeUpdate();
					ps2.close();
				}
			}
                // Every retention whose type is not 'O' also gets an EME extra empenho for its
                // value, also when it was added to an existing retention. Its ID_ORIGEM_EXTRA
                // points back at the budget empenho that holds the retention.
                if (!(r.getTipo_retencao() == 'O')) {
                    // AnoMes joins the year with the month padded by Funcao.esqpad, and the result
                    // is stored as the integer COMP_CADASTRO.
                    int ano = Util.getAno(DataInformada);
                    int mes = Util.getMes(DataInformada);
                    String AnoMes = String.valueOf(ano) + String.valueOf(Funcao.esqpad(String.valueOf(mes) ,"0",2));
                    //gerar extra  
                    String DataInformadaStr = String.valueOf(Util.getAno(DataInformada) + "-" + Util.getMes(DataInformada) + "-" + Util.getDia(DataInformada));
                    
                    PreparedStatement ps3 = c.prepareStatement(sql_insert_extra);

                    ps3.setInt(1, Global.exercicio);
                    ps3.setInt(2, Funcao.gerarIdEmpenho(c, 1, Global.exercicio, Global.Orgao.id));
                    ps3.setInt(3, 0);
                    ps3.setString(4, DataInformadaStr);
                    ps3.setDate(5, vencto_retencao);
                    ps3.setInt(6, r.getId_ficha_retencao());
                    ps3.setString(7, r.getTipo_retencao() + "");
                    ps3.setString(8, String.valueOf(Global.Orgao.id));
                    ps3.setInt(9, r.getId_fornecedor());
                    // Built from the retentions already stored for this empenho, including this
                    // one (inserted or merged) when its type is 'E'.
                    ps3.setString(10, buscarHistorico(c, id_regempenho));
                    ps3.setInt(11, 0);
                    ps3.setString(12, Global.Usuario.login);
                    ps3.setDouble(13, r.getVl());
                    ps3.setDouble(14, r.getVl());
                    ps3.setInt(15, Integer.valueOf(AnoMes));                    
                    if (!acesso.isSqlServer()) {
                        // Outside SQL Server the extra empenho's own regempenho id comes from the
                        // same generator that budget empenhos use.
                        ps3.setInt(23, gerarIdRegempenho(c));                       
                    }
                    ps3.setString(16, "EME");        
                    ps3.setString(17, r.getDespesa_documento());
                    ps3.setString(18, null);
                    ps3.setInt(19, id_regempenho);
                    if(isGep){
                        ps3.setString(20, "GEP");
                    }else{
                        ps3.setString(20, "FOLHATXT");
                    }
                    ps3.setInt(21, id_origem);
                    ps3.setString(22, r.getContrato());
                    ps3.executeUpdate();
                    ps3.close();
                }
			// Closing the lookup statement at the end of each iteration also releases its result
			// set.
			ps.close();
		}
		return true;
	}

	/**
	 * Passes the list kept by exibirDespesas, which is set only after a load without problems, the
	 * only case in which this button is enabled.
	 */
	private void consultarFichasDespesa() {
		DlgFolhaTxtConsultarFichasDespesa dlg = new DlgFolhaTxtConsultarFichasDespesa(this, acesso, despesas);
		dlg.setVisible(true);
	}

	/**
	 * Builds the widgets and their layout. The table must receive an EddyTableModel here because
	 * the constructor casts its model. Both action buttons start disabled until a file without
	 * problems is loaded.
	 */
	@SuppressWarnings("serial")
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		tblPrincipal = new JTable();
		jLabel1 = new JLabel();
		txtCaminho = new JTextField();
		btnNavegar = new JButton();
		lblInconsistencia = new JLabel();
		btnImportar = new JButton();
		btnConsultarFichasDespesa = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Importação da folha de pagamento (TXT)");

		tblPrincipal.setModel(new EddyTableModel());
		jScrollPane1.setViewportView(tblPrincipal);

		jLabel1.setFont(new Font("Dialog", 0, 11));
		jLabel1.setText("Caminho a importar:");

		txtCaminho.setEditable(false);
		txtCaminho.setFont(new Font("Dialog", 0, 11));

		btnNavegar.setBackground(new Color(204, 204, 204));
		btnNavegar.setFont(new Font("Dialog", 0, 12));
		btnNavegar.setText("Navegar");
		btnNavegar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnNavegarActionPerformed(evt);
			}
		});

		lblInconsistencia.setFont(new Font("Dialog", 0, 11));
		lblInconsistencia.setForeground(new Color(255, 0, 0));
		lblInconsistencia.setIcon(new ImageIcon(getClass().getResource("/img/leg_1.png")));
		lblInconsistencia.setText("Inconsistências");

		btnImportar.setBackground(new Color(204, 204, 204));
		btnImportar.setFont(new Font("Dialog", 0, 12));
		btnImportar.setText("Importar");
		btnImportar.setEnabled(false);
		btnImportar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnImportarActionPerformed(evt);
			}
		});

		btnConsultarFichasDespesa.setBackground(new Color(204, 204, 204));
		btnConsultarFichasDespesa.setFont(new Font("Dialog", 0, 12));
		btnConsultarFichasDespesa.setText("Consultar fichas de despesa");
		btnConsultarFichasDespesa.setEnabled(false);
		btnConsultarFichasDespesa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnConsultarFichasDespesaActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 737, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabel1)
												.addComponent(txtCaminho, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addGroup(layout.createSequentialGroup()
														.addComponent(btnNavegar)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(btnConsultarFichasDespesa)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(btnImportar))
												.addComponent(lblInconsistencia))))
						.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(lblInconsistencia))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(txtCaminho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnImportar)
								.addComponent(btnConsultarFichasDespesa)
								.addComponent(btnNavegar))
						.addContainerGap())
		);

		pack();
	}

	/**
	 * Each click opens its own transaction, which is committed only when importar returns true.
	 * Any exception rolls it back, closes the progress dialog and shows the error. The connection
	 * is closed in finally on every path.
	 */
	private void btnImportarActionPerformed(ActionEvent evt) {

		EddyConnection c = acesso.novaTransacao();
		try {
			if (importar(c)) {
				c.commit();
				dispose();
				Util.mensagemInformacao("Arquivo importado com sucesso!");
			} else {
				c.rollback();
			}
		} catch (Exception ex) {
			try {
				c.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
			progresso.dispose();
			Util.erro("Falha ao importar folha!", ex);
		} finally {
			try {
				c.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * After the chooser returns, a path that names an existing file is loaded on a new thread. The
	 * thread reads the text lines, opens a read-only transaction, converts the lines and shows the
	 * result.
	 */
	private void btnNavegarActionPerformed(ActionEvent evt) {
		selecionarDiretorio();
		final File f = new File(txtCaminho.getText());

		if (txtCaminho.getText().trim().isEmpty()) {
			return;
		}

		if (f.isFile()) {
			progresso.setVisible(true);
			progresso.getLabel().setText("Carregando arquivo...");
			progresso.setIndeterminado(true);

			// The anonymous thread keeps its own connection so that the overridden interrupt can
			// close it when the progress window is closed during a load.
			thread = new Thread() {
				private EddyConnection c;

				@Override
				public void interrupt() {
					// This uses the outer thread field, which the window listener still holds at
					// this point and clears only after interrupt returns.
					thread.stop();
					try {
						if (c != null) {
							c.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				public void run() {
					try {
						List<String> linhas = new LinkedList<String>();
						Util.lerTxt(f.getPath(), linhas);

						c = acesso.novaTransacao();
						try {
							// The connection is read-only because conversion only queries the
							// database, and it is closed in finally.
							c.setReadOnly(true);
							List<Despesa> despesas = ConverterTxt.converter(c, linhas);
							progresso.setIndeterminado(false);
							exibirDespesas(despesas);
						} finally {
							c.close();
						}

					} catch (Exception ex) {
						progresso.dispose();
						Util.erro("Falha ao carregar arquivo!", ex);
					} finally {
						// Clearing the field means closing the progress window after the load has
						// finished does not try to cancel anything.
						thread = null;
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Any exception from the consultation is replaced by a generic message that points the user to
	 * the import for details.
	 */
	private void btnConsultarFichasDespesaActionPerformed(ActionEvent evt) {
		try {
			consultarFichasDespesa();
		} catch (Exception ex) {
			Util.mensagemErro("Há algum problema com o arquivo indicado. Inicie a importação para detalhes.");
		}
	}

	/**
	 * Builds the history text for an extra empenho from the first row found among the empenho's
	 * retentions of type 'E'. It returns an empty string when there is no such retention. For EME
	 * or SEE empenhos it uses the empenho's own date and document. For other empenhos it uses the
	 * liquidation date, the document and the liquidation value. On SQL errors the message is shown
	 * and the text built so far is returned.
	 */
	private String buscarHistorico(EddyConnection c, int idRegempenho) {
        String historico = "";
		try {         
                String sql = "select distinct E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, L.DATA, E.VENCIMENTO, R.ID_EXTRA, R.TIPO_FICHA, E.ID_ORGAO, E.ID_FORNECEDOR, E.HISTORICO, E.IMPRESSO, E.OPERADOR, R.VALOR, E.DOCUMENTO, FH.ID_FORNECEDOR AS FORNECEDOR_FICHA, F.NOME, L.VALOR AS VL_LIQUIDACAO, PC.ID_PLANO, R.VENCIMENTO AS VENCTO, E.TIPO_DESPESA, E.DATA AS DT_EMPENHO, E.DOCUMENTO AS DOC_EMPENHO, FH.CREDOR_IMPRIMIR, FD.ID_APLICACAO, E.ID_CONVENIO, E.ID_REGEMPENHO from CONTABIL_RETENCAO R\n"
                        + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"
                        + "left join CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO and L.ANULACAO = 'N'\n"
                        + "left join CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                        + "left join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                        + "left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = FH.ID_REGPLANO\n"
                        + "LEFT JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "where R.TIPO_FICHA = 'E' AND R.ID_REGEMPENHO = " + idRegempenho;
                ResultSet rs = c.createEddyStatement().executeQuery(sql);
             
                if (rs.next()) {
                    if (rs.getString("TIPO_DESPESA").equals("EME") || rs.getString("TIPO_DESPESA").equals("SEE")) {
                        historico = "REF." + Util.getMes(rs.getDate("DT_EMPENHO")) + "/" + Util.getAno(rs.getDate("DT_EMPENHO")) + " DOC." + rs.getString("DOC_EMPENHO") + " FAV." + rs.getString("NOME") + " EMP." + rs.getString("ID_EMPENHO");
                    } else {
                        historico = "REF." + Util.getMes(rs.getDate("DATA")) + "/" + Util.getAno(rs.getDate("DATA")) + " DOC." + rs.getString("DOCUMENTO") + " FAV." + rs.getString("NOME") + " EMP." + rs.getString("ID_EMPENHO") + " " + Util.parseSqlToBrFloat(rs.getDouble("VL_LIQUIDACAO"));
                    }
                    // For the two listed plan ids, the ficha's application code is added on a new
                    // line.
                    if (rs.getString("ID_PLANO").equals("211110200") || rs.getString("ID_PLANO").equals("218810102")) {
                        historico = historico + " \nCod. Aplicação " + rs.getString("ID_APLICACAO");
                    }
                }
                rs.getStatement().close();
		} catch (SQLException ex) {
			Util.erro("Falha ao consultar histórico! ", ex);
		}
		return historico;
	}

}
