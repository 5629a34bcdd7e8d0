/*
 * Builds and runs the main window of the accounting application: a menu bar, a status bar showing
 * user, organ, competence month and date, and a home panel of clickable link labels grouped in
 * four titled boxes. The constructor fills the menu bar from four helper objects (cadastro,
 * movimento, consulta, relatório) and moves the maintenance and process menus to the end. It then
 * builds the user's permission tree over the whole bar; component names set with setName serve as
 * permission keys. Links and menu items either swap a work panel into the body through exibirPanel
 * or open a separate dialog, most of them handed the shared acesso and values read from Global.
 * Recontabilization runs register in a Processos subclass that shows each running process as an
 * item of the Processos menu, logoff stops them all before closing, and a background thread fills
 * the personalised-query menu from the database once the window is built.
 */
package contabil.menuprincipal.menu;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import comum.DlgConciliacaoBanco;
import comum.cadastro.FichaDespesa;
import comum.cadastro.FichaReceita;
import comum.cadastro.UsuarioAdministracaoCad;
import comum.consulta.DlgConsultaRotinaUsuario;
import comum.modelo.FrmPrincipal;

import contabil.Caixa;
import contabil.Credito;
import contabil.DlgBalancete;
import contabil.DlgBoletimBanco;
import contabil.DlgConciliacaoCaixa;
import contabil.DlgDiario;
import contabil.DlgDiarioCaixa;
import contabil.DlgEncerrarMes;
import contabil.DlgMinuta;
import contabil.DlgMudarMes;
import contabil.DlgNotaVersao;
import contabil.DlgParametro;
import contabil.DlgPesquisarCaixa;
import contabil.DlgPrevisaoArrecadacao;
import contabil.DlgRazao;
import contabil.DlgRecalcularCaixa;
import contabil.DlgTermoCaixa;
import contabil.EventoContabil;
import contabil.FichaExtra;
import contabil.FichaVariacao;
import contabil.FrmRecontabilizar;
import contabil.FrmRecontabilizar2013;
import contabil.FrmRecontabilizar2014;
import contabil.FrmRecontabilizarAjuste;
import contabil.Global;
import contabil.GraficoArrecada;
import contabil.Inconsistencias;
import contabil.Main;
import contabil.Variacao;
import contabil.abertura.Abertura2013;
import contabil.abertura.AtualizarDesdobramentoSubelementoXls;
import contabil.abertura.DlgImportarRazaoXML;
import contabil.backup.FBBackup;
import contabil.cheque.Cheque;
import contabil.cheque.ConciliacaoManual;
import contabil.consultapersonalizada.ConsultaMenu;
import contabil.consultapersonalizada.FrmConsultaPersonalizada;
import contabil.consultapersonalizada.FrmExibirConsultaPersonalizada;
import contabil.empenho.EmpenhoExtra;
import contabil.empenho.EmpenhoExtraAnula;
import contabil.empenho.EmpenhoOrcamentariaAnula;
import contabil.empenho.EmpenhoOrcamentario;
import contabil.empenho.EmpenhoResto;
import contabil.empenho.SubEmpenhoExtra;
import contabil.empenho.SubEmpenhoOrcamentario;
import contabil.empenho.SubEmpenhoResto;
import contabil.liquidacao.Liquidacao;
import contabil.liquidacao.LiquidacaoEstoque;
import contabil.liquidacao.LiquidacaoResto;
import contabil.pagamento.OrdemPagto;
import contabil.pagamento.PagtoExtra;
import contabil.pagamento.PagtoOrcamentario;
import contabil.pagamento.PagtoResto;
import contabil.receita.LanctoReceita;
import contabil.receita.LanctoReceitaAnula;
import contabil.receita.LanctoReceitaExtra;
import contabil.receita.RestituicaoReceita;
import contabil.transf.TransferenciaBancaria;

import eddydata.FontePermissaoPadrao;
import eddydata.Permissao;
import eddydata.Processo;
import eddydata.Processos;
import eddydata.UsuarioPermissao;
import eddydata.agendador.FrmAgendador;
import eddydata.calculadora.Interface;
import eddydata.usuario.v2.DlgUsuario;
import eddydata.usuario.v2.UsuarioCad;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXTitledPanel;
import org.jdesktop.swingx.painter.MattePainter;

import relatorio.reo.DemonstrativoRPPS;
import relatorio.reo.EvolucaoDespesa;
import relatorio.reo.EvolucaoReceita;
import relatorio.reo.ResultadoNominal;
import relatorio.reo.ResultadoPrimario;
import relatorio.tesouraria.RptConciliacaoCaixaAnual;

/**
 * Representa a tela principal do sistema de contabilidade.
 */
public final class FrmPrincipal2 extends FrmPrincipal {

	/**
	 * Database access handed to nearly every panel, dialog and report opened from this window; the
	 * constructor stores it before anything else uses it, and logoff disconnects it.
	 */
	private Acesso acesso;
	/**
	 * Permission tree of the logged-in user, built in the constructor only after every menu is on
	 * the bar; frmMov receives it, cadastroUsuario passes its Permissao to the user dialog, and
	 * cadastroSubEmpenho reads its permission source.
	 */
	private UsuarioPermissao permissao;
	/**
	 * Permission path of the sub-commitment item. Both criarPermissoesExtras and
	 * cadastroSubEmpenho use it, so they must stay on the same key.
	 */
	public static final String path_subempenho_permissao = "MOVIMENTO, EMPENHO, SUB_EMPENHO";
	/**
	 * Calculator window, created on the first click of itmCalculadora and reused afterwards, so
	 * the same instance is shown every time.
	 */
	private Interface calculadora;
	/**
	 * Registry of running processes, created by iniciarProcessos before the movement menu helper
	 * is built, because that helper receives this object in its constructor.
	 */
	private Processos processos;
	/**
	 * The first four menus are taken from the helper objects in the constructor;
	 * mnuConsultaPersonalizada is the consulta helper's submenu that
	 * criarMenuConsultasPersonalizadas fills later.
	 */
	private JMenu mnuCadastro;
	private JMenu mnuMovimento;
	private JMenu mnuConsulta;
	private JMenu mnuConsultaPersonalizada;
	private JMenu mnuRelatorio;

	/**
	 * Builds the window in a fixed order: components, then the process registry, then the helper
	 * menus, then permissions over the finished bar, then visibility tweaks and the default body.
	 * Each step reads what the step before created, so moving one earlier breaks the next.
	 */
	public FrmPrincipal2(Acesso acesso) {
		// The title joins a fixed product label with the version from Global.versao and the entity
		// name from Global.
		super(Global.getParceiro(), "Acme Contabilidade - ver. " + Global.versao.getVersao() + " - " + Global.entidade);
		this.acesso = acesso;
		// Must run first: every field used below, such as mnuPrincipal, itmAjustesPlanoContasRO,
		// lblUsuario and the link labels, is created there.
		initComponents();
		// Has to precede the construction of frmMov, which takes processos as an argument and
		// would otherwise receive null.
		iniciarProcessos();
		// The plan-of-accounts adjustment item is shown only when the organ's uf equals "RO"; its
		// handler tests the same condition again before running the update.
		if (Global.Orgao.uf.equals("RO")) {
			itmAjustesPlanoContasRO.setVisible(true);
		} else {
			itmAjustesPlanoContasRO.setVisible(false);
		}
		// Each helper is an anonymous subclass whose getFrmPrincipal returns this window, the
		// outer instance, so the helper's own handlers can reach this frame.
		FrmPrincipal_Cadastro2 frmCad = new FrmPrincipal_Cadastro2(acesso, callback) {

			@Override
			public FrmPrincipal2 getFrmPrincipal() {
				return FrmPrincipal2.this;
			}
		};
		FrmPrincipal_Movimento2 frmMov = new FrmPrincipal_Movimento2(acesso, callback, processos) {

			@Override
			public FrmPrincipal2 getFrmPrincipal() {
				return FrmPrincipal2.this;
			}
		};
		FrmPrincipal_Consulta2 frmCons = new FrmPrincipal_Consulta2(acesso, callback) {

			@Override
			public FrmPrincipal2 getFrmPrincipal() {
				return FrmPrincipal2.this;
			}
		};
		FrmPrincipal_Relatorio2 frmRel = new FrmPrincipal_Relatorio2(acesso, callback) {

			@Override
			public FrmPrincipal2 getFrmPrincipal() {
				return FrmPrincipal2.this;
			}
		};
		// The helper menus go onto the bar in the order Cadastro, Movimento, Consulta, Relatório.
		mnuCadastro = frmCad.getMnuCadastro();
		mnuPrincipal.add(mnuCadastro);
		mnuMovimento = frmMov.getMnuMovimento();
		mnuPrincipal.add(mnuMovimento);
		mnuConsulta = frmCons.getMnuConsulta();
		// Kept in a field so the background loader can add submenus and items to the consulta
		// helper's submenu directly.
		mnuConsultaPersonalizada = frmCons.mnuConsultaPersonalizada;
		mnuPrincipal.add(mnuConsulta);
		mnuRelatorio = frmRel.getMnuRelatorio();
		mnuPrincipal.add(mnuRelatorio);
		// initComponents already put mnuManutencao and mnuProcesso on the bar, ahead of the helper
		// menus; removing and re-adding each moves it to the end, so the final order is the four
		// helper menus, then Manutenção, then Processos.
		mnuPrincipal.remove(mnuManutencao);
		mnuPrincipal.add(mnuManutencao);
		mnuPrincipal.remove(mnuProcesso);
		mnuPrincipal.add(mnuProcesso);
		// Replaces the placeholder text set in initComponents with the logged-in user's name.
		lblUsuario.setText(Global.Usuario.nome);
		// criarEstrutura runs over mnuPrincipal only now, after all menus are attached, so the
		// structure covers the helper menus as well; criarPermissoesExtras right after looks up
		// the sub-commitment item in that structure.
		permissao = new UsuarioPermissao(false, acesso);
		permissao.setFontePermissao(new FontePermissaoPadrao(acesso, Global.Usuario.perfil));
		permissao.criarEstrutura(mnuPrincipal);
		criarPermissoesExtras(permissao);
		// Administrators skip both apply steps, so the profile's permissions never hide or disable
		// components for them.
		if (!Global.administrador) {
			permissao.aplicarEstruturaComponentes(this);
			permissao.aplicarPermissoes();
		}
		// The movement helper was constructed before permissao existed, so it receives the
		// permission object only now.
		frmMov.setPermissao(permissao);
		// Fills date, exercise, portaria, competence and organ; Global.portaria must be set before
		// the ficha panels of the Planejamento box read it.
		exibirStatusPrincipal();

		// Hidden for everyone first and shown again only for the two fixed logins tested below.
		itmRecontabilizarAjustes.setVisible(false);
		// For these two logins a group of maintenance and registration items and the two
		// separators around the abertura items are made visible; for any other user these keep
		// whatever visibility the permission step left, except itmRecontabilizarAjustes, which
		// stays hidden.
		if (Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("EDDYDATA")) {
			itemEvento.setVisible(true);
			frmCad.itmOrigem.setVisible(true);
			frmCad.itmMeta.setVisible(true);
			frmCad.itmFornecedorTipo.setVisible(true);
			frmCad.itmTipoCredito.setVisible(true);
			itmAbertura2013.setVisible(true);
			itmAtualizarDesdobramentoSubelementoXls.setVisible(true);
			jSeparator32.setVisible(true);
			jSeparator11.setVisible(true);
			itmRecontabilizarAjustes.setVisible(true);

		}
		// Visible only when Global.administrador is true; this runs after the permission step, so
		// it overrides what that step set.
		itmRenumerarEmpenho.setVisible(Global.administrador);
		// The stock, material and group registration entries and their separator follow the
		// preempenho flag, again overriding the permission step.
		frmCad.mnuCadEstoque.setVisible(Global.preempenho);
		frmCad.mnuCadMaterial.setVisible(Global.preempenho);
		frmCad.mnuCadGrupo.setVisible(Global.preempenho);
		frmCad.jSeparator71.setVisible(Global.preempenho);
		// Registers the body container and the home panel with the base class; the
		// exibirCorpoPadrao call below and every later return to the home panel rely on both being
		// set.
		setCorpo(pnlCorpo);
		setCorpoPadrao(pnlCorpoPadrao);
		exibirCorpoPadrao();
		// Overrides the size chosen by pack at the end of initComponents, then centres the window.
		setSize(1024, 768);
		centralizar();
		// Started last because it reads mnuConsultaPersonalizada, assigned above; the menu fills
		// in on its own thread while the window is already usable.
		criarMenuConsultasPersonalizadas();
	}

