/*
 * Builds the synthetic availability-by-application report and either shows it in a viewer or sends
 * it to the printer. The constructor stores the connection, output flag, caller SQL and date
 * range, and opens a progress dialog. exibirRelatorio calls getRelatorio, which runs the caller's
 * SQL and, for each row, issues a series of aggregate queries keyed on the row's resource id to
 * fill one Tabela bean. It then reads the organ header and fills the compiled Jasper template with
 * the beans. Global.Orgao.id and Global.exercicio scope most queries, and data1/data2 bound the
 * period filters, so these globals must be set before a report is built.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDisponibilidadeAplicacaoSintetico {
	private Acesso acesso;
	private DlgProgresso progress;
	/**
	 * Caller-supplied SQL: getRelatorio reads column 1 as the resource id and column 2 as its
	 * description. Column 1 must have at least three characters, because most helpers take
	 * id.substring(0, 3).
	 */
	private String cmd = "";
	/**
	 * True opens an on-screen viewer; otherwise the report goes straight to the default printer.
	 */
	private Boolean ver_tela = true;
	/**
	 * Period bounds as text; each helper converts them with Util.parseSqlDate for the current
	 * SGBD, and the report title prints them unchanged.
	 */
	private String data1, data2;

	public RptDisponibilidadeAplicacaoSintetico(Acesso a, Boolean visualizar, String sql, String data1, String data2) {
		this.acesso = a;
		this.ver_tela = visualizar;
		this.cmd = sql;
		this.data1 = data1;
		this.data2 = data2;
		// The dialog is shown here so it is already visible while getRelatorio runs its row loop;
		// update(getGraphics()) forces an immediate paint before that blocking work starts.
		progress = new DlgProgresso(null);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		progress.update(progress.getGraphics());
	}

	public void exibirRelatorio() {
		String cidade = null, secretaria = null, setor = null, estado = null, orgao = null;

		// Rows are built before the header query so the progress bar covers the expensive per-row
		// queries.
		List lista = getRelatorio();

		// cria o objeto JRDataSource
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

		// prepara os dados do relatório
		String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		ResultSet qry = acesso.getQuery(sql);
		byte[] brasao_bytes = null;
		try {
			// If no organ row matches, the getString calls throw and are caught, so orgao and
			// estado stay null and no logo bytes are read; the report is still filled.
			qry.next();
			orgao = qry.getString(1);
			cidade = qry.getString(3);
			estado = qry.getString(4);
			brasao_bytes = qry.getBytes(2);
		} catch (Exception e) {
			System.out.println("Falha ao obter orgao. " + e);
		} finally {
			try {
				// Closing the statement also releases the result set it produced.
				qry.getStatement().close();
			} catch (Exception e) {
			}
		}

		// With no stored logo the icon keeps no image, so the "logo" parameter becomes null.
		ImageIcon brasao = new ImageIcon();
		if (brasao_bytes != null) {
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		}

		// cria o usuario e a data da impressao
		String usuario_data = Global.Usuario.nome + " - ";
		usuario_data += Util.parseSqlToBrDate(new Date());

		// Parametros do relatório
		Map parametros = new HashMap();
		parametros.put("orgao", orgao);
		parametros.put("logo", brasao.getImage());
		parametros.put("empresa", Global.getRodape());
		parametros.put("usuario_data", usuario_data);
		parametros.put("titulo", "DISPONIBILIDADE POR APLICAÇÃO SINTÉTICO - " + data1 + " À " + data2);
		parametros.put("setor", setor);
		parametros.put("estado", estado);
		parametros.put("exercicio", String.valueOf(Global.exercicio));
		parametros.put("data", "DATA: " + Util.hoje());

		JasperPrint impressao = null;
		InputStream input = null;
		// The dialog is closed before the fill, so no progress is shown while Jasper renders.
		progress.dispose();
		try {
			input = getClass().getResourceAsStream("/rpt/disponibilidaderecurso.jasper");
			impressao = JasperFillManager.fillReport(input, parametros, ds);
			if (ver_tela == true) {
				// The false argument keeps the application running when the viewer window is
				// closed.
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} else {
				// The false argument prints without showing a print dialog.
				JasperPrintManager.printReport(impressao, false);
			}
		} catch (Exception e) {
			progress.dispose();
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} finally {
			// The template stream is closed whether the fill succeeded or failed.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Builds one Tabela per row of cmd. Each row triggers twelve aggregate queries, plus more
	 * inside getDividaExtra, so the cost grows with rows times extra fichas.
	 */
	public List getRelatorio() {
		Tabela tab;
		List lista = new ArrayList();

		EddyDataSource.Query qry = this.acesso.newQuery(cmd);

		// Progress is set to i before the row is processed, so the bar tops out at rowCount minus
		// one.
		progress.setMaxProgress(qry.getRowCount());
		int i = 0;
		while (qry.next()) {
			progress.setProgress(i);
			tab = new Tabela();
			tab.setRecurso(qry.getString(1) + " " + qry.getString(2));
			double vl_anterior = getAnterior(qry.getString(1));
			double vl_deposito = getDeposito(qry.getString(1));
			double vl_retirada = getRetirada(qry.getString(1));
			// Bank balance for the resource: carried-over deposits plus period deposits minus
			// period withdrawals, e.g. 1000 + 500 − 300 = 1200.
			double vl_saldo = (vl_anterior + vl_deposito) - vl_retirada;

			tab.setValor1(vl_saldo);

			// calcula a liquidado
			double vl_pagamento = getPagamento(qry.getString(1));
			double vl_pagtoresto = getPagtoResto(qry.getString(1));
			// Liquidated but still unpaid in the period, e.g. 800 liquidated − 500 paid = 300.
			double vl_liquidada = getLiquidada(qry.getString(1)) - vl_pagamento;

			tab.setValor2(vl_liquidada);

			// calcula a empenhado
			double vl_empenhada = getEmpenhada(qry.getString(1)) - vl_pagamento;
			// calcula o resto
			double vl_resto = (getResto(qry.getString(1)) - getCancelaResto(qry.getString(1))) - vl_pagtoresto;

			tab.setValor3(vl_empenhada);
			tab.setValor6(vl_resto);

			// calcula dívida flutuante
			double dividaExtra = getDividaExtra(qry.getString(1), vl_pagamento);

			// With the figures above, valor4 = 1200 − 300 = 900, and with resto 100 and extra debt
			// 50, valor5 = 1200 − (400 + 100 + 50) = 650.
			tab.setValor4(vl_saldo - vl_liquidada);
			tab.setValor5(vl_saldo - ((vl_empenhada + vl_resto) + dividaExtra));
			tab.setValor7(dividaExtra);

			// calcula o reservado
			tab.setVlReservado(getReserva(qry.getString(1)));

			// calcula o rcms
			tab.setVlRcms(getVlRcms(qry.getString(1)));
			lista.add(tab);
			i++;
		}

		return lista;
	}

	/**
	 * Sums EMO/EOA commitments of the current exercicio dated in the period whose expense ficha's
	 * application starts with the same three characters as id. SUM returns one row even when
	 * nothing matches, so get(0) exists; its value passes through Util.extrairDouble.
	 */
	public double getEmpenhada(String id) {
		String condicao = "";
		condicao = " AND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E " + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio
				+ " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
				+ " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}
	/**
	 * Sums active (ATIVO = 'S') reserve items in the period for fichas whose application shares
	 * id's three-character prefix.
	 */
	public double getReserva(String id) {
		String sql = "SELECT SUM(R.VALOR)\n" +
		"FROM CONTABIL_RESERVA2_ITEM R \n" + 
		"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = R.ID_FICHA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n"+
		"WHERE R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
		"AND R.ID_EXERCICIO = " + Global.exercicio + "\n"+
		"AND R.ATIVO = 'S' "+ "\n"+
		"AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + "\n" +
		"AND R.DATA BETWEEN " +   Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		
		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Sums winning-supplier item values of requisitions in the period that are not excluded, not
	 * written off and whose items have no purchase id. Unlike the other helpers, it matches the
	 * full ID_APLICACAO rather than a three-character prefix.
	 */
	private double getVlRcms(String id) {
		String sql = "select SUM(RFI.VALOR) from RCMS R \n" +
		"left join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and" +
		" RFI.ID_EXERCICIO = R.ID_EXERCICIO and " +
		"RFI.ID_ORGAO = R.ID_ORGAO\n" +
		"left join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = R.ID_FICHA and " +
		"FH.ID_ORGAO = R.ID_ORGAO and FH.ID_EXERCICIO = R.ID_EXERCICIO\n"+
		"where RFI.VENCEDOR = 'S' \n"+
		"and RFI.ID_COMPRA is NULL\n" +
		"and R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+ "\n"+
		"and R.EXCLUIDA = 'N'"+
		"\nand (select count(*) from COMPRA C " +
		"\ninner join RCMS rr on rr.id_rcms = c.id_rcms and rr.id_orgao = c.id_orgao and c.id_exercicio = rr.id_exercicio" +
		"\nwhere C.ID_RCMS = R.ID_RCMS "+
		"\nand C.ID_EXERCICIO = R.ID_EXERCICIO "+
		"\nand C.ID_ORGAO = R.ID_ORGAO" +
		"\nand R.BAIXA = 'S'" +
		"\nand C.EXCLUIDA = 'N') = 0"+
		"\nand coalesce(R.BAIXA, 'N') <> 'S'"+
		"\nand FH.ID_APLICACAO = " + Util.quotarStr(id)+
		"\nand R.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		
		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Sums variations on EMR commitments up to data2, across all exercicios up to the current one,
	 * for the resource prefix. Global.condVariacao is inserted verbatim as the first WHERE
	 * condition. The sum is negated, so variations totalling −40 return 40, which getRelatorio
	 * subtracts from resto.
	 */
	public double getCancelaResto(String id) {
		String whereSql = Global.condVariacao;

		String condicao = "";

		condicao = " AND V.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = "SELECT SUM(V.VALOR) * -1  \n" +
		"FROM CONTABIL_VARIACAO V \n" +
		"INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO \n"
		+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"+
		"left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"+
		"left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"+
		"WHERE  " + whereSql + "\n" + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + "AND V.ID_EXERCICIO <= " + Global.exercicio + "\n" + "AND E.TIPO_DESPESA = 'EMR' " + "\n"
				+ "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Sums liquidations in the period for current-year commitments of types EMO, EOA, SEO and SOA
	 * under the resource prefix.
	 */
	public double getLiquidada(String id) {
		String condicao = "";

		condicao = " AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L " + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
				+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = "
				+ Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
				+ " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Has no date filter: totals every EMR commitment from exercicios before the current one under
	 * the resource prefix.
	 */
	public double getResto(String id) {
		String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E " + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO < " + Global.exercicio
				+ " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3));

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Period payments on current-year commitments under the resource prefix. The three-argument
	 * overload below serves getDividaExtra instead.
	 */
	public double getPagamento(String id) {
		String condicao = "";
		condicao = " AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P " + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
				+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " + "WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = "
				+ Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
				+ " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Payments dated up to data2 on commitments from earlier exercicios. The payment's own
	 * exercicio is not filtered, so the total is cumulative across years.
	 */
	public double getPagtoResto(String id) {
		String condicao = "";
		condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
		String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P " + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
				+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO < "
				+ Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') " + " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	// pega o valor do recurso
	private double getAnterior(String id) {
		// Sums deposits flagged as carried over (TRANSF_ANTERIOR = 'S') into non-cash accounts for
		// the current exercicio, matched on the account's resource prefix, with no date filter.
		String condicao = "";
		condicao = "AND M.ID_EXERCICIO = " + Global.exercicio;

		String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M " + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO " + "WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " AND M.ESPECIE = 'D' AND M.TRANSF_ANTERIOR = 'S' " + "AND C.CAIXA = 'N' " + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + " "
				+
				condicao;

		Vector qry = acesso.getVector(sql);
		Object lin[] = (Object[]) qry.get(0);

		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Sums ordinary deposits ('D', not carried over) into non-cash accounts within the period. The
	 * inner join on CONTABIL_RECURSO drops accounts whose resource has no row there, and there is
	 * no exercicio filter, only the date range.
	 */
	private double getDeposito(String id) {
		String condicao = "";
		condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M "

		+ "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
				+ "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO " + "WHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.CAIXA = 'N' "

				+ "AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'D' " + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + " " +
				condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Same as getDeposito, but for withdrawals (ESPECIE = 'R').
	 */
	private double getRetirada(String id) {
		String condicao = "";
		condicao = " AND M.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M "

		+ "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
				+ "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO " + "WHERE  M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.CAIXA = 'N' "

				+ "AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'R' " + " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 3) = " + Util.quotarStr(id.substring(0, 3)) + " " +
				condicao;

		Vector qry = acesso.getMatrizPura(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Totals the open balance of extra-budget fichas of type 'E' whose resource shares id's
	 * prefix. Before exercicio 2013 the plan filter is '211%'; from 2013 onward it is '218%'.
	 */
	public double getDividaExtra( String id, double vl_pagamento) {
		String where_sql;
									
		if (Global.exercicio < 2013 )
			where_sql = "\nAND P.ID_PLANO LIKE '211%'";
		else
			where_sql = "\nAND P.ID_PLANO LIKE '218%'";								

		String sql = "SELECT FH.ID_EXTRA, FH.VL_ANTERIOR, FH.ID_ORGAO, FH.ID_TITULO\n"
				+ "FROM CONTABIL_FICHA_EXTRA FH\n" + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_RECURSO\n"
				+ "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
				+ "WHERE FH.TIPO_FICHA = 'E' AND FH.ID_EXERCICIO = " + Global.exercicio + "\n"
				+ "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND SUBSTRING(R.ID_RECURSO FROM 1 FOR 3) = "
				+ Util.quotarStr(id.substring(0, 3)) + where_sql + "\n" + "ORDER BY FH.ID_ORGAO, FH.ID_EXTRA";

		double saldo = 0.00;
		Object[] itm;
		Vector qry = acesso.getVector(sql);
		// Each ficha adds VL_ANTERIOR + receipts − (cancellations + payments), e.g. 200 + 50 − (30
		// + 70) = 150.
		for (int i = 0; i < qry.size(); i++) {
			itm = (Object[]) qry.get(i);

			// itm[0] is the extra ficha id and itm[3] its title id, which picks the query branch
			// inside getCancelado and getPagamento.
			double vl_cancelado = getCancelado(Util.extrairStr(itm[0]), 1, Util.extrairInteiro(itm[3]));
			double vl_pago = getPagamento(Util.extrairStr(itm[0]), 0, Util.extrairInteiro(itm[3]));
			double vl_receita = getReceita(Util.extrairStr(itm[0]), 1);
			saldo += (Util.extrairDouble(itm[1]) + vl_receita) - (vl_cancelado + vl_pago);
		}
		return saldo;
	}

	/**
	 * Payments up to data2 on current-year payments linked to extra ficha idFicha. A title of 1
	 * selects the EMR/SER/SRA commitment types; any other title selects extra-budget types on
	 * ficha type 'E'. idFicha is placed unquoted in the SQL, so it must be numeric text.
	 */
	public double getPagamento(String idFicha, int status, int titulo) {
		String condicao = "";
		condicao = " AND P.DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = null;
		if (titulo == 1) {
			sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
					+ "WHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA') AND E.ID_EXTRA = " + idFicha
					+ condicao;
		} else {
			sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
					+ "WHERE E.TIPO_FICHA = 'E' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio
					+ " AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') AND E.ID_EXTRA = " + idFicha + condicao;
		}

		Vector qry = acesso.getVector(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Sums REE/REA revenue entries of ficha type 'E' for idFicha in the current exercicio, dated
	 * up to data2.
	 */
	public double getReceita(String idFicha, int status) {
		String condicao = "";

		condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO IN ('REE', 'REA') " + "AND TIPO_FICHA = 'E' AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = "
				+ Global.exercicio + " AND ID_EXTRA = " + idFicha + condicao;

		Vector qry = acesso.getVector(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * For title 1, returns the negated variation sum filtered by Global.condVariacao; for any
	 * other title, it returns the raw sum of type 'E' variations, so the two branches differ in
	 * sign.
	 */
	public double getCancelado(String idFicha, int status, int id_titulo) {
		String whereSql = Global.condVariacao;
		String condicao = "";

		condicao = " AND DATA <= " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

		String sql = null;
		if (id_titulo == 1) {
			sql = "SELECT SUM(V.VALOR) * -1 \n" + "FROM CONTABIL_VARIACAO V \n" +
			"left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO\n"+
			"left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n" +
			"WHERE " + whereSql + "\n" + "AND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
					+ "AND V.ID_EXERCICIO = " + Global.exercicio + condicao + "\n" + "AND ID_EXTRA = " + idFicha;
		} else {
			sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO WHERE TIPO_FICHA = 'E'\n" + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" + "AND ID_EXERCICIO = " + Global.exercicio + "\n"
					+ "AND ID_EXTRA = " + idFicha + condicao;
		}

		Vector qry = acesso.getVector(sql);
		Object lin[] = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	// representa uma tabela do relatório
	public class Tabela {
		private String recurso;
		/**
		 * Read by JRBeanCollectionDataSource through the getters, so property names must match the
		 * template fields: valor1 is bank balance, valor2 is unpaid liquidated, valor3 is unpaid
		 * committed, valor4 is balance minus valor2, valor5 is balance minus commitments, restos
		 * and extra debt, valor6 is restos, and valor7 is extra debt.
		 */
		private double valor1, valor2, valor3, valor4, valor5, valor6, valor7,vlReservado,vlRcms;

		public double getVlReservado() {
			return vlReservado;
		}

		public void setVlReservado(double vlReservado) {
			this.vlReservado = vlReservado;
		}

		public double getValor7() {
			return valor7;
		}

		public void setValor7(double valor7) {
			this.valor7 = valor7;
		}

		public String getRecurso() {
			return recurso;
		}

		public void setRecurso(String recurso) {
			this.recurso = recurso;
		}

		public double getValor1() {
			return valor1;
		}

		public void setValor1(double valor1) {
			this.valor1 = valor1;
		}

		public double getValor2() {
			return valor2;
		}

		public void setValor2(double valor2) {
			this.valor2 = valor2;
		}

		public double getValor3() {
			return valor3;
		}

		public void setValor3(double valor3) {
			this.valor3 = valor3;
		}

		public double getValor4() {
			return valor4;
		}

		public void setValor4(double valor4) {
			this.valor4 = valor4;
		}

		public double getValor5() {
			return valor5;
		}

		public void setValor5(double valor5) {
			this.valor5 = valor5;
		}

		public double getValor6() {
			return valor6;
		}

		public void setValor6(double valor6) {
			this.valor6 = valor6;
		}

		public double getVlRcms() {
			return vlRcms;
		}

		public void setVlRcms(double vlRcms) {
			this.vlRcms = vlRcms;
		}

	}
}
