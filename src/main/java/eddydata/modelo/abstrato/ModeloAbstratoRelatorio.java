package eddydata.modelo.abstrato;

import eddydata.modelo.janela.DlgProgresso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Base de relatório Jasper: a subclasse dá os parâmetros e a fonte de dados; emitir preenche o
 * relatório (arquivo .jasper do classpath) e o mostra ou imprime, com uma janela de progresso
 * que a subclasse avança enquanto monta os dados.
 */
public abstract class ModeloAbstratoRelatorio {

    private final String arquivo;
    private int quantidadeRegistro;
    private DlgProgresso progresso;

    /** quantidadeRegistro: total inicial da barra de progresso; arquivo: "/rpt/nome.jasper". */
    public ModeloAbstratoRelatorio(int quantidadeRegistro, String arquivo) {
        this.quantidadeRegistro = quantidadeRegistro;
        this.arquivo = arquivo;
    }

    protected abstract JRDataSource obterFonteDados();

    protected abstract void parametrosRelatorio(Map parametros);

    protected void setQuantidadeRegistro(int quantidade) {
        quantidadeRegistro = quantidade;
        if (progresso != null) {
            progresso.setMaxProgress(quantidade);
        }
    }

    protected void incrementarProgresso() {
        if (progresso != null) {
            progresso.setProgress(progresso.getProgress() + 1);
        }
    }

    /** Preenche o relatório (parâmetros antes dos dados) e o mostra (visualizar) ou imprime. */
    public void emitir(boolean visualizar) throws JRException {
        progresso = new DlgProgresso(null, 0, quantidadeRegistro);
        progresso.getLabel().setText("Gerando relatório...");
        progresso.setVisible(true);
        try {
            Map parametros = new HashMap();
            parametrosRelatorio(parametros);
            JRDataSource dados = obterFonteDados();
            InputStream jasper = getClass().getResourceAsStream(arquivo);
            if (jasper == null) {
                throw new JRException("Relatório não encontrado: " + arquivo);
            }
            JasperPrint print;
            try {
                print = JasperFillManager.fillReport(jasper, parametros, dados);
            } finally {
                try {
                    jasper.close();
                } catch (IOException e) {
                }
            }
            if (visualizar) {
                JasperViewer.viewReport(print, false);
            } else {
                JasperPrintManager.printReport(print, true);
            }
        } finally {
            progresso.dispose();
            progresso = null;
        }
    }
}
