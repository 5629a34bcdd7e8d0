/*
 * Rebuilds the cash figures of the current exercise and órgão. The user picks one cash day, a
 * whole month or every day. recalcularCaixa then gets the matching CONTABIL_CAIXA dates from
 * getDatas and calls Contabilizacao.atualizarCaixa for each date and each of the nine codes in
 * tipo. In month mode only, checkboxes first run renumerarCaixa, movimentoCaixa (accounts whose
 * TIPO_CONTA is 'C') and movimentoBanco (all other accounts). The last two each delete and
 * reinsert that month's CONTABIL_MOVIMENTO_BANCO rows in one transaction. All steps share the
 * progress bar and status label, and F5/F6 close or start the run.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal dialog built on HotkeyDialog: the F5 and F6 hooks below are what the Cancel and Ok buttons
 * also call, so key and mouse take the same path.
 */
public class DlgRecalcularCaixa extends HotkeyDialog {

    /**
     * Data access handle given to the constructor. Every query, direct update and transaction in
     * this dialog goes through it, so it must be set before preencherCaixa runs.
     */
    private Acesso acesso;
    /** Creates new form DlgRecalcularCaixa */
    public DlgRecalcularCaixa(Acesso a) {
        // No owner window and modal, so the caller blocks until the dialog is disposed.
        super(null, true);
        // Creates and lays out every widget; all the field uses below depend on this having run
        // first.
        initComponents();
        // Centres the dialog on the screen using the size pack() gave it; a 1280x1024 screen and a
        // 450x400 dialog give x = 415, y = 312.
        Dimension dim = getToolkit().getScreenSize();
        int x = (int)(dim.getWidth() - getSize().getWidth()) / 2;
        int y = (int)(dim.getHeight() - getSize().getHeight()) / 2;
        this.setLocation(x, y);
        // Assigned before preencherCaixa, which queries through this field.
        acesso = a;
        // The day combo and the month combo are filled once, here; they are not refreshed while
        // the dialog is open.
        this.preencherCaixa();
        this.preencherMes();
        // Day mode is the starting choice, so an immediate Ok recalculates only the first listed
        // day.
        rdoCaixa.setSelected(true);
        // For the inSystem partnership all four options are offered. For any other partnership the
        // three rebuild options are hidden, and renumbering is shown only to the ADMIN, SUPERVISOR
        // and EDDYDATA logins, compared without regard to case.
        if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem){
            chkiRenumerar.setVisible(true);
            chkCaixa.setVisible(true);
            chkReceita.setVisible(true);
            chkBanco.setVisible(true); //todos
        }else{
            if (!Global.Usuario.login.equalsIgnoreCase("ADMIN") && !Global.Usuario.login.equalsIgnoreCase("SUPERVISOR") && !Global.Usuario.login.equalsIgnoreCase("EDDYDATA")){
                chkiRenumerar.setVisible(false);
            }
            chkCaixa.setVisible(false);
            chkReceita.setVisible(false);
            chkBanco.setVisible(false); //todos
        }
        // Replaces the placeholder year set in initComponents with the exercise actually in use;
        // the field is read-only and only displays it.
        txtAno.setText(String.valueOf(Global.exercicio));
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF6() {
        // F6 runs the whole recalculation on the calling thread, with the options as they stand at
        // that moment.
        recalcularCaixa();
    }

    /**
     * Moves the shared progress bar. The work runs on the same thread that would repaint the
     * window, so without a forced paint the bar would only show its final state. The forced paint
     * is limited to values divisible by 10: 20 and 30 repaint, 21 to 29 only set the value.
     */
    private void mudarProgresso(int progresso) {
        pbProgresso.setValue(progresso);
        // repinta apenas a cada 10 passos
        if(progresso%10==0) {
            // update with the dialog's own Graphics paints at once, instead of queuing a repaint
            // that would wait until the work ends.
            this.update(this.getGraphics());
        }
    }

