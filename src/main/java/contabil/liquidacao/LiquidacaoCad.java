package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Parceiro;
import componente.Util;

import comum.Funcao;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.Container;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import componente.CampoValor;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import comum.cadastro.Despesa;
import contabil.DlgGPS;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.sql.SQLException;
import java.sql.Types;
import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import java.util.ArrayList;
import java.util.List;
import eddydata.modelo.tabela.CorTabela;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeListener;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import componente.EddydataRuntimeException;

/**
 * Subclass of ModeloCadastro bound to CONTABIL_LIQUIDACAO with ID_LIQUIDACAO as its key column. A
 * null key starts a new liquidação, which is how the id_regempenho constructor opens it; a key
 * loads an existing record in edit mode. This class adds the empenho lookup, the save validations
 * and the retention grid on top of the base form.
 */
public class LiquidacaoCad extends ModeloCadastro
{
    /**
     * Model of the retention grid. Columns by index are 0 ficha code, 1 ficha description, 2
     * percentage of txtValor, 3 value, 4 due date, 5 GPS code, 6 CEI and 7 contract. The
     * listeners, the save methods and gridRetencao_sql all rely on this order.
     */
    private EddyTableModel mdlRetencao;
    private JTable tblRetencao;
    /**
     * Database keys of the grid rows, one String[] holding ID_RETENCAO per row, at the same index
     * as the row in mdlRetencao. removerRetencao and alterarRetencao look up the key by the
     * selected row index, so rows and keys must be added and removed together.
     */
    private Vector chaveValorRetencao = new Vector();

    /**
     * Index of the grid row being inserted or altered, or -1 when none is open. Every cell-editor
     * listener and both automatic calculations write into this row, so it must point at the open
     * row before any of them run.
     */
    private int posicaoEdicao = -1;

    public JButton btnIncluir;
    private JButton btnSalvarFechar;
    private JCheckBox chkIncorporar;
    private JTabbedPane jTabbedPane1;
    private JLabel labAno;
    public EddyLinkLabel lblAlterar;
    private javax.swing.JLabel lblEmissao;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblSalvar;
    private javax.swing.JLabel lblSerie;
    private JLabel lblSubempenho;
    private JPanel pnlBaixo;
    private JPanel pnlCorpo;
    private javax.swing.JPanel pnlSaldo;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private EddyFormattedTextField txtEmissao;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSaldo;
    private javax.swing.JTextField txtSerie;
    private EddyNumericField txtSubempenho;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;

    /**
     * Grid mode: INSERCAO for a new unsaved row, ALTERACAO for an existing row being edited,
     * NAVEGACAO when no row is open. alterarStatusGrid switches the link labels to match.
     */
    enum StatusGrid
    {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    private Acesso acesso;
    private String[] chave_valor;
    private Callback callback;
    /**
     * True while the constructor loads an existing liquidação, so selecionarEmpenho skips its
     * existence, sub-empenho and pre-liquidação checks and a stored record loads even if it would
     * now fail them. In insertion mode it is cleared before any empenho is typed.
     */
    private boolean iniciando = true;
    private Container containerMenu;
    private LiquidacaoCadMnu menu;
    private int id_regempenho;
    private int id_liquidacao;
    /**
     * When set, teclaPrecionada ignores every key pressed in the grid. setSomenteLeitura also
     * disables buttons, while setSomente_leitura sets only this flag.
     */
    private boolean somente_leitura = false;
    /**
     * Empenho type, EMO by default or EMR, used in the lookups and in deciding whether the year
     * field or the number field triggers selecionarEmpenho. tipo_despesa_sub holds the matching
     * sub-empenho type that Funcao.getTipoDespesaSubEmpenho derives from it.
     */
    private String tipo_despesa;
    private String tipo_despesa_sub;
    /**
     * First six characters of the ficha's despesa code, set by selecionarEmpenho. Many checks take
     * characters 4 and 5 as the element, so 339039 gives 39. It must therefore be loaded and at
     * least six characters long before salvar, isDataValida or the retention code run.
     */
    private String subelemento;
    /**
     * Supplier of the loaded empenho. It filters the CEI list, picks the supplier GPS code in
     * fillGps and selects the rows summed for the monthly INSS and IRRF totals.
     */
    private int id_fornecedor;
    /**
     * Supplier MEI flag as read by selecionarEmpenho. verificarMEI asks its question only when
     * this is S, and the answer goes into isMEI, which camposExtrasSalvar writes as S or N to
     * column MEI.
     */
    private String mei;
    private boolean isMEI = false;
    /**
     * True when the form was opened for a new liquidação. fechar uses it together with
     * id_liquidacao to delete the rows written for that liquidação when the form closes.
     * novoRegistro uses it to offer extra-budget empenhos and to queue the supplier e-mail.
     */
    private boolean esta_inserindo;
    /**
     * Starts false and becomes true once calculoINSS has picked its ficha. Both ficha listeners
     * demand the note issue date only while it is true, and calculoINSS clears it while it selects
     * the combo item.
     */
    private boolean pode_testar = false;
    /**
     * GPS and CEI that fillGps put into a grid row, keyed by row index. The table listener
     * compares later edits of columns 5 and 6 against the stored pair. removerRetencao drops the
     * entry of a removed row and novoRegistro clears the whole map.
     */
    private HashMap<Integer, CEIGPSContainer> mapCEIGPS = new HashMap<>();
    /**
     * Supplier F.ID_TIPO. The note-date, GPS and INSS rules treat the values 1 and 2 differently,
     * and it stays 0 until an empenho is loaded.
     */
    private int tipo_pessoa;
    /**
     * ID_CONVENIO of the empenho, or null when that column is empty. It is set only in insertion
     * mode and passed on to Funcao.gerarEmpenhoExtra.
     */
    private String id_convenio;
    /**
     * Supplier INSS, SERVIDOR and SIMPLES_NACIONAL flags, compared with S. They stay null until
     * selecionarEmpenho runs, so every check that calls equals on them needs a loaded empenho.
     */
    private String isINSS;
    private String isServidor;
    private String isSimplesNacional;
    /**
     * When true, calculoINSS and calculoIRRF add txtValor to the month's liquidated total as they
     * do for a new liquidação, even on an existing record.
     */
    private boolean insercaoResto;

    /**
     * The value is 0 until estaPreLiquidado finds a pending pre-liquidação. On insertion only one
     * equal to the balance gets past selecionarEmpenho.
     */
    private int id_pre_liquidacao = 0;

    /**
     * Replaces both the type and its sub-empenho type. It does not redo the year-field visibility
     * that the constructor set from the original type.
     */
    public void setTipoDespesa(String tipoDespesa)
    {
        tipo_despesa = tipoDespesa;
        tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipoDespesa);
    }

    /**
     * Adds the side menu to the given container and then to pnlSaldo, and makes it visible. A null
     * container leaves the menu where the constructor put it.
     */
    public void setMenuContainer(Container container)
    {
        containerMenu = container;
        if (container != null)
        {
            containerMenu.add(menu);
            pnlSaldo.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Shows or hides the bottom bar that holds Salvar & Novo, Salvar & Fechar, Cancelar and Ajuda.
     */
    public void exibirPnlInferior(boolean exibir)
    {

        pnlBaixo.setVisible(exibir);
    }

    /**
     * Reads the empenho behind the current liquidação and shows its ID_EMPENHO, NUMERO and
     * ID_EXERCICIO in the number, sub-number and year fields. It needs chave_valor and at least
     * one row, since v.get(0) throws otherwise. NUMERO 0 marks a plain empenho, and the
     * constructor uses that value to hide the sub-number.
     */
    private void exibirEmpenho()
    {
        String sql = "SELECT E.ID_EMPENHO, E.NUMERO, E.ID_REGEMPENHO, E.ID_EXERCICIO, L.ID_APLICACAO13 FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave_valor[0];
        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);
        txtNumero.setText(Util.extrairStr(lin[0]) + "");
        txtSubempenho.setText(Util.extrairStr(lin[1]));
        txtAno.setText(Util.extrairStr(lin[3]));
    }

    /**
     * verifica se uma pre-liquidação foi efetuada
     */
    private double estaPreLiquidado(EddyConnection transacao, int id_empenho, int ano, double valor)
    {
        // This returns the value of a pre-liquidação not marked 'L', one whose value equals valor
        // exactly coming first, and 0 when there is none. It runs on the caller's transaction.
        double resultado = 0;
        // The filter uses ID_EMPENHO, órgão and exercício but not NUMERO, so pre-liquidações on
        // any register of that empenho number qualify. Example: with a balance of 500 and pending
        // rows of 300 and 500, the 500 row comes first; 300 is returned only when no row equals
        // 500.
        String sql = "select a.id_preliquidacao, a.valor \n"
                + "from CONTABIL_PRELIQUIDACAO a\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = a.ID_REGEMPENHO\n"
                + "where a.IMPRESSO <> 'L' and  e.ID_EMPENHO = " + id_empenho + "\n"
                + "AND e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + " and e.ID_EXERCICIO = " + ano + "\n"
                + " order by case when a.VALOR = " + valor + " then 0 else 1 end";

        try
        {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next())
            {
                resultado = qry.getDouble(2);
                // id_pre_liquidacao is set only when one is found and keeps its previous value
                // otherwise.
                id_pre_liquidacao = qry.getInt(1);
            }
            // Closes the statement but not the transaction, which belongs to the caller.
            qry.getStatement().close();
        }
        catch (Exception e)
        {
            // Wrapping the checked exception lets selecionarEmpenho call this without a catch, and
            // its finally block still closes the transaction.
            throw new RuntimeException(e);
        }
        return resultado;

    }

    /**
     * Sets only the flag that teclaPrecionada reads; buttons and link labels keep their current
     * state.
     */
    public void setSomente_leitura(boolean somente_leitura)
    {
        this.somente_leitura = somente_leitura;
    }

    /**
     * For logins other than SUPERVISOR and MANTENEDOR, this shows msg with a read-only notice when
     * msg is given, sets somente_leitura and disables both save buttons, after which grid keys are
     * ignored. Those two logins go to the first branch instead.
     */
    public void setSomenteLeitura(String msg)
    {
        if (Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("MANTENEDOR"))
        {
            if (!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("MANTENEDOR")
                    && Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem)
            {
                somente_leitura = true;
                lblInserir.setEnabled(false);
                lblAlterar.setEnabled(false);
                lblSalvar.setEnabled(false);
                lblRemover.setEnabled(false);
                tblRetencao.setEnabled(false);
                btnIncluir.setEnabled(false);
                btnSalvarFechar.setEnabled(true);
            }
        }
        else
        {
            if (msg != null)
            {
                JOptionPane.showMessageDialog(this, msg + " Modo somente-leitura.", "Informação", JOptionPane.INFORMATION_MESSAGE);
            }

            somente_leitura = true;
            btnIncluir.setEnabled(false);
            btnSalvarFechar.setEnabled(false);
        }
    }

    /**
     * Opens the form for an EMO liquidação given by its key, or for a new one when chave_valor is
     * null.
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor)
    {
        this(acesso, chave_valor, "EMO");
    }

    /**
     * Opens a new liquidação with the empenho preloaded from its register id. If no empenho row
     * matches, it returns and leaves the form blank. Otherwise the number, sub-number, year and
     * date come from the row, and the focus-lost handlers then run the lookup as if the user had
     * typed them.
     */
    public LiquidacaoCad(Acesso acesso, int id_regempenho, String tipo_despesa, Callback callback)
    {
        this(acesso, null, tipo_despesa);

        this.callback = callback;

        String sql = "SELECT ID_EMPENHO, NUMERO, ID_EXERCICIO, DATA FROM CONTABIL_EMPENHO E\n"
                + "WHERE ID_REGEMPENHO = " + id_regempenho;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
        {
            return;
        }

        txtNumero.setText(qry.getString(1));
        txtSubempenho.setText(qry.getString(2));
        txtAno.setText(qry.getString(3));
        txtData.setText(Util.parseSqlToBrDate(qry.getDate(4)));
        // The year handler looks the empenho up for EMR and then calls the número handler for EMO.
        txtAnoFocusLost(null);
    }

    /**
     * Creates new form LiquidacaoCad
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor, String tipo_despesa)
    {
        // Binds the base form to CONTABIL_LIQUIDACAO with ID_LIQUIDACAO as its only key column.
        super(acesso,
                "CONTABIL_LIQUIDACAO",
                new String[]
                {
                    "ID_LIQUIDACAO"
                },
                chave_valor);

        this.acesso = acesso;
        this.chave_valor = chave_valor;
        this.tipo_despesa = tipo_despesa;
        this.tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipo_despesa);

        // initComponents must come first, because iniciarTabelaRetencao places the grid in
        // scrlRetencao and alterarStatusGrid enables the link labels it creates. The ficha combo
        // is filled inside iniciarTabelaRetencao, before any row can be edited.
        initComponents();
        iniciarTabelaRetencao();
        preencherTipoDocumento();
        setRoot(jTabbedPane1);
        // id stays 0 for a new liquidação and is handed to the side menu as is.
        int id = 0;
        if (chave_valor != null)
        {
            id = Util.extrairInteiro(this.chave_valor[0]);
            this.id_liquidacao = id;
        }

        // The menu callback reads the fields at call time. It therefore returns the current id,
        // exercício, liquidação date, due date and órgão, in that order, and not the values
        // present at construction.
        menu = new LiquidacaoCadMnu(acesso, isInsercao(), id, new LiquidacaoCadMnu.Callback()
        {
            @Override
            public String[] acao()
            {
                String[] out = new String[5];
                out[0] = String.valueOf(id_liquidacao);
                out[1] = String.valueOf(Global.exercicio);
                out[2] = txtData.getText();
                out[3] = txtVencimento.getText();
                out[4] = Global.Orgao.id;
                return out;
            }
        });
        pnlSaldo.add(menu);

        preencherCombos();
        if (isInsercao())
        {
            // Insertion mode clears the fields and fixes the sub-number at 0 so later
            // Integer.parseInt calls on it succeed. The incorporar box stays hidden until
            // selecionarEmpenho decides from the subelement.
            Util.limparCampos(pnlCorpo);
            iniciando = false;
            lblSubempenho.setVisible(false);
            txtSubempenho.setVisible(false);
            txtSubempenho.setText("0");
            chkIncorporar.setVisible(false);
            esta_inserindo = true;
        }
        else
        {

            // In edit mode txtValor carries the column name VALOR only while inserirValoresCampos
            // loads the record, and its name is cleared again right after.
            txtValor.setName("VALOR");
            inserirValoresCampos();
            selecionarCheck();
            txtValor.setName(null);
            // An existing liquidação keeps its empenho, so the number and year fields are locked.
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);
            exibirEmpenho();
            if (txtSubempenho.getText().equals("0"))
            {
                lblSubempenho.setVisible(false);
                txtSubempenho.setVisible(false);
            }
            else
            {
                lblSubempenho.setVisible(true);
                txtSubempenho.setVisible(true);
            }
            // Runs selecionarEmpenho through the year or number path while iniciando is still
            // true. The stored record then skips the insertion checks and fills id_regempenho,
            // subelemento and the supplier fields that preencherGridRetencao and calcularSaldo
            // need next.
            txtAnoFocusLost(null);
            preencherGridRetencao();
            iniciando = false;
            calcularSaldo();
            esta_inserindo = false;
        }

        // Only EMR needs a year. For other types the field is hidden, and a new liquidação
        // defaults it to the current exercício.
        if (!tipo_despesa.equals("EMR"))
        {
            labAno.setVisible(false);
            txtAno.setVisible(false);

            if (isInsercao())
            {
                txtAno.setText(Global.exercicio + "");
            }
        }

        // Empty for a new liquidação, since no empenho has been loaded yet.
        String elemento = subelemento != null ? subelemento.substring(4, 6) : "";

        // Every term after the first requires Global.emissaoNota, and the last term accepts that
        // flag alone. The issue-date and série fields therefore show exactly when the partner is
        // inSystem or emissaoNota is set.
        if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem
                || (Global.emissaoNota && tipo_pessoa == 2)
                || (Global.emissaoNota && tipo_pessoa == 1 && isINSS.equals("S")) && (
                elemento.equals("30") || elemento.equals("36") || elemento.equals("39") || elemento.equals("32")
                ) || Global.emissaoNota)
        {
            lblEmissao.setVisible(true);
            txtEmissao.setVisible(true);
            lblSerie.setVisible(true);
            txtSerie.setVisible(true);
        }
        else
        {
            lblEmissao.setVisible(false);
            txtEmissao.setVisible(false);
            lblSerie.setVisible(false);
            txtSerie.setVisible(false);
        }

    }

    /**
     * Ticks the incorporar box when the stored INCORPORAR value is S. The query needs the
     * liquidação row to exist, since qry.get(0) is read directly.
     */
    private void selecionarCheck()
    {
        String sql = "SELECT L.INCORPORAR FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave_valor[0];
        Vector qry = acesso.getVector(sql);
        boolean selecionar = (Util.extrairStr(((Object[]) qry.get(0))[0]).equals("S"));
        chkIncorporar.setSelected(selecionar);
    }

