package syriria.ppl.xml;

import com.thoughtworks.xstream.converters.SingleValueConverter;

/**
 * Converte Attribute de e para o texto do atributo XML.
 */
public class AttributeConverter implements SingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return Attribute.class.equals(type);
    }

    @Override
    public String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    @Override
    public Object fromString(String str) {
        return new Attribute(str);
    }
}
