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

public class LiquidacaoCad extends ModeloCadastro
{
    private EddyTableModel mdlRetencao;
    private JTable tblRetencao;
    /**
     * The keys run parallel to the rows of mdlRetencao and are cleared with them.
     */
    private Vector chaveValorRetencao = new Vector();

    /**
     * -1 means no retention row is being edited.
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

    enum StatusGrid
    {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    private Acesso acesso;
    private String[] chave_valor;
    private Callback callback;
    private boolean iniciando = true;
    private Container containerMenu;
    private LiquidacaoCadMnu menu;
    private int id_regempenho;
    private int id_liquidacao;
    private boolean somente_leitura = false;
    private String tipo_despesa;
    private String tipo_despesa_sub;
    private String subelemento;
    private int id_fornecedor;
    private String mei;
    private boolean isMEI = false;
    private boolean esta_inserindo;
    private boolean pode_testar = false;
    private HashMap<Integer, CEIGPSContainer> mapCEIGPS = new HashMap<>();
    private int tipo_pessoa;
    private String id_convenio;
    private String isINSS;
    private String isServidor;
    private String isSimplesNacional;
    private boolean insercaoResto;

    /**
     * The value is 0 until estaPreLiquidado finds a matching pre-liquidação.
     */
    private int id_pre_liquidacao = 0;

    public void setTipoDespesa(String tipoDespesa)
    {
        tipo_despesa = tipoDespesa;
        // tipo_despesa_sub is always derived from tipo_despesa, as in the constructor, so the two
        // stay consistent.
        tipo_despesa_sub = Funcao.getTipoDespesaSubEmpenho(tipoDespesa);
    }

    public void setMenuContainer(Container container)
    {
        containerMenu = container;
        if (container != null)
        {
            // A Swing component has a single parent, so after the second add the menu sits in
            // pnlSaldo.
            containerMenu.add(menu);
            pnlSaldo.add(menu);
            menu.setVisible(true);
        }
    }

    public void exibirPnlInferior(boolean exibir)
    {

        pnlBaixo.setVisible(exibir);
    }

    private void exibirEmpenho()
    {
        String sql = "SELECT E.ID_EMPENHO, E.NUMERO, E.ID_REGEMPENHO, E.ID_EXERCICIO, L.ID_APLICACAO13 FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave_valor[0];
        Vector v = acesso.getVector(sql);
        // This assumes the liquidação exists. An unknown id makes get(0) throw. txtNumero gets
        // ID_EMPENHO, txtSubempenho gets NUMERO, and txtAno gets ID_EXERCICIO.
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
        // This returns the value of the first pre-liquidação not marked 'L' whose value equals
        // valor exactly, and 0 when there is none. It runs on the caller's transaction.
        double resultado = 0;
        String sql = "select a.id_preliquidacao, a.valor \n"
                + "from CONTABIL_PRELIQUIDACAO a\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = a.ID_REGEMPENHO\n"
                + "where a.IMPRESSO <> 'L' and  e.ID_EMPENHO = " + id_empenho + "\n"
                + "AND e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + " and e.ID_EXERCICIO = " + ano + "\n"
                + " and a.VALOR = " + valor;

        try
        {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next())
            {
                resultado = qry.getDouble(2);
                // id_pre_liquidacao is set only on a match and keeps its previous value otherwise.
                id_pre_liquidacao = qry.getInt(1);
            }
            qry.getStatement().close();
        }
        catch (Exception e)
        {
            // Database errors reach the caller unchecked, wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
        return resultado;

    }

    public void setSomente_leitura(boolean somente_leitura)
    {
        this.somente_leitura = somente_leitura;
    }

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
            // All users except SUPERVISOR and MANTENEDOR end up read-only with both buttons off.
            // The message appears only when msg is given.
            if (msg != null)
            {
                JOptionPane.showMessageDialog(this, msg + " Modo somente-leitura.", "Informação", JOptionPane.INFORMATION_MESSAGE);
            }

