/*
 * Holds one payroll empenho read from the XML file, with its values exposed only through getters
 * and its two lists of Retencao. isNull tells an empty element apart from a real one, and toString
 * gives a multi-line summary for messages.
 */
package contabil.folha.xml;

import java.util.Date;
import java.util.List;

/**
 * Um empenho ("Empenho") da folha: ficha (de despesa ou extra), fornecedor, elemento, valor,
 * datas e as retenções orçamentárias e extra-orçamentárias.
 */
public class Despesa {

    private int fichaDespesa;
    private int fornecedor;
    private int modalidade;
    private String codigoDespesa;
    private String aplicacao;
    private String tipoEmpenho;
    private String documento;
    private String descricao;
    private double valorEmpenho;
    private Date data;
    private Date dataLiquidacao;
    private Date previsaoPagamento;
    /**
     * Retentions on budget revenue; receitaExtraOrcamentaria holds the extra-budget ones.
     */
    private List<Retencao> receitaOrcamentaria;
    private List<Retencao> receitaExtraOrcamentaria;

    public int getFichaDespesa() {
        return fichaDespesa;
    }

    public int getFornecedor() {
        return fornecedor;
    }

    public int getModalidade() {
        return modalidade;
    }

    public String getCodigoDespesa() {
        return codigoDespesa;
    }

    public String getAplicacao() {
        return aplicacao;
    }

    public String getTipoEmpenho() {
        return tipoEmpenho;
    }

    public String getDocumento() {
        return documento;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getValorEmpenho() {
        return valorEmpenho;
    }

    public Date getData() {
        return data;
    }

    public Date getDataLiquidacao() {
        return dataLiquidacao;
    }

    public Date getPrevisaoPagamento() {
        return previsaoPagamento;
    }

    public List<Retencao> getReceitaOrcamentaria() {
        return receitaOrcamentaria;
    }

    public List<Retencao> getReceitaExtraOrcamentaria() {
        return receitaExtraOrcamentaria;
    }

    /** Elemento "Empenho" vazio: sem ficha e sem valor. */
    public boolean isNull() {
        // Both fields must be zero: ficha 0 with value 10.00 is not empty, and neither is ficha 5
        // with value 0.
        return fichaDespesa == 0 && valorEmpenho == 0;
    }

    @Override
    public String toString() {
        // Retentions, modality, application, document and the other dates are left out of the
        // text.
        return "Ficha: " + fichaDespesa + "\nDespesa: " + codigoDespesa + "\nFornecedor: " + fornecedor + "\nValor: " + valorEmpenho
                + "\nData: " + data + "\nDescrição: " + descricao;
    }
}
