/*
 * A print dialog for the analytical bank reconciliation report. It lets the user pick a month, a
 * bank account and, for model 2 only, a reference date. Each constructor that takes an Acesso
 * builds the widgets, loads the current organ's accounts into the account combo and then shows or
 * hides the date controls by model. The Imprimir and Visualizar buttons and the F6 and F7 keys all
 * go through ok, which checks the inputs, builds an account query and hands it to RptConciliacao
 * with the preview flag. Toggling the inactive-accounts box reloads the account list.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptConciliacao;

/**
 * Modal-capable dialog whose F5, F6 and F7 hotkeys mirror the Cancelar, Imprimir and Visualizar
 * buttons, so keyboard and mouse reach the same close and report paths.
 */
public class DlgImprimirConciliacao extends HotkeyDialog
{

    private ButtonGroup Group;
    private ButtonGroup Group_liquida;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JCheckBox chkInativo;
    private JCheckBox ckConta;
    private JCheckBox ckData;
    private JCheckBox ckMes;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JComboBox txtConta;
    private EddyFormattedTextField txtData;
    private JComboBox txtMes;
    /**
     * Database access used both to fill the account combo and to run the report; it must be set
     * before preencherBancoConta runs.
     */
    private Acesso acesso;
    /**
     * Report model passed through to RptConciliacao; the value 2 is the only one that shows and
     * preloads the reference-date field.
     */
    private int modelo;

    /**
     * F5 closes the dialog exactly as the Cancelar button does.
     */
    protected void eventoF5()
    {
        fechar();
    }

    /**
     * F6 prints directly, matching btnImprimir, by passing false for preview.
     */
    protected void eventoF6()
    {
        ok(false);
    }

    /**
     * F7 opens a preview, matching btnVisualizar, by passing true for preview.
     */
    @Override
    protected void eventoF7()
    {
        ok(true);
    }

