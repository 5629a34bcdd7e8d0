package syriria.ppl.xml;

import componente.Util;

/**
 * Saldo inicial, movimento a débito e a crédito e saldo final de uma conta no mês. Os valores
 * ficam em texto decimal do XML ("1234.56"), sempre positivos; a natureza ("D" ou "C") diz o
 * lado do saldo.
 */
public class MovimentoContabil_ {

    private String SaldoInicial = "0.00";
    private String NaturezaSaldoInicial = "D";
    private String MovimentoDebito = "0.00";
    private String MovimentoCredito = "0.00";
    private String SaldoFinal = "0.00";
    private String NaturezaSaldoFinal = "D";

    /**
     * Preenche o movimento a partir dos valores de um lançamento: saldo inicial e movimento, cada
     * um a crédito e a débito. Um saldo zerado assume a natureza da conta (credora ou devedora).
     * Devolve false quando todos os valores são zero: não há o que informar.
     */
    public static boolean fixarMovimentoContabil(MovimentoContabil_ m, double creditoInicial, double debitoInicial,
            double credito, double debito, boolean naturezaCredora) {
        if (creditoInicial == 0 && debitoInicial == 0 && credito == 0 && debito == 0) {
            return false;
        }
        String natureza = naturezaCredora ? "C" : "D";
        m.setSaldoInicial(debitoInicial - creditoInicial, natureza);
        m.setMovimentoDebito(debito);
        m.setMovimentoCredito(credito);
        m.calcularSaldoFinal(natureza);
        return true;
    }

    /**
     * Soma em destino o saldo inicial e o movimento de origem e recalcula o saldo final.
     */
    public static void acumular(MovimentoContabil_ destino, MovimentoContabil_ origem) {
        String natureza = destino.getNatFinal();
        destino.setSaldoInicial(destino.getSaldoInicialAssinado() + origem.getSaldoInicialAssinado(), destino.getNatInicial());
        destino.setMovimentoDebito(destino.getMovimentoDebitoDbl() + origem.getMovimentoDebitoDbl());
        destino.setMovimentoCredito(destino.getMovimentoCreditoDbl() + origem.getMovimentoCreditoDbl());
        destino.calcularSaldoFinal(natureza);
    }

    /** Saldo inicial com sinal: devedor positivo, credor negativo. */
    private double getSaldoInicialAssinado() {
        return getSaldoInicialDbl() * (getNatInicial().equals("C") ? -1 : 1);
    }

    private void setSaldoInicial(double assinado, String naturezaSeZero) {
        SaldoInicial = Util.parseDoubleToXML(Math.abs(assinado));
        NaturezaSaldoInicial = natureza(assinado, naturezaSeZero);
    }

    private void calcularSaldoFinal(String naturezaSeZero) {
        double saldo = getSaldoInicialAssinado() + getMovimentoDebitoDbl() - getMovimentoCreditoDbl();
        SaldoFinal = Util.parseDoubleToXML(Math.abs(saldo));
        NaturezaSaldoFinal = natureza(saldo, naturezaSeZero);
    }

    private static String natureza(double assinado, String naturezaSeZero) {
        if (Util.truncarValor(Math.abs(assinado) + 0.005, 2) == 0) {
            return naturezaSeZero;
        }
        return assinado > 0 ? "D" : "C";
    }

    public String getSaldoInicial() {
        return SaldoInicial;
    }

    public void setSaldoInicial(String saldoInicial) {
        SaldoInicial = saldoInicial;
    }

    public double getSaldoInicialDbl() {
        return Util.extrairDouble(SaldoInicial);
    }

    public String getNatInicial() {
        return NaturezaSaldoInicial;
    }

    public void setNatInicial(String natureza) {
        NaturezaSaldoInicial = natureza;
    }

    public double getMovimentoDebitoDbl() {
        return Util.extrairDouble(MovimentoDebito);
    }

    public void setMovimentoDebito(double valor) {
        MovimentoDebito = Util.parseDoubleToXML(valor);
    }

    public double getMovimentoCreditoDbl() {
        return Util.extrairDouble(MovimentoCredito);
    }

    public void setMovimentoCredito(double valor) {
        MovimentoCredito = Util.parseDoubleToXML(valor);
    }

    public String getSaldoFinal() {
        return SaldoFinal;
    }

    public double getSaldoFinalDbl() {
        return Util.extrairDouble(SaldoFinal);
    }

    public String getNatFinal() {
        return NaturezaSaldoFinal;
    }

    /** Cópia independente (usada por MovimentoMensal_.clonar). */
    public MovimentoContabil_ clonar() {
        MovimentoContabil_ m = new MovimentoContabil_();
        m.SaldoInicial = SaldoInicial;
        m.NaturezaSaldoInicial = NaturezaSaldoInicial;
        m.MovimentoDebito = MovimentoDebito;
        m.MovimentoCredito = MovimentoCredito;
        m.SaldoFinal = SaldoFinal;
        m.NaturezaSaldoFinal = NaturezaSaldoFinal;
        return m;
    }
}
