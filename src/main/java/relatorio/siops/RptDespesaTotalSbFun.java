/*
 * Builds a per-function expense report for the current exercise, limited to entries marked with a
 * SIOPS id, and shows it in a viewer or sends it to the printer. The constructor stores the
 * filters and opens a progress dialog at once. exibirRelatorio then calls getDados, which lists
 * the functions and, for each one, runs four sum queries (dotação, empenhada, liquidada, paga)
 * whose results fill one Despesa bean per row. The beans feed a JasperReports bean data source,
 * and the compiled template is filled with header parameters before output. The periodo flag
 * chooses, in every movement query, between the data1 to data2 range and the bim month cutoff.
 */
package relatorio.siops;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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

public class RptDespesaTotalSbFun {

	private Acesso acesso;
	private DlgProgresso progress;
	private String orgao = "";
	private String cmd = "";
	private Boolean ver_tela = true;
	private String where = "";
	private String data1 = "";
	private String data2 = "";

	private double vl_empenhada = 0;
	private double vl_liquidada = 0;
	private double vl_dotado = 0;
	private double vl_paga = 0;

	private double sumVal5;

	/**
	 * Month cutoff used when periodo is false: movement queries keep months up to and including
	 * bim, and the header shows bim / 2 as the bimester number. For example, bim 6 keeps January
	 * to June and prints 3° Bimestre. Integer division means bim 5 prints 2° Bimestre while still
	 * including May.
	 */
	private int bim;
	/**
	 * When true, each movement query filters its date column with BETWEEN data1 and data2 instead
	 * of the bim month cutoff, and the header shows the date range.
	 */
	private boolean periodo;

	public double getVl_dotado() {
		return vl_dotado;
	}

	public void setVl_dotado(double vl_dotado) {
		this.vl_dotado = vl_dotado;
	}

	/**
	 * Shows the progress dialog before any query runs; its maximum stays at zero until getDados
	 * learns the row count. The dates are only handed to Util.parseSqlDate, so they must be in the
	 * form that helper accepts.
	 */
	public RptDespesaTotalSbFun(Dialog dlg, Acesso a, String orgao, Boolean visualizar, String data1, String data2, int bim, boolean periodo) {
		this.acesso = a;
		this.orgao = orgao;
		this.ver_tela = visualizar;
		this.data1 = data1;
		this.data2 = data2;
		this.bim = bim;
		this.periodo = periodo;

		progress = new DlgProgresso(dlg, 0, 0);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Forces an immediate repaint so the label is drawn before the long-running queries start.
		progress.update(progress.getGraphics());
	}

	/**
	 * Runs the whole report in order: data first (which also advances the progress bar), then the
	 * organ header row, the parameters, the fill and the output. The progress dialog is disposed
	 * at the end whether filling succeeded or failed.
	 */
	public void exibirRelatorio() {
		InputStream gif_data = null;
		String sql = null;

		String cidade = "";
		String estado = "";
		byte[] brasao_bytes = null;

		// pega origem dos dados -----------------------------------------------------
		List dados = this.getDados();
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(dados);

		// dados cabecalho --------------------------------------------------------------------
		Date diaHoje = new Date();
		String usuario_data = "";
		usuario_data += Util.parseSqlToBrDate(diaHoje);

		// Busca BRASAO, cidade e estado do orgao ---------------------------------------------
		sql = "select ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO \n" + "from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr("020000");

		// If no row comes back or a column read fails, the exception is only logged. In that case
		// cidade and estado stay empty, no logo is built, and the report still fills.
		ResultSet qry = this.acesso.getQuery(sql);

		try {
			qry.next();
			brasao_bytes = qry.getBytes(3); // pega imagem em binário
			cidade = qry.getString(4); // pega cidade
			estado = qry.getString(5); // pega estado

		} catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		}

		// An ImageIcon with no image returns null from getImage, so the logo parameter is null
		// when the organ has no stored brasão.
		ImageIcon brasao = new ImageIcon();
		// Cria imagem se houver
		if (brasao_bytes != null) {
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		}

