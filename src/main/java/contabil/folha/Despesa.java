/*
 * Mutable holder for one converted line, filled by ConverterTxt.converter through its setters.
 * problema marks records that need attention; it is set directly by the converter or by
 * setFornecedor when given null. A record built from a failing line has only linha and problema
 * set, and every other field keeps its Java default (0, null or false).
 */
package contabil.folha;

import java.util.Date;

class Despesa {

    private int id_ficha;
    private String ficha;
    private String subelemento;
    /**
     * -1 when the subelemento was not found.
     */
    private int id_subelemento;
    private int id_ficha_retencao;
    private Integer id_fornecedor;
    private String cpf_cnpj;
    /**
     * 'E' or 'O' for retention records, null for budget records.
     */
    private Character tipo_retencao;
    /**
     * Parsed with Util.parseBrStrToDouble; records with zero value never leave the converter.
     */
    private double vl;
    private int linha;
    private String fornecedor;
    private String despesa_subelemento;
    /**
     * True only for budget records; retentions leave it false.
     */
    private boolean empenho;
    private Date vencimento;
    private String despesa_documento;
    private boolean problema;
    private Integer modalidade;
    private String processo;
    private String licitacao;
    private String historico;
    private String contrato;
    private String tipoFicha;

    /**
     * Gives the ficha number as text, or null for the negative markers (-1 missing, -2 retention,
     * -3 ambiguous).
     */
    @Override
    public String toString() {
        if (getId_ficha() < 0) {
            return null;
        }
        return Integer.toString(getId_ficha());
    }

    int getId_ficha() {
        return id_ficha;
    }

    void setId_ficha(int id_ficha) {
        this.id_ficha = id_ficha;
    }

    String getFicha() {
        return ficha;
    }

    void setFicha(String ficha) {
        this.ficha = ficha;
    }

    String getSubelemento() {
        return subelemento;
    }

    void setSubelemento(String subelemento) {
        this.subelemento = subelemento;
    }

    int getId_subelemento() {
        return id_subelemento;
    }

    void setId_subelemento(int id_subelemento) {
        this.id_subelemento = id_subelemento;
    }

    int getId_ficha_retencao() {
        return id_ficha_retencao;
    }

    void setId_ficha_retencao(int id_ficha_retencao) {
        this.id_ficha_retencao = id_ficha_retencao;
    }

    Integer getId_fornecedor() {
        return id_fornecedor;
    }

    void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    Character getTipo_retencao() {
        return tipo_retencao;
    }

    void setTipo_retencao(Character tipo_retencao) {
        this.tipo_retencao = tipo_retencao;
    }

    double getVl() {
        return vl;
    }

    void setVl(double vl) {
        this.vl = vl;
    }

    boolean isProblema() {
        return problema;
    }

    void setProblema(boolean problema) {
        this.problema = problema;
    }

    int getLinha() {
        return linha;
    }

    void setLinha(int linha) {
        this.linha = linha;
    }

    String getFornecedor() {
        return fornecedor;
    }

    void setFornecedor(String fornecedor) {
        // null means the name lookup failed, so the fixed text is stored and the record is
        // flagged.
        if (fornecedor == null) {
            this.fornecedor = "Fornecedor não encontrado";
            this.problema = true;
        } else {
            this.fornecedor = fornecedor;
        }
    }

    String getDespesa_subelemento() {
        return despesa_subelemento;
    }

    void setDespesa_subelemento(String despesa_subelemento) {
        this.despesa_subelemento = despesa_subelemento;
    }

    boolean isEmpenho() {
        return empenho;
    }

    void setEmpenho(boolean empenho) {
        this.empenho = empenho;
    }

    Date getVencimento() {
        return vencimento;
    }

    void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    String getDespesa_documento() {
        return despesa_documento;
    }

    void setDespesa_documento(String despesa_documento) {
        this.despesa_documento = despesa_documento;
    }

    String getCpf_cnpj() {
        return cpf_cnpj;
    }

    void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getLicitacao() {
        // An all-zero licitação returns the four-letter text "null", not a null reference.
        if (licitacao.equals("00000000")) {
            return "null";
        } else {
            return licitacao;
        }
    }

    public void setLicitacao(String licitacao) {
        this.licitacao = licitacao;
    }

    public Integer getModalidade() {
        return modalidade;
    }

    public void setModalidade(Integer modalidade) {
        this.modalidade = modalidade;
    }

    public String getProcesso() {
        // All zeros after trimming gives an empty string; any other value comes back untrimmed.
        if (processo.trim().equals("00000000")) {
            return "";
        } else {
            return processo;
        }
    }

    public void setProcesso(String processo) {
        this.processo = processo;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public String getTipoFicha() {
        return tipoFicha;
    }

    public void setTipoFicha(String tipoFicha) {
        this.tipoFicha = tipoFicha;
    }
    
    
}
