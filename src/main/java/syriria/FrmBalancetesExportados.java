/*
 * Lists the documents stored in CONTABIL_TRIBUNAL_ARQUIVO for the current organ and fiscal year in
 * a read-only table, and lets the user save the selected one to disk or flip its stored flag. Each
 * action opens its own transaction from acesso.novaTransacao() and closes it in a finally block.
 * The table model is the state shared between carregar, armazenar and salvar: a row is found again
 * in the database by the timestamp and description held in its columns 0 and 1. compactar and
 * descompactar are the gzip pair for the DOCUMENTO column, which
 * ExportarSyririaAbstrato.guardarArquivo fills compressed with COMPACTADO 'S'. Failures go to
 * Util.erro instead of propagating.
 */
package syriria;

import componente.Acesso;
import componente.Callback;
import componente.Util;
import contabil.Global;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Arquivos exportados ao tribunal guardados em CONTABIL_TRIBUNAL_ARQUIVO (do órgão, no
 * exercício): salva uma cópia do arquivo e marca os que foram armazenados (enviados), que as
 * exportações seguintes consultam.
 */
public class FrmBalancetesExportados extends JPanel {

    private final Acesso acesso;
    /**
     * Column order matters: armazenar and salvar read the key from indices 0 and 1, and the toggle
     * button reads the stored flag from index 3. No cell can be edited, so a row always holds the
     * values carregar loaded.
     */
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Gerado em", "Descrição", "Mês", "Armazenado", "Observação"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tabela = new JTable(modelo);

    /**
     * callback is run only by the "Fechar" button. carregar runs last so the panel opens already
     * filled.
     */
    public FrmBalancetesExportados(Acesso acesso, final Callback callback) {
        super(new BorderLayout());
        this.acesso = acesso;
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        botoes.add(botao("Salvar arquivo", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                salvarSelecionado();
            }
        }));
        botoes.add(botao("Marcar/desmarcar armazenado", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tabela.getSelectedRow() >= 0) {
                    // Flips the flag: a row whose column 3 equals "S" is sent false, and any other
                    // value, null included, is sent true. The button does nothing when no row is
                    // selected.
                    armazenar(tabela.getSelectedRow(), !"S".equals(modelo.getValueAt(tabela.getSelectedRow(), 3)));
                }
            }
        }));
        botoes.add(botao("Fechar", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                callback.acao();
            }
        }));
        tabela.setFont(new Font("SansSerif", Font.PLAIN, 11));
        add(botoes, BorderLayout.NORTH);
        add(new JScrollPane(tabela), BorderLayout.CENTER);
        carregar();
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.setFont(new Font("SansSerif", Font.PLAIN, 11));
        b.addActionListener(acao);
        return b;
    }

    /** Lista os arquivos do órgão no exercício, os mais recentes primeiro. */
    public final void carregar() {
        // Clears the old rows first, so reloading after armazenar does not list any file twice.
        modelo.setRowCount(0);
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement("select HORARIO, DESCRICAO, MES_REFERENCIA, ARMAZENADO, OBSERVACAO from CONTABIL_TRIBUNAL_ARQUIVO "
                        + "where ID_ORGAO = ? and ID_EXERCICIO = ? order by HORARIO desc");
                ps.setString(1, Global.Orgao.id);
                ps.setInt(2, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Column 0 keeps the Timestamp object itself, because armazenar and salvar
                    // cast it back to Timestamp and use it in their WHERE clauses. getInt gives 0
                    // when MES_REFERENCIA is SQL NULL.
                    modelo.addRow(new Object[]{rs.getTimestamp(1), rs.getString(2), rs.getInt(3), Util.extrairStr(rs.getString(4)), rs.getString(5)});
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao listar os arquivos exportados.", ex);
        }
    }

    /** Marca (ou desmarca) a linha como armazenada. */
    public void armazenar(int linha, boolean armazenado) {
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                // The row is matched by organ, year, timestamp and description, so every row that
                // shares the same timestamp and description gets the new flag.
                PreparedStatement ps = c.prepareStatement("update CONTABIL_TRIBUNAL_ARQUIVO set ARMAZENADO = ? where ID_ORGAO = ? and ID_EXERCICIO = ? "
                        + "and HORARIO = ? and DESCRICAO = ?");
                ps.setString(1, armazenado ? "S" : "N");
                ps.setString(2, Global.Orgao.id);
                ps.setInt(3, Global.exercicio);
                ps.setTimestamp(4, (Timestamp) modelo.getValueAt(linha, 0));
                ps.setString(5, (String) modelo.getValueAt(linha, 1));
                ps.executeUpdate();
                // The update is committed explicitly before the connection is closed in the
                // finally block.
                c.commit();
            } finally {
                c.close();
            }
            // Reloads the table so the Armazenado column shows the new value.
            carregar();
        } catch (Exception ex) {
            Util.erro("Falha ao marcar o arquivo.", ex);
        }
    }

    private void salvarSelecionado() {
        int linha = tabela.getSelectedRow();
        // Without a selection there is no row key to look up, so the user is warned and no dialog
        // opens.
        if (linha < 0) {
            Util.mensagemAlerta("Selecione um arquivo!");
            return;
        }
        JFileChooser f = new JFileChooser();
        // Nothing is written if the user cancels the save dialog.
        if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            salvar(linha, f.getSelectedFile().getAbsolutePath());
        }
    }

    /** Grava o documento da linha, descompactado, no arquivo. */
    public void salvar(int linha, String arquivo) {
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement("select COMPACTADO, DOCUMENTO from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = ? "
                        + "and ID_EXERCICIO = ? and HORARIO = ? and DESCRICAO = ?");
                ps.setString(1, Global.Orgao.id);
                ps.setInt(2, Global.exercicio);
                ps.setTimestamp(3, (Timestamp) modelo.getValueAt(linha, 0));
                ps.setString(4, (String) modelo.getValueAt(linha, 1));
                ResultSet rs = ps.executeQuery();
                // Moves to the first row that matches the same key armazenar uses.
                rs.next();
                byte[] doc = rs.getBytes(2);
                FileOutputStream fos = new FileOutputStream(arquivo);
                try {
                    // Decompresses only when COMPACTADO is 'S' and writes any other document byte
                    // for byte, so files saved without compression can still be exported.
                    fos.write("S".equals(rs.getString(1)) ? descompactar(doc) : doc);
                } finally {
                    fos.close();
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao salvar o arquivo.", ex);
        }
    }

    /** Compacta o documento (gzip) para gravar com COMPACTADO = 'S'. */
    public static byte[] compactar(byte[] dados) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(dados);
            // close finishes the gzip stream and writes its trailer. It has to run before
            // toByteArray, or the bytes would be incomplete.
            gz.close();
            return out.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reverses compactar. An IOException from bytes that are not gzip reaches the caller, which is
     * salvar's catch.
     */
    public static byte[] descompactar(byte[] dados) throws IOException {
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(dados));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads up to 8192 bytes at a time and stops when read returns -1 at the end of the
        // stream.
        for (int n; (n = gz.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
