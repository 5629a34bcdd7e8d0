/*
 * Reads an XML file of bank reconciliations and writes them for the current organ and fiscal year.
 * importar parses the file, checks the year, then opens one transaction. For each Conciliacao it
 * finds the account by number, stores the month's statement balance through saldoExtrato, and
 * inserts each bank-only credit or debit through ajuste, which skips duplicates. Any exception
 * rolls back the whole file, so either every reconciliation is saved or none is. eventoF6 picks
 * the file and shows how many adjustments were inserted.
 */
package contabil.consolidacao;

import componente.Acesso;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Importa o arquivo de conciliações bancárias do Audesp (cb:ConciliacoesBancarias, o mesmo
 * leiaute que a exportação grava): de cada conciliação, o saldo do extrato do mês
 * (CONTABIL_CONCIL_AJUSTE_EXTRATO) e os lançamentos que só o banco registrou, créditos (tipo 2) e
 * débitos (tipo 3), como ajustes da conta (CONTABIL_SYRIRIA_CONCIL_AJUSTE). Os ajustes do lado
 * contábil vêm dos próprios cheques e restituições e não são importados; um ajuste já existente
 * (mesma conta, data, histórico e valor) não é repetido.
 */
public class DlgImportarAudesp extends HotkeyDialog {

    /**
     * Column names of the statement table in month order, picked by MesExercicio - 1, so month 3
     * writes the MARCO column; a month outside 1 to 12 raises an exception and the import is
     * rolled back.
     */
    private static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARCO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
        "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};
    private final Acesso acesso;
    private final JLabel lblStatus = new JLabel("Selecione o arquivo XML de conciliações bancárias.");

    public DlgImportarAudesp(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Importar conciliações - Audesp");
        JPanel corpo = new JPanel(new BorderLayout());
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(lblStatus);
        montar(null, corpo, "F6 - Importar", "F12 - Fechar");
        centralizar();
    }

