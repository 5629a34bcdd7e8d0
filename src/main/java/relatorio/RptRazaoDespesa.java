/*
 * Builds a ledger report of expense movements and either opens it in a viewer or prints it, for a
 * range of parent expense codes over a date period. The constructor stores the period and code
 * range and shows a progress dialog. exibirRelatorio then asks getRelatorio for the rows, reads
 * the organ's header data and fills the compiled template. For each parent code, getRelatorio
 * takes opening balances dated before the start from getDotacao, getEmpenho and getPagamento, then
 * walks commitments, payments and credits in date order, adding running totals to each Tabela row.
 * The progress dialog is shared state: the constructor creates it, getRelatorio advances it, and
 * exibirRelatorio disposes it, so each instance supports one report run.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptRazaoDespesa {
	private Acesso acesso;
	private DlgProgresso progress;
	/**
	 * data1 and data2 are dates in the form the user typed. They appear as-is in the title and go
	 * through Util.parseSqlDate before use in SQL. ficha1 and ficha2 are compared as strings, with
	 * SQL BETWEEN, against the first six characters of a parent expense code.
	 */
	private String data1, data2, ficha1, ficha2;
	/**
	 * When true, the filled report opens in a viewer window. When false, it goes straight to the
	 * printer.
	 */
	private Boolean ver_tela = true;

	/**
	 * Shows the progress dialog right away with a minimum of zero. The maximum stays unknown until
	 * getRelatorio has counted the parent codes.
	 */
	public RptRazaoDespesa(Dialog dlg, Acesso a, Boolean visualizar,
			String data1, String data2, String ficha1, String ficha2) {
		this.acesso = a;
		this.ver_tela = visualizar;
		this.data1 = data1;
		this.data2 = data2;
		this.ficha1 = ficha1;
		this.ficha2 = ficha2;
		// janela de progresso
		this.progress = new DlgProgresso(dlg, 0, 0);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Paints the dialog at once instead of waiting for the event queue, so the label is
		// visible while the slow queries below run on this same thread.
		progress.update(progress.getGraphics());

	}

	/**
	 * Builds the rows first, so the progress bar moves during the queries, and only then reads the
	 * header and fills the template. Every failure after the row building is caught, so the
	 * dispose at the end always runs.
	 */
	public void exibirRelatorio() {
		// variaveis para o Cabeçalho
		InputStream gif_data = null;
		String cidade = null;
		String estado = null;
		String setor = null;
		String orgao = null;
		// variaveis para o corpo do relatorio
		Map parametros = new HashMap();

		// obtem a lista com os valores
		List lista = getRelatorio(parametros);

		// Jasper reads each Tabela bean through its getters, so the template's field names must
		// match those getter names.
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

		// obtem o cabeçalho do relatorio
		String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
				+ "FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
				+ Util.quotarStr(Global.Orgao.id);
		// Only the first row is read, so the query relies on one organ per ID_ORGAO. Columns are 1
		// name, 2 crest bytes, 3 city, 4 state.
		EddyDataSource.Query qry = acesso.newQuery(sql);
		byte[] brasao_bytes = null;
		try {
			// If this fails or finds nothing, the exception is only logged. The header fields stay
			// null and the report is still filled without them.
			qry.next();

			orgao = qry.getString(1);
			cidade = qry.getString(3);
			estado = qry.getString(4);
			brasao_bytes = (byte[]) qry.getBytes(2);

		} catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		}

		// obtem o brasao do orgao como imagem para montar no relatorio
		ImageIcon brasao = new ImageIcon();
		// The crest image is built only when bytes came back. Otherwise the "logo" key is never
		// put and the template gets null for it.
		if (brasao_bytes != null) {
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		}

		// imprime o nome do usuario e data de geração do relatorio
		String usuario_data = Global.Usuario.nome + " - ";
		// The footer text is the user's name, then " - ", then today's date as formatted by
		// Util.parseSqlToBrDate.
		usuario_data += Util.parseSqlToBrDate(new Date());

		// -------------------------------------------------------------------
		// COLOCA TODOS OS PARAMETROS
		parametros.put("titulo", "PERIODO: " + data1 + " a " + data2);

		parametros.put("municipio", cidade);

		if (brasao_bytes != null) {
			parametros.put("logo", brasao.getImage());
		}
		parametros.put("orgao", orgao);
		parametros.put("empresa", Global.getRodape());
		parametros.put("usuario_data", usuario_data);
		parametros.put("estado", estado);
		parametros.put("setor", setor);
		// The exercise year is passed as a String, not as an int.
		parametros.put("exercicio", String.valueOf(Global.exercicio));

		if (brasao_bytes != null) {
			parametros.put("img", gif_data);
		}

		// -------------------------------------------------------------------

		JasperPrint impressao = null;

		// This one handler covers loading the template, filling, viewing and printing. Any failure
		// shows an error dialog and is logged to the console.
		try {
			// PASSA O NOME DO RELATORIO
			InputStream input = this.getClass().getResourceAsStream("/rpt/razaodespesa.jasper");

			// PARAMETROS COM OS DADOS DO RELATORIO
			try {
				// The finally block closes the template stream whether or not filling throws.
				impressao = JasperFillManager.fillReport(input, parametros, ds);
			} finally {
				if (input != null)
					input.close();
			}

			if (ver_tela) {
				// The false argument keeps the JVM running when the viewer window is closed.
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} else {
				// The progress dialog is hidden before printing. printReport with false sends the
				// report to the default printer without a print dialog.
				progress.setVisible(false);
				JasperPrintManager.printReport(impressao, false);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}

		// Reached on success and on any caught failure, so the dialog never outlives the call.
		progress.dispose();
	}

	/**
	 * Returns Tabela rows in report order. Each parent code gives one row per movement in the
	 * period, or a single placeholder row when it has none.
	 */
	public List getRelatorio(Map param) {
		List lista = new ArrayList();

		// These totals are reset for every parent code below, so balances never carry from one
		// code to the next.
		double total_empenho = 0, total_saldo = 0, total_divida = 0, total_pagto = 0, total_orcada = 0;

		// E is the parent (via ID_PARENTE) of the element linked to each ficha. The query lists
		// each parent once for the current year and organ. For example, a range of "339000" to
		// "339099" takes in a parent whose code starts with "339030".
		String sql = "select distinct E.ID_DESPESA, E.NOME \n"
				+ "from CONTABIL_FICHA_DESPESA FH\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "inner join CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
				+ "where FH.ID_EXERCICIO = " + Global.exercicio + "\n"
				+ "and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and substring(E.ID_DESPESA from 1 for 6) BETWEEN "
				+ Util.quotarStr(ficha1) + " and " + Util.quotarStr(ficha2)
				+ "\n" + "order by D.ID_DESPESA";
		System.out.println(sql);
		EddyDataSource.Query qry_ficha = acesso.newQuery(sql);

		// The bar advances once per parent code, not once per movement.
		progress.setMaxProgress(qry_ficha.getRowCount());

		int i = 0;
		while (qry_ficha.next()) {
			progress.setProgress(i);
			i++;

			total_empenho = 0;
			total_saldo = 0;
			total_divida = 0;
			total_pagto = 0;
			total_orcada = 0;

			// Element 0 is the starting budget: the budgeted value plus credits dated before
			// data1. Only that element is read here.
			double[] orcada = getDotacao(Global.Orgao.id, Global.exercicio,
					qry_ficha.getString("ID_DESPESA"), Util.parseSqlDate(data1,
							Global.gAcesso.getSgbd()));

			double vl_orcada = orcada[0];

			// Three sources are merged into the same eight columns. TIPO is '0' for commitments,
			// '1' for payments and '2' for credits. The first column holds the commitment, payment
			// or credit id, even though it is named ID_REGEMPENHO. TIPO_DESPESA holds the
			// commitment type for commitments and the payment's ANULACAO flag for payments. Rows
			// sort by date, then TIPO, then id, so on the same day commitments come before
			// payments and credits.
			sql = "SELECT E.ID_REGEMPENHO, '0' AS TIPO, E.DATA, "
					+ "cast(E.ID_EMPENHO as integer) as ID_EMPENHO, E.ID_FICHA, "
					+ "cast(E.TIPO_DESPESA as varchar(3)) as TIPO_DESPESA,\n"
					+ "cast(F.NOME as varchar(95)) as NOME, E.VALOR \n"
					+ "from CONTABIL_EMPENHO E\n"
					+ "inner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
					+ "inner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
					+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
					+ "where E.TIPO_DESPESA IN ('EMO', 'EOA') AND substring(D.ID_DESPESA from 1 for 8) = "
					+ Util.quotarStr(qry_ficha.getString("ID_DESPESA"))
					+ "\nand E.DATA BETWEEN "
					+ Util.parseSqlDate(data1, Global.gAcesso.getSgbd())
					+ " AND "
					+ Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
					+ "\nand E.ID_EXERCICIO = "
					+ Global.exercicio
					+ " AND E.ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id)
					+ "\nunion all"
					+ "\nselect P.ID_PAGTO, '1' AS TIPO, P.DATA, "
					+ "cast(E.ID_EMPENHO as integer), E.ID_FICHA, cast(P.ANULACAO as varchar(3)), "
					+ "cast(F.NOME as varchar(95)), P.VALOR "
					+ "\nfrom CONTABIL_PAGAMENTO P"
					+ "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
					+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO"
					+ "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
					+ "\ninner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
					+ "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND substring(D.ID_DESPESA from 1 for 8) = "
					+ Util.quotarStr(qry_ficha.getString("ID_DESPESA"))
					+ "\nand P.DATA BETWEEN "
					+ Util.parseSqlDate(data1, Global.gAcesso.getSgbd())
					+ " AND "
					+ Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
					+ "\nand P.ID_EXERCICIO = "
					+ Global.exercicio
					+ " AND P.ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id)
					+ "\nunion all"
					+ "\nselect C.ID_CREDITO, '2' AS TIPO, C.DATA, "
					+ "cast(0 as integer), C.ID_FICHA, cast('0' as varchar(3)), "
					+ "cast(' ' as varchar(95)), C.VALOR "
					+ "\nfrom CONTABIL_CREDITO C"
					+ "\ninner join CONTABIL_DECRETO D ON D.ID_DECRETO = C.ID_DECRETO AND D.ID_ORGAO = C.ID_ORGAO AND D.ID_EXERCICIO = C.ID_EXERCICIO AND D.ID_TIPOCRED = C.ID_TIPOCRED AND D.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL"
					+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = C.ID_FICHA and FH.ID_ORGAO = C.ID_ORGAO and FH.ID_EXERCICIO = C.ID_EXERCICIO"
					+ "\ninner join CONTABIL_DESPESA DE ON DE.ID_REGDESPESA = FH.ID_REGDESPESA"
					+ "\nwhere substring(DE.ID_DESPESA from 1 for 8) = "
					+ Util.quotarStr(qry_ficha.getString("ID_DESPESA"))
					+ "\nand C.DATA BETWEEN "
					+ Util.parseSqlDate(data1, Global.gAcesso.getSgbd())
					+ " and "
					+ Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
					+ "\nand C.ID_EXERCICIO = "
					+ Global.exercicio
					+ " AND C.ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id) + "\norder by 3,2,1";

			System.out.println(sql);
			// This first execution only tests whether the period has any movement at all.
			EddyDataSource.Query qry = acesso.newQuery(sql);

			total_orcada = vl_orcada;

			Tabela tab = new Tabela();
			if (qry.next()) {
				// The query is run again because next() above already consumed the first row.
				// Without this, the loop would skip it.
				qry = acesso.newQuery(sql);

				total_empenho = getEmpenho(qry_ficha
						.getString("ID_DESPESA"), Util.parseSqlDate(data1,
						Global.gAcesso.getSgbd()));
				// Opening balances come from movements strictly before data1, so rows dated on the
				// start day are counted only once, in the loop. Example: budget 10000 and prior
				// commitments 4000 give saldo 6000.
				total_saldo = vl_orcada - total_empenho;

				total_pagto = getPagamento(qry_ficha
						.getString("ID_DESPESA"), Util.parseSqlDate(data1,
						Global.gAcesso.getSgbd()));
				// Continuing the example, prior payments of 1500 give divida 4000 - 1500 = 2500.
				total_divida = total_empenho - total_pagto;

				while (qry.next()) {
					tab = new Tabela();
					tab.setDotacao(vl_orcada);
					// Years before 2013 use an 8-digit mask. Later years use an 11-digit mask with
					// a final three-digit group.
					if (Global.exercicio < 2013)
						tab.setDespesa(Util.mascarar("#.#.##.##.##",
								qry_ficha.getString("ID_DESPESA"))
								+ " " + qry_ficha.getString("NOME"));
					else
						tab.setDespesa(Util.mascarar("#.#.##.##.##.###",
								qry_ficha.getString("ID_DESPESA"))
								+ " " + qry_ficha.getString("NOME"));

					tab.setDia(Util.getDia(qry.getDate("DATA")));
					tab.setMes(getNomeMes(Util.getMes(qry.getDate("DATA"))));
					tab.setExercicio(String.valueOf(Global.exercicio));

					// A commitment raises the commitment total and the debt, and lowers the saldo.
					// Continuing the example, a 500 commitment gives empenho_total 4500, saldo
					// 5500 and divida 3000.
					if (qry.getInt("TIPO") == 0) {
						tab.setEmpenho(qry.getDouble("VALOR"));
						// The history reads as the getHistorico prefix, then the commitment number
						// padded to four digits (37 becomes "0037"), then the supplier name.
						tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry
								.getString("TIPO_DESPESA"))
								+ Util.formatar("0000", qry
										.getInt("ID_EMPENHO"))
								+ " " + qry.getString("NOME"));
						total_empenho += qry.getDouble("VALOR");
						tab.setEmpenho_total(total_empenho);
						total_saldo -= qry.getDouble("VALOR");
						total_divida += qry.getDouble("VALOR");
						tab.setSaldo(total_saldo);
						tab.setDivida(total_divida);

					} else if (qry.getInt("TIPO") == 1) {
						// A payment raises the payment total and lowers the debt, but leaves the
						// saldo unchanged. Continuing the example, a 300 payment gives pago_total
						// 1800 and divida 2700.
						tab.setPago(qry.getDouble("VALOR"));
						tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry
								.getString("TIPO_DESPESA"))
								+ Util.formatar("0000", qry
										.getInt("ID_EMPENHO"))
								+ " " + qry.getString("NOME"));
						total_pagto += qry.getDouble("VALOR");
						total_divida -= qry.getDouble("VALOR");
						tab.setPago_total(total_pagto);
						tab.setDivida(total_divida);

					} else if (qry.getInt("TIPO") == 2) {
						// A credit raises both the available saldo and the total budget. The
						// dotacao column keeps the starting budget, and the history comes from the
						// credit id in the first column.
						tab.setOrcada(qry.getDouble("VALOR"));
						tab.setHistorico(getCredito(qry.getInt("ID_REGEMPENHO")));
						total_saldo += qry.getDouble("VALOR");
						total_orcada += qry.getDouble("VALOR");
						tab.setSaldo(total_saldo);

					}

					// Every row carries the totals as they stand after its own movement, so the
					// last row of a code holds that code's closing values.
					tab.setVl_total_empenho(total_empenho);
					tab.setVl_total_saldo(total_saldo);
					tab.setVl_total_divida(total_divida);
					tab.setVl_total_pagto(total_pagto);
					tab.setVl_total_dotacao(total_orcada);

					lista.add(tab);
				}

			} else {
				// Placeholder row for a code with no movement. All totals are zero, and dia is
				// left at its default.
				tab = new Tabela();
				tab.setDotacao(vl_orcada);
				if (Global.exercicio < 2013)
					tab.setDespesa(Util.mascarar("#.#.##.##.##",
							qry_ficha.getString("ID_DESPESA"))
							+ " " + qry_ficha.getString("NOME"));
				else
					tab.setDespesa(Util.mascarar("#.#.##.##.##.###",
							qry_ficha.getString("ID_DESPESA"))
							+ " " + qry_ficha.getString("NOME"));

				tab.setExercicio(String.valueOf(Global.exercicio));
				tab.setMes("");
				tab.setEmpenho(0.0);
				tab.setHistorico("NÃO HOUVE MOVIMENTAÇÃO NESTE PERÍODO");
				tab.setEmpenho_total(0.0);
				tab.setSaldo(0.0);
				tab.setDivida(0.0);

				tab.setVl_total_empenho(0.0);
				tab.setVl_total_saldo(0.0);
				tab.setVl_total_divida(0);
				tab.setVl_total_pagto(0.0);
				tab.setVl_total_dotacao(0.0);

				lista.add(tab);
			}
		}

		return lista;
	}

	/**
	 * Returns a pair of values: [0] is the sum of VL_ORCADA for every ficha under the code plus
	 * credits dated before data, and [1] is the commitments dated before data. data must already
	 * be an SQL date literal, because it is joined into the text as-is.
	 */
	public double[] getDotacao(String id_orgao, int id_exercicio,
			String id_ficha, String data) {
		double[] out = new double[2];

		String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
				+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where substring(D.ID_DESPESA from 1 for 8) = "
				+ Util.quotarStr(id_ficha)
				+ " AND E.ID_EXERCICIO = "
				+ id_exercicio
				+ "\n"
				+ "and E.ID_ORGAO = "
				+ Util.quotarStr(id_orgao)
				+ " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
				+ "and E.DATA < " + data;

		EddyDataSource.Query qry = acesso.newQuery(sql);
		double vl_gasto = 0;
		if (qry.next())
			vl_gasto = qry.getDouble(1);

		// The budget is summed over every ficha whose expense code starts with the given eight
		// characters, not over a single ficha.
		sql = "SELECT sum(FH.VL_ORCADA) FROM CONTABIL_FICHA_DESPESA FH\n"
				+ "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where substring(D.ID_DESPESA from 1 for 8) = "
				+ Util.quotarStr(id_ficha)
				+ " AND FH.ID_EXERCICIO = "
				+ id_exercicio
				+ " AND FH.ID_ORGAO = "
				+ Util.quotarStr(id_orgao);

		qry = acesso.newQuery(sql);
		double vl_orcada = 0;
		if (qry.next())
			vl_orcada = qry.getDouble(1);

		// agora soma o valor de credito/anulacao
		double vl_credito = getSaldoCredito(id_orgao, id_exercicio, id_ficha,
				data, false);

		out[0] = vl_orcada + vl_credito;
		out[1] = vl_gasto;

		return out;
	}

	/**
	 * Sums the credits for every ficha under the code. ateData selects an inclusive (<=) or strict
	 * (<) date bound. data must already be an SQL date literal.
	 */
	public double getSaldoCredito(String id_orgao, int id_exercicio,
			String id_despesa, String data, boolean ateData) {

		String sql = "SELECT sum(E.VALOR) FROM CONTABIL_CREDITO E\n"
				+ "inner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "WHERE FH.ID_ORGAO = "
				+ Util.quotarStr(id_orgao)
				+ " AND FH.ID_EXERCICIO = "
				+ id_exercicio
				+ "\nand substring(D.ID_DESPESA from 1 for 8) = "
				+ Util.quotarStr(id_despesa);

		if (ateData)
			sql = sql + " AND DATA <= " + data;
		else
			sql = sql + " AND DATA < " + data;

		EddyDataSource.Query qry = acesso.newQuery(sql);

		if (qry.next()) {
			return qry.getDouble(1);
		} else
			return 0;
	}

	/**
	 * Sums the 'EMO' and 'EOA' commitments for the code dated strictly before data. Organ and year
	 * come from Global, not from parameters.
	 */
	private double getEmpenho(String id, String data) {

		String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
				+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where substring(D.ID_DESPESA from 1 for 8) = "
				+ Util.quotarStr(id)
				+ " AND E.ID_EXERCICIO = "
				+ Global.exercicio
				+ " AND E.ID_ORGAO = "
				+ Util.quotarStr(Global.Orgao.id)
				+ " AND E.TIPO_DESPESA IN ('EMO', 'EOA')" + "AND E.DATA < "
				+ data;

		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next())
			return qry.getDouble(1);
		else
			return 0.0;
	}

	/**
	 * Sums the payments dated strictly before data whose commitment is of type 'EMO', 'EOA', 'SEO'
	 * or 'SOA'. This is a wider set of types than getEmpenho counts.
	 */
	private double getPagamento(String id, String data) {
		String sql = "select sum(P.VALOR) \n" + "from CONTABIL_PAGAMENTO P\n"
				+ "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
				+ "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
				+ "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
				+ "where substring(D.ID_DESPESA from 1 for 8) = "
				+ Util.quotarStr(id)
				+ " AND E.ID_EXERCICIO = "
				+ Global.exercicio
				+ "\n"
				+ "AND E.ID_ORGAO = "
				+ Util.quotarStr(Global.Orgao.id)
				+ " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
				+ "AND P.DATA < " + data;

		EddyDataSource.Query qry = acesso.newQuery(sql);
		if (qry.next())
			return qry.getDouble(1);
		else
			return 0;

	}

	/**
	 * Builds a credit's history as the credit type name in upper case plus the decree number
	 * masked as digits, a slash and the last four digits. Returns "CREDITO/ANULACAO" when no row
	 * matches.
	 */
	private String getCredito(int id) {
		String sql = "SELECT T.NOME, D.ID_DECRETO \n"
				+ "from CONTABIL_CREDITO C \n"
				+ "inner join CONTABIL_DECRETO D ON D.ID_DECRETO = C.ID_DECRETO AND D.ID_TIPOCRED = C.ID_TIPOCRED AND D.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL AND D.ID_LEI = C.ID_LEI \n"
				+ "inner join CONTABIL_TIPO_CREDITO T ON T.ID_TIPOCRED = D.ID_TIPOCRED \n"
				+ "where C.ID_CREDITO = " + id;
		EddyDataSource.Query qry = acesso.newQuery(sql);
		String maskDecreto = "";

		if (qry.next()) {
			String decreto = qry.getString("ID_DECRETO");
			// Adds one '#' for each digit before the last four. For example, decree "12345" gives
			// the mask "#/####" and the text "1/2345". A decree of four digits or fewer gets only
			// "/####".
			for (int x = 0; x < decreto.length() - 4; x++) {
				maskDecreto = maskDecreto + "#";
			}
			return qry.getString("NOME").toUpperCase() + " "
					+ Util.mascarar(maskDecreto + "/####", qry.getString("ID_DECRETO"));
		}

		return "CREDITO/ANULACAO";
	}

	/**
	 * id is the TIPO of the union row. For commitments, tipo "EMO" gives the normal wording and
	 * any other type gives the annulment wording. For payments, a trimmed "N" means a normal
	 * payment and anything else an annulled one. Other ids return an empty prefix.
	 */
	private String getHistorico(int id, String tipo) {
		if (id == 0) {
			if (tipo.equals("EMO")) {
				return "EMPENHO No. ";
			} else {
				return "ANULADO EMPENHO No.";
			}
		} else if (id == 1) {
			if (tipo.trim().equals("N")) {
				return "PAGO EMPENHO No. ";
			} else {
				return "ANULADO PAGTO EMPENHO No.";
			}
		} else if (id == 5) {
			if (tipo.trim().equals("N")) {
				return "PAGO EMPENHO No. ";
			} else {
				return "ANULADO PAGTO EMPENHO No.";
			}
		}
		return "";
	}

	/**
	 * Maps month numbers 1 to 12 to three-letter Portuguese abbreviations. Any other value gives
	 * an empty string.
	 */
	private String getNomeMes(int mes) {
		switch (mes) {
		case 1:
			return "JAN";

		case 2:
			return "FEV";

		case 3:
			return "MAR";

		case 4:
			return "ABR";

		case 5:
			return "MAI";

		case 6:
			return "JUN";

		case 7:
			return "JUL";

		case 8:
			return "AGO";

		case 9:
			return "SET";

		case 10:
			return "OUT";

		case 11:
			return "NOV";

		case 12:
			return "DEZ";

		default:
			return "";
		}
	}

	/**
	 * One printable report row, read by Jasper through its getters. It is an inner, non-static
	 * class, so each instance is tied to a RptRazaoDespesa.
	 */
	public class Tabela {
		private String despesa, mes, exercicio, funcional, unidade, executora,
				natureza, projeto, historico;
		private int dia;
		/**
		 * Fields without the vl_total_ prefix hold the row's own amount or running figure. The
		 * vl_total_ fields repeat the running totals after this row.
		 */
		private double orcada, empenho, empenho_total, saldo, pago, pago_total,
				divida, dotacao, vl_total_empenho, vl_total_saldo,
				vl_total_pagto, vl_total_divida, vl_total_dotacao;

		public String getDespesa() {
			return despesa;
		}

		public void setDespesa(String despesa) {
			this.despesa = despesa;
		}

		public int getDia() {
			return dia;
		}

		public void setDia(int dia) {
			this.dia = dia;
		}

		public String getMes() {
			return mes;
		}

		public void setMes(String mes) {
			this.mes = mes;
		}

		public String getExercicio() {
			return exercicio;
		}

		public void setExercicio(String exercicio) {
			this.exercicio = exercicio;
		}

		public String getFuncional() {
			return funcional;
		}

		public void setFuncional(String funcional) {
			this.funcional = funcional;
		}

		public String getUnidade() {
			return unidade;
		}

		public void setUnidade(String unidade) {
			this.unidade = unidade;
		}

		public String getExecutora() {
			return executora;
		}

		public void setExecutora(String executora) {
			this.executora = executora;
		}

		public String getNatureza() {
			return natureza;
		}

		public void setNatureza(String natureza) {
			this.natureza = natureza;
		}

		public String getProjeto() {
			return projeto;
		}

		public void setProjeto(String projeto) {
			this.projeto = projeto;
		}

		public String getHistorico() {
			return historico;
		}

		public void setHistorico(String historico) {
			this.historico = historico;
		}

		public double getOrcada() {
			return orcada;
		}

		public void setOrcada(double orcada) {
			this.orcada = orcada;
		}

		public double getEmpenho() {
			return empenho;
		}

		public void setEmpenho(double empenho) {
			this.empenho = empenho;
		}

		public double getEmpenho_total() {
			return empenho_total;
		}

		public void setEmpenho_total(double empenho_total) {
			this.empenho_total = empenho_total;
		}

		public double getSaldo() {
			return saldo;
		}

		public void setSaldo(double saldo) {
			this.saldo = saldo;
		}

		public double getPago() {
			return pago;
		}

		public void setPago(double pago) {
			this.pago = pago;
		}

		public double getPago_total() {
			return pago_total;
		}

		public void setPago_total(double pagto_total) {
			this.pago_total = pagto_total;
		}

		public double getDivida() {
			return divida;
		}

		public void setDivida(double divida) {
			this.divida = divida;
		}

		public double getDotacao() {
			return dotacao;
		}

		public void setDotacao(double dotacao) {
			this.dotacao = dotacao;
		}

		public double getVl_total_empenho() {
			return vl_total_empenho;
		}

		public void setVl_total_empenho(double vl_total_empenho) {
			this.vl_total_empenho = vl_total_empenho;
		}

		public double getVl_total_saldo() {
			return vl_total_saldo;
		}

		public void setVl_total_saldo(double vl_total_saldo) {
			this.vl_total_saldo = vl_total_saldo;
		}

		public double getVl_total_pagto() {
			return vl_total_pagto;
		}

		public void setVl_total_pagto(double vl_total_pagto) {
			this.vl_total_pagto = vl_total_pagto;
		}

		public double getVl_total_divida() {
			return vl_total_divida;
		}

		public void setVl_total_divida(double vl_total_divida) {
			this.vl_total_divida = vl_total_divida;
		}

		public double getVl_total_dotacao() {
			return vl_total_dotacao;
		}

		public void setVl_total_dotacao(double vl_total_dotacao) {
			this.vl_total_dotacao = vl_total_dotacao;
		}

	}
}
