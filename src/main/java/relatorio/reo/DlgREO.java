/*
 * Collects a reporting period, a set of checked órgãos or entities and a few optional amounts,
 * then builds one fiscal report chosen by the tipo code and calls exibirRelatorio on it. The
 * three-argument constructor builds the widgets, fills the period combo (semesters when
 * Global.Orgao.uf is "RO", bimesters otherwise) and a checkable list, and shows only the inputs
 * that tipo uses. The Imprimir and Visualizar buttons, and the F6 and F7 keys, call ok() with
 * false or true. ok() validates the input, turns the combo index into a month range, a following
 * month and a title month, and joins the checked items into a quoted list before dispatching on
 * tipo. Check marks live in CheckableItem objects that mouse clicks toggle and CheckListRenderer
 * draws; the JList selection is not used for them.
 */
package relatorio.reo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog holding the period and filter state between the constructor, the event handlers and ok();
 * this state is read only when a report is requested.
 */
public class DlgREO extends HotkeyDialog
{

  /**
   * First month number of the chosen period, set from the combo index: 2k-1 for bimester k, and 1
   * or 7 for a semester.
   */
  private int bim1;
  /**
   * Last month number of the chosen period (2k for bimester k, 6 or 12 for a semester); F6 and R6
   * raise 12 to 13 just before building their report.
   */
  private int bim2;
  /**
   * RCL amount parsed from txt_rcl in ok(), only when Global.Orgao.uf is "RO"; otherwise it stays
   * 0.0 and DDP and DGP receive that.
   */
  private double vl_rcl;
  /**
   * txt_rcl text after dots are dropped and commas become dots, ready for Double.valueOf.
   */
  private String valores_rcl=null;
  /**
   * txt_rcl text with thousands dots removed, an intermediate step of the RCL parsing in ok().
   */
  private String ret_subst=null;
  private int quadrimestre;
  /**
   * Semester number (1 or 2) set only by the DP1, DDP and DGP branches of ok() and passed to those
   * reports.
   */
  private int semestre;
  private int mes;
  private int bimestre;
  private JButton btnImprimir;
  private ButtonGroup buttonGroup1;
  /**
   * Its checked state is read only for tipo F3 and passed to RptFED_AnexoIII; the box is visible
   * only for that tipo.
   */
  private JCheckBox chkAntigo;
  /**
   * Period selector; index 0 is always the "SELECIONE..." placeholder, and ok() derives every
   * period value from the selected index.
   */
  private JComboBox comboBim;
  /**
   * Visualizar button; it runs ok(true), like the F7 key.
   */
  private JButton jButton2;
  /**
   * Cancelar button; it disposes the dialog, like the F5 key.
   */
  private JButton jButton3;
  private JLabel jLabel6;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel4;
  private JSeparator jSeparator1;
  private JSeparator jSeparator3;
  private JLabel labJornal;
  private JLabel labLDO;
  private JLabel labLDO2;
  private JLabel labMes;
  private JLabel labMes1;
  private JLabel labPubl;
  private JLabel labSubTitulo;
  private JLabel labSuperavit;
  private JLabel labTitulo;
  private JLabel lbl_rcl;
  private JPanel pnlCorpo;
  /**
   * Default choice in the publication group; while it is chosen txtValorPub is read-only and its
   * value is not required.
   */
  private JRadioButton publicaNao;
  /**
   * Choosing it makes txtValorPub editable, and ok() then refuses an empty publication value.
   */
  private JRadioButton publicaSim;
  private JSpinner spiAno;
  /**
   * Scroll pane whose viewport receives the checkable list built by preencherEntidade or
   * preencherOrgao.
   */
  private JScrollPane srcOrgao;
  /**
   * Financial surplus amount; for F1, F7 and R7 the constructor fills it from getSuperravitF(),
   * and the text goes to the reports as typed.
   */
  private EddyNumericField txtSuperavit;
  /**
   * Fiscal target (LDO) amount; A5 parses it with Util.parseBrStrToDouble, while F6, R6, F7 and R7
   * receive the raw text.
   */
  private EddyNumericField txtValorLDO;
  private EddyNumericField txtValorPub;
  /**
   * RCL input shown only when Global.Orgao.uf is "RO"; its Brazilian-formatted text is parsed in
   * ok().
   */
  private EddyNumericField txt_rcl;
  /**
   * When checked, ok() clears condicao after the órgão check has passed, so at least one item must
   * still be checked; it is visible only for F5.
   */
  private JCheckBox zerado;

  /**
   * Database access used by the órgão and surplus queries and handed to every report object.
   */
  private Acesso acesso;

