/*
 * Builds remittance text files for unexported payment orders (OPs) and then marks those orders as
 * exported, all inside one database transaction. getCondicao builds a select and a shared where
 * clause from the dialog fields, and setDatas binds its two date placeholders. gerarArquivo walks
 * the rows in order, opening a new Arquivo (via novoArquivo) whenever ID_CONTA changes and a new
 * LoteOrdemPagamento (via novoLote) whenever the forma de lançamento changes, and adds a SegmentoA
 * and SegmentoB pair per row. salvarArquivos writes one file per Arquivo to a chosen directory;
 * only after that succeeds does the same where clause drive the update and the commit. The loteNum
 * field is shared state: gerarArquivo resets it for each Arquivo and novoLote consumes and
 * advances it.
 */
package contabil.pagamento.febraban;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import contabil.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Modal HotkeyDialog whose F7 hook runs the export and whose F5 hook closes the dialog; the
 * on-screen buttons call the same hooks.
 */
public class DlgFebrabanOP extends HotkeyDialog {

	/**
	 * Source of new transactions, the SGBD name that picks the SQL dialect and the sequence call,
	 * and the matrix query used to fill the account combo.
	 */
	private Acesso acesso;
	/**
	 * Formats a date as eight digits, day then month then year; callers pass the text to
	 * Integer.parseInt, so a day below 10 loses its leading zero and the int has seven digits.
	 */
	private SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
	/**
	 * HH is the 24-hour clock hour (00 to 23), and the int drops a leading
	 * zero.
	 */
	private SimpleDateFormat hor = new SimpleDateFormat("HHmmss");
	/**
	 * Number given to the next lote of the current Arquivo. gerarArquivo sets it to 1 for every
	 * new Arquivo and novoLote increments it after use, so the initial 0 is overwritten before the
	 * first lote is built, because the first row always opens an Arquivo.
	 */
	private int loteNum = 0;
	/**
	 * Fixed at construction. When true, the dialog exports one OP by number through the grouped
	 * query, and the end-number, date and account controls are hidden.
	 */
	private boolean agruparFornecedor;

	/**
	 * Default mode: range of OPs, one Segmento pair per order item.
	 */
	public DlgFebrabanOP(java.awt.Window parent, Acesso acesso) {
		this(parent, acesso, false);
	}

