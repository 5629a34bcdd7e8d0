package syriria.contasanuais.conciliacoes.xml;

import componente.Util;
import java.util.ArrayList;
import java.util.List;

/**
 * Conciliação de uma conta: domicílio, saldos no banco e na contabilidade e os valores que
 * explicam a diferença. Saldo do extrato, inconsistência e a marca de exportar só servem à
 * conferência e não vão ao arquivo.
 */
public class Conciliacao_ {

    private ContaCorrenteBancaria_ domicilioBancario = new ContaCorrenteBancaria_();
    private String saldoBanco;
    private String saldoContabil;
    private List<EventoAjuste_> Entradas = new ArrayList<EventoAjuste_>();
    private transient double saldoExtrato;
    private transient boolean saldoInconsistente;
    private transient boolean exportar;

    public ContaCorrenteBancaria_ getDomicilioBancario() {
        return domicilioBancario;
    }

    public List<EventoAjuste_> getEntradas() {
        return Entradas;
    }

    public double getSaldoBanco() {
        return Util.extrairDouble(saldoBanco);
    }

    public void setSaldoBanco(double saldo) {
        saldoBanco = Util.parseDoubleToXML(saldo);
    }

    public double getSaldoContabil() {
        return Util.extrairDouble(saldoContabil);
    }

    public void setSaldoContabil(double saldo) {
        saldoContabil = Util.parseDoubleToXML(saldo);
    }

    public double getSaldoExtrato() {
        return saldoExtrato;
    }

    public void setSaldoExtrato(double saldo) {
        saldoExtrato = saldo;
    }

    public boolean isSaldoInconsistente() {
        return saldoInconsistente;
    }

    public void setSaldoInconsistente(boolean inconsistente) {
        saldoInconsistente = inconsistente;
    }

    public boolean isExportar() {
        return exportar;
    }

    public void setExportar(boolean exportar) {
        this.exportar = exportar;
    }
}
