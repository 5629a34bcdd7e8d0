/*
 * One court-ordered payment in the precatório map, stored as the text written to the XML. Dates
 * and amounts are turned into text by Util's parseDateToXML and parseDoubleToXML as they are set.
 * Only some amounts have getters, which parse the stored text back with extrairDouble. The
 * original value and the overdue value can be set but not read back.
 */
package syriria.contasanuais.precatorios.xml;

import componente.Util;
import java.util.Date;

/**
 * Precatório do mapa: ação, datas, beneficiário e os valores (original, atualizado no exercício
 * anterior, vencido, atualização monetária, cancelado, pago e atualizado no exercício).
 */
public class Precatorio_ {

    private String NumAcao;
    private String DataAjuizamento;
    private String NumPrecatorio;
    /**
     * A plain int code, written as is, with no range check here.
     */
    private int TipoPrecatorio;
    private String NomeBeneficiario;
    private String DataApresentacao;
    /**
     * Original and overdue amounts have setters only, so callers cannot read them back from this
     * object.
     */
    private String ValorOriginal;
    private String ValorAtualExercAnterior;
    private String ValorVencido;
    private String ValorAtualMonetaria;
    private String ValorCancelado;
    private String ValorPago;
    private String ValorAtualExerc;

    public void setNumAcao(String numAcao) {
        NumAcao = numAcao;
    }

    public void setDataAjuizamento(Date data) {
        DataAjuizamento = Util.parseDateToXML(data);
    }

    public String getNumPrecatorio() {
        return NumPrecatorio;
    }

    public void setNumPrecatorio(String numPrecatorio) {
        NumPrecatorio = numPrecatorio;
    }

    public void setTipoPrecatorio(int tipo) {
        TipoPrecatorio = tipo;
    }

    public void setNomeBeneficiario(String nome) {
        NomeBeneficiario = nome;
    }

    public void setDataApresentacao(Date data) {
        DataApresentacao = Util.parseDateToXML(data);
    }

    public void setValorOriginal(double v) {
        ValorOriginal = Util.parseDoubleToXML(v);
    }

    /**
     * Parses the stored text on every call. Before the setter runs, the field is null and the
     * result is whatever extrairDouble gives for null.
     */
    public double getValorAtualExercAnterior() {
        return Util.extrairDouble(ValorAtualExercAnterior);
    }

    public void setValorAtualExercAnterior(double v) {
        ValorAtualExercAnterior = Util.parseDoubleToXML(v);
    }

    public void setValorVencido(double v) {
        ValorVencido = Util.parseDoubleToXML(v);
    }

    /**
     * Like the other getters, this re-reads the text, so it returns the value as rounded by
     * parseDoubleToXML, not the double passed in.
     */
    public double getValorAtualMonetaria() {
        return Util.extrairDouble(ValorAtualMonetaria);
    }

    public void setValorAtualMonetaria(double v) {
        ValorAtualMonetaria = Util.parseDoubleToXML(v);
    }

    public double getValorCancelado() {
        return Util.extrairDouble(ValorCancelado);
    }

    public void setValorCancelado(double v) {
        ValorCancelado = Util.parseDoubleToXML(v);
    }

    public double getValorPago() {
        return Util.extrairDouble(ValorPago);
    }

    public void setValorPago(double v) {
        ValorPago = Util.parseDoubleToXML(v);
    }

    /**
     * Current value in the exercise, read back from its stored text.
     */
    public double getValorAtualExerc() {
        return Util.extrairDouble(ValorAtualExerc);
    }

    public void setValorAtualExerc(double v) {
        ValorAtualExerc = Util.parseDoubleToXML(v);
    }
}
