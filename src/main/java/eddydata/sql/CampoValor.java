package eddydata.sql;

/**
 * Coluna interna de um cadastro (nome, tipo java.sql.Types e valor), gravada junto com os campos
 * da tela.
 */
public class CampoValor {

    private final String campo;
    private final int tipo;
    private Object valor;

    public CampoValor(String campo, int tipo, Object valor) {
        this.campo = campo;
        this.tipo = tipo;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public int getTipo() {
        return tipo;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }
}
