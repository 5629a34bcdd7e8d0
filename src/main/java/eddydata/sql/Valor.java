package eddydata.sql;

/**
 * Item de combo: o valor gravado e o apelido exibido.
 */
public class Valor {

    private Object valor;
    private String alias;

    public Valor() {
    }

    public Valor(Object valor, String alias) {
        this.valor = valor;
        this.alias = alias;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Dois itens são iguais quando têm o mesmo valor (assim o combo acha o item a selecionar). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Valor && (valor == null ? ((Valor) o).valor == null : valor.equals(((Valor) o).valor));
    }

    @Override
    public int hashCode() {
        return valor == null ? 0 : valor.hashCode();
    }

    @Override
    public String toString() {
        return alias;
    }
}
