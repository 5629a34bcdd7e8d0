/*
 * Builds a per-revenue-item report of SIOPS-marked revenue entries for the current exercise, with
 * a grand total, and shows or prints it. getDados lists the revenue items, sums each one's entries
 * for the organ through getReceita, stores the sums in Despesa beans and accumulates them in
 * sumVal5. exibirRelatorio must call getDados before building its parameters, since total1 reads
 * that accumulated value. It then fills the compiled template and opens a viewer or prints. The
 * periodo flag chooses between a date range and a month cutoff.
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

public class RptReceitaAdmDireta {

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
	private double vl_paga = 0;

	/**
	 * Grand total of all rows, reset to 0 and rebuilt on every getDados call; exibirRelatorio
	 * passes it as total1.
	 */
	private double sumVal5;

	private int bim;
	private boolean periodo;

	/**
	 * Opens the progress dialog right away; its maximum is set later from the item count in
	 * getDados.
	 */
	public RptReceitaAdmDireta(Dialog dlg, Acesso a, String orgao, Boolean visualizar, String data1, String data2, int bim, boolean periodo) {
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
		progress.update(progress.getGraphics());
	}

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

		ResultSet qry = this.acesso.getQuery(sql);

		try {
			qry.next();
			brasao_bytes = qry.getBytes(3); // pega imagem em binário
			cidade = qry.getString(4); // pega cidade
			estado = qry.getString(5); // pega estado

		} catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		}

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

		if (periodo)
			parametros.put("orgao", "PERÍODO: " + data1 + " à " + data2);
		else
			parametros.put("orgao", bim / 2 + "° Bimestre");

		parametros.put("ano", Global.exercicio);

		// Holds the full total only because getDados already ran above in this method. For
		// example, item sums of 100.0 and 250.5 give a total1 of 350.5.
		parametros.put("total1", sumVal5);
		System.out.println(Util.parseSqlToBrFloat(Double.valueOf(sumVal5)));

		if (brasao_bytes != null)
			parametros.put("img", gif_data);

		// preenche relatório com dados -------------------------------------------------------
		JasperPrint impressao = null;
		// Template fields bind to the Despesa bean properties idReceita, nome and receita by
		// getter name. Failures in filling, viewing or printing are shown to the user, and the
		// progress dialog is still disposed afterwards.
		try {

			// Faz correspondencia com os nomes dado a colunas e campos -----------------------------------------
			impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/receitaAdmDireta.jasper"), parametros, ds);
			// exibe ou imprime de acordo com parametro
			if (ver_tela) {
				// exibe relatorio -----------------------------------------------------
				JasperViewer viewer = new JasperViewer(impressao, false);

				viewer.setVisible(true);
			} else {
				// envia para impressora -----------------------------------------------------
				progress.setVisible(false);
				JasperPrintManager.printReport(impressao, false);
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}

		progress.dispose();
	}

	/**
	 * The listing query filters only on the SIOPS mark and the exercise, not on the organ. An item
	 * whose entries belong to other organs still gets a row holding whatever the organ-filtered
	 * sum in getReceita returns.
	 */
	public List getDados() {
		RptReceitaAdmDireta.Despesa row;
		List dados = new ArrayList();
		String sql = "select cr.id_receita as idReceita, cr.nome as nome from contabil_receita cr\n" + "inner join contabil_ficha_receita cfr on cr.id_regreceita = cfr.id_regreceita\n\n"
				+ "inner join contabil_lancto_receita clr on clr.id_ficha = cfr.id_ficha\n" + "where clr.id_siops is not null\n" + "and cr.id_exercicio = " + Global.exercicio
				+ "\ngroup by cr.id_receita, cr.nome";

		EddyDataSource.Query qry = acesso.newQuery(sql);

		int i = qry.getRowCount();
		this.progress.setMaxProgress(i);
		System.out.println(" Tamanho da MATRIZ ->" + i);

		String idReceita = null;
		String nome = null;

		int progresso = 0;
		// Reset here so a second call does not add onto the previous total.
		sumVal5 = 0;
		while (qry.next()) {
			progresso++;
			this.progress.setProgress(progresso);

			row = this.new Despesa();

			idReceita = qry.getString("idReceita"); // pega idReceita
			nome = qry.getString("nome"); // pega nome

			row.setidReceita(idReceita);
			row.setNome(nome);
			row.setReceita(getReceita(idReceita));
			sumVal5 += row.getReceita();

			dados.add(row);

		}
		return dados;
	}

	/**
	 * Sums the item's SIOPS-marked entries for the organ and exercise. With no GROUP BY, the
	 * aggregate returns a single row even when nothing matches, and any failure leaves 0.
	 */
	private double getReceita(String idReceita) {
		String sql;

		double receita = 0;

		// Bimester mode keeps months strictly before bim, for example bim 4 keeps January to
		// March. In period mode the dates are formatted for the database type of Global.gAcesso,
		// not of the acesso field.
		String and_sql = "";

		if (periodo)
			and_sql += "\nand clr.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + "\nand " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		else
			and_sql += "\nand EXTRACT(MONTH FROM clr.DATA) < " + bim;

		sql = "select sum(clr.valor) as soma from contabil_receita cr\n" + "inner join contabil_ficha_receita cfr on cr.id_regreceita = cfr.id_regreceita\n"
				+ "inner join contabil_lancto_receita clr on clr.id_ficha = cfr.id_ficha\n" + "where cr.id_receita = " + idReceita + "\nand clr.id_siops is not null" + "\nand cr.id_exercicio = "
				+ Global.exercicio + "\nand clr.id_orgao = " + Util.quotarStr(Global.Orgao.id) + and_sql;

		EddyDataSource.Query qry = acesso.newQuery(sql);

		try {
			if (qry.next())
				receita = qry.getDouble("soma");
		} catch (Exception e) {
			System.out.println("Falha ao obter Total. " + e);
		}

		return receita;
	}

	// CLASSES ANINHADAS -------------------------------------------------------------------------------
	public class Despesa {

		/**
		 * Holds one report row per revenue item, with the receita field holding the organ-filtered
		 * sum from getReceita.
		 */
		private String idReceita;
		private String nome; // nome agrupador
		private double receita;

		/**
		 * @return the idReceita
		 */
		public String getidReceita() {
			return idReceita;
		}

		/**
		 * @param idReceita the idReceita to set
		 */
		public void setidReceita(String idReceita) {
			this.idReceita = idReceita;
		}

		/**
		 * @return the nome
		 */
		public String getNome() {
			return nome;
		}

		/**
		 * @param nome the nome to set
		 */
		public void setNome(String nome) {
			this.nome = nome;
		}

		/**
		 * @return the receita
		 */
		public double getReceita() {
			return receita;
		}

		/**
		 * @param receita the receita to set
		 */
		public void setReceita(double receita) {
			this.receita = receita;
		}
	}

}
