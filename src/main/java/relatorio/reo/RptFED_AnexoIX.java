package relatorio.reo;

import componente.Acesso;

import java.awt.Dialog;

/**
 * RREO modelo federal, Anexo IX: Demonstrativo dos Restos a Pagar por Poder e Órgão. Os restos a
 * pagar por entidade, órgão e recurso são os de RptREO_AnexoVI_RP, para os órgãos das entidades
 * marcadas ('C', 'P', 'A', 'F'; as desmarcadas chegam como 'X').
 */
public class RptFED_AnexoIX extends RptREO_AnexoVI_RP {

    public RptFED_AnexoIX(Dialog dlg, Acesso acesso, boolean visualizar, String nome_bim, int bim1, int bim2,
            String camara, String prefeitura, String autarquia, String fundacao, String condicao) {
        super(acesso, visualizar, 0, bim1, bim2, nome_bim, orgaos(acesso, condicao));
    }

    /** A condição de órgãos ("'010000','020000'") dos órgãos cujo TIPO_ORGAO está em entidades. */
    private static String orgaos(Acesso acesso, String entidades) {
        String condicao = "";
        java.util.List<String> tipos = RptDemonstrativo.lista(entidades);
        try {
            java.sql.PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT ID_ORGAO FROM CONTABIL_ORGAO WHERE TIPO_ORGAO IN (" + RptDemonstrativo.marcas(tipos.size()) + ") ORDER BY ID_ORGAO");
            for (int i = 0; i < tipos.size(); i++) {
                ps.setString(i + 1, tipos.get(i));
            }
            java.sql.ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                condicao += (condicao.length() == 0 ? "" : ",") + "'" + rs.getString(1) + "'";
            }
            ps.close();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        return condicao.length() == 0 ? "''" : condicao;
    }
}
