/*
 * Renders the CNAB240 remittance as text. The caller fills the header with setters, adds
 * LoteOrdemPagamento objects to the list from getLotesOP, and then calls toString. toString writes
 * the file header, each lot's own text and a trailer whose counts are computed during that call.
 * The static helpers num, valor, alfa and conta are imported by the lot and segment classes, so
 * every record pads, truncates and strips accents the same way. Nothing is cached; each toString
 * call rebuilds the whole text.
 */
package contabil.pagamento.febraban;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Arquivo de remessa FEBRABAN CNAB240 de pagamentos: o header de arquivo (registro 0), os lotes
 * (LoteOrdemPagamento) e o trailer de arquivo (registro 9), com as contagens calculadas em
 * toString. Cada registro tem 240 posições; campos numéricos vão com zeros à esquerda e os
 * alfanuméricos em maiúsculas, sem acentos, completados com espaços.
 */
public class Arquivo {

    /**
     * Appended after every record, the trailer included.
     */
    static final String FIM_LINHA = "\r\n";

    private int codBancoCompensacao;
    private int loteServico;
    private int tipoRegistro;
    private int tipoInscricaoEmpresa;
    /**
     * A null value is written as 14 zeros.
     */
    private Long numeroInscricaoEmpresa;
    private String codConvenioBanco;
    private int agenciaMantenedoraConta;
    private String dvAgencia;
    private long contaCorrente;
    private String dvContaCorrente;
    private String dvAgenciaConta;
    private String nomeEmpresa;
    private String nomeBanco;
    private int codRemessaRetorno;
    private int dataGeracaoArquivo;
    private int horaGeracaoArquivo;
    private int numeroSequencialArquivo;
    private int densidadeGravacaoArquivo;
    private String usoReservadoEmpresa;
    /**
     * Returned live by getLotesOP; lots are added to this list directly, and their order is the
     * order they are written in.
     */
    private final List<LoteOrdemPagamento> lotesOP = new ArrayList<LoteOrdemPagamento>();
    /**
     * Filled by callers through getOps; no record written by toString reads it.
     */
    private final List<Integer> ops = new ArrayList<Integer>();

