/*
 * Builds a Swing panel that lists every expense ficha of the current exercise and organ, with its
 * budget classification and its execution totals over a date range the user types. The constructor
 * builds the form, puts a 37-column table model in the scroll pane and presets the range to the
 * exercise year. No query runs until the Filtrar button calls preencherGrid. That method loads one
 * row per ficha from grid_sql, then calls the per-ficha getters for each row. Each getter runs its
 * own SQL with the ficha id and the dates read from txtData1 and txtData2 at that moment, and its
 * formatted result is written into a fixed column index. F12 or the close button removes the panel
 * from its container and asks the main frame to show its default body.
 */
package contabil;

import componente.Acesso;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyPanel;
import componente.Util;

import comum.Funcao;

import comum.modelo.FrmPrincipal;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

/**
 * A HotkeyPanel whose function-key hooks are empty except F12. It holds the database handle, the
 * main frame used on close and the table model that the filter action rebuilds.
 */
public class ExportarDespesa extends HotkeyPanel {

    /**
     * Built once at construction, so the Global.exercicio and Global.Orgao.id values of that
     * moment are fixed into it. The expense labels walk ID_PARENTE up four levels from the ficha's
     * expense, and the administrative unit is the parent of the executing unit. It returns 37
     * columns in model order: VL_ORCADA fills 12 to 21 and 32 to 36, convenio ids sit at 22 and
     * 23, a string literal at 24, and flags plus VL_EXCLUSIVO at 25 to 31. preencherGrid writes by
     * these indexes, so adding or dropping a select item shifts every later cell.
     */
    private String grid_sql
            = "SELECT FH.ID_FICHA, U.ID_UNIDADE||' '||U.NOME,\n"
            + "EX.ID_UNIDADE||' '||EX.NOME,\n"
            + "C.ID_DESPESA||' '||C.NOME AS CATEGORIA,\n"
            + "G.ID_DESPESA||' '||G.NOME AS GRUPO,\n"
            + "M.ID_DESPESA||' '||M.NOME AS MODALIDADE,\n"
            + "E.ID_DESPESA||' '||E.NOME AS ELEMENTO,\n"
            + "F.ID_FUNCAO||' '||F.NOME AS FUNCAO,\n"
            + "F.ID_FUNCAO||SF.ID_FUNCAO||' '||SF.NOME AS SUB_FUNCAO,\n"
            + "F.ID_FUNCAO||SF.ID_FUNCAO||P.ID_PROGRAMA||' '||P.NOME AS PROGRAMA,\n"
            + "PR.ID_PROJETO||' '||PR.NOME AS PROJETO,\n"
            + "R.ID_RECURSO||' '||R.NOME AS RECURSO,\n"
            + "FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA,\n"
            + "(select max(cf.ID_CONVENIO) from CONTABIL_CONVENIO_FICHA cf\n"
            + "inner join contabil_convenio c on c.id_convenio = cf.id_convenio and c.id_orgao = cf.id_orgao\n"
            + "where cf.ID_FICHA = fh.ID_FICHA and cf.ID_EXERCICIO = fh.ID_EXERCICIO and cf.ID_ORGAO = fh.ID_ORGAO\n"
            + "and c.tipo_fornecedor = 'C') AS CONCEDIDO,\n"
            + "(select max(cf.ID_CONVENIO) from CONTABIL_CONVENIO_FICHA cf\n"
            + "inner join contabil_convenio c on c.id_convenio = cf.id_convenio and c.id_orgao = cf.id_orgao\n"
            + "where cf.ID_FICHA = fh.ID_FICHA and cf.ID_EXERCICIO = fh.ID_EXERCICIO and cf.ID_ORGAO = fh.ID_ORGAO\n"
            + "and c.tipo_fornecedor = 'F') AS RECEBIDO, '''',"
            + "FH.GASTO_FIXO, FH.CRIANCA, FH.EXCLUSIVO, FH.VL_EXCLUSIVO, FH.TERCEIRO_SETOR, IS_INSTITUCIONAL, IS_ATOS_OFICIAIS \n"
            + ", FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA, FH.VL_ORCADA , FH.VL_ORCADA \n"
            + "FROM CONTABIL_FICHA_DESPESA FH\n"
            + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "LEFT JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "LEFT JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "LEFT JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "LEFT JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "LEFT JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = FH.ID_UNIDADE AND EX.ID_EXERCICIO = FH.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = EX.ID_PARENTE AND U.ID_EXERCICIO = EX.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_PROGRAMA P ON P.ID_PROGRAMA = FH.ID_PROGRAMA AND P.ID_REGFUNCAO = FH.ID_REGFUNCAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = P.ID_REGFUNCAO\n"
            + "LEFT JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n"
            + "LEFT JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO AND PR.ID_ORGAO = FH.ID_ORGAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
            + "ORDER BY FH.ID_FICHA";
    /**
     * Key column name handed to ModeloAbstratoBusca.preencherGrid together with chaveValor on each
     * load.
     */
    private String[] chave = new String[]{
        "ID_FICHA"
    };
    /**
     * Model behind tblPrincipal. iniciarTabela defines its 37 columns, and preencherGrid clears
     * and refills its rows, addressing cells by those fixed indexes.
     */
    private EddyTableModel eddyModel;
    /**
     * Created in iniciarTabela and set as the scroll pane's view in place of tblMain, so this is
     * the table the user sees and the one bound to eddyModel.
     */
    private JTable tblPrincipal;
    /**
     * Replaced by a fresh vector at the start of every preencherGrid call, before being passed on
     * with chave.
     */
    private Vector chaveValor = new Vector();
    /**
     * Database handle for every query in this class. Its getSgbd result also selects how
     * Util.parseSqlDate renders the two range dates as SQL literals.
     */
    private Acesso acesso;
    /**
     * May be null; fechar then only detaches the panel and shows nothing else.
     */
    private FrmPrincipal principal;
    private boolean mudando_valor = false;
    private double vlOrcada = 0;
    private javax.swing.JButton btnFechar;
    private javax.swing.JButton btnFechar1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel9;
    public EddyLinkLabel labAjuda1;
    private javax.swing.JPanel pnlCentro;
    private javax.swing.JPanel pnlTopo1;
    private javax.swing.JScrollPane scrlPlano;
    /**
     * Placed in the scroll pane by initComponents, then displaced there by tblPrincipal when
     * iniciarTabela runs.
     */
    private javax.swing.JTable tblMain;
    /**
     * Start of the filter range. Every per-ficha getter except getReserva reads its text at call
     * time, so an edit takes effect on the next Filtrar without further wiring.
     */
    private EddyFormattedTextField txtData1;
    /**
     * End of the filter range. It is read at call time by every per-ficha getter, and it is the
     * only date passed to getReserva.
     */
    private EddyFormattedTextField txtData2;