    /**
     * Returns the latest liquidação date in the competência month for the current órgão and
     * exercício, in Brazilian date format.
     */
    public String getData()
    {
        String sql = "SELECT MAX(L.DATA) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE EXTRACT(MONTH FROM L.DATA) = " + Global.Competencia.mes + "\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio;
        Vector qry = acesso.getVector(sql);
        return Util.parseSqlToBrDate(((Object[]) qry.get(0))[0]);
    }

    /**
     * Only subelement 339030 is checked. It counts ESTOQUE_MOVIMENTO rows tied to the empenho's
     * purchase by ID_COMPRA, exercício and órgão, and alerts and returns false when there are
     * none. Every other subelement returns true without a query.
     */
    private boolean checarEstoque(int id_empenho, int ano, int numero)
    {
        if (subelemento.equals("339030"))
        {
            String sql = "select count(e.ID_REGEMPENHO)\n"
                    + "from CONTABIL_EMPENHO e\n"
                    + "inner join ESTOQUE_MOVIMENTO c on c.ID_COMPRA = e.ID_COMPRA and c.ID_EXERCICIOOF = e.ID_EXERCICIO and c.ID_ORGAO = e.ID_ORGAO \n"
                    + "WHERE e.ID_EMPENHO  = " + id_empenho + " and e.ID_EXERCICIO = " + ano + " and e.NUMERO = " + numero + " and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);


            Vector qry = acesso.getVector(sql);
            int out = Util.extrairInteiro(((Object[]) qry.get(0))[0]);

            if (out == 0)
            {
                Util.mensagemAlerta("Não houve entrada no almoxarifado para esta liquidação! Favor verificar.");
                return false;
            }

        }
        return true;
    }

    /**
     * Finds the contract sharing the first eight characters of the empenho's ID_CONTRATO, latest
     * end date first, and warns when that date is at or before now. salvar calls it without using
     * the result, so an expired contract warns but does not block the save.
     */
    private boolean verificaDataContrato()
    {
        String sql = "SELECT first 1 C.DT_TERMINO, C.ID_CONTRATO, E.ID_EXERCICIO\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_CONTRATO C ON substring(C.ID_CONTRATO from 1 for 8) = substring(E.ID_CONTRATO from 1 for 8) AND C.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_REGEMPENHO  = " + id_regempenho + "\norder by C.DT_TERMINO desc";

        Vector qry = acesso.getVector(sql);
        if (qry.size() > 0 && Util.extrairDate(((Object[]) qry.get(0))[0], Global.gAcesso.getSgbd()).getTime() <= Util.agora())
        {
            String contrato = Util.mascarar("####/####-#", Util.extrairStr(((Object[]) qry.get(0))[1]));
            Util.mensagemAlerta("Empenho '" + txtNumero.getText() + "/" + Util.extrairStr(((Object[]) qry.get(0))[2]) + "' de contrato '" + contrato + "' vencido  em '" + Util.parseSqlToBrDate(Util.extrairDate(((Object[]) qry.get(0))[0], acesso.getSgbd())) + "'\n Contate a divisão de compras.");
            return true;
        }
        return false;
    }

    /**
     * Same as the two-argument constructor, with a callback that fechar invokes after closing.
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor, Callback callback)
    {
        this(acesso, chave_valor);
        this.callback = callback;
    }

    /**
     * After loading, a filled due date and a positive balance trigger the automatic INSS and then
     * IRRF retentions. With INSS first, calculoIRRF finds the INSS row already filled and opens a
     * row of its own.
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor, Callback callback, String tipo_despesa)
    {
        this(acesso, chave_valor, tipo_despesa);
        this.callback = callback;

        if (Util.desmascarar("/", txtVencimento.getText()).trim().length() > 0
                && Util.parseBrStrToDouble(txtSaldo.getText()) > 0.0)
        {
            inserirCalculoINSS();
            inserirCalculoIRRF();
        }

    }

    /**
     * Same as the callback constructor, then reruns the empenho lookup: through the year for EMR,
     * and through the number for EMO via txtNumeroFocusLost.
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor, Callback callback, String tipo_despesa, boolean sugerirDetalhamento)
    {
        this(acesso, chave_valor, tipo_despesa);
        this.callback = callback;

        if (Util.desmascarar("/", txtVencimento.getText()).trim().length() > 0
                && Util.parseBrStrToDouble(txtSaldo.getText()) > 0.0)
        {
            inserirCalculoINSS();
            inserirCalculoIRRF();
        }

        if (tipo_despesa.equals("EMR"))
        {
            try
            {
                selecionarEmpenho(Integer.parseInt(txtNumero.getText()), Integer.parseInt(txtAno.getText()), Integer.parseInt(txtSubempenho.getText()));
            }
            catch (Exception e)
            {
                // A parse or lookup failure clears the empenho only when both number and year were
                // typed.
                if (txtNumero.getText().length() != 0 && txtAno.getText().length() != 0)
                {
                    limparEmpenho();
                }
                e.printStackTrace();
            }
        }
        txtNumeroFocusLost(null);
    }

    /**
     * Replaces the callback that fechar invokes after closing.
     */
    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Runs after a successful aplicar. For a new liquidação it may generate extra-budget empenhos
     * for the retentions and queues the supplier e-mail. It then resets the form for another
     * entry, keeping the last date typed.
     */
    private void novoRegistro()
    {
        if (esta_inserindo)
        {
            boolean fazer = Funcao.precisaGerarEmpenhoExtra(acesso.getEddyConexao(), id_regempenho);

            // The balance text differs from the value text only when retentions reduced it. So the
            // prompt appears only then, and only if Funcao says extras are needed and
            // Global.emp_extra is off.
            if (!txtSaldo.getText().equals(txtValor.getText()) && fazer && !Global.emp_extra
                    && Util.confirmado("Gerar empenhos extra-orçamentarios para as retenções?"))
            {
                Funcao.gerarEmpenhoExtra
                        (
                                acesso.getEddyConexao(),
                                id_liquidacao,
                                Global.exercicio,
                                txtData.getText(),
                                txtVencimento.getText(),
                                Global.Orgao.id,
                                Global.Usuario.login,
                                "O",
                                txtHistorico.getText(),
                                id_convenio
                        );
            }
            if (!this.txtNumero.getText().trim().isEmpty())
            {
                enviarEmail(txtNumero.getText());
            }
        }

        String ultData = txtData.getText(); //Memorizar a data
        // Drops the key of the record just saved before the fields are cleared.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        // Keeps the sub-number at 0 so the lookup's Integer.parseInt succeeds for the next
        // empenho.
        txtSubempenho.setText("0");
        txtSaldo.setText("");
        if (tipo_despesa.equals("EMO"))
        {
            txtAno.setText(Global.exercicio + ""); //Manter o ano por default
        }
        // limparRetencoes also opens a blank insertion row, ready for the next liquidação.
        limparRetencoes();

        txtNumero.requestFocus(); //Focar no número de empenho para inserção
        txtData.setText(ultData); //Recoloca a última data utilizada no registro anterior
        // -1 rather than 0 matters here. fechar deletes by id whenever esta_inserindo is set and
        // the id is not 0, so after Salvar & Fechar the delete targets -1 and the liquidação just
        // saved stays.
        id_liquidacao = -1;
        mapCEIGPS.clear();
    }

    /**
     * Empties grid rows and keys together, returns to NAVEGACAO and opens a new blank row.
     * posicaoEdicao is reset first so no listener writes into a removed row.
     */
    private void limparRetencoes()
    {

        mdlRetencao.clearRows(true);
        chaveValorRetencao.clear();

        posicaoEdicao = -1; //nenhuma linha em edição

        alterarStatusGrid(StatusGrid.NAVEGACAO);

        inserirRetencao();
    }

