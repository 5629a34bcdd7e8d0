package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;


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
		itensParte6();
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

	/** Tesouraria: termo de caixa e autorização de transferência. */
	private void itensParte6() {
		item(mnuRelatorio, "Termo de caixa", "TERMO_CAIXA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				contabil.DlgTermoCaixa dlg = new contabil.DlgTermoCaixa(acesso);
				dlg.setLocationRelativeTo(getFrmPrincipal());
				dlg.setVisible(true);
			}
		});
		item(mnuRelatorio, "Autorização de transferência", "IMP_TRANSF_AUTORIZA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				String numero = javax.swing.JOptionPane.showInputDialog(getFrmPrincipal(), "Número da autorização:");
				if (numero != null && componente.Util.isInteger(numero.trim())) {
					new relatorio.tesouraria.DlgAutorizacaoTransfere(acesso, numero.trim()).setVisible(true);
				}
			}
		});
	}
}