		// Define os parametros que serao passados para o relatorio ---------------------------------------------
		Map parametros = new HashMap();
		parametros.put("municipio", cidade);
		parametros.put("estado", estado);
		parametros.put("logo", brasao.getImage());
		parametros.put("empresa", Global.getRodape());

		parametros.put("usuario_data", usuario_data);

		// The template's orgao parameter carries the period caption, which is either the date
		// range or the bimester number derived from bim.
		if (periodo)
			parametros.put("orgao", "PERÍODO: " + data1 + " à " + data2);
		else
			parametros.put("orgao", bim / 2 + "° Bimestre");

		parametros.put("ano", Global.exercicio);

		parametros.put("total1", sumVal5);
		System.out.println(Util.parseSqlToBrFloat(Double.valueOf(sumVal5)));

		if (brasao_bytes != null)
			parametros.put("img", gif_data);

		// preenche relatório com dados -------------------------------------------------------
		JasperPrint impressao = null;
		// Template fields bind to Despesa getters by bean property name (idFuncao, nomeItem,
		// dotado, empenhada, liquidada, paga), so a getter rename changes the field mapping. A
		// missing template resource or a fill error lands in the catch below.
		try {

			// Faz correspondencia com os nomes dado a colunas e campos -----------------------------------------
			impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/despesaSbFunc.jasper"), parametros, ds);
			// exibe ou imprime de acordo com parametro
			if (ver_tela) {
				// exibe relatorio -----------------------------------------------------
				JasperViewer viewer = new JasperViewer(impressao, false);

				viewer.setVisible(true);
			} else {
				// envia para impressora -----------------------------------------------------
				progress.setVisible(false);
				// The progress dialog is hidden first, and the print goes to the default printer
				// without a print dialog. In viewer mode the progress dialog stays up until the
				// dispose below.
				JasperPrintManager.printReport(impressao, false);
			}

		} catch (Exception e) {
			// Any failure in filling, viewing or printing is reported to the user and logged, and
			// execution continues on to dispose the progress dialog.
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}

