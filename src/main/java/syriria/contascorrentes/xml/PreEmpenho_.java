/*
 * Describes a pre-empenho for a process of the organ. The setters turn their input into stored
 * text: the inherited classificar builds the expense classification, data turns the issue date to
 * text, and the process number is checked and trimmed. getContaCorrente then passes code 22, the
 * inherited expense code, the classification and the process number to texto.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Pré-empenho (reserva de dotação) de um processo do órgão.
 */
public class PreEmpenho_ extends ContaCorrenteDespesa_ {

    private String ClassificacaoEconomicaDespesa;
    private String DataEmissao;
    private String NumeroProcessoNoOrgao;

    /**
     * If classificar throws ClassificacaoEconomicaDespesaInvalida, the assignment never runs and
     * the earlier classification stays.
     */
    public void setClassificacaoEconomicaDespesa(String id_despesa, int id_exercicio, String subver) throws ClassificacaoEconomicaDespesaInvalida {
        ClassificacaoEconomicaDespesa = classificar(id_despesa, id_exercicio, subver);
    }

    public void setDataEmissao(Date dataEmissao) {
        DataEmissao = data(dataEmissao);
    }

    /** Número do processo: não pode ser vazio nem passar de 30 caracteres. */
    public void setNumeroProcessoNoOrgao(String numeroProcessoNoOrgao) throws ProcessoInvalidoException {
        // The length is checked after trimming, so "  12/2020  " passes and is stored as
        // "12/2020", while blanks only or 31 characters after trimming are rejected; the check
        // runs before the assignment, so a rejected call keeps the old value.
        if (numeroProcessoNoOrgao == null || numeroProcessoNoOrgao.trim().length() == 0 || numeroProcessoNoOrgao.trim().length() > 30) {
            throw new ProcessoInvalidoException("Número de processo inválido: " + numeroProcessoNoOrgao);
        }
        NumeroProcessoNoOrgao = numeroProcessoNoOrgao.trim();
    }

    public static class ProcessoInvalidoException extends Exception {

        public ProcessoInvalidoException(String msg) {
            super(msg);
        }
    }

    /**
     * The field order here sets the order of the parts in the account text.
     */
    @Override
    public String getContaCorrente() {
        return texto(22, getCodigoDespesa(), ClassificacaoEconomicaDespesa, NumeroProcessoNoOrgao);
    }
}
