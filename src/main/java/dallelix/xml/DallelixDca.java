/*
 * Writes a finished Xbrl object to a file as an XBRL instance, using XStream with a converter that
 * emits every element by hand. The root carries the namespace declarations, followed by the schema
 * reference, each context with its entity, segment and period, the single unit, and one element
 * per fact. Reading is not supported, and unmarshal throws.
 */
package dallelix.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import componente.Acesso;
import contabil.Global;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Declaração de contas anuais (DCA) em XBRL: grava o documento montado pelos quadros.
 */
public class DallelixDca {

    private final Acesso acesso;

    public DallelixDca(Acesso acesso) {
        this.acesso = acesso;
    }

    /** Grava o documento (UTF-8) no arquivo; dada uma pasta, nela, em DCAaaaa.xml. */
    public void exportar(String caminho, Xbrl xbrl) {
        // A directory gets DCA followed by the exercise and .xml inside it, so exercise 7 gives
        // DCA7.xml there; any other path is used as the file name.
        if (new File(caminho).isDirectory()) {
            caminho = new File(caminho, "DCA" + Global.exercicio + ".xml").getPath();
        }
        XStream x = new XStream();
        // The alias names the root element xbrli:xbrl, and XbrlConverter writes all of its
        // attributes and children.
        x.alias("xbrli:xbrl", Xbrl.class);
        x.registerConverter(new XbrlConverter());
        try {
            FileOutputStream fos = new FileOutputStream(caminho);
            try {
                // The XML declaration is added by hand and the whole text is encoded as UTF-8 to
                // match it. The stream closes even when write fails, and any failure becomes a
                // RuntimeException naming the path.
                fos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + x.toXML(xbrl)).getBytes("UTF-8"));
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException("Falha ao gravar " + caminho + ": " + ex.getMessage(), ex);
        }
    }

    @Override
    public String toString() {
        return "DCA - Declaração de Contas Anuais";
    }

    /** Escreve o documento XBRL: esquema, contextos, unidade e fatos (um elemento por conceito). */
    private static class XbrlConverter implements Converter {

        @Override
        public boolean canConvert(Class type) {
            return Xbrl.class.equals(type);
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter w, MarshallingContext context) {
            Xbrl xbrl = (Xbrl) source;
            w.addAttribute("xmlns:xbrli", "http://www.xbrl.org/2003/instance");
            w.addAttribute("xmlns:link", "http://www.xbrl.org/2003/linkbase");
            w.addAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            w.addAttribute("xmlns:xbrldi", "http://xbrl.org/2006/xbrldi");
            w.addAttribute("xmlns:iso4217", "http://www.xbrl.org/2003/iso4217");
            w.addAttribute("xmlns:dallelix-cor", "http://www.dallelix.gov.br/xbrl/dallelix-cor");
            w.addAttribute("xmlns:dallelix-dim", "http://www.dallelix.gov.br/xbrl/dallelix-dim");
            w.startNode("link:schemaRef");
            w.addAttribute("xlink:type", xbrl.getSchemaRef().getType().toString());
            w.addAttribute("xlink:href", xbrl.getSchemaRef().getHref().toString());
            w.endNode();
            for (Context c : xbrl.getContexts()) {
                w.startNode("xbrli:context");
                w.addAttribute("id", c.getId());
                w.startNode("xbrli:entity");
                no(w, "xbrli:identifier", "scheme", "http://www.ibge.gov.br", c.getEntity().getIdentifier());
                // The segment element is written only when the entity has members. Each member is
                // an xbrldi:explicitMember whose attribute name is the FieldValue type and whose
                // value is the axis.
                if (!c.getEntity().getSegment().isEmpty()) {
                    w.startNode("xbrli:segment");
                    for (FieldValue f : c.getEntity().getSegment()) {
                        no(w, "xbrldi:explicitMember", f.getType(), f.getDimension(), f.getValue());
                    }
                    w.endNode();
                }
                w.endNode();
                w.startNode("xbrli:period");
                // A null start means an instant at fim; otherwise the period is written as
                // startDate and endDate.
                if (c.getInicio() == null) {
                    no(w, "xbrli:instant", null, null, c.getFim());
                } else {
                    no(w, "xbrli:startDate", null, null, c.getInicio());
                    no(w, "xbrli:endDate", null, null, c.getFim());
                }
                w.endNode();
                w.endNode();
            }
            w.startNode("xbrli:unit");
            w.addAttribute("id", xbrl.getUnit().getId().toString());
            no(w, "xbrli:measure", null, null, xbrl.getUnit().getMeasure());
            w.endNode();
            for (DallelixCor d : xbrl.getDallelixCors()) {
                w.startNode("dallelix-cor:" + d.getDomain());
                w.addAttribute("contextRef", d.getContextRef());
                // Numeric values get unitRef and decimals="2", and text facts such as notes get
                // neither. Numeric here means an optional minus, digits and an optional dot with
                // digits, so -12.50 matches but 1,5 and 1e3 do not.
                if (d.getValue().matches("-?\\d+(\\.\\d+)?")) {
                    w.addAttribute("unitRef", xbrl.getUnit().getId().toString());
                    w.addAttribute("decimals", "2");
                }
                w.setValue(d.getValue());
                w.endNode();
            }
        }

        /**
         * Writes a leaf element, adding the attribute only when its name is not null; null text
         * becomes an empty element.
         */
        private static void no(HierarchicalStreamWriter w, String nome, String atributo, String valorAtributo, String texto) {
            w.startNode(nome);
            if (atributo != null) {
                w.addAttribute(atributo, valorAtributo);
            }
            w.setValue(texto == null ? "" : texto);
            w.endNode();
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            throw new UnsupportedOperationException("A declaração só é gravada.");
        }
    }
}