    /**
     * The F3, F4, F5, F7 and F8 hooks are overridden with empty bodies, so those keys have no
     * effect on this panel.
     */
    @Override
    protected void eventoF3() {
    }

    @Override
    protected void eventoF4() {
    }

    @Override
    protected void eventoF5() {
    }

    @Override
    protected void eventoF7() {
    }

    @Override
    protected void eventoF8() {
    }

    /**
     * F12 closes the panel the same way as the close button, but only while that button is
     * enabled.
     */
    @Override
    protected void eventoF12() {
        if (btnFechar.isEnabled()) {
            fechar();
        }
    }

    /** Cria o painel de exportação de despesas
     * @param principal
     * @param acesso */
    public ExportarDespesa(FrmPrincipal principal, Acesso acesso) {
        this.acesso = acesso;
        this.principal = principal;
        // initComponents must come first because iniciarTabela installs its table into scrlPlano,
        // which initComponents creates.
        initComponents();
        iniciarTabela();

        mudando_valor = true;
        // Presets the filter to the whole exercise year, 01/01 to 31/12 of Global.exercicio.
        // Nothing is loaded yet; the grid stays empty until Filtrar is pressed.
        txtData1.setText("01/01/" + Global.exercicio);
        txtData2.setText("31/12/" + Global.exercicio);

    }
    
