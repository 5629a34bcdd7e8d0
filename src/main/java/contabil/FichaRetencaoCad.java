/*
 * Provides a Swing form that inserts or edits one row of CONTABIL_FICHA_EXTRA. Each row is keyed
 * by exercise, organ, ID_EXTRA and TIPO_FICHA, and the form is built on ModeloCadastro. The
 * constructor builds the components and fills three combos: plan accounts read from the database
 * and two fixed code lists. It then either clears the fields for a new row or loads the existing
 * row and remembers its number. salvar checks that number and description are filled and that the
 * number is not already taken by another type 'O' row. On insertion, camposExtrasInserir supplies
 * the exercise, organ, type and title columns. Closing the form runs an optional callback.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The superclass gets the table name and the four key columns in the order ID_EXERCICIO, ID_ORGAO,
 * ID_EXTRA, TIPO_FICHA. The chave_valor array passed with them follows the same order.
 */
public class FichaRetencaoCad extends ModeloCadastro {
	
	/**
	 * Database access, used by the uniqueness count and the plan account query.
	 */
	private Acesso acesso;
	/**
	 * Key values in the same order as the key column list. When editing, isUnico reads index 0 as
	 * the exercise and index 1 as the organ, rather than the global ones used on insertion.
	 */
	private String[] chave_valor;
	private boolean _novoRegistro;
	/**
	 * Optional hook run by fechar after the superclass closes the form. It is null unless
	 * setCallback was called.
	 */
	private Callback callback;
	private boolean mudando_valor = false;
	private boolean fornecedor_encontrado = false;
	private boolean iniciando = true;
	/**
	 * Number the record had when it was loaded for editing. isUnico compares the typed number with
	 * it to skip the duplicate query when the number did not change. It is left null when
	 * inserting.
	 */
	private Integer id_ficha_anterior;
	
	
	private JButton btnCancelar;
	private JButton btnIncluir;
	private JButton btnSalvarFechar;
	private JLabel jLabel1;
	private JLabel jLabel15;
	private JLabel jLabel2;
	private JLabel jLabel25;
	private JLabel jLabel26;
	private JLabel jLabel28;
	private JLabel jLabel29;
	private JPanel jPanel1;
	private JSeparator jSeparator5;
	public EddyLinkLabel labAjuda1;
	private JPanel pnlBaixo;
	private JPanel pnlCentro;
	private JPanel pnlCorpo;
	private JComboBox txtDTCE;
	private JTextField txtNome;
	private EddyNumericField txtNumero;
	private JComboBox txtPlanoContas;
	private JComboBox txtRTCE;
	
	
	/** Creates new form FichaRetencaoCad */
	public FichaRetencaoCad(Acesso acesso,String[] chave_valor) {		
            // The key column list must match the order of chave_valor, because isUnico indexes
            // that array by position.
            super(acesso,"CONTABIL_FICHA_EXTRA",new String[]{"ID_EXERCICIO","ID_ORGAO","ID_EXTRA","TIPO_FICHA"},chave_valor);
            this.acesso = acesso;
            this.chave_valor = chave_valor;            
            // Components must exist before setRoot and the combo fillers use them, so
            // initComponents runs first.
            initComponents();            
            setRoot(pnlCorpo);                
            // The combos are filled before the record's values are put into the fields on the
            // editing path.
            preencherCombos();
            
            if (isInsercao()) {
                Util.limparCampos(pnlCorpo);
                iniciando = false;
            } else {                
                // Only the editing path loads values. Right after that, txtNumero holds the stored
                // ID_EXTRA, whose component name matches the key column.
                inserirValoresCampos();
                
                // Parses the loaded number so that a later save can tell whether it was changed.
                // For example, a record loaded as 12 stores 12 here.
                id_ficha_anterior = Integer.parseInt(txtNumero.getText());
                
                iniciando=false;
            }
            
	}
        
        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * Prepares the form for another entry after a successful save. It resets the key values to
         * null and clears every field under pnlCorpo, which also holds the button panel. Focus
         * then goes back to the number field.
         */
        private void novoRegistro() {
            setChaveValor(null);

            Util.limparCampos(pnlCorpo);

            txtNumero.requestFocus();
        }
        
                
        /**
         * Returns true when the typed number can be saved without clashing with another type 'O'
         * row. On insertion it counts rows for the current global exercise and organ. On editing
         * it uses the record's own exercise and organ from chave_valor. Any count above zero shows
         * an alert and returns false. The text is parsed as an int, so callers must first make
         * sure it is not empty, as salvar does.
         */
        private boolean isUnico() {
            
            if (isInsercao()) {
                // Builds the query by concatenation. The number goes in as a parsed int and the
                // organ id goes through Util.quotarStr. TIPO_FICHA is fixed to 'O', the same value
                // camposExtrasInserir writes.
                String sql = "select count(*) from CONTABIL_FICHA_EXTRA where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXTRA = " + Integer.parseInt(txtNumero.getText().trim()) + " and TIPO_FICHA = 'O'";
                boolean out = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) == 0;

                if (!out) {
                    Util.mensagemAlerta("Já existe uma ficha de retenção com o número digitado!");
                }

                return out;
            } else { 
                
                // número da ficha não foi alterado na edição
                if (id_ficha_anterior == Integer.parseInt(txtNumero.getText())) {
                    // Unchanged number on edit: the row being edited would match its own count, so
                    // the query is skipped. For example, a record loaded as 12 and saved as 12
                    // returns true at once. Changed to 15, it runs the count for 15.
                    return true;
                }
                
                // Uses the stored key values instead of Global, so an edited record is checked
                // within the exercise and organ it belongs to.
                String sql = "select count(*) from CONTABIL_FICHA_EXTRA where ID_EXERCICIO = " + Integer.parseInt(chave_valor[0].trim()) + " and ID_ORGAO = " + Util.quotarStr(chave_valor[1]) + " and ID_EXTRA = " + Integer.parseInt(txtNumero.getText().trim()) + " and TIPO_FICHA = 'O'";
                boolean out = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) == 0;

