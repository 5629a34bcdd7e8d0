/*
 * A Swing form that records a sub-empenho, stored as a 'SEO' row in CONTABIL_EMPENHO, against a
 * parent 'EMO' empenho whose NUMERO is 0, and then books a liquidação for it in
 * CONTABIL_LIQUIDACAO. When the user types a parent number and leaves the field, selecionarEmpenho
 * loads the parent into shared fields, which include id_regempenho, data_emp, elemento and the ids
 * copied on insert. It also fills the description labels through selecionarFicha and the balances
 * shown in the side menu. Saving goes through the inherited aplicar: salvar validates,
 * camposExtrasInserir and camposExtrasSalvar add columns, and aposInserir or aposAlterar writes
 * the liquidação. liquidar uses the id_regempenho_novo that camposExtrasInserir sets, so that
 * method must run before aposInserir.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;
import comum.cadastro.Projeto;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A record form over CONTABIL_EMPENHO keyed by ID_REGEMPENHO. The same screen serves insert, edit
 * and read-only consulta, depending on the constructor arguments.
 */
public class SubEmpenhoOrcamentarioCad extends ModeloCadastro
{
    /**
     * The database access object, also handed to the base class. Every query in this form goes
     * through it or through a connection obtained from it.
     */
    private Acesso acesso;
    /**
     * The key of the record being edited. On edit, element 0 holds the sub-empenho's ID_REGEMPENHO
     * as text, and it is parsed into id_regempenho_novo and used to look up the liquidação.
     */
    private String[] chave_valor;
    /**
     * An optional hook that fechar runs after the form has closed, so the caller can refresh its
     * own view.
     */
    private Callback callback;
    /**
     * Copied from the parent empenho by selecionarEmpenho and written into the new row by
     * camposExtrasInserir. They stay null until a parent has been selected.
     */
    private String id_fornecedor = null, id_ficha = null, tipo_empenho = null;
    /**
     * While this is true, selecionarFicha returns at once. The constructor clears it before it
     * first calls selecionarEmpenho, so the labels are filled from then on.
     */
    private boolean iniciando = true;
    /**
     * The container passed to setMenuContainer, kept for reference.
     */
    private Container containerMenu;
    /**
     * The side panel that shows the parent's balances: empenhada, sub-empenhada, liquidada and
     * disponível, filled in selecionarEmpenho.
     */
    private SubEmpenhoOrcamentarioCadMnu menu;
    /**
     * Set from outside through setLiquidado. It decides whether aposAlterar updates the existing
     * liquidação or offers to create one.
     */
    private boolean liquidado = false;
    /**
     * id_regempenho is the key of the parent empenho, set by selecionarEmpenho. id_regempenho_novo
     * is the key of this sub-empenho. It comes from chave_valor on edit and from the generator in
     * camposExtrasInserir on insert. On a sqlserver insert, camposExtrasInserir clears it and
     * liquidar then sets it to the highest ID_REGEMPENHO of the órgão.
     */
    private int id_regempenho_novo, id_regempenho;
    /**
     * The parent empenho's date, loaded by selecionarEmpenho. It is the lower bound checked in
     * isDataValida and the default date on insert.
     */
    private Date data_emp;
    /**
     * Read-only mode. Both save buttons are disabled and aplicar throws if it is reached anyway.
     */
    private boolean consulta;
    /**
     * The CONVENIO flag of the parent's ficha, loaded by selecionarEmpenho.
     */
    private String isConvenio;
    /**
     * The CONSORCIO flag of the parent's ficha, loaded by selecionarEmpenho.
     */
    private String isConsorcio;
    /**
     * The ID_DESPESA of the parent's subelemento, read through the left join on CONTABIL_DESPESA.
     */
    private Object id_subelemento;
    /**
     * Copied from the parent and sent as ID_MODALIDADE on insert.
     */
    private String id_modalidade;
    /**
     * Copied from the parent and sent as ID_COMPRA on insert.
     */
    private String id_compra;
    /**
     * Copied from the parent and sent as ID_PROCESSO on insert.
     */
    private String id_processo;
    /**
     * The ficha's ID_APLICACAO, loaded with the parent.
     */
    private String id_aplicacao;
    /**
     * The value this sub-empenho had when the form opened, or 0 on insert. isEmpenhoComSaldo adds
     * it back so that, on edit, the record's own old value does not count against the balance
     * twice.
     */
    private double vl_anterior;
    /**
     * The first six characters of the parent's subelemento despesa id. obrigarPatrimonio compares
     * it with two fixed codes.
     */
    private String elemento;

