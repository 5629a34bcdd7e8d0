/*
 * Form for inserting or editing one movement on a cash account of the current organ. It is built
 * on ModeloCadastro with key ID_REGBANCO, and each field is named after its column. The
 * constructor fills the account and kind combos, lays out the rows, then either defaults the date
 * for a new record or loads the existing one and remembers its date. salvar validates the input.
 * camposExtrasInserir and camposExtrasSalvar add columns the form does not show. The after-insert
 * and after-update hooks recompute the cash of each affected day, and fechar finally runs the
 * caller's callback.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Contabilizacao;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Cadastro de um movimento (CONTABIL_MOVIMENTO_BANCO) numa conta caixa do órgão: data, conta,
 * espécie (depósito ou retirada), valor, documento e histórico. Ao salvar, o caixa do dia é
 * recalculado.
 */
public class MovimentoBancarioCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * Null while inserting; on edit it holds the loaded date, then the date of the last save.
     */
    private String dataAnterior;
    private final JLabel lblDescricao = new JLabel();
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final EddyFormattedTextField txtData = new EddyFormattedTextField();
    private final JComboBox txtConta = new JComboBox();
    private final JComboBox txtEspecie = new JComboBox();
    private final EddyNumericField txtValor = new EddyNumericField();
    private final JTextField txtDocumento = new JTextField(15);
    private final JTextField txtHistorico = new JTextField(40);

    public MovimentoBancarioCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_MOVIMENTO_BANCO", new String[]{"ID_REGBANCO"}, chave);
        this.acesso = acesso;
        txtData.setMask("##/##/####");
        txtData.setColumns(10);
        txtData.setName("DATA");
        txtConta.setName("ID_CONTA");
        txtEspecie.setName("ESPECIE");
        txtValor.setColumns(12);
        txtValor.setName("VALOR");
        txtDocumento.setName("DOCUMENTO");
        txtHistorico.setName("HISTORICO");
        // Lists only accounts flagged CAIXA = 'S' of the current organ.
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONTA, NOME, NUMERO FROM CONTABIL_CONTA WHERE CAIXA = 'S' AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + " ORDER BY ID_CONTA");
        while (q.next()) {
            // The label joins id, name and number; the id alone is kept as the value.
            txtConta.addItem(new CampoValor(q.getString(1) + " - " + q.getString(2) + " " + Util.extrairStr(q.getString(3)), q.getString(1)));
        }
        // Direction is stored as D or R, while the value itself stays positive.
        txtEspecie.addItem(new CampoValor("DEPÓSITO", "D"));
        txtEspecie.addItem(new CampoValor("RETIRADA", "R"));
        setLayout(new BorderLayout());
        lblDescricao.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(lblDescricao, BorderLayout.NORTH);
        linha("Data:", txtData);
        linha("Conta caixa:", txtConta);
        linha("Espécie:", txtEspecie);
        linha("Valor:", txtValor);
        linha("Documento:", txtDocumento);
        linha("Histórico:", txtHistorico);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(pnlCorpo, BorderLayout.NORTH);
        add(pnl, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSalvar = new JButton("Salvar & Fechar");
        btnSalvar.setMnemonic('F');
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes only on success. A failure with no stored error message adds no further
                // dialog.
                if (aplicar()) {
                    fechar();
                } else if (getUltimaMsgErro() != null) {
                    Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }
            }
        });
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.setMnemonic('C');
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        add(pnlBaixo, BorderLayout.SOUTH);
        setRoot(pnlCorpo);
        if (isInsercao()) {
            // A new movement starts dated today.
            txtData.setText(Util.hoje());
        } else {
            inserirValoresCampos();
            // Keeping the loaded date lets a later date change recompute both the old day and the
            // new one.
            dataAnterior = txtData.getText();
        }
    }

    private void linha(String rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        // Each call adds a label and a field, so the third call sees 4 components and uses row 2.
        g.gridy = pnlCorpo.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 10, 3, 5);
        pnlCorpo.add(new JLabel(rotulo), g);
        g.gridx = 1;
        pnlCorpo.add(campo, g);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Título do formulário. */
    public void setDescricao(String descricao) {
        lblDescricao.setText(descricao);
    }

    @Override
    public boolean salvar() {
        // The date must parse and fall in Global.exercicio. A valid date from another year is
        // rejected with the same alert.
        if (!Util.isDate(txtData.getText(), acesso.getSgbd())
                || Util.getAno(Util.parseBrStrToDate(txtData.getText())) != Global.exercicio) {
            Util.mensagemAlerta("Digite uma data válida do exercício!");
            return false;
        }
        // The index is -1 when the organ has no cash account to choose.
        if (txtConta.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione a conta caixa!");
            return false;
        }
        // Zero or negative values are refused, since the espécie carries the direction.
        if (Util.parseBrStrToDouble(txtValor.getText()) <= 0) {
            Util.mensagemAlerta("Digite o valor do movimento!");
            return false;
        }
        return true;
    }

    /** Chave do gerador, órgão, exercício e competências; TIPO 'MCX' marca o movimento de caixa lançado à mão. */
    @Override
    protected CampoValor[] camposExtrasInserir() {
        int competencia = Global.Competencia.obterCompetencia();
        return new CampoValor[]{
            new CampoValor(String.valueOf(Acesso.generatorFirebird(getTransacao(), "GEN_MOVIMENTO_BANCO")), "ID_REGBANCO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor("MCX", "TIPO"),
            new CampoValor("N", "TRANSF_ANTERIOR"),
            new CampoValor(String.valueOf(competencia), "COMP_CADASTRO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        java.util.Date d = Util.parseBrStrToDate(txtData.getText());
        // COMPETENCIA is year × 100 + month, so March of year Y gives Y*100 + 3. It is recomputed
        // on every save, so it follows an edited date.
        return new CampoValor[]{new CampoValor(String.valueOf(Util.getAno(d) * 100 + Util.getMes(d)), "COMPETENCIA")};
    }

    @Override
    protected void aposInserir() {
        atualizarCaixa();
    }

    @Override
    protected void aposAlterar() {
        atualizarCaixa();
    }

    /** Recalcula o caixa do dia do movimento (e o do dia anterior à alteração, se mudou). */
    private void atualizarCaixa() {
        Contabilizacao.atualizarCaixa(acesso, txtData.getText(), null, Global.Orgao.id, Global.exercicio);
        // When an edit moved the movement to another day, the old day is recalculated too, so it
        // no longer counts the movement.
        if (dataAnterior != null && !dataAnterior.equals(txtData.getText())) {
            Contabilizacao.atualizarCaixa(acesso, dataAnterior, null, Global.Orgao.id, Global.exercicio);
        }
        // Updated so a later save from the same form compares against the date just saved.
        dataAnterior = txtData.getText();
    }

    @Override
    public void fechar() {
        // The callback runs after the form is closed, whether it was saved or cancelled.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