    /** Número com zeros à esquerda na largura; o que passar dela fica com os dígitos da direita. */
    static String num(long valor, int largura) {
        // The sign is dropped, so -7 in width 3 gives "007".
        String s = String.valueOf(Math.abs(valor));
        // Overflow keeps the rightmost digits: 123456 in width 4 gives "3456".
        if (s.length() > largura) {
            return s.substring(s.length() - largura);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < largura; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** Valor com as casas decimais implícitas: 123,45 com 2 casas em 15 dá 000000000012345. */
    static String valor(double valor, int largura, int casas) {
        // Scales and rounds once: 1.5 with 5 decimal places gives 150000, which in width 18
        // becomes twelve zeros followed by "150000".
        return num(Math.round(valor * Math.pow(10, casas)), largura);
    }

    /** Texto em maiúsculas, sem acentos, cortado ou completado com espaços até a largura. */
    static String alfa(String texto, int largura) {
        // NFD splits an accented letter into its base letter plus a combining mark. The regex then
        // drops every non-ASCII character, so "São" becomes "SAO". Null counts as empty, which
        // yields a field of spaces.
        String s = texto == null ? "" : Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
        if (s.length() > largura) {
            // Overflow keeps the leftmost characters, unlike num, which keeps the rightmost.
            return s.substring(0, largura);
        }
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < largura) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Conta do header: banco, agência, DV, conta, DV e DV agência/conta (posições 53 a 72). */
    static String conta(int agencia, String dvAgencia, long conta, String dvConta, String dvAgenciaConta) {
        // Field widths are 5+1+12+1+1, which gives the 20 positions from 53 to 72.
        return num(agencia, 5) + alfa(dvAgencia, 1) + num(conta, 12) + alfa(dvConta, 1) + alfa(dvAgenciaConta, 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The header widths add up to 240 positions before the line break. Any width change here
        // must be balanced elsewhere in the same record.
        sb.append(num(codBancoCompensacao, 3)).append(num(loteServico, 4)).append(num(tipoRegistro, 1))
                .append(alfa("", 9)).append(num(tipoInscricaoEmpresa, 1))
                .append(num(numeroInscricaoEmpresa == null ? 0 : numeroInscricaoEmpresa, 14)).append(alfa(codConvenioBanco, 20))
                .append(conta(agenciaMantenedoraConta, dvAgencia, contaCorrente, dvContaCorrente, dvAgenciaConta))
                .append(alfa(nomeEmpresa, 30)).append(alfa(nomeBanco, 30)).append(alfa("", 10))
                .append(num(codRemessaRetorno, 1)).append(num(dataGeracaoArquivo, 8)).append(num(horaGeracaoArquivo, 6))
                .append(num(numeroSequencialArquivo, 6)).append("089").append(num(densidadeGravacaoArquivo, 5))
                .append(alfa("", 20)).append(alfa(usoReservadoEmpresa, 20)).append(alfa("", 29)).append(FIM_LINHA);
        // Starts at 2 for this file's own header and trailer. Each lot then adds its segments plus
        // its own header and trailer.
        int registros = 2;
        for (LoteOrdemPagamento lote : lotesOP) {
            sb.append(lote.toString());
            registros += lote.getQuantidadeRegistros();
        }
        // The trailer uses a fixed lot number 9999 and record type 9, followed by the lot count
        // and the total record count. For example, one lot with two A and two B segments gives
        // 000001 lots and 2 + 6 = 000008 records. The last 6-digit count is always zeros.
        sb.append(num(codBancoCompensacao, 3)).append("9999").append('9').append(alfa("", 9))
                .append(num(lotesOP.size(), 6)).append(num(registros, 6)).append(num(0, 6)).append(alfa("", 205)).append(FIM_LINHA);
        return sb.toString();
    }

    public List<LoteOrdemPagamento> getLotesOP() {
        return lotesOP;
    }

    /** Ordens de pagamento do arquivo (compõem o nome do arquivo). */
    public List<Integer> getOps() {
        return ops;
    }

    public int getNumeroSequencialArquivo() {
        return numeroSequencialArquivo;
    }

    public String getNomeBanco() {
        return nomeBanco;
    }

    public void setCodBancoCompensacao(int codBancoCompensacao) {
        this.codBancoCompensacao = codBancoCompensacao;
    }

    public void setLoteServico(int loteServico) {
        this.loteServico = loteServico;
    }

    public void setTipoRegistro(int tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public void setTipoInscricaoEmpresa(int tipoInscricaoEmpresa) {
        this.tipoInscricaoEmpresa = tipoInscricaoEmpresa;
    }

    public void setNumeroInscricaoEmpresa(Long numeroInscricaoEmpresa) {
        this.numeroInscricaoEmpresa = numeroInscricaoEmpresa;
    }

    public void setCodConvenioBanco(String codConvenioBanco) {
        this.codConvenioBanco = codConvenioBanco;
    }

    public void setAgenciaMantenedoraConta(int agenciaMantenedoraConta) {
        this.agenciaMantenedoraConta = agenciaMantenedoraConta;
    }

    public void setDvAgencia(String dvAgencia) {
        this.dvAgencia = dvAgencia;
    }

    public void setContaCorrente(long contaCorrente) {
        this.contaCorrente = contaCorrente;
    }

    public void setDvContaCorrente(String dvContaCorrente) {
        this.dvContaCorrente = dvContaCorrente;
    }

    public void setDvAgenciaConta(String dvAgenciaConta) {
        this.dvAgenciaConta = dvAgenciaConta;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public void setNomeBanco(String nomeBanco) {
        this.nomeBanco = nomeBanco;
    }

    public void setCodRemessaRetorno(int codRemessaRetorno) {
        this.codRemessaRetorno = codRemessaRetorno;
    }

    /**
     * Written as 8 digits with leading zeros, so the caller must pass the date already packed as a
     * number.
     */
    public void setDataGeracaoArquivo(int dataGeracaoArquivo) {
        this.dataGeracaoArquivo = dataGeracaoArquivo;
    }

    public void setHoraGeracaoArquivo(int horaGeracaoArquivo) {
        this.horaGeracaoArquivo = horaGeracaoArquivo;
    }

    /**
     * Written into 6 digits; larger values keep only their last six digits.
     */
    public void setNumeroSequencialArquivo(int numeroSequencialArquivo) {
        this.numeroSequencialArquivo = numeroSequencialArquivo;
    }

    public void setDensidadeGravacaoArquivo(int densidadeGravacaoArquivo) {
        this.densidadeGravacaoArquivo = densidadeGravacaoArquivo;
    }

    public void setUsoReservadoEmpresa(String usoReservadoEmpresa) {
        this.usoReservadoEmpresa = usoReservadoEmpresa;
    }
}
