package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

/**
 * GPS agrupadas: uma guia por fornecedor, competência, CEI e código de pagamento, com a soma do
 * INSS retido nos empenhos do fornecedor com vencimento no mês e no ano da guia. A consulta traz
 * MES, ANO, PIS, CPF_CNPJ, NOME, ID_FORNECEDOR, ID_ORGAO, ENDERECO, FONE, NUMERO, BAIRRO, CEP,
 * ID_CEI, CEI, VENCIMENTO, CIDADE, COD_GPS, VL_RETIDO.
 */
public class RptGPSAgrupado extends RptGPS {

    private final String codAplica;
    private final String documento;
    private boolean anulacao;

    public RptGPSAgrupado(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo, boolean mensal,
            String data1, String data2, int mes, String where_extra, boolean todos, String codAplica, String documento) {
        super(dlg, acesso, visualizar, sql, titulo, subtitulo, mensal, data1, data2, mes, where_extra, todos);
        this.codAplica = Util.extrairStr(codAplica).trim();
        this.documento = Util.extrairStr(documento).trim();
    }

    /** Com anulações, ficam só as retenções a partir da última liquidação anulada do empenho. */
    public void setAnulacao(boolean anulacao) {
        this.anulacao = anulacao;
    }

    /** O ano de cada guia é o do seu vencimento (coluna ANO), não o ano dado. */
    public void exibirRelatorio(int ano) {
        exibirRelatorio();
    }

    @Override
    public List getRelatorio() {
        List lista = new ArrayList();
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i++);
            Tabela tab = guia(qry, 5, 8, 10, 11, 12, 9, 16, 14, 4, 1, 2, 15, 17);
            tab.setDocumento(documento);
            String sql = "SELECT SUM(R.VALOR) FROM CONTABIL_RETENCAO R\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n"
                    + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "LEFT JOIN CONTABIL_LIQUIDACAO L ON L.ID_LIQUIDACAO = R.ID_LIQUIDACAO\n"
                    + "WHERE FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN " + contasINSS()
                    + "\nAND E.ID_FORNECEDOR = " + qry.getInt(6) + " AND E.ID_ORGAO = " + Util.quotarStr(qry.getString(7))
                    + "\nAND EXTRACT(MONTH FROM R.VENCIMENTO) = " + qry.getInt(1) + " AND EXTRACT(YEAR FROM R.VENCIMENTO) = " + qry.getInt(2)
                    + "\nAND COALESCE(R.COD_GPS, 0) IN (0, " + qry.getInt(17) + ")";
            if (qry.getString(13) != null) {
                sql += "\nAND R.ID_CEI = " + Util.quotarStr(qry.getString(13));
            }
            if (codAplica.length() > 0) {
                sql += "\nAND FH.ID_APLICACAO = " + Util.quotarStr(codAplica);
            }
            if (documento.length() > 0) {
                sql += "\nAND COALESCE(L.DOCUMENTO, E.DOCUMENTO) = " + Util.quotarStr(documento);
            }
            if (anulacao) {
                sql += "\nAND (R.ID_LIQUIDACAO >= COALESCE((SELECT MAX(LL.ID_LIQUIDACAO) FROM CONTABIL_LIQUIDACAO LL"
                        + " WHERE LL.ID_REGEMPENHO = R.ID_REGEMPENHO AND LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) OR R.ID_LIQUIDACAO IS NULL)";
            }
            EddyDataSource.Query ret = acesso.newQuery(sql);
            tab.setValor(ret.next() ? ret.getDouble(1) : 0);
            if (todos || tab.getValor() != 0) {
                lista.add(tab);
            }
        }
        return lista;
    }
}