    /**
     * Checks run in order and the first failure shows its own message. Both dates must parse, the
     * date must not precede the empenho date, the due date must not precede the date, the
     * note-date rule must hold, and non-EMR types must fall in the competência month and year.
     * SUPERVISOR and MANTENEDOR skip every check.
     */
    private boolean isDataValida()
    {
        if (Global.Usuario.login.equals("SUPERVISOR") || Global.Usuario.login.equals("MANTENEDOR"))
        {
            return true;
        }
        Date data;
        try
        {
            data = Util.parseBrStrToDate(txtData.getText());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        Date vencimento;
        try
        {
            vencimento = Util.parseBrStrToDate(txtVencimento.getText());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Vencimento digitado inválido!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Only a strictly later empenho date fails, so a liquidação dated the same day as its
        // empenho passes.
        Date data_empenho = Util.parseBrStrToDate(getDataEmpenho());
        if (data_empenho.getTime() > data.getTime())
        {
            JOptionPane.showMessageDialog(null, "Data inferior a data empenhada!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (data.getTime() > vencimento.getTime()) //Verificando vencimento x liquidacao
        {
            JOptionPane.showMessageDialog(null, "Vencimento inferior a data da liquidação!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The note date is required for supplier type 1 with INSS S on elements 30, 32, 36 or 39
        // when emissaoNota is on, and it must not precede the empenho date.
        String elemento = subelemento.substring(4, 6);
        if (Global.emissaoNota && tipo_pessoa == 1 &&
                (
                        elemento.equals("30") || elemento.equals("36") || elemento.equals("39") || elemento.equals("32")
                ) && isINSS.equals("S")
                )
        {
            Date data_nota;
            try
            {
                data_nota = Util.parseBrStrToDate(txtEmissao.getText());
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(null, "É necessário informar a data de emissão da nota.", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            if (data_nota.getTime() < data_empenho.getTime()) //Data da nota inferior a data do empenho deve retornar erro
            {
                JOptionPane.showMessageDialog(null, "Data da nota inferior a data do empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // EMR liquidações may carry dates outside the competência. Example: with competência month
        // 3, an EMO date in month 2 fails the month check.
        if (!tipo_despesa.equals("EMR"))
        {
            if (Util.getMes(data) != Global.Competencia.mes) //Mes deve ser o mes de competencia
            {
                JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (Util.getAno(data) != Global.Competencia.ano)
            {
                JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * True for the two subelements that also make the patrimônio field visible in
     * selecionarEmpenho, so salvar requires that field only when it is shown.
     */
    private boolean obrigarPatrimonio()
    {
        return (subelemento.equals("449052") || subelemento.equals("449152"));
    }

    /**
     * GPS and CEI values that fillGps wrote into one row, kept in mapCEIGPS.
     */
    private static class CEIGPSContainer
    {

        String gps;
        String cei;
    }

    /**
     * Asks before saving when an expected retention seems missing. It gathers the plan accounts of
     * the empenho's retentions, reads the supplier, and returns the answer to the first prompt
     * that applies: a GPS code plus an active CEI without account 218810102, then the IRRF flag,
     * then the INSS flag without 218810102. It returns true when none applies; with no supplier
     * row the read throws and is rethrown as RuntimeException.
     */
    private boolean notificarCasoNecessitarRetencao() {
        try {
            ResultSet rs = null;
            String sql = "select P.ID_PLANO from CONTABIL_EMPENHO E\n" +
                    "inner join CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
                    "inner join CONTABIL_FICHA_EXTRA F on F.ID_EXTRA = R.ID_EXTRA " +
                    "and  F.ID_EXERCICIO = R.ID_EXERCICIO and F.TIPO_FICHA = R.TIPO_FICHA and  F.ID_ORGAO = R.ID_ORGAO\n" +
                    "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = F.ID_REGPLANO\n" +
                    "where E.ID_REGEMPENHO = " + id_regempenho;

            // A set turns the account checks below into membership tests; several retentions on
            // the same account collapse into one entry.
            Set<String> retencoes = new HashSet<>();
            try {
                rs = acesso.createEddyStatement().executeQuery(sql);
                while (rs.next()) {
                    retencoes.add(rs.getString(1));
                }
            } finally {
                if (rs != null) {
                    rs.getStatement().close();
                }
            }
            rs = null;
            sql = "select F.COD_GPS, (select count(1) from FORNECEDOR_CEI FC where FC.ID_ORGAO = F.ID_ORGAO and FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ATIVO = 'S') as CEI_QTDE, F.INSS, F.IRRF, F.ID_TIPO from CONTABIL_EMPENHO E\n" +
                    "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and  F.ID_ORGAO = E.ID_ORGAO\n" +
                    "where E.ID_REGEMPENHO = " + id_regempenho;
            try {
                rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
                rs.next();
                // Column 1 is the supplier GPS code and column 2 its count of active CEIs.
                if ((rs.getObject(1) != null) && (rs.getInt(2) != 0) && (!retencoes.contains("218810102"))) {
                    return Util.confirmado("Não houve retenção de INSS. Deseja continuar?");
                }
                if ((rs.getString("IRRF") != null) && (rs.getString("IRRF").equals("S"))) {
                    // IRRF is looked up under one plan account up to 2012 and, from 2013, under
                    // the account calculoIRRF uses for that exercício, chosen by Global.exercicio.
                    // The prompt is shown only when ID_TIPO is 1.
                    if (((Global.exercicio <= 2012) && (!retencoes.contains("411210300"))) || ((Global.exercicio >= 2013) && (!retencoes.contains((Global.exercicio == 2013 || Global.exercicio == 2014) ? "411210300" : "411210301")))) {
                        if (rs.getInt("ID_TIPO") == 1) {
                            return Util.confirmado("Não houve retenção de IRRF. Deseja continuar?");
                        }
                    }
                }
                if ((rs.getString("INSS") != null) && (rs.getString("INSS").equals("S") && (!retencoes.contains("218810102")))) {
                    return Util.confirmado("Não houve retenção de INSS. Deseja continuar?");
                }
                return true;
            } finally {
                if (rs != null) {
                    rs.getStatement().close();
                }
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns true only when the empenho's supplier has SIMPLES_NACIONAL S. COALESCE turns null
     * into N, and a missing row returns false.
     */
    private boolean verificarSimplesNacional() {
        try {
            String sql = "select COALESCE(SIMPLES_NACIONAL,'N') as SIMPLES_NACIONAL, COALESCE(INSS,'N') as INSS, COALESCE(IRRF,'N') as IRRF\n" +
                    "from CONTABIL_EMPENHO E\n" +
                    "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and \n" +
                    "F.ID_ORGAO = E.ID_ORGAO\n" +
                    "where E.ID_REGEMPENHO = " + id_regempenho;
            ResultSet rs = null;
            try {
                rs = acesso.createEddyStatement().executeQuery(sql);
                if (rs.next() == false) {
                    return false;
                }
                if (rs.getString("SIMPLES_NACIONAL").equals("S") == false) {
                    return false;
                } else {
                    return true;
                }
            } finally {
                if (rs != null) {
                    rs.getStatement().close();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Validation chain run before saving. Each else-if stops at the first failing check, which
     * shows its own message. A missing empenho returns at once, while the other failures only
     * leave out false.
     */
    @Override
    public boolean salvar() {
        boolean out = true;
        // A purely numeric document is treated as a nota fiscal number, which under the inSystem
        // partner also needs a série.
        boolean isnum = Util.isInteger(txtDocumento.getText());
        // Takes characters 4 and 5 of the subelement, e.g. "33903900" gives "39". The subelement,
        // once loaded, must be at least 6 characters long; before that the element is empty.
        String elemento = subelemento != null ? subelemento.substring(4, 6) : "";
        if (txtNumero.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar um empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        } else if ((Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) && isnum && txtSerie.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar a série da nota fiscal!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida()) {
            out = false;
        } else if (txtDocumento.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um documento para a liquidação!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtHistorico.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um histórico para a liquidação!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (isInsercao() && Util.parseBrStrToDouble(txtSaldo.getText()) <= 0) {
            JOptionPane.showMessageDialog(this, "O valor da liquidação deve ser maior que zero!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (obrigarPatrimonio() && (txtPatrimonio.getText().trim().length() == 0)) {
            JOptionPane.showMessageDialog(this, "É necessário informar o patrimônio!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (Util.desmascarar("/", txtVencimento.getText()).trim().length() == 0) {
            Util.mensagemAlerta("Informe o vencimento para a liquidação!");
            out = false;
        } else if (Util.getAno(Util.parseBrStrToDate(txtVencimento.getText())) > 2050) {
            // The due-date year may not exceed 2050.
            Util.mensagemAlerta("O ano do vencimento não pode ser superior a 2050!");
            out = false;
        } else if (!notificarCasoNecessitarRetencao()) {
            out = false;
        } else if (verificarSimplesNacional() && (elemento.equals("36") || elemento.equals("39") || elemento.equals("51"))
                && !Util.confirmado("Empresa optante pelo simples nacional, dispensada da retenção de IRRF e INSS desde que apresente declaração.\n Se a mesma estiver  enquadrada no ANEXO IV da LEI 123/06, porém, haverá retenção de INSS. Deseja continuar?")) {
            out = false;
        } else if (Global.emissaoNota && tipo_pessoa == 1 && (elemento.equals("30") || elemento.equals("36") || elemento.equals("39") || elemento.equals("32")) && Util.desmascarar("/", txtEmissao.getText()).trim().length() == 0 && isINSS.equals("S")) {
            Util.mensagemAlerta("É necessário informar a data de emissão da nota.");
            out = false;
        }
        /*RONDÔNIA*/ else if (Global.Orgao.uf != null && Global.Orgao.uf.equals("RO") && txtTipoDocumento.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um tipo de documento");
            out = false;
        } /*RONDÔNIA*/ else if (Global.Orgao.uf != null && Global.Orgao.uf.equals("RO") && txtTipoDocumento.getSelectedIndex() == 0 && txtModeloNF.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Digite Modelo NF");
            out = false;
        } else if (Funcao.diferencaEntreDatas(acesso.getHorarioServidor(), Util.parseBrStrToDate(txtVencimento.getText())) > 40) {
            // diferencaEntreDatas counts from the server clock to the due date. Over 40 days it
            // asks, and a No returns at once, skipping the stock, contract and MEI steps below.
            if (!Util.confirmado("Data do vencimento maior de 40 dias, confirma")) {
                return false;
            }
        }

        // These three calls run even when a check above set out to false. Only a missing empenho
        // or a cancelled 40-day prompt skips them.
        if (Global.checarEstoque) {
            // checarEstoque is evaluated before && out, so its alert can show even when an earlier
            // check failed.
            out = checarEstoque(Integer.parseInt(txtNumero.getText()), Integer.parseInt(txtAno.getText()), Integer.parseInt(txtSubempenho.getText())) && out;
        }
        verificaDataContrato();
        // The answer to the MEI question lands in isMEI, which camposExtrasSalvar writes out.
        verificarMEI();

        return out;
    }

    /**
     * Needs mei from selecionarEmpenho. When it is not S, isMEI keeps the value it already had,
     * including one set for an earlier empenho on the same form.
     */
    private void verificarMEI() {
        if (mei.equals("S")) {
            isMEI = Util.confirmado("O fornecedor deste empenho esta marcado como MEI.\n O serviço objeto deste empenho é: pintura, alvenaria, carpintaria ou de manutenção ou reparo de veículos?");
        }

    }

    private void preencherCombos() {
    }

    /**
     * Extra column values for the insert. VALOR is the empenho's remaining balance from
     * Funcao.getSaldoEmpenhado, not the text in txtValor. Outside SQL Server the id comes from
     * generator GEN_LIQUIDACAO and becomes the form key; on SQL Server slot 1 stays null and no
     * key is set here.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[6];
        double vl = Funcao.getSaldoEmpenhado(acesso, id_regempenho);
        String valor = Util.parseSqlToBrFloat(vl);
        campos[0] = new CampoValor(valor, "VALOR");
        if (!acesso.getSgbd().equals("sqlserver")) {
            id_liquidacao = Acesso.generator(acesso.novaTransacao(), "GEN_LIQUIDACAO");
            campos[1] = new CampoValor(id_liquidacao + "", "ID_LIQUIDACAO");
            setChaveValor(new String[]{id_liquidacao + ""});
        }
        campos[2] = new CampoValor("N", "ANULACAO");
        campos[3] = new CampoValor(id_regempenho + "", "ID_REGEMPENHO");
        campos[4] = new CampoValor(Global.Usuario.login, "OPERADOR");
        campos[5] = new CampoValor("N", "IMPRESSO");
        return campos;
    }

    /**
     * Refreshes id_liquidacao from the key, then returns INCORPORAR and MEI as S or N.
     */
    public CampoValor[] camposExtrasSalvar() {
        if (getChaveValor() != null) {
            id_liquidacao = Integer.parseInt(getChaveValor()[0]);
        }
        String incorporar = this.chkIncorporar.isSelected() ? "S" : "N";
        CampoValor[] campos = new CampoValor[2];
        campos[0] = new CampoValor(incorporar, "INCORPORAR");
        campos[1] = new CampoValor(isMEI ? "S" : "N", "MEI");
        return campos;
    }

    /**
     * For a liquidação opened for insertion whose id was assigned, this deletes its retentions
     * first and then the liquidação, so no retention is left pointing at a removed row. A failed
     * delete throws with the database message. It then closes the menu and the base form and
     * notifies the callback.
     */
    @Override
    public void fechar() {
        if (esta_inserindo && id_liquidacao != 0) {
            String sql = "DELETE FROM CONTABIL_RETENCAO " +
                    "WHERE ID_LIQUIDACAO = " + id_liquidacao;
            if (!acesso.executarSQL(sql)) {
                throw new RuntimeException("Falha ao remover retenção relacionado! Remova-o manualmente.\n" + acesso.getUltimaMensagem());
            }
            sql = "DELETE FROM CONTABIL_LIQUIDACAO " + "WHERE ID_LIQUIDACAO = " + id_liquidacao;
            if (!acesso.executarSQL(sql)) {
                throw new RuntimeException("Falha ao remover liquidação! Remova-o manualmente.\n" + acesso.getUltimaMensagem());
            }
        }
        menu.fechar();
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * True only when exactly one row with NUMERO 0 of the current type matches number, órgão and
     * year; zero rows and duplicate rows both count as missing.
     */
    private boolean isEmpExiste(int id_empenho, int ano) {
        String cond = "ID_EMPENHO = " + id_empenho + " "
                + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "AND ID_EXERCICIO = " + ano + " "
                + "AND TIPO_DESPESA = '" + tipo_despesa + "' "
                + "AND NUMERO = 0";
        return acesso.nItens("CONTABIL_EMPENHO", cond) == 1;
    }

    /**
     * Returns the date of the empenho (EMO, or EMR for restos) that shares ID_EMPENHO, orgão and
     * exercício with this register. At least one row must exist.
     */
    private String getDataEmpenho() {
        // Self-join from the register to the row of type tipo_despesa sharing its ID_EMPENHO,
        // órgão and exercício. When several rows match, the first one returned is used.
        String sql = "SELECT E.DATA \n"
                + "FROM CONTABIL_EMPENHO S\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = S.ID_EMPENHO AND E.ID_ORGAO = S.ID_ORGAO \n"
                + "AND E.ID_EXERCICIO = S.ID_EXERCICIO \n"
                + "WHERE S.ID_REGEMPENHO = " + id_regempenho + "\n"
                + "AND E.TIPO_DESPESA = " + Util.quotarStr(tipo_despesa);
        Vector v = acesso.getMatrizPura(sql);
        return Util.parseSqlToBrDate(((Object[]) v.get(0))[0]);
    }

    /**
     * Counts rows of the sub-empenho type for this empenho number in the current exercício; any
     * such row makes it true.
     */
    private boolean isEmpSubEmpenhado(int id_empenho) {
        String cond = "ID_EMPENHO = " + id_empenho + " "
                + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "AND ID_EXERCICIO = " + Global.exercicio + " "
                + "AND TIPO_DESPESA = '" + tipo_despesa_sub + "'";
        return (acesso.nItens("CONTABIL_EMPENHO", cond) != 0);
    }

    /**
     * Clears the empenho labels and value. For EMO the year stays, because it holds the exercício
     * default.
     */
    private void limparEmpenho() {
        txtNumero.setText("");
        txtFornecedor.setText("");
        txtFicha.setText("");
        txtSubelemento.setText("");
        txtValor.setText("");
        if (!tipo_despesa.equals("EMO")) {
            txtAno.setText("");
        }
    }

    /**
     * Remaining empenhado balance for the typed number, sub-number and year, under the sub-empenho
     * type when the loaded row is one. Blank number, sub-number or year fields throw
     * NumberFormatException.
     */
    private double getVlEmpenho(boolean subempenho) {
        String tipo = subempenho ? tipo_despesa_sub : tipo_despesa;
        return Funcao.getSaldoEmpenhado(acesso,
                Integer.parseInt(txtNumero.getText()),
                Integer.parseInt(txtSubempenho.getText()),
                tipo,
                Global.Orgao.id,
                Integer.parseInt(txtAno.getText()));
    }

    /**
     * True when the sub-empenhos of this register have a nonzero balance.
     */
    private boolean isSubempenhado(int id_regempenho) {
        return Funcao.getSaldoSubempenhos(acesso, id_regempenho) != 0;
    }

    /**
     * Moves focus to the next component on Enter. Enter's key char '\n' has the value of VK_ENTER
     * (10), which is why comparing the char against the key code matches.
     */
    private void proximoFoco(char tecla) {
        if (tecla == KeyEvent.VK_ENTER) {
            Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }
    
    /**
     * True only for the four listed despesa codes.
     */
    public static boolean despesaPrecisaDetalhamento(String desp) {
        return desp.equals("469071") || desp.equals("469073") || desp.equals("469072") ||
                desp.equals("469091");
    }
    private javax.swing.JTextField txtDocumento;
    private javax.swing.JLabel txtFicha;
    private javax.swing.JLabel txtFornecedor;
    private javax.swing.JTextField txtModeloNF;
    private javax.swing.JTextField txtPatrimonio;
    private javax.swing.JLabel txtSubelemento;
    private javax.swing.JComboBox txtTipoDocumento;
    private JLabel lblPatrimonio;
    private JLabel txtDetalhamento;

    /**
     * Loads the empenho given by number, year and sub-number into the form. Outside the
     * constructor it refuses an empenho that does not exist, has sub-empenhos, or has a
     * pre-liquidação differing from the remaining balance, and clears the fields in each case.
     * Otherwise it sets the shared supplier and subelement fields, the balances, the visibility of
     * optional fields and the CEI list.
     */
    private void selecionarEmpenho(int id_empenho, int ano, int numero) {
        txtDetalhamento.setText("");
        boolean continuar = false;
        // Does nothing while the number field is hidden.
        if (!txtNumero.isVisible()) {
            return;
        }
        if (!iniciando) {
            if (!isEmpExiste(id_empenho, ano)) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limparEmpenho();
                txtNumero.requestFocus();
            } else {
                continuar = true;
            }
        } else {
            // During construction the existence check is skipped and the load proceeds directly.
            continuar = true;
        }

        if (continuar) {
            // The code below reads the row by position: 0 due date, 6 and 18 ID_REGEMPENHO, 10
            // TIPO_DESPESA, 11 first six characters of the despesa, 16 supplier, 21 ID_TIPO, 22
            // ID_CONVENIO, and 23 to 26 MEI, INSS, SERVIDOR and SIMPLES_NACIONAL. Inserting a
            // column before these shifts every index.
            String sql = "SELECT E.VENCIMENTO, E.ID_FORNECEDOR, F.NOME, FD.ID_FICHA || ' - ' || FDD.NOME AS FICHA, SE.ID_DESPESA || ' - ' || SE.NOME AS SUBELEMENTO, FD.ID_FICHA, E.ID_REGEMPENHO, E.HISTORICO, E.DATA,"
                    + " E.DOCUMENTO,E.TIPO_DESPESA, SUBSTRING(FDD.ID_DESPESA FROM 1 FOR 6) AS ELEMENTO, PR.ID_PROJETO|| ' ' || PR.NOME AS PROJETO,"
                    + " SE.ID_DESPESA, FD.CONSORCIO, FD.CONVENIO, E.ID_FORNECEDOR, FD.ID_APLICACAO AS ID_RECURSO, E.ID_REGEMPENHO, E.ID_EMPENHO, E.ID_EXERCICIO,"
                    + " F.ID_TIPO, E.ID_CONVENIO, F.MEI, F.INSS, F.SERVIDOR, F.SIMPLES_NACIONAL, e.ADIANTAMENTO "
                    + "FROM CONTABIL_EMPENHO E"
                    + "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
                    + "\nINNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO"
                    + "\nINNER JOIN CONTABIL_DESPESA FDD ON FDD.ID_REGDESPESA = FD.ID_REGDESPESA"
                    + "\nINNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FD.ID_PROJETO AND PR.ID_EXERCICIO = FD.ID_EXERCICIO AND PR.ID_ORGAO = FD.ID_ORGAO"
                    + "\nLEFT JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO"
                    + "\nWHERE E.ID_EMPENHO = " + id_empenho
                    + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND E.ID_EXERCICIO = " + ano
                    + " AND E.NUMERO = " + numero
                    + " AND (E.TIPO_DESPESA = '" + tipo_despesa + "' OR E.TIPO_DESPESA = '" + tipo_despesa_sub + "')";
            Vector v = new Vector();
            acesso.getMatrizPura(sql, v);
            // With no matching row, v.get(0) throws; the focus-lost handlers catch it and clear
            // the empenho.
            Object[] lin = (Object[]) v.get(0);

            id_regempenho = Util.extrairInteiro(lin[6]);

            // The row is a sub-empenho when its type equals the sub-empenho type, and getVlEmpenho
            // then uses that type for the balance.
            boolean subempenho = tipo_despesa_sub.equals(Util.extrairStr(lin[10]));

            // Verificar se existe sub-empenho
            if (!iniciando && isSubempenhado(id_regempenho)) {
                JOptionPane.showMessageDialog(this, "O empenho digitado foi sub-empenhado!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limparEmpenho();
                txtNumero.requestFocus();
                return;
            }

            // Due date, historico, document and convênio come from the empenho only for a new
            // liquidação; an existing one keeps what was stored.
            if (isInsercao()) {
                if (lin[0] != null) {
                    txtVencimento.setText(Util.parseSqlToBrDate(lin[0]));
                }
            }
            txtFornecedor.setText(lin[1] + " " + lin[2]);
            // Shows the ficha with its name, followed by a slash and the project label.
            txtFicha.setText(lin[3].toString() + "/" + Util.extrairStr(lin[12]));
            if (isInsercao()) {
                txtHistorico.setText(Util.extrairStr(lin[7]));
                if (Util.extrairStr(lin[22]).isEmpty()) {
                    id_convenio = null;
                } else {
                    id_convenio = Util.extrairStr(lin[22]);
                }
            }
            txtSubelemento.setText(Util.mascarar(Despesa.mascara + '*', Util.extrairStr(lin[4])));
            if (isInsercao()) {
                txtDocumento.setText(Util.extrairStr(lin[9]));
            }

            double vl_emp, vl_liquidacao;

            // The side menu shows empenhado, liquidado and remaining. The liquidated sum may come
            // back negative and is made positive before the subtraction, so an empenho of 1000
            // with liquidated -300 shows 700.
            menu.txtVlEmp.setText(Util.parseSqlToBrFloat(vl_emp = getVlEmpenho(subempenho)));
            menu.txtVlLiquidacao.setText(Util.parseSqlToBrFloat(vl_liquidacao = Funcao.getSaldoLiquidado(acesso, id_regempenho)));
            if(vl_liquidacao < 0.0)
                vl_liquidacao *= -1;
            menu.txtSaldo.setText(Util.parseSqlToBrFloat(vl_emp - vl_liquidacao));

            subelemento = Util.extrairStr(lin[11]);
            // Cleared so that aposInserir does not mark a pre-liquidação found for an earlier
            // empenho on this form.
            id_pre_liquidacao = 0;

            double valor_preliquidado;
            // The lookup runs on its own transaction, which is closed in finally; a failure on
            // close is ignored.
            EddyConnection transacao = acesso.novaTransacao();
            try {
                valor_preliquidado = estaPreLiquidado(transacao, id_empenho, ano, vl_emp - vl_liquidacao);
            } finally {
                try {
                    transacao.close();
                } catch (SQLException ex) {
                }
            }

            // A value of 0 means no pre-liquidation. On insertion, a pre-liquidated value that is
            // not exactly the balance to liquidate blocks the empenho: that part needs a
            // sub-empenho of its own.
            if (!iniciando && valor_preliquidado > 0 && valor_preliquidado != vl_emp - vl_liquidacao) {
                JOptionPane.showMessageDialog(this, "O empenho digitado foi pré liquidado é necessário fazer sub-empenho, favor verificar!", "Atenção", JOptionPane.WARNING_MESSAGE);
                limparEmpenho();
                txtNumero.requestFocus();
                return;
            }

            // Uses the id_regempenho set above.
            exibirDetalhamento();
            // id_fornecedor must be set before preencherCEI below, which filters the CEI list by
            // it.
            id_fornecedor = Util.extrairInteiro(lin[16]);
            mei = Util.extrairStr(lin[23]);
            id_regempenho = Util.extrairInteiro(lin[18]);
            tipo_pessoa = Util.extrairInteiro(lin[21]);
            isINSS = Util.extrairStr(lin[24]);
            isServidor = Util.extrairStr(lin[25]);
            isSimplesNacional = Util.extrairStr(lin[26]);

            // The incorporar box appears only for these eight subelements.
            if (subelemento.equals("449051") || subelemento.equals("449151")
                    || subelemento.equals("449061") || subelemento.equals("449161")
                    || subelemento.equals("449092") || subelemento.equals("449192")
                    || subelemento.equals("459061") || subelemento.equals("459161")) {
                chkIncorporar.setVisible(true);
            } else {
                chkIncorporar.setVisible(false);
            }

            // Para os materiais permanentes, exibe o campo patrimônio.
            if (subelemento.equals("449052") || subelemento.equals("449152")) {
                lblPatrimonio.setVisible(true);
                txtPatrimonio.setVisible(true);
            } else {
                lblPatrimonio.setVisible(false);
                txtPatrimonio.setVisible(false);
                // When the year field is hidden, focus goes straight to the date.
                if (!txtAno.isVisible()) {
                    txtData.requestFocus();
                }
            }
            
            // A new liquidação takes the whole remaining balance as its value; calcularSaldo then
            // subtracts retentions already saved for the empenho.
            if (isInsercao()) {
                txtValor.setText(menu.txtSaldo.getText());
            }
            
            calcularSaldo();

            preencherCEI();

            // Existing retentions of the empenho are loaded into the grid on insertion only when
            // Global.imprimirRetencao is set.
            if (Global.imprimirRetencao && isInsercao()) {
                preencherGridRetencao();
            }

            // All terms require Global.emissaoNota, and the last one is that flag alone, so here
            // the fields follow emissaoNota only. Unlike the constructor's rule, there is no
            // inSystem term.
            String elemento = subelemento.substring(4, 6);
            if (((Global.emissaoNota && tipo_pessoa == 2) || (Global.emissaoNota && tipo_pessoa == 1 && isINSS.equals("S")))
                    && (elemento.equals("30") || elemento.equals("32") || elemento.equals("36") || elemento.equals("39"))
                    || (Global.emissaoNota)) {
                lblEmissao.setVisible(true);
                txtEmissao.setVisible(true);
                lblSerie.setVisible(true);
                txtSerie.setVisible(true);
            } else {
                lblEmissao.setVisible(false);
                txtEmissao.setVisible(false);
                lblSerie.setVisible(false);
                txtSerie.setVisible(false);
            }
        }
    }

    /**
     * Fills the document-type combo with display text and code. Index 0 is Nota fiscal, and the RO
     * rule in salvar reads that index through getSelectedIndex to require the Modelo NF field.
     */
    private void preencherTipoDocumento() {
        try {

            CampoValor campo = new CampoValor("Nota fiscal", "1");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Recibo", "2");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Diária", "3");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Folha de Pagamento", "4");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Bilhete de Passagem", "5");
            txtTipoDocumento.addItem(campo);
            campo = new CampoValor("Outros", "99");
            txtTipoDocumento.addItem(campo);
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void antesAlterar() {
    }

    /**
     * After an edit this updates the empenho, links unlinked retentions, offers the GPS and posts
     * the change through Global.alterarLiquidacao. Unlike aposInserir, it leaves the supplier
     * flags and the pre-liquidação as they are.
     */
    @Override
    public void aposAlterar() {
        atualizarVencimentoEmpenho();
        atualizarIdLiquidacaoRetencao();
        
        imprimirGps();
        Global.alterarLiquidacao(acesso, id_liquidacao, tipo_despesa);
    }

    /**
     * Counts this liquidação's retentions in the accounts of where_inss, a pair before 2013 and
     * one account from then on. When there is at least one, it offers the GPS dialog, unless the
     * subelement label starts with 3.1, the element is 36 or tipo_pessoa is 2.
     */
    private void imprimirGps() {
        String where_inss;
        if (Global.exercicio < 2013) {
            where_inss = "where p.ID_PLANO in ('211110100', '211110200') ";
        } else {
            where_inss = "where p.ID_PLANO in ('218810102') ";
        }

        String sql = "select count(r.ID_RETENCAO) from CONTABIL_RETENCAO R\n"
                + "inner join CONTABIL_FICHA_EXTRA FE on FE.ID_EXTRA = R.ID_EXTRA and "
                + "     FE.ID_ORGAO = R.ID_ORGAO and FE.ID_EXERCICIO = R.ID_EXERCICIO and "
                + "    FE.TIPO_FICHA = R.TIPO_FICHA\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fe.ID_REGPLANO\n"
                + where_inss + "\n"
                + "and R.ID_LIQUIDACAO = " + id_liquidacao;

        if (!txtSubelemento.getText().startsWith("3.1")
                && !subelemento.substring(4, 6).equals("36")
                && acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            if (tipo_pessoa != 2) {
                if (Util.confirmado("Deseja imprimir a GPS?")) {
                    // verifica o tipo do empenho e se for resto, vai passar o ano digitado
                    int ano = Global.exercicio;
                    String where_sql;
                    // For EMR the dialog searches the EMR and SER types under the year typed on
                    // the form; otherwise it searches EMO and SEO under the current exercício.
                    if (!tipo_despesa.equals("EMR")) {
                        where_sql = " AND E.TIPO_DESPESA in ('EMO', 'SEO')";
                    } else {
                        where_sql = " AND E.TIPO_DESPESA in ('EMR', 'SER')";
                        ano = Util.extrairInteiro(txtAno.getText());
                    }
                    
                    DlgGPS dlg = new DlgGPS(acesso, where_sql, ano);
                    dlg.txtCodEmpenho.setText(txtNumero.getText());
                    dlg.rdEmpenho.setSelected(true);
                    // Months 1 to 12 map to combo indexes 0 to 11.
                    dlg.comboMes.setSelectedIndex(Global.Competencia.mes - 1);
                    dlg.buscarEmpenho(where_sql);
                    dlg.setVisible(true);
                }
            }
        }
    }

    /**
     * Copies the liquidação's due date and document back to the empenho. A failure is reported,
     * but the rest of aposInserir or aposAlterar still runs.
     */
    private void atualizarVencimentoEmpenho() {
        String sql = "update CONTABIL_EMPENHO set VENCIMENTO = " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd())
                + ", DOCUMENTO = " + Util.quotarStr(txtDocumento.getText())
                + " where ID_REGEMPENHO = " + id_regempenho;

        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar vencimento do empenho.", acesso.getUltimaMensagem());
        }
    }

    /**
     * When the empenho has a retention in the IRRF accounts for the exercício and its subelement
     * does not start with 31, this turns the supplier's IRRF flag from N to S. The accounts are a
     * pair before 2013 and then 411210300 with ID_RTCE 10000013. Only the first matching row is
     * looked at.
     */
    private void atualizarIRRF() {
        String where_sql;

        if (Global.exercicio < 2013) {
            where_sql = "\n"
                    + "and P.ID_PLANO in ('411120434', '411120431')";
        } else {
            where_sql = "\n"
                    + "and P.ID_PLANO in ('411210300')\n"
                    + "AND FH.ID_RTCE = '10000013'";

        }

        String sql = "select F.IRRF, F.ID_FORNECEDOR \n"
                + "from CONTABIL_RETENCAO R\n"
                + "join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"
                + "join CONTABIL_DESPESA D on D.id_regdespesa = E.id_subelemento\n"
                + "join FORNECEDOR F on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"
                + "join CONTABIL_FICHA_EXTRA FH on FH.ID_EXTRA = R.ID_EXTRA and FH.ID_EXERCICIO = R.ID_EXERCICIO "
                + "and FH.ID_ORGAO = R.ID_ORGAO and FH.TIPO_FICHA = R.TIPO_FICHA\n"
                + "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FH.ID_REGPLANO\n"
                + "where R.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(d.id_despesa from 1 for 2) <> '31' " + where_sql + "\n"
                + "and R.ID_REGEMPENHO = " + id_regempenho + "";

        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);

            if (qry.next() && qry.getString(1).equals("N")) {

                String sql_update = "update FORNECEDOR set IRRF = 'S' "
                        + " where ID_FORNECEDOR = " + qry.getString(2)
                        + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                // A failed update is only printed to the console and does not stop the caller.
                if (!acesso.executarSQL(sql_update)) {
                    System.out.println("Falha ao atualizar fornecedor IRRF: " + acesso.getUltimaMensagem());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as atualizarIRRF, for the INSS accounts and the supplier's INSS flag.
     */
    private void atualizarINSS() {
        String where_sql;

        if (Global.exercicio < 2013) {
            where_sql = "\n"
                    + "and P.ID_PLANO in ('211110200')";
        } else {
            where_sql = "\n"
                    + "and P.ID_PLANO in ('218810102')";

        }

        String sql = "select F.INSS, F.ID_FORNECEDOR \n"
                + "from CONTABIL_RETENCAO R\n"
                + "join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"
                + "join CONTABIL_DESPESA D on D.id_regdespesa = E.id_subelemento\n"
                + "join FORNECEDOR F on f.id_fornecedor = e.id_fornecedor and f.ID_ORGAO = e.ID_ORGAO\n"
                + "join CONTABIL_FICHA_EXTRA FH on FH.ID_EXTRA = R.ID_EXTRA and FH.ID_EXERCICIO = R.ID_EXERCICIO and FH.ID_ORGAO = R.ID_ORGAO and FH.TIPO_FICHA = R.TIPO_FICHA\n"
                + "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FH.ID_REGPLANO\n"
                + "where R.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(d.id_despesa from 1 for 2) <> '31' " + where_sql + "\n"
                + "and R.ID_REGEMPENHO = " + id_regempenho;

        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);

            if (qry.next() && qry.getString(1).equals("N")) {
                String sql_update = "update FORNECEDOR set INSS = 'S' "
                        + " where ID_FORNECEDOR = " + qry.getString(2)
                        + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                if (!acesso.executarSQL(sql_update)) {
                    System.out.println("Falha ao atualizar fornecedor INSS: " + acesso.getUltimaMensagem());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks the pre-liquidação chosen by estaPreLiquidado as L, which its filter then excludes
     * from later lookups. With id_pre_liquidacao still 0, the update targets ID 0.
     */
    private void atualizarPreLiquidacao() {
        String sql = "update CONTABIL_PRELIQUIDACAO set IMPRESSO =  'L' \n"
                + "where ID_PRELIQUIDACAO = " + id_pre_liquidacao;
        if (!acesso.executarSQL(sql)) {
            System.out.println("Falha ao atualizar pré liquidação " + acesso.getUltimaMensagem());
        }
    }

    /**
     * Retentions saved for the empenho before the liquidação had an id carry a null ID_LIQUIDACAO,
     * and this links them to the current liquidação.
     */
    private void atualizarIdLiquidacaoRetencao() {
        String sql = "update CONTABIL_RETENCAO set ID_LIQUIDACAO = " + id_liquidacao + " where ID_REGEMPENHO = " + id_regempenho + " and ID_LIQUIDACAO is null";

        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar relacionamento da retenção.", acesso.getUltimaMensagem());
        }
    }

    /**
     * Order matters here. Retentions are linked before imprimirGps, whose count filters by
     * ID_LIQUIDACAO, and the supplier flags and pre-liquidação are updated before the GPS prompt
     * opens its modal dialog.
     */
    @Override
    public void aposInserir() {
        atualizarVencimentoEmpenho();
        atualizarIdLiquidacaoRetencao();
        atualizarIRRF();
        atualizarINSS();
        atualizarPreLiquidacao();
        imprimirGps();
        // Escrituração da liquidação orçamentária (LEO), que a remoção na lista desfaz.
        Global.alterarLiquidacao(acesso, id_liquidacao, tipo_despesa);
    }
    /**
     * Query behind the grid. Its first eight columns match grid columns 0 to 7, with an empty
     * placeholder in the percentage slot that aposPreencherGrid fills, and ID_RETENCAO is read as
     * the row key. The órgão id is captured when the form object is created.
     */
    private String gridRetencao_sql = "SELECT FR.ID_EXTRA, FR.NOME, '' AS VAZIO, R.VALOR, R.VENCIMENTO, R.COD_GPS, fc.CEI, R.ID_CONTRATO ,R.ID_EXERCICIO, R.ID_ORGAO, R.ID_REGEMPENHO, R.TIPO_FICHA,\n"
            + "ID_RETENCAO from CONTABIL_RETENCAO R\n\n"
            + "inner join CONTABIL_FICHA_EXTRA FR ON FR.ID_EXTRA = R.ID_EXTRA AND FR.ID_ORGAO = R.ID_ORGAO AND FR.ID_EXERCICIO = R.ID_EXERCICIO AND FR.TIPO_FICHA = R.TIPO_FICHA\n\n"
            + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n"
            + "where R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    /**
     * Key column read into chaveValorRetencao for each grid row.
     */
    private String[] chaveRetencao = {"ID_RETENCAO"};
    /**
     * One editor component per column, shared by every row; the listeners read the values back
     * from these components.
     */
    private final EddyNumericField editorCodFicha = new EddyNumericField();
    private final JComboBox editorFicha = new JComboBox();
    private final EddyNumericField editorPercentual = new EddyNumericField();
    private final EddyNumericField editorValor = new EddyNumericField();
    private final EddyFormattedTextField editorVencto = new EddyFormattedTextField();
    private final EddyFormattedTextField editorContrato = new EddyFormattedTextField();
    private final JComboBox editorGPS = new JComboBox();
    private final JComboBox editorCEI = new JComboBox();
    /**
     * Current grid mode; alterarStatusGrid keeps the link labels in step with it.
     */
    private StatusGrid statusGrid;
    /**
     * Copy of the row taken when ALTERACAO starts, written back by cancelarRetencao or
     * removerRetencao during the edit.
     */
    private EddyTableModel.Row linhaAntiga;
    private JButton btnCancelar;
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

    /**
     * Inicia a tabela de retenções
     */
    private void iniciarTabelaRetencao() {
        // Sets NAVEGACAO before the table and its listeners exist, so statusGrid holds a value by
        // the time any listener or key handler reads it.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblRetencao = new JTable();
        tblRetencao.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblRetencao.setFont(new Font("Dialog", 0, 11));
        scrlRetencao.setViewportView(tblRetencao);
        mdlRetencao = new EddyTableModel();
        // When a row filled by fillGps is edited, a GPS different from the stored one is cleared,
        // and a CEI different from the stored one sets the GPS back to 2682. Errors raised here
        // are swallowed.
        mdlRetencao.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                try {
                    int row = e.getFirstRow();
                    int col = e.getColumn();
                    CEIGPSContainer cg = mapCEIGPS.get(row);
                    if (cg != null) {
                        String cei = Util.extrairStr(tblRetencao.getValueAt(row, 6));
                        String gps = Util.extrairStr(tblRetencao.getValueAt(row, 5));
                        switch (col) {

                            case 5:
                                if (!gps.equals(cg.gps)) {
                                    tblRetencao.setValueAt(null, row, 5);
                                }
                                break;
                            case 6:
                                if (!cei.equals(cg.cei)) {
                                    tblRetencao.setValueAt("2682", row, 5);
                                }
                                break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        // The column order set here fixes the indexes 0 to 7 used everywhere else.
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Ficha");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Descrição da retenção");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("%");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Vencimento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Cód. GPS");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("CEI");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Contrato");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlRetencao.addColumn(c);

        tblRetencao.setModel(mdlRetencao);
        // Preferred widths in pixels for columns 0 to 7, in the same order.
        int tamanhoColunas[] = {45, 380, 45, 95, 70, 55, 100, 120};
        for (int i = 0; i < tblRetencao.getColumnModel().getColumnCount(); i++) {
            //define o método de renderização
            tblRetencao.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            //define o tamanho inicial das colunas
            tblRetencao.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        editorCodFicha.setSelectAllOnFocus(false);
        editorPercentual.setSelectAllOnFocus(false);
        editorValor.setSelectAllOnFocus(false);
        editorCodFicha.setFont(tblRetencao.getFont());
        editorFicha.setFont(tblRetencao.getFont());
        editorPercentual.setFont(tblRetencao.getFont());
        editorValor.setFont(tblRetencao.getFont());
        editorVencto.setFont(tblRetencao.getFont());
        editorGPS.setFont(tblRetencao.getFont());
        editorCEI.setFont(tblRetencao.getFont());
        editorContrato.setFont(tblRetencao.getFont());

        // Each column gets its own DefaultCellEditor. instalarListenersEditores casts them back,
        // so it must run after these lines.
        tblRetencao.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(editorCodFicha));
        tblRetencao.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editorFicha));
        tblRetencao.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(editorPercentual));
        tblRetencao.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(editorValor));
        tblRetencao.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(editorVencto));
        tblRetencao.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(editorGPS));
        tblRetencao.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(editorCEI));
        tblRetencao.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(editorContrato));
        editorVencto.setMask("##/##/####");
        editorContrato.setMask("####/####");
        instalarListenersEditores();
        preencherCombosRetencao();
        editorCodFicha.setIntegerOnly(true);
        // The GPS combo starts editable; fillGps restricts it for suppliers with a registered GPS
        // code.
        editorGPS.setEditable(true);
        // Key handling for insert, save, cancel, remove and alter lives in teclaPrecionada.
        tblRetencao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                teclaPrecionada(evt);
            }
        });
        // A new liquidação opens with a blank row ready for input.
        if (isInsercao()) {
            inserirRetencao();
        }
    }

    /**
     * Attaches editingStopped listeners to the ficha code, ficha, percentage, value and contract
     * editors. Each one writes into row posicaoEdicao, and editing cancellations are ignored.
     */
    private void instalarListenersEditores() {
        /**
         * *******************************************************************************************
         * Quando edita o código da ficha
         * ********************************************************************************************
         */
        DefaultCellEditor edCodFicha = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(0).getCellEditor();
        edCodFicha.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                // A typed code is padded to three digits, so 7 becomes 007, and looked up in the
                // ficha combo. The chosen item's text goes to column 1, or empty text when nothing
                // matched.
                String val = edCodFicha.getCellEditorValue().toString();
                if (Util.isInteger(val)) {
                    String id_extra = val;
                    val = Util.formatar("000", Integer.parseInt(val));
                    Util.buscarItemCombo(val, editorFicha);
                    val = "";
                    if (editorFicha.getSelectedItem() != null) {
                        val = editorFicha.getSelectedItem().toString();
                        if (val == null) {
                            val = "";
                        }
                    }
                    mdlRetencao.getRow(posicaoEdicao).getCell(1).setData(val);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                    // Vencimento da GPS no dia 20 do mês seguinte
                    String vencto = null;
                    // For an INSS ficha the due date is day 20 of the month after the note or
                    // liquidação date. Other fichas take the liquidação due date when it is
                    // filled.
                    String elemento = subelemento.substring(4, 6);
                    if (isFichaInss(Integer.parseInt(id_extra))) {
                        String dataLiquidacao = txtData.getText();
                        String dataNota = txtEmissao.getText();
                        if (Util.desmascarar("/", dataLiquidacao).trim().length() > 0) {
                            int mes;
                            int ano;
                            // The note date is used for supplier type 1 on elements 32, 36 or 39
                            // once pode_testar is set and emissaoNota is on. An empty note date
                            // then removes the row and stops.
                            if (Global.emissaoNota && tipo_pessoa == 1 && pode_testar
                                    && (elemento.equals("36") || elemento.equals("39") || elemento.equals("32"))) {
                                if (Util.desmascarar("/", dataNota).trim().length() == 0) {
                                    Util.mensagemAlerta("É necessário informar a data de emissão da nota.");
                                    removerRetencao();
                                    return;
                                }
                                // Cálculo da GPS para o mês subsequente à emissão da nota fiscal.
                                mes = Util.getMes(dataNota, Global.gAcesso.getSgbd());
                                // The year is the exercício, not the year of the date: month 12
                                // gives 20/01 of the next exercício, and month 5 gives 20/06 of
                                // the current one.
                                ano = Global.exercicio;
                                if (mes == 12) {
                                    ano++;
                                    mes = 1;
                                } else {
                                    mes++;
                                }
                                //fim - GPS de emissão da NF                            
                            } else {
                                // Cálculo da GPS para o mês subsequente à data de liquidação.
                                mes = Util.getMes(dataLiquidacao, Global.gAcesso.getSgbd());
                                ano = Global.exercicio;
                                if (mes == 12) {
                                    ano++;
                                    mes = 1;
                                } else {
                                    mes++;
                                }
                                //fim - cálculo da GPS pela data de liquidação
                            }
                            // If the liquidação date is empty, vencto stays null and column 4 is
                            // cleared below.
                            vencto = "20/" + Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;
                        }
                        try {
                            // fillGps sets the GPS and possibly the CEI for INSS fichas.
                            fillGps(mdlRetencao.getRow(posicaoEdicao), false);
                            mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                        } catch (SQLException ex) {
                            Util.erro("Falha ao preencher GPS.", ex);
                        }
                    } else if (Util.desmascarar("/", txtVencimento.getText()).trim().length() > 0) {
                        vencto = txtVencimento.getText();
                    }
                    mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
                    mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * *******************************************************************************************
         * Quando edita a ficha
         * ********************************************************************************************
         */
        DefaultCellEditor edFicha = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(1).getCellEditor();
        // Fires when the ficha combo editor stops, and is ignored in NAVEGACAO. A null choice
        // clears column 0. Otherwise the ficha id goes to column 0 and the liquidação due date to
        // column 4; INSS fichas then get the day-20 due date and the GPS from fillGps, while other
        // fichas get an editable GPS cell.
        CellEditorListener listenerFicha = new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                //ignora enquanto a grade está em navegação
                if (statusGrid != StatusGrid.NAVEGACAO) {
                    if (editorFicha.getSelectedItem() == null) {
                        mdlRetencao.getRow(posicaoEdicao).setCellData(0, null);
                    } else {
                        CampoValor cv = (CampoValor) editorFicha.getSelectedItem();
                        mdlRetencao.getRow(posicaoEdicao).setCellData(0, cv.getMultId()[0]);
                        mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                        mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(txtVencimento.getText());
                        mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                        String elemento = subelemento.substring(4, 6);
                        // Vencimento da GPS no dia 20 do mês seguinte
                        if (isFichaInss(Util.extrairInteiro(cv.getMultId()[0]))) {
                            String dataLiquidacao = txtData.getText();
                            String dataNota = txtEmissao.getText();
                            if (Util.desmascarar("/", dataLiquidacao).trim().length() > 0) {
                                int mes;
                                int ano;
                                if (Global.emissaoNota && tipo_pessoa == 1 && pode_testar
                                        && (elemento.equals("36") || elemento.equals("39") || elemento.equals("32"))) {
                                    if (Util.desmascarar("/", dataNota).trim().length() == 0) {
                                        Util.mensagemAlerta("É necessário informar a data de emissão da nota.");
                                        removerRetencao();
                                        return;
                                    }
                                    // Cálculo da GPS para o mês subsequente à emissão da nota fiscal.
                                    mes = Util.getMes(dataNota, Global.gAcesso.getSgbd());
                                    ano = Global.exercicio;
                                    if (mes == 12) {
                                        ano++;
                                        mes = 1;
                                    } else {
                                        mes++;
                                    }
                                    //fim - GPS de emissão da NF                            
                                } else {
                                    // Cálculo da GPS para o mês subsequente à data de liquidação.
                                    mes = Util.getMes(dataLiquidacao, Global.gAcesso.getSgbd());
                                    ano = Global.exercicio;
                                    if (mes == 12) {
                                        ano++;
                                        mes = 1;
                                    } else {
                                        mes++;
                                    }
                                    //fim - cálculo da GPS pela data de liquidação
                                }
                                // Same day-20 rule as the code-editor listener, for the ficha
                                // picked from the combo.
                                String vencto = "20/" + Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;

                                mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
                                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
                            }
                            try {
                                fillGps(mdlRetencao.getRow(posicaoEdicao), false);
                                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                            } catch (SQLException ex) {
                                Util.erro("Falha ao preencher GPS.", ex);
                            }
                        } else {
                            mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
                            mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
                        }
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        };
        edFicha.addCellEditorListener(listenerFicha);
        /**
         * ****************************************************************************************
         * Quando edita o Percentual
         *****************************************************************************************
         */
        DefaultCellEditor edPercentual = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(2).getCellEditor();
        // Value from a percentage of txtValor: 11 percent of 2000 puts 220 in column 3.
        edPercentual.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                double perc = Util.parseBrStrToDouble(edPercentual.getCellEditorValue().toString());
                double val = Util.parseBrStrToDouble(txtValor.getText());
                double val_ret = (val / 100d) * perc;
                mdlRetencao.setValueAt(Util.parseSqlToBrFloat(val_ret), posicaoEdicao, 3);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * ****************************************************************************************
         * Quando edita o Valor
         *****************************************************************************************
         */
        DefaultCellEditor edValor = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(3).getCellEditor();
        // Percentage from the value typed: 220 out of 2000 puts 11 in column 2.
        edValor.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                double val_ret = Util.parseBrStrToDouble(edValor.getCellEditorValue().toString());
                double val = Util.parseBrStrToDouble(txtValor.getText());
                double perc = (val_ret * 100d) / val;
                mdlRetencao.getRow(posicaoEdicao).setCellData(2, Util.parseSqlToBrFloat(perc));
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 2);
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        /**
         * *******************************************************************************************
         * Quando edita o contrato para valida-lo
         * ********************************************************************************************
         */
        DefaultCellEditor edContrato = (DefaultCellEditor) tblRetencao.getColumnModel().getColumn(7).getCellEditor();
        // Alerts and clears the contract cell when the text typed does not match a contract of the
        // órgão.
        edContrato.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                if (!isContratoExiste()) {
                    Util.mensagemAlerta("Contrato não encontrado!");
                    mdlRetencao.getRow(posicaoEdicao).setCellData(7, "");
                    mdlRetencao.fireTableCellUpdated(posicaoEdicao, 7);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
    }

    /**
     * Strips the mask from the editor text and counts matching contracts of the órgão. A database
     * error is shown and counts as not found.
     */
    private boolean isContratoExiste() {
        try {
            String id_contrato = Util.desmascarar(editorContrato.getMask(), editorContrato.getText());
            String sql = "SELECT COUNT(ID_CONTRATO) \n"
                    + "FROM CONTABIL_CONTRATO \n"
                    + "WHERE ID_CONTRATO = "
                    + Util.quotarStr(id_contrato) + "\n"
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            Integer qtd = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
            if (qtd != null && qtd > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            Util.erro("Falha ao verificar contrato!", ex);
            return false;
        }
    }
    public EddyLinkLabel labAjuda1;
    private JLabel labNumero;
    public EddyLinkLabel lblCancelar;
    private JPanel pnlCentro;
    public JPanel pnlLateral;
    private JPanel pnlSepara1;
    private JPanel pnlSepara2;
    private JPanel pnlTitulo2;
    private JScrollPane scrlRetencao;
    private JPanel tab2;

    /**
     * A ficha needs a contract when a receita ficha with that id, órgão and exercício has a
     * receita code starting with 23. A non-numeric id makes Long.parseLong throw, and that is
     * caught, shown and treated as false.
     */
    private boolean fichaRequerContrato(String idFicha) {
        try {
            String sql = "select count(f.ID_FICHA)\n"
                    + "from CONTABIL_FICHA_RECEITA f\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = f.ID_REGRECEITA\n"
                    + "where f.ID_FICHA = " + Long.parseLong(idFicha.trim()) + "\n"
                    + "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and f.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "and r.ID_RECEITA like '23%'";
            Integer qtd = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
            return qtd != null && qtd > 0;
        } catch (Exception ex) {
            Util.erro("Falha ao verificar contrato!", ex);
            return false;
        }
    }

    /**
     * Sets the GPS options from the supplier. A GPS code with no active CEI fixes that code in the
     * cell and locks it. A GPS code with CEIs puts 2682 and the first CEI in the row, records both
     * in mapCEIGPS and offers the supplier code, 2640 and 2682; otherwise the combo is left open
     * for typing. With naoPreencher true, the row is left untouched and only the combo is rebuilt.
     */
    private void fillGps(EddyTableModel.Row row, boolean naoPreencher) throws SQLException {
        // preenche com o CEI se existir algum ativo do fornecedor
        String sql = "select CEI from FORNECEDOR_CEI where ID_FORNECEDOR = "
                + id_fornecedor
                + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id)
                + " and ATIVO = 'S'";
        ResultSet rs = acesso.getQuery(sql);
        List<String> l = new ArrayList<String>();
        try {
            while (rs.next()) {
                l.add(rs.getString(1));
            }
        } finally {
            rs.getStatement().close();
        }
        Integer gps = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "select COD_GPS from FORNECEDOR where ID_FORNECEDOR = "
                + id_fornecedor
                + " and ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id));
        editorGPS.removeAllItems();
        if (gps != null && gps != 0 && l.isEmpty()) {
            if (!naoPreencher) {
                editorGPS.addItem(gps);
                row.getCell(5).setData(String.valueOf(gps));
                row.getCell(5).setEditable(false);
            }
            editorGPS.setEditable(false);
        } else if (gps != null && gps != 0 && !l.isEmpty()) {
            if (!naoPreencher) {
                row.getCell(5).setData("2682");
                row.getCell(6).setData(l.get(0));
                CEIGPSContainer cg = new CEIGPSContainer();
                cg.cei = l.get(0);
                cg.gps = String.valueOf(gps);
                mapCEIGPS.put(mdlRetencao.getRowIndex(row), cg);
            }

            // Keeps the supplier's code from being listed twice when it is already one of the two
            // fixed choices.
            if (gps != 2640 && gps != 2682) {
                editorGPS.addItem(String.valueOf(gps));
            }
            editorGPS.addItem("2640");
            editorGPS.addItem("2682");
            row.getCell(5).setEditable(true);
            editorGPS.setEditable(false);
        } else {
            editorGPS.setEditable(true);
        }
    }

    /**
     * Computes this month's INSS for the supplier. The liquidated total up to the liquidação date
     * in its month, plus this value when new, is taken at 11 percent or at the cap, minus what was
     * already retained. Example: a total of 3000 with 200 retained gives 330 minus 200, so 130.00.
     * A positive result fills the row with the extra ficha and saves it at once.
     */
    private void calculoINSS(EddyTableModel.Row row) throws SQLException {
        if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
            String sql = "select sum(l.VALOR) AS TOTAL \n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + " and extract(month from l.DATA) = " + Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());

            Vector v = acesso.getMatrizPura(sql);
            double vl_total_liquidado = Util.extrairDouble(((Object[]) v.get(0))[0]);

            if (isInsercao() || insercaoResto) {
                // A new liquidação is not in the table yet, so its value is added to the total
                // here.
                vl_total_liquidado += Util.parseBrStrToDouble(txtValor.getText());
            }

            String where_sql;
            if (Global.exercicio < 2013) {
                where_sql = "\nand p.ID_PLANO = '211110200'";
            } else {
                where_sql = "\nand p.ID_PLANO = '218810102'";
            }

            sql = "select sum(r.VALOR) AS TOTAL \n"
                    + "from CONTABIL_RETENCAO r\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_FICHA_EXTRA fe on fe.ID_EXTRA = r.ID_EXTRA and fe.ID_ORGAO = r.ID_ORGAO and fe.ID_EXERCICIO = r.ID_EXERCICIO and fe.TIPO_FICHA = r.TIPO_FICHA\n"
                    + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fe.ID_REGPLANO\n"
                    + "\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + where_sql
                    + " and exists (select 1 from CONTABIL_LIQUIDACAO l where l.ID_REGEMPENHO = r.ID_REGEMPENHO"
                    + " and extract(month from l.DATA) = " + Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + ")";

            v = acesso.getMatrizPura(sql);
            double vl_total_inss_retido = Util.extrairDouble(((Object[]) v.get(0))[0]);

            double vl_inss;
            // Above TETO_INSS the retention is TETO_MAXIMO_INSS less what was already retained.
            // With no parameter row both limits read 0, so any positive total lands in this branch
            // and the result is clamped to 0 below.
            if (vl_total_liquidado > getTetoInss()) {
                // Adding 0.005 before truncating to two decimals rounds half up, so 12.3456
                // becomes 12.35.
                vl_inss = Util.truncarValor(getTetoMaximoInss() - vl_total_inss_retido + 0.005, 2);
            } else {
                double vl_percentual = vl_total_liquidado * 11 / 100;
                vl_inss = Util.truncarValor(vl_percentual - vl_total_inss_retido + 0.005, 2);
            }

            if (vl_inss < 0) {
                vl_inss = 0;
            }

            if (vl_inss > 0) {

                if (Global.exercicio < 2013) {
                    where_sql = "\nand p.ID_PLANO = '211110200'";
                } else {
                    where_sql = "\nand p.ID_PLANO = '218810102'";
                }

                // Looks up the extra-budget ficha, TIPO_FICHA E and not marked RETENCAO_EXTRA, on
                // the INSS account of the exercício.
                sql = "select fe.ID_EXTRA from CONTABIL_FICHA_EXTRA FE\n"
                        + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
                        + "where fe.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " and fe.ID_EXERCICIO = " + Global.exercicio
                        + " and (fe.RETENCAO_EXTRA = 'N' or fe.RETENCAO_EXTRA IS NULL)"
                        + where_sql
                        + " and fe.TIPO_FICHA = 'E' ";

                String id_fichaextra = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));

                if (id_fichaextra.isEmpty()) {
                    Util.mensagemAlerta("Ficha de retenção extra-orçamentária não encontrada!");
                    return;
                }

                // pode_testar is false while the combo item is chosen and true afterwards, which
                // switches on the note-date check in the ficha listeners.
                pode_testar = false;
                String id_extra = Util.formatar("000", Integer.parseInt(id_fichaextra));
                Util.buscarItemCombo(id_extra, editorFicha);
                id_extra = "";
                if (editorFicha.getSelectedItem() != null) {
                    id_extra = editorFicha.getSelectedItem().toString();
                    if (id_extra == null) {
                        id_extra = "";
                    }
                }
                pode_testar = true;
                row.getCell(0).setData(Util.formatar("000", Integer.parseInt(id_fichaextra)));
                row.getCell(1).setData(id_extra);
                row.getCell(3).setData(Util.parseSqlToBrFloat(Util.truncarValor(vl_inss, 2)));

                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);

                // Saves the row at once, inserting the liquidação first when it is still new.
                salvarRetencaoAutomatica();
            }
        }
    }

    /**
     * Computes IRRF for the supplier by due-date month. The total liquidated, plus this value when
     * new, less an 11 percent INSS or the cap, is looked up in the IRRF table and reduced by IRRF
     * already retained. Example: a total of 5000 gives INSS 550 and a base of 4450, and a bracket
     * of 15 percent with deduction 100 gives 567.50. Only results above 10 are saved.
     */
    private void calculoIRRF(EddyTableModel.Row row) throws SQLException {
        if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
            String sql = "select sum(l.VALOR) AS TOTAL \n"
                    + "from CONTABIL_LIQUIDACAO l\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + " and extract(month from l.VENCIMENTO) = " + Util.getMes(Util.extrairDate(txtVencimento.getText(), acesso.getSgbd())) + "\n"
                    + "and l.DATA <= " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd());

            Vector v = acesso.getMatrizPura(sql);
            double vl_total_liquidado = Util.extrairDouble(((Object[]) v.get(0))[0]);

            if (isInsercao() || insercaoResto) {
                vl_total_liquidado += Util.parseBrStrToDouble(txtValor.getText());
            }

            String where_sql;
            if (Global.exercicio < 2013) {
                where_sql = "\nand p.ID_PLANO = '411120434'";
            } else {
                String idPlano = (Global.exercicio == 2013 || Global.exercicio == 2014) ? "411210300" : "411210301";
                where_sql = "\nand p.ID_PLANO = " + Util.quotarStr(idPlano) + "\n"
                        + "AND FE.ID_RTCE = '10000013'";

            }
            sql = "select sum(r.VALOR) AS TOTAL \n"
                    + "from CONTABIL_RETENCAO r\n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = r.ID_REGEMPENHO\n"
                    + "inner join CONTABIL_FICHA_EXTRA fe on fe.ID_EXTRA = r.ID_EXTRA and fe.ID_ORGAO = r.ID_ORGAO and fe.ID_EXERCICIO = r.ID_EXERCICIO and fe.TIPO_FICHA = r.TIPO_FICHA\n"
                    + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fe.ID_REGPLANO\n"
                    + "\n"
                    + "where e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and e.ID_FORNECEDOR = " + id_fornecedor
                    + " and e.ID_EXERCICIO = " + Global.exercicio
                    + where_sql
                    + " and exists (select 1 from CONTABIL_LIQUIDACAO l where l.ID_REGEMPENHO = r.ID_REGEMPENHO"
                    + " and extract(month from l.VENCIMENTO) = " + Util.getMes(Util.extrairDate(txtVencimento.getText(), acesso.getSgbd())) + "\n"
                    + "and l.VENCIMENTO <= " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd()) + ")";
            v = acesso.getMatrizPura(sql);
            double vl_total_irrf_retido = Util.extrairDouble(((Object[]) v.get(0))[0]);

            double vl_base_irrf;

            // In the cap branch the INSS deducted from the base is TETO_MAXIMO_INSS itself,
            // without subtracting earlier retentions.
            if (vl_total_liquidado > getTetoInss()) {
                double vl_inss = Util.truncarValor(getTetoMaximoInss() + 0.005, 2);
                vl_base_irrf = vl_total_liquidado - vl_inss;
            } else {
                double vl_percentual = vl_total_liquidado * 11 / 100;
                double vl_inss = Util.truncarValor(vl_percentual + 0.005, 2);
                vl_base_irrf = vl_total_liquidado - vl_inss;
            }

            double valor_retido = calculoTabelaIRRF(vl_base_irrf);
            valor_retido = valor_retido - vl_total_irrf_retido;

            if (valor_retido > 10) {

                // When the current row already holds a ficha, such as the INSS row just saved, a
                // new row is opened and used instead.
                if (row.getCell(0).getData() != null && !row.getCell(0).getData().toString().isEmpty()) {
                    inserirRetencao();
                    row = mdlRetencao.getRow(posicaoEdicao);
                }

                if (Global.exercicio < 2013) {
                    where_sql = "\nand p.ID_PLANO = '411120434'";
                } else {
                    String idPlano = (Global.exercicio == 2013 || Global.exercicio == 2014) ? "411210300" : "411210301";
                    where_sql = "\nand p.ID_PLANO = " + Util.quotarStr(idPlano) + "\n"
                            + "AND FE.ID_RTCE = '10000013'";

                }

                // The IRRF ficha is the budget one, TIPO_FICHA O, unlike the extra ficha used for
                // INSS.
                sql = "select fe.ID_EXTRA from CONTABIL_FICHA_EXTRA FE\n"
                        + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
                        + "where fe.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " and fe.ID_EXERCICIO = " + Global.exercicio
                        + where_sql
                        + " and fe.TIPO_FICHA = 'O' ";

                String id_fichaorcamentaria = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));

                if (id_fichaorcamentaria.isEmpty()) {
                    Util.mensagemAlerta("Ficha de retenção orçamentária não encontrada!");
                    return;
                }

                String id_orcamentaria = Util.formatar("000", Integer.parseInt(id_fichaorcamentaria));
                // Selected by the pair of id and type O, because an extra ficha and a budget ficha
                // can share an id.
                String[] chave_ficha = new String[]{id_fichaorcamentaria, "O"};
                Util.selecionarItemCombo(chave_ficha, editorFicha);
                id_orcamentaria = "";
                if (editorFicha.getSelectedItem() != null) {
                    id_orcamentaria = editorFicha.getSelectedItem().toString();
                    if (id_orcamentaria == null) {
                        id_orcamentaria = "";
                    }
                }

                row.getCell(0).setData(Util.formatar("000", Integer.parseInt(id_fichaorcamentaria)));
                row.getCell(1).setData(id_orcamentaria);
                row.getCell(3).setData(Util.parseSqlToBrFloat(Util.truncarValor(valor_retido, 2)));

                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 0);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 1);
                mdlRetencao.fireTableCellUpdated(posicaoEdicao, 3);

                salvarRetencaoAutomatica();
            }
        }
    }

    /**
     * Finds the IRRF bracket of the exercício whose DE is at most and ATE at least the base, then
     * returns the base times VALOR percent minus DEDUCAO. No bracket, or a zero rate, gives 0.
     * Example: a base of 4450 with rate 15 and deduction 100 returns 567.5.
     */
    private double calculoTabelaIRRF(double vl_base_irrf) throws SQLException {
        String sql = "select VALOR, DEDUCAO from CONTABIL_RETENCAO_IRRF where "
                + vl_base_irrf + " >= " + " DE and "
                + vl_base_irrf + " <= ATE and ID_EXERCICIO = "
                + Global.exercicio;
        ResultSet rs = acesso.getQuery(sql);
        try {
            if (rs.next()) {
                if (rs.getDouble(1) > 0) {
                    return (vl_base_irrf * rs.getDouble(1) / 100) - rs.getDouble(2);
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * Fills the ficha combo with the active extra fichas of the exercício whose ID_TITULO is above
     * 1, shown as the three-digit id and the name. Each item carries the id and TIPO_FICHA pair
     * that salvarRetencao writes.
     */
    private void preencherFicha() {
        editorFicha.removeAllItems();
        String sql = "SELECT FR.ID_EXTRA, FR.NOME, FR.TIPO_FICHA FROM CONTABIL_FICHA_EXTRA FR\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = " + Global.exercicio
                + " AND ID_TITULO > 1"
                + " AND (INATIVO is null or INATIVO = '' or INATIVO = 'N')"
                + " ORDER BY FR.ID_EXTRA";
        Vector v = acesso.getMatrizPura(sql);
        CampoValor cv;
        Object[] lin;
        for (int i = 0; i < v.size(); i++) {
            lin = (Object[]) v.get(i);
            cv = new CampoValor(Util.formatar("000", lin[0]) + " - " + lin[1], new String[]{lin[0].toString(), lin[2].toString()});
            editorFicha.addItem(cv);
        }
    }

    /**
     * Fills the CEI combo with a blank first item, whose empty id is saved as NULL, followed by
     * the supplier's active CEIs ordered by number.
     */
    private void preencherCEI() {
        editorCEI.removeAllItems();
        String sql = "SELECT FC.CEI, FC.ID_CEI FROM FORNECEDOR_CEI FC\n"
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_FORNECEDOR = " + id_fornecedor
                + " AND FC.ATIVO = 'S'"
                + " ORDER BY FC.CEI";
        Vector v = acesso.getVector(sql);
        CampoValor cv = new CampoValor("", "");
        editorCEI.addItem(cv);
        for (int i = 0; i < v.size(); i++) {
            Object[] lin = (Object[]) v.get(i);
            cv = new CampoValor(Util.extrairStr(lin[0]), Util.extrairStr(lin[1]));
            editorCEI.addItem(cv);
        }
    }

    /**
     * True when the extra ficha's plan account is one of the three listed codes. A ficha with no
     * row makes v.get(0) throw.
     */
    private boolean isFichaInss(int id) {
        String sql = "select p.ID_PLANO\n"
                + "from CONTABIL_FICHA_EXTRA FR\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fr.ID_REGPLANO\n"
                + "where fr.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and fr.ID_EXERCICIO = " + Global.exercicio
                + " and fr.ID_EXTRA = " + id;
        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);
        return Util.extrairStr(lin[0]).equals("211110100") || Util.extrairStr(lin[0]).equals("211110200") || Util.extrairStr(lin[0]).equals("218810102");
    }

    private void preencherCombosRetencao() {
        preencherFicha();
    }

    /**
     * Reloads the grid with this liquidação's retentions plus the empenho's unlinked ones (in the
     * SQL, AND binds before OR), and EMR also takes earlier exercícios. Keys are replaced only
     * when rows exist, and an empty result leaves a blank insertion row.
     */
    private void preencherGridRetencao() {
        mdlRetencao.clearRows();
        StatusGrid statusGrid = this.statusGrid;
        this.statusGrid = StatusGrid.NAVEGACAO;
        posicaoEdicao = -1;
        String where_sql = "";
        if (tipo_despesa.equals("EMR")) {
            where_sql = " AND R.ID_EXERCICIO <= " + Global.exercicio;
        } else {
            where_sql = " AND R.ID_EXERCICIO = " + Global.exercicio;
        }
        String sql = gridRetencao_sql + " AND (R.ID_LIQUIDACAO = " + id_liquidacao + " or R.ID_LIQUIDACAO is null and R.ID_REGEMPENHO = " + id_regempenho + ") " + where_sql;
        Vector qry = acesso.getVector(sql);
        if (qry.size() > 0) {
            chaveValorRetencao = new Vector();
            ModeloAbstratoBusca.preencherGrid(acesso, mdlRetencao, sql, chaveRetencao, chaveValorRetencao);
        }
        aposPreencherGrid();
        if (mdlRetencao.getRowCount() == 0) {
            inserirRetencao();
        }
    }
	
	/**
	 * Reformats the loaded rows: the percentage as value over txtValor (220 of 2000 gives 11, or 0
	 * when the value is 0), the contract masked, and value, date and GPS as display text.
	 */
	private void aposPreencherGrid() {
		//atualizar campo "perc"
		for (int i = 0; i < mdlRetencao.getRowCount(); i++) {
			double val_ret = Util.extrairDouble(mdlRetencao.getCellAt(i, 3).getData());
			double val = Util.parseBrStrToDouble(txtValor.getText());
			double perc;
			if (val != 0) {
				perc = (val_ret * 100 / val);
			} else {
				perc = 0;
			}
			mdlRetencao.setValueAt(Util.parseSqlToBrFloat(perc), i, 2);
			mdlRetencao.setValueAt(Util.mascarar(editorContrato.getMask(), Util.extrairStr(mdlRetencao.getCellAt(i, 7).getData())), i, 7);
			Object oldValue = mdlRetencao.getCellAt(i, 3).getData();
			mdlRetencao.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 3);
			mdlRetencao.setValueAt(Util.parseSqlToBrDate(mdlRetencao.getRow(i).getCell(4).getData()), i, 4);
			mdlRetencao.setValueAt(Util.extrairStr(mdlRetencao.getRow(i).getCell(5).getData()), i, 5);
		}
		mdlRetencao.fireTableDataChanged();
	}

	/**
	 * The balance is txtValor less the retentions of this liquidação or the empenho's unlinked
	 * ones in the current exercício. Example: a value of 2000 with 220 retained shows 1780.
	 */
	private void calcularSaldo() {
		String sql = "SELECT SUM(VALOR) AS RETENCOES FROM CONTABIL_RETENCAO "
				+ "WHERE (ID_REGEMPENHO = " + id_regempenho + " and ID_LIQUIDACAO is null or ID_LIQUIDACAO = " + id_liquidacao + ") "
				+ "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
		Vector v = acesso.getMatrizPura(sql);
		double vl_ret = Util.extrairDouble(((Object[]) v.get(0))[0]);
		double vl = Util.parseBrStrToDouble(txtValor.getText());
		double saldo = vl - vl_ret;
		txtSaldo.setText(Util.parseSqlToBrFloat(saldo));
	}

	/**
	 * Needs a selected row. In NAVEGACAO it asks, deletes the retention by key, and drops its key
	 * and its CEI/GPS entry. In INSERCAO it discards the unsaved row, and in ALTERACAO it restores
	 * the row from linhaAntiga. A failed delete stops without touching the grid.
	 */
	private void removerRetencao() {
		if (tblRetencao.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			if (statusGrid != StatusGrid.INSERCAO && statusGrid != StatusGrid.ALTERACAO) {
				String[] opcoes = { "Sim", "Não" };
				if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) != JOptionPane.YES_OPTION) {
					return;
				}
				String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao = tblRetencao.getSelectedRow());
				String sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO = " + chave[0];
				if (acesso.executarSQL(sql)) {
					chaveValorRetencao.remove(posicaoEdicao);
					mapCEIGPS.remove(Integer.valueOf(posicaoEdicao));
					calcularSaldo();
				} else {
					Util.erro("Falha ao remover retenção.", acesso.getUltimaMensagem());
					return;
				}
			}
			// editCellAt(-1, -1) ends any cell editing before the row changes.
			tblRetencao.editCellAt(-1, -1);
			if (statusGrid != StatusGrid.ALTERACAO) {
				mdlRetencao.removeRow(posicaoEdicao);
			} else {
				EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
				for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
					row.setCellData(i, linhaAntiga.getCell(i).getData());
				}
				mdlRetencao.fireTableDataChanged();
				row.setRowEditable(false);
				row.setRowForeground(null);
				mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
			}
			alterarStatusGrid(StatusGrid.NAVEGACAO);
		}
	}

	/**
	 * Opens the selected row for editing. It keeps a copy for cancel, selects the ficha by the
	 * stored ID_EXTRA and TIPO_FICHA, preloads the code, value and GPS editors, and rebuilds the
	 * GPS options without changing the row.
	 */
	private void alterarRetencao() {
		if (tblRetencao.getSelectedRow() != -1) {
			EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao = tblRetencao.getSelectedRow());
			linhaAntiga = new EddyTableModel.Row(row.getCellCount());
			for (int i = 0; i < row.getCellCount(); i++) {
				linhaAntiga.setCellData(i, row.getCell(i).getData());
			}
			String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao);
			String sql = "select ID_EXTRA, TIPO_FICHA from CONTABIL_RETENCAO where ID_RETENCAO = " + chave[0];
			Vector<Object[]> v = acesso.getVector(sql);
			Util.selecionarItemCombo(new String[] {String.valueOf(v.get(0)[0]), String.valueOf(v.get(0)[1])}, editorFicha);
			editorCodFicha.setText(String.valueOf(v.get(0)[0]));
			editorValor.setText(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 3)));
			editorGPS.setSelectedItem(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)));
			row.setRowEditable(true);
			row.setRowForeground(CorTabela.CorAlteracao);
			tblRetencao.setEditingRow(posicaoEdicao);
			mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
			alterarStatusGrid(StatusGrid.ALTERACAO);
			CampoValor cv = (CampoValor) editorFicha.getSelectedItem();
			if (isFichaInss(Util.extrairInteiro((cv.getMultId())[0]))) {
				try {
					fillGps(mdlRetencao.getRow(posicaoEdicao), true);
					mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
				} catch (SQLException ex) {
					Util.erro("Falha ao preencher GPS.", ex);
				}
			} else {
				mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
				mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
			}
			tblRetencao.requestFocus();
		} else {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * In INSERCAO and ALTERACAO, only Salvar and Cancelar stay enabled among the five link labels;
	 * NAVEGACAO enables exactly the other three.
	 */
	private void alterarStatusGrid(StatusGrid statusGrid) {
		this.statusGrid = statusGrid;
		switch (statusGrid) {
		case ALTERACAO:
		case INSERCAO:
			lblAlterar.setEnabled(false);
			lblInserir.setEnabled(false);
			lblCancelar.setEnabled(true);
			lblRemover.setEnabled(false);
			lblSalvar.setEnabled(true);
			break;
		case NAVEGACAO:
			lblAlterar.setEnabled(true);
			lblInserir.setEnabled(true);
			lblCancelar.setEnabled(false);
			lblRemover.setEnabled(true);
			lblSalvar.setEnabled(false);
		}
	}

	/**
	 * Drops an unsaved row or restores an edited one, returns to NAVEGACAO, and opens a blank row
	 * when the grid ends up empty.
	 */
	private void cancelarRetencao() {
		tblRetencao.editCellAt(-1, -1);
		if (statusGrid != StatusGrid.ALTERACAO) {
			mdlRetencao.removeRow(posicaoEdicao);
		} else {
			EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
			for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
				row.setCellData(i, linhaAntiga.getCell(i).getData());
			}
			mdlRetencao.fireTableDataChanged();
			row.setRowEditable(false);
			row.setRowForeground(null);
			mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
		}
		alterarStatusGrid(StatusGrid.NAVEGACAO);
		if (mdlRetencao.getRowCount() == 0) {
			inserirRetencao();
		}
	}

	/**
	 * A retention needs a liquidação id. For a new liquidação this validates through salvar,
	 * inserts the liquidação and runs aposInserir before the first retention is saved. When no id
	 * was generated, as on the SQL Server path, the highest ID_LIQUIDACAO in the table is taken.
	 */
	private boolean permitirCadastroRetencoes() {
		if (isInsercao()) {
			if (salvar()) {
				String sql = getSqlInsercao();
				acesso.executarSQL(sql);
				aposInserir();
				txtNumero.setEditable(false);
				txtNumero.setFocusable(false);
				if (id_liquidacao == 0) {
					id_liquidacao = getIdLiquidacao();
					setChaveValor(new String[] {Util.extrairStr(id_liquidacao)});
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs calculoINSS for supplier type 2 with INSS S on elements 30, 32, 36 or 39 when
	 * emissaoNota is on. SERVIDOR suppliers are skipped, and Simples Nacional ones proceed only on
	 * Yes.
	 */
	private void inserirCalculoINSS() {
		String elemento = subelemento.substring(4, 6);
		if (tipo_pessoa == 2 && isINSS.equals("S") && Global.emissaoNota && (elemento.equals("30") || elemento.equals("32") || elemento.equals("36") || elemento.equals("39"))) {
			try {
				if (isServidor != null && isServidor.equals("S")) {
					return;
				}
				if (isSimplesNacional.equals("S") && !Util.confirmado("Empresa optante pelo simples nacional, dipensada da retenção de IRRF e INSS \n"
						+ "desde que apresente declaração. Se a mesma estiver  enquadrada no ANEXO IV da LEI 123/06, \n"
						+ "porém, haverá retenção de INSS?")) {
					return;
				}
				calculoINSS(mdlRetencao.getRow(posicaoEdicao));
			} catch (SQLException ex) {
				Util.erro("Falha ao calcular INSS.", ex);
			}
		}
	}

	/**
	 * Same gate as inserirCalculoINSS, without the SERVIDOR and Simples Nacional steps.
	 */
	private void inserirCalculoIRRF() {
		String elemento = subelemento.substring(4, 6);
		if (tipo_pessoa == 2 && isINSS.equals("S") && Global.emissaoNota && (elemento.equals("30") || elemento.equals("32") || elemento.equals("36") || elemento.equals("39"))) {
			try {
				calculoIRRF(mdlRetencao.getRow(posicaoEdicao));
			} catch (SQLException ex) {
				Util.erro("Falha ao calcular IRRF.", ex);
			}
		}
	}

	/**
	 * Cancels any open edit, appends a row, selects it and switches to INSERCAO. When the
	 * liquidação date is filled, the default due date is day 20 of the next month, so month 6
	 * gives 20/07 of the exercício.
	 */
	private void inserirRetencao() {
		if (statusGrid != StatusGrid.NAVEGACAO) {
			cancelarRetencao();
		}
		EddyTableModel.Row row = mdlRetencao.addRow();
		posicaoEdicao = mdlRetencao.getRowCount() - 1;
		mdlRetencao.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
		row.setRowEditable(true);
		row.setRowForeground(CorTabela.CorInsercao);
		tblRetencao.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
		tblRetencao.setEditingRow(posicaoEdicao);
		alterarStatusGrid(StatusGrid.INSERCAO);
		editorCodFicha.requestFocus();
		if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
			int mes = Util.getMes(txtData.getText(), Global.gAcesso.getSgbd());
			int ano = Global.exercicio;
			if (mes == 12){
				ano++;
				mes = 1;
			}else{
				mes++;
			}
			String vencto = "20/" +Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;
			mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
			mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
		}
		tblRetencao.requestFocus();
	}

	/**
	 * Checks in order that the liquidação exists, the value parses, a ficha is chosen, and the
	 * value is positive and fits the balance. Then GPS 2682 must have a CEI, INSS accounts a GPS,
	 * and the note-date and contract rules must hold. Finally it inserts or updates the row and
	 * returns to NAVEGACAO.
	 */
	private void salvarRetencao() {
		if (!permitirCadastroRetencoes()) {
			return;
		}
		try {
			// Commits the value still in the cell editor; when no editor is open the call throws,
			// and that is ignored.
			tblRetencao.getCellEditor().stopCellEditing();
		} catch (Exception e) {
		}
		// On an edit the old value is added back to the balance, so with a balance of 1780 after a
		// 220 retention that row may rise to 2000.
		double valorAntigo = 0;
		if (statusGrid == StatusGrid.ALTERACAO) {
			valorAntigo = Util.parseBrStrToDouble((String) linhaAntiga.getCell(3).getData());
		}
		double valor;
		try {
		  valor = Util.parseBrStrToDouble(mdlRetencao.getValueAt(posicaoEdicao, 3).toString());
        } catch (Exception ex) {
			Util.mensagemAlerta("Digite um valor válido para a retenção!");
			return;
        }
		calcularSaldo();
		if (editorFicha.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(this, "Selecione uma ficha de receita.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (Util.parseBrStrToDouble(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 3))) <= 0) {
			JOptionPane.showMessageDialog(this, "O valor da retenção deve ser maior que zero.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (valor > Util.parseBrStrToDouble(txtSaldo.getText()) + valorAntigo) {
			JOptionPane.showMessageDialog(this, "O valor da retenção deve ser menor que o valor disponivel.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// GPS code 2682 requires a CEI.
		if(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)).trim().equals("2682") && Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 6)).trim().isEmpty()) {
			Util.mensagemAlerta("É necessário preencher o campo CEI!");
			return;
		}
		String id_extra = ((CampoValor) editorFicha.getSelectedItem()).getMultId()[0];
		String tipo_ficha = Util.quotarStr(((CampoValor) editorFicha.getSelectedItem()).getMultId()[1]);
		String sql;
		sql = "select P.ID_PLANO from CONTABIL_FICHA_EXTRA FE\n"
				+ "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
				+ "where FE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " and FE.ID_EXERCICIO = " + Global.exercicio
				+ " and FE.ID_EXTRA = " + id_extra + " and TIPO_FICHA = " + tipo_ficha ;

		String id_plano = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));
		String elemento = subelemento.substring(4, 6);
		// retenções nessas contas exigem o código GPS, salvo elemento 36 ou pessoa jurídica
		if(
			(id_plano.equals("211110200") || id_plano.equals("211110100") || id_plano.equals("218810102"))
			&& Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)).isEmpty()
			&& !elemento.equals("36")
			&& tipo_pessoa != 2
		) {
			Util.mensagemAlerta("É necessário preencher o campo GPS!");
			return;
		}

		if (id_plano.equals("211110200")){

        }

		if (id_plano.equals("411120434")) {

		}

		if (tipo_pessoa == 1 && Util.desmascarar("/", txtEmissao.getText()).trim().length() == 0 && Global.emissaoNota){
			if(id_plano.equals("211110200")){
				Util.mensagemAlerta("Informe a data de emissão da nota!");
				removerRetencao();
				return;
			}			
		} 
				
		String id_cei;
		// The blank first CEI item has an empty id and is written as the SQL literal NULL.
		if (editorCEI.getSelectedIndex() != -1 && !((CampoValor) editorCEI.getSelectedItem()).getId().equals("")) {
			id_cei = ((CampoValor) editorCEI.getSelectedItem()).getId();
		} else {
			id_cei = "NULL";
		}
		// The GPS code is written as an integer taken from the cell text.
		int cod_gps = Util.extrairInteiro(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)));
		String idContrato = Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 7));
		if(idContrato.isEmpty()) {
			if(fichaRequerContrato(id_extra)) {
				Util.mensagemAlerta("Ficha requer contrato!");
				return;
			}
			// A null idContrato is concatenated as the text null, which the SQL reads as NULL.
			idContrato = null;
		}else {
			idContrato = Util.quotarStr(Util.desmascarar(editorContrato.getMask(),idContrato));
		}
		if (statusGrid == StatusGrid.INSERCAO) {
			int id_retencao = 0;
			// Outside SQL Server the id comes from GEN_CONTABIL_RETENCAO and is written
			// explicitly; on SQL Server the column is left out of the insert.
			if (!acesso.getSgbd().equals("sqlserver")) {
				id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");
			}
			sql = "INSERT INTO CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, COD_GPS, ID_CEI, ID_LIQUIDACAO, "
					+ ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_RETENCAO, ") + "ID_CONTRATO) "
					+ "VALUES (" + id_regempenho + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", " + id_extra + ", "
					+ valor + ", " + tipo_ficha + ", "
					+ Util.parseSqlDate(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 4)),
							Global.gAcesso.getSgbd()) + ", "
					+ cod_gps + ", " + id_cei + ", " + id_liquidacao + ", " + (acesso.getSgbd().equals("sqlserver") ? "" : id_retencao + ", ") + idContrato + ")";

			System.out.println("SQL para inserir retencao: " + sql);
			String[] chave = new String[chaveRetencao.length];
			chave[0] =  id_retencao + "";
			// The key is inserted at the row's index so chaveValorRetencao stays aligned with the
			// grid.
			chaveValorRetencao.add(posicaoEdicao, chave);
		} else if (statusGrid == StatusGrid.ALTERACAO) {
			String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao);
			sql = "update CONTABIL_RETENCAO \n"
					+ "SET ID_EXTRA = " + id_extra + "\n"
					+ ", VALOR = " + valor + "\n"
					+ ", VENCIMENTO = " + Util.parseSqlDate(mdlRetencao.getValueAt(posicaoEdicao, 4).toString(), Global.gAcesso.getSgbd()) + "\n"
					+ ", COD_GPS = " + cod_gps + "\n"
					+ ", ID_CEI = " + id_cei + "\n"
					+ ", TIPO_FICHA = " +tipo_ficha + "\n"
					+ ", ID_CONTRATO = " + idContrato + "\n"
					+ "WHERE ID_RETENCAO = " + chave[0];
			chaveValorRetencao.set(posicaoEdicao, chave);
			System.out.println("SQL para alterar retencao: " + sql);
		}
		// A failed statement is reported, but the row is still closed and the grid returns to
		// NAVEGACAO.
		if (!acesso.executarSQL(sql)) {
			Util.erro("Falha ao salvar retenção.", acesso.getUltimaMensagem());
		}
        calcularSaldo();
        EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowBackground(null);
        row.setRowForeground(null);
        mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.NAVEGACAO);

    }

    /**
     * Saves the row filled by calculoINSS or calculoIRRF without the user checks of
     * salvarRetencao. A new liquidação is inserted first, without calling salvar.
     */
    private void salvarRetencaoAutomatica() {

        if (isInsercao()) {

            String sql = getSqlInsercao();

            acesso.executarSQL(sql);
            aposInserir();
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
        }

        double valor;

        try {

            valor = Util.parseBrStrToDouble(mdlRetencao.getValueAt(posicaoEdicao, 3).toString());

        } catch (Exception ex) {

            Util.mensagemAlerta("Digite um valor válido para a retenção!");
            return;

        }

        //Atualiza o saldo da liquidação.
        calcularSaldo();

        String id_extra = ((CampoValor) editorFicha.getSelectedItem()).getMultId()[0];
        String tipo_ficha = Util.quotarStr(((CampoValor) editorFicha.getSelectedItem()).getMultId()[1]);
        String id_cei;

        if (editorCEI.getSelectedIndex() != -1 && !((CampoValor) editorCEI.getSelectedItem()).getId().equals("")) {

            id_cei = ((CampoValor) editorCEI.getSelectedItem()).getId();

        } else {

            id_cei = "NULL";
        }

        int cod_gps = Util.extrairInteiro(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)));

        String idContrato = Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 7));

        if (idContrato.isEmpty()) {

            if (fichaRequerContrato(id_extra)) {
                Util.mensagemAlerta("Ficha requer contrato!");
                return;
            }

            idContrato = null;
        } else {

            idContrato = Util.quotarStr(Util.desmascarar(editorContrato.getMask(), idContrato));
        }

        //Se Firebird insere o id_retencao usando generator
        int id_retencao = 0;
        if (!acesso.getSgbd().equals("sqlserver")) {

            id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");
        }

        String sql = "INSERT INTO CONTABIL_RETENCAO "
                + "(ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, "
                + "TIPO_FICHA, VENCIMENTO, COD_GPS, ID_CEI, ID_LIQUIDACAO, "
                + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_RETENCAO, ")
                + "ID_CONTRATO) "
                + "VALUES (" + id_regempenho + ", "
                + Global.exercicio + ", "
                + Util.quotarStr(Global.Orgao.id) + ", "
                + id_extra + ", "
                + valor + ", "
                + tipo_ficha + ", "
                + Util.parseSqlDate(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 4)), Global.gAcesso.getSgbd()) + ", "
                + cod_gps + ", " + id_cei + ", " + id_liquidacao + ", "
                + (acesso.getSgbd().equals("sqlserver") ? "" : id_retencao + ", ")
                + idContrato + ")";

        System.out.println("SQL para inserir retencao: " + sql);

        if (!acesso.getSgbd().equals("sqlserver")) {

            String[] chave = new String[chaveRetencao.length];
            chave[0] = id_retencao + "";
            chaveValorRetencao.add(posicaoEdicao, chave);
        }

        if (!acesso.executarSQL(sql)) {

            Util.erro("Falha ao salvar retenção.", acesso.getUltimaMensagem());
        }

        //Atualiza o saldo da liquidação.
        calcularSaldo();
        EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowBackground(null);
        row.setRowForeground(null);
        mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Grid keys are tested in order. Down on the last row in NAVEGACAO opens a new row, Up or Down
     * on the open row saves it, and Escape cancels. Delete removes a row, and any other key except
     * Tab, the arrows and Escape in NAVEGACAO starts altering the selected row.
     */
    private void teclaPrecionada(KeyEvent evt) {

        if (somente_leitura) {
            return;
        }

        // Inserir Retencao
        if ((evt.getKeyCode() == KeyEvent.VK_DOWN && mdlRetencao.getRowCount() == tblRetencao.getSelectedRow() + 1
                && statusGrid == StatusGrid.NAVEGACAO)) {

            inserirRetencao();
        } // Salvar Retencao
        else if ((evt.getKeyCode() == KeyEvent.VK_DOWN
                || evt.getKeyCode() == KeyEvent.VK_UP)
                && (statusGrid == StatusGrid.INSERCAO
                || statusGrid == StatusGrid.ALTERACAO)
                && posicaoEdicao == tblRetencao.getSelectedRow()) {

            salvarRetencao();
        } // Cancelar Inserção
        else if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE && statusGrid != StatusGrid.NAVEGACAO)) {

            cancelarRetencao();
        } // Remover
        else if (statusGrid == StatusGrid.NAVEGACAO && evt.getKeyCode() == KeyEvent.VK_DELETE
                && mdlRetencao.getRowCount() > 0) {

            removerRetencao();
        } // Alterar
        else if (statusGrid == StatusGrid.NAVEGACAO && mdlRetencao.getRowCount() > 0 && (evt.getKeyCode() != KeyEvent.VK_TAB && evt.getKeyCode() != KeyEvent.VK_UP
                && evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_ESCAPE && evt.getKeyCode() != KeyEvent.VK_LEFT && evt.getKeyCode() != KeyEvent.VK_RIGHT)) {

            alterarRetencao();
        }

    }

    /**
     * Queues one e-mail per supplier of the empenho that has ENVIAR_EMAIL S, stating the órgão,
     * date, empenho, document, value and supplier name. The value shown is the side menu balance.
     * Errors are shown, not thrown.
     */
    private void enviarEmail(String empenho) {

        try {
            try (EddyConnection c = acesso.novaTransacao()) {
                String sql = "SELECT F.E_MAIL, F.NOME FROM FORNECEDOR F\n"
                        + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_FORNECEDOR = F.ID_FORNECEDOR AND E.ID_ORGAO = F.ID_ORGAO\n"
                        + "WHERE F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "AND F.ENVIAR_EMAIL = 'S'"
                        + "\nAND E.ID_EXERCICIO = " + Global.exercicio + "\n"
                        + "AND E.ID_EMPENHO = " + empenho;

                ResultSet rs = c.createEddyStatement().executeQuery(sql);
                while (rs.next()) {
                    String message = "<p><i>Esse e-mail foi gerado automaticamente. Por favor, não responda.</i></p><br>\n"
                            + "<p><b>Órgão: </b>" + Global.Orgao.nome
                            + "\n<br><b>Foi liquidado no dia: </b>" + txtData.getText()
                            + "\n<br><b>Referente ao empenho: </b>" + empenho
                            + "\n<br><b>Nota: </b>" + txtDocumento.getText()
                            + "\n<br><b>Valor de : </b> R$ " + menu.txtSaldo.getText()
                            + "\n<br><b>Para o fornecedor: </b>" + rs.getString(2)
                            + "\n</p>";

                    salvarEmail(message, "Liquidação de Empenho", rs.getString(1));

                }
            }

        } catch (Exception ex) {

            Util.erro("Falha ao efetuar consulta.", ex);
        }
    }

    /**
     * Inserts the message into CONTABIL_EMAIL on its own transaction, which is committed and
     * closed in finally. SQL Server leaves REGEMAIL out; other databases take it from
     * GEN_CONTABIL_EMAIL.
     */
    private void salvarEmail(String mensagem, String assunto, String dest) {

        try {
            EddyConnection c = acesso.novaTransacao();
            try {
                String sql;

                if (acesso.isSqlServer()) {

                    sql = "INSERT INTO CONTABIL_EMAIL ( DESTINATARIO, ASSUNTO, MENSAGEM) VALUES (\n"
                            + Util.quotarStr(dest) + ", "
                            + Util.quotarStr(assunto) + ","
                            + "\n" + Util.quotarStr(mensagem) + ")";

                } else {

                    int id_email = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_EMAIL");

                    sql = "INSERT INTO CONTABIL_EMAIL (REGEMAIL, DESTINATARIO, ASSUNTO, MENSAGEM) VALUES ("
                            + id_email + ", "
                            + "\n" + Util.quotarStr(dest) + ", "
                            + Util.quotarStr(assunto) + ","
                            + "\n" + Util.quotarStr(mensagem) + ")";
                }

                c.createEddyStatement().executeUpdate(sql);

            } finally {

                c.commit();
                c.close();
            }

        } catch (Exception ex) {

            Util.erro("Falha ao inserir e-mail.", ex);
        }
    }

    public boolean isInsercaoResto() {

        return insercaoResto;
    }

    /**
     * Sets the flag and, when there is a due date and a positive balance, runs the automatic INSS
     * and IRRF so both see the new flag.
     */
    public void setInsercaoResto(boolean insercaoResto) {

        this.insercaoResto = insercaoResto;

        //Somente se tiver vencimento definido e saldo positivo.
        if (!Util.desmascarar("/", txtVencimento.getText()).trim().isEmpty() && Util.parseBrStrToDouble(txtSaldo.getText()) > 0) {

            inserirCalculoINSS();
            inserirCalculoIRRF();

        }
    }

    /**
     * Reads TETO_INSS for the exercício and órgão; no row, or an error (which is shown), gives 0.
     */
    private double getTetoInss() throws SQLException {

        try {

            try (EddyConnection c = acesso.novaTransacao()) {
                String sql = "SELECT TETO_INSS FROM CONTABIL_PARAMETRO \n"
                        + "WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                ResultSet rs = c.createEddyStatement().executeQuery(sql);

                if (rs.next()) {

                    return rs.getDouble(1);
                }
            }

        } catch (Exception ex) {

            Util.erro("Falha ao consultar Teto INSS", ex);
        }

        return 0.0d;
    }

    /**
     * Highest ID_LIQUIDACAO in the whole table; errors are swallowed and give 0.
     */
    private int getIdLiquidacao() {

        int id = 0;
        EddyConnection c = acesso.novaTransacao();
        try {
            String sql = "SELECT COALESCE(MAX(ID_LIQUIDACAO), 0)\n"
                    + "FROM CONTABIL_LIQUIDACAO";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);

            if (rs.next()) {

                id = rs.getInt(1);
            }

        } catch (SQLException ex) {

        } finally {

            try {
                c.close();
            } catch (SQLException ex) {

            }
        }

        return id;
    }

    /**
     * Reads TETO_MAXIMO_INSS the same way; no row, or an error, gives 0.
     */
    private double getTetoMaximoInss() throws SQLException {

        try {

            try (EddyConnection c = acesso.novaTransacao()) {
                String sql = "SELECT TETO_MAXIMO_INSS FROM CONTABIL_PARAMETRO \n"
                        + " WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                ResultSet rs = c.createEddyStatement().executeQuery(sql);

                if (rs.next()) {

                    return rs.getDouble(1);
                }
            }

        } catch (Exception ex) {

            Util.erro("Falha ao consultar Teto INSS", ex);
        }

        return 0.0d;
    }

    /**
     * Finds the level-6 despesa of the current exercício whose code equals the empenho's
     * subelement. It shows that despesa's contrapartida account, or the restos account for EMR,
     * and shows a not-found note when there is no row.
     */
    private void exibirDetalhamento() {

        EddyConnection c = acesso.novaTransacao();
        try {
            String sql = "SELECT P.id_plano || ' - ' || P.nome AS contrapartida, PR.id_plano || ' - ' || PR.nome AS contrapartida_resto\n"
                    + "FROM contabil_empenho E\n"
                    + "INNER JOIN contabil_despesa D_ ON D_.id_regdespesa = E.id_subelemento\n"
                    + "INNER JOIN contabil_despesa D ON D.id_despesa = D_.id_despesa AND D.id_exercicio = " + Global.exercicio
                    + "\nINNER JOIN contabil_plano_conta P ON P.id_regplano = D.id_contrapartida"
                    + "\nINNER JOIN contabil_plano_conta PR ON PR.id_regplano = D.id_contrapartida_resto"
                    + "\nWHERE E.id_regempenho = " + id_regempenho + "\n"
                    + "and d.nivel = 6";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);

            if (rs.next()) {

                if (!tipo_despesa.equals("EMR")) {

                    txtDetalhamento.setText(rs.getString("contrapartida"));

                } else {

                    txtDetalhamento.setText(rs.getString("contrapartida_resto"));
                }

            } else {

                txtDetalhamento.setText("Detalhamento não encontrado, verifique na classificação da despesa!");
            }

        } catch (Exception ex) {

            Util.erro("Falha ao verificar detalhamento!", ex);

        } finally {

            try {
                c.close();
            } catch (SQLException ex) {

            }
        }
    }

    /**
     * Builds the form: a tab for the liquidação with the retention grid, a tab for note data, and
     * the bottom button bar. Each listener forwards to a handler method further down.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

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

        // Focus on the form passes to the empenho number.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        jTabbedPane1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        labNumero.setFont(new Font("Dialog", 1, 11));
        labNumero.setText("Empenho N°:");

        txtNumero.setDecimalFormat("");
        txtNumero.setDisabledTextColor(new Color(0, 0, 0));
        txtNumero.setFont(new Font("Dialog", 1, 16));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("");
        txtNumero.setOpaque(false);
        // Leaving the number field runs the lookup for EMO.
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

        txtData.setForeground(new Color(255, 0, 0));
        txtData.setFont(new Font("Dialog", 1, 13));
        txtData.setMask("##/##/####");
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

        // txtValor is read-only; selecionarEmpenho sets it from the balance.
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
        txtHistorico.setFont(new Font("Courier", 0, 11));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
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

        txtSubempenho.setEditable(false);
        txtSubempenho.setDecimalFormat("");
        txtSubempenho.setDisabledTextColor(new Color(0, 0, 0));
        txtSubempenho.setFocusable(false);
        txtSubempenho.setFont(new Font("Dialog", 1, 13));
        txtSubempenho.setIntegerOnly(true);
        txtSubempenho.setName("");
        txtSubempenho.setOpaque(false);

        lblSubempenho.setFont(new Font("Dialog", 1, 11));
        lblSubempenho.setText("-");

        labAno.setFont(new Font("Dialog", 1, 11));
        labAno.setText("Ano:");

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 1, 13));
        txtAno.setIntegerOnly(true);
        txtAno.setName("");
        // Leaving the year field runs the lookup for EMR, then calls the number handler.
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
        chkIncorporar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        jLabel19.setFont(new Font("Dialog", 1, 11));
        jLabel19.setForeground(new Color(51, 51, 51));
        jLabel19.setText("Detalhamento:");

        lblInserir.setBackground(new Color(255, 255, 255));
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

        jLabel3.setFont(new Font("Tahoma", 1, 11));
        jLabel3.setText("Saldos");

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

        pnlCentro.add(jTabbedPane1, "Center");
        jTabbedPane1.getAccessibleContext().setAccessibleName("Liquidacao");

        pnlBaixo.setBackground(new Color(255, 255, 255));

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
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                .add(0, 0, Short.MAX_VALUE)
                                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // "Last" is the value of BorderLayout.PAGE_END, so the button bar sits below the tabs.
        pnlCentro.add(jPanel3, "Last");

        add(pnlCentro, "Center");
    }// </editor-fold>


    /**
     * The five link labels map to the grid actions, and alterarStatusGrid enables only the ones
     * valid in the current mode.
     */
    private void lblRemoverMouseClicked(MouseEvent evt) {
        removerRetencao();
    }

    private void lblCancelarMouseClicked(MouseEvent evt) {
        cancelarRetencao();
    }

    private void lblSalvarMouseClicked(MouseEvent evt) {
        salvarRetencao();
    }

    private void lblAlterarMouseClicked(MouseEvent evt) {
        alterarRetencao();
    }

    private void lblInserirMouseClicked(MouseEvent evt) {
        inserirRetencao();
    }

    private void txtPatrimonioKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDocumentoFocusGained(FocusEvent evt) {
        txtDocumento.selectAll();
    }

    private void txtVencimentoFocusGained(FocusEvent evt) {
        txtVencimento.selectAll();
    }

    private void txtDataFocusGained(FocusEvent evt) {
        txtData.selectAll();
    }

    private void txtSaldoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtHistoricoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDocumentoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtVencimentoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDataKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtAnoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtNumeroKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDocumentoKeyReleased(KeyEvent evt) {
    }

    /**
     * For EMR the year completes the key, so the lookup runs here; the number handler then acts
     * only for EMO, so each type looks up once. A failure with both number and year filled clears
     * the empenho.
     */
    private void txtAnoFocusLost(FocusEvent evt) {
        if ( tipo_despesa.equals("EMR") ){
            try {
                selecionarEmpenho( Integer.parseInt( txtNumero.getText() ),
                                   Integer.parseInt( txtAno.getText() ),
                                   Integer.parseInt( txtSubempenho.getText() ) );
            } catch (Exception e) {
                if ( txtNumero.getText().length() != 0 && txtAno.getText().length() != 0 )
                    limparEmpenho();
                e.printStackTrace();
            }
        }
        txtNumeroFocusLost(null);
    }

    private void formFocusGained(FocusEvent evt) {
        txtNumero.requestFocus();
    }

    /**
     * Blank fields throw NumberFormatException, which is not printed; other failures are printed.
     */
    private void txtNumeroFocusLost(FocusEvent evt) {
        if ( tipo_despesa.equals("EMO") ){
            try {
                selecionarEmpenho( Integer.parseInt( txtNumero.getText() ),
                                   Integer.parseInt( txtAno.getText() ),
                                   Integer.parseInt( txtSubempenho.getText() ) );
            } catch (Exception e) {
                if ( txtNumero.getText().length() != 0 && txtAno.getText().length() != 0 )
                    limparEmpenho();
                if ( !(e instanceof NumberFormatException) )
                    e.printStackTrace();
            }
        }
    }

    private void txtHistoricoFocusGained(FocusEvent evt) {
        // Scrolls the body so the historico area becomes visible.
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }

    /**
     * Example: typing 15 with competência month 3 makes the text 15 followed by 03 and the
     * exercício, which the mask shows as day, month and year.
     */
    private void txtDataKeyReleased(KeyEvent evt) {
        // Digitado apenas o dia: completa com o mês da competência e o exercício
        if ( Util.desmascarar("  /  /    ", txtData.getText() ).length() == 2 )
            txtData.setText( txtData.getText().substring(0, 2) + Util.formatar("00", Global.Competencia.mes ) + Global.exercicio );
    }

    private void txtEmissaoFocusGained(FocusEvent evt) {
    }

    private void txtEmissaoKeyPressed(KeyEvent evt) {
    }

    private void txtSerieKeyPressed(KeyEvent evt) {
    }

    /**
     * Warns when the due date falls more than 90 days after the liquidação date, and unparseable
     * dates skip the warning. For a new liquidação with a positive balance, it then runs the
     * automatic INSS and IRRF.
     */
    private void txtVencimentoFocusLost(FocusEvent evt) {
        try {
            int dias = Funcao.days( Util.extrairDate( txtData.getText(), acesso.getSgbd() ) ,
                                    Util.extrairDate( txtVencimento.getText(), acesso.getSgbd() ) );
            if ( dias > 90 )
                Util.mensagemAlerta("Vencimento ultrapassa 60 dias da liquidação!");
        } catch (EddydataRuntimeException ex) {}
        if ( isInsercao() && Util.parseBrStrToDouble( txtSaldo.getText() ) > 0.00 ){
            inserirCalculoINSS();
            inserirCalculoIRRF();
        }
    }

    private void txtDataFocusLost(FocusEvent evt) {
    }

    /**
     * Opens the help page for this form through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Liquidações");
    }

    /**
     * Saves through aplicar and resets the form for another entry; on failure, shows the base
     * form's last error if there is one.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {
        if ( aplicar() ){
            novoRegistro();
        } else if ( getUltimaMsgErro() != null )
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * novoRegistro runs before fechar, so id_liquidacao is -1 when fechar checks it and the
     * liquidação just saved is not deleted.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        if ( aplicar() ){
            novoRegistro();
            fechar();
        } else if ( getUltimaMsgErro() != null )
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }

    private void txtModeloNFFocusGained(FocusEvent evt) {
    }

    private void txtModeloNFKeyReleased(KeyEvent evt) {
    }

    private void txtModeloNFKeyPressed(KeyEvent evt) {
    }

    private void txtEmissaoActionPerformed(ActionEvent evt) {
    }

    private void jTabbedPane1StateChanged(ChangeEvent evt) {
    }}
