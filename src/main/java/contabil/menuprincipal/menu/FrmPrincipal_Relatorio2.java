/*
 * Builds the "Relatório" menu in the constructor and returns it through getMnuRelatorio. Items
 * come either from fixed tables looped into submenus (annexes, REO, conta pública, educação,
 * saúde) or from one-by-one item calls, and each listener builds its dialog or report only when
 * clicked. Reports with parameters get either a DlgFiltroRelatorio subclass built by dialogo,
 * whose imprimir composes SQL from the órgão and exercício in Global, or a chain of JOptionPane
 * prompts through escolher, orgaos and datas, where cancelling any prompt ends the chain. Text
 * file exports use DlgArquivoTexto subclasses that call their exporter's steps in a fixed
 * sequence.
 */
package contabil.menuprincipal.menu;

import static contabil.menuprincipal.menu.FrmPrincipal2.item;

import componente.EddyDataSource;
import relatorio.siops.RptReceitaAdmDireta;
import relatorio.siops.RptModeloSiops;
import relatorio.siops.RptDespesaTotalSbFun;
import relatorio.siops.RptDespesaDiretaSaude;
import relatorio.saude.RptRecursoProprioSaude;
import relatorio.saude.RptReceitaVinculadaSaude;
import relatorio.saude.RptImpostoSaude;
import relatorio.saude.RptDespesaSaudeSyriria;
import relatorio.reo.RptREO_AnexoVI_1;
import relatorio.reo.RptREO_AnexoV;
import relatorio.reo.RptREO_AnexoIII__;
import relatorio.reo.RptPessoalGestao1;
import relatorio.reo.RptPessoalGestao;
import relatorio.reo.RptFED_DividaLiquida;
import relatorio.reo.DlgREO;
import relatorio.reo.DlgGestaoFiscalCM;
import relatorio.educacao.syriria.DlgEducacao;
import relatorio.educacao.RptResumoPercentual;
import relatorio.educacao.RptQuadro2c1;
import relatorio.educacao.RptQuadro1a;
import relatorio.educacao.RptPublicacaoEnsino;
import relatorio.educacao.RptPercentualEducacaoSagres;
import relatorio.contapublica.RptCPOrcamentoUnidade;
import relatorio.contapublica.RptCPOrcamentoRecurso;
import relatorio.contapublica.RptCPOrcamentoReceita;
import relatorio.contapublica.RptCPOrcamentoGrupo;
import relatorio.contapublica.RptCPOrcamentoFuncao;
import relatorio.contapublica.RptCPExecucaoUnidade;
import relatorio.contapublica.RptCPExecucaoRecurso;
import relatorio.contapublica.RptCPExecucaoGrupo;
import relatorio.contapublica.RptCPExecucaoFuncao;
import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;


import contabil.pagamento.DlgImprimirPagto;

import contabil.DlgAnexo;
import contabil.Global;
import contabil.empenho.DlgEmissaoEmpenhoRestoAnulado;
import contabil.empenho.DlgEmpenhoUnidade;

import relatorio.balanco.RptAnexoXXIIIF;
import relatorio.balanco.RptRestoInscrito;


import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import componente.Util;

import contabil.DlgDiario;
import contabil.DlgDisponibilidadeRecurso;
import contabil.DlgFiltroRelatorio;
import contabil.DlgPrevisaoArrecadacao;
import contabil.DlgProjecao;
import contabil.DlgPublicaOrganica;
import contabil.DlgRetencaoIRRF;
import contabil.DlgVariacao;

import relatorio.*;