	/**
	 * initComponents must run first, because the later lines hide or fill the components it
	 * creates.
	 */
	public DlgFebrabanOP(java.awt.Window parent, Acesso acesso, boolean agruparFornecedor) {
		super(parent, true);
		initComponents();
		this.acesso = acesso;
		this.agruparFornecedor = agruparFornecedor;

		setLocationRelativeTo(parent);
		txtOPIni.requestFocus();

		// The hidden check boxes are never ticked here, so getCondicao adds no date or account
		// filter in grouped mode, and setDatas binds nothing.
		if (agruparFornecedor) {
			txtOPFim.setVisible(false);

			jLabel1.setVisible(false);

			ckData.setVisible(false);
			jLabel3.setVisible(false);
			txtData1.setVisible(false);
			txtData2.setVisible(false);

			ckConta.setVisible(false);
			txtConta.setVisible(false);
		} else {
			// In grouped mode the combo stays empty; that is harmless because getCondicao reads
			// the selected item only when ckConta is ticked.
			preencherBancoConta();
		}

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
      Group = new javax.swing.ButtonGroup();
      jPanel1 = new javax.swing.JPanel();
      labTitulo = new javax.swing.JLabel();
      jLabel2 = new javax.swing.JLabel();
      jLabel6 = new javax.swing.JLabel();
      jPanel2 = new javax.swing.JPanel();
      jPanel4 = new javax.swing.JPanel();
      btnVisualizar = new javax.swing.JButton();
      btnCancelar = new javax.swing.JButton();
      jSeparator3 = new javax.swing.JSeparator();
      pnlCorpo = new javax.swing.JPanel();
      jSeparator1 = new javax.swing.JSeparator();
      txtOPFim = new componente.EddyNumericField();
      txtOPIni = new componente.EddyNumericField();
      jLabel1 = new javax.swing.JLabel();
      txtConta = new javax.swing.JComboBox<>();
      ckConta = new javax.swing.JCheckBox();
      ckData = new javax.swing.JCheckBox();
      txtData1 = new componente.EddyFormattedTextField();
      jLabel3 = new javax.swing.JLabel();
      txtData2 = new componente.EddyFormattedTextField();
      jLabel4 = new javax.swing.JLabel();

      // Closing through the window frame disposes the dialog, as the F5 path does.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Arquivo OP - FEBRABAN");
      jPanel1.setBackground(new java.awt.Color(237, 237, 237));
      jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
      labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
      labTitulo.setText("ORDEM DE PAGAMENTO - FEBRABAN");

      jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel2.setText("Selecione as opções para a exportação");

      jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/financial_48.png")));

      org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
               .add(labTitulo)
               .add(jLabel2))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 108, Short.MAX_VALUE)
            .add(jLabel6)
            .addContainerGap())
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
               .add(jPanel1Layout.createSequentialGroup()
                  .add(labTitulo)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(jLabel2))
               .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
      );
      getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

      jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
      jPanel2.setLayout(new java.awt.BorderLayout());

      jPanel4.setBackground(new java.awt.Color(237, 237, 237));
      jPanel4.setOpaque(false);
      btnVisualizar.setBackground(new java.awt.Color(255, 255, 255));
      btnVisualizar.setFont(new java.awt.Font("SansSerif", 0, 12));
      btnVisualizar.setMnemonic('O');
      btnVisualizar.setText("F7 - Exportar");
      // The Exportar button and the F7 key both reach eventoF7, so the export runs through one
      // path.
      btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnVisualizarActionPerformed(evt);
         }
      });

      btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
      btnCancelar.setFont(new java.awt.Font("SansSerif", 0, 12));
      btnCancelar.setMnemonic('C');
      btnCancelar.setText("F5 - Cancelar");
      btnCancelar.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnCancelarActionPerformed(evt);
         }
      });

      jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
      jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
      org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
      jPanel4.setLayout(jPanel4Layout);
      jPanel4Layout.setHorizontalGroup(
         jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
            .addContainerGap(211, Short.MAX_VALUE)
            .add(btnVisualizar)
            .add(5, 5, 5)
            .add(btnCancelar)
            .addContainerGap())
      );
      jPanel4Layout.setVerticalGroup(
         jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(jPanel4Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
               .add(btnVisualizar)
               .add(btnCancelar))
            .addContainerGap(14, Short.MAX_VALUE))
      );
      jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

      getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

      pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
      jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
      jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
      txtOPFim.setForeground(new java.awt.Color(0, 0, 255));
      txtOPFim.setDecimalFormat("");
      txtOPFim.setFont(new java.awt.Font("SansSerif", 1, 11));
      // Both OP fields take integers only; getCondicao passes their text through Util.parseSqlInt
      // before putting it into SQL.
      txtOPFim.setIntegerOnly(true);
      txtOPFim.setName(""); // NOI18N

      txtOPIni.setForeground(new java.awt.Color(0, 0, 255));
      txtOPIni.setDecimalFormat("");
      txtOPIni.setFont(new java.awt.Font("SansSerif", 1, 11));
      txtOPIni.setIntegerOnly(true);
      txtOPIni.setName(""); // NOI18N

      jLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
      jLabel1.setText("à");

      txtConta.setFont(new java.awt.Font("Dialog", 0, 11));
      // Selecting an account has no side effect; the combo is read only when the export runs.
      txtConta.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            txtContaActionPerformed(evt);
         }
      });

      ckConta.setBackground(new java.awt.Color(255, 255, 255));
      ckConta.setFont(new java.awt.Font("Dialog", 0, 11));
      ckConta.setText("Conta:");
      ckConta.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            ckContaActionPerformed(evt);
         }
      });

      ckData.setBackground(new java.awt.Color(255, 255, 255));
      ckData.setFont(new java.awt.Font("Dialog", 0, 11));
      ckData.setText("Data:");
      ckData.setMaximumSize(null);
      ckData.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            ckDataActionPerformed(evt);
         }
      });

      txtData1.setFont(new java.awt.Font("Dialog", 1, 11));
      // Dates are typed as dd/MM/yyyy; setDatas checks and converts that text only when ckData is
      // ticked.
      txtData1.setMask("##/##/####");
      txtData1.setName(""); // NOI18N
      // Any key pressed in either date field ticks ckData, so typing a date turns the date filter
      // on without a separate click.
      txtData1.addKeyListener(new java.awt.event.KeyAdapter() {
         public void keyPressed(java.awt.event.KeyEvent evt) {
            txtData1KeyPressed(evt);
         }
      });

      jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
      jLabel3.setText("à");

      txtData2.setFont(new java.awt.Font("Dialog", 1, 11));
      txtData2.setMask("##/##/####");
      txtData2.setName(""); // NOI18N
      txtData2.addKeyListener(new java.awt.event.KeyAdapter() {
         public void keyPressed(java.awt.event.KeyEvent evt) {
            txtData2KeyPressed(evt);
         }
      });

      jLabel4.setText("OP nº:");

      org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
      pnlCorpo.setLayout(pnlCorpoLayout);
      pnlCorpoLayout.setHorizontalGroup(
         pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
         .add(pnlCorpoLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
               .add(pnlCorpoLayout.createSequentialGroup()
                  .add(ckData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                  .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                  .add(0, 0, Short.MAX_VALUE))
               .add(pnlCorpoLayout.createSequentialGroup()
                  .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                     .add(ckConta)
                     .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel4)
                        .add(17, 17, 17)
                        .add(txtOPIni, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtOPFim, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                  .addContainerGap(129, Short.MAX_VALUE))))
         .add(pnlCorpoLayout.createSequentialGroup()
            .add(31, 31, 31)
            .add(txtConta, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
      );
      pnlCorpoLayout.setVerticalGroup(
         pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(pnlCorpoLayout.createSequentialGroup()
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
               .add(txtOPIni, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
               .add(jLabel1)
               .add(txtOPFim, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
               .add(jLabel4))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
               .add(ckData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
               .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
               .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
               .add(jLabel3))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(ckConta)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(txtConta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addContainerGap(20, Short.MAX_VALUE))
      );
      getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

      // Sizes the dialog to its contents; the constructor then centres it on the parent.
      pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Exportar button, same as F7.
	 */
	private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
		eventoF7();
	}//GEN-LAST:event_btnVisualizarActionPerformed

	/**
	 * Cancelar button, same as F5.
	 */
	private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
		eventoF5();
	}//GEN-LAST:event_btnCancelarActionPerformed

	/**
	 * The account combo and both check boxes have no action of their own; their state is read in
	 * getCondicao and setDatas.
	 */
	private void txtContaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtContaActionPerformed
	}//GEN-LAST:event_txtContaActionPerformed

	private void ckContaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ckContaActionPerformed
	}//GEN-LAST:event_ckContaActionPerformed

	private void ckDataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ckDataActionPerformed
	}//GEN-LAST:event_ckDataActionPerformed

	/**
	 * Makes the date filter active as soon as the user types a start date.
	 */
	private void txtData1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtData1KeyPressed
		ckData.setSelected(true);
	}//GEN-LAST:event_txtData1KeyPressed

	private void txtData2KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtData2KeyPressed
		ckData.setSelected(true);
	}//GEN-LAST:event_txtData2KeyPressed

	/**
	 * F5 closes the dialog without exporting anything.
	 */
	protected void eventoF5() {
		fechar();
	}

	@Override
	protected void eventoF7() {
		gerarArquivo();
	}

	/**
	 * Disposing the dialog releases its window; no transaction is open at this point.
	 */
	private void fechar() {
		dispose();
	}

	/**
	 * Keeps only ASCII digits and parses them as a Long; for example "12.345/0001-6" gives
	 * 1234500016. A string with no digits throws NumberFormatException, null throws
	 * NullPointerException, and more than 19 digits overflow and throw. gerarArquivo relies on
	 * these exceptions to report bad documents and accounts.
	 */
	public static Long num(String s) {
		StringBuilder num = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				num.append(c);
			}
		}
		return Long.parseLong(num.toString());
	}

	/**
	 * Keeps ASCII letters, digits, '-' and '.', turns each space into '_', and drops everything
	 * else, including accented letters; for example "Ab C/D" becomes "Ab_CD". The result is used
	 * inside the output file name.
	 */
	public static String fname(String s) {
		StringBuilder fname = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c == '-') || (c == '.')) {
				fname.append(c);
			} else if (c == ' ') {
				fname.append('_');
			}
		}
		return fname.toString();
	}

	/**
	 *
	 * @param s
	 * @return Um array de strings onde s[0] é o número do agência/conta e s[1]
	 * é o dígito verificador
	 */
	public static String[] separarDv(String s) {
		// A null input gives number "0" with an empty digit, so a missing value parses instead of
		// failing.
		if (s == null) {
			return new String[]{"0", ""};
		}
		// Trimming stops a leading space from being taken as the separator.
		s = s.trim();
		String n = "";
		boolean innum = true;
		StringBuilder num = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only digits and X or x are kept; any other character, such as '.', is dropped
			// without ending the number part.
			if ((c >= '0' && c <= '9') || (c == 'X') || (c == 'x')) {
				num.append(c);
			} else if ((c == '-') || (c == '/') || (c == '\\') || (c == ' ')) {
				if (innum) {
					n = num.toString();
					innum = false;
					num = new StringBuilder();
				}
			}
		}
		// With no separator the whole digit string is the number and the digit is empty, for
		// example "12345" gives {"12345", ""}. An input such as "-5" gives an empty number, which
		// makes the caller's parse fail.
		if (innum) {
			return new String[]{num.toString(), ""};
		} else {
			return new String[]{n, num.toString()};
		}
	}

	/**
	 * Unchecked, so getCondicao, setDatas and the row loop can abort without declaring it.
	 * gerarArquivo catches it and shows its text as an error message, and its finally closes the
	 * connection without a commit.
	 */
	private class ErroValidacao extends RuntimeException {

		public ErroValidacao(String s) {
			super(s);
		}

	}

	/**
	 * Builds one lote header from the paying account's data, attaches it to arq, and returns it so
	 * that the caller can add segments. The lote takes the current loteNum, which is then
	 * advanced.
	 */
	private LoteOrdemPagamento novoLote(
			EddyConnection c,
			Arquivo arq,
			String empEndereco,
			Integer empNumero,
			String empCidade,
			String empCep,
			String empEstado,
			int empCodBanco,
			int empAgencia,
			String empDvAgencia,
			Long empCC,
			String empDvCC,
			String empNome,
			int formaLancamento,
			int idConta
	) throws SQLException {
		LoteOrdemPagamento lop = new LoteOrdemPagamento();
		lop.setCodBancoCompensacao(empCodBanco);
		// Read before the increment at the end, so the first lote of each Arquivo gets 1.
		lop.setLoteServico(loteNum);
		lop.setAgenciaMantenedoraConta(empAgencia);
		lop.setTipoServico(98);
		lop.setFormaLancamento(formaLancamento);
		// Looks up, for this account of the current orgao, the registered CNPJ and the convention
		// code that goes into the header.
		String sql
				= "select CC.CNPJ, C.COD_CONVENIO_FEBRABAN from CONTABIL_CONTA_CNPJ CC \n"
				+ "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA_CNPJ = CC.ID_CONTA_CNPJ AND C.ID_ORGAO = CC.ID_ORGAO\n"
				+ "where C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and C.ID_CONTA = " + idConta;
		ResultSet rs = c.createEddyStatement().executeQuery(sql);
		String codConvenio = "";
		String cnpj = "";

		// With no matching row, cnpj stays empty and num(cnpj) below throws NumberFormatException.
		if (rs.next()) {
			cnpj = rs.getString("CNPJ");
			codConvenio = rs.getString("COD_CONVENIO_FEBRABAN");
			rs.getStatement().close();
		}
		lop.setTipoInscricaoEmpresa(2);
		lop.setNumeroInscricaoEmpresa(num(cnpj));

		lop.setCodConvenioBanco(codConvenio);
		lop.setAgenciaMantenedoraConta(empAgencia);
		lop.setDvAgenciaMantenedoraConta(empDvAgencia);
		lop.setContaCorrente(empCC);
		lop.setDvContaCorrente(empDvCC);
		lop.setNomeEmpresa(empNome);
		lop.setMensagem("");
		lop.setNomeRua(empEndereco);
		lop.setNumeroLocal(empNumero);
		lop.setCidade(empCidade);
		// Expects a CEP of at least eight characters with the five-digit prefix first: "12345678"
		// gives 12345 and complement "678". Shorter text throws StringIndexOutOfBoundsException.
		lop.setCep(num(empCep.substring(0, 5)).intValue());
		lop.setComplementoCep(empCep.substring(5, 8));
		lop.setEstado(empEstado);
		lop.setCodOcorrenciasRetorno("");
		// Added to the Arquivo before loteNum moves on, so the lotes of a file are listed in
		// number order.
		arq.getLotesOP().add(lop);
		loteNum++;
		return lop;
	}

	/**
	 * Builds the file header for one paying account, using the same CNPJ and convention-code
	 * lookup as novoLote, and reserves a sequence number for the file.
	 */
	private Arquivo novoArquivo(
			EddyConnection c,
			int empCodBanco,
			int empAgencia,
			String empDvAgencia,
			Long empCC,
			String empDvCC,
			String empNome,
			String empNomeBanco,
			int idConta
	) throws SQLException {
		String sql
				= "select CC.CNPJ, C.COD_CONVENIO_FEBRABAN from CONTABIL_CONTA_CNPJ CC \n"
				+ "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA_CNPJ = CC.ID_CONTA_CNPJ AND C.ID_ORGAO = CC.ID_ORGAO\n"
				+ "where C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "and C.ID_CONTA = " + idConta;
		ResultSet rs = c.createEddyStatement().executeQuery(sql);
		String codConvenio = "";
		String cnpj = "";

		if (rs.next()) {
			codConvenio = rs.getString("COD_CONVENIO_FEBRABAN");
			cnpj = rs.getString("CNPJ");
			rs.getStatement().close();
		}
		// One Date instance feeds both the date and the time, so the two header fields describe
		// the same moment.
		Date agora = new Date();
		Arquivo arq = new Arquivo();
		arq.setCodBancoCompensacao(empCodBanco);
		arq.setLoteServico(0);
		arq.setTipoRegistro(0);
		arq.setTipoInscricaoEmpresa(2);
		arq.setNumeroInscricaoEmpresa(num(cnpj));
		arq.setCodConvenioBanco(codConvenio);
		arq.setAgenciaMantenedoraConta(empAgencia);
		arq.setDvAgencia(empDvAgencia);
		arq.setContaCorrente(empCC);
		arq.setDvContaCorrente(empDvCC);
		arq.setDvAgenciaConta("");
		arq.setNomeEmpresa(empNome);
		arq.setNomeBanco(empNomeBanco);
		arq.setCodRemessaRetorno(1);
		arq.setDataGeracaoArquivo(Integer.parseInt(dt.format(agora)));
		// An hour before 10 loses its leading zero, as the field comment on hor notes; for example
		// a time of 09:15:30 gives 91530.
		arq.setHoraGeracaoArquivo(Integer.parseInt(hor.format(agora)));

		// Any SGBD other than "sqlserver" uses the named generator; SQL Server uses the
		// sequenciador. The number also prefixes the output file name.
		if (!acesso.getSgbd().equals("sqlserver")) {
			arq.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_FEBRABAN_ARQ"));
		} else {
			arq.setNumeroSequencialArquivo(Acesso.sequenciadorSqlServer(c, "OP_FEBRABAN_ARQ"));
		}

		arq.setDensidadeGravacaoArquivo(0);
		// The reserved field carries the fixed tag followed by the application version number.
		arq.setUsoReservadoEmpresa("EDDYCONT" + Global.versao.getIntValue());
		return arq;
	}

	/**
	 * Runs the whole export in one transaction: query, build, write files, mark the OPs, commit. A
	 * validation error, a cancelled directory choice or a failed write returns before the update,
	 * so no OP is marked.
	 */
	private void gerarArquivo() {
		if (!Util.confirmado("Deseja exportar as Ordens de Pagamento? "
				+ "Não será mais possível alterar os registros exportados!")) {
			return;
		}

		try {
			// Every exit path below passes through the finally that closes this connection; commit
			// happens only on the full success path.
			EddyConnection c = acesso.novaTransacao();
			try {
				// Builds the select (out[0]) and the where clause (out[1]); the same where is
				// reused by the update so it marks exactly the filtered OPs.
				String[] out = getCondicao();
				String sql = out[0];
				String where = out[1];
				PreparedStatement ps = c.prepareStatement(sql);
				// Must follow prepareStatement and come before executeQuery; when ckData is ticked
				// the where holds two '?' placeholders that this binds.
				setDatas(ps);
				ResultSet rs = ps.executeQuery();
				// Break detection: ultConta and ultFormaLancamento hold the previous row's values,
				// and arquivo and lote are the open containers the row is added to.
				Integer ultConta = null;
				Integer ultFormaLancamento = null;
				ArrayList<Arquivo> arquivos = new ArrayList<Arquivo>();
				Arquivo arquivo = null;
				LoteOrdemPagamento lote = null;
				// Restarts at 1 in every lote. Each
				// row takes two numbers, A odd and B even (first row 1 and 2, second row 3 and 4).
				int countSeg = 1;
				while (rs.next()) {
					int id_conta = rs.getInt("ID_CONTA");
					int empCodBanco;
					try {
						// getInt gives 0 for SQL NULL, so the catch reports only values that fail
						// to convert to an int.
						empCodBanco = rs.getInt("EMP_COD_BANCO");
					} catch (Exception ex) {
						throw new ErroValidacao("Cód. do banco inválido da conta cód.: " + id_conta);
					}
					int empAgencia;
					try {
						empAgencia = rs.getInt("EMP_AGENCIA");
					} catch (Exception ex) {
						throw new ErroValidacao("Agência inválida da conta cód.: " + id_conta);
					}
					String empDvAgencia;
					long empCC;
					String empDvCC;
					empDvAgencia = rs.getString("EMP_DV_AGENCIA");

					try {
						// A null or digit-free account number throws inside num and is turned into
						// the validation message below.
						empCC = num(rs.getString("EMP_CC"));
						empDvCC = rs.getString("EMP_DV_CC");
					} catch (Exception ex) {
						throw new ErroValidacao("Conta Corrente inválida da conta cód.: " + id_conta);
					}
					String empNome = rs.getString("EMP_NOME");
					String empNomeBanco = rs.getString("EMP_NOME_BANCO");
					String empEndereco = rs.getString("EMP_ENDERECO");
					int empNumero = rs.getInt("EMP_NUMERO");
					String empCidade = rs.getString("EMP_CIDADE");
					String empCep = rs.getString("EMP_CEP");
					String empEstado = rs.getString("EMP_ESTADO");

					String favNome = rs.getString("FAV_NOME");
					int favCodBanco;
					try {
						favCodBanco = rs.getInt("FAV_COD_BANCO");
					} catch (Exception ex) {
						throw new ErroValidacao("Cód. do banco inválido do favorecido '" + favNome + "'");
					}
					String favAgenciaComDv = rs.getString("FAV_AGENCIA_COM_DV");
					String[] tmp;
					int favAgencia;
					String favDvAgencia;
					try {
						// The favorecido's agency and its digit come from one text field;
						// separarDv splits them and the number part must parse as an int.
						tmp = separarDv(favAgenciaComDv);
						favAgencia = Integer.parseInt(tmp[0]);
						favDvAgencia = tmp[1];
					} catch (Exception ex) {
						throw new ErroValidacao("Agência inválida do favorecido '" + favNome + "'");
					}
					boolean mesmoBanco = false;
					boolean poupanca = false;
					// Only the exact text "S" marks a savings account.
					poupanca = (Util.extrairStr(rs.getString("FAV_POUPANCA")).equals("S"));
					// For a transfer within the same bank the agency digit is required and kept;
					// for another bank it is cleared.
					if (empCodBanco == favCodBanco) {
						mesmoBanco = true;
						if (favDvAgencia.trim().isEmpty()) {
							throw new ErroValidacao("Agência sem dígito verificador"
									+ " do favorecido '" + favNome + "'");
						}
					} else {
						favDvAgencia = "";
					}
					String favCcComDv = rs.getString("FAV_CC_COM_DV");
					long favCC;
					String favDvCC;
					try {
						tmp = separarDv(favCcComDv);
						favCC = Long.parseLong(tmp[0]);
						favDvCC = tmp[1];
					} catch (Exception ex) {
						throw new ErroValidacao("Conta Corrente inválida do favorecido '" + favNome + "'");
					}

					int id_ordem = rs.getInt("ID_ORDEM");
					String id_orgao = rs.getString("ID_ORGAO");
					int id_exercicio = rs.getInt("ID_EXERCICIO");
					// sql2 has no ID_REGEMPENHO column, so grouped mode uses 0, which later fills
					// the tail of seuNumero.
					int id_regempenho = agruparFornecedor ? 0 : rs.getInt("ID_REGEMPENHO");

					Date dtPagto = rs.getDate("DT_PAGTO");
					// Adding 0.005 before a two-place cut rounds half up: 10.125 becomes 10.130
					// and then 10.13, while 10.124 becomes 10.129 and then 10.12.
					double vlPagto = Util.truncarValor(rs.getDouble("VL_PAGTO") + 0.005, 2);
					Date dtVencimento = rs.getDate("DT_VENCIMENTO");

					// sql2 has no TIPO_DESPESA or ID_EMPENHO, so grouped mode uses a fixed type
					// and the order number for the document reference.
					String tipoDespesa = agruparFornecedor ? "OP_AGR_F" : rs.getString("TIPO_DESPESA");
					int codEmpenho = agruparFornecedor ? rs.getInt("ID_ORDEM") : rs.getInt("ID_EMPENHO");

					int formaLancamento;
					
					// A savings account takes precedence over the bank comparison, so a same-bank
					// savings payee still gets 5.
					if (poupanca) {
						formaLancamento = 5; //crédito em conta poupanca
					} else {
						formaLancamento = mesmoBanco ? 1 : 3;
					}

					// A change of ID_CONTA from the previous row starts a new file. Accounts
					// appearing in row order A, B, A produce three Arquivo objects, not two.
					// Clearing ultFormaLancamento forces the next check to open the file's first
					// lote.
					if (ultConta == null || !ultConta.equals(id_conta)) {
						arquivo = novoArquivo(c, empCodBanco, empAgencia, empDvAgencia, empCC,
								empDvCC, empNome, empNomeBanco, id_conta);
						arquivos.add(arquivo);
						ultConta = id_conta;
						loteNum = 1; //reiniciar o numero do lote para o novo arquivo
						ultFormaLancamento = null;
					}

					// Within one file, each change of forma opens a new lote. Rows with forms 1,
					// 1, 3, 1 give lotes 1, 2 and 3, the last row going to lote 3. countSeg
					// restarts for the new lote.
					if (ultFormaLancamento == null || !ultFormaLancamento.equals(formaLancamento)) {
						lote = novoLote(c, arquivo, empEndereco, empNumero, empCidade, empCep,
								empEstado, empCodBanco, empAgencia, empDvAgencia, empCC,
								empDvCC, empNome, formaLancamento, id_conta);
						ultFormaLancamento = formaLancamento;
						countSeg = 1;
					}

					// Added once per row, so an OP with several items appears that many times in
					// the list and in the file name.
					arquivo.getOps().add(id_ordem);

					//Segmento A
					SegmentoA sa = new SegmentoA();
					sa.setCodBancoCompensacao(empCodBanco);
					sa.setLoteServico(lote.getLoteServico());
					sa.setNumeroSequencial(countSeg++);
					sa.setTipoMovimento(0);
					sa.setCodInstrucaoMovimento(0);
					// Same bank gives 0. Otherwise the value decides: 3000.00 gives 18, while
					// 2999.99 gives 700.
					if (mesmoBanco) {
						sa.setCodCamaraCentralizadora(0);
					} else if (vlPagto >= 3000) {
						sa.setCodCamaraCentralizadora(18);
					} else {
						sa.setCodCamaraCentralizadora(700);
					}
					sa.setCodBancoFavorecido(favCodBanco);
					sa.setAgenciaMantenedoraContaFavorecido(favAgencia);
					sa.setDvAgenciaMantenedoraContaFavorecido(favDvAgencia);
					sa.setContaCorrente(favCC);
					sa.setDvContaCorrente(favDvCC);
					sa.setDvAgenciaConta("");
					sa.setNomeFavorecido(favNome);
					String seuNumero;
					if (agruparFornecedor) {
						// Grouped: the six-digit order number, then "0", then the 13-digit
						// zero-padded regempenho (always 0 here). Order 42 gives "000042" + "0" +
						// thirteen zeros, 20 characters in all.
						seuNumero = Util.formatarDecimal("000000", id_ordem) + "0" + Util.Texto.strZero(id_regempenho, 13);
					} else {
						// Ungrouped: the first two characters of the orgao id, then the four-digit
						// exercício, then "0", then the 13-digit regempenho, also 20 characters.
						// id_orgao must have at least two characters or substring throws.
						seuNumero = id_orgao.substring(0, 2)
								+ Util.formatarDecimal("0000", id_exercicio) + "0"
								+ Util.Texto.strZero(id_regempenho, 13);
					}

					sa.setSeuNumero(seuNumero);
					sa.setDataPagamento(Integer.parseInt(dt.format(dtPagto)));
					sa.setTipoMoeda("BRL");
					// Quantity and payment value are both the rounded payment amount.
					sa.setQuantidadeMoeda(vlPagto);
					sa.setValorPagamento(vlPagto);
					sa.setNossoNumero("");
					sa.setDataRealPagamento(0);
					sa.setValorRealPagamento(0.0);
					sa.setOutrasInformacoes("");
					sa.setCodFinalidadeDoc("");
					sa.setCodFinalidadeTed("");
					sa.setCodFinalidadeComplementar("");
					sa.setAvisoFavorecido(5);
					sa.setCodOcorrenciasRetorno("");
					lote.getSegmentos().add(sa);

					//Segmento B
					SegmentoB sb = new SegmentoB();
					sb.setCodBancoCompensacao(empCodBanco);
					sb.setLoteServico(lote.getLoteServico());
					sb.setNumeroSequencial(countSeg++);
					// The favorecido's address and document fields are read only here, because
					// only the B segment uses them.
					String favEndereco = rs.getString("FAV_ENDERECO");
					int favNumero = rs.getInt("FAV_NUMERO");
					String favCidade = rs.getString("FAV_CIDADE");
					String favCep = rs.getString("FAV_CEP");
					String favEstado = rs.getString("FAV_ESTADO");
					String favBairro = rs.getString("FAV_BAIRRO");
					int favTipoInscricao = rs.getInt("FAV_TIPO_INSCRICAO");
					String favInscricao = rs.getString("FAV_INSCRICAO");

					// Maps the supplier's ID_TIPO to the code written to the file: 1 to 2, 2 to 1,
					// 3 to 0, and any other value, including 0 from a NULL column, to 9.
					switch (favTipoInscricao) {
						case 1:
							favTipoInscricao = 2;
							break;
						case 2:
							favTipoInscricao = 1;
							break;
						case 3:
							favTipoInscricao = 0;
							break;
						default:
							favTipoInscricao = 9; //outros
					}

					sb.setTipoInscricaoFav(favTipoInscricao);
					// A null or digit-free inscription is reported as ErroValidacao.
					try {
						sb.setNumInscricaoFav(num(favInscricao));
					} catch (Exception ex) {
						throw new ErroValidacao("CPF/CNPJ inválido do favorecido '" + favNome + "'");
					}
					sb.setLogradouro(favEndereco);
					sb.setNumero(favNumero);
					sb.setComplemento("");
					sb.setBairro(favBairro);
					sb.setCidade(favCidade);
					// Same eight-character CEP layout as for the company in novoLote.
					sb.setCep(num(favCep.substring(0, 5)).intValue());
					sb.setComplementoCep(favCep.substring(5, 8));
					sb.setEstado(favEstado);
					// Written as the eight-digit text itself, not parsed to an int like the
					// payment date.
					sb.setDataVencimentoNominal(dt.format(dtVencimento));
					sb.setValorDocNominal(vlPagto);
					sb.setValorAbatimento(0.0);
					sb.setValorDesconto(0.0);
					sb.setValorMora(0.0);
					sb.setValorMulta(0.0);
					// For example grouped OP 42 gives "REF OP_AGR_F 42"; ungrouped rows use the
					// empenho's type and ID_EMPENHO.
					sb.setCodDocFav("REF " + tipoDespesa + " " + codEmpenho);
					sb.setAvisoFav("6");
					lote.getSegmentos().add(sb);

				}
				// Closes the select before the files are written and the update runs.
				rs.getStatement().close();

				// No rows means no Arquivo; returning here skips the update, and the finally
				// closes the uncommitted transaction.
				if (arquivos.isEmpty()) {
					Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
					return;
				}
				// sem arquivos gravados, as OPs não são marcadas como exportadas
				if (!salvarArquivos(arquivos)) {
					return;
				}
				// The update reuses the select's where text and binds the same dates, so it hits
				// the same OPs the files were built from.
				sql = "update CONTABIL_ORDEM_PAGTO OP set OP.EXPORTADO_FEBRABAN = 'S'\n"
						+ where;
				ps = c.prepareStatement(sql);
				setDatas(ps);
				ps.executeUpdate();
				ps.close();
				// The only commit; marking and file writing succeed or stop together because every
				// earlier failure skips this line.
				c.commit();
			} finally {
				// Runs on every exit, including early returns and exceptions, so an uncommitted
				// transaction is never left open.
				c.close();
			}
		} catch (ErroValidacao ex) {
			Util.mensagemErro(ex.getMessage());
		} catch (SQLException ex) {
			Util.erro("Falha ao gerar arquivo.", ex);
		}
	}

	//propriedades
	private javax.swing.ButtonGroup Group;
	private javax.swing.JButton btnCancelar;
	private javax.swing.JButton btnVisualizar;
	private javax.swing.JCheckBox ckConta;
	private javax.swing.JCheckBox ckData;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JLabel labTitulo;
	private javax.swing.JPanel pnlCorpo;
	/**
	 * Holds CampoValor items whose id is the ID_CONTA used by the account filter.
	 */
	private javax.swing.JComboBox txtConta;
	private componente.EddyFormattedTextField txtData1;
	private componente.EddyFormattedTextField txtData2;
	private componente.EddyNumericField txtOPFim;
	private componente.EddyNumericField txtOPIni;

	/**
	 * Fills the account combo with the active accounts of the current orgao, ordered by ID_CONTA.
	 */
	private void preencherBancoConta() {
		//carregar combo de banco / conta

		String where_sql = "";
		where_sql = "C.ATIVO = 'S' AND\n";

		// Cleared first so the combo never holds duplicates from an earlier fill.
		txtConta.removeAllItems();
		String sql
				= "SELECT C.ID_CONTA, "
				+ "C.ID_CONTA || ' - Banco: ' || B.NOME "
				+ " ||' ' ||C.NOME||' - Conta num.: ' || C.NUMERO FROM CONTABIL_CONTA C "
				+ "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
				+ "WHERE " + where_sql
				+ " C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " ORDER BY C.ID_CONTA";
		// Each row comes back as an Object[] with the id in column 0 and the display text in
		// column 1.
		Vector qry = acesso.getMatrizPura(sql);
		for (int i = 0; i < qry.size(); i++) {
			Object[] item = (Object[]) qry.get(i);
			// The display text is the label and ID_CONTA is the id that getCondicao reads.
			txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
		}
	}

	/**
	 * Returns true only when a directory is approved and every file is written; a cancelled dialog
	 * or any exception (reported through Util.erro) returns false, so the caller does not mark the
	 * OPs.
	 */
	private boolean salvarArquivos(ArrayList<Arquivo> arquivos) {
		try {
			String propkey = "ultimo_caminho_febraban_op";
			// The last directory used starts the chooser there; it is null on first use.
			String ult_caminho = Global.propriedades.getProperty(propkey);
			JDirectoryChooser dlg = new JDirectoryChooser(ult_caminho);
			dlg.setVisible(true);
			if (dlg.showOpenDialog(dlg) == JFileChooser.APPROVE_OPTION) {
				String dir = dlg.getSelectedFile().getAbsoluteFile().toString();
				for (Arquivo a : arquivos) {
					StringBuilder ops = new StringBuilder();
					// Joins the order ids with '-'; delete then drops the trailing dash, so [12,
					// 13] gives "12-13". Every Arquivo holds at least one id because it is created
					// only when a row is added.
					for (int idOp : a.getOps()) {
						ops.append(idOp).append("-");
					}
					ops.delete(ops.length() - 1, ops.length());
					// Sequence 7 with orders 12 and 13 gives "000007_OP-12-13_" followed by the
					// cleaned bank name and ".txt".
					String fname = Util.Texto.strZero(a.getNumeroSequencialArquivo(), 6)
							+ "_OP-" + ops + "_" + fname(a.getNomeBanco()) + ".txt";
					Util.criarArquivoTexto(dir + "/" + fname, a.toString());
				}
				Util.mensagemInformacao("Arquivo(s) gerado(s) com sucesso em " + dir + ".");
				// The directory is stored only after all files were written; a failure to persist
				// the properties is printed and does not stop the export.
				Global.propriedades.put(propkey, dir);
				try {
					Global.propriedades.salvar();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
		} catch (Exception ex) {
			Util.erro("Falha ao salvar arquivo(s).", ex);
		}
		return false;
	}

	/**
	 * Returns {select, where}. The where is shared by the select and by gerarArquivo's update, so
	 * every filter must live in it and nowhere else.
	 */
	private String[] getCondicao() {
		// Both bounds come from the numeric fields; in grouped mode only the start number is used.
		String ini = Util.parseSqlInt(txtOPIni.getText());
		String fim = Util.parseSqlInt(txtOPFim.getText());
		CampoValor cv = (CampoValor) txtConta.getSelectedItem();

		// Condicao de pesquisa do sql
		String where
				= "\nwhere OP.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				+ "     and OP.ID_EXERCICIO = " + Global.exercicio + "\n"
				+ "     and (OP.EXPORTADO_FEBRABAN is null or OP.EXPORTADO_FEBRABAN = 'N')";
		// Grouped mode selects exactly one OP, and only if its UNICO_FORNECEDOR is 'S'.
		if (agruparFornecedor) {
			where += "\n     and OP.ID_ORDEM = " + ini + " and UNICO_FORNECEDOR = 'S'";
		} else {
			where += "\n     and OP.ID_ORDEM between " + ini + " and " + fim;
		}

		// A ticked account box with no selection is a validation error rather than a query without
		// the filter.
		if (ckConta.isSelected()) {
			if (cv == null) {
				throw new ErroValidacao("Selecione uma conta!");
			}
			where += "\n     and OP.ID_CONTA = " + cv.getId() + "\n";
		}

		// These two '?' are the only placeholders in the where, which is why setDatas binds
		// indices 1 and 2.
		if (ckData.isSelected()) {
			where += "\n     and OP.\"DATA\" between ? and ?";
		}

		String sql = "";
		String sql2 = "";

		// Two dialects of the same query: SQL Server uses TOP 1 and SUBSTRING with commas, the
		// other uses FIRST 1 and SUBSTRING FROM/FOR. Each payee bank field prefers an active
		// supplier account whose ID_RECURSO, characters 2 to 10, matches the order item's, when
		// the supplier allows multiple accounts; otherwise it falls back to the supplier's own
		// field. The due date is the latest non-annulled liquidação, or else the empenho's date.
		if (acesso.isSqlServer()) {
			sql = "select \n"
					+ "\t\t B.COD_CONVENIO_FEBRABAN, B.COD_BANCO as EMP_COD_BANCO, C.AGENCIA as EMP_AGENCIA, C.DIGITO_AGENCIA as EMP_DV_AGENCIA, \n"
					+ "\t\t C.NUMERO as EMP_CC, C.DIGITO_CONTA as EMP_DV_CC, O.NOME as EMP_NOME, B.NOME as EMP_NOME_BANCO,\n"
					+ "\t\t O.ENDERECO as EMP_ENDERECO, O.NUMERO as EMP_NUMERO, O.CIDADE as EMP_CIDADE, OP.ID_CONTA,\n"
					+ "\t\t O.CEP as EMP_CEP, O.ESTADO as EMP_ESTADO, \n\n"
					//Consulta para buscar o código do banco
					+ "\t\tCOALESCE ((SELECT top 1 FC.BANCO from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "\t\tand FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO , 2 , 9) = SUBSTRING(OI.ID_RECURSO , 2 , 9) AND F.MULTIPLAS_CONTAS = 'S'), F.FEBRABAN )as FAV_COD_BANCO, \n\n"
					//Consulta para buscar o numero da agencia
					+ "\t\tCOALESCE ((SELECT top 1 FC.AGENCIA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "\t\tand FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO , 2 , 9) = SUBSTRING(OI.ID_RECURSO , 2 , 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_AGENCIA ) as FAV_AGENCIA_COM_DV,\n\n"
					//Consulta para buscar o numero da conta/dv
					+ "\t\tCOALESCE ((SELECT top 1 FC.CONTA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "\t\tand FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO , 2 , 9) = SUBSTRING(OI.ID_RECURSO , 2 , 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA )as FAV_CC_COM_DV,\n\n"
					+ "\t\t\tF.NOME as FAV_NOME, OI.ID_ORDEM, OI.ID_ORGAO, OI.ID_EXERCICIO, \n"
					+ "\t\t\tOI.ID_REGEMPENHO, OP.\"DATA\" as DT_PAGTO, OI.VALOR as VL_PAGTO,\n"
					+ "\t\t\tF.ENDERECO as FAV_ENDERECO, F.NUMERO as FAV_NUMERO, F.CIDADE as FAV_CIDADE,\n"
					+ "\t\t\tF.CEP as FAV_CEP, F.ESTADO as FAV_ESTADO, F.ID_TIPO as FAV_TIPO_INSCRICAO,\n"
					+ "\t\t\tF.CPF_CNPJ as FAV_INSCRICAO, F.BAIRRO as FAV_BAIRRO,\n"
					+ "\t\t\tcoalesce((select top 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L\n"
					+ "\t\t\t\twhere L.ID_REGEMPENHO = OI.ID_REGEMPENHO and L.ANULACAO = 'N'\n"
					+ "\t\t\t\torder by L.ID_LIQUIDACAO desc), E.VENCIMENTO) as DT_VENCIMENTO,\n"
					+ "\t\t\tE.TIPO_DESPESA, E.ID_EMPENHO, F.CONTA_POUPANCA as FAV_POUPANCA\n"
					+ "\t\tfrom CONTABIL_ORDEM_PAGTO OP\n"
					+ "\t\tinner join CONTABIL_CONTA C on C.ID_CONTA = OP.ID_CONTA and C.ID_ORGAO = OP.ID_ORGAO\n"
					+ "\t\tinner join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n"
					+ "\t\tinner join CONTABIL_ORGAO O on O.ID_ORGAO = OP.ID_ORGAO\n"
					+ "\t\tinner join CONTABIL_ORDEM_ITEM OI on OI.ID_ORDEM = OP.ID_ORDEM and\n"
					+ "\t\t\tOI.ID_ORGAO = OP.ID_ORGAO and OI.ID_EXERCICIO = OP.ID_EXERCICIO\n"
					+ "\t\tinner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = OI.ID_REGEMPENHO\n"
					+ "\t\tinner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and\n"
					+ "\t\t\tF.ID_ORGAO = E.ID_ORGAO" + where;

			// Wraps the detail query and merges the items of one OP and payee into one row:
			// VL_PAGTO is summed and the dates take their maximum. ID_REGEMPENHO, TIPO_DESPESA and
			// ID_EMPENHO are left out, which is why gerarArquivo avoids reading them in grouped
			// mode. SQL Server needs the alias z on the derived table.
			sql2 = "SELECT\n"
					+ "z.COD_CONVENIO_FEBRABAN, \n"
					+ "z.EMP_COD_BANCO, \n"
					+ "z.EMP_AGENCIA, \n"
					+ "z.EMP_DV_AGENCIA, \n"
					+ "z.EMP_CC, \n"
					+ "z.EMP_DV_CC, \n"
					+ "z.EMP_NOME, \n"
					+ "z.EMP_NOME_BANCO,\n"
					+ "z.EMP_ENDERECO, \n"
					+ "z.EMP_NUMERO, \n"
					+ "z.EMP_CIDADE, \n"
					+ "z.ID_CONTA,\n"
					+ "z.EMP_CEP, \n"
					+ "z.EMP_ESTADO, \n"
					+ "z.FAV_COD_BANCO, \n"
					+ "z.FAV_AGENCIA_COM_DV,\n"
					+ "z.FAV_CC_COM_DV,\n"
					+ "z.FAV_NOME, \n"
					+ "z.ID_ORDEM, \n"
					+ "z.ID_ORGAO, \n"
					+ "z.ID_EXERCICIO, \n"
					+ "max(z.DT_PAGTO) as DT_PAGTO, \n"
					+ "sum(z.VL_PAGTO) as VL_PAGTO,\n"
					+ "z.FAV_ENDERECO, \n"
					+ "z.FAV_NUMERO, \n"
					+ "z.FAV_CIDADE,\n"
					+ "z.FAV_CEP, \n"
					+ "z.FAV_ESTADO, \n"
					+ "z.FAV_TIPO_INSCRICAO,\n"
					+ "z.FAV_INSCRICAO, \n"
					+ "z.FAV_BAIRRO,\n"
					+ "max(z.DT_VENCIMENTO) as DT_VENCIMENTO,\n"
					+ "z.FAV_POUPANCA\n"
					+ "FROM (" + sql + ") as z\n"
					+ "GROUP BY z.COD_CONVENIO_FEBRABAN, \n"
					+ "z.EMP_COD_BANCO, \n"
					+ "z.EMP_AGENCIA, \n"
					+ "z.EMP_DV_AGENCIA, \n"
					+ "z.EMP_CC, \n"
					+ "z.EMP_DV_CC, \n"
					+ "z.EMP_NOME, \n"
					+ "z.EMP_NOME_BANCO,\n"
					+ "z.EMP_ENDERECO, \n"
					+ "z.EMP_NUMERO, \n"
					+ "z.EMP_CIDADE, \n"
					+ "z.ID_CONTA,\n"
					+ "z.EMP_CEP, \n"
					+ "z.EMP_ESTADO, \n"
					+ "z.FAV_COD_BANCO, \n"
					+ "z.FAV_AGENCIA_COM_DV,\n"
					+ "z.FAV_CC_COM_DV,\n"
					+ "z.FAV_NOME, \n"
					+ "z.ID_ORDEM, \n"
					+ "z.ID_ORGAO, \n"
					+ "z.ID_EXERCICIO, \n"
					+ "z.FAV_ENDERECO, \n"
					+ "z.FAV_NUMERO, \n"
					+ "z.FAV_CIDADE,\n"
					+ "z.FAV_CEP, \n"
					+ "z.FAV_ESTADO, \n"
					+ "z.FAV_TIPO_INSCRICAO,\n"
					+ "z.FAV_INSCRICAO, \n"
					+ "z.FAV_BAIRRO,\n"
					+ "z.FAV_POUPANCA\n"
					+ "order by z.ID_ORDEM";

		} else {

			// Unlike the SQL Server text, this query ends with its own ORDER BY.
			sql = "select \n"
					+ "    B.COD_CONVENIO_FEBRABAN, B.COD_BANCO as EMP_COD_BANCO, C.AGENCIA as EMP_AGENCIA, C.DIGITO_AGENCIA as EMP_DV_AGENCIA, \n"
					+ "    C.NUMERO as EMP_CC, C.DIGITO_CONTA as EMP_DV_CC, O.NOME as EMP_NOME, B.NOME as EMP_NOME_BANCO,\n"
					+ "    O.ENDERECO as EMP_ENDERECO, O.NUMERO as EMP_NUMERO, O.CIDADE as EMP_CIDADE, OP.ID_CONTA,\n"
					+ "    O.CEP as EMP_CEP, O.ESTADO as EMP_ESTADO, \n\n"
					//Consulta para buscar o código do banco
					+ "COALESCE ((SELECT first 1 FC.BANCO from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 for 9) = SUBSTRING(OI.ID_RECURSO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'), F.FEBRABAN )as FAV_COD_BANCO, \n\n"
					//Consulta para buscar o numero da agencia
					+ "COALESCE ((SELECT first 1 FC.AGENCIA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 for 9) = SUBSTRING(OI.ID_RECURSO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_AGENCIA ) as FAV_AGENCIA_COM_DV,\n\n"
					//Consulta para buscar o numero da conta/dv
					+ "COALESCE ((SELECT first 1 FC.CONTA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
					+ "and FC.ATIVO = 'S' and SUBSTRING(FC.ID_RECURSO FROM 2 for 9) = SUBSTRING(OI.ID_RECURSO FROM 2 for 9) AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA )as FAV_CC_COM_DV,\n\n"
					+ "    F.NOME as FAV_NOME, OI.ID_ORDEM, OI.ID_ORGAO, OI.ID_EXERCICIO, \n"
					+ "    OI.ID_REGEMPENHO, OP.\"DATA\" as DT_PAGTO, OI.VALOR as VL_PAGTO,\n"
					+ "    F.ENDERECO as FAV_ENDERECO, F.NUMERO as FAV_NUMERO, F.CIDADE as FAV_CIDADE,\n"
					+ "    F.CEP as FAV_CEP, F.ESTADO as FAV_ESTADO, F.ID_TIPO as FAV_TIPO_INSCRICAO,\n"
					+ "    F.CPF_CNPJ as FAV_INSCRICAO, F.BAIRRO as FAV_BAIRRO,\n"
					+ "    coalesce((select first 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L\n"
					+ "        where L.ID_REGEMPENHO = OI.ID_REGEMPENHO and L.ANULACAO = 'N'\n"
					+ "        order by L.ID_LIQUIDACAO desc), E.VENCIMENTO) as DT_VENCIMENTO,\n"
					+ "    E.TIPO_DESPESA, E.ID_EMPENHO, F.CONTA_POUPANCA as FAV_POUPANCA\n"
					+ "from CONTABIL_ORDEM_PAGTO OP\n"
					+ "inner join CONTABIL_CONTA C on C.ID_CONTA = OP.ID_CONTA and C.ID_ORGAO = OP.ID_ORGAO\n"
					+ "inner join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n"
					+ "inner join CONTABIL_ORGAO O on O.ID_ORGAO = OP.ID_ORGAO\n"
					+ "inner join CONTABIL_ORDEM_ITEM OI on OI.ID_ORDEM = OP.ID_ORDEM and\n"
					+ "\tOI.ID_ORGAO = OP.ID_ORGAO and OI.ID_EXERCICIO = OP.ID_EXERCICIO\n"
					+ "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = OI.ID_REGEMPENHO\n"
					+ "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and\n"
					+ "\tF.ID_ORGAO = E.ID_ORGAO\n"
					+ where
					+ "\norder by OP.ID_ORDEM";

			// Same grouping as the SQL Server form, here over an unaliased derived table and with
			// no ORDER BY.
			sql2 = "\nSELECT\n"
					+ "COD_CONVENIO_FEBRABAN, \n"
					+ "EMP_COD_BANCO, \n"
					+ "EMP_AGENCIA, \n"
					+ "EMP_DV_AGENCIA, \n"
					+ "EMP_CC, \n"
					+ "EMP_DV_CC, \n"
					+ "EMP_NOME, \n"
					+ "EMP_NOME_BANCO,\n"
					+ "EMP_ENDERECO, \n"
					+ "EMP_NUMERO, \n"
					+ "EMP_CIDADE, \n"
					+ "ID_CONTA,\n"
					+ "EMP_CEP, \n"
					+ "EMP_ESTADO, \n"
					+ "FAV_COD_BANCO, \n"
					+ "FAV_AGENCIA_COM_DV,\n"
					+ "FAV_CC_COM_DV,\n"
					+ "FAV_NOME, \n"
					+ "ID_ORDEM, \n"
					+ "ID_ORGAO, \n"
					+ "ID_EXERCICIO, \n"
					+ "max(DT_PAGTO) as DT_PAGTO, \n"
					+ "sum(VL_PAGTO) as VL_PAGTO,\n"
					+ "FAV_ENDERECO, \n"
					+ "FAV_NUMERO, \n"
					+ "FAV_CIDADE,\n"
					+ "FAV_CEP, \n"
					+ "FAV_ESTADO, \n"
					+ "FAV_TIPO_INSCRICAO,\n"
					+ "FAV_INSCRICAO, \n"
					+ "FAV_BAIRRO,\n"
					+ "max(DT_VENCIMENTO) as DT_VENCIMENTO,\n"
					+ "FAV_POUPANCA\n"
					+ "FROM (\n" + sql + ")"
					+ "\nGROUP BY COD_CONVENIO_FEBRABAN, "
					+ "\nEMP_COD_BANCO, "
					+ "\nEMP_AGENCIA, "
					+ "\nEMP_DV_AGENCIA, "
					+ "\nEMP_CC, "
					+ "\nEMP_DV_CC, "
					+ "\nEMP_NOME, "
					+ "\nEMP_NOME_BANCO,"
					+ "\nEMP_ENDERECO, "
					+ "\nEMP_NUMERO, "
					+ "\nEMP_CIDADE, "
					+ "\nID_CONTA,"
					+ "\nEMP_CEP, "
					+ "\nEMP_ESTADO, "
					+ "\nFAV_COD_BANCO, "
					+ "\nFAV_AGENCIA_COM_DV,"
					+ "\nFAV_CC_COM_DV,"
					+ "\nFAV_NOME, "
					+ "\nID_ORDEM, "
					+ "\nID_ORGAO, "
					+ "\nID_EXERCICIO, "
					+ "\nFAV_ENDERECO, "
					+ "\nFAV_NUMERO, "
					+ "\nFAV_CIDADE,"
					+ "\nFAV_CEP, "
					+ "\nFAV_ESTADO, "
					+ "\nFAV_TIPO_INSCRICAO,"
					+ "\nFAV_INSCRICAO, "
					+ "\nFAV_BAIRRO,"
					+ "\nFAV_POUPANCA";

		}

		String[] out = new String[2];
		// The SQL Server detail query gets its ORDER BY only here, because T-SQL does not allow
		// ORDER BY inside the derived table that sql2 wraps without TOP.
		if (agruparFornecedor) {
			out[0] = sql2;
		} else {
			out[0] = acesso.isSqlServer() ? sql + "\norder by OP.ID_ORDEM" : sql;
		}
		out[1] = where;
		return out;
	}

	/** Sets the two dates of the where when the date box is ticked. */
	private void setDatas(PreparedStatement ps) throws SQLException {
		// The check box is read again here, so it must not change between getCondicao and this
		// call or the placeholder count and the bindings will not match.
		if (ckData.isSelected()) {
			// Both dates are checked before any binding; an invalid one aborts the export as a
			// validation error.
			if (!Util.isDate(txtData1.getText(), acesso.getSgbd()) || !Util.isDate(txtData2.getText(), acesso.getSgbd())) {
				throw new ErroValidacao("Digite um período válido!");
			}
			ps.setDate(1, Util.parseBrStrToSqlDate(txtData1.getText()));
			ps.setDate(2, Util.parseBrStrToSqlDate(txtData2.getText()));
		}
	}

}
