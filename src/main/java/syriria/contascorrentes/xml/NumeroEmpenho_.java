package syriria.contascorrentes.xml;

/**
 * Número do empenho e o exercício em que foi emitido.
 */
public class NumeroEmpenho_ {

    private int Numero;
    private int Ano;

    public int getNumero() {
        return Numero;
    }

    public void setNumero(int numero) {
        Numero = numero;
    }

    public int getAno() {
        return Ano;
    }

    public void setAno(int ano) {
        Ano = ano;
    }

    @Override
    public String toString() {
        return Numero + "/" + Ano;
    }

    /** Iguais quando têm os mesmos números (o acerto de abertura casa débitos e créditos assim). */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NumeroEmpenho_)) {
            return false;
        }
        NumeroEmpenho_ o = (NumeroEmpenho_) obj;
        return Numero == o.Numero && Ano == o.Ano;
    }

    @Override
    public int hashCode() {
        return Numero * 31 + Ano;
    }
}
