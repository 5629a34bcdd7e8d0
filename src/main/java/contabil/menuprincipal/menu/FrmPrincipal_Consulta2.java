package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;


import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
		mnuConsultaPersonalizada = new JMenu();
		mnuConsultaPersonalizada.setFont(FONTE);
		mnuConsultaPersonalizada.setText("Consultas personalizadas");
		mnuConsultaPersonalizada.setName("CONSULTA_PERSONALIZADA");
		mnuConsulta.add(mnuConsultaPersonalizada);
		itensParte8();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal getFrmPrincipal();

	public JMenu getMnuConsulta() {
		return mnuConsulta;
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

	private void itensParte8() {
		item(mnuConsulta, "Dívida por fornecedor", "DIVIDA_FORNECEDOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.PesquisarDividaFornecedor(getFrmPrincipal().callback, acesso), "Dívida por fornecedor");
			}
		});
	}
}
