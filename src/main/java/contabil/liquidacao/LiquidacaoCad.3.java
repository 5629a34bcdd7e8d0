package contabil.liquidacao;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;

import contabil.DlgGPS;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableModel;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class LiquidacaoCad extends ModeloCadastro {

    private Acesso acesso;
    /**
     * Stays true while a saved record is loading. selecionarEmpenho then skips the existence and
     * sub-empenho checks.
     */
    private boolean iniciando = true;
    private LiquidacaoCadMnu menu;
    private int id_regempenho;
    private int id_liquidacao;

    private String tipo_despesa; // Indica o tipo de despesa.
    private String tipo_despesa_sub; // Indica o tipo de despesa do sub-empenho.
    private String subelemento; // elemento da despesa (6 primeiros dígitos)
    private int id_fornecedor;
    private String mei;
    private int tipo_pessoa;
    private String id_convenio;
    private String isINSS;
    private String isServidor;
    private String isSimplesNacional;

    private int id_pre_liquidacao = 0;

    private JLabel lblEmissao;
    private JLabel lblPatrimonio;
    private JLabel lblSerie;
    private EddyNumericField txtAno;
    private EddyFormattedTextField txtData;
    private JLabel txtDetalhamento;
    private JTextField txtDocumento;
    private EddyFormattedTextField txtEmissao;
    private JLabel txtFicha;
    private JLabel txtFornecedor;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private JTextField txtPatrimonio;
    private JTextField txtSerie;
    private JLabel txtSubelemento;
    private JComboBox txtTipoDocumento;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;

    // Controla estado da grid
    enum StatusGrid {
        INSERCAO, ALTERACAO, NAVEGACAO
    }

    private void selecionarEmpenho(int id_empenho, int ano, int numero) {
        txtDetalhamento.setText("");
        boolean continuar = false;
        // Nothing is loaded while the number field is hidden.
        if (!txtNumero.isVisible()) {
            return;
        }
        if (!iniciando) {
            if (!isEmpExiste(id_empenho, ano)) {
                JOptionPane.showMessageDialog(this, "Empenho não existe!", "Atenção", 2);
                limparEmpenho();
                txtNumero.requestFocus();
            } else {
                continuar = true;
            }
        } else {
            continuar = true;
        }

        if (continuar) {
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
            // Assumes the query returned a row; an empty result throws here. The query also
            // requires TIPO_DESPESA to match tipo_despesa or tipo_despesa_sub, so an empenho of
            // another type has no row.
            Object[] lin = (Object[]) (Object[]) v.get(0);

            id_regempenho = Util.extrairInteiro(lin[6]);

            // True when the empenho's own TIPO_DESPESA is the sub-empenho type. It chooses how
            // getVlEmpenho reads the empenho value.
            boolean subempenho = tipo_despesa_sub.equals(Util.extrairStr(lin[10]));

            // Verificar se existe sub-empenho
            if (!iniciando && isSubempenhado(id_regempenho)) {
                JOptionPane.showMessageDialog(this, "O empenho digitado foi sub-empenhado!", "Atenção", 2);
                limparEmpenho();
                txtNumero.requestFocus();
                return;
            }

            // On insertion the fields are filled from the empenho. When editing they keep the
            // values saved with the liquidation.
            if (isInsercao()) {
                if (lin[0] != null) {
                    txtVencimento.setText(Util.parseSqlToBrDate(lin[0]));
                }
            }
            txtFornecedor.setText(lin[1] + " " + lin[2]);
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

            menu.txtVlEmp.setText(Util.parseSqlToBrFloat(vl_emp = getVlEmpenho(subempenho)));
            menu.txtVlLiquidacao.setText(Util.parseSqlToBrFloat(vl_liquidacao = Funcao.getSaldoLiquidado(acesso, id_regempenho)));
            // A negative liquidated total is turned positive for the balance only. The field above
            // already shows the signed value. Example: empenho 1000.00, liquidated -300.00,
            // balance 700.00.
            if(vl_liquidacao < 0.0)
                vl_liquidacao *= -1;
            menu.txtSaldo.setText(Util.parseSqlToBrFloat(vl_emp - vl_liquidacao));

            subelemento = Util.extrairStr(lin[11]);
            // Cleared for each selected empenho, so a previous empenho's pre-liquidation id is not
            // carried into aposInserir, which marks that id as 'L'.
            id_pre_liquidacao = 0;

            double valor_preliquidado = estaPreLiquidado(acesso.novaTransacao(), id_empenho, ano, vl_liquidacao);

            // A value of 0 means no pre-liquidation. A pre-liquidated value that is not exactly
            // equal to the liquidated total blocks the empenho.
            if (valor_preliquidado > 0 && valor_preliquidado != vl_liquidacao) {
                JOptionPane.showMessageDialog(this, "O empenho digitado foi pré liquidado é necessário fazer sub-empenho, favor verificar!", "Atenção", 2);
                limparEmpenho();
                txtNumero.requestFocus();
                return;
            }

            exibirDetalhamento();
            id_fornecedor = Util.extrairInteiro(lin[16]);
            mei = Util.extrairStr(lin[23]);
            // lin[18] is the same E.ID_REGEMPENHO column as lin[6], so this reassignment keeps the
            // value set earlier.
            id_regempenho = Util.extrairInteiro(lin[18]);
            tipo_pessoa = Util.extrairInteiro(lin[21]);
            isINSS = Util.extrairStr(lin[24]);
            isServidor = Util.extrairStr(lin[25]);
            isSimplesNacional = Util.extrairStr(lin[26]);

            // The incorporation checkbox is shown only for these subelement codes. subelemento
            // holds the first 6 digits of the ficha's despesa.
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
                // Focus moves to the date only when the year field is hidden.
                if (!txtAno.isVisible()) {
                    txtData.requestFocus();
                }
            }
            
            if (isInsercao()) {
                // The value defaults to the remaining balance only on insertion. calcularSaldo
                // then recomputes from it.
                txtValor.setText(menu.txtSaldo.getText());
            }
            
            calcularSaldo();

            preencherCEI();

            if (Global.imprimirRetencao && isInsercao()) {
                preencherGridRetencao();
            }

            // Needs subelemento to have at least 6 characters. Example: "339039" gives "39".
            String elemento = subelemento.substring(4, 6);
            // The last alternative is Global.emissaoNota on its own. So the emission and series
            // fields show whenever it is set and hide whenever it is not, whatever tipo_pessoa,
            // INSS or the element are.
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

    private void preencherTipoDocumento() {
        try {

            // Stored codes are "1" to "5" and "99". Code kept in the database must match these
            // values.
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
            // Any failure while filling the combo is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void antesAlterar() {
    }

    @Override
    public void aposAlterar() {
        // After editing, only due date, document and retention links are refreshed. The IRRF and
        // INSS flags and the pre-liquidation status change only on insertion.
        atualizarVencimentoEmpenho();
        atualizarIdLiquidacaoRetencao();
        
        imprimirGps();
    }

    private void imprimirGps() {
        String where_inss;
        // Exercises before 2013 use a different set of plan accounts for INSS.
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

        // GPS is offered only when the subelement text does not start with "3.1", the element is
        // not "36", and at least one retention on the INSS plan accounts is linked to this
        // liquidation.
        if (!txtSubelemento.getText().startsWith("3.1")
                && !subelemento.substring(4, 6).equals("36")
                && acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            if (tipo_pessoa != 2) {
                if (Util.confirmado("Deseja imprimir a GPS?")) {
                    // verifica o tipo do empenho e se for resto, vai passar o ano digitado
                    int ano = Global.exercicio;
                    String where_sql;
                    // Empenhos of type EMR use the year typed in txtAno. All others use the
                    // current exercise.
                    if (!tipo_despesa.equals("EMR")) {
                        where_sql = " AND E.TIPO_DESPESA in ('EMO', 'SEO')";
                    } else {
                        where_sql = " AND E.TIPO_DESPESA in ('EMR', 'SER')";
                        ano = Util.extrairInteiro(txtAno.getText());
                    }
                    
                    DlgGPS dlg = new DlgGPS(acesso, where_sql, ano);
                    dlg.txtCodEmpenho.setText(txtNumero.getText());
                    dlg.rdEmpenho.setSelected(true);
                    // Competencia.mes runs 1 to 12 and the combo index 0 to 11.
                    dlg.comboMes.setSelectedIndex(Global.Competencia.mes - 1);
                    dlg.buscarEmpenho(where_sql);
                    dlg.setVisible(true);
                }
            }
        }
    }

    private void atualizarVencimentoEmpenho() {
        // Writes the liquidation's due date and document back to the empenho, so the empenho keeps
        // the latest values.
        String sql = "update CONTABIL_EMPENHO set VENCIMENTO = " + Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd())
                + ", DOCUMENTO = " + Util.quotarStr(txtDocumento.getText())
                + " where ID_REGEMPENHO = " + id_regempenho;

        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar vencimento do empenho.", acesso.getUltimaMensagem());
        }
    }

    private void atualizarIRRF() {
        String where_sql;

        // Before 2013 the IRRF accounts differ. From 2013 on, the extra ficha must also carry the
        // given ID_RTCE.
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

            // Only the first returned row is checked. The supplier flag moves from 'N' to 'S' once
            // a retention on the IRRF accounts exists for this empenho, and a failed update is
            // only logged.
            if (qry.next() && qry.getString(1).equals("N")) {

                String sql_update = "update FORNECEDOR set IRRF = 'S' "
                        + " where ID_FORNECEDOR = " + qry.getString(2)
                        + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                if (!acesso.executarSQL(sql_update)) {
                    System.out.println("Falha ao atualizar fornecedor IRRF: " + acesso.getUltimaMensagem());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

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

            // Same rule as atualizarIRRF, applied to the INSS flag on the INSS plan accounts.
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

    private void atualizarPreLiquidacao() {
        String sql = "update CONTABIL_PRELIQUIDACAO set IMPRESSO =  'L' \n"
                + "where ID_PRELIQUIDACAO = " + id_pre_liquidacao;
        if (!acesso.executarSQL(sql)) {
            System.out.println("Falha ao atualizar pré liquidação " + acesso.getUltimaMensagem());
        }
    }

    private void atualizarIdLiquidacaoRetencao() {
        // Only retentions not yet tied to a liquidation are linked. Ones already linked to another
        // liquidation keep their id, and running this again is harmless.
        String sql = "update CONTABIL_RETENCAO set ID_LIQUIDACAO = " + id_liquidacao + " where ID_REGEMPENHO = " + id_regempenho + " and ID_LIQUIDACAO is null";

        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar relacionamento da retenção.", acesso.getUltimaMensagem());
        }
    }

    @Override
    public void aposInserir() {
        // Order matters: retentions must be linked to id_liquidacao before imprimirGps, because
        // its count query filters on R.ID_LIQUIDACAO and would find nothing otherwise.
        atualizarVencimentoEmpenho();
        atualizarIdLiquidacaoRetencao();
        atualizarIRRF();
        atualizarINSS();
        atualizarPreLiquidacao();
        imprimirGps();
    }
    /**
     * Built when the field is initialized, so it keeps the Global.Orgao.id current at
     * construction.
     */
    private String gridRetencao_sql = "SELECT FR.ID_EXTRA, FR.NOME, '' AS VAZIO, R.VALOR, R.VENCIMENTO, R.COD_GPS, fc.CEI, R.ID_CONTRATO ,R.ID_EXERCICIO, R.ID_ORGAO, R.ID_REGEMPENHO, R.TIPO_FICHA,\n"
            + "ID_RETENCAO from CONTABIL_RETENCAO R\n\n"
            + "inner join CONTABIL_FICHA_EXTRA FR ON FR.ID_EXTRA = R.ID_EXTRA AND FR.ID_ORGAO = R.ID_ORGAO AND FR.ID_EXERCICIO = R.ID_EXERCICIO AND FR.TIPO_FICHA = R.TIPO_FICHA\n\n"
            + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n"
            + "where R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    /**
     * Grid rows are keyed by ID_RETENCAO, the last column of gridRetencao_sql.
     */
    private String[] chaveRetencao = {"ID_RETENCAO"};
    private EddyTableModel mdlRetencao;
    private JTable tblRetencao;
    private Vector chaveValorRetencao = new Vector();
    private final EddyNumericField editorCodFicha = new EddyNumericField();
    private final JComboBox editorFicha = new JComboBox();
    private final EddyNumericField editorPercentual = new EddyNumericField();
    private final EddyNumericField editorValor = new EddyNumericField();
    private final EddyFormattedTextField editorVencto = new EddyFormattedTextField();
    private final EddyFormattedTextField editorContrato = new EddyFormattedTextField();
    private final JComboBox editorGPS = new JComboBox();
    private final JComboBox editorCEI = new JComboBox();
    /**
     * Starts at -1, before any grid row is being edited.
     */
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;
    private EddyTableModel.Row linhaAntiga;
    private JButton btnCancelar;
    public JButton btnIncluir;
    private JButton btnSalvarFechar;
    private JCheckBox chkIncorporar;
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

}
