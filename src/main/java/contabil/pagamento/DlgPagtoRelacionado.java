/*
 * Builds a dialog that collects a due date and one of two radio options, then runs a tesouraria
 * report of liquidated empenhos that are still unpaid up to that date. initComponents lays out a
 * header, a white body holding the date field and the options, and a footer with the Imprimir,
 * Visualizar and Cancelar buttons. The buttons and the F5, F6 and F7 handlers route to ok or
 * fechar. ok assembles one SQL string from a base query, the option-specific filter, the
 * organ/exercise filter and an ordering, and passes it to RptPagtoRelacionado. That SQL string is
 * the only shared product; the dialog keeps no other state between calls.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.tesouraria.RptPagtoRelacionado;

public class DlgPagtoRelacionado extends HotkeyDialog {

    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private ButtonGroup buttonGroup;
    /**
     * ckNaoBaixado and ckRelacionadoOP share buttonGroup and ckNaoBaixado starts selected, so
     * exactly one is selected and ok's if/else always has a defined branch.
     */
    private JRadioButton ckNaoBaixado;
    private JRadioButton ckRelacionadoOP;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Due date typed as ##/##/####; ok reads its text three times: for the SQL filter, the report
     * subtitle and the date handed to the report.
     */
    private EddyFormattedTextField txtVenc1;
    /**
     * Set only by the Acesso constructor and passed unchanged to the report.
     */
    Acesso acesso;
    
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        txtVenc1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        ckNaoBaixado = new JRadioButton();
        ckRelacionadoOP = new JRadioButton();

        // Disposing on close means a closed dialog is released rather than hidden, so it is not
        // meant to be reopened.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        setResizable(false);

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("PAGTOS NÃO VENCIDOS RELACIONADOS");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 9, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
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
                .addContainerGap(45, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // jPanel4 holds the separator and the three buttons; it is wrapped in jPanel2 so the
        // footer keeps its fixed preferred height in the SOUTH slot.
        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        txtVenc1.setForeground(new Color(0, 0, 255));
        txtVenc1.setFont(new Font("Dialog", 0, 11));
        txtVenc1.setMask("##/##/####");
        txtVenc1.setName("");
        txtVenc1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVenc1KeyPressed(evt);
            }
        });

        jLabel3.setFont(new Font("Dialog", 0, 11));
        jLabel3.setText("Data de Vencimento:");

        ckNaoBaixado.setBackground(new Color(255, 255, 255));
        buttonGroup.add(ckNaoBaixado);
        ckNaoBaixado.setFont(new Font("Dialog", 0, 11));
        ckNaoBaixado.setSelected(true);
        ckNaoBaixado.setText("Empenhos não baixados em ordem de pagamento");

        ckRelacionadoOP.setBackground(new Color(255, 255, 255));
        buttonGroup.add(ckRelacionadoOP);
        ckRelacionadoOP.setFont(new Font("Dialog", 0, 11));
        ckRelacionadoOP.setText("Empenhos não relacionados em OP e relacionando em cheque");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(ckRelacionadoOP)
                    .add(ckNaoBaixado)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtVenc1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(23, Short.MAX_VALUE))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtVenc1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(ckNaoBaixado)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(ckRelacionadoOP)
                .addContainerGap(17, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack sizes the non-resizable dialog from the preferred sizes set above, so it must run
        // after every panel is added.
        pack();
    }

    private void txtVenc1KeyPressed(KeyEvent evt) {
        
    }
    
    /**
     * Visualizar leaves the dialog open, so the user can preview again with another date or
     * option.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * The dialog is disposed before the report runs; the Swing fields can still be read
     * afterwards, so ok gets the date and option as they were.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {
        fechar();
        ok(false);
    }

    protected void eventoF5() {
        fechar();
    }

    /**
     * Same order as btnImprimirActionPerformed: close first, then print.
     */
    protected void eventoF6() {
        fechar();
        ok(false);
    }

    @Override
    protected void eventoF7() {
        ok(true);
    }

    public DlgPagtoRelacionado(Frame parent, boolean modal) {
        // The superclass always receives false, so the dialog is non-modal whatever modal holds;
        // this constructor builds no components itself.
        super(parent, false);
    }

    /**
     * The only constructor that calls initComponents, so every field above is created only when
     * the dialog is built through it.
     */
    public DlgPagtoRelacionado(Acesso acesso) {
        this(null, false);
        initComponents();
        this.acesso = acesso;
    }

    private void fechar() {
        dispose();
    }

    /**
     * visualizar is passed through to the report, true for preview and false for printing; the
     * method builds the query in four pieces that are concatenated in the order sql, where,
     * strOrderBy, ord.
     */
    private void ok(Boolean visualizar) {
        //gera o relatorio
        String strOrderBy = "";
        // Limits rows to the current organ and to either EMO/SEO empenhos of the current exercise
        // or EMR/SER empenhos of earlier exercises; it is appended after the base query's last
        // condition, so it starts with AND.
        String where = "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND extract(year from l.DATA) >= 2012"
                + "AND ((E.TIPO_DESPESA in ('EMO', 'SEO') AND E.ID_EXERCICIO = " + Global.exercicio + ")"
                + " OR (E.TIPO_DESPESA IN ('EMR', 'SER') AND E.ID_EXERCICIO < " + Global.exercicio + "))";
        String group = "";
        String ord = "";
        String sql = "";
        String titulo = "";

        // The first option drops a liquidation whose empenho has any payment row or any order item
        // row.
        if (ckNaoBaixado.isSelected()) {
            group = "\nand l.ID_REGEMPENHO not in\n"
                    + "( select pg.ID_REGEMPENHO\n"
                    + "from CONTABIL_PAGAMENTO pg\n"
                    + "where pg.ID_REGEMPENHO = l.ID_REGEMPENHO)\n"
                    + "and l.ID_REGEMPENHO not in\n"
                    + "( select i.ID_REGEMPENHO\n"
                    + "from CONTABIL_ORDEM_ITEM i\n"
                    + "where i.ID_REGEMPENHO = l.ID_REGEMPENHO)";
            titulo = "Empenhos não baixados em ordem de pagamento";
        } else {
            // The second option keeps a liquidation only when its empenho has no order item, does
            // have a cheque, and its value differs from the summed payments; coalesce turns no
            // payments into 0, so a 500 liquidation with none is kept while one with 200 plus 300
            // paid (500) is dropped.
            group = "\nand l.ID_REGEMPENHO  not in\n"
                    + "( select i.ID_REGEMPENHO\n"
                    + "from CONTABIL_ORDEM_ITEM i\n"
                    + "where i.ID_REGEMPENHO = l.ID_REGEMPENHO)\n"
                    + "and l.ID_REGEMPENHO  in\n"
                    + "( select C.ID_REGEMPENHO\n"
                    + "from CONTABIL_CHEQUE C\n"
                    + "where C.ID_REGEMPENHO = l.ID_REGEMPENHO)\n"
                    + "--verifica se realmente nao foi pago\n"
                    + "and l.valor  <>  (select coalesce(SUM(pg.VALOR), 0)\n"
                    + "from CONTABIL_PAGAMENTO pg\n"
                    + "where pg.ID_REGEMPENHO = l.ID_REGEMPENHO)";
            titulo = "Empenhos não relacionados em OP e relacionando em cheque";
        }

        // ID_EMPENHO is shown as the bare id when NUMERO is 0 and as id/numero otherwise, for
        // example 120/2; NUM_EMPENHO and NUMERO are also returned separately.
        sql = "select DISTINCT e.DATA, case e.NUMERO when 0 then E.ID_EMPENHO else E.ID_EMPENHO||'/'||e.NUMERO end as ID_EMPENHO, E.ID_FICHA, F.NOME AS FORNECEDOR, D.ID_DESPESA||' '||D.NOME AS DESPESA, FH.ID_APLICACAO, FH.ID_UNIDADE, L.VALOR, L.VENCIMENTO, FH.ID_APLICACAO as ID_RECURSO, E.TIPO_DESPESA, E.ID_EMPENHO as NUM_EMPENHO, E.NUMERO, E.ID_EXERCICIO\n"
                + ",OI.ID_ORDEM, E.VALOR AS VALOR_EMPENHO, E.ID_ORGAO\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_ORDEM_ITEM OI ON OI.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "where l.anulacao = 'N' " + group
                + "\nand (select sum(li.VALOR) from CONTABIL_LIQUIDACAO li where li.ID_REGEMPENHO = l.ID_REGEMPENHO) > 0"
                + "\nand l.vencimento <= " + Util.quotarStr(Util.brToJavaDate(this.txtVenc1.getText()))
                + "\nand (l.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = l.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), l.ID_LIQUIDACAO) or l.ID_LIQUIDACAO is null)";

        String subtitulo = "";

        // The subtitle shows the date exactly as typed, without conversion.
        subtitulo = "VENCIMENTO - " + this.txtVenc1.getText();
        ord = "ORDER BY L.VENCIMENTO\n";

        // Writes the full query to standard output before the report is built.
        System.out.println(sql + where + strOrderBy + ord);

        // The same date text is parsed again with Util.parseBrStrToDate and passed to the report
        // alongside the SQL, title and subtitle.
        RptPagtoRelacionado rpt = new RptPagtoRelacionado(this.acesso, visualizar, sql + where + strOrderBy + ord, titulo, subtitulo, Util.parseBrStrToDate(this.txtVenc1.getText()));
        // Only now does the report run, so an error in the SQL or the date shows up here rather
        // than while the string is built.
        rpt.exibirRelatorio();

    }
}
