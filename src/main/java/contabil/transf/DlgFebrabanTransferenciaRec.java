/*
 * Modal dialog that writes FEBRABAN CNAB240 remittance files for not-yet-exported records,
 * filtered by a number range and optionally a date range and an origin account. `gerarArquivo`
 * reads all matching rows ordered by origin account. It starts a new `Arquivo` whenever the
 * account changes and keeps one `LoteOrdemPagamento` per payment form inside that file: 1 for same
 * bank, 3 for another bank. Each row adds a segment A and a segment B. Records are marked
 * EXPORTADO_FEBRABAN = 'S' and the transaction committed only after a directory is chosen and the
 * files are written. Validation problems are thrown as `ErroValidacao` and shown as plain
 * messages.
 */
package contabil.transf;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import contabil.Global;
import contabil.pagamento.febraban.Arquivo;
import contabil.pagamento.febraban.DlgFebrabanOP;
import contabil.pagamento.febraban.LoteOrdemPagamento;
import contabil.pagamento.febraban.SegmentoA;
import contabil.pagamento.febraban.SegmentoB;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Remessa FEBRABAN CNAB240 das transferências de recursos ainda não exportadas: um arquivo por
 * conta de origem, um lote por forma de lançamento e, por transferência, um segmento A e um B
 * cujo favorecido é a conta de destino. O seu número leva o tipo 1 e o ID_TRANSFERE, que é o que
 * o retorno (DlgBaixaFebraban) lê para baixar a transferência.
 */
