package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;


import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import relatorio.contapublica.RptCPExecucaoFuncao;
import relatorio.contapublica.RptCPExecucaoGrupo;
import relatorio.contapublica.RptCPExecucaoRecurso;
import relatorio.contapublica.RptCPExecucaoUnidade;
import relatorio.contapublica.RptCPOrcamentoFuncao;
import relatorio.contapublica.RptCPOrcamentoGrupo;
import relatorio.contapublica.RptCPOrcamentoReceita;
import relatorio.contapublica.RptCPOrcamentoRecurso;
import relatorio.contapublica.RptCPOrcamentoUnidade;
import relatorio.educacao.RptPercentualEducacaoSagres;
import relatorio.educacao.RptPublicacaoEnsino;
import relatorio.educacao.RptQuadro1a;
import relatorio.educacao.RptQuadro2c1;
import relatorio.educacao.RptResumoPercentual;
import relatorio.educacao.syriria.DlgEducacao;
import relatorio.reo.DlgGestaoFiscalCM;
import relatorio.reo.DlgREO;
import relatorio.reo.RptFED_DividaLiquida;
import relatorio.reo.RptPessoalGestao;
import relatorio.reo.RptPessoalGestao1;
import relatorio.reo.RptREO_AnexoIII__;
import relatorio.reo.RptREO_AnexoV;
import relatorio.reo.RptREO_AnexoVI_1;
import relatorio.saude.RptDespesaSaudeSyriria;
import relatorio.saude.RptImpostoSaude;
import relatorio.saude.RptReceitaVinculadaSaude;
import relatorio.saude.RptRecursoProprioSaude;
import relatorio.siops.RptDespesaDiretaSaude;
import relatorio.siops.RptDespesaTotalSbFun;
import relatorio.siops.RptModeloSiops;
import relatorio.siops.RptReceitaAdmDireta;

