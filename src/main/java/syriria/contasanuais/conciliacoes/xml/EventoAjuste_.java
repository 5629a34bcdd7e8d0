package syriria.contasanuais.conciliacoes.xml;

import componente.Util;
import java.util.Date;

/**
 * Valor que explica a diferença entre o saldo do banco e o contábil: histórico, data e valor.
 * Cada tipo (subclasse) tem a sua posição na conciliação.
 */
public abstract class EventoAjuste_ {

    private String Historico;
    private String Data;
    private String Valor;
    /** Ajuste, cheque ou item de restituição de origem (não vai ao arquivo). */
    public transient int id_conciliacao;

    public void setHistorico(String historico) {
        Historico = historico;
    }

    public void setData(Date data) {
        Data = Util.parseDateToXML(data);
    }

    public void setValor(double valor) {
        Valor = Util.parseDoubleToXML(valor);
    }

    /** Posição do tipo na conciliação (os tipos vêm nesta ordem). */
    public abstract int getOrdem();
}
