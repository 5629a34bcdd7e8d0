/*
 * Splits one empenho, identified by the ID_REGEMPENHO passed to the constructor, into dated
 * parcels. Each parcel is saved as a new CONTABIL_EMPENHO row of type 'SER', copied from the
 * original but with its own date, value and next sub number, and the panel tracks how much of the
 * starting value is left to distribute. A two-column table (date, value) is driven by a
 * ModeloTeclas instance whose insert, save, cancel and remove actions call inserirItem,
 * salvarItem, the inline cancel logic and removerItem; its status decides which link labels are
 * enabled. After each saved parcel, aposInserir may copy the original's latest liquidation and,
 * once, its retentions. These inserts go through the transaction con opened in the constructor:
 * the Salvar button commits it only when no row is pending and no balance is left, while the
 * Cancelar button runs antesRemover's deletes and then rolls con back and closes it.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.HotkeyPanel;
import componente.Util;

import contabil.Global;

import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;

/**
 * setEnabled is overridden below so that disabling the panel leaves btnCancelar usable.
 */
public class ParcelarSubempenhoPanel extends HotkeyPanel {

    /**
     * Source of queries, key generators, the SGBD name and direct statements; several reads, the
     * delete in removerItem and every delete in antesRemover go through it rather than through
     * con.
     */
    private Acesso acesso;
    /**
     * Original empenho being split: its row is the template copied for each parcel, its id is
     * written into ID_REGEMPENHO_ANULA of every parcel, and fechar passes it to antesRemover.
     */
    private int id_regempenho;
    /**
     * Amount still to distribute, cut to two decimals in the constructor; salvarItem subtracts
     * each saved value, removerItem adds it back, and btnSalvar refuses to commit while the
     * displayed balance is above zero.
     */
    private double vl_disponivel;
    private EddyTableModel mdlParcela;
    private JTable tblParcela;
    private EddyFormattedTextField edtData;
    private EddyNumericField edtValor;
    /**
     * Key-driven state holder installed on tblParcela; its status (INSERCAO, ALTERACAO or
     * NAVEGACAO) decides which action makes sense and which link labels are enabled.
     */
    private ModeloTeclas modeloTeclas;
    /**
     * Row currently being typed into; set by inserirItem and reset to null after a save or cancel.
     * While it is null, permitirSalvarItem has nothing to check.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Copy of a row's cells before alteration, read by permitirSalvarItem and desfazerEdicaoLinha
     * only when the status is ALTERACAO.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * Earliest date a parcel may take; it is also prefilled into each new row.
     */
    private Date data_empenho;
    /**
     * Transaction opened in the constructor; every parcel, liquidation and retention insert uses
     * it, salvar commits it, and fechar rolls it back and closes it.
     */
    private EddyConnection con = null;
    /**
     * Key column names; only the array's length is used, to size each key array stored in
     * chaveValor.
     */
    private String[] chave = new String[]{"ID_REGEMPENHO"};
    /**
     * One String[] per saved row, stored at the row's table index, holding the new ID_REGEMPENHO
     * that removerItem deletes.
     */
    private Vector chaveValor = new Vector();
    /**
     * Invoked after a successful commit in salvar and at the end of fechar.
     */
    private Callback acaoFechar;
    /**
     * Set to true once aposInserir has copied retentions, so later parcels from this panel do not
     * receive them again.
     */
    private boolean fezRetencao;

    /**
     * Creates new form ParcelarSubempenhoPanel
     */
    public ParcelarSubempenhoPanel(Callback acaoFechar, Acesso acesso, int id_regempenho, double valor, Date dataEmpenho) {
        // Components must exist before iniciarTabela runs, because it places tblParcela in
        // scrlItem and inserts the first editable row.
        this.initComponents();
        this.acesso = acesso;
        this.acaoFechar = acaoFechar;
        this.id_regempenho = id_regempenho;
        this.data_empenho = dataEmpenho;
        // Reduced to two decimals by Util.truncarValor before it is displayed and used as the
        // limit for parcels.
        this.vl_disponivel = Util.truncarValor(valor, 2);
        iniciarTabela();
        fezRetencao = false;
        txtDisponivel.setText(Util.parseSqlToBrFloat(this.vl_disponivel));
        // Opened last; nothing before this line writes to the database.
        con = acesso.novaTransacao();
    }

