package contabil.liquidacao;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Swing entry form built on ModeloCadastro, with two tabs. "Liquidação" holds the commitment
 * number, dates, document, asset, history and retention area, next to a "Saldos" side panel.
 * "Outras Informações" holds the invoice date, series, document type and model. A bottom bar
 * carries "Salvar & Novo", "Salvar & Fechar", "Cancelar" and "Ajuda".
 */
public class LiquidacaoCad extends ModeloCadastro {

    private JButton btnCancelar;
    /**
     * Public, unlike most fields here, so code outside the class can reach it. The same holds for
     * the link labels and pnlLateral, so renaming any of them affects those callers.
     */
    public JButton btnIncluir;
    private JButton btnSalvarFechar;
    private JCheckBox chkIncorporar;
    private JLabel jLabel1;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel3;
    private JLabel jLabel31;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTabbedPane jTabbedPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labAno;
    private JLabel labNumero;
    public EddyLinkLabel lblAlterar;
    public EddyLinkLabel lblCancelar;
    private JLabel lblEmissao;
    public EddyLinkLabel lblInserir;
    private JLabel lblPatrimonio;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblSalvar;
    private JLabel lblSerie;
    private JLabel lblSubempenho;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    public JPanel pnlLateral;
    private JPanel pnlSaldo;
    private JPanel pnlSepara1;
    private JPanel pnlSepara2;
    private JPanel pnlTitulo2;
    private JScrollPane scrlRetencao;
    private JPanel tab2;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private JLabel txtDetalhamento;
    private JTextField txtDocumento;
    private EddyFormattedTextField txtEmissao;
    private JLabel txtFicha;
    private JLabel txtFornecedor;
    private JTextArea txtHistorico;
    private JTextField txtModeloNF;
    private EddyNumericField txtNumero;
    private JTextField txtPatrimonio;
    private EddyNumericField txtSaldo;
    private JTextField txtSerie;
    private JLabel txtSubelemento;
    private EddyNumericField txtSubempenho;
    private JComboBox txtTipoDocumento;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every component is constructed before any is configured or laid out. The layouts below
        // refer to components from across the whole form; pnlCorpo's layout pulls in pnlLateral
        // and jPanel1, for example. If a constructor were moved below its first use, GroupLayout
        // would be handed a null.
        pnlCentro = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        pnlCorpo = new JPanel();
        labNumero = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        txtVencimento = new EddyFormattedTextField();
        jLabel25 = new JLabel();
        jLabel26 = new JLabel();
        txtValor = new EddyNumericField();
        jLabel1 = new JLabel();
        jLabel27 = new JLabel();
        jLabel28 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        scrlRetencao = new JScrollPane();
        jLabel31 = new JLabel();
        txtSaldo = new EddyNumericField();
        txtSubempenho = new EddyNumericField();
        lblSubempenho = new JLabel();
        labAno = new JLabel();
        txtAno = new EddyNumericField();
        txtDocumento = new JTextField();
        lblPatrimonio = new JLabel();
        txtPatrimonio = new JTextField();
        chkIncorporar = new JCheckBox();
        jLabel19 = new JLabel();
        lblInserir = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        lblRemover = new EddyLinkLabel();
        jSeparator1 = new JSeparator();
        txtDetalhamento = new JLabel();
        pnlLateral = new JPanel();
        pnlTitulo2 = new JPanel();
        jLabel3 = new JLabel();
        pnlSaldo = new JPanel();
        pnlSepara1 = new JPanel();
        pnlSepara2 = new JPanel();
        txtFicha = new JLabel();
        txtSubelemento = new JLabel();
        jPanel1 = new JPanel();
        txtFornecedor = new JLabel();
        tab2 = new JPanel();
        lblEmissao = new JLabel();
        txtEmissao = new EddyFormattedTextField();
        lblSerie = new JLabel();
        txtSerie = new JTextField();
        jLabel2 = new JLabel();
        txtTipoDocumento = new JComboBox<>();
        jLabel4 = new JLabel();
        txtModeloNF = new JTextField();
        jPanel3 = new JPanel();
        pnlBaixo = new JPanel();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        // Each listener in this method only forwards to the handler method of the same name, so
        // the form's behaviour is in those methods.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        // The form's own BorderLayout is set first, so the final add(pnlCentro, "Center") goes to
        // a layout that understands that constraint.
        setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        jTabbedPane1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        pnlCorpo.setBackground(new Color(255, 255, 255));
        // In this form a Font style of 1 is Font.BOLD and 0 is Font.PLAIN.
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        labNumero.setFont(new Font("Dialog", 1, 11));
        labNumero.setText("Empenho N°:");

