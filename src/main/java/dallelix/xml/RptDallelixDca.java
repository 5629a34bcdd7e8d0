/*
 * Prints the exported facts as a JasperReports report. The constructor indexes the given contexts
 * by id. gerar turns each fact into a Linha carrying its context reference, that context's
 * description, the concept and the value. It then fills the compiled template from the classpath
 * with órgão, fiscal-year and user/date parameters. exibirRelatorio shows the filled report in a
 * viewer window.
 */
package dallelix.xml;

import componente.Acesso;
import componente.Util;
import contabil.Global;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Relatório dos fatos exportados na declaração de contas anuais: contexto, o que ele
 * recorta, o conceito e o valor.
 */
public class RptDallelixDca {

    private final List<DallelixCor> fatos;
    private final Map<String, Context> contextos = new HashMap<String, Context>();

    public RptDallelixDca(Acesso acesso, List<DallelixCor> fatos, List<Context> contexts) {
        this.fatos = fatos;
        for (Context c : contexts) {
            // If two contexts share an id, the later one replaces the earlier.
            contextos.put(c.getId(), c);
        }
    }

    public void exibirRelatorio() {
        try {
            // The false flag keeps closing the viewer window from ending the application.
            new JasperViewer(gerar(), false).setVisible(true);
        } catch (JRException ex) {
            // A fill failure is shown to the user instead of being thrown to the caller.
            Util.erro("Falha ao imprimir relatório.", ex);
        }
    }

    public JasperPrint gerar() throws JRException {
        List<Linha> linhas = new ArrayList<Linha>();
        for (DallelixCor f : fatos) {
            // A fact whose context reference matches no known context gets an empty description
            // instead of failing.
            Context c = contextos.get(f.getContextRef());
            linhas.add(new Linha(f.getContextRef(), c == null ? "" : c.getDescricao(), f.getDomain(), f.getValue()));
        }
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        // The template stream is closed in the finally block whether filling succeeds or throws,
        // and an error while closing is ignored.
        InputStream modelo = getClass().getResourceAsStream("/rpt/dallelixdca.jasper");
        try {
            return JasperFillManager.fillReport(modelo, parametros,
                    new JRBeanCollectionDataSource(linhas));
        } finally {
            if (modelo != null) {
                try {
                    modelo.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The bean data source reads each row through these getters, so the template's field names
     * must be contexto, descricao, conta and valor.
     */
    public static class Linha {

        private final String contexto;
        private final String descricao;
        /**
         * Holds the fact's domain, which is the concept name.
         */
        private final String conta;
        private final String valor;

        public Linha(String contexto, String descricao, String conta, String valor) {
            this.contexto = contexto;
            this.descricao = descricao;
            this.conta = conta;
            this.valor = valor;
        }

        public String getContexto() {
            return contexto;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getConta() {
            return conta;
        }

        public String getValor() {
            return valor;
        }
    }
}
