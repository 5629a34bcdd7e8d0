package contabil.menuprincipal.menu;

import static contabil.menuprincipal.menu.FrmPrincipal2.item;

import componente.Acesso;
import componente.Callback;



import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Monta o menu "Cadastro" da tela principal. Cada item tem por nome a chave de permissão.
 */
public abstract class FrmPrincipal_Cadastro2 {

	private static final Font FONTE = new Font("SansSerif", 0, 11);
	protected final Acesso acesso;
	protected final Callback callback;
	private final JMenu mnuCadastro;

	/**
	 * Itens que a tela principal mostra ou esconde conforme o login e o pré-empenho. Os cadastros
	 * que eles abririam não fazem parte deste sistema, por isso não entram no menu.
	 */
	public JMenuItem itmOrigem = new JMenuItem(), itmMeta = new JMenuItem();
	public JMenuItem itmFornecedorTipo = new JMenuItem(), itmTipoCredito = new JMenuItem();
	public JMenu mnuCadEstoque = new JMenu(), mnuCadMaterial = new JMenu(), mnuCadGrupo = new JMenu();
	public JSeparator jSeparator71 = new JSeparator();

	public FrmPrincipal_Cadastro2(Acesso acesso, Callback callback) {
		this.acesso = acesso;
		this.callback = callback;
		mnuCadastro = new JMenu();
		mnuCadastro.setFont(FONTE);
		mnuCadastro.setText("Cadastro");
		mnuCadastro.setName("CADASTRO");
		itensLinks();
		itensContaBancaria();
		itensVariacaoPlanoAnterior();
	}

	/** A tela principal que recebe os painéis e é dona dos diálogos. */
	public abstract FrmPrincipal2 getFrmPrincipal();

	public JMenu getMnuCadastro() {
		return mnuCadastro;
	}

	/** Fichas de variação e correspondência das contas do plano anterior. */
	private void itensVariacaoPlanoAnterior() {
		item(mnuCadastro, "Fichas de variação patrimonial", "FICHA_VARIACAO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.FichaVariacao(acesso, getFrmPrincipal().callback), "Fichas de Variação");
			}
		});
		item(mnuCadastro, "Correspondência do plano de contas anterior", "PLANO_CONTA_ANTERIOR", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mimerix.MimeRixCad cad = new mimerix.MimeRixCad(acesso, null);
				cad.setCallback(getFrmPrincipal().callback);
				getFrmPrincipal().exibirPanel(cad, "Correspondência do Plano Anterior");
			}
		});
	}

	/** Contas bancárias da tesouraria. */
	private void itensContaBancaria() {
		item(mnuCadastro, "Contas bancárias", "CONTA_BANCARIA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new contabil.ContaBancaria(acesso, getFrmPrincipal().callback), "Conta bancária");
			}
		});
	}

	/** Fichas e créditos adicionais: os mesmos acessos dos links da tela principal, com as mesmas chaves. */
	private void itensLinks() {
		FrmPrincipal2 f = getFrmPrincipal();
		mnuCadastro.add(f.menuDeLinks("Fichas", "FICHA", f.labFornecedor7, f.labFornecedor10, f.labFornecedor11, f.labFornecedor16));
		mnuCadastro.add(f.menuDeLinks("Créditos adicionais", "CREDITO_ADICIONAL", f.labEstoque2, f.labEstoque7));
	}
}
