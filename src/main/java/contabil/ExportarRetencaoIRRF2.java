/*
 * Modal dialog that receives a query through setSql and a flag through setTodos, asks for a target
 * folder and writes one semicolon-separated line for each qualifying query row. For each row,
 * exportar makes two extra sums through retido: one over fichas of type 'O' and one over type 'E',
 * each limited to plan accounts chosen by the exercise year. The whole file is built in memory and
 * written once at the end.
 */
package contabil;

import componente.Acesso;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Exporta as retenções da consulta do DlgRetencaoIRRF para RETENCAO&lt;exercício&gt;.txt na pasta
 * escolhida: uma linha por liquidação, campos separados por ';' (CPF/CNPJ, nome, PIS, data,
 * empenho, documento, valor, IRRF e INSS retidos). Sem "todos", só as linhas com retenção.
 * A consulta traz DATA, ID_EMPENHO, NUMERO, ID_UNIDADE, DOCUMENTO, PIS, CPF_CNPJ, NOME, VALOR,
 * ID_REGEMPENHO, ID_ORGAO, ID_APLICACAO, FUNCIONAL, TIPO_DESPESA.
 */
public class ExportarRetencaoIRRF2 extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * Defaults to the user's home folder; the "..." button replaces it with the chosen directory.
     */
    private final JTextField txtCaminho = new JTextField(System.getProperty("user.home"), 30);
    /**
     * Must be set before exportar, which runs it exactly as given.
     */
    private String sql;
    /**
     * When true, rows whose IRRF and INSS sums are both 0 are still written.
     */
    private boolean todos;

    public ExportarRetencaoIRRF2(Acesso acesso, Dialog parent) {
        super(parent, true);
        this.acesso = acesso;
        setTitle("Exportar retenções");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel pnlCaminho = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlCaminho.add(new JLabel("Informe Caminho:"));
        pnlCaminho.add(txtCaminho);
        JButton btnProcurar = new JButton("...");
        btnProcurar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JDirectoryChooser dlg = new JDirectoryChooser(txtCaminho.getText());
                if (dlg.showOpenDialog(ExportarRetencaoIRRF2.this) == JFileChooser.APPROVE_OPTION) {
                    txtCaminho.setText(dlg.getSelectedFile().getPath());
                }
            }
        });
        pnlCaminho.add(btnProcurar);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnExportar = new JButton("F7 - Exportar");
        btnExportar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF7();
            }
        });
        JButton btnCancelar = new JButton("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        pnlBotoes.add(btnExportar);
        pnlBotoes.add(btnCancelar);
        getContentPane().add(pnlCaminho, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setTodos(boolean todos) {
        this.todos = todos;
    }

    protected void eventoF5() {
        dispose();
    }

    protected void eventoF7() {
        File pasta = new File(txtCaminho.getText());
        // Only an existing directory is accepted; a file path or a missing folder stops here
        // without writing anything.
        if (!pasta.isDirectory()) {
            Util.mensagemAlerta("Informe uma pasta existente!");
            return;
        }
        // The name depends only on the exercise, such as RETENCAO2014.txt, so exporting again in
        // the same exercise targets the same file.
        File arquivo = new File(pasta, "RETENCAO" + Global.exercicio + ".txt");
        int linhas = exportar(arquivo);
        Util.mensagemInformacao(linhas + " retenção(ões) exportada(s) para " + arquivo.getPath());
        dispose();
    }

    /** Grava o arquivo e devolve quantas linhas foram escritas. */
    public int exportar(File arquivo) {
        StringBuilder texto = new StringBuilder();
        int linhas = 0;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            // Column 10 is ID_REGEMPENHO in the expected query, and it is the key retido filters
            // on.
            int id = qry.getInt(10);
            // The account list depends on the exercise: one pair before 2013, another pair in
            // exactly 2015, and a single code in every other year from 2013 on, so 2014 and 2016
            // use the same list.
            double irrf = retido(id, "O", Global.exercicio < 2013 ? "('411120431', '411120434')"
                    : Global.exercicio == 2015 ? "('411210301', '411210302')" : "('411210300')");
            double inss = retido(id, "E", Global.exercicio < 2013 ? "('211110100', '211110200')" : "('218810102')");
            if (!todos && irrf == 0 && inss == 0) {
                continue;
            }
            // The empenho and its number are zero-padded into one field, so 12 and 3 become
            // 0012/003. Each line ends in CRLF.
            texto.append(Util.extrairStr(qry.getString(7))).append(';').append(Util.extrairStr(qry.getString(8))).append(';')
                    .append(Util.extrairStr(qry.getString(6))).append(';').append(Util.parseSqlToBrDate(qry.getDate(1))).append(';')
                    .append(Util.formatar("0000", qry.getInt(2))).append('/').append(Util.formatar("000", qry.getInt(3))).append(';')
                    .append(Util.extrairStr(qry.getString(5))).append(';').append(Util.parseSqlToBrFloat(qry.getDouble(9))).append(';')
                    .append(Util.parseSqlToBrFloat(irrf)).append(';').append(Util.parseSqlToBrFloat(inss)).append("\r\n");
            // The count includes only rows actually appended, so skipped rows do not appear in the
            // message.
            linhas++;
        }
        // Called even when no row qualified, so an empty file is still written.
        Util.criarArquivoTexto(arquivo.getPath(), texto.toString());
        return linhas;
    }

    /** Soma das retenções do empenho nas fichas extra do tipo e das contas dadas. */
    private double retido(int id_regempenho, String tipoFicha, String contas) {
        // The contas argument is inserted verbatim as a parenthesized IN list, so callers pass it
        // already quoted.
        EddyDataSource.Query qry = acesso.newQuery("SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R\n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n"
                + "WHERE F.TIPO_FICHA = " + Util.quotarStr(tipoFicha) + " AND P.ID_PLANO IN " + contas + " AND R.ID_REGEMPENHO = " + id_regempenho);
        // Returns 0 only when no row comes back.
        return qry.next() ? qry.getDouble(1) : 0;
    }
}
