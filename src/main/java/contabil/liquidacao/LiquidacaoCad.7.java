package contabil.liquidacao;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LiquidacaoCad extends ModeloCadastro {

    private Acesso acesso;
    private LiquidacaoCadMnu menu;
    private int id_regempenho, id_liquidacao;
    private boolean somente_leitura = false;
    private String tipo_despesa;
    private boolean insercaoResto;
    private String[] chaveRetencao = new String[]{"ID_RETENCAO"};
    private EddyTableModel mdlRetencao;
    private JTable tblRetencao;
    private Vector chaveValorRetencao = new Vector();
    private final JComboBox editorFicha = new JComboBox();
    private final EddyFormattedTextField editorContrato = new EddyFormattedTextField();
    private final JComboBox editorCEI = new JComboBox();
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;

    enum StatusGrid {

        INSERCAO, ALTERACAO, NAVEGACAO

    }
    private EddyFormattedTextField txtData;
    private JLabel txtDetalhamento;
    private JTextField txtDocumento;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSaldo;
    private EddyFormattedTextField txtVencimento;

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

    public void setInsercaoResto(boolean insercaoResto) {

        this.insercaoResto = insercaoResto;

        //Somente se tiver vencimento definido e saldo positivo.
        if (!Util.desmascarar("/", txtVencimento.getText()).trim().isEmpty() && Util.parseBrStrToDouble(txtSaldo.getText()) > 0) {

            inserirCalculoINSS();
            inserirCalculoIRRF();

        }
    }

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

}
