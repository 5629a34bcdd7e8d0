package relatorio.reo;

import componente.Acesso;

/**
 * RGF do Poder Legislativo: o demonstrativo da gestão fiscal de RptPessoalGestao1 (despesa com
 * pessoal, dívida, garantias e operações de crédito) para os órgãos da câmara dados em condicao,
 * com a Receita Corrente Líquida informada no diálogo.
 */
public class RptPessoalGestaoCM extends RptPessoalGestao1 {

    public RptPessoalGestaoCM(Acesso acesso, Boolean visualizar, int mes, String condicao, String titulo, String quadrimestre, double vl_rcl) {
        super(acesso, visualizar, mes, condicao, titulo, quadrimestre, vl_rcl);
    }
}