    /**
     * Builds every widget and lays them out: a title panel at the top, the three action buttons at
     * the bottom and the month, account and date options in the centre.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.Group = new ButtonGroup();
        this.Group_liquida = new ButtonGroup();
        this.jPanel1 = new JPanel();
        this.labTitulo = new JLabel();
        this.jLabel2 = new JLabel();
        this.jLabel6 = new JLabel();
        this.jPanel2 = new JPanel();
        this.jPanel4 = new JPanel();
        this.btnCancelar = new JButton();
        this.btnImprimir = new JButton();
        this.jSeparator3 = new JSeparator();
        this.btnVisualizar = new JButton();
        this.pnlCorpo = new JPanel();
        this.jSeparator1 = new JSeparator();
        this.txtMes = new JComboBox<>();
        this.ckMes = new JCheckBox();
        this.ckConta = new JCheckBox();
        this.txtConta = new JComboBox<>();
        this.chkInativo = new JCheckBox();
        this.ckData = new JCheckBox();
        this.txtData = new EddyFormattedTextField();

        // Disposing on close frees the dialog's resources each time it is closed, the same effect
        // as fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        this.jPanel1.setBackground(new Color(237, 237, 237));
        this.jPanel1.setPreferredSize(new Dimension(100, 65));

        this.labTitulo.setFont(new Font("Dialog", 1, 14));
        this.labTitulo.setText("Conciliação Bancária Analítica");

        this.jLabel2.setFont(new Font("Dialog", 0, 12));
        this.jLabel2.setText("Selecione as opções para a impressão");

        this.jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(this.labTitulo).add(this.jLabel2)).addPreferredGap(LayoutStyle.RELATED, 146, Short.MAX_VALUE).add(this.jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(this.labTitulo).addPreferredGap(LayoutStyle.RELATED).add(this.jLabel2)).add(GroupLayout.TRAILING, this.jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        getContentPane().add(this.jPanel1, "North");

        this.jPanel2.setPreferredSize(new Dimension(100, 50));
        this.jPanel2.setLayout(new BorderLayout());

        this.jPanel4.setBackground(new Color(237, 237, 237));
        this.jPanel4.setOpaque(false);

        this.btnCancelar.setBackground(new Color(250, 250, 250));
        this.btnCancelar.setFont(new Font("Dialog", 0, 12));
        this.btnCancelar.setMnemonic('C');
        this.btnCancelar.setText("F5 - Cancelar");
        this.btnCancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });

        this.btnImprimir.setBackground(new Color(250, 250, 250));
        this.btnImprimir.setFont(new Font("Dialog", 0, 12));
        this.btnImprimir.setMnemonic('O');
        this.btnImprimir.setText("F6 - Imprimir");
        this.btnImprimir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnImprimirActionPerformed(evt);
            }
        });

        this.jSeparator3.setBackground(new Color(238, 238, 238));
        this.jSeparator3.setForeground(new Color(183, 206, 228));

        this.btnVisualizar.setBackground(new Color(250, 250, 250));
        this.btnVisualizar.setFont(new Font("Dialog", 0, 12));
        this.btnVisualizar.setMnemonic('O');
        this.btnVisualizar.setText("F7 - Visualizar");
        this.btnVisualizar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
        this.jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(53, 53, 53).add(this.btnImprimir).addPreferredGap(LayoutStyle.RELATED).add(this.btnVisualizar).addPreferredGap(LayoutStyle.RELATED).add(this.btnCancelar).add(79, 79, 79)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(16, 16, 16).add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(this.btnVisualizar).add(this.btnImprimir).add(this.btnCancelar)).add(this.jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        this.jPanel2.add(this.jPanel4, "Center");

        getContentPane().add(this.jPanel2, "South");

        this.pnlCorpo.setBackground(new Color(255, 255, 255));
        this.pnlCorpo.setPreferredSize(new Dimension(495, 200));

        this.jSeparator1.setBackground(new Color(239, 243, 231));
        this.jSeparator1.setForeground(new Color(183, 206, 228));

        this.txtMes.setFont(new Font("Dialog", 0, 11));
        // Index order matters: ok turns the selected index into a month number by adding one, so
        // this list must stay in calendar order.
        this.txtMes.setModel(new DefaultComboBoxModel<>(new String[]{"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"}));
        this.txtMes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtMesActionPerformed(evt);
            }
        });

        this.ckMes.setBackground(new Color(255, 255, 255));
        this.ckMes.setFont(new Font("Dialog", 0, 11));
        // Month and account filters start checked, so a report run without changes is limited to
        // the chosen month and account.
        this.ckMes.setSelected(true);
        this.ckMes.setText("Mês:");

        this.ckConta.setBackground(new Color(255, 255, 255));
        this.ckConta.setFont(new Font("Dialog", 0, 11));
        this.ckConta.setSelected(true);
        this.ckConta.setText("Conta:");

        this.txtConta.setFont(new Font("Dialog", 0, 11));
        this.txtConta.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                txtContaActionPerformed(evt);
            }
        });

        this.chkInativo.setBackground(new Color(255, 255, 255));
        this.chkInativo.setFont(new Font("Dialog", 0, 11));
        this.chkInativo.setText("Mostrar contas inativas");
        this.chkInativo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                chkInativoActionPerformed(evt);
            }
        });

        this.ckData.setBackground(new Color(255, 255, 255));
        this.ckData.setFont(new Font("Dialog", 0, 11));
        this.ckData.setText("Alterar data de referencia:");
        this.ckData.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                ckDataActionPerformed(evt);
            }
        });

        this.txtData.setFont(new Font("Dialog", 0, 11));
        // The mask holds eight digits as day, month and year, which is the layout preencherData
        // writes without separators.
        this.txtData.setMask("##/##/####");
        this.txtData.setName("VENCIMENTO");

        GroupLayout pnlCorpoLayout = new GroupLayout(this.pnlCorpo);
        this.pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(this.jSeparator1, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(this.ckData).addPreferredGap(LayoutStyle.RELATED).add(this.txtData, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)).add(pnlCorpoLayout.createSequentialGroup().add(this.ckMes).addPreferredGap(LayoutStyle.RELATED).add(this.txtMes, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))).add(0, 0, Short.MAX_VALUE)).add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup().add(this.ckConta).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.chkInativo)).add(GroupLayout.TRAILING, this.txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(this.jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(this.ckMes).add(this.txtMes, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(this.ckConta).add(this.chkInativo)).addPreferredGap(LayoutStyle.RELATED).add(this.txtConta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false).add(this.txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.ckData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(92, 92, 92)));

        getContentPane().add(this.pnlCorpo, "Center");

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 451 by 300 window on the screen; on a 1920 by 1080 screen the corner lands at
        // x (1920 - 451) / 2 = 734 and y (1080 - 300) / 2 = 390.
        setBounds((screenSize.width - 451) / 2, (screenSize.height - 300) / 2, 451, 300);
    }//GEN-END:initComponents

    private void btnVisualizarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnVisualizarActionPerformed
    {//GEN-HEADEREND:event_btnVisualizarActionPerformed
        ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {//GEN-HEADEREND:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnImprimirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnImprimirActionPerformed
    {//GEN-HEADEREND:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * Any selection in the account combo re-checks the account filter, so choosing an account
     * implies filtering by it.
     */
    private void txtContaActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtContaActionPerformed
    {//GEN-HEADEREND:event_txtContaActionPerformed
        ckConta.setSelected(true);
    }//GEN-LAST:event_txtContaActionPerformed

