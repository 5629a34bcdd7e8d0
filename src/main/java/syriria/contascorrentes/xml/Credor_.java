package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;

/**
 * Identificação do credor: só um dos quatro campos é preenchido, conforme o tipo do fornecedor.
 */
public class Credor_ {

    private CNPJ_ CNPJ;
    private CPF_ CPF;
    private IdentificacaoEspecial_ IdentificacaoEspecial;
    private IdentificacaoInscricaoGenerica_ InscricaoGenerica;

    public void setCNPJ(CNPJ_ cnpj) {
        CNPJ = cnpj;
    }

    public void setCPF(CPF_ cpf) {
        CPF = cpf;
    }

    public void setIdentificacaoEspecial(IdentificacaoEspecial_ id) {
        IdentificacaoEspecial = id;
    }

    public void setInscricaoGenerica(IdentificacaoInscricaoGenerica_ id) {
        InscricaoGenerica = id;
    }

    /** O documento informado (CNPJ, CPF ou identificação), como está no cadastro. */
    public String getId() {
        Object id = CNPJ != null ? CNPJ : CPF != null ? CPF : IdentificacaoEspecial != null ? IdentificacaoEspecial : InscricaoGenerica;
        return id == null ? null : id.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(getId());
    }
}