		progress.dispose();
	}

	/**
	 * One query lists the functions that have, in the current exercise, an empenho or a ficha with
	 * a SIOPS id. This listing is not restricted to the organ, while the per-function sums are.
	 * The row count sets the progress maximum, and each row then costs four more queries.
	 */
	public List getDados() {
		RptDespesaTotalSbFun.Despesa row;
		List dados = new ArrayList();
		String sql = "select cf.id_funcao as idFuncao, cf.nome as nome from contabil_funcao cf\n" + "inner join contabil_ficha_despesa cfd on cf.id_regfuncao = cfd.id_regfuncao\n"
				+ "inner join contabil_empenho ce on ce.id_ficha = cfd.id_ficha\n" + "where cfd.id_exercicio = " + Util.quotarStr(Integer.valueOf(Global.exercicio)) + "\n"
				+ "and (ce.id_siops is not null or cfd.id_siops is not null)" + "\ngroup by cf.id_funcao, cf.nome";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		int i = qry.getRowCount();
		this.progress.setMaxProgress(i);
		System.out.println(" Tamanho da MATRIZ ->" + i);

		String idFuncao = null;
		String nome = null;

		int progresso = 0;
		while (qry.next()) {
			progresso++;
			this.progress.setProgress(progresso);

			// Despesa is a non-static inner class, so it must be created through an enclosing
			// instance.
			row = this.new Despesa();

			idFuncao = qry.getString("idFuncao"); // pega idFuncao
			nome = qry.getString("nome"); // pega nome

			// Only the displayed id gets the 10. prefix, for example 301 becomes 10.301; the sum
			// queries receive the raw idFuncao.
			row.setidFuncao("10." + idFuncao);
			row.setNomeItem(nome);
			row.setDotado(getDotado(idFuncao));
			row.setEmpenhada(getEmpenhada(idFuncao));
			row.setLiquidada(getLiquidada(idFuncao));
			row.setPaga(getPago(idFuncao));

			dados.add(row);

		}

		return dados;
	}

	/**
	 * Sums the dotação of SIOPS fichas for the function, organ and exercise. The extra join to the
	 * parent function keeps only functions whose id_parente matches a registered function, and
	 * idFuncao is spliced in without quotes. Grouping by function gives at most one row, and no
	 * row or a failure leaves 0.
	 */
	private double getDotado(String idFuncao) {
		String sql;

		double dotado = 0;

		sql = "select sum(cfs.dotacao) as dotado \n" + "from contabil_ficha_siops cfs\n" + "inner join contabil_ficha_despesa cd on cd.id_ficha = cfs.id_ficha_despesa\n"
				+ "inner join contabil_funcao cf on cf.id_regfuncao = cd.id_regfuncao\n" + "inner join contabil_funcao cfu on cf.id_parente = cfu.id_regfuncao  \n"
				+ "where cfs.id_siops is not null\n" + "and cf.id_funcao = " + idFuncao + "\nand cd.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" + "and cd.id_exercicio = "
				+ Util.quotarStr(Integer.valueOf(Global.exercicio)) + "\ngroup by cf.id_funcao";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		try {
			if (qry.next())
				dotado = qry.getDouble("dotado");
		} catch (Exception e) {
			System.out.println("Falha ao obter Total. " + e);
		}

		return dotado;
	}

	/**
	 * Sums empenho values for the function and organ in the current exercise, filtering on the
	 * empenho date ce.DATA. Period mode uses a BETWEEN range and bimester mode uses month <= bim.
	 * Returns 0 when no row matches or the query fails.
	 */
	private double getEmpenhada(String idFuncao) {
		String sql;

		double empenhada = 0;

		String and_sql = "";

		if (periodo)
			and_sql += "\nand ce.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\nand" + Util.parseSqlDate(data2, acesso.getSgbd());
		else
			and_sql += "\nand EXTRACT(MONTH FROM ce.DATA) <= " + bim;

		sql = "select sum(ce.valor) empenhada from contabil_funcao cf\n" + "inner join contabil_ficha_despesa cfd on cf.id_regfuncao = cfd.id_regfuncao\n"
				+ "inner join contabil_empenho ce on ce.id_ficha = cfd.id_ficha\n" + "where ce.id_siops is not null\n" + "and cfd.id_exercicio = "
				+ Util.quotarStr(Integer.valueOf(Global.exercicio)) + "\nand ce.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\nand cf.id_funcao =  " + Util.quotarStr(idFuncao) + and_sql + "\ngroup by cf.id_funcao";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		try {
			if (qry.next())
				empenhada = qry.getDouble("empenhada");
		} catch (Exception e) {
			System.out.println("Falha ao obter Total. " + e);
		}

		return empenhada;
	}

	/**
	 * In period mode the range tests the liquidation date cl.DATA. In bimester mode the cutoff tests
	 * the liquidation date cl.DATA. Returns 0 when nothing matches or the query fails.
	 */
	private double getLiquidada(String idFuncao) {
		String sql;

		double liquidada = 0;

		String and_sql = "";

		if (periodo)
			and_sql += "\nand cl.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\nand" + Util.parseSqlDate(data2, acesso.getSgbd());
		else
			and_sql += "\nand EXTRACT(MONTH FROM cl.DATA) <= " + bim;

		// Each liquidação is joined to its empenho, so the sum covers liquidations of SIOPS-marked
		// empenhos of this organ whose exercise matches on both the ficha and the empenho.
		sql = "select sum(cl.valor) as soma from contabil_funcao cf\n" + "inner join contabil_ficha_despesa cfd on cf.id_regfuncao = cfd.id_regfuncao\n"
				+ "inner join contabil_empenho ce on ce.id_ficha = cfd.id_ficha\n" + "inner join contabil_liquidacao cl on cl.id_regempenho = ce.id_regempenho\n"
				+ "where ce.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" + "and cfd.id_exercicio = " + Util.quotarStr(Integer.valueOf(Global.exercicio)) + "\nand ce.id_siops is not null" + "\nand ce.id_exercicio = "
				+ Global.exercicio + "\n" + "and cf.id_funcao = " + idFuncao + and_sql + "\ngroup by cf.id_funcao";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		try {
			if (qry.next())
				liquidada = qry.getDouble("soma");
		} catch (Exception e) {
			System.out.println("Falha ao obter Total. " + e);
		}

		return liquidada;
	}

	/**
	 * In period mode the range tests the payment date cp.DATA. In bimester mode the cutoff tests
	 * the payment date cp.DATA. Returns 0 when nothing matches or the query fails.
	 */
	private double getPago(String idFuncao) {
		String sql;

		double pago = 0;

		String and_sql = "";

		if (periodo)
			and_sql += "\nand cp.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\nand" + Util.parseSqlDate(data2, acesso.getSgbd());
		else
			and_sql += "\nand EXTRACT(MONTH FROM cp.DATA) <= " + bim;

		// Has the same shape as the liquidação sum, with payments joined through id_regempenho. An
		// empenho with several payments contributes each payment value.
		sql = "select sum(cp.valor) as paga from contabil_funcao cf\n" + "inner join contabil_ficha_despesa cfd on cf.id_regfuncao = cfd.id_regfuncao\n"
				+ "inner join contabil_empenho ce on ce.id_ficha = cfd.id_ficha\n" + "inner join contabil_pagamento cp on cp.id_regempenho = ce.id_regempenho\n" + "where ce.id_orgao = "
				+ Util.quotarStr(Global.Orgao.id) + "\nand ce.id_siops is not null" + "\nand cfd.id_exercicio = " + Util.quotarStr(Integer.valueOf(Global.exercicio))

				+ "\nand ce.id_exercicio = " + Global.exercicio + "\n" + "and cf.id_funcao = " + idFuncao + and_sql + "\ngroup by cf.id_funcao";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		try {
			if (qry.next())
				pago = qry.getDouble("paga");
		} catch (Exception e) {
			System.out.println("Falha ao obter Total. " + e);
		}

		return pago;
	}

	// CLASSES ANINHADAS -------------------------------------------------------------------------------
	public class Despesa {

		/**
		 * The Jasper template reads its field names from the property names of these getters; for
		 * example, getidFuncao yields idFuncao.
		 */
		private String idFuncao;
		private String nomeItem; // nome agrupador
		private double empenhada;
		private double liquidada;
		private double dotado;
		private double paga;

		public double getDotado() {
			return dotado;
		}

		public void setDotado(double dotado) {
			this.dotado = dotado;
		}

		/**
		 * @return the idFuncao
		 */
		public String getidFuncao() {
			return idFuncao;
		}

		/**
		 * @param idFuncao the idFuncao to set
		 */
		public void setidFuncao(String idFuncao) {
			this.idFuncao = idFuncao;
		}

		/**
		 * @return the nomeItem
		 */
		public String getNomeItem() {
			return nomeItem;
		}

		/**
		 * @param nomeItem the nomeItem to set
		 */
		public void setNomeItem(String nomeItem) {
			this.nomeItem = nomeItem;
		}

		/**
		 * @return the empenhada
		 */
		public double getEmpenhada() {
			return empenhada;
		}

		/**
		 * @param empenhada the empenhada to set
		 */
		public void setEmpenhada(double empenhada) {
			this.empenhada = empenhada;
		}

		/**
		 * @return the liquidada
		 */
		public double getLiquidada() {
			return liquidada;
		}

		/**
		 * @param liquidada the liquidada to set
		 */
		public void setLiquidada(double liquidada) {
			this.liquidada = liquidada;
		}

		/**
		 * @return the paga
		 */
		public double getPaga() {
			return paga;
		}

		/**
		 * @param paga the paga to set
		 */
		public void setPaga(double paga) {
			this.paga = paga;
		}
	}

}