    /**
     * Reloads the account combo so the list matches the new state of the inactive-accounts box.
     */
    private void chkInativoActionPerformed(ActionEvent evt)//GEN-FIRST:event_chkInativoActionPerformed
    {//GEN-HEADEREND:event_chkInativoActionPerformed
        preencherBancoConta();
    }//GEN-LAST:event_chkInativoActionPerformed

    /**
     * Choosing a month re-checks the month filter, in the same way as the account combo.
     */
    private void txtMesActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtMesActionPerformed
    {//GEN-HEADEREND:event_txtMesActionPerformed
        ckMes.setSelected(true);
    }//GEN-LAST:event_txtMesActionPerformed

    /**
     * The date field can only be typed into while the reference-date box is checked; unchecking it
     * locks the field, and ok then skips the date check.
     */
    private void ckDataActionPerformed(ActionEvent evt)//GEN-FIRST:event_ckDataActionPerformed
    {//GEN-HEADEREND:event_ckDataActionPerformed
        if (ckData.isSelected())
        {
            txtData.setEditable(true);
        }
        else
        {
            txtData.setEditable(false);
        }
    }//GEN-LAST:event_ckDataActionPerformed

    /**
     * Calls only the superclass constructor: it builds no components and leaves acesso and modelo
     * unset, unlike the two constructors below.
     */
    public DlgImprimirConciliacao(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
    }

    /**
     * Creates new form DlgImprimirConciliacao
     * @param modelo
     * @param acesso
     */
    public DlgImprimirConciliacao(Acesso acesso, int modelo)
    {
        // acesso is assigned before preencherBancoConta, which queries through it, and
        // initComponents runs before it so txtConta exists to receive the items.
        this.acesso = acesso;
        initComponents();
        centralizar();
        preencherBancoConta();
        this.modelo = modelo;
        setResizable(false);

        // Model 2 preloads the last day of the competence month and checks the date box.
        // setSelected does not fire action listeners, so txtData keeps its initial editable state
        // until the box is clicked. Other models hide both controls, so ckData stays unchecked and
        // ok never validates or applies a date.
        if (modelo == 2)
        {
            preencherData();
            ckData.setSelected(true);
        }
        else
        {
            ckData.setVisible(false);
            txtData.setVisible(false);
        }
    }

    /**
     * Creates new form DlgImprimirConciliacao
     * @param parent
     * @param acesso
     * @param modelo
     */
    public DlgImprimirConciliacao(java.awt.Frame parent, Acesso acesso, int modelo)
    {
        // Same setup as the Acesso and model constructor, but the dialog is owned by the given
        // frame and is not modal.
        super(parent, false);
        this.acesso = acesso;
        initComponents();
        centralizar();
        preencherBancoConta();
        this.modelo = modelo;
        setResizable(false);

        if (modelo == 2)
        {
            preencherData();
            ckData.setSelected(true);
        }
        else
        {
            ckData.setVisible(false);
            txtData.setVisible(false);
        }
    }

    /**
     * Closes the dialog by disposing it; no state is kept between openings.
     */
    private void fechar()
    {
        dispose();
    }