            somente_leitura = true;
            btnIncluir.setEnabled(false);
            btnSalvarFechar.setEnabled(false);
        }
    }

    public LiquidacaoCad(Acesso acesso, String[] chave_valor)
    {
        // Without a type given, the form works as "EMO".
        this(acesso, chave_valor, "EMO");
    }

    public LiquidacaoCad(Acesso acesso, int id_regempenho, String tipo_despesa, Callback callback)
    {
        this(acesso, null, tipo_despesa);

        this.callback = callback;

        String sql = "SELECT ID_EMPENHO, NUMERO, ID_EXERCICIO, DATA FROM CONTABIL_EMPENHO E\n"
                + "WHERE ID_REGEMPENHO = " + id_regempenho;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // If no empenho has this id, the form stays blank and the número handler is not run.
        if (!qry.next())
        {
            return;
        }

        // The same mapping as exibirEmpenho applies: ID_EMPENHO goes to the número field and
        // NUMERO to the subempenho field.
        txtNumero.setText(qry.getString(1));
        txtSubempenho.setText(qry.getString(2));
        txtAno.setText(qry.getString(3));
        txtData.setText(Util.parseSqlToBrDate(qry.getDate(4)));
        txtNumeroFocusLost(null);
    }

    /**
     * Creates new form LiquidacaoCad
     */
    public LiquidacaoCad(Acesso acesso, String[] chave_valor, String tipo_despesa)
    {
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

        initComponents();
        iniciarTabelaRetencao();
        preencherTipoDocumento();
        setRoot(jTabbedPane1);
        int id = 0;
        if (chave_valor != null)
        {
            id = Util.extrairInteiro(this.chave_valor[0]);
            this.id_liquidacao = id;
        }

        // The callback reads id_liquidacao each time it runs, so the menu sees later changes,
        // including -1 after novoRegistro. The result is, in order: liquidação id, exercício,
        // date, due date, órgão.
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
            Util.limparCampos(pnlCorpo);
            iniciando = false;
            // A new liquidação starts with subempenho "0" and hidden.
            lblSubempenho.setVisible(false);
            txtSubempenho.setVisible(false);
            txtSubempenho.setText("0");
            chkIncorporar.setVisible(false);
            esta_inserindo = true;
        }
        else
        {

            // The name "VALOR" matches the column. txtValor carries it only while
            // inserirValoresCampos runs and is unnamed again afterwards.
            txtValor.setName("VALOR");
            inserirValoresCampos();
            selecionarCheck();
            txtValor.setName(null);
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            txtAno.setEditable(false);
            txtAno.setFocusable(false);
            exibirEmpenho();
            // The subempenho field is shown only for a non-zero subempenho.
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
            txtAnoFocusLost(null);
            preencherGridRetencao();
            // iniciando turns false only after the year handler and the retention grid have run.
            // calcularSaldo is called after it is cleared.
            iniciando = false;
            calcularSaldo();
            esta_inserindo = false;
        }

        // The year is entered only for EMR. Other types use the current exercício.
        if (!tipo_despesa.equals("EMR"))
        {
            labAno.setVisible(false);
            txtAno.setVisible(false);

            if (isInsercao())
            {
                txtAno.setText(Global.exercicio + "");
            }
        }

        // subelemento is null until it is loaded, and then the element is left empty. Otherwise
        // characters 4 and 5 are used, so "339030" gives "30". This needs at least six characters.
        String elemento = subelemento != null ? subelemento.substring(4, 6) : "";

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

    private void selecionarCheck()
    {
        String sql = "SELECT L.INCORPORAR FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave_valor[0];
        Vector qry = acesso.getVector(sql);
        // Only "S" checks the box. Any other value, including empty, leaves it unchecked.
        boolean selecionar = (Util.extrairStr(((Object[]) qry.get(0))[0]).equals("S"));
        chkIncorporar.setSelected(selecionar);
    }

    public String getData()
    {
        // This gives the latest liquidação date in the competência month, for the current órgão
        // and exercício.
        String sql = "SELECT MAX(L.DATA) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE EXTRACT(MONTH FROM L.DATA) = " + Global.Competencia.mes + "\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND E.ID_EXERCICIO = " + Global.exercicio;
        Vector qry = acesso.getVector(sql);
        return Util.parseSqlToBrDate(((Object[]) qry.get(0))[0]);
    }

    private boolean checarEstoque(int id_empenho, int ano, int numero)
    {
        // Only subelemento 339030 needs a stock entry. Every other subelemento passes.
        if (subelemento.equals("339030"))
        {
            String sql = "select count(e.ID_REGEMPENHO)\n"
                    + "from CONTABIL_EMPENHO e\n"
                    + "inner join ESTOQUE_MOVIMENTO c on c.ID_COMPRA = e.ID_COMPRA and c.ID_EXERCICIOOF = e.ID_EXERCICIO and c.ID_ORGAO = e.ID_ORGAO \n"
                    + "WHERE e.ID_EMPENHO  = " + id_empenho + " and e.ID_EXERCICIO = " + ano + " and e.NUMERO = " + numero + " and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);


            Vector qry = acesso.getVector(sql);
            int out = Util.extrairInteiro(((Object[]) qry.get(0))[0]);

            // A zero count means no stock movement is linked to the empenho's purchase, so the
            // liquidação is refused.
            if (out == 0)
            {
                Util.mensagemAlerta("Não houve entrada no almoxarifado para esta liquidação! Favor verificar.");
                return false;
            }

        }
        return true;
    }

    private boolean verificaDataContrato()
    {
        // Contracts are matched on the first 8 characters of ID_CONTRATO within the same órgão,
        // and the latest end date wins.
        String sql = "SELECT first 1 C.DT_TERMINO, C.ID_CONTRATO, E.ID_EXERCICIO\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_CONTRATO C ON substring(C.ID_CONTRATO from 1 for 8) = substring(E.ID_CONTRATO from 1 for 8) AND C.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_REGEMPENHO  = " + id_regempenho + "\norder by C.DT_TERMINO desc";

        Vector qry = acesso.getVector(sql);
        // A return of true means the contract ended on or before now. False also covers an empenho
        // without a contract.
        if (qry.size() > 0 && Util.extrairDate(((Object[]) qry.get(0))[0], Global.gAcesso.getSgbd()).getTime() <= Util.agora())
        {
            String contrato = Util.mascarar("####/####-#", Util.extrairStr(((Object[]) qry.get(0))[1]));
            Util.mensagemAlerta("Empenho '" + txtNumero.getText() + "/" + Util.extrairStr(((Object[]) qry.get(0))[2]) + "' de contrato '" + contrato + "' vencido  em '" + Util.parseSqlToBrDate(Util.extrairDate(((Object[]) qry.get(0))[0], acesso.getSgbd())) + "'\n Contate a divisão de compras.");
            return true;
        }
        return false;
    }

    public LiquidacaoCad(Acesso acesso, String[] chave_valor, Callback callback)
    {
        this(acesso, chave_valor);
        this.callback = callback;
    }

    public LiquidacaoCad(Acesso acesso, String[] chave_valor, Callback callback, String tipo_despesa)
    {
        this(acesso, chave_valor, tipo_despesa);
        this.callback = callback;

        // INSS and IRRF are added only when a due date is filled in and the balance is positive.
        // The order is the same as in the other constructor.
        if (Util.desmascarar("/", txtVencimento.getText()).trim().length() > 0
                && Util.parseBrStrToDouble(txtSaldo.getText()) > 0.0)
        {
            inserirCalculoINSS();
            inserirCalculoIRRF();
        }

    }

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
                // Empty or non-numeric fields make the parse throw. The empenho is cleared only
                // when both número and ano hold text.
                selecionarEmpenho(Integer.parseInt(txtNumero.getText()), Integer.parseInt(txtAno.getText()), Integer.parseInt(txtSubempenho.getText()));
            }
            catch (Exception e)
            {
                if (txtNumero.getText().length() != 0 && txtAno.getText().length() != 0)
                {
                    limparEmpenho();
                }
                e.printStackTrace();
            }
        }
        txtNumeroFocusLost(null);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    private void novoRegistro()
    {
        if (esta_inserindo)
        {
            boolean fazer = Funcao.precisaGerarEmpenhoExtra(acesso.getEddyConexao(), id_regempenho);

            // A balance different from the value means retentions were entered. Extra-budgetary
            // empenhos are offered only then, only when Funcao requires them, and only when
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

        // The date is kept so that consecutive entries reuse it after the fields are cleared.
        String ultData = txtData.getText(); //Memorizar a data
        // A null key puts the form back into insertion mode before the fields are cleared.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtSubempenho.setText("0");
        txtSaldo.setText("");
        // The year is reset to the exercício only for EMO. For other types it stays empty.
        if (tipo_despesa.equals("EMO"))
        {
            txtAno.setText(Global.exercicio + ""); //Manter o ano por default
        }
        limparRetencoes();

        txtNumero.requestFocus(); //Focar no número de empenho para inserção
        txtData.setText(ultData); //Recoloca a última data utilizada no registro anterior
        // -1 marks that no liquidação is loaded. The menu callback will report it.
        id_liquidacao = -1;
        // The CEI/GPS data belongs to the previous record, so it is dropped here.
        mapCEIGPS.clear();
    }

    private void limparRetencoes()
    {

        // Rows and their keys are cleared together so that indices stay aligned. One empty row is
        // then added again.
        mdlRetencao.clearRows(true);
        chaveValorRetencao.clear();

        posicaoEdicao = -1; //nenhuma linha em edição

        alterarStatusGrid(StatusGrid.NAVEGACAO);

        inserirRetencao();
    }

    private boolean isDataValida()
    {
        // These two logins skip every date check below.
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
        String tmp = getDataEmpenho();
        Date data_empenho = Util.parseBrStrToDate(tmp);
        // The liquidação date may equal the empenho date but not come before it.
        if (data_empenho.getTime() > data.getTime())
        {
            JOptionPane.showMessageDialog(null, "Data inferior a data empenhada!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The due date may equal the liquidação date.
        if (data.getTime() > vencimento.getTime()) //Verificando vencimento x liquidacao
        {
            JOptionPane.showMessageDialog(null, "Vencimento inferior a data da liquidação!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // There is no null check here, unlike the constructor. subelemento must already be set and
        // at least six characters long, or this throws. For example, "339039" gives "39".
        String elemento = subelemento.substring(4, 6);
        // The invoice date is required only for type-1 persons with INSS "S" and elements 30, 32,
        // 36 or 39, when invoice issuing is on.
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

        // Only EMR may fall outside the competência month and year.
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

    private boolean obrigarPatrimonio()
    {
        // Only subelementos 449052 and 449152 require patrimônio.
        return (subelemento.equals("449052") || subelemento.equals("449152"));
    }

    /**
     * This holds the gps and cei values kept in mapCEIGPS. The map is emptied on each new record.
     */
    private static class CEIGPSContainer
    {

        String gps;
        String cei;
    }

}
