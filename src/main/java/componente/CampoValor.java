package componente;

/**
 * Par (valor, campo): item de combo (texto exibido e id) ou valor de uma coluna gravada pelo
 * ModeloCadastro (valor e nome da coluna).
 */
public class CampoValor {

    private final String valor;
    private final String campo;
    private final String[] multId;

    public CampoValor(String valor, String campo) {
        this.valor = valor;
        this.campo = campo;
        this.multId = null;
    }

    public CampoValor(String valor, String[] multId) {
        this.valor = valor;
        this.campo = multId == null || multId.length == 0 ? null : multId[0];
        this.multId = multId;
    }

    public String getValor() {
        return valor;
    }

    public String getCampo() {
        return campo;
    }

    public String getId() {
        return campo;
    }

    public String[] getMultId() {
        return multId;
    }

    @Override
    public String toString() {
        return valor;
    }
}
