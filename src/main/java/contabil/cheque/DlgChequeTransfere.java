/*
 * A modal dialog that takes a bank account and an inclusive range of cheque numbers, then creates
 * resource transfers for the cheques in that range. Each transfer is a header row in
 * CONTABIL_TRANSF_RECURSO with item rows in CONTABIL_TRANSF_RECURSO_ITEM, and each one is opened
 * in a TransferenciaRecursoCad editor. The constructor fills the account combo from the database.
 * Pressing Ok runs executarTransferencia, which warns about transfers already tied to cheques in
 * the range and then calls fazerTransfAutomatica. Every query is built from the selected account,
 * the two number fields, Global.Orgao.id and Global.exercicio, and runs through the shared Acesso
 * object. The Firebird variant of each query compares the result of DIGITSONLY(NUMERO) instead of
 * NUMERO itself.
 */
package contabil.cheque;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyNumericField;
import componente.Util;

import contabil.Global;
import contabil.transf.TransferenciaRecursoCad;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Apart from the Swing components, the only state is the Acesso object. Each query builder reads
 * the range fields and the account combo again, so their contents at the moment Ok is pressed
 * decide every statement.
 */
public class DlgChequeTransfere extends javax.swing.JDialog {

    /**
     * Database access used for every query, insert and key generation; its isFirebird() result
     * decides which SQL dialect branch each method builds.
     */
    private Acesso acesso;

    /**
     * Opens as an application-modal dialog with no owner frame. initComponents must run first
     * because labMsg and txtConta only exist afterwards. pMensagem becomes the heading text shown
     * above the fields.
     */
    public DlgChequeTransfere(Acesso pAcesso, String pMensagem) {
        super((JFrame)null, true);
        acesso = pAcesso;
        initComponents();
        labMsg.setText(pMensagem);
        setLocationRelativeTo(null);
        preencherConta();
    }

    /**
     * Tells whether any transfer already references a cheque whose number lies in the inclusive
     * range typed in the two fields. The check uses the number range alone, with no organ or
     * account condition. It returns true when the count read from the first row is above zero.
     */
    private boolean existeTransferencia() {
        String sql = "";
        if (acesso.isFirebird()) {
            // The Firebird branch compares the numeric RESULT of DIGITSONLY applied to NUMERO, so
            // a number stored with non-digit characters is matched by its digits alone. The other
            // dialect compares NUMERO directly.
            sql = "select count(*) \n" +
                    "from CONTABIL_TRANSF_RECURSO R \n" +
                    "inner join CONTABIL_CHEQUE ch on ch.ID_CHEQUE = r.ID_CHEQUE\n" +
                    "where ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n" +
                    " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")";
        } else {
            sql = "select count(*) \n" +
                    "from CONTABIL_TRANSF_RECURSO R \n" +
                    "inner join CONTABIL_CHEQUE ch on ch.ID_CHEQUE = r.ID_CHEQUE\n" +
                    "where ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n" +
                    " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText());
        }