/**
 * Monta o menu "Relatório" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Relatorio2 {

	/**
	 * Shared by the top menu and every submenu built here, so they all use the same plain 11-point
	 * SansSerif.
	 */
	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	private final JMenu mnuRelatorio;
	/**
	 * Index b chosen from this array drives the bimestre arithmetic below. For example, the Anexo
	 * V and conta pública calls pass 2b+1 and 2b+2, so b = 2 gives 5 and 6.
	 */
	private static final String[] BIMESTRES = {"1º BIMESTRE", "2º BIMESTRE", "3º BIMESTRE", "4º BIMESTRE", "5º BIMESTRE", "6º BIMESTRE"};
	/**
	 * Index q chosen here is turned into 4(q+1) and the text "between 4q+1 and 4q+4". For example,
	 * q = 1 gives 8 and "between 5 and 8".
	 */
	private static final String[] QUADRIMESTRES = {"1º QUADRIMESTRE", "2º QUADRIMESTRE", "3º QUADRIMESTRE"};
	/**
	 * The position of the chosen entity selects the letter of "CPAF" used in the Anexo III (modelo
	 * anterior) call, so the order here must match that string.
	 */
	private static final String[] ENTIDADES = {"CÂMARA MUNICIPAL", "PREFEITURA MUNICIPAL", "AUTARQUIAS MUNICIPAIS", "FUNDAÇÕES MUNICIPAIS"};
	private static final String[] TRIMESTRES = {"1º TRIMESTRE", "2º TRIMESTRE", "3º TRIMESTRE", "4º TRIMESTRE"};
	/**
	 * The chosen index m is passed on as m + 1, so JANEIRO is 1 and DEZEMBRO is 12.
	 */
	private static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
		"OUTUBRO", "NOVEMBRO", "DEZEMBRO"};

	/**
	 * None of the steps below calls getFrmPrincipal; it is reached only from listeners, at click
	 * time. The order of the calls is the order of the entries and submenus in Relatório.
	 */
	public FrmPrincipal_Relatorio2(Acesso acesso, Callback callback) {
		this.acesso = acesso;
		this.callback = callback;
		mnuRelatorio = new JMenu();
		mnuRelatorio.setFont(FONTE);
		mnuRelatorio.setText("Relatório");
		mnuRelatorio.setName("RELATORIO");
		itensEmpenhos();
		itensTermoCaixa();
		itensExportarCredito();
		itensOutrosRelatorios();
		itensAnexos();
		itensDemonstrativos();
		itensPagtoExtra();
		itensTribunalContas();
		itensArquivosTexto();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal getFrmPrincipal();

	public JMenu getMnuRelatorio() {
		return mnuRelatorio;
	}

	/** Exportação dos créditos adicionais do período para planilha. */
	private void itensExportarCredito() {
		// Shows a new ExportarCredito panel on each click, with acesso and the main screen's
		// callback.
		item(mnuRelatorio, "Exportar créditos adicionais (XLS)", "EXPORTAR_CREDITO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.ExportarCredito(acesso, getFrmPrincipal().callback), "Exportar Créditos Adicionais");
			}
		});
	}

	/** Relatórios de empenhos que nenhuma tela abre: por unidade executora e anulações de restos. */
	private void itensEmpenhos() {
		// This submenu is added to mnuRelatorio before its two items are attached.
		JMenu mnuEmpenhoUnidade = new JMenu();
		mnuEmpenhoUnidade.setFont(FONTE);
		mnuEmpenhoUnidade.setText("Empenhos por Unidade Executora");
		mnuEmpenhoUnidade.setName("EMPENHO_UNIDADE");
		mnuRelatorio.add(mnuEmpenhoUnidade);
		item(mnuEmpenhoUnidade, "Empenhos Orçamentários", "EMPENHO_UNIDADE_ORCAMENTARIO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The two items of this submenu differ only in the title and in the code passed
				// third: EMO here and EMR for restos.
				new DlgEmpenhoUnidade(acesso, "EMPENHOS ORÇAMENTÁRIOS POR UNIDADE EXECUTORA", "EMO", "").setVisible(true);
			}
		});
		item(mnuEmpenhoUnidade, "Restos a Pagar", "EMPENHO_UNIDADE_RESTO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new DlgEmpenhoUnidade(acesso, "RESTOS A PAGAR POR UNIDADE EXECUTORA", "EMR", "").setVisible(true);
			}
		});
		item(mnuRelatorio, "Anulações de Restos a Pagar", "EMISSAO_EMPENHO_RESTO_ANULADO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Reads the órgão, exercício, login, footer and administrator flag from Global at
				// click time, so the dialog reflects the session that is current when the item is
				// used.
				new DlgEmissaoEmpenhoRestoAnulado(acesso, Global.Orgao.id, Global.exercicio, Global.Usuario.login, Global.getRodape(),
						Global.administrador, "", "EOA").setVisible(true);
			}
		});
	}

	/** Tesouraria: termo de caixa. */
	private void itensTermoCaixa() {
		item(mnuRelatorio, "Termo de caixa", "TERMO_CAIXA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Centred over the main screen before it is shown.
				contabil.DlgTermoCaixa dlg = new contabil.DlgTermoCaixa(acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
	}
	/** Relatórios que só têm o diálogo dos seus parâmetros, agrupados em "Outros relatórios". */
	private void itensOutrosRelatorios() {
		// Every item of this submenu gets its window from dialogo through abrir. The number passed
		// is the dialogo case that builds it.
		JMenu mnu = new JMenu();
		mnu.setFont(FONTE);
		mnu.setText("Outros relatórios");
		mnu.setName("RPT_OUTROS");
		mnuRelatorio.add(mnu);
		// The numbers here and the cases in dialogo must stay in step. Number 19, and any number
		// without its own case, falls to the default case, the totalizador dialog.
		item(mnu, "Livro Diário", "RPT_DIARIO", abrir(1));
		item(mnu, "Comparativo da receita", "RPT_COMPARATIVO_RECEITA", abrir(2));
		item(mnu, "Disponibilidade por recurso", "RPT_DISPONIBILIDADE_RECURSO", abrir(3));
		item(mnu, "Projeção da receita e da despesa", "RPT_PROJECAO", abrir(4));
		item(mnu, "Projeção do FUNDEB", "RPT_PROJECAO_FUNDEB", abrir(5));
		item(mnu, "Publicação - Lei Orgânica", "RPT_PUBLICA_ORGANICA", abrir(6));
		item(mnu, "Retenções de IRRF e INSS", "RPT_RETENCAO_IRRF", abrir(7));
		item(mnu, "Variações patrimoniais", "RPT_VARIACAO", abrir(8));
		item(mnu, "Retenções por fornecedor", "RPT_RETENCAO", abrir(9));
		item(mnu, "Orçamento da criança e do adolescente", "RPT_OCA", abrir(10));
		item(mnu, "Saldo por código de aplicação", "RPT_CODIGO_APLICACAO", abrir(11));
		item(mnu, "Despesa mensal por unidade", "RPT_DESPESA_MENSAL_UNIDADE", abrir(12));
		item(mnu, "SISTN e SIOPE", "RPT_SISTN_SIOPE", abrir(13));
		item(mnu, "Fichas e razão da despesa", "RPT_FICHA", abrir(14));
		item(mnu, "Restos a pagar", "RPT_RESTO", abrir(15));
		item(mnu, "Saúde", "RPT_SAUDE", abrir(16));
		item(mnu, "Despesa com pessoal", "RPT_PERCENTUAL_PESSOAL", abrir(17));
		item(mnu, "Precatórios", "RPT_PRECATORIO", abrir(18));
		item(mnu, "Totalizador por unidade executora", "RPT_TOTALIZADOR_EXECUTORA", abrir(19));
	}

	/**
	 * Builds a fresh window through dialogo on every click, so each opening starts from the
	 * default field values and the Global values of that moment. The parameter is final because
	 * the anonymous listener captures it.
	 */
	private java.awt.event.ActionListener abrir(final int relatorio) {
		return new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				java.awt.Window dlg = dialogo(relatorio);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		};
	}

	/**
	 * Converts the dd/mm/aaaa text of a field into the date literal that Util.parseSqlDate
	 * produces for the database type reported by acesso.
	 */
	private String sqlData(JTextField txt) {
		return Util.parseSqlDate(txt.getText(), acesso.getSgbd());
	}

	/**
	 * Returns the trimmed text, or null when the field is empty or only spaces. For example, " 12
	 * " gives "12" and "  " gives null, so the optional filters of the despesa mensal report reach
	 * it as null.
	 */
	private static String valor(JTextField txt) {
		return txt.getText().trim().length() == 0 ? null : txt.getText().trim();
	}

	/**
	 * Returns an unshown window built for the given number. Every DlgFiltroRelatorio subclass here
	 * declares its controls as fields and then calls montar in an instance initializer. Java runs
	 * field initializers and initializer blocks in textual order, so montar must stay after the
	 * field declarations.
	 */
	private java.awt.Window dialogo(int relatorio) {
		// Quoted once here because the SQL built in the cases below embeds the órgão as a literal.
		// ano comes from Global.exercicio when the window is built, not when it prints.
		final String orgao = Util.quotarStr(Global.Orgao.id);
		final int ano = Global.exercicio;
		switch (relatorio) {
			case 1: return new DlgDiario(acesso);
			case 2: return new DlgPrevisaoArrecadacao(acesso, "COMPARATIVO RECEITA");
			case 3: return new DlgDisponibilidadeRecurso(acesso);
			case 4: return new DlgProjecao(acesso, false);
			case 5: return new DlgProjecao(acesso, true);
			case 6: return new DlgPublicaOrganica(acesso);
			case 7: return new DlgRetencaoIRRF(acesso, getFrmPrincipal());
			case 8: return new DlgVariacao(acesso);
			// Retentions report: the date fields default to the first and last day given by
			// primeiroDia and ultimoDia, and the checkbox chooses grouping by retention ficha.
			case 9: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Retenções por fornecedor") {
				final JTextField d1 = data("Data inicial:", primeiroDia()), d2 = data("Data final:", ultimoDia());
				final JCheckBox porFicha = opcao("Agrupar por ficha de retenção");
				{ montar(); }
				protected void imprimir(boolean ver) {
					// Nothing is printed unless periodoValido accepts the two dates.
					if (!periodoValido(d1, d2)) return;
					// The DISTINCT subquery on CONTABIL_RETENCAO yields one row per liquidação and
					// retention ficha, so an empenho with two retentions of the same ficha does
					// not repeat. LEFT JOINs keep liquidações whose empenho has no expense ficha,
					// and their functional code comes out null. With grouping on, the order
					// becomes "R.ID_EXTRA, L.DATA, F.NOME".
					String sql = "SELECT L.ID_REGEMPENHO, R.ID_EXTRA, R.TIPO_FICHA, E.TIPO_DESPESA, L.DATA, E.NUMERO, E.ID_EMPENHO, FH.ID_APLICACAO,\n"
							+ "F.CPF_CNPJ, F.PIS, F.NOME, FH.ID_UNIDADE, FE.NOME AS RETENCAO, L.VALOR, FU.ID_FUNCAO || '.' || SF.ID_FUNCAO || '.' || FH.ID_PROJETO AS FUNCIONAL\n"
							+ "FROM CONTABIL_LIQUIDACAO L\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
							+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
							+ "INNER JOIN (SELECT DISTINCT ID_REGEMPENHO, ID_EXTRA, TIPO_FICHA, ID_ORGAO, ID_EXERCICIO FROM CONTABIL_RETENCAO) R ON R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
							+ "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
							+ "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
							+ "LEFT JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\nLEFT JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
							+ "WHERE E.ID_ORGAO = " + orgao + " AND L.DATA BETWEEN " + sqlData(d1) + " AND " + sqlData(d2)
							+ "\nORDER BY " + (porFicha.isSelected() ? "R.ID_EXTRA, " : "") + "L.DATA, F.NOME";
					// The period and the órgão filter are passed again separately, and the
					// grouping choice is passed as 1 or 0.
					new RptRetencao(this, acesso, ver, sql, "RETENÇÕES POR FORNECEDOR", "PERÍODO: " + d1.getText() + " A " + d2.getText(), false,
							sqlData(d1), sqlData(d2), 0, " AND E.ID_ORGAO = " + orgao, porFicha.isSelected() ? 1 : 0).exibirRelatorio();
				}
			};
			case 10: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Orçamento da criança e do adolescente") {
				// The start date defaults to 1 January of the exercício, unlike the retentions
				// report, which starts at primeiroDia.
				final JTextField d1 = data("Data inicial:", "01/01/" + ano), d2 = data("Data final:", ultimoDia());
				final JCheckBox porAcao = opcao("Por programa e ação");
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d1, d2)) return;
					String sub = "PERÍODO: " + d1.getText() + " A " + d2.getText();
					// de and onde are shared by both variants, so both select the same fichas of
					// this órgão and exercício flagged CRIANCA = 'S'.
					String de = "FROM CONTABIL_FICHA_DESPESA FH\nINNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
							+ "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n";
					String onde = "WHERE FH.ID_ORGAO = " + orgao + " AND FH.ID_EXERCICIO = " + ano + " AND FH.CRIANCA = 'S'\n";
					// With the checkbox ticked, program and project columns are added through LEFT
					// JOINs, ordered by function, subfunction, program and project (columns 1, 2,
					// 5 and 7). Otherwise only the function and subfunction levels go to
					// Rpt2nivel.
					if (porAcao.isSelected()) {
						new Rpt2nivelAcao(acesso, ver, "SELECT DISTINCT F.ID_FUNCAO || ' ' || F.NOME, S.ID_FUNCAO || ' ' || S.NOME, S.ID_REGFUNCAO, F.ID_REGFUNCAO,\n"
								+ "FH.ID_PROGRAMA || ' ' || COALESCE(PG.NOME, ''), FH.ID_PROGRAMA, FH.ID_PROJETO || ' ' || COALESCE(PJ.NOME, ''), FH.ID_PROJETO\n" + de
								+ "LEFT JOIN CONTABIL_PROGRAMA PG ON PG.ID_PROGRAMA = FH.ID_PROGRAMA AND PG.ID_EXERCICIO = FH.ID_EXERCICIO\n"
								+ "LEFT JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = FH.ID_PROJETO AND PJ.ID_ORGAO = FH.ID_ORGAO AND PJ.ID_EXERCICIO = FH.ID_EXERCICIO\n"
								+ onde + "ORDER BY 1, 2, 5, 7", sub, d1.getText(), d2.getText()).exibirRelatorio();
					} else {
						new Rpt2nivel(acesso, ver, "SELECT DISTINCT F.ID_FUNCAO || ' ' || F.NOME, S.ID_FUNCAO || ' ' || S.NOME, S.ID_REGFUNCAO\n" + de + onde
								+ "ORDER BY 1, 2", sub, d1.getText(), d2.getText()).exibirRelatorio();
					}
				}
			};
			case 11: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Saldo por código de aplicação") {
				// Only a position date is asked, so periodoValido receives the same field twice.
				final JTextField d2 = data("Posição em:", ultimoDia());
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d2, d2)) return;
					// The fragment is shared by the receita and pagamento subqueries. It limits
					// them to this órgão and exercício, up to the position date, and applies to
					// the X alias of each subquery.
					String ate = " AND X.ID_ORGAO = " + orgao + " AND X.ID_EXERCICIO = " + ano + " AND X.DATA <= " + sqlData(d2);
					String empenho = "FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO"
							+ " AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_APLICACAO = A.ID_APLICACAO";
					// Per aplicação code, the columns are ARR−PAG, LIQ−PAG and ARR−LIQ, where a
					// missing sum counts as 0. For example, ARR 1000, LIQ 700 and PAG 500 give
					// 500, 200 and 300. The code list joins codes from fichas and from receita
					// entries and drops nulls. The LIQ subquery filters on the empenho's órgão and
					// exercício instead of using the ate fragment.
					String sql = "SELECT ID_APLICACAO, COALESCE(ARR, 0) - COALESCE(PAG, 0), COALESCE(LIQ, 0) - COALESCE(PAG, 0), COALESCE(ARR, 0) - COALESCE(LIQ, 0)\n"
							+ "FROM (SELECT A.ID_APLICACAO,\n"
							+ "(SELECT SUM(X.VALOR) FROM CONTABIL_LANCTO_RECEITA X WHERE X.ID_APLICACAO = A.ID_APLICACAO AND X.TIPO IN ('REO', 'ROA')" + ate + ") AS ARR,\n"
							+ "(SELECT SUM(X.VALOR) " + empenho + " INNER JOIN CONTABIL_LIQUIDACAO X ON X.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.ID_ORGAO = " + orgao
							+ " AND E.ID_EXERCICIO = " + ano + " AND X.DATA <= " + sqlData(d2) + ") AS LIQ,\n"
							+ "(SELECT SUM(X.VALOR) " + empenho + " INNER JOIN CONTABIL_PAGAMENTO X ON X.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE 1 = 1" + ate + ") AS PAG\n"
							+ "FROM (SELECT DISTINCT ID_APLICACAO FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = " + orgao + " AND ID_EXERCICIO = " + ano
							+ "\nUNION SELECT DISTINCT ID_APLICACAO FROM CONTABIL_LANCTO_RECEITA WHERE ID_ORGAO = " + orgao + " AND ID_EXERCICIO = " + ano + ") A\n"
							+ "WHERE A.ID_APLICACAO IS NOT NULL) ORDER BY 1";
					new RptCodigoAplicacao(acesso, ver, sql, "POSIÇÃO EM " + d2.getText(), String.valueOf(ano)).exibirRelatorio();
				}
			};
			case 12: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Despesa mensal por unidade") {
				// The month index plus one is the cut-off month passed to the report, so JANEIRO
				// becomes 1.
				final JComboBox mes = mes("Mês de corte:");
				final JTextField f1 = texto("Ficha inicial:", ""), f2 = texto("Ficha final:", ""), el = texto("Elemento:", ""),
						sub = texto("Subelemento:", ""), un = texto("Unidade (código):", "");
				final JCheckBox pago = opcao("Despesa paga (senão empenhada)");
				{ montar(); }
				protected void imprimir(boolean ver) {
					// With no unit typed the name is "TODAS". Otherwise it is the MAX(NOME) of
					// that unit code in the exercício, read through acesso and passed through
					// Util.extrairStr.
					String nome = valor(un) == null ? "TODAS" : Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
							"SELECT MAX(NOME) FROM CONTABIL_UNIDADE WHERE ID_UNIDADE = " + Util.quotarStr(valor(un)) + " AND ID_EXERCICIO = " + ano));
					// Blank filters reach the report as null through valor. The checkbox picks
					// paid rather than committed expense.
					new RptDespesaMensalUnid(acesso, ver, mes.getSelectedIndex() + 1, valor(f1), valor(f2), valor(el), valor(sub), valor(un), nome,
							pago.isSelected()).exibirRelatorio();
				}
			};
			case 13: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "SISTN e SIOPE") {
				// The selected position chooses the report in the switch below: 0 and 1 are the
				// SISTN function reports, 2 is the subelement report, 3 is SIOPE education and
				// anything else is SIOPE by subfunction.
				final JComboBox tipo = lista("Relatório:", "SISTN - Despesa por função", "SISTN - Restos a pagar por função",
						"SISTN - Despesa por subelemento", "SIOPE - Despesa com educação", "SIOPE - Educação por subfunção");
				final JTextField d1 = data("Data inicial:", "01/01/" + ano), d2 = data("Data final:", ultimoDia());
				final JTextField cond = texto("Funções ou aplicações:", "");
				final JCheckBox quebra = opcao("Quebrar página por função"), aberto = opcao("Somente com saldo a pagar (SIOPE)");
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d1, d2)) return;
					// Turns a comma list into a quoted SQL list, doubling any single quote first.
					// For example, " 12 ,15 " becomes "'12', '15'". An empty field gives "".
					String c = cond.getText().trim().length() == 0 ? "" : "'" + cond.getText().trim().replace("'", "''").replaceAll("\\s*,\\s*", "', '") + "'";
					String titulo = tipo.getSelectedItem().toString(), sub = "PERÍODO: " + d1.getText() + " A " + d2.getText();
					String fichas = "FROM CONTABIL_FICHA_DESPESA FH\nINNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
							+ "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\nWHERE FH.ID_ORGAO = " + orgao + " AND FH.ID_EXERCICIO = " + ano;
					// The function/subfunction list is used by the two SISTN function reports. The
					// fichas fragment also feeds both SIOPE queries.
					String funcoes = "SELECT DISTINCT FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME\n" + fichas + "\nORDER BY 1, 3";
					switch (tipo.getSelectedIndex()) {
						case 0: new RptDespesasFuncaoSISTN(this, acesso, ver, funcoes, titulo, sub, sqlData(d1), sqlData(d2), quebra.isSelected(), c).exibirRelatorio(); break;
						case 1: new RptDespesasFuncaoRPSISTN(this, acesso, ver, funcoes, titulo, sub, sqlData(d1), sqlData(d2), quebra.isSelected(), c).exibirRelatorio(); break;
						// Climbs four parent levels of CONTABIL_DESPESA from the empenho's
						// subelement to reach the G and C rows shown in the last two columns. The
						// function filter is added only when a list was typed.
						case 2: new RptDespesaSubelementoRPSISTN2(this, acesso, ver, "SELECT DISTINCT FU.ID_FUNCAO || ' ' || FU.NOME, D.ID_DESPESA, FH.ID_APLICACAO,\n"
								+ "G.ID_DESPESA || ' ' || G.NOME, C.ID_DESPESA || ' ' || C.NOME\nFROM CONTABIL_EMPENHO E\n"
								+ "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
								+ "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\nINNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
								+ "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\nINNER JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE\n"
								+ "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = EL.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
								+ "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
								+ "WHERE E.ID_ORGAO = " + orgao + " AND E.ID_EXERCICIO = " + ano + (c.length() == 0 ? "" : " AND FU.ID_FUNCAO IN (" + c + ")")
								+ "\nORDER BY 1, 2", titulo, sub, "", sqlData(d1), sqlData(d2), 0).exibirRelatorio(); break;
						// The replace puts the CONTABIL_DESPESA join before the only WHERE in
						// fichas. The query is fixed to function '12'. The typed list goes in both
						// quoted and raw, with 3 or 0 passed depending on whether a list exists.
						case 3: new RptSIOPE(this, acesso, ver, "SELECT DISTINCT FU.ID_FUNCAO, SF.ID_FUNCAO, SF.NOME, D.ID_DESPESA\n"
								+ fichas.replace("WHERE", "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nWHERE") + " AND FU.ID_FUNCAO = '12'\nORDER BY 1, 2, 4",
								titulo, sub, aberto.isSelected(), Util.brToJavaDate(d1.getText()), Util.brToJavaDate(d2.getText()), quebra.isSelected(), c.length() == 0 ? 0 : 3, c,
								cond.getText().trim()).exibirRelatorio(); break;
						// Reached for position 4, SIOPE by subfunction, which also keeps only
						// function '12'.
						default: new RptSIOPEFuncao(this, acesso, ver, "SELECT DISTINCT FU.ID_FUNCAO, SF.ID_FUNCAO, SF.NOME\n" + fichas + " AND FU.ID_FUNCAO = '12'\nORDER BY 1, 2",
								titulo, sub, aberto.isSelected(), Util.brToJavaDate(d1.getText()), Util.brToJavaDate(d2.getText()), quebra.isSelected(), c).exibirRelatorio();
					}
				}
			};
			case 14: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Fichas e razão da despesa") {
				// Position 1 is the razão, which accepts any text as its range. Positions 0 and 2
				// need whole numbers.
				final JComboBox tipo = lista("Relatório:", "Ficha da despesa", "Razão da despesa (por elemento)", "Ficha extra-orçamentária");
				final JTextField d1 = data("Data inicial:", "01/01/" + ano), d2 = data("Data final:", ultimoDia());
				final JTextField f1 = texto("Ficha ou elemento inicial:", "1"), f2 = texto("Ficha ou elemento final:", "9999");
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d1, d2)) return;
					if (tipo.getSelectedIndex() == 1) {
						new RptRazaoDespesa(this, acesso, ver, d1.getText(), d2.getText(), f1.getText().trim(), f2.getText().trim()).exibirRelatorio();
					} else if (!Util.isInteger(f1.getText().trim()) || !Util.isInteger(f2.getText().trim())) {
						Util.mensagemAlerta("Digite o número das fichas!");
					} else if (tipo.getSelectedIndex() == 0) {
						new RptFichaDespesa(this, acesso, ver, d1.getText(), d2.getText(), Integer.parseInt(f1.getText().trim()), Integer.parseInt(f2.getText().trim())).exibirRelatorio();
					} else {
						new RptFichaExtra(this, acesso, ver, d1.getText(), d2.getText(), Integer.parseInt(f1.getText().trim()), Integer.parseInt(f2.getText().trim())).exibirRelatorio();
					}
				}
			};
			case 15: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Restos a pagar") {
				// The selected position chooses among five restos reports. Only the last one reads
				// the bank account field, and only "Posição completa" reads the checkbox.
				final JComboBox tipo = lista("Relatório:", "Restos na abertura do exercício", "Posição dos restos", "Posição dos restos por exercício e recurso",
						"Posição completa dos restos", "Restos a pagar e disponibilidades");
				final JTextField d = data("Posição em:", ultimoDia());
				final JTextField conta = texto("Conta bancária (disponibilidades):", "");
				final JCheckBox pagos = opcao("Incluir os já pagos (posição completa)");
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d, d)) return;
					// Base query for restos: empenhos of type EMR from exercícios before the
					// current one for this órgão. LEFT JOINs keep empenhos without ficha, function
					// or subelement. Its column positions are used by the ORDER BY clauses below.
					String sql = "SELECT FU.ID_FUNCAO || ' ' || FU.NOME, E.DATA, E.ID_EMPENHO, E.ID_FICHA, F.NOME, D.ID_DESPESA, FH.ID_APLICACAO, FH.ID_UNIDADE, E.VALOR,\n"
							+ "E.NUMERO, E.ID_EXERCICIO, FH.ID_RECURSO, FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME\nFROM CONTABIL_EMPENHO E\n"
							+ "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
							+ "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
							+ "LEFT JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\nLEFT JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
							+ "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
							+ "WHERE E.ID_ORGAO = " + orgao + " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO < " + ano;
					// For example, "Posição dos restos" with 30/06 typed gives "POSIÇÃO DOS RESTOS
					// - POSIÇÃO EM 30/06/…".
					String titulo = tipo.getSelectedItem().toString().toUpperCase() + " - POSIÇÃO EM " + d.getText();
					switch (tipo.getSelectedIndex()) {
						// Reuses everything from "\nFROM" onward with a new select list, and
						// inserts a CONTABIL_RECURSO join just before the CONTABIL_DESPESA join.
						case 0: new RptRestoAbertura(acesso, ver, "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, F.NOME, D.ID_DESPESA, FH.ID_APLICACAO, R.NOME, FH.ID_UNIDADE, E.VALOR, E.ID_EXERCICIO,\n"
								+ "FU.ID_FUNCAO, FU.NOME, SF.ID_FUNCAO, SF.NOME" + sql.substring(sql.indexOf("\nFROM"))
										.replace("LEFT JOIN CONTABIL_DESPESA", "LEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\nLEFT JOIN CONTABIL_DESPESA")
								+ "\nORDER BY E.ID_EXERCICIO, E.ID_EMPENHO").exibirRelatorio(); break;
						// Position 2 orders by columns 11, 12 and 3 (exercício, recurso, empenho)
						// and passes true. Position 1 orders by function text and empenho.
						case 1: case 2: new RptRestoPosicao1(this, acesso, ver, sql + "\nORDER BY " + (tipo.getSelectedIndex() == 2 ? "11, 12, 3" : "1, 3"), titulo,
								sqlData(d), tipo.getSelectedIndex() == 2).exibirRelatorio(); break;
						case 3: new RptRestoPosicaoCompleto(this, acesso, ver, sql + "\nORDER BY 1, 3", titulo, sqlData(d), pagos.isSelected()).exibirRelatorio(); break;
						default:
							// Only the disponibilidades report needs the account, so a non-numeric
							// account is rejected just here.
							if (!Util.isInteger(conta.getText().trim())) {
								Util.mensagemAlerta("Digite o número da conta bancária!");
								return;
							}
							new RptRestoDisponibilidade(this, acesso, ver, sqlData(d), Integer.parseInt(conta.getText().trim())).exibirRelatorio();
					}
				}
			};
			case 16: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Saúde") {
				final JComboBox tipo = lista("Relatório:", "Aplicação em saúde", "Restos a pagar da saúde");
				final JTextField d1 = data("Data inicial:", "01/01/" + ano), d2 = data("Data final:", ultimoDia());
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (!periodoValido(d1, d2)) return;
					// Both saúde reports take the typed dates as text and the quoted órgão.
					if (tipo.getSelectedIndex() == 0) {
						new RptSaudeDespesa(this, acesso, ver, d1.getText(), d2.getText(), orgao).exibirRelatorio();
					} else {
						new RptSaudeResto(this, acesso, ver, d1.getText(), d2.getText(), orgao).exibirRelatorio();
					}
				}
			};
			case 17: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Despesa com pessoal") {
				final JComboBox mes = mes("Mês:");
				// The values are typed in Brazilian format, such as "1.234,56", and converted by
				// Util.parseBrStrToDouble when printing.
				final JTextField v1 = texto("Receita corrente líquida:", "0,00"), v2 = texto("Outro valor a deduzir:", "0,00");
				final JCheckBox mensal = opcao("Somente o mês"), empenhada = opcao("Despesa empenhada (senão liquidada)"),
						servico = opcao("Incluir serviços de terceiros (339036)"), semPasep = opcao("Sem o PASEP");
				{ montar(); }
				protected void imprimir(boolean ver) {
					// The month index plus one is the month passed. The four checkboxes go through
					// as independent flags.
					new RptPercentualPessoal(acesso, ver, mes.getSelectedIndex() + 1, Util.parseBrStrToDouble(v1.getText()), Util.parseBrStrToDouble(v2.getText()),
							mensal.isSelected(), empenhada.isSelected(), servico.isSelected(), semPasep.isSelected()).exibirRelatorio();
				}
			};
			case 18: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Precatórios") {
				final JTextField tipo = texto("Tipo (vazio: todos):", "");
				{ montar(); }
				protected void imprimir(boolean ver) {
					// An empty type means all types. Anything else must be a whole number, and the
					// raw text is passed on.
					if (tipo.getText().trim().length() > 0 && !Util.isInteger(tipo.getText().trim())) {
						Util.mensagemAlerta("O tipo do precatório é um número!");
						return;
					}
					new RptPrecatorio(this, acesso, ver, tipo.getText()).exibirRelatorio();
				}
			};
			// Serves number 19 and any number without its own case.
			default: return new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Totalizador por unidade executora") {
				final JTextField d1 = data("Data inicial:", "01/01/" + ano), d2 = data("Data final:", ultimoDia());
				{ montar(); }
				protected void imprimir(boolean ver) {
					if (periodoValido(d1, d2)) {
						new RptTotalizadorExecutoraDTAtualizada(acesso, d1.getText(), d2.getText()).exibirRelatorio();
					}
				}
			};
		}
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
	 * The "Anexos" menu, one item per annex code that DlgAnexo prints, plus the restos a
	 * pagar inscritos listings and the empenhos of a period per despesa or fornecedor.
	 */
	private void itensAnexos() {
		// Two submenus are filled from the same ANEXOS table, with the MCASP one added to
		// Relatório right after the regular one.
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
		// The loop keeps table order. The loop variable is final so each listener captures its own
		// row.
		for (final String[] anexo : ANEXOS) {
			// Codes ending in "_MCASP" go to the MCASP submenu. The permission key is "ANEXO_"
			// plus the upper-cased code, so "A14_Comp" becomes ANEXO_A14_COMP and "14A" becomes
			// ANEXO_14A.
			item(anexo[0].endsWith("_MCASP") ? mnuMcasp : mnuAnexos, anexo[1], "ANEXO_" + anexo[0].toUpperCase(), new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// DlgAnexo receives the raw code, with its original case.
					DlgAnexo dlg = new DlgAnexo(acesso, anexo[0]);
					dlg.setLocationRelativeTo(getFrmPrincipal());
					dlg.setVisible(true);
				}
			});
		}
		// Added after the loop, so the restos and Anexo 23 F items follow every regular annex.
		mnuAnexos.add(new JSeparator());
		item(mnuAnexos, "Restos a pagar inscritos", "RESTO_INSCRITO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The two restos items differ only in the last argument, which is true for the
				// sintético listing.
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
		// The date prompts default to the whole exercício. Cancelling the first prompt skips the
		// second.
		String inicio = JOptionPane.showInputDialog(getFrmPrincipal(), "Data inicial (dd/mm/aaaa):", "01/01/" + Global.exercicio);
		// fim is null whether the user cancels here or in the previous prompt, so one test covers
		// both.
		String fim = inicio == null ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Data final (dd/mm/aaaa):", "31/12/" + Global.exercicio);
		if (fim == null) {
			return;
		}
		String[] grupos = {"Despesa e fornecedor", "Recurso", "Um fornecedor", "Empenhos por fornecedor"};
		// showOptionDialog returns −1 when the dialog is closed, and the test below stops on it.
		int grupo = JOptionPane.showOptionDialog(getFrmPrincipal(), "Agrupar por:", "Anexo 23 F", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, grupos, grupos[0]);
		if (grupo < 0) {
			return;
		}
		// The supplier code is asked only for "Um fornecedor" (index 2). Other choices pass "".
		String fornecedor = grupo == 2 ? JOptionPane.showInputDialog(getFrmPrincipal(), "Código do fornecedor:") : "";
		if (fornecedor == null) {
			return;
		}
		// Closing this confirmation counts as "no", so the report lists empenhos.
		boolean pagto = JOptionPane.showConfirmDialog(getFrmPrincipal(), "Listar os pagamentos em vez dos empenhos?", "Anexo 23 F",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		// Index 0 sets the first flag and index 3 the last. "Recurso" (1) and "Um fornecedor" (2)
		// leave both false, and the fornecedor code carries the difference for index 2.
		new RptAnexoXXIIIF(null, acesso, true,
				inicio, fim, grupo == 0, pagto, fornecedor, grupo == 3).exibirRelatorio();
	}

	/**
	 * The text files (ordem cronológica, DIRF, MANAD, Pará and SAGRES 2008), each in a
	 * dialog with its fields and log, and the bank reconciliation by compensated items.
	 */
	private void itensArquivosTexto() {
		// Each text export opens its own DlgArquivoTexto subclass. The initializer blocks below
		// call montar and then setVisible, so the dialog shows itself as soon as it is built.
		JMenu mnu = new JMenu();
		mnu.setFont(FONTE);
		mnu.setText("Arquivos texto");
		mnu.setName("ARQUIVOS_TEXTO");
		mnuRelatorio.add(mnu);
		item(mnu, "Ordem cronológica de pagamentos", "TXT_CRONOLOGICO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new txt.DlgArquivoTexto(getFrmPrincipal(), "Ordem cronológica de pagamentos") {
					// Defaults to the first semester of the exercício and to cronologico.txt in
					// the user's home folder.
					final JTextField d1 = texto("Data inicial:", "01/01/" + Global.exercicio), d2 = texto("Data final:", "30/06/" + Global.exercicio),
							semestre = texto("Semestre:", "1"), arquivo = texto("Arquivo:", new java.io.File(System.getProperty("user.home"), "cronologico.txt").getPath());
					{ montar(); setVisible(true); }
					protected void exportar(javax.swing.JTextArea log) throws Exception {
						// A semester that is not a whole number makes Integer.parseInt throw out
						// of exportar before anything is written.
						new txt.cronologico.cronologico(acesso, d1.getText(), d2.getText(), Integer.parseInt(semestre.getText().trim())).montaAnexo01(log);
						// PrintWriter creates or truncates the named file and receives the whole
						// log text, so the file holds exactly what montaAnexo01 wrote to the log
						// area.
						java.io.PrintWriter p = new java.io.PrintWriter(arquivo.getText());
						p.print(log.getText());
						p.close();
						Util.mensagemInformacao("Arquivo gravado em " + arquivo.getText());
					}
				};
			}
		});
		item(mnu, "DIRF", "TXT_DIRF", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// DIRF has its own dialog and receives acesso and the main screen.
				new txt.dirf.DlgDirf(acesso, getFrmPrincipal()).setVisible(true);
			}
		});
		item(mnu, "MANAD", "TXT_MANAD", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new txt.DlgArquivoTexto(getFrmPrincipal(), "MANAD - " + Global.exercicio) {
					// The IBGE code defaults to the current órgão's ID_IBGE, or "" when orgao
					// cannot read it.
					final JTextField pasta = texto("Pasta:", System.getProperty("user.home")), ibge = texto("Código IBGE:", orgao("ID_IBGE")),
							finalidade = texto("Finalidade:", "");
					final String[] contabilista = {"Contabilista:", "CPF:", "CRC:", "Início (ddmmaaaa):", "Fim (ddmmaaaa):", "Endereço:", "Número:",
						"Complemento:", "Bairro:", "CEP:", "UF:", "Caixa postal:", "Fone:", "Fax:", "E-mail:"};
					final String[] tecnico = {"Técnico:", "Cargo do técnico:", "Início do técnico (ddmmaaaa):", "Fim do técnico (ddmmaaaa):",
						"CPF do técnico:", "Fone do técnico:", "Fax do técnico:", "E-mail do técnico:"};
					{
						// Adds one text field per label, contabilista first and técnico second.
						// The index arithmetic in v depends on this order.
						for (String r : contabilista) texto(r, "");
						for (String r : tecnico) texto(r, "");
						montar();
						setVisible(true);
					}
					// Reads a field by position. This relies on campos holding the fields in texto
					// call order: pasta, ibge and finalidade at 0–2, the fifteen contabilista
					// fields at 3–17 and the eight técnico fields at 18–25.
					private String v(int i) {
						return campos.get(i).getText().trim();
					}
					protected void exportar(javax.swing.JTextArea log) throws Exception {
						txt.manad.ExportarManad m = new txt.manad.ExportarManad(log, acesso, pasta.getText(), String.valueOf(Global.exercicio));
						// The exporter is driven through its blocks in sequence: block 0 with
						// header, contabilista and técnico, then the L records and cadastros, then
						// block 9. imprime is called last and gives the file whose path is shown.
						m.aberturaReg0(ibge.getText().trim(), finalidade.getText().trim());
						m.abertura0();
						m.dadosContabilista(v(3), v(4), v(5), v(6), v(7), v(8), v(9), v(10), v(11), v(12), v(13), v(14), v(15), v(16), v(17));
						m.dadosTecnico(v(18), v(19), v(20), v(21), v(22), v(23), v(24), v(25));
						m.encerra0();
						m.aberturaL();
						m.empenhosL050();
						m.liquidaEmpenhoL100();
						m.pagamentoEmpenhoL150();
						m.balanceteReceitaL200();
						m.balanceteDespesaL250();
						m.leiOrcamentoL300();
						m.orgao();
						m.unidade();
						m.funcao();
						m.subFuncao();
						m.programas();
						m.subProgramas();
						m.projetoAtiv();
						m.rubrica();
						m.fornecedor();
						m.encerraL();
						m.abertura9();
						m.reg9900();
						m.encerra9();
						m.encerraArqDig();
						Util.mensagemInformacao("Arquivo gravado em " + m.imprime().getPath());
					}
				};
			}
		});
		item(mnu, "Tribunal de Contas do Pará", "TXT_PARA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new txt.DlgArquivoTexto(getFrmPrincipal(), "Tribunal de Contas do Pará - " + Global.exercicio) {
					// The month defaults to Global.Competencia.mes and the court code to the
					// órgão's ID_TRIBUNAL column. A non-numeric month makes parseInt throw from
					// exportar.
					final JTextField pasta = texto("Pasta:", System.getProperty("user.home")), mes = texto("Mês:", String.valueOf(Global.Competencia.mes)),
							tribunal = texto("Código no tribunal:", orgao("ID_TRIBUNAL"));
					{ montar(); setVisible(true); }
					protected void exportar(javax.swing.JTextArea log) throws Exception {
						txt.para.ExportarPara e = new txt.para.ExportarPara(log, acesso, pasta.getText(), Integer.parseInt(mes.getText().trim()),
								Global.exercicio, tribunal.getText().trim());
						// When ValidarCreditos fails, no record step runs and no success message
						// is shown.
						if (!e.ValidarCreditos()) {
							return;
						}
						// The exporter's steps run in this fixed sequence, and the message names
						// the folder rather than individual files.
						e.receitaPrevista();
						e.relacionamentoReceitaOrcamentaria();
						e.relacionamentoReceitaExtra();
						e.relacionamentoDespesaExtra();
						e.orcamento();
						e.unidadeOrcamentaria();
						e.programas();
						e.acao();
						e.dotacao();
						e.Identificacao();
						e.cadastroContas();
						e.atualizacaoOrcamentaria();
						e.decretos();
						e.empenhos();
						e.estorno();
						e.liquidacao();
						e.pagamentos();
						e.retencao();
						e.receitaOrcamentaria();
						e.receitaExtra();
						e.despesaExtra();
						e.transfRecebida();
						e.transfConcedida();
						e.cancelamentoRestos();
						e.pagamentosRestos();
						e.retencaoRestos();
						e.conciliacaoBancaria();
						e.saldoInicial();
						e.saldoMensal();
						e.diarioFinanceiro();
						e.fornecedor();
						e.FonteRecurso();
						e.obraSituacao();
						e.Ordenador();
						Util.mensagemInformacao("Arquivos gravados em " + pasta.getText());
					}
				};
			}
		});
		item(mnu, "SAGRES 2008", "TXT_SAGRES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new txt.DlgArquivoTexto(getFrmPrincipal(), "SAGRES 2008 - " + Global.exercicio) {
					// Same fields and defaults as the Pará export.
					final JTextField pasta = texto("Pasta:", System.getProperty("user.home")), mes = texto("Mês:", String.valueOf(Global.Competencia.mes)),
							tribunal = texto("Código no tribunal:", orgao("ID_TRIBUNAL"));
					{ montar(); setVisible(true); }
					protected void exportar(javax.swing.JTextArea log) throws Exception {
						txt.sagres.ExportarSagres2008 e = new txt.sagres.ExportarSagres2008(log, acesso, pasta.getText(), Integer.parseInt(mes.getText().trim()),
								Global.exercicio, tribunal.getText().trim());
						// As in the Pará export, a failed ValidarCreditos stops everything. The
						// step list differs: elencoContabil replaces Identificacao, and the obra
						// cadastro and início steps replace FonteRecurso and Ordenador.
						if (!e.ValidarCreditos()) {
							return;
						}
						e.receitaPrevista();
						e.relacionamentoReceitaOrcamentaria();
						e.relacionamentoReceitaExtra();
						e.relacionamentoDespesaExtra();
						e.orcamento();
						e.unidadeOrcamentaria();
						e.programas();
						e.acao();
						e.dotacao();
						e.elencoContabil();
						e.cadastroContas();
						e.atualizacaoOrcamentaria();
						e.decretos();
						e.empenhos();
						e.estorno();
						e.liquidacao();
						e.pagamentos();
						e.retencao();
						e.receitaOrcamentaria();
						e.receitaExtra();
						e.despesaExtra();
						e.transfRecebida();
						e.transfConcedida();
						e.cancelamentoRestos();
						e.pagamentosRestos();
						e.retencaoRestos();
						e.conciliacaoBancaria();
						e.saldoInicial();
						e.saldoMensal();
						e.diarioFinanceiro();
						e.fornecedor();
						e.obraCadastro();
						e.obraSituacao();
						e.obraInicio();
						Util.mensagemInformacao("Arquivos gravados em " + pasta.getText());
					}
				};
			}
		});
		mnu.add(new JSeparator());
		item(mnu, "Conciliação bancária por itens compensados", "RPT_CONCILIACAO_COMPENSADO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Unlike the DlgArquivoTexto subclasses, this dialog's initializer only calls
				// montar, so setVisible is called by the listener below.
				DlgFiltroRelatorio dlg = new DlgFiltroRelatorio(getFrmPrincipal(), acesso, "Conciliação bancária por itens compensados") {
					final JComboBox mes = mes("Mês:");
					final JTextField conta = texto("Conta (ficha):", "");
					{ montar(); }
					protected void imprimir(boolean ver) {
						// The account (ficha) must be a whole number before anything is printed.
						if (!Util.isInteger(conta.getText().trim())) {
							Util.mensagemAlerta("Digite o número da conta bancária!");
							return;
						}
						// The month index plus one is the month passed. The órgão, exercício,
						// entity, footer and user name come from Global when printing.
						new RptConciliacaoBancoCompensado(this, acesso, ver, null, null, null, true, null, null, mes.getSelectedIndex() + 1,
								Integer.parseInt(conta.getText().trim()), Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(),
								Global.Usuario.nome).exibirRelatorio();
					}
				};
				dlg.setVisible(true);
			}
		});
	}

	/**
	 * Os demonstrativos do REO (modelos estadual e federal), da gestão fiscal, da conta
	 * pública, da educação, da saúde e do SIOPS. Os diálogos DlgREO, DlgGestaoFiscalCM e
	 * DlgEducacao recebem o tipo de cada item; os relatórios que nenhum diálogo abre perguntam o
	 * que o construtor pede.
	 */
	private void itensDemonstrativos() {
		// The REO and federal submenus are filled completely before both are added to Relatório,
		// one after the other.
		JMenu mnuReo = new JMenu("REO - Execução orçamentária");
		mnuReo.setFont(FONTE);
		mnuReo.setName("REL_REO");
		// Each row holds the code passed to DlgREO, the title passed to it, the menu text and the
		// permission key, which is the order itemReo reads them in.
		String[][] reo = {
			{"A1", "ANEXO I", "Anexo I - Balanço orçamentário", "REO_ANEXO_I"},
			{"A2E", "ANEXO II", "Anexo II - Despesa por função/subfunção", "REO_ANEXO_II"},
			{"A3", "ANEXO III", "Anexo III - Receita corrente líquida", "REO_ANEXO_III"},
			{"A5", "ANEXO V", "Anexo V - Resultado primário", "REO_ANEXO_V"},
			{"A6", "ANEXO VI", "Anexo VI - Restos a pagar", "REO_ANEXO_VI"},
			{"A6RP", "RESTOS A PAGAR", "Anexo VI - Restos a pagar por recurso", "REO_ANEXO_VI_RP"},
			{"A10", "ANEXO X", "Anexo X - Manutenção e desenvolvimento do ensino", "REO_ANEXO_X"},
			{"R6", "Resultado Nominal", "Resultado nominal", "REO_RESULTADO_NOMINAL"},
			{"R7", "ANEXO VII", "Resultado primário (publicação)", "REO_RESULTADO_PRIMARIO"},
			{"DP1", "DESPESAS COM PESSOAL", "Despesas com pessoal", "REO_DESPESA_PESSOAL"},
			{"DDP", "DEMONSTRATIVO DA DESPESA COM PESSOAL", "Demonstrativo da despesa com pessoal (semestral)", "REO_DEMONS_PESSOAL"},
			{"DGP", "DEMONSTRATIVO DA GESTÃO DE PESSOAL", "Demonstrativo da gestão de pessoal (semestral)", "REO_DEMONS_GESTAO_PESSOAL"},
			{"RAA", "RECEITA DE ALIENAÇÃO DE ATIVOS", "Receita de alienação de ativos", "REO_RECEITA_ALIENACAO"},
			{"OP", "OPERAÇÕES DE CRÉDITO", "Operações de crédito e despesas de capital", "REO_OPERACAO_CREDITO"},
			{"DF", "DISPONIBILIDADE FINANCEIRA", "Disponibilidade financeira", "REO_DISPONIBILIDADE_FINANCEIRA"}};
		for (String[] r : reo) {
			itemReo(mnuReo, r);
		}
		JMenu mnuFed = new JMenu("REO - Modelo federal");
		mnuFed.setFont(FONTE);
		mnuFed.setName("REL_REO_FED");
		String[][] fed = {
			{"F1", "ANEXO I", "Anexo I - Balanço orçamentário", "FED_ANEXO_I"},
			{"F11", "ANEXO I - INTRA-ORÇAMENTÁRIAS", "Anexo I - Intra-orçamentárias", "FED_ANEXO_I_INTRA"},
			{"A2F", "ANEXO II", "Anexo II - Despesa por função/subfunção", "FED_ANEXO_II"},
			{"F3", "ANEXO III", "Anexo III - Receita corrente líquida", "FED_ANEXO_III"},
			{"F4", "ANEXO IV", "Anexo IV - Receitas e despesas previdenciárias", "FED_ANEXO_IV"},
			{"F5", "ANEXO V", "Anexo V - Regime próprio de previdência", "FED_ANEXO_V"},
			{"F6", "Resultado Nominal", "Anexo VI - Resultado nominal", "FED_ANEXO_VI"},
			{"F7", "ANEXO VII", "Anexo VII - Resultado primário", "FED_ANEXO_VII"},
			{"F9", "ANEXO IX", "Anexo IX - Restos a pagar por poder e órgão", "FED_ANEXO_IX"},
			{"F10", "ANEXO X", "Anexo X - Manutenção e desenvolvimento do ensino", "FED_ANEXO_X"}};
		for (String[] r : fed) {
			itemReo(mnuFed, r);
		}
		mnuRelatorio.add(mnuReo);
		mnuRelatorio.add(mnuFed);

		JMenu mnuRgf = new JMenu("Gestão fiscal");
		mnuRgf.setFont(FONTE);
		mnuRgf.setName("REL_GESTAO_FISCAL");
		// The legislative fiscal report has its own dialog. The other items of this submenu ask
		// their parameters through prompts.
		item(mnuRgf, "Gestão fiscal - Legislativo", "GESTAO_FISCAL_CM", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new DlgGestaoFiscalCM(acesso, "GESTÃO FISCAL - LEGISLATIVO").setVisible(true);
			}
		});
		item(mnuRgf, "Percentual da despesa com pessoal", "RGF_PERCENTUAL_PESSOAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Each prompt is asked only if the previous one was answered. A cancelled
				// quadrimestre makes orgaos null, and nothing is printed.
				int q = escolher("Quadrimestre", QUADRIMESTRES);
				String orgaos = q < 0 ? null : orgaos();
				if (orgaos != null) {
					// For q = 2 this passes 12 and "between 9 and 12", with the selected órgão as
					// a quoted literal.
					new RptPessoalGestao(acesso, true, 4 * (q + 1), orgaos, QUADRIMESTRES[q], "between " + (4 * q + 1) + " and " + (4 * q + 4)).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Demonstrativo da gestão fiscal", "RGF_GESTAO_PESSOAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int q = escolher("Quadrimestre", QUADRIMESTRES);
				String orgaos = q < 0 ? null : orgaos();
				// The RCL prompt appears only when an órgão was chosen. A null rcl therefore
				// covers cancelling any of the three prompts.
				String rcl = orgaos == null ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Receita corrente líquida (R$)", "0,00");
				if (rcl != null) {
					new RptPessoalGestao1(acesso, true, 4 * (q + 1), orgaos, QUADRIMESTRES[q], "between " + (4 * q + 1) + " and " + (4 * q + 4),
							Util.parseBrStrToDouble(rcl)).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Dívida consolidada líquida", "RGF_DIVIDA_LIQUIDA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int q = escolher("Quadrimestre", QUADRIMESTRES);
				String orgaos = q < 0 ? null : orgaos();
				if (orgaos != null) {
					// Here the quadrimestre goes in as q + 1, so the first is 1.
					new RptFED_DividaLiquida(null, acesso, true, q + 1, QUADRIMESTRES[q], orgaos).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Anexo III - RCL (modelo anterior)", "REO_ANEXO_III_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The entity is asked only after a bimestre is chosen, and e stays −1 if either
				// prompt is cancelled.
				int b = escolher("Bimestre", BIMESTRES);
				int e = b < 0 ? -1 : escolher("Entidade", ENTIDADES);
				if (e >= 0) {
					// Every entity slot starts as 'X', and only the chosen one gets its letter
					// from "CPAF". For example, PREFEITURA (1) gives 'X', 'P', 'X', 'X'.
					String[] x = {"'X'", "'X'", "'X'", "'X'"};
					x[e] = "'" + "CPAF".charAt(e) + "'";
					// b = 0 passes "3", b = 4 passes "11", and the last bimestre (b = 5) passes
					// "1".
					new RptREO_AnexoIII__(acesso, true, String.valueOf(b == 5 ? 1 : 2 * b + 3), x[0], x[1], x[2], x[3]).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Anexo V - Resultado primário (modelo anterior)", "REO_ANEXO_V_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int b = escolher("Bimestre", BIMESTRES);
				String orgaos = b < 0 ? null : orgaos();
				if (orgaos != null) {
					// For b = 0 this passes 2, 1 and 2. For b = 5 it passes 7, 11 and 12.
					new RptREO_AnexoV(acesso, true, b + 2, 2 * b + 1, 2 * b + 2, BIMESTRES[b], orgaos).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Anexo VI - Restos a pagar acumulados", "REO_ANEXO_VI_ACUMULADO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int b = escolher("Bimestre", BIMESTRES);
				String orgaos = b < 0 ? null : orgaos();
				if (orgaos != null) {
					new RptREO_AnexoVI_1(acesso, true, b + 2, 2 * b + 1, 2 * b + 2, BIMESTRES[b], orgaos).exibirRelatorio();
				}
			}
		});
		mnuRelatorio.add(mnuRgf);

		JMenu mnuConta = new JMenu("Conta pública");
		mnuConta.setFont(FONTE);
		mnuConta.setName("REL_CONTA_PUBLICA");
		// Each row holds the menu text, the permission key and the name contaPublica uses to pick
		// the report. Names starting with "CPexecucao" also ask a bimestre.
		String[][] conta = {
			{"Execução por função", "CP_EXECUCAO_FUNCAO", "CPexecucaofuncao"}, {"Execução por grupo de despesa", "CP_EXECUCAO_GRUPO", "CPexecucaogrupo"},
			{"Execução por recurso", "CP_EXECUCAO_RECURSO", "CPexecucaorecurso"}, {"Execução por unidade", "CP_EXECUCAO_UNIDADE", "CPexecucaounidade"},
			{"Orçamento por função", "CP_ORCAMENTO_FUNCAO", "CPorcamentofuncao"}, {"Orçamento por grupo de despesa", "CP_ORCAMENTO_GRUPO", "CPorcamentogrupo"},
			{"Orçamento da receita", "CP_ORCAMENTO_RECEITA", "CPorcamentoreceita"}, {"Orçamento por recurso", "CP_ORCAMENTO_RECURSO", "CPorcamentorecurso"},
			{"Orçamento por unidade", "CP_ORCAMENTO_UNIDADE", "CPorcamentounidade"}};
		for (final String[] c : conta) {
			item(mnuConta, c[0], c[1], new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					contaPublica(c[2]);
				}
			});
		}
		mnuRelatorio.add(mnuConta);

		JMenu mnuEducacao = new JMenu("Educação");
		mnuEducacao.setFont(FONTE);
		mnuEducacao.setName("REL_EDUCACAO");
		// Each row holds the type passed to DlgEducacao, the menu text and the permission key.
		String[][] educacao = {
			{"E1", "Receita de impostos e transferências", "EDUCACAO_IMPOSTO"}, {"E2", "Receitas vinculadas", "EDUCACAO_RECEITA_VINCULADA"},
			{"E3", "Despesa com educação", "EDUCACAO_DESPESA"}, {"E4", "Movimento financeiro", "EDUCACAO_MOVIMENTO_FINANCEIRO"},
			{"E5", "Demonstrativo do FUNDEB", "EDUCACAO_FUNDEB"}, {"E51", "FUNDEB - quadro", "EDUCACAO_FUNDEB1"},
			{"E6", "Recursos próprios", "EDUCACAO_RECURSO_PROPRIO"}, {"E8", "Estimativa de repasse", "EDUCACAO_ESTIMATIVA_REPASSE"}};
		for (final String[] e : educacao) {
			item(mnuEducacao, e[1], e[2], new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					new DlgEducacao(acesso, e[0]).setVisible(true);
				}
			});
		}
		item(mnuEducacao, "Percentual da educação (SAGRES)", "EDUCACAO_SAGRES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The month is passed as index plus one along with its name.
				int m = escolher("Mês", MESES);
				if (m >= 0) {
					new RptPercentualEducacaoSagres(null, acesso, true, m + 1, MESES[m]).exibirRelatorio();
				}
			}
		});
		// Each row holds the menu text and the permission key, and ensino also uses the key to
		// pick the report.
		String[][] ensino = {{"Publicação do ensino", "EDUCACAO_PUBLICACAO"}, {"Quadro 1a", "EDUCACAO_QUADRO1A"}, {"Quadro 2c1", "EDUCACAO_QUADRO2C1"},
			{"Resumo dos percentuais", "EDUCACAO_RESUMO_PERCENTUAL"}};
		for (final String[] e : ensino) {
			item(mnuEducacao, e[0], e[1], new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					ensino(e[1]);
				}
			});
		}
		mnuRelatorio.add(mnuEducacao);

		JMenu mnuSaude = new JMenu("Saúde");
		mnuSaude.setFont(FONTE);
		mnuSaude.setName("REL_SAUDE");
		// Each row holds the menu text and the permission key, and saude also uses the key to pick
		// the report.
		String[][] saude = {{"Despesa com saúde", "SAUDE_DESPESA"}, {"Receita de impostos", "SAUDE_IMPOSTO"}, {"Receitas vinculadas", "SAUDE_RECEITA_VINCULADA"},
			{"Recursos próprios", "SAUDE_RECURSO_PROPRIO"}, {"SIOPS - Despesa direta", "SIOPS_DESPESA_DIRETA"}, {"SIOPS - Despesa por subfunção", "SIOPS_DESPESA_SUBFUNCAO"},
			{"SIOPS - Modelo", "SIOPS_MODELO"}, {"SIOPS - Receita da administração direta", "SIOPS_RECEITA"}};
		for (final String[] e : saude) {
			item(mnuSaude, e[0], e[1], new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					saude(e[1]);
				}
			});
		}
		mnuRelatorio.add(mnuSaude);
	}

	/**
	 * Adds one item that opens DlgREO with the row's title and code, centred over the main screen.
	 */
	private void itemReo(JMenu menu, final String[] r) {
		item(menu, r[2], r[3], new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				DlgREO dlg = new DlgREO(acesso, r[1], r[0]);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
	}

	/** Índice da opção escolhida, ou -1 quando o usuário cancela. */
	private int escolher(String pergunta, String[] opcoes) {
		// The options are passed as a combo list with the first one preselected.
		Object r = JOptionPane.showInputDialog(getFrmPrincipal(), pergunta, "Relatório", JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
		// A cancelled dialog returns null, and indexOf(null) on the options gives −1 because no
		// option is null.
		return java.util.Arrays.asList(opcoes).indexOf(r);
	}

	/** O órgão escolhido como condição "'NN0000'", ou null quando o usuário cancela. */
	private String orgaos() {
		// Lists every row of CONTABIL_ORGAO, not only the current órgão, ordered by its id.
		EddyDataSource.Query qry = acesso.newQuery("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO");
		// The array is sized by the row count before reading, and each option is "id - name".
		String[] opcoes = new String[qry.getRowCount()];
		for (int i = 0; qry.next(); i++) {
			opcoes[i] = qry.getString(1) + " - " + qry.getString(2);
		}
		// With no órgão rows no prompt is shown, and the method returns null as if cancelled.
		int o = opcoes.length == 0 ? -1 : escolher("Órgão", opcoes);
		// Keeps the text before the first " - " and quotes it. For example, "01 - CÂMARA" becomes
		// the quoted "01".
		return o < 0 ? null : Util.quotarStr(opcoes[o].substring(0, opcoes[o].indexOf(" - ")));
	}

	/** Período em duas datas (dd/mm/aaaa), ou null quando o usuário cancela. */
	private String[] datas() {
		// The second date is asked only when the first was answered, so a null result means either
		// prompt was cancelled.
		String d1 = JOptionPane.showInputDialog(getFrmPrincipal(), "Data inicial", "01/01/" + Global.exercicio);
		String d2 = d1 == null ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Data final", "31/12/" + Global.exercicio);
		return d2 == null ? null : new String[]{d1, d2};
	}

	/**
	 * Asks the órgão first, then a bimestre only for execution reports, then the output file.
	 * Cancelling any of them ends the method with nothing generated.
	 */
	private void contaPublica(String nome) {
		String orgaos = orgaos();
		if (orgaos == null) {
			return;
		}
		// Budget reports skip the bimestre prompt and keep b = 0, which their constructors do not
		// receive.
		int b = nome.startsWith("CPexecucao") ? escolher("Bimestre", BIMESTRES) : 0;
		String arquivo = b < 0 ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Arquivo (.pdf ou .html)",
				new java.io.File(System.getProperty("user.home"), nome + ".pdf").getPath());
		if (arquivo == null) {
			return;
		}
		// A name ending in ".pdf", in any case, gives 1, and every other name gives 2.
		int opcao = arquivo.toLowerCase().endsWith(".pdf") ? 1 : 2;
		String nomeOrgao = Global.Orgao.nome;
		if (nome.equals("CPexecucaofuncao")) {
			// Execution reports receive 2b+1 and 2b+2 with the bimestre name. For example, b = 1
			// passes 3, 4 and "2º BIMESTRE".
			new RptCPExecucaoFuncao(null, acesso, arquivo, opcao, 2 * b + 1, 2 * b + 2, BIMESTRES[b], Global.exercicio, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPexecucaogrupo")) {
			new RptCPExecucaoGrupo(null, acesso, arquivo, opcao, 2 * b + 1, 2 * b + 2, BIMESTRES[b], Global.exercicio, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPexecucaorecurso")) {
			new RptCPExecucaoRecurso(null, acesso, arquivo, opcao, 2 * b + 1, 2 * b + 2, BIMESTRES[b], Global.exercicio, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPexecucaounidade")) {
			new RptCPExecucaoUnidade(null, acesso, arquivo, opcao, 2 * b + 1, 2 * b + 2, BIMESTRES[b], Global.exercicio, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPorcamentofuncao")) {
			new RptCPOrcamentoFuncao(null, acesso, arquivo, opcao, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPorcamentogrupo")) {
			new RptCPOrcamentoGrupo(null, acesso, arquivo, opcao, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPorcamentoreceita")) {
			new RptCPOrcamentoReceita(null, acesso, arquivo, opcao, orgaos, nomeOrgao).exibirRelatorio();
		} else if (nome.equals("CPorcamentorecurso")) {
			new RptCPOrcamentoRecurso(null, acesso, arquivo, opcao, orgaos, nomeOrgao).exibirRelatorio();
		} else {
			new RptCPOrcamentoUnidade(null, acesso, arquivo, opcao, orgaos, nomeOrgao).exibirRelatorio();
		}
		// Shown after exibirRelatorio returns, naming the file that was typed.
		JOptionPane.showMessageDialog(getFrmPrincipal(), "Arquivo gerado: " + arquivo);
	}

	/**
	 * The trimestre prompt comes first. The dates are asked only if it was answered, so a null d
	 * covers both cancellations.
	 */
	private void ensino(String nome) {
		int t = escolher("Trimestre", TRIMESTRES);
		String[] d = t < 0 ? null : datas();
		if (d == null) {
			return;
		}
		String ano = String.valueOf(Global.exercicio);
		if (nome.equals("EDUCACAO_QUADRO1A")) {
			// Both quadros take the trimestre as t + 1, the exercício as text and the two typed
			// dates.
			new RptQuadro1a(acesso, true, t + 1, ano, d[0], d[1]).exibirRelatorio();
		} else if (nome.equals("EDUCACAO_QUADRO2C1")) {
			new RptQuadro2c1(acesso, true, t + 1, ano, d[0], d[1]).exibirRelatorio();
		} else {
			// The three questions are asked only for the publicação and resumo reports. Closing
			// any of them counts as "no".
			boolean deduzir = JOptionPane.showConfirmDialog(getFrmPrincipal(), "Deduzir as perdas do FUNDEB?", "Relatório", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			boolean qse = JOptionPane.showConfirmDialog(getFrmPrincipal(), "Incluir a quota do salário-educação?", "Relatório", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			boolean transporte = JOptionPane.showConfirmDialog(getFrmPrincipal(), "Incluir o transporte do salário-educação?", "Relatório", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			if (nome.equals("EDUCACAO_PUBLICACAO")) {
				new RptPublicacaoEnsino(acesso, true, t + 1, ano, d[0], d[1], deduzir, qse, transporte).exibirRelatorio();
			} else {
				new RptResumoPercentual(acesso, true, t + 1, ano, d[0], d[1], deduzir, qse, transporte).exibirRelatorio();
			}
		}
	}

	/**
	 * The saúde and SIOPS reports take the typed dates. Nothing happens if the date prompts are
	 * cancelled.
	 */
	private void saude(String nome) {
		String[] d = datas();
		if (d == null) {
			return;
		}
		// The months are taken from the typed dates, which are converted by Util.extrairDate for
		// the database type. The first four reports use both months, and the SIOPS ones only mes2.
		int mes1 = Util.getMes(Util.extrairDate(d[0], acesso.getSgbd()));
		int mes2 = Util.getMes(Util.extrairDate(d[1], acesso.getSgbd()));
		String orgao = Global.Orgao.id;
		if (nome.equals("SAUDE_DESPESA")) {
			new RptDespesaSaudeSyriria(null, acesso, true, mes1, mes2, d[0], d[1], true).exibirRelatorio();
		} else if (nome.equals("SAUDE_IMPOSTO")) {
			new RptImpostoSaude(null, acesso, true, mes1, mes2, d[0], d[1], true).exibirRelatorio();
		} else if (nome.equals("SAUDE_RECEITA_VINCULADA")) {
			new RptReceitaVinculadaSaude(null, acesso, true, mes1, mes2, d[0], d[1], true, false, "").exibirRelatorio();
		} else if (nome.equals("SAUDE_RECURSO_PROPRIO")) {
			new RptRecursoProprioSaude(null, acesso, true, mes1, mes2, true, d[0], d[1], false, "").exibirRelatorio();
		} else if (nome.equals("SIOPS_DESPESA_DIRETA")) {
			// The despesa direta report gets the órgão twice, plain and quoted as an SQL literal.
			new RptDespesaDiretaSaude(null, acesso, orgao, true, Util.quotarStr(orgao), d[0], d[1], false).exibirRelatorio();
		} else if (nome.equals("SIOPS_DESPESA_SUBFUNCAO")) {
			new RptDespesaTotalSbFun(null, acesso, orgao, true, d[0], d[1], mes2, true).exibirRelatorio();
		} else if (nome.equals("SIOPS_MODELO")) {
			new RptModeloSiops(null, acesso, orgao, true, d[0], d[1], mes2, true, false).exibirRelatorio();
		} else {
			new RptReceitaAdmDireta(null, acesso, orgao, true, d[0], d[1], mes2, true).exibirRelatorio();
		}
	}

	/** Listagem dos pagamentos extra-orçamentários (as de pagamentos orçamentários e de restos ficam nos menus laterais das listas). */
	private void itensPagtoExtra() {
		item(mnuRelatorio, "Pagamentos Extra-Orçamentários", "IMPRIMIR_PAGTO_EXTRA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The two code lists are passed as ready-quoted SQL lists.
				new DlgImprimirPagto(acesso, "PAGAMENTOS EXTRA-ORÇAMENTÁRIOS", "'EME', 'SEE'", "'EEA', 'SEA'").setVisible(true);
			}
		});
	}

	/** Exportações ao tribunal de contas (Syriria) e a declaração de contas anuais. */
	private void itensTribunalContas() {
		// Every item of this submenu except the last two passes its exporter to exportar, which
		// opens the common export dialog.
		JMenu mnuSyriria = new JMenu("Tribunal de Contas (Syriria)");
		mnuSyriria.setFont(FONTE);
		mnuSyriria.setName("SYRIRIA");
		mnuRelatorio.add(mnuSyriria);
		item(mnuSyriria, "Balancete de contas contábeis", "SYRIRIA_CONTAS_CONTABEIS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contascontabeis.ExportarContasContabeis(acesso));
			}
		});
		item(mnuSyriria, "Balancete de contas correntes", "SYRIRIA_CONTAS_CORRENTES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contascorrentes.ExportarContasCorrentes(acesso));
			}
		});
		item(mnuSyriria, "Contratos de concessão", "SYRIRIA_CONTRATOS_CONCESSAO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.contratosconcessao.ExportarContratosConcessao(acesso));
			}
		});
		item(mnuSyriria, "Mapa de precatórios", "SYRIRIA_PRECATORIOS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.precatorios.ExportarPrecatorios(acesso));
			}
		});
		item(mnuSyriria, "Peças de planejamento - inicial", "SYRIRIA_PLANEJAMENTO_INICIAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.ExportarPecasPlanejamentoInicialGeral(acesso));
			}
		});
		item(mnuSyriria, "Peças de planejamento - atualizadas", "SYRIRIA_PLANEJAMENTO_ATUALIZADO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The same exporter class serves two items, and the boolean selects the declaração
				// negativa variant. The conciliações items below use the same pattern.
				exportar(new syriria.ExportarPecasPlanejamentoAtualizadoGeral(acesso, false));
			}
		});
		item(mnuSyriria, "Peças de planejamento - declaração negativa", "SYRIRIA_PLANEJAMENTO_DECLARACAO_NEGATIVA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.ExportarPecasPlanejamentoAtualizadoGeral(acesso, true));
			}
		});
		item(mnuSyriria, "Conciliações bancárias", "SYRIRIA_CONCILIACOES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.conciliacoes.ExportarConciliacoes(acesso, false));
			}
		});
		item(mnuSyriria, "Complemento das conciliações bancárias", "SYRIRIA_CONCILIACOES_COMPLEMENTO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.conciliacoes.ExportarConciliacoes(acesso, true));
			}
		});
		mnuSyriria.add(new JSeparator());
		item(mnuSyriria, "Balancetes exportados", "SYRIRIA_BALANCETES_EXPORTADOS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new syriria.FrmBalancetesExportados(acesso, getFrmPrincipal().callback), "Balancetes exportados");
			}
		});
		item(mnuSyriria, "Acumular balancetes", "SYRIRIA_ACUMULAR_BALANCETES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Runs directly with the main screen and acesso, without the export dialog.
				syriria.acerto.AcumularBalancetes.executar(getFrmPrincipal(), acesso);
			}
		});
		// Added to Relatório itself, after the Syriria submenu, not inside it.
		item(mnuRelatorio, "DCA - Declaração de contas anuais", "DCA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new dallelix.xml.DlgDallelix(getFrmPrincipal(), acesso).setVisible(true);
			}
		});
	}

	/** Abre a janela da exportação (mês, caminho e log). */
	private void exportar(syriria.ExportarSyririaAbstrato exportador) {
		// Every Syriria export goes through this one dialog, owned by the main screen.
		new syriria.DlgExportarSyriria(getFrmPrincipal(), acesso, exportador).setVisible(true);
	}

	/** A column of the current órgão's CONTABIL_ORGAO row (codes of the IBGE and of the court); empty when missing. */
	private String orgao(String coluna) {
		try {
			// The column name is concatenated into the SQL, while the órgão id is bound as a
			// parameter. Callers pass fixed names such as ID_IBGE and ID_TRIBUNAL.
			java.sql.PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT " + coluna + " FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?");
			ps.setString(1, Global.Orgao.id);
			java.sql.ResultSet rs = ps.executeQuery();
			// No row gives "". Otherwise the value goes through Util.extrairStr.
			String valor = rs.next() ? Util.extrairStr(rs.getString(1)) : "";
			ps.close();
			return valor;
		} catch (java.sql.SQLException e) {
			// Any SQL error also gives "", so the dialog field simply starts empty.
			return "";
		}
	}
}
