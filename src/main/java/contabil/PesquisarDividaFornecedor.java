/*
 * Swing panel that lists one supplier's commitment rows from CONTABIL_EMPENHO, covering the
 * current exercise (types EMO, SEO, EME, SEE) and earlier exercises (EMR, SER). For each row it
 * shows value, liquidated amount and payments, and it sums the shown rows into two read-only
 * totals. The supplier comes from the code field or from a name search; either lookup sets
 * fornecedor_encontrado and then calls preencherTabela. preencherTabela runs one UNION query, plus
 * one liquidation query for each shown row. Every query and the printed report share one read-only
 * transaction, opened in the constructor and closed by eventoF12 or finalize.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptDividaFornecedor;

/**
 * Screen component built on HotkeyPanel; eventoF12 is its close path, reached here through the
 * Fechar button, and it hands control back through the Callback once the panel has detached
 * itself.
 */
public class PesquisarDividaFornecedor extends HotkeyPanel {
    /**
     * Grid model with the eleven columns set up in iniciarTabela; preencherTabela fills it by
     * column index and imprimir passes it to the report as it stands.
     */
    private EddyTableModel eddyModel;
    /**
     * True only while the last lookup by code or by name found a supplier; preencherTabela leaves
     * the grid empty whenever it is false.
     */
    private boolean fornecedor_encontrado = false;
    /**
     * Read-only connection owned by this panel for its whole life; every lookup, the grid query,
     * getLiquidada and the report run on it, and finalizarTransacao closes it.
     */
    private EddyConnection transacao;
    /**
     * May be null; when set, it is run after the panel has closed in eventoF12.
     */
    private Callback callback;
    /**
     * Code used by the last lookup from the code field; -1 stands for no remembered code.
     */
    private int ultCodigo = -1;
    private JButton btnFechar;
    private JButton btnImprimir;
    private JCheckBox ckExibirPago;
    private JButton jButton1;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable tblPrincipal;
    private EddyNumericField txtCodFornecedor;
    private JTextField txtFornecedor;
    /**
     * Sum of VALOR over the rows shown in the grid, written at the end of preencherTabela.
     */
    private EddyNumericField txtTotalEmpenhado;
    /**
     * Sum of PAGTO over the same shown rows.
     */
    private EddyNumericField txtTotalPagto;

    /**
     * Order matters: the transaction must exist before any lookup can run, and initComponents must
     * create tblPrincipal before iniciarTabela swaps in the real model.
     */
    public PesquisarDividaFornecedor(Callback callback, Acesso acesso) {
        this.callback = callback;

        // Each panel instance opens its own transaction from Acesso rather than using one held
        // elsewhere.
        this.transacao = acesso.novaTransacao();
        try {
            // A failure here surfaces as an unchecked exception, so construction stops and no
            // panel exists without its read-only transaction.
            this.transacao.setReadOnly(true);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        initComponents();
        iniciarTabela();
    }

    /**
     * Defines the grid columns in the order preencherTabela writes them: index 0 is Data and index
     * 10 is Pagamento. Adding a column shifts every later setCellData index and needs a matching
     * entry in the width table below.
     */
    private void iniciarTabela() {
        this.eddyModel = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Tipo de despesa");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Empenho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Número");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Vencimento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Documento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Doc. pagto");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Liquidado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Data pagto");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        this.eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Pagamento");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.eddyModel.addColumn(c);

