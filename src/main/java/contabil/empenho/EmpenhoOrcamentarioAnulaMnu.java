/*
 * Side menu with two links that switch the main window to the commitment or sub-commitment lists,
 * and four option labels that print annulments, print sub-commitment annulments, list annulled
 * commitments, or mark the current operator's annulments as printed. initComponents builds and
 * lays out the labels and wires each click to a private handler, which opens a dialog or calls a
 * navigation method. The Acesso, the grid-refresh callback and the main window come from the
 * constructor and are shared by the handlers; only the mark-as-printed action writes to the
 * database and then refreshes through the callback.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.EddyMenuLabel;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class EmpenhoOrcamentarioAnulaMnu extends JPanel {
	private Acesso acesso;
	private Callback preenchergrid;
	private FrmPrincipal principal;

	public EmpenhoOrcamentarioAnulaMnu(Acesso acesso, Callback preenchergrid, FrmPrincipal principal) {
		// initComponents runs before the fields are assigned, which works because the handlers
		// read them only when clicked.
		initComponents();
		this.acesso = acesso;
		this.preenchergrid = preenchergrid;
		this.principal = principal;
	}

    public void imprimirEmpenho() {
        // Opens the EOA annulment print dialog for the current órgão, exercício and login, passing
        // the global footer and administrator flag.
        DlgEmissaoEmpenhoAnulado dlg = new DlgEmissaoEmpenhoAnulado(acesso, Global.Orgao.id, Global.exercicio, Global.Usuario.login, Global.getRodape(), Global.administrador, "", "EOA");
        dlg.setVisible(true);
    }
    
    private void cadastroSubEmpenho() {
        // consulta is true only when the permission stored for the sub-commitment path is 'C'; any
        // other value gives false.
        boolean consulta = principal.getPermissao().getFontePermissao().obterPermissao(principal.getPath_subempenho_permissao()) == 'C';
        SubEmpenhoOrcamentario pan = new SubEmpenhoOrcamentario(acesso, principal.callback, consulta, principal);
        principal.sobreporPanel(pan, "SUB-EMPENHO ORÇAMENTÁRIO");
    }

    private void cadastroEmpenhoOrcamentario() {
        // A new EmpenhoOrcamentario is built on each click, and its constructor fills the grid, so
        // it reflects the current globals.
        EmpenhoOrcamentario pan = new EmpenhoOrcamentario(acesso, principal.callback, principal);
        principal.sobreporPanel(pan, "Empenho Orçamentario");
    }

    private void initComponents() {
    	jPanel9 = new JPanel();
        jLabel6 = new JLabel();
        labImprimir1 = new EddyLinkLabel();
        labListagem = new EddyLinkLabel();
        labCotacao = new EddyLinkLabel();
        labImprimir2 = new EddyLinkLabel();
        eddyMenuLabel1 = new EddyMenuLabel();
        eddyMenuLabel2 = new EddyMenuLabel();

        setBackground(new Color(255, 255, 255));

        // Style 1 is bold; the option labels below use style 0, plain.
        jLabel6.setFont(new Font("Dialog", 1, 11));
        jLabel6.setText("Opções");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel6, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        labImprimir1.setBackground(new Color(255, 255, 255));
        labImprimir1.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png")));
        labImprimir1.setText("Imprimir Anulação");
        labImprimir1.setFont(new Font("Dialog", 0, 11));
        labImprimir1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labImprimir1MouseClicked(evt);
            }
        });

        labListagem.setBackground(new Color(255, 255, 255));
        labListagem.setIcon(new ImageIcon(getClass().getResource("/img/listagem_16.png")));
        labListagem.setText("Listagem");
        labListagem.setFont(new Font("Dialog", 0, 11));
        labListagem.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labListagemMouseClicked(evt);
            }
        });

        labCotacao.setBackground(new Color(255, 255, 255));
        labCotacao.setIcon(new ImageIcon(getClass().getResource("/img/registrar_16.png")));
        labCotacao.setText("Atualizar para impresso");
        labCotacao.setFont(new Font("Dialog", 0, 11));
        labCotacao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labCotacaoMouseClicked(evt);
            }
        });

        labImprimir2.setBackground(new Color(255, 255, 255));
        labImprimir2.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png")));
        labImprimir2.setText("Imp. Anulação Sub-empenho");
        labImprimir2.setFont(new Font("Dialog", 0, 11));
        labImprimir2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labImprimir2MouseClicked(evt);
            }
        });

        eddyMenuLabel1.setBorder(null);
        eddyMenuLabel1.setText("Sub-empenhos Orçamentários");
        eddyMenuLabel1.setFont(new Font("SansSerif", 0, 11));
        eddyMenuLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                eddyMenuLabel1MouseClicked(evt);
            }
        });

        eddyMenuLabel2.setBorder(null);
        eddyMenuLabel2.setText("Empenhos Orçamentários");
        eddyMenuLabel2.setFont(new Font("SansSerif", 0, 11));
        eddyMenuLabel2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                eddyMenuLabel2MouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the header panel spans the full width and every label stretches between the
        // container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labImprimir1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(labImprimir2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(labListagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(labCotacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(eddyMenuLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(eddyMenuLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the two navigation links sit flush, a gap of at least 19 that grows with
        // spare height pushes the options down, then the header and the four options follow with
        // related gaps and a fixed 62 at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(eddyMenuLabel2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(eddyMenuLabel1, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 19, Short.MAX_VALUE)
                .add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labImprimir1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labImprimir2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labListagem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(62, 62, 62))
        );
    }

    private void labImprimir2MouseClicked(MouseEvent evt) {
        DlgEmissaoSubOrcamentarioAnula dlg = new DlgEmissaoSubOrcamentarioAnula(acesso, 0);
        dlg.setVisible(true);
    }

    private void labCotacaoMouseClicked(MouseEvent evt) {
    	String[] opcoes = new String[]{"Sim", "Não"};
    	// Only the first button, Sim at index 0, confirms; Não or closing the dialog skips the
    	// update.
    	if(JOptionPane.showOptionDialog(null, "Confirma ?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
	    	// Marks every EOA and SOA row of the current órgão registered by this login and still
	    	// unprinted, across all exercícios and regardless of any grid selection.
	    	String sql = "UPDATE CONTABIL_EMPENHO SET IMPRESSO = 'S' WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
					" AND TIPO_DESPESA IN ('EOA', 'SOA')" +
					" AND OPERADOR = " + Util.quotarStr(Global.Usuario.login) +
					" AND IMPRESSO = 'N'";
			// A failed update throws from the click handler with the connection's last message, so
			// the refresh below is skipped.
			if(!acesso.executarSQLDireto(sql)) {
				throw new RuntimeException("Falha ao atualizar item sub-empenho. " + acesso.getUltimaMensagem());
			}
    	}
		// The refresh runs after a confirmed update and also when the user declined.
		if(preenchergrid != null) {
			preenchergrid.acao();
		}
    }

    private void labListagemMouseClicked(MouseEvent evt) {
        DlgListaEmpenhoAnulado dlg = new DlgListaEmpenhoAnulado(acesso, 1);
        dlg.setVisible(true);
    }

    private void labImprimir1MouseClicked(MouseEvent evt) {
        imprimirEmpenho();
    }

    private void eddyMenuLabel1MouseClicked(MouseEvent evt) {
        cadastroSubEmpenho();
    }

    private void eddyMenuLabel2MouseClicked(MouseEvent evt) {
        cadastroEmpenhoOrcamentario();
    }
    
    /**
     * Components created once by initComponents and not replaced afterwards.
     */
    private EddyMenuLabel eddyMenuLabel1;
    private EddyMenuLabel eddyMenuLabel2;
    private JLabel jLabel6;
    private JPanel jPanel9;
    private EddyLinkLabel labCotacao;
    private EddyLinkLabel labImprimir1;
    private EddyLinkLabel labImprimir2;
    private EddyLinkLabel labListagem;

}