    /**
     * Lists every cash date of the exercise and órgão in ascending order, converted by
     * Util.parseSqlToBrDate. These strings are what getDatas later hands on unchanged in day mode.
     */
    private void preencherCaixa() {
        String sql = "SELECT DATA FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY 1";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            txtCaixa.addItem(Util.parseSqlToBrDate(qry.getString("DATA")));
        }
    }

    /**
     * Fills the month combo with twelve names so that index 0 is month 1. Everywhere else the
     * month number is read as getSelectedIndex() + 1.
     */
    private void preencherMes() {
        for (int i = 1; i <= 12; ++i) {
            txtMes.addItem(Util.getNomeMes((byte) i));
        }
    }

    /**
     * Returns the date strings to recalculate, in the format of Util.parseSqlToBrDate, for the
     * radio button that is on. Day mode gives one entry; month and full mode give every matching
     * CONTABIL_CAIXA date in date order, possibly none.
     */
    private List getDatas() {
        ArrayList datas = new ArrayList(10);
        if (rdoCaixa.isSelected()) {
            // The combo already holds converted strings, so no query is needed; with an empty
            // combo getSelectedItem returns null and that null becomes the single entry.
            datas.add(txtCaixa.getSelectedItem());
        } else if (rdoMes.isSelected()) {
            // Month number is the combo index plus one: choosing the third name (index 2) filters
            // on EXTRACT(MONTH) = 3.
            String sql = "SELECT DATA FROM CONTABIL_CAIXA WHERE EXTRACT(MONTH FROM DATA) = " + (txtMes.getSelectedIndex() + 1) + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY DATA";
            EddyDataSource.Query qry = acesso.newQuery(sql);
            while (qry.next()) {
                datas.add(Util.parseSqlToBrDate(qry.getObject(1)));
            }
        } else { // FULL
            String sql = "SELECT DATA FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY DATA";
            EddyDataSource.Query qry = acesso.newQuery(sql);
            while (qry.next()) {
                datas.add(Util.parseSqlToBrDate(qry.getObject(1)));
            }
        }
        return datas;
    }
    /**
     * Entry codes recalculated for every day, in this order; atualizarCaixa is called once per
     * code per date, so a month of 22 cash days makes 198 calls.
     */
    private static final String[] tipo = new String[]{"REO", "ROA", "REE", "REA", "PGO", "POA", "PGE", "PEA", "PGR"};

    /**
     * Runs the selected rebuild steps, then recalculates each date from getDatas. The month-only
     * steps come first, so the per-day pass always sees the data they wrote. movimentoCaixa and
     * movimentoBanco report their own errors and return normally, so a failed rebuild does not
     * stop the per-day pass.
     */
    private void recalcularCaixa() {
        List datas = getDatas();
        // Sized for the index values 0 to size-1 passed at the end of each day. The month steps
        // below set their own maximum on the same bar.
        pbProgresso.setMaximum(datas.size() - 1);

        // Renumbering needs a month, because it numbers on from the last cash of the previous
        // month; in day or full mode the box is ignored.
        if (chkiRenumerar.isSelected() && rdoMes.isSelected()){
            renumerarCaixa();
        }

        // Either box starts the cash-account rebuild; chkReceita also makes it delete and recreate
        // the retention receipts, as checked inside movimentoCaixa.
        if ((chkCaixa.isSelected() || chkReceita.isSelected()) && rdoMes.isSelected()){
            movimentoCaixa();
        }

        // Bank-account rebuild, again only in month mode; it runs after the cash rebuild when both
        // are chosen.
        if (chkBanco.isSelected() && rdoMes.isSelected()) {
            movimentoBanco();
        }

        mudarProgresso(0);
        // One pass per date in the order getDatas returned them.
        for (int i = 0; i < datas.size(); ++i) {
            String data = (String) datas.get(i);
            lblStatus.setText("Recalculando dia " + data);
            for (int j = 0; j < tipo.length; ++j) {
                // This local hides the static array of the same name, so the array is reached
                // through the class name on the right.
                String tipo = DlgRecalcularCaixa.tipo[j];
                // A failure on one type is reported and the run stops there; the final success
                // message is shown only when every type of every day succeeded.
                try {
                    Contabilizacao.atualizarCaixa(acesso, data, tipo, Global.Orgao.id, Global.exercicio);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Util.erro("Falha ao recalcular caixa.", ex);
                    lblStatus.setText("Parado");
                    return;
                }

            }
            // Progress is advanced only after all nine codes of a day succeeded; a failing day
            // leaves the bar at the previous day.
            mudarProgresso(i);
        }

        // Reached only when the loop finished without a failure, because the catch above returns.
        mudarProgresso(0);
        lblStatus.setText("Parado");
        JOptionPane.showMessageDialog(null, "Caixa(s) recalculado(s) com sucesso!");
        // The dialog closes after every completed run; a failed run leaves it open.
        this.dispose();
    }

    /**
     * Renumbers the ID_CAIXA of every cash day in the selected month so the numbers follow on from
     * the previous month's last cash. With no earlier date it restarts at 1 and puts 0 on 1
     * January of the exercise.
     */
    private void renumerarCaixa() {
        // obter a maior data do mes anterior e pegar o numero sequencial
        int num_caixa = 1;
        // The combo index equals the previous month's number: March is index 2, which selects
        // month 2. For January it is 0, and no date has month 0.
        int mes_anterior = txtMes.getSelectedIndex();
        String sql = "select MAX(DATA) from CONTABIL_CAIXA"
                + "\nwhere EXTRACT(MONTH FROM DATA) = " + mes_anterior
                + "\nand ID_EXERCICIO = " + Global.exercicio
                + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // An empty string stands for "no earlier date", which sends the code to the restart branch
        // below.
        String data_anterior = qry.next() ? Util.extrairStr(qry.getString(1)) : "";
        lblStatus.setText("Renumerar o caixa");
        if (data_anterior.length() != 0){
            // Reads the number held by the previous month's last cash day, which the loop then
            // continues.
            sql = "select ID_CAIXA from CONTABIL_CAIXA"
                + "\nwhere DATA = " + Util.quotarStr(data_anterior)
                + "\nand ID_EXERCICIO = " + Global.exercicio
                + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            qry = acesso.newQuery(sql);
            // The update loop below starts from the number after this value; 1 is kept if the
            // date lookup finds no row.
            num_caixa = qry.next() ? qry.getInt(1) + 1 : 1;
        } else {
            // Restart case: 1 January gets number 0 and is excluded from the loop below, so the
            // first other day of the month becomes 1.
            num_caixa = 1;
            String sql_caixa = "UPDATE CONTABIL_CAIXA SET ID_CAIXA = 0"
                    + "\nwhere DATA = " + "'01/01/" + Global.exercicio + "'"
                    + "\nand ID_EXERCICIO = " + Global.exercicio
                    + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            // Written directly, outside any transaction, as each update in the loop below is too.
            acesso.executarSQLDireto(sql_caixa);
        }

        //agora utilizando o numero sequencial refaz os id_caixa
        sql = "select DATA, ID_EXERCICIO, ID_ORGAO from CONTABIL_CAIXA"
                + "\nwhere EXTRACT(MONTH FROM DATA) = " + (txtMes.getSelectedIndex() + 1)
                + "\nand DATA <> " + Util.quotarStr("01/01/" + Global.exercicio)
                + "\nand ID_EXERCICIO = " + Global.exercicio
                + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\norder by DATA";
        // Dates come back in order, so numbering follows the calendar: if the previous month ended
        // at 40, the first day here becomes 41 and the next 42.
        qry = acesso.newQuery(sql);
        // The bar is scaled to the number of days to renumber.
        pbProgresso.setMaximum(qry.getRowCount());
        int i = 0;
        while(qry.next()) {
                // The row is addressed by its own DATA, ID_EXERCICIO and ID_ORGAO, read back from
                // the query.
                String sql_update = "UPDATE CONTABIL_CAIXA SET ID_CAIXA = " + num_caixa
                        + "\nwhere DATA = " + Util.quotarStr(qry.getString(1))
                        + "\nand ID_EXERCICIO = " + qry.getInt(2)
                        + "\nand ID_ORGAO = " + Util.quotarStr(qry.getString(3));
                acesso.executarSQLDireto(sql_update);
                // Post-increment passes 0 for the first day, then 1, 2 and so on.
                mudarProgresso(i++);
                num_caixa++;
        }
    }
    /**
     * Makes the three scope radios exclusive; getDatas relies on exactly one being on.
     */
    private ButtonGroup buttonGroup1;
    private JCheckBox chkBanco;
    private JCheckBox chkCaixa;
    private JCheckBox chkReceita;
    /**
     * Renumber option; used only together with the month radio.
     */
    private JCheckBox chkiRenumerar;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JLabel lblStatus;
    /**
     * Shared by every step; each step sets its own maximum before writing values.
     */
    private JProgressBar pbProgresso;
    private JPanel pnlCorpo;
    private JRadioButton rdoCaixa;
    private JRadioButton rdoMes;
    private JRadioButton rdoTodos;
    /**
     * Read-only display of the exercise year.
     */
    private JTextField txtAno;
    /**
     * Holds the cash dates as formatted strings, not Date objects.
     */
    private JComboBox txtCaixa;
    /**
     * Month names; the selected index plus one is the month number in every query.
     */
    private JComboBox txtMes;

    /**
     * Rebuilds one month's cash-account movements in a single transaction. It deletes the month's
     * TRANSF_ANTERIOR 'N' movements on accounts with TIPO_CONTA 'C' (and, with chkReceita, the
     * generated retention receipts). It then reinserts movements from retentions, receipts,
     * payment retentions, net payments and transfers in both directions. Either everything is
     * committed at the end or everything is rolled back and the message shown.
     */
    private void movimentoCaixa() {   //Receitas, Despesas e Pagamentos
        // Same month numbering as getDatas: combo index plus one.
        int mes = txtMes.getSelectedIndex() + 1;

        EddyConnection conn = null;

        String sql = "";
        // insert do lancamento de receita
        String sql_ree = "insert into CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, DATA, VALOR, HISTORICO, ID_EXTRA, TIPO_FICHA, ID_REGEMPENHO, COMP_CADASTRO, ID_FICHA, NUM_GUIA, ID_FORNECEDOR) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // insert do movimento banco
        String sql_mb = "insert into CONTABIL_MOVIMENTO_BANCO ("
                + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGBANCO, ") + "ID_EXERCICIO, ID_ORGAO, DATA, "
                + "TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, DOCUMENTO, HISTORICO, COMPETENCIA, COMP_CADASTRO, TRANSF_ANTERIOR) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";

        try {
            // Every statement below uses this connection, so the commit or rollback at the end
            // covers all the deletes and inserts together.
            conn = acesso.novaTransacao();

            Statement stmt = null;
            // deletando os pagamentos e receitas de retencao
            if (chkReceita.isSelected()) {
                sql = "delete from contabil_lancto_receita l\n"
                    + "where l.historico like 'RETEN%' and\n"
                    + "l.tipo in ('REO', 'REE') and\n"
                    + "l.id_conta = (select c.id_conta from contabil_conta c\n"
                    + "where c.id_conta = l.id_conta and c.id_orgao = l.id_orgao\n"
                    + "and c.tipo_conta = 'C') and extract(month from l.data) = " + mes + "\n"
                    + "and l.id_exercicio = " + Global.exercicio + "\n"
                    + "and l.id_orgao = " + Util.quotarStr(Global.Orgao.id);
                stmt = conn.createEddyStatement();
                stmt.executeUpdate(sql);
                stmt.close();
            }

            // deletando a conta caixa
            sql = "delete from contabil_movimento_banco l\n"
                    + "where l.transf_anterior = 'N' and\n"
                    + "l.id_conta = (select c.id_conta from contabil_conta c\n"
                    + "where c.id_conta = l.id_conta and c.id_orgao = l.id_orgao\n"
                    + "and c.tipo_conta = 'C') and extract(month from l.data) = " + mes + "\n"
                    + "and l.id_exercicio = " + Global.exercicio + "\n"
                    + "and l.id_orgao = " + Util.quotarStr(Global.Orgao.id);
            stmt = conn.createEddyStatement();
            stmt.executeUpdate(sql);
            stmt.close();

            // retencoes dos pagamentos do mes, agrupadas por empenho
            sql = "select p.data, r.id_regempenho, e.id_empenho, r.id_extra, r.tipo_ficha, c.id_caixa, p.documento, f.id_fornecedor, f.nome, sum(r.valor) as total \n"
                + "from contabil_retencao r\n"
                + "inner join contabil_empenho e on e.id_regempenho = r.id_regempenho\n"
                + "inner join contabil_pagamento p on p.id_regempenho = r.id_regempenho\n"
                + "inner join contabil_conta c on c.id_conta = p.id_conta and c.id_orgao = p.id_orgao\n"
                + "inner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"
                + "where r.id_exercicio = " + Global.exercicio + " and extract(month from p.data) = " + mes + "\n"
                + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "group by p.data, r.id_regempenho, e.id_empenho, r.id_extra, r.tipo_ficha, c.id_caixa, p.documento, f.id_fornecedor, f.nome";
            ResultSet rs_ree = conn.createEddyStatement().executeQuery(sql);
            int i = 1;
            // The bar is scaled to 10 steps whatever the row count, so with more rows it stays
            // full.
            pbProgresso.setMaximum(10);
            lblStatus.setText("Refazendo lançamentos do caixa");
            // Retention rows are turned into receipts and movements only for the inSystem
            // partnership; otherwise the result set is just closed.
            if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                while (rs_ree.next()) {

                    // Stays -1 when no receipt is created, and the movement below then carries -1
                    // as ID_LANCTO.
                    int id_lancto = -1;
                    if (chkReceita.isSelected()) {
                        PreparedStatement ps_ree = conn.prepareStatement(sql_ree);
                        // Next free key, read on this same connection so earlier inserts of this
                        // transaction are counted.
                        id_lancto = this.gerarId(conn, "CONTABIL_LANCTO_RECEITA", "ID_LANCTO");
                        // Ficha type 'E' makes an REE receipt; anything else makes REO.
                        ps_ree.setString(1, rs_ree.getString("TIPO_FICHA").equals("E") ? "REE" : "REO");
                        ps_ree.setInt(2, id_lancto);
                        ps_ree.setInt(3, Global.exercicio);
                        ps_ree.setString(4, Global.Orgao.id);
                        ps_ree.setInt(5, rs_ree.getInt("ID_CAIXA"));
                        ps_ree.setDate(6, rs_ree.getDate("DATA"));
                        ps_ree.setDouble(7, rs_ree.getDouble("TOTAL"));
                        ps_ree.setString(8, "RETENÇÃO EMPENHO No." + rs_ree.getString("ID_EMPENHO")
                                    + " - " + rs_ree.getString("NOME"));
                        // ID_EXTRA goes to the extra column only for 'E' fichas and to ID_FICHA
                        // (index 13) only for 'O' fichas; the other column gets null.
                        ps_ree.setObject(9, rs_ree.getString("TIPO_FICHA").equals("E") ? rs_ree.getInt("ID_EXTRA") : null);
                        ps_ree.setString(10, rs_ree.getString("TIPO_FICHA").equals("E") ? rs_ree.getString("TIPO_FICHA") : null);
                        ps_ree.setInt(11, rs_ree.getInt("ID_REGEMPENHO"));
                        // Both operands are numeric, so this is an addition, not a concatenation:
                        // an exercise of 2024 plus a value of 3 gives 2027.
                        ps_ree.setInt(12, Global.exercicio + Util.getMes(rs_ree.getDate("DATA")));
                        ps_ree.setObject(13, rs_ree.getString("TIPO_FICHA").equals("O") ? rs_ree.getInt("ID_EXTRA") : null);
                        // NUM_GUIA is "90000" followed by the empenho number: empenho 1234 gives
                        // 900001234.
                        String num_guia = "90000" + rs_ree.getString("ID_EMPENHO");
                        ps_ree.setString(14, num_guia);
                        ps_ree.setInt(15, rs_ree.getInt("ID_FORNECEDOR"));
                        ps_ree.executeUpdate();
                        ps_ree.close();
                    }

                    // A new statement is prepared and closed for each row.
                    PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                    if (!acesso.getSgbd().equals("sqlserver")) {
                        // One generator value per inserted movement.
                        int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                        ps_mb.setInt(1, id_regbanco);
                    }
                    ps_mb.setInt(2, Global.exercicio);
                    ps_mb.setString(3, Global.Orgao.id);
                    ps_mb.setDate(4, rs_ree.getDate("DATA"));
                    // Same REE/REO rule as the receipt, so the receipt and its movement share a
                    // type.
                    ps_mb.setString(5, rs_ree.getString("TIPO_FICHA").equals("E") ? "REE" : "REO");
                    // Links the movement to the receipt created just above, when there is one.
                    ps_mb.setInt(6, id_lancto);
                    // The account of the movement is the ID_CAIXA of the paying account, not the
                    // paying account itself.
                    ps_mb.setInt(7, rs_ree.getInt("ID_CAIXA"));
                    // Retentions enter the cash account as 'D' with a positive value.
                    ps_mb.setString(8, "D");
                    ps_mb.setDouble(9, rs_ree.getDouble("TOTAL"));
                    ps_mb.setString(10, rs_ree.getString("DOCUMENTO"));
                    ps_mb.setString(11, "RETENÇÃO EMPENHO No." + rs_ree.getString("ID_EMPENHO")
                            + " - " + rs_ree.getString("NOME"));
                    // COMPETENCIA and COMP_CADASTRO get the same computed number.
                    ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_ree.getDate("DATA")));
                    ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_ree.getDate("DATA")));
                    ps_mb.setString(14, "N");
                    ps_mb.executeUpdate();
                    ps_mb.close();

                    mudarProgresso(i++);
                }
            }
            // Closing through the result set's statement also releases the statement created
            // inline above.
            rs_ree.getStatement().close();

            // For inSystem, histories containing RETEN are skipped, since those movements were
            // just written from the retention query. Other partnerships take every receipt on a
            // 'C' account.
            if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                sql = "select r.data, r.id_lancto, r.id_ficha, r.tipo_ficha, c.id_conta, r.historico, r.valor as total, r.tipo \n"
                    + "from contabil_lancto_receita r\n"
                    + "inner join contabil_conta c on c.id_conta = r.id_conta and c.id_orgao = r.id_orgao\n"
                    + "where r.historico not like '%RETEN%' and r.id_exercicio = " + Global.exercicio + "\n"
                    + "and extract(month from r.data) = " + mes + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and c.tipo_conta = 'C'" + "\n"
                    + "order by r.data";
            } else {
                sql = "select r.data, r.id_lancto, r.id_ficha, r.tipo_ficha, c.id_conta, r.historico, r.valor as total, r.tipo \n"
                    + "from contabil_lancto_receita r\n"
                    + "inner join contabil_conta c on c.id_conta = r.id_conta and c.id_orgao = r.id_orgao\n"
                    + "where r.id_exercicio = " + Global.exercicio + "\n"
                    + "and extract(month from r.data) = " + mes + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and c.tipo_conta = 'C'" + "\n"
                    + "order by r.data";
            }
            ResultSet rs_reo = conn.createEddyStatement().executeQuery(sql);
            i = 1;
            pbProgresso.setMaximum(10);
            lblStatus.setText("Refazendo lanctos de receitas na conta caixa");
            // One movement per receipt row, in date order.
            while (rs_reo.next()) {
                //data, id_lancto, id_ficha, tipo_ficha, id_conta, historico, total, tipo

                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, Global.Orgao.id);
                ps_mb.setDate(4, rs_reo.getDate("DATA"));
                double valor;
                String especie;
                // Annulment types ROA and REA become 'R' with the sign flipped: a TOTAL of 200 is
                // stored as -200. Every other type is 'D' with the value as read.
                if (rs_reo.getString("TIPO").equals("ROA") || rs_reo.getString("TIPO").equals("REA")) {
                    valor = rs_reo.getDouble("TOTAL") * -1;
                    especie = "R";
                } else {
                    valor = rs_reo.getDouble("TOTAL");
                    especie = "D";
                }
                // A receipt with no ficha type is filed as REE, any ficha type as REO.
                if (rs_reo.getString("TIPO_FICHA") == null) {
                    ps_mb.setString(5, "REE");
                } else {
                    ps_mb.setString(5, "REO");
                }
                ps_mb.setInt(6, rs_reo.getInt("ID_LANCTO"));
                ps_mb.setInt(7, rs_reo.getInt("ID_CONTA"));
                ps_mb.setString(8, especie);
                ps_mb.setDouble(9, valor);
                // No document is taken from the receipt; an empty string is written.
                ps_mb.setString(10, "");
                ps_mb.setString(11, rs_reo.getString("HISTORICO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_reo.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_reo.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_reo.getStatement().close();

            // retencoes e pagamentos liquidos dos empenhos
            sql = "select p.id_pagto, p.data, e.tipo_despesa, p.id_regempenho, e.id_empenho, c.id_caixa, p.documento, f.nome, p.vl_retencao as total \n"
                + "from contabil_pagamento p\n"
                + "inner join contabil_empenho e on p.id_regempenho = e.id_regempenho\n"
                + "inner join contabil_conta c on c.id_conta = p.id_conta and c.id_orgao = p.id_orgao\n"
                + "inner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"
                + "where p.id_exercicio = " + Global.exercicio + " and extract(month from p.data) = " + mes
                + " and p.vl_retencao > 0" + "\n"
                + "and p.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "order by p.data";
            ResultSet rs_pg = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_pg.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, Global.Orgao.id);
                ps_mb.setDate(4, rs_pg.getDate("DATA"));
                String tipo_despesa;
                // EMO and SEO map to PGO, EMR and SER also to PGO here, and any other expense type
                // to PGE.
                if (rs_pg.getString("TIPO_DESPESA").equals("EMO") || rs_pg.getString("TIPO_DESPESA").equals("SEO")) {
                    tipo_despesa = "PGO";
                } else if (rs_pg.getString("TIPO_DESPESA").equals("EMR") || rs_pg.getString("TIPO_DESPESA").equals("SER")) {
                    tipo_despesa = "PGO";
                } else {
                    tipo_despesa = "PGE";
                }
                ps_mb.setString(5, tipo_despesa);
                // The payment key stands in the ID_LANCTO column, so the movement points back to
                // its payment.
                ps_mb.setInt(6, rs_pg.getInt("ID_PAGTO"));
                ps_mb.setInt(7, rs_pg.getInt("ID_CAIXA"));
                ps_mb.setString(8, "R");
                ps_mb.setDouble(9, rs_pg.getDouble("TOTAL"));
                ps_mb.setString(10, rs_pg.getString("DOCUMENTO"));
                ps_mb.setString(11, "RETENÇÃO EMPENHO No." + rs_pg.getString("ID_EMPENHO") + " - " + rs_pg.getString("NOME"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_pg.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_pg.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_pg.getStatement().close();

            // Net amount of each payment made from a 'C' account, written as a separate 'R'
            // movement from the retention above.
            sql = "select p.id_pagto, p.data, e.tipo_despesa, p.id_regempenho, e.id_empenho, c.id_caixa, p.documento, f.nome, p.vl_liquido as total \n"
                + "from contabil_pagamento p\n"
                + "inner join contabil_empenho e on p.id_regempenho = e.id_regempenho\n"
                + "inner join contabil_conta c on c.id_conta = p.id_conta and c.id_orgao = p.id_orgao\n"
                + "inner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"
                + "where p.id_exercicio = " + Global.exercicio + " and extract(month from p.data) = " + mes
                + " and c.tipo_conta = 'C'" + "\n"
                + "and p.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "order by p.data";
            ResultSet rs_po = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_po.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, Global.Orgao.id);
                ps_mb.setDate(4, rs_po.getDate("DATA"));
                String tipo_despesa;
                if (rs_po.getString("TIPO_DESPESA").equals("EMO") || rs_po.getString("TIPO_DESPESA").equals("SEO")) {
                    tipo_despesa = "PGO";
                } else if (rs_po.getString("TIPO_DESPESA").equals("EMR") || rs_po.getString("TIPO_DESPESA").equals("SER")) {
                    tipo_despesa = "PGO";
                } else {
                    tipo_despesa = "PGE";
                }
                ps_mb.setString(5, tipo_despesa);
                ps_mb.setInt(6, rs_po.getInt("ID_PAGTO"));
                ps_mb.setInt(7, rs_po.getInt("ID_CAIXA"));
                ps_mb.setString(8, "R");
                ps_mb.setDouble(9, rs_po.getDouble("TOTAL"));
                ps_mb.setString(10, rs_po.getString("DOCUMENTO"));
                ps_mb.setString(11, "PAGTO EMPENHO No." + rs_po.getString("ID_EMPENHO") + " - " + rs_po.getString("NOME"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_po.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_po.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_po.getStatement().close();
            //fim pagamentos dos empenhos

            // transferencias para outras contas caixa
            sql = "select t.id_transfere, t.data, c.id_caixa, t.documento, t.historico, t.valor as total, t.id_destino\n"
                    + "from contabil_transf_bancaria t\n"
                    + "inner join contabil_conta c on c.id_conta = t.id_conta_destino and c.id_orgao = t.id_orgao\n"
                    + "where t.id_exercicio = " + Global.exercicio + " and extract(month from t.data) = " + mes
                    + " and c.tipo_conta = 'C'" + "\n"
                    + "and t.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by t.data";
            ResultSet rs_tr = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_tr.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                // The movement's órgão is the transfer's destination órgão, not the current órgão.
                ps_mb.setString(3, rs_tr.getString("ID_DESTINO"));
                ps_mb.setDate(4, rs_tr.getDate("DATA"));
                ps_mb.setString(5, "TRB");
                ps_mb.setInt(6, rs_tr.getInt("ID_TRANSFERE"));
                ps_mb.setInt(7, rs_tr.getInt("ID_CAIXA"));
                ps_mb.setString(8, "D");
                ps_mb.setDouble(9, rs_tr.getDouble("TOTAL"));
                ps_mb.setString(10, rs_tr.getString("DOCUMENTO"));
                ps_mb.setString(11, "TRANSFERENCIA DOCUMENTO: " + rs_tr.getString("DOCUMENTO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_tr.getStatement().close();

            // Transfers whose origin is a 'C' account: money going out, written as 'R' under the
            // origin órgão.
            sql = "select t.id_transfere, t.data, c.id_caixa, t.documento, t.historico, t.valor as total, t.id_origem\n"
                    + "from contabil_transf_bancaria t\n"
                    + "inner join contabil_conta c on c.id_conta = t.id_conta_origem and c.id_orgao = t.id_orgao\n"
                    + "where t.id_exercicio = " + Global.exercicio + " and extract(month from t.data) = " + mes
                    + " and c.tipo_conta = 'C'" + "\n"
                    + "and t.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by t.data";
            rs_tr = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_tr.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, rs_tr.getString("ID_ORIGEM"));
                ps_mb.setDate(4, rs_tr.getDate("DATA"));
                ps_mb.setString(5, "TRB");
                ps_mb.setInt(6, rs_tr.getInt("ID_TRANSFERE"));
                ps_mb.setInt(7, rs_tr.getInt("ID_CAIXA"));
                ps_mb.setString(8, "R");
                ps_mb.setDouble(9, rs_tr.getDouble("TOTAL"));
                ps_mb.setString(10, rs_tr.getString("DOCUMENTO"));
                ps_mb.setString(11, "TRANSFERENCIA DOCUMENTO: " + rs_tr.getString("DOCUMENTO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_tr.getStatement().close();

            // Commit only after every delete and insert above has succeeded.
            conn.commit();
            Util.mensagemInformacao("Lançamentos no caixa refeitos com sucesso!");
        } catch (Exception ex) {
            try {
                // Undoes the deletes as well as the inserts, so a failure leaves the month as it
                // was before the run.
                conn.rollback();
            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            // The error is shown here and not passed on, so recalcularCaixa carries on with its
            // per-day pass.
            Util.mensagemErro(ex.getMessage());
        } finally {
            try {
                // The connection is closed on success and on failure alike.
                conn.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds one month's movements for accounts whose TIPO_CONTA is not 'C', in one transaction.
     * It deletes their TRANSF_ANTERIOR 'N' movements, then reinserts from extra receipts, budget
     * receipts, net payments and transfers in both directions. Unlike movimentoCaixa, the insert
     * text always lists ID_REGBANCO.
     */
    private void movimentoBanco() {   //Receitas, Despesas e Pagamentos
        int mes = txtMes.getSelectedIndex() + 1;

        EddyConnection conn = null;

        String sql = "";
        // insert do movimento banco
        String sql_mb = "insert into CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + "TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, DOCUMENTO, HISTORICO, COMPETENCIA, COMP_CADASTRO, TRANSF_ANTERIOR) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            conn = acesso.novaTransacao();

            Statement stmt = null;
            // deletando os movimentos das contas bancarias
            sql = "delete from contabil_movimento_banco l\n"
                    + "where l.transf_anterior = 'N' and\n"
                    + "l.id_conta = (select c.id_conta from contabil_conta c\n"
                    + "where c.id_conta = l.id_conta and c.id_orgao = l.id_orgao\n"
                    + "and c.tipo_conta <> 'C') and extract(month from l.data) = " + mes + "\n"
                    + "and l.id_exercicio = " + Global.exercicio + "\n"
                    + "and l.id_orgao = " + Util.quotarStr(Global.Orgao.id);
            stmt = conn.createEddyStatement();
            stmt.executeUpdate(sql);
            stmt.close();

            // lanctos de receitas extras e suas anulacoes
            sql = "select r.id_lancto, r.tipo, r.data, r.historico, r.id_extra, c.id_conta, c.numero, r.valor, r.num_guia \n"
                    + "from contabil_lancto_receita r\n"
                    + "inner join contabil_conta c on c.id_conta = r.id_conta and c.id_orgao = r.id_orgao\n"
                    + "where r.tipo in ('REE', 'REA') and r.id_exercicio = " + Global.exercicio + " and extract(month from r.data) = " + mes + "\n"
                    + "and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and c.tipo_conta <> 'C'" + "\n"
                    + "order by r.data";
            ResultSet rs_ree = conn.createEddyStatement().executeQuery(sql);
            int i = 1;
            pbProgresso.setMaximum(10);
            lblStatus.setText("Refazendo lançamentos de receitas extras");
            while (rs_ree.next()) {

                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, Global.Orgao.id);
                ps_mb.setDate(4, rs_ree.getDate("DATA"));
                // The receipt's own type is copied, so the movement keeps REE or REA.
                ps_mb.setString(5, rs_ree.getString("TIPO"));
                ps_mb.setInt(6, rs_ree.getInt("ID_LANCTO"));
                ps_mb.setInt(7, rs_ree.getInt("ID_CONTA"));
                String especie;
                double valor;
                // REE enters as 'D' with its value; REA as 'R' with the value negated, e.g. 150
                // becomes -150.
                if (rs_ree.getString("TIPO").equals("REE")) {
                    especie = "D";
                    valor = rs_ree.getDouble("VALOR");

                } else {
                    especie = "R";
                    valor = rs_ree.getDouble("VALOR") * -1;
                }
                if (valor == 1379.61){
                    System.out.println(especie);
                }
                ps_mb.setString(8, especie);
                ps_mb.setDouble(9, valor);
                // The document is "G. " plus the guide number formatted through Util.mascarar with
                // mask 000000 for inSystem. For other partnerships it is "CX. " plus the account
                // number.
                if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                    ps_mb.setString(10, "G. " + Util.mascarar("000000", rs_ree.getString("NUM_GUIA")));
                } else {
                    ps_mb.setString(10, "CX. " + rs_ree.getString("NUMERO"));
                }
                ps_mb.setString(11, rs_ree.getString("HISTORICO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_ree.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_ree.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_ree.getStatement().close();

            // Budget receipts (REO) and annulments (ROA) on bank accounts; same sign rule as
            // above: REO positive 'D', ROA negated 'R'.
            sql = "select r.data, r.id_lancto, r.id_ficha, r.tipo, c.id_conta, c.numero, r.historico, r.valor, r.num_guia \n"
                    + "from contabil_lancto_receita r\n"
                    + "inner join contabil_conta c on c.id_conta = r.id_conta and c.id_orgao = r.id_orgao\n"
                    + "where r.tipo in ('REO', 'ROA') and r.id_exercicio = " + Global.exercicio + "\n"
                    + "and extract(month from r.data) = " + mes + " and r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and c.tipo_conta <> 'C'" + "\n"
                    + "order by r.data";
            ResultSet rs_reo = conn.createEddyStatement().executeQuery(sql);
            i = 1;
            pbProgresso.setMaximum(10);
            lblStatus.setText("Refazendo lanctos de receitas orçamentarias");
            while (rs_reo.next()) {
                // Each REO/ROA row has its own try: a failing row is logged and its error passed
                // on, so the whole month's rebuild is rolled back.
                try {
                    PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                    if (!acesso.getSgbd().equals("sqlserver")) {
                        int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                        ps_mb.setInt(1, id_regbanco);
                    }
                    ps_mb.setInt(2, Global.exercicio);
                    ps_mb.setString(3, Global.Orgao.id);
                    ps_mb.setDate(4, rs_reo.getDate("DATA"));
                    ps_mb.setString(5, rs_reo.getString("TIPO"));
                    ps_mb.setInt(6, rs_reo.getInt("ID_LANCTO"));
                    ps_mb.setInt(7, rs_reo.getInt("ID_CONTA"));
                    ps_mb.setString(8, rs_reo.getString("TIPO").equals("REO") ? "D" : "R");
                    ps_mb.setDouble(9, rs_reo.getString("TIPO").equals("REO") ? rs_reo.getDouble("VALOR") : rs_reo.getDouble("VALOR") * -1);
                    if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                        // A receipt without a guide number is written with the document text "G.
                        // ANULACAO".
                        if (rs_reo.getString("NUM_GUIA") != null) {
                            ps_mb.setString(10, "G. " + rs_reo.getString("NUM_GUIA"));
                        } else {
                            ps_mb.setString(10, "G. ANULACAO");
                        }
                    } else {
                        ps_mb.setString(10, "CX. " + rs_reo.getString("NUMERO"));
                    }
                    ps_mb.setString(11, rs_reo.getString("HISTORICO"));
                    ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_reo.getDate("DATA")));
                    ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_reo.getDate("DATA")));
                    ps_mb.setString(14, "N");
                    ps_mb.executeUpdate();
                    ps_mb.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                mudarProgresso(i++);
            }
            rs_reo.getStatement().close();

            // Net payments from bank accounts; the movement goes on the paying account itself
            // (ID_CONTA), not an ID_CAIXA.
            sql = "select p.id_pagto, p.data, e.tipo_despesa, p.id_regempenho, e.id_empenho, c.id_conta, p.documento, f.nome, p.vl_liquido as total \n"
                    + "from contabil_pagamento p\n"
                    + "inner join contabil_empenho e on p.id_regempenho = e.id_regempenho\n"
                    + "inner join contabil_conta c on c.id_conta = p.id_conta and c.id_orgao = p.id_orgao\n"
                    + "inner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"
                    + "where p.id_exercicio = " + Global.exercicio + " and extract(month from p.data) = " + mes + "\n"
                    + "and c.tipo_conta <> 'C' and p.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by p.data";
            ResultSet rs_po = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_po.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, Global.Orgao.id);
                ps_mb.setDate(4, rs_po.getDate("DATA"));
                String tipo_despesa;
                // Here EMO and SEO map to PGO, EMR and SER to PGR, and any other expense type to
                // PGE.
                if (rs_po.getString("TIPO_DESPESA").equals("EMO") || rs_po.getString("TIPO_DESPESA").equals("SEO")) {
                    tipo_despesa = "PGO";
                } else if (rs_po.getString("TIPO_DESPESA").equals("EMR") || rs_po.getString("TIPO_DESPESA").equals("SER")) {
                    tipo_despesa = "PGR";
                } else {
                    tipo_despesa = "PGE";
                }
                ps_mb.setString(5, tipo_despesa);
                ps_mb.setInt(6, rs_po.getInt("ID_PAGTO"));
                ps_mb.setInt(7, rs_po.getInt("ID_CONTA"));
                ps_mb.setString(8, "R");
                ps_mb.setDouble(9, rs_po.getDouble("TOTAL"));
                ps_mb.setString(10, rs_po.getString("DOCUMENTO"));
                ps_mb.setString(11, "PAGTO EMPENHO No." + rs_po.getString("ID_EMPENHO") + " - " + rs_po.getString("NOME"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_po.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_po.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_po.getStatement().close();

            // Incoming transfers to bank accounts, written as 'D' under the destination órgão.
            sql = "select t.id_transfere, t.data, c.id_conta, t.documento, t.historico, t.valor as total, t.id_destino\n"
                    + "from contabil_transf_bancaria t\n"
                    + "inner join contabil_conta c on c.id_conta = t.id_conta_destino and c.id_orgao = t.id_orgao\n"
                    + "where t.id_exercicio = " + Global.exercicio + " and extract(month from t.data) = " + mes + "\n"
                    + "and c.tipo_conta <> 'C'" + "\n"
                    + "and t.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by t.data";
            ResultSet rs_tr = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_tr.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, rs_tr.getString("ID_DESTINO"));
                ps_mb.setDate(4, rs_tr.getDate("DATA"));
                ps_mb.setString(5, "TRB");
                ps_mb.setInt(6, rs_tr.getInt("ID_TRANSFERE"));
                ps_mb.setInt(7, rs_tr.getInt("ID_CONTA"));
                ps_mb.setString(8, "D");
                ps_mb.setDouble(9, rs_tr.getDouble("TOTAL"));
                ps_mb.setString(10, rs_tr.getString("DOCUMENTO"));
                ps_mb.setString(11, "TRANSFERENCIA DOCUMENTO: " + rs_tr.getString("DOCUMENTO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_tr.getStatement().close();

            // Outgoing transfers from bank accounts, written as 'R' under the origin órgão.
            sql = "select t.id_transfere, t.data, c.id_conta, t.documento, t.historico, t.valor as total, t.id_origem\n"
                    + "from contabil_transf_bancaria t\n"
                    + "inner join contabil_conta c on c.id_conta = t.id_conta_origem and c.id_orgao = t.id_orgao\n"
                    + "where t.id_exercicio = " + Global.exercicio + " and extract(month from t.data) = " + mes
                    + " and c.tipo_conta <> 'C'" + "\n"
                    + "and t.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by t.data";
            rs_tr = conn.createEddyStatement().executeQuery(sql);
            i = 0;
            while (rs_tr.next()) {
                PreparedStatement ps_mb = conn.prepareStatement(sql_mb);
                if (!acesso.getSgbd().equals("sqlserver")) {
                    int id_regbanco = Acesso.generator(conn, "GEN_MOVIMENTO_BANCO");
                    ps_mb.setInt(1, id_regbanco);
                }
                ps_mb.setInt(2, Global.exercicio);
                ps_mb.setString(3, rs_tr.getString("ID_ORIGEM"));
                ps_mb.setDate(4, rs_tr.getDate("DATA"));
                ps_mb.setString(5, "TRB");
                ps_mb.setInt(6, rs_tr.getInt("ID_TRANSFERE"));
                ps_mb.setInt(7, rs_tr.getInt("ID_CONTA"));
                ps_mb.setString(8, "R");
                ps_mb.setDouble(9, rs_tr.getDouble("TOTAL"));
                ps_mb.setString(10, rs_tr.getString("DOCUMENTO"));
                ps_mb.setString(11, "TRANSFERENCIA DOCUMENTO: " + rs_tr.getString("DOCUMENTO"));
                ps_mb.setInt(12, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setInt(13, Global.exercicio + Util.getMes(rs_tr.getDate("DATA")));
                ps_mb.setString(14, "N");
                ps_mb.executeUpdate();
                ps_mb.close();

                mudarProgresso(i++);
            }
            rs_tr.getStatement().close();

            // As in movimentoCaixa, the commit comes only after every step; any exception above is
            // caught below, rolled back and shown.
            conn.commit();
            Util.mensagemInformacao("Lançamentos refeitos com sucesso!");
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            Util.mensagemErro(ex.getMessage());
        } finally {
            try {
                conn.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns one more than the current maximum of the column over the whole table, or 1 for an
     * empty table: a maximum of 57 gives 58. The read uses the caller's connection, so rows it
     * inserted earlier in the same transaction count, and each call in a loop sees the previous
     * insert.
     */
    private int gerarId(EddyConnection conn, String tabela, String campo) throws SQLException {
        int id_regempenho;
        String sql = "select coalesce(max(" + campo + "), 0) + 1 from " + tabela;
        ResultSet rs = conn.createEddyStatement().executeQuery(sql);
        // An aggregate without GROUP BY yields exactly one row, so this next() is not checked.
        rs.next();
        id_regempenho = rs.getInt(1);
        // Releases the statement created inline above.
        rs.getStatement().close();
        return id_regempenho;
    }
    
    /**
     * Builds the three panels (header, body with options and progress, footer with buttons) and
     * wires the listeners. pack() at the end fixes the size the constructor uses to centre the
     * dialog.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        rdoCaixa = new JRadioButton();
        txtCaixa = new JComboBox<>();
        rdoMes = new JRadioButton();
        txtMes = new JComboBox<>();
        rdoTodos = new JRadioButton();
        jSeparator2 = new JSeparator();
        pbProgresso = new JProgressBar();
        lblStatus = new JLabel();
        chkiRenumerar = new JCheckBox();
        chkReceita = new JCheckBox();
        chkCaixa = new JCheckBox();
        jLabel3 = new JLabel();
        jSeparator4 = new JSeparator();
        txtAno = new JTextField();
        chkBanco = new JCheckBox();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jButton2 = new JButton();
        jSeparator3 = new JSeparator();
        jButton3 = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Recalcular Caixa");

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        rdoCaixa.setBackground(new Color(250, 250, 250));
        // All three scope radios join this group, so selecting one clears the others.
        buttonGroup1.add(rdoCaixa);
        rdoCaixa.setFont(new Font("Dialog", 0, 11));
        rdoCaixa.setSelected(true);
        rdoCaixa.setText("Caixa único:");
        rdoCaixa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtCaixa.setFont(new Font("Dialog", 0, 11));
        // Picking a day in the combo switches the scope to day mode.
        txtCaixa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtCaixaActionPerformed(evt);
            }
        });

        rdoMes.setBackground(new Color(250, 250, 250));
        buttonGroup1.add(rdoMes);
        rdoMes.setFont(new Font("Dialog", 0, 11));
        rdoMes.setText("Mês:");
        rdoMes.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtMes.setFont(new Font("Dialog", 0, 11));
        // Picking a month switches the scope to month mode.
        txtMes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtMesActionPerformed(evt);
            }
        });

        rdoTodos.setBackground(new Color(250, 250, 250));
        buttonGroup1.add(rdoTodos);
        rdoTodos.setFont(new Font("Dialog", 0, 11));
        rdoTodos.setText("Todos");
        rdoTodos.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        lblStatus.setFont(new Font("Dialog", 0, 11));
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblStatus.setText("Parado");

        chkiRenumerar.setBackground(new Color(250, 250, 250));
        chkiRenumerar.setFont(new Font("Dialog", 0, 11));
        chkiRenumerar.setText("Renumerar o caixa");

        chkReceita.setBackground(new Color(250, 250, 250));
        chkReceita.setFont(new Font("Dialog", 0, 11));
        chkReceita.setText("Refazer lançamentos na conta caixa e receitas extras");
        // chkReceita and chkCaixa clear each other when clicked, so at most one is set by
        // clicking; either one starts movimentoCaixa.
        chkReceita.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkReceitaActionPerformed(evt);
            }
        });

        chkCaixa.setBackground(new Color(250, 250, 250));
        chkCaixa.setFont(new Font("Dialog", 0, 11));
        chkCaixa.setText("Refazer lançamentos na conta caixa ");
        chkCaixa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkCaixaActionPerformed(evt);
            }
        });

        jLabel3.setFont(new Font("Dialog", 0, 9));
        // States the month-only rule that recalcularCaixa enforces by ignoring these options in
        // other modes.
        jLabel3.setText("Obs: Para renumerar o caixa e refazer os lançamentos é nescessário selecionar por mês");

        txtAno.setEditable(false);
        txtAno.setFont(new Font("Dialog", 0, 11));
        // Placeholder only; the constructor overwrites it with the current exercise.
        txtAno.setText("2008");

        chkBanco.setBackground(new Color(250, 250, 250));
        chkBanco.setFont(new Font("Dialog", 0, 11));
        chkBanco.setText("Refazer lançamentos nas contas bancárias");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Horizontal layout: scope radios over their inputs in three columns, then the note,
        // checkboxes, separator, status and bar stacked at full width.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 432, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(rdoCaixa)
                            .add(txtCaixa, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(rdoMes)
                            .add(txtMes, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE))
                        .add(24, 24, 24)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(rdoTodos)
                            .add(txtAno, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
                        .add(44, 44, 44)))
                )
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(jLabel3)
                    .addContainerGap(20, Short.MAX_VALUE))
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, chkiRenumerar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, chkCaixa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, chkReceita, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE))
                    .addContainerGap(101, Short.MAX_VALUE))
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                            .add(jSeparator4, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE)
                            .add(1, 1, 1))
                        .add(lblStatus, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                        .add(pbProgresso, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                    )
                    .add(21, 21, 21))
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(chkBanco, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
                    .add(101, 101, 101))
        );
        // Vertical layout in the same order, with a stretchable gap above the status area.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                            .add(rdoCaixa)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(txtCaixa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(txtMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(txtAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .add(pnlCorpoLayout.createSequentialGroup()
                            .add(rdoMes)
                            .add(28, 28, 28)))
                    .add(rdoTodos))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(chkiRenumerar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkReceita)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkCaixa)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkBanco)
                .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(jSeparator4, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblStatus)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pbProgresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jButton2.setFont(new Font("Dialog", 0, 11));
        jButton2.setMnemonic('O');
        jButton2.setText("F6 - Ok");
        // The Ok button goes through the F6 hook, the same path as the hotkey.
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        jButton3.setFont(new Font("Dialog", 0, 11));
        jButton3.setMnemonic('O');
        jButton3.setText("F5 - Cancelar");
        // The Cancel button goes through the F5 hook.
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(278, Short.MAX_VALUE)
                .add(jButton3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButton2)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 432, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .add(3, 3, 3)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton2, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                    .add(jButton3, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("RECALCULAR CAIXA");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Ajuste as configurações para recalcular o caixa");

        // Icon loaded from the classpath resource /img/calculadora_48.png.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/calculadora_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 88, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        // Sizes the dialog from its contents; this must happen before the constructor reads
        // getSize() to centre it.
        pack();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        eventoF6();
    }

    /**
     * Clicking the receipt option clears the cash-only option.
     */
    private void chkReceitaActionPerformed(ActionEvent evt) {
        chkCaixa.setSelected(false);
    }

    /**
     * Clicking the cash-only option clears the receipt option.
     */
    private void chkCaixaActionPerformed(ActionEvent evt) {
        chkReceita.setSelected(false);
    }

    /**
     * Listener target: choosing a month turns on month mode.
     */
    private void txtMesActionPerformed(ActionEvent evt) {
        rdoMes.setSelected(true);    
    }

    /**
     * Listener target: choosing a day turns on day mode.
     */
    private void txtCaixaActionPerformed(ActionEvent evt) {
        rdoCaixa.setSelected(true);    
    }

}
