package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

import contabil.Global;
import contabil.empenho.DlgEmissaoEmpenhoRestoAnulado;
import contabil.empenho.DlgEmpenhoUnidade;


import java.awt.Font;

import javax.swing.JMenu;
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
		itensParte4();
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

	/** Relatórios de empenhos que nenhuma tela abre: por unidade executora e anulações de restos. */
	private void itensParte4() {
		JMenu mnuEmpenhoUnidade = new JMenu();
		mnuEmpenhoUnidade.setFont(FONTE);
		mnuEmpenhoUnidade.setText("Empenhos por Unidade Executora");
		mnuEmpenhoUnidade.setName("EMPENHO_UNIDADE");
		mnuRelatorio.add(mnuEmpenhoUnidade);
		item(mnuEmpenhoUnidade, "Empenhos Orçamentários", "EMPENHO_UNIDADE_ORCAMENTARIO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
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
				new DlgEmissaoEmpenhoRestoAnulado(acesso, Global.Orgao.id, Global.exercicio, Global.Usuario.login, Global.getRodape(),
						Global.administrador, "", "EOA").setVisible(true);
			}
		});
	}
}
