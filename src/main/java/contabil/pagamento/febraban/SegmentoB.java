/*
 * A single CNAB240 B-segment line holding the payee's registration, address, due date and document
 * amounts. It is added to the same segment list as the A lines, after the A line it complements.
 * It counts as a record in the lot trailer, but none of its amounts are summed there.
 */
package contabil.pagamento.febraban;

import static contabil.pagamento.febraban.Arquivo.FIM_LINHA;
import static contabil.pagamento.febraban.Arquivo.alfa;
import static contabil.pagamento.febraban.Arquivo.num;
import static contabil.pagamento.febraban.Arquivo.valor;

/**
 * Segmento B do CNAB240 (registro 3): inscrição e endereço do favorecido, vencimento (posições
 * 128 a 135), valores do documento e código do documento do favorecido.
 */
public class SegmentoB {

    private int codBancoCompensacao;
    private int loteServico;
    private int numeroSequencial;
    private int tipoInscricaoFav;
    /**
     * A null value is written as 14 zeros.
     */
    private Long numInscricaoFav;
    private String logradouro;
    /**
     * Written in 5 digits; a house number of 123456 keeps only "23456".
     */
    private int numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private int cep;
    private String complementoCep;
    private String estado;
    /**
     * A text field handled by alfa, so it is padded with spaces rather than zeros. A null value
     * leaves positions 128–135 blank.
     */
    private String dataVencimentoNominal;
    private double valorDocNominal;
    private double valorAbatimento;
    private double valorDesconto;
    private double valorMora;
    private double valorMulta;
    private String codDocFav;
    private String avisoFav;

    @Override
    public String toString() {
        // Positions: 1–3 bank, 4–7 lot, 8 type '3', 9–13 sequence, 14 'B', 15–17 blanks, 18
        // registration type, 19–32 registration, 33–62 street, 63–67 number, 68–82 complement,
        // 83–97 district, 98–117 city, 118–122 CEP, 123–125 CEP suffix, 126–127 state, 128–135 due
        // date, 136–210 five amounts of 15 digits with 2 decimals each, 211–225 document code, 226
        // notice, 227–240 blanks.
        return new StringBuilder().append(num(codBancoCompensacao, 3)).append(num(loteServico, 4)).append('3')
                .append(num(numeroSequencial, 5)).append('B').append(alfa("", 3)).append(num(tipoInscricaoFav, 1))
                .append(num(numInscricaoFav == null ? 0 : numInscricaoFav, 14)).append(alfa(logradouro, 30)).append(num(numero, 5))
                .append(alfa(complemento, 15)).append(alfa(bairro, 15)).append(alfa(cidade, 20)).append(num(cep, 5))
                .append(alfa(complementoCep, 3)).append(alfa(estado, 2)).append(alfa(dataVencimentoNominal, 8))
                .append(valor(valorDocNominal, 15, 2)).append(valor(valorAbatimento, 15, 2)).append(valor(valorDesconto, 15, 2))
                .append(valor(valorMora, 15, 2)).append(valor(valorMulta, 15, 2)).append(alfa(codDocFav, 15))
                .append(alfa(avisoFav, 1)).append(alfa("", 6)).append(alfa("", 8)).append(FIM_LINHA).toString();
    }

    public void setCodBancoCompensacao(int codBancoCompensacao) {
        this.codBancoCompensacao = codBancoCompensacao;
    }

    public void setLoteServico(int loteServico) {
        this.loteServico = loteServico;
    }

    /**
     * Set by the caller, who must number the segments, usually right after the A line it belongs
     * to.
     */
    public void setNumeroSequencial(int numeroSequencial) {
        this.numeroSequencial = numeroSequencial;
    }

    public void setTipoInscricaoFav(int tipoInscricaoFav) {
        this.tipoInscricaoFav = tipoInscricaoFav;
    }

    public void setNumInscricaoFav(Long numInscricaoFav) {
        this.numInscricaoFav = numInscricaoFav;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCep(int cep) {
        this.cep = cep;
    }

    public void setComplementoCep(String complementoCep) {
        this.complementoCep = complementoCep;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setDataVencimentoNominal(String dataVencimentoNominal) {
        this.dataVencimentoNominal = dataVencimentoNominal;
    }

    /**
     * Written with 2 implied decimals; 10.5 becomes 000000000001050.
     */
    public void setValorDocNominal(double valorDocNominal) {
        this.valorDocNominal = valorDocNominal;
    }

    public void setValorAbatimento(double valorAbatimento) {
        this.valorAbatimento = valorAbatimento;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorMora(double valorMora) {
        this.valorMora = valorMora;
    }

    public void setValorMulta(double valorMulta) {
        this.valorMulta = valorMulta;
    }

    public void setCodDocFav(String codDocFav) {
        this.codDocFav = codDocFav;
    }

    public void setAvisoFav(String avisoFav) {
        this.avisoFav = avisoFav;
    }
}
