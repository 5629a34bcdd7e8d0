package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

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
		itensParte6();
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

	/** Tesouraria: movimento de caixa, anulação e importação de receita, autorização de transferência, conciliação manual. */
	private void itensParte6() {
		javax.swing.JMenu mnuTesouraria = new javax.swing.JMenu();
		mnuTesouraria.setFont(FONTE);
		mnuTesouraria.setText("Tesouraria");
		mnuTesouraria.setName("TESOURARIA");
		mnuMovimento.add(mnuTesouraria);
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
				getFrmPrincipal().exibirPanel(new contabil.ImportarReceita(getFrmPrincipal(), acesso), "Importar Receita");
			}
		});
		item(mnuTesouraria, "Autorização de transferência", "TRANSF_AUTORIZA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				contabil.transf.TransferenciaAutorizaCad cad = new contabil.transf.TransferenciaAutorizaCad(acesso, null);
				cad.setCallback(getFrmPrincipal().callback);
				getFrmPrincipal().exibirPanel(cad, "Autorização de Transferência");
			}
		});
		item(mnuTesouraria, "Conciliação bancária manual", "CONCILIACAO_MANUAL", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.cheque.ConciliacaoManual(acesso, getFrmPrincipal().callback), "Conciliação Manual");
			}
		});
	}
}