public class DlgFebrabanTransferenciaRec extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * `tabela`, `chave` and `valor` are pasted into the SQL text: the source table, its key column
     * and the expression for the amount paid.
     */
    private final String tabela;
    private final String chave;
    private final String valor;
    /**
     * Single character placed in the seu número between year and id.
     */
    private final String tipo;
    /**
     * Used in file names and, up to its first underscore, in the segment B document code.
     */
    private final String prefixo;
    /**
     * `ddMMyyyy` serves the file date, the payment date and the nominal due date.
     */
    private final SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
    /**
     * Both bounds are required and used as an inclusive BETWEEN on the key.
     */
    private final EddyNumericField txtIni = numero();
    private final EddyNumericField txtFim = numero();
    /**
     * Unchecked, the date fields are ignored both in validation and in the query.
     */
    private final JCheckBox ckData = new JCheckBox("Data:");
    private final EddyFormattedTextField txtData1 = data();
    private final EddyFormattedTextField txtData2 = data();
    private final JCheckBox ckConta = new JCheckBox("Conta de origem:");
    private final JComboBox txtConta = new JComboBox();

    public DlgFebrabanTransferenciaRec(Window parent, Acesso acesso) {
        // Amount is the sum of the transfer's items for the same transfer, year and organ; tipo
        // "1" and prefix "TRANF".
        this(parent, acesso, "TRANSFERÊNCIA DE RECURSOS - FEBRABAN", "Tranf. nº:", "CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE",
                "(SELECT SUM(I.VALOR) FROM CONTABIL_TRANSF_RECURSO_ITEM I WHERE I.ID_TRANSFERE = T.ID_TRANSFERE"
                + " AND I.ID_EXERCICIO = T.ID_EXERCICIO AND I.ID_ORGAO = T.ID_ORGAO)", "1", "TRANF");
    }

    /**
     * tabela/chave: registros exportados; valor: expressão do valor pago; tipo: 7º caractere do
     * seu número; prefixo: nome do arquivo, como na remessa OBN601.
     */
    DlgFebrabanTransferenciaRec(Window parent, Acesso acesso, String titulo, String numero, String tabela, String chave,
            String valor, String tipo, String prefixo) {
        // Modal, so the caller waits until the export finishes or is cancelled.
        super(parent, true);
        this.acesso = acesso;
        this.tabela = tabela;
        this.chave = chave;
        this.valor = valor;
        this.tipo = tipo;
        this.prefixo = prefixo;
        setTitle("Arquivo - FEBRABAN");
        JLabel labTitulo = new JLabel(titulo);
        labTitulo.setFont(labTitulo.getFont().deriveFont(14f));
        labTitulo.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));
        JPanel corpo = new JPanel(new GridLayout(0, 1));
        corpo.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        corpo.add(linha(new JLabel(numero), txtIni, new JLabel("à"), txtFim));
        corpo.add(linha(ckData, txtData1, new JLabel("à"), txtData2));
        corpo.add(linha(ckConta));
        corpo.add(txtConta);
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
        getContentPane().add(labTitulo, BorderLayout.NORTH);
        getContentPane().add(corpo, BorderLayout.CENTER);
        getContentPane().add(linha(btnExportar, btnCancelar), BorderLayout.SOUTH);
        // Accounts are loaded before `pack` so the combo is sized to its longest text.
        preencherBancoConta();
        pack();
        setLocationRelativeTo(parent);
    }

    private static JPanel linha(java.awt.Component... componentes) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (java.awt.Component c : componentes) {
            p.add(c);
        }
        return p;
    }

    private static EddyNumericField numero() {
        EddyNumericField t = new EddyNumericField();
        t.setDecimalFormat("");
        t.setIntegerOnly(true);
        t.setColumns(8);
        return t;
    }

    private static EddyFormattedTextField data() {
        EddyFormattedTextField t = new EddyFormattedTextField();
        t.setMask("##/##/####");
        t.setColumns(10);
        return t;
    }

    /**
     * `CampoValor` receives the display text first and the account id second; `getId` returns that
     * id, parsed at the account filter. The inner join with the bank drops accounts without one.
     */
    private void preencherBancoConta() {
        Vector qry = acesso.getMatrizPura("SELECT C.ID_CONTA, C.ID_CONTA || ' - Banco: ' || B.NOME || ' ' || C.NOME || ' - Conta num.: ' || C.NUMERO"
                + " FROM CONTABIL_CONTA C INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO"
                + " WHERE C.ATIVO = 'S' AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY C.ID_CONTA");
        for (Object o : qry) {
            Object[] item = (Object[]) o;
            txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF7() {
        // Both numbers must be filled even for a single record; dates are validated only when
        // their checkbox is on. The confirmation warns that exported records become locked.
        if (!Util.isInteger(txtIni.getText()) || !Util.isInteger(txtFim.getText())) {
            Util.mensagemAlerta("Digite o número inicial e o final!");
            return;
        }
        if (ckData.isSelected() && (!Util.isDate(txtData1.getText(), acesso.getSgbd()) || !Util.isDate(txtData2.getText(), acesso.getSgbd()))) {
            Util.mensagemAlerta("Digite um período válido!");
            return;
        }
        if (!Util.confirmado("Deseja exportar os registros? Não será mais possível alterar os registros exportados!")) {
            return;
        }
        // Validation problems appear as a plain message and database failures as an error with
        // detail; other runtime exceptions are not caught here.
        try {
            gerarArquivo();
        } catch (ErroValidacao ex) {
            Util.mensagemErro(ex.getMessage());
        } catch (SQLException ex) {
            Util.erro("Falha ao gerar arquivo.", ex);
        }
    }

    /**
     * Unchecked so it can be thrown from helpers inside the row loop and reach `eventoF7` through
     * `gerarArquivo`.
     */
    private static class ErroValidacao extends RuntimeException {

        ErroValidacao(String s) {
            super(s);
        }
    }

    /** Só os dígitos, como número; vazio ou sem dígitos é o erro dado. */
    private static long digitos(String s, String erro) {
        try {
            // Any exception from `DlgFebrabanOP.num` becomes the given message. At the lote the
            // message is empty, but that EMP_CNPJ value was already validated when its file was
            // started.
            return DlgFebrabanOP.num(s);
        } catch (Exception ex) {
            throw new ErroValidacao(erro);
        }
    }

    /** Os 8 dígitos do CEP (faltando, completados com zeros). */
    private static String cep(String s) {
        // Non-digits are dropped, then zeros pad to 8 and longer input is cut: "12345-6" becomes
        // "12345600".
        return (Util.extrairStr(s).replaceAll("[^0-9]", "") + "00000000").substring(0, 8);
    }

    private static int inteiro(String s) {
        // Keeps only digits; an empty result or more than 9 digits gives 0 so it fits an int:
        // "123-A" gives 123.
        String d = Util.extrairStr(s).replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 9 ? 0 : Integer.parseInt(d);
    }

    private void gerarArquivo() throws SQLException {
        // Placeholder order is organ, year, the two bounds, then the two dates and the account
        // only when checked; the setters below follow it with counter `p`. "Not exported" means
        // null or 'N'.
        String where = "\nWHERE T.ID_ORGAO = ? AND T.ID_EXERCICIO = ? AND (T.EXPORTADO_FEBRABAN IS NULL OR T.EXPORTADO_FEBRABAN = 'N')"
                + "\nAND T." + chave + " BETWEEN ? AND ?" + (ckData.isSelected() ? " AND T.DATA BETWEEN ? AND ?" : "")
                + (ckConta.isSelected() ? " AND T.ID_CONTA_ORIGEM = ?" : "");
        // EMP_ columns describe the origin account, bank and organ; FAV_ columns the destination
        // ones. The payee registration falls back from the account CNPJ to the destination
        // organ's. Ordering by origin account is what lets the loop open one file per account.
        String sql = "SELECT T." + chave + " AS ID, T.DATA, " + valor + " AS VALOR, T.ID_CONTA_ORIGEM,\n"
                + "BO.COD_BANCO AS EMP_COD_BANCO, BO.NOME AS EMP_NOME_BANCO, CO.AGENCIA AS EMP_AGENCIA, CO.DIGITO_AGENCIA AS EMP_DV_AGENCIA,\n"
                + "CO.NUMERO AS EMP_CC, CO.DIGITO_CONTA AS EMP_DV_CC, CO.COD_CONVENIO_FEBRABAN, CCO.CNPJ AS EMP_CNPJ, OO.NOME AS EMP_NOME,\n"
                + "OO.ENDERECO AS EMP_ENDERECO, OO.NUMERO AS EMP_NUMERO, OO.CIDADE AS EMP_CIDADE, OO.CEP AS EMP_CEP, OO.ESTADO AS EMP_ESTADO,\n"
                + "BD.COD_BANCO AS FAV_COD_BANCO, CD.AGENCIA AS FAV_AGENCIA, CD.DIGITO_AGENCIA AS FAV_DV_AGENCIA, CD.NUMERO AS FAV_CC,\n"
                + "CD.DIGITO_CONTA AS FAV_DV_CC, OD.NOME AS FAV_NOME, COALESCE(CCD.CNPJ, OD.CNPJ) AS FAV_INSCRICAO, OD.ENDERECO AS FAV_ENDERECO,\n"
                + "OD.NUMERO AS FAV_NUMERO, OD.BAIRRO AS FAV_BAIRRO, OD.CIDADE AS FAV_CIDADE, OD.CEP AS FAV_CEP, OD.ESTADO AS FAV_ESTADO\n"
                + "FROM " + tabela + " T\n"
                + "INNER JOIN CONTABIL_CONTA CO ON CO.ID_CONTA = T.ID_CONTA_ORIGEM AND CO.ID_ORGAO = T.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_BANCO BO ON BO.ID_BANCO = CO.ID_BANCO\n"
                + "LEFT JOIN CONTABIL_CONTA_CNPJ CCO ON CCO.ID_CONTA_CNPJ = CO.ID_CONTA_CNPJ AND CCO.ID_ORGAO = CO.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_ORGAO OO ON OO.ID_ORGAO = T.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_CONTA CD ON CD.ID_CONTA = T.ID_CONTA_DESTINO AND CD.ID_ORGAO = T.ID_DESTINO\n"
                + "INNER JOIN CONTABIL_BANCO BD ON BD.ID_BANCO = CD.ID_BANCO\n"
                + "LEFT JOIN CONTABIL_CONTA_CNPJ CCD ON CCD.ID_CONTA_CNPJ = CD.ID_CONTA_CNPJ AND CCD.ID_ORGAO = CD.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_ORGAO OD ON OD.ID_ORGAO = T.ID_DESTINO"
                + where + "\nORDER BY T.ID_CONTA_ORIGEM, T." + chave;
        // Generator numbers, the query and the export marks share this transaction; every early
        // return or exception closes it without a commit.
        EddyConnection c = acesso.novaTransacao();
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ps.setInt(3, Integer.parseInt(txtIni.getText().trim()));
            ps.setInt(4, Integer.parseInt(txtFim.getText().trim()));
            int p = 5;
            if (ckData.isSelected()) {
                ps.setDate(p++, Util.parseBrStrToSqlDate(txtData1.getText()));
                ps.setDate(p++, Util.parseBrStrToSqlDate(txtData2.getText()));
            }
            if (ckConta.isSelected()) {
                ps.setInt(p, Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId()));
            }
            ResultSet rs = ps.executeQuery();
            List<Arquivo> arquivos = new ArrayList<Arquivo>();
            List<Integer> ids = new ArrayList<Integer>();
            Integer ultConta = null;
            Arquivo arquivo = null;
            LoteOrdemPagamento lote = null;
            int countSeg = 1;
            // Lotes of the current file keyed by payment form, cleared whenever a new file starts.
            Map<Integer, LoteOrdemPagamento> lotes = new HashMap<Integer, LoteOrdemPagamento>();
            // One timestamp gives the same generation date and time to every file of this run.
            Date agora = new Date();
            while (rs.next()) {
                int id = rs.getInt("ID");
                int idConta = rs.getInt("ID_CONTA_ORIGEM");
                // All bank, agency and account numbers are checked before the row is added, so one
                // bad row aborts the whole run before any file is written.
                int empBanco = (int) digitos(rs.getString("EMP_COD_BANCO"), "Cód. do banco inválido da conta cód.: " + idConta);
                int empAgencia = (int) digitos(rs.getString("EMP_AGENCIA"), "Agência inválida da conta cód.: " + idConta);
                long empCC = digitos(rs.getString("EMP_CC"), "Conta Corrente inválida da conta cód.: " + idConta);
                String favNome = rs.getString("FAV_NOME");
                int favBanco = (int) digitos(rs.getString("FAV_COD_BANCO"), "Cód. do banco inválido do favorecido '" + favNome + "'");
                int favAgencia = (int) digitos(rs.getString("FAV_AGENCIA"), "Agência inválida do favorecido '" + favNome + "'");
                long favCC = digitos(rs.getString("FAV_CC"), "Conta Corrente inválida do favorecido '" + favNome + "'");
                String favDvAgencia = Util.extrairStr(rs.getString("FAV_DV_AGENCIA")).trim();
                // The same bank requires the payee agency check digit; for another bank it is sent
                // blank.
                boolean mesmoBanco = empBanco == favBanco;
                if (mesmoBanco && favDvAgencia.isEmpty()) {
                    throw new ErroValidacao("Agência sem dígito verificador do favorecido '" + favNome + "'");
                } else if (!mesmoBanco) {
                    favDvAgencia = "";
                }
                int forma = mesmoBanco ? 1 : 3;
                // Adding 0.005 and truncating to two decimals rounds half up to cents: 10,126
                // gives 10,13 and 10,124 gives 10,12.
                double vl = Util.truncarValor(rs.getDouble("VALOR") + 0.005, 2);
                // The first row or a change of origin account starts a file; the origin CNPJ is
                // required at that point.
                if (ultConta == null || ultConta != idConta) {
                    long cnpj = digitos(rs.getString("EMP_CNPJ"), "CNPJ da conta cód.: " + idConta + " não cadastrado!");
                    arquivo = new Arquivo();
                    arquivo.setCodBancoCompensacao(empBanco);
                    arquivo.setLoteServico(0);
                    arquivo.setTipoRegistro(0);
                    arquivo.setTipoInscricaoEmpresa(2);
                    arquivo.setNumeroInscricaoEmpresa(cnpj);
                    arquivo.setCodConvenioBanco(rs.getString("COD_CONVENIO_FEBRABAN"));
                    arquivo.setAgenciaMantenedoraConta(empAgencia);
                    arquivo.setDvAgencia(rs.getString("EMP_DV_AGENCIA"));
                    arquivo.setContaCorrente(empCC);
                    arquivo.setDvContaCorrente(rs.getString("EMP_DV_CC"));
                    arquivo.setDvAgenciaConta("");
                    arquivo.setNomeEmpresa(rs.getString("EMP_NOME"));
                    arquivo.setNomeBanco(rs.getString("EMP_NOME_BANCO"));
                    arquivo.setCodRemessaRetorno(1);
                    arquivo.setDataGeracaoArquivo(Integer.parseInt(dt.format(agora)));
                    arquivo.setHoraGeracaoArquivo(Integer.parseInt(new SimpleDateFormat("HHmmss").format(agora)));
                    // The file sequence number comes from the generator in this transaction and
                    // also leads the file name.
                    arquivo.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_FEBRABAN_ARQ"));
                    arquivo.setDensidadeGravacaoArquivo(0);
                    arquivo.setUsoReservadoEmpresa("");
                    arquivos.add(arquivo);
                    ultConta = idConta;
                    lotes.clear();
                }
                // Lotes are numbered 1, 2 in the order their payment form first appears in the
                // file.
                lote = lotes.get(forma);
                if (lote == null) {
                    String empCep = cep(rs.getString("EMP_CEP"));
                    lote = new LoteOrdemPagamento();
                    lote.setCodBancoCompensacao(empBanco);
                    lote.setLoteServico(arquivo.getLotesOP().size() + 1);
                    lote.setTipoServico(98);
                    lote.setFormaLancamento(forma);
                    lote.setTipoInscricaoEmpresa(2);
                    lote.setNumeroInscricaoEmpresa(digitos(rs.getString("EMP_CNPJ"), ""));
                    lote.setCodConvenioBanco(rs.getString("COD_CONVENIO_FEBRABAN"));
                    lote.setAgenciaMantenedoraConta(empAgencia);
                    lote.setDvAgenciaMantenedoraConta(rs.getString("EMP_DV_AGENCIA"));
                    lote.setContaCorrente(empCC);
                    lote.setDvContaCorrente(rs.getString("EMP_DV_CC"));
                    lote.setNomeEmpresa(rs.getString("EMP_NOME"));
                    lote.setMensagem("");
                    lote.setNomeRua(rs.getString("EMP_ENDERECO"));
                    lote.setNumeroLocal(inteiro(rs.getString("EMP_NUMERO")));
                    lote.setCidade(rs.getString("EMP_CIDADE"));
                    // The 8-digit CEP is split into the first 5 digits and the 3-digit suffix.
                    lote.setCep(Integer.parseInt(empCep.substring(0, 5)));
                    lote.setComplementoCep(empCep.substring(5));
                    lote.setEstado(rs.getString("EMP_ESTADO"));
                    lote.setCodOcorrenciasRetorno("");
                    arquivo.getLotesOP().add(lote);
                    lotes.put(forma, lote);
                }
                // Each row adds an A and a B, so numbering continues within the lote: the first
                // row uses 1 and 2, the second 3 and 4.
                countSeg = lote.getSegmentos().size() + 1;
                // `getOps` feeds the file name; `ids` feeds the export marks.
                arquivo.getOps().add(id);
                ids.add(id);

                SegmentoA sa = new SegmentoA();
                sa.setCodBancoCompensacao(empBanco);
                sa.setLoteServico(lote.getLoteServico());
                sa.setNumeroSequencial(countSeg++);
                sa.setTipoMovimento(0);
                sa.setCodInstrucaoMovimento(0);
                // Chamber code: 0 for the same bank; otherwise 18 from 3000 upward and 700 below,
                // so 2500 gives 700.
                sa.setCodCamaraCentralizadora(mesmoBanco ? 0 : vl >= 3000 ? 18 : 700);
                sa.setCodBancoFavorecido(favBanco);
                sa.setAgenciaMantenedoraContaFavorecido(favAgencia);
                sa.setDvAgenciaMantenedoraContaFavorecido(favDvAgencia);
                sa.setContaCorrente(favCC);
                sa.setDvContaCorrente(rs.getString("FAV_DV_CC"));
                sa.setDvAgenciaConta("");
                sa.setNomeFavorecido(favNome);
                // órgão (2) + exercício (4) + tipo (1) + id (13), como o da OP.
                sa.setSeuNumero(Global.Orgao.id.substring(0, 2) + Util.Texto.strZero(Global.exercicio, 4) + tipo + Util.Texto.strZero(id, 13));
                sa.setDataPagamento(Integer.parseInt(dt.format(rs.getDate("DATA"))));
                sa.setTipoMoeda("BRL");
                sa.setQuantidadeMoeda(vl);
                sa.setValorPagamento(vl);
                sa.setNossoNumero("");
                sa.setDataRealPagamento(0);
                sa.setValorRealPagamento(0.0);
                sa.setOutrasInformacoes("");
                sa.setCodFinalidadeDoc("");
                sa.setCodFinalidadeTed("");
                sa.setCodFinalidadeComplementar("");
                sa.setAvisoFavorecido(5);
                sa.setCodOcorrenciasRetorno("");
                lote.getSegmentos().add(sa);

                String favCep = cep(rs.getString("FAV_CEP"));
                SegmentoB sb = new SegmentoB();
                sb.setCodBancoCompensacao(empBanco);
                sb.setLoteServico(lote.getLoteServico());
                sb.setNumeroSequencial(countSeg++);
                sb.setTipoInscricaoFav(2);
                // The payee registration is required here; the error names the payee.
                sb.setNumInscricaoFav(digitos(rs.getString("FAV_INSCRICAO"), "CNPJ do favorecido '" + favNome + "' não cadastrado!"));
                sb.setLogradouro(rs.getString("FAV_ENDERECO"));
                sb.setNumero(inteiro(rs.getString("FAV_NUMERO")));
                sb.setComplemento("");
                sb.setBairro(rs.getString("FAV_BAIRRO"));
                sb.setCidade(rs.getString("FAV_CIDADE"));
                sb.setCep(Integer.parseInt(favCep.substring(0, 5)));
                sb.setComplementoCep(favCep.substring(5));
                sb.setEstado(rs.getString("FAV_ESTADO"));
                sb.setDataVencimentoNominal(dt.format(rs.getDate("DATA")));
                sb.setValorDocNominal(vl);
                sb.setValorAbatimento(0.0);
                sb.setValorDesconto(0.0);
                sb.setValorMora(0.0);
                sb.setValorMulta(0.0);
                // Text before the first underscore of the prefix: "TRANF" gives "REF TRANF 45",
                // "AUT_TRANF" gives "REF AUT 45".
                sb.setCodDocFav("REF " + prefixo.split("_")[0] + " " + id);
                sb.setAvisoFav("6");
                lote.getSegmentos().add(sb);
            }
            ps.close();
            // With no rows nothing is written and the transaction closes uncommitted.
            if (arquivos.isEmpty()) {
                Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                return;
            }
            // A cancelled directory choice or a write failure leaves every record unmarked.
            if (!salvarArquivos(arquivos)) {
                return;
            }
            // Marks the exported ids one by one, then commits and closes the dialog.
            ps = c.prepareStatement("UPDATE " + tabela + " SET EXPORTADO_FEBRABAN = 'S' WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND " + chave + " = ?");
            for (int id : ids) {
                ps.setString(1, Global.Orgao.id);
                ps.setInt(2, Global.exercicio);
                ps.setInt(3, id);
                ps.executeUpdate();
            }
            ps.close();
            c.commit();
            dispose();
        } finally {
            c.close();
        }
    }

    private boolean salvarArquivos(List<Arquivo> arquivos) {
        try {
            String propkey = "ultimo_caminho_febraban_op";
            // The chooser starts in the last directory used, stored under this property key.
            JDirectoryChooser dlg = new JDirectoryChooser(Global.propriedades.getProperty(propkey));
            // One text file per `Arquivo`. When writing fails partway, the files already written
            // stay on disk, an error is shown and false is returned.
            if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String dir = dlg.getSelectedFile().getAbsoluteFile().toString();
                for (Arquivo a : arquivos) {
                    StringBuilder ids = new StringBuilder();
                    for (int id : a.getOps()) {
                        ids.append(ids.length() == 0 ? "" : "-").append(id);
                    }
                    // 000123_TRANF-4-5_BANCO.txt, como os nomes da remessa OBN601.
                    Util.criarArquivoTexto(dir + "/" + Util.Texto.strZero(a.getNumeroSequencialArquivo(), 6) + "_" + prefixo + "-" + ids
                            + "_" + DlgFebrabanOP.fname(a.getNomeBanco()) + ".txt", a.toString());
                }
                Util.mensagemInformacao("Arquivo(s) gerado(s) com sucesso em " + dir + ".");
                // The directory is remembered for the next export; a failure saving the properties
                // is only printed.
                Global.propriedades.put(propkey, dir);
                try {
                    Global.propriedades.salvar();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        } catch (Exception ex) {
            Util.erro("Falha ao salvar arquivo(s).", ex);
        }
        return false;
    }
}
