package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

import contabil.DlgAnexo;
import contabil.Global;

import relatorio.balanco.RptAnexoXXIIIF;
import relatorio.balanco.RptRestoInscrito;


import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Monta o menu "Relatório" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Relatorio2 {

	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	private final JMenu mnuRelatorio;

	public FrmPrincipal_Relatorio2(Acesso acesso, Callback callback) {
		this.acesso = acesso;
		this.callback = callback;
		mnuRelatorio = new JMenu();
		mnuRelatorio.setFont(FONTE);
		mnuRelatorio.setText("Relatório");
		mnuRelatorio.setName("RELATORIO");
		itensParte7();
		itensParte9();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal getFrmPrincipal();

	public JMenu getMnuRelatorio() {
		return mnuRelatorio;
	}

	/** Exportação dos créditos adicionais do período para planilha. */
	private void itensParte7() {
		item(mnuRelatorio, "Exportar créditos adicionais (XLS)", "EXPORTAR_CREDITO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.ExportarCredito(acesso, getFrmPrincipal().callback), "Exportar Créditos Adicionais");
			}
		});
	}

	/** Cria um item do menu com o texto, a chave de permissão e a ação dados. */
	private JMenuItem item(JMenu menu, String texto, String nome, java.awt.event.ActionListener acao) {
		JMenuItem itm = new JMenuItem();
		itm.setFont(FONTE);
		itm.setText(texto);
		itm.setName(nome);
		itm.addActionListener(acao);
		menu.add(itm);
		return itm;
	}

	/** Annex codes of DlgAnexo and their menu texts: the Lei 4.320 annexes, then the MCASP ones. */
	private static final String[][] ANEXOS = {
		{"A1", "Anexo 1 - Receita e despesa por categoria econômica"},
		{"A2_R", "Anexo 2 - Receita por categoria econômica"},
		{"A2_D", "Anexo 2 - Despesa por categoria econômica"},
		{"A2_DC", "Anexo 2 - Despesa por categoria econômica (consolidado)"},
		{"A4", "Anexo 4 - Repasses"},
		{"A42", "Anexo 4 - Resumo dos repasses"},
		{"A6", "Anexo 6 - Programa de trabalho"},
		{"A7", "Anexo 7 - Programa de trabalho por função"},
		{"A8", "Anexo 8 - Despesa por vínculo de recursos"},
		{"A9", "Anexo 9 - Despesa por órgão e função"},
		{"A10", "Anexo 10 - Receita orçada e arrecadada"},
		{"A11", "Anexo 11 - Despesa autorizada e realizada"},
		{"A12", "Anexo 12 - Balanço orçamentário"},
		{"A12_1", "Anexo 12.1 - Restos a pagar não processados"},
		{"A12_2", "Anexo 12.2 - Restos a pagar processados"},
		{"A13", "Anexo 13 - Balanço financeiro"},
		{"A13_4320", "Anexo 13 - Balanço financeiro do exercício"},
		{"A13A", "Anexo 13 A - Créditos e obrigações"},
		{"A13_A", "Anexo 13 a - Créditos e obrigações"},
		{"A14", "Anexo 14 - Balanço patrimonial"},
		{"A14_", "Anexo 14 - Balanço patrimonial analítico"},
		{"A14_2", "Anexo 14 - Balanço patrimonial sem compensado"},
		{"A14_4320", "Anexo 14 - Balanço patrimonial do exercício"},
		{"A14_Comp", "Anexo 14 - Balanço patrimonial comparativo"},
		{"A14_A_4320", "Anexo 14 A - Ativo e passivo financeiro"},
		{"14A", "Anexo 14 A - Ativo e passivo financeiro em dezembro"},
		{"A14_B", "Anexo 14 B - Ativo e passivo permanente"},
		{"A15", "Anexo 15 - Variações patrimoniais"},
		{"A15_4320", "Anexo 15 - Variações patrimoniais do exercício"},
		{"A16", "Anexo 16 - Dívida fundada"},
		{"A17", "Anexo 17 - Dívida flutuante"},
		{"A23", "Anexo 23 - Despesa licitada e não licitada"},
		{"D1", "Demonstração da despesa"},
		{"D2", "Demonstração da despesa por função"},
		{"A12_MCASP", "MCASP - Balanço orçamentário"},
		{"A12_1_MCASP", "MCASP - Restos a pagar não processados"},
		{"A12_2_MCASP", "MCASP - Restos a pagar processados"},
		{"A13_MCASP", "MCASP - Balanço financeiro"},
		{"A14_MCASP", "MCASP - Balanço patrimonial"},
		{"A14_A_MCASP", "MCASP - Ativo e passivo financeiro"},
		{"A14_B_MCASP", "MCASP - Ativo e passivo permanente"},
		{"A15_MCASP", "MCASP - Variações patrimoniais"}};

	/**
	 * Part 9: the "Anexos" menu, one item per annex code that DlgAnexo prints, plus the restos a
	 * pagar inscritos listings and the empenhos of a period per despesa or fornecedor.
	 */
	private void itensParte9() {
		JMenu mnuAnexos = new JMenu();
		mnuAnexos.setFont(FONTE);
		mnuAnexos.setText("Anexos");
		mnuAnexos.setName("ANEXOS");
		mnuRelatorio.add(mnuAnexos);
		JMenu mnuMcasp = new JMenu();
		mnuMcasp.setFont(FONTE);
		mnuMcasp.setText("Anexos MCASP");
		mnuMcasp.setName("ANEXOS_MCASP");
		mnuRelatorio.add(mnuMcasp);
		for (final String[] anexo : ANEXOS) {
			item(anexo[0].endsWith("_MCASP") ? mnuMcasp : mnuAnexos, anexo[1], "ANEXO_" + anexo[0].toUpperCase(), new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					DlgAnexo dlg = new DlgAnexo(acesso, anexo[0]);
					dlg.setLocationRelativeTo(getFrmPrincipal());
					dlg.setVisible(true);
				}
			});
		}
		mnuAnexos.add(new JSeparator());
		item(mnuAnexos, "Restos a pagar inscritos", "RESTO_INSCRITO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new RptRestoInscrito(acesso, true, false).exibirRelatorio();
			}
		});
		item(mnuAnexos, "Restos a pagar inscritos - sintético", "RESTO_INSCRITO_SINTETICO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new RptRestoInscrito(acesso, true, true).exibirRelatorio();
			}
		});
		item(mnuAnexos, "Anexo 23 F - Empenhos ou pagamentos do período", "ANEXO_A23F", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				imprimirAnexoXXIIIF();
			}
		});
	}

	/**
	 * Asks the period, the grouping and whether payments or empenhos are listed, then prints
	 * RptAnexoXXIIIF for the current órgão. "Um fornecedor" asks its code.
	 */
	private void imprimirAnexoXXIIIF() {
		String inicio = JOptionPane.showInputDialog(getFrmPrincipal(), "Data inicial (dd/mm/aaaa):", "01/01/" + Global.exercicio);
		String fim = inicio == null ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Data final (dd/mm/aaaa):", "31/12/" + Global.exercicio);
		if (fim == null) {
			return;
		}
		String[] grupos = {"Despesa e fornecedor", "Recurso", "Um fornecedor", "Empenhos por fornecedor"};
		int grupo = JOptionPane.showOptionDialog(getFrmPrincipal(), "Agrupar por:", "Anexo 23 F", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, grupos, grupos[0]);
		if (grupo < 0) {
			return;
		}
		String fornecedor = grupo == 2 ? JOptionPane.showInputDialog(getFrmPrincipal(), "Código do fornecedor:") : "";
		if (fornecedor == null) {
			return;
		}
		boolean pagto = JOptionPane.showConfirmDialog(getFrmPrincipal(), "Listar os pagamentos em vez dos empenhos?", "Anexo 23 F",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		new RptAnexoXXIIIF(null, acesso, true,
				inicio, fim, grupo == 0, pagto, fornecedor, grupo == 3).exibirRelatorio();
	}
}
