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
		itensParte11();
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

	/** Exportações ao tribunal de contas (Syriria) e a declaração de contas anuais. */
	private void itensParte11() {
		JMenu mnuSyriria = new JMenu("Tribunal de Contas (Syriria)");
		mnuSyriria.setFont(FONTE);
		mnuSyriria.setName("SYRIRIA");
		mnuRelatorio.add(mnuSyriria);
		item(mnuSyriria, "Balancete de contas contábeis", "SYRIRIA_CONTAS_CONTABEIS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contascontabeis.ExportarContasContabeis(acesso));
			}
		});
		item(mnuSyriria, "Balancete de contas correntes", "SYRIRIA_CONTAS_CORRENTES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contascorrentes.ExportarContasCorrentes(acesso));
			}
		});
		item(mnuSyriria, "Contratos de concessão", "SYRIRIA_CONTRATOS_CONCESSAO", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.contratosconcessao.ExportarContratosConcessao(acesso));
			}
		});
		item(mnuSyriria, "Mapa de precatórios", "SYRIRIA_PRECATORIOS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportar(new syriria.contasanuais.precatorios.ExportarPrecatorios(acesso));
			}
		});
		mnuSyriria.add(new JSeparator());
		item(mnuSyriria, "Balancetes exportados", "SYRIRIA_BALANCETES_EXPORTADOS", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				getFrmPrincipal().exibirPanel(new syriria.FrmBalancetesExportados(acesso, getFrmPrincipal().callback), "Balancetes exportados");
			}
		});
		item(mnuSyriria, "Acumular balancetes", "SYRIRIA_ACUMULAR_BALANCETES", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				syriria.acerto.AcumularBalancetes.executar(getFrmPrincipal(), acesso);
			}
		});
		item(mnuRelatorio, "DCA - Declaração de contas anuais", "DCA", new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				new dallelix.xml.DlgDallelix(getFrmPrincipal(), acesso).setVisible(true);
			}
		});
	}

	/** Abre a janela da exportação (mês, caminho e log). */
	private void exportar(syriria.ExportarSyririaAbstrato exportador) {
		new syriria.DlgExportarSyriria(getFrmPrincipal(), acesso, exportador).setVisible(true);
	}
}
