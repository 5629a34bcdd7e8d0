package contabil.menuprincipal.menu;

import static contabil.menuprincipal.menu.FrmPrincipal2.item;

import componente.Acesso;
import componente.Callback;


import contabil.GraficoArrecada;
import contabil.liquidacao.PesquisarLiquidacaoSyriria;


import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Monta o menu "Consulta" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Consulta2 {

	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	private final JMenu mnuConsulta;

	/** Consultas personalizadas, preenchido pela tela principal. */
	public JMenu mnuConsultaPersonalizada;

	public FrmPrincipal_Consulta2(Acesso acesso, Callback callback) {
		this.acesso = acesso;
		this.callback = callback;
		mnuConsulta = new JMenu();
		mnuConsulta.setFont(FONTE);
		mnuConsulta.setText("Consulta");
		mnuConsulta.setName("CONSULTA");
		itensLinks();
		mnuConsultaPersonalizada = new JMenu();
		mnuConsultaPersonalizada.setFont(FONTE);
		mnuConsultaPersonalizada.setText("Consultas personalizadas");
		mnuConsultaPersonalizada.setName("CONSULTA_PERSONALIZADA");
		mnuConsulta.add(mnuConsultaPersonalizada);
		itensGraficoArrecadacao();
		itensLiquidacaoSyriria();
		itensExecucaoDespesa();
		itensDividaFornecedor();
		itensDivergenciaConciliacao();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal2 getFrmPrincipal();

	public JMenu getMnuConsulta() {
		return mnuConsulta;
	}

	/** Execução da despesa por ficha num período. */
	private void itensExecucaoDespesa() {
		item(mnuConsulta, "Execução da despesa por ficha", "EXECUCAO_DESPESA_FICHA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.ExportarDespesa(getFrmPrincipal(), acesso), "Execução da Despesa por Ficha");
			}
		});
	}

	/** Gráfico da receita arrecadada por mês (GraficoArrecada). */
	private void itensGraficoArrecadacao() {
		item(mnuConsulta, "Gráfico da arrecadação", "GRAFICO_ARRECADACAO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new GraficoArrecada(acesso).setVisible(true);
			}
		});
	}

	/** Consulta das liquidações com anulações, pagamentos e retenções (conferência do SYRIRIA). */
	private void itensLiquidacaoSyriria() {
		item(mnuConsulta, "Liquidações (conferência SYRIRIA)", "PESQUISAR_LIQUIDACAO_SYRIRIA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new PesquisarLiquidacaoSyriria(getFrmPrincipal().callback, acesso), "Liquidações - Conferência SYRIRIA");
			}
		});
	}

	/** Dívida por fornecedor (PesquisarDividaFornecedor). */
	private void itensDividaFornecedor() {
		item(mnuConsulta, "Dívida por fornecedor", "DIVIDA_FORNECEDOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.PesquisarDividaFornecedor(getFrmPrincipal().callback, acesso), "Dívida por fornecedor");
			}
		});
	}

	private void itensDivergenciaConciliacao() {
		item(mnuConsulta, "Divergência entre conciliação e conta corrente (Syriria)", "SYRIRIA_DIVERGENCIA_CONCILIACAO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new contabil.consulta.ConsultaDivergenciaConciliacaoSyriria(acesso, "Divergência entre conciliação e conta corrente").setVisible(true);
			}
		});
	}

	/** Caixa, bancos, razão e balancetes: os mesmos acessos dos links da tela principal, com as mesmas chaves. */
	private void itensLinks() {
		FrmPrincipal2 f = getFrmPrincipal();
		mnuConsulta.add(f.menuDeLinks("Caixa e bancos", "CAIXA_BANCOS", f.labFornecedor15, f.labCaixaMensal, f.labCaixaAnual, f.labCaixaAnual1,
				f.labConciliacao, f.labBoletimBanco));
		mnuConsulta.add(f.menuDeLinks("Razão", "RAZAO_CONTAS", f.labRazao, f.labRazoneteConta, f.labRazoneteSistema));
		mnuConsulta.add(f.menuDeLinks("Balancetes", "BALANCETE", f.labBalanceteREceita, f.labBalanceteDespesa, f.labBalanceteExtra,
				f.labBalanceteExtra1, f.labBalanceteExtra2, f.labBalanceteExtra3, f.labBalanceteExtra4));
	}
}
