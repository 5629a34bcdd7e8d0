package comum.cadastro;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import java.sql.SQLException;

/**
 * Depois de uma variação que anula resto a pagar, a anulação ('ERA') do empenho recebe a
 * classificação do empenho de origem (ficha, fornecedor, código de aplicação, subelemento),
 * para que o saldo por código de aplicação do resto a conte.
 */
public class CalcularValorItensAplicacao {

    private static final String[] COLUNAS = {"ID_FICHA", "ID_FORNECEDOR", "ID_APLICACAO", "ID_SUBELEMENTO", "TIPO_EMPENHO"};

    public void calculaSaldoCodigoAplicacao(int ficha, int numero, Acesso acesso, String orgao, int exercicio, int ano) {
        StringBuilder sql = new StringBuilder("UPDATE CONTABIL_EMPENHO E SET ");
        for (int i = 0; i < COLUNAS.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(COLUNAS[i]).append(" = (SELECT FIRST 1 O.").append(COLUNAS[i])
                    .append(" FROM CONTABIL_EMPENHO O WHERE O.ID_EMPENHO = E.ID_EMPENHO AND O.ID_EXERCICIO = E.ID_EXERCICIO")
                    .append(" AND O.ID_ORGAO = E.ID_ORGAO AND O.TIPO_DESPESA = 'EMR')");
        }
        sql.append("\nWHERE E.ID_EMPENHO = ? AND E.ID_EXERCICIO = ? AND E.ID_ORGAO = ? AND E.TIPO_DESPESA = 'ERA' AND E.ID_FICHA IS NULL");
        try {
            Funcao.executar(acesso.getEddyConexao(), sql.toString(), numero, ano, orgao);
        } catch (SQLException e) {
            Util.erro("Falha ao classificar a anulação do empenho.", e);
        }
    }
}
