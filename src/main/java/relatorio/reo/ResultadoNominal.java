/*
 * Supplies ModeloReoAnterior with the CONTABIL_RESULTADO_NOMINAL statement. sqlGrade lists the
 * rows of the selected exercise and organ with six bimester values; gravar updates one row's six
 * values by ID_NOMINAL. inserirLinhas seeds every entry of LINHAS with zero values, each under a
 * key from acesso.gerarChave with its name and numeric ID.
 */
package relatorio.reo;

import componente.Acesso;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import java.sql.PreparedStatement;

/**
 * Resultado Nominal (Anexo VI) de exercícios anteriores: por exercício e para o Global.Orgao, as
 * linhas do demonstrativo com os valores dos seis bimestres, em CONTABIL_RESULTADO_NOMINAL.
 */
public class ResultadoNominal extends ModeloReoAnterior {

    /** Linhas do demonstrativo (nome, identificador), na ordem de RptREOResultadoNominal. */
    private static final String[][] LINHAS = {
        {"DÍVIDA CONSOLIDADA (I)", "1"},
        {"DEDUÇÕES (II)", "2"},
        {"   Ativo Disponível", "21"},
        {"   Haveres Financeiros", "22"},
        {"   (-) Restos a Pagar Processados", "23"},
        {"DÍVIDA CONSOLIDADA LÍQUIDA (III) = (I - II)", "3"},
        {"RECEITA DE PRIVATIZAÇÕES (IV)", "4"},
        {"PASSIVOS RECONHECIDOS (V)", "5"},
        {"DÍVIDA FISCAL LÍQUIDA (III + IV - V)", "6"},
        {"META DE RESULTADO NOMINAL (LDO)", "99"}
    };

    public ResultadoNominal(FrmPrincipal principal, Acesso a) {
        // Six value columns, in the order of VL_BIM1 to VL_BIM6 read by sqlGrade; ID_NOMINAL is
        // the key column.
        super(principal, a, "Resultado Nominal (Anexo VI)", "CONTABIL_RESULTADO_NOMINAL", "ID_NOMINAL",
                "Incluir Anexo VI", 120, "Descrição", 350,
                new String[]{"1º Bimestre", "2º Bimestre", "3º Bimestre", "4º Bimestre", "5º Bimestre", "6º Bimestre"}, 110,
                "Existem valores já cadastrados para este exercício, se voce continuar todos serão excluídos.\nDeseja Continuar ?",
                "Falha ao salvar Anexo VI.", "Falha ao incluir Anexo VI.");
    }

    protected String sqlGrade(String id_exercicio) {
        // ID_NOMINAL is selected last because the base class reads it as the row key rather than
        // as a grid column.
        return "SELECT E.NOME, E.VL_BIM1, E.VL_BIM2, E.VL_BIM3, E.VL_BIM4, E.VL_BIM5, E.VL_BIM6, E.ID_NOMINAL"
                + "\nFROM CONTABIL_RESULTADO_NOMINAL E"
                + " WHERE E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " ORDER BY E.ID_NOMINAL";
    }

    /** Grava os seis bimestres da linha em edição. */
    protected boolean gravar(double[] valores, String chave) throws Exception {
        // Filters by ID_NOMINAL alone, without exercise or organ.
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("UPDATE CONTABIL_RESULTADO_NOMINAL SET"
                + " VL_BIM1 = ?, VL_BIM2 = ?, VL_BIM3 = ?, VL_BIM4 = ?, VL_BIM5 = ?, VL_BIM6 = ? WHERE ID_NOMINAL = ?");
        try {
        // Parameters 1 to 6 take valores[0] to valores[5]; parameter 7 is the key. This gravar
        // always returns true, so the row always leaves edit mode after success.
        for (int b = 1; b <= 6; b++) {
            ps.setDouble(b, valores[b - 1]);
        }
        ps.setInt(7, Integer.parseInt(chave));
        ps.executeUpdate();
        } finally {
        ps.close();
        }
        return true;
    }

    protected void inserirLinhas(int id_exercicio) throws Exception {
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement("INSERT INTO CONTABIL_RESULTADO_NOMINAL"
                + " (ID_NOMINAL, ID_EXERCICIO, ID_ORGAO, NOME, ID, VL_BIM1, VL_BIM2, VL_BIM3, VL_BIM4, VL_BIM5, VL_BIM6)"
                + " VALUES (?, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0)");
        try {
        // One prepared statement is reused; each pass overwrites all five parameters before
        // executing, giving ten inserted rows.
        for (String[] linha : LINHAS) {
            // A new key is requested before every row.
            ps.setInt(1, acesso.gerarChave("CONTABIL_RESULTADO_NOMINAL", "ID_NOMINAL", ""));
            ps.setInt(2, id_exercicio);
            ps.setString(3, Global.Orgao.id);
            ps.setString(4, linha[0]);
            // The identifier string becomes an integer ID, e.g. "21" for Ativo Disponível.
            ps.setInt(5, Integer.parseInt(linha[1]));
            ps.executeUpdate();
        }
        } finally {
        ps.close();
        }
    }
}