    /**
     * Runs grid_sql to get one row per ficha. For each row it takes the ficha id from cell 0 and
     * fills the computed columns from fourteen getter calls, twelve of which run a query written
     * in this class, so the load time grows with the number of fichas. Values go through
     * Util.parseSqlToBrFloat before being stored, so the model holds formatted text rather than
     * numbers.
     */
    private void preencherGrid() {
        // Rows from a previous filter are dropped first, so pressing Filtrar twice does not
        // duplicate fichas.
        eddyModel.clearRows();

        String sql = grid_sql;

        System.out.println(sql);
        chaveValor = new Vector();
        // Adds one model row per result row of grid_sql. Cells from 12 onward hold raw query
        // values that the loop below reformats or overwrites.
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);

        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            // Cell 12 keeps the budgeted value from the query and is only reformatted, unlike
            // cells 13 to 21, which are replaced.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(12).getData()), i, 12); //orcada
            // Columns 13 to 17 come from CONTABIL_CREDITO. Positive credits are split by whether
            // ID_TIPOCRED is 99 and by ficha type, and negative credits by whether ID_TIPOCRED is
            // 99.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getMovimento(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 13);//suplementacao
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getMovimentoTransf(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 14);//transferencia interna mais
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getEspecial(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 15);//especial
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getAnulacao(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 16);//anulacao
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getAnulacaoTransf(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 17);//transferencia interna menos
            // The committed total is kept in aux because column 36 later subtracts the
            // reservation-linked EMO and EOA amounts from it, which spares a second getEmpenhado
            // query.
            double aux = getEmpenhado(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()));
            eddyModel.setValueAt(Util.parseSqlToBrFloat(aux), i, 18);//empenhado
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getLiquidada(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 19);//liquidada
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getPagamento(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 20);//pagamento
            // Column 21 comes from Funcao.getReserva, which receives only the end date of the
            // range.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getReserva(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 21);//reserva
            // Column 24 replaces the literal the main query puts there. replaceAll strips every
            // '.' from the formatted value; the dot is escaped because a bare dot in a regex
            // matches any character.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(Funcao.getVlRcmsAberto(acesso, Global.Orgao.id, Global.exercicio, Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))).replaceAll("\\.", ""), i, 24);//RCMS em aberto
            //Exibe as flags com valor S como "Sim" e as demais em branco
            if (eddyModel.getRow(i).getCell(25).getData() != null && eddyModel.getRow(i).getCell(25).getData().equals("S")) {
                eddyModel.setValueAt("Sim", i, 25);
            } else { eddyModel.setValueAt("", i, 25);
            }

            // The same S-to-Sim mapping covers columns 26, 27, 29, 30 and 31. Column 28, in the
            // middle of them, holds VL_EXCLUSIVO and keeps the value the query returned.
            if (eddyModel.getRow(i).getCell(26).getData() != null && (eddyModel.getRow(i).getCell(26).getData().equals("S"))) {
                eddyModel.setValueAt("Sim", i, 26);
            } else { eddyModel.setValueAt("", i, 26);
            }

            if (eddyModel.getRow(i).getCell(27).getData() != null && (eddyModel.getRow(i).getCell(27).getData().equals("S"))) {
                eddyModel.setValueAt("Sim", i, 27);
            } else { eddyModel.setValueAt("", i, 27);
            }

            if (eddyModel.getRow(i).getCell(29).getData() != null && (eddyModel.getRow(i).getCell(29).getData().equals("S"))) {
                eddyModel.setValueAt("Sim", i, 29);
            } else { eddyModel.setValueAt("", i, 29);
            }

            if (eddyModel.getRow(i).getCell(30).getData() != null && (eddyModel.getRow(i).getCell(30).getData().equals("S"))) {
                eddyModel.setValueAt("Sim", i, 30);
            } else { eddyModel.setValueAt("", i, 30);
            }

            if (eddyModel.getRow(i).getCell(31).getData() != null && (eddyModel.getRow(i).getCell(31).getData().equals("S"))) {
                eddyModel.setValueAt("Sim", i, 31);
            } else { eddyModel.setValueAt("", i, 31);
            }
            // Columns 32 and 33 are the net active reservation balances for reservation type 0 and
            // type 1 respectively, both limited to the entered range.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getAtivasComPreEmpenho(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 32);//reservas ativas
            eddyModel.setValueAt(Util.parseSqlToBrFloat(getAtivasSemPreEmpenho(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))), i, 33);//reservas ativas sem pre-empenho

            // One query gives both the EMO and EOA totals of empenhos reached from this ficha's
            // type-0 reservations. Those two numbers drive columns 34 to 36.
            ValoresReserva vl = getReservaInativa(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()));
            // Example: an EMO total of 300 and an EOA total of 200 put 500 in column 34.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(vl.getEMO() + vl.getEOA()), i, 34);//reserva com empenho
            // Column 35 is the adjudicated value of reservation items with an EMO empenho minus
            // the EMO total. For example, 800 adjudicated and 300 EMO give 500.
            eddyModel.setValueAt(Util.parseSqlToBrFloat( ((getValorReservaFicha(Util.extrairInteiro(eddyModel.getRow(i).getCell(0).getData()))) - vl.getEMO()) ), i, 35);//reserva sem empenho
            // Column 36 is all EMO and EOA committed in the range minus the reservation-linked
            // part. For example, aux 1000, EMO 300 and EOA 200 give 500.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(aux - vl.getEMO() - vl.getEOA()), i, 36);//Empenho sem reserva


        }
    }

    /**
     * Defines the 37 columns in the order grid_sql returns them and preencherGrid writes them, so
     * all three must change together.
     */
    private void iniciarTabela() {
        // A new table replaces the tblMain that initComponents placed in the scroll pane.
        // AUTO_RESIZE_OFF keeps the preferred widths below instead of squeezing them into the
        // visible width.
        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", Font.PLAIN, 11));
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblPrincipal);

        eddyModel = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Ficha");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Unidade Adm.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Unidade Exec.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Categoria");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Grupo");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Modalidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Elemento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Função");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Sub-função");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Programa");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Projeto");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Recurso");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Orçada");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Suplementação");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Tr.Int.(+)");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Especial");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Anulação");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Tr.Int.(-)");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Empenhada");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Liquidada");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Pagamento");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Provisionado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Convênio Concedido");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Convênio Recebido");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("RCMS em aberto");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Gasto Fixo");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Orçamento Criança");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Exclusivo");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Não Exclusivo (%)");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Terceiro Setor");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Publicidade Instiucional");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Publicidade Atos Oficiais");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Reservas ativas");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Reservas ativas(sem pré-empenho)");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Reserva Com Empenho");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Reserva Sem Empenho");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Empenho Sem Reserva");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);


        tblPrincipal.setModel(eddyModel);

        // One width per column in model order, 37 entries. The loop indexes this array by column
        // number, so a column added without a matching width throws ArrayIndexOutOfBoundsException
        // here.
        int[] tamanhoColunas = {65, 400, 400, 400, 400, 400, 400, 400,
            400, 400, 400, 400, 120, 120, 120, 120, 120, 120, 120, 120, 120, 90, 120, 122, 120, 120, 120, 120,120,120,150,150,120,210,200,200,150};
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            // Each column gets its own EddyTableCellRenderer instance, and its width is set from
            // the array at the same index.
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        //CELL EDITOR
        instalarListenersEditores();

    }

    /**
     * Instala os eventos das colunas editaveis
     */
    private void instalarListenersEditores() {
        JTable table = tblPrincipal;
        // Both listeners below have empty bodies, so key presses and clicks on the table run no
        // code of this class.
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {

            }
        });

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
            }

        });

    }

    /**
     * Detaches the panel from its container. When a main frame was supplied, it then asks that
     * frame to show its default body; with a null principal the panel is only removed.
     */
    private void fechar() {
        // getParent must not be null, so the panel has to be in a container when closed.
        this.getParent().remove(this);
        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    /**
     * Nets type-0 reservations of this ficha. Non-aditamento items dated in the range count
     * positive, and those cancelled, estornado or adjudicated in the range count negative.
     * Aditamento items dated in the range count positive, minus distinct item values that reached
     * an EMO empenho with numero 0, minus aditamento items estornado in the range. The
     * cancellation and adjudication branches require data_estorno to be null, so an estornado item
     * is only subtracted through the estorno branch, and only when its estorno date falls in the
     * range.
     */
    public double getAtivasComPreEmpenho(int idFicha) {
        String sql = "select sum(valor) from (\n"
                + "    select coalesce(SUM(i.valor),  0) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and r2.tipo = 0\n"
                + "    and i.aditamento = 'N' \n"
                + "    and i.ID_FICHA = " + idFicha + " AND i.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 0\n"
                + "    and i.aditamento = 'N' "
                + "    and i.data_estorno is null \n"
                + "    and r2.dt_cancelamento BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + "\n"
                + "    and r2.tipo = 0\n"
                + "    and i.aditamento = 'N' "
                + "    and i.data_estorno BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 0\n"
                + "    and i.data_estorno is null\n"
                + "    and i.aditamento = 'N' "
                + "    and r2.dt_adjudica BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select coalesce(SUM(i.valor),  0)  as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and r2.tipo = 0\n"
                + "    and i.aditamento = 'S'\n"
                + "    and i.ID_FICHA = " + idFicha + "  AND i.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(sum(distinct i.valor),  0) * -1) as valor, i.id_reserva_item\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    inner join rcms rc on rc.ID_RESERVA_ITEM = i.ID_RESERVA_ITEM\n"
                + "    inner join compra c on  C.ID_EXERCICIO = rc.id_exercicio and C.id_orgao = RC.id_orgao and C.ID_RCMS = RC.id_rcms\n"
                + "    inner join contabil_empenho e on e.ID_COMPRA = c.id_compra"
                + "    Where  e.ID_exercicio = " + Global.exercicio + "  and e.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and rc.id_exercicio = " + Global.exercicio + "\n"
                + "    and r2.tipo = 0\n"
                + "    and e.tipo_despesa in ( 'EMO' )\n"
                + "    and e.numero = 0\n"
                + "    and i.aditamento = 'S'\n"
                + "    and rc.id_reserva_item is not null \n"
                + "    and i.ID_FICHA = " + idFicha + "  AND i.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by 2\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 0\n"
                + "    and i.aditamento = 'S'\n"
                + "    and i.data_estorno BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())
                + "    group by  i.id_reserva\n"
                + " ) ";

        // The branches are joined with UNION rather than UNION ALL, so rows with the same value
        // and id coming from different branches collapse into one before the outer SUM.
        Vector qry = acesso.getMatrizPura(sql);
        System.out.println(sql);
        // The outer SUM always yields exactly one row, so get(0) exists. Its value is SQL null
        // when no branch matches, and that null goes straight to Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same netting scheme as getAtivasComPreEmpenho for type-1 reservations, with four branches:
     * items dated in the range count positive, and cancellation, estorno or adjudication in the
     * range each subtract the reservation's item total. There is no aditamento split and no
     * empenho branch, and the cancellation and adjudication branches here do not exclude estornado
     * items.
     */
    public double getAtivasSemPreEmpenho(int idFicha) {
        String sql = "select sum(valor) from (\n"
                + "    select coalesce(SUM(i.valor),  0) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and r2.tipo = 1\n"
                + "    and i.ID_FICHA = " + idFicha + " AND i.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 1\n"
                + "    and r2.dt_cancelamento BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 1\n"
                + "    and i.data_estorno BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + " \n"
                + "    group by  i.id_reserva\n"
                + "    union\n"
                + "    select (coalesce(SUM(i.valor),  0) * -1) as valor, i.id_reserva\n"
                + "    from contabil_reserva2 r2\n"
                + "    inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "    Where i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "    and i.ID_FICHA = " + idFicha + " \n"
                + "    and r2.tipo = 1\n"
                + "    and r2.dt_adjudica BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())
                + "    group by  i.id_reserva\n"
                + " ) ";

        Vector qry = acesso.getMatrizPura(sql);
        System.out.println(sql);
        // As above, the single aggregate row is read at index 0, and its only cell is converted by
        // Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Carries the two totals that getReservaInativa computes, so preencherGrid can derive columns
     * 34 to 36 from one query. Being an inner, non-static class, it can only be created through an
     * ExportarDespesa instance.
     */
    public class ValoresReserva {

        private double EMO;
        private double EOA;

        public double getEMO() {
            return EMO;
        }

        public void setEMO(double EMO) {
            this.EMO = EMO;
        }

        public double getEOA() {
            return EOA;
        }

        public void setEOA(double EOA) {
            this.EOA = EOA;
        }
    }

    /**
     * Lists empenhos with numero 0 and type EMO or EOA that are reached from this ficha's type-0
     * reservation items through rcms and compra, filtered by empenho date. It then totals the
     * values per type in Java, adding one value for each joined row.
     */
    public ValoresReserva getReservaInativa(int idFicha) {
        String sql = " select e.valor, e.tipo_despesa\n"
                + "        from contabil_reserva2 r2\n"
                + "        inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "        inner join rcms rc on rc.ID_RESERVA_ITEM = i.ID_RESERVA_ITEM\n"
                + "        inner join compra c on  C.ID_EXERCICIO = rc.id_exercicio and C.id_orgao = RC.id_orgao and C.ID_RCMS = RC.id_rcms\n"
                + "        inner join contabil_empenho e on e.ID_COMPRA = c.id_compra\n"
                + "        Where  e.ID_exercicio = " + Global.exercicio + "  and e.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "        and r2.tipo = 0\n"
                + "        and rc.id_exercicio = " + Global.exercicio + "\n"
                + "        and e.tipo_despesa in ( 'EMO', 'EOA' )\n"
                + "        and e.numero = 0\n"
                + "        and i.ID_FICHA = " + idFicha + " AND e.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
        System.out.println(sql);
        // Rows are consumed with qry.next until exhausted. With no rows, both totals stay 0.00 and
        // the returned object reports zeros.
        EddyDataSource.Query qry = acesso.newQuery(sql);
        ValoresReserva vl = new ValoresReserva();
        double totalEMO = 0.00;
        double totalEOA = 0.00;

        while (qry.next()) {
            // The SQL limits tipo_despesa to EMO and EOA, so these two branches cover every row
            // that can arrive.
            if (qry.getString("tipo_despesa").equals("EMO")) {
                totalEMO += qry.getDouble("valor");
            } else if (qry.getString("tipo_despesa").equals("EOA")) {
                totalEOA += qry.getDouble("valor");
            }
        }
        // Both setters run after the loop, so the returned object holds complete sums, never a
        // partial total.
        vl.setEOA(totalEOA);
        vl.setEMO(totalEMO);

        return vl;
    }

    /**
     * Sums vl_adjudica per reservation item, for type-0 reservations that led through rcms and
     * compra to an EMO empenho dated in the range. The inner SUM(DISTINCT), grouped by column 2
     * (id_reserva_item), removes the repeats the joins create. For example, an item adjudicated at
     * 500 and linked to two EMO empenhos gives two rows of 500 but contributes 500.
     */
    public double getValorReservaFicha(int idFicha) {
        String sql = "select sum(valor) from (\n"
                + "        select  SUM( distinct i.vl_adjudica) as valor , i.id_reserva_item \n"
                + "        from contabil_reserva2 r2\n"
                + "        inner join contabil_reserva2_item i on i.id_reserva = r2.id_reserva\n"
                + "        inner join rcms rc on rc.ID_RESERVA_ITEM = i.ID_RESERVA_ITEM \n"
                + "        inner join compra c on  C.ID_EXERCICIO = rc.id_exercicio and C.id_orgao = RC.id_orgao and C.ID_RCMS = RC.id_rcms\n"
                + "        inner join contabil_empenho e on e.ID_COMPRA = c.id_compra\n"
                + "        Where  i.ID_exercicio = " + Global.exercicio + "  and i.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "        and r2.tipo = 0"
                + "        and e.tipo_despesa = 'EMO' \n"
                + "        and i.ID_FICHA = " + idFicha + " AND e.data BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())
                + "\n      group by 2 ) ";

        Vector qry = acesso.getMatrizPura(sql);
        System.out.println(sql);
        // One aggregate row comes back; a null sum when no item qualifies is passed to
        // Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Total of positive credits in the range for this ficha, excluding credit type 99, counted
     * only when the ficha's TIPO_FICHA is O or S. getMovimentoTransf is the same query limited to
     * type 99. With getAnulacao and getAnulacaoTransf, these split CONTABIL_CREDITO by the sign of
     * VALOR and whether ID_TIPOCRED is 99.
     */
    public double getMovimento(int idFicha) {
        String sql = "SELECT SUM(C.VALOR)  FROM CONTABIL_CREDITO C  LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO WHERE FH.TIPO_FICHA IN ('O', 'S') AND C.VALOR > 0  "
                + "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_TIPOCRED <> 99"
                + " AND C.ID_FICHA = " + idFicha
                + " AND C.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Positive type-99 credits for fichas of type O or S; preencherGrid shows the result in the
     * Tr.Int.(+) column.
     */
    public double getMovimentoTransf(int idFicha) {
        String sql = "SELECT SUM(C.VALOR)  FROM CONTABIL_CREDITO C  LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO WHERE FH.TIPO_FICHA IN ('O', 'S') AND C.VALOR > 0  "
                + "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_TIPOCRED = 99"
                + " AND C.ID_FICHA = " + idFicha
                + " AND C.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Positive credits for fichas of type E or X, with no filter on credit type. Type-99 credits
     * on these fichas therefore land here; getMovimentoTransf never counts them because it only
     * sees O and S fichas.
     */
    public double getEspecial(int idFicha) {
        String sql = "SELECT SUM(C.VALOR)  FROM CONTABIL_CREDITO C  LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO WHERE FH.TIPO_FICHA IN ('E', 'X') AND C.VALOR > 0"
                + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio
                + " AND C.ID_FICHA = " + idFicha
                + " AND C.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums negative credits other than type 99 for the ficha, whatever its TIPO_FICHA. A sum of
     * negatives is zero or less, and the check below negates any positive total, so the method
     * returns a value of at most zero. For example, rows of -100 and -50 return -150.
     */
    public double getAnulacao(int idFicha) {
        String sql = "SELECT SUM(C.VALOR)  FROM CONTABIL_CREDITO C  LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO WHERE C.VALOR < 0 "
                + "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio
                + " AND C.ID_TIPOCRED <> 99"
                + " AND C.ID_FICHA = " + idFicha
                + " AND C.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        if (Util.extrairDouble(lin[0]) > 0) {
            return (Util.extrairDouble(lin[0]) * -1);
        }
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getAnulacao for credit type 99, feeding the Tr.Int.(-) column. The result is
     * likewise at most zero, since any positive sum is negated.
     */
    public double getAnulacaoTransf(int idFicha) {
        String sql = "SELECT SUM(C.VALOR)  FROM CONTABIL_CREDITO C  LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO WHERE C.VALOR < 0 "
                + "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio
                + " AND C.ID_TIPOCRED = 99"
                + " AND C.ID_FICHA = " + idFicha
                + " AND C.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        if (Util.extrairDouble(lin[0]) > 0) {
            return (Util.extrairDouble(lin[0]) * -1);
        }
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Totals EMO and EOA empenhos by their own date in the range. Unlike getLiquidada and
     * getPagamento, it leaves out SEO and SOA.
     */
    public double getEmpenhado(int idFicha) {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " AND TIPO_DESPESA IN ('EMO', 'EOA') AND ID_FICHA = " + idFicha
                + " AND DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Totals liquidations dated in the range whose empenho is of type EMO, EOA, SEO or SOA. The
     * date filter is on the liquidation, so a liquidation in the range counts even when its
     * empenho is dated outside it.
     */
    public double getLiquidada(int idFicha) {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_FICHA = "
                + idFicha + " AND L.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same empenho scope as getLiquidada, but it sums payments and filters by payment date.
     */
    public double getPagamento(int idFicha) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + " AND E.ID_FICHA = " + idFicha + " AND P.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Delegates to Funcao.getReserva with organ, exercise, ficha and the range's end date.
     * txtData1 plays no part in this column.
     */
    public double getReserva(int idFicha) {
        return Funcao.getReserva(acesso, Global.Orgao.id, Global.exercicio, idFicha, Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()), true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor. 
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        pnlTopo1 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        labAjuda1 = new componente.EddyLinkLabel();
        pnlCentro = new javax.swing.JPanel();
        scrlPlano = new javax.swing.JScrollPane();
        tblMain = new javax.swing.JTable();
        jLabel6 = new javax.swing.JLabel();
        txtData1 = new componente.EddyFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        txtData2 = new componente.EddyFormattedTextField();
        btnFechar1 = new javax.swing.JButton();
        btnFechar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        // BorderLayout puts the title bar at NORTH and the filter row, table and legend panel at
        // CENTER.
        setLayout(new java.awt.BorderLayout());

        pnlTopo1.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new java.awt.Dimension(100, 43));

        jLabel9.setFont(new java.awt.Font("SansSerif", 0, 24));
        jLabel9.setText("Despesa Orçamentárias");

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlTopo1Layout = new org.jdesktop.layout.GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlTopo1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 264, Short.MAX_VALUE)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                .add(jLabel9)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo1, java.awt.BorderLayout.NORTH);

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));

        // The horizontal scroll bar is always shown because the columns keep their preferred
        // widths, whose sum far exceeds the panel's width.
        scrlPlano.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrlPlano.setFont(new java.awt.Font("Dialog", 0, 11));

        tblMain.setFont(new java.awt.Font("Dialog", 0, 11));
        tblMain.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblMain);

        jLabel6.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel6.setText("Informe o Período:");

        txtData1.setForeground(new java.awt.Color(0, 0, 255));
        txtData1.setFont(new java.awt.Font("Dialog", 1, 11));
        // The mask fixes the two-digit, two-digit, four-digit shape that every getter passes from
        // txtData1.getText to Util.parseSqlDate.
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setText("à");

        txtData2.setForeground(new java.awt.Color(0, 0, 255));
        txtData2.setFont(new java.awt.Font("Dialog", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName(""); // NOI18N

        btnFechar1.setBackground(new java.awt.Color(204, 204, 204));
        btnFechar1.setFont(new java.awt.Font("Dialog", 0, 11));
        btnFechar1.setMnemonic('F');
        // btnFechar1 is the Filtrar button; its action reloads the grid through preencherGrid.
        btnFechar1.setText("Filtrar");
        btnFechar1.setMaximumSize(new java.awt.Dimension(90, 25));
        btnFechar1.setMinimumSize(new java.awt.Dimension(90, 25));
        btnFechar1.setPreferredSize(new java.awt.Dimension(110, 25));
        btnFechar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFechar1ActionPerformed(evt);
            }
        });

        btnFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        // This is the button whose enabled state eventoF12 checks before closing.
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnFechar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnFechar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        // Legend for the Tr.Int. abbreviation used in two column headers.
        jLabel1.setFont(new java.awt.Font("Dialog", 0, 9));
        jLabel1.setText("Tr.Int.: Transferências Internas");

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(scrlPlano, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnFechar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 130, Short.MAX_VALUE)
                        .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(jLabel1)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jLabel3)
                    .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnFechar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlPlano, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel1)
                .addContainerGap())
        );

        add(pnlCentro, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        

    /**
     * Reloads the whole grid with the dates typed at that moment. The action runs on the Swing
     * event thread, so the panel does not repaint until every per-ficha query has finished.
     */
    private void btnFechar1ActionPerformed(java.awt.event.ActionEvent evt) {                                           
        preencherGrid();
    }                                          

    /**
     * Same close path as F12; no enabled check is needed here because a disabled button fires no
     * action events.
     */
    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {                                          
        fechar();
    }                                         

    /**
     * Opens this screen's help page through componente.Util.abrirURL.
     */
    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {
        componente.Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Exportação de Despesas Orçamentárias");
    }
}
