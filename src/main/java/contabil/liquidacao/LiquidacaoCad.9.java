package contabil.liquidacao;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.EddydataRuntimeException;
import componente.Util;

import comum.Funcao;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class LiquidacaoCad extends ModeloCadastro {

    private JPanel pnlCorpo;
    private JTextArea txtHistorico;
    private JTextField txtDocumento;
    private EddyFormattedTextField txtVencimento;
    private EddyFormattedTextField txtData;
    private EddyNumericField txtNumero;
    private EddyNumericField txtSubempenho;
    private EddyNumericField txtAno;
    private EddyNumericField txtSaldo;
    private Acesso acesso;
    private String tipo_despesa;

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
     * The year is the last key field for "EMR" expenses, so that lookup runs here; the call below
     * then also runs the "EMO" lookup, which only acts on that type.
     */
    private void txtAnoFocusLost(FocusEvent evt) {
        if ( tipo_despesa.equals("EMR") ){
            try {
                selecionarEmpenho( Integer.parseInt( txtNumero.getText() ),
                                   Integer.parseInt( txtAno.getText() ),
                                   Integer.parseInt( txtSubempenho.getText() ) );
            } catch (Exception e) {
                // Any parse or lookup failure clears the empenho only when both number and year
                // were typed; with either field blank the form is left as it is.
                if ( txtNumero.getText().length() != 0 && txtAno.getText().length() != 0 )
                    limparEmpenho();
                e.printStackTrace();
            }
        }
        // Leaving the year field triggers whichever lookup matches tipo_despesa, because this
        // method only acts for "EMO".
        txtNumeroFocusLost(null);
    }

    private void formFocusGained(FocusEvent evt) {
        txtNumero.requestFocus();
    }

    private void txtNumeroFocusLost(FocusEvent evt) {
        if ( tipo_despesa.equals("EMO") ){
            try {
                selecionarEmpenho( Integer.parseInt( txtNumero.getText() ),
                                   Integer.parseInt( txtAno.getText() ),
                                   Integer.parseInt( txtSubempenho.getText() ) );
            } catch (Exception e) {
                if ( txtNumero.getText().length() != 0 && txtAno.getText().length() != 0 )
                    limparEmpenho();
                // A blank or partial field throws NumberFormatException, which is normal while
                // typing, so only other failures are printed.
                if ( !(e instanceof NumberFormatException) )
                    e.printStackTrace();
            }
        }
    }

    private void txtHistoricoFocusGained(FocusEvent evt) {
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
    }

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

    private void txtVencimentoFocusLost(FocusEvent evt) {
        try {
            // An unreadable date throws EddydataRuntimeException, which is swallowed; no alert is
            // shown, but the INSS and IRRF step below still runs.
            int dias = Funcao.days( Util.extrairDate( txtData.getText(), acesso.getSgbd() ) ,
                                    Util.extrairDate( txtVencimento.getText(), acesso.getSgbd() ) );
            if ( dias > 90 )
                Util.mensagemAlerta("Vencimento ultrapassa 60 dias da liquidação!");
        } catch (EddydataRuntimeException ex) {}
        // INSS and IRRF are added only on insertion with a positive balance; editing an existing
        // record never recalculates them here.
        if ( isInsercao() && Util.parseBrStrToDouble( txtSaldo.getText() ) > 0.00 ){
            inserirCalculoINSS();
            inserirCalculoIRRF();
        }
    }

    private void txtDataFocusLost(FocusEvent evt) {
    }

    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Liquidações");
    }

    private void btnIncluirActionPerformed(ActionEvent evt) {
        // When aplicar fails without a message, nothing is shown and the form keeps its data.
        if ( aplicar() ){
            novoRegistro();
        } else if ( getUltimaMsgErro() != null )
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        // The form is reset before closing, and it is closed only after a successful save.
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
    }

}
