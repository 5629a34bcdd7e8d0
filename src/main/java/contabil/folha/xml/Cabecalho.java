package contabil.folha.xml;

import java.util.List;

/**
 * Raiz ("FolhaPagamento") do arquivo XML da folha: a identificação da folha, a marca de
 * importado (S/N) e as listas de empenhos de cada grupo de despesa.
 */
public class Cabecalho {

    private String identificacao;
    private String importado;
    private List<Despesa> despesaOrcamentaria;
    private List<Despesa> obrigacoesPatronaisFGTS;
    private List<Despesa> obrigacoesPatronaisINSS;
    private List<Despesa> previdenciaMunicipal;
    private List<Despesa> despesaExtraOrcamentaria;

    public String getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }

    public String getImportado() {
        return importado;
    }

    public void setImportado(String importado) {
        this.importado = importado;
    }

    public List<Despesa> getDespesaOrcamentaria() {
        return despesaOrcamentaria;
    }

    public List<Despesa> getObrigacoesPatronaisFGTS() {
        return obrigacoesPatronaisFGTS;
    }

    public List<Despesa> getObrigacoesPatronaisINSS() {
        return obrigacoesPatronaisINSS;
    }

    public List<Despesa> getPrevidenciaMunicipal() {
        return previdenciaMunicipal;
    }

    public List<Despesa> getDespesaExtraOrcamentaria() {
        return despesaExtraOrcamentaria;
    }
}
