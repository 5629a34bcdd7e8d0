package eddydata.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Conjunto de elementos para uma lista IN (...) do SQL. Cada elemento já vem com suas aspas,
 * pois o conjunto entra direto no SQL.
 */
public class Conjunto {

    private final List<String> elementos = new ArrayList<String>();

    public void addElemento(String elemento) {
        elementos.add(elemento);
    }

    public int size() {
        return elementos.size();
    }

    public String getElementoAt(int i) {
        return elementos.get(i);
    }

    /** Os elementos separados por vírgula, entre parênteses: "('a', 'b')". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (String e : elementos) {
            sb.append(sb.length() == 1 ? "" : ", ").append(e);
        }
        return sb.append(")").toString();
    }
}
