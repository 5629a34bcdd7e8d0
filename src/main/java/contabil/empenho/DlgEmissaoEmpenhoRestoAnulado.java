/*
 * Builds the SQL for a report of annulled leftover empenhos from earlier exercises and hands it to
 * RptEmissaoEmpenhoRestoAnulado for preview or printing. The constructor fixes the WHERE clause
 * once. visualizar and imprimir each call montarRelatorio, which sets the SELECT, appends option
 * filters to cmd and picks an ORDER BY. The query is then the concatenation sql + where + cmd +
 * ord. A report is created only when tipo_despesa is "EOA", and the dialog closes afterwards
 * either way.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Util;

import contabil.Global;
import contabil.ModeloEmissaoEmpenho;

import relatorio.RptEmissaoEmpenhoRestoAnulado;

public class DlgEmissaoEmpenhoRestoAnulado extends ModeloEmissaoEmpenho {

    private Acesso acesso;
    private int id_exercicio;
    private int relatorio;
    private String id_orgao;
    private String usuario;
    private String rodape;
    private boolean admin;
    private String id_unidade;
    /**
     * Holds the base conditions. Every filter added to cmd begins with AND, so cmd must come right
     * after this clause.
     */
    private String where = "";
    /**
     * montarRelatorio only appends to this with +=, and nothing in this class clears it.
     */
    private String cmd = "";
    /**
     * Stays empty when no ordering option is selected, so the query then has no ORDER BY.
     */
    private String ord = "";
    /**
     * Never assigned here, so the report always receives an empty subtitle.
     */
    private String subtitulo = "";
    private String sql = "";
    private String tipo_despesa = "";

    /**
     * The WHERE uses Global.Orgao.id and Global.exercicio rather than the id_orgao and
     * id_exercicio parameters. ID_EXERCICIO < current exercise keeps only prior years, and the
     * EXISTS subquery is tied to each variation through V.ID_FICHA and V.ID_EXERCICIO.
     */
    public DlgEmissaoEmpenhoRestoAnulado(Acesso acesso, String id_orgao,
            int id_exercicio, String usuario, String rodape, boolean admin, String id_unidade, String tipo_despesa) {
        super("ANULA\u00c7AO DE EMPENHO");
        // Passing null to this Swing method centres the dialog on the screen.
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.id_orgao = id_orgao;
        this.id_exercicio = id_exercicio;
        this.usuario = usuario;
        this.admin = admin;
        this.id_unidade = id_unidade;
        this.tipo_despesa = tipo_despesa;
        where = "WHERE E.TIPO_DESPESA = " + Util.quotarStr("EMR") + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.ID_EXERCICIO < " + Global.exercicio
                + "\nAND EXISTS (SELECT 1 FROM CONTABIL_EVENTO ev\n"
                + "LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n"
                + "WHERE ev.ID_FICHA = V.ID_FICHA and ev.ID_EXERCICIO = V.ID_EXERCICIO"
                + "\nAND((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )"
                + "\nor (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') )))\n";
    }

    /**
     * Passes true as the report's second argument, while imprimir passes false. It also writes the
     * full query to standard output first.
     */
    @Override
    protected void visualizar() {
       
        montarRelatorio(); 
        
         System.out.println(sql + where + cmd + ord); 
        
        // For any other tipo_despesa, no report is created and the dialog simply closes.
        if (tipo_despesa.equals("EOA")) {
            RptEmissaoEmpenhoRestoAnulado rpt = new RptEmissaoEmpenhoRestoAnulado(acesso, true, sql + where + cmd + ord, "", subtitulo,tipo_despesa);
            rpt.exibirRelatorio();
        }
        
        fechar();
        
    }

    @Override
    protected void imprimir() {
        
            montarRelatorio(); 
        if (tipo_despesa.equals("EOA")) {
            RptEmissaoEmpenhoRestoAnulado rpt = new RptEmissaoEmpenhoRestoAnulado(acesso, false, sql + where + cmd + ord, "", subtitulo,tipo_despesa);
            rpt.exibirRelatorio();
              
        }
        fechar();
       
    }

    private void montarRelatorio() {

       // VL_ANULADO flips the sign of V.VALOR. The constructor's WHERE keeps the variations whose
       // ficha event has an item on the listed accounts; each variation is listed once.
       sql = 
                "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, D.ID_DESPESA, D.NOME AS DESPESA, \n"
                + "E.ID_CONVENIO, E.VENCIMENTO, case when e.ID_RECURSO is null then FH.ID_APLICACAO else E.ID_RECURSO end as ID_APLICACAO, \n"
                + "E.HISTORICO, E.VALOR, E.ID_MODALIDADE, U.ID_UNIDADE, U.NOME AS UNIDADE,\n"
                + "EX.ID_UNIDADE AS ID_EXECUTORA, EX.NOME AS EXECUTORA, FH.ID_PROGRAMA, FH.ID_PROJETO, E.ID_SUBELEMENTO, E.VL_ORIGINAL, \n"
                + "E.TIPO_EMPENHO, F.ID_TIPO, F.CPF_CNPJ, F.ENDERECO, F.BAIRRO, F.CIDADE, F.FONE, F.BANCO_AGENCIA, F.BANCO_CONTA, F.ID_BANCO, E.ID_COMPRA, E.ID_CONTRATO, E.OPERADOR, E.ID_COMPRA, E.ID_PROCESSO, E.ID_FORNECEDOR, NULL AS APLICACAO, FH.ID_REGFUNCAO, V.VALOR * -1 AS VL_ANULADO, E.ID_REGEMPENHO, E.ID_EXERCICIO, V.HISTORICO AS HIST_VARIACAO\n"
                + "FROM CONTABIL_VARIACAO V\n"
                + "INNER JOIN CONTABIL_EMPENHO E on E.ID_EMPENHO = V.ID_EMPENHO and E.ID_EXERCICIO = V.ANO and E.TIPO_DESPESA = 'EMR' and E.ID_ORGAO = V.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = FH.ID_UNIDADE AND EX.ID_ORGAO = FH.ID_ORGAO AND EX.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = EX.ID_PARENTE AND U.ID_ORGAO = EX.ID_ORGAO AND U.ID_EXERCICIO = EX.ID_EXERCICIO\n"
                + "INNER JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n";



        // Only the first selected option applies, checked in this order: date range, then number
        // range, then not printed. Dates are converted from the Brazilian format before quoting.
        if (getEmissaoData()) {
            cmd += "AND E.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(getData1())) + " AND " + Util.quotarStr(Util.brToJavaDate(getData2())) + '\n';
        } else if (getEmissaoNumero()) {
            // Each bound is trimmed and parsed as a long, so " 15 " becomes 15. Non-numeric text
            // throws NumberFormatException before the report is built.
            cmd += "AND E.ID_EMPENHO BETWEEN " + Long.parseLong(String.valueOf(getEmpenho1()).trim()) + " AND " + Long.parseLong(String.valueOf(getEmpenho2()).trim()) + '\n';
        } else if (getNaoImpresso()) {
            cmd += "AND E.IMPRESSO = 'N' \n";

        }

        if (getUsuario()) {
            // Filters on the login in Global.Usuario, not on the usuario field.
            cmd += "AND E.OPERADOR = " + Util.quotarStr(Global.Usuario.login) + '\n';
        }

        // The choices are checked as empenho, then ficha, then date. The first one that is
        // selected sets ord.
        if (getOrdemEmpenho()) {
            ord = "ORDER BY E.ID_EMPENHO, E.NUMERO\n";
        } else if (getOrdemFicha()) {
            ord = "ORDER BY E.ID_FICHA\n";
        } else if (getOrdemData()) {
            ord = "ORDER BY E.DATA\n";
        }

    }
}
