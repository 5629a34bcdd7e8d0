/*
 * Swing form that creates or edits one row of CONTABIL_TRANSF_AUTORIZA, which moves an amount from
 * an account of one organ to an account of another, built on ModeloCadastro and keyed by
 * ID_TRANSFAUT. preencherCombos must fill the type, organ and occurrence combos before any account
 * can be picked. Choosing an organ refills that side's account combo, and choosing an account or
 * typing its code updates the code field, the balance from getContaDisponivel and the history
 * text. The flag mudando_valor is shared by the key-release and combo handlers. salvar validates,
 * and camposExtrasInserir and camposExtrasSalvar supply columns no component holds.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Parceiro;
import componente.Util;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * chave_valor[0] is also placed into the WHERE clauses of preencherDataAlteracao,
 * selecionarCamposAdicionais, antesAlterar and getContaDisponivel, so edit mode relies on it
 * holding the ID_TRANSFAUT value.
 */
public class TransferenciaAutorizaCad extends ModeloCadastro {

        private Acesso acesso;
        /**
         * Key values of the record being edited; only element 0 is read, as the ID_TRANSFAUT used
         * by the edit-mode queries.
         */
        private String[] chave_valor;
        /**
         * Optional listener run by fechar after the base close; stays null unless setCallback is
         * called.
         */
        private Callback callback;
        /**
         * Raised while txtCodOrigemKeyReleased or txtCodDestinoKeyReleased move a combo selection,
         * so the organ and account action handlers skip their refill, code copy and history work
         * during that change.
         */
        private boolean mudando_valor = false;
        /**
         * Key obtained from gerarChave in camposExtrasInserir; -1 until the first insert.
         */
        private int id_lancto = -1;
        /**
         * Stored VALOR of the record, loaded by antesAlterar when the row exists.
         */
        private double val_anterior;
        private JButton btnCancelar;
        private JButton btnIncluir;
        private JButton btnSalvarFechar;
        /**
         * Shown only in edit mode, and there only to the two fixed logins or a TESOUREIRO profile;
         * saved as S or N in EXPORTADO_FEBRABAN.
         */
        private JCheckBox chkExportadoFebraban;
        /**
         * Shown only in edit mode to the two fixed logins; saved as S or N in EXPORTADO_OBN601.
         */
        private JCheckBox chkExportadoObn;
        /**
         * Visible in both modes and saved as S or N in TRANFERENCIA_AUTO.
         */
        private JCheckBox chkTranfAuto;
        /**
         * Hidden by antesAlterar and toggled together with lblSiops by mostrarSiops; its component
         * name is ID_SIOPS.
         */
        private JComboBox comboSiops;
        private JLabel jLabel1;
        private JLabel jLabel15;
        private JLabel jLabel19;
        private JLabel jLabel2;
        private JLabel jLabel22;
        private JLabel jLabel25;
        private JLabel jLabel29;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JLabel jLabel7;
        private JPanel jPanel1;
        private JPanel jPanel2;
        private JPanel jPanel3;
        private JSeparator jSeparator5;
        public EddyLinkLabel labAjuda1;
        private JLabel lblSiops;
        private JPanel pnlBaixo;
        private JPanel pnlCentro;
        private JPanel pnlCorpo;
        private JScrollPane scrlHistorico;
        /**
         * Typed destination account code kept in step with txtDestino: typing drives the combo
         * through txtCodDestinoKeyReleased, and picking in the combo writes the id back here.
         */
        private EddyFormattedTextField txtCodDestino;
        private EddyFormattedTextField txtCodOrigem;
        private EddyFormattedTextField txtData;
        private JComboBox txtDestino;
        private EddyFormattedTextField txtDocumento;
        private JTextArea txtHistorico;
        /**
         * Occurrence combo, named DUODECIMO; its text feeds mudarHistorico and, on insert, its
         * choice can trigger calcularDescendio.
         */
        private JComboBox txtOcorrencia;
        private JComboBox txtOrgaoDestino;
        private JComboBox txtOrgaoOrigem;
        private JComboBox txtOrigem;
        /**
         * Read-only, non-focusable balance of the chosen destination account as computed by
         * getContaDisponivel at the form's date.
         */
        public EddyNumericField txtSaldoDestino;
        public EddyNumericField txtSaldoOrigem;
        /**
         * Transfer type combo filled by preencherTipo; autoSelecionarTipo and salvar work with its
         * index, not with item ids.
         */
        private JComboBox txtTipo;
        private EddyNumericField txtValor;

