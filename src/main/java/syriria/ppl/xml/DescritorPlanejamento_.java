/*
 * Holds the header of the planning register: year, document type, entity, municipality, creation
 * date and budget cycle. Unlike Descritor_, its fields are private, it has no month and it adds
 * the cycle. Only the year and entity can be read back; the rest are set and kept for the XML.
 */
package syriria.ppl.xml;

/**
 * Descritor do cadastro unificado do planejamento, com o ciclo orçamentário.
 */
public class DescritorPlanejamento_ {

    private int AnoExercicio;
    private String TipoDocumento;
    private int Entidade;
    private int Municipio;
    /**
     * Receives text already formatted by the caller; nothing is converted here.
     */
    private String DataCriacaoXML;
    private String CicloOrcamento;

    public int getAnoExercicio() {
        return AnoExercicio;
    }

    public void setAnoExercicio(int anoExercicio) {
        AnoExercicio = anoExercicio;
    }

    public void setTipoDocumento(String tipoDocumento) {
        TipoDocumento = tipoDocumento;
    }

    public int getEntidade() {
        return Entidade;
    }

    public void setEntidade(int entidade) {
        Entidade = entidade;
    }

    public void setMunicipio(int municipio) {
        Municipio = municipio;
    }

    public void setDataCriacaoXML(String dataCriacaoXML) {
        DataCriacaoXML = dataCriacaoXML;
    }

    public void setCicloOrcamento(String cicloOrcamento) {
        CicloOrcamento = cicloOrcamento;
    }
}