        // Replaces the placeholder model set in initComponents; JTable rebuilds its column model
        // from the new model, which is why the renderer and width loop runs after this call.
        this.tblPrincipal.setModel(this.eddyModel);
        // One preferred width per column, in pixels; the loop indexes this array by column, so it
        // must have at least as many entries as the model has columns or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = {70, 110, 90, 70, 90, 90, 90, 80, 90, 90, 90};
        for (int i = 0; i < this.tblPrincipal.getColumnModel().getColumnCount(); i++) {
            // Every column gets its own EddyTableCellRenderer instance.
            this.tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            this.tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    /**
     * A SQLException on close is printed and swallowed, so it does not stop eventoF12 or finalize;
     * both of them call this, so it can run twice on the same transaction.
     */
    private void finalizarTransacao() {
        try {
            this.transacao.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closing sequence: the transaction closes first, then the panel hides and removes itself from
     * its parent, and only then does the callback run, so the callback sees the panel already
     * detached. Any later query from this instance would run on the closed transaction.
     */
    protected void eventoF12() {
        finalizarTransacao();
        setVisible(false);
        if (getParent() != null) {
            getParent().remove(this);
        }
        if (this.callback != null) {
            this.callback.acao();
        }
    }

    /**
     * Name search: Funcao.buscarFornecedor gets the transaction, the current organ id, the typed
     * text and the dialog title. It returns null or an array whose items 0 and 1 are the code and
     * the name. On success both fields are filled; on null both are blanked and the grid ends up
     * empty.
     */
    private void buscarFornecedor(String nome) {
        String[] fornecedor = Funcao.buscarFornecedor(this.transacao, Global.Orgao.id, nome, "Fornecedores similares");
        if (fornecedor != null) {
            this.fornecedor_encontrado = true;
            this.txtCodFornecedor.setText(fornecedor[0]);
            this.txtFornecedor.setText(fornecedor[1]);
        } else {
            this.fornecedor_encontrado = false;
            this.txtCodFornecedor.setText("");
            this.txtFornecedor.setText("");
        }
        // Forgets the remembered code, so the next time the code field loses focus it looks the
        // supplier up by code again, even for the same code just written there, and that refills
        // the grid a second time.
        this.ultCodigo = -1;
        // Runs after the flag is set, because preencherTabela reads fornecedor_encontrado and
        // parses the code field written just above.
        preencherTabela();
    }

    /**
     * Lookup by code: returns the supplier name or an empty string and sets fornecedor_encontrado
     * to match. The finally block refreshes the grid after the flag is set but before the caller
     * gets the name, so during that refresh the name field still shows its old text. If the
     * refresh throws, its exception replaces the return value.
     */
    private String buscarFornecedor(int id_fornecedor) {
        String saida = Funcao.buscarNomeFornecedor(this.transacao, Global.Orgao.id, id_fornecedor);
        try {
            if (saida != null) {
                this.fornecedor_encontrado = true;
                return saida;
            }
            this.fornecedor_encontrado = false;
            return "";
        } finally {
            preencherTabela();
        }
    }

    /**
     * Rebuilds the grid and the two totals for the supplier in the code field. Rows are cleared
     * first, so a failed lookup leaves an empty grid; on that early return the total fields keep
     * what they showed before.
     */
    private void preencherTabela() {
        this.eddyModel.clearRows(true);
        if (!this.fornecedor_encontrado) {
            return;
        }

        // The cast needs the top-level ancestor to be a Frame. The dialog steps through 0, 1 and 3
        // of a maximum of 3 and is disposed on both the normal path and the error path.
        DlgProgresso dlg = new DlgProgresso((Frame) getTopLevelAncestor());
        dlg.getLabel().setText("Aguarde...");
        dlg.setMaxProgress(3);
        dlg.setVisible(true);
        dlg.setProgress(0);

        // Condition appended to both halves of the non-sqlserver query: row E is kept only when
        // the CONTABIL_EMPENHO rows of two derived types sum to zero. The first type is 'S' plus
        // the first and third letters of E.TIPO_DESPESA; the second is 'S' plus the third letter
        // plus 'A'. For 'EMO' that gives 'SEO' and 'SOA'; for 'EMR' it gives 'SER' and 'SRA'. As
        // parenthesised, the NUMERO match belongs only to the second alternative.
        String empenho_somente = "(select coalesce(sum(CE.VALOR), 0) from CONTABIL_EMPENHO CE\nwhere (CE.TIPO_DESPESA = ('S' || substring(E.TIPO_DESPESA from 1 for 1) || substring(E.TIPO_DESPESA from 3 for 1)) or (CE.TIPO_DESPESA = ('S' || substring(E.TIPO_DESPESA from 3 for 1) || 'A')) and CE.NUMERO = E.NUMERO) and CE.ID_EMPENHO = E.ID_EMPENHO and CE.ID_ORGAO = E.ID_ORGAO and CE.ID_EXERCICIO = E.ID_EXERCICIO) = 0\n";
        String sql = "";
        // Parsed before the try block; the supplier id comes from the code field's text, not from
        // the name field, and is spliced into both halves of the query.
        int idFornecedor = Integer.parseInt(this.txtCodFornecedor.getText().trim());
        // Chooses the SQL text by getSgbd(). The 'sqlserver' text uses '+' concatenation,
        // comma-style SUBSTRING, TOP 1 and casts to varchar. The other text uses '||', SUBSTRING
        // FROM...FOR and FIRST 1, and reuses empenho_somente. Both are a UNION of current-exercise
        // rows of types EMO, SEO, EME, SEE with earlier-exercise rows of types EMR, SER, each
        // limited to this organ and supplier.
        if (this.transacao.getSgbd().equals("sqlserver")) {
            // VENCIMENTO is the row's own due date for EME. For other types it is the latest due
            // date among non-annulled liquidations, or the row's own date when there are none.
            // DT_PAGTO is the latest non-annulled payment date. PAGTO sums every payment row
            // regardless of ANULACAO. DOCUMENTO is the row's own document for EME and SEE,
            // otherwise one liquidation document. DOC_PAGTO is one payment document.
            sql = "(\n"
                    + "select e.id_regempenho, e.data, e.tipo_despesa, e.id_empenho, e.numero, \n"
                    + "case when e.tipo_despesa = 'eme' \n"
                    + "then  cast( e.vencimento as varchar) \n"
                    + "else \n"
                    + "	case when (\n"
                    + "		select count(*) \n"
                    + "		from contabil_liquidacao l where l.id_regempenho = e.id_regempenho and l.anulacao = 'n') = 0 \n"
                    + "	then e.vencimento \n"
                    + "	else (\n"
                    + "		select max(l.vencimento) from contabil_liquidacao l where l.id_regempenho = e.id_regempenho and l.anulacao = 'n') \n"
                    + "	end \n"
                    + "END as vencimento, \n"
                    + "	\n"
                    + "case when e.tipo_despesa in ('eme', 'see') \n"
                    + "then (\n"
                    + "	select sum(e1.valor) \n"
                    + "	from contabil_empenho e1 where e1.id_empenho = e.id_empenho and e1.numero = e.numero and e1.id_orgao = e.id_orgao \n"
                    + "	and e1.id_exercicio = e.id_exercicio and (e1.tipo_despesa = e.tipo_despesa or e1.tipo_despesa in ('eea', 'see', 'sea', 'eea'))\n"
                    + "	) \n"
                    + "when e.tipo_despesa in ('emo', 'seo') \n"
                    + "then (\n"
                    + "	 select sum(emo.valor) \n"
                    + "	 from contabil_empenho emo \n"
                    + "	 where emo.id_empenho = e.id_empenho and emo.numero = e.numero and emo.id_exercicio = e.id_exercicio \n"
                    + "	 and emo.id_orgao = e.id_orgao and emo.tipo_despesa in ('emo', 'seo')\n"
                    + "	 ) \n"
                    + "else (\n"
                    + "	 select sum(emr.valor) from contabil_empenho emr \n"
                    + "	 where emr.id_empenho = e.id_empenho and emr.numero = e.numero and emr.id_exercicio = e.id_exercicio \n"
                    + "	 and emr.id_orgao = e.id_orgao and emr.tipo_despesa in ('emr', 'ser')\n"
                    + "	 ) \n"
                    + "end + coalesce(\n"
                    + "			(\n"
                    + "			select sum(v.valor) from contabil_variacao v \n"
                    + "			where exists (select 1 from contabil_evento ev \n"
                    + "			left join contabil_evento_item ei on ei.id_evento = ev.id_evento and ei.tipo_evento = ev.tipo_evento \n"
                    + "			left join contabil_plano_conta pd on pd.id_regplano = ei.id_debito \n"
                    + "			left join contabil_plano_conta pc on pc.id_regplano = ei.id_credito \n"
                    + "			where ev.id_ficha = v.id_ficha and ((pd.id_plano in ('632910100', '631990000') or pc.id_plano in ('632910100', '631990000')) \n"
                    + "			or (pd.id_plano in ('195920000', '195910000') or pc.id_plano in ('195920000', '195910000')))) \n"
                    + "			and v.id_empenho = e.id_empenho and v.ano = e.id_exercicio and v.id_orgao = e.id_orgao\n"
                    + "			)\n"
                    + "		, 0) as valor, \n"
                    + "		(\n"
                    + "		select max(p.data) from contabil_pagamento p where p.id_regempenho = e.id_regempenho and p.anulacao = 'n'\n"
                    + "		) as dt_pagto, \n"
                    + "		(\n"
                    + "		select sum(p.valor) from contabil_pagamento p where p.id_regempenho = e.id_regempenho\n"
                    + "		) as pagto, \n"
                    + "case when tipo_despesa in ('eme', 'see') \n"
                    + "then  cast( e.documento as varchar) \n"
                    + "else (\n"
                    + "	 select top 1 l.documento from contabil_liquidacao l\n"
                    + "	 where l.id_regempenho = e.id_regempenho\n"
                    + "	 )\n"
                    + "end  as documento, \n"
                    + "	(\n"
                    + "	select top 1 p.documento from contabil_pagamento p where p.id_regempenho = e.id_regempenho\n"
                    + "	) as doc_pagto\n"
                    + "    from contabil_empenho e\n"
                    + "     WHERE E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + ""
                    + "     and e.id_fornecedor = " + idFornecedor + ""
                    + "     and tipo_despesa in ('emo', 'seo', 'eme', 'see') \n"
                    + "	and (\n"
                    + "		select coalesce(sum(ce.valor), 0) from contabil_empenho ce \n"
                    + "		where (ce.tipo_despesa = ('s'  +  substring(cast(e.tipo_despesa as varchar), 1, 1)  \n"
                    + "		+  substring(cast(e.tipo_despesa as varchar), 3, 1)) or (ce.tipo_despesa = ('s'  +  substring(cast(e.tipo_despesa as varchar), 3, 1)  \n"
                    + "		+  'a')) and ce.numero = e.numero) and ce.id_empenho = e.id_empenho and ce.id_orgao = e.id_orgao and ce.id_exercicio = e.id_exercicio\n"
                    + "		) = 0\n"
                    + ") UNION (\n"
                    + "select e.id_regempenho, e.data, e.tipo_despesa, e.id_empenho, e.numero, \n"
                    + "	case  when e.tipo_despesa = 'eme' \n"
                    + "	then  cast( e.vencimento as varchar) \n"
                    + "	else \n"
                    + "			case when (\n"
                    + "				select count(*) from contabil_liquidacao l \n"
                    + "				where l.id_regempenho = e.id_regempenho and l.anulacao = 'n'\n"
                    + "				) = 0 \n"
                    + "			then e.vencimento \n"
                    + "			else (\n"
                    + "				select max(l.vencimento) from contabil_liquidacao l where l.id_regempenho = e.id_regempenho and l.anulacao = 'n'\n"
                    + "				 ) \n"
                    + "			end \n"
                    + "	end as vencimento, \n"
                    + "case when e.tipo_despesa in ('eme', 'see') \n"
                    + "	then  cast( (\n"
                    + "			select sum(e1.valor) from contabil_empenho e1 where e1.id_empenho = e.id_empenho and e1.numero = e.numero \n"
                    + "			and e1.id_orgao = e.id_orgao and e1.id_exercicio = e.id_exercicio and (e1.tipo_despesa = e.tipo_despesa \n"
                    + "			or e1.tipo_despesa in ('eea', 'see', 'sea', 'eea'))) \n"
                    + "		  as varchar) \n"
                    + "when e.tipo_despesa in ('emo', 'seo') \n"
                    + "	then  cast( (	\n"
                    + "			select sum(emo.valor) from contabil_empenho emo where emo.id_empenho = e.id_empenho and emo.numero = e.numero \n"
                    + "			and emo.id_exercicio = e.id_exercicio and emo.id_orgao = e.id_orgao and emo.tipo_despesa in ('emo', 'seo')) \n"
                    + "		as varchar) \n"
                    + "else (\n"
                    + "	select sum(emr.valor) \n"
                    + "				 +     ( \n"
                    + "				select coalesce (sum(v.valor),0)\n"
                    + "				from contabil_variacao v \n"
                    + "\t\t\t\twhere v.id_empenho = emr.id_empenho and v.ano = emr.id_exercicio and v.id_orgao = emr.id_orgao and emr.numero = 0\t\t\t\n"
                    + "\t\t\t\t) \t\t  \t\t\t\t\t  \n"
                    + "	from contabil_empenho emr where emr.id_empenho = e.id_empenho and emr.numero = e.numero and emr.id_exercicio = e.id_exercicio \n"
                    + "\tand emr.id_orgao = e.id_orgao and emr.tipo_despesa in ('emr', 'ser')\t\n"
                    + "	group by emr.id_empenho, emr.id_exercicio, emr.id_orgao, emr.numero\n"
                    + "	)\n"
                    + "end  as valor, \n"
                    + "(select max(p.data) from contabil_pagamento p where p.id_regempenho = e.id_regempenho and p.anulacao = 'n') as dt_pagto, \n"
                    + "(select sum(p.valor) from contabil_pagamento p where p.id_regempenho = e.id_regempenho) as pagto, \n"
                    + "case when tipo_despesa in ('eme', 'see')\n"
                    + "	 then  cast( e.documento as varchar) \n"
                    + "else (\n"
                    + "	 select top 1 l.documento from contabil_liquidacao l \n"
                    + "	 where l.id_regempenho = e.id_regempenho\n"
                    + "	 )\n"
                    + "end  as documento, \n"
                    + "(select top 1 p.documento from contabil_pagamento p \n"
                    + "	where p.id_regempenho = e.id_regempenho) as doc_pagto\n"
                    + " from contabil_empenho e\n"
                    + " WHERE E.ID_EXERCICIO < " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and e.id_fornecedor = " + idFornecedor + ""
                    + " and tipo_despesa in ('emr', 'ser') \n"
                    + " and (\n"
                    + "	select coalesce(sum(ce.valor), 0) \n"
                    + "	from contabil_empenho ce \n"
                    + "	where (ce.tipo_despesa = ('s'  +  substring(cast(e.tipo_despesa as varchar), 1, 1)  +  substring(cast(e.tipo_despesa as varchar), 3, 1)) \n"
                    + "	or (ce.tipo_despesa = ('s'  +  substring(cast(e.tipo_despesa as varchar), 3, 1)  +  'a')) and ce.numero = e.numero) \n"
                    + "	and ce.id_empenho = e.id_empenho and ce.id_orgao = e.id_orgao and ce.id_exercicio = e.id_exercicio\n"
                    + "	) = 0\n"
                    + ") \n";
        } else {
            // VALOR sums the related CONTABIL_EMPENHO rows by type family: EME/SEE with EEA, SEA
            // and SEE; EMO with SEO; EMR with SER. In the current-exercise half it adds
            // CONTABIL_VARIACAO amounts whose event item debits or credits one of the listed plan
            // accounts. In the earlier-exercise half the variation sum counts only when NUMERO is
            // 0. Rows come back ordered by ID_REGEMPENHO, TIPO_DESPESA and ID_EMPENHO, positions
            // 1, 3 and 4.
            sql = "SELECT E.ID_REGEMPENHO, E.DATA, E.TIPO_DESPESA, E.ID_EMPENHO, E.NUMERO,\n"
                    + "CASE WHEN E.TIPO_DESPESA = 'EME' THEN E.VENCIMENTO ELSE\n"
                    + "CASE WHEN (SELECT COUNT(*) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND L.ANULACAO = 'N') = 0 THEN E.VENCIMENTO ELSE\n"
                    + "(SELECT MAX(L.VENCIMENTO) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND L.ANULACAO = 'N') END END AS VENCIMENTO,\n"
                    + "CASE WHEN E.TIPO_DESPESA IN ('EME', 'SEE') THEN\n"
                    + "(SELECT SUM(E1.VALOR) FROM CONTABIL_EMPENHO E1 WHERE E1.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "E1.NUMERO = E.NUMERO AND E1.ID_ORGAO = E.ID_ORGAO AND E1.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "AND (E1.TIPO_DESPESA = E.TIPO_DESPESA OR E1.TIPO_DESPESA IN ('EEA', 'SEE', 'SEA', 'EEA')))\n"
                    + "WHEN E.TIPO_DESPESA IN ('EMO', 'SEO') THEN\n"
                    + "(SELECT SUM(EMO.VALOR) FROM CONTABIL_EMPENHO EMO WHERE EMO.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "EMO.NUMERO = E.NUMERO AND EMO.ID_EXERCICIO = E.ID_EXERCICIO AND EMO.ID_ORGAO = E.ID_ORGAO AND\n"
                    + "EMO.TIPO_DESPESA IN ('EMO', 'SEO')) ELSE\n"
                    + "(SELECT SUM(EMR.VALOR) FROM CONTABIL_EMPENHO EMR WHERE EMR.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "EMR.NUMERO = E.NUMERO AND EMR.ID_EXERCICIO = E.ID_EXERCICIO AND EMR.ID_ORGAO = E.ID_ORGAO AND\n"
                    + "EMR.TIPO_DESPESA IN ('EMR', 'SER'))\n"
                    + "END\n"
                    + " + coalesce((             select sum(V.VALOR)\n"
                    + "             from CONTABIL_VARIACAO V\n"
                    + "             where exists (select 1 from CONTABIL_EVENTO ev\n"
                    + "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n"
                    + "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n"
                    + "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n"
                    + "             where ev.ID_FICHA = v.ID_FICHA and ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') ) "
                    + "            or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') )))\n"
                    + "             AND V.ID_EMPENHO = E.ID_EMPENHO \n"
                    + "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n"
                    + "), 0)\n"
                    + " AS VALOR,\n"
                    + "(SELECT MAX(P.DATA) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO AND P.ANULACAO = 'N') AS DT_PAGTO,\n"
                    + "(SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO) AS PAGTO,\n"
                    + "CASE WHEN TIPO_DESPESA IN ('EME', 'SEE') THEN E.DOCUMENTO ELSE (SELECT FIRST 1 L.DOCUMENTO FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO) END AS DOCUMENTO,\n"
                    + "(SELECT FIRST 1 P.DOCUMENTO FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO) AS DOC_PAGTO\n"
                    + "FROM CONTABIL_EMPENHO E WHERE E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_FORNECEDOR = " + idFornecedor + " AND TIPO_DESPESA IN ('EMO', 'SEO', 'EME', 'SEE') and " + empenho_somente + " "
                    + "UNION "
                    + "SELECT E.ID_REGEMPENHO, E.DATA, E.TIPO_DESPESA, E.ID_EMPENHO, E.NUMERO,\n"
                    + "CASE WHEN E.TIPO_DESPESA = 'EME' THEN E.VENCIMENTO ELSE\n"
                    + "CASE WHEN (SELECT COUNT(*) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND L.ANULACAO = 'N') = 0 THEN E.VENCIMENTO ELSE\n"
                    + "(SELECT MAX(L.VENCIMENTO) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND L.ANULACAO = 'N') END END AS VENCIMENTO,\n"
                    + "CASE WHEN E.TIPO_DESPESA IN ('EME', 'SEE') THEN\n"
                    + "(SELECT SUM(E1.VALOR) FROM CONTABIL_EMPENHO E1 WHERE E1.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "E1.NUMERO = E.NUMERO AND E1.ID_ORGAO = E.ID_ORGAO AND E1.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "AND (E1.TIPO_DESPESA = E.TIPO_DESPESA OR E1.TIPO_DESPESA IN ('EEA', 'SEE', 'SEA', 'EEA')))\n"
                    + "WHEN E.TIPO_DESPESA IN ('EMO', 'SEO') THEN\n"
                    + "(SELECT SUM(EMO.VALOR) FROM CONTABIL_EMPENHO EMO WHERE EMO.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "EMO.NUMERO = E.NUMERO AND EMO.ID_EXERCICIO = E.ID_EXERCICIO AND EMO.ID_ORGAO = E.ID_ORGAO AND\n"
                    + "EMO.TIPO_DESPESA IN ('EMO', 'SEO')) ELSE\n"
                    + "(SELECT SUM(EMR.VALOR) "
                    + "\n + SUM(coalesce((SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V "
                    + "\n               WHERE V.ID_EMPENHO = EMR.ID_EMPENHO\t"
                    + "\n                AND V.ANO = EMR.ID_EXERCICIO AND V.ID_ORGAO = EMR.ID_ORGAO AND EMR.NUMERO = 0), 0))"
                    + "FROM CONTABIL_EMPENHO EMR WHERE EMR.ID_EMPENHO = E.ID_EMPENHO AND\n"
                    + "EMR.NUMERO = E.NUMERO AND EMR.ID_EXERCICIO = E.ID_EXERCICIO AND EMR.ID_ORGAO = E.ID_ORGAO AND\n"
                    + "EMR.TIPO_DESPESA IN ('EMR', 'SER'))\n"
                    + "END\n"
                    + "AS VALOR,\n"
                    + "(SELECT MAX(P.DATA) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO AND P.ANULACAO = 'N') AS DT_PAGTO,\n"
                    + "(SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO) AS PAGTO,\n"
                    + "CASE WHEN TIPO_DESPESA IN ('EME', 'SEE') THEN E.DOCUMENTO ELSE (SELECT FIRST 1 L.DOCUMENTO FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO) END AS DOCUMENTO,\n"
                    + "(SELECT FIRST 1 P.DOCUMENTO FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO) AS DOC_PAGTO\n"
                    + "FROM CONTABIL_EMPENHO E "
                    + "WHERE E.ID_EXERCICIO < " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_FORNECEDOR = " + idFornecedor + " AND TIPO_DESPESA IN ('EMR', 'SER') and " + empenho_somente + " "
                    + "ORDER BY 1, 3, 4";
        }
        // Prints the full query text to standard output on every refresh.
        System.out.println(sql);
        // Totals grow only inside the filter below, so they cover exactly the rows added to the
        // grid.
        double total_emp = 0.0;
        double total_pagto = 0.0;
        ResultSet qry = null;
        try {
            qry = this.transacao.createEddyStatement().executeQuery(sql, false);
            dlg.setProgress(1);

            while (qry.next()) {
                // getDouble returns 0 for SQL NULL, so a commitment with no payments has pagto 0,
                // and one whose VALOR is NULL has vl 0 and fails the vl > 0 test.
                double pagto = qry.getDouble("PAGTO");
                double vl = qry.getDouble("VALOR");
                Date data_pagto;
                if (qry.getDate("DT_PAGTO") != null) {
                    data_pagto = qry.getDate("DT_PAGTO");
                } else {
                    // With no payment date, the first day of the current exercise is used, so for
                    // exercise N an unpaid row counts as dated 01/01/N and passes the year test
                    // below.
                    data_pagto = Util.parseBrStrToDate("01/01/" + Global.exercicio);
                }
                // VALOR must be positive, and the year of the last payment, or of the date above,
                // must equal the current exercise. Fully paid rows, where pagto equals vl exactly,
                // show only with the checkbox ticked. Example: vl 1000 with pagto 400 is shown; vl
                // 1000 with pagto 1000 is hidden unless ticked; a row last paid in an earlier year
                // is hidden either way.
                if ((vl > 0.0) && ((this.ckExibirPago.isSelected()) || (pagto != vl)) && (Util.getAno(data_pagto) == Global.exercicio)) {
                    EddyTableModel.Row r = this.eddyModel.addRow();
                    r.setCellData(0, Util.parseSqlToBrDate(qry.getObject("DATA")));
                    // Only the six upper-case codes get a label; any other value, including the
                    // same letters in another case, shows as '?'.
                    String tipoDespesa = qry.getString("TIPO_DESPESA");
                    if (tipoDespesa.equals("EMO")) {
                        tipoDespesa = "Empenho orçamentário";
                    } else if (tipoDespesa.equals("SEO")) {
                        tipoDespesa = "Sub-empenho orçamentário";
                    } else if (tipoDespesa.equals("EME")) {
                        tipoDespesa = "Empenho extra-orçamentário";
                    } else if (tipoDespesa.equals("SEE")) {
                        tipoDespesa = "Sub-empenho extra-orçamentário";
                    } else if (tipoDespesa.equals("EMR")) {
                        tipoDespesa = "Resto a pagar";
                    } else if (tipoDespesa.equals("SER")) {
                        tipoDespesa = "Sub-empenho de resto a pagar";
                    } else {
                        tipoDespesa = "?";
                    }
                    r.setCellData(1, tipoDespesa);
                    r.setCellData(2, qry.getInt("ID_EMPENHO"));
                    // NUMERO 0 is shown as a blank string in the otherwise integer Número column.
                    if (qry.getInt("NUMERO") == 0) {
                        r.setCellData(3, "");
                    } else {
                        r.setCellData(3, qry.getInt("NUMERO"));
                    }
                    r.setCellData(4, Util.parseSqlToBrDate(qry.getObject("VENCIMENTO")));
                    r.setCellData(5, qry.getString("DOCUMENTO"));
                    r.setCellData(6, qry.getString("DOC_PAGTO"));
                    // Example: two shown rows, one with vl 1000 and pagto 400 and one with vl 500
                    // and pagto 0, give totals of 1500 and 400.
                    total_emp += vl;
                    r.setCellData(7, Util.parseSqlToBrFloat(vl));
                    // Runs one extra query per shown row on the same transaction while qry is
                    // still open.
                    r.setCellData(8, Util.parseSqlToBrFloat(getLiquidada(qry.getInt("ID_REGEMPENHO"))));
                    r.setCellData(9, Util.parseSqlToBrDate(qry.getObject("DT_PAGTO")));
                    r.setCellData(10, Util.parseSqlToBrFloat(pagto));
                    total_pagto += pagto;
                }
            }
            // Closing the statement also closes qry under JDBC; the dialog then jumps from step 1
            // straight to 3.
            qry.getStatement().close();
            dlg.setProgress(3);

            this.txtTotalEmpenhado.setValue(total_emp);
            this.txtTotalPagto.setValue(total_pagto);
        } catch (Exception e) {
            dlg.dispose();
            if (qry != null) {
                try {
                    qry.getStatement().close();
                } catch (SQLException ex) {
                }
            }
            throw new RuntimeException(e);
        }
        // The grid is told once, after the loop, that its data changed.
        this.eddyModel.fireTableDataChanged();
        dlg.dispose();
    }

    /**
     * Sum of VALOR over every CONTABIL_LIQUIDACAO row of one commitment register, with no ANULACAO
     * filter; the join only requires the register to exist in CONTABIL_EMPENHO. A NULL sum reads
     * as 0, and a SQLException is swallowed and also yields 0.0, so a query failure shows as zero.
     */
    public double getLiquidada(int id_regempenho) {
        double liquidada = 0.0;
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO WHERE E.ID_REGEMPENHO = " + id_regempenho;
        try {
            ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                liquidada = qry.getDouble(1);
            }
            qry.getStatement().close();
        } catch (SQLException ex) {
        }
        return liquidada;
    }

    /**
     * Prints the grid as currently filtered, so the checkbox setting carries into the report; the
     * only check is that the name field is non-empty, not fornecedor_encontrado.
     */
    private void imprimir() {
        if (this.txtFornecedor.getText().length() > 0) {
            // The report gets the shared transaction, the live model and the name text.
            RptDividaFornecedor rpt = new RptDividaFornecedor(this.transacao, this.eddyModel, this.txtFornecedor.getText(), true);
            try {
                rpt.exibirRelatorio();
            } catch (Exception e) {
                // Report failures are shown to the user with the exception message and do not
                // propagate.
                Util.erro("Falha ao imprimir.", e.getMessage());
            }
        } else {
            Util.mensagemInformacao("Nenhum fornecedor selecionado!");
        }
    }

    /**
     * Closes the transaction when the panel is garbage-collected, which repeats the close if
     * eventoF12 already ran.
     */
    protected void finalize() throws Throwable {
        finalizarTransacao();
        super.finalize();
    }

    /**
     * Enter, whose key char is '\n', moves focus from the current focus owner of the top-level
     * window to the next component; other keys are ignored. The cast requires the panel to sit
     * inside a Window.
     */
    private void proximoFoco(char tecla) {
        if (tecla == '\n') {
            Window window = (Window) getTopLevelAncestor();
            Component c = window.getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Creates the widgets and wires each event. Leaving the code field looks up by code. Leaving
     * the name field, or pressing the search button, runs a name search. Enter in either field
     * moves focus on, the checkbox refreshes the grid, and the two buttons print or close.
     */
    private void initComponents() {
        this.jScrollPane1 = new JScrollPane();
        this.tblPrincipal = new JTable();
        this.jPanel1 = new JPanel();
        this.jLabel25 = new JLabel();
        this.txtCodFornecedor = new EddyNumericField();
        this.txtFornecedor = new JTextField();
        this.jButton1 = new JButton();
        this.btnFechar = new JButton();
        this.txtTotalPagto = new EddyNumericField();
        this.jLabel26 = new JLabel();
        this.jLabel27 = new JLabel();
        this.txtTotalEmpenhado = new EddyNumericField();
        this.btnImprimir = new JButton();
        this.ckExibirPago = new JCheckBox();

        setBackground(new Color(255, 255, 255));
        // Whenever the panel itself gains focus, it passes focus straight to the code field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                PesquisarDividaFornecedor.this.formFocusGained(evt);
            }
        });
        this.tblPrincipal.setFont(new Font("Dialog", 0, 11));
        // Placeholder with four empty rows and no columns; iniciarTabela replaces it right after
        // this method.
        this.tblPrincipal.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]}, new String[0]));
        this.jScrollPane1.setViewportView(this.tblPrincipal);

        this.jPanel1.setBackground(new Color(255, 255, 255));

        this.jLabel25.setFont(new Font("Dialog", 1, 11));
        this.jLabel25.setText("Fornecedor:");

        // Set to accept whole numbers only with no decimal format; preencherTabela parses its text
        // with Integer.parseInt.
        this.txtCodFornecedor.setDecimalFormat("");
        this.txtCodFornecedor.setFont(new Font("Dialog", 1, 11));
        this.txtCodFornecedor.setIntegerOnly(true);
        this.txtCodFornecedor.setName("ID_FORNECEDOR");
        // A focus loss, not each keystroke, triggers the lookup by code.
        this.txtCodFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                PesquisarDividaFornecedor.this.txtCodFornecedorFocusLost(evt);
            }
        });
        this.txtCodFornecedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                PesquisarDividaFornecedor.this.txtCodFornecedorKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                PesquisarDividaFornecedor.this.txtCodFornecedorKeyReleased(evt);
            }
        });
        this.txtFornecedor.setFont(new Font("Dialog", 1, 11));
        this.txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                PesquisarDividaFornecedor.this.txtFornecedorFocusLost(evt);
            }
        });
        this.txtFornecedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                PesquisarDividaFornecedor.this.txtFornecedorKeyPressed(evt);
            }
        });
        this.jButton1.setBackground(new Color(255, 255, 255));
        // The icon is loaded from the classpath under /img; the button only starts a name search.
        this.jButton1.setIcon(new ImageIcon(getClass().getResource("/img/localizar_16.png")));
        this.jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PesquisarDividaFornecedor.this.jButton1ActionPerformed(evt);
            }
        });
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // Code field fixed at 44 px, name field stretching from 392 px, search button fixed at 22
        // px, with the label above them.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(this.txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.txtFornecedor, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.jButton1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)).add(this.jLabel25)).addContainerGap()));

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().add(this.jLabel25).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(this.txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(this.jButton1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(this.txtFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).add(26, 26, 26)));

        this.btnFechar.setBackground(new Color(204, 204, 204));
        this.btnFechar.setFont(new Font("Dialog", 0, 11));
        this.btnFechar.setMnemonic('F');
        this.btnFechar.setText("F12 - Fechar");
        this.btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PesquisarDividaFornecedor.this.btnFecharActionPerformed(evt);
            }
        });
        // Read-only; only preencherTabela and the code-field focus handler write to the two total
        // fields.
        this.txtTotalPagto.setEditable(false);
        this.txtTotalPagto.setForeground(new Color(0, 0, 204));
        this.txtTotalPagto.setFont(new Font("Dialog", 1, 11));
        this.txtTotalPagto.setName("ID_FORNECEDOR");

        this.jLabel26.setFont(new Font("Dialog", 1, 11));
        this.jLabel26.setForeground(new Color(0, 0, 204));
        this.jLabel26.setText("Total pagamentos:");

        this.jLabel27.setFont(new Font("Dialog", 1, 11));
        this.jLabel27.setForeground(new Color(204, 0, 0));
        this.jLabel27.setText("Total empenhado:");

        this.txtTotalEmpenhado.setEditable(false);
        this.txtTotalEmpenhado.setForeground(new Color(204, 0, 0));
        this.txtTotalEmpenhado.setFont(new Font("Dialog", 1, 11));
        this.txtTotalEmpenhado.setName("ID_FORNECEDOR");

        this.btnImprimir.setBackground(new Color(204, 204, 204));
        this.btnImprimir.setFont(new Font("Dialog", 0, 11));
        this.btnImprimir.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png")));
        this.btnImprimir.setMnemonic('F');
        this.btnImprimir.setText("Imprimir");
        this.btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PesquisarDividaFornecedor.this.btnImprimirActionPerformed(evt);
            }
        });
        this.ckExibirPago.setBackground(new Color(255, 255, 255));
        this.ckExibirPago.setFont(new Font("Dialog", 0, 11));
        this.ckExibirPago.setText("Exibir empenhos pagos");
        this.ckExibirPago.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.ckExibirPago.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PesquisarDividaFornecedor.this.ckExibirPagoActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Print and close buttons sit on the left with the checkbox below them, the two totals sit
        // on the right, the supplier panel spans the top and the grid fills the rest.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.btnImprimir, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.btnFechar, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)).add(this.ckExibirPago)).addPreferredGap(LayoutStyle.RELATED, 35, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(this.txtTotalEmpenhado, 0, 0, Short.MAX_VALUE).add(this.jLabel27, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, this.txtTotalPagto, 0, 0, Short.MAX_VALUE).add(GroupLayout.LEADING, this.jLabel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()).add(this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().addContainerGap().add(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE).addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.jPanel1, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel26).add(this.jLabel27)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.txtTotalPagto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(this.txtTotalEmpenhado, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.btnFechar).add(this.btnImprimir, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(this.ckExibirPago))).addContainerGap()));
    }

    /**
     * The paid/unpaid filter lives in the Java loop of preencherTabela, not in the SQL, so
     * toggling the box re-runs the whole query.
     */
    private void ckExibirPagoActionPerformed(ActionEvent evt) {
        preencherTabela();
    }

    /**
     * Enter moves focus on, which makes the name field lose focus and so fires its name search.
     */
    private void txtFornecedorKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void formFocusGained(FocusEvent evt) {
        this.txtCodFornecedor.requestFocus();
    }

    private void txtCodFornecedorKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        imprimir();
    }

    private void btnFecharActionPerformed(ActionEvent evt) {
        eventoF12();
    }

    /**
     * Starts a name search with empty text rather than with the name field's content.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        buscarFornecedor("");
    }

    /**
     * Every focus loss reruns the name search and the grid query, even when the text is unchanged;
     * ultCodigo plays no part here.
     */
    private void txtFornecedorFocusLost(FocusEvent evt) {
        buscarFornecedor(this.txtFornecedor.getText());
    }

    private void txtCodFornecedorKeyReleased(KeyEvent evt) {
    }

    /**
     * ultCodigo prevents a repeat lookup when focus leaves with the same code. It changes after a
     * lookup and is reset by a name search. Text that is not an integer, including empty text,
     * blanks the name and both totals and clears the flag and ultCodigo. It leaves the grid as it was.
     */
    private void txtCodFornecedorFocusLost(FocusEvent evt) {
        if (Util.isInteger(this.txtCodFornecedor.getText())) {
            int cod = Integer.parseInt(this.txtCodFornecedor.getText());
            // An unchanged code skips both the lookup and the grid refresh.
            if (cod != this.ultCodigo) {
                // The lookup has already refreshed the grid in its finally block; the returned
                // name, or an empty string, is written afterwards.
                this.txtFornecedor.setText(buscarFornecedor(cod));
                // Recorded even when no supplier was found: after a failed lookup of code 15,
                // leaving the field again with 15 does nothing until the code changes or a name
                // search resets ultCodigo.
                this.ultCodigo = cod;
            }
        } else {
            this.txtFornecedor.setText("");
            // Both totals are zeroed here, unlike the early return in preencherTabela, which
            // leaves them unchanged.
            this.txtTotalEmpenhado.setValue(0L);
            this.txtTotalPagto.setValue(0L);
            this.fornecedor_encontrado = false;
            this.ultCodigo = -1;
        }
    }
}
