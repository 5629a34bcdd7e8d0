/*
 * A single CNAB240 A-segment line naming the payee, the credit account, the date and the amount of
 * one payment. The caller sets every field, including the same bank and lot number as the
 * enclosing lot, and adds it to that lot's segment list. LoteOrdemPagamento reads valorPagamento
 * and quantidadeMoeda through the package-private getters to total its trailer.
 */
package contabil.pagamento.febraban;

import static contabil.pagamento.febraban.Arquivo.FIM_LINHA;
import static contabil.pagamento.febraban.Arquivo.alfa;
import static contabil.pagamento.febraban.Arquivo.num;
import static contabil.pagamento.febraban.Arquivo.valor;

/**
 * Segmento A do CNAB240 (registro 3): favorecido, conta de crédito, seu número (posições 74 a 93),
 * data e valor do pagamento.
 */
public class SegmentoA {

    private int codBancoCompensacao;
    private int loteServico;
    /**
     * Written into 5 digits at positions 9–13. The lot does not assign it, so the caller must
     * number the segments.
     */
    private int numeroSequencial;
    private int tipoMovimento;
    private int codInstrucaoMovimento;
    private int codCamaraCentralizadora;
    private int codBancoFavorecido;
    private int agenciaMantenedoraContaFavorecido;
    private String dvAgenciaMantenedoraContaFavorecido;
    /**
     * Written as 12 zero-padded digits, with the sign dropped.
     */
    private long contaCorrente;
    private String dvContaCorrente;
    private String dvAgenciaConta;
    /**
     * Cut to 30 characters and stripped of accents by alfa.
     */
    private String nomeFavorecido;
    private String seuNumero;
    /**
     * Written as 8 digits, so the caller passes the date already packed as a number.
     */
    private int dataPagamento;
    private String tipoMoeda;
    /**
     * Written with 5 implied decimals in 15 digits; 2.5 becomes 000000000250000.
     */
    private double quantidadeMoeda;
    /**
     * Written with 2 implied decimals in 15 digits; 1234.56 becomes 000000000123456. The lot adds
     * this value to its trailer sum.
     */
    private double valorPagamento;
    private String nossoNumero;
    private int dataRealPagamento;
    private double valorRealPagamento;
    private String outrasInformacoes;
    private String codFinalidadeDoc;
    private String codFinalidadeTed;
    private String codFinalidadeComplementar;
    private int avisoFavorecido;
    private String codOcorrenciasRetorno;

    @Override
    public String toString() {
        // Positions: 1–3 bank, 4–7 lot, 8 type '3', 9–13 sequence, 14 'A', 15 movement type, 16–17
        // instruction, 18–20 clearing chamber, 21–23 payee bank, 24–28 agency, 29 check digit,
        // 30–41 account, 42–43 check digits, 44–73 name, 74–93 seu número, 94–101 date, 102–104
        // currency, 105–119 quantity, 120–134 amount, 135–154 nosso número, 155–162 actual date,
        // 163–177 actual amount, 178–217 other information, 218–226 finalidade codes, 227–229
        // blanks, 230 notice, 231–240 occurrences.
        return new StringBuilder().append(num(codBancoCompensacao, 3)).append(num(loteServico, 4)).append('3')
                .append(num(numeroSequencial, 5)).append('A').append(num(tipoMovimento, 1)).append(num(codInstrucaoMovimento, 2))
                .append(num(codCamaraCentralizadora, 3)).append(num(codBancoFavorecido, 3))
                .append(num(agenciaMantenedoraContaFavorecido, 5)).append(alfa(dvAgenciaMantenedoraContaFavorecido, 1))
                .append(num(contaCorrente, 12)).append(alfa(dvContaCorrente, 1)).append(alfa(dvAgenciaConta, 1))
                .append(alfa(nomeFavorecido, 30)).append(alfa(seuNumero, 20)).append(num(dataPagamento, 8))
                .append(alfa(tipoMoeda, 3)).append(valor(quantidadeMoeda, 15, 5)).append(valor(valorPagamento, 15, 2))
                .append(alfa(nossoNumero, 20)).append(num(dataRealPagamento, 8)).append(valor(valorRealPagamento, 15, 2))
                .append(alfa(outrasInformacoes, 40)).append(alfa(codFinalidadeDoc, 2)).append(alfa(codFinalidadeTed, 5))
                .append(alfa(codFinalidadeComplementar, 2)).append(alfa("", 3)).append(num(avisoFavorecido, 1))
                .append(alfa(codOcorrenciasRetorno, 10)).append(FIM_LINHA).toString();
    }