	/**
	 * Loads the personalised queries of the CONTABIL application on a separate thread and adds one
	 * item per query to mnuConsultaPersonalizada, grouped into submenus by menu name. Rows come
	 * sorted by menu name and then query name, so all queries of one menu arrive together and
	 * tracking a single current submenu is enough.
	 */
	private void criarMenuConsultasPersonalizadas() {
		new Thread() {

			@Override
			public void run() {
				try {
					// A transaction of its own, closed in the finally block whether the loop ends
					// normally or throws.
					EddyConnection c = acesso.novaTransacao();
					try {
						// The left join keeps queries that have no menu; for those NOME_MENU comes
						// back null.
						String sql = "select CP.NOME, CP.ID_CONSULTA, CN.NOME AS NOME_MENU \n"
							+ "from CONSULTA_PERSONALIZADA CP\n"
							+ "left join CONSULTA_MENU  CN ON CP.ID_CONSULTA_MENU = CN.ID_CONSULTA_MENU\n"
							+ "where CP.ID_APLICATIVO = " + Util.quotarStr("CONTABIL") + "\n"
							+ "order by CN.NOME, CP.nome";
						ResultSet rs = c.createEddyStatement().executeQuery(sql);
						// Current submenu; replaced each time a row's menu name differs from the
						// text of the previous one.
						JMenu subMenu = null;
						while (rs.next()) {
							// Trace for rows (A, "Caixa"), (B, "Caixa"), (C, "Receita"): A creates
							// and attaches submenu Caixa, B matches its text and reuses it, C
							// differs and creates submenu Receita. A null name yields a JMenu
							// whose text stays empty, so the equals test fails on each such row
							// and a fresh, never-attached submenu is made for it.
							if (subMenu == null || !subMenu.getText().equals(rs.getString("NOME_MENU"))) {
								subMenu = new JMenu(rs.getString("NOME_MENU"));
								subMenu.setFont(mnuConsultaPersonalizada.getFont());
								// A submenu with empty text is not attached; its queries go
								// straight into mnuConsultaPersonalizada instead, as the branch
								// further down shows.
								if (!subMenu.getText().isEmpty()) {
									mnuConsultaPersonalizada.add(subMenu);
								}
							}

							// Column 1 is CP.NOME, shown as the item text; column 2 is
							// ID_CONSULTA.
							JMenuItem mnu = new JMenuItem(rs.getString(1));
							mnu.setFont(mnuConsultaPersonalizada.getFont());
							if (!subMenu.getText().isEmpty()) {
								subMenu.add(mnu);
							} else {
								mnuConsultaPersonalizada.add(mnu);
							}
							// Copied into a final local so the listener created for this row keeps
							// this row's id after the result set moves on.
							final int id_consulta = rs.getInt(2);
							mnu.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent e) {
									// Exercise, login, month, footer and organ are read from
									// Global when the item is clicked, not when the menu was
									// built, so a month changed later is the one passed.
									FrmExibirConsultaPersonalizada dlg = new FrmExibirConsultaPersonalizada(FrmPrincipal2.this, acesso, id_consulta,
											Global.exercicio, "CONTABIL", Global.Usuario.login, Global.Competencia.mes, Global.getRodape(), Global.Orgao.id);
									dlg.setVisible(true);
								}
							});
						}
					} finally {
						c.close();
					}
				} catch (Exception ex) {
					// Any failure, including one while opening the transaction, is reported
					// through Util.erro; items added before the failure stay in the menu.
					Util.erro("Falha ao criar menu de consultas personalizadas.", ex);
				}
			}
		}.start();
	}
	/**
	 * Links each registered process to the menu item made for it, so removeProcesso can find and
	 * remove exactly that item.
	 */
	private HashMap<Processo, JMenuItem> mapaProcessoMenu = new HashMap<Processo, JMenuItem>();
	private JMenuItem itemAgendadorProcesso;
	private JMenuItem itemConsultaPersonalizada;
	private JMenuItem itemEvento, itemParametros;
	/**
	 * Submenu of older-exercise reports (evolution of revenue and expense, RPPS, nominal and
	 * primary results), placed inside Manutenção.
	 */
	private JMenu itemReoAnterior;
	public JMenuItem itmAbertura2013;
	private JMenuItem itmAjustesPlanoContasRO;
	public JMenuItem itmAtualizarDesdobramentoSubelementoXls;
	private JMenuItem itmCaixa, itmCalculadora, itmConsultarRotinaUsuario;
	private JMenuItem itmDemonstrativoRPPS, itmEncerramentoMensal, itmEvolucaoReceita;
	private JMenuItem itmInconsistencia, itmMenuConsulta;
	public JMenuItem itmMes, itmNotaVersao;
	public JMenuItem itmLogoff;
	private JMenuItem itmPerm, itmRecalcularcaixa, itmRecontabilizar;
	private JMenuItem itmRecontabilizarAjustes;
	private JMenuItem itmRenumerarEmpenho;
	private JMenuItem itmResultadoNominal, itmResultadoPrimario;
	private JLabel jLabel10, jLabel11, jLabel12, jLabel13, jLabel14, jLabel15;
	private JLabel jLabel16, jLabel17, jLabel18, jLabel19, jLabel2, jLabel20;
	private JLabel jLabel21, jLabel22, jLabel23, jLabel3, jLabel4, jLabel5;
	private JLabel jLabel6, jLabel7, jLabel8, jLabel9;
	private JMenuItem jMenuItem1, jMenuItem2;
	private JPanel jPanel2, jPanel3, jPanel4, jPanel5, jPanel6, jPanel9;
	private JPopupMenu.Separator jSeparator1;
	private JSeparator jSeparator11;
	private JSeparator jSeparator26;
	private JPopupMenu.Separator jSeparator27;
	private JSeparator jSeparator3;
	private JPopupMenu.Separator jSeparator32;
	private JSeparator jSeparator4;
	private JSeparator jSeparator47;
	private JSeparator jSeparator5;
	private JSeparator jSeparator50;
	private JSeparator jSeparator72;
	public EddyLinkLabel labBalanceteDespesa, labBalanceteExtra, labBalanceteExtra1;
	public EddyLinkLabel labBalanceteExtra2, labBalanceteExtra3, labBalanceteExtra4;
	public EddyLinkLabel labBalanceteREceita, labBoletimBanco, labCaixaAnual, labCaixaAnual1;
	public EddyLinkLabel labCaixaAnual2, labCaixaMensal, labCheque1, labConciliacao, labEstoque2;
	public EddyLinkLabel labEstoque5, labEstoque6, labEstoque7, labFornecedor, labFornecedor1;
	public EddyLinkLabel labFornecedor10, labFornecedor11, labFornecedor12, labFornecedor13;
	public EddyLinkLabel labFornecedor14, labFornecedor15, labFornecedor16, labFornecedor17;
	public EddyLinkLabel labFornecedor18, labFornecedor2, labFornecedor3, labFornecedor4;
	public EddyLinkLabel labFornecedor5, labFornecedor6, labFornecedor7, labFornecedor8;
	public EddyLinkLabel labFornecedor9, labRazao, labRazoneteConta, labRazoneteSistema;
	public EddyLinkLabel labReceitaExtra, labReceitaO, labResto;
	private JLabel lblCompetencia, lblData, lblOrgao;
	public EddyLinkLabel lblUsuario;
	public JMenu mnuManutencao;
	/**
	 * Package-visible menu bar; initComponents installs it with setJMenuBar, and the constructor
	 * appends the helper menus and builds the permission tree over it.
	 */
	JMenuBar mnuPrincipal;
	public JMenu mnuProcesso;
	private JXTitledPanel pnlContabil;
	private JPanel pnlCorpo;
	private JPanel pnlCorpoPadrao;
	private JXTitledPanel pnlInformacao, pnlPlanejamento, pnlTesouraria;
	private JPanel pnlStatusBar;

	/**
	 * Creates the registry as an anonymous Processos subclass that keeps mnuProcesso in step with
	 * its contents: adding a process adds a clickable item and shows the menu, removing one drops
	 * its item and hides the menu once no process is left.
	 */
	private void iniciarProcessos() {
		processos = new Processos() {

			@Override
			public void addProcesso(Processo p) {
				// The base registry is updated before the menu, so the process is counted even if
				// building its item fails.
				super.addProcesso(p);
				// Final copy so the anonymous listener below can capture it.
				final Processo p_ = p;
				JMenuItem itm = new JMenuItem(p.getDescricao());
				itm.setFont(mnuProcesso.getFont());
				// Keyed by the process itself; adding the same process twice replaces the map
				// entry with the newer item.
				mapaProcessoMenu.put(p, itm);
				itm.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Clicking the item brings back that process's own window.
						p_.exibirJanelaProcesso();
					}
				});
				mnuProcesso.add(itm);
				itm.setVisible(true);
				// mnuProcesso starts hidden in initComponents and becomes visible with its first
				// process.
				mnuProcesso.setVisible(true);
			}

			@Override
			public boolean removeProcesso(Processo p) {
				// Menu cleanup happens only when the base registry actually held and removed the
				// process.
				boolean retValue = super.removeProcesso(p);
				if (retValue) {
					JMenuItem ip = mapaProcessoMenu.get(p);
					if (ip != null) {
						mnuProcesso.remove(ip);
						mapaProcessoMenu.remove(p);
					}
				}
				// Checked after every removal attempt, successful or not; at zero processes the
				// menu is hidden again.
				if (getNumeroProcessos() == 0) {
					mnuProcesso.setVisible(false);
				}
				return retValue;
			}
		};
	}

	/**
	 * Adds a 'C' (Consulta) action to the sub-commitment permission item, built from that item's
	 * 'S' action. cadastroSubEmpenho checks for 'C' to open its panel in consultation mode.
	 */
	private void criarPermissoesExtras(UsuarioPermissao permissao) {
		Permissao p = permissao.getPermissao();
		// Looked up by the same constant that cadastroSubEmpenho later queries; the constructor
		// calls this only after criarEstrutura has built the tree.
		Permissao.Item i = p.getItem(path_subempenho_permissao);
		i.addAcao('C', "Consulta", i.getAcao('S'));
	}

	/**
	 * Refreshes the status bar with today's date, the competence month and the organ name, and
	 * reloads the exercise id and its portaria into Global from the EXERCICIO table. Runs at
	 * construction and every time exibirCorpoPadrao brings the home panel back.
	 */
	private void exibirStatusPrincipal() {
		Date data = new Date();
		// The date text comes from Util.parseSqlToBrDate applied to the current time in
		// milliseconds.
		lblData.setText(Util.parseSqlToBrDate(data.getTime()));
		String sql = "SELECT ID_EXERCICIO, ID_PORTARIA " + "FROM EXERCICIO " + "WHERE ID_EXERCICIO = " + Global.exercicio;
		// Takes the first row only; the query filters on the current exercise id, so it expects
		// that exercise row to exist.
		Object lin[] = acesso.getVector(sql).get(0);
		Global.exercicio = (Integer) lin[0];
		// Global.portaria feeds the FichaDespesa and FichaReceita panels opened from the
		// Planejamento box.
		Global.portaria = Util.extrairStr(lin[1]);
		// For month 3 and year 2015 the label reads the name Util.getNomeMes gives for 3 followed
		// by " de 2015".
		String competencia = Util.getNomeMes(Global.Competencia.mes) + " de " + Global.Competencia.ano;
		lblCompetencia.setText(competencia);
		lblOrgao.setText(Global.Orgao.nome);
	}

	private void exibirDlgRecalcular() {
		DlgRecalcularCaixa dlg = new DlgRecalcularCaixa(acesso);
		dlg.setVisible(true);
	}

	/**
	 * Returns to the home panel: the three menus are switched back on before the base class swaps
	 * the body, and the status bar is refreshed afterwards so changes made while a panel was open
	 * show up.
	 */
	@Override
	public void exibirCorpoPadrao() {
		mnuCadastro.setEnabled(true);
		mnuMovimento.setEnabled(true);
		mnuConsulta.setEnabled(true);
		super.exibirCorpoPadrao();
		exibirStatusPrincipal();
		// Only a request to the JVM to collect the panel just discarded; nothing here depends on
		// it running.
		System.gc();
	}

	/**
	 * Delegates unchanged; every work panel in this class is shown through here together with its
	 * window title.
	 */
	@Override
	public void exibirPanel(JPanel p, String janela) {
		super.exibirPanel(p, janela);
	}

	/**
	 * Submenu cujos itens abrem o mesmo que os links dados: cada item leva o texto e o nome (chave
	 * de permissão) do seu link, e assim a permissão do perfil vale para os dois.
	 */
	public JMenu menuDeLinks(String texto, String nome, EddyLinkLabel... links) {
		// Same 11-point SansSerif font that item gives each entry.
		JMenu menu = new JMenu(texto);
		menu.setFont(new Font("SansSerif", 0, 11));
		// The submenu's own name is a permission key too, just as each item's name is.
		menu.setName(nome);
		// One item per link, in the order given; each takes its link's text trimmed of surrounding
		// spaces and its link's name.
		for (final EddyLinkLabel link : links) {
			item(menu, link.getText().trim(), link.getName(), new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// Replays a click instead of calling a handler directly: every mouse listener
					// on the link receives a synthetic single-click MOUSE_CLICKED event at 0,0, so
					// the item runs whatever the link runs; for labRazao that ends in exibirRazao.
					// The event goes straight to the listeners, not through the event queue.
					for (java.awt.event.MouseListener l : link.getMouseListeners()) {
						l.mouseClicked(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false));
					}
				}
			});
		}
		return menu;
	}

	/** Cria um item do menu (fonte dos menus) com o texto, a chave de permissão e a ação dados. */
	public static JMenuItem item(JMenu menu, String texto, String nome, ActionListener acao) {
		JMenuItem itm = new JMenuItem();
		itm.setFont(new Font("SansSerif", 0, 11));
		itm.setText(texto);
		itm.setName(nome);
		itm.addActionListener(acao);
		menu.add(itm);
		return itm;
	}

	/**
	 * Returns the tree built in the constructor; before the constructor reaches that step it is
	 * still null.
	 */
	@Override
	public UsuarioPermissao getPermissao() {
		return permissao;
	}

	/**
	 * Exposes the shared sub-commitment path through the base class type.
	 */
	@Override
	public String getPath_subempenho_permissao() {
		return path_subempenho_permissao;
	}

	/**
	 * Public entry that opens the revenue collection chart window with the shared access.
	 */
	public void grafico() {
		GraficoArrecada form = new GraficoArrecada(acesso);
		form.setVisible(true);
	}

	private void exibirDlgParametro() {
		DlgParametro dlg = new DlgParametro(acesso);
		dlg.setVisible(true);
	}

	/**
	 * Opened by the Caixa Mensal link.
	 */
	private void exibirConciliacaoCaixa() {
		DlgConciliacaoCaixa dlg = new DlgConciliacaoCaixa(acesso);
		dlg.setVisible(true);
	}

	/**
	 * Centred on this window; the "SP" argument goes to DlgBoletimBanco unchanged.
	 */
	private void imprimirBoletimBanco() {
		DlgBoletimBanco dlg = new DlgBoletimBanco(acesso, "SP");
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * Like the other cadastro methods, builds a fresh panel on every call and shows it in the body
	 * through exibirPanel; this one, like the commitment and liquidation panels, also receives
	 * this frame.
	 */
	private void cadastroAnulacaoExtra() {
		EmpenhoExtraAnula pan = new EmpenhoExtraAnula(acesso, callback, this);
		exibirPanel(pan, "Anulação de Empenho/Sub-empenho Extra-Orçamentário");
	}

	/**
	 * The cash panel takes the frame first and acesso second, and gets no callback.
	 */
	private void cadastroCaixa() {
		Caixa pan = new Caixa(this, acesso);
		exibirPanel(pan, "Caixa");
	}

	private void cadastroLanctoReceita() {
		LanctoReceita pan = new LanctoReceita(acesso, callback);
		exibirPanel(pan, "Lançamento receita");
	}

	/**
	 * Opened by the Empenhos link of the budget commitments group.
	 */
	private void cadastroEmpenhoOrcamentario() {
		EmpenhoOrcamentario pan = new EmpenhoOrcamentario(acesso, callback, this);
		exibirPanel(pan, "Empenho Orçamentario");
	}

	/**
	 * DlgMudarMes receives only this frame; the competence label changes the next time
	 * exibirStatusPrincipal runs.
	 */
	private void exibirAlterarMes() {
		DlgMudarMes dlg = new DlgMudarMes(this);
		dlg.setVisible(true);
	}

	/**
	 * Opens the user and permission editor for the CONTABIL application with the current
	 * permission tree, the user's profile, organ and login, at a fixed 515 by 690 size, and
	 * attaches an extra data page built for the current exercise and organ.
	 */
	private void cadastroUsuario() {
		DlgUsuario jan = new DlgUsuario(this, acesso, permissao.getPermissao(), "CONTABIL", Global.Usuario.perfil, Global.Orgao.id, Global.Usuario.login);
		jan.setSize(new Dimension(515, 690));
		jan.setInterfaceDadosExtra(new UsuarioAdministracaoCad(acesso, Global.exercicio, Global.Orgao.id));
		jan.setVisible(true);
	}

	/**
	 * Window titles are passed as written, backslash included.
	 */
	private void cadastroLiquidacao() {
		Liquidacao pan = new Liquidacao(acesso, callback, this);
		exibirPanel(pan, "Liquidação\\Processamento");
	}

	private void cadastroLiquidacaoResto() {
		LiquidacaoResto pan = new LiquidacaoResto(acesso, callback, this);
		exibirPanel(pan, "Liquidação\\Processamento de Restos a Pagar");
	}

	private void cadastroPagtoOrcamentario() {
		PagtoOrcamentario pan = new PagtoOrcamentario(acesso, callback);
		exibirPanel(pan, "Pagamentos Orçamentario");
	}

	/**
	 * Opens the sub-commitment panel in consultation mode when the permission source returns 'C'
	 * for path_subempenho_permissao, the action criarPermissoesExtras adds; any other value, 'S'
	 * included, opens it normally. The check runs for administrators too, since it does not look
	 * at Global.administrador.
	 */
	private void cadastroSubEmpenho() {
		boolean consulta = permissao.getFontePermissao().obterPermissao(path_subempenho_permissao) == 'C';
		SubEmpenhoOrcamentario pan = new SubEmpenhoOrcamentario(acesso, callback, consulta, this);
		exibirPanel(pan, "Sub-Empenho Orçamentário");
	}

	/**
	 * Opened by the first link of the extra-budget group.
	 */
	private void cadastroDespesaExtra() {
		EmpenhoExtra pan = new EmpenhoExtra(acesso, callback, this);
		exibirPanel(pan, "Empenho Extra-Orçamentário");
	}

	private void cadastroFichaExtra() {
		FichaExtra pan = new FichaExtra(acesso, callback);
		exibirPanel(pan, "Ficha Extra Orçamentario");
	}

	private void cadastroReceitaAnula() {
		LanctoReceitaAnula pan = new LanctoReceitaAnula(acesso, callback);
		exibirPanel(pan, "Anulação de receita");
	}

	/**
	 * Month closing for the current organ and exercise taken from Global.
	 */
	private void exibirDlgEncerramentoMensal() {
		DlgEncerrarMes dlg = new DlgEncerrarMes(acesso, Global.Orgao.id, Global.exercicio);
		dlg.setVisible(true);
	}

	/**
	 * Opened by the Anulação link of the budget commitments group.
	 */
	private void cadastroEmpenhoAnula() {
		EmpenhoOrcamentariaAnula pan = new EmpenhoOrcamentariaAnula(acesso, callback, this);
		exibirPanel(pan, "Anulação de empenho\\sub-empenho orçamentário");
	}

	/**
	 * Ends the session after confirmation: only option 0, "Sim", acts; answering "Não" or closing
	 * the dialog leaves everything as it is.
	 */
	public void logoff() {
		String opcoes[] = {"Sim", "Não"};
		if (JOptionPane.showOptionDialog(this, "Deseja efetuar logoff?", "Confirmação", JOptionPane.OK_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
			//=== Processos ===
			processos.eliminarTodosProcessos();
			// Running processes were stopped just before; then the window is disposed, the
			// connection closed and the login screen shown again with the saved properties, in
			// that order.
			dispose();
			acesso.desconectar();
			Main.exibirLogin(Global.propriedades);
		}
	}

	private void cadastroReceitaExtra() {
		LanctoReceitaExtra pan = new LanctoReceitaExtra(acesso, callback);
		exibirPanel(pan, "Lançamento receita extra");
	}

	/**
	 * Opens the recontabilization form wired to three callbacks: starting a run registers the form
	 * in processos so it appears under Processos, finishing the run unregisters it, and closing
	 * the form re-enables itmRecontabilizar. The menu item stays disabled from here until the form
	 * closes, so it opens one form at a time.
	 */
	private void exibirDlgRecontabilizacao() {
		final FrmRecontabilizar recontabilizar = new FrmRecontabilizar(acesso);
		itmRecontabilizar.setEnabled(true);
		itmRecontabilizar.setEnabled(false);
		// The variable c is reused for each callback; every set call has already received its own
		// instance before c is reassigned.
		Callback c = new Callback() {

			@Override
			public void acao() {
				processos.removeProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoFinalizarProcesso(c);
		c = new Callback() {

			@Override
			public void acao() {
				itmRecontabilizar.setEnabled(true);
			}
		};
		recontabilizar.setCallbackAoFechar(c);
		c = new Callback() {

			@Override
			public void acao() {
				processos.addProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoIniciarProcesso(c);
		recontabilizar.setVisible(true);
	}

	private void cadastroCredito() {
		Credito pan = new Credito(acesso, callback);
		exibirPanel(pan, "Lançamento de Creditos Adicionais");
	}

	/**
	 * DlgRazao takes this frame as owner; the diary dialog below gets none and is only positioned
	 * relative to it.
	 */
	private void exibirRazao() {
		DlgRazao dlg = new DlgRazao(this, acesso);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	private void exibirDiario() {
		DlgDiario dlg = new DlgDiario(acesso);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * The REO report panels take this frame first and acesso second.
	 */
	private void cadastroEvolucaoReceita() {
		EvolucaoReceita pan = new EvolucaoReceita(this, acesso);
		exibirPanel(pan, "Evolucao da Receita");
	}

	private void cadastroEvolucaoDespesa() {
		EvolucaoDespesa pan = new EvolucaoDespesa(this, acesso);
		exibirPanel(pan, "Evolucao da Despesa");
	}

	private void cadastroCheque() {
		Cheque pan = new Cheque(acesso, callback);
		exibirPanel(pan, "Pagamentos por cheque");
	}

	private void cadastroPagtoExtra() {
		PagtoExtra pan = new PagtoExtra(acesso, callback);
		exibirPanel(pan, "Pagamentos Extra-Orçamentario");
	}

	private void cadastroOrdemPagto() {
		OrdemPagto pan = new OrdemPagto(acesso, callback);
		exibirPanel(pan, "Ordem de Pagamento");
	}

	private void cadastroTransfBancaria() {
		TransferenciaBancaria pan = new TransferenciaBancaria(acesso, callback);
		exibirPanel(pan, "Transferência Bancária");
	}

	private void cadastroEmpenhoResto() {
		EmpenhoResto pan = new EmpenhoResto(acesso, callback, this);
		exibirPanel(pan, "Restos a pagar");
	}

	/**
	 * Gets getOwner() as its parent together with organ, exercise, entity, footer and user name
	 * from Global.
	 */
	private void imprimirConciliacaoBanco() {
		DlgConciliacaoBanco dlg = new DlgConciliacaoBanco(acesso, getOwner(), Global.Orgao.id, Global.exercicio, Global.entidade, Global.getRodape(), Global.Usuario.nome);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	private void cadastroPagtoResto() {
		PagtoResto pan = new PagtoResto(acesso, callback);
		exibirPanel(pan, "Pagamento de Resto");
	}

	private void cadastroVariacao() {
		Variacao pan = new Variacao(acesso, callback);
		exibirPanel(pan, "Variação Patrimonial");
	}

	private void cadastroFichaVariacao() {
		FichaVariacao pan = new FichaVariacao(acesso, callback);
		exibirPanel(pan, "Fichas de Variação");
	}

	private void exibirLiquidacaoEstoque() {
		LiquidacaoEstoque pan = new LiquidacaoEstoque(acesso, callback);
		exibirPanel(pan, "Liquidações pelo Estoque");
	}

	private void exibirInconsistencias() {
		Inconsistencias pan = new Inconsistencias(acesso, callback);
		exibirPanel(pan, "Inconsistencias");
	}

	/**
	 * One EventoContabil class serves two uses: false opens accounting events, from Manutenção,
	 * and true opens patrimonial variations, from the Variações patrimoniais link; the same text
	 * serves as the panel's title and as its window title.
	 */
	private void cadastroEvento(boolean variacao) {
		String tituloEvento = "";
		if (!variacao) {
			tituloEvento = "Eventos Contabeis";
		} else {
			tituloEvento = "Variacao Patrimonial";
		}
		EventoContabil pan = new EventoContabil(acesso, callback, variacao, tituloEvento);
		exibirPanel(pan, tituloEvento);
	}

	/**
	 * Opened by the Minutas link.
	 */
	private void exibirMinuta() {
		DlgMinuta dlg = new DlgMinuta(acesso);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	private void cadastroConciliacaoManual() {
		ConciliacaoManual pan = new ConciliacaoManual(acesso, callback);
		exibirPanel(pan, "Conciliacao Manual");
	}

	/**
	 * Opens the razão XML import dialog; reached from the item labelled Acerto Inversão de Contas,
	 * which the constructor shows only to administrators.
	 */
	private void DlgAcertoInversao() {
		DlgImportarRazaoXML dlg = new DlgImportarRazaoXML(acesso, this);
		dlg.setVisible(true);
	}

	private void demonstrativoRPPS() {
		DemonstrativoRPPS pan = new DemonstrativoRPPS(this, acesso);
		exibirPanel(pan, "Demonstrativo RPPS");
	}

	private void resultadoPrimario() {
		ResultadoPrimario pan = new ResultadoPrimario(this, acesso);
		exibirPanel(pan, "Resultado Primario");
	}

	private void resultadoNominal() {
		ResultadoNominal pan = new ResultadoNominal(this, acesso);
		exibirPanel(pan, "Resultado Nominal");
	}

	private void termoCaixa() {
		DlgTermoCaixa dlg = new DlgTermoCaixa(acesso);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * Opened by the Caixa Diário link, without a parent or position.
	 */
	private void exibirCaixa() {
		DlgPesquisarCaixa dlg = new DlgPesquisarCaixa(acesso);
		dlg.setVisible(true);
	}

	private void exibirReceitaPrevistaArrecadada() {
		DlgPrevisaoArrecadacao dlg = new DlgPrevisaoArrecadacao(acesso, "COMPARATIVO RECEITA");
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	private void exibirDiarioCaixa() {
		DlgDiarioCaixa dlg = new DlgDiarioCaixa(acesso);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * Shared by the balancete and razonete links; title and type code go to DlgBalancete
	 * unchanged, so each link's pair alone decides which report it opens.
	 */
	private void imprimirBalancete(String titulo, String tipo) {
		DlgBalancete dlg = new DlgBalancete(acesso, titulo, tipo);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	private void exibirAgendadorProcesso() {
		FrmAgendador frmAgendador = new FrmAgendador(this, acesso);
		frmAgendador.setVisible(true);
	}

	/**
	 * Opens the personalised-query designer for CONTABIL; its callback runs logoff, so when the
	 * designer fires it the user is asked whether to end the session.
	 */
	private void exibirConsultaPersonalizada() {
		FrmConsultaPersonalizada frmConsultaPersonalizada = new FrmConsultaPersonalizada(this, acesso, Global.exercicio, "CONTABIL", Global.Usuario.login,
			Global.Competencia.mes, Global.getRodape(), Global.Orgao.id);
		frmConsultaPersonalizada.setCallback(new Callback() {

			@Override
			public void acao() {
				logoff();
			}
		});
		frmConsultaPersonalizada.setVisible(true);
	}

	private void cadastroSubEmpenhoResto() {
		SubEmpenhoResto pan = new SubEmpenhoResto(acesso, callback, this);
		exibirPanel(pan, "Sub-empenho de restos a pagar");
	}

	/**
	 * Recontabilization for exercises before 2013, with the same callback wiring as
	 * exibirDlgRecontabilizacao.
	 */
	private void contabilizar() {
		final FrmRecontabilizar recontabilizar = new FrmRecontabilizar(acesso);
		itmRecontabilizar.setEnabled(true);
		itmRecontabilizar.setEnabled(false);
		Callback c = new Callback() {

			@Override
			public void acao() {
				processos.removeProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoFinalizarProcesso(c);
		c = new Callback() {

			@Override
			public void acao() {
				itmRecontabilizar.setEnabled(true);
			}
		};
		recontabilizar.setCallbackAoFechar(c);
		c = new Callback() {

			@Override
			public void acao() {
				processos.addProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoIniciarProcesso(c);
		recontabilizar.setVisible(true);
	}

	/**
	 * Exercise 2013 has its own recontabilization form; only the form class differs from
	 * contabilizar.
	 */
	private void contabilizar2013() {
		final FrmRecontabilizar2013 recontabilizar = new FrmRecontabilizar2013(acesso);
		itmRecontabilizar.setEnabled(true);
		itmRecontabilizar.setEnabled(false);
		Callback c = new Callback() {

			@Override
			public void acao() {
				processos.removeProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoFinalizarProcesso(c);
		c = new Callback() {

			@Override
			public void acao() {
				itmRecontabilizar.setEnabled(true);
			}
		};
		recontabilizar.setCallbackAoFechar(c);
		c = new Callback() {

			@Override
			public void acao() {
				processos.addProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoIniciarProcesso(c);
		recontabilizar.setVisible(true);

	}

	/**
	 * Used for 2014 and every later exercise; again only the form class differs.
	 */
	private void contabilizar2014() {
		final FrmRecontabilizar2014 recontabilizar = new FrmRecontabilizar2014(acesso);
		itmRecontabilizar.setEnabled(true);
		itmRecontabilizar.setEnabled(false);
		Callback c = new Callback() {

			@Override
			public void acao() {
				processos.removeProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoFinalizarProcesso(c);
		c = new Callback() {

			@Override
			public void acao() {
				itmRecontabilizar.setEnabled(true);
			}
		};
		recontabilizar.setCallbackAoFechar(c);
		c = new Callback() {

			@Override
			public void acao() {
				processos.addProcesso(recontabilizar);
			}
		};
		recontabilizar.setCallbackAoIniciarProcesso(c);
		recontabilizar.setVisible(true);

	}

	/**
	 * Builds every component not supplied by the helper objects: the status bar at the bottom, the
	 * home panel with its four titled link boxes in the centre, the Manutenção menu and the
	 * initially hidden Processos menu. Each link label and menu item gets a name, used as its
	 * permission key, and a listener that forwards to a private handler further down.
	 */
	private void initComponents() {

		pnlStatusBar = new JPanel();
		jPanel9 = new JPanel();
		lblData = new JLabel();
		jSeparator3 = new JSeparator();
		lblCompetencia = new JLabel();
		jSeparator5 = new JSeparator();
		jSeparator4 = new JSeparator();
		lblOrgao = new JLabel();
		lblUsuario = new EddyLinkLabel();
		pnlCorpo = new JPanel();
		pnlCorpoPadrao = new JPanel();
		pnlContabil = new JXTitledPanel();
		jPanel2 = new JPanel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		labResto = new EddyLinkLabel();
		labFornecedor = new EddyLinkLabel();
		labFornecedor1 = new EddyLinkLabel();
		labFornecedor2 = new EddyLinkLabel();
		labFornecedor4 = new EddyLinkLabel();
		labFornecedor3 = new EddyLinkLabel();
		jLabel4 = new JLabel();
		labFornecedor5 = new EddyLinkLabel();
		labFornecedor6 = new EddyLinkLabel();
		jLabel5 = new JLabel();
		labFornecedor8 = new EddyLinkLabel();
		labFornecedor9 = new EddyLinkLabel();
		jLabel6 = new JLabel();
		jLabel21 = new JLabel();
		jLabel22 = new JLabel();
		jLabel23 = new JLabel();
		labFornecedor17 = new EddyLinkLabel();
		labFornecedor18 = new EddyLinkLabel();
		pnlPlanejamento = new JXTitledPanel();
		jPanel3 = new JPanel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		labEstoque2 = new EddyLinkLabel();
		jLabel9 = new JLabel();
		labFornecedor7 = new EddyLinkLabel();
		labFornecedor10 = new EddyLinkLabel();
		labFornecedor11 = new EddyLinkLabel();
		labFornecedor16 = new EddyLinkLabel();
		labEstoque7 = new EddyLinkLabel();
		jLabel11 = new JLabel();
		pnlTesouraria = new JXTitledPanel();
		jPanel4 = new JPanel();
		jLabel10 = new JLabel();
		jLabel12 = new JLabel();
		labFornecedor12 = new EddyLinkLabel();
		labFornecedor13 = new EddyLinkLabel();
		labFornecedor14 = new EddyLinkLabel();
		jLabel13 = new JLabel();
		labEstoque5 = new EddyLinkLabel();
		jLabel19 = new JLabel();
		labReceitaO = new EddyLinkLabel();
		labReceitaExtra = new EddyLinkLabel();
		jLabel14 = new JLabel();
		jLabel15 = new JLabel();
		labCheque1 = new EddyLinkLabel();
		labEstoque6 = new EddyLinkLabel();
		labCaixaAnual2 = new EddyLinkLabel();
		pnlInformacao = new JXTitledPanel();
		jPanel5 = new JPanel();
		jPanel6 = new JPanel();
		jLabel17 = new JLabel();
		labFornecedor15 = new EddyLinkLabel();
		jLabel18 = new JLabel();
		jLabel16 = new JLabel();
		labCaixaMensal = new EddyLinkLabel();
		jLabel20 = new JLabel();
		labBalanceteREceita = new EddyLinkLabel();
		labBalanceteDespesa = new EddyLinkLabel();
		labBalanceteExtra = new EddyLinkLabel();
		labConciliacao = new EddyLinkLabel();
		labBalanceteExtra1 = new EddyLinkLabel();
		labBalanceteExtra2 = new EddyLinkLabel();
		labBalanceteExtra3 = new EddyLinkLabel();
		labBalanceteExtra4 = new EddyLinkLabel();
		labRazao = new EddyLinkLabel();
		labRazoneteConta = new EddyLinkLabel();
		labRazoneteSistema = new EddyLinkLabel();
		labCaixaAnual = new EddyLinkLabel();
		labBoletimBanco = new EddyLinkLabel();
		labCaixaAnual1 = new EddyLinkLabel();
		mnuPrincipal = new JMenuBar();
		mnuManutencao = new JMenu();
		itemParametros = new JMenuItem();
		itmPerm = new JMenuItem();
		jSeparator32 = new JPopupMenu.Separator();
		itmAbertura2013 = new JMenuItem();
		itmAtualizarDesdobramentoSubelementoXls = new JMenuItem();
		jSeparator11 = new JSeparator();
		itmCaixa = new JMenuItem();
		itmMes = new JMenuItem();
		itmEncerramentoMensal = new JMenuItem();
		jSeparator47 = new JSeparator();
		itemEvento = new JMenuItem();
		itmRecontabilizar = new JMenuItem();
		itmRecontabilizarAjustes = new JMenuItem();
		itmRecalcularcaixa = new JMenuItem();
		jSeparator50 = new JSeparator();
		itmInconsistencia = new JMenuItem();
		itmRenumerarEmpenho = new JMenuItem();
		itemReoAnterior = new JMenu();
		itmEvolucaoReceita = new JMenuItem();
		jMenuItem1 = new JMenuItem();
		itmDemonstrativoRPPS = new JMenuItem();
		itmResultadoNominal = new JMenuItem();
		itmResultadoPrimario = new JMenuItem();
		jSeparator72 = new JSeparator();
		itemAgendadorProcesso = new JMenuItem();
		jSeparator27 = new JPopupMenu.Separator();
		itmMenuConsulta = new JMenuItem();
		itemConsultaPersonalizada = new JMenuItem();
		jSeparator26 = new JSeparator();
		itmConsultarRotinaUsuario = new JMenuItem();
		jMenuItem2 = new JMenuItem();
		itmAjustesPlanoContasRO = new JMenuItem();
		jSeparator1 = new JPopupMenu.Separator();
		itmCalculadora = new JMenuItem();
		itmNotaVersao = new JMenuItem();
		itmLogoff = new JMenuItem();
		mnuProcesso = new JMenu();

		// With EXIT_ON_CLOSE the windowClosing listener below runs first and either exits after
		// confirmation or throws to keep the window open.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		pnlStatusBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, new Color(99, 130, 191), new Color(255, 255, 255)));
		pnlStatusBar.setPreferredSize(new Dimension(100, 20));
		jPanel9.setOpaque(false);

		lblData.setFont(new Font("Arial", 0, 11));
		lblData.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder texts; exibirStatusPrincipal replaces date and competence, and the
		// constructor replaces the user name.
		lblData.setText("00/00/0000");

		jSeparator3.setOrientation(SwingConstants.VERTICAL);

		lblCompetencia.setFont(new Font("Arial", 1, 11));
		lblCompetencia.setForeground(new Color(0, 0, 204));
		lblCompetencia.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompetencia.setText("xxxx de 0000");

		jSeparator5.setOrientation(SwingConstants.VERTICAL);

		GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		// A maximum of Short.MAX_VALUE lets lblCompetencia take any extra width, while
		// lblData stays fixed at 75.
		jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
			jPanel9Layout.createSequentialGroup().addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblCompetencia, GroupLayout.DEFAULT_SIZE,
				117, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblData,
				GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			jPanel9Layout.createSequentialGroup().addGroup(
				jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, 13,
					GroupLayout.PREFERRED_SIZE).addComponent(lblData).addComponent(jSeparator3).addComponent(lblCompetencia, GroupLayout.PREFERRED_SIZE, 14,
					GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		jSeparator4.setOrientation(SwingConstants.VERTICAL);

		lblOrgao.setFont(new Font("Arial", 0, 11));
		lblOrgao.setHorizontalAlignment(SwingConstants.CENTER);

		// The user label is a link: clicking it opens the user's own registration.
		lblUsuario.setBackground(new Color(255, 255, 255));
		lblUsuario.setText("USUÁRIO");
		lblUsuario.setVerticalAlignment(SwingConstants.BOTTOM);
		lblUsuario.setFont(new Font("Arial", 1, 11));
		lblUsuario.setOpaque(false);
		lblUsuario.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				lblUsuarioMouseClicked(evt);
			}
		});

		// lblUsuario is fixed at 96 pixels and jPanel9 at its preferred size, leaving lblOrgao,
		// whose maximum is Short.MAX_VALUE, to absorb any extra width.
		GroupLayout pnlStatusBarLayout = new GroupLayout(pnlStatusBar);
		pnlStatusBar.setLayout(pnlStatusBarLayout);
		pnlStatusBarLayout.setHorizontalGroup(pnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			pnlStatusBarLayout.createSequentialGroup().addContainerGap().addComponent(lblUsuario, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE).addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblOrgao, GroupLayout.DEFAULT_SIZE, 418,
				Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addContainerGap()));
		pnlStatusBarLayout.setVerticalGroup(pnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			GroupLayout.Alignment.TRAILING,
			pnlStatusBarLayout.createSequentialGroup().addGroup(
				pnlStatusBarLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lblUsuario, GroupLayout.Alignment.LEADING,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblOrgao, GroupLayout.Alignment.LEADING,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jSeparator4, GroupLayout.Alignment.LEADING).addComponent(
					jPanel9, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		getContentPane().add(pnlStatusBar, BorderLayout.PAGE_END);

		pnlCorpo.setBackground(new Color(255, 255, 255));
		pnlCorpo.setLayout(new BorderLayout());

		pnlCorpoPadrao.setOpaque(false);

		pnlContabil.setBackground(new Color(255, 255, 255));
		pnlContabil.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		pnlContabil.setForeground(new Color(255, 255, 255));
		pnlContabil.setTitle("Contábeis");
		// The true flag makes the painter stretch the 0-to-1 gradient across the whole title, so
		// it runs from the first colour at the left edge to the second at the right.
		pnlContabil.setTitlePainter(new MattePainter(new GradientPaint(0, 0, new Color(255, 204, 0), 1, 0, new Color(255, 255, 204)), true));
		pnlContabil.setTitleFont(new Font("Tahoma", 1, 12));
		pnlContabil.getContentContainer().setLayout(new BorderLayout());

		// Null layout: every child of jPanel2 is placed by its own setBounds call, so moving or
		// adding a link means editing coordinates by hand. Icons sit at x 10 and 220, group titles
		// at x 60 and 270, links at x 70 and 280.
		jPanel2.setLayout(null);

		// Icons load from /img on the classpath; a missing image file makes the window fail during
		// construction.
		jLabel2.setIcon(new ImageIcon(getClass().getResource("/img/ficheiro_48.png")));
		jPanel2.add(jLabel2);
		jLabel2.setBounds(10, 10, 48, 48);

		jLabel3.setIcon(new ImageIcon(getClass().getResource("/img/ficheiro_48.png")));
		jPanel2.add(jLabel3);
		jLabel3.setBounds(10, 77, 48, 48);

		labResto.setBackground(new Color(255, 255, 255));
		labResto.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labResto.setText("Empenhos");
		labResto.setFont(new Font("SansSerif", 0, 11));
		// The name is the permission key; several links share the text Empenhos, so only the names
		// tell them apart.
		labResto.setName("EMPENHO_RESTO");
		labResto.setOpaque(false);
		labResto.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labRestoMouseClicked(evt);
			}
		});
		jPanel2.add(labResto);
		labResto.setBounds(70, 92, 130, 15);

		labFornecedor.setBackground(new Color(255, 255, 255));
		labFornecedor.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor.setText("Empenhos");
		labFornecedor.setFont(new Font("SansSerif", 0, 11));
		labFornecedor.setName("EMPENHO_ORCAMENTARIO");
		labFornecedor.setOpaque(false);
		labFornecedor.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedorMouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor);
		labFornecedor.setBounds(70, 25, 150, 15);

		labFornecedor1.setBackground(new Color(255, 255, 255));
		labFornecedor1.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor1.setText("Sub-empenhos");
		labFornecedor1.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor1.setFont(new Font("SansSerif", 0, 11));
		labFornecedor1.setName("SUB_EMPENHO");
		labFornecedor1.setOpaque(false);
		labFornecedor1.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor1MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor1);
		labFornecedor1.setBounds(70, 40, 140, 15);

		labFornecedor2.setBackground(new Color(255, 255, 255));
		labFornecedor2.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor2.setText("Anulação");
		labFornecedor2.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor2.setFont(new Font("SansSerif", 0, 11));
		labFornecedor2.setName("EMPENHO_ANULA");
		labFornecedor2.setOpaque(false);
		labFornecedor2.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor2MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor2);
		labFornecedor2.setBounds(70, 55, 140, 15);

		labFornecedor4.setBackground(new Color(255, 255, 255));
		labFornecedor4.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor4.setText("Anulação por variação");
		labFornecedor4.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor4.setFont(new Font("SansSerif", 0, 11));
		labFornecedor4.setName("VARIACAO");
		labFornecedor4.setOpaque(false);
		labFornecedor4.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor4MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor4);
		labFornecedor4.setBounds(70, 122, 180, 15);

		labFornecedor3.setBackground(new Color(255, 255, 255));
		labFornecedor3.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor3.setText("Sub-empenhos");
		labFornecedor3.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor3.setFont(new Font("SansSerif", 0, 11));
		labFornecedor3.setName("SUBEMPENHO_RESTO");
		labFornecedor3.setOpaque(false);
		labFornecedor3.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor3MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor3);
		labFornecedor3.setBounds(70, 107, 130, 15);

		jLabel4.setIcon(new ImageIcon(getClass().getResource("/img/ficheiro_48.png")));
		jPanel2.add(jLabel4);
		jLabel4.setBounds(220, 10, 48, 48);

		labFornecedor5.setBackground(new Color(255, 255, 255));
		labFornecedor5.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor5.setText("Empenhos");
		labFornecedor5.setFont(new Font("SansSerif", 0, 11));
		labFornecedor5.setName("PARCELAMENTO_EXTRA");
		labFornecedor5.setOpaque(false);
		labFornecedor5.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor5MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor5);
		labFornecedor5.setBounds(280, 25, 110, 15);

		labFornecedor6.setBackground(new Color(255, 255, 255));
		labFornecedor6.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor6.setText("Anulação");
		labFornecedor6.setFont(new Font("SansSerif", 0, 11));
		labFornecedor6.setName("ANULACAO_EXTRA");
		labFornecedor6.setOpaque(false);
		labFornecedor6.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor6MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor6);
		labFornecedor6.setBounds(280, 55, 110, 15);

		jLabel5.setIcon(new ImageIcon(getClass().getResource("/img/ficheiro_48.png")));
		jPanel2.add(jLabel5);
		jLabel5.setBounds(220, 77, 48, 48);

		labFornecedor8.setBackground(new Color(255, 255, 255));
		labFornecedor8.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor8.setText("Orçamentário");
		labFornecedor8.setFont(new Font("SansSerif", 0, 11));
		labFornecedor8.setName("LIQUIDA_EMPENHO");
		labFornecedor8.setOpaque(false);
		labFornecedor8.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor8MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor8);
		labFornecedor8.setBounds(280, 92, 160, 15);

		labFornecedor9.setBackground(new Color(255, 255, 255));
		labFornecedor9.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor9.setText("Pelo almoxarifado");
		labFornecedor9.setFont(new Font("SansSerif", 0, 11));
		// Shares the name LIQUIDA_RESTO with labFornecedor17 (Resto a pagar), so one permission
		// entry covers both links.
		labFornecedor9.setName("LIQUIDA_RESTO");
		labFornecedor9.setOpaque(false);
		labFornecedor9.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor9MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor9);
		labFornecedor9.setBounds(280, 123, 160, 15);

		jLabel6.setFont(new Font("Dialog", 1, 11));
		jLabel6.setText("Liquidações");
		jPanel2.add(jLabel6);
		jLabel6.setBounds(270, 77, 160, 15);

		jLabel21.setFont(new Font("Dialog", 1, 11));
		jLabel21.setText("Restos a Pagar");
		jPanel2.add(jLabel21);
		jLabel21.setBounds(60, 77, 140, 15);

		jLabel22.setFont(new Font("Dialog", 1, 11));
		jLabel22.setText("Empenhos Orçamentarios");
		jPanel2.add(jLabel22);
		jLabel22.setBounds(60, 10, 160, 15);

		jLabel23.setFont(new Font("Dialog", 1, 11));
		jLabel23.setText("Empenhos Extra-Orçamentários");
		jPanel2.add(jLabel23);
		jLabel23.setBounds(270, 10, 180, 15);

		labFornecedor17.setBackground(new Color(255, 255, 255));
		labFornecedor17.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor17.setText("Resto a pagar");
		labFornecedor17.setFont(new Font("SansSerif", 0, 11));
		labFornecedor17.setName("LIQUIDA_RESTO");
		labFornecedor17.setOpaque(false);
		labFornecedor17.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor17MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor17);
		labFornecedor17.setBounds(280, 107, 160, 15);

		labFornecedor18.setBackground(new Color(255, 255, 255));
		labFornecedor18.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor18.setText("Sub-empenho");
		labFornecedor18.setFont(new Font("SansSerif", 0, 11));
		// Same name as labFornecedor5, PARCELAMENTO_EXTRA, so both links follow one permission
		// entry.
		labFornecedor18.setName("PARCELAMENTO_EXTRA");
		labFornecedor18.setOpaque(false);
		labFornecedor18.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor18MouseClicked(evt);
			}
		});
		jPanel2.add(labFornecedor18);
		labFornecedor18.setBounds(280, 40, 110, 15);

		pnlContabil.getContentContainer().add(jPanel2, BorderLayout.CENTER);

		pnlPlanejamento.setBackground(new Color(255, 255, 255));
		pnlPlanejamento.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		pnlPlanejamento.setForeground(new Color(255, 255, 255));
		pnlPlanejamento.setTitle("Planejamento Orçamentário");
		// Unlike the other three boxes, this title gets no painter and keeps the default look.
		pnlPlanejamento.setTitleFont(new Font("Tahoma", 1, 12));
		pnlPlanejamento.getContentContainer().setLayout(new BorderLayout());

		jPanel3.setFont(new Font("Dialog", 0, 10));
		// Absolute layout as well; fichas start at y 10 and additional credits at y 80.
		jPanel3.setLayout(null);

		jLabel7.setIcon(new ImageIcon(getClass().getResource("/img/pasta_48.png")));
		jPanel3.add(jLabel7);
		jLabel7.setBounds(10, 10, 48, 48);

		jLabel8.setIcon(new ImageIcon(getClass().getResource("/img/financial_48.png")));
		jPanel3.add(jLabel8);
		jLabel8.setBounds(10, 80, 48, 48);

		labEstoque2.setBackground(new Color(255, 255, 255));
		labEstoque2.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labEstoque2.setText("Cadastro");
		labEstoque2.setFont(new Font("SansSerif", 0, 11));
		labEstoque2.setName("CREDITO");
		labEstoque2.setOpaque(false);
		labEstoque2.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labEstoque2MouseClicked(evt);
			}
		});
		jPanel3.add(labEstoque2);
		labEstoque2.setBounds(70, 105, 160, 15);

		jLabel9.setFont(new Font("Dialog", 1, 11));
		jLabel9.setText("Fichas");
		jPanel3.add(jLabel9);
		jLabel9.setBounds(60, 10, 160, 15);

		labFornecedor7.setBackground(new Color(255, 255, 255));
		labFornecedor7.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor7.setText("Receita orçamentaria ");
		labFornecedor7.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor7.setFont(new Font("SansSerif", 0, 11));
		labFornecedor7.setName("FICHA_RECEITA");
		labFornecedor7.setOpaque(false);
		labFornecedor7.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor7MouseClicked(evt);
			}
		});
		jPanel3.add(labFornecedor7);
		labFornecedor7.setBounds(70, 25, 180, 15);

		labFornecedor10.setBackground(new Color(255, 255, 255));
		labFornecedor10.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor10.setText("Despesa");
		labFornecedor10.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor10.setFont(new Font("SansSerif", 0, 11));
		labFornecedor10.setName("FICHA_DESPESA");
		labFornecedor10.setOpaque(false);
		labFornecedor10.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor10MouseClicked(evt);
			}
		});
		jPanel3.add(labFornecedor10);
		labFornecedor10.setBounds(70, 40, 180, 15);

		labFornecedor11.setBackground(new Color(255, 255, 255));
		labFornecedor11.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor11.setText("Extra-orçamentária");
		labFornecedor11.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor11.setFont(new Font("SansSerif", 0, 11));
		labFornecedor11.setName("FICHA_EXTRA");
		labFornecedor11.setOpaque(false);
		labFornecedor11.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor11MouseClicked(evt);
			}
		});
		jPanel3.add(labFornecedor11);
		labFornecedor11.setBounds(70, 55, 170, 15);

		labFornecedor16.setBackground(new Color(255, 255, 255));
		labFornecedor16.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor16.setText("Variações patrimoniais");
		labFornecedor16.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor16.setFont(new Font("SansSerif", 0, 11));
		labFornecedor16.setName("FICHA_VARIACAO");
		labFornecedor16.setOpaque(false);
		labFornecedor16.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor16MouseClicked(evt);
			}
		});
		jPanel3.add(labFornecedor16);
		labFornecedor16.setBounds(70, 70, 180, 15);

		labEstoque7.setBackground(new Color(255, 255, 255));
		labEstoque7.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labEstoque7.setText("Minutas");
		labEstoque7.setFont(new Font("SansSerif", 0, 11));
		// Shares CREDITO with labEstoque2, so Minutas follows the same permission as the credit
		// registration link.
		labEstoque7.setName("CREDITO");
		labEstoque7.setOpaque(false);
		labEstoque7.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labEstoque7MouseClicked(evt);
			}
		});
		jPanel3.add(labEstoque7);
		labEstoque7.setBounds(70, 120, 160, 15);

		jLabel11.setFont(new Font("Dialog", 1, 11));
		jLabel11.setText("Créditos Adicionais");
		jPanel3.add(jLabel11);
		jLabel11.setBounds(60, 90, 160, 15);

		pnlPlanejamento.getContentContainer().add(jPanel3, BorderLayout.CENTER);

		pnlTesouraria.setBackground(new Color(255, 255, 255));
		pnlTesouraria.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		pnlTesouraria.setForeground(new Color(255, 255, 255));
		pnlTesouraria.setTitle("Tesouraria");
		pnlTesouraria.setTitlePainter(new MattePainter(new GradientPaint(0, 0, new Color(255, 51, 51), 1, 0, new Color(255, 153, 153)), true));
		pnlTesouraria.setTitleFont(new Font("Tahoma", 1, 12));
		pnlTesouraria.getContentContainer().setLayout(new BorderLayout());

		// Absolute layout again; receipts start at y 10, payments at y 80 and special payments at
		// y 150.
		jPanel4.setLayout(null);

		jLabel10.setIcon(new ImageIcon(getClass().getResource("/img/pagto_48.png")));
		jLabel10.setOpaque(true);
		jPanel4.add(jLabel10);
		jLabel10.setBounds(10, 80, 48, 48);

		jLabel12.setFont(new Font("Dialog", 1, 11));
		jLabel12.setText("Pagamentos");
		jPanel4.add(jLabel12);
		jLabel12.setBounds(60, 80, 160, 15);

		labFornecedor12.setBackground(new Color(255, 255, 255));
		labFornecedor12.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor12.setText("Orçamentário");
		labFornecedor12.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor12.setFont(new Font("SansSerif", 0, 11));
		labFornecedor12.setName("PAGTO_ORCAMENTARIO");
		labFornecedor12.setOpaque(false);
		labFornecedor12.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor12MouseClicked(evt);
			}
		});
		jPanel4.add(labFornecedor12);
		labFornecedor12.setBounds(70, 95, 160, 15);

		labFornecedor13.setBackground(new Color(255, 255, 255));
		labFornecedor13.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor13.setText("Extra-orçamentário");
		labFornecedor13.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor13.setFont(new Font("SansSerif", 0, 11));
		labFornecedor13.setName("PAGTO_EXTRA");
		labFornecedor13.setOpaque(false);
		labFornecedor13.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor13MouseClicked(evt);
			}
		});
		jPanel4.add(labFornecedor13);
		labFornecedor13.setBounds(70, 110, 160, 15);

		labFornecedor14.setBackground(new Color(255, 255, 255));
		labFornecedor14.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor14.setText("Resto a pagar");
		labFornecedor14.setVerticalAlignment(SwingConstants.BOTTOM);
		labFornecedor14.setFont(new Font("SansSerif", 0, 11));
		labFornecedor14.setName("PAGTO_RESTO");
		labFornecedor14.setOpaque(false);
		labFornecedor14.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor14MouseClicked(evt);
			}
		});
		jPanel4.add(labFornecedor14);
		labFornecedor14.setBounds(70, 125, 170, 15);

		jLabel13.setIcon(new ImageIcon(getClass().getResource("/img/envelope_dinheiro_48.png")));
		jPanel4.add(jLabel13);
		jLabel13.setBounds(10, 150, 48, 48);

		labEstoque5.setBackground(new Color(255, 255, 255));
		labEstoque5.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labEstoque5.setText("Transferências bancárias");
		labEstoque5.setFont(new Font("SansSerif", 0, 11));
		labEstoque5.setName("TRANSFERE_BANCO_");
		labEstoque5.setOpaque(false);
		labEstoque5.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labEstoque5MouseClicked(evt);
			}
		});
		jPanel4.add(labEstoque5);
		labEstoque5.setBounds(70, 185, 200, 15);

		jLabel19.setIcon(new ImageIcon(getClass().getResource("/img/dinheiro_48.png")));
		jPanel4.add(jLabel19);
		jLabel19.setBounds(10, 10, 48, 48);

		labReceitaO.setBackground(new Color(255, 255, 255));
		labReceitaO.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labReceitaO.setText("Orçamentaria");
		labReceitaO.setFont(new Font("SansSerif", 0, 11));
		labReceitaO.setName("LANCTO_RECEITA_O");
		labReceitaO.setOpaque(false);
		labReceitaO.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labReceitaOMouseClicked(evt);
			}
		});
		jPanel4.add(labReceitaO);
		labReceitaO.setBounds(70, 25, 170, 15);

		labReceitaExtra.setBackground(new Color(255, 255, 255));
		labReceitaExtra.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labReceitaExtra.setText("Extra-orçamentaria");
		labReceitaExtra.setFont(new Font("SansSerif", 0, 11));
		labReceitaExtra.setName("LANCTO_RECEITA_E");
		labReceitaExtra.setOpaque(false);
		labReceitaExtra.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labReceitaExtraMouseClicked(evt);
			}
		});
		jPanel4.add(labReceitaExtra);
		labReceitaExtra.setBounds(70, 42, 170, 15);

		jLabel14.setFont(new Font("Dialog", 1, 11));
		jLabel14.setText("Receitas");
		jPanel4.add(jLabel14);
		jLabel14.setBounds(60, 10, 160, 15);

		jLabel15.setFont(new Font("Dialog", 1, 11));
		jLabel15.setText("Pagamentos Especiais");
		jPanel4.add(jLabel15);
		jLabel15.setBounds(60, 155, 160, 15);

		labCheque1.setBackground(new Color(255, 255, 255));
		labCheque1.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labCheque1.setText("Emissão de cheque");
		labCheque1.setFont(new Font("SansSerif", 0, 11));
		labCheque1.setName("CHEQUE");
		labCheque1.setOpaque(false);
		labCheque1.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labCheque1MouseClicked(evt);
			}
		});
		jPanel4.add(labCheque1);
		labCheque1.setBounds(70, 200, 190, 15);

		labEstoque6.setBackground(new Color(255, 255, 255));
		labEstoque6.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labEstoque6.setText("Ordem de pagamento");
		labEstoque6.setFont(new Font("SansSerif", 0, 11));
		labEstoque6.setName("ORDEM_PAGTO");
		labEstoque6.setOpaque(false);
		labEstoque6.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labEstoque6MouseClicked(evt);
			}
		});
		jPanel4.add(labEstoque6);
		labEstoque6.setBounds(70, 170, 160, 15);

		labCaixaAnual2.setBackground(new Color(255, 255, 255));
		labCaixaAnual2.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labCaixaAnual2.setText("Restituição de receita");
		labCaixaAnual2.setFont(new Font("SansSerif", 0, 11));
		labCaixaAnual2.setName("RESTITUICAO_RECEITA");
		labCaixaAnual2.setOpaque(false);
		labCaixaAnual2.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labCaixaAnual2MouseClicked(evt);
			}
		});
		jPanel4.add(labCaixaAnual2);
		labCaixaAnual2.setBounds(70, 215, 140, 15);

		pnlTesouraria.getContentContainer().add(jPanel4, BorderLayout.CENTER);

		pnlInformacao.setBackground(new Color(255, 255, 255));
		pnlInformacao.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		pnlInformacao.setForeground(new Color(255, 255, 255));
		pnlInformacao.setTitle("Diversos");
		pnlInformacao.setTitlePainter(new MattePainter(new GradientPaint(0, 0, new Color(0, 153, 51), 1, 0, new Color(153, 255, 153)), true));
		pnlInformacao.setTitleFont(new Font("Tahoma", 1, 12));
		pnlInformacao.getContentContainer().setLayout(new BorderLayout());

		// jPanel5 only wraps jPanel6 in a GroupLayout so the absolutely positioned content gets
		// container gaps and can grow.
		jPanel5.setAutoscrolls(true);

		jPanel6.setOpaque(false);
		jPanel6.setLayout(null);

		jLabel17.setIcon(new ImageIcon(getClass().getResource("/img/calendario_48.png")));
		jPanel6.add(jLabel17);
		jLabel17.setBounds(0, 0, 48, 48);

		labFornecedor15.setBackground(new Color(255, 255, 255));
		labFornecedor15.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labFornecedor15.setText("Caixa Diário");
		labFornecedor15.setFont(new Font("SansSerif", 0, 11));
		// Most links in this box share the name CONSULTA_CAIXA, so a single permission entry
		// governs all of them; only the razão and razonete links have names of their own.
		labFornecedor15.setName("CONSULTA_CAIXA");
		labFornecedor15.setOpaque(false);
		labFornecedor15.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labFornecedor15MouseClicked(evt);
			}
		});
		jPanel6.add(labFornecedor15);
		labFornecedor15.setBounds(60, 15, 110, 15);

		jLabel18.setIcon(new ImageIcon(getClass().getResource("/img/receita_48.png")));
		jPanel6.add(jLabel18);
		jLabel18.setBounds(190, 0, 48, 48);

		jLabel16.setFont(new Font("Dialog", 1, 11));
		jLabel16.setText("Consultar");
		jPanel6.add(jLabel16);
		jLabel16.setBounds(50, 0, 140, 15);

		labCaixaMensal.setBackground(new Color(255, 255, 255));
		labCaixaMensal.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labCaixaMensal.setText("Caixa Mensal");
		labCaixaMensal.setFont(new Font("SansSerif", 0, 11));
		labCaixaMensal.setName("CONSULTA_CAIXA");
		labCaixaMensal.setOpaque(false);
		labCaixaMensal.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labCaixaMensalMouseClicked(evt);
			}
		});
		jPanel6.add(labCaixaMensal);
		labCaixaMensal.setBounds(60, 32, 110, 15);

		jLabel20.setFont(new Font("Dialog", 1, 11));
		jLabel20.setText("Balancetes");
		jPanel6.add(jLabel20);
		jLabel20.setBounds(240, 0, 160, 15);

		labBalanceteREceita.setBackground(new Color(255, 255, 255));
		labBalanceteREceita.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteREceita.setText("Receitas orçamentárias");
		labBalanceteREceita.setFont(new Font("SansSerif", 0, 11));
		labBalanceteREceita.setName("CONSULTA_CAIXA");
		labBalanceteREceita.setOpaque(false);
		labBalanceteREceita.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteREceitaMouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteREceita);
		labBalanceteREceita.setBounds(250, 15, 180, 15);

		labBalanceteDespesa.setBackground(new Color(255, 255, 255));
		labBalanceteDespesa.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteDespesa.setText("Despesas orçamentárias");
		labBalanceteDespesa.setFont(new Font("SansSerif", 0, 11));
		labBalanceteDespesa.setName("CONSULTA_CAIXA");
		labBalanceteDespesa.setOpaque(false);
		labBalanceteDespesa.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteDespesaMouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteDespesa);
		labBalanceteDespesa.setBounds(250, 32, 180, 15);

		labBalanceteExtra.setBackground(new Color(255, 255, 255));
		labBalanceteExtra.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteExtra.setText("Extra - orçamentárias");
		labBalanceteExtra.setFont(new Font("SansSerif", 0, 11));
		labBalanceteExtra.setName("CONSULTA_CAIXA");
		labBalanceteExtra.setOpaque(false);
		labBalanceteExtra.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteExtraMouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteExtra);
		labBalanceteExtra.setBounds(250, 48, 180, 15);

		labConciliacao.setBackground(new Color(255, 255, 255));
		labConciliacao.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labConciliacao.setText("Conciliação bancária");
		labConciliacao.setFont(new Font("SansSerif", 0, 11));
		labConciliacao.setName("CONSULTA_CAIXA");
		labConciliacao.setOpaque(false);
		labConciliacao.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labConciliacaoMouseClicked(evt);
			}
		});
		jPanel6.add(labConciliacao);
		labConciliacao.setBounds(60, 80, 170, 15);

		labBalanceteExtra1.setBackground(new Color(255, 255, 255));
		labBalanceteExtra1.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteExtra1.setText("Orçamentário");
		labBalanceteExtra1.setFont(new Font("SansSerif", 0, 11));
		labBalanceteExtra1.setName("CONSULTA_CAIXA");
		labBalanceteExtra1.setOpaque(false);
		labBalanceteExtra1.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteExtra1MouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteExtra1);
		labBalanceteExtra1.setBounds(250, 64, 180, 15);

		labBalanceteExtra2.setBackground(new Color(255, 255, 255));
		labBalanceteExtra2.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteExtra2.setText("Financeiro");
		labBalanceteExtra2.setFont(new Font("SansSerif", 0, 11));
		labBalanceteExtra2.setName("CONSULTA_CAIXA");
		labBalanceteExtra2.setOpaque(false);
		labBalanceteExtra2.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteExtra2MouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteExtra2);
		labBalanceteExtra2.setBounds(250, 80, 180, 15);

		labBalanceteExtra3.setBackground(new Color(255, 255, 255));
		labBalanceteExtra3.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteExtra3.setText("Patrimonial");
		labBalanceteExtra3.setFont(new Font("SansSerif", 0, 11));
		labBalanceteExtra3.setName("CONSULTA_CAIXA");
		labBalanceteExtra3.setOpaque(false);
		labBalanceteExtra3.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteExtra3MouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteExtra3);
		labBalanceteExtra3.setBounds(250, 96, 180, 15);

		labBalanceteExtra4.setBackground(new Color(255, 255, 255));
		labBalanceteExtra4.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBalanceteExtra4.setText("Variações Patrimoniais");
		labBalanceteExtra4.setFont(new Font("SansSerif", 0, 11));
		labBalanceteExtra4.setName("CONSULTA_CAIXA");
		labBalanceteExtra4.setOpaque(false);
		labBalanceteExtra4.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBalanceteExtra4MouseClicked(evt);
			}
		});
		jPanel6.add(labBalanceteExtra4);
		labBalanceteExtra4.setBounds(250, 112, 180, 15);

		labRazao.setBackground(new Color(255, 255, 255));
		labRazao.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labRazao.setText("Razonete individual de Contas");
		labRazao.setFont(new Font("SansSerif", 0, 11));
		labRazao.setName("RAZAO");
		labRazao.setOpaque(false);
		labRazao.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labRazaoMouseClicked(evt);
			}
		});
		jPanel6.add(labRazao);
		labRazao.setBounds(60, 112, 170, 15);

		labRazoneteConta.setBackground(new Color(255, 255, 255));
		labRazoneteConta.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labRazoneteConta.setText("Razonete geral de Contas");
		labRazoneteConta.setFont(new Font("SansSerif", 0, 11));
		labRazoneteConta.setName("RAZONETE");
		labRazoneteConta.setOpaque(false);
		labRazoneteConta.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labRazoneteContaMouseClicked(evt);
			}
		});
		jPanel6.add(labRazoneteConta);
		labRazoneteConta.setBounds(60, 128, 170, 15);

		labRazoneteSistema.setBackground(new Color(255, 255, 255));
		labRazoneteSistema.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labRazoneteSistema.setText("Razonete por Sistema");
		labRazoneteSistema.setFont(new Font("SansSerif", 0, 11));
		labRazoneteSistema.setName("RPT_RAZONETESISTEMA");
		labRazoneteSistema.setOpaque(false);
		labRazoneteSistema.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labRazoneteSistemaMouseClicked(evt);
			}
		});
		jPanel6.add(labRazoneteSistema);
		labRazoneteSistema.setBounds(60, 144, 170, 15);

		labCaixaAnual.setBackground(new Color(255, 255, 255));
		labCaixaAnual.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labCaixaAnual.setText("Caixa Anual");
		labCaixaAnual.setFont(new Font("SansSerif", 0, 11));
		labCaixaAnual.setName("CONSULTA_CAIXA");
		labCaixaAnual.setOpaque(false);
		labCaixaAnual.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labCaixaAnualMouseClicked(evt);
			}
		});
		jPanel6.add(labCaixaAnual);
		labCaixaAnual.setBounds(60, 48, 110, 15);

		labBoletimBanco.setBackground(new Color(255, 255, 255));
		labBoletimBanco.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labBoletimBanco.setText("Boletim de bancos");
		labBoletimBanco.setFont(new Font("SansSerif", 0, 11));
		labBoletimBanco.setName("CONSULTA_CAIXA");
		labBoletimBanco.setOpaque(false);
		labBoletimBanco.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labBoletimBancoMouseClicked(evt);
			}
		});
		jPanel6.add(labBoletimBanco);
		labBoletimBanco.setBounds(60, 96, 170, 15);

		labCaixaAnual1.setBackground(new Color(255, 255, 255));
		labCaixaAnual1.setIcon(new ImageIcon(getClass().getResource("/img/topico.png")));
		labCaixaAnual1.setText("Diário de Caixa");
		labCaixaAnual1.setFont(new Font("SansSerif", 0, 11));
		labCaixaAnual1.setName("CONSULTA_CAIXA");
		labCaixaAnual1.setOpaque(false);
		labCaixaAnual1.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				labCaixaAnual1MouseClicked(evt);
			}
		});
		jPanel6.add(labCaixaAnual1);
		labCaixaAnual1.setBounds(60, 64, 110, 15);

		// Preferred content size 443 by 230, each able to grow to Short.MAX_VALUE.
		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			jPanel5Layout.createSequentialGroup().addContainerGap().addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)));
		jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			jPanel5Layout.createSequentialGroup().addContainerGap().addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE).addContainerGap()));

		pnlInformacao.getContentContainer().add(jPanel5, BorderLayout.CENTER);

		GroupLayout pnlCorpoPadraoLayout = new GroupLayout(pnlCorpoPadrao);
		pnlCorpoPadrao.setLayout(pnlCorpoPadraoLayout);
		// Forms a two-by-two grid of titled boxes: Planejamento and Contábeis on top, Tesouraria
		// and Diversos below. Both columns and both rows may grow up to Short.MAX_VALUE.
		pnlCorpoPadraoLayout.setHorizontalGroup(pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			pnlCorpoPadraoLayout.createSequentialGroup().addContainerGap().addGroup(
				pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlPlanejamento, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE).addComponent(
					pnlTesouraria, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
				pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlContabil, GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pnlInformacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		pnlCorpoPadraoLayout.setVerticalGroup(pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			pnlCorpoPadraoLayout.createSequentialGroup().addContainerGap().addGroup(
				pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlPlanejamento, GroupLayout.DEFAULT_SIZE, 218,
					Short.MAX_VALUE).addComponent(pnlContabil, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
				pnlCorpoPadraoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlTesouraria, GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pnlInformacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

		// The home panel fills pnlCorpo, which fills the content centre; the constructor hands
		// both to the base class with setCorpo and setCorpoPadrao.
		pnlCorpo.add(pnlCorpoPadrao, BorderLayout.CENTER);

		getContentPane().add(pnlCorpo, BorderLayout.CENTER);

		mnuPrincipal.setBorder(null);

		mnuManutencao.setText("Manutenção");
		mnuManutencao.setFont(new Font("SansSerif", 0, 11));
		// The whole Manutenção menu carries the permission key CONFIGURAR.
		mnuManutencao.setName("CONFIGURAR");

		itemParametros.setFont(new Font("SansSerif", 0, 11));
		itemParametros.setText("Parâmetros do sistema");
		itemParametros.setName("PARAMETRO");
		itemParametros.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itemParametrosActionPerformed(evt);
			}
		});
		mnuManutencao.add(itemParametros);

		itmPerm.setFont(new Font("SansSerif", 0, 11));
		itmPerm.setText("Usuários e Permissões");
		itmPerm.setName("USUARIO_PERM");
		itmPerm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmPermActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmPerm);
		mnuManutencao.add(jSeparator32);

		itmAbertura2013.setFont(new Font("SansSerif", 0, 11));
		itmAbertura2013.setText("Abertura 2013");
		// Abertura 2013 and the sub-element update share the name USUARIO; the constructor also
		// makes both visible for the two fixed logins.
		itmAbertura2013.setName("USUARIO");
		itmAbertura2013.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmAbertura2013ActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmAbertura2013);

		itmAtualizarDesdobramentoSubelementoXls.setFont(new Font("SansSerif", 0, 11));
		itmAtualizarDesdobramentoSubelementoXls.setText("Atualizar desdobramento do Sub-elemento");
		itmAtualizarDesdobramentoSubelementoXls.setName("USUARIO");
		itmAtualizarDesdobramentoSubelementoXls.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmAtualizarDesdobramentoSubelementoXlsActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmAtualizarDesdobramentoSubelementoXls);
		mnuManutencao.add(jSeparator11);

		itmCaixa.setFont(new Font("SansSerif", 0, 11));
		itmCaixa.setText("Caixa diário");
		itmCaixa.setActionCommand("Caixa");
		itmCaixa.setName("CAIXA");
		itmCaixa.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmCaixaActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmCaixa);

		itmMes.setFont(new Font("SansSerif", 0, 11));
		itmMes.setText("Alterar mês de trabalho");
		itmMes.setName("MES_TRABALHO");
		itmMes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmMesActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmMes);

		itmEncerramentoMensal.setFont(new Font("SansSerif", 0, 11));
		itmEncerramentoMensal.setText("Encerramento Mensal");
		itmEncerramentoMensal.setName("ENCERRAMENTO_MENSAL");
		itmEncerramentoMensal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmEncerramentoMensalActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmEncerramentoMensal);
		mnuManutencao.add(jSeparator47);

		itemEvento.setFont(new Font("SansSerif", 0, 11));
		itemEvento.setText("Eventos contábeis");
		itemEvento.setName("EVENTO_CONTABIL");
		itemEvento.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itemEventoActionPerformed(evt);
			}
		});
		mnuManutencao.add(itemEvento);

		itmRecontabilizar.setFont(new Font("SansSerif", 0, 11));
		itmRecontabilizar.setText("Refazer contabilização");
		itmRecontabilizar.setName("RECALCULAR");
		itmRecontabilizar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmRecontabilizarActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmRecontabilizar);

		itmRecontabilizarAjustes.setFont(new Font("SansSerif", 0, 11));
		itmRecontabilizarAjustes.setText("Contabilização Ajustes");
		// Shares RECALCULAR with itmRecontabilizar; the constructor hides it for everyone but the
		// two fixed logins.
		itmRecontabilizarAjustes.setName("RECALCULAR");
		itmRecontabilizarAjustes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmRecontabilizarAjustesActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmRecontabilizarAjustes);

		itmRecalcularcaixa.setFont(new Font("SansSerif", 0, 11));
		itmRecalcularcaixa.setText("Recalcular caixa");
		itmRecalcularcaixa.setName("RECALCULAR_CAIXA");
		itmRecalcularcaixa.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmRecalcularcaixaActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmRecalcularcaixa);
		mnuManutencao.add(jSeparator50);

		itmInconsistencia.setFont(new Font("SansSerif", 0, 11));
		itmInconsistencia.setText("Inconsistências");
		itmInconsistencia.setName("INCONSISTENCIA");
		itmInconsistencia.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmInconsistenciaActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmInconsistencia);

		itmRenumerarEmpenho.setFont(new Font("SansSerif", 0, 11));
		itmRenumerarEmpenho.setText("Acerto Inversão de Contas");
		itmRenumerarEmpenho.setName("RENUMERAR_EMPENHO");
		itmRenumerarEmpenho.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmRenumerarEmpenhoActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmRenumerarEmpenho);

		itemReoAnterior.setText("REO de exercicio anteriror");
		itemReoAnterior.setFont(new Font("SansSerif", 0, 11));
		itemReoAnterior.setName("REO_ANTERIOR");

		itmEvolucaoReceita.setFont(new Font("SansSerif", 0, 11));
		itmEvolucaoReceita.setText("Evolução da receita");
		itmEvolucaoReceita.setName("EVOLUCAO_RECEITA");
		itmEvolucaoReceita.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmEvolucaoReceitaActionPerformed(evt);
			}
		});
		itemReoAnterior.add(itmEvolucaoReceita);

		jMenuItem1.setFont(new Font("Dialog", 0, 11));
		jMenuItem1.setText("Evolução da despesa");
		jMenuItem1.setName("evolucaoDespesa");
		jMenuItem1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItem1ActionPerformed(evt);
			}
		});
		itemReoAnterior.add(jMenuItem1);

		itmDemonstrativoRPPS.setFont(new Font("SansSerif", 0, 11));
		itmDemonstrativoRPPS.setText("Demonstrativo RPPS (anexo V)");
		itmDemonstrativoRPPS.setName("DEMONSTRATIVO_RRPS");
		itmDemonstrativoRPPS.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmDemonstrativoRPPSActionPerformed(evt);
			}
		});
		itemReoAnterior.add(itmDemonstrativoRPPS);

		itmResultadoNominal.setFont(new Font("SansSerif", 0, 11));
		itmResultadoNominal.setText("Resultado Nominal (Anexo VI)");
		itmResultadoNominal.setName("resultadoNominalVI");
		itmResultadoNominal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmResultadoNominalActionPerformed(evt);
			}
		});
		itemReoAnterior.add(itmResultadoNominal);

		itmResultadoPrimario.setFont(new Font("SansSerif", 0, 11));
		itmResultadoPrimario.setText("Resultado Primario (Anexo VII)");
		itmResultadoPrimario.setName("RTP_RESULTADOPRIM");
		itmResultadoPrimario.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmResultadoPrimarioActionPerformed(evt);
			}
		});
		itemReoAnterior.add(itmResultadoPrimario);

		mnuManutencao.add(itemReoAnterior);
		mnuManutencao.add(jSeparator72);

		itemAgendadorProcesso.setFont(new Font("SansSerif", 0, 11));
		itemAgendadorProcesso.setText("Agendador de Processos");
		itemAgendadorProcesso.setName("AGENDADOR_PROCESS");
		itemAgendadorProcesso.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itemAgendadorProcessoActionPerformed(evt);
			}
		});
		mnuManutencao.add(itemAgendadorProcesso);
		mnuManutencao.add(jSeparator27);

		itmMenuConsulta.setFont(new Font("SansSerif", 0, 11));
		itmMenuConsulta.setText("Menu Consulta");
		itmMenuConsulta.setName("CONSULTA_PERSON");
		itmMenuConsulta.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmMenuConsultaActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmMenuConsulta);

		itemConsultaPersonalizada.setFont(new Font("SansSerif", 0, 11));
		itemConsultaPersonalizada.setText("Consulta Personalizada");
		// Same key CONSULTA_PERSON as Menu Consulta above, so both items share one permission
		// entry.
		itemConsultaPersonalizada.setName("CONSULTA_PERSON");
		itemConsultaPersonalizada.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itemConsultaPersonalizadaActionPerformed(evt);
			}
		});
		mnuManutencao.add(itemConsultaPersonalizada);
		mnuManutencao.add(jSeparator26);

		itmConsultarRotinaUsuario.setFont(new Font("SansSerif", 0, 11));
		itmConsultarRotinaUsuario.setText("Auditoria");
		itmConsultarRotinaUsuario.setName("USUARIO_ROTINA");
		itmConsultarRotinaUsuario.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmConsultarRotinaUsuarioActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmConsultarRotinaUsuario);

		jMenuItem2.setFont(new Font("Dialog", 0, 11));
		jMenuItem2.setText("Backup");
		jMenuItem2.setName("BACKUP");
		jMenuItem2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItem2ActionPerformed(evt);
			}
		});
		mnuManutencao.add(jMenuItem2);

		itmAjustesPlanoContasRO.setFont(new Font("SansSerif", 0, 11));
		itmAjustesPlanoContasRO.setText("Ajustes Plano de Contas RO");
		itmAjustesPlanoContasRO.setName("AjustesPlanoContasRO");
		itmAjustesPlanoContasRO.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmAjustesPlanoContasROActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmAjustesPlanoContasRO);
		mnuManutencao.add(jSeparator1);

		itmCalculadora.setFont(new Font("SansSerif", 0, 11));
		itmCalculadora.setText("Calculadora");
		itmCalculadora.setName("CALCULADORA");
		itmCalculadora.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmCalculadoraActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmCalculadora);

		itmNotaVersao.setFont(new Font("SansSerif", 0, 11));
		itmNotaVersao.setText("Notas da versão");
		itmNotaVersao.setName("NOTA_VERSAO");
		itmNotaVersao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmNotaVersaoActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmNotaVersao);

		itmLogoff.setFont(new Font("SansSerif", 0, 11));
		itmLogoff.setText("Efetuar logoff");
		itmLogoff.setName("LOGOFF");
		itmLogoff.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				itmLogoffActionPerformed(evt);
			}
		});
		mnuManutencao.add(itmLogoff);

		mnuPrincipal.add(mnuManutencao);

		mnuProcesso.setText("Processos");
		mnuProcesso.setFont(new Font("SansSerif", 0, 11));
		// Hidden until processos registers its first process.
		mnuProcesso.setVisible(false);
		mnuPrincipal.add(mnuProcesso);

		setJMenuBar(mnuPrincipal);

		// pack sizes the frame from preferred sizes; the constructor then replaces that with 1024
		// by 768.
		pack();
	}

	/**
	 * Each of these handlers fixes a title and a type code for imprimirBalancete; the codes are
	 * passed on as they are.
	 */
	private void labBalanceteExtra4MouseClicked(MouseEvent evt) {
		imprimirBalancete("BALANCETE VARIACOES", "A15");
	}

	private void labBalanceteExtra3MouseClicked(MouseEvent evt) {
		imprimirBalancete("BALANCETE PATRIMONIAL", "A14");
	}

	private void labBalanceteExtra2MouseClicked(MouseEvent evt) {
		imprimirBalancete("BALANCETE FINANCEIRO", "A13");
	}

	private void labBalanceteExtra1MouseClicked(MouseEvent evt) {
		imprimirBalancete("BALANCETE ORCAMENTARIO", "A12");
	}

	private void labConciliacaoMouseClicked(MouseEvent evt) {
		imprimirConciliacaoBanco();
	}

	private void labBalanceteExtraMouseClicked(MouseEvent evt) {
		imprimirBalancete("EXTRA-ORÇAMENTARIA", "BEO");
	}

	private void labBalanceteDespesaMouseClicked(MouseEvent evt) {
		imprimirBalancete("DESPESAS PROCESSADAS", "BAP");
	}

	private void labBalanceteREceitaMouseClicked(MouseEvent evt) {
		imprimirBalancete("RECEITAS ORÇAMENTARIAS", "BAR");
	}

	private void labCaixaMensalMouseClicked(MouseEvent evt) {
		exibirConciliacaoCaixa();
	}

	/**
	 * The Caixa Diário link opens the cash search dialog, not the Caixa panel, which is reached
	 * from Manutenção.
	 */
	private void labFornecedor15MouseClicked(MouseEvent evt) {
		exibirCaixa();
	}

	private void labReceitaExtraMouseClicked(MouseEvent evt) {
		cadastroReceitaExtra();
	}

	private void labReceitaOMouseClicked(MouseEvent evt) {
		cadastroLanctoReceita();
	}

	private void labEstoque5MouseClicked(MouseEvent evt) {
		cadastroTransfBancaria();
	}

	private void labFornecedor14MouseClicked(MouseEvent evt) {
		cadastroPagtoResto();
	}

	private void labFornecedor13MouseClicked(MouseEvent evt) {
		cadastroPagtoExtra();
	}

	private void labFornecedor12MouseClicked(MouseEvent evt) {
		cadastroPagtoOrcamentario();
	}

	private void labEstoque7MouseClicked(MouseEvent evt) {
		exibirMinuta();
	}

	private void labFornecedor16MouseClicked(MouseEvent evt) {
		cadastroEvento(true);
	}

	private void labFornecedor11MouseClicked(MouseEvent evt) {
		cadastroFichaExtra();
	}

	/**
	 * Ficha de despesa gets its own callback that returns to the home panel, together with organ,
	 * exercise, portaria, admin flag, login and month from Global.
	 */
	private void labFornecedor10MouseClicked(MouseEvent evt) {
		FichaDespesa pan = new FichaDespesa(acesso, new Callback() {

			@Override
			public void acao() {
				exibirCorpoPadrao();
			}
		}, Global.Orgao.id, Global.exercicio, Global.portaria, Global.administrador, Global.Usuario.login, Global.Competencia.mes);
		exibirPanel(pan, "Ficha de despesa");
	}

	/**
	 * FichaReceita takes the callback first and acesso second, the reverse of FichaDespesa.
	 */
	private void labFornecedor7MouseClicked(MouseEvent evt) {
		FichaReceita pan = new FichaReceita(new Callback() {

			@Override
			public void acao() {
				exibirCorpoPadrao();
			}
		}, acesso, Global.Orgao.id, Global.exercicio, Global.portaria, Global.administrador, Global.Competencia.mes, Global.Usuario.login);
		// The ficha's budget menu appears for three logins, compared ignoring case: admin,
		// supervisor and a third fixed login.
		if (Global.Usuario.login.equalsIgnoreCase("admin") || Global.Usuario.login.equalsIgnoreCase("supervisor") || Global.Usuario.login.equalsIgnoreCase("EDDYDATA")) {
			pan.exibirMenuOrcamento();
		}
		exibirPanel(pan, "Ficha de receita");
	}

	private void labEstoque2MouseClicked(MouseEvent evt) {
		cadastroCredito();
	}

	private void labFornecedor9MouseClicked(MouseEvent evt) {
		exibirLiquidacaoEstoque();
	}

	private void labFornecedor8MouseClicked(MouseEvent evt) {
		cadastroLiquidacao();
	}

	private void labFornecedor6MouseClicked(MouseEvent evt) {
		cadastroAnulacaoExtra();
	}

	private void labFornecedor5MouseClicked(MouseEvent evt) {
		cadastroDespesaExtra();
	}

	private void labFornecedor3MouseClicked(MouseEvent evt) {
		cadastroSubEmpenhoResto();
	}

	private void labFornecedor4MouseClicked(MouseEvent evt) {
		cadastroVariacao();
	}

	private void labFornecedor2MouseClicked(MouseEvent evt) {
		cadastroEmpenhoAnula();
	}

	private void labFornecedor1MouseClicked(MouseEvent evt) {
		cadastroSubEmpenho();
	}

	private void labFornecedorMouseClicked(MouseEvent evt) {
		cadastroEmpenhoOrcamentario();
	}

	private void labRestoMouseClicked(MouseEvent evt) {
		cadastroEmpenhoResto();
	}

	private void mnuMovimentoActionPerformed(ActionEvent evt) {
	}

	private void mnuCadastroActionPerformed(ActionEvent evt) {
	}

	private void labRazaoMouseClicked(MouseEvent evt) {
		exibirRazao();
	}

	/**
	 * Razonetes go through the balancete dialog with their own codes; the individual razão has a
	 * dialog of its own.
	 */
	private void labRazoneteContaMouseClicked(MouseEvent evt) {
		imprimirBalancete("RAZONETE", "RAZ");
	}

	private void labRazoneteSistemaMouseClicked(MouseEvent evt) {
		imprimirBalancete("RAZONETE POR SISTEMA", "RZO");
	}

	/**
	 * The annual cash report is built and shown directly, with no dialog, for the current
	 * exercise; the true flag and empty string are passed through unchanged.
	 */
	private void labCaixaAnualMouseClicked(MouseEvent evt) {
		RptConciliacaoCaixaAnual rpt = new RptConciliacaoCaixaAnual(acesso, true, "", Global.exercicio);
		rpt.exibirRelatorio();
	}

	private void labBoletimBancoMouseClicked(MouseEvent evt) {
		imprimirBoletimBanco();
	}

	private void labFornecedor17MouseClicked(MouseEvent evt) {
		cadastroLiquidacaoResto();
	}

	private void labCaixaAnual1MouseClicked(MouseEvent evt) {
		exibirDiarioCaixa();
	}

	/**
	 * Exits the JVM on confirmation. Otherwise the thrown exception leaves the listener, and since
	 * JFrame runs window listeners before applying EXIT_ON_CLOSE, the default close does not run
	 * and the window stays open.
	 */
	private void formWindowClosing(WindowEvent evt) {
		if (Util.confirmado("Deseja realmente sair?")) {
			System.exit(0);
		} else {
			throw new RuntimeException("Saída cancelada.");
		}
	}

	private void itmReceitaPrevisaoArrecadacaoActionPerformed(ActionEvent evt) {
		exibirReceitaPrevistaArrecadada();
	}

	/**
	 * Looks up the user's ID_USUARIO by login and opens that user's own registration for the
	 * CONTABIL application and current organ.
	 */
	private void lblUsuarioMouseClicked(MouseEvent evt) {
		UsuarioCad.alterarCadastroUsuario(this, acesso, "CONTABIL", Global.Orgao.id,
			acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "select ID_USUARIO from USUARIO where LOGIN = " + Util.quotarStr(Global.Usuario.login)),
			Global.Usuario.perfil);
	}

	/**
	 * Parcelamento link of the extra-budget group; unlike the extra commitment panel, this one
	 * gets no frame argument.
	 */
	private void labFornecedor18MouseClicked(MouseEvent evt) {
		SubEmpenhoExtra pan = new SubEmpenhoExtra(acesso, callback);
		exibirPanel(pan, "Parcelamento Despesa Extra Orçamentario");
	}

	private void labCheque1MouseClicked(MouseEvent evt) {
		cadastroCheque();
	}

	private void labEstoque6MouseClicked(MouseEvent evt) {
		cadastroOrdemPagto();
	}

	/**
	 * Restituição de receita link; the panel is built inline rather than through a cadastro
	 * method.
	 */
	private void labCaixaAnual2MouseClicked(MouseEvent evt) {
		exibirPanel(new RestituicaoReceita(acesso, callback), "Restituição de Receita");
	}

	private void itmLogoffActionPerformed(ActionEvent evt) {
		logoff();
	}

	private void itmNotaVersaoActionPerformed(ActionEvent evt) {
		DlgNotaVersao nv = new DlgNotaVersao(this);
		nv.setVisible(true);
	}

	/**
	 * Reused across clicks; only re-centred on this window each time it is shown.
	 */
	private void itmCalculadoraActionPerformed(ActionEvent evt) {
		if (calculadora == null) {
			calculadora = new Interface();
		}
		calculadora.setLocationRelativeTo(this);
		calculadora.setVisible(true);
	}

	private void jMenuItem2ActionPerformed(ActionEvent evt) {
		FBBackup fb = new FBBackup(this, acesso);
		fb.setVisible(true);
	}

	/**
	 * Audit of user routines for CONTABIL in the current exercise.
	 */
	private void itmConsultarRotinaUsuarioActionPerformed(ActionEvent evt) {
		DlgConsultaRotinaUsuario dlg = new DlgConsultaRotinaUsuario(this, acesso, "CONTABIL", Global.exercicio);
		dlg.setVisible(true);
	}

	private void itemConsultaPersonalizadaActionPerformed(ActionEvent evt) {
		exibirConsultaPersonalizada();
	}

	private void itemAgendadorProcessoActionPerformed(ActionEvent evt) {
		exibirAgendadorProcesso();
	}

	private void itmResultadoPrimarioActionPerformed(ActionEvent evt) {
		resultadoPrimario();
	}

	private void itmResultadoNominalActionPerformed(ActionEvent evt) {
		resultadoNominal();
	}

	private void itmDemonstrativoRPPSActionPerformed(ActionEvent evt) {
		demonstrativoRPPS();
	}

	private void jMenuItem1ActionPerformed(ActionEvent evt) {
		cadastroEvolucaoDespesa();
	}

	private void itmEvolucaoReceitaActionPerformed(ActionEvent evt) {
		cadastroEvolucaoReceita();
	}

	private void itmRenumerarEmpenhoActionPerformed(ActionEvent evt) {
		DlgAcertoInversao();
	}

	private void itmInconsistenciaActionPerformed(ActionEvent evt) {
		exibirInconsistencias();
	}

	private void itmRecalcularcaixaActionPerformed(ActionEvent evt) {
		exibirDlgRecalcular();
	}

	/**
	 * Picks the form by exercise: 2012 goes to contabilizar, 2013 to contabilizar2013, and 2014 or
	 * 2019 to contabilizar2014. The three tests together cover every integer year, so exactly one
	 * branch runs.
	 */
	private void itmRecontabilizarActionPerformed(ActionEvent evt) {
		if (Global.exercicio < 2013) {
			contabilizar();
		} else if (Global.exercicio == 2013) {
			contabilizar2013();
		} else if (Global.exercicio >= 2014) {
			contabilizar2014();

		}

	}

	private void itemEventoActionPerformed(ActionEvent evt) {
		cadastroEvento(false);
	}

	private void itmEncerramentoMensalActionPerformed(ActionEvent evt) {
		exibirDlgEncerramentoMensal();
	}

	private void itmMesActionPerformed(ActionEvent evt) {
		exibirAlterarMes();
	}

	private void itmCaixaActionPerformed(ActionEvent evt) {
		cadastroCaixa();
	}

	private void itemParametrosActionPerformed(ActionEvent evt) {
		exibirDlgParametro();
	}

	/**
	 * Abertura 2013 tool, made visible explicitly for the two fixed logins.
	 */
	private void itmAbertura2013ActionPerformed(ActionEvent evt) {
		Abertura2013 a2013 = new Abertura2013(acesso);
		a2013.setVisible(true);
	}

	private void itmAtualizarDesdobramentoSubelementoXlsActionPerformed(ActionEvent evt) {
		AtualizarDesdobramentoSubelementoXls adsx = new AtualizarDesdobramentoSubelementoXls(acesso);
		adsx.setVisible(true);
	}

	private void itmPermActionPerformed(ActionEvent evt) {
		cadastroUsuario();
	}

	/**
	 * Pads every ID_PLANO of CONTABIL_PLANO_CONTA on the right with zeros to 15 characters, in one
	 * committed transaction.
	 */
	private void itmAjustesPlanoContasROActionPerformed(ActionEvent evt) {

		EddyConnection c = acesso.novaTransacao();
		try {
			// The menu item is shown only for uf RO and the same test guards the update; for any
			// other uf the transaction is opened and closed without changes.
			if (Global.Orgao.uf.equals("RO")) {
				// No where clause, so every row changes; for example '1112' becomes '1112'
				// followed by eleven zeros, fifteen characters in all.
				String sql = " update CONTABIL_PLANO_CONTA CPC set ID_PLANO = RPAD(CPC.ID_PLANO, 15, '0'); ";

				c.createEddyStatement().executeUpdate(sql);
				// Committed only after the update returns; an SQLException skips both the commit
				// and the success message.
				c.commit();

				Util.mensagemInformacao("Ajuste no Plano de Contas efetuado com Sucesso! Reinicie o Sistema para validar as informações!");

			}
		} catch (SQLException ex) {
			// The exception detail is not shown, only a fixed message.
			Util.mensagemErro("Houve erro(s) no ajuste no Plano de Contas.");
		} finally {
			// Close failures are caught separately, so an error closing the connection gets its
			// own message after the outcome already reported.
			try {
				c.close();
			} catch (SQLException ex) {
				Util.mensagemErro("Houve problemas com a conexão da sua base!");
			}
		}

	}

	/**
	 * Panel for editing the personalised-query menus of CONTABIL; mnuConsultaPersonalizada is
	 * filled only by criarMenuConsultasPersonalizadas, which the constructor calls once.
	 */
	private void itmMenuConsultaActionPerformed(ActionEvent evt) {
		ConsultaMenu pan = new ConsultaMenu(acesso, callback, "CONTABIL");
		exibirPanel(pan, "Menu Consulta");
	}

	/**
	 * Adjustment recontabilization form, reached only through itmRecontabilizarAjustes, which the
	 * constructor shows only for the two fixed logins; unlike the other recontabilization forms it
	 * gets no callbacks and is not registered in processos.
	 */
	private void itmRecontabilizarAjustesActionPerformed(ActionEvent evt) {

		FrmRecontabilizarAjuste RA = new FrmRecontabilizarAjuste(acesso);
		RA.setTitle("Ajuste Recontabilização");
		RA.setVisible(true);
	}
}
