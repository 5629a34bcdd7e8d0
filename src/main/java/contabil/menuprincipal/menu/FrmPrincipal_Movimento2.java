package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

import contabil.pagamento.PagtoExtraAnula;

import eddydata.Processos;
import eddydata.UsuarioPermissao;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Monta o menu "Movimento" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Movimento2 {

	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	private final JMenu mnuMovimento;
	protected final Processos processos;
	protected UsuarioPermissao permissao;

	public FrmPrincipal_Movimento2(Acesso acesso, Callback callback, Processos processos) {
		this.acesso = acesso;
		this.callback = callback;
		this.processos = processos;
		mnuMovimento = new JMenu();
		mnuMovimento.setFont(FONTE);
		mnuMovimento.setText("Movimento");
		mnuMovimento.setName("MOVIMENTO");
		itensParte5();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal getFrmPrincipal();

	public JMenu getMnuMovimento() {
		return mnuMovimento;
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

	public void setPermissao(UsuarioPermissao permissao) {
		this.permissao = permissao;
	}

	/** Anulações de pagamentos extra-orçamentários (a lista de pagamentos extra não tem menu lateral). */
	private void itensParte5() {
		item(mnuMovimento, "Anulação de Pagamento Extra-Orçamentário", "PAGTO_EXTRA_ANULA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new PagtoExtraAnula(acesso, getFrmPrincipal().callback), "Anulação de Pagamento Extra-Orçamentário");
			}
		});
	}
}
