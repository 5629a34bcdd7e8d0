/*
 * Reads the first sheet of an XLS workbook and, for each row, checks four codes: sub-element,
 * breakdown, ledger account and counterpart. It resolves those codes to registry ids in
 * CONTABIL_DESPESA and CONTABIL_PLANO_CONTA for the current exercise, then inserts a new level-6
 * expense record or updates the existing one. Every row runs on the single transaction opened at
 * the start, which is committed once after the loop; any exception rolls back the whole batch.
 * Rows that fail validation are logged and skipped, and the collected log is shown in the text
 * area when the run ends.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class AtualizarDesdobramentoSubelementoXls extends JFrame {

	/**
	 * Supplies the transaction and the single-value queries used in executar; it is assigned after
	 * initComponents, before any button can be pressed.
	 */
	private Acesso acesso;

	public AtualizarDesdobramentoSubelementoXls(Acesso acesso) {
		initComponents();

		setLocationRelativeTo(null);

		this.acesso = acesso;
	}

	/**
	 * Drives the whole import on the calling thread: open the file, walk the rows, validate, look
	 * up ids, write, then commit or roll back, and finally publish the log and release resources.
	 */
	private void executar() {

		DlgProgresso prog = new DlgProgresso(this);

		StringBuilder str = new StringBuilder();

		EddyConnection c = acesso.novaTransacao();
		// Starts as null so the finally block can reach it even when opening the file fails; the
		// connection is closed before it, so a failed close here cannot leave the connection open.
		FileInputStream fis = null;

		try {

			str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Processo iniciado").append("\n");
			str.append("-------------------------------------------------\n");

			try {

				File f = new File(txtCaminho.getText().trim());
				fis = new FileInputStream(f);

				HSSFWorkbook workbook = new HSSFWorkbook(fis);
				HSSFSheet sheet = workbook.getSheetAt(0);

				prog.getLabel().setText("Executando. Aguarde...");
				// The progress maximum comes from the last row index, while the loop reports the
				// raw row index i as progress.
				prog.setMaxProgress(sheet.getLastRowNum() - 1);
				prog.setVisible(true);

				String sql;

				// Reading stops at the first missing row, so an empty row in the middle ends the
				// import and nothing after it is read. Row 0 is processed like any other, so a
				// header row goes through validation and is logged.
				for (int i = 0; sheet.getRow(i) != null; i++) {

					// One-based row number, matching the spreadsheet's own numbering, used only in
					// log messages.
					int realRow = i + 1;

					prog.setProgress(i);

					HSSFRow row = sheet.getRow(i);

					// Column 2, the name, is optional and is checked separately when building the
					// insert; the other four columns must all exist.
					if (row.getCell(0) != null && row.getCell(1) != null
							&& row.getCell(3) != null && row.getCell(4) != null) {

						String subelemento = row.getCell(0).toString();
						String desdobramento = row.getCell(1).toString();
						String contaContabil = row.getCell(3).toString();
						String contraPartida;

						// Tries the numeric value first so a number typed as a plain numeric cell
						// becomes its digits without the double formatting that toString applies;
						// a text cell makes getNumericCellValue throw, and the cell text is used
						// instead.
						try {
							contraPartida = new BigDecimal(row.getCell(4).getNumericCellValue()).toString();
						} catch (Exception e) {
							contraPartida = row.getCell(4).toString();
						}

						try {

							// Keeps the first 12 characters of the masked code, then strips the
							// dots; for example "3.3.90.30.01" becomes "33903001", exactly 8
							// digits. A shorter string makes substring throw, which lands in the
							// catch and logs the row as invalid.
							subelemento = subelemento.substring(0, 12);
							subelemento = Util.desmascarar(".", subelemento).trim();
							Long.parseLong(subelemento);

							if (subelemento.length() != 8) {
								throw new IllegalArgumentException();
							}

						} catch (Exception e) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Sub-elemento inválido (linha ").append(realRow).append(")").append("\n");
							continue;
						}

						try {

							// Same scheme with 16 characters and 11 digits: "3.3.90.30.01.001"
							// becomes "33903001001".
							desdobramento = desdobramento.substring(0, 16);
							desdobramento = Util.desmascarar(".", desdobramento).trim();
							Long.parseLong(desdobramento);

							if (desdobramento.length() != 11) {
								throw new IllegalArgumentException();
							}

						} catch (Exception e) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Desdobramento inválido (linha ").append(realRow).append(")").append("\n");
							continue;
						}

						try {

							// Cutting to 9 characters and then requiring 9 digits means the cell
							// must begin with 9 unmasked digits; any dot within those 9 shortens
							// the result and rejects the row, and characters after the ninth are
							// ignored.
							contaContabil = contaContabil.substring(0, 9);
							contaContabil = Util.desmascarar(".", contaContabil).trim();
							Long.parseLong(contaContabil);

							if (contaContabil.length() != 9) {
								throw new IllegalArgumentException();
							}

						} catch (Exception e) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Conta-contábil inválida (linha ").append(realRow).append(")").append("\n");
							continue;
						}

						try {

							// Unlike the other codes, the counterpart is not truncated, so the
							// whole value, with dots removed, must be exactly 9 digits.
							contraPartida = Util.desmascarar(".", contraPartida).trim();
							Long.parseLong(contraPartida);

							if (contraPartida.length() != 9) {
								throw new IllegalArgumentException();
							}

						} catch (Exception e) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Contra-partida inválida (linha ").append(realRow).append(")").append("\n");
							continue;
						}

						// The sub-element is first looked up at level 5; its parent there becomes
						// the element.
						sql = "select D.ID_REGDESPESA from CONTABIL_DESPESA D where D.ID_DESPESA = " + Util.quotarStr(subelemento) + " and D.NIVEL = 5 and D.ID_EXERCICIO = " + Global.exercicio;
						Integer id_regdespesa_subelemento = acesso.getPrimeiroValorInt(c, sql);
						Integer id_regdespesa_elemento;

						// When no level-5 record exists, the code is looked up at level 4 instead,
						// and that record's own parent is used as the element.
						if (id_regdespesa_subelemento == null) {

							sql = "select D.ID_REGDESPESA from CONTABIL_DESPESA D where D.ID_DESPESA = " + Util.quotarStr(subelemento) + " and D.NIVEL = 4 and D.ID_EXERCICIO = " + Global.exercicio;
							id_regdespesa_subelemento = acesso.getPrimeiroValorInt(c, sql);

							sql = "select D.ID_PARENTE from CONTABIL_DESPESA D where D.ID_DESPESA = " + Util.quotarStr(subelemento) + " and D.NIVEL = 4 and D.ID_EXERCICIO = " + Global.exercicio;
							id_regdespesa_elemento = acesso.getPrimeiroValorInt(c, sql);
						} else {
							sql = "select D.ID_PARENTE from CONTABIL_DESPESA D where D.ID_DESPESA = " + Util.quotarStr(subelemento) + " and D.NIVEL = 5 and D.ID_EXERCICIO = " + Global.exercicio;
							id_regdespesa_elemento = acesso.getPrimeiroValorInt(c, sql);
						}

						// A null breakdown id here is what selects the insert branch below instead
						// of the update.
						sql = "select D.ID_REGDESPESA from CONTABIL_DESPESA D where D.ID_DESPESA = " + Util.quotarStr(desdobramento) + " and D.NIVEL = 6 and D.ID_EXERCICIO = " + Global.exercicio;
						Integer id_regdespesa_desdobramento = acesso.getPrimeiroValorInt(c, sql);

						// Chart-of-accounts codes, like the expense codes above, are matched only
						// within the current exercise.
						sql = "select P.ID_REGPLANO from CONTABIL_PLANO_CONTA P where P.ID_PLANO = " + Util.quotarStr(contaContabil) + " and P.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6";
						Integer id_regplano_contaContabil = acesso.getPrimeiroValorInt(c, sql);

						sql = "select P.ID_REGPLANO from CONTABIL_PLANO_CONTA P where P.ID_PLANO = " + Util.quotarStr(contraPartida) + " and P.ID_EXERCICIO = " + Global.exercicio + " and P.NIVEL = 6";
						Integer id_regplano_contraPartida = acesso.getPrimeiroValorInt(c, sql);

						// Lookups are checked in this order and only the first missing one is
						// logged. The row is then skipped without an exception, so the rest of the
						// batch still runs.
						if (id_regdespesa_subelemento == null) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Sub-elemento não encontrado: ").append(subelemento).append(" (linha ").append(realRow).append(")").append("\n");
						} else if (id_regplano_contaContabil == null) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Plano de contas não encontrado: ").append(contaContabil).append(" (linha ").append(realRow).append(")").append("\n");
						} else if (id_regplano_contraPartida == null) {
							str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Plano de contas não encontrado: ").append(contraPartida).append(" (linha ").append(realRow).append(")").append("\n");
						} else if (id_regdespesa_desdobramento == null) {

							// The new key is one past the highest ID_REGDESPESA in the whole
							// table, across all exercises, read inside the same transaction; with
							// a maximum of 1500 the row gets 1501, and an empty table gives 1.
							int pk = acesso.getPrimeiroValorInt(c, "select coalesce(max(ID_REGDESPESA), 0) + 1 from CONTABIL_DESPESA");

							// The new breakdown is stored at level 6 and active ("S"). ID_PARENTE
							// points to the element and ID_PARENTE_2 to the sub-element, and its
							// name comes from column 2, or is empty when that cell is absent.
							sql = "insert into CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, ID_PARENTE, ID_PORTARIA, NOME, NIVEL, ATIVO, ID_REGPLANO, ID_PARENTE_2, ID_CONTRAPARTIDA, ID_EXERCICIO) values ("
									+ Util.parseSqlInt(pk) + ", "
									+ Util.parseSqlStr(desdobramento) + ", "
									+ Util.parseSqlInt(id_regdespesa_elemento) + ", "
									+ Util.parseSqlStr(Global.portaria) + ", "
									+ Util.parseSqlStr(row.getCell(2) != null ? row.getCell(2).toString() : "") + ", "
									+ Util.parseSqlInt(6) + ", "
									+ Util.parseSqlStr("S") + ", "
									+ Util.parseSqlInt(id_regplano_contaContabil) + ", "
									+ Util.parseSqlInt(id_regdespesa_subelemento) + ", "
									+ Util.parseSqlInt(id_regplano_contraPartida) + ", " + Global.exercicio + ")";

							Statement s = c.createEddyStatement();

							int upd;
							// Any count other than exactly one throws into the outer catch, which
							// rolls back every row written so far in this run, not just this one.
							if ((upd = s.executeUpdate(sql)) != 1) {
								throw new RuntimeException("Registros afetados: " + upd);
							}

							s.close();

							System.out.println("Registro da linha " + realRow + " inserido com sucesso!");

						} else {

							// Only the four link columns are rewritten; the existing record's
							// name, level and active flag are left as they are.
							sql = "update CONTABIL_DESPESA set ID_PARENTE = " + Util.parseSqlInt(id_regdespesa_elemento) + ",\n"
									+ "ID_PARENTE_2 = " + Util.parseSqlInt(id_regdespesa_subelemento) + ",\n"
									+ "ID_REGPLANO = " + Util.parseSqlInt(id_regplano_contaContabil) + ",\n"
									+ "ID_CONTRAPARTIDA = " + Util.parseSqlInt(id_regplano_contraPartida) + "\n"
									+ "WHERE ID_REGDESPESA = " + id_regdespesa_desdobramento;

							Statement s = c.createEddyStatement();

							int upd;
							if ((upd = s.executeUpdate(sql)) != 1) {
								throw new RuntimeException("Registros afetados: " + upd);
							}

							s.close();

							System.out.println("Registro da linha " + realRow + " atualizado com sucesso!");

						}
					} else {
						str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Dados incompletos (linha ").append(realRow).append(")").append("\n");
					}
				}

				// The single commit point: changes become visible only if every row was processed
				// without an exception.
				c.commit();

			} catch (Exception e) {
				// The exception message is logged and the transaction rolled back; a failure of
				// the rollback itself is ignored so the finally block still runs.
				str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - ERRO: ").append(e.getMessage()).append("\n");
				e.printStackTrace();
				try {
					c.rollback();
				} catch (Exception ex2) {
				}
			}

		} finally {

			str.append("-------------------------------------------------\n");
			str.append(Util.parseSqlToBrTimestamp(new Date())).append(" - Processo finalizado").append("\n");

			// Replaces the text area's content with this run's full log, so earlier runs' messages
			// are not kept.
			log.setText(str.toString());

			try {
				c.close();
				fis.close();
			} catch (Exception ex) {
			}

			prog.dispose();

		}
	}

	/**
	 * Builds the window: a path field with a browse button, the run button, a read-only log area
	 * and a warning label at the bottom, laid out with GroupLayout.
	 */
	private void initComponents() {

		jLabel1 = new JLabel();
		txtCaminho = new JTextField();
		lblCaminho = new JLabel();
		btnProcurar = new JButton();
		jButton18 = new JButton();
		jScrollPane1 = new JScrollPane();
		log = new JTextArea();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Atualizar desdobramento do Sub-elemento");
		setResizable(false);

		jLabel1.setFont(new Font("Tahoma", 1, 14));
		jLabel1.setIcon(new ImageIcon(getClass().getResource("/img/atencao_16.png")));
		jLabel1.setText("ATENÇÃO!!! Informações digitadas manualmente poderão ser sobrescritas!");

		txtCaminho.setFont(new Font("Dialog", 0, 11));

		lblCaminho.setFont(new Font("Dialog", 0, 11));
		lblCaminho.setText("Informe Caminho e Nome do arquivo:");

		btnProcurar.setFont(new Font("Dialog", 0, 11));
		btnProcurar.setText("Navegar");
		btnProcurar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnProcurarActionPerformed(evt);
			}
		});

		jButton18.setText("Executar atualização");
		jButton18.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButton18ActionPerformed(evt);
			}
		});

		jScrollPane1.setEnabled(false);

		log.setEditable(false);
		log.setColumns(20);
		log.setFont(new Font("Courier New", 0, 11));
		log.setRows(5);
		jScrollPane1.setViewportView(log);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(lblCaminho)
												.addComponent(txtCaminho, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnProcurar))
								.addComponent(jButton18, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(lblCaminho)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(txtCaminho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnProcurar))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton18, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel1)
						.addContainerGap())
				);
		pack();
	}

	/**
	 * Uses the save dialog only to pick a path. The suffix test is case-sensitive and literal, so
	 * ".XLS" and ".xlsx" are both rejected with an alert and the path field keeps its previous
	 * value.
	 */
	private void btnProcurarActionPerformed(ActionEvent evt) {

		JFileChooser arquivo = new JFileChooser();

		if (arquivo.showSaveDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
			String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
			if (!cam.endsWith("xls")) {
				Util.mensagemAlerta("O arquivo deve ser do tipo XLS (MS Excel 2003)!");
			} else {
				txtCaminho.setText(cam);
			}
		}
	}

	/**
	 * The import runs only after the user confirms, since it can overwrite manually entered data,
	 * as the warning label says.
	 */
	private void jButton18ActionPerformed(ActionEvent evt) {
		if (Util.confirmado("Tem certeza que deseja continuar?")) {
			executar();
		}
	}

	// Variables declaration - do not modify
	private JButton btnProcurar;
	private JButton jButton16;
	private JButton jButton17;
	private JButton jButton18;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JLabel lblCaminho;
	private JTextArea log;
	private JTextField txtCaminho;
	// End of variables declaration
}