        txtNumero.setDecimalFormat("");
        // Black disabled text keeps the number readable if the field is disabled. The non-opaque
        // setting lets the white panel show through.
        txtNumero.setDisabledTextColor(new Color(0, 0, 0));
        txtNumero.setFont(new Font("Dialog", 1, 16));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("");
        txtNumero.setOpaque(false);
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
        });

        // The red text matches the jLabel16 caption.
        txtData.setForeground(new Color(255, 0, 0));
        txtData.setFont(new Font("Dialog", 1, 13));
        // The mask has slots of two, two and four characters separated by slashes. txtVencimento
        // and txtEmissao use the same mask.
        txtData.setMask("##/##/####");
        // Only the fields given a non-empty name here (DATA, VENCIMENTO, HISTORICO, DOCUMENTO,
        // ID_PATRIMONIO, DT_EMISSAO, SERIE, TIPO_DOCUMENTO, MODELO_NF) can be told apart through
        // getName(). The fields named with an empty string cannot. Keep these strings exactly as
        // written.
        txtData.setName("DATA");
        txtData.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDataFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(255, 0, 0));
        jLabel16.setText("Data:");

        jLabel17.setFont(new Font("Dialog", 1, 11));
        jLabel17.setText("Vencimento:");

        txtVencimento.setFont(new Font("Dialog", 1, 13));
        txtVencimento.setMask("##/##/####");
        txtVencimento.setName("VENCIMENTO");
        txtVencimento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtVencimentoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtVencimentoFocusLost(evt);
            }
        });
        txtVencimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVencimentoKeyPressed(evt);
            }
        });

        jLabel25.setFont(new Font("Dialog", 1, 11));
        jLabel25.setForeground(new Color(51, 51, 51));
        jLabel25.setText("Fornecedor:");

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setText("Valor Empenho:");

        // Display-only: the field is neither editable nor focusable, so Tab traversal skips it.
        txtValor.setEditable(false);
        txtValor.setFocusable(false);
        txtValor.setFont(new Font("Dialog", 1, 11));
        txtValor.setName("");

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Documento:");

        jLabel27.setFont(new Font("Dialog", 1, 11));
        jLabel27.setForeground(new Color(51, 51, 51));
        jLabel27.setText("Ficha Despesa:");

        jLabel28.setFont(new Font("Dialog", 1, 11));
        jLabel28.setForeground(new Color(51, 51, 51));
        jLabel28.setText("Sub-elemento:");

        txtHistorico.setColumns(20);
        // Courier is not one of Java's logical font names, so where it is not installed the font
        // falls back to the default family. The 20 columns by 5 rows only set a preferred size.
        // The layout fixes the scroll pane at 108 px high and stretches its width.
        txtHistorico.setFont(new Font("Courier", 0, 11));
        // Line wrap is on but word wrap is not, so long history text breaks in the middle of
        // words.
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        // The focus accelerator is the tab character. JTextComponent moves focus here when that
        // key is pressed with the look and feel's focus modifier.
        txtHistorico.setFocusAccelerator('\t');
        txtHistorico.setName("HISTORICO");
        txtHistorico.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtHistoricoFocusGained(evt);
            }
        });
        txtHistorico.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtHistoricoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txtHistorico);

        jLabel31.setFont(new Font("Dialog", 1, 11));
        jLabel31.setForeground(new Color(0, 0, 204));
        jLabel31.setText("Saldo:");

        // Display-only like txtValor. Its blue matches the jLabel31 caption.
        txtSaldo.setEditable(false);
        txtSaldo.setForeground(new Color(0, 0, 204));
        txtSaldo.setFocusable(false);
        txtSaldo.setFont(new Font("Dialog", 1, 11));
        txtSaldo.setName("");
        txtSaldo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSaldoKeyPressed(evt);
            }
        });

        // Display-only, shown 38 px wide between the "-" label and "Ano:" on the first row.
        txtSubempenho.setEditable(false);
        txtSubempenho.setDecimalFormat("");
        txtSubempenho.setDisabledTextColor(new Color(0, 0, 0));
        txtSubempenho.setFocusable(false);
        txtSubempenho.setFont(new Font("Dialog", 1, 13));
        txtSubempenho.setIntegerOnly(true);
        txtSubempenho.setName("");
        txtSubempenho.setOpaque(false);

        lblSubempenho.setFont(new Font("Dialog", 1, 11));
        // The dash separates txtNumero from txtSubempenho, so the first row reads number, dash,
        // sub-number, then year.
        lblSubempenho.setText("-");

        labAno.setFont(new Font("Dialog", 1, 11));
        labAno.setText("Ano:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 1, 13));
        txtAno.setIntegerOnly(true);
        txtAno.setName("");
        txtAno.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtAnoFocusLost(evt);
            }
        });
        txtAno.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAnoKeyPressed(evt);
            }
        });

        txtDocumento.setFont(new Font("Dialog", 1, 13));
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDocumentoFocusGained(evt);
            }
        });
        txtDocumento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        lblPatrimonio.setFont(new Font("Dialog", 0, 11));
        lblPatrimonio.setText("Patrimônio:");

        txtPatrimonio.setFont(new Font("Dialog", 0, 13));
        txtPatrimonio.setName("ID_PATRIMONIO");
        txtPatrimonio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPatrimonioKeyPressed(evt);
            }
        });

        chkIncorporar.setBackground(new Color(255, 255, 255));
        chkIncorporar.setFont(new Font("Dialog", 0, 11));
        chkIncorporar.setText("Clique aqui para fazer a incorporação");
        // The empty border removes the check box's default insets, so its text lines up with the
        // left edge of txtPatrimonio in the same column.
        chkIncorporar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        jLabel19.setFont(new Font("Dialog", 1, 11));
        jLabel19.setForeground(new Color(51, 51, 51));
        jLabel19.setText("Detalhamento:");

        lblInserir.setBackground(new Color(255, 255, 255));
        // ImageIcon(URL) throws a NullPointerException when getResource finds nothing. This icon
        // and the other /img icons below must therefore be on the classpath, or the form cannot be
        // built.
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        lblInserir.setToolTipText("Incluir");
        lblInserir.setName("");
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setToolTipText("Alterar");
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setToolTipText("Salvar");
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setToolTipText("Cancelar");
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new Color(255, 255, 255));
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        lblRemover.setToolTipText("Remover");
        lblRemover.setName("");
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        jSeparator1.setForeground(new Color(153, 204, 255));

        txtDetalhamento.setFont(new Font("Dialog", 1, 11));
        txtDetalhamento.setForeground(new Color(102, 0, 102));
        txtDetalhamento.setText("DETALHAMENTO");

        pnlLateral.setBackground(new Color(255, 255, 255));

        // Tahoma is not a logical font name either, so it falls back to the default family where
        // it is missing.
        jLabel3.setFont(new Font("Tahoma", 1, 11));
        jLabel3.setText("Saldos");

        // The title strip prefers 200 by 25 px and may grow. pnlLateral keeps it at its preferred
        // height and gives all remaining height to pnlSaldo.
        GroupLayout pnlTitulo2Layout = new GroupLayout(pnlTitulo2);
        pnlTitulo2.setLayout(pnlTitulo2Layout);
        pnlTitulo2Layout.setHorizontalGroup(
                pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel3, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );
        pnlTitulo2Layout.setVerticalGroup(
                pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel3, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        pnlSaldo.setBackground(new Color(255, 255, 255));
        pnlSaldo.setLayout(new BorderLayout());

        GroupLayout pnlLateralLayout = new GroupLayout(pnlLateral);
        pnlLateral.setLayout(pnlLateralLayout);
        pnlLateralLayout.setHorizontalGroup(
                pnlLateralLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlSaldo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(pnlTitulo2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlLateralLayout.setVerticalGroup(
                pnlLateralLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlLateralLayout.createSequentialGroup()
                                .add(pnlTitulo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlSaldo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Separator strip with a preferred width of 2 and a minimum of 0. pnlCorpo adds it at
        // preferred size horizontally and stretches it vertically, so it shows as a fixed 2 px
        // gray line over the full height. pnlSepara2 below is built the same way.
        pnlSepara1.setBackground(new Color(204, 204, 204));

        GroupLayout pnlSepara1Layout = new GroupLayout(pnlSepara1);
        pnlSepara1.setLayout(pnlSepara1Layout);
        pnlSepara1Layout.setHorizontalGroup(
                pnlSepara1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 2, Short.MAX_VALUE)
        );
        pnlSepara1Layout.setVerticalGroup(
                pnlSepara1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 0, Short.MAX_VALUE)
        );

        pnlSepara2.setBackground(new Color(204, 204, 204));

        GroupLayout pnlSepara2Layout = new GroupLayout(pnlSepara2);
        pnlSepara2.setLayout(pnlSepara2Layout);
        pnlSepara2Layout.setHorizontalGroup(
                pnlSepara2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 2, Short.MAX_VALUE)
        );
        pnlSepara2Layout.setVerticalGroup(
                pnlSepara2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 0, Short.MAX_VALUE)
        );

        txtFicha.setFont(new Font("Dialog", 1, 11));
        txtFicha.setForeground(new Color(204, 0, 51));
        txtFicha.setText("DESCRIÇÃO DA FICHA DE DESPESA");

        txtSubelemento.setFont(new Font("Dialog", 1, 11));
        txtSubelemento.setText("DESCRIÇÃO DO SUBELEMENTO");

        jPanel1.setBackground(new Color(255, 255, 255));

        // Blank white spacer with a preferred width of 9 px, placed at the far right of the body.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 9, Short.MAX_VALUE)

        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 0, Short.MAX_VALUE)
        );

        txtFornecedor.setFont(new Font("Dialog", 1, 11));
        txtFornecedor.setForeground(new Color(0, 102, 204));
        txtFornecedor.setText("RAZÃO SOCIAL");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Horizontally the body has a left column and a right strip. The left column holds the
        // labels, then the fields, the history area, the retention pane and the action row. To its
        // right come a 2 px separator, pnlLateral, a second 2 px separator and a 9 px spacer,
        // ending with a 1 px margin. txtNumero asks for a preferred width of only 1. It shares a
        // non-resizable group with txtData, whose preferred width is 115, so both come out 115 px
        // wide. txtPatrimonio is fixed at 398 px and txtSaldo at 120 px. The gap before jLabel26
        // is the one that stretches, which pushes the value and balance fields to the right edge
        // of the left column.
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jScrollPane1)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jLabel27)
                                                        .add(jLabel19)
                                                        .add(jLabel28)
                                                        .add(jLabel25)
                                                        .add(jLabel1)
                                                        .add(labNumero)
                                                        .add(jLabel16))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                                                        .add(txtDetalhamento)
                                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                                                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                                                                        .add(txtData, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                                                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                                                .add(jLabel17)
                                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                                .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                                                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                                                .add(lblSubempenho)
                                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                                .add(txtSubempenho, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                                .add(labAno)
                                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                                .add(txtAno, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))))
                                                                        .add(txtDocumento))
                                                                .addPreferredGap(LayoutStyle.RELATED, 6, Short.MAX_VALUE)
                                                                .add(lblPatrimonio)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(txtPatrimonio, GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE)
                                                                        .add(chkIncorporar)))
                                                        .add(pnlCorpoLayout.createSequentialGroup()

                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(txtFicha)
                                                                        .add(txtSubelemento)
                                                                        .add(txtFornecedor))
                                                                .add(0, 0, Short.MAX_VALUE))))
                                        .add(jSeparator1)
                                        .add(scrlRetencao)
                                        .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                                .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jLabel26)
                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                .add(txtValor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jLabel31)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlSepara1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlLateral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlSepara2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(1, 1, 1))
        );
        // Vertically each input row is 32 px high and the value and balance row is 28 px.
        // jScrollPane1 is fixed at 108 px, so scrlRetencao (preferred 133, no maximum) is the only
        // part of the left column that takes up extra height. The separators, pnlLateral and
        // jPanel1 run the full height beside that column. chkIncorporar sits on the first row's
        // baseline even though, horizontally, it shares the column of txtPatrimonio on the second
        // row.
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(pnlSepara2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(pnlSepara1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(pnlLateral, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(labNumero)
                                                        .add(lblSubempenho)
                                                        .add(txtSubempenho, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                        .add(txtAno, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                        .add(labAno)
                                                        .add(chkIncorporar))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                        .add(lblPatrimonio)
                                                                        .add(txtPatrimonio, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                                        .add(jLabel16))
                                                                .add(3, 3, 3))
                                                        .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                        .add(txtData, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                                        .add(jLabel17)
                                                                        .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(LayoutStyle.RELATED)))
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                                        .add(jLabel1))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel25)
                                                        .add(txtFornecedor))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel19)
                                                        .add(txtDetalhamento))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel27)
                                                        .add(txtFicha))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel28)
                                                        .add(txtSubelemento))
                                                .add(18, 18, 18)
                                                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(scrlRetencao, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                                .add(jLabel31)
                                                                .add(txtValor, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                                .add(jLabel26))
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(GroupLayout.TRAILING, lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                        .add(GroupLayout.TRAILING, lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                .add(GroupLayout.TRAILING, lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .add(GroupLayout.TRAILING, lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // Tabs are indexed in the order addTab is called. This tab is index 0 and "Outras
        // Informações" is index 1, and those are the indices jTabbedPane1 reports when the
        // selection changes.
        jTabbedPane1.addTab("Liquidação", pnlCorpo);

        tab2.setBackground(new Color(255, 255, 255));

        lblEmissao.setFont(new Font("Dialog", 1, 11));
        lblEmissao.setText("Emissão Nota:");

        txtEmissao.setFont(new Font("Dialog", 1, 11));
        txtEmissao.setMask("##/##/####");
        txtEmissao.setName("DT_EMISSAO");
        txtEmissao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtEmissaoActionPerformed(evt);
            }
        });
        txtEmissao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtEmissaoFocusGained(evt);
            }
        });
        txtEmissao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtEmissaoKeyPressed(evt);
            }
        });

        lblSerie.setFont(new Font("Dialog", 1, 11));
        lblSerie.setText("Série:");

        txtSerie.setFont(new Font("Dialog", 0, 11));
        txtSerie.setName("SERIE");
        txtSerie.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSerieKeyPressed(evt);
            }
        });

        jLabel2.setFont(new Font("Dialog", 1, 11));
        jLabel2.setText("Tipo de Documento:");

        txtTipoDocumento.setBackground(new Color(251, 251, 251));
        txtTipoDocumento.setFont(new Font("Dialog", 0, 11));
        txtTipoDocumento.setName("TIPO_DOCUMENTO");

        jLabel4.setFont(new Font("Dialog", 1, 11));
        jLabel4.setText("Modelo NF:");

        txtModeloNF.setFont(new Font("Dialog", 1, 11));
        txtModeloNF.setName("MODELO_NF");
        txtModeloNF.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtModeloNFFocusGained(evt);
            }
        });
        txtModeloNF.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtModeloNFKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtModeloNFKeyReleased(evt);
            }
        });

        // All fields on this tab share one column, and txtEmissao and txtTipoDocumento set its
        // preferred width to 231 px. The group is non-resizable, so every member takes that width.
        // A gap of at least 866 px follows the column, and that gap is what grows, not the fields.
        // This makes the tab prefer a width above 1,097 px.
        GroupLayout tab2Layout = new GroupLayout(tab2);
        tab2.setLayout(tab2Layout);
        tab2Layout.setHorizontalGroup(
                tab2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(tab2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(tab2Layout.createParallelGroup(GroupLayout.TRAILING, false)
                                        .add(txtModeloNF)
                                        .add(GroupLayout.LEADING, txtEmissao, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, lblEmissao)
                                        .add(GroupLayout.LEADING, lblSerie)
                                        .add(GroupLayout.LEADING, txtSerie)
                                        .add(GroupLayout.LEADING, jLabel2)
                                        .add(txtTipoDocumento, 0, 231, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, jLabel4))
                                .addContainerGap(866, Short.MAX_VALUE))
        );
        // Label-over-field pairs stacked 6 px from the top. Each field is 28 px high, and at least
        // 303 px are left free below them.
        tab2Layout.setVerticalGroup(
                tab2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(tab2Layout.createSequentialGroup()
                                .add(6, 6, 6)
                                .add(lblEmissao)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtEmissao, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(lblSerie)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtSerie, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jLabel2)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtTipoDocumento, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel4)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtModeloNF, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(303, Short.MAX_VALUE))
        );

        lblEmissao.getAccessibleContext().setAccessibleParent(pnlCorpo);

        jTabbedPane1.addTab("Outras Informações", tab2);

        // "Center" is the value of BorderLayout.CENTER.
        pnlCentro.add(jTabbedPane1, "Center");
        jTabbedPane1.getAccessibleContext().setAccessibleName("Liquidacao");

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
        // The mnemonics F, C and O fire these buttons together with the look and feel's mnemonic
        // modifier. Each letter appears in its button's text, ignoring case, so it is underlined
        // there. Keep the three letters distinct.
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(0, 102, 0));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        // The gap after btnCancelar (at least 484 px) is the one that stretches. labAjuda1 keeps a
        // fixed 239 px margin to its right.
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(btnIncluir)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(btnSalvarFechar)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED, 484, Short.MAX_VALUE)
                                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(239, 239, 239))
        );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixoLayout.createSequentialGroup()
                                .add(8, 8, 8)
                                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(btnSalvarFechar)
                                        .add(btnCancelar)
                                        .add(btnIncluir)
                                        .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The zero-minimum stretchable gap above pnlBaixo holds the bar at its preferred height
        // against the bottom of jPanel3. Inside the bar the buttons start 8 px from the top.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                .add(0, 0, Short.MAX_VALUE)
                                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // "Last" is the value of BorderLayout.AFTER_LAST_LINE, the same as PAGE_END, so the button
        // bar sits below the tabs.
        pnlCentro.add(jPanel3, "Last");

        add(pnlCentro, "Center");
    }// </editor-fold>
}
