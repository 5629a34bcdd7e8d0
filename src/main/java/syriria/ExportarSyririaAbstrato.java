package syriria;

import componente.EddyConnection;
import contabil.Global;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base das exportações para o tribunal. Quem inicia a exportação preenche os campos (log, mês,
 * transação, caminho e se é só validação) e chama exportar(); os suporta* dizem o que pedir.
 */
public abstract class ExportarSyririaAbstrato {

    public LogInterface log;
    public int mes;
    public boolean relatorio;
    public EddyConnection transacao;
    public boolean validar;
    /** Arquivo a gravar ou, quando isCaminhoPasta(), a pasta onde gravar. */
    public String caminho;

    public abstract void exportar();

    public abstract boolean suportaValidar();

    public abstract boolean suportaRelatorio();

    public abstract boolean suportaMes();

    public abstract String getDescricao();

    public boolean isCaminhoPasta() {
        return false;
    }

    /** ID_TRIBUNAL e ID_SIAFI do órgão atual. */
    protected int[] getTribunalSiafi() throws SQLException {
        PreparedStatement ps = transacao.prepareStatement("select ID_TRIBUNAL, ID_SIAFI from CONTABIL_ORGAO where ID_ORGAO = ?");
        try {
            ps.setString(1, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Órgão " + Global.Orgao.id + " não cadastrado.");
            }
            return new int[]{rs.getInt(1), rs.getInt(2)};
        } finally {
            ps.close();
        }
    }

    /**
     * Grava o XML (cabeçalho ISO-8859-1) na pasta do caminho, com o nome
     * "/SIAFI_TRIBUNAL_anoAAAA_mesMM_tipo_aaaaMMddHHmm.xml"; devolve o arquivo.
     */
    protected String gravarXml(int[] tribunalSiafi, String tipo, String xml) throws IOException {
        String arquivo = caminho + "/" + tribunalSiafi[1] + "_" + tribunalSiafi[0] + "_ano" + Global.exercicio + "_mes"
                + (mes < 10 ? "0" : "") + mes + "_" + tipo + "_" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".xml";
        FileOutputStream fos = new FileOutputStream(arquivo);
        try {
            fos.write(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml.replaceAll("\\x81", "")).getBytes("ISO-8859-1"));
        } finally {
            fos.close();
        }
        return arquivo;
    }

    /** Guarda o arquivo gerado, compactado, em CONTABIL_TRIBUNAL_ARQUIVO (ainda não armazenado). */
    protected void guardarArquivo(String descricao, String xml) throws SQLException {
        PreparedStatement ps = transacao.prepareStatement("insert into CONTABIL_TRIBUNAL_ARQUIVO (HORARIO, DESCRICAO, DOCUMENTO, ID_ORGAO, "
                + "ID_EXERCICIO, MES_REFERENCIA, OBSERVACAO, COMPACTADO, ARMAZENADO) values (?, ?, ?, ?, ?, ?, ?, 'S', 'N')");
        try {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            ps.setString(2, descricao);
            ps.setBytes(3, FrmBalancetesExportados.compactar(xml.getBytes()));
            ps.setString(4, Global.Orgao.id);
            ps.setInt(5, Global.exercicio);
            ps.setInt(6, mes);
            ps.setString(7, "Gerado por " + Global.Usuario.nome + ".");
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