                if (!out) {
                    Util.mensagemAlerta("Já existe uma ficha de retenção com o número digitado!");
                }

                return out;
            }

        }

	/**
	 * Validates the form before saving. Checks run in order: empty number, empty description, then
	 * uniqueness. The first failure shows its own message and returns false, so isUnico never
	 * parses an empty number.
	 */
	@Override
          
        public boolean salvar() {
            if (txtNumero.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Informe o código da ficha de retenção!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            if (txtNome.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Informe a descção da ficha  de retenção!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            if (!isUnico()) {
                return false;
            }
            
            return true;
        
        }
        
        /**
         * Fills all three combos once, during construction. Calling it again would append the same
         * items a second time.
         */
        private void preencherCombos() {
            preencherPlanoConta();            
            preencherRTCE();
            preencherDTCE();
        }
        
        public void antesInserir() {
        }

        @Override
        protected void aposInserir() {
        }

        /**
         * Adds fixed items, each with a display text and a stored code. The code is what the combo
         * named ID_RTCE holds as its value.
         */
        private void preencherRTCE() {
            CampoValor cv = new CampoValor("10000011 Consignações - INSS", "10000010");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000011 Consignações - Previdência Própria", "10000011");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000012 Consignações - ISS", "10000012");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000013 Consignações - IR", "10000013");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000014 Consignações - Outras", "10000014");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000015 Débitos de Tesouraria", "10000015");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000016 Depósitos", "10000016");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000017 Outras Operações", "10000017");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000018 Consignações Previdências - Fundef Magistério", "10000018");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000019 Consignações Previdências - Fundef Outras Despesas", "10000019");
            txtRTCE.addItem(cv);
            cv = new CampoValor("10000020 Consignações Previdências - Saúde", "10000020");
            txtRTCE.addItem(cv);
            
        }

        /**
         * Adds fixed items for the combo named ID_DTCE in the same text and code form as
         * preencherRTCE.
         */
        private void preencherDTCE() {
            CampoValor cv = new CampoValor("20000011 Restos a Pagar", "20000010");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000011 Serviços da Dívida", "20000011");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000012 Débitos de Tesouraria", "20000012");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000013 Consignações - INSS", "20000013");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000014 Consignações - Previdência Própria", "20000014");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000015 Consignações - ISS", "20000015");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000016 Consignações - IR", "20000016");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000017 Consignações - Outras", "20000017");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000018 Depósitos", "20000018");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000019 Outras Operações", "20000019");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000020 Consignações Previdênciarias - Fundef Magistério", "20000020");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000021 Consignações Previdênciarias - Fundef Outras Despesas", "20000021");
            txtDTCE.addItem(cv);
            cv = new CampoValor("20000022 Consignações Previdênciarias - Saúde", "20000022");
            txtDTCE.addItem(cv);
            
        }
        
        /**
         * Lists the level-6 plan accounts of the current exercise whose ID_PLANO starts with 4 or
         * 1, sorted by ID_PLANO. Each row gives ID_PLANO, NOME and ID_REGPLANO.
         */
        private void preencherPlanoConta() {
          String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA WHERE ID_EXERCICIO = "+ Global.exercicio + " and NIVEL = 6 AND (ID_PLANO LIKE '4%' or ID_PLANO LIKE '1%') ORDER BY ID_PLANO";
          Vector v = acesso.getMatrizPura(sql);
          for (int i = 0; i < v.size(); i++) {
              Object[] tb = (Object[]) v.get(i);
              // Each item shows the account number formatted with PlanoConta.mascara, then " - "
              // and the name. It stores ID_REGPLANO as its value. For example, a row with
              // ID_REGPLANO 870 shows the masked number and name but holds "870".
              CampoValor cv = new CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
              
              txtPlanoContas.addItem(cv);
          }
           
        }

        
    /**
     * Supplies columns that have no field on the form, so every new row gets them. The current
     * global exercise, the global organ id, TIPO_FICHA "O" and ID_TITULO "4" each come paired with
     * their column name.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[4];
        campos[0] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        campos[1] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        // Must stay equal to the 'O' used by both queries in isUnico, or the duplicate check would
        // look at a different set of rows.
        campos[2] = new CampoValor("O", "TIPO_FICHA");
        campos[3] = new CampoValor("4", "ID_TITULO");
        return campos;
    }

    /**
     * Returns null instead of an array when saving an existing record, so this class passes no
     * extra columns on update.
     */
    public CampoValor[] camposExtrasSalvar() {  
        return null;
    }
    
    /**
     * The superclass closes the form first. The callback runs afterwards, and only if one was set.
     */
    @Override
    public void fechar() {
        super.fechar();
        
        if(callback!=null)
                callback.acao();
    }
    
    /**
     * Clears only the number and the description. novoRegistro instead clears every field under
     * pnlCorpo.
     */
    private void limparFichaExtra() {
        txtNumero.setText("");
        txtNome.setText("");
    }
    
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

        jPanel1 = new JPanel();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        jLabel25 = new JLabel();
        txtNome = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel26 = new JLabel();
        txtPlanoContas = new JComboBox<Object>();
        jLabel28 = new JLabel();
        txtRTCE = new JComboBox<Object>();
        jLabel29 = new JLabel();
        txtDTCE = new JComboBox<Object>();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        // Any focus given to the form itself is passed on to the number field through
        // formFocusGained.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Ficha N°:");

        // The number field accepts only integers with an empty decimal format. This matters
        // because isUnico and the constructor read its text with Integer.parseInt.
        txtNumero.setDecimalFormat("");
        txtNumero.setFont(new Font("Dialog", 1, 11));
        txtNumero.setIntegerOnly(true);
        // The component name matches the key column ID_EXTRA.
        txtNumero.setName("ID_EXTRA");

        jLabel25.setFont(new Font("Dialog", 1, 11));
        jLabel25.setText("Descrição:");

        txtNome.setFont(new Font("Dialog", 1, 11));
        // Named after the NOME column. salvar rejects it when it is blank after trimming.
        txtNome.setName("NOME");

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/img/dialogo_16.png")));
        jLabel1.setText("Observação");

        jLabel2.setFont(new Font("Dialog", 0, 11));
        jLabel2.setText("Cadastre aqui as fichas de receitas orçamentarias que recebem retenções");

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setForeground(new Color(0, 0, 255));
        jLabel26.setText("Conta Contábil:");

        txtPlanoContas.setBackground(new Color(254, 254, 254));
        txtPlanoContas.setFont(new Font("Dialog", 1, 11));
        txtPlanoContas.setForeground(new Color(0, 0, 255));
        // Named ID_REGPLANO, the value stored by each item added in preencherPlanoConta.
        txtPlanoContas.setName("ID_REGPLANO");
        // The listener forwards to txtPlanoContasActionPerformed, which has an empty body, so
        // choosing an account triggers nothing else.
        txtPlanoContas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtPlanoContasActionPerformed(evt);
            }
        });

        jLabel28.setFont(new Font("Dialog", 0, 11));
        jLabel28.setText("Código de relacionamento da receita:");

        txtRTCE.setFont(new Font("Dialog", 0, 11));
        // Named ID_RTCE, so its selected item carries one of the codes added by preencherRTCE.
        txtRTCE.setName("ID_RTCE");

        jLabel29.setFont(new Font("Dialog", 0, 11));
        jLabel29.setText("Código de relacionamento da despesa:");

        txtDTCE.setFont(new Font("Dialog", 0, 11));
        // Named ID_DTCE, so its selected item carries one of the codes added by preencherDTCE.
        txtDTCE.setName("ID_DTCE");

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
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
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 12));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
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
        // Lays out the buttons in one row, in the order Salvar & Novo, Salvar & Fechar and
        // Cancelar, with Cancelar fixed at 95 pixels. A stretching gap pushes the help link to the
        // right edge.
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(6, 6, 6)
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The button panel pnlBaixo is placed inside pnlCorpo. It therefore lies under the root
        // given to setRoot and the panel cleared by Util.limparCampos.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Account and description widths grow with the form, while txtDTCE is fixed at 431 pixels
        // and txtNumero at 49.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel29)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtPlanoContas, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jLabel26)
                                    .add(jLabel28)
                                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                        .add(GroupLayout.LEADING, txtRTCE, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, jLabel1))
                                    .add(txtDTCE, GroupLayout.PREFERRED_SIZE, 431, GroupLayout.PREFERRED_SIZE)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(jLabel15)
                                        .add(18, 18, 18)
                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)))
                                .add(0, 136, Short.MAX_VALUE))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel25)
                                .add(9, 9, 9)
                                .add(txtNome)))
                        .addContainerGap())))
        );
        // Top to bottom: number, description, account, the ID_DTCE combo, then the ID_RTCE combo.
        // The note and the button panel come last. Each input is fixed at 28 pixels high.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel25)
                    .add(txtNome, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .add(21, 21, 21)
                .add(jLabel26)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtPlanoContas, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel29)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtDTCE, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel28)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtRTCE, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .add(32, 32, 32)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2)
                .add(18, 18, 18)
                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlCentro.add(pnlCorpo, BorderLayout.CENTER);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);
    }

    private void formFocusGained(FocusEvent evt) {
        txtNumero.requestFocus();
    }

    /**
     * "Salvar & Novo": sets the flag to true, then calls aplicar. On success the form is cleared
     * for the next entry. On failure, an error dialog appears only if the superclass recorded a
     * message, since a validation failure in salvar already showed its own alert.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {
        _novoRegistro = true;
        if (aplicar()) {
            novoRegistro();
        }
        else {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * "Salvar & Fechar": same as Salvar & Novo, except the flag is false and after a successful
     * save the form is cleared and then closed. On failure the form stays open.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        _novoRegistro = false;
        if (aplicar()) {
            // Clearing before fechar means that when the callback runs, the form already has a
            // null key and empty fields.
            novoRegistro();
            fechar();
        }
        else {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }

    /**
     * Opens the help page in the browser through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Fichas Orçamentárias de Retenção");
    }

    private void txtPlanoContasActionPerformed(ActionEvent evt) {
    }	

	protected void antesAlterar() {
	}

	@Override
	protected void aposAlterar() {
	}
        
}
