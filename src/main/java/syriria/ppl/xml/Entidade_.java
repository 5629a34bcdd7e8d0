package syriria.ppl.xml;

/**
 * Entidade orçamentária: códigos do tribunal do órgão, da unidade orçamentária e da executora.
 */
public class Entidade_ {

    private int Orgao;
    private int UO;
    private int UE;

    public int getOrgao() {
        return Orgao;
    }

    public void setOrgao(int orgao) {
        Orgao = orgao;
    }

    public int getUO() {
        return UO;
    }

    public void setUO(int uo) {
        UO = uo;
    }

    public int getUE() {
        return UE;
    }

    public void setUE(int ue) {
        UE = ue;
    }

    public String getId() {
        return Orgao + "." + UO + "." + UE;
    }

    @Override
    public String toString() {
        return getId();
    }
}