    /**
     * Recurses into nested JPanels and into the viewport of each scroll pane so the table itself
     * is reached, then enables or disables every other component except btnCancelar, which stays
     * clickable while the rest is disabled.
     */
    private void ativarComponentes(Container container, boolean ativar) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof JPanel) {
                ativarComponentes((Container) c, ativar);
            } else if (c instanceof JScrollPane) {
                ativarComponentes(((JScrollPane) c).getViewport(), ativar);
            } else {
                if (c != btnCancelar) {
                    c.setEnabled(ativar);
                }
            }
        }
    }

    /**
     * Enabling through ativarComponentes turns on all four link labels; re-applying the current
     * status afterwards disables the ones that status does not allow, e.g. Cancelar and Salvar in
     * NAVEGACAO.
     */
    @Override
    public void setEnabled(boolean b) {
        ativarComponentes(this, b);
        if (b) {
            modeloTeclas.setStatusTabela(modeloTeclas.getStatusTabela());
        }
    }

    /**
     * Clears the displayed balance, the stored keys and the rows, then cancels any pending edit;
     * it deletes no database rows. The check below adds an insertion row only if cancelling did
     * not already add one.
     */
    void limpar() {
        txtDisponivel.setText("");
        chaveValor.removeAllElements();
        mdlParcela.clearRows(true);
        modeloTeclas.invocarCancelar();
        if (mdlParcela.getRowCount() == 0) {
            inserirItem();
        }
    }

    /**
     * Accepts a date only if it is not before data_empenho and falls in the month and year of
     * Global.Competencia, warning about the first rule broken. With competência 03/2014 and an
     * empenho dated 10/03/2014, 05/03/2014 fails the first check, 15/04/2014 fails the month
     * check, and 15/03/2014 passes.
     */
    private boolean isDataValida(Date data) {
        if (data_empenho.getTime() > data.getTime()) {
            JOptionPane.showMessageDialog(null, "Data inferior a data empenhada!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (Util.getMes(data) != Global.Competencia.mes) {
            JOptionPane.showMessageDialog(null,
                    "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (Util.getAno(data) != Global.Competencia.ano) {
            JOptionPane.showMessageDialog(null,
                    "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Validates the pending row before salvarItem writes anything: the date must parse, it must
     * pass isDataValida, and the value must be above zero and not above the available balance.
     */
    private boolean permitirSalvarItem() {
        if (linhaEdicao == null) {
            return true;
        }

        double vl = Util.parseBrStrToDouble(Util.extrairStr(linhaEdicao.getCell(1).getData()));
        // When altering, the row's old value was already subtracted from vl_disponivel, so it is
        // added back to the limit; on insertion nothing is added.
        double vl_antes_alterar = (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) ? Util.parseBrStrToDouble(Util
                .extrairStr(linhaAntiga.getCell(1).getData())) : 0;

        // Checked first so that parseBrStrToDate below only receives a valid date string.
        if (!Util.isDate(linhaEdicao.getCell(0).getData(), Global.gAcesso.getSgbd())) {
            Util.mensagemAlerta("A data digitada é inválida!");
            return false;
        }
        if (!isDataValida(Util.parseBrStrToDate(Util.extrairStr(linhaEdicao.getCell(0).getData())))) {
            return false;
        }
        if (vl <= 0) {
            Util.mensagemAlerta("O valor do parcelamento deve ser maior que zero!");
            return false;
        }
        // The limit is rounded to two decimals so the comparison works in cents: with 100.00
        // available, 100.00 passes and 100.01 is refused.
        if (vl > arredondar(vl_disponivel + vl_antes_alterar)) {
            Util.mensagemAlerta("Não há saldo disponível para o parcelamento!");
            return false;
        }
        return true;
    }

    /**
     * Rounds half up at two decimals using a BigDecimal built from the double's exact binary
     * value, e.g. 12.346 gives 12.35. It also prints the result to standard output.
     */
    public double arredondar(double valor) {
        int decimalPlace = 2;
        BigDecimal bd = new BigDecimal(valor);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        valor = bd.doubleValue();
        System.out.println(valor);
        return valor;
    }

    /**
     * Final step of the Salvar button. It needs a selected row, refreshes that row, then commits
     * con so the parcels and their copied liquidations and retentions become permanent, and
     * finally calls acaoFechar. A failing commit is only printed, and acaoFechar is then not
     * called.
     */
    private void salvar() {
        if (tblParcela.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            tblParcela.setEditingRow(tblParcela.getSelectedRow());//Seta a linha selecionada para edicao.
            EddyTableModel.Row linha = mdlParcela.getRow(tblParcela.getEditingRow());
            int idx_edicao = mdlParcela.getRowIndex(linha);
            mdlParcela.fireTableRowsUpdated(idx_edicao, idx_edicao);
            try {
                con.commit();
                acaoFechar.acao();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called by salvarItem after each sub-empenho insert, with its value, date and new id. It
     * returns early when the original has no liquidation joined to its expense row, or when its
     * annulment liquidations ('S') sum to zero. Otherwise it copies the original's latest
     * liquidation into a new 'N' liquidation for the new id. The first time the original
     * liquidation's retentions do not exceed the parcel value, it copies those retentions as well.
     */
    public void aposInserir(double valor, Date data, int id) {
        try {
            //Retorna id_contrapartida e id_fonte
            String sql = "SELECT d.ID_CONTRAPARTIDA, l.ID_DETALHE, l.VENCIMENTO, l.HISTORICO \n"
                    + "from CONTABIL_LIQUIDACAO l \n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO \n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO \n"
                    + "where e.ID_REGEMPENHO = " + this.id_regempenho;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            //Empenho possui contrapartida?
            if (qry.next()) {
            } else {
                return;
            }
            //Gerar liquidacao saldo subempenho
            String nome_aplicacao = (Global.exercicio < 2013) ? "ID_APLICACAO" : "ID_APLICACAO13";
            sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = "
                    + this.id_regempenho + "\nand ANULACAO = 'S'";
            qry = acesso.newQuery(sql);
            qry.next();
            double vl_liq = qry.getDouble(1);
            // Without annulled liquidations on the original there is nothing to rebuild, so no
            // liquidation is created for this parcel.
            if (vl_liq == 0) {
                return;
            }
            // The template is the liquidation with the highest ID_LIQUIDACAO of the original
            // empenho, whatever its ANULACAO flag.
            sql = "select ID_LIQUIDACAO, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, "
                    + nome_aplicacao + " AS ID_APLICACAO, "
                    + "ID_DETALHE, VENCTO_RETENCAO, SERIE, CEI from CONTABIL_LIQUIDACAO\n"
                    + "where ID_LIQUIDACAO = (select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO "
                    + "where ID_REGEMPENHO = " + id_regempenho + ")";
            EddyDataSource.Query qry_liq = acesso.newQuery(sql);
            qry_liq.next();

            int chave = 0;
            // Outside SQL Server the key comes from the GEN_LIQUIDACAO generator on con and is
            // written explicitly; on SQL Server the column is left out of the insert and the key
            // is read back afterwards.
            if (!acesso.getSgbd().equals("sqlserver")) {
                chave = Acesso.generator(con, "GEN_LIQUIDACAO");
            }

            // The liquidation is stored as a positive amount: -250.00 becomes 250.00.
            double vl_new_liq = valor;
            if (vl_new_liq < 0) {
                vl_new_liq = vl_new_liq * -1.d;
            }
            // Copies document, history, due date, asset, incorporation, application, detail,
            // retention due date, series and CEI from the template. It uses the parcel's id, date
            // and value, the current user's login, 'N' for ANULACAO and IMPRESSO, and null for
            // DT_EMISSAO.
            sql = "INSERT INTO CONTABIL_LIQUIDACAO ("
                    + ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_LIQUIDACAO, ")
                    + "ID_REGEMPENHO, "
                    + "ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, "
                    + "OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, " + nome_aplicacao + ", "
                    + "ID_DETALHE, VENCTO_RETENCAO, DT_EMISSAO, SERIE, CEI) values ("
                    + ((acesso.getSgbd().equals("sqlserver")) ? "" : chave + ", ")
                    + id + ", 'N', " + Util.quotarStr(data)
                    + ", " + Util.quotarStr(qry_liq.getObject("DOCUMENTO"))
                    + ", " + Util.quotarStr(qry_liq.getObject("HISTORICO"))
                    + ", " + vl_new_liq
                    + ", " + Util.parseSqlDate(qry_liq.getDate("VENCIMENTO"), Global.gAcesso.getSgbd())
                    + ", " + Util.quotarStr(Global.Usuario.login)
                    + ", 'N', " + Util.quotarStr(qry_liq.getObject("ID_PATRIMONIO"))
                    + ", " + Util.quotarStr(qry_liq.getObject("INCORPORAR"))
                    + ", " + qry_liq.getInt("ID_APLICACAO")
                    + ", " + qry_liq.getInt("ID_DETALHE")
                    + ", " + Util.parseSqlDate(qry_liq.getDate("VENCTO_RETENCAO"), Global.gAcesso.getSgbd())
                    + ", " + "null"
                    + ", " + Util.quotarStr(qry_liq.getObject("SERIE"))
                    + ", " + Util.quotarStr(qry_liq.getObject("CEI"))
                    + ")";
            con.createEddyStatement().executeUpdate(sql);
            // On SQL Server the new key is taken as the highest ID_LIQUIDACAO, read through a
            // statement on acesso's connection rather than con.
            if (acesso.getSgbd().equals("sqlserver")) {
                EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                ResultSet rs1 = stm.executeQuery("select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO");
                rs1.next();
                chave = rs1.getInt(1);
            }
            // Retentions are looked up on the template liquidation, not on the one just inserted.
            sql = "select sum(VALOR) \n"
                    + "from CONTABIL_RETENCAO\n"
                    + "where ID_LIQUIDACAO = " + qry_liq.getInt("ID_LIQUIDACAO");
            EddyDataSource.Query qry_retencao = acesso.newQuery(sql);
            qry_retencao.next();
            // The stored sign is ignored, so a sum of -80.00 is compared as 80.00.
            double totalRetencao = (qry_retencao.getDouble(1) < 0) ? qry_retencao.getDouble(1) * -1.d : qry_retencao.getDouble(1);
            // Retentions go to at most one parcel, and not to a parcel smaller than their total.
            // For example, retentions of 80.00 skip a 50.00 parcel and are copied with the next
            // parcel of 80.00 or more.
            if (totalRetencao > valor || fezRetencao) {
                return;
            }
            // Set before the loop, so even if one retention insert fails, no later parcel repeats
            // the copy.
            fezRetencao = true;
            sql = "select ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, \n"
                    + "TIPO_FICHA, VENCIMENTO, USUARIO, COD_GPS, ID_CONTRATO, ID_CEI\n"
                    + "from CONTABIL_RETENCAO\n"
                    + "where ID_LIQUIDACAO = " + qry_liq.getInt("ID_LIQUIDACAO");
            qry_retencao = acesso.newQuery(sql);
            totalRetencao = 0.d;
            while (qry_retencao.next()) {
                int id_retencao = 0;
                if (!acesso.getSgbd().equals("sqlserver")) {
                    // A key is generated per retention on con; SQL Server rows leave ID_RETENCAO
                    // out of the insert.
                    id_retencao = Acesso.generatorFirebird(con, "GEN_CONTABIL_RETENCAO");
                }
                // The sign is flipped on copy: a stored 40.00 is inserted as -40.00.
                double valor_retencao = qry_retencao.getDouble("VALOR") * -1.d;
                // Each copy points to the new sub-empenho (id) and the new liquidation (chave),
                // and keeps exercise, ID_ORGAO, extra, type, due date, user and CEI. COD_GPS and
                // ID_CONTRATO are written as SQL null when the source has none.
                sql = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, \n"
                        + "ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, \n"
                        + "USUARIO, COD_GPS, ID_CONTRATO, ID_CEI, ID_LIQUIDACAO "
                        + ((acesso.getSgbd().equals("sqlserver")) ? "" : ", ID_RETENCAO) ") + "\n"
                        + "values (" + id + "\n"
                        + ", " + qry_retencao.getInt("ID_EXERCICIO") + "\n"
                        + ", " + Util.quotarStr(qry_retencao.getObject("ID_ORGAO")) + "\n"
                        + ", " + qry_retencao.getInt("ID_EXTRA") + "\n"
                        + ", " + valor_retencao + "\n"
                        + ", " + Util.parseSqlStr(qry_retencao.getString("TIPO_FICHA")) + "\n"
                        + ", " + Util.parseSqlDate(qry_retencao.getDate("VENCIMENTO"), Global.gAcesso.getSgbd()) + "\n"
                        + ", " + Util.parseSqlStr(qry_retencao.getString("USUARIO")) + "\n"
                        + ", " + ((qry_retencao.getObject("COD_GPS") != null) ? Integer.valueOf(qry_retencao.getInt("COD_GPS")) : "null") + "\n"
                        + ", " + ((qry_retencao.getObject("ID_CONTRATO") != null) ? Util.quotarStr(qry_retencao.getObject("ID_CONTRATO")) : "null") + "\n"
                        + ", " + qry_retencao.getInt("ID_CEI") + "\n"
                        + ", " + chave + ((acesso.getSgbd().equals("sqlserver")) ? "" : ", " + id_retencao) + ")";
                con.createEddyStatement().executeUpdate(sql);
                totalRetencao += qry_retencao.getDouble("VALOR");
            }

        } catch (SQLException ex) {
            // The error is shown with acesso's last message and control returns to salvarItem,
            // which goes on closing the row.
            Util.erro("Falha ao recriar retenção. Termine o processo manualmente.", acesso.getUltimaMensagem());
        }
    }

    /**
     * Save action of modeloTeclas. It stops the cell editor and validates the row, then inserts a
     * copy of the original CONTABIL_EMPENHO row through con as a new 'SER' sub-empenho. It records
     * the new key, runs aposInserir, locks the row and deducts its value from vl_disponivel. When
     * validation fails it returns the current status, so the row stays editable.
     */
    private StatusTabela salvarItem() {
        try {
            // The typed value only reaches the cell after the editor stops; when no editor is
            // active the call throws and the exception is ignored.
            tblParcela.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        if (!permitirSalvarItem()) {
            return modeloTeclas.getStatusTabela();
        }
        int idx_edicao = mdlParcela.getRowIndex(linhaEdicao);
        EddyTableModel.Row row = mdlParcela.getRow(idx_edicao);
        Date data = Util.extrairDate(row.getCell(0).getData(), acesso.getSgbd());
        double valor = Util.parseBrStrToDouble(Util.extrairStr(row.getCell(1).getData()));
        try {
            java.sql.Date dtSql = new java.sql.Date(data.getTime());
            // Column order here must match the insert below, because the copy loop maps result
            // columns to placeholders by position. The overrides rely on those positions: 1
            // ID_REGEMPENHO, 3 TIPO_DESPESA, 4 NUMERO, 18 DATA, 20 VALOR, 21 VL_ORIGINAL, 31
            // ID_REGEMPENHO_ANULA.
            String sql = "select ID_REGEMPENHO, ID_EMPENHO, TIPO_DESPESA, NUMERO, ID_EXERCICIO, ID_ORGAO, "
                    + "ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_COMPRA, ID_FORNECEDOR, ID_META, "
                    + "ID_OBRA, ID_CONTRATO, ID_LICITACAO, ID_PROCESSO, TIPO_EMPENHO, DATA, VENCIMENTO, "
                    + "VALOR, VL_ORIGINAL, HISTORICO, CC, DOCUMENTO, COMP_CADASTRO, ORIGEM, ID_ORIGEM, "
                    + "ID_APLICA, ID_APLICACAO, ADIANTAMENTO, ID_REGEMPENHO_ANULA, ID_CONVENIO, ID_EXTRA, "
                    + "TIPO_FICHA from CONTABIL_EMPENHO where ID_REGEMPENHO = " + id_regempenho;
            ResultSet rs = con.createEddyStatement().executeQuery(sql);
            rs.next();
            sql = "insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, TIPO_DESPESA, NUMERO, ID_EXERCICIO, "
                    + "ID_ORGAO, ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_COMPRA, ID_FORNECEDOR, ID_META, "
                    + "ID_OBRA, ID_CONTRATO, ID_LICITACAO, ID_PROCESSO, TIPO_EMPENHO, DATA, VENCIMENTO, "
                    + "VALOR, VL_ORIGINAL, HISTORICO, CC, DOCUMENTO, COMP_CADASTRO, ORIGEM, ID_ORIGEM, "
                    + "ID_APLICA, ID_APLICACAO, ADIANTAMENTO, ID_REGEMPENHO_ANULA, ID_CONVENIO, ID_EXTRA, "
                    + "TIPO_FICHA) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement ps = con.prepareStatement(sql);
            // All 34 columns are copied first, so every field not overridden below keeps the
            // original's value.
            for (int j = 1; j <= rs.getMetaData().getColumnCount(); j++) {
                ps.setObject(j, rs.getObject(j));
            }
            // Taken from con; on SQL Server this is 0.
            int id_regempenho_novo = gerarIdRegempenho(con);
            ps.setInt(1, id_regempenho_novo); //ID_REGEMPENHO
            ps.setString(3, "SER"); //TIPO_DESPESA
            // Next number among 'SER' rows of the same empenho, ID_ORGAO and exercise, read
            // through con, so the parcels this panel already inserted are counted.
            int num_sub = getProximoNumeroSubempenho(con);
            ps.setInt(4, num_sub); //NUMERO SUB
            ps.setDate(18, dtSql); //DATA
            ps.setDouble(20, valor); //VALOR
            ps.setDouble(21, valor); //VL_ORIGINAL
            // Links the parcel back to the empenho being split.
            ps.setDouble(31, id_regempenho); //ID_REGEMPENHO_ANULA
            ps.executeUpdate();
            ps.close();
            // One array per row, sized by chave, with only the first slot filled.
            String[] chave_primaria = new String[chave.length];
            chave_primaria[0] = (id_regempenho_novo + "");
            // Stored at the row's table index so removerItem can find the key from the selected
            // row.
            chaveValor.add(idx_edicao, chave_primaria);
            rs.getStatement().close();
            // Runs after the empenho insert, so the liquidation and retentions it creates can
            // refer to id_regempenho_novo.
            aposInserir(valor, dtSql, id_regempenho_novo);
            mdlParcela.fireTableCellUpdated(idx_edicao, 1);
            // Rewrites the cell with the value formatted by Util.parseSqlToBrFloat, the same
            // formatting used for txtDisponivel.
            row.setCellData(1, Util.parseSqlToBrFloat(valor));
            mdlParcela.fireTableCellUpdated(idx_edicao, 1);
        } catch (SQLException ex) {
            Util.erro("Falha ao parcelar.", ex);
        }
        // Reached after the try block whether or not it threw: the row is locked, the edit ends
        // and the balance is reduced.
        row.setRowEditable(false);
        row.setRowForeground(null);
        mdlParcela.fireTableRowsUpdated(idx_edicao, idx_edicao);
        linhaEdicao = null;
        // For example, 1000.00 available and a 400.00 parcel leave 600.00.
        this.vl_disponivel -= valor;
        txtDisponivel.setText(Util.parseSqlToBrFloat(this.vl_disponivel));
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Remove action. After selection and confirmation it deletes the saved sub-empenho whose key
     * sits at the same index in chaveValor, gives its value back to vl_disponivel and drops the
     * row. If the table becomes empty, a fresh insertion row is added.
     */
    private StatusTabela removerItem() {
        if (tblParcela.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
        if (!Util.confirmado("Tem certeza que deseja remover o item selecionado?")) {
            return modeloTeclas.getStatusTabela();
        }
        int idx_edicao = tblParcela.getSelectedRow();
        String[] chaves = (String[]) chaveValor.get(idx_edicao);
        String sql = "delete from CONTABIL_EMPENHO where ID_REGEMPENHO = " + chaves[0];
        // Goes through acesso.executarSQL rather than con, and touches only CONTABIL_EMPENHO.
        acesso.executarSQL(sql);
        // The value is read back from the cell text: removing a 400.00 parcel raises vl_disponivel
        // from 600.00 to 1000.00.
        double vl = Util.parseBrStrToDouble(Util.extrairStr(mdlParcela.getRow(idx_edicao).getCell(1).getData()));
        this.vl_disponivel += vl;
        txtDisponivel.setText(Util.parseSqlToBrFloat(this.vl_disponivel));
        mdlParcela.removeRow(idx_edicao);
        mdlParcela.fireTableRowsDeleted(idx_edicao, idx_edicao);
        if (mdlParcela.isEmpty()) {
            modeloTeclas.setStatusTabela(inserirItem());
        }
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Appends a row, colours it as an insertion, and selects it for editing with both cells
     * editable and the empenho date prefilled. The returned INSERCAO status disables Inserir and
     * Remover until the row is saved or cancelled.
     */
    private StatusTabela inserirItem() {
        linhaEdicao = mdlParcela.addRow();
        int posicao = mdlParcela.getRowIndex(linhaEdicao);
        for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
            linhaEdicao.getCell(i).setForeground(CorTabela.CorInsercao);
        }
        mdlParcela.fireTableRowsInserted(posicao, posicao);
        tblParcela.setRowSelectionInterval(posicao, posicao);
        tblParcela.setEditingRow(posicao);
        linhaEdicao.getCell(0).setEditable(true);
        linhaEdicao.getCell(1).setEditable(true);

        linhaEdicao.getCell(0).setData(Util.parseSqlToBrDate(data_empenho));

        return StatusTabela.INSERCAO;
    }

    /**
     * Builds the table: a Data column edited through a ##/##/#### mask and a Valor column edited
     * through a numeric field, both with a preferred width of 120. It wires them to modeloTeclas
     * and ends by adding the first row in INSERCAO status.
     */
    private void iniciarTabela() {
        edtData = new EddyFormattedTextField();
        edtData.setMask("##/##/####");
        edtValor = new EddyNumericField();
        tblParcela = new JTable();
        tblParcela.setFont(new Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblParcela);

        mdlParcela = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(JLabel.CENTER);
        c.setDataType(Types.DATE);
        mdlParcela.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.DOUBLE);
        mdlParcela.addColumn(c);

        tblParcela.setModel(mdlParcela);
        // Widths are indexed by column, so this array needs one entry per model column.
        int[] tamanhoColunas = new int[]{120, 120};
        for (int i = 0; i < tblParcela.getColumnModel().getColumnCount(); i++) {
            tblParcela.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblParcela.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        modeloTeclas = new ModeloTeclas() {
            public StatusTabela inserir() {
                return inserirItem();
            }

            public StatusTabela salvar() {
                return salvarItem();
            }

            // Cancel action: an inserted row is discarded and an altered one is restored from
            // linhaAntiga. If that empties the table, a new insertion row is added, so cancelling
            // never leaves it empty.
            public StatusTabela cancelar() {
                if (linhaEdicao != null) {
                    // editCellAt(-1, -1) ends any active cell editor before the row is removed or
                    // restored.
                    tblParcela.editCellAt(-1, -1);
                    if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                        int idx = mdlParcela.getRowIndex(linhaEdicao);
                        // Skips the removal when the row is no longer in the model.
                        if (idx != -1) {
                            mdlParcela.removeRow(idx);
                        }
                    } else {
                        desfazerEdicaoLinha();
                        mdlParcela.fireTableDataChanged();
                        linhaEdicao.setRowEditable(false);
                        for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                            linhaEdicao.getCell(i).setForeground(null);
                        }
                        int idx_edicao = mdlParcela.getRowIndex(linhaEdicao);
                        mdlParcela.fireTableRowsUpdated(idx_edicao, idx_edicao);
                    }
                    linhaEdicao = null;
                    if (mdlParcela.getRowCount() == 0) {
                        return inserirItem();
                    }
                }
                return StatusTabela.NAVEGACAO;
            }

            public StatusTabela remover() {
                return removerItem();
            }

            // No alteration mode is entered; the status stays as it is.
            public StatusTabela alterar() {
                return getStatusTabela();
            }

            // INSERCAO and ALTERACAO enable only Cancelar and Salvar, NAVEGACAO only Inserir and
            // Remover; the parent call then stores the status.
            public void setStatusTabela(StatusTabela statusTabela) {
                switch (statusTabela) {
                    case INSERCAO:
                    case ALTERACAO: {
                        lblInserir.setEnabled(false);
                        lblRemover.setEnabled(false);
                        lblCancelar.setEnabled(true);
                        lblSalvar.setEnabled(true);
                        break;
                    }
                    case NAVEGACAO: {
                        lblInserir.setEnabled(true);
                        lblRemover.setEnabled(true);
                        lblCancelar.setEnabled(false);
                        lblSalvar.setEnabled(false);
                        break;
                    }
                }
                super.setStatusTabela(statusTabela);
            }
        };
        // Typed values come in through edtData and edtValor, which permitirSalvarItem later parses
        // from the cells.
        tblParcela.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtData));
        tblParcela.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtValor));
        modeloTeclas.instalar(tblParcela);
        // The first row is created here, so the panel opens ready for the first parcel.
        modeloTeclas.setStatusTabela(inserirItem());
    }

    /**
     * Copies each old cell value back into linhaEdicao; it needs linhaAntiga to be set and to have
     * at most as many cells as linhaEdicao.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Reads ID_EMPENHO, ID_EXERCICIO and ID_ORGAO of the original, then returns one more than the
     * highest NUMERO among 'SER' rows sharing them, or 1 when there are none; existing numbers 1
     * and 2 give 3.
     */
    private int getProximoNumeroSubempenho(EddyConnection c) throws SQLException {
        String sql = "select ID_EMPENHO, ID_EXERCICIO, ID_ORGAO from CONTABIL_EMPENHO \n"
                + "where ID_REGEMPENHO = " + id_regempenho;
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id_empenho = rs.getInt(1);
        int id_exercicio = rs.getInt(2);
        String id_orgao = rs.getString(3);
        rs.getStatement().close();
        sql = "select coalesce(max(NUMERO), 0) + 1 from CONTABIL_EMPENHO \n"
                + "where ID_EMPENHO = " + id_empenho + "\n"
                + "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                + "and ID_EXERCICIO = " + id_exercicio + "\n"
                + "and TIPO_DESPESA = 'SER'";
        rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int numero = rs.getInt(1);
        rs.getStatement().close();
        return numero;
    }

    /**
     * On SQL Server returns 0; elsewhere returns the next GEN_ID_REGEMPENHO value taken on the
     * given connection.
     */
    private int gerarIdRegempenho(EddyConnection c) throws SQLException {
        return (acesso.getSgbd().equals("sqlserver")) ? 0 : Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
    }

    /**
     * Closes the transaction connection when the panel is garbage-collected.
     */
    protected void finalize() throws Throwable {
        con.close();
        super.finalize();
    }

    /**
     * True when at least one CONTABIL_LIQUIDACAO row refers to the given empenho id.
     */
    private boolean isEmpenhoLiquidado(int id) {
        String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id;
        Vector v = acesso.getMatrizPura(sql);
        return Util.extrairInteiro(((Object[]) v.get(0))[0]) != 0;
    }

    /**
     * Counts 'SRA' rows that share ID_EMPENHO, NUMERO, ID_ORGAO and ID_EXERCICIO with the 'SER'
     * row of the given id. Any match counts as annulled and shows a warning dialog.
     */
    private boolean isAnulado(int id) {
        String sql = "SELECT COUNT(*) FROM CONTABIL_EMPENHO A\n"
                + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'SER'\n"
                + "WHERE E.ID_REGEMPENHO = " + id + " AND A.TIPO_DESPESA = 'SRA'";
        boolean anulado = Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;
        if (anulado) {
            JOptionPane.showMessageDialog(this, "Este sub-empenho possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
        return anulado;
    }

    /**
     * Cleanup run by fechar on the given id, every delete through acesso.executarSQLDireto. It
     * deletes matching 'SRA' rows, then retentions and liquidations when the id has liquidations,
     * then the 'S' liquidations of the 'SER' row pointed to by an 'SRA' row with this id, and
     * finally that 'SRA' row. Any failed delete throws a RuntimeException carrying acesso's last
     * message.
     */
    private void antesRemover(int chave) {
        if (isAnulado(chave)) {
            String sql = "DELETE FROM CONTABIL_EMPENHO A \n"
                    + "WHERE EXISTS (SELECT 1 FROM CONTABIL_EMPENHO E WHERE E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO\n"
                    + "AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'SER' AND E.ID_REGEMPENHO = " + chave + ") AND A.TIPO_DESPESA = 'SRA' ";
            if (!acesso.executarSQLDireto(sql)) {
                throw new RuntimeException("Falha ao excluir anulacao do sub-empenho. " + acesso.getUltimaMensagem());
            }
        }
        if (isEmpenhoLiquidado(chave)) {
            // Retentions are deleted before the liquidations they belong to.
            String sql = "DELETE FROM CONTABIL_RETENCAO \n"
                    + "WHERE ID_REGEMPENHO = " + chave;
            if (!acesso.executarSQLDireto(sql)) {
                throw new RuntimeException("Falha ao excluir retenção: " + acesso.getUltimaMensagem());
            }

            sql = "DELETE FROM CONTABIL_LIQUIDACAO \n"
                    + "WHERE ID_REGEMPENHO = " + chave;
            if (!acesso.executarSQLDireto(sql)) {
                throw new RuntimeException("Falha ao excluir liquidação: " + acesso.getUltimaMensagem());
            }
        }
        String sql = "select e.id_empenho, e.numero, e.id_exercicio\n"
                + "from  CONTABIL_EMPENHO e\n"
                + "where e.TIPO_DESPESA = 'SRA' and e.ID_REGEMPENHO = " + chave;
        Vector v = acesso.getMatrizPura(sql);
        if (v.size() > 0) {
            int id_empenho = Util.extrairInteiro(((Object[]) v.get(0))[0]);
            int numero = Util.extrairInteiro(((Object[]) v.get(0))[1]);
            int exercicio = Util.extrairInteiro(((Object[]) v.get(0))[2]);
            // Runs only when the 'SRA' row carries an empenho; the 'SER' lookup also filters by
            // the current Global.Orgao.id.
            if (id_empenho > 0) {
                sql = "delete from CONTABIL_LIQUIDACAO l \n\n"
                        + "where l.ANULACAO = 'S' and l.ID_REGEMPENHO = (select e.ID_REGEMPENHO"
                        + " from CONTABIL_EMPENHO e where e.ID_EMPENHO = " + id_empenho + "\n"
                        + "and e.numero = " + numero + " and e.id_exercicio = " + exercicio
                        + " and e.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and e.tipo_despesa = 'SER') ";
                if (!acesso.executarSQLDireto(sql)) {
                    throw new RuntimeException("Não foi possível excluir a liquidação automaticamente, "
                            + "favor excluir manualmente: " + acesso.getUltimaMensagem());
                }
            }
        }
        sql = "DELETE FROM CONTABIL_EMPENHO \n"
                + "WHERE ID_REGEMPENHO = " + chave + " AND TIPO_DESPESA = 'SRA' ";
        if (!acesso.executarSQLDireto(sql)) {
            throw new RuntimeException("Falha ao excluir liquidação: " + acesso.getUltimaMensagem());
        }
    }

    /**
     * Cancel path. It runs antesRemover on the original id, then rolls back and closes con,
     * discarding every uncommitted parcel insert, and then calls acaoFechar. SQLException from
     * rollback or close is ignored, but a RuntimeException from antesRemover propagates and skips
     * the rollback and the acaoFechar call.
     */
    private void fechar() {
        try {
            antesRemover(id_regempenho);
            con.rollback();
            con.close();
        } catch (SQLException ex) {
        }
        acaoFechar.acao();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Laid out as a top bar with the read-only balance at its right, a separator, the table's
        // scroll pane, then the four action links at left and the Salvar and Cancelar buttons at
        // right.
        jSeparator1 = new JSeparator();
        scrlItem = new JScrollPane();
        lblInserir = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        lblRemover = new EddyLinkLabel();
        btnCancelar = new JButton();
        btnSalvar = new JButton();
        pnlTopo = new JPanel();
        pnlNumeroEmpenho = new JPanel();
        pnlInformacao = new JPanel();
        jLabel27 = new JLabel();
        txtDisponivel = new EddyNumericField();

        lblInserir.setBackground(new Color(255, 255, 255));
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        lblInserir.setToolTipText("Incluir");
        lblInserir.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        // Each link label forwards its click to the matching invocar method of modeloTeclas.
        lblInserir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setToolTipText("Salvar");
        lblSalvar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblSalvar.setName(""); // NOI18N
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setToolTipText("Cancelar");
        lblCancelar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblCancelar.setName(""); // NOI18N
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new Color(255, 255, 255));
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        lblRemover.setToolTipText("Remover");
        lblRemover.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblRemover.setName(""); // NOI18N
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('F');
        btnCancelar.setText("Cancelar");
        // Closes through fechar, which rolls the parcels back.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnSalvar.setMnemonic('r');
        btnSalvar.setText("Salvar");
        btnSalvar.setToolTipText("");
        // Commits through btnSalvarActionPerformed once its checks pass.
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        pnlTopo.setLayout(new BorderLayout());

        GroupLayout pnlNumeroEmpenhoLayout = new GroupLayout(pnlNumeroEmpenho);
        pnlNumeroEmpenho.setLayout(pnlNumeroEmpenhoLayout);
        pnlNumeroEmpenhoLayout.setHorizontalGroup(
            pnlNumeroEmpenhoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 221, Short.MAX_VALUE)
        );
        pnlNumeroEmpenhoLayout.setVerticalGroup(
            pnlNumeroEmpenhoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 43, Short.MAX_VALUE)
        );

        pnlTopo.add(pnlNumeroEmpenho, BorderLayout.CENTER);

        jLabel27.setFont(new Font("Dialog", 1, 11)); // NOI18N
        jLabel27.setForeground(new Color(0, 102, 204));
        jLabel27.setText("Disponível:");

        // Display only: code writes the balance here and btnSalvar parses it back.
        txtDisponivel.setEditable(false);
        txtDisponivel.setFocusable(false);
        txtDisponivel.setFont(new Font("Dialog", 1, 11)); // NOI18N
        txtDisponivel.setName(""); // NOI18N

        GroupLayout pnlInformacaoLayout = new GroupLayout(pnlInformacao);
        pnlInformacao.setLayout(pnlInformacaoLayout);
        pnlInformacaoLayout.setHorizontalGroup(
            pnlInformacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlInformacaoLayout.createSequentialGroup()
                .addContainerGap(199, Short.MAX_VALUE)
                .addComponent(jLabel27)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtDisponivel, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlInformacaoLayout.setVerticalGroup(
            pnlInformacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlInformacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlInformacaoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtDisponivel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel27))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        pnlTopo.add(pnlInformacao, BorderLayout.LINE_END);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlTopo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnSalvar, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrlItem))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlTopo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrlItem, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnCancelar)
                        .addComponent(btnSalvar)))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Mouse clicks take the same modeloTeclas path as the keys, so the same status handling
     * applies.
     */
    private void lblInserirMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        modeloTeclas.invocarInserir();
    }//GEN-LAST:event_lblInserirMouseClicked

    private void lblSalvarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    private void lblCancelarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    private void lblRemoverMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
        modeloTeclas.invocarRemover();
    }//GEN-LAST:event_lblRemoverMouseClicked

    /**
     * The only way out without committing.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Commits only when no row is pending and the displayed balance is not positive; with 0.01
     * left, for example, the user is told to use the whole balance first. The check parses
     * txtDisponivel's text rather than reading vl_disponivel.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (StatusTabela.NAVEGACAO != modeloTeclas.getStatusTabela()) {
            Util.mensagemAlerta("Salve o parcelamento antes!");
        } else if (Util.parseBrStrToDouble(txtDisponivel.getText()) > 0) {
            Util.mensagemAlerta("Utilize todo saldo disponível para o parcelamento!");
        } else {
            salvar();
        }
    }//GEN-LAST:event_btnSalvarActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancelar;
    private JButton btnSalvar;
    private JLabel jLabel27;
    private JSeparator jSeparator1;
    /**
     * Public link labels whose enabled state modeloTeclas.setStatusTabela switches.
     */
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblSalvar;
    JPanel pnlInformacao;
    JPanel pnlNumeroEmpenho;
    JPanel pnlTopo;
    private JScrollPane scrlItem;
    private EddyNumericField txtDisponivel;
    // End of variables declaration//GEN-END:variables

}
