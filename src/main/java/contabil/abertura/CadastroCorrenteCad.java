/*
 * Shows a form for the conta corrente columns of one 'ABE' opening row identified by ID_ABERTURA,
 * adding a field only for each flag set on the Elemento passed in. Each field is named after its
 * column and placed on its own row of pnlCorpo; setRoot and inserirValoresCampos run only after
 * every field exists. Saving goes through the inherited aplicar, and closing, after a save or a
 * cancel, runs the callback after the inherited fechar.
 */
package contabil.abertura;

import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import componente.Util;

import comum.cadastro.FichaDespesa;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Conta corrente de um lançamento de abertura (CONTABIL_ABERTURA): só as colunas que o elemento
 * da conta pede aparecem e são gravadas.
 */
public class CadastroCorrenteCad extends ModeloCadastro {

    private Callback callback;
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private int linha;
    final JButton btnSalvar = new JButton("Salvar");

    public CadastroCorrenteCad(Acesso acesso, int id_abertura, Elemento e) {
        // The second key value is passed as the quoted literal 'ABE' while the id is passed bare,
        // so each is ready to be placed in SQL as given.
        super(acesso, "CONTABIL_ABERTURA", new String[]{"ID_ABERTURA", "TIPO_ABERTURA"}, new String[]{String.valueOf(id_abertura), "'ABE'"});
        setLayout(new BorderLayout());
        pnlCorpo.setBorder(BorderFactory.createTitledBorder("Conta corrente"));
        if (e.recurso) {
            campo("Recurso:", "ID_RECURSO", null);
        }
        if (e.aplicacao) {
            campo("Código de aplicação:", "ID_APLICACAO", null);
        }
        if (e.conta) {
            campo("Conta bancária:", "ID_CONTA", null);
        }
        if (e.fornecedor) {
            campo("Fornecedor:", "ID_FORNECEDOR", null);
        }
        // A ficha de despesa needs three columns: the ficha, its exercise and the despesa.
        if (e.fichaDespesa) {
            campo("Ficha de despesa:", "ID_FICHA", null);
            campo("Exercício da ficha:", "ID_EXERCICIO_FICHA", null);
            campo("Despesa:", "ID_DESPESA", null);
        }
        if (e.receita) {
            campo("Receita:", "ID_RECEITA", null);
        }
        if (e.contrato) {
            campo("Contrato:", "ID_CONTRATO", null);
        }
        // An empenho is identified by its number together with its year.
        if (e.empenho) {
            campo("Empenho:", "ID_EMPENHO", null);
            campo("Ano do empenho:", "ANO", null);
        }
        if (e.convenio) {
            campo("Convênio:", "ID_CONVENIO", null);
        }
        if (e.dtpagto) {
            // Only the payment date gets a masked field; all other columns use a plain 20-column
            // text field.
            campo("Data de pagamento:", "DATA_PAGTO", "##/##/####");
        }
        JButton btnCancelar = new JButton("Cancelar");
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        add(pnlCorpo, BorderLayout.CENTER);
        add(pnlBaixo, BorderLayout.SOUTH);
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // When aplicar fails without an error message, the form simply stays open and
                // nothing is shown here.
                if (aplicar()) {
                    fechar();
                } else if (getUltimaMsgErro() != null) {
                    Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                fechar();
            }
        });
        setRoot(pnlCorpo);
        inserirValoresCampos();
    }

    private void campo(String rotulo, String coluna, String mascara) {
        JTextField txt;
        if (mascara != null) {
            EddyFormattedTextField f = new EddyFormattedTextField();
            f.setMask(mascara);
            txt = f;
        } else {
            txt = new JTextField(20);
        }
        txt.setName(coluna);
        // The post-increment gives each field the next row: flags for recurso and conta place them
        // on rows 0 and 1, while a ficha alone fills rows 0, 1 and 2.
        FichaDespesa.linha(pnlCorpo, linha++, rotulo, txt);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void fechar() {
        // The inherited close runs first, then the callback, which also runs on cancel.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