    private void ok(boolean visualizar)
    {
        // Trata da data digitada
        if (!Util.isDate(txtData.getText(), acesso.getSgbd()) && ckData.isSelected())
        {
            // An invalid date only blocks the report while the date box is checked, so a hidden or
            // unchecked date field never stops printing.
            Util.mensagemAlerta("Digite uma data Válida");
            return;
        }
        // Define o sql para impressão
        String sql = "";

        // The base query lists every account of the current organ with its bank name; the filters
        // below narrow it by appending more conditions to the where clause.
        sql = "select b.NOME, co.NOME, co.NUMERO, co.ID_CONTA, co.agencia, co.digito_agencia, co.digito_conta\n"
                + "from contabil_conta co\n"
                + "inner join contabil_banco b on b.ID_BANCO = co.ID_BANCO\n"
                + "where co.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Define o mes
        Integer mes = 0;
        // An unchecked month box leaves mes at 0 and passes it to the report as is; otherwise the
        // index is shifted by one, so MARÇO at index 2 becomes month 3.
        if (ckMes.isSelected())
        {
            mes = txtMes.getSelectedIndex() + 1;
        }
        // Define o banco
        if (ckConta.isSelected())
        {
            // The selected item is cast to CampoValor. ckConta can be checked even when the list
            // is empty, so a missing selection is reported and no report is produced.
            CampoValor objCV = (CampoValor) txtConta.getSelectedItem();
            if (objCV == null)
            {
                Util.mensagemAlerta("Selecione uma conta");
                return;
            }
            // Narrows the query to the single account whose id was stored in the CampoValor when
            // the combo was filled.
            sql = sql + " and co.ID_CONTA = " + objCV.getId();
        }
        // Sorts by the first two selected columns, the bank name and then the account name.
        sql = sql + "\norder by 1, 2";
        // The date flag and text go to the report even when the date controls are hidden; in that
        // case the flag is false.
        RptConciliacao rpt = new RptConciliacao(acesso, visualizar, sql, mes, modelo, ckData.isSelected(), txtData.getText());
        rpt.exibirRelatorio();
    }

    /**
     * Refills the account combo from the database, showing only active accounts unless the
     * inactive box is checked. Each row becomes a CampoValor whose id is the account id that ok
     * later appends to the report query.
     */
    private void preencherBancoConta()
    {
        String sSQL, where_sql;

        where_sql = "";
        // The fragment ends in AND so it joins the organ condition that follows; with inactive
        // accounts shown it stays empty and only the organ condition remains.
        if (!chkInativo.isSelected())
        {
            where_sql = "C.ATIVO = 'S' AND\n";
        }

        // Clearing first keeps repeated calls, one for each toggle of the inactive box, from
        // piling duplicate entries into the combo.
        txtConta.removeAllItems();

        // Column 0 is the account id and column 1 a readable label joining id, bank name, account
        // name and number, which the loop below maps into each CampoValor.
        sSQL = "SELECT C.ID_CONTA, C.ID_CONTA || ' - Banco: ' || B.NOME  ||' ' ||"
                + "C.NOME||' - Conta num.: ' || C.NUMERO "
                + "FROM CONTABIL_CONTA C "
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + "WHERE " + where_sql + " "
                + "C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "ORDER BY C.ID_CONTA";

        Vector qry = acesso.getMatrizPura(sSQL);

        for (int i = 0; i < qry.size(); i++)
        {
            Object[] item = (Object[]) qry.get(i);
            // Builds each CampoValor from column 1, the label, and column 0, the id.
            txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }
    }

    /**
     * Writes the last day of the global competence month into the date field as eight digits,
     * matching the field's mask.
     */
    private void preencherData()
    {
        // Calendar months start at zero, so the competence month is reduced by one; a competence
        // month of 4 builds a calendar for index 3.
        Calendar cal = new GregorianCalendar(Global.Competencia.ano, Global.Competencia.mes - 1, 1);

        String mes = "" + Global.Competencia.mes;
        mes = Util.Texto.strZero(mes, 2);

        // getActualMaximum gives the month's real length, including leap-year February. For
        // competence month 4 it returns 30, so the text starts with 30 and then the padded month
        // and the year follow.
        txtData.setText("" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + mes + Global.Competencia.ano);
    }

}
