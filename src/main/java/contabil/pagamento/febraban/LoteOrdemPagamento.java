/*
 * One CNAB240 lot rendered as text for Arquivo. The caller sets the header fields, adds SegmentoA
 * and SegmentoB objects to getSegmentos in output order, and Arquivo then calls toString and
 * getQuantidadeRegistros. The trailer is computed in the same pass: every segment counts as a
 * record, but only SegmentoA values are summed.
 */
package contabil.pagamento.febraban;

import static contabil.pagamento.febraban.Arquivo.FIM_LINHA;
import static contabil.pagamento.febraban.Arquivo.alfa;
import static contabil.pagamento.febraban.Arquivo.conta;
import static contabil.pagamento.febraban.Arquivo.num;
import static contabil.pagamento.febraban.Arquivo.valor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lote de pagamentos do arquivo CNAB240: header de lote (registro 1, operação C = crédito), os
 * segmentos A e B na ordem em que foram incluídos e o trailer de lote (registro 5), com a
 * quantidade de registros e a soma dos valores dos segmentos A.
 */
public class LoteOrdemPagamento {

    private int codBancoCompensacao;
    private int loteServico;
    private int agenciaMantenedoraConta;
    private int tipoServico;
    private int formaLancamento;
    private int tipoInscricaoEmpresa;
    private Long numeroInscricaoEmpresa;
    private String codConvenioBanco;
    private String dvAgenciaMantenedoraConta;
    /**
     * A null value is written as 12 zeros in the account field.
     */
    private Long contaCorrente;
    private String dvContaCorrente;
    private String nomeEmpresa;
    private String mensagem;
    private String nomeRua;
    private Integer numeroLocal;
    private String cidade;
    private int cep;
    private String complementoCep;
    private String estado;
    private String codOcorrenciasRetorno;
    /**
     * Typed as Object, so any element's toString is appended. Every element counts toward the
     * record total, while only SegmentoA elements feed the sums.
     */
    private final List<Object> segmentos = new ArrayList<Object>();

    /** Header e trailer do lote mais os segmentos. */
    int getQuantidadeRegistros() {
        // A lot with two A and two B segments reports 6 records. Arquivo adds this figure to its
        // own total.
        return segmentos.size() + 2;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Record type 1 with operation 'C', 240 positions. Passing "" as the agency/account check
        // digit leaves one space at position 72.
        sb.append(num(codBancoCompensacao, 3)).append(num(loteServico, 4)).append('1').append('C')
                .append(num(tipoServico, 2)).append(num(formaLancamento, 2)).append("045").append(' ')
                .append(num(tipoInscricaoEmpresa, 1)).append(num(numeroInscricaoEmpresa == null ? 0 : numeroInscricaoEmpresa, 14))
                .append(alfa(codConvenioBanco, 20))
                .append(conta(agenciaMantenedoraConta, dvAgenciaMantenedoraConta, contaCorrente == null ? 0 : contaCorrente, dvContaCorrente, ""))
                .append(alfa(nomeEmpresa, 30)).append(alfa(mensagem, 40)).append(alfa(nomeRua, 30))
                .append(num(numeroLocal == null ? 0 : numeroLocal, 5)).append(alfa("", 15)).append(alfa(cidade, 20))
                .append(num(cep, 5)).append(alfa(complementoCep, 3)).append(alfa(estado, 2)).append(alfa("", 8))
                .append(alfa(codOcorrenciasRetorno, 10)).append(FIM_LINHA);
        // The sums accumulate as doubles and are rounded only once when written, which avoids
        // per-item rounding in the totals.
        double soma = 0;
        double moeda = 0;
        for (Object segmento : segmentos) {
            sb.append(segmento.toString());
            if (segmento instanceof SegmentoA) {
                soma += ((SegmentoA) segmento).getValorPagamento();
                moeda += ((SegmentoA) segmento).getQuantidadeMoeda();
            }
        }
        // The trailer carries the record count in 6 digits, the payment sum in 18 digits with 2
        // implied decimals and the currency quantity in 18 digits with 5. For example, payments of
        // 100.25 and 50.10 give 15035, padded to 18 digits.
        sb.append(num(codBancoCompensacao, 3)).append(num(loteServico, 4)).append('5').append(alfa("", 9))
                .append(num(getQuantidadeRegistros(), 6)).append(valor(soma, 18, 2)).append(valor(moeda, 18, 5))
                .append(num(0, 6)).append(alfa("", 165)).append(alfa("", 10)).append(FIM_LINHA);
        return sb.toString();
    }

    public int getLoteServico() {
        return loteServico;
    }

    /** Segmentos A e B do lote. */
    public List<Object> getSegmentos() {
        // Returned live, and segments are added straight to this list.
        return segmentos;
    }

    public void setCodBancoCompensacao(int codBancoCompensacao) {
        this.codBancoCompensacao = codBancoCompensacao;
    }

    public void setLoteServico(int loteServico) {
        this.loteServico = loteServico;
    }

    public void setAgenciaMantenedoraConta(int agenciaMantenedoraConta) {
        this.agenciaMantenedoraConta = agenciaMantenedoraConta;
    }

    public void setTipoServico(int tipoServico) {
        this.tipoServico = tipoServico;
    }

    public void setFormaLancamento(int formaLancamento) {
        this.formaLancamento = formaLancamento;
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

    public void setDvAgenciaMantenedoraConta(String dvAgenciaMantenedoraConta) {
        this.dvAgenciaMantenedoraConta = dvAgenciaMantenedoraConta;
    }

    public void setContaCorrente(Long contaCorrente) {
        this.contaCorrente = contaCorrente;
    }

    public void setDvContaCorrente(String dvContaCorrente) {
        this.dvContaCorrente = dvContaCorrente;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setNomeRua(String nomeRua) {
        this.nomeRua = nomeRua;
    }

    public void setNumeroLocal(Integer numeroLocal) {
        this.numeroLocal = numeroLocal;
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

    public void setCodOcorrenciasRetorno(String codOcorrenciasRetorno) {
        this.codOcorrenciasRetorno = codOcorrenciasRetorno;
    }
}