import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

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
		itensParte10();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal getFrmPrincipal();

	public JMenu getMnuRelatorio() {
		return mnuRelatorio;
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

	/**
	 * Parte 10: os demonstrativos do REO (modelos estadual e federal), da gestão fiscal, da conta
	 * pública, da educação, da saúde e do SIOPS. Os diálogos DlgREO, DlgGestaoFiscalCM e
	 * DlgEducacao recebem o tipo de cada item; os relatórios que nenhum diálogo abre perguntam o
	 * que o construtor pede.
	 */
	private void itensParte10() {
		JMenu mnuReo = new JMenu("REO - Execução orçamentária");
		mnuReo.setFont(FONTE);
		mnuReo.setName("REL_REO");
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
		item(mnuRgf, "Gestão fiscal - Legislativo", "GESTAO_FISCAL_CM", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new DlgGestaoFiscalCM(acesso, "GESTÃO FISCAL - LEGISLATIVO").setVisible(true);
			}
		});
		item(mnuRgf, "Percentual da despesa com pessoal", "RGF_PERCENTUAL_PESSOAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int q = escolher("Quadrimestre", QUADRIMESTRES);
				String orgaos = q < 0 ? null : orgaos();
				if (orgaos != null) {
					new RptPessoalGestao(acesso, true, 4 * (q + 1), orgaos, QUADRIMESTRES[q], "between " + (4 * q + 1) + " and " + (4 * q + 4)).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Demonstrativo da gestão fiscal", "RGF_GESTAO_PESSOAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int q = escolher("Quadrimestre", QUADRIMESTRES);
				String orgaos = q < 0 ? null : orgaos();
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
					new RptFED_DividaLiquida(null, acesso, true, q + 1, QUADRIMESTRES[q], orgaos).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Anexo III - RCL (modelo anterior)", "REO_ANEXO_III_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int b = escolher("Bimestre", BIMESTRES);
				int e = b < 0 ? -1 : escolher("Entidade", ENTIDADES);
				if (e >= 0) {
					String[] x = {"'X'", "'X'", "'X'", "'X'"};
					x[e] = "'" + "CPAF".charAt(e) + "'";
					new RptREO_AnexoIII__(acesso, true, String.valueOf(b == 5 ? 1 : 2 * b + 3), x[0], x[1], x[2], x[3]).exibirRelatorio();
				}
			}
		});
		item(mnuRgf, "Anexo V - Resultado primário (modelo anterior)", "REO_ANEXO_V_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int b = escolher("Bimestre", BIMESTRES);
				String orgaos = b < 0 ? null : orgaos();
				if (orgaos != null) {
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
				int m = escolher("Mês", MESES);
				if (m >= 0) {
					new RptPercentualEducacaoSagres(null, acesso, true, m + 1, MESES[m]).exibirRelatorio();
				}
			}
		});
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

	private static final String[] BIMESTRES = {"1º BIMESTRE", "2º BIMESTRE", "3º BIMESTRE", "4º BIMESTRE", "5º BIMESTRE", "6º BIMESTRE"};
	private static final String[] QUADRIMESTRES = {"1º QUADRIMESTRE", "2º QUADRIMESTRE", "3º QUADRIMESTRE"};
	private static final String[] ENTIDADES = {"CÂMARA MUNICIPAL", "PREFEITURA MUNICIPAL", "AUTARQUIAS MUNICIPAIS", "FUNDAÇÕES MUNICIPAIS"};
	private static final String[] TRIMESTRES = {"1º TRIMESTRE", "2º TRIMESTRE", "3º TRIMESTRE", "4º TRIMESTRE"};
	private static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
		"OUTUBRO", "NOVEMBRO", "DEZEMBRO"};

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
		Object r = JOptionPane.showInputDialog(getFrmPrincipal(), pergunta, "Relatório", JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
		return java.util.Arrays.asList(opcoes).indexOf(r);
	}

	/** O órgão escolhido como condição "'NN0000'", ou null quando o usuário cancela. */
	private String orgaos() {
		EddyDataSource.Query qry = acesso.newQuery("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO");
		String[] opcoes = new String[qry.getRowCount()];
		for (int i = 0; qry.next(); i++) {
			opcoes[i] = qry.getString(1) + " - " + qry.getString(2);
		}
		int o = opcoes.length == 0 ? -1 : escolher("Órgão", opcoes);
		return o < 0 ? null : Util.quotarStr(opcoes[o].substring(0, opcoes[o].indexOf(" - ")));
	}

	/** Período em duas datas (dd/mm/aaaa), ou null quando o usuário cancela. */
	private String[] datas() {
		String d1 = JOptionPane.showInputDialog(getFrmPrincipal(), "Data inicial", "01/01/" + Global.exercicio);
		String d2 = d1 == null ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Data final", "31/12/" + Global.exercicio);
		return d2 == null ? null : new String[]{d1, d2};
	}

	private void contaPublica(String nome) {
		String orgaos = orgaos();
		if (orgaos == null) {
			return;
		}
		int b = nome.startsWith("CPexecucao") ? escolher("Bimestre", BIMESTRES) : 0;
		String arquivo = b < 0 ? null : JOptionPane.showInputDialog(getFrmPrincipal(), "Arquivo (.pdf ou .html)",
				new java.io.File(System.getProperty("user.home"), nome + ".pdf").getPath());
		if (arquivo == null) {
			return;
		}
		int opcao = arquivo.toLowerCase().endsWith(".pdf") ? 1 : 2;
		String nomeOrgao = Global.Orgao.nome;
		if (nome.equals("CPexecucaofuncao")) {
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
		JOptionPane.showMessageDialog(getFrmPrincipal(), "Arquivo gerado: " + arquivo);
	}

	private void ensino(String nome) {
		int t = escolher("Trimestre", TRIMESTRES);
		String[] d = t < 0 ? null : datas();
		if (d == null) {
			return;
		}
		String ano = String.valueOf(Global.exercicio);
		if (nome.equals("EDUCACAO_QUADRO1A")) {
			new RptQuadro1a(acesso, true, t + 1, ano, d[0], d[1]).exibirRelatorio();
		} else if (nome.equals("EDUCACAO_QUADRO2C1")) {
			new RptQuadro2c1(acesso, true, t + 1, ano, d[0], d[1]).exibirRelatorio();
		} else {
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

	private void saude(String nome) {
		String[] d = datas();
		if (d == null) {
			return;
		}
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
			new RptDespesaDiretaSaude(null, acesso, orgao, true, Util.quotarStr(orgao), d[0], d[1], false).exibirRelatorio();
		} else if (nome.equals("SIOPS_DESPESA_SUBFUNCAO")) {
			new RptDespesaTotalSbFun(null, acesso, orgao, true, d[0], d[1], mes2, true).exibirRelatorio();
		} else if (nome.equals("SIOPS_MODELO")) {
			new RptModeloSiops(null, acesso, orgao, true, d[0], d[1], mes2, true, false).exibirRelatorio();
		} else {
			new RptReceitaAdmDireta(null, acesso, orgao, true, d[0], d[1], mes2, true).exibirRelatorio();
		}
	}
}
