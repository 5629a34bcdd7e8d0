/*
 * Builds the "Movimento" menu of the main screen once, in the constructor, and hands the same
 * instance out through getMnuMovimento. The constructor fills it in a fixed order: first the link
 * submenus taken from the main screen, then Tesouraria, then the Abertura and Folha submenus with
 * the variações import, and last the extra payment annulment item. Every item is registered
 * through FrmPrincipal2.item with its permission key. Its listener asks getFrmPrincipal for the
 * main screen only when clicked, then either shows a panel there through exibirPanel or opens a
 * dialog centred on it.
 */
package contabil.menuprincipal.menu;

import static contabil.menuprincipal.menu.FrmPrincipal2.item;

import componente.Acesso;
import componente.Callback;


import contabil.pagamento.PagtoExtraAnula;

import eddydata.Processos;
import eddydata.UsuarioPermissao;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Monta o menu "Movimento" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Movimento2 {

	/**
	 * Shared by the top menu and every submenu built here, so all of them use the same plain
	 * 11-point SansSerif.
	 */
	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	/**
	 * Created once in the constructor, so getMnuMovimento always returns this same menu with
	 * everything added below.
	 */
	private final JMenu mnuMovimento;
	protected final Processos processos;
	/**
	 * Starts as null and changes only through setPermissao.
	 */
	protected UsuarioPermissao permissao;

	/**
	 * itensLinks calls the abstract getFrmPrincipal while this constructor is still running. A
	 * subclass must therefore return the main screen before its own fields are initialised, for
	 * example from an enclosing instance. The order of the four calls below is the order of the
	 * entries in the menu.
	 */
	public FrmPrincipal_Movimento2(Acesso acesso, Callback callback, Processos processos) {
		this.acesso = acesso;
		this.callback = callback;
		this.processos = processos;
		mnuMovimento = new JMenu();
		mnuMovimento.setFont(FONTE);
		mnuMovimento.setText("Movimento");
		mnuMovimento.setName("MOVIMENTO");
		// Runs first so the link submenus head the menu. It is also the only step that needs the
		// main screen during construction, because it reads that screen's labels.
		itensLinks();
		itensTesouraria();
		itensAberturaFolhaVariacao();
		itensAnulacaoPagtoExtra();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal2 getFrmPrincipal();

	public JMenu getMnuMovimento() {
		return mnuMovimento;
	}

	/** Abertura do exercício, importação da folha de pagamento e das variações patrimoniais. */
	private void itensAberturaFolhaVariacao() {
		// Each local submenu is attached to mnuMovimento before its items are added. Nothing else
		// keeps a reference to it, so it can only be reached through the menu tree.
		javax.swing.JMenu mnuAbertura = new javax.swing.JMenu();
		mnuAbertura.setFont(FONTE);
		mnuAbertura.setText("Abertura do exercício");
		mnuAbertura.setName("ABERTURA_EXERCICIO");
		mnuMovimento.add(mnuAbertura);
		// Opens as a panel inside the main screen rather than as a dialog. AberturaExercicio
		// receives the main screen itself, not its callback.
		item(mnuAbertura, "Lançamentos de abertura", "ABERTURA_LANCAMENTO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.abertura.AberturaExercicio(getFrmPrincipal(), acesso), "Abertura do Exercício");
			}
		});
		item(mnuAbertura, "Abertura pelo banco modelo", "ABERTURA_MODELO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The dialogs of this submenu share one pattern: build, centre over the main
				// screen, then show. setLocationRelativeTo comes before setVisible so the window
				// opens already centred.
				javax.swing.JDialog dlg = new contabil.abertura.DlgAbertura2015(getFrmPrincipal(), acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar plano de contas (XLS)", "IMPORTAR_PLANO_XLS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Unlike the other imports of this submenu, this dialog receives only acesso. The
				// main screen is used here just for positioning.
				javax.swing.JDialog dlg = new contabil.abertura.DlImportarPlanoContaXls(acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar previsão do exercício anterior", "IMPORTAR_PREVISAO_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarPrevisaoAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar restos a pagar do exercício anterior", "IMPORTAR_RESTOS_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarRestosExercicioAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar empenhos extras do exercício anterior", "IMPORTAR_EXTRA_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarEmpenhoExtraAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar fichas extras do exercício anterior", "IMPORTAR_FICHA_EXTRA_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarFichasExtrasExercicioAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar depreciação do patrimônio", "IMPORTAR_PATRIMONIO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarPatrimonio(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar abertura do razão anterior", "IMPORTAR_RAZAO_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarRazaoAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuAbertura, "Importar saldos de contas bancárias do exercício anterior", "IMPORTAR_SALDO_CONTA_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.abertura.DlgImportarSaldosContasExercicioAnterior(acesso, getFrmPrincipal());
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		// Added to mnuMovimento after Abertura, so the Folha submenu sits directly below it.
		javax.swing.JMenu mnuFolha = new javax.swing.JMenu();
		mnuFolha.setFont(FONTE);
		mnuFolha.setText("Folha de pagamento");
		mnuFolha.setName("FOLHA_PAGAMENTO");
		mnuMovimento.add(mnuFolha);
		// Both folha imports receive only acesso, like the plano XLS import, and are centred the
		// same way.
		item(mnuFolha, "Importar folha (TXT)", "IMPORTAR_FOLHA_TXT", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.folha.DlgImportarFolhaTxt(acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuFolha, "Importar folha (XML)", "IMPORTAR_FOLHA_XML", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JDialog dlg = new contabil.folha.DlgImportarFolhaXml(acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		// Goes straight into mnuMovimento after the Folha submenu. It opens a JFrame without
		// positioning, so the window system chooses where it appears.
		item(mnuMovimento, "Importar variações patrimoniais (XML)", "IMPORTAR_VARIACAO_XML", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				javax.swing.JFrame frm = new contabil.variacao.DlgImportarVariacaoXml(acesso);
				frm.setVisible(true);
			}
		});
	}

	/**
	 * Replaces the stored permission object. The menu that was already built is not rebuilt or
	 * filtered here.
	 */
	public void setPermissao(UsuarioPermissao permissao) {
		this.permissao = permissao;
	}

	/** Tesouraria: movimento de caixa, anulação e importação de receita, autorização de transferência, transferência de recursos, conciliação manual. */
	private void itensTesouraria() {
		// The Tesouraria submenu follows the link submenus because itensTesouraria runs right
		// after itensLinks.
		javax.swing.JMenu mnuTesouraria = new javax.swing.JMenu();
		mnuTesouraria.setFont(FONTE);
		mnuTesouraria.setText("Tesouraria");
		mnuTesouraria.setName("TESOURARIA");
		mnuMovimento.add(mnuTesouraria);
		// Every Tesouraria item builds a new panel on each click and passes it to exibirPanel with
		// a title string. Most of these panels receive acesso and the main screen's callback.
		item(mnuTesouraria, "Movimento de caixa", "MOVIMENTO_CAIXA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.MovimentoCaixa(acesso, getFrmPrincipal().callback), "Movimento Caixa");
			}
		});
		item(mnuTesouraria, "Anulação de receita", "RECEITA_ANULA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.receita.LanctoReceitaAnula(acesso, getFrmPrincipal().callback), "Anulação de Receita");
			}
		});
		item(mnuTesouraria, "Importar receita do banco", "IMPORTAR_RECEITA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// ImportarReceita is the exception in this submenu: it receives the main screen
				// itself instead of its callback.
				getFrmPrincipal().exibirPanel(new contabil.ImportarReceita(getFrmPrincipal(), acesso), "Importar Receita");
			}
		});
		item(mnuTesouraria, "Autorização de transferência", "TRANSF_AUTORIZA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.transf.TransferenciaAutoriza(acesso, getFrmPrincipal().callback), "Autorização de Transferência");
			}
		});
		item(mnuTesouraria, "Transferência de recursos", "TRANSF_RECURSO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.transf.TransferenciaRecurso(acesso, getFrmPrincipal().callback), "Transferência de Recursos");
			}
		});
		item(mnuTesouraria, "Conciliação bancária manual", "CONCILIACAO_MANUAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.cheque.ConciliacaoManual(acesso, getFrmPrincipal().callback), "Conciliação Manual");
			}
		});
	}

	/** Anulações de pagamentos extra-orçamentários (a lista de pagamentos extra não tem menu lateral). */
	private void itensAnulacaoPagtoExtra() {
		// Added last by the constructor, so this item ends the Movimento menu.
		item(mnuMovimento, "Anulação de Pagamento Extra-Orçamentário", "PAGTO_EXTRA_ANULA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new PagtoExtraAnula(acesso, getFrmPrincipal().callback), "Anulação de Pagamento Extra-Orçamentário");
			}
		});
	}

	/**
	 * Empenhos, liquidações, receitas e pagamentos: os mesmos acessos dos links da tela principal,
	 * com as mesmas chaves de permissão (o sub-empenho fica em MOVIMENTO, EMPENHO, SUB_EMPENHO).
	 */
	private void itensLinks() {
		// Fetches the main screen once. Each menuDeLinks call passes a menu text, a key and labels
		// owned by that screen, and the order of the calls is the order of the submenus at the top
		// of Movimento.
		FrmPrincipal2 f = getFrmPrincipal();
		mnuMovimento.add(f.menuDeLinks("Empenho orçamentário", "EMPENHO", f.labFornecedor, f.labFornecedor1, f.labFornecedor2));
		mnuMovimento.add(f.menuDeLinks("Restos a pagar", "RESTO", f.labResto, f.labFornecedor3, f.labFornecedor4));
		mnuMovimento.add(f.menuDeLinks("Extra-orçamentário", "EXTRA", f.labFornecedor5, f.labFornecedor18, f.labFornecedor6));
		mnuMovimento.add(f.menuDeLinks("Liquidação", "LIQUIDACAO", f.labFornecedor8, f.labFornecedor17, f.labFornecedor9));
		mnuMovimento.add(f.menuDeLinks("Receita", "RECEITA", f.labReceitaO, f.labReceitaExtra));
		mnuMovimento.add(f.menuDeLinks("Pagamento", "PAGAMENTO", f.labFornecedor12, f.labFornecedor13, f.labFornecedor14));
		mnuMovimento.add(f.menuDeLinks("Pagamentos especiais", "PAGAMENTO_ESPECIAL", f.labEstoque6, f.labEstoque5, f.labCheque1, f.labCaixaAnual2));
	}
}