        // count(*) always yields one row, so reading row zero, column zero holds even when nothing
        // matches; the count is then 0.
        Vector vct = acesso.getVector(sql);
        return Util.extrairInteiro(((Object[]) vct.get(0))[0]) > 0;
    }

    /**
     * Loads the active, non-cash accounts of the current organ into txtConta, ordered by account
     * id. Each item's label joins the first selected column with the other three. Its id is the
     * first column as text, which fazerTransfAutomatica later parses with Integer.parseInt.
     */
    private void preencherConta() {
        String sql = "SELECT C.ID_CONTA, C.NOME, B.NOME, C.NUMERO FROM CONTABIL_CONTA C "
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + " WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ATIVO = 'S' "
                + " AND C.CAIXA = 'N'\nORDER BY C.ID_CONTA";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            txtConta.addItem(new CampoValor(qry.getCurrentRow().getInt(1) + " - "
                    + qry.getCurrentRow().getString(3) + " "
                    + qry.getCurrentRow().getString(2) + " "
                    + qry.getCurrentRow().getString(4), qry.getCurrentRow().getString(1)));
        }
    }

    /**
     * Entry point from the Ok button. When transfers already exist for the range, the user must
     * confirm before new ones are generated; declining returns before any insert.
     */
    private void executarTransferencia() {
        if (existeTransferencia()) {
            if (!Util.confirmado("Existe Transferência de recurso dos cheques selecionados.\nDeseja Continuar?")) {
                return;
            }
        }
        
        fazerTransfAutomatica();
    }

    /**
     * Generates transfers for the selected account's cheques in the typed range. It counts cheques
     * flagged VARIOS_POR_EMPENHO 'S' and 'N' and refuses a range that mixes both, because the
     * commitment and account queries are built differently for each kind. It then groups cheques
     * by supplier and resource and finds the accounts each group maps to. For each account it
     * inserts a header and its items, then opens that header in a modal editor before moving to
     * the next.
     */
    public void fazerTransfAutomatica() {
        // Without a selection there is no account id to filter by, so the method warns and stops
        // before any query runs.
        if (txtConta.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione uma conta!");
            return;
        }
        
        // The combo item id is the account id as text; a non-numeric id would throw
        // NumberFormatException here.
        int id_conta = Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId());
        
        String sql_cheque;
        String sql_;
        if (acesso.isFirebird()) {
            // Counts cheques of this organ and account in the range that carry the 'S' flag.
            sql_ = "select count(*) from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n((select RESULT from DIGITSONLY(NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND (select RESULT from DIGITSONLY(NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'S' and ID_CONTA = " + id_conta;
        } else {
            sql_ = "select count(*) from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n ( NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'S' and ID_CONTA = " + id_conta;
        }
        
        int countVariosPorEmp = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql_);

        // The same count for the 'N' flag. Cheques with any other flag value fall in neither
        // count.
        if (acesso.isFirebird()) {
            sql_ = "select count(*) from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n((select RESULT from DIGITSONLY(NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND (select RESULT from DIGITSONLY(NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'N' and ID_CONTA = " + id_conta;
        } else {
            sql_ = "select count(*) from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n ( NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'N' and ID_CONTA = " + id_conta;
        }
        
        int countNorm = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql_);

        // Example: 2 'S' and 5 'N' cheques makes both counts non-zero, so the method alerts and
        // returns. 0 and 5 selects simple mode; 3 and 0 selects grouped mode. Both zero also
        // passes and follows simple mode.
        if (countVariosPorEmp != 0 && countNorm != 0) {
            Util.mensagemAlerta("Há cheques 'múltiplos por empenho' e lançamentos simples no intervalo! Não é possível continuar.");
            return;
        }
        
        // Key of the transfer being built: ID_TRANSFERE, ID_EXERCICIO and ID_ORGAO. The same array
        // is refilled for every header and handed to each editor.
        String[] chave = new String[] {"ID_TRANSFERE", "ID_EXERCICIO", "ID_ORGAO"};
        
        if (acesso.isFirebird()) {
            // Returns one row per supplier, organ, account and resource among the range's cheques
            // of the selected account, with retention and value summed. The loop reads index 0
            // (supplier), 2 (cheque account) and 3 (resource). Commitments of the current and
            // earlier exercises are included.
            sql_cheque = "select e.ID_FORNECEDOR, ch.ID_ORGAO, ch.ID_CONTA, ch.ID_RECURSO, sum(ch.VL_RETENCAO), sum(ch.VALOR)\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = ch.ID_REGEMPENHO\n"
                    + "where ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand e.id_exercicio <= " + Global.exercicio + " and ch.ID_CONTA = " + id_conta + "\ngroup by e.ID_FORNECEDOR, ch.ID_ORGAO, ch.ID_CONTA, ch.ID_RECURSO";
        } else {
            sql_cheque = "select e.ID_FORNECEDOR, ch.ID_ORGAO, ch.ID_CONTA, ch.ID_RECURSO, sum(ch.VL_RETENCAO), sum(ch.VALOR)\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = ch.ID_REGEMPENHO\n"
                    + "where ( ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand e.id_exercicio <= " + Global.exercicio + " and ch.ID_CONTA = " + id_conta + "\ngroup by e.ID_FORNECEDOR, ch.ID_ORGAO, ch.ID_CONTA, ch.ID_RECURSO";
        }

        String sql_empenho;
        // Simple mode gives one row per commitment of the selected account's cheques, with cheque
        // values summed. The loop appends the supplier, destination account and range filters plus
        // the GROUP BY, so this string never runs alone. Columns 0, 3, 4, 5 and 7 are read:
        // commitment, organ, value, retention and application resource.
        if (countVariosPorEmp == 0) {
            sql_empenho = "select ch.ID_REGEMPENHO, null, null, ch.ID_ORGAO, SUM(ch.VALOR), \n"
                    + "coalesce(CH.VL_RETENCAO, 0), e.TIPO_DESPESA, fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO \n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = ch.ID_REGEMPENHO \n"
                    + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
                    + "inner join CONTABIL_CONTA_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO\n"
                    + "where ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ch.ID_CONTA = " + id_conta;
        } else {
            // Grouped mode first collects the distinct cheque groups the range touches. Used as a
            // subquery, it picks up every commitment of those groups, including ones whose own
            // cheques fall outside the range.
            if (acesso.isFirebird()) {
                sql_ = "select distinct GRUPO_CHEQUE from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n((select RESULT from DIGITSONLY(NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND (select RESULT from DIGITSONLY(NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'S' and ID_CONTA = " + id_conta;
            } else {
                sql_ = "select distinct GRUPO_CHEQUE from CONTABIL_CHEQUE where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and"
                    + "\n( NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + "AND NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nAND VARIOS_POR_EMPENHO = 'S' and ID_CONTA = " + id_conta;
            }
            
            // Counts retention rows whose liquidation id is at or above the commitment's latest
            // annulled liquidation, plus rows without a liquidation. With no annulled liquidation,
            // coalesce falls back to the row's own id and every row counts. Example: annulled
            // liquidations 3 and 5 mean retentions on liquidations 5 and 6 count, while one on 4
            // does not.
            String vl_retido = "SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R "
                    + " WHERE R.ID_REGEMPENHO = e.ID_REGEMPENHO AND R.ID_ORGAO = e.ID_ORGAO AND R.ID_EXERCICIO = e.ID_EXERCICIO "
                    + "and (R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";
            
            // Sums every liquidation row of the commitment, with no condition on ANULACAO.
            String vl_liquidado = "select sum(L.VALOR) from CONTABIL_LIQUIDACAO L where\n"
                    + "L.ID_REGEMPENHO = e.ID_REGEMPENHO";
            
            // Grouped-mode value is liquidated minus retained, each defaulting to 0; liquidated
            // 1000 and retained 150 give VALOR 850 and VL_RETENCAO 150. distinct collapses the
            // repeats that arise when several cheques of a group share one commitment. Only
            // commitments of the current exercise qualify here.
            sql_empenho = "select distinct e.ID_REGEMPENHO, null, null, ch.ID_ORGAO, coalesce((" + vl_liquidado + "), 0) - coalesce((" + vl_retido + "), 0) as VALOR, "
                    + "coalesce((" + vl_retido + "), 0) as VL_RETENCAO, e.TIPO_DESPESA, "
                    + "fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO"
                    + "\nfrom CONTABIL_CHEQUE ch "
                    + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = ch.ID_REGEMPENHO"
                    + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO"
                    + "\ninner join CONTABIL_CONTA_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                    + "\nwhere ch.GRUPO_CHEQUE in (" + sql_ + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\nand e.id_exercicio = " + Global.exercicio;
        }

        // Selects the account linked through CONTABIL_CONTA_RECURSO to the resource of each
        // commitment's expense record, plus the organ and cheque date. Columns 0, 3 and 4 feed the
        // header insert, and column 0 becomes the account filter of the commitment query.
        // Resources whose id begins with '01110' are left out.
        String sql;
        if (countVariosPorEmp != 0) {
            // Grouped mode joins every cheque of the same group as CH_, so accounts come from all
            // commitments the group pays. The number range still applies to the outer cheque.
            if (acesso.isFirebird()) {
                sql = "select distinct r.ID_CONTA, null, null, ch.ID_ORGAO, ch.DATA\n"
                        + "from CONTABIL_CHEQUE ch \n"
                        + "inner join CONTABIL_CHEQUE CH_ on CH_.GRUPO_CHEQUE = ch.GRUPO_CHEQUE\n"
                        + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = CH_.ID_REGEMPENHO\n"
                        + "inner join CONTABIL_FICHA_DESPESA fh on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                        + "where ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                        + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                        + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + "\nand substring(R.ID_RECURSO from 1 for 5) not in ( '01110') "
                        + "and ch.ID_CONTA = " + id_conta;
            } else {
                sql = "select distinct r.ID_CONTA, null, null, ch.ID_ORGAO, ch.DATA\n"
                        + "from CONTABIL_CHEQUE ch \n"
                        + "inner join CONTABIL_CHEQUE CH_ on CH_.GRUPO_CHEQUE = ch.GRUPO_CHEQUE\n"
                        + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = CH_.ID_REGEMPENHO\n"
                        + "inner join CONTABIL_FICHA_DESPESA fh on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                        + "where (ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                        + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                        + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + "\nand substring(R.ID_RECURSO from 1 for 5) not in ( '01110') "
                        + "and ch.ID_CONTA = " + id_conta;
            }
        } else if (acesso.isFirebird()) {
            // Simple mode has no ch.ID_CONTA condition, so accounts come from the organ's cheques
            // in the range whatever account they belong to. The loop later narrows the rows by
            // supplier.
            sql = "select distinct r.ID_CONTA, null, null, ch.ID_ORGAO, ch.DATA\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = ch.ID_REGEMPENHO \n"
                    + "inner join CONTABIL_FICHA_DESPESA fh on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "where ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand substring(R.ID_RECURSO from 1 for 5) not in ('01110')";
        } else {
            sql = "select distinct r.ID_CONTA, null, null, ch.ID_ORGAO, ch.DATA\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = ch.ID_REGEMPENHO \n"
                    + "inner join CONTABIL_FICHA_DESPESA fh on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "where ( ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand substring(R.ID_RECURSO from 1 for 5) not in ('01110')";
        }

        // percorre cada fornecedor encontrado na tabela de cheques
        Vector vc = acesso.getVector(sql_cheque);
        // An empty result means no cheque of the selected account and organ in the range joins to
        // a commitment; only an information message is shown.
        if (vc.isEmpty()) {
            Util.mensagemInformacao("Não há registros no intervalo digitado!");
        } else {
            for (int i = 0; i < vc.size(); i++) {
                Object[] lin_ch = (Object[]) vc.get(i);

                // Characters 1 to 4 of the group's resource id choose the branch. "1110" leads to
                // the else branch, which transfers from the resource's account to the cheque
                // account. Anything else leads to this branch, which transfers retained amounts
                // with no destination account. A resource id shorter than five characters makes
                // substring throw StringIndexOutOfBoundsException.
                if ( !(Util.extrairStr(lin_ch[3]).substring(1,5).equals("1110")) ){
                    // Only cheques of this supplier with retention above zero produce rows here,
                    // and each distinct row becomes one transfer header.
                    Vector vct = acesso.getVector(sql + "\nand ch.VL_RETENCAO > 0 and e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]));
                    
                    for (int x = 0; x < vct.size(); x++) {
                        
                        Object[] lin = (Object[]) vct.get(x);
                        // In this branch the key is generated before the insert for both dialects,
                        // so chave[0] is known before the header exists.
                        chave[0] = String.valueOf(acesso.gerarChave("CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE", ""));
                        chave[1] = String.valueOf(Global.exercicio);
                        chave[2] = Global.Orgao.id;
                        
                        // The header puts the organ from column 3 into ID_ORGAO, ID_ORIGEM and
                        // ID_DESTINO. The resource-linked account from column 0 becomes the origin
                        // account, and the destination account is left null.
                        String sql_insert = "insert into CONTABIL_TRANSF_RECURSO \n"
                                + "(ID_TRANSFERE, ID_CHEQUE, DATA, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO) \n"
                                + "values (" + chave[0] + ", " + Util.extrairInteiro(lin[1]) + ","
                                + Util.parseSqlDate(lin[4], Global.gAcesso.getSgbd()) + "," + Global.exercicio + "," + Util.quotarStr(Util.extrairStr(lin[3]))
                                + "," + Util.quotarStr(Util.extrairStr(lin[3])) + "," + Util.extrairInteiro(lin[0])
                                + "," + Util.quotarStr(Util.extrairStr(lin[3])) + ", null)";
                        // A failed insert is reported and this destination account is skipped.
                        if (!acesso.executarSQLDireto(sql_insert)) {
                            Util.erro("Falha ao salvar transferencia.", acesso.getUltimaMensagem());
                            continue;
                        }
                        // This origin account id feeds both the r.ID_CONTA filter of the
                        // commitment query and the verificarRecurso check below.
                        String id_con = Util.extrairStr(lin[0]);

                        String sql2;
                        if (acesso.isFirebird()) {
                            // Narrows the commitment query to this supplier and to commitments
                            // whose resource links to the origin account. The range condition is
                            // repeated because simple-mode sql_empenho lacks it. GROUP BY is added
                            // only in simple mode, whose SUM requires it.
                            sql2 = sql_empenho + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]) + " and r.ID_CONTA = " + id_con + "\nand((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                                + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                                + (countVariosPorEmp == 0 ? "\nGROUP BY CH.ID_REGEMPENHO,  ch.ID_ORGAO, ch.ID_REGEMPENHO,  e.TIPO_DESPESA, fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO ,CH.VL_RETENCAO" : "");
                        } else {
                            sql2 = sql_empenho + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]) + " and r.ID_CONTA = " + id_con + "\nand(ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                                + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                                + (countVariosPorEmp == 0 ? "\nGROUP BY CH.ID_REGEMPENHO,  ch.ID_ORGAO, ch.ID_REGEMPENHO,  e.TIPO_DESPESA, fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO ,CH.VL_RETENCAO" : "");
                        }
                        Vector vct_emp = acesso.getVector(sql2);

                        for (int y = 0; y < vct_emp.size(); y++) {
                            Object[] lin_emp = (Object[]) vct_emp.get(y);
                            // An item is written only when the commitment value, truncated to two
                            // decimals, is positive and the origin account is linked to the
                            // application resource. Example: a value of 0.004 truncates to 0.00
                            // and is skipped.
                            if (Util.truncarValor(Util.extrairDouble(lin_emp[4]), 2) > 0
                                    && verificarRecurso(id_con, Util.extrairStr(lin_emp[7]))) {
                                double vl_retencao = Util.extrairDouble(lin_emp[5]);

                                // Here both VL_RETENCAO and VALOR take the commitment's retention
                                // amount, so the transfer carries the retained portion.
                                String sql_insert_item = "insert into CONTABIL_TRANSF_RECURSO_ITEM \n"
                                        + "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_TRANSFERE, VL_RETENCAO, VALOR) \n"
                                        + "values (" + Util.extrairInteiro(lin_emp[0]) + "," + Util.quotarStr(Util.extrairStr(lin_emp[3]))
                                        + "," + Global.exercicio + "," + chave[0] + "," + vl_retencao + "," + vl_retencao + ")";
                                // A failed item is reported, but the loop continues with the other
                                // items and still opens the editor.
                                if (!acesso.executarSQLDireto(sql_insert_item)) {
                                    Util.erro("Falha ao salvar item da transferencia.", acesso.getUltimaMensagem());
                                }
                            }
                        }

                        // Abrir a Transferencia criada
                        final JDialog dlgTransfere = new JDialog(this, true);
                        // The editor calls this callback to close its hosting dialog, which ends
                        // the blocking setVisible below.
                        Callback callbackFechar = new Callback() {
                            @Override
                            public void acao() {
                                dlgTransfere.dispose();
                            }
                        };
                        // The editor receives the key of the header just inserted and the
                        // comma-separated origin accounts of the range. isInsercao is set after
                        // construction, before the dialog is shown.
                        TransferenciaRecursoCad form = new TransferenciaRecursoCad(callbackFechar, acesso, buscarContasOrigem(), chave);
                        form.isInsercao = true;
                        dlgTransfere.setLayout(new BorderLayout());
                        dlgTransfere.setSize(700, 510);
                        dlgTransfere.setLocationRelativeTo(null);
                        dlgTransfere.add(form, BorderLayout.CENTER);
                        dlgTransfere.setTitle("Transferência de Recursos");
                        // The dialog is modal, so setVisible blocks until disposal. Each transfer
                        // is therefore edited before the loop overwrites chave with the next key.
                        dlgTransfere.setVisible(true);
                    }
                } else {
                    
                    Vector vct;
                    // Only rows whose resource-linked account differs from the cheque's account,
                    // for this supplier. A cheque already paid from the resource's own account
                    // gets no transfer.
                    vct = acesso.getVector(sql + "\nand ch.ID_CONTA <> r.ID_CONTA "
                            + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]));

                    for (int z = 0; z < vct.size(); z++) {
                        
                        Object[] lin = (Object[]) vct.get(z);
                        chave[1] = String.valueOf(Global.exercicio);
                        chave[2] = Global.Orgao.id;
                        String sql_insert = "";

                        // Firebird takes the key from gerarChave and inserts it explicitly. The
                        // other dialect omits ID_TRANSFERE and reads the generated value back.
                        // Either way chave[0] holds the new id before the items reference it.
                        if (acesso.isFirebird()) {
                            chave[0] = String.valueOf(acesso.gerarChave("CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE", ""));
                            // Unlike the first branch, this header names the cheque account from
                            // the supplier group (column 2) as destination, with the
                            // resource-linked account as origin.
                            sql_insert = "insert into CONTABIL_TRANSF_RECURSO \n"
                                    + "(ID_TRANSFERE, ID_CHEQUE, DATA, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO) \n"
                                    + "values (" + chave[0] + ", " + Util.extrairInteiro(lin[1]) + ","
                                    + Util.parseSqlDate(lin[4], Global.gAcesso.getSgbd()) + "," + Global.exercicio + "," + Util.quotarStr(Util.extrairStr(lin[3]))
                                    + "," + Util.quotarStr(Util.extrairStr(lin[3])) + "," + Util.extrairInteiro(lin[0])
                                    + "," + Util.quotarStr(Util.extrairStr(lin[3])) + "," + Util.extrairStr(lin_ch[2]) + ")";
                        
                                // On failure the header, its items and its editor are all skipped.
                                if (!acesso.executarSQLDireto(sql_insert)) {
                                    Util.erro("Falha ao salvar transferencia.", acesso.getUltimaMensagem());
                                    continue;
                                }
                        } else {
                            sql_insert = "insert into CONTABIL_TRANSF_RECURSO \n"
                                    + "(ID_CHEQUE, DATA, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO) \n"
                                    + "values (" + Util.extrairInteiro(lin[1]) + ","
                                    + Util.parseSqlDate(lin[4], Global.gAcesso.getSgbd()) + "," + Global.exercicio + "," + Util.quotarStr(Util.extrairStr(lin[3]))
                                    + "," + Util.quotarStr(Util.extrairStr(lin[3])) + "," + Util.extrairInteiro(lin[0])
                                    + "," + Util.quotarStr(Util.extrairStr(lin[3])) + "," + Util.extrairStr(lin_ch[2]) + ")";
                            
                            try {
                                // The auto-increment value becomes the key. A SQLException reports
                                // the connection's last message and skips this account entirely.
                                Integer id_transfere = acesso.createEddyStatement().executeInsertGetValueAutoIncrement(sql_insert);
                                chave[0] = String.valueOf(id_transfere);
                            } catch (SQLException ex) {
                                Util.erro("Falha ao salvar transferencia.", acesso.getUltimaMensagem());
                                continue;
                            }
                        }
                        
                        
                        // Used as the r.ID_CONTA filter of the commitment query.
                        String id_con = Util.extrairStr(lin[0]);

                        String sql2;
                        // Simple mode needs the range and GROUP BY appended. Grouped mode needs
                        // neither, because sql_empenho already selects by cheque group and
                        // aggregates inside subqueries.
                        if (countVariosPorEmp == 0) {

                            if (acesso.isFirebird()) {
                                sql2 = sql_empenho + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]) + " and r.ID_CONTA = " + id_con + "\nand ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                                    + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                                    + "\nGROUP BY CH.ID_REGEMPENHO,  ch.ID_ORGAO, ch.ID_REGEMPENHO,  e.TIPO_DESPESA, fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO ,CH.VL_RETENCAO";
                            } else {
                                sql2 = sql_empenho + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]) + " and r.ID_CONTA = " + id_con + "\nand (ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                                    + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                                    + "\nGROUP BY CH.ID_REGEMPENHO,  ch.ID_ORGAO, ch.ID_REGEMPENHO,  e.TIPO_DESPESA, fh.ID_APLICACAO, ch.ID_CONTA, ch.ID_RECURSO ,CH.VL_RETENCAO";
                            }
                        } else {
                            sql2 = sql_empenho + "\nand e.ID_FORNECEDOR = " + Util.extrairStr(lin_ch[0]) + " and r.ID_CONTA = " + id_con;
                        }
                        Vector vct_emp = acesso.getVector(sql2);

                        // Every commitment row becomes an item here, without the positive-value or
                        // resource-link checks of the first branch.
                        for (int x = 0; x < vct_emp.size(); x++) {
                            Object[] lin_emp = (Object[]) vct_emp.get(x);
                            // Column 4 holds the summed cheque value in simple mode and liquidated
                            // minus retained in grouped mode; it fills both VL_RETENCAO and VALOR.
                            double vl_bruto = Util.extrairDouble(lin_emp[4]);
                            String sql_insert_item = "insert into CONTABIL_TRANSF_RECURSO_ITEM \n"
                                    + "(ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, ID_TRANSFERE, VL_RETENCAO, VALOR) \n"
                                    + "values (" + Util.extrairInteiro(lin_emp[0]) + "," + Util.quotarStr(Util.extrairStr(lin_emp[3]))
                                    + "," + Global.exercicio + "," + chave[0] + "," + vl_bruto + "," + vl_bruto + ")";
                            // A failure is reported; the remaining items and the editor still go
                            // ahead.
                            if (!acesso.executarSQLDireto(sql_insert_item)) {
                                Util.erro("Falha ao salvar item da transferencia.", acesso.getUltimaMensagem());
                            }
                        }

                        // Abrir a Transferencia criada
                        final JDialog dlgTransfere = new JDialog(this, true);
                        Callback callbackFechar = new Callback() {
                            @Override
                            public void acao() {
                                dlgTransfere.dispose();
                            }
                        };
                        // Same editor setup as the first branch, now showing a header whose
                        // destination account is the cheque account.
                        TransferenciaRecursoCad form = new TransferenciaRecursoCad(callbackFechar, acesso, buscarContasOrigem(), chave);
                        form.isInsercao = true;
                        dlgTransfere.setLayout(new BorderLayout());
                        dlgTransfere.setSize(700, 510);
                        dlgTransfere.setLocationRelativeTo(null);
                        dlgTransfere.add(form, BorderLayout.CENTER);
                        dlgTransfere.setTitle("Transferência de Recursos");
                        // Blocks until the editor closes, before chave is refilled for the next
                        // account.
                        dlgTransfere.setVisible(true);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true when CONTABIL_CONTA_RECURSO links the account to the resource. id_conta is
     * concatenated unquoted, so it must be numeric text; id_recurso is quoted.
     */
    private boolean verificarRecurso(String id_conta, String id_recurso) {
        String sql = "select count(*) \n"
                + "from CONTABIL_CONTA_RECURSO R \n"
                + "WHERE R.ID_CONTA = " + id_conta + "\n"
                + "and R.ID_RECURSO = " + Util.quotarStr(id_recurso);
        Vector vct = acesso.getVector(sql);
        return Util.extrairInteiro(((Object[]) vct.get(0))[0]) > 0;
    }

    /**
     * Lists the accounts linked to the resources of commitments paid by the organ's cheques in the
     * range, as one comma-separated string. Resources beginning with '01510' or '01110' are
     * excluded, and the list is not limited to the selected account. Example: rows 3, 7 and 12
     * give "3,7,12"; no rows give an empty string.
     */
    private String buscarContasOrigem() {
        String sql;
        if (acesso.isFirebird()) {
            sql = "select distinct R.ID_CONTA\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = ch.ID_REGEMPENHO \n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "where ((select RESULT from DIGITSONLY(ch.NUMERO)) >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND (select RESULT from DIGITSONLY(ch.NUMERO)) <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and substring(R.ID_RECURSO from 1 for 5) not in ('01510', '01110')";
        } else {
            sql = "select distinct R.ID_CONTA\n"
                    + "from CONTABIL_CHEQUE ch \n"
                    + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = ch.ID_REGEMPENHO \n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "inner join CONTABIL_CONTA_RECURSO R on R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "where ( ch.NUMERO >= " + Util.parseSqlInt(txtNumero1.getText()) + "\n"
                    + " AND ch.NUMERO <= " + Util.parseSqlInt(txtNumero2.getText()) + ")"
                    + "\nand ch.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and substring(R.ID_RECURSO from 1 for 5) not in ('01510', '01110')";
        }
        
        Vector vct = acesso.getVector(sql);
        String out = "";
        for (int i = 0; i < vct.size(); i++) {
            Object[] lin = (Object[]) vct.get(i);
            // The last element gets no trailing comma, so the string holds only values and
            // separators.
            if (i == vct.size() - 1) {
                out += Util.extrairStr(lin[0]);
            } else {
                out += Util.extrairStr(lin[0]) + ",";
            }
        }
        return out;
    }

    /**
     * Creates and lays out every component; it must run before any field is read or labMsg is set.
     */
    private void initComponents() {

        jLabel16 = new JLabel();
        labMsg = new JLabel();
        btnOK = new JButton();
        btnCancelar = new JButton();
        jSeparator1 = new JSeparator();
        jLabel17 = new JLabel();
        txtNumero1 = new EddyNumericField();
        txtNumero2 = new EddyNumericField();
        jLabel36 = new JLabel();
        txtConta = new JComboBox<>();

        // Closing the window disposes it without running a transfer.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Data");

        jLabel16.setFont(new Font("Dialog", 1, 11)); // NOI18N
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Cheque Inicial:");

        labMsg.setFont(new Font("Dialog", 0, 11)); // NOI18N
        labMsg.setText("Mensagem");

        btnOK.setBackground(new Color(204, 204, 204));
        btnOK.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnOK.setMnemonic('O');
        btnOK.setText("Ok");
        btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('O');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jLabel17.setFont(new Font("Dialog", 1, 11)); // NOI18N
        jLabel17.setForeground(new Color(0, 51, 255));
        jLabel17.setText("Cheque Final:");

        // Integer-only field with no decimal format. Its text is a range bound, inclusive in every
        // query.
        txtNumero1.setDecimalFormat("");
        txtNumero1.setFont(new Font("Dialog", 0, 11));
        txtNumero1.setIntegerOnly(true);
        txtNumero1.setName(""); // NOI18N

        txtNumero2.setDecimalFormat("");
        txtNumero2.setFont(new Font("Dialog", 0, 11));
        txtNumero2.setIntegerOnly(true);
        txtNumero2.setName(""); // NOI18N
        txtNumero2.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtNumero2FocusLost(evt);
            }
        });
        txtNumero2.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtNumero2KeyPressed(evt);
            }
        });

        jLabel36.setFont(new Font("Dialog", 1, 11)); // NOI18N
        jLabel36.setText("Conta Bancária:");

        txtConta.setFont(new Font("Dialog", 0, 11)); // NOI18N
        txtConta.setName("ID_CONTA"); // NOI18N

        // Layout: the message spans the top, labels sit right-aligned in one column with the combo
        // and number fields beside them, and the buttons sit at bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(labMsg, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel36)
                            .add(jLabel16)
                            .add(jLabel17))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, txtNumero2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, txtNumero1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(txtConta, 0, 316, Short.MAX_VALUE))
                        .addContainerGap())
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnCancelar)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())))
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
        );
        // Vertical order: message, account, initial cheque, final cheque, separator, then buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(labMsg)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel36)
                    .add(txtConta, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtNumero1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtNumero2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel17))
                .add(48, 48, 48)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnOK)
                    .add(btnCancelar))
                .addContainerGap())
        );

        // pack sizes the dialog from preferred sizes, so the constructor centres it at its final
        // size.
        pack();
    }

    /**
     * Runs the transfer, then disposes the dialog in every case, including when the user declined
     * or validation stopped it. A new attempt needs a new dialog.
     */
    private void btnOKActionPerformed(ActionEvent evt) {
        executarTransferencia();
        dispose();
    }

    /**
     * Closes without any database work.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void txtNumero2FocusLost(FocusEvent evt) {
    }

    private void txtNumero2KeyPressed(KeyEvent evt) {
    }
    
    private JButton btnCancelar;
    private JButton btnOK;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel36;
    private JSeparator jSeparator1;
    private JLabel labMsg;
    /**
     * Holds CampoValor items whose id is the account id as text.
     */
    private JComboBox txtConta;
    /**
     * Lower bound of the inclusive cheque-number range, read as text by every query builder.
     */
    private EddyNumericField txtNumero1;
    /**
     * Upper bound of the inclusive cheque-number range.
     */
    private EddyNumericField txtNumero2;
}
