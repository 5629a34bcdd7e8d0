/*
 * Holds one record of the variations XML with every field as text and no setters. Each getter
 * turns a null (an absent element) into an empty string, so callers never receive null.
 */
package contabil.variacao;

/**
 * Uma variação patrimonial ("Variacao") do arquivo XML; os valores vêm como texto, e o elemento
 * ausente vale vazio.
 */
public class Variacao {

    private String data;
    private String idFicha;
    private String idReceita;
    private String valor;
    private String historico;
    private String idPlano;
    private String idFornecedor;
    private String idContrato;
    private String idRecurso;
    private String idConvenio;
    private String idEmpenho;
    private String idConta;
    private String idFichaDespesa;
    private String idProcesso;
    private String idExtra;
    private String tipoFicha;
    private String ano;
    private String vencimento;
    private String numero;
    private String dtReferencia;
    private String regdespesa;
    private String dtReferencia2;

    /**
     * Returns the date exactly as read; no date parsing happens, and an empty result covers both
     * an absent and an empty element.
     */
    public String getData() {
        return data == null ? "" : data;
    }

    public String getIdFicha() {
        return idFicha == null ? "" : idFicha;
    }

    public String getIdReceita() {
        return idReceita == null ? "" : idReceita;
    }

    /**
     * Amount as raw text, with no number parsing or format check, so callers must convert it
     * themselves.
     */
    public String getValor() {
        return valor == null ? "" : valor;
    }

    public String getHistorico() {
        return historico == null ? "" : historico;
    }

    public String getIdPlano() {
        return idPlano == null ? "" : idPlano;
    }

    public String getIdFornecedor() {
        return idFornecedor == null ? "" : idFornecedor;
    }

    public String getIdContrato() {
        return idContrato == null ? "" : idContrato;
    }

    public String getIdRecurso() {
        return idRecurso == null ? "" : idRecurso;
    }

    public String getIdConvenio() {
        return idConvenio == null ? "" : idConvenio;
    }

    public String getIdEmpenho() {
        return idEmpenho == null ? "" : idEmpenho;
    }

    public String getIdConta() {
        return idConta == null ? "" : idConta;
    }

    public String getIdFichaDespesa() {
        return idFichaDespesa == null ? "" : idFichaDespesa;
    }

    public String getIdProcesso() {
        return idProcesso == null ? "" : idProcesso;
    }

    public String getIdExtra() {
        return idExtra == null ? "" : idExtra;
    }

    public String getTipoFicha() {
        return tipoFicha == null ? "" : tipoFicha;
    }

    public String getAno() {
        return ano == null ? "" : ano;
    }

    public String getVencimento() {
        return vencimento == null ? "" : vencimento;
    }

    public String getNumero() {
        return numero == null ? "" : numero;
    }

    public String getDtReferencia() {
        return dtReferencia == null ? "" : dtReferencia;
    }

    /**
     * Returned as text like every other field, even though its name suggests an identifier.
     */
    public String getRegdespesa() {
        return regdespesa == null ? "" : regdespesa;
    }

    public String getDtReferencia2() {
        return dtReferencia2 == null ? "" : dtReferencia2;
    }
}