    private static String texto(Element e, String nome) {
        // Searches all descendants in any namespace and takes the first match, trimmed; returns
        // null when the tag is absent.
        NodeList l = e.getElementsByTagNameNS("*", nome);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** Importa o arquivo; devolve quantos ajustes foram gravados. */
    int importar(File arquivo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // These settings turn off external entities, external DTD loading, XInclude and entity
        // expansion, so parsing reads only the chosen file.
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(arquivo);
        // A missing MesExercicio or AnoExercicio makes parseInt throw before any transaction is
        // opened.
        int mes = Integer.parseInt(texto(doc.getDocumentElement(), "MesExercicio"));
        int ano = Integer.parseInt(texto(doc.getDocumentElement(), "AnoExercicio"));
        if (ano != Global.exercicio) {
            throw new IllegalArgumentException("O arquivo é do exercício " + ano + ".");
        }
        EddyConnection c = acesso.novaTransacao();
        int ajustes = 0;
        try {
            NodeList conciliacoes = doc.getElementsByTagNameNS("*", "Conciliacao");
            for (int i = 0; i < conciliacoes.getLength(); i++) {
                Element conc = (Element) conciliacoes.item(i);
                // Unknown accounts are reported and skipped; the other reconciliations still go
                // into the same transaction.
                int idConta = conta(c, texto(conc, "ContaCorrente"));
                if (idConta == 0) {
                    Util.mensagemInformacao("Conta " + texto(conc, "ContaCorrente") + " não cadastrada.");
                    continue;
                }
                String saldo = texto(conc, "SaldoBanco");
                if (saldo != null) {
                    saldoExtrato(c, idConta, mes, Double.parseDouble(saldo));
                }
                // Only direct children are scanned here, unlike texto. Credit entries become type
                // 2, debit entries type 3, and any other child is ignored; only adjustments
                // actually inserted are counted.
                for (Node n = conc.getFirstChild(); n != null; n = n.getNextSibling()) {
                    int tipo = "ValoresCredBancoNaoContab".equals(n.getLocalName()) ? 2 : "ValoresDebBancoNaoContab".equals(n.getLocalName()) ? 3 : -1;
                    if (tipo != -1 && ajuste(c, idConta, tipo, (Element) n)) {
                        ajustes++;
                    }
                }
            }
            c.commit();
        } catch (Exception e) {
            c.rollback();
            throw e;
        } finally {
            c.close();
        }
        return ajustes;
    }

    /** Conta do órgão cujo número (só os dígitos) é o dado; 0 se não há. */
    private int conta(EddyConnection c, String numero) throws SQLException {
        PreparedStatement ps = c.prepareStatement("SELECT ID_CONTA, NUMERO FROM CONTABIL_CONTA WHERE ID_ORGAO = ?");
        ps.setString(1, Global.Orgao.id);
        ResultSet rs = ps.executeQuery();
        int id = 0;
        // Both numbers are reduced to digits without leading zeros: "0012.345-6" becomes "123456".
        // A stored number matches when it is equal or has exactly one extra trailing digit, so a
        // file number "12345" finds the stored "12345-6".
        String procurado = Util.extrairStr(numero).replaceAll("\\D", "").replaceFirst("^0+", "");
        // The loop stops at the first match; the query has no ORDER BY, so with two matching
        // accounts the row order of the result decides.
        while (rs.next() && id == 0) {
            String n = Util.extrairStr(rs.getString(2)).replaceAll("\\D", "").replaceFirst("^0+", "");
            if (n.length() > 0 && (n.equals(procurado) || n.startsWith(procurado) && n.length() == procurado.length() + 1)) {
                id = rs.getInt(1);
            }
        }
        ps.close();
        return id;
    }

    /**
     * Keeps one row per account, organ and year with a column for each month. The UPDATE fills the
     * month column and, when it touched no row, an INSERT creates the row with only that month
     * set.
     */
    private void saldoExtrato(EddyConnection c, int idConta, int mes, double saldo) throws SQLException {
        String coluna = MESES[mes - 1];
        PreparedStatement ps = c.prepareStatement("UPDATE CONTABIL_CONCIL_AJUSTE_EXTRATO SET " + coluna + " = ? WHERE ID_CONTA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
        ps.setDouble(1, saldo);
        ps.setInt(2, idConta);
        ps.setString(3, Global.Orgao.id);
        ps.setInt(4, Global.exercicio);
        int n = ps.executeUpdate();
        ps.close();
        if (n == 0) {
            ps = c.prepareStatement("INSERT INTO CONTABIL_CONCIL_AJUSTE_EXTRATO (ID_CONTA, ID_ORGAO, ID_EXERCICIO, " + coluna + ") VALUES (?, ?, ?, ?)");
            ps.setInt(1, idConta);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ps.setDouble(4, saldo);
            ps.executeUpdate();
            ps.close();
        }
    }

    private boolean ajuste(EddyConnection c, int idConta, int tipo, Element e) throws SQLException {
        java.sql.Date data = new java.sql.Date(Util.extrairDate(texto(e, "Data")).getTime());
        String historico = texto(e, "Historico");
        double valor = Double.parseDouble(texto(e, "Valor"));
        // An adjustment with the same account, organ, date, history, value and type that is
        // already stored is not repeated. Importing the same file twice therefore adds nothing the
        // second time, and ajuste returns false.
        PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE WHERE ID_CONTA = ? AND ID_ORGAO = ? AND DATA = ?"
                + " AND HISTORICO = ? AND VALOR = ? AND TIPO_AJUSTE = ?");
        ps.setInt(1, idConta);
        ps.setString(2, Global.Orgao.id);
        ps.setDate(3, data);
        ps.setString(4, historico);
        ps.setDouble(5, valor);
        ps.setInt(6, tipo);
        ResultSet rs = ps.executeQuery();
        rs.next();
        boolean existe = rs.getInt(1) > 0;
        ps.close();
        if (existe) {
            return false;
        }
        // The new ID_CONCILIACAO is the table's largest plus one, computed inside the INSERT, and
        // is 1 on an empty table.
        ps = c.prepareStatement("INSERT INTO CONTABIL_SYRIRIA_CONCIL_AJUSTE (ID_CONCILIACAO, ID_CONTA, ID_ORGAO, ID_EXERCICIO, TIPO_AJUSTE, DATA,"
                + " HISTORICO, VALOR) VALUES ((SELECT COALESCE(MAX(ID_CONCILIACAO), 0) + 1 FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE), ?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, idConta);
        ps.setString(2, Global.Orgao.id);
        ps.setInt(3, Global.exercicio);
        ps.setInt(4, tipo);
        ps.setDate(5, data);
        ps.setString(6, historico);
        ps.setDouble(7, valor);
        ps.executeUpdate();
        ps.close();
        return true;
    }

    @Override
    protected void eventoF6() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Arquivo de conciliações bancárias (XML)");
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            int n = importar(fc.getSelectedFile());
            lblStatus.setText("Importação concluída: " + n + " ajuste(s).");
            Util.mensagemInformacao("Importação concluída: " + n + " ajuste(s).");
        } catch (Exception e) {
            // importar has already rolled back or never opened a transaction, so a failure leaves
            // nothing written; the label keeps its previous text.
            Util.erro("Falha ao importar o arquivo.", e);
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