    /**
     * Moves focus to the next component when Enter is pressed. Every keyPressed handler of the
     * input fields calls it, so Enter behaves like Tab.
     */
    private void proximoFoco(char tecla)
    {
        if (tecla == '\n')
        {
            // The form is assumed to sit inside a Window, which is asked for the component that
            // currently has focus.
            Component c = ((Window)getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Hangs the balance menu into the given container. A null container leaves the menu
     * unattached.
     */
    public void setMenuContainer(Container container)
    {
        containerMenu = container;
        if (container != null)
        {
            containerMenu.add(menu);
            // A Swing component has a single parent, so this second add moves the menu out of
            // containerMenu and into the side panel pnlSaldo.
            pnlSaldo.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Returns the most recent DATA among this órgão's and exercício's sub-empenhos, so
     * novoRegistro can prefill the date field. It returns null when the result vector is empty.
     */
    private Date getUltimaData()
    {
        String sql = "SELECT MAX(DATA) FROM CONTABIL_EMPENHO\n"+
                     "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
                     " AND ID_EXERCICIO = " + Global.exercicio+
                     " AND TIPO_DESPESA = 'SEO'";
        Vector v = acesso.getMatrizPura(sql);
        return !v.isEmpty() ? Util.extrairDate(((Object[])v.get(0))[0],acesso.getSgbd()) : null;
    }

    /**
     * Returns the HISTORICO of the parent empenho identified by id_regempenho, or an empty string
     * when no row matches. It prefills the histórico on insert.
     */
    private String getHistorico()
    {
        String sql = "SELECT HISTORICO FROM CONTABIL_EMPENHO\n"+
                     "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+
                     " AND NUMERO = 0 AND ID_EXERCICIO = " + Global.exercicio+
                     " AND TIPO_DESPESA = 'EMO'"+
                     " AND ID_REGEMPENHO = " + id_regempenho;
        Vector v = acesso.getMatrizPura(sql);
        return !v.isEmpty() ? Util.extrairStr(((Object[])v.get(0))[0]) : "";
    }

    /**
     * Reads the parent's date by id_regempenho alone. It expects the row to exist, because get(0)
     * on an empty result throws.
     */
    private Date getDataEmpenho()
    {
        String sql = "SELECT DATA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
        return Util.extrairDate(acesso.getMatrizPura(sql).get(0)[0],acesso.getSgbd());
    }

    @Override
    public void inserirValoresCampos()
    {
        super.inserirValoresCampos();
        // chave_valor[0] is the sub-empenho's ID_REGEMPENHO, and the liquidação that liquidar
        // created points to it.
        String sql = "select ID_PATRIMONIO from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next())
        {
            txtPatrimonio.setText(qry.getString(1));
        }

        // Patrimônio cannot be changed on edit, because aposAlterar does not write it back.
        // novoRegistro enables the field again.
        txtPatrimonio.setEnabled(false);
    }

    /** Creates new form SubEmpenhoOrcamentarioCad */
    public SubEmpenhoOrcamentarioCad(Acesso acesso,String[] chave_valor, boolean consulta)
    {
        // Binds the base form to CONTABIL_EMPENHO with ID_REGEMPENHO as the key. A null
        // chave_valor is what makes isInsercao true.
        super(acesso,"CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"},chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        this.consulta = consulta;
        initComponents();
        // pnlCorpo is the root whose named fields the base class reads and writes.
        setRoot(pnlCorpo);
        menu = new SubEmpenhoOrcamentarioCadMnu();
        preencherCombos();
        // Insert path: a blank form. The retention link is hidden because no liquidação exists yet
        // to hold retentions.
        if (isInsercao())
        {
            iniciando = false;
            novoRegistro();
            labRetencao.setVisible(false);
            vl_anterior = 0;
        }
        else
        {
            // Edit path: the record's own key is known, and the parent number may not be changed.
            id_regempenho_novo = Integer.parseInt(chave_valor[0]);
            txtNumero.setEditable(false);
            txtNumero.setFocusable(false);
            // Loads the saved values while iniciando is still true, then clears the flag so the
            // selecionarEmpenho call below can fill the labels and balances.
            inserirValoresCampos();
            iniciando =false;
            // txtNumero now holds the saved parent number. On edit the parent lookup does not
            // overwrite the date, histórico or sub number, because those steps run only on insert.
            selecionarEmpenho(Integer.parseInt(txtNumero.getText()));
            // Seeds ult_data so txtDataFocusLost reloads the balances only after the date really
            // changes.
            ult_data = txtData.getText();
            labRetencao.setVisible(true);
            // Remembers the saved value for the balance check in isEmpenhoComSaldo.
            vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
            // The emission date belongs only to a new liquidação, so it is hidden on edit, and
            // isDataValida skips it while hidden.
            txtEmissao.setVisible(false);
            lblEmissao.setVisible(false);
        }
        boolean b = !consulta;
        btnSalvar.setEnabled(b);
        btnIncluir.setEnabled(b);
    }

    @Override
    public boolean aplicar()
    {
        // A second guard behind the disabled buttons, in case aplicar is reached some other way.
        if (consulta)
        {
            throw new RuntimeException("CONSULTA SOMENTE!!!");
        }
        return super.aplicar();
    }

    /**
     * True only when elemento is one of the two listed codes, and then salvar demands a
     * patrimônio. elemento must have been set by selecionarEmpenho before this runs.
     */
    private boolean obrigarPatrimonio()
    {
            if (!elemento.equals("449052") && !elemento.equals("449152"))
            {
                return false;
            }
            else
            {
                return true;
            }
    }

    /**
     * Checks that the parent still has room for this value: saldo empenhado + vl_anterior - (typed
     * value + existing sub-empenhos) must be at least 0. On insert, with 1000 empenhado, 600
     * already sub-empenhado and 300 typed, the result is 1000 + 0 - 900 = 100, so it passes. Each
     * amount is formatted to text and parsed back, so the comparison uses the formatted amounts.
     */
    private boolean isEmpenhoComSaldo()
    {
        double vl_empenhada = Util.parseBrStrToDouble(Util.parseSqlToBrFloat(Funcao.getSaldoEmpenhado(acesso,id_regempenho)));
        double vl_subempenho = Util.parseBrStrToDouble(Util.parseSqlToBrFloat(Funcao.getSaldoSubempenhos(acesso,id_regempenho)));
        double vl = Util.parseBrStrToDouble(txtValor.getText());
        double total_sub = Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl + vl_subempenho));
        return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_empenhada + vl_anterior - total_sub)) >= 0;
    }

    /**
     * Stores the hook that fechar runs.
     */
    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Asks acesso.gerarChave for the next NUMERO among the 'SEO' rows of parent number id in the
     * current exercício and órgão. Sub-empenhos of one parent therefore get their own numbering.
     */
    private int getNsubEmpenho(int id)
    {
        return acesso.gerarChave("CONTABIL_EMPENHO","NUMERO","ID_EXERCICIO = "+
        Global.exercicio+ " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND TIPO_DESPESA = 'SEO' AND ID_EMPENHO = "+id);
    }

    /**
     * Resets the form for a new insert. Salvar & Novo calls it after a successful save, and so
     * does the constructor.
     */
    private void novoRegistro()
    {
        // Drops the key held by the base class, so the next aplicar treats the form as a new
        // record.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        // The last sub-empenho date is a convenience default. With no date found, the field is
        // left blank.
        Date data = getUltimaData();
        if (data == null)
        {
            txtData.setText("");
        }
        else
        {
            txtData.setText(Util.parseSqlToBrDate(data));
        }
        // Sub number 0 is a placeholder until a parent is chosen. selecionarEmpenho and
        // camposExtrasInserir replace it.
        txtSub.setText("0");
        txtPatrimonio.setEnabled(true);
        txtNumero.requestFocus();
    }

    /**
     * Validates every date field and stops at the first failure with a warning, returning false.
     * The order is: parseable date, parseable vencimento, parseable emissão when visible, not
     * before the parent's date, same month and year as the current competência, and vencimento not
     * before the date.
     */
    private boolean isDataValida()
    {
        Date data;
        try
        {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        Date vencimento;
        try
        {
            vencimento = Util.parseBrStrToDate(txtVencimento.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Vencimento digitado inválido!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The emission date is checked only while its field is visible, so the check applies on
        // insert and not on edit.
        if (txtEmissao.isVisible()) {
        try {
            Util.parseBrStrToDate(txtEmissao.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data de emissão digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }}
        // Reads the parent's date fresh from the database by id_regempenho, so a parent must
        // already be selected.
        Date data_empenho = getDataEmpenho();
        if (data_empenho.getTime() > data.getTime())
        {
            JOptionPane.showMessageDialog(null, "Data inferior a data empenhada!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The date must fall in the competência month and year held in Global.Competencia, which
        // the two checks below enforce separately so each failure gets its own message.
        if (Util.getMes(data) != Global.Competencia.mes)
        {
            JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente "+Util.getNomeMes(Global.Competencia.mes)+"!","Atenção",JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getAno(data) != Global.Competencia.ano)
        {
            JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente "+Global.Competencia.ano+"!","Atenção",JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (data.getTime() > vencimento.getTime())
        {
            JOptionPane.showMessageDialog(null,"Vencimento inferior a data da liquidação!","Atenção",JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Also compares against data_emp, the parent date cached by selecionarEmpenho.
        if (data.getTime() < data_emp.getTime())
        {
            JOptionPane.showMessageDialog(null,"Data do sub-empenho inferior a data empenhada!","Atenção",JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * True when the unmasked convênio number exists for the current órgão in CONTABIL_CONVENIO.
     */
    private boolean convenioExiste()
    {
        String id = Util.desmascarar(txtConvenio.getMask(),txtConvenio.getText());
        return acesso.nItens("CONTABIL_CONVENIO","ID_CONVENIO = " + Util.quotarStr(id) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)) != 0;
    }

    /**
     * True when the unmasked, trimmed contrato number exists for the current órgão in
     * CONTABIL_CONTRATO.
     */
    private boolean contratoExiste()
    {
        String id = Util.desmascarar(txtContrato.getMask(),txtContrato.getText()).trim();
        return acesso.nItens("CONTABIL_CONTRATO", "ID_CONTRATO = "+Util.quotarStr(id) +" and ID_ORGAO = "+Util.quotarStr(Global.Orgao.id))!=0;
    }

    @Override
    public boolean salvar()
    {
        boolean out = true;
        if (txtNumero.getText().equals(""))
        {
            JOptionPane.showMessageDialog(this,"É necessário informar o numero do empenho!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if (obrigarPatrimonio() && (txtPatrimonio.getText().trim().length() == 0))
        {
            JOptionPane.showMessageDialog(this,"É necessário informar o patrimônio!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if (!isDataValida())
        {
            out = false;
        }
        else if (Util.parseBrStrToDouble(txtValor.getText()) <= 0)
        {
            JOptionPane.showMessageDialog(this,"O valor do sub-empenho deve ser maior que zero!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if (txtDocumento.getText().length() == 0)
        {
            JOptionPane.showMessageDialog(this,"É necessário digitar um documento para o sub-empenho!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if (txtHistorico.getText().length() == 0)
        {
            JOptionPane.showMessageDialog(this,"É necessário digitar um histó para o sub-empenho!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if (!isEmpenhoComSaldo())
        {
            JOptionPane.showMessageDialog(this,"Saldo insuficiente para sub-empenhar!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        else if ((Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() != 0) && (!contratoExiste()))
        {
            Util.mensagemAlerta("O contrato digitado não existe!");
            out = false;
        }
        else if ((Util.desmascarar("/", txtConvenio.getText()).trim().length() != 0) && (!convenioExiste()))
        {
            JOptionPane.showMessageDialog(this,"Convênio digitado não existe!","Atenção",JOptionPane.WARNING_MESSAGE);
            out = false;
        }
        return out;
    }

    /**
     * The parent's saldo empenhado as of the typed date when that date parses, otherwise the
     * overall saldo. selecionarEmpenho shows this value in the menu.
     */
    private double getVlEmpenhada()
    {
        if (Util.isDate(txtData.getText(),Global.gAcesso.getSgbd()))
        {
            // The dated variant takes a raw connection and the database type, unlike the undated
            // call below.
            return Funcao.getSaldoEmpenhado(acesso.getEddyConexao(),id_regempenho,Util.parseBrStrToDate(txtData.getText()),Global.gAcesso.getSgbd());
        }
        else
        {
            return Funcao.getSaldoEmpenhado(acesso,id_regempenho);
        }
    }

    /**
     * The total already sub-empenhado from the parent, shown in the menu.
     */
    private double getVlSubEmpenho()
    {
        return Funcao.getSaldoSubempenhos(acesso,id_regempenho);
    }

    /**
     * Fills the unidade, despesa, projeto and recurso labels from the ficha number. A blank ficha,
     * or one with no matching row in this exercício and órgão, clears them along with the
     * fornecedor label and three menu balances.
     */
    private void selecionarFicha(String ficha)
    {
        if (iniciando)
        {
            return;
        }
        boolean limpar = false;
        limpar = ficha == null || ficha.length() == 0;
        // Reads, through joins, the unidade, the function.subfunction plus program code, the
        // projeto, the recurso and the despesa, each as "id - name" text.
        if (!limpar)
        {
            String sql = "SELECT U.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, \n"+
                         "FU.ID_FUNCAO || '.' || SF.ID_FUNCAO||PR.ID_PROGRAMA, \n"+
                         "PJ.ID_PROJETO || ' - ' || PJ.NOME AS PROJETO, \n"+
                         "R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, \n"+
                         "D.ID_DESPESA || ' - ' || D.NOME \n"+
                         "FROM CONTABIL_FICHA_DESPESA F\n"+
                         "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO\n"+
                         "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = F.ID_PROGRAMA AND PR.ID_EXERCICIO = F.ID_EXERCICIO AND PR.ID_REGFUNCAO = F.ID_REGFUNCAO\n"+
                         "INNER JOIN CONTABIL_PROJETO PJ ON PJ.ID_PROJETO = F.ID_PROJETO AND PJ.ID_EXERCICIO = F.ID_EXERCICIO AND PJ.ID_ORGAO = F.ID_ORGAO\n"+
                         "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = F.ID_REGFUNCAO\n"+
                         "INNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"+
                         "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO\n"+
                         "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"+
                         "WHERE F.ID_FICHA = "+ficha+" AND F.ID_EXERCICIO = "+Global.exercicio+" AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            Vector matriz = acesso.getVector(sql);
            if (matriz.size() != 0)
            {
                Object[] lin = (Object[]) matriz.get(0);
                // The labels apply their display masks to the raw ids; the trailing '*' goes into
                // each mask.
                labUnidade.setText(Util.mascarar("##.##.##*", Util.extrairStr(lin[0])));
                labDespesa.setText(Util.mascarar(Despesa.mascara + '*', Util.extrairStr(lin[4])));
                // The projeto label is the function/program code, a dot, then the masked projeto.
                labProjeto.setText(Util.extrairStr(lin[1]) + '.' + Util.mascarar(Projeto.mascara+'*', Util.extrairStr(lin[2])));
                labRecurso.setText(Util.extrairStr(lin[3]));
            }
            else
            {
                limpar = true;
            }
        }
        // selecionarEmpenho fills labFornecedor just before calling this, so a ficha that is not
        // found also blanks the fornecedor already shown.
        if (limpar)
        {
            labDespesa.setText("");
            labFornecedor.setText("");
            labUnidade.setText("");
            labProjeto.setText("");
            labRecurso.setText("");
            menu.txtEmpenhada.setText("");
            menu.txtSubEmpenho.setText("");
            menu.txtDisponivel.setText("");
        }
    }

    private void preencherCombos()
    {
        
    }

    public void antesInserir()
    {

    }

    /**
     * Opens DlgRetencaoEmpenho for the record keyed by chave_valor[0], passing the current value
     * text. The retention link and aposAlterar call it.
     */
    private void getRetencao()
    {
        if ((chave_valor == null) && (id_regempenho == 0))
        {
            return;
        }
        int id = Integer.parseInt(chave_valor[0]);
        DlgRetencaoEmpenho dlg = new DlgRetencaoEmpenho(acesso,id,txtValor.getText(),true);
        dlg.setVisible(true);
    }

    private void liquidar() throws SQLException
    {
        int chave = 0;
        // Outside sqlserver the liquidação key comes from the GEN_LIQUIDACAO generator before the
        // insert. On sqlserver the database assigns it and it is read back afterwards.
        if (!acesso.getSgbd().equals("sqlserver"))
        {
            chave = Acesso.generator(acesso.getEddyConexao(), "GEN_LIQUIDACAO");
        }
        else if (id_regempenho_novo == 0)
        {
            EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
            ResultSet rs = stm.executeQuery("select max(ID_REGEMPENHO) from CONTABIL_EMPENHO where id_orgao = " + Util.quotarStr(Global.Orgao.id));
            try
            {
                // The finally closes the statement even when reading the row fails.
                rs.next();
                id_regempenho_novo = rs.getInt(1);
            }
            finally
            {
                rs.getStatement().close();
            }
        }
        // The column list and the value list use the same sqlserver test, so ID_LIQUIDACAO and its
        // value are either both present or both absent and stay aligned. The Java null
        // concatenates as the text null, so ID_APLICACAO13 is inserted as SQL NULL.
        String sql = "INSERT INTO CONTABIL_LIQUIDACAO (ID_REGEMPENHO, ANULACAO, VALOR, DATA, "+
                     (acesso.getSgbd().equals("sqlserver") ? "" : "ID_LIQUIDACAO, ")+
                     "VENCIMENTO, HISTORICO, DOCUMENTO, ID_PATRIMONIO, ID_APLICACAO13, OPERADOR, IMPRESSO, DT_EMISSAO) VALUES (" +
                         id_regempenho_novo + ", 'N', " +
                         Util.parseSqlFloat(txtValor.getText())+ ", " +
                         Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd()) + ", "+
                         (acesso.getSgbd().equals("sqlserver") ? "" : chave + ", ")+
                         Util.parseSqlDate(txtVencimento.getText(), Global.gAcesso.getSgbd()) + ", "+
                         Util.quotarStr(txtHistorico.getText()) + ", " +
                         Util.quotarStr(txtDocumento.getText()) + ", " +
                         Util.quotarStr(txtPatrimonio.getText()) + ", " +
                         null + "," +
                         Util.quotarStr(Global.Usuario.login)+",'N',"+
                         Util.parseSqlDate(txtEmissao.getText(),Global.gAcesso.getSgbd()) +")";
        // Prints the full statement to standard output.
        System.out.println(sql);
        if (acesso.executarSQL(sql))
        {
            if (acesso.getSgbd().equals("sqlserver"))
            {
                EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                // The key is the highest ID_LIQUIDACAO of this sub-empenho, read right after this
                // insert.
                ResultSet rs = stm.executeQuery("select max(ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = " + id_regempenho_novo);
                try
                {
                    rs.next();
                    chave = rs.getInt(1);
                }
                finally
                {
                    rs.getStatement().close();
                }
            }
            // Registers the new liquidação under its key; the last argument is true.
            Global.alterarLiquidacao(acesso, chave, true);
            boolean fazer = Funcao.precisaGerarEmpenhoExtra(acesso.getEddyConexao(), id_regempenho_novo);
            // Extra empenhos for retentions are offered only when Funcao says they are needed,
            // Global.emp_extra is false, and the user confirms.
            if (fazer && (!Global.emp_extra))
            {
                if (Util.confirmado("Gerar empenhos extra-orçamentarios para as retenções?"))
                {
                    // Preparar o histórico
                    sql = "select HISTORICO from CONTABIL_LIQUIDACAO where ID_LIQUIDACAO = " + chave;
                    // The histórico is read back from the saved row, so the extra empenhos get
                    // exactly what was stored.
                    String historicoExtra = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql);
                    Funcao.gerarEmpenhoExtra(acesso.getEddyConexao(), chave, Global.exercicio, txtData.getText(), txtVencimento.getText(), Global.Orgao.id, Global.Usuario.login, "O", historicoExtra);
                }
            }
        }
        else
        {
            String erro = "Houve uma falha ao gerar a liquidação automática. Contacte o administrador.\n\nCausa: "+acesso.getUltimaMensagem();
            JOptionPane.showMessageDialog(this,erro,"Erro",JOptionPane.ERROR_MESSAGE);
            // Only SQLException is caught by the callers, so this RuntimeException propagates out
            // of aposInserir and aposAlterar.
            throw new RuntimeException(erro);
        }
    }

    @Override
    public void aposInserir()
    {
        try {
            liquidar();
        } catch (SQLException ex) {
            Logger.getLogger(SubEmpenhoOrcamentarioCad.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void aposAlterar()
    {
        if (liquidado)
        {
            // The liquidação is matched by the sub-empenho's own key, and only VALOR, DOCUMENTO
            // and VENCIMENTO are copied over.
            String[] chave = getChaveValor();
            String sql = "UPDATE CONTABIL_LIQUIDACAO SET VALOR = " + Util.parseSqlFloat(txtValor.getText())+",\n"+
                         "DOCUMENTO = " + Util.quotarStr(txtDocumento.getText())+",\n"+
                         "VENCIMENTO = " + Util.parseSqlDate(txtVencimento.getText(),Global.gAcesso.getSgbd())+"\n"+
                         "WHERE ID_REGEMPENHO = "+ chave[0];
            if (!acesso.executarSQLDireto(sql))
            {
                Util.erro("Falha ao alterar liquidação.", acesso.getUltimaMensagem());
            }
            // The retention dialog opens after the update only when Global.imprimirRetencao is
            // set.
            if (Global.imprimirRetencao)
            {
                getRetencao();
            }
        }
        else
        {
            // On edit id_regempenho_novo already holds the record key, so liquidar skips the
            // sqlserver lookup and links the new liquidação to this record.
            if (Util.confirmado("O sub-empenho não está liquidado! Deseja liquidá-lo agora?"))
            {
                try {
                    liquidar();
                } catch (SQLException ex) {
                    Logger.getLogger(SubEmpenhoOrcamentarioCad.class.getName()).log(Level.SEVERE, null, ex);
                    Util.erro("Falha ao gerar a liquidação automática.", ex);
                }
            }
        }
    }

    /**
     * Supplies the columns that no named field covers: exercício, órgão, the type 'SEO', the
     * original value, the parent's fornecedor, ficha, type, subelemento, modalidade, compra and
     * processo, competência and IMPRESSO 'N'. It also sets id_regempenho_novo, which liquidar uses
     * in aposInserir.
     */
    public CampoValor[] camposExtrasInserir()
    {
        // The sub number is taken again at save time, so it reflects numbers used since the parent
        // was selected, and txtSub shows the value actually saved.
        txtSub.setValue(getNsubEmpenho(Integer.parseInt(txtNumero.getText())));
        CampoValor[] campos = new CampoValor[14];
        campos[0] = new CampoValor(Global.exercicio+"","ID_EXERCICIO");
        campos[1] = new CampoValor(Global.Orgao.id,"ID_ORGAO");
        campos[2] = new CampoValor("SEO","TIPO_DESPESA");
        // VL_ORIGINAL keeps the value typed at creation.
        campos[3] = new CampoValor(txtValor.getText(),"VL_ORIGINAL");
        campos[4] = new CampoValor(id_fornecedor,"ID_FORNECEDOR");
        campos[5] = new CampoValor(id_ficha,"ID_FICHA");
        campos[6] = new CampoValor(tipo_empenho,"TIPO_EMPENHO");

        // The subelemento is read again from the parent row by id_regempenho. get(0) expects that
        // row to exist.
        String sql = "SELECT ID_SUBELEMENTO, ID_APLICACAO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
        String id_sub = acesso.getMatrizPura(sql).get(0)[0].toString();

        campos[7] = new CampoValor(id_sub,"ID_SUBELEMENTO");
        // Outside sqlserver the new key comes from GEN_ID_REGEMPENHO and is sent explicitly. On
        // sqlserver slot 8 stays null and id_regempenho_novo is reset to 0.
        if (!acesso.getSgbd().equals("sqlserver"))
        {
            id_regempenho_novo = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
            campos[8] = new CampoValor(id_regempenho_novo+"","ID_REGEMPENHO");
        }
        else
        {
            id_regempenho_novo = 0;
        }
        // COMP_CADASTRO records the competência in force when the row is created.
        campos[9] = new CampoValor(Global.Competencia.getValue()+"","COMP_CADASTRO");
        campos[10] = new CampoValor("N","IMPRESSO");
        campos[11] = new CampoValor(id_modalidade,"ID_MODALIDADE");
        campos[12] = new CampoValor(id_compra,"ID_COMPRA");
        campos[13] = new CampoValor(id_processo,"ID_PROCESSO");
        return campos;
    }

    /**
     * Sent on every save: the competência of today's date as COMP_ALTERACAO and the logged-in user
     * as OPERADOR.
     */
    public CampoValor[] camposExtrasSalvar()
    {
        CampoValor[] campos = new CampoValor[2];
        campos[0] = new CampoValor(Funcao.getCompetenciaHoje(acesso)+"","COMP_ALTERACAO");
        campos[1] = new CampoValor(Global.Usuario.login,"OPERADOR");
        return campos;
    }

    @Override
    public void fechar()
    {
        menu.fechar();
        super.fechar();
        if (callback != null)
        {
            callback.acao();
        }
    }

    /**
     * Selects a parent and, on insert, also resets the date to the parent's date.
     */
    private boolean selecionarEmpenho(int id)
    {
        return selecionarEmpenho(id,true);
    }

    /**
     * Loads the parent 'EMO' empenho with NUMERO 0 by its number in the current exercício and
     * órgão, and spreads it over the fields, labels and menu. It returns false when nothing
     * matches or anything throws. The inner join needs the parent's ficha to exist, while
     * fornecedor and subelemento may be missing.
     */
    private boolean selecionarEmpenho(int id, boolean atualizarData)
    {
        // Cleared first so an old detalhamento is not left showing when the lookup fails.
        txtDetalhamento.setText("");
        String sql = "SELECT F.NOME, E.ID_FICHA, E.VALOR, E.ID_FORNECEDOR, E.TIPO_EMPENHO, FD.ID_RECURSO, E.ID_REGEMPENHO, E.DATA, FD.CONSORCIO, FD.CONVENIO, SE.ID_DESPESA, E.ID_MODALIDADE, FD.ID_APLICACAO, E.ID_CONVENIO, E.ID_CONTRATO, E.ID_COMPRA, e.ID_PROCESSO "+
                     "FROM CONTABIL_EMPENHO E "+
                     "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                     "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.ID_ORGAO = E.ID_ORGAO\n"+
                     "LEFT JOIN CONTABIL_DESPESA SE ON SE.ID_REGDESPESA = E.ID_SUBELEMENTO\n "+
                     "WHERE E.ID_EMPENHO = "+id+" AND E.ID_EXERCICIO = "+Global.exercicio+" AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+" AND E.NUMERO = 0 AND E.TIPO_DESPESA = 'EMO'";
        Vector matriz = acesso.getVector(sql);
        try
        {
            if (matriz.isEmpty())
            {
                return false;
            }
            Object[] lin = (Object[])matriz.get(0);
            labFornecedor.setText(Util.extrairStr(lin[0]));
            // Called with the ficha from the row, before id_ficha is assigned two lines below.
            selecionarFicha(Util.extrairStr(lin[1]));
            id_fornecedor = Util.extrairStr(lin[3]);
            id_ficha = Util.extrairStr(lin[1]);
            tipo_empenho = Util.extrairStr(lin[4]);
            id_regempenho = Util.extrairInteiro(lin[6]);
            data_emp = Util.extrairDate(lin[7],acesso.getSgbd());
            isConsorcio = Util.extrairStr(lin[8]);
            isConvenio = Util.extrairStr(lin[9]);
            id_subelemento = Util.extrairStr(lin[10]);
            // A despesa id shorter than six characters makes substring throw. Control then lands
            // in the catch below and returns false, and the fields already set above keep their
            // new values.
            elemento = Util.extrairStr(lin[10]).substring(0,6);
            id_modalidade = Util.extrairStr(lin[11]);
            id_aplicacao = Util.extrairStr(lin[12]);
            // Convênio and contrato are copied from the parent only on insert, so on edit the
            // saved values stay.
            if (isInsercao())
            {
                txtConvenio.setText(Util.extrairStr(lin[13]));
                txtContrato.setText(Util.extrairStr(lin[14]));
            }
            id_compra = Util.extrairStr(lin[15]);
            id_processo = Util.extrairStr(lin[16]);
            // Disponível = empenhada - sub-empenhada - liquidada, so 1000, 600 and 100 show 300
            // available.
            double vlEmpenhada = getVlEmpenhada();
            double vlSubEmpenho = getVlSubEmpenho();
            double vlLiquidado = getVlEmpLiquidado();
            // txtDataFocusLost passes false so reloading the balances does not replace a date the
            // user just typed.
            if (isInsercao() && atualizarData)
            {
                txtData.setText(Util.parseSqlToBrDate(data_emp));
            }
            menu.txtEmpenhada.setText(Util.parseSqlToBrFloat(vlEmpenhada));
            menu.txtSubEmpenho.setText(Util.parseSqlToBrFloat(vlSubEmpenho));
            menu.txtLiquidado.setText(Util.parseSqlToBrFloat(vlLiquidado));
            menu.txtDisponivel.setText(Util.parseSqlToBrFloat(vlEmpenhada-vlSubEmpenho-vlLiquidado));
            // On insert the sub number and histórico are prefilled from the parent. On edit they
            // keep their saved values.
            if (isInsercao())
            {
                txtSub.setValue(getNsubEmpenho(id));
                txtHistorico.setText(getHistorico());
            }
            exibirDetalhamento();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Package-private setter, so the flag can be set from outside the form. Setting it to true
     * also tells the user that the sub-empenho is liquidated.
     */
    void setLiquidado(boolean liquidado)
    {
        this.liquidado = liquidado;
        if (liquidado)
        {
            JOptionPane.showMessageDialog(this, "O sub-empenho selecionado está liquidado.", "Informação", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The total already liquidated on the parent, shown in the menu.
     */
    private double getVlEmpLiquidado()
    {
        return Funcao.getSaldoLiquidado(acesso, id_regempenho);
    }

    /**
     * Shows or hides the panel that holds the save, cancel and help controls.
     */
    void exibirPnlInferior(boolean exibir)
    {
        pnlBaixo.setVisible(exibir);
    }

    /**
     * Shows the contrapartida account ("id - nome") of the parent's despesa, or a notice telling
     * the user to check the despesa classification. It uses its own connection from novaTransacao,
     * which the finally closes; errors on close are ignored.
     */
    private void exibirDetalhamento()
    {
        EddyConnection c = acesso.novaTransacao();
        try
        {
            String sql = "SELECT P.id_plano || ' - ' || P.nome AS contrapartida\n" +
                         "FROM contabil_empenho E\n" +
                         "INNER JOIN contabil_despesa D_ ON D_.id_regdespesa = E.id_subelemento\n" +
                         "INNER JOIN contabil_despesa D ON D.id_despesa = D_.id_despesa AND D.id_exercicio = " + Global.exercicio + "\n" +
                         "INNER JOIN contabil_plano_conta P ON P.id_regplano = D.id_contrapartida\n" +
                         "INNER JOIN contabil_plano_conta PR ON PR.id_regplano = D.id_contrapartida_resto\n" +
                         "WHERE E.id_regempenho = "+id_regempenho+"\n" +
                         "and d.nivel = 6";
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if(rs.next())
            {
                txtDetalhamento.setText(rs.getString("contrapartida"));
            }
            else
            {
                txtDetalhamento.setText("Detalhamento não encontrado, verifique na classificação da despesa!");
            }
        }
        catch (Exception ex)
        {
            Util.erro("Falha ao verificar detalhamento!",ex);
        }
        finally
        {
            try
            {
                c.close();
            }
            catch (SQLException ex)
            {
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        txtData = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        txtVencimento = new EddyFormattedTextField();
        jLabel26 = new JLabel();
        txtValor = new EddyNumericField();
        jLabel27 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtHistorico = new JTextArea();
        labSub = new JLabel();
        txtSub = new EddyNumericField();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        labFornecedor = new JLabel();
        labRecurso = new JLabel();
        labUnidade = new JLabel();
        labDespesa = new JLabel();
        labProjeto = new JLabel();
        txtDocumento = new JTextField();
        jLabel18 = new JLabel();
        txtPatrimonio = new JTextField();
        jLabel19 = new JLabel();
        labRetencao = new EddyLinkLabel();
        jLabel35 = new JLabel();
        txtContrato = new EddyFormattedTextField();
        jLabel34 = new JLabel();
        txtConvenio = new EddyFormattedTextField();
        pnlBaixo = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();
        txtEmissao = new EddyFormattedTextField();
        lblEmissao = new JLabel();
        txtDetalhamento = new JLabel();
        pnlLateral = new JPanel();
        pnlSaldo = new JPanel();
        jPanel3 = new JPanel();
        pnlTitulo2 = new JPanel();
        jLabel3 = new JLabel();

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
        pnlCorpo.setFont(new Font("Dialog", 0, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Empenho N°:");

        txtNumero.setDecimalFormat("");
        txtNumero.setIntegerOnly(true);
        // The parent number is stored in the ID_EMPENHO column.
        txtNumero.setName("ID_EMPENHO");
        // Leaving this field is what triggers the parent lookup on insert.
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

        txtData.setForeground(new Color(0, 51, 255));
        // The date fields use a day/month/year mask, which matches the parsing done in
        // isDataValida.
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
        // On key release txtDataKeyReleased can expand a typed day into a full date.
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data Empenho:");

        jLabel17.setFont(new Font("Dialog", 0, 11));
        jLabel17.setText("Vencimento");

        txtVencimento.setMask("##/##/####");
        txtVencimento.setName("VENCIMENTO");
        txtVencimento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtVencimentoFocusGained(evt);
            }
        });
        txtVencimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVencimentoKeyPressed(evt);
            }
        });

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setText("Valor Empenho:");

        txtValor.setFont(new Font("Dialog", 1, 12));
        txtValor.setName("VALOR");
        txtValor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("Histórico:");

        txtHistorico.setColumns(20);
        txtHistorico.setFont(new Font("Courier", 0, 12));
        txtHistorico.setLineWrap(true);
        txtHistorico.setRows(5);
        txtHistorico.setWrapStyleWord(true);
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

        labSub.setFont(new Font("Dialog", 1, 11));
        labSub.setText("-");

        // The sub number is shown but not typed: selecionarEmpenho and camposExtrasInserir set it.
        txtSub.setEditable(false);
        txtSub.setDecimalFormat("");
        txtSub.setFocusable(false);
        txtSub.setIntegerOnly(true);
        txtSub.setName("NUMERO");
        txtSub.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSubFocusLost(evt);
            }
        });
        txtSub.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtSubKeyReleased(evt);
            }
        });

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Documento:");

        jPanel2.setBackground(new Color(255, 255, 255));

        labFornecedor.setFont(new Font("Dialog", 1, 14));
        labFornecedor.setText("Benefíciario");

        labRecurso.setFont(new Font("Dialog", 0, 11));
        labRecurso.setForeground(new Color(0, 102, 0));
        labRecurso.setText("Recurso");

        labUnidade.setFont(new Font("Dialog", 0, 11));
        labUnidade.setForeground(new Color(0, 0, 153));
        labUnidade.setText("Unidade");

        labDespesa.setFont(new Font("Dialog", 1, 11));
        labDespesa.setForeground(new Color(204, 0, 0));
        labDespesa.setText("Despesa");

        labProjeto.setFont(new Font("Dialog", 0, 11));
        labProjeto.setForeground(new Color(255, 153, 0));
        labProjeto.setText("Proj./Ativ./Op.:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(2, 2, 2)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(labRecurso, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                    .add(labUnidade, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                    .add(labDespesa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(labFornecedor, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .add(labProjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(labFornecedor)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labDespesa)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labProjeto)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labUnidade)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labRecurso))
        );

        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        jLabel18.setFont(new Font("Dialog", 0, 11));
        jLabel18.setText("Patrimônio:");

        // The empty name keeps patrimônio out of the empenho row. It is written to the liquidação
        // instead.
        txtPatrimonio.setName("");
        txtPatrimonio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPatrimonioKeyPressed(evt);
            }
        });

        jLabel19.setFont(new Font("Dialog", 0, 11));
        jLabel19.setText("Detalhamento:");

        labRetencao.setBackground(new Color(255, 255, 255));
        labRetencao.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png")));
        labRetencao.setText("Visualizar Retenções");
        labRetencao.setFont(new Font("Dialog", 0, 11));
        labRetencao.setName("");
        labRetencao.setOpaque(false);
        // A click opens the retention dialog. The link is hidden on insert.
        labRetencao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labRetencaoMouseClicked(evt);
            }
        });

        jLabel35.setFont(new Font("Dialog", 0, 11));
        jLabel35.setText("Contrato:");

        txtContrato.setFont(new Font("Dialog", 0, 11));
        // The contrato and convênio masks are also used to strip the typed text before existence
        // checks.
        txtContrato.setMask("####/####-########");
        txtContrato.setName("ID_CONTRATO");

        jLabel34.setFont(new Font("Dialog", 0, 11));
        jLabel34.setText("Convênio:");

        txtConvenio.setFont(new Font("Dialog", 0, 11));
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO");

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(0, 102, 0));
        btnIncluir.setFont(new Font("Dialog", 1, 11));
        btnIncluir.setForeground(new Color(255, 255, 255));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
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
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(0, 0, 0)
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(8, 8, 8)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        txtEmissao.setFont(new Font("Dialog", 1, 11));
        txtEmissao.setMask("##/##/####");
        // The empty name keeps the emission date out of the empenho row; liquidar writes it as
        // DT_EMISSAO.
        txtEmissao.setName("");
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

        lblEmissao.setFont(new Font("Dialog", 1, 11));
        lblEmissao.setText("Emissão Nota:");

        txtDetalhamento.setFont(new Font("Dialog", 0, 11));
        txtDetalhamento.setText("Detalhamento");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel15)
                    .add(jLabel27)
                    .add(jLabel26)
                    .add(jLabel19)
                    .add(jLabel1)
                    .add(jLabel16))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(txtDocumento)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel18)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtPatrimonio))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(labSub)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtSub, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(lblEmissao)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtEmissao, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtValor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(labRetencao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtData, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(jLabel17)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(jLabel35)))
                                .add(18, 18, 18)
                                .add(txtContrato, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel34)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
                            .add(txtDetalhamento))
                        .add(0, 26, Short.MAX_VALUE)))
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jScrollPane1)
                .add(10, 10, 10))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lblEmissao)
                        .add(txtEmissao, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .add(labSub)
                        .add(txtSub, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel15)))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16)
                    .add(jLabel17)
                    .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel35)
                    .add(txtContrato, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel34)
                    .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel19)
                    .add(txtDetalhamento))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(jLabel18)
                    .add(txtPatrimonio, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel26)
                    .add(txtValor, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(labRetencao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jLabel27)
                .add(4, 4, 4)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(30, 30, 30)
                .add(pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pnlCentro.add(pnlCorpo, BorderLayout.NORTH);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);

        pnlLateral.setBackground(new Color(255, 255, 255));

        pnlSaldo.setBackground(new Color(255, 255, 255));
        pnlSaldo.setLayout(new BorderLayout());

        jPanel3.setBackground(new Color(204, 204, 204));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jLabel3.setFont(new Font("Tahoma", 1, 11));
        jLabel3.setText("Saldos");

        GroupLayout pnlTitulo2Layout = new GroupLayout(pnlTitulo2);
        pnlTitulo2.setLayout(pnlTitulo2Layout);
        pnlTitulo2Layout.setHorizontalGroup(
            pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTitulo2Layout.createSequentialGroup()
                .add(jLabel3, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlTitulo2Layout.setVerticalGroup(
            pnlTitulo2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel3, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        GroupLayout pnlLateralLayout = new GroupLayout(pnlLateral);
        pnlLateral.setLayout(pnlLateralLayout);
        pnlLateralLayout.setHorizontalGroup(
            pnlLateralLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlLateralLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlLateralLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(pnlTitulo2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlSaldo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(18, Short.MAX_VALUE))
        );
        pnlLateralLayout.setVerticalGroup(
            pnlLateralLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlLateralLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlLateralLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlLateralLayout.createSequentialGroup()
                        .add(pnlTitulo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlSaldo, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // The side panel holding the balance menu sits on the east edge of the form.
        add(pnlLateral, BorderLayout.EAST);
    }//GEN-END:initComponents

    private void labRetencaoMouseClicked(MouseEvent evt)//GEN-FIRST:event_labRetencaoMouseClicked
    {//GEN-HEADEREND:event_labRetencaoMouseClicked
        getRetencao();
    }//GEN-LAST:event_labRetencaoMouseClicked
    /**
     * The date for which the parent and balances were last loaded. It is compared on focus loss to
     * avoid needless reloads.
     */
    private String ult_data = "";
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel3;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JLabel labDespesa;
    private JLabel labFornecedor;
    private JLabel labProjeto;
    private JLabel labRecurso;
    public EddyLinkLabel labRetencao;
    private JLabel labSub;
    private JLabel labUnidade;
    private JLabel lblEmissao;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlLateral;
    private JPanel pnlSaldo;
    private JPanel pnlTitulo2;
    public EddyFormattedTextField txtContrato;
    public EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JLabel txtDetalhamento;
    private JTextField txtDocumento;
    private EddyFormattedTextField txtEmissao;
    private JTextArea txtHistorico;
    private EddyNumericField txtNumero;
    private JTextField txtPatrimonio;
    private EddyNumericField txtSub;
    private EddyNumericField txtValor;
    private EddyFormattedTextField txtVencimento;
    // End of variables declaration//GEN-END:variables

    private void txtDataFocusLost(FocusEvent evt)//GEN-FIRST:event_txtDataFocusLost
    {//GEN-HEADEREND:event_txtDataFocusLost
        // The balances depend on the typed date through getVlEmpenhada, so a changed date with a
        // numeric parent number reloads the parent without resetting the date.
        if (!ult_data.equals(txtData.getText()) && Util.isInteger(txtNumero.getText()))
        {
            selecionarEmpenho(Integer.parseInt(txtNumero.getText()),false);
            ult_data = txtData.getText();
        }
    }//GEN-LAST:event_txtDataFocusLost

    private void txtPatrimonioKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtPatrimonioKeyPressed
    {//GEN-HEADEREND:event_txtPatrimonioKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtPatrimonioKeyPressed

    private void txtHistoricoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtHistoricoKeyPressed
    {//GEN-HEADEREND:event_txtHistoricoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtHistoricoKeyPressed

    private void txtValorKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtValorKeyPressed
    {//GEN-HEADEREND:event_txtValorKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtValorKeyPressed

    private void txtDocumentoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtDocumentoKeyPressed
    {//GEN-HEADEREND:event_txtDocumentoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDocumentoKeyPressed

    private void txtVencimentoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtVencimentoKeyPressed
    {//GEN-HEADEREND:event_txtVencimentoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtVencimentoKeyPressed

    private void txtDataKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtDataKeyPressed
    {//GEN-HEADEREND:event_txtDataKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void txtNumeroKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtNumeroKeyPressed
    {//GEN-HEADEREND:event_txtNumeroKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtNumeroKeyPressed

    private void txtVencimentoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtVencimentoFocusGained
    {//GEN-HEADEREND:event_txtVencimentoFocusGained
        txtVencimento.selectAll();
    }//GEN-LAST:event_txtVencimentoFocusGained

    private void txtDataFocusGained(FocusEvent evt)//GEN-FIRST:event_txtDataFocusGained
    {//GEN-HEADEREND:event_txtDataFocusGained
        txtData.selectAll();
    }//GEN-LAST:event_txtDataFocusGained

    private void txtDocumentoKeyReleased(KeyEvent evt)//GEN-FIRST:event_txtDocumentoKeyReleased
    {//GEN-HEADEREND:event_txtDocumentoKeyReleased
        // The document text is cut to 25 characters as it is typed.
        if (txtDocumento.getText().length() > 25)
        {
            txtDocumento.setText(txtDocumento.getText().substring(0, 25));
        }
    }//GEN-LAST:event_txtDocumentoKeyReleased

    private void formFocusGained(FocusEvent evt)//GEN-FIRST:event_formFocusGained
    {//GEN-HEADEREND:event_formFocusGained
        // Whenever the form itself gains focus, focus moves on to the parent number.
        txtNumero.requestFocus();
    }//GEN-LAST:event_formFocusGained

    private void txtNumeroFocusLost(FocusEvent evt)//GEN-FIRST:event_txtNumeroFocusLost
    {//GEN-HEADEREND:event_txtNumeroFocusLost
        boolean limpar = false;
        if (isInsercao())
        {
            if (Util.isInteger(txtNumero.getText()))
            {
                if (!selecionarEmpenho(Integer.parseInt(txtNumero.getText())))
                {
                    JOptionPane.showMessageDialog(this,"Empenho não existe!","Atenção",JOptionPane.WARNING_MESSAGE);
                    limpar = true;
                }
                else if (Funcao.getSaldoLiquidado(acesso,id_regempenho) != 0)
                {
                    Util.mensagemAlerta("Esse empenho está liquidado!");
                    limpar = true;
                }
            }
        }
        if (limpar)
        {
            txtNumero.requestFocus();
            txtNumero.setText("");
            txtSub.setText("0");
            selecionarFicha("");
        }
    }//GEN-LAST:event_txtNumeroFocusLost

    private void txtSubKeyReleased(KeyEvent evt)//GEN-FIRST:event_txtSubKeyReleased
    {//GEN-HEADEREND:event_txtSubKeyReleased
        
    }//GEN-LAST:event_txtSubKeyReleased

    private void txtSubFocusLost(FocusEvent evt)//GEN-FIRST:event_txtSubFocusLost
    {//GEN-HEADEREND:event_txtSubFocusLost
        
    }//GEN-LAST:event_txtSubFocusLost

    private void txtHistoricoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtHistoricoFocusGained
    {//GEN-HEADEREND:event_txtHistoricoFocusGained
        // Scrolls the body so the histórico is in view, then selects its text for overtyping.
        pnlCorpo.scrollRectToVisible(txtHistorico.getBounds());
        txtHistorico.selectAll();
    }//GEN-LAST:event_txtHistoricoFocusGained

    private void btnIncluirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnIncluirActionPerformed
    {//GEN-HEADEREND:event_btnIncluirActionPerformed
        if (aplicar())
        {
            novoRegistro();
        }
        else if (getUltimaMsgErro() != null)
        {
            Util.erro("Falha ao salvar.",getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {//GEN-HEADEREND:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnSalvarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnSalvarActionPerformed
    {//GEN-HEADEREND:event_btnSalvarActionPerformed
        if (aplicar())
        {
            novoRegistro();
            fechar();
        }
        else if (getUltimaMsgErro() != null)
        {
            Util.erro("Falha ao salvar.",getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void txtDataKeyReleased(KeyEvent evt)//GEN-FIRST:event_txtDataKeyReleased
    {//GEN-HEADEREND:event_txtDataKeyReleased
        // When only the two day digits have been typed, the text is completed with the competência
        // month as two digits, so month 3 becomes 03, followed by the exercício year.
        if (Util.desmascarar("  /  /    ",txtData.getText()).length() == 2)
        {
            txtData.setText(txtData.getText().substring(0, 2) +
            Util.formatar("00",Global.Competencia.mes)+Global.exercicio);
        }
    }//GEN-LAST:event_txtDataKeyReleased

    /**
     * Opens the help page for this form in the browser.
     */
    private void labAjuda1MouseClicked(MouseEvent evt)//GEN-FIRST:event_labAjuda1MouseClicked
    {//GEN-HEADEREND:event_labAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Sub-Empenhos Orçamentários");
    }//GEN-LAST:event_labAjuda1MouseClicked

    private void txtEmissaoFocusGained(FocusEvent evt)//GEN-FIRST:event_txtEmissaoFocusGained
    {//GEN-HEADEREND:event_txtEmissaoFocusGained
    }//GEN-LAST:event_txtEmissaoFocusGained

    private void txtEmissaoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtEmissaoKeyPressed
    {//GEN-HEADEREND:event_txtEmissaoKeyPressed
    }//GEN-LAST:event_txtEmissaoKeyPressed
}
