package componente;

/**
 * Parceiro que distribui o sistema; algumas regras mudam conforme a parceria
 * (chave "parceiro" do acesso.ini; sem ela não há parceria).
 */
public class Parceiro {

    public enum Parceiria {
        inSystem
    }

    private final Parceiria parceiria;

    public Parceiro(Parceiria parceiria) {
        this.parceiria = parceiria;
    }

    public Parceiria getParceiria() {
        return parceiria;
    }
}