  /**
   * Builds all widgets and the three areas of the content pane: a header in the north, the button
   * bar in the south and the filter body in the center. It must run before any method that touches
   * a widget, which the three-argument constructor ensures.
   */
  private void initComponents()
  {
    this.buttonGroup1 = new ButtonGroup();
    this.jPanel1 = new JPanel();
    this.labTitulo = new JLabel();
    this.labSubTitulo = new JLabel();
    this.jLabel6 = new JLabel();
    this.jPanel2 = new JPanel();
    this.jPanel4 = new JPanel();
    this.jButton3 = new JButton();
    this.jButton2 = new JButton();
    this.jSeparator3 = new JSeparator();
    this.btnImprimir = new JButton();
    this.pnlCorpo = new JPanel();
    this.jSeparator1 = new JSeparator();
    this.labMes = new JLabel();
    this.labMes1 = new JLabel();
    this.spiAno = new JSpinner();
    this.comboBim = new JComboBox<>();
    this.srcOrgao = new JScrollPane();
    this.labJornal = new JLabel();
    this.publicaNao = new JRadioButton();
    this.publicaSim = new JRadioButton();
    this.labPubl = new JLabel();
    this.txtValorPub = new EddyNumericField();
    this.txtValorLDO = new EddyNumericField();
    this.labLDO = new JLabel();
    this.zerado = new JCheckBox();
    this.labSuperavit = new JLabel();
    this.txtSuperavit = new EddyNumericField();
    this.labLDO2 = new JLabel();
    this.chkAntigo = new JCheckBox();
    this.txt_rcl = new EddyNumericField();
    this.lbl_rcl = new JLabel();

    // Closing the window disposes it instead of hiding it, the same result as the Cancelar button.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Balancetes");
    this.jPanel1.setBackground(new Color(249, 249, 244));
    this.jPanel1.setPreferredSize(new Dimension(100, 65));
    this.labTitulo.setFont(new Font("Dialog", 1, 14));
    this.labTitulo.setText("RREO");

    this.labSubTitulo.setFont(new Font("Dialog", 0, 11));
    this.labSubTitulo.setText("Selecione o ano e bimestre");

    this.jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

    GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
    this.jPanel1.setLayout(jPanel1Layout);
    // The flexible gap (preferred 459, growing without limit) pushes the printer icon to the right
    // edge of the header.
    jPanel1Layout.
setHorizontalGroup(jPanel1Layout.
createParallelGroup(GroupLayout.LEADING).
add(jPanel1Layout.
createSequentialGroup().
addContainerGap().
add(jPanel1Layout.
createParallelGroup(GroupLayout.LEADING).
add(this.labTitulo).
add(this.labSubTitulo)).
addPreferredGap(LayoutStyle.RELATED, 459, Short.MAX_VALUE).
add(this.jLabel6).
addContainerGap()));
    jPanel1Layout.
setVerticalGroup(jPanel1Layout.
createParallelGroup(GroupLayout.LEADING).
add(jPanel1Layout.
createSequentialGroup().
addContainerGap().
add(jPanel1Layout.
createParallelGroup(GroupLayout.LEADING).
add(jPanel1Layout.
createSequentialGroup().
add(this.labTitulo).
addPreferredGap(LayoutStyle.RELATED).
add(this.labSubTitulo, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)).
add(GroupLayout.TRAILING, this.jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
addContainerGap()));

    getContentPane().add(this.jPanel1, "North");

    this.jPanel2.setPreferredSize(new Dimension(100, 50));
    this.jPanel2.setLayout(new BorderLayout());

    this.jPanel4.setBackground(new Color(237, 237, 237));
    this.jPanel4.setOpaque(false);
    this.jButton3.setBackground(new Color(250, 250, 250));
    this.jButton3.setFont(new Font("Dialog", 0, 11));
    this.jButton3.setMnemonic('C');
    this.jButton3.setText("F5 - Cancelar");
    this.jButton3.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt) {
          DlgREO.this.jButton3ActionPerformed(evt);
        }
      });
    this.jButton2.setBackground(new Color(250, 250, 250));
    this.jButton2.setFont(new Font("Dialog", 0, 11));
    this.jButton2.setMnemonic('O');
    this.jButton2.setText("F7 - Visualizar");
    this.jButton2.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt) {
          DlgREO.this.jButton2ActionPerformed(evt);
        }
      });
    this.jSeparator3.setBackground(new Color(238, 238, 238));
    this.jSeparator3.setForeground(new Color(183, 206, 228));
    this.btnImprimir.setBackground(new Color(250, 250, 250));
    this.btnImprimir.setFont(new Font("Dialog", 0, 11));
    this.btnImprimir.setMnemonic('O');
    this.btnImprimir.setText("F6 - Imprimir");
    this.btnImprimir.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt) {
          DlgREO.this.btnImprimirActionPerformed(evt);
        }
      });
    // In the button bar a leading container gap that can grow without limit keeps the three
    // buttons right-aligned.
    GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
    this.jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.
setHorizontalGroup(jPanel4Layout.
createParallelGroup(GroupLayout.LEADING).
add(jPanel4Layout.
createSequentialGroup().
add(502, 502, 502).
add(this.jSeparator3, GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)).
add(GroupLayout.TRAILING, jPanel4Layout.
createSequentialGroup().
addContainerGap(344, Short.MAX_VALUE).
add(this.btnImprimir).
addPreferredGap(LayoutStyle.RELATED).
add(this.jButton2).
addPreferredGap(LayoutStyle.RELATED).
add(this.jButton3).
addContainerGap()));
    jPanel4Layout.