    /**
     * Package-private and read only by LoteOrdemPagamento for the trailer sum.
     */
    double getValorPagamento() {
        return valorPagamento;
    }

    /**
     * Summed by the lot into its 5-decimal trailer field.
     */
    double getQuantidadeMoeda() {
        return quantidadeMoeda;
    }

    public void setCodBancoCompensacao(int codBancoCompensacao) {
        this.codBancoCompensacao = codBancoCompensacao;
    }

    public void setLoteServico(int loteServico) {
        this.loteServico = loteServico;
    }

    public void setNumeroSequencial(int numeroSequencial) {
        this.numeroSequencial = numeroSequencial;
    }

    public void setTipoMovimento(int tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public void setCodInstrucaoMovimento(int codInstrucaoMovimento) {
        this.codInstrucaoMovimento = codInstrucaoMovimento;
    }

    public void setCodCamaraCentralizadora(int codCamaraCentralizadora) {
        this.codCamaraCentralizadora = codCamaraCentralizadora;
    }

    public void setCodBancoFavorecido(int codBancoFavorecido) {
        this.codBancoFavorecido = codBancoFavorecido;
    }

    public void setAgenciaMantenedoraContaFavorecido(int agenciaMantenedoraContaFavorecido) {
        this.agenciaMantenedoraContaFavorecido = agenciaMantenedoraContaFavorecido;
    }

    public void setDvAgenciaMantenedoraContaFavorecido(String dvAgenciaMantenedoraContaFavorecido) {
        this.dvAgenciaMantenedoraContaFavorecido = dvAgenciaMantenedoraContaFavorecido;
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

    public void setNomeFavorecido(String nomeFavorecido) {
        this.nomeFavorecido = nomeFavorecido;
    }

    public void setSeuNumero(String seuNumero) {
        this.seuNumero = seuNumero;
    }

    public void setDataPagamento(int dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public void setTipoMoeda(String tipoMoeda) {
        this.tipoMoeda = tipoMoeda;
    }

    public void setQuantidadeMoeda(double quantidadeMoeda) {
        this.quantidadeMoeda = quantidadeMoeda;
    }

    public void setValorPagamento(double valorPagamento) {
        this.valorPagamento = valorPagamento;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public void setDataRealPagamento(int dataRealPagamento) {
        this.dataRealPagamento = dataRealPagamento;
    }

    public void setValorRealPagamento(double valorRealPagamento) {
        this.valorRealPagamento = valorRealPagamento;
    }

    public void setOutrasInformacoes(String outrasInformacoes) {
        this.outrasInformacoes = outrasInformacoes;
    }

    public void setCodFinalidadeDoc(String codFinalidadeDoc) {
        this.codFinalidadeDoc = codFinalidadeDoc;
    }

    public void setCodFinalidadeTed(String codFinalidadeTed) {
        this.codFinalidadeTed = codFinalidadeTed;
    }

    public void setCodFinalidadeComplementar(String codFinalidadeComplementar) {
        this.codFinalidadeComplementar = codFinalidadeComplementar;
    }

    /**
     * Written as a single digit; values of 10 or more keep only the last digit.
     */
    public void setAvisoFavorecido(int avisoFavorecido) {
        this.avisoFavorecido = avisoFavorecido;
    }

    public void setCodOcorrenciasRetorno(String codOcorrenciasRetorno) {
        this.codOcorrenciasRetorno = codOcorrenciasRetorno;
    }
}