        /**
         * Builds the components first, since every component field is null until initComponents
         * runs, then hands pnlCorpo to the base class as root. The insert branch sets defaults: a
         * date from getData, the document text TRANSFERENCIA and the logged organ on both sides.
         * The edit branch loads the stored date, fills the combos, calls the inherited
         * inserirValoresCampos and then selects the two accounts and three flags that
         * selecionarCamposAdicionais reads on its own.
         */
        public TransferenciaAutorizaCad(Acesso acesso, String[] chave_valor) {
                super(acesso, "CONTABIL_TRANSF_AUTORIZA", new String[]{"ID_TRANSFAUT"}, chave_valor);
                this.acesso = acesso;
                this.chave_valor = chave_valor;
                initComponents();
                setRoot(pnlCorpo);

                // Branches on the base class's isInsercao: the first branch prepares an empty
                // form, the second loads the stored row for chave_valor[0].
                if (isInsercao()) {
                        Util.limparCampos(pnlCorpo);
                        Util.selecionarItemCombo("1", txtTipo);
                        txtData.setText(getData());
                        // preencherCombos adds the type list before the organ lists. Adding the
                        // first item to an empty Swing combo selects it and fires its action
                        // listener, so filling the organ combos already runs the organ handlers,
                        // and autoSelecionarTipo needs txtTipo populated by then.
                        preencherCombos();
                        txtDocumento.setText("TRANSFERENCIA");
                        // Selecting the default text lets the user's first keystroke replace it.
                        txtDocumento.selectAll();
                        // Organ items are labeled with their id passed through the ##.##.## mask,
                        // so the logged organ id is masked the same way here to find its item on
                        // each side.
                        Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoOrigem);
                        Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoDestino);
                        txtCodDestino.setText("");
                        txtCodOrigem.setText("");
                        // Both export flags stay hidden for a new record whatever the user.
                        chkExportadoFebraban.setVisible(false);
                        chkExportadoObn.setVisible(false);
                } else {
                        // Queried once; true only when the user's profile is named exactly
                        // TESOUREIRO.
                        boolean isTesoureiro=getPerfil(Global.Usuario.perfil);
                        // The date comes straight from the table, before the combos are filled.
                        preencherDataAlteracao();
                        preencherCombos();
                        inserirValoresCampos();
                        // Must run after preencherCombos, since it selects accounts by id and can
                        // only pick among items the account combos already hold.
                        selecionarCamposAdicionais(chave_valor[0]);

                        // Login comparison ignores case. chkExportadoFebraban is visible to either
                        // fixed login or to a treasurer profile, while chkExportadoObn on the next
                        // line leaves the treasurer out.
                        chkExportadoFebraban.setVisible(Global.Usuario.login.equalsIgnoreCase("supervisor")||Global.Usuario.login.equalsIgnoreCase("EDDYDATA")||isTesoureiro);
                        chkExportadoObn.setVisible(Global.Usuario.login.equalsIgnoreCase("supervisor")||Global.Usuario.login.equalsIgnoreCase("EDDYDATA"));
                }
        }

        /**
         * Sets txtTipo by position from the raw six-digit organ ids of both sides. Origin 020000
         * with destination 010000 selects index 1, DUODÉCIMO in each list preencherTipo builds;
         * origin 020000 with any third destination selects idx_repasse; equal ids select index 0,
         * TRANSFERÊNCIA FINANCEIRA. Any other pair keeps the current selection. Example outside
         * Parceiria.inSystem: 020000 to 030000 selects index 4, the REPASSE CONCEDIDO item.
         */
        private void autoSelecionarTipo(String id_origem, String id_destino) {

                int idx_duodecimo, idx_repasse;

                // Only the third-destination index depends on the partnership: 6 under
                // Parceiria.inSystem, 4 otherwise; the duodécimo index is 1 in both.
                if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                        idx_duodecimo = 1; idx_repasse = 6;
                } else {
                        idx_duodecimo = 1; idx_repasse = 4;
                }

                // setSelectedIndex throws IllegalArgumentException for an index beyond the item
                // count, such as when txtTipo is still empty; the catch prints it and the type
                // stays as it was.
                try {
                        if (id_origem.equals("020000") && id_destino.equals("010000")) {
                                txtTipo.setSelectedIndex(idx_duodecimo);
                        } else if (id_origem.equals("020000") && !id_destino.equals("020000") && !id_destino.equals("010000")) {
                                txtTipo.setSelectedIndex(idx_repasse);
                        } else if (id_origem.equals(id_destino)) {
                                txtTipo.setSelectedIndex(0);
                        }
                } catch (Exception ex) {ex.printStackTrace();}
        }

        /**
         * Shows the stored DATA of the row for chave_valor[0], converted from the database value
         * to the dd/mm/yyyy text that txtData's mask expects.
         */
        private void preencherDataAlteracao() {

                String sql ="SELECT DATA FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_TRANSFAUT = "+chave_valor[0];
                EddyDataSource.Query qry = acesso.newQuery(sql);

                qry.next();
                txtData.setText(Util.parseSqlToBrDate(qry.getObject("DATA")));
        }

        /**
         * Register before the form closes; fechar calls callback.acao() after the base close.
         */
        public void setCallback(Callback callback) {
                this.callback = callback;
        }

        /**
         * Resets the form for another insert after a successful save: clears the key held by the
         * base class with setChaveValor(null), wipes the fields under pnlCorpo and reapplies the
         * constructor's insert defaults without refilling any combo. Occurrence index 0 is NORMAL,
         * the first item preencherTipoTransfere adds.
         */
        private void novoRegistro() {
                setChaveValor(null);
                Util.limparCampos(pnlCorpo);
                // The document field is made editable and focusable again and gets focus first.
                txtDocumento.setEditable(true);
                txtDocumento.setFocusable(true);
                txtDocumento.requestFocus();
                // getData runs a fresh query, so after a save in the same month the default
                // becomes the latest stored date, which may be the one just saved.
                txtData.setText(getData());
                txtOcorrencia.setSelectedIndex(0);
                Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoOrigem);
                Util.buscarItemCombo(Util.mascarar("##.##.##", Global.Orgao.id), txtOrgaoDestino);
                txtCodDestino.setText("");
                txtCodOrigem.setText("");
                txtDocumento.setText("TRANSFERENCIA");
                txtDocumento.selectAll();
                Util.selecionarItemCombo("1", txtTipo);
        }

        /**
         * Validation that returns false to block a save. The checks form one else-if chain, so at
         * most one warning appears per call and a failing check skips every check after it. Order:
         * date in the competence month and year; under Parceiria.inSystem a document starting with
         * a digit must be all digits (123 passes, 12A fails); enough balance in the origin
         * account; origin chosen; destination chosen; history not empty; outside inSystem a
         * non-first type needs two different organs; value above zero.
         */
        public boolean salvar() {
                boolean out = true;
                boolean isNumero = false;

                // A document counts as a number when its first character is an integer; the
                // default TRANSFERENCIA does not.
                if ((txtDocumento.getText().length() > 0 && Util.isInteger(txtDocumento.getText().substring(0, 1)))) {
                        isNumero = true;
                }

                if (!isDataValida()) {
                        out = false;
                } else if (isNumero && (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) && !Util.isInteger(txtDocumento.getText().trim())) {
                        if (!Util.isInteger(txtDocumento.getText().trim())) {
                                JOptionPane.showMessageDialog(this, "Todo documento começado com números é considerado um número de cheque \ne não pode conter lebras ou simbolos!", "Atenção", JOptionPane.WARNING_MESSAGE);
                                out = false;
                        }
                } else if (txtOrigem.getSelectedItem() != null
                        && getContaDisponivel(Integer.parseInt(((CampoValor) txtOrigem.getSelectedItem()).getId()), (((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId())) < Util.parseBrStrToDouble(txtValor.getText())) {
                        // Reached when the origin account's balance at the form date, from
                        // getContaDisponivel with the origin organ, is below the typed value: with
                        // 500,00 available and 600,00 typed the warning shows. The result then
                        // comes from Global.pagarSemSaldo, so a true setting lets the save
                        // continue after the warning, and the checks further down the chain are
                        // not reached.
                        JOptionPane.showMessageDialog(this, "Não há saldo na conta para efetuar transferência!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = Global.pagarSemSaldo;
                } else if (txtOrigem.getSelectedIndex() == -1) {
                        JOptionPane.showMessageDialog(this, "É necessário selecionar uma conta de origem!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                } else if (txtDestino.getSelectedIndex() == -1) {
                        JOptionPane.showMessageDialog(this, "É necessário selecionar uma conta de destino!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                } else if (txtHistorico.getText().length() == 0) {
                        JOptionPane.showMessageDialog(this, "É necessário digitar um histórico!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                } else if ((((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId()).equals((((CampoValor) txtOrgaoDestino.getSelectedItem()).getId()))
                        && txtTipo.getSelectedIndex()>0 && Global.getParceiro().getParceiria()!=Parceiro.Parceiria.inSystem) {
                        JOptionPane.showMessageDialog(this, "Para fazer transferências patronais ou de duodécimo é necessário ser transferência entre órgãos!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        out = false;
                } else if (Util.parseBrStrToDouble(txtValor.getText()) <= 0) {
                        Util.mensagemAlerta("O valor da transferência deve ser maior que zero!");
                        out = false;
                }

                return out;
        }


        /**
         * Order matters: txtTipo must hold items before preencherOrgao, because the first organ
         * added selects itself and its handler calls autoSelecionarTipo, which sets an index in
         * txtTipo. None of the three fillers clears its combo, so a second call would append
         * duplicate items.
         */
        private void preencherCombos() {
                preencherTipo();
                preencherOrgao();
                preencherTipoTransfere();
        }

        /**
         * NORMAL is selected as soon as it is added, and txtOcorrenciaActionPerformed ignores
         * NORMAL, so no automatic value is computed while filling. CONTRA-PARTIDA is stored under
         * the shorter id CONTRA, while the other items use their label as id.
         */
        private void preencherTipoTransfere() {
                txtOcorrencia.addItem(new CampoValor("NORMAL", "NORMAL"));
                txtOcorrencia.addItem(new CampoValor("EDUCAÇÃO","EDUCAÇÃO"));
                txtOcorrencia.addItem(new CampoValor("ASSISTÊNCIA", "ASSISTÊNCIA"));
                txtOcorrencia.addItem(new CampoValor("SAÚDE", "SAÚDE"));
                txtOcorrencia.addItem(new CampoValor("CONTRA-PARTIDA", "CONTRA"));
                txtOcorrencia.addItem(new CampoValor("OUTRAS", "OUTRAS"));
        }

        /**
         * Reads the two account ids and three S/N flags of the row with this id. Column positions
         * matter: lin[1] is the origin account and lin[0] the destination, as listed in the
         * SELECT. A box is checked only for the exact text S, the value camposExtrasSalvar writes.
         */
        private void selecionarCamposAdicionais(String id) {

                String sql = "SELECT C.ID_CONTA_DESTINO, C.ID_CONTA_ORIGEM, C.EXPORTADO_FEBRABAN, C.TRANFERENCIA_AUTO, C.EXPORTADO_OBN601\n"
                        + "FROM CONTABIL_TRANSF_AUTORIZA C\n"
                        + "WHERE C.ID_TRANSFAUT = "+id;
                Vector qry = acesso.getMatrizPura(sql);

                Object[] lin = (Object[]) qry.get(0);

                Util.selecionarItemCombo(Util.extrairStr(lin[1]), txtOrigem);
                Util.selecionarItemCombo(Util.extrairStr(lin[0]), txtDestino);

                chkExportadoFebraban.setSelected(Util.extrairStr(lin[2]).equals("S"));
                chkTranfAuto.setSelected(Util.extrairStr(lin[3]).equals("S"));
                chkExportadoObn.setSelected(Util.extrairStr(lin[4]).equals("S"));
        }

        /**
         * Lists the active accounts of one organ ordered by ID_CONTA, as items whose text joins
         * the id formatted with pattern 0, the bank name, the account name and the resource name,
         * and whose id is the raw ID_CONTA that txtOrigemActionPerformed parses to an int.
         */
        private void preencherContaOrigem(String id) {
                String sql = "SELECT C.ID_CONTA, C.NOME, R.NOME, B.NOME, C.ID_ORGAO FROM CONTABIL_CONTA C\n" +
                             "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n " +
                             "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO\n" +
                             "WHERE C.ID_ORGAO = " + Util.quotarStr(id) + " AND ATIVO = 'S' ORDER BY C.ID_CONTA";

                Vector qry = acesso.getMatrizPura(sql);

                // Clearing first keeps accounts of the previous organ out of the list; emptying
                // and refilling changes the selection, which fires txtOrigemActionPerformed to
                // clear and then refresh the code, balance and history for the first account.
                txtOrigem.removeAllItems();
                for (int i = 0; i < qry.size(); i++) {
                        Object[] lin = (Object[]) qry.get(i);
                        txtOrigem.addItem(new CampoValor(Util.formatar("0", lin[0]) + " - " + lin[3] + " " + lin[1] + " " + lin[2], lin[0].toString()));
                }
        }

        /**
         * Same list as preencherContaOrigem for the destination side; the query selects four
         * columns because only those positions are read.
         */
        private void preencherContaDestino(String id) {
                String sql = "SELECT C.ID_CONTA, C.NOME, R.NOME, B.NOME FROM CONTABIL_CONTA C\n" +
                             "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n " +
                             "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO\n" +
                             "WHERE C.ID_ORGAO = " + Util.quotarStr(id) + " AND ATIVO = 'S' ORDER BY C.ID_CONTA";

                Vector qry = acesso.getMatrizPura(sql);

                // Clearing fires txtDestinoActionPerformed with no selection, which empties the
                // destination balance before the new items arrive.
                txtDestino.removeAllItems();
                for (int i = 0; i < qry.size(); i++) {
                        Object[] lin = (Object[]) qry.get(i);
                        txtDestino.addItem(new CampoValor(Util.formatar("0", lin[0]) + " - " + lin[3] + " " + lin[1] + " " + lin[2], lin[0].toString()));
                }

        }

        /**
         * Adds each organ once to both organ combos, sharing one CampoValor per row, labeled with
         * the masked id plus the name. txtOrgaoDestino is filled before txtOrgaoOrigem in each
         * step, so when the first origin item fires its handler the destination already has a
         * selection and autoSelecionarTipo sees two equal ids, selecting index 0.
         */
        private void preencherOrgao() {
                String sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO\n" +
                             "ORDER BY ID_ORGAO";

                Vector qry = acesso.getMatrizPura(sql);

                for (int i = 0; i < qry.size(); i++) {
                        Object[] lin = (Object[]) qry.get(i);
                        CampoValor cv = new CampoValor(Util.mascarar("##.##.##", lin[0].toString()) + " - " + lin[1],lin[0].toString());
                        txtOrgaoDestino.addItem(cv);
                        txtOrgaoOrigem.addItem(cv);
                }
        }

        /**
         * Three fixed lists. Under Parceiria.inSystem with Global.exercicio after 2008, ten types
         * with ids 0 to 9 equal to their positions; inSystem up to 2008, eight types with ids 1 to
         * 8; any other partnership, six types with ids 1 to 6. In each list position 0 is
         * TRANSFERÊNCIA FINANCEIRA and position 1 DUODÉCIMO, which autoSelecionarTipo and salvar
         * rely on since they work by index.
         */
        private void preencherTipo() {
                if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                        if (Global.exercicio>2008){
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA FINANCEIRA", "0"));
                            txtTipo.addItem(new CampoValor("DUODÉCIMO", "1"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Magistério)", "2"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Outros)", "3"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (MDE)", "4"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde Recursos Próprios)", "5"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde SUS)", "6"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Outros)", "7"));
                            txtTipo.addItem(new CampoValor("DEVOLUÇÃO DE RECURSOS", "8"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA INDIRETA", "9"));
                        }else{
                            // Here ids run one ahead of positions, for example DUODÉCIMO has id 2
                            // at position 1, and there is no FUNDEB Magistério entry.
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA FINANCEIRA", "1"));
                            txtTipo.addItem(new CampoValor("DUODÉCIMO", "2"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL (FUNDEB Outros)", "3"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (MDE)", "4"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde Recursos Próprios)", "5"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Saúde SUS)", "6"));
                            txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - (Outros)", "7"));
                            txtTipo.addItem(new CampoValor("DEVOLUÇÃO DE RECURSOS", "8"));
                        }
                } else {
                        // Outside inSystem the list ends with the two repasse entries at positions
                        // 4 and 5; idx_repasse of 4 in autoSelecionarTipo points at REPASSE
                        // CONCEDIDO.
                        txtTipo.addItem(new CampoValor("TRANSFERÊNCIA FINANCEIRA", "1"));
                        txtTipo.addItem(new CampoValor("DUODÉCIMO", "2"));
                        txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL ", "3"));
                        txtTipo.addItem(new CampoValor("TRANSFERÊNCIA PATRONAL - RETIDO NA FOLHA", "4"));
                        txtTipo.addItem(new CampoValor("REPASSE CONCEDIDO", "5"));
                        txtTipo.addItem(new CampoValor("REPASSE RECEBIDO", "6"));
                }
        }

        /**
         * Default date for a new record: the latest DATA stored for the logged organ and exercise
         * in the competence month, or today when there is none. MAX over no rows still returns one
         * row holding null, which is why the first cell of qry.get(0) is tested. Example: with
         * entries on days 3 and 17 of the competence month, the form opens on day 17.
         */
        public String getData() {
                String sql = "SELECT MAX(DATA) FROM CONTABIL_TRANSF_AUTORIZA\n" +
                             "WHERE EXTRACT(MONTH FROM DATA) = " + Global.Competencia.mes + "\n" +
                             "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;

                Vector qry = new Vector();
                acesso.getMatrizPura(sql, qry);

                if (((Object[]) qry.get(0))[0] == null) {
                        return Util.hoje();
                } else {
                        return Util.parseSqlToBrDate(((Object[]) qry.get(0))[0]);
                }
        }

        /**
         * Available balance of one account: sum of VALOR with ESPECIE D minus sum with ESPECIE R,
         * for the given organ and the current exercise, up to and including the date typed in
         * txtData. Example: 1.500,00 in D rows and 400,25 in R rows give 1.099,75. Because the
         * date comes from the form, balances are recomputed whenever the date field is left.
         */
        private double getContaDisponivel(int id_conta, String id_orgao) {
                String extra = "";
                double vl_deposito;
                double vl_retirada;

                // In edit mode the movement of type TRB whose ID_LANCTO equals this record's key
                // is left out of both sums, so the amount already recorded for this authorization
                // does not count against it.
                if (!isInsercao()) {
                        extra = " AND NOT (TIPO = 'TRB' AND ID_LANCTO = " + chave_valor[0] + ")";
                }

                // Turns the dd/mm/yyyy text into a date literal in the form the current database,
                // given by getSgbd, accepts.
                String data = Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
                String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE " +
                        "ID_ORGAO = " + Util.quotarStr(id_orgao) +  " AND ID_EXERCICIO = " + Global.exercicio +
                        " AND ESPECIE = 'D' AND ID_CONTA = " + id_conta + " AND DATA <= " + data + extra;

                // The SUM cell is null when no movement matches; it goes through extrairDouble
                // before the subtraction.
                vl_deposito = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

                sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE " +
                        "ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND ID_EXERCICIO = " + Global.exercicio +
                        " AND ESPECIE = 'R' AND ID_CONTA = " + id_conta + " AND DATA <= " + data + extra;

                vl_retirada = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

                // Formatting the difference to Brazilian text and parsing it back rounds it to the
                // decimals parseSqlToBrFloat produces, the same text the balance fields display.
                return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_deposito - vl_retirada));
        }



        /**
         * Three checks on txtData, each with its own warning: the text must parse as a dd/mm/yyyy
         * date, its month must equal Global.Competencia.mes and its year Global.Competencia.ano.
         * Example: with competence month 4, a valid date in month 5 fails the month check before
         * the year is looked at.
         */
        private boolean isDataValida() {
                Date data;

                // valida data completa

                try {
                        // Any parse failure ends the check with the invalid-date warning.
                        data = Util.parseBrStrToDate(txtData.getText());
                } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        return false;
                }

                // valida mês da data | d/m/a
                if (Util.getMes(data) != Global.Competencia.mes) {
                        JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        return false;
                }

                // valida ano da data | d/m/a
                if (Util.getAno(data) != Global.Competencia.ano) {
                        JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
                        return false;
                }
                return true;
        }

        /**
         * Override of the base class hook: hides lblSiops and comboSiops and, when the row for
         * chave_valor[0] exists, keeps its stored VALOR in val_anterior.
         */
        protected void antesAlterar() {
                lblSiops.setVisible(false);
                comboSiops.setVisible(false);
                        String sql ="SELECT VALOR FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_TRANSFAUT = "+chave_valor[0];
                        EddyDataSource.Query qry = acesso.newQuery(sql);
                        if (qry.next()) {
                                val_anterior = qry.getDouble(1);
                        }
                                
        }
                        /**
                         * Columns added on insert that no named component supplies. A new key
                         * comes from gerarChave on every call and is kept in id_lancto, but it
                         * goes into ID_TRANSFAUT only when the database is not SQL Server; on SQL
                         * Server slot 0 stays null. The organ written is the logged
                         * Global.Orgao.id, not the origin combo's organ.
                         */
                        public  CampoValor[] camposExtrasInserir() {
                                    id_lancto = acesso.gerarChave("CONTABIL_TRANSF_AUTORIZA", "ID_TRANSFAUT", "");
                                    CampoValor[] campos = new CampoValor[3];
                                    if ( !acesso.isSqlServer() )
                                    {
                                        campos[0] = new CampoValor( String.valueOf( id_lancto ), "ID_TRANSFAUT");
                                    }
                                    campos[1] = new CampoValor( Global.exercicio +"" , "ID_EXERCICIO");
                                    campos[2] = new CampoValor( Global.Orgao.id , "ID_ORGAO");
                                    return campos;
                }
                        
                  
                     /**
                      * Writes the three check boxes as S or N on every save, the encoding
                      * selecionarCamposAdicionais reads back; a hidden box is still written with
                      * its current state.
                      */
                     public  CampoValor[] camposExtrasSalvar() {
                        
                                    CampoValor[] campos = new CampoValor[3];
                                    campos[0] = new CampoValor( chkExportadoFebraban.isSelected()?"S":"N" , "EXPORTADO_FEBRABAN");
                                    campos[1] = new CampoValor( chkTranfAuto.isSelected()?"S":"N" , "TRANFERENCIA_AUTO");
                                    campos[2] = new CampoValor( chkExportadoObn.isSelected()?"S":"N" , "EXPORTADO_OBN601");
                                    return campos;
                }

                        
        /**
         * Closes through the base class first, then notifies the registered callback when there is
         * one.
         */
        public void fechar() {
                super.fechar();
                if (callback != null) {
                        callback.acao();
                }
        }

        /**
         * Moves focus on when the key is Enter. Handlers pass getKeyChar, and Swing reports Enter
         * as the character '\n', whose value 10 equals KeyEvent.VK_ENTER; other keys do nothing.
         * The focus owner is read from the window that holds this panel.
         */
        private void proximoFoco(char tecla) {
                if (tecla == KeyEvent.VK_ENTER) {
                        Component c = (((Window) getTopLevelAncestor()).getFocusOwner());
                        c.transferFocus();
                }
        }

        
        /**
         * Replaces the whole history with text built from the two code fields and the occurrence
         * item's text cut to at most 40 characters. Example: codes 12 and 34 give text starting
         * Banco Origiem 12 Banco Destino 34 - followed by the occurrence. It runs when a code
         * field loses focus and when an account is picked, so anything typed in the history
         * earlier is overwritten.
         */
        private void mudarHistorico() {
                String orig = "";
                String dest = "";
                dest = txtCodDestino.getText();
                orig = txtCodOrigem.getText();
                String tipo = "";
                if (txtOcorrencia.getSelectedItem() != null) {
                        if (txtOcorrencia.getSelectedItem().toString().length() > 40) {
                                tipo = txtOcorrencia.getSelectedItem().toString().substring(0, 40);
                        } else {
                                tipo = txtOcorrencia.getSelectedItem().toString();
                        }
                }
                txtHistorico.setText("Banco Origiem " + orig + " Banco Destino " + dest + " - " + tipo);
        }


        /**
         * Fills txtValor for the ten-day period holding the given day: days 1–10, 11–20, or any
         * other day as 21–31, inside the given month. For EDUCAÇÃO it sums revenue entries of the
         * logged organ and exercise grouped by each ficha's ENSINO percentage and adds sum ×
         * percentage / 100 per group. Example: day 15 picks days 11–20; groups at 25 with
         * 10.000,00 and at 5 with 2.000,00 give 2.500,00 + 100,00 = 2.600,00.
         */
        private void calcularDescendio(int dia, int mes, String tipo) {
                String whereSql = "";
                if (dia >= 1 && dia <= 10) {
                        whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 1 AND 10 AND EXTRACT(MONTH FROM L.DATA) = " + mes;
                } else if (dia >= 11 && dia <= 20) {
                        whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 11 AND 20 AND EXTRACT(MONTH FROM L.DATA) = " + mes;
                } else {
                        whereSql = " AND EXTRACT(DAY FROM L.DATA) BETWEEN 21 AND 31 AND EXTRACT(MONTH FROM L.DATA) = " + mes;
                }
                Double total = new Double(0.0);
                if (tipo.equals("EDUCAÇÃO")) {

                        String sql = "SELECT FH.ENSINO, SUM(L.VALOR)\n"
                                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                                + "INNER JOIN CONTABIL_LANCTO_RECEITA L ON L.ID_FICHA = FH.ID_FICHA and L.ID_ORGAO = FH.ID_ORGAO and L.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                                + "WHERE FH.ENSINO IN (8.34, 18.34, 25, 6.67, 11.67, 10, 5) AND FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                                + "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + whereSql + "\n"
                                + "GROUP BY FH.ENSINO\n"
                                + "ORDER BY FH.ENSINO";
                        EddyDataSource.Query qry = acesso.newQuery(sql);

                        while (qry.next()) {
                                total = total + ((qry.getDouble(2) * qry.getDouble("ENSINO")) / 100);
                        }
                } else {
                        whereSql = " AND FH.SAUDE IN (15, 100)" + whereSql;
                }
                txtValor.setValue(total);
        }

        /**
         * Shows lblSiops and comboSiops only when the origin account's resource id starts with
         * 011, the destination's starts with 013 and the occurrence is SAÚDE; every other case
         * hides both.
         */
        private void mostrarSiops(String contaOrigem, String contaDestino) {
            String sql = "select * from contabil_conta cco\n" +
"inner join contabil_conta ccd on ccd.id_conta = "+contaDestino+" and ccd.id_recurso like '013%'\n" +
"where cco.id_conta = "+contaOrigem+" and cco.id_recurso like '011%'";

            EddyDataSource.Query qry = acesso.newQuery(sql);

            if (qry.next()) {
                if (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("SAÚDE")) {
                   lblSiops.setVisible(true);
                   comboSiops.setVisible(true);
                } else {
                    lblSiops.setVisible(false);
                    comboSiops.setVisible(false);
                }
            } else {
                lblSiops.setVisible(false);
                comboSiops.setVisible(false);
            }
            
        }

        /**
         * Creates and lays out all components. Several components get a column-style name through
         * setName (DATA, DOCUMENTO, ID_CONTA_ORIGEM, ID_ORIGEM, ID_CONTA_DESTINO, ID_DESTINO,
         * VALOR, ID_TIPO, HISTORICO, DUODECIMO, ID_SIOPS), while the code and balance fields get
         * empty names. Each listener only forwards to a private handler further down.
         */
        private void initComponents() {

                jPanel1 = new JPanel();
                pnlCentro = new JPanel();
                pnlCorpo = new JPanel();
                jLabel15 = new JLabel();
                jLabel25 = new JLabel();
                txtData = new EddyFormattedTextField();
                jLabel29 = new JLabel();
                txtDocumento = new EddyFormattedTextField();
                jPanel2 = new JPanel();
                txtCodOrigem = new EddyFormattedTextField();
                txtOrigem = new JComboBox();
                txtSaldoOrigem = new EddyNumericField();
                jLabel1 = new JLabel();
                jLabel2 = new JLabel();
                txtOrgaoOrigem = new JComboBox();
                jPanel3 = new JPanel();
                txtCodDestino = new EddyFormattedTextField();
                txtDestino = new JComboBox();
                txtSaldoDestino = new EddyNumericField();
                jLabel3 = new JLabel();
                jLabel4 = new JLabel();
                txtOrgaoDestino = new JComboBox();
                txtValor = new EddyNumericField();
                jLabel19 = new JLabel();
                txtTipo = new JComboBox();
                scrlHistorico = new JScrollPane();
                txtHistorico = new JTextArea();
                jLabel22 = new JLabel();
                txtOcorrencia = new JComboBox();
                jLabel7 = new JLabel();
                chkExportadoFebraban = new JCheckBox();
                chkTranfAuto = new JCheckBox();
                chkExportadoObn = new JCheckBox();
                comboSiops = new JComboBox();
                lblSiops = new JLabel();
                pnlBaixo = new JPanel();
                jSeparator5 = new JSeparator();
                btnSalvarFechar = new JButton();
                btnCancelar = new JButton();
                btnIncluir = new JButton();
                labAjuda1 = new EddyLinkLabel();

                // When the form itself gains focus, focus is handed to the document field.
                addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent evt) {
                                formFocusGained(evt);
                        }
                });

                setLayout(new BorderLayout());

                jPanel1.setLayout(new BorderLayout());

                pnlCentro.setBackground(new Color(255, 255, 255));
                pnlCentro.setLayout(new BorderLayout());

                pnlCorpo.setBackground(new Color(255, 255, 255));
                // Font style 1 is Font.BOLD and 0 is Font.PLAIN throughout this method.
                pnlCorpo.setFont(new Font("Dialog", 1, 11));

                jLabel15.setFont(new Font("Dialog", 1, 11));
                jLabel15.setText("Documento N°:");

                jLabel25.setFont(new Font("Dialog", 0, 11));
                jLabel25.setText("Data Transfer.:");

                txtData.setForeground(new Color(0, 51, 255));
                txtData.setFont(new Font("Dialog", 1, 11));
                txtData.setMask("##/##/####");
                txtData.setName("DATA");
                // Leaving the date field recomputes both balances, since getContaDisponivel sums
                // movements up to that date.
                txtData.addFocusListener(new FocusAdapter() {

                        public void focusLost(FocusEvent evt) {
                                txtDataFocusLost(evt);
                        }
                });
                txtData.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtDataKeyPressed(evt);
                        }
                });

                jLabel29.setFont(new Font("Dialog", 0, 11));
                jLabel29.setText("Tipo de Transfêrencia:");

                txtDocumento.setFont(new Font("Dialog", 0, 11));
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
                });

                jPanel2.setBackground(new Color(255, 255, 255));
                jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Conta de Origem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 0, 153)));

                txtCodOrigem.setForeground(new Color(0, 70, 213));
                txtCodOrigem.setFont(new Font("Dialog", 0, 11));
                txtCodOrigem.setName("");
                // Gaining focus selects the whole code so a new one replaces it; losing focus
                // rebuilds the history.
                txtCodOrigem.addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent evt) {
                                txtCodOrigemFocusGained(evt);
                        }

                        public void focusLost(FocusEvent evt) {
                                txtCodOrigemFocusLost(evt);
                        }
                });
                // keyPressed handles Enter navigation; keyReleased runs after the character is in
                // the field, so txtCodOrigemKeyReleased sees the updated code.
                txtCodOrigem.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtCodOrigemKeyPressed(evt);
                        }

                        public void keyReleased(KeyEvent evt) {
                                txtCodOrigemKeyReleased(evt);
                        }
                });

                txtOrigem.setBackground(new Color(254, 254, 254));
                txtOrigem.setFont(new Font("Dialog", 0, 11));
                txtOrigem.setForeground(new Color(0, 70, 213));
                txtOrigem.setName("ID_CONTA_ORIGEM");
                // Picking an origin account copies its id into txtCodOrigem and refreshes the
                // balance and history.
                txtOrigem.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                txtOrigemActionPerformed(evt);
                        }
                });
                txtOrigem.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtOrigemKeyPressed(evt);
                        }
                });

                // Display only: the balance can be neither typed into nor reached with Tab.
                txtSaldoOrigem.setEditable(false);
                txtSaldoOrigem.setForeground(new Color(0, 70, 213));
                txtSaldoOrigem.setFocusable(false);
                txtSaldoOrigem.setName("");

                jLabel1.setFont(new Font("Dialog", 0, 11));
                jLabel1.setText("Orgão:");

                jLabel2.setFont(new Font("Dialog", 0, 11));
                jLabel2.setText("Conta:");

                txtOrgaoOrigem.setBackground(new Color(254, 254, 254));
                txtOrgaoOrigem.setFont(new Font("Dialog", 0, 11));
                txtOrgaoOrigem.setForeground(new Color(0, 70, 213));
                txtOrgaoOrigem.setName("ID_ORIGEM");
                // Choosing an origin organ reloads the origin accounts and reruns
                // autoSelecionarTipo.
                txtOrgaoOrigem.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                txtOrgaoOrigemActionPerformed(evt);
                        }
                });
                txtOrgaoOrigem.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtOrgaoOrigemKeyPressed(evt);
                        }
                });

                // Origin panel: organ row on top, then code (43 px), account combo growing from
                // 480 px and balance (119 px) on one row.
                GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                jPanel2Layout.setHorizontalGroup(
                        jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrgaoOrigem, 0, 652, Short.MAX_VALUE))
                        .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCodOrigem, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrigem, 0, 480, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtSaldoOrigem, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                );
                jPanel2Layout.setVerticalGroup(
                        jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel1)
                        .add(txtOrgaoOrigem, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel2)
                        .add(txtCodOrigem, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .add(txtSaldoOrigem, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .add(txtOrigem, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .add(28, 28, 28))
                );

                jPanel3.setBackground(new Color(255, 255, 255));
                jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Conta de Destino", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 153, 0)));

                txtCodDestino.setForeground(new Color(0, 153, 0));
                txtCodDestino.setFont(new Font("Dialog", 0, 11));
                txtCodDestino.setName("");
                txtCodDestino.addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent evt) {
                                txtCodDestinoFocusGained(evt);
                        }

                        public void focusLost(FocusEvent evt) {
                                txtCodDestinoFocusLost(evt);
                        }
                });
                txtCodDestino.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtCodDestinoKeyPressed(evt);
                        }

                        public void keyReleased(KeyEvent evt) {
                                txtCodDestinoKeyReleased(evt);
                        }
                });

                txtDestino.setBackground(new Color(254, 254, 254));
                txtDestino.setFont(new Font("Dialog", 0, 11));
                txtDestino.setForeground(new Color(0, 153, 0));
                txtDestino.setName("ID_CONTA_DESTINO");
                // Picking a destination account copies its id into txtCodDestino and refreshes the
                // balance and history.
                txtDestino.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                txtDestinoActionPerformed(evt);
                        }
                });
                txtDestino.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtDestinoKeyPressed(evt);
                        }
                });

                txtSaldoDestino.setEditable(false);
                txtSaldoDestino.setForeground(new Color(0, 153, 0));
                txtSaldoDestino.setFocusable(false);
                txtSaldoDestino.setName("");

                jLabel3.setFont(new Font("Dialog", 0, 11));
                jLabel3.setText("Conta:");

                jLabel4.setFont(new Font("Dialog", 0, 11));
                jLabel4.setText("Orgão:");

                txtOrgaoDestino.setBackground(new Color(254, 254, 254));
                txtOrgaoDestino.setFont(new Font("Dialog", 0, 11));
                txtOrgaoDestino.setForeground(new Color(0, 153, 0));
                txtOrgaoDestino.setName("ID_DESTINO");
                // Choosing a destination organ reloads the destination accounts and reruns
                // autoSelecionarTipo.
                txtOrgaoDestino.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                txtOrgaoDestinoActionPerformed(evt);
                        }
                });
                txtOrgaoDestino.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtOrgaoDestinoKeyPressed(evt);
                        }
                });

                // Destination panel mirrors the origin panel, with 478 px for the account combo
                // and 121 px for the balance.
                GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
                jPanel3.setLayout(jPanel3Layout);
                jPanel3Layout.setHorizontalGroup(
                        jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtDestino, 0, 478, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtSaldoDestino, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))
                        .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtOrgaoDestino, 0, 652, Short.MAX_VALUE)))
                        .addContainerGap())
                );
                jPanel3Layout.setVerticalGroup(
                        jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel4)
                        .add(txtOrgaoDestino, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel3)
                        .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .add(txtSaldoDestino, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .add(txtDestino, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .add(21, 21, 21))
                );

                txtValor.setFont(new Font("Dialog", 1, 11));
                txtValor.setName("VALOR");
                // Only Enter navigation is attached; the value field has no listener that changes
                // balances or history.
                txtValor.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtValorKeyPressed(evt);
                        }
                });

                jLabel19.setFont(new Font("Dialog", 1, 11));
                jLabel19.setText("Valor Transferência:");

                txtTipo.setBackground(new Color(254, 254, 254));
                txtTipo.setFont(new Font("Dialog", 1, 11));
                txtTipo.setName("ID_TIPO");
                txtTipo.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtTipoKeyPressed(evt);
                        }
                });

                scrlHistorico.setName("");

                txtHistorico.setColumns(20);
                txtHistorico.setFont(new Font("Courier New", 0, 11));
                txtHistorico.setLineWrap(true);
                txtHistorico.setRows(5);
                txtHistorico.setName("HISTORICO");
                // Gaining focus selects all of the history, so typing replaces the generated text.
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
                scrlHistorico.setViewportView(txtHistorico);

                jLabel22.setFont(new Font("Dialog", 0, 11));
                jLabel22.setText("Histórico:");

                txtOcorrencia.setBackground(new Color(255, 255, 251));
                txtOcorrencia.setFont(new Font("Dialog", 1, 11));
                txtOcorrencia.setName("DUODECIMO");
                // Changing the occurrence may fill the value automatically through
                // txtOcorrenciaActionPerformed.
                txtOcorrencia.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                txtOcorrenciaActionPerformed(evt);
                        }
                });
                txtOcorrencia.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                txtOcorrenciaKeyPressed(evt);
                        }
                });

                jLabel7.setFont(new Font("Dialog", 0, 11));
                jLabel7.setText("Tipo Transfer.:");

                chkExportadoFebraban.setBackground(new Color(255, 255, 255));
                chkExportadoFebraban.setFont(new Font("Dialog", 0, 11));
                chkExportadoFebraban.setText("Exportado FEBRABAN");

                chkTranfAuto.setBackground(new Color(255, 255, 255));
                chkTranfAuto.setFont(new Font("Dialog", 0, 11));
                chkTranfAuto.setText("Clique aqui para identificar transferência automática de recurso");

                chkExportadoObn.setBackground(new Color(255, 255, 255));
                chkExportadoObn.setFont(new Font("Dialog", 0, 11));
                chkExportadoObn.setText("Exportado OBN 601(BB)");
                chkExportadoObn.setName("");

                comboSiops.setBackground(new Color(254, 254, 254));
                comboSiops.setFont(new Font("Dialog", 0, 12));
                comboSiops.setName("ID_SIOPS");
                comboSiops.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        comboSiopsActionPerformed(evt);
                    }
                });

                lblSiops.setFont(new Font("Dialog", 0, 11));
                lblSiops.setText("Bloco SIOPS");

                // Main layout: document and date on the left with the export flags and type on the
                // right, the occurrence row with the automatic-transfer flag, both account panels
                // at 83 px high, value with the SIOPS controls, then the history area taking the
                // remaining height.
                GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
                pnlCorpo.setLayout(pnlCorpoLayout);
                pnlCorpoLayout.setHorizontalGroup(
                    pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(scrlHistorico, GroupLayout.DEFAULT_SIZE, 711, Short.MAX_VALUE)
                            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(jLabel25)
                                            .add(jLabel15))
                                        .add(18, 18, 18)
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                            .add(txtDocumento, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
                                            .add(txtData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                    .add(jLabel22)
                                    .add(jLabel7)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(98, 98, 98)
                                        .add(txtOcorrencia, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)))
                                .add(26, 26, 26)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(jLabel29)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtTipo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(chkExportadoFebraban, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                                .add(18, 18, 18)
                                                .add(chkExportadoObn))
                                            .add(chkTranfAuto, GroupLayout.PREFERRED_SIZE, 341, GroupLayout.PREFERRED_SIZE))
                                        .add(0, 0, Short.MAX_VALUE))))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel19)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtValor, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(lblSiops)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(comboSiops, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
                );
                pnlCorpoLayout.setVerticalGroup(
                    pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel15)
                            .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(chkExportadoFebraban)
                            .add(chkExportadoObn))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel25)
                            .add(txtTipo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(txtData, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel29))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel7)
                            .add(txtOcorrencia, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(chkTranfAuto))
                        .add(9, 9, 9)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .add(3, 3, 3)
                        .add(jPanel3, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel19)
                            .add(txtValor, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(lblSiops)
                            .add(comboSiops, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel22)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(scrlHistorico, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                        .addContainerGap())
                );

                // pnlCorpo sits inside pnlCentro and jPanel1; only pnlCorpo is handed to setRoot,
                // so the buttons in pnlBaixo lie outside that root.
                pnlCentro.add(pnlCorpo, BorderLayout.CENTER);

                jPanel1.add(pnlCentro, BorderLayout.CENTER);

                pnlBaixo.setBackground(new Color(255, 255, 255));

                jSeparator5.setForeground(new Color(0, 51, 204));

                btnSalvarFechar.setBackground(new Color(250, 250, 250));
                btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
                // Mnemonics: F for Salvar & Fechar, C for Cancelar, O for Salvar & Novo.
                btnSalvarFechar.setMnemonic('F');
                btnSalvarFechar.setText("Salvar & Fechar");
                btnSalvarFechar.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                btnSalvarFecharActionPerformed(evt);
                        }
                });

                btnCancelar.setBackground(new Color(250, 250, 250));
                btnCancelar.setFont(new Font("Dialog", 0, 12));
                btnCancelar.setMnemonic('C');
                btnCancelar.setText("Cancelar");
                btnCancelar.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                btnCancelarActionPerformed(evt);
                        }
                });

                btnIncluir.setBackground(new Color(250, 250, 250));
                btnIncluir.setFont(new Font("Dialog", 0, 12));
                btnIncluir.setMnemonic('O');
                btnIncluir.setText("Salvar & Novo");
                btnIncluir.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                btnIncluirActionPerformed(evt);
                        }
                });
                // A key press on this button also saves, through btnIncluirKeyPressed.
                btnIncluir.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                btnIncluirKeyPressed(evt);
                        }
                });

                labAjuda1.setBackground(new Color(255, 255, 255));
                // The icon must be on the classpath; getResource returns null when it is not, and
                // ImageIcon cannot be built from null.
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
                // Buttons on the left, a separator across the full width and the help link aligned
                // right in its own group.
                pnlBaixoLayout.setHorizontalGroup(
                        pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(btnIncluir)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSalvarFechar)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(386, Short.MAX_VALUE))
                        .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 731, Short.MAX_VALUE)
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                        .addContainerGap(673, Short.MAX_VALUE)
                        .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())));

                pnlBaixoLayout.setVerticalGroup(
                        pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixoLayout.createSequentialGroup()
                        .add(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(2, 2, 2)
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(btnSalvarFechar)
                        .add(btnCancelar)
                        .add(btnIncluir))
                        .addContainerGap(12, Short.MAX_VALUE))
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(14, Short.MAX_VALUE)))
                );

                jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

                add(jPanel1, BorderLayout.CENTER);

                
        }


        /**
         * Leaving either code field rebuilds the history from the current codes.
         */
        private void txtCodDestinoFocusLost(FocusEvent evt) {
                mudarHistorico();

        }

        private void txtCodOrigemFocusLost(FocusEvent evt) {
                mudarHistorico();
        }


        private void txtCodDestinoFocusGained(FocusEvent evt) {
                txtCodDestino.selectAll();
        }


        private void txtCodOrigemFocusGained(FocusEvent evt) {
                txtCodOrigem.selectAll();
        }


        /**
         * Passing null reuses the account handlers, which ignore the event argument, to recompute
         * both balances for the new date.
         */
        private void txtDataFocusLost(FocusEvent evt) {
                txtOrigemActionPerformed(null);
                txtDestinoActionPerformed(null);
        }


        private void txtHistoricoFocusGained(FocusEvent evt) {
                txtHistorico.selectAll();
        }


        /**
         * Enter in the history area moves focus on, like the other fields.
         */
        private void txtHistoricoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtValorKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtDestinoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtCodDestinoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtOrgaoDestinoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }

        private void txtOrigemKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtCodOrigemKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtOrgaoOrigemKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtTipoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtDataKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void txtDocumentoKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        /**
         * Skipped while mudando_valor is set. Reloads the destination accounts for the chosen
         * organ, then re-evaluates the type when an origin organ is also selected.
         */
        private void txtOrgaoDestinoActionPerformed(ActionEvent evt) {
                if (!mudando_valor && (txtOrgaoDestino.getSelectedItem() != null)) {
                        preencherContaDestino(((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
                        if (txtOrgaoOrigem.getSelectedItem()!=null){
                            autoSelecionarTipo(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId(),
                                    ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
                        }
                }
        }


        private void txtOrgaoOrigemActionPerformed(ActionEvent evt) {
                if (!mudando_valor && (txtOrgaoOrigem.getSelectedItem() != null)) {
                    
                        preencherContaOrigem(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId());
                        if (txtOrgaoDestino.getSelectedItem()!=null){
                            autoSelecionarTipo(((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId(),
                                    ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId());
                        }
                }
        }


        /**
         * With a selection and no typed-code update in progress, copies the account id into
         * txtCodDestino, shows its balance at the form date for the destination organ and rebuilds
         * the history. Otherwise, including during txtCodDestinoKeyReleased, the balance is
         * cleared, and the key handler sets it again right after.
         */
        private void txtDestinoActionPerformed(ActionEvent evt) {
                if (!mudando_valor && (txtDestino.getSelectedItem() != null)) {
                    String val = ((CampoValor) txtDestino.getSelectedItem()).getId();
                    txtCodDestino.setText(val);
                    txtSaldoDestino.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId())));
                    mudarHistorico();
                } else {
                    txtSaldoDestino.setText("");
                }
        }


        /**
         * Keeps the combo in step with typed text. mudando_valor is raised first so the combo's
         * action handler does not write a code back into the field being typed. Empty text clears
         * selection and balance; integer text selects the matching item and computes the balance
         * from the typed number; other text leaves both as they are. Example: typing 3 then 4 runs
         * this twice, searching for 3 and then 34.
         */
        private void txtCodDestinoKeyReleased(KeyEvent evt) {
                mudando_valor = true;
                String val = txtCodDestino.getText();
                if (val.length() == 0) {
                        txtDestino.setSelectedIndex(-1);
                        txtSaldoDestino.setText("");
                } else if (Util.isInteger(val)) {
                        Util.buscarItemCombo(val, txtDestino);
                        // The balance uses the typed code even when no combo item matched it.
                        txtSaldoDestino.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val.trim()), ((CampoValor) txtOrgaoDestino.getSelectedItem()).getId())));
                }
                mudando_valor = false;
        }

        /**
         * Origin counterpart of txtDestinoActionPerformed: copies the id, shows the balance for
         * the origin organ and rebuilds the history, or clears the balance when skipped.
         */
        private void txtOrigemActionPerformed(ActionEvent evt) {
                if (!mudando_valor && (txtOrigem.getSelectedItem() != null)) {

                    String val = ((CampoValor) txtOrigem.getSelectedItem()).getId();
                    txtCodOrigem.setText(val);
                    txtSaldoOrigem.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val), ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId())));
                    mudarHistorico();
                } else {
                    txtSaldoOrigem.setText("");
                }
        }

        /**
         * Click tecla precinada da conta de origem
         * @param evt
         */
        private void txtCodOrigemKeyReleased(KeyEvent evt) {
                // Raised before buscarItemCombo and lowered after, so the selection change it
                // causes lands in the else branch of txtOrigemActionPerformed and the balance
                // below is the one that stays.
                mudando_valor = true;
                String val = txtCodOrigem.getText();
                if (val.length() == 0) {
                        txtOrigem.setSelectedIndex(-1);
                        txtSaldoOrigem.setText("");
                } else if (Util.isInteger(val)) {
                        Util.buscarItemCombo(val, txtOrigem);
                        txtSaldoOrigem.setText(Util.parseSqlToBrFloat(getContaDisponivel(Integer.parseInt(val.trim()), ((CampoValor) txtOrgaoOrigem.getSelectedItem()).getId())));
                }
                mudando_valor = false;
        }


        private void txtDocumentoFocusGained(FocusEvent evt) {
        }


        /**
         * Routes focus given to the form to the document field.
         */
        private void formFocusGained(FocusEvent evt) {
                txtDocumento.requestFocus();
        }


        /**
         * Saves through the base class's aplicar, then clears the form for the next record; on
         * failure, the base class's last error is shown only when one is set.
         */
        private void btnIncluirActionPerformed(ActionEvent evt) {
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
         * Resets the form before closing, then fechar notifies the callback.
         */
        private void btnSalvarFecharActionPerformed(ActionEvent evt) {
                if (aplicar()) {
                        novoRegistro();
                        fechar();
                } else if (getUltimaMsgErro() != null) {
                        Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }

        }


        /**
         * Runs for any key pressed while the button has focus, with the same save and reset as a
         * click.
         */
        private void btnIncluirKeyPressed(KeyEvent evt) {
                if (aplicar()) {
                        novoRegistro();
                } else if (getUltimaMsgErro() != null) {
                        Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }
        }

        /**
         * Opens the help page for this form through Util.abrirURL.
         */
        private void labAjuda1MouseClicked(MouseEvent evt) {
                Util.abrirURL("http://docs.example/helpwiki/index.php/Contabilidade/Autorizações de Transferências Bancárias");
        }


        /**
         * Computes an automatic value only for a new record, an empty value field, an occurrence
         * other than NORMAL and a date that parses for the current database. Example: a date on
         * day 15 with EDUCAÇÃO fills txtValor from days 11–20 of that month. A value typed first,
         * or an existing record, keeps the value untouched.
         */
        private void txtOcorrenciaActionPerformed(ActionEvent evt) {
                if (!mudando_valor && isInsercao()
                        && (txtValor.getText().length() == 0)
                        && (Util.extrairStr(txtOcorrencia.getSelectedItem()).equals("NORMAL") == false)) {
                        if (Util.isDate(txtData.getText(), Global.gAcesso.getSgbd())) {
                                int dia = Util.getDia(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
                                int mes = Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
                                calcularDescendio(dia, mes, Util.extrairStr(txtOcorrencia.getSelectedItem()));
                        }
                }
        }


        private void txtOcorrenciaKeyPressed(KeyEvent evt) {
                proximoFoco(evt.getKeyChar());
        }


        private void comboSiopsActionPerformed(ActionEvent evt) {
        }

        /**
         * Read-only mode disables both save buttons; Cancelar stays enabled so the form can still
         * close and run the callback.
         */
        public void setSomenteLeitura() {
                btnSalvarFechar.setEnabled(false);
                btnIncluir.setEnabled(false);
        }
         /**
          * True only when a USUARIO_PERFIL row exists for the id and its NOME is exactly
          * TESOUREIRO, case included; a missing row gives false.
          */
         private boolean getPerfil(int id){
            String sql="SELECT NOME FROM USUARIO_PERFIL\n" +
                                "WHERE ID_PERFIL = "+id;
            EddyDataSource.Query qry = acesso.newQuery(sql);
                if(qry.next()){
                    if(qry.getString(1).equals("TESOUREIRO")){
                       return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }

         }
        
       
}
