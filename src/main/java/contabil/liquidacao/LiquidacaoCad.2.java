package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.Parceiro;
import componente.Util;

import comum.Funcao;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.JOptionPane;

public class LiquidacaoCad extends ModeloCadastro {

    private Acesso acesso;
    private Callback callback;
    private LiquidacaoCadMnu menu;
    private int id_regempenho, id_liquidacao;
    private String tipo_despesa, tipo_despesa_sub;
    private String subelemento, mei;
    private boolean isMEI = false;
    private boolean esta_inserindo;
    private int tipo_pessoa;
    private String isINSS;

    /**
     * Collects the plan accounts of the retentions already on this empenho, then compares them
     * with the supplier's INSS and IRRF flags. It returns false only when the user declines a
     * warning, and any failure is rethrown as RuntimeException.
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

            Set<String> retencoes = new HashSet<>();
            try {
                rs = acesso.createEddyStatement().executeQuery(sql);
                while (rs.next()) {
                    retencoes.add(rs.getString(1));
                }
            } finally {
                // Closing the statement also releases its result set.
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
                // The first supplier row is used, and the first missing retention found returns
                // the user's answer at once, so later checks are not reached. With no missing
                // retention the method returns true.
                if ((rs.getObject(1) != null) && (rs.getInt(2) != 0) && (!retencoes.contains("218810102"))) {
                    return Util.confirmado("Não houve retenção de INSS. Deseja continuar?");
                }
                if ((rs.getString("IRRF") != null) && (rs.getString("IRRF").equals("S"))) {
                    // IRRF is looked up under one plan account up to 2012 and under another from
                    // 2013, chosen by Global.exercicio. The prompt is shown only when ID_TIPO is
                    // 1.
                    if (((Global.exercicio <= 2012) && (!retencoes.contains("411210300"))) || ((Global.exercicio >= 2013) && (!retencoes.contains("411220300")))) {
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
     * Returns true only when the supplier of this empenho is marked 'S' for SIMPLES_NACIONAL.
     * COALESCE turns nulls into 'N', and no row gives false.
     */
    private boolean verificarSimplesNacional() {
        try {
            String sql = "select COALESCE(SIMPLES_NACIONAL,'N') as SIMPLES_NACIONAL, COALESCE(INSS,'N') as INSS, COALESCE(IRRF,'N') as IRRF\n" +
                    "from CONTABIL_EMPENHO E\n" +
                    "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and \n" +
                    "F.ID_ORGAO = E.ID_ORGAO\n" +
                    "where E.ID_REGEMPENHO = " + id_regempenho;
            try {
                ResultSet rs = acesso.createEddyStatement().executeQuery(sql);
                if (rs.next() == false) {
                    return false;
                }
                if (rs.getString("SIMPLES_NACIONAL").equals("S") == false) {
                    return false;
                } else {
                    return true;
                }
            } finally {

            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean salvar() {
        // Only the first failing check shows a message.
        boolean out = true;
        boolean isnum = Util.isInteger(txtDocumento.getText());
        // Takes characters 4 and 5 of the subelement, e.g. "33903900" gives "39". The subelement
        // must be at least 6 characters long.
        String elemento = subelemento.substring(4, 6);
        if (txtNumero.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar um empenho!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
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
            if (!Util.confirmado("Data do vencimento maior de 40 dias, confirma")) {
                return false;
            }
        }

        // These three calls run even when a check above set out to false. Only a cancelled 40-day
        // prompt skips them.
        if (Global.checarEstoque) {
            checarEstoque(Integer.parseInt(txtNumero.getText()), Integer.parseInt(txtAno.getText()), Integer.parseInt(txtSubempenho.getText()));
        }
        verificaDataContrato();
        // Asks the MEI question and stores the answer in isMEI, which camposExtrasSalvar writes as
        // the MEI column.
        verificarMEI();

        return out;
    }

    private void verificarMEI() {
        if (mei.equals("S")) {
            isMEI = Util.confirmado("O fornecedor deste empenho esta marcado como MEI.\n O serviço objeto deste empenho é: pintura, alvenaria, carpintaria ou de manutenção ou reparo de veículos?");
        }

    }

    private void preencherCombos() {
    }

    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[6];
        double vl = Funcao.getSaldoEmpenhado(acesso, id_regempenho);
        String valor = Util.parseSqlToBrFloat(vl);
        campos[0] = new CampoValor(valor, "VALOR");
        // On sqlserver no ID is generated here, and campos[1] stays null. On other databases the
        // generated ID also becomes the record key, and fechar later uses it.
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

    public CampoValor[] camposExtrasSalvar() {
        // Takes the record key back into id_liquidacao so fechar can find the row.
        if (getChaveValor() != null) {
            id_liquidacao = Integer.parseInt(getChaveValor()[0]);
        }
        String incorporar = this.chkIncorporar.isSelected() ? "S" : "N";
        CampoValor[] campos = new CampoValor[2];
        campos[0] = new CampoValor(incorporar, "INCORPORAR");
        campos[1] = new CampoValor(isMEI ? "S" : "N", "MEI");
        return campos;
    }

    @Override
    public void fechar() {
        // Removes the rows of an insert that was never finished. Retentions are deleted before the
        // liquidação because they point to it by ID_LIQUIDACAO. If either delete fails, closing
        // stops with an exception.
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

    private boolean isEmpExiste(int id_empenho, int ano) {
        String cond = "ID_EMPENHO = " + id_empenho + " "
                + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "AND ID_EXERCICIO = " + ano + " "
                + "AND TIPO_DESPESA = '" + tipo_despesa + "' "
                + "AND NUMERO = 0";
        // Requires exactly one matching row with NUMERO 0. Zero or duplicate rows both give false.
        return acesso.nItens("CONTABIL_EMPENHO", cond) == 1;
    }

    /**
     * Returns the date of the EMO empenho that shares ID_EMPENHO, orgão and exercício with this
     * register. At least one row must exist.
     */
    private String getDataEmpenho() {
        String sql = "SELECT E.DATA \n"
                + "FROM CONTABIL_EMPENHO S\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = S.ID_EMPENHO AND E.ID_ORGAO = S.ID_ORGAO \n"
                + "AND E.ID_EXERCICIO = S.ID_EXERCICIO \n"
                + "WHERE S.ID_REGEMPENHO = " + id_regempenho + "\n"
                + "AND E.TIPO_DESPESA = 'EMO'";
        Vector v = acesso.getMatrizPura(sql);
        return Util.parseSqlToBrDate(((Object[]) v.get(0))[0]);
    }

    private boolean isEmpSubEmpenhado(int id_empenho) {
        // Uses the current exercício, not the year typed in the form.
        String cond = "ID_EMPENHO = " + id_empenho + " "
                + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "AND ID_EXERCICIO = " + Global.exercicio + " "
                + "AND TIPO_DESPESA = '" + tipo_despesa_sub + "'";
        return (acesso.nItens("CONTABIL_EMPENHO", cond) != 0);
    }

    private void limparEmpenho() {
        txtNumero.setText("");
        txtFornecedor.setText("");
        txtFicha.setText("");
        txtSubelemento.setText("");
        txtValor.setText("");
        // For EMO the year is kept so a new number can be typed under the same year.
        if (!tipo_despesa.equals("EMO")) {
            txtAno.setText("");
        }
    }

    private double getVlEmpenho(boolean subempenho) {
        String tipo = subempenho ? tipo_despesa_sub : tipo_despesa;
        // Number, subempenho and year are parsed from the fields, so empty text throws
        // NumberFormatException.
        return Funcao.getSaldoEmpenhado(acesso,
                Integer.parseInt(txtNumero.getText()),
                Integer.parseInt(txtSubempenho.getText()),
                tipo,
                Global.Orgao.id,
                Integer.parseInt(txtAno.getText()));
    }

    private boolean isSubempenhado(int id_regempenho) {
        return Funcao.getSaldoSubempenhos(acesso, id_regempenho) != 0;
    }

    private void proximoFoco(char tecla) {
        if (tecla == KeyEvent.VK_ENTER) {
            // Enter moves focus to the next component after the one that has it now.
            Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }
    
    /**
     * desp must be non-null. It matches only the four listed codes.
     */
    public static boolean despesaPrecisaDetalhamento(String desp) {
        return desp.equals("469071") || desp.equals("469073") || desp.equals("469072") ||
                desp.equals("469091");
    }
    private javax.swing.JCheckBox chkIncorporar;
    private componente.EddyNumericField txtAno;
    private javax.swing.JTextField txtDocumento;
    private componente.EddyFormattedTextField txtEmissao;
    private javax.swing.JLabel txtFicha;
    private javax.swing.JLabel txtFornecedor;
    private javax.swing.JTextArea txtHistorico;
    private javax.swing.JTextField txtModeloNF;
    private componente.EddyNumericField txtNumero;
    private javax.swing.JTextField txtPatrimonio;
    private componente.EddyNumericField txtSaldo;
    private javax.swing.JTextField txtSerie;
    private javax.swing.JLabel txtSubelemento;
    private componente.EddyNumericField txtSubempenho;
    private javax.swing.JComboBox txtTipoDocumento;
    private componente.EddyNumericField txtValor;
    private componente.EddyFormattedTextField txtVencimento;
}
