package dallelix.xml;

/**
 * Um fato da declaração: o conceito (domínio), o valor e o contexto a que se refere.
 */
public class DallelixCor {

    private final String domain;
    private final String value;
    private final String contextRef;

    public DallelixCor(String domain, String value, String contextRef) {
        this.domain = domain;
        this.value = value;
        this.contextRef = contextRef;
    }

    public String getDomain() {
        return domain;
    }

    public String getValue() {
        return value;
    }

    public String getContextRef() {
        return contextRef;
    }
}
