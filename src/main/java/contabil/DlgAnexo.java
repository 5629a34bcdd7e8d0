/*
 * Dialog where the user checks one or more órgãos, and for some annex codes also picks a period,
 * then prints or previews one of many accounting annex reports. The constructor builds the layout,
 * loads the órgão checklist from CONTABIL_ORGAO and shows only the period controls that the given
 * annex code uses. Imprimir, Visualizar and the F6/F7 hooks all lead to ok. ok turns the checked
 * órgãos into a quoted code list, picks a report class from the annex code, Global.exercicio and
 * the period controls, runs it and closes the dialog. The list model, the annex code and the
 * period widgets are the state that construction and ok share.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptAnexoXIVa;
import relatorio.balancete.RptBalancetePatrimonial;
import relatorio.balancete.RptBalanceteVariacao;
import relatorio.balancete.mcasp.RptBalancoFinanceiroMCASP;
import relatorio.balancete.mcasp.RptBalancoOrcamentarioMCASP;
import relatorio.balancete.mcasp.RptBalancoPatrimonialMCASP;
import relatorio.balancete.mcasp.RptBalancoPatrimonial_A_MCASP;
import relatorio.balancete.mcasp.RptBalancoVariacaoMCASP;
import relatorio.balancete.mcasp.RptDemonsRestosPagarAnexoXII_1_MCASP;
import relatorio.balancete.mcasp.RptDemonsRestosPagarAnexoXII_2_MCASP;
import relatorio.balanco.RptAnexoI;
import relatorio.balanco.RptAnexoII_consolidado;
import relatorio.balanco.RptAnexoII_despesa;
import relatorio.balanco.RptAnexoII_receita;
import relatorio.balanco.RptAnexoIV_repasse;
import relatorio.balanco.RptAnexoIV_repasse2;
import relatorio.balanco.RptAnexoIX;
import relatorio.balanco.RptAnexoVI;
import relatorio.balanco.RptAnexoVII;
import relatorio.balanco.RptAnexoVIII;
import relatorio.balanco.RptAnexoX;
import relatorio.balanco.RptAnexoXI;
import relatorio.balanco.RptAnexoXII;
import relatorio.balanco.RptAnexoXIII;
import relatorio.balanco.RptAnexoXIII4320;
import relatorio.balanco.RptAnexoXIII_A;
import relatorio.balanco.RptAnexoXIIIa;
import relatorio.balanco.RptAnexoXIV;
import relatorio.balanco.RptAnexoXIV4320;
import relatorio.balanco.RptAnexoXIVAnalitico;
import relatorio.balanco.RptAnexoXIV_b;
import relatorio.balanco.RptAnexoXIV_comparativo;
import relatorio.balanco.RptAnexoXV;
import relatorio.balanco.RptAnexoXV4320;
import relatorio.balanco.RptAnexoXVI;
import relatorio.balanco.RptAnexoXVII;
import relatorio.balanco.RptAnexoXXIII;
import relatorio.balanco.RptBalancoFinanceiroDetalhadoPCASP;
import relatorio.balanco.RptBalancoFinanceiroPCASP;
import relatorio.balanco.RptBalancoOrcamentarioDetalhadoPCASP;
import relatorio.balanco.RptBalancoOrcamentarioPCASP;
import relatorio.balanco.RptBalancoPatrimonialDetalhadoPCASP;
import relatorio.balanco.RptBalancoPatrimonialPCASP;
import relatorio.balanco.RptBalancoPatrimonialPCASP2015;
import relatorio.balanco.RptBalancoPatrimonial_A_PCASP;
import relatorio.balanco.RptBalancoVariacaoDetalhadoPCASP;
import relatorio.balanco.RptBalancoVariacaoPCASP;
import relatorio.balanco.RptDemonsRestosPagarAnexoXII_1;
import relatorio.balanco.RptDemonsRestosPagarAnexoXII_2;
import relatorio.balanco.RptDemonstracaoDespesa;
import relatorio.balanco.RptDemonstracaoFuncao;

/**
 * After initComponents the widgets themselves are fixed; later code only changes their visibility,
 * their selection and the items of txtMes and srcOrgao.
 */
public class DlgAnexo extends HotkeyDialog {
	   
		private ButtonGroup buttonGroup;
		private ButtonGroup GroupRpt;
		private ButtonGroup GroupOpt;
		private JButton btnCancelar;
		private JButton btnImprimir;
		private JButton btnVisualizar;
		private JCheckBox chkAnexo14A;
		private JCheckBox chkAnexo14B;
		private JRadioButton chkDetalhado;
		private JLabel jLabel2;
		private JLabel jLabel6;
		private JPanel jPanel1;
		private JPanel jPanel2;
		private JPanel jPanel4;
		private JSeparator jSeparator1;
		private JSeparator jSeparator3;
		private JLabel labTitulo;
		private JLabel lbComplementares;
		private JPanel pnlCorpo;
		private JRadioButton radioMes;
		private JScrollPane srcOrgao;
		private JComboBox txtMes;
		/**
		 * Annex code given to the constructor. It is compared with string literals twice: once to
		 * choose the visible controls and once in ok to choose the report. A new code usually
		 * needs entries in both places.
		 */
		private String anexo;
		/**
		 * Database access that preencherOrgao uses for the órgão query and that is handed to every
		 * report. The constructor stores it before preencherOrgao runs, which that method needs.
		 */
		Acesso acesso;
		/**
		 * Model of the órgão checklist, kept by preencherOrgao so ok can read each CheckableItem's
		 * checked flag. It is null until the constructor has called preencherOrgao.
		 */
		ListModel model;
		
