package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

import contabil.pagamento.DlgImprimirPagto;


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
		itensParte5();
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

	/** Listagem dos pagamentos extra-orçamentários (as orçamentárias e de restos ficam nos menus laterais das listas). */
	private void itensParte5() {
		item(mnuRelatorio, "Pagamentos Extra-Orçamentários", "IMPRIMIR_PAGTO_EXTRA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new DlgImprimirPagto(acesso, "PAGAMENTOS EXTRA-ORÇAMENTÁRIOS", "'EME', 'SEE'", "'EEA', 'SEA'").setVisible(true);
			}
		});
	}
}