setVerticalGroup(jPanel4Layout.
createParallelGroup(GroupLayout.LEADING).
add(jPanel4Layout.
createSequentialGroup().
addContainerGap().
add(jPanel4Layout.
createParallelGroup(GroupLayout.BASELINE).
add(this.jButton3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).
add(this.jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
add(this.btnImprimir)).
add(114, 114, 114).
add(this.jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).
add(28, 28, 28)));

    this.jPanel2.add(this.jPanel4, "Center");

    getContentPane().add(this.jPanel2, "South");

    this.pnlCorpo.setBackground(new Color(249, 249, 244));
    this.jSeparator1.setBackground(new Color(239, 243, 231));
    this.jSeparator1.setForeground(new Color(183, 206, 228));
    this.labMes.setFont(new Font("Dialog", 0, 11));
    this.labMes.setText("Selecione o Bimestre:");

    this.labMes1.setFont(new Font("Dialog", 0, 11));
    this.labMes1.setText("Exercício:");

    this.spiAno.setFont(new Font("Dialog", 1, 11));

    this.comboBim.setBackground(new Color(250, 250, 250));
    // Placeholder model; the constructor replaces it with CampoValor items through
    // preencherBimestre or preencherSemestre.
    this.comboBim.setModel(new DefaultComboBoxModel<>(new String[]{"SELECIONE...","1º BIMESTRE", "2º BIMESTRE", "3º BIMESTRE", "4º BIMESTRE", "5º BIMESTRE", "6º BIMESTRE" }));
    // Changing the selection runs comboBimActionPerformed, which also fires while the constructor
    // refills the combo.
    this.comboBim.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt) {
          DlgREO.this.comboBimActionPerformed(evt);
        }
      });
    this.labJornal.setFont(new Font("Dialog", 0, 11));
    this.labJornal.setText("Publicação em Jornal:");

    this.publicaNao.setBackground(new Color(249, 249, 244));
    // Both radio buttons share buttonGroup1, so only one of Sim or Não can be selected at a time.
    this.buttonGroup1.add(this.publicaNao);
    this.publicaNao.setFont(new Font("SansSerif", 0, 11));
    // Starting on "Não" matches the constructor making txtValorPub read-only.
    this.publicaNao.setSelected(true);
    this.publicaNao.setText("Não");
    this.publicaNao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.publicaNao.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent evt) {
          DlgREO.this.publicaNaoMouseClicked(evt);
        }
      });
    this.publicaSim.setBackground(new Color(249, 249, 244));
    this.buttonGroup1.add(this.publicaSim);
    this.publicaSim.setFont(new Font("SansSerif", 0, 11));
    this.publicaSim.setText("Sim");
    this.publicaSim.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.publicaSim.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent evt) {
          DlgREO.this.publicaSimMouseClicked(evt);
        }
      });
    this.labPubl.setFont(new Font("Dialog", 0, 11));
    this.labPubl.setText("Valor da Publicação:");

    this.txtValorPub.setFont(new Font("Dialog", 1, 11));
    this.txtValorPub.setName("SALDO_ANTERIOR");

    this.txtValorLDO.setFont(new Font("Dialog", 1, 11));
    this.txtValorLDO.setName("SALDO_ANTERIOR");

    this.labLDO.setFont(new Font("Dialog", 0, 11));
    this.labLDO.setText("Valor Meta Fiscal:");

    this.zerado.setBackground(new Color(249, 249, 244));
    this.zerado.setFont(new Font("Dialog", 0, 11));
    this.zerado.setText("Exibir relatório zerado");

    this.labSuperavit.setFont(new Font("Dialog", 0, 11));
    this.labSuperavit.setText("Valor Superávit Financeiro:");

    this.txtSuperavit.setFont(new Font("Dialog", 1, 11));
    this.txtSuperavit.setName("SALDO_ANTERIOR");

    this.labLDO2.setFont(new Font("Dialog", 0, 9));
    this.labLDO2.setText(" (Demonstrativo da LDO - Valor Corrente");

    this.chkAntigo.setBackground(new Color(249, 249, 244));
    this.chkAntigo.setFont(new Font("Dialog", 0, 11));
    this.chkAntigo.setText("Emissão do modelo antigo");
    this.chkAntigo.addActionListener(new ActionListener()
                    {

                      @Override
                        public void actionPerformed(ActionEvent evt) {
                          chkAntigoActionPerformed(evt);
                        }
                    });
    this.txt_rcl.setToolTipText("");
    this.txt_rcl.setFont(new Font("Dialog", 0, 11));
    
    this.lbl_rcl.setFont(new Font("Dialog", 0, 11));
    this.lbl_rcl.setText("R$ RCL");
    GroupLayout pnlCorpoLayout = new GroupLayout(this.pnlCorpo);
    this.pnlCorpo.setLayout(pnlCorpoLayout);
    // In the body, srcOrgao is the only component that stretches in both directions (preferred 637
    // by 166, maximum unbounded), so the list absorbs any extra space.
    pnlCorpoLayout.setHorizontalGroup(
      pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
      .add(GroupLayout.TRAILING, this.jSeparator1, GroupLayout.DEFAULT_SIZE, 657, Short.MAX_VALUE)
      .add(pnlCorpoLayout.createSequentialGroup()
        .addContainerGap()
        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
              .add(this.labJornal)
              .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(this.labMes1)
                  .add(this.spiAno, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(this.labMes)
                  .add(pnlCorpoLayout.createSequentialGroup()
                    .add(1, 1, 1)
                    .add(this.comboBim, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                      .add(this.chkAntigo)
                      .add(this.zerado))))))
            .add(90, 90, 90))
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
              .add(pnlCorpoLayout.createSequentialGroup()
                .add(this.publicaNao)
                .add(0, 0, Short.MAX_VALUE))
              .add(pnlCorpoLayout.createSequentialGroup()
                .add(this.publicaSim)
                .addPreferredGap(LayoutStyle.RELATED, 373, Short.MAX_VALUE)
                .add(this.labLDO)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.txtValorLDO, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
              .add(pnlCorpoLayout.createSequentialGroup()
                  .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                  .add(GroupLayout.LEADING, this.txtValorPub, 0, 0, Short.MAX_VALUE)
                  .add(GroupLayout.LEADING, this.labPubl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                  .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                      .add(lbl_rcl)
                      .add(txt_rcl, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                  .add(pnlCorpoLayout.createSequentialGroup()
                    .add(this.labSuperavit)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(this.txtSuperavit, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                  .add(this.labLDO2)))
              .add(this.srcOrgao, GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE))
            .addContainerGap())))
    );
    pnlCorpoLayout.setVerticalGroup(
      pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
      .add(pnlCorpoLayout.createSequentialGroup()
        .add(this.jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(this.labMes1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(this.spiAno, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(this.labMes)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(this.comboBim, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
              .add(this.zerado))))
        .addPreferredGap(LayoutStyle.UNRELATED)
        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
          .add(this.labJornal)
          .add(this.chkAntigo))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
          .add(this.publicaNao)
          .add(pnlCorpoLayout.createSequentialGroup()
            .add(21, 21, 21)
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(this.publicaSim)
                .add(this.txtValorLDO, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(this.labLDO))))
        .addPreferredGap(LayoutStyle.RELATED)
              .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
              .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(this.labPubl)
                  .add(this.labLDO2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(this.txtValorPub, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                  .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.labSuperavit)
                    .add(this.txtSuperavit, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))))
              .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(lbl_rcl)
                .add(pnlCorpoLayout.createSequentialGroup()
                  .add(21, 21, 21)
                  .add(txt_rcl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
              )
        .addPreferredGap(LayoutStyle.RELATED)
        .add(this.srcOrgao, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)
        .addContainerGap())
    );
    getContentPane().add(this.pnlCorpo, "Center");

    // Sizes the dialog to the preferred sizes computed by the three group layouts.
    pack();
  }

  /**
   * Maps bimester index k (1 to 6) to months bim1 = 2k-1 and bim2 = 2k; for example index 3 gives
   * 5 and 6. Index 0 leaves the previous values. ok() computes bim1 and bim2 again from the index
   * before using them.
   */
  private void comboBimActionPerformed(ActionEvent evt)
    {
       if (comboBim.getSelectedIndex()==1){
         bim1=1;
         bim2=2;
       }else if (comboBim.getSelectedIndex()==2){
         bim1=3;
         bim2=4;
       }else if (comboBim.getSelectedIndex()==3){
         bim1=5;
         bim2=6;
       }else if (comboBim.getSelectedIndex()==4){
         bim1=7;
         bim2=8;
       }else if (comboBim.getSelectedIndex()==5){
         bim1=9;
         bim2=10;
       }else if (comboBim.getSelectedIndex()==6){
         bim1=11;
         bim2=12;
       }
    }

  /**
   * Imprimir runs ok(false); only Visualizar and F7 pass true.
   */
  private void btnImprimirActionPerformed(ActionEvent evt){
    ok(false);
  }

  private void jButton3ActionPerformed(ActionEvent evt) {
    fechar();
  }

  private void jButton2ActionPerformed(ActionEvent evt) {
    ok(true);
  }

  /**
   * Only a mouse click on "Sim" makes the publication value editable.
   */
  private void publicaSimMouseClicked(MouseEvent evt){
    txtValorPub.setEditable(true);
  }

  /**
   * A mouse click on "Não" makes the publication value read-only again.
   */
  private void publicaNaoMouseClicked(MouseEvent evt){
    txtValorPub.setEditable(false);
  }

  private void chkAntigoActionPerformed(ActionEvent evt){

  }
  /**
   * The F5, F6 and F7 hotkeys do what the buttons labelled with those keys do.
   */
  protected void eventoF5() {
    fechar();
  }

  protected void eventoF6() {
    ok(false);
  }

  protected void eventoF7() {
    ok(true);
  }

  /**
   * Report code given to the constructor; it selects the list type, the visible inputs and the
   * report class that ok() builds.
   */
  private String tipo = "";
  /**
   * Model of the checkable list (CheckableItem elements), kept so ok() can read the check marks;
   * it is set by preencherEntidade or preencherOrgao.
   */
  ListModel model;
  /**
   * The modal argument is not passed on, so the dialog is always created non-modal. This
   * constructor does not call initComponents; used alone it leaves every widget null.
   */
  public DlgREO(Frame parent, boolean modal)
  {
    super(parent, false);
    setResizable(false);
  }

  /**
   * Replaces the combo contents with the placeholder and six bimesters, so each selected index
   * equals the bimester number.
   */
  private void preencherBimestre(){
    comboBim.removeAllItems();
    comboBim.addItem(new CampoValor("SELECIONE...", "0"));
    comboBim.addItem(new CampoValor("1º BIMESTRE", "1"));
    comboBim.addItem(new CampoValor("2º BIMESTRE", "2"));
    comboBim.addItem(new CampoValor("3º BIMESTRE", "3"));
    comboBim.addItem(new CampoValor("4º BIMESTRE", "4"));
    comboBim.addItem(new CampoValor("5º BIMESTRE", "5"));
    comboBim.addItem(new CampoValor("6º BIMESTRE", "6"));
  }
  /**
   * Replaces the combo contents with the placeholder and two semesters, for the "RO" mode; index 1
   * or 2 is the semester number.
   */
  private void preencherSemestre(){
    comboBim.removeAllItems();
    comboBim.addItem(new CampoValor("SELECIONE...", "0"));
    comboBim.addItem(new CampoValor("1º SEMESTRE", "1"));
    comboBim.addItem(new CampoValor("2º SEMESTRE", "2"));

  }
  /**
   * Builds the widgets, picks semester or bimester mode from the state code, fills the checkable
   * list and shows the inputs that tipo uses. Reports that need no extra inputs show only the
   * year, period and list.
   */
  public DlgREO(Acesso acesso, String titulo, String tipo)
  {
    // Chains to the two-argument constructor with no parent frame.
    this(null, true);
    initComponents();
    setResizable(false);
    // Matches the default "Não" publication choice; only a click on "Sim" makes the field
    // editable.
    this.txtValorPub.setEditable(false);
    this.acesso = acesso;
    this.tipo = tipo;
    spiAno.setValue(Global.exercicio);
    // State "RO" switches to semesters and shows the RCL input; ok() uses the same test to choose
    // how it derives the period.
    if(Global.Orgao.uf.equals("RO")){
      preencherSemestre();
      txt_rcl.setVisible(true);
      lbl_rcl.setVisible(true);
    }else{
      preencherBimestre();
      txt_rcl.setVisible(false);
      lbl_rcl.setVisible(false);
    }
    labTitulo.setText(titulo);
    // A3, A10 and F9 use the fixed four-entity list, which ok() reads by position; every other
    // tipo lists the rows of CONTABIL_ORGAO.
    if (tipo.equals("A3") || tipo.equals("A10") || tipo.equals("F9")) {
      preencherEntidade();
    } else {
      preencherOrgao();
    }
    // Every optional control is hidden first, and the blocks below show only what the current tipo
    // needs.
    zerado.setVisible(false);
    chkAntigo.setVisible(false);
    labJornal.setVisible(false);
    publicaNao.setVisible(false);
    publicaSim.setVisible(false);
    labPubl.setVisible(false);
    txtValorPub.setVisible(false);
    txtSuperavit.setVisible(false);
    labLDO2.setVisible(false);
    labSuperavit.setVisible(false);
    txtValorLDO.setVisible(false);
    labLDO.setVisible(false);

    if (tipo.equals("F3")) {
      chkAntigo.setVisible(true);
    }

    // For F1, F7 and R7 the surplus field is filled at construction, which runs the two ledger
    // queries of getSuperravitF().
    if ((tipo.equals("F1")) || (tipo.equals("F7")) || (tipo.equals("R7")))
    {
      labSuperavit.setVisible(true);
      txtSuperavit.setVisible(true);
      txtSuperavit.setValue(getSuperravitF());
    }

    // For F6, F7, R7 and R6 the LDO and surplus inputs are always shown; the publication inputs
    // appear only when titulo is "Resultado Nominal". Because this branch matches first, the later
    // else-if branches are not checked for these types.
    if ((tipo.equals("F6")) || (tipo.equals("F7")) || (tipo.equals("R7")) || (tipo.equals("R6")))
    {
      if (titulo.equals("Resultado Nominal")) {
        labJornal.setVisible(true);
        publicaNao.setVisible(true);
        publicaSim.setVisible(true);
        labPubl.setVisible(true);
        txtValorPub.setVisible(true);
      }
      labLDO.setVisible(true);
      labLDO2.setVisible(true);
      txtValorLDO.setVisible(true);
      txtSuperavit.setVisible(true);
      labSuperavit.setVisible(true);
    }
    else if (tipo.equals("A5"))
    {
     labLDO.setVisible(true);
      labLDO2.setVisible(true);
      txtValorLDO.setVisible(true);
      txtSuperavit.setVisible(true);
      labSuperavit.setVisible(true);
      labJornal.setVisible(true);
      publicaNao.setVisible(true);
      publicaSim.setVisible(true);
      labPubl.setVisible(true);
      txtValorPub.setVisible(true);
    }
    else if (tipo.equals("F5"))
    {
      zerado.setVisible(true);
    }
    else if (tipo.equals("F5"))
    {
      zerado.setVisible(true);
    }
    else if (((tipo.equals("A1")) || (tipo.equals("A2E")) || (tipo.equals("A3")) || (tipo.equals("A5")) || (tipo.equals("A6")) || 
      (tipo.equals("A10")) || (tipo.equals("F6")) || (tipo.equals("R7")) || (tipo.equals("DP1"))) && 
      ((titulo.equals("ANEXO I")) || (titulo.equals("ANEXO II")) || (titulo.equals("ANEXO III")) || (titulo.equals("ANEXO V")) || (titulo.equals("ANEXO VI")) || 
      (titulo.equals("ANEXO VII")) || (titulo.equals("ANEXO X")) || (titulo.equals("DESPESAS COM PESSOAL")) || (titulo.equals("Resultado Nominal"))))
    {
      labJornal.setVisible(true);
      publicaNao.setVisible(true);
      publicaSim.setVisible(true);
      labPubl.setVisible(true);
      txtValorPub.setVisible(true);
    }
  }

  /**
   * Computes the previous year's financial surplus from the ledger. It takes debits minus credits
   * for plan accounts whose ID_PLANO starts with "11", and credits minus debits for accounts
   * starting with "21". It returns the first total minus the second, for example 500.0 - 200.0 =
   * 300.0.
   */
  private Double getSuperravitF() {
    double total1 = 0.0D;
    double total2 = 0.0D;
    // The surplus is measured on the year before the current Global.exercicio, for example ledger
    // year 2023 when the current year is 2024.
    int id_exercicio = Global.exercicio - 1;
    String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio;
    String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\nFROM CONTABIL_RAZAO R\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
    // The same base query and year filter are reused, and only the two-digit account prefix
    // changes between the two totals.
    String cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) = '11'";
    EddyDataSource.Query qry1 = this.acesso.newQuery(cmd_where);
    qry1.next();
    total1 = qry1.getDouble("TOTAL");

     // The second query inverts the sign (credit minus debit), so a credit balance on the "21"
     // accounts comes out positive before it is subtracted.
     sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\nFROM CONTABIL_RAZAO R\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
    cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) = '21'";
    qry1 = this.acesso.newQuery(cmd_where);
    qry1.next();
    total2 = qry1.getDouble("TOTAL");

    // Boxed as Double because txtSuperavit.setValue receives it directly.
    return Double.valueOf(total1 - total2);
  }

  /**
   * Shared by the Cancelar button and the F5 key; dispose releases the dialog's window resources.
   */
  private void fechar() {
    dispose();
  }

  /**
   * Builds the fixed four-entity checklist. ok() turns positions 0 to 3 into 'C', 'P', 'A' and
   * 'F', so this order must match that mapping.
   */
  private void preencherEntidade() {
    Object[] entidade = new Object[4];
    entidade[0] = new CampoValor("CÂMARA MUNICIPAL", "C");
    entidade[1] = new CampoValor("PREFEITURA MUNICIPAL", "P");
    entidade[2] = new CampoValor("AUTARQUIAS MUNICIPAIS", "A");
    entidade[3] = new CampoValor("FUNDAÇÕES MUNICIPAIS", "F");
    // createData wraps each entry in a CheckableItem and pre-checks those whose text begins with
    // Global.Orgao.id.
    final JList lstOrgao = new JList(createData(entidade));
    lstOrgao.setFont(new Font("Dialog", 0, 11));
    lstOrgao.setCellRenderer(new CheckListRenderer());
    lstOrgao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    lstOrgao.setBorder(new EmptyBorder(0, 4, 0, 0));
    // Each click flips the check mark on the item under the pointer and repaints only that cell;
    // the JList selection itself is not used for check marks.
    lstOrgao.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // locationToIndex returns the nearest cell, so a click below the last row toggles the last
        // item.
        int index = lstOrgao.locationToIndex(e.getPoint());
        DlgREO.CheckableItem item = (DlgREO.CheckableItem)lstOrgao.getModel().getElementAt(index);
        item.setSelected(!item.isSelected());
        Rectangle rect = lstOrgao.getCellBounds(index, index);
        lstOrgao.repaint(rect);
      }
    });
    // Keeping the model lets ok() read the check marks without holding a reference to the JList.
    this.model = lstOrgao.getModel();
    this.srcOrgao.setViewportView(lstOrgao);
  }

  /**
   * Builds the checklist from CONTABIL_ORGAO in ID_ORGAO order; each entry's text starts with the
   * masked id, and ok() reads the first two characters of that text.
   */
  private void preencherOrgao() {
    String sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO";
    EddyDataSource.Query qry = this.acesso.newQuery(sql);
    // The array is sized from the query's row count before the rows are read, so it holds exactly
    // one slot per row returned.
    Object[] orgao = new Object[qry.getRowCount()];
    int i = 0;
    while (qry.next()) {
      // Label is the id masked as "##.##.##" followed by the name; the value is the raw ID_ORGAO.
      orgao[i] = new CampoValor(Util.mascarar("##.##.##", qry.getString(1)) + " " + qry.getString(2), qry.getString(1));

      i++;
    }

    // Uses the same renderer and click-toggle behaviour as preencherEntidade, so ok() treats both
    // lists alike apart from how it builds condicao.
    final JList lstOrgao = new JList(createData(orgao));
    lstOrgao.setFont(new Font("Dialog", 0, 11));
    lstOrgao.setCellRenderer(new CheckListRenderer());
    lstOrgao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    lstOrgao.setBorder(new EmptyBorder(0, 4, 0, 0));
    lstOrgao.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int index = lstOrgao.locationToIndex(e.getPoint());
        DlgREO.CheckableItem item = (DlgREO.CheckableItem)lstOrgao.getModel().getElementAt(index);
        item.setSelected(!item.isSelected());
        Rectangle rect = lstOrgao.getCellBounds(index, index);
        lstOrgao.repaint(rect);
      }
    });
    this.model = lstOrgao.getModel();
    this.srcOrgao.setViewportView(lstOrgao);
  }

  /**
   * Turns each entry's string form into an unchecked CheckableItem and pre-checks the ones that
   * belong to the current órgão.
   */
  private CheckableItem[] createData(Object[] strs) {
    int n = strs.length;
    CheckableItem[] items = new CheckableItem[n];
    for (int i = 0; i < n; i++) {
      items[i] = new CheckableItem(strs[i].toString());
      // The first eight characters (the length of the "##.##.##" mask) are compared with
      // Global.Orgao.id. Text shorter than eight characters makes substring throw
      // StringIndexOutOfBoundsException.
      if (strs[i].toString().substring(0, 8).equals(Global.Orgao.id)) {
        items[i].setSelected(true);
      }
    }
    return items;
  }

  /**
   * List element that keeps its own check flag, separate from the JList selection; toString gives
   * the text that is rendered and later parsed by ok().
   */
  class CheckableItem
  {
    private String str;
    private boolean isSelected;

    public CheckableItem(String str)
    {
      this.str = str;
      this.isSelected = false;
    }

    public void setSelected(boolean b) {
      this.isSelected = b;
    }

    public boolean isSelected() {
      return this.isSelected;
    }

    public String toString() {
      return this.str;
    }
  }

  /**
   * One renderer instance paints every cell, so each call must reset the enabled state, check
   * mark, font and text.
   */
  class CheckListRenderer extends JCheckBox
    implements ListCellRenderer
  {
    public CheckListRenderer()
    {
      setBackground(UIManager.getColor("List.textBackground"));
      setForeground(UIManager.getColor("List.textForeground"));
    }

    /**
     * The isSelected and hasFocus arguments are ignored; the check mark comes only from the
     * CheckableItem. Any other element type fails the cast.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
      setEnabled(list.isEnabled());
      setSelected(((DlgREO.CheckableItem)value).isSelected());
      setFont(list.getFont());
      setText(value.toString());
      return this;
    }
  }

  /**
   * Validates the input, derives the period values and the filter, then builds and shows the
   * report for tipo. visualizar is passed to the report constructors that take it. A tipo not
   * matched below ends the method with no report.
   */
  private void ok(boolean visualizar) {
    // Rejects the placeholder by comparing the selected item's string form with "SELECIONE...".
    if (this.comboBim.getSelectedItem().toString().equals("SELECIONE...")) {
      Util.mensagemAlerta("Selecione uma opção!");
      return;
    }

    // A publication value is required only when "Sim" is chosen; "Não" lets an empty field
    // through.
    if ((this.publicaSim.isSelected()) && (this.txtValorPub.getText().equals(""))) {
      Util.mensagemAlerta("Por favor preencha o valor da publicação!");
      return;
    }

    boolean publica = false;
    String condicao = "";
    // Entity flags start as 'X' and are switched to their own letter only when that entity is
    // checked; A3 and F9 receive all four.
    String prefeitura = "'X'";
    String camara = "'X'";
    String autarquia = "'X'";
    String fundacao = "'X'";
    int bim = 0;
    int mes = 0;
    // bim is the combo index plus one, so the first period (index 1) gives bim 2.
    bim = this.comboBim.getSelectedIndex() + 1;
    int ref_titulo;
    if(Global.Orgao.uf.equals("RO")){
      // Brazilian number text such as "1.234,56" becomes "1234,56", then "1234.56", then 1234.56.
      // Blank text gives 0.0, and text that is still not a number makes Double.valueOf throw
      // NumberFormatException.
      ret_subst=txt_rcl.getText().replace(".", "");
      valores_rcl=ret_subst.replaceAll(",", ".");
      vl_rcl=valores_rcl.trim().isEmpty() ? 0.0D : Double.valueOf(valores_rcl);
      // The placeholder was rejected above, so only index 1 (months 1 to 6) or index 2 (months 7
      // to 12) reaches this point.
      if (this.comboBim.getSelectedIndex() == 1) {
         bim1 = 1;
         bim2 = 6;
      } else if (this.comboBim.getSelectedIndex() == 2) {
         bim1 = 7;
         bim2 = 12;
      }
     // In RO, the first semester (bim1 1, bim2 6) gives mes 7 and ref_titulo 6. The second (bim1
     // 7, bim2 12) gives mes 1 and ref_titulo 12.
     if (bim2 == 12) {
         mes = 1;
         ref_titulo=bim2;
       } else {
         mes = 7;
         ref_titulo=bim2;
       }

    }else{
      // Bimester index k gives months 2k-1 to 2k, the same mapping as comboBimActionPerformed.
      if (this.comboBim.getSelectedIndex() == 1) {
         bim1 = 1;
         bim2 = 2;
      } else if (this.comboBim.getSelectedIndex() == 2) {
         bim1 = 3;
         bim2 = 4;
      } else if (this.comboBim.getSelectedIndex() == 3) {
         bim1 = 5;
         bim2 = 6;
      } else if (this.comboBim.getSelectedIndex() == 4) {
         bim1 = 7;
         bim2 = 8;
      } else if (this.comboBim.getSelectedIndex() == 5) {
         bim1 = 9;
         bim2 = 10;
      } else if (this.comboBim.getSelectedIndex() == 6) {
         bim1 = 11;
         bim2 = 12;
      }
      // mes is the month after the period and wraps to 1 after December; ref_titulo is the
      // period's last month. For example bimester 3 gives bim1 5, bim2 6, mes 7 and ref_titulo 6.
      if (bim2 == 12) {
         mes = 1;
         ref_titulo = 12;
       } else {
         mes = bim2 + 1;
         ref_titulo = bim2;
       }
    }
    // Combo text passed as the period name to A10, F5, F9 and DF.
    String nome_bim = this.comboBim.getSelectedItem().toString();
    int n = this.model.getSize();
    for (int i = 0; i < n; i++) {
      DlgREO.CheckableItem item = (DlgREO.CheckableItem)this.model.getElementAt(i);
      if (item.isSelected()) {
        // Entity lists map position to letter and add a comma before every letter except the
        // first. Checking Câmara and Autarquias gives "'C','A'" and sets camara to 'C' and
        // autarquia to 'A'.
        if ((this.tipo.equals("A3")) || (this.tipo.equals("A10")) || (this.tipo.equals("F9"))) {
          if (i == 0) {
            condicao = condicao + (condicao.length() == 0 ? "'C'" : ",'C'");
            camara = "'C'";
          } else if (i == 1) {
            condicao = condicao + (condicao.length() == 0 ? "'P'" : ",'P'");
            prefeitura = "'P'";
          } else if (i == 2) {
            condicao = condicao + (condicao.length() == 0 ? "'A'" : ",'A'");
            autarquia = "'A'";
          } else if (i == 3) {
            condicao = condicao + (condicao.length() == 0 ? "'F'" : ",'F'");
            fundacao = "'F'";
          }
        } else
          condicao = condicao + "'" + item.toString().substring(0, 2) + "0000',";
      }
    }
    // At least one item must be checked, even when zerado will clear the filter afterwards.
    if(condicao.equals("")) {
      Util.mensagemAlerta("Selecione um Órgão!");
      return;
    }
    // Only the órgão form leaves a trailing comma; "'010000','030000'," becomes
    // "'010000','030000'".
    if ((!this.tipo.equals("A3")) && (!this.tipo.equals("A10")) && (!this.tipo.equals("F9")))
    {
      condicao = condicao.substring(0, condicao.length() - 1);
    }
    if (this.publicaSim.isSelected()) publica = true;
    // Prints the final filter to standard output before the report is built.
    System.out.println(condicao);
    // Clearing condicao here comes after the checks above, so the empty filter reaches only the
    // report object.
    if(this.zerado.isSelected()) condicao = "";

    if (this.tipo.equals("A1"))
    {
      RptREO_AnexoI rpt = new RptREO_AnexoI(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 0);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("F1"))
    {
      // F1 also receives the surplus and publication inputs before the report is shown.
      RptFED_AnexoI rpt = new RptFED_AnexoI(this, this.acesso, visualizar, bim1, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 1);
      rpt.setVlSuperavit(this.txtSuperavit.getText());
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("F11"))
    {
      RptREO_AnexoI_Intra rpt = new RptREO_AnexoI_Intra(this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 1);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("A2E"))
    {
      RptREO_AnexoII rpt = new RptREO_AnexoII(this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("A2F"))
    {
      RptFED_AnexoII rpt = new RptFED_AnexoII(this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("A3"))
    {
      // A3 takes the following month as a string plus the four entity flags instead of condicao.
      RptREO_AnexoIII rpt = new RptREO_AnexoIII(this, this.acesso, visualizar,String.valueOf(mes), camara, prefeitura, autarquia, fundacao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("DP1"))
    {
      // DP1, DDP and DGP reset bim1, bim2 and semestre from the index: index 1 gives months 1 to 6
      // and semester 1, any other index gives months 7 to 12 and semester 2. mes and ref_titulo
      // keep the values computed above.
      if (this.comboBim.getSelectedIndex() == 1) {
         bim1 = 1;
         bim2 = 6;
         bimestre=1;
         semestre=1;
       } else {
         bim1 = 7;
         bim2 = 12;
         bimestre=1;
         semestre=2;
           }
      RptPessoalApuracao1 rpt = new RptPessoalApuracao1(this, this.acesso, visualizar, String.valueOf(mes), condicao, String.valueOf(ref_titulo),semestre);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("DDP"))
    {
      if (this.comboBim.getSelectedIndex() == 1) {
         bim1 = 1;
         bim2 = 6;
         bimestre=1;
         semestre=1;
       } else {
         bim1 = 7;
         bim2 = 12;
         bimestre=1;
         semestre=2;
           }
      // DDP and DGP also receive vl_rcl, which is the parsed RCL in "RO" mode and 0.0 otherwise.
      RptAnexoIDemonsPessoal rpt = new RptAnexoIDemonsPessoal(this, this.acesso, visualizar,String.valueOf(mes), condicao, String.valueOf(ref_titulo),vl_rcl,semestre,bim1,bim2);
      rpt.exibirRelatorio();
    }
    else if (this.tipo.equals("DGP"))
    {
      if (this.comboBim.getSelectedIndex() == 1) {
         bim1 = 1;
         bim2 = 6;
         bimestre=1;
         semestre=1;
       } else {
         bim1 = 7;
         bim2 = 12;
         bimestre=1;
         semestre=2;
           }
      RptAnexoIDemonsGestaoPessoal rpt = new RptAnexoIDemonsGestaoPessoal(this, this.acesso, visualizar, String.valueOf(mes), condicao,  String.valueOf(ref_titulo),vl_rcl,semestre,bim1,bim2);
      rpt.exibirRelatorio();
    }else if (this.tipo.equals("A5")) {
      RptREO_AnexoV_2010 rpt = new RptREO_AnexoV_2010(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.setVlSuperavit(this.txtSuperavit.getText());
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      // A5 is the only report here that gets the LDO value as a number, parsed from Brazilian
      // format by Util.parseBrStrToDouble.
      rpt.setVlLDO(Util.parseBrStrToDouble(this.txtValorLDO.getText()));
      rpt.exibirRelatorio();
       
    }else if (this.tipo.equals("A6")) {
      RptREO_AnexoVI rpt = new RptREO_AnexoVI(this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    }else if (this.tipo.equals("A6RP")) {
      RptREO_AnexoVI_RP rp = new RptREO_AnexoVI_RP(this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rp.setVlPublicacao(this.txtValorPub.getText());
      rp.setPublica(publica);
      rp.exibirRelatorio();
    }else if (this.tipo.equals("A10")) {
      RptREO_AnexoX rpt = new RptREO_AnexoX(this.acesso, visualizar, nome_bim, String.valueOf(mes), condicao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F3")) {
      // F3 receives the "modelo antigo" check state along with the month values.
      RptFED_AnexoIII rpt = new RptFED_AnexoIII(this, this.acesso, visualizar, String.valueOf(mes), condicao, String.valueOf(ref_titulo), this.chkAntigo.isSelected());
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F4")) {
      RptFED_AnexoIV rpt = new RptFED_AnexoIV(this, this.acesso, visualizar, bim, bim1, bim2, condicao);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F5")) {
      RptFED_AnexoV rpt = new RptFED_AnexoV(this, this.acesso, visualizar, nome_bim, bim1, bim2, condicao, bim);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F6")) {
      // For F6 the end month is moved from 12 to 13, so the sixth bimester is passed as months 11
      // to 13. bim2 is a field, but ok() recomputes it from the combo index on each call.
      if (bim2 == 12) bim2 = 13;
      RptFED_AnexoVI rpt = new RptFED_AnexoVI(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 0);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setVlLDO(this.txtValorLDO.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("R6")) {
      // R6 applies the same 12 to 13 adjustment as F6 before building its report.
      if (bim2 == 12) bim2 = 13;
      RptREOResultadoNominal rpt = new RptREOResultadoNominal(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setVlLDO(this.txtValorLDO.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F7")) {
      // F7 and R7 build the same report class, with a last argument of 0 and 1; only R7 passes the
      // publication inputs.
      RptFED_AnexoVII rpt = new RptFED_AnexoVII(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 0);

      rpt.setVlLDO(this.txtValorLDO.getText());
      rpt.setVlSuperavit(this.txtSuperavit.getText());
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("R7")) {
      RptFED_AnexoVII rpt = new RptFED_AnexoVII(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao, 1);
      rpt.setVlPublicacao(this.txtValorPub.getText());
      rpt.setVlLDO(this.txtValorLDO.getText());
      rpt.setVlSuperavit(this.txtSuperavit.getText());
      rpt.setPublica(publica);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("F9")) {
      // F9 gets both the four entity flags and the joined entity list.
      RptFED_AnexoIX rpt = new RptFED_AnexoIX(this, this.acesso, visualizar, nome_bim, bim1, bim2, camara, prefeitura, autarquia, fundacao,condicao);
      rpt.exibirRelatorio();
    }else if (this.tipo.equals("F10")) {
      RptFED_AnexoX rpt = new RptFED_AnexoX(this, this.acesso, visualizar, bim, bim1, bim2, this.comboBim.getSelectedItem().toString(), condicao);
      rpt.exibirRelatorio();
    }else if (this.tipo.equals("F11")) {
      RptFED_AnexoXI rpt = new RptFED_AnexoXI(this, this.acesso, visualizar, bim, bim1, bim2, condicao);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("OP")) {
      RptOperacaoCredito rpt = new RptOperacaoCredito(this, this.acesso, visualizar, bim, bim1, bim2, condicao);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("RAA")) {
      RptReceitaAlienacao rpt = new RptReceitaAlienacao(this, this.acesso, visualizar, bim, bim1, bim2, condicao);
      rpt.exibirRelatorio();
    } else if (this.tipo.equals("DF")) {
      RptDisponibilidadeFinanceira rpt = new RptDisponibilidadeFinanceira(this.acesso, visualizar, nome_bim, bim1, bim2, condicao);
      rpt.exibirRelatorio();
    }
  }
}