	    /**
	     * Builds three regions of the content pane: a header with title and icon at NORTH, the
	     * button bar at SOUTH, and at CENTER the body with period controls, órgão scroll pane and
	     * complementary checkboxes. It then packs the window. The scroll pane is left empty here;
	     * preencherOrgao fills it later.
	     */
	    private void initComponents() {
	
	        buttonGroup = new ButtonGroup();
	        GroupRpt = new ButtonGroup();
	        GroupOpt = new ButtonGroup();
	        jPanel1 = new JPanel();
	        labTitulo = new JLabel();
	        jLabel2 = new JLabel();
	        jLabel6 = new JLabel();
	        jSeparator1 = new JSeparator();
	        jPanel2 = new JPanel();
	        jPanel4 = new JPanel();
	        btnCancelar = new JButton();
	        btnImprimir = new JButton();
	        jSeparator3 = new JSeparator();
	        btnVisualizar = new JButton();
	        pnlCorpo = new JPanel();
	        srcOrgao = new JScrollPane();
	        txtMes = new JComboBox<>();
	        radioMes = new JRadioButton();
	        chkDetalhado = new JRadioButton();
	        chkAnexo14A = new JCheckBox();
	        chkAnexo14B = new JCheckBox();
	        lbComplementares = new JLabel();
	
	        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	        setTitle("Imprimir");
	
	        jPanel1.setBackground(new Color(237, 237, 237));
	        jPanel1.setPreferredSize(new Dimension(100, 65));
	
	        labTitulo.setFont(new Font("Dialog", 1, 14));
	        labTitulo.setText("ANEXOS");
	
	        jLabel2.setFont(new Font("Dialog", 0, 12));
	        jLabel2.setText("Selecione as opções para a impressão");
	
	        // The icon must be on the classpath at this path. Otherwise getResource returns null
	        // and the ImageIcon constructor throws while the dialog is being built.
	        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));
	
	        jSeparator1.setBackground(new Color(239, 243, 231));
	        jSeparator1.setForeground(new Color(183, 206, 228));
	
	        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
	        jPanel1.setLayout(jPanel1Layout);
	        jPanel1Layout.setHorizontalGroup(
	            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
	            .add(jPanel1Layout.createSequentialGroup()
	                .addContainerGap()
	                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
	                    .add(labTitulo)
	                    .add(jLabel2))
	                .addPreferredGap(LayoutStyle.RELATED, 149, Short.MAX_VALUE)
	                .add(jLabel6)
	                .addContainerGap())
	            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
	        );
	        jPanel1Layout.setVerticalGroup(
	            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
	            .add(jPanel1Layout.createSequentialGroup()
	                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
	                    .add(jPanel1Layout.createSequentialGroup()
	                        .add(6, 6, 6)
	                        .add(labTitulo)
	                        .addPreferredGap(LayoutStyle.RELATED)
	                        .add(jLabel2))
	                    .add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	                .addPreferredGap(LayoutStyle.RELATED, 15, Short.MAX_VALUE)
	                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	        );
	
	        getContentPane().add(jPanel1, BorderLayout.NORTH);
	
	        jPanel2.setPreferredSize(new Dimension(100, 50));
	        jPanel2.setLayout(new BorderLayout());
	
	        jPanel4.setBackground(new Color(237, 237, 237));
	        jPanel4.setOpaque(false);
	
	        btnCancelar.setBackground(new Color(250, 250, 250));
	        btnCancelar.setFont(new Font("Dialog", 0, 11));
	        btnCancelar.setMnemonic('C');
	        btnCancelar.setText("F5 - Cancelar");
	        // The button listeners only delegate. Their F5/F6/F7 labels match the eventoF5,
	        // eventoF6 and eventoF7 hooks further down.
	        btnCancelar.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                btnCancelarActionPerformed(evt);
	            }
	        });
	
	        btnImprimir.setBackground(new Color(250, 250, 250));
	        btnImprimir.setFont(new Font("Dialog", 0, 11));
	        btnImprimir.setMnemonic('O');
	        btnImprimir.setText("F6 - Imprimir");
	        btnImprimir.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                btnImprimirActionPerformed(evt);
	            }
	        });
	
	        jSeparator3.setBackground(new Color(238, 238, 238));
	        jSeparator3.setForeground(new Color(183, 206, 228));
	
	        btnVisualizar.setBackground(new Color(250, 250, 250));
	        btnVisualizar.setFont(new Font("Dialog", 0, 11));
	        btnVisualizar.setMnemonic('O');
	        btnVisualizar.setText("F7 - Visualizar");
	        btnVisualizar.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                btnVisualizarActionPerformed(evt);
	            }
	        });
	
	        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
	        jPanel4.setLayout(jPanel4Layout);
	        jPanel4Layout.setHorizontalGroup(
	            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
	            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
	                .addContainerGap(121, Short.MAX_VALUE)
	                .add(btnImprimir)
	                .addPreferredGap(LayoutStyle.RELATED)
	                .add(btnVisualizar)
	                .addPreferredGap(LayoutStyle.RELATED)
	                .add(btnCancelar)
	                .addContainerGap())
	            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
	        );
	        jPanel4Layout.setVerticalGroup(
	            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
	            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
	                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
	                .addPreferredGap(LayoutStyle.RELATED)
	                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
	                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
	                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
	                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	                .addContainerGap())
	        );
	
	        jPanel2.add(jPanel4, BorderLayout.CENTER);
	
	        getContentPane().add(jPanel2, BorderLayout.SOUTH);
	
	        pnlCorpo.setBackground(new Color(255, 255, 255));
	
	        radioMes.setBackground(new Color(255, 255, 255));
	        // radioMes and chkDetalhado share GroupOpt, and radioMes starts selected, so one of
	        // the two always stays selected. ok relies on this when it tests chkDetalhado first
	        // and radioMes second.
	        GroupOpt.add(radioMes);
	        radioMes.setFont(new Font("Dialog", 0, 11));
	        radioMes.setSelected(true);
	        radioMes.setText("Por mês:");
	
	        chkDetalhado.setBackground(new Color(255, 255, 255));
	        GroupOpt.add(chkDetalhado);
	        chkDetalhado.setFont(new Font("Dialog", 0, 11));
	        chkDetalhado.setText("Acumulado Detalhado");
	        chkDetalhado.setActionCommand("Acumulado Detalhado:");
	
	        chkAnexo14A.setBackground(new Color(255, 255, 255));
	        chkAnexo14A.setFont(new Font("Dialog", 0, 11));
	        chkAnexo14A.setText("Anexo 14 A");
	
	        chkAnexo14B.setBackground(new Color(255, 255, 255));
	        chkAnexo14B.setFont(new Font("Dialog", 0, 11));
	        chkAnexo14B.setText("Anexo 14 B");
	
	        lbComplementares.setFont(new Font("Dialog", 0, 11));
	        lbComplementares.setText("Complementares: ");
	
	        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
	        pnlCorpo.setLayout(pnlCorpoLayout);
	        pnlCorpoLayout.setHorizontalGroup(
	            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
	            .add(pnlCorpoLayout.createSequentialGroup()
	                .addContainerGap()
	                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
	                    .add(srcOrgao, GroupLayout.PREFERRED_SIZE, 409, GroupLayout.PREFERRED_SIZE)
	                    .add(pnlCorpoLayout.createSequentialGroup()
	                        .add(lbComplementares, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
	                        .addPreferredGap(LayoutStyle.RELATED)
	                        .add(chkAnexo14A)
	                        .addPreferredGap(LayoutStyle.UNRELATED)
	                        .add(chkAnexo14B))
	                    .add(pnlCorpoLayout.createSequentialGroup()
	                        .add(2, 2, 2)
	                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
	                            .add(chkDetalhado, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
	                            .add(pnlCorpoLayout.createSequentialGroup()
	                                .add(radioMes)
	                                .add(18, 18, 18)
	                                .add(txtMes, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)))))
	                .add(0, 15, Short.MAX_VALUE))
	        );
	        pnlCorpoLayout.setVerticalGroup(
	            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
	            .add(pnlCorpoLayout.createSequentialGroup()
	                .addContainerGap()
	                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
	                    .add(txtMes, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
	                    .add(radioMes, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
	                .addPreferredGap(LayoutStyle.UNRELATED)
	                .add(chkDetalhado)
	                .addPreferredGap(LayoutStyle.RELATED)
	                .add(srcOrgao, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
	                .addPreferredGap(LayoutStyle.UNRELATED)
	                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
	                    .add(GroupLayout.TRAILING, chkAnexo14A, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
	                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
	                        .add(lbComplementares)
	                        .add(chkAnexo14B, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)))
	                .add(10, 10, 10))
	        );
	
	        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
	
	        pack();
	    }
	   
		/**
		 * Visualizar passes true to ok. ok closes the dialog itself once a report has run, so
		 * nothing follows here.
		 */
		private void btnVisualizarActionPerformed(ActionEvent evt) {			
			ok(true);
		}

		private void btnCancelarActionPerformed(ActionEvent evt) {			
			fechar();
		}

		/**
		 * Imprimir passes false to ok. If no órgão is checked, ok shows its alert and returns, and
		 * the dialog stays open.
		 */
		private void btnImprimirActionPerformed(ActionEvent evt) {			
			ok(false);
		}
	   
	    /**
	     * The F5 hook closes the dialog without running a report, the same as the Cancelar button.
	     */
	    protected void eventoF5() {
	    	fechar();
	    }
	   
	    /**
	     * Unlike the Imprimir button, this hook also calls fechar after ok. The dialog therefore
	     * closes even when ok returned early because no órgão was checked.
	     */
	    protected void eventoF6() {
	    	ok(false);
	    	fechar();
	    }

	    /**
	     * Preview counterpart of eventoF6: ok gets true, then fechar runs whatever ok did.
	     */
	    @Override
		protected void eventoF7() {
	    	ok(true);
	    	fechar();
		}	
		
		/**
		 * Order matters here. initComponents must create srcOrgao and the option widgets before
		 * preencherOrgao fills the list and before the visibility changes below. acesso must be
		 * assigned before preencherOrgao queries with it.
		 */
		public DlgAnexo(Acesso acesso, String anexo) {
	        super(Global.principal, true);
	        initComponents();        
	        this.acesso=acesso;
	        this.anexo=anexo;
	        preencherOrgao();    
	        // Every optional control starts hidden. The blocks below reveal only the controls that
	        // the annex code uses.
	        chkDetalhado.setVisible(false);
	        chkDetalhado.setVisible(false);
	        radioMes.setVisible(false);
	        txtMes.setVisible(false);
	        chkDetalhado.setVisible(false);
	        chkAnexo14A.setVisible(false);
	        chkAnexo14B.setVisible(false);
	        lbComplementares.setVisible(false);
	        // Codes in this list keep the period controls hidden, so for them the dialog shows
	        // only the órgão list. A12, A13_4320, A14_4320, A15_4320, A14_A_4320 and A14_B are
	        // also listed here, but the later blocks run afterwards and show their controls again.
	        if (anexo.equals("A1") || 
	        	anexo.equals("A2_D") || 
	        	anexo.equals("A2_R") || 
	        	anexo.equals("D1") || 
	        	anexo.equals("A7") || 
	        	anexo.equals("A12") || 
	        	anexo.equals("A12_1") || 
	        	anexo.equals("A12_2") || 
	        	anexo.equals("A8") || 
	        	anexo.equals("A9") || 
	        	anexo.equals("A10") || 
	        	anexo.equals("A11") ||
	        	anexo.equals("A14_") ||
	        	anexo.equals("A13") ||
	        	anexo.equals("A13") ||
	        	anexo.equals("D2") ||
	        	anexo.equals("A14") ||
	        	anexo.equals("14A") ||
	        	anexo.equals("A23") ||
	        	anexo.equals("A15") ||	         	
	        	anexo.equals("A16") ||
                anexo.equals("A17") ||
	        	anexo.equals("A2_DC") ||
	        	anexo.equals("A14_A_4320") ||
	        	anexo.equals("A14_4320") ||
	        	anexo.equals("A14_Comp") ||
	        	anexo.equals("A15_4320") ||
	        	anexo.equals("A13_4320") ||
	        	anexo.equals("A14_2") ||
	        	anexo.equals("A6") ||
	        	anexo.equals("A4") ||
	        	anexo.equals("A42") || 
	        	anexo.equals("A14_B") ||
	        	anexo.equals("A13_A")) {
	        	
	        	txtMes.setVisible(false);
	        	radioMes.setVisible(false);
		        txtMes.setVisible(false);
		        chkDetalhado.setVisible(false);	        		        	        
	        }
	        
	        // These codes get both period choices: a month from txtMes or Acumulado Detalhado. For
	        // A12 before 2013, ok reads neither choice. A14_4320 and A15_4320 still branch on
	        // radioMes in earlier years.
	        if (anexo.equals("A14_4320") || 
	        	anexo.equals("A13_4320") ||
	        	anexo.equals("A15_4320")||
	        	anexo.equals("A12")) {
	        	
	        	chkDetalhado.setVisible(true);
		        chkDetalhado.setVisible(true);
		        radioMes.setVisible(true);
		        txtMes.setVisible(true);
		        chkDetalhado.setVisible(true);	        		        	        
		        preencherMeses();
	        }
	        
	        // These two codes offer only a month. chkDetalhado stays hidden, so radioMes stays
	        // selected and ok's radioMes test always passes for them.
	        if (anexo.equals("A14_A_4320") ||
	        	anexo.equals("A14_B")) {
	        							        	
		        radioMes.setVisible(true);
		        txtMes.setVisible(true);
		        preencherMeses();
	        }
	        
	        // The MCASP codes show both options and the month list. ok reads only mes for them and
	        // never tests chkDetalhado.
	        if(anexo.equals("A12_MCASP")||
	    	   anexo.equals("A12_1_MCASP")||
	    	   anexo.equals("A12_2_MCASP")||
	    	   anexo.equals("A13_MCASP")||
	    	   anexo.equals("A14_MCASP")||
	    	   anexo.equals("A14_A_MCASP")||
			   anexo.equals("A14_B_MCASP")||
	    	   anexo.equals("A15_MCASP")){
	        	
	        	txtMes.setVisible(true);
	        	radioMes.setVisible(true);
		        txtMes.setVisible(true);
		        chkDetalhado.setVisible(true);	        
		        preencherMeses();		       
	        }   
	        
	        // Only A14_4320 shows the Anexo 14 A and 14 B checkboxes. ok prints those extra
	        // reports after the main balance sheet.
	        if(anexo.equals("A14_4320")){
	        	
	        	chkAnexo14A.setVisible(true);
				chkAnexo14B.setVisible(true);
				lbComplementares.setVisible(true);
	        	
	        }
		}
		
		/**
		 * Fills txtMes so that the selected index equals the period number: 0 is ABERTURA
		 * EXERCICIO, 1 to 12 are the months from Util.getNomeMes, and 13 is BALANÇO. ok uses
		 * getSelectedIndex and not the CampoValor values, so this item order must be kept. For
		 * example, choosing BALANÇO gives index 13, which picks the year-end report branches.
		 * removeAllItems stops the 14 items from doubling if this runs more than once.
		 */
		private void preencherMeses() {
	        txtMes.removeAllItems();
	        txtMes.addItem(new CampoValor("ABERTURA EXERCICIO", "0"));
	        for (byte i = 1; i <= 12; i++) {
	            txtMes.addItem(Util.getNomeMes(i));
	        }
	        txtMes.addItem(new CampoValor("BALANÇO", "13"));	        
	    }
		
		/**
		 * The one place that closes the window. Cancelar, the key hooks and the end of ok all use
		 * it.
		 */
		private void fechar() {
			dispose();
		}
       	
    	/**
    	 * Loads every órgão ordered by ID_ORGAO and wraps each in a CampoValor labelled with the
    	 * masked id and the name. createData turns these into CheckableItems, pre-checking
    	 * Global.Orgao.id, and the result is shown as a checkbox JList inside srcOrgao.
    	 */
    	private void preencherOrgao() {

    		String sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO";
    		EddyDataSource.Query qry = acesso.newQuery(sql);
    		// The array is sized from getRowCount and filled in step with next(), so index i holds
    		// the i-th row in ID_ORGAO order.
    		Object[] orgao = new Object[qry.getRowCount()];
    		int i = 0;
    		for (; qry.next();) {
    			// The display text starts with the masked id. createData and ok cut this text by
    			// character position, so this prefix layout must stay as it is.
    			orgao[i]=new CampoValor(Util.mascarar("##.##.##", qry.getString(1))
						+" "
						+qry.getString(2)
						, qry.getString(1));
    			i++;
    		}

    		// createData keeps only each entry's toString() text. The JList therefore holds
    		// CheckableItems, and the raw id passed as CampoValor's second argument does not reach
    		// ok.
    		final JList lstOrgao = new JList<Object>(createData(orgao));
    		lstOrgao.setFont(new Font("Dialog",0,11));
    		lstOrgao.setCellRenderer(new CheckListRenderer());
    		// SINGLE_SELECTION only governs the list's own highlight. The checked state lives in
    		// each CheckableItem, so several órgãos can be checked at once.
    		lstOrgao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    		lstOrgao.setBorder(new EmptyBorder(0,4,0,0));

    		// A click toggles the checkbox of the item under the pointer and repaints just that
    		// cell. The repaint is needed because changing a CheckableItem does not notify the
    		// list model.
    		lstOrgao.addMouseListener(new MouseAdapter() {
    			public void mouseClicked(MouseEvent e) {
    				// locationToIndex returns the nearest cell, so a click in the empty area below
    				// the last row toggles the last órgão.
    				int index = lstOrgao.locationToIndex(e.getPoint());
    				CheckableItem item = (CheckableItem)lstOrgao.getModel().getElementAt(index);
    				item.setSelected(!item.isSelected());
    				Rectangle rect = lstOrgao.getCellBounds(index, index);
    				lstOrgao.repaint(rect);
    			}
    		});

    		// Kept for ok, which walks this model to collect the checked órgãos.
    		model =lstOrgao.getModel(); 
    		srcOrgao.setViewportView(lstOrgao);		
    	}

    	/**
    	 * Wraps each entry's text in a CheckableItem and checks only the one whose leading code
    	 * matches the current Global.Orgao.id, so the user's own órgão starts selected. An empty
    	 * input gives an empty array and an empty list.
    	 */
    	private CheckableItem[] createData(Object[] strs){

    		int n = strs.length;
    		CheckableItem[] items = new CheckableItem[n];
    		for (int i = 0; i < n; i++) {
    			items[i] = new CheckableItem(strs[i].toString());
    			// The first 8 characters are the masked code (the mask "##.##.##" is 8 characters
    			// long), so Global.Orgao.id is masked the same way before comparing, e.g. "02.00.00".
    			if(strs[i].toString().substring(0, 8).equals(Util.mascarar("##.##.##", Global.Orgao.id))){
    				items[i].setSelected(true);
    			}
    		}
    		return items;
    	}

    	/**
    	 * List entry that pairs the display text with a mutable checked flag, starting unchecked.
    	 * toString returns the text, which both the renderer and ok read.
    	 */
    	class CheckableItem {

    		private String str;
    		private boolean isSelected;

    		public CheckableItem(String str) {
    			this.str = str;
    			isSelected = false;
    		}

    		public void setSelected(boolean b) {
    			isSelected = b;
    		}
    		public boolean isSelected() {
    			return isSelected;
    		}
    		public String toString() {
    			return str;
    		}
    	}

    	/**
    	 * A single JCheckBox instance paints every cell. Each call resets enabled state, checked
    	 * flag, font and text from the item and returns itself. The isSelected and hasFocus
    	 * arguments are ignored, so the check mark shows only the CheckableItem flag.
    	 */
    	@SuppressWarnings({ "serial", "rawtypes" })
    	class CheckListRenderer extends JCheckBox implements ListCellRenderer {

    		public CheckListRenderer() {
    			// Colours are read once from the look-and-feel list keys. They are set in the
    			// constructor because the same component is reused for every cell.
    			setBackground(UIManager.getColor("List.textBackground"));
    			setForeground(UIManager.getColor("List.textForeground"));
    		}

    		// value must be a CheckableItem. createData guarantees this for the list built in
    		// preencherOrgao.
    		public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean hasFocus) {
    			setEnabled(list.isEnabled());
    			setSelected(((CheckableItem)value).isSelected());
    			setFont(list.getFont());
    			setText(value.toString());
    			return this;
    		}
    	}

    	
		/**
		 * Collects the checked órgãos and requires at least one. It then dispatches on anexo to
		 * build one report class, or for A14_4320 up to three, and calls exibirRelatorio, passing
		 * visualizar: true from Visualizar/F7 and false from Imprimir/F6. A code that matches no
		 * branch builds nothing but still closes the dialog. The report constructors take their
		 * arguments in different orders, so copy the signature from a matching branch when adding
		 * one.
		 */
		private void ok(Boolean visualizar) {  
			int mes=0;
			// condicao becomes a comma-separated list of quoted six-character órgão codes, one per
			// checked item, in list order.
			String condicao="";
			String nome_orgao="";
			int n = model.getSize();
			for (int i = 0; i < n; i++) {
				CheckableItem item = (CheckableItem)model.getElementAt(i);
				if (item.isSelected()) {
					// Only the first two characters of the item text are kept, padded with 0000.
					// For example, text starting "01.00.00" adds "'010000',", so the lower digits
					// of the code are not carried into condicao.
					condicao=condicao+"'"+item.toString().substring(0, 2)+"0000',";
					nome_orgao=nome_orgao+item.toString()+"\n";			
				}
			 }
			// Drops the trailing comma, so the example above becomes "'010000','020000'". At least
			// one item must be checked: with none, condicao is empty and no report is built.
			if (condicao.isEmpty()) {
				Util.mensagemAlerta("Selecione um Órgão!");
				return;
			}
			condicao=condicao.substring(0, condicao.length()-1);
			System.out.println(condicao);
			// The index follows preencherMeses: 0 is abertura, 1 to 12 are the months and 13 is
			// balanço. After filling, the first item is selected by default, giving 0. When the
			// code never filled the combo it is empty, and this is -1.
			mes=txtMes.getSelectedIndex();
			// The period-free codes A1, A2_R, A2_D and A7 to A11 receive only the órgão list and
			// the visualizar flag.
			if (anexo.equals("A1")){				
				RptAnexoI rpt = new RptAnexoI(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();	
					
			}else if (anexo.equals("A2_R")) {				
				RptAnexoII_receita rpt = new RptAnexoII_receita(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();

			} else if (anexo.equals("A2_D")) {				
				RptAnexoII_despesa rpt = new RptAnexoII_despesa(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
								
			} else if (anexo.equals("A7")) {				
				RptAnexoVII rpt = new RptAnexoVII(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A8")) {				
				RptAnexoVIII rpt = new RptAnexoVIII(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A9")) {				
				RptAnexoIX rpt = new RptAnexoIX(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A10")) {				
				RptAnexoX rpt = new RptAnexoX(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A11")) {				
				RptAnexoXI rpt = new RptAnexoXI(this, acesso, condicao, visualizar);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A12")) {	
				
				// Years before 2013 use the older annex report, which takes no month. From 2013
				// the option buttons choose detailed accumulation or a single period.
				if ( Global.exercicio < 2013) {
					RptAnexoXII rpt = new RptAnexoXII(acesso,visualizar,condicao);
					rpt.exibirRelatorio();
						
				} else {
					
					if (chkDetalhado.isSelected()) {
						
						RptBalancoOrcamentarioDetalhadoPCASP rpt = new RptBalancoOrcamentarioDetalhadoPCASP(acesso,visualizar,mes,condicao,this);
						rpt.exibirRelatorio();

					} else if (radioMes.isSelected()) {
					
						// Index 13 (BALANÇO) picks the year-end PCASP report. Every other index,
						// including 0 for abertura, goes to the monthly MCASP report. Here
						// getSelectedIndex() and mes are both 13.
						if (txtMes.getSelectedIndex() == 13) {
						
							RptBalancoOrcamentarioPCASP rpt = new RptBalancoOrcamentarioPCASP(acesso,visualizar,txtMes.getSelectedIndex(), condicao, this);
							rpt.exibirRelatorio();
						
						} else {
							
							RptBalancoOrcamentarioMCASP rpt = new RptBalancoOrcamentarioMCASP(acesso,visualizar,mes,condicao);
							rpt.exibirRelatorio();
						}
					}
				}
				
			} else if (anexo.equals("A12_1")) {
				
				// A12_1, A12_2, A13, A14, A14_, A14_2 and A14_Comp never fill the month list, so
				// mes reaches their reports as -1.
				RptDemonsRestosPagarAnexoXII_1 rpt = new RptDemonsRestosPagarAnexoXII_1(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A12_2")) {
				
				RptDemonsRestosPagarAnexoXII_2 rpt = new RptDemonsRestosPagarAnexoXII_2(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A13")) {
				
				RptAnexoXIII rpt = new RptAnexoXIII(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A13A")) {
				
				// A13A is in none of the constructor's lists. Since every control starts hidden,
				// its dialog shows only the órgão list.
				RptAnexoXIII_A rpt = new RptAnexoXIII_A(this, acesso, visualizar, condicao);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A13_A")) {
				
				RptAnexoXIIIa rpt = new RptAnexoXIIIa(acesso,visualizar,condicao,this);
				rpt.exibirRelatorio();				
					
			} else if (anexo.equals("A14")) {				 
				RptAnexoXIV rpt = new RptAnexoXIV(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A14_")) {
				
				RptAnexoXIVAnalitico rpt = new RptAnexoXIVAnalitico(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A14_2")) {
				// The trailing 2 selects a mode of RptAnexoXIV4320. The A14_4320 branch calls the
				// same class with 1.
				RptAnexoXIV4320 rpt = new RptAnexoXIV4320(acesso,visualizar,mes,condicao,2,this);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A13_4320")) {
				
				// Before 2013 the option buttons are not consulted and the older annex XIII report
				// gets mes directly.
				if ( Global.exercicio < 2013) {
					
					RptAnexoXIII4320 rpt = new RptAnexoXIII4320(acesso,visualizar,mes,condicao,this);
					rpt.exibirRelatorio();
				
				} else {

					if (chkDetalhado.isSelected()) {
					
						RptBalancoFinanceiroDetalhadoPCASP rpt = new RptBalancoFinanceiroDetalhadoPCASP(acesso,visualizar,mes,condicao,this);
						rpt.exibirRelatorio();
						
					} else if (radioMes.isSelected()) {
					
						RptBalancoFinanceiroPCASP rpt = new RptBalancoFinanceiroPCASP(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
						rpt.exibirRelatorio();
					}
				}
			} else if (anexo.equals("A14_A_4320")) {
				
				// There is no else branch, because chkDetalhado is hidden for this code and
				// radioMes stays selected. Index 13 again picks the year-end PCASP class and other
				// months the MCASP class.
				if (radioMes.isSelected()) {
					
					if (txtMes.getSelectedIndex() == 13) {				
						
						RptBalancoPatrimonial_A_PCASP rpt = new RptBalancoPatrimonial_A_PCASP(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
						rpt.exibirRelatorio();				
					
					} else {
						
						RptBalancoPatrimonial_A_MCASP rpt = new RptBalancoPatrimonial_A_MCASP(acesso,visualizar,mes,condicao);
						rpt.exibirRelatorio();				
					}
				}
			} else if (anexo.equals("A14_4320")) {
				
				// This branch nests three decisions: fiscal year (before 2013, 2013–2014, 2015
				// on), then the option button, then whether BALANÇO (index 13) is chosen. With Por
				// mês and any month other than 13, every year uses RptBalancoPatrimonialMCASP.
				if ( Global.exercicio < 2013) {
				
					if (radioMes.isSelected()) {
					
						if (txtMes.getSelectedIndex() == 13) {				
							
							RptBalancetePatrimonial rpt = new RptBalancetePatrimonial(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
							rpt.exibirRelatorio();				
						
						} else {
							
							RptBalancoPatrimonialMCASP rpt = new RptBalancoPatrimonialMCASP(acesso,visualizar,mes,condicao);
							rpt.exibirRelatorio();				
						}
					
					} else {
						
						// Before 2013 this else side means Acumulado Detalhado is selected. With
						// BALANÇO it runs RptAnexoXIV4320 in mode 1, passing mes, which is then
						// 13.
						if (txtMes.getSelectedIndex() == 13) {				
							
							RptAnexoXIV4320 rpt = new RptAnexoXIV4320(acesso,visualizar,mes,condicao,1,this);
							rpt.exibirRelatorio();				
						
						} else {
							
							RptBalancoPatrimonialMCASP rpt = new RptBalancoPatrimonialMCASP(acesso,visualizar,mes,condicao);
							rpt.exibirRelatorio();				
						}
					}
				
				} else {
					
					if (chkDetalhado.isSelected()) {
				
						RptBalancoPatrimonialDetalhadoPCASP rpt = new RptBalancoPatrimonialDetalhadoPCASP(acesso,visualizar,mes,condicao,this);
						rpt.exibirRelatorio();
					
					} else if (radioMes.isSelected()) {
						
						// From 2015 on, only the year-end class changes, to
						// RptBalancoPatrimonialPCASP2015. The monthly path stays on the MCASP
						// report.
						if (Global.exercicio >= 2015) {
							
							if (txtMes.getSelectedIndex() == 13) {				
								
								RptBalancoPatrimonialPCASP2015 rpt = new RptBalancoPatrimonialPCASP2015(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
								rpt.exibirRelatorio();				
							
							} else {
								
								RptBalancoPatrimonialMCASP rpt = new RptBalancoPatrimonialMCASP(acesso,visualizar,mes,condicao);
								rpt.exibirRelatorio();				
							}
						} else {
							
							if (txtMes.getSelectedIndex() == 13) {				
					
								RptBalancoPatrimonialPCASP rpt = new RptBalancoPatrimonialPCASP(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
								rpt.exibirRelatorio();				
							
							} else {
									
								RptBalancoPatrimonialMCASP rpt = new RptBalancoPatrimonialMCASP(acesso,visualizar,mes,condicao);
								rpt.exibirRelatorio();				
							}
						}
					}
				}
					
				// The complementary annexes run after the main report and only with Por mês, so
				// with Acumulado Detalhado the checkboxes have no effect. They use the same split
				// between 13 and other months as A14_A_4320 and A14_B.
				if (chkAnexo14A.isSelected() && radioMes.isSelected() ) {
				
					if (txtMes.getSelectedIndex() == 13) {				
						
						RptBalancoPatrimonial_A_PCASP rpt = new RptBalancoPatrimonial_A_PCASP(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
						rpt.exibirRelatorio();				
					
					} else {
						
						RptBalancoPatrimonial_A_MCASP rpt = new RptBalancoPatrimonial_A_MCASP(acesso,visualizar,mes,condicao);
						rpt.exibirRelatorio();				
					}
				}

				if (chkAnexo14B.isSelected() && radioMes.isSelected() ) {
				
					if (txtMes.getSelectedIndex() == 13) {				
						
						// Both branches pass the same number, since mes equals the selected index.
						// RptAnexoXIV_b takes condicao before the period, unlike most reports
						// here.
						RptAnexoXIV_b rpt = new RptAnexoXIV_b(acesso,visualizar,condicao,txtMes.getSelectedIndex(),this);
						rpt.exibirRelatorio();				
					
					} else {
						
						RptAnexoXIV_b rpt = new RptAnexoXIV_b(acesso,visualizar,condicao,mes,this);
						rpt.exibirRelatorio();				
					}
				}                            
			} else if (anexo.equals("A14_Comp")) {
				
			    RptAnexoXIV_comparativo rpt = new RptAnexoXIV_comparativo(acesso,visualizar,mes,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("14A")) {
				
				// 14A always passes period 12, whatever txtMes holds. Its period controls stay
				// hidden for this code.
				RptAnexoXIVa rpt = new RptAnexoXIVa(acesso,visualizar,12,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A14_B")) {
				
				if (radioMes.isSelected()) {
					
					if (txtMes.getSelectedIndex() == 13) {				
						
						RptAnexoXIV_b rpt = new RptAnexoXIV_b(acesso,visualizar,condicao,txtMes.getSelectedIndex(),this);
						rpt.exibirRelatorio();				
					
					} else {
						
						RptAnexoXIV_b rpt = new RptAnexoXIV_b(acesso,visualizar,condicao,mes,this);
						rpt.exibirRelatorio();				
					}
				}	
			} else if (anexo.equals("A15")) {
				
		        // A15 takes no period, only the órgão list and the flag.
		        RptAnexoXV rpt = new RptAnexoXV(acesso,visualizar,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A15_4320")) {
				
				// Before 2013, Por mês picks the balancete variation report with the selected
				// index, and Acumulado Detalhado picks the older annex XV. From 2013 it follows
				// the same detailed-or-monthly split as A12.
				if ( Global.exercicio < 2013) {
				
					if (radioMes.isSelected()) {
						
						RptBalanceteVariacao rpt = new RptBalanceteVariacao(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
						rpt.exibirRelatorio();
						
					} else {
						
						RptAnexoXV4320 rpt = new RptAnexoXV4320(acesso,visualizar,mes,condicao,this);
						rpt.exibirRelatorio();
					}
				
				} else {
					
					if (chkDetalhado.isSelected()) {
						
						RptBalancoVariacaoDetalhadoPCASP rpt = new RptBalancoVariacaoDetalhadoPCASP(acesso,visualizar,mes,condicao,this);
						rpt.exibirRelatorio();
			
					} else if (radioMes.isSelected()) {
					
						if (txtMes.getSelectedIndex() == 13) {
						
							RptBalancoVariacaoPCASP rpt = new RptBalancoVariacaoPCASP(acesso,visualizar,txtMes.getSelectedIndex(),condicao,this);
							rpt.exibirRelatorio();
						
						} else {
							
							RptBalancoVariacaoMCASP rpt = new RptBalancoVariacaoMCASP(acesso,visualizar,mes,condicao);
							rpt.exibirRelatorio();
						}
					}
				}
			} else if (anexo.equals("D1")) {
				
				RptDemonstracaoDespesa rpt = new RptDemonstracaoDespesa(this, acesso, condicao, visualizar);
		        rpt.exibirRelatorio();
		        				
					
			} else if (anexo.equals("D2")) {
				
				RptDemonstracaoFuncao rpt = new RptDemonstracaoFuncao(this, acesso, condicao, visualizar);
		    	rpt.exibirRelatorio();
		    	
			} else if (anexo.equals("A23")) {
				
				RptAnexoXXIII rpt = new RptAnexoXXIII(this, acesso, visualizar, condicao);
		    	rpt.exibirRelatorio();
					
			} else if (anexo.equals("A17")) {
				
				RptAnexoXVII rpt = new RptAnexoXVII(this, acesso, visualizar, condicao);
		    	rpt.exibirRelatorio();
					
			} else if (anexo.equals("A16")) {
				
				RptAnexoXVI rpt = new RptAnexoXVI(this, acesso, visualizar, condicao);
		    	rpt.exibirRelatorio();
					
			} else if (anexo.equals("A2_DC")) {
				
				// Besides the checked list, this report also receives the current Global.Orgao.id.
				RptAnexoII_consolidado rpt= new RptAnexoII_consolidado(acesso,Global.Orgao.id,visualizar,condicao,this);
				rpt.exibirRelatorio();
					
			} else if (anexo.equals("A4")) {
				
				// A4 and A42 take no órgão list, yet ok still demands a checked órgão before it
				// reaches this branch.
				RptAnexoIV_repasse rpt = new RptAnexoIV_repasse(this,acesso,visualizar);
				rpt.exibirRelatorio();
			
			} else if (anexo.equals("A42")) {
				
				RptAnexoIV_repasse2 rpt = new RptAnexoIV_repasse2(this,acesso,visualizar);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A6")) {
				
				RptAnexoVI rpt = new RptAnexoVI(this, acesso, condicao, visualizar);
		    	rpt.exibirRelatorio();
		    	
			} else if (anexo.equals("A12_MCASP")) {
				
				// Each _MCASP code maps straight to its monthly report with mes and never consults
				// the option buttons.
				RptBalancoOrcamentarioMCASP rpt = new RptBalancoOrcamentarioMCASP(acesso,visualizar,mes,condicao);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A12_1_MCASP")) {
				
				// These two restos-a-pagar reports take Global.Orgao.id rather than the checked
				// list, quoted as the list would be, and receive no visualizar flag.
				RptDemonsRestosPagarAnexoXII_1_MCASP rpt = new RptDemonsRestosPagarAnexoXII_1_MCASP(acesso,mes,Util.quotarStr(Global.Orgao.id));
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A12_2_MCASP")) {
				
				RptDemonsRestosPagarAnexoXII_2_MCASP rpt = new RptDemonsRestosPagarAnexoXII_2_MCASP(acesso,mes,Util.quotarStr(Global.Orgao.id));
				rpt.exibirRelatorio();				
				
			} else if (anexo.equals("A13_MCASP")) {
				
				RptBalancoFinanceiroMCASP rpt = new RptBalancoFinanceiroMCASP(acesso,visualizar,mes,condicao);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A14_MCASP")) {
				
				RptBalancoPatrimonialMCASP rpt = new RptBalancoPatrimonialMCASP(acesso,visualizar,mes,condicao);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A14_A_MCASP")) {
				
				RptBalancoPatrimonial_A_MCASP rpt = new RptBalancoPatrimonial_A_MCASP(acesso,visualizar,mes,condicao);
				rpt.exibirRelatorio();			
				
			} else if (anexo.equals("A14_B_MCASP")) {
				
				RptAnexoXIV_b rpt = new RptAnexoXIV_b(acesso,visualizar,condicao,mes,this);
				rpt.exibirRelatorio();
				
			} else if (anexo.equals("A15_MCASP")) {
				
				RptBalancoVariacaoMCASP rpt = new RptBalancoVariacaoMCASP(acesso,visualizar,mes,condicao);
				rpt.exibirRelatorio();				
			}			
			// Reached after every branch, including codes that match none, so the dialog closes
			// once ok has passed the empty-selection check.
			fechar();
		}    
}
