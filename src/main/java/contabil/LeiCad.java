/*
 * Edits one law record in CONTABIL_LEI: its number, emission, publication and validity dates, and
 * a free-text note. The constructor builds the Swing form, registers pnlCorpo as the root panel of
 * the base form, and then either clears the fields for an insert or loads the existing row. When
 * loading, it also disables saving if any decree tied to this law falls in a closed accounting
 * month. Both save buttons call the inherited aplicar(); salvar(), aposInserir() and fechar() are
 * overridden hooks of the base form. Two optional callbacks tell the owner when the form closes
 * and what number each inserted law received.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LeiCad extends ModeloCadastro {

    private Acesso acesso;
    /**
     * Key of the row being edited, as passed in. unico() compares element 0 with the unmasked
     * number, so for an existing row it must hold the law number. novoRegistro() does not update
     * it; it only clears the base form's key through setChaveValor(null).
     */
    private String[] chaveValor;
    /**
     * Both save buttons set this to true before aplicar(), which makes salvar() run the uniqueness
     * check. Nothing in this class sets it back to false.
     */
    private boolean novoRegistro;
    /**
     * Optional; it is called with no arguments only after the base fechar() has run.
     */
    private componente.Callback callback;
    /**
     * True only while the constructor clears or loads the fields. Both branches reset it right
     * after, and nothing else in this class reads it.
     */
    private boolean iniciando = true;
    /**
     * Receives the unmasked number of each inserted law from aposInserir().
     */
    private Callback callbackNovoRegistro;
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvarFechar;
    private JLabel jLabel15;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JTextArea jTextArea1;
    public EddyLinkLabel labAjuda1;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlTopo;
    private EddyFormattedTextField txtData;
    private EddyFormattedTextField txtDataEmissao;
    private EddyFormattedTextField txtDataVigencia;
    private EddyFormattedTextField txtNumero;

    /**
     * Callback for newly inserted laws. Unlike componente.Callback, which is used for closing, it
     * carries the law number as a string.
     */
    public static abstract class Callback {

        public abstract void acao(String numero);
    }

    public void setCallbackNovoRegistro(Callback callbackNovo) {
        this.callbackNovoRegistro = callbackNovo;
    }

    /**
     * initComponents() must run before setRoot() so that pnlCorpo exists. setRoot() must come
     * before the clear or load step, because both work on that panel's fields.
     */
    public LeiCad(Acesso acesso, String[] chaveValor, String[] camposChave) {
        super(acesso, "CONTABIL_LEI", camposChave, chaveValor);

        this.acesso = acesso;
        this.chaveValor = chaveValor;

        initComponents();
        setRoot(this.pnlCorpo);

        // In edit mode the fields are filled before permitirAlterar() runs, because that method
        // reads the law number back from txtNumero. If any decree of this law is in a closed
        // month, both save buttons are disabled; Cancelar still works.
        if (this.isInsercao()) {
            Util.limparCampos(pnlCorpo);
            iniciando = false;
        } else {
            inserirValoresCampos();
            iniciando = false;

            if (!permitirAlterar()) {
                btnSalvarFechar.setEnabled(false);
                btnIncluir.setEnabled(false);
            }
        }
    }

    public void setCallback(componente.Callback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the form for the next law after a save. It drops the key of the saved row, empties
     * every field in pnlCorpo, and makes the number field editable and focused again.
     */
    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtNumero.requestFocus();
    }

    /**
     * Returns true when the typed number would not collide with another law. The ####/#### mask is
     * stripped first, so the number is compared in the same unmasked form used as the key.
     */
    public boolean unico() {
        String val = Util.desmascarar("####/####", this.txtNumero.getText());

        boolean verificar;

        // A new row is always checked. An existing row is checked only if its number differs from
        // the loaded key, so an unchanged law is not counted as its own duplicate. Example: key
        // 12342023 with the field unchanged returns true without a query; changing the field to
        // 12352023 triggers a count.
        if (this.isInsercao()) {
            verificar = true;
        } else if (!this.chaveValor[0].equals(val)) {
            verificar = true;
        } else {
            verificar = false;
        }

        final boolean out;
        if (verificar) {
            // Counts CONTABIL_LEI rows with this ID_LEI; the value is quoted through
            // Util.quotarStr before concatenation. A count of 1 yields false, and salvar() then
            // shows the "already registered" alert.
            int quantidade = this.acesso.nItens("CONTABIL_LEI", "ID_LEI = " + Util.quotarStr(val));
            out = quantidade == 0;
        } else {
            out = true;
        }

        return out;
    }

    /**
     * Validation before saving. It checks the publication, emission and validity dates in that
     * order, then uniqueness, and reports only the first failure. A date counts as missing when
     * its text, with the ##/##/#### mask removed and trimmed, is empty, so a field showing only
     * separators fails. Returning false stops the save.
     */
    @Override
    public boolean salvar() {
        boolean out = true;

        if (Util.desmascarar(txtData.getMask(), txtData.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Informe a Data de publicação da Lei!");
            out = false;
        } else if (Util.desmascarar(txtDataEmissao.getMask(), txtDataEmissao.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Informe a Data de emissão da Lei!");
            out = false;
        } else if (Util.desmascarar(txtDataVigencia.getMask(), txtDataVigencia.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Informe a Data de vigência da Lei!");
            out = false;
        } else if (novoRegistro && !unico()) {
            Util.mensagemAlerta("Lei já esta cadastrada!");
            out = false;
        }
        return out;
    }

    /**
     * Adds two columns that are not on the form: ID_EXERCICIO from Global.exercicio, turned into
     * text by concatenation, and ID_ORGAO from the current organ id.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[2];
        campos[0] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        campos[1] = new CampoValor(Global.Orgao.id, "ID_ORGAO");

        return campos;
    }

    /**
     * The base class closes first; then the owner, if registered, is notified so it can restore
     * its own view.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Passes the inserted law's number, unmasked, to callbackNovoRegistro. It reads txtNumero, so
     * it only sees the number while the fields have not yet been cleared by novoRegistro().
     */
    @Override
    protected void aposInserir() {
        if (this.callbackNovoRegistro != null) {
            this.callbackNovoRegistro.acao(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
        }
    }

    /**
     * Verificar se tem decretos com mês encerrado para essa lei
     */
    private boolean permitirAlterar() {
        // Fetches the month and year of every decree linked to this law's unmasked number. Each
        // pair is then checked against the closed-month rule for the current organ.
        String sql = "select extract(month from d.DATA) as mes, extract(year from d.DATA) as ano\n"
                + "from contabil_decreto d \n"
                + "where d.ID_LEI = " + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));

        // The connection is closed in the finally block on every path, including the early returns
        // for a closed month or a query error.
        EddyConnection connection = this.acesso.getEddyConexao();
        try {
            ResultSet rs = connection.createEddyStatement().executeQuery(sql);
            // Returns false and shows an alert as soon as one decree falls in a closed month. A
            // law with no decrees gives an empty result and stays editable. Example: decrees in
            // months 3 and 5, with month 5 closed, return false when the month-5 row is reached.
            while (rs.next()) {
                if (Funcao.mesEncerradoContabil(connection, Global.Orgao.id, rs.getInt("ano"), rs.getInt("mes"))) {
                    Util.mensagemAlerta("Essa lei possui decreto com mês encerrado!");
                    return false;
                }
            }

        } catch (SQLException ex) {
            // A query failure is reported and treated as "not editable", so the constructor
            // disables both save buttons.
            Util.erro("Falha verificar decreto!", ex);
            return false;
        } finally {
            try {
                connection.close();
            } catch (SQLException ex) {
                Util.erro("Falha verificar decreto!", ex);
            }
        }

        return true;
    }

    /**
     * Builds three areas: a white header with the title and a green separator, pnlCorpo in the
     * centre with the number, three dates and the note, and the button bar at the bottom. The
     * setName values (ID_LEI, DATA, DT_PUBLICACAO, DT_VIGENCIA, OBSERVACAO) are what the inputs
     * carry for the base form. The masks set here are the ones read back through getMask() when
     * saving.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        jLabel25 = new JLabel();
        jLabel29 = new JLabel();
        txtNumero = new EddyFormattedTextField();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jLabel26 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel27 = new JLabel();
        txtDataEmissao = new EddyFormattedTextField();
        txtDataVigencia = new EddyFormattedTextField();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        // Focus given to the form as a whole is forwarded to the number field by
        // formFocusGained().
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

        jLabel8.setFont(new Font("Dialog", 1, 11));
        jLabel8.setText("Dados da Lei");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 933, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap(863, Short.MAX_VALUE))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(250, 250, 250));
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        jLabel15.setFont(new Font("Dialog", 0, 11));
        jLabel15.setText("Lei N°:");

        jLabel25.setFont(new Font("Dialog", 0, 11));
        jLabel25.setText("Data emissão Lei:");

        jLabel29.setFont(new Font("Dialog", 0, 11));
        jLabel29.setText("Observação");

        txtNumero.setFont(new Font("Dialog", 0, 11));
        // unico() strips this same pattern as a literal string, so any change to the mask must be
        // made there as well.
        txtNumero.setMask("####/####");
        txtNumero.setName("ID_LEI");

        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtNumeroFocusGained(evt);
            }
        });

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Dialog", 0, 11));
        jTextArea1.setRows(5);
        jTextArea1.setName("OBSERVACAO");

        jScrollPane1.setViewportView(jTextArea1);

        jLabel26.setFont(new Font("Dialog", 0, 11));
        jLabel26.setText("Data publicação Lei:");

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 0, 11));
        txtData.setMask("##/##/####");
        txtData.setName("DT_PUBLICACAO");

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Data vigência Lei:");

        txtDataEmissao.setForeground(new Color(0, 51, 255));
        txtDataEmissao.setFont(new Font("Dialog", 0, 11));
        txtDataEmissao.setMask("##/##/####");
        // The emission-date field, labelled by jLabel25, is the one named DATA; publication and
        // validity use DT_PUBLICACAO and DT_VIGENCIA.
        txtDataEmissao.setName("DATA");

        txtDataVigencia.setForeground(new Color(0, 51, 255));
        txtDataVigencia.setFont(new Font("Dialog", 0, 11));
        txtDataVigencia.setMask("##/##/####");
        txtDataVigencia.setName("DT_VIGENCIA");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 913, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel15)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jLabel25)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtDataEmissao, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                .add(14, 14, 14)
                                .add(jLabel26)
                                .add(9, 9, 9)
                                .add(txtData, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel27)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtDataVigencia, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                            .add(jLabel29))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel25)
                        .add(txtDataEmissao, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel15)
                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel26)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel27)
                    .add(txtDataVigencia, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                .add(18, 18, 18)
                .add(jLabel29)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE)
                .addContainerGap())
        );

        pnlCentro.add(pnlCorpo, BorderLayout.CENTER);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        // The icon is loaded from the classpath; if the image is not found, getResource returns
        // null and building the ImageIcon fails.
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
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
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 933, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 546, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.CENTER);
    }

    private void txtNumeroFocusGained(FocusEvent evt) {
    }

    private void formFocusGained(FocusEvent evt) {
        this.txtNumero.requestFocus();
    }

    /**
     * Salvar & Novo: flags the save as new so salvar() checks uniqueness; on success it clears the
     * form for another law. On failure, a message recorded by the base form is shown. If
     * getUltimaMsgErro() is null, nothing more is displayed beyond any alert salvar() already
     * raised.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {
        novoRegistro = true;

        if (aplicar()) {
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Salvar & Fechar: same save path as Salvar & Novo. On success the form is reset and then
     * closed, and fechar() then runs the owner's callback.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        novoRegistro = true;

        if (aplicar()) {
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    /**
     * Opens the help page for law registration through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Leis");
    }
}
